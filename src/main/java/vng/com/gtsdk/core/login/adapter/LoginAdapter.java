/*
 * Base class for login adapters. The static factory builds a subclass instance from a class name
 * through its public no-argument constructor. The instance methods only store the callback that
 * login or session-update work reports to. Each call to create or updateSession replaces the
 * stored listener, so the last one passed in is the one kept.
 */
package vng.com.gtsdk.core.login.adapter;

import java.lang.reflect.Constructor;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.line.listener.WarningLoginDialogListener;
import vng.com.gtsdk.core.model.UserInfo;

public class LoginAdapter {
    public boolean isAutoLogin;

    protected LoginListener listener;
    protected WarningLoginDialogListener warningLoginDialogListener;

    /**
     * Class.forName needs a fully qualified name. An unknown class, one with no public no-argument
     * constructor, or one that isn't a LoginAdapter (the cast fails) all go to the catch. After
     * that, null is returned if Utils.throwException returns.
     */
    public static LoginAdapter create(String clazzName){
        try {
            Class<?> clazz = Class.forName(clazzName);
            Constructor constructor = clazz.getConstructor();
            constructor.setAccessible(true);
            return (LoginAdapter)constructor.newInstance();
        } catch (Exception e) {
            Utils.throwException(e);
        }
        return null;
    }

    public void create(LoginListener listener) {
        this.listener = listener;
    }

    public void updateSession(UserInfo userInfo, LoginListener listener) {
        this.listener = listener;
    }

    public void setWarningLoginDialogListener(WarningLoginDialogListener warningLoginDialogListener) {
        this.warningLoginDialogListener = warningLoginDialogListener;
    }
}

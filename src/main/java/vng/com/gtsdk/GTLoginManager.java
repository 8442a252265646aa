/*
 * Runs the login flow for a host activity and the guest-account screens around it. The three entry
 * points store the listener, wait for MainActivity.show to report ready, then call a login
 * overload. That overload builds a login controller by class name through
 * BaseLoginViewController.create and either presents it through GTSDK or starts a login of a given
 * type directly. Shared state lives in the shared instance's listener, the static loginForm that
 * receives activity results, and currentloginType. showUserNotification then queries an optional
 * popup, and every response path, a failed request included, ends in the listener's onSuccess and
 * GTSDK.shared.close.
 */
package vng.com.gtsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.enums.EEventButtonPosition;
import vng.com.gtsdk.core.forgot.ViewController.ForgotPasswordViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.protect.ViewController.ProtectGuestViewController;
import vng.com.gtsdk.core.protect.adapter.ProtectGuestAdapter;
import vng.com.gtsdk.core.recovery.ViewController.RecoveryGuestViewController;
import vng.com.gtsdk.core.recovery.adapter.RecoveryGuestAdapter;
import vng.com.gtsdk.core.support.ViewController.SupportViewController;
import vng.com.gtsdk.core.update.ViewController.UpdateGuestViewController;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationViewController;
import vng.com.gtsdk.core.view.eventbutton.EventButton;
import vng.com.gtsdk.core.view.eventbutton.EventButtonItem;

public class GTLoginManager {

    /**
     * Created eagerly so the static methods can store the activity and listener on it before any
     * login starts.
     */
    public static GTLoginManager shared = new GTLoginManager();

    public Activity activity;
    /**
     * Handed to the login, guest update, protect and recovery controllers created here. Each entry
     * point overwrites it, so the most recent caller's listener receives all later results.
     */
    public LoginListener loginListener;
    /**
     * String form of the active login type from UserInfo.stringType. It is set when an auto login
     * resumes a stored user or when login(int) runs, and it starts empty.
     */
    public static String currentloginType = "";

    /**
     * Presents the login UI without auto login once MainActivity reports ready.
     */
    public static void showLogin(Activity activity, LoginListener listener) {
        shared.activity = activity;
        Utils.setActivity(activity);
        shared.loginListener = listener;
        MainActivity.show(activity, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                login(false);
            }
        });
    }

    /**
     * Resumes the stored user's login type without showing the form when that type is known,
     * otherwise presents the form.
     */
    public static void autoLogin(Activity activity, LoginListener listener)
    {
        Utils.setActivity(activity);
        shared.loginListener = listener;
        MainActivity.show(activity, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                login(true);
            }
        });
    }

    /**
     * Skips the form and starts a login of the given type once MainActivity is ready.
     */
    public static void directLogin(Activity activity, final int loginType, LoginListener listener) {
        Utils.setActivity(activity);
        shared.loginListener = listener;
        MainActivity.show(activity, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                login(loginType);
            }
        });
    }

    /**
     * Holds the last controller built by login(boolean). login(int, LoginListener) builds a
     * separate controller that is not stored here, so activity results reach only the form from
     * login(boolean).
     */
    private static BaseLoginViewController loginForm;

    /**
     * The host forwards its activity results here so the stored login form can finish flows that
     * return through another activity. Nothing happens before login(boolean) has run.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginForm != null) {
            loginForm.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Signs out of social accounts, then walks type codes 1 to 6 and calls logout on each stored
     * user except the Guest type. Last, it drops the saved lastLoginType.
     */
    public static void logout() {
        GTSocialManager.shared.logout();

        for (int i = 1; i <= 6; i++) {
            if(i != LoginInfo.LoginType.Guest){
                UserInfo userInfo = UserInfo.loadUserWithType(i);
                if (userInfo != null){
                    userInfo.logout();
                }
            }
        }
        Utils.removeModel("lastLoginType");
    }

    /**
     * Chooses full-screen or regular presentation from the form's isShowFullUI flag, so loginForm
     * must already be set.
     */
    private static void showView()
    {
        if(loginForm.isShowFullUI)
        {
            GTSDK.shared.presentControllerFullUI(loginForm);
        }
        else
        {
            GTSDK.shared.presentController(loginForm);
        }
    }

    /**
     * The controller is looked up by class name, so it exists only when that class can be loaded.
     * A null result is passed to Utils.throwException.
     */
    public static void login(boolean isAutoLogin) {

        String className = "vng.com.gtsdk.gtloginkit.ViewController.LoginViewController";
        loginForm = BaseLoginViewController.create(className);
        if (loginForm != null) {
            loginForm.listener = shared.loginListener;
        } else {
            Utils.throwException(new Exception(className + " not found."));
        }
        // Set before either branch so the controller knows whether it was started without user
        // input.
        loginForm.isAutoLogin = isAutoLogin;
        // With no stored user, or a stored user of Unknown type, the form is shown. Otherwise the
        // type string is recorded and the stored type is logged in without presenting anything.
        if(isAutoLogin)
        {
            UserInfo currentUser = UserInfo.currentUser();
            if(currentUser == null)
            {
                showView();
            }
            else
            {
                if(currentUser.type == LoginInfo.LoginType.Unknown)
                {
                    showView();
                }
                else
                {
                    currentloginType = UserInfo.stringType(currentUser.type);
                    loginForm.login(currentUser.type);
                }
            }
        }
        else
        {
            showView();
        }
    }

    /**
     * Records the type string, then delegates using the listener already held by the shared
     * instance.
     */
    public static void login(int loginType) {
        currentloginType = UserInfo.stringType(loginType);
        login(loginType, shared.loginListener);
    }

    /**
     * Replaces the shared listener and builds a fresh controller that is never presented. That
     * controller is also not stored in loginForm, so it gets no forwarded activity results.
     */
    public static void login(int loginType, LoginListener loginListener) {
        shared.loginListener = loginListener;
        String className = "vng.com.gtsdk.gtloginkit.ViewController.LoginViewController";
        BaseLoginViewController controller = BaseLoginViewController.create(className);
        if (controller != null) {
            controller.listener = loginListener;
        } else {
            Utils.throwException(new Exception(className + " not found."));
        }

        controller.login(loginType);
    }

    public static void showUpdateGuestForm()
    {
        // The listener is assigned after presentation, and the progress HUD is hidden once the
        // form is up.
        UpdateGuestViewController controller = new UpdateGuestViewController(R.layout.gt_update_guest_form);
        GTSDK.shared.presentController(controller);
        controller.listener = shared.loginListener;
        GTSDK.shared.hideHud();
    }

    /**
     * With isRegister set, each call for an unmapped guest raises counter_guest_login by one, and
     * the prompt appears once the count reaches BootInfo.shared.protectAccountCounter. For
     * example, with a threshold of 3, calls 1 and 2 go to showUserNotification, which finishes the
     * login, and call 3 and every later one show the prompt, since nothing here resets the
     * counter. Without isRegister the prompt is always shown.
     */
    public static void showProtectGuestForm(boolean isRegister) {
        UserInfo currentUser = UserInfo.currentUser();
        if(isRegister)
        {
            if(currentUser.type == LoginInfo.LoginType.Guest && currentUser.map == false) {
                // Kept through Utils.loadInt and saveInt so the count carries over between calls.
                int roundProtectAccount = Utils.loadInt("counter_guest_login");
                roundProtectAccount++;
                Utils.saveInt(roundProtectAccount, "counter_guest_login");
                if (roundProtectAccount >= BootInfo.shared.protectAccountCounter) {
                    ProtectGuestViewController controller = new ProtectGuestViewController(R.layout.gt_protect_guest_form);
                    controller.setup(isRegister,UserInfo.currentUser(),shared.loginListener);
                    GTSDK.shared.presentController(controller);
                    GTSDK.shared.hideHud();
                } else {
                    showUserNotification(currentUser);
                }
            } else {
                showUserNotification(currentUser);
            }
        } else {
            ProtectGuestViewController controller = new ProtectGuestViewController(R.layout.gt_protect_guest_form);
            controller.setup(isRegister,UserInfo.currentUser(),shared.loginListener);
            GTSDK.shared.presentController(controller);
            GTSDK.shared.hideHud();
        }
    }

    /**
     * Presents the notification page full-screen. The listener's callbacks decide how the login
     * continues.
     */
    public static void showUserNotification(final String urlString, final UserNotificationListener listener) {
        UserNotificationViewController dialog = new UserNotificationViewController(R.layout.gt_webview, urlString, listener);
        GTSDK.shared.presentControllerFullUI(dialog);
    }

    /**
     * Posts a Popup.show query with the OS, locale, user id and package name to the root URL. The
     * HUD shown first is hidden or closed on every response path.
     */
    public static void showUserNotification(final UserInfo userInfo) {
        GTSDK.shared.showHub();
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("do", "Popup.show");
        parameters.put("os", "android");
        parameters.put("lang", Utils.getLocaleLanguage());
        parameters.put("userID", userInfo.userId);
        parameters.put("package", Utils.getActivity().getPackageName());

        Request.post(Utils.getRootURL(), parameters, new RequestListener() {
            @Override
            public void success(JSONObject json) {
                if(json == null) {
                    // Keeps only the part of the id before the first dash, so "123-abc" becomes
                    // "123" and an id without a dash is unchanged. Every branch repeats this so
                    // the listener always receives the trimmed id.
                    userInfo.userId = userInfo.userId.split("-")[0];
                    shared.loginListener.onSuccess(userInfo);
                    GTSDK.shared.close();
                } else {
                    GTSDK.shared.hideHud();
                    // The popup page is shown when the response's show flag is true; otherwise the
                    // login finishes straight away.
                    Boolean isShowPopup = json.optBoolean("show");
                    String urlString = json.optString("notify");

                    if(isShowPopup && urlString != null) {
                        GTLoginManager.showUserNotification(urlString, new UserNotificationListener() {

                            @Override
                            public void onComplete() {
                                userInfo.userId = userInfo.userId.split("-")[0];
                                shared.loginListener.onSuccess(userInfo);
                                GTSDK.shared.close();
                            }

                            @Override
                            public void onError(Error error) {
                                // An error in the notification page is treated as completion, so a
                                // failing page cannot hold up the login.
                                onComplete();
                            }
                        });
                    } else {
                        userInfo.userId = userInfo.userId.split("-")[0];
                        shared.loginListener.onSuccess(userInfo);
                        GTSDK.shared.close();
                    }
                }
            }

            @Override
            public void fail(Error error) {
                // A failed request still reports a successful login, because the popup is
                // optional.
                userInfo.userId = userInfo.userId.split("-")[0];
                shared.loginListener.onSuccess(userInfo);
                GTSDK.shared.close();
            }
        });
    }

    public static void showRecoveryGuestForm()
    {
        // The listener is attached before presenting, and the HUD is hidden afterwards.
        RecoveryGuestViewController controller = new RecoveryGuestViewController(R.layout.gt_recovery_guest_form);
        controller.listener = shared.loginListener;
        GTSDK.shared.presentController(controller);
        GTSDK.shared.hideHud();
    }

    public static void showForgotPasswordForm()
    {
        ForgotPasswordViewController forgotPassword = new ForgotPasswordViewController(R.layout.gt_forgot_password_form);
        GTSDK.shared.presentController(forgotPassword);
    }


    public static void showSupportForm()
    {
        SupportViewController controller = new SupportViewController(R.layout.gt_support_form);
        GTSDK.shared.presentController(controller);
    }

    /**
     * An empty name yields the default ProtectGuestAdapter. Any other name is loaded by reflection
     * through a public no-argument constructor, and any reflection failure listed here is printed
     * and gives null.
     */
    public static ProtectGuestAdapter initAdapterProtectAccount(String className) {
        ProtectGuestAdapter adapter;
        if (className.isEmpty()) {
            adapter = new ProtectGuestAdapter();
        } else {
            Class<?> adapterClass = null;
            try {
                adapterClass = Class.forName(className);
                Constructor<?> constructor = adapterClass.getConstructor();
                constructor.setAccessible(true);
                adapter = (ProtectGuestAdapter) constructor.newInstance();
                return adapter;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            adapter = null;
        }
        return adapter;
    }

    /**
     * Works the same way as initAdapterProtectAccount but yields a RecoveryGuestAdapter, with the
     * default class for an empty name and null on a reflection failure.
     */
    public static RecoveryGuestAdapter initAdapterRecoverAccount(String className) {
        RecoveryGuestAdapter adapter;
        if (className.isEmpty()) {
            adapter = new RecoveryGuestAdapter();
        } else {
            Class<?> adapterClass = null;
            try {
                adapterClass = Class.forName(className);
                Constructor<?> constructor = adapterClass.getConstructor();
                constructor.setAccessible(true);
                adapter = (RecoveryGuestAdapter) constructor.newInstance();
                return adapter;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            adapter = null;
        }
        return adapter;
    }

    /**
     * Sends an empty user id when no user is logged in. The button is shown only when the
     * response's show field equals "true" ignoring case; any other value is only logged.
     */
    public static void showEventButton(Activity activity, EEventButtonPosition gravity){
        String userId = "";
        if(GTSDK.currentUserInfo() != null) {
            userId = GTSDK.currentUserInfo().userId;
        }

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("do", "EventButton.show");
        parameters.put("os", "android");
        parameters.put("userID", userId);

        Request.post(Utils.getRootURL(), parameters, new RequestListener() {
            @Override
            public void success(JSONObject json) {
                String show = json.optString("show");
                if (!TextUtils.isEmpty(show) && show.equalsIgnoreCase("true")) {
                    ArrayList<EventButtonItem> items = new ArrayList<>();
                    try {
                        // getJSONArray throws when data is missing, so a response without a list
                        // is logged and no button appears. Item fields use optString and default
                        // to empty strings.
                        JSONArray jsonList = json.getJSONArray("data");
                        for(int i = 0; i < jsonList.length(); i++) {
                            JSONObject jsonObject = jsonList.getJSONObject(i);
                            EventButtonItem item = new EventButtonItem();
                            item.show = jsonObject.optString("show");
                            item.timeStamp = jsonObject.optString("timestamp");
                            item.link = jsonObject.optString("link");
                            item.index = jsonObject.optString("index");
                            item.imageLink = jsonObject.optString("image");
                            item.imageReddotLink = jsonObject.optString("image_reddot");
                            items.add(item);
                        }
                        EventButton.getInstance().show(activity, gravity, items);
                    } catch (JSONException e) {
                        Utils.printLog("showEventButton: " + e.getMessage());
                    }
                } else {
                    Utils.printLog("showEventButton: " + show);
                }
            }

            @Override
            public void fail(Error error) {
                Utils.printLog("Error: " + error.getMessage());
            }
        });
    }
    /**
     * Hides the event button through the same EventButton instance that showEventButton uses.
     */
    public static void hideEventButton(){
        EventButton.getInstance().hide();
    }

}

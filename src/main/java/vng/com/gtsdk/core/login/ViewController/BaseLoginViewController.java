/*
 * Drives the login screen through a fixed chain of steps: getCountry asks the server for IP-based
 * country info, getBootstrap loads the server configuration, and then setupLocalPush,
 * setAppsflyerTimeSession, checkNotifyAtLocal, checkBan and initUI run in that order. initUI
 * either starts a preselected login at once or builds one button per configured channel, and a
 * click creates a LoginAdapter by reflection. The adapter reports back through onSuccess or
 * onFail, which send tracking and log requests and then move to the guest forms or an error alert.
 * State is shared through the static channel catalog s_loginChannels, BootInfo.shared mirrored in
 * the bootInfo field, and the preselected loginInfo.
 */
package vng.com.gtsdk.core.login.ViewController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.DeviceUtil;
import vng.com.gtsdk.core.helper.GTInstallation;
import vng.com.gtsdk.core.helper.LocaleHelper;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.line.listener.WarningLoginDialogListener;
import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.IPInfo;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.view.GTDialog;
import vng.com.gtsdk.core.view.GTLoginButton;

/**
 * Registers itself as the click listener for its own buttons, as the LoginListener handed to each
 * adapter, and as the adapter's warning-dialog listener, so adapter results come back to onSuccess
 * and onFail here.
 */
public class BaseLoginViewController extends ViewController implements View.OnClickListener, LoginListener, WarningLoginDialogListener {

    /**
     * Receives the final result in handleLoginSuccess and handleLoginFail, which call it without a
     * null check, so it must be set before either of them runs.
     */
    public LoginListener listener;
    public boolean isAutoLogin;

    /**
     * Assigned only inside the getBootstrap callbacks. setupLocalPush, setAppsflyerTimeSession,
     * checkNotifyAtLocal, checkBan and initUI all read it, so they may run only after that
     * assignment.
     */
    protected BootInfo bootInfo;
    /**
     * Replaced on every login attempt with a new adapter built from a class name.
     */
    protected LoginAdapter loginAdapter;

    public boolean isShowFullUI = false; // show the choose-login-type UI, default is false

    /**
     * Static catalog shared by every instance and searched by getLoginInfo; while it is null,
     * every lookup fails.
     */
    public static LoginInfo[] s_loginChannels;
    /**
     * When non-null, initUI skips building buttons and logs in with this entry directly;
     * login(int) sets it.
     */
    public LoginInfo loginInfo = null;

    /**
     * Linear scan that returns the first entry whose type matches ignoring case, so "LINE" and
     * "line" find the same entry. Returns null when there is no catalog or no match. The type
     * argument must not be null, because compareToIgnoreCase would throw.
     */
    protected LoginInfo getLoginInfo(String type) {
        if (s_loginChannels != null) {
            for (LoginInfo loginInfo : s_loginChannels) {
                if (loginInfo.type.compareToIgnoreCase(type) == 0) {
                    return loginInfo;
                }
            }
        }
        return null;
    }

    /**
     * The public no-argument constructor is the one that create looks up through reflection.
     */
    public BaseLoginViewController() {
        this.isShowFullUI = false;
    }

    /**
     * The view starts hidden; initUI makes it visible only once the button list has been built.
     */
    public BaseLoginViewController(int layout) {
        super(layout);
        this.view.setVisibility(View.GONE);
    }

    /**
     * className must be fully qualified and name a subclass with a public no-argument constructor,
     * because getConstructor finds only public constructors. A missing class, a missing
     * constructor or a failed cast is caught and passed to Utils.throwException, and the method
     * returns null if that call returns normally.
     */
    public static BaseLoginViewController create(String className) {
        try {
            Class<?> cls = Class.forName(className);
            Constructor<?> constructor = cls.getConstructor();
            constructor.setAccessible(true);
            return (BaseLoginViewController) constructor.newInstance();
        } catch (Exception e) {
            Utils.throwException(e);
        }
        return null;
    }

    /**
     * Fills the labels from string resources and shows the flag for the current language. It also
     * registers this controller as the language button's listener, which routes those clicks to
     * onClick.
     */
    @Override
    protected void setupLocalizable() {
        TextView titleView = view.findViewById(R.id.lblTitle);
        titleView.setText(R.string.screen_login);
        TextView lblSupport = view.findViewById(R.id.lblSupport);
        lblSupport.setText(R.string.screen_login_support);
        TextView lblVersion = view.findViewById(R.id.lblVersion);
        lblVersion.setText(String.format("version: %s", GTSDK.getVersion()));

        ImageView btn_language = view.findViewById(R.id.btn_language);
        btn_language.setOnClickListener(this);
        btn_language.setImageResource(getCountryFlagImg(Utils.getCurrentLanguage()));
    }

    /**
     * Dispatches on view id. Any view other than the support and language views is cast to
     * GTLoginButton, so only login buttons from initUI may be registered with this listener
     * besides those two.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.viewSupport) {
            GTLoginManager.showSupportForm();
        } else if (v.getId() == R.id.btn_language) {
            Log.d("GTSDK", "Change language");

            Utils.showChooseLanguageDialog(new Utils.DialogPickItem() {

                @Override
                public void onPicked(String language) {
                    Log.d("GTSDK", language);
                    // The chosen language is stored both through LocaleHelper and under
                    // USER_LANGUAGE before the screen closes, so the reopened login screen starts
                    // with it.
                    LocaleHelper.saveLanguage(Utils.getActivity(), language);
                    Utils.saveString(language, Utils.USER_LANGUAGE);

                    // close the current screen and reopen login with the new language
                    GTSDK.shared.close(new GTSDK.FinishActivityCallback() {
                        @Override
                        public void onSucess() {
                            // The reopened screen reuses the listener kept on
                            // GTLoginManager.shared, so the caller still receives the result.
                            GTLoginManager.showLogin(Utils.getActivity(), GTLoginManager.shared.loginListener);
                        }
                    });
                }
            });
        } else {
            // The progress hub is shown before the adapter starts its work.
            GTSDK.shared.showHub();
            GTLoginButton button = (GTLoginButton) v;
            login(button.loginInfo);
        }
    }

    /**
     * Called by the adapter after a login succeeds. It posts tracking first, then opens a guest
     * form, then sends the success logs.
     */
    @Override
    public void onSuccess(final UserInfo userInfo) {
        logSubmitTracking(userInfo);

        // && binds tighter than ||. The protect form opens when extInfo is null, or when byPass is
        // set and isShowFormInfo is false. For example, with extInfo present, byPass true and
        // isShowFormInfo true, the update form opens instead.
        if (ExtManager.shared.extInfo == null || ExtManager.shared.byPass && ExtManager.shared.isShowFormInfo() == false) {                                                 // show protect form, otherwise update info form
            GTLoginManager.showProtectGuestForm(true);
        } else {
            GTLoginManager.showUpdateGuestForm();
        }

        sendLog(userInfo);
    }

    /**
     * Fires a "registration" event keyed by the user id, then sends the writeLog request with
     * isActiveAction false, so no "action" parameter is added.
     */
    public static void sendLog(final UserInfo userInfo) {
        Map<String, Object> ecommerceMap = new HashMap<>();
        ecommerceMap.put("registration", userInfo.userId);
        AppsFlyerLib.getInstance().trackEvent(Utils.getActivity(), "registration", ecommerceMap);
        sendLogLoginSuccess(userInfo.userId, UserInfo.stringType(userInfo.type), Utils.getActivity(), false);

        Utils.printLog("userID: " + userInfo.userId);
    }

    /**
     * Logs the failure with error code "-1" and logs out before showing the alert. handleLoginFail
     * runs only after the user taps OK, so the listener hears of the failure after the alert is
     * dismissed.
     */
    @Override
    public void onFail(final Error error) {
        sendLogLoginFail(GTLoginManager.currentloginType, Utils.getActivity(), "-1", error.getMessage());
        GTLoginManager.logout();
        Utils.showAlert(error.getMessage(), R.string.button_ok, new GTDialog.GTDialogAction() {
            @Override
            public void handle() {
                handleLoginFail(error);
            }
        });
    }

    /**
     * Only selects the login entry; initUI starts the login later when it finds loginInfo set. For
     * a type with no catalog entry, the message holds the type's string form, the number in
     * parentheses, then the fixed text.
     */
    public void login(int type) {
        String strType = UserInfo.stringType(type);
        LoginInfo loginInfo = getLoginInfo(strType);
        if (loginInfo == null) {
            String errorText = strType + " (" + type + ") login type does not support";
            Utils.throwException(new Exception(errorText));
        } else {
            this.loginInfo = loginInfo;
        }
    }

    /**
     * Builds the adapter class name from the entry's adapter field in a fixed package; for
     * example, "LineLoginAdapter" becomes vng.com.gtsdk.login.adapter.LineLoginAdapter. A user
     * already saved for the same intType gets a session update, and otherwise a new user is
     * created.
     */
    protected void login(LoginInfo loginInfo) {
        String loginAdapterClassName = "vng.com.gtsdk.login.adapter." + loginInfo.adapter;
        Utils.printLog("LoginAdapter: " + loginAdapterClassName);
        this.loginAdapter = LoginAdapter.create(loginAdapterClassName);

        UserInfo userInfo = UserInfo.loadUserWithType(loginInfo.intType);
        if (userInfo == null) {
            Utils.printLog("Create User");
            this.loginAdapter.create(this);
        } else {
            Utils.printLog("Update User Session");
            this.loginAdapter.updateSession(userInfo, this);
        }
        // The warning-dialog listener is attached after create or updateSession has been called.
        this.loginAdapter.setWarningLoginDialogListener(this);
    }

    /**
     * Notifies the listener first and closes the screen second; the listener must be non-null.
     */
    protected void handleLoginSuccess(UserInfo userInfo) {
        this.listener.onSuccess(userInfo);
        GTSDK.shared.close();
    }

    protected void handleLoginFail(Error error) {
        this.listener.onFail(error);
        GTSDK.shared.close();
    }

    /**
     * First step of the chain. Both callbacks go on to getBootstrap, so the bootstrap request runs
     * whether or not the IP lookup succeeds.
     */
    protected void getCountry() {
        Utils.printLog("check IP");

        GTSDK.shared.showHub();

        HashMap<String, String> params = new HashMap<>();
        params.put("do", "FilterIP.active");
        params.put("os", "android");
        params.put("package_name", Utils.getActivity().getPackageName());
        params.put("network", "");
        params.put("pay_3", "");
        params.put("sdk_version", GTSDK.getVersion());
        Request.post(Utils.getRootURL(), params, new RequestListener() {

            @Override
            public void success(JSONObject data) {
                // The hub is hidden here, and getBootstrap shows it again before its own request.
                GTSDK.shared.hideHud();

                IPInfo ipInfo = new IPInfo(data);
                GTSDK.shared.gameInfo.country.setName(ipInfo.country);
                GTSDK.shared.gameInfo.language.Default = ipInfo.country_language;
                // Cached under RESPONSEIP so that the fail branch can reuse the last known country
                // and language.
                Utils.saveModel(ipInfo, "RESPONSEIP");

                getBootstrap();
            }

            @Override
            public void fail(Error error) {
                // Falls back to the cached response. The hub is hidden only when no cache exists.
                IPInfo ipInfo = (IPInfo) Utils.loadModel("RESPONSEIP", IPInfo.class);
                if (ipInfo != null) {
                    GTSDK.shared.gameInfo.country.setName(ipInfo.country);
                    GTSDK.shared.gameInfo.language.Default = ipInfo.country_language;
                } else {
                    GTSDK.shared.hideHud();
                }
                getBootstrap();
            }
        });
    }

    /**
     * Runs only when the stored locale matches the needed language. Otherwise it saves the needed
     * language, closes and reopens the login screen, and returns, so the bootstrap request is made
     * by the reopened instance.
     */
    protected void getBootstrap() {
        Activity activity = Utils.getActivity();
        String language = LocaleHelper.getLanguage(activity);
        String needLanguage = Utils.getCurrentLanguage();
        if (!needLanguage.equals(language)) {
            LocaleHelper.saveLanguage(activity, needLanguage);


            GTSDK.shared.close(new GTSDK.FinishActivityCallback() {
                @Override
                public void onSucess() {
                    GTLoginManager.showLogin(Utils.getActivity(), GTLoginManager.shared.loginListener);                     // reopen login screen
                }
            });

            return;
        }

        GTSDK.shared.showHub();

        String pkgName = Utils.getActivity().getApplicationContext().getPackageName();
        Map<String, String> data = new HashMap<>();
        data.put("do", "Bootstrap.show");
        data.put("os", "android");
        data.put("package", pkgName);
        data.put("sdk_version", GTSDK.getVersion());
        data.put("game_version", GTSDK.shared.gameInfo.gameVersion);
        // The success path leaves the hub visible; initUI hides it once the buttons are built.
        Request.post(Utils.getRootURL(), data, new RequestListener() {

            @Override
            public void success(JSONObject data) {
                // The previous bootstrap is read before it is overwritten below, so its
                // local_push.update_time can be compared with the new one. The value stays -1 when
                // nothing was saved, when there is no local_push, or when the saved text fails to
                // parse.
                String lastBootstrap = Utils.loadString("BOOTSTRAP");
                long lastUpdateTime = -1;
                try {
                    if (!TextUtils.isEmpty(lastBootstrap)) {
                        JSONObject lastLocalPush = new JSONObject(lastBootstrap).optJSONObject("local_push");
                        if (lastLocalPush != null) {
                            lastUpdateTime = lastLocalPush.optLong("update_time", -1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The raw response is cached for the offline fallback in fail.
                Utils.saveString(data.toString(), "BOOTSTRAP");
                BootInfo.shared = new BootInfo(data);
                bootInfo = BootInfo.shared;
                // The order matters. Alarms are rebuilt first, then the session interval is set,
                // then checkNotifyAtLocal starts the notice, ban and UI chain.
                setupLocalPush(lastUpdateTime);
                setAppsflyerTimeSession();
                checkNotifyAtLocal();
            }

            @Override
            public void fail(Error error) {
                // Uses the cached bootstrap if one exists, and otherwise builds a minimal BootInfo
                // from gameInfo. Neither branch rebuilds local-push alarms.
                GTSDK.shared.hideHud();

                String oldBootstrap = Utils.loadString("BOOTSTRAP");
                // use the saved bootInfo
                if (!TextUtils.isEmpty(oldBootstrap)) {
                    JSONObject lastJsonBootInfo = null;
                    try {
                        lastJsonBootInfo = new JSONObject(oldBootstrap);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    BootInfo.shared = new BootInfo(lastJsonBootInfo);
                    bootInfo = BootInfo.shared;
                    setAppsflyerTimeSession();
                    checkNotifyAtLocal();
                } else {                    // no saved bootInfo, build it from the game info
                    BootInfo bootInfo = new BootInfo();
                    bootInfo.isShowSupport = GTSDK.shared.gameInfo.isShowSupport;
                    // A parse failure is only printed, so whatever channels BootInfo has by
                    // default stay in place.
                    try {
                        bootInfo.loginChannels = bootInfo.parseChannels(GTSDK.shared.gameInfo.loginChannels);
                        bootInfo.supportChannels = bootInfo.parseChannels(GTSDK.shared.gameInfo.supports);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    BootInfo.shared = bootInfo;
                    // The local variable declared above hides the field, so the field has to be
                    // named through the outer instance.
                    BaseLoginViewController.this.bootInfo = BootInfo.shared;
                    setAppsflyerTimeSession();
                    checkNotifyAtLocal();
                }
            }
        });
    }

    /**
     * Sent with no listener, so its result is ignored. The firstInstallTime parameter carries the
     * GTInstallation id.
     */
    public void logSubmitTracking(UserInfo userInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("do", "Tracking.submitTracking");
        params.put("firstInstallTime", GTInstallation.id(Utils.getActivity()));
        params.put("package", Utils.getActivity().getApplicationInfo().packageName);
        params.put("userID", userInfo.userId);

        Request.post(Utils.getRootURL(), params, null);
    }

    /**
     * The inner try fills the optional fields in order, so an exception stops at that point and
     * leaves every later field as "". Any other failure, such as a context that is not an
     * Activity, is caught by the outer try and only printed.
     */
    public static void sendLogLoginSuccess(String userID, String type, final Context context, boolean isActiveAction) {
        try {
            final HashMap<String, String> params = new HashMap<>();
            String deviceToken = "";
            String gameVersion = "";
            String afSdkVersion = "";
            String screenResolution = "";
            String googleAdsID = "";

            try {
                deviceToken = Utils.loadDeviceToken();
                gameVersion = GTSDK.shared.gameInfo.gameVersion;
                afSdkVersion = AppsFlyerLib.getInstance().getSdkVersion();
                screenResolution = DeviceUtil.getScreenResolutionForLog(Utils.getActivity());

                googleAdsID = Utils.getAdID();
            } catch (Exception e) {

            }

            Utils.printLog("Device_Token: " + deviceToken);
            params.put("country", GTSDK.shared.gameInfo.country.name);
            params.put("device_token", deviceToken);                                            // Device push token
            params.put("do", "Log.writeLog");
            params.put("os", Build.VERSION.RELEASE);
            params.put("device", Build.MODEL);
            params.put("userID", userID);
            // The type is joined to the country code; for example, type "abc" with code "xy"
            // becomes "abc_xy".
            params.put("type", type + "_" + GTSDK.shared.gameInfo.country.code);
            // When no ad id could be read, the value saved under GAID is used instead.
            params.put("advertising_id", TextUtils.isEmpty(googleAdsID) ? Utils.loadString("GAID") : googleAdsID);
            params.put("sdk_version", GTSDK.getVersion());
            params.put("device_os", "android");                                                                 // Device OS
            params.put("game_version", gameVersion);                                                            // Game version
            params.put("af_version", afSdkVersion);
            params.put("resolution", screenResolution);
            params.put("package_name", context.getPackageName());
            // The context must be an Activity because it is cast here.
            params.put("iid", DeviceUtil.getIID((Activity) context));
            params.put("device_id", DeviceUtil.getIID((Activity) context));
            if (isActiveAction) params.put("action", "active");

            try {
                // A null UID is sent as "". device_info sits in the same try, so it is left out
                // whenever reading the UID throws.
                String userAppflyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
                if (userAppflyerId == null) {
                    params.put("appFlyer_id", "");
                } else {
                    params.put("appFlyer_id", userAppflyerId);
                }

                params.put("device_info", DeviceUtil.getDeviceListing());
            } catch (Exception e) {
                params.put("appFlyer_id", "");
            }

            params.put("referrer", "");
            params.put("channel", "");

            // Tries sendLog first and, on failure, retries once with Request.post using the same
            // final map. A failure of the retry is ignored.
            Request.sendLog("/", params, new RequestListener() {
                @Override
                public void success(JSONObject jsonResponse) {
                    Utils.printLog("Successfully sent log ===> 'writelog'");
                }

                @Override
                public void fail(Error error) {
                    Request.post("/", params, new RequestListener() {                                       // retry with a plain post
                        @Override
                        public void success(JSONObject data) {
                            Utils.printLog("Successfully sent log third ===> 'writelog'");
                        }

                        @Override
                        public void fail(Error error) {
                        }
                    });
                }
            });

            Utils.printLog("Successfully sent log ===> 'writelog'");
        } catch (Exception e) {
            Utils.printLog("Failed to send log: " + e.getMessage());
        }
    }

    /**
     * Mirrors sendLogLoginSuccess but calls writeLoginFailed, sends no userID, sends an empty
     * resolution, and adds the error code and message. onFail passes "-1" as the code.
     */
    public static void sendLogLoginFail(String type, final Context context, String sdkErrorCode, String sdkErrorMessage) {
        try {
            final HashMap<String, String> params = new HashMap<>();
            String deviceToken = "";
            String gameVersion = "";
            String afSdkVersion = "";
            String googleAdsID = "";

            try {
                deviceToken = Utils.loadDeviceToken();
                gameVersion = GTSDK.shared.gameInfo.gameVersion;
                afSdkVersion = AppsFlyerLib.getInstance().getSdkVersion();

                googleAdsID = Utils.getAdID();
            } catch (Exception e) {

            }

            Utils.printLog("Device_Token: " + deviceToken);
            params.put("country", GTSDK.shared.gameInfo.country.name);
            params.put("device_token", deviceToken);                                            // Device push token
            params.put("do", "Log.writeLoginFailed");
            params.put("os", Build.VERSION.RELEASE);
            params.put("device", Build.MODEL);
            params.put("type", type + "_" + GTSDK.shared.gameInfo.country.code);
            params.put("advertising_id", TextUtils.isEmpty(googleAdsID) ? Utils.loadString("GAID") : googleAdsID);
            params.put("sdk_version", GTSDK.getVersion());
            params.put("device_os", "android");                                                                 // Device OS
            params.put("game_version", gameVersion);                                                            // Game version
            params.put("af_version", afSdkVersion);
            params.put("resolution", "");
            params.put("package_name", context.getPackageName());
            params.put("iid", DeviceUtil.getIID((Activity) context));
            params.put("device_id", DeviceUtil.getIID((Activity) context));
            params.put("sdk_errorCode", sdkErrorCode);
            params.put("sdk_errorMessage", sdkErrorMessage);

            try {
                String userAppflyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
                if (userAppflyerId == null) {
                    params.put("appFlyer_id", "");
                } else {
                    params.put("appFlyer_id", userAppflyerId);
                }

                params.put("device_info", DeviceUtil.getDeviceListing());
            } catch (Exception e) {
                params.put("appFlyer_id", "");
            }

            params.put("referrer", "");
            params.put("channel", "");

            Request.sendLog("/", params, new RequestListener() {
                @Override
                public void success(JSONObject jsonResponse) {
                    Utils.printLog("Successfully sent log ===> 'writelog'");
                }

                @Override
                public void fail(Error error) {
                    Request.post("/", params, new RequestListener() {                                       // retry with a plain post
                        @Override
                        public void success(JSONObject data) {
                            Utils.printLog("Successfully sent log third ===> 'writelog'");
                        }

                        @Override
                        public void fail(Error error) {
                        }
                    });
                }
            });

            Utils.printLog("Successfully sent log ===> 'writelog'");
        } catch (Exception e) {
            Utils.printLog("Failed to send log: " + e.getMessage());
        }
    }

    /**
     * lastUpdateTime is the update_time from the previously saved bootstrap. Alarms are rebuilt
     * only when the new updateTimeLocalPush is larger. For example, a saved value of 100 against a
     * new 100 skips the rebuild, while a new 150 rebuilds. Nothing happens when there was no saved
     * time and the list is empty.
     */
    private void setupLocalPush(long lastUpdateTime) {                                                              // Local push
        if (lastUpdateTime < 0 && bootInfo.localPush.size() <= 0) return;                                       // return if no update_time and no local push
        if (lastUpdateTime >= bootInfo.updateTimeLocalPush) return;

        // The previously stored alarms and their content are cleared first so they do not stay
        // scheduled alongside the new set.
        List<Integer> alarmIds = Utils.loadListAlarmID();                                                        // cancel all notification before
        for (int i = 0; i < alarmIds.size(); i++) {
            Utils.cancelAlarmManager(alarmIds.get(i));
        }

        Utils.removeAllAlarmContent(Utils.getActivity());

        for (int i = 0; i < bootInfo.localPush.size(); i++) {
            // The timer is given in seconds and multiplied by 1000L as a long, so large values do
            // not overflow int. Alarm ids follow list position starting at 1, so the third entry
            // uses id 3.
            Utils.setAlarmManager(bootInfo.localPush.get(i).content, bootInfo.localPush.get(i).timer * 1000L, i + 1);
        }
    }

    /**
     * A negative value leaves the AppsFlyer default unchanged; zero or more is applied.
     */
    private void setAppsflyerTimeSession() {                                                                        // Appsflyer Time Session
        if (bootInfo.appsflyerTimeSession >= 0) {
            AppsFlyerLib.getInstance().setMinTimeBetweenSessions(bootInfo.appsflyerTimeSession);
        }
    }

    /**
     * When a notice is configured, checkBan runs only after its alert is dismissed, so the rest of
     * the chain waits for the user.
     */
    private void checkNotifyAtLocal() {                                                                             // Notification local
        if (bootInfo.notifyShow) {
            Utils.showAlert(bootInfo.notifyMessage, R.string.button_ok, new GTDialog.GTDialogAction() {
                @Override
                public void handle() {
                    checkBan();
                }
            });
        } else {
            checkBan();
        }
    }

    /**
     * A banned user never reaches initUI. The alert's handler opens banUrl in a VIEW intent and
     * then goes through onFail, which logs, logs out and shows a second alert.
     */
    private void checkBan() {
        if (bootInfo.banBanned) {
            Utils.showAlert(null, bootInfo.banNotify, bootInfo.banButton, new GTDialog.GTDialogAction() {
                @Override
                public void handle() {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(bootInfo.banUrl));
                    Utils.getActivity().startActivity(viewIntent);
                    onFail(new Error("You was banned."));
                }
            });
        } else {
            initUI();
        }
    }

    /**
     * With a preselected loginInfo the login starts at once, and the view stays hidden with the
     * hub left up. Otherwise one row of buttons is built for each channel group.
     */
    protected void initUI() {
        if (loginInfo != null) {
            login(loginInfo);
        } else {
            float density = GTSDK.shared.density;
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Every button is 40dp high with weight 1, so the buttons in a row share its width
            // equally. With density 2, that gives 80 px height and 10 px margins.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * density), 1);
            int space = (int) (5 * density);
            lp.setMargins(space, space, space, space);

            Activity activity = Utils.getActivity();
            LinearLayout views = view.findViewById(R.id.content);

            // Each inner array becomes one horizontal row. Types missing from the catalog are
            // skipped, and a row left empty is still added.
            for (String[] btnGroup : bootInfo.loginChannels) {
                LinearLayout loginTypes = new LinearLayout(activity);
                loginTypes.setLayoutParams(layoutParams);
                loginTypes.setOrientation(LinearLayout.HORIZONTAL);

                for (String type : btnGroup) {
                    LoginInfo loginInfo = getLoginInfo(type);
                    if (loginInfo != null) {
                        GTLoginButton loginButton = new GTLoginButton(activity, loginInfo);
                        loginButton.setOnClickListener(this);
                        loginTypes.addView(loginButton, lp);
                    }
                }
                views.addView(loginTypes);
            }

            View btnSupport = view.findViewById(R.id.viewSupport);
            // Support is shown only when the flag is exactly "1" and at least one support channel
            // exists. When the flag is "1" but there are no channels, the view keeps its layout
            // visibility.
            if (bootInfo.isShowSupport != null && bootInfo.isShowSupport.equals("1")) {
                if (bootInfo.supportChannels.length > 0) {
                    btnSupport.setOnClickListener(this);
                    btnSupport.setVisibility(View.VISIBLE);
                }
            } else {
                btnSupport.setVisibility(View.GONE);
            }
            view.setVisibility(View.VISIBLE);
            GTSDK.shared.hideHud();
        }
    }

    /**
     * Guest login needs no action in this controller.
     */
    @Override
    public void onLoginGuest() {

    }

    /**
     * Same flow as login(LoginInfo), but with a fixed adapter class and the Line user type.
     */
    @Override
    public void onLoginLine() {
        String loginAdapterClassName = "vng.com.gtsdk.login.adapter." + "LineLoginAdapter";
        Utils.printLog("LoginAdapter: " + loginAdapterClassName);
        this.loginAdapter = LoginAdapter.create(loginAdapterClassName);

        UserInfo userInfo = UserInfo.loadUserWithType(LoginInfo.LoginType.Line);
        if (userInfo == null) {
            Utils.printLog("Create User");
            this.loginAdapter.create(this);
        } else {
            Utils.printLog("Update User Session");
            this.loginAdapter.updateSession(userInfo, this);
        }
    }

    /**
     * Maps a language code to a flag drawable. "vi" and any unrecognized code get the Vietnamese
     * flag, both Chinese variants share one flag, and "in" selects Indonesia. A null code would
     * throw in the string switch.
     */
    private int getCountryFlagImg(String languageCode) {
        int img = R.drawable.flag_vietnamese;

        switch (languageCode) {
            case "vi":
            default:
                img = R.drawable.flag_vietnamese;
                break;
            case "en":
                img = R.drawable.flag_uk;
                break;
            case "th":
                img = R.drawable.flag_thailand;
                break;
            case "in":
                img = R.drawable.flag_indonesia;
                break;
            case "zh-CN":
            case "zh-HK":
                img = R.drawable.flag_china;
                break;
        }
        return img;
    }
}

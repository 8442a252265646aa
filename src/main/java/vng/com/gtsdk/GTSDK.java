/*
 * Holds the process-wide SDK state in the static shared instance and drives the SDK's screens
 * inside MainActivity. INIT builds shared once; initMember then reads GTSDK.json into gameInfo and
 * starts AppsFlyer tracking, the social, payment and socket managers, the open-app log, Firebase
 * and a process lifecycle observer. Screens are ViewControllers kept in the controllers list as a
 * stack. presentController and presentControllerFullUI hide the top view and add the new one,
 * dismissController pops the top and reveals the one below, and close clears the stack and
 * finishes the activity. showPage, showCustomerSuppport and showUserNotification open
 * MainActivity, build a web URL, present it full-size and close when their listener fires.
 */
package vng.com.gtsdk;

import android.app.Activity;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.PermissionActivity;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.customersupport.CustomerSupportListener;
import vng.com.gtsdk.core.helper.DeviceUtil;
import vng.com.gtsdk.core.helper.GTLifecycleListener;
import vng.com.gtsdk.core.helper.LocaleHelper;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.VersionControl;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.model.CustomerSupportInfo;
import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.model.UserNotificationInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.socket.GTSocketManager;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationListener;
import vng.com.gtsdk.core.usernotification.ViewController.UserNotificationViewController;
import vng.com.gtsdk.core.webpage.ShowPageListener;

public class GTSDK {

    /**
     * Set only on the first INIT call. The static screen helpers and sendLogOpenApp read it, so
     * INIT must run before any of them.
     */
    public static GTSDK shared;
    public GameInfo gameInfo;
    /**
     * Saved by close(FinishActivityCallback) even when no activity is running; this class only
     * stores it and never calls it.
     */
    public FinishActivityCallback mFinishActivityCallback;
    /**
     * Stack of presented screens with the last element on top. Only the top view is visible; views
     * below it are set to GONE. initMember and reInitMember each replace it with a new empty list.
     */
    private ArrayList<ViewController> controllers;
    /**
     * System display density, set during initialisation. presentController multiplies its 340 dp
     * box width by it.
     */
    public float density;
    /**
     * Static, so that reInitMember can remove the observer registered by an earlier set-up before
     * it adds a new one.
     */
    public static GTLifecycleListener gtLifecycleListener;
    public static int CODE_PERMISSION_DENY = -1;

    /**
     * @return MainActivity có đang chạy không
     */
    public static boolean isRunning() {
        // The SDK UI counts as running exactly while MainActivity holds a current instance.
        return MainActivity.currentActivity != null;
    }

    /**
     * Setting ban đầu cái app, cần gọi trước tất cả các API khác
     * phải có GTSDK.json
     * @param app
     */
    public static void INIT(@NonNull Activity app, @NonNull ArrayList<String> permissionKeys, @NonNull GTSDKListener gtsdkListener) {
        // Later calls do nothing at all, and they never call gtsdkListener, because shared is
        // already set.
        if(shared == null){
            shared = new GTSDK();
            shared.initMember(app);

            // Runtime permissions exist from API 23 (M). On those versions PermissionActivity is
            // started and handed gtsdkListener. On older versions completion is reported at once.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Utils.setActivity(app);

                PermissionActivity.setup(permissionKeys, gtsdkListener);
                Intent intent = new Intent(app, PermissionActivity.class);
                app.startActivity(intent);

            } else {
                gtsdkListener.onComplete();
            }
        }


    }

    public interface GTSDKListener {
        void onComplete();
        void onFail(int code, String message);
    }

    /**
     * @return thông tin của tài khoản vừa đăng nhập gần nhất, nếu chưa đăng nhập bao giờ hoặc đã log out thì là null
     */
    public static UserInfo currentUserInfo(){
        // A stored login type of 0 is read as no current user, and null is returned.
        int userInfoType = Utils.loadInt("lastLoginType");
        if(userInfoType == 0){
            return null;
        }
        UserInfo userInfo = UserInfo.loadUserWithType(userInfoType);
        if(userInfo != null) {
            // Keeps only the text before the first dash, so "12345-ab" becomes "12345"; an id
            // without a dash is unchanged. The trimmed id is set on the returned object.
            userInfo.userId = userInfo.userId.split("-")[0];
        }
        return userInfo;
    }

    // dismiss all view, close MainActivity
    public void close(){


        // With no running activity this does nothing, and the controller stack is left as it is.
        if(MainActivity.currentActivity != null) {
            this.hideHud();
            // The stack is emptied before finish, so the next presentController starts with
            // nothing to hide.
            controllers.clear();
            MainActivity.currentActivity.finish();
        }
    }

    /**
     * dismiss all view, close MainActivity, lưu lại callback
     */
    public void close(FinishActivityCallback callback){
        // The callback is stored before the activity check, so it is kept even when nothing is
        // open.
        this.mFinishActivityCallback = callback;

        if(MainActivity.currentActivity != null) {
            hideHud();

            // If any controller in the stack is a login screen, the static login channel list is
            // set to null.
            for(int i=0; i<controllers.size(); i++){
                if (controllers.get(i) instanceof BaseLoginViewController){
                    BaseLoginViewController.s_loginChannels = null;
                }
            }

            controllers.clear();
            MainActivity.currentActivity.finish();
            // The zero-zero pair removes the exit animation of the finishing activity.
            MainActivity.currentActivity.overridePendingTransition(0,0);
        }
    }

    /**
     * push 1 ViewController vào VC stack
     * @param controller
     */
    public void presentController(ViewController controller) {
        int lastValidIndex = controllers.size() - 1;
        // When a screen is already shown, its view is set to GONE, so it takes no layout space.
        // The soft keyboard tied to its window is also dismissed before the new view is added.
        if (lastValidIndex >= 0) {
            View lastView = controllers.get(lastValidIndex).getView();
            lastView.setVisibility(View.GONE);

            InputMethodManager imm = (InputMethodManager) Utils.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(lastView.getWindowToken(), 0);
        }

        View currentView = controller.getView();
        // The 340 dp box width is converted to pixels, and the cast truncates. For example, 340 ×
        // 1.33 = 452.2 gives 452 px.
        int width = (int)(340 * density);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The box is centred both ways, and its height wraps the content.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        MainActivity.currentActivity.addView(currentView, layoutParams);
        // The window background becomes a transparent colour resource, so whatever lies behind the
        // window shows around the box.
        MainActivity.currentActivity.getWindow().setBackgroundDrawableResource(R.color.background_transparent);

        // The controller is added last, so it becomes the top of the stack.
        controllers.add(controller);
    }

    /**
     * push 1 ViewController full box
     * @param controller
     */
    public void presentControllerFullUI(ViewController controller) {
        int lastValidIndex = controllers.size() - 1;
        if (lastValidIndex >= 0) {
            View lastView = controllers.get(lastValidIndex).getView();
            lastView.setVisibility(View.GONE);

            InputMethodManager imm = (InputMethodManager) Utils.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(lastView.getWindowToken(), 0);
        }

        View currentView = controller.getView();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // These margins are 20 raw pixels and are not scaled by density, unlike the box width in
        // presentController.
        layoutParams.setMargins(20, 20, 20, 20);

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        MainActivity.currentActivity.addView(currentView, layoutParams);

        controllers.add(controller);
    }


    /**
     * remove current view controller top of the VC stack
     */
    public void dismissController() {
        // The top controller's keyboard is closed and its view is removed from the activity before
        // the controller leaves the list.
        int lastValidRemovedIndex = controllers.size() - 1;
        if (lastValidRemovedIndex >= 0) {
            View lastView = controllers.get(lastValidRemovedIndex).getView();

            final InputMethodManager imm = (InputMethodManager) Utils.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if ( imm != null ) {
                imm.hideSoftInputFromWindow(lastView.getWindowToken(), 0);
            }

            MainActivity.currentActivity.removeView(lastView);
            controllers.remove(lastValidRemovedIndex);
        }

        // This index comes from the size before removal, so it points at the new top. With 3
        // controllers, index 2 is removed and index 1 is made visible again; with 1 controller the
        // index becomes -1.
        int lastValidIndex = lastValidRemovedIndex - 1;
        if (lastValidIndex >= 0) {
            View lastView = controllers.get(lastValidIndex).getView();
            lastView.setVisibility(View.VISIBLE);
        }

        // An empty stack closes MainActivity. This includes dismissing when nothing was shown,
        // where the index is -2.
        if ( lastValidIndex < 0 ) {
            shared.close();
        }
    }

    /**
     * lấy view controller đang hiển thị top of VC stack
     * @return VC đang hiển thị
     */
    public ViewController currentViewController(){
        // Returns null when the stack is empty.
        int lastValidIndex = controllers.size() - 1;
        if (lastValidIndex >= 0 ) {
            return controllers.get(lastValidIndex);
        }
        return null;
    }

    /**
     * Hiện hub loading
     */
    public void showHub() {
        // Both hub methods do nothing when no activity is running.
        if (MainActivity.currentActivity != null) {
            MainActivity.currentActivity.showHub();
        }
    }

    /**
     * Ẩn hub loading
     */
    public void hideHud() {
        if(MainActivity.currentActivity != null) {
            MainActivity.currentActivity.hideHub();
        }
    }

    /**
     * Order matters. Utils needs the activity, and gameInfo must be loaded from GTSDK.json before
     * AppsFlyer, the managers and sendLogOpenApp, which read it through shared. INIT sets shared
     * before it calls this method.
     */
    public void initMember(Activity context) {
        Utils.setActivity(context);

        controllers = new ArrayList<>();
        gameInfo = new GameInfo(Utils.assetReadJson("GTSDK.json"));

        Utils.printLog(gameInfo.toString());

        AppsFlyerLib.getInstance().init(gameInfo.appsFlyerDevKey, null, context.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(context.getApplication());
        AppsFlyerLib.getInstance().sendDeepLinkData(context);

        if (Log.IS_LOG_ENABLE) {
            AppsFlyerLib.getInstance().setDebugLog(true);
        }

        AppsFlyerLib.getInstance().init(gameInfo.appsFlyerDevKey, null, context.getApplicationContext());


        // An installation event carrying the game ID is tracked right after AppsFlyer is started
        // with the dev key from gameInfo.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("installation", gameInfo.gameID);
        AppsFlyerLib.getInstance().trackEvent(context, "installation", eventValue);

        // Resources.getSystem gives system-wide display metrics that are not tied to this
        // activity's configuration.
        Resources res = Resources.getSystem();
        density = res.getDisplayMetrics().density;

        Utils.setupData(gameInfo);
        VersionControl.START(context);

        //Social sdk
        GTSocialManager.INIT(context);

        //Payment sdk
        GTPaymentManager.init();

        // socket manager
        GTSocketManager.init(context);

        //log open app
        sendLogOpenApp(context);

        //Firebase
        FirebaseApp.initializeApp(context);

        //save language
        String language = Utils.getCurrentLanguage();
        LocaleHelper.saveLanguage(Utils.getActivity(), language);

        // initMember does not remove an earlier observer before adding this one; only reInitMember
        // does that.
        gtLifecycleListener = new GTLifecycleListener(context);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(gtLifecycleListener);

    }
    /**
     * A lighter re-setup for a new host activity. It re-reads GTSDK.json, resets the stack and
     * density, and re-creates the social manager and Firebase. It skips AppsFlyer, payment,
     * socket, version control, the language save and the open-app log.
     */
    public void reInitMember(Activity context) {
        Utils.setActivity(context);
        // The observer of the previous set-up is removed, so only one follows the app.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(gtLifecycleListener);
        gtLifecycleListener = new GTLifecycleListener(context);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(gtLifecycleListener);

        // The new empty stack drops any controllers left from the previous activity.
        controllers = new ArrayList<>();
        gameInfo = new GameInfo(Utils.assetReadJson("GTSDK.json"));
        Utils.printLog(gameInfo.toString());

        Resources res = Resources.getSystem();
        density = res.getDisplayMetrics().density;

        Utils.setupData(gameInfo);

        //Social sdk
        GTSocialManager.INIT(context);

        //Firebase
        FirebaseApp.initializeApp(context);

    }

    private void sendLogOpenApp (Activity context) {
        String advertising_id = Utils.getAdID();
        String device_token = Utils.loadDeviceToken();

        // The advertising id falls back to the value saved under GAID, and then to an empty
        // string, so the field sent is never null.
        if ( TextUtils.isEmpty(advertising_id) ) {
            if ( !TextUtils.isEmpty(Utils.loadString("GAID")) ) {
                advertising_id = Utils.loadString("GAID");
            } else {
                advertising_id = "";
            }
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("device_token", device_token);
        map.put("do", "Log.writeLogOpenApp");
        map.put("os", android.os.Build.VERSION.RELEASE);
        map.put("device", android.os.Build.MODEL);

        map.put("advertising_id", advertising_id);
        map.put("sdk_version", getVersion());
        map.put("device_os", "android");
        map.put("game_version", GTSDK.shared.gameInfo.gameVersion);
        map.put("package_name", context.getPackageName());

        // The same IID value fills both iid and device_id.
        map.put("iid", DeviceUtil.getIID(context));
        map.put("device_id", DeviceUtil.getIID(context));
        String appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        // A missing AppsFlyer id is sent as an empty string.
        if ( appsFlyerUID == null ) {
            map.put("appFlyer_id", "");
        } else {
            map.put("appFlyer_id", appsFlyerUID);
        }

        // The log is sent to the root path, with the action named in the "do" field. Success and
        // failure are only logged, so a failed log never reaches the caller.
        Request.sendLog (
            "/",
            map,
            new RequestListener() {
                @Override
                public void success(JSONObject object) {
                    Utils.printLog("Successfully sent log ===> 'writeLogOpenApp'");
                }

                @Override
                public void fail(Error error) {
                    Utils.printLog(error.getMessage());
                }
            }
        );
    }

    /**
     * hiện màn hình một trang WebView
     * @param context
     * @param url link của trang web
     * @param pageListener
     */
    public static void showPage(Activity context, final String url, final ShowPageListener pageListener) {
        // The activity is stored first. The controller is built only once MainActivity reports
        // onReady, because presenting adds the view to MainActivity.currentActivity.
        Utils.setActivity(context);
        MainActivity.show(context, new MainActivity.MainActivityStatus() {
            @Override
            public void onReady() {
                UserNotificationViewController vc = new UserNotificationViewController(R.layout.gt_webview, url, new UserNotificationListener() {
                    @Override
                    public void onComplete() {
                        // On both completion and error, the caller's listener is notified before
                        // the SDK UI closes.
                        pageListener.onComplete();
                        shared.close();
                    }
                    @Override
                    public void onError(Error error) {
                        pageListener.onError(error);
                        shared.close();
                    }
                });

                shared.presentControllerFullUI(vc);
            }
        });
    }

    /**
     * hiện màn hình tổng đài CSKH
     * @param context
     * @param cskhInfo thông tin của user gửi lên để điều tra vấn đê
     * @param customerSupportListener báo lỗi khi chưa đăng nhập
     */
    public static void showCustomerSuppport(Activity context, final CustomerSupportInfo cskhInfo, final CustomerSupportListener customerSupportListener) {
        // Without a logged-in user no screen opens. The listener gets an Error with the localized
        // login-first message instead.
        final UserInfo userInfo = GTSDK.currentUserInfo();

        if(userInfo!=null){
            Utils.setActivity(context);
            MainActivity.show(context, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {

                    // The account type joins the login type name and the country code with an
                    // underscore; for example, type name "ab" and country "xy" give "ab_xy".
                    String accType = UserInfo.stringType(userInfo.type) + "_" + GTSDK.shared.gameInfo.country.code;
                    String timeStamp = Utils.getTimeStamp();

                    // The signature is built from userId, accType and the same timestamp that is
                    // sent as ts, so these three must match the values in the URL.
                    String sig = nH.decodeAll(new String[]{
                            userInfo.userId,
                            accType,
                            timeStamp
                    });

                    // The free-text fields (role name, guild and content) are URI-encoded. userId,
                    // level, serverid and the other values are appended as they are.
                    String url = Utils.getRootURL() + "/?do=Cskh.show&token=" + Utils.loadDeviceToken()
                            + "&accType=" + accType
                            + "&userId=" + userInfo.userId
                            + "&os=android"
                            + "&packageName=" + Utils.getActivity().getApplicationContext().getPackageName()
                            + "&deviceId=" + Utils.getDeviceID()
                            + "&rolename=" + Uri.encode(cskhInfo.getRoleName())
                            + "&level=" + cskhInfo.getLevel()
                            + "&guild=" + Uri.encode(cskhInfo.getGuild())
                            + "&content=" + Uri.encode(cskhInfo.getContent())
                            + "&serverid=" + cskhInfo.getServerId()
                            + "&sig=" + sig
                            + "&ts=" + timeStamp
                            + "&gameID=" + GTSDK.shared.gameInfo.gameID;

                    Log.d("GTSDK_LOG", url);

                    UserNotificationViewController vc = new UserNotificationViewController(R.layout.gt_webview, url,
                            new UserNotificationListener() {
                                @Override
                                public void onComplete() {
                                    customerSupportListener.onComplete();
                                    GTSDK.shared.close();
                                }

                                @Override
                                public void onError(Error error) {
                                    customerSupportListener.onError(error);
                                    GTSDK.shared.close();
                                }
                            });

                    GTSDK.shared.presentControllerFullUI(vc);
                }
            });

        }
        else {
            customerSupportListener.onError(new Error(context.getString(R.string.mess_login_first)));
        }
    }

    /**
     * hiện thông báo update tin tức của game
     * @param context
     * @param userNotificationInfo thông tin user để lấy thông báo phù hợp với họ
     * @param userNotificationListener báo lỗi khi chưa đăng nhập
     */
    public static void showUserNotification(Activity context, final UserNotificationInfo userNotificationInfo, final UserNotificationListener userNotificationListener) {
        final UserInfo userInfo = GTSDK.currentUserInfo();

        // This is the same login guard as in showCustomerSuppport. When it fails, the listener
        // gets the login-first error.
        if (GTSDK.currentUserInfo() != null) {
            Utils.setActivity(context);
            MainActivity.show(context, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {

                    String accType = UserInfo.stringType(userInfo.type) + "_" + GTSDK.shared.gameInfo.country.code;
                    String timeStamp = Utils.getTimeStamp();

                    // The signature input is a '#'-delimited sequence. It starts with the game ID
                    // wrapped in '#', followed by role name, level, guild, server id, user id,
                    // accType, country code and role id, each ending in '#'. gameInfo.secrectKey
                    // comes last and is not placed in the URL.
                    String sig = nH.decodeAll(new String[] {
                            "#" + GTSDK.shared.gameInfo.gameID + "#",
                            userNotificationInfo.getRoleName() + "#",
                            userNotificationInfo.getLevel() + "#",
                            userNotificationInfo.getGuild() + "#",
                            userNotificationInfo.getServerId() + "#",
                            userInfo.userId + "#",
                            accType + "#",
                            GTSDK.shared.gameInfo.country.code  +  "#",
                            userNotificationInfo.getRoleId() +  "#",
                            GTSDK.shared.gameInfo.secrectKey

                    });
                    // Unlike the support URL, this one carries roleID and has no content field; it
                    // takes the package name directly from the activity.
                    String url = Utils.getRootURL() + "/?do=WebView.show&token=" + Utils.loadDeviceToken()
                            + "&accType=" + accType
                            + "&userId=" + userInfo.userId
                            + "&os=android"
                            + "&packageName=" + Utils.getActivity().getPackageName()
                            + "&deviceId=" + Utils.getDeviceID()
                            + "&rolename=" + Uri.encode(userNotificationInfo.getRoleName())
                            + "&level=" + userNotificationInfo.getLevel()
                            + "&guild=" + Uri.encode(userNotificationInfo.getGuild())
                            + "&roleID=" + userNotificationInfo.getRoleId()
                            + "&serverid=" + userNotificationInfo.getServerId()
                            + "&sig=" + sig
                            + "&ts=" + timeStamp
                            + "&gameID=" + GTSDK.shared.gameInfo.gameID;

                    UserNotificationViewController vc = new UserNotificationViewController(R.layout.gt_webview, url,
                            new UserNotificationListener() {
                                @Override
                                public void onComplete() {
                                    userNotificationListener.onComplete();
                                    GTSDK.shared.close();

                                }

                                @Override
                                public void onError(Error error) {
                                    userNotificationListener.onError(error);
                                    GTSDK.shared.close();
                                }
                            });

                    GTSDK.shared.presentControllerFullUI(vc);
                }
            });
        }
        else {
            userNotificationListener.onError(new Error(context.getString(R.string.mess_login_first)));
        }

    }

    /**
     * gửi thông tin log tới DP SDK
     * @param map thông tin logs
     */
    public static void sendLog(HashMap<String, String> map){
        // Each map entry is copied into a JSON object with its string value, and the object is
        // handed to the socket manager. A JSONException skips the send and is only printed.
        ArrayList<String> listKeys = new ArrayList<String>(map.keySet());
        JSONObject log = new JSONObject();
        try {
            for (String key : listKeys){
                log.put(key, map.get(key));
            }
            GTSocketManager.getInstance().sendLogDPSDK(log);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static String getVersion(){
        // The SDK version string, reported as sdk_version in the open-app log.
        return "2.3.14";
    }

    public interface FinishActivityCallback {
        void onSucess();
    }
}

/*
 * Connects a Unity game to Android services and a game SDK: login, payment, sharing, analytics,
 * clipboard, Wi-Fi, image picking, voice recording and playback, and screen recording. Unity calls
 * the static jniCall with a function name and a parameter string. doCall wraps these in a Message
 * for the handler built in init, which hands them to onFuncCall; onFuncCall posts a Runnable to
 * the UI thread that picks a method by name. Results go back through UnitySendMessage to the
 * "AndroidHelper" or "PlatformListener" objects, either as raw strings or inside the JSON envelope
 * built by unity3dCallback. Voice calls share the recorder and player fields, and screen recording
 * runs BeginScreenRecord, the consent result, startRecord, then StopScreenRecord.
 */
package com.wm.shh.zx;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import com.gs5.pw.R;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.FileDeleteTask;
import com.tencent.upload.task.impl.PhotoUploadTask;
import com.unity3d.player.UnityPlayer;
import com.wanmei.pwim.UnityPlayerActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.ProductList;
import vng.com.gtsdk.core.analytic.GTAnalytics;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.gtpaymentkit.iabservice.model.SkuDetails;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.webpage.ShowPageListener;
import vng.com.gtsdk.gtfacebookkit.social.GTFacebookSocial;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.listener.ProductListListener;

/**
 * One instance is created and passed an Activity through init; static members reach it through the
 * static instance and unity3DActivity fields, so every entry point depends on init having run
 * first.
 */
public class SDKService {
	private static Activity unity3DActivity;
	private static final int ACTIVITY_APPID = 1001;
	private static final String ACTIVITY_APPKEY = "YOUR_ACTIVITY_APPKEY";
	private static final int COMMON_APPID = 1012;
	private static final String COMMON_APPKEY = "YOUR_COMMON_APPKEY";
	public static final String FunctionName = "FunctionName";
	public static final String ParamJson = "paramJson";
	/**
	 * Message.what value that the handler in init recognises; messages with any other what value
	 * are ignored by its switch.
	 */
	public static final int MSG_FUNC_CALL = 301;
	//录屏权限
	public static final int RECORD_REQUEST_CODE = 15001;
	/**
	 * Created in init with the no-argument constructor, so it is bound to the Looper of the thread
	 * that called init, and messages from doCall are handled there.
	 */
	public Handler handler = null;
	private MediaPlayer mMediaPlayer = null;
	private MediaRecorder mMediaRecorder = null;
	private boolean mIsVoiceRecording = false;
	private boolean mIsVoicePlaying = false;
	private WifiManager mWifiManager;
	public static final String TAG = "SDKService";

	private String videoName;
	/**
	 * Set by setConfig and rounded down to even values by initRecorder, which mutates these fields
	 * before createVirtualDisplay reads them.
	 */
	private int screenWidth;
	private int screenHeight;
	private int screenDpi;
	/**
	 * Set to true as soon as the consent screen is launched, before any result is known, and
	 * cleared by StopScreenRecord; it keeps BeginScreenRecord from opening a second consent
	 * screen.
	 */
	public boolean isRecording = false;
	public MediaProjection mediaProjection;
	public MediaProjectionManager mediaProjectionManager;
	/**
	 * Recorder for screen capture, kept apart from mMediaRecorder, which is used for voice; init
	 * creates it only on Lollipop and above.
	 */
	public MediaRecorder mediaRecorder;
	public VirtualDisplay virtualDisplay;
	/**
	 * Filled by init with the real display size of the default display, including system bars.
	 */
	public DisplayMetrics metrics;
	/**
	 * Role and server fields are shared by all callers and overwritten by OnRoleLogin,
	 * OnRoleCreat, roleEnterGame and onAccountLogin; the last writer wins.
	 */
	public static String roleId = "";
	public static String roleName = "";
	public static String serverName = "";
	public static String serverID = "";
	public static String userId;
	public static String roleinfo = "";
	public static String roleLevel = "0";
	public static String gTimestamp = "";
	public static String gSign = "";

	/**
	 * Assigned in init and read by jniCall and by the prepared listener, which has no other way to
	 * reach the running instance.
	 */
	public static SDKService instance;

	/**
	 * unity调用安卓方法接口
	 */
	public static void jniCall(String FunctionName, String paramJson) {
		// Static entry point for Unity. It only forwards through instance, so init must have run;
		// the real work happens later on the handler's thread and then the UI thread.
		Log.d(TAG, "jniCall:" + FunctionName + ", paramJson:" + paramJson);
		instance.doCall(FunctionName, paramJson);
	}

	/**
	 * The two strings travel in a Bundle under the FunctionName and ParamJson keys; handleMessage
	 * reads them back with the same keys.
	 */
	private void doCall(String FunctionName, String paramJson) {
		Message msg = new Message();
		msg.what = MSG_FUNC_CALL;
		Bundle data = new Bundle();
		data.putString(ParamJson, paramJson);
		data.putString(SDKService.FunctionName, FunctionName);
		msg.setData(data);
		// sendMessage queues the message and returns at once, so jniCall never waits for the
		// called function to finish.
		handler.sendMessage(msg);
	}

	/**
	 * 初始化service
	 */
	public void init(Activity unity3DActivity) {

		// instance is set before anything else so static callers can reach this object as soon as
		// init starts.
		instance = this;
		SDKService.unity3DActivity = unity3DActivity;

		initSDK();
		PlatformHelper.getInstance().init(unity3DActivity);
		Log.e(TAG,"channelId = " + PlatformHelper.getInstance().getChannel() + ";"+"channelName = " +
				PlatformHelper.getInstance().getChannelName() + ";"+"mac = " + PlatformHelper.getInstance().getLocalMacAddress() +";"+"PwrdID = " + PlatformHelper.getInstance().GetMediaID());

		// Taken from the application context, so the manager is not tied to the lifetime of the
		// activity; IsWifiEnable reads it later.
		mWifiManager = (WifiManager)SDKService.unity3DActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		InitCos(unity3DActivity);
		// Any Throwable from a dispatched call is caught and printed here, so one failing call
		// does not kill the thread that owns this handler.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
						case MSG_FUNC_CALL:
							Bundle data = msg.getData();
							String FunctionName = data.getString(SDKService.FunctionName);
							String paramJson = data.getString(SDKService.ParamJson);
							onFuncCall(FunctionName, paramJson);
							break;
					}
				} catch (Throwable tx) {
					// Only covers errors thrown before onFuncCall returns; the dispatched work
					// itself runs later inside a Runnable on the UI thread.
					tx.printStackTrace();
				}
			}
		};
		// MediaProjection screen capture needs API 21, so the screen recorder and metrics exist
		// only at that level; on older devices mediaRecorder stays null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mediaRecorder = new MediaRecorder();
			metrics = new DisplayMetrics();
			SDKService.unity3DActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		}
	}
	/**
	 * Reads the versionName of this app's own package, and returns "1.0.0" when the package
	 * manager cannot find it.
	 */
	private String getVersionName(){
		try {
			PackageInfo packageInfo = unity3DActivity.getPackageManager().getPackageInfo(unity3DActivity.getPackageName(),0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "1.0.0";
	}

	/**
	 * Only writes two log lines; init still calls it before PlatformHelper is set up.
	 */
	public void initSDK()
	{
		Log.d(TAG, "init SDK");

		Log.d(TAG, "init  SDK--end");
	}

	/**
	 * Posts the dispatch to the UI thread, so every target method runs there whatever thread
	 * delivered the message. For example, jniCall("doPay", json) becomes a 301 message, then
	 * onFuncCall, then doPay(json) on the UI thread.
	 */
	public void onFuncCall(final String func, final String paramJson) {
		Runnable r = new Runnable() {

			@Override
			public void run() {

				Log.e(TAG, "----onFuncCall: func=" + func + "  -----paramJson:" + paramJson.toString());

				// Names are compared in order and the first match wins. The equals branches need
				// the exact name, while the endsWith branches also accept any name ending in that
				// text, so "xOpenURL" reaches OpenURL.
				if (func.equals("doLogin")) { //登陆
					doLogin();
				} else if (func.equals("doLogout")) { //登出
					doLogout();
				} else if (func.equals("doPay")) { //支付
					doPay(paramJson);
				} else if (func.equals("showQuit")) { //退出游戏
					showQuit(paramJson);
				} else if (func.equals("notification")) { //发送到本地通知
				} else if (func.equals("cleanNotification")) { //清除所有本地通知
				} else if (func.equals("pickImage")) { //相机或照片
					pickImage(paramJson);
				} else if (func.equals("pickImageOnly")) { //胶片机或照片
					pickImageOnly(paramJson);
				} else if (func.equals("ShareMoments")) { //分享*朋友圈
					ShareMoments(paramJson);
				} else if (func.equals("ShareWeiChat")) { //分享*聊天
					ShareWeiChat(paramJson);
				} else if (func.equals("ShareWeiBo")) { //分享*weibo
					ShareWeiBo(paramJson);
				} else if (func.equals("ShareQQZone")) { //分享*qq空间
					ShareQQZone(paramJson);
				} else if (func.equals("ShareFacebook")) { //分享*facebook
					ShareFacebook(paramJson);
				} else if (func.equals("ShareLine")) { //分享*line
					ShareLine(paramJson);
				} else if (func.equals("ShareInstagram")) { //分享*Instagram
					ShareInstagram(paramJson);
				} else if (func.equals("RecordEvent")) { //统计上报
					RecordEvent(paramJson);
				} else if (func.equals("SaveImageToGallery")) { //保存图片到相册(截屏调用)
					SaveImageToGallery(unity3DActivity,paramJson);
				} else if (func.equals("OnRoleCreat")) { //创建角色
					OnRoleCreat(paramJson);
				} else if (func.equals("OnRoleLogin")) { //角色登录
					OnRoleLogin(paramJson);
				} else if (func.equals("OnRoleLevelUp")) { //角色等级改变
					OnRoleLevelUp(paramJson);
				} else if(func.endsWith("OpenSurvey")){//打开web问卷
					OpenSurvey(paramJson);
				} else if(func.endsWith("CopyToClipboard")){
					CopyToClipboard(paramJson);
				}else if(func.endsWith("seeQRCode")){
					seeQRCode();
				}else if(func.endsWith("AnchorDoStart")){
					AnchorDoStart(paramJson);
				}else if(func.endsWith("AnchorDoStop")){
					AnchorDoStop();
				}else if(func.endsWith("AnchorDoStartByRoomId")){
					AnchorDoStartByRoomId(paramJson);
				}else if(func.endsWith("AnchorGetRoomList")){
					AnchorGetRoomList(paramJson);
				}
				else if(func.endsWith("AnchorSendChat")){
					AnchorSendChat(paramJson);
				}else if(func.endsWith("AnchorSendGift")){
					AnchorSendGift(paramJson);
				}
				else if(func.endsWith("IsWifiEnable")){
					IsWifiEnable();
				}
				else if(func.endsWith("OpenWifiSetting")){
					OpenWifiSetting();
				}
				else if(func.endsWith("TheVoiceStartRecord")){
					TheVoiceStartRecord(paramJson);
				}
				else if(func.endsWith("TheVoiceStopRecord")){
					TheVoiceStopRecord();
				}
				else if(func.endsWith("TheVoiceStartPlay")){
					TheVoiceStartPlay(paramJson);
				}
				else if(func.endsWith("TheVoiceStopPlay")){
					TheVoiceStopPlay();
				}
				else if(func.endsWith("TheVoicePausePlay")){
					TheVoicePausePlay();
				}
				else if(func.endsWith("TheVoiceContinuePlay")){
					TheVoiceContinuePlay();
				}
				else if(func.endsWith("TheVoiceGetDuration")){
					TheVoiceGetDuration();
				}
				else if(func.endsWith("CosUpload")){
					CosUpload(paramJson);
				}
				else if(func.endsWith("CosDownload")){
					CosDownload(paramJson);
				}
				else if(func.endsWith("CosDeleteFile")){
					CosDeleteFile(paramJson);
				}
				else if(func.endsWith("CosCreateDir")){
					CosCreateDir(paramJson);
				}
				else if(func.endsWith("CosDeleteDir")){
					CosDeleteDir(paramJson);
				}
				else if(func.endsWith("BeginScreenRecord")){
					BeginScreenRecord();
				}
				else if(func.endsWith("StopScreenRecord")){
					StopScreenRecord();
				}
				else if(func.equals("enterUserCenter")) { //用户中心
					enterUserCenter();
				}
				else if(func.equals("OnRoleLogout")){
					roleLogout();
				}
				else if(func.endsWith("OpenURL")){
					OpenURL(paramJson);
				}
				else if(func.endsWith("OpenComment")){
					OpenComment(paramJson);
				}
				else if(func.equals("CheckCameraPermmision")){
					CheckCameraPermmision();
				}
				else if(func.equals("CheckStorePermmision")){
					CheckStorePermmision();
				}
				else if(func.equals("DoScanMediaPath")){
					DoScanMediaPath(paramJson);
				}
				else if(func.equals("SendGTAnalyticsEvent")){
					SendGTAnalyticsEvent(paramJson);
				}
				else if(func.equals("GetSDKProductsInfo")){
					GetSDKProductsInfo(paramJson);
				}
				else {
					// Unknown names, including a null-free but misspelled one, are only logged;
					// Unity gets no reply for them.
					Log.e(TAG, "error jni call: func=" + func);
				}
			}

		};
		// runOnUiThread runs r at once when called on the UI thread, and otherwise queues it for
		// that thread.
		unity3DActivity.runOnUiThread(r);
	}

	/**
	 * Places the parameter string on the clipboard unchanged, as plain text.
	 */
	@SuppressLint("NewApi")
	public void CopyToClipboard(String text){
		ClipboardManager cmb = (ClipboardManager) unity3DActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(text);
	}

	/**
	 * 角色登录
	 */
	private void OnRoleLogin(String paramJson) {
		// All five keys are required. getString throws on the first one that is missing, and
		// fields assigned before it keep their new values, so the update can be partial.
		try {
			JSONObject jb = new JSONObject(paramJson);
			String gameServerId = jb.getString("gameServerId");
			serverID = gameServerId;
			String gameServerName = jb.getString("gameServerName");
			serverName = gameServerName;
			String roleid =  jb.getString("roleId");
			roleId = roleid;
			String rolename =  jb.getString("roleName");
			roleName = rolename;
			String level = jb.getString("lv");
			roleLevel = level;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建角色
	 */
	private void OnRoleCreat(String paramJson) {
		// Same parsing as OnRoleLogin, with the same partial-update behaviour when a key is
		// missing.
		try {
			JSONObject jb = new JSONObject(paramJson);
			String gameServerId = jb.getString("gameServerId");
			serverID = gameServerId;
			String gameServerName = jb.getString("gameServerName");
			serverName = gameServerName;
			String roleid =  jb.getString("roleId");
			roleId = roleid;
			String rolename =  jb.getString("roleName");
			roleName = rolename;
			String level = jb.getString("lv");
			roleLevel = level;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 角色升级
	 */
	private void OnRoleLevelUp(String paramJson) {
		try {
			JSONObject jb = new JSONObject(paramJson);
			Map<String,String> upgradeEvents = new HashMap<>();
			upgradeEvents.put("5","upgradeRole_l5");
			upgradeEvents.put("7","upgradeRole_l7");
			upgradeEvents.put("17","upgradeRole_l17");
			upgradeEvents.put("30","upgradeRole_l30");
			upgradeEvents.put("35","upgradeRole_l35");
			upgradeEvents.put("38","upgradeRole_l38");
			upgradeEvents.put("54","upgradeRole_l54");
			upgradeEvents.put("59","upgradeRole_l59");
			upgradeEvents.put("68","upgradeRole_l68");
			upgradeEvents.put("79","upgradeRole_l79");
			jb.getString("lv");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void RecordEvent(String paramJson) {
		try {
			JSONObject jb = new JSONObject(paramJson);
			jb.getString("EventName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void pickImageOnly(String paramJson) {
		// Unity passes a base name. For example "avatar" becomes TMP_PATH "avatar.jpg", which the
		// activity reads when the picked image comes back.
		UnityPlayerActivity.TMP_PATH = paramJson + ".jpg";
		startPickImage();
	}

	/**
	 * 胶片机或头像
	 */
	public void startPickImage() {
		Log.e(TAG, "startPickImage");
		Intent intent = null;
		try {
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// Request code 400 marks the result of this picker in the activity's onActivityResult,
			// apart from 100 for startAlbum and 200 for startCapture.
			unity3DActivity.startActivityForResult(intent, 400);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 胶片机或头像
	 */
	private void pickImage(String paramJson) {
		Log.e(TAG, "pickImage:" + paramJson.toString());
		Log.e(TAG, "pickImage:Permmision");
		// Same TMP_PATH rule as pickImageOnly, but the picker is launched with request code 100,
		// so the activity can handle the two cases differently.
		UnityPlayerActivity.TMP_PATH = paramJson + ".jpg";
		startAlbum();
	}

	/**
	 * 开启图库(获取图库路径)
	 */
	public void startAlbum() {
		Log.e(TAG, "startAlbum");
		Intent intent = null;
		try {
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// Unlike startPickImage, this catches any Exception rather than only
			// ActivityNotFoundException.
			unity3DActivity.startActivityForResult(intent, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开启相机(获取图库路径)
	 */
	public void startCapture() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes into the app's files directory under the name held in TMP_PATH, so
			// pickImage or pickImageOnly must have set it first.
			File file = new File(unity3DActivity.getApplicationContext().getFilesDir().getAbsolutePath() + "/", UnityPlayerActivity.TMP_PATH);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			unity3DActivity.startActivityForResult(intent, 200);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登陆
	 */
	public void doLogin() {
		Log.d(TAG, "start login");

		// The SDK shows its own login UI. Only the success callback sends anything to Unity; a
		// failure is only logged.
		GTLoginManager.showLogin(unity3DActivity, new LoginListener() {
			@Override
			public void onSuccess(UserInfo userInfo) {
				Log.d(TAG, "onLoginSucceed userinfo:" + userInfo.toJson());
				// The payload is four tab-separated fields: user id, session id, login type text,
				// and a constant "0".
				UnityPlayer.UnitySendMessage("AndroidHelper", "onLogin", userInfo.userId + "\t" + userInfo.sessionId + "\t" +
						UserInfo.stringType(userInfo.type) + "\t" + "0");
			}

			@Override
			public void onFail(Error error) {
				// Unity is not told about a failed login, so the game side must not wait on a
				// reply.
				Log.d(TAG, "onLoginFailed error:" + error.toString());
			}
		});
	}

	/**
	 * 支付
	 */
	private void doPay(String paramJson) {
		try {
			// Every key read below must exist, or JSONException skips the payment and is only
			// printed; "amount" is read only so that it must be present.
			JSONObject jb = new JSONObject(paramJson);

			//获取serverID
			String serverID = jb.getString("gameServerId");
			//获取角色ID
			String roleID = jb.getString("roleID");
			//获取订单号
			String transactionID = jb.getString("orderNum");
			//获取道具ID
			String itemID = jb.getString("productId");
			jb.getString("amount");
			//获取说明信息
			String ext = jb.getString("addInfo");

			PaymentInfo paymentInfo = new PaymentInfo();
			// Takes the user id from the SDK's current user, so a successful doLogin must come
			// before doPay.
			paymentInfo.setUserID(GTSDK.currentUserInfo().userId);
			paymentInfo.setServerID(serverID);
			paymentInfo.setAddInfo(ext);  //增加个性化字段
			paymentInfo.setAmount(0.0);
			paymentInfo.setAppTransID(transactionID);
			paymentInfo.setItemID(itemID);
			paymentInfo.setRoleID(roleID);
			paymentInfo.setItemDisplayName("");

			// All four payment callbacks are empty, so no payment outcome reaches Unity from this
			// call.
			GTPaymentManager.pay(unity3DActivity, paymentInfo, new PaymentListener() {
				@Override
				public void onFail(String reason) {

				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onSuccess() {

				}

				@Override
				public void onProcessing() {

				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登出
	 */
	private void doLogout() {
		GTLoginManager.logout();
	}

	/**
	 * 退出游戏
	 */
	public void showQuit(String paramJson) {
		// The dialog texts come from string resources, so they follow the device locale.
		String title = unity3DActivity.getResources().getString(R.string.exit_title);
		String msg = unity3DActivity.getResources().getString(R.string.exit_info);
		String ok = unity3DActivity.getResources().getString(R.string.exit_ok);
		String cancel = unity3DActivity.getResources().getString(R.string.exit_cancel);
		AlertDialog.Builder builder = new AlertDialog.Builder(unity3DActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle(title);
		builder.setMessage(msg);

		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// Only the positive button closes the activity; the negative button just dismisses
				// the dialog.
				unity3DActivity.finish();
			}
		});

		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * onLogin through onPaymentGoodInfoList are thin forwarders to the matching Callback methods.
	 */
	public void onLogin(String paramJson) {
		onLoginCallback(paramJson);
	}

	public void onLogout(String paramJson) {

		onLogoutCallback(paramJson);
	}

	public void onExit(String paramJson) {

		onExitCallback(paramJson);
	}

	public void onChangeAccount(String paramJson) {
		onChangeAccountCallback(paramJson);
	}

	public void onPay(JSONObject jsonparam) {
		onPayCallback(jsonparam);
	}

	public void onPaymentGoodInfoList(String paramJson) {
		onPaymentGoodInfoListCallback(paramJson);
	}

	/**
	 * 登陆回调
	 */
	public void onLoginCallback(String ret) {
		unity3dCallback("onLogin", ret);
	}

	public void onLogoutCallback(String ret) {
		unity3dCallback("onLogout", ret);
	}

	/**
	 * Exit is reported to Unity under the name "onLogout", not as a separate event.
	 */
	public void onExitCallback(String ret) {
		onLogoutCallback(ret);
	}

	public void onChangeAccountCallback(String ret) {
		unity3dCallback("onChangeAccount", ret);
	}

	/**
	 * Always sends "1" to Unity; the JSONObject passed in is not read.
	 */
	public void onPayCallback(JSONObject ret) {
		unity3dCallback("onPay", "1");
	}

	public void onPaymentGoodInfoListCallback(String ret) {
		JSONObject r = null;
		try {
			r = new JSONObject(ret);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 给unity返回消息
	 */
	public static void unity3dCallback(String func, String json) {
		try {
			// Envelope example: unity3dCallback("onLogin", "abc") sends
			// {"func":"onLogin","json":"abc"} to AndroidHelper.OnCallResult. The json field is
			// stored as a string, so JSON passed in arrives escaped inside it.
			JSONObject jo = new JSONObject();
			jo.put("func", func);
			jo.put("json", json);

			String jsonResult = jo.toString();
			Log.d(TAG, "Send message to Unity3D, " + jsonResult);
			// Static, so it can be called without an instance; it needs only the Unity player to
			// be running.
			UnityPlayer.UnitySendMessage("AndroidHelper", "OnCallResult", jsonResult);
		} catch (Throwable throwable) {
			// Any Throwable, including failures inside UnitySendMessage, is printed and logged,
			// not thrown to the caller.
			throwable.printStackTrace();
			Log.e(TAG, throwable.getMessage(), throwable);
		}
	}

	/**
	 * 角色进入游戏同步后台数据
	 */
	public String roleEnterGame(String json) {
		// AccountId is stored in roleId, and ServerName and ServerId in the server fields.
		// RoleLevel is read so that it must be present, but it is not stored, and the method
		// always returns "".
		try {
			JSONObject r = new JSONObject(json);
			String roleid = r.getString("AccountId");

			String rolelevel = r.getString("RoleLevel");
			String svn = r.getString("ServerName");
			String svi = r.getString("ServerId");
			serverName = svn;
			serverID = svi;
			roleId = roleid;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 登陆成功同步后台数据
	 */
	public String onAccountLogin(String json) {
		// Updates the static serverID and userId; the locals shadow the fields, which is why the
		// fields are written through the class name.
		try {
			JSONObject r = new JSONObject(json);
			String serverID = r.getString("ServerID");
			String userID = r.getString("UserID");
			SDKService.serverID = serverID;
			SDKService.userId = userID;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 角色创建同步后台数据
	 */
	public String onRoleCreate(String json){

		// Always returns "" without reading json.
		return "";
	}

	/**
	 * 角色退出同步后台数据
	 */
	public void roleLogout(){
	}

	/**
	 * 进入用户中心
	 */
	public void enterUserCenter() {
	}

	/**
	 * 用浏览器打开更新地址
	 */
	public void showUpdate(String url) {
		// Prefers an explicit browser activity from GetUpdateBrowser and falls back to a plain
		// ACTION_VIEW intent when none is found.
		Uri uri = Uri.parse(url);
		Intent inBrowser = GetUpdateBrowser(uri);
		if (inBrowser == null) {
			inBrowser = new Intent(Intent.ACTION_VIEW, uri);
		}
		unity3DActivity.startActivity(inBrowser);
		// The game activity is finished right after the browser starts, so the app leaves the
		// foreground for the update page.
		unity3DActivity.finish();
	}

	/**
	 * 内建浏览器
	 */
	private Intent GetUpdateBrowser(Uri uri) {
		// Returns null when there is no package manager or no browsable activity for the URI, and
		// showUpdate then uses a plain view intent.
		PackageManager pm = unity3DActivity.getPackageManager();
		if (pm == null) {
			return null;
		}

		Intent inBrowser = new Intent(Intent.ACTION_VIEW);
		inBrowser.addCategory(Intent.CATEGORY_BROWSABLE);
		inBrowser.setData(uri);

		List<ResolveInfo> matches = pm.queryIntentActivities(inBrowser, PackageManager.MATCH_DEFAULT_ONLY);
		if (matches == null || matches.size() <= 0) {
			return null;
		}

		// The first match sets the reference priority and default flag that every other match must
		// share.
		ResolveInfo bestResolve = matches.get(0);
		// 只保留与第一个结果优先级和默认标记相同的浏览器
		Iterator<ResolveInfo> resolves = matches.iterator();
		// Iterator.remove is used because removing from the list inside a for-each loop would
		// throw ConcurrentModificationException. Example: A(priority 0, default), B(priority 0,
		// not default), C(priority 0, default) leaves A and C.
		while (resolves.hasNext()) {
			ResolveInfo resolve = resolves.next();
			if (bestResolve.priority != resolve.priority || bestResolve.isDefault != resolve.isDefault) {
				resolves.remove();
			}
		}

		if (matches.size() > 0) {
			// The first match always survives the filter, because it matches its own values.
			// Naming its activity skips the chooser.
			ResolveInfo resolve = matches.get(0);
			inBrowser.setClassName(resolve.activityInfo.packageName, resolve.activityInfo.name);
			return inBrowser;
		}

		return null;
	}

	/**
	 * Without storage permission, or with a path decodeFile cannot decode, this returns silently.
	 */
	public void SaveShareImage(int shareType,String paramJson,String targetPackage){
		File imageFile;
		FileOutputStream os;
		try {
			// The permission check comes first, so nothing is decoded or written without storage
			// access.
			if(!CheckStorePermmision())
				return;

			Bitmap bmp = BitmapFactory.decodeFile(paramJson);
			if (bmp == null)
				return;

			int iw = bmp.getWidth();
			int ih = bmp.getHeight();
			// Only images wider than 2000 pixels are rewritten. For example 2400x1350 becomes a
			// 1200x675 JPEG at quality 90 in share.jpg in the files directory, replacing any
			// earlier one.
			if (iw > 2000) {
				imageFile = new File(unity3DActivity.getFilesDir().getPath(), "share.jpg");
				if(imageFile.exists())
					imageFile.delete();

				os = new FileOutputStream(imageFile);
				try {
					// Integer halving drops an odd pixel, so 2001 becomes 1000; the try/finally
					// closes the stream even when compress throws.
					Bitmap compressBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/2, bmp.getHeight()/2, true);
					compressBmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
					os.flush();
				} finally {
					os.close();
				}
			}

			// Type 5 is the only one that hands a bitmap to the SDK, and it decodes the original
			// path again rather than reading share.jpg.
			if(shareType==1){

				Bitmap suobit = BitmapFactory.decodeFile(paramJson);
			}
			else if(shareType==2){

				Bitmap suobit = BitmapFactory.decodeFile(paramJson);
			}
			else if(shareType==5){
				// The share result is only logged; Unity is not told whether the share succeeded.
				Bitmap shareSquareImageBitmap = BitmapFactory.decodeFile(paramJson);
				GTFacebookSocial.sharePhoto(unity3DActivity, shareSquareImageBitmap, "shareFacebook", new SocialListener<Object>() {
					@Override
					public void onSuccess(Object object) {
						Log.e(TAG,"FaceBook Share Success");
					}

					@Override
					public void onFail(String error) {
						Log.e(TAG,"FaceBook Share Fail");
					}

					@Override
					public void onCancel() {
					}
				});
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void ShareMoments(String paramJson){
		// Only the part before the first "#" is used as the image path. For example
		// "/p/a.png#text" becomes "/p/a.png".
		String urlPaths[] = paramJson.split("#");
		if(urlPaths.length > 0) {
			SaveShareImage(1, urlPaths[0], "");
		}
	}

	public void ShareWeiChat(String paramJson){
		String urlPaths[] = paramJson.split("#");
		if(urlPaths.length > 0) {
			SaveShareImage(2, urlPaths[0], "");
		}
	}

	public void ShareWeiBo(String paramJson){
		String urlPaths[] = paramJson.split("#");
		if(urlPaths.length > 0) {
			SaveShareImage(3, urlPaths[0], "");
		}
	}

	public void ShareQQZone(String paramJson){
		String urlPaths[] = paramJson.split("#");
		if(urlPaths.length > 0) {
			SaveShareImage(4, urlPaths[0], "");
		}
	}

	public void ShareFacebook(String paramJson){
		String urlPaths[] = paramJson.split("#");
		if(urlPaths.length > 0) {
			Log.e(TAG, "ShareFacebook_ paramJson = " + urlPaths[0]);
			SaveShareImage(5, urlPaths[0], "");
		}
	}

	public void ShareLine(String paramJson){
		Log.e(TAG, "ShareLine paramJson = " + paramJson);
		String urlPaths[] = paramJson.split("#");
		if(urlPaths.length > 0) {
			Log.e(TAG, "ShareLine paramJson = " + urlPaths[0]);
			SaveShareImage(6, urlPaths[0], "");
		}
	}

	public void ShareInstagram(String paramJson){
		Log.e(TAG, "ShareInstagram paramJson = " + paramJson);
		String urlPaths[] = paramJson.split("#");
		if(urlPaths.length > 0) {
			Log.e(TAG, "ShareInstagram paramJson = " + urlPaths[0]);
			SaveShareImage(7, urlPaths[0], "");
		}
	}

	private String buildTransaction(final String type)
	{
		// With a null type the id is just the millisecond count; otherwise the type is the prefix,
		// for example "img" followed by that count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 保存照片到相册
	 * @param mContext 上下文
	 * @param paramJson 本地图片路径
	 */
	public void SaveImageToGallery(Context mContext, String paramJson) {
		// Returns without writing when storage permission is missing or the path does not decode
		// to a bitmap.
		if(!CheckStorePermmision())
			return;

		Bitmap bitmap = BitmapFactory.decodeFile(paramJson);
		if (bitmap == null)
			return;
		FileOutputStream fos  = null;

		//根目录+文件名(使用时间戳)
		String name = System.currentTimeMillis()+".png";
		// The file goes in the root of external storage, named after the current millisecond count
		// with ".png", so calls in different milliseconds do not overwrite each other.
		File  file = new File(Environment.getExternalStorageDirectory()+"/"  , name);

		try {
			fos  = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();

			// The scanner broadcast makes the new file visible to gallery apps without waiting for
			// a full media scan.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(file));
			mContext.sendBroadcast(intent);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The reply to Unity is sent whenever the stream was opened, even when compress or
				// flush threw, so it marks that the attempt ended, not that it succeeded.
				if(fos != null){
					fos.close();

					UnityPlayer.UnitySendMessage("PlatformListener", "OnSaveImageToGallery", "");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	//腾讯云图片上传
	public static void UTUpdloadPic(String appid, String localpath, String bucketName, String remotepath, String extra)
	{
		// Static and builds a new UploadManager on each call; it needs unity3DActivity from init.
		// The appid, bucket, remote path and auth string are passed through unchanged.
		UploadManager uploadManager = new UploadManager( unity3DActivity, appid, Const.FileType.Photo,"qcloudphoto");
		PhotoUploadTask uploadTask = new PhotoUploadTask(localpath, new com.tencent.upload.task.IUploadTaskListener(){
			// 上传成功的回调
			@Override
			public void onUploadSucceed(FileInfo result) {
				Log.i("TecentUT", "upload succeed: " + result.url);
				UnityPlayer.UnitySendMessage("AndroidHelper", "OnUTPicUploadSuccess", result.fileId);
			}
			// 上传失败的回调
			@Override
			public void onUploadFailed(final int ret, final String msg) {
				Log.i("TecentUT", "上传结果:失败! ret:" + ret + " msg:" + msg);
				UnityPlayer.UnitySendMessage("AndroidHelper", "OnUTPicUploadFailed", msg);
			}
			// 上传进度的回调
			@Override
			public void onUploadProgress(long totalSize, long sendSize) {
				// Percent of bytes sent. For example 512 of 2048 gives 51200 / 2048.0 = 25, which
				// is truncated to a long.
				long progress = (long) (sendSize * 100L / (totalSize * 1.0f));
				Log.i("TecentUT", "上传进度: " + progress + "%");
			}
			@Override
			public void onUploadStateChange(ITask.TaskState state) {
			}
		});
		// Logged after the task is built; the upload starts only when uploadManager.upload is
		// called below.
		Log.i("TecentUT", "after new task: " + localpath);
		// 设置上传空间和上传文件路径
		uploadTask.setBucket(bucketName);
		uploadTask.setFileId(remotepath);
		uploadTask.setAuth(extra);
		// 发送上传请求给UploadManager
		uploadManager.upload(uploadTask);
	}

	//腾讯云图片删除
	public static void UTDlePic(String appid, String bucketName, String remotePath, String extraStr)
	{
		// Removes the remote file named by remotePath from the bucket, using extraStr as its auth.
		// The outcome goes to Unity as OnUTPicDelSuccess or OnUTPicDelFailed with the message.
		UploadManager uploadManager = new UploadManager( unity3DActivity, appid, Const.FileType.Photo,"qcloudphoto");
		// 删除文件的任务
		FileDeleteTask deleteTask = new FileDeleteTask(remotePath, Const.FileType.Photo, bucketName, new FileDeleteTask.IListener() {
			// 删除成功的回调
			@Override
			public void onSuccess(Void aVoid) {
				Log.e("TecentUT", "删除结果:成功!");
				UnityPlayer.UnitySendMessage("AndroidHelper", "OnUTPicDelSuccess", "");
			}
			// 删除失败的回调
			@Override
			public void onFailure(int ret, final String msg) {
				Log.e("TecentUT", "删除结果:失败! ret:" + ret + " msg:" + msg);
				UnityPlayer.UnitySendMessage("AndroidHelper", "OnUTPicDelFailed", msg);
			}
		});
		// Auth must be set before sendCommand, which submits the task.
		deleteTask.setAuth(extraStr);
		// 删除文件请求发给uploader管理器
		uploadManager.sendCommand(deleteTask);
	}

	/**
	 * Declares the same four callbacks, with the same signatures, as the upload library's task
	 * listener.
	 */
	public static interface IUploadTaskListener {
		public void onUploadSucceed(FileInfo result);
		public void onUploadFailed(int ret, String msg);
		public void onUploadProgress(long totalSize, long sendSize);
		public void onUploadStateChange(ITask.TaskState state);
	}

	public void OpenSurvey(String paramJson) {
	}

	public void seeQRCode(){
	}

	public void OpenComment(String paramJSON){
		try {
			// Each of the three keys must be present, or the JSONException is printed and the
			// method returns.
			JSONObject r = new JSONObject(paramJSON);
			Log.e(TAG, "OpenComment_1");
			String roleId = r.getString("roleId");
			String roleName = r.getString("roleName");
			String szServerID = r.getString("serverCode");
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * 判断用户wifi是否打开
	 */
	public void IsWifiEnable(){
		// A missing WifiManager is reported as "0", the same as Wi-Fi being off.
		boolean isEnable = mWifiManager != null && mWifiManager.isWifiEnabled();
		UnityPlayer.UnitySendMessage("AndroidHelper", "OnWifiEnable", (isEnable?"1":"0"));
	}

	/**
	 * 打开wifi设置
	 */
	public void OpenWifiSetting(){
		Intent setting = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		if (unity3DActivity != null) {
			unity3DActivity.startActivity(setting);
		}
	}

	private void TheVoiceStartRecord(String paramJSON){
		// Without microphone permission no recorder is created, and any recorder from an earlier
		// call is kept as it was.
		if(!CheckMicPermmision())
			return;

		// A recorder still held from an earlier start, running or failed, is stopped and released.
		TheVoiceStopRecord();
		mMediaRecorder = new MediaRecorder() ;

		try{
			// MediaRecorder needs this order: source, output format, output file, encoder, then
			// prepare and start. The parameter is the output file path, and AAC is written in ADTS
			// framing.
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
			mMediaRecorder.setOutputFile(paramJSON);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			mIsVoiceRecording = true;

		} catch (IOException e) {
			Log.e(TAG, e.toString());
		} catch (Exception x) {
			Log.e(TAG, x.toString());
		}
	}

	private void TheVoiceStopRecord(){
		if (mMediaRecorder == null) {
			return;
		}

		// The flag is cleared before stop, so it reads false even if stop throws.
		mIsVoiceRecording = false;

		// stop() throws a RuntimeException if no valid audio was captured, for example when it is
		// called right after start. It is caught so that release still runs.
		try {
			mMediaRecorder.stop();  // 停止刻录
		} catch (RuntimeException e) {
			Log.e(TAG, e.toString());
		}
		mMediaRecorder.release(); // 刻录完成一定要释放资源
		mMediaRecorder = null;
	}

	private void TheVoiceStartPlay(String path){
		// A player still held from an earlier start is released, which also ends its audio.
		if (mMediaPlayer != null)
			mMediaPlayer.release();
		// A fresh player each time avoids reusing one in the released state, where its methods
		// throw.
		mMediaPlayer = new MediaPlayer();
		// Listeners are attached before setDataSource, so an error during playback reaches Unity.
		TheVoiceSetMediaPlayerListener();

		try{
			mMediaPlayer.setDataSource(path);
			// prepare is synchronous, so start runs right after and playback begins before this
			// method returns; a remote or slow source blocks the UI thread until it is prepared.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mIsVoicePlaying = true;
		}
		catch (IOException e)
		{
			Log.e(TAG, "播放失败");
			// On failure the player is released and nulled, so later stop, pause and duration
			// calls become no-ops.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		catch (Exception x)
		{
			Log.e(TAG, x.toString());
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void TheVoiceSetOnPreparedListener()
	{
		if (mMediaPlayer == null) {
			return;
		}

		// Starts playback once preparation finishes, as needed when a player is prepared with
		// prepareAsync.
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer player) {
				try{
					player.start();
					// The flag is set through the static instance because the listener receives
					// only the player.
					if(instance != null)
						instance.mIsVoicePlaying = true;
				}
				catch (Exception x)
				{
					Log.e(TAG, x.toString());
				}
			}
		});
	}

	private void TheVoiceStopPlay(){
		if (mMediaPlayer == null) {
			return;
		}

		// After release the field is nulled, so further stop, pause or continue calls return at
		// the null check.
		mIsVoicePlaying = false;
		mMediaPlayer.stop();
		mMediaPlayer.release();
		mMediaPlayer = null;
	}

	private void TheVoiceSetLooping(boolean looping){
		if (mMediaPlayer == null) {
			return;
		}

		mMediaPlayer.setLooping(looping);
	}

	private void TheVoicePausePlay(){
		if (mMediaPlayer == null) {
			return;
		}

		mMediaPlayer.pause();
	}

	private void TheVoiceContinuePlay(){
		if (mMediaPlayer == null) {
			return;
		}

		// Calling start after pause resumes from the paused position.
		mMediaPlayer.start();
	}

	private int TheVoiceGetCurrentPosition(){
		if (mMediaPlayer == null) {
			return 0;
		}

		// Position in milliseconds, or 0 when no player exists.
		return mMediaPlayer.getCurrentPosition();
	}

	private void TheVoiceGetDuration(){
		if (mMediaPlayer == null) {
			return;
		}

		// Duration in milliseconds, sent as a decimal string; nothing is sent when no player
		// exists.
		UnityPlayer.UnitySendMessage("AndroidHelper", "OnTheVoicePlayerGetDuration", String.valueOf(mMediaPlayer.getDuration()));
	}

	private void TheVoiceSetMediaPlayerListener(){
		TheVoiceSetOnPlayerCompletionListener();
		TheVoiceSetOnPlayerErrorListener();
	}

	private void TheVoiceSetOnPlayerCompletionListener(){
		if (mMediaPlayer == null) {
			return;
		}

		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				UnityPlayer.UnitySendMessage("AndroidHelper", "OnTheVoicePlayerComplete", "");
			}
		});
	}

	private void TheVoiceSetOnPlayerErrorListener(){
		if (mMediaPlayer == null) {
			return;
		}

		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				JSONObject jb = new JSONObject();
				try {
					jb.put("what", what);
					jb.put("extra", extra);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				UnityPlayer.UnitySendMessage("AndroidHelper", "OnTheVoicePlayerError", jb.toString());
				// Returning false tells MediaPlayer the error was not handled, so it then calls
				// the completion listener, and Unity receives OnTheVoicePlayerError followed by
				// OnTheVoicePlayerComplete.
				return false;
			}
		});
	}

	public boolean CheckMicPermmision(){
		// Casts the stored activity to UnityPlayerActivity, so init must have been given that
		// type; the result gates voice recording and BeginScreenRecord.
		return ((UnityPlayerActivity)unity3DActivity).CheckMyPerssion(Manifest.permission.RECORD_AUDIO);
	}

	public boolean CheckStorePermmision(){
		return ((UnityPlayerActivity)unity3DActivity).CheckMyPerssion(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public boolean CheckCameraPermmision(){
		return ((UnityPlayerActivity)unity3DActivity).CheckMyPerssion(Manifest.permission.CAMERA);
	}

	@SuppressLint("NewApi")
	private void startScreenCapture() {
		mediaProjectionManager = (MediaProjectionManager) unity3DActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		// The consent result comes back to the activity's onActivityResult under
		// RECORD_REQUEST_CODE; mediaProjection must be set from it before startRecord runs.
		Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
		unity3DActivity.startActivityForResult(captureIntent, RECORD_REQUEST_CODE);
	}

	public void setConfig(int width, int height, int dpi) {
		// Values stored here are rounded down to even numbers later by initRecorder.
		screenWidth = width;
		screenHeight = height;
		screenDpi = dpi;
	}

	/**
	 * The order is fixed. prepare() inside initRecorder must come before getSurface() in
	 * createVirtualDisplay, and the recorder starts only once the display feeds that surface. The
	 * method returns false when prepare fails.
	 */
	public boolean startRecord() {
		if (!initRecorder())
			return false;
		createVirtualDisplay();
		mediaRecorder.start();
		return true;
	}


	@SuppressLint("NewApi")
	private void createVirtualDisplay() {
		// Mirrors the screen into the recorder's input surface at the evened size and the given
		// dpi; mediaProjection must already be set.
		virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen", screenWidth, screenHeight, screenDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
	}


	private boolean initRecorder() {
		// Audio and video sources must be set before the output format, and the encoders after it,
		// or MediaRecorder throws IllegalStateException.
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		// The file name comes from the current millisecond count; StopScreenRecord reuses
		// videoName to register the finished file.
		videoName = System.currentTimeMillis() + ".mp4";
		mediaRecorder.setOutputFile(getSaveDirectory() + videoName);
		// Halving and then doubling rounds down to an even number, for example 1081 becomes 540*2
		// = 1080, because the H.264 encoder needs even dimensions.
		screenWidth = screenWidth/2*2;
		screenHeight = screenHeight/2*2;
		mediaRecorder.setVideoSize(screenWidth ,screenHeight);
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		// 5 * 1024 * 1024 = 5,242,880 bits per second at 30 frames per second.
		mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
		mediaRecorder.setVideoFrameRate(30);
		try {
			mediaRecorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			// reset() lets the next initRecorder configure the recorder again.
			mediaRecorder.reset();
			return false;
		}
		return true;
	}

	public void BeginScreenRecord() {
		// From Android Q on, the call only logs and returns, so no capture starts.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			Log.e(TAG,"beginScreenRecord");
			return;
		}


		// Only microphone permission is checked, because the recorder also records audio from the
		// MIC source.
		if(!CheckMicPermmision())
			return;

		if (isRecording) {
			return;
		}
		// Only opens the consent screen; recording itself starts later, once the consent result
		// has been handled.
		startScreenCapture();
		isRecording = true;
	}

	@SuppressLint("NewApi")
	public void StopScreenRecord() {
			if (isRecording) {
				isRecording = false;
				// Without a display startRecord never ran (consent refused, or no recording
				// started), so there is nothing to stop.
				if (virtualDisplay == null)
					return;
				// Stops the recorder first so the MP4 file is finalized, then resets it for reuse,
				// then stops the projection and releases the display.
				mediaRecorder.stop();
				mediaRecorder.reset();
				mediaProjection.stop();
				virtualDisplay.release();
				virtualDisplay = null;
				// The path is rebuilt from the current save directory and the last videoName, so
				// it matches the file only if that directory has not changed since initRecorder.
				insertVideoToMediaStore(getSaveDirectory() + videoName);
			}
	}

	public String getSaveDirectory() {
		String folderName = "";
		//获取SD卡状态。如果可读可写
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Path is the external storage root followed by DCIM/Camera/, ending in a separator so
			// a file name can be appended directly; the folder is created if missing.
			folderName = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+ "DCIM"+File.separator+"Camera"+File.separator;
			File file = new File(folderName);
			if (!file.exists() && !file.mkdirs()){
				return null;
			}


			return folderName;
		}

		return null;
	}

	public void insertVideoToMediaStore(String path) {
		ContentValues values = new ContentValues();
		// Registers the file by its absolute path in the DATA column with an MP4 MIME type, so
		// gallery apps list it.
		values.put(MediaStore.Video.Media.DATA,path);
		values.put(MediaStore.Video.Media.MIME_TYPE,"video/mp4");
		unity3DActivity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,values);
	}


	private void DoScanMediaPath(String filePath){
		// Scans one path as image/png. The completion callback runs on the scanner's thread, not
		// the UI thread, and always sends an empty string whatever the scan result.
		MediaScannerConnection.scanFile(unity3DActivity.getApplicationContext(),
				new String[] { filePath }, new String[] { "image/png" },
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						UnityPlayer.UnitySendMessage("PlatformListener", "OnScanMediaPathComplete", "");
					}
				});
	}

	/**
	 * 发送统计
	 */
	public void SendGTAnalyticsEvent(String paramJSON)
	{
		Log.e(TAG,"SendGTAnalyticsEvent");

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(paramJSON);
			// "Type" is required and picks the event. Every other key is copied into the Bundle as
			// a string. For example {"Type":"LevelUp","level":12} gives type LevelUp and a bundle
			// with level = "12".
			String eventType = jsonObject.getString("Type");
			Iterator<?> keys = jsonObject.keys();
			Bundle params = new Bundle();
			while (keys.hasNext()) {
				String key = (String)keys.next();
				// getString turns numbers and booleans into their text, so non-string values are
				// accepted.
				String value = jsonObject.getString(key);
				if(key.equals("Type")){
					continue;
				}
				params.putString(key, value);
			}
			// Types other than the five handled in ChooseFireBaseEvent are dropped without an
			// error.
			ChooseFireBaseEvent(eventType, params);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开网页
	 */
	public void OpenURL(String paramJSON) {
		Log.e(TAG,"OpenURL " + paramJSON);
		// The whole parameter string is passed as the page address; success and failure are only
		// logged.
		GTSDK.showPage(unity3DActivity, paramJSON, new ShowPageListener() {
			@Override
			public void onComplete() {
				Log.e(TAG,"OpenURL onComplete");
			}

			@Override
			public void onError(Error error) {
				Log.e(TAG,"OpenURL onError" + error.getMessage());
			}
		});
	}

	public void ChooseFireBaseEvent(String eventType,Bundle params)
	{
		// Matching is exact and case-sensitive. eventType comes from getString, which throws
		// rather than return null, so the switch does not get a null value.
		switch (eventType) {
			case "Login":
			{
				Log.e(TAG,"ChooseFireBaseEvent: Firebase_Login");
				GTAnalytics.sendEvent(unity3DActivity).login(params);
				break;
			}
			case "JoinGroup":
			{
				Log.e(TAG,"ChooseFireBaseEvent: Firebase_JoinGroup");
				GTAnalytics.sendEvent(unity3DActivity).joinGroup(params);
				break;
			}
			case "TutorialBegin":
			{
				Log.e(TAG,"ChooseFireBaseEvent: Firebase_TutorialBegin");
				GTAnalytics.sendEvent(unity3DActivity).tutorialBegin(params);
				break;
			}
			case "TutorialComplete":
			{
				Log.e(TAG,"ChooseFireBaseEvent: Firebase_TutorialComplete");
				GTAnalytics.sendEvent(unity3DActivity).tutorialComplete(params);
				break;
			}
			case "LevelUp":
			{
				Log.e(TAG,"ChooseFireBaseEvent: Firebase_LevelUp");
				GTAnalytics.sendEvent(unity3DActivity).levelUp(params);
				break;
			}
			default:
				break;
		}
	}

	public void GetSDKProductsInfo(String paramJSON) {
		// 商品信息接口，获取商品的本地信息
		String[] productIDArr = paramJSON.split(";");
		// Product ids are split on ";". For example "gem1;gem2" gives two ids, and an empty string
		// gives one empty id.
		List<String> productIds = new ArrayList<>();
		for (int i = 0; i < productIDArr.length; i++)
			productIds.add(productIDArr[i]);
		// The listener runs when the SDK finishes, so the log line below can appear before the
		// reply reaches Unity.
		ProductList.getProductList(unity3DActivity, productIds, new ProductListListener() {
			@Override
			public void onFinished(List<SkuDetails> listProduct) {
				// Each product becomes sku, "!", price, currency, then ";". For example
				// "gem1!0.99USD;", with no separator between price and currency; an empty list
				// sends "".
				StringBuilder strProductsInfo = new StringBuilder();
				for (int i = 0; i < listProduct.size(); i++) {
					strProductsInfo.append(listProduct.get(i).getSku());
					strProductsInfo.append("!");
					strProductsInfo.append(listProduct.get(i).getPrice());
					strProductsInfo.append(listProduct.get(i).getCurrency());
					strProductsInfo.append(";");
				}
				Log.e(TAG, "ProductList.getProductList OK strProductsInfo = " + strProductsInfo.toString());
				// Unity receives the whole list in one message.
				UnityPlayer.UnitySendMessage("AndroidHelper", "OnGetAndroidProcutsInfo", strProductsInfo.toString());
			}
		});
		Log.e(TAG,"GetSDKProductsInfo OK");
	}

	/**
	 * The Cos and Anchor methods have empty bodies, so the dispatcher branches and the InitCos
	 * call in init that lead to them have no effect.
	 */
	void InitCos(Context mContext) {}
	public void CosUpload(String paramJSON) {}
	public void CosDownload(String paramJSON) {}
	public void CosDeleteFile(String paramJSON) {}
	public void CosCreateDir(String paramJSON) {}
	public void CosDeleteDir(String paramJSON) {}
	public void AnchorDoStart(String paramJSON) {}
	public void AnchorDoStartByRoomId(String paramJSON) {}
	public void AnchorDoStop() {}
	public void AnchorSendChat(String paramJSON) {  }
	public void AnchorSendGift(String paramJSON) {}
	public void AnchorGetRoomList(String paramJSON) {}
	public void AnchorPause(){}
	public void AnchorSetInfoListener(){}
}

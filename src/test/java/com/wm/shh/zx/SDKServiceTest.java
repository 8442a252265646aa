/*
 * Robolectric tests that drive SDKService the way the game does, mostly through jniCall with a
 * method name and one string argument, then read back what reached Unity, the static role fields,
 * the shadows of Android services, and private fields read by reflection. Each test starts from
 * the activity GameHost.start returns. The call helper idles the main looper so work posted there
 * has run before any assertion. The unity helper returns the last matching entry in
 * UnityPlayer.messages, so an earlier message from the same test can still answer unless the list
 * is cleared first, as the voice test does before checking for a missing duration.
 */
package com.wm.shh.zx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.facebook.share.ShareApi;
import com.unity3d.player.UnityPlayer;
import com.wanmei.pwim.UnityPlayerActivity;

import gthost.GameHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;


/** The calls the game makes into SDKService, each group through the code it joins. */
@RunWith(RobolectricTestRunner.class)
public class SDKServiceTest {
	/**
	 * The activity GameHost.start returns, created again before each test; files, permissions and
	 * started activities are read through it.
	 */
	private Activity game;

	@Before
	public void setUp() {
		game = GameHost.start();
	}

	/**
	 * Goes through the same JNI entry the game uses, then runs everything queued on the main
	 * looper so dialogs and Unity messages the call posts are visible to the next assertion.
	 */
	private static void call(String name, String json) {
		SDKService.jniCall(name, json);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last message Unity got for the method, or null. */
	private static String unity(String method) {
		// Keeps scanning after a match so the newest of several messages for the method wins; in
		// each entry, index 1 holds the method name and index 2 its argument.
		String found = null;
		// Holds the list's monitor for the whole scan, so any writer that also synchronizes on it
		// cannot change the list mid-loop.
		synchronized (UnityPlayer.messages) {
			for (String[] m : UnityPlayer.messages) {
				if (m[1].equals(method)) found = m[2];
			}
		}
		return found;
	}

	/**
	 * Changes the grant on the application's shadow; later permission checks in the same test see
	 * the new state.
	 */
	private void permit(String permission, boolean granted) {
		if (granted) shadowOf(game.getApplication()).grantPermissions(permission);
		else shadowOf(game.getApplication()).denyPermissions(permission);
	}

	/**
	 * Writes a blank ARGB_8888 bitmap of the given size as lossless PNG into the files dir, so
	 * calls get a real image path; for example, 2400x1200 gives the large picture the share test
	 * expects halved.
	 */
	private File picture(String name, int width, int height) throws IOException {
		File file = new File(game.getFilesDir(), name);
		try (FileOutputStream os = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		return file;
	}

	/**
	 * Reads a private field of the SDKService singleton, letting tests see whether the recorder or
	 * player object is held without any getter.
	 */
	private static Object field(String name) throws Exception {
		Field f = SDKService.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(SDKService.instance);
	}

	@Test
	public void quitDialogOkFinishesTheGame() {
		// The negative button must dismiss without finishing; only the positive button of a
		// second, fresh dialog finishes the game.
		call("showQuit", "");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(com.gs5.pw.R.string.exit_title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());

		call("showQuit", "");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void roleCallsStoreUpToAMissingKey() {
		// Each role call copies keys into the SDKService statics only until one is missing:
		// OnRoleCreat lacks roleName, so roleName and roleLevel keep Ann and 7 even though lv 9 is
		// sent, while server and role id, which come first, are stored.
		call("OnRoleLogin", "{\"gameServerId\":\"s1\",\"gameServerName\":\"One\",\"roleId\":\"r1\",\"roleName\":\"Ann\",\"lv\":\"7\"}");
		assertEquals("s1", SDKService.serverID);
		assertEquals("Ann", SDKService.roleName);
		assertEquals("7", SDKService.roleLevel);

		call("OnRoleCreat", "{\"gameServerId\":\"s2\",\"gameServerName\":\"Two\",\"roleId\":\"r2\",\"lv\":\"9\"}");
		assertEquals("s2", SDKService.serverID);
		assertEquals("Two", SDKService.serverName);
		assertEquals("r2", SDKService.roleId);
		assertEquals("Ann", SDKService.roleName);
		assertEquals("7", SDKService.roleLevel);

		// roleEnterGame reads different key names, and its AccountId lands in roleId.
		SDKService.instance.roleEnterGame("{\"AccountId\":\"a3\",\"RoleLevel\":\"3\",\"ServerName\":\"Three\",\"ServerId\":\"s3\"}");
		assertEquals("a3", SDKService.roleId);
		assertEquals("Three", SDKService.serverName);
		assertEquals("s3", SDKService.serverID);

		// userId is cleared so the next check proves a payload without UserID stores nothing;
		// serverID stays s3 from roleEnterGame, and only the payload with both keys stores both.
		SDKService.userId = null;
		SDKService.instance.onAccountLogin("{\"ServerID\":\"s4\"}");
		assertEquals("s3", SDKService.serverID);
		assertNull(SDKService.userId);
		SDKService.instance.onAccountLogin("{\"ServerID\":\"s4\",\"UserID\":\"u4\"}");
		assertEquals("s4", SDKService.serverID);
		assertEquals("u4", SDKService.userId);
	}

	@Test
	public void facebookShareHalvesLargePictures() throws Exception {
		permit(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		AccessToken.setCurrentAccessToken(new AccessToken("token", new JSONObject()));
		File big = picture("big.png", 2400, 1200);
		// ShareApi.POSTS carries over between tests, so the count taken here is the index where
		// this share's post must appear.
		int posts = ShareApi.POSTS.size();

		// The argument is the picture path and the caption joined by '#'.
		call("ShareFacebook", big.getPath() + "#caption");

		// A 2400x1200 picture must come back halved to 1200x600 and written as share.jpg in the
		// files dir.
		Bitmap halved = BitmapFactory.decodeFile(new File(game.getFilesDir(), "share.jpg").getPath());
		assertEquals(1200, halved.getWidth());
		assertEquals(600, halved.getHeight());
		assertEquals(posts + 1, ShareApi.POSTS.size());
		assertNotNull(ShareApi.POSTS.get(posts).photos.get(0).bitmap);
		// Cleared so the logged-in token does not reach later tests.
		AccessToken.setCurrentAccessToken(null);
	}

	@Test
	public void galleryPickSaveAndScan() throws Exception {
		// pickImage and pickImageOnly differ only in request code, 100 and 400; both set TMP_PATH
		// to the argument plus .jpg.
		call("pickImage", "avatar");
		ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(100, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		assertEquals("avatar.jpg", UnityPlayerActivity.TMP_PATH);

		call("pickImageOnly", "face");
		assertEquals(400, shadowOf(game).getNextStartedActivityForResult().requestCode);
		assertEquals("face.jpg", UnityPlayerActivity.TMP_PATH);

		permit(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		File shot = picture("shot.png", 40, 30);
		call("SaveImageToGallery", shot.getPath());
		// An empty argument on OnSaveImageToGallery is the success signal expected here.
		assertEquals("", unity("OnSaveImageToGallery"));

		call("DoScanMediaPath", shot.getPath());
		// The scanner receives the path together with image/png, which matches the PNG file passed
		// in.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(shot.getPath()));
		assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().contains("image/png"));
	}

	@Test
	public void voiceRecordPlayAndDuration() throws Exception {
		String voice = new File(game.getFilesDir(), "voice.aac").getPath();
		// Without RECORD_AUDIO no recorder is kept. With it, the recorder writes to the given path
		// from the mic, and stopping clears the field again.
		permit(Manifest.permission.RECORD_AUDIO, false);
		call("TheVoiceStartRecord", voice);
		assertNull(field("mMediaRecorder"));

		permit(Manifest.permission.RECORD_AUDIO, true);
		call("TheVoiceStartRecord", voice);
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field("mMediaRecorder"));
		assertEquals(voice, recorder.getOutputPath());
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		call("TheVoiceStopRecord", "");
		assertNull(field("mMediaRecorder"));

		// Registers a 3000 ms clip for the path, so the shadow player can prepare it and report
		// that duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
		call("TheVoiceStartPlay", voice);
		MediaPlayer first = (MediaPlayer) field("mMediaPlayer");
		// Starting again while one plays releases the first player, whose shadow state must be
		// END.
		call("TheVoiceStartPlay", voice);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		call("TheVoiceGetDuration", "");
		assertEquals("3000", unity("OnTheVoicePlayerGetDuration"));
		call("TheVoicePausePlay", "");
		assertFalse(((MediaPlayer) field("mMediaPlayer")).isPlaying());
		call("TheVoiceContinuePlay", "");
		// Advancing 4 s runs past the 3000 ms end, so the completion callback reaches Unity with
		// an empty argument.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("", unity("OnTheVoicePlayerComplete"));

		call("TheVoiceStopPlay", "");
		// Cleared so the null check below cannot be answered by the earlier 3000 message.
		UnityPlayer.messages.clear();
		call("TheVoiceGetDuration", "");
		assertNull(unity("OnTheVoicePlayerGetDuration"));
		// A path with no registered media leaves no player held.
		call("TheVoiceStartPlay", "none.aac");
		assertNull(field("mMediaPlayer"));
	}

	@Test
	public void wifiClipboardAndPermissions() {
		WifiManager wifi = (WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		// The Wi-Fi state is reported as 1 or 0 through OnWifiEnable.
		call("IsWifiEnable", "");
		assertEquals("1", unity("OnWifiEnable"));
		wifi.setWifiEnabled(false);
		call("IsWifiEnable", "");
		assertEquals("0", unity("OnWifiEnable"));

		call("OpenWifiSetting", "");
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());

		call("CopyToClipboard", "room 42");
		ClipboardManager clip = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("room 42", clip.getText().toString());

		permit(Manifest.permission.CAMERA, false);
		// The permission checks are called directly rather than through jniCall and return the
		// current grant each time.
		assertFalse(SDKService.instance.CheckCameraPermmision());
		permit(Manifest.permission.CAMERA, true);
		assertTrue(SDKService.instance.CheckCameraPermmision());
		permit(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
		assertFalse(SDKService.instance.CheckStorePermmision());
	}

	@Test
	public void cloudUploadAndDelete() throws Exception {
		File pic = picture("up.png", 20, 20);
		// These static calls answer only through Unity messages: an upload success carries the
		// object key, a delete success an empty string.
		SDKService.UTUpdloadPic("app1", pic.getPath(), "bucket", "pics/up.png", "sign");
		assertEquals("pics/up.png", unity("OnUTPicUploadSuccess"));

		SDKService.UTDlePic("app1", "bucket", "pics/up.png", "sign");
		assertEquals("", unity("OnUTPicDelSuccess"));
		// Deleting the same key a second time must fail.
		SDKService.UTDlePic("app1", "bucket", "pics/up.png", "sign");
		assertNotNull(unity("OnUTPicDelFailed"));

		// A missing local file fails the upload, and the earlier success stays the newest of its
		// kind, proving the failure sent no new success.
		SDKService.UTUpdloadPic("app1", new File(game.getFilesDir(), "gone.png").getPath(), "bucket", "pics/gone.png", "sign");
		assertNotNull(unity("OnUTPicUploadFailed"));
		assertEquals("pics/up.png", unity("OnUTPicUploadSuccess"));
	}
}

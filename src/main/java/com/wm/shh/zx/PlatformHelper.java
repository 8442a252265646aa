package com.wm.shh.zx;

import android.app.Activity;
import android.content.Context;

import java.net.NetworkInterface;
import java.net.SocketException;

import vng.com.gtsdk.core.helper.Log;

/**
 * Platform facts the game logs at start: the distribution channel and media id from the app's
 * meta-data (CHANNEL_ID, CHANNEL_NAME, MEDIA_ID) and the Wi-Fi MAC address.
 */
public class PlatformHelper {
	private static PlatformHelper instance;
	private Context context;

	public static synchronized PlatformHelper getInstance() {
		if (instance == null) {
			instance = new PlatformHelper();
		}
		return instance;
	}

	public void init(Activity activity) {
		context = activity.getApplicationContext();
	}

	public String getChannel() {
		return Log.getMetadata(context, "CHANNEL_ID");
	}

	public String getChannelName() {
		return Log.getMetadata(context, "CHANNEL_NAME");
	}

	public String GetMediaID() {
		return Log.getMetadata(context, "MEDIA_ID");
	}

	/**
	 * The hardware address of wlan0 as "aa:bb:cc:dd:ee:ff", or "" when there is none.
	 */
	public String getLocalMacAddress() {
		try {
			NetworkInterface wlan = NetworkInterface.getByName("wlan0");
			byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
			if (mac == null) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : mac) {
				if (sb.length() > 0) {
					sb.append(':');
				}
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (SocketException e) {
			return "";
		}
	}
}

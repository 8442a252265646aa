package com.wm.shh.zx;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * Platform facts the game logs at start: the distribution channel and media id from the app's
 * meta-data (CHANNEL_ID, CHANNEL_NAME, MEDIA_ID; "" when absent) and the Wi-Fi MAC address.
 */
public class PlatformHelper {
	private static PlatformHelper instance;
	private Bundle metaData;

	public static synchronized PlatformHelper getInstance() {
		if (instance == null) {
			instance = new PlatformHelper();
		}
		return instance;
	}

	public void init(Activity activity) {
		Context context = activity.getApplicationContext();
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			metaData = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private String meta(String key) {
		Object value = metaData == null ? null : metaData.get(key);
		return value == null ? "" : String.valueOf(value);
	}

	public String getChannel() {
		return meta("CHANNEL_ID");
	}

	public String getChannelName() {
		return meta("CHANNEL_NAME");
	}

	public String GetMediaID() {
		return meta("MEDIA_ID");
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

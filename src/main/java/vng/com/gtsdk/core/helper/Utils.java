/*
 * Keeps the SDK's shared state in static fields: one stored Activity and one private "GTSDK"
 * SharedPreferences file. Nearly every helper here reads them. setActivity must run before
 * setupData, which builds the login root URL, opens the preferences and starts the advertising-id
 * lookup. The save and load helpers write through those preferences with synchronous commits, and
 * their Context overloads open the same file themselves when setupData has not run yet. Local
 * notifications are scheduled as daily repeating AlarmManager broadcasts to
 * LocalNotificationReceiver, and their request codes and contents are tracked under two preference
 * keys. The remaining helpers validate sign-up input, format hashes, dates and device facts, and
 * show dialogs through GTDialog or a language picker.
 */
package vng.com.gtsdk.core.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.GameInfo;
import vng.com.gtsdk.core.model.ModelInfo;
import vng.com.gtsdk.core.notification.push.localpush.LocalNotificationReceiver;
import vng.com.gtsdk.core.view.GTDialog;

public class Utils {

    /**
     * Offset added to the caller's alarm id in setAlarmManager(String, long, int) to form the
     * PendingIntent request code, which is also the id recorded under "local_push"; an alarm id of
     * 5 becomes request code 100005.
     */
    private static int PREFIX_INDEX = 100000;
    /**
     * Activity used by nearly every helper for resources, dialogs, system services and
     * preferences; it is set through setActivity and must be non-null before setupData or any
     * helper that calls getActivity.
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity s_activity;
    /**
     * Login root built in setupData from the game id; it stays null until setupData has run.
     */
    private static String s_rootURL;
    private static String s_paymentURL;
    private static String userURL;
    /**
     * Passwords that checkPassword rejects when the input equals an entry exactly, case included.
     */
    private static String[] LIST_COMMON_PASS = new String[]{
            "123123123",
            "123123",
            "12121212",
            "1212121",
            "121212",
            "13131313",
            "1313131",
            "131313",
            "232323",
            "23232",
            "232323",
            "99999999",
            "88888888",
            "77777777",
            "66666666",
            "55555555",
            "44444444",
            "33333333",
            "22222222",
            "11111111",
            "00000000",
            "9999999",
            "8888888",
            "7777777",
            "6666666",
            "5555555",
            "4444444",
            "3333333",
            "2222222",
            "1111111",
            "0000000",
            "999999",
            "888888",
            "777777",
            "666666",
            "555555",
            "444444",
            "333333",
            "222222",
            "111111",
            "000000",
            "987654",
            "xxxxxx",
            "bulldog",
            "johnny",
            "booboo",
            "coffee",
            "compaq",
            "melissa",
            "hardcore",
            "knight",
            "ferrari",
            "andrea",
            "please",
            "zxcvbn",
            "chicken",
            "eagles",
            "cowboys",
            "dakota",
            "gateway",
            "smokey",
            "iceman",
            "whatever",
            "boomer",
            "snoopy",
            "joseph",
            "steelers",
            "panties",
            "samantha",
            "justin",
            "peanut",
            "nascar",
            "cookie",
            "maverick",
            "mickey",
            "porsche",
            "tigers",
            "morgan",
            "phoenix",
            "scooter",
            "purple",
            "jackson",
            "guitar",
            "bailey",
            "iloveyou",
            "falcon",
            "matrix",
            "anthony",
            "camaro",
            "cowboy",
            "sparky",
            "asdfgh",
            "secret",
            "bigdog",
            "yellow",
            "diamond",
            "richard",
            "patrick",
            "chelsea",
            "martin",
            "princess",
            "cheese",
            "golfer",
            "matthew",
            "merlin",
            "austin",
            "fucker",
            "taylor",
            "corvette",
            "summer",
            "hammer",
            "heather",
            "ginger",
            "nicole",
            "thunder",
            "computer",
            "freedom",
            "biteme",
            "orange",
            "amanda",
            "hello",
            "ashley",
            "yankees",
            "dallas",
            "william",
            "silver",
            "starwars",
            "maggie",
            "joshua",
            "access",
            "daniel",
            "pepper",
            "sunshine",
            "hockey",
            "killer",
            "batman",
            "soccer",
            "tigger",
            "buster",
            "ranger",
            "trustno1",
            "hunter",
            "master",
            "shadow",
            "mustang",
            "abc123",
            "696969",
            "monkey",
            "letmein",
            "football",
            "baseball",
            "dragon",
            "qwerty",
            "987654",
            "9876543",
            "9876543",
            "98765432",
            "987654321",
            "876543",
            "8765432",
            "87654321",
            "765432",
            "7654321",
            "654321",
            "123456789",
            "12345678",
            "123456",
    };


    /**
     * Created on the first getDateString call, fixed to UTC, and reused by every later call.
     */
    private static SimpleDateFormat dateGMTFormatting;
    /**
     * Handle to the private "GTSDK" preferences file, opened by setupData or by the Context
     * overloads; every save or load helper without a Context needs it to be non-null already.
     */
    private static SharedPreferences s_sharedPreferences;

    /**
     * Cache for getFirebaseID; once set, it is returned without asking the instance-id service
     * again.
     */
    public static String firebaseID;
    public static void setActivity(Activity activity)
    {
        s_activity = activity;
    }

    public static Activity getActivity()
    {
        return s_activity;
    }

    /**
     * Reads s_activity for the preferences and again inside printKeyHash, so setActivity has to be
     * called first.
     */
    public static void setupData(final GameInfo gameInfo)
    {
        s_rootURL = "https://login." + gameInfo.gameID + ".g6.sdkhost.example";
        s_sharedPreferences = s_activity.getSharedPreferences("GTSDK", Context.MODE_PRIVATE);
        if (s_sharedPreferences != null)
        {
            s_sharedPreferences.getBoolean("SYNC", false);
        }

        // Seeds AdId with the value cached by an earlier GGAID run, so getAdID and getDeviceID
        // have something before the background lookup finishes; it is null when nothing is cached,
        // because loadString defaults to null.
        AdId = loadString("GAID");
        GGAID();
        Utils.printLog("Hash key: " + printKeyHash());

    }

    public static String getFirebaseID() {
        // Asks the instance-id service only on the first call and keeps the answer in firebaseID.
        if (firebaseID == null) {
            firebaseID = FirebaseInstanceId.getInstance().getId();
        }
        return firebaseID;
    }

    public static void throwException(Exception exception)
    {
        // Wraps a checked exception in an unchecked one so callers such as assetReadJson,
        // loadModel and md5 need no throws clause; this method never returns normally.
        throw new RuntimeException(exception);
    }

    /**
     * Every SDK log line goes through the Log helper's shared tag at debug level.
     */
    public static void printLog(String message)
    {
        Log.d(Log.TAG, message);
    }

    private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * Serializes the map as JSON and hex-encodes its bytes with two uppercase digits per byte, so
     * the output is always twice the byte length and a text starting with '{' (0x7B) begins "7B".
     */
    public static String generateShareParam(HashMap<String, String> parameters)
    {
        byte[] bytes = new JSONObject(parameters).toString().getBytes();
        int n = bytes.length;
        char[] hexChars = new char[n * 2];
        for (int j = 0; j < n; j++) {
            // Masking with 0xFF maps a negative signed byte to 0–255, so both shifts index
            // HEX_CHARS within 0–15; byte -1 gives v = 255 and the digits "FF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_CHARS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_CHARS[v & 0x0F];
        }

        return new String(hexChars);
    }

    /**
     * Decodes the query of an absolute URL into a map, URL-decoding keys and values as UTF-8, so
     * "a%20b=c+d" gives key "a b" and value "c d". A repeated key keeps its last value, and a
     * malformed URL is logged and yields an empty map.
     */
    public static HashMap<String, String> splitQuery(String url) throws UnsupportedEncodingException {
        HashMap<String, String> query_pairs = new HashMap<String, String>();
        try {
            URL queryURL = new URL(url);
            String query = queryURL.getQuery();
            // URL.getQuery returns null when the URL has no '?' part, and this split then throws a
            // NullPointerException instead of returning an empty map.
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                // Each pair needs an '='. Without one, indexOf gives -1 and substring(0, -1)
                // throws StringIndexOutOfBoundsException. A pair written "k=" maps k to the empty
                // string.
                int idx = pair.indexOf("=");
                query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return query_pairs;
    }

    public static boolean isMainThread() {
        // Looper.isCurrentThread exists only from API 23, so older devices compare the current
        // thread with the main looper's thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Looper.getMainLooper().isCurrentThread();
        } else {
            return (Thread.currentThread() == Looper.getMainLooper().getThread());
        }
    }

    /**
     * Runs the task inline when already on the main thread. Otherwise it posts the task through
     * the stored Activity, so a background caller returns before the task runs; setActivity must
     * have been called.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            getActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Null until setupData has built it.
     */
    public static String getRootURL()
    {
        return s_rootURL;
    }

    public static void setUserURL(String url) {
        userURL = url;
    }

    public static String getUserURL()
    {
        return userURL;
    }


    public static void setPaymentURL(String url) {
        s_paymentURL = url;
    }

    public static String getPaymentURL()
    {
        return s_paymentURL;
    }


    /**
     * Advertising id. It is "" at class load, is replaced in setupData by the cached value, and is
     * later overwritten by the GGAID thread.
     */
    private static String AdId = "";
    /**
     * Fetches the advertising id on a new thread because the Play services call blocks and may not
     * run on the main thread. On success it updates AdId and caches it under "GAID" for the next
     * setupData; on any failure the previous value stays.
     */
    private static void GGAID() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdId = AdvertisingIdClient.getAdvertisingIdInfo(getActivity()).getId();
                    saveString(AdId, "GAID");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns the last known value, which may still be the cached one, or null or "", while the
     * lookup is running.
     */
    public static String getAdID()
    {
        return AdId;
    }

    /**
     * Computes SHA-1 of each signing certificate in Base64. Base64.DEFAULT appends a newline.
     * Only the last signature's hash is returned, and null if any step fails.
     */
    public static String printKeyHash() {
        PackageInfo info = null;
        String keyHash = null;
        try {
            String packageName = s_activity.getApplicationContext().getPackageName();
            info = s_activity.getPackageManager().getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNATURES);
            Log.e("Package Name=", s_activity.getApplicationContext().getPackageName());

            for (Signature signature : info.signatures) {
                MessageDigest msgDigest = MessageDigest.getInstance("SHA");
                msgDigest.update(signature.toByteArray());
                keyHash = new String(Base64.encode(msgDigest.digest(), Base64.DEFAULT));
                Log.e("Key Hash=", keyHash);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("Name not found", e1.toString());
        }

        catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
        return keyHash;
    }

    /**
     * Reads the language from the activity's resource configuration; getLocaleLanguage() without
     * arguments uses the JVM default locale instead, and the two can differ.
     */
    public static String getLocaleLanguage(Activity activity) {
        String languageText = activity.getResources().getConfiguration().locale.getLanguage();
        return languageText;
    }

    public static String getVersionGame() {
        try {
            // Uses MainActivity.currentActivity rather than s_activity and joins version name and
            // code with a dot, so name "1.2" with code 15 gives "1.2.15"; it returns null when the
            // package is not found.
            PackageInfo pInfo = MainActivity.currentActivity.getPackageManager().getPackageInfo(MainActivity.currentActivity.getPackageName(), 0);
            String version = pInfo.versionName + "." + pInfo.versionCode;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Prefers the instance id, then the advertising id, then ""; any exception from the
     * instance-id call also yields "".
     */
    public static String getDeviceID() {
        String googleID = AdId;
        String instanceID = "";
        try {
            instanceID = InstanceID.getInstance(getActivity()).getId();
            if (!TextUtils.isEmpty(instanceID))
                return instanceID;
            else if (!TextUtils.isEmpty(googleID))
                return googleID;
            else return "";
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Mobile connections map the telephony subtype to a generation label, for example
     * NETWORK_TYPE_LTE to "4G" and an unlisted subtype to "Unknown". Other connections return
     * their type name, and with no active network the result is "".
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (null != activeNetworkInfo) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager teleService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                switch (teleService.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return "3G";
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "2G";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G";
                    default:
                        return "Unknown";
                }
            } else {
                return activeNetworkInfo.getTypeName();
            }
        }
        return "";
    }

    public static String getIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        InetAddress inetAddress = intToInetAddress(wifiManager.getDhcpInfo().ipAddress);
        // InetAddress.toString of an address without a host name starts with "/", which
        // substring(1) removes.
        return inetAddress.toString().substring(1);
    }

    /**
     * The DHCP integer holds the address least significant byte first, so the first octet comes
     * from bits 0–7; 0x04030201 yields the bytes 1, 2, 3, 4 in that order.
     */
    public static InetAddress intToInetAddress(int hostAddress) {
        byte[] addressBytes = {(byte) (0xff & hostAddress), (byte) (0xff & (hostAddress >> 8)), (byte) (0xff & (hostAddress >> 16)), (byte) (0xff & (hostAddress >> 24))};
        try {
            return InetAddress.getByAddress(addressBytes);
        } catch (UnknownHostException e) {
            // getByAddress throws only for arrays that are not 4 or 16 bytes long, and the array
            // above always has four.
            throw new AssertionError();
        }
    }

    /**
     * Unix time in whole seconds, as a string; integer division truncates, so 12,999 ms gives
     * "12".
     */
    public static String getTimeStamp() {
        return "" + System.currentTimeMillis() / 1000;
    }

    /**
     * Formats a millisecond timestamp as "yyyy-MM-dd HH:mm:ss" in UTC, whatever the device time
     * zone is.
     */
    public static String getDateString(Long timestamp) {
        if (dateGMTFormatting == null) {
            dateGMTFormatting = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateGMTFormatting.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        Date date = new Date(timestamp);
        dateGMTFormatting.format(date);
        return dateGMTFormatting.format(date);
    }

    public static String getString(int resourceID)
    {
        // Both getString overloads resolve through s_activity, so they need setActivity first.
        return s_activity.getString(resourceID);
    }

    public static String getString(int resourceID, Object... args)
    {
        return s_activity.getString(resourceID, args);
    }

    /**
     * Inflates with a null parent, so the layout params declared on the layout's root are not
     * applied until the view is added to a parent.
     */
    public static View createView(int layoutID)
    {
        LayoutInflater inflater = LayoutInflater.from(s_activity);
        return inflater.inflate(layoutID, null);
    }

    /**
     * Loads a whole asset as a UTF-8 string; open and read failures are rethrown unchecked through
     * throwException, so callers never receive null from a failed read.
     */
    public static String assetReadJson(String fileName)
    {
        String json = null;
        try {
            InputStream stream = s_activity.getAssets().open(fileName);
            // available() is taken as the full asset size, and the buffer is filled by one read
            // call.
            int size = stream.available();
            byte[] buffer = new byte[size];
            if (stream.read(buffer) == -1)
            {
                throwException(new Exception(fileName + " not found"));
            }
            stream.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            throwException(ex);
        }

        return json;
    }

    /**
     * Stores the model's JSON under keyName; commit writes synchronously, so the data is on disk
     * when the method returns.
     */
    public static void saveModel(ModelInfo model, String keyName)
    {
        Utils.printLog("===== save key: " + keyName);
        String json = model.toJson();
        SharedPreferences.Editor editor = s_sharedPreferences.edit();
        editor.putString(keyName, json);
        editor.commit();
    }

    /**
     * Rebuilds a model by calling the class's public constructor that takes the stored JSON
     * string. It returns null when the key is absent and throws unchecked when the class lacks
     * that constructor or the constructor fails.
     */
    public static ModelInfo loadModel(String keyName, Class model)
    {
        String json = s_sharedPreferences.getString(keyName, null);
        if (json != null) {
            try {
                Constructor<?> constructor = model.getConstructor(String.class);
                return (ModelInfo) constructor.newInstance(json);
            }
            catch (Exception ex)
            {
                throwException(ex);
            }
        }
        return null;
    }

    public static void removeModel(String key) {
        // Removing a key that does not exist changes nothing.
        SharedPreferences.Editor editor = s_sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    public static void saveInt(int number, String keyName) {
        SharedPreferences.Editor editor = s_sharedPreferences.edit();
        editor.putInt(keyName, number);
        editor.commit();
    }

    /**
     * Opens the "GTSDK" file itself when setupData has not run; it needs either a non-null context
     * or an earlier setupData, or s_sharedPreferences stays null and edit() throws.
     */
    public static void saveInt(Context context, int number, String keyName) {
        if (s_sharedPreferences == null) {
            if (context != null)
                s_sharedPreferences = context.getSharedPreferences("GTSDK", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = s_sharedPreferences.edit();
        editor.putInt(keyName, number);
        editor.commit();
    }

    public static void saveLong(Long number, String keyName) {
        SharedPreferences.Editor editor = s_sharedPreferences.edit();
        editor.putLong(keyName, number);
        editor.commit();
    }

    public static void saveBoolean(Boolean data, String keyName) {
        SharedPreferences.Editor editor = s_sharedPreferences.edit();
        editor.putBoolean(keyName, data);
        editor.commit();
    }

    /**
     * Long.MIN_VALUE marks a missing key, since 0 could be a stored value.
     */
    public static Long loadLong(String keyName) {
        return s_sharedPreferences.getLong(keyName, Long.MIN_VALUE);
    }

    /**
     * A missing key reads as 0, the same as a stored 0.
     */
    public static int loadInt(String keyName) {
        return s_sharedPreferences.getInt(keyName, 0);
    }

    /**
     * A missing key reads as true, not false.
     */
    public static Boolean loadBoolean(String keyName) {
        return s_sharedPreferences.getBoolean(keyName, true);
    }

    public static int loadInt(Context context, String keyName) {
        if (s_sharedPreferences == null) {
            if (context != null)
                s_sharedPreferences = context.getSharedPreferences("GTSDK", Context.MODE_PRIVATE);
        }
        return s_sharedPreferences.getInt(keyName, 0);
    }

    public static void saveString(String stringData, String keyName) {
        SharedPreferences.Editor editor = s_sharedPreferences.edit();
        editor.putString(keyName, stringData);
        editor.commit();
    }

    /**
     * A missing key reads as null.
     */
    public static String loadString(String keyName) {
        return s_sharedPreferences.getString(keyName, null);
    }

    public static String loadString(Context context,String keyName) {
        if (s_sharedPreferences == null) {
            if (context != null)
                s_sharedPreferences = context.getSharedPreferences("GTSDK", Context.MODE_PRIVATE);
        }
        return s_sharedPreferences.getString(keyName, null);
    }


    public static void removeString(String key) {
        SharedPreferences.Editor editor = s_sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    private static final String DEVICE_TOKEN = "DEVICE_TOKEN";
    public static String loadDeviceToken()
    {
        // A missing token reads as "" rather than null.
        return s_sharedPreferences.getString(DEVICE_TOKEN, "");
    }

    /**
     * Appends the id to the comma-separated list under "local_push" unless it is already there, so
     * two calls with the same id store it once; ids keep their insertion order.
     */
    public static void saveAlarmID(int idAlarm)
    {
        List<Integer> arrInt = loadListAlarmID();
        if (!arrInt.contains(idAlarm)) {
            arrInt.add(idAlarm);

            String idAlarmStr = "";
            for (int id : arrInt) {
                // For ids 100001 and 100005 this builds "100001,100005,", and the trailing comma
                // is cut below, giving "100001,100005".
                idAlarmStr = idAlarmStr + id + ",";
            }

            if (!TextUtils.isEmpty(idAlarmStr)) {
                idAlarmStr =  idAlarmStr.substring(0, idAlarmStr.length() - 1);
            }

            SharedPreferences.Editor editor = s_sharedPreferences.edit();
            editor.putString("local_push", idAlarmStr);
            editor.commit();
        }
    }

    /**
     * Appends the notification to the Gson JSON array under "local_push_content"; the duplicate
     * check relies on LocalPush.equals.
     */
    public static void saveAlarmContent(Context context, BootInfo.LocalPush localPush)
    {
        if (s_sharedPreferences == null) {
            if (context != null)
                s_sharedPreferences = context.getSharedPreferences("GTSDK", Context.MODE_PRIVATE);
        }
        ArrayList<BootInfo.LocalPush> localPushes = loadAlarmContent(context);
        if (!localPushes.contains(localPush))
        {
            localPushes.add(localPush);

            SharedPreferences.Editor editor = s_sharedPreferences.edit();
            editor.putString("local_push_content", new Gson().toJson(localPushes));
            editor.commit();
        }
    }

    public static void removeAllAlarmContent(Context context)
    {
        if (s_sharedPreferences == null) {
            if (context != null)
                s_sharedPreferences = context.getSharedPreferences("GTSDK", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = s_sharedPreferences.edit();
        // Writing "" instead of removing the key works because loadAlarmContent turns an empty
        // string into an empty list.
        editor.putString("local_push_content", "");
        editor.commit();
    }

    public static ArrayList<BootInfo.LocalPush> loadAlarmContent(Context context)
    {
        if (s_sharedPreferences == null) {
            if (context != null)
                s_sharedPreferences = context.getSharedPreferences("GTSDK", Context.MODE_PRIVATE);
        }
        String contentJson = s_sharedPreferences.getString("local_push_content", "");
        // Gson returns null for an empty string, the value read when the key is missing or
        // cleared, hence the null check that follows.
        ArrayList<BootInfo.LocalPush> localPushes = (ArrayList<BootInfo.LocalPush>) new Gson().fromJson(contentJson, new TypeToken<List<BootInfo.LocalPush>>() {}.getType());
        if (localPushes == null)
            localPushes = new ArrayList<>();

        return localPushes;
    }

    /**
     * Works like saveAlarmID(int) but can be called before setupData; once the preferences are
     * open, the list is read through the loader without a Context.
     */
    public static void saveAlarmID(Context context, int idAlarm) {
        if (s_sharedPreferences == null) {
            if (context != null)
                s_sharedPreferences = context.getSharedPreferences("GTSDK", Context.MODE_PRIVATE);
        }

        List<Integer> arrInt = loadListAlarmID();
        if (!arrInt.contains(idAlarm)) {
            arrInt.add(idAlarm);

            String idAlarmStr = "";
            for (int id : arrInt) {
                idAlarmStr = idAlarmStr + id + ",";
            }

            if (!TextUtils.isEmpty(idAlarmStr)) {
                idAlarmStr =  idAlarmStr.substring(0, idAlarmStr.length() - 1);
            }

            SharedPreferences.Editor editor = s_sharedPreferences.edit();
            editor.putString("local_push", idAlarmStr);
            editor.commit();
        }
    }

    /**
     * Removes one id from the stored list. An absent id leaves storage untouched, and removing the
     * last id stores "".
     */
    public static void removeAlarmID(int idAlarm) {
        List<Integer> arrInt = loadListAlarmID();

        if (!arrInt.contains(idAlarm)) {
            return;
        }

        // Boxing the id selects List.remove(Object); a plain int would call remove(int index) and
        // drop whatever sits at that position.
        arrInt.remove(new Integer(idAlarm));
        String idAlarmStr = "";
        for (int id : arrInt) {
            idAlarmStr = idAlarmStr + id + ",";
        }

        if (!TextUtils.isEmpty(idAlarmStr)) {
            idAlarmStr =  idAlarmStr.substring(0, idAlarmStr.length() - 1);
        }

        SharedPreferences.Editor editor = s_sharedPreferences.edit();
        editor.putString("local_push", idAlarmStr);
        editor.commit();
    }

    /**
     * Parses the comma-separated "local_push" string back into integers. An empty or missing value
     * gives an empty list, and a non-numeric entry makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static List<Integer> loadListAlarmID() {
        String idAlarmStr = s_sharedPreferences.getString("local_push", "");
        List<Integer> inData = new ArrayList<>();
        if (!TextUtils.isEmpty(idAlarmStr)) {
            List<String> items = new ArrayList<>(Arrays.asList(idAlarmStr.split(",")));
            for (String id : items) {
                inData.add(Integer.valueOf(id));
            }
        }

        return inData;
    }

    public static List<Integer> loadListAlarmID(Context context) {
        if (s_sharedPreferences == null) {
            if (context != null)
                s_sharedPreferences = context.getSharedPreferences("GTSDK", Context.MODE_PRIVATE);
        }
        String idAlarmStr = s_sharedPreferences.getString("local_push", "");
        List<Integer> inData = new ArrayList<>();
        if (!TextUtils.isEmpty(idAlarmStr)) {
            List<String> items = new ArrayList<>(Arrays.asList(idAlarmStr.split(",")));
            for (String id : items) {
                inData.add(Integer.valueOf(id));
            }
        }

        return inData;
    }

    /**
     * Unlike the other Context overloads, this one opens the preferences without checking context
     * for null.
     */
    public static void saveDeviceToken(Context context,String token)
    {
        if (s_sharedPreferences == null) {
            s_sharedPreferences = context.getSharedPreferences("GTSDK", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = s_sharedPreferences.edit();
        editor.putString(DEVICE_TOKEN, token);
        editor.commit();
    }

    /**
     * Returns a localized error message, or null when the address is accepted; null or empty input
     * reports a missing email before the pattern runs.
     */
    public static String checkEmail(String email) {
        if (email == null || email.length() == 0) {
            return getActivity().getString(R.string.mess_enter_email);
        }

        Pattern EMAIL_ADDRESS_PATTERN = Pattern
                .compile("^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$");
        Matcher matcher = EMAIL_ADDRESS_PATTERN.matcher(email);
        if (matcher.matches() == false) {
            return getActivity().getString(R.string.mess_email_invalid);
        }

        return null;
    }

    /**
     * Returns the first failing rule's localized message, or null when all pass. The rules are
     * checked in this order: length under 6, length over 32, the pattern, then the common-password
     * list.
     */
    public static String checkPassword(String password) {
        if (password == null || password.length() < 6) {
            return getActivity().getString(R.string.mess_password_easy);
        }
        if (password.length() > 32) {
           return getActivity().getString(R.string.mess_password_limit_32_char);
        }

        // The lookaheads require at least eight characters in total plus at least one ASCII
        // lowercase and one ASCII uppercase letter, so "abcdefgH" matches and "abcdefgh" does not.
        final Pattern REQUIRE_PASS_PATTERN = Pattern.compile("^.*(?=.{8,})(?=.*[a-z])(?=.*[A-Z]).*$");

        Matcher matcher = REQUIRE_PASS_PATTERN.matcher(password);
        if (matcher.matches() == false) {
            return getString(R.string.mess_password_easy);
        }

        for (String passNo : LIST_COMMON_PASS) {
            if (password.compareTo(passNo) == 0) {
                return getActivity().getString(R.string.mess_password_simple);
            }
        }

        return null;
    }

    /**
     * A null confirmation is reported first. password itself must be non-null because compareTo is
     * called on it, and the comparison is exact and case-sensitive.
     */
    public static String confirmPassword(String password, String passwordConfirm) {
        if (passwordConfirm == null) {
            return getActivity().getString(R.string.mess_confirm_password);
        }

        if (password.compareTo(passwordConfirm) != 0) {
            return getActivity().getString(R.string.mess_confirm_password_invalid);

        }

        return null;
    }

    /**
     * Returns the MD5 digest of the string's default-charset bytes as 32 lowercase hex digits.
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Integer.toHexString drops leading zeros, so byte 0x0A gives "a"; the padding
                // turns it into "0a" and keeps every byte at two digits.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            throwException(e);
        }
        return "";
    }

    /**
     * Schedules a daily repeating RTC_WAKEUP broadcast to LocalNotificationReceiver, starting at
     * timer in epoch milliseconds and carrying the title and timer as extras. It then records the
     * prefixed request code and the content in preferences.
     */
    public static void setAlarmManager(String title, long timer, int idAlarm) {
        int iCode = PREFIX_INDEX + idAlarm;
        Intent intent = new Intent(getActivity(), LocalNotificationReceiver.class);
        intent.putExtra("content", title);
        intent.putExtra("timer", timer);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), iCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // Cancelling first clears any alarm already set with the same request code;
        // FLAG_UPDATE_CURRENT also replaces the extras of an existing PendingIntent with the new
        // title and timer.
        alarmManager.cancel(pendingIntent);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timer, AlarmManager.INTERVAL_DAY, pendingIntent);

        saveAlarmID(iCode);
        saveAlarmContent(getActivity(), new BootInfo.LocalPush(title, timer));
    }

    /**
     * Uses idAlarm directly as the request code, with no prefix, and records nothing in
     * preferences, so this alarm shows up in neither loadListAlarmID nor loadAlarmContent.
     */
    public static void setAlarmManager(Context context, String title, long timer, int idAlarm) {

        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.putExtra("content", title);
        intent.putExtra("timer", timer);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, idAlarm, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timer, AlarmManager.INTERVAL_DAY, pendingIntent);

    }


    /**
     * PendingIntent matching ignores extras, so an intent with the same receiver and request code
     * finds the alarm. idAlarm must therefore be the request code actually used, such as 100005
     * for an alarm set with id 5 through the overload without a Context, which is also the form
     * stored in the list.
     */
    public static void cancelAlarmManager(int idAlarm) {
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(getActivity(), LocalNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), idAlarm, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);

        removeAlarmID(idAlarm);
    }

    /**
     * Round-trips the instant through a millisecond-precision text form in the default time zone
     * and returns it as a Calendar; if parsing throws, the Calendar holds the current time
     * instead.
     */
    public static Calendar getDateTime(long timeInMillis) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
        String dateString = formatter.format(new Date(timeInMillis));
        Date dateResult = new Date();
        try {
            dateResult = formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateResult);
        return cal;
    }

    /**
     * Every showAlert overload ends in doShowAlert; the forms that take only a message show no
     * title and a single positive button.
     */
    public static void showAlert(Error error) {
        Utils.showAlert(error.getMessage());
    }

    public static void showAlert(String message) {
        Utils.showAlert(null, message, getActivity().getString(R.string.button_ok), null);
    }

    public static void showAlert(String message, int buttonTextID, GTDialog.GTDialogAction action) {
        Utils.showAlert(null, message, getActivity().getString(buttonTextID), action);
    }

    public static void showAlert(String title, String msg, String positive, GTDialog.GTDialogAction action) {
        Utils.showAlert(title, msg, positive, action, null, null);
    }

    public static void showAlert(String title, String msg, String positiveText, GTDialog.GTDialogAction positiveAction, String negativeText, GTDialog.GTDialogAction negativeAction)
    {
        doShowAlert(title, msg, positiveText, positiveAction, negativeText, negativeAction);
    }

    /**
     * Sets the window's soft-input mode rather than asking the input method manager to hide an
     * open keyboard.
     */
    public static void hideKeyboard(Activity activity)
    {
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Builds a VIEW intent for the URL and pins it to the first resolving activity from three
     * listed browser packages; if none of them is installed, the intent stays implicit and the
     * system picks the handler.
     */
    public static Intent getBrowserIntent(Context context, String url) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse(url));
        webIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        webIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        webIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);

        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(webIntent, 0);
        ResolveInfo resolveInfoTarget = null;
        for (ResolveInfo info : resolveInfo) {
            if ("com.android.chrome".equals(info.activityInfo.packageName)
                    || "com.chrome.beta".equals(info.activityInfo.packageName)
                    || "com.android.browser".equals(info.activityInfo.packageName)
                    ) {
                resolveInfoTarget = info;
                break;
            }

        }

        ComponentName componentName = null;
        if (resolveInfoTarget != null) {
            componentName = new ComponentName(resolveInfoTarget.activityInfo.packageName, resolveInfoTarget.activityInfo.name);
        }

        if (componentName != null) {
            webIntent.setComponent(componentName);
        }

        return webIntent;
    }

    public static String getLocaleLanguage() {
        String languageText = Locale.getDefault().getLanguage();
        return languageText;
    }

    /**
     * Takes seconds, scales them to milliseconds and formats "dd/MM/yyyy" in the default time
     * zone, so 86,400 s becomes 86,400,000 ms before formatting; "xx" is returned if formatting
     * throws.
     */
    public static String getDate(long timestampSecond) {
        String cleanDate = "xx";
        long timestamp = timestampSecond * 1000;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            cleanDate = dateFormat.format(new Date(timestamp));
        } catch (Exception e) {
        }
        return cleanDate;
    }

    /**
     * Returns "" when the package is not found or has no meta-data bundle. It returns null when
     * the key is missing or its value is not a string, since Bundle.getString gives null in those
     * cases.
     */
    public static String getMetadata(Context ctx, String key) {
        ApplicationInfo ai = null;
        try {
            ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if ( ai.metaData != null )
            {
                return ai.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /**
     * The positive button is added only when positiveText is non-null, so a null label yields a
     * dialog without that button.
     */
    private static void doShowAlert(String title, String msg, String positiveText, GTDialog.GTDialogAction positiveAction, String negativeText, GTDialog.GTDialogAction negativeAction)
    {
        GTDialog.Builder builder = new GTDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(msg);
        if (positiveText != null)
        {
            builder.setPositiveButton(positiveText, positiveAction);
        }
        if (negativeAction != null)
        {
            builder.setPositiveButton(negativeText, negativeAction);
        }

        GTDialog dialog = new GTDialog(getActivity());
        dialog.setBuilder(builder);
        dialog.show();
    }

    /**
     * Infers the natural orientation from the rotation and the pixel size: a 1080x1920 screen at
     * ROTATION_0 takes the portrait branch and gives SCREEN_ORIENTATION_PORTRAIT. A 1920x1200
     * screen at ROTATION_0 takes the other branch and gives LANDSCAPE, and the same screen at
     * ROTATION_90, reported as 1200x1920, also takes that branch and gives PORTRAIT.
     */
    @SuppressLint("LongLogTag")
    public static int getScreenOrientation(Activity context) {
        final int rotation = context.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    Log.e("Check orientation screen", "Unknown screen orientation. Defaulting to " +
                            "portrait.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    Log.e("Check orientation screen", "Unknown screen orientation. Defaulting to " +
                            "landscape.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException; the result carries
     * pixel width as x and height as y.
     */
    public static Point getDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(
                displayMetrics);
        return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * JSONObject.wrap converts arrays, collections and maps, and returns null for values it cannot
     * convert. put with a null value removes the key, so such entries are left out, and a put that
     * throws JSONException skips only its own key.
     */
    public static JSONObject convertBundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            try {
                json.put(key, JSONObject.wrap(bundle.get(key)));
            }  catch(JSONException e) {
            }
        }
        return json;
    }

    /**
     * Returns "" and logs the error when the package lookup fails.
     */
    public static String getAppVersionName() {
        try {
            return getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception ex) {
            Utils.printLog("Could not get package name: " + ex);
        }
        return "";
    }

    /**
     * Returns the version code as a string, or "" after logging when the lookup fails.
     */
    public static String getAppVersionCode() {
        try {
            return "" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            Utils.printLog("Could not get package name: " + ex);
        }
        return "";
    }

    /**
     * A language saved under USER_LANGUAGE wins. Otherwise the game's default is mapped to the
     * codes the language dialog uses, for example "ZH-HANT" to "zh-HK", "ID" to "in" and "EN" to
     * "en".
     */
    public static String getCurrentLanguage() {
        String currentLocale = "";
        String userLocale = Utils.loadString(USER_LANGUAGE);
        if (TextUtils.isEmpty(userLocale)) {
            if (GTSDK.shared.gameInfo.language.Default.equals("ZH-HANT"))
                currentLocale = "zh-HK";
            else if (GTSDK.shared.gameInfo.language.Default.equals("ZH-HANS"))
                currentLocale = "zh-CN";
            else if (GTSDK.shared.gameInfo.language.Default.equals("ID"))
                currentLocale = "in";
            else
            currentLocale = GTSDK.shared.gameInfo.language.Default.toLowerCase();
        }
        else
        {
            currentLocale = userLocale;
        }
        return currentLocale;
    }

    public static final String USER_LANGUAGE = "USER_LANGUAGE";
    /**
     * Row index chosen in the language dialog; taps write it and the Ok handler reads it.
     */
    public static int checkedItem;
    /**
     * Initialized from checkedItem at class load, so it starts at 0; it holds the last confirmed
     * row and keeps it between dialog openings.
     */
    public static int previouseCheckedItem = checkedItem;
    /**
     * Shows a single-choice list of six languages; Ok reports the selected row's code through
     * listener, and Cancel dismisses without calling it.
     */
    public static void showChooseLanguageDialog(final DialogPickItem listener) {
        final CharSequence[] languageLabels = {"Tiếng Việt",
                "English",
                "ภาษาไทย",
                "Bahasa Indonesia",
                "中文(繁體)",
                "中文(简体)"
        };

        // Codes line up by index with languageLabels, so row 4 reports "zh-HK".
        final List<String> lang = new ArrayList<String>() {{
            add("vi");
            add("en");
            add("th");
            add("in");
            add("zh-HK");
            add("zh-CN");
        }};

        String cachedLang = LocaleHelper.getLanguage(getActivity());
        if (!TextUtils.isEmpty(cachedLang)) {
            // indexOf gives -1 for a code that is not in the list, which setSingleChoiceItems
            // treats as no preselected row.
            previouseCheckedItem = lang.indexOf(cachedLang);
        }
        // Ok without a tap reports the preselected row (row 0 when none is checked).
        checkedItem = Math.max(previouseCheckedItem, 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(s_activity);
        builder.setTitle("Choose a language")
                .setSingleChoiceItems(languageLabels, previouseCheckedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String selectedLanguage = lang.get(which);
                        Log.d("GTSDK", "Select language: " + selectedLanguage);
                        checkedItem = which;
                    }
                })
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("GTSDK", "Select language");
                        // Only Ok commits the choice; a tap followed by Cancel leaves
                        // previouseCheckedItem unchanged.
                        previouseCheckedItem = checkedItem;
                        listener.onPicked(lang.get(checkedItem));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Callback for the language dialog; it receives one of the six codes from lang.
     */
    public interface DialogPickItem {
        public void onPicked(String language);
    }
}

/*
 * Wraps an OkHttp WebSocket to the data-ingestion host and adds device, game and user fields to
 * each outgoing JSON event before sending it. Callers set the path mode and token, call init to
 * build the upgrade request, then connect. The first text message received is read for a server
 * timestamp, and each event time is that timestamp plus the local time elapsed since it arrived.
 * isConnect, serverTime and timeStart are shared between sendMessage and the listener callbacks,
 * and disconnect resets them.
 */
package vng.com.gtsdk.core.socket;

import android.os.Build;
import android.support.annotation.Nullable;

import com.appsflyer.AppsFlyerLib;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;

public class GTWebSocket extends WebSocketListener {

    public static final String TAB_SENDLOG = "GTSDK_Socket";

    private static final String TAG = "GTSDK_Socket";

    public static final class Mode {
        public static final String SDK = "/sdk";
        public static final String SDK_GOOGLE = "/sdk-google";
    }
    /**
     * init appends the mode and "/v1.1", so SDK mode connects to baseWSS + "/sdk/v1.1".
     */
    private static final String baseWSS = "wss://data-ingestion.example";

    private Request request = null;
    /**
     * Both fields are written from listener callbacks, which OkHttp runs on its own threads, and
     * read by sendMessage on the caller's thread.
     */
    private volatile WebSocket webSocket;
    private volatile boolean isConnect = false;

    private String mode = Mode.SDK;
    private String token = "";

    /**
     * timeStart is the local time in milliseconds when the server timestamp arrived, and
     * serverTime is that timestamp. Both stay 0 until the first message and return to 0 on
     * disconnect.
     */
    private long timeStart = 0;
    private long serverTime = 0;


    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void init() {
        String url = baseWSS + mode + "/v1.1";

        // The token goes through as the raw authorization header value.
        request = new Request.Builder()
                .addHeader("connection", "Upgrade")//Mặc định
                .addHeader("upgrade", "websocket")//Mặc định
                .addHeader("authorization", token)
                .url(url)
                .build();
    }


    public boolean connect() {
        if (request != null) {
            // Each connect makes a new client, and shutdown lets the already-enqueued handshake
            // run while the executor accepts no new tasks.
            OkHttpClient client = new OkHttpClient();
            webSocket = client.newWebSocket(request, this);
            client.dispatcher().executorService().shutdown();
            // true means the socket was requested, not that it is open; false only when init has
            // not run.
            return true;
        }
        return false;
    }


    /**
     * The socket it replaces is closed once its queued messages are sent.
     */
    public void reConnect() {
        if (webSocket != null) {
            webSocket.close(1000, "reconnect");
        }
        connect();
    }



    public void disconnect() {
        // Clearing the clock fields makes the next first message sync the time again. Until then
        // timeNow = 0 + (now - 0), which is plain device time.
        isConnect = false;
        serverTime = 0;
        timeStart = 0;

        if (webSocket != null) {
            webSocket.close(1000, "network error");
        }
    }

    public void sendMessage(JSONObject objData) {
        String deviceModel = android.os.Build.BRAND + "-" + android.os.Build.MODEL;
        long timeCurrent = System.currentTimeMillis();
        // Example: serverTime 1000000 received at local time 5000, then a send at local 7500,
        // gives timeNow 1000000 + 2500 = 1002500.
        long timeClient = timeCurrent - timeStart;
        long timeNow = serverTime + timeClient;
        String date = Utils.getDateString(timeNow);

        try {
            objData.put("EventTime", date);
            objData.put("GameID", GTSDK.shared.gameInfo.gameID);
            objData.put("Platform", "Android");
            objData.put("OsVersion", android.os.Build.VERSION.RELEASE);
            objData.put("DeviceModel", deviceModel);
            objData.put("IPClient", Utils.getIpAddress(Utils.getActivity()));
            objData.put("NetworkType", Utils.getNetworkType(Utils.getActivity()));
            objData.put("Advertising_ID", Utils.getAdID());
            objData.put("AppsflyerID", AppsFlyerLib.getInstance().getAppsFlyerUID(Utils.getActivity()));
            objData.put("game_version", GTSDK.shared.gameInfo.gameVersion);
            objData.put("sdk_version", GTSDK.getVersion());
            objData.put("device_token", Utils.loadDeviceToken());
            objData.put("firebase_id", Utils.getFirebaseID());
            // The user ID and login type are added only while a user is logged in.
            if (GTSDK.currentUserInfo() != null) {
                objData.put("gt_user_id", GTSDK.currentUserInfo().userId);
                objData.put("gt_user_type", GTSDK.currentUserInfo().getLoginType());
            }
            Log.d("TAB_SENDLOG", objData.toString());
            if (webSocket != null) {
                // isConnect turns true only on the server's first message. Until then, each send
                // calls reConnect, which replaces the socket, and then sends on the new one.
                if (isConnect) {
                    webSocket.send(objData.toString());
                } else {
                    reConnect();
                    webSocket.send(objData.toString());
                }

            } else {
                Log.d(TAG, "webSocketNull");
            }

        } catch (JSONException exception) {
            exception.printStackTrace();
            Log.d(TAG, exception.getMessage());
        }
    }


    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        Log.d(TAG, "Connection : " + response.message());
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        // The first message from the server carries its timestamp
        if (!isConnect) {
            try {
                // The flag is set before parsing, so a first message without a timestamp still
                // marks the socket connected, and the clock fields stay at their current values.
                isConnect = true;
                JSONObject jsonObject = new JSONObject(text);
                serverTime = Long.parseLong(jsonObject.getString("timestamp"));

                // Taken after parsing, so this pairs the local clock with the received server
                // time.
                timeStart = System.currentTimeMillis();

            } catch (JSONException exception) {
                Log.d(TAG, "Received message dont have format with timestamp : " + text);
            }
        }

        Log.d(TAG, "Received message : " + text);
    }


    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.d(TAG, "onClosed connection");
        // A socket that reConnect replaced leaves the current one alone.
        if (webSocket == this.webSocket) {
            disconnect();
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
        Log.d(TAG, "onFailure");
        // Failures from a socket that reConnect already replaced are ignored, so they cannot reset
        // the current one.
        if (webSocket == this.webSocket) {
            disconnect();
        }
    }
}

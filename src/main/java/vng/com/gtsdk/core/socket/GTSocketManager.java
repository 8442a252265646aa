/*
 * Owns up to two GTWebSocket connections: one on the SDK path authorized by the client token, and
 * one on the SDK_GOOGLE path authorized by the Firebase client token. Both are built and connected
 * inside the constructor, so creating a manager opens network connections. getInstance creates the
 * manager on first use, while init always builds a fresh one. The two send methods forward a JSON
 * event to the matching socket and drop it when that socket was never created, and stop
 * disconnects whichever sockets exist.
 */
package vng.com.gtsdk.core.socket;

import android.content.Context;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Log;

public class GTSocketManager {

    private static final String TAG = "GTSDK_Socket";

    public static GTSocketManager instance;

    private GTWebSocket sdkSocket = null;
    private GTWebSocket firebaseSocket = null;

    public GTSocketManager() {
        try {
            // Both calls share one try block, so if initSocketSDK throws, initSocketFirebase is
            // skipped and the Firebase socket stays null.
            initSocketSDK();
            initSocketFirebase();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazy creation means the first call also starts the connections.
     */
    public static GTSocketManager getInstance() {
        if(instance == null){
            instance = new GTSocketManager();
        }
        return instance;
    }


    public static void init(Context context) {
          instance = new GTSocketManager();
    }

    private void initSocketSDK() throws KeyManagementException, NoSuchAlgorithmException {
        Log.d(TAG,"initSocketSDK");
        String clientKey = GTSDK.shared.gameInfo.clientToken;
        // An empty token leaves sdkSocket null, which turns sendLogDPSDK into a no-op and makes
        // stop skip this socket.
        if(!clientKey.isEmpty()){
            sdkSocket = new GTWebSocket();
            sdkSocket.setMode(GTWebSocket.Mode.SDK);
            sdkSocket.setToken(GTSDK.shared.gameInfo.clientToken);
            // setMode and setToken must come before init, because init builds the URL and
            // authorization header from them, and connect does nothing without the request that
            // init makes.
            sdkSocket.init();
            sdkSocket.connect();
        }
        else {
            Log.d(TAG, "ClientKey is empty,please check your key in GTSDK.json");
        }
    }

    private void initSocketFirebase() throws KeyManagementException, NoSuchAlgorithmException {
        Log.d(TAG,"initSocketFirebase");
        String firebaseClientKey = GTSDK.shared.gameInfo.googleFirebaseClientToken;
        if(!firebaseClientKey.isEmpty()){
            firebaseSocket = new GTWebSocket();
            firebaseSocket.setMode(GTWebSocket.Mode.SDK_GOOGLE);
            firebaseSocket.setToken(GTSDK.shared.gameInfo.googleFirebaseClientToken);
            firebaseSocket.init();
            firebaseSocket.connect();
        }
        else {
            Log.d(TAG,"FirebaseClientKey is empty,please check your key in GTSDK.json");
        }
    }



    public void sendLogDPSDK(JSONObject objData) {
        // Events are dropped when the SDK socket was never created.
        if(sdkSocket != null) {
            sdkSocket.sendMessage(objData);
        }
    }
    public void sendLogDPFIREBASE(JSONObject objData) {
        if(firebaseSocket != null) {
            firebaseSocket.sendMessage(objData);
        }
    }


    public void stop() {
        Log.d(TAG, "GTSocket :  onStop");
        if(firebaseSocket!=null)
            firebaseSocket.disconnect();
        if(sdkSocket!=null)
            sdkSocket.disconnect();
    }
}

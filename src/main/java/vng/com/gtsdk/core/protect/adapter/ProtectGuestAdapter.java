/*
 * Sends the request that links the current guest user to an email and password. It collects the
 * current user id, an MD5 hash of the password, a timestamp and the game id. It adds a sig value
 * from nH.decodeAll over those values and the email, then posts everything to the mapGuestEmail
 * path under the user URL. The server reply goes straight to the caller's listener.
 */
package vng.com.gtsdk.core.protect.adapter;

import java.util.HashMap;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;

public class ProtectGuestAdapter {
    public ProtectGuestAdapter() {

    }

    public void mappingGuest(final String email, final String password, final RequestListener callback) {
        String userID = UserInfo.currentUser().userId;
        // Only this hash is put in the request parameters, not the typed password.
        String passHash = Utils.md5(password);
        String timestamp = Utils.getTimeStamp();
        String gameID = GTSDK.shared.gameInfo.gameID;
        String sig = nH.decodeAll(new String[] { gameID, userID, email, passHash, timestamp });

        HashMap params = new HashMap();
        params.put("password", passHash);
        params.put("email", email);
        params.put("userID", userID);
        params.put("timestamp", timestamp);
        params.put("sig", sig);
        params.put("gameID", gameID);
        params.put("ver", nH.decrypt("1.2.3"));

        // The endpoint path is appended to whatever base Utils.getUserURL returns, so that base
        // must not end with a slash.
        String url = Utils.getUserURL() + "/api/login/mapGuestEmail";

        Request.post(url, params, callback);

    }

}

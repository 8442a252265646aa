// Stand-in for the LINE SDK's LineLoginApi. The login screen is the intent of getLoginIntent
// (action LOGIN_ACTION), started for result; whoever plays the user answers with that intent plus
// the account as extras "id", "name", optional "token", or without an account (cancelled, or
// extra "error" NETWORK_ERROR / SERVER_ERROR).
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;

import java.util.UUID;

public class LineLoginApi {
    public static final String LOGIN_ACTION = "com.linecorp.linesdk.stand_in.LOGIN";

    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent(LOGIN_ACTION);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null) {
            String error = data == null ? null : data.getStringExtra("error");
            return new LineLoginResult(error == null ? LineApiResponseCode.CANCEL : LineApiResponseCode.valueOf(error), null, null, null);
        }
        String token = data.getStringExtra("token");
        return new LineLoginResult(LineApiResponseCode.SUCCESS, id, data.getStringExtra("name"),
                token != null ? token : UUID.randomUUID().toString());
    }
}

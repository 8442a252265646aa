// Stand-in for the LINE SDK's LineLoginResult: response code, and on success the LINE user id,
// display name and access token.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;

public class LineLoginResult {
    private final LineApiResponseCode responseCode;
    private final String userId;
    private final String displayName;
    private final String accessToken;

    LineLoginResult(LineApiResponseCode responseCode, String userId, String displayName, String accessToken) {
        this.responseCode = responseCode;
        this.userId = userId;
        this.displayName = displayName;
        this.accessToken = accessToken;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAccessToken() {
        return accessToken;
    }
}

// Stand-in for Google Play services' GoogleSignInAccount: its ID token expires at expiresAt
// (seconds since the epoch).
package com.google.android.gms.auth.api.signin;

import org.json.JSONObject;

public class GoogleSignInAccount {
    final String id;
    final String displayName;
    final String email;
    final String idToken;
    final long expiresAt;

    GoogleSignInAccount(String id, String displayName, String email, String idToken, long expiresAt) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.idToken = idToken;
        this.expiresAt = expiresAt;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() / 1000 >= expiresAt;
    }

    String toJson() throws Exception {
        return new JSONObject().put("id", id).putOpt("name", displayName).putOpt("email", email)
                .put("idToken", idToken).put("expiresAt", expiresAt).toString();
    }

    static GoogleSignInAccount fromJson(String json) throws Exception {
        JSONObject o = new JSONObject(json);
        return new GoogleSignInAccount(o.getString("id"), o.optString("name", null), o.optString("email", null),
                o.getString("idToken"), o.getLong("expiresAt"));
    }
}

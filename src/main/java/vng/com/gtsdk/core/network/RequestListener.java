/*
 * Receives a request's outcome: the parsed JSON reply, or the error.
 */
package vng.com.gtsdk.core.network;

import org.json.JSONObject;

public interface RequestListener {
    void success(JSONObject object);

    void fail(Error error);
}

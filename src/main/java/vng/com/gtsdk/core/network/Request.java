/*
 * Sends asynchronous HTTP calls through one shared Retrofit client. Its base URL comes from
 * Utils.getRootURL(), and its responses pass through JsonConvertFactory. Each public method
 * creates the API proxy and enqueues a call. It routes the outcome to handleOnResponse or
 * handleOnFailure. Those turn it into a RequestListener success with the parsed JSONObject, or a
 * fail carrying a localized connection-error message. The methods differ in how parameters travel:
 * query string, form body or raw JSON body.
 */
package vng.com.gtsdk.core.network;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.network.convert.JsonConvertFactory;

public class Request {

    /**
     * Built once when the class loads, so Utils.getRootURL() must already return a usable base URL
     * at that point, because Retrofit's builder rejects a malformed one.
     */
    static Retrofit s_retrofit = new Retrofit.Builder()
            .baseUrl(Utils.getRootURL())
            .addConverterFactory(new JsonConvertFactory())
            .build();

    interface API {
        @FormUrlEncoded
        @POST
        Call<JSONObject> postURLDecode(@Url String url, @FieldMap Map<String, Object> map);

        @POST
        Call<Void> sendLog(@Url String url, @QueryMap Map<String, String> map);

        @POST
        Call<JSONObject> postRawJSON(@Url String url, @Body RequestBody body);

        @POST
        Call<JSONObject> post(@Url String url, @QueryMap Map<String, String> map);

        @GET
        Call<JSONObject> get(@Url String url, @QueryMap Map<String, String> map);
    }

    /**
     * Sends params as URL query parameters on a POST with no body. params must not be null, since
     * it is logged with toString() first.
     */
    public static void post(String url, Map<String, String> params, RequestListener listener) {
        API api = s_retrofit.create(API.class);
        Utils.printLog("post url: " + url);
        Utils.printLog("param: " + params.toString());
        Call<JSONObject> call = api.post(url, params);
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    /**
     * Serializes the string map into one JSON object. For example, {a=1} becomes the body
     * {"a":"1"}, sent with content type application/json.
     */
    public static void postRawJSON(String url, Map<String, String> params, RequestListener listener) {
        API api = s_retrofit.create(API.class);
        Utils.printLog("post url: " + url);
        Utils.printLog("param: " + params.toString());
        JSONObject jsonObject = new JSONObject(params);
        Call<JSONObject> call = api.postRawJSON(
                url,
                RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
        );
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    /**
     * Sends params as an application/x-www-form-urlencoded body. Values are Objects and are
     * written in their string form.
     */
    public static void postURLEncode(String url, Map<String, Object> params, RequestListener listener) {
        API api = s_retrofit.create(API.class);
        Utils.printLog("post url: " + url);
        Utils.printLog("param: " + params.toString());
        Call<JSONObject> call = api.postURLDecode(
                url,
                params
        );

        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    /**
     * Any HTTP reply, whatever its status code, is only logged and never reaches the listener.
     * Only transport failures call listener.fail.
     */
    public static void sendLog(String url, Map<String, String> params, RequestListener listener) {
        API api = s_retrofit.create(API.class);
        Utils.printLog("post url: " + url);
        Utils.printLog("param: " + params.toString());
        Call<Void> call = api.sendLog(url, params);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Utils.printLog("Send log success");
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    public static void get(String url, Map<String, String> params, RequestListener listener) {
        API api = s_retrofit.create(API.class);
        Call<JSONObject> call = api.get(url, params);
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    /**
     * Only status 200 counts as success, so for example 201 or 204 reports the connection-error
     * message. An exception thrown by listener.success is routed to handleOnFailure, so the
     * listener can receive fail after its own success handler threw.
     */
    private static void handleOnResponse(Response<JSONObject> response, RequestListener listener) {
        if (listener != null) {
            if (response.code() == 200) {
                try {
                    listener.success(response.body());
                } catch (Throwable ex) {
                    handleOnFailure(ex, listener);
                }
            } else {
                String error = Utils.getActivity().getString(R.string.mess_error_connection);
                listener.fail(new Error(error));
            }
        }
    }

    /**
     * Every failure is reported with the same localized connection-error text, and the original
     * Throwable only reaches the stack trace output. A null listener drops the result without
     * notice.
     */
    private static void handleOnFailure(Throwable t, RequestListener listener) {
        if (listener != null) {
            String error = Utils.getActivity().getString(R.string.mess_error_connection);
            t.printStackTrace();
            listener.fail(new Error(error));
        }
    }
}

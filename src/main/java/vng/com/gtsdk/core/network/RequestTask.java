/*
 * Performs one blocking HTTP GET or POST with HttpURLConnection inside an AsyncTask, using the URL
 * given as the first execute argument. The constructor fixes the method, parameters and listener.
 * doInBackground encodes the parameters, sends the request and parses a 200 reply as JSON. It
 * calls the listener's success or fail directly on the worker thread. onPostExecute adds nothing
 * to that.
 */
package vng.com.gtsdk.core.network;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;

public class RequestTask extends AsyncTask<String, Void, Void> {

    public enum GTRequestMethod {
        GET,
        POST
    }

    /**
     * Both limits are in milliseconds, so connecting and each read may take up to 30 seconds.
     */
    private final static int CONNECTION_TIMEOUT = 30000;
    private final static int READ_TIMEOUT = 30000;

    private GTRequestMethod method;
    private Map<String, String> params;
    private RequestListener listener;

    private static String urlEncodeUTF8(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new UnsupportedOperationException(e);
        }
    }

    /**
     * Joins entries as key=value pairs separated by '&', each encoded as UTF-8 form data, in the
     * map's iteration order. For example, {q="a b", n="1"} can give q=a+b&n=1. A null map yields
     * null, which the caller treats as no parameters, while an empty map yields an empty string.
     */
    private static String generateQuery(Map<String, String> parms) {
        if (parms == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry entry : parms.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(String.format("%s=%s",
                    urlEncodeUTF8(entry.getKey().toString()),
                    urlEncodeUTF8(entry.getValue().toString())));
        }

        return sb.toString();
    }

    public RequestTask(GTRequestMethod method, Map<String, String> par, RequestListener listener) {
        this.method = method;
        this.params = par;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(String... strings) {
        try {
            String url = strings[0];
            String queryStr = generateQuery(params);

            // GET parameters go into the URL, and for POST they are written as the request body
            // below.
            if(method == GTRequestMethod.GET && queryStr != null) {
                url += "?" + queryStr;
            }

            URL link = new URL(url);
            HttpURLConnection client = (HttpURLConnection) link.openConnection();
            client.setReadTimeout(READ_TIMEOUT);
            client.setConnectTimeout(CONNECTION_TIMEOUT);

            if (method == GTRequestMethod.POST) {
                client.setRequestMethod("POST");
                if (queryStr != null) {
                    // The body is written before connect() and getResponseCode(), because
                    // getOutputStream opens the connection itself.
                    OutputStreamWriter wr = new OutputStreamWriter(client.getOutputStream());
                    wr.write(queryStr);
                    wr.flush();
                    wr.close();
                }
            } else {
                client.setRequestMethod("GET");
            }

            client.connect();
            int resCode = client.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_OK) {
                InputStream in = client.getInputStream();
                InputStreamReader reader = new InputStreamReader(in);
                BufferedReader rd = new BufferedReader(reader);
                StringBuilder sb = new StringBuilder();

                String line = null;
                // readLine drops line breaks, so the lines are joined without them. JSON tolerates
                // that between tokens.
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }

                rd.close();
                reader.close();

                JSONObject json = null;
                try {
                    json = new JSONObject(sb.toString());

                } catch (Throwable t) {
                    // A 200 reply that is not a JSON object reports the wrong-format message
                    // instead of the connection error.
                    String error = Utils.getActivity().getString(R.string.mess_wrong_format);
                    listener.fail(new Error(error));
                    return null;
                }
                listener.success(json);
            } else {
                String error = Utils.getActivity().getString(R.string.mess_error_connection);
                listener.fail(new Error(error));
            }
            client.disconnect();
        } catch (Exception ex) {
            String error = Utils.getActivity().getString(R.string.mess_error_connection);
            ex.printStackTrace();
            listener.fail(new Error(error));
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void s) {
        super.onPostExecute(s);
    }
}

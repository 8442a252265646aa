/*
 * Reads a Retrofit response body into text, logs it, and returns it parsed as a JSONObject cast to
 * T. Text that does not parse as a JSON object becomes an IOException carrying the localized
 * wrong-format message.
 */
package vng.com.gtsdk.core.network.convert;

import java.io.BufferedReader;
import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Converter;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;

public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    @Override
    public T convert(ResponseBody value) throws IOException {
        BufferedReader in = new BufferedReader(value.charStream());
        String inputLine;
        StringBuilder responseText = new StringBuilder();

        while ((inputLine = in.readLine()) != null) {
            responseText.append(inputLine);
        }

        // The body is fully read before it is closed here.
        in.close();
        value.close();

        Utils.printLog("response data: " + responseText.toString());

        try {
            return (T)(new JSONObject(responseText.toString()));
        } catch (Throwable t) {
            String error = Utils.getActivity().getString(R.string.mess_wrong_format);
            throw new IOException(error);
        }
    }
}

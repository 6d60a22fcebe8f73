/*
 * Response handler that turns the body into a JSONObject, or failing that a JSONArray, or else a
 * null result carrying an error.
 */
package com.ralnedor.circle.http;

import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json返回
 *
 */
public class JsonResponseHandler extends MSHttpResponseHandler {

    public JsonResponseHandler() {
    }

    @Override
    protected ParseResult parseBody(byte[] bytes) {
        ParseResult ret = new ParseResult();

        // The bytes are decoded with the platform default charset.
        String str = new String(bytes);

        JSONObject jo = null;
        // An object is tried first. For example, "[1,2]" fails as an object and is returned as a
        // JSONArray.
        try {
            jo = new JSONObject(str);
            ret.data = jo;
        } catch (JSONException e) {
            // if parse json error, try to parse it as jsonarray.
            try {
                JSONArray jsonArray = new JSONArray(str);
                ret.data = jsonArray;
            } catch (JSONException e1) {
                // When neither parse works, data is null and the exception carries
                // ERRCODE_RESULT_ENCODE_ERROR with the whole body quoted in its message.
                ret.data = null;
                ret.exception = new MSHttpException(BusinessRequestException.ERRCODE_RESULT_ENCODE_ERROR, String.format(
                        "\"%s\" is not a json", str));
            }
        }

        return ret;
    }
}

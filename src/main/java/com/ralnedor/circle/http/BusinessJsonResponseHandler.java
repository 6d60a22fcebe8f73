/*
 * Turns a raw HTTP response body into a ParseResult holding a JSON payload and, when the body is
 * unusable or reports failure, an exception. The constructor flag picks one of two envelope
 * formats. One is Base64-wrapped, with the success code "1" under "Result". The other is plain,
 * with the success code "0" under "code" and the payload under "data".
 */
package com.ralnedor.circle.http;

import android.util.Base64;

import com.orhanobut.logger.Logger;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpResponseHandler;

import org.json.JSONObject;

public class BusinessJsonResponseHandler extends MSHttpResponseHandler {
    /**
     * Chooses the decoding step, the envelope keys and the success code, and stays fixed for the
     * life of the handler.
     */
    private boolean base64Encoded;

    public BusinessJsonResponseHandler(boolean base64Encoded) {
        this.base64Encoded = base64Encoded;
    }

    @Override
    public final ParseResult parseBody(byte[] data) {
        ParseResult ret = new ParseResult();

        String jsonString;
        if (base64Encoded) {
            jsonString = null;
            try {
                // The decoded bytes are read with the platform default charset, and any decode
                // error leaves jsonString null so it is reported as an encode error.
                jsonString = new String(Base64.decode(data, Base64.DEFAULT));
            } catch (Exception e) {
            }
            if (jsonString == null) {
                ret.exception = new MSHttpException(BusinessRequestException.ERRCODE_RESULT_ENCODE_ERROR,
                        String.format("\"%s\" is not a json", jsonString));
                return ret;
            }
        } else {
            jsonString = new String(data);
        }

        JSONObject object = null;
        try {
            // Text that is not a JSON object, such as an array or a bare string, throws here and
            // leaves object null.
            object = new JSONObject(jsonString);
            Logger.t(BusinessJsonResponseHandler.class.getSimpleName()).json(jsonString);
        } catch (Exception e) {
        }
        if (object == null) {
            ret.exception = new MSHttpException(BusinessRequestException.ERRCODE_RESULT_ENCODE_ERROR,
                    String.format("\"%s\" is not a json", jsonString));
            return ret;
        }

        String result;
        String message;
        if (base64Encoded){
            // In the Base64 format the whole object is the payload, whereas the plain format
            // exposes only its "data" member, which stays unset if absent.
            ret.data = object;
            result = object.optString("Result", null);
            message = object.optString("Descrip", "");
        } else {
            try {
                ret.data = object.get("data");
            } catch (Exception e) {
            }
            result = object.optString("code", null);
            message = object.optString("msg", "");
        }

        // A missing code counts as malformed; otherwise, for example, a plain body with "code":"3"
        // yields a BusinessRequestException carrying "3" and the msg text, while "0" leaves
        // exception null.
        if (result == null) {
            ret.exception = new MSHttpException(BusinessRequestException.ERRCODE_RESULT_ENCODE_ERROR, "format error");
        } else if (base64Encoded && !result.contentEquals("1"))  {
            ret.exception = new BusinessRequestException(result, message);
        } else if (!base64Encoded && !result.contentEquals("0"))
            ret.exception = new BusinessRequestException(result, message);

        return ret;
    }
}

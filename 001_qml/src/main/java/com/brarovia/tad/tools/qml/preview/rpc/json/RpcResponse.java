/*
 * Response view of an RpcMessage that reads and writes the result and error keys on the shared
 * json object. fromMessage wraps only messages that isResponse accepts and returns null for
 * anything else.
 */
package com.brarovia.tad.tools.qml.preview.rpc.json;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RpcResponse extends RpcMessage {

    public RpcResponse() {
    }

    private RpcResponse(RpcMessage msg) {
        json = msg.json;
    }

    public boolean isError() throws JSONException {
        if (getError() != null) {
            return true;
        }

        return false;
    }

    public Error getError() throws JSONException {
        // optJSONObject returns null when error is absent or is not an object, which makes isError
        // false.
        JSONObject jo = json.optJSONObject(S_ERROR);
        // An Error placed by setError is still an Error instance and is returned directly.
        if (jo == null || jo instanceof Error) {
            return (Error) jo;
        }

        // parsed messages hold a plain JSONObject, copy it into an Error
        Error ret = new Error();
        // Because the keys are copied into a new object, changes made to the returned Error do not
        // reach this message.
        Iterator<?> keys = jo.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            ret.put(key, jo.get(key));
        }
        return ret;
    }

    public void setError(Error err) throws JSONException {
        json.put(S_ERROR, err);
    }

    public Object getResult() throws JSONException {
        // get throws JSONException when result is missing, as it is in an error-only response.
        return json.get(S_RESULT);
    }

    public void setResult(Object result) throws JSONException {
        json.put(S_RESULT, result);
    }

    public static RpcResponse fromMessage(RpcMessage msg) {
        if (msg.isResponse()) {
            return new RpcResponse(msg);
        }

        return null;
    }

}

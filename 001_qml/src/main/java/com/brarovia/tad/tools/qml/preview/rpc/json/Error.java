/*
 * Builds and reads a JSON-RPC error object. Error is itself a JSONObject, so code, message and
 * data are ordinary keys, and an instance can be put straight into a response's error field. The
 * factory methods fill in the standard JSON-RPC 2.0 error codes and fall back to default text when
 * msg or data is null.
 */
package com.brarovia.tad.tools.qml.preview.rpc.json;

import org.json.JSONException;
import org.json.JSONObject;

public class Error extends JSONObject {

    public void setCode(int code) throws JSONException {
        put("code", code);
    }

    /**
     * getInt throws JSONException when the code key is missing or not numeric, so this only works
     * after setCode or on a parsed error object.
     */
    public int getCode() throws JSONException {
        return getInt("code");
    }

    public void setMessage(String message) throws JSONException {
        put("message", message);
    }

    public String getMessage() throws JSONException {
        return getString("message");
    }

    /**
     * With org.json, putting a null value removes the key, so a null data leaves no data entry and
     * getData then throws.
     */
    public void setData(Object data) throws JSONException {
        put("data", data);
    }

    public Object getData() throws JSONException {
        return get("data");
    }

    /**
     * Every factory funnels through here, so each result carries all three keys unless msg or data
     * is null.
     */
    public static Error createError(int code, String msg, Object data) throws JSONException {
        Error ret = new Error();
        ret.setCode(code);
        ret.setMessage(msg);
        ret.setData(data);
        return ret;
    }

    public static Error createParseError(String msg, Object data) throws JSONException {
        // For example, createParseError(null, null) yields code -32700, message "Parse error" and
        // the default two-sentence data text, while a non-null msg or data replaces only that
        // part.
        return createError(-32700,
                (msg != null ? msg : "Parse error"),
                (data != null ? data : "Invalid JSON was received by the server. "
                + "An error occurred on the server while parsing the JSON text."));
    }

    public static Error createInvalidRequestError(String msg, Object data) throws JSONException {
        return createError(-32600,
                (msg != null ? msg : "Invalid Request"),
                (data != null ? data : "The JSON sent is not a valid Request object."));
    }

    public static Error createMethodNotFoundError(String msg, Object data) throws JSONException {
        return createError(-32601,
                (msg != null ? msg : "Method not found"),
                (data != null ? data : "The method does not exist / is not available."));
    }

    public static Error createInvalidParamsError(String msg, Object data) throws JSONException {
        return createError(-32602,
                (msg != null ? msg : "Invalid params"),
                (data != null ? data : "Invalid method parameter(s)."));
    }

    public static Error createInternalError(String msg, Object data) throws JSONException {
        return createError(-32603,
                (msg != null ? msg : "Internal error"),
                (data != null ? data : "Internal JSON-RPC error."));
    }
}

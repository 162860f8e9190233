/*
 * Wraps one JSON-RPC message held in a JSONObject and classifies it by its keys: a result or error
 * key marks a response, a method key marks a request. fromUtf8 decodes and parses raw bytes, then
 * hands the wrapper to RpcResponse.fromMessage or RpcRequest.fromMessage, whose objects reuse the
 * same json instance rather than a copy. The S_ constants are the key names that the subclasses
 * read and write.
 */
package com.brarovia.tad.tools.qml.preview.rpc.json;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RpcMessage {

    protected static final String S_ID = "id";
    protected static final String S_JSONRPC = "jsonrpc";
    protected static final String S_METHOD = "method";
    protected static final String S_PARAMS = "params";
    protected static final String S_RESULT = "result";
    protected static final String S_ERROR = "error";
    protected static final String S_CODE = "code";
    protected static final String S_MESSAGE = "message";
    protected static final String S_DATA = "data";

    protected JSONObject json;

    /*package*/ RpcMessage() {
        json = new JSONObject();
    }

    /*package*/ RpcMessage(JSONObject json) {
        this.json = json;
    }

    /**
     * Convert the given array of UTF-8 bytes into an RPC object.
     *
     * @param utf_bytes array of bytes encoded in UTF-8 format
     * @return converted RpcRequest or RpcResponse, or null if the data is neither
     *
     * @throws JSONException
     */
    public static RpcMessage fromUtf8(byte[] utf_bytes) throws JSONException {
        RpcMessage ret = null;

        try {
            String s = new String(utf_bytes, "UTF-8");
            // The JSONObject constructor throws JSONException on text that is not a JSON object,
            // and that exception propagates to the caller.
            JSONObject jo = new JSONObject(s);

            ret = new RpcMessage(jo);

            // The response check runs first, so a message carrying both method and result is
            // returned as an RpcResponse, not as a request.
            if (ret.isResponse()) {
                ret = RpcResponse.fromMessage(ret);
            } else if (ret.isRequest()) {
                ret = RpcRequest.fromMessage(ret);
            } else {
                System.err.println("Invalid JSON RPC message data: '" + s + "'");
                System.err.println("json: " + jo.toString(2));

                ret = null;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public boolean isValid() {
        // An empty object {} counts as invalid, so it is neither a request nor a response and
        // fromUtf8 returns null for it.
        if (json == null || json.length() <= 0) {
            return false;
        }

        return true;
    }

    public boolean isResponse() {
        if (isValid() && (json.has(S_RESULT) || json.has(S_ERROR))) {
            return true;
        }

        return false;
    }

    public boolean isRequest() {
        if (isValid() && json.has(S_METHOD)) {
            return true;
        }

        return false;
    }

    public boolean isNotifyRequest() throws JSONException {
        // An id that is absent and an id set to JSON null both make getId return null, so both
        // count as notifications.
        if (isRequest() && getId() == null) {
            return true;
        }

        return false;
    }

    public void setId(int id) throws JSONException {
        json.put(S_ID, id);
    }

    public void setId(Object id) throws JSONException {
        // The id is stored as a string, so setId(Integer.valueOf(5)), which resolves to this
        // overload, stores "5" while setId(5) stores the number 5.
        json.put(S_ID, id.toString());
    }

    public Object getId() throws JSONException {
        Object ret = null;

        if (json.has(S_ID)) {
            ret = json.get(S_ID);

            // org.json represents a JSON null with the JSONObject.NULL sentinel, so it is mapped
            // to a Java null here for callers.
            if (ret == JSONObject.NULL) {
                ret = null;
            }
        }

        return ret;
    }

    @Override
    public String toString() {
        try {
            // The output is indented by two spaces per level; if formatting fails, the stack trace
            // is printed and the method returns an empty string.
            return json.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

}

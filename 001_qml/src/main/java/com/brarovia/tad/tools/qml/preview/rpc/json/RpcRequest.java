package com.brarovia.tad.tools.qml.preview.rpc.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RpcRequest extends RpcMessage {

    /**
     * Shares the parsed message's JSONObject, so edits through this request also change the
     * original message.
     */
    private RpcRequest(RpcMessage msg) {
        json = msg.json;
    }

    /**
     * Starts from an empty object. It counts as a request only once setMethod has been called.
     */
    public RpcRequest() {
    }

    public void setMethod(String method_name) throws JSONException {
        json.put(S_METHOD, method_name);
    }

    public String getMethod() throws JSONException {
        return json.getString(S_METHOD);
    }

    /**
     * Set params directly into the params field
     *
     * @param params object to set as params (e.g. JSONObject or JSONArray)
     *
     * @throws JSONException
     */
    public void setParams(Object params) throws JSONException {
        json.put(S_PARAMS, params);
    }

    /**
     * Get the raw params contents as Object
     *
     * @return the raw params as Object contents (e.g. JSONObject or JSONArray)
     *
     * @throws JSONException
     */
    public Object getParams() throws JSONException {
        // Throws JSONException when params is absent. The typed getters below turn that into null.
        return json.get(S_PARAMS);
    }

    /**
     * Get the parameters as a JSONObject
     *
     * @return the params as JSONObject, or null if missing or not a JSONObject
     */
    public JSONObject getParamsAsJsonObject() {
        JSONObject ret = null;

        try {
            Object o = getParams();

            if (o instanceof JSONObject) {
                ret = (JSONObject) o;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Get the parameters as a JSONArray
     *
     * @return the params as JSONArray, or null if missing or not a JSONArray
     */
    public JSONArray getParamsAsJsonArray() {
        JSONArray ret = null;

        try {
            Object o = getParams();

            if (o instanceof JSONArray) {
                ret = (JSONArray) o;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Unlike isNotifyRequest, this only looks at the id and does not check for a method member.
     */
    public boolean isNotify() throws JSONException {
        if (getId() == null) {
            return true;
        }

        return false;
    }

    /**
     * Returns null unless msg is non-empty and has a method member.
     */
    public static RpcRequest fromMessage(RpcMessage msg) {
        if (msg.isRequest()) {
            return new RpcRequest(msg);
        }

        return null;
    }

}

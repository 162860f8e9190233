/*
 * Callback for observers of ProcessEngine state changes, receiving the old state, the new state
 * and a string map of details.
 */
package com.brarovia.tad.tools.qml.preview.rpc.json;

import com.brarovia.tad.tools.qml.preview.rpc.ProcessEngine;

import java.util.HashMap;

public interface IProcessStateListener {
    public void stateChanged(ProcessEngine.ProcessState old_state, ProcessEngine.ProcessState new_state,
            HashMap<String, String> state_info);
}

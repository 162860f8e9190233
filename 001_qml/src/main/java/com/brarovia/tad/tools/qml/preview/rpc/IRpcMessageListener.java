/*
 * Callback for each RPC message read from the process, together with the blobs sent after it.
 */
package com.brarovia.tad.tools.qml.preview.rpc;

import com.brarovia.tad.tools.qml.preview.rpc.json.BlobList;
import com.brarovia.tad.tools.qml.preview.rpc.json.RpcMessage;

public interface IRpcMessageListener {
	void messageReceived(RpcMessage msg, BlobList blobs);
}

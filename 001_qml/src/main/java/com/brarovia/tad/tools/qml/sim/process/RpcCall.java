/*
 * Pairs an RPC message with its blob list so both wait in RpcCallsQueue and are sent together.
 */
package com.brarovia.tad.tools.qml.sim.process;

import com.brarovia.tad.tools.qml.preview.rpc.json.BlobList;
import com.brarovia.tad.tools.qml.preview.rpc.json.RpcMessage;

class RpcCall {
	public RpcCall(RpcMessage msg, BlobList blobs) {
		message = msg;
		this.blobs = blobs;
	}

	public RpcMessage message;
	public BlobList blobs;
}

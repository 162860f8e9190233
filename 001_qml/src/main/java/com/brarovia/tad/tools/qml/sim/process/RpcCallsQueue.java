/*
 * Buffers RPC calls for one process and sends them in arrival order once it is running. Each
 * enqueue appends and then flushes. A flush drains the list head-first while the process is
 * Running, starts the process if it is NotCreated, and otherwise leaves the calls queued. Both
 * methods synchronize on the queue itself.
 */
package com.brarovia.tad.tools.qml.sim.process;

import com.brarovia.tad.tools.qml.preview.rpc.ProcessEngine;
import com.brarovia.tad.tools.qml.preview.rpc.json.BlobList;
import com.brarovia.tad.tools.qml.preview.rpc.json.RpcMessage;
import com.brarovia.tad.tools.qml.preview.rpc.Log;

import java.util.ArrayList;

class RpcCallsQueue extends ArrayList<RpcCall> {

	public RpcCallsQueue(CascadesProcess process) {
		this.process = process;
	}

	public void enqueue(RpcMessage msg, BlobList blobs)
			throws ProcessEngine.ProcessEngineException
	{
		enqueue(new RpcCall(msg, blobs));
	}

	private synchronized void enqueue(RpcCall rpc_call)
			throws ProcessEngine.ProcessEngineException
	{
		// ArrayList.add always returns true, so every enqueue triggers a flush.
		if ( add(rpc_call) )
		{
			flush();
		}
	}

	public synchronized void flush() throws ProcessEngine.ProcessEngineException {
		if ( process.getProcessState() == ProcessEngine.ProcessState.Running) {
			while (!isEmpty()) {
				// The call is removed before sending, so a call whose send throws is dropped. The
				// remaining calls stay queued for a later flush.
				RpcCall rpc_call = remove(0);
				try
				{
					process.sendMessage(rpc_call.message, rpc_call.blobs);
				}
				catch(ProcessEngine.ProcessEngineException e)
				{
					Log.getLogger().warning("Flush failed, possibly due to process crash.");
					break;
				}
			}
		}
		else if ( process.getProcessState() == ProcessEngine.ProcessState.NotCreated)
		{
			// Starting the process sends nothing. Queued calls go out on a later flush that finds
			// the process Running.
			process.startProcess();
		}

	}

	private CascadesProcess process;

}

/*
 * Runs an external process and exchanges RPC messages with it over its standard input and output,
 * using a framing in which each message and its attached blobs are written as length-prefixed
 * chunks. startProcess builds the process from the stored args and env. It then starts one thread
 * that reads framed messages from stdout and hands them to the RPC listeners, and another that
 * drains stderr and keeps its last lines. sendMessage frames outgoing messages onto stdin under
 * the object lock. State changes go to the state listeners; when stdout ends, killProcess is
 * queued on the SWT display thread to collect the exit code and release the process. While
 * recording is on, each written and read message is kept in memory and later saved to a
 * temp-directory file with the same framing.
 */
package com.brarovia.tad.tools.qml.preview.rpc;

import com.google.common.base.Joiner;
import com.brarovia.tad.tools.qml.preview.rpc.json.BlobList;
import com.brarovia.tad.tools.qml.preview.rpc.json.IProcessStateListener;
import com.brarovia.tad.tools.qml.preview.rpc.json.RpcMessage;
import com.brarovia.tad.tools.qml.preview.rpc.json.RpcRequest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessEngine {

	/**Enumeration for state of process*/
	public enum ProcessState {
		NotCreated, Creating, Running, Destroying, Terminated
	}

	/**
	 * Null until startProcess succeeds and again after killProcess; getProcess and both reader
	 * threads read it.
	 */
	private Process process;

	private OutReader outReader;
	private ErrReader errReader;
	/**
	 * Passed unchanged to ProcessBuilder, so it must be set before startProcess; it also feeds the
	 * command-line text and the first recorded log entry.
	 */
	private String[] processArgs;
	/**
	 * Extra variables laid over the inherited environment; null means none are added.
	 */
	private Map<String,String> processEnv;

	private Vector<IRpcMessageListener> rpcListeners = new Vector<IRpcMessageListener>();
	private Vector<IProcessStateListener> processStateListeners = new Vector<IProcessStateListener>();

	/**
	 * Changed only through setProcessState, so listeners see every transition.
	 */
	private ProcessState processState = ProcessState.NotCreated;
	private boolean rpcRecording = false;

	/**
	 * Recorded entries in order, one blob list each: a JSON head, the message bytes and any
	 * attachments. It is emptied when recording starts and written out by saveRpcLog.
	 */
	private ArrayList<BlobList> rpcLog = new ArrayList<BlobList>();

	public boolean isRpcRecording() {
		return rpcRecording;
	}

	/**
	 * Turning recording on clears the log and first records a restartProcess request with a
	 * service/rpc head, carrying the current args and env. Turning it off writes the log to disk;
	 * doing so while already off still overwrites the file with whatever the log holds.
	 */
	public void setRpcRecording(boolean rpc_recording) {
		if (rpc_recording) {
			rpcLog.clear();
			try {
				BlobList log_blobs = new BlobList();
				org.json.JSONObject head = createRpcLogEntryHead("service", "rpc");
				head.put("direction", "write");
				log_blobs.add(new Blob(head.toString().getBytes()));
				RpcRequest rq = new RpcRequest();
				rq.setId(0);
				rq.setMethod("restartProcess");
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("args", processArgs);
				params.put("env", processEnv);
				rq.setParams(params);
				log_blobs.add(new Blob(rq.toString().getBytes()));
				writeBlobsToRpcLog(log_blobs);
			} catch (org.json.JSONException e) {
				e.printStackTrace();
			}
		}
		rpcRecording = rpc_recording;
		if (!rpc_recording) {
			saveRpcLog();
		}
	}

	/**
	 * Size of the header before each blob: a big-endian length whose top bit marks that another
	 * blob of the same message follows.
	 */
	final static int HEAD_LENGTH = 4;

	/**
	 * The timestamp is the current time in java.sql.Timestamp text form; callers add the direction
	 * key themselves.
	 */
	private org.json.JSONObject createRpcLogEntryHead(String domain, String type) throws org.json.JSONException {
		org.json.JSONObject ret = new org.json.JSONObject();
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		ret.put("domain", domain);
		ret.put("type", type);
		ret.put("timeStamp", ts.toString());
		return ret;
	}

	/**
	 * Saves the log so far without stopping recording; does nothing while recording is off.
	 */
	public void savePostmortalInfo() {
		if (rpcRecording) {
			saveRpcLog();
		}
	}

	/**
	 * Each entry is written with the same framing as on the pipe, so its head blob is flagged as
	 * followed by the message and attachments. The target is always tmpdir/qmlpreview/rpclog.blog
	 * and is overwritten; failures are logged, not thrown.
	 */
	private void saveRpcLog() {
		String system_tmp_dir = System.getProperty("java.io.tmpdir");

		File f = new File(system_tmp_dir, "qmlpreview/rpclog.blog");
		File p = f.getParentFile();
		// If the directory can't be made, opening the file below fails and is logged as
		// FileNotFoundException.
		if (!p.exists()) {
			if (!p.mkdirs()) {
				System.err.println("Couldn't create dir: " + p);
			}
		}

		try {
			FileOutputStream fos = new FileOutputStream(f);
			for (BlobList blobs : rpcLog) {
				writeBlobs(fos, blobs);
			}
			fos.close();

			Log.getLogger().fine("RpcLog saved to " + f.getAbsolutePath());
		} catch (FileNotFoundException e) {
			Log.getLogger().warning("ERROR - saveRpcLog()." + e);
			e.printStackTrace();
		} catch (IOException e) {
			Log.getLogger().warning("ERROR - saveRpcLog()." + e);
			e.printStackTrace();
		}
	}

	@SuppressWarnings("serial")
	public class ProcessEngineException extends Exception {
		public ProcessEngineException(Exception e) {
			super(e);
		}

		public ProcessEngineException(String msg) {
			super(msg);
		}
	}

	/**
	 * write goes through this, so sending before startProcess or after killProcess fails with
	 * ProcessEngineException.
	 */
	Process getProcess() throws ProcessEngineException {
		if (process == null)
			throw new ProcessEngineException("No process instance.");
		return process;
	}

	public Map<String, String> getProcessEnv() {
		return processEnv;
	}

	public void setProcessEnv(Map<String, String> process_env) {
		this.processEnv = process_env;
	}

	public void setProcessArgs(String[] process_args) {
		this.processArgs = process_args;
	}

	public String[] getProcessArgs() {
		return processArgs;
	}

	private void setProcessState(ProcessState new_state) {
		setProcessState(new_state, new HashMap<String,String>());
	}

	/**
	 * Listeners run on the calling thread and only on a real change, so setting Running after
	 * every incoming message notifies just once.
	 */
	private void setProcessState(ProcessState new_state, HashMap<String,String> state_info) {
		ProcessState old_process_state = processState;
		if (old_process_state != new_state) {
			processState = new_state;
			notifyProcessStateListeners(old_process_state, processState, state_info);
		}
	}

	public ProcessState getProcessState() {
		return processState;
	}

	/**
	 * Creates and starts the process; fails if one is already running.
	 * @throws ProcessEngineException 
	 */
	public void startProcess() throws ProcessEngineException {
		if (process != null) throw new ProcessEngineException("Process is already running");
		setProcessState(ProcessState.Creating);
		// Entries of processEnv overwrite inherited variables of the same name; everything else is
		// inherited unchanged.
		ProcessBuilder pb = new ProcessBuilder(processArgs);
		if (processEnv != null) {
			Map<String, String> process_env_view = pb.environment();
			for (Map.Entry<String, String> entry : processEnv.entrySet()) {
				process_env_view.put(entry.getKey(), entry.getValue());
			}
		}

		// The readers are created before the process but started only after it exists, because
		// their run methods read the process field once at start.
		outReader = new OutReader();
		errReader = new ErrReader();


		try {
			process = pb.start();
		} catch (IOException e) {
			// Only the IOException's message is carried into the thrown exception.
			throw new ProcessEngineException(e.getMessage());
		}

		outReader.start();
		errReader.start();

		Log.getLogger().info("Process started:\n" + getProcessCommandLine());
	}

	/**
	 * Env pairs then args, each followed by a space; e.g. env {A=1} and args [app, -v] give "A=1
	 * app -v ".
	 */
	private String getProcessCommandLine() {
		StringBuilder sb = new StringBuilder();
		if (processEnv != null) {
			for (Map.Entry<String, String> entry : processEnv.entrySet()) {
				sb.append(entry.getKey() + "=" + entry.getValue() + " ");
			}
		}
		for (String arg : processArgs) {
			sb.append(arg + " ");
		}
		return sb.toString();
	}

	/**
	 * Waits for the current process instance to exit, then releases it.
	 */
	public void killProcess() {
		if (process != null) {
			int exitCode;
			try {
				// Blocks the calling thread until the child exits.
				exitCode = process.waitFor();
			} catch (InterruptedException e) {
				Log.getLogger().warning("wait for child process terminate ERROR");
				exitCode = process.exitValue();
			}

			HashMap<String, String> stateInfo = new HashMap<String, String>();
			stateInfo.put("exitCode", new Integer(exitCode).toString());
			stateInfo.put("commandLine", getProcessCommandLine());
			// For a non-zero exit, waits for the stderr reader to finish so the kept tail of error
			// output is complete before it goes into the state info.
			if (exitCode != 0) {
				try {
					errReader.join();
				} catch (InterruptedException e) {
				}
				stateInfo.put("errOutput", errReader.getLastErrOutput());
			}

			// All three pipes are closed before destroy; a failed close is logged and the
			// remaining ones are still closed.
			for (Closeable stream : new Closeable[]{
					process.getInputStream(),
					process.getOutputStream(),
					process.getErrorStream()}
			) {
				try {
					stream.close();
				} catch (IOException e) {
					Log.getLogger().warning("ERROR closing process " + stream);
				}
			}

			// Listeners see Destroying then Terminated; only Terminated carries exitCode,
			// commandLine and, after a non-zero exit, errOutput.
			setProcessState(ProcessState.Destroying);

			process.destroy();
			process = null;
			outReader = null;
			errReader = null;

			setProcessState(ProcessState.Terminated, stateInfo);
		}
		process = null;
	}

	/**
	 * Writes a four-byte big-endian length, with the top bit of the first byte set when append is
	 * true, then the data. For example, 300 bytes with more to follow give the head 80 00 01 2C,
	 * and 00 00 01 2C when last. Null data is logged and nothing is written; IO errors are logged,
	 * not thrown.
	 */
	private void writeBlob(OutputStream os, byte [] blob_data, boolean append) {
		try {
			if (blob_data != null) {
				int data_len = blob_data.length;
				byte [] head = new byte[HEAD_LENGTH];
				head[0] = (byte) (( data_len & 0xFF000000) >> 24);
				head[1] = (byte) (( data_len & 0x00FF0000) >> 16);
				head[2] = (byte) (( data_len & 0x0000FF00) >> 8 );
				head[3] = (byte) (  data_len & 0x000000FF);
				if (append) {
					head[0] |= 0x80;
				}
				os.write(head);
				os.write(blob_data);
			} else {
				Log.getLogger().warning("ERROR - Write blob data: Cannot write NULL data.");
			}
		} catch (IOException e) {
			Log.getLogger().warning("ERROR - Write blob data." + e);
			e.printStackTrace();
		}
	}

	/**
	 * Flags every blob but the last, so a list of three is written flagged, flagged, unflagged; a
	 * null list writes nothing.
	 */
	private void writeBlobs(OutputStream os, BlobList blobs) {
		if (blobs != null) {
			for (int i = 0; i < blobs.size(); ++i) {
				writeBlob(os, blobs.get(i).getBytes(), i < blobs.size() - 1);
			}
		}
	}

	private void writeBlobsToRpcLog(BlobList blobs) {
			rpcLog.add(blobs);
	}

	/**
	 * Synchronized so frames from concurrent senders don't interleave on stdin. The message goes
	 * first, flagged only when a non-empty blob list follows, and the last blob's unflagged head
	 * ends the sequence.
	 */
	private synchronized void write(RpcMessage message, BlobList blobs) throws IOException, ProcessEngineException {
		byte [] message_bytes = null;
		try {
			message_bytes = message.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.getLogger().severe(e.toString());
		}

		if (message_bytes != null) {
			OutputStream process_std_in = getProcess().getOutputStream();
			writeBlob(process_std_in, message_bytes, blobs != null ? !blobs.isEmpty() : false);
			writeBlobs(process_std_in, blobs);

			// Recording keeps a copy of the outgoing sequence behind a log/rpc head marked write.
			if (isRpcRecording()) {
				BlobList log_blobs = new BlobList();
				try {
					org.json.JSONObject head = createRpcLogEntryHead("log", "rpc");
					head.put("direction", "write");
					log_blobs.add(new Blob(head.toString().getBytes()));
					log_blobs.add(new Blob(message_bytes));
					if (blobs != null) {
						log_blobs.addAll(blobs);
					}
					writeBlobsToRpcLog(log_blobs);
				} catch (org.json.JSONException e) {
					e.printStackTrace();
				}
			}

			// A single flush after the whole sequence pushes buffered bytes to the child; a flush
			// failure is only logged.
			try {
				process.getOutputStream().flush();
			} catch (IOException e) {
				Log.getLogger().warning("error flushing output: "+e.getMessage());
			}
		}
	}

	/**
	 * IO errors from write are wrapped in ProcessEngineException; a missing process already
	 * surfaces as one from getProcess.
	 */
	public void sendMessage(RpcMessage msg, BlobList blobs) throws ProcessEngineException {
		try {
			write(msg, blobs);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ProcessEngineException(e);
		}
	}

	public void addRpcListener(IRpcMessageListener listener)
	{
		synchronized(rpcListeners){
			if (rpcListeners.contains(listener)) return;
			rpcListeners.addElement(listener);
		}
	}

	public void removeRpcListener(IRpcMessageListener listener)
	{
		synchronized(rpcListeners){
			int ix  = rpcListeners.indexOf(listener);
			if ( ix >= 0 ) rpcListeners.remove(ix);
		}
	}

	/**
	 * A listener throwing a RuntimeException is removed from the listeners; the others are still
	 * notified.
	 */
	protected void notifyRpcListeners(RpcMessage msg, BlobList blobs){
		// Iterates a copy, so removing a listener inside the loop doesn't disturb it; listeners
		// run on the stdout reader thread.
		for (Iterator<IRpcMessageListener> i = new ArrayList<IRpcMessageListener>(rpcListeners).iterator(); i.hasNext(); ){
			IRpcMessageListener l = i.next();
			try{
				l.messageReceived(msg, blobs);
			}catch(RuntimeException e){
				Log.getLogger().warning("Unexpected exception in rpc listener " + e);
				Log.getLogger().warning("Removing buggy listener.");
				removeRpcListener(l);
			}
		}
	}

	public synchronized void addProcessStateListener(IProcessStateListener l)
	{
		synchronized(processStateListeners) {
			if (processStateListeners.contains(l)) return;
			processStateListeners.addElement(l);
		}
	}

	public synchronized void removeProcessStateListener(IProcessStateListener l)
	{
		synchronized(processStateListeners)
		{
			int ix = processStateListeners.indexOf(l);
			if (ix >= 0) processStateListeners.remove(ix);
		}
	}

	private void notifyProcessStateListeners(ProcessState old_state, ProcessState new_state, HashMap<String, String> state_info)
	{
		// Unlike the RPC listeners, this walks the live vector and drops a failing listener
		// through the iterator.
		for (Iterator<IProcessStateListener> i = processStateListeners.iterator(); i.hasNext(); ){
			IProcessStateListener l = i.next();
			try{
				l.stateChanged(old_state, new_state, state_info);
			}catch(RuntimeException e){
				Log.getLogger().warning("Unexpected exception in process state listener " + e);
				Log.getLogger().warning("Removing buggy listener.");
				i.remove();
			}
		}
	}


	/**
	 * Thread for reading process's standard output
	 *
	 */
	class OutReader extends Thread {
		/**
		 * Loops because one read may return fewer bytes than asked. It returns the full buffer
		 * length, or 0 once the stream ends, which callers treat as end of input.
		 */
		private int readChunk(InputStream in, byte[] data) throws IOException {
			int len = 0;
			int buffer_length = data.length;
			// several read attempts may be needed to fill the buffer
			while (len < buffer_length) {
				int l = in.read(data, len, buffer_length - len);
				Log.getLogger().finer("process stdout reader data - len: " + l);
				if (l == -1) return 0;
				len += l;
			};
			return len;
		}

		public void run() {
			Log.getLogger().fine("process stdout reader thread started");
			if (process != null) {
				InputStream process_std_out = process.getInputStream();
				try {
					boolean is_eof = false;
					// Each pass reads one message: frames are read while the continuation bit is
					// set, the first being the JSON message and the rest its blobs.
					while (!is_eof) {
						RpcMessage rpc_msg = null;
						BlobList blobs = new BlobList();
						byte [] head = new byte[HEAD_LENGTH];
						boolean has_next_blob = true;
						Log.getLogger().finer(">>>>>>> waiting for RPC message");
						while (has_next_blob) {
							if (readChunk(process_std_out, head) != HEAD_LENGTH) {
								is_eof = true;
								break;
							}
							has_next_blob = (head[0] & 0x80) != 0;
							// Masks off the continuation bit and joins the bytes big-endian; e.g.
							// head 80 00 01 2C gives has_next_blob true and length 300.
							int blob_length = ((head[0] & ~0x80) << 24) + ((head[1] & 0xFF) << 16) + ((head[2] & 0xFF) << 8) + (head[3] & 0xFF);
							Log.getLogger().finest("has_next_blob: " + has_next_blob + " blob_length :" + blob_length);

							byte [] ba = new byte[blob_length];
							if (readChunk(process_std_out, ba) != blob_length) {
								is_eof = true;
								break;
							}

							if (rpc_msg == null) {
								rpc_msg = com.brarovia.tad.tools.qml.preview.rpc.json.RpcMessage.fromUtf8(ba);
							} else {
								Blob blob = new Blob(ba);
								blobs.add(blob);
							}
						};
						// A message cut short by end of stream is dropped without notifying
						// anyone.
						if (!is_eof) {
							if (processState !=  ProcessState.Running) setProcessState(ProcessState.Running);
							if (isRpcRecording()) {
								boolean is_log_blobs = blobs != null;
								// frameRendered notifications are recorded with only the head and
								// message, without their blobs.
								if (rpc_msg.isNotifyRequest()) {
									RpcRequest rq = RpcRequest.fromMessage(rpc_msg);
									if (rq.getMethod().equals("frameRendered")) {
										is_log_blobs = false;
									}
								}
								BlobList blobs_with_head = new BlobList();
								org.json.JSONObject blobs_head = createRpcLogEntryHead("log", "rpc");
								blobs_head.put("direction", "read");
								blobs_with_head.add(new Blob(blobs_head.toString().getBytes()));
								byte[] message_bytes = rpc_msg.toString().getBytes("UTF-8");
								blobs_with_head.add(new Blob(message_bytes));
								if (is_log_blobs) {
									blobs_with_head.addAll(blobs);
								}
								writeBlobsToRpcLog(blobs_with_head);
							}
							notifyRpcListeners(rpc_msg, blobs);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (org.json.JSONException e) {
					e.printStackTrace();
				}
			}

			Log.getLogger().fine("Process stdout reader thread exited. Killing process.");
			// Whether stdout ended or a read failed, killProcess is run later on the SWT display
			// thread rather than on this reader thread.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					killProcess();
				}
			});

		}
	}

	/**
	 * Thread for reading process's standard error stream
	 *
	 */
	class ErrReader extends Thread {
		/**
		 * Holds the newest stderr lines, guarded by this object's lock because killProcess reads
		 * them from another thread.
		 */
		private final LinkedList<String> lastErrLines = new LinkedList<String>();
		private final int MAX_ERR_LINES_COUNT = 10;

		/**
		 * qmlpreview.process.err.log.stderr=true echoes lines to System.err. Otherwise
		 * qmlpreview.process.err.log.file appends them to that file after a dated banner, and
		 * without either they go to the logger at FINEST. Each line is also kept in lastErrLines
		 * whatever the destination.
		 */
		public void run() {
			PrintWriter err_log = null;

			boolean use_stderr = Boolean.parseBoolean(System.getProperty("qmlpreview.process.err.log.stderr"));
			String error_log_file_name = System.getProperty("qmlpreview.process.err.log.file");

			if (!use_stderr && (error_log_file_name != null)) {
				try {
					// Opened in append mode, so each run adds its banner and lines to the same
					// file; if opening fails, lines fall back to the logger.
					err_log = new PrintWriter(new BufferedWriter(new FileWriter(error_log_file_name, true)));
					err_log.println("========================================================");
					Date d = new Date();
					err_log.println(d);
					err_log.println("========================================================");
					err_log.flush();
				} catch (FileNotFoundException e) {
					Log.getLogger().warning("Cannot redirect externam QML process stderr log to file: " + error_log_file_name);
				} catch (IOException e) {
					Log.getLogger().warning("Cannot redirect externam QML process stderr log to file: " + error_log_file_name);
				}
			}
			Log.getLogger().fine("process stderr reader thread started");
			Log.getLogger().fine("process stderr redirected to: " + (use_stderr ? "stderr" :
				(error_log_file_name == null ? "FINEST logger" : error_log_file_name)));
			if (process != null) {
				InputStream is = process.getErrorStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader bisr = new BufferedReader(isr);
				String line = null;
				try {
					// Runs until stderr closes; an IOException ends the loop silently, and the
					// file is still closed afterwards.
					while ((line = bisr.readLine()) != null) {
						logErrLine(line);
						if (use_stderr) {
							System.err.println(line);
						} else if (err_log == null) {
							Log.getLogger().finest("@@@ process stderr: " + line);
						} else {
							err_log.println(line);
							err_log.flush();
						}
					}
				} catch (IOException e) {}
			}
			if (err_log != null)
				err_log.close();

			Log.getLogger().fine("Process stderr reader thread exited.");
		}

		private void logErrLine(String line) {
			synchronized (this) {
				// The oldest line is dropped once an eleventh arrives, so at most ten are kept.
				lastErrLines.add(line);
				if (lastErrLines.size() > MAX_ERR_LINES_COUNT)
					lastErrLines.pop();
			}
		}

		public LinkedList<String> getLastErrLines(){
			synchronized (this) {
				// Returns a copy taken under the lock, so the caller can use it while this thread
				// keeps appending.
				return (LinkedList<String>) lastErrLines.clone();
			}
		}

		/**
		 * Joins the kept lines with CRLF on win32 and LF elsewhere; killProcess stores the result
		 * as errOutput.
		 */
		public String getLastErrOutput() {
			String lineEnd = "\n";
			if ("win32".equals(Platform.getOS()))
				lineEnd = "\r\n";
			return Joiner.on(lineEnd).join(getLastErrLines());
		}
	}
}

/*
 * Launches the external QML preview executable for a canvas and talks to it by JSON-RPC. The
 * constructor picks the binary, builds a platform-specific library path and command line, and
 * registers a state listener. Outgoing calls (device state, scene mouse events, quit, version) are
 * given sequential ids and placed on an RpcCallsQueue, which the listener flushes once the process
 * is Running. On Terminated, the listener reports the exit code to the canvas and drops it.
 * Incoming dynamicFileContent requests are answered here with file bytes from the provider set by
 * setQmlContext, so that method must be called before the process asks for content; all other
 * messages go to the base class.
 */
package com.brarovia.tad.tools.qml.sim.process;

import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.preview.rpc.Blob;
import com.brarovia.tad.tools.qml.preview.rpc.ProcessEngine;
import com.brarovia.tad.tools.qml.preview.rpc.json.BlobList;
import com.brarovia.tad.tools.qml.preview.rpc.json.IProcessStateListener;
import com.brarovia.tad.tools.qml.preview.rpc.json.RpcMessage;
import com.brarovia.tad.tools.qml.preview.rpc.json.RpcRequest;
import com.brarovia.tad.tools.qml.preview.rpc.json.RpcResponse;
import com.brarovia.tad.tools.qml.sim.Activator;
import com.brarovia.tad.tools.qml.sim.CsCanvasForProcess;
import com.brarovia.tad.tools.qml.preview.rpc.Log;
import com.brarovia.tad.tools.qml.sim.check.RuntimeHelper;
import com.brarovia.tad.tools.qml.sim.internal.command.PreviewMouseModeAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.json.JSONException;
import org.json.JSONObject;

public class CascadesProcess extends ProcessEngine
{

	/**
	 * Optional system property whose value is put ahead of the library directories in the child's
	 * library search path.
	 */
	private static final String dll_path_prepend = System.getProperty("qmlpreview.dllpath.prepend");
	private DynamicFileContentProvider dynamicFileContentProvider = null;
	private CsCanvasForProcess         canvas;
	/**
	 * Shared by every instance, so the temporary executable copy is made at most once per JVM.
	 */
	private static File legacyQmlPreviewBinaryExecutable = null;
	/**
	 * Static, so drag state is shared by all preview processes.
	 */
	private static boolean mouseDragMode                 = false;

	class RpcProcessStateListener implements IProcessStateListener
	{

		@Override
		public void stateChanged(ProcessState old_state, ProcessState new_state, HashMap<String, String> state_info)
		{

			Log.getLogger().fine("process state changed: " + old_state + " -> " + new_state);

			if (new_state == ProcessState.Terminated) {
				// The Terminated state info must carry a numeric exitCode entry. The canvas is
				// cleared afterwards, so later scene events skip the selection update.
				int exitCode = Integer.parseInt(state_info.get("exitCode"));
				canvas.processKilled(exitCode, state_info);
				canvas = null;
			} else if (new_state == ProcessState.Running) {
				try {
					// Calls queued while the process was starting are sent once it is Running.
					rpcCallsQueue.flush();
				} catch (ProcessEngineException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private RpcCallsQueue rpcCallsQueue;

	/**
	 * Static counter shared by all instances; it is pre-incremented, so the first generated id is
	 * 1.
	 */
	static int rpcRequestSequence = 0;

	public CascadesProcess(CsCanvasForProcess canvas, String assets_path)
	{

		this.canvas = canvas;

		IProject currentProject = canvas.getProject();
		String previewExecutablePath = null;
		if (RuntimeHelper.hasQmlPreviewBinary(currentProject)) {
			previewExecutablePath = RuntimeHelper.getQmlPreviewPath(currentProject);
			// Made absolute because the binary path becomes the first process argument.
			previewExecutablePath = new File(previewExecutablePath).getAbsolutePath();

			// We need to make sure executable is ok to execute on Linux and Mac
			if (RuntimeHelper.isLegacyQmlPreviewNeeded(currentProject)) {

				try {
					previewExecutablePath = ensureLegacyPreviewBinaryExecutable(previewExecutablePath);
				} catch (IOException e) {
					throw new RuntimeException("Error creating executable process binary.", e);
				}
			}
		}
		String qmlpreview_home = RuntimeHelper.getQmlPreviewHomePath(currentProject);
		// Plain concatenation, so the home path must end with a separator. For example, "/opt/qp/"
		// yields "/opt/qp/lib" and "/opt/qp/lib/qt4/lib".
		String cascadesLibPath = qmlpreview_home + "lib";
		String qtLibPath = cascadesLibPath + "/qt4/lib";

		this.rpcCallsQueue = new RpcCallsQueue(this);

		Map<String, String> env = new HashMap<String, String>();

		String dll_key;
		String dll_path = dll_path_prepend == null ? "" : dll_path_prepend;

		// Each platform uses its own library search variable; any other OS aborts construction.
		if ("win32".equals(Platform.getOS())) {
			dll_key = "Path";
		} else if ("linux".equals(Platform.getOS())) {
			dll_key = "LD_LIBRARY_PATH";

			// Debian multiarch mesa library location
			if (!dll_path.isEmpty()) {
				dll_path += File.pathSeparator;
			}

			// On Linux with no prepend, the final value is "/usr/lib/i386-linux-gnu/mesa:<qt
			// lib>:<cascades lib>".
			dll_path += "/usr/lib/i386-linux-gnu/mesa";

		} else if ("macosx".equals(Platform.getOS())) {
			dll_key = "DYLD_LIBRARY_PATH";
		} else {
			throw new RuntimeException("Unsupported platform " + Platform.getOS());
		}

		if (!dll_path.isEmpty()) {
			dll_path += File.pathSeparator;
		}
		dll_path += qtLibPath + File.pathSeparator + cascadesLibPath;

		// The map given to the process holds only this one library-path entry.
		env.put(dll_key, dll_path);

		Log.getLogger().finer("============== QML preview process launch ===============");
		Log.getLogger().finer(dll_key+"="+dll_path);
		Log.getLogger().finer("executable: "+previewExecutablePath);

		String system_wide_assets_path = RuntimeHelper.getTargetSystemWideAssetsPath(currentProject);
		// The target path is two directories above the preview home, also by plain concatenation.
		String target_path = qmlpreview_home+"../..";

		// "3000" is passed to the binary as the value of its --DFC-timeout option.
		String[] args = new String[] { previewExecutablePath, "--assets", assets_path, "--system-wide-assets",
				system_wide_assets_path, "--target-path", target_path, "--DFC-timeout", "3000" };

		setProcessArgs(args);
		setProcessEnv(env);

		this.addProcessStateListener(new RpcProcessStateListener());
	}

	private static boolean platformRequiresExecFlag() {
		// Only Linux and Mac need the executable flag; on Windows executability depends on the file type.
		if ("linux".equals(Platform.getOS()) || "macosx".equals(Platform.getOS())) {
			return true;
		}
		return false;
	}

	private String ensureLegacyPreviewBinaryExecutable(String pathToBinary) throws IOException {

		// If we're *not* on Linux or Mac then we don't need the exec flag.
		// Otherwise if the flag is set or can be set on the binary, just run it.
		// If all that fails, copy the original file to the OS temp folder and set it executable.

		if (!platformRequiresExecFlag()) {
			return pathToBinary;
		}

		File f = new File(pathToBinary);
		// Checks are ordered from cheapest to costliest: already executable, then try to set the
		// flag for all users, and only then copy the binary to the temp folder.
		if (f.canExecute()) {
			return pathToBinary;
		}

		try {
			if (f.setExecutable(true, false)) {
				return pathToBinary;
			} else {
				return createLegacyPreviewBinaryExecutable(pathToBinary);
			}
		} catch (SecurityException ex) { // For safety
			return createLegacyPreviewBinaryExecutable(pathToBinary);
		}

	}

	// Creates a copy of specified binary in temporary directory as executable-flagged
	// file. The copy is only created once, subsequent calls to this method result in pathname
	// to the copy created during first invocation
	private String createLegacyPreviewBinaryExecutable(String pathToOrigBinary) throws IOException {

		// Locks on the class because the cached copy is static and shared across instances.
		synchronized (CascadesProcess.class) { // Need to ensure that multiple processes do not collide

			// After the first copy, pathToOrigBinary is ignored and the existing copy's path is
			// returned.
			if (legacyQmlPreviewBinaryExecutable == null) {

				// Extension for easier recognition of the binary
				String tmpSuffix = ".bin";
				if ("win32".equals(Platform.getOS())) {
					tmpSuffix = ".exe"; // If we're on windows, we need properly named binary
				}
				// deleteOnExit removes the copy when the JVM exits normally.
				legacyQmlPreviewBinaryExecutable = File.createTempFile("qmlpreview-", tmpSuffix);
				legacyQmlPreviewBinaryExecutable.deleteOnExit();

				copyFile(new File(pathToOrigBinary), legacyQmlPreviewBinaryExecutable);

				if (platformRequiresExecFlag()) {
					legacyQmlPreviewBinaryExecutable.setExecutable(true, false);
				}
			}

			return legacyQmlPreviewBinaryExecutable.getAbsolutePath();
		}
	}

	private static void copyFile(File orig, File temp) throws IOException {

		InputStream in = null;
		OutputStream out = null;

		try {
			in = new FileInputStream(orig);
			out = new FileOutputStream(temp);

			byte[] buf = new byte[1024];
			int len;
			// Copies in 1 KB chunks until read returns -1 at end of file.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			// Both streams are closed even if the copy fails part way; each is checked because
			// opening either one may have failed.
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	Object callRpc(RpcRequest rq, BlobList blobs) throws ProcessEngineException
	{

		// Keeps an id the caller already set; otherwise assigns the next sequence number. The id
		// is returned so a reply can be matched to its request. If the JSON access fails, it may
		// return null.
		Object rq_id = null;
		try {
			rq_id = rq.getId();
			if (rq_id == null) {
				rq_id = ++rpcRequestSequence;
				rq.setId(rq_id);
			}

			rpcCallsQueue.enqueue(rq, blobs);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rq_id;
	}

	public void setDeviceState(DeviceState deviceState, int frameMarker) throws ProcessEngineException
	{

		// Requests are dropped only once the process is past Running (for example, terminated).
		// Before Running they are queued and flushed later.
		if (this.getProcessState() != ProcessState.Running && this.getProcessState() != ProcessState.Creating && this.getProcessState() != ProcessState.NotCreated) return;

		try {
			Log.getLogger().fine("============== setDeviceState: " + deviceState.fileName+" ===============");
			RpcRequest rq = new RpcRequest();
			rq.setMethod("setState");
			Map<String, Object> params = deviceState.asMap();
			// The frame marker is added to the device-state parameters before they are sent.
			params.put("frameMarker", frameMarker);
			rq.setParams(params);
			callRpc(rq, null);

		} catch (JSONException e) {
			e.printStackTrace();
			throw new ProcessEngineException(e);
		}
	}

	public void onQmlPreviewSceneEvent(Event swt_event, Point sceneCoords, PreviewMouseModeAction.MouseMode mouseMode) throws ProcessEngineException
	{
		try {
			RpcRequest rq = new RpcRequest();
			rq.setMethod("qmlPreviewSceneEvent");

			Map<String, Object> params = new HashMap<String, Object>();

			// leave drag mode when the first mouse button is no longer held
			if ((swt_event.stateMask & 0x00080000) == 0) { // SWT.BUTTON1 is not pressed
				mouseDragMode = false;
			}

			if (swt_event.type == SWT.MouseDown) {
				params.put("type", "mouseDown");
				mouseDragMode = true;
			} else if (swt_event.type == SWT.MouseUp) {
				params.put("type", "mouseUp");
				mouseDragMode = false;
			} else if (mouseDragMode && swt_event.type == SWT.MouseMove) {
				params.put("type", "mouseMove");
			} else {
				return;
			}

			params.put("x", sceneCoords.x);
			params.put("y", sceneCoords.y);
			params.put("time", swt_event.time);

			if (mouseMode == PreviewMouseModeAction.MouseMode.SELECTION) {
				params.put("action", "selection");
			} else {
				// In touch mode, the controller's scene selection is cleared first. The null check
				// covers a canvas dropped after termination.
				if (canvas != null) {
					canvas.getController().updateSceneSelection(null);
				}
				params.put("action", "touch");
			}

			rq.setParams(params);
			callRpc(rq, null);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ProcessEngineException(e);
		}
	}

	public void stop() throws ProcessEngineException
	{
		RpcRequest rq = new RpcRequest();
		try {
			rq.setMethod("quitApplication");
			callRpc(rq, null);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ProcessEngineException(e);
		}
	}

	/**
	 * Only queues the request; the version string comes back asynchronously through
	 * notifyRpcListeners.
	 */
	public void getVersion() throws ProcessEngineException
	{
		RpcRequest rq = new RpcRequest();
		try {
			rq.setMethod("versionString");
			callRpc(rq, null);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ProcessEngineException(e);
		}
	}

	@Override
	protected void notifyRpcListeners(RpcMessage message, BlobList blobs)
	{
		Log.getLogger().finer("============== Message received ===============");
		Log.getLogger().finer(message.toString());

		for (int i = 0; i < blobs.size(); i++) {
			Blob blob = blobs.get(i);
			byte[] data = blob.getBytes();
			Log.getLogger().finer("#"+i+" blob size: "+data.length);
		}

		boolean call_super = true;

		if (message.isRequest()) {
			RpcRequest rq = RpcRequest.fromMessage(message);
			try {
				// Only requests that expect a reply are handled here; notifications go to the base
				// class.
				if (!rq.isNotify()) {
					Object rq_id = rq.getId();
					String method = rq.getMethod();
					// todo: generate rpc exception when get unknown method;
					if (method.equals("dynamicFileContent")) {
						// Answered locally, so the request is not forwarded to the base class.
						call_super = false;

						JSONObject params = rq.getParamsAsJsonObject();
						String file_url = params.getString("fileUrl");
						String uia_resolved_file_url = null;
						if (params.has("uiaResolvedFileUrl")) {
							uia_resolved_file_url = params.getString("uiaResolvedFileUrl");
						}
						RpcResponse resp = new RpcResponse();
						resp.setId(rq_id);
						BlobList resp_blobs = null;
						try {
							// On success, the reply's result holds just the method name, and the
							// file bytes travel as one blob. On a provider error, the reply
							// carries error code 0 with the message and no blobs.
							byte[] file_content = dynamicFileContentProvider.getContentForUrl(file_url, uia_resolved_file_url);
							JSONObject result = new JSONObject();
							result.put("method", method);
							resp.setResult(result);

							resp_blobs = new BlobList();
							resp_blobs.add(new Blob(file_content));

						} catch (DynamicFileContentProvider.DynamicFileContentException e) {
							Activator.log(IStatus.ERROR, null, e);
							resp.setError(com.brarovia.tad.tools.qml.preview.rpc.json.Error.createError(0, e.getMessage(), null));
						}

						// Replies go through the same queue as outgoing calls.
						rpcCallsQueue.enqueue(resp, resp_blobs);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ProcessEngineException e) {
				e.printStackTrace();
			}
		}

		if (call_super) {
			super.notifyRpcListeners(message, blobs);
		}
	}

	public void setQmlContext(IQMLModelContext context)
	{
		// A new provider replaces any earlier one, so later content requests resolve against this
		// context.
		dynamicFileContentProvider = new DynamicFileContentProvider(context);
	}
}

/*
 * Drives a ProcessEngine end to end against a preview binary installed into a temporary SDK
 * layout, over the process's real pipes. The RPC listener plays the editor side: it answers
 * dynamicFileContent requests itself and queues every other request, which the test thread takes
 * in order with a timeout. A setState request must yield a SetStateBegin notice and then a
 * rendered frame, checked by size and first pixel. quitApplication followed by killProcess must
 * leave the engine Terminated with exit code 0.
 */
package com.brarovia.tad.tools.qml.preview.rpc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarovia.tad.tools.qml.preview.rpc.json.BlobList;
import com.brarovia.tad.tools.qml.preview.rpc.json.RpcRequest;
import com.brarovia.tad.tools.qml.preview.rpc.json.RpcResponse;
import com.brarovia.tad.tools.qml.stubs.qmlpreview.QmlPreviewSdkLayout;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ProcessEngine against the preview process stand-in, over real pipes. */
class ProcessEngineTest {

    @TempDir
    Path dir;

    @Test
    void setStateRoundTripAndQuit() throws Exception {
        Path bin = QmlPreviewSdkLayout.install(dir.resolve("sdk/qnx6"));
        Path assets = Files.createDirectories(dir.resolve("assets"));
        final byte[] qml = "import bb.cascades 1.0\nPage {\n}\n".getBytes(StandardCharsets.UTF_8);
        final ProcessEngine eng = new ProcessEngine();
        // The arguments reach the process unchanged; both asset folders end in a slash, and the
        // target path is the sdk folder above qnx6.
        eng.setProcessArgs(new String[] { bin.toString(), "--assets", assets + "/", "--system-wide-assets",
                dir.resolve("sdk/qnx6/usr/share/assets") + "/", "--target-path", dir + "/sdk", "--DFC-timeout", "3000" });
        // Filled on the listener's thread and drained by next on the test thread, so the queue
        // hands requests across threads.
        final BlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]>();
        final Map<String, String> terminated = new HashMap<String, String>();
        eng.addRpcListener((msg, blobs) -> {
            RpcRequest rq = RpcRequest.fromMessage(msg);
            try {
                // Only dynamicFileContent is answered here; those requests never reach the queue,
                // so the test sees only the requests it asserts on.
                if (rq != null && rq.getMethod().equals("dynamicFileContent")) {
                    // answered as CascadesProcess does, from the "editor buffer"
                    RpcResponse resp = new RpcResponse();
                    // The response reuses the request id, and the QML text goes out as its only
                    // blob.
                    resp.setId(rq.getId());
                    resp.setResult(new JSONObject().put("method", "dynamicFileContent"));
                    BlobList content = new BlobList();
                    content.add(new Blob(qml));
                    eng.sendMessage(resp, content);
                } else if (rq != null) {
                    received.add(new Object[] { rq, blobs });
                }
            } catch (Exception e) {
                // Checked exceptions from sendMessage are rethrown unchecked, since the listener
                // lambda cannot throw them.
                throw new RuntimeException(e);
            }
        });
        // Keeps the info map only on the transition into Terminated; exitCode is read from it at
        // the end.
        eng.addProcessStateListener((o, n, info) -> {
            if (n == ProcessEngine.ProcessState.Terminated) {
                terminated.putAll(info);
            }
        });
        eng.startProcess();

        RpcRequest info = (RpcRequest) next(received)[0];
        assertEquals("internal.processInfo", info.getMethod());
        assertTrue(info.getParamsAsJsonObject().getJSONObject("application").getJSONObject("features")
                .getBoolean("isMouseEventSupport"));
        assertEquals(ProcessEngine.ProcessState.Running, eng.getProcessState());

        RpcRequest setState = new RpcRequest();
        setState.setId("1");
        setState.setMethod("setState");
        setState.setParams(new JSONObject().put("file", "asset:///main.qml").put("width", 40).put("height", 30)
                .put("scale", 1).put("orientation", "LANDSCAPE").put("themeString", "dark").put("frameMarker", 7));
        // A null blob list sends the message with no payload.
        eng.sendMessage(setState, null);

        RpcRequest begin = (RpcRequest) next(received)[0];
        assertEquals("SetStateBegin", begin.getParamsAsJsonObject().getString("name"));
        // The frame comes back 30 wide and 40 high, the reverse of the 40 by 30 sent with
        // LANDSCAPE, and keeps frameMarker 7.
        Object[] frame = next(received);
        JSONObject params = ((RpcRequest) frame[0]).getParamsAsJsonObject();
        assertEquals("frameRendered", ((RpcRequest) frame[0]).getMethod());
        assertEquals(Arrays.asList(30, 40, 7),
                Arrays.asList(params.getInt("width"), params.getInt("height"), params.getInt("frameMarker")));
        byte[] rgb = ((BlobList) frame[1]).get(0).getBytes();
        // Three bytes per pixel: 30 * 40 * 3 = 3600 bytes.
        assertEquals(30 * 40 * 3, rgb.length);
        assertArrayEquals(new byte[] { 0x12, 0x12, 0x12 }, Arrays.copyOf(rgb, 3));

        RpcRequest quit = new RpcRequest();
        quit.setMethod("quitApplication");
        eng.sendMessage(quit, null);
        // what the UI thread does once the reader sees the end of stdout
        eng.killProcess();
        assertEquals("0", terminated.get("exitCode"));
        assertEquals(ProcessEngine.ProcessState.Terminated, eng.getProcessState());
    }

    /**
     * Waits up to 20 seconds for the next queued request and fails with a message instead of
     * hanging when none comes.
     */
    private static Object[] next(BlockingQueue<Object[]> q) throws InterruptedException {
        Object[] m = q.poll(20, TimeUnit.SECONDS);
        assertTrue(m != null, "no message from the preview process");
        return m;
    }
}

/*
 * Interactive test driver. main reads six required path options, configures a ProcessEngine with a
 * library search path and qmlpreview command-line arguments, starts it, and then sends each
 * non-blank, non-comment line from standard input as a JSON-RPC request through callRpc. Received
 * messages are printed and their blobs saved by RpcMessageListener, while an anonymous listener
 * logs state changes. If any option is missing, main returns before the engine is created.
 */
package com.brarovia.tad.tools.qml.preview.test;

import com.brarovia.tad.tools.qml.preview.rpc.ProcessEngine;
import com.brarovia.tad.tools.qml.preview.rpc.json.IProcessStateListener;
import com.brarovia.tad.tools.qml.preview.rpc.json.RpcMessage;
import com.brarovia.tad.tools.qml.preview.rpc.json.RpcRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;

public class RpcClient {

    /**
     * Encodes one line of text as UTF-8 and parses it through fromUtf8, then keeps it only as a
     * request. Encoding, engine and JSON failures are printed, so the input loop carries on with
     * the next line.
     */
    static void callRpc(ProcessEngine eng, String jsonText) {
        try {
            RpcMessage msg = RpcMessage.fromUtf8(jsonText.getBytes("UTF-8"));

            RpcRequest rq = RpcRequest.fromMessage(msg);

            eng.sendMessage(rq, null);

            System.out.println(">>>>>>>>>>>>>>>>>> Message sent >>>>>>>>>>>>>>>>>>");
            System.out.println(rq.toString());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ProcessEngine.ProcessEngineException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] argv) {

        String qt_path = null;
        String cascades_path = null;
        String target_path = null;
        String assets_path = null;
        String sw_assets_path = null;
        String qmlpreview_path = null;

        // The bound stops one short of the end so that each option's value at i+1 exists; with 12
        // arguments i runs from 0 to 10. A lone final argument is never examined or reported.
        for (int i = 0; i < argv.length-1; i++) {
            // parse arguments
            String arg = argv[i];

            System.err.println("arg: " + arg);

            if (arg.equals("--qt-path")) {
                // The pre-increment consumes the value, so the next iteration starts at the
                // following option.
                qt_path = argv[++i];
            } else if (arg.equals("--cascades-path")) {
                cascades_path = argv[++i];
            } else if (arg.equals("--target-path")) {
                target_path = argv[++i];
            } else if (arg.equals("--assets-path")) {
                assets_path = argv[++i];
            } else if (arg.equals("--system-wide-assets-path")) {
                sw_assets_path = argv[++i];
            } else if (arg.equals("--qmlpreview-path")) {
                qmlpreview_path = argv[++i];
            } else {
                // Only the unknown token is skipped, so the token after it is treated as the next
                // option name.
                System.err.println("Invalid parameter: " + arg);
            }
        }

        if (qt_path == null) {
            System.err.println("Missing parameter: --qt-path");
            return;
        }
        if (cascades_path == null) {
            System.err.println("Missing parameter: --cascades-path");
            return;
        }
        if (target_path == null) {
            System.err.println("Missing parameter: --target-path");
            return;
        }
        if (assets_path == null) {
            System.err.println("Missing parameter: --assets-path");
            return;
        }
        if (sw_assets_path == null) {
            System.err.println("Missing parameter: --system-wide-assets-path");
            return;
        }
        if (qmlpreview_path == null) {
            System.err.println("Missing parameter: --qmlpreview-path");
            return;
        }

        ProcessEngine eng = new ProcessEngine();

        // set environment variables for qmlpreview process
        Map<String, String> env = new HashMap<String, String>();
        String os = System.getProperty("os.name").toLowerCase();
        String dll_key = "LD_LIBRARY_PATH";
        // On an os.name such as "windows 10", the library search variable is Path; everywhere else
        // it stays LD_LIBRARY_PATH.
        if (os.indexOf("win") >= 0) {
            dll_key = "Path";
        }
        // File.pathSeparator is ';' on Windows and ':' elsewhere, so the paths /a and /b become
        // "/a:/b" on Linux.
        String dll_path = qt_path + File.pathSeparator + cascades_path;
        env.put(dll_key, dll_path);

        eng.setProcessEnv(env);

        // set command line arguments for qmlpreview process
        String[] args = new String[] {
            qmlpreview_path,
            "--assets", assets_path,
            "--system-wide-assets", sw_assets_path,
            "--target-path", target_path,
            "--no-dynamic-file-content"
        };

        // The first element is the executable path and the rest are its flags.
        eng.setProcessArgs(args);
        eng.addProcessStateListener(new IProcessStateListener() {
            @Override
            public void stateChanged(ProcessEngine.ProcessState old_state, ProcessEngine.ProcessState new_state, HashMap<String, String> state_info) {
                System.err.println("process state changed: " + old_state + " -> " + new_state);

                if (new_state != ProcessEngine.ProcessState.Terminated) {
                    ProcessEngine.ProcessState state = ProcessEngine.ProcessState.Running;
                }
            }
        });
        // This listener prints each received message and writes each attached blob to a numbered
        // file.
        eng.addRpcListener(new RpcMessageListener());

        try {
            eng.startProcess();

            // now ready for RPC commands given by user via command line
            Scanner sc = new Scanner(System.in);

            // hasNextLine blocks until input arrives and returns false at end of input, which ends
            // the loop.
            while (sc.hasNextLine()) {

                String line = sc.nextLine();

                // ignore empty or comment lines
                if (line != null && line.length() > 0 && line.charAt(0) != '#') {
                    callRpc(eng, line);
                }
            }

            sc.close();

        } catch (ProcessEngine.ProcessEngineException e) {
            e.printStackTrace();
        }
    }

}

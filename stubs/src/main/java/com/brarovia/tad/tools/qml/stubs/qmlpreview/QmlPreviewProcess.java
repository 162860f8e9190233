/*
 * Stand-in for the preview renderer process (bin/qmlpreview of the SDK's preview runtime), which
 * cannot be had. It renders no QML: it speaks the preview's framed JSON-RPC on stdin/stdout, gets
 * the edited file's text, and answers each setState with a plain frame of the requested size in the
 * theme's colour. QmlPreviewSdkLayout writes the launcher script that starts it.
 * To try the preview's error paths, a line comment in the QML text orders it instead of a frame:
 * "// qmlpreview stand-in: exception MESSAGE" sends an exception notification with MESSAGE at that
 * line, "// qmlpreview stand-in: exit CODE" ends the process with exit code CODE.
 */
package com.brarovia.tad.tools.qml.stubs.qmlpreview;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Arguments as the preview passes them: --assets DIR/ --system-wide-assets DIR/ --target-path DIR
 * --DFC-timeout MS, or --no-dynamic-file-content (the file is then read from disk). stdout carries
 * only RPC frames; logs go to stderr.
 */
public class QmlPreviewProcess {

    static final byte[] BRIGHT = { (byte) 0xF8, (byte) 0xF8, (byte) 0xF8 };
    static final byte[] DARK = { 0x12, 0x12, 0x12 };
    static final Pattern COMMENT = Pattern.compile("(?s)/\\*.*?\\*/|//[^\n]*");
    static final Pattern HOOK = Pattern.compile("toolSupportQmlPreviewContext\\s*:\\s*\\(");
    static final Pattern ORDER = Pattern.compile("//\\s*qmlpreview stand-in:\\s*(exception|exit)\\s+([^\n]*)");

    /** A message: its JSON (blob 0) and the binary blobs after it. EOF is the end of stdin. */
    static final class Message {
        static final Message EOF = new Message(null, null);
        final JSONObject json;
        final List<byte[]> blobs;

        Message(JSONObject json, List<byte[]> blobs) {
            this.json = json;
            this.blobs = blobs;
        }
    }

    private final OutputStream out;
    private final BlockingQueue<Message> incoming = new LinkedBlockingQueue<Message>();
    private final Deque<Message> deferred = new ArrayDeque<Message>();
    private Path assets = Paths.get(".");
    private boolean dynamicFileContent = true;
    private long dfcTimeout = 3000;
    private int requestSequence;
    private int frameWidth;
    private int frameHeight;
    private JSONObject rootContext;
    private boolean exiting;
    private int exitCode;

    QmlPreviewProcess(OutputStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        OutputStream rpcOut = new BufferedOutputStream(new FileOutputStream(FileDescriptor.out));
        // nothing but frames may reach stdout
        System.setOut(System.err);
        QmlPreviewProcess p = new QmlPreviewProcess(rpcOut);
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--assets") && i + 1 < args.length) {
                p.assets = Paths.get(args[++i]);
            } else if (args[i].equals("--DFC-timeout") && i + 1 < args.length) {
                p.dfcTimeout = Long.parseLong(args[++i]);
            } else if (args[i].equals("--no-dynamic-file-content")) {
                p.dynamicFileContent = false;
            } else if (args[i].equals("--system-wide-assets") || args[i].equals("--target-path")) {
                i++;
            } else {
                System.err.println("qmlpreview stand-in: unknown argument " + args[i]);
            }
        }
        p.startReader(new DataInputStream(System.in));
        p.run();
        rpcOut.close();
        System.exit(p.exitCode);
    }

    void startReader(final DataInputStream in) {
        Thread reader = new Thread("rpc-reader") {
            @Override
            public void run() {
                try {
                    while (true) {
                        incoming.put(readMessage(in));
                    }
                } catch (EOFException e) {
                    // stdin closed
                } catch (Exception e) {
                    System.err.println("qmlpreview stand-in: bad frame: " + e);
                }
                incoming.add(Message.EOF);
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    static Message readMessage(DataInputStream in) throws IOException {
        JSONObject json = null;
        List<byte[]> blobs = new ArrayList<byte[]>();
        boolean more = true;
        while (more) {
            int head = in.readInt();
            more = (head & 0x80000000) != 0;
            byte[] data = new byte[head & 0x7FFFFFFF];
            in.readFully(data);
            if (json == null) {
                json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            } else {
                blobs.add(data);
            }
        }
        return new Message(json, blobs);
    }

    synchronized void send(JSONObject json, byte[]... blobs) throws IOException {
        List<byte[]> all = new ArrayList<byte[]>();
        all.add(json.toString().getBytes(StandardCharsets.UTF_8));
        all.addAll(Arrays.asList(blobs));
        for (int i = 0; i < all.size(); i++) {
            byte[] b = all.get(i);
            int head = b.length | (i < all.size() - 1 ? 0x80000000 : 0);
            out.write(new byte[] { (byte) (head >>> 24), (byte) (head >>> 16), (byte) (head >>> 8), (byte) head });
            out.write(b);
        }
        out.flush();
    }

    void notification(String method, JSONObject params, byte[]... blobs) throws IOException {
        send(new JSONObject().put("method", method).put("params", params), blobs);
    }

    /** Handles messages until quitApplication or the end of stdin. */
    void run() throws IOException, InterruptedException {
        JSONObject features = new JSONObject().put("isNotifySetState", true).put("isMouseEventSupport", true);
        notification("internal.processInfo", new JSONObject().put("application",
                new JSONObject().put("name", "qmlpreview stand-in").put("features", features)));
        while (true) {
            Message m = deferred.isEmpty() ? incoming.take() : deferred.poll();
            if (m == Message.EOF) {
                return;
            }
            String method = m.json.optString("method", null);
            JSONObject params = m.json.optJSONObject("params");
            if ("quitApplication".equals(method)) {
                return;
            } else if ("setState".equals(method)) {
                setState(params);
                if (exiting) {
                    return;
                }
            } else if ("qmlPreviewSceneEvent".equals(method)) {
                sceneEvent(params);
            } else {
                System.err.println("qmlpreview stand-in: not handled: " + m.json);
            }
        }
    }

    void setState(JSONObject params) throws IOException, InterruptedException {
        int marker = params.getInt("frameMarker");
        notification("notify", new JSONObject().put("name", "SetStateBegin")
                .put("data", new JSONObject().put("frameMarker", marker)));
        String file = params.getString("file");
        String text;
        try {
            text = dynamicFileContent ? requestFileContent(file) : new String(Files.readAllBytes(toPath(file)), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            notification("exception", new JSONObject().put("data",
                    new JSONArray().put(file + ": Cannot load file: " + e.getMessage())));
            return;
        }
        if (text == null) {
            return; // stdin ended while waiting
        }
        Matcher order = ORDER.matcher(text);
        if (order.find()) {
            String arg = order.group(2).trim();
            if (order.group(1).equals("exit")) {
                System.err.println("qmlpreview stand-in: exit " + arg + ", as the QML text orders");
                exitCode = Integer.parseInt(arg);
                exiting = true;
                return;
            }
            // as the renderer reports errors: the temporary copy it loads, the line, the message
            Path p = toPath(file);
            int line = text.substring(0, order.start()).split("\n", -1).length;
            notification("exception", new JSONObject().put("data", new JSONArray()
                    .put(p.resolveSibling(".preview-" + p.getFileName() + "~").toUri() + ":" + line + ": " + arg)));
            return;
        }
        rootContext = rootContext(text);
        int w = params.getInt("width");
        int h = params.getInt("height");
        if ("LANDSCAPE".equals(params.optString("orientation"))) {
            int t = w;
            w = h;
            h = t;
        }
        byte[] colour = params.optString("themeString").startsWith("dark") ? DARK : BRIGHT;
        byte[] rgb = new byte[w * h * 3];
        for (int i = 0; i < rgb.length; i += 3) {
            System.arraycopy(colour, 0, rgb, i, 3);
        }
        frameWidth = w;
        frameHeight = h;
        notification("frameRendered", new JSONObject().put("width", w).put("height", h).put("frameMarker", marker), rgb);
    }

    /**
     * Asks the IDE for the text of the file and waits up to the DFC timeout for the reply; other
     * messages arriving meanwhile are handled afterwards. Returns null if stdin ends first.
     */
    String requestFileContent(String file) throws IOException, InterruptedException {
        String id = Integer.toString(++requestSequence);
        JSONObject params = new JSONObject().put("fileUrl", file);
        if (file.startsWith("asset:")) {
            params.put("uiaResolvedFileUrl", toPath(file).toUri().toString());
        }
        send(new JSONObject().put("id", id).put("method", "dynamicFileContent").put("params", params));
        long deadline = System.currentTimeMillis() + dfcTimeout;
        while (true) {
            Message m = incoming.poll(Math.max(0, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (m == null) {
                throw new IOException("no dynamicFileContent reply within " + dfcTimeout + " ms");
            }
            if (m == Message.EOF) {
                deferred.add(m);
                return null;
            }
            if (m.json.has("method") || !id.equals(String.valueOf(m.json.opt("id")))) {
                deferred.add(m);
                continue;
            }
            JSONObject error = m.json.optJSONObject("error");
            if (error != null) {
                throw new IOException(error.optString("message"));
            }
            if (m.blobs.isEmpty()) {
                throw new IOException("dynamicFileContent reply without content");
            }
            return new String(m.blobs.get(0), StandardCharsets.UTF_8);
        }
    }

    /** asset:///a/b.qml is a/b.qml under the assets folder; file: URLs name the file itself. */
    Path toPath(String file) {
        if (file.startsWith("asset:")) {
            return assets.resolve(file.substring("asset:".length()).replaceFirst("^/+", "")).toAbsolutePath();
        }
        if (file.startsWith("file:")) {
            return Paths.get(URI.create(file));
        }
        return assets.resolve(file).toAbsolutePath();
    }

    /**
     * A click in selection mode selects the root object, the only one this stand-in shows: its
     * geometry is the whole frame and its context is the value of its selection hook (its text range
     * in the edited file). Scene events are logged on stderr.
     */
    void sceneEvent(JSONObject params) throws IOException {
        System.err.println("qmlpreview stand-in: " + params.optString("action") + " " + params.optString("type") + " at "
                + params.optInt("x") + "," + params.optInt("y"));
        if (!"selection".equals(params.optString("action")) || !"mouseDown".equals(params.optString("type"))) {
            return;
        }
        int x = params.getInt("x");
        int y = params.getInt("y");
        if (frameWidth == 0 || x < 0 || y < 0 || x >= frameWidth || y >= frameHeight) {
            return;
        }
        JSONObject selected = new JSONObject().put("geometry",
                new JSONObject().put("x", 0).put("y", 0).put("w", frameWidth).put("h", frameHeight));
        if (rootContext != null) {
            selected.put("toolSupportQmlPreviewContext", rootContext);
        }
        notification("qmlComponentSelected", selected);
    }

    /**
     * The root object's context: the value of the first selection hook (property
     * toolSupportQmlPreviewContext: ({...})) that the IDE's preprocessing puts in each object, or,
     * in text without hooks, the range from the first object's type name to its closing brace.
     */
    static JSONObject rootContext(String text) {
        Matcher hook = HOOK.matcher(text);
        if (hook.find()) {
            return (JSONObject) new JSONTokener(text.substring(hook.end())).nextValue();
        }
        int[] range = rootObjectRange(text);
        return range == null ? null
                : new JSONObject().put("selection", new JSONObject().put("start", range[0]).put("end", range[1]));
    }

    /** Start and end offsets of the first object (Type { ... }) in QML text, or null. */
    static int[] rootObjectRange(String text) {
        // comments are blanked out, keeping every offset
        String code = COMMENT.matcher(text).replaceAll(m -> " ".repeat(m.group().length()));
        int brace = code.indexOf('{');
        int end = code.lastIndexOf('}');
        if (brace < 0 || end < brace) {
            return null;
        }
        int start = brace;
        while (start > 0 && Character.isWhitespace(code.charAt(start - 1))) {
            start--;
        }
        while (start > 0 && (Character.isJavaIdentifierPart(code.charAt(start - 1)) || code.charAt(start - 1) == '.')) {
            start--;
        }
        return new int[] { start, end + 1 };
    }
}

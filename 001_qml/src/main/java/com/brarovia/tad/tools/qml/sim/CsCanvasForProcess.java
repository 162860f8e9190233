/*
 * Shows frames rendered by an external preview process in a scrollable, zoomable SWT canvas, and
 * forwards mouse input back to that process. Changes on the shared state model reach
 * propertyChange, which calls requestRenderFrame; that opens a CascadesProcess when none is
 * running and sends it the device state with a new frame marker. The RPC listener registered in
 * open() turns frameRendered pixel buffers into ImageData and hands them through an
 * AtomicReference to the paint listener, which builds an Image and draws the visible part scaled
 * and centred, with a selection highlight and a warning shade on top. processKilled logs failed
 * exits, frees the images and restarts the process when restartProcessDelayed asked for it.
 * runLRUCleanup frees the images of the least recently refreshed hidden canvases beyond a fixed
 * limit.
 */
package com.brarovia.tad.tools.qml.sim;

import com.qnx.tools.bbt.core.device.IDeviceDescriptor;
import com.brarovia.tad.tools.qml.core.IQMLModelContext;
import com.brarovia.tad.tools.qml.core.IVisualEditorDisplay;
import com.brarovia.tad.tools.qml.core.QMLCoreAPI;
import com.brarovia.tad.tools.qml.core.model.IModelInfo;
import com.brarovia.tad.tools.qml.core.util.SWTUtil;
import com.brarovia.tad.tools.qml.parser.TextRange;
import com.brarovia.tad.tools.qml.preview.rpc.Blob;
import com.brarovia.tad.tools.qml.preview.rpc.IRpcMessageListener;
import com.brarovia.tad.tools.qml.preview.rpc.Log;
import com.brarovia.tad.tools.qml.preview.rpc.ProcessEngine;
import com.brarovia.tad.tools.qml.preview.rpc.json.BlobList;
import com.brarovia.tad.tools.qml.preview.rpc.json.RpcMessage;
import com.brarovia.tad.tools.qml.preview.rpc.json.RpcRequest;
import com.brarovia.tad.tools.qml.sim.check.RuntimeHelper;
import com.brarovia.tad.tools.qml.sim.internal.command.PreviewController;
import com.brarovia.tad.tools.qml.sim.internal.command.PreviewMouseModeAction;
import com.brarovia.tad.tools.qml.sim.internal.command.PreviewStateModel;
import com.brarovia.tad.tools.qml.sim.process.CascadesProcess;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a change listener on the controller's state model for its whole life; it removes
 * itself in the dispose listener.
 */
public final class CsCanvasForProcess extends Canvas
      implements PropertyChangeListener {
   /**
    * Kept in fields so the dispose listener can remove exactly these instances again.
    */
   private Listener disableDefaultWheelScrollListener;
   private Listener mouseListener;
   private Listener mouseMoveListener;
   private Listener keyUpDownListener;

   // Controller
   private final PreviewController controller;

   // Process
   private CascadesProcess process;
   
   // Process features
   private final HashMap<String, Boolean> processFeatures = new HashMap<String, Boolean>();
   /**
    * Keys looked up in processFeatures, which is filled from the process's internal.processInfo
    * notification; a key the process did not report counts as unavailable.
    */
   private final String FEATURE_NOTIFY_SET_STATE = "isNotifySetState";
   private final String FEATURE_MOUSE_EVENT_SUPPORT = "isMouseEventSupport";

   // Resources
   private final Cursor handCursor;
   private final Cursor arrowCursor;
   private Color backgroundColor;
   /**
    * image holds the whole last frame; imageSlice holds only the visible part of it, copied at
    * unscaled size, and is thrown away whenever the image or the positioning changes.
    */
   private Image image;
   private Image imageSlice;
   /**
    * Set in the RPC listener and emptied by paint with getAndSet(null), so only the newest frame
    * waits and each one becomes an Image at most once.
    */
   private AtomicReference<ImageData> imageDataRef = new AtomicReference<ImageData>();
   /**
    * True once paint has found no image and asked the controller for a preview source; cleared
    * when a frame arrives, so further paints without an image do not repeat the request.
    */
   private boolean renderRequestPending = false;
   /**
    * Holds the negated scroll bar selections. It is negative when the scaled image is larger than
    * the viewport and scrolled, and zero or positive when the image fits, which the coordinate
    * code ignores.
    */
   private Point scrollOrigin = new Point(0,0);
   /**
    * Previous pointer position while button 1 is dragged outside touch mode; null when no drag is
    * in progress.
    */
   private Point lastMovePoint = null;
   
   /**
    * runLRUCleanup lets at most this many hidden canvases keep their images.
    */
   private static final int maxHiddenCanvasImages = 4;
   /**
    * Read by runLRUCleanup for every hidden canvas; volatile so each read sees the latest write.
    */
   private volatile long lastImageRefreshTimestamp;

   /**
    * Guarded by this canvas's monitor; set by restartProcessDelayed and consumed in processKilled.
    */
   private boolean restartProcessAfterKill = false;

   public CsCanvasForProcess(final Composite parent, PreviewController controller)
         throws Throwable {
      // NO_BACKGROUND because paint fills the client area itself; the scroll bars are driven by
      // recalcPositioning.
      super(parent, SWT.NO_BACKGROUND | SWT.V_SCROLL | SWT.H_SCROLL
            | SWT.DOUBLE_BUFFERED);
      this.controller = controller;
      imageSlice = null;
      // These cursors and the colour belong to this canvas and are disposed in the dispose
      // listener.
      arrowCursor = new Cursor(getDisplay(), SWT.CURSOR_ARROW);
      handCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
      backgroundColor = new Color(parent.getDisplay(), 200, 200, 200);
      this.setBackground(backgroundColor);
      // A new canvas starts as just refreshed, so runLRUCleanup does not pick it first.
      setLastImageRefreshTimestamp();
      installListeners();
      attachStateModelListener();
   }
   
   /**
    * Called when the preview process ends. Clearing process means the next requestRenderFrame
    * opens a fresh one.
    */
   public void processKilled(int exitCode, HashMap<String, String> processInfo) {
      if (process != null) {
         process.savePostmortalInfo();
      }
      process = null;
      
      // A non-zero exit code builds a report from the process info map and the project's tool
      // versions, logs it as a warning and shows it in the controller.
      if (exitCode != 0) {
         // collect details about the failed process for the log
         final String bbndkVersion = RuntimeHelper.getNDKVersion();
         final String targetVersion =
               RuntimeHelper.getTargetVersion(this.getProject()).toString();
         final String fileName = getStateModel().getDeviceState().fileName;
         final String errOutput = processInfo.get("errOutput");
         final String commandLine = processInfo.get("commandLine");
         String lineEnd = "\n";
         // Windows line endings on win32, newline elsewhere.
         if ("win32".equals(Platform.getOS())) {
            lineEnd = "\r\n";
         }
         StringBuilder sb = new StringBuilder();
         sb.append("qmlpreview process terminated with exit code " + exitCode).append(lineEnd);
         sb.append("Process command line: " + commandLine).append(lineEnd);
         sb.append("BBNDK version: " + bbndkVersion).append(lineEnd);
         sb.append("Target SDK version: " + targetVersion).append(lineEnd);
         sb.append("QML filename: " + fileName).append(lineEnd);
         sb.append("Last process error output:").append(lineEnd);
         sb.append(errOutput).append(lineEnd);
         
         final String warning_text = sb.toString(); 
         Activator.log(IStatus.WARNING, warning_text);
         // asyncExec so the controller's warning is changed on the display thread whichever thread
         // reports the exit.
         Display.getDefault().asyncExec(new Runnable(){
            @Override
            public void run() {
               final String warning_title = "Unable to render QML preview.";
               controller.changeWarningMessage(warning_title, warning_text, true);
            }
         });
      }
      // With image set to null the next paint asks the controller for a new preview source.
      disposeResources();
      // Same monitor as restartProcessDelayed. The flag is cleared before requestRenderFrame,
      // which opens a new process because process is now null.
      synchronized (this) {
         if (restartProcessAfterKill) {
            restartProcessAfterKill = false;
            requestRenderFrame();
         }
      }
   }

   /**
    * Called only from requestRenderFrame while holding this monitor and with process null. Any
    * exception is printed and leaves process null or partly set up.
    */
   private void open() {
      try {
         IQMLModelContext context = getQmlContext();
         String assetPath = VisualEditorFactory.contextToAssetsPath(context);
         process = new CascadesProcess(this, assetPath);
         process.setQmlContext(context);
         process.addRpcListener(new IRpcMessageListener() {

            // Only notify requests are handled, dispatched by method: exception,
            // internal.processInfo, notify, qmlComponentSelected and frameRendered; all other
            // messages are dropped.
            @Override
            public void messageReceived(RpcMessage message, BlobList blobs) {
               try {
                  if (!message.isRequest()) {
                     return;
                  }

                  RpcRequest rq = RpcRequest.fromMessage(message);

                  if (!rq.isNotify()) {
                     return;
                  }

                  if (rq.getMethod().equals("exception")) {
                     // accept error messages when 
                     // QMLPreview does not support SetState
                     if(processFeatureAvailable(FEATURE_NOTIFY_SET_STATE)) {
                        if(!getStateModel().getAcceptErrors()) {
                           return;
                        }
                     }
                     // After an error, frames are no longer accepted until requestRenderFrame
                     // allows them again.
                     controller.disableAcceptFrames();
                     final JSONObject params = rq.getParamsAsJsonObject();
                     Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                           try {
                              // Joins the entries of the data array, one per line, and trims the
                              // trailing newline.
                              String msg = "";
                              JSONArray errList = params.getJSONArray("data");
                              for(int i = 0; i < errList.length(); i++) {
                                 msg += errList.getString(i) + "\n";
                              }
                              controller.changeWarningMessage(
                                    msg.trim(), null, false);
                           } catch (JSONException e) {
                              // (Undisplayable message in case of an error.)
                           }
                        }
                     });
                     return;
                     
                  }
                  // The features are replaced as a whole, so a feature missing from a later report
                  // counts as unavailable again.
                  if (rq.getMethod().equals("internal.processInfo")) {
                     Log.getLogger().fine("QmlPreview process info: " + rq.toString());
                     JSONObject params = rq.getParamsAsJsonObject();
                     JSONObject application = params.getJSONObject("application");
                     
                     // clear all previously fetched process features
                     processFeatures.clear();

                     if (application.has("features")) {
                        JSONObject features = application.getJSONObject("features");
                        initProcessFeatures(features);
                     }
                     
                     return;
                  }
                  
                  // A SetStateBegin whose marker is older than the last sent one belongs to an
                  // earlier request and is ignored. For example, with 5 sent, marker 3 is skipped
                  // while 5 turns error acceptance on; marker 0 is always taken.
                  if (rq.getMethod().equals("notify")) {
                     JSONObject params = rq.getParamsAsJsonObject();
                     if(params != null) {
                        String rqName = params.getString("name");
                        JSONObject rqData = params.getJSONObject("data");
                        if(rqName.equals("SetStateBegin")) {
                           final int frameMarker = rqData.getInt("frameMarker");
                           if(frameMarker != 0 &&
                                 frameMarker < getStateModel().getSentFrameMarker()) {
                              return;
                           }
                           getStateModel().setAcceptErrors(true);
                        }
                     }
                     return;
                  }
                  
                  // A selection made in the preview carries a source text range for the editor
                  // and/or a geometry rectangle for the scene highlight.
                  if (rq.getMethod().equals("qmlComponentSelected")) {
                     Log.getLogger()
                           .fine("qmlComponentSelected: " + rq.toString());
                     JSONObject params = rq.getParamsAsJsonObject();
                     if (params != null) {
                        if (params.has("toolSupportQmlPreviewContext")) {
                           setEditorSelection(params);
                        }
                        if (params.has("geometry")) {
                           updateSceneSelection(params);
                        }
                     }
                     return;
                  } else if (rq.getMethod().equals("frameRendered") == false) {
                     return;
                  }

                  // Frames that arrive while frames are not accepted, such as after an exception,
                  // are dropped.
                  if(getStateModel().getAcceptFrames()) {
                     int frameMarker = 0;
                     int width = 0;
                     int height = 0;
                     JSONObject params = rq.getParamsAsJsonObject();
                     if(params != null) {
                        width = params.getInt("width");
                        height = params.getInt("height");
                        frameMarker = params.getInt("frameMarker");
                     }
                     Log.getLogger().finest("new image width: " + width
                           + " height: " + height
                           + " frame marker: " + frameMarker);
                     // A zero size or a missing blob throws IllegalStateException, which the
                     // JSONException handler below does not catch.
                     if(width == 0 || height == 0) {
                        throw new IllegalStateException();
                     }
                     byte[] buffer = null;
                     if (blobs.size() > 0) {
                        Blob blob = blobs.get(0);
                        buffer = blob.getBytes();
                     }
                     if (buffer == null) {
                        throw new IllegalStateException();
                     }
                     // 24-bit direct palette with red in the high byte, matching the RGB byte
                     // order of the buffer.
                     ImageData imageData = new ImageData(width, height, 24,
                           new PaletteData(0xFF0000, 0xFF00, 0xFF));
                     // convert buffer to image;
                     for (int y = height - 1; y >= 0; y--) {
                        // The buffer has tightly packed rows of width*3 bytes, while ImageData
                        // rows are bytesPerLine long, so rows are copied one at a time; with width
                        // 5, source row y starts at byte 15*y.
                        System.arraycopy(buffer, y * width * 3, imageData.data, y
                              * imageData.bytesPerLine, width * 3);
                     }
                     // Overwrites any frame that paint has not taken yet; only the newest one is
                     // drawn.
                     imageDataRef.set(imageData);
      
                     Display.getDefault().asyncExec(
                           new Runnable() {
                              // frameMarker is reassigned above and so cannot be captured
                              // directly; init copies its value into this runnable.
                              int receivedFrameMarker = 0;
                              private Runnable init(int frameMarker) {
                                 receivedFrameMarker = frameMarker;
                                 return this;
                              }
                              @Override
                              public void run() {
                                 // The canvas may be disposed before the queued runnable runs.
                                 if (!isDisposed()) {
                                    redraw();
                                    controller.clearWarningMessage();
                                    controller.updateReceivedFrameMarker(receivedFrameMarker);
                                 }
                              }
                           }.init(frameMarker));
               } else {
                  return;
               }
               } catch (JSONException e) {
                  // A malformed message is printed and otherwise ignored.
                  e.printStackTrace();
               }
            }

            private void updateSceneSelection(JSONObject params)
                  throws JSONException {
               // Geometry is in scene (unscaled image) coordinates; it is handed to the controller
               // on this canvas's display thread.
               JSONObject selection = params.getJSONObject("geometry");
               final Rectangle selectedRect = new Rectangle(
                     selection.getInt("x"),
                     selection.getInt("y"),
                     selection.getInt("w"),
                     selection.getInt("h"));
               SWTUtil.runOnDisplayThreadOf(CsCanvasForProcess.this,
                     new Runnable(){
                  @Override
                  public void run() {
                     controller.updateSceneSelection(selectedRect);
                  }});
            }

            private void setEditorSelection(JSONObject params)
                  throws JSONException{
               // Only an object value is used; the selection start and end offsets become an
               // offset and a length, read under the model context's read access.
               Object o = params.get("toolSupportQmlPreviewContext");
               if (o instanceof JSONObject) {
                  JSONObject qml_context = (JSONObject) o;
                  JSONObject selection = qml_context.getJSONObject("selection");
                  final int start = selection.getInt("start");
                  final int end = selection.getInt("end");
                  final IQMLModelContext context = getQmlContext();
                  SWTUtil.runOnDisplayThreadOf(CsCanvasForProcess.this, new Runnable() {
                     @Override
                     public void run() {
                        context.readAccess(new Runnable() {
                           
                           @Override
                           public void run() {
                              final TextRange text_range = TextRange.forOffsetLength(start, end - start);
                              controller.selectTextInEditor(text_range);
                           }
                        });
                     }
                  });
               }
            }
         });
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void installListeners() {

      // Setting doit to false stops the canvas's own wheel scrolling; the wheel zooms or pans
      // through the controller instead.
      disableDefaultWheelScrollListener = new Listener() {
         @Override
         public void handleEvent(final Event e) {
            handleMouseScroll(e.stateMask, e.count, e.x, e.y);
            e.doit = false;
         }
      };
      this.addListener(SWT.MouseWheel, disableDefaultWheelScrollListener);

      mouseListener = new Listener() {
         @Override
         public void handleEvent(Event event) {
            // Taking focus on click lets the key listener see CTRL presses for the cursor change.
            setFocus();
            onQmlPreviewSceneEvent(event);
         }
      };
      this.addListener(SWT.MouseDown, mouseListener);
      this.addListener(SWT.MouseUp, mouseListener);

      mouseMoveListener = new Listener() {
         @Override
         public void handleEvent(Event event) {
            // CTRL swaps the cursor to the one for the other mouse mode.
            Cursor c = getModeCursor((event.stateMask & SWT.CTRL) != 0);
            if (!c.isDisposed()) {
               setCursor(c);
            }
            // Outside touch mode a drag with button 1 pans the scene by the change since the last
            // move: from (100,50) to (90,60) moves it by (10,-10).
            if (PreviewMouseModeAction.MouseMode.TOUCH != getStateModel().getMouseMode()) {
               if ((event.stateMask & SWT.BUTTON1) != 0) {
                  // on mouse drag - move QML smoothly
                  if (lastMovePoint != null) {
                     Point diff = new Point(lastMovePoint.x - event.x, lastMovePoint.y - event.y);
                     controller.moveScene(diff);
                  }
                  lastMovePoint = new Point(event.x, event.y);
               } else if (lastMovePoint != null) {
                  lastMovePoint = null;
               }
            }
            // Moves are also forwarded to the preview process.
            onQmlPreviewSceneEvent(event);
         }
      };
      this.addListener(SWT.MouseMove, mouseMoveListener);
      
      keyUpDownListener = new Listener() {
         @Override
         public void handleEvent(Event event) {
            // Pressing or releasing CTRL alone updates the cursor without waiting for a mouse
            // move.
            if (event.keyCode == SWT.CTRL) {
               Cursor c = getModeCursor(event.type == SWT.KeyDown);
               if (!c.isDisposed()) {
                  setCursor(c);
               }
            }
         }
      };
      
      this.addListener(SWT.KeyDown, keyUpDownListener);
      this.addListener(SWT.KeyUp, keyUpDownListener);

      addListener(SWT.Resize, new Listener() {
         @Override
         public void handleEvent(Event e) {
            // The controller learns the new origin and size before the scroll bars are recomputed
            // for the new client area.
            controller.changeSceneOrigin(CsCanvasForProcess.this.getOrigin());
            controller.changeSceneSize(CsCanvasForProcess.this.getSize());
            recalcPositioning();
            redraw();
         }
      });

      getHorizontalBar().addListener(SWT.Selection, new Listener() {
         @Override
         public void handleEvent(Event e) {
            final int hSelection = getHorizontalBar().getSelection();
            // Scroll bar selection is stored negated in scrollOrigin, which paint uses to pick the
            // source region.
            scrollOrigin.x = -hSelection;
            redraw();
            controller.changeSceneOrigin(CsCanvasForProcess.this.getOrigin());
         }
      });

      getVerticalBar().addListener(SWT.Selection, new Listener() {
         @Override
         public void handleEvent(Event e) {
            final int vSelection = getVerticalBar().getSelection();
            scrollOrigin.y = -vSelection;
            redraw();
            controller.changeSceneOrigin(CsCanvasForProcess.this.getOrigin());
         }
      });

      addPaintListener(new PaintListener() {

         @Override
         public void paintControl(PaintEvent e) {
            // imageChanged reports a new frame size after drawing; newImage marks the first frame
            // since no image existed.
            boolean imageChanged = false;
            boolean newImage = false;
            final float imageScale = getStateModel().getScale();
            // Takes the pending frame and empties the slot, so a later paint without a new frame
            // keeps the current image.
            final ImageData localImageData = imageDataRef.getAndSet(null);
            if (localImageData != null) {
               if (image != null) {
                  image.dispose();
               } else {
                  newImage = true;
               }
               if (imageSlice != null) {
                  imageSlice.dispose();
                  imageSlice = null;
               }
               image = new Image(getDisplay(), localImageData);
               imageChanged = true;
               renderRequestPending = false;
            }
            // Scaling up is drawn without smoothing, which keeps pixels sharp; scaling down uses
            // high-quality interpolation.
            if (imageScale > 1.0f) {
               // no interpolation or anti-aliasing when zoomed in
               e.gc.setInterpolation(SWT.NONE);
               e.gc.setAntialias(SWT.OFF);
            } else {
               e.gc.setInterpolation(SWT.HIGH);
               e.gc.setAntialias(SWT.ON);
            }

            // recalcPositioning also disposes imageSlice whenever an image exists, so the slice
            // below is rebuilt on every such paint.
            recalcPositioning();
            Rectangle viewportRect = getClientArea();
            e.gc.fillRectangle(viewportRect);

            // No frame yet: ask the controller for a preview source once, until a frame clears
            // renderRequestPending.
            if (image == null) {
               if (!renderRequestPending) {
                  renderRequestPending = true;
                  controller.updatePreviewSource();
               }
               paintOverlay(e.gc, viewportRect);
               return;
            }

            Rectangle origImageRect = image.getBounds();
            // The scaled image placed at the origin is intersected with the viewport to get the
            // drawn size. Image 400x300 at scale 2 is 800x600; in a 500x700 viewport that gives a
            // 500x600 slice.
            Rectangle scaledImageRect = new Rectangle(0, 0,
                  (int) (origImageRect.width * imageScale),
                  (int) (origImageRect.height * imageScale));
            Rectangle imageSliceRect = scaledImageRect.intersection(viewportRect);

            if (imageSliceRect.isEmpty()) {
               paintOverlay(e.gc, viewportRect);
               return;
            }

            int srcX = 0;
            if (scrollOrigin.x < 0) {
               // A scrolled image starts reading at the scrolled distance in unscaled pixels:
               // scrollOrigin.x -100 at scale 2 gives srcX 50.
               srcX = (int) (-scrollOrigin.x / imageScale);
            }
            int srcY = 0;
            if (scrollOrigin.y < 0) {
               srcY = (int) (-scrollOrigin.y / imageScale);
            }
            // In the example the source region is 250x300, scaled back up to 500x600 when drawn.
            final int srcWidth = (int) (imageSliceRect.width / imageScale);
            final int srcHeight = (int) (imageSliceRect.height / imageScale);

            final int destWidth = imageSliceRect.width;
            final int destHeight = imageSliceRect.height;
            // Centres the drawn part: in the example destX is 0 and destY is (700-600)/2 = 50; a
            // viewport fully covered by the image gives 0.
            final int destX = (int) ((viewportRect.width - destWidth) / 2d);
            final int destY = (int) ((viewportRect.height - destHeight) / 2d);

            if (imageSlice == null) {
               // copy the visible part of the image into a separate slice image
               imageSlice = new Image(getDisplay(), srcWidth, srcHeight);
               GC sliceGC = new GC(imageSlice);
               sliceGC.drawImage(image, srcX, srcY, srcWidth, srcHeight, 0, 0,
                     srcWidth, srcHeight);
               sliceGC.dispose();
            }
            
            // On the first frame only the slice is built and another paint is queued; the frame is
            // drawn in that paint.
            if (newImage == false) {
               e.gc.drawImage(imageSlice, 0, 0, srcWidth, srcHeight,
                     destX, destY, destWidth, destHeight);
               
               // The scene selection corners are mapped to canvas pixels and filled with
               // translucent blue; the colour is created and disposed in each paint.
               Rectangle sceneCoords = getStateModel().getSceneSelection();
               if (sceneCoords != null) {
                  Point canvasTopLeft = sceneToCanvasCoords(
                        new Point(sceneCoords.x, sceneCoords.y));
                  Point canvasBotRght = sceneToCanvasCoords(
                        new Point(sceneCoords.x+sceneCoords.width,
                              sceneCoords.y+sceneCoords.height));
                  Rectangle canvasCoords = new Rectangle(
                        canvasTopLeft.x, canvasTopLeft.y,
                        canvasBotRght.x-canvasTopLeft.x, canvasBotRght.y-canvasTopLeft.y);
                  Color selectionColor = new Color(CsCanvasForProcess.this.getDisplay(), 67, 172, 232);
                  e.gc.setAlpha(200);
                  e.gc.setBackground(selectionColor);
                  e.gc.fillRectangle(canvasCoords);
                  selectionColor.dispose();
               }
            } else {
               redraw();
            }
            
            paintOverlay(e.gc, viewportRect);

            // Only a newly created image reports its unscaled size to the controller.
            if (imageChanged) {
               Rectangle imageBounds = image.getBounds();
               controller.changeFrameSize(new Point(imageBounds.width,
                     imageBounds.height));
            }
         }
      });

      addDisposeListener(new DisposeListener() {

         @Override
         public void widgetDisposed(DisposeEvent event) {
            // Stops following the state model before the process and images are released.
            detachStateModelListener();
            CsCanvasForProcess.this.removeListener(SWT.MouseWheel,
                  disableDefaultWheelScrollListener);
            CsCanvasForProcess.this.removeListener(SWT.MouseDown, mouseListener);
            CsCanvasForProcess.this.removeListener(SWT.MouseUp, mouseListener);
            CsCanvasForProcess.this.removeListener(SWT.MouseMove, mouseMoveListener);
            CsCanvasForProcess.this.removeListener(SWT.KeyDown, keyUpDownListener);
            CsCanvasForProcess.this.removeListener(SWT.KeyUp, keyUpDownListener);
            stopProcess();
            disposeResources();
            if (backgroundColor != null && !backgroundColor.isDisposed()) {
               backgroundColor.dispose();
               backgroundColor = null;
            }
            if (!arrowCursor.isDisposed()) {
               arrowCursor.dispose();
            }
            if (!handCursor.isDisposed()) {
               handCursor.dispose();
            }
         }
      });
   }

   /**
    * While a warning text is set, the viewport is shaded grey at alpha 100 over whatever was
    * drawn.
    */
   private void paintOverlay(GC gc, Rectangle viewportRect) {
      if (getStateModel().getWarningText() != null) {
         // FIXME: error color should not be hardcoded
         Color errorOverlayColor = new Color(getDisplay(), 100, 100, 100);
         gc.setBackground(errorOverlayColor);
         gc.setAlpha(100);
         gc.fillRectangle(viewportRect);
         errorOverlayColor.dispose();
      }
   }

   /**
    * Holds this monitor so it does not overlap open() in requestRenderFrame. The process field is
    * left set; processKilled is where it is cleared.
    */
   public void stopProcess() {
      synchronized (this) {
         if (process != null) {
            try {
               process.stop();
            } catch (ProcessEngine.ProcessEngineException e) {
               // do nothing
            }
         }
      }
   }

   /**
    * Returns the raw scroll bar selections, which are positive, unlike scrollOrigin.
    */
   public Point getOrigin() {
      return new Point(
            getHorizontalBar().getSelection(),
            getVerticalBar().getSelection());
   }

   /**
    * Moves both scroll bars, then recomputes scrollOrigin from them before redrawing.
    */
   public void setOrigin(Point newOrigin) {
      getHorizontalBar().setSelection(newOrigin.x);
      getVerticalBar().setSelection(newOrigin.y);
      recalcPositioning();
      redraw();
   }

   /**
    * Sizes the scroll bars to the scaled image, rounding up, and derives scrollOrigin. A scaled
    * width of 800 in a 500 wide client gives maximum 800, thumb 500, and scrollOrigin.x equal to
    * the negated selection. A width of 300 gives hPage -200, selection -100 and scrollOrigin.x
    * 100, which the coordinate code ignores.
    */
   private void recalcPositioning() {
      Rectangle rect;
      if (image != null) {
         // reset imageSlice, it is rebuilt on the next paint
         if (imageSlice != null) {
            imageSlice.dispose();
            imageSlice = null;
         }
         float imageScale = getStateModel().getScale();
         Rectangle imageRect = image.getBounds();
         rect = new Rectangle(
               imageRect.x,
               imageRect.y,
               (int) Math.ceil(imageRect.width * imageScale),
               (int) Math.ceil(imageRect.height * imageScale));
      } else {
         rect = new Rectangle(0, 0, 0, 0);
      }
      Rectangle client = getClientArea();
      // Scrolling is enabled on an axis only when the scaled image is larger than the client area
      // on that axis.
      getHorizontalBar().setEnabled(rect.width > client.width);
      getVerticalBar().setEnabled(rect.height > client.height);

      getHorizontalBar().setMaximum(rect.width);
      getVerticalBar().setMaximum(rect.height);
      getHorizontalBar().setThumb(Math.min(rect.width, client.width));
      getVerticalBar().setThumb(Math.min(rect.height, client.height));

      final int hPage = rect.width - client.width;
      final int vPage = rect.height - client.height;
      int hSelection = getHorizontalBar().getSelection();
      int vSelection = getVerticalBar().getSelection();
      if (hPage <= 0) {
         hSelection = (hPage) / 2;
      }
      scrollOrigin.x = -hSelection;
      if (vPage <= 0) {
         vSelection = (vPage) / 2;
      }
      scrollOrigin.y = -vSelection;
   }
   
   /**
    * True while this canvas still has a frame or slice image; runLRUCleanup only considers such
    * canvases.
    */
   public boolean holdsResources() {
      if (image == null && imageSlice == null) {
         return false;
      }
      return true;
   }

   /**
    * Also called from processKilled, the dispose listener and runLRUCleanup; nulling the fields
    * lets the next paint request a new preview source.
    */
   public void disposeResources() {
      if (image != null) {
         if (!image.isDisposed()) {
            image.dispose();
         }
         image = null;
      }
      if (imageSlice != null) {
         if (!imageSlice.isDisposed()) {
            imageSlice.dispose();
         }
         imageSlice = null;
      }
   }

   /**
    * Detaches during handling and reattaches at the end, so this canvas gets no change events
    * while it reacts to this one.
    */
   @Override
   public void propertyChange(PropertyChangeEvent evt) {
      detachStateModelListener();
      if (!isDisposed()) {
         String prop = evt.getPropertyName();
         // Source changes normally re-render and count as a refresh. The process is restarted
         // instead when the theme changes and the qmlpreview.process.flushrestart system property
         // is true, or when a device switch changes the theme; themes are compared by reference.
         if (PreviewStateModel.isSourceProperty(prop)) {
            // a theme change restarts the process when 'qmlpreview.process.flushrestart' is set
            boolean restartProcess = Boolean.parseBoolean(System.getProperty(
                  "qmlpreview.process.flushrestart", "false")) && (PreviewStateModel.PreviewSourceProp.PREVIEW_SOURCE_THEME
                  .compareTo(prop) == 0);
            if (!restartProcess && (PreviewStateModel.PreviewSourceProp.PREVIEW_SOURCE_DEVICE
                  .compareTo(prop) == 0)) {
               // check which properties are changing by device switch
               IDeviceDescriptor oldDevice = (IDeviceDescriptor) evt.getOldValue();
               IDeviceDescriptor newDevice = (IDeviceDescriptor) evt.getNewValue();

               if (oldDevice.getTheme() != newDevice.getTheme()) {
                  restartProcess = true;
               }
            }
            
            if (restartProcess) {
               restartProcessDelayed();
            } else {
               requestRenderFrame();
               setLastImageRefreshTimestamp();
            }
         } else if (PreviewStateModel.isStateProperty(prop)) {
            // State changes move the scroll position to the model's scene origin.
            setOrigin(getStateModel().getSceneOrigin());
         } else if (PreviewStateModel.PreviewRpcProp.PREVIEW_RPC_RECORDING_STATE.compareTo(prop) == 0) {
            if (process != null) {
               // Recording can only be toggled while a process exists.
               process.setRpcRecording((Boolean) evt.getNewValue());
            }
         }
      }
      attachStateModelListener();
   }
   
   /**
    * Inverts the paint mapping: subtract the centring offset, divide by scale, add the scrolled
    * source offset. With scale 2, destX 0, destY 50 and scrollOrigin.x -100, canvas (60,150) gives
    * slice (60,100), image (30,50), then x plus 50 gives (80,50). Returns null when the point lies
    * outside the drawn area. Needs image to be set.
    */
   private Point canvasToSceneCoords(Point canvasCoords) {
      final float imageScale = getStateModel().getScale();
      Rectangle viewportRect = getClientArea();
      Rectangle origImageRect = image.getBounds();
      Rectangle scaledImageRect = new Rectangle(0, 0,
            (int) (origImageRect.width * imageScale),
            (int) (origImageRect.height * imageScale));
      Rectangle imageSliceRect = scaledImageRect.intersection(viewportRect);
      
      if (imageSliceRect.isEmpty()) return null;
      
      final int destWidth = imageSliceRect.width;
      final int destHeight = imageSliceRect.height;
      final int destX = (int) ((viewportRect.width - destWidth) / 2d);
      final int destY = (int) ((viewportRect.height - destHeight) / 2d);
      
      int x = canvasCoords.x;
      int y = canvasCoords.y;
      Point sliceCoords = new Point(x-destX, y-destY);
      if (sliceCoords.x < 0 || sliceCoords.y < 0 ||
            sliceCoords.x > destWidth || sliceCoords.y > destHeight) return null;
      
      Point imageCoords = new Point(
            (int) (sliceCoords.x / imageScale),
            (int) (sliceCoords.y / imageScale));
      if (scrollOrigin.x < 0) {
         imageCoords.x += (int) (-scrollOrigin.x / imageScale);
      }
      if (scrollOrigin.y < 0) {
         imageCoords.y += (int) (-scrollOrigin.y / imageScale);
      }
      return imageCoords;
   }
   
   /**
    * Forward mapping used for the selection highlight and for remapping touch events: scene
    * (80,50) at scale 2 is (160,100), plus the centring offset is (160,150), plus scrollOrigin.x
    * -100 is (60,150), matching the example above.
    */
   private Point sceneToCanvasCoords(Point sceneCoords) {
      final float imageScale = getStateModel().getScale();
      Rectangle viewportRect = getClientArea();
      Rectangle origImageRect = image.getBounds();
      Rectangle scaledImageRect = new Rectangle(0, 0,
            (int) (origImageRect.width * imageScale),
            (int) (origImageRect.height * imageScale));
      Rectangle imageSliceRect = scaledImageRect.intersection(viewportRect);
      
      if (imageSliceRect.isEmpty()) return null;
      
      final int destWidth = imageSliceRect.width;
      final int destHeight = imageSliceRect.height;
      final int destX = (int) ((viewportRect.width - destWidth) / 2d);
      final int destY = (int) ((viewportRect.height - destHeight) / 2d);
      
      int x = sceneCoords.x;
      int y = sceneCoords.y;
      Point imageCoords = new Point(
            (int) (x * imageScale),
            (int) (y * imageScale));
      Point sliceCoords = new Point(imageCoords.x+destX, imageCoords.y+destY);
      if (scrollOrigin.x < 0) {
         sliceCoords.x += (int) (scrollOrigin.x);
      }
      if (scrollOrigin.y < 0) {
         sliceCoords.y += (int) (scrollOrigin.y);
      }
      return sliceCoords;
   }
   
   /**
    * Events are only sent while a frame is shown and the process reports mouse event support.
    */
   private void onQmlPreviewSceneEvent(Event swt_event) {
      if(image == null) {
         return;
      }
      if(!processFeatureAvailable(FEATURE_MOUSE_EVENT_SUPPORT)) {
         return;
      }
      try {
         if (process != null) {
            Point imageCoords = canvasToSceneCoords(
                  new Point(swt_event.x, swt_event.y));
            if (imageCoords == null) {
               // A mouse down outside the image whose state mask lacks button 1 clears the scene
               // selection.
               if(swt_event.type==SWT.MouseDown && (swt_event.stateMask & SWT.BUTTON1)==0) {
                  controller.updateSceneSelection(null);
                  return;
               }
               if (PreviewMouseModeAction.MouseMode.TOUCH != getStateModel().getMouseMode() ||
                     swt_event.type != SWT.MouseUp || (swt_event.stateMask & SWT.BUTTON1) == 0) {
                  // outside the image only a mouse-up of button 1 in touch mode
                  // is passed on, mapped to the top left corner of the scene
                  return;
               }
               // The release is remapped to the canvas position of the scene origin and converted
               // back to scene coordinates.
               Point p = sceneToCanvasCoords(new Point(0, 0));
               swt_event.x = p.x;
               swt_event.y = p.y;
               imageCoords = canvasToSceneCoords(
                     new Point(swt_event.x, swt_event.y));
            }
            // The mouse mode passed on is the state model's mode, swapped when CTRL is held.
            process.onQmlPreviewSceneEvent(swt_event, imageCoords,
                  getMouseMode(swt_event.stateMask));
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Asks the process to render the current device state. Nothing happens when rendering is
    * disabled or when the model has no info or reports no custom components.
    */
   private void requestRenderFrame() {
      if (!isRenderingEnabled()) {
         return;
      }
      controller.updateSceneSelection(null);
      final IQMLModelContext context = getStateModel().getContext();
      context.readAccess(new Runnable() {
         @Override
         public void run() {
            IModelInfo modelInfo = context.getModelInfo();
            if (modelInfo != null && modelInfo.isContainingCustomComponents()) {
               // Frames are accepted again, and a missing process is opened under this canvas's
               // monitor, matching processKilled and stopProcess.
               controller.allowAcceptFrames();
               synchronized (CsCanvasForProcess.this) {
                  if (process == null) {
                     open();
                  }
               }
               try {
                  if (process != null) {
                     getStateModel().setAcceptErrors(true);
                     // Each request gets a new marker from the controller; SetStateBegin compares
                     // against it, and frameRendered passes the returned marker back to the
                     // controller.
                     int frameMarker = controller.incrementSentFrameMarker();
                     process.setDeviceState(getStateModel().getDeviceState(), frameMarker);
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }
      });
   }

   private boolean isRenderingEnabled() {
      return !getStateModel().getRenderingDisabled();
   }

   /**
    * CTRL zooms around the pointer, SHIFT pans horizontally, any other wheel event pans
    * vertically.
    */
   private void handleMouseScroll(int stateMask, int count, int x, int y) {
      if ((stateMask & SWT.CTRL) != 0) {
         // zoom in / out when CTRL is pressed on Scroll
         controller.zoomMouseWheel(count, new Point(x, y));
      } else if ((stateMask & SWT.SHIFT) != 0) {
         controller.moveSceneHorizontally(count);
      } else {
         controller.moveSceneVertically(count);
      }
   }

   /**
    * CTRL swaps TOUCH and SELECTION; any other model mode counts as SELECTION without CTRL and as
    * TOUCH with it.
    */
   private PreviewMouseModeAction.MouseMode getMouseMode(int eventStateMask) {
      if ((eventStateMask & SWT.CTRL) != 0) {
         if (getStateModel().getMouseMode() == PreviewMouseModeAction.MouseMode.TOUCH) {
            return PreviewMouseModeAction.MouseMode.SELECTION;
         }
         return PreviewMouseModeAction.MouseMode.TOUCH;
      } else {
         if (getStateModel().getMouseMode() == PreviewMouseModeAction.MouseMode.TOUCH) {
            return PreviewMouseModeAction.MouseMode.TOUCH;
         }
         return PreviewMouseModeAction.MouseMode.SELECTION;
      }
   }
   
   /**
    * The hand cursor marks an effective touch mode, following the same CTRL swap as getMouseMode.
    */
   private Cursor getModeCursor(boolean modifierPressed) {
      if(modifierPressed) {
         if (getStateModel().getMouseMode() == PreviewMouseModeAction.MouseMode.TOUCH) {
            return arrowCursor;
         }
         return handCursor;
      } else {
         if (getStateModel().getMouseMode() == PreviewMouseModeAction.MouseMode.TOUCH) {
            return handCursor;
         }
         return arrowCursor;
      }
   }
   
   public PreviewController getController() {
      return controller;
   }
   
   public PreviewStateModel getStateModel() {
      return controller.getStateModel();
   }

   private IQMLModelContext getQmlContext() {
      return getStateModel().getContext();
   }
   
   public IProject getProject() {
      return getStateModel().getProject();
   }

   private void attachStateModelListener() {
      getStateModel().addModelChangedListener(this);
   }

   private void detachStateModelListener() {
      getStateModel().removeModelChangedListener(this);
   }

   /**
    * Wall-clock milliseconds; set on creation, on source-driven re-renders and when runLRUCleanup
    * frees this canvas.
    */
   private void setLastImageRefreshTimestamp() {
      lastImageRefreshTimestamp = new Date().getTime();
   }
   
   private long getLastImageRefreshTimestamp() {
      return lastImageRefreshTimestamp;
   }
   
   /**
    * Static and synchronized on the class, so only one cleanup runs at a time. Collects the
    * canvases of hidden QMLPreview displays that still hold images; while more than four remain,
    * the one with the oldest timestamp loses its images. With six such canvases the two oldest are
    * freed.
    */
   public synchronized static void runLRUCleanup() {
      CsCanvasForProcess lruCanvas = null;
      // get hidden canvases currently holding resources
      ArrayList<CsCanvasForProcess> hiddenCanvases = new ArrayList<CsCanvasForProcess>();
      for (IVisualEditorDisplay d: QMLCoreAPI.getQMLEditorManager().getHiddenDisplays()) {
         if (d instanceof QMLPreview) {
            CsCanvasForProcess c = ((QMLPreview) d).getCanvas();
            if (c != null && c.holdsResources()) {
               hiddenCanvases.add(c);
            }
         }
      }
      // determine least recently refreshed canvas
      // until the number of hidden canvases is equal the limit to dispose all resources from
      while (hiddenCanvases.size() > maxHiddenCanvasImages) {
         for (CsCanvasForProcess c: hiddenCanvases) {
            if (lruCanvas == null) {
               lruCanvas = c;
            } else if (c.getLastImageRefreshTimestamp() < lruCanvas.getLastImageRefreshTimestamp()) {
               lruCanvas = c;
            }
         }
         if (lruCanvas == null) {
            return;
         }
         // dispose the least recently refreshed canvas resources
         lruCanvas.disposeResources();
         // Resetting the timestamp after freeing makes this canvas count as recently refreshed.
         lruCanvas.setLastImageRefreshTimestamp();
         hiddenCanvases.remove(lruCanvas);
         lruCanvas = null;
      }
   }
   
   /**
    * Entries whose value is not a boolean are skipped. The mouse event tools are switched on the
    * display thread to match the mouse support feature.
    */
   private void initProcessFeatures(JSONObject features) {
      Iterator<String> it = features.keys();
      while (it.hasNext()) {
         String key = it.next();
         try {
            processFeatures.put(key, features.getBoolean(key));
         } catch (JSONException e1) {
            // ignored
         }
      }
      SWTUtil.runOnDisplayThreadOf(this, new Runnable(){
         @Override
         public void run() {
            // this activates / deactivates the mouse event tools
            controller.setMouseEventToolsEnabled(
                  processFeatureAvailable(FEATURE_MOUSE_EVENT_SUPPORT));
         }
      });
   }

   /**
    * True only when the feature was reported with the value true.
    */
   private boolean processFeatureAvailable(String featureName) {
      if(processFeatures.containsKey(featureName) && processFeatures.get(featureName)){
         return true;
      } else {
         return false;
      }
   }
   
   /**
    * A second call while a restart is pending does nothing. The restart itself happens in
    * processKilled, which sees the flag and renders a new frame with a new process.
    */
   public synchronized void restartProcessDelayed() {
      if (!restartProcessAfterKill) {
         restartProcessAfterKill = true;
         stopProcess();
      }  
   }
}

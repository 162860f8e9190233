package com.brarovia.tad.tools.qml.sim.internal;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.ScrollBar;

/*
 *  This is custom layout manager for preview layout.
 *  There are two groups of controls that this composite, 
 *  for which this layout is used, manages.
 *  
 *  There is a one control which should be displayed in whole composites client
 *  area - canvasControl. Position of canvasControl is always to client area left 
 *  top corner and the size is same as client area. The preferred size computed
 *  by computeSize() sticks to the client area size too.
 *  
 *  Other role of controls managed by this layout are controls which should be placed
 *  over canvas control (renderer) and stretched to client area width. First control
 *  from list of this controls is placed to top of client area other are placed below
 *  the first one.
 *  These controls are not included to computation of size.
 */
public class PreviewLayout extends Layout {
    /**
     * Layout data that picks a child's role. The default is CANVAS_CONTROL, and children without a
     * Data object are ignored.
     */
    public static class Data {
        public int controlRole = CANVAS_CONTROL;
        public Data(){
        };
        public Data( int role )
        {
            controlRole = role;
        }
    }
    
    public final static int CANVAS_CONTROL = 0;
    public final static int OVERLAY_CONTROL = 1;
    
    private final Composite checkComposite;
    
    private ArrayList<Control> overlayControls = null;
    private HashMap<Control,Integer> overlayControlsHeights = null;
    private Control canvasControl = null;
    
    int width;
    int height;
    
    
    public PreviewLayout( Composite parent )
    {
        checkComposite = parent;
    }
    
    /**
     * Binds the layout to the composite given at construction. Reusing it for another composite
     * throws.
     */
    private void doCheckComposite( Composite composite ){
        if (!composite.equals( checkComposite ))
        {
            throw  new IllegalStateException("Layout has been used for different composite than for which was created.");
        }
    }
    
    @Override
    protected Point computeSize( Composite composite, int wHint, int hHint, boolean flushCache )
    {
        doCheckComposite( composite );
        // All sizes are recomputed on every call. A -1 (SWT.DEFAULT) hint is replaced by the
        // client area size, or by 0 when no canvas child exists.
        refreshSizes( composite.getClientArea(), composite.getChildren() );
        int w = wHint;
        int h = hHint;
        if (w == -1)
            w = width;
        if (h == -1)
            h = height;
        return new Point( w, h );
    }

    @Override
    protected void layout( Composite composite, boolean flushCache )
    {
        doCheckComposite( composite );
        refreshSizes( composite.getClientArea(), composite.getChildren() );
        Rectangle clientArea = composite.getClientArea();
        int vBarWidth = 0;
        if (canvasControl != null)
        {
            canvasControl.setBounds( clientArea.x, clientArea.y, width, height );
            if (canvasControl instanceof Canvas)
            {
            	// Overlays are narrowed by the canvas's vertical scrollbar width so they do not
            	// cover the scrollbar.
            	ScrollBar sb = ((Canvas)canvasControl).getVerticalBar();
            	if (sb != null)
            		vBarWidth = sb.getSize().x;
            }
        }
        int topOffset = 0;
        for (Control control : overlayControls){
            // The unboxing relies on refreshSizes, just above, having stored a height for every
            // overlay it listed.
            int controlHeight = overlayControlsHeights.get( control );
            control.setBounds( clientArea.x, clientArea.y + topOffset, width - vBarWidth, controlHeight );
            topOffset += controlHeight;
        }
    }

    /**
     * State is rebuilt from scratch each time. If several children have the canvas role, the last
     * one wins. Overlays stack in getChildren order.
     */
    private void refreshSizes( Rectangle box, Control[] controls) {
        overlayControls = new ArrayList<Control>();
        overlayControlsHeights = new HashMap<Control, Integer>();
        canvasControl = null;
        width = 0;
        height = 0;

        for (int i = 0;i < controls.length; i++) {
            Object layoutData = controls[i].getLayoutData();
            if (layoutData != null && layoutData instanceof Data) {
                Control control = controls[i];
                Data data = (Data)layoutData;
                if (data.controlRole == OVERLAY_CONTROL){
                	overlayControls.add(control);
                	// Preferred height is measured at the full client width, with the height left
                	// free (-1).
                	overlayControlsHeights.put(control, control.computeSize( box.width, -1, true ).y);
                }else if (data.controlRole == CANVAS_CONTROL){
                	canvasControl = control;
                	width = box.width;
                	height = box.height;
                }
            }
        }
    }
}

package com.brarovia.tad.tools.qml.sim.internal;

import com.brarovia.tad.tools.qml.sim.Activator;
import com.brarovia.tad.tools.qml.sim.internal.command.PreviewStateModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class PreviewProgressIndicator implements PropertyChangeListener
{
    /**
     * Factory class for ThreadExecuter
     */
    private static class ProgressIndicatorThreadFactory implements ThreadFactory
    {
        @Override
        public Thread newThread(Runnable r)
        {
            return new Thread(r,"QML preview progress indicator worker");
        }
    }

    /**
     * Task executor for this class - it runs in one thread, and the thread
     * it self is created by ProgressIndicatorThreadFactory.
     */
    private final static ScheduledThreadPoolExecutor taskExecutor = new ScheduledThreadPoolExecutor( 1, new ProgressIndicatorThreadFactory() );

	/**
	 * Display for this progress indicator.
	 */
    private final Display display;

    /**
     * This is a Canvas on which is drawn rotating loading image.
     */
    private final Canvas canvas;
    
    /**
     * This is spinner image.
     */
    private final Image spinner;
    
    /**
     * Canvas pane color.
     */
    private final Color bg ;

    /**
     * Guards scheduledFuture, angle and canvas visibility against concurrent dispose.
     */
    private final Object canvasLock = new Object();
    
    /**
     * This is canvas paint listener.
     */
    private final PaintListener paintListener;
    
    /**
     * This is current canvas rotation angle.
     */
    private float angle = 5;

    /**
     * This is angle step for canvas rotation.
     */
    private final float angleStep = 22.5f;
    
    /**
     * Stored state model for this preview, will be asked for fallowing informations:
     * <ul>
     * <li>sync state</li>
     * <li>warning text</li>
     * </ul>
     */
    private final PreviewStateModel stateModel;
    
    /**
     * This is delay in milliseconds before we want progress indicator drawn on screen.
     */
    private final int showDelayMs = 2000;
    
    /**
     * Handle of the scheduled progress indicator worker.
     */
    private ScheduledFuture<?> scheduledFuture;

    private ControlListener resizeListener = new ControlAdapter(){
        @Override
        public void controlResized( ControlEvent e )
        {
            PreviewProgressIndicator.this.updateBounds( e );
        }
    };

    /**
     * This is canvas paint listener.
     */
    private class CanvasPaintListener implements PaintListener {
        @Override
        public void paintControl( PaintEvent e )
        {
            e.gc.setForeground( bg );
            e.gc.setBackground( bg );
            e.gc.fillRectangle( canvas.getClientArea() );
            Point size = canvas.getSize();
            Transform trans = new Transform(display);
            // Translating to the centre, rotating, then translating back spins the image about the
            // canvas centre rather than its corner.
            trans.translate((int)size.x / 2, (int)size.y / 2);
            trans.rotate(-angle);
            trans.translate(-(int)size.x / 2, -(int)size.y / 2);
            e.gc.setTransform(trans);
            e.gc.drawImage(spinner,0,0);
            // Transform holds a native resource, so a new one is created and disposed on every
            // paint.
            trans.dispose();
        }        
    }
    
    /**
     * This is executors task. If display and canvas are alive, it shows the canvas,
     * advances the rotation angle and redraws it on the UI thread.
     */
    private class CanvasPaintTask implements Runnable {
		@Override
        public void run(){
           // Checked on the worker thread, then re-checked on the UI thread, because the canvas
           // may be disposed before the async runnable runs.
           if (!display.isDisposed() && !canvas.isDisposed()){
        	  display.asyncExec( new Runnable() {
				@Override
                public void run()
				{
					synchronized (canvasLock)
					{
						if (canvas.isDisposed() || scheduledFuture == null)
							return;
						// The canvas first appears on the first tick, showDelayMs after enabling,
						// so syncs shorter than 2 s never show the spinner.
						canvas.setVisible( true );
						angle = angle + angleStep;
						if (angle > 360) {
							angle = angle - 360;
						}
						canvas.redraw();
					}
                }
        	  });
           }
        }
    }
    
    /**
     * Creates progress indicator object
     * @param parent parent object
     * @param stateModel state model of this preview
     * @param device device
     */
    public PreviewProgressIndicator(Composite parent, PreviewStateModel stateModel, Display device) {
    	this.stateModel = stateModel;
    	this.display = device;
    	spinner = Activator.getImageDescriptor("icons/spinner.png").createImage();
    	Rectangle spinnerBounds = spinner.getBounds();
    	bg = new Color(display, 42, 149, 163);
    	paintListener = new CanvasPaintListener();
    	canvas = new Canvas( parent , SWT.NONE );
    	canvas.setVisible( false );
    	// The canvas is exactly the spinner image's size. drawImage at 0,0 relies on that.
    	canvas.setSize( spinnerBounds.width, spinnerBounds.height );
    	canvas.addPaintListener( paintListener );
    	canvas.redraw();
    	stateModel.addModelChangedListener( this );
        // On every parent resize, the spinner is pinned to the parent's bottom-right corner.
        parent.addControlListener(resizeListener);
    }
    
    /**
     * Dispose all allocated resources.
     */
    public void dispose(){
       	stateModel.removeModelChangedListener( this );
        synchronized (canvasLock) {
            // The lock is reentrant, so the nested lock in setEnabled does not block here.
            setEnabled( false );
        	if (!canvas.isDisposed()){
        		canvas.removePaintListener( paintListener );
        		canvas.getParent().removeControlListener( resizeListener );
        		canvas.dispose();
        	}
		}
    	bg.dispose();
    	spinner.dispose();
    }
    
    /**
     * Enables or disables preview progress indicator <br>
     * <b>MUST BE CALLED FROM UI THREAD !!!</b>
     * @param enabled Will progress indicator run or not
     */
    private void setEnabled(boolean enabled){
        synchronized (canvasLock) {
            if (scheduledFuture != null){
            	// A tick already queued with asyncExec can still run after cancel. That is why the
            	// UI-thread runnable re-checks that the indicator is still enabled.
            	scheduledFuture.cancel( true );
            }
            if (enabled){
                Runnable task = new CanvasPaintTask();
                // The first tick comes after showDelayMs, and later ticks come 125 ms after each
                // previous tick ends.
                scheduledFuture = taskExecutor.scheduleWithFixedDelay( task, showDelayMs, 125, TimeUnit.MILLISECONDS);
            }else{
                scheduledFuture = null;
                if (!canvas.isDisposed()) canvas.setVisible( false );
            }
        }
    }

    private void updateBounds(ControlEvent e) {
        Point size = canvas.getSize();
        Point parentSize = ((Composite)e.widget).getSize();
        // Bottom-right placement. For example, a 400x300 parent with a 32x32 canvas gives x=368,
        // y=268.
        Rectangle bounds = new Rectangle(parentSize.x - size.x, parentSize.y - size.y, size.x, size.y);
        canvas.setBounds( bounds );
    }
    
	@Override
    public void propertyChange( PropertyChangeEvent evt )
    {
        String prop       = evt.getPropertyName();
        
        if ( PreviewStateModel.PreviewStateProp.PREVIEW_STATE_SYNC_STATE.compareTo( prop ) == 0 ||
             PreviewStateModel.PreviewStateProp.PREVIEW_STATE_WARNING_TEXT.compareTo( prop ) == 0)
        {
            // The spinner runs only while not synced and with no warning. Null and "" both count
            // as no warning.
            boolean indicatorEnabled = stateModel.getSyncState() == PreviewStateModel.SyncState.NOT_SYNC;
            String warningText = stateModel.getWarningText();
            indicatorEnabled = indicatorEnabled && (warningText == null || warningText.compareTo( "" ) == 0);
        	setEnabled( indicatorEnabled );
        }
    }
}

/*
 * Builds the overlay panel shown when preview rendering fails: messages, a Reload button, a link
 * that opens troubleshooting help in an external browser, and a separator. It marks itself as a
 * PreviewLayout overlay control, so it is stretched to the client width and stacked from the top
 * over the canvas. The panel subscribes to the controller's state model when constructed and
 * unsubscribes when disposed. Its visibility follows the model's rendering-disabled flag on every
 * state property change.
 */
package com.brarovia.tad.tools.qml.sim.internal;

import com.brarovia.tad.tools.qml.sim.internal.command.PreviewController;
import com.brarovia.tad.tools.qml.sim.internal.command.PreviewStateModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;

public class PreviewTryAgainLabel extends Composite implements PropertyChangeListener{
    private final PreviewController controller;
    private final String SUGGESTIONS_URL = "https://developer.vendor.example/cascades/documentation/getting_started/tools/qml_troubleshooting.html";
    public PreviewTryAgainLabel(Composite parent, PreviewController controller) {
        super(parent, 1);
        this.controller = controller;
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginTop = 20;
        layout.marginBottom = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);
        Color c = new Color(Display.getDefault(), 42, 149, 163);
        
        Label lblTopline1 = new Label(this, SWT.WRAP);
        lblTopline1.setText("Something went wrong while displaying this file.");
        // Each changeFont call enlarges the font by one point and creates a new Font, which is
        // freed when that control is disposed.
        changeFont(lblTopline1, 1, false);
        lblTopline1.setLayoutData(getChildLayoutData());
        
        Label lblTopline2 = new Label(this, SWT.WRAP);
        lblTopline2.setText("Try hitting reload to refresh the preview window.");
        changeFont(lblTopline2, 1, false);
        lblTopline2.setLayoutData(getChildLayoutData());
        
        Button btnReload = new Button(this, SWT.PUSH);
        btnReload.setText("Reload");
        changeFont(btnReload, 1, false);
        btnReload.addSelectionListener(new SelectionAdapter(){
        	@Override
            public void widgetSelected(SelectionEvent e)
            {
                // The warning is cleared before the reload is fired. PreviewProgressIndicator runs
                // only while the warning text is empty, so this order lets the spinner appear
                // during the new attempt.
                PreviewTryAgainLabel.this.controller.clearWarningMessage();
                PreviewTryAgainLabel.this.controller.firePreviewSourceChanged();
            }
        });
        // getChildLayoutData returns a new GridData on each call, so the Reload button's fixed
        // width and indents do not leak onto other children.
        GridData g = getChildLayoutData();
        g.horizontalIndent = 5;
        g.verticalIndent = 10;
        g.widthHint = 100;
        btnReload.setLayoutData(g);
        
        Label lblBottomline1 = new Label(this, SWT.WRAP);
        lblBottomline1.setText("Does this happen frequently?");
        changeFont(lblBottomline1, 1, false);
        // A fresh GridData is required because SWT layout data objects must not be shared between
        // controls.
        g = getChildLayoutData();
        g.verticalIndent = 10;
        lblBottomline1.setLayoutData(g);
        
        Link lnkBottomline2 = new Link(this, SWT.SINGLE);
        lnkBottomline2.setText("Check <a>these suggestions</a> on how to avoid it.");
        changeFont(lnkBottomline2, 1, false);
        lnkBottomline2.setLayoutData(getChildLayoutData());
        lnkBottomline2.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any failure, including a malformed URL or a missing browser, is swallowed, so
				// the click then does nothing visible.
				try {
				    URL url = new URL( SUGGESTIONS_URL );
				    PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL( url );
				} catch (Exception e1) {
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
        	
        });
        
        Label separator = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
        // Unlike the centered children, the separator spans the full width.
        g = new GridData(GridData.FILL_HORIZONTAL);
        g.verticalIndent = 5;
        separator.setLayoutData(g);
        
        // PreviewLayout only arranges children whose layout data is a PreviewLayout.Data; as an
        // overlay, this panel's height is its computeSize result at the client width.
        PreviewLayout.Data d =  new PreviewLayout.Data(PreviewLayout.OVERLAY_CONTROL);
        setLayoutData( d );
        // Paired with the removal in widgetDisposed; otherwise the model would keep notifying a
        // disposed widget.
        this.controller.getStateModel().addModelChangedListener( this );
        addDisposeListener( new DisposeListener(){
            @Override
            public void widgetDisposed( DisposeEvent e )
            {
                PreviewTryAgainLabel.this.widgetDisposed( e );
            }
        });
        c.dispose();
    }
    
    private void changeFont(Control ct, int sizeChange, boolean bold) { 
        // Only the first FontData entry is changed and used for the new font.
        FontData[] fD = ct.getFont().getFontData(); 
        if (bold) fD[0].setStyle(SWT.BOLD); 
        fD[0].setHeight(fD[0].getHeight() + sizeChange);
        // Fonts are operating-system resources that garbage collection does not free, so this
        // dispose listener is the only release of newFont.
        final Font newFont = new Font(Display.getDefault(), fD[0]);
        ct.setFont(newFont);
        ct.addDisposeListener( new DisposeListener(){
            @Override
            public void widgetDisposed( DisposeEvent e )
            {
                if (!newFont.isDisposed()){
                    newFont.dispose();
                }
            }
        });
    }
    
    private GridData getChildLayoutData()
    {
        // FILL_BOTH claims the spare space in both directions, and overriding the horizontal
        // alignment to CENTER then centers the control inside its cell.
        GridData g = new GridData(GridData.FILL_BOTH);
        g.horizontalAlignment = GridData.CENTER;
        return g;
    }
    
    void widgetDisposed(DisposeEvent e) {
        controller.getStateModel().removeModelChangedListener( this );
    }
    
    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
        // Only state properties are acted on. Until the first such event arrives, the panel keeps
        // SWT's default visibility, which is visible.
        if (PreviewStateModel.isStateProperty( evt.getPropertyName() )){
            boolean renderingDisabled = controller.getStateModel().getRenderingDisabled();
            setVisible( renderingDisabled );
        }
    }
}

package com.brarovia.tad.tools.qml.sim.internal;

import com.brarovia.tad.tools.qml.sim.Activator;
import com.brarovia.tad.tools.qml.sim.internal.command.PreviewController;
import com.brarovia.tad.tools.qml.sim.internal.command.PreviewStateModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Control displays information regarding problems in loading QML file.
 * It also shows message if we are rendering source is out-of-sync with
 * source viewed in the in editor.
 * 
 */
public class PreviewWarningLabel extends Composite implements PropertyChangeListener  
{
	final private PreviewController controller;
	private Image iconImage;
	private CLabel message;
	private final Label separator;

	/**
	 * Constructor
	 * @param parent composite to put this control in.
	 * @param controller preview controller providing the state model.
	 */
	public PreviewWarningLabel(Composite parent, PreviewController controller) {
		// Margins are zero except a 5-pixel top gap; marginHeight is added to marginTop and
		// marginBottom, so it must stay 0 for that gap to be the only vertical margin.
		super(parent, 1);
		this.controller = controller;
		// layout
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginTop = 5;
		layout.marginBottom = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		// now add icon and text ... 
		Label icon = new Label(this, SWT.NONE);
		// The image is created here, so this widget owns it and frees it in widgetDisposed.
		iconImage = Activator.getImageDescriptor("icons/outofsynch.png").createImage();
		icon.setImage(iconImage);
		GridData g = new GridData();
		g.horizontalIndent = 5;
		icon.setLayoutData(g);
		message = new CLabel(this, SWT.WRAP);
		message.setText("Loading current QML file...");
		g = new GridData(GridData.FILL_BOTH);
		g.horizontalIndent = 5;
		message.setLayoutData(g);
		// The separator spans both columns and so sits on its own row under the icon and the
		// message.
		g = new GridData(GridData.FILL_BOTH);
		g.horizontalSpan = 2;
		separator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(g);
		// layout data
		PreviewLayout.Data d = new PreviewLayout.Data(1);
		setLayoutData(d);
		// now add listeners
		controller.getStateModel().addModelChangedListener(this);
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				PreviewWarningLabel.this.widgetDisposed(e);				
			}			
		});
	}

	/**
	 * Widget dispose event handler
	 * @param e event
	 */
	void widgetDisposed(DisposeEvent e) {
		controller.getStateModel().removeModelChangedListener(this);
		iconImage.dispose();
	}
	
	/**
	 * Public interface method used to pass local problem message 
	 * @param message detailed message describing the problem or null if no problem.
	 */
	public void setMessage(String message) {
		setMessagePrivate(message);				
	}
	
	/**
	 * Set message from exception.
	 * @param e exception providing message or null if no exception.
	 */
	public void setMessageFromException(Exception e) {
		String text = null;
		if (e != null) {
			text = e.getMessage();
		}
		setMessagePrivate(text);
	}
	
	/**
	 * Clears the message. Effectively the same as 
	 * <code>setMessage(null)</code>
	 */
	public void clearMessage() {
		setMessagePrivate(null);
	}
	
	/**
	 * Internal method which does the real work
	 * @param messageText message we are displaying or null if want to clear
	 */
	private void setMessagePrivate(String messageText)
	{
		// Model events can arrive after disposal; skipping them avoids touching a disposed CLabel.
		if (message == null || message.isDisposed()) {
			return;
		}
		// Null hides the whole control, while an empty string is still shown as a problem, with
		// "Unknown problem." as its text.
		if (messageText == null) {
			setVisible(false);			
			message.setText("");
		}
		else {
			setVisible(true);
			if (messageText.isEmpty()) {
				messageText = "Unknown problem.";
			}
			// The flags make the match case-insensitive and let ".*" cross lines, so the greedy
			// match removes everything up to the last "qml~:". For example, "file:/a/b.qml~:12:
			// error" becomes "12: error".
			message.setText(
					String.format("Problem loading qml file: %n%s", 
							messageText.replaceFirst("(?idmsux)^file:.*qml~:", "")));
			
		}
		// Excluding a hidden control from a GridLayout frees its cell; setting the layout data
		// again and laying out the parent makes the change take effect now.
		Object ld = getLayoutData();
		// if we are contained in a grid, we need to reflect action in layout
		if (ld instanceof GridData) {
			GridData gd = (GridData) ld;
			gd.exclude = !isVisible();			
		}
		setLayoutData(ld);
		Composite parent = getParent();
		parent.layout(true);
	}
	
	/**
	 * Event handler for state changed in the controller
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// While rendering is disabled the warning is hidden, whatever warning text the model
		// holds.
		if (PreviewStateModel.isStateProperty(evt.getPropertyName())) {
			// check if we have warning ...
			String msg = controller.getStateModel().getWarningText();						
			boolean renderingDisabled = controller.getStateModel().getRenderingDisabled();
			if (!renderingDisabled) {
				setMessage(msg);
			}
			else {
				setMessage(null);
			}
		}		
	}
}

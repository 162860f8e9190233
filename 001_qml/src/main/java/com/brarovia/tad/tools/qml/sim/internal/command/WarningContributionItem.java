/*
 * Adds a toolbar item that shows an info icon when the previewed file may not suit the selected
 * device. updateWarningIcon builds two versions of the message from a list of alternate assets:
 * HTML with clickable file links, and plain text. It then hides or shows the item. A hover tooltip
 * on the icon renders the HTML in a Browser when one is available, or the plain text in a
 * read-only Text otherwise. Clicking a link in the browser cancels navigation and opens that file
 * in the QML editor.
 */
package com.brarovia.tad.tools.qml.sim.internal.command;

import com.brarovia.tad.tools.qml.core.internal.QMLCorePlugin;
import com.brarovia.tad.tools.qml.core.internal.editor.hover.QMLBrowserControl;
import com.brarovia.tad.tools.qml.core.internal.editor.hover.QMLDocumentHover;
import com.brarovia.tad.tools.qml.core.uia.IAsset;
import com.brarovia.tad.tools.qml.core.util.SWTUtil;
import com.brarovia.tad.tools.qml.sim.Activator;

import java.net.URI;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.internal.text.html.HTMLPrinter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.ide.IDE;

/**
 * Control contribution item that displays the QML warning window.
 *
 */
class WarningContributionItem extends ControlContribution
{
	private Label label;
	/**
	 * HTML message shown in the browser tooltip; it stays empty until updateWarningIcon receives a
	 * non-empty list.
	 */
	private String  text        = "";          //$NON-NLS-1$
	/**
	 * Plain-text message for the Text fallback, kept in step with text.
	 */
	private String  tooltipText = "";          //$NON-NLS-1$

	protected WarningContributionItem() {
		super("uia_warning"); //$NON-NLS-1$
	}

	@Override
	protected int computeWidth(Control control) {
		// Adds 8 pixels to the default width computed for the control.
		return super.computeWidth(control) + 8;
	}

	@Override
	protected Control createControl(Composite parent) {
		final Image image = JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_INFO);
		label = new Label(parent, SWT.LEFT);
		label.setImage(image);
		// NO_RECREATE keeps one tooltip shell per hover. Passing false for manual activation lets
		// the tooltip appear on mouse hover, and its content is built from the text fields each
		// time it shows.
		ToolTip tooltip = new QMLWarningToolTip(label, ToolTip.NO_RECREATE, false);
		tooltip.activate();
		return label;
	}

	/**
	 * Must run on the UI thread, because Display.getCurrent is used for the background colour. An
	 * empty list hides the item and leaves the old message text in place.
	 */
	public void updateWarningIcon(List<IAsset> assets)
	{
		final boolean empty = assets.isEmpty();

		if (!empty) {
			/** move to strings */
			final String warning_1 = "The file you are previewing might not be intended for the device that you have selected. The following alternate files were found in asset selectors in your project:";
			final String warning_2 = "If the appearance of the preview does not match your expectations, you should select an appropriate device  or preview an alternate file.";
			final Color backgroundColor = Display.getCurrent().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
			final StringBuffer headerSB = new StringBuffer();
			// The prolog opens the HTML page with a dark grey foreground, the system info
			// background and the hover stylesheet; the closing body and html tags are added after
			// the list.
			HTMLPrinter.insertPageProlog(headerSB, 0, new RGB(39, 39, 39), backgroundColor.getRGB(), QMLDocumentHover.STYLESHEET);
			final StringBuilder textBuffer = new StringBuilder(headerSB);
			final StringBuilder tooltipBuffer = new StringBuilder(warning_1 + "\n\n");//$NON-NLS-1$
			textBuffer.append("<p>" + warning_1 + "</p>" + "<ul>");//$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$
			for (IAsset asset : assets) {
				textBuffer.append("<a href='file://" + asset.getLocation().toString() + "'>" + asset.getFullPath().makeRelative().toString() + "</a></br>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$//$NON-NLS-4$
				// The plain-text version lists the same relative paths, each indented with a tab.
				tooltipBuffer.append("\t" + asset.getFullPath().makeRelative().toString() + "\n");//$NON-NLS-1$
			}
			textBuffer.append("</ul><p>" + warning_2 + "</p></body></html>");//$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
			tooltipBuffer.append("\n" + warning_2 + "\n");//$NON-NLS-1$
			text = textBuffer.toString();
			tooltipText = tooltipBuffer.toString();
		}
		// The parent manager is updated with force set to true, so the toolbar lays out again when
		// the item appears or disappears.
		setVisible(!empty);
		if (null != getParent()) {
			getParent().update(true);
		}
	}

	private class QMLWarningToolTip extends ToolTip {

		public QMLWarningToolTip(Control control, int style,
				boolean manualActivation) {
			super(control, style, manualActivation);
		}

		@Override
		public boolean isHideOnMouseDown() {
			// Returning false keeps the tooltip open when a link inside it is clicked; otherwise
			// the click would close it before the link is handled.
			return false;
		}
		@Override
		protected Composite createToolTipContentArea(Event event, Composite parent) {
			Composite comp = new Composite(parent, SWT.NONE);
			
			GridLayout layout = new GridLayout(1,false);
			layout.horizontalSpacing = 0;
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			layout.verticalSpacing = 0;
			comp.setLayout(layout);
			// The Browser path is taken only when QMLBrowserControl reports a browser is available
			// for this shell; otherwise the plain Text below is used.
			if (QMLBrowserControl.isAvailable(parent.getShell())) {
				Browser browser = new Browser(comp, SWT.BORDER);
	
				// overrides default behavior so that the browser doesn't process default browser functionality
				// i.e. open on external browser and loads link in internal browser
				browser.addLocationListener(new LocationListener() {
					@Override
					public void changing(LocationEvent event) {
						// The page loaded by setText reports about:blank, so that load is allowed;
						// any other location is a clicked link.
						if (!event.location.equals("about:blank"))//$NON-NLS-1$
						{
							// cancel this event to prevent browser from clicking 
							// on the link and having the browser open
							event.doit = false;

							final IWorkbench workbench = QMLCorePlugin.getDefault().getWorkbench();
							// The editor is opened in a later UI-thread runnable, after this
							// location callback has returned.
							workbench.getDisplay().asyncExec(new Runnable() {
								@Override
								public void run()
								{
									final IWorkbenchPage page = SWTUtil.getActivePage(workbench);
									try
									{
										// The link location is turned into a URI and opened with
										// the QML editor id, with activation on; the tooltip is
										// then hidden. A bad URI or a failure to open is logged as
										// an error.
										IDE.openEditor(page, new URI(event.location), "com.brarovia.tad.tools.qml.core.internal.editor.QMLEditor", true); //$NON-NLS-1$
										hide();
									}
									catch (Exception e)
									{
										Activator.log(IStatus.ERROR, "Error opening QML editor", e);
									}
								}
							});
						}
					}

					@Override
					public void changed(LocationEvent event) {
					}
				});

				// An empty menu replaces the browser's default context menu.
				browser.setMenu(new Menu(parent.getShell(), SWT.NONE));
				GridData d = new GridData();
				// Both branches size the content to 400 by 200 pixels.
				d.widthHint = 400;
				d.heightHint = 200;
				browser.setLayoutData(d);
				browser.setText(text);
				return null;
			}
			Text text = new Text(comp, SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
			text.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
			text.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));

			GridData gridData = new GridData(GridData.FILL_BOTH);
			gridData.widthHint = 400;
			gridData.heightHint = 200;
			text.setLayoutData(gridData);
			text.setText(tooltipText);

			return comp;
		}


	}
}

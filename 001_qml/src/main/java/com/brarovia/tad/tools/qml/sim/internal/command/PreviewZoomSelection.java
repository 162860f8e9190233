/*
 * Puts a zoom combo on the preview toolbar, offering fixed percentages from 25% to 1600% and
 * accepting a typed percentage. Each fixed item keeps its float factor as widget data keyed by its
 * display text, and getSelectedZoom reads that data back when an item is chosen. Typed text is
 * parsed when focus is lost or Enter is released, written back in normalised form, and passed to
 * the controller. The internalSet flag stops processCurrentValue from running while setComboText
 * writes the text itself.
 */
package com.brarovia.tad.tools.qml.sim.internal.command;

import com.brarovia.tad.tools.qml.sim.Activator;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.logging.Level;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

/**
 * User can set fixed values that contribution item "knows".
 * User can also enter their own value by text.
 */
public class PreviewZoomSelection extends
		AbstractPreviewSelectionCombo<CCombo> {

	/**
	 * Flag that is used to cope with problems with synchronization between
	 * text content entered by User and content of Zoom model.
	 */
	private boolean internalSet = false;

	public PreviewZoomSelection(PreviewController controller) {
		super(controller);
	}

	/**
	 * Returns -1 when the combo does not exist yet or no item is selected; otherwise it looks up
	 * the Float stored by addItem under the selected item's display text.
	 */
	public float getSelectedZoom() {
		CCombo combo = getComboControl();
		float zoom = -1;
		if (combo != null) {
			int index = combo.getSelectionIndex();
			if (index < 0) {
				return zoom;
			}
			String item = combo.getItem(index);
			zoom = ((Float) combo.getData(item)).floatValue();
		}
		return zoom;
	}

	private void addItem(CCombo combo, float zoom) {
		// The percent format multiplies by 100, so 0.25 shows as "25%" in an English locale. The
		// same string is the data key, so getSelectedZoom must format the same way to find it.
		NumberFormat format = NumberFormat.getPercentInstance();
		String name = format.format(zoom);
		combo.add(name);
		combo.setData(name, new Float(zoom));
	}

	/**
	 * Sets potential zoom value as a text in combo.
	 */
	public void setComboText(float potentialValue) {
		// While setting the combo text programmatically, raise flag internalSet.
		internalSet = true;
		// Formatting the same way as addItem means 1.5 becomes "150%", which matches the fixed
		// item text when one exists.
		String string = NumberFormat.getPercentInstance().format(
				potentialValue);
		CCombo combo = getComboControl();
		// Leaves the text alone when it already matches, so no redundant update is made.
		if (combo != null && combo.getText().compareTo(string) != 0) {
			combo.setText(string);
		}
		internalSet = false;
	}

	@Override
	protected CCombo createComboControl(Composite parent) {
		CCombo combo = new CCombo(parent, SWT.BORDER);

		// These are zoom factors, not percentages: 1/4f is 25% and 16f is 1600%.
		float[] choices = new float[] { 1 / 4f, 1 / 2f, 3 / 4f, 1f, 2f, 3f,
				4f, 8f, 12f, 16f };
		for (float zoom : choices) {
			addItem(combo, zoom);
		}
		ZoomSelectionTextHandler textListener = new ZoomSelectionTextHandler();
		combo.addFocusListener(textListener);
		combo.addKeyListener(textListener);
		combo.setToolTipText("Sets predefined fixed zoom ratio to design area.");
		return combo;
	}

	@Override
	public void selected() {
		float zoom = getSelectedZoom();
		// Only positive factors reach the controller, so the -1 "nothing selected" value from
		// getSelectedZoom is ignored.
		if (zoom > 0f) {
			controller.setZoomTo(zoom);
		}
	}

	@Override
	protected void addComboSelectionListener(CCombo combo,
			SelectionListener listener) {
		combo.addSelectionListener(listener);
	}

	class ZoomSelectionTextHandler implements FocusListener, KeyListener {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.
		 * events.FocusEvent)
		 */
		public void focusGained(FocusEvent e) {
			// Nothing to do.
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events
		 * .FocusEvent)
		 */
		public void focusLost(FocusEvent e) {
			processCurrentValue();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events
		 * .KeyEvent)
		 */
		public void keyPressed(KeyEvent e) {
			// Nothing to do.
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events
		 * .KeyEvent)
		 */
		public void keyReleased(KeyEvent e) {
			// Only Return or keypad Enter commits typed text; other keys are left to the combo.
			switch (e.keyCode) {
			case SWT.CR:
			case SWT.KEYPAD_CR:
				processCurrentValue();
				break;
			}
		}

		private void processCurrentValue() {
			// Skipped while setComboText is writing the text, so a programmatic write is not read
			// back as user input.
			if (internalSet) {
				return;
			}
			String text = getComboControl().getText();
			NumberFormat format = NumberFormat.getIntegerInstance();
			try {
				// The integer parser reads leading digits and stops at the first character it
				// cannot use. "150%" gives 150 and a factor of 1.5, and "1.5" gives 1 and a factor
				// of 0.01. Text with no leading number throws ParseException, which is only logged
				// at FINE.
				Number factor = format.parse(text);
				float potentialValue = factor.floatValue() / 100f;
				// Rewrites the field as a formatted percentage before zooming, so "150" is shown
				// as "150%".
				setComboText(potentialValue);
				controller.setZoomTo((float) potentialValue);
			} catch (ParseException e) {
				Activator.logger.log(Level.FINE,
						"User entered incorrect number as value.", e);
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		CCombo combo = getComboControl();
		// Enabling before the combo is created has no effect on the later widget.
		if (combo != null) {
			combo.setEnabled(enabled);
		}
	}
}

package com.brarovia.tad.tools.qml.sim.internal.command;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

/**
 * Base class for our selection combo boxes implementers. It implements generics solution
 * to providing common SelectionListener functionality to all combos. Marries
 * broken ControlContribution design to SWT control library.
 * 
 */
public abstract class AbstractPreviewSelectionCombo<ComboType extends Widget> extends ControlContribution implements
		SelectionListener
{
	/**
	 * The combo exists only after createControl runs; until then this is null.
	 */
	private AtomicReference<ComboType> comboRef;
	/**
	 * Listeners added before the combo exists wait here and are attached in each createControl.
	 */
	private LinkedList<SelectionListener> tmpSelectionListeners;
	protected final PreviewController controller;

	protected AbstractPreviewSelectionCombo(PreviewController controller)
	{
		super(null);
		this.controller = controller;
		this.comboRef = new AtomicReference<ComboType>(null);
		this.tmpSelectionListeners = new LinkedList<SelectionListener>();
		// This object listens to its own combo so that a selection calls selected(). It is queued
		// because no combo exists yet.
		this.addSelectionListener(this);
	}

	protected ComboType getComboControl()
	{
		ComboType combo = comboRef.get();
		// A disposed combo counts as absent, so listeners added after disposal are queued again.
		if (combo == null || combo.isDisposed()) {
			return null;
		}
		return combo;
	}

	protected abstract ComboType createComboControl(Composite parent);

	protected abstract void addComboSelectionListener(ComboType combo, SelectionListener listener);

	public abstract void selected();
	
	public abstract void setEnabled(boolean enabled);

	@Override
	protected Control createControl(Composite parent)
	{
		ComboType combo = createComboControl(parent);
		comboRef.set(combo);
		// The queue is kept, so a combo that a later createControl makes gets the same listeners.
		for (SelectionListener listener : tmpSelectionListeners) {
			addComboSelectionListener(combo, listener);
		}
		// ComboType must be a Control subclass, or this cast throws ClassCastException.
		return (Control) combo;
	}

	public void addSelectionListener(SelectionListener listener)
	{
		ComboType combo = getComboControl();
		if (combo != null) {
			addComboSelectionListener(combo, listener);
		}
		else {
			tmpSelectionListeners.add(listener);
		}
	}

	public boolean isEventSource(SelectionEvent e)
	{
		// With no live combo this compares against null and returns false.
		return e.getSource().equals(getComboControl());
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e)
	{			
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		selected();
	}

}

/*
 * Offers the preview's available devices in a read-only combo and pushes the user's pick to the
 * controller. createComboControl fills the combo from the state model's device list, labelling
 * each device with deviceToString and storing the descriptor as combo data under that label.
 * getSelectedDevice reads the descriptor back through the selected label, and selected() forwards
 * it to controller.changeDevice. setSelectedDevice works by position in that same list, so it
 * relies on the combo holding the devices in list order.
 */
package com.brarovia.tad.tools.qml.sim.internal.command;

import com.qnx.tools.bbt.core.device.IDeviceDescriptor;

import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Drop down selection for device profiles
 */
public class PreviewDeviceSelection extends AbstractPreviewSelectionCombo<CCombo> {

	public PreviewDeviceSelection(PreviewController controller) {
		super(controller);
	}

	/**
	 * Returns null when the combo is missing or nothing is selected.
	 */
	public IDeviceDescriptor getSelectedDevice() {
		CCombo combo = getComboControl();
		IDeviceDescriptor dd = null;
		if (combo != null) {
			int index = combo.getSelectionIndex();
			if (index < 0) {
				return dd;
			}
			String item = combo.getItem(index);
			dd = (IDeviceDescriptor) combo.getData(item);
		}
		return dd;
	}

	/**
	 * Data is keyed by the label, so two devices with the same label both resolve to the last one
	 * added.
	 */
	private void addItem(CCombo combo, IDeviceDescriptor dd) {
		String name = deviceToString(dd);
		combo.add(name);
		combo.setData(name, dd);
	}

	/**
	 * For example, a device named "Foo" at 768x1280 becomes "Foo (768x1280)", while "Foo
	 * (720x720)" is kept as is because it already matches the pattern.
	 */
	private String deviceToString(IDeviceDescriptor dd) {
		String name = dd.getName();

		if (nameWithSize.matcher(name).matches()) {
			return name;
		}

		return name + " (" + dd.getWidth() + "x" + dd.getHeight() + ")";
	}

	private final Pattern nameWithSize = Pattern.compile(".*\\(\\d+x\\d+\\).*");

	@Override
	protected CCombo createComboControl(Composite parent) {
		CCombo combo = new CCombo(parent, SWT.BORDER|SWT.READ_ONLY);
		List<IDeviceDescriptor> devices = controller.getStateModel().getAvailableDevices();
		for (IDeviceDescriptor device : devices) {
			addItem(combo, device);
		}
		combo.pack();
		combo.select(0);
		combo.setToolTipText("Configures design area with selected device.");
		return combo;
	}

	@Override
	protected void addComboSelectionListener(CCombo combo, SelectionListener listener) {
		combo.addSelectionListener(listener);
	}

	@Override
	public void selected() {
		IDeviceDescriptor selectedDevice = getSelectedDevice();
		if (selectedDevice != null) {
			controller.changeDevice(selectedDevice);
		}
	}

	/**
	 * A device not found by equals in the list leaves the current selection unchanged.
	 */
	public void setSelectedDevice(IDeviceDescriptor device) {
		CCombo combo = getComboControl();
		if (combo != null) {
			int index = 0;
			for (IDeviceDescriptor d : controller.getStateModel().getAvailableDevices()) {
				if (d.equals(device)) {
					combo.select(index);
					break;
				}
				index++;
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		CCombo combo = getComboControl();
		if (combo != null) {
			combo.setEnabled(enabled);
		}
	}
}

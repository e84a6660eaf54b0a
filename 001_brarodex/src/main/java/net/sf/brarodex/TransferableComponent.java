package net.sf.brarodex;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * A component being dragged within the program.
 */
public class TransferableComponent implements Transferable {

	/**
	 * The flavour of a component dragged within this program.
	 */
	private static final DataFlavor COMPONENT_FLAVOR = new DataFlavor(Component.class, "Component");

	/**
	 * The dragged component.
	 */
	private final Component m_component;

	/**
	 * @param component the dragged component.
	 */
	public TransferableComponent(Component component) {
		m_component = component;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		// A new array each call, so a caller that changes it cannot alter what later callers see.
		return new DataFlavor[] {COMPONENT_FLAVOR};
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return COMPONENT_FLAVOR.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		// Any other flavour is refused rather than handing the component to a receiver expecting a
		// different type.
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return m_component;
	}
}

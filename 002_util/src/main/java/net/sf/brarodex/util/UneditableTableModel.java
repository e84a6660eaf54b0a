package net.sf.brarodex.util;

import javax.swing.table.DefaultTableModel;

/**
 * A table model whose cells the user cannot edit; the program still changes them.
 */
@SuppressWarnings("serial")
public class UneditableTableModel extends DefaultTableModel
{
	@Override
	public boolean isCellEditable(int row, int column)
	{
		// Only edits through a table's editor are refused; setValueAt still changes cells.
		return false;
	}
}

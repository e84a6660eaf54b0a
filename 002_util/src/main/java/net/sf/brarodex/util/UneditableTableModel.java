package net.sf.brarodex.util;

import javax.swing.table.DefaultTableModel;

/**
 * A table model whose cells the user cannot edit; the program still changes them.
 */
public class UneditableTableModel extends DefaultTableModel
{
	private static final long serialVersionUID = 1L;

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}
}

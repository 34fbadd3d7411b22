package org.brametro.dice.app.gui.theme.crit.matrix;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.brametro.dice.domain.matrix.MatrixUncsLvl1Cell;
import org.brametro.dice.app.gui.theme.crit.matrix.RowHeaderTableModel;

/**
 * Cell renderer for MatrixUncsLvl1Cell
 */
public class MatrixUncsLvl1TableCellRenderer extends JLabel implements
		TableCellRenderer
{

	/**
	 * Constructor
	 */
	public MatrixUncsLvl1TableCellRenderer()
	{
		super();
		// A JLabel is not opaque by default, and an opaque one is needed for the background colour
		// to be painted.
		setOpaque(true);
		setHorizontalAlignment(JLabel.CENTER);
	}

	/** {@inheritDoc} */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean isFocused, int row, int column)
	{
		setEnabled(table.isEnabled());

		// Selection colours take priority. Otherwise a cell with case detail gets dark cyan (0,
		// 180, 180), other cells get plain cyan, and non-cell values get the table background.
		if (isSelected)
		{
			setBackground(table.getSelectionBackground());
			setForeground(table.getSelectionForeground());
		} else
		{
			if (value!=null && 
					MatrixUncsLvl1Cell.class.isAssignableFrom(value.getClass()))
			{
				MatrixUncsLvl1Cell cell = (MatrixUncsLvl1Cell) value;
				setBackground(cell.isCaseDetailAvailable() ? new Color(0, 180,
						180) : Color.CYAN);
			} 
			else
				setBackground(table.getBackground());
			setForeground(table.getForeground());
		}
		
		if (value!=null && 
				MatrixUncsLvl1Cell.class.isAssignableFrom(value.getClass()))
		{
			MatrixUncsLvl1Cell cell = (MatrixUncsLvl1Cell) value;
			// "(+)" marks a self-correlation and "+" any other cell. Non-cell values show nothing.
			setText(cell.isSelfCorrelation() ? "(+)" : "+");
		} else
			setText("");
		
		// Tooltip
		TableModel model = table.getModel();
		// Tooltips appear only for MatrixUncsLvl1Cell values in a RowHeaderTableModel. Empty cells
		// get none.
		if ((value!=null) && (model instanceof RowHeaderTableModel) && 
				(MatrixUncsLvl1Cell.class.isAssignableFrom(value.getClass())))
		{
			RowHeaderTableModel rhModel = (RowHeaderTableModel) model;
			StringBuilder sb = new StringBuilder();
			sb.append(rhModel.getRowName(row));
			sb.append(" / ");
			// Newlines are removed outright, so "A\nB" becomes "AB". The correlation renderer
			// turns them into '-' instead.
			sb.append(rhModel.getColumnName(column).replaceAll("\n", ""));
			setToolTipText(sb.toString());
		} else
		{
			setToolTipText(null);
		}
		return this;
	}

	// The following methods are overridden as no-ops for repainting and
	// property change purposes.
	/**
	 * Overridden for performance reasons.
	 */
	@Override
	public void validate()
	{
		// Do nothing...
	}

	/**
	 * Overridden for performance reasons.
	 */
	@Override
	public void revalidate()
	{
		// Do nothing...
	}

	/**
	 * Overridden for performance reasons.
	 */
	@Override
	public void repaint(long tm, int x, int y, int width, int height)
	{
		// Do nothing...
	}

	/**
	 * Overridden for performance reasons.
	 */
	@Override
	public void repaint(Rectangle r)
	{
		// Do nothing...
	}

	/**
	 * Overridden for performance reasons; only "text" changes are fired.
	 */
	@Override
	protected void firePropertyChange(String propertyName, Object oldValue,
			Object newValue)
	{
		if ("text".equals(propertyName))
		{
			super.firePropertyChange(propertyName, oldValue, newValue);
		}
	}

	/**
	 * Overridden for performance reasons.
	 */
	@Override
	public void firePropertyChange(String propertyName, boolean oldValue,
			boolean newValue)
	{
		// Do nothing...
	}
}

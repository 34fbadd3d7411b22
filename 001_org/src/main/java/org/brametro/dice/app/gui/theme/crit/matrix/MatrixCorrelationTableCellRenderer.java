package org.brametro.dice.app.gui.theme.crit.matrix;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.brametro.tools.ColorToolbox;
import org.brametro.dice.app.gui.theme.crit.matrix.RowHeaderTableModel;

/**
 * Cell renderer for correlation values
 */
public class MatrixCorrelationTableCellRenderer extends JLabel implements
		TableCellRenderer
{

	/**
	 * Constructor
	 */
	public MatrixCorrelationTableCellRenderer()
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

		// Background and foreground
		Color bgColor, fgColor;

		if (isSelected)
		{
			bgColor = table.getSelectionBackground();
			fgColor = table.getSelectionForeground();
		}else if (value!=null && Number.class.isAssignableFrom(value.getClass()))
		{
			Number v = (Number) value;
			// Colour stops: -1 red, 0 white, +1 green.
			bgColor = ColorToolbox.rgbGradient(
					new double[]{-1.0,0.0, 1.0},
					new Color[]{Color.RED, Color.WHITE, Color.GREEN},
					Color.GRAY,
							v.doubleValue(), false);
			fgColor = Color.BLACK;
		} 
		else
		{
			bgColor = Color.WHITE;
			fgColor = Color.BLACK;
		}

		setBackground(bgColor);
		setForeground(fgColor);

		// Text display
		String valueShort,valueLong;
		if (value!=null && Number.class.isAssignableFrom(value.getClass()))
		{
			Number v = (Number) value;
			// The cell shows the value times 1000, rounded. For example, 0.8234 shows "823" and
			// -0.05 shows "-50". The tooltip keeps the full toString() text.
			int v1000 = Math.round(v.floatValue()*1000);
			valueShort = Integer.toString(v1000); 
			valueLong = v.toString();
		} 
		else
		{
			valueShort = "";
			valueLong = "";
		}
		setText(valueShort);

		// Tooltip
		TableModel model = table.getModel();
		// Row and column names come only from a RowHeaderTableModel. Other models get no tooltip.
		if (model instanceof RowHeaderTableModel)
		{
			RowHeaderTableModel rhModel = (RowHeaderTableModel) model;
			StringBuilder sb = new StringBuilder();
			sb.append(rhModel.getRowName(row));
			sb.append(" / ");
			// Each newline in the column name becomes '-', then the first '-' is dropped, whatever
			// its origin. For example, "\nU235\nfiss" becomes "U235-fiss".
			sb.append(rhModel.getColumnName(column).replace('\n', '-').replaceFirst("-", ""));
			if (valueLong.length()>0)
				sb.append(" : ").append(valueLong);
			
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

package org.brametro.dice.app.gui.result;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.brametro.dice.app.gui.IsotopeRenderer;
import org.brametro.dice.app.gui.RenderableRenderer;
import org.brametro.dice.domain.Isotope;
import org.brametro.dice.domain.Renderable;
import org.brametro.dice.domain.crit.PitchType;
import org.brametro.dice.schema.Column;
import org.brametro.tools.ClipboardRenderer;
import org.brametro.tools.ClipboardToolbox;

/**
 * Panel displaying the results of a query.
 * 
 */
public abstract class JResultView extends JPanel {

	/**
	 * Copies the selected cells or rows of the view to the clipboard.
	 */
	protected static final String ACTION_CLIPBOARD_COPY = "clipboard_copy"; //$NON-NLS-1$

	/**
	 * Removes the selected rows of the view.
	 */
	protected static final String ACTION_HIDE_SELECTED_ROWS = "hide_selected_rows"; //$NON-NLS-1$

	/**
	 * Only keeps the selected rows of the view.
	 */
	protected static final String ACTION_HIDE_UNSELECTED_ROWS = "hide_unselected_rows"; //$NON-NLS-1$

	/**
	 * Displays all rows of the view.
	 */
	protected static final String ACTION_UNHIDE_ALL_ROWS = "unhide_all_rows"; //$NON-NLS-1$

	/**
	 * Displays the context menu of the view.
	 */
	protected static final String ACTION_CONTEXT_MENU = "context_menu"; //$NON-NLS-1$

	protected AbstractThemeResultPanel parentPanel;
	private Properties labels;
	protected ClipboardToolbox clipboardToolbox;
	private RenderableRenderer commonRenderer;
	private IsotopeRenderer isotopeRenderer;

	public JResultView(AbstractThemeResultPanel parentPanel) {
		this.parentPanel = parentPanel;
		clipboardToolbox = new ClipboardToolbox();
		commonRenderer = new RenderableRenderer(false);
		isotopeRenderer = new IsotopeRenderer(false);

		// This must follow the parentPanel assignment, since it reads the panel's custom clipboard
		// renderers. A subclass override runs before the subclass's own field initializers.
		setupClipboardRenderers();
	}

	/**
	 * Sets up the table renderers for {@link Renderable}s, {@link Isotope}s and
	 * {@link PitchType}s, plus any custom renderer defined by the {@link #parentPanel}.
	 * 
	 * @param jTable
	 */
	protected void setupTableRenderers(JTable jTable) {
		jTable.setDefaultRenderer(Renderable.class, commonRenderer);
		jTable.setDefaultRenderer(Isotope.class, isotopeRenderer);
		// PitchType cells share the common renderer.
		jTable.setDefaultRenderer(PitchType.class, commonRenderer);

		// Custom renderers are registered after the built-in ones. An entry for Renderable,
		// Isotope or PitchType therefore replaces the default.
		Map<Class, TableCellRenderer> custom = parentPanel.getCustomTableRenderers();
		for (Map.Entry<Class, TableCellRenderer> en : custom.entrySet()) {
			jTable.setDefaultRenderer(en.getKey(), en.getValue());
		}
	}

	protected void setupClipboardRenderers() {
		clipboardToolbox.setupClassRenderer(Renderable.class, commonRenderer);
		clipboardToolbox.setupClassRenderer(Isotope.class, isotopeRenderer);

		// Custom clipboard renderers are registered after the built-in ones.
		Map<Class, ClipboardRenderer> custom = parentPanel.getCustomClipboardRenderers();
		for (Map.Entry<Class, ClipboardRenderer> en : custom.entrySet()) {
			clipboardToolbox.setupClassRenderer(en.getKey(), en.getValue());
		}
	}

	private void loadLabels() {
		// labels is set before the resource is looked up. If the file is missing, it stays an
		// empty Properties, and later lookups return null without retrying.
		labels = new Properties();
		// The path resolves against JResultView's package, not that of a subclass.
		InputStream is = JResultView.class.getResourceAsStream("labels.properties"); //$NON-NLS-1$
		if (is == null) { throw new IllegalStateException(
		    "Cannot find labels file as class path resource"); } //$NON-NLS-1$
		try {
			labels.load(is);
		}
		catch (IOException e) {
			throw new IllegalStateException("Failed to parse labels file : ", e); //$NON-NLS-1$
		}
		finally {
			try {
				is.close();
			}
			catch (IOException e) {
				throw new IllegalStateException("Failed to close labels file : ", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Get a user-friendly label matching a qualified column name.
	 * 
	 * @param qualifiedColumnId the column table name and column name, using the
	 *        pattern 'TABLE.COLUMN'
	 * @return {@code null} if no matching label can be found, otherwise the
	 *         user-friendly label
	 */
	public String getLabel(String qualifiedColumnId) {
		// Labels are loaded lazily on the first lookup.
		if (labels == null) {
			loadLabels();
		}
		return labels.getProperty(qualifiedColumnId);
	}

	public List<String> getLabels(List<Column> columns) {
		List<String> result = new ArrayList<>();
		for (Column c : columns) {
			// Table "T" and column "C" give the key "T.C". Unknown keys add null entries, so the
			// result has one entry per column.
			result.add(getLabel(c.getTable().getId() + "." + c.getId())); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Get the selected objects of the view for the given column class.
	 * 
	 * @param columnsClass
	 */
	public abstract List<Object> getSelectedObject(Class<?> columnsClass);

	public abstract boolean hasColumnClass(Class<?> clazz);

}

/*
 * Keeps four maps from model index to renderer or editor and overrides JTable's two lookups to use
 * them: the column maps first, then the row maps, then JTable's default. The view indexes JTable
 * passes in are converted to model indexes first, so a setting follows its column or row when
 * columns are moved or rows are sorted. A setter stores both the renderer and the editor for its
 * index, and calling it again replaces both.
 */
package org.brametro.dice.app.gui.personal;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A JTable whose renderer and editor can be chosen for a whole row, and not only for a column or
 * a class of values. A setting made for a column wins over one made for a row; a null renderer or
 * editor there means the usual JTable choice. Indexes are model indexes.
 */
public class JTablePerCellRenderersAndEditors extends JTable {
    private final Map<Integer, TableCellRenderer> columnsRenderers = new HashMap<Integer, TableCellRenderer>();
    private final Map<Integer, TableCellEditor> columnsEditors = new HashMap<Integer, TableCellEditor>();
    private final Map<Integer, TableCellRenderer> rowsRenderers = new HashMap<Integer, TableCellRenderer>();
    private final Map<Integer, TableCellEditor> rowsEditors = new HashMap<Integer, TableCellEditor>();

    public void setColumnRendererAndEditor(final int column, final TableCellRenderer renderer,
            final TableCellEditor editor) {
        // containsKey, not a null test, decides the match, so a column stored with null still wins
        // over the row maps and falls back to JTable's default.
        this.columnsRenderers.put(column, renderer);
        this.columnsEditors.put(column, editor);
    }

    public void setRowRendererAndEditor(final int row, final TableCellRenderer renderer,
            final TableCellEditor editor) {
        this.rowsRenderers.put(row, renderer);
        this.rowsEditors.put(row, editor);
    }

    @Override
    public TableCellRenderer getCellRenderer(final int row, final int column) {
        // JTable passes view indexes; converting keeps the setting on the model column after
        // columns are reordered.
        final int modelColumn = convertColumnIndexToModel(column);
        if (this.columnsRenderers.containsKey(modelColumn)) {
            final TableCellRenderer renderer = this.columnsRenderers.get(modelColumn);
            return (renderer != null) ? renderer : super.getCellRenderer(row, column);
        }
        // Reached only when the column has no entry; e.g. with settings for both column 1 and row
        // 2, the cell at row 2, column 1 uses column 1's renderer.
        final int modelRow = convertRowIndexToModel(row);
        if (this.rowsRenderers.containsKey(modelRow)) {
            final TableCellRenderer renderer = this.rowsRenderers.get(modelRow);
            return (renderer != null) ? renderer : super.getCellRenderer(row, column);
        }
        return super.getCellRenderer(row, column);
    }

    @Override
    public TableCellEditor getCellEditor(final int row, final int column) {
        // Same lookup order as getCellRenderer, so a cell is edited by the editor stored with the
        // renderer that drew it.
        final int modelColumn = convertColumnIndexToModel(column);
        if (this.columnsEditors.containsKey(modelColumn)) {
            final TableCellEditor editor = this.columnsEditors.get(modelColumn);
            return (editor != null) ? editor : super.getCellEditor(row, column);
        }
        final int modelRow = convertRowIndexToModel(row);
        if (this.rowsEditors.containsKey(modelRow)) {
            final TableCellEditor editor = this.rowsEditors.get(modelRow);
            return (editor != null) ? editor : super.getCellEditor(row, column);
        }
        return super.getCellEditor(row, column);
    }
}

/*
 * A JTable whose rows sort by header click and whose column order is fixed. Each column gets a
 * renderer with its own horizontal alignment. Callers choose which columns show, and the sort and
 * widths can be saved to or restored from a small XML string. All of these work on the colunas
 * array filled by the constructor, so hidden columns keep their slot and width.
 */
package evtevex.laboratorio.consultas.recepcao;

import evtevex.util.StringUtil;

import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

class CustomJTable extends JTable {
	private static final long serialVersionUID = 1L;
	/**
	 * Holds every column in model order so columns removed from the column model can be added
	 * back.
	 */
	private TableColumn[] colunas;
	private RowSorter<TableModel> sorter;

	public CustomJTable(TableModel tableModel, int[] alinhamentos,
			Class<? extends DefaultTableCellRenderer> cellRenderer) {
		super(tableModel);
		colunas = new TableColumn[getColumnModel().getColumnCount()];
		sorter = new TableRowSorter<>(tableModel);
		setRowSorter(sorter);
		getTableHeader().setReorderingAllowed(false);
		for (int i = 0; i < colunas.length; i++) {
			colunas[i] = getColumnModel().getColumn(i);
			try {
				// Each column gets a new renderer from the no-argument constructor. If that fails,
				// or alinhamentos is shorter than the column count, the exception is printed and
				// the column keeps the default renderer.
				DefaultTableCellRenderer columnCellRenderer = cellRenderer.newInstance();
				columnCellRenderer.setHorizontalAlignment(alinhamentos[i]);
				colunas[i].setCellRenderer(columnCellRenderer);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public CustomJTable(TableModel modeloGridTable, int[] alinhamentos) {
		this(modeloGridTable, alinhamentos, DefaultTableCellRenderer.class);
	}

	/**
	 * Removes every column, then adds back the listed ones in list order, so [2, 0] shows column 2
	 * before column 0; each entry must index into colunas.
	 */
	public void setColunasVisiveis(List<Integer> indicesColunasVisiveis) {
		for (int i = 0; i < colunas.length; i++)
			getColumnModel().removeColumn(colunas[i]);

		for (Integer indice : indicesColunasVisiveis)
			getColumnModel().addColumn(colunas[indice]);
	}

	public String getXmlConfig() {
		StringBuilder xml = new StringBuilder();
		xml.append("<config>");

		// Only the first sort key is written, e.g.
		// <sorter><indice>2</indice><ordem>ASCENDING</ordem></sorter>, followed by one width per
		// column, hidden columns included.
		if (!sorter.getSortKeys().isEmpty()) {
			xml.append("<sorter>");
			xml.append("<indice>").append(sorter.getSortKeys().get(0).getColumn()).append("</indice>");
			xml.append("<ordem>").append(sorter.getSortKeys().get(0).getSortOrder()).append("</ordem>");
			xml.append("</sorter>");
		}
		xml.append("<colunas>");
		for (TableColumn column : colunas) {
			xml.append("<coluna>");
			xml.append("<width>").append(column.getPreferredWidth()).append("</width>");
			xml.append("</coluna>");
		}
		xml.append("</colunas>");

		xml.append("</config>");
		return xml.toString();
	}

	public void setXmlConfig(String xml) {
		String xmlConfig = StringUtil.getValor(xml, "config");

		// Seta ordem de ordenação
		String xmlSorter = StringUtil.getValor(xmlConfig, "sorter");
		if (!xmlSorter.isEmpty()) {
			int coluna = Integer.parseInt(StringUtil.getValor(xmlSorter, "indice"));
			SortOrder ordem = SortOrder.valueOf(StringUtil.getValor(xmlSorter, "ordem"));
			sorter.setSortKeys(Arrays.asList(new RowSorter.SortKey[] { new RowSorter.SortKey(coluna, ordem) }));
		}

		// Seta largura das colunas
		String[] xmlsColunas = StringUtil.getValores(xmlConfig, "coluna");
		// Widths match by position: extra saved entries are ignored and columns with no entry keep
		// their width. A non-numeric value or an unknown SortOrder name throws.
		for (int i = 0; i < colunas.length; i++) {
			if (xmlsColunas.length - 1 >= i) {
				int width = Integer.parseInt(StringUtil.getValor(xmlsColunas[i], "width"));
				if (colunas.length > i)
					colunas[i].setPreferredWidth(width);
			}
		}
	}
}

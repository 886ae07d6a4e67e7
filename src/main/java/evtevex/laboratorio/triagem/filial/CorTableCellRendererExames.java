/*
 * Renders cells of a Swing table of exam rows on top of the parent renderer. It colors a row's
 * text red, darkened when selected, if the row's record has exr_urgente true, and shows the
 * congelado.gif icon in column 2 when emc_materialcongelado is true. Rows are read as records
 * through the table's ModeloResultSet model. Instances come from novaInstancia, which sets column
 * alignments.
 */
package evtevex.laboratorio.triagem.filial;

import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

class CorTableCellRendererExames extends CorTableCellRenderer  {

	private ImageIcon imagemInstrucaoColeta = ImagemUtils.carregaImagemEvtevex("congelado.gif");

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {

		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The cast requires the table model to be a ModeloResultSet, or a ClassCastException is
		// thrown.
		Registro reg = ((ModeloResultSet)table.getModel()).getRegistro(row);
		if (reg.getBoolean("exr_urgente")) {
			c.setForeground(isSelected ? ScreenUtil.escurecerCor(Color.RED, 40) :
					Color.RED);
		}

		// The icon is cleared in every other cell because one renderer component paints all cells,
		// so a leftover icon would appear elsewhere.
		if(column == 2 && reg.getBoolean("emc_materialcongelado"))	{
			this.setHorizontalTextPosition(SwingConstants.LEADING);
			this.setIcon(imagemInstrucaoColeta);
		}
		else 
			this.setIcon(null);
		
		return c;
	}

	public static CorTableCellRendererExames novaInstancia(int ... alinhamentos) {
		CorTableCellRendererExames renderer = new CorTableCellRendererExames();
		// Index i is the column number; a negative entry such as -1 leaves that column's alignment
		// unset.
		for (int i = 0; i < alinhamentos.length; i++) {
			if (alinhamentos[i] > -1) {
				renderer.setAlinhamentoColuna(i, alinhamentos[i]);
			}
		}
		return renderer;
	}

}

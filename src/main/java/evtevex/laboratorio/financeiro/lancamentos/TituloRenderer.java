package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.util.ScreenUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Pinta a linha do titulo conforme a situacao do ReceberPagarBean guardado na coluna "Objeto" do
 * modelo (oculta na tabela): V aviso de cobranca, T cartorio, S protesto, com as cores da legenda
 * do ProtestoTitulos.
 */
public class TituloRenderer extends DefaultTableCellRenderer {

	public TituloRenderer() {
		super();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
		Component c = super.getTableCellRendererComponent(table, value, selected, focused, row, column);

		if (selected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}

		Color cor = getCorSituacao(table, row);
		if (cor != null) {
			// Na linha selecionada a cor escurece para continuar visivel
			c.setBackground(selected ? ScreenUtil.escurecerCor(cor, 30) : cor);
		}
		return c;
	}

	private Color getCorSituacao(JTable table, int row) {
		int coluna = table.getModel().getColumnCount() - 1;
		for (int i = 0; i < table.getModel().getColumnCount(); i++) {
			if ("Objeto".equals(table.getModel().getColumnName(i))) {
				coluna = i;
				break;
			}
		}
		if (row < 0 || row >= table.getModel().getRowCount()) {
			return null;
		}
		Object obj = table.getModel().getValueAt(row, coluna);
		if (!(obj instanceof ReceberPagarBean) || ((ReceberPagarBean) obj).getSituacao() == null) {
			return null;
		}
		String situacao = ((ReceberPagarBean) obj).getSituacao();
		if (situacao.equalsIgnoreCase("V")) {
			return ProtestoTitulos.COR_AVISO_COBRANCA;
		} else if (situacao.equalsIgnoreCase("T")) {
			return ProtestoTitulos.COR_CARTORIO;
		} else if (situacao.equalsIgnoreCase("S")) {
			return ProtestoTitulos.COR_PROTESTO;
		}
		return null;
	}
}

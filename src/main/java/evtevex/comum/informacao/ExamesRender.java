package evtevex.comum.informacao;

import evtevex.comum.Acesso;
import evtevex.comum.Tipos;
import evtevex.util.ScreenUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer do JTable de exames solicitados. Utilizado para colorir a linha
 * conforme a situação do exame e destacar os exames com preparo especial.
 */
public class ExamesRender extends DefaultTableCellRenderer {
	/**
	 * The access check runs once, when the renderer is created.
	 */
	private boolean acessoPreparoEspecial = Acesso.getAcesso(Long
			.parseLong("0000200013"));
	private final int COLUNA_SITUACAO = 4;
	private final int COLUNA_INFO = 5;
	/**
	 * One component draws every cell. The original font is restored on normal cells so that a bold
	 * font does not carry over.
	 */
	private Font fontePadrao = getFont();

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		setText((value != null) ? value.toString() : "");

		InfoExames info = null;

		// Column 5 holds the row's InfoExames. A model with fewer columns gets no highlight.
		if ((table.getModel().getColumnCount() > COLUNA_INFO)
				&& (table.getModel().getValueAt(row, COLUNA_INFO) != null)
				&& (table.getModel().getValueAt(row, COLUNA_INFO) instanceof InfoExames)) {
			info = (InfoExames) table.getModel().getValueAt(row, COLUNA_INFO);
		}

		//Caso a coluna desenhada seja a coluna de situação, descreve a situação
		//do exame e imprime a descrição ao invés do código.
		if (column == COLUNA_SITUACAO) {
			// The situation cell value must not be null.
			setText(Tipos.tipoSituacaoExame(value.toString()));
		}

		//Caso o exame seja de preparo especial, imprime o texto com negrito.
		if ((info != null) && info.isPreparoEspecial() && acessoPreparoEspecial) {
			Font f = getFont();
			f = new Font(f.getFontName(), Font.BOLD, f.getSize());
			setFont(f);
			setToolTipText("<html>" + table.getToolTipText()
					+ "<br>Exame com preparo especial, "
					+ "pressione Ctrl+H para visualizar</html>");
		} else {
			setFont(fontePadrao);
			setToolTipText("");
		}

		// The colors come from the row's situation, so every cell in the row shares them.
		String situacao = table.getValueAt(row, COLUNA_SITUACAO).toString();

		Color corBack = Tipos.getCorSituacaoExame(situacao)[0];
		Color corFore = Tipos.getCorSituacaoExame(situacao)[1];

		//Se a situação for em branco, utiliza a cor de fundo da tabela,
		//conforme a linha esteja selecionada ou não.
		if (situacao.trim().equals("")) {
			corBack = (isSelected) ? table.getSelectionBackground() : table
					.getBackground();
		} else if (isSelected) {
			// A selected row keeps its situation color, darkened by 20, in place of the selection
			// color.
			corBack = ScreenUtil.escurecerCor(corBack, 20);
		}

		setBackground(corBack);
		setForeground(corFore);
		return this;
	}
}

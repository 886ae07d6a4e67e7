/*
 * Renders a cash-register table cell with one Swing panel that is reused for every cell and
 * rebuilt on each call. getTableCellRendererComponent picks a layout by the value's type. A
 * DadosCaixa entry gets two rows of small labels plus an HTML tooltip, and a DadosTotalCaixa
 * summary gets a six-line caption/value grid with no tooltip. Both paths call removeAll before
 * adding labels, because the same instance switches between the two layouts, and both may raise
 * the table's height for that row. Selection then sets only the panel's opacity and background.
 */
package evtevex.laboratorio.util.caixa;

import evtevex.comum.Tipos;
import evtevex.util.Funcoes;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class RenderDadosCaixa extends JPanel implements TableCellRenderer {

	private JLabel labelCodigo = new JLabel();
	private JLabel labelData = new JLabel();
	private JLabel labelValor = new JLabel();
	private JLabel labelTipo = new JLabel();
	private JLabel labelObs = new JLabel();
	private JLabel labelTipoPagto = new JLabel();
	private JLabel labelEstacao = new JLabel();
	private JLabel labelUsuario = new JLabel();

	/**
	 * Fixed captions for the summary layout, paired by grid row with the value labels below:
	 * label1 with labelLancamentos, and so on down to label6 with labelTotal.
	 */
	private JLabel label1 = new JLabel("Quantidade de lançamentos:");
	private JLabel label2 = new JLabel("Quantidade de créditos:");
	private JLabel label3 = new JLabel("Quantidade de débitos:");
	private JLabel label4 = new JLabel("Valor de créditos:");
	private JLabel label5 = new JLabel("Valor de débitos:");
	private JLabel label6 = new JLabel("Total geral:");

	private JLabel labelLancamentos = new JLabel();
	private JLabel labelQtdeCreditos = new JLabel();
	private JLabel labelQtdeDebitos = new JLabel();
	private JLabel labelValorCreditos = new JLabel();
	private JLabel labelValorDebitos = new JLabel();
	private JLabel labelTotal = new JLabel();

	/**
	 * Takes the font family of a default JLabel but forces plain style at size 10; both layouts
	 * apply it to every label they show.
	 */
	private Font fonte = new Font(this.labelCodigo.getFont().getName(), Font.PLAIN, 10);

	public RenderDadosCaixa() {
		super();
		this.setLayout(new GridBagLayout());
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {

		// A null value or a value of any other type skips both updates, so the panel keeps
		// whatever labels and tooltip the previous call left on it.
		if (value instanceof DadosCaixa) {
			atualizaDadosCaixa((DadosCaixa) value, table, row, isSelected);
		} else if (value instanceof DadosTotalCaixa) {
			atualizaDadosTotal((DadosTotalCaixa) value, table, row, isSelected);
		}

		// Only selected cells paint their own background. An unselected panel is non-opaque, so
		// the table shows through it and the background set below is not painted.
		this.setOpaque(isSelected);

		if (isSelected) {
			this.setBackground(table.getSelectionBackground());
		} else {
			this.setBackground(table.getBackground());
		}

		return this;
	}

	/**
	 * Fills the entry labels from dados and lays them out on two grid rows. Row 0 holds code,
	 * date/time, type, payment type, user, station and value; row 1 holds the observation across
	 * all eight columns. table and row are used only to grow the row height, and isSelected is not
	 * read.
	 */
	public void atualizaDadosCaixa(final DadosCaixa dados, final JTable table, final int row, final boolean isSelected) {
		// adiciona fonte com tamanho menor a todos os labels
		this.labelCodigo.setFont(this.fonte);
		this.labelData.setFont(this.fonte);
		this.labelValor.setFont(this.fonte);
		this.labelTipo.setFont(this.fonte);
		this.labelObs.setFont(this.fonte);
		this.labelTipoPagto.setFont(this.fonte);
		this.labelUsuario.setFont(this.fonte);
		this.labelEstacao.setFont(this.fonte);
		this.labelUsuario.setFont(this.fonte);

		// Drops whatever the previous call added, including the summary labels, so no component is
		// placed twice in the grid.
		this.removeAll();

		// Montando primeira linha
		GridBagConstraints contraints = new GridBagConstraints();

		this.labelCodigo.setText(Funcoes.preencheZero(String.valueOf(dados.getCodigo()), 8));
		this.labelData.setText(Funcoes.formataData("dd/MM/yyyy HH:mm", dados.getDataHora()));
		this.labelTipo.setText(Tipos.tipoLancamentoCaixa(dados.getTipo()));
		// The observation is always followed by a space; the excluded-requisition marker comes
		// after it only when that flag is set.
		this.labelObs.setText(dados.getObs() + " " + (dados.isRequisicaoExcluida() ? "(Requisição excluida)" : ""));
		this.labelTipoPagto.setText(Tipos.tipoPagamento(dados.getTipoPagamento()));
		this.labelUsuario.setText(dados.getCodigoUsuario());
		this.labelEstacao.setText(String.valueOf(dados.getCodigoEstacao()));

		// Debits (type "D" in either case) show the value in parentheses, as "R$ (" + formatted +
		// ")"; every other type, and the tooltip below, shows it without them.
		if (dados.getTipo().equalsIgnoreCase("D")) {
			this.labelValor.setText("R$ (" + Funcoes.formataDecimal(dados.getValor()) + ")");
		} else {
			this.labelValor.setText("R$ " + Funcoes.formataDecimal(dados.getValor()));
		}
		this.labelValor.setHorizontalAlignment(JLabel.RIGHT);

		// fill NONE and anchor WEST keep each fixed label at its set width on the left of its
		// cell. Column 1 never gets a component, so GridBagLayout gives it no width.
		contraints.gridx = 0;
		contraints.gridy = 0;
		contraints.fill = GridBagConstraints.NONE;
		contraints.anchor = GridBagConstraints.WEST;
		this.add(this.labelCodigo, contraints);

		contraints.gridx = 2;
		// These insets stay on the shared constraints for every label up to the value, giving 5
		// pixels on each side; row 1 resets them to zero.
		contraints.insets = new Insets(0, 5, 0, 5);
		this.add(this.labelData, contraints);

		contraints.gridx = 3;
		// Fixed widths (45, 50, 50 and 20 pixels), with the date label's height, keep the columns
		// lined up from row to row whatever the text length. The minimum size is set too, so the
		// width holds when the cell is narrower than the preferred layout.
		this.labelTipo.setPreferredSize(new Dimension(45, (int) this.labelData.getPreferredSize().getHeight()));
		this.labelTipo.setMinimumSize(new Dimension(45, (int) this.labelData.getPreferredSize().getHeight()));
		this.add(this.labelTipo, contraints);

		contraints.gridx = 4;
		this.labelTipoPagto.setPreferredSize(new Dimension(50, (int) this.labelData.getPreferredSize().getHeight()));
		this.labelTipoPagto.setMinimumSize(new Dimension(50, (int) this.labelData.getPreferredSize().getHeight()));
		this.add(this.labelTipoPagto, contraints);

		contraints.gridx = 5;
		this.labelUsuario.setPreferredSize(new Dimension(50, (int) this.labelData.getPreferredSize().getHeight()));
		this.labelUsuario.setMinimumSize(new Dimension(50, (int) this.labelData.getPreferredSize().getHeight()));
		this.add(this.labelUsuario, contraints);

		contraints.gridx = 6;
		this.labelEstacao.setPreferredSize(new Dimension(20, (int) this.labelData.getPreferredSize().getHeight()));
		this.labelEstacao.setMinimumSize(new Dimension(20, (int) this.labelData.getPreferredSize().getHeight()));
		this.add(this.labelEstacao, contraints);

		contraints.gridx = 7;
		// Only the value label has weight, so it takes all spare width; with right alignment, its
		// text ends at the cell's right edge.
		contraints.fill = GridBagConstraints.HORIZONTAL;
		contraints.anchor = GridBagConstraints.EAST;
		contraints.weightx = 1.0;
		this.add(this.labelValor, contraints);

		// Nova linha
		contraints.gridx = 0;
		contraints.gridy = 1;
		contraints.weightx = 1.0;
		// gridwidth 8 spans columns 0 through 7, so the observation can use the whole row, while
		// fill NONE keeps it at its text width on the left.
		contraints.gridwidth = 8;
		contraints.insets = new Insets(0, 0, 0, 0);
		contraints.anchor = GridBagConstraints.WEST;
		contraints.fill = GridBagConstraints.NONE;
		this.add(this.labelObs, contraints);

		// JTable asks the renderer for the tooltip of the cell under the mouse, so each entry row
		// gets its own details. Code and date appear here without the zero padding and fixed date
		// pattern used in the row.
		StringBuilder bui = new StringBuilder("<html>");
		bui.append("<table>");

		// Codigo
		bui.append("<tr><td>Código:</td><td halign=right>");
		bui.append(dados.getCodigo());
		bui.append("</td></tr>");

		// Data
		bui.append("<tr><td>Data:</td><td halign=right>");
		bui.append(Funcoes.formataData(dados.getDataHora()));
		bui.append("</td></tr>");

		// Tipo
		bui.append("<tr><td>Tipo:</td><td halign=right>");
		bui.append(Tipos.tipoLancamentoCaixa(dados.getTipo()));
		bui.append("</td></tr>");

		// Tipo pagamento
		bui.append("<tr><td>Tipo pagamento:</td><td halign=right>");
		bui.append(Tipos.tipoPagamento(dados.getTipoPagamento()));
		bui.append("</td></tr>");

		// Usuario
		bui.append("<tr><td>Usuário:</td><td halign=right>");
		bui.append(dados.getNomeUsuario());
		bui.append("</td></tr>");

		// Estacao
		bui.append("<tr><td>Estação:</td><td halign=right>");
		bui.append(dados.getDescricaoEstacao());
		bui.append("</td></tr>");

		// Conta
		bui.append("<tr><td>Conta:</td><td halign=right>");
		bui.append(dados.getDescricaoEstacao());
		bui.append("</td></tr>");

		// Valor
		bui.append("<tr><td>Valor:</td><td><b>");
		bui.append("R$ " + Funcoes.formataDecimal(dados.getValor()));
		bui.append("</b></td></tr>");

		// Observacao
		bui.append("<tr><td colspan=2>");
		bui.append(dados.getObs());
		bui.append("</td></tr>");

		// Only entries with the excluded flag get the extra red line.
		if (dados.isRequisicaoExcluida()) {
			bui.append("<tr><td colspan=2><font color='red'>");
			bui.append("Requisição excluida");
			bui.append("</font></td></tr>");
		}

		bui.append("</table>");
		bui.append("</html>");

		this.setToolTipText(bui.toString());

		// Ajusta o tamanho da linha caso seja menor que 40
		if (table.getRowHeight(row) < 40) {
			table.setRowHeight(row, 40);
			this.setPreferredSize(new Dimension(20, 35));
		}

		// The child components changed, so the panel is marked for a new layout before it is
		// painted.
		this.revalidate();

	}

	/**
	 * Shows the summary as six caption/value rows on two grid columns. The same table and row
	 * row-height rule applies as for entries, and isSelected is not read.
	 */
	public void atualizaDadosTotal(DadosTotalCaixa dados, JTable table, int row, boolean isSelected) {
		// adiciona fonte com tamanho menor a todos os labels
		this.labelLancamentos.setFont(this.fonte);
		this.labelQtdeCreditos.setFont(this.fonte);
		this.labelQtdeDebitos.setFont(this.fonte);
		this.labelValorCreditos.setFont(this.fonte);
		this.labelValorDebitos.setFont(this.fonte);
		this.labelTotal.setFont(this.fonte);

		this.label1.setFont(this.fonte);
		this.label2.setFont(this.fonte);
		this.label3.setFont(this.fonte);
		this.label4.setFont(this.fonte);
		this.label5.setFont(this.fonte);
		this.label6.setFont(this.fonte);

		// alinha os labels a direita
		this.label1.setHorizontalAlignment(JLabel.RIGHT);
		this.label2.setHorizontalAlignment(JLabel.RIGHT);
		this.label3.setHorizontalAlignment(JLabel.RIGHT);
		this.label4.setHorizontalAlignment(JLabel.RIGHT);
		this.label5.setHorizontalAlignment(JLabel.RIGHT);
		this.label6.setHorizontalAlignment(JLabel.RIGHT);

		this.removeAll();
		GridBagConstraints cons = new GridBagConstraints();

		// alinha o texto a direita
		this.label1.setHorizontalAlignment(JLabel.RIGHT);
		this.label2.setHorizontalAlignment(JLabel.RIGHT);
		this.label3.setHorizontalAlignment(JLabel.RIGHT);
		this.label4.setHorizontalAlignment(JLabel.RIGHT);
		this.label5.setHorizontalAlignment(JLabel.RIGHT);
		this.label6.setHorizontalAlignment(JLabel.RIGHT);

		this.labelLancamentos.setHorizontalAlignment(JLabel.RIGHT);
		this.labelQtdeCreditos.setHorizontalAlignment(JLabel.RIGHT);
		this.labelQtdeDebitos.setHorizontalAlignment(JLabel.RIGHT);
		this.labelValorCreditos.setHorizontalAlignment(JLabel.RIGHT);
		this.labelValorDebitos.setHorizontalAlignment(JLabel.RIGHT);
		this.labelTotal.setHorizontalAlignment(JLabel.RIGHT);

		this.labelLancamentos.setText(String.valueOf(dados.getQtdeLancamentos()));
		this.labelQtdeCreditos.setText(String.valueOf(dados.getQtdeCredito()));
		this.labelQtdeDebitos.setText(String.valueOf(dados.getQtdeDebito()));
		this.labelValorCreditos.setText("R$ " + Funcoes.formataDecimal(dados.getTotalCredito()));
		this.labelValorDebitos.setText("R$ " + Funcoes.formataDecimal(dados.getTotalDebito()));
		// The total is credits minus debits: credits 150.00 and debits 40.00 give 110.00, which is
		// then formatted.
		this.labelTotal.setText("R$ " + Funcoes.formataDecimal(dados.getTotalCredito() - dados.getTotalDebito()));

		// coluna 0
		cons.gridx = 0;
		cons.gridy = 0;
		// weightx is never reset, so it stays 1 for both columns and they split the spare width.
		// Captions fill their column and are right-aligned, which places them against the values.
		cons.weightx = 1;

		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.anchor = GridBagConstraints.EAST;
		this.add(this.label1, cons);

		cons.gridy = 1;
		this.add(this.label2, cons);
		cons.gridy = 2;
		this.add(this.label3, cons);
		cons.gridy = 3;
		this.add(this.label4, cons);
		cons.gridy = 4;
		this.add(this.label5, cons);
		cons.gridy = 5;
		this.add(this.label6, cons);

		// coluna 1
		cons.gridx = 1;
		cons.gridy = 0;
		// Values keep their preferred width and, with anchor still EAST, sit at the right edge of
		// column 1.
		cons.fill = GridBagConstraints.NONE;

		this.add(this.labelLancamentos, cons);

		cons.gridy = 1;
		this.add(this.labelQtdeCreditos, cons);
		cons.gridy = 2;
		this.add(this.labelQtdeDebitos, cons);
		cons.gridy = 3;
		this.add(this.labelValorCreditos, cons);
		cons.gridy = 4;
		this.add(this.labelValorDebitos, cons);
		cons.gridy = 5;
		this.add(this.labelTotal, cons);

		// Clears the tooltip that an earlier entry row may have left on the shared panel, so
		// summary cells show none.
		this.setToolTipText(null);

		// Ajusta o tamanho da linha caso seja menor que 40
		if (table.getRowHeight(row) < 40) {
			table.setRowHeight(row, 95);
			this.setPreferredSize(new Dimension(20, 95));
		}

		this.revalidate();

	}

}

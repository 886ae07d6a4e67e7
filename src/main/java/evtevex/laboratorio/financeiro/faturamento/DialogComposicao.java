/*
 * Shows the tax composition of one nota fiscal as a read-only, sortable table of número, série and
 * subtotal, in a dialog whose cancel button is hidden. The rows come from NotaFiscalService for
 * the given bean. The invocation helper picks the constructor that matches the parent window type,
 * and each constructor hands straight to montaTela, which builds, fills and finally shows the
 * dialog.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class DialogComposicao extends AbstractDialogoOKCancelar {

	/**
	 * Tabela de impostos e subtotal das notas com retenção
	 */
	private JTable tabelaNotas = new JTable();

	private JScrollPane scroll;

	/**
	 * A parent that is neither a Frame nor a Dialog, including null, opens nothing.
	 */
	public static void invocaTela(Window pai, NotaFiscalBean bean) {
		if (pai instanceof Frame) {
			new DialogComposicao((Frame) pai, bean);
		} else if (pai instanceof Dialog) {
			new DialogComposicao((Dialog) pai, bean);
		}
	}

	/**
	 * 
	 * @param pai
	 * @param bean
	 *            nota fiscal que se deseja exibir.
	 */
	private DialogComposicao(Frame pai, NotaFiscalBean bean) {
		super(pai, "Composição da Nota Fiscal");
		montaTela(bean);
	}

	/**
	 * 
	 * @param pai
	 * @param bean
	 *            nota fiscal que se deseja exibir.
	 */
	private DialogComposicao(Dialog pai, NotaFiscalBean bean) {
		super(pai, "Composição da Nota Fiscal");
		montaTela(bean);
	}

	private void montaTela(NotaFiscalBean bean) {

		// With no bean the superclass still builds the dialog, but it is never filled or made
		// visible.
		if (bean == null) {
			return;
		}

		ArrayList<NotaFiscalVO> composicao = (new NotaFiscalService())
				.getComposicaoImpostosNota(bean);

		DefaultTableModel model = new DefaultTableModel(
				new Object[][] {},
				new String[] { "Número", "Série", "Subtotal" }) {

			// Reports each column's class from the value in its first row, so the row sorter
			// compares by that type. With no rows, or a null first value, it falls back to Object.
			@Override
			public Class getColumnClass(int column) {
				Class returnValue;
				if ((column >= 0) && (column < getColumnCount())) {
					if (getRowCount() > 0 && getValueAt(0, column) != null) {
						returnValue = getValueAt(0, column).getClass();
					} else {
						returnValue = Object.class;
					}
				} else {
					returnValue = Object.class;
				}
				return returnValue;
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		tabelaNotas.setModel(model);
		tabelaNotas.getColumnModel().getColumn(0).setMinWidth(130);
		tabelaNotas.getColumnModel().getColumn(0).setMaxWidth(130);
		tabelaNotas.getColumnModel().getColumn(0).setPreferredWidth(130);

		tabelaNotas.getColumnModel().getColumn(1).setMinWidth(60);
		tabelaNotas.getColumnModel().getColumn(1).setMaxWidth(60);
		tabelaNotas.getColumnModel().getColumn(1).setPreferredWidth(60);

		tabelaNotas.getColumnModel().getColumn(2).setMinWidth(120);
		tabelaNotas.getColumnModel().getColumn(2).setMaxWidth(120);
		tabelaNotas.getColumnModel().getColumn(2).setPreferredWidth(120);

		// The sorter is attached before any row is added, so it covers every row the loop below
		// inserts.
		RowSorter<TableModel> sorterTitulos = new TableRowSorter<TableModel>(
				tabelaNotas.getModel());
		tabelaNotas.setRowSorter(sorterTitulos);

		Object[] linha = null;

		for (Iterator it = composicao.iterator(); it.hasNext();) {
			NotaFiscalVO aux = (NotaFiscalVO) it.next();

			// Subtotal is stored as the value returned by formataDecimal rather than the raw
			// number, so sorting that column follows the formatted value.
			linha = new Object[] { aux.getNumero(), aux.getSerie().getCodigo(),
					Funcoes.formataDecimal(aux.getSubTotal().doubleValue()) };

			model.addRow(linha);
		}

		JPanel panel = this.getPanelCentral();

		panel.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 1.0;
		c.weighty = 1.0;

		scroll = new JScrollPane(tabelaNotas);

		panel.add(scroll, c);

		Funcoes.montaEnter(panel);

		getBotaoCancelar().setVisible(false);

		// pack lays out the components first, and the fixed size set right after replaces the
		// packed size.
		pack();

		setResizable(false);
		setSize(300, 200);

		ScreenUtil.centralizar(this);
		// Shown last so the table is already filled when the dialog appears.
		this.setVisible(true);
	}
}

/*
 * Shows a dialog listing, one row per ParseErroRetornoWebServiceDB, each request whose sending was
 * cancelled and the reason for it. novaInstancia picks the Dialog or Frame constructor. Each
 * constructor stores the list and then calls montaTela, which lays out the title and table, fills
 * the rows through adicionarLinhasErro and makes the window visible. The OK button closes the
 * dialog, while the relabeled cancel button copies the table to the system clipboard as
 * tab-separated text. TooltipCellRenderer on the Motivo column lets a long reason be read by
 * hovering.
 */
package evtevex.laboratorio.triagem.externo.exportadores.db2;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Janela de alerta que lista as requisições cujo envio foi cancelado pelos
 * erros retornados do web service.
 */
public class AlertaErroRetornoWebServiceDB extends AbstractDialogoOKCancelar {
	private static final String TITULO = "Alerta";

	private JPanel panelAlerta = new JPanel(new GridBagLayout());
	private JLabel tituloLabel = new JLabel("As requisições abaixo tiveram seu envio cancelado em decorrência dos seguintes erros:");
	private ModeloGridTable modeloDB = new ModeloGridTable(new String[] { "Filial",
			"Requisição","Exame", "Material", "Motivo" });
	private JTable tableDB = new JTable(this.modeloDB);
	private JScrollPane scroll = new JScrollPane(this.tableDB);
	/**
	 * transient keeps the list out of the dialog's Java serialization; the empty list is replaced
	 * by whichever constructor runs.
	 */
	private transient List<ParseErroRetornoWebServiceDB> parseErroRetorno = new ArrayList<>();

	/**
	 * construtor default
	 * 
	 * @param pai              A janela que chamou o alerta
	 * @param parseErroRetorno Os erros a exibir
	 */
	private AlertaErroRetornoWebServiceDB(Dialog pai,
			List<ParseErroRetornoWebServiceDB> parseErroRetorno) {
		super(pai, TITULO);
		// Must be set before montaTela, because adicionarLinhasErro reads this list while the
		// screen is being built.
		this.parseErroRetorno = parseErroRetorno;

		montaTela();
	}

	/**
	 * construtor default
	 * 
	 * @param pai              O frame que chamou a janela
	 * @param parseErroRetorno Os erros a exibir
	 */
	private AlertaErroRetornoWebServiceDB(Frame pai,
			List<ParseErroRetornoWebServiceDB> parseErroRetorno) {
		super(pai, TITULO);
		this.parseErroRetorno = parseErroRetorno;
		
		montaTela();
	}

	/**
	 * Any pai that is not a Dialog is cast to Frame, so null reaches the Frame constructor and any
	 * other type fails with ClassCastException.
	 */
	public static AlertaErroRetornoWebServiceDB novaInstancia(Object pai, 
			List<ParseErroRetornoWebServiceDB> parseErroRetorno) {
		return pai instanceof Dialog ? new AlertaErroRetornoWebServiceDB(
				(Dialog) pai, parseErroRetorno)
				: new AlertaErroRetornoWebServiceDB((Frame) pai, parseErroRetorno);
	}

	/**
	 * responsável por inicializar a tela.
	 */
	private void montaTela() {
		setSize(700, 350);
		getPanelCentral().setLayout(new BorderLayout());
		getPanelCentral().add(this.panelAlerta, BorderLayout.CENTER);

		this.getBotaoCancelar().setText("Copiar para a Área de Tranferência");
		setUsuarioPodeCancelar(false);

		// One constraints object is reused: GridBagLayout copies constraints on add, so the label
		// keeps gridy 0 even though montaTabela changes c afterwards.
		GridBagConstraints c = iniciaGridBag();
		this.panelAlerta.add(this.tituloLabel, c);

		montaTabela(c);

		this.panelAlerta.add(this.scroll, c);

		// Rows are added after the table is in the panel and before setVisible, so the dialog
		// appears with its content already loaded.
		adicionarLinhasErro();

		ScreenUtil.centralizar(this);
		setVisible(true);
	}

	private GridBagConstraints iniciaGridBag() {
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0D;
		c.weighty = 0.0D;
		c.insets = new Insets(2, 0, 0, 0);

		return c;
	}

	private void montaTabela(GridBagConstraints c) {
		c.weightx = 1.0D;
		c.weighty = 1.0D;
		c.gridy = 2;
		c.gridx = 0;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.BOTH;

		// Index 4 is Motivo, the fifth header of modeloDB; the renderer checks the same index.
		int columnTooltipsIndex = 4;
		TableColumnModel columnModel = this.tableDB.getColumnModel();
		TableColumn column = columnModel.getColumn(columnTooltipsIndex);
		column.setCellRenderer(new TooltipCellRenderer());

		this.modeloDB.setColumnSize(new int[] { 60, 100, 70, 70,  0 }, this.tableDB);
	}

	public void adicionarLinhasErro() {
		for (ParseErroRetornoWebServiceDB parseErro : this.parseErroRetorno) {
			// The parent material or exam is shown when StringUtil.isEmpty reports it present;
			// otherwise the item's own value is used.
			String material = StringUtil.isEmpty(parseErro.getMaterialPai()) ? parseErro.getMaterial() : parseErro.getMaterialPai();
			String exame = StringUtil.isEmpty(parseErro.getExamePai()) ? parseErro.getExame() : parseErro.getExamePai();
			this.modeloDB.addLine(new Object[] { parseErro.getFilial(),
					parseErro.getRequisicao(), exame, material,  parseErro.getDescricao() });
		}
	}

	/**
	 * Ação ao pressionar algum dos botões
	 * 
	 * @param e o evento de pressionar
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == this.buttonOK) {
			// Only reached when the source is buttonOK, so ok ends up true before the window is
			// disposed.
			this.ok = (o == this.buttonOK);
			
			dispose();
		} else if (o == this.buttonCancelar) {
			// This button does not close the dialog; it only copies, and the window stays open.
			copiaTabelaParaClipboard();
		}
	}

	/**
	 * Copies only the model rows, without the header names, into one string; the StringSelection
	 * is also passed as its own ClipboardOwner.
	 */
	private void copiaTabelaParaClipboard() {
		// create a stringBuilder
		StringBuilder sb = new StringBuilder();
		// get the TableModel
		TableModel model = this.tableDB.getModel();
		// append data
		for (int i = 0; i < model.getRowCount(); i++) {
			for (int j = 0; j < model.getColumnCount(); j++) {
				// StringBuilder writes a null cell as "null". Every cell, the last one included,
				// is followed by a tab, so a five-column row gives five tabs before the line
				// separator.
				sb.append(model.getValueAt(i, j));
				sb.append("\t");
			}
			sb.append(System.lineSeparator());
		}

		// create a string selection containing the stringBuilder data
		StringSelection selection = new StringSelection(sb.toString());

		// create a clipboard object
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

		// set the clipboard contents
		clipboard.setContents(selection, selection);
	}

	private class TooltipCellRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			Component cellComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			int targetColumnIndex = 4;
			// Swing reuses one renderer component for many cells, so the tooltip is cleared in
			// every other case; otherwise a cell could show the previous cell's text.
			if (column == targetColumnIndex) {
				if (value != null) {
					setToolTipText(value.toString());
				} else {
					setToolTipText(null);
				}
			} else {
				setToolTipText(null);
			}
			return cellComponent;
		}
	}
}

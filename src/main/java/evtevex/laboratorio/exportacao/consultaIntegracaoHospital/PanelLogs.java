/*
 * Swing panel that lists hospital-integration export logs in a four-column table, with a search
 * box and a counter of logs to send. A caller passes date and filter controls to consultarLogs. It
 * builds SQL text from them in getSqlConsulta, fills the table model row by row through
 * montaDados, re-sorts the table, then runs a separate count query to refresh the counter. Typing
 * in the search field selects the first row whose requisition or log column starts with the typed
 * text. Other components follow row selection through addSelectionListenerToModel, and limpar
 * resets the table, the field and the counter together.
 */
package evtevex.laboratorio.exportacao.consultaIntegracaoHospital;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.TableUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionListener;

public class PanelLogs extends JPanel {
	private JPanel panelLog;
	private JPanel panelLogPesquisa;
	/**
	 * Shared with subclasses; each row holds the four visible cells plus the whole Registro as a
	 * fifth element, appended in consultarLogs.
	 */
	protected ModeloGridTable modeloLogs;
	protected JTable tableLogs;
	private JScrollPane scrollPaneLog;
	private JLabel labelLocalizar = new JLabel("Localizar:");
	/**
	 * Picks the column localizar scans: "Requisição" means column 2 (Req), any other item means
	 * column 1 (Log).
	 */
	private JComboBox comboLocalizar = new JComboBox<String>(new String[] { "Requisição", "Logs" });
	private TTextField fieldLocalizar = new TTextField(0, TTextField.TEXTO);
	private JLabel labelLogsParaEnviar = new JLabel("Logs para enviar:");
	/**
	 * Holds the result of the latest count query; starts at 0 and limpar resets it to 0.
	 */
	private JLabel labelValorLogsParaEnviar = new JLabel("0");
	/**
	 * Owner passed to ErrorLogger so error dialogs open over it.
	 */
	private Component parent;

	public PanelLogs(Component parent) {
		this.parent = parent;
		montaPanelLogs();
	}

	/**
	 * montaTableLog must run before the scroll pane is created, because it is what assigns
	 * tableLogs; in the other order the scroll pane would wrap null.
	 */
	private void montaPanelLogs() {
		setLayout(new BorderLayout());

		panelLog = new JPanel(new BorderLayout());
		panelLog.setPreferredSize(new Dimension(285, 360));

		montaTableLog();

		scrollPaneLog = new JScrollPane(tableLogs);
		panelLog.add(scrollPaneLog, BorderLayout.CENTER);
		
		setBorder(BorderFactory.createTitledBorder("Logs"));

		panelLogPesquisa = instancePanelLogPesquisa();

		add(panelLog, BorderLayout.BEFORE_LINE_BEGINS);
		add(panelLogPesquisa, BorderLayout.AFTER_LAST_LINE);
	}

	private void montaTableLog() {
		// Preferred widths for Filial, Log, Req and Exp, applied by column index.
		int[] size = { 55, 57, 115, 60 };

		modeloLogs = new ModeloGridTable(new String[] { "Filial", "Log", "Req", "Exp" });

		tableLogs = ComponenteFactory.novoJTable(modeloLogs);
		modeloLogs.setColumnSize(size, tableLogs);
		tableLogs.getColumnModel().getColumn(0).setMinWidth(50);
		// The model itself receives mouse events from both the header and the body, so it keeps
		// the sort column state that consultarLogs later reads through getColunaOrdenacao.
		tableLogs.getTableHeader().addMouseListener(modeloLogs);
		tableLogs.setDefaultRenderer(Object.class, new RendererRequisicoes());
		tableLogs.addMouseListener(modeloLogs);
	}

	private JPanel instancePanelLogPesquisa() {
		JPanel panelLogPesquisa = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// Stacks three rows in one grid column (selector, search field, counter), incrementing
		// gridy between adds.
		c.gridx = 1;
		c.gridy = 1;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 2, 0);

		JPanel panelLocalizar = getPanelLocalizar();
		panelLogPesquisa.add(panelLocalizar, c);
		c.gridy++;
		c.fill = GridBagConstraints.HORIZONTAL;
		fieldLocalizar.setHorizontalAlignment(SwingConstants.RIGHT);
		fieldLocalizar.setPreferredSize(new Dimension(100, 20));
		panelLogPesquisa.add(fieldLocalizar, c);
		c.gridy++;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The right inset of 150 makes the counter row narrower than the search field above it.
		c.insets = new Insets(0, 0, 2, 150);
		JPanel panelLogsParaEnviar = getPanelLogsParaEnviar();
		panelLogPesquisa.add(panelLogsParaEnviar, c);

		// Every document change reruns the search with the field's full current text, so the
		// selection follows each keystroke.
		ScreenUtil.addDocumentListener(fieldLocalizar.getDocument(), new Runnable() {
			@Override
			public void run() {
				localizar(fieldLocalizar.getText());
			}
		});

		fieldLocalizar.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				fieldLocalizar.selectAll();
			}
		});

		// Up or Down moves focus into the table only when it has rows, so the user can keep
		// navigating with the arrow keys there.
		fieldLocalizar.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) {
					if (tableLogs.getRowCount() > 0)
						tableLogs.grabFocus();
				}
			}
		});

		return panelLogPesquisa;
	}

	/**
	 * Scans from the top and selects and centres the first row whose cell, lowercased, starts with
	 * the lowercased input. For example, with rows 1234 then 120 in Req, typing 12 selects the
	 * 1234 row. The scan stops at the first cell that is neither a String nor an Integer,
	 * including null, so rows after it are not searched.
	 */
	protected void localizar(String valor) {
		String prefix = valor.toLowerCase();
		int column = comboLocalizar.getSelectedItem().toString().equals("Requisição") ? 2 : 1;
		int rows = tableLogs.getRowCount();

		search: for (int i = 0; i < rows; i++) {
			Object cell = tableLogs.getValueAt(i, column);
			if (!(cell instanceof String) && !(cell instanceof Integer))
				break search;
			String value = cell.toString().toLowerCase();

			if (value.startsWith(prefix)) {
				tableLogs.setRowSelectionInterval(i, i);
				TableUtil.scrollToCenter(tableLogs, i);
				break;
			}
		}
	}

	private JPanel getPanelLocalizar() {
		JPanel panelLocalizar = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		panelLocalizar.add(labelLocalizar, c);

		c.gridx++;
		c.insets = new Insets(0, 5, 0, 0);
		comboLocalizar.setPreferredSize(new Dimension(225, 23));
		panelLocalizar.add(comboLocalizar, c);

		return panelLocalizar;
	}

	private JPanel getPanelLogsParaEnviar() {
		JPanel panelLogsParaEnviar = new JPanel(new BorderLayout());
		panelLogsParaEnviar.add(labelLogsParaEnviar, BorderLayout.WEST);
		panelLogsParaEnviar.add(labelValorLogsParaEnviar, BorderLayout.EAST);

		return panelLogsParaEnviar;
	}

	/**
	 * Clears the table, runs the filtered query, appends one row per result, then re-sorts and
	 * refreshes the counter. When getStatement returns null, the table stays empty and the counter
	 * keeps its old value. Any exception is shown in a dialog over parent, and rows already added
	 * stay in the table.
	 */
	protected void consultarLogs(String dataInicio, String dataFinal, CheckItemFiltro checkBoxRequisicao,
			CheckItemFiltro checkBoxPaciente, CheckItemFiltro checkBoxFiliais, CheckItemFiltro checkBoxConvenio,
			CheckItemFiltro checkBoxSituacaoLog, CheckItemFiltro checkBoxExames, JComboBox comboExportacao) {
		Statement st = Conexao.getStatement();
		try {
			modeloLogs.clear();

			if (st != null) {
				ResultSet rs = Conexao.executeQuery(st,
						getSqlConsulta(dataInicio, dataFinal, checkBoxRequisicao, checkBoxPaciente, checkBoxFiliais,
										checkBoxConvenio, checkBoxSituacaoLog, checkBoxExames, comboExportacao));

				while (rs.next()) {
					Registro registro = null;
					registro = montaDados(rs);

					if (registro != null) {
						modeloLogs.addLine(new Object[] { registro.getValor("filial"), registro.getValor("log"),
								registro.getValor("Requisição"), registro.getValor("exportado"), registro });
					}
				}

				// Keeps the sort column chosen before the reload; when none is set yet (-1), sorts
				// by Req, column 2.
				if (modeloLogs.getColunaOrdenacao() != -1) {
					modeloLogs.ordenarColunaSemTrocarSentido(modeloLogs.getColunaOrdenacao());
				} else {
					modeloLogs.ordenarColunaSemTrocarSentido(2);
				}

				atualizaLabelLogsParaEnviar(dataInicio, dataFinal, checkBoxRequisicao, checkBoxPaciente, checkBoxFiliais,
											checkBoxConvenio, checkBoxSituacaoLog, checkBoxExames, comboExportacao);
			}

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(parent, e.getMessage(), e.getStackTrace());
		}
	}

	protected void habilitarDesabilitar(boolean valor) {
		if (tableLogs != null)
			tableLogs.setEnabled(valor);
	}

	/**
	 * Joins logs to their export, requisition and requisition exams. It keeps only requisitions
	 * that are not deleted and exports whose operation text contains the configured protocol name.
	 * Each optional filter appends one more condition. On an exception the dialog is shown and the
	 * text built so far is returned.
	 */
	private String getSqlConsulta(String dataInicio, String dataFinal, CheckItemFiltro checkBoxRequisicao,
			CheckItemFiltro checkBoxPaciente, CheckItemFiltro checkBoxFiliais, CheckItemFiltro checkBoxConvenio,
			CheckItemFiltro checkBoxSituacaoLog, CheckItemFiltro checkBoxExames, JComboBox comboExportacao) {
		StringBuilder bui = new StringBuilder();

		try {
			// The aliases filial, requisicao, codigoEih and exportado are the column names
			// montaDados reads back.
			bui.append("select distinct log.fil_codigo as filial, eih.req_codigo as requisicao, log.eih_codigo as codigoEih, ");
			// A situation of 'I' is shown as Sim; any other value, including null, is shown as
			// Não.
			bui.append("case log.lei_situacao when 'I' then 'Sim' else 'Não' end as exportado ");
			bui.append("from logexportaintegracaohospital log ");
			bui.append("left join exportaintegracaohospital eih on log.eih_codigo = eih.eih_codigo ");
			bui.append("left join requisicao req on req.fil_codigo = eih.fil_codigo and req.req_codigo = eih.req_codigo ");
			bui.append("left join examerequisicao exr on eih.fil_codigo = exr.fil_codigo and exr.req_codigo = req.req_codigo and eih.exa_codigo = exr.exa_codigo ");
			bui.append("where (req.req_excluida is null or req.req_excluida = false) ");
			bui.append(" and eih.eih_operacao like '%<NomeIntegracaoHospital>" + ParametrosGerais.getProtocoloIntegracaoHospital() + "</NomeIntegracaoHospital>%'");
			if (Funcoes.verificaData(dataInicio)) {
				bui.append(" and eih.eih_datahora >= '")
						.append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", dataInicio))
						.append("' ");
			}
			if (Funcoes.verificaData(dataFinal)) {
				// The end date gets a fixed 23:59:59 time, so the whole final day is included.
				bui.append(" and eih.eih_datahora <= ' ")
						.append(Funcoes.formataData("yyyy-MM-dd 23:59:59", dataFinal))
						.append("' ");
			}
			// No protocolo Salux, exibe apenas logs vinculados a uma exportação.
			bui.append(ParametrosGerais.getProtocoloIntegracaoHospital().equals(ProtocoloIntegracaoHospital.SALUX)
					? " and log.eih_codigo is not null  " 
				    : "");
			
			// Each selected filter appends an OR group for its own column; unselected filters add
			// nothing.
			if (checkBoxRequisicao.isSelected()) {
				addExpressao(bui, getExpressao("req.req_codigo", checkBoxRequisicao.getSelecionadosAvancado(0), true));
			}
			if (checkBoxConvenio.isSelected()) {
				addExpressao(bui, getExpressao("req.con_codigo", checkBoxConvenio.getSelecionados(0), true));
			}
			if (checkBoxPaciente.isSelected()) {
				addExpressao(bui, getExpressao("req.pac_codigo", checkBoxPaciente.getSelecionados(0), true));
			}
			if (checkBoxExames.isSelected()) {
				addExpressao(bui, getExpressao("exr.exa_codigo", checkBoxExames.getSelecionados(0), true));
			}
			if (checkBoxFiliais.isSelected()) {
				addExpressao(bui, getExpressao("eih.fil_codigo", checkBoxFiliais.getSelecionados(0), true));
			}
			if (checkBoxSituacaoLog.isSelected()) {
				addExpressao(bui, getExpressao("log.lei_situacao", checkBoxSituacaoLog.getSelecionados(0), true));
			}

			// "Enviados" maps to true, "Não Enviados" to false, and any other item accepts both
			// values.
			if (comboExportacao.getSelectedItem().equals("Enviados")) {
				bui.append(" and eih.eih_exportado in (true)");
			} else if (comboExportacao.getSelectedItem().equals("Não Enviados")) {
				bui.append(" and eih.eih_exportado in (false)");
			} else {
				bui.append(" and eih.eih_exportado in (true, false)");
			}

			bui.append(" order by log.eih_codigo");
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(parent, e.getMessage(), e.getStackTrace());
		}

		return bui.toString();
	}

	/**
	 * Builds an OR group comparing campo with each value. For example, req.pac_codigo with values
	 * 7 and 9 and aspas true gives (req.pac_codigo = '7' or req.pac_codigo = '9'). Returns an
	 * empty string when campo or valores is null or valores is empty, which addExpressao then
	 * skips.
	 */
	private String getExpressao(String campo, String[] valores, boolean aspas) {
		if (campo != null && valores != null && valores.length > 0) {
			StringBuilder buf = new StringBuilder("(");
			for (int i = 0; i < valores.length; i++) {
				if (i > 0)
					buf.append(" or ");
				buf.append(campo);
				buf.append(" = ");
				if (aspas)
					buf.append('\'');
				// Escapa aspas simples para não quebrar o literal SQL
				buf.append(aspas && valores[i] != null ? valores[i].replace("'", "''") : valores[i]);
				if (aspas)
					buf.append('\'');
			}
			return buf.append(")").toString();
		}

		return "";
	}

	/**
	 * Prefixes "and " whenever the builder already holds text. In getSqlConsulta it always does,
	 * so each group becomes an extra AND condition after the WHERE clause.
	 */
	private void addExpressao(StringBuilder bui, String exp) {
		if (exp != null && exp.length() > 0) {
			if (bui.length() > 0)
				bui.append("and ");
			bui.append(exp);
			bui.append(' ');
		}
	}

	/**
	 * Copies the aliased columns into a Registro under the keys consultarLogs reads; note that the
	 * "log" key receives codigoEih. A read failure is ignored, and the partly filled Registro is
	 * still returned.
	 */
	private Registro montaDados(ResultSet rs) {
		Registro registro = new Registro();
		try {
			registro.setValor("filial", rs.getString("filial"));
			registro.setValor("Requisição", rs.getString("requisicao"));
			registro.setValor("log", rs.getString("codigoEih"));
			registro.setValor("exportado", rs.getString("exportado"));
		} catch (Exception e) {
		}

		return registro;
	}

	/**
	 * Counts logs for the configured protocol, restricted only by the export combo, not by the
	 * dates or check filters it receives. "Enviados" also requires situation I, and "Não Enviados"
	 * requires P or R. The label changes only when a row comes back; on an SQLException the trace
	 * is printed and the old value stays.
	 */
	private void atualizaLabelLogsParaEnviar(String dataInicio, String dataFinal, CheckItemFiltro checkBoxRequisicao,
			CheckItemFiltro checkBoxPaciente, CheckItemFiltro checkBoxFiliais, CheckItemFiltro checkBoxConvenio,
			CheckItemFiltro checkBoxSituacaoLog, CheckItemFiltro checkBoxExames, JComboBox comboExportacao) {
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder("");

		buf.append("select count(1) as logs ");
		buf.append("from logexportaintegracaohospital log ");
		buf.append("left join exportaintegracaohospital eih on log.eih_codigo = eih.eih_codigo ");
		buf.append("where eih.eih_operacao like '%<NomeIntegracaoHospital>");
		buf.append(ParametrosGerais.getProtocoloIntegracaoHospital().getNome());
		buf.append("</NomeIntegracaoHospital>%' ");

		if (comboExportacao.getSelectedItem().equals("Enviados")) {
			buf.append(" and eih.eih_exportado in (true)");
			buf.append(" and log.lei_situacao = 'I' ");
		} else if (comboExportacao.getSelectedItem().equals("Não Enviados")) {
			buf.append(" and eih.eih_exportado in (false)");
			buf.append(" and (log.lei_situacao = 'P' or log.lei_situacao = 'R')");
		} else {
			buf.append(" and eih.eih_exportado in (true, false)");
		}
		
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			if (rs.next()) {
				labelValorLogsParaEnviar.setText(rs.getString("logs"));
			}
		} catch (SQLException e) {e.printStackTrace();}
	}

	/**
	 * The listener is added to the selection model, so it also fires on selections made in code,
	 * such as those from localizar and selecionanarLog.
	 */
	public void addSelectionListenerToModel(ListSelectionListener listener) {
		tableLogs.getSelectionModel().addListSelectionListener(listener);
	}

	/**
	 * Resets the table, the search text and the counter to their initial states.
	 */
	public void limpar() {
		modeloLogs.clear();
		fieldLocalizar.clear();
		labelValorLogsParaEnviar.setText("0");
	}
	
	/**
	 * Selects the first row when the table has any; on an empty table nothing happens.
	 */
	public void selecionanarLog() {	
		if(tableLogs.getRowCount()>0) {
			tableLogs.getSelectionModel().setSelectionInterval(0, 0);
		}
	}
	
}

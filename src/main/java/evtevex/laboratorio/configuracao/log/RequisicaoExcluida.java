/*
 * Screen for searching the log of deleted records and restoring deleted requests. consultar turns
 * the filter panel (table, branches, users, date range, code) into SQL on the log table and fills
 * the grid. When the request table is chosen, it also lists requests still flagged as deleted, and
 * only those rows are marked recoverable. Selecting a row shows its deletion reason and updates
 * the Recuperar button through controlaBotao. recuperar clears the deletion flags of the request
 * and its exams. novo resets the filters and the grid.
 */
package evtevex.laboratorio.configuracao.log;

import evtevex.comum.Conexao;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Tela de Consulta de log de requisições excluídas
 */
public class RequisicaoExcluida extends FrmPadrao implements ActionListener {

	/**
	 * Indexes into each modelo row, in the order consultar adds values. The first six match the
	 * grid headers; 6 and 7 have no header and hold the deletion reason and a Boolean recoverable
	 * flag.
	 */
	private final int COLUNA_FILIAL = 0;
	private final int COLUNA_DATA = 1;
	private final int COLUNA_USUARIO = 2;
	private final int COLUNA_TABELA = 3;
	private final int COLUNA_PESQUISA = 4;
	private final int COLUNA_PACIENTE = 5;
	private final int COLUNA_MOTIVO = 6;
	private final int COLUNA_RECUPERAVEL = 7;
	/**
	 * Each button gets this screen as an argument; actionPerformed tells them apart by comparing
	 * the event source with these fields.
	 */
	private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
	private JButton buttonRecuperar = ComponenteFactory.novoJButton("Recuperar requisição", 'R', this);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
	private JButton buttonDataInicial = ComponenteFactory.novoJButton(this, true);
	private JButton buttonDataFinal = ComponenteFactory.novoJButton(this, true);
	private JButton buttonConsulta = ComponenteFactory.novoJButton("Consultar", 'n', this);
	private CheckItemFiltro itemUsuario;
	private CheckItemFiltro itemFilial;
	private TTextField textDataInicial = new TTextField(10, TTextField.DATA);
	private TTextField textDataFinal = new TTextField(10, TTextField.DATA);
	private TTextField textPesquisa = new TTextField(12);
	/**
	 * The items are ProtocoloTabelas values; consultar casts the selected item back to that type
	 * to get the table name it filters on.
	 */
	private JComboBox comboTabela = new JComboBox(ProtocoloTabelas.getProtocolos());
	private JPanel panelFiltro = new JPanel(new GridBagLayout());
	private JPanel panelDataInicial;
	private JPanel panelDataFinal;
	private ModeloGridTable modelo = new ModeloGridTable(new String[] { "Filial", "Data", "Usuário", "Tabela", "Pesquisa",
			"Paciente" });
	private JTable table = new JTable(modelo);
	private JScrollPane scrollLog = new JScrollPane(table);
	private JTextPane textMotivo = new JTextPane();
	private JScrollPane scrollMotivo = new JScrollPane(textMotivo);

	/**
	 * Construtor
	 */
	public RequisicaoExcluida() {
		// montaTela must run before novo, because novo calls clear on itemFilial and itemUsuario,
		// which are only created inside montaTela.
		super();
		setLayout(new BorderLayout());
		Funcoes.criaBarraDescricao(this, "Requisições excluídas", "Logs de exclusão de registros do sistema",
				"configuracoes/requisicoes_excluidas.jpg");
		montaTela();
		novo();
	}

	private void montaTela() {
		// The same widths are applied again at the end of consultar, after the table structure is
		// rebuilt.
		modelo.setColumnSize(new int[] { 45, 80, 100, 100, 80, 0 }, table);
		JPanel panelCentro = new JPanel(new BorderLayout());
		add(panelCentro, BorderLayout.CENTER);
		panelFiltro.setBorder(new TitledBorder("Filtro"));
		panelFiltro.setPreferredSize(new Dimension(200, 100));
		panelCentro.add(panelFiltro, BorderLayout.WEST);
		JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panelBotoes.add(buttonNovo);
		panelBotoes.add(buttonRecuperar);
		panelBotoes.add(buttonFechar);
		add(panelBotoes, BorderLayout.SOUTH);
		// One constraints object is reused for the whole filter panel. Each row bumps gridy and
		// resets gridx; gridwidth 3 lets the two filter items span the label, field and button
		// columns below them.
		GridBagConstraints cons = new GridBagConstraints();
		cons.anchor = GridBagConstraints.WEST;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weightx = 1;
		cons.gridx = 0;
		cons.gridy = 0;
		cons.gridwidth = 3;
		cons.insets = new Insets(2, 0, 0, 0);
		itemFilial = new CheckItemFiltro("Filial", "Filtrar", "Filtrando filiais", "");
		itemFilial.setDados("filiais_postocoleta", new String[] { "fil_codigo", "fil_descricao" }, new String[] {
				"Código", "Descrição" }, new int[] { 70, 0 });
		itemFilial.setColunaHint(1);
		panelFiltro.add(itemFilial, cons);
		cons.gridy++;
		itemUsuario = new CheckItemFiltro("Usuário", "Filtrar", "Filtrando usuários", "");
		itemUsuario.setDados("usuario", new String[] { "usr_codigo", "usr_nome" }, new String[] { "Usuário", "Nome" },
				new int[] { 70, 0 });
		itemUsuario.setColunaHint(1);
		panelFiltro.add(itemUsuario, cons);
		cons.gridy++;
		// In the date rows, the label and the calendar button keep weight 0, so only the text
		// field takes the extra width.
		cons.weightx = 0;
		cons.gridwidth = 1;
		cons.gridx = 0;
		JLabel l = new JLabel("Data Inicial:");
		panelFiltro.add(l, cons);
		cons.gridx++;
		cons.weightx = 1;
		textDataInicial.setPreferredSize(new Dimension(50, 20));
		textDataInicial.setMinimumSize(new Dimension(50, 20));
		textDataFinal.setPreferredSize(new Dimension(50, 20));
		textDataFinal.setMinimumSize(new Dimension(50, 20));
		panelFiltro.add(textDataInicial, cons);
		cons.gridx++;
		cons.weightx = 0;
		buttonDataInicial.setPreferredSize(new Dimension(20, 20));
		buttonDataInicial.setMinimumSize(new Dimension(20, 20));
		panelFiltro.add(buttonDataInicial, cons);
		cons.gridy++;
		cons.gridx = 0;
		l = new JLabel("Data Final:");
		panelFiltro.add(l, cons);
		cons.gridx++;
		cons.weightx = 1;
		panelFiltro.add(textDataFinal, cons);
		cons.gridx++;
		cons.weightx = 0;
		buttonDataFinal.setPreferredSize(new Dimension(20, 20));
		buttonDataFinal.setMinimumSize(new Dimension(20, 20));
		panelFiltro.add(buttonDataFinal, cons);
		cons.gridy++;
		cons.gridx = 0;
		l = new JLabel("Tela:");
		panelFiltro.add(l, cons);
		cons.gridx++;
		cons.gridwidth = 2;
		panelFiltro.add(comboTabela, cons);
		cons.gridy++;
		cons.gridx = 0;
		cons.gridwidth = 1;
		cons.weightx = 0;
		l = new JLabel("Código:");
		panelFiltro.add(l, cons);
		cons.gridx++;
		cons.weightx = 1;
		cons.gridwidth = 2;
		textPesquisa.setPreferredSize(new Dimension(50, 20));
		textPesquisa.setMinimumSize(new Dimension(50, 20));
		panelFiltro.add(textPesquisa, cons);
		cons.gridy++;
		cons.gridx = 0;
		cons.gridwidth = 3;
		// The Consultar button is not stretched and is pushed to the right edge of its row.
		cons.fill = GridBagConstraints.NONE;
		cons.anchor = GridBagConstraints.EAST;
		panelFiltro.add(buttonConsulta, cons);
		cons.gridy++;
		cons.gridx = 0;
		// An empty panel with weighty 1 takes up the leftover height, keeping the filter controls
		// packed at the top.
		cons.fill = GridBagConstraints.BOTH;
		cons.weighty = 1;
		cons.weightx = 1;
		cons.gridwidth = 3;
		panelFiltro.add(new JPanel(), cons);
		JPanel panelDados = new JPanel(new BorderLayout());
		panelCentro.add(panelDados, BorderLayout.CENTER);
		// Footer
		textMotivo.setPreferredSize(new Dimension(200, 100));
		textMotivo.setEditable(false);
		// modelo also listens for mouse events on the table header.
		table.getTableHeader().addMouseListener(modelo);
		GridBagConstraints bag = new GridBagConstraints();
		bag.gridx = 0;
		bag.gridy = 0;
		bag.fill = GridBagConstraints.BOTH;
		bag.weightx = 1;
		bag.weighty = 1;
		JPanel jPanel = new JPanel(new GridBagLayout());
		jPanel.setBorder(new TitledBorder("Registros encontrados"));
		jPanel.add(scrollLog, bag);
		panelDados.add(jPanel, BorderLayout.CENTER);
		scrollMotivo.setBorder(new TitledBorder("Motivo da exclusão"));
		panelDados.add(scrollMotivo, BorderLayout.SOUTH);
		// On each selection change, the reason pane shows column 6 of the selected row, or empty
		// text when there is no selection or the reason is null. The Recuperar button is then
		// reevaluated.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (table.getSelectedRow() > -1 && modelo.getValueAt(table.getSelectedRow(), COLUNA_MOTIVO) != null) {
					textMotivo.setText(modelo.getValueAt(table.getSelectedRow(), COLUNA_MOTIVO).toString());
				} else {
					textMotivo.setText("");
				}
				controlaBotao();
			}
		});
		// No row is selected yet, so this call leaves Recuperar disabled.
		controlaBotao();
	}

	/**
	 * Monta elementos do campo dada por extenso
	 */
	private JPanel montaCampoData(JLabel label, Component comp, JButton botao) {
		// Lays out a label, a component that takes the extra width, and an optional button in one
		// row; a null button is simply not added.
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		p.setPreferredSize(new Dimension(10, 25));
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0;
		c.weighty = 0;
		p.add(label, c);
		c.gridx++;
		c.weightx = 1;
		p.add(comp, c);
		c.weightx = 0;
		c.gridx++;
		if (botao != null)
			p.add(botao, c);
		return p;
	}

	private void controlaBotao() {
		// The value in column 7 is unboxed. Rows from the log query store false and rows from the
		// requisicao query store true, so only the latter enable recovery.
		int row = table.getSelectedRow();
		if (row >= 0) {
			buttonRecuperar.setEnabled((Boolean) modelo.getValueAt(row, COLUNA_RECUPERAVEL));
		} else {
			buttonRecuperar.setEnabled(false);
		}
	}

	/*------------------------------------------------------------------------------------
	 * Implementações
	 *----------------------------------------------------------------------------------*/

	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		// Closing empties the parent container, which removes this screen too, and then hides it.
		if (o == buttonFechar) {
			if (getParent() != null)
				getParent().removeAll();
			setVisible(false);
		} else if (o == buttonDataInicial) {
			Funcoes.mostraData(textDataInicial, buttonDataInicial, panelDataInicial, true);
		} else if (o == buttonDataFinal) {
			Funcoes.mostraData(textDataFinal, buttonDataFinal, panelDataFinal, true);
		} else if (o == buttonConsulta) {
			consultar();
		} else if (o == buttonNovo) {
			novo();
		} else if (o == buttonRecuperar) {
			recuperar();
		}
	}

	/**
	 * Restaura a requisição excluída
	 */
	private void recuperar() {
		// Does nothing without a selected row or when the user does not answer yes.
		int row = table.getSelectedRow();
		if (row > -1) {
			int resp = Funcoes.mensagem(this, "Deseja restaurar a requisição?", Funcoes.MENSAGEM_PERGUNTA, true);
			if (resp == JOptionPane.YES_OPTION) {
				StringBuilder buf = new StringBuilder();
				buf.append(" update requisicao ");
				buf.append("    set req_excluida = false ");
				buf.append("       ,req_dataexcluida = NULL ");
				buf.append("       ,usr_codexcluida = NULL ");
				buf.append("       ,req_motivoexclusao = NULL");
				// The branch and code values are appended without quotes, so they must be numeric
				// text. For rows from the requisicao query, COLUNA_PESQUISA holds req_codigo.
				buf.append("  where fil_codigo = ").append(modelo.getValueAt(row, COLUNA_FILIAL));
				buf.append("    and req_codigo = ").append(modelo.getValueAt(row, COLUNA_PESQUISA));
				StringBuilder buf2 = new StringBuilder();
				// The exam rows of the same request are restored as well, matched by branch and
				// request code.
				buf2.append(" update examerequisicao ");
				buf2.append("    set exr_excluido = false ");
				buf2.append("       ,usr_codexcluido = NULL ");
				buf2.append("       ,exr_dataexcluido = NULL ");
				buf2.append("  where fil_codigo = ").append(modelo.getValueAt(row, COLUNA_FILIAL));
				buf2.append("    and req_codigo = ").append(modelo.getValueAt(row, COLUNA_PESQUISA));
				try {
					// The row's branch code is passed as the first argument of both updates.
					Conexao.executeUpdate(modelo.getValueAt(row, COLUNA_FILIAL).toString(), Conexao.getStatement(), buf
							.toString());
					Conexao.executeUpdate(modelo.getValueAt(row, COLUNA_FILIAL).toString(), Conexao.getStatement(), buf2
							.toString());
					// arquivaSQL is reached only when both updates succeed. The row is removed
					// afterwards and the button state is recomputed for whatever is selected next.
					Conexao.arquivaSQL();
					modelo.removeLine(row);
					controlaBotao();
				} catch (SQLException sqle) {
					// Any failure inside anulaSQL is ignored, so the error message below is still
					// shown.
					try {
						Conexao.anulaSQL();
					} catch (Exception e) {
					}
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível recuperar requisição.\n"
							+ sqle.getMessage(), sqle.getStackTrace());
				}
			}
		}
	}

	private void novo() {
		// Clears the grid, the reason pane and every filter, then puts focus on the start date.
		modelo.clear();
		textMotivo.setText("");
		itemFilial.clear();
		itemUsuario.clear();
		textDataInicial.clear();
		textDataFinal.clear();
		textPesquisa.clear();
		ScreenUtil.requisitarFoco(textDataInicial);
	}

	/**
	 * Consulta no filtro fornecido em cima da base de log
	 */
	private void consultar() {
		// st is used for the log query and closed in finally; the requisicao query gets its
		// statement from a separate getStatement call.
		Statement st = Conexao.getStatement();
		try {
			StringBuilder buf = new StringBuilder();
			// A null or empty selection adds no branch or user condition.
			String[] filiais = itemFilial.getSelecionados(0);
			String[] usuarios = itemUsuario.getSelecionados(0);
			String tabela = ((ProtocoloTabelas) comboTabela.getSelectedItem()).getTabela();
			buf.append(" select fil_codigo ");
			buf.append("       ,log_datahora ");
			buf.append("       ,log_motivo ");
			buf.append("       ,log_tabela ");
			buf.append("       ,usr_codigo ");
			buf.append("       ,usr_codigo ");
			buf.append("       ,log_codigopesquisa ");
			buf.append("       ,log_operacao ");
			buf.append("   from log ");
			// REGISTRO
			buf.append("  where log_tabela = '").append(StringUtil.textoDB(tabela)).append("' ");
			// filiais
			if (filiais != null && filiais.length > 0) {
				// Branch codes are joined without quotes, so {"1","3"} becomes " and fil_codigo in
				// (1, 3) ". User codes below are quoted and passed through textoDB.
				buf.append(" and fil_codigo in (");
				for (int i = 0; i < filiais.length; i++) {
					buf.append(filiais[i]);
					if (i < filiais.length - 1)
						buf.append(", ");
				}
				buf.append(") ");
			}
			// usuarios
			if (usuarios != null && usuarios.length > 0) {
				buf.append(" and usr_codigo in (");
				for (int i = 0; i < usuarios.length; i++) {
					buf.append("'").append(StringUtil.textoDB(usuarios[i])).append("'");
					if (i < usuarios.length - 1)
						buf.append(", ");
				}
				buf.append(") ");
			}
			// data iniciail
			if (Funcoes.verificaData(textDataInicial.getText()))
				buf.append(" and cast(log_datahora as date) >= '").append(
						Funcoes.formataData("yyyy-MM-dd", textDataInicial.getText())).append("' ");
			// data final
			if (Funcoes.verificaData(textDataFinal.getText()))
				buf.append(" and cast(log_datahora as date) <= '").append(
						Funcoes.formataData("yyyy-MM-dd", textDataFinal.getText())).append("' ");
			// pesquisa
			if (Funcoes.textoVazio(textPesquisa.getText()) == false) {
				buf.append(" and upper(log_codigopesquisa) = upper('").append(textPesquisa.getTextDB()).append("') ");
			}
			buf.append("order by log_datahora ");
			// modelo is cleared only after the query returns, so if building or running the query
			// fails, the previous results stay on screen.
			ResultSet rs = Conexao.executeQuery(st, buf);
			modelo.clear();
			String xml = null;
			FontMetrics met;
			int widthTabela = 0;
			String aux;
			String[] registros;
			String reg;
			// For each log row, log_operacao is split into its registro entries. The entry whose
			// tabela is paciente is searched for a campo named pac_nome, and that campo's valor is
			// taken. encontrou stops the search.
			while (rs.next()) {
				xml = rs.getString("log_operacao");
				xml = StringUtil.getValor(xml, "registros");
				registros = StringUtil.getValores(xml, "registro");
				boolean encontrou = false;
				for (int i = 0; i < registros.length && encontrou == false; i++) {
					reg = registros[i];
					aux = StringUtil.getValor(reg, "tabela");
					if (aux.equalsIgnoreCase("paciente")) {
						// recupera campos
						xml = StringUtil.getValor(reg, "campos");
						registros = StringUtil.getValores(xml, "campo");
						for (int j = 0; j < registros.length; j++) {
							aux = registros[j];
							xml = StringUtil.getValor(aux, "nome");
							if (xml.equalsIgnoreCase("pac_nome")) {
								xml = StringUtil.getValor(aux, "valor");
								encontrou = true;
								break;
							}
						}
					}
				}
				if (tabela.equalsIgnoreCase(ProtocoloTabelas.Requisicao.getTabela())) {
					met = table.getFontMetrics(table.getFont());
					if (widthTabela < (met.stringWidth(xml) + 20)) {
						widthTabela = met.stringWidth(xml) + 20;
					}
				} else {
					widthTabela = 1;
				}
				// An unknown stored table name gets an empty screen name instead of failing.
				ProtocoloTabelas p = ProtocoloTabelas.getProtocolo(rs.getString("log_tabela"));
				// The patient column uses xml only when a pac_nome value was found; otherwise it
				// is empty. Log rows are stored with false, so they can never be recovered.
				modelo.addLine(new Object[] { rs.getString("fil_codigo"),
						Funcoes.formataData("dd/MM/yyyy", rs.getDate("log_datahora")), rs.getString("usr_codigo"),
						p != null ? p.getNomeTela() : "", rs.getString("log_codigopesquisa"), encontrou ? xml : "",
						rs.getString("log_motivo"), false });
			}
			// This runs only for the request table. It lists requests still flagged as deleted
			// that did not come from scheduling, with the patient name taken from the join.
			if (tabela.equalsIgnoreCase(ProtocoloTabelas.Requisicao.getTabela())) {
				buf.setLength(0);
				buf.append(" select req.fil_codigo ");
				buf.append("       ,req.req_dataexcluida ");
				buf.append("       ,req.usr_codexcluida ");
				buf.append("       ,req.req_codigo ");
				buf.append("       ,pac.pac_nome ");
				buf.append("       ,req.req_motivoexclusao ");
				buf.append("   from requisicao req ");
				buf
						.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
				buf.append("  where req_excluida ");
				buf.append(" and not req.req_origemagendamento");
				// filiais
				if (filiais != null && filiais.length > 0) {
					buf.append(" and req.fil_codigo in (");
					for (int i = 0; i < filiais.length; i++) {
						buf.append(filiais[i]);
						if (i < filiais.length - 1)
							buf.append(", ");
					}
					buf.append(") ");
				}
				// usuarios
				if (usuarios != null && usuarios.length > 0) {
					buf.append(" and req.usr_codexcluida in (");
					for (int i = 0; i < usuarios.length; i++) {
						buf.append("'").append(StringUtil.textoDB(usuarios[i])).append("'");
						if (i < usuarios.length - 1)
							buf.append(", ");
					}
					buf.append(") ");
				}
				// data iniciail
				if (Funcoes.verificaData(textDataInicial.getText()))
					buf.append(" and cast(req.req_dataexcluida as date) >= '").append(
							Funcoes.formataData("yyyy-MM-dd", textDataInicial.getText())).append("' ");
				// data final
				if (Funcoes.verificaData(textDataFinal.getText()))
					buf.append(" and cast(req.req_dataexcluida as date) <= '").append(
							Funcoes.formataData("yyyy-MM-dd", textDataFinal.getText())).append("' ");
				// pesquisa
				if (Funcoes.textoVazio(textPesquisa.getText()) == false && Funcoes.isNumeric(textPesquisa.getText())) {
					buf.append(" and req.req_codigo = ").append(textPesquisa.getText());
				}
				rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
				while (rs.next()) {
					met = table.getFontMetrics(table.getFont());
					if (widthTabela < (met.stringWidth(rs.getString("pac_nome")) + 20)) {
						widthTabela = met.stringWidth(rs.getString("pac_nome")) + 20;
					}
					// These rows are shown with the fixed screen name Requisição and stored with
					// true, which enables recovery.
					modelo.addLine(new Object[] { rs.getString("fil_codigo"),
							Funcoes.formataData("dd/MM/yyyy", rs.getDate("req_dataexcluida")),
							rs.getString("usr_codexcluida"), "Requisição", rs.getString("req_codigo"),
							rs.getString("pac_nome"), rs.getString("req_motivoexclusao"), true });
				}
			}
			// Rebuilding the structure resets the column setup, which is why the widths are
			// applied again right after.
			modelo.fireTableStructureChanged();
			modelo.setColumnSize(new int[] { 45, 80, 100, 100, 80, 0 }, table);
		} catch (Exception ex) {
			// Errors are only printed; the grid keeps whatever rows were already added.
			ex.printStackTrace();
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Retorna o código do módulo de acesso à tela
	 * 
	 * @return long - código do módulo
	 */
	public static long getModuloAcesso() {
		// The module code is parsed as a decimal number, so the leading zero is dropped and the
		// result is 500900000.
		return Long.valueOf("0500900000").longValue();
	}

}

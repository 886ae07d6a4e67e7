/*
 * Modal dialog that looks up a requisition by branch and number and shows its patient, date,
 * health plan, note, related multiguia requisitions and active exams. Every load goes through
 * carregarRequisicao, which clears the screen, reads the header, and then fills the exam table and
 * the multiguia labels. The fields codigoFilial, codigoRequisicao, codigoPaciente and nomePaciente
 * that it sets are what every later action queries with. habilitaBotoes ties the buttons to those
 * fields, and the per-exam actions read the selected row's InfoExames from a hidden last column.
 * Callers may preload one requisition with setRequisicao and lock the search with
 * setHabilitarBusca.
 */
package evtevex.comum.informacao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.recepcao.caixa.CaixaService;
import evtevex.laboratorio.recepcao.caixa.modeloscaixa.Pagamento;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.tabela.Registro;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

/**
 * Informações de uma requisição (Ctrl+I): paciente, convênio, observação e os exames com a
 * situação de cada um; dá acesso às requisições e aos exames anteriores do paciente e aos termos de
 * consentimento.
 */
public class InfoRequisicao extends JDialog implements ActionListener {

	/**
	 * Permite ver, em Requisições anteriores, as requisições do paciente nas filiais da cópia de
	 * paciente (parâmetro "filiais"); sem ele, só as da filial da requisição.
	 */
	public static final long ACESSO_REQUISICOES_ANTERIORES_FILIAIS = Long.parseLong("0000200017");

	/**
	 * Indexes into the modeloExames rows, matching the header order; COLUNA_INFO is the hidden
	 * column that holds the row's InfoExames.
	 */
	private static final int COLUNA_EXAME = 0;
	private static final int COLUNA_MATERIAL = 2;
	private static final int COLUNA_INFO = 5;


	private JLabel labelFilial = new JLabel("Filial");
	private TTextField textFilial = new TTextField(5, TTextField.INTEIRO);
	private TTextField textRequisicao = new TTextField(10, TTextField.INTEIRO);
	private JButton buttonBuscar = ComponenteFactory.novoJButton("Buscar", 'B', this);

	private JLabel labelPaciente = new JLabel();
	private JLabel labelData = new JLabel();
	private JLabel labelConvenio = new JLabel();
	private JLabel labelObs = new JLabel();
	// requisições da mesma multiguia; cada rótulo abre a sua
	private JPanel panelMultiGuias = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));

	/**
	 * Six columns; the last has an empty title because iniciar sets its width to zero.
	 */
	private ModeloGridTable modeloExames = new ModeloGridTable(new String[] { "Exame", "Descrição", "Material", "Previsão", "Situação", "" });
	private JTable tableExames = new JTable(modeloExames);

	private JButton buttonRequisicoesAnteriores = ComponenteFactory.novoJButton("Requisições anteriores", 'R', this);
	private JButton buttonExamesAnteriores = ComponenteFactory.novoJButton("Exames anteriores", 'x', this);
	private JButton buttonTermos = ComponenteFactory.novoJButton("Termos de consentimento", 'T', this);
	private JButton buttonObservacao = ComponenteFactory.novoJButton("Observação", 'O', this);
	private JButton buttonEtiquetas = ComponenteFactory.novoJButton("Etiquetas", 'E', this);
	private JButton buttonPrincipios = ComponenteFactory.novoJButton("Dados clínicos", 'D', this);
	private JButton buttonPagamentos = ComponenteFactory.novoJButton("Pagamentos", 'P', this);
	private JButton buttonVisualizacaoWeb = ComponenteFactory.novoJButton("Visualização web", 'W', this);
	private JPopupMenu menuEtiquetas = new JPopupMenu();
	private JMenuItem itemEtiquetasColeta = new JMenuItem("Etiquetas de coleta");
	private JMenuItem itemEtiquetasTriagem = new JMenuItem("Etiquetas de triagem");
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);

	// requisição mostrada
	private String codigoFilial = null;
	/**
	 * Null until a requisition is found. limpar resets it, and habilitaBotoes enables the
	 * requisition buttons from it.
	 */
	private String codigoRequisicao = null;
	private String codigoPaciente = null;
	private String nomePaciente = null;

	public InfoRequisicao(Frame owner, GlassPaneMensagem glassPaneMensagem) {
		super(owner, "Informações da requisição", true);
		iniciar(glassPaneMensagem);
	}

	public InfoRequisicao(Dialog owner, GlassPaneMensagem glassPaneMensagem) {
		super(owner, "Informações da requisição", true);
		iniciar(glassPaneMensagem);
	}

	/**
	 * The glass pane is replaced only when one is given; otherwise the dialog keeps its default.
	 */
	private void iniciar(GlassPaneMensagem glassPaneMensagem) {
		if (glassPaneMensagem != null) {
			getRootPane().setGlassPane(glassPaneMensagem);
		}
		setSize(new Dimension(720, 480));
		setLocationRelativeTo(getOwner());
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(ScreenUtil.criarBordaVazia());
		setContentPane(panel);

		// busca
		JPanel panelBusca = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// With integration type "N" the branch field is hidden but still filled with filialPadrao,
		// so searches keep using the default branch.
		boolean integrar = !ParametrosGerais.getTipoIntegracao().equals("N");
		labelFilial.setVisible(integrar);
		textFilial.setVisible(integrar);
		textFilial.setText(Variaveis.filialPadrao);
		textFilial.setPreferredSize(new Dimension(50, 20));
		textRequisicao.setPreferredSize(new Dimension(90, 20));
		panelBusca.add(labelFilial);
		panelBusca.add(textFilial);
		panelBusca.add(new JLabel("Requisição"));
		panelBusca.add(textRequisicao);
		panelBusca.add(buttonBuscar);
		textRequisicao.addActionListener(this);

		// dados da requisição
		JPanel panelDados = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 2);
		adicionaLinha(panelDados, c, 0, "Paciente", labelPaciente);
		adicionaLinha(panelDados, c, 1, "Data", labelData);
		adicionaLinha(panelDados, c, 2, "Convênio", labelConvenio);
		adicionaLinha(panelDados, c, 3, "Observação", labelObs);
		// The multiguia row is added by hand because its value is a panel, not a JLabel, so
		// adicionaLinha does not fit it.
		c.gridy = 4;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		panelDados.add(new JLabel("Multiguias"), c);
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelDados.add(panelMultiGuias, c);
		ScreenUtil.setBorda(new java.awt.Component[] { labelPaciente, labelData, labelConvenio, labelObs }, new TitledBorder(""));

		JPanel panelNorte = new JPanel(new BorderLayout());
		panelNorte.add(panelBusca, BorderLayout.NORTH);
		panelNorte.add(panelDados, BorderLayout.CENTER);
		panel.add(panelNorte, BorderLayout.NORTH);

		// exames; a última coluna guarda o InfoExames da linha (usado pelo ExamesRender)
		tableExames.setDefaultRenderer(Object.class, new ExamesRender());
		tableExames.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Setting the minimum, maximum and preferred widths to zero hides the column on screen,
		// while its value stays in the model for the renderer and the actions.
		tableExames.getColumnModel().getColumn(COLUNA_INFO).setMinWidth(0);
		tableExames.getColumnModel().getColumn(COLUNA_INFO).setMaxWidth(0);
		tableExames.getColumnModel().getColumn(COLUNA_INFO).setPreferredWidth(0);
		JScrollPane scroll = new JScrollPane(tableExames);
		scroll.setBorder(BorderFactory.createTitledBorder("Exames"));
		panel.add(scroll, BorderLayout.CENTER);

		JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel panelBotoesExame = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelBotoesExame.add(buttonObservacao);
		panelBotoesExame.add(buttonEtiquetas);
		panelBotoesExame.add(buttonPrincipios);
		panelBotoesExame.add(buttonPagamentos);
		panelBotoesExame.add(buttonVisualizacaoWeb);
		menuEtiquetas.add(itemEtiquetasColeta);
		menuEtiquetas.add(itemEtiquetasTriagem);
		itemEtiquetasColeta.addActionListener(this);
		itemEtiquetasTriagem.addActionListener(this);
		panelBotoes.add(buttonRequisicoesAnteriores);
		panelBotoes.add(buttonExamesAnteriores);
		panelBotoes.add(buttonTermos);
		panelBotoes.add(buttonFechar);
		JPanel panelSul = new JPanel(new BorderLayout());
		panelSul.add(panelBotoesExame, BorderLayout.NORTH);
		panelSul.add(panelBotoes, BorderLayout.SOUTH);
		panel.add(panelSul, BorderLayout.SOUTH);
		// All the requisition fields are still null here, so the requisition and patient buttons
		// start disabled.
		habilitaBotoes();
		ScreenUtil.requisitarFoco(textRequisicao);
	}

	/**
	 * The same GridBagConstraints is reused for every row, so each field is set again on each
	 * call. Column 0 keeps its size and column 1 takes the extra width. The preferred height of 20
	 * keeps a row visible even when the label's text is empty.
	 */
	private void adicionaLinha(JPanel panel, GridBagConstraints c, int linha, String titulo, JLabel valor) {
		c.gridy = linha;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		panel.add(new JLabel(titulo), c);
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		valor.setPreferredSize(new Dimension(20, 20));
		panel.add(valor, c);
	}

	/**
	 * Com false, a filial e a requisição não podem ser trocadas.
	 */
	public void setHabilitarBusca(boolean habilitar) {
		// Without search the shown requisition must not change, so Requisições anteriores, which
		// can load another one, is hidden as well.
		textFilial.setEnabled(habilitar);
		textRequisicao.setEnabled(habilitar);
		buttonBuscar.setEnabled(habilitar);
		buttonRequisicoesAnteriores.setVisible(habilitar);
	}

	/**
	 * Fills both fields and loads at once; e.g. ("1", 1234) shows requisition 1234 of branch 1.
	 */
	public void setRequisicao(String filial, long requisicao) {
		textFilial.setText(filial);
		textRequisicao.setText(String.valueOf(requisicao));
		carregarRequisicao(filial, String.valueOf(requisicao));
	}

	/**
	 * Runs at the start of every load, so a failed or not-found search leaves the screen empty and
	 * the buttons disabled.
	 */
	private void limpar() {
		codigoRequisicao = null;
		codigoPaciente = null;
		nomePaciente = null;
		labelPaciente.setText("");
		labelData.setText("");
		labelConvenio.setText("");
		labelObs.setText("");
		panelMultiGuias.removeAll();
		panelMultiGuias.revalidate();
		panelMultiGuias.repaint();
		modeloExames.clear();
		habilitaBotoes();
	}

	/**
	 * The patient buttons depend on codigoPaciente and the others on codigoRequisicao, so a
	 * requisition without a patient code still enables the exam actions.
	 */
	private void habilitaBotoes() {
		buttonRequisicoesAnteriores.setEnabled(codigoPaciente != null);
		buttonExamesAnteriores.setEnabled(codigoPaciente != null);
		buttonTermos.setEnabled(codigoRequisicao != null);
		buttonObservacao.setEnabled(codigoRequisicao != null);
		buttonEtiquetas.setEnabled(codigoRequisicao != null);
		buttonPrincipios.setEnabled(codigoRequisicao != null);
		buttonPagamentos.setEnabled(codigoRequisicao != null);
		buttonVisualizacaoWeb.setEnabled(codigoRequisicao != null);
	}

	private void carregarRequisicao(String filial, String requisicao) {
		limpar();
		// Text that Funcoes.isNumeric rejects ends the load with no message and leaves the cleared
		// screen.
		if (!Funcoes.isNumeric(filial) || !Funcoes.isNumeric(requisicao)) {
			return;
		}
		// Set before the query, so it keeps the searched branch even when the requisition is not
		// found.
		codigoFilial = filial;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Patient and health plan come from left joins, so their names may be null; they are
			// shown as empty text below.
			ps = Conexao.getPreparedStatement("select r.req_codigo, r.req_data, r.pac_codigo, p.pac_nome, r.con_codigo, c.con_fantasia, r.req_obs "
					+ "from requisicao r "
					+ "left join paciente p on p.fil_codigo = r.fil_codigo and p.pac_codigo = r.pac_codigo "
					+ "left join convenios c on c.fil_codigo = r.fil_codigo and c.con_codigo = r.con_codigo "
					+ "where r.fil_codigo = ? and r.req_codigo = ?");
			ps.setInt(1, Integer.parseInt(filial));
			ps.setLong(2, Long.parseLong(requisicao));
			rs = ps.executeQuery();
			// When nothing is found a warning is shown, and the finally block still runs
			// habilitaBotoes with the cleared fields.
			if (!rs.next()) {
				Funcoes.mensagem(this, "Requisição não encontrada.", Funcoes.MENSAGEM_AVISO);
				return;
			}
			codigoRequisicao = rs.getString("req_codigo");
			codigoPaciente = rs.getString("pac_codigo");
			nomePaciente = rs.getString("pac_nome");
			// e.g. patient 42 with no name shows "42 - ".
			labelPaciente.setText(codigoPaciente + " - " + (nomePaciente == null ? "" : nomePaciente));
			labelData.setText(Funcoes.formataData("dd/MM/yyyy", rs.getDate("req_data")));
			labelConvenio.setText(rs.getString("con_codigo") + " - " + (rs.getString("con_fantasia") == null ? "" : rs.getString("con_fantasia")));
			labelObs.setText(rs.getString("req_obs") == null ? "" : rs.getString("req_obs"));
			// The header statement is closed before the exam and multiguia queries run; the
			// finally block closes the same objects again at the end.
			Conexao.fecharResultSet(rs);
			Conexao.fecharStatement(ps);
			// carregarExames reads codigoFilial and codigoRequisicao, so both must be set first;
			// an SQLException from either loader is reported by the catch below.
			carregarExames();
			carregarMultiGuias();
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar a requisição.\n" + e.getMessage(), e.getStackTrace(), "InfoRequisicao");
		} finally {
			Conexao.fecharResultSet(rs);
			Conexao.fecharStatement(ps);
			// Runs on both success and error paths, so the buttons match the fields set so far.
			habilitaBotoes();
		}
	}

	/**
	 * Lists the requisition's exams that are not flagged as excluded, ordered by exam code. Each
	 * row carries an InfoExames filled from the result set plus material, forecast date, urgency,
	 * note and recollection data, with null texts stored as "". The Material column holds the
	 * material code, which examesAnteriores later parses as an int.
	 */
	private void carregarExames() throws SQLException {
		PreparedStatement ps = Conexao.getPreparedStatement("select a.fil_codigo, a.req_codigo, a.exa_codigo, b.exa_descricao, a.mco_codigo, c.mco_descricao, "
				+ "a.exr_situacao, a.exr_dataentregaprev, a.exr_urgente, a.exr_obs, a.exr_motivorecoleta, a.mrc_codigo, m.mrc_descricao "
				+ "from examerequisicao a "
				+ "left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo "
				+ "left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo "
				+ "left join motivorecoleta m on a.fil_codigo = m.fil_codigo and a.mrc_codigo = m.mrc_codigo "
				+ "where a.fil_codigo = ? and a.req_codigo = ? and a.exr_excluido = false order by a.exa_codigo");
		// The statement is created before the try, so an error while creating it leaves nothing to
		// close here.
		ResultSet rs = null;
		try {
			ps.setInt(1, Integer.parseInt(codigoFilial));
			ps.setLong(2, Long.parseLong(codigoRequisicao));
			rs = ps.executeQuery();
			while (rs.next()) {
				InfoExames info = new InfoExames(rs);
				info.setCodigoMaterial(rs.getInt("mco_codigo"));
				info.setDescricaoMaterial(rs.getString("mco_descricao"));
				info.setDataPrevista(rs.getTimestamp("exr_dataentregaprev"));
				info.setUrgente(rs.getBoolean("exr_urgente"));
				info.setObs(rs.getString("exr_obs") == null ? "" : rs.getString("exr_obs"));
				info.setMotivoRecoleta(rs.getString("exr_motivorecoleta") == null ? "" : rs.getString("exr_motivorecoleta"));
				info.setCodigoMotivoRecoleta(rs.getInt("mrc_codigo"));
				info.setMotivoRecoletaCombo(rs.getString("mrc_descricao"));
				modeloExames.addLine(new Object[] { rs.getString("exa_codigo"), rs.getString("exa_descricao"), rs.getString("mco_codigo"),
						Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp("exr_dataentregaprev")),
						rs.getString("exr_situacao") == null ? "" : rs.getString("exr_situacao"), info });
			}
		} finally {
			Conexao.fecharResultSet(rs);
			Conexao.fecharStatement(ps);
		}
	}

	/**
	 * As outras requisições da multiguia entram como rótulos; o clique abre a requisição.
	 */
	private void carregarMultiGuias() throws SQLException {
		// A null result adds no labels. limpar emptied the panel, so revalidate and repaint are
		// needed to show the new contents.
		Integer[] guias = RecepcaoUtil.verificaMultiGuias(codigoFilial, codigoRequisicao);
		if (guias != null) {
			for (Integer guia : guias) {
				panelMultiGuias.add(new AcaoMultiGuia(codigoFilial, guia));
			}
		}
		panelMultiGuias.revalidate();
		panelMultiGuias.repaint();
	}

	/**
	 * Warns and returns the negative index when no row is selected, so callers only check for a
	 * negative value and return.
	 */
	private int linhaExameSelecionada() {
		int linha = tableExames.getSelectedRow();
		if (linha < 0) {
			Funcoes.mensagem(this, "Selecione um exame.", Funcoes.MENSAGEM_AVISO);
		}
		return linha;
	}

	private void observacao() {
		int linha = linhaExameSelecionada();
		if (linha < 0) {
			return;
		}
		// The hidden column gives the InfoExames built in carregarExames for this row.
		InfoExames info = (InfoExames) modeloExames.getValueAt(linha, COLUNA_INFO);
		boolean naoVisualizarRecoleta = Acesso.getAcesso(Long.parseLong("0000200010"));
		// The exam, the material and the current texts come from the row's InfoExames; the
		// requisition and branch come from the dialog's fields.
		Observacao obs = new Observacao(this, codigoFilial, naoVisualizarRecoleta, info.getMotivoRecoletaCombo());
		obs.setExame(codigoRequisicao, info.getCodigoExame(), info.getDescricaoExame(), String.valueOf(info.getCodigoMaterial()));
		obs.setObs(info.getObs());
		obs.setMotivoRecoleta(info.getMotivoRecoleta());
		obs.setMotivoRecoletaCombo(info.getMotivoRecoletaCombo());
		obs.setVisible(true);
		// Only the edited observation is copied back into InfoExames, so a later Observação on the
		// same row opens with it.
		if (obs.isOK()) {
			info.setObs(obs.getObs());
		}
		obs.dispose();
	}

	/**
	 * Histórico de impressão das etiquetas do exame selecionado; tipo "C" coleta, "T" triagem.
	 */
	private void historicoEtiquetas(String tipo) {
		// The history is read for the exam and material of the selected row and the given type,
		// oldest first. On a query error a message is shown and no window opens.
		int linha = linhaExameSelecionada();
		if (linha < 0) {
			return;
		}
		InfoExames info = (InfoExames) modeloExames.getValueAt(linha, COLUNA_INFO);
		ArrayList<HistoricoImpressaoEtiqueta> historico = new ArrayList<HistoricoImpressaoEtiqueta>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = Conexao.getPreparedStatement("select exi_datahora, usr_codigo from examerequisicaoetiquetas "
					+ "where fil_codigo = ? and req_codigo = ? and exa_codigo = ? and mco_codigo = ? and exi_tipoetiqueta = ? order by exi_datahora");
			ps.setInt(1, Integer.parseInt(codigoFilial));
			ps.setLong(2, Long.parseLong(codigoRequisicao));
			ps.setString(3, info.getCodigoExame());
			ps.setInt(4, info.getCodigoMaterial());
			ps.setString(5, tipo);
			rs = ps.executeQuery();
			while (rs.next()) {
				historico.add(new HistoricoImpressaoEtiqueta(rs.getString("usr_codigo"), rs.getTimestamp("exi_datahora"), tipo));
			}
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar o histórico de etiquetas.\n" + e.getMessage(), e.getStackTrace(), "InfoRequisicao");
			return;
		} finally {
			Conexao.fecharResultSet(rs);
			Conexao.fecharStatement(ps);
		}
		// The list is kept in the row's InfoExames, under coleta for "C" and under triagem for any
		// other type.
		if (tipo.equals("C")) {
			info.setHistoricoImpressaoEtiquetaColeta(historico);
		} else {
			info.setHistoricoImpressaoEtiquetaTriagem(historico);
		}
		JanelaHistoricoEtiquetas janela = new JanelaHistoricoEtiquetas(this,
				(tipo.equals("C") ? "Etiquetas de coleta: " : "Etiquetas de triagem: ") + info.getCodigoExame());
		janela.setHistoricos(historico);
		janela.setVisible(true);
	}

	/**
	 * Princípios dos medicamentos da requisição que interferem no exame selecionado.
	 */
	private void principios() {
		int linha = linhaExameSelecionada();
		if (linha < 0) {
			return;
		}
		InfoExames info = (InfoExames) modeloExames.getValueAt(linha, COLUNA_INFO);
		List<Registro> registros = new ArrayList<Registro>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Keeps only the medicines of this requisition whose principles have an entry for the
			// selected exam and material in this branch; each row becomes a Registro for
			// InfoPrincipios.
			ps = Conexao.getPreparedStatement("select a.mto_descricao, a.mto_indicacao, a.mto_interacao, d.prc_mensagem, d.prc_descricao, "
					+ "e.exa_codigo, e.mco_codigo, e.exp_mensagem, e.exp_diminuif, e.exp_diminuia, e.exp_aumentof, e.exp_aumentoa "
					+ "from medicamentos a "
					+ "left join medprincipios b on a.mto_codigo = b.mto_codigo "
					+ "left join requisicaomedicamento c on b.mto_codigo = c.mto_codigo and b.fil_codigo = c.fil_codigo "
					+ "left join principios d on b.prc_codigo = d.prc_codigo and b.fil_codigo = d.fil_codigo "
					+ "left join examesprincipios e on b.prc_codigo = e.prc_codigo "
					+ "where c.fil_codigo = ? and c.req_codigo = ? and e.fil_codigo = ? and e.exa_codigo = ? and e.mco_codigo = ?");
			ps.setInt(1, Integer.parseInt(codigoFilial));
			ps.setLong(2, Long.parseLong(codigoRequisicao));
			ps.setInt(3, Integer.parseInt(codigoFilial));
			ps.setString(4, info.getCodigoExame());
			ps.setInt(5, info.getCodigoMaterial());
			rs = ps.executeQuery();
			while (rs.next()) {
				registros.add(new Registro(rs));
			}
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados clínicos.\n" + e.getMessage(), e.getStackTrace(), "InfoRequisicao");
			return;
		} finally {
			Conexao.fecharResultSet(rs);
			Conexao.fecharStatement(ps);
		}
		// When no medicine matches, an informational message is shown instead of an empty window.
		if (registros.isEmpty()) {
			Funcoes.mensagem(this, "Nenhum medicamento da requisição interfere neste exame.", Funcoes.MENSAGEM_COMUM);
			return;
		}
		InfoPrincipios infoPrincipios = InfoPrincipios.novaInstancia(this);
		infoPrincipios.setDadosPrincipio(registros);
		infoPrincipios.setVisible(true);
	}

	private void pagamentos() {
		// The service gets a null argument here. A null result ends the action with no message
		// from this dialog, while an empty list gets one below.
		ArrayList<Pagamento> pagamentos = new CaixaService(null).buscaPagamentos(codigoRequisicao, codigoFilial);
		if (pagamentos == null) {
			return;
		}
		if (pagamentos.isEmpty()) {
			Funcoes.mensagem(this, "Nenhum pagamento na requisição.", Funcoes.MENSAGEM_COMUM);
			return;
		}
		// o diálogo é modal e se mostra ao ser criado
		DialogoDadosPagamentos.novaInstancia(this, new JList<Object>(pagamentos.toArray()));
	}

	private void visualizacaoWeb() {
		InfoVisualizacaoWeb web = InfoVisualizacaoWeb.novaInstancia(this);
		// carregarDados decides whether there is anything to show; when it returns false, a
		// message replaces the window.
		if (web.carregarDados(codigoFilial, codigoRequisicao)) {
			web.setVisible(true);
		} else {
			Funcoes.mensagem(this, "A requisição não foi visualizada na web.", Funcoes.MENSAGEM_COMUM);
		}
	}

	private void requisicoesAnteriores() {
		RequisicoesAnteriores anteriores = new RequisicoesAnteriores(this, codigoFilial);
		anteriores.setCodigoPesquisa(codigoPaciente, codigoRequisicao);
		anteriores.setVisible(true);
		// Only OK with a requisition chosen reloads the screen, and it uses the branch returned by
		// the dialog rather than the current one.
		if (anteriores.getOK() && !Funcoes.textoVazio(anteriores.getRequisicao())) {
			textFilial.setText(anteriores.getFilial());
			textRequisicao.setText(anteriores.getRequisicao());
			carregarRequisicao(anteriores.getFilial(), anteriores.getRequisicao());
		}
	}

	private void examesAnteriores() {
		// Same check as in linhaExameSelecionada, done inline.
		int linha = tableExames.getSelectedRow();
		if (linha < 0) {
			Funcoes.mensagem(this, "Selecione um exame.", Funcoes.MENSAGEM_AVISO);
			return;
		}
		ExamesAnteriores anteriores = new ExamesAnteriores(this, codigoFilial);
		anteriores.setRequisicao(codigoPaciente, nomePaciente, codigoRequisicao);
		// The exam and material codes come from the visible columns 0 and 2; the patient and
		// material codes are parsed as ints here.
		anteriores.setPaciente(Integer.parseInt(codigoPaciente), modeloExames.getValueAt(linha, COLUNA_EXAME).toString(),
				Integer.parseInt(modeloExames.getValueAt(linha, COLUNA_MATERIAL).toString()));
		anteriores.setVisible(true);
	}

	private void termosConsentimento() {
		// Created and shown in one step; this dialog keeps no reference to it.
		new InfoRequisicaoTermoConsentimento(this, codigoFilial, codigoRequisicao, false).setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		// The typed texts are trimmed before carregarRequisicao checks that they are numeric.
		if (e.getSource() == buttonBuscar || e.getSource() == textRequisicao) {
			carregarRequisicao(textFilial.getText().trim(), textRequisicao.getText().trim());
		} else if (e.getSource() == buttonRequisicoesAnteriores) {
			requisicoesAnteriores();
		} else if (e.getSource() == buttonExamesAnteriores) {
			examesAnteriores();
		} else if (e.getSource() == buttonTermos) {
			termosConsentimento();
		} else if (e.getSource() == buttonObservacao) {
			observacao();
		} else if (e.getSource() == buttonEtiquetas) {
			// The popup opens just below the button; its two items come back here and call
			// historicoEtiquetas with "C" or "T".
			menuEtiquetas.show(buttonEtiquetas, 0, buttonEtiquetas.getHeight());
		} else if (e.getSource() == itemEtiquetasColeta) {
			historicoEtiquetas("C");
		} else if (e.getSource() == itemEtiquetasTriagem) {
			historicoEtiquetas("T");
		} else if (e.getSource() == buttonPrincipios) {
			principios();
		} else if (e.getSource() == buttonPagamentos) {
			pagamentos();
		} else if (e.getSource() == buttonVisualizacaoWeb) {
			visualizacaoWeb();
		} else if (e.getSource() == buttonFechar) {
			dispose();
		}
	}
}

package evtevex.comum.informacao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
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

	private static final int COLUNA_EXAME = 0;
	private static final int COLUNA_MATERIAL = 2;
	private static final int COLUNA_INFO = 5;


	private JLabel labelFilial = new JLabel("Filial");
	private TTextField textFilial = new TTextField(5, 1);
	private TTextField textRequisicao = new TTextField(10, 1);
	private JButton buttonBuscar = ComponenteFactory.novoJButton("Buscar", 'B', this);

	private JLabel labelPaciente = new JLabel();
	private JLabel labelData = new JLabel();
	private JLabel labelConvenio = new JLabel();
	private JLabel labelObs = new JLabel();

	private ModeloGridTable modeloExames = new ModeloGridTable(new String[] { "Exame", "Descrição", "Material", "Previsão", "Situação", "" });
	private JTable tableExames = new JTable(modeloExames);

	private JButton buttonRequisicoesAnteriores = ComponenteFactory.novoJButton("Requisições anteriores", 'R', this);
	private JButton buttonExamesAnteriores = ComponenteFactory.novoJButton("Exames anteriores", 'x', this);
	private JButton buttonTermos = ComponenteFactory.novoJButton("Termos de consentimento", 'T', this);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);

	// requisição mostrada
	private String codigoFilial = null;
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
		ScreenUtil.setBorda(new java.awt.Component[] { labelPaciente, labelData, labelConvenio, labelObs }, new TitledBorder(""));

		JPanel panelNorte = new JPanel(new BorderLayout());
		panelNorte.add(panelBusca, BorderLayout.NORTH);
		panelNorte.add(panelDados, BorderLayout.CENTER);
		panel.add(panelNorte, BorderLayout.NORTH);

		// exames; a última coluna guarda o InfoExames da linha (usado pelo ExamesRender)
		tableExames.setDefaultRenderer(Object.class, new ExamesRender());
		tableExames.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableExames.getColumnModel().getColumn(COLUNA_INFO).setMinWidth(0);
		tableExames.getColumnModel().getColumn(COLUNA_INFO).setMaxWidth(0);
		tableExames.getColumnModel().getColumn(COLUNA_INFO).setPreferredWidth(0);
		JScrollPane scroll = new JScrollPane(tableExames);
		scroll.setBorder(BorderFactory.createTitledBorder("Exames"));
		panel.add(scroll, BorderLayout.CENTER);

		JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panelBotoes.add(buttonRequisicoesAnteriores);
		panelBotoes.add(buttonExamesAnteriores);
		panelBotoes.add(buttonTermos);
		panelBotoes.add(buttonFechar);
		panel.add(panelBotoes, BorderLayout.SOUTH);
		habilitaBotoes();
		ScreenUtil.requisitarFoco(textRequisicao);
	}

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
		textFilial.setEnabled(habilitar);
		textRequisicao.setEnabled(habilitar);
		buttonBuscar.setEnabled(habilitar);
		buttonRequisicoesAnteriores.setVisible(habilitar);
	}

	public void setRequisicao(String filial, long requisicao) {
		textFilial.setText(filial);
		textRequisicao.setText(String.valueOf(requisicao));
		carregarRequisicao(filial, String.valueOf(requisicao));
	}

	private void limpar() {
		codigoRequisicao = null;
		codigoPaciente = null;
		nomePaciente = null;
		labelPaciente.setText("");
		labelData.setText("");
		labelConvenio.setText("");
		labelObs.setText("");
		modeloExames.clear();
		habilitaBotoes();
	}

	private void habilitaBotoes() {
		buttonRequisicoesAnteriores.setEnabled(codigoPaciente != null);
		buttonExamesAnteriores.setEnabled(codigoPaciente != null);
		buttonTermos.setEnabled(codigoRequisicao != null);
	}

	private void carregarRequisicao(String filial, String requisicao) {
		limpar();
		if (!Funcoes.isNumeric(filial) || !Funcoes.isNumeric(requisicao)) {
			return;
		}
		codigoFilial = filial;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = Conexao.getPreparedStatement("select r.req_codigo, r.req_data, r.pac_codigo, p.pac_nome, r.con_codigo, c.con_fantasia, r.req_obs "
					+ "from requisicao r "
					+ "left join paciente p on p.fil_codigo = r.fil_codigo and p.pac_codigo = r.pac_codigo "
					+ "left join convenios c on c.fil_codigo = r.fil_codigo and c.con_codigo = r.con_codigo "
					+ "where r.fil_codigo = ? and r.req_codigo = ?");
			ps.setInt(1, Integer.parseInt(filial));
			ps.setLong(2, Long.parseLong(requisicao));
			rs = ps.executeQuery();
			if (!rs.next()) {
				Funcoes.mensagem(this, "Requisição não encontrada.", 2);
				return;
			}
			codigoRequisicao = rs.getString("req_codigo");
			codigoPaciente = rs.getString("pac_codigo");
			nomePaciente = rs.getString("pac_nome");
			labelPaciente.setText(codigoPaciente + " - " + (nomePaciente == null ? "" : nomePaciente));
			labelData.setText(Funcoes.formataData("dd/MM/yyyy", rs.getDate("req_data")));
			labelConvenio.setText(rs.getString("con_codigo") + " - " + (rs.getString("con_fantasia") == null ? "" : rs.getString("con_fantasia")));
			labelObs.setText(rs.getString("req_obs") == null ? "" : rs.getString("req_obs"));
			Conexao.fecharResultSet(rs);
			Conexao.fecharStatement(ps);
			carregarExames();
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar a requisição.\n" + e.getMessage(), e.getStackTrace(), "InfoRequisicao");
		} finally {
			Conexao.fecharResultSet(rs);
			Conexao.fecharStatement(ps);
			habilitaBotoes();
		}
	}

	private void carregarExames() throws SQLException {
		PreparedStatement ps = Conexao.getPreparedStatement("select a.fil_codigo, a.req_codigo, a.exa_codigo, b.exa_descricao, a.mco_codigo, c.mco_descricao, "
				+ "a.exr_situacao, a.exr_dataentregaprev, a.exr_urgente "
				+ "from examerequisicao a "
				+ "left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo "
				+ "left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo "
				+ "where a.fil_codigo = ? and a.req_codigo = ? and a.exr_excluido = false order by a.exa_codigo");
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
				modeloExames.addLine(new Object[] { rs.getString("exa_codigo"), rs.getString("exa_descricao"), rs.getString("mco_codigo"),
						Funcoes.formataData("dd/MM/yyyy HH:mm", rs.getTimestamp("exr_dataentregaprev")),
						rs.getString("exr_situacao") == null ? "" : rs.getString("exr_situacao"), info });
			}
		} finally {
			Conexao.fecharResultSet(rs);
			Conexao.fecharStatement(ps);
		}
	}

	private void requisicoesAnteriores() {
		RequisicoesAnteriores anteriores = new RequisicoesAnteriores(this, codigoFilial);
		anteriores.setCodigoPesquisa(codigoPaciente, codigoRequisicao);
		anteriores.setVisible(true);
		if (anteriores.getOK() && !Funcoes.textoVazio(anteriores.getRequisicao())) {
			textFilial.setText(anteriores.getFilial());
			textRequisicao.setText(anteriores.getRequisicao());
			carregarRequisicao(anteriores.getFilial(), anteriores.getRequisicao());
		}
	}

	private void examesAnteriores() {
		int linha = tableExames.getSelectedRow();
		if (linha < 0) {
			Funcoes.mensagem(this, "Selecione um exame.", 2);
			return;
		}
		ExamesAnteriores anteriores = new ExamesAnteriores(this, codigoFilial);
		anteriores.setRequisicao(codigoPaciente, nomePaciente, codigoRequisicao);
		anteriores.setPaciente(Integer.parseInt(codigoPaciente), modeloExames.getValueAt(linha, COLUNA_EXAME).toString(),
				Integer.parseInt(modeloExames.getValueAt(linha, COLUNA_MATERIAL).toString()));
		anteriores.setVisible(true);
	}

	private void termosConsentimento() {
		new InfoRequisicaoTermoConsentimento(this, codigoFilial, codigoRequisicao, false).setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonBuscar || e.getSource() == textRequisicao) {
			carregarRequisicao(textFilial.getText().trim(), textRequisicao.getText().trim());
		} else if (e.getSource() == buttonRequisicoesAnteriores) {
			requisicoesAnteriores();
		} else if (e.getSource() == buttonExamesAnteriores) {
			examesAnteriores();
		} else if (e.getSource() == buttonTermos) {
			termosConsentimento();
		} else if (e.getSource() == buttonFechar) {
			dispose();
		}
	}
}

/*
 * Loads one requisition by filial and code, shows the patient header and one tab per exam and
 * material, and lets the user type results (tipoTela 0) or confirm them (tipoTela 1).
 * carregarDadosConferenciaDigitacaoLote reads the requisition into dadosRequisicao, then
 * carregarExames rebuilds exames, examesAbas and the tabs, each tab being a message label, a PDF
 * panel or a Digitacao component chosen by getComponenteAba. Save events from Digitacao and the
 * Conferir buttons reach salvarExame, which writes in one batch closed by arquivaSQL, then
 * notificarResultado runs exports and integrations in a separate batch before the tabs are
 * reloaded. A null dadosRequisicao means no requisition is loaded; controlaCampos, limparTela and
 * novo all key on it. In batch mode the Próxima button asks DigitacaoConferenciaLote for the next
 * requisition, and fechar disposes the dialog.
 */
package evtevex.laboratorio.resultados;

import evtevex.apoio.util.Util;
import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.MotivoRetificarLaudo;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.integracaohospitais.util.sinconecta.service.SinconectaService;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.digitacao.TabelaSimbolosListener;
import evtevex.laboratorio.digitacao.componente.TextoDigitacao;
import evtevex.laboratorio.digitacao.evento.DigitacaoEvento;
import evtevex.laboratorio.digitacao.evento.DigitacaoListener;
import evtevex.laboratorio.interfaceamento.resultados.EditarResultado;
import evtevex.laboratorio.interfaceamento.resultados.Exportacao;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.FilialService;
import evtevex.service.resultados.DadosParaConferenciaDTO;
import evtevex.service.resultados.DigitacaoConferenciaService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Tela de digitação (0) e conferência (1) dos resultados de uma requisição. Aberta pelo menu ou,
 * em lote, dentro do diálogo da DigitacaoConferenciaLote, que fornece as próximas requisições.
 */
public class DigitacaoConferencia extends FrmCadPadrao implements DigitacaoListener {

	/**
	 * Each constructor call overwrites this, so getInstancia returns the most recently built
	 * screen.
	 */
	private static DigitacaoConferencia instancia;

	/**
	 * 0 para digitação, 1 para conferência
	 */
	private int tipoTela = 0;
	/**
	 * In batch mode the filial and requisition fields stay disabled, Próxima replaces Novo and
	 * fechar disposes dialog.
	 */
	private boolean lote = false;
	private JDialog dialog = null;
	private DigitacaoConferenciaLote digitacaoConferenciaLote = null;
	private GlassPaneMensagem glassPaneMensagem = null;
	/**
	 * Controls only the message box in verificaMultiguia; the guide links are added regardless.
	 * novo sets it back to true.
	 */
	private boolean avisarMultiguia = true;

	private TTextField textFilial = new TTextField(8, TTextField.INTEIRO);
	private TTextField textRequisicao = new TTextField(12, TTextField.INTEIRO);
	private JLabel labelFilial = new JLabel("Filial:");
	private JLabel labelRequisicao = new JLabel("Requisição:");
	private JLabel labelSexo = new JLabel("Sexo:");
	private JLabel labelIdade = new JLabel("Idade:");
	private JLabel labelConvenio = new JLabel("Convênio:");
	private JLabel labelDestino = new JLabel("Destino:");
	private JLabel labelVlrFilial = new JLabel();
	private JLabel labelVlrPaciente = new JLabel();
	/**
	 * Besides the sex text, this label receives the requisition's gender through setGenero, and
	 * limparTela resets it to null.
	 */
	private TAvisoLabel labelVlrSexo = new TAvisoLabel("");
	private JLabel labelVlrIdade = new JLabel();
	private JLabel labelVlrConvenio = new JLabel();
	private JLabel labelVlrDestino = new JLabel();
	private JButton buttonBuscaFilial = new JButton("");
	private JButton buttonBuscaRequisicao = new JButton("");
	private JButton buttonProxima = ComponenteFactory.novoJButton("Próxima", 'x', new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			proximaRequisicao();
		}
	});
	private JButton buttonObservacao = ComponenteFactory.novoJButton("Observação", 'b', new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			observacaoExame();
		}
	});
	private JButton buttonObservacaoPaciente = ComponenteFactory.novoJButton("Obs. paciente", 'p', new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			observacaoPaciente();
		}
	});
	private JButton buttonPerguntas = ComponenteFactory.novoJButton("Perguntas", 'g', new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			visualizarPerguntas();
		}
	});
	private JButton buttonDadosBrutos = ComponenteFactory.novoJButton("Dados brutos", 'd', new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			historicoDadosBrutos();
		}
	});
	private JButton buttonHash = ComponenteFactory.novoJButton("Hash", 'h', new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			resultadosHash();
		}
	});
	private JButton buttonRetificados = ComponenteFactory.novoJButton("Retificações", 't', new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			laudosRetificados();
		}
	});
	/**
	 * Added to the button bar only on the typing screen, although controlaCampos enables it
	 * whenever a requisition is loaded.
	 */
	private JButton buttonRemoverConferencia = ComponenteFactory.novoJButton("Remover conferência", 'm', new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			removerConferencia();
		}
	});
	private JPanel panelMultiguia = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
	private TabbedPaneDigitacao tabbedExames = new TabbedPaneDigitacao(JTabbedPane.LEFT);

	/**
	 * Null while no valid filial is known; controlaCampos keeps the requisition field and its
	 * search button disabled until it is set.
	 */
	private FilialVO filialVO = null;
	private Registro dadosRequisicao = null;
	/**
	 * Derived from filial, convênio and destino when the requisition loads; it picks the result
	 * layout by age and is passed on to the conference data and the web export.
	 */
	private String codigoLayout = null;
	/**
	 * Null means no restriction. The filters survive carregarExames reloads after each save and
	 * are cleared only by limparTela.
	 */
	private String[] filtroExames = null;
	private String[] filtroMateriais = null;
	/**
	 * Linha de cada exame carregado, pela chave exame#material
	 */
	private HashMap<String, Registro> exames = new HashMap<String, Registro>();
	/**
	 * Linha do exame de cada aba, na ordem das abas
	 */
	private List<Registro> examesAbas = new ArrayList<Registro>();
	private DigitacaoConferenciaService service = new DigitacaoConferenciaService();

	/**
	 * @param tipoTela 0 para digitação, 1 para conferência
	 * @param lote true quando aberta pela digitação/conferência em lote
	 * @param dialog diálogo que contém a tela no lote
	 * @param digitacaoConferenciaLote tela de lote que fornece as próximas requisições
	 * @param glassPaneMensagem glass pane do diálogo, para as mensagens dos componentes
	 */
	public DigitacaoConferencia(int tipoTela, boolean lote, JDialog dialog, DigitacaoConferenciaLote digitacaoConferenciaLote, GlassPaneMensagem glassPaneMensagem) {
		// Set before montaTela, so the static reference is already in place when novo runs at the
		// end of construction.
		instancia = this;
		this.tipoTela = tipoTela;
		this.lote = lote;
		this.dialog = dialog;
		this.digitacaoConferenciaLote = digitacaoConferenciaLote;
		this.glassPaneMensagem = glassPaneMensagem;
		montaTela();
	}

	public static DigitacaoConferencia getInstancia() {
		return instancia;
	}

	public static long getModuloAcessoDigitacao() {
		return Long.parseLong("0400100100");
	}

	public static long getModuloAcessoConferencia() {
		return Long.parseLong("0400300100");
	}

	/**
	 * Monta layout da tela
	 */
	private void montaTela() {
		// Any value other than 0 gets the conference titles and behaviour.
		if (tipoTela == 0) {
			setLabelFormulario("Digitação");
			setLabelDescricao("Digitação dos resultados dos exames");
			setIcone(ImagemUtils.carregaImagemEvtevex("resultados/digitacao.jpg"));
		} else {
			setLabelFormulario("Conferência");
			setLabelDescricao("Conferência dos resultados dos exames");
			setIcone(ImagemUtils.carregaImagemEvtevex("resultados/conferencia.jpg"));
		}

		// Rows: filial; requisition, patient and sex; convênio with destino, and age; the
		// multi-guide links; then the exam tabs, which take all remaining space.
		painelCentral.setLayout(new GridBagLayout());
		ScreenUtil.setBorda(new JComponent[] { labelVlrFilial, labelVlrPaciente, labelVlrSexo, labelVlrIdade, labelVlrConvenio, labelVlrDestino },
				new TitledBorder(""));

		Dimension dimensaoCodigos = new Dimension(105, 20);
		Dimension dimensaoLabels = new Dimension(20, 20);
		Dimension dimensaoBotoesBusca = new Dimension(20, 20);
		Dimension dimensaoCurtos = new Dimension(110, 20);

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(1, 1, 0, 1);
		c.gridx = 0;
		c.gridy = 0;

		labelFilial.setLabelFor(textFilial);
		labelFilial.setDisplayedMnemonic('l');
		painelCentral.add(labelFilial, c);
		c.gridx++;
		textFilial.setPreferredSize(dimensaoCodigos);
		textFilial.setMinimumSize(dimensaoCodigos);
		painelCentral.add(textFilial, c);
		c.gridx++;
		buttonBuscaFilial.setPreferredSize(dimensaoBotoesBusca);
		buttonBuscaFilial.setMinimumSize(dimensaoBotoesBusca);
		buttonBuscaFilial.setFocusable(false);
		Funcoes.imagemPesquisa(buttonBuscaFilial);
		painelCentral.add(buttonBuscaFilial, c);
		c.gridx++;
		c.gridwidth = 3;
		c.weightx = 1;
		labelVlrFilial.setPreferredSize(dimensaoLabels);
		labelVlrFilial.setMinimumSize(dimensaoLabels);
		painelCentral.add(labelVlrFilial, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.weightx = 0;
		labelRequisicao.setLabelFor(textRequisicao);
		labelRequisicao.setDisplayedMnemonic('R');
		painelCentral.add(labelRequisicao, c);
		c.gridx++;
		textRequisicao.setPreferredSize(dimensaoCodigos);
		textRequisicao.setMinimumSize(dimensaoCodigos);
		painelCentral.add(textRequisicao, c);
		c.gridx++;
		buttonBuscaRequisicao.setPreferredSize(dimensaoBotoesBusca);
		buttonBuscaRequisicao.setMinimumSize(dimensaoBotoesBusca);
		buttonBuscaRequisicao.setFocusable(false);
		Funcoes.imagemPesquisa(buttonBuscaRequisicao);
		painelCentral.add(buttonBuscaRequisicao, c);
		c.gridx++;
		c.weightx = 1;
		labelVlrPaciente.setPreferredSize(dimensaoLabels);
		labelVlrPaciente.setMinimumSize(dimensaoLabels);
		painelCentral.add(labelVlrPaciente, c);
		c.gridx++;
		c.weightx = 0;
		painelCentral.add(labelSexo, c);
		c.gridx++;
		labelVlrSexo.setPreferredSize(dimensaoCurtos);
		labelVlrSexo.setMinimumSize(dimensaoCurtos);
		painelCentral.add(labelVlrSexo, c);

		c.gridy++;
		c.gridx = 0;
		painelCentral.add(labelConvenio, c);
		c.gridx++;
		c.gridwidth = 3;
		c.weightx = 1;
		JPanel panelConvenio = new JPanel(new GridBagLayout());
		GridBagConstraints c2 = new GridBagConstraints();
		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.weightx = 1;
		labelVlrConvenio.setPreferredSize(dimensaoLabels);
		panelConvenio.add(labelVlrConvenio, c2);
		c2.weightx = 0;
		c2.insets = new Insets(0, 5, 0, 1);
		panelConvenio.add(labelDestino, c2);
		c2.weightx = 1;
		c2.insets = new Insets(0, 0, 0, 0);
		labelVlrDestino.setPreferredSize(dimensaoLabels);
		panelConvenio.add(labelVlrDestino, c2);
		painelCentral.add(panelConvenio, c);
		// The convênio panel spans three columns, so the age label starts three cells further on.
		c.gridx += 3;
		c.gridwidth = 1;
		c.weightx = 0;
		painelCentral.add(labelIdade, c);
		c.gridx++;
		labelVlrIdade.setPreferredSize(dimensaoCurtos);
		labelVlrIdade.setMinimumSize(dimensaoCurtos);
		painelCentral.add(labelVlrIdade, c);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 6;
		painelCentral.add(panelMultiguia, c);

		c.gridy++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		tabbedExames.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		painelCentral.add(tabbedExames, c);

		// The inherited buttons are removed and rebuilt, so only the ones added here appear. Novo
		// is shown outside batch mode and Próxima inside it.
		painelBotoes.removeAll();
		painelBotoes.setLayout(new FlowLayout(FlowLayout.RIGHT));
		painelBotoes.add(buttonObservacao);
		painelBotoes.add(buttonObservacaoPaciente);
		painelBotoes.add(buttonPerguntas);
		painelBotoes.add(buttonDadosBrutos);
		painelBotoes.add(buttonHash);
		painelBotoes.add(buttonRetificados);
		if (tipoTela == 0) {
			painelBotoes.add(buttonRemoverConferencia);
		}
		if (lote) {
			painelBotoes.add(buttonProxima);
		} else {
			painelBotoes.add(botaoNovo);
		}
		painelBotoes.add(botaoFechar);

		// Every focus loss looks the typed filial up again, so editing the code and tabbing away
		// replaces filialVO.
		textFilial.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				buscaDadosFilial(textFilial.getText());
			}
		});
		textFilial.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisaFilial();
				}
			}
		});
		textRequisicao.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// A requisition is loaded on focus loss only when a filial is known, nothing is
				// loaded yet and Funcoes.processarFuncaoNumeroTubo returns true for the two
				// fields.
				if (filialVO != null && dadosRequisicao == null && Funcoes.processarFuncaoNumeroTubo(textFilial, textRequisicao)) {
					carregarDadosConferenciaDigitacaoLote(filialVO.getCodigo().toString(), textRequisicao.getText(), null, null);
				}
			}
		});
		textRequisicao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisaRequisicao();
				}
			}
		});
		buttonBuscaFilial.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pesquisaFilial();
			}
		});
		buttonBuscaRequisicao.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pesquisaRequisicao();
			}
		});

		// novo runs last, after all listeners exist, so its buscaDadosFilial and focus request act
		// on a fully built screen.
		novo();
	}

	private void pesquisaFilial() {
		// The search result replaces filialVO even when it is null, so cancelling the search
		// clears the filial and controlaCampos then disables the requisition field.
		filialVO = (FilialVO) new FilialService().pesquisaVO(Laboratorio.getInstancia(), new FilialVO(), "Buscando filiais", true);
		if (filialVO != null) {
			textFilial.setText(filialVO.getCodigo().toString());
			labelVlrFilial.setText(filialVO.getDescricao());
			ScreenUtil.requisitarFoco(textRequisicao);
		}
		controlaCampos();
	}

	private void pesquisaRequisicao() {
		// With no filial there is nothing to search within, so the call does nothing.
		if (filialVO == null) {
			return;
		}
		Hashtable resultado = Pesquisas.requisicao(getTopLevelAncestor(), filialVO.getCodigo().toString(), false, false, false);
		if (resultado != null) {
			textRequisicao.setText(resultado.get("req_codigo").toString());
			carregarDadosConferenciaDigitacaoLote(filialVO.getCodigo().toString(), textRequisicao.getText(), null, null);
		}
	}

	private void buscaDadosFilial(String codigoFilial) {
		try {
			// A blank code leaves filialVO unchanged. An unknown code sets it to null and shows
			// "Não cadastrado", and a lookup error also sets it to null.
			if (!Funcoes.textoVazio(codigoFilial)) {
				filialVO = (FilialVO) new FilialService().getVO(codigoFilial.trim());
				if (filialVO != null) {
					textFilial.setText(filialVO.getCodigo().toString());
					labelVlrFilial.setText(filialVO.getDescricao());
				} else {
					labelVlrFilial.setText("Não cadastrado");
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar os dados da filial.\n" + e.getMessage(), e.getStackTrace());
			filialVO = null;
		}
		controlaCampos();
	}

	private void controlaCampos() {
		// The filial field is editable only with no requisition loaded, outside batch mode, and
		// when the integration type is not "N". The requisition field needs the same and a known
		// filial.
		boolean semRequisicao = dadosRequisicao == null && !lote;
		boolean integrado = !ParametrosGerais.getTipoIntegracao().equals("N");
		textFilial.setEnabled(semRequisicao && integrado);
		buttonBuscaFilial.setEnabled(semRequisicao && integrado);
		textRequisicao.setEnabled(semRequisicao && filialVO != null);
		buttonBuscaRequisicao.setEnabled(semRequisicao && filialVO != null);
		botaoNovo.setEnabled(true);
		botaoFechar.setEnabled(true);
		// The per-exam buttons follow dadosRequisicao alone, so they switch on as soon as a
		// requisition loads, even if it has no exams.
		for (JButton b : new JButton[] { buttonObservacao, buttonObservacaoPaciente, buttonPerguntas, buttonDadosBrutos, buttonHash, buttonRetificados,
				buttonRemoverConferencia }) {
			b.setEnabled(dadosRequisicao != null);
		}
	}

	/**
	 * Carrega a requisição informada. Exames e materiais, quando informados, limitam os exames
	 * carregados (filtros da tela de lote).
	 */
	public void carregarDadosConferenciaDigitacaoLote(String filial, String requisicao, String[] exames, String[] materiais) {
		// Both codes must be digits only after trimming; "12a" or a blank value shows "Requisição
		// não encontrada" and loads nothing.
		if (Funcoes.textoVazio(filial) || Funcoes.textoVazio(requisicao) || !filial.trim().matches("\\d+") || !requisicao.trim().matches("\\d+")) {
			labelVlrPaciente.setText("Requisição não encontrada");
			return;
		}
		this.filtroExames = exames;
		this.filtroMateriais = materiais;
		// The filial is looked up only when it differs from the current one, which saves a query
		// for each requisition in batch mode.
		if (filialVO == null || !filialVO.getCodigo().toString().equals(filial.trim())) {
			buscaDadosFilial(filial.trim());
		}
		textRequisicao.setText(requisicao.trim());

		StringBuilder buf = new StringBuilder();
		buf.append(" select req.fil_codigo as codigoFilial ");
		buf.append("       ,req.req_codigo as codigoRequisicao ");
		buf.append("       ,req.pac_codigo as codigoPaciente ");
		buf.append("       ,pac.pac_nome as nomePaciente ");
		buf.append("       ,pac.pac_sexo as sexoPaciente ");
		buf.append("       ,pac.pac_datanasc as dataNascimento ");
		buf.append("       ,pac.pac_observ as observacaoPaciente ");
		buf.append("       ,req.req_idade as idadePaciente ");
		buf.append("       ,req.req_anomes as anoMesPaciente ");
		buf.append("       ,req.con_codigo as codigoConvenio ");
		buf.append("       ,con.con_fantasia as nomeConvenio ");
		buf.append("       ,req.des_codigo as codigoDestino ");
		buf.append("       ,des.des_descricao as descricaoDestino ");
		buf.append("   from requisicao req ");
		buf.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
		buf.append("   left join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
		buf.append("   left join destino des on req.fil_codigo = des.fil_codigo and req.des_codigo = des.des_codigo ");
		// Requisitions flagged req_excluida are treated as not found.
		buf.append("  where req.fil_codigo = ? and req.req_codigo = ? and not req.req_excluida ");

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		PreparedStatement ps = Conexao.getPreparedStatement(buf.toString());
		try {
			ps.setLong(1, Long.parseLong(filial.trim()));
			ps.setLong(2, Long.parseLong(requisicao.trim()));
			ResultSet rs = Conexao.executeQuery(ps);
			// This return happens inside the try, so the finally block still closes the statement,
			// restores the cursor and runs controlaCampos.
			if (!rs.next()) {
				labelVlrPaciente.setText("Requisição não encontrada");
				return;
			}
			// The Registro is read with lower-case keys such as "codigofilial" although the
			// aliases are written in camel case; all later lookups in this class use the
			// lower-case form.
			dadosRequisicao = new Registro(rs);
			codigoLayout = ExameUtil.getCodigoLayout(dadosRequisicao.getString("codigofilial"), dadosRequisicao.getString("codigoconvenio"),
					dadosRequisicao.getString("codigodestino"));
			// The header is filled first, then the tabs open on the first exam, and the
			// multi-guide check runs last, so its message box appears over a loaded screen.
			preencheDadosRequisicao();
			carregarExames(0);
			verificaMultiguia();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Erro ao buscar os dados da requisição.\n" + e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(ps);
			setCursor(Cursor.getDefaultCursor());
			controlaCampos();
		}
	}

	private void preencheDadosRequisicao() throws Exception {
		String filial = dadosRequisicao.getString("codigofilial");
		String requisicao = dadosRequisicao.getString("codigorequisicao");
		labelVlrPaciente.setText(dadosRequisicao.getString("nomepaciente"));
		labelVlrSexo.setText(Tipos.tipoSexo(dadosRequisicao.getString("sexopaciente")));
		labelVlrSexo.setGenero(EditarResultado.getGenero(filial, requisicao));
		labelVlrIdade.setText(getIdadeDescricao(dadosRequisicao.getInt("idadepaciente"), dadosRequisicao.getString("anomespaciente")));
		labelVlrConvenio.setText(dadosRequisicao.getString("nomeconvenio"));
		labelVlrDestino.setText(dadosRequisicao.getString("descricaodestino"));
	}

	/**
	 * The unit is matched ignoring case: (1, "M") gives "1 mês", (3, "a") gives "3 anos", and any
	 * other unit gives "".
	 */
	private String getIdadeDescricao(int idade, String tipo) {
		if ("A".equalsIgnoreCase(tipo)) {
			return idade + (idade == 1 ? " ano" : " anos");
		} else if ("M".equalsIgnoreCase(tipo)) {
			return idade + (idade == 1 ? " mês" : " meses");
		} else if ("D".equalsIgnoreCase(tipo)) {
			return idade + (idade == 1 ? " dia" : " dias");
		}
		return "";
	}

	/**
	 * Mostra as outras guias da requisição como links. O aviso só aparece enquanto
	 * setNaoAvisarMultiguia não for chamado.
	 */
	private void verificaMultiguia() throws Exception {
		// Old links are removed first, so repeated loads never pile up guides. Guides 101 and 102,
		// for example, give two link buttons and the text "101, 102".
		panelMultiguia.removeAll();
		String filial = dadosRequisicao.getString("codigofilial");
		Integer[] guias = RecepcaoUtil.verificaMultiGuias(filial, dadosRequisicao.getString("codigorequisicao"));
		if (guias != null && guias.length > 0) {
			StringBuilder codigos = new StringBuilder();
			panelMultiguia.add(new JLabel("Outras guias:"));
			for (Integer guia : guias) {
				panelMultiguia.add(new AcaoMultiGuiaDigitacao(filial, guia, tipoTela, this));
				codigos.append(codigos.length() > 0 ? ", " : "").append(guia);
			}
			if (avisarMultiguia) {
				Funcoes.mensagem(this, "A requisição possui outras guias: " + codigos + ".", Funcoes.MENSAGEM_AVISO);
			}
		}
		panelMultiguia.revalidate();
		panelMultiguia.repaint();
	}

	public void setNaoAvisarMultiguia() {
		avisarMultiguia = false;
	}

	/**
	 * Busca os exames da requisição e monta uma aba para cada um.
	 */
	private void carregarExames(int indiceSelecionar) throws Exception {
		// The maps and tabs are emptied before the query, so a failure leaves the screen with no
		// exams rather than stale ones.
		tabbedExames.removeAll();
		exames.clear();
		examesAbas.clear();
		StringBuilder buf = new StringBuilder();
		buf.append(" select exr.exa_codigo as codigoExame ");
		buf.append("       ,exa.exa_descricao as descricaoExame ");
		buf.append("       ,exa.exa_salvaparcial as salvaParcial ");
		buf.append("       ,exr.mco_codigo as codigoMaterial ");
		buf.append("       ,mco.mco_abreviatura as abreviaturaMaterial ");
		// The requisition's own material description wins unless it is null or blank after
		// trimming, in which case the registered material description is used.
		buf.append("       ,COALESCE(NULLIF(TRIM(exr.exr_descricaomaterial), ''), mco.mco_descricao) as descricaoMaterial ");
		buf.append("       ,exr.exr_situacao as situacao ");
		buf.append("       ,exr.exr_motivorecoleta as motivoRecoleta ");
		buf.append("       ,exr.exr_datamaterial as dataMaterial ");
		buf.append("       ,exr.exr_datadigita as dataDigitacao ");
		buf.append("       ,exr.exr_dataimpresso as dataImpressao ");
		buf.append("       ,exr.exr_resultadoempdf as resultadoEmPDF ");
		buf.append("       ,exr.exr_resposta as resposta ");
		buf.append("       ,exr.exr_obs as observacao ");
		// A methodology stored on the requisition exam overrides the one configured for the exam
		// and material.
		buf.append("       ,COALESCE(exr.met_codigo, emc.met_codigo) as codigoMetodologia ");
		buf.append("       ,pegaResultadoExame(exr.fil_codigo, exr.req_codigo, exr.exa_codigo, exr.mco_codigo) as resultado ");
		buf.append("   from examerequisicao exr ");
		buf.append("   left join exames exa on exr.fil_codigo = exa.fil_codigo and exr.exa_codigo = exa.exa_codigo ");
		buf.append("   left join examematcoleta emc on exr.fil_codigo = emc.fil_codigo and exr.exa_codigo = emc.exa_codigo and exr.mco_codigo = emc.mco_codigo ");
		buf.append("   left join materialcoleta mco on exr.fil_codigo = mco.fil_codigo and exr.mco_codigo = mco.mco_codigo ");
		buf.append("  where exr.fil_codigo = ? and exr.req_codigo = ? and not exr.exr_excluido ");
		// Placeholders are appended only for non-empty filters. They are bound in the same order
		// below: filial, requisition, exam codes as text, then material codes as longs.
		if (filtroExames != null && filtroExames.length > 0) {
			buf.append(" and exr.exa_codigo in (").append(parametros(filtroExames.length)).append(") ");
		}
		if (filtroMateriais != null && filtroMateriais.length > 0) {
			buf.append(" and exr.mco_codigo in (").append(parametros(filtroMateriais.length)).append(") ");
		}
		// Tabs follow the configured page and order of each exam and material; exam and material
		// codes break ties.
		buf.append("  order by emc.emc_pagina, emc.emc_ordem, exr.exa_codigo, exr.mco_codigo ");

		PreparedStatement ps = Conexao.getPreparedStatement(buf.toString());
		try {
			int p = 1;
			ps.setLong(p++, Long.parseLong(dadosRequisicao.getString("codigofilial")));
			ps.setLong(p++, Long.parseLong(dadosRequisicao.getString("codigorequisicao")));
			if (filtroExames != null) {
				for (String exame : filtroExames) {
					ps.setString(p++, exame);
				}
			}
			if (filtroMateriais != null) {
				for (String material : filtroMateriais) {
					ps.setLong(p++, Long.parseLong(material.trim()));
				}
			}
			ResultSet rs = Conexao.executeQuery(ps);
			List<Registro> lista = new ArrayList<Registro>();
			while (rs.next()) {
				lista.add(new Registro(rs));
			}
			int indice = 0;
			// exames serves lookups by exam#material from Digitacao events, while examesAbas keeps
			// the tab order that getExameSelecionado indexes by tab position.
			for (Registro reg : lista) {
				exames.put(getChave(reg.getString("codigoexame"), reg.getString("codigomaterial")), reg);
				examesAbas.add(reg);
				DadosExameRequisicao dados = new DadosExameRequisicao(reg.getString("codigoexame"), reg.getInt("codigomaterial"), reg.getDate("datamaterial"),
						reg.getString("descricaomaterial"), reg.getString("abreviaturamaterial"), reg.getString("situacao").trim(),
						reg.getString("motivorecoleta"), reg.getDate("datadigitacao"), reg.getInt("codigometodologia"));
				tabbedExames.insertTab(getTituloAba(reg), getComponenteAba(reg), indice, dados);
				// The tab colour is the first colour Tipos returns for the exam's situation.
				tabbedExames.setBackgroundAt(indice, Tipos.getCorSituacaoExame(dados.getSituacaoExameRequisicao())[0]);
				tabbedExames.setToolTipTextAt(indice, reg.getString("descricaoexame"));
				indice++;
			}
		} finally {
			Conexao.fecharStatement(ps);
		}
		if (tabbedExames.getTabCount() > 0) {
			// The requested index is clamped to the existing tabs: asking for 3 when there are 3
			// tabs selects index 2, so advancing past the last exam stays on it.
			tabbedExames.setSelectedIndex(Math.max(0, Math.min(indiceSelecionar, tabbedExames.getTabCount() - 1)));
			Component c = tabbedExames.getSelectedComponent();
			if (c instanceof Digitacao) {
				((Digitacao) c).setFocoPrimeiroCampo();
			}
		} else {
			Funcoes.mensagem(this, "Nenhum exame encontrado para a requisição.", Funcoes.MENSAGEM_AVISO);
		}
	}

	/**
	 * Builds the placeholder list for an IN clause, e.g. 3 gives "?, ?, ?" and 0 gives "".
	 */
	private static String parametros(int quantidade) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < quantidade; i++) {
			buf.append(i > 0 ? ", ?" : "?");
		}
		return buf.toString();
	}

	/**
	 * Concatenates exam and material text, so ("GLI", 5) gives "GLI#5". Keys built from a String
	 * and from an Integer match when both print the same digits.
	 */
	private static String getChave(String exame, Object material) {
		return exame + "#" + material;
	}

	/**
	 * Título da aba: exame, abreviatura do material em vermelho, material e situação.
	 */
	private String getTituloAba(Registro reg) {
		StringBuilder buf = new StringBuilder();
		String material = reg.getString("descricaomaterial");
		String situacao = Tipos.tipoSituacaoExame(reg.getString("situacao").trim());
		buf.append("<html><font size=2>");
		buf.append(reg.getString("codigoexame")).append(" (<font color=#FF0000>").append(reg.getString("abreviaturamaterial")).append("</font>)");
		// Material and situation lines are cut to their first 14 characters to keep the vertical
		// tabs narrow; shorter texts are kept whole.
		buf.append("<br>").append(material.length() > 14 ? material.substring(0, 14) : material);
		buf.append("<br>").append(situacao.length() > 14 ? situacao.substring(0, 14) : situacao);
		buf.append("</font></html>");
		return buf.toString();
	}

	/**
	 * Monta o conteúdo da aba conforme a situação do exame e o tipo da tela.
	 */
	private Component getComponenteAba(Registro exame) throws Exception {
		// Situations that cannot hold a result are checked first and get only an explanatory
		// label, whatever the screen type.
		String situacao = exame.getString("situacao").trim();

		if (situacao.equalsIgnoreCase(Tipos.SITUACAO_FALTA_MATERIAL)) {
			return new JLabel("A situação do material é FALTA MATERIAL.", JLabel.CENTER);
		}
		if (situacao.equalsIgnoreCase(Tipos.SITUACAO_A_COLETAR)) {
			return new JLabel("A situação do material é A COLETAR.", JLabel.CENTER);
		}
		if (situacao.equalsIgnoreCase(Tipos.SITUACAO_TRANSPORTE)) {
			return new JLabel("O material está EM TRANSPORTE.", JLabel.CENTER);
		}
		if (situacao.equalsIgnoreCase(Tipos.SITUACAO_RECOLETA)) {
			StringBuilder buf = new StringBuilder("<html>O material deve ser RECOLETADO.");
			if (!Funcoes.textoVazio(exame.getString("motivorecoleta"))) {
				buf.append("<br><font size=2>Motivo: ").append(exame.getString("motivorecoleta")).append(".</font>");
			}
			return new JLabel(buf.append("</html>").toString(), JLabel.CENTER);
		}
		if (situacao.equalsIgnoreCase(Tipos.SITUACAO_REPETICAO)) {
			return new JLabel("O resultado do exame está EM REPETIÇÃO.", JLabel.CENTER);
		}
		if (situacao.equalsIgnoreCase(Tipos.SITUACAO_APENAS_FATURAMENTO)) {
			return new JLabel("Exame marcado como APENAS FATURAMENTO.", JLabel.CENTER);
		}

		boolean lancado = situacao.equalsIgnoreCase(Tipos.SITUACAO_LANCADO);
		boolean finalizado = situacao.equalsIgnoreCase(Tipos.SITUACAO_CONFERIDO) || situacao.equalsIgnoreCase(Tipos.SITUACAO_IMPRESSO)
				|| situacao.equalsIgnoreCase(Tipos.SITUACAO_ENTREGUE);
		boolean parcial = situacao.equalsIgnoreCase(Tipos.SITUACAO_SALVO_PARCIAL);

		// A PDF result never gets a typing component; its Conferir button appears only on the
		// conference screen and only while the exam is in the launched situation.
		if (exame.getBoolean("resultadoempdf")) {
			return getComponentePDF(exame, tipoTela == 1 && lancado);
		}
		// On the conference screen an exam that is not launched, partially saved or finalized has
		// nothing to confirm.
		if (tipoTela == 1 && !lancado && !finalizado && !parcial) {
			return new JLabel("O resultado do exame ainda não foi digitado.", JLabel.CENTER);
		}
		// Typing may edit anything not yet confirmed, printed or delivered; conference may edit
		// only launched results, so a partially saved exam opens read-only there.
		boolean editavel = tipoTela == 0 ? !finalizado : lancado;
		return montaDigitacao(exame, editavel);
	}

	/**
	 * Resultado importado em PDF: só pode ser conferido.
	 */
	private Component getComponentePDF(final Registro exame, boolean conferir) {
		LabelResultadoPDF label = new LabelResultadoPDF("Resultado importado no formato PDF");
		label.setFilial(dadosRequisicao.getString("codigofilial"));
		label.setRequisicao(dadosRequisicao.getString("codigorequisicao"));
		label.setExame(exame.getString("codigoexame"));
		label.setMaterial(exame.getString("codigomaterial"));
		label.setSituacao(exame.getString("situacao"));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(label, BorderLayout.CENTER);
		if (conferir) {
			JPanel panelBotao = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			panelBotao.add(ComponenteFactory.novoJButton("Conferir", 'o', new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					salvarExame(exame, null, false, true);
				}
			}));
			panel.add(panelBotao, BorderLayout.SOUTH);
		}
		return panel;
	}

	/**
	 * Monta o componente de digitação do exame. Sem resultado salvo, usa o layout do exame.
	 */
	private Component montaDigitacao(Registro exame, boolean editavel) throws Exception {
		String filial = dadosRequisicao.getString("codigofilial");
		String requisicao = dadosRequisicao.getString("codigorequisicao");
		String paciente = dadosRequisicao.getString("codigopaciente");
		String codigoExame = exame.getString("codigoexame");
		String material = exame.getString("codigomaterial");
		String situacao = exame.getString("situacao").trim();
		String resultado = exame.getString("resultado");
		final Digitacao digi = new Digitacao();
		digi.setTipoOrigemDigitacao(Digitacao.TipoOrigemDigitacao.DIGITACAO);

		// Read-only tabs show the stored result text with both save buttons hidden.
		if (!editavel) {
			digi.carregarCampos(resultado);
			digi.exibirBotaoSalvar(false);
			digi.exibirBotaoSalvarParcial(false);
		} else {
			// A stored result is reused only when it is non-empty and the exam is launched or
			// partially saved; otherwise the empty layout for the patient's age, convênio and
			// methodology is loaded.
			boolean possuiResultado = !Funcoes.textoVazio(resultado)
					&& (situacao.equalsIgnoreCase(Tipos.SITUACAO_LANCADO) || situacao.equalsIgnoreCase(Tipos.SITUACAO_SALVO_PARCIAL));
			String atributos = resultado;
			if (!possuiResultado) {
				atributos = ExameUtil.pegaLayoutIdade(filial, dadosRequisicao.getInt("idadepaciente"), dadosRequisicao.getString("anomespaciente"),
						codigoLayout, codigoExame, Integer.parseInt(material), exame.getInt("codigometodologia"), "elm_formato");
				// With no layout found, the tab gets a message instead of a typing component.
				if (Funcoes.textoVazio(atributos)) {
					return new JLabel("Exame sem layout de resultado para o convênio e a idade do paciente.", JLabel.CENTER);
				}
			}
			Map<String, Object> dados = ExameUtil.getDadosExameRequisicao(requisicao, codigoExame, material, filial, false, false);
			dados.put("codigofilial", filial);
			dados.put("codigopaciente", paciente);
			Map<String, Map<String, String>> historicos = ExameUtil.getHistoricos(codigoExame, filial);
			// When historicos is non-empty but has no per-code entries for this exam, the
			// filial-wide histories are used instead.
			if (!historicos.isEmpty() && historicos.get("historicoporcodigo").isEmpty()) {
				historicos = ExameUtil.getHistoricos(null, filial);
			}
			Map<Integer, String> anteriores = ExameUtil.getResultadosAnteriores(filial, requisicao, paciente, codigoExame, material, exame.getString("codigometodologia"));
			Map<String, Object> resposta = Funcoes.textoVazio(exame.getString("resposta")) ? null : Resultado.getCamposResultado(exame.getString("resposta"));
			Date dataColeta = exame.getDate("datamaterial");
			Resultado r = new Resultado(atributos, dados);
			r.atualizarComponentes();
			// The value passed to carregarCampos is computed from the layout and exam data, using
			// the collection date for both date arguments.
			String resultadoAtual = r.getResultadoAnterior(dataColeta, dataColeta);

			// The ordering argument is 0 when the parameter is "C" and 1 for any other value.
			digi.carregarCampos(atributos, dados, resposta, historicos.get("historicoporcodigo"), historicos.get("historicopormnemonico"), anteriores, true,
					(ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1), null, resultadoAtual);
			digi.setDadosExame(dados);
			digi.addDigitacaoListener(this);
			// Expression symbols the layout does not know are resolved from other exams of the
			// same requisition, and lookup errors count as unresolved.
			digi.adicionaListenerTabelaSimbolos(new TabelaSimbolosListener() {
				@Override
				public Object simboloNaoLocalizado(String simbolo) {
					try {
						Map<String, Object> valores = getCamposJaDigitados(simbolo);
						return (valores != null && valores.containsKey(simbolo.toUpperCase()) ? valores.get(simbolo.toUpperCase()) : null);
					} catch (Exception e) {
						ErrorLogger.mostraMensagem(DigitacaoConferencia.this, "Erro ao buscar os resultados para consulta de expressão no resultado", e.getStackTrace());
						return null;
					}
				}
			});
			// Exams that allow partial saving skip the completeness check; the partial-save button
			// shows only on the typing screen.
			boolean salvaParcial = exame.getBoolean("salvaparcial");
			digi.setVerificarCompleto(!salvaParcial);
			digi.exibirBotaoSalvarParcial(salvaParcial && tipoTela == 0);
			digi.exibirBotaoSalvar(true);
			if (tipoTela == 1) {
				JButton buttonConferir = ComponenteFactory.novoJButton("Conferir", 'o', new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						acaoConferir(digi);
					}
				});
				digi.addBotao(buttonConferir);
			}
			definirTeclas(digi);
		}
		// These settings apply to read-only and editable tabs alike. The exam and material codes
		// set here are what getRegistroExame uses to find the tab's row.
		digi.exibirBotaoImprimir(false);
		digi.exibirCheckBoxImprimir(false);
		digi.exibirBotaoFechar(false);
		digi.setCodigoExame(codigoExame);
		digi.setCodigoMaterialColeta(Integer.valueOf(material));
		digi.setSituacao(situacao);
		digi.setEditando(editavel);
		return digi;
	}

	/**
	 * Enter, seta acima e seta abaixo navegam entre os campos da digitação.
	 */
	private void definirTeclas(final Digitacao digi) {
		// Enter clicks a focused button. Otherwise it moves to the next field, except inside
		// TextoDigitacao, which keeps the key for itself.
		ScreenUtil.addActionMap(digi, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "enter", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Component owner = FocusManager.getCurrentManager().getFocusOwner();
				if (owner instanceof JButton) {
					((JButton) owner).doClick();
				} else if (!(owner instanceof TextoDigitacao)) {
					digi.setFocoProximo();
				}
			}
		});
		// Arrows act on key release and are ignored while a combo box popup is open, so they still
		// choose items in the list.
		ScreenUtil.addActionMap(digi, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, true), "setaAcima", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Component c = FocusManager.getCurrentManager().getFocusOwner();
				if (!(c instanceof JComboBox && ((JComboBox) c).isPopupVisible()) && !(c instanceof TextoDigitacao)) {
					digi.setFocoAnterior();
				}
			}
		});
		ScreenUtil.addActionMap(digi, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true), "setaAbaixo", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Component c = FocusManager.getCurrentManager().getFocusOwner();
				if (!(c instanceof JComboBox && ((JComboBox) c).isPopupVisible()) && !(c instanceof TextoDigitacao)) {
					digi.setFocoProximo();
				}
			}
		});
	}

	/**
	 * Campos já digitados de outro exame da requisição, referenciados como EXAME_CAMPO.
	 */
	private Map<String, Object> getCamposJaDigitados(String simbolo) throws Exception {
		// Only symbols shaped like EXAME_CAMPO with a non-empty prefix are searched: "GLI_VALOR"
		// reads exam GLI and returns keys such as "GLI_VALOR", while "VALOR" or "_X" return null.
		if (Funcoes.textoVazio(simbolo) || simbolo.indexOf("_") <= 0) {
			return null;
		}
		String exameAPesquisar = simbolo.substring(0, simbolo.indexOf("_"));
		ArrayList<Registro> resultados = BDUtil.getResultadoExameRequisicaoEvtevex(dadosRequisicao.getString("codigofilial"),
				dadosRequisicao.getString("codigorequisicao"), exameAPesquisar);
		Map<String, Object> campos = new HashMap<String, Object>();
		if (resultados != null) {
			for (Registro r : resultados) {
				String resultado = r.getString("exr_resultado");
				if (!Funcoes.textoVazio(resultado)) {
					Map<String, Object> map = Resultado.getCamposResultado(resultado);
					for (String key : map.keySet()) {
						campos.put((exameAPesquisar + "_" + key).toUpperCase(), map.get(key));
					}
				}
			}
		}
		// An empty map is returned as null, so the symbol listener resolves nothing.
		return campos.isEmpty() ? null : campos;
	}

	/**
	 * Maps a typing component back to its loaded exam row through the same exam#material key used
	 * in carregarExames.
	 */
	private Registro getRegistroExame(Digitacao digi) {
		return exames.get(getChave(digi.getCodigoExame(), digi.getCodigoMaterialColeta()));
	}

	private void acaoConferir(Digitacao digi) {
		// A failed layout condition shows the component's message and refocuses the first field;
		// an unfilled result simply stops without a message.
		if (!digi.verificarCondicao()) {
			Funcoes.mensagem(this, digi.getMensagemErro(), Funcoes.MENSAGEM_ERRO);
			digi.setFocoPrimeiroCampo();
			return;
		}
		if (digi.resultadoNaoInformado()) {
			return;
		}
		salvarExame(getRegistroExame(digi), digi, false, true);
	}

	@Override
	public void acaoSalvar(DigitacaoEvento e) {
		Digitacao digi = (Digitacao) e.getSource();
		// Save from Digitacao writes a complete result without confirming it.
		salvarExame(getRegistroExame(digi), digi, false, false);
	}

	@Override
	public void acaoSalvarParcial(DigitacaoEvento e) {
		Digitacao digi = (Digitacao) e.getSource();
		salvarExame(getRegistroExame(digi), digi, true, false);
	}

	/**
	 * The close and print controls of Digitacao are hidden in montaDigitacao; these events, and
	 * removal, do nothing here.
	 */
	@Override
	public void acaoFechar(DigitacaoEvento e) {
	}

	@Override
	public void acaoImprimir(DigitacaoEvento e) {
	}

	@Override
	public void acaoRemover(DigitacaoEvento e) {
	}

	/**
	 * Grava o resultado digitado (lançado ou parcial) e, ao conferir, assina e marca o exame como
	 * conferido. Um resultado lançado e não alterado é apenas conferido. digi é null para
	 * resultados em PDF.
	 */
	private void salvarExame(Registro exame, Digitacao digi, boolean parcial, boolean conferir) {
		// Events for an exam not found in exames, or with no requisition loaded, are ignored.
		if (exame == null || dadosRequisicao == null) {
			return;
		}
		String filial = dadosRequisicao.getString("codigofilial");
		String requisicao = dadosRequisicao.getString("codigorequisicao");
		String paciente = dadosRequisicao.getString("codigopaciente");
		String codigoExame = exame.getString("codigoexame");
		String material = exame.getString("codigomaterial");
		String situacaoAnterior = exame.getString("situacao").trim();
		// Becomes the text "null" when there is no methodology; this text is what the save,
		// conference and export calls receive.
		String metodo = Funcoes.textoVazio(exame.getString("codigometodologia")) ? "null" : exame.getString("codigometodologia");
		boolean resultadoEmPDF = digi == null;
		String tipoIntegracao = ParametrosGerais.getTipoIntegracao();
		int digitosFilial = ParametrosGerais.getDigitosTuboFilial();
		int digitosRequisicao = ParametrosGerais.getDigitosTuboRequisicao();

		// The PDF permission and the authorization code are checked before any statement is
		// opened. A null authorization means the user cancelled or the check failed; "" means none
		// is needed.
		if (conferir && !Funcoes.permiteConferirGerarPdf(filial)) {
			return;
		}
		String codigoAutorizacao = conferir ? solicitaAutorizacao(filial, requisicao, codigoExame, material) : "";
		if (codigoAutorizacao == null) {
			return;
		}

		String situacao = Tipos.SITUACAO_LANCADO;
		String resultado = null;
		DadosParaConferenciaDTO dadosConferencia = null;
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// With the parameter set, previous results are compared against the collection date;
			// otherwise the current date is used.
			Date dataColeta = ParametrosGerais.getDataAnterioresUsandoColeta() ? exame.getDate("datamaterial") : new Date();
			String resultadoAnterior = null;
			if (!resultadoEmPDF) {
				// A result counts as complete when it is not a partial save and either the exam
				// does not allow partial saving or the component reports the result complete.
				boolean completo = !parcial && (!exame.getBoolean("salvaparcial") || digi.resultadoCompleto(true));
				// Stops before anything is written, so an incomplete result is never confirmed.
				if (conferir && !completo) {
					Funcoes.mensagem(this, "O resultado não está completo e não pode ser conferido.", Funcoes.MENSAGEM_AVISO);
					return;
				}
				resultado = completo ? digi.getResultado() : digi.getResultadoParcial();
				resultadoAnterior = digi.getResultadoAnterior(dataColeta, dataColeta);
				boolean compulsorio = digi.verificarValidacaoCompulsoria() == 1;
				boolean critico = digi.verificarValidacaoResuldoCritico() == 1;
				// Writing is skipped only when confirming an unchanged result that is already
				// launched; any edit, or another earlier situation, saves it first.
				if (!conferir || digi.isModificou() || !situacaoAnterior.equalsIgnoreCase(Tipos.SITUACAO_LANCADO)) {
					if (completo) {
						Exportacao.salvarResultado(st, st2, filial, paciente, requisicao, codigoExame, material, Variaveis.login, resultado,
								resultadoAnterior, dataColeta, dataColeta, false, metodo, compulsorio, critico);
					} else {
						Exportacao.salvarParcial(st, filial, requisicao, codigoExame, material, Variaveis.login, resultado, compulsorio, critico);
					}
				}
				// Typing ends as launched or partial; conference overrides this with conferido
				// below.
				situacao = completo ? Tipos.SITUACAO_LANCADO : Tipos.SITUACAO_SALVO_PARCIAL;
			}

			if (conferir) {
				// The authorization code is written first, so the conference data read next
				// through the same statement can carry it.
				if (!Funcoes.textoVazio(codigoAutorizacao)) {
					service.updateExameRequisicao(st, filial, requisicao, codigoExame, material, Variaveis.login, Arrays.asList("exr_codautorizacao"),
							Arrays.asList(DBUtil.bdText(codigoAutorizacao)));
				}
				dadosConferencia = montaDadosConferencia(st, exame, metodo, resultadoEmPDF);
				String xmlAssinado = service.marcarExameConferido(st, st2, dadosConferencia, Variaveis.login, Variaveis.nomeUsuario, resultado, tipoIntegracao,
						digitosFilial, digitosRequisicao, ParametrosGerais.isOcultarApenasFaturamento(), ParametrosGerais.getConferencia(),
						DBUtil.buscaBaseWeb(st, filial), DBUtil.buscaTipoBase(st, filial), false, resultadoAnterior,
						ParametrosGerais.getDataAnterioresUsandoColeta());
				// Typed results are signed and exported through the service using the XML returned
				// by the conference. PDF results only get the filial and support export marks.
				if (!resultadoEmPDF) {
					service.assinarLaudoIntegrarExportarWeb(st, filial, paciente, requisicao, codigoExame, material, dadosRequisicao.getString("nomepaciente"),
							xmlAssinado, new Date(), service.temCertificadoConfigurado(st, st2, filial, Variaveis.login), Variaveis.login, digitosFilial,
							digitosRequisicao, false, Variaveis.codigoEstacao.trim().matches("\\d+") ? Integer.parseInt(Variaveis.codigoEstacao.trim()) : 0, tipoIntegracao);
				} else {
					service.editarRequisicaoExportaFiliais(st, Integer.parseInt(filial), Integer.parseInt(requisicao), codigoExame, Integer.parseInt(material), "U");
					Util.gravaAlteracaoExameRequisicaoParaApoio(st, filial, requisicao, codigoExame, material, tipoIntegracao);
				}
				situacao = Tipos.SITUACAO_CONFERIDO;
			} else {
				// A save without conference still marks the exam for export to the filiais and to
				// support.
				service.editarRequisicaoExportaFiliais(st, Integer.parseInt(filial), Integer.parseInt(requisicao), codigoExame, Integer.parseInt(material), "U");
				Util.gravaAlteracaoExameRequisicaoParaApoio(st, filial, requisicao, codigoExame, material, tipoIntegracao);
			}
			// Reached only after every write succeeded. Any exception calls anulaSQL instead and
			// returns before notifications and the reload.
			Conexao.arquivaSQL();
		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e1) {
			}
			ErrorLogger.mostraMensagem(this, "Não foi possível salvar o resultado do exame " + codigoExame + ".\n" + e.getMessage(), e.getStackTrace());
			return;
		} finally {
			Conexao.fecharStatement(st, st2);
			setCursor(Cursor.getDefaultCursor());
		}

		// Notifications run in their own batch after the save, so their failure cannot undo the
		// saved result.
		notificarResultado(exame, situacao, resultado, metodo, dadosConferencia);

		int indice = tabbedExames.getSelectedIndex();
		try {
			// A partial save reloads on the same tab; any other save moves to the next tab,
			// clamped at the last one.
			carregarExames(situacao.equals(Tipos.SITUACAO_SALVO_PARCIAL) ? indice : indice + 1);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível recarregar os exames da requisição.\n" + e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Exame solicitado pela TISS, de convênio integrado ao Sinconecta, é enviado com o código de
	 * autorização: sem ele gravado, o código é pedido antes de conferir. Retorna "" quando não é
	 * preciso e null quando não foi informado.
	 */
	private String solicitaAutorizacao(String filial, String requisicao, String codigoExame, String material) {
		// Returns "" when the hospital protocol is not Sinconecta, the requisition has no hospital
		// integration, a code is already stored, or the convênio or TISS checks fail. It returns
		// null on a lookup error.
		if (ParametrosGerais.getProtocoloIntegracaoHospital() != ProtocoloIntegracaoHospital.SINCONECTA) {
			return "";
		}
		Statement st = Conexao.getStatement();
		try {
			Registro integracao = DigitacaoConferenciaService.getInformacaoRequisicao(st, filial, requisicao, codigoExame, material);
			if (integracao == null || Funcoes.textoVazio(integracao.getString("req_integracaohospital"))
					|| !Funcoes.textoVazio(integracao.getString("exr_codautorizacao"))) {
				return "";
			}
			SinconectaService sinconecta = new SinconectaService();
			if (!sinconecta.convenioIntegradoSinconecta(st, filial, dadosRequisicao.getString("codigoconvenio"))
					|| !sinconecta.getSolicitacaoTiss(st, filial, requisicao, codigoExame, Integer.parseInt(material))) {
				return "";
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível verificar a autorização do exame " + codigoExame + ".\n" + e.getMessage(), e.getStackTrace());
			return null;
		} finally {
			Conexao.fecharStatement(st);
		}
		// With no dialog instance, conference goes ahead without a code.
		DialogAutorizacaoDigitacaoConferencia dialogo = DialogAutorizacaoDigitacaoConferencia.getInstancia(getJanela());
		if (dialogo == null) {
			return "";
		}
		dialogo.setVisible(true);
		// Cancelling or leaving the code blank returns null, which makes salvarExame stop.
		if (!dialogo.getOK() || Funcoes.textoVazio(dialogo.getAutorizacao())) {
			Funcoes.mensagem(this, "O código de autorização deve ser informado para conferir o exame " + codigoExame + ".", Funcoes.MENSAGEM_AVISO);
			return null;
		}
		return dialogo.getAutorizacao();
	}

	private Window getJanela() {
		return SwingUtilities.getWindowAncestor(this);
	}

	/**
	 * Linha do exame da aba selecionada, ou null (com aviso) quando não há exame.
	 */
	private Registro getExameSelecionado() {
		// The tab index is used directly on examesAbas, which is filled in tab order, so the two
		// must stay aligned.
		int indice = tabbedExames.getSelectedIndex();
		if (dadosRequisicao == null || indice < 0 || indice >= examesAbas.size()) {
			Funcoes.mensagem(this, "Nenhum exame selecionado.", Funcoes.MENSAGEM_AVISO);
			return null;
		}
		return examesAbas.get(indice);
	}

	/**
	 * Mostra e grava a observação do exame selecionado (exr_obs).
	 */
	private void observacaoExame() {
		Registro exame = getExameSelecionado();
		if (exame == null) {
			return;
		}
		DialogoObservacao dialogo = DialogoObservacao.novaInstancia(getJanela(), exame.getString("codigoexame"), exame.getString("observacao"), true);
		if (dialogo == null) {
			return;
		}
		dialogo.setVisible(true);
		if (!dialogo.ok) {
			return;
		}
		String observacao = dialogo.textObs.getText();
		String filial = dadosRequisicao.getString("codigofilial");
		String requisicao = dadosRequisicao.getString("codigorequisicao");
		String codigoExame = exame.getString("codigoexame");
		String material = exame.getString("codigomaterial");
		Statement st = Conexao.getStatement();
		try {
			// A blank observation is written as empty text; otherwise the text is quoted by
			// DBUtil.bdText.
			service.updateExameRequisicao(st, filial, requisicao, codigoExame, material, Variaveis.login, Arrays.asList("exr_obs"),
					Arrays.asList(Funcoes.textoVazio(observacao) ? "" : DBUtil.bdText(observacao)));
			service.editarRequisicaoExportaFiliais(st, Integer.parseInt(filial), Integer.parseInt(requisicao), codigoExame, Integer.parseInt(material), "U");
			Util.gravaAlteracaoExameRequisicaoParaApoio(st, filial, requisicao, codigoExame, material, ParametrosGerais.getTipoIntegracao());
			Conexao.arquivaSQL();
			// The row is updated only after arquivaSQL, so reopening the dialog shows the saved
			// text without reloading the tabs.
			exame.setValor("observacao", observacao);
		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e1) {
			}
			ErrorLogger.mostraMensagem(this, "Não foi possível salvar a observação do exame " + codigoExame + ".\n" + e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Mostra e grava a observação do paciente da requisição.
	 */
	private void observacaoPaciente() {
		if (dadosRequisicao == null) {
			return;
		}
		DialogoObservacaoPaciente dialogo = DialogoObservacaoPaciente.novaInstancia(getJanela(), dadosRequisicao.getString("observacaopaciente"), true);
		if (dialogo == null) {
			return;
		}
		dialogo.setVisible(true);
		if (dialogo.ok) {
			dialogo.atualizarObservacaoPaciente(dadosRequisicao.getString("codigofilial"), dadosRequisicao.getString("codigopaciente"));
			// Keeps the loaded requisition in step with the saved text so the dialog reopens with
			// it.
			dadosRequisicao.setValor("observacaopaciente", dialogo.getObservacaoPaciente());
		}
	}

	/**
	 * Perguntas respondidas na recepção para o exame selecionado.
	 */
	private void visualizarPerguntas() {
		Registro exame = getExameSelecionado();
		if (exame == null) {
			return;
		}
		// Exams with no recorded answers get an information message instead of an empty dialog.
		if (Funcoes.textoVazio(exame.getString("resposta"))) {
			Funcoes.mensagem(this, "O exame não possui perguntas respondidas.", Funcoes.MENSAGEM_INFORMACAO);
			return;
		}
		DialogoVisualizacaoResultado dialogo = DialogoVisualizacaoResultado.novaInstancia(getJanela());
		dialogo.carregarLaudo(exame.getString("resposta"));
		dialogo.setVisible(true);
	}

	/**
	 * Histórico dos dados brutos digitados para o exame selecionado.
	 */
	private void historicoDadosBrutos() {
		Registro exame = getExameSelecionado();
		if (exame == null) {
			return;
		}
		// A copy is passed so the added situation key does not alter the row kept for the tab.
		Registro registro = exame.clone();
		registro.setValor("situacaoexamerequisicao", exame.getString("situacao").trim());
		DialogoHistoricoDadosBrutos dialogo = DialogoHistoricoDadosBrutos.novaInstancia(getJanela());
		if (dialogo.setPaciente(dadosRequisicao.getString("codigofilial"), dadosRequisicao.getString("codigorequisicao"), registro)) {
			dialogo.setVisible(true);
		}
	}

	/**
	 * Hashes gravados dos resultados do exame selecionado.
	 */
	private void resultadosHash() {
		Registro exame = getExameSelecionado();
		if (exame == null) {
			return;
		}
		// The dialog opens only when setPaciente finds hashes; its statement is closed either way.
		DialogoResultadosHash dialogo = DialogoResultadosHash.novaInstancia(getJanela(), exame.getString("codigoexame"), exame.getString("codigomaterial"));
		boolean possui;
		Statement st = Conexao.getStatement();
		try {
			possui = dialogo.setPaciente(getJanela(), st, dadosRequisicao.getString("codigofilial"), dadosRequisicao.getString("codigopaciente"),
					dadosRequisicao.getString("nomepaciente"), dadosRequisicao.getString("codigorequisicao"));
		} finally {
			Conexao.fecharStatement(st);
		}
		if (possui) {
			dialogo.setVisible(true);
		} else {
			Funcoes.mensagem(this, "Não há hash de resultados para o exame.", Funcoes.MENSAGEM_INFORMACAO);
		}
	}

	/**
	 * Retificações gravadas do laudo do exame selecionado.
	 */
	private void laudosRetificados() {
		Registro exame = getExameSelecionado();
		if (exame == null) {
			return;
		}
		DialogoLaudoRetificado dialogo = DialogoLaudoRetificado.novaInstancia(getJanela());
		if (dialogo.setRequisicaoExame(dadosRequisicao.getString("codigofilial"), dadosRequisicao.getString("codigorequisicao"),
				exame.getString("codigoexame"), exame.getString("codigomaterial"))) {
			dialogo.setVisible(true);
		}
	}

	/**
	 * Volta o exame conferido, impresso ou entregue para lançado, para que o resultado seja
	 * digitado de novo. Com o parâmetro de perguntar, o laudo pode ser marcado como retificado:
	 * grava o motivo, a situação e o resultado anteriores.
	 */
	private void removerConferencia() {
		// Only confirmed, printed or delivered exams qualify. The user also needs conference
		// access, even on the typing screen, and must confirm.
		Registro exame = getExameSelecionado();
		if (exame == null) {
			return;
		}
		String situacao = exame.getString("situacao").trim();
		String codigoExame = exame.getString("codigoexame");
		if (!situacao.equalsIgnoreCase(Tipos.SITUACAO_CONFERIDO) && !situacao.equalsIgnoreCase(Tipos.SITUACAO_IMPRESSO)
				&& !situacao.equalsIgnoreCase(Tipos.SITUACAO_ENTREGUE)) {
			Funcoes.mensagem(this, "O exame " + codigoExame + " não está conferido.", Funcoes.MENSAGEM_AVISO);
			return;
		}
		if (!Acesso.getAcesso(getModuloAcessoConferencia())) {
			Funcoes.mensagem(this, "Usuário sem acesso à conferência dos resultados.", Funcoes.MENSAGEM_AVISO);
			return;
		}
		if (Funcoes.mensagem(this, "Remover a conferência do exame " + codigoExame + "?", Funcoes.MENSAGEM_PERGUNTA) != JOptionPane.YES_OPTION) {
			return;
		}
		String motivo = null;
		// Retification is offered only when the parameter asks for it; cancelling the reason
		// dialog aborts the whole removal.
		if (ParametrosGerais.isPerguntarRetificarLaudo()
				&& Funcoes.mensagem(this, "Marcar o laudo do exame " + codigoExame + " como retificado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			MotivoRetificarLaudo dialogo = MotivoRetificarLaudo.novaInstancia(getJanela());
			if (dialogo == null) {
				return;
			}
			dialogo.setVisible(true);
			if (!dialogo.getOK()) {
				return;
			}
			motivo = dialogo.getMotivo();
		}

		String filial = dadosRequisicao.getString("codigofilial");
		String requisicao = dadosRequisicao.getString("codigorequisicao");
		String material = exame.getString("codigomaterial");
		Statement st = Conexao.getStatement();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// The history row is written before the situation changes, in the same batch, so it
			// records the situation and result the exam had.
			if (motivo != null) {
				gravaLaudoRetificado(st, exame, motivo);
			}
			service.updateExameRequisicao(st, filial, requisicao, codigoExame, material, Variaveis.login, Arrays.asList("exr_situacao"),
					Arrays.asList(DBUtil.bdText(Tipos.SITUACAO_LANCADO)));
			service.editarRequisicaoExportaFiliais(st, Integer.parseInt(filial), Integer.parseInt(requisicao), codigoExame, Integer.parseInt(material), "U");
			Util.gravaAlteracaoExameRequisicaoParaApoio(st, filial, requisicao, codigoExame, material, ParametrosGerais.getTipoIntegracao());
			Conexao.arquivaSQL();
		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e1) {
			}
			ErrorLogger.mostraMensagem(this, "Não foi possível remover a conferência do exame " + codigoExame + ".\n" + e.getMessage(), e.getStackTrace());
			return;
		} finally {
			Conexao.fecharStatement(st);
			setCursor(Cursor.getDefaultCursor());
		}
		try {
			// The reload stays on the same tab so the reopened exam is shown.
			carregarExames(tabbedExames.getSelectedIndex());
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível recarregar os exames da requisição.\n" + e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Grava em examerequisicaohistoricolaudo o motivo da retificação, com a situação e o resultado
	 * que o exame tinha, e quando e por quem essa situação foi dada.
	 */
	private void gravaLaudoRetificado(Statement st, Registro exame, String motivo) throws Exception {
		long filial = Long.parseLong(dadosRequisicao.getString("codigofilial").trim());
		long requisicao = Long.parseLong(dadosRequisicao.getString("codigorequisicao").trim());
		long material = Long.parseLong(exame.getString("codigomaterial").trim());
		String codigoExame = exame.getString("codigoexame");
		String situacao = exame.getString("situacao").trim();
		Date dataSituacao = null;
		String usuarioSituacao = null;
		int codigo = 1;
		// Takes the latest record of the exam's current situation to know when and by whom it was
		// set; with none, both stay null.
		PreparedStatement ps = st.getConnection().prepareStatement(" select ers_datahora, usr_codigo from examerequisicaosituacoes "
				+ " where fil_codigo = ? and req_codigo = ? and exa_codigo = ? and mco_codigo = ? and ers_situacao = ? order by ers_datahora desc limit 1");
		try {
			ps.setLong(1, filial);
			ps.setLong(2, requisicao);
			ps.setString(3, codigoExame);
			ps.setLong(4, material);
			ps.setString(5, situacao);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				dataSituacao = rs.getTimestamp("ers_datahora");
				usuarioSituacao = rs.getString("usr_codigo");
			}
			rs.close();
			ps.close();
			// The new code is the filial's highest code plus one, e.g. 41 gives 42, and an empty
			// table gives 1.
			ps = st.getConnection().prepareStatement("select coalesce(max(ehl_codigo), 0) + 1 from examerequisicaohistoricolaudo where fil_codigo = ?");
			ps.setLong(1, filial);
			rs = ps.executeQuery();
			if (rs.next()) {
				codigo = rs.getInt(1);
			}
		} finally {
			ps.close();
		}
		StringBuilder buf = new StringBuilder();
		buf.append("insert into examerequisicaohistoricolaudo (fil_codigo, ehl_codigo, ehl_datahora, ehl_situacao, exa_codigo, mco_codigo, req_codigo, ");
		buf.append("usr_codigo, ehl_motivo, ehl_resultado, usr_codsituacao, ehl_datasituacao) values (");
		buf.append(filial).append(", ").append(codigo).append(", current_timestamp, ").append(DBUtil.bdText(situacao)).append(", ");
		buf.append(DBUtil.bdText(codigoExame)).append(", ").append(material).append(", ").append(requisicao).append(", ");
		buf.append(DBUtil.bdText(Variaveis.login)).append(", ").append(DBUtil.bdText(motivo)).append(", ");
		buf.append(DBUtil.bdText(Funcoes.textoVazio(exame.getString("resultado")) ? null : exame.getString("resultado"))).append(", ");
		buf.append(DBUtil.bdText(usuarioSituacao)).append(", ");
		// The situation date is written as quoted yyyy-MM-dd HH:mm:ss text, or SQL null when no
		// record was found.
		buf.append(dataSituacao == null ? "null" : "'" + Funcoes.formataData("yyyy-MM-dd HH:mm:ss", dataSituacao) + "'").append(")");
		Conexao.executeUpdate(String.valueOf(filial), st, buf.toString());
	}

	/**
	 * Dados do exame e da requisição usados na conferência e nas integrações.
	 */
	private DadosParaConferenciaDTO montaDadosConferencia(Statement st, Registro exame, String metodo, boolean resultadoEmPDF) throws Exception {
		// A missing integration row becomes an empty Registro, so the integration fields are built
		// from absent values.
		String filial = dadosRequisicao.getString("codigofilial");
		String requisicao = dadosRequisicao.getString("codigorequisicao");
		Registro integracao = DigitacaoConferenciaService.getInformacaoRequisicao(st, filial, requisicao, exame.getString("codigoexame"),
				exame.getString("codigomaterial"));
		if (integracao == null) {
			integracao = new Registro();
		}
		return new DadosParaConferenciaDTO.Builder()
				.filial(filial)
				.requisicao(requisicao)
				.exame(exame.getString("codigoexame"))
				.material(exame.getString("codigomaterial"))
				.codigoPaciente(dadosRequisicao.getString("codigopaciente"))
				.nomePaciente(dadosRequisicao.getString("nomepaciente"))
				.sexo(dadosRequisicao.getString("sexopaciente"))
				.dataNascimento(Funcoes.formataData("dd/MM/yyyy", dadosRequisicao.getDate("datanascimento")))
				.dataImpressao(exame.getString("dataimpressao"))
				.resultadoEmPDF(resultadoEmPDF)
				.dataMaterial(exame.getDate("datamaterial"))
				.codigoMetodo(metodo)
				.codigoConvenio(dadosRequisicao.getString("codigoconvenio"))
				.idade(dadosRequisicao.getString("idadepaciente"))
				.anoMes(dadosRequisicao.getString("anomespaciente"))
				.codigoLayout(codigoLayout == null ? "" : codigoLayout)
				.exameRequisicaoSolicitadoTISS(integracao.getBoolean("exr_solicitadotiss"))
				.requisicaoCodigoIPM(integracao.getString("req_codigoipm"))
				.exameRequisicaoCodigoIPM(integracao.getString("exr_codigoipm"))
				.requisicaoGuia(integracao.getString("req_guia"))
				.exameRequisicaoCodigoAutorizacao(integracao.getString("exr_codautorizacao"))
				.xmlAgendamentoIDS(integracao.getString("req_xmlagendamentoids"))
				.requisicaoIdSolicitacaoSalux(integracao.getString("req_idsolicitacaosalux"))
				.exameRequisicaoSequencialSalux(integracao.getString("exr_sequencialsalux"))
				.requisicaoIntegracaoHospital(integracao.getString("req_integracaohospital"))
				.exameRequisicaoIntegracaoHospital(integracao.getString("exr_integracaohospital"))
				.build();
	}

	/**
	 * Depois de gravado o resultado: exportação web, avisos de resultado pronto e, se conferido,
	 * as integrações. Falhas aqui não desfazem o resultado já gravado.
	 */
	private void notificarResultado(Registro exame, String situacao, String resultado, String metodo, DadosParaConferenciaDTO dadosConferencia) {
		// Partial saves trigger no notification.
		if (situacao.equals(Tipos.SITUACAO_SALVO_PARCIAL)) {
			return;
		}
		String filial = dadosRequisicao.getString("codigofilial");
		String requisicao = dadosRequisicao.getString("codigorequisicao");
		String codigoExame = exame.getString("codigoexame");
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try {
			// A confirmed PDF result has no result text, so it skips the web export but still gets
			// the other notifications.
			if (resultado != null) {
				Exportacao.exportarWeb(situacao, resultado, filial, requisicao, codigoExame, exame.getString("codigomaterial"), codigoLayout,
						dadosRequisicao.getString("anomespaciente"), dadosRequisicao.getString("idadepaciente"), metodo,
						ExameUtil.getHistoricos(codigoExame, filial));
			}
			service.enviarNotificacoesResultadoPronto(st, st2, filial, requisicao, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(),
					ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.isOcultarApenasFaturamento(), ParametrosGerais.getConferencia(),
					DBUtil.buscaBaseWeb(st, filial), Variaveis.login, DBUtil.buscaTipoBase(st, filial));
			// dadosConferencia is set only when salvarExame confirmed, so integrations run only
			// for conferred exams.
			if (dadosConferencia != null) {
				String tipoIntegracaoOperadora = new ConvenioService().getTipoIntegracaoOperadoraSaude(filial, requisicao);
				service.notificarIntegracoesResultadoConferido(st, dadosConferencia, ParametrosGerais.getProtocoloIntegracaoHospital(),
						FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.getProtocoloCodigo(tipoIntegracaoOperadora), ParametrosGerais.isIntegracaoIds(),
						Variaveis.login, true, ParametrosGerais.getFiliaisIntegracaoHospital(), ParametrosLocais.getParametro("xmlHospital"), "U",
						ParametrosGerais.getTipoIntegracao(), false, ParametrosGerais.getEventoGeradorIntegracaoHospital());
			}
			Conexao.arquivaSQL();
		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e1) {
			}
			ErrorLogger.mostraMensagem(this, "O resultado do exame " + codigoExame + " foi salvo, mas não foi possível gerar as notificações.\n" + e.getMessage(),
					e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st, st2);
		}
	}

	/**
	 * Carrega a próxima requisição da tela de lote, ou fecha o diálogo ao final da lista.
	 */
	private void proximaRequisicao() {
		if (digitacaoConferenciaLote == null) {
			return;
		}
		// The array holds filial, requisition, exam filter and material filter, in that order;
		// null means the list has ended.
		Object[] dados = digitacaoConferenciaLote.getDadosProximaRequisicao();
		if (dados == null) {
			Funcoes.mensagem(this, "Não há mais requisições.", Funcoes.MENSAGEM_INFORMACAO);
			fechar();
			return;
		}
		// The screen is cleared first so dadosRequisicao is null while the next requisition loads.
		limparTela();
		carregarDadosConferenciaDigitacaoLote((String) dados[0], (String) dados[1], (String[]) dados[2], (String[]) dados[3]);
	}

	/**
	 * Limpa os dados da requisição carregada, mantendo a filial.
	 */
	public void limparTela() {
		// Clears everything tied to the requisition but keeps filialVO and the filial field.
		textRequisicao.clear();
		labelVlrPaciente.setText("");
		labelVlrSexo.setText("");
		labelVlrSexo.setGenero(null);
		labelVlrIdade.setText("");
		labelVlrConvenio.setText("");
		labelVlrDestino.setText("");
		panelMultiguia.removeAll();
		panelMultiguia.revalidate();
		panelMultiguia.repaint();
		tabbedExames.removeAll();
		exames.clear();
		examesAbas.clear();
		dadosRequisicao = null;
		codigoLayout = null;
		filtroExames = null;
		filtroMateriais = null;
		controlaCampos();
	}

	/**
	 * With a glass pane, as in the batch dialog, messages go there and null components or blank
	 * messages are ignored; otherwise the call goes to the main Laboratorio window unchanged.
	 */
	public void adicionarComponenteMensagem(JComponent componente, String mensagem, int posicao, boolean quebrarLinha) {
		if (glassPaneMensagem == null) {
			Laboratorio.getInstancia().adicionarComponenteMensagem(componente, mensagem, posicao, quebrarLinha);
		} else if (componente != null && !Funcoes.textoVazio(mensagem)) {
			glassPaneMensagem.adicionarComponenteMensagem(componente, mensagem, posicao, quebrarLinha);
		}
	}

	public void removerComponenteMensagem(JComponent componente) {
		if (glassPaneMensagem == null) {
			Laboratorio.getInstancia().removerComponenteMensagem(componente);
		} else if (componente != null) {
			glassPaneMensagem.removerComponenteMensagem(componente);
		}
	}

	public void setComponenteMensagemVisivel(boolean visivel) {
		if (glassPaneMensagem == null) {
			Laboratorio.getInstancia().setComponenteMensagemVisivel(visivel);
		} else {
			glassPaneMensagem.setVisible(visivel);
		}
	}

	/**
	 * Inicia uma nova digitação/conferência
	 */
	@Override
	public void novo() {
		setStatus(2);
		limparTela();
		// Each new session shows the multi-guide message again until setNaoAvisarMultiguia is
		// called.
		avisarMultiguia = true;
		textFilial.clear();
		labelVlrFilial.setText("");
		filialVO = null;
		// The default filial is reloaded. When the integration type is "N", the filial field stays
		// disabled, so focus goes to the requisition.
		buscaDadosFilial(Variaveis.filialPadrao);
		if (ParametrosGerais.getTipoIntegracao().equals("N")) {
			ScreenUtil.requisitarFoco(textRequisicao);
		} else {
			ScreenUtil.requisitarFoco(textFilial);
		}
	}

	/**
	 * The form actions inherited from FrmCadPadrao do nothing here; saving goes through the
	 * Digitacao listener methods and salvarExame.
	 */
	@Override
	@Deprecated
	public void salvar() {
	}

	@Override
	@Deprecated
	public void cancelar() {
	}

	@Override
	@Deprecated
	public void excluir() {
	}

	@Override
	@Deprecated
	public void editar() {
	}

	@Override
	public void fechar() {
		// In batch mode the enclosing dialog is disposed; otherwise the screen is only hidden.
		if (lote && dialog != null) {
			dialog.dispose();
		} else {
			setVisible(false);
		}
	}

	@Override
	@Deprecated
	public boolean validaCampos() {
		return false;
	}

	@Override
	@Deprecated
	public String getRetornoParaPesquisa() {
		return null;
	}

	@Override
	@Deprecated
	public String getCampoRetornoParaPesquisa() {
		return null;
	}
}

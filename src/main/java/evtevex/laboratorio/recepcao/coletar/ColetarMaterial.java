package evtevex.laboratorio.recepcao.coletar;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.integracao.painelsenhas.LabelSenhaSolicitada;
import evtevex.laboratorio.recepcao.util.DadosRequisicao;
import evtevex.laboratorio.recepcao.util.MostrarObsDescricao;
import evtevex.laboratorio.recepcao.util.RenderColetarMaterial;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.Date;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;

public class ColetarMaterial extends FrmPadrao implements ActionListener, ThreadFinalizadaListener {

	/**
	 * "0000600000" parses to 600000.
	 */
	private static final long ACESSO_PAINEL_ATENDIMENTO = Long.parseLong("0000600000");
	//--------------------------------------------------------------------------
	public static boolean executandoRefresh = false;
	/**
	 * Static and public, so the loading state is visible to, and can be changed by, any instance.
	 */
	public static boolean isCarregandoRequisicao = false;
	/**
	 * Static: every instance shares this one table, so exams shown or selected through one form
	 * appear in any other open form.
	 */
	public static final JTable tableExame = new JTable();
	public static String TEXTO_APENAS_CHAMADO = "**";
	/**
	 * Built with a null label; its text or icon has to come from elsewhere.
	 */
	protected JButton buttonPesquisaRequisicao = ComponenteFactory.novoJButton(null, true);

	public final JPanel panelCentro = new JPanel(null);
	/**
	 * Static, so the held requisition is shared across instances as well.
	 */
	private static DadosRequisicao requisicaoTemp = null;
	private boolean trocouRequisicao = false;

	// Listas que ignoram mudanças de seleção enquanto um refresh está em andamento
	public final JList tableUrgente = new JList() {
		// Calls made while the flag is set are dropped, not deferred; the selection has to be
		// applied again once the refresh ends.
		@Override
		public void setSelectedValue(Object anObject, boolean shouldScroll) {
			if (!ColetarMaterial.executandoRefresh) {
				super.setSelectedValue(anObject, shouldScroll);
			}
		}

		@Override
		public void addSelectionInterval(int anchor, int lead) {
			if (!ColetarMaterial.executandoRefresh) {
				super.addSelectionInterval(anchor, lead);
			}
		}

		@Override
		public void setSelectedIndex(int index) {
			if (!ColetarMaterial.executandoRefresh) {
				super.setSelectedIndex(index);
			}
		}

		@Override
		public void setSelectedIndices(int[] indices) {
			if (!ColetarMaterial.executandoRefresh) {
				super.setSelectedIndices(indices);
			}
		}
	};
	/**
	 * Same guard as tableUrgente; both lists must be changed together to keep urgent and normal
	 * behaviour the same.
	 */
	public final JList tableNormal = new JList() {
		@Override
		public void setSelectedValue(Object anObject, boolean shouldScroll) {
			if (!ColetarMaterial.executandoRefresh) {
				super.setSelectedValue(anObject, shouldScroll);
			}
		}

		@Override
		public void addSelectionInterval(int anchor, int lead) {
			if (!ColetarMaterial.executandoRefresh) {
				super.addSelectionInterval(anchor, lead);
			}
		}

		@Override
		public void setSelectedIndex(int index) {
			if (!ColetarMaterial.executandoRefresh) {
				super.setSelectedIndex(index);
			}
		}

		@Override
		public void setSelectedIndices(int[] indices) {
			if (!ColetarMaterial.executandoRefresh) {
				super.setSelectedIndices(indices);
			}
		}
	};

	protected final JLabel labelUsuarioReq = new JLabel("Usuário:");
	protected final JLabel labelVUsuarioReq = new JLabel();
	protected final JLabel labelConvenio = new JLabel("Convênio:");
	protected final JLabel labelVConvenio = new JLabel();
	protected final JLabel labelMedico = new JLabel("Médico:");
	protected final JLabel labelVMedico = new JLabel();
	protected final JButton buttonBiometria = new JButton("Impressão digital");
	protected final JLabel labelSexo = new JLabel("Sexo:");
	protected final TAvisoLabel labelVSexo = new TAvisoLabel();

	public JLabel labelClinicos = new JLabel("Clínicos:");
	public JTextArea txtClinicos = new JTextArea();
	public JScrollPane scrollClinicos = new JScrollPane(txtClinicos);
	/**
	 * Starts empty with a red border.
	 */
	public final JLabel labelMultiguia = ComponenteFactory.novoJLabel("",null,BorderFactory.createLineBorder(Color.RED));
	//--------------------------------------------------------------------------
	private JLabel labelObsColeta = new JLabel("Observações de coleta");
	public JPanel panelObsColeta = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, labelObsColeta);
	//--------------------------------------------------------------------------
	protected MostrarObsDescricao mostrarObsDescricao = new MostrarObsDescricao(this);
	protected final JPanel panelBotoesA = new JPanel(new FlowLayout(FlowLayout.LEFT));
	protected final JPanel panelBotoesB = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	protected final JButton buttonSalvar = new JButton("Salvar");
	protected final JButton buttonCancelar = new JButton("Cancelar");
	protected final JButton buttonFechar = new JButton("Fechar");
	protected final JButton buttonNaoColetado = new JButton("Não coletado");
	protected final JLabel labelRequisicao = new JLabel("Requisição:");
	/**
	 * Takes eight columns in width for the requisition code.
	 */
	protected final TTextField txtCodRequisicao = new TTextField(8, 1);
	protected final JLabel labelIdade = new JLabel("Idade:");
	protected final JLabel labelVSituacao = new JLabel();
	protected final JLabel labelSituacao = new JLabel("Situação:");
	protected final JLabel labelVUsuario = new JLabel();
	protected final JLabel labelUsuario = new JLabel("Usuário:");
	protected final JLabel labelVDataHora = new JLabel();
	protected final JLabel labelDataHora = new JLabel("Data/Hora:");
	protected final TAvisoLabel labelVPaciente = new TAvisoLabel();
	protected final JLabel labelVIdade = new JLabel();
	protected final JPanel panelExame = new JPanel(new BorderLayout());
	protected final JPanel panelNormal = new JPanel(new BorderLayout());
	protected final JPanel panelUrgente = new JPanel(new BorderLayout());
	protected final JPanel panelInfo = new JPanel(new BorderLayout());
	protected final JPanel panelColetor = new JPanel(null);
	protected final JPanel panelBotoes = new JPanel(new BorderLayout());
	protected final JTextArea txtInfo = new JTextArea();
	protected final JButton buttonPergunta = new JButton("Perguntas");
	protected final JButton buttonNotificacao = new JButton("Notificação");
	protected final JPanel panelPergunta = new JPanel(new FlowLayout());
	protected final RenderColetarMaterial renderUrgente = new RenderColetarMaterial();
	protected final RenderColetarMaterial renderNormal = new RenderColetarMaterial();
	protected final DefaultListModel modeloUrgente = new DefaultListModel();
	protected final DefaultListModel modeloNormal = new DefaultListModel();
	/**
	 * Static like tableExame, so row data is shared by all instances.
	 */
	protected static final ModeloGridTable modeloExame = new ModeloGridTable(new String[]{"Código", "Mat.", "Exame"});
	protected final JScrollPane scrollUrgente = new JScrollPane(tableUrgente);
	protected final JScrollPane scrollNormal = new JScrollPane(tableNormal);
	protected final JScrollPane scrollExame = new JScrollPane(tableExame);
	protected final JScrollPane scrollInfo = new JScrollPane(txtInfo);
	protected final JButton buttonColetarTodos = new JButton("Coletar todos");
	//--------------------------------------------------------------------------
	protected final JToggleButton buttonChamar = new JToggleButton("Chamar");
	/**
	 * The form itself handles the button's actions, with 'p' as the mnemonic.
	 */
	protected final JButton buttonOpcoes = ComponenteFactory.novoJButton("Opções \u25BC", 'p', this);
	protected final JPopupMenu popMenu = new JPopupMenu();
	protected final JMenuItem itemFiltroEstacoes = ComponenteFactory.novoJMenuItem("Estações", this);
	protected final JMenuItem itemFiltroColeta = ComponenteFactory.novoJMenuItem("Coleta", this);
	protected final JMenuItem itemFiltroConvenios = ComponenteFactory.novoJMenuItem("Convênios", this);
	protected final JMenu menuFiltro = new JMenu("Filtro");
	protected final JMenuItem itemEstornar = ComponenteFactory.novoJMenuItem("Estornar", this);
	protected final JMenuItem itemObs = ComponenteFactory.novoJMenuItem("Observações", this);
	protected final JMenuItem itemRecoleta = ComponenteFactory.novoJMenuItem("Recoleta", this);
	protected final JMenuItem itemMarcarExterno = ComponenteFactory.novoJMenuItem("Marcar como material externo", this);
	protected final JMenuItem itemSituacoesConsiderarUrgente = ComponenteFactory.novoJMenuItem("Situações para considerar como urgente", this);
	protected final JMenuItem itemImagens = ComponenteFactory.novoJMenuItem("Imagens", this);
	protected final JMenu menuImprimir = new JMenu("Imprimir");
	protected final JMenuItem itemImprimirComprovante = ComponenteFactory.novoJMenuItem("Comprovante", this);
	protected final JMenuItem itemImprimirCapa = ComponenteFactory.novoJMenuItem("Capa", this);
	protected final JMenuItem itemImprimirRecibo = ComponenteFactory.novoJMenuItem("Recibo", this);
	protected final JMenuItem itemImprimirAnexo = ComponenteFactory.novoJMenuItem("Anexo", this);
	protected final JMenuItem itemImprimirEtqColeta = ComponenteFactory.novoJMenuItem("Etiqueta de coleta", this);
	protected final JMenuItem itemImprimirEtqTriagem = ComponenteFactory.novoJMenuItem("Etiqueta de triagem", this);
	protected final JMenuItem itemImprimirEtqColetaExame = ComponenteFactory.novoJMenuItem("Etiqueta de coleta (selecionada)", this);
	protected final JMenuItem itemImprimirEtqTriagemExame = ComponenteFactory.novoJMenuItem("Etiqueta de triagem (selecionada)", this);
	protected final JMenuItem itemImprimirAnexoCobranca = ComponenteFactory.novoJMenuItem("Anexo de cobrança", this);
	protected final JMenu itemTermoConsentimento = new JMenu("Termo de consentimento");
	protected final JCheckBoxMenuItem itemOrdenarPorDataAlteracao = new JCheckBoxMenuItem("Ordenar requisições por data de alteração");
	protected final JCheckBoxMenuItem itemIgnorarBoxColeta = new JCheckBoxMenuItem("Não solicitar box de coleta ao chamar o paciente");
	//--------------------------------------------------------------------------

	private JPopupMenu menuNotificacao = new JPopupMenu();
	private JMenuItem itemResponderNotificacao = new JMenuItem("Responder");
	private JMenuItem itemVisualizarNotificacao = new JMenuItem("Visualizar");
	private JMenuItem itemImprimirNotificacao = new JMenuItem("Imprimir");

	protected JPopupMenu menuSenha = new JPopupMenu();
	protected final JMenuItem itemSolicitarAtendimento = new JMenuItem("Solicitar Atendimento");
	protected final JMenuItem itemSolicitarFila = new JMenuItem("Solicitar Fila");
	protected final JMenuItem itemRepetirUltimaSenha = new JMenuItem("Repetir Última Senha");
	protected final JMenuItem itemChamarPacientePorNome = new JMenuItem("Chamar Paciente pelo Nome");

	protected JMenuItem itemUtilizarSenha = new JMenuItem();

	protected JButton buttonSenha = new JButton("Senha \u25bc");

	protected final LabelSenhaSolicitada lblSenhaGerada = new LabelSenhaSolicitada(true);

	public final JPopupMenu menuPerguntas = new JPopupMenu();
	public final JMenuItem itemResponder = new JMenuItem("Responder");
	public final JMenuItem itemVisualizar = new JMenuItem("Visualizar");

	public final JLabel labelFoto = new JLabel("");
	public final JLabel labelCamera = new JLabel(ImagemUtils.carregaImagemEvtevex("cam.gif"));
	public ImageIcon fotoPaciente = null;
	public final JPanel panelFotoPaciente = new JPanel(new BorderLayout());

	public int status = 1;

	/**
	 * Chave do parametro de usuario que indica se ordena por alteração
	 */
	public final String ORDENAR_POR_ALTERACAO = "ColetarMaterial.ordenarPorAlteracao";

	/**
	 * Indices into the exam rows, from 0 to 18. Only 0 to 2 carry headers in modeloExame.
	 */
	protected static final int COLUNA_EXAME_CODIGO = 0;
	protected static final int COLUNA_EXAME_MATERIAL = 1;
	protected final int COLUNA_EXAME_DESCRICAO = 2;
	protected final int COLUNA_EXAME_INFO = 3;
	protected static final int COLUNA_EXAME_USUARIO = 4;
	protected static final int COLUNA_EXAME_DATA = 5;
	protected final int COLUNA_EXAME_EXTERNO = 6;
	protected static final int COLUNA_EXAME_PERGUNTA = 7;
	protected static final int COLUNA_EXAME_SITUACAO = 8;
	protected final int COLUNA_EXAME_ALTERAR_COLETADO = 9;
	protected static final int COLUNA_EXAME_ALTERADO = 10;
	protected final int COLUNA_EXAME_CONVENIO = 11;
	protected final int COLUNA_EXAME_ETIQUETA_COLETA_IMPRESSA = 12;
	protected static final int COLUNA_EXAME_DADOS_EXAME_REQUISICAO = 13;
	protected static final int COLUNA_EXAME_SITUACAO_ANTERIOR = 14;
	protected static final int COLUNA_EXAME_CODIGO_MOTIVO_RECOLETA = 15;
	protected static final int COLUNA_EXAME_MOTIVO_RECOLETA = 16;
	protected static final int COLUNA_ACAO_CANCELAR_RECOLETA = 17;
	//Indice da coluna da tabela de exames com os dados da notificação do exame
	protected static final int COLUNA_EXAME_DADOS_EXAME_NOTIFICAO = 18;
	protected static final String EXTERNO = "*";

	/**
	 * Parsing drops the leading zero: "0200600101" becomes 200600101, so these codes are plain
	 * numbers and only their numeric value matters. None of these fields is final, so any of them
	 * can be reassigned after construction.
	 */
	protected long ACESSO_COLETAR = Long.parseLong("0200600101");
	protected long ACESSO_COLETAR_TODOS = Long.parseLong("0200600102");
	protected long ACESSO_ALTERAR_RESPOSTA = Long.parseLong("0200600103");
	public static long ACESSO_DESMARCAR_COLETADO = Long.parseLong("0200600104");
	protected long ACESSO_FILTRO = Long.parseLong("0200600105");
	protected long ACESSO_ESTORNAR = Long.parseLong("0200600106");
	protected long ACESSO_IGNORAR_COLETOR = Long.parseLong("0200600107");
	protected long ACESSO_ALTERAR_OBS = Long.parseLong("0200600108");
	protected long ACESSO_IMPRIMIR_COMPROVANTE = Long.parseLong("0200600109");
	protected long ACESSO_IMPRIMIR_ANEXO = Long.parseLong("0200600110");
	protected long ACESSO_IMPRIMIR_CAPA = Long.parseLong("0200600111");
	protected long ACESSO_IMPRIMIR_RECIBO = Long.parseLong("0200600112");
	protected long ACESSO_IMPRIMIR_ETQ_COLETA = Long.parseLong("0200600113");
	protected long ACESSO_IMPRIMIR_ETQ_TRIAGEM = Long.parseLong("0200600114");
	protected long ACESSO_IMPRIMIR_ETQ_COLETA_SELECIONADA = Long.parseLong("0200600115");
	protected long ACESSO_IMPRIMIR_ETQ_TRIAGEM_SELECIONADA = Long.parseLong("0200600116");
	protected long ACESSO_RECOLETA = Long.parseLong("0200600117");
	protected long ACESSO_IMPRIMIR_ANEXO_COBRANCA = Long.parseLong("0200600118");
	protected long ACESSO_NAO_VISUALIZAR_REQUISICAO_CONVENIO_APOIADO = Long.parseLong("0200600119");
	protected long ACESSO_NAO_ALTERAR_SITUACAO_SEM_ETIQUETA_IMPRESSA = Long.parseLong("0200600120");
	protected long ACESSO_MARCAR_EXTERNO = Long.parseLong("0200600121");
	protected static long ACESSO_NAO_RECEBER_MATERIAL_EM_RECOLETA = Long.parseLong("0200600122");
	protected static long ACESSO_TERMO_CONSENTIMENTO = Long.parseLong("0200600123");

	/**
	 * Evaluated once when the form is built, so a permission change later in the session does not
	 * reach this form. Instance initializers run in declaration order, so this works only because
	 * ACESSO_ALTERAR_RESPOSTA is declared above; placed before it, this line would pass 0.
	 */
	protected boolean alterarResposta = Acesso.getAcesso(ACESSO_ALTERAR_RESPOSTA);
	/**
	 * Captured at construction; a later change to Variaveis.login does not update it.
	 */
	protected String loginColetor = Variaveis.login;
	/**
	 * A missing local parameter gives an empty filter; a present one contributes only its "filtro"
	 * entry. The same rule applies to the three filters below.
	 */
	protected String filtroEstacoes = ParametrosLocais.getParametro("filtroEstacoes") != null ?
			StringUtil.getValor(ParametrosLocais.getParametro("filtroEstacoes"), "filtro") : "";
	protected String filtroColeta = ParametrosLocais.getParametro("filtroColeta") != null ?
			StringUtil.getValor(ParametrosLocais.getParametro("filtroColeta"), "filtro") : "";
	/**
	 * Reads the local parameter "filtroConvenio", singular; whatever saves this filter must write
	 * that exact key.
	 */
	protected String filtroConvenios = ParametrosLocais.getParametro("filtroConvenio") != null ?
			StringUtil.getValor(ParametrosLocais.getParametro("filtroConvenio"), "filtro") : "";
	protected String filtroSituacoesConsiderarUrgente = ParametrosLocais.getParametro("filtroSituacoesConsiderarUrgente") != null ?
			StringUtil.getValor(ParametrosLocais.getParametro("filtroSituacoesConsiderarUrgente"), "filtro") : "";
	protected String biometriaPaciente = null;
	protected String integracaoHospital = null;	
	protected Date dataHoraColetaNovosExames = null;
	//--------------------------------------------------------------------------
	public ThreadDados thread = null;
	private DadosConvenios dadosConvenio = null;
	/**
	 * Starts as an empty string, not null, so string methods can be called on it before any value
	 * is set.
	 */
	private String codigoDestino = "";
	public String observacaoSelecionada = "";
	public boolean acaoCancelar = false;
	String motivoRecoleta = "";
	/**
	 * Defaults to 0 alongside an empty motivoRecoleta until a recollection reason is chosen.
	 */
	int codigoMotivo = 0;
	public String situacao = "";

	//--------------------------------------------------------------------------
	public ColetarMaterial() {
		// Any exception from the three setup steps is shown through ErrorLogger and not rethrown.
		// The form is still constructed, with the remaining steps skipped; a failure in jbInit,
		// for example, leaves the access rules and the saved ordering unapplied.
		try {
			jbInit();
			defineAcessos();
			// Must run after jbInit and defineAcessos. It calls into thread, which is null at
			// field initialization, so whatever assigns thread has to happen before this call.
			carregarOrdemPorAlteracao();
		} 
		catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(),
					ex.getStackTrace(), "ColetarMaterial (143)");
		}
	}
	/**
	 * Carrega o parametro usuario se ordena por alteração ou não.
	 */
	protected void carregarOrdemPorAlteracao(){
		// The parameter is a per-user string whose "ordenarporalteracao" entry holds the flag; any
		// code that saves it must keep that entry name.
		String parametros = ParametrosUsuarios.getValor(ORDENAR_POR_ALTERACAO);
		//Verifica se o parametro foi salvo
		if (!Funcoes.textoVazio(parametros)) {
			String tmp = StringUtil.getValor(parametros, "ordenarporalteracao");
			if(!Funcoes.textoVazio(tmp))
				itemOrdenarPorDataAlteracao.setSelected(Boolean.valueOf(tmp));
			//Seta o parametro salvo na Thread
			thread.setOrdenarPorDataAlteracao(itemOrdenarPorDataAlteracao.isSelected());
		}

	}
	/**
	 * The popup lists items in the order of these add calls. The filter menu and the
	 * urgent-situations item appear only with ACESSO_FILTRO. Estornar, recoleta and marcar externo
	 * each need their own access. Everything else always appears. The filter items are still added
	 * to menuFiltro below, which then exists but is not on the popup. Calling this again moves the
	 * items instead of duplicating them, since Swing removes a component from its previous parent
	 * when it is added.
	 */
	protected void montaMenuOpcoes() {
		if (Acesso.getAcesso(ACESSO_FILTRO)) {
			menuFiltro.setName("menuFiltro");
			popMenu.add(menuFiltro);
			itemSituacoesConsiderarUrgente.setName("itemSituacoesConsiderarUrgente");
			popMenu.add(itemSituacoesConsiderarUrgente);
		}
		if (Acesso.getAcesso(ACESSO_ESTORNAR)) {
			popMenu.add(itemEstornar);
			itemEstornar.setName("itemEstornar");
		}
		if (Acesso.getAcesso(ACESSO_RECOLETA)) {
			popMenu.add(itemRecoleta);
			itemRecoleta.setName("itemRecoleta");
		}
		if (Acesso.getAcesso(ACESSO_MARCAR_EXTERNO)) {
			popMenu.add(itemMarcarExterno);
			itemMarcarExterno.setName("itemMarcarExterno");
		}
		popMenu.add(itemImagens);
		itemImagens.setName("itemImagens");

		popMenu.add(itemObs);
		itemObs.setName("itemObs");

		popMenu.add(itemIgnorarBoxColeta);
		itemIgnorarBoxColeta.setName("itemIgnorarBoxColeta");

		popMenu.add(itemOrdenarPorDataAlteracao);
		itemOrdenarPorDataAlteracao.setName("itemOrdenarPorDataAlteracao");

		popMenu.add(menuImprimir);
		menuImprimir.setName("menuImprimir");

		menuImprimir.add(itemImprimirComprovante);
		itemImprimirComprovante.setName("itemImprimirComprovante");
		menuImprimir.add(itemImprimirAnexo);
		itemImprimirAnexo.setName("itemImprimirAnexo");
		menuImprimir.add(itemImprimirCapa);
		itemImprimirCapa.setName("itemImprimirCapa");
		menuImprimir.add(itemImprimirRecibo);
		itemImprimirRecibo.setName("itemImprimirRecibo");
		menuImprimir.add(itemImprimirEtqColeta);
		itemImprimirEtqColeta.setName("itemImprimirEtqColeta");
		menuImprimir.add(itemImprimirEtqTriagem);
		itemImprimirEtqTriagem.setName("itemImprimirEtqTriagem");
		menuImprimir.add(itemImprimirEtqColetaExame);
		itemImprimirEtqColetaExame.setName("itemImprimirEtqColetaExame");
		menuImprimir.add(itemImprimirEtqTriagemExame);
		itemImprimirEtqTriagemExame.setName("itemImprimirEtqTriagemExame");
		menuImprimir.add(itemImprimirAnexoCobranca);
		itemImprimirAnexoCobranca.setName("itemImprimirAnexoCobranca");
		menuImprimir.add(itemTermoConsentimento);
		itemTermoConsentimento.setName("itemTermoConsentimento");

		menuFiltro.add(itemFiltroEstacoes);
		itemFiltroEstacoes.setName("itemFiltroEstacoes");
		menuFiltro.add(itemFiltroColeta);
		itemFiltroColeta.setName("itemFiltroColeta");
		menuFiltro.add(itemFiltroConvenios);
		itemFiltroConvenios.setName("itemFiltroConvenios");
	}

}

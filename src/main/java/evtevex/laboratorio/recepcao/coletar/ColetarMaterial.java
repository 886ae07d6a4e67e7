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
import evtevex.comum.ParametrosGerais;
import evtevex.comum.dados.DadosExameRequisicao;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.informacao.InfoExame;
import evtevex.comum.informacao.InfoRequisicao;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.recepcao.selecionarimagem.SelecionarImagem;
import evtevex.laboratorio.recepcao.util.RenderizarExameColeta;
import evtevex.util.ScreenUtil;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import evtevex.comum.Conexao;
import evtevex.integracao.painelsenhas.ChamadaPaciente;
import evtevex.integracao.painelsenhas.InformacaoSenha;
import evtevex.integracao.painelsenhas.PainelSenhas;
import evtevex.integracao.painelsenhas.SolicitarFila;
import evtevex.integracao.painelsenhas.dto.FilaTotemDTO;
import evtevex.integracao.painelsenhas.dto.SenhaGeradaDTO;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.impressao.ImprimirTermoConsentimento;
import evtevex.laboratorio.util.impressao.notificacao.NotificacaoService;
import evtevex.service.cadastro.auxiliares.TermoConsentimentoService;
import java.awt.Dimension;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import javax.swing.SwingUtilities;
import evtevex.comum.Pesquisas;
import evtevex.util.DBUtil;
import evtevex.util.DialogoFiltro;
import java.awt.Rectangle;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import evtevex.comum.Tipos;
import evtevex.laboratorio.recepcao.Requisicao;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.ConvenioUtil;
import evtevex.util.ExameUtil;
import evtevex.apoio.util.Util;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.sistemas.ghosp.IntegracaoHospitalGHosp;
import evtevex.integracaohospitais.sistemas.sigh.IntegracaoHospitalSigh;
import evtevex.integracaohospitais.util.FabricaIntegracaoHospital;
import evtevex.integracaohospitais.util.salux.service.SaluxService;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.recepcao.util.SolicitarMotivoRecoleta;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.laboratorio.util.PushUtil;
import evtevex.laboratorio.util.SMSUtil;
import evtevex.laboratorio.util.TipoPush;
import evtevex.laboratorio.util.TipoWhatsapp;
import evtevex.laboratorio.util.WhatsAppUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.interfaceamento.ExportarInterface;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.Biometria;
import java.awt.Window;
import org.apache.commons.codec.binary.Base64;
import evtevex.comum.informacao.InfoPerguntaExameRequisicao;
import evtevex.laboratorio.util.impressao.ImprimirEtiquetasColetaTriagem;
import javax.swing.Timer;
import javax.swing.JOptionPane;
import java.util.EventObject;

public class ColetarMaterial extends FrmPadrao implements ActionListener, ThreadFinalizadaListener {

	/**
	 * Access code checked by possuiAcesso; when the user holds it, jbInit adds the password-panel
	 * button and its label to the left button bar.
	 */
	private static final long ACESSO_PAINEL_ATENDIMENTO = Long.parseLong("0000600000");
	//--------------------------------------------------------------------------
	public static boolean executandoRefresh = false;
	/**
	 * Raised only for the duration of a list-selection handler, so code reached from that handler
	 * can tell it is running as part of loading a requisition into the screen.
	 */
	public static boolean isCarregandoRequisicao = false;
	/**
	 * Static, like modeloExame, so every instance of this screen and the static helper
	 * atualizaObjetosExames work on one shared exam table.
	 */
	public static final JTable tableExame = new JTable();
	/**
	 * Box value stored when the patient is called without choosing a box, either because
	 * itemIgnorarBoxColeta is ticked or because the box dialog returned null.
	 */
	public static String TEXTO_APENAS_CHAMADO = "**";
	/**
	 * Opens the requisition search; controlaCampos(boolean) enables it together with the code
	 * field.
	 */
	protected JButton buttonPesquisaRequisicao = ComponenteFactory.novoJButton(null, true);

	public final JPanel panelCentro = new JPanel(null);
	/**
	 * Last requisition picked from either list. Its code is compared to set trocouRequisicao, and
	 * it later supplies the patient code for consent-term printing and the convenio and
	 * integration identifiers used in salvar.
	 */
	private static DadosRequisicao requisicaoTemp = null;
	/**
	 * True when the latest list selection has a different requisition code from requisicaoTemp,
	 * false when the same requisition was selected again.
	 */
	private boolean trocouRequisicao = false;

	// Listas que ignoram mudanças de seleção enquanto um refresh está em andamento
	public final JList tableUrgente = new JList() {
		// Each setter checks the shared static flag at call time. Selections made by code or by
		// the user while the thread is rebuilding the model are discarded, so they never fire the
		// listener that loads a requisition.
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
	 * Same guard as tableUrgente. The setSelectedIndex calls in posicionaCodigo are therefore
	 * ignored during a refresh, while clearSelection on the selection model, as used by
	 * limpaCampos and the selection updaters, is not guarded.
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
	 * Red-bordered label shown only when RecepcaoUtil.verificaMultiGuias returns guide numbers.
	 * While it is visible, posicionaComponentes moves the right-hand panels down by 22 pixels to
	 * make room for it.
	 */
	public final JLabel labelMultiguia = ComponenteFactory.novoJLabel("",null,BorderFactory.createLineBorder(Color.RED));
	//--------------------------------------------------------------------------
	private JLabel labelObsColeta = new JLabel("Observações de coleta");
	/**
	 * Hidden until piscarObs receives a non-null observation. The label inside it blinks through
	 * the piscar timer and passes mouse events to MostrarObsDescricao.
	 */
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
	 * Holds the code of the requisition on screen. requisicaoSelecionada, salvar and the print
	 * actions parse it as a long, so it must stay numeric while a requisition is loaded.
	 */
	protected final TTextField txtCodRequisicao = new TTextField(8, TTextField.INTEIRO);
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
	/**
	 * Separate renderers for the two lists, so that only the urgent list can be told to show
	 * situations.
	 */
	protected final RenderColetarMaterial renderUrgente = new RenderColetarMaterial();
	protected final RenderColetarMaterial renderNormal = new RenderColetarMaterial();
	/**
	 * Filled by ThreadDados. achaObjetoRequisicao, removerObjetoRequisicao and
	 * removeRequisicaoGrid search both models by requisition code.
	 */
	protected final DefaultListModel modeloUrgente = new DefaultListModel();
	protected final DefaultListModel modeloNormal = new DefaultListModel();
	/**
	 * Built with three header names, while the rows added in atualizaObjetosExames carry 19 values
	 * addressed through the COLUNA_* indices. Several methods assume that columns 8, 12 and 13
	 * hold a value on every row.
	 */
	protected static final ModeloGridTable modeloExame = new ModeloGridTable(new String[]{"Código", "Mat.", "Exame"});
	protected final JScrollPane scrollUrgente = new JScrollPane(tableUrgente);
	protected final JScrollPane scrollNormal = new JScrollPane(tableNormal);
	protected final JScrollPane scrollExame = new JScrollPane(tableExame);
	protected final JScrollPane scrollInfo = new JScrollPane(txtInfo);
	protected final JButton buttonColetarTodos = new JButton("Coletar todos");
	//--------------------------------------------------------------------------
	protected final JToggleButton buttonChamar = new JToggleButton("Chamar");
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
	/**
	 * Submenu that is filled with one item per consent term when a requisition is selected, and
	 * emptied when no list row is selected.
	 */
	protected final JMenu itemTermoConsentimento = new JMenu("Termo de consentimento");
	/**
	 * Persisted per user under ORDENAR_POR_ALTERACAO and pushed to the refresh thread on every
	 * change.
	 */
	protected final JCheckBoxMenuItem itemOrdenarPorDataAlteracao = new JCheckBoxMenuItem("Ordenar requisições por data de alteração");
	/**
	 * Persisted per station as ignorarBoxColetarMaterial. When it is ticked, chamarPaciente stores
	 * the double-asterisk marker instead of asking for a box.
	 */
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

	/**
	 * Its text is rebuilt from the current password identifier each time the Senha menu opens.
	 */
	protected JMenuItem itemUtilizarSenha = new JMenuItem();

	protected JButton buttonSenha = new JButton("Senha \u25bc");

	/**
	 * Shown next to the buttons while a password is in use. Its removal listener, registered in
	 * montaListener, takes it off the bar and resets the global password data.
	 */
	protected final LabelSenhaSolicitada lblSenhaGerada = new LabelSenhaSolicitada(true);

	public final JPopupMenu menuPerguntas = new JPopupMenu();
	public final JMenuItem itemResponder = new JMenuItem("Responder");
	public final JMenuItem itemVisualizar = new JMenuItem("Visualizar");

	public final JLabel labelFoto = new JLabel("");
	public final JLabel labelCamera = new JLabel(ImagemUtils.carregaImagemEvtevex("cam.gif"));
	/**
	 * Decoded patient photo. When it is null, the camera icon is hidden; when it is set,
	 * posicionaComponentes shortens the patient label by 20 pixels to fit the icon.
	 */
	public ImageIcon fotoPaciente = null;
	public final JPanel panelFotoPaciente = new JPanel(new BorderLayout());

	public int status = 1;

	/**
	 * Chave do parametro de usuario que indica se ordena por alteração
	 */
	public final String ORDENAR_POR_ALTERACAO = "ColetarMaterial.ordenarPorAlteracao";

	/**
	 * Indices into modeloExame rows, in the order of the array built in atualizaObjetosExames.
	 * Most methods use the bare numbers rather than these names, so moving a column means changing
	 * both the names and those numbers.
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
	/**
	 * Marker written to column 6 for external material; the same character marks a pending change
	 * in column 10.
	 */
	protected static final String EXTERNO = "*";

	/**
	 * Access codes passed to Acesso.getAcesso to show or allow individual actions of this screen.
	 */
	protected long ACESSO_COLETAR = Long.parseLong("0200600101");
	protected long ACESSO_COLETAR_TODOS = Long.parseLong("0200600102");
	protected long ACESSO_ALTERAR_RESPOSTA = Long.parseLong("0200600103");
	/**
	 * When the user holds this access, loaded exams that already have a material date remain
	 * editable (column 9 holds the asterisk) even when their situation is empty.
	 */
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
	/**
	 * Controls whether the consent-term submenu is visible, and is passed to the term printer.
	 */
	protected static long ACESSO_TERMO_CONSENTIMENTO = Long.parseLong("0200600123");

	/**
	 * Evaluated once at construction. habilitaResposta uses it to keep Responder visible even when
	 * an answer already exists.
	 */
	protected boolean alterarResposta = Acesso.getAcesso(ACESSO_ALTERAR_RESPOSTA);
	protected String loginColetor = Variaveis.login;
	/**
	 * Each filter is kept in the local parameters wrapped as <filtro>…</filtro>. An absent
	 * parameter gives an empty string, which means no filter.
	 */
	protected String filtroEstacoes = ParametrosLocais.getParametro("filtroEstacoes") != null ?
			StringUtil.getValor(ParametrosLocais.getParametro("filtroEstacoes"), "filtro") : "";
	protected String filtroColeta = ParametrosLocais.getParametro("filtroColeta") != null ?
			StringUtil.getValor(ParametrosLocais.getParametro("filtroColeta"), "filtro") : "";
	protected String filtroConvenios = ParametrosLocais.getParametro("filtroConvenio") != null ?
			StringUtil.getValor(ParametrosLocais.getParametro("filtroConvenio"), "filtro") : "";
	protected String filtroSituacoesConsiderarUrgente = ParametrosLocais.getParametro("filtroSituacoesConsiderarUrgente") != null ?
			StringUtil.getValor(ParametrosLocais.getParametro("filtroSituacoesConsiderarUrgente"), "filtro") : "";
	/**
	 * Fingerprint data of the patient on screen. A non-empty value enables the biometry button and
	 * makes exams that require biometry ask for verification.
	 */
	protected String biometriaPaciente = null;
	/**
	 * Integration payload of the requisition on screen. The hospital integration blocks in salvar
	 * run only when it is non-empty.
	 */
	protected String integracaoHospital = null;	
	/**
	 * Collection time shared by every row collected before the next save or clear. It is set on
	 * the first collection, used in the update and the web export, and reset by limpaCampos.
	 */
	protected Date dataHoraColetaNovosExames = null;
	//--------------------------------------------------------------------------
	public ThreadDados thread = null;
	/**
	 * Convenio and destination of the requisition on screen, set by mostraDadosRequisicao and
	 * reset by limpaCampos.
	 */
	private DadosConvenios dadosConvenio = null;
	private String codigoDestino = "";
	/**
	 * Observation of the requisition on screen. mostraDadosRequisicao sets it, and it is replaced
	 * when the observation dialog is accepted.
	 */
	public String observacaoSelecionada = "";
	/**
	 * Becomes true once a recollection-reason dialog is cancelled or returns with its
	 * mark-recollection option, and is written into column 17 of that row; jbInit resets it.
	 */
	public boolean acaoCancelar = false;
	String motivoRecoleta = "";
	/**
	 * Reason code from the latest recollection dialog. salvar writes it into column 15 of every
	 * newly recollected row while it is above 0.
	 */
	int codigoMotivo = 0;
	/**
	 * Written by the Recoleta handler with the situation it is currently checking.
	 */
	public String situacao = "";

	//--------------------------------------------------------------------------
	public ColetarMaterial() {
		try {
			jbInit();
			defineAcessos();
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
		// The stored value has the form <ordenarporalteracao>true</ordenarporalteracao>, as
		// written by the menu listener in jbInit. A missing or empty tag leaves the checkbox as it
		// is, and only a saved parameter pushes the state to the thread.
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
	 * The filter submenu and the urgent-situation dialog need the filter access, while Estornar,
	 * Recoleta and Marcar externo each need their own access. Images, observations, the two
	 * checkboxes and the Imprimir submenu are always added; controlaOpcoes later hides individual
	 * print entries by access.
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



	/**
	 * Configurando componentes
	 */
	public void jbInit() throws Exception {
		// Builds the null-layout centre panel and wires the listeners and shortcuts. Near the end
		// it starts the refresh thread through buscaDados, so every field read by the thread or
		// the list listeners must be initialised before this runs.
		setName("ColetarMaterial");
		labelObsColeta.addMouseListener(mostrarObsDescricao);
		setLayout(new BorderLayout());
		panelObsColeta.setVisible(false);
		Funcoes.criaBarraDescricao(this, "Coleta de material",
				"Coleta de materiais", "recepcao/coleta_material.jpg",
				this.labelFoto);
		add(panelCentro, BorderLayout.CENTER);
		add(panelBotoes, BorderLayout.SOUTH);
		panelUrgente.add(scrollUrgente, BorderLayout.CENTER);
		panelNormal.add(scrollNormal, BorderLayout.CENTER);
		panelExame.add(scrollExame, BorderLayout.CENTER);
		panelExame.add(panelObsColeta, BorderLayout.SOUTH);
		panelInfo.add(scrollInfo, BorderLayout.CENTER);
		panelInfo.add(panelPergunta, BorderLayout.SOUTH);
		panelBotoes.add(panelBotoesA, BorderLayout.WEST);
		panelBotoes.add(panelBotoesB, BorderLayout.EAST);
		panelBotoesB.add(buttonColetarTodos);
		buttonColetarTodos.setName("buttonColetarTodos");
		panelBotoesB.add(buttonSalvar);
		buttonSalvar.setName("buttonSalvar");
		panelBotoesB.add(buttonCancelar);
		buttonCancelar.setName("buttonCancelar");
		panelBotoesB.add(buttonFechar);
		buttonFechar.setName("buttonFechar");
		panelBotoesA.add(buttonOpcoes);
		buttonOpcoes.setName("buttonOpcoes");
		panelBotoesA.add(buttonChamar);
		buttonChamar.setName("buttonChamar");
		panelBotoesA.add(buttonBiometria);
		buttonBiometria.setName("buttonBiometria");
		// The password button and label are added only for users with the panel access;
		// utilizarSenha adds the label again later when a password is chosen.
		if (possuiAcesso()) {
			panelBotoesA.add(buttonSenha);
			panelBotoesA.add(lblSenhaGerada);
		}
		panelCentro.add(panelUrgente);
		panelCentro.add(panelNormal);
		panelCentro.add(panelExame);
		panelCentro.add(panelColetor);
		panelCentro.add(panelInfo);
		panelColetor.add(labelSituacao);
		panelColetor.add(labelVSituacao);
		panelColetor.add(labelUsuario);
		panelColetor.add(labelVUsuario);
		panelColetor.add(labelDataHora);
		panelColetor.add(labelVDataHora);
		panelColetor.add(buttonNaoColetado);
		buttonNaoColetado.setName("buttonNaoColetado");
		panelCentro.add(labelRequisicao);
		panelCentro.add(txtCodRequisicao);
		txtCodRequisicao.setName("txtCodRequisicao");
		panelCentro.add(buttonPesquisaRequisicao);
		buttonPesquisaRequisicao.setName("buttonPesquisaRequisicao");
		panelCentro.add(labelVPaciente);
		panelCentro.add(labelCamera);
		panelCentro.add(labelIdade);
		panelCentro.add(labelVIdade);
		panelCentro.add(labelSexo);
		panelCentro.add(labelVSexo);
		panelCentro.add(labelUsuarioReq);
		panelCentro.add(labelVUsuarioReq);
		panelCentro.add(labelClinicos);
		panelCentro.add(scrollClinicos);
		panelCentro.add(labelConvenio);
		panelCentro.add(labelVConvenio);
		panelCentro.add(labelMedico);
		panelCentro.add(labelVMedico);
		panelCentro.add(labelMultiguia);
		labelMultiguia.setVisible(false);
		labelMultiguia.setHorizontalAlignment(SwingConstants.CENTER);
		labelMultiguia.setForeground(Color.RED);
		txtClinicos.setBackground(labelVMedico.getBackground());
		txtClinicos.setName("txtClinicos");
		txtClinicos.setLineWrap(true);
		txtClinicos.setEditable(false);
		txtClinicos.setWrapStyleWord(true);
		scrollClinicos.setBorder(null);
		labelVUsuario.setToolTipText("F4 - alterar coletor");
		buttonChamar.addActionListener(this);
		buttonChamar.setName("buttonChamar");
		buttonSenha.addActionListener(this);
		buttonSenha.setName("buttonSenha");
		menuSenha.setName("menuSenha");
		menuSenha.add(itemSolicitarAtendimento);
		itemSolicitarAtendimento.setName("itemSolicitarAtendimento");
		menuSenha.add(itemSolicitarFila);
		itemSolicitarFila.setName("itemSolicitarFila");
		menuSenha.add(itemRepetirUltimaSenha);
		itemRepetirUltimaSenha.setName("itemRepetirUltimaSenha");
		menuSenha.add(itemChamarPacientePorNome);
		itemChamarPacientePorNome.setName("itemChamarPacientePorNome");
		menuPerguntas.setName("menuPerguntas");
		menuPerguntas.add(itemResponder);
		itemResponder.setName("itemResponder");
		menuPerguntas.add(itemVisualizar);
		itemVisualizar.setName("itemVisualizar");
		labelVSituacao.setOpaque(true);
		// Because the model is static, a newly built screen starts by clearing rows left by an
		// earlier instance.
		modeloExame.clear();
		acaoCancelar = false;
		montaMenuOpcoes();
		ScreenUtil.setBorda(new Component[] { labelVUsuario, labelVDataHora, labelVPaciente,
				labelVSituacao, labelVIdade, labelVMedico, labelVConvenio, labelVSexo, labelVUsuarioReq,
				txtClinicos }, BorderFactory.createTitledBorder(""));
		// First layout pass. Panel sizes are still zero before the screen is shown, so the resize
		// listener added below repeats this with the real sizes.
		posicionaComponentes();
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK, true),
				"INFOREQUISICAO", new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						if (!Funcoes.textoVazio(txtCodRequisicao.getText())) {
							GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) getRootPane().getGlassPane();
							InfoRequisicao info;
							if (getTopLevelAncestor() instanceof Frame) {
								info = new InfoRequisicao((Frame) getTopLevelAncestor(), glassPaneMensagem);
							} else {
								info = new InfoRequisicao((Dialog) getTopLevelAncestor(), glassPaneMensagem);
							}
							info.setRequisicao(Variaveis.filialPadrao, Long.parseLong(txtCodRequisicao.getText()));
							info.setVisible(true);
							getRootPane().setGlassPane(glassPaneMensagem);
						}
					}
				});
		// F2 opens the search dialog when the code field is enabled and empty. Otherwise
		// pressioneiF2 clears the field, sets status 1 and enables the field for a new code.
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true), "F2_PRESSIONADO",
				new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						if (txtCodRequisicao.isEnabled()
								&& Funcoes.textoVazio(txtCodRequisicao)) {
							pesquisar();
						} else {
							pressioneiF2();
						}
					}
				});
		buttonColetarTodos.setMnemonic('T');
		buttonSalvar.setMnemonic('S');
		buttonCancelar.setMnemonic('C');
		buttonFechar.setMnemonic('F');
		buttonNaoColetado.setMnemonic('N');
		buttonBiometria.setMnemonic('g');
		panelUrgente.setBorder(BorderFactory.createTitledBorder("Urgentes"));
		panelNormal.setBorder(BorderFactory.createTitledBorder("Normal"));
		panelExame.setBorder(BorderFactory.createTitledBorder("Exames"));
		panelInfo.setBorder(BorderFactory.createTitledBorder("Informações de coleta"));
		panelColetor.setBorder(BorderFactory.createTitledBorder("Coleta"));
		tableUrgente.setModel(modeloUrgente);
		tableUrgente.setName("tableUrgente");
		tableNormal.setModel(modeloNormal);
		tableNormal.setName("tableNormal");
		tableExame.setModel(modeloExame);
		tableExame.setName("tableExame");
		// The renderer receives 3, 6, the asterisk and 8, the same values as the exam-object
		// column, the external-material column, its marker and the situation column used elsewhere
		// in this class.
		tableExame.setDefaultRenderer(Object.class, new RenderizarExameColeta(3, 6, "*", 8));
		tableExame.setToolTipText("Ctrl + H - informações do exame");

		tableNormal
				.setToolTipText("<html>Ctrl + I - Informaçoes da requisição<br>F2 - Localizar requisição</html>");
		tableUrgente.setToolTipText(tableNormal.getToolTipText());

		tableNormal.setName("tableNormal");
		tableNormal.setFixedCellHeight(50);
		// Urgent rows are 66 pixels tall instead of 50 when a list of urgent situations is
		// configured, matching setApresentarSituacao further down.
		// filtrarSituacoesConsiderarUrgente recomputes this height with further cases.
		tableUrgente
				.setFixedCellHeight(utilizaFiltroDeSituacoesUrgentes(filtroSituacoesConsiderarUrgente) ? 66
						: 50);
		tableNormal.setCellRenderer(renderNormal);
		tableUrgente.setCellRenderer(renderUrgente);
		modeloExame.setColumnSize(new int[] { 60, 35, 0 }, tableExame);
		txtInfo.setName("txtInfo");
		txtInfo.setWrapStyleWord(true);
		txtInfo.setLineWrap(true);
		txtInfo.setBackground(scrollInfo.getBackground());

		txtInfo.setFocusable(false);
		txtInfo.setEditable(false);
		txtInfo.setBorder(null);
		scrollInfo.setBorder(null);
		// F4 changes the collector login for later rows. The Cancel button of AlterarColetor is
		// hidden when the user holds ACESSO_IGNORAR_COLETOR, and the label is refreshed only when
		// it is already non-empty.
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0), "AlterarColetor",
				new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						AlterarColetor alterar = new AlterarColetor((Frame) getTopLevelAncestor());
						alterar.setOcultarBotaoCancelar(Acesso.getAcesso(ACESSO_IGNORAR_COLETOR));
						alterar.setVisible(true);
						if (alterar.isOK()) {
							loginColetor = alterar.getLogin();
							if (!Funcoes.textoVazio(labelVUsuario.getText())) {
								labelVUsuario.setText(loginColetor);
							}
						}
					}
				});
		buttonPesquisaRequisicao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pesquisar();
			}
		});
		buttonPesquisaRequisicao.setName("buttonPesquisaRequisicao");
		buttonPergunta.setMnemonic('P');
		buttonPergunta.setName("buttonPergunta");
		panelPergunta.add(buttonPergunta);
		buttonNotificacao.setMnemonic('N');
		buttonNotificacao.setName("buttonNotificacao");
		panelPergunta.add(buttonNotificacao);
		panelPergunta.setVisible(false);

		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
		itemIgnorarBoxColeta.addActionListener(this);
		// Writes the tag form read by carregarOrdemPorAlteracao, saves the user parameters at once
		// and pushes the new ordering into the running thread.
		itemOrdenarPorDataAlteracao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String tmp = "<ordenarporalteracao>"
						+ itemOrdenarPorDataAlteracao.isSelected()
						+ "</ordenarporalteracao>";
				ParametrosUsuarios.setValor("ColetarMaterial.ordenarPorAlteracao", tmp);
				ParametrosUsuarios.salvarParametros(true);
				thread.setOrdenarPorDataAlteracao(itemOrdenarPorDataAlteracao.isSelected());
			}
		});
		itemOrdenarPorDataAlteracao.setName("itemOrdenarPorDataAlteracao");
		itemIgnorarBoxColeta.setName("itemIgnorarBoxColeta");
		buttonPergunta.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				menuPerguntas.show(panelPergunta, buttonPergunta.getX(),
						buttonPergunta.getY() + buttonPergunta.getHeight());
			}
		});
		buttonPergunta.setName("buttonPergunta");
		// Stops the refresh thread before hiding the screen, when one exists.
		buttonFechar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (thread != null) {
					thread.setStop(true);
				}
				setVisible(false);
			}
		});
		buttonFechar.setName("buttonFechar");
		buttonCancelar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A result of 0 from the confirmation is taken as acceptance of losing the edits.
				if (Funcoes
						.mensagem(ColetarMaterial.this,
								"As informações adicionadas serão perdidas.", 4) == 0) {
					cancelar();
				}
			}
		});
		buttonCancelar.setName("buttonCancelar");
		buttonSalvar.setName("buttonSalvar");
		buttonSalvar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Counts rows with a printed collection label and a situation of T, R or F; every
				// other row, locked ones included, counts as not printed. Example: three printed T
				// rows and two unprinted T rows give 3 and 2, so validandoAcesso is true when the
				// label-rule access is held, and salvar then skips the two unprinted rows.
				int qtdeImpressa = 0;
				for (int i = 0; i < modeloExame.getRowCount(); i++) {
					// Columns 12 and 8 are unboxed and dereferenced directly, so every row needs a
					// Boolean and a situation there.
					Boolean isEtiquetaImpressa = (Boolean) modeloExame
							.getValueAt(i, 12);
					String situacao = (String) modeloExame.getValueAt(i, 8);
					if ((isEtiquetaImpressa)
							&& (situacao.equalsIgnoreCase("T")
									|| situacao.equalsIgnoreCase("R") || situacao
									.equalsIgnoreCase("F"))) {
						qtdeImpressa++;
					}
				}

				int qtdeNaoImpressa = modeloExame.getRowCount() - qtdeImpressa;

				/* Se houver etiquetas impressas e também etiquetas não impressas,
				verifica o acesso para alterar a situação sem impressão de etiqueta.
				*/
				boolean validandoAcesso = qtdeImpressa > 0 && qtdeNaoImpressa > 0 && naoAlterarSituacaoExameSemEtiqueta();
				salvar(validandoAcesso);
			}
		});
		buttonColetarTodos.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				coletarTodos();
			}
		});
		buttonColetarTodos.setName("buttonColetarTodos");
		itemObs.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Acts only when the field holds a numeric code. An accepted dialog updates
				// observacaoSelecionada in memory; mostraDadosRequisicao overwrites it when the
				// next requisition is shown.
				if (Funcoes.isNumeric(txtCodRequisicao.getText())) {
					ObservacaoColeta obs = new ObservacaoColeta(
							(Frame) getTopLevelAncestor(), Variaveis.filialPadrao);
					obs.setLocationRelativeTo(ColetarMaterial.this);
					obs.setRequisicao(Variaveis.filialPadrao, txtCodRequisicao.getText());
					obs.setObs(observacaoSelecionada);
					obs.setVisible(true);
					if (obs.isOK()) {
						observacaoSelecionada = obs.getObs();
					}
				}
			}
		});
		itemObs.setName("itemObs");
		itemResponder.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// When questions are defined but no answer exists yet, the blank questionnaire
				// opens. Once an answer exists, the answer itself is reopened for editing. A row
				// with neither opens nothing.
				if (tableExame.getSelectedRow() > -1) {
					DadosExames dados = (DadosExames) modeloExame.getValueAt(
							tableExame.getSelectedRow(), 3);
					String pergunta = dados.getRespostaPergunta();
					if (!Funcoes.textoVazio(dados.getPerguntas())
							&& Funcoes.textoVazio(pergunta)) {
						mostraPerguntas(dados.getPerguntas(), false,
								tableExame.getSelectedRow());
					} else if (!Funcoes.textoVazio(pergunta)) {
						mostraPerguntas(pergunta, false, tableExame.getSelectedRow());
					}
				}
			}
		});
		itemResponder.setName("itemResponder");
		itemVisualizar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Opens the answer read-only, and only when one is stored.
				if (tableExame.getSelectedRow() > -1) {
					DadosExames d = (DadosExames) modeloExame.getValueAt(
							tableExame.getSelectedRow(), 3);
					if (!Funcoes.textoVazio(d.getRespostaPergunta())) {
						mostraPerguntas(d.getRespostaPergunta(), true, tableExame.getSelectedRow());
					}
				}
			}
		});
		itemVisualizar.setName("itemVisualizar");
		panelCentro.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				posicionaComponentes();
			}
		});
		// Intermediate events while the user is still dragging are skipped. Selecting an urgent
		// row loads it and fills the consent-term submenu; losing the selection resets the
		// observation label colour and empties that submenu.
		tableUrgente.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						if (e.getValueIsAdjusting()) {
							return;
						}
						isCarregandoRequisicao = true;
						if (tableUrgente.getSelectedIndex() > -1) {
							atualizaDadosSelecaoUrgente();
							adicionarModelosTermoConsentimentoNoMenuImprimir();
						} else {
							setarCorPretaObsColeta();
							itemTermoConsentimento.removeAll();
						}
						isCarregandoRequisicao = false;
					}
				});
		// Same flow for the normal list, delegated to the synchronized atualizaTableNormal.
		tableNormal.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						if (e.getValueIsAdjusting()) {
							return;
						}
						isCarregandoRequisicao = true;
						atualizaTableNormal();
						isCarregandoRequisicao = false;
					}
				});
		// Runs on every selection change, adjusting events included. It refreshes the right-hand
		// panel and switches the per-exam label items between singular and plural wording.
		tableExame.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						mostraInfoExame();

						if (tableExame.getSelectedRows().length > 1) {
							itemImprimirEtqColetaExame.setText("Etiqueta de coleta (selecionadas)");
							itemImprimirEtqTriagemExame.setText("Etiqueta de triagem (selecionadas)");
						} else {
							itemImprimirEtqColetaExame.setText("Etiqueta de coleta (selecionada)");
							itemImprimirEtqTriagemExame.setText("Etiqueta de triagem (selecionada)");
						}
					}
				});
		// Ctrl+H opens exam information. With no row selected the dialog opens without an exam,
		// and a row without a convenio uses the shorter setExame.
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK, true),
				"TELA_INFORMACAO_EXAME", new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						InfoExame info = new InfoExame((JFrame) getTopLevelAncestor());
						if (tableExame.getSelectedRow() > -1) {
							DadosExames d = (DadosExames) modeloExame.getValueAt(
									tableExame.getSelectedRow(), 3);
							DadosMaterial m = (DadosMaterial) modeloExame.getValueAt(
									tableExame.getSelectedRow(), 1);
							DadosConvenios c = (DadosConvenios) modeloExame
									.getValueAt(tableExame.getSelectedRow(), 11);
							if (c != null) {
								info.setExame(d, m, c);
							} else {
								info.setExame(d);
							}
						}
						info.setVisible(true);
					}
				});
		txtCodRequisicao.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Loads the typed code when focus really leaves the field. A move to Fechar is
				// excluded, so closing the screen does not trigger a lookup.
				if (!e.isTemporary()
						&& e.getOppositeComponent() != buttonFechar
						&& !Funcoes.textoVazio(txtCodRequisicao.getText())) {
					posicionaCodigo(txtCodRequisicao.getText());
				}
			}
		});
		buttonNaoColetado.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Toggles the selected row between collected and not collected, optionally
				// together with other rows of the same material. Rows in A, C, L, E, I, P or N are
				// never changed, and rows without a printed label are refused while the label rule
				// applies.
				if (tableExame.getSelectedRow() > -1) {
					int linha = tableExame.getSelectedRow();

					if (!(Boolean) modeloExame.getValueAt(linha, 12) && naoAlterarSituacaoExameSemEtiqueta()){
						msgNaoAlterarSituacaoExameSemEtiqueta(false, 0);
						return;
					}

					String situacao = modeloExame.getValueAt(linha, 8).toString();
					if (situacao.equals("A") || situacao.equals("C")
							|| situacao.equals("L") || situacao.equals("E")
							|| situacao.equals("I") || situacao.equals("P")
							|| situacao.equals("N")) {
						return;
					}
					// The first change fixes the collection time that salvar uses for all rows
					// saved together.
					if (dataHoraColetaNovosExames == null) {
						dataHoraColetaNovosExames = new Date();
					}

					// Rows that share the selected row's material and situation; the selected row
					// is always among them. When the question returns 1, the change is narrowed to
					// the selected row alone.
					Integer[] linhasMaterial = pegaLinhasParaAlterar(linha,
							situacao);
					if (linhasMaterial.length > 1) {
						int mensagem = Funcoes
								.mensagem(ColetarMaterial.this,
										"Deseja alterar os outros exames com o mesmo material para a nova situação?",
										4);
						if (mensagem == 1) {
							linhasMaterial = new Integer[] { tableExame.getSelectedRow() };
						}
					}
					// T, F and R rows are set to collected or back to T. Every other unlocked
					// situation, blank included, goes to the else branch, which sets the rows to
					// F.
					if (situacao.equals("T") || situacao.equals("F")
							|| situacao.equals("R")) {
						// With the recollection lock access, a row in R cannot be changed from
						// here.
						if (Acesso.getAcesso(getModuloAcessoNaoAlterarRecoleta()) && situacao.equals("R") ) {
							Funcoes.mensagem(ColetarMaterial.this, "Usuário não possui permissão para alterar a situação de um exame em recoleta!", Funcoes.MENSAGEM_ERRO);
							return;
						}

						int codigoMaterial = ((DadosMaterial) modeloExame.getValueAt(linha, 1))
								.getCodigo();
						DadosRequisicao req = achaObjetoRequisicao(requisicaoSelecionada());

						if (req != null) {
							// For one hospital integration protocol, a requisition whose
							// in-collection flag is false must not be collected; a null flag does
							// not block.
							if (ParametrosGerais.getProtocoloIntegracaoHospital().equals(ProtocoloIntegracaoHospital.SALUX)
									&& req.getEmColetaSalux() != null && !req.getEmColetaSalux()){
								Funcoes.mensagem(ColetarMaterial.this,
										"A Requisição deve estar 'EM COLETA' para que seus exames sejam coletados!",
										Funcoes.MENSAGEM_AVISO);
								return;
							}

							// Searches only while the requisition is unverified and the patient
							// has a fingerprint. Any T row of the same material whose exam
							// requires biometry forces a fingerprint check; a failed check aborts
							// the toggle, and a passed one marks the requisition so later toggles
							// skip it.
							boolean exige = false;
							for (int i = 0; i < modeloExame.getRowCount() && !req.isBiometriaVerificada()
									&& biometriaPaciente!=null && !Funcoes.textoVazio(biometriaPaciente); i++) {
								if (codigoMaterial == ((DadosMaterial) modeloExame
										.getValueAt(i, 1)).getCodigo()
										&& modeloExame.getValueAt(i, 8).equals(
												"T")) {
									DadosExames exame = (DadosExames) modeloExame
											.getValueAt(i, 3);
									if (exame.isObrigaBiometriaPaciente()) {
										exige = true;
										break;
									}
								}
							}
							if (exige) {
								Funcoes.mensagem(ColetarMaterial.this,
										"Há exames que exigem a impressão digital do paciente.",
										Funcoes.MENSAGEM_AVISO);
								if (!verificaImpressaoDigital()) {
									return;
								}

								req.setBiometriaVerificada(true);
							}
						}
						labelVUsuario.setText(loginColetor);
						labelVDataHora.setText(Funcoes.formataData(new Date())
								+ " "
								+ Funcoes.formataHora(new Date(), false));
						// Target situation: a T selection turns rows blank, and an F or R
						// selection turns them T.
						String novaSituacao = situacao.equals("T") ? " " : "T";
						for (int i = 0; i < modeloExame.getRowCount(); i++) {

							// Rows without a printed label are skipped silently while the label
							// rule applies.
							if (!(Boolean) modeloExame.getValueAt(i, 12) && naoAlterarSituacaoExameSemEtiqueta()){
								continue;
							}

							String situacaoAtual = modeloExame.getValueAt(i, 8) == null ? " "
									: modeloExame.getValueAt(i, 8).toString();

							// Se situação atual for A,C,L,E,I,P,N não será alterada
							// Se situação for R, não é alterada quando o usuário possui o acesso de não alterar recoleta
							if (situacaoAtual.equals("A") || situacaoAtual.equals("C")
									|| situacaoAtual.equals("L") || situacaoAtual.equals("E")
									|| situacaoAtual.equals("I") || situacaoAtual.equals("P")
									|| situacaoAtual.equals("N") || (Acesso.getAcesso(getModuloAcessoNaoAlterarRecoleta()) && situacaoAtual.equals("R"))) {
								continue;
							}

							// A row changes when it has the selected material, is T or the target
							// is T, and either several rows were chosen or it is the selected row.
							// Example: with the selected row in F the target is T, so every
							// unlocked row of that material changes whatever its situation; with
							// the selected row in T, only the T rows of that material change.
							if (codigoMaterial == ((DadosMaterial) modeloExame
									.getValueAt(i, 1)).getCodigo()
									&& ((modeloExame.getValueAt(i, 8).equals("T") || novaSituacao
											.equals("T")))
									&& (linhasMaterial.length != 1 || i == tableExame
											.getSelectedRow())) {
								DadosExames exame = (DadosExames) modeloExame
										.getValueAt(i, 3);
								DadosMaterial material = (DadosMaterial) modeloExame
										.getValueAt(i, 1);
								DadosExameRequisicao exameRequisicao = (DadosExameRequisicao) modeloExame
										.getValueAt(i, 13);

								// Moving from T to collected asks for a material description when
								// the material requires one and none is stored yet.
								if (situacao.equals("T")) {
									String descricaoMaterial = exameRequisicao.getDescricaoMaterial();
									if (material != null
											&& material.getSolicitar()
											&& Funcoes.textoVazio(exameRequisicao
													.getDescricaoMaterial())) {
										descricaoMaterial = pedirDescricaoMaterial(
												descricaoMaterial, exame.getCodigo(), exame.getDescricao());
									}
									// descricaoMaterial keeps the existing description unless the
									// prompt above ran.
									exameRequisicao.setDescricaoMaterial(descricaoMaterial);
									modeloExame.getValueAt(linha, 13);
								}
								// When the selected row was T or F, the expected delivery is
								// recalculated; recalculaDataEntrega keeps it when it is still in
								// the future.
								if (situacao.equals("T") || situacao.equals("F")) {
									Date novaDataHoraEntregaPrevista = recalculaDataEntrega(
											exameRequisicao.getDataHoraEntregraPrevista(),
											Variaveis.filialPadrao,
											exame.getCodPrazo(),
											exameRequisicao.getExame().getCodigo(),
											String.valueOf(material.getCodigo()),
											String.valueOf(req.getConvenio().getCodigo()),
											req.getCodigoDestino());
									((DadosExameRequisicao) modeloExame.getValueAt(i, 13))
										.setDataHoraEntregraPrevista(novaDataHoraEntregaPrevista);
								}
								// Stamps collector and time and writes the new situation. The
								// asterisk in column 10 is what makes salvar pick the row.
								modeloExame.setValueAt(loginColetor, i, 4);
								modeloExame.setValueAt(new Date(), i, 5);

								modeloExame.setValueAt(" ", i, 8);

								modeloExame.setValueAt("*", i, 10);
								modeloExame.setValueAt(situacao.equals("T") ? " "
										: "T", i, 8);
							}
						}
						// Refreshes the collector panel from the selected row's new situation.
						mudaBotaoColeta(
								modeloExame.getValueAt(linha, 8).toString(),
								new Date());
					} else {
						// Blank rows of the same material become F: collector and time are
						// cleared, the row is marked for saving and its expected delivery is
						// dropped.
						for (int linhaAlterar : linhasMaterial) {
							labelVUsuario.setText("");
							labelVDataHora.setText("");
							modeloExame.setValueAt("", linhaAlterar, 4);
							modeloExame.setValueAt(null, linhaAlterar, 5);

							modeloExame.setValueAt("*", linhaAlterar, 10);
							modeloExame.setValueAt("F", linhaAlterar, 8);
							mudaBotaoColeta(
									modeloExame.getValueAt(linhaAlterar, 8).toString(),
									null);
							((DadosExameRequisicao) modeloExame.getValueAt(linhaAlterar, 13))
									.setDataHoraEntregraPrevista(null);
						}
					}
					tableExame.repaint();
				}
			}
		});
		itemImagens.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Needs a selected exam row. The requisition comes from the code field or from the
				// list selection and is looked up in the two lists.
				if (possuiLinhaSelecionada()) {
					DadosRequisicao req = achaObjetoRequisicao(requisicaoSelecionada());
					SelecionarImagem sel = SelecionarImagem
							.novaInstancia(getTopLevelAncestor());
					if (sel != null) {
						sel.setRequisicao(Variaveis.filialPadrao,
								String.valueOf(req.getCodigo()), null);
						sel.setVisible(true);
					}
				}
			}
		});
		itemRecoleta.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Puts the selected row, and on request the other rows of the same material, into
				// R with collector and time cleared. Material is compared by its toString text
				// here, while Não coletado compares material codes.
				if (tableExame.getSelectedRow() > -1) {
					int linha = tableExame.getSelectedRow();

					if (!(Boolean) modeloExame.getValueAt(linha, 12) && naoAlterarSituacaoExameSemEtiqueta()){
						msgNaoAlterarSituacaoExameSemEtiqueta(false, 0);
						return;
					}

					// Kept in the instance field situacao, which is overwritten again while the
					// loop below checks each row.
					situacao = modeloExame.getValueAt(linha, 8).toString();
					if (situacao.equals("N") || situacao.equals("A")
							|| situacao.equals("C") || situacao.equals("L")
							|| situacao.equals("E") || situacao.equals("I")
							|| situacao.equals("P")) {
						return;
					}
					String materialSelecinado = modeloExame.getValueAt(linha, 1).toString();

					// getQuantidadeExamesMaterial stops counting at 2, which is enough to decide
					// whether to ask.
					int qtdeExamesMesmoMaterial = getQuantidadeExamesMaterial(materialSelecinado);
					if (qtdeExamesMesmoMaterial > 1) {
						int resp = Funcoes
								.mensagem(
										ColetarMaterial.this,
										"Deseja alterar os outros exames com o mesmo material para a nova situação?",
										4);
						// 0 is the affirmative answer: every unlocked row with the same material
						// text is set to R. Any other answer changes only the selected row.
						if (resp == 0) {
							for (int i = 0; i < modeloExame.getRowCount(); i++) {
								situacao = modeloExame.getValueAt(i, 8).toString();

								if (situacao.equals("N")
										|| situacao.equals("A")
										|| situacao.equals("C")
										|| situacao.equals("L")
										|| situacao.equals("E")
										|| situacao.equals("I")
										|| situacao.equals("P")) {
									continue;
								}

								String materialLinha = modeloExame.getValueAt(i, 1).toString();
								if (!materialSelecinado.equalsIgnoreCase(materialLinha)) {
									continue;
								}

								modeloExame.setValueAt("", i, 4);
								modeloExame.setValueAt(null, i, 5);
								modeloExame.setValueAt("*", i, 10);
								modeloExame.setValueAt("R", i, 8);
							}
						} else {
							modeloExame.setValueAt("", linha, 4);
							modeloExame.setValueAt(null, linha, 5);
							modeloExame.setValueAt("*", linha, 10);
							modeloExame.setValueAt("R", linha, 8);
						}
					} else {
						// Only this single-row path also resets the recollection reason code,
						// reason text and cancel flag in columns 15 to 17.
						modeloExame.setValueAt("", linha, 4);
						modeloExame.setValueAt(null, linha, 5);
						modeloExame.setValueAt("*", linha, 10);
						modeloExame.setValueAt("R", linha, 8);

						modeloExame.setValueAt(null, linha, 15);
						modeloExame.setValueAt(null, linha, 16);
						modeloExame.setValueAt(false, linha, 17);
					}
					labelVUsuario.setText("");
					labelVDataHora.setText("");
					mudaBotaoColeta(
							modeloExame.getValueAt(linha, 8).toString(), null);
					tableExame.repaint();
				}
			}
		});
		itemMarcarExterno.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Toggles the external-material marker from the selected row's current state, so
				// rows of the same material all receive the opposite of the selected row's value.
				// Example: with the selected row not external and a sibling already external, a
				// yes answer makes both external.
				if (tableExame.getSelectedRow() > -1) {
					int linha = tableExame.getSelectedRow();

					if (!(Boolean)modeloExame.getValueAt(linha, 12) && naoAlterarSituacaoExameSemEtiqueta()){
						msgNaoAlterarSituacaoExameSemEtiqueta(false, 0);
						return;
					}

					String situacao = modeloExame.getValueAt(linha, 8).toString();
					if (situacao.equals("N") 
							|| situacao.equals("A")
							|| situacao.equals("C") 
							|| situacao.equals("L")
							|| situacao.equals("E") 
							|| situacao.equals("I")
							|| situacao.equals("P")) {
						return;
					}
					// A row is external when column 6 holds the asterisk. The DadosExameRequisicao
					// in column 13 receives the same flag: salvar writes column 6, while
					// mostraInfoExame reads the object.
					boolean externo = modeloExame.getValueAt(linha, 6) != null
							&& modeloExame.getValueAt(linha, 6).toString()
									.equals("*");

					int qtdeExamesMesmoMaterial = getQuantidadeExamesMaterial(modeloExame.getValueAt(linha, 1).toString());
					
					if (qtdeExamesMesmoMaterial > 1) {
						String mensagem = "Deseja alterar os outros exames com o mesmo material como externo?";
						if (externo) {
							mensagem = "Deseja remover a identificação de material externo de outros exames com o mesmo material?";
						}
						int resp = Funcoes.mensagem(ColetarMaterial.this,
								mensagem, Funcoes.MENSAGEM_PERGUNTA);
						if (resp == JOptionPane.YES_OPTION) {
							for (int i = 0; i < modeloExame.getRowCount(); i++) {
								String situacaoLinha = modeloExame.getValueAt(i, 8) == null ? "" : modeloExame.getValueAt(i, 8).toString();
								if (!String.valueOf(modeloExame.getValueAt(i, 1)).equals(modeloExame.getValueAt(linha, 1).toString())
										|| situacaoLinha.equals("N") || situacaoLinha.equals("A")
										|| situacaoLinha.equals("C") || situacaoLinha.equals("L")
										|| situacaoLinha.equals("E") || situacaoLinha.equals("I")
										|| situacaoLinha.equals("P")) {
									continue;
								}
								modeloExame.setValueAt(!externo ? "*" : "", i,
										6);
								modeloExame.setValueAt("*", i, 10);
								((DadosExameRequisicao) modeloExame.getValueAt(
										i, 13)).setExterno(!externo);
							}
						} else {
							modeloExame.setValueAt(!externo ? "*" : "", linha,
									6);
							modeloExame.setValueAt("*", linha, 10);
							((DadosExameRequisicao) modeloExame.getValueAt(linha, 13))
									.setExterno(!externo);
						}
					} else {
						modeloExame.setValueAt(!externo ? "*" : "", linha, 6);
						modeloExame.setValueAt("*", linha, 10);
						((DadosExameRequisicao) modeloExame.getValueAt(linha, 13)).setExterno(!externo);
					}
					tableExame.repaint();
				}
			}
		});
		// Hovering over the camera icon shows the enlarged photo, and leaving it hides the photo.
		labelCamera.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				showFotoPaciente(true);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				showFotoPaciente(false);
			}
		});
		// The menu labels say 'ativo' when a filter was restored from the local parameters.
		if (!Funcoes.textoVazio(filtroEstacoes)) {
			itemFiltroEstacoes.setText("Estações ativo");
		}
		if (!Funcoes.textoVazio(filtroColeta)) {
			itemFiltroColeta.setText("Coleta ativo");
		}
		if (!Funcoes.textoVazio(filtroConvenios)) {
			itemFiltroConvenios.setText("Convênio ativo");
		}
		// Restores the box setting and passes it to both renderers. Only the urgent renderer is
		// told to show situations, and only when urgent situations are configured.
		itemIgnorarBoxColeta.setSelected(ParametrosLocais
				.isTrue("ignorarBoxColetarMaterial"));
		renderUrgente.setIgnorarBoxColeta(itemIgnorarBoxColeta.isSelected());
		renderUrgente.setApresentarSituacao(utilizaFiltroDeSituacoesUrgentes(filtroSituacoesConsiderarUrgente));
		renderNormal.setIgnorarBoxColeta(itemIgnorarBoxColeta.isSelected());
		// The code field starts disabled; F2 or a loaded requisition changes that. buscaDados
		// starts the refresh thread here, before the remaining listeners below are added.
		controlaCampos(false);
		buscaDados();
		buttonBiometria.addActionListener(this);
		// Rebuilds the Senha menu on each click. The 'Utilizar Senha' entry appears only while the
		// global password holder has an identifier.
		buttonSenha.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Removing the item first keeps it from being listed twice.
				menuSenha.remove(itemUtilizarSenha);

				if (!Funcoes.textoVazio(Variaveis.retornoAtendimentoPainelSenhas
						.getIdentificador())) {
					itemUtilizarSenha.setText(getSenha());
					menuSenha.add(itemUtilizarSenha);
				}

				menuSenha.show(buttonSenha.getParent(), buttonSenha.getX(),
						buttonSenha.getY() + buttonSenha.getHeight());
			}
		});
		itemSolicitarAtendimento.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				painelSenhaSolicitarAtendimento();
			}
		});
		itemSolicitarFila.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				painelSenhaSolicitarFila();
			}
		});
		itemRepetirUltimaSenha.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				painelRepetirUltimaSenha();
			}
		});
		itemChamarPacientePorNome.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				painelChamarPacientePorNome();
			}
		});
		itemUtilizarSenha.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				utilizarSenha();
			}
		});
		montaListener();
	}


    private void adicionarModelosTermoConsentimentoNoMenuImprimir() {
        // Fills the submenu only when it is empty and at least one list has entries, so each
        // selection fills it once. Losing the selection empties it, so the next selection fills it
        // again.
        if ((tableNormal.getModel().getSize() > 0 || tableUrgente.getModel().getSize() > 0) && itemTermoConsentimento.getItemCount() == 0) {
            List<String> termos = new TermoConsentimentoService().getDescricaoTermos();
            for (String termo : termos) {
                JMenuItem itemTermo = new JMenuItem(termo);
                itemTermoConsentimento.add(itemTermo);
                itemTermo.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Reads the code field and requisicaoTemp's patient code at click time,
                        // not when the item was created, and prints on a new thread.
                        Runnable impressaoTermoSelecionado = (new ImprimirTermoConsentimento()).
                                enviarImpressaoRun(Variaveis.filialPadrao, txtCodRequisicao.getText(), itemTermo.getText(), ACESSO_TERMO_CONSENTIMENTO, requisicaoTemp.getCodigoPaciente());
                        new Thread(impressaoTermoSelecionado).start();
                    }
                });
            }
        }
    }


    private void montaListener() {

        //Montar popupMenu Notificação
        menuNotificacao.add(itemResponderNotificacao);
        menuNotificacao.add(itemVisualizarNotificacao);
        menuNotificacao.add(itemImprimirNotificacao);

        // The notification menu opens just under its button, inside panelPergunta.
        buttonNotificacao.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                menuNotificacao.show(panelPergunta, buttonNotificacao.getX(), buttonNotificacao.getY() + buttonNotificacao.getHeight());
            }
        });

        itemImprimirNotificacao.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    // Prints the notification text held in column 18 for the selected row's exam
                    // and material.
                    if (tableExame.getSelectedRow() >= 0) {
                        NotificacaoService service = new NotificacaoService();
                        DadosExameRequisicao exameAux = (DadosExameRequisicao) modeloExame.getValueAt(tableExame.getSelectedRow(), 13);
                        String notificacao = (String) modeloExame.getValueAt(tableExame.getSelectedRow(), 18);
                        service.imprimir(Variaveis.filialPadrao,
                                txtCodRequisicao.getText(), exameAux.getExame().getCodigo(), exameAux.getMaterial().getCodigo(),
                                notificacao);
                    }
                } catch (SQLException e1) {
                    ErrorLogger.mostraMensagem(ColetarMaterial.this, "Erro imprimir a notificação.\n" + e1.getMessage(), e1.getStackTrace());
                }
            }
        });

        itemVisualizarNotificacao.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    // Read-only view. The text passed is what a newly created NotificacaoService
                    // reports as filled, and the layout code comes from the row's convenio in
                    // column 11, which must be present.
                    if (tableExame.getSelectedRow() >= 0) {
                        NotificacaoService service = new NotificacaoService();
                        DadosExameRequisicao exameAux = (DadosExameRequisicao) modeloExame.getValueAt(tableExame.getSelectedRow(), 13);
                        String notificacao = (String) modeloExame.getValueAt(tableExame.getSelectedRow(), 18);
                        DadosConvenios c = (DadosConvenios) modeloExame.getValueAt(tableExame.getSelectedRow(), 11);
                        service.visualizar(Variaveis.filialPadrao,
                                txtCodRequisicao.getText(), exameAux.getExame().getCodigo(), exameAux.getMaterial().getCodigo(), true, service.getNotificacaoPreenchida(), String.valueOf(c.getCodigoLayout()));
                    }
                } catch (SQLException e1) {
                    ErrorLogger.mostraMensagem(ColetarMaterial.this, "Erro visualizar a notificação.\n" + e1.getMessage(), e1.getStackTrace());
                }
            }
        });

        itemResponderNotificacao.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    // Opens the notification for editing with the text from column 18, stores the
                    // filled text back into that column and marks the row as changed in column 10.
                    // The text is also written to examerequisicao at once, without waiting for
                    // Salvar.
                    if (tableExame.getSelectedRow() >= 0) {
                        NotificacaoService service = new NotificacaoService();
                        DadosExameRequisicao exameAux = (DadosExameRequisicao) modeloExame.getValueAt(tableExame.getSelectedRow(), 13);
                        String notificacao = (String) modeloExame.getValueAt(tableExame.getSelectedRow(), 18);
                        DadosConvenios c = (DadosConvenios) modeloExame.getValueAt(tableExame.getSelectedRow(), 11);
                        service.visualizar(Variaveis.filialPadrao,
                                txtCodRequisicao.getText(), exameAux.getExame().getCodigo(), exameAux.getMaterial().getCodigo(), false, notificacao, String.valueOf(c.getCodigoLayout()));

                        modeloExame.setValueAt(service.getNotificacaoPreenchida(), tableExame.getSelectedRow(), 18);
                        modeloExame.setValueAt(new Boolean(true), tableExame.getSelectedRow(), 10);

                        //atualizarExameRequisicao
                        service.atualizarExameRequisicao(Variaveis.filialPadrao,
                                String.valueOf(exameAux.getCodigoRequisicao()), exameAux.getExame().getCodigo(), exameAux.getMaterial().getCodigo(), service.getNotificacaoPreenchida());

                    }
                } catch (SQLException e1) {
                    ErrorLogger.mostraMensagem(ColetarMaterial.this, "Erro responder a notificação.\n" + e1.getMessage(), e1.getStackTrace());
                }
            }
        });

        // When the password label reports that it was removed, the label leaves the bar and the
        // global password data is reset.
        lblSenhaGerada.addSenhaRemovidaListener(() -> {
            this.removeSenha();
            Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
        });
    }


    /**
     * Requests the next password from the panel service; without panel configuration nothing
     * happens. An accepted information dialog makes it the global current password and shows it in
     * the bar.
     */
    private void painelSenhaSolicitarAtendimento() {
        PainelSenhas painelSenhas = new PainelSenhas();
        if (painelSenhas.contemConfiguracao()) {
            SenhaGeradaDTO senha = painelSenhas.solicitarAtendimento(false);
            if (senha == null) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Não há senhas na fila de atendimento.", Funcoes.MENSAGEM_AVISO);
                return;
            }
            InformacaoSenha infoSenha = InformacaoSenha.novaInstancia(Laboratorio.getInstancia(), senha);

            if (infoSenha != null) {
                infoSenha.setVisible(true);
                if (infoSenha.getOK()) {
                    Variaveis.retornoAtendimentoPainelSenhas = senha;
                    this.utilizarSenha();
                }
            }
        }
    }


    /**
     * Lets the user pick one of the totem queues. On OK, utilizarSenha shows whatever password is
     * then in the global holder.
     */
    private void painelSenhaSolicitarFila() {
        PainelSenhas painelSenhas = new PainelSenhas();
        //verifica se tem configuração de senha
        if (painelSenhas.contemConfiguracao()) {
            List<FilaTotemDTO> filasTotem = painelSenhas.carregarFilasPorTotem();
            SolicitarFila infoSenha = SolicitarFila.novaInstancia(Laboratorio.getInstancia(), filasTotem);
            if (infoSenha != null) {
                infoSenha.setVisible(true);
                //Pressionou OK
                if (infoSenha.getOK()) {
                    this.utilizarSenha();
                }
            }
        }
    }


    /**
     * Asks the service to repeat the last password and only displays it; the global password is
     * left as it was.
     */
    private void painelRepetirUltimaSenha() {
        PainelSenhas painelSenhas = new PainelSenhas();
        if (painelSenhas.contemConfiguracao()) {
            SenhaGeradaDTO senha = painelSenhas.solicitarAtendimento(true);
            if (senha == null) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Não há senhas na fila de atendimento.", Funcoes.MENSAGEM_AVISO);
                return;
            }
            InformacaoSenha infoSenha = InformacaoSenha.novaInstancia(Laboratorio.getInstancia(), senha);

            if (infoSenha != null) {
                infoSenha.setVisible(true);
            }
        }
    }


    /**
     * Pre-fills the call dialog with the patient name on screen when one is shown.
     */
    private void painelChamarPacientePorNome() {
        ChamadaPaciente chamadaPaciente = ChamadaPaciente.novaInstancia(Laboratorio.getInstancia());
        if (chamadaPaciente != null && !Funcoes.textoVazio(labelVPaciente.getText())) {
            chamadaPaciente.setPaciente(labelVPaciente.getText());
        }
        if (chamadaPaciente != null) {
            chamadaPaciente.setVisible(true);
        }
    }


    /**
     * A null identifier leaves the bar untouched. Otherwise the label gets a 150 by 20 size, the
     * identifier and the withdrawal time, and is added to the left button bar.
     */
    protected void utilizarSenha() {
        if (Variaveis.retornoAtendimentoPainelSenhas.getIdentificador() != null) {
            lblSenhaGerada.
                    setPreferredSize(new Dimension(150, 20));
            lblSenhaGerada.setSenha(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador());
            lblSenhaGerada.setDataRetirada(Variaveis.retornoAtendimentoPainelSenhas.getDataHora());
            panelBotoesA.add(lblSenhaGerada);
            lblSenhaGerada.repaint();
        }
    }


    private void removeSenha() {
        panelBotoesA.remove(lblSenhaGerada);
        panelBotoesA.repaint();
        Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
    }


    /**
     * Example: the identifier A012 gives the menu text 'Utilizar Senha: A012'.
     */
    protected String getSenha() {
        StringBuilder senha = new StringBuilder("Utilizar Senha: ");
        senha.append(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador());
        return senha.toString();
    }


    /**
     * Resets the global password holder when its identifier is non-empty; the identifier must not
     * be null here.
     */
    protected void limpaDadosAtendimento() {
        if (!Variaveis.retornoAtendimentoPainelSenhas.getIdentificador().isEmpty()) {
            Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
        }
    }


    protected boolean possuiLinhaSelecionada() {
        return tableExame.getSelectedRow() > -1;
    }


    /**
     * Synchronized with the other selection updaters of this instance, so list handling and
     * mostraDadosRequisicao do not interleave between threads.
     */
    public synchronized void atualizaTableNormal() {
        if (tableNormal.getSelectedIndex() > -1) {
            atualizaDadosSelecaoNormal();
            this.adicionarModelosTermoConsentimentoNoMenuImprimir();
        } else {
            setarCorPretaObsColeta();
            itemTermoConsentimento.removeAll();
        }
    }


    public synchronized void atualizaDadosSelecaoUrgente() {
        // Clearing the other list first keeps a single selection. When the normal list had one,
        // this fires its listener, which only resets the observation colour and the term submenu
        // because nothing is selected there any more.
        tableNormal.getSelectionModel().clearSelection();

        // Nothing is loaded while the refresh flag is set.
        if (!executandoRefresh && tableUrgente.getSelectedIndex() >= 0) {
            DadosRequisicao requisicao = (DadosRequisicao) tableUrgente.getModel().getElementAt(tableUrgente.getSelectedIndex());

            if (requisicaoTemp != null && requisicaoTemp.getCodigo() == requisicao.getCodigo()) {
                trocouRequisicao = false;
            } else {
                trocouRequisicao = true;
            }

            requisicaoTemp = requisicao;

            mostraDadosRequisicao(requisicao);
            exibirObsColeta(requisicao);
        }
    }


    public synchronized void atualizaDadosSelecaoNormal() {
        tableUrgente.getSelectionModel().clearSelection();

        // Same as the urgent version, plus a size check on the normal model.
        if (!executandoRefresh && tableNormal.getSelectedIndex() >= 0 && tableNormal.getModel().getSize() > 0) {
            int pos = tableNormal.getSelectedIndex();
            DadosRequisicao requisicao = (DadosRequisicao) tableNormal.getModel().getElementAt(pos);

            if (requisicaoTemp != null && requisicaoTemp.getCodigo() == requisicao.getCodigo()) {
                trocouRequisicao = false;
            } else {
                trocouRequisicao = true;
            }

            requisicaoTemp = requisicao;

            mostraDadosRequisicao(requisicao);
            exibirObsColeta(requisicao);
        }
    }


    protected boolean possuiAcesso() {
        return Acesso.getAcesso(ACESSO_PAINEL_ATENDIMENTO);
    }


    /**
     * Null gives false. Otherwise the result is true when splitting on commas yields at least one
     * element; for example, '4,9' gives two elements.
     */
    protected boolean utilizaFiltroDeSituacoesUrgentes(String filtro) {
        return filtro != null && StringUtil.explode(filtro, ",") != null && StringUtil.explode(filtro, ",").size() > 0;
    }


    /**
     * A non-empty observation starts the blinking and shows the panel. An empty one stops the
     * blinking and sets the label back to black. Any failure is only reported.
     */
    void exibirObsColeta(DadosRequisicao requisicao) {
        try {
            if (!Funcoes.textoVazio(requisicao.getObsColeta())) {
                piscarObs(true, requisicao.getObsColeta());
            } else {
                piscarObs(false, null);
                setarCorPretaObsColeta();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
    }


    /**
     * Counts rows whose material text equals the argument but returns as soon as it reaches 2, so
     * the result is 0, 1 or 2. Example: four rows of one material return 2.
     */
    protected int getQuantidadeExamesMaterial(String material) {
        int qtde = 0;
        for (int i = 0; i < modeloExame.getRowCount(); i++) {
            if (modeloExame.getValueAt(i, 1) != null && modeloExame.getValueAt(i, 1).toString().equals(material)) {
                qtde++;
                if (qtde >= 2) {
                    return qtde;
                }
            }
        }
        return qtde;
    }


    protected void setarCorPretaObsColeta() {
        labelObsColeta.setForeground(Color.BLACK);
    }


    protected void showFotoPaciente(boolean mostrar) {
        // The panel is removed first, so repeated hovers never stack copies. When showing, it is
        // re-added at index 0, on top in the null-layout centre panel, as a 130 by 150 box: its
        // right edge lines up with the right edge of the 20-pixel camera icon, and its top meets
        // the icon's bottom edge.
        panelCentro.remove(panelFotoPaciente);
        panelFotoPaciente.removeAll();
        if (fotoPaciente != null && mostrar) {
            // Runs later on the event thread, after the revalidate and repaint calls below have
            // processed the removal.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    panelCentro.add(panelFotoPaciente, 0);
                    panelFotoPaciente.setBounds(labelCamera.getX() + 20 - 130, labelCamera.getY() + 20, 130, 150);
                    panelFotoPaciente.add(new JLabel(fotoPaciente), BorderLayout.CENTER);
                }
            });
        }

        panelFotoPaciente.revalidate();
        panelFotoPaciente.repaint();
        panelCentro.revalidate();
        panelCentro.repaint();
    }


    // Retorna false se algum exame da requisição ainda não tiver etiqueta de coleta impressa
    protected boolean getRequisicaoPossuiEtiquetaColetaImpressa(int codigoRequisicao) {
        try {
            // Reads one flag per exam of the requisition and returns false at the first exam
            // missing either the label date or the label user. No exams gives true, and a query
            // failure is reported and also gives true.
            StringBuilder sql = new StringBuilder();
            sql.append(" select (case when (a.exr_dataetqcoleta is not null and a.usr_codetqcoleta is not null) then true else false end) as etiquetaImpressa ");
            sql.append(" from examerequisicao a where a.req_codigo = ");
            sql.append(codigoRequisicao);

            ResultSet resultSet = Conexao.executeQuery(getStatement(), sql.toString());
            boolean etiquetaImpressa = false;
            while (resultSet.next()) {
                etiquetaImpressa = resultSet.getBoolean("etiquetaImpressa");
                if (!etiquetaImpressa) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar informação se a etiqueta de coleta já foi impressa.", e.getStackTrace());
            return true;
        }
    }


    protected boolean naoAlterarSituacaoExameSemEtiqueta() {
        return Acesso.getAcesso(ACESSO_NAO_ALTERAR_SITUACAO_SEM_ETIQUETA_IMPRESSA);
    }


    protected boolean msgNaoAlterarSituacaoExameSemEtiqueta(boolean coletarTodos, int qtdeImpressa) {
        // Only the collect-all case with some rows printed and others not can return true, and
        // only on an affirmative answer. Example: 5 rows with 3 printed ask the question; 0
        // printed, or a single-row change, only warns and returns false.
        int resultadoConfirmDialog;
        boolean continuar = false;
        if (coletarTodos) {
            if (qtdeImpressa == 0) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Alguns exames não possuem etiqueta de coleta impressa.\nNão é possível coletar todos.", Funcoes.MENSAGEM_AVISO);
            } else if (qtdeImpressa > 0 && qtdeImpressa < modeloExame.getRowCount()) {
                resultadoConfirmDialog = Funcoes.mensagem(Laboratorio.getInstancia(), "Alguns exames não possuem etiqueta de coleta impressa.\nDeseja coletar os exames com etiquetas impressas?", Funcoes.MENSAGEM_PERGUNTA);
                if (resultadoConfirmDialog == JOptionPane.YES_OPTION) {
                    continuar = true;
                }
            } else {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Etiqueta de coleta não foi impressa. Não é possível alterar a situação.", Funcoes.MENSAGEM_AVISO);
            }
        } else {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Etiqueta de coleta não foi impressa. Não é possível alterar a situação.", Funcoes.MENSAGEM_AVISO);
        }
        return continuar;
    }


	/**
	 * Reverts the collection of a requisition chosen in the search dialog. Each exam with a blank
	 * situation gets a history entry and is set back to T with material date and user cleared.
	 * When at least one row changed, req_telacoleta is set to false and buscaDados starts a new
	 * refresh thread.
	 */
	protected void estornar() {
		Hashtable hash = Pesquisas.requisicao(getTopLevelAncestor(), Variaveis.filialPadrao, false, 
    			Acesso.getAcesso(ACESSO_NAO_VISUALIZAR_REQUISICAO_CONVENIO_APOIADO), 
    			Acesso.getAcesso(Long.parseLong("0200500179")));
		// Nothing happens when the search returns null or the confirmation does not return
		// YES_OPTION.
		if (hash != null && Funcoes.mensagem(this, "Confirma o estorno da coleta da requisição " + hash.get("req_codigo") + "?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			Statement st = Conexao.getStatement();
			try {
				StringBuilder bui = new StringBuilder();
				// Busca os exames da requisição que ainda estão sem situação.
				bui.append("select a.exa_codigo, a.mco_codigo , ");
				bui.append(" (case when (a.exr_dataetqcoleta is not null and a.usr_codetqcoleta is not null) then true else false end) as etiquetaImpressa ");
				bui.append(" from examerequisicao a ");
				bui.append(" where a.fil_codigo = " + Variaveis.filialPadrao);
				bui.append(" and a.req_codigo = " + hash.get("req_codigo"));
				// Only blank situations are reverted; the update repeats the same condition, so a
				// row changed in the meantime is left alone.
				bui.append(" and (a.exr_situacao is null or a.exr_situacao in ('', ' '))");
				ArrayList<String> historico = new ArrayList<String>();
				ResultSet rs = Conexao.executeQuery(getStatement(), bui);
				int atualizados = 0;
				if (rs.next()) {
					// Enquanto tiver exames na requisição, faz o estorno em um por um
					do {
						// Grava na tabela de histórico a situação de cada exame.
						DBUtil.gravaLogSituacaoExameRequisicao(Conexao.getStatement(), Variaveis.filialPadrao, hash.get("req_codigo").toString(), StringUtil.textoDB(rs.getString("exa_codigo")), rs.getString("mco_codigo"), "T", false);
						// Atualiza a tabela ExamesRequisicao
						bui.setLength(0);
						bui.append("update examerequisicao set exr_datamaterial = null, usr_codmaterial = null, ");
						bui.append("exr_situacao = '").append("T").append("' ");
						bui.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
						bui.append(" and req_codigo = ").append(hash.get("req_codigo"));
						bui.append(" and exa_codigo = '").append(StringUtil.textoDB(rs.getString("exa_codigo"))).append("'");
						bui.append(" and (exr_situacao is null or exr_situacao in ('', ' '))");
						// The sum of affected rows decides between the nothing-to-revert warning
						// and the refresh.
						atualizados += Conexao.executeUpdate(Variaveis.filialPadrao, st, bui);
					} while (rs.next());
				}
				if (atualizados > 0) {
					for (String s : historico) {
						Conexao.execute(Variaveis.filialPadrao, st, s);
					}
					bui.delete(0, bui.length());
					bui.append("update requisicao set req_telacoleta = false where fil_codigo = ");
					bui.append(Variaveis.filialPadrao);
					bui.append(" and req_codigo = ");
					bui.append(hash.get("req_codigo"));
					Conexao.execute(Variaveis.filialPadrao, st, bui.toString());
				}
				// arquivaSQL runs after the writes, and anulaSQL in the error path, bracketing the
				// updates.
				Conexao.arquivaSQL();
				if (atualizados == 0) {
					Funcoes.mensagem(this, "Não há exames para serem estornados", Funcoes.MENSAGEM_AVISO);
				} else {
					buscaDados();
				}
			} catch (Exception ex) {
				try {
					Conexao.anulaSQL();
				} catch (Exception e) {
				}
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (463)");
			}
			Conexao.fecharStatement(st);
		}
	}


	/**
	 * Opens the convenio picker with the current codes preselected. On OK the chosen codes are
	 * joined with commas and saved; for example, codes 3 and 8 give '3,8' and
	 * '<filtro>3,8</filtro>', and an empty choice clears the filter. Cancel keeps the current
	 * filter, and actionPerformed pushes the result into the thread.
	 */
	protected void filtroConvenios() {
		DialogoFiltro item = new DialogoFiltro((JFrame) getTopLevelAncestor(), "Convênios", true);
		Map<Integer, String[]> map = new HashMap<Integer, String[]>();
		if (!Funcoes.textoVazio(filtroConvenios)) {
			map.put(new Integer(0), filtroConvenios.split(","));
		}
		item.setDados(map, "convenios", new String[] { "con_codigo", "con_razao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, "fil_codigo = " + Variaveis.filialPadrao);
		item.setVisible(true);
		StringBuilder bui = new StringBuilder();
		String[] sel = item.getSelecionados(0);
		// Somente modifica os dados se o diálogo tiver sido confirmado
		if (item.ok()) {
			if (sel != null && sel.length > 0) {
				for (int i = 0; i < sel.length; i++) {
					bui.append(sel[i]);
					if (i < sel.length - 1) {
						bui.append(",");
					}
				}
			}
			filtroConvenios = bui.toString();
			bui.delete(0, bui.length());
			bui.append("<filtro>");
			bui.append(filtroConvenios);
			bui.append("</filtro>");
			if (sel != null && sel.length > 0) {
				itemFiltroConvenios.setText("Convênios ativo");
			} else {
				itemFiltroConvenios.setText("Convênios");
				filtroConvenios = "";
			}
			ParametrosLocais.setParametro("filtroConvenio", bui.toString());
			ParametrosLocais.salvaParametros();
		} else if (!Funcoes.textoVazio(filtroConvenios)) {
			// Coloca o texto 'ativo' se tiver filtro.
			itemFiltroConvenios.setText("Convênios ativo");
		} else {
			itemFiltroConvenios.setText("Convênios");
			filtroConvenios = "";
		}
	}


	/**
	 * Same flow as filtroConvenios for stations; the station list is queried without a branch
	 * condition.
	 */
	protected void filtroEstacoes() {
		DialogoFiltro item = new DialogoFiltro((JFrame) getTopLevelAncestor(), "Estações", true);
		Map<Integer, String[]> map = new HashMap<Integer, String[]>();
		if (!Funcoes.textoVazio(filtroEstacoes)) {
			map.put(new Integer(0), filtroEstacoes.split(","));
		}
		item.setDados(map, "estacoes", new String[] { "est_codigo", "est_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, "");
		item.setVisible(true);
		StringBuilder bui = new StringBuilder();
		String[] sel = item.getSelecionados(0);
		// Somente modifica os dados se o diálogo tiver sido confirmado
		if (item.ok()) {
			if (sel != null && sel.length > 0) {
				for (int i = 0; i < sel.length; i++) {
					bui.append(sel[i]);
					if (i < sel.length - 1) {
						bui.append(",");
					}
				}
			}
			filtroEstacoes = bui.toString();
			bui.delete(0, bui.length());
			bui.append("<filtro>");
			bui.append(filtroEstacoes);
			bui.append("</filtro>");
			if (sel != null && sel.length > 0) {
				itemFiltroEstacoes.setText("Estações ativo");
			} else {
				itemFiltroEstacoes.setText("Estações");
				filtroEstacoes = "";
			}
			ParametrosLocais.setParametro("filtroEstacoes", bui.toString());
			ParametrosLocais.salvaParametros();
		} else if (!Funcoes.textoVazio(filtroEstacoes)) {
			// Coloca o texto 'ativo' se tiver filtro.
			itemFiltroEstacoes.setText("Estações ativo");
		} else {
			itemFiltroEstacoes.setText("Estações");
			filtroEstacoes = "";
		}
	}


	/**
	 * Like filtroConvenios, but the in-memory value quotes each code for SQL: choosing A and B
	 * gives 'A','B'. The saved parameter drops the quotes, as <filtro>A,B</filtro>, and the
	 * preselection drops them again on the next open.
	 */
	protected void filtroColetas() {
		DialogoFiltro item = new DialogoFiltro((JFrame) getTopLevelAncestor(), "Coletas", true);
		Map<Integer, String[]> map = new HashMap<Integer, String[]>();
		if (!Funcoes.textoVazio(filtroColeta)) {
			map.put(new Integer(0), filtroColeta.replaceAll("'", "").split(","));
		}
		item.setDados(map, "coletas", new String[] { "col_codigo", "col_descricao" }, new String[] { "Código", "Descrição" }, new int[] { 70, 0 }, "fil_codigo = " + Variaveis.filialPadrao);
		item.setVisible(true);
		StringBuilder bui = new StringBuilder();
		String[] sel = item.getSelecionados(0);
		// Somente modifica os dados se o diálogo tiver sido confirmado
		if (item.ok()) {
			if (sel != null && sel.length > 0) {
				for (int i = 0; i < sel.length; i++) {
					bui.append("'").append(sel[i]).append("'");
					if (i < sel.length - 1) {
						bui.append(",");
					}
				}
			}
			filtroColeta = bui.toString();
			bui.delete(0, bui.length());
			bui.append("<filtro>");
			bui.append(filtroColeta);
			bui.append("</filtro>");
			if (sel != null && sel.length > 0) {
				itemFiltroColeta.setText("Coleta ativo");
			} else {
				itemFiltroColeta.setText("Coleta");
				filtroColeta = "";
			}
			ParametrosLocais.setParametro("filtroColeta", bui.toString().replaceAll("'", ""));
			ParametrosLocais.salvaParametros();
		} else if (!Funcoes.textoVazio(filtroColeta)) {
			// Coloca o texto 'ativo' se tiver filtro.
			itemFiltroColeta.setText("Coleta ativo");
		} else {
			itemFiltroColeta.setText("Coleta");
			filtroColeta = "";
		}
	}


	/**
	 * Lays out the null-layout centre panel from its current size: the two lists on the left, the
	 * exam table in a 210-pixel column, and the collector and info panels in a 230-pixel column at
	 * the right edge. Example with width 1000: the lists span x 5 to 545, the exams 555 to 765 and
	 * the collector panel 767 to 997; a visible multiguide label moves the right-hand panels down
	 * by 22 pixels.
	 */
	protected void posicionaComponentes() {
		int dif = labelMultiguia.isVisible() ? 22 : 0;
		labelCamera.setVisible(fotoPaciente != null);
		panelUrgente.setBounds(new Rectangle(5, 5, panelCentro.getWidth() - 460, 200));
		panelNormal.setBounds(new Rectangle(5, 207, panelCentro.getWidth() - 460, panelCentro.getHeight() - 212));
		panelColetor.setBounds(new Rectangle(panelCentro.getWidth() - 233, 130 + dif, 230, 107));
		panelInfo.setBounds(new Rectangle(panelCentro.getWidth() - 233, 240 + dif, 230, panelCentro.getHeight() - (245 + dif)));
		panelExame.setBounds(new Rectangle(panelCentro.getWidth() - 445, 130 + dif, 210, panelCentro.getHeight() - (135 + dif)));
		revalidate();
		labelSituacao.setBounds(new Rectangle(5, 15, 69, 14));
		labelVSituacao.setBounds(new Rectangle(75, 13, 140, 20));
		labelUsuario.setBounds(new Rectangle(5, 36, 69, 14));
		labelVUsuario.setBounds(new Rectangle(75, 34, 140, 20));
		labelDataHora.setBounds(new Rectangle(5, 57, 69, 14));
		labelVDataHora.setBounds(new Rectangle(75, 55, 140, 20));
		buttonNaoColetado.setBounds(new Rectangle(75, 76, 140, 25));
		// The header fields are positioned from the exam panel's x, so they always start above the
		// exam table.
		labelRequisicao.setBounds(new Rectangle(panelExame.getX(), 7, 75, 14));
		txtCodRequisicao.setBounds(new Rectangle(panelExame.getX() + 73, 5, 80, 20));
		buttonPesquisaRequisicao.setBounds(new Rectangle(panelExame.getX() + 155, 5, 20, 20));
		labelVPaciente.setBounds(new Rectangle(panelExame.getX() + 177, 5, panelCentro.getWidth() - (panelExame.getX() + 182) - (fotoPaciente != null ? 20 : 0), 20));
		if (fotoPaciente != null) {
			labelCamera.setBounds(new Rectangle(labelVPaciente.getX() + labelVPaciente.getWidth() + 1, labelVPaciente.getY(), 20, 20));
		}
		labelIdade.setBounds(new Rectangle(panelExame.getX(), 28, 140, 14));
		labelVIdade.setBounds(new Rectangle(panelExame.getX() + 73, 26, 80, 20));
		labelSexo.setBounds(new Rectangle(panelExame.getX() + 160, 28, 140, 14));
		labelObsColeta.setBounds(new Rectangle(panelExame.getX() + 2, 422, 140, 14));
		labelVSexo.setBounds(new Rectangle(panelExame.getX() + 195, 26, 80, 20));
		labelUsuarioReq.setBounds(new Rectangle(panelExame.getX() + 278, 28, 80, 14));
		labelVUsuarioReq.setBounds(new Rectangle(panelExame.getX() + 327, 26, 113, 20));
		labelClinicos.setBounds(panelExame.getX(), 28, 140, 50);
		scrollClinicos.setBounds(new Rectangle(panelExame.getX() + 73, 47, panelCentro.getWidth() - (panelExame.getX() + 78), 40));
		labelConvenio.setBounds(new Rectangle(panelExame.getX(), 89, 140, 14));
		labelVConvenio.setBounds(new Rectangle(panelExame.getX() + 73, 87, panelCentro.getWidth() - (panelExame.getX() + 78), 20));
		labelMedico.setBounds(new Rectangle(panelExame.getX(), 110, 140, 14));
		labelVMedico.setBounds(new Rectangle(panelExame.getX() + 73, 108, panelCentro.getWidth() - (panelExame.getX() + 78), 20));
		labelMultiguia.setBounds(new Rectangle(panelExame.getX(), 131, panelCentro.getWidth() - (panelExame.getX() + 4), 20));
	}


	/**
	 * Prepares for a new code: status goes back to 1, and the code field is enabled and focused.
	 */
	protected void pesquisaCodigo() {
		txtCodRequisicao.clear();
		status = 1;
		controlaCampos(true);
		txtCodRequisicao.requestFocus();
	}


	/**
	 * Retorna todas as linhas cujo material é o mesmo de uma linha específica.
	 * 
	 * @param linha Linha selecionada.
	 * @param situacao Situação dos exames a serem alterados.
	 * @return Linhas a serem alteradas.
	 */
	private Integer[] pegaLinhasParaAlterar(int linha, String situacao) {
		ArrayList<Integer> linhas = new ArrayList<Integer>();
		DadosMaterial materialOriginal = (DadosMaterial) modeloExame.getValueAt(linha, 1);
		for (int i = 0; i < modeloExame.getRowCount(); i++) {
			String situacaoAtual = modeloExame.getValueAt(i, 8) == null ? "" : modeloExame.getValueAt(i, 8).toString();
			DadosMaterial mat = (DadosMaterial) modeloExame.getValueAt(i, 1);
			// Situations compare case-insensitively, with null treated as empty, and materials
			// compare by code. The row passed in always matches itself.
			if (situacaoAtual.equalsIgnoreCase(situacao) && materialOriginal.getCodigo() == mat.getCodigo()) {
				linhas.add(i);
			}
		}
		return (linhas.toArray(new Integer[linhas.size()]));
	}


  /**
   * Turns a typed or scanned code into a selection. It looks in the urgent list and then in the
   * normal list; when neither has the code, it loads the requisition and its exams from the
   * database and appends it to the urgent list. Non-numeric input is ignored.
   */
  protected void posicionaCodigo(String codigo) {
    if (!Funcoes.isNumeric(codigo)) {
      return;
    }
    codigo = pegaCodigoRequisicao(codigo);

    // Both lists are searched even after a match, so a code present in both ends up selected in
    // the normal list. During a refresh the list guards drop these selections.
    JList tabela = tableNormal;
    boolean found = false;
    if (!Funcoes.textoVazio(codigo)) {
      tabela = tableUrgente;
      DefaultListModel m = (DefaultListModel) tabela.getModel();
      for (int i = 0; i < m.getSize(); i++) {
        if (((DadosRequisicao) m.get(i)).getCodigo() == Integer.parseInt(codigo)) {
          tabela.setSelectedIndex(i);
          tabela.scrollRectToVisible(tabela.getCellBounds(i, i));
          found = true;
          break;
        }
      }

      tabela = tableNormal;
      m = (DefaultListModel) tabela.getModel();
      for (int i = 0; i < m.getSize(); i++) {
        if (((DadosRequisicao) m.get(i)).getCodigo() == Integer.parseInt(codigo)) {
          tabela.setSelectedIndex(i);
          tabela.scrollRectToVisible(tabela.getCellBounds(i, i));
          found = true;
          break;
        }
      }
    }
    // A code found in the lists disables the code field; otherwise the field stays editable for
    // the lookup below.
    controlaCampos(!found);

    if (!found) {
      Statement st = Conexao.getStatement();

      try {
        StringBuilder buf = new StringBuilder("");
        buf.append(" select a.req_codigo ");
        buf.append("       ,a.req_urgente ");
        buf.append("       ,c.pac_nome ");
        buf.append("       ,c.pac_nomesocial ");
        buf.append("       ,c.pac_obscoleta");
        buf.append("       ,a.req_idade ");
        buf.append("       ,a.req_anomes ");
        buf.append("       ,c.pac_sexo ");
        buf.append("       ,coalesce(c.pac_genero, 0) as pac_genero ");
        buf.append("       ,c.pac_foto ");
        buf.append("       ,c.pac_codigo ");
        buf.append("       ,d.med_nome ");
        buf.append("       ,e.con_fantasia ");
        buf.append("       ,a.con_codigo ");
        buf.append("       ,a.usr_codabertura ");
        buf.append("       ,a.req_obs ");
        buf.append("       ,a.req_integracaohospital ");
        buf.append("       ,c.pac_digital ");
        buf.append("       ,a.req_boxcoleta ");
        buf.append("       ,a.des_codigo ");
        buf.append("       ,f.sit_descricao ");
        buf.append("       ,a.est_codigo ");
        buf.append("       ,c.pac_datanasc ");
        buf.append("       ,a.req_data ");
        buf.append("       ,a.req_dclinicos ");
        buf.append("   from requisicao a ");
        buf.append("   left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo ");
        buf.append("   left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and upper(a.med_crm)=upper(d.med_crm) and a.med_uf = d.med_uf ");
        buf.append("   left join convenios e on a.fil_codigo = e.fil_codigo and a.con_codigo = e.con_codigo ");
        buf.append("   left join situacao f on a.fil_codigo = f.fil_codigo and a.sit_codigo = f.sit_codigo ");
        // Excluded requisitions are left out; the code has already passed the numeric check.
        buf.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append("    and a.req_codigo = ").append(codigo);
        buf.append("    and not a.req_excluida ");

        ResultSet rs = Conexao.executeQuery(st, buf.toString());

        // When no row matches, the method returns here, and the finally block still closes the
        // statement.
        if (!rs.next()) {
          return;
        }

        // A requisition from another station needs confirmation, but only when this station has a
        // code configured.
        if (!Funcoes.textoVazio(Variaveis.codigoEstacao) && Integer.parseInt(Variaveis.codigoEstacao) != rs.getInt("est_codigo")) {
          // When the dialog returns NO_OPTION the collection is abandoned. The entry already
          // selected in the lists is shown again, with the normal list checked first.
          if (Funcoes.mensagem(this, "A requisição pertence a outra estação, \ndeseja continuar a coleta?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
            if (tableNormal.getSelectedIndex() > -1) {
              atualizaDadosSelecaoNormal();
              return;
            } else if (tableUrgente.getSelectedIndex() > -1) {
              atualizaDadosSelecaoUrgente();
            }
            return;
          }
        }
        found = true;

        DadosRequisicao d = null;
        // Builds the requisition object from the current row; d ends up holding the last row read.
        do {
          DadosConvenios conv = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, rs.getInt("con_codigo"));
          d = new DadosRequisicao(rs.getInt("req_codigo"),
                  rs.getString("pac_codigo"),
                  rs.getString("pac_nome"),
                  rs.getString("pac_nomesocial"),
                  rs.getString("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes")),
                  Tipos.tipoSexo(rs.getString("pac_sexo")),
                  rs.getString("pac_genero"),
                  rs.getString("usr_codabertura"),
                  conv,
                  rs.getString("med_nome"),
                  rs.getString("req_obs"),
                  rs.getString("req_integracaohospital"),
                  rs.getString("pac_foto"),
                  rs.getString("pac_digital"),
                  rs.getString("pac_obscoleta"),
                  this.getRequisicaoPossuiEtiquetaColetaImpressa(rs.getInt("req_codigo")),
                  new Date(),
                  rs.getString("sit_descricao"),
                  rs.getString("des_codigo"),
                  rs.getDate("pac_datanasc"),
                  rs.getDate("req_data"),
                  rs.getString("req_dclinicos"));

          d.setCodigoPaciente(rs.getString("pac_codigo"));
          // Exams are read through a second statement, so the outer result set stays open.
          Statement stExames = Conexao.getStatement();
          StringBuilder buf2 = new StringBuilder();
          buf2.append(" select a.exa_codigo ");
          buf2.append("       ,a.mco_codigo ");
          buf2.append("       ,a.exr_datamaterial ");
          buf2.append("       ,a.usr_codmaterial ");
          buf2.append("       ,b.mco_descricao ");
          buf2.append("       ,b.mco_solicitarmat ");
          buf2.append("       ,a.exr_matexterno ");
          buf2.append("       ,a.exr_resposta ");
          buf2.append("       ,a.exr_situacao ");
          buf2.append("       ,a.exr_urgente ");
          buf2.append("       ,c.emc_obrigabiometriapaciente as biometria ");
          buf2.append("       ,(case when (a.exr_dataetqcoleta is not null and a.usr_codetqcoleta is not null) then true else false end) as etiquetaImpressa");
          buf2.append("       ,a.exr_descricaomaterial as descricaoMaterial, case when a.exr_notificacao is null or a.exr_notificacao = '' then ex.exa_corponotificacao else a.exr_notificacao end as notificacao ");
          buf2.append("       ,a.exr_integracaohospital as integracaoHospital ");
          buf2.append("   from examerequisicao a ");
          buf2.append("   left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
          buf2.append("   left join examematcoleta c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
          buf2.append("   left join exames ex on a.fil_codigo = ex.fil_codigo and a.exa_codigo = ex.exa_codigo ");

          // When ordering by sector is on, the default sector is joined in and becomes the second
          // sort key after the material.
          if (ParametrosGerais.getOrdenarSetor()) {
            buf2.append(" left join examesetor exmsetor on a.fil_codigo = exmsetor.fil_codigo and upper(a.exa_codigo) = upper(exmsetor.exa_codigo) and exmsetor.ese_default = true ");
          }
          buf2.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
          buf2.append("   and a.req_codigo = ").append(rs.getString("req_codigo"));
          buf2.append("   and not a.exr_excluido ");
          buf2.append(" order by a.mco_codigo ");

          if (ParametrosGerais.getOrdenarSetor()) {
            buf2.append("       ,exmsetor.set_codigo ");
          }

          buf2.append("         ,c.emc_pagina ");
          buf2.append("         ,c.emc_ordem ");
          buf2.append("         ,a.exa_codigo ");
          buf2.append("         ,a.mco_codigo ");

          ResultSet rsExames = null;
          try {
            rsExames = stExames.executeQuery(buf2.toString());
            while (rsExames.next()) {
              DadosMaterial mat = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, rsExames.getInt("mco_codigo"));
              if (mat != null) {
                DadosExames exm = ExameUtil.getDadosExame(Variaveis.filialPadrao, rsExames.getString("exa_codigo"), mat);

                // adiciona o exame ao objeto
                String situacao = rsExames.getString("exr_situacao");
                // && binds tighter than ||, so an exam whose situation starts with T, or any exam
                // without a material date, is added without collector and date and stays editable.
                if (situacao != null && situacao.startsWith("T") || DBUtil.campoNull(rsExames.getString("exr_datamaterial"))) {
                  // situação iniciada por "T" ou sem data de material: entra sem usuário e data de coleta
                  d.adicionaExame(new DadosExameRequisicao(
                          exm,
                          mat,
                          "",
                          null,
                          rsExames.getBoolean("exr_matexterno"),
                          DBUtil.campoNull(rsExames.getString("exr_resposta")) ? "" : rsExames.getString("exr_resposta"),
                          rsExames.getString("exr_situacao"),
                          true,
                          rsExames.getBoolean("exr_urgente"),
                          rsExames.getBoolean("etiquetaImpressa"),
                          rsExames.getString("descricaoMaterial"),
                          rs.getInt("req_codigo"), rsExames.getString("notificacao"), rsExames.getString("integracaoHospital")));
                } else {
                  d.adicionaExame(new DadosExameRequisicao(
                          exm,
                          mat,
                          rsExames.getString("usr_codmaterial"),
                          rsExames.getTimestamp("exr_datamaterial"),
                          rsExames.getBoolean("exr_matexterno"),
                          DBUtil.campoNull(rsExames.getString("exr_resposta")) ? "" : rsExames.getString("exr_resposta"),
                          DBUtil.campoNull(rsExames.getString("exr_situacao")) ? "" : rsExames.getString("exr_situacao"),
                          Acesso.getAcesso(ACESSO_DESMARCAR_COLETADO) ? true : !Funcoes.textoVazio(rsExames.getString("exr_situacao")),
                          rsExames.getBoolean("exr_urgente"),
                          rsExames.getBoolean("etiquetaImpressa"),
                          rsExames.getString("descricaoMaterial"),
                          rs.getInt("req_codigo"),
                          rsExames.getString("notificacao"), rsExames.getString("integracaoHospital")));
                }
              }
            }
          } finally {
            if (rsExames != null) {
              rsExames.close();
            }
          }
        } // fim while

        while (rs.next());
        if (d != null) {
          // mostraDadosRequisicao reloads this object's exams through
          // carregarDadosExameRequisicao, reusing the equal DadosExames built here, and fills the
          // exam table before the object joins the list.
          mostraDadosRequisicao(d);

          // Requisitions loaded this way always go to the urgent list, flagged as added by F2.
          // Selecting the new last row fires the urgent listener, which shows the requisition
          // again unless a refresh is running.
          d.setLisBoxParent(tableUrgente);
          d.setAdicionarPorF2(true);
          ((DefaultListModel) tableUrgente.getModel()).addElement(d);
          int pos = ((DefaultListModel) tableUrgente.getModel()).getSize() - 1;
          tableUrgente.setSelectedIndex(pos);
          tableUrgente.scrollRectToVisible(tableUrgente.getCellBounds(pos, pos));
        }
      } catch (Exception ex) {
        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (567)");
      } finally {
        Conexao.fecharStatement(st);
      }
      // found is false here only when an exception occurred before the requisition row was
      // accepted. Otherwise the first exam row receives selection and focus.
      if (!found) {
        Funcoes.mensagem(this, "Requisição não localizada", Funcoes.MENSAGEM_ERRO);
        txtCodRequisicao.selectAll();
        txtCodRequisicao.grabFocus();
      } else if (tableExame.getRowCount() > 0) {
        tableExame.setRowSelectionInterval(0, 0);
        tableExame.grabFocus();
      }
    }
  }


  /**
   * Codes longer than the configured requisition digit count are treated as label codes and
   * reduced to the requisition part by DescritorCodigoEtiqueta; an unrecognised code is returned
   * unchanged. Example: with 6 digits configured, a 9-digit code is decoded and a 6-digit one is
   * not.
   */
  protected String pegaCodigoRequisicao(String codigo) {
    if (codigo.length() > ParametrosGerais.getDigitosTuboRequisicao()) {
      DescritorCodigoEtiqueta d = DescritorCodigoEtiqueta.getDescritor(codigo);
      if (d != null) {
        codigo = d.getRequisicao();
      }
    }

    return codigo;
  }


  /**
   * Opens the requisition search with the screen's access flags. A chosen row is copied into the
   * code field and loaded through posicionaCodigo. Returns whether anything was chosen.
   */
  protected boolean pesquisar() {
    Hashtable resultado = Pesquisas.requisicao(getTopLevelAncestor(), Variaveis.filialPadrao, false, Acesso.getAcesso(Long.parseLong("0200500178")), Acesso.getAcesso(Long.parseLong("0200500179")),
            Acesso.getAcesso(Requisicao.ACESSO_OCULTAR_DATA_HORA));
    boolean retorno = resultado != null;
    if (retorno) {
      txtCodRequisicao.setText(resultado.get("req_codigo").toString());
      ScreenUtil.requisitarFoco(txtCodRequisicao);
      posicionaCodigo(txtCodRequisicao.getText());
    }
    return retorno;
  }


  /**
   * Module access code for the screen; defineAcessos uses it to decide whether Fechar is shown.
   */
  public static long getModuloAcesso() {
    return Long.parseLong("0200600100");
  }


  /**
   * Access code whose holders may not change rows in R.
   */
  public static long getModuloAcessoNaoAlterarRecoleta() {
    return ColetarMaterial.ACESSO_NAO_RECEBER_MATERIAL_EM_RECOLETA;
  }


  public void defineAcessos() {
    buttonFechar.setVisible(Acesso.getAcesso(ColetarMaterial.getModuloAcesso()));
    buttonColetarTodos.setVisible(Acesso.getAcesso(ACESSO_COLETAR_TODOS));
    buttonSalvar.setVisible(Acesso.getAcesso(ACESSO_COLETAR));
  }


  /**
   * Returns the screen to its empty state. It clears the static exam table, the header labels, the
   * per-requisition fields and the shared collection time, sets status 1, clears both list
   * selections (which fires their listeners) and disables the code field.
   */
  public void limpaCampos() {
    modeloExame.clear();

    labelVUsuario.setText("");
    labelVDataHora.setText("");
    txtInfo.setText("");
    txtCodRequisicao.setText("");
    labelVPaciente.setText("");
    txtClinicos.setText("");
    labelVPaciente.setNomeSocial(null);
    labelVIdade.setText("");
    labelVIdade.setToolTipText("");
    labelVSexo.setText("");
    labelVSexo.setGenero("");
    labelVUsuarioReq.setText("");
    labelVConvenio.setText("");
    labelVMedico.setText("");
    labelMultiguia.setText("");
    status = 1;

    panelPergunta.setVisible(false);
    labelMultiguia.setVisible(false);

    labelVSituacao.setText("");
    labelVSituacao.setBackground(null);
    labelVSituacao.setForeground(null);

    labelFoto.setIcon(null);

    biometriaPaciente = null;

    dadosConvenio = null;
    codigoDestino = "";

    this.tableNormal.getSelectionModel().clearSelection();
    this.tableUrgente.getSelectionModel().clearSelection();
    this.dataHoraColetaNovosExames = null;

    posicionaComponentes();
    controlaCampos(false);
  }


  protected void controlaCampos() {
    tableUrgente.setEnabled(!executandoRefresh);
    tableNormal.setEnabled(!executandoRefresh);
    buttonColetarTodos.setEnabled(status == 3 && !executandoRefresh);
    buttonSalvar.setEnabled(status == 3 && !executandoRefresh);
    buttonCancelar.setEnabled(status == 3 && !executandoRefresh);
    buttonFechar.setEnabled(status == 1);
    buttonNaoColetado.setEnabled(requisicaoSelecionada() > -1 && !executandoRefresh);
    buttonOpcoes.setEnabled(!executandoRefresh);

    controlaOpcoes();
    controlaBotaoBiometria();
  }


  /**
   * This overload also sets the code field and its search button to the given state.
   */
  protected void controlaCampos(boolean habilitaRequisicao) {
    controlaCampos();
    buttonPesquisaRequisicao.setEnabled(habilitaRequisicao);
    txtCodRequisicao.setEnabled(habilitaRequisicao);
  }


	protected void controlaOpcoes() {
		// Imprimir is shown when the user holds any of the print accesses, and each entry is shown
		// only with its own access. The consent-term access is not part of that test, so with only
		// that access the Imprimir menu stays hidden.
		boolean aux = Acesso.getAcesso(ACESSO_IMPRIMIR_COMPROVANTE) || Acesso.getAcesso(ACESSO_IMPRIMIR_ANEXO)
				|| Acesso.getAcesso(ACESSO_IMPRIMIR_CAPA) || Acesso.getAcesso(ACESSO_IMPRIMIR_RECIBO)
				|| Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_COLETA) || Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_TRIAGEM)
				|| Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_COLETA_SELECIONADA)
				|| Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_TRIAGEM_SELECIONADA)
				|| Acesso.getAcesso(ACESSO_IMPRIMIR_ANEXO_COBRANCA);

		itemImprimirComprovante.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_COMPROVANTE));
		itemImprimirAnexo.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ANEXO));
		itemImprimirCapa.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_CAPA));
		itemImprimirRecibo.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_RECIBO));
		itemImprimirEtqColeta.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_COLETA));
		itemImprimirEtqTriagem.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_TRIAGEM));
		itemImprimirEtqColetaExame.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_COLETA_SELECIONADA));
		itemImprimirEtqTriagemExame.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_TRIAGEM_SELECIONADA));
		itemImprimirAnexoCobranca.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ANEXO_COBRANCA));

		itemTermoConsentimento.setVisible(Acesso.getAcesso(ACESSO_TERMO_CONSENTIMENTO));

		menuImprimir.setVisible(aux);
	}


	/**
	 * Stops the blinking observation, clears the screen and moves focus to the normal list's
	 * scroll pane.
	 */
	protected void cancelar() {
		piscarObs(false, null);
		limpaCampos();
		scrollNormal.grabFocus();
	}


    /**
     * Writes every row marked in column 10 to examerequisicao, in one of three forms chosen by the
     * row's situation, then records logs, branch and web exports, hospital integration entries and
     * recollection notices. When validandoAcesso is true, rows without a printed label are
     * skipped. The refresh thread is held off for the whole save and released in finally, early
     * returns included.
     */
    protected void salvar(boolean validandoAcesso) {
        ThreadDados.setPodeExecutar(false);
        StringBuilder buf = new StringBuilder("");
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
            String usuario = Variaveis.login;
            // When the configuration asks for a collector, a cancelled dialog can still save as
            // the logged user after confirmation; answering no aborts the save.
            if (ParametrosGerais.getPedirColetor()) {
                AlterarColetor alterar = new AlterarColetor((Frame) getTopLevelAncestor());
                alterar.setOcultarBotaoCancelar(Acesso.getAcesso(ACESSO_IGNORAR_COLETOR));
                alterar.setVisible(true);
                if (alterar.isOK()) {
                    usuario = alterar.getLogin();
                } else {
                    if (Funcoes.mensagem(this,
                            "Usuário coletor não alterado, deseja salvar com o usuário atual?",
                            Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
                        return;
                    }
                }
            }
            // Web export commands are collected during the loop and inserted after the first
            // arquivaSQL.
            List<String[]> comandosExportaWeb = new ArrayList<>();
            String motivo = null;
            // Counts rows in R that carry a column 10 value, so the reason dialog can offer to
            // reuse the reason when there is more than one.
            int qtde = 0;
            for (int i = 0; i < modeloExame.getRowCount(); i++) {
                String situacao = (modeloExame.getValueAt(i, 8) != null
                        ? modeloExame.getValueAt(i, 8).toString() : "");
                String situacaoOrigem = (modeloExame.getValueAt(i, 14) != null
                        ? modeloExame.getValueAt(i, 14).toString() : "");
                Object tmp = modeloExame.getValueAt(i, 8);
                if ((tmp != null) && (tmp.toString().equals("R")) && (modeloExame.getValueAt(i, 10) != null)) {
                    qtde++;
                }
            }
            boolean haRecoleta = false;
            // Asks for a recollection reason for each row newly set to R, that is, whose on-screen
            // situation differs from the stored one. Once the user picks the same-reason option,
            // later rows take that reason without asking. Cancelling marks column 17, which makes
            // the main loop skip that row.
            for (int i = 0; i < modeloExame.getRowCount(); i++) {
                String situacaoExameAtual = ((DadosExameRequisicao) (modeloExame.getValueAt(i, 13))).getSituacao();
                String situacaoExameNovo = (modeloExame.getValueAt(i, 8) != null
                        ? modeloExame.getValueAt(i, 8).toString() : "");
                if ((!situacaoExameAtual.equals(situacaoExameNovo)) && (situacaoExameNovo.equals("R"))) {
                    haRecoleta = true;
                    String descricaoExame = modeloExame.getValueAt(i, 2).toString();
                    String auxMotivo = null;
                    if (motivo == null) {
                        SolicitarMotivoRecoleta recoleta = SolicitarMotivoRecoleta.novaInstancia(getTopLevelAncestor(),
                                descricaoExame, qtde > 1, Variaveis.filialPadrao);
                        recoleta.setVisible(true);
                        if (recoleta.getOK()) {
                            auxMotivo = recoleta.getDescricaoMotivo();
                            // codigoMotivo is an instance field, so a code chosen earlier remains
                            // in effect for later rows and later saves until another dialog
                            // returns one.
                            codigoMotivo = recoleta.getCodigoMotivo();

                        } else if (recoleta.getCancelado() || (recoleta.isMarcarRecoleta())) {
                            acaoCancelar = true;
                            modeloExame.setValueAt(acaoCancelar, i, 17);
                        }
                        if (recoleta.isUsarMesmoMotivo()) {
                            motivo = auxMotivo;
                        }
                    } else {
                        auxMotivo = motivo;
                    }
                    // Column 15 gets the code or an empty string; existeCodigoRecoleta later tests
                    // for the empty string.
                    if (codigoMotivo > 0) {
                        modeloExame.setValueAt(codigoMotivo, i, 15);
                    } else {
                        modeloExame.setValueAt("", i, 15);
                    }
                    modeloExame.setValueAt(auxMotivo, i, 16);

                }
            }
            // One timestamp for every T row in this save.
            Date dataColetar = new Date();
            for (int i = 0; i < modeloExame.getRowCount(); i++) {
                String situacaoExameAtual = ((DadosExameRequisicao) (modeloExame.getValueAt(i, 13))).getSituacao();
                String situacaoExameNovo = (modeloExame.getValueAt(i, 8) != null
                        ? modeloExame.getValueAt(i, 8).toString() : "");
                boolean cancelarRecoleta = ((Boolean) modeloExame.getValueAt(i, 17)).booleanValue();
                if ((!cancelarRecoleta)) {
                    // A row is written when column 10 is non-empty and, while labels are being
                    // enforced, its label is printed.
                    if ((modeloExame.getValueAt(i, 10) != null)
                            && (!Funcoes.textoVazio(modeloExame.getValueAt(i, 10).toString()))
                            && ((!validandoAcesso) || (((Boolean) modeloExame.getValueAt(i, 12)).booleanValue()))) {
                        //Trecho do código de upd no examerequisicao.
                        DadosExameRequisicao exameRequisicao = ((DadosExameRequisicao) modeloExame.getValueAt(i, 13));
                        DadosExames exa = exameRequisicao.getExame();
                        String dataEntregaPrevista = null;
                        // The expected delivery goes into the SQL either quoted or as the bare
                        // word null.
                        if (!Funcoes.objectIsNull(exameRequisicao.getDataHoraEntregraPrevista())) {
                            dataEntregaPrevista = new StringBuilder("'").append(Funcoes.formataData("yyyy-MM-dd HH:mm",
                                    exameRequisicao.getDataHoraEntregraPrevista())).append("'").toString();
                        }
                        String novaSituacao = "";
                        buf.delete(0, buf.length());
                        // Blank situation (collected): stamps the material date from the shared
                        // collection time, or from now, and the chosen user, and also writes
                        // description, answer, notification, external flag and expected delivery.
                        if (isSituacaoSemResultado(i)) {
                            buf.append("update examerequisicao set exr_datamaterial = '");
                            buf.append(Funcoes.formataData("MM/dd/yyyy HH:mm", (dataHoraColetaNovosExames == null
                                    ? new Date()
                                    : dataHoraColetaNovosExames)));
                            buf.append("', usr_codmaterial = '");
                            buf.append(usuario);
                            buf.append("', exr_situacao = '");
                            buf.append(novaSituacao = (modeloExame.getValueAt(i, 8) == null ? ""
                                    : modeloExame.getValueAt(i, 8).toString()));
                            buf.append("'");
                            buf.append(", exr_descricaomaterial = '").append(StringUtil.textoDB(exameRequisicao.getDescricaoMaterial())).append("' ");
                            buf.append(", exr_resposta = ").append(StringUtil.textoDBEscape(exa.getRespostaPergunta())).append(" ");
                            buf.append(", exr_notificacao = ").append(StringUtil.textoDBEscape(exameRequisicao.getNotificacaoExame())).append(" ");
                            buf.append(", exr_matexterno = ").append((modeloExame.getValueAt(i, 6) != null) && (modeloExame.getValueAt(i, 6).toString().equals("*")));
                            buf.append(", exr_dataentregaprev = ").append(dataEntregaPrevista);
                            buf.append(" where fil_codigo = ");
                            buf.append(Variaveis.filialPadrao);
                            buf.append(" and req_codigo = ");
                            buf.append(Long.parseLong(txtCodRequisicao.getText()));
                            buf.append(" and exa_codigo='");
                            buf.append(StringUtil.textoDB(modeloExame.getValueAt(i, 0).toString()));
                            buf.append("' and mco_codigo = ");
                            buf.append(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo());

                        } else if ((modeloExame.getValueAt(i, 8).toString().equals("T"))
                                || ((modeloExame.getValueAt(i, 8).toString().equals("R"))
                                && (!situacaoExameAtual.equals(situacaoExameNovo)))) {
                            // T, or an R newly set on this screen: writes the situation. T also
                            // stamps collection and material dates with dataColetar and the logged
                            // user; a new R adds the reason code when present, the reason text,
                            // the recollection date and loginColetor.
                            buf.append("update examerequisicao set ");
                            buf.append("exr_situacao = '");
                            buf.append(novaSituacao = (modeloExame.getValueAt(i, 8) == null ? ""
                                    : modeloExame.getValueAt(i, 8).toString()));
                            buf.append("'");
                            if (novaSituacao.equals("T")) {
                                buf.append(", exr_datacoletar = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS", dataColetar)).append("' ");
                                buf.append(", exr_datamaterial = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS", dataColetar)).append("' ");
                                buf.append(", usr_codmaterial = '").append(Variaveis.login).append("' ");
                                buf.append(", usr_codcoletar = '").append(Variaveis.login).append("' ");
                            }
                            if ((!situacaoExameAtual.equals(situacaoExameNovo))
                                    && (modeloExame.getValueAt(i, 8).toString().equals("R"))) {
                                haRecoleta = true;
                                if (existeCodigoRecoleta(i)) {
                                    buf.append(", mrc_codigo = ").append(modeloExame.getValueAt(i, 15).toString());
                                }
                                buf.append(", exr_motivorecoleta= '").append(StringUtil.textoDB(modeloExame.getValueAt(i, 16).toString())).append("'");
                                buf.append(", exr_datarecoleta = '").append(Funcoes.formataData("MM/dd/yyyy HH:mm", dataColetar)).append("'");
                                buf.append(", usr_codrecoleta = '").append(loginColetor).append("'");
                            }
                            buf.append(", exr_notificacao = ").append(StringUtil.textoDBEscape(exameRequisicao.getNotificacaoExame())).append(" ");
                            buf.append(", exr_resposta = ").append(StringUtil.textoDBEscape(exa.getRespostaPergunta())).append(" ");
                            buf.append(", exr_matexterno = ").append((modeloExame.getValueAt(i, 6) != null)
                                    && (modeloExame.getValueAt(i, 6).toString().equals("*")));
                            buf.append(", exr_dataentregaprev = ").append(dataEntregaPrevista);
                            buf.append(" where fil_codigo = ");
                            buf.append(Variaveis.filialPadrao);
                            buf.append(" and req_codigo = ");
                            buf.append(Long.parseLong(txtCodRequisicao.getText()));
                            buf.append(" and exa_codigo='");
                            buf.append(StringUtil.textoDB(modeloExame.getValueAt(i, 0).toString()));
                            buf.append("' and mco_codigo = ");
                            buf.append(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo());
                        } else if (modeloExame.getValueAt(i, 8).toString().equals("F")) {
                            // F clears material date and user and keeps answer, external flag and
                            // expected delivery.
                            buf.append("update examerequisicao set exr_datamaterial = null, ");
                            buf.append(" usr_codmaterial = null, exr_situacao = '");
                            novaSituacao = "F";
                            buf.append("F");
                            buf.append("'");
                            buf.append(", exr_resposta = ").append(StringUtil.textoDBEscape(exa.getRespostaPergunta())).append(" ");
                            buf.append(", exr_matexterno = ").append((modeloExame.getValueAt(i, 6) != null)
                                    && (modeloExame.getValueAt(i, 6).toString().equals("*")));
                            buf.append(", exr_dataentregaprev = ").append(dataEntregaPrevista);
                            buf.append(" where fil_codigo = ");
                            buf.append(Variaveis.filialPadrao);
                            buf.append(" and req_codigo = ");
                            buf.append(Long.parseLong(txtCodRequisicao.getText()));
                            buf.append(" and exa_codigo='");
                            buf.append(StringUtil.textoDB(modeloExame.getValueAt(i, 0).toString()));
                            buf.append("' and mco_codigo = ");
                            buf.append(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo());
                        }
                        // A new R is logged with its reason code and text; every other marked row
                        // is logged with user and situation.
                        if ((!situacaoExameAtual.equals(situacaoExameNovo)) && (situacaoExameNovo.equals("R"))) {
                            DBUtil.gravaLogSituacaoExameRequisicao(st, Variaveis.filialPadrao,
                                    txtCodRequisicao.getText(), modeloExame.getValueAt(i, 0).toString(),
                                    String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()),
                                    novaSituacao, false, modeloExame.getValueAt(i, 15).toString(),
                                    modeloExame.getValueAt(i, 16).toString());
                        }
                        if ((modeloExame.getValueAt(i, 10) != null) && (!situacaoExameNovo.equals("R"))) {
                            // Gravar log de alteração de dados coleta/recoleta/etc
                            DBUtil.gravaLogSituacaoExameRequisicao(st, Variaveis.filialPadrao,
                                    txtCodRequisicao.getText(), modeloExame.getValueAt(i, 0).toString(),
                                    String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()), usuario,
                                    novaSituacao, false);
                        }
                        // Each written row is then queued for branch copy and recorded through
                        // Util.gravaAlteracaoExameRequisicaoParaApoio.
                        Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString());
                        ExportaFiliais.gravaRequisicao(Integer.parseInt(Variaveis.filialPadrao),
                                Long.parseLong(txtCodRequisicao.getText()), modeloExame.getValueAt(i, 0).toString(),
                                ((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo(), "U", "U", st);
                        Util.gravaAlteracaoExameRequisicaoParaApoio(st, Variaveis.filialPadrao,
                                txtCodRequisicao.getText(), modeloExame.getValueAt(i, 0).toString(),
                                String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()));
                        // Rows whose previous situation was R also refresh their interface record.
                        if (modeloExame.getValueAt(i, 14) != null
                                && modeloExame.getValueAt(i, 14).equals("R")) {
                            String codigoExame = modeloExame.getValueAt(i, 0).toString();
                            int codigoMaterial = ((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo();
                            ExportarInterface.updateInterfaceExameRequisicao(Variaveis.filialPadrao, txtCodRequisicao.getText(), codigoExame, codigoMaterial);
                        }
                        if (Variaveis.exportarWebFilial) {
                            // Name/value pairs for the web export; slots 16 and 17 stay null. A
                            // row with a collection date sends the shared collection date and time
                            // with an empty situation; otherwise it sends the strings null and the
                            // situation F.
                            String[] comandoExameRequisicao = new String[18];
                            comandoExameRequisicao[0] = "codigoBase";
                            comandoExameRequisicao[1] = Variaveis.codigoBaseWeb;
                            comandoExameRequisicao[2] = "codigoRequisicao";
                            comandoExameRequisicao[3] = IntegracaoUtil.formataCodigoRequisicao(Variaveis.filialPadrao,
                                    txtCodRequisicao.getText(), st);
                            comandoExameRequisicao[4] = "codigoExameRequisicao";
                            comandoExameRequisicao[5] = modeloExame.getValueAt(i, 0).toString();
                            comandoExameRequisicao[6] = "materialExameRequisicao";
                            comandoExameRequisicao[7] = String.valueOf(((DadosMaterial) modeloExame.getValueAt(i,
                                    1)).getCodigo());
                            comandoExameRequisicao[8] = "dataColetaExameRequisicao";
                            comandoExameRequisicao[10] = "horaColetaExameRequisicao";
                            comandoExameRequisicao[12] = "situacaoExameRequisicao";
                            comandoExameRequisicao[14] = "dataEnvioExameRequisicao";
                            if (modeloExame.getValueAt(i, 5) != null) {
                                comandoExameRequisicao[9] = Funcoes.formataData("dd/MM/yyyy", dataHoraColetaNovosExames);
                                comandoExameRequisicao[11] = Funcoes.formataData("HH:mm", dataHoraColetaNovosExames);
                                comandoExameRequisicao[13] = "";
                            } else {
                                comandoExameRequisicao[9] = "null";
                                comandoExameRequisicao[11] = "null";
                                comandoExameRequisicao[13] = "F";
                            }
                            comandoExameRequisicao[15] = "current_timestamp";
                            comandosExportaWeb.add(comandoExameRequisicao);
                        }

                        // Each of the following blocks belongs to one configured hospital
                        // integration protocol. A block runs only when its protocol is active, the
                        // requisition has integration data where that is tested, and the row's
                        // situation matches the block.
                        if ((ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.SIGH)
                                && ParametrosGerais.getEventoGeradorIntegracaoHospital().equalsIgnoreCase("M")
                                && IntegracaoHospitalSigh.validaExportacaoRequisicaoSituacaoI(st, Variaveis.filialPadrao, txtCodRequisicao.getText(),
                                        modeloExame.getValueAt(i, 0).toString(),
                                        String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()))
                                && isSituacaoSemResultado(i)) {
                            IntegracaoHospitalSigh integracaoSig = ((IntegracaoHospitalSigh) FabricaIntegracaoHospital.novaIntegracaoHospital(ParametrosGerais.getProtocoloIntegracaoHospital(),
                                    ParametrosLocais.getParametro("xmlHospital"), ParametrosGerais.getFiliaisIntegracaoHospital()));
                            // The convenio is read from the currently selected table row, not from
                            // row i.
                            DadosConvenios c = ((DadosConvenios) modeloExame.getValueAt(tableExame.getSelectedRow(), 11));
                            boolean cobranca = integracaoSig.getCobrancaContaPaciente(st, Variaveis.filialPadrao,
                                    "" + c.getCodigo());
                            if (!cobranca) {
                                IntegracaoHospitalSigh.insereIntegracaoHospital(ParametrosGerais.getProtocoloIntegracaoHospital(),
                                        Variaveis.filialPadrao, "I", "filial", Variaveis.filialPadrao, "codReq",
                                        txtCodRequisicao.getText(), "codExa", modeloExame.getValueAt(i, 0).toString(),
                                        "codMat",
                                        String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()));
                            }
                        }
                        if (isIntegracaoGHosp()
                                && (isSituacaoSemResultado(i) || isSituacaoRecoleta(i) || isSituacaoRepeticao(i))) {
                            IntegracaoHospitalGHosp.insereIntegracaoHospitalComExameRequisicao(ParametrosGerais.getProtocoloIntegracaoHospital(),
                                    Variaveis.filialPadrao, txtCodRequisicao.getText(),
                                    modeloExame.getValueAt(i, 0).toString(),
                                    String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()),
                                    "M", "filial", Variaveis.filialPadrao, "codReq", txtCodRequisicao.getText(),
                                    "codExa", modeloExame.getValueAt(i, 0).toString(), "codMat",
                                    String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()));
                        }
                        if ((ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.TASY)
                                && (!Funcoes.textoVazio(integracaoHospital)) && (isSituacaoSemResultado(i))) {
                            AbstractIntegracaoHospital.insereIntegracaoHospital(ParametrosGerais.getProtocoloIntegracaoHospital(),
                                    Variaveis.filialPadrao, "M", "filial",
                                    Variaveis.filialPadrao, "codReq", txtCodRequisicao.getText(), "codExa",
                                    modeloExame.getValueAt(i, 0).toString(), "codMat",
                                    String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()));
                        }
                        // Faz a integração de Coleta para o Tasy
                        if ((ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.TASY_WEBSERVICE)
                                && (!Funcoes.textoVazio(integracaoHospital))) {
                            String sequencia = StringUtil.getValor(exameRequisicao.getIntegeracaoHospital(), "NR_SEQUENCIA");
                            String prescricao = StringUtil.getValor(integracaoHospital, "NR_PRESCRICAO");
                            // Only exams that carry both a sequence and a prescription number are
                            // sent, as a collection command for blank rows or a recollection
                            // command for R rows.
                            if (!StringUtil.isEmpty(sequencia) && !StringUtil.isEmpty(prescricao)) {
                                String dataColeta = Funcoes.formataData("dd/MM/yyyy HH:mm:ss", new Date());
                                if (isSituacaoSemResultado(i)) {
                                    String[] comandos = new String[]{"NR_PRESCRICAO", prescricao, "NR_SEQUENCIA", sequencia,
                                        "DT_COLETA", dataColeta, "NM_USUARIO", usuario};
                                    AbstractIntegracaoHospital.insereIntegracaoHospitalComExameRequisicao(ParametrosGerais.getProtocoloIntegracaoHospital(),
                                            Variaveis.filialPadrao, txtCodRequisicao.getText(),
                                            modeloExame.getValueAt(i, 0).toString(),
                                            String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()),
                                            "C", comandos);

                                } else if (isSituacaoRecoleta(i)) {
                                    String[] comandos = new String[]{"NR_PRESCRICAO", prescricao, "NR_SEQUENCIA",
                                        sequencia, "DS_MOTIVO_RECOLETA", motivo, "DT_COLETA", dataColeta, "NM_USUARIO", usuario};
                                    AbstractIntegracaoHospital.insereIntegracaoHospitalComExameRequisicao(ParametrosGerais.getProtocoloIntegracaoHospital(),
                                            Variaveis.filialPadrao, txtCodRequisicao.getText(),
                                            modeloExame.getValueAt(i, 0).toString(),
                                            String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()),
                                            "R", comandos);
                                }
                            }
                        }
                        // Chamada ao Salux para Coleta
                        if ((ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.SALUX)
                                && (!Funcoes.textoVazio(integracaoHospital))) {
                            if (isSituacaoSemResultado(i)) {
                                SaluxService service = new SaluxService();
                                int codMaterial = ((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo();
                                // A failure here shows the message, calls anulaSQL and ends the
                                // save without clearing the screen; finally still releases the
                                // thread.
                                try {
                                    if (service.exameTemRecoleta(Variaveis.filialPadrao, String.valueOf(exameRequisicao.getCodigoRequisicao()),
                                            exa.getCodigo(), String.valueOf(codMaterial))) {
                                        service.registrarRecoleta(String.valueOf(requisicaoTemp.getConvenio().getCodigo()),
                                                String.valueOf(exameRequisicao.getCodigoRequisicao()),
                                                requisicaoTemp.getIdRequisicaoSalux(), exameRequisicao.getSequenciaSalux());
                                    } else {
                                        service.registrarColetaFim(String.valueOf(requisicaoTemp.getConvenio().getCodigo()),
                                                String.valueOf(exameRequisicao.getCodigoRequisicao()),
                                                requisicaoTemp.getIdRequisicaoSalux(), exameRequisicao.getSequenciaSalux());
                                    }
                                } catch (Exception e) {
                                    Funcoes.mensagem(this, e.getMessage(), Funcoes.MENSAGEM_AVISO);
                                    Conexao.anulaSQL();
                                    return;
                                }
                            }
                        }

                    }
                }
            }
            // Copies the table state back into the list object before the lists are touched.
            atualizaObjetoRequisicao();
            if ((ParametrosGerais.getExportarInterface() == 0) || (ParametrosGerais.getExportarInterface() == 1)) {
                ExportarInterface.criaInterface(Variaveis.filialPadrao, txtCodRequisicao.getText(), "coleta");
            }
            // verificaColetados is true while any row is still T. With none left, req_telacoleta
            // is set together with the latest expected delivery and the object leaves the lists;
            // with some left, removeRequisicaoGrid removes it further down. Either branch removes
            // it from the lists when present.
            boolean coletados = verificaColetados();
            if (!coletados) {
                buf.delete(0, buf.length());
                buf.append("update requisicao set req_telacoleta = true ");
                buf.append(pegaMaiorDataEntrega());
                buf.append(" where fil_codigo = ");
                buf.append(Variaveis.filialPadrao);
                buf.append(" and req_codigo = ");
                buf.append(Long.parseLong(txtCodRequisicao.getText()));
                Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString());
                removerObjetoRequisicao(requisicaoSelecionada());
            }
            for (int i = 0; i < modeloExame.getRowCount(); i++) {
                ExportaFiliais.gravaRequisicao(Integer.parseInt(Variaveis.filialPadrao),
                        Long.parseLong(txtCodRequisicao.getText()), modeloExame.getValueAt(i, 0).toString(),
                        ((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo(), "U", "U", st);
            }
            // Recollection notices go out through SMS, e-mail, push and one more messaging
            // channel, each unless blocked for the requisition. Any failure in this block is
            // ignored.
            if (haRecoleta) {
                try {
                    if (!SMSUtil.isBloquearSMSRecoleta(Variaveis.filialPadrao, txtCodRequisicao.getText(), st2)) {
                        SMSUtil.criaLogSmsComDadosRequisicao(Variaveis.filialPadrao, txtCodRequisicao.getText(),
                                ExportaSMS.TipoSMS.RECOLETA, st, st2, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(),
                                ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.isOcultarApenasFaturamento(), false, ParametrosGerais.getConferencia());
                    }
                    if (!EmailUtil.isBloquearEmailRecoleta(Variaveis.filialPadrao, txtCodRequisicao.getText(), st2)) {
                        EmailUtil.criaLogEmail(Variaveis.filialPadrao, txtCodRequisicao.getText(), null,
                                EmailUtil.TipoEmail.RECOLETA, st, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(),
                                ParametrosGerais.getDigitosTuboRequisicao(), Variaveis.codigoBaseWeb, Variaveis.login, Variaveis.tipoFilialPadrao);
                    }
                    if (!PushUtil.isBloquearPushRecoleta(Variaveis.filialPadrao, txtCodRequisicao.getText(), st2)) {
                        PushUtil.criaLogPushComDadosRequisicao(Variaveis.filialPadrao, txtCodRequisicao.getText(),
                                TipoPush.RECOLETA, st, st2, ParametrosGerais.getDigitosTuboFilial(),
                                ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getConferencia());
                    }
                    if (!WhatsAppUtil.isBloquearWhatsappRecoleta(Variaveis.filialPadrao, txtCodRequisicao.getText(), st2)) {
                        WhatsAppUtil.criaLogWhatsappComDadosRequisicao(Variaveis.filialPadrao, txtCodRequisicao.getText(),
                                TipoWhatsapp.RECOLETA, st, st2, ParametrosGerais.getConferencia(),
                                ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(),
                                ParametrosGerais.getTipoIntegracao(), Variaveis.codigoBaseWeb);
                    }
                } catch (Exception e) {

                }
            }
            // arquivaSQL is called once after the updates and again after the web export inserts.
            Conexao.arquivaSQL();
            for (String[] comandoExameRequisicao : comandosExportaWeb) {
                DBUtil.insereExportaWebGerarResultadoPDF(Variaveis.filialPadrao, st, "requisicaoexame",
                        "A", true, false, comandoExameRequisicao);
            }
            Conexao.arquivaSQL();
            // Prints the collection map when the station parameter imprimirMapaColeta is 1.
            if ((ParametrosLocais.getParametro("imprimirMapaColeta") != null)
                    && (ParametrosLocais.getParametro("imprimirMapaColeta").equals("1"))) {
                Impressao.imprimirMapa(Variaveis.filialPadrao, txtCodRequisicao.getText(), false);
            }
            if (coletados) {
                removeRequisicaoGrid(txtCodRequisicao.getText());
                piscarObs(false, null);
            }
            limpaCampos();
            controlaCampos(false);
            tableNormal.grabFocus();
        } catch (SQLException sqlex) {
            try {
                Conexao.anulaSQL();
            } catch (Exception e) {
            }
            ErrorLogger.mostraMensagem(this, sqlex.getMessage(), sqlex.getStackTrace(),
                    "ColetarMaterial (871)");
        } catch (Exception ex) {
            try {
                Conexao.anulaSQL();
            } catch (Exception e) {
            }
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (878)"
                    + "\n" + buf.toString());
        } finally {
            DBUtil.fecharStatement(st, st2);
            ThreadDados.setPodeExecutar(true);
        }
    }


    /**
     * Situation O after trimming; column 8 must be non-null.
     */
    protected boolean isSituacaoRepeticao(int i) {
        return modeloExame.getValueAt(i, 8).toString().trim().equals("O");
    }


    protected boolean isSituacaoRecoleta(int i) {
        return modeloExame.getValueAt(i, 8).toString().trim().equals("R");
    }


    /**
     * Null, empty or spaces-only values count as no situation, such as the single space written by
     * Não coletado.
     */
    protected boolean isSituacaoSemResultado(int i) {
        return modeloExame.getValueAt(i, 8) == null
                || modeloExame.getValueAt(i, 8).toString().trim().equals("");
    }


    /**
     * True only when both the protocol matches and the requisition on screen has integration data.
     */
    protected boolean isIntegracaoGHosp() {
        return ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.G_HOSP
                && !Funcoes.textoVazio(integracaoHospital);
    }


    protected boolean isIntegracaoSalux() {
        return ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.SALUX
                && !Funcoes.textoVazio(integracaoHospital);
    }


    /**
     * Column 15 holds the reason code or an empty string; it must not be null.
     */
    protected boolean existeCodigoRecoleta(int i) {
        return !Funcoes.textoVazio(modeloExame.getValueAt(i, 15).toString());
    }


    /**
     * Monta o trecho de SQL com a maior data/hora de entrega prevista entre os exames do grid.
     */
    protected String pegaMaiorDataEntrega() throws Exception {
        Date maior = null;
        Date temp = null;
        achaObjetoRequisicao(requisicaoSelecionada());
        // Keeps the latest non-null expected delivery. While the running maximum is null, the next
        // row's value replaces it.
        for (int i = 0; i < modeloExame.getRowCount(); i++) {
            DadosExameRequisicao dadosExameRequisicao = (DadosExameRequisicao) modeloExame.getValueAt(i, 13);
            temp = dadosExameRequisicao.getDataHoraEntregraPrevista();
            if (maior == null) {
                maior = temp;
            } else if (!Funcoes.objectIsNull(temp) && maior.compareTo(temp) < 0) {
                maior = temp;
            }
        }
        String dataEntregaPrev = null;
        String horaEntregaPrev = null;
        if (!Funcoes.objectIsNull(maior)) {
            dataEntregaPrev = new StringBuilder("'").append(Funcoes.formataData("MM/dd/yyyy", maior)).append("'")
                    .toString();
            horaEntregaPrev = new StringBuilder("'").append(Funcoes.formataHora(maior, false)).append("'").toString();
        }
        // Example: with no delivery dates the fragment is ', req_dataentregaprev = null,
        // req_horaentregaprev = null ', so the update clears both fields. Otherwise they receive
        // quoted MM/dd/yyyy and time strings.
        StringBuilder retorno = new StringBuilder(", req_dataentregaprev = ");
        retorno.append(dataEntregaPrev);
        retorno.append(", req_horaentregaprev = ");
        retorno.append(horaEntregaPrev);
        retorno.append(" ");
        return retorno.toString();
    }


    /**
     * True as soon as one row is T; an empty table gives false.
     */
    protected boolean verificaColetados() {
        boolean retorno = false;
        for (int i = 0; i < tableExame.getRowCount(); i++) {
            retorno = modeloExame.getValueAt(i, 8).toString().equals("T");
            if (retorno) {
                break;
            }
        }
        return retorno;
    }


    /**
     * Sets every eligible T or R row to collected and saves immediately through salvar.
     */
    protected void coletarTodos() {
        ThreadDados.setPodeExecutar(false);
        boolean isTodosImpressos = true;
        int qtdeImpressa = 0;
        int qtdeNaoImpressa = 0;
        // Counts printed rows in T, R or F, leaving out R rows while the recollection lock
        // applies. Example: two printed T rows, one unprinted T row and one A row give 2 printed
        // and 2 not printed.
        for (int i = 0; i < modeloExame.getRowCount(); i++) {
            Boolean isEtiquetaImpressa = (Boolean) modeloExame.getValueAt(i, 12);
            String situacao = (String) modeloExame.getValueAt(i, 8);
            if ((!Acesso.getAcesso(getModuloAcessoNaoAlterarRecoleta()) || !situacao.equals("R")) && isEtiquetaImpressa
                    && (situacao.equalsIgnoreCase("T") || situacao.equalsIgnoreCase("R")
                    || situacao.equalsIgnoreCase("F"))) {
                qtdeImpressa++;
            }
        }
        qtdeNaoImpressa = modeloExame.getRowCount() - qtdeImpressa;
        DadosRequisicao req = achaObjetoRequisicao(requisicaoSelecionada());
        if (req != null) {
            // The requisition's label flag is refreshed from this count. While the label rule
            // applies, msgNaoAlterarSituacaoExameSemEtiqueta decides whether to continue.
            req.setEtiquetaColetaImpressa(isTodosImpressos = qtdeImpressa == modeloExame.getRowCount());
        }
        if (req != null && !isTodosImpressos && naoAlterarSituacaoExameSemEtiqueta()
                && !msgNaoAlterarSituacaoExameSemEtiqueta(true, qtdeImpressa)) {
            return;
        }
        if (req != null) {
            if (ParametrosGerais.getProtocoloIntegracaoHospital().equals(ProtocoloIntegracaoHospital.SALUX)
                    && req.getEmColetaSalux() != null && !req.getEmColetaSalux()) {
                Funcoes.mensagem(this,
                        "A Requisição deve estar 'EM COLETA' para que seus exames sejam coletados!", Funcoes.MENSAGEM_AVISO);
                return;
            }
            boolean exige = false;
            for (int i = 0; i < modeloExame.getRowCount(); i++) {
                DadosExames exame = (DadosExames) modeloExame.getValueAt(i, 3);
                // R rows have their interface situation reset to 0 before the biometry check.
                if (modeloExame.getValueAt(i, 8).toString().equals("R")) {
                    try {
                        DBUtil.setExameSituacaoInterfaceamento(Conexao.getStatement(), Variaveis.filialPadrao,
                                String.valueOf(req.getCodigo()), exame.getCodigo(),
                                String.valueOf(exame.getCodigoMaterialColetado()), 0);
                    } catch (SQLException e) {
                        ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ColetarMaterial (2838)");
                    }
                }
                // Any T row whose exam requires biometry triggers one fingerprint check for the
                // requisition, under the same conditions as Não coletado.
                if (!req.isBiometriaVerificada() && biometriaPaciente != null && !Funcoes.textoVazio(biometriaPaciente)
                        && modeloExame.getValueAt(i, 8).equals("T") && exame.isObrigaBiometriaPaciente()) {
                    exige = true;
                    break;
                }
            }
            if (exige) {
                Funcoes.mensagem(this, "Há exames que exigem a impressão digital do paciente.", Funcoes.MENSAGEM_AVISO);
                if (!verificaImpressaoDigital()) {
                    return;
                }
                req.setBiometriaVerificada(true);
            }
        }
        if (dataHoraColetaNovosExames == null) {
            dataHoraColetaNovosExames = new Date();
        }
        // Continuing the example, validandoAcesso is true, so only the two printed T rows are
        // stamped and sent to salvar.
        boolean validandoAcesso = qtdeImpressa > 0 && qtdeNaoImpressa > 0 && naoAlterarSituacaoExameSemEtiqueta();
        for (int i = 0; i < modeloExame.getRowCount(); i++) {
            if (modeloExame.getValueAt(i, 8).toString().equals("T")
                    || modeloExame.getValueAt(i, 8).toString().equals("R")) {
                String situacao = (String) modeloExame.getValueAt(i, 8);
                if ((!Acesso.getAcesso(getModuloAcessoNaoAlterarRecoleta()) || !situacao.equals("R"))
                        && (!validandoAcesso || (Boolean) modeloExame.getValueAt(i, 12))) {
                    DadosExames exame = (DadosExames) modeloExame.getValueAt(i, 3);
                    DadosMaterial material = (DadosMaterial) modeloExame.getValueAt(i, 1);
                    DadosExameRequisicao exameRequisicao = (DadosExameRequisicao) modeloExame.getValueAt(i, 13);
                    String descricaoMaterial = exameRequisicao.getDescricaoMaterial();
                    // Each collected row may prompt for a material description, and receives a
                    // recalculated expected delivery, the collector, the time and the change
                    // marker.
                    if (material != null && material.getSolicitar()
                            && Funcoes.textoVazio(exameRequisicao.getDescricaoMaterial())) {
                        descricaoMaterial = pedirDescricaoMaterial(descricaoMaterial, exame.getCodigo(),
                                exame.getDescricao());
                    }
                    exameRequisicao.setDescricaoMaterial(descricaoMaterial);
                    Date novaDataHoraEntregaPrevista = recalculaDataEntrega(exameRequisicao.getDataHoraEntregraPrevista(),
                            Variaveis.filialPadrao, exame.getCodPrazo(), exameRequisicao.getExame().getCodigo(),
                            String.valueOf(material.getCodigo()), String.valueOf(req.getConvenio().getCodigo()),
                            req.getCodigoDestino());
                    ((DadosExameRequisicao) modeloExame.getValueAt(i, 13))
                            .setDataHoraEntregraPrevista(novaDataHoraEntregaPrevista);
                    modeloExame.setValueAt(loginColetor, i, 4);
                    modeloExame.setValueAt(new Date(), i, 5);
                    modeloExame.setValueAt(" ", i, 8);
                    modeloExame.setValueAt("*", i, 10);
                }
            }
        }
        salvar(validandoAcesso);
    }


    /**
     * Asks for the collected material description. The prompt shows the exam name and code when no
     * description exists yet, and the current description otherwise. Cancelling keeps the old
     * text, and longer input is cut to 100 characters, so 130 characters become the first 100.
     */
    protected String pedirDescricaoMaterial(String descricaoMaterial, String codigoExame, String descricaoExame) {
        String retorno = Funcoes.showDigitacao((Window) getTopLevelAncestor(), "Material coletado",
                Funcoes.textoVazio(descricaoMaterial)
                ? "Descrição do material coletado para o exame \n" + descricaoExame + " [" + codigoExame + "]"
                : "Material: " + descricaoMaterial, descricaoMaterial);
        if (retorno == null) {
            retorno = descricaoMaterial;
        }
        if (retorno.length() > 100) {
            retorno = retorno.substring(0, 100);
        }
        return retorno;
    }


    /**
     * Removes the first requisition with this code from the urgent list, and from the normal list
     * only when the urgent list had none.
     */
    protected void removeRequisicaoGrid(String codigo) {
        if (!Funcoes.isNumeric(codigo)) {
            return;
        }
        boolean removido = false;
        DefaultListModel m = (DefaultListModel) tableUrgente.getModel();
        for (int i = 0; i < m.getSize(); i++) {
            if (((DadosRequisicao) m.get(i)).getCodigo() == Integer.parseInt(codigo)) {
                m.remove(i);
                removido = true;
                break;
            }
        }
        if (!removido) { // não estava na lista urgente, procura na lista normal
            m = (DefaultListModel) tableNormal.getModel();
            for (int i = 0; i < m.getSize(); i++) {
                if (((DadosRequisicao) m.get(i)).getCodigo() == Integer.parseInt(codigo)) {
                    m.remove(i);
                    break;
                }
            }
        }
    }


    /**
     * Creates and starts a new ThreadDados with the current filters. Coleta codes without quotes
     * are quoted here, so A,B becomes 'A','B'; an already quoted or empty filter passes unchanged.
     */
    protected void buscaDados() {
        thread = new ThreadDados(this, tableUrgente, tableNormal,
                Acesso.getAcesso(ACESSO_DESMARCAR_COLETADO),
                !filtroColeta.contains("'") && !Funcoes.textoVazio(filtroColeta) ? "'" + filtroColeta.replaceAll(",", "','") + "'"
                : filtroColeta, filtroSituacoesConsiderarUrgente, itemOrdenarPorDataAlteracao.isSelected(),
                filtroEstacoes, filtroConvenios);
        ThreadDados.setPodeExecutar(true);
        thread.start();
    }


    /**
     * Hidden when no biometric device is configured for the station. Otherwise it is enabled only
     * for a patient with a stored fingerprint and outside a refresh.
     */
    protected void controlaBotaoBiometria() {
        String name = ParametrosLocais.getParametro("biometriaCaptura");
        if (name != null && Biometria.getDispositivo(name) > -1) {
            if (biometriaPaciente != null && !Funcoes.textoVazio(biometriaPaciente)) {
                buttonBiometria.setEnabled(!executandoRefresh);
            } else {
                buttonBiometria.setEnabled(false);
            }
        } else {
            buttonBiometria.setVisible(false);
        }
    }


    /**
     * @param requisicao Objeto de DadosRequisicao a ser mostrada na tela
     */
    public synchronized void mostraDadosRequisicao(DadosRequisicao requisicao) {
        // Copies the requisition into the header and into the per-requisition fields used by
        // salvar and the biometry checks. It then loads the photo, the multiguide label and the
        // exams, and sets status 3.
        txtCodRequisicao.setText(String.valueOf(requisicao.getCodigo()));
        labelVPaciente.setText(requisicao.getPaciente());
        labelVPaciente.setNomeSocial(requisicao.getNomeSocial());
        labelVIdade.setText(requisicao.getIdade());
        labelVIdade.setToolTipText(Funcoes.getIdadePorExtenso(requisicao.getDataNascimento(), requisicao.getReqData()));
        labelVSexo.setText(requisicao.getSexo());
        labelVSexo.setGenero(requisicao.getGenero());
        labelVUsuarioReq.setText(requisicao.getUsuario());
        labelVConvenio.setText(requisicao.getConvenio().getFantasia());
        labelVMedico.setText(requisicao.getMedico());
        txtClinicos.setText(requisicao.getDadosClinicos());
        observacaoSelecionada = requisicao.getObs();
        biometriaPaciente = requisicao.getBiometriaPaciente();
        integracaoHospital = requisicao.getIntegracaoHospital();
        dadosConvenio = requisicao.getConvenio();
        codigoDestino = requisicao.getCodigoDestino();

        this.configuraBotaoChamar(requisicao.getBoxColeta());

        // Called once here with the previous status and again after status becomes 3.
        controlaCampos(false);
        final int width = 90;
        final int height = 80;
        fotoPaciente = null;
        // The photo is Base64 text decoded into an icon. The header copy is scaled to 90 by 80,
        // while fotoPaciente keeps the full image for the hover panel; a failure is reported.
        if (!DBUtil.campoNull(requisicao.getFoto()) && !Funcoes.textoVazio(requisicao.getFoto())) {
            String imagem64 = requisicao.getFoto();
            try {
                fotoPaciente = new ImageIcon(new Base64().decode(imagem64));
                labelFoto.setIcon(new ImageIcon(fotoPaciente.getImage().getScaledInstance(width, height,
                        java.awt.Image.SCALE_SMOOTH)));
                labelFoto.revalidate();
                labelFoto.repaint();
                labelFoto.getTopLevelAncestor().repaint();
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar foto.\n" + ex.getMessage(), ex.getStackTrace());
            }
            posicionaComponentes();
        } else {
            if (labelFoto != null) {
                labelFoto.setIcon(null);
                labelFoto.revalidate();
                labelFoto.repaint();
            }
            if (labelFoto != null) {
                if (labelFoto.getTopLevelAncestor() != null) {
                    labelFoto.getTopLevelAncestor().repaint();
                }
            }

        }

        try {
            // Example: guides 12 and 15 give 'Multiguias: 12,15', and a single guide 12 gives
            // 'Multiguia: 12'.
            Integer[] guias = RecepcaoUtil.verificaMultiGuias(Variaveis.filialPadrao,
                    String.valueOf(requisicao.getCodigo()));
            labelMultiguia.setVisible(guias != null && guias.length > 0);
            posicionaComponentes();
            if (guias != null && guias.length > 0) {
                StringBuilder buf = new StringBuilder();
                for (int s : guias) {
                    buf.append(buf.toString().length() > 0 ? "," : "").append(s);
                }
                labelMultiguia.setText("Multiguia" + (guias.length > 1 ? "s: " : ": ")
                        + buf.toString());
            }
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ColetarMaterial (1091)");
        }

        try {
            // Reloads the exams from the database into the requisition; atualizaObjetosExames then
            // merges on-screen edits and rebuilds the static table.
            carregarDadosExameRequisicao(requisicao, Acesso.getAcesso(ACESSO_DESMARCAR_COLETADO));
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados dos exames.\n"
                    + e.getMessage(), e.getStackTrace());
        }

        atualizaObjetosExames(requisicao);
        labelVUsuario.setText("");
        labelVDataHora.setText("");
        txtInfo.setText("");
        status = 3;
        controlaCampos(false);

        if (modeloExame.getRowCount() > 0) {
            tableExame.setRowSelectionInterval(0, 0);
        }
        if (modeloExame.getRowCount() > 0) {
            // Focus moves to the exam table later on the event thread, once the current event has
            // finished.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    tableExame.grabFocus();
                }
            });
        }

        itemImprimirEtqColetaExame.setText("Etiqueta de coleta (selecionada)");
        itemImprimirEtqTriagemExame.setText("Etiqueta de triagem (selecionada)");
    }


    public static boolean atualizaObjetosExames(DadosRequisicao requisicao) {
        // Returns true when any exam's stored situation differs from the one previously on screen.
        boolean isSituacaoAlteradaExames = false;
        for (int i = 0; i < requisicao.getExames().size(); i++) {
            DadosExameRequisicao exame = requisicao.getExame(i);
            // First pass: each exam of the requisition is matched to its table row by exam code,
            // material code and requisition code, and the on-screen state is carried over.
            for (int j = 0; j < modeloExame.getRowCount(); j++) {
                DadosExameRequisicao exameAux = (DadosExameRequisicao) modeloExame.getValueAt(j, 13);
                if (exameAux.getExame().getCodigo().equals(exame.getExame().getCodigo()) && exameAux.getMaterial().getCodigo() == exame.getMaterial().getCodigo() && requisicao.getCodigo() == exameAux.getCodigoRequisicao()) {
                    exame.setExame(exameAux.getExame());
                    String usuarioColeta = (String) modeloExame.getValueAt(j, 4);
                    Date dataColeta = (Date) modeloExame.getValueAt(j, 5);
                    String repostaPergunta = (String) modeloExame.getValueAt(j, 7);
                    String situacaoAnterior = modeloExame.getValueAt(j, 14) != null ? modeloExame.getValueAt(j, 14).toString() : null;
                    String situacaoAtual = modeloExame.getValueAt(j, 8) != null ? modeloExame.getValueAt(j, 8).toString() : (dataColeta != null ? "" : null);
                    boolean isAlterado = modeloExame.getValueAt(j, 10) != null && !Funcoes.textoVazio(modeloExame.getValueAt(j, 10).toString());
                    exame.setAlterado(isAlterado);
                    // The previous situation comes from column 14, or from column 8 when column 14
                    // is empty.
                    exame.setSituacaoAnterior(Funcoes.textoVazio(situacaoAnterior) ? situacaoAtual : situacaoAnterior);

                    // A changed stored situation on a row without local edits is accepted: the
                    // exam is flagged as changed and its previous situation catches up. Rows whose
                    // situation did not change keep the collector and time from the table.
                    if (!exame.getSituacao().trim().equalsIgnoreCase(exame.getSituacaoAnterior().trim())) {
                        isSituacaoAlteradaExames = true;
                        if (!isAlterado) {
                            exame.setSituacaoAlterada(true);
                            exame.setSituacaoAnterior(exame.getSituacao());
                        }
                    } else {
                        exame.setDataHoraColeta(dataColeta);
                        exame.setUsuarioColeta(usuarioColeta);
                    }
                    break;
                }
            }
        }
        // Second pass: rebuilds the table in the requisition's exam order;
        // atualizaObjetoRequisicao relies on row i matching exam i.
        modeloExame.clear();
        int contaSituacao = 0;
        for (int i = 0; i < requisicao.getExames().size(); i++) {
            DadosExameRequisicao d = requisicao.getExame(i);
            DadosMaterial mat = d.getMaterial();
            DadosConvenios conv = requisicao.getConvenio();
            mat.setShowAbreviatura(true);
            String motivoRecoleta = "";
            String justificativaRecoleta = "";
            boolean acaoCancelarRecoleta = Boolean.FALSE;
            // For edited rows, column 8 shows situacaoAnterior, which the first pass took from the
            // table, so pending edits survive a reload. The reason columns start empty and the
            // cancel flag starts false.
            modeloExame.addLine(new Object[]{
                        d.getExame().getCodigo(), // 0
                        mat, // 1
                        d.getExame().getDescricao(), // 2
                        d.getExame(), // 3
                        d.getUsuarioColeta(), // 4
                        d.getDataHoraColeta(), // 5
                        d.getExterno() ? "*" : "", // 6
                        d.getPerguntas(), // 7
                        (d.isAlterado() ? d.getSituacaoAnterior() : d.getSituacao()), // 8
                        (d.getPodeAlterar() ? "*" : ""), // 9
                        (d.isAlterado() ? "*" : ""), // 10
                        conv, // 11
                        d.isEtiquetaImpressa(), // 12
                        d, // 13
                        d.getSituacaoAnterior(), //14
                        motivoRecoleta, //15
                        justificativaRecoleta, //16
                        acaoCancelarRecoleta, // 17
                        d.getNotificacaoExame()        // 18
                    });

            if (d.getSituacao().equalsIgnoreCase("T") || d.getSituacao().equalsIgnoreCase("F")) {
                contaSituacao++;
            }
        }
        return isSituacaoAlteradaExames;
    }


    /**
     * Replaces the requisition's exam list with the non-excluded rows for the default branch.
     * Returns true if any exam is urgent. The ResultSet and the Statement are closed here.
     */
    public static boolean carregarDadosExameRequisicao(DadosRequisicao requisicao, boolean alterarColetado) throws SQLException {
        Statement stExames = Conexao.getStatement();
        StringBuilder buf2 = new StringBuilder();
        buf2.append(" select a.exa_codigo "); // 1
        buf2.append("       ,a.mco_codigo "); // 2
        buf2.append("       ,a.exr_datamaterial "); // 3
        buf2.append("       ,a.usr_codmaterial "); // 4
        buf2.append("       ,b.mco_descricao "); // 5
        buf2.append("       ,b.mco_solicitarmat "); // 6
        buf2.append("       ,b.mco_solicitararea "); // 7
        buf2.append("       ,b.mco_abreviatura "); // 8
        buf2.append("       ,a.exr_matexterno "); // 9
        buf2.append("       ,a.exr_resposta "); // 10
        buf2.append("       ,a.exr_situacao "); // 11
        buf2.append("       ,c.emc_instrcoleta "); // 12
        buf2.append("       ,c.emc_pergunta "); // 13
        buf2.append("       ,coalesce(a.exr_urgente, false) as exr_urgente "); // 14
        buf2.append("       ,c.emc_obrigabiometriapaciente as biometria "); // 15
        buf2.append("       ,(case when (a.exr_dataetqcoleta is not null and a.usr_codetqcoleta is not null) then true else false end) as etiquetaImpressa"); // 16
        buf2.append("       ,a.exr_descricaomaterial as descricaoMaterial "); // 17
        buf2.append("       ,exa.exa_descricao "); // 18
        buf2.append("       ,a.exr_dataentregaprev "); // 19
        buf2.append("       ,c.prz_codigo "); // 20
        buf2.append("       ,exa.exa_cabecalhonotificacao  "); // 21
        buf2.append("       ,exa.exa_corponotificacao  "); // 22
        buf2.append("       ,a.exr_notificacao as notificacao  "); // 23
        buf2.append("       ,a.exr_integracaohospital as integracaoHospital  "); // 24
        buf2.append("   from examerequisicao a ");
        buf2.append("   join exames exa on a.fil_codigo = exa.fil_codigo and a.exa_codigo = exa.exa_codigo ");
        buf2.append("   left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
        buf2.append("   left join examematcoleta c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
        if (ParametrosGerais.getOrdenarSetor()) {
            buf2.append(" left join examesetor exmsetor on a.fil_codigo = exmsetor.fil_codigo and upper(a.exa_codigo) = upper(exmsetor.exa_codigo) and exmsetor.ese_default = true ");
        }
        buf2.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
        buf2.append("    and a.req_codigo = ").append(requisicao.getCodigo());
        buf2.append("    and a.exr_excluido = false ");
        buf2.append("  order by a.mco_codigo ");
        if (ParametrosGerais.getOrdenarSetor()) {
            buf2.append("        ,exmsetor.set_codigo ");
        }
        buf2.append("          ,c.emc_pagina ");
        buf2.append("          ,c.emc_ordem ");
        buf2.append("         ,a.exa_codigo ");
        buf2.append("         ,a.mco_codigo ");

        ResultSet rsExames = null;
        // The clone taken before clearing keeps the requisition's DadosExames, so an exam read
        // again from the database reuses the equal in-memory object and whatever was set on it.
        DadosRequisicao requisicaoOriginal = requisicao.clone();
        boolean isExameUrgente = false;

        try {
            rsExames = stExames.executeQuery(buf2.toString());
            requisicao.limpaExames();
            while (rsExames.next()) {
                DadosMaterial mat = new DadosMaterial(
                        rsExames.getInt("mco_codigo"),
                        rsExames.getString("mco_descricao"),
                        rsExames.getBoolean("mco_solicitarmat"),
                        rsExames.getBoolean("mco_solicitararea"));
                mat.setAbreviatura(rsExames.getString("mco_abreviatura"));
                if (mat != null) {
                    DadosExames exm = new DadosExames(rsExames.getString("exa_codigo"), rsExames.getString("exa_descricao"));
                    exm.setColeta(rsExames.getString("emc_instrcoleta"));
                    exm.setPerguntas(rsExames.getString("emc_pergunta"));
                    exm.setRespostaPergunta(rsExames.getString("exr_resposta"));
                    exm.setMaterialColetadoExame(rsExames.getString("mco_codigo"));
                    exm.setCodPrazo(rsExames.getString("prz_codigo"));
                    exm.setNotificacaoCabecalho(rsExames.getString("exa_cabecalhonotificacao"));
                    exm.setNotificacaoCorpo(rsExames.getString("exa_corponotificacao"));

                    String situacao = rsExames.getString("exr_situacao");

                    // Becomes true at the first urgent exam and stays true.
                    if (!isExameUrgente) {
                        isExameUrgente = rsExames.getBoolean("exr_urgente");
                    }

                    if (requisicaoOriginal.getExames() != null && !requisicaoOriginal.getExames().isEmpty()) {
                        for (int i = 0; i < requisicaoOriginal.getExames().size(); i++) {
                            DadosExameRequisicao exaReq = requisicaoOriginal.getExame(i);
                            DadosExames dadoExame = exaReq.getExame();
                            if (dadoExame.equals(exm)) {
                                exm = dadoExame;
                                break;
                            }
                        }
                    }

                    // Same precedence as in posicionaCodigo: T-prefixed, or no material date. Such
                    // rows keep a material date only when the requisition's isGHosp() check is
                    // true.
                    if (situacao != null && situacao.startsWith("T") || DBUtil.campoNull(rsExames.getString("exr_datamaterial"))) {
                        Date dataMaterial = (requisicao.isGHosp() && !DBUtil.campoNull(rsExames.getString("exr_datamaterial"))) ? (Date) rsExames.getTimestamp("exr_datamaterial") : null;
                        DadosExameRequisicao dadosExameRequisicao = new DadosExameRequisicao(exm, mat, "", dataMaterial, rsExames.getBoolean("exr_matexterno"),
                                DBUtil.campoNull(rsExames.getString("exr_resposta")) ? "" : rsExames.getString("exr_resposta"), rsExames.getString("exr_situacao"),
                                true, rsExames.getBoolean("exr_urgente"), rsExames.getBoolean("etiquetaImpressa"), rsExames.getString("descricaoMaterial"), requisicao.getCodigo(), rsExames.getString("notificacao"));
                        dadosExameRequisicao.setDataHoraEntregraPrevista((Date) rsExames.getTimestamp("exr_dataentregaprev"));
                        dadosExameRequisicao.setIntegeracaoHospital(rsExames.getString("integracaoHospital"));
                        requisicao.adicionaExame(dadosExameRequisicao);
                    } else {
                        // Other rows keep collector and date. With alterarColetado true they are
                        // always editable; otherwise they are editable only when a situation is
                        // set.
                        DadosExameRequisicao dadosExameRequisicao = new DadosExameRequisicao(exm, mat, rsExames.getString("usr_codmaterial"), rsExames.getTimestamp("exr_datamaterial"), rsExames.getBoolean("exr_matexterno"),
                                DBUtil.campoNull(rsExames.getString("exr_resposta")) ? "" : rsExames.getString("exr_resposta"),
                                DBUtil.campoNull(rsExames.getString("exr_situacao")) ? "" : rsExames.getString("exr_situacao"),
                                alterarColetado ? true : !Funcoes.textoVazio(rsExames.getString("exr_situacao")), rsExames.getBoolean("exr_urgente"), rsExames.getBoolean("etiquetaImpressa"), rsExames.getString("descricaoMaterial"), requisicao.getCodigo(), rsExames.getString("notificacao"));
                        dadosExameRequisicao.setDataHoraEntregraPrevista((Date) rsExames.getTimestamp("exr_dataentregaprev"));
                        dadosExameRequisicao.setIntegeracaoHospital(rsExames.getString("integracaoHospital"));
                        requisicao.adicionaExame(dadosExameRequisicao);
                    }
                }
            }
            return isExameUrgente;
        } finally {
            if (rsExames != null) {
                rsExames.close();
            }
            Conexao.fecharStatement(stExames);
        }
    }


    /**
     * Any non-empty box, the double-asterisk marker included, shows the button as Chamado.
     */
    protected void configuraBotaoChamar(String boxColeta) {
        buttonChamar.setSelected(boxColeta != null && !Funcoes.textoVazio(boxColeta));
        if (buttonChamar.isSelected()) {
            buttonChamar.setText("Chamado");
            buttonChamar.setToolTipText("Clique para remover a chamada do paciente");
        } else {
            buttonChamar.setText("Chamar");
            buttonChamar.setToolTipText("");
        }
    }


    /**
     * Writes situation, collector and collection time from the table into the matching list
     * object. pos serves as both the exam index and the table row, because the table was built in
     * the object's exam order. The time stored is the shared collection time, not the row's own
     * date.
     */
    protected void atualizaObjetoRequisicao() {
        DadosRequisicao req = null;
        if (Funcoes.isNumeric(txtCodRequisicao.getText())) {
            if ((req = achaObjetoRequisicao(Long.parseLong(txtCodRequisicao.getText()))) != null) {
                for (int i = 0; i < modeloExame.getRowCount(); i++) {

                    int pos = achaPosicaoExame(req, modeloExame.getValueAt(i, 0).toString(), ((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo());
                    if (pos > -1) {
                        DadosExameRequisicao d = req.getExame(pos);
                        d.setSituacao(modeloExame.getValueAt(pos, 8).toString());
                        d.setUsuarioColeta(modeloExame.getValueAt(pos, 4) != null
                                ? modeloExame.getValueAt(pos, 4).toString() : "");
                        d.setDataHoraColeta(modeloExame.getValueAt(pos, 5) != null ? dataHoraColetaNovosExames : null);

                    }
                }
            }
        }
    }


    /**
     * Returns the index of the first exam with this code and material, or -1.
     */
    protected int achaPosicaoExame(DadosRequisicao d, String exame, int material) {
        if (possuiDadosRequisicao(d)) {
            ArrayList exames = d.getExames();
            for (int i = 0; i < exames.size(); i++) {
                DadosExameRequisicao exm = (DadosExameRequisicao) exames.get(i);
                if (exm.getExame().getCodigo().equals(exame) && exm.getMaterial().getCodigo() == material) {
                    return i;
                }
            }
        }
        return -1;
    }


    protected boolean possuiDadosRequisicao(DadosRequisicao d) {
        return (d != null && d.getExames() != null);
    }


    /**
     * Searches the normal list before the urgent one; -1 or an unknown code gives null.
     */
    public DadosRequisicao achaObjetoRequisicao(long requisicao) {
        DefaultListModel normal = (DefaultListModel) tableNormal.getModel();
        DefaultListModel urgente = (DefaultListModel) tableUrgente.getModel();

        for (int i = 0; i < normal.getSize(); i++) {
            DadosRequisicao req = (DadosRequisicao) normal.get(i);
            if (req.getCodigo() == requisicao) {
                return req;
            }
        }
        for (int i = 0; i < urgente.getSize(); i++) {
            DadosRequisicao req = (DadosRequisicao) urgente.get(i);
            if (req.getCodigo() == requisicao) {
                return req;
            }
        }
        return null;
    }


    protected void removerObjetoRequisicao(long requisicao) {
        DefaultListModel normal = (DefaultListModel) tableNormal.getModel();
        DefaultListModel urgente = (DefaultListModel) tableUrgente.getModel();

        for (int i = 0; i < normal.getSize(); i++) {
            DadosRequisicao req = (DadosRequisicao) normal.get(i);
            if (req.getCodigo() == requisicao) {
                normal.remove(i);
                return;
            }
        }
        for (int i = 0; i < urgente.getSize(); i++) {
            DadosRequisicao req = (DadosRequisicao) urgente.get(i);
            if (req.getCodigo() == requisicao) {
                urgente.remove(i);
                return;
            }
        }
    }


    /**
     * Refreshes the right-hand panel from the selected row: instructions, situation colours,
     * collector, time (falling back to the shared collection time), button text, external-item
     * text, question panel and notification button.
     */
    protected void mostraInfoExame() {
        if (tableExame.getSelectedRow() >= 0 && modeloExame.getRowCount() > tableExame.getSelectedRow()) {
            DadosExames d = (DadosExames) modeloExame.getValueAt(tableExame.getSelectedRow(), 3);
            txtInfo.setText(d.getColeta());
            ScreenUtil.posicionaTextoTopo(txtInfo);

            labelVSituacao.setText(Tipos.tipoSituacaoExame((String) modeloExame.getValueAt(tableExame.getSelectedRow(), 8)));
            Color[] cor = Tipos.getCorSituacaoExame((String) modeloExame.getValueAt(tableExame.getSelectedRow(), 8));
            labelVSituacao.setBackground(cor[0]);
            labelVSituacao.setForeground(cor[1]);

            labelVUsuario.setText((String) modeloExame.getValueAt(tableExame.getSelectedRow(), 4));
            Date data = null;
            if (modeloExame.getValueAt(tableExame.getSelectedRow(), 5) == null) {
                data = dataHoraColetaNovosExames;
            } else {
                data = (Date) modeloExame.getValueAt(tableExame.getSelectedRow(), 5);
            }
            mudaBotaoColeta(modeloExame.getValueAt(tableExame.getSelectedRow(), 8).toString(), data);

            String situacao = modeloExame.getValueAt(tableExame.getSelectedRow(), 8).toString();
            // Não coletado is enabled when column 9 marks the row editable and the situation is
            // blank, T, F or R.
            buttonNaoColetado.setEnabled(!Funcoes.textoVazio(modeloExame.getValueAt(tableExame.getSelectedRow(), 9).toString()) && (situacao == null || Funcoes.textoVazio(situacao) || situacao.equals("T") || situacao.equals("F") || situacao.equals("R")));
            boolean externo = ((DadosExameRequisicao) modeloExame.getValueAt(tableExame.getSelectedRow(), 13)).getExterno();

            if (!externo) {
                itemMarcarExterno.setText("Marcar como material externo");
            } else {
                itemMarcarExterno.setText("Desmarcar como material externo");
            }
            panelPergunta.setVisible(!Funcoes.textoVazio(d.getPerguntas()) || !Funcoes.textoVazio(modeloExame.getValueAt(tableExame.getSelectedRow(), 7).toString()));
            buttonPergunta.setVisible(!Funcoes.textoVazio(d.getPerguntas()) || !Funcoes.textoVazio(modeloExame.getValueAt(tableExame.getSelectedRow(), 7).toString()));
            habilitaResposta(d.getRespostaPergunta());
            habilitarNotificacao(d.getNotificacaoCorpo());
            panelInfo.repaint();
        }
    }


    /**
     * Shows the notification button when the exam has notification text. It can turn the panel on
     * but never hides a panel that the question check made visible.
     */
    private void habilitarNotificacao(String notificacaoCabecalho) {
        if (!panelPergunta.isVisible()) {
            panelPergunta.setVisible(!Funcoes.textoVazio(notificacaoCabecalho));
        }
        buttonNotificacao.setVisible(!Funcoes.textoVazio(notificacaoCabecalho));
    }


    /**
     * Visualizar appears only when an answer exists; Responder appears when there is no answer yet
     * or the user may alter answers.
     */
    protected void habilitaResposta(String resposta) {
        itemVisualizar.setVisible(!Funcoes.textoVazio(resposta));
        itemResponder.setVisible(alterarResposta || !itemVisualizar.isVisible());
    }


    /**
     * T, F and R clear the time and offer to collect, labelled 'Coletar' for T and 'A coletar'
     * otherwise. Any other situation shows the time and offers 'Falta material'. The text and
     * colours of the situation label come from Tipos.
     */
    protected void mudaBotaoColeta(String situacao, Date data) {
        if (situacao.equals("T") || situacao.equals("F") || situacao.equals("R")) {
            labelVDataHora.setText("");
            buttonNaoColetado.setText((situacao.equals("T") ? "Coletar" : "A coletar"));
            buttonNaoColetado.setMnemonic('a');
        } else {
            labelVDataHora.setText(Funcoes.formataData(data) + " "
                    + Funcoes.formataHora((data == null ? new Date() : data), false));
            buttonNaoColetado.setText("Falta material");
            buttonNaoColetado.setMnemonic('a');
        }
        Color[] cor = Tipos.getCorSituacaoExame(situacao);
        labelVSituacao.setText(Tipos.tipoSituacaoExame(situacao));
        labelVSituacao.setBackground(cor[0]);
        labelVSituacao.setForeground(cor[1]);
        if (modeloExame.getRowCount() > 0) {
            tableExame.grabFocus();
        }
    }


	/**
	 * Opens the question dialog over the current frame or dialog. In edit mode it receives a map
	 * of the requisition's data for this exam and material; saving stores the answer on the row's
	 * DadosExames and marks the row for saving.
	 */
	protected void mostraPerguntas(String perguntas, boolean visualizar, int linha) {
		InfoPerguntaExameRequisicao ipergunta;

		if (getTopLevelAncestor() instanceof Dialog) {
			ipergunta = new InfoPerguntaExameRequisicao((Dialog) getTopLevelAncestor(), visualizar, "Perguntas");
		} else {
			ipergunta = new InfoPerguntaExameRequisicao((Frame) getTopLevelAncestor(), visualizar, "Perguntas");
		}

		ipergunta.setExame(tableExame.getValueAt(linha, 0).toString(), tableExame.getValueAt(linha, 2).toString());

		try {
			ipergunta.setPerguntas(perguntas, visualizar ? null : RecepcaoUtil.preencheHashDados(Variaveis.filialPadrao, txtCodRequisicao.getText(), tableExame.getValueAt(linha, 0)
					.toString(), String.valueOf(((DadosMaterial) tableExame.getValueAt(linha, 1)).getCodigo())));
		} catch (SQLException ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (1179)");
		}

		ipergunta.setVisible(true);

		if (!visualizar && ipergunta.getSalvarPressionado()) {
			DadosExames objExame = (DadosExames) modeloExame.getValueAt(linha, 3);
			objExame.setRespostaPergunta(ipergunta.getPergunta());
			modeloExame.setValueAt("*", linha, 10);
			habilitaResposta(ipergunta.getPergunta());
		}
	}


	@Override
	public void pressioneiF2() {
		pesquisaCodigo();
	}


	/**
	 * Shared listener for the buttons and menu items created with this class as listener. The
	 * requisition code is computed once: print entries need it to be non-negative, and the
	 * per-exam label entries also need a selected row. The filter dialogs push their results into
	 * the running thread.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		long requisicao = requisicaoSelecionada();

		if (e.getSource() == buttonOpcoes) {
			Dimension dim = popMenu.getPreferredSize();
			// The popup opens above the button, using its preferred height.
			popMenu.show(panelBotoesA, buttonOpcoes.getX(), buttonOpcoes.getY() - dim.height - 1);
		} else if (e.getSource() == itemEstornar) {
			estornar();
		} else if (e.getSource() == itemFiltroEstacoes) {
			filtroEstacoes();
			thread.setFiltroEstacoes(filtroEstacoes);
		} else if (e.getSource() == itemFiltroColeta) {
			filtroColetas();
			thread.setFiltroColetas(filtroColeta);
		} else if (e.getSource() == itemFiltroConvenios) {
			filtroConvenios();
			thread.setFiltroConvenios(filtroConvenios);
		} else if (e.getSource() == itemSituacoesConsiderarUrgente) {
			filtrarSituacoesConsiderarUrgente();
			thread.setFiltroSituacoesConsiderarUrgente(filtroSituacoesConsiderarUrgente);
		} else if (e.getSource() == itemIgnorarBoxColeta) {
			ignorarBoxColeta();
		} else if (e.getSource() == itemImprimirComprovante && requisicao > -1) {
			try {
				Impressao.imprimirComprovante(Variaveis.filialPadrao, String.valueOf(requisicao));
				Conexao.arquivaSQL();
			} catch (Exception ex) {
				try {
					Conexao.anulaSQL();
				} catch (SQLException ec) {
					ec.printStackTrace();
				}
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (1153)");
			}
		} else if (e.getSource() == itemImprimirCapa && requisicao > -1) {
			try {
				Impressao.imprimirCapa(Variaveis.filialPadrao, String.valueOf(requisicao));
			} catch (Exception ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (1161)");
			}
		} else if (e.getSource() == itemImprimirAnexo && requisicao > -1) {
			try {
				Impressao.imprimirAnexo(Variaveis.filialPadrao, String.valueOf(requisicao));
			} catch (Exception ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (1168)");
			}
		} else if (e.getSource() == itemImprimirAnexoCobranca && requisicao > -1) {
			try {
				Impressao.imprimirAnexoCobranca(Variaveis.filialPadrao, String.valueOf(requisicao));
			} catch (Exception ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			}
		} else if (e.getSource() == itemImprimirRecibo && requisicao > -1) {
			try {
				Impressao.imprimirRecibo(Variaveis.filialPadrao, String.valueOf(requisicao));
			} catch (Exception ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (1175)");
			}
		} else if (e.getSource() == itemImprimirEtqColeta && requisicao > -1) {
			imprimirEtiquetaColeta(requisicao);
		} else if (e.getSource() == itemImprimirEtqTriagem && requisicao > -1) {
			imprimirEtiquetaTriagem(requisicao);
		} else if (e.getSource() == itemImprimirEtqColetaExame && requisicao > -1 && tableExame.getSelectedRow() > -1) {
			imprimirEtiquetaColetaExame(requisicao);
		} else if (e.getSource() == itemImprimirEtqTriagemExame && requisicao > -1 && tableExame.getSelectedRow() > -1) {
			imprimirEtiquetaTriagemExame();
		} else if (e.getSource() == buttonBiometria) {
			DadosRequisicao req = achaObjetoRequisicao(requisicao);
			if (req != null) {
				req.setBiometriaVerificada(verificaImpressaoDigital());
			}
		} else if (e.getSource() == buttonChamar) {
			chamarPaciente();
		}
	}


	/**
	 * After printing, column 12 is recomputed from each row's stored situation: true for blank, T
	 * or R, and also for R or F when the station parameter imprimirEtiquetaColetaSemMaterial is 1.
	 * Example: an F row gets false unless that parameter is set.
	 */
	protected void imprimirEtiquetaColeta(long requisicao) {
		try {
			Impressao.imprimirEtiquetaColeta(Variaveis.filialPadrao, String.valueOf(requisicao));
			Conexao.arquivaSQL();
			for (int i = 0; i < modeloExame.getRowCount(); i++) {
				DadosExameRequisicao d = (DadosExameRequisicao) modeloExame.getValueAt(i, 13);
				boolean isPodeAlterar = false;
				if (Funcoes.textoVazio(d.getSituacao()) || d.getSituacao().equalsIgnoreCase("T") || d.getSituacao().equalsIgnoreCase("R")) {
					isPodeAlterar = true;
				}
				if (ParametrosLocais.getParametro("imprimirEtiquetaColetaSemMaterial") != null && ParametrosLocais.getParametro("imprimirEtiquetaColetaSemMaterial").equals("1")
						&& (d.getSituacao().equalsIgnoreCase("R") || d.getSituacao().equalsIgnoreCase("F"))) {
					isPodeAlterar = true;
				}
				modeloExame.setValueAt(isPodeAlterar, i, 12);
			}
		} catch (Exception ex) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e) {
			}
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (1185)");
		}
	}


	/**
	 * Prints labels for all selected rows; only a successful print marks those rows as printed in
	 * column 12.
	 */
	protected void imprimirEtiquetaColetaExame(long requisicao) {
		int[] linhas = tableExame.getSelectedRows();
		String[] exames = new String[linhas.length];
		int[] materiais = new int[linhas.length];

		try {
			int i = 0;
			for (int linha : linhas) {
				exames[i] = modeloExame.getValueAt(linha, 0).toString();
				DadosMaterial material = (DadosMaterial) modeloExame.getValueAt(linha, 1);
				materiais[i++] = material.getCodigo();
			}
			boolean imprimiu = ImprimirEtiquetasColetaTriagem.imprimir(Variaveis.filialPadrao, String.valueOf(requisicao), exames, materiais, true, Variaveis.login, 3, true, false);

			Conexao.arquivaSQL();

			for (int linha : linhas) {
				if (imprimiu) {
					modeloExame.setValueAt(Boolean.TRUE, linha, 12);
				}
			}
		} catch (Exception ex) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e) {
			}
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (1397)");
		}
	}


	protected void imprimirEtiquetaTriagem(long requisicao) {
		try {
			Impressao.imprimirEtiquetaTriagem(Variaveis.filialPadrao, String.valueOf(requisicao), Variaveis.login);
			Conexao.arquivaSQL();
		} catch (Exception ex) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e) {
			}
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (1193)");
		}
	}


	/**
	 * Example: selected rows for exams X with material 2 and Y with material 5 give {X, 2, Y, 5}.
	 */
	protected void imprimirEtiquetaTriagemExame() {
		// Pares de código do exame e código do material
		String[] exames = new String[tableExame.getSelectedRows().length * 2];
		int i = 0;
		for (int linha : tableExame.getSelectedRows()) {
			exames[i++] = modeloExame.getValueAt(linha, 0).toString();
			exames[i++] = String.valueOf(((DadosMaterial) modeloExame.getValueAt(linha, 1)).getCodigo());
		}
		try {
			Impressao.imprimirEtiquetaTriagem(Variaveis.filialPadrao, txtCodRequisicao.getText(), exames, Variaveis.login, true, true);
			Conexao.arquivaSQL();
		} catch (Exception ex) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e) {
			}
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (1415)");
		}
	}


	/**
	 * Persists the choice as 1 or 0 and repaints both lists with the new renderer setting.
	 */
	protected void ignorarBoxColeta() {
		ParametrosLocais.setParametro("ignorarBoxColetarMaterial", itemIgnorarBoxColeta.isSelected() ? "1" : "0");
		ParametrosLocais.salvaParametros();
		renderNormal.setIgnorarBoxColeta(itemIgnorarBoxColeta.isSelected());
		renderUrgente.setIgnorarBoxColeta(itemIgnorarBoxColeta.isSelected());
		tableNormal.repaint();
		tableUrgente.repaint();
	}


	/**
	 * Toggles the call for the selected requisition, preferring the urgent list. A requisition
	 * with a box is uncalled by clearing the box; otherwise the box comes from the dialog, or the
	 * marker when boxes are ignored. A cancelled dialog leaves an empty box, so the requisition
	 * stays uncalled. Either way the box is written to the database at once.
	 */
	protected void chamarPaciente() {
		boolean urgenteSelecionado = (tableUrgente.getSelectedIndex() > -1);
		int linhaSelecionada = urgenteSelecionado ? tableUrgente.getSelectedIndex() : tableNormal.getSelectedIndex();
		if (linhaSelecionada > -1) {
			DadosRequisicao dados = urgenteSelecionado ? ((DadosRequisicao) tableUrgente.getModel().getElementAt(linhaSelecionada))
					: (DadosRequisicao) tableNormal.getModel().getElementAt(linhaSelecionada);
			if (dados != null && !Funcoes.textoVazio(dados.getBoxColeta())) {
				dados.setBoxColeta("");
				atualizarBoxRequisicao(Variaveis.filialPadrao, String.valueOf(dados.getCodigo()), "");
			} else {
				String box = "";
				if (itemIgnorarBoxColeta.isSelected()) {
					box = TEXTO_APENAS_CHAMADO;
				} else {
					SolicitarBox sb = new SolicitarBox(Laboratorio.getInstancia(), "Box de coleta");
					sb.setRequisicao(String.valueOf(dados.getCodigo()));
					sb.setPaciente(dados.getPaciente());
					sb.setVisible(true);
					if (sb.getOK()) {
						box = sb.getBox();
					}
				}
				dados.setBoxColeta(box == null ? TEXTO_APENAS_CHAMADO : box);
				atualizarBoxRequisicao(Variaveis.filialPadrao, String.valueOf(dados.getCodigo()), dados.getBoxColeta());
			}
			configuraBotaoChamar(dados.getBoxColeta());
			if (urgenteSelecionado) {
				tableUrgente.repaint();
			} else {
				tableNormal.repaint();
			}
		}
	}


	/**
	 * The box is escaped with StringUtil.textoDB. On failure, anulaSQL is called and the error is
	 * reported.
	 */
	protected void atualizarBoxRequisicao(String filial, String requisicao, String box) {
		StringBuilder buf = new StringBuilder();
		buf.append("update requisicao set ");
		buf.append("req_boxcoleta = '").append(StringUtil.textoDB(box)).append("' ");
		buf.append("where fil_codigo = ").append(filial);
		buf.append("  and req_codigo = ").append(requisicao);

		Statement st = Conexao.getStatement();
		try {
			Conexao.executeUpdate(filial, st, buf.toString());
			Conexao.arquivaSQL();
		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e1) {
			}
			ErrorLogger.mostraMensagem(this, "Não foi possível atualizar o box de coleta da requisição\n" + e.getMessage(), e.getStackTrace(), "ColetarMaterial (2175)");
		}
	}


	/**
	 * The code field wins when it is numeric; otherwise the urgent selection is used, then the
	 * normal one, and -1 when neither is selected.
	 */
	protected long requisicaoSelecionada() {
		if (Funcoes.isNumeric(txtCodRequisicao.getText())) {
			return Long.parseLong(txtCodRequisicao.getText());
		} else {
			if (tableUrgente.getSelectedIndex() > -1) {
				DadosRequisicao requisicao = (DadosRequisicao) tableUrgente.getModel().getElementAt(tableUrgente.getSelectedIndex());

				return requisicao.getCodigo();
			} else if (tableNormal.getSelectedIndex() > -1) {
				DadosRequisicao requisicao = (DadosRequisicao) tableNormal.getModel().getElementAt(tableNormal.getSelectedIndex());

				return requisicao.getCodigo();
			}
		}
		return -1;
	}


	/**
	 * Returns true when no fingerprint is stored (after a warning) or when the captured
	 * fingerprint matches. A missing device parameter, the 'Sem biometria' setting, an unknown
	 * device, a mismatch or a capture error give false.
	 */
	protected boolean verificaImpressaoDigital() {
		int resp = -1;

		if (biometriaPaciente == null) {
			Funcoes.mensagem(this, "A impressão digital do paciente não foi informada na requisição.", Funcoes.MENSAGEM_AVISO);
			return true;
		}

		String name = ParametrosLocais.getParametro("biometriaCaptura");

		if (name == null || name.equalsIgnoreCase("Sem biometria")) {
			Funcoes.mensagem(this, "Nenhum dispositivo biométrico ativado na estação.", Funcoes.MENSAGEM_AVISO);
			return false;
		}

		short id = Biometria.getDispositivo(name);

		if (id > -1) {
			Funcoes.mensagem(this, "Informe a digital do paciente.", Funcoes.MENSAGEM_INFORMACAO);
			try {
				if (!Biometria.verificar(id, biometriaPaciente, true)) {
					Funcoes.mensagem(this, "A impressão digital informada NÃO confere com a impressão digital já gravada.", Funcoes.MENSAGEM_AVISO);
					return false;
				}
				Funcoes.mensagem(this, "A impressão digital coincide.", Funcoes.MENSAGEM_INFORMACAO);
				return true;
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível capturar impressão digital.\n" + e.getMessage(), e.getStackTrace());
				return false;
			}

		}
		return false;
	}


	/**
	 * Every 400 ms flips the observation label between red and black.
	 */
	protected Timer piscar = new Timer(400, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (labelObsColeta.getForeground().equals(Color.RED)) {
				labelObsColeta.setForeground(Color.BLACK);
			} else {
				labelObsColeta.setForeground(Color.RED);
			}
			labelObsColeta.repaint();
		}
	});


	/**
	 * Starting needs both a true flag and text. Stopping hides the panel only when the timer was
	 * running, so with a stopped timer the panel is left as it is.
	 */
	protected void piscarObs(boolean mostrarObs, String obsColeta) {
		if (obsColeta != null && mostrarObs) {
			piscar.start();

			mostrarObsDescricao.setObsColeta(obsColeta);

			panelObsColeta.setVisible(true);

		} else if (piscar.isRunning()) {
			piscar.stop();
			panelObsColeta.setVisible(false);
		}
	}


    /**
     * Works like the other filters, but only on OK, and it also changes the urgent list's renderer
     * and row height at once. Heights are 66 or 50 by default, 76 or 60 for one integration
     * protocol and 82 or 66 for another, the larger value applying when situations are chosen.
     */
    protected void filtrarSituacoesConsiderarUrgente() {
        DialogoFiltro item = new DialogoFiltro((JFrame)getTopLevelAncestor(), "Situações considerar como urgente", true);
        Map<Integer, String[]> map = new HashMap<Integer, String[]>();
        if (!Funcoes.textoVazio(filtroSituacoesConsiderarUrgente)) {
            map.put(new Integer(0), filtroSituacoesConsiderarUrgente.split(","));
        }
        item.setDados(map, "situacao", new String[]{"sit_codigo", "sit_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0}, "fil_codigo = " + Variaveis.filialPadrao);
        item.setVisible(true);
        StringBuilder bui = new StringBuilder();
        if (item.ok()) {
            String[] sel = item.getSelecionados(0);
            if (sel != null && sel.length > 0) {
                for (int i = 0; i < sel.length; i++) {
                    bui.append(sel[i]);
                    if (i < sel.length -1) {
                        bui.append(",");
                    }
                }
            }

            filtroSituacoesConsiderarUrgente = bui.toString();
            bui.delete(0, bui.length());
            bui.append("<filtro>");
            bui.append(filtroSituacoesConsiderarUrgente);
            bui.append("</filtro>");
            renderUrgente.setApresentarSituacao(utilizaFiltroDeSituacoesUrgentes(filtroSituacoesConsiderarUrgente));
            tableUrgente.setFixedCellHeight(utilizaFiltroDeSituacoesUrgentes(filtroSituacoesConsiderarUrgente) ? 66 : 50);
            if (isIntegracaoGHosp()) {
                tableUrgente.setFixedCellHeight(utilizaFiltroDeSituacoesUrgentes(filtroSituacoesConsiderarUrgente) ? 76 : 60);
            }
            if (isIntegracaoSalux()) {
                tableUrgente.setFixedCellHeight(utilizaFiltroDeSituacoesUrgentes(filtroSituacoesConsiderarUrgente) ? 82 : 66);
            }
            ParametrosLocais.setParametro("filtroSituacoesConsiderarUrgente", bui.toString());
            ParametrosLocais.salvaParametros();
        }
    }


    /**
     * The condition reduces to 'the current expected delivery exists and is in the future', in
     * which case it is kept. Otherwise the delivery is calculated with now passed in both date
     * positions. A database error is reported and the current value is returned.
     */
    protected Date recalculaDataEntrega(Date dataHoraPrevistaAtual, String codigoFilial, String codigoPrazo, String codigoExame, String codigoMaterial, String codigoConvenio, String codigoDestino) {
        try {
            Date dataAtual = new Date();
            if ((Funcoes.objectIsNull(dataHoraPrevistaAtual)
                    || Funcoes.objectIsNull(dataAtual)
                    || dataHoraPrevistaAtual.compareTo(dataAtual) > 0)
                    && !Funcoes.objectIsNull(dataHoraPrevistaAtual)) {
                return dataHoraPrevistaAtual;
            }
            return ExameUtil.calculaDataEntrega(codigoFilial, codigoPrazo, codigoExame, codigoMaterial, codigoConvenio, dataAtual, codigoDestino, dataAtual);
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ColetarMaterial (recalcularDataEntrega)");
        }
        return dataHoraPrevistaAtual;
    }


    /** Reconhece inicio da thread */
    @Override
    public void threadIniciada(EventObject e) {
        // Called when the refresh thread starts; controlaCampos then disables the lists and most
        // controls.
        executandoRefresh = true;
        controlaCampos();
    }


    /** Reconhece fim da thread */
    @Override
    public void threadFinalizada(EventObject e) {
        // Called when the refresh ends; controls are enabled again according to status.
        executandoRefresh = false;
        controlaCampos();
    }
}

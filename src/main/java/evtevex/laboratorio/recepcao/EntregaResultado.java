package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.integracao.painelsenhas.LabelSenhaSolicitada;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.DadosEntrega;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.laboratorio.recepcao.util.ListaEntregas;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.recepcao.ExameRequisicaoService;
import evtevex.service.recepcao.entrega.DadosEntregaService;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.informacao.InfoExame;
import evtevex.comum.informacao.InfoRequisicao;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.recepcao.util.MostraCaixa;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.ImprimirTermoConsentimento;
import evtevex.service.cadastro.auxiliares.TermoConsentimentoService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Date;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import evtevex.comum.Pesquisas;
import evtevex.integracao.painelsenhas.ChamadaPaciente;
import evtevex.integracao.painelsenhas.InformacaoSenha;
import evtevex.integracao.painelsenhas.PainelSenhas;
import evtevex.integracao.painelsenhas.SolicitarFila;
import evtevex.integracao.painelsenhas.dto.FilaTotemDTO;
import evtevex.integracao.painelsenhas.dto.SenhaGeradaDTO;
import evtevex.laboratorio.recepcao.exception.EntregaResultadoException;
import evtevex.util.tabela.Registro;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import javax.swing.SwingUtilities;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.impressao.notificacao.NotificacaoService;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.StringUtil;
import java.math.BigDecimal;
import evtevex.util.ExameUtil;
import javax.swing.JOptionPane;
import evtevex.comum.Tipos;
import evtevex.util.Biometria;
import org.apache.commons.codec.binary.Base64;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.recepcao.EntregaResultadoVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.service.recepcao.EntregaResultadoService;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.awt.Image;

/**
 * The panel is its own ActionListener only for the observations and receive-guide buttons, which
 * ComponenteFactory wires to this. The Caixa created with this as argument reports back through
 * the EstornoCaixaListener and CaixaListener callbacks, valorEstornado, repasseEstornado and
 * getDadosPagador.
 */
public class EntregaResultado extends FrmPadrao implements ActionListener, EstornoCaixaListener, CaixaListener {

  /**
   * Parsed from a zero-padded string, so the leading zeros drop and the stored long is 600000.
   * possuiAcesso checks it once in jbInit to decide whether the ticket label and the Senha button
   * are added to the button bar at all.
   */
  private static final long ACESSO_PAINEL_ATENDIMENTO = Long.parseLong("0000600000");
  /**
   * Starts null and is filled from the first RetornoImpressaoResultados whose printer comes back;
   * later result prints pass it in again, so the operator picks a printer only once per panel
   * instance.
   */
  private String impressoraSelecionada;

  /**
   * Null layout: every child of this panel gets absolute bounds from posicionaComponentes, which
   * the resize listener reruns whenever the panel changes size.
   */
  private JPanel      panelCentro         = new JPanel(null);
  private JTable      tableExame          = new JTable();
  private JScrollPane scrollExame         = new JScrollPane(tableExame);
  private JPanel      panelExame          = new JPanel(new BorderLayout());
  private JPanel      panelCampos         = new JPanel(null);
  private JPanel      panelMultiguia      = new JPanel(new BorderLayout());
  private JTable      tableMultiguia      = new JTable();
  private JScrollPane scrollMultiguia     = new JScrollPane(tableMultiguia);
  private JPanel      panelLateral        = new JPanel(new BorderLayout());
  private JPanel      panelOpcao          = new JPanel(null);
  private JPanel      panelSul            = new JPanel(null);
  private JPanel      panelNotificacao    = new JPanel(null);
  private JPanel      panelEntrega        = new JPanel(null);
  private JPanel      panelCaixa          = new JPanel(null);
  private JPanel      panelEntregar       = new JPanel(null);
  private JPanel      panelBotoes         = new JPanel(new BorderLayout());
  private JPanel      panelBotoesA        = new JPanel(new FlowLayout(FlowLayout.LEFT));
  private JPanel      panelBotoesB        = new JPanel(new FlowLayout(FlowLayout.RIGHT));

  /**
   * Only six headers are declared, but carregarDadosExames adds eleven values per row; indexes 6
   * to 10 hold data that the rest of the class reads by number (see the column constants below).
   */
  private ModeloGridTable modeloExame     = new ModeloGridTable(new String[] {"Código",  "Mat.", "Exame", "Previsão", "Entrega", "Sit"});
  /**
   * Filled by carregaValoresMultiguia with the requisition code as a String and its formatted
   * date; getLinhaMultiguia and getCodigoDaRequisicao read column 0 back.
   */
  private ModeloGridTable modeloMultiguia = new ModeloGridTable(new String[] {"Código", "Data"});

  private JButton       buttonObservacoes   = ComponenteFactory.novoJButton("Observações", 'b', this);
  private JButton       buttonEntregarTodos = new JButton("Entregar todos");
  /**
   * Shown only while a queue ticket is being used; utilizarSenha fills it and removeSenha hides it
   * again.
   */
  private final LabelSenhaSolicitada lblSenhaGerada = new LabelSenhaSolicitada(true);
  private JButton buttonNovo      = new JButton("Novo");
  private JButton buttonSalvar    = new JButton("Salvar");
  private JButton buttonCancelar  = new JButton("Cancelar");
  private JButton buttonFechar    = new JButton("Fechar");
  private JButton buttonNaoEntregue = new JButton("Não entregue");

  private JButton   buttonBuscaRequisicao = new JButton();

  private JButton buttonNotificacao = new JButton("Notificação");

  private JLabel    labelUsuario      = new JLabel("Usuário:");
  private JLabel    labelVUsuario     = new JLabel();
  private JLabel    labelDataHora     = new JLabel("Data/Hora:");
  private JLabel    labelVDataHora    = new JLabel();

  private JLabel labelRequisicao   = new JLabel("Requisição:");

  private JLabel labelPara = new JLabel("Para:");
  private TTextField txtPara = new TTextField(40);

  private TTextField txtCodRequisicao = new TTextField(12, TTextField.INTEIRO);

  /**
   * The width argument 05 is an octal literal, which equals 5.
   */
  private TTextField textFilial = new TTextField(05, TTextField.INTEIRO);
  /**
   * The label is bound to textFilial, so its mnemonic moves focus to the branch field.
   */
  private JLabel labelFilial = ComponenteFactory.novoJLabel("Filial:", 'l', null, textFilial);
  /**
   * Opens the branch search dialog; F2 inside textFilial does the same.
   */
  private JButton buttonFilial = ComponenteFactory.novoJButton(evento -> pesquisarFilial(), true);

  /**
   * TAvisoLabel also takes the patient's social name through setNomeSocial, which
   * mostraDadosPaciente fills and limpaCampos resets to null.
   */
  private TAvisoLabel labelVPaciente = new TAvisoLabel();

  private JLabel labelIdade    = new JLabel("Idade:");
  private JLabel labelVIdade   = new JLabel();
  private JLabel labelNasc     = new JLabel("Data Nasc:");
  private JLabel labelVNasc    = new JLabel();
  private JLabel labelSexo     = new JLabel("Sexo:");
  private TAvisoLabel labelVSexo    = new TAvisoLabel();
  private JLabel labelDestino = new JLabel("Destino:");
  private JLabel labelCodDestino = new JLabel();
  private JLabel labelDescDestino = new JLabel();
  private JLabel labelConvenio = new JLabel("Convênio:");
  private JLabel labelVConvenio = new JLabel();
  private JLabel labelMedico    = new JLabel("Médico:");
  private JLabel labelVMedico   = new JLabel();

  private JLabel lblDataPrevista = new JLabel("Data prevista");
  /**
   * The predicted date and time fields are display only here: jbInit disables them and
   * mostraDadosPaciente fills them from the requisition when checkAvisar is not selected.
   */
  private TTextField txtDataPrevista = new TTextField(10, TTextField.DATA);
  private JLabel lblHoraPrevista = new JLabel("Hora prevista");
  private TTextField txtHoraPrevista = new TTextField(5, TTextField.HORA);

  /**
   * Loaded from req_avisarpaciente; when it is selected the predicted date and time fields are
   * cleared instead of filled.
   */
  private JCheckBox checkAvisar = new JCheckBox("Avisar paciente");

  /**
   * Opens menuImprimir below itself; the button does not print directly.
   */
  private JButton buttonImprimir = new JButton("Imprimir ▼");
  private JButton buttonImprimirTodos = new JButton("Imprimir todos");
  private JLabel labelSaldo  = new JLabel("Saldo: ");
  private JButton buttonCaixa = new JButton("Caixa");

  private JPopupMenu menuImprimir = new JPopupMenu();
  private JMenuItem itemImprimirComprovante = new JMenuItem("Comprovante");
  private JMenuItem itemImprimirRecibo = new JMenuItem("Recibo");
  private JMenuItem itemImprimirCapa = new JMenuItem("Capa");
  private JMenuItem itemImprimirAnexo = new JMenuItem("Anexo de faturamento");
  private JMenuItem itemImprimirCarteira = new JMenuItem("Carteira");
  private JMenuItem itemImprimirAtestadoPaciente = new JMenuItem("Atestado paciente");
  private JMenuItem itemImprimirAtestadoAcompanhante = new JMenuItem("Atestado acompanhante");
  private JMenuItem itemImprimirExames = new JMenuItem("Exame selecionado");
  private JMenuItem itemImprimirAnexoCobranca = new JMenuItem("Anexo de cobrança");
  private JMenuItem itemImprimirEtiquetaLaudo = new JMenuItem("Etiqueta de laudo");
  /**
   * A submenu, not an item: jbInit adds one child item per term description returned by
   * TermoConsentimentoService.
   */
  private JMenu itemTermoConsentimento = new JMenu("Termo de consentimento");

  /**
   * Receives a 90x80 scaled copy of the patient photo in the description bar built by
   * Funcoes.criaBarraDescricao.
   */
  private JLabel labelFoto = new JLabel("");
  /**
   * Visible only when fotoPaciente is set; hovering it shows the full photo through
   * showFotoPaciente.
   */
  private JLabel labelCamera = new JLabel(ImagemUtils.carregaImagemEvtevex("cam.gif"));
  /**
   * Decoded from the Base64 pac_foto column; null means no photo, which hides labelCamera and
   * shortens labelVPaciente in posicionaComponentes.
   */
  private ImageIcon fotoPaciente = null;
  private JPanel panelFotoPaciente = new JPanel(new BorderLayout());

  /**
   * Hidden until criarCaixa finds req_deveguia set; clicking it only flags the guide as received
   * in memory (see receberGuia).
   */
  private JButton buttonReceberGuia = ComponenteFactory.novoJButton("Receber guia/pedido", 'g', this);

  //SENHA
  private JPopupMenu menuSenha = new JPopupMenu();
  private final JMenuItem itemSolicitarAtendimento = new JMenuItem("Solicitar Atendimento");
  private final JMenuItem itemSolicitarFila = new JMenuItem("Solicitar Fila");
  private final JMenuItem itemRepetirUltimaSenha = new JMenuItem("Repetir Última Senha");
  private final JMenuItem itemChamarPacientePorNome = new JMenuItem("Chamar Paciente pelo Nome");
  /**
   * Shows menuSenha rather than acting itself; it is added to the bar only when possuiAcesso is
   * true.
   */
  private JButton buttonSenha = ComponenteFactory.novoJButton("Senha ▼", this);
  /**
   * Its text is rebuilt each time the Senha menu opens, and it is only added when a ticket
   * identifier is present in Variaveis.retornoAtendimentoPainelSenhas.
   */
  private JMenuItem itemUtilizarSenha = new JMenuItem();

  /**
   * Screen state: 1 means no requisition loaded (New and Close enabled), 3 means a requisition's
   * exams were loaded (telaEstaEmUpdate). carregarDadosExames sets 3; limpaCampos, cancelar, novo
   * and a failed lookup set 1.
   */
  private int status = 1;
  /**
   * Remaining balance of the requisition in focus; it gates printing and delivery through
   * naoEstaDevendoHaGuia, validaBotaoImprimirTodos and the table selection listener. The caixa
   * dialog handler forces it to 0 when a repasse convênio is selected.
   */
  private double saldo = 0;
  /**
   * True while the requisition is still owed its guide; read from req_deveguia in criarCaixa and
   * set to false by receberGuia.
   */
  private boolean deveGuia = false;
  /**
   * Set by receberGuia; salvar then writes req_deveguia false with the receipt time and login.
   * limpaCampos resets it.
   */
  private boolean deviaGuia = false;

  /**
   * Caixa of the requisition in focus. Created once with this as listener, then replaced by
   * criarCaixa or carregaCaixaRequisicao with a Caixa built with a null argument.
   */
  private Caixa caixa = new Caixa(this);
  /**
   * One Caixa per multiguia row, indexed by row number. Null outside multiguia; salvar then wraps
   * caixa in a one-element array so the same loop saves it.
   */
  private Caixa[] registroCaixa;
  private DadosConvenios convenio;
  /**
   * Repasse convênio stored on the requisition row, if any; camposRepasse uses it to decide
   * whether repasse columns must be nulled when the operator removed the repasse.
   */
  private DadosConvenios convenioRepasse = null;
  /**
   * Value of req_deveguiarepasse as loaded; salvarDadosCaixa compares it with the caixa's current
   * flag to decide which guide-receipt columns to write.
   */
  private boolean deviaGuiaRepasse = false;

  //Notificação de Resultado
  private JPopupMenu menuNotificacao = new JPopupMenu();
  /**
   * The three notification actions are wired in montaListener and all act on the selected exam row
   * and its notification text in column 10.
   */
  private JMenuItem  itemResponderNotificacao = new JMenuItem("Responder");
  private JMenuItem  itemVisualizarNotificacao = new JMenuItem("Visualizar");
  private JMenuItem  itemImprimirNotificacao = new JMenuItem("Imprimir");

  /**
   * Row layout of modeloExame: 0 exam code String, 1 DadosMaterial (its toString is the material
   * abbreviation), 2 description, 3 predicted date, 4 delivered Date or null, 5 situation letter,
   * 6 delivering user, 7 delivered-to text, 8 Boolean "write this row", 9 DadosExames, 10
   * notification text.
   */
  private final int COLUNA_EXAME_CODIGO       = 0;
  private final int COLUNA_EXAME_MATERIAL     = 1;
  private final int COLUNA_EXAME_DESCRICAO    = 2;
  private final int COLUNA_EXAME_ENTREGAPREV  = 3;
  private final int COLUNA_EXAME_ENTREGAREAL  = 4;
  private final int COLUNA_EXAME_SITUACAO     = 5;
  private final int COLUNA_EXAME_USRENTREGA   = 6;
  private final int COLUNA_EXAME_ENTREGAPARA  = 7;
  private final int COLUNA_EXAME_GRAVAR       = 8;
  private final int COLUNA_EXAME_DADOS_EXAMES = 9;
  private final int COLUNA_EXAME_NOTIFICACAO  = 10;

  /**
   * Row layout of modeloMultiguia: 0 requisition code as String, 1 formatted requisition date.
   */
  private final int COLUNA_MULTIGUIA_CODIGO   = 0;
  private final int COLUNA_MULTIGUIA_DATA     = 1;

  /**
   * Button modes for buttonNaoEntregue: in mode 1 it reads "Entregar" and a click starts a
   * delivery; in mode 2 it reads "Não entregue" and a click reverses one. atualizarBotaoEntregue
   * and definirBotaoComoNaoEntregue switch between them.
   */
  private final int BUTTON_ENTREGAR    = 1;
  private final int BUTTON_NAOENTREGAR = 2;
  private int statusbuttonNaoEntregue = BUTTON_ENTREGAR;

  /**
   * -1 means no patient loaded; getDadosPagador and the card print only act when it is above -1.
   */
  private int codigoPaciente = -1;

  private final int IMPRESSAO_CANCELADA   = 0;
  private final int IMPRESSAO_OK          = 1;
  private final int IMPRESSAO_REIMPRIMIR  = 2;

  /**
   * Access codes passed to Acesso.getAcesso; all share the digits of getModuloAcesso's module code
   * and differ in the last places.
   */
  private final long ACESSO_ENTREGAR                                    = Long.parseLong("0200900101");
  private final long ACESSO_ENTREGAR_TODOS                              = Long.parseLong("0200900102");
  private final long ACESSO_ALTERAR_DESCONTO                            = Long.parseLong("0200900103");
  private final long ACESSO_ALTERAR_ACRESCIMO                           = Long.parseLong("0200900104");
  private final long ACESSO_MOVIMENTAR_CAIXA                            = Long.parseLong("0200900105");
  private final long ACESSO_ALTERAR_DATA_CAIXA                          = Long.parseLong("0200900106");
  private final long ACESSO_ALTERAR_CONTA_CAIXA                         = Long.parseLong("0200900107");
  private final long ACESSO_ESTORNAR_PAGAMENTO                          = Long.parseLong("0200900108");
  private final long ACESSO_IMPRIMIR_DEVEDORA                           = Long.parseLong("0200900109");
  private final long ACESSO_ENTREGAR_DEVEDORA                           = Long.parseLong("0200900110");
  private final long ACESSO_MOVIMENTAR_SEM_PAGAMENTO                    = Long.parseLong("0200900111");
  private final long ACESSO_MARCAR_DEVE_GUIA                            = Long.parseLong("0200900112");
  private final long ACESSO_ESTORNO_REPASSE_CAIXA                       = Long.parseLong("0200900113");
  private final long ACESSO_ENTREGAR_RESULTADO_SEM_IMPRESSAO_DIGITAL_PACIENTE = Long.parseLong("0200900114");
  private final long ACESSO_SALVAR_SEM_PAGADOR                          = Long.parseLong("0200900115");
  private final long ACESSO_IMPRIMIR_ETIQUETA_LAUDO                     = Long.parseLong("0200900118");
  private final long ACESSO_TERMO_CONSENTIMENTO                         = Long.parseLong("0200900120");

  /**
   * Dialog holding the requisition note and per-exam notes; buttonObservacoes is shown only when
   * it reports temObs.
   */
  private MostrarObservacoes mostrarObservacoes = null;
  /**
   * Set when the operator accepts the multiguia prompt. It switches the layout in
   * posicionaComponentes, makes the caixa button and mostraDadosCaixa use registroCaixa, and makes
   * entregarTodos keep the form after saving.
   */
  private boolean isExibirMultiguia = false;

  /**
   * Stored fingerprint from pac_digital, or null when the patient has none; every biometric prompt
   * is skipped when it is null.
   */
  private String biometriaPaciente = null;
  /**
   * Set after a fingerprint matches; later delivery and print actions skip the biometric question,
   * and deliveries are recorded as "Paciente - biometria". Reset in limpaCampos.
   */
  private boolean biometriaInformada = false;
  private boolean haExamesParaEntregar = false;
  /**
   * Read once when the panel is built, so later changes to this access right are not seen until a
   * new instance is created.
   */
  private boolean acessoImprimirDevedora = Acesso.getAcesso(ACESSO_IMPRIMIR_DEVEDORA);
  /**
   * Any integration type other than "N" shows the branch fields and shifts the requisition
   * controls right by 175 pixels.
   */
  private boolean integrar = !ParametrosGerais.getTipoIntegracao().equals("N");
  private ConvenioService convenioService = new ConvenioService();
  /**
   * Built during field initialisation, when textFilial is still empty, so getCodigoFilial returns
   * Variaveis.filialPadrao and that branch code is parsed into the Integer passed to
   * ListaEntregas.criar.
   */
  private ListaEntregas entregasRealizadas = ListaEntregas.criar(Integer.valueOf(getCodigoFilial()));
  private ExameRequisicaoService exameRequisicaoService = new ExameRequisicaoService();
  private DadosEntregaService dadosEntregaService = DadosEntregaService.criar();
  /**
   * Delivery waiting for its recipient: set when the operator clicks Entregar without biometric
   * confirmation, committed by the txtPara Enter or focus-loss handlers, then set back to null.
   */
  private DadosEntrega dadosEntrega = null;
  /**
   * The counters and code lists below are rewritten by every situacaoExames call and read right
   * after it by realizarImpressaoTodos.
   */
  private int contaEntregue;
  private List<String> entregues;
  private int contaImpresso;
  private List<String> impressos;
  private int contaIncompleto;
  
  /**
   * jbInit builds the whole screen; any exception stops building at that point and is only
   * reported through ErrorLogger, not thrown to the caller.
   */
  public EntregaResultado() {
    try {
      this.jbInit();
      mostrarObservacoes = MostrarObservacoes.novaInstancia(Laboratorio.getInstancia());
    }
    catch (Exception ex) {
      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "EntregaResultado");
    }
  }
  


	/**
	 * Builds menus, containers, borders and listeners in that order, then calls
	 * posicionaComponentes, controlaCampos(false) and finally montaListener. Because status is
	 * still 1 here, everything that needs a loaded requisition starts disabled.
	 */
	public void jbInit() throws Exception {
		this.setName("EntregaResultado");
		this.txtCodRequisicao.setName("txtCodRequisicao");
		this.setLayout(new BorderLayout());
		Funcoes.criaBarraDescricao(this, "Entrega de resultados", "Entrega de resultados ao paciente",
				"recepcao/entrega_resultado.jpg", labelFoto);

		menuImprimir.setName("menuImprimir");
		menuImprimir.add(itemImprimirComprovante);
		itemImprimirComprovante.setName("itemImprimirComprovante");
		menuImprimir.add(itemImprimirRecibo);
		itemImprimirRecibo.setName("itemImprimirRecibo");
		menuImprimir.add(itemImprimirCapa);
		itemImprimirCapa.setName("itemImprimirCapa");
		menuImprimir.add(itemImprimirAnexo);
		itemImprimirAnexo.setName("itemImprimirAnexo");
		menuImprimir.add(itemImprimirCarteira);
		itemImprimirCarteira.setName("itemImprimirCarteira");
		menuImprimir.add(itemImprimirAtestadoPaciente);
		itemImprimirAtestadoPaciente.setName("itemImprimirAtestadoPaciente");
		menuImprimir.add(itemImprimirAtestadoAcompanhante);
		itemImprimirAtestadoAcompanhante.setName("itemImprimirAtestadoAcompanhante");
		menuImprimir.add(itemImprimirExames);
		itemImprimirExames.setName("itemImprimirExames");
		// Computed while status is 1, so telaEstaEmUpdate is false and the item starts hidden;
		// controlaCampos and the table selection listener recompute it later.
		itemImprimirExames.setVisible(telaEstaEmUpdate()
				&& naoEstaDevendoHaGuia()
				&& (saldo == 0 || acessoImprimirDevedora)
				&& tableExame.getSelectedRow() > -1);
		menuImprimir.add(itemImprimirAnexoCobranca);
		itemImprimirAnexoCobranca.setName("itemImprimirAnexoCobranca");
		menuImprimir.add(itemImprimirEtiquetaLaudo);
		itemImprimirEtiquetaLaudo.setName("itemImprimirEtiquetaLaudo");
		menuImprimir.add(itemTermoConsentimento);
		itemTermoConsentimento.setName("itemTermoConsentimento");
		// One submenu item per term description. Each click reads the branch, requisition text and
		// patient code at click time, not at build time, and runs the print on a new thread so the
		// event thread is not blocked.
		List<String> termos = new TermoConsentimentoService().getDescricaoTermos();
		for(String termo: termos){
			JMenuItem itemTermo = new JMenuItem(termo);
			itemTermoConsentimento.add(itemTermo);
			itemTermo.addActionListener(e -> {
				Runnable impressaoTermoSelecionado = new ImprimirTermoConsentimento().enviarImpressaoRun(getCodigoFilial(), txtCodRequisicao.getText(),
						itemTermo.getText(), ACESSO_TERMO_CONSENTIMENTO, String.valueOf(codigoPaciente));
				new Thread(impressaoTermoSelecionado).start();
			});
		}
		menuNotificacao.add(itemResponderNotificacao);
		menuNotificacao.add(itemVisualizarNotificacao);
		menuNotificacao.add(itemImprimirNotificacao);
		menuSenha.setName("menuSenha");
		menuSenha.add(itemSolicitarAtendimento);
		itemSolicitarAtendimento.setName("itemSolicitarAtendimento");
		menuSenha.add(itemSolicitarFila);
		itemSolicitarFila.setName("itemSolicitarFila");
		menuSenha.add(itemRepetirUltimaSenha);
		itemRepetirUltimaSenha.setName("itemRepetirUltimaSenha");
		menuSenha.add(itemChamarPacientePorNome);
		itemChamarPacientePorNome.setName("itemChamarPacientePorNome");

		this.add(panelCentro, BorderLayout.CENTER);
		this.add(panelBotoes, BorderLayout.SOUTH);
		panelBotoes.add(panelBotoesA, BorderLayout.WEST);
		panelBotoes.add(panelBotoesB, BorderLayout.EAST);
		panelMultiguia.add(scrollMultiguia, BorderLayout.CENTER);
		panelExame.add(scrollExame, BorderLayout.CENTER);
		panelBotoesA.add(this.buttonReceberGuia);
		buttonReceberGuia.setName("buttonReceberGuia");
		panelBotoesB.add(buttonObservacoes);
		buttonObservacoes.setName("buttonObservacoes");
		// The ticket label and Senha button join the bar only for users with the panel access
		// right; without it the ticket menu handlers exist but cannot be reached.
		if (possuiAcesso()) {
			lblSenhaGerada.setVisible(false);
			lblSenhaGerada.setPreferredSize(new Dimension(142, 20));
			panelBotoesA.add(lblSenhaGerada);
			panelBotoesB.add(buttonSenha);
			buttonSenha.setName("buttonSenha");
		}
		panelBotoesB.add(buttonNovo);
		buttonNovo.setName("buttonNovo");
		panelBotoesB.add(buttonSalvar);
		buttonSalvar.setName("buttonSalvar");
		panelBotoesB.add(buttonCancelar);
		buttonCancelar.setName("buttonCancelar");
		panelBotoesB.add(buttonFechar);
		buttonFechar.setName("buttonFechar");
		panelCentro.add(panelExame);
		panelCentro.add(panelEntregar);
		panelCentro.add(panelLateral);
		panelCentro.add(buttonBuscaRequisicao);
		buttonBuscaRequisicao.setName("buttonBuscaRequisicao");
		panelCentro.add(panelMultiguia);
		panelCentro.add(panelCampos);
		panelEntregar.add(this.labelUsuario);
		panelEntregar.add(this.labelVUsuario);
		panelEntregar.add(this.labelDataHora);
		panelEntregar.add(this.labelVDataHora);
		panelEntregar.add(labelPara);
		panelEntregar.add(txtPara);
		txtPara.setName("txtPara");
		panelEntregar.add(buttonNaoEntregue);
		buttonNaoEntregue.setName("buttonNaoEntregue");
		// The branch label, field and search button are only added when integrar is true;
		// posicionaComponentes also hides them in the other case.
		if(integrar){
			panelCentro.add(this.labelFilial);
			panelCentro.add(textFilial);
			textFilial.setName("textFilial");
			panelCentro.add(this.buttonFilial);
			buttonFilial.setName("buttonFilial");
		}
		panelCentro.add(labelRequisicao);
		panelCentro.add(txtCodRequisicao);
		txtCodRequisicao.setName("txtCodRequisicao");
		panelCentro.add(labelVPaciente);
		panelCentro.add(labelCamera);
		panelCampos.add(this.labelIdade);
		panelCampos.add(this.labelVIdade);
		panelCampos.add(this.labelSexo);
		panelCampos.add(labelVSexo);
		// The birth date pair is added only when the default branch type is not "A";
		// posicionaComponentes applies the same test to place it and to move the exam table down.
		if (!Variaveis.tipoFilialPadrao.equals("A")) {
			panelCampos.add(this.labelNasc);
			panelCampos.add(this.labelVNasc);
		}
		panelCampos.add(this.labelDestino);
		panelCampos.add(this.labelCodDestino);
		panelCampos.add(this.labelDescDestino);
		panelCampos.add(labelConvenio);
		panelCampos.add(labelVConvenio);
		panelCampos.add(labelMedico);
		panelCampos.add(labelVMedico);

		panelSul.setLayout(new BorderLayout());
		buttonNotificacao.setName("buttonNotificacao");
		buttonNotificacao.setBounds(new Rectangle(80, 16, 80, 25));
		buttonNotificacao.setMargin(new Insets(2, 2, 2, 2));
		buttonNotificacao.setEnabled(false);
		panelNotificacao.add(buttonNotificacao);
		panelSul.add(panelNotificacao, BorderLayout.CENTER);
		panelSul.add(panelCaixa, BorderLayout.SOUTH);
		panelLateral.add(panelOpcao, BorderLayout.CENTER);
		panelLateral.add(panelEntrega, BorderLayout.NORTH);
		panelLateral.add(panelSul, BorderLayout.SOUTH);

		panelEntrega.add(lblDataPrevista);
		panelEntrega.add(txtDataPrevista);
		txtDataPrevista.setName("txtDataPrevista");
		panelEntrega.add(lblHoraPrevista);
		panelEntrega.add(txtHoraPrevista);
		txtHoraPrevista.setName("txtHoraPrevista");
		panelEntrega.add(checkAvisar);
		checkAvisar.setName("checkAvisar");

		buttonImprimir.setName("buttonImprimir");
		panelOpcao.add(buttonImprimir);
		buttonImprimir.setBounds(new Rectangle(10, 20, 90, 25));
		buttonImprimir.setMargin(new Insets(2, 2, 2, 2));
		panelOpcao.add(buttonImprimirTodos);
		buttonImprimirTodos.setName("buttonImprimirTodos");
		buttonImprimirTodos.setBounds(102, 20, 120, 25);
		buttonImprimirTodos.setMargin(new Insets(2, 2, 2, 2));
		panelOpcao.add(buttonEntregarTodos);
		buttonEntregarTodos.setName("buttonEntregarTodos");
		buttonEntregarTodos.setBounds(new Rectangle(102, 50, 120, 25));

		panelCaixa.add(labelSaldo);
		panelCaixa.add(buttonCaixa);
		buttonCaixa.setName("buttonCaixa");
		labelSaldo.setBounds(new Rectangle(10, 20, 120, 15));
		labelSaldo.setForeground(Color.RED);
		labelSaldo.setOpaque(true);
		buttonCaixa.setBounds(new Rectangle(140, 16, 80, 25));
		buttonCaixa.setMargin(new Insets(2, 2, 2, 2));

		lblDataPrevista.setBounds(new Rectangle(10, 15, 100, 14));
		txtDataPrevista.setBounds(new Rectangle(10, 30, 100, 20));
		txtDataPrevista.setName("txtDataPrevista");
		lblHoraPrevista.setBounds(new Rectangle(10, 52, 100, 14));
		txtHoraPrevista.setBounds(new Rectangle(10, 67, 100, 20));
		txtHoraPrevista.setName("txtHoraPrevista");
		checkAvisar.setMnemonic('v');
		checkAvisar.setName("checkAvisar");
		checkAvisar.setBounds(new Rectangle(10, 89, 120, 14));

		// A titled border with an empty title frames each read-only value label like an input box.
		ScreenUtil.setBorda(new Component[] { labelVUsuario, labelVDataHora, labelVPaciente,
				labelVIdade, labelVMedico, labelVConvenio, labelVSexo, labelCodDestino,
				labelDescDestino, labelVNasc }, BorderFactory.createTitledBorder(""));

		// Runs before the panel is shown, when panelCentro's size is still zero, so bounds
		// computed from its width are provisional until the resize listener runs
		// posicionaComponentes again.
		posicionaComponentes();
		textFilial.setText(Variaveis.filialPadrao);
		textFilial.setName("textFilial");
		buttonObservacoes.setVisible(false);
		buttonObservacoes.setName("buttonObservacoes");
		buttonReceberGuia.setVisible(false);
		buttonReceberGuia.setName("buttonReceberGuia");
		buttonEntregarTodos.setMnemonic('o');
		buttonEntregarTodos.setName("buttonEntregarTodos");
		buttonNovo.setMnemonic('N');
		buttonSalvar.setMnemonic('S');
		buttonCancelar.setMnemonic('C');
		buttonFechar.setMnemonic('F');
		buttonNaoEntregue.setMnemonic('N');
		buttonImprimir.setMnemonic('I');
		buttonImprimirTodos.setMnemonic('T');
		buttonCaixa.setMnemonic('x');
		buttonCaixa.setName("buttonCaixa");
		buttonBuscaRequisicao.setFocusable(false);
		labelRequisicao.setDisplayedMnemonic('q');
		labelRequisicao.setLabelFor(txtCodRequisicao);
		labelPara.setDisplayedMnemonic('r');
		labelPara.setLabelFor(txtPara);

		panelExame.setBorder(BorderFactory.createTitledBorder("Exames"));
		panelMultiguia.setBorder(BorderFactory.createTitledBorder("Requisições"));
		panelEntregar.setBorder(BorderFactory.createTitledBorder("Entrega"));
		panelCaixa.setBorder(BorderFactory.createTitledBorder("Caixa"));
		panelOpcao.setBorder(BorderFactory.createTitledBorder("Opções"));
		panelEntrega.setBorder(BorderFactory.createTitledBorder("Entrega geral"));
		panelNotificacao.setBorder(BorderFactory.createTitledBorder("Notificação"));
		panelEntrega.setPreferredSize(new Dimension(100, 110));
		panelCaixa.setPreferredSize(new Dimension(100, 50));
		panelNotificacao.setPreferredSize(new Dimension(100, 50));
		tableExame.setName("tableExame");
		tableExame.setModel(modeloExame);
		tableExame.setToolTipText("<html>Ctrl + H - Informações do exame<br>Ctrl + I - Informações da requisição</html>");
		tableExame.setDefaultRenderer(Object.class, new RenderizarEntrega());
		tableMultiguia.setName("tableMultiguia");
		tableMultiguia.setModel(modeloMultiguia);

		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_I,
				InputEvent.CTRL_MASK, true), "INFOREQUISICAO", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (Funcoes.textoVazio(txtCodRequisicao.getText())) {
					return;
				}
				InfoRequisicao info;
				GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) getRootPane()
						.getGlassPane();
				if (getTopLevelAncestor() instanceof Frame) {
					info = new InfoRequisicao((Frame) getTopLevelAncestor(), glassPaneMensagem);
				} else {
					info = new InfoRequisicao((Dialog) getTopLevelAncestor(), glassPaneMensagem);
				}
				// Only non-empty text gets here; Long.parseLong still throws on text that is not a
				// number.
				info.setRequisicao(getCodigoFilial(), Long.parseLong(txtCodRequisicao.getText()));
				info.setVisible(true);
				// The glass pane read before opening the dialog is put back on the root pane once
				// the modal dialog returns.
				getRootPane().setGlassPane(glassPaneMensagem);
			}
		});

		Funcoes.imagemPesquisa(buttonBuscaRequisicao);
		modeloExame.setColumnSize(new int[] { 60, 35, 0, 80, 80, 30 }, tableExame);
		modeloMultiguia.setColumnSize(new int[] { 60, 0 }, tableMultiguia);
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
		// With status 1 this leaves the requisition and branch fields disabled; the operator must
		// click Novo before typing a requisition.
		controlaCampos(false);
		txtDataPrevista.setEnabled(false);
		txtHoraPrevista.setEnabled(false);
		checkAvisar.setEnabled(false);
		txtPara.setEnabled(false);
		tableExame.setRowSelectionAllowed(true);
		// Keeps the delivery panel and the "Exame selecionado" print item in step with the
		// selection. It does nothing when no row is selected, or when a balance remains and the
		// user lacks the access right to print for a debtor requisition.
		tableExame.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				int linhaSelecionada = getLinhaSelecionadaExame();
				if (linhaSelecionada <= -1
						|| (!Acesso.getAcesso(ACESSO_IMPRIMIR_DEVEDORA) && saldo != 0))
					return;
				atualizarPanelEntrega();

                itemImprimirExames.setToolTipText(null);
				if (permiteReimprimir(linhaSelecionada)){
					itemImprimirExames.setVisible(false);
                    itemImprimirExames.setToolTipText("Usuário não possui acesso para reimprimir");
                } else {
					itemImprimirExames.setVisible(true);
                }

				// Item text switches to plural when more than one row is selected; the handler
				// prints every selected row.
				if (tableExame.getSelectedRows().length > 1) {
					itemImprimirExames.setText("Exames selecionados");
				} else {
					itemImprimirExames.setText("Exame selecionado");
				}
				int rows[] = tableExame.getSelectedRows();
				boolean podeImprimir = false;
				for (int i = 0; i < rows.length; i++) {
					if (!modeloExame.getValueAt(rows[i], 5).toString().equalsIgnoreCase("E")) {
						podeImprimir = true;
						break;
					}
				}
				if (podeImprimir) {
					itemImprimirExames.setVisible(true);
				} else {
					itemImprimirExames.setVisible(false);
				}

                if( linhaSelecionada >= 0 && modeloExame.getValueAt(linhaSelecionada, 5).toString().equalsIgnoreCase("I") && !getPermiteReimprimirExames()){
                    itemImprimirExames.setVisible(false);
                    itemImprimirExames.setToolTipText("Usuário não possui acesso para reimprimir");
                }else{
                    itemImprimirExames.setVisible(true);
                }

			}

		});
		// Any model change, including the clear done before reloading, recomputes
		// haExamesParaEntregar and reruns controlaCampos(false), which also disables the
		// requisition fields.
		modeloExame.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				haExamesParaEntregar = false;
				for (int i = 0; i < tableExame.getRowCount(); i++) {
					if (modeloExame.getValueAt(i, 5).toString().equalsIgnoreCase("I")
							&& !haExamesParaEntregar) {
						haExamesParaEntregar = true;
					}
				}
				controlaCampos(false);
			}
		});
		tableMultiguia.setRowSelectionAllowed(true);
		// Selecting a multiguia row puts its code into txtCodRequisicao and reloads that
		// requisition's patient, caixa and exams through atualizarInfoRequisicao, so all later
		// actions work on that requisition.
		tableMultiguia.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (tableMultiguia.getSelectedRow() > -1) {
					String codigo = ((String) modeloMultiguia.getValueAt(tableMultiguia
							.getSelectedRow(), 0));
					txtCodRequisicao.setText(codigo);
					atualizarInfoRequisicao(codigo);
				}
			}
		});
		buttonFechar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The shared queue ticket is reset before hiding, so the next requisition does not
				// reuse it.
				limpaDadosAtendimento();
				EntregaResultado.this.setVisible(false);
			}
		});
		buttonCancelar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The panel is cleared only when confirmed.
				if (Funcoes.mensagem(EntregaResultado.this,
						"As informações adicionadas serão perdidas.",
						Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
					// Cancelling also hides the multiguia list; cancelar rolls back pending SQL
					// and clears the form.
					panelMultiguia.setVisible(false);
					cancelar();
				}
			}
		});

		buttonNovo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				novo();
			}
		});
		buttonSalvar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Saving from the button clears the form afterwards; print actions call
				// salvar(false) to keep it filled.
				salvar(true);
			}
		});
		buttonEntregarTodos.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				entregarTodos();
			}
		});
		buttonImprimir.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Shown relative to panelOpcao, directly under the button's bounds.
				menuImprimir.show(panelOpcao, buttonImprimir.getX(), buttonImprimir.getY()
						+ buttonImprimir.getHeight());
			}
		});
		buttonImprimirTodos.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				imprimirTodos();
			}
		});
		// panelCentro has a null layout, so resizing would leave children at stale bounds without
		// this.
		panelCentro.addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent e) {
				posicionaComponentes();
			}
		});
		// Focus, clicks and up/down keys all refresh the delivery panel for the focused row.
		tableExame.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				mostraInfoExame();
			}
		});
		tableExame.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				mostraInfoExame();
			}
		});
		tableExame.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// keyReleased runs after the table has moved its selection, so the panel shows the
				// row just reached.
				if (linhaEstaSelecionada()
						&& (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN)) {
					mostraInfoExame();
				}
			}

		});

		// Ctrl+H shows exam information; the top-level ancestor is cast to JFrame here. With no
		// row selected the dialog opens without an exam.
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_H,
				InputEvent.CTRL_MASK, true), "TELA_INFORMACAO_EXAME", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				InfoExame info;
				info = new InfoExame((JFrame) getTopLevelAncestor());
				if (linhaEstaSelecionada()) {
					DadosExames d = (DadosExames) modeloExame.getValueAt(
							getLinhaSelecionadaExame(), 9);
					DadosMaterial m = (DadosMaterial) modeloExame.getValueAt(
							getLinhaSelecionadaExame(), 1);
					// The richer call, with material and convênio, is used only when both are
					// known; otherwise only the DadosExames from column 9 is passed.
					if (m != null && convenio != null) {
						info.setExame(d, m, convenio);
					} else {
						info.setExame(d);
					}
				}
				info.setVisible(true);
			}
		});

		// Mode 1 starts a delivery of the selected row and mode 2 reverses one. Both end by
		// flagging the row for writing in column 8 and setting the button to "Não entregue".
		buttonNaoEntregue.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (linhaEstaSelecionada()) {
					// Starting a delivery: fills user and time labels, proposes "Paciente" as
					// recipient, and keeps a pending DadosEntrega whose time is parsed back from
					// the label just written.
					if (statusbuttonNaoEntregue == 1) {
						labelVUsuario.setText(Variaveis.login);
						labelVDataHora.setText(Funcoes.formataData(new Date()) + " "
								+ Funcoes.formataHora(new Date(), false));
						txtPara.setText("Paciente");
						dadosEntrega = new DadosEntrega(getCodigoDaRequisicaoSelecionada(),
								getCodigoDoExameSelecionado(), getCodigoDoMaterialSelecionado(),
								getAbreviaturaDoMaterialSelecionado(), Variaveis.login,
								txtPara.getText().trim(), getDataEntrega());

						// The biometric gate applies only when no fingerprint was confirmed yet,
						// the local parameter biometriaCaptura exists and is not "Sem biometria",
						// the exam requires biometry and a fingerprint is stored for the patient.
						if (!biometriaInformada && ParametrosLocais.existeParametro("biometriaCaptura") && !ParametrosLocais.getParametro("biometriaCaptura").equals("Sem biometria")) {
							DadosExames aux = (DadosExames) modeloExame.getValueAt(getLinhaSelecionadaExame(), 9);
							if (aux.isObrigaBiometriaPaciente() && biometriaPaciente != null) {
								int resp = Funcoes.mensagem(EntregaResultado.this,
										"É necessária a identificação biométrica para entregar o resultado.\n"
											+ "Deseja fazer a leitura da digital do paciente?", Funcoes.MENSAGEM_PERGUNTA, true);
								// A yes means the operator will read the fingerprint. A
								// mismatch aborts the delivery. A match sets biometriaInformada,
								// so later deliveries in the same state skip the question.
								if (resp == JOptionPane.YES_OPTION) {
									if (!verificaImpressaoDigital()) {
										Funcoes.mensagem(EntregaResultado.this, "A impressão digital informada não confere com a impressão digital cadastrada para o paciente.", Funcoes.MENSAGEM_AVISO);
										return;
									}
									biometriaInformada = true;
								} else {
									// Declining the reading needs this access right plus a second
									// confirmation. NO_OPTION to that confirmation aborts.
									if (!Acesso.getAcesso(ACESSO_ENTREGAR_RESULTADO_SEM_IMPRESSAO_DIGITAL_PACIENTE)) {
										Funcoes.mensagem(EntregaResultado.this, "O resultado não pode ser entregue.", Funcoes.MENSAGEM_AVISO);
										ScreenUtil.requisitarFoco(buttonNaoEntregue);
										return;
									}
									resp = Funcoes.mensagem(EntregaResultado.this,
											"Deseja entregar o resultado sem informar a impressão digital?", Funcoes.MENSAGEM_PERGUNTA, false);
									if (resp == JOptionPane.NO_OPTION) {
										return;
									}
								}
							}
						}
						// With a confirmed fingerprint the delivery is recorded at once with a
						// fixed recipient text; otherwise the recipient field is opened and the
						// Enter or focus-loss handler records it.
						if (biometriaInformada) {
							txtPara.setText("Paciente - biometria");
							realizarEntregaDoExameSelecionado();
						}
						if (!biometriaInformada) {
							txtPara.setEnabled(true);
							txtPara.grabFocus();
						}
					} else {
						// Reversing: clearing the delivered date makes updateEntreguePara write
						// the delivery columns as empty when the row is later saved.
						modeloExame.setValueAt(null, getLinhaSelecionadaExame(), 4);
						definirPanelEntregaComoNaoEntregar();
						labelVUsuario.setText("");
						labelVDataHora.setText("");
						txtPara.clear();
						txtPara.setEnabled(false);
					}
					// Marks the row so gravarRequisicao writes it; rows with false in column 8 are
					// skipped.
					modeloExame.setValueAt(new Boolean(true), getLinhaSelecionadaExame(), 8);
					definirBotaoComoNaoEntregue();
				}
				montaListener();
			}

			// Records the delivery with a fresh Date and the recipient text now in txtPara, for
			// the requisition, exam and material of the selected row.
			private void realizarEntregaDoExameSelecionado() {
				String exame = getCodigoDoExameSelecionado();
				Integer codigoMaterial = getCodigoDoMaterialSelecionado();
				String abreviaturaMaterial = getAbreviaturaDoMaterialSelecionado();
				Integer requisicao = getCodigoDaRequisicaoSelecionada();
				entregasRealizadas.adicionar(new DadosEntrega(requisicao, exame, codigoMaterial,
						abreviaturaMaterial, Variaveis.login, txtPara.getText(), new Date()));
			}

		});
		// Enter in the recipient field commits the pending delivery. dadosEntrega is cleared
		// before the focus moves, so the focus-loss handler that follows finds nothing pending and
		// adds no second entry.
		txtPara.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				txtPara.setEnabled(false);
				atualizarDadosEntrega();
				dadosEntrega = null;
				atualizarPanelEntrega();
				txtPara.grabFocus();
			}
		});
		// Leaving the recipient field commits the pending delivery in the same way as Enter.
		txtPara.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				txtPara.setEnabled(false);
				atualizarDadosEntrega();
				dadosEntrega = null;
				atualizarPanelEntrega();
			}
		});
		// Opens the payment dialog for the requisition in focus. In multiguia with a stored Caixa
		// for the selected row, that Caixa is edited; otherwise the shared caixa is. After OK,
		// saldo becomes the remaining value, or 0 when a repasse convênio is selected.
		buttonCaixa.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				caixa.controlaCampos();
				Caixa caixaRequisicao = new Caixa(null);
				boolean caixaAlterado = false;
				try {
					MostraCaixa mostraCaixa;
					if (isExibirMultiguia
							&& registroCaixa[tableMultiguia.getSelectedRow()] != null) {
						caixaRequisicao = registroCaixa[tableMultiguia.getSelectedRow()];
						mostraCaixa = new MostraCaixa((Frame) getTopLevelAncestor(), caixaRequisicao);
						caixaAlterado = true;
					} else {
						mostraCaixa = new MostraCaixa((Frame) getTopLevelAncestor(), caixa);
					}
					mostraCaixa.setVisible(true);
					// After a cancelled dialog that still changed the caixa,
					// carregaCaixaRequisicao reloads the values stored in the database.
					if (mostraCaixa.isOK()) {
						if (!caixaAlterado) {
							caixaRequisicao = caixa;
						}
						if (isExibirMultiguia) {
							registroCaixa[tableMultiguia.getSelectedRow()] = caixaRequisicao;
							saldo = registroCaixa[tableMultiguia.getSelectedRow()].getValorRestante();
							if (registroCaixa[tableMultiguia.getSelectedRow()].getConvenioRepasseSelecionado() != null) {
								saldo = 0;
							}
						} else {
							saldo = caixaRequisicao.getValorRestante();
							if (caixaRequisicao.getConvenioRepasseSelecionado() != null) {
								saldo = 0;
							}
						}
					} else if (caixa.getCaixaAlterado()) {
						carregaCaixaRequisicao(txtCodRequisicao.getText());
					}
					labelSaldo.setText("Saldo: " + Funcoes.formataDecimal(saldo));
					controlaCampos(false);
				} catch (Exception erro) {
					// Any failure rolls back pending SQL; only a failure of the rollback itself is
					// shown to the user.
					try {
						Conexao.anulaSQL();
					} catch (Exception erroAnulacao) {
						ErrorLogger.mostraMensagem(EntregaResultado.this, erroAnulacao.getMessage(),
								erroAnulacao.getStackTrace(), "EntregaResultado (901)");
					}
				}
			}
		});
		txtCodRequisicao.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// The lookup is skipped when focus goes to the branch field, when the focus change
				// is temporary (another window), or when the field is empty.
				if (e.getOppositeComponent() != textFilial && !e.isTemporary() && !Funcoes.textoVazio(txtCodRequisicao.getText())) {
					// processarNumeroTubo receives both fields before the lookup reads the
					// requisition text.
					if (processarNumeroTubo(textFilial, txtCodRequisicao))
						;

					// The access flag for this code becomes acessoLabApoio, which makes
					// getSQLRequisicao filter requisitions of convênios marked apoiado.
					mostraDadosRequisicao(txtCodRequisicao.getText(),
							Acesso.getAcesso(Long.parseLong("0200900116")));
				}
			}
		});
		// The search button and F2 in the requisition field both call buscaRequisicao.
		buttonBuscaRequisicao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buscaRequisicao();
			}
		});
		txtCodRequisicao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buscaRequisicao();
				}
			}
		});
		textFilial.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisarFilial();
				}
			}
		});
		// Each document item below first saves without clearing the form and only prints when
		// salvar returns true. The print itself runs on a named thread so the event thread is not
		// blocked.
		itemImprimirComprovante.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					new Thread("Imprimir Comprovante - Evtevex") {
						@Override
						public void run() {
							try {
								// After the comprovante prints, pending SQL is kept with
								// arquivaSQL; on failure it is rolled back before the error is
								// shown.
								Impressao.imprimirComprovante(getCodigoFilial(),
										txtCodRequisicao.getText());
								Conexao.arquivaSQL();
							} catch (Exception ex) {
								try {
									Conexao.anulaSQL();
								} catch (SQLException erroSql) {
									erroSql.printStackTrace();
								}
								ErrorLogger.mostraMensagem(EntregaResultado.this,
										ex.getMessage(), ex.getStackTrace(),
										"EntregaResultado (483)");
							}
						}
					}.start();
				}
			}
		});
		itemImprimirRecibo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					new Thread("Imprimir recibo - Evtevex") {
						@Override
						public void run() {
							try {
								Impressao.imprimirRecibo(getCodigoFilial(),
										txtCodRequisicao.getText());
							} catch (SQLException ex) {
								ErrorLogger.mostraMensagem(EntregaResultado.this,
										ex.getMessage(), ex.getStackTrace(), "EntregaResultado");
							}
						}
					}.start();
				}
			}
		});
		itemImprimirCapa.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					new Thread("Imprimir Capa - Evtevex") {
						@Override
						public void run() {
							try {
								Impressao.imprimirCapa(getCodigoFilial(), txtCodRequisicao.getText());
							} catch (SQLException ex) {
								ErrorLogger.mostraMensagem(EntregaResultado.this,
										ex.getMessage(), ex.getStackTrace(), "EntregaResultado");
							}
						}
					}.start();
				}
			}
		});
		itemImprimirAnexo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					new Thread("Imprimir Anexo - Evtevex") {
						@Override
						public void run() {
							try {
								Impressao.imprimirAnexo(getCodigoFilial(),
										txtCodRequisicao.getText());
							} catch (SQLException ex) {
								ErrorLogger.mostraMensagem(EntregaResultado.this,
										ex.getMessage(), ex.getStackTrace(), "EntregaResultado");
							}
						}
					}.start();
				}
			}
		});
		itemImprimirAnexoCobranca.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					new Thread("Imprimir Anexo de Cobrança - Evtevex") {
						@Override
						public void run() {
							try {
								Impressao.imprimirAnexoCobranca(getCodigoFilial(),
										txtCodRequisicao.getText());
							} catch (SQLException ex) {
								ErrorLogger.mostraMensagem(EntregaResultado.this,
										ex.getMessage(), ex.getStackTrace());
							}
						}
					}.start();
				}
			}
		});
		// The card print does not save first and needs only a loaded patient (codigoPaciente above
		// -1).
		itemImprimirCarteira.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (codigoPaciente > -1) {
					new Thread("Imprimir Carteira - Evtevex") {
						@Override
						public void run() {
							try {
								Impressao.imprimirCarteira(getCodigoFilial(),
										String.valueOf(codigoPaciente));
								Conexao.arquivaSQL();
							} catch (SQLException ex) {
								try {
									Conexao.anulaSQL();
								} catch (Exception e) {
								}
								ErrorLogger.mostraMensagem(EntregaResultado.this,
										ex.getMessage(), ex.getStackTrace(), "EntregaResultado");
							}
						}
					}.start();
				}
			}
		});
		itemImprimirAtestadoPaciente.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The certificates need only a requisition code in the field; they do not save
				// first.
				if (!Funcoes.textoVazio(txtCodRequisicao.getText())) {
					new Thread("Imprimir Atestado - Evtevex") {
						@Override
						public void run() {
							try {
								Impressao.imprimirAtestadoPaciente(getCodigoFilial(),
										txtCodRequisicao.getText());
							} catch (SQLException ex) {
								ErrorLogger.mostraMensagem(EntregaResultado.this,
										ex.getMessage(), ex.getStackTrace(), "EntregaResultado");
							}
						}
					}.start();
				}
			}
		});
		itemImprimirAtestadoAcompanhante.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!Funcoes.textoVazio(txtCodRequisicao.getText())) {
					new Thread("Imprimir Atestado - Evtevex") {
						@Override
						public void run() {
							try {
								Impressao.imprimirAtestadoAcompanhante(getCodigoFilial(),
										txtCodRequisicao.getText());
							} catch (SQLException ex) {
								ErrorLogger.mostraMensagem(EntregaResultado.this,
										ex.getMessage(), ex.getStackTrace(), "EntregaResultado");
							}
						}
					}.start();
				}
			}
		});
		itemImprimirEtiquetaLaudo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					new Thread("Imprimir etiqueta de laudo") {
						@Override
						public void run() {
							try {
								Impressao.imprimirEtiquetaLaudo(getCodigoFilial(),
										txtCodRequisicao.getText());
							} catch (Exception e) {
								ErrorLogger.mostraMensagem(EntregaResultado.this,
										e.getMessage(), e.getStackTrace());
							}
						}
					}.start();
				}
			}

		});
		// Prints the selected exam rows. Checks the biometric gate, saves without clearing,
		// collects exam and material codes of every selected row, asks situacaoExames about
		// reprints, prints, and reloads the requisition so column 5 shows the new situations.
		itemImprimirExames.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(tableExame.getSelectedRows().length == 0){
					return;
				}

				if (!biometriaInformada && ParametrosLocais.existeParametro("biometriaCaptura") && !ParametrosLocais.getParametro("biometriaCaptura").equals("Sem biometria")) {
					DadosExames aux = (DadosExames) modeloExame.getValueAt(getLinhaSelecionadaExame(), 9);
					if (aux.isObrigaBiometriaPaciente() && biometriaPaciente != null) {
						int resp = Funcoes.mensagem(EntregaResultado.this,
								"É necessária a identificação biométrica para imprimir o resultado.\n"
									+ "Deseja fazer a leitura da digital do paciente?", Funcoes.MENSAGEM_PERGUNTA, true);
						if (resp == JOptionPane.YES_OPTION) {
							if (!verificaImpressaoDigital()) {
								Funcoes.mensagem(EntregaResultado.this, "A impressão digital informada não confere com a impressão digital cadastrada para o paciente.", Funcoes.MENSAGEM_AVISO);
								return;
							}
							biometriaInformada = true;
						} else {
							if (!Acesso.getAcesso(ACESSO_ENTREGAR_RESULTADO_SEM_IMPRESSAO_DIGITAL_PACIENTE)) {
								Funcoes.mensagem(EntregaResultado.this, "O resultado não pode ser impresso.", Funcoes.MENSAGEM_AVISO);
								ScreenUtil.requisitarFoco(buttonNaoEntregue);
								return;
							}
							resp = Funcoes.mensagem(EntregaResultado.this,
									"Deseja imprimir o resultado sem informar a impressão digital?", Funcoes.MENSAGEM_PERGUNTA, false);
							if (resp == JOptionPane.NO_OPTION) {
								return;
							}
						}
					}
				}

				if (salvar(false)) {
					String exames[] = new String[tableExame.getSelectedRows().length];
					String materiais[] = new String[tableExame.getSelectedRows().length];
					try {
						int i = 0;
						// exames and materiais stay parallel: index i of both describes the i-th
						// selected row, e.g. rows 0 and 2 give two-entry arrays.
						for(int linha : tableExame.getSelectedRows()){
							exames[i] = getCodigoExame(linha);
							materiais[i] = String.valueOf(((DadosMaterial)modeloExame.getValueAt(linha,1)).getCodigo());
							i++;
						}
						
						// Here situacaoExames is asked with the print flag, so it may ask about
						// reprinting; only a result of 2 with getPermiteReimprimirExames true sets
						// the reprint argument.
						int situacao = situacaoExames(true, tableExame.getSelectedRows());
						
						RetornoImpressaoResultados retorno = ImpressaoResultados.imprimirExames(impressoraSelecionada, getTopLevelAncestor(), getCodigoFilial(),
								txtCodRequisicao.getText(), (situacao == 2 && getPermiteReimprimirExames()), null, exames, materiais, false);
						
						// The first print stores the printer it reports; later prints pass it back
						// in.
						if(Funcoes.textoVazio(impressoraSelecionada)){
							impressoraSelecionada = retorno.getImpressoraSelecionada();
						}
						Conexao.arquivaSQL();
						mostraDadosRequisicao(txtCodRequisicao.getText(), Acesso.getAcesso(Long.parseLong("0200900116")));// para atualizar a situação do exame
					} catch (Exception ex) {
						try {
							Conexao.anulaSQL();
						} catch (Exception e1) {
						}
						ErrorLogger.mostraMensagem(EntregaResultado.this, ex.getMessage(), ex.getStackTrace(), "EntregaResultado");
					}
				}
				validaBotaoImprimirTodos(acessoImprimirDevedora);
			}
		});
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
		textFilial.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// A lost focus caused by another window is ignored; otherwise
				// RecepcaoUtil.buscaDadosFilial validates the branch typed.
				if (!e.isTemporary() && !(e.getSource() instanceof JButton)) {
					RecepcaoUtil.buscaDadosFilial(EntregaResultado.this, textFilial,
							buttonFilial);
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
				// Selecting the whole text lets the operator overwrite the branch code by typing.
				textFilial.selectAll();
			}
		});
		buttonSenha.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The "use ticket" item is removed and re-added each time, so it appears at most
				// once and only while a ticket identifier exists.
				menuSenha.remove(itemUtilizarSenha);
				if (!Funcoes.textoVazio(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador())) {
					itemUtilizarSenha.setText(getSenha());
					menuSenha.add(itemUtilizarSenha);
				}
				menuSenha.show(buttonSenha.getParent(), buttonSenha.getX(), buttonSenha.getY()
						+ buttonSenha.getHeight());
			}
		});

		itemSolicitarAtendimento.addActionListener(action -> painelSenhaSolicitarAtendimento());

		itemSolicitarFila.addActionListener(action -> painelSenhaSolicitarFila());

		itemRepetirUltimaSenha.addActionListener(action -> painelRepetirUltimaSenha());

		itemChamarPacientePorNome.addActionListener(action -> painelChamarPacientePorNome());

		itemUtilizarSenha.addActionListener(action -> utilizarSenha());

		montaListener();
	}


    /**
     * Asks the ticket panel for the next ticket. A null answer means the queue is empty; when the
     * operator confirms the information dialog, the ticket becomes the shared current ticket and
     * is shown in the label.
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
                    utilizarSenha();
                }
            }
        }
    }


    /**
     * Lets the operator pick a totem queue; after OK, utilizarSenha shows whatever ticket the
     * shared variable holds and does nothing when its identifier is empty.
     */
    private void painelSenhaSolicitarFila() {
        PainelSenhas painelSenhas = new PainelSenhas();
        if (painelSenhas.contemConfiguracao()) {
            List<FilaTotemDTO> filasTotem = painelSenhas.carregarFilasPorTotem();
            SolicitarFila infoSenha = SolicitarFila.novaInstancia(Laboratorio.getInstancia(), filasTotem);
            if (infoSenha != null) {
                infoSenha.setVisible(true);
                if (infoSenha.getOK()) {
                    utilizarSenha();
                }
            }
        }
    }


    /**
     * Calls solicitarAtendimento with true and only shows the returned ticket; unlike the normal
     * request it never adopts it as the current ticket.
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
     * The call dialog is prefilled with the patient name when one is loaded.
     */
    private void painelChamarPacientePorNome() {
        ChamadaPaciente chamadaPaciente = ChamadaPaciente.novaInstancia(Laboratorio.getInstancia());
        if (!Funcoes.textoVazio(labelVPaciente.getText())) {
            chamadaPaciente.setPaciente(labelVPaciente.getText());
        }
        if (chamadaPaciente != null) {
            chamadaPaciente.setVisible(true);
        }
    }


    /**
     * Copies the shared ticket into the label, then limpaDadosAtendimento resets the shared
     * variable to an empty SenhaGeradaDTO; the label keeps showing the values.
     */
    private void utilizarSenha() {
        if (!Funcoes.textoVazio(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador())) {
            lblSenhaGerada.setPreferredSize(new Dimension(150, 20));
            lblSenhaGerada.setSenha(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador());
            lblSenhaGerada.setDataRetirada(Variaveis.retornoAtendimentoPainelSenhas.getDataHora());
            lblSenhaGerada.setVisible(true);
            panelBotoesB.repaint();
            limpaDadosAtendimento();
        }
    }


    /**
     * Hides the ticket label and replaces the shared ticket with an empty one.
     */
    private void removeSenha() {
        lblSenhaGerada.setVisible(false);
        Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
        panelBotoesB.repaint();
    }


    /**
     * Builds the menu text "Utilizar Senha: " followed by the ticket identifier.
     */
    private String getSenha() {
        StringBuilder senha = new StringBuilder("Utilizar Senha: ");
        senha.append(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador());
        return senha.toString();
    }


    private boolean possuiAcesso() {
        return Acesso.getAcesso(ACESSO_PAINEL_ATENDIMENTO);
    }


    /**
     * Commits the pending delivery with the recipient now in txtPara. It adds a DadosEntrega to
     * entregasRealizadas and updates every table row whose exam code and material abbreviation
     * match, provided the requisition in txtCodRequisicao is the pending one.
     */
    private void atualizarDadosEntrega() {
        if (!dadosEntregaNulo(dadosEntrega)) {
            String entreguePara = txtPara.getText();
            entregasRealizadas.adicionar(new DadosEntrega(dadosEntrega.getCodigoRequisicao(), dadosEntrega.getCodigoExame(),
                    dadosEntrega.getCodigoMaterial(), dadosEntrega.getAbreviaturaMaterial(),
                    dadosEntrega.getUsuarioEntrega(), entreguePara, dadosEntrega.getDataHora()));

            // Example: pending requisition 120, exam "A1", material "M"; with "120" in
            // txtCodRequisicao the row with code "A1" and material text "M" gets user, date,
            // recipient and the write flag.
            for (int linha = 0; linha < tableExame.getRowCount(); linha++) {
                if (txtCodRequisicao.getText().trim().equals(dadosEntrega.getCodigoRequisicao().toString())
                        && modeloExame.getValueAt(linha, 0).equals(dadosEntrega.getCodigoExame())
                        && modeloExame.getValueAt(linha, 1).toString().equals(dadosEntrega.getAbreviaturaMaterial())) {
                    modeloExame.setValueAt(dadosEntrega.getUsuarioEntrega(), linha, 6);
                    modeloExame.setValueAt(dadosEntrega.getDataHora(), linha, 4);
                    modeloExame.setValueAt(entreguePara, linha, 7);
                    modeloExame.setValueAt(new Boolean(true), linha, 8);

                }
            }
        }
    }


    private boolean dadosEntregaNulo(DadosEntrega d) {
        return d == null;
    }


    /**
     * Returns the code of a multiguia row as an Integer; row -1 or a null cell raises
     * EntregaResultadoException. entregarTodos catches it per row.
     */
    private Integer getCodigoDaRequisicao(int linha) throws EntregaResultadoException {
        if (linha > -1) {
            Object value = modeloMultiguia.getValueAt(linha, 0);
            if (value != null) {
                return Integer.valueOf(value.toString());
            }
        }
        throw EntregaResultadoException.linhaInvalidaException();
    }


    /**
     * Uses the selected multiguia row when there is one, otherwise parses txtCodRequisicao; empty
     * or non-numeric text then throws NumberFormatException.
     */
    private Integer getCodigoDaRequisicaoSelecionada() {
        if (multiguiaFoiSelecionada()) {
            Object value = modeloMultiguia.getValueAt(tableMultiguia.getSelectedRow(), 0);
            if (value != null) {
                return Integer.valueOf(value.toString());
            }
        }
        return Integer.parseInt(txtCodRequisicao.getText().trim());
    }


    private boolean multiguiaFoiSelecionada() {
        return tableMultiguia.getSelectedRow() != -1;
    }


    private void limpaPanelEntrega() {
        labelVUsuario.setText("");
        labelVDataHora.setText("");
        txtPara.setText("");
    }


    private boolean permiteReimprimir(int linhaSelecionada) {
        return modeloExame.getValueAt(linhaSelecionada, 5).toString().equalsIgnoreCase("I") && !getPermiteReimprimirExames();
    }


    /**
     * Shows who received the focused exam, looked up in entregasRealizadas by requisition, exam
     * code and material abbreviation. Nothing runs while a delivery is pending, so the recipient
     * being typed is not overwritten.
     */
    private void atualizarPanelEntrega() {
        int linha = getLinhaSelecionadaExame();
        if (dadosEntregaNulo(dadosEntrega)) {
            if (linhaValida(linha)) {
                Integer requisicao = getCodigoDaRequisicaoSelecionada();
                String exame = getCodigoExame(linha);
                String material = getAbreviaturaMaterial(linha);

                DadosEntrega dados = entregasRealizadas.buscarEntrega(requisicao, exame, material);
                // The notification button is enabled only when column 10 of the selected row has
                // text.
                buttonNotificacao.setEnabled(!Funcoes.textoVazio((String) modeloExame.getValueAt(tableExame.getSelectedRow(), 10)));
                // buscarEntrega's result is used directly; dadosSaoValidos decides between showing
                // the stored delivery and clearing the panel.
                if (dados.dadosSaoValidos()) {
                    labelVUsuario.setText(dados.getUsuarioEntrega());
                    labelVDataHora.setText(dados.getDataHoraFormatada());
                    txtPara.setText(dados.getEntreguePara());
                } else {
                    limpaPanelEntrega();
                }
                // A valid entry puts the button in mode 2 ("Não entregue"), otherwise mode 1
                // ("Entregar").
                boolean foiEntregue = dados.dadosSaoValidos();
                atualizarBotaoEntregue(foiEntregue);
            } else {
                limpaPanelEntrega();
            }
        }
    }


    private boolean linhaValida(int linha) {
        return linha > -1;
    }


    private boolean situacaoDoExameSelecionadoPossuiResultado() {
        return getSituacaoExame().equals("I");
    }


    private boolean situacaoDoExameSelecionadoEstaEntregue() {
        return getSituacaoExame().equals("E");
    }


    /**
     * The abbreviation is the DadosMaterial's toString; it is the material key used when matching
     * deliveries.
     */
    private String getAbreviaturaMaterial(int linha) {
        return modeloExame.getValueAt(linha, 1).toString();
    }


    /**
     * An empty cell becomes "", so callers can compare without a null check.
     */
    private String getCodigoExame(int linha) {
        Object value = modeloExame.getValueAt(linha, 0);
        if (value == null) {
            return "";
        }
        return value.toString();
    }


    /**
     * Column 1 must hold a DadosMaterial; the cast fails otherwise.
     */
    private Integer getCodigoMaterial(int linha) {
        return ((DadosMaterial) modeloExame.getValueAt(linha, 1)).getCodigo();
    }


    /**
     * Gives "" for an undelivered row, otherwise date and time joined by a space.
     */
    private String getDataEntregaExameFormatada(int linha) {
        return formatarData(getDataEntregaExame(linha));
    }


    private Date getDataEntregaExame(int linha) {
        return (Date) modeloExame.getValueAt(linha, 4);
    }


    private String getEntreguePara(int linha) {
        Object value = modeloExame.getValueAt(linha, 7);
        if (value == null) {
            return "";
        }
        return value.toString();
    }


    private String getUsuarioEntrega(int linha) {
        Object value = modeloExame.getValueAt(linha, 6);
        if (value == null) {
            return "";
        }
        return value.toString();
    }


    /**
     * Payer data for the caixa, from the paciente table of the current branch and patient. The
     * payer name falls back to the patient name through COALESCE. Returns null when no patient is
     * loaded, no row exists or the query fails; the statement is closed in every case.
     */
    @Override
    public Registro getDadosPagador() {
        Registro retorno = null;
        if (codigoPaciente > -1) {
            StringBuilder buf = new StringBuilder();
            buf.append(" select COALESCE(pac_nomepagador, pac_nome) as nomePaciente ");
            buf.append("       ,pac_cpfpagador as cpfPagador, pac_cpf as cpfPaciente ");
            buf.append("       ,pac_codigo as codPaciente ");
            buf.append("   from paciente pac ");
            buf.append(" where fil_codigo = ").append(getCodigoFilial());
            buf.append("   and pac_codigo = ").append(codigoPaciente);

            ResultSet rs = null;
            Statement st = Conexao.getStatement();
            try {
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    retorno = new Registro(rs);
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "EntregaResultado (992)");
                return null;
            } finally {
                Conexao.fecharStatement(st);
            }
        }
        return retorno;
    }


    /**
     * Checks every row for situation I; an empty model gives true because the loop never runs.
     */
    private boolean todosExamesImpressos() {
        for (int i = 0; i < modeloExame.getRowCount(); i++) {
            if (!modeloExame.getValueAt(i, 5).toString().equalsIgnoreCase("I")) {
                return false;
            }
        }
        return true;
    }


    /**
     * True at the first row in situation I; an empty model gives false.
     */
    private boolean algumImpresso() {
        for (int i = 0; i < modeloExame.getRowCount(); i++) {
            if (modeloExame.getValueAt(i, 5).toString().equalsIgnoreCase("I")) {
                return true;
            }
        }
        return false;
    }


    private boolean impressaoParcial() {
        if (!todosExamesImpressos() && algumImpresso()) {
            return true;
        }
        return false;
    }


    /**
     * When the search returns a row, its fil_codigo goes into the branch field; focus goes back to
     * that field either way.
     */
    private void pesquisarFilial() {
        Hashtable resultado = Pesquisas.filial(getTopLevelAncestor(), false);
        if (resultado != null) {
            textFilial.setText(resultado.get("fil_codigo").toString());
        }
        ScreenUtil.requisitarFoco(textFilial);
    }


    /**
     * Removes any earlier overlay first, so at most one photo panel exists. The new one is added
     * later on the event thread at index 0, which in a null-layout panel paints it above the other
     * children.
     */
    private void showFotoPaciente(final boolean mostrar) {
        panelCentro.remove(panelFotoPaciente);
        panelFotoPaciente.removeAll();

        if (fotoPaciente != null && mostrar) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    panelCentro.add(panelFotoPaciente, 0);
                    // The 130-pixel panel's right edge lines up with the 20-pixel camera icon's
                    // right edge: camera at x 600 gives panel x 490, ending at 620. It opens 20
                    // pixels below the icon's top.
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


    /**
     * Checks every row with the print flag false, so no reprint question is asked; only the "no
     * exams to print" message can appear.
     */
    private int situacaoExames() {
        int[] linhas = new int[modeloExame.getRowCount()];
        for (int i = 0; i < linhas.length; i++) {
            linhas[i] = i;
        }
        return situacaoExames(false, linhas);
    }


    /**
     * Returns 0 when nothing may be printed or the user declined, 1 by default, 2 when reprinting
     * was accepted. It also rewrites the counters and lists read by realizarImpressaoTodos.
     */
    private int situacaoExames(boolean isButtonImprimir, int... linhas) {
        int retorno = 1;
        String situacao = "C";
        if (!ParametrosGerais.getConferencia()) {
            situacao = "L";
        }
        contaIncompleto = 0;
        contaEntregue = 0;
        entregues = new ArrayList<>();
        contaImpresso = 0;
        impressos = new ArrayList<>();

        for (int i : linhas) {
            if (modeloExame.getValueAt(i, 5).toString().equals("E")) {
                contaEntregue++;
                entregues.add((String) modeloExame.getValueAt(i, 0));
            } else if (modeloExame.getValueAt(i, 5).toString().equals("I")) {
                contaImpresso++;
                impressos.add((String) modeloExame.getValueAt(i, 0));
            } else if (!modeloExame.getValueAt(i, 5).toString().equals(situacao)) {
                contaIncompleto++;
            }
        }
        // Compares with the total row count, not with the rows checked. Example: 3 rows all in
        // another state give contaIncompleto 3, equal to 3, so 0 is returned; checking 1 of those
        // 3 rows gives 1, not equal, and the method goes on.
        if (contaIncompleto == modeloExame.getRowCount()) {
            Funcoes.mensagem(this, "Não há exames a serem impressos", Funcoes.MENSAGEM_AVISO);
            retorno = 0;
        } else if (contaImpresso > 0 && isButtonImprimir) {
            if (getPermiteReimprimirExames()) {
                if (Funcoes.mensagem(this, "Existe exames já impressos na requisição.\n "
                        + RecepcaoUtil.getExameImpresso(getCodigoFilial(), txtCodRequisicao.getText()) + "\nDeseja imprimir novamente?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                    retorno = 2;
                } else {
                    retorno = 1;
                }
            } else {
                boolean ok = Funcoes.mensagem(this, "Existem exames já impressos na requisição.\n "
                        + RecepcaoUtil.getExameImpresso(getCodigoFilial(), txtCodRequisicao.getText())
                        + "\nUsuário não possui acesso para reimpressão.\nDeseja imprimir os demais exames?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION;
                if (ok) {
                    retorno = 2;
                } else {
                    retorno = 0;
                }
            }
        }
        return retorno;
    }


    /**
     * Opens the requisition search with two access flags. A chosen row sets the branch (when
     * returned) and the code; focus then returns to the code field, so leaving it triggers the
     * load. Returns whether a row was chosen.
     */
    private boolean buscaRequisicao() {
        Hashtable resultado = Pesquisas.requisicao(getTopLevelAncestor(), getCodigoFilial(),
                false, Acesso.getAcesso(Long.parseLong("0200900116")),
                Acesso.getAcesso(Long.parseLong("0200500179")));
        boolean retorno = resultado != null;
        if (retorno) {
            if (resultado.containsKey("fil_codigo")) {
                textFilial.setText(resultado.get("fil_codigo").toString());
            }
            txtCodRequisicao.setText(resultado.get("req_codigo").toString());
        }
        txtCodRequisicao.requestFocus();
        return retorno;
    }


    /**
     * Computes all absolute bounds from panelCentro's current size. With a non-"A" branch type the
     * exam table moves down 20 pixels to leave room for the birth date line. Multiguia puts the
     * requisition list at the left and shifts the patient fields right.
     */
    private void posicionaComponentes() {
        this.labelCamera.setVisible(this.fotoPaciente != null);
        int posLinha = 90;
        int altura = 95;
        int altura2 = 145;
        // With the branch fields shown, the requisition controls start 175 pixels further right.
        int diferenca = this.integrar ? 175 : 0;
        int xlblVlrPaciente = this.isExibirMultiguia ? 180 : 175;
        if (!Variaveis.tipoFilialPadrao.equals("A")) {
            posLinha = 110;
            altura = 115;
            altura2 = 125;
        }
        if (this.isExibirMultiguia) {
            this.panelMultiguia.setVisible(this.isExibirMultiguia);
            this.posicionarPanelEntregar(232, 115, 229, altura2);
            this.posicionarPanelLateral(232, 240, 230, 244);
            this.posicionarPanelExame(148, 115, 380, 120);
            this.posicionarPanelMultiguia(5, 35, 140, 35);
            this.posicionarPanelCampos(145, 25, 135, 415);
        } else {
            this.posicionarPanelCampos(0, 25, 5, 415);
            this.posicionarPanelEntregar(235, posLinha, 230, altura2);
            this.posicionarPanelLateral(235, 235, 230, 240);
            this.posicionarPanelExame(5, posLinha, 240, altura);
        }
        this.revalidate();
        // getX anchors the header row to the left edge of the multiguia list, or of the exam panel
        // when there is no list.
        int getX = this.isExibirMultiguia ? this.panelMultiguia.getX() : this.panelExame.getX();
        this.labelUsuario.setBounds(new Rectangle(5, 15, 69, 14));
        this.labelVUsuario.setBounds(new Rectangle(75, 13, 140, 20));
        this.labelDataHora.setBounds(new Rectangle(5, 38, 69, 14));
        this.labelVDataHora.setBounds(new Rectangle(75, 36, 140, 20));
        this.labelPara.setBounds(new Rectangle(5, 61, 69, 14));
        this.txtPara.setBounds(new Rectangle(75, 59, 140, 20));
        this.buttonNaoEntregue.setBounds(new Rectangle(75, 82, 140, 25));
        if (this.integrar) {
            this.labelFilial.setBounds(new Rectangle(getX, 5, 75, 14));
            this.textFilial.setBounds(new Rectangle(getX + 73, 5, 80, 20));
            this.buttonFilial.setBounds(new Rectangle(getX + 154, 5, 20, 20));
        } else {
            this.labelFilial.setVisible(false);
            this.textFilial.setVisible(false);
            this.buttonFilial.setVisible(false);
        }
        this.labelRequisicao.setBounds(new Rectangle(getX + diferenca, 7, 75, 14));
        this.txtCodRequisicao.setBounds(new Rectangle(getX + 73 + diferenca, 5, 80, 20));
        this.buttonBuscaRequisicao.setBounds(new Rectangle(getX + 154 + diferenca, 5, 20, 20));
        // Patient name width fills the rest of the row: width 800, getX 5, branch fields and photo
        // shown give 800 - 185 - 20 - 175 = 420 pixels.
        this.labelVPaciente.setBounds(new Rectangle(getX + 175 + diferenca, 5, this.panelCentro.getWidth() - (getX + 180) - (this.fotoPaciente != null ? 20 : 0) - diferenca, 20));
        if (this.fotoPaciente != null) {
            this.labelCamera.setBounds(new Rectangle(this.labelVPaciente.getX() + this.labelVPaciente.getWidth() + 1, this.labelVPaciente.getY(), 20, 20));
        }
        // Each following field line moves 22 pixels for labels and 21 for values; the birth date
        // line adds one extra step when shown.
        int linhaLabel = this.isExibirMultiguia ? 10 : 2;
        int linhaCampo = this.isExibirMultiguia ? 5 : 2;
        if (!Variaveis.tipoFilialPadrao.equals("A")) {
            this.labelIdade.setBounds(new Rectangle(getX, linhaLabel, 140, 14));
            this.labelVIdade.setBounds(new Rectangle(getX + 73, linhaCampo, 101, 20));
            this.labelSexo.setBounds(new Rectangle(getX + 213, linhaLabel, 140, 14));
            this.labelVSexo.setBounds(new Rectangle(getX + 248, linhaCampo, 101, 20));
            this.labelNasc.setBounds(new Rectangle(getX + 390, linhaLabel, 80, 14));
            this.labelVNasc.setBounds(new Rectangle(getX + 460, linhaCampo, 100, 20));
            linhaLabel += 22;
            linhaCampo += 21;
        }
        this.labelDestino.setBounds(new Rectangle(getX, linhaLabel, 60, 14));
        this.labelCodDestino.setBounds(new Rectangle(getX + 73, linhaCampo, 101, 20));
        this.labelDescDestino.setBounds(new Rectangle(getX + 175, linhaCampo, this.panelCentro.getWidth() - (this.panelCampos.getX() + 185), 20));
        linhaLabel += 22;
        linhaCampo += 21;
        this.labelConvenio.setBounds(new Rectangle(getX, linhaLabel, 140, 14));
        this.labelVConvenio.setBounds(new Rectangle(getX + 73, linhaCampo, this.panelCentro.getWidth() - (this.panelCampos.getX() + 83), 20));
        linhaLabel += 22;
        linhaCampo += 21;
        this.labelMedico.setBounds(new Rectangle(getX + 1, linhaLabel, 140, 14));
        this.labelVMedico.setBounds(new Rectangle(getX + 73, linhaCampo, this.panelCentro.getWidth() - (this.panelCampos.getX() + 83), 20));
    }


    /**
     * xEntregar is a distance from the right edge: with panelCentro 800 wide and xEntregar 235 the
     * panel starts at 565.
     */
    private void posicionarPanelEntregar(int xEntregar, int yEntregar, int larguraEntregar, int alturaEntregar) {
        this.panelEntregar.setBounds(new Rectangle(this.panelCentro.getWidth() - xEntregar, yEntregar, larguraEntregar, alturaEntregar));
    }


    /**
     * The height parameter is subtracted from panelCentro's height, so the side panel grows with
     * the window.
     */
    private void posicionarPanelLateral(int xPanel, int yPanel, int largura, int altura) {
        this.panelLateral.setBounds(new Rectangle(this.panelCentro.getWidth() - xPanel, yPanel, largura, this.panelCentro.getHeight() - altura));
    }


    /**
     * Width and height parameters are margins subtracted from panelCentro's size, not absolute
     * sizes.
     */
    private void posicionarPanelExame(int xPanel, int yPanel, int largura, int altura) {
        this.panelExame.setBounds(new Rectangle(xPanel, yPanel, this.panelCentro.getWidth() - largura, this.panelCentro.getHeight() - altura));
    }


    /**
     * Height is panelCentro's height minus the given margin; width is absolute.
     */
    private void posicionarPanelMultiguia(int xPanel, int yPanel, int largura, int altura) {
        this.panelMultiguia.setBounds(new Rectangle(xPanel, yPanel, largura, this.panelCentro.getHeight() - altura));
    }


    /**
     * Width and height are margins subtracted from panelCentro's size.
     */
    private void posicionarPanelCampos(int xPanel, int yPanel, int largura, int altura) {
        this.panelCampos.setBounds(new Rectangle(xPanel, yPanel, this.panelCentro.getWidth() - largura, this.panelCentro.getHeight() - altura));
    }


    /**
     * Module access code of this screen; defineAcessos checks it to show the Close button.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0200900100");
    }


    public void defineAcessos() {
        this.buttonFechar.setVisible(Acesso.getAcesso(EntregaResultado.getModuloAcesso()));
        this.buttonEntregarTodos.setVisible(Acesso.getAcesso(this.ACESSO_ENTREGAR_TODOS));
        this.buttonSalvar.setVisible(Acesso.getAcesso(this.ACESSO_ENTREGAR));
    }


    /**
     * Returns the screen to its empty state: clears deliveries, exam rows, header labels, caixa
     * values and all per-requisition flags, leaves multiguia mode and re-lays out the panel. It
     * does not change panelMultiguia's visibility; callers hide it.
     */
    private void limpaCampos() {
        this.entregasRealizadas.limpar();
        this.tableExame.getSelectionModel().setSelectionInterval(-1, -1);
        this.modeloExame.clear();
        this.labelVUsuario.setText("");
        this.labelVDataHora.setText("");
        this.txtCodRequisicao.clear();
        this.labelVPaciente.setText("");
        this.labelVPaciente.setNomeSocial(null);
        this.labelVIdade.setText("");
        this.labelVIdade.setToolTipText(null);
        this.labelVSexo.setText("");
        this.labelVSexo.setGenero("");
        this.labelVNasc.setText("");
        this.labelVConvenio.setText("");
        this.labelVMedico.setText("");
        this.txtDataPrevista.clear();
        this.txtHoraPrevista.clear();
        this.labelCodDestino.setText("");
        this.labelDescDestino.setText("");
        this.labelFoto.setIcon(null);
        this.checkAvisar.setSelected(false);
        this.saldo = 0.0;
        this.labelSaldo.setText("Saldo:");
        this.status = 1;
        this.caixa.limpaValores();
        this.convenio = null;
        this.convenioRepasse = null;
        this.codigoPaciente = -1;
        this.fotoPaciente = null;
        this.buttonReceberGuia.setVisible(false);
        this.deviaGuia = false;
        this.deviaGuiaRepasse = false;
        this.biometriaPaciente = null;
        this.biometriaInformada = false;
        this.isExibirMultiguia = false;
        this.registroCaixa = null;
        this.posicionaComponentes();
        this.modeloMultiguia.clear();
        this.txtPara.setText("");
        this.controlaCampos(false);
    }


    private void controlaCampos(boolean habilitaRequisicao) {
        this.controlaCampos(habilitaRequisicao, true);
    }


    /**
     * Central enabler, rerun after each state change. Buttons follow status, saldo, deveGuia and
     * access rights; the requisition and branch fields follow habilitaRequisicao. Focus moves to
     * the first entry field only when the fields are enabled, status is 1 and mudarFoco is true.
     */
    private void controlaCampos(boolean habilitaRequisicao, boolean mudarFoco) {
        Acesso.getAcesso(this.ACESSO_ENTREGAR_DEVEDORA);
        boolean acessoReceberGuia =  Acesso.getAcesso(this.ACESSO_MARCAR_DEVE_GUIA);
        this.buttonNovo.setEnabled(this.status == 1);
        this.buttonSalvar.setEnabled(this.telaEstaEmUpdate());
        this.buttonCancelar.setEnabled(this.telaEstaEmUpdate());
        this.buttonFechar.setEnabled(this.status == 1);
        this.getLinhaSelecionadaExame();
        // Passing statusbuttonNaoEntregue == 1 flips the button mode each time this runs;
        // atualizarPanelEntrega below resets it from the delivery data when a valid row is
        // selected.
        this.atualizarBotaoEntregue(this.statusbuttonNaoEntregue == 1);
        this.buttonEntregarTodos.setEnabled(this.telaEstaEmUpdate() && this.naoEstaDevendoHaGuia() && this.haExamesParaEntregar);
        this.buttonObservacoes.setEnabled(this.telaEstaEmUpdate());
        this.buttonReceberGuia.setEnabled(this.telaEstaEmUpdate() && this.deveGuia && acessoReceberGuia);
        this.buttonNotificacao.setEnabled(this.telaEstaEmUpdate());
        // The second test keeps a selection index left over from a previous, larger table from
        // being read against the current rows.
        if (this.linhaEstaSelecionada()
                && this.linhaSelecionadaPertenceAoModeloDoExame()) {
            this.atualizarPanelEntrega();
        }
        this.buttonImprimir.setEnabled(this.telaEstaEmUpdate());
        this.buttonCaixa.setEnabled(this.telaEstaEmUpdate());
        // && binds tighter than ||: the item shows when there is no balance and no owed guide, or
        // when the user may print for a debtor and a row is selected. Example: saldo 10, access
        // granted, no row selected gives false.
        this.itemImprimirExames.setVisible(this.saldo == 0.0 && !this.deveGuia || this.acessoImprimirDevedora && this.getLinhaSelecionadaExame() > -1);
        this.validaBotaoImprimirTodos(this.acessoImprimirDevedora);
        this.txtCodRequisicao.setEnabled(habilitaRequisicao);
        this.buttonBuscaRequisicao.setEnabled(habilitaRequisicao);
        this.textFilial.setEnabled(habilitaRequisicao);
        this.buttonFilial.setEnabled(habilitaRequisicao);
        if (habilitaRequisicao && this.status == 1 && mudarFoco) {
            if (this.integrar) {
                ScreenUtil.requisitarFoco(this.textFilial);
            } else {
                ScreenUtil.requisitarFoco(this.txtCodRequisicao);
            }
        }
        this.itemImprimirEtiquetaLaudo.setVisible(Acesso.getAcesso(this.ACESSO_IMPRIMIR_ETIQUETA_LAUDO));
        this.itemTermoConsentimento.setVisible(Acesso.getAcesso(this.ACESSO_TERMO_CONSENTIMENTO));
    }


    /**
     * True when the selected index does not exceed the last row index; e.g. zero rows and
     * selection 0 give -1 >= 0, false.
     */
    private boolean linhaSelecionadaPertenceAoModeloDoExame() {
        return this.modeloExame.getRowCount() - 1 >= this.getLinhaSelecionadaExame();
    }


    private String getAbreviaturaDoMaterialSelecionado() {
        return this.getAbreviaturaMaterial(this.getLinhaSelecionadaExame());
    }


    private String getCodigoDoExameSelecionado() {
        return this.getCodigoExame(this.getLinhaSelecionadaExame());
    }


    private Integer getCodigoDoMaterialSelecionado() {
        return this.getCodigoMaterial(this.getLinhaSelecionadaExame());
    }


    /**
     * Sets the button's mode and text. It is enabled only in update state, when the debt rule
     * allows, with a row selected whose situation is I.
     */
    private void atualizarBotaoEntregue(boolean foiEntregue) {
        if (foiEntregue) {
            this.statusbuttonNaoEntregue = 2;
            this.buttonNaoEntregue.setText("Não entregue");
        } else {
            this.statusbuttonNaoEntregue = 1;
            this.buttonNaoEntregue.setText("Entregar");
        }
        this.buttonNaoEntregue.setEnabled(this.telaEstaEmUpdate() && this.naoEstaDevendoHaGuia() && this.linhaEstaSelecionada()  && this.situacaoDoExameSelecionadoPossuiResultado() && this.situacaoDoExameSelecionadoNaoEstaEntregue());
    }


    private boolean situacaoDoExameSelecionadoNaoEstaEntregue() {
        return !this.situacaoDoExameSelecionadoEstaEntregue();
    }


    private boolean telaEstaEmUpdate() {
        return this.status == 3;
    }


    /**
     * True when there is no balance and no owed guide, or when the user holds the debtor delivery
     * access right regardless of both.
     */
    private boolean naoEstaDevendoHaGuia() {
        boolean acessoEntregarDevedora = Acesso.getAcesso(this.ACESSO_ENTREGAR_DEVEDORA);
        return this.saldo == 0.0 && !this.deveGuia || acessoEntregarDevedora;
    }

	
	/**
	 * Registers the notification menu handlers and the listener for the ticket label's remove
	 * action.
	 */
	private void montaListener() {

		buttonNotificacao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				menuNotificacao.show(panelNotificacao, buttonNotificacao.getX(), buttonNotificacao.getY() + buttonNotificacao.getHeight());
			}
		});

		itemImprimirNotificacao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					if (tableExame.getSelectedRow() >= 0) {
						NotificacaoService service = new NotificacaoService();
						DadosExames exameAux = (DadosExames) modeloExame.getValueAt(tableExame.getSelectedRow(), 9);
						String notificacao = (String) modeloExame.getValueAt(tableExame.getSelectedRow(), 10);
						// The notification is printed for the exam's collected-material code and
						// the text held in column 10.
						service.imprimir(getCodigoFilial(), txtCodRequisicao.getText(), exameAux.getCodigo(), exameAux.getCodigoMaterialColetado(), notificacao);
					}
				} catch (SQLException e1) {
					ErrorLogger.mostraMensagem(EntregaResultado.this, e1.getMessage(), e1.getStackTrace(), "ReceberMaterial (2640)");
				}
			}
		});

		itemVisualizarNotificacao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					if (tableExame.getSelectedRow() >= 0) {
						NotificacaoService service = new NotificacaoService();
						DadosExames exameAux = (DadosExames) modeloExame.getValueAt(tableExame.getSelectedRow(), 9);
						String notificacao = (String) modeloExame.getValueAt(tableExame.getSelectedRow(), 10);

						// The view passes true and the convênio layout code, so convenio must
						// already be loaded by a requisition lookup.
						service.visualizar(getCodigoFilial(), txtCodRequisicao.getText(), exameAux.getCodigo(), exameAux.getCodigoMaterialColetado(), true, notificacao, String.valueOf(convenio.getCodigoLayout()));
					}
				} catch (SQLException e1) {
					ErrorLogger.mostraMensagem(EntregaResultado.this, e1.getMessage(), e1.getStackTrace(), "ReceberMaterial (2655)");
				}
			}
		});

		// Opens the notification for editing, stores the text the service returns in column 10,
		// flags the row for writing and writes the text straight to examerequisicao using the
		// material code from column 1.
		itemResponderNotificacao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					if (tableExame.getSelectedRow() >= 0) {
						NotificacaoService service = new NotificacaoService();
						DadosExames exameAux = (DadosExames) modeloExame.getValueAt(tableExame.getSelectedRow(), 9);
						DadosMaterial material = (DadosMaterial) modeloExame.getValueAt(tableExame.getSelectedRow(), 1);
						String notificacao = (String) modeloExame.getValueAt(tableExame.getSelectedRow(), 10);
						service.visualizar(getCodigoFilial(), txtCodRequisicao.getText(), exameAux.getCodigo(), exameAux.getCodigoMaterialColetado(), false, notificacao, String.valueOf(convenio.getCodigoLayout()));
						modeloExame.setValueAt(service.getNotificacaoPreenchida(), tableExame.getSelectedRow(), 10);
						modeloExame.setValueAt(new Boolean(true), tableExame.getSelectedRow(), 8);

						service.atualizarExameRequisicao(getCodigoFilial(), txtCodRequisicao.getText(), exameAux.getCodigo(), material.getCodigo(), service.getNotificacaoPreenchida());
					}
				} catch (SQLException e1) {
					ErrorLogger.mostraMensagem(EntregaResultado.this, e1.getMessage(), e1.getStackTrace(), "ReceberMaterial (2672)");
				}
			}
		});
		
		// When the operator removes the ticket from the label, both the label and the shared
		// ticket are reset.
		lblSenhaGerada.addSenhaRemovidaListener(() -> {
			removeSenha();
			Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
		});
		
	}


	/**
	 * Rolls back pending SQL before clearing; if the rollback throws, the form is left as it was
	 * and the error is only printed.
	 */
	private void cancelar() {
		try {
			Conexao.anulaSQL();
			limpaCampos();
			removeSenha();
			status = 1;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Clears everything and enables the branch and requisition fields, moving focus to the first
	 * of them.
	 */
	private void novo() {
		
		limpaCampos();
		status = 1;
		controlaCampos(true);
	}


	/**
	 * Saves each Caixa first and stops at the first one that fails validation. Then it writes the
	 * guide receipt when receberGuia was used, calls arquivaSQL, persists entregasRealizadas
	 * through dadosEntregaService, calls arquivaSQL again and clears the form when limpaCampos is
	 * true. The value returned comes from the caixa step.
	 */
	private boolean salvar(boolean limpaCampos) {
		boolean retorno = false;
		
		// Outside multiguia the single caixa is wrapped so one loop handles both modes; in
		// multiguia registroCaixa already holds one Caixa per requisition row.
		if(!isExibirMultiguia) {
			registroCaixa = new Caixa[]{caixa};
		}
		for(int i=0;i<registroCaixa.length;i++){
			retorno = salvarDadosCaixa(limpaCampos, registroCaixa[i]);
			if(!retorno)
				return retorno;
		}
		
		
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		List<String[]> comandosExportaWeb = new ArrayList<String[]>();
		try {

			StringBuilder buf = new StringBuilder();
			

			if (deviaGuia) {
				buf.delete(0, buf.length());
				buf.append("update requisicao set ");
				buf.append("req_deveguia = false");
				// Dates go to the database as month/day/year text, the order used in the update
				// strings throughout this class.
				buf.append(", req_datarecebeuguia = '").append(Funcoes.formataData("MM/dd/yyyy HH:mm", new Date())).append("'");
				buf.append(", usr_codrecebeuguia = '").append(StringUtil.textoDB(Variaveis.login)).append("'");
				buf.append(" where fil_codigo = ");
				buf.append(this.getCodigoFilial());
				buf.append(" and req_codigo = ");
				buf.append(Long.parseLong(this.txtCodRequisicao.getText().trim()));
				Conexao.executeUpdate(this.getCodigoFilial(), st, buf.toString());
				// With web export enabled for the branch, a requisition header command is queued
				// so the cleared guide flag also reaches the web copy.
				if (Variaveis.exportarWebFilial) {
					String[] comandoRequisicao = RecepcaoUtil.geraCabecalhoRequisicaoParaWeb(st, st2, this.getCodigoFilial(), this.txtCodRequisicao.getText(), Variaveis.codigoBaseWeb);
					if (comandoRequisicao != null) {
						DBUtil.insereExportaWeb(this.getCodigoFilial(), st, "requisicao", "I", false, comandoRequisicao);
					}
				}
			}
			Conexao.arquivaSQL();
			
			for(String[] comandoExameRequisicaoaUX : comandosExportaWeb) {
				DBUtil.insereExportaWebGerarResultadoPDF(this.getCodigoFilial(), st, "requisicaoexame", "A", true, false, comandoExameRequisicaoaUX);
			}
			
			// Deliveries are persisted here from entregasRealizadas; the table columns only feed
			// that list.
			dadosEntregaService.salvarDadosEntregas(entregasRealizadas); 
			
			Conexao.arquivaSQL();

			if (limpaCampos) {
				removeSenha();
				limpaCampos();
				caixa.limpaValores();
				controlaCampos(false);
				panelMultiguia.setVisible(false);
			}
		} catch (Exception sqlex) {
			try {
				Conexao.anulaSQL();
				ErrorLogger.mostraMensagem(this, sqlex.getMessage(), sqlex.getStackTrace(), "EntregaResultado (962)");
			} catch (Exception ex) {
				Funcoes.mensagem(this, "Situa\u00e7\u00e3o inesperada.\nMensagem apresentada:" + ex.getMessage(), Funcoes.MENSAGEM_ERRO);
			}
		} finally {
			Conexao.fecharStatement(st, st2);
		}
		
		return retorno;
	}


	/**
	 * Validates and writes one requisition's payment data. podeSalvarCaixa returns 0 when the
	 * caixa is complete; 1, 2 and 3 map to the three messages below. Each failing check returns
	 * false before anything is written.
	 */
	private boolean salvarDadosCaixa(boolean limpaCampos, Caixa caixa){
		int podeSalvar = 0;
		if ((podeSalvar = caixa.podeSalvarCaixa()) != 0) {
			if (podeSalvar == 1)
				Funcoes.mensagem(this, "O pagamento n\u00e3o pode ser gravado pois as informa\u00e7\u00f5es de caixa est\u00e3o incompletas", Funcoes.MENSAGEM_ERRO);
			else if (podeSalvar == 2)
				Funcoes.mensagem(this, "A data de lan\u00e7amento do pagamento n\u00e3o pode ser inferior a data de saldo inicial da conta", Funcoes.MENSAGEM_ERRO);
			else if (podeSalvar == 3)
				Funcoes.mensagem(this, "As informa\u00e7\u00f5es para o conv\u00eanio de repasse est\u00e3o incompletas", Funcoes.MENSAGEM_ERRO);
			return false;
		}
		// The discount may not exceed exams + materials + surcharge + fees: 100 + 20 + 0 + 5 = 125
		// allows a discount of 125 and rejects 130, moving focus to the caixa's discount field.
		if (caixa.getValorDesconto() > (caixa.getValorExames() + caixa.getValorMateriais() + caixa.getValorAcrescimo() + caixa.getTotalTaxa().doubleValue())) {
			Funcoes.mensagem(this, "Valor de desconto no caixa acima do valor permitido", Funcoes.MENSAGEM_ERRO);
			caixa.posicionaFoco(2);
			return false;
		}
		// Only the final save (limpaCampos true) asks about a remaining balance; answering no
		// aborts the whole save.
		if (limpaCampos && caixa.getValorRestante() > 0) {
			if (Funcoes.mensagem(this, "A requisi\u00e7\u00e3o " + caixa.getCodigoRequisicao() + " est\u00e1 com saldo devedor, deseja manter esse saldo ?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION)
				return false;
		}

		Statement st = Conexao.getStatement();
		Conexao.getStatement();
		List<String[]> comandosExportaWeb = new ArrayList<String[]>();
		try {

			StringBuilder buf = new StringBuilder("");
			boolean repasseSelecionado = caixa.getConvenioRepasseSelecionado() != null;
			String tipoCalculo = "P";
			// With a repasse convênio the calculation type is read from ConvenioUtil; without one
			// it stays "P".
			if (repasseSelecionado) tipoCalculo = ConvenioUtil.getTipoCalculoConvenioRepasse(st, getCodigoFilial(), String.valueOf(convenio.getCodigo()), String.valueOf(caixa.getConvenioRepasseSelecionado().getCodigo()));

			for (int i = 0; i < modeloExame.getRowCount(); i++) {
				List<String[]> exportados = exportarParaWeb(i);
				comandosExportaWeb.addAll(exportados);
			}
			
			buf.delete(0, buf.length());
			buf.append("update requisicao set ");
			buf.append("req_notacaixa = '").append(StringUtil.textoDB(caixa.getObs())).append("'");
			buf.append(", req_totpago = ").append(Funcoes.limpaDecimal(String.valueOf(caixa.getValorRecebido())));
			// The total is subtotal + surcharge - discount computed in BigDecimal from the values'
			// decimal text, so binary double error does not enter the sum: 120 + 10 - 5 gives
			// 125.0.
			buf.append(", req_total = ").append(Funcoes.limpaDecimal(String.valueOf(caixa.getSubTotal().add(new BigDecimal(String.valueOf(caixa.getValorAcrescimo()))).subtract(new BigDecimal(String.valueOf(caixa.getValorDesconto()))).doubleValue())));
			buf.append(", req_desconto = ").append(Funcoes.limpaDecimal(String.valueOf(caixa.getDesconto())));
			buf.append(", req_vlrdesconto = ").append(Funcoes.limpaDecimal(String.valueOf(caixa.getValorDesconto())));
			buf.append(", req_acrescimo = ").append(Funcoes.limpaDecimal(String.valueOf(caixa.getAcrescimo())));
			buf.append(", req_vlracrescimo = ").append(Funcoes.limpaDecimal(String.valueOf(caixa.getValorAcrescimo())));
			buf.append(", con_codrepasse = ").append(caixa.getConvenioRepasseSelecionado() == null ? "null" : caixa.getConvenioRepasseSelecionado().getCodigo());
			// With a repasse convênio selected, the exam and material values are stored as 0.
			buf.append(", req_vlrexames = ").append(repasseSelecionado ? 0 : Funcoes.limpaDecimal(String.valueOf(caixa.getValorExames())));
			buf.append(", req_vlrmateriais = ").append(repasseSelecionado ? 0 : Funcoes.limpaDecimal(String.valueOf(caixa.getValorMateriais())));

			// Repasse guide changes: owed before and received now writes false with time and
			// login; not owed before and owed now writes true and clears the receipt fields; any
			// other case leaves those columns unchanged.
			if (deviaGuiaRepasse && !caixa.isDeveGuiaRepasse()) {
				buf.append(",req_deveguiaRepasse = false, ");
				buf.append("req_datarecebeuguiarepasse = '").append(Funcoes.formataData("MM/dd/yyyy HH:mm:ss", new Date())).append("',");
				buf.append("usr_codguiarepasse = '").append(StringUtil.textoDB(Variaveis.login)).append("'");
			} else {
				if (!deviaGuiaRepasse && caixa.isDeveGuiaRepasse()) {
					buf.append(",req_deveguiaRepasse = true, ");
					buf.append("req_datarecebeuguiarepasse = null,");
					buf.append("usr_codguiarepasse = null");
				}
			}

			buf.append(", req_guiarepasse = '").append(StringUtil.textoDB(caixa.getGuiaRepasse())).append("', ");
			buf.append("req_guiaprincipalrepasse = '").append(StringUtil.textoDB(caixa.getGuiaPrincipalRepasse())).append("', ");
			buf.append("req_matricularepasse = '").append(StringUtil.textoDB(caixa.getMatriculaRepasse())).append("', ");
			buf.append("req_nomeplanorepasse = '").append(StringUtil.textoDB(caixa.getPlanoRepasse())).append("', ");
			buf.append("req_validadeguiarepasse = ").append(caixa.getValidadeGuiaRepasse() == null ? "null" : "'" + Funcoes.formataData("MM/dd/yyyy", caixa.getValidadeGuiaRepasse()) + "'").append(", ");
			buf.append("req_validadecarteirarepasse = ").append(caixa.getValidadeCarteiraRepasse() == null ? "null" : "'" + Funcoes.formataData("MM/dd/yyyy", caixa.getValidadeCarteiraRepasse()) + "'");

			buf.append(" where fil_codigo = ");
			buf.append(this.getCodigoFilial());
			buf.append(" and req_codigo = ");
			buf.append(caixa.getCodigoRequisicao());

			Conexao.executeUpdate(this.getCodigoFilial(), st, buf.toString());

			// Key/value pairs in alternating slots for the web export queue; the requisition value
			// and amount paid are sent as "0" when a repasse convênio is selected.
			String[] comandoExameRequisicao = new String[8];
			comandoExameRequisicao[0] = "codigoBase";
			comandoExameRequisicao[1] = Variaveis.codigoBaseWeb;
			comandoExameRequisicao[2] = "codigoRequisicao";
			comandoExameRequisicao[3] = IntegracaoUtil.formataCodigoRequisicao(this.getCodigoFilial(), String.valueOf(caixa.getCodigoRequisicao()), st);
			comandoExameRequisicao[4] = "valorRequisicao";
			comandoExameRequisicao[5] = repasseSelecionado ? "0" : Funcoes.limpaDecimal(String.valueOf(caixa.getValorTotal()));
			comandoExameRequisicao[6] = "valorPagoRequisicao";
			comandoExameRequisicao[7] = repasseSelecionado ? "0" : Funcoes.limpaDecimal(String.valueOf(caixa.getValorRecebido()));
			DBUtil.insereExportaWeb(this.getCodigoFilial(), st, "requisicao", "A", false, comandoExameRequisicao);
			
			// Persists the caixa's own payment records for this requisition after the requisition
			// row update.
			caixa.gravarValores(this.getCodigoFilial(), caixa.getCodigoRequisicao(), false, true);

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
		}

		return true;
	}

	
	/**
	 * Replaces the shared ticket with an empty one only when it has a non-empty identifier.
	 */
	private void limpaDadosAtendimento() {
		if (Variaveis.retornoAtendimentoPainelSenhas.getIdentificador() != null && !Variaveis.retornoAtendimentoPainelSenhas.getIdentificador().isEmpty()) {
			Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
		}
	}

	
	/**
	 * Builds a web export command for one row, only when web export is on for the branch and the
	 * row has a delivered date. The array alternates keys and values and marks the exam as
	 * situation E at current_timestamp; its last two slots stay null.
	 */
	private List<String[]> exportarParaWeb(int i) throws SQLException {
		List<String[]> comandosExportaWeb = new ArrayList<String[]>();
		Statement st = Conexao.getStatement();

		if (Variaveis.exportarWebFilial && modeloExame.getValueAt(i, 4) != null) {
			String[] comandoExameRequisicao = new String[14];
			comandoExameRequisicao[0] = "codigoBase";
			comandoExameRequisicao[1] = ExportaWeb.getCodigoBaseWeb(st, this.getCodigoFilial());
			comandoExameRequisicao[2] = "codigoRequisicao";
			comandoExameRequisicao[3] = IntegracaoUtil.formataCodigoRequisicao(this.getCodigoFilial(), this.txtCodRequisicao.getText(), st);
			comandoExameRequisicao[4] = "codigoExameRequisicao";
			comandoExameRequisicao[5] = getCodigoExame(i);
			comandoExameRequisicao[6] = "materialExameRequisicao";
			comandoExameRequisicao[7] = String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo());
			comandoExameRequisicao[8] = "situacaoExameRequisicao";
			comandoExameRequisicao[9] = "E";
			comandoExameRequisicao[10] = "dataEnvioExameRequisicao";
			comandoExameRequisicao[11] = "current_timestamp";

			comandosExportaWeb.add(comandoExameRequisicao);
		}
		return comandosExportaWeb;
	}


	/**
	 * Writes one row only when its column 8 flag is true: runs the examerequisicao update and
	 * records the change through ExportaFiliais with the row's exam and material codes.
	 */
	private void gravarRequisicao(int i) throws SQLException {
		if ((Boolean) modeloExame.getValueAt(i, 8)) {// atualizar somente as linhas marcadas
			Statement st = Conexao.getStatement();
			String sql = criarSqlUpdateRequisicao(i, st);
			Conexao.executeUpdate(this.getCodigoFilial(), st, sql);
			ExportaFiliais.gravaRequisicao(Integer.parseInt(this.getCodigoFilial()), Long.parseLong(this.txtCodRequisicao.getText()), this.getCodigoExame(i), ((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo(), "U", "U", st);
			DBUtil.fecharStatement(st);
		}
	}


	/**
	 * Joins the SET part for delivery, the repasse columns, the notification column and the WHERE
	 * clause. The situation log is written here, before the caller executes the update.
	 */
	private String criarSqlUpdateRequisicao(int i, Statement st) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(updateEntreguePara(i));
		buf.append(camposRepasse(i));
		// A non-blank notification is stored escaped through StringUtil.textoDB; anything else is
		// stored as an empty string.
		if (null != modeloExame.getValueAt(i, 10) && !Funcoes.textoVazio(modeloExame.getValueAt(i, 10).toString())) {
			buf.append(", exr_notificacao = '").append(StringUtil.textoDB(modeloExame.getValueAt(i, 10).toString())).append("'");
		} else {
			buf.append(", exr_notificacao = '' ");
		}
		buf.append(condicaoWhere(i));
		gravarLogSituacaoDoExame(st, i);
		return buf.toString();
	}


	/**
	 * Logs situation E only for rows that have a delivered date.
	 */
	private void gravarLogSituacaoDoExame(Statement st, int i) throws SQLException {
		if (modeloExame.getValueAt(i, 4) != null) {
			DBUtil.gravaLogSituacaoExameRequisicao(st, this.getCodigoFilial(), txtCodRequisicao.getText(), getCodigoExame(i), String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()), "E", false);
		}
	}


	/**
	 * Matches the row by branch, requisition, exam code compared case-insensitively on both sides,
	 * and material code.
	 */
	private String condicaoWhere(int i) {
		StringBuilder buf = new StringBuilder();
		buf.append(" where fil_codigo = ");
		buf.append(this.getCodigoFilial());
		buf.append(" and req_codigo = ");
		buf.append(Long.parseLong(txtCodRequisicao.getText().trim()));
		buf.append(" and upper(exa_codigo)=upper('");
		buf.append(getCodigoExame(i));
		buf.append("') and mco_codigo = ");
		buf.append(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo());
		return buf.toString();
	}

    
    /**
     * Three outcomes: no repasse selected while the requisition had one nulls the repasse value
     * columns; a selected repasse writes the values of the row's DadosExames; no repasse before or
     * now returns "", so only delivery and notification columns change.
     */
    private String camposRepasse(int i) throws SQLException {
        String tipoCalculo = "P"; // depois trocar para usar parâmetro
        StringBuilder buf = new StringBuilder();
        boolean repasseSelecionado = caixa.getConvenioRepasseSelecionado() != null;
        DadosExames dadosExame = (DadosExames) modeloExame.getValueAt(i, 9);
        DadosMaterial dadosMaterial = (DadosMaterial) modeloExame.getValueAt(i, 1);
        if (!repasseSelecionado && convenioRepasse != null) {
            buf.append(", exr_valorchexamerepasse = null");
            buf.append(", exr_valorchrepasse = null");
            buf.append(", exr_valorcustorepasse = null");
            buf.append(", exr_valorucorepasse = null");
            buf.append(", exr_valorporterepasse = null");
            buf.append(", exr_porterepasse = null ");
        } else if (repasseSelecionado) {
            // tipoCalculo is set to "P" at the top of this method, so this branch copies the
            // values already held in column 9.
            if (tipoCalculo.equals("P")) {
                buf.append(", exr_valorchexamerepasse = ").append((dadosExame.getValorExame() != null ? Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorExame())) : "null"));
                buf.append(", exr_valorchrepasse = ").append((dadosExame.getValorCH() != null ? Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorCH())) : "null"));
                buf.append(", exr_valorcustorepasse = ").append((dadosExame.getCusto() != null ? Funcoes.limpaDecimal(String.valueOf(dadosExame.getCusto())) : "null"));
                buf.append(", exr_valorucorepasse = ").append((dadosExame.getUco() != null ? Funcoes.limpaDecimal(String.valueOf(dadosExame.getUco())) : "null"));
                buf.append(", exr_valorporterepasse = ").append((dadosExame.getValorPorte() != null ? Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorPorte())) : "null"));

                if (dadosExame.getPorte() != null && !Funcoes.textoVazio(dadosExame.getPorte())) {
                    buf.append(", exr_porterepasse = '").append(StringUtil.textoDB(dadosExame.getPorte())).append("'");
                } else {
                    buf.append(", exr_porterepasse = null ");
                }
            } else {
                // buscar informações do exame
                DadosExames exameTmp = ExameUtil.getDadosExame(getCodigoFilial(), dadosExame.getCodigo(), dadosMaterial);
                // calcula preço do exame
                ExameUtil.calculaPrecoExame(getCodigoFilial(), dadosExame, dadosMaterial, caixa.getConvenioRepasseSelecionado(), false, false, false, Integer.valueOf(Integer.parseInt(txtCodRequisicao.getText())), null, Integer.valueOf(Integer.parseInt(dadosExame.getCodMetodo())));
                // montar a string de acordo com o novo preço
                buf.append(", exr_valorchexamerepasse = ").append((exameTmp.getValorExame() != null ? Funcoes.limpaDecimal(String.valueOf(exameTmp.getValorExame())) : "null"));
                buf.append(", exr_valorchrepasse = ").append((exameTmp.getValorCH() != null ? Funcoes.limpaDecimal(String.valueOf(exameTmp.getValorCH())) : "null"));
                buf.append(", exr_valorcustorepasse = ").append((exameTmp.getCusto() != null ? Funcoes.limpaDecimal(String.valueOf(exameTmp.getCusto())) : "null"));
                buf.append(", exr_valorucorepasse = ").append((exameTmp.getUco() != null ? Funcoes.limpaDecimal(String.valueOf(exameTmp.getUco())) : "null"));
                buf.append(", exr_valorporterepasse = ").append((exameTmp.getValorPorte() != null ? Funcoes.limpaDecimal(String.valueOf(exameTmp.getValorPorte())) : "null"));

                if (exameTmp.getPorte() != null && !Funcoes.textoVazio(exameTmp.getPorte())) {
                    buf.append(", exr_porterepasse = '").append(StringUtil.textoDB(exameTmp.getPorte())).append("'");
                } else {
                    buf.append(", exr_porterepasse = null ");
                }

            }
        }
        return buf.toString();
    }


    /**
     * A delivered row gets date, user, situation E and a recipient cut to 40 characters (a
     * 45-character name keeps its first 40) with special characters treated and escaped. An
     * undelivered row has its delivery fields cleared while exr_situacao is left as it is.
     */
    private String updateEntreguePara(int i) {
        StringBuilder buf = new StringBuilder();
        if (modeloExame.getValueAt(i, 4) != null) {
            buf.append("update examerequisicao set exr_dataentreguerst = '");
            buf.append(Funcoes.formataData("MM/dd/yyyy HH:mm", (java.util.Date) modeloExame.getValueAt(i, 4))).append("'");
            buf.append(", usr_codentrega = '").append(StringUtil.textoDB((String) modeloExame.getValueAt(i, 6))).append("'");
            buf.append(", exr_situacao = '").append("E").append("'");
            buf.append(", exr_entrpara = '");
            String entreguePara = modeloExame.getValueAt(i, 7).toString();
            if (entreguePara.length() > 40) {
                entreguePara = entreguePara.substring(0, 40);
            }
            buf.append(StringUtil.textoDB(StringUtil.trataCaracteresEspeciais(entreguePara)));
            buf.append("'");
        } else {
            buf.append("update examerequisicao set exr_dataentreguerst = null, usr_codentrega = null, exr_entrpara = ''");
        }
        return buf.toString();
    }


    /**
     * True when at least one row is in situation I; entregarTodos refuses to deliver otherwise.
     */
    private boolean temExameParaEntregar() {
        int impressos = 0;
        for (int i = 0; i < modeloExame.getRowCount(); i++) {
            if (modeloExame.getValueAt(i, 5).toString().equalsIgnoreCase("I")) {
                impressos++;
            }
        }
        return impressos > 0;
    }


    private void imprimirTodos() {
        if (todosExamesImpressos() && !getPermiteReimprimirExames()) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Todos os exames foram impressos.\nUsuário não possui acesso para reimpressão.", Funcoes.MENSAGEM_AVISO);
            return;
        } else if (!biometriaInformada && ParametrosLocais.existeParametro("biometriaCaptura") && !ParametrosLocais.getParametro("biometriaCaptura").equals("Sem biometria")) {
            DadosExames aux = (DadosExames) modeloExame.getValueAt(getLinhaSelecionadaExame(), 9);
            if (aux.isObrigaBiometriaPaciente()) {
                if (biometriaPaciente != null) {
                    int resp = Funcoes.mensagem(this, "É necessária a identificação biométrica para imprimir o resultado.\nDeseja fazer a leitura da digital do paciente?", Funcoes.MENSAGEM_PERGUNTA, true);
                    if (resp == JOptionPane.YES_OPTION) {
                        if (verificaImpressaoDigital()) {
                            Funcoes.mensagem(this, "A impressão digital coincide.", Funcoes.MENSAGEM_INFORMACAO);
                            biometriaInformada = true;
                        } else {
                            Funcoes.mensagem(this, "A impressão digital informada NÃO confere com a impressão digital cadastrada para o paciente.", Funcoes.MENSAGEM_AVISO);
                            return;
                        }
                    } else {
                        if (!Acesso.getAcesso(ACESSO_ENTREGAR_RESULTADO_SEM_IMPRESSAO_DIGITAL_PACIENTE)) {
                            Funcoes.mensagem(this, "O resultado não pode ser impresso.", Funcoes.MENSAGEM_AVISO);
                            ScreenUtil.requisitarFoco(buttonNaoEntregue);
                            return;
                        }
                        resp = Funcoes.mensagem(this, "Deseja imprimir o resultado sem informar a impressão digital?", Funcoes.MENSAGEM_PERGUNTA, false);
                        // NO_OPTION declines printing without the print.
                        if (resp == JOptionPane.NO_OPTION) {
                            return;
                        }
                    }
                }
            }
        }
        if (salvar(false)) {
            realizarImpressaoTodos();
        }
        validaBotaoImprimirTodos(acessoImprimirDevedora);

    }

    
    /**
     * Prints all rows in the ready state, plus rows chosen by the reprint answer. situacaoExames()
     * refreshes the counters; only when it returns 0 is nothing printed.
     */
    private void realizarImpressaoTodos() {
        int situacao = situacaoExames();
        final String reimprimirTodos = "Reimprimir Todos";
        final String reimprimirEntregues = "Reimprimir Entregues";
        final String reimprimirImpressos = "Reimprimir Impressos";
        final String reimprimirNão = "Não";
        if (situacao != 0) {
            try {
                int resposta = 0;
                String[] exames = new String[modeloExame.getRowCount()];
                String[] materiais = new String[modeloExame.getRowCount()];
                String[] opcoes = new String[4];
                // With reprint allowed, the option list depends on the counts: delivered and
                // printed rows give four options, only delivered or only printed give two.
                // resposta is the chosen option's index in opcoes.
                if (getPermiteReimprimirExames()) { // pode remprimir               
                    if (contaEntregue > 0 && contaImpresso > 0) {
                        situacao = 2;
                        final StringBuilder buf = new StringBuilder();
                        buf.append("Existe exames já impressos na requisição ").append(impressos.toString()).append("\n");
                        buf.append("Existe exames já entregues na requisição ").append(entregues.toString()).append("\n");
                        if (getPermiteReimprimirExames()) {
                            buf.append("Deseja imprimir novamente? ").append("\n");
                            opcoes[0] = reimprimirImpressos;
                            opcoes[1] = reimprimirEntregues;
                            opcoes[2] = reimprimirTodos;
                            opcoes[3] = reimprimirNão;
                        }
                        resposta = Funcoes.showPerguntaOpcoes(Laboratorio.getInstancia(), buf.toString(), opcoes);
                    } else if (contaEntregue > 0 && contaImpresso == 0) {
                        situacao = 2;
                        final StringBuilder buf = new StringBuilder();
                        buf.append("Existe exames já entregues na requisição ").append(entregues.toString()).append("\n");
                        if (getPermiteReimprimirExames()) {
                            buf.append("Deseja imprimir novamente? ").append("\n");
                            opcoes = new String[2];
                            opcoes[0] = reimprimirEntregues;
                            opcoes[1] = reimprimirNão;
                        }
                        resposta = Funcoes.showPerguntaOpcoes(Laboratorio.getInstancia(), buf.toString(), opcoes);
                    } else if (contaEntregue == 0 && contaImpresso > 0) {
                        situacao = 2;
                        final StringBuilder buf = new StringBuilder();
                        buf.append("Existe exames já impressos na requisição ").append(impressos.toString()).append("\n");
                        if (getPermiteReimprimirExames()) {
                            buf.append("Deseja imprimir novamente? ").append("\n");
                            opcoes = new String[2];
                            opcoes[0] = reimprimirImpressos;
                            opcoes[1] = reimprimirNão;
                        }
                        resposta = Funcoes.showPerguntaOpcoes(Laboratorio.getInstancia(), buf.toString(), opcoes);
                    }
                } else {
                    // Without reprint permission and with incomplete rows, the user decides: yes
                    // gives situacao 1, no gives 0; situacao only affects the reprint flag passed
                    // to the printer.
                    if (contaIncompleto > 0) {
                        final boolean ok = Funcoes.mensagem(this, "Existem exames já impressos na requisição.\n " + RecepcaoUtil.getExameImpresso(getCodigoFilial(), txtCodRequisicao.getText()) + "\nUsuário não possui acesso para reimpressão.\nDeseja imprimir os demais exames?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION;
                        situacao = 0;
                        if (ok) {
                            situacao = 1;
                        }
                    }
                }
                String sitExame = "C";
                if (!ParametrosGerais.getConferencia()) {
                    sitExame = "L";
                }
                // exames and materiais have one slot per row; rows not chosen keep null in both
                // arrays, so row i always maps to slot i.
                for (int i = 0; i < modeloExame.getRowCount(); i++) {
                    if (modeloExame.getValueAt(i, 5).toString().equals(sitExame)) {
                        exames[i] = (String) modeloExame.getValueAt(i, 0);
                        materiais[i] = String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo());
                    }                    
                    // With no option dialog shown, opcoes holds four nulls and resposta 0, so
                    // these branches add nothing and only ready rows print.
                    if (opcoes[resposta] != null && opcoes[resposta].equals(reimprimirImpressos)) {
                        if (modeloExame.getValueAt(i, 5).toString().equals("I")) {
                            exames[i] = (String) modeloExame.getValueAt(i, 0);
                            materiais[i] = String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo());
                        }
                    } else if (opcoes[resposta] != null && opcoes[resposta].equals(reimprimirEntregues)) {
                        if (modeloExame.getValueAt(i, 5).equals("E")) {
                            exames[i] = (String) modeloExame.getValueAt(i, 0);
                            materiais[i] = String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo());
                        }
                    } else if (opcoes[resposta] != null && opcoes[resposta].equals(reimprimirTodos)) {                      
                        if (!modeloExame.getValueAt(i, 5).toString().equals("C")) {
                            exames[i] = (String) modeloExame.getValueAt(i, 0);
                            materiais[i] = String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo());
                        }
                    } else if (opcoes[resposta] != null && opcoes[resposta].equals(reimprimirNão)) {
                        if (modeloExame.getValueAt(i, 5).toString().equals("C")) {
                            exames[i] = (String) modeloExame.getValueAt(i, 0);
                            materiais[i] = String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo());
                        }
                    }
                }
                RetornoImpressaoResultados retorno;
                // The reprint flag is passed only when a reprint was chosen and
                // getPermiteReimprimirExames is true.
                retorno = ImpressaoResultados.imprimirExames(impressoraSelecionada, getTopLevelAncestor(), getCodigoFilial(), txtCodRequisicao.getText(), situacao == 2 && getPermiteReimprimirExames(), null, exames, materiais, false);
                // atualiza a impressora selecionada
                if (Funcoes.textoVazio(impressoraSelecionada)) {
                    impressoraSelecionada = retorno.getImpressoraSelecionada();
                }
                Conexao.arquivaSQL();
                // Reloading the requisition refreshes column 5 with the situations written by the
                // printing.
                mostraDadosRequisicao(txtCodRequisicao.getText(), Acesso.getAcesso(Long.parseLong("0200900116")));
            } catch (Exception ex) {
                try {
                    Conexao.anulaSQL();
                } catch (Exception e) {
                   
                }
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "EntregaResultado");
            }
        }
    }


    /**
     * Builds one examerequisicao update from parallel field and value lists; empty values become
     * null and other values are inserted as given, so callers must quote text values. Nothing runs
     * unless st is non-null and both lists have the same non-zero size.
     */
    private void updateExameRequisicao(Statement st, String exame, String material, List<String> campos, List<String> valores) throws SQLException {
        if (st != null && campos.size() == valores.size() && campos.size() > 0) {
            final StringBuilder bui = new StringBuilder("update examerequisicao set ");
            boolean gravarHistorico = false;
            String situacao = "";
            String motivoRecoleta = "";
            String justificativaRecoleta = "";

            for (int i = 0; i < campos.size(); i++) {
                bui.append(i > 0 ? ", " : "");
                bui.append(campos.get(i));
                bui.append(" = ");
                bui.append(Funcoes.textoVazio(valores.get(i)) ? "null" : valores.get(i));
                // Quotes are stripped to get the plain situation for the log: value "'R'" gives
                // situacao "R".
                if (campos.get(i).equalsIgnoreCase("exr_situacao")) {
                    gravarHistorico = true;
                    situacao = valores.get(i).replaceAll("'", "");
                }
                if (campos.get(i).equalsIgnoreCase("mrc_codigo")) {
                    motivoRecoleta = valores.get(i).replaceAll("'", "");
                }
                if (campos.get(i).equalsIgnoreCase("exr_motivorecoleta")) {
                    justificativaRecoleta = valores.get(i).replaceAll("'", "");
                }
            }
            bui.append(" where fil_codigo = ");
            bui.append(getCodigoFilial());
            bui.append(" and req_codigo = ");
            bui.append(Long.parseLong(txtCodRequisicao.getText().trim()));
            bui.append(" and exa_codigo = '");
            bui.append(StringUtil.textoDB(exame));
            bui.append("' and mco_codigo = ");
            bui.append(material);
            // grava o log com o motivo da recoleta quando a situação for R
            if (gravarHistorico && situacao.equalsIgnoreCase("R")) {
                DBUtil.gravaLogSituacaoExameRequisicao(st, getCodigoFilial(), txtCodRequisicao.getText(), exame, material, situacao, false, motivoRecoleta, justificativaRecoleta);
            } else {
                DBUtil.gravaLogSituacaoExameRequisicao(st, getCodigoFilial(), txtCodRequisicao.getText(), exame, material, situacao, false);
            }
            Conexao.executeUpdate(getCodigoFilial(), st, bui.toString());
        }
    }


    private void entregarTodos() {
        if (!temExameParaEntregar()) {
            Funcoes.mensagem(getTopLevelAncestor(), "É necessário imprimir os resultados antes de entregar", Funcoes.MENSAGEM_AVISO);
        } else {
            if (saldo > 0 && !Acesso.getAcesso(ACESSO_ENTREGAR_DEVEDORA)) {
                Funcoes.mensagem(this, "Entrega não autorizada", Funcoes.MENSAGEM_AVISO);
                buttonEntregarTodos.grabFocus();
            } else {
                if (!biometriaInformada && ParametrosLocais.existeParametro("biometriaCaptura") && !ParametrosLocais.getParametro("biometriaCaptura").equals("Sem biometria")) {
                    // The loop stops at the first exam that needs biometry: after a match or an
                    // accepted skip it breaks, so the operator is asked at most once.
                    for (int i = 0; i < modeloExame.getRowCount(); i++) {
                        DadosExames aux = (DadosExames) modeloExame.getValueAt(i, 9);
                        if (aux.isObrigaBiometriaPaciente()) {
                            if (biometriaPaciente != null) {
                                int resp = Funcoes.mensagem(this, "É necessária a identificação biométrica para entregar o resultado.\nDeseja fazer a leitura da digital do paciente?", Funcoes.MENSAGEM_PERGUNTA, true);
                                if (resp == JOptionPane.YES_OPTION) {
                                    if (verificaImpressaoDigital()) {
                                        biometriaInformada = true;
                                        break;
                                    } else {
                                        Funcoes.mensagem(this, "A impressão digital informada não confere com a impressão digital cadastrada para o paciente.", Funcoes.MENSAGEM_AVISO);
                                        return;
                                    }
                                } else {
                                    if (Acesso.getAcesso(ACESSO_ENTREGAR_RESULTADO_SEM_IMPRESSAO_DIGITAL_PACIENTE)) {
                                        resp = Funcoes.mensagem(this, "Deseja entregar o resultado sem informar a impressão digital?", Funcoes.MENSAGEM_PERGUNTA, false);
                                        if (resp == JOptionPane.YES_OPTION) {
                                            break;
                                        } else {
                                            return;
                                        }
                                    } else {
                                        Funcoes.mensagem(this, "O resultado não pode ser entregado.", Funcoes.MENSAGEM_AVISO);
                                        ScreenUtil.requisitarFoco(buttonEntregarTodos);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                // Without biometry the recipient is asked once, at the first eligible row;
                // cancelling there returns before any row changes, and a blank answer becomes
                // "Paciente".
                String entreguePara = biometriaInformada ? "Paciente - biometria" : "";
                for (int i = 0; i < modeloExame.getRowCount(); i++) {
                    if ((modeloExame.getValueAt(i, 4) == null) && modeloExame.getValueAt(i, 5).toString().equalsIgnoreCase("I")) {
                        if (Funcoes.textoVazio(entreguePara)) {
                            entreguePara = JOptionPane.showInputDialog(this, "Exames entregues para", "Paciente");
                        }
                        if (entreguePara == null) {
                            return;
                        }
                        if (Funcoes.textoVazio(entreguePara)) {
                            entreguePara = "Paciente";
                        }
                        // The row gets the current login, time, recipient and write flag, and is
                        // written to the database immediately.
                        modeloExame.setValueAt(Variaveis.login, i, 6);
                        modeloExame.setValueAt(new Date(), i, 4);
                        modeloExame.setValueAt(entreguePara, i, 7);
                        modeloExame.setValueAt(new Boolean(true), i, 8);
                        try {
                            gravarRequisicao(i);
                        } catch (SQLException e) {
                            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
                        }
                    }
                }
                // salva as alteracoes, sem limpar os campos quando exibe multiguia
                salvar(!isExibirMultiguia);
                if (isExibirMultiguia) {
                    mostraDadosRequisicao(txtCodRequisicao.getText(), Acesso.getAcesso(Long.parseLong("0200900116")));
                }
                // atualiza a situacao entregue dos exames de cada requisicao da multiguia
                for (int linha = 0; linha < modeloMultiguia.getRowCount(); linha++) {
                    try {
                        Integer requisicao = getCodigoDaRequisicao(linha);
                        carregarExamesEntregues(requisicao);
                    } catch (EntregaResultadoException e) {
                        ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
                    }
                }
            }
        }
    }


	/**
	 * Returns false, with a message, when no fingerprint is stored; otherwise reads the device
	 * named by the biometriaCaptura parameter. A device id below 0 or any exception during
	 * matching also gives false.
	 */
	private boolean verificaImpressaoDigital() {
		if (Funcoes.textoVazio(biometriaPaciente)) {
			Funcoes.mensagem(this, "Não há uma impressão digital cadastrada para o paciente.", Funcoes.MENSAGEM_INFORMACAO);
			return false;
		}
		String name = ParametrosLocais.getParametro("biometriaCaptura");
		short id = Biometria.getDispositivo(name);

		if (id > -1) {
			Funcoes.mensagem(this, "Informe a digital do paciente.", Funcoes.MENSAGEM_INFORMACAO);

			try {
				return Biometria.verificar(id, biometriaPaciente, true);
			} catch (Exception ex) {
				return false;
			}
		} else {
			return false;
		}
	}


	/**
	 * An empty branch field falls back to Variaveis.filialPadrao, so queries always get a branch
	 * code.
	 */
	private String getCodigoFilial() {
		if (!Funcoes.textoVazio(textFilial.getText())) {
			return textFilial.getText();
		} else {
			return Variaveis.filialPadrao;
		}
	}


	/**
	 * Mostra os dados da requisição
	 * 
	 * @param <b>codigo</b> código da requisição
	 */
	private void mostraDadosRequisicao(String codigo, boolean acessoLabApoio) {
		// An empty code clears the field and returns focus to it without querying.
		if ((codigo == null) || (Funcoes.textoVazio(codigo))) {
			txtCodRequisicao.clear();
			txtCodRequisicao.grabFocus();
			return;
		}

		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		Statement st3 = Conexao.getStatement();

		try {
			String sql = getSQLRequisicao(codigo, acessoLabApoio);
			ResultSet rs = Conexao.executeQuery(st, sql);

			// When the requisition exists, the convênio must load first: criarCaixa reads it for
			// repasse convênios and the notification view reads its layout code.
			if (rs.next()) {
				convenio = ConvenioUtil.getDadosConvenios(getCodigoFilial(), rs.getInt("con_codigo"));

				// Caixa
				mostraDadosCaixa(codigo, st2, st3, rs);
				// Paciente
				this.mostraDadosPaciente(rs);

				// The multiguia question is asked only outside multiguia mode; accepting fills the
				// list and selects this code's row, which fires the multiguia selection listener
				// to load it.
				if (!this.isExibirMultiguia) {
					StringBuilder mensagemGuia = new StringBuilder();
					mensagemGuia.append(RecepcaoUtil.mensagemMultiGuias(getCodigoFilial(), codigo));
					if (!Funcoes.textoVazio(mensagemGuia.toString())) {
						mensagemGuia.append("\nDeseja adicionar multiguias?");
						// YES_OPTION switches to the multiguia view. Any other answer loads
						// the delivered exams for this code alone.
						if (Funcoes.mensagem(this, mensagemGuia.toString(), Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
							this.isExibirMultiguia = true;
							posicionaComponentes();
							carregaValoresMultiguia(codigo);

							int linha = getLinhaMultiguia(codigo);
							tableMultiguia.addRowSelectionInterval(linha, linha);
						} else {
							// Declining, or having no related guides, loads the stored deliveries
							// of this requisition alone.
							this.carregarExamesEntregues(Integer.parseInt(codigo));
						}
					} else {
						this.carregarExamesEntregues(Integer.parseInt(codigo));
					}
				}

				mostrarObservacoes.clear();
				mostrarObservacoes.setObservacao(rs.getString("req_obs"));
				// Created for its side effect with the requisition, branch, patient code and
				// current statement.
				new ApresentarPendencias(codigo, this.getCodigoFilial(), rs.getString("pac_codigo"), st,
						Boolean.valueOf(this.isExibirMultiguia));

				this.modeloExame.clear();

				// Loading the exams sets status to 3, which controlaCampos below reads.
				this.carregarDadosExames(codigo);

			} else {
				// Not found keeps status 1, so the requisition fields stay enabled for another
				// try.
				Funcoes.mensagem(this, "Requisição não localizada", Funcoes.MENSAGEM_AVISO);
				this.status = 1;
			}

			rs.close();

			this.buttonObservacoes.setVisible(mostrarObservacoes.temObs());
			this.validaBotaoImprimirTodos(acessoImprimirDevedora);

		} catch (Exception sqlex) {
			ErrorLogger.mostraMensagem(this, sqlex.getMessage(), sqlex.getStackTrace(), "EntregaResultado (1134)");
		} finally {
			Conexao.fecharStatement(st, st2, st3);
		}

		Conexao.fecharStatement(st);

		this.labelVUsuario.setText("");
		this.labelVDataHora.setText("");

		// After a successful load status is 3 and the requisition fields become disabled; focus is
		// not moved in either case.
		this.controlaCampos(this.status == 1, false);
	}


	/**
	 * Returns the index of the multiguia row whose code equals the given String, or -1 when none
	 * matches.
	 */
	private int getLinhaMultiguia(String codigo) {
		int linha = -1;
		for (int i = 0; i < modeloMultiguia.getRowCount(); i++) {
			if (modeloMultiguia.getValueAt(i, 0).equals(codigo)) {
				linha = i;
				break;
			}
		}
		return linha;
	}


	/**
	 * Fills the patient header from the requisition query row. A non-empty photo is
	 * Base64-decoded, scaled to 90x80 for the description bar and makes the layout rerun so the
	 * camera icon appears; a decode failure is printed and the photo ignored.
	 */
	private void mostraDadosPaciente(ResultSet rs) throws SQLException {
		this.fotoPaciente = null;
		if (!DBUtil.campoNull(rs.getString("pac_foto")) && (!Funcoes.textoVazio(rs.getString("pac_foto")))) {
			String imagem64 = rs.getString("pac_foto");
			try {
				this.fotoPaciente = new ImageIcon(new Base64().decode(imagem64));
				this.labelFoto.setIcon(new ImageIcon(this.fotoPaciente.getImage().getScaledInstance(90, 80, Image.SCALE_SMOOTH)));
				this.labelFoto.revalidate();
				this.labelFoto.repaint();

				this.labelFoto.getTopLevelAncestor().repaint();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			this.posicionaComponentes();
		}

		// Stored for verificaImpressaoDigital; a null column leaves biometric prompts switched off
		// for this patient.
		this.biometriaPaciente = rs.getString("pac_digital");

		this.codigoPaciente = rs.getInt("pac_codigo");

		this.labelVPaciente.setText(rs.getString("pac_nome"));
		labelVPaciente.setNomeSocial(rs.getString("pac_nomesocial"));

		labelVSexo.setGenero(rs.getString("pac_genero"));

		this.labelVIdade.setText(rs.getString("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes")));
		this.labelVIdade.setToolTipText(Funcoes.getIdadePorExtenso(rs.getDate("pac_datanasc"), rs.getDate("req_data")));

		Date dataNasc = rs.getDate("pac_datanasc");
		// The birth date label is set only when the column has a value; limpaCampos is what clears
		// it between requisitions.
		if (dataNasc != null) {
			labelVNasc.setText(Funcoes.formataData(dataNasc));
		}

		labelVSexo.setText(Tipos.tipoSexo(rs.getString("pac_sexo")));

		labelVConvenio.setText(rs.getString("con_fantasia"));

		labelVMedico.setText(rs.getString("med_nome"));
		labelCodDestino.setText(rs.getString("des_codigo"));
		labelDescDestino.setText(rs.getString("des_descricao"));

		checkAvisar.setSelected(rs.getBoolean("req_avisarpaciente"));

		// Predicted date and time are shown only when the patient is not to be notified; the time
		// is read only when a date exists.
		if (checkAvisar.isSelected()) {
			this.txtDataPrevista.clear();
			this.txtHoraPrevista.clear();
		} else {
			if (!DBUtil.campoNull(rs.getString("req_dataentregaprev"))) {
				this.txtDataPrevista.setText(Funcoes.formataData(rs.getDate("req_dataentregaprev")));

				if (!DBUtil.campoNull(rs.getString("req_horaentregaprev"))) {
					this.txtHoraPrevista.setText(Funcoes.formataHora(rs.getTime("req_horaentregaprev"), false));
				}
			}
		}

		// Both warnings are shown on every load, before the exams are listed.
		if (rs.getBoolean("req_deveguia")) {
			Funcoes.mensagem(this, "Requisição sem guia", Funcoes.MENSAGEM_AVISO);
		}

		if (rs.getBoolean("pac_imprimircarteira")) {
			Funcoes.mensagem(this, "O paciente tem carteira para ser impressa", Funcoes.MENSAGEM_AVISO);
		}
	}


	/**
	 *
	 * Método responsável por atualizar as informações da requisição.
	 *
	 * @param codigo código da requisição
	 *
	 */
	private void atualizarInfoRequisicao(String codigo) {
		// Reloads a requisition chosen in the multiguia list: caixa, patient header, observations
		// and exams. Unlike mostraDadosRequisicao it does not ask about multiguia, show pending
		// items or reload the convênio.
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		Statement st3 = Conexao.getStatement();

		try {
			String sql = getSQLRequisicao(codigo, Acesso.getAcesso(Long.parseLong("0200900116")));
			ResultSet rs = Conexao.executeQuery(st, sql);

			if (rs.next()) {
				mostraDadosCaixa(codigo, st2, st3, rs);
				// Paciente
				this.mostraDadosPaciente(rs);

				this.mostrarObservacoes.setObservacao(rs.getString("req_obs"));
				this.buttonObservacoes.setVisible(mostrarObservacoes.temObs());
			}

			this.carregarDadosExames(codigo);

		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "EntregaResultado");
		}
	}


	/**
	 * Sets the visible balance for a requisition. In multiguia, a Caixa already stored for its row
	 * is reused; otherwise a new one is built from the query row. The caixa panel shows only when
	 * something remains to be paid.
	 */
	private void mostraDadosCaixa(String codigo, Statement st2, Statement st3, ResultSet rs) throws SQLException, Exception {
		// localizar gives the code's row in the multiguia list; a negative result becomes 0, which
		// is the single slot used outside multiguia.
		int colunaRequisicao = modeloMultiguia.localizar(0, codigo) < 0 ? 0 : modeloMultiguia.localizar(0, codigo);

		if (this.registroCaixa != null && this.registroCaixa[colunaRequisicao] != null) {
			panelCaixa.setVisible(this.registroCaixa[colunaRequisicao].getValorRestante() > 0);
			if (panelCaixa.isVisible()) {
				saldo = this.registroCaixa[colunaRequisicao].getValorRestante();
			} else {
				saldo = 0;
			}
		} else {
			this.caixa = criarCaixa(codigo, st2, st3, rs);

			panelCaixa.setVisible(caixa.getValorRestante() > 0);
			if (panelCaixa.isVisible()) {
				// Example: remaining value 35.5 shows the panel, sets saldo to 35.5 and the label
				// to "Saldo: " followed by the formatted value.
				saldo = caixa.getValorRestante();
				if (this.isExibirMultiguia) {
					this.registroCaixa[colunaRequisicao] = this.caixa;
				}
			}
		}
		labelSaldo.setText("Saldo: " + Funcoes.formataDecimal(saldo));
	}


	/**
	 * Builds a Caixa from the requisition query row and the user's access rights. Empty numeric
	 * columns become 0, and the payer CPF falls back to the patient CPF when the payer's has no
	 * digit. It also sets deveGuia, the receive-guide button, convenioRepasse and
	 * deviaGuiaRepasse. convenio must already be loaded.
	 */
	private Caixa criarCaixa(String codigo, Statement st2, Statement st3, ResultSet rs)
		throws SQLException, Exception {
		this.deveGuia = rs.getBoolean("req_deveguia");

		buttonReceberGuia.setVisible(this.deveGuia);

		Caixa caixa = new Caixa(null);

		caixa.setDadosConvenio(this.convenio);

		caixa.setPercentualDesconto(Funcoes.textoVazio(rs.getString("req_desconto")) ? 0 : rs.getDouble("req_desconto"));
		caixa.setPercentualAcrescimo(
			Funcoes.textoVazio(rs.getString("req_acrescimo")) ? 0 : rs.getDouble("req_acrescimo"));
		caixa.setValorAcrescimo(
			Funcoes.textoVazio(rs.getString("req_vlracrescimo")) ? 0 : rs.getDouble("req_vlracrescimo"));
		caixa.setValorDesconto(
			Funcoes.textoVazio(rs.getString("req_vlrdesconto")) ? 0 : rs.getDouble("req_vlrdesconto"));

		caixa.setValorExames(rs.getDouble("req_vlrexames"));
		caixa.setValorMateriais(rs.getDouble("req_vlrmateriais"));
		caixa.setTotalTaxa(new BigDecimal(rs.getDouble("valorTotalTaxa")));

		caixa.setFilial(getCodigoFilial());
		caixa.setObs(rs.getString("req_notacaixa"));
		caixa.setDadosPagador(rs.getInt("pac_codigo"), rs.getString("nomePagador") ,
						Funcoes.temNumero(rs.getString("cpfPagador")) ? rs.getString("cpfPagador") : rs.getString("pac_cpf"));

		caixa.setDataRequisicao(rs.getDate("req_data"));
		caixa.setHabilitaAcrescimoPago(Acesso.getAcesso(ACESSO_ALTERAR_ACRESCIMO));
		caixa.setHabilitaDescontoPago(Acesso.getAcesso(ACESSO_ALTERAR_DESCONTO));
		caixa.setPermitirEstornoPagamento(Acesso.getAcesso(ACESSO_ESTORNAR_PAGAMENTO));
		caixa.setMovimentarCaixa(Acesso.getAcesso(ACESSO_MOVIMENTAR_CAIXA));
		caixa.setAlterarData(Acesso.getAcesso(ACESSO_ALTERAR_DATA_CAIXA));

		// When the parameter requires payer data, only users with the save-without-payer access
		// may skip it: parameter on and access missing give exigir true, so saving without a payer
		// is off.
		boolean exigir = ParametrosGerais.getExigirDadosPagadorDmed() ? !Acesso.getAcesso(ACESSO_SALVAR_SEM_PAGADOR) : false;
		caixa.setSalvarSemPagador(!exigir);

		caixa.setAlterarConta(Acesso.getAcesso(ACESSO_ALTERAR_CONTA_CAIXA));
		caixa.setNaoMovimentarCaixaSemPagamento(
			Acesso.getAcesso(ACESSO_MOVIMENTAR_SEM_PAGAMENTO));

		caixa.setConveniosRepasse(ConvenioUtil.getConveniosRepasse(st2, st3, getCodigoFilial(), String.valueOf(this.convenio.getCodigo())));

		caixa.setPermitirEstornarRepasseConvenio(Acesso.getAcesso(ACESSO_ESTORNO_REPASSE_CAIXA));
		if (!DBUtil.campoNull(rs.getString("con_codrepasse"))) {
			this.convenioRepasse = ConvenioUtil.getDadosConvenios(getCodigoFilial(), rs.getInt("con_codrepasse"));

			caixa.setConvenioRepasseSelecionado(this.convenioRepasse);
		}

		deviaGuiaRepasse = rs.getBoolean("req_deveguiarepasse");

		caixa.setGuiaPrincipalRepasse(rs.getString("req_guiaprincipalrepasse"));
		caixa.setGuiaRepasse(rs.getString("req_guiarepasse"));
		caixa.setMatriculaRepasse(rs.getString("req_matricularepasse"));
		caixa.setDeveGuiaRepasse(rs.getBoolean("req_deveguiarepasse"));
		caixa.setValidadeCarteiraRepasse(rs.getDate("req_validadecarteirarepasse"));
		caixa.setValidadeGuiaRepasse(rs.getDate("req_validadeguiarepasse"));
		caixa.setPlanoRepasse(rs.getString("req_nomeplanorepasse"));
		caixa.setCodigoRequisicao(getCodigoFilial(), Integer.parseInt(codigo), true);
		caixa.posicionaFoco(Caixa.FOCO_VALOR);
		return caixa;
	}


	/**
	 * Builds the requisition query with patient, convênio, doctor and destination joins, for the
	 * current branch and one code, excluding deleted requisitions. Both codes go through
	 * Long.parseLong, so non-numeric text throws.
	 */
	private String getSQLRequisicao(String codigo, boolean acessoLabApoio) {
		StringBuilder buf = new StringBuilder(
			"select d.pac_datanasc, d.fil_codigo as filialpaciente, d.pac_nome, d.pac_nomesocial, d.pac_cpf, d.pac_datanasc, a.req_idade, a.req_anomes, a.req_total, a.req_totpago, ");
		buf.append(
			"d.pac_sexo, coalesce(d.pac_genero, 0) as pac_genero, b.con_fantasia, c.med_nome, a.req_notacaixa, a.req_desconto, a.req_vlrdesconto, d.pac_foto, a.req_obs, ");
		buf.append(
			"a.req_avisarpaciente, a.req_dataentregaprev, a.req_horaentregaprev, a.pac_codigo, a.pac_codigo, a.req_deveguia, ");
		buf.append(
			" a.req_acrescimo, a.req_vlracrescimo, a.req_vlrexames, a.req_vlrmateriais, a.con_codigo, a.req_data, a.req_deveguia, ");
		buf.append(
			"a.des_codigo, des.des_descricao, d.pac_imprimircarteira, d.pac_digital, ");
		buf.append(
			"a.con_codrepasse, a.req_guiarepasse, a.req_matricularepasse, a.req_validadeguiarepasse,  ");
		buf.append("a.req_validadecarteirarepasse, a.req_guiaprincipalrepasse, coalesce(a.req_deveguiarepasse, false) as req_deveguiarepasse, a.req_nomeplanorepasse ");
		buf.append(" ,COALESCE(d.pac_nomepagador, d.pac_nome) as nomePagador, d.pac_cpfpagador as cpfPagador, COALESCE(a.req_totaltaxa, 0.0) as valorTotalTaxa ");
		buf.append(" from requisicao a ");
		buf.append(
			"left join paciente d on a.fil_codigo = d.fil_codigo and a.pac_codigo = d.pac_codigo ");
		buf.append(
			"left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
		// The second convênio join, on the patient's own convênio, is added only when
		// ConvenioService reports the permitirpesquisaapoio column exists.
		if(convenioService.getPossuiCampoPermitirPesquisaApoio()) {
			buf.append(
				"left join convenios con on d.fil_codigo = con.fil_codigo and d.con_codigo = con.con_codigo ");
		}
		buf.append(
			"left join medico c on a.fil_codigo = c.fil_codigo and a.med_conselho = c.med_conselho and a.med_crm = c.med_crm and a.med_uf = c.med_uf ");
		buf.append(
			"left join destino des on a.fil_codigo = des.fil_codigo and a.des_codigo = des.des_codigo ");
		buf.append("where a.fil_codigo = ");
		buf.append(Long.parseLong(getCodigoFilial().trim()));
		buf.append(" and a.req_codigo = ");
		buf.append(Long.parseLong(codigo.trim()));
		buf.append(" and a.req_excluida = false ");
		// With acessoLabApoio, requisitions of apoiado convênios are excluded unless the patient's
		// convênio permits apoio search (when that column exists); without it no filter applies.
		if (acessoLabApoio && convenioService.getPossuiCampoPermitirPesquisaApoio()) {
			buf.append(" and (COALESCE(con.con_permitirpesquisaapoio, false) OR NOT COALESCE(b.con_apoiado, false)) ");
		} else if(acessoLabApoio) {
			buf.append(" and COALESCE(b.con_apoiado, false) = false ");
		}
		return buf.toString();
	}


    /**
     * Fills modeloExame from EntregaResultadoService in the eleven-column layout, collects
     * per-exam notes into mostrarObservacoes and overlays delivery times already held in
     * entregasRealizadas. status becomes 3 whenever the service returns a list, even an empty one.
     */
    private void carregarDadosExames(final String codigo) throws SQLException {

        this.modeloExame.clear();

        List<EntregaResultadoVO> dados = new EntregaResultadoService().getListaDadosExames(codigo,
                this.getCodigoFilial());

        if (dados != null) {

            for (int x = 0; x < dados.size(); x++) {
                // Null timestamps stay null and null text columns become ""; the write flag starts
                // false, so nothing is written until a row is changed.
                modeloExame.addLine(new Object[] { dados.get(x).getDadosExames().getCodigo(),
                        dados.get(x).getDadosMaterial(), dados.get(x).getDadosExames().getDescricao(),

                        dados.get(x).getExrdataentregaprev() == null ? null
                                : Funcoes.timestampToDate(dados.get(x).getExrdataentregaprev().toString()),
                        dados.get(x).getExrdataentreguerst() == null ? null
                                : Funcoes.timestampToDate(dados.get(x).getExrdataentreguerst().toString()),

                        DBUtil.campoNull(dados.get(x).getExrsituacao()) ? "" : dados.get(x).getExrsituacao(),
                        DBUtil.campoNull(dados.get(x).getUsrcodentrega()) ? "" : dados.get(x).getUsrcodentrega(),
                        DBUtil.campoNull(dados.get(x).getExrentrpara()) ? "" : dados.get(x).getExrentrpara(),
                        new Boolean(false), dados.get(x).getDadosExames(),
                        dados.get(x).getDadosExames().getNotificacaoCorpo() });

                if (!Funcoes.textoVazio(dados.get(x).getExrobs())) {
                    this.mostrarObservacoes.adicionarObservacaoExame(dados.get(x).getDadosExames().getDescricao(),
                            dados.get(x).getExrobs());
                }

                // A delivery recorded earlier but not yet saved puts its time back into column 4
                // after a reload.
                Iterator<DadosEntrega> entregas = this.entregasRealizadas.getIterator();
                while (entregas.hasNext()) {
                    DadosEntrega entrega = entregas.next();

                    if (atualizarModelo(codigo, entrega, dados, x))
                        modeloExame.setValueAt(entrega.getDataHora(), x, 4);
                }
            }
            status = 3; // Ja realizou uma vez a consulta
        }

    }


    /**
     * Matches an entry to a row by requisition code text, exam code and material abbreviation (the
     * DadosMaterial's toString).
     */
    public boolean atualizarModelo(String codigo, DadosEntrega entrega, List<EntregaResultadoVO> dados, int x) {
        return codigo.equals(entrega.getCodigoRequisicao().toString())
                && dados.get(x).getDadosExames().getCodigo().equals(entrega.getCodigoExame())
                && dados.get(x).getDadosMaterial().toString().contentEquals(entrega.getAbreviaturaMaterial());
    }


    /**
     * Reads every exam record of a requisition and adds a DadosEntrega built from its delivery
     * date, user and recipient to entregasRealizadas.
     */
    public void carregarExamesEntregues(Integer codigoRequisicao) {
        List<ExameRequisicaoVO> vos = buscarExameRequisicaoVO(codigoRequisicao);

        for (ExameRequisicaoVO vo : vos) {
            Date dataEntregue = vo.getDataEntrega();
            String codigoUsuario = vo.getUsuarioEntrega();
            String entreguePara = vo.getEntreguePara();

            Integer requisicao = codigoRequisicao;
            String codigoExame = vo.getExame().getCodigo();
            String abreviaturaMaterial = vo.getMaterial().getAbreviatura();
            Integer codigoMaterial = vo.getMaterial().getCodigo();

            DadosEntrega dados = new DadosEntrega(requisicao, codigoExame, codigoMaterial, abreviaturaMaterial,
                    codigoUsuario, entreguePara, dataEntregue);

            entregasRealizadas.adicionar(dados);
        }
    }


    /**
     * Looks up exam records by branch and requisition; on ThreadDaoException the error is shown
     * and null is returned.
     */
    private List<ExameRequisicaoVO> buscarExameRequisicaoVO(Integer codigoRequisicao) {
        HashMap<String, Object> chaves = new HashMap<>();
        chaves.put("fil_codigo", this.getCodigoFilial());
        chaves.put("req_codigo", codigoRequisicao);

        List<ExameRequisicaoVO> vos = null;

        try {

            vos = exameRequisicaoService.getVOs(chaves);

        } catch (ThreadDaoException e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        }

        return vos;
    }


    /**
     * Fills the multiguia list, loads each requisition's stored deliveries and builds one Caixa
     * per requisition, stored at the row found by localizar. registroCaixa is sized from the guide
     * count only when it is still null. The list is sorted by code at the end.
     */
    private void carregaValoresMultiguia(String codigo) throws ParseException {

        ArrayList<Registro> dadosReq = this.getInfoRequisicoes(codigo);
        modeloMultiguia.clear();

        if (registroCaixa == null)
            registroCaixa = new Caixa[dadosReq.size()];

        for (Registro req : dadosReq) {
            modeloMultiguia.addLine(new Object[] { req.getString("req_codigo"),
                    Funcoes.formataData(req.getDate("req_data")) });
            carregarExamesEntregues(req.getInt("req_codigo"));
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            Statement st3 = Conexao.getStatement();

            String sql = this.getSQLRequisicao(req.getString("req_codigo"),
                    Acesso.getAcesso(Long.parseLong("0200900116")));

            try {
                ResultSet rs = Conexao.executeQuery(st, sql);

                if (rs.next()) {
                    int colunaRequisicao = modeloMultiguia.localizar(0, req.getString("req_codigo"));

                    Caixa caixa = criarCaixa(req.getString("req_codigo"), st2, st3, rs);

                    registroCaixa[colunaRequisicao] = caixa;
                }

            } catch (Exception sqlex) {
                ErrorLogger.mostraMensagem(this, sqlex.getMessage(), sqlex.getStackTrace(), "EntregaResultado (3028)");
            } finally {
                Conexao.fecharStatement(st, st2, st3);
            }

        }
        modeloMultiguia.ordenarColunaSemTrocarSentido(0);
    }


    /**
     * RecepcaoUtil.verificaMultiGuias gives the related requisition codes, joined by commas into
     * the IN list: 10 and 11 give "10,11". A SQLException is printed and the rows read so far are
     * returned.
     */
    private ArrayList<Registro> getInfoRequisicoes(String codigo) {
        ArrayList<Registro> reg = new ArrayList<Registro>();
        StringBuilder buf = new StringBuilder();
        String guias = codigo;

        try {
            Integer multiguia[] = RecepcaoUtil.verificaMultiGuias(this.getCodigoFilial(), codigo, true);
            Statement st = Conexao.getStatementTratandoShutdown();

            guias = StringUtil.implode(Arrays.asList(multiguia), ",");
            buf.append("select req_codigo, req_data from requisicao where fil_codigo = ")
                    .append(this.getCodigoFilial()).append(" and  req_codigo in ( ").append(guias).append(")");
            ResultSet rs = Conexao.executeQuery(st, buf.toString());

            while (rs.next()) {
                Registro r = new Registro(rs);

                reg.add(r);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return reg;
    }


    private void validaBotaoImprimirTodos(boolean acessoImprimirDevedora) {
        boolean retorno = true;
        buttonImprimirTodos.setToolTipText(null);

        if (!this.getPermiteReimprimirExames()) {
            boolean todosImpressos = true;
            for (int i = 0; i < modeloExame.getRowCount(); i++) {
                if (!modeloExame.getValueAt(i, 5).toString().equalsIgnoreCase("I")) {
                    todosImpressos = false;
                    break;
                }
            }

            if (todosImpressos) {
                buttonImprimirTodos.setToolTipText("Usu\u00e1rio n\u00e3o possui acesso de reimpress\u00e3o");
                retorno = false;
            }

        }

        buttonImprimirTodos.setEnabled(retorno && this.telaEstaEmUpdate() && this.naoEstaDevendoHaGuia()
                && (saldo == 0 || acessoImprimirDevedora));
    }


    /**
     * Refreshes the delivery panel for the focused row; nothing happens when no row is selected.
     */
    private void mostraInfoExame() {
        this.getLinhaSelecionadaExame();

        if (!this.linhaEstaSelecionada())
            return;

        this.atualizarPanelEntrega();
    }


    /**
     * Gives "" when nothing is selected or the table is empty, so the equals checks on it return
     * false.
     */
    private String getSituacaoExame() {
        if (this.linhaEstaSelecionada() && this.modeloExamePossioRegistros())
            return modeloExame.getValueAt(getLinhaSelecionadaExame(), 5).toString();
        else
            return "";
    }


    private boolean modeloExamePossioRegistros() {
        return modeloExame.getRowCount() > 0;
    }


    private boolean dataEntregaSelecionadaEstaNula() {
        return getDataEntregaExame(getLinhaSelecionadaExame()) == null;
    }


    /**
     * Removes the delivery for the selected row from entregasRealizadas, using a DadosEntrega
     * built from the row and the panel. The time label then shows the row's delivered date,
     * already cleared by the caller, and the button is disabled.
     */
    private void definirPanelEntregaComoNaoEntregar() {
        int linha = getLinhaSelecionadaExame();
        DadosEntrega dadosEntrega = getDadosEntrega(linha);
        this.entregasRealizadas.remover(dadosEntrega);

        labelVDataHora.setText(this.getDataEntregaExameFormatada(linha));
        definirBotaoComoNaoEntregue();

        buttonNaoEntregue.setEnabled(false);
    }


    /**
     * Mode 2 with the 'e' mnemonic.
     */
    private void definirBotaoComoNaoEntregue() {
        buttonNaoEntregue.setText("N\u00e3o entregue");
        buttonNaoEntregue.setMnemonic('e');
        statusbuttonNaoEntregue = 2;
    }


    /**
     * Builds a DadosEntrega from the row's exam and material and the panel's user, recipient and
     * time text.
     */
    private DadosEntrega getDadosEntrega(int linha) {
        String exame = getCodigoExame(linha);
        Integer codigoMaterial = getCodigoMaterial(linha);
        String abreviaturaMaterial = getAbreviaturaMaterial(linha);

        String usuario = labelVUsuario.getText();
        String entreguePara = txtPara.getText();
        Date data = getDataEntrega();
        Integer requisicao = this.getCodigoDaRequisicaoSelecionada();

        return new DadosEntrega(requisicao, exame, codigoMaterial, abreviaturaMaterial, usuario,
                entreguePara, data);
    }


    /**
     * Rebuilds caixa from the stored requisition after the payment dialog was cancelled with
     * changes. It sets the same caixa fields as criarCaixa, but leaves deveGuia and the
     * receive-guide button alone and queries without the apoio filter. saldo and the caixa panel
     * follow the new remaining value.
     */
    private void carregaCaixaRequisicao(String codigo) throws Exception {
        try {

            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            Statement st3 = Conexao.getStatement();
            ResultSet rs = Conexao.executeQuery(st, getSQLRequisicao(codigo, false));

            if (rs.next()) {

                int colunaRequisicao = modeloMultiguia.localizar(0, codigo);

                convenio = ConvenioUtil.getDadosConvenios(this.getCodigoFilial(), rs.getInt("con_codigo"));

                caixa = new Caixa(null);
                caixa.setDadosConvenio(convenio);

                caixa.setPercentualDesconto(
                        Funcoes.textoVazio(rs.getString("req_desconto")) ? 0.0 : rs.getDouble("req_desconto"));
                caixa.setPercentualAcrescimo(
                        Funcoes.textoVazio(rs.getString("req_acrescimo")) ? 0.0 : rs.getDouble("req_acrescimo"));
                caixa.setValorAcrescimo(
                        Funcoes.textoVazio(rs.getString("req_vlracrescimo")) ? 0.0 : rs.getDouble("req_vlracrescimo"));
                caixa.setValorDesconto(
                        Funcoes.textoVazio(rs.getString("req_vlrdesconto")) ? 0.0 : rs.getDouble("req_vlrdesconto"));

                caixa.setValorExames(rs.getDouble("req_vlrexames"));
                caixa.setValorMateriais(rs.getDouble("req_vlrmateriais"));
                caixa.setTotalTaxa(new BigDecimal(rs.getDouble("valorTotalTaxa")));
                caixa.setFilial(this.getCodigoFilial());

                caixa.setConveniosRepasse(
                        ConvenioUtil.getConveniosRepasse(st2, st3, this.getCodigoFilial(), String.valueOf(convenio.getCodigo())));
                caixa.setPermitirEstornarRepasseConvenio(Acesso.getAcesso(ACESSO_ESTORNO_REPASSE_CAIXA));

                if (!DBUtil.campoNull(rs.getString("con_codrepasse"))) {
                    convenioRepasse = ConvenioUtil.getDadosConvenios(this.getCodigoFilial(), rs.getInt("con_codrepasse"));
                    caixa.setConvenioRepasseSelecionado(convenioRepasse);
                }

                deviaGuiaRepasse = rs.getBoolean("req_deveguiarepasse");

                caixa.setGuiaPrincipalRepasse(rs.getString("req_guiaprincipalrepasse"));
                caixa.setGuiaRepasse(rs.getString("req_guiarepasse"));
                caixa.setMatriculaRepasse(rs.getString("req_matricularepasse"));
                caixa.setDeveGuiaRepasse(rs.getBoolean("req_deveguiarepasse"));
                caixa.setValidadeCarteiraRepasse(rs.getDate("req_validadecarteirarepasse"));
                caixa.setValidadeGuiaRepasse(rs.getDate("req_validadeguiarepasse"));
                caixa.setPlanoRepasse(rs.getString("req_nomeplanorepasse"));

                caixa.setObs(rs.getString("req_notacaixa"));

                caixa.setDadosPagador(rs.getInt("pac_codigo"), rs.getString("nomePagador"),
                        Funcoes.temNumero(rs.getString("cpfPagador")) ? rs.getString("cpfPagador")
                                : rs.getString("pac_cpf"));

                caixa.setDataRequisicao(rs.getDate("req_data"));

                caixa.setHabilitaAcrescimoPago(Acesso.getAcesso(ACESSO_ALTERAR_ACRESCIMO));
                caixa.setHabilitaDescontoPago(Acesso.getAcesso(ACESSO_ALTERAR_DESCONTO));

                caixa.setPermitirEstornoPagamento(Acesso.getAcesso(ACESSO_ESTORNAR_PAGAMENTO));
                caixa.setMovimentarCaixa(Acesso.getAcesso(ACESSO_MOVIMENTAR_CAIXA));

                caixa.setAlterarData(Acesso.getAcesso(ACESSO_ALTERAR_DATA_CAIXA));
                boolean exigir = ParametrosGerais.getExigirDadosPagadorDmed() ? !Acesso.getAcesso(ACESSO_SALVAR_SEM_PAGADOR) : false;
                caixa.setSalvarSemPagador(!exigir);
                caixa.setAlterarConta(Acesso.getAcesso(ACESSO_ALTERAR_CONTA_CAIXA));
                caixa.setNaoMovimentarCaixaSemPagamento(Acesso.getAcesso(ACESSO_MOVIMENTAR_SEM_PAGAMENTO));

                caixa.setCodigoRequisicao(this.getCodigoFilial(), Integer.parseInt(codigo), true);

                caixa.posicionaFoco(Caixa.FOCO_VALOR);

                this.panelCaixa.setVisible(caixa.getValorRestante() > 0);
                saldo = caixa.getValorRestante();
                // In multiguia the rebuilt Caixa replaces the one stored for this requisition's
                // row.
                if (isExibirMultiguia)
                    registroCaixa[colunaRequisicao] = caixa;
                Conexao.fecharStatement(st, st2, st3);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }


    /**
     * Parses the time label written by the delivery start; "kk" reads hours 1 to 24. An empty
     * label gives null, and text that does not parse shows the error and also gives null.
     */
    private Date getDataEntrega() {
        SimpleDateFormat form = new SimpleDateFormat("dd/MM/yyyy kk:mm");
        Date data = null;

        if (!Funcoes.textoVazio(labelVDataHora.getText())) {
            try {
                data = form.parse(labelVDataHora.getText());
            } catch (ParseException e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
            }
        }

        return data;
    }


    /**
     * Gives "" for null, otherwise date and time joined by a space.
     */
    private String formatarData(Date data) {
        if (data == null)
            return "";

        return Funcoes.formataData(data) + " " + Funcoes.formataHora(data, false);
    }


    private boolean linhaEstaSelecionada() {
        return this.getLinhaSelecionadaExame() > -1;
    }


    private int getLinhaSelecionadaExame() {
        return tableExame.getSelectedRow();
    }


    /**
     * Handles only the buttons created with this as listener: observations and receive guide.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonObservacoes) {
            // The dialog is positioned over the window holding the panel before it is shown.
            mostrarObservacoes.setLocationRelativeTo(this.getTopLevelAncestor());
            this.mostrarObservacoes();
        } else if (e.getSource() == buttonReceberGuia) {
            this.receberGuia();
        }
    }


    /**
     * Only flags the guide as received in memory; salvar writes req_deveguia false with time and
     * login when deviaGuia is true.
     */
    private void receberGuia() {
        deviaGuia = true;
        deveGuia = false;
        this.controlaCampos(false);
    }


    private void mostrarObservacoes() {
        if (mostrarObservacoes != null)
            mostrarObservacoes.setVisible(true);
    }


    /**
     * A reversed payment value does not change this screen.
     */
    @Override
    public void valorEstornado(double valor) {
    }


    /**
     * After a repasse convênio is reversed, the caixa's exam and material values are recalculated
     * from the rows' DadosExames, and every row is flagged so the next save rewrites it. The
     * parameter shadows the field of the same name.
     */
    @Override
    public void repasseEstornado(DadosConvenios convenio) {
        BigDecimal totalExames, totalMateriais;
        totalExames = new BigDecimal(0);
        totalMateriais = new BigDecimal(0);

        for (int i = 0; i < modeloExame.getRowCount(); i++) {
            if (modeloExame.getValueAt(i, 9) instanceof DadosExames) {
                DadosExames e = (DadosExames) (modeloExame.getValueAt(i, 9));
                totalExames = totalExames.add(e.getValorExame());
                totalMateriais = totalMateriais.add(e.getValorMaterial());

            }
        }

        // The convênio's minimum applies only when it charges exams, the minimum is above 0 and
        // the total is below it: total 40 with minimum 50 sets 50; total 60 keeps 60.
        if (convenio != null && convenio.getCobraExame() && convenio.getValorMinimoRequisicao() > 0.0
                && totalExames.compareTo(new BigDecimal(convenio.getValorMinimoRequisicao())) < 0)
            caixa.setValorExames(convenio.getValorMinimoRequisicao());
        else
            caixa.setValorExames(totalExames.doubleValue());

        caixa.setValorMateriais(totalMateriais.doubleValue());

        for (int i = 0; i < modeloExame.getRowCount(); i++) {
            modeloExame.setValueAt(new Boolean(true), i, 8);
        }

    }


    /**
     * Returns false when the user holds this access code and true otherwise; callers treat true as
     * permission to reprint.
     */
    private boolean getPermiteReimprimirExames() {
        boolean possuiAcesso = Acesso.getAcesso(Long.parseLong("0200900117"));

        if (possuiAcesso) {
            return false;
        }

        return true;

    }
}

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

/**
 * Delivery-of-results form. It is the ActionListener for the buttons built with this, and it
 * receives cash-register and reversal callbacks.
 */
public class EntregaResultado extends FrmPadrao implements ActionListener, EstornoCaixaListener, CaixaListener {

  /**
   * Kept as a zero-padded ten-digit string like the other access codes. Parsing drops the leading
   * zeros, so the value is 600000. A literal with a leading 0 would be read as octal and give a
   * different number.
   */
  private static final long ACESSO_PAINEL_ATENDIMENTO = Long.parseLong("0000600000");
  private String impressoraSelecionada;

  /**
   * Panels with a null layout place nothing on their own. Every child needs explicit bounds.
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
   * The header order must stay in step with the COLUNA_EXAME_* indexes below.
   */
  private ModeloGridTable modeloExame     = new ModeloGridTable(new String[] {"Código",  "Mat.", "Exame", "Previsão", "Entrega", "Sit"});
  private ModeloGridTable modeloMultiguia = new ModeloGridTable(new String[] {"Código", "Data"});

  private JButton       buttonObservacoes   = ComponenteFactory.novoJButton("Observações", 'b', this);
  private JButton       buttonEntregarTodos = new JButton("Entregar todos");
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

  private TTextField txtCodRequisicao = new TTextField(12, 1);

  /**
   * 05 is an octal literal. It equals 5 only because the digit is below 8.
   */
  private TTextField textFilial = new TTextField(05, 1);
  private JLabel labelFilial = ComponenteFactory.novoJLabel("Filial:", 'l', null, textFilial);
  private JButton buttonFilial = ComponenteFactory.novoJButton(evento -> pesquisarFilial(), true);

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
  private TTextField txtDataPrevista = new TTextField(10, 4);
  private JLabel lblHoraPrevista = new JLabel("Hora prevista");
  private TTextField txtHoraPrevista = new TTextField(5, 6);

  private JCheckBox checkAvisar = new JCheckBox("Avisar paciente");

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
  private JMenu itemTermoConsentimento = new JMenu("Termo de consentimento");

  private JLabel labelFoto = new JLabel("");
  private JLabel labelCamera = new JLabel(ImagemUtils.carregaImagemEvtevex("cam.gif"));
  private ImageIcon fotoPaciente = null;
  private JPanel panelFotoPaciente = new JPanel(new BorderLayout());

  private JButton buttonReceberGuia = ComponenteFactory.novoJButton("Receber guia/pedido", 'g', this);

  //SENHA
  private JPopupMenu menuSenha = new JPopupMenu();
  private final JMenuItem itemSolicitarAtendimento = new JMenuItem("Solicitar Atendimento");
  private final JMenuItem itemSolicitarFila = new JMenuItem("Solicitar Fila");
  private final JMenuItem itemRepetirUltimaSenha = new JMenuItem("Repetir Última Senha");
  private final JMenuItem itemChamarPacientePorNome = new JMenuItem("Chamar Paciente pelo Nome");
  private JButton buttonSenha = ComponenteFactory.novoJButton("Senha ▼", this);
  private JMenuItem itemUtilizarSenha = new JMenuItem();

  private int status = 1;
  private double saldo = 0;
  private boolean deveGuia = false;
  private boolean deviaGuia = false;

  /**
   * Caixa gets this form while fields are still being initialised. Any field declared after this
   * line is still null if Caixa calls back during construction.
   */
  private Caixa caixa = new Caixa(this);
  private Caixa[] registroCaixa;
  private DadosConvenios convenio;
  private DadosConvenios convenioRepasse = null;
  private boolean deviaGuiaRepasse = false;

  //Notificação de Resultado
  private JPopupMenu menuNotificacao = new JPopupMenu();
  private JMenuItem  itemResponderNotificacao = new JMenuItem("Responder");
  private JMenuItem  itemVisualizarNotificacao = new JMenuItem("Visualizar");
  private JMenuItem  itemImprimirNotificacao = new JMenuItem("Imprimir");

  /**
   * Indexes 0 to 5 follow the six headers of modeloExame in order. Indexes 6 to 10 have no header
   * there.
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
   * These follow the two headers of modeloMultiguia in order.
   */
  private final int COLUNA_MULTIGUIA_CODIGO   = 0;
  private final int COLUNA_MULTIGUIA_DATA     = 1;

  /**
   * statusbuttonNaoEntregue takes one of these two values and starts at BUTTON_ENTREGAR.
   */
  private final int BUTTON_ENTREGAR    = 1;
  private final int BUTTON_NAOENTREGAR = 2;
  private int statusbuttonNaoEntregue = BUTTON_ENTREGAR;

  private int codigoPaciente = -1;

  /**
   * Result codes for a print attempt.
   */
  private final int IMPRESSAO_CANCELADA   = 0;
  private final int IMPRESSAO_OK          = 1;
  private final int IMPRESSAO_REIMPRIMIR  = 2;

  /**
   * Parsed from strings because a long literal written with a leading 0 is octal, and a digit 9
   * there would not compile. "0200900101" parses to 200900101.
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

  private MostrarObservacoes mostrarObservacoes = null;
  private boolean isExibirMultiguia = false;

  private String biometriaPaciente = null;
  private boolean biometriaInformada = false;
  private boolean haExamesParaEntregar = false;
  /**
   * Field initialisers run before the constructor body, so an exception here escapes the
   * constructor's try/catch. The permission is read once when the form is built, and later
   * permission changes are not seen by this field.
   */
  private boolean acessoImprimirDevedora = Acesso.getAcesso(ACESSO_IMPRIMIR_DEVEDORA);
  /**
   * Any integration type other than "N" turns integration on. A null type throws
   * NullPointerException while fields are being set.
   */
  private boolean integrar = !ParametrosGerais.getTipoIntegracao().equals("N");
  private ConvenioService convenioService = new ConvenioService();
  /**
   * Built with the branch code known at construction. Changing the branch afterwards does not
   * rebuild this list.
   */
  private ListaEntregas entregasRealizadas = ListaEntregas.criar(Integer.valueOf(getCodigoFilial()));
  private ExameRequisicaoService exameRequisicaoService = new ExameRequisicaoService();
  private DadosEntregaService dadosEntregaService = DadosEntregaService.criar();
  private DadosEntrega dadosEntrega = null;
  private int contaEntregue;
  private List<String> entregues;
  private int contaImpresso;
  private List<String> impressos;
  private int contaIncompleto;
  
  /**
   * jbInit runs first so the components exist before observations are attached. If it throws,
   * mostrarObservacoes stays null, yet the form is still returned.
   */
  public EntregaResultado() {
    try {
      this.jbInit();
      mostrarObservacoes = MostrarObservacoes.novaInstancia(Laboratorio.getInstancia());
    }
    catch (Exception ex) {
      // Construction errors are shown and logged rather than rethrown, so the caller may receive a
      // partly built form.
      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "EntregaResultado");
    }
  }
  
}

package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.integracao.painelsenhas.LabelSenhaSolicitada;
import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;

/**
 * Reception form for a requisition's material. It holds the exam grid, the patient header, and the
 * print, question, notification, password and cash actions, along with the access codes declared
 * below. It implements the cash and reversal listener interfaces and hands itself to Caixa.
 */
public class ReceberMaterial extends FrmPadrao implements EstornoCaixaListener, CaixaListener {

    private boolean salvarSaldoDevedor = false;
    /**
     * Long.parseLong drops the leading zeros, so this yields 600000. Unlike the codes below, it is
     * static and shared by all instances.
     */
    private static final long ACESSO_PAINEL_ATENDIMENTO = Long.parseLong("0000600000");

    /**
     * With a null layout, each child needs explicit bounds. A component added without setBounds
     * has zero size and does not appear. The same rule holds for every panel built with null
     * below.
     */
    private JPanel panelCentro = new JPanel(null);
    private JTable tableExame = new JTable();
    private JScrollPane scrollExame = new JScrollPane(tableExame);
    private JPanel panelExame = new JPanel(new BorderLayout());
    private JPanel panelLateral = new JPanel();
    private JPanel panelOpcao = new JPanel(null);
    private JPanel panelEntrega = new JPanel(null);
    private JPanel panelCaixa = new JPanel(null);
    private JPanel panelReceber = new JPanel(null);
    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JPanel panelBotaoOpcao = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private JPanel panelCentral = new JPanel(new BorderLayout());
    private JPanel panelInfoRequisicao = new JPanel(null);
    private JPanel panelMultiguia = new JPanel(new BorderLayout());
    /**
     * Only indexes 0 to 5 have headers here. The COLUNA_EXAME_* constants from 6 to 26 address
     * positions past these six headers. Inserting or reordering a header changes what every later
     * index points at.
     */
    private ModeloGridTable modeloExame =
            new ModeloGridTable(new String[]{"Código", "Mat.", "Exame", "Coleta", // 0 a 3
                        "Entrega", "Sit"}); // 4 a 5
    private JButton buttonReceberTodos = new JButton("Receber todos");
    private JButton buttonNovo = new JButton("Novo");
    private JButton buttonSalvar = new JButton("Salvar");
    private JButton buttonCancelar = new JButton("Cancelar");
    private JButton buttonFechar = new JButton("Fechar");
    private JButton buttonBuscaRequisicao = new JButton();
    private JLabel labelUsuario = new JLabel("Usuário:");
    private JLabel labelVUsuario = new JLabel();
    private JLabel labelDataHora = new JLabel("Data/Hora:");
    private JLabel labelVDataHora = new JLabel();
    private JLabel labelRequisicao = new JLabel("Requisição:");
    private TTextField txtCodRequisicao = new TTextField(12, 1);
    private TAvisoLabel labelVPaciente = new TAvisoLabel();
    private JLabel labelIdade = new JLabel("Idade:");
    private JLabel labelVIdade = new JLabel();
    private JLabel labelSexo = new JLabel("Sexo:");
    private TAvisoLabel labelVSexo = new TAvisoLabel();
    private JLabel labelNasc = new JLabel("Data Nasc.:");
    private JLabel labelVNasc = new JLabel();
    private JLabel labelConvenio = new JLabel("Convênio:");
    private JLabel labelVConvenio = new JLabel();
    private JLabel labelMedico = new JLabel("Médico:");
    private JLabel labelVMedico = new JLabel();
    private JLabel lblDataPrevista = new JLabel("Data prevista");
    private TTextField txtDataPrevista = new TTextField(10, 4);
    private JLabel lblHoraPrevista = new JLabel("Hora prevista");
    private TTextField txtHoraPrevista = new TTextField(5, 6);
    private JCheckBox checkAvisar = new JCheckBox("Avisar paciente");
    private JButton buttonBuscaDataPrevista = new JButton("");
    private JButton buttonExterno = new JButton("Mat. Externo");
    private JButton buttonIncorreto = new JButton("Prep. Incorreto");
    private JButton buttonPergunta = new JButton("Perguntas ▼");
    private JButton buttonNotificacao = new JButton("Notificação");
    private JButton buttonEntrega = new JButton("Data entrega");
    private JButton buttonImprimir = new JButton("Imprimir ▼");
    private JButton buttonDataColeta = new JButton("Data Coleta");
    private JLabel labelSaldo = new JLabel("Saldo: ");
    private JButton buttonCaixa = new JButton("Caixa");
    private JPopupMenu menuImprimir = new JPopupMenu();
    private JMenuItem itemImprimirComprovante = new JMenuItem("Comprovante");
    private JMenuItem itemImprimirRecibo = new JMenuItem("Recibo");
    private JMenuItem itemImprimirCapa = new JMenuItem("Capa");
    private JMenuItem itemImprimirAnexo = new JMenuItem("Anexo de faturamento");
    private JMenuItem itemImprimirMapa = new JMenuItem("Mapa");
    private JMenuItem itemImprimirMapaSel = new JMenuItem("Mapa (selecionado)");
    private JMenuItem itemImprimirTriagem = new JMenuItem("Etiqueta de triagem");
    private JMenuItem itemImprimirColeta = new JMenuItem("Etiqueta de coleta");
    private JMenuItem itemImprimirTriagemSel = new JMenuItem("Etiqueta de triagem (selecionado)");
    private JMenuItem itemImprimirColetaSel = new JMenuItem("Etiqueta de coleta (selecionado)");
    private JMenuItem itemImprimirAtestadoPaciente = new JMenuItem("Atestado paciente");
    private JMenuItem itemImprimirAtestadoAcompanhante = new JMenuItem("Atestado acompanhante");
    private JMenuItem itemImprimirProtocoloDestino = new JMenuItem("Protocolo de destino");
    private JMenuItem itemImprimirCarteira = new JMenuItem("Carteira");
    private JMenuItem itemImprimirAutorizacao = new JMenuItem("Autorização");
    private JMenuItem itemImprimirAnexoCobranca = new JMenuItem("Anexo de cobrança");
    private JMenuItem itemImprimirRecepcaoAmostra = new JMenuItem("Recepção de amostra");
    private JMenu itemTermoConsentimento = new JMenu("Termo de consentimento");
    private JPopupMenu menuPerguntas = new JPopupMenu();
    private JMenuItem itemResponder = new JMenuItem("Responder");
    private JMenuItem itemVisualizar = new JMenuItem("Visualizar");
    private JPopupMenu menuNotificacao = new JPopupMenu();
    private JMenuItem itemResponderNotificacao = new JMenuItem("Responder");
    private JMenuItem itemVisualizarNotificacao = new JMenuItem("Visualizar");
    private JMenuItem itemImprimirNotificacao = new JMenuItem("Imprimir");
    private JPopupMenu menuOpcoes = new JPopupMenu();
    private JButton buttonOpcoes = new JButton("Opções ▼");
    private JMenuItem itemSolictarTempoDiurese = new JMenuItem("Tempo de diurese");
    private JMenuItem itemSolictarVolumeDiurese = new JMenuItem("Volume de diurese");
    private JPopupMenu menuSenha = new JPopupMenu();
    private final JMenuItem itemSolicitarAtendimento = new JMenuItem("Solicitar Atendimento");
    private final JMenuItem itemSolicitarFila = new JMenuItem("Solicitar Fila");
    private final JMenuItem itemRepetirUltimaSenha = new JMenuItem("Repetir Última Senha");
    private final JMenuItem itemChamarPacientePorNome = new JMenuItem("Chamar Paciente pelo Nome");
    private JMenuItem itemUtilizarSenha = new JMenuItem();
    private JButton buttonSenha = new JButton("Senha ▼");
    private ButtonGroup groupSituacoes = new ButtonGroup();
    private JRadioButton buttonRecoleta = ComponenteFactory.novoJRadioButton(Tipos.tipoSituacaoExame("R"), '\0', null, null, null);
    private JRadioButton buttonFaltaMaterial = ComponenteFactory.novoJRadioButton(Tipos.tipoSituacaoExame("F"), 'l', null, null, null);
    private JRadioButton buttonAColetar = ComponenteFactory.novoJRadioButton(Tipos.tipoSituacaoExame("T"), 'o', null, null, null);
    private JRadioButton buttonReceber = ComponenteFactory.novoJRadioButton("Receber", 'b', null, null, null);
    JPanel panelSituacoes = new JPanel(new GridLayout(2, 2));

    private TTextField textFilial = new TTextField(5, 1);
    private JLabel labelFilial = ComponenteFactory.novoJLabel("Filial:", 'l', null, textFilial);
    private JButton buttonFilial = ComponenteFactory.novoJButton(
            new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    pesquisarFilial();

                }
            }, true);

    private JLabel labelFoto = new JLabel();
    private JPanel panelFotoPaciente = new JPanel(new BorderLayout());
    private JLabel labelCamera = new JLabel(ImagemUtils.carregaImagemEvtevex("cam.gif"));
    private ImageIcon fotoPaciente = null;
    private int codigoPaciente = -1;
    private JTable tableMultiguia = new JTable();
    private JScrollPane scrollMultiguia = new JScrollPane(tableMultiguia);
    /**
     * Headers and widths pair by position: "Código" gets 60 and "Data" gets 0. The
     * COLUNA_MULTIGUIA_* indexes 2 to 8 go past these two headers.
     */
    private ModeloGridTable modeloMultiguia = new ModeloGridTable(new String[]{"Código", "Data"}, new int[]{60, 0},
            tableMultiguia);
    private final LabelSenhaSolicitada lblSenhaGerada = new LabelSenhaSolicitada(true);
    /**
     * Column indexes into the multiguia model's rows. Only 0 and 1 have headers.
     */
    private final int COLUNA_MULTIGUIA_CODIGO_REQUISICAO = 0;
    private final int COLUNA_MULTIGUIA_DATA_REQUISICAO = 1;
    private final int COLUNA_MULTIGUIA_MODELO_EXAMES = 2;
    private final int COLUNA_MULTIGUIA_CONVENIO = 3;
    private final int COLUNA_MULTIGUIA_MEDICO = 4;
    private final int COLUNA_MULTIGUIA_DATA_PREVISTA = 5;
    private final int COLUNA_MULTIGUIA_HORA_PREVISTA = 6;
    private final int COLUNA_MULTIGUIA_AVISAR_PACIENTE = 7;
    private final int COLUNA_MULTIGUIA_ENTREGA_MANUAL = 8;
    private boolean isExibirMultiguia = false;
    private boolean isExibirAlertas = false;
    private int status = 1;
    private double saldo = 0.00;
    /**
     * Caixa receives this form while the field initializers are still running, before the
     * constructor body and jbInit. Anything read from the form at that point sees only the fields
     * declared above. Fields declared later still hold null, false or 0.
     */
    private Caixa caixa = new Caixa(this);
    private DadosConvenios convenio;
    private DadosConvenios convenioRepasse = null;
    private String tempoJejum = "";
    private String tempoDum = "";
    private Double volume = 0.0;
    private String tempo = "";
    private boolean dumObrigatorio = false;
    private boolean dumNaoInformado = false;
    private boolean jejumNaoInformado = false;
    private boolean deviaGuiaRepasse = false;
    // Numero da coluna na tabela de exames
    private final int COLUNA_EXAME_CODIGO = 0;
    private final int COLUNA_EXAME_MATERIAL = 1;
    private final int COLUNA_EXAME_DESCRICAO = 2;
    private final int COLUNA_EXAME_COLETA = 3;
    private final int COLUNA_EXAME_ENTREGA = 4;
    private final int COLUNA_EXAME_SITUACAO = 5;
    private final int COLUNA_EXAME_DADOS_EXAMES = 6;
    private final int COLUNA_EXAME_USRCOLETA = 7;
    private final int COLUNA_EXAME_EXTERNO = 8;
    private final int COLUNA_EXAME_PERGUNTA = 9;
    private final int COLUNA_EXAME_GRAVAR = 10;
    private final int COLUNA_EXAME_JEJUM = 11;
    private final int COLUNA_EXAME_SITUACAO_ORIGINAL = 12;
    private final int COLUNA_EXAME_RECOLETA = 13;
    private final int COLUNA_EXAME_USRRECOLETA = 14;
    private final int COLUNA_EXAME_MOTIVO_RECOLETA = 15;
    private final int COLUNA_EXAME_AVISAR_ENTREGA = 16;
    private final int COLUNA_EXAME_TEMPO_DIURESE = 17;
    private final int COLUNA_EXAME_VOLUME_DIURESE = 18;
    private final int COLUNA_EXAME_CODIGO_MOTIVO_RECOLETA = 19;
    private final int COLUNA_ACAO_CANCELAR_RECOLETA = 20;
    private final int COLUNA_EXAME_PREPARO_INCORRETO = 21;
    private final int COLUNA_EXAME_USUARIO_PREPARO_INCORRETO = 22;
    private final int COLUNA_EXAME_MOTIVO_PREPARO_INCORRETO = 23;
    private final int COLUNA_EXAME_NOTIFICACAO = 24;
    private final int COLUNA_EXAME_RESPONDEU = 25;
    private final int COLUNA_EXAME_INTEGRACAO = 26;
    // acessos individuais
    private final long ACESSO_ALTERAR_DESCONTO = Long.parseLong("0200700103");
    private final long ACESSO_ALTERAR_ACRESCIMO = Long.parseLong("0200700104");
    private final long ACESSO_MOVIMENTAR_CAIXA = Long.parseLong("0200700105");
    private final long ACESSO_ALTERAR_RESPOSTA = Long.parseLong("0200700106");
    private final long CONTEM_RESPOSTA_PERGUNTA = Long.parseLong("0200700137");
    private String perguntaExame;
    private DadosExames perguntaExameMatCol;
    private final long ACESSO_IMPRIMIR_COMPROVANTE = Long.parseLong("0200700107");
    private final long ACESSO_IMPRIMIR_RECIBO = Long.parseLong("0200700108");
    private final long ACESSO_IMPRIMIR_CAPA = Long.parseLong("0200700109");
    private final long ACESSO_IMPRIMIR_CARTEIRA = Long.parseLong("0200700110");
    private final long ACESSO_IMPRIMIR_MAPA = Long.parseLong("0200700111");
    private final long ACESSO_IMPRIMIR_ETQ_TRIAGEM = Long.parseLong("0200700112");
    private final long ACESSO_IMPRIMIR_ETQ_COLETA = Long.parseLong("0200700113");
    private final long ACESSO_IMPRIMIR_ATESTADO_PACIENTE = Long.parseLong("0200700114");
    private final long ACESSO_IMPRIMIR_ATESTADO_ACOMPANHANTE = Long.parseLong("0200700115");
    private final long ACESSO_IMPRIMIR_ANEXO = Long.parseLong("0200700116");
    private final long ACESSO_ALTERAR_DATA_CAIXA = Long.parseLong("0200700117");
    private final long ACESSO_ALTERAR_CONTA_CAIXA = Long.parseLong("0200700118");
    private final long ACESSO_ESTORNAR_PAGAMENTO = Long.parseLong("0200700119");
    private final long ACESSO_MOVIMENTAR_SEM_PAGAMENTO = Long.parseLong("0200700120");
    private final long ACESSO_IMPRIMIR_PROTOCOLO_DESTINO = Long.parseLong("0200700121");
    private final long ACESSO_IMPRIMIR_AUTORIZACAO = Long.parseLong("0200700122");
    private final long ACESSO_ESTORNO_REPASSE_CAIXA = Long.parseLong("0200700123");
    private final long ACESSO_SALVAR_SEM_PAGADOR = Long.parseLong("0200700124");
    private final long ACESSO_ALTERAR_DATA_ENTREGA_TODOS_EXAMES = Long.parseLong("0200700125");
    private final long ACESSO_MUDAR_FILIAL = Long.parseLong("0200700126");
    private final long ACESSO_IMPRIMIR_ETQ_TRIAGEM_SEL = Long.parseLong("0200700127");
    private final long ACESSO_IMPRIMIR_ETQ_COLETA_SEL = Long.parseLong("0200700128");
    private final long ACESSO_IMPRIMIR_ANEXO_COBRANCA = Long.parseLong("0200700129");
    private final long ACESSO_IMPRIMIR_RECEPCAO_AMOSTRA = Long.parseLong("0200700131");
    private final long ACESSO_OCULTAR_AVISAR = Long.parseLong("0200700132");
    private final long ACESSO_SOLICITAR_VOLUME_DIURESE = Long.parseLong("0200700135");
    private final long ACESSO_SOLICITAR_TEMPO_DIURESE = Long.parseLong("0200700134");
    private final long ACESSO_LAB_APOIO = Long.parseLong("0200700130");
    private final long ACESSO_TERMO_CONSENTIMENTO = Long.parseLong("0200700136");

    //Acesso fazer 1 a 1 ou todos
    private final long ACESSO_RECEBER = Long.parseLong("0200700101");
    /**
     * Parsed the same way as the codes above, giving 200700101 and 200700102.
     */
    private final long ACESSO_RECEBER_TODOS = Long.parseLong("0200700102");

    // verificando o acesso para alterar respostas
    private final boolean alterarResposta = Acesso.getAcesso(ACESSO_ALTERAR_RESPOSTA);
    private final boolean acessoLabApoio = Acesso.getAcesso(ACESSO_LAB_APOIO);
    private final String MATERIAL_EXTERNO = "*";
    private Caixa[] registroCaixa;
    // Alterar a data da fatura antes de salvar
    boolean alterarDataFatura = false;
    /**
     * Evaluated once per instance. When the integration type is anything but "N", the
     * short-circuit skips the access check and the branch is shown anyway.
     */
    boolean mostrarFilial = !ParametrosGerais.getTipoIntegracao().equals("N")||Acesso.getAcesso(ACESSO_MUDAR_FILIAL);
    private String integracaoHospital = null;
    
    boolean parametroAColetar = false;
    private Date dataHoraColetaNovosExames = null;
    private boolean isDataEntregaManual = false;
    private String codigoDestino = "";    

    private boolean acaoCancelar = false;

    private String reqPeso = "";
    private String reqAltura = "";
    private boolean obrigaPeso = false;
    private boolean obrigaAltura = false;
    /**
     * This is captured once from buttonPergunta, which must be declared above this field. The
     * timer below compares by reference against this exact object, so it alternates between it and
     * Color.red. Any other foreground set on the button turns back into this color on the next
     * tick.
     */
    private Color foregroundPergunta = buttonPergunta.getForeground();

    // Pisca o botao de perguntas alternando entre vermelho e a cor original
    private Timer chamaAtencaoPerguntas = new Timer(500, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            buttonPergunta.setForeground(buttonPergunta.getForeground() == foregroundPergunta ? Color.red : foregroundPergunta);
        }
    });
    String motivoRecoleta = "";
    int codigoMotivo = 0;

    /**
     * Construtor da classe
     */
    public ReceberMaterial() {
        // A failure inside jbInit is only logged and shown. The constructor still returns, so the
        // instance can be only partly built.
        try {
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ReceberMaterial (153)");
        }
    }
}

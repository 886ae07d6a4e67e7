/*
 * Swing screen that records, exam by exam, how the material of a lab requisition was received:
 * collected (blank situation), to collect (T), missing material (F) or recollect (R), together
 * with delivery dates, questions, notifications, cashier data and printouts. Typing a code loads
 * the requisition header and its exams from the database into modeloMultiguia, one row per guia,
 * each holding its own exam ModeloGridTable in column 2. carregarRequisicao copies one guia into
 * modeloExame, the table being edited, and gravaInformacaoRequisicao copies edits back. The
 * situation buttons and dialogs change modeloExame cells and set the save flag in column 10.
 * salvar walks every guia, asks recollect motives, writes the cashier and the requisicao and
 * examerequisicao updates, queues export and hospital integration records, and commits through
 * Conexao.arquivaSQL or rolls back with anulaSQL, while the status field (1 idle, 3 loaded)
 * decides what controlaCampos enables.
 */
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
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.informacao.InfoExame;
import evtevex.comum.informacao.InfoRequisicao;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.recepcao.requisicao.TermoConsentimentoImpressaoAutomatica;
import evtevex.laboratorio.recepcao.util.AlterarDataEntrega;
import evtevex.laboratorio.recepcao.util.MostraCaixa;
import evtevex.laboratorio.recepcao.util.SolicitarMotivoPrepIncorreto;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.ImprimirTermoConsentimento;
import evtevex.service.cadastro.auxiliares.TermoConsentimentoService;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import evtevex.comum.Pesquisas;
import evtevex.integracao.painelsenhas.ChamadaPaciente;
import evtevex.integracao.painelsenhas.InformacaoSenha;
import evtevex.integracao.painelsenhas.PainelSenhas;
import evtevex.integracao.painelsenhas.SolicitarFila;
import evtevex.integracao.painelsenhas.dto.FilaTotemDTO;
import evtevex.integracao.painelsenhas.dto.SenhaGeradaDTO;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.componente.CampoDigitacao;
import evtevex.laboratorio.digitacao.componente.CampoListaDigitacao;
import evtevex.laboratorio.impressao.componente.TextoEstatico;
import evtevex.util.ArraysUtil;
import evtevex.util.tabela.Registro;
import java.util.Hashtable;
import javax.swing.SwingUtilities;
import evtevex.comum.informacao.InfoPerguntaExameRequisicao;
import evtevex.laboratorio.impressao.Documento;
import evtevex.laboratorio.recepcao.util.SolicitarDUM;
import evtevex.laboratorio.recepcao.util.SolicitarJejum;
import evtevex.laboratorio.recepcao.util.SolicitarPesoAltura;
import evtevex.laboratorio.recepcao.util.SolicitarTempoDiurese;
import evtevex.laboratorio.recepcao.util.SolicitarVolume;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.Collections;
import javax.swing.JFrame;
import evtevex.laboratorio.util.impressao.notificacao.NotificacaoService;
import evtevex.apoio.util.Util;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.sistemas.ghosp.IntegracaoHospitalGHosp;
import evtevex.integracaohospitais.sistemas.sigh.IntegracaoHospitalSigh;
import evtevex.integracaohospitais.util.FabricaIntegracaoHospital;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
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
import evtevex.laboratorio.util.interfaceamento.ExportarInterface;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.StringUtil;
import java.math.BigDecimal;
import evtevex.service.cadastro.ConvenioService;
import java.awt.Image;
import javax.swing.JOptionPane;
import org.apache.commons.codec.binary.Base64;
import evtevex.laboratorio.recepcao.util.DataColeta;
import evtevex.laboratorio.recepcao.util.DialogoDataColeta;
import java.awt.Window;

public class ReceberMaterial extends FrmPadrao implements EstornoCaixaListener, CaixaListener {

    private boolean salvarSaldoDevedor = false;
    /**
     * Parses to 600000; possuiAcesso tests it, so the Senha button and its password-panel menu are
     * added to the screen only for users who hold it.
     */
    private static final long ACESSO_PAINEL_ATENDIMENTO = Long.parseLong("0000600000");

    /**
     * Null layout: every child is placed by hand in posicionaComponentes, which the resize
     * listener runs again whenever this panel changes size, so bounds set elsewhere are
     * overwritten on the next resize.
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
     * Only the first six columns get headers, but each row added to this model carries 27 values
     * laid out as the COLUNA_EXAME_* constants list; the code reads and writes them by literal
     * index, so a new value has to be appended at the end of the row array built in carregarExame
     * to keep every other index valid.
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
    private TTextField txtCodRequisicao = new TTextField(12, TTextField.INTEIRO);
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
    private TTextField txtDataPrevista = new TTextField(10, TTextField.DATA);
    private JLabel lblHoraPrevista = new JLabel("Hora prevista");
    private TTextField txtHoraPrevista = new TTextField(5, TTextField.HORA);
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
    /**
     * Each situation button is labelled by Tipos.tipoSituacaoExame for its code (R recollect, F
     * missing material, T to collect); the Receber button stands for the blank situation, meaning
     * the material has arrived.
     */
    private JRadioButton buttonRecoleta = ComponenteFactory.novoJRadioButton(Tipos.tipoSituacaoExame("R"), '\0', null, null, null);
    private JRadioButton buttonFaltaMaterial = ComponenteFactory.novoJRadioButton(Tipos.tipoSituacaoExame("F"), 'l', null, null, null);
    private JRadioButton buttonAColetar = ComponenteFactory.novoJRadioButton(Tipos.tipoSituacaoExame("T"), 'o', null, null, null);
    private JRadioButton buttonReceber = ComponenteFactory.novoJRadioButton("Receber", 'b', null, null, null);
    /**
     * Two-by-two grid of the four situation buttons; they share groupSituacoes, so only one can
     * appear selected and clearSelection leaves none chosen.
     */
    JPanel panelSituacoes = new JPanel(new GridLayout(2, 2));

    private TTextField textFilial = new TTextField(5, TTextField.INTEIRO);
    private JLabel labelFilial = ComponenteFactory.novoJLabel("Filial:", 'l', null, textFilial);
    /**
     * Search button beside the branch field; pesquisarFilial fills textFilial with the branch
     * chosen in the search and puts focus back on the field.
     */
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
    /**
     * Patient photo decoded from the base64 pac_foto column; while it is non-null the camera icon
     * is shown next to the patient name and hovering over the icon pops the full image up through
     * showFotoPaciente.
     */
    private ImageIcon fotoPaciente = null;
    /**
     * Patient code of the loaded requisition, -1 when nothing is loaded; getDadosPagador queries
     * the payer with it and the consent-term printouts pass it on as text.
     */
    private int codigoPaciente = -1;
    private JTable tableMultiguia = new JTable();
    private JScrollPane scrollMultiguia = new JScrollPane(tableMultiguia);
    /**
     * One row per loaded guia, nine values in the order of the COLUNA_MULTIGUIA_* constants though
     * only code and date have headers; column 2 holds that guia's exam ModeloGridTable and columns
     * 5 to 8 its general delivery date, time, notify-patient flag and manual-date flag.
     */
    private ModeloGridTable modeloMultiguia = new ModeloGridTable(new String[]{"Código", "Data"}, new int[]{60, 0},
            tableMultiguia);
    private final LabelSenhaSolicitada lblSenhaGerada = new LabelSenhaSolicitada(true);
    private final int COLUNA_MULTIGUIA_CODIGO_REQUISICAO = 0;
    private final int COLUNA_MULTIGUIA_DATA_REQUISICAO = 1;
    private final int COLUNA_MULTIGUIA_MODELO_EXAMES = 2;
    private final int COLUNA_MULTIGUIA_CONVENIO = 3;
    private final int COLUNA_MULTIGUIA_MEDICO = 4;
    private final int COLUNA_MULTIGUIA_DATA_PREVISTA = 5;
    private final int COLUNA_MULTIGUIA_HORA_PREVISTA = 6;
    private final int COLUNA_MULTIGUIA_AVISAR_PACIENTE = 7;
    private final int COLUNA_MULTIGUIA_ENTREGA_MANUAL = 8;
    /**
     * Becomes true when the user accepts the multi-guia question; it shows the Requisições list
     * and makes header edits and cashier state be kept per guia instead of only on screen.
     */
    private boolean isExibirMultiguia = false;
    /**
     * Set after the first header is read, so the no-guia and card-to-print warnings appear once
     * per load and not again for each extra guia; limpaCampos turns it off.
     */
    private boolean isExibirAlertas = false;
    /**
     * Screen state read by controlaCampos: 1 means nothing loaded (Novo and Fechar usable) and 3
     * means exams are loaded and editable; carregarExame sets 3, while cancelar, novo and
     * limpaCampos return it to 1.
     */
    private int status = 1;
    /**
     * Amount still owed, shown in labelSaldo; the cashier handler forces it to 0 when a transfer
     * convenio is selected in the cashier.
     */
    private double saldo = 0.00;
    /**
     * Cashier of the requisition in single-guia mode; the loaders replace it with a fresh Caixa,
     * and salvar falls back to it whenever no savable per-guia cashier is stored.
     */
    private Caixa caixa = new Caixa(this);
    /**
     * Convenio of the loaded requisition, assigned while its cashier is loaded; the delivery-date
     * calculations, Ctrl+H exam info and notification layout read it, so those actions expect a
     * cashier load to have run first.
     */
    private DadosConvenios convenio;
    /**
     * Transfer convenio recorded on the requisition when it was loaded; when it is set but the
     * cashier no longer selects a transfer convenio, salvar writes null to every exr_*repasse
     * column of each flagged row.
     */
    private DadosConvenios convenioRepasse = null;
    /**
     * Fasting interval, DUM date, diuresis volume and diuresis time are asked once per requisition
     * and reused for each further row that is received, until limpaCampos clears them back to
     * empty and 0.
     */
    private String tempoJejum = "";
    private String tempoDum = "";
    private Double volume = 0.0;
    private String tempo = "";
    /**
     * Whether the exam being received demands the DUM date; the Receber handler reloads it first
     * from the selected exam and then from each row of the group.
     */
    private boolean dumObrigatorio = false;
    /**
     * Turns true once the DUM dialog was closed as not informed; from then on no further DUM
     * prompt appears for this requisition until the screen is cleared.
     */
    private boolean dumNaoInformado = false;
    /**
     * Same rule for fasting: once the user declares it not informed, receiving more rows skips the
     * fasting prompt.
     */
    private boolean jejumNaoInformado = false;
    private boolean deviaGuiaRepasse = false;
    // Numero da coluna na tabela de exames
    private final int COLUNA_EXAME_CODIGO = 0;
    private final int COLUNA_EXAME_MATERIAL = 1;
    private final int COLUNA_EXAME_DESCRICAO = 2;
    private final int COLUNA_EXAME_COLETA = 3;
    private final int COLUNA_EXAME_ENTREGA = 4;
    private final int COLUNA_EXAME_SITUACAO = 5;
    /**
     * Holds the row's DadosExames object, just as column 1 holds a DadosMaterial whose getCodigo
     * identifies the material in every update and in the same-material grouping.
     */
    private final int COLUNA_EXAME_DADOS_EXAMES = 6;
    private final int COLUNA_EXAME_USRCOLETA = 7;
    private final int COLUNA_EXAME_EXTERNO = 8;
    private final int COLUNA_EXAME_PERGUNTA = 9;
    /**
     * Save flag: salvar writes an examerequisicao update only for rows where this is true, so
     * every edit to a row must also set it or the change is lost.
     */
    private final int COLUNA_EXAME_GRAVAR = 10;
    private final int COLUNA_EXAME_JEJUM = 11;
    /**
     * Situation as read from the database; the recollect-lock checks, the fatura-date rule and the
     * delivery-date apply-to-all filter compare against it rather than the edited situation.
     */
    private final int COLUNA_EXAME_SITUACAO_ORIGINAL = 12;
    private final int COLUNA_EXAME_RECOLETA = 13;
    private final int COLUNA_EXAME_USRRECOLETA = 14;
    private final int COLUNA_EXAME_MOTIVO_RECOLETA = 15;
    private final int COLUNA_EXAME_AVISAR_ENTREGA = 16;
    private final int COLUNA_EXAME_TEMPO_DIURESE = 17;
    private final int COLUNA_EXAME_VOLUME_DIURESE = 18;
    private final int COLUNA_EXAME_CODIGO_MOTIVO_RECOLETA = 19;
    /**
     * Set when the recollect-motive dialog is cancelled; salvar then writes no situation update
     * for that row.
     */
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
    /**
     * Last text returned by the questions dialog, stored whatever button closed it.
     */
    private String perguntaExame;
    /**
     * Scratch reference reassigned by isContemPergunta for each exam it checks.
     */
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
    private final long ACESSO_RECEBER_TODOS = Long.parseLong("0200700102");

    // verificando o acesso para alterar respostas
    private final boolean alterarResposta = Acesso.getAcesso(ACESSO_ALTERAR_RESPOSTA);
    /**
     * Read once when the screen is built; getSqlRequisicao then adds the con_apoiado filters for
     * users who hold it, and the requisition search receives the same code as a flag.
     */
    private final boolean acessoLabApoio = Acesso.getAcesso(ACESSO_LAB_APOIO);
    /**
     * Marker kept in column 8 for external material; salvar turns a row holding it into
     * exr_matexterno = true and anything else into false.
     */
    private final String MATERIAL_EXTERNO = "*";
    /**
     * Cashier per guia, indexed like the rows of modeloMultiguia; it is created with one slot per
     * code when the multi-guia question is accepted and stays null otherwise, and each use in this
     * class first checks isExibirMultiguia or null.
     */
    private Caixa[] registroCaixa;
    // Alterar a data da fatura antes de salvar
    boolean alterarDataFatura = false;
    /**
     * The branch field is offered when the integration type is not N or the user may change
     * branch; otherwise getCodigoFilial falls back to the user's default branch.
     */
    boolean mostrarFilial = !ParametrosGerais.getTipoIntegracao().equals("N")||Acesso.getAcesso(ACESSO_MUDAR_FILIAL);
    /**
     * req_integracaohospital of the requisition; a non-empty value is what enables the GHosp and
     * both TASY steps in salvar.
     */
    private String integracaoHospital = null;
    
    /**
     * True only when the local parameter marcarAColetar is exactly 1; it decides whether the A
     * coletar button is visible on a cleared screen and whether it is enabled for T rows.
     */
    boolean parametroAColetar = false;
    /**
     * Shared collection timestamp, fixed by the first situation change or by salvar, and written
     * as exr_datamaterial for every T row; received rows that carry their own date overwrite it
     * during the save, so later received rows without a date take the last one seen.
     */
    private Date dataHoraColetaNovosExames = null;
    /**
     * True when the general delivery date was typed or picked by hand, or was stored so;
     * verificaMaiorEntrega then stops replacing it silently and may ask first.
     */
    private boolean isDataEntregaManual = false;
    /**
     * des_codigo of the requisition, passed to ExameUtil.calculaDataEntrega for every
     * delivery-date calculation.
     */
    private String codigoDestino = "";    

    /**
     * Set when a recollect-motive dialog is cancelled during salvar; Novo clears it.
     */
    private boolean acaoCancelar = false;

    /**
     * Weight and height as stored on the requisition; pedirPesoAltura replaces them and salvar
     * writes them back as req_peso and req_altura.
     */
    private String reqPeso = "";
    private String reqAltura = "";
    /**
     * Whether the exam-material pairs demand weight or height; carregarExame overwrites them for
     * each row it reads, so they end with the values of the last row loaded.
     */
    private boolean obrigaPeso = false;
    private boolean obrigaAltura = false;
    /**
     * Colour of the Perguntas button captured before the blink timer ever runs, so the timer has a
     * colour to alternate back to.
     */
    private Color foregroundPergunta = buttonPergunta.getForeground();

    // Pisca o botao de perguntas alternando entre vermelho e a cor original
    private Timer chamaAtencaoPerguntas = new Timer(500, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Compares by reference with the saved colour: any other colour counts as the off
            // state and the next tick, every 500 ms, turns the button red.
            buttonPergunta.setForeground(buttonPergunta.getForeground() == foregroundPergunta ? Color.red : foregroundPergunta);
        }
    });
    String motivoRecoleta = "";
    /**
     * Code chosen in the recollect-motive dialog; salvar writes mrc_codigo only while it is above
     * 0, and limpaCampos does not reset it, so it carries over to later rows that got no dialog.
     */
    int codigoMotivo = 0;

    /**
     * Construtor da classe
     */
    public ReceberMaterial() {
        // A failure while building the screen is only reported through ErrorLogger, leaving
        // whatever part of the panel was already assembled.
        try {
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ReceberMaterial (153)");
        }
    }


	/**
	 * Builds the whole screen: situation buttons, the print, question, notification, options and
	 * password menus, the absolute-layout panels, two key bindings and every listener; it ends
	 * idle, with status 1 and the requisition field disabled, so Novo must be pressed before a
	 * code can be typed.
	 */
	public void jbInit() throws Exception {
		setName("ReceberMaterial");
		setLayout(new BorderLayout());
		Funcoes.criaBarraDescricao(this, "Recebimento de materiais",
				"Recebimento de materiais", "recepcao/entrega_material.jpg", labelFoto);
		// Both getParametro calls must find the value 1; a missing parameter counts as off.
		parametroAColetar=(ParametrosLocais.getParametro("marcarAColetar")!=null && ParametrosLocais.getParametro("marcarAColetar").equals("1"));

		groupSituacoes.add(buttonRecoleta);
		buttonRecoleta.setName("buttonRecoleta");
		groupSituacoes.add(buttonFaltaMaterial);
		buttonFaltaMaterial.setName("buttonFaltaMaterial");
		groupSituacoes.add(buttonAColetar);
		buttonAColetar.setName("buttonAColetar");
		groupSituacoes.add(buttonReceber);
		buttonReceber.setName("buttonReceber");
		buttonAColetar.setMargin(new Insets(0, 0, 0, 0));
		buttonFaltaMaterial.setMargin(new Insets(0, 0, 0, 0));
		buttonReceber.setMargin(new Insets(0, 0, 0, 0));
		buttonRecoleta.setMargin(new Insets(0, 0, 0, 0));
		buttonFaltaMaterial.setIconTextGap(0);
		buttonAColetar.setIconTextGap(0);
		buttonReceber.setIconTextGap(0);
		buttonRecoleta.setIconTextGap(0);
		panelSituacoes.add(buttonFaltaMaterial);
		panelSituacoes.add(buttonReceber);
		panelSituacoes.add(buttonRecoleta);
		panelSituacoes.add(buttonAColetar);
		// Without the parameter the A coletar button starts hidden; atualizaSituacaoExame still
		// reveals it, disabled, when the selected row is already in T.
		buttonAColetar.setVisible(parametroAColetar);
		panelSituacoes.setBorder(new TitledBorder(""));
		menuOpcoes.setName("menuOpcoes");
		menuOpcoes.add(itemSolictarTempoDiurese);
		itemSolictarTempoDiurese.setName("itemSolictarTempoDiurese");
		menuOpcoes.add(itemSolictarVolumeDiurese);
		itemSolictarVolumeDiurese.setName("itemSolictarVolumeDiurese");
		menuImprimir.setName("menuImprimir");
		menuImprimir.add(itemImprimirComprovante);
		itemImprimirComprovante.setName("itemImprimirComprovante");
		menuImprimir.add(itemImprimirRecibo);
		itemImprimirRecibo.setName("itemImprimirRecibo");
		menuImprimir.add(itemImprimirCapa);
		itemImprimirCapa.setName("itemImprimirCapa");
		menuImprimir.add(itemImprimirCarteira);
		itemImprimirCarteira.setName("itemImprimirCarteira");
		menuImprimir.add(itemImprimirAnexo);
		itemImprimirAnexo.setName("itemImprimirAnexo");
		menuImprimir.add(itemImprimirColeta);
		itemImprimirColeta.setName("itemImprimirColeta");
		menuImprimir.add(itemImprimirTriagem);
		itemImprimirTriagem.setName("itemImprimirTriagem");
		menuImprimir.add(itemImprimirColetaSel);
		itemImprimirColetaSel.setName("itemImprimirColetaSel");
		menuImprimir.add(itemImprimirTriagemSel);
		itemImprimirTriagemSel.setName("itemImprimirTriagemSel");
		menuImprimir.add(itemImprimirMapa);
		itemImprimirMapa.setName("itemImprimirMapa");
		menuImprimir.add(itemImprimirMapaSel);
		itemImprimirMapaSel.setName("itemImprimirMapaSel");
		menuImprimir.add(itemImprimirAtestadoPaciente);
		itemImprimirAtestadoPaciente.setName("itemImprimirAtestadoPaciente");
		menuImprimir.add(itemImprimirAtestadoAcompanhante);
		itemImprimirAtestadoAcompanhante.setName("itemImprimirAtestadoAcompanhante");
		menuImprimir.add(itemImprimirProtocoloDestino);
		itemImprimirProtocoloDestino.setName("itemImprimirProtocoloDestino");
		menuImprimir.add(itemImprimirAutorizacao);
		itemImprimirAutorizacao.setName("itemImprimirAutorizacao");
		menuImprimir.add(itemImprimirAnexoCobranca);
		itemImprimirAnexoCobranca.setName("itemImprimirAnexoCobranca");

		menuSenha.setName("menuSenha");
		menuSenha.add(itemSolicitarAtendimento);
		itemSolicitarAtendimento.setName("itemSolicitarAtendimento");
		menuSenha.add(itemSolicitarFila);
		itemSolicitarFila.setName("itemSolicitarFila");
		menuSenha.add(itemRepetirUltimaSenha);
		itemRepetirUltimaSenha.setName("itemRepetirUltimaSenha");
		menuSenha.add(itemChamarPacientePorNome);
		itemChamarPacientePorNome.setName("itemChamarPacientePorNome");

		//Adiciona controle por filial de acesso ao item de imprimir recepção amostra
		if (Variaveis.tipoFilialPadrao.equals("A")
				&& Acesso.getAcesso(ACESSO_IMPRIMIR_RECEPCAO_AMOSTRA)) {
			menuImprimir.add(itemImprimirRecepcaoAmostra);

			itemImprimirRecepcaoAmostra.setName("itemImprimirRecepcaoAmostra");
		}

		menuImprimir.add(itemTermoConsentimento);
		itemTermoConsentimento.setName("itemTermoConsentimento");

		// One submenu entry per consent-term description returned by TermoConsentimentoService;
		// choosing one prints that term on a new thread for the current branch, requisition and
		// patient, passing the entry text as the term identifier and the term access code.
		List<String> termos = new TermoConsentimentoService().getDescricaoTermos();
		for (String termo : termos) {
			final JMenuItem itemTermo = new JMenuItem(termo);
			itemTermoConsentimento.add(itemTermo);
			itemTermo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable impressaoTermoSelecionado = new ImprimirTermoConsentimento().enviarImpressaoRun(
																									getCodigoFilial(),
																									txtCodRequisicao.getText(),
																									itemTermo.getText(),
																									ACESSO_TERMO_CONSENTIMENTO,
																									String.valueOf(codigoPaciente));
					new Thread(impressaoTermoSelecionado).start();
				}
			});
		}

		menuNotificacao.add(itemResponderNotificacao);
		menuNotificacao.add(itemVisualizarNotificacao);
		menuNotificacao.add(itemImprimirNotificacao);
		
		menuPerguntas.setName("menuPerguntas");
		menuPerguntas.add(itemResponder);
		itemResponder.setName("itemResponder");
		menuPerguntas.add(itemVisualizar);
		itemVisualizar.setName("itemVisualizar");
		JPanel panelBotoesPrincipal = new JPanel(new BorderLayout());
		panelBotaoOpcao.setPreferredSize(new Dimension(350, 18));
		panelBotoesPrincipal.add(panelBotaoOpcao, BorderLayout.WEST);
		panelBotaoOpcao.setName("panelBotaoOpcao");
		panelBotoesPrincipal.add(panelBotoes, BorderLayout.EAST);
		add(panelCentral, BorderLayout.CENTER);
		add(panelBotoesPrincipal, BorderLayout.SOUTH);
		panelExame.add(scrollExame, BorderLayout.CENTER);
		panelCentral.add(panelInfoRequisicao, BorderLayout.NORTH);
		panelCentral.add(panelMultiguia, BorderLayout.WEST);
		panelCentral.add(panelCentro, BorderLayout.CENTER);
		panelMultiguia.add(scrollMultiguia, BorderLayout.CENTER);
		// The branch label, field and search button are added only when mostrarFilial is true;
		// posicionaComponentes also hides them when it is false.
		if (mostrarFilial) {
			panelInfoRequisicao.add(labelFilial);
			panelInfoRequisicao.add(textFilial);
			textFilial.setName("textFilial");
			panelInfoRequisicao.add(buttonFilial);
			buttonFilial.setName("buttonFilial");
		}

		// The Senha button is added to the bottom bar only for users with the password-panel
		// access.
		if (possuiAcesso()) {
			panelBotoes.add(buttonSenha);
			buttonSenha.setName("buttonSenha");
		}
		panelBotoes.add(buttonReceberTodos);
		buttonReceberTodos.setName("buttonReceberTodos");
		panelBotoes.add(buttonNovo);
		buttonNovo.setName("buttonNovo");
		panelBotoes.add(buttonSalvar);
		buttonSalvar.setName("buttonSalvar");
		panelBotoes.add(buttonCancelar);
		buttonCancelar.setName("buttonCancelar");
		panelBotoes.add(buttonFechar);
		buttonFechar.setName("buttonFechar");

		panelBotaoOpcao.add(buttonOpcoes);
		lblSenhaGerada.setVisible(false);
		panelBotaoOpcao.add(lblSenhaGerada);

		panelCentro.add(panelExame);
		panelCentro.add(panelReceber);
		panelCentro.add(panelLateral);
		
		panelReceber.add(labelUsuario);
		panelReceber.add(labelVUsuario);
		panelReceber.add(labelDataHora);
		panelReceber.add(labelVDataHora);
		panelReceber.add(panelSituacoes);
		panelInfoRequisicao.add(labelRequisicao);
		panelInfoRequisicao.add(txtCodRequisicao);
		txtCodRequisicao.setName("txtCodRequisicao");
		panelInfoRequisicao.add(buttonBuscaRequisicao);
		buttonBuscaRequisicao.setName("buttonBuscaRequisicao");
		panelInfoRequisicao.add(labelVPaciente);
		panelInfoRequisicao.add(labelCamera);
		// Type-A branches get no age, sex and birth-date line; posicionaComponentes moves the exam
		// and side panels 20 pixels higher to match.
		if (!Variaveis.tipoFilialPadrao.equals("A")) {
			panelCentro.add(labelIdade);
			panelCentro.add(labelVIdade);
			panelCentro.add(labelSexo);
			panelCentro.add(labelVSexo);
			panelCentro.add(labelNasc);
			panelCentro.add(labelVNasc);
			
		}
		panelCentro.add(labelConvenio);
		panelCentro.add(labelVConvenio);
		panelCentro.add(labelMedico);
		panelCentro.add(labelVMedico);
		// Side column stacked top to bottom: Receber, Opções, Entrega and Caixa; only Entrega has
		// vertical weight and fills both ways, so it absorbs any spare height.
		panelLateral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		panelLateral.add(panelReceber,c);
		c.gridy++;
		panelLateral.add(panelOpcao,c);
		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1;
		panelLateral.add(panelEntrega,c);
		c.gridy++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0;
		panelLateral.add(panelCaixa,c);
		

		panelEntrega.add(lblDataPrevista);
		panelEntrega.add(txtDataPrevista);
		txtDataPrevista.setName("txtDataPrevista");
		panelEntrega.add(lblHoraPrevista);
		panelEntrega.add(txtHoraPrevista);
		txtHoraPrevista.setName("txtHoraPrevista");
		panelEntrega.add(checkAvisar);
		checkAvisar.setName("checkAvisar");
		panelEntrega.add(buttonBuscaDataPrevista);
		buttonBuscaDataPrevista.setName("buttonBuscaDataPrevista");
		panelOpcao.add(buttonExterno);
		buttonExterno.setName("buttonExterno");
		panelOpcao.add(buttonPergunta);
		buttonPergunta.setName("buttonPergunta");
		panelOpcao.add(buttonEntrega);
		buttonEntrega.setName("buttonEntrega");
		panelOpcao.add(buttonImprimir);
		buttonImprimir.setName("buttonImprimir");
		panelOpcao.add(buttonIncorreto);
		buttonIncorreto.setName("buttonIncorreto");
		panelOpcao.add(buttonDataColeta);
		buttonDataColeta.setName("buttonDataColeta");
		panelOpcao.add(buttonNotificacao);
		// Options buttons in a two-column grid inside the null-layout Opções panel: columns at x
		// 10 and 120, rows 30 pixels apart starting at y 20, each 100x25.
		buttonExterno.setBounds(new Rectangle(10, 20, 100, 25));
		buttonPergunta.setBounds(new Rectangle(120, 20, 100, 25));
		buttonEntrega.setBounds(new Rectangle(10, 50, 100, 25));
		buttonImprimir.setBounds(new Rectangle(120, 50, 100, 25));
		buttonIncorreto.setBounds(new Rectangle(10, 80, 100, 25));
		buttonDataColeta.setBounds(new Rectangle(120, 80, 100, 25));
		buttonNotificacao.setBounds(new Rectangle(10, 110, 100, 25));

		
		//Desabilita o prep. incorreto para quem possui este acesso
		if (Acesso.getAcesso(Long.parseLong("0200700139"))) {
			buttonIncorreto.setEnabled(false);
		}
		
		buttonExterno.setMargin(new Insets(2, 2, 2, 2));
		buttonPergunta.setMargin(new Insets(2, 2, 2, 2));
		buttonNotificacao.setMargin(new Insets(2, 2, 2, 2));
		buttonImprimir.setMargin(new Insets(2, 2, 2, 2));
		buttonEntrega.setMargin(new Insets(2, 2, 2, 2));
		buttonIncorreto.setMargin(new Insets(2, 2, 2, 2));
		buttonDataColeta.setMargin(new Insets(2, 2, 2, 2));


		// Saldo label and Caixa button of the cashier panel; the loaders hide the whole panel when
		// the requisition has nothing left to pay.
		panelCaixa.add(labelSaldo);
		panelCaixa.add(buttonCaixa);
		labelSaldo.setBounds(new Rectangle(10, 20, 130, 15));
		labelSaldo.setForeground(Color.RED);
		labelSaldo.setOpaque(true);
		buttonCaixa.setBounds(new Rectangle(140, 16, 80, 25));
		buttonCaixa.setName("buttonCaixa");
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
		Funcoes.imagemPesquisa(buttonBuscaDataPrevista);
		buttonBuscaDataPrevista.setBounds(new Rectangle(111, 30, 20, 20));
		buttonBuscaDataPrevista.setName("buttonBuscaDataPrevista");

		ScreenUtil.setBorda(new Component[] { labelVUsuario, labelVDataHora,
	labelVPaciente, labelVIdade, labelVMedico, labelVConvenio,labelVSexo, labelVNasc}, BorderFactory.createTitledBorder(""));
		// Sets first bounds before the panel has a real size; the resize listener repeats the
		// layout once sizes are known.
		posicionaComponentes();
		// The branch field starts with the user's default branch.
		textFilial.setText(Variaveis.filialPadrao);
		textFilial.setName("textFilial");

		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK, true),
				"INFOREQUISICAO", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (!Funcoes.textoVazio(txtCodRequisicao.getText())) {
					GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) getRootPane().getGlassPane();
					InfoRequisicao info;
					if (getTopLevelAncestor() instanceof java.awt.Frame) {
						info = new InfoRequisicao((java.awt.Frame) getTopLevelAncestor(), glassPaneMensagem);
					} else {
						info = new InfoRequisicao((java.awt.Dialog) getTopLevelAncestor(), glassPaneMensagem);
					}
					info.setRequisicao(getCodigoFilial(), Integer.parseInt(txtCodRequisicao.getText()));
					info.setVisible(true);
					getRootPane().setGlassPane(glassPaneMensagem);
				}
			}
		});
		buttonReceberTodos.setMnemonic('T');
		buttonReceberTodos.setName("buttonReceberTodos");
		buttonNovo.setMnemonic('N');
		buttonNovo.setName("buttonNovo");
		buttonSalvar.setMnemonic('S');
		buttonSalvar.setName("buttonSalvar");
		buttonCancelar.setMnemonic('C');
		buttonCancelar.setName("buttonCancelar");
		buttonFechar.setMnemonic('F');
		buttonFechar.setName("buttonFechar");

		buttonExterno.setMnemonic('r');
		buttonExterno.setName("buttonExterno");
		buttonPergunta.setMnemonic('g');
		buttonPergunta.setName("buttonPergunta");
		buttonEntrega.setMnemonic('t');
		buttonEntrega.setName("buttonEntrega");
		buttonImprimir.setMnemonic('I');
		buttonImprimir.setName("buttonImprimir");
		buttonCaixa.setMnemonic('x');
		buttonCaixa.setName("buttonCaixa");
		buttonNotificacao.setMnemonic('N');
		buttonNotificacao.setName("buttonNotificacao");
		buttonBuscaDataPrevista.setFocusable(false);
		buttonBuscaDataPrevista.setName("buttonBuscaDataPrevista");
		buttonBuscaRequisicao.setFocusable(false);
		buttonBuscaRequisicao.setName("buttonBuscaRequisicao");
		panelExame.setBorder(BorderFactory.createTitledBorder("Exames"));
		panelReceber.setBorder(BorderFactory.createTitledBorder("Receber"));
		panelCaixa.setBorder(BorderFactory.createTitledBorder("Caixa"));
		panelOpcao.setBorder(BorderFactory.createTitledBorder("Opções"));
		panelEntrega.setBorder(BorderFactory.createTitledBorder("Entrega"));
		panelMultiguia.setBorder(BorderFactory.createTitledBorder("Requisições"));
		panelEntrega.setPreferredSize(new Dimension(100, 100));
		panelCaixa.setPreferredSize(new Dimension(100, 50));
		tableMultiguia.setName("tableMultiguia");
		tableMultiguia.setModel(modeloMultiguia);
		tableMultiguia.setRowSelectionAllowed(true);
		// Choosing a guia in the list copies it into the exam table together with its cashier;
		// carregarRequisicao ignores the event when that guia is already the one shown.
		tableMultiguia.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				carregarRequisicao(true, tableMultiguia.getSelectedRow());
			}
		});
		
		tableExame.setName("tableExame");
		tableExame.setModel(modeloExame);
		tableExame.setToolTipText("<html>Ctrl + H - Informações do exame<br>Ctrl + I - Informações da requisição");
		tableExame.setDefaultRenderer(Object.class, new RenderizarReceber());
		Funcoes.imagemPesquisa(buttonBuscaRequisicao);
		// Widths for the six visible columns; the description column is given 0.
		modeloExame.setColumnSize(new int[] { 60, 35, 0, 80, 80, 30 }, tableExame);

		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());


		// Leaves the screen idle with the requisition field disabled.
		controlaCampos(false);
		habilitaMenuOpcoes();
		tableExame.setRowSelectionAllowed(true);
		// Keeps per-row menu state in line with the selection: the authorization print item needs
		// both its access and a non-empty authorization text on the exam, Data Coleta follows the
		// row's situation, and the per-selection print items switch to plural text when more than
		// one row is selected.
		tableExame.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {				
				if (tableExame.getSelectedRow()>-1) {
					DadosExames dados = (DadosExames) modeloExame.getValueAt(tableExame.getSelectedRow(),6);
					itemImprimirAutorizacao.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_AUTORIZACAO) && !Funcoes.textoVazio(dados.getAutorizacao()));
					habilitaDesabilitaDataColeta();
				}
				if (tableExame.getSelectedRows().length>1) {
					itemImprimirTriagemSel.setText("Etiqueta de triagem (selecionados)");
					itemImprimirColetaSel.setText("Etiqueta de coleta (selecionados)");
					itemImprimirMapaSel.setText("Mapa (selecionados)");
				} else {
					itemImprimirTriagemSel.setText("Etiqueta de triagem (selecionado)");
					itemImprimirColetaSel.setText("Etiqueta de coleta (selecionado)");
					itemImprimirMapaSel.setText("Mapa (selecionado)");
				}
			}
		});
		// Picking a date from the calendar counts as a manual delivery date, and the choice is
		// copied into the current guia at once.
		buttonBuscaDataPrevista.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				Funcoes.mostraData(txtDataPrevista, buttonBuscaDataPrevista,
													   panelEntrega, true);
				isDataEntregaManual = true;
				gravaInformacaoRequisicao();
			}
		});

		// Only hides the screen; pending SQL is neither committed nor rolled back here.
		buttonFechar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		buttonCancelar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Throughout this form, NO_OPTION to a type 4
				// message means the user declined.
				if (Funcoes.mensagem(ReceberMaterial.this,
									 "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
					cancelar();
				}
			}
		});

		// Clears the screen and enables the branch and requisition fields for a new code; the
		// recollect-cancel mark is reset too.
		buttonNovo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				novo();
				acaoCancelar = false;
			}
		});

		// With CONTEM_RESPOSTA_PERGUNTA the save is refused while any question in any guia lacks
		// an answer; otherwise it saves directly. salvar(true) also clears the screen after a
		// successful save.
		buttonSalvar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
								
				if (Acesso.getAcesso(CONTEM_RESPOSTA_PERGUNTA)) {
					if (isContemPergunta()) {
						salvar(true);
					}
				} else {
					salvar(true);	
				}
							
			}
		});

		buttonReceberTodos.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				if (Acesso.getAcesso(CONTEM_RESPOSTA_PERGUNTA)) {
					if (isContemPergunta()) {
						receberTodos();
					}
				}  else {
					receberTodos();	
				}
				
			}
		});

		buttonImprimir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuImprimir.show(panelOpcao, buttonImprimir.getX(),
										buttonImprimir.getY()+buttonImprimir.getHeight());
			}
		});

		buttonDataColeta.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				alterarDataColeta();
			}
		});
		
		
		// Abre as opções
		buttonOpcoes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Diuresis options apply only to a selected row whose situation is blank, that is
				// already received; without a selection the tooltip asks for one, and that message
				// replaces the received-only hint. Example: a row in T leaves both items disabled
				// and shows Somente exames coletados.
				int linhaSelecionada = tableExame.getSelectedRow();

				// Captura situação que está na tabela
				String situacaoExame = null;
				if (linhaSelecionada > -1) {
					situacaoExame = modeloExame.getValueAt(linhaSelecionada, 5) != null ? modeloExame.getValueAt(linhaSelecionada, 5).toString() : "";
			    }

				boolean visualizar = (situacaoExame != null && situacaoExame.trim().equalsIgnoreCase(""));
				itemSolictarTempoDiurese.setEnabled(visualizar && Acesso.getAcesso(ACESSO_SOLICITAR_TEMPO_DIURESE));
				itemSolictarVolumeDiurese.setEnabled(visualizar && Acesso.getAcesso(ACESSO_SOLICITAR_VOLUME_DIURESE));
				itemSolictarTempoDiurese.setToolTipText("Adicionar/Alterar o tempo de diurese");
				itemSolictarVolumeDiurese.setToolTipText("Adicionar/Alterar o volume de diurese");

				String msg = null;

				if (!visualizar) {
					msg = "Somente exames coletados";
				}

				if (linhaSelecionada < 0) {
					msg = "Selecione o exame desejado";
				}

				if (!Funcoes.textoVazio(msg) && Acesso.getAcesso(ACESSO_SOLICITAR_TEMPO_DIURESE)) {
			    	itemSolictarTempoDiurese.setToolTipText(msg);
			    }

				if (!Funcoes.textoVazio(msg) && Acesso.getAcesso(ACESSO_SOLICITAR_VOLUME_DIURESE)) {
			    	itemSolictarVolumeDiurese.setToolTipText(msg);
			    }

				menuOpcoes.show(panelBotaoOpcao, buttonOpcoes.getX(),
										  buttonOpcoes.getY()+buttonOpcoes.getHeight());
			}
		});

		panelCentro.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				posicionaComponentes();
			}
		});

		// Second selection listener: refreshes the user, date, situation button, notification
		// button and question controls for the selected row.
		tableExame.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				mostraInfoExame();
			}
		});
		// Ctrl+H opens exam information, casting the top-level window to JFrame; with a material
		// and a loaded convenio both are passed for a priced view, otherwise only the exam, and
		// with no row selected the dialog opens empty.
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_MASK, true),
				"TELA_INFORMACAO_EXAME",new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						InfoExame info = new InfoExame((javax.swing.JFrame)getTopLevelAncestor());
						if (tableExame.getSelectedRow()>-1) {
							DadosExames d = (DadosExames)modeloExame.getValueAt(tableExame.getSelectedRow(),6);
							DadosMaterial m = (DadosMaterial)modeloExame.getValueAt(tableExame.getSelectedRow(),1);
							if (m!=null && convenio != null)
								info.setExame(d,m,convenio);
							else
								info.setExame(d);
						}
						info.setVisible(true);
					}
				});
		buttonAColetar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DadosExames d;
				int linhaPrincipal = tableExame.getSelectedRow(), linha;
				if (linhaPrincipal > -1) {
					d = (DadosExames) modeloExame.getValueAt(linhaPrincipal, 6);
					String situacao = "T"; //A Coletar
					String situacaoAtual = modeloExame.getValueAt(linhaPrincipal, 5) != null ? modeloExame.getValueAt(linhaPrincipal, 5).toString() : "";
					String situacaoOrigem = modeloExame.getValueAt(linhaPrincipal, 12) != null ? modeloExame.getValueAt(linhaPrincipal, 12).toString() : "";

					// Users holding the no-change-recollect access may not move a row whose saved
					// situation is R; the Recoleta button is selected again so the radio group
					// shows the row's real state.
					if (Acesso.getAcesso(getModuloAcessoNaoAlterarRecoleta()) && situacaoOrigem.equals("R")) {
						Funcoes.mensagem(ReceberMaterial.this,
						 "Usuário não possui permissão para alterar a situação de um exame em recoleta!", Funcoes.MENSAGEM_ERRO);
						buttonRecoleta.setSelected(true);
						return;
					}

					// podeAlterarExame allows only moves between blank, T, F and R; anything else
					// is refused with a warning.
					if (!podeAlterarExame(situacaoAtual, situacao)) {
						Funcoes.mensagem(ReceberMaterial.this,
						 "A situação não pode ser alterada",
						 Funcoes.MENSAGEM_AVISO);
						return;
					}
					// Rows with the same material and the same current situation form a group, the
					// selected row included; the user may apply the change to all of them or only
					// to the selected row. Example: three blank exams on one serum tube ask once,
					// and NO leaves just the selected one changed.
					Integer[] linhas = pegaLinhasParaAlterar(linhaPrincipal, situacaoAtual);
					if (linhas.length > 1) {
						if (Funcoes.mensagem(ReceberMaterial.this,
											 "Deseja alterar os outros exames com o mesmo material para a nova situação?",
											 Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
							linhas = new Integer[] {tableExame.getSelectedRow()};
						}
					}

					// The first situation change fixes the collection timestamp that salvar later
					// writes for T rows.
					if (dataHoraColetaNovosExames == null) {
						dataHoraColetaNovosExames = new Date();
					}
					for (int in: linhas) {
						linha = in;
						String situacaoExame = modeloExame.getValueAt(linha, 12) != null ? modeloExame.getValueAt(linha, 12).toString() : "";

						// Inside a group, locked recollect rows are skipped instead of refusing
						// the whole change.
						if (!Acesso.getAcesso(getModuloAcessoNaoAlterarRecoleta()) 
							|| !situacaoExame.equals("R")) {
							labelVUsuario.setText(Variaveis.login);
							labelVDataHora.setText(Funcoes.formataData("dd/MM/yyyy HH:mm",
									new Date()));

							modeloExame.setValueAt(Variaveis.login, linha, 7);
							modeloExame.setValueAt(new Date(), linha, 3);
							modeloExame.setValueAt("T", linha, 5);

							// The fasting interval is filled according to the exam of the selected
							// row, not of each row.
							modeloExame.setValueAt(d.getJejum() ? tempoJejum : "", linha, 11);
							Date dataEntrega = null;
							DadosExames dados = (DadosExames) modeloExame.getValueAt(
									linha, 6);
							DadosMaterial material = (DadosMaterial) modeloExame.getValueAt(
									linha, 1);
							try {
								// The delivery date is recomputed from the current time using the
								// exam's deadline code, the material, the convenio and the
								// destination; a database error is reported and leaves the date
								// null.
								dataEntrega = ExameUtil.calculaDataEntrega(getCodigoFilial(),
										dados.getCodPrazo(),
										dados.getCodigo(), String.valueOf(material.getCodigo()), String.valueOf(convenio.getCodigo()), new Date(), codigoDestino, new Date());
							} catch (SQLException ex) {
								ErrorLogger.mostraMensagem(ReceberMaterial.this,
										ex.getMessage(), ex.getStackTrace(), "ReceberMaterial (450)");
							}
							modeloExame.setValueAt(dataEntrega, linha, 4);
							// Moving to T clears the notify-on-delivery flag and sets the save
							// flag.
							modeloExame.setValueAt(Boolean.valueOf(false), linha, 16);
							modeloExame.setValueAt(true, linha, 10);
						}
					}
					// Recomputes the general delivery date, asking the user only when the local
					// parameter perguntarTrocaDataEntregaGeral is on.
					verificaMaiorEntrega(
							ParametrosLocais.isTrue("perguntarTrocaDataEntregaGeral"), true);
					habilitaDesabilitaDataColeta();
					tableExame.repaint();
					ScreenUtil.requisitarFoco(tableExame);
				}
			}
		});
		buttonRecoleta.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DadosExames d;
				int linhaPrincipal = tableExame.getSelectedRow(), linha;
				if (linhaPrincipal > -1) {
					d = (DadosExames) modeloExame.getValueAt(linhaPrincipal, 6);
					String situacao = "R";
					String situacaoAtual = modeloExame.getValueAt(linhaPrincipal, 5) != null ? modeloExame.getValueAt(linhaPrincipal, 5).toString() : "";
					String situacaoOrigem = modeloExame.getValueAt(linhaPrincipal, 12) != null ? modeloExame.getValueAt(linhaPrincipal, 12).toString() : "";


					// A move to R still needs an editable source situation; there is no
					// recollect-lock check because the row is becoming R.
					if (!podeAlterarExame(situacaoAtual, situacao)) {
						Funcoes.mensagem(ReceberMaterial.this,
						 "A situação não pode ser alterada",
						 Funcoes.MENSAGEM_AVISO);
						return;
					}
					Integer[] linhas = pegaLinhasParaAlterar(linhaPrincipal, situacaoAtual);
					if (linhas.length > 1) {
						if (Funcoes.mensagem(ReceberMaterial.this,
											 "Deseja alterar os outros exames com o mesmo material para a nova situação?",
											 Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
							linhas = new Integer[] {tableExame.getSelectedRow()};
						}
					}
					if (dataHoraColetaNovosExames == null) {
						dataHoraColetaNovosExames = new Date();
					}
					// Recollect records who and when in columns 14 and 13, clears the motive
					// (asked later by salvar), the delivery date, diuresis values and motive code,
					// and resets the cancel flag in column 20 so an earlier cancellation does not
					// stick.
					for (int in: linhas) {
						linha = in;
						labelVUsuario.setText("");
						labelVDataHora.setText("");
						modeloExame.setValueAt(Variaveis.login, linha, 7);
						modeloExame.setValueAt(new Date(), linha, 3);
						modeloExame.setValueAt(Variaveis.login, linha, 14);//LOGIN
						modeloExame.setValueAt(new Date(), linha, 13);//DESTA
						modeloExame.setValueAt(null, linha, 15);//OBS
						modeloExame.setValueAt("R", linha, 5);
						modeloExame.setValueAt(null, linha, 4);
						modeloExame.setValueAt(d.getJejum() ? tempoJejum : "", linha, 11);
						modeloExame.setValueAt(Double.valueOf(0), linha, 18);
						modeloExame.setValueAt("", linha, 17);
						modeloExame.setValueAt(true, linha, 10);
						modeloExame.setValueAt(null, linha, 19);//numetiq
						modeloExame.setValueAt(false, linha, 20);//impetiq
					}
					verificaMaiorEntrega(
							ParametrosLocais.isTrue("perguntarTrocaDataEntregaGeral"), true);
					tableExame.repaint();
					ScreenUtil.requisitarFoco(tableExame);
				}
			}
		});
		buttonFaltaMaterial.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DadosExames d;
				int linhaPrincipal = tableExame.getSelectedRow(), linha;
				if (linhaPrincipal > -1) {
					d = (DadosExames) modeloExame.getValueAt(linhaPrincipal, 6);
					String situacao = "F";
					String situacaoAtual = modeloExame.getValueAt(linhaPrincipal, 5) != null ? modeloExame.getValueAt(linhaPrincipal, 5).toString() : "";
					String situacaoOrigem = modeloExame.getValueAt(linhaPrincipal, 12) != null ? modeloExame.getValueAt(linhaPrincipal, 12).toString() : "";

					// Same recollect lock as in the other situation moves.
					if (Acesso.getAcesso(getModuloAcessoNaoAlterarRecoleta()) && situacaoOrigem.equals("R")) {
						Funcoes.mensagem(ReceberMaterial.this,
						 "Usuário não possui permissão para alterar a situação de um exame em recoleta!", Funcoes.MENSAGEM_ERRO);
						buttonRecoleta.setSelected(true);
						return;
					}
					
					if (!podeAlterarExame(situacaoAtual, situacao)) {
						Funcoes.mensagem(ReceberMaterial.this,
						 "A situação não pode ser alterada",
						 Funcoes.MENSAGEM_AVISO);
						return;
					}
					Integer[] linhas = pegaLinhasParaAlterar(linhaPrincipal, situacaoAtual);
					if (linhas.length > 1) {
						if (Funcoes.mensagem(ReceberMaterial.this,
											 "Deseja alterar os outros exames com o mesmo material para a nova situação?",
											 Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
							linhas = new Integer[] {tableExame.getSelectedRow()};
						}
					}
					// Missing material wipes collection and recollect data, clears the delivery
					// date, turns notify-on-delivery on and resets diuresis values; the general
					// date is then recomputed without a question.
					for (int in: linhas) {
						linha = in;
						String situacaoExame = modeloExame.getValueAt(linha, 12) != null ? modeloExame.getValueAt(linha, 12).toString() : "";
						
						if (!Acesso.getAcesso(getModuloAcessoNaoAlterarRecoleta()) 
							|| !situacaoExame.equals("R")) {
							labelVUsuario.setText("");
							labelVDataHora.setText("");
							modeloExame.setValueAt("", linha, 7);
							modeloExame.setValueAt(null, linha, 3);
							modeloExame.setValueAt("", linha, 14);//LOGIN
							modeloExame.setValueAt(null, linha, 13);//DESTA
							modeloExame.setValueAt("", linha, 15);//OBS

							modeloExame.setValueAt("F", linha, 5);
							modeloExame.setValueAt(null, linha, 4);
							modeloExame.setValueAt(d.getJejum() ? tempoJejum : "", linha, 11);
							modeloExame.setValueAt(true, linha, 16);
							modeloExame.setValueAt(true, linha, 10);
							modeloExame.setValueAt("", linha, 17);
							modeloExame.setValueAt(Double.valueOf(0), linha, 18);
							modeloExame.setValueAt("", linha, 19);//numetiq
						}
					}
					verificaMaiorEntrega(false, true);
					habilitaDesabilitaDataColeta();
					tableExame.repaint();
					ScreenUtil.requisitarFoco(tableExame);
				}
			}
		});
		buttonReceber.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DadosExames d;
				int linhaPrincipal = tableExame.getSelectedRow(), linha;
				if (linhaPrincipal > -1) {
					d = (DadosExames) modeloExame.getValueAt(linhaPrincipal, 6);
					String situacao = "";
					String situacaoAtual = modeloExame.getValueAt(linhaPrincipal, 5) != null ? modeloExame.getValueAt(linhaPrincipal, 5).toString() : "";
					String situacaoOrigem = modeloExame.getValueAt(linhaPrincipal, 12) != null ? modeloExame.getValueAt(linhaPrincipal, 12).toString() : "";

					// Só valida se ele já foi recoletado
					if (Acesso.getAcesso(getModuloAcessoNaoAlterarRecoleta()) && situacaoOrigem.equals("R")) {
						Funcoes.mensagem(ReceberMaterial.this,
						 "Usuário não possui permissão para alterar a situação de um exame em recoleta!", Funcoes.MENSAGEM_ERRO);
						buttonRecoleta.setSelected(true);
						return;
					}
					
					if (!podeAlterarExame(situacaoAtual, situacao)) {
						Funcoes.mensagem(ReceberMaterial.this,
						 "A situação não pode ser alterada",
						 Funcoes.MENSAGEM_AVISO);
						return;
					}
					// Fasting is asked only when the selected exam requires it, the user has not
					// declined it and no interval was given yet; the situation part of the test
					// holds every time here because the target situation is blank.
					if (d.getJejum() && !jejumNaoInformado &&
						(Funcoes.textoVazio(tempoJejum) && Funcoes.textoVazio(situacao))) {
						tempoJejum = pedirJejum(tempoJejum);
					}
					// The DUM date is asked for female patients when the selected exam demands it
					// and none was given or declined before.
					dumObrigatorio = d.getObrigaDUM();
					if (!dumNaoInformado && dumObrigatorio &&
						Funcoes.textoVazio(tempoDum) &&
						Tipos.tipoSexoPorDescricao(labelVSexo.getText()).equals("F")) {
						tempoDum = pedirDum();
					}

					Integer[] linhas = pegaLinhasParaAlterar(linhaPrincipal, situacaoAtual);
					if (linhas.length > 1) {
						if (Funcoes.mensagem(ReceberMaterial.this,
											 "Deseja alterar os outros exames com o mesmo material para a nova situação?",
											 Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
							linhas = new Integer[] {tableExame.getSelectedRow()};
						}
					}
					if (dataHoraColetaNovosExames == null) {
						dataHoraColetaNovosExames = new Date();
					}
					for (int in: linhas) {
						linha = in;
						DadosExames dados = (DadosExames) modeloExame.getValueAt(
								linha, 6);
						DadosMaterial material = (DadosMaterial) modeloExame.getValueAt(
								linha, 1);
						String situacaoExame = modeloExame.getValueAt(linha, 12) != null ? modeloExame.getValueAt(linha, 12).toString() : "";

						if (!Acesso.getAcesso(getModuloAcessoNaoAlterarRecoleta()) 
							|| !situacaoExame.equals("R")) {
							labelVUsuario.setText(Variaveis.login);
							labelVDataHora.setText(Funcoes.formataData("dd/MM/yyyy HH:mm",
									new Date()));

							modeloExame.setValueAt(Variaveis.login, linha, 7);
							modeloExame.setValueAt(new Date(), linha, 3);
							modeloExame.setValueAt("", linha, 5);
							modeloExame.setValueAt(d.getJejum() ? tempoJejum : "", linha, 11);
							modeloExame.setValueAt("", linha, 19);//numetiq
							// Diuresis time and volume are asked against the selected row and then
							// copied into each row of the group whose exam requires them; a value
							// kept from an earlier row is written into an empty selected row
							// without opening the dialog.
							if (dados.getObrigaTempoDiurese()) {
								tempo = pedirTempoDiurese(tempo, linhaPrincipal);
							}
							if (dados.getObrigaVolume()) {
								volume = pedirVolume(volume, linhaPrincipal);
							}
							if (!Funcoes.textoVazio(tempo) && dados.getObrigaTempoDiurese()) {
								modeloExame.setValueAt(tempo, linha, 17);
							}
							if (volume > 0 && dados.getObrigaVolume()) {
								modeloExame.setValueAt(volume, linha, 18);
							}
							Date dataEntrega = null;
							// A row of the group may demand DUM even when the selected exam did
							// not; this second check covers that case.
							if (!dumObrigatorio && !dumNaoInformado) {
								dumObrigatorio = dados.getObrigaDUM();
								if (dumObrigatorio && Funcoes.textoVazio(tempoDum) &&
									Tipos.tipoSexoPorDescricao(labelVSexo.getText()).equals("F")) {
									tempoDum = pedirDum();
								}
							}
							// Received rows get a delivery date computed from the current time.
							try {
								dataEntrega = ExameUtil.calculaDataEntrega(getCodigoFilial(),
										dados.getCodPrazo(),
										dados.getCodigo(), String.valueOf(material.getCodigo()), String.valueOf(convenio.getCodigo()), new Date(), codigoDestino, new Date());
							} catch (SQLException ex) {
								ErrorLogger.mostraMensagem(ReceberMaterial.this,
										ex.getMessage(), ex.getStackTrace(), "ReceberMaterial (430)");
							}
							modeloExame.setValueAt(dataEntrega, linha, 4);
							modeloExame.setValueAt(Boolean.valueOf(false), linha, 16);
							modeloExame.setValueAt(true, linha, 10);
						}
					}
					verificaMaiorEntrega(
							ParametrosLocais.isTrue("perguntarTrocaDataEntregaGeral"), true);
					habilitaDesabilitaDataColeta();
					tableExame.repaint();
					ScreenUtil.requisitarFoco(tableExame);
				}
			}
		});

		// Opens the cashier dialog on the selected guia's stored cashier in multi-guia mode when
		// one exists, otherwise on the main cashier.
		buttonCaixa.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

					caixa.controlaCampos();
					boolean caixaAlterado = false;
					Caixa caixaRequisicao = new Caixa(null);
					salvarSaldoDevedor = false;

					try {
						MostraCaixa mostraCaixa;
						if (isExibirMultiguia && registroCaixa[tableMultiguia.getSelectedRow()] != null) {
							caixaRequisicao = registroCaixa[tableMultiguia.getSelectedRow()];
							mostraCaixa = new MostraCaixa((java.awt.Frame)getTopLevelAncestor(), caixaRequisicao);
							caixaAlterado = true;
						} else {
							mostraCaixa = new MostraCaixa((java.awt.Frame)getTopLevelAncestor(), caixa);
						}

						mostraCaixa.setVisible(true);

						// On OK the edited cashier is kept, per guia in multi-guia mode, and the
						// balance taken from it, or 0 when a transfer convenio is selected; on
						// cancel, a cashier reporting changes is reloaded from the database,
						// dropping the edits.
						if (mostraCaixa.isOK()) {
							if (!caixaAlterado) {
								caixaRequisicao = caixa;
							} 

							if (isExibirMultiguia) {
								registroCaixa[tableMultiguia.getSelectedRow()] = caixaRequisicao;
								saldo = registroCaixa[tableMultiguia.getSelectedRow()].getValorRestante();
								if (registroCaixa[tableMultiguia.getSelectedRow()].getConvenioRepasseSelecionado() != null) {
									saldo = 0.00;
								}
							} else {
								saldo = caixaRequisicao.getValorRestante();
								if (caixaRequisicao.getConvenioRepasseSelecionado() != null) {
									saldo = 0.00;
								}
							}
						} else {
							if (caixa.getCaixaAlterado()) {
								carregaCaixaRequisicao(txtCodRequisicao.getText());
							}
						}
						labelSaldo.setText("Saldo: "+Funcoes.formataDecimal(saldo));
					} catch (Exception ex) {
						ErrorLogger.mostraMensagem(ReceberMaterial.this,
								ex.getMessage(),
								ex.getStackTrace(), "ReceberMaterial (123)");
					}
				}
		});

		txtCodRequisicao.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Loads the requisition only when the code field is not empty, the focus loss is
				// permanent, and focus is not moving to Fechar or Cancelar. That way closing or
				// cancelling never triggers a lookup. processarNumeroTubo() must also accept the
				// value. The focus the field loses when the load disables it loads nothing again.
				if (txtCodRequisicao.isEnabled() && !Funcoes.textoVazio(txtCodRequisicao.getText()) &&
						!e.isTemporary() &&
						e.getOppositeComponent() != buttonFechar &&
						e.getOppositeComponent() != buttonCancelar &&
						processarNumeroTubo(textFilial, txtCodRequisicao)) {
					mostraDadosRequisicao(txtCodRequisicao.getText());
				}
			}
		});
		buttonBuscaRequisicao.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaRequisicao();
			}
		});
		buttonPergunta.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuPerguntas.show(panelOpcao, buttonPergunta.getX(),
										buttonPergunta.getY()+buttonPergunta.getHeight());
			}
		});

		// Answering needs a selected row whose exam has questions; the dialog is opened in answer
		// mode for that row.
		itemResponder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (tableExame.getSelectedRow()>-1) {
					DadosExames dados = (DadosExames) modeloExame.getValueAt(
							tableExame.getSelectedRow(), 6);
					if (!Funcoes.textoVazio(dados.getPerguntas())) {
						mostraPerguntas(dados.getPerguntas(), false,
										tableExame.getSelectedRow());
					}
				}
			}
		});

		// Shows the stored answer of the selected row read-only.
		itemVisualizar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (tableExame.getSelectedRow()>-1) {
					DadosExames dados = (DadosExames) modeloExame.getValueAt(
							tableExame.getSelectedRow(), 6);
					if (dados != null) {
						mostraPerguntas(dados.getRespostaPergunta(), true, tableExame.
										getSelectedRow());
					}
				}
			}
		});
		// With a row selected the dialog starts from that row's stored time, and the shared time
		// is replaced only by a non-empty answer.
		itemSolictarTempoDiurese.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int linha = tableExame.getSelectedRow();
				String tempoAtual;
				if (linha > -1) {
					tempoAtual = pedirTempoDiurese("", linha);
					if (!Funcoes.textoVazio(tempoAtual)) {
						tempo = tempoAtual;
					}
				} else {
					tempo = pedirTempoDiurese(tempo, -1);
				}
			}
		});
		// Volume is asked the same way, but the shared value takes the answer whatever it is, 0
		// included.
		itemSolictarVolumeDiurese.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int linha = tableExame.getSelectedRow();
				Double volumeAtual;
				if (linha > -1) {
					volumeAtual = pedirVolume(Double.valueOf(0), linha);
					volume = volumeAtual;
				} else {
					volume = pedirVolume(volume, -1);
				}
			}
		});
		// F2 in the code field opens the requisition search like the magnifier button; the chosen
		// code is written into the field and is loaded once the field loses focus.
		txtCodRequisicao.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buscaRequisicao();
				}
			}
		});
		// Toggles the external-material marker of the selected row between * and empty and flags
		// the row for saving.
		buttonExterno.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (tableExame.getSelectedRow()>-1) {
					if (modeloExame.getValueAt(tableExame.getSelectedRow(), 8).toString().
						equals("*")) {
						modeloExame.setValueAt("", tableExame.getSelectedRow(), 8);
					} else {
						modeloExame.setValueAt("*", tableExame.getSelectedRow(), 8);
					}
					modeloExame.setValueAt(new Boolean(true), tableExame.getSelectedRow(), 10);
				}
			}
		});
		buttonIncorreto.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean marcar;
				boolean atualizarTodos = false;
				String motivo;

				// marcar is true when the row carries no incorrect-preparation mark in column 21;
				// semMotivoRecoleta and retornaMotivoRecoleta read that mark and its motive in
				// column 23.
				if (exameSelecionado()) {
					marcar = semMotivoRecoleta();
					motivo = retornaMotivoRecoleta();
					DadosMaterial m = (DadosMaterial) modeloExame.getValueAt(tableExame.getSelectedRow(), 1);

					if (!marcar) {
						boolean continuar = Funcoes.mensagem(ReceberMaterial.this, 
								"O exame esta marcado como preparo incorreto pelo motivo: "+motivo+"."+
								"\nDeseja remover a informação de preparo incorreto?",
								Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION; //removendo

						if (!continuar) return;

						// Looks for another row of the same material that also carries the mark;
						// validaExameSelecionado is false only for such rows, and the first one
						// found ends the search.
						boolean temMaisDeUmMarcado = false;
						for (int i = 0; i < modeloExame.getRowCount(); i++) {
							if (!validaExameSelecionado(i, m.getCodigo()) && temMaisDeUmMarcado(i)) {
								temMaisDeUmMarcado = temMaisDeUmMarcado(i);
								break;
							}
						}

						if (temMaisDeUmMarcado) {
							atualizarTodos = Funcoes.mensagem(ReceberMaterial.this,
									"Deseja remover a informação de preparo incorreto dos outros exames com o mesmo material?",
									Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION; //atualizar todos
						}

					} else {
						/* Solicita motivo */
						SolicitarMotivoPrepIncorreto prep = SolicitarMotivoPrepIncorreto.novaInstancia(getTopLevelAncestor(),
																											false);
						// Marking asks for a motive, prefilled with any motive already stored, and
						// whether to copy the mark to the other rows of the material; closing
						// without OK changes nothing.
						if (prep != null) {
							prep.setDescricaoMotivo(motivo);
							prep.setVisible(true);
							if (!prep.getOK()) {
								return;
							}

							atualizarTodos = prep.isReplicarParaTodos();
							motivo = prep.getDescricaoMotivo();
						}
					}

					// Applies the mark, or its removal, to the selected row and, when chosen, to
					// every row with the same material code.
					preencherPreparoIncorreto(atualizarTodos, marcar, motivo, m.getCodigo());
				}
			}
		});

		buttonEntrega.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The delivery date can be edited only on blank or T rows; F rows get an explicit
				// error and other situations are silently ignored.
				if (tableExame.getSelectedRow()>-1) {
					String situacao = modeloExame.getValueAt(tableExame.getSelectedRow(), 5).
							toString();
					if (!(Funcoes.textoVazio(situacao) || situacao.equals("T") ||
						  situacao.equals("F"))) {
						return;
					}

					if (!Funcoes.textoVazio(situacao) && situacao.equals("F")) {
						Funcoes.mensagem(ReceberMaterial.this,
								"A data de entrega não pode ser alterada com a situação como Falta Material",
								Funcoes.MENSAGEM_ERRO);
						return;
					}

					AlterarDataEntrega data;
					if (getTopLevelAncestor() instanceof java.awt.Dialog) {
						data = new AlterarDataEntrega((java.awt.Dialog)getTopLevelAncestor(), Acesso.getAcesso(ACESSO_ALTERAR_DATA_ENTREGA_TODOS_EXAMES));
					} else {
						data = new AlterarDataEntrega((java.awt.Frame)getTopLevelAncestor(), Acesso.getAcesso(ACESSO_ALTERAR_DATA_ENTREGA_TODOS_EXAMES));
					}
					data.setData((Date) modeloExame.getValueAt(tableExame.getSelectedRow(), 4));
					// 200700132L is the numeric value of ACESSO_OCULTAR_AVISAR; holders get the
					// dialog without its notify-patient option.
					data.setOcultarAvisarPaciente(!Acesso.getAcesso(200700132L));
					data.setVisible(true);
					if (data.isOK()) {
						if (data.getAlterarTodos()) {
							for (int i = 0; i < modeloExame.getRowCount(); i++) {
								if (!modeloExame.getValueAt(i, 12).equals("L")&&
									!modeloExame.getValueAt(i, 12).equals("C")&&
									!modeloExame.getValueAt(i, 12).equals("E")&&
									!modeloExame.getValueAt(i, 12).equals("I")) {
									modeloExame.setValueAt(data.getData(), i, 4);
									modeloExame.setValueAt(data.getAvisarPaciente(), i, 16);
									modeloExame.setValueAt(new Boolean(true), i, 10);
								}
							}
						} else {
							modeloExame.setValueAt(data.getData(),
												   tableExame.getSelectedRow(), 4);
							modeloExame.setValueAt(data.getAvisarPaciente(),
												   tableExame.getSelectedRow(), 16);
							modeloExame.setValueAt(new Boolean(true),
												   tableExame.getSelectedRow(), 10);
						}

						verificaMaiorEntrega(
								ParametrosLocais.isTrue("perguntarTrocaDataEntregaGeral"), true);
					}
				}
			}
		});
		// Notify patient replaces a fixed delivery date: checking it clears and disables the date
		// fields, which salvar then stores as null, and unchecking recomputes them from the exam
		// rows.
		checkAvisar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				txtDataPrevista.setEnabled(!checkAvisar.isSelected());
				txtHoraPrevista.setEnabled(!checkAvisar.isSelected());
				buttonBuscaDataPrevista.setEnabled(!checkAvisar.isSelected());
				if (checkAvisar.isSelected()) {
					txtDataPrevista.clear();
					txtHoraPrevista.clear();
				} else {
					verificaMaiorEntrega(false, true);
				}
				gravaInformacaoRequisicao();
			}
		});
		// Each print action first saves without clearing the screen, so the printout reflects the
		// edits; if the save fails nothing is printed.
		itemImprimirComprovante.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					try {
						Impressao.imprimirComprovante(getCodigoFilial(),
								txtCodRequisicao.getText());
						// Commits whatever the print routine wrote; a failure rolls it back before
						// the error is shown.
						Conexao.arquivaSQL();
					} catch (Exception ex) {
						try {
							Conexao.anulaSQL();
						} catch (SQLException e1) {
						}
						ErrorLogger.mostraMensagem(ReceberMaterial.this,
								ex.getMessage(),
								ex.getStackTrace(), "ReceberMaterial (594)");
					}
				}
			}
		});

		itemImprimirRecibo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					try {
						Impressao.imprimirRecibo(getCodigoFilial(),
								txtCodRequisicao.getText());
					} catch (SQLException ex) {
						ErrorLogger.mostraMensagem(ReceberMaterial.this,
								ex.getMessage(),
								ex.getStackTrace(), "ReceberMaterial (606)");
					}
				}
			}
		});

		itemImprimirCapa.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					try {
						Impressao.imprimirCapa(getCodigoFilial(),
								txtCodRequisicao.getText());
					} catch (SQLException ex) {
						ErrorLogger.mostraMensagem(ReceberMaterial.this,
								ex.getMessage(),
								ex.getStackTrace(), "ReceberMaterial (618)");
					}
				}
			}
		});

		itemImprimirAnexo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					try {
						Impressao.imprimirAnexo(getCodigoFilial(),
								txtCodRequisicao.getText());
					} catch (SQLException ex) {
						ErrorLogger.mostraMensagem(ReceberMaterial.this,
								ex.getMessage(),
								ex.getStackTrace(), "ReceberMaterial (630)");
					}
				}
			}
		});

		itemImprimirAnexoCobranca.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					try {
						Impressao.imprimirAnexoCobranca(getCodigoFilial(), txtCodRequisicao.getText());
					} catch (SQLException ex) {
						ErrorLogger.mostraMensagem(ReceberMaterial.this, ex.getMessage(),
								ex.getStackTrace());
					}

				}
			}
		});

		itemImprimirRecepcaoAmostra.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					try {
						Impressao.imprimirRecepcaoAmostra(getCodigoFilial(), txtCodRequisicao.getText());
					} catch (SQLException ex) {
								ErrorLogger.mostraMensagem(ReceberMaterial.this, ex.getMessage(),
								ex.getStackTrace());
					}

				}
			}
		});

		itemTermoConsentimento.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					try {
						if (convenio.isImprimirTermoConsentimento()) {
							TermoConsentimentoImpressaoAutomatica termo = TermoConsentimentoImpressaoAutomatica.novaInstancia(getTopLevelAncestor());
							ArrayList<Integer> listaTermos = new TermoConsentimentoService().getQtdTermosDisponiveis(Variaveis.filialPadrao);
							if (termo != null && !listaTermos.isEmpty()) {
								termo.setVisible(listaTermos.size() > 1);
								String codTermo = listaTermos.size() == 1 ? String.valueOf(listaTermos.get(0)) : termo.getTermoSelecionado();

								if (!Funcoes.textoVazio(codTermo)) {
									Runnable impressaoTermoSelecionado = new ImprimirTermoConsentimento().enviarImpressaoRun(
																													getCodigoFilial(),
																													txtCodRequisicao.getText(),
																													codTermo,
																													ACESSO_TERMO_CONSENTIMENTO,
																													String.valueOf(codigoPaciente));
									new Thread(impressaoTermoSelecionado).start();
								}
							}
						}
					} catch (Exception ex) {
						ErrorLogger.mostraMensagem(ReceberMaterial.this, ex.getMessage(),
								ex.getStackTrace());
					}
				}
			}
		});

		itemImprimirMapa.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					try {
						Impressao.imprimirMapa(
								getCodigoFilial(), 
								txtCodRequisicao.getText(), 
								true);
					} catch (Exception ex) {
						Funcoes.mensagem(ReceberMaterial.this, "Não foi possível imprimir o mapa", Funcoes.MENSAGEM_ERRO);
						ErrorLogger.mostraMensagem(ReceberMaterial.this,
								ex.getMessage(),
								ex.getStackTrace(), "ReceberMaterial (643)");
					}
				}
			}
		});

		// Prints the map for the selected rows only, passing parallel arrays of exam codes and
		// material codes built in selection order.
		itemImprimirMapaSel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] linhas = tableExame.getSelectedRows();
				int i = 0;
				if (salvar(false)) {
					if (linhas.length > 0) {
						String[] exames = new String[linhas.length];
						int[] materiais = new int[linhas.length];
						for (int j : linhas) {
							exames[i] = modeloExame.getValueAt(j, 0).toString();
							materiais[i++] = ((DadosMaterial) modeloExame.getValueAt(j, 1)).
									getCodigo();
						}
						try {
							Impressao.imprimirMapa(getCodigoFilial(),
									txtCodRequisicao.getText(), exames, materiais, true, false, -1);
							Conexao.arquivaSQL();
						} catch (Exception ex) {
							try {
								Conexao.anulaSQL();
							} catch (Exception e1) {

							}
							ErrorLogger.mostraMensagem(ReceberMaterial.this,
									ex.getMessage(),
									ex.getStackTrace(), "ReceberMaterial (679)");
						}
					}
				}
			}
		});
		itemImprimirColeta.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					try {
						Impressao.imprimirEtiquetaColeta(getCodigoFilial(),
								txtCodRequisicao.getText(), true);
						Conexao.arquivaSQL();
					} catch (Exception ex) {
						try {
							Conexao.anulaSQL();
						} catch (Exception e1) {

						}
						ErrorLogger.mostraMensagem(ReceberMaterial.this,
								ex.getMessage(),
								ex.getStackTrace(), "ReceberMaterial (660)");
					}
				}
			}
		});
		itemImprimirTriagem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					try {
						Impressao.imprimirEtiquetaTriagem(getCodigoFilial(),
								txtCodRequisicao.getText(), Variaveis.login);
						Conexao.arquivaSQL();
					} catch (Exception ex) {
						try {
							Conexao.anulaSQL();
						} catch (Exception e1) {

						}
						ErrorLogger.mostraMensagem(ReceberMaterial.this,
								ex.getMessage(),
								ex.getStackTrace(), "ReceberMaterial (677)");
					}
				}
			}
		});
		itemImprimirColetaSel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] linhas = tableExame.getSelectedRows();
				int i = 0;
				if (salvar(false)) {
					if (linhas.length > 0) {
						String[] exames = new String[linhas.length];
						int[] materiais = new int[linhas.length];
						for (int j : linhas) {
							exames[i] = modeloExame.getValueAt(j, 0).toString();
							materiais[i++] = ((DadosMaterial) modeloExame.getValueAt(j, 1)).
									getCodigo();
						}
						try {
							// salvar leaves a single row selected, so the rows captured before the
							// save are selected again before printing.
							for (int tableRow : linhas) {
								tableExame.addRowSelectionInterval(tableRow, tableRow);
							}
							Impressao.imprimirEtiquetaColeta(getCodigoFilial(),
									txtCodRequisicao.getText(), exames, materiais, true, 3);
							Conexao.arquivaSQL();
						} catch (Exception ex) {
							try {
								Conexao.anulaSQL();
							} catch (Exception e1) {

							}
							ErrorLogger.mostraMensagem(ReceberMaterial.this,
									ex.getMessage(),
									ex.getStackTrace(), "ReceberMaterial (707)");
						}
					}
				}
			}
		});
		itemImprimirTriagemSel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] linhas = tableExame.getSelectedRows();
				int i = 0;
				if (salvar(false)) {
					if (linhas.length > 0) {
						// Triagem labels take one flat array of code pairs: two selected rows give
						// exam1, mat1, exam2, mat2, which is why the array is twice the selection
						// size.
						String[] exames = new String[linhas.length * 2];
						for (int j : linhas) {
							exames[i++] = modeloExame.getValueAt(j, 0).toString();
							exames[i++] = String.valueOf(
									((DadosMaterial) modeloExame.getValueAt(j, 1)).
									getCodigo());

						}
						try {
							for (int tableRow : linhas) {
								tableExame.addRowSelectionInterval(tableRow, tableRow);
							}
							Impressao.imprimirEtiquetaTriagem(getCodigoFilial(),
									txtCodRequisicao.getText(), exames, Variaveis.login, true,
									true);
							Conexao.arquivaSQL();
						} catch (Exception ex) {
							try {
								Conexao.anulaSQL();
							} catch (Exception e1) {

							}
							ErrorLogger.mostraMensagem(ReceberMaterial.this,
									ex.getMessage(),
									ex.getStackTrace(), "ReceberMaterial (735)");
						}
					}
				}
			}
		});

		itemImprimirProtocoloDestino.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!Funcoes.textoVazio(txtCodRequisicao.getText())) {
					// Printed on its own thread so the screen stays responsive; whether the
					// protocol is previewed comes from the local parameter
					// visualizarProtocoloDestino being 1.
					new Thread("Thread - imprimir protocolo destino") {
						public void run() {
							try {
								boolean v= ParametrosLocais.getParametro("visualizarProtocoloDestino")!=null 
										&& ParametrosLocais.getParametro("visualizarProtocoloDestino").equals("1");
								Impressao.imprimirProtocoloDestino(getCodigoFilial(), txtCodRequisicao.getText(), true, v);
							} catch (SQLException ex) {
								ErrorLogger.mostraMensagem(ReceberMaterial.this,
										ex.getMessage(),
										ex.getStackTrace(), "ReceberMaterial (848)");
							}
						}
					}.start();
				}
			}
		});

		itemImprimirAutorizacao.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (tableExame.getSelectedRow() > -1) {
					DadosExames dados = (DadosExames) modeloExame.getValueAt(tableExame.getSelectedRow(), 6);
					if (dados != null && !Funcoes.textoVazio(dados.getAutorizacao())) {
						try {
							// If the data hash cannot be built the authorization is rendered with
							// no data; the rendered Resultado text is then printed with the branch
							// layout by imprimirAutorizacao.
							HashMap<String, Object> map = null;
							try {
								map = RecepcaoUtil.preencheHashDados(getCodigoFilial(),
																	 txtCodRequisicao.getText(),
										"",
										"");
							} catch (Exception ex) {
								map = null;
								ex.printStackTrace();
							}
							Resultado resultado = new Resultado(dados.getAutorizacao(), map, null, 1);
							imprimirAutorizacao(resultado.getResultado());
						} catch (SQLException ex) {
							ErrorLogger.mostraMensagem(ReceberMaterial.this, ex.getMessage(),
									ex.getStackTrace(), "ReceberMaterial (925)");
						}
					}
				}
			}
		});

		itemImprimirAtestadoPaciente.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!Funcoes.textoVazio(txtCodRequisicao.getText())) {
					new Thread("Thread - imprimir atestado paciente") {
						public void run() {
							try {
								Impressao.imprimirAtestadoPaciente(getCodigoFilial(), txtCodRequisicao.getText());
							} catch (SQLException ex) {
								ErrorLogger.mostraMensagem(ReceberMaterial.this,
										ex.getMessage(),
										ex.getStackTrace(), "ReceberMaterial (750)");
							}
						}
					}.start();
				}
			}
		});

		itemImprimirAtestadoAcompanhante.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!Funcoes.textoVazio(txtCodRequisicao.getText())) {
					new Thread("Thread - imprimir atestado acompanhante") {
						public void run() {
							try {
								Impressao.imprimirAtestadoAcompanhante(getCodigoFilial(), txtCodRequisicao.getText());
							} catch (SQLException ex) {
								ErrorLogger.mostraMensagem(ReceberMaterial.this,
										ex.getMessage(),
										ex.getStackTrace(), "ReceberMaterial (766)");
							}
						}
					}.start();
				}
			}
		});

		itemImprimirCarteira.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!Funcoes.textoVazio(txtCodRequisicao.getText())) {
					// On a background thread, looks up the patient of the requisition and prints
					// that patient's card, committing afterwards; an unknown requisition prints
					// nothing.
					new Thread("Thread - imprimir carteira") {
						public void run() {
							Statement st = Conexao.getStatement();
							try {
								String codigo = "";
								String filial = String.valueOf(getCodigoFilial()).trim();
								String requisicao = txtCodRequisicao.getText().trim();
								// Só monta a consulta com códigos numéricos
								if (filial.matches("\\d+") && requisicao.matches("\\d+")) {
									ResultSet rs = Conexao.executeQuery(st,
											"select pac_codigo from requisicao where fil_codigo = " +
											filial + " and req_codigo = " + requisicao);
									if (rs.next()) {
										codigo = rs.getString("pac_codigo");
									}
								}
								if (!Funcoes.textoVazio(codigo)) {
									Impressao.imprimirCarteira(getCodigoFilial(), codigo);
									Conexao.arquivaSQL();
								}
							} catch (SQLException ex) {
								try {
									Conexao.anulaSQL();
								} catch (Exception e) {
								}
								ErrorLogger.mostraMensagem(ReceberMaterial.this,
										ex.getMessage(),
										ex.getStackTrace(), "ReceberMaterial (793)");
							}
							Conexao.fecharStatement(st);
						}
					}.start();
				}
			}
		});
		// Hovering the camera icon pops up the patient photo; leaving it removes the popup.
		labelCamera.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				showFotoPaciente(true);
			}

			public void mouseExited(MouseEvent e) {
				showFotoPaciente(false);
			}
		});
		// Leaving the branch field through a permanent focus change looks up the branch data via
		// RecepcaoUtil; entering it selects the whole text for overtyping.
		textFilial.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (!e.isTemporary() && !(e.getSource() instanceof JButton)) {
					RecepcaoUtil.buscaDadosFilial(ReceberMaterial.this, textFilial,
											buttonFilial);
				}
			}

			public void focusGained(FocusEvent e) {
				textFilial.selectAll();
			}
		});
		// Each key release copies the general date into the current guia.
		txtDataPrevista.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				gravaInformacaoRequisicao();
			}

			public void keyPressed(KeyEvent e) {
			}
		});
		// Remembers the text on entry; leaving with a different date marks the date manual,
		// recomputes with the configured question and stores it in the guia. The flag is set again
		// after verificaMaiorEntrega because that call clears it when every row is F.
		txtDataPrevista.addFocusListener(new FocusAdapter() {
			String dataAnterior = null;
			public void focusGained(FocusEvent e) {
				dataAnterior = txtDataPrevista.getText();
			}

			public void focusLost(FocusEvent e) {
				if (!dataAnterior.equalsIgnoreCase(txtDataPrevista.getText())) {
					isDataEntregaManual = true;
					verificaMaiorEntrega(ParametrosLocais.isTrue("perguntarTrocaDataEntregaGeral"), true);
					isDataEntregaManual = true;
					gravaInformacaoRequisicao();
				}
			}
		});
		txtHoraPrevista.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				gravaInformacaoRequisicao();
			}

			public void keyPressed(KeyEvent e) {
			}
		});
		// A changed time only marks the date manual and stores it in the guia; no recomputation
		// happens.
		txtHoraPrevista.addFocusListener(new FocusAdapter() {
			String horaAnterior = null;
			public void focusGained(FocusEvent e) {
				horaAnterior = txtHoraPrevista.getText();
			}

			public void focusLost(FocusEvent e) {
				if (!horaAnterior.equalsIgnoreCase(txtHoraPrevista.getText())) {
					isDataEntregaManual = true;
					gravaInformacaoRequisicao();
				}
			}
		});
		// Rebuilds the password menu on every click: the Utilizar Senha entry is present only
		// while a called password is waiting in Variaveis.retornoAtendimentoPainelSenhas.
		buttonSenha.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuSenha.remove(itemUtilizarSenha);
				if (!Funcoes.textoVazio(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador())) {
					itemUtilizarSenha.setText(getSenha());
					menuSenha.add(itemUtilizarSenha);
				}
				menuSenha.show(buttonSenha.getParent(), buttonSenha.getX(), buttonSenha.getY() + buttonSenha.getHeight());
			}
		});
		
		itemSolicitarAtendimento.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				painelSenhaSolicitarAtendimento();
			}
		});
		itemSolicitarFila.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				painelSenhaSolicitarFila();
			}
		});
		itemRepetirUltimaSenha.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				painelRepetirUltimaSenha();
			}
		});
		itemChamarPacientePorNome.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				painelChamarPacientePorNome();
			}
		});
		itemUtilizarSenha.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				utilizarSenha();
			}
		});
		

		// Adds the notification menu and password-label listeners after everything else is built.
		montaListener();
		this.setName("ReceberMaterial");
		txtCodRequisicao.setName("txtCodRequisicao");
	}

	
	/**
	 * Motive of the incorrect-preparation mark of the selected row, read from column 23, or empty
	 * when the cell is null.
	 */
	private String retornaMotivoRecoleta() {
		
		if (modeloExame.getValueAt(tableExame.getSelectedRow(), 23) != null) {
			return modeloExame.getValueAt(tableExame.getSelectedRow(), 23).toString().toString();
		} else {
			return "";
		}
	}

	/**
	 * Verifica se não existe motivo de recoleta.
	 * @return boolean
	 */
	private boolean semMotivoRecoleta() {
		// True when column 21, the incorrect-preparation mark of the selected row, is null or
		// blank, so the caller knows it must ask for a motive and mark rather than unmark.
		return ( modeloExame.getValueAt(tableExame.getSelectedRow(), 21) == null || Funcoes.textoVazio(modeloExame.getValueAt(tableExame.getSelectedRow(), 21).toString()) );
	}

	
	/**
	 * Verifica se o exame foi selecionado.
	 * @return boolean
	 */
	private boolean exameSelecionado() {
		return tableExame.getSelectedRow() > -1;
	}

	
	/**
	 * True for the selected row itself or for a row with a different material code; false
	 * therefore identifies another row sharing material codigo.
	 */
	private boolean validaExameSelecionado(int linhaSelecionada, int codigo) {
		
		return ( ( linhaSelecionada == tableExame.getSelectedRow()) || ( ( (DadosMaterial)(modeloExame.getValueAt(linhaSelecionada, 1) ) ).getCodigo() != codigo ) );
	}

	
	/**
	 * True when the row carries an incorrect-preparation mark in column 21.
	 */
	private boolean temMaisDeUmMarcado(int linhaSelecionada) {
		return ( ( modeloExame.getValueAt(linhaSelecionada, 21) != null ) && ( !Funcoes.textoVazio(modeloExame.getValueAt(linhaSelecionada, 21).toString() ) ) );
	}


	/**
	 * Preenche o motivo de preparo incorreto.
	 * @param atualizarTodos - Se atualiza também as linhas do mesmo material.
	 * @param marcar - Se marca o material selecionado.
	 * @param motivo - Motivo informado.
	 * @param codigo - Código do material.
	 */
	private void preencherPreparoIncorreto(boolean atualizarTodos, boolean marcar, String motivo, int codigo) {
		
		// Starts with the selected row; with atualizarTodos every other row whose material code
		// matches is appended through ArraysUtil.concatenar.
		int linhas[] = new int[] { tableExame.getSelectedRow() };
		
		if(atualizarTodos) {
			for ( int i = 0; i < modeloExame.getRowCount(); i++ ) {				
				if( (i != tableExame.getSelectedRow()) && ( ( (DadosMaterial)(modeloExame.getValueAt(i, 1) ) ).getCodigo() == codigo ) ) {
					linhas = ArraysUtil.concatenar(linhas, new int[] {i});
				  }
				}
		}
		
		// Each row is cleared first, so unmarking needs no separate branch; marking then stores *,
		// the login and the motive, and every touched row is flagged for saving.
		for (int linha : linhas) {
			modeloExame.setValueAt("", linha, 21);
			modeloExame.setValueAt("", linha, 22);
			modeloExame.setValueAt("", linha, 23);
			
			if (marcar) {
				modeloExame.setValueAt("*", linha, 21);
				modeloExame.setValueAt(Variaveis.login, linha, 22);
				modeloExame.setValueAt(motivo, linha, 23);
			}
			
			modeloExame.setValueAt(new Boolean(true), linha, 10);
		}
		
	}

	
	/**
	 * Checks every guia, not only the one shown: an exam counts as unanswered when it has
	 * questions and either no stored answer or an answer whose rendered fields are empty. One
	 * warning appears per guia with gaps, and the result is false if any guia had one.
	 */
	private boolean isContemPergunta(){
		boolean resposta = true;
		for(int x=0;x<modeloMultiguia.getRowCount();x++){
			int semResposta=0;
			// modelo com os exames da guia
			ModeloGridTable modeloTemp = (ModeloGridTable) this.modeloMultiguia.getValueAt(x, 2);
			// exames da guia
			ArrayList<Object[]> listaExames = modeloTemp.getLinhas();
            for (int i = 0; i < listaExames.size(); i++) {
            	// Column 6 of each guia row holds the DadosExames that carries the questions and
            	// the answer.
            	perguntaExameMatCol = (DadosExames) listaExames.get(i)[6]; 
                if (!Funcoes.textoVazio(perguntaExameMatCol.getPerguntas())) {
                	// existe pergunta para o exame
                    if (Funcoes.textoVazio(perguntaExameMatCol.getRespostaPergunta())) {
                    	// pergunta sem resposta
                    	semResposta++;
                    }else{
    					if(contemCamposSemResposta(new Resultado(perguntaExameMatCol.getRespostaPergunta()))){
    						semResposta++;
    					}
    				}
                }
            }
            if(semResposta > 0){
            	Funcoes.mensagem(null, "Existem perguntas que não foram respondidas, verifique.", Funcoes.MENSAGEM_AVISO);
            	resposta = false;
            }
		}
		return resposta;
	}

	
	/**
	 * Renders the answer into components and treats it as incomplete when any input field, static
	 * text or list field is empty, or when nothing was rendered at all; a null result counts as
	 * complete.
	 */
	private boolean contemCamposSemResposta(Resultado resultado){
		if(resultado != null){
			for(Component d : resultado.getComponentes()){
				if ((d instanceof CampoDigitacao) && (((CampoDigitacao)d).vazio()) )
			        return true;
				if ((d instanceof TextoEstatico) && (((TextoEstatico)d).getText().isEmpty()) )
			        return true;
				if ((d instanceof CampoListaDigitacao) && (((CampoListaDigitacao)d).getStringValor().isEmpty()) )
			        return true;
			}
			if(resultado.getComponentes().isEmpty()){
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Asks the password panel for the next call and warns when there is none; after the user
	 * confirms the shown password it is stored globally and utilizarSenha moves it onto the label.
	 * Nothing happens when the panel has no configuration.
	 */
	private void painelSenhaSolicitarAtendimento(){
        PainelSenhas painelSenhas = new PainelSenhas();
        if(painelSenhas.contemConfiguracao()){
            SenhaGeradaDTO senha = painelSenhas.solicitarAtendimento(false);
            if(senha == null){
            	Funcoes.mensagem(Laboratorio.getInstancia(), "Não há senhas na fila de atendimento.", Funcoes.MENSAGEM_AVISO);
                return;
            }
            InformacaoSenha infoSenha = InformacaoSenha.novaInstancia(Laboratorio.getInstancia(), senha);
            if(infoSenha != null){
           	 	infoSenha.setVisible(true);
           	 	if(infoSenha.getOK()){
           			Variaveis.retornoAtendimentoPainelSenhas = senha;
           			utilizarSenha();
           	 	}
            }
        }
	}

	
	/**
	 * Lists the totem queues, lets the user pick one and, on OK, shows whatever password the
	 * global now holds through utilizarSenha.
	 */
	private void painelSenhaSolicitarFila(){
        PainelSenhas painelSenhas = new PainelSenhas();
        if(painelSenhas.contemConfiguracao()){
            List<FilaTotemDTO> filasTotem = painelSenhas.carregarFilasPorTotem();
            SolicitarFila infoSenha = SolicitarFila.novaInstancia(Laboratorio.getInstancia(), filasTotem);
            if(infoSenha != null){
           	 	infoSenha.setVisible(true);
           	 	if(infoSenha.getOK()){
           	 		utilizarSenha();
           	 	}
            }
        }
	}

	
	/**
	 * Same call with the repeat flag: the password is displayed again but not stored for use.
	 */
	private void painelRepetirUltimaSenha(){
        PainelSenhas painelSenhas = new PainelSenhas();
        if(painelSenhas.contemConfiguracao()){
            SenhaGeradaDTO senha = painelSenhas.solicitarAtendimento(true);
            if(senha == null){
            	Funcoes.mensagem(Laboratorio.getInstancia(), "Não há senhas na fila de atendimento.", Funcoes.MENSAGEM_AVISO);
                return;
            }
            InformacaoSenha infoSenha = InformacaoSenha.novaInstancia(Laboratorio.getInstancia(), senha);
            if(infoSenha != null){
           	 	infoSenha.setVisible(true);
            }
        }
	}

	
	/**
	 * Prefills the call dialog with the patient name shown on screen before opening it.
	 */
	private void painelChamarPacientePorNome(){
        ChamadaPaciente chamadaPaciente = ChamadaPaciente.novaInstancia(Laboratorio.getInstancia());
        if(!Funcoes.textoVazio(labelVPaciente.getText()))
            chamadaPaciente.setPaciente(labelVPaciente.getText());
        if(chamadaPaciente != null){
        	chamadaPaciente.setVisible(true);
        }
	}

    
    /**
     * Hides the password label and discards any pending password by replacing the global with an
     * empty DTO.
     */
    private void removeSenha(){
    	lblSenhaGerada.setVisible(false);
    	panelBotaoOpcao.repaint();
    	Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
    }

    
    /**
     * Consumes the pending password: shows its identifier and pick-up time on the label, then
     * replaces the global with an empty DTO so the same password is used only once.
     */
    private void utilizarSenha(){
    	if(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador() != null){
	    	lblSenhaGerada.setPreferredSize(new Dimension(150,20));
	        lblSenhaGerada.setSenha(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador());
	        lblSenhaGerada.setDataRetirada(Variaveis.retornoAtendimentoPainelSenhas.getDataHora());
	        lblSenhaGerada.setVisible(true);
	        lblSenhaGerada.repaint();
	        Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
    	}
    }

    
    private boolean possuiAcesso(){
    	return Acesso.getAcesso(ACESSO_PAINEL_ATENDIMENTO);    	
    }

    
    /**
     * Menu text built from the pending identifier, for example Utilizar Senha: A012 for identifier
     * A012.
     */
    private String getSenha(){
    	StringBuilder senha = new StringBuilder("Utilizar Senha: ");
    	senha.append(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador());
    	return senha.toString();
    }

    
    /**
     * Discards the pending password only when its identifier is non-empty.
     */
    private void limpaDadosAtendimento(){
    	if(!Variaveis.retornoAtendimentoPainelSenhas.getIdentificador().isEmpty()){
	    	Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
    	}
    }

	
    /**
     * Both the current and the target situation must be blank, T, F or R. Example: from T to R
     * passes, while a loaded situation such as L cannot move to blank.
     */
    private boolean podeAlterarExame(String situacaoOrigem, String situacao) {
    	if(
    		(Funcoes.textoVazio(situacaoOrigem)) || 
    		(
    			((situacaoOrigem.equals("T"))) || 
    			((situacaoOrigem.equals("F"))) || 
    			((situacaoOrigem.equals("R")))
    		)
    	) {
            if(
            	((situacao.equals("T"))) || 
            	((situacao.equals("F"))) || 
            	((situacao.equals("R"))) || 
            	(Funcoes.textoVazio(situacao))
            ) {
            	return true;
            }
    	}
    	return false;
    }

        
    /**
     * Supplies payer data to the cashier: null when no patient is shown, otherwise the payer name
     * (falling back to the patient name), both CPFs and the patient code of the first matching
     * row; any query error also yields null.
     */
    @Override
    public Registro getDadosPagador() {

    	Registro retorno = null;
    	if (Funcoes.textoVazio(labelVPaciente.getText())){
    		return null;
    	}
    	
    	StringBuilder buf = new StringBuilder();
    	
    	buf.append(" select COALESCE(pac_nomepagador, pac_nome) as nomePaciente ");
    	buf.append("       ,pac_cpfpagador as cpfPagador, pac_cpf as cpfPaciente ");
    	buf.append("       ,pac_codigo as codPaciente ");
    	buf.append("   from paciente pac ");
    	buf.append(" where fil_codigo = ").append(this.getCodigoFilial());
    	buf.append("   and pac_codigo = ").append(this.codigoPaciente);
    	
		ResultSet rs = null;
		try
		{
			rs = Conexao.executeQuery( Conexao.getStatement(), buf.toString() );
			if (rs.next()){
				retorno = new Registro(rs);
			}
		}
		catch (Exception e) {}
    	
    	return retorno;
    }

    
    /**
     * Opens the branch search and, when a row is chosen, writes its fil_codigo into the branch
     * field; focus returns there either way.
     */
    private void pesquisarFilial()
	{
		Hashtable resultado = Pesquisas.filial( getTopLevelAncestor(), false);
		
		if (resultado != null)
		{
			textFilial.setText( resultado.get("fil_codigo").toString() );
		}

		ScreenUtil.requisitarFoco(textFilial);
	}

    
    /**
     * Shows each print item only to users holding its access; the Recepção de amostra item is only
     * added to the menu for type-A branches in jbInit, so its visibility matters only there.
     */
    private void habilitaMenuOpcoes() {
    	itemImprimirComprovante.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_COMPROVANTE));    	
    	itemImprimirRecibo.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_RECIBO));
    	itemImprimirCapa.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_CAPA));
    	itemImprimirAnexo.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ANEXO));        
        itemImprimirCarteira.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_CARTEIRA));
        itemImprimirMapa.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_MAPA));
        itemImprimirTriagem.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_TRIAGEM));
        itemImprimirColeta.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_COLETA));
        itemImprimirAnexoCobranca.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ANEXO_COBRANCA));
        itemImprimirRecepcaoAmostra.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_RECEPCAO_AMOSTRA));
        this.itemTermoConsentimento.setVisible(Acesso.getAcesso(ACESSO_TERMO_CONSENTIMENTO));
        
        itemImprimirTriagemSel.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_TRIAGEM_SEL));
    	itemImprimirColetaSel.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_COLETA_SEL));
    	itemImprimirAtestadoPaciente.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ATESTADO_PACIENTE));
        itemImprimirAtestadoAcompanhante.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ATESTADO_ACOMPANHANTE));
	    itemImprimirProtocoloDestino.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_PROTOCOLO_DESTINO));
	    itemImprimirAutorizacao.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_AUTORIZACAO));
    }

    
    /**
     * Indexes of every row whose situation matches, ignoring case, and whose material code equals
     * that of the given row, including the row itself; a null situation counts as blank.
     */
    private Integer[] pegaLinhasParaAlterar(int linha, String situacao) {
    	ArrayList<Integer> linhas = new ArrayList<Integer>();
    	DadosMaterial materialOriginal =  (DadosMaterial) modeloExame.getValueAt(linha, 1);
    	for(int i = 0; i < modeloExame.getRowCount(); i++) {
    		String situacaoAtual = modeloExame.getValueAt(i, 5) == null ? "" : modeloExame.getValueAt(i, 5).toString();
    		DadosMaterial mat = (DadosMaterial) modeloExame.getValueAt(i, 1);
    		if ((situacaoAtual.equalsIgnoreCase(situacao)) && (materialOriginal.getCodigo() == mat.getCodigo())) {
    			linhas.add(Integer.valueOf(i));
    		}
    	}
    	return linhas.toArray(new Integer[linhas.size()]);
    }


    /**
     * Removes any shown photo, then, when asked and a photo exists, re-adds the panel at index 0
     * on the event thread, which Swing paints above its null-layout siblings. The 130x150 box ends
     * at the camera icon's right edge and starts 20 pixels below it: an icon at x 600 gives x 490.
     */
    private void showFotoPaciente( boolean mostrar )
    {
    	panelCentro.remove(panelFotoPaciente);
    	
    	panelFotoPaciente.removeAll();
    	
    	if (fotoPaciente != null && mostrar)
    	{
    		SwingUtilities.invokeLater(new Runnable()
    		{
    			public void run()
    			{
    				panelCentro.add(panelFotoPaciente, 0);
    				panelFotoPaciente.setBounds( labelCamera.getX()+20-130, labelCamera.getY()+20, 130, 150);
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
	 * Prints an authorization text inside the lay_geral header and footer layout of the branch and
	 * the configured layout code, on the printer named by the local parameter impressoraRelatorio;
	 * with no layout it only shows an error.
	 */
	private void imprimirAutorizacao(String perguntaInstrucao) throws SQLException {
    	Statement st = Conexao.getStatement();

    	StringBuilder buf = new StringBuilder();
    	buf.delete(0, buf.length());
    	buf.append("select lay_geral from layout where fil_codigo = ");
    	buf.append(getCodigoFilial());
    	buf.append(" and lay_codigo = ");
    	buf.append(ParametrosGerais.getLayCodigo());

    	ResultSet rsLayout = Conexao.executeQuery(st, buf.toString());

    	if(rsLayout.next() && !Funcoes.textoVazio(rsLayout.getString("lay_geral"))) {
    		String layout = rsLayout.getString("lay_geral");

    		evtevex.laboratorio.impressao.Impressao impressao = new evtevex.laboratorio.impressao.Impressao(ParametrosLocais.getParametro("impressoraRelatorio"));

    		Documento doc = new Documento();
    		doc.setCabecalhoRodape(layout);
    		doc.setSempreReposicionarEntrePaginas(true);
    		doc.addResultados(null, new String[] {perguntaInstrucao});

    		impressao.imprimir(doc);

    		impressao = null;
    	} else {
    		Funcoes.mensagem(null, "Modelo não localizado ou não definido", Funcoes.MENSAGEM_ERRO);
    	}
    	st.close();
	}


	
	/**
	 * Opens the fasting dialog over the enclosing Frame or Dialog, prefilled when the current
	 * value is a valid interval, and records whether the user declared it not informed so later
	 * rows skip the prompt.
	 */
	private String pedirJejum(String tempo) {
		String retorno = "";

		SolicitarJejum jejum;

		if ( getTopLevelAncestor() instanceof java.awt.Frame ){
			jejum = new SolicitarJejum((java.awt.Frame) getTopLevelAncestor());
		} else {
			jejum = new SolicitarJejum((java.awt.Dialog) getTopLevelAncestor());
		}

		if (Funcoes.verificaIntervaloHora(tempo)) {
			jejum.setTempoJejum(tempo);
		}

		jejum.setVisible(true);
		retorno = jejum.getTempoJejum();
		jejumNaoInformado = jejum.isJejumNaoInformado();

		return retorno;
	}


	/**
	 * Returns empty without a dialog when the user lacks the access. A given value with an empty
	 * row cell is written straight into the row. Otherwise the dialog opens on the given or stored
	 * value and its answer is written back with the save flag. Example: empty input, row holding
	 * 02:30:00, opens on 02:30.
	 */
	private String pedirTempoDiurese(String s, int linha) {
		if (!Acesso.getAcesso(ACESSO_SOLICITAR_TEMPO_DIURESE)) {
			return "";
		}

		String tempoAtual = "";

		if (Funcoes.textoVazio(s) && linha > -1) {
			tempoAtual = (modeloExame.getValueAt(linha, 17) != null) ? modeloExame.getValueAt(linha, 17).toString() : "";
		}

		if (Funcoes.textoVazio(tempoAtual) && !Funcoes.textoVazio(s)) {
			if (linha > -1) {
				modeloExame.setValueAt(s, linha, 17);
				modeloExame.setValueAt(Boolean.TRUE, linha, 10);
			}

			return s;
		}

		if (Funcoes.textoVazio(s) && !Funcoes.textoVazio(tempoAtual)) {
			s = tempoAtual;
		}

		String retorno = "";

		SolicitarTempoDiurese tempo;

		if ( getTopLevelAncestor() instanceof java.awt.Frame ) {
			tempo = new SolicitarTempoDiurese((java.awt.Frame) getTopLevelAncestor());
		} else {
			tempo = new SolicitarTempoDiurese((java.awt.Dialog) getTopLevelAncestor());
		}

		// Drops the seconds part of the time (HH:mm:ss -> HH:mm)
		if(s.length() > 5) s = s.substring(0, s.lastIndexOf(":"));
		if (Funcoes.verificaIntervaloHora(s))
			tempo.setTempoDiurese(s);

		tempo.setVisible(true);

		retorno = tempo.getTempoDiurese();

		if(linha > -1) {
			modeloExame.setValueAt(retorno, linha, 17);
			modeloExame.setValueAt(Boolean.TRUE, linha, 10);
		}

		return retorno;
	}


	/**
	 * Asks weight and height with the required flags set by carregarExame, prefilled with the
	 * requisition's stored values, and returns them as weight then height.
	 */
	private String[] pedirPesoAltura(){
		String[] retorno = new String[2];

		SolicitarPesoAltura pesoAltura = SolicitarPesoAltura.novaInstancia(getTopLevelAncestor(), obrigaPeso, obrigaAltura);

		pesoAltura.setPeso(reqPeso);
		pesoAltura.setAltura(reqAltura);

		pesoAltura.setVisible(true);

		retorno[0] = pesoAltura.getPeso();
		retorno[1] = pesoAltura.getAltura();

		return retorno;
	}


	/**
	 * Volume version of pedirTempoDiurese, with 0 meaning absent: without access it returns 0; a
	 * given volume with an empty row cell is stored without a dialog; otherwise the dialog starts
	 * from the given or stored volume and its answer goes to column 18 with the save flag.
	 */
	private double pedirVolume(double vol, int linha) {
		if (!Acesso.getAcesso(ACESSO_SOLICITAR_VOLUME_DIURESE)) {
			return 0;
		}

		double retorno = 0;
		double volAtual = 0;

		if (vol == 0 && linha > -1) {
			volAtual = modeloExame.getValueAt(linha, 18) != null ? Double.valueOf(modeloExame.getValueAt(linha, 18).toString()) : 0;
		}
		if (volAtual == 0 && vol > 0) {
			if (linha > -1) {
				modeloExame.setValueAt(vol, linha, 18);
				modeloExame.setValueAt(Boolean.TRUE, linha, 10);
			}
			return vol;
		}
		if (vol == 0 && volAtual > 0) {
			vol = volAtual;
		}

		SolicitarVolume volume;

		if ( getTopLevelAncestor() instanceof java.awt.Frame ) {
			volume = new SolicitarVolume((java.awt.Frame) getTopLevelAncestor());
		} else {
			volume = new SolicitarVolume((java.awt.Dialog) getTopLevelAncestor());
		}

		if (vol > 0) {
			volume.setVolume(vol);
		}

		volume.setVisible(true);

		retorno = volume.getVolume();

		if(linha > -1) {
			modeloExame.setValueAt(retorno, linha, 18);
			modeloExame.setValueAt(Boolean.TRUE, linha, 10);
		}

		return retorno;
	}


	/**
	 * DUM dialog prefilled with the current date; returns empty when the user declares it not
	 * informed and records that choice in dumNaoInformado.
	 */
	private String pedirDum() {
		String retorno = "";

		SolicitarDUM dum;

		if ( getTopLevelAncestor() instanceof java.awt.Frame ) {
			dum = new SolicitarDUM((java.awt.Frame) getTopLevelAncestor());
		} else {
			dum = new SolicitarDUM((java.awt.Dialog) getTopLevelAncestor());
		}

		if (!dum.isDUMNaoInformado())
			dum.setTempoDUM(tempoDum);

		dum.setVisible(true);
		if (!dum.isDUMNaoInformado()) {
			retorno = dum.getTempoDUM();
		}
		dumNaoInformado = dum.isDUMNaoInformado();

		return retorno;
	}


	/**
	 * The answer view is offered only when an answer exists; a non-empty question text makes the
	 * Perguntas button blink red and enables Responder, while an empty one stops the blink,
	 * restores black and disables the button.
	 */
	private void habilitaResposta(String pergunta, DadosExames dados) {
		itemVisualizar.setVisible(!Funcoes.textoVazio(dados.getRespostaPergunta()));

		if (!Funcoes.textoVazio(pergunta)) {
			chamaAtencaoPerguntas.start();
		} else {
			buttonPergunta.setForeground(Color.black);
			chamaAtencaoPerguntas.stop();
		}

		itemResponder.setVisible(!Funcoes.textoVazio(pergunta));
		buttonPergunta.setEnabled(!Funcoes.textoVazio(pergunta));
	}


	/**
	 * The notification button is visible only when the row or its exam carries notification text.
	 */
	private void habilitaNotificacao(String notificacao) {
		buttonNotificacao.setVisible(!Funcoes.textoVazio(notificacao));
	}


	/**
	 * Opens the question dialog on a row; answer mode receives the data hash of requisition, exam
	 * and material, view mode none. A saved answer goes to column 9 with the save flag and the
	 * answered flag in column 25, which makes salvar write this text instead of rereading the
	 * stored one.
	 */
	private void mostraPerguntas(String perguntas, boolean visualizar, int linha) {
		InfoPerguntaExameRequisicao ipergunta =
			new InfoPerguntaExameRequisicao((javax.swing.JFrame) getTopLevelAncestor(), visualizar, "Perguntas");
		ipergunta.setExame((String) tableExame.getValueAt(linha, 0), (String) tableExame.getValueAt(linha, 2));

		try {
			ipergunta.setPerguntas(perguntas, (visualizar) ? null : RecepcaoUtil.preencheHashDados(getCodigoFilial(), txtCodRequisicao.getText(),
					tableExame.getValueAt(linha, 0).toString(),
					String.valueOf(((DadosMaterial) tableExame.getValueAt(linha, 1)).getCodigo())));
		} catch (SQLException ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ReceberMaterial (886)");
		}

		ipergunta.setVisible(true);

		if (!visualizar) {
			if (ipergunta.getSalvarPressionado()) {
				modeloExame.setValueAt(ipergunta.getPergunta(), linha, 9);
				modeloExame.setValueAt(new Boolean(true), linha, 10);
				
				modeloExame.setValueAt(true, linha, 25);
				
				// The answer is also stored on the DadosExames of the selected row; the callers
				// pass the selected row as linha, so both refer to the same row.
				DadosExames dados = (DadosExames) modeloExame.getValueAt(tableExame.getSelectedRow(), 6);
	
				((DadosExames) modeloExame.getValueAt(tableExame.getSelectedRow(), 6)).setRespostaPergunta(ipergunta.getPergunta());
	
				habilitaResposta(ipergunta.getPergunta(), dados);
			}
		}

		perguntaExame = ipergunta.getPergunta();
	}


	/**
	 * Takes the latest distinct delivery date among rows not in F. A manual date at least that
	 * late is kept; otherwise, with a general date on screen, the typed date wins only if later
	 * and manual, else the latest exam date is returned. Example: exams 10/05 and 12/05, manual
	 * 11/05, gives 12/05.
	 */
	private Date obterProximaDataEntrega(Date maiorEncontrada) {
		List<Date> datas = new ArrayList<Date>();

		for (int i=0; i<modeloExame.getRowCount(); i++) {
			Date maior = (Date) modeloExame.getValueAt(i, 4);
			String situacao = (String) modeloExame.getValueAt(i, 5);

			if ((!situacao.equals("F")) && (!datas.contains(maior)) && maior != null) {
				datas.add(maior);
			}
		}

		if (!datas.isEmpty()) {
			Collections.sort(datas);
			Collections.reverse(datas);
			Date dataEncontrada = datas.get(0);

			if ((maiorEncontrada != null && maiorEncontrada.compareTo(dataEncontrada) >= 0) && isDataEntregaManual) {
				return maiorEncontrada;
			} else if(!Funcoes.textoVazio(txtDataPrevista.getText())) {
				Date maiorPrevista = Funcoes.stringToDate("dd/MM/yyyy HH:mm", txtDataPrevista.getText() + " " + txtHoraPrevista.getText());

				return (maiorPrevista.compareTo(datas.get(0)) > 0 && isDataEntregaManual) ? maiorPrevista : datas.get(0);
			}
		}
		return maiorEncontrada;
	}


	/**
	 * Recomputes the general delivery date from the exam rows; with a manual date and no
	 * recalculation asked it does nothing. The latest exam date wins, and F rows refresh the
	 * candidate through obterProximaDataEntrega. Example: exams up to 12/05 09:00, general 11/05
	 * 08:00, manual, parameter on: the user is asked, and YES writes 12/05 09:00.
	 */
	private void verificaMaiorEntrega(boolean mostrarPergunta, boolean deveRecalcular) {
		Date maior = null;
		Date maiorPrevista = null;

		if (isDataEntregaManual && !deveRecalcular) return;

		if (Funcoes.verificaData(txtDataPrevista.getText()) && Funcoes.verificaHora(txtHoraPrevista.getText())) {
			maiorPrevista = Funcoes.stringToDate("dd/MM/yyyy HH:mm", txtDataPrevista.getText() + " " + txtHoraPrevista.getText());
		}

		for (int i = 0; i < modeloExame.getRowCount(); i++) {
			// The first non-null delivery date seeds the running maximum; until then each row
			// tries again.
			if (maior == null) {
				maior = (Date) modeloExame.getValueAt(i, 4);
			}

			String situacao = (String) modeloExame.getValueAt(i, 5);

			if (situacao.equals("F") && !isDataEntregaManual) {
				maiorPrevista = obterProximaDataEntrega(maiorPrevista);
			} else if(modeloExame.getValueAt(i, 4) != null && maior.compareTo((Date) modeloExame.getValueAt(i, 4)) < 0) {
				maior = (Date) modeloExame.getValueAt(i, 4);
			}
		}

		if (!checkAvisar.isSelected()) {
			if (maiorPrevista != null && maior == null) {
				maior = maiorPrevista;
			}

			if (maior != null) {
				boolean trocar = !isDataEntregaManual;

				if (!ParametrosLocais.isTrue("perguntarTrocaDataEntregaGeral")) {
					trocar = true;
				}

				// The question is asked only when the general date is earlier than the exams, the
				// date is manual or a question was requested, and perguntarTrocaDataEntregaGeral
				// is on; the else branch lets a later manual general date stand as the maximum.
				if ((isDataEntregaManual || mostrarPergunta) && ((maiorPrevista != null && maiorPrevista.compareTo(maior) < 0) && ParametrosLocais.isTrue("perguntarTrocaDataEntregaGeral"))) {
					trocar = (Funcoes.mensagem(this, "A data de entrega dos exames ("+Funcoes.formataData("dd/MM/yyyy HH:mm",maior)+") " +
							"é maior que a data de entrega geral.\nDeseja alterar para a MAIOR data?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION);
				} else if (!mostrarPergunta && maiorPrevista != null && maiorPrevista.compareTo(maior) > 0 && isDataEntregaManual) {
					maior = maiorPrevista;
				}

				if (trocar) {
					txtDataPrevista.setText(Funcoes.formataData(maior));
					txtHoraPrevista.setText(Funcoes.formataHora(maior, false));
				}
			} else {
				// With no date anywhere the general date fields are emptied.
				txtDataPrevista.setText("");
				txtHoraPrevista.setText("");
			}
		}

		// When every row is F there is nothing to deliver: the general date is cleared and no
		// longer counts as manual.
		if (todosExamesFaltaMaterial()) {
			txtDataPrevista.clear();
			txtHoraPrevista.clear();
			isDataEntregaManual = false;
		}

		txtDataPrevista.setEnabled(!checkAvisar.isSelected());
		txtHoraPrevista.setEnabled(!checkAvisar.isSelected());

		if (deveRecalcular) {
			gravaInformacaoRequisicao();
		}
	}


	
	/**
	 * True only for a non-empty table whose rows are all F; an empty table gives false.
	 */
	private boolean todosExamesFaltaMaterial() {
		int count = 0;

		for (int i = 0; i < modeloExame.getRowCount(); i++) {
			if (modeloExame.getValueAt(i, 5) != null &&
					modeloExame.getValueAt(i, 5).toString().equals("F"))
				count++;
		}

		return (count == modeloExame.getRowCount() && count>0);
	}


	/**
	 * Opens the requisition search, passing whether the user holds the code also stored as
	 * ACESSO_LAB_APOIO and a second access code; the chosen code is written into the field, where
	 * losing focus loads it, and the result tells whether a code was chosen.
	 */
	private boolean buscaRequisicao() {
		ScreenUtil.requisitarFoco(txtCodRequisicao);

		Hashtable resultado = Pesquisas.requisicao(getTopLevelAncestor(), getCodigoFilial(), false, Acesso.getAcesso(Long.parseLong("0200700130")), Acesso.getAcesso(Long.parseLong("0200500179")));
		boolean retorno = resultado != null;

		if (retorno) {
			txtCodRequisicao.setText(resultado.get("req_codigo").toString());
		}

		return retorno;
	}

    /**
     * Posiciona os campos na tela
     */
    private void posicionaComponentes() {
        // Type-A branches have no patient-data line, so the exam and side panels start at y 45
        // instead of 65. Example: an 800x500 centre panel outside type A puts the side panel at x
        // 565, y 65, size 230x406, and the exam panel at 5,65 with size 560x406.
        panelMultiguia.setVisible(isExibirMultiguia);
        panelInfoRequisicao.setPreferredSize(new Dimension(0, 25));
        panelMultiguia.setPreferredSize(new Dimension(140, 5));
        labelCamera.setVisible(fotoPaciente != null);
        panelReceber.setMinimumSize(new Dimension(230, 108));
        panelReceber.setPreferredSize(new Dimension(230, 108));
        panelOpcao.setMinimumSize(new Dimension(230, 140));
        panelOpcao.setPreferredSize(new Dimension(230, 140));

        int posLinha = 45;
        int altura = 74;
        if (!Variaveis.tipoFilialPadrao.equals("A")) {
            posLinha = 65;
            altura = 94;
        }
        panelLateral.setBounds(new Rectangle(panelCentro.getWidth() - 235, posLinha, 230,
                panelCentro.getHeight() - altura));
        panelExame.setBounds(new Rectangle(5, posLinha, panelCentro.getWidth() - 240, panelCentro.getHeight() - altura));

        revalidate();

        labelUsuario.setBounds(new Rectangle(5, 15, 69, 14));
        labelVUsuario.setBounds(new Rectangle(75, 13, 150, 20));
        labelDataHora.setBounds(new Rectangle(5, 38, 69, 14));
        labelVDataHora.setBounds(new Rectangle(75, 36, 150, 20));
        panelSituacoes.setBounds(new Rectangle(5, 59, 220, 44));

        // Exibir componentes da filial
        int diferenca = mostrarFilial ? 175 : 0;
        // With the branch field shown, the requisition label, code field, search button and
        // patient name all shift right by 175 pixels.
        if (mostrarFilial) {
            labelFilial.setBounds(new Rectangle(panelExame.getX(), 7, 75, 14));
            textFilial.setBounds(new Rectangle(panelExame.getX() + 73, 5, 80, 20));
            buttonFilial.setBounds(new Rectangle(panelExame.getX() + 154, 5, 20, 20));
        } else {
            labelFilial.setVisible(false);
            textFilial.setVisible(false);
            buttonFilial.setVisible(false);
        }

        labelRequisicao.setBounds(new Rectangle(panelExame.getX() + diferenca, 7, 75, 14));
        txtCodRequisicao.setBounds(new Rectangle(panelExame.getX() + 73 + diferenca, 5, 80, 20));
        buttonBuscaRequisicao.setBounds(new Rectangle(panelExame.getX() + 155 + diferenca, 5, 20, 20));
        // The patient name stretches to the right edge of the central panel, leaving 20 pixels for
        // the camera icon when a photo exists.
        labelVPaciente.setBounds(new Rectangle(panelExame.getX() + 176 + diferenca, 5,
                panelCentral.getWidth() - (panelExame.getX() + 180) - (this.fotoPaciente != null ? 20 : 0) - diferenca,
                20));
        if (this.fotoPaciente != null)
            labelCamera.setBounds(new Rectangle(labelVPaciente.getX() + labelVPaciente.getWidth() + 1,
                    labelVPaciente.getY(), 20, 20));

        // Convenio and doctor lines move down one step, 22 pixels for labels and 21 for values,
        // when the patient-data line is present.
        int linhaLabel = 4;
        int linhaCampo = 1;

        if (!Variaveis.tipoFilialPadrao.equals("A")) {
            labelIdade.setBounds(new Rectangle(panelExame.getX(), linhaLabel, 140, 14));
            labelVIdade.setBounds(new Rectangle(panelExame.getX() + 73, linhaCampo, 101, 20));

            labelSexo.setBounds(new Rectangle(panelExame.getX() + 213, linhaLabel, 140, 14));
            labelVSexo.setBounds(new Rectangle(panelExame.getX() + 248, linhaCampo, 102, 20));

            labelNasc.setBounds(new Rectangle(panelExame.getX() + 395, linhaLabel, 140, 14));
            labelVNasc.setBounds(new Rectangle(panelExame.getX() + 467, linhaCampo, 101, 20));

            linhaLabel += 22;
            linhaCampo += 21;
        }

        labelConvenio.setBounds(new Rectangle(panelExame.getX(), linhaLabel, 140, 14));
        labelVConvenio.setBounds(new Rectangle(panelExame.getX() + 73, linhaCampo,
                panelCentro.getWidth() - (panelExame.getX() + 78), 20));

        linhaLabel += 22;
        linhaCampo += 21;

        labelMedico.setBounds(new Rectangle(panelExame.getX(), linhaLabel, 140, 14));
        labelVMedico
                .setBounds(new Rectangle(panelExame.getX() + 73, linhaCampo, panelCentro.getWidth() - (panelExame.getX() + 78), 20));
    }


    /**
     * Branch typed in the branch field, or the user's default branch when the field is blank.
     */
    private String getCodigoFilial() {
        return !Funcoes.textoVazio(textFilial.getText()) ? textFilial.getText() : Variaveis.filialPadrao;
    }


    /**
     * Access code of the screen itself; defineAcessos shows Fechar only to holders.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0200700100");
    }


    /**
     * Access that forbids changing a row whose saved situation is R; the A coletar, Falta material
     * and Receber handlers check it.
     */
    public static long getModuloAcessoNaoAlterarRecoleta() {
        return Long.parseLong("0200700133");
    }


    /**
     * Define os acessos
     */
    public void defineAcessos() {
        buttonFechar.setVisible(Acesso.getAcesso(getModuloAcesso()));
        buttonReceberTodos.setVisible(Acesso.getAcesso(ACESSO_RECEBER_TODOS));
        buttonSalvar.setVisible(Acesso.getAcesso(ACESSO_RECEBER));
        buttonOpcoes.setVisible(true);
    }

    /**
     * Limpa campos da tela
     */
    private void limpaCampos() {
        // Hides A coletar again unless the parameter allows it; atualizaSituacaoExame shows it for
        // T rows.
        if(!parametroAColetar) {
        	buttonAColetar.setVisible(false);
        }
        this.modeloExame.clear();
        this.labelVUsuario.setText("");
        this.labelVDataHora.setText("");
        this.txtCodRequisicao.clear();
        this.codigoPaciente = -1;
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
        this.checkAvisar.setSelected(false);
        this.saldo = 0;
        this.labelSaldo.setText("Saldo:");
        this.status = 1;
        // Resets the cashier, convenios, asked values, photo, multi-guia state, manual-date flag
        // and per-guia cashiers, and stops the question blink, restoring black.
        this.caixa.limpaValores();
        this.convenio = null;
        this.convenioRepasse = null;
        this.codigoDestino = "";
        this.tempoJejum = "";
        this.volume = 0d;
        this.tempo = "";
        jejumNaoInformado = false;
        this.tempoDum = "";
        dumNaoInformado = false;
        this.labelFoto.setIcon(null);
        fotoPaciente = null;
        deviaGuiaRepasse = false;
        isExibirMultiguia = false;
        isExibirAlertas = false;
        this.modeloMultiguia.clear();
        posicionaComponentes();
        // Returns to idle with the requisition field disabled; Novo enables it.
        controlaCampos(false);
        alterarDataFatura = false;
        this.dataHoraColetaNovosExames = null;
        this.integracaoHospital = null;
        this.isDataEntregaManual = false;
        this.registroCaixa = null;
        this.caixa.limparPagamentosEstornados();
        if (chamaAtencaoPerguntas.isRunning()) {
            buttonPergunta.setForeground(Color.black);
            chamaAtencaoPerguntas.stop();
        }
    }


    /**
     * Controla campos da tela
     * 
     * @param habilitaRequisicao
     *            habilitar campo de requisição
     */
    private void controlaCampos(boolean habilitaRequisicao) {
        controlaCampos(habilitaRequisicao, true);
    }


    /**
     * Enables controls by status: 1 allows Novo and Fechar, 3 allows saving, cancelling,
     * situations, options, printing, dates and cashier. Requisition and branch fields follow
     * habilitaRequisicao, and focus moves to the branch field, or the code field without it, only
     * when wanted, enabled and status is 1.
     */
    private void controlaCampos(boolean habilitaRequisicao, boolean mudarFoco) {
        buttonReceberTodos.setEnabled(status == 3);
        buttonNovo.setEnabled(status == 1);
        buttonSalvar.setEnabled(status == 3);
        buttonCancelar.setEnabled(status == 3);
        buttonFechar.setEnabled(status == 1);

        buttonOpcoes.setEnabled(status == 2 || status == 3);
        controlaSituacoes(status == 3);

        habilitaDesabilitaDataColeta();

        buttonExterno.setEnabled(status == 3);
        buttonEntrega.setEnabled(status == 3);

        buttonPergunta.setEnabled(status == 3);
        buttonImprimir.setEnabled(status == 3);
        if (Acesso.getAcesso(Long.parseLong("0200700139"))) {
            this.buttonIncorreto.setEnabled(false);
        }
        this.buttonNotificacao.setEnabled(status == 3);

        buttonBuscaDataPrevista.setEnabled(status == 3);
        txtDataPrevista.setEnabled(status == 3 && !checkAvisar.isSelected());
        txtHoraPrevista.setEnabled(status == 3 && !checkAvisar.isSelected());
        checkAvisar.setEnabled(status == 3);
        buttonCaixa.setEnabled(status == 3);

        // Notify patient is hidden from holders of the access whose value is 200700132
        // (ACESSO_OCULTAR_AVISAR) unless it is already checked on the loaded requisition.
        checkAvisar.setVisible(checkAvisar.isSelected() || !Acesso.getAcesso(Long.parseLong("200700132")));

        txtCodRequisicao.setEnabled(habilitaRequisicao);
        buttonBuscaRequisicao.setEnabled(habilitaRequisicao);

        textFilial.setEnabled(habilitaRequisicao);
        buttonFilial.setEnabled(habilitaRequisicao);

        if (mudarFoco && habilitaRequisicao && status == 1)
            if (mostrarFilial) {
                ScreenUtil.requisitarFoco(textFilial);
            } else {
                ScreenUtil.requisitarFoco(txtCodRequisicao);
            }
    }


    /**
     * Wires the notification menu and the password label; jbInit calls it once at its end.
     */
    private void montaListener() {
        this.buttonNotificacao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menuNotificacao.show(panelOpcao, buttonNotificacao.getX(),
                        buttonNotificacao.getY() + buttonNotificacao.getHeight());
            }
        });

        // Prints the selected row's notification text from column 24 for its exam and collected
        // material.
        this.itemImprimirNotificacao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    if (tableExame.getSelectedRow() >= 0) {
                        NotificacaoService service = new NotificacaoService();
                        DadosExames exameAux = (DadosExames) modeloExame.getValueAt(tableExame.getSelectedRow(), 6);

                        String notificacao = (String) modeloExame.getValueAt(tableExame.getSelectedRow(), 24);
                        service.imprimir(getCodigoFilial(), txtCodRequisicao.getText(), exameAux.getCodigo(),
                                exameAux.getCodigoMaterialColetado(), notificacao);
                    }
                } catch (SQLException e1) {
                    ErrorLogger.mostraMensagem(ReceberMaterial.this, e1.getMessage(), e1.getStackTrace(),
                            "ReceberMaterial (2640)");
                }
            }
        });

        this.itemVisualizarNotificacao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    if (tableExame.getSelectedRow() >= 0) {
                        NotificacaoService service = new NotificacaoService();
                        DadosExames exameAux = (DadosExames) modeloExame.getValueAt(tableExame.getSelectedRow(), 6);

                        String notificacao = (String) modeloExame.getValueAt(tableExame.getSelectedRow(), 24);
                        service.visualizar(getCodigoFilial(), txtCodRequisicao.getText(), exameAux.getCodigo(),
                                exameAux.getCodigoMaterialColetado(), true, notificacao,
                                String.valueOf(convenio.getCodigoLayout()));
                    }
                } catch (SQLException e1) {
                    ErrorLogger.mostraMensagem(ReceberMaterial.this, e1.getMessage(), e1.getStackTrace(),
                            "ReceberMaterial (2655)");
                }
            }
        });

        // Opens the notification for editing, stores the filled text in column 24 with the save
        // flag, and writes it at once to examerequisicao through the service; salvar writes it
        // again as exr_notificacao.
        this.itemResponderNotificacao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    if (tableExame.getSelectedRow() >= 0) {
                        NotificacaoService service = new NotificacaoService();
                        DadosExames exameAux = (DadosExames) modeloExame.getValueAt(tableExame.getSelectedRow(), 6);
                        DadosMaterial material = (DadosMaterial) modeloExame.getValueAt(tableExame.getSelectedRow(), 1);

                        String notificacao = (String) modeloExame.getValueAt(tableExame.getSelectedRow(), 24);
                        service.visualizar(getCodigoFilial(), txtCodRequisicao.getText(), exameAux.getCodigo(),
                                exameAux.getCodigoMaterialColetado(), false, notificacao,
                                String.valueOf(convenio.getCodigoLayout()));
                        modeloExame.setValueAt(service.getNotificacaoPreenchida(), tableExame.getSelectedRow(), 24);
                        modeloExame.setValueAt(new Boolean(true), tableExame.getSelectedRow(), 10);
                        service.atualizarExameRequisicao(getCodigoFilial(), txtCodRequisicao.getText(),
                                exameAux.getCodigo(), material.getCodigo(), service.getNotificacaoPreenchida());
                    }
                } catch (SQLException e1) {
                    ErrorLogger.mostraMensagem(ReceberMaterial.this, e1.getMessage(), e1.getStackTrace(),
                            "ReceberMaterial (2672)");
                }
            }
        });
        // Removing the password from its label discards the pending password as well.
        this.lblSenhaGerada.addSenhaRemovidaListener(() -> {
            this.removeSenha();
            Variaveis.retornoAtendimentoPainelSenhas = new SenhaGeradaDTO();
        });
    }


    /**
     * Rolls back pending SQL, clears the screen and the password; if the rollback fails it only
     * prints the trace and leaves the screen as it was.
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
     * Clears the screen and enables the branch and requisition fields so a new code can be typed.
     */
    private void novo() {
        limpaCampos();
        status = 1;
        controlaCampos(true);
    }

	
	/**
	 * Faz o salvamento da requisição.
	 * @param limpaCampos se <code>true</code> limpa os campos depois de salvar,
	 *            senão não realiza limpeza
	 * @return <code>true</code> se a gravação foi concluída
	 */
	private boolean salvar(boolean limpaCampos) {
		// Three passes. First each guia is shown in turn to count its flagged R rows and ask
		// recollect motives, kept in the guia model. Then weight and height are asked when
		// required. Finally, per guia, the cashier is validated and written, the requisicao and
		// flagged examerequisicao rows updated, logs, exports and integrations added, and
		// everything committed; any exception rolls back and reports.
		boolean retorno = false;
		Integer exameSelecionado = tableExame.getSelectedRow();
		boolean haRecoleta = false;
		for (int linhaRequisicao = 0; linhaRequisicao < modeloMultiguia.getRowCount(); linhaRequisicao++) {
			ModeloGridTable modeloExameRequisicao = (ModeloGridTable) modeloMultiguia.getValueAt(linhaRequisicao, 2);
			carregarRequisicao(false, linhaRequisicao);
			String motivo = null;
			int qtde = 0;
			for (int i = 0; i < modeloExame.getRowCount(); i++) {
				String situacao = modeloExame.getValueAt(i, 5) != null ? modeloExame.getValueAt(i, 5).toString() : "";
				String situacaoOrigem = modeloExame.getValueAt(i, 12) != null ? modeloExame.getValueAt(i, 12).toString() : "";
				
				// A row moving from R or F to another situation re-dates the fatura to now when
				// the general parameter allows it.
				if ((situacaoOrigem.equals("R") || situacaoOrigem.equals("F")) && !situacao.equals("R") && !situacao.equals("F") && ParametrosGerais.getRemarcarDataFaturaMaterialRecebido()) {
					alterarDataFatura = true;
				}
				Object tmp = modeloExame.getValueAt(i, 5);
				// qtde counts flagged R rows, so the motive dialog can offer to reuse one motive
				// for all of them.
				if (tmp != null && tmp.toString().equals("R") && modeloExame.getValueAt(i, 10) != null && (Boolean) modeloExame.getValueAt(i, 10)) {
					qtde++;
				}
			}
			for (int i = 0; i < modeloExame.getRowCount(); i++) {
				
				if (isSituacaoRecoleta(i) && isColunaExameGravar(i)) {
					haRecoleta = true;
					String descricaoExame = modeloExame.getValueAt(i, 2).toString();
					String auxMotivo = null;
					// Once the user chooses to reuse a motive, later rows of this guia take it
					// without a dialog; motivo restarts as null for each guia.
					if (motivo == null) {
						SolicitarMotivoRecoleta recoleta = SolicitarMotivoRecoleta.novaInstancia(getTopLevelAncestor(), descricaoExame, (qtde > 1), getCodigoFilial());
						recoleta.setVisible(true);
						if (recoleta.getOK()) {
							auxMotivo = recoleta.getDescricaoMotivo();
							codigoMotivo = recoleta.getCodigoMotivo();
						} else if (recoleta.getCancelado() || recoleta.isMarcarRecoleta()) {
							acaoCancelar = true;
							modeloExameRequisicao.setValueAt(acaoCancelar, i, 20);
						}
						if (recoleta.isUsarMesmoMotivo()) {
							motivo = auxMotivo;
						}
					} else {
						auxMotivo = motivo;
					}
					// codigoMotivo is the class field, so a code chosen for an earlier row stays
					// in force for later rows that got no dialog.
					if (codigoMotivo > 0) {
						modeloExameRequisicao.setValueAt(codigoMotivo, i, 19);
					}
					modeloExameRequisicao.setValueAt(auxMotivo, i, 15);
				}
			}
			modeloMultiguia.setValueAt(modeloExameRequisicao, linhaRequisicao, 2);
		}
		// The weight and height flags come from the last exam loaded; the shown guia and exam row
		// are restored before the dialog opens.
		if (obrigaPeso || obrigaAltura) {
			carregarRequisicao(false, tableMultiguia.getSelectedRow());
			tableExame.setRowSelectionInterval(exameSelecionado, exameSelecionado);
			String[] SolicitaPesoAltura = pedirPesoAltura();
			reqPeso = SolicitaPesoAltura[0];
			reqAltura = SolicitaPesoAltura[1];
		}
		List<String[]> comandoExportaWeb = new ArrayList<String[]>();
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		try {
			for (int linha = 0; linha < modeloMultiguia.getRowCount(); linha++) {
				// Cashier to save: the guia's stored one in multi-guia mode when it can be saved,
				// else the main one when it can, else a fresh empty Caixa.
				Caixa salvarCaixa = new Caixa(null);
				carregarRequisicao(true, linha);
				if (isExibirMultiguia && registroCaixa[linha] != null && registroCaixa[linha].podeSalvarCaixa() == 0) {
					salvarCaixa = registroCaixa[linha];
				} else if (caixa.podeSalvarCaixa() == 0) {
					salvarCaixa = caixa;
				}
				salvarCaixa.setOK(true);
				salvarCaixa.validarFinalizar();
				boolean salvarReq = salvarDadosCaixa(false, salvarCaixa);
				// A refused cashier ends the save with false before this guia's requisicao update;
				// the finally block still closes both statements.
				if (!salvarReq) {
					return false;
				}
				StringBuffer buf = new StringBuffer();
				buf.delete(0, buf.length());
				buf.append("update requisicao set ");
				// Se foi solicitado avisar esse campo é verdadeiro e data e hora
				// vai nulo
				if (!checkAvisar.isSelected() && Funcoes.verificaData(txtDataPrevista.getText())) {
					buf.append("req_dataentregaprev = '");
					buf.append(Funcoes.formataData("MM/dd/yyyy", Funcoes.stringToDate(txtDataPrevista.getText())));
					buf.append("', req_horaentregaprev = '");
					buf.append(StringUtil.textoDB(txtHoraPrevista.getText()));
					buf.append("', req_avisarpaciente = false ");
				} else {
					buf.append("req_dataentregaprev = null, req_horaentregaprev = null, req_avisarpaciente = ");
					buf.append(checkAvisar.isSelected() ? "true" : "false");
				}
				// Atualizar campo de tela de coleta
				if (examesAColetar()) {
					// req_telacoleta is false while any row of the guia is still T, true
					// otherwise.
					buf.append(", req_telacoleta = false ");
				} else {
					buf.append(", req_telacoleta = true ");
				}
				boolean repasseSelecionado = salvarCaixa.getConvenioRepasseSelecionado() != null;
				// The new fatura date and time are today's date and the current time.
				if(alterarDataFatura){
					buf.append(" ,req_dtfatura = '").append(Funcoes.formataData("yyyy-MM-dd", new Date())).append("' ");
					buf.append(" ,req_horafatura = '").append(Funcoes.formataData("HH:mm", new Date())).append("' ");
				}
				
				buf.append(" ,req_dataentregamanual = ").append(isDataEntregaManual ? "true " : "false ");
				
				// Atualizar informações do caixa se estiver habilitado
				if (salvarCaixa != null && salvarCaixa.podeSalvarCaixa() == 0) {
					// req_total is subtotal plus value increase minus value discount, so 100.00 +
					// 10.00 − 5.00 gives 105.00; exam and material values are written as 0 under a
					// transfer convenio.
					buf.append(", req_notacaixa = '");
					buf.append(StringUtil.textoDB(salvarCaixa.getObs()));
					buf.append("', req_totpago = ");
					buf.append(Funcoes.limpaDecimal(String.valueOf(salvarCaixa.getValorRecebido())));
					buf.append(", req_total = ");
					buf.append(Funcoes.limpaDecimal(Funcoes.formataDecimal(salvarCaixa.getSubTotal().add(new BigDecimal(String.valueOf(salvarCaixa.getValorAcrescimo()))).subtract(new BigDecimal(String.valueOf(salvarCaixa.getValorDesconto()))).doubleValue())));
					buf.append(", req_desconto = ");
					buf.append(Funcoes.limpaDecimal(String.valueOf(salvarCaixa.getDesconto())));
					buf.append(", req_vlrdesconto = ");
					buf.append(Funcoes.limpaDecimal(String.valueOf(salvarCaixa.getValorDesconto())));
					buf.append(", req_acrescimo = ");
					buf.append(Funcoes.limpaDecimal(String.valueOf(salvarCaixa.getAcrescimo())));
					buf.append(", req_vlracrescimo = ");
					buf.append(Funcoes.limpaDecimal(String.valueOf(salvarCaixa.getValorAcrescimo())));
					buf.append(", req_vlrexames = ");
					buf.append(repasseSelecionado ? 0 : Funcoes.limpaDecimal(String.valueOf(salvarCaixa.getValorExames())));
					buf.append(", req_vlrmateriais = ");
					buf.append(repasseSelecionado ? 0 : Funcoes.limpaDecimal(String.valueOf(salvarCaixa.getValorMateriais())));
					
					// Web export record for the requisition as name/value pairs: base code,
					// formatted requisition code, total and amount paid, 0 under a transfer
					// convenio.
					String[] comandoExameRequisicao = new String[8];
					comandoExameRequisicao[0] = "codigoBase";
					comandoExameRequisicao[1] = Variaveis.codigoBaseWeb;
					comandoExameRequisicao[2] = "codigoRequisicao";
					comandoExameRequisicao[3] = IntegracaoUtil.formataCodigoRequisicao(getCodigoFilial(), String.valueOf(salvarCaixa.getCodigoRequisicao()), st);
					comandoExameRequisicao[4] = "valorRequisicao";
					comandoExameRequisicao[5] = Funcoes.limpaDecimal(String.valueOf(salvarCaixa.getValorTotal()));
					comandoExameRequisicao[6] = "valorPagoRequisicao";
					comandoExameRequisicao[7] = repasseSelecionado ? "0" : Funcoes.limpaDecimal(String.valueOf(salvarCaixa.getValorRecebido()));
					
					DBUtil.insereExportaWeb(getCodigoFilial(), st, "requisicao", "A", comandoExameRequisicao);
				}
				
				// DUM is written only for female patients when a date was given, and it also
				// clears the not-informed flag.
				if (!Funcoes.textoVazio(tempoDum) && Tipos.tipoSexoPorDescricao(labelVSexo.getText()).equals("F")) {
					buf.append(", req_dum = '");
					buf.append(Funcoes.formataData("MM/dd/yyyy", Funcoes.stringToDate(tempoDum))).append("' ");
					buf.append(", req_dumnaoinformado = false");
				}

				// A blank weight or height appends the Java text null, which the SQL reads as
				// NULL; otherwise the trimmed number in plain notation, so " 72.5 " becomes 72.5.
				buf.append(", req_peso = ");
				buf.append(Funcoes.textoVazio(reqPeso) ? null : new BigDecimal(reqPeso.trim()).toPlainString());
				buf.append(", req_altura = ");
				buf.append(Funcoes.textoVazio(reqAltura) ? null : new BigDecimal(reqAltura.trim()).toPlainString());
				buf.append(" where fil_codigo = ");
				buf.append(getCodigoFilial());
				buf.append(" and req_codigo = ");
				buf.append(Long.parseLong(txtCodRequisicao.getText().trim()));
				Conexao.executeUpdate(getCodigoFilial(), st, buf.toString());
				
				// P copies the row's own values into the repasse columns; other types recompute
				// prices against the transfer convenio.
				String tipoCalculo = "P";
				
				if (repasseSelecionado) {
					tipoCalculo = ConvenioUtil.getTipoCalculoConvenioRepasse(st, getCodigoFilial(), String.valueOf(convenio.getCodigo()), String.valueOf(salvarCaixa.getConvenioRepasseSelecionado().getCodigo()));
				}
				
				Date dataAtual = new Date();
				
				for (int i = 0; i < modeloExame.getRowCount(); i++) {
					/* Obtém se deve cancelar a ação de recoleta */
					boolean cancelarAcaoRecoleta = (Boolean)modeloExame.getValueAt(i, 20);
					
					// A save without any situation change still gets a collection timestamp.
					if (dataHoraColetaNovosExames == null) {
						dataHoraColetaNovosExames = new Date();
					} 
					
					//somente se estiver marcado o exame e não cancelar a ação de recoleta
					if ((Boolean) modeloExame.getValueAt(i, 10) && !cancelarAcaoRecoleta) {
						String novaSituacao = "";
						String situacaoOrigem = modeloExame.getValueAt(i, 12) != null ? modeloExame.getValueAt(i, 12).toString() : "";
						buf.delete(0, buf.length());
						// T row: collection date is the shared timestamp, and the to-collect date
						// and user are the current time and the login.
						if (modeloExame.getValueAt(i, 5).toString().equals("T")) {
							buf.append("update examerequisicao set exr_datamaterial = '");
							buf.append(Funcoes.formataData("MM/dd/yyyy HH:mm", dataHoraColetaNovosExames));
							buf.append("', usr_codmaterial = '");
							buf.append(StringUtil.textoDB((String) modeloExame.getValueAt(i, 7)));
							buf.append("', ");
							buf.append("exr_situacao = '");
							novaSituacao = modeloExame.getValueAt(i, 5) == null ? "" : modeloExame.getValueAt(i, 5).toString();
							buf.append(novaSituacao);
							buf.append("', exr_dataentregaprev = ");
							if (modeloExame.getValueAt(i, 4) != null) {
								buf.append("'").append(Funcoes.formataData("MM/dd/yyyy HH:mm", (Date) modeloExame.getValueAt(i, 4))).append("' ");
							} else {
								buf.append(" null ");
							}
							buf.append(" , exr_avisarentrega = ").append(modeloExame.getValueAt(i, 16)); //avisarentrega
							buf.append(" , exr_datacoletar = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS",  dataAtual)).append("' ");
							buf.append(" , usr_codcoletar = '").append(Variaveis.login).append("' ");
							buf.append(", exr_resposta ='");
							// Column 25 set means the answer was edited on this screen; otherwise
							// the stored answer is reread so the update keeps it.
							if ((Boolean) modeloExame.getValueAt(i, 25)) {
								buf.append(StringUtil.textoDB(modeloExame.getValueAt(i, 9).toString())); //exameResposta
							} else {
								String exameRespostaBanco= getExameResposta(txtCodRequisicao.getText(), modeloExame.getValueAt(i, 0).toString());
								buf.append(exameRespostaBanco == null ? "" : StringUtil.textoDB(exameRespostaBanco));
							}
							buf.append("'");
						} else if (isSituacaoRecoleta(i) && !cancelarAcaoRecoleta) {
							buf.append("update examerequisicao set exr_motivorecoleta = '");
							buf.append(StringUtil.textoDB((String) modeloExame.getValueAt(i, 15)));
							if(null !=modeloExame.getValueAt(i, 19) && codigoMotivo > 0) {
								buf.append("', mrc_codigo = '");
								buf.append(modeloExame.getValueAt(i, 19));
							}else {
								modeloExame.setValueAt("", i, 19);
							}
							buf.append("', exr_situacao = '");
							novaSituacao = modeloExame.getValueAt(i, 5) == null ? "" : modeloExame.getValueAt(i, 5).toString();
							buf.append(novaSituacao);
							buf.append("', exr_dataentregaprev = null, ");
							buf.append("exr_datarecoleta = '");
							buf.append(Funcoes.formataData("MM/dd/yyyy HH:mm", (Date) modeloExame.getValueAt(i, 13)));
							buf.append("', usr_codrecoleta = '");
							buf.append(StringUtil.textoDB((String) modeloExame.getValueAt(i, 14)));
							buf.append("'");
							buf.append(", exr_avisarentrega = ").append(modeloExame.getValueAt(i, 16)); //avisarentrega
							buf.append(", exr_tempodiurese = null "); // tempo em horas
							buf.append(", exr_volumediurese = 0 "); // Volume em
							// mls
							buf.append(", exr_resposta =''");
						} else if (modeloExame.getValueAt(i, 5).toString().equals("F")) {
							buf.append("update examerequisicao set exr_datamaterial = null, usr_codmaterial = null, ");
							buf.append("exr_situacao = '");
							buf.append(novaSituacao = "F");
							buf.append("', exr_dataentregaprev = null, exr_avisarentrega = true "); // avisarentrega
							buf.append(", exr_tempodiurese = null "); // tempo em
							// horas
							buf.append(", exr_volumediurese = 0 "); // Volume em
							// mls
							buf.append(", exr_resposta =''");
						} else if (modeloExame.getValueAt(i, 5).toString().trim().equals("")) {
							// Received row: its own collection date, when set, becomes the shared
							// timestamp, so a later received row without a date is written with
							// this one.
							Date dataColeta = (Date) modeloExame.getValueAt(i, 3);
							if (!Funcoes.objectIsNull(dataColeta)) {
								dataHoraColetaNovosExames = dataColeta;
							}

							buf.append("update examerequisicao set  ");
							buf.append(" exr_datamaterial = '");
							buf.append(Funcoes.formataData("MM/dd/yyyy HH:mm", dataHoraColetaNovosExames));
							buf.append("', usr_codmaterial = '");
							buf.append(StringUtil.textoDB((String) modeloExame.getValueAt(i, 7))).append("',");
							buf.append(" exr_situacao = '");
							novaSituacao = modeloExame.getValueAt(i, 5) == null ? "" : modeloExame.getValueAt(i, 5).toString();
							buf.append(novaSituacao);
							// Data de entrega prevista do exame, ou null se não
							// foi preenchida
							buf.append("', exr_dataentregaprev = ");
							if (modeloExame.getValueAt(i, 4) != null) {
								buf.append("'")
								   .append(Funcoes.formataData("MM/dd/yyyy HH:mm",(Date) modeloExame.getValueAt(i, 4)))
								   .append("'");
							} else {
								buf.append(" null ");
							}
							buf.append(" , exr_avisarentrega = ");
							buf.append(modeloExame.getValueAt(i, 16)); //avisarentrega
							
							buf.append(", exr_resposta ='");							
							if ((Boolean) modeloExame.getValueAt(i, 25)) {
								buf.append(StringUtil.textoDB(modeloExame.getValueAt(i, 9).toString())); //exameResposta
							} else {
								String exameRespostaBanco= getExameResposta(txtCodRequisicao.getText(), modeloExame.getValueAt(i, 0).toString());
								buf.append(exameRespostaBanco == null ? "" : StringUtil.textoDB(exameRespostaBanco));
							}
							buf.append("'");
							
							// Salvar o tempo de diurese se tiver
							String tempo = modeloExame.getValueAt(i, 17) != null ? modeloExame.getValueAt(i, 17).toString() : null;
							Double volume = modeloExame.getValueAt(i, 18) != null ? Double.parseDouble(modeloExame.getValueAt(i, 18).toString()) : 0;
							// Diuresis time and volume are written only when present, so stored
							// values are otherwise left as they were.
							if (!Funcoes.textoVazio(tempo)) {
								buf.append(", exr_tempodiurese = ").append(StringUtil.textoDBEscape(tempo));
							}
							if (volume > 0) {
								buf.append(", exr_volumediurese = ").append(StringUtil.textoDBEscape(String.valueOf(volume)));
							}
						} else {
							// Other situations only have situation, delivery date and notify flag
							// rewritten.
							if(!(Boolean) modeloExame.getValueAt(i, 20)){
								buf.append("update examerequisicao set exr_situacao = '");
								novaSituacao = modeloExame.getValueAt(i, 5) == null ? "" : modeloExame.getValueAt(i, 5).toString();
								buf.append(novaSituacao);
								buf.append("', exr_dataentregaprev = ");
								if (modeloExame.getValueAt(i, 4) != null) {
									buf.append("'").append(Funcoes.formataData("MM/dd/yyyy HH:mm", (Date) modeloExame.getValueAt(i, 4))).append("'");
								} else {
									buf.append(" null ");
								}
								buf.append(" , exr_avisarentrega = ");
								
								buf.append(modeloExame.getValueAt(i, 16)); // avisarentrega
							}
						}
						// Columns common to every flagged row: external material, notification,
						// fasting interval (SQL null unless a valid interval) and the
						// incorrect-preparation fields, whose helpers return ready SQL literals.
						buf.append(", exr_matexterno = ");
						buf.append(modeloExame.getValueAt(i, 8).toString().equals("*") ? "true" : "false");
						buf.append(", exr_notificacao = '");
						buf.append((null != modeloExame.getValueAt(i, 24)) ? StringUtil.textoDB(modeloExame.getValueAt(i, 24).toString()) : "");
						buf.append("', exr_intervalojejum = ");
						if (Funcoes.verificaIntervaloHora(modeloExame.getValueAt(i, 11).toString())) {
							buf.append("'");
							buf.append(modeloExame.getValueAt(i, 11).toString());
							buf.append("'");
						} else {
							buf.append("null");
						}

						// verifica se deve ou não marcar o exame como coleta incorreta
						String coletaIncorreta = coletaIncorreta(i);
						String usuarioColetaIncorreta = getUsuarioColetaIncorreta(i);
						String motivoColetaIncorreta = getMotivoColeta(i);

						buf.append(", exr_coletaincorreta = ");
						buf.append(coletaIncorreta);
						buf.append(", usr_codcoletaincorreta = ");
						buf.append(usuarioColetaIncorreta);
						buf.append(", exr_motivocoletaincorreta = ");
						buf.append(motivoColetaIncorreta);

						DadosExames dadosExame = (DadosExames) modeloExame.getValueAt(i, 6);
						DadosMaterial dadosMaterial = (DadosMaterial) modeloExame.getValueAt(i, 1);

						// A transfer convenio stored on the requisition but no longer selected
						// clears every repasse value of the row.
						if (!repasseSelecionado && this.convenioRepasse != null) {
							buf.append(", exr_valorchexamerepasse = null");
							buf.append(", exr_valorchrepasse = null");
							buf.append(", exr_valorcustorepasse = null");
							buf.append(", exr_valorucorepasse = null");
							buf.append(", exr_valorporterepasse = null");
							buf.append(", exr_porterepasse = null ");
						} else if (repasseSelecionado) {
							// For type P the row's own exam values are used. Other types reload
							// the exam and recompute its price against the transfer convenio of
							// this requisition's cashier record, which needs a numeric method
							// code.
							if (tipoCalculo.equals("P")) {
								buf.append(", exr_valorchexamerepasse = ").append(dadosExame.getValorExame() != null ? Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorExame())) : "null");
								buf.append(", exr_valorchrepasse = ").append(dadosExame.getValorCH() != null ? Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorCH())) : "null");
								buf.append(", exr_valorcustorepasse = ").append(dadosExame.getCusto() != null ? Funcoes.limpaDecimal(String.valueOf(dadosExame.getCusto())) : "null");
								buf.append(", exr_valorucorepasse = ").append(dadosExame.getUco() != null ? Funcoes.limpaDecimal(String.valueOf(dadosExame.getUco())) : "null");
								buf.append(", exr_valorporterepasse = ").append(dadosExame.getValorPorte() != null ? Funcoes.limpaDecimal(String.valueOf(dadosExame.getValorPorte())) : "null");
								if (dadosExame.getPorte() != null && !Funcoes.textoVazio(dadosExame.getPorte())) {
									buf.append(", exr_porterepasse = '").append(StringUtil.textoDB(dadosExame.getPorte())).append("'");
								}else{
									buf.append(", exr_porterepasse = null ");
								}
							} else {
								// For non-P types the exam is reloaded and priced against the
								// selected transfer convenio, using the requisition code and the
								// exam's method code as numbers.
								DadosExames exameTmp = ExameUtil.getDadosExame(getCodigoFilial(), dadosExame.getCodigo(), dadosMaterial);
								ExameUtil.calculaPrecoExame(getCodigoFilial(), exameTmp, dadosMaterial, salvarCaixa.getConvenioRepasseSelecionado(), false, false, false, Integer.valueOf(Integer.parseInt(txtCodRequisicao.getText())), null, Integer.valueOf(Integer.parseInt(dadosExame.getCodMetodo())));
								
								buf.append(", exr_valorchexamerepasse = ").append(exameTmp.getValorExame() != null ? Funcoes.limpaDecimal(String.valueOf(exameTmp.getValorExame())) : "null");
								buf.append(", exr_valorchrepasse = ").append(exameTmp.getValorCH() != null ? Funcoes.limpaDecimal(String.valueOf(exameTmp.getValorCH())) : "null");
								buf.append(", exr_valorcustorepasse = ").append(exameTmp.getCusto() != null ? Funcoes.limpaDecimal(String.valueOf(exameTmp.getCusto())) : "null");
								buf.append(", exr_valorucorepasse = ").append(exameTmp.getUco() != null ? Funcoes.limpaDecimal(String.valueOf(exameTmp.getUco())) : "null");
								buf.append(", exr_valorporterepasse = ").append(exameTmp.getValorPorte() != null ? Funcoes.limpaDecimal(String.valueOf(exameTmp.getValorPorte())):"null");
								if(exameTmp.getPorte() != null && !Funcoes.textoVazio(exameTmp.getPorte())) {
									buf.append(", exr_porterepasse = '").append(StringUtil.textoDB(exameTmp.getPorte())).append("'");
								}else{
									buf.append(", exr_porterepasse = null ");
								}
							}
						}

						buf.append(" where fil_codigo = ");
						buf.append(getCodigoFilial());
						buf.append(" and req_codigo = ");
						buf.append(Long.parseLong(txtCodRequisicao.getText().trim()));
						buf.append(" and upper(exa_codigo)=upper('");
						buf.append(StringUtil.textoDB(modeloExame.getValueAt(i, 0).toString()));
						buf.append("') and mco_codigo = ");
						buf.append(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo());
						// The situation log also records the motive code and text for recollect
						// rows.
						if(isSituacaoRecoleta(i)){
							DBUtil.gravaLogSituacaoExameRequisicao(st, getCodigoFilial(), txtCodRequisicao.getText(), modeloExame.getValueAt(i, 0).toString(),
									String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()), novaSituacao, false, modeloExame.getValueAt(i, 19).toString(), modeloExame.getValueAt(i, 15).toString());
						}else{
							DBUtil.gravaLogSituacaoExameRequisicao(st, getCodigoFilial(), txtCodRequisicao.getText(), modeloExame.getValueAt(i, 0).toString(),
								String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()), novaSituacao, false);
						}
						if(!cancelarAcaoRecoleta) {
							Conexao.executeUpdate(getCodigoFilial(), st, buf.toString());
						}
						// Exportar alteração
						ExportaFiliais.gravaRequisicao(Integer.parseInt(getCodigoFilial()), Integer.parseInt(txtCodRequisicao.getText()), modeloExame.getValueAt(i, 0).toString(),
								((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo(), "U", "U", st);
						// Each flagged row is recorded for the support lab and, when the interface
						// export parameter is 0, an interface record is created.
						Util.gravaAlteracaoExameRequisicaoParaApoio(st, 
								getCodigoFilial(), 
								txtCodRequisicao.getText(), 
								modeloExame.getValueAt(i, 0).toString(), 
								String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()));
						if (ParametrosGerais.getExportarInterface() == 0) {
							ExportarInterface.criaInterface(getCodigoFilial(), txtCodRequisicao.getText(), "receber");
						}
						// Atualiza o registro de requisição para interface
						 if(situacaoOrigem.equalsIgnoreCase("R")) {
							ExportarInterface.updateInterfaceExameRequisicao(getCodigoFilial(), 
							 txtCodRequisicao.getText(), dadosExame.getCodigo(), dadosExame.getCodigoMaterialColetado());
						}
						// With web export on for the branch the row's situation is queued; these
						// records are inserted only after the first commit.
						if (Variaveis.exportarWebFilial) {
							String[] comandoExameRequisicao = new String[14];
							comandoExameRequisicao[0] = "codigoBase";
							comandoExameRequisicao[1] = Variaveis.codigoBaseWeb;
							comandoExameRequisicao[2] = "codigoRequisicao";
							comandoExameRequisicao[3] = IntegracaoUtil.formataCodigoRequisicao(getCodigoFilial(), txtCodRequisicao.getText(), st);
							comandoExameRequisicao[4] = "codigoExameRequisicao";
							comandoExameRequisicao[5] = modeloExame.getValueAt(i, 0).toString();
							comandoExameRequisicao[6] = "materialExameRequisicao";
							comandoExameRequisicao[7] = String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo());
							comandoExameRequisicao[8] = "situacaoExameRequisicao";
							comandoExameRequisicao[9] = modeloExame.getValueAt(i, 5).toString();
							comandoExameRequisicao[10] = "dataEnvioExameRequisicao";
							comandoExameRequisicao[11] = "current_timestamp";
							comandoExportaWeb.add(comandoExameRequisicao);
						}
					}
					if (ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.SIGH) {
						IntegracaoHospitalSigh integracaoSig = (IntegracaoHospitalSigh) FabricaIntegracaoHospital.novaIntegracaoHospital(ParametrosGerais.getProtocoloIntegracaoHospital(), ParametrosLocais.getParametro("xmlHospital"), ParametrosGerais.getFiliaisIntegracaoHospital());
						boolean cobranca = integracaoSig.getCobrancaContaPaciente(st, getCodigoFilial(), "" + convenio.getCodigo());
						if (ParametrosGerais.getEventoGeradorIntegracaoHospital().equalsIgnoreCase("M") && IntegracaoHospitalSigh.validaExportacaoRequisicaoSituacaoI(st, getCodigoFilial(), txtCodRequisicao.getText(), modeloExame.getValueAt(i, 0).toString(), String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo())) && (Boolean) modeloExame.getValueAt(i, 10)) {
							if (!modeloExame.getValueAt(i, 5).toString().equals("T") && !isSituacaoRecoleta(i) && (!modeloExame.getValueAt(i, 5).toString().equals("F") || cobranca)) {
								if (!cobranca) {
									IntegracaoHospitalSigh.insereIntegracaoHospital(ParametrosGerais.getProtocoloIntegracaoHospital(), getCodigoFilial(), "I", "filial", getCodigoFilial(), "codReq", txtCodRequisicao.getText(), "codExa", modeloExame.getValueAt(i, 0).toString(), "codMat", String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()));
								}
							} else {
								IntegracaoHospitalSigh.insereIntegracaoHospital(ParametrosGerais.getProtocoloIntegracaoHospital(), getCodigoFilial(), "R", "filial", getCodigoFilial(), "codReq", txtCodRequisicao.getText(), "codExa", modeloExame.getValueAt(i, 0).toString(), "codMat", String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()));
							}
						}
					}
					// GHosp: flagged recollect, repeat (O) or blank rows add an M record.
					if (isIntegracaoGHosp() && (Boolean) modeloExame.getValueAt(i, 10) && (isSituacaoRecoleta(i) || isSituacaoRepeticao(i) || isSituacaoSemResultado(i))) {
						IntegracaoHospitalGHosp.insereIntegracaoHospitalComExameRequisicao(ParametrosGerais.getProtocoloIntegracaoHospital(), getCodigoFilial(), txtCodRequisicao.getText(), modeloExame.getValueAt(i, 0).toString(), String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()), "M", "filial", getCodigoFilial(), "codReq", txtCodRequisicao.getText(), "codExa", modeloExame.getValueAt(i, 0).toString(), "codMat", String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()));
					}
					// Integração TASY: registra o recebimento do material do exame
					if (ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.TASY && !Funcoes.textoVazio(integracaoHospital) && (Boolean) modeloExame.getValueAt(i, 10) && recebeuMaterial(i)) {
						AbstractIntegracaoHospital.insereIntegracaoHospital(ParametrosGerais.getProtocoloIntegracaoHospital(), getCodigoFilial(), "M", "filial", getCodigoFilial(), "codReq", txtCodRequisicao.getText(), "codExa", modeloExame.getValueAt(i, 0).toString(), "codMat", String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()));
					}
					// TASY web service: uses NR_SEQUENCIA and NR_PRESCRICAO stored in column 26; a
					// blank row sends C with the current time as collection time, a recollect row
					// sends R with its motive.
					if (ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.TASY_WEBSERVICE && !Funcoes.textoVazio(integracaoHospital)) {
						String sequencia = StringUtil.getValor(modeloExame.getValueAt(i, 26).toString(), "NR_SEQUENCIA");
						String prescricao = StringUtil.getValor(modeloExame.getValueAt(i, 26).toString(),	"NR_PRESCRICAO");
						if (!StringUtil.isEmpty(sequencia) && !StringUtil.isEmpty(prescricao)) {
							if (isSituacaoSemResultado(i)) {
								String dataColeta = Funcoes.formataData("dd/MM/yyyy HH:mm:ss", new Date());
								String[] comandos = {"NR_PRESCRICAO", prescricao, "NR_SEQUENCIA", sequencia, "DT_COLETA", dataColeta, "NM_USUARIO", Variaveis.login};
								AbstractIntegracaoHospital.insereIntegracaoHospitalComExameRequisicao(ParametrosGerais.getProtocoloIntegracaoHospital(), Variaveis.filialPadrao, txtCodRequisicao.getText(), modeloExame.getValueAt(i, 0).toString(), String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()), "C", comandos);
							} else if (isSituacaoRecoleta(i)){
								String[] comandos = {"NR_PRESCRICAO", prescricao, "NR_SEQUENCIA", sequencia, "DS_MOTIVO_RECOLETA", modeloExame.getValueAt(i, 15).toString(), "DT_COLETA", "", "NM_USUARIO", Variaveis.login};
								AbstractIntegracaoHospital.insereIntegracaoHospitalComExameRequisicao(ParametrosGerais.getProtocoloIntegracaoHospital(), Variaveis.filialPadrao, txtCodRequisicao.getText(), modeloExame.getValueAt(i, 0).toString(), String.valueOf(((DadosMaterial) modeloExame.getValueAt(i, 1)).getCodigo()), "R", comandos);
							}
						}
					}
				}
				// Requisition-level interface record, created once after all rows.
				if (ParametrosGerais.getExportarInterface() == 0) {
					ExportarInterface.criaInterface(getCodigoFilial(), txtCodRequisicao.getText(), "requisicao");
				}
				// With any recollect saved, SMS, email, push and WhatsApp logs are created unless
				// blocked for this requisition; errors there are caught and ignored so they do not
				// undo the save.
				if (haRecoleta) {
					try{
						if (!SMSUtil.isBloquearSMSRecoleta(getCodigoFilial(), txtCodRequisicao.getText(), st2)) {
							SMSUtil.criaLogSmsComDadosRequisicao(getCodigoFilial(), txtCodRequisicao.getText(), ExportaSMS.TipoSMS.RECOLETA, st, st2, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.isOcultarApenasFaturamento(), false, ParametrosGerais.getConferencia());
						}
						if (!EmailUtil.isBloquearEmailRecoleta(getCodigoFilial(), txtCodRequisicao.getText(), st2)) {
							EmailUtil.criaLogEmail(getCodigoFilial(), txtCodRequisicao.getText(), null, EmailUtil.TipoEmail.RECOLETA, st, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), DBUtil.buscaBaseWeb(st, getCodigoFilial()), Variaveis.login, DBUtil.buscaTipoBase(st, getCodigoFilial()));
						}
						if (!PushUtil.isBloquearPushRecoleta(getCodigoFilial(), txtCodRequisicao.getText(), st2)) {
							PushUtil.criaLogPushComDadosRequisicao(getCodigoFilial(), txtCodRequisicao.getText(), TipoPush.RECOLETA, st, st2, ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getConferencia());
						}
						//Verifica se Existe Configuração para Whatsapp de Recoleta
						if (!WhatsAppUtil.isBloquearWhatsappRecoleta(getCodigoFilial(), txtCodRequisicao.getText(), st2)) {
							WhatsAppUtil.criaLogWhatsappComDadosRequisicao(getCodigoFilial(), txtCodRequisicao.getText(), TipoWhatsapp.RECOLETA, st, st2, ParametrosGerais.getConferencia(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(), DBUtil.buscaBaseWeb(st, getCodigoFilial()));
						}
						
					} catch (Exception e) {					  
					}
				}
			}
			// The first commit covers the updates; the queued per-row web exports are then
			// inserted and committed separately.
			Conexao.arquivaSQL();
			for (String[] comandoExameRequisicao : comandoExportaWeb) {
				DBUtil.insereExportaWebGerarResultadoPDF(getCodigoFilial(), st, "requisicaoexame", "A", true, false, comandoExameRequisicao);
			}
			Conexao.arquivaSQL();
			retorno = true;
			// Reloads the selected guia and reselects the exam row the user was on.
			carregarRequisicao(false, tableMultiguia.getSelectedRow());
			tableExame.setRowSelectionInterval(exameSelecionado, exameSelecionado);

			// A screen-clearing save optionally prints the map when imprimirMapaColeta is 1, then
			// clears cashier, password and fields and returns to idle.
			if (limpaCampos) {
				if (ParametrosLocais.getParametro("imprimirMapaColeta") != null && ParametrosLocais.getParametro("imprimirMapaColeta").equals("1")) {
					Impressao.imprimirMapa(getCodigoFilial(), txtCodRequisicao.getText(), false);
				}

				caixa.limpaValores();
				removeSenha();
				limpaCampos();
				controlaCampos(false);
			}
		} catch (Exception sqlex) {
			try {
				Conexao.anulaSQL();
			} catch (Exception ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ReceberMaterial (1271)");
			}
			ErrorLogger.mostraMensagem(this, sqlex.getMessage(), sqlex.getStackTrace(), "ReceberMaterial (1270)");
		} finally{
			Conexao.fecharStatement(st, st2);
		} 
		return retorno;
	}


    /**
     * Validates and writes one cashier. Nonzero codes from podeSalvarCaixa each show their message
     * (1 incomplete, 2 date before the account's opening balance, 3 transfer data incomplete), and
     * code 3 returns false.
     */
    private boolean salvarDadosCaixa(boolean limpaCampos, Caixa caixa) throws NumberFormatException, Exception {
        int podeSalvar = 0;
        if ((podeSalvar = caixa.podeSalvarCaixa()) != 0) {
            if (podeSalvar == 1) {
                Funcoes.mensagem(this, "O pagamento não pode ser gravado pois as informações de caixa estão incompletas", Funcoes.MENSAGEM_ERRO);
            } else if (podeSalvar == 2) {
                Funcoes.mensagem(this, "A data de lançamento do pagamento não pode ser inferior a data de saldo inicial da conta", Funcoes.MENSAGEM_ERRO);
            } else if (podeSalvar == 3) {
                Funcoes.mensagem(this, "As informações para o convênio de repasse estão incompletas", Funcoes.MENSAGEM_ERRO);
                return false;
            }

        } else {
            // The discount may not exceed exams + materials + increase + fees: 80 + 10 + 0 + 5
            // allows at most 95, so 100 is refused and focus goes to the discount.
            if (caixa.getValorDesconto() > (caixa.getValorExames() + caixa.getValorMateriais() + caixa.getValorAcrescimo() + caixa.getTotalTaxa().doubleValue())) {
                Funcoes.mensagem(this, "Valor de desconto no caixa acima do valor permitido", Funcoes.MENSAGEM_ERRO);
                caixa.posicionaFoco(2);
                return false;
            }
            // A remaining balance without a transfer convenio needs confirmation; NO stops the
            // save.
            if (caixa.getValorRestante() > 0 && caixa.getConvenioRepasseSelecionado() == null) {
                int mensagem = Funcoes.mensagem(this, "A requisição " + caixa.getCodigoRequisicao() + " está com saldo devedor, deseja manter esse saldo ?", Funcoes.MENSAGEM_PERGUNTA);
                if (mensagem == JOptionPane.NO_OPTION) {
                    return false;
                }
            }
        }
        caixa.gravarValores(getCodigoFilial(), caixa.getCodigoRequisicao(), false, true);
        return true;
    }


    /**
     * Material counts as received when the situation is none of T, R or F.
     */
    private boolean recebeuMaterial(int i) {
        return !modeloExame.getValueAt(i, 5).toString().equals("T") && !isSituacaoRecoleta(i) && !modeloExame.getValueAt(i, 5).toString().equals("F");
    }


    private boolean isSituacaoRecoleta(int i) {
        return modeloExame.getValueAt(i, 5).toString().equals("R");
    }


    private boolean isSituacaoRepeticao(int i) {
        // The repeat situation O is checked for the GHosp integration only.
        return modeloExame.getValueAt(i, 5).toString().trim().equals("O");
    }


    private boolean isSituacaoSemResultado(int i) {
        return modeloExame.getValueAt(i, 5) == null || modeloExame.getValueAt(i, 5).toString().trim().equals("");
    }


    private boolean isIntegracaoGHosp() {
        return ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.G_HOSP && !Funcoes.textoVazio(integracaoHospital);
    }


    private Boolean isColunaExameGravar(int i) {
        return (Boolean) modeloExame.getValueAt(i, 10);
    }


    private boolean existeCodigoRecoleta(int i) {
        return modeloExame.getValueAt(i, 19).toString() != null;
    }


    /**
     * Returns the motive as a quoted SQL literal escaped by StringUtil.textoDB, or an empty
     * literal.
     */
    private String getMotivoColeta(int i) {
        if (possuiMotivoPreparoColeta(i)) {
            StringBuilder buf = new StringBuilder();
            buf.append("'").append(StringUtil.textoDB(modeloExame.getValueAt(i, 23).toString())).append("'");
            return buf.toString();
        }

        return "''";
    }


    private boolean possuiMotivoPreparoColeta(int i) {
        return modeloExame.getValueAt(i, 23) != null && !Funcoes.textoVazio(modeloExame.getValueAt(i, 23).toString());
    }


    /**
     * Quoted, escaped user literal, or SQL null when there is no user.
     */
    private String getUsuarioColetaIncorreta(int linhaSelecionada) {
        if (possuiUsuarioColetaIncorreta(linhaSelecionada)) {
            StringBuilder buf = new StringBuilder();
            buf.append("'").append(StringUtil.textoDB(modeloExame.getValueAt(linhaSelecionada, 22).toString())).append("'");

            return buf.toString();
        }
        return "null";
    }


    private boolean possuiUsuarioColetaIncorreta(int linhaSelecionada) {
        return modeloExame.getValueAt(linhaSelecionada, 22) != null && !Funcoes.textoVazio(modeloExame.getValueAt(linhaSelecionada, 22).toString());
    }


    /**
     * SQL boolean literal taken from the incorrect-preparation mark.
     */
    private String coletaIncorreta(int i) {
        if (possuiColeta(i)) {
            return "true";
        }
        return "false";
    }


    private boolean possuiColeta(int i) {
        return modeloExame.getValueAt(i, 21) != null && !Funcoes.textoVazio(modeloExame.getValueAt(i, 21).toString());
    }


    /**
     * True when any row is still T.
     */
    private boolean examesAColetar() {
        for (int i = 0; i < modeloExame.getRowCount(); i++) {
            if (modeloExame.getValueAt(i, 5) != null && modeloExame.getValueAt(i, 5).toString().equals("T")) {
                return true;
            }
        }
        return false;
    }


    /**
     * Rebuilds the main cashier from the database for a requisition code, as after a cancelled
     * cashier dialog with changes: convenio, percentages, values, fees, transfer data, payer and
     * permission flags. The cashier panel shows only with a balance, and in multi-guia mode the
     * cashier is stored for its guia.
     */
    private void carregaCaixaRequisicao(String codigo) throws Exception {
        try {
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            Statement st3 = Conexao.getStatement();
            ResultSet rs = Conexao.executeQuery(st, getSqlRequisicao(codigo));
            if (rs.next()) {
                int colunaRequisicao = modeloMultiguia.localizar(0, codigo);
                convenio = ConvenioUtil.getDadosConvenios(getCodigoFilial(), rs.getInt("con_codigo"));
                caixa = new Caixa(null);
                caixa.setDadosConvenio(convenio);
                caixa.setPercentualDesconto(Funcoes.textoVazio(rs.getString("req_desconto")) ? 0 : rs.getDouble("req_desconto"));
                caixa.setPercentualAcrescimo(Funcoes.textoVazio(rs.getString("req_acrescimo")) ? 0 : rs.getDouble("req_acrescimo"));
                caixa.setValorAcrescimo(Funcoes.textoVazio(rs.getString("req_vlracrescimo")) ? 0 : rs.getDouble("req_vlracrescimo"));
                caixa.setValorDesconto(Funcoes.textoVazio(rs.getString("req_vlrdesconto")) ? 0 : rs.getDouble("req_vlrdesconto"));
                caixa.setValorExames(rs.getDouble("req_vlrexames"));
                caixa.setValorMateriais(rs.getDouble("req_vlrmateriais"));
                caixa.setTotalTaxa(new BigDecimal(rs.getDouble("valorTotalTaxa")));
                caixa.setFilial(getCodigoFilial());
                caixa.setConveniosRepasse(ConvenioUtil.getConveniosRepasse(st2, st3, getCodigoFilial(), String.valueOf(convenio.getCodigo())));
                caixa.setPermitirEstornarRepasseConvenio(Acesso.getAcesso(ACESSO_ESTORNO_REPASSE_CAIXA));
                if (!DBUtil.campoNull(rs.getString("con_codrepasse"))) {
                    convenioRepasse = ConvenioUtil.getDadosConvenios(getCodigoFilial(), rs.getInt("con_codrepasse"));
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
                caixa.setDadosPagador(
                        rs.getInt("pac_codigo"),
                        rs.getString("nomePagador"),
                        Funcoes.temNumero(rs.getString("cpfPagador")) ? rs.getString("cpfPagador") : rs.getString("pac_cpf"));

                caixa.setDataRequisicao(rs.getDate("req_data"));

                caixa.setHabilitaAcrescimoPago(Acesso.getAcesso(ACESSO_ALTERAR_ACRESCIMO));
                caixa.setHabilitaDescontoPago(Acesso.getAcesso(ACESSO_ALTERAR_DESCONTO));
                caixa.setPermitirEstornoPagamento(Acesso.getAcesso(ACESSO_ESTORNAR_PAGAMENTO));
                caixa.setMovimentarCaixa(Acesso.getAcesso(ACESSO_MOVIMENTAR_CAIXA));
                caixa.setAlterarData(Acesso.getAcesso(ACESSO_ALTERAR_DATA_CAIXA));
                // Payer data is required only when the DMED parameter is on and the user lacks
                // ACESSO_SALVAR_SEM_PAGADOR.
                boolean exigir = ParametrosGerais.getExigirDadosPagadorDmed() ? !Acesso.getAcesso(ACESSO_SALVAR_SEM_PAGADOR) : false;
                caixa.setSalvarSemPagador(!exigir);
                caixa.setAlterarConta(Acesso.getAcesso(ACESSO_ALTERAR_CONTA_CAIXA));
                caixa.setNaoMovimentarCaixaSemPagamento(Acesso.getAcesso(ACESSO_MOVIMENTAR_SEM_PAGAMENTO));
                caixa.setCodigoRequisicao(getCodigoFilial(), Integer.parseInt(codigo), true);
                caixa.posicionaFoco(Caixa.FOCO_VALOR);

                panelCaixa.setVisible(caixa.getValorRestante() > 0);
                saldo = caixa.getValorRestante();

                if (isExibirMultiguia) {
                    registroCaixa[colunaRequisicao] = caixa;
                }

                Conexao.fecharStatement(st, st2, st3);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Marks every pending row of every guia as received and then saves with clearing. A row is
     * pending when it has no collection date (F rows are saved without one), is T or is R.
     * Fasting, DUM, diuresis time and volume are asked only while still missing and copied to
     * every pending row with login, time, blank situation and a new delivery date.
     */
    private void receberTodos() {
        String codigoSolicitante = txtCodRequisicao.getText().trim();
        for (int linha = 0; linha < modeloMultiguia.getRowCount(); linha++) {
            ModeloGridTable modeloExameRequisicao = (ModeloGridTable) modeloMultiguia.getValueAt(linha, 2);
            carregarRequisicao(false, linha);
            for (int i = 0; i < modeloExameRequisicao.getRowCount(); i++) {
                // Indexes run over the guia model while the helpers read modeloExame, which
                // carregarRequisicao has just loaded from this guia.
                if (existeColunaExameColeta(i) || isColunaExameSituacaoAColetar(i) || isSituacaoRecoleta(i)) {
                    DadosExames d = (DadosExames) modeloExameRequisicao.getValueAt(i, 6);
                    if (d.getJejum() && Funcoes.textoVazio(tempoJejum) && !jejumNaoInformado) {
                        tempoJejum = pedirJejum(tempoJejum);
                    }
                    if (d.getObrigaDUM() && Funcoes.textoVazio(tempoDum) && !dumNaoInformado && Tipos.tipoSexoPorDescricao(labelVSexo.getText()).equals("F")) {
                        tempoDum = pedirDum();
                    }
                    if (d.getObrigaTempoDiurese() && Funcoes.textoVazio(tempo)) {
                        tempo = pedirTempoDiurese(tempo, i);
                    }
                    if (d.getObrigaVolume() && volume.doubleValue() == 0d) {
                        volume = pedirVolume(volume, i);
                    }
                    if (dataHoraColetaNovosExames == null) {
                        dataHoraColetaNovosExames = new Date();
                    }
                    Date dataEntrega = null;
                    DadosExames dados = (DadosExames) modeloExameRequisicao.getValueAt(i, 6);
                    DadosMaterial material = (DadosMaterial) modeloExameRequisicao.getValueAt(i, 1);
                    Conexao.getStatement();
                    modeloExameRequisicao.setValueAt(Variaveis.login, i, 7);
                    modeloExameRequisicao.setValueAt(new Date(), i, 3);
                    modeloExameRequisicao.setValueAt("", i, 5);
                    modeloExameRequisicao.setValueAt(d.getJejum() ? tempoJejum : "", i, 11);
                    modeloExameRequisicao.setValueAt(tempo, i, 17);
                    modeloExameRequisicao.setValueAt(volume, i, 18);
                    dados = (DadosExames) modeloExameRequisicao.getValueAt(i, 6);
                    material = (DadosMaterial) modeloExameRequisicao.getValueAt(i, 1);
                    try {
                        dataEntrega = ExameUtil.calculaDataEntrega(getCodigoFilial(), dados.getCodPrazo(), dados.getCodigo(), String.valueOf(material.getCodigo()), String.valueOf(convenio.getCodigo()), new Date(), codigoDestino, new Date());
                    } catch (SQLException ex) {
                        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ReceberMaterial (1263)");
                    }
                    modeloExameRequisicao.setValueAt(dataEntrega, i, 4);
                    modeloExameRequisicao.setValueAt(false, i, 16);
                    modeloExameRequisicao.setValueAt(new Boolean(true), i, 10);
                }
            }
            modeloMultiguia.setValueAt(modeloExameRequisicao, linha, 2);
        }
        // Shows the originally typed requisition again before saving.
        carregarRequisicao(false, modeloMultiguia.localizar(0, codigoSolicitante));
        salvar(true);
    }


    private boolean isColunaExameSituacaoAColetar(int i) {
        return modeloExame.getValueAt(i, 5).toString().equals("T");
    }


    private boolean existeColunaExameColeta(int i) {
        return modeloExame.getValueAt(i, 3) == null;
    }


    /**
     * Header query of a requisition by branch and code, with patient, convenio, doctor, cashier
     * and transfer fields. The patient-convenio join exists only when ConvenioService reports
     * con_permitirpesquisaapoio; lab-support users then see a requisition only if that convenio
     * allows support search or the requisition's convenio is not apoiado, and without the field
     * only non-apoiado ones.
     */
    private String getSqlRequisicao(String codigo) {

        ConvenioService convenioService = new ConvenioService();

        StringBuffer buf = new StringBuffer("select d.pac_datanasc ,d.fil_codigo as filialpaciente, d.pac_nome, d.pac_nomesocial, d.pac_cpf, d.pac_datanasc, a.req_idade, a.req_anomes, a.req_total, a.req_totpago, d.pac_foto, ");
        buf.append("a.req_peso, a.req_altura");
        buf.append(", d.pac_sexo, coalesce(d.pac_genero, 0) as pac_genero, b.con_fantasia, c.med_nome, a.req_notacaixa, a.req_desconto, a.req_vlrdesconto, a.pac_codigo, a.des_codigo, ");
        buf.append(" a.req_acrescimo, a.req_vlracrescimo, a.req_vlrexames, a.req_vlrmateriais, a.con_codigo, a.con_codrepasse, ");
        buf.append("a.req_dataentregaprev, a.req_horaentregaprev, a.req_avisarpaciente, a.req_deveguia, a.req_data, a.req_obs, ");
        buf.append("a.req_guiarepasse, a.req_matricularepasse, a.req_validadeguiarepasse, d.pac_imprimircarteira, a.req_integracaohospital, ");
        buf.append("a.req_validadecarteirarepasse, a.req_guiaprincipalrepasse, coalesce(a.req_deveguiarepasse, false) as req_deveguiarepasse, a.req_nomeplanorepasse ");
        buf.append(" ,COALESCE(d.pac_nomepagador, d.pac_nome) as nomePagador ,d.pac_cpfpagador as cpfPagador, COALESCE(a.req_totaltaxa, 0.0) as valorTotalTaxa ");
        buf.append(" ,COALESCE(a.req_dataentregamanual, false) as req_dataentregamanual ");
        buf.append(" ,a.req_dum as req_dum ");
        buf.append("from requisicao a ");
        buf.append("left join paciente d on a.fil_codigo = d.fil_codigo and a.pac_codigo = d.pac_codigo ");
        buf.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
        if (convenioService.getPossuiCampoPermitirPesquisaApoio()) {
            buf.append("left join convenios con on d.fil_codigo = con.fil_codigo and d.con_codigo = con.con_codigo ");
        }
        buf.append("left join medico c on a.fil_codigo = c.fil_codigo and a.med_conselho = c.med_conselho and a.med_crm = c.med_crm and a.med_uf = c.med_uf ");
        // the request code is quoted and escaped so it cannot change the statement
        buf.append("where a.fil_codigo = ").append(getCodigoFilial()).append(" and a.req_codigo = '").append(StringUtil.textoDB(codigo)).append("' and a.req_excluida = false ");
        if (acessoLabApoio && convenioService.getPossuiCampoPermitirPesquisaApoio()) {
            buf.append(" and (COALESCE(con.con_permitirpesquisaapoio, false) OR NOT COALESCE(b.con_apoiado, false))  ");
        } else if (acessoLabApoio) {
            buf.append(" and COALESCE(b.con_apoiado, false) = false ");
        }
        return buf.toString();
    }


	/**
	 * Exam rows of a requisition, deleted ones left out. With sector ordering on, only each exam's
	 * default sector is joined and rows sort by sector first; then by page, order, exam and
	 * material. The code passes through Long.parseLong, so a non-numeric code throws before any
	 * query.
	 */
	private String getSqlExame(String requisicao) {
		StringBuffer sql = new StringBuffer();
		sql.append("select a.exa_codigo, a.mco_codigo, a.exr_datamaterial, a.usr_codmaterial, a.exr_dataentregaprev, a.exr_motivorecoleta, ");
		sql.append("a.exr_matexterno, a.exr_situacao, a.exr_resposta, a.exr_intervalojejum, a.exr_datarecoleta, a.usr_codrecoleta, ");
		sql.append("a.exr_vlrchexame, a.exr_vlrexame, a.exr_vlrmaterial, a.exr_valorporte, ");
		sql.append("a.exr_valorcusto, a.exr_porte, a.exr_valoruco, a.exr_valorchexamerepasse, ");
		sql.append("a.exr_valorchrepasse, a.exr_valorporterepasse, a.exr_valorcustorepasse, a.exr_resposta, ");
		sql.append("a.exr_valorucorepasse, a.exr_porterepasse, a.exr_avisarentrega, a.exr_tempodiurese, a.exr_volumediurese, a.mrc_codigo ");
		sql.append(", d.emc_obrigapeso");
		sql.append(", d.emc_obrigaaltura, d.emc_pergunta");	
		sql.append(", a.exr_coletaincorreta, a.usr_codcoletaincorreta, a.exr_motivocoletaincorreta, a.exr_notificacao, a.exr_integracaohospital ");
		sql.append(" from examerequisicao a ");
		if (ParametrosGerais.getOrdenarSetor()) {
			sql.append("left join examesetor b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
		}
		sql.append("left join examematcoleta d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
		sql.append("where a.fil_codigo = ");
		sql.append(getCodigoFilial());
		sql.append(" and a.req_codigo = ");
		sql.append(Long.parseLong(requisicao.trim()));
		sql.append(" and a.exr_excluido = false ");
		if (ParametrosGerais.getOrdenarSetor()) {
			sql.append(" and b.ese_default = true ");
		}
		sql.append("order by ");
		if (ParametrosGerais.getOrdenarSetor()) {
			sql.append("b.set_codigo, ");
		}
		sql.append("d.emc_pagina, d.emc_ordem, a.exa_codigo, a.mco_codigo ");

		return sql.toString();
	}

	
    /**
     * Stored answer of an exam in the requisition; when the exam has rows for several materials
     * the last one in material order wins, and no row yields empty.
     */
    private String getExameResposta(String requisicao,String codigoExame) throws SQLException {
    	String exameResposta = "";
		StringBuffer sql = new StringBuffer();
		sql.append("select a.exa_codigo, a.mco_codigo, ");
		sql.append(" a.exr_situacao, a.exr_resposta ");
		sql.append(" from examerequisicao a ");
		sql.append("where a.fil_codigo = ");
		sql.append(getCodigoFilial());
		sql.append(" and a.req_codigo = ");
		sql.append(Long.parseLong(requisicao.trim()));
		sql.append(" and a.exa_codigo =upper('");
		// aspas simples duplicadas para não quebrar o literal SQL
		sql.append(codigoExame == null ? null : codigoExame.replace("'", "''"));
		sql.append("') and a.exr_excluido = false ");
		sql.append("order by ");
		sql.append("a.exa_codigo, a.mco_codigo ");		

		Statement st = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(st, sql.toString());
		
		while (rs.next()) {
			exameResposta = rs.getString("exr_resposta");			
		}
		
		return exameResposta;
	}


	/**
	 * Reads a requisition header and returns true when it was not found, so callers load exams
	 * only on false. carregarCaixa builds or reuses the cashier and updates the balance;
	 * carregarInformacoes adds the guia row and fills the photo, patient labels, weight, height,
	 * DUM and alerts.
	 */
	private boolean carregarInformacoesRequisicao(String requisicao, String sql, boolean carregarCaixa, boolean carregarInformacoes) throws Exception {
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		Statement st3 = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(st, sql);
				
		if (rs.next()) {
			if (carregarCaixa) {
				int colunaRequisicao = modeloMultiguia.localizar(0, requisicao);
				// A cashier already kept for this guia is reused; the panel shows only while the
				// paid total differs from the total.
				if (registroCaixa != null && registroCaixa[colunaRequisicao] != null) {
					panelCaixa.setVisible(!registroCaixa[colunaRequisicao].getTotalPago().equals(registroCaixa[colunaRequisicao].getValorTotal()));
					
					if (panelCaixa.isVisible()) {
						saldo = registroCaixa[colunaRequisicao].getValorRestante();
					}
				} else {
					convenio = ConvenioUtil.getDadosConvenios(getCodigoFilial(), rs.getInt("con_codigo"));
					caixa = new Caixa(null);
					caixa.setDadosConvenio(convenio);
					caixa.setPercentualDesconto(Funcoes.textoVazio(rs.getString("req_desconto")) ? 0 : rs.getDouble("req_desconto"));
					caixa.setPercentualAcrescimo(Funcoes.textoVazio(rs.getString("req_acrescimo")) ? 0 : rs.getDouble("req_acrescimo"));
					caixa.setValorAcrescimo(Funcoes.textoVazio(rs.getString("req_vlracrescimo")) ? 0 : rs.getDouble("req_vlracrescimo"));
					caixa.setValorDesconto(Funcoes.textoVazio(rs.getString("req_vlrdesconto")) ? 0 : rs.getDouble("req_vlrdesconto"));
					caixa.setValorExames(rs.getDouble("req_vlrexames"));
					caixa.setValorMateriais(rs.getDouble("req_vlrmateriais"));
					caixa.setTotalTaxa(new BigDecimal(rs.getDouble("valorTotalTaxa")));
					caixa.setFilial(getCodigoFilial());
					caixa.setConveniosRepasse(ConvenioUtil.getConveniosRepasse(st2, st3, getCodigoFilial(), String.valueOf(convenio.getCodigo())));
					caixa.setPermitirEstornarRepasseConvenio(Acesso.getAcesso(ACESSO_ESTORNO_REPASSE_CAIXA));
					if (!DBUtil.campoNull(rs.getString("con_codrepasse"))) {
						convenioRepasse = ConvenioUtil.getDadosConvenios(getCodigoFilial(), rs.getInt("con_codrepasse"));
						caixa.setConvenioRepasseSelecionado(convenioRepasse);
					}
		
					this.deviaGuiaRepasse = rs.getBoolean("req_deveguiarepasse");
					caixa.setGuiaPrincipalRepasse(rs.getString("req_guiaprincipalrepasse"));
					caixa.setGuiaRepasse(rs.getString("req_guiarepasse"));
					caixa.setMatriculaRepasse(rs.getString("req_matricularepasse"));
					caixa.setDeveGuiaRepasse(rs.getBoolean("req_deveguiarepasse"));
					caixa.setValidadeCarteiraRepasse(rs.getDate("req_validadecarteirarepasse"));
					caixa.setValidadeGuiaRepasse(rs.getDate("req_validadeguiarepasse"));
					caixa.setPlanoRepasse(rs.getString("req_nomeplanorepasse"));
					
					caixa.setObs(rs.getString("req_notacaixa"));
	
					caixa.setDadosPagador(rs.getInt("pac_codigo"), rs.getString("nomePagador"), Funcoes.temNumero(rs.getString("cpfPagador")) ? rs.getString("cpfPagador") : rs.getString("pac_cpf"));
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
		
					caixa.setCodigoRequisicao(getCodigoFilial(), Integer.parseInt(requisicao), true);
					caixa.posicionaFoco(Caixa.FOCO_VALOR);
					// The new cashier is stored for the guia only when there is something left to
					// pay.
					panelCaixa.setVisible(caixa.getValorRestante() > 0);
					if (panelCaixa.isVisible()) {
						saldo = caixa.getValorRestante();
						if (isExibirMultiguia) {
							registroCaixa[colunaRequisicao] = caixa;
						}
					}
				}
				labelSaldo.setText("Saldo: " + Funcoes.formataDecimal(saldo));
			}

			if (carregarInformacoes) {
				// Guia row values in COLUNA_MULTIGUIA_* order; the exam model in column 2 stays
				// null until carregarExame fills it.
				Object[] requisicao2 = new Object[] { requisicao, Funcoes.formataData(rs.getDate("req_data")), null, rs.getString("con_fantasia"), rs.getString("med_nome"),
						DBUtil.campoNull(rs.getString("req_dataentregaprev")) ? "" : Funcoes.formataData(rs.getDate("req_dataentregaprev")),
						DBUtil.campoNull(rs.getString("req_horaentregaprev")) ? "" : Funcoes.formataHora(rs.getTime("req_horaentregaprev"), false),
						rs.getBoolean("req_avisarpaciente"), rs.getBoolean("req_dataentregamanual") };

				//Requisição Multi guia ou não
				modeloMultiguia.addLine(requisicao2);

				// Keeps the guias sorted by code after each addition.
				modeloMultiguia.ordenarColunaSemTrocarSentido(0);
				
				codigoDestino = rs.getString("des_codigo");

				fotoPaciente = null;
				// pac_foto holds the image bytes in base64; a decode failure only prints the
				// trace, and the header thumbnail is scaled to 90x80.
				if (!DBUtil.campoNull(rs.getString("pac_foto")) && !Funcoes.textoVazio(rs.getString("pac_foto"))) {
					String imagem64 = rs.getString("pac_foto");
					Base64 decoder = new Base64();
					try {
						fotoPaciente = new ImageIcon(decoder.decode(imagem64));
						labelFoto.setIcon(new ImageIcon(fotoPaciente.getImage().getScaledInstance(90, 80, Image.SCALE_SMOOTH)));
						labelFoto.revalidate();
						labelFoto.repaint();
						labelFoto.getTopLevelAncestor().repaint();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					posicionaComponentes();
				}
				
				codigoPaciente = rs.getInt("pac_codigo");
				labelVPaciente.setText(rs.getString("pac_nome"));
				labelVPaciente.setNomeSocial(rs.getString("pac_nomesocial"));
				labelVSexo.setGenero(rs.getString("pac_genero"));
				labelVIdade.setText(rs.getString("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes")));
				labelVIdade.setToolTipText(Funcoes.getIdadePorExtenso(rs.getDate("pac_datanasc"), rs.getDate("req_data")));

				Date d = rs.getDate("pac_datanasc");
				if (d != null) {
					labelVNasc.setText(Funcoes.formataData(d));
				}
				labelVSexo.setText(Tipos.tipoSexo(rs.getString("pac_sexo")));

				reqPeso   = rs.getString("req_peso");
				reqAltura = rs.getString("req_altura");
				
				// These alerts appear only for the first guia loaded, because the flag is set at
				// the end of this branch.
				if (rs.getBoolean("req_deveguia") && !isExibirAlertas)
					Funcoes.mensagem(this, "Requisição sem guia.", JOptionPane.WARNING_MESSAGE);
				if (rs.getBoolean("pac_imprimircarteira") && !isExibirAlertas)
					Funcoes.mensagem(this, "O paciente tem carteira para ser impressa.", JOptionPane.WARNING_MESSAGE);

				integracaoHospital = rs.getString("req_integracaohospital");
	
				Date dataDum = rs.getDate("req_dum");
				if (dataDum != null) {
					tempoDum = Funcoes.formataData(dataDum);
				}
				
				// Pending items are presented only for the requisition the user typed, not for the
				// extra guias.
				if (txtCodRequisicao.getText().equals(requisicao)) {
				    String paciente = rs.getString("pac_codigo");
				    new ApresentarPendencias(requisicao, getCodigoFilial(), paciente, st, isExibirMultiguia);
				}
				
				isExibirAlertas = true;
			}

		} else {
			// Not found: warns, selects the text and refocuses the code field; the return value
			// then becomes true.
			requisicao = null;
			Funcoes.mensagem(this, "Requisição não localizada", JOptionPane.WARNING_MESSAGE);
			txtCodRequisicao.selectAll();
			ScreenUtil.requisitarFoco(txtCodRequisicao);
		}

		Conexao.fecharStatement(st, st2, st3);
		return Funcoes.objectIsNull(requisicao);
	}


	/**
	 * Returns the selected guia index while the list is visible, otherwise the typed code as a
	 * number.
	 */
	private int validaRequisicaoMultiguia() {
		//Valida requisição para critérios da multiguia.
		if (tableMultiguia.isVisible()) {
			return tableMultiguia.getSelectedRow();
		} else {
			return Integer.parseInt(txtCodRequisicao.getText());

		}
	}


	/**
	 * Builds the exam model of one guia, one 27-value row per exam-material, and stores it in that
	 * guia's column 2; with any row found the screen becomes editable (status 3). Every row starts
	 * unflagged, with its loaded situation copied into column 12.
	 */
	private void carregarExame(String requisicao, String sql) throws SQLException {
		Statement st = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(st, sql.toString());

		ModeloGridTable modelo = new ModeloGridTable(new String[0]);
		while (rs.next()) {
			DadosMaterial mat = ExameUtil.getDadosMaterial(getCodigoFilial(), rs.getInt("mco_codigo"));
			DadosExames d = ExameUtil.getDadosExame(getCodigoFilial(), rs.getString("exa_codigo"), mat);
			mat.setShowAbreviatura(true);
		    
			obrigaPeso = rs.getBoolean("emc_obrigapeso");
			obrigaAltura = rs.getBoolean("emc_obrigaaltura");
			
			d.setValorCH(rs.getBigDecimal("exr_vlrchexame"));
			d.setValorExame(rs.getBigDecimal("exr_vlrexame"));
			d.setValorMaterial(rs.getBigDecimal("exr_vlrmaterial"));
			// The row value is the exam value plus the material value.
			d.setValor(d.getValorExame().add(d.getValorMaterial()));
			d.setValorPorte(rs.getBigDecimal("exr_valorporte"));
			d.setCusto(rs.getBigDecimal("exr_valorcusto"));
			d.setPorte(rs.getString("exr_porte"));
			d.setUco(rs.getBigDecimal("exr_valoruco"));
			d.setPerguntas(rs.getString("emc_pergunta"));
			d.setRespostaPergunta(rs.getString("exr_resposta"));
			d.setValorExameRepasse(rs.getBigDecimal("exr_valorchexamerepasse"));
			d.setValorCHRepasse(rs.getBigDecimal("exr_valorchrepasse"));
			d.setValorPorteRepasse(rs.getBigDecimal("exr_valorporterepasse"));
			d.setCustoRepasse(rs.getBigDecimal("exr_valorcustorepasse"));
			d.setPorteRepasse(rs.getString("exr_porterepasse"));
			d.setUcoRepasse(rs.getBigDecimal("exr_valorucorepasse"));

			String tempo = rs.getString("exr_tempodiurese") != null ? rs.getString("exr_tempodiurese") : "";
			Double volume = rs.getDouble("exr_volumediurese") > 0 ? rs.getDouble("exr_volumediurese") : 0.0;

			boolean acaoCancelarRecoleta = Boolean.FALSE;

			// Column 9 takes the stored answer, else the question text for rows whose situation is
			// not blank, else empty; mostraInfoExame treats it as the pending question.
			modelo.addLine(
			        new Object[] { 
			                d.getCodigo(), 
			                mat, 
			                d.getDescricao(), 
			                DBUtil.campoNull(rs.getString("exr_datamaterial")) ? null : Funcoes.timestampToDate(rs.getString("exr_datamaterial")),
			                DBUtil.campoNull(rs.getString("exr_dataentregaprev")) ? null : 	Funcoes.timestampToDate(rs.getString("exr_dataentregaprev")),
			                rs.getString("exr_situacao"), 
			                d,
			                rs.getString("usr_codmaterial"), 
			                rs.getBoolean("exr_matexterno") ? "*" : "",
			                !StringUtil.isEmpty(rs.getString("exr_resposta")) ? 
			                        rs.getString("exr_resposta"): 
			                        !StringUtil.isEmpty(rs.getString("exr_situacao")) ? rs.getString("emc_pergunta"): "", 
			                new Boolean(false),
			                DBUtil.campoNull(rs.getString("exr_intervalojejum")) ? "" : rs.getString("exr_intervalojejum"), 
			                rs.getString("exr_situacao"), 
			                DBUtil.campoNull(rs.getString("exr_datarecoleta")) ? null : Funcoes.timestampToDate(rs.getString("exr_datarecoleta")),
			                rs.getString("usr_codrecoleta"), 
			                rs.getString("exr_motivorecoleta"), 
			                rs.getBoolean("exr_avisarentrega"),
			                d.getObrigaTempoDiurese() ? tempo : "",
			                d.getObrigaVolume() ? volume : 0.0,
			                rs.getString("mrc_codigo"), 
			                acaoCancelarRecoleta,
			                rs.getBoolean("exr_coletaincorreta") ? "*" : "", 
			                rs.getString("usr_codcoletaincorreta"), 
			                rs.getString("exr_motivocoletaincorreta"),
			                rs.getString("exr_notificacao"), 
			                false, 
			                rs.getString("exr_integracaohospital") });
		}
		// An empty result leaves the guia without a model and the status unchanged.
		if (modelo.getRowCount() > 0) {
			modeloMultiguia.setValueAt(modelo, modeloMultiguia.localizar(0, requisicao), 2);
			status = 3;
		}
	}

	
	/**
	 * Selecting the guia fires the list listener, which loads it into the exam table with its
	 * cashier.
	 */
	private void selecionaRegistro(String codigo)
	{
		int linha = modeloMultiguia.localizar(0, codigo);
		if (linha >= 0)
		{
			tableMultiguia.setRowSelectionInterval(linha, linha);
		}
	}

	
	/**
	 * In multi-guia mode copies the general date, time, notify flag, manual flag and all exam rows
	 * back into the selected guia, replacing what it held; in single mode nothing is copied.
	 */
	private void gravaInformacaoRequisicao()
	{
		int linhaSelecionada = tableMultiguia.getSelectedRow(); 
		if (isExibirMultiguia && linhaSelecionada>=0)
		{
			modeloMultiguia.setValueAt(txtDataPrevista.getText().trim(), linhaSelecionada, 5);
			modeloMultiguia.setValueAt(txtHoraPrevista.getText().trim(), linhaSelecionada, 6);
			modeloMultiguia.setValueAt(checkAvisar.isSelected(), linhaSelecionada, 7);
			modeloMultiguia.setValueAt(isDataEntregaManual, linhaSelecionada, 8);
			
			ModeloGridTable modeloExameRequisicao = (ModeloGridTable) modeloMultiguia.getValueAt(linhaSelecionada, 2);
			modeloExameRequisicao.clear();
			for (int linha=0; linha<modeloExame.getRowCount(); linha++)
			{
				modeloExameRequisicao.addLine(modeloExame.getLineValue(linha));
			}			
		}
	}

	
	/**
	 * Shows a guia only when its code differs from the one on screen or nothing is shown yet
	 * (empty convenio label): header fields and exam table are replaced from the guia row and the
	 * first exam is selected; with carregarCaixa the header is reread for the cashier only.
	 */
	private void carregarRequisicao(boolean carregarCaixa, int linhaSelecionada)
	{
		if (linhaSelecionada>-1)
		{
			String codigoRequisicao = (String) modeloMultiguia.getValueAt(linhaSelecionada, 0);
			String descricaoConvenio = (String)	modeloMultiguia.getValueAt(linhaSelecionada, 3);
			String nomeMedico = (String) modeloMultiguia.getValueAt(linhaSelecionada, 4);					
			String dataPrevista = (String) modeloMultiguia.getValueAt(linhaSelecionada, 5);
			String horaPrevista = (String) modeloMultiguia.getValueAt(linhaSelecionada, 6);
			boolean avisarPaciente = ((Boolean) modeloMultiguia.getValueAt(linhaSelecionada, 7)).booleanValue();
			boolean entregaManual = ((Boolean) modeloMultiguia.getValueAt(linhaSelecionada, 8)).booleanValue(); 

			if (!txtCodRequisicao.getText().trim().equals(codigoRequisicao) || labelVConvenio.getText().trim().isEmpty())
			{
				modeloExame.clear();
				txtCodRequisicao.setText(codigoRequisicao);
				labelVConvenio.setText(descricaoConvenio);
				labelVMedico.setText(nomeMedico);
				txtDataPrevista.setText(dataPrevista);
				txtHoraPrevista.setText(horaPrevista);
				checkAvisar.setSelected(avisarPaciente);
				isDataEntregaManual = entregaManual;

				ModeloGridTable modeloGridTable = null;
				modeloGridTable = (ModeloGridTable) modeloMultiguia.getValueAt(linhaSelecionada, 2);
				if (!Funcoes.objectIsNull(modeloGridTable))
				{
					for (int linha=0; linha<modeloGridTable.getRowCount(); linha++)
					{
						modeloExame.addLine(modeloGridTable.getLineValue(linha));	
					}
					tableExame.repaint();
					tableExame.setRowSelectionInterval(0, 0);
					habilitaDesabilitaDataColeta();
				}
				// Leaves the requisition field disabled without moving focus.
				controlaCampos(false, false);
				try
				{
					if (carregarCaixa)
					{
						carregarInformacoesRequisicao(codigoRequisicao, getSqlRequisicao(codigoRequisicao), carregarCaixa, false);
					}
				}
				catch (Exception e)
				{
					ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ReceberMaterial (carregarRequisicao())"); 
				}
			}
		}
	}

		
	/**
	 * Loads a typed requisition. When RecepcaoUtil reports related guias and the user answers YES,
	 * their codes are added and multi-guia mode and per-guia cashiers set up. Each code's header
	 * and, if found, its exams are loaded, then the typed code is selected. The requisition field
	 * stays enabled only if nothing loaded.
	 */
	private void mostraDadosRequisicao(String codigo)
	{
		if (codigo!=null && !Funcoes.textoVazio(codigo))
		{
			try
			{
				String[] codigoRequisicoes = {codigo};

				String mensagemGuia = RecepcaoUtil.mensagemMultiGuias(getCodigoFilial(), codigo);
				if (!Funcoes.textoVazio(mensagemGuia))
				{
					mensagemGuia = new StringBuilder(mensagemGuia).append("\nDeseja adicionar multiguias?").toString(); 
					// Only YES_OPTION adds the other guides; any other answer loads just the
					// typed code.
					if (Funcoes.mensagem(this, mensagemGuia.toString(), Funcoes.MENSAGEM_PERGUNTA)==JOptionPane.YES_OPTION)
					{
						isExibirMultiguia = true;
						posicionaComponentes();
						Integer[] auxRequisicoes = RecepcaoUtil.verificaMultiGuias(getCodigoFilial(), codigo);
						for (int cod : auxRequisicoes)
						{
							codigoRequisicoes = ArraysUtil.concatenar(codigoRequisicoes, new String[]{String.valueOf(cod)});						
						}
						// Sized once for all guias of this load.
						if (registroCaixa==null)
						{
							registroCaixa = new Caixa[codigoRequisicoes.length];
						}
					}
				}
				
				for (String codigoRequisicao : codigoRequisicoes)
				{
					if (!carregarInformacoesRequisicao(codigoRequisicao, getSqlRequisicao(codigoRequisicao), false, true))
					{
						carregarExame(codigoRequisicao, getSqlExame(codigoRequisicao));
					}
				}
				selecionaRegistro(codigo);
			}
			catch (Exception sqlex)
			{
				String err = sqlex.getMessage();
				ErrorLogger.mostraMensagem(this, err, sqlex.getStackTrace(), "ReceberMaterial (1402)");
			}

			verificaMaiorEntrega(false, false);
			controlaCampos(status==1, false);
		}
		else
		{
			txtCodRequisicao.clear();
			txtCodRequisicao.grabFocus();
		}
	}

	
	// mostra informações do exame selecionado
	private void mostraInfoExame()
	{
		if (tableExame.getSelectedRow() < 0 )
		{
			return;
		}
		int linha = tableExame.getSelectedRow();
		
		labelVUsuario.setText((String)modeloExame.getValueAt(linha, 7)) ;
		
		Date data  = null;

		if( modeloExame.getValueAt(linha,3) != null)
			data = (Date)modeloExame.getValueAt(linha,3);
		
		String situacao = modeloExame.getValueAt(linha, 5)==null?"":modeloExame.getValueAt(linha, 5).toString();		
		
		atualizaSituacaoExame(data, situacao);

		DadosExames dados = (DadosExames)modeloExame.getValueAt(tableExame.getSelectedRow(), 6);  
		String notificacao = null != modeloExame.getValueAt(linha,  24) ? modeloExame.getValueAt(linha,  24).toString() : "";
		

		// Without notification text on the row, the exam's own notification body is used.
		if (Funcoes.textoVazio(notificacao))
		{
			notificacao = dados.getNotificacaoCorpo();
		}
		habilitaNotificacao(notificacao);
		
		// The question text kept in column 9 drives the blink and the Responder item.
		String pergunta = modeloExame.getValueAt(tableExame.getSelectedRow(), 9) != null ? modeloExame.getValueAt(tableExame.getSelectedRow(), 9).toString() : "";
		habilitaResposta(pergunta, dados);
	}

	
	/**
	 * A reversed payment value needs no action on this screen.
	 */
	@Override
	public void valorEstornado(double valor)
	{
	}


	/**
	 * When a transfer convenio is reversed, the cashier's exam and material values are recomputed
	 * from the rows. A convenio that charges exams and has a minimum per requisition raises the
	 * exam total to that minimum: exams 30.00 with minimum 50.00 give 50.00. Every row is flagged
	 * so salvar rewrites them.
	 */
	@Override
	public void repasseEstornado(DadosConvenios convenio)
	{
		BigDecimal totalExames = new BigDecimal(0);
		BigDecimal totalMateriais = new BigDecimal(0);
		
		for (int i = 0; i < modeloExame.getRowCount(); i++)
		{
			if (modeloExame.getValueAt(i, 6) instanceof DadosExames)
			{
				DadosExames e = (DadosExames) modeloExame.getValueAt(i, 6);
				totalExames = totalExames.add(e.getValorExame());
				totalMateriais = totalMateriais.add(e.getValorMaterial());
			}
		}
		
		// Caso o convênio cobre exame, aplica o valor mínimo da requisição quando maior que o total dos exames
		if((convenio != null) && (convenio.getCobraExame()) && (convenio.getValorMinimoRequisicao() > 0) && 
				(totalExames.compareTo(new BigDecimal(convenio.getValorMinimoRequisicao())) < 0))
		{
			caixa.setValorExames(convenio.getValorMinimoRequisicao());
		}
		else
		{
			caixa.setValorExames(totalExames.doubleValue());
		}
		caixa.setValorMateriais(totalMateriais.doubleValue());
		
		for (int i = 0; i < modeloExame.getRowCount(); i++)
		{
			modeloExame.setValueAt(new Boolean(true), i, 10);
		}
	}

	
	/**
	 * Shows the row's collection time and selects its situation button; situations other than T,
	 * F, blank and R disable and clear the group. T reveals A coletar, enabled only when the
	 * parameter allows it, and Responder follows whether the situation buttons are enabled.
	 */
	private void atualizaSituacaoExame(Date data, String situacao)
	{
		if (data!=null)
		{
			labelVDataHora.setText(Funcoes.formataData("dd/MM/yyyy HH:mm", data));
		}
		else
		{
			labelVDataHora.setText("");
		}
		
		controlaSituacoes(true);
		
		if (situacao.equals("T"))
		{
			if(!buttonAColetar.isVisible())
				buttonAColetar.setVisible(true);
			
			buttonAColetar.setEnabled(parametroAColetar);
			buttonAColetar.setSelected(true);
		}
		else if (situacao.equals("F"))
		{
			buttonFaltaMaterial.setSelected(true);
		}
		else if (Funcoes.textoVazio(situacao))
		{
			buttonReceber.setSelected(true);
		}
		else if (situacao.equals("R"))
		{
			buttonRecoleta.setSelected(true);
		}
		else
		{
			controlaSituacoes(false);
		}
		
		itemResponder.setEnabled(buttonFaltaMaterial.isEnabled());
	}

	
	/**
	 * Disabling also clears the selection, so no situation appears chosen.
	 */
	private void controlaSituacoes(boolean isAtivado)
	{
		buttonRecoleta.setEnabled(isAtivado);
		buttonFaltaMaterial.setEnabled(isAtivado);
		buttonAColetar.setEnabled(isAtivado);
		buttonReceber.setEnabled(isAtivado);
		if (isAtivado == false)
			groupSituacoes.clearSelection();
	}


	/**
	 * Data Coleta is enabled only when the selected row's situation is blank, that is received; an
	 * empty table disables it.
	 */
	private void habilitaDesabilitaDataColeta()
	{
		boolean isColetado = false;
		
		if ( modeloExame.getRowCount() > 0 )
			 isColetado = ((String) modeloExame.getValueAt(tableExame.getSelectedRow(), 5)).trim().equals("");
			 
		buttonDataColeta.setEnabled( isColetado );
	}

	
	/**
	 * Edits the selected row's collection date, time and user; the dialog may mark the row not
	 * collected, which turns it to F, and may apply the result to every row.
	 */
	private void alterarDataColeta()
	{
		Date dataHora = (Date) modeloExame.getValueAt(tableExame.getSelectedRow(), 3);
		String dataAux = Funcoes.formataData(dataHora);
		String hora = Funcoes.formataHora(dataHora, true);
		
		DialogoDataColeta data = new DialogoDataColeta((Window) getTopLevelAncestor()); 
		Integer situacao = DataColeta.getSituacao((String) modeloExame.getValueAt(tableExame.getSelectedRow(), 5));
		
		DataColeta dc = new DataColeta(dataAux, hora, Variaveis.login, situacao);
		data.setData(dc.getData());
		data.setHora(dc.getHora());
		data.setUsuario(dc.getUsuario());
		
		data.setVisible(true);

		if (data.isSalvarPressionado())
		{
			dc.setData(data.getData());
			dc.setHora(data.getHora());
			dc.setUsuario(data.getUsuario());
			dc.setSituacao(data.getNaoColetado()?DataColeta.FALTA_MATERIAL:DataColeta.COLETADO);
			
			
			// Se o checkbox estiver marcado, altera todos. Se não, apenas o selecionado
			if (data.getAlterarTodos())
			{
				for (int i=0; i<modeloExame.getRowCount(); i++)
				{
					alterarGridExame(dc, i, data.getNaoColetado());
				}
			}
			else
			{
				alterarGridExame(dc, tableExame.getSelectedRow(), data.getNaoColetado());
			}
		}
	}

	
	/**
	 * Not collected clears the collection date and sets F with the save flag. Collected stores the
	 * new date and user and recomputes the delivery date from that collection time; a calculation
	 * error is reported and leaves the old delivery date in place.
	 */
	private void alterarGridExame(DataColeta dc, int selectedRow, boolean naoColetado)
	{
		if(naoColetado)
		{
			// ao não coletar, as colunas correspondentes a data/usuario sao apagadas
			modeloExame.setValueAt(null, selectedRow, 3);
			modeloExame.setValueAt(true /* Flag para indicar que é falta de material */, selectedRow, 10);
			modeloExame.setValueAt("F", selectedRow, 5);
			
			// Status deve ser atualizado
			labelVDataHora.setText("");
			labelVUsuario.setText("");
		}
		else
		{
			Date dt = Funcoes.getData("dd/MM/yyyy HH:mm", dc.getData() + " " + dc.getHora());
			modeloExame.setValueAt(dt, selectedRow, 3);
			modeloExame.setValueAt(true, selectedRow, 10); // Flag para marcar que a data de coleta foi atualizada
			modeloExame.setValueAt(dc.getUsuario(), selectedRow, 7);
			DadosExames dadosExame = (DadosExames) modeloExame.getValueAt(selectedRow, 6);
			DadosMaterial material = (DadosMaterial) modeloExame.getValueAt(selectedRow, 1);
			try
			{
				Date dataPrevista = Funcoes.getData("dd/MM/yyyy HH:mm", dc.getData() + " " + dc.getHora());
				Date dataEntrega = ExameUtil.calculaDataEntrega(getCodigoFilial(), dadosExame.getCodPrazo(), dadosExame.getCodigo(), String.valueOf(material.getCodigo()), String.valueOf(convenio.getCodigo()), dataPrevista, codigoDestino, new Date());
				modeloExame.setValueAt(dataEntrega, selectedRow, 4);
				// Status deve ser atualizado
				labelVDataHora.setText(Funcoes.formataData("dd/MM/yyyy HH:mm", dt));
				labelVUsuario.setText(dc.getUsuario());
			}
			catch (Exception e1)
			{
				ErrorLogger.mostraMensagem(this, "Não foi possível calcular a data prevista de entrega do exame.\n" + e1.getMessage(), e1.getStackTrace());
			}
		}
	}


	/**
	 * F2 while the general date field has focus opens the calendar for it.
	 */
	@Override
	public void pressioneiF2()
	{
		if (txtDataPrevista.hasFocus())
		{
			Funcoes.mostraData(txtDataPrevista, buttonBuscaDataPrevista, panelEntrega, true);
		}
	}
}

/*
 * Shows requisitions that have req_codigoapoiado set and are not yet closed for collection, lets
 * the operator mark each exam's material as collected, missing or pending, and saves those marks.
 * A ThreadDados queries the database every 60 seconds and swaps in a new list model. Selecting a
 * requisition fills the header labels and the exam table, whose hidden cells are reached through
 * the COLUNA_EXAME_* indexes. The collect buttons change only table rows and flag them in
 * COLUNA_EXAME_ALTERADO; salvar writes the flagged rows in one unit of work, exports them, and
 * drops the requisition once no exam is left in "T". The convênio filter, lookback hours, ordering
 * and apply-to-all choice are kept as XML in ParametrosUsuarios and reloaded before the thread
 * starts.
 */
package evtevex.integracao.solus;

import evtevex.apoio.util.Util;
import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExameRequisicao;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.informacao.InfoPerguntaExame;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.recepcao.Requisicao;
import evtevex.laboratorio.recepcao.util.AlterarColetor;
import evtevex.laboratorio.recepcao.util.DadosRequisicao;
import evtevex.laboratorio.recepcao.util.MostrarObsDescricao;
import evtevex.laboratorio.recepcao.util.RenderColetarMaterial;
import evtevex.laboratorio.recepcao.util.RenderizarExameColeta;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.laboratorio.util.PushUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.SMSUtil;
import evtevex.laboratorio.util.TipoPush;
import evtevex.laboratorio.util.TipoWhatsapp;
import evtevex.laboratorio.util.WhatsAppUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.interfaceamento.ExportarInterface;
import evtevex.util.Biometria;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.DialogoFiltro;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

import org.apache.commons.codec.binary.Base64;

/**
 * Builds on FrmCadPadrao, which supplies painelCentral, painelBotoes, the save, cancel and close
 * buttons and the status value. Here status 3 means a requisition is loaded for editing and status
 * 1 means the form is empty (set by limpaCampos). controlaCampos enables the buttons from that
 * status.
 */
public class RecepcaoSolus extends FrmCadPadrao {

    /**
     * Used both as the button caption and as a state check: the date/time dialog in the Coletar
     * listener opens only while the button text equals this value.
     */
    private static final String COLETAR = "Coletar";
    /**
     * Key of the user preference. Its value is the XML that salvaParametrosUsuario builds from the
     * four sub-keys below, and carregaParametrosUsuario reads it back with StringUtil.getValor.
     */
    private static final String PARAMETROS_RECEPCAO_SOLUS = "RecepcaoSolus.ultimoFiltro";
    private static final String PARAMETRO_CONVENIOS = "convenios";
    private static final String PARAMETRO_TEMPO_RETROCESSO = "tempoRetrocesso";
    private static final String PARAMETRO_ORDENAR_PACIENTE = "ordemPaciente";
    private static final String PARAMETRO_APLICAR_TODOS_EXAMES = "aplicarTodosExames";

    /**
     * Permission codes checked through Acesso.getAcesso. ACESSO_DESMARCAR_COLETADO is also handed
     * to ThreadDados as alterarColetado, which decides whether exams that already have a material
     * date may still be changed.
     */
    private static final long ACESSO_DESMARCAR_COLETADO = Long.parseLong("0909000101");
    private static final long ACESSO_ALTERAR_RESPOSTA = Long.parseLong("0909000102");
    private static final long ACESSO_IGNORAR_COLETOR = Long.parseLong("0909000103");
    private static final long ACESSO_FILTRO = Long.parseLong("0909000104");
    private static final long ACESSO_IMPRIMIR_COMPROVANTE = Long.parseLong("0909000105");
    private static final long ACESSO_IMPRIMIR_ANEXO = Long.parseLong("0909000106");
    private static final long ACESSO_IMPRIMIR_CAPA = Long.parseLong("0909000107");
    private static final long ACESSO_IMPRIMIR_RECIBO = Long.parseLong("0909000108");
    private static final long ACESSO_IMPRIMIR_ETQ_COLETA = Long.parseLong("0909000109");
    private static final long ACESSO_IMPRIMIR_ETQ_TRIAGEM = Long.parseLong("0909000110");
    private static final long ACESSO_IMPRIMIR_ETQ_COLETA_SELECIONADA = Long.parseLong("0909000111");
    private static final long ACESSO_IMPRIMIR_ETQ_TRIAGEM_SELECIONADA = Long.parseLong("0909000112");
    private static final long ACESSO_IMPRIMIR_ANEXO_COBRANCA = Long.parseLong("0909000113");
    private static final long ACESSO_IMPRIMIR_MAPA = Long.parseLong("0909000114");
    private static final long ACESSO_PERMITIR_ALTERAR_DATA_HORA = Long.parseLong("0909000115");
    private static final long ACESSO_ALTERAR_REQUISICAO = Long.parseLong("0909000116");

    /**
     * Cell indexes into each modeloExames row. Their order must match the Object[] built in
     * mostraDadosRequisicao. The model is created with only three header names, so indexes past
     * COLUNA_EXAME_DESCRICAO hold row data that the code reads back with getValueAt.
     */
    private final int COLUNA_EXAME_CODIGO = 0;
    private final int COLUNA_EXAME_MATERIAL = 1;
    private final int COLUNA_EXAME_DESCRICAO = 2;
    private final int COLUNA_EXAME_INFO = 3;
    private final int COLUNA_EXAME_USUARIO = 4;
    private final int COLUNA_EXAME_DATA = 5;
    private final int COLUNA_EXAME_EXTERNO = 6;
    private final int COLUNA_EXAME_PERGUNTA = 7;
    private final int COLUNA_EXAME_SITUACAO = 8;
    private final int COLUNA_EXAME_ALTERAR_COLETADO = 9;
    private final int COLUNA_EXAME_ALTERADO = 10;
    private final int COLUNA_EXAME_CONVENIO = 11;
    private final int COLUNA_EXAME_ETIQUETA_COLETA_IMPRESSA = 12;
    private final int COLUNA_EXAME_DADOS_EXAME_REQUISICAO = 13;
    /**
     * Marker for a true value in the EXTERNO, ALTERAR_COLETADO and ALTERADO cells; an empty string
     * stands for false. salvar skips rows whose ALTERADO cell is empty.
     */
    private final String EXTERNO = "*";

    private JLabel labelFoto = new JLabel("");
    private JLabel labelRequisicao = new JLabel("Requisição:");
    private JLabel labelIdade = new JLabel("Idade:");
    private JLabel labelSexo = new JLabel("Sexo:");
    private JLabel labelUsuario = new JLabel("Usuario:");
    private JLabel labelConvenio = new JLabel("Convênio:");
    private JLabel labelMedico = new JLabel("Médico:");
    private JLabel labelSituacao = new JLabel("Situação:");
    private JLabel labelUsuarioColeta = new JLabel("Usuário:");
    private JLabel labelDataHora = new JLabel("Data/Hora:");
    private JLabel labelVlrCodigoRequisicao = new JLabel();
    private JLabel labelVlrNomePaciente = new JLabel();
    private JLabel labelVlrIdade = new JLabel();
    private JLabel labelVlrSexo = new JLabel();
    private JLabel labelVlrUsuario = new JLabel();
    private JLabel labelVlrConvenio = new JLabel();
    private JLabel labelVlrMedico = new JLabel();
    private JLabel labelVlrSituacao = new JLabel();
    private JLabel labelVlrUsuarioColeta = new JLabel();
    private TTextField textDataHora = new TTextField(16, TTextField.DATA_HORA);
    /**
     * Shown only when the selected patient has a stored photo; hovering over it overlays the full
     * photo through mostraFotoPaciente.
     */
    private JLabel labelCamera = new JLabel(ImagemUtils.carregaImagemEvtevex("cam.gif"));
    /**
     * Starts hidden. mostraDadosRequisicao shows it, with the linked requisition codes, when
     * verificaMultiGuias returns any.
     */
    private JLabel labelMultiguia = ComponenteFactory.novoJLabel("", null, BorderFactory.createLineBorder(Color.RED));
    
    private JLabel labelObsColeta = new JLabel("Observações de coleta");
    private JPanel panelRequisicoes = new JPanel(new BorderLayout());
    private JPanel panelDados = new JPanel(new BorderLayout());
    private JPanel panelInfoRequisicao = new JPanel(new GridBagLayout());
    private JPanel panelExames = new JPanel(new BorderLayout());
    private JPanel panelOutrasInformacoes = new JPanel(new BorderLayout());
    private JPanel panelColeta = new JPanel(new GridBagLayout());
    private JPanel panelInfoColeta = new JPanel(new BorderLayout());
    private JPanel panelPacienteCamera = new JPanel(new GridBagLayout());
    private JPanel panelObsColeta = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, labelObsColeta);
    private JButton buttonColetar = new JButton(COLETAR);
    private JButton buttonPerguntas = new JButton("Perguntas");
    private final JButton buttonColetarTodos = new JButton("Coletar todos");
    private final JButton buttonOpcoes = new JButton("Opções \u25BC");
    private final JButton buttonBiometria = new JButton("Impressão digital");
    private JCheckBox checkBoxAplicarTodos = new JCheckBox("Aplicar a todos os exames");
    private final JPopupMenu menuOpcoes = new JPopupMenu();
    private final JMenuItem itemFiltro = new JMenuItem("Filtro");
    private final JMenuItem itemTempoRetrocesso = new JMenuItem("Tempo de retrocesso");
    private final JMenuItem itemAlterarRequisicao = new JMenuItem("Alterar requisição");
    private final JCheckBoxMenuItem itemOrdemPaciente = new JCheckBoxMenuItem("Ordenar por nome do paciente");
    private final JMenu menuImprimir = new JMenu("Imprimir");
    private final JMenuItem itemImprimirComprovante = new JMenuItem("Comprovante");
    private final JMenuItem itemImprimirCapa = new JMenuItem("Capa");
    private final JMenuItem itemImprimirRecibo = new JMenuItem("Recibo");
    private final JMenuItem itemImprimirAnexo = new JMenuItem("Anexo");
    private final JMenuItem itemImprimirEtqColeta = new JMenuItem("Etiqueta de coleta");
    private final JMenuItem itemImprimirEtqTriagem = new JMenuItem("Etiqueta de triagem");
    private final JMenuItem itemImprimirEtqColetaExame = new JMenuItem("Etiqueta de coleta selecionada");
    private final JMenuItem itemImprimirEtqTriagemExame = new JMenuItem("Etiqueta de triagem selecionada");
    private final JMenuItem itemImprimirAnexoCobranca = new JMenuItem("Anexo de cobrança");
    private final JMenuItem itemImprimirMapa = new JMenuItem("Mapa");

    private JTextArea areaInfoColeta = new JTextArea();
    private JScrollPane scrollInfoColeta = new JScrollPane(areaInfoColeta);
    /**
     * The background thread replaces this list's model on each refresh, so modeloRequisicoes is
     * only the first model. Code that needs the current entries reads listRequisicoes.getModel().
     */
    private JList listRequisicoes = new JList();
    private JScrollPane scrollRequisicoes = new JScrollPane(listRequisicoes);
    private DefaultListModel modeloRequisicoes = new DefaultListModel();
    private JTable tableExames = new JTable();
    private JScrollPane scrollExames = new JScrollPane(tableExames);
    /**
     * Rows are cleared and rebuilt in mostraDadosRequisicao, edited in place by the collect
     * actions, and read back by salvar and atualizaObjetoRequisicao.
     */
    private ModeloGridTable modeloExames =
            new ModeloGridTable(new String[]{"Código", "Mat.", "Exame"});
    private final JPopupMenu menuPerguntas = new JPopupMenu();
    private final JMenuItem itemResponder = new JMenuItem("Responder");
    private final JMenuItem itemVisualizar = new JMenuItem("Visualizar");
    private RenderColetarMaterial rendererRequisicoes = new RenderColetarMaterial();
    /**
     * Set by ThreadDados.run around each refresh. While it is true, the list selection listener
     * does nothing, so the model swap and reselection done by the thread do not reload the exam
     * table. It is static, so every instance of this screen shares it.
     */
    private static boolean isAtualizandoDados = false;

    private ThreadDados threadDados = null;
    /**
     * Comma-separated convênio codes that buscaDados places inside an SQL "in (...)". An empty
     * string or null means no filter.
     */
    private String filtroConvenios = null;
    private String observacaoSelecionada = "";
    private String biometriaPaciente = null;
    private ImageIcon fotoPaciente = null;
    private MostrarObsDescricao mostrarObsDescricao = new MostrarObsDescricao(this);
    /**
     * Collection time shared by all rows marked during the current requisition. It is set by the
     * first collect action and cleared in limpaCampos. salvar and the web export use it in place
     * of each row's own date.
     */
    private java.util.Date dataHoraColetaNovosExames = null;
    /**
     * Starts as the logged-in user and is replaced through the F4 binding. It is written into the
     * user cell of each collected row. salvar writes its own usuario variable to the database.
     */
    private String loginColetor = Variaveis.login;
    /**
     * Lookback window in hours. buscaDados subtracts it from current_timestamp, so 24 lists
     * requisitions opened in the last day. With 0, only requisitions timed at or after the moment
     * of the query match.
     */
    private int tempoRetrocesso = 0;
    /**
     * Makes the collection-notes label blink by swapping red and black every 400 ms.
     * piscaObservacaoColeta starts and stops it.
     */
    private Timer piscar = new Timer(400, new ActionListener() {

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
     * The order matters. The UI must exist before preferences set menu state, and preferences must
     * be loaded before iniciaThreadDados copies the filter, lookback and ordering into the thread.
     * Later changes reach the thread only through its setters.
     */
    public RecepcaoSolus() {
        montaTela();
        carregaParametrosUsuario();
        iniciaThreadDados();
    }

    /**
     * The thread gets copies of the current values plus the list it repaints. The permission is
     * read once here, so a change to it takes effect only when the screen is rebuilt.
     */
    private void iniciaThreadDados() {
        threadDados = new ThreadDados(
                (Frame) getTopLevelAncestor(),
                listRequisicoes,
                Acesso.getAcesso(ACESSO_DESMARCAR_COLETADO),
                filtroConvenios,
                tempoRetrocesso,
                itemOrdemPaciente.isSelected());
        threadDados.start();
    }

    /**
     * Parent access code of this screen; the ACESSO_* constants above share its leading digits.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0909000100");
    }

    /**
     * Marks every row in "T" as collected with the current user and the session time, then saves
     * at once. First it works out whether every row's collection label is printed. Each row must
     * hold a non-null Boolean in that cell, which mostraDadosRequisicao fills from
     * isEtiquetaImpressa. For example, flags true, false, true leave isTodosImpressos false.
     */
    private void coletarTodos() {
        boolean isTodosImpressos = true;
        for (int i = 0; i < modeloExames.getRowCount(); i++) {
            Boolean isEtiquetaImpressa = (Boolean) modeloExames.getValueAt(i, COLUNA_EXAME_ETIQUETA_COLETA_IMPRESSA);
            if (!isEtiquetaImpressa) {
                isTodosImpressos = isEtiquetaImpressa;
            }
        }

        // The fingerprint check runs only if the requisition has not been verified yet and the
        // patient has a stored fingerprint. Any pending "T" exam that requires biometrics triggers
        // it. If verification fails, the method returns before any row changes. On success the
        // requisition is flagged, so later collects on it skip the check.
        DadosRequisicao req = getObjetoRequisicao(getRequisicaoSelecionada());
        if (req != null) {
            req.setEtiquetaColetaImpressa(isTodosImpressos);
            boolean exige = false;
            for (int i = 0; i < modeloExames.getRowCount()
                    && !req.isBiometriaVerificada()
                    && biometriaPaciente != null
                    && !Funcoes.textoVazio(biometriaPaciente); i++) {
                if (modeloExames.getValueAt(i, COLUNA_EXAME_SITUACAO).equals("T")) {
                    DadosExames exame = (DadosExames) modeloExames.getValueAt(i, COLUNA_EXAME_INFO);
                    if (exame.isObrigaBiometriaPaciente()) {
                        exige = true;
                        break;
                    }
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
        // The first collect in a session fixes the shared time, and later collects reuse it until
        // limpaCampos clears it.
        if (dataHoraColetaNovosExames == null) {
            dataHoraColetaNovosExames = new java.util.Date();
        }
        // Only rows in "T" are touched. For each one it asks for a material description when the
        // material requires one and none is stored, then writes the user, the current date, a
        // blank situação (collected) and the ALTERADO marker. For example, rows T, F, T change
        // rows 0 and 2 and leave the F row unflagged, so salvar does not write it.
        for (int i = 0; i < modeloExames.getRowCount(); i++) {
            if (modeloExames.getValueAt(i, COLUNA_EXAME_SITUACAO).toString().equals("T")) {
                DadosExames exame = (DadosExames) modeloExames.getValueAt(i, COLUNA_EXAME_INFO);
                DadosMaterial material = (DadosMaterial) modeloExames.getValueAt(i, COLUNA_EXAME_MATERIAL);
                DadosExameRequisicao exameRequisicao = (DadosExameRequisicao) modeloExames.getValueAt(i, COLUNA_EXAME_DADOS_EXAME_REQUISICAO);
                String descricaoMaterial = exameRequisicao.getDescricaoMaterial();
                if (material != null && material.getSolicitar() && Funcoes.textoVazio(exameRequisicao.getDescricaoMaterial())) {
                    descricaoMaterial = pedirDescricaoMaterial(descricaoMaterial, exame.getCodigo(), exame.getDescricao());
                }
                exameRequisicao.setDescricaoMaterial(descricaoMaterial);
                modeloExames.setValueAt(loginColetor, i, COLUNA_EXAME_USUARIO);
                modeloExames.setValueAt(new java.util.Date(), i, COLUNA_EXAME_DATA);
                modeloExames.setValueAt(" ", i, COLUNA_EXAME_SITUACAO);
                modeloExames.setValueAt(EXTERNO, i, COLUNA_EXAME_ALTERADO);
            }
        }
        // Persists at once, which may also remove the requisition from the list once nothing is
        // left in "T".
        salvar();
    }

    /**
     * Arranges the requisition list on the west side and the data area in the center. The data
     * area has the header on top, the exam table in the middle and the collection panel on the
     * east. Listeners are attached only after every component exists, and controlaCampos runs last
     * so the first enabled states follow the initial status.
     */
    private void montaTela() {
        Funcoes.criaBarraDescricao(this,
                "Recepção Solus",
                "Recepção de exames recebidos do sistema Solus",
                "integracao/export_result_solus.jpg", labelFoto);

        painelCentral.setLayout(new BorderLayout());
        painelCentral.add(panelRequisicoes, BorderLayout.WEST);
        painelCentral.add(panelDados, BorderLayout.CENTER);
        panelDados.setLayout(new BorderLayout());
        panelDados.add(panelInfoRequisicao, BorderLayout.NORTH);
        panelDados.add(panelExames, BorderLayout.CENTER);
        panelDados.add(panelOutrasInformacoes, BorderLayout.EAST);
        panelOutrasInformacoes.add(panelColeta, BorderLayout.NORTH);
        panelOutrasInformacoes.add(panelInfoColeta, BorderLayout.CENTER);


        montaPanelRequisicoes();
        montaPanelDadosRequisicao();
        montaPanelExames();
        montaPanelColeta();
        montaPanelInfoColeta();
        montaPanelBotoes();
        montaListeners();
        // Puts a titled border, with an empty title, around each value label so the values read as
        // boxed fields.
        ScreenUtil.setBorda(new Component[]{labelVlrCodigoRequisicao, labelVlrNomePaciente,
                    labelVlrIdade, labelVlrSexo, labelVlrUsuario, labelVlrConvenio, labelVlrMedico,
                    labelVlrSituacao, labelVlrUsuarioColeta, textDataHora}, new TitledBorder(""));
        textDataHora.setFocusable(false);
        controlaCampos();

    }

    /**
     * Replaces the inherited button bar. The options menu and biometrics button go on the left,
     * and save, cancel and close on the right.
     */
    private void montaPanelBotoes() {
        painelBotoes.removeAll();

        JPanel botoesEsquerda = new JPanel(new FlowLayout(FlowLayout.LEFT));
        botoesEsquerda.add(buttonOpcoes);
        buttonBiometria.setVisible(false);
        botoesEsquerda.add(buttonBiometria);
        JPanel botoesDireita = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        botoesDireita.add(botaoSalvar);
        botoesDireita.add(botaoCancelar);
        botoesDireita.add(botaoFechar);

        painelBotoes.setLayout(new BorderLayout());
        painelBotoes.add(botoesEsquerda, BorderLayout.WEST);
        painelBotoes.add(botoesDireita, BorderLayout.EAST);
        montaMenuOpcoes();
    }

    /**
     * The Filtro and Alterar requisição entries are added only if the permission is held when the
     * screen is built. The print entries are always added, and controlaOpcoes then sets their
     * visibility for each permission.
     */
    private void montaMenuOpcoes() {
        if (Acesso.getAcesso(ACESSO_FILTRO)) {
            menuOpcoes.add(itemFiltro);
        }
        if (Acesso.getAcesso(ACESSO_ALTERAR_REQUISICAO)) {
            menuOpcoes.add(itemAlterarRequisicao);
        }
        menuOpcoes.add(itemTempoRetrocesso);
        menuOpcoes.add(menuImprimir);
        menuImprimir.add(itemImprimirComprovante);
        menuImprimir.add(itemImprimirAnexo);
        menuImprimir.add(itemImprimirCapa);
        menuImprimir.add(itemImprimirRecibo);
        menuImprimir.add(itemImprimirEtqColeta);
        menuImprimir.add(itemImprimirEtqTriagem);
        menuImprimir.add(itemImprimirEtqColetaExame);
        menuImprimir.add(itemImprimirEtqTriagemExame);
        menuImprimir.add(itemImprimirAnexoCobranca);
        menuImprimir.add(itemImprimirMapa);
        menuOpcoes.add(itemOrdemPaciente);
    }

    private void montaListeners() {
        // Loads the chosen requisition into the form and moves to status 3. The inner check
        // repeats the outer index test and returns while the background refresh holds
        // isAtualizandoDados. Without that, the thread's model swap and reselection would wipe
        // unsaved row edits.
        listRequisicoes.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {

            @Override
            public void valueChanged(javax.swing.event.ListSelectionEvent e) {
                if (listRequisicoes.getSelectedIndex() > -1) {
                    if (isAtualizandoDados || listRequisicoes.getSelectedIndex() < 0
                            || listRequisicoes.getModel().getSize() <= 0) {
                        return;
                    }
                    DadosRequisicao requisicao = (DadosRequisicao) listRequisicoes.getModel().getElementAt(listRequisicoes.getSelectedIndex());
                    mostraDadosRequisicao(requisicao);
                    exibeObsColeta(requisicao);
                    setStatus(3);
                }
            }
        });

        // Opens the questions popup just below the button, with coordinates taken relative to
        // panelInfoColeta.
        buttonPerguntas.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                menuPerguntas.show(panelInfoColeta, buttonPerguntas.getX(), buttonPerguntas.getY() + buttonPerguntas.getHeight());
            }
        });

        // Every row change in the exam table refreshes the collection panel, the Coletar caption
        // and the questions controls through mostraInfoExame.
        tableExames.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {

            @Override
            public void valueChanged(javax.swing.event.ListSelectionEvent e) {
                mostraInfoExame();
            }
        });

        // F4 opens AlterarColetor to change the user recorded on collected rows.
        // setOcultarBotaoCancelar receives the ACESSO_IGNORAR_COLETOR flag.
        ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0), "AlterarColetor", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                AlterarColetor alterar = new AlterarColetor((Frame) getTopLevelAncestor());
                alterar.setOcultarBotaoCancelar(Acesso.getAcesso(ACESSO_IGNORAR_COLETOR));
                alterar.setVisible(true);
                if (alterar.isOK()) {
                    loginColetor = alterar.getLogin();
                    // The user label is updated only when it already shows a collector, meaning
                    // the selected row is collected. For a pending row it stays empty.
                    if (!Funcoes.textoVazio(labelVlrUsuarioColeta.getText())) {
                        labelVlrUsuarioColeta.setText(loginColetor);
                    }
                }
            }
        });

        // Opens the questions dialog for editing. It uses the exam's question definition from
        // DadosExames, not the stored answer, and does nothing when the exam has no questions.
        itemResponder.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (tableExames.getSelectedRow() > -1) {
                    DadosExames dados = (DadosExames) modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_EXAME_INFO);
                    if (dados != null && !Funcoes.textoVazio(dados.getPerguntas())) {
                        mostraPerguntas(dados.getPerguntas(), false, tableExames.getSelectedRow());
                    }
                }
            }
        });
        // Opens the stored answer from COLUNA_EXAME_PERGUNTA read-only; it does nothing when no
        // answer exists.
        itemVisualizar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (tableExames.getSelectedRow() > -1) {
                    String p = modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_EXAME_PERGUNTA).toString();
                    if (!Funcoes.textoVazio(p)) {
                        mostraPerguntas(p, true, tableExames.getSelectedRow());
                    }
                }
            }
        });
        // Shows the photo overlay while the pointer is over the camera icon and removes it on
        // exit.
        labelCamera.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent e) {
                mostraFotoPaciente(true);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                mostraFotoPaciente(false);
            }
        });
        buttonColetarTodos.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                coletarTodos();
            }
        });
        // Toggles the selected row, and possibly others, between pending and collected. Pending
        // rows (T, F, R) become collected, and a collected row (blank situação) goes back to F.
        // The checkbox widens the change from rows with the same material code to every eligible
        // row.
        buttonColetar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (tableExames.getSelectedRow() > -1) {
                    int linha = tableExames.getSelectedRow();
                    java.util.Date dataColeta = new java.util.Date();
                    // If the user holds the date/time permission and the button is in collect
                    // mode, InformaDataColeta asks for the collection time. The dialog shows
                    // itself while being built, so getOK is read after it closes. Cancelling or
                    // entering text that cannot be parsed as dd/MM/yyyy HH:mm aborts without any
                    // change.
                    if (Acesso.getAcesso(ACESSO_PERMITIR_ALTERAR_DATA_HORA)
                            && buttonColetar.getText().equals(COLETAR)) {
                        InformaDataColeta informaDataColeta = new InformaDataColeta(Laboratorio.getInstancia(), "Data de coleta");
                        if (!informaDataColeta.getOK()) {
                            return;
                        }
                        try {   
                            dataColeta = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(informaDataColeta.getTextDataHora());
                        } catch (ParseException e1) {
                            Funcoes.mensagem(Laboratorio.getInstancia(), "Erro ao converter data de coleta.", Funcoes.MENSAGEM_AVISO);
                            return;
                        }
                    }
                    // Rows in A, C, L, E, I, P or N cannot be toggled here at all. The material
                    // code read below picks which rows move together with this one.
                    String situacao = modeloExames.getValueAt(linha, COLUNA_EXAME_SITUACAO).toString();
                    int codigoMaterial = ((DadosMaterial) modeloExames.getValueAt(linha, COLUNA_EXAME_MATERIAL)).getCodigo();
                    if (situacao.equals("A") || situacao.equals("C") ||
                            situacao.equals("L") || situacao.equals("E") ||
                            situacao.equals("I") || situacao.equals("P") ||
                            situacao.equals("N")) {
                        return;
                    }
                    // The first action of a session fixes the shared time, so a later collect with
                    // a different chosen time keeps the first one in dataHoraColetaNovosExames.
                    if (dataHoraColetaNovosExames == null) {
                        dataHoraColetaNovosExames = dataColeta;
                    }
                    // This branch runs for pending rows. The else branch runs for a blank situação
                    // and undoes a collection.
                    if (situacao.equals("T") || situacao.equals("F") || situacao.equals("R")) {
                        DadosRequisicao req = getObjetoRequisicao(getRequisicaoSelecionada());
                        if (req != null) {

                            boolean exige = false;
                            for (int i = 0; i < modeloExames.getRowCount()
                                    && !req.isBiometriaVerificada()
                                    && biometriaPaciente != null
                                    && !Funcoes.textoVazio(biometriaPaciente); i++) {
                                if ((checkBoxAplicarTodos.isSelected()
                                        && modeloExames.getValueAt(i, COLUNA_EXAME_SITUACAO).equals("T"))
                                        || ((codigoMaterial == ((DadosMaterial) modeloExames.getValueAt(i, COLUNA_EXAME_MATERIAL)).getCodigo())
                                        && modeloExames.getValueAt(i, COLUNA_EXAME_SITUACAO).equals("T"))) {
                                    DadosExames exame = (DadosExames) modeloExames.getValueAt(i, COLUNA_EXAME_INFO);
                                    if (exame.isObrigaBiometriaPaciente()) {
                                        exige = true;
                                        break;
                                    }
                                }
                            }
                            if (exige) {
                                Funcoes.mensagem(RecepcaoSolus.this, "Há exames que exigem a impressão digital do paciente.", Funcoes.MENSAGEM_AVISO);
                                if (!verificaImpressaoDigital()) {
                                    return;
                                }
                                req.setBiometriaVerificada(true);
                            }
                        }
                        labelVlrUsuarioColeta.setText(loginColetor);
                        textDataHora.setText(Funcoes.formataData(dataColeta) + " " + Funcoes.formataHora(dataColeta, false));
                        // Selecting a T or F row gives " "; selecting an R row gives "F". The
                        // value only decides whether the material-description prompt below runs.
                        // Every row that passes the filter is written with " ".
                        String novaSituacao = !situacao.equals("T") && !situacao.equals("F") ? "F" : " ";
                        for (int i = 0; i < modeloExames.getRowCount(); i++) {
                            String situacaoAtual = modeloExames.getValueAt(i, COLUNA_EXAME_SITUACAO) == null ? " " :
                                                modeloExames.getValueAt(i, COLUNA_EXAME_SITUACAO).toString();
                            if (situacaoAtual.equals("A") || situacaoAtual.equals("C") ||
                                    situacaoAtual.equals("L") || situacaoAtual.equals("E") ||
                                    situacaoAtual.equals("I") || situacaoAtual.equals("P") ||
                                    situacaoAtual.equals("N") ||
                                    !((checkBoxAplicarTodos.isSelected() &&
                                        (modeloExames.getValueAt(i, COLUNA_EXAME_SITUACAO).equals("T") || modeloExames.getValueAt(i, COLUNA_EXAME_SITUACAO).equals("F"))) ||
                                    (codigoMaterial == ((DadosMaterial) modeloExames.getValueAt(i, COLUNA_EXAME_MATERIAL)).getCodigo() &&
                                        (modeloExames.getValueAt(i, COLUNA_EXAME_SITUACAO).equals("T") || modeloExames.getValueAt(i, COLUNA_EXAME_SITUACAO).equals("F"))))) {
                                continue;
                            }
                            if (!novaSituacao.equals("F")) {
                                DadosExames exame = (DadosExames) modeloExames.getValueAt(i, COLUNA_EXAME_INFO);
                                DadosMaterial material = (DadosMaterial) modeloExames.getValueAt(i, COLUNA_EXAME_MATERIAL);
                                DadosExameRequisicao exameRequisicao = (DadosExameRequisicao) modeloExames.getValueAt(i, COLUNA_EXAME_DADOS_EXAME_REQUISICAO);
                                String descricaoMaterial = exameRequisicao.getDescricaoMaterial();
                                if (material != null && material.getSolicitar()
                                        && Funcoes.textoVazio(exameRequisicao.getDescricaoMaterial())) {
                                    descricaoMaterial = pedirDescricaoMaterial(descricaoMaterial, exame.getCodigo(), exame.getDescricao());
                                }
                                exameRequisicao.setDescricaoMaterial(descricaoMaterial);
                            }
                            // Records the collector, the chosen time and the ALTERADO marker that
                            // tells salvar to write this row.
                            modeloExames.setValueAt(loginColetor, i, COLUNA_EXAME_USUARIO);
                            modeloExames.setValueAt(dataColeta, i, COLUNA_EXAME_DATA);
                            modeloExames.setValueAt(" ", i, COLUNA_EXAME_SITUACAO);
                            modeloExames.setValueAt(EXTERNO, i, COLUNA_EXAME_ALTERADO);
                        }
                        // Refreshes the caption and the date field from the selected row's new
                        // situação, using the chosen time.
                        mudaBotaoColeta(modeloExames.getValueAt(linha, COLUNA_EXAME_SITUACAO).toString(), dataColeta);
                    } else {
                        
                            if (checkBoxAplicarTodos.isSelected()) {
                                for (int i = 0; i < modeloExames.getRowCount(); i++) {
                                    labelVlrUsuarioColeta.setText("");
                                    textDataHora.setText("");
                                    modeloExames.setValueAt("", i, COLUNA_EXAME_USUARIO);
                                    modeloExames.setValueAt(null, i, COLUNA_EXAME_DATA);
                                    modeloExames.setValueAt(EXTERNO, i, COLUNA_EXAME_ALTERADO);
                                    modeloExames.setValueAt("F", i, COLUNA_EXAME_SITUACAO);
                                    mudaBotaoColeta(modeloExames.getValueAt(i, COLUNA_EXAME_SITUACAO).toString(), null);
                                }
                            } else{
                                   for (int i = 0; i < modeloExames.getRowCount(); i++) {
                                       if(codigoMaterial == ((DadosMaterial) modeloExames.getValueAt(i, COLUNA_EXAME_MATERIAL)).getCodigo()) {
                                            labelVlrUsuarioColeta.setText("");
                                            textDataHora.setText("");
                                            modeloExames.setValueAt("", i, COLUNA_EXAME_USUARIO);
                                            modeloExames.setValueAt(null, i, COLUNA_EXAME_DATA);
                                            modeloExames.setValueAt(EXTERNO, i, COLUNA_EXAME_ALTERADO);
                                            modeloExames.setValueAt("F", i, COLUNA_EXAME_SITUACAO);
                                            mudaBotaoColeta(modeloExames.getValueAt(i, COLUNA_EXAME_SITUACAO).toString(), null);
                                       }
                                }
                            }
                            
                        
                    }
                    // Repaints so the renderer picks up the new situação colours.
                    tableExames.repaint();

                }
            }
        });

        // Opens the options popup directly under the button.
        buttonOpcoes.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                menuOpcoes.show(buttonOpcoes, buttonOpcoes.getX(), buttonOpcoes.getY() + buttonOpcoes.getHeight());
            }
        });

        itemTempoRetrocesso.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setTempoRetrocesso();
            }
        });
        // The thread uses the new ordering on its next refresh. The choice is also saved at once
        // as a preference.
        itemOrdemPaciente.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                threadDados.setOrdenarPaciente(itemOrdemPaciente.isSelected());
                salvaParametrosUsuario();
            }
        });

        // Shows the convênio picker, then gives the thread the resulting CSV, which takes effect
        // on its next refresh.
        itemFiltro.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                filtraConvenios();
                threadDados.setFiltroConvenios(filtroConvenios);
            }
        });

        // getRequisicaoSelecionada returns -1 when neither a loaded requisition nor a list
        // selection exists, so nothing opens.
        itemAlterarRequisicao.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                long codigoRequisicao = getRequisicaoSelecionada();
                if (codigoRequisicao == -1) {
                    return;
                }
                alterarRequisicao(codigoRequisicao);
            }
        });
        // Each print entry follows the same steps. It resolves the requisition, clears its
        // excluded flags with restauraRequisicao and commits, then calls the matching Impressao
        // method for the default branch. Any failure, including the restore, is shown through
        // ErrorLogger and nothing prints.
        itemImprimirComprovante.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    long codigoRequisicao = getRequisicaoSelecionada();
                    if (codigoRequisicao == -1) {
                        return;
                    }
                    restauraRequisicao(null, codigoRequisicao, true);
                    Impressao.imprimirComprovante(Variaveis.filialPadrao, String.valueOf(codigoRequisicao));
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(RecepcaoSolus.this, ex.getMessage(), ex.getStackTrace());
                }
            }
        });
        itemImprimirCapa.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    long codigoRequisicao = getRequisicaoSelecionada();
                    if (codigoRequisicao == -1) {
                        return;
                    }
                    restauraRequisicao(null, codigoRequisicao, true);
                    Impressao.imprimirCapa(Variaveis.filialPadrao, String.valueOf(codigoRequisicao));
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(RecepcaoSolus.this, ex.getMessage(), ex.getStackTrace());
                }
            }
        });
        itemImprimirAnexo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    long codigoRequisicao = getRequisicaoSelecionada();
                    if (codigoRequisicao == -1) {
                        return;
                    }
                    restauraRequisicao(null, codigoRequisicao, true);
                    Impressao.imprimirAnexo(Variaveis.filialPadrao, String.valueOf(codigoRequisicao));
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(RecepcaoSolus.this, ex.getMessage(), ex.getStackTrace());
                }
            }
        });
        itemImprimirAnexoCobranca.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    long codigoRequisicao = getRequisicaoSelecionada();
                    if (codigoRequisicao == -1) {
                        return;
                    }
                    restauraRequisicao(null, codigoRequisicao, true);
                    Impressao.imprimirAnexoCobranca(Variaveis.filialPadrao, String.valueOf(codigoRequisicao));
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(RecepcaoSolus.this, ex.getMessage(), ex.getStackTrace());
                }
            }
        });
        itemImprimirRecibo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    long codigoRequisicao = getRequisicaoSelecionada();
                    if (codigoRequisicao == -1) {
                        return;
                    }
                    restauraRequisicao(null, codigoRequisicao, true);
                    Impressao.imprimirRecibo(Variaveis.filialPadrao, String.valueOf(codigoRequisicao));
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(RecepcaoSolus.this, ex.getMessage(), ex.getStackTrace());
                }
            }
        });
        // Besides printing the collection labels for the whole requisition, this entry recomputes
        // the printed flag of each row, which coletarTodos reads later.
        itemImprimirEtqColeta.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    long codigoRequisicao = getRequisicaoSelecionada();
                    if (codigoRequisicao == -1) {
                        return;
                    }
                    restauraRequisicao(null, codigoRequisicao, true);
                    Impressao.imprimirEtiquetaColeta(Variaveis.filialPadrao, String.valueOf(codigoRequisicao));
                    for (int i = 0; i < modeloExames.getRowCount(); i++) {

                        DadosExameRequisicao d =
                            (DadosExameRequisicao) modeloExames.getValueAt(i, COLUNA_EXAME_DADOS_EXAME_REQUISICAO);
                        boolean isPodeAlterar = false;
                        // A row counts as printed when its situação is empty or "T". When the
                        // local parameter imprimirEtiquetaColetaSemMaterial is "1", rows in R or F
                        // count too. For example, an F row with that parameter at "0" is stored as
                        // false.
                        if (Funcoes.textoVazio(d.getSituacao()) || d.getSituacao().equalsIgnoreCase("T")) {
                            isPodeAlterar = true;
                        }
                        if ((ParametrosLocais.getParametro("imprimirEtiquetaColetaSemMaterial") != null
                                && ParametrosLocais.getParametro("imprimirEtiquetaColetaSemMaterial").equals("1"))
                                && (d.getSituacao().equalsIgnoreCase("R") || d.getSituacao().equalsIgnoreCase("F"))) {
                            isPodeAlterar = true;
                        }
                        modeloExames.setValueAt(isPodeAlterar, i, COLUNA_EXAME_ETIQUETA_COLETA_IMPRESSA);
                    }
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(RecepcaoSolus.this, ex.getMessage(), ex.getStackTrace());
                }
            }
        });
        itemImprimirEtqTriagem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    long codigoRequisicao = getRequisicaoSelecionada();
                    if (codigoRequisicao == -1) {
                        return;
                    }
                    restauraRequisicao(null, codigoRequisicao, true);
                    Impressao.imprimirEtiquetaTriagem(Variaveis.filialPadrao, String.valueOf(codigoRequisicao), Variaveis.login);
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(RecepcaoSolus.this, ex.getMessage(), ex.getStackTrace());
                }
            }
        });
        // Prints the collection label for just the selected exam and material, then marks only
        // that row as printed. It returns early if no row is selected.
        itemImprimirEtqColetaExame.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                long codigoRequisicao = getRequisicaoSelecionada();
                if (codigoRequisicao == -1) {
                    return;
                }
                int linha = tableExames.getSelectedRow();
                if (linha == -1) {
                    return;
                }
                String exame = modeloExames.getValueAt(linha, COLUNA_EXAME_CODIGO).toString();
                DadosMaterial material = (DadosMaterial) modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_EXAME_MATERIAL);
                try {
                    restauraRequisicao(null, codigoRequisicao, true);
                    Impressao.imprimirEtiquetaColeta(Variaveis.filialPadrao, String.valueOf(codigoRequisicao), exame, material.getCodigo(), true);
                    modeloExames.setValueAt(Boolean.TRUE, linha, COLUNA_EXAME_ETIQUETA_COLETA_IMPRESSA);
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(RecepcaoSolus.this, ex.getMessage(), ex.getStackTrace());
                }
            }
        });
        // Prints the screening label for just the selected exam and material under the logged-in
        // user. No row flag changes.
        itemImprimirEtqTriagemExame.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                long codigoRequisicao = getRequisicaoSelecionada();
                if (codigoRequisicao == -1) {
                    return;
                }
                int linha = tableExames.getSelectedRow();
                if (linha == -1) {
                    return;
                }
                String exame = modeloExames.getValueAt(linha, COLUNA_EXAME_CODIGO).toString();
                DadosMaterial material = (DadosMaterial) modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_EXAME_MATERIAL);
                try {
                    restauraRequisicao(null, codigoRequisicao, true);
                    Impressao.imprimirEtiquetaTriagem(Variaveis.filialPadrao,
                            String.valueOf(codigoRequisicao), exame, material.getCodigo(), Variaveis.login, true);
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(RecepcaoSolus.this, ex.getMessage(), ex.getStackTrace());
                }
            }
        });
        // The trailing true here differs from the false that salvar passes when the
        // imprimirMapaColeta parameter asks for a map.
        itemImprimirMapa.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    long codigoRequisicao = getRequisicaoSelecionada();
                    if (codigoRequisicao == -1) {
                        return;
                    }
                    restauraRequisicao(null, codigoRequisicao, true);
                    Impressao.imprimirMapa(Variaveis.filialPadrao, String.valueOf(codigoRequisicao), true);
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(RecepcaoSolus.this, ex.getMessage(), ex.getStackTrace());
                }
            }
        });
        // Saves the checkbox state at once, so the next session opens with the same scope for the
        // collect actions.
        checkBoxAplicarTodos.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                salvaParametrosUsuario();
            }
        });
    }

    /**
     * Codes of 0 or below are ignored. The user is warned that edits to the requisition will be
     * lost, and anything but Yes cancels.
     */
    private void alterarRequisicao(long codigoRequisicao) {
        if (codigoRequisicao <= 0) {
            return;
        }
        int resp = Funcoes.mensagem(this, "As modificações da requisição " + codigoRequisicao + " serão perdidas.\nDeseja prosseguir?", Funcoes.MENSAGEM_PERGUNTA);
        if (resp != JOptionPane.YES_OPTION) {
            return;
        }
        // Opens the full requisition editor for the same branch and code in a modal 700x600
        // dialog. setVisible blocks until the dialog closes.
        Requisicao requisicao = new Requisicao(Variaveis.tipoFilialPadrao);
        requisicao.setFecharAoSalvar(true);
        requisicao.setCodigoRequisicao(Variaveis.filialPadrao, String.valueOf(codigoRequisicao), true);
        JDialog diag = new JDialog(Laboratorio.getInstancia(), true);
        diag.setContentPane(requisicao);
        diag.setPreferredSize(new Dimension(700, 600));
        diag.setMinimumSize(new Dimension(700, 600));
        diag.setLocationRelativeTo(Laboratorio.getInstancia());
        diag.setVisible(true);
        // atualizarDados runs the query on the calling thread and does not set isAtualizandoDados,
        // so the list is refreshed with the edited data before the form is reloaded.
        if (threadDados != null) {
            threadDados.atualizarDados();
        }
        // Reloads the form from the refreshed list entry, repeating what the selection listener
        // does.
        if (listRequisicoes.getSelectedIndex() > -1) {
            if (isAtualizandoDados || listRequisicoes.getSelectedIndex() < 0
                    || listRequisicoes.getModel().getSize() <= 0) {
                return;
            }
            DadosRequisicao codReq = (DadosRequisicao) listRequisicoes.getModel().getElementAt(listRequisicoes.getSelectedIndex());
            mostraDadosRequisicao(codReq);
            exibeObsColeta(codReq);
            setStatus(3);
        }

        controlaCampos();
    }

    /**
     * Clears the excluded flags on the requisition and then on its exams, and re-exports the
     * requisition to the web. Each failure is rethrown with a message naming the step. When st is
     * null a new Statement is taken. isCommitar decides whether Conexao.arquivaSQL runs here;
     * salvar passes false so the restore goes out with its own updates, and an SQLException from
     * arquivaSQL is swallowed.
     */
    private void restauraRequisicao(Statement st, long codigoRequisicao, boolean isCommitar) throws Exception {
        StringBuilder buf = new StringBuilder();
        buf.append(" update requisicao ");
        buf.append("    set req_excluida = false ");
        buf.append("       ,usr_codexcluida = null ");
        buf.append("       ,req_dataexcluida = null ");
        buf.append("       ,req_motivoexclusao = null ");
        buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append("    and req_codigo = ").append(codigoRequisicao);
        if (st == null) {
            st = Conexao.getStatement();
        }
        try {
            Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString());
        } catch (Exception e) {
            throw new Exception("Não foi possível restaurar a requisição " + codigoRequisicao + ".\n" + e.getMessage());
        }
        buf.setLength(0);
        buf.append(" update examerequisicao ");
        buf.append("    set exr_excluido = false ");
        buf.append("       ,usr_codexcluido = null ");
        buf.append("       ,exr_dataexcluido = null ");
        buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append("    and req_codigo = ").append(codigoRequisicao);
        try {
            Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString());
        } catch (Exception e) {
            throw new Exception("Não foi possível restaurar os exames da requisição " + codigoRequisicao + ".\n" + e.getMessage());
        }
        try {
            Util.exportaWebRequisicao(String.valueOf(Variaveis.filialPadrao), String.valueOf(codigoRequisicao), true);
        } catch (Exception e) {
            throw new Exception("Não foi possível exportar a requisição para web.\n" + e.getMessage());
        }
        try {
            if (isCommitar) {
                Conexao.arquivaSQL();
            }
        } catch (SQLException e) {
        }
    }

    /**
     * Opens the convênio picker with the current filter preselected and rebuilds the CSV from the
     * choice. For example, the selection 3 and 12 gives "3,12" and the caption "Filtro ativo". OK
     * with nothing selected clears the filter. Cancel keeps the previous filter and only resets
     * the caption. Preferences are saved in every case.
     */
    private void filtraConvenios() {
        DialogoFiltro item = new DialogoFiltro((JFrame) getTopLevelAncestor(), "Convênios", true);
        java.util.Map<Integer, String[]> map = new java.util.HashMap<Integer, String[]>();
        if (!Funcoes.textoVazio(filtroConvenios)) {
            map.put(new Integer(0), filtroConvenios.split(","));
        }
        item.setDados(map,
                "convenios",
                new String[]{"con_codigo", "con_fantasia"},
                new String[]{"Código", "Fantasia"},
                new int[]{70, 0},
                "fil_codigo = " + Variaveis.filialPadrao);
        item.setVisible(true);
        StringBuilder bui = new StringBuilder();
        String[] sel = item.getSelecionados(0);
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
            if (sel != null && sel.length > 0) {
                itemFiltro.setText("Filtro ativo");
            } else {
                itemFiltro.setText("Filtro");
                filtroConvenios = "";
            }
        } else if (!Funcoes.textoVazio(filtroConvenios)) {
            itemFiltro.setText("Filtro ativo");
        } else {
            itemFiltro.setText("Filtro");
            filtroConvenios = "";
        }
        salvaParametrosUsuario();
    }

    /**
     * Reads each sub-key from the stored XML. Lookback and ordering are applied only when numeric,
     * and ordering is on only for exactly 1. The checkbox uses Boolean.valueOf, so any value other
     * than "true" in any case leaves it unchecked. Missing keys keep the field defaults.
     */
    private void carregaParametrosUsuario() {
        String parametros = ParametrosUsuarios.getValor(PARAMETROS_RECEPCAO_SOLUS);
        if (!Funcoes.textoVazio(parametros)) {
            String tmp = StringUtil.getValor(parametros, PARAMETRO_CONVENIOS);
            if (!Funcoes.textoVazio(tmp)) {
                filtroConvenios = tmp;
                itemFiltro.setText("Filtro ativo");
            }
            tmp = StringUtil.getValor(parametros, PARAMETRO_TEMPO_RETROCESSO);
            if (!Funcoes.textoVazio(tmp) && Funcoes.isNumeric(tmp)) {
                tempoRetrocesso = Integer.parseInt(tmp);
            }
            tmp = StringUtil.getValor(parametros, PARAMETRO_ORDENAR_PACIENTE);
            if (!Funcoes.textoVazio(tmp) && Funcoes.isNumeric(tmp)) {
                itemOrdemPaciente.setSelected(Integer.parseInt(tmp) == 1);
            }
            tmp = StringUtil.getValor(parametros, PARAMETRO_APLICAR_TODOS_EXAMES);
            if (!Funcoes.textoVazio(tmp)) {
                checkBoxAplicarTodos.setSelected(java.lang.Boolean.valueOf(tmp));
            }
        }
    }

    /**
     * Writes all four settings every time, so a call from any one option also stores the current
     * values of the others.
     */
    private void salvaParametrosUsuario() {
        XMLStringBuilder xml = new XMLStringBuilder();
        xml.escrever(PARAMETRO_CONVENIOS, filtroConvenios);
        xml.escrever(PARAMETRO_TEMPO_RETROCESSO, String.valueOf(tempoRetrocesso));
        xml.escrever(PARAMETRO_ORDENAR_PACIENTE, itemOrdemPaciente.isSelected() ? "1" : "0");
        xml.escrever(PARAMETRO_APLICAR_TODOS_EXAMES, java.lang.Boolean.valueOf(checkBoxAplicarTodos.isSelected()).toString());
        ParametrosUsuarios.setValor(PARAMETROS_RECEPCAO_SOLUS, xml.getXML());
        ParametrosUsuarios.salvarParametros(true);
    }

    /**
     * Asks for the description of the collected material, and the prompt text depends on whether a
     * description already exists. Cancel (null) keeps the previous value. The result is cut to 100
     * characters, so a 130-character entry keeps its first 100.
     */
    private String pedirDescricaoMaterial(String descricaoMaterial, String codigoExame, String descricaoExame) {
        String retorno = Funcoes.showDigitacao((Window) getTopLevelAncestor(),
                "Material coletado",
                Funcoes.textoVazio(descricaoMaterial) ? "Descrição do material coletado para o exame \n" + descricaoExame + " [" + codigoExame + "]" : "Material: " + descricaoMaterial, descricaoMaterial);
        if (retorno == null) {
            retorno = descricaoMaterial;
        }
        if (retorno != null && retorno.length() > 100) {
            retorno = retorno.substring(0, 100);
        }
        return retorno;
    }

    /**
     * Returns true when the patient has no stored fingerprint, after a warning; the collect loops
     * call this only when one exists. It returns false when no reader is set in biometriaCaptura
     * or the device lookup gives a negative id. Otherwise it returns the match result, and a
     * capture error counts as false.
     */
    private boolean verificaImpressaoDigital() {
        if (biometriaPaciente == null) {
            Funcoes.mensagem(this, "A impressão digital do paciente não foi informada na requisição.", Funcoes.MENSAGEM_AVISO);
            return true;
        }
        String name = ParametrosLocais.getParametro("biometriaCaptura");
        if (name == null || name.equalsIgnoreCase("Sem biometria")){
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
                } else {
                    Funcoes.mensagem(this, "A impressão digital coincide.", Funcoes.MENSAGEM_INFORMACAO);
                    return true;
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Impressão digital não foi capturada.\n" + e.getMessage(), e.getStackTrace());
                return false;
            }
        }
        return false;
    }

    /**
     * Prefers the code shown in the header, which is the loaded requisition, over the list
     * selection. It returns -1 when neither exists, for example after limpaCampos clears both.
     */
    private long getRequisicaoSelecionada() {
        if (Funcoes.isNumeric(labelVlrCodigoRequisicao.getText())) {
            return Long.parseLong(labelVlrCodigoRequisicao.getText());
        } else if (listRequisicoes.getSelectedIndex() > -1) {
            DadosRequisicao requisicao = (DadosRequisicao) listRequisicoes.getModel().getElementAt(listRequisicoes.getSelectedIndex());
            return requisicao.getCodigo();
        }
        return -1;
    }

    /**
     * Linear search of the current list model. It returns null when a background refresh has
     * already dropped the requisition.
     */
    private DadosRequisicao getObjetoRequisicao(long requisicao) {
        DefaultListModel normal = (DefaultListModel) listRequisicoes.getModel();
        for (int i = 0; i < normal.getSize(); i++) {
            DadosRequisicao req = (DadosRequisicao) normal.get(i);
            if (req.getCodigo() == requisicao) {
                return req;
            }
        }
        return null;
    }

    /**
     * The dialog's owner depends on whether this panel sits in a dialog or a frame. In answer mode
     * the dialog gets data from RecepcaoUtil.preencheHashDados for this requisition, exam and
     * material; view mode passes null. A save stores the answer in the row and refreshes the menu
     * entries. This method does not set the row's ALTERADO marker, and salvar writes exr_resposta
     * only for flagged rows.
     */
    private void mostraPerguntas(String perguntas, boolean visualizar, final int linha) {
        InfoPerguntaExame ipergunta;
        if (getTopLevelAncestor() instanceof Dialog) {
            ipergunta = new InfoPerguntaExame((Dialog) getTopLevelAncestor(), visualizar, "Perguntas");
        } else {
            ipergunta = new InfoPerguntaExame((Frame) getTopLevelAncestor(), visualizar, "Perguntas");
        }
        ipergunta.setExame(tableExames.getValueAt(linha, COLUNA_EXAME_CODIGO).toString(),
                tableExames.getValueAt(linha, COLUNA_EXAME_DESCRICAO).toString());
        try {
            ipergunta.setPerguntas(perguntas, visualizar ? null
                    : RecepcaoUtil.preencheHashDados(Variaveis.filialPadrao,
                    labelVlrCodigoRequisicao.getText(),
                    tableExames.getValueAt(linha, COLUNA_EXAME_CODIGO).toString(),
                    String.valueOf(((DadosMaterial) tableExames.getValueAt(linha, COLUNA_EXAME_MATERIAL)).getCodigo())));
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
        ipergunta.setVisible(true);
        if (!visualizar && ipergunta.getSalvarPressionado()) {
            modeloExames.setValueAt(ipergunta.getPergunta(), linha, COLUNA_EXAME_PERGUNTA);
            habilitaResposta(ipergunta.getPergunta());
        }
    }

    /**
     * Always removes the current overlay first so overlays do not stack. The photo is then placed
     * 130x150 at the right edge of the header area, at y 100. For example, a 220-wide list and a
     * 600-wide header give x = 690. The call is deferred with invokeLater.
     */
    private void mostraFotoPaciente(boolean mostrar) {
        Laboratorio.getInstancia().removerImagemGlasspane(fotoPaciente);
        Laboratorio.getInstancia().setComponenteMensagemVisivel(false);
        if (fotoPaciente != null && mostrar) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    Laboratorio.getInstancia().adicionarImagemGlasspane(fotoPaciente, panelRequisicoes.getWidth() + panelInfoRequisicao.getWidth() - 130, 100, 130, 150);
                    Laboratorio.getInstancia().setComponenteMensagemVisivel(true);
                }
            });
        }
    }

    /**
     * Fills the collection panel from the selected row: the exam's collection text, the situação
     * name and colours, and the collector.
     */
    private void mostraInfoExame() {
        if (tableExames.getSelectedRow() < 0) {
            return;
        }

        DadosExames d = (DadosExames) modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_EXAME_INFO);
        areaInfoColeta.setText(d.getColeta());
        ScreenUtil.posicionaTextoTopo(areaInfoColeta);
        labelVlrSituacao.setText(Tipos.tipoSituacaoExame((String) modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_EXAME_SITUACAO)));
        Color[] cor = Tipos.getCorSituacaoExame((String) modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_EXAME_SITUACAO));
        labelVlrSituacao.setBackground(cor[0]);
        labelVlrSituacao.setForeground(cor[1]);
        labelVlrUsuarioColeta.setText((String) modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_EXAME_USUARIO));
        // When the row has a date, the session time is passed rather than the row's own date cell.
        java.util.Date data = null;
        if (modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_EXAME_DATA) != null) {
            data = dataHoraColetaNovosExames;
        }
        mudaBotaoColeta(modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_EXAME_SITUACAO).toString(), data);
        String situacao = modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_EXAME_SITUACAO).toString();
        // Coletar is enabled only if the row's ALTERAR_COLETADO marker is set and its situação is
        // blank, T, F or R. For example, a row loaded as "C", or a collected row that was loaded
        // without the uncheck permission, leaves it disabled.
        buttonColetar.setEnabled(!Funcoes.textoVazio(modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_EXAME_ALTERAR_COLETADO).toString())
                && (situacao == null
                || Funcoes.textoVazio(situacao)
                || situacao.equals("T")
                || situacao.equals("F")
                || situacao.equals("R")));
        // The questions button appears when the exam defines questions or the row already has an
        // answer.
        buttonPerguntas.setVisible(!Funcoes.textoVazio(d.getPerguntas())
                || !Funcoes.textoVazio(modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_EXAME_PERGUNTA).toString()));
        habilitaResposta(modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_EXAME_PERGUNTA).toString());

    }

    /**
     * Visualizar appears only when an answer exists. Responder appears when no answer exists yet
     * or the user may change answers. For example, an answered exam viewed without that permission
     * offers only Visualizar.
     */
    private void habilitaResposta(String resposta) {
        itemVisualizar.setVisible(!Funcoes.textoVazio(resposta));
        itemResponder.setVisible(Acesso.getAcesso(ACESSO_ALTERAR_RESPOSTA) 
                || !itemVisualizar.isVisible());
    }

    private void mudaBotaoColeta(String situacao, java.util.Date data) {
        // For pending states the date field is cleared and the button offers collection. Any other
        // state shows a date and offers the undo caption "Falta material".
        if (situacao.equals("T") || situacao.equals("F") || situacao.equals("R")) {
            textDataHora.setText("");
            buttonColetar.setText(!situacao.equals("T") && !situacao.equals("R") && !situacao.equals("F") ? "Falta material"
                    : COLETAR);
            buttonColetar.setMnemonic('a');

        } else {
            // A non-blank situação formats the date passed in, and the hour falls back to now when
            // that date is null. A blank situação reads the selected row's own date cell, so a row
            // must be selected.
            if (!Funcoes.textoVazio(situacao)) {
                textDataHora.setText(Funcoes.formataData(data) + " " + Funcoes.formataHora((data == null ? new java.util.Date() : data), false));
            } else {
                textDataHora.setText(
                    Funcoes.formataData("dd/MM/yyyy HH:mm", (java.util.Date)
                        modeloExames.getValueAt(tableExames.getSelectedRow(), COLUNA_EXAME_DATA)));
            }
            buttonColetar.setText("Falta material");
            buttonColetar.setMnemonic('a');
        }
        Color[] cor = Tipos.getCorSituacaoExame(situacao);
        labelVlrSituacao.setText(Tipos.tipoSituacaoExame(situacao));
        labelVlrSituacao.setBackground(cor[0]);
        labelVlrSituacao.setForeground(cor[1]);
        // Focus goes back to the table only when it has rows.
        if (modeloExames.getRowCount() > 0) {
            ScreenUtil.requisitarFoco(tableExames);
        }
    }

    /**
     * Starts the blinking notice when the requisition has collection notes. Otherwise it stops the
     * blinking and resets the info text colour.
     */
    private void exibeObsColeta(DadosRequisicao requisicao) {
        if (!Funcoes.textoVazio(requisicao.getObsColeta())) {
            piscaObservacaoColeta(true, requisicao.getObsColeta());
        } else {
            piscaObservacaoColeta(false, null);
            areaInfoColeta.setForeground(Color.BLACK);
        }
    }

    /**
     * The notice panel is hidden only if the timer was running, so an already-hidden panel is left
     * as it is.
     */
    private void piscaObservacaoColeta(boolean mostrarObs, String obsColeta) {
        if (obsColeta != null && mostrarObs) {
            piscar.start();
            mostrarObsDescricao.setObsColeta(obsColeta);
            panelObsColeta.setVisible(true);
        } else {
            if (piscar.isRunning()) {
                piscar.stop();
                panelObsColeta.setVisible(false);
            }
        }
    }

    /**
     * The info area is a read-only, non-focusable wrapped text that looks like part of the panel.
     * The questions button below it stays hidden until mostraInfoExame decides.
     */
    private void montaPanelInfoColeta() {
        areaInfoColeta.setWrapStyleWord(true);
        areaInfoColeta.setLineWrap(true);
        areaInfoColeta.setBackground(scrollInfoColeta.getBackground());
        areaInfoColeta.setFocusable(false);
        areaInfoColeta.setEditable(false);
        areaInfoColeta.setBorder(null);
        scrollInfoColeta.setBorder(null);
        panelInfoColeta.setBorder(new TitledBorder("Informações de coleta"));
        // A 20x20 preferred size keeps the scroll pane from widening the east column; it still
        // fills the panel center.
        scrollInfoColeta.setPreferredSize(new Dimension(20, 20));
        scrollInfoColeta.setMinimumSize(new Dimension(20, 20));
        panelInfoColeta.add(scrollInfoColeta, BorderLayout.CENTER);
        buttonPerguntas.setMnemonic('P');
        buttonPerguntas.setVisible(false);
        menuPerguntas.add(itemResponder);
        menuPerguntas.add(itemVisualizar);
        panelInfoColeta.add(buttonPerguntas, BorderLayout.SOUTH);
    }

    /**
     * Lays out the rows situação, usuário and data/hora, then the Coletar button and the
     * apply-to-all checkbox, each spanning two grid columns.
     */
    private void montaPanelColeta() {
        panelColeta.setBorder(new TitledBorder("Coleta"));
        Insets insetsEsquerda = new Insets(1, 1, 0, 0);
        Dimension dim = new Dimension(150, 20);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = insetsEsquerda;
        c.weightx = 0;
        c.weighty = 0;
        panelColeta.add(labelSituacao, c);
        c.gridx++;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        labelVlrSituacao.setPreferredSize(dim);
        labelVlrSituacao.setMinimumSize(dim);
        panelColeta.add(labelVlrSituacao, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        panelColeta.add(labelUsuarioColeta, c);
        c.gridx++;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        labelVlrUsuarioColeta.setPreferredSize(dim);
        labelVlrUsuarioColeta.setMinimumSize(dim);
        panelColeta.add(labelVlrUsuarioColeta, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        panelColeta.add(labelDataHora, c);
        textDataHora.setEditable(false);
        c.gridx++;
        textDataHora.setPreferredSize(new Dimension(170, 20));
        textDataHora.setMinimumSize(new Dimension(170, 20));
        panelColeta.add(textDataHora, c);
        c.gridy++;
        c.gridx--;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        buttonColetar.setPreferredSize(dim);
        buttonColetar.setMinimumSize(dim);
        buttonColetar.setMnemonic('o');
        panelColeta.add(buttonColetar, c);
        c.gridy++;
        c.insets = new Insets(1, 0, 0, 0);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        panelColeta.add(checkBoxAplicarTodos, c);
        
    }

    private void montaPanelExames() {
        labelObsColeta.addMouseListener(mostrarObsDescricao);
        panelExames.setBorder(new TitledBorder("Exames"));
        panelExames.add(scrollExames, BorderLayout.CENTER);
        panelObsColeta.setVisible(false);
        panelExames.add(panelObsColeta, BorderLayout.SOUTH);
        tableExames.setModel(modeloExames);
        // The renderer gets the indexes of the exam info, external marker and situação cells, plus
        // the marker text it compares against.
        tableExames.setDefaultRenderer(Object.class, new RenderizarExameColeta(
                COLUNA_EXAME_INFO, COLUNA_EXAME_EXTERNO, EXTERNO, COLUNA_EXAME_SITUACAO));
        tableExames.setToolTipText("Ctrl + H - informações do exame");
        // Column widths for the three named headers.
        modeloExames.setColumnSize(new int[]{60, 35, 0}, tableExames);
    }

    /**
     * Places requisition code and patient on the first row, age, sex and opening user on the
     * second, and convênio on the third. The multiguia warning spans the full width below them.
     */
    private void montaPanelDadosRequisicao() {
        Insets insetsEsquerda = new Insets(1, 1, 0, 0);
        Insets insetsEspaco = new Insets(1, 20, 0, 0);
        Dimension dim = new Dimension(80, 20);
        Dimension dimMinima = new Dimension(20, 20);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = insetsEsquerda;
        c.weightx = 0;
        c.weighty = 0;
        panelInfoRequisicao.add(labelRequisicao, c);
        c.gridx++;
        labelVlrCodigoRequisicao.setPreferredSize(dim);
        labelVlrCodigoRequisicao.setMinimumSize(dim);
        panelInfoRequisicao.add(labelVlrCodigoRequisicao, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 4;
        panelInfoRequisicao.add(panelPacienteCamera, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        panelInfoRequisicao.add(labelIdade, c);
        c.gridx++;
        labelVlrIdade.setPreferredSize(dim);
        labelVlrIdade.setMinimumSize(dim);
        panelInfoRequisicao.add(labelVlrIdade, c);
        c.gridx++;
        c.insets = insetsEspaco;
        panelInfoRequisicao.add(labelSexo, c);
        c.gridx++;
        c.insets = insetsEsquerda;
        labelVlrSexo.setPreferredSize(dim);
        labelVlrSexo.setMinimumSize(dim);
        panelInfoRequisicao.add(labelVlrSexo, c);
        c.gridx++;
        c.insets = insetsEspaco;
        panelInfoRequisicao.add(labelUsuario, c);
        c.gridx++;
        c.insets = insetsEsquerda;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        labelVlrUsuario.setPreferredSize(dimMinima);
        labelVlrUsuario.setMinimumSize(dimMinima);
        panelInfoRequisicao.add(labelVlrUsuario, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        panelInfoRequisicao.add(labelConvenio, c);

        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 5;
        c.weightx = 1;
        labelVlrConvenio.setPreferredSize(dimMinima);
        labelVlrConvenio.setMinimumSize(dimMinima);
        panelInfoRequisicao.add(labelVlrConvenio, c);
        c.gridy++;
        c.gridx = 0;
        c.gridwidth = 7;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Hidden until a requisition with linked requisitions is loaded.
        labelMultiguia.setVisible(false);
        labelMultiguia.setPreferredSize(dimMinima);
        labelMultiguia.setMinimumSize(dimMinima);
        labelMultiguia.setHorizontalAlignment(SwingConstants.CENTER);
        labelMultiguia.setForeground(Color.RED);
        panelInfoRequisicao.add(labelMultiguia, c);
        
        montaPanelPacienteCamera();
    }

    /**
     * Patient name stretches and the camera icon sits to its right, hidden until a photo exists.
     */
    private void montaPanelPacienteCamera() {
        Dimension dimMinima = new Dimension(20, 20);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(0, 0, 0, 0);
        c.weightx = 1;
        c.weighty = 0;
        labelVlrNomePaciente.setPreferredSize(dimMinima);
        labelVlrNomePaciente.setMinimumSize(dimMinima);
        panelPacienteCamera.add(labelVlrNomePaciente, c);
        c.gridx++;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        labelCamera.setVisible(false);
        panelPacienteCamera.add(labelCamera, c);
    }

    private void montaPanelRequisicoes() {
        Dimension dim = new Dimension(220, 20);
        panelRequisicoes.setPreferredSize(dim);
        panelRequisicoes.setMinimumSize(dim);
        panelRequisicoes.setBorder(new TitledBorder("Requisições"));
        panelRequisicoes.add(scrollRequisicoes, BorderLayout.CENTER);
        listRequisicoes.setModel(modeloRequisicoes);
        listRequisicoes.setToolTipText("<html>Ctrl + I - Informaçoes da requisição<br>F2 - Localizar requisição</html>");
        // Fixed 50-pixel cells so the list renderer's multi-line entries all get the same height.
        listRequisicoes.setFixedCellHeight(50);
        listRequisicoes.setCellRenderer(rendererRequisicoes);
    }

    /**
     * Loads one requisition into the form: header labels, photo, multiguia warning and exam rows.
     * It ends at status 3 with the first row selected. It also stores the observation and the
     * fingerprint used by the biometrics checks.
     */
    private void mostraDadosRequisicao(DadosRequisicao requisicao) {
        labelVlrCodigoRequisicao.setText(String.valueOf(requisicao.getCodigo()));
        labelVlrNomePaciente.setText(requisicao.getPaciente());
        labelVlrIdade.setText(requisicao.getIdade());
        labelVlrSexo.setText(requisicao.getSexo());
        labelVlrUsuario.setText(requisicao.getUsuario());
        labelVlrConvenio.setText(requisicao.getConvenio().getFantasia());
        labelVlrMedico.setText(requisicao.getMedico());
        observacaoSelecionada = requisicao.getObs();
        biometriaPaciente = requisicao.getBiometriaPaciente();
        controlaCampos();
        // Reset before decoding, so a requisition without a photo never shows the previous
        // patient's photo.
        fotoPaciente = null;
        if (!DBUtil.campoNull(requisicao.getFoto()) && !Funcoes.textoVazio(requisicao.getFoto())) {
            String imagem64 = requisicao.getFoto();
            try {
                // The photo is stored as Base64 and decoded into an icon; the header shows a 90x80
                // smooth-scaled thumbnail. If decoding fails, an error is shown but the camera
                // icon is still made visible with fotoPaciente left null, so hovering only clears
                // the overlay.
                fotoPaciente = new ImageIcon(new Base64().decode(imagem64));
                labelFoto.setIcon(new ImageIcon(fotoPaciente.getImage().getScaledInstance(90, 80, Image.SCALE_SMOOTH)));
                labelFoto.revalidate();
                labelFoto.repaint();
                labelFoto.getTopLevelAncestor().repaint();
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Foto não carregada.\n" + ex.getMessage(), ex.getStackTrace());
            }
            labelCamera.setVisible(true);
        } else {
            labelFoto.setIcon(null);
            labelFoto.revalidate();
            labelFoto.repaint();
            labelFoto.getTopLevelAncestor().repaint();
            labelCamera.setVisible(false);
        }
        // Uses its own Statement, closed in finally. adicionarAtual is false so the current code
        // is left out, and trazerExcluidas is true so excluded links still show.
        Statement stAux = Conexao.getStatement();
        try {
            Integer[] guias = 
                verificaMultiGuias(stAux, Variaveis.filialPadrao, String.valueOf(requisicao.getCodigo()), false, true);
            labelMultiguia.setVisible(guias != null && guias.length > 0);
            // Joins the codes with commas and uses the plural caption for more than one. For
            // example, [12, 15] gives "Multiguias: 12,15" and [12] gives "Multiguia: 12".
            if(guias != null && guias.length > 0){
                StringBuilder buf = new StringBuilder();
                for (int s : guias) {
                    buf.append(buf.toString().length() > 0 ? "," : "").append(s);
                }
                labelMultiguia.setText("Multiguia" + (guias.length > 1 ? "s: " : ": ") + buf.toString());
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar multiguias da requisição.\n" + e.getMessage(), e.getStackTrace());
        } finally {
            if (stAux != null) {
                Conexao.fecharStatement(stAux);
            }
        }
        // Rebuilds the table from the requisition's exam list, in the same order, which
        // atualizaObjetoRequisicao relies on. The ALTERADO cell starts empty, so salvar writes
        // nothing until the user changes a row.
        int exames = requisicao.getExames().size();
        modeloExames.clear();
        for (int i = 0; i < exames; i++) {
            DadosExameRequisicao d = requisicao.getExame(i);
            DadosMaterial mat = d.getMaterial();
            DadosConvenios conv = requisicao.getConvenio();
            // Sets the flag on the material object before it becomes the Mat. cell value.
            mat.setShowAbreviatura(true);
            modeloExames.addLine(new Object[]{d.getExame().getCodigo(),
                        mat,
                        d.getExame().getDescricao(),
                        d.getExame(),
                        d.getUsuarioColeta(),
                        d.getDataHoraColeta(),
                        d.getExterno() ? EXTERNO : "",
                        d.getPerguntas(),
                        d.getSituacao(),
                        d.getPodeAlterar() ? EXTERNO : "",
                        "", //É O COLUNA_EXAME_ALTERADO
                        conv,
                        d.isEtiquetaImpressa(),
                        d});
        }
        // Clears the collection fields left from the previous requisition; mostraInfoExame fills
        // them again once a row is selected below.
        labelVlrUsuarioColeta.setText("");
        textDataHora.setText("");
        areaInfoColeta.setText("");
        controlaCampos();
        labelVlrUsuario.setText("");
        textDataHora.setText("");
        areaInfoColeta.setText("");
        setStatus(3);
        controlaCampos();
        // Selecting the first row fires the table selection listener, which runs mostraInfoExame.
        if (modeloExames.getRowCount() > 0) {
            tableExames.setRowSelectionInterval(0, 0);
            ScreenUtil.requisitarFoco(tableExames);
        }
    }

    /**
     * Finds requisitions linked to the given one through requisicaorequisicao, where req_codigo is
     * the parent and req_kodigo the child. It collects the direct children, then follows the first
     * parent row and adds that parent and its other children. The result is sorted ascending, or
     * null when nothing is found. With an empty requisicao the code filter is dropped, so every
     * link in the branch matches.
     */
    public static Integer[] verificaMultiGuias(Statement st, String filial, String requisicao, boolean adicionarAtual, boolean trazerExcluidas) throws SQLException {
        ArrayList<Integer> req = new ArrayList<Integer>();
        StringBuilder buf = new StringBuilder("");
        //procura as multiguias que a requisição informada é mae
        buf.delete(0, buf.length());
        // Children of the given requisition. The left join on the child lets the exclusion filter
        // below check the child's flags.
        buf.append(" select a.req_kodigo from requisicaorequisicao a ");
        buf.append(" left join requisicao b on a.fil_codigo = b.fil_codigo and a.req_kodigo = b.req_codigo ");
        buf.append(" where a.fil_codigo = ").append(filial);
        if (!Funcoes.textoVazio(requisicao)) {
            buf.append(" and a.req_codigo = ").append(requisicao);
        }
        // When excluded requisitions are not wanted, rows are kept if the linked requisition is
        // not excluded, or is excluded with req_origemagendamento set.
        if (!trazerExcluidas) {
            buf.append(" and (b.req_excluida = false or (b.req_excluida and b.req_origemagendamento)) ");
        }
        buf.append(" order by a.req_kodigo ");
        ResultSet rs = Conexao.executeQueryPerformance(st, buf.toString());
        while (rs.next()) {
            req.add(rs.getInt("req_kodigo"));
        }

        //procura as multiguias que a requisição informada é filha
        buf.delete(0, buf.length());
        // Parents of the given requisition. Only the first result row is used.
        buf.append("select a.req_codigo from requisicaorequisicao a ");
        buf.append("left join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        buf.append("where a.fil_codigo = ").append(filial);
        if (!Funcoes.textoVazio(requisicao)) {
            buf.append(" and a.req_kodigo = ").append(requisicao);
        }
        if (!trazerExcluidas) {
            buf.append(" and (b.req_excluida = false or (b.req_excluida and b.req_origemagendamento)) ");
        }
        buf.append(" order by req_codigo ");
        rs = Conexao.executeQueryPerformance(Conexao.getStatement(), buf.toString());
        // Worked example: 20 is a child of 10, and 10 has children 20 and 21. Step one finds no
        // children of 20, step two adds parent 10, and the recursive call for 10 returns [20, 21].
        // The filter below skips 20, the code asked for, and adds 21, so the result is [10, 21].
        if (rs.next()) {
            int codigo = rs.getInt("req_codigo");
            req.add(codigo);
            Integer[] filhas = null;
            Statement stFilhas = Conexao.getStatement();
            try {
                // The recursive call also climbs to the parent's own parent, so longer chains are
                // followed the same way. Its Statement is closed in finally.
                filhas = verificaMultiGuias(stFilhas, filial, String.valueOf(codigo), false, trazerExcluidas);
            } finally {
                if (stFilhas != null) {
                    Conexao.fecharStatement(stFilhas);
                }
            }
            if (filhas != null) {
                for (int s : filhas) {
                    if (req.indexOf(s) < 0 && Funcoes.isNumeric(requisicao) && Integer.parseInt(requisicao) != s) {
                        req.add(s);
                    }
                }
            }
        }
        // Adds the requested code itself only when asked and when it is numeric and not already
        // present.
        if (adicionarAtual) {
            if (Funcoes.isNumeric(requisicao) && req.indexOf(Integer.parseInt(requisicao)) < 0) {
                req.add(Integer.parseInt(requisicao));
            }
        }
        if (req != null && !req.isEmpty()) {
            Collections.sort(req);
        }
        return req != null && !req.isEmpty() ? req.toArray(new Integer[req.size()]) : null;
    }

    /**
     * Status 3 enables save, cancel, collect-all and the checkbox; close is enabled only at status
     * 1. Coletar is enabled whenever a requisition code can be resolved, and mostraInfoExame
     * narrows that per row afterwards.
     */
    private void controlaCampos() {
        textDataHora.setEditable(false);
        buttonColetarTodos.setEnabled(getStatus() == 3);
        botaoSalvar.setEnabled(getStatus() == 3);
        botaoCancelar.setEnabled(getStatus() == 3);
        botaoFechar.setEnabled(getStatus() == 1);
        checkBoxAplicarTodos.setEnabled(getStatus() == 3);
        buttonColetar.setEnabled(getRequisicaoSelecionada() > -1);
        controlaOpcoes();
        controlaBotaoBiometria();
    }

    /**
     * The Imprimir submenu is hidden when the user holds none of the ten print permissions.
     * Otherwise each entry follows its own permission.
     */
    private void controlaOpcoes() {
        boolean aux =
                Acesso.getAcesso(ACESSO_IMPRIMIR_COMPROVANTE)
                || Acesso.getAcesso(ACESSO_IMPRIMIR_ANEXO)
                || Acesso.getAcesso(ACESSO_IMPRIMIR_CAPA)
                || Acesso.getAcesso(ACESSO_IMPRIMIR_RECIBO)
                || Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_COLETA)
                || Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_TRIAGEM)
                || Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_COLETA_SELECIONADA)
                || Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_TRIAGEM_SELECIONADA)
                || Acesso.getAcesso(ACESSO_IMPRIMIR_ANEXO_COBRANCA)
                || Acesso.getAcesso(ACESSO_IMPRIMIR_MAPA);
        itemImprimirComprovante.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_COMPROVANTE));
        itemImprimirAnexo.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ANEXO));
        itemImprimirCapa.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_CAPA));
        itemImprimirRecibo.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_RECIBO));
        itemImprimirEtqColeta.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_COLETA));
        itemImprimirEtqTriagem.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_TRIAGEM));
        itemImprimirEtqColetaExame.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_COLETA_SELECIONADA));
        itemImprimirEtqTriagemExame.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ETQ_TRIAGEM_SELECIONADA));
        itemImprimirAnexoCobranca.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_ANEXO_COBRANCA));
        itemImprimirMapa.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_MAPA));
        menuImprimir.setVisible(aux);
    }

    /**
     * Inherited action with no behaviour on this screen.
     */
    @Override
    @Deprecated
    public void novo() {
    }

    /**
     * Writes every flagged row to examerequisicao, with a situação log entry and branch and
     * support exports for each. It then updates the list entry, closes the requisition when
     * nothing is left in "T", queues recall notices and web exports, and commits. Any exception
     * rolls back through Conexao.anulaSQL and is shown. The form is cleared only on success.
     */
    @Override
    public void salvar() {
        StringBuilder buf = new StringBuilder("");
        // st carries all updates. st2 is used only by the recall notice helpers. Both are closed
        // in finally.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {            
            String usuario = Variaveis.login;
            // When the general parameters require it, the user picks the collector for this save.
            // Cancelling then asks whether to save as the logged-in user, and No returns before
            // any database write. This usuario, not the collector stored in the rows, goes into
            // usr_codmaterial and the log.
            if (ParametrosGerais.getPedirColetor()) {
                AlterarColetor alterar = new AlterarColetor((Frame) getTopLevelAncestor());
                alterar.setOcultarBotaoCancelar(Acesso.getAcesso(ACESSO_IGNORAR_COLETOR));
                alterar.setVisible(true);
                if (alterar.isOK()) {
                    usuario = alterar.getLogin();
                } else {
                    if (Funcoes.mensagem(this, "Usuário coletor não alterado, deseja salvar com o usuário atual?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
                        return;
                    }
                }
            }
            List<String[]> comandExportaWeb = new ArrayList<String[]>();
            // The restore joins this unit of work, with no separate commit. parseLong needs a
            // loaded requisition, and an empty header makes it throw, which the generic catch
            // rolls back.
            restauraRequisicao(st, Long.parseLong(labelVlrCodigoRequisicao.getText()), false);   
            boolean haRecoleta = false;
            java.util.Date dataColetar = new java.util.Date();
            // Rows without the ALTERADO marker are skipped entirely, including any new answer they
            // hold.
            for (int i = 0; i < modeloExames.getRowCount(); i++) {
                if (modeloExames.getValueAt(i, COLUNA_EXAME_ALTERADO) == null || Funcoes.textoVazio(modeloExames.getValueAt(i, COLUNA_EXAME_ALTERADO).toString())) {
                    continue;
                }
                String novaSituacao = "";
                // A non-empty date field overrides the session time for this row and every later
                // row, using the dd/MM/yyyy HH:mm pattern the field shows.
                if (!Funcoes.textoVazio(textDataHora)) {
                    dataHoraColetaNovosExames = Funcoes.getData("dd/MM/yyyy HH:mm", textDataHora.getText());
                }
                buf.delete(0, buf.length());
                // Blank situação means collected. The update sets the material date (written as
                // MM/dd/yyyy HH:mm), the collector, a blank situação and the material description
                // with single quotes doubled. An empty description is stored as ''.
                if (modeloExames.getValueAt(i, COLUNA_EXAME_SITUACAO) == null || modeloExames.getValueAt(i, COLUNA_EXAME_SITUACAO).toString().trim().equals("")) {
                    DadosExameRequisicao exameRequisicao = (DadosExameRequisicao) modeloExames.getValueAt(i, COLUNA_EXAME_DADOS_EXAME_REQUISICAO);
                    buf.append(" update examerequisicao ");
                    buf.append("    set exr_datamaterial = '").append(Funcoes.formataData("MM/dd/yyyy HH:mm", dataHoraColetaNovosExames == null ? new java.util.Date() : dataHoraColetaNovosExames)).append("' ");
                    buf.append("       ,usr_codmaterial = '").append(usuario).append("' ");
                    buf.append("       ,exr_situacao = '").append(novaSituacao = modeloExames.getValueAt(i, COLUNA_EXAME_SITUACAO) == null ? "" : modeloExames.getValueAt(i, COLUNA_EXAME_SITUACAO).toString()).append("' ");
                    buf.append("       ,exr_descricaomaterial = ").append(Funcoes.textoVazio(exameRequisicao.getDescricaoMaterial()) ? "''" : "'" + exameRequisicao.getDescricaoMaterial().replace("'", "''") + "' ");
                } else if (!modeloExames.getValueAt(i, COLUNA_EXAME_SITUACAO).toString().equals("T")
                        && !modeloExames.getValueAt(i, COLUNA_EXAME_SITUACAO).toString().equals("R")) {
                    // Any state other than blank, T or R, in practice F from the undo path, clears
                    // the material date and collector and stores F.
                    buf.append(" update examerequisicao ");
                    buf.append("    set exr_datamaterial = null ");
                    buf.append("       ,usr_codmaterial = null ");
                    buf.append("       ,exr_situacao = '").append(novaSituacao = "F").append("'");
                } else {
                    // T and R keep their state and clear the material date and collector. T also
                    // records when and by whom it was set to be collected. R sets haRecoleta,
                    // which triggers the recall notices further down.
                    buf.append(" update examerequisicao ");
                    buf.append("    set exr_datamaterial = null ");
                    buf.append("       ,usr_codmaterial = null ");
                    buf.append("       ,exr_situacao = '").append(novaSituacao = modeloExames.getValueAt(i, COLUNA_EXAME_SITUACAO) == null ? "" : modeloExames.getValueAt(i, COLUNA_EXAME_SITUACAO).toString()).append("'");
                    if (novaSituacao.equals("T")) {
                        buf.append("     ,exr_datacoletar = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS", dataColetar)).append("' ");
                        buf.append("     ,usr_codcoletar = '").append(Variaveis.login).append("' ");
                    }
                    if (modeloExames.getValueAt(i, COLUNA_EXAME_SITUACAO).toString().equals("R")) {
                        haRecoleta = true;
                    }
                }
                // The answer is written for every flagged row, with quotes doubled. The where
                // clause then picks the single row by branch, requisition, exam and material.
                buf.append("      ,exr_resposta = '").append(modeloExames.getValueAt(i, COLUNA_EXAME_PERGUNTA).toString().replace("'", "''")).append("' ");
                buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
                buf.append("   and req_codigo = ").append(labelVlrCodigoRequisicao.getText());
                buf.append("   and exa_codigo= '").append(modeloExames.getValueAt(i, COLUNA_EXAME_CODIGO).toString()).append("' ");
                buf.append("   and mco_codigo = ").append(((DadosMaterial) modeloExames.getValueAt(i, COLUNA_EXAME_MATERIAL)).getCodigo());
                // The log row uses the situação chosen above and goes through the same st, so a
                // later failure rolls it back together with the update.
                DBUtil.gravaLogSituacaoExameRequisicao(st, Variaveis.filialPadrao,
                        labelVlrCodigoRequisicao.getText(),
                        modeloExames.getValueAt(i, COLUNA_EXAME_CODIGO).toString(),
                        String.valueOf(((DadosMaterial) modeloExames.getValueAt(i, COLUNA_EXAME_MATERIAL)).getCodigo()),
                        usuario,
                        novaSituacao, false);
                Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString());
                //Atualiza dados no apoio
                ExportaFiliais.gravaRequisicao(Integer.parseInt(Variaveis.filialPadrao), Long.parseLong(labelVlrCodigoRequisicao.getText()),
                        modeloExames.getValueAt(i, COLUNA_EXAME_CODIGO).toString(), ((DadosMaterial) modeloExames.getValueAt(i, COLUNA_EXAME_MATERIAL)).getCodigo(), "U", "U", st);
                //atualiza flag de integração para apoio
                Util.gravaAlteracaoExameRequisicaoParaApoio(st, Variaveis.filialPadrao, labelVlrCodigoRequisicao.getText(), modeloExames.getValueAt(i, COLUNA_EXAME_CODIGO).toString(), String.valueOf(((DadosMaterial) modeloExames.getValueAt(i, COLUNA_EXAME_MATERIAL)).getCodigo()));
                //exporta dados da requisicaoexame para web
                if ( Variaveis.exportarWebFilial ) {
                    // Pairs of key and value at even and odd indexes. A row with a date sends the
                    // session date and time with an empty situação. A row without one sends the
                    // literal "null" for both, with situação F. The commands are only queued here
                    // and inserted after the first commit.
                    String[] comandoExameRequisicao = new String[18];
                    comandoExameRequisicao[0] = "codigoBase";
                    comandoExameRequisicao[1] = Variaveis.codigoBaseWeb;
                    comandoExameRequisicao[2] = "codigoRequisicao";
                    comandoExameRequisicao[3] = IntegracaoUtil.formataCodigoRequisicao(Variaveis.filialPadrao, labelVlrCodigoRequisicao.getText(), st);
                    comandoExameRequisicao[4] = "codigoExameRequisicao";
                    comandoExameRequisicao[5] = modeloExames.getValueAt(i, COLUNA_EXAME_CODIGO).toString();
                    comandoExameRequisicao[6] = "materialExameRequisicao";
                    comandoExameRequisicao[7] = String.valueOf(((DadosMaterial) modeloExames.getValueAt(i, COLUNA_EXAME_MATERIAL)).getCodigo());
                    comandoExameRequisicao[8] = "dataColetaExameRequisicao";
                    comandoExameRequisicao[10] = "horaColetaExameRequisicao";
                    comandoExameRequisicao[12] = "situacaoExameRequisicao";
                    comandoExameRequisicao[14] = "dataEnvioExameRequisicao";
                    if ( modeloExames.getValueAt(i, COLUNA_EXAME_DATA) != null ) {
                        comandoExameRequisicao[9] = Funcoes.formataData("dd/MM/yyyy",dataHoraColetaNovosExames);
                        comandoExameRequisicao[11] = Funcoes.formataData("HH:mm",dataHoraColetaNovosExames);
                        comandoExameRequisicao[13] = "";
                    } else {
                        comandoExameRequisicao[9] = "null";
                        comandoExameRequisicao[11] = "null";
                        comandoExameRequisicao[13] = "F";
                    }
                    comandoExameRequisicao[15] = "current_timestamp";
                    comandExportaWeb.add(comandoExameRequisicao);
                }
            }
            // Copies the new row states into the list entry, so reselecting the requisition before
            // the next refresh shows them.
            atualizaObjetoRequisicao();
            // The interface file is created only when the exportarInterface parameter is 0 or 1.
            if (ParametrosGerais.getExportarInterface() == 0 || ParametrosGerais.getExportarInterface() == 1) {
                //atualiza interface
                ExportarInterface.criaInterface(Variaveis.filialPadrao, labelVlrCodigoRequisicao.getText(), "recepcaosolus");
            }
            // When no row is left in "T", req_telacoleta is set. That removes the requisition from
            // buscaDados's results, and it is also dropped from the current list at once.
            boolean coletados = verificaColetados();
            if (coletados) {
                buf.delete(0, buf.length());
                buf.append(" update requisicao ");
                buf.append("    set req_telacoleta = true ");
                buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
                buf.append("    and req_codigo = ").append(labelVlrCodigoRequisicao.getText());
                Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString());
                removerObjetoRequisicao(getRequisicaoSelecionada());
            }
            // Sends a branch update for every row of the requisition, flagged or not, after the
            // per-row ones above.
            for (int i = 0; i < modeloExames.getRowCount(); i++) {
                ExportaFiliais.gravaRequisicao(Integer.parseInt(Variaveis.filialPadrao), Long.parseLong(labelVlrCodigoRequisicao.getText()),
                        modeloExames.getValueAt(i, COLUNA_EXAME_CODIGO).toString(),
                        ((DadosMaterial) modeloExames.getValueAt(i, COLUNA_EXAME_MATERIAL)).getCodigo(),
                        "U", "U", st);
            }

            // Queues SMS, e-mail, push and WhatsApp notices for a recall. Any failure here is
            // swallowed so the save still commits.
            if (haRecoleta) {
                try {
                    SMSUtil.criaLogSmsComDadosRequisicao(Variaveis.filialPadrao, labelVlrCodigoRequisicao.getText(),
                            ExportaSMS.TipoSMS.RECOLETA, st, st2, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(),
                            ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.isOcultarApenasFaturamento(), false, ParametrosGerais.getConferencia());
                    EmailUtil.criaLogEmail(Variaveis.filialPadrao, labelVlrCodigoRequisicao.getText(),
                            null, EmailUtil.TipoEmail.RECOLETA, st, ParametrosGerais.getTipoIntegracao(), ParametrosGerais.getDigitosTuboFilial(),
                            ParametrosGerais.getDigitosTuboRequisicao(), Variaveis.codigoBaseWeb, Variaveis.login, Variaveis.tipoFilialPadrao);
                    PushUtil.criaLogPushComDadosRequisicao(Variaveis.filialPadrao, labelVlrCodigoRequisicao.getText(),
                            TipoPush.RECOLETA, st, st2, ParametrosGerais.getDigitosTuboFilial(),
                            ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getTipoIntegracao(),ParametrosGerais.getConferencia());
                    WhatsAppUtil.criaLogWhatsappComDadosRequisicao(Variaveis.filialPadrao, labelVlrCodigoRequisicao.getText(), 
                            TipoWhatsapp.RECOLETA, st,st2,
                            ParametrosGerais.getConferencia(), ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), 
                            ParametrosGerais.getTipoIntegracao(), Variaveis.codigoBaseWeb);
                } catch (Exception e) {
                }
            }           

            // Commits the updates first. The queued web exports are then inserted and committed
            // separately, so a failure in the inserts rolls back only those.
            Conexao.arquivaSQL();
            for (String[] comandoExameRequisicao : comandExportaWeb) {
                DBUtil.insereExportaWeb(st, "requisicaoexame", "A", true, comandoExameRequisicao);
            }
            Conexao.arquivaSQL();
            
            // Optional map printing driven by the local parameter imprimirMapaColeta, run after
            // both commits.
            if(ParametrosLocais.getParametro("imprimirMapaColeta") != null
                    && ParametrosLocais.getParametro("imprimirMapaColeta").equals("1")){
                Impressao.imprimirMapa(Variaveis.filialPadrao,labelVlrCodigoRequisicao.getText(),false);
            }
            if (coletados) {
                removeRequisicaoGrid(labelVlrCodigoRequisicao.getText());                                
                piscaObservacaoColeta(false, null);
            }
            limpaCampos();
            controlaCampos();
            ScreenUtil.requisitarFoco(listRequisicoes);
        } catch (SQLException sqlex) {
            try {
                Conexao.anulaSQL();
            } catch (Exception e) {
            }
            ErrorLogger.mostraMensagem(this, sqlex.getMessage(), sqlex.getStackTrace());
        } catch (Exception ex) {
            try {
                Conexao.anulaSQL();
            } catch (Exception e) {
            }
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        } finally {
            DBUtil.fecharStatement(st, st2);
        }
    }

    /**
     * Returns the form to status 1. It clears every label, the table, the photo overlay, the
     * fingerprint and the session time, and the list selection. Clearing the selection makes the
     * selection listener see index -1 and do nothing.
     */
    private void limpaCampos() {
        modeloExames.clear();
        labelVlrUsuarioColeta.setText("");
        textDataHora.setText("");
        areaInfoColeta.setText("");
        labelVlrCodigoRequisicao.setText("");
        labelVlrNomePaciente.setText("");
        labelVlrIdade.setText("");
        labelVlrSexo.setText("");
        labelVlrUsuario.setText("");
        labelVlrConvenio.setText("");
        labelVlrMedico.setText("");
        labelVlrSituacao.setText("");
        labelMultiguia.setText("");
        buttonPerguntas.setVisible(false);
        labelMultiguia.setVisible(false);
        labelCamera.setVisible(false);
        labelFoto.setIcon(null);
        biometriaPaciente = null;
        Laboratorio.getInstancia().removerImagemGlasspane(fotoPaciente);
        Laboratorio.getInstancia().setComponenteMensagemVisivel(false);
        fotoPaciente = null;
        listRequisicoes.getSelectionModel().clearSelection();
        dataHoraColetaNovosExames = null;
        setStatus(1);
        controlaCampos();
    }

    /**
     * Removes the first list entry whose code matches; non-numeric codes are ignored.
     */
    private void removeRequisicaoGrid(String codigo) {
        if (!Funcoes.isNumeric(codigo)) {
            return;
        }
        DefaultListModel m = (DefaultListModel) listRequisicoes.getModel();
        for (int i = 0; i < m.getSize(); i++) {
            if (((DadosRequisicao) m.get(i)).getCodigo() == Integer.parseInt(codigo)) {
                m.remove(i);
                break;
            }
        }
    }

    /**
     * Removes the first list entry with the given code from the current model, if one is still
     * there.
     */
    private void removerObjetoRequisicao(long requisicao) {
        DefaultListModel normal = (DefaultListModel) listRequisicoes.getModel();
        for (int i = 0; i < normal.getSize(); i++) {
            DadosRequisicao req = (DadosRequisicao) normal.get(i);
            if (req.getCodigo() == requisicao) {
                normal.remove(i);
                return;
            }
        }

    }

    /**
     * Returns false as soon as any row is still in "T" and true when no row is. For example, rows
     * " ", "F" give true, and rows " ", "T" give false. An empty table also returns false, because
     * the flag starts true and is never cleared.
     */
    private boolean verificaColetados() {
        boolean retorno = true;
        for (int i = 0; i < tableExames.getRowCount(); i++) {
            retorno = (modeloExames.getValueAt(i, COLUNA_EXAME_SITUACAO).toString().equals("T"));
            if (retorno) {
                break;
            }
        }
        return !retorno;
    }

    /**
     * With a working reader configured, the button is enabled only when the patient has a stored
     * fingerprint. Without one it is hidden.
     */
    private void controlaBotaoBiometria() {
        String name = ParametrosLocais.getParametro("biometriaCaptura");
        if (name != null && Biometria.getDispositivo(name) > -1) {
            if (biometriaPaciente != null && !Funcoes.textoVazio(biometriaPaciente)) {
                buttonBiometria.setEnabled(true);
            } else {
                buttonBiometria.setEnabled(false);
            }
        } else {
            buttonBiometria.setVisible(false);
        }
    }

    /**
     * Writes the situação, collector and date from the table back into the matching
     * DadosRequisicao in the list. It does nothing when no numeric requisition is loaded or the
     * entry is no longer in the list.
     */
    private void atualizaObjetoRequisicao() {
        DadosRequisicao req = null;
        if (!Funcoes.isNumeric(labelVlrCodigoRequisicao.getText())
                || (req = getObjetoRequisicao(Long.parseLong(labelVlrCodigoRequisicao.getText()))) == null) {
            return;
        }
        // The table cells are read at the position found in the requisition's exam list. The table
        // was built in that same order, so the position is also the matching table row.
        for (int i = 0; i < modeloExames.getRowCount(); i++) {
            int pos = getPosicaoExame(req, modeloExames.getValueAt(i, COLUNA_EXAME_CODIGO).toString(), ((DadosMaterial) modeloExames.getValueAt(i, COLUNA_EXAME_MATERIAL)).getCodigo());
            if (pos > -1) {
                if (!Funcoes.textoVazio(textDataHora)) {
                    dataHoraColetaNovosExames = Funcoes.getData("dd/MM/yyyy", textDataHora.getText());
                }
                DadosExameRequisicao d = req.getExame(pos);
                // The date is set only when the row has one, and it comes from the date field
                // parsed as dd/MM/yyyy, or from the session time when that field is empty.
                d.setSituacao(modeloExames.getValueAt(pos, COLUNA_EXAME_SITUACAO).toString());
                d.setUsuarioColeta(modeloExames.getValueAt(pos, COLUNA_EXAME_USUARIO).toString());
                d.setDataHoraColeta(modeloExames.getValueAt(pos, COLUNA_EXAME_DATA) != null ? dataHoraColetaNovosExames : null);
            }
        }
    }

    /**
     * Returns the index of the first exam whose code equals the given one, case-sensitively, and
     * whose material code matches, or -1.
     */
    private int getPosicaoExame(DadosRequisicao d, String exame, int material) {
        if (d != null) {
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

    /**
     * After confirmation it stops the notes blinking and clears the form; unsaved row changes are
     * dropped.
     */
    @Override
    public void cancelar() {
        if (Funcoes.mensagem(this, "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            piscaObservacaoColeta(false, null);
            limpaCampos();
            ScreenUtil.requisitarFoco(listRequisicoes);
        }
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
    @Deprecated
    public String getRetornoParaPesquisa() {
        return null;
    }

    @Override
    @Deprecated
    public String getCampoRetornoParaPesquisa() {
        return null;
    }

    /**
     * The thread checks the flag only between passes, so it can sleep for up to 60 seconds before
     * it ends. The panel is only hidden here.
     */
    @Override
    public void fechar() {
        if (threadDados != null) {
            threadDados.setStop(true);
        }
        this.setVisible(false);
    }

    @Override
    @Deprecated
    public boolean validaCampos() {
        return false;
    }

    /**
     * Opens the hours dialog with the current value. On OK the thread and the saved preferences
     * both receive the new hours.
     */
    private void setTempoRetrocesso() {
        JanelaRetrocesso janela = new JanelaRetrocesso(tempoRetrocesso);
        janela.setVisible(true);
        if (janela.getOK()) {
            tempoRetrocesso = janela.getTempoRetrocesso();
            threadDados.setTempoRetrocesso(tempoRetrocesso);
            salvaParametrosUsuario();
        }
    }

    /**
     * Modal-style prompt for the collection date and hour used by the Coletar button. The
     * constructor builds and shows it, so the caller reads getOK and getTextDataHora right after
     * construction.
     */
    class InformaDataColeta extends AbstractDialogoOKCancelar {

        /**
         * Holds only the date part. getTextDataHora joins it with textHora, giving for example
         * "05/03/2024 14:30", which the caller parses as dd/MM/yyyy HH:mm.
         */
        private TTextField textDataHora = new TTextField(16, TTextField.DATA);
        private TTextField textHora = new TTextField(5, TTextField.HORA);
        private JButton buttonData = new JButton();
        private JPanel jPanel = null;

        public InformaDataColeta(Dialog pai, String titulo) {
            super(pai, titulo);
            montaInformaDataColeta();
        }
        
        public String getTextDataHora() {
            return textDataHora.getText() + " " + textHora.getText(); 
        }

        public InformaDataColeta(Frame pai, String titulo) {
            super(pai, titulo);
            montaInformaDataColeta();
        }

        /**
         * Lays out the date field with a picker button and the hour field side by side under their
         * labels. An empty filler label takes up extra space.
         */
        private void montaInformaDataColeta() {
            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.gridheight = 1;
            c.gridwidth = 1;
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1;
            c.weighty = 0;
            c.insets = new Insets(1, 1, 1, 0);
            c.fill = GridBagConstraints.WEST;
            
            jPanel = new JPanel(new GridBagLayout());
            jPanel.add(new JLabel("Data"), c);
            c.gridy++;
            textDataHora.setMinimumSize(new Dimension(110, 20));
            textDataHora.setPreferredSize(new Dimension(110, 20));
            jPanel.add(textDataHora, c);
            c.gridx++;
            Funcoes.imagemPesquisa(buttonData);
            buttonData.setPreferredSize(new Dimension(20, 20));
            buttonData.setMinimumSize(new Dimension(20, 20));
            buttonData.addActionListener(this);
            buttonData.setFocusable(false);
            jPanel.add(buttonData, c);
            c.gridx++;
            c.gridy--;
            jPanel.add(new JLabel("Hora"), c);
            c.gridy++;
            textHora.setPreferredSize(new Dimension(60, 20));
            textHora.setMinimumSize(new Dimension(60, 20));
            jPanel.add(textHora, c);

            c.weightx = 1;
            c.weighty = 1;
            c.fill = GridBagConstraints.BOTH;
            c.gridy++;
            jPanel.add(new JLabel(""), c);  
            
            // The date defaults to today while the hour starts empty, so the user must type it
            // before OK succeeds.
            textDataHora.setText(Funcoes.formataData(new java.util.Date()));
            add(jPanel);
            ScreenUtil.requisitarFoco(textDataHora);
            setSize(new Dimension(200, 110));
            setResizable(false);
            ScreenUtil.centralizar(this);
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            setVisible(true);
        }

        /**
         * OK is refused, with ok set false, while the date or the hour is empty, and focus moves
         * to the missing field. The picker button opens the date chooser. Everything else,
         * including cancel, goes to the base class.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource().equals(buttonOK)) {
                if (Funcoes.textoVazio(textDataHora.getText())) {
                    Funcoes.mensagem(Laboratorio.getInstancia(), "Informe a data.", Funcoes.MENSAGEM_AVISO);
                    ScreenUtil.requisitarFoco(textDataHora);
                    ok = false;
                    return;
                }
                if (Funcoes.textoVazio(textHora.getText())) {
                    Funcoes.mensagem(Laboratorio.getInstancia(), "Informe a hora.", Funcoes.MENSAGEM_AVISO);
                    ScreenUtil.requisitarFoco(textHora);
                    ok = false;
                    return;
                }
                super.actionPerformed(e);
            } else if(e.getSource() == buttonData){
                Funcoes.mostraData(textDataHora, buttonData, jPanel, true);
            } else {
                super.actionPerformed(e);
            }
        }
        
    }

    /**
     * Background loader for the requisition list. It keeps its own copies of the filter, lookback
     * hours and ordering, which the screen updates through setters. Each pass builds a new list
     * model and puts back the previous selection.
     */
    class ThreadDados extends Thread {

        private Frame owner = null;
        private JList tableRequisicoes = null;
        /**
         * Volatile so a stop requested from the Swing thread is seen by the loop.
         */
        private volatile boolean stop = false;
        private boolean alterarColetado = true;
        private String filtroConvenios = "";
        private int tempoRetrocesso = 0;
        private boolean ordenarPaciente = false;

        public ThreadDados(Frame owner, JList tableRequisicoes, boolean alterarColetado, String filtroConvenios, int tempoRetrocesso, boolean ordenarPaciente) {
            super("buscaDadosSolus");
            setPriority(NORM_PRIORITY);
            this.owner = owner;
            this.tableRequisicoes = tableRequisicoes;
            this.alterarColetado = alterarColetado;
            this.filtroConvenios = filtroConvenios;
            this.tempoRetrocesso = tempoRetrocesso;
            this.ordenarPaciente = ordenarPaciente;
        }

        public void setStop(boolean b) {
            stop = b;
        }

        /**
         * Each pass raises the shared isAtualizandoDados flag, reloads, lowers the flag and sleeps
         * 60 seconds. Exceptions, including interrupts, are shown and the loop continues until
         * stop is set.
         */
        @Override
        public void run() {
            while (!stop) {
                try {
                    isAtualizandoDados = true;
                    buscaDados(filtroConvenios);
                    isAtualizandoDados = false;
                    sleep(60000);
                } catch (Exception e) {
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                }
            }
        }

        /**
         * Returns false on the first exam without a printed collection label. It returns true when
         * all are printed, when the requisition has no exams, and when the query fails, after
         * showing the error.
         */
        private boolean getRequisicaoPossuiEtiquetaColetaImpressa(String codigoFilial, String codigoRequisicao) {
            Statement stEtiqueta = Conexao.getStatement();
            try {
                StringBuilder sql = new StringBuilder();
                sql.append(" select (case when (a.exr_dataetqcoleta is not null and a.usr_codetqcoleta is not null) then true else false end) as etiquetaImpressa ");
                sql.append("   from examerequisicao a ");
                sql.append("  where a.req_codigo = ").append(codigoRequisicao);
                sql.append("    and a.fil_codigo = ").append(codigoFilial);

                ResultSet resultSet = Conexao.executeQuery(stEtiqueta, sql.toString());
                while(resultSet.next()) {
                    if (!resultSet.getBoolean("etiquetaImpressa")) {
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível verificar se a etiqueta de coleta já foi impressa.", e.getStackTrace());
            } finally {
                Conexao.fecharStatement(stEtiqueta);
            }
            return true;
        }

        public void setFiltroConvenios(String filtroConvenios) {
            this.filtroConvenios = filtroConvenios;
        }

        public void setTempoRetrocesso(int tempoRetrocesso) {
            this.tempoRetrocesso = tempoRetrocesso;
        }

        public void setOrdenarPaciente(boolean ordenarPaciente) {
            this.ordenarPaciente = ordenarPaciente;
        }

        /**
         * Runs one reload on the caller's thread without touching isAtualizandoDados, so the
         * reselection at the end does reach the selection listener.
         */
        public void atualizarDados() {
            buscaDados(filtroConvenios);
        }

        /**
         * Remembers the selected code, queries the matching requisitions with their exams into a
         * new model, installs it, then reselects the same code if it is still listed.
         */
        private void buscaDados(String filtroConvenios) {
            List<DadosRequisicao> dadosRequisicoesAddF2 = new ArrayList<DadosRequisicao>();
            DefaultListModel m = (DefaultListModel) tableRequisicoes.getModel();
            for (int i = 0; i < m.getSize(); i++) {
                if (((DadosRequisicao) m.get(i)).isAdicionarPorF2()) {
                    dadosRequisicoesAddF2.add(((DadosRequisicao) m.get(i)));
                }
            }
            DefaultListModel modeloNormal = new DefaultListModel();
            String codigoSelecionado = null;
            if (tableRequisicoes.getSelectedIndex() > -1) {
                codigoSelecionado = String.valueOf(((DadosRequisicao) tableRequisicoes.getModel().getElementAt(tableRequisicoes.getSelectedIndex())).getCodigo());
            }
            Statement st = Conexao.getStatement();
            try {
                StringBuilder buf = new StringBuilder();
                buf.append(" select a.req_codigo ");
                buf.append("       ,a.req_urgente ");
                buf.append("       ,a.des_codigo ");
                buf.append("       ,c.pac_nome ");
                buf.append("       ,c.pac_nomesocial ");
                buf.append("       ,a.req_idade ");
                buf.append("       ,a.req_anomes ");
                buf.append("       ,c.pac_obscoleta");
                buf.append("       ,c.pac_sexo ");
                buf.append("       ,c.pac_foto ");
                buf.append("       ,d.med_nome ");
                buf.append("       ,e.con_fantasia ");
                buf.append("       ,a.con_codigo ");
                buf.append("       ,a.usr_codabertura ");
                buf.append("       ,a.req_obs ");
                buf.append("       ,a.req_integracaohospital ");
                buf.append("       ,a.req_dclinicos ");
                buf.append("       ,c.pac_digital ");
                buf.append("       ,a.sit_codigo as situacaoRequisicao ");
                buf.append("       ,f.sit_descricao ");
                buf.append("\t   ,cast(a.req_data + a.req_hora as TIMESTAMP) as dataHoraRequisicao ");
                buf.append("   from requisicao a ");
                buf.append("   join loteapoiorequisicao lar on a.fil_codigo = lar.fil_codigo and a.req_codigo = lar.req_codigo ");
                buf.append("   left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo ");
                buf.append("   left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and upper(a.med_crm) = upper(d.med_crm) and a.med_uf = d.med_uf ");
                buf.append("   left join convenios e on a.fil_codigo = e.fil_codigo and a.con_codigo = e.con_codigo ");
                buf.append("   left join situacao f on a.fil_codigo = f.fil_codigo and a.sit_codigo = f.sit_codigo ");
                buf.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
                // Keeps requisitions opened within the lookback hours. For example, with 24, a
                // requisition from 30 hours ago is left out.
                buf.append("    and a.req_data + a.req_hora >= current_timestamp - interval '").append(tempoRetrocesso).append(" hours'");
                buf.append("    and a.req_telacoleta = false ");
                // Keeps only requisitions not yet closed for collection that carry a
                // req_codigoapoiado. The inner join on loteapoiorequisicao also requires a batch
                // link.
                buf.append("    and a.req_codigoapoiado IS NOT NULL ");
                // The CSV from the convênio filter is placed as-is inside the in list.
                if (filtroConvenios != null && !Funcoes.textoVazio(filtroConvenios)) {
                    buf.append("  and a.con_codigo in (").append(filtroConvenios).append(") ");
                }
                // Orders by requisition code, or by patient name when that option is on.
                buf.append("  order by ");
                if (!ordenarPaciente) {
                    buf.append("a.req_codigo ");
                } else {
                    buf.append("c.pac_nome ");
                }

                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                // With no rows, modeloNormal stays empty and is still installed, which empties the
                // list.
                if (rs.next()) {
                    modeloNormal.clear();
                    do {
                        DadosConvenios conv = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, rs.getInt("con_codigo"));
                        // Each requisition also gets its label-printed flag, through one extra
                        // query per requisition.
                        DadosRequisicao d = new DadosRequisicao(rs.getInt("req_codigo"),
                                rs.getString("pac_nome"),
                                rs.getString("pac_nomesocial"),
                                rs.getString("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes")),
                                Tipos.tipoSexo(rs.getString("pac_sexo")),
                                rs.getString("usr_codabertura"),
                                conv,
                                rs.getString("med_nome"),
                                rs.getString("req_obs"),
                                rs.getString("req_integracaohospital"),
                                rs.getString("pac_foto"),
                                rs.getString("pac_digital"),
                                rs.getString("pac_obscoleta"),
                                getRequisicaoPossuiEtiquetaColetaImpressa(Variaveis.filialPadrao, rs.getString("req_codigo")),
                                rs.getTimestamp("dataHoraRequisicao"),
                                rs.getString("sit_descricao"),
                                rs.getString("des_codigo"),
                                rs.getString("req_dclinicos"));
                        //busca os exames
                        Statement stExames = Conexao.getStatement();
                        // Loads the requisition's exams through a separate Statement, so the outer
                        // ResultSet stays open; it is closed in the finally below.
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
                        buf2.append("       ,coalesce(a.exr_urgente, false) as exr_urgente ");
                        buf2.append("       ,c.emc_obrigabiometriapaciente as biometria ");
                        buf2.append("       ,(case when (a.exr_dataetqcoleta is not null and a.usr_codetqcoleta is not null) then true else false end) as etiquetaImpressa");
                        buf2.append("       ,a.exr_descricaomaterial as descricaoMaterial, a.exr_notificacao as notificacao ");
                        buf2.append("   from examerequisicao a ");
                        buf2.append("   left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
                        buf2.append("   left join examematcoleta c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
                        // When the ordenarSetor parameter is on, the exams are also ordered by
                        // their default sector, joined only for that purpose.
                        if (ParametrosGerais.getOrdenarSetor()) {
                          buf2.append(" left join examesetor exmsetor on a.fil_codigo = exmsetor.fil_codigo and upper(a.exa_codigo) = upper(exmsetor.exa_codigo) and exmsetor.ese_default = true ");
                        }
                        buf2.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
                        buf2.append("    and a.req_codigo = ").append(rs.getString("req_codigo"));
                        buf2.append("  order by a.mco_codigo ");
                        if (ParametrosGerais.getOrdenarSetor()) {
                            buf2.append("        ,exmsetor.set_codigo ");
                        }
                        buf2.append("          ,c.emc_pagina ");
                        buf2.append("          ,c.emc_ordem ");
                        buf2.append("          ,a.exa_codigo ");
                        buf2.append("          ,a.mco_codigo ");
                                ResultSet rsExames = null;
                                try {
                                    rsExames = stExames.executeQuery(buf2.toString());
                                    while (rsExames.next()) {
                                        DadosMaterial mat = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, rsExames.getInt("mco_codigo"));
                                        // Exams whose material cannot be resolved are left out of
                                        // the requisition.
                                        if (mat != null) {
                                            DadosExames exm = ExameUtil.getDadosExame(Variaveis.filialPadrao, rsExames.getString("exa_codigo"), mat);
                                            String situacao = rsExames.getString("exr_situacao");
                                            // Pending exams, meaning situação starting with "T" or
                                            // no material date, load with no collector or date and
                                            // may always be changed. The others load their
                                            // collector and date. They may be changed when the
                                            // user holds the uncheck permission or the exam's
                                            // situação is not empty. For example, a collected exam
                                            // with blank situação and no permission becomes
                                            // locked.
                                            if ((situacao != null && situacao.startsWith("T"))
                                                    || DBUtil.campoNull(rsExames.getString("exr_datamaterial"))) {
                                                d.adicionaExame(new DadosExameRequisicao(exm, mat, "", null, rsExames.getBoolean("exr_matexterno"),
                                                        (DBUtil.campoNull(rsExames.getString("exr_resposta")) ? "" : rsExames.getString("exr_resposta")),
                                                        (DBUtil.campoNull(rsExames.getString("exr_situacao")) ? "" : rsExames.getString("exr_situacao")), true, rsExames.getBoolean("exr_urgente"),
                                                        rsExames.getBoolean("etiquetaImpressa"), rsExames.getString("descricaoMaterial"), rsExames.getString("notificacao")));
                                            } else {
                                                d.adicionaExame(new DadosExameRequisicao(exm, mat, rsExames.getString("usr_codmaterial"), rsExames.getTimestamp("exr_datamaterial"),
                                                        rsExames.getBoolean("exr_matexterno"),
                                                        (DBUtil.campoNull(rsExames.getString("exr_resposta")) ? "" : rsExames.getString("exr_resposta")),
                                                        (DBUtil.campoNull(rsExames.getString("exr_situacao")) ? "" : rsExames.getString("exr_situacao")),
                                                        (alterarColetado ? true : !Funcoes.textoVazio(rsExames.getString("exr_situacao"))), rsExames.getBoolean("exr_urgente"),
                                                        rsExames.getBoolean("etiquetaImpressa"), rsExames.getString("descricaoMaterial"), rsExames.getString("notificacao")));
                                            }
                                        }
                                    }
                                } finally {
                                    if (rsExames != null) {
                                        rsExames.close();
                                    }
                                    Conexao.fecharStatement(stExames);
                                }
                            modeloNormal.addElement(d);
                        } while (rs.next());
                    }

                    // JList.setModel clears the selection. The loop below restores it by code, and
                    // a requisition that is gone leaves nothing selected.
                    tableRequisicoes.setModel(modeloNormal);
                } catch (SQLException e) {
                ErrorLogger.mostraMensagem(owner, "Não foi possível verificar os dados de requisições recebidas do sistema Solus.\n" + e.getMessage(), e.getStackTrace());
            }
            if (codigoSelecionado != null) {
                for (int i = 0; i < tableRequisicoes.getModel().getSize(); i++) {
                    if (String.valueOf(((DadosRequisicao) tableRequisicoes.getModel().getElementAt(i)).getCodigo()).equalsIgnoreCase(codigoSelecionado)) {
                        tableRequisicoes.setSelectedIndex(i);
                        break;
                    }
                }
            }
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Small prompt for the lookback window in whole hours, shown centred over the main window.
     */
    class JanelaRetrocesso extends AbstractDialogoOKCancelar {

        private JLabel labelRetrocesso = new JLabel("Tempo de retrocesso (horas):");
        private TTextField textRetrocesso = new TTextField(3, TTextField.INTEIRO);
        private int tempoRetrocesso = 0;

        /**
         * The caller's current value prefills the field. The dialog's own field starts at 0 until
         * acaoOk accepts input.
         */
        public JanelaRetrocesso(int tempoRetrocesso) {
            super(Laboratorio.getInstancia(), "Informe o tempo de retrocesso");
            montaTela();
            textRetrocesso.setText("" + tempoRetrocesso);
            ScreenUtil.centralizar(this);
        }

        private void montaTela() {
            setSize(new Dimension(300, 90));
            setResizable(false);
            Dimension dim = new Dimension(110, 20);
            JPanel panelCentral = getPanelCentral();
            panelCentral.setLayout(new FlowLayout(FlowLayout.LEFT));
            panelCentral.add(labelRetrocesso);
            textRetrocesso.setMinimumSize(dim);
            textRetrocesso.setPreferredSize(dim);
            panelCentral.add(textRetrocesso);
            ScreenUtil.requisitarFoco(textRetrocesso);
            pack();
        }

        /**
         * Refuses OK while the field is empty. Otherwise it parses the value, relying on the
         * integer-only field for the digits.
         */
        @Override
        protected boolean acaoOk() {
            if (Funcoes.textoVazio(textRetrocesso)) {
                Funcoes.mensagem(this, "O tempo de retrocesso deve ser informado.", Funcoes.MENSAGEM_AVISO);
                ScreenUtil.requisitarFoco(textRetrocesso);
                return false;
            }
            tempoRetrocesso = Integer.parseInt(textRetrocesso.getText());
            return true;
        }

        public int getTempoRetrocesso() {
            return tempoRetrocesso;
        }
    }
}

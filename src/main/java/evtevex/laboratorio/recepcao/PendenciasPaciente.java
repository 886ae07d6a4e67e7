/*
 * Lists a patient's requisitions, as returned by PendenciasPacienteService, in an upper table and
 * the exams of the selected requisition in a lower one, and lets the user either enter guide data
 * or register a payment for that requisition. A caller builds the dialog, where novaInstancia sets
 * the static mode flag that the permission checks read, then calls carregaRequisicoes with branch,
 * patient and requisition filters and shows it; opening the window selects the first row. Each
 * selection change reloads the exams and decides which action buttons appear, from the row's
 * situation text, its balance and Acesso permissions. Both actions read the PendenciasPacienteVO
 * kept in a trailing cell of each row and open another dialog (AlteraGuiasFaturamento, or the
 * shared Caixa inside MostraCaixa). They save accepted changes through PendenciasPacienteService
 * and reload the list, keeping the same requisition selected while it is still listed.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.faturamento.AlteraGuiasFaturamento;
import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.MostraCaixa;
import evtevex.model.vo.recepcao.PendenciasPacienteVO;
import evtevex.service.recepcao.PendenciasPacienteService;
import evtevex.util.ConvenioUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Implements CaixaListener so the single Caixa field below can call back into this dialog;
 * getDadosPagador is the listener method overridden here.
 */
public class PendenciasPaciente extends AbstractDialogoOKCancelar implements CaixaListener {

    /**
     * Permission codes passed to Acesso.getAcesso; parsing the text drops the leading zero, so
     * each is compared as a plain long. These first five non-final codes choose which buttons
     * controleBotoes may show, and which ones apply depends on isRequisicao.
     */
    private long ACESSO_INFORMAR_GUIA = Long.parseLong("0200900119");

    private long ACESSO_ALTERAR_DATA_VALIDADE_GUIA = Long.parseLong("0200500159");

    private long ACESSO_MOVIMENTA_CAIXA_REQUISICAO = Long.parseLong("0200500124");

    private long ACESSO_MOVIMENTA_CAIXA_RECEPCAO = Long.parseLong("0201000103");

    private long ACESSO_MOVIMENTA_CAIXA_RESULTADO = Long.parseLong("0200900105");

    /**
     * The final codes from here down are read only in processaPagamento, where each one switches a
     * Caixa option on or off for the current user.
     */
    private final long ACESSO_ALTERAR_ACRESCIMO = Long.parseLong("0200700104");

    private final long ACESSO_ALTERAR_DESCONTO = Long.parseLong("0200700103");

    private final long ACESSO_ESTORNAR_PAGAMENTO = Long.parseLong("0200700119");

    private final long ACESSO_MOVIMENTAR_CAIXA = Long.parseLong("0200700105");

    private final long ACESSO_ALTERAR_DATA_CAIXA = Long.parseLong("0200700117");

    private final long ACESSO_SALVAR_SEM_PAGADOR = Long.parseLong("0200700124");

    private final long ACESSO_ALTERAR_CONTA_CAIXA = Long.parseLong("0200700118");

    private final long ACESSO_MOVIMENTAR_SEM_PAGAMENTO = Long.parseLong("0200700120");

    /**
     * Indices into each requisition row array built in carregaRequisicoes, whose element order
     * must match. Indices 0 to 9 line up with the ten headers in colunasModeloRequisicao; 10 to 13
     * sit past the last header and carry the guide codes, the guide-needed flag and the whole VO,
     * which processaGuia and processaPagamento read back from the model.
     */
    private final int COLUNA_REQUISICAO_CODIGO = 0;

    private final int COLUNA_REQUISICAO_DATA = 1;

    private final int COLUNA_REQUISICAO_DATA_ENTREGA = 2;

    /**
     * Holds the situation text that isDeveGuia and isDevePagamento search for the words "guia" and
     * "pagamento".
     */
    public static final int COLUNA_REQUISICAO_GUIA_SITUACAO = 3;

    private final int COLUNA_REQUISICAO_MEDICO = 4;

    private final int COLUNA_REQUISICAO_CONVENIO = 5;

    private final int COLUNA_REQUISICAO_DESTINO = 6;

    private final int COLUNA_REQUISICAO_VALOR_EXAME = 7;

    private final int COLUNA_REQUISICAO_VALOR_PAGO = 8;

    /**
     * Holds the formatted balance; isDevePagamento parses it and offers payment when it is above
     * zero.
     */
    public static final int COLUNA_REQUISICAO_SALDO_DEVEDOR = 9;

    private final int COLUNA_REQUISICAO_GUIA_REQUISICAO = 10;

    private final int COLUNA_REQUISICAO_GUIA_PRINCIPAL = 11;

    private final int COLUNA_REQUISICAO_DEVE_GUIA = 12;

    private final int COLUNA_REQUISICAO_VO = 13;

    /**
     * Indices into each exam row built in carregaExames; 0 to 3 match colunasModeloExame, while 4
     * to 12 have no header and keep the material, guide rules, dates, the guide-needed flag and
     * finally the VO that processaGuia hands to AlteraGuiasFaturamento.
     */
    private final int COLUNA_EXAME_CODIGO = 0;

    private final int COLUNA_EXAME_DESCRICAO = 1;

    public static final int COLUNA_EXAME_SITUACAO = 2;

    private final int COLUNA_EXAME_GUIA = 3;

    private final int COLUNA_EXAME_CODIGO_MATERIAL = 4;

    private final int COLUNA_EXAME_ABREVIATURA_MATERIAL = 5;

    private final int COLUNA_EXAME_QNT_GUIA = 6;

    private final int COLUNA_EXAME_CODIGO_GUIA = 7;

    private final int COLUNA_EXAME_VALIDADE_GUIA = 8;

    private final int COLUNA_EXAME_DATA_GUIA = 9;

    private final int COLUNA_EXAME_DATA_VALIDADE_GUIA = 10;

    private final int COLUNA_EXAME_DEVE_GUIA = 11;

    private final int COLUNA_EXAME_VO = 12;

    /**
     * One Caixa reused for every payment made from this dialog, with this dialog as its listener;
     * processaPagamento calls limpaValores before each use so values from an earlier payment do
     * not carry over.
     */
    private final Caixa caixa = new Caixa(this);

    private JTable tableRequisicao;

    private JTable tableExame;

    private ModeloGridTable modeloRequisicao;

    private ModeloGridTable modeloExame;

    private JButton buttonPagamento;

    private JButton buttonGuia;

    /**
     * Filters from the last carregaRequisicoes call; recaregarRequisicaoComLinhaSelecionada reuses
     * all three, and codigoFilial also scopes the exam query run on each row selection.
     */
    private String codigoPaciente = "";

    private String codigoFilial = "";

    private String codigoRequisicao = "";

    /**
     * Only these ten columns have headers; the loaders add four more values per row that stay off
     * screen.
     */
    public static final String[] colunasModeloRequisicao = { "Código",
            "Data", "Entrega", "Guia", "Médico", "Convênio", "Destino",
            "Valor Requisição", "Valor Pago", "Saldo Devedor" };

    public static final String[] colunasModeloExame = { "Exame", "Descrição",
            "Situação", "Guia" };

    /**
     * Static, so it is shared by every instance and holds whatever the last novaInstancia call
     * set; acessoBotaoGuia and acessoBotaPagamento use it to pick permission codes. Calling a
     * constructor directly leaves it as it was.
     */
    private static boolean isRequisicao = false;

    /**
     * A non-null owner turns on requisition mode and builds the dialog over
     * Laboratorio.getInstancia() rather than over the owner. A null owner also fails the
     * instanceof test, so no dialog is built, isRequisicao stays false and the method returns
     * null.
     */
    public static PendenciasPaciente novaInstancia(Object owner) {
        isRequisicao = false;
        PendenciasPaciente instancia = null;
        if (null != owner) {
            isRequisicao = true;
            instancia = new PendenciasPaciente(Laboratorio.getInstancia(),
                    "Pendência do paciente");
        } else if (owner instanceof Frame) {
            instancia = new PendenciasPaciente((Frame) owner,
                    "Pendências do paciente");
        }
        return instancia;
    }

    /**
     * Both constructors build the whole screen at once through montaTela; the tables stay empty
     * until carregaRequisicoes is called.
     */
    public PendenciasPaciente(Dialog pai, String titulo) {
        super(pai, titulo);
        montaTela();
    }

    public PendenciasPaciente(Frame pai, String titulo) {
        super(pai, titulo);
        montaTela();
    }

    public void montaTela() {
        setSize(new Dimension(950, 480));
        setLocationRelativeTo(getParent());
        // Cancelling is turned off and the inherited OK and Cancel buttons hidden; with
        // DO_NOTHING_ON_CLOSE the close box does not hide the dialog on its own, so the Fechar
        // button, which only hides it, is the intended way out.
        setUsuarioPodeCancelar(false);
        getBotaoOK().setVisible(false);
        getBotaoCancelar().setVisible(false);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        JPanel panelCentral = getPanelCentral();
        JPanel panelRequisicoes = new JPanel();
        JPanel panelExames = new JPanel();

        JPanel panelBotoes = getPanelBotoesDireita();

        panelCentral.setLayout(new BorderLayout());
        panelRequisicoes.setLayout(new BorderLayout());
        panelExames.setLayout(new BorderLayout());

        panelRequisicoes.setBorder(new TitledBorder("Requisições"));
        panelExames.setBorder(new TitledBorder("Exames"));

        buttonPagamento = ComponenteFactory.novoJButton(
                "Adicionar Pagamento", 'P', this);
        buttonGuia = ComponenteFactory.novoJButton(
                "Informar Guia", 'G', this);
        JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);

        // Both action buttons start hidden; controleBotoes shows them only for a selected row that
        // needs that action and a user holding the permission.
        buttonPagamento.setVisible(false);
        buttonGuia.setVisible(false);

        modeloRequisicao = new ModeloGridTable(colunasModeloRequisicao);
        modeloExame = new ModeloGridTable(colunasModeloExame);

        tableRequisicao = ComponenteFactory.novoJTable(modeloRequisicao);
        tableExame = ComponenteFactory.novoJTable(modeloExame);

        modeloRequisicao.setColumnSize(new int[] { 60, 75, 75, 120, 0, 100,
                60, 115, 80, 100 }, tableRequisicao);

        modeloExame.setColumnSize(new int[] { 70, 0, 95, 120 }, tableExame);

        // Both tables start sorted by their code column; the loaders later reapply whatever sort
        // column is current without reversing its direction.
        modeloRequisicao.ordenarColuna(modeloRequisicao
                .findColumn(colunasModeloRequisicao[COLUNA_REQUISICAO_CODIGO]));
        
        modeloExame.ordenarColuna(modeloExame.findColumn(colunasModeloExame[COLUNA_EXAME_CODIGO]));


        tableRequisicao.setDefaultRenderer(Object.class,
                new PendenciasPacienteRender(modeloRequisicao));
        tableExame.setDefaultRenderer(Object.class,
                new PendenciasPacienteRender(modeloExame));

        tableRequisicao.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableExame.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        tableRequisicao.getTableHeader().addMouseListener(modeloRequisicao);
        tableExame.getTableHeader().addMouseListener(modeloExame);

        JScrollPane scrollRequisicao = new JScrollPane(tableRequisicao);
        JScrollPane scrollExame = new JScrollPane(tableExame);

        panelRequisicoes.add(scrollRequisicao, BorderLayout.CENTER);
        panelExames.add(scrollExame, BorderLayout.CENTER);

        panelCentral.add(panelRequisicoes, BorderLayout.NORTH);
        panelCentral.add(panelExames, BorderLayout.CENTER);

        panelBotoes.add(buttonPagamento);
        panelBotoes.add(buttonGuia);
        panelBotoes.add(buttonFechar);

        // With the 950 by 480 size set above this gives 950 / 2.1 = 452 by 480 / 2.2 = 218 pixels.
        // In BorderLayout.NORTH only the preferred height is used, so the requisitions area is
        // held near 218 pixels tall and the exams panel in CENTER takes the rest.
        Dimension dimensionPanelRequisicoes = new Dimension((int) (getWidth() / 2.1),
                (int) (getHeight() / 2.2));

        scrollRequisicao.setPreferredSize(dimensionPanelRequisicoes);
        
        // Selecting row 0 on open fires the selection listener below, which loads that
        // requisition's exams and sets the buttons; on an empty list nothing is selected and both
        // buttons stay hidden.
        addWindowListener((new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                ScreenUtil.requisitarFoco(tableRequisicao);
                if (contemLinhas(tableRequisicao)) {
                    tableRequisicao.setRowSelectionInterval(0, 0);
                }
            }
        }));

        // Any exception thrown by either action is caught here and shown in a message over this
        // dialog instead of propagating out of the event handler.
        buttonPagamento.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    processaPagamento();
                } catch (Exception error) {
                    ErrorLogger.mostraMensagem(PendenciasPaciente.this, error
                            .getMessage(), error.getStackTrace());
                }
            }
        });
        
        buttonGuia.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    processaGuia();
                } catch (Exception error) {
                    ErrorLogger.mostraMensagem(PendenciasPaciente.this, error
                            .getMessage(), error.getStackTrace());
                }                
            }
        });
        
        buttonFechar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        
        // Runs on every selection change, including the one caused when
        // recaregarRequisicaoComLinhaSelecionada reselects a row, so buttons and exams always
        // follow the current row; with no selection the exam table is emptied.
        tableRequisicao.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                controleBotoes();
                if (contemLinhaSelecionada(tableRequisicao)) {
                    // This local shadows the codigoRequisicao field, which keeps the list filter
                    // and is not changed by selecting a row.
                    String codigoRequisicao = tableRequisicao.getValueAt(linhaSelecionada(tableRequisicao), COLUNA_REQUISICAO_CODIGO).toString();
                    carregaExames(codigoFilial, codigoRequisicao);
                } else {
                    modeloExame.clear();
                }
            }
        });
    }

    private boolean contemLinhaSelecionada(JTable table) {
        // getSelectedRow returns -1 when nothing is selected, which is what this test relies on.
        return table.getSelectedRow() > -1;
    }

    private boolean contemLinhas(JTable table) {
        return table.getRowCount() > 0;
    }

    private int linhaSelecionada(JTable table) {
        return table.getSelectedRow();
    }

    /**
     * Hides both buttons first, so a row that no longer qualifies, or a cleared selection, never
     * leaves a button showing from the previous row.
     */
    private void controleBotoes() {
        buttonGuia.setVisible(false);
        buttonPagamento.setVisible(false);    
        if (contemLinhaSelecionada(tableRequisicao)) {            
            if (isDeveGuia() && acessoBotaoGuia()) {
                buttonGuia.setVisible(true);
            }
            if (isDevePagamento() && acessoBotaPagamento()) {
                buttonPagamento.setVisible(true);
            }
        }
    }

    /**
     * True when the selected row's situation text contains "guia"; the match is case-sensitive, so
     * "Guia" alone would not count.
     */
    private boolean isDeveGuia() {
        if (contemLinhaSelecionada(tableRequisicao)) {
            return tableRequisicao.getValueAt(linhaSelecionada(tableRequisicao), COLUNA_REQUISICAO_GUIA_SITUACAO)
                    .toString().contains("guia");
        }
        else {
            return false;
        }
    }

    /**
     * Payment is offered either when the situation text contains "pagamento" or when the balance,
     * passed through Funcoes.limpaDecimal and then parsed, is above zero; a balance of 0 with no
     * "pagamento" in the text gives false.
     */
    private boolean isDevePagamento() {
        if (contemLinhaSelecionada(tableRequisicao)) {
            return tableRequisicao.getValueAt(linhaSelecionada(tableRequisicao), COLUNA_REQUISICAO_GUIA_SITUACAO)
                    .toString().contains("pagamento") 
                || Double.parseDouble(Funcoes.limpaDecimal(tableRequisicao.getValueAt(linhaSelecionada(tableRequisicao), COLUNA_REQUISICAO_SALDO_DEVEDOR).toString())) > 0;
        } else {
            return false;
        }
    }

    /**
     * In requisition mode the guide button needs the guide-validity permission; otherwise it needs
     * the inform-guide permission.
     */
    private boolean acessoBotaoGuia() {
        if (isRequisicao) {
            return Acesso.getAcesso(ACESSO_ALTERAR_DATA_VALIDADE_GUIA);
        }
        else {
            return Acesso.getAcesso(ACESSO_INFORMAR_GUIA);
        }
    }

    /**
     * In requisition mode both cash-movement permissions are required together; otherwise the
     * single result-side permission decides.
     */
    private boolean acessoBotaPagamento() {
        if (isRequisicao) {
            return Acesso.getAcesso(ACESSO_MOVIMENTA_CAIXA_REQUISICAO) 
                    && Acesso.getAcesso(ACESSO_MOVIMENTA_CAIXA_RECEPCAO);
        }
        else {
            return Acesso.getAcesso(ACESSO_MOVIMENTA_CAIXA_RESULTADO);
        }
    }

    /**
     * Reloads with the stored filters, then looks for the requisition just edited by its code in
     * column 0. If it is no longer listed, localizarContendo's -1 makes the selection fall back to
     * row 0; selecting a row fires the listener that reloads exams and buttons.
     */
    private void recaregarRequisicaoComLinhaSelecionada(String codigoRequisicao) {
        carregaRequisicoes(codigoFilial, codigoPaciente, this.codigoRequisicao);
        int linhaRequisicao = modeloRequisicao.localizarContendo(COLUNA_REQUISICAO_CODIGO, codigoRequisicao);        
        if (requisicaoFinalizada(linhaRequisicao)) {
            linhaRequisicao = 0;
        }
        if (contemLinhas(tableRequisicao)) {
            tableRequisicao.setRowSelectionInterval(linhaRequisicao, linhaRequisicao);
        }
    }

    /**
     * A row index of -1 means the requisition was not found in the reloaded list.
     */
    private boolean requisicaoFinalizada(int linha) {
        return (linha == -1);
    }

    /**
     * Flow: read the requisition's VO, check whether its insurer has repasse insurers, load guide
     * and exam data into AlteraGuiasFaturamento, show it, and on OK save the requisition and then
     * each exam through PendenciasPacienteService.
     */
    private void processaGuia() throws Exception {
        Statement st1 = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        String codigoConvenioRequisicao = String
                .valueOf(((PendenciasPacienteVO) modeloRequisicao.getValueAt(linhaSelecionada(tableRequisicao),
                        COLUNA_REQUISICAO_VO)).getCodigoConvenio());
        // The repasse flag is true when ConvenioUtil returns at least one repasse insurer for this
        // branch and insurer code; it is handed to the guide dialog.
        boolean convenioRepasse = !ConvenioUtil.getConveniosRepasse(st1, st2,
                codigoFilial, codigoConvenioRequisicao).isEmpty();
        AlteraGuiasFaturamento alteraGuiasFaturamento = AlteraGuiasFaturamento
                .novaInstancia(Laboratorio.getInstancia(), convenioRepasse, false);
        if (!Funcoes.objectIsNull(alteraGuiasFaturamento)) {
            Object[] registroRequisicao = modeloRequisicao.getLineValue(linhaSelecionada(tableRequisicao));
            String guiaRequisicao = registroRequisicao[COLUNA_REQUISICAO_GUIA_REQUISICAO].toString();
            String guiaPrincipalRequisicao = registroRequisicao[COLUNA_REQUISICAO_GUIA_PRINCIPAL].toString();
            Boolean deveGuiaRequisicao = (Boolean) registroRequisicao[COLUNA_REQUISICAO_DEVE_GUIA];
            alteraGuiasFaturamento.setGuiasRequisicao(guiaRequisicao, guiaPrincipalRequisicao, false);
            // Feeds every exam currently in the lower table, which the selection listener loaded
            // for this same requisition, into the guide dialog.
            for (int linha = 0; linha < modeloExame.getRowCount(); linha++) {
                PendenciasPacienteVO pendenciasPacienteVO = (PendenciasPacienteVO) modeloExame.getValueAt(linha, COLUNA_EXAME_VO);
                alteraGuiasFaturamento.adicionarExame(pendenciasPacienteVO.getCodigoExame(),
                                                        pendenciasPacienteVO.getDescricaoExame(),
                                                        pendenciasPacienteVO.getGuiaExame(),                                                        
                                                        pendenciasPacienteVO.getDataGuiaExame(),
                                                        pendenciasPacienteVO.isDeveGuiaExame(),
                                                        pendenciasPacienteVO.getQntPorGuiaExame(),
                                                        pendenciasPacienteVO.isCodigoGuiaExame(),
                                                        pendenciasPacienteVO.isValidadeGuiaExame(),
                                                        pendenciasPacienteVO.getDataValidadeGuiaExame(),
                                                        pendenciasPacienteVO.getAbreviaturaMaterialExame(),
                                                        pendenciasPacienteVO.getCodigoMaterialExame());
            }
            // getOK is read right after setVisible, so this flow relies on the guide dialog
            // blocking until the user closes it.
            alteraGuiasFaturamento.setVisible(true);
            if (alteraGuiasFaturamento.getOK()) {
                PendenciasPacienteService pps = new PendenciasPacienteService();
                PendenciasPacienteVO pendenciasPacienteVO = (PendenciasPacienteVO) modeloRequisicao
                        .getValueAt(linhaSelecionada(tableRequisicao), COLUNA_REQUISICAO_VO);
                // The requisition still owes a guide only when both the guide and the main guide
                // come back empty; filling either one clears the flag.
                pendenciasPacienteVO.setDeveGuiaRequisicao(alteraGuiasFaturamento.getGuiaRequisicao().isEmpty()
                        && alteraGuiasFaturamento.getGuiaPrincipalRequisicao().isEmpty());
                pendenciasPacienteVO.setGuiaRequisicao(alteraGuiasFaturamento.getGuiaRequisicao());
                pendenciasPacienteVO.setGuiaPrincipalRequisicao(alteraGuiasFaturamento.getGuiaPrincipalRequisicao());
                pps.atualizaRequisicao(pendenciasPacienteVO);
                ArrayList<DadosExameFaturamento> listaExames = alteraGuiasFaturamento.getExames();
                // The requisition's VO is reused as the carrier for each exam update: the loop
                // overwrites its exam fields per exam before atualizaExame. The requisition code
                // is never overwritten, so it is still correct for the reload after the loop.
                Iterator<DadosExameFaturamento> i = listaExames.iterator();
                while (i.hasNext()) {
                    DadosExameFaturamento dadosExameFaturamento = i.next();
                    pendenciasPacienteVO.setDeveGuiaExame(dadosExameFaturamento.getDeveGuia());
                    pendenciasPacienteVO.setGuiaExame(dadosExameFaturamento.getCodigoGuia());
                    pendenciasPacienteVO.setDataValidadeGuiaExame(dadosExameFaturamento.getValidadeGuia());
                    pendenciasPacienteVO.setDataGuiaExame(dadosExameFaturamento.getDataGuia());
                    pendenciasPacienteVO.setCodigoExame(dadosExameFaturamento.getCodigoExame());
                    pendenciasPacienteVO.setCodigoMaterialExame(dadosExameFaturamento.getCodigoMaterial());
                    // An exam that still owes a guide is saved with an empty guide and null dates,
                    // discarding anything typed for it; for example, an exam with deveGuia true
                    // and guide text entered is stored with no guide.
                    if (pendenciasPacienteVO.isDeveGuiaExame()) {
                        pendenciasPacienteVO.setGuiaExame("");
                        pendenciasPacienteVO.setDataValidadeGuiaExame(null);
                        pendenciasPacienteVO.setDataGuiaExame(null);
                    }
                    pps.atualizaExame(pendenciasPacienteVO);
                }
                recaregarRequisicaoComLinhaSelecionada(String.valueOf(pendenciasPacienteVO.getCodigoRequisicao()));
            }            
        }        
    }

    /**
     * Flow: read the selected requisition's VO, configure the shared Caixa with permissions,
     * repasse data, amounts and payer, show it in MostraCaixa, and on OK copy the results back,
     * save them and reload; on cancel Conexao.anulaSQL is called instead.
     */
    private void processaPagamento() throws Exception {

        PendenciasPacienteVO pendenciasPacienteVO = (PendenciasPacienteVO) modeloRequisicao
                .getValueAt(linhaSelecionada(tableRequisicao), COLUNA_REQUISICAO_VO);
        // Nothing happens when the selected row carries no VO.
        if (!Funcoes.objectIsNull(pendenciasPacienteVO)) {
            Statement st1 = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();
            ArrayList<DadosConvenios> listaDadosConvenio = null;
            DadosConvenios convenio = null;
            listaDadosConvenio = ConvenioUtil.getConveniosRepasse(st1, st2,
                    String.valueOf(pendenciasPacienteVO.getCodigoFilial()),
                    String.valueOf(pendenciasPacienteVO.getCodigoConvenio()));
            convenio = ConvenioUtil.getDadosConvenios(
                    String.valueOf(pendenciasPacienteVO.getCodigoFilial()),
                    pendenciasPacienteVO.getCodigoConvenio());            
            // Clearing first matters because the same Caixa object serves every payment opened
            // from this dialog.
            caixa.limpaValores();
            caixa.setHabilitaAcrescimoPago(Acesso.getAcesso(ACESSO_ALTERAR_ACRESCIMO));
            caixa.setHabilitaDescontoPago(Acesso.getAcesso(ACESSO_ALTERAR_DESCONTO));
            caixa.setPermitirEstornoPagamento(Acesso.getAcesso(ACESSO_ESTORNAR_PAGAMENTO));
            caixa.setMovimentarCaixa(Acesso.getAcesso(ACESSO_MOVIMENTAR_CAIXA));
            caixa.setAlterarData(Acesso.getAcesso(ACESSO_ALTERAR_DATA_CAIXA));
            // Payer data is demanded only when the general parameter requires it and the user
            // lacks the save-without-payer permission. Parameter off gives exigir false; parameter
            // on with the permission gives false; parameter on without it gives true, so saving
            // without a payer is refused.
            boolean exigir = ParametrosGerais.getExigirDadosPagadorDmed() ? !Acesso
                    .getAcesso(ACESSO_SALVAR_SEM_PAGADOR)
                    : false;
            caixa.setSalvarSemPagador(!exigir);
            caixa.setAlterarConta(Acesso.getAcesso(ACESSO_ALTERAR_CONTA_CAIXA));
            caixa.setNaoMovimentarCaixaSemPagamento(Acesso.getAcesso(ACESSO_MOVIMENTAR_SEM_PAGAMENTO));
            caixa.setObs(pendenciasPacienteVO.getNotaCaixa());
            caixa.setGuiaPrincipalRepasse(pendenciasPacienteVO.getGuiaPrincipalRepasse());
            caixa.setGuiaRepasse(pendenciasPacienteVO.getGuiaRepasse());
            caixa.setMatriculaRepasse(pendenciasPacienteVO.getMatriculaRepasse());
            caixa.setDeveGuiaRepasse(pendenciasPacienteVO.isDeveGuiaRepasse());
            caixa.setValidadeCarteiraRepasse(pendenciasPacienteVO.getValidadeCarteira());
            caixa.setValidadeGuiaRepasse(pendenciasPacienteVO.getValidadeGuiaRepasse());
            caixa.setPlanoRepasse(pendenciasPacienteVO.getNomePlanoRepasse());
            caixa.setConveniosRepasse(listaDadosConvenio);
            caixa.setValorExames(pendenciasPacienteVO.getVlrExames());
            caixa.setValorMateriais(pendenciasPacienteVO.getVlrMateriais());
            caixa.setTotalTaxa(BigDecimal.valueOf(pendenciasPacienteVO.getTotalTaxa()));
            caixa.setPercentualDesconto(pendenciasPacienteVO.getDesconto());
            caixa.setValorDesconto(pendenciasPacienteVO.getVlrDesconto());
            caixa.setPercentualAcrescimo(pendenciasPacienteVO.getAcrescimo());
            caixa.setValorAcrescimo(pendenciasPacienteVO.getVlrAcrescimo());
            caixa.setDadosPagador(pendenciasPacienteVO.getCodigoConvenio(),
                            pendenciasPacienteVO.getNomePagador(),
                            pendenciasPacienteVO.getCpfPagador());
            caixa.setDadosConvenio(convenio);
            caixa.setCodigoRequisicao(String.valueOf(pendenciasPacienteVO.getCodigoFilial()),
                            pendenciasPacienteVO.getCodigoRequisicao(), true);
            caixa.setDataRequisicao(pendenciasPacienteVO.getDataRequisicao());
            caixa.posicionaFoco(Caixa.FOCO_VALOR);
            // Shown over this dialog's parent cast to Frame; the result is read right after
            // setVisible, so the dialog is expected to block until closed.
            MostraCaixa mostraCaixa = new MostraCaixa((Frame) getParent(), caixa);
            mostraCaixa.setVisible(true);
            if (mostraCaixa.isOK()) {
                // Copies the amounts the user confirmed in the Caixa back into the VO before it is
                // written by atualizaValorPagoRequisicao.
                pendenciasPacienteVO.setValorPagoRequisicao(caixa.getValorRecebido());
                pendenciasPacienteVO.setDesconto(caixa.getDesconto());
                pendenciasPacienteVO.setVlrDesconto(caixa.getValorDesconto());
                pendenciasPacienteVO.setAcrescimo(caixa.getAcrescimo());
                pendenciasPacienteVO.setVlrAcrescimo(caixa.getValorAcrescimo());
                // Total is subtotal plus surcharge minus discount, e.g. 100.00 + 5.0 - 10.0 =
                // 95.00. The doubles go through String.valueOf before BigDecimal so that 0.1
                // becomes exactly 0.1 rather than its binary expansion.
                pendenciasPacienteVO.setValorTotalRequisicao(caixa.getSubTotal()
                                .add((new BigDecimal(String.valueOf(caixa.getValorAcrescimo()))))
                                .subtract((new BigDecimal(String.valueOf(caixa.getValorDesconto())))).doubleValue());
                // The Caixa writes its own records for this branch and requisition before the
                // service updates the paid value, and the reload afterwards shows the new balance.
                caixa.gravarValores(String.valueOf(pendenciasPacienteVO.getCodigoFilial()),
                                pendenciasPacienteVO.getCodigoRequisicao(),
                                true, true);
                PendenciasPacienteService pps = new PendenciasPacienteService();
                pps.atualizaValorPagoRequisicao(pendenciasPacienteVO);
                recaregarRequisicaoComLinhaSelecionada(String.valueOf(pendenciasPacienteVO.getCodigoRequisicao()));
            }            
            else {
                // Reached when the Caixa dialog is closed without OK; no values are copied or
                // saved in this case.
                Conexao.anulaSQL();
            }           
        }

    }

    /**
     * Round-trips the value through the display format and back to a double, so the result keeps
     * only the precision Funcoes.formataDecimal writes out.
     */
    private double retornaValorTotalCaixa(double valorTotalCaixa) {
        String valorTotal = Funcoes.formataDecimal(valorTotalCaixa);
        valorTotal = Funcoes.limpaDecimal(valorTotal);
        return Double.parseDouble(valorTotal);
    }

    /**
     * Entry point that fills the upper table. It stores the three filters in fields first, because
     * row selection and recaregarRequisicaoComLinhaSelecionada reuse them later.
     */
    public void carregaRequisicoes(String codigoFilial, String codigoPaciente, String codigo) {
        this.codigoFilial = codigoFilial;
        this.codigoPaciente = codigoPaciente;
        this.codigoRequisicao = codigo;
        modeloRequisicao.clear();
        ArrayList<PendenciasPacienteVO> listaRequisicao = new ArrayList<PendenciasPacienteVO>();
        try {
            // If the service throws, the error is shown and listaRequisicao stays the empty list
            // created above, so the table is left empty rather than half filled.
            listaRequisicao = new PendenciasPacienteService().getListaRequisicao(codigoFilial, codigoPaciente, codigo);
        } catch (Exception error) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados da requisição.\n" + error.getMessage(), error.getStackTrace());
        }
        Iterator<PendenciasPacienteVO> i = listaRequisicao.iterator();
        while (i.hasNext()) {
            PendenciasPacienteVO pendenciasPacienteVO = i.next();
            // Fourteen values per row in COLUNA_REQUISICAO_* order: ten shown, then guide, main
            // guide, guide-needed flag and the VO itself, which the actions cast back from column
            // 13.
            modeloRequisicao.addLine(new Object[] { pendenciasPacienteVO.getCodigoRequisicao(),
                            pendenciasPacienteVO.getDataRequisicaoFormatada(),
                            pendenciasPacienteVO.getDataEntregaRequisicaoFormatada(),
                            pendenciasPacienteVO.getGuiaSituacaoRequisicao(),
                            pendenciasPacienteVO.getMedicoRequisicao(),
                            pendenciasPacienteVO.getConvenioRequisicao(),
                            pendenciasPacienteVO.getDestinoRequisicao(),
                            pendenciasPacienteVO.getValorTotalRequisicaoFormatada(),
                            pendenciasPacienteVO.getValorPagoRequisicaoFormatada(),
                            pendenciasPacienteVO.getSaldoDevedorRequisicaoFormatada(),
                            pendenciasPacienteVO.getGuiaRequisicao(),
                            pendenciasPacienteVO.getGuiaPrincipalRequisicao(),
                            pendenciasPacienteVO.isDeveGuiaRequisicao(),
                            pendenciasPacienteVO });
        }
        // Reapplies the current sort without flipping direction, so reloading after an action
        // keeps the order the user had chosen.
        modeloRequisicao.ordenarColunaSemTrocarSentido(modeloRequisicao.getColunaOrdenacao());
    }

    /**
     * Uses the branch and requisition passed in rather than the stored filter fields; clearing
     * first means a failed query leaves the exam table empty.
     */
    private void carregaExames(String codigoFilial, String codigoRequisicao) {
        modeloExame.clear();
        ArrayList<PendenciasPacienteVO> listaExame = new ArrayList<PendenciasPacienteVO>();
        try {
            listaExame = new PendenciasPacienteService().getListaExame(codigoFilial, codigoRequisicao);
        } catch (Exception error) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar dados da requisição.\n" + error.getMessage(), error.getStackTrace());
        }
        Iterator<PendenciasPacienteVO> i = listaExame.iterator();
        while (i.hasNext()) {
            PendenciasPacienteVO pendenciasPacienteVO = i.next();
            // Thirteen values per row in COLUNA_EXAME_* order: four shown columns, then material,
            // guide rules and dates, the guide-needed flag and the VO at column 12, which
            // processaGuia reads.
            modeloExame.addLine(new Object[] {
                    pendenciasPacienteVO.getCodigoExame(),
                    pendenciasPacienteVO.getDescricaoExame(),
                    pendenciasPacienteVO.getSituacaoExameFormatada(),
                    pendenciasPacienteVO.getGuiaExame(),
                    pendenciasPacienteVO.getCodigoMaterialExame(),
                    pendenciasPacienteVO.getAbreviaturaMaterialExame(),
                    pendenciasPacienteVO.getQntPorGuiaExame(),
                    pendenciasPacienteVO.isCodigoGuiaExame(),
                    pendenciasPacienteVO.isValidadeGuiaExame(),
                    pendenciasPacienteVO.getDataGuiaExame(),
                    pendenciasPacienteVO.getDataValidadeGuiaExame(),
                    pendenciasPacienteVO.isDeveGuiaExame(),
                    pendenciasPacienteVO });
        }
        // Keeps the exam table's chosen sort column and direction across reloads.
        modeloExame.ordenarColunaSemTrocarSentido(modeloExame.getColunaOrdenacao());

    }

    /**
     * CaixaListener callback; this dialog always returns null here.
     */
    @Override
    public Registro getDadosPagador() {
        return null;
    }

}

/*
 * Lets a user open an existing invoice of laboratory exams by its code, review and adjust it, then
 * save it or mark it as conferred, and from it print the invoice, guides and results, issue a tax
 * invoice and write electronic billing files. A background BuscaFatura search fills
 * panelDireitoExames with a table whose data rows hold one DadosFaturamento per requisition and
 * whose last row holds the DadosTotalGeral footer; most methods here read or edit that model in
 * place and then repaint it. Edits that must reach the database later are queued in three lists
 * and in the exam objects themselves, and salvar writes them all in one pass, then generates
 * commission payables when conferring. The flags status, executandoBusca, faturaSalva and
 * faturaConferida are what controlaCampos turns into enabled buttons, so every flow that changes
 * them ends by calling it. The expected order is novo, then pesquisaFaturamento, then edits
 * through the Opções menu, then save, confer or print.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosExamePaiAgrupamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.dados.faturamento.DadosTotalGeral;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.DialogNotaFiscalSaida;
import evtevex.laboratorio.financeiro.NotaFiscalSaida;
import evtevex.laboratorio.financeiro.util.NotaFiscalFatura;
import evtevex.laboratorio.resultados.DialogoResultadosAnteriores;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.faturamento.AlterarDataFatura;
import evtevex.laboratorio.util.faturamento.AlterarMensagem;
import evtevex.laboratorio.util.faturamento.BuscaFatura;
import evtevex.laboratorio.util.faturamento.Calculos;
import evtevex.laboratorio.util.faturamento.EditorDadosFaturamento;
import evtevex.laboratorio.util.faturamento.ExamesNaoFaturar;
import evtevex.laboratorio.util.faturamento.FuncoesGerais;
import evtevex.laboratorio.util.faturamento.ImprimirFatura;
import evtevex.laboratorio.util.faturamento.ImprimirResumoFatura;
import evtevex.laboratorio.util.faturamento.LinhasTabela;
import evtevex.laboratorio.util.faturamento.eletronico.AbstractFaturamentoEletronico;
import evtevex.laboratorio.util.faturamento.eletronico.ArquivoFaturamentoEletronico;
import evtevex.laboratorio.util.faturamento.eletronico.FabricaFaturaEletronica;
import evtevex.laboratorio.util.faturamento.eletronico.FaturamentoEletronico;
import evtevex.laboratorio.util.faturamento.eletronico.JanelaProblemasFaturamentoEletronico;
import evtevex.laboratorio.util.faturamento.eletronico.JanelaProblemasFaturamentoEletronicoBPA;
import evtevex.laboratorio.util.faturamento.eletronico.Resuline;
import evtevex.laboratorio.util.faturamento.eletronico.SLine;
import evtevex.laboratorio.util.faturamento.eletronico.SantaCasaMiguelopolis;
import evtevex.laboratorio.util.faturamento.eletronico.Util;
import evtevex.laboratorio.util.faturamento.eletronico.VisualizaErros;
import evtevex.laboratorio.util.faturamento.eletronico.VisualizaErrosBPA;
import evtevex.laboratorio.util.impressao.ImprimirGuia;
import evtevex.model.bean.cadastro.financeiro.FormaPagamentoParcelaBean;
import evtevex.model.bean.financeiro.FaturaBean;
import evtevex.model.bean.financeiro.FaturaReceberPagarBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.dao.cadastro.auxiliares.FilialDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.ConvenioEntidadeBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import evtevex.model.vo.financeiro.FaturaVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;
import evtevex.service.cadastro.ConvenioEntidadeService;
import evtevex.service.cadastro.financeiro.FormaPagamentoParcelaService;
import evtevex.service.cadastro.financeiro.SeriesService;
import evtevex.service.financeiro.FaturaReceberPagarService;
import evtevex.service.financeiro.FaturaService;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.service.financeiro.ReceberPagarService;
import evtevex.service.financeiro.faturamento.ConferenciaFaturaService;
import evtevex.util.ArraysUtil;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.table.TableModel;

/**
 * The two print items are built with this instance handed to ComponenteFactory, and
 * actionPerformed below dispatches on exactly those two sources. As a ThreadFinalizadaListener the
 * screen is told when BuscaFatura or a SplashMensagem starts and stops work, which is how buttons
 * stay disabled while a search or a save is running.
 */
public class ConferenciaFatura extends FrmPadrao implements ActionListener, ThreadFinalizadaListener {

    /**
     * Key of the per-user parameter that remembers the "Verificar não conferidos" choice; the
     * stored value is a single tag string such as <verificarconferidos>true</verificarconferidos>,
     * written by the check item's listener and read back in the constructor.
     */
    private static final String PARAMETROS_CONFERENCIA_FATURA = "ConferenciaFatura.ultimoFiltro";
    private final JPanel panelEsquerdo = new JPanel(new GridBagLayout());
    private final JPanel panelDireito = new JPanel(new GridBagLayout());
    private final JPanel panelDireitoExames = new JPanel();
    private final JPanel panelDireitoLegenda = new JPanel();
    private final JPanel panelDireitoValorRestanteFaturar = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private final JPanel panelBotoes = new JPanel(new BorderLayout());
    private final JPanel panelBotoesE = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private final JPanel panelBotoesD = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private final JButton buttonOpcoes = new JButton("Opções ▼");
    private final JButton buttonFechar = new JButton("Fechar");
    private final JButton buttonSalvar = new JButton("Salvar");
    private final JButton buttonCancelar = new JButton("Cancelar");
    private final JButton buttonImprimir = new JButton("Imprimir ▼");
    private final JButton buttonEletronico = new JButton("Eletrônico");
    private final JButton buttonNovo = new JButton("Novo");
    private final JButton buttonConsultar = new JButton("Consultar");
    private final JLabel labelFatura = new JLabel("Fatura:");
    private final JButton buttonNotasAssociadas = new JButton("Notas Associadas");
    private final JLabel labelValorRestante = new JLabel();
    private final TTextField txtFatura = new TTextField(8, TTextField.INTEIRO);
    private final JButton buttonFatura = new JButton();
    /**
     * Screen mode read by controlaCampos: novo sets it to 2 (filter and editing enabled) and
     * Cancelar sets it back to 1 (only Novo and Fechar usable).
     */
    private int status = 1;
    /**
     * Set by pesquisaFaturamento when the invoice's covenant has con_faturaagrupada true; it
     * decides both the print item's caption and the agrupar argument passed to imprimirFatura.
     */
    private boolean imprimirAgrupada = false;
    /**
     * False after any in-memory edit and true after a search or a successful salvar; imprimirNota
     * uses it to choose between saving without conferring and conferring, and the electronic and
     * print flows only write output when it is true.
     */
    private boolean faturaSalva = true;
    /**
     * Mirrors whether the invoice has a conference date; once true, controlaCampos disables
     * Salvar, Cancelar and Opções and enables Novo, and the table's check boxes are hidden.
     */
    private boolean faturaConferida = false;
    private boolean notaFiscalAssociada = false;
    /**
     * True between threadIniciada and threadFinalizada, so every button that could start a second
     * search or save is disabled while background work is running.
     */
    private boolean executandoBusca = false;
    private final Date vencimentoFatura = null;
    /**
     * Tax invoices linked to the current invoice, refreshed by montaPanelValorRestanteFaturar and
     * shown by the "Notas Associadas" button; the button is only added when this list has entries.
     */
    private ArrayList<NotaFiscalBean> listaAssociacoes = null;
    private final JPopupMenu menu = new JPopupMenu();
    private final JMenuItem itemDataFatura = new JMenuItem("Alterar data de fatura");
    private final JMenuItem itemAdicional = new JMenuItem("Alterar adicional");
    private final JMenuItem itemDespesas = new JMenuItem("Alterar despesas de cobrança");
    private final JMenuItem itemDesconto = new JMenuItem("Alterar desconto");
    private final JMenuItem itemMensagem = new JMenuItem("Alterar mensagem");
    private final JMenuItem itemDeveGuiaExame = new JMenuItem("Marcar/Desmarcar exame sem guia");
    private final JMenuItem itemMarcarFaturamento = new JMenuItem("Marcar exames para não faturar");
    private final JMenuItem itemAlterarGuiaExames = new JMenuItem("Altera a guia/validade guia");
    private final JMenuItem itemAlterarValor = new JMenuItem("Atualizar valor de exames");
    private final JMenuItem itemDeveGuia = new JMenuItem("Marcar/Desmarcar sem pedido/guia");
    private final JMenuItem itemAlterarVencimentoFatura = new JMenuItem("Altera o vencimento da fatura");
    private final JMenuItem itemVisualizarResultado = new JMenuItem("Visualizar resultados");
    /**
     * Passed to BuscaFatura as a search option; its state is saved to the user parameters each
     * time it is toggled.
     */
    private final JCheckBoxMenuItem itemCheckVerificarNaoConferidos = new JCheckBoxMenuItem("Verificar não conferidos");
    private final JPopupMenu menuImprimir = new JPopupMenu();
    /**
     * Created through ComponenteFactory with this screen as listener, so its clicks arrive in
     * actionPerformed and go to imprimirFatura.
     */
    private final JMenuItem itemImprimirFatura = ComponenteFactory.novoJMenuItem(menuImprimir, "Fatura", this);
    private final JMenuItem itemImprimirNota = ComponenteFactory.novoJMenuItem("Nota fiscal", this);
    private final JMenu itemImprimirGuia = new JMenu("Guia");
    private final JMenu itemImprimirGuiaExamesSolicitados = new JMenu("Guia de exames solicitados");
    private final JMenuItem itemImprimirGuiaSelecionada = new JMenuItem("Requisição selecionada");
    private final JMenuItem itemImprimirTodasGuias = new JMenuItem("Todas as requisições");
    private final JMenuItem itemImprimirGuiaExameSelecionada = new JMenuItem("Requisição selecionada");
    private final JMenuItem itemImprimirTodasGuiasExames = new JMenuItem("Todas as requisições");
    private final JMenu itemImprimirResultado = new JMenu("Resultado");
    private final JMenuItem itemImprimirResultadoSelecionado = new JMenuItem("Requisição selecionada");
    private final JMenuItem itemImprimirTodosResultados = new JMenuItem("Todas as requisições");
    private final JPanel panelDireitoObs = new JPanel(new GridBagLayout());
    private final JTextArea textObs = new JTextArea();
    private final TitledBorder titledObs = new TitledBorder("Observações do convênio");
    /**
     * Applies the queued requisition changes (missing guide, altered guides, altered invoice
     * dates, altered exams) during salvar and loads invoice data for alterarDataFatura.
     */
    private final ConferenciaFaturaService service;
    /**
     * One Registro per requisition whose "sem pedido/guia" flag was toggled, holding codigoFilial,
     * codigoRequisicao, deviaGuia and deveGuia; the same list instance is handed to BuscaFatura
     * and later to the service in salvar.
     */
    private List<Registro> requisicoesSemPedidoGuia = new ArrayList<Registro>();
    /**
     * Requisitions edited in the guide dialog, kept without duplicates by alterarGuiaExames and
     * written by the service in salvar.
     */
    private List<DadosFaturamento> requisicoesComGuiaAlterada = new ArrayList<DadosFaturamento>();
    /**
     * Requisitions whose invoice date was changed in alterarDataFatura, including ones whose row
     * was removed from the table, so salvar can still process them.
     */
    private List<DadosFaturamento> requisicoesComDataFaturaAlterada = new ArrayList<DadosFaturamento>();
    /**
     * Taken before the timer ever runs, so it is the original title colour that the blink toggles
     * back to.
     */
    final Color foregroundObs = titledObs.getTitleColor();
    /**
     * Read once at startup and handed to both electronic-billing problem windows, which decide
     * from it how many fields the user may edit.
     */
    private boolean acessoAlterarTodosCamposFatEletronico = false;
    /**
     * Convenant code taken from the tax-invoice status query in pesquisaFaturamento;
     * getNotasAssociadas returns null while it is null, and limpaCampos resets it.
     */
    private Integer codigoConvenio = null;
    /**
     * Static, so the printer picked on the first result print is reused for later prints from any
     * instance of this screen until the program ends.
     */
    private static String impressoraSelecionada;
    /**
     * Blinks the observations title every 500 ms to draw attention; started by pesquisaFaturamento
     * when the covenants have observations and stopped by limpaCampos.
     */
    Timer chamaAtencao = new Timer(500, new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Compares colour references: when the title still holds foregroundObs it turns red,
            // otherwise it goes back to foregroundObs, so each tick flips between the two.
            titledObs.setTitleColor(titledObs.getTitleColor() == foregroundObs ? Color.red : foregroundObs);
            panelDireitoObs.revalidate();
            panelDireitoObs.repaint();
        }
    });
    /**
     * Last value returned by getValorRestanteFatura; controlaCampos enables the tax-invoice item
     * only while it is above zero.
     */
    private BigDecimal valorRestanteFatura = BigDecimal.ZERO;

    /**
     * Builds the layout first and only then restores the saved check-box state, so the item
     * already exists when its selection is set; any failure is shown through ErrorLogger instead
     * of stopping construction.
     */
    public ConferenciaFatura() {
        this.service = new ConferenciaFaturaService();
        try {
            jbInit();
            String parametros = ParametrosUsuarios.getValor(PARAMETROS_CONFERENCIA_FATURA);
            if (!Funcoes.textoVazio(parametros)) {
                // Extracts the value between the verificarconferidos tags; an empty result leaves
                // the check box at its default of unselected.
                String tmp = StringUtil.getValor(parametros, "verificarconferidos");
                if (!Funcoes.textoVazio(tmp)) {
                    itemCheckVerificarNaoConferidos.setSelected(Boolean.valueOf(tmp));
                }
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ConferenciaFatura");
        }
    }

    /**
     * Lays out the filter on the left, the exam table and its side panels in the centre and the
     * action buttons at the bottom, hides options the user has no access to, and wires every
     * listener. It ends by scheduling novo on the Swing queue, so the screen opens ready for an
     * invoice code.
     */
    private void jbInit() throws Exception {
        setLayout(new BorderLayout());
        add(panelEsquerdo, BorderLayout.WEST);
        add(panelBotoes, BorderLayout.SOUTH);
        add(panelDireito, BorderLayout.CENTER);
        panelDireitoObs.setBorder(titledObs);
        panelDireitoObs.setMinimumSize(new Dimension(80, 60));
        panelEsquerdo.setPreferredSize(new Dimension(150, 100));
        // Holds, from top to bottom, the observations box (which takes the spare height), the
        // remaining-value line and the legend, all below the exam table.
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        JScrollPane sp = new JScrollPane(textObs);
        sp.setPreferredSize(new Dimension(80, 60));
        textObs.setFont(new Font(textObs.getFont().getName(), Font.PLAIN, 10));
        textObs.setEditable(false);
        textObs.setWrapStyleWord(true);
        textObs.setLineWrap(true);
        panelDireitoObs.add(sp, c);
        p.add(panelDireitoObs, c);
        c.gridy++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        p.add(panelDireitoValorRestanteFaturar, c);
        c.gridy++;
        p.add(panelDireitoLegenda, c);
        // Hidden until pesquisaFaturamento finds covenant observations for the loaded invoice.
        panelDireitoObs.setVisible(false);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        // This panel stays empty until BuscaFatura places the invoice table in it; the
        // FuncoesGerais helpers used throughout this class find the table and its model through
        // this panel.
        panelDireito.add(panelDireitoExames, c);
        c.gridy++;
        c.weighty = 0.0;
        panelDireito.add(p, c);
        panelBotoes.add(panelBotoesE, BorderLayout.WEST);
        panelBotoes.add(panelBotoesD, BorderLayout.EAST);
        panelBotoesD.add(buttonNovo);
        panelBotoesD.add(buttonSalvar);
        panelBotoesD.add(buttonCancelar);
        panelBotoesD.add(buttonImprimir);
        panelBotoesD.add(buttonEletronico);
        panelBotoesD.add(buttonFechar);
        panelBotoesE.add(buttonOpcoes);
        menu.add(itemAdicional);
        menu.add(itemDespesas);
        menu.add(itemDesconto);
        menu.add(itemMensagem);
        menu.add(itemDataFatura);
        menu.add(itemDeveGuia);
        menu.add(itemDeveGuiaExame);
        menu.add(itemMarcarFaturamento);
        menu.add(itemAlterarValor);
        menu.add(itemAlterarGuiaExames);
        menu.add(itemAlterarVencimentoFatura);
        menu.add(itemVisualizarResultado);
        menu.add(itemCheckVerificarNaoConferidos);
        menuImprimir.add(itemImprimirFatura);
        menuImprimir.add(itemImprimirNota);
        menuImprimir.add(itemImprimirGuia);
        menuImprimir.add(itemImprimirGuiaExamesSolicitados);
        menuImprimir.add(itemImprimirResultado);
        itemImprimirGuia.add(itemImprimirGuiaSelecionada);
        itemImprimirGuia.add(itemImprimirTodasGuias);
        itemImprimirGuiaExamesSolicitados.add(itemImprimirGuiaExameSelecionada);
        itemImprimirGuiaExamesSolicitados.add(itemImprimirTodasGuiasExames);
        itemImprimirResultado.add(itemImprimirResultadoSelecionado);
        itemImprimirResultado.add(itemImprimirTodosResultados);
        // controlar acesso dos botões e menu
        buttonSalvar.setVisible(Acesso.getAcesso(Long.parseLong("0600200201")));
        // The print button shows when either of two access codes is granted, while the two print
        // items under it are each governed by only one of those codes further down.
        buttonImprimir.setVisible(Acesso.getAcesso(Long.parseLong("0600200201")) || Acesso.getAcesso(Long.parseLong("0600200210")));
        itemDesconto.setVisible(Acesso.getAcesso(Long.parseLong("0600200202")));
        itemAdicional.setVisible(Acesso.getAcesso(Long.parseLong("0600200203")));
        itemDespesas.setVisible(Acesso.getAcesso(Long.parseLong("0600200204")));
        itemMensagem.setVisible(Acesso.getAcesso(Long.parseLong("0600200205")));
        itemDataFatura.setVisible(Acesso.getAcesso(Long.parseLong("0600200206")));
        itemDeveGuia.setVisible(Acesso.getAcesso(Long.parseLong("0600200207")));
        // Both guide toggles share one access code, so a user sees either both or neither.
        itemDeveGuiaExame.setVisible(Acesso.getAcesso(Long.parseLong("0600200207")));
        itemMarcarFaturamento.setVisible(Acesso.getAcesso(Long.parseLong("0600200220")));
        itemAlterarValor.setVisible(Acesso.getAcesso(Long.parseLong("0600200208")));
        buttonEletronico.setVisible(Acesso.getAcesso(Long.parseLong("0600200209")));
        itemAlterarGuiaExames.setVisible(Acesso.getAcesso(Long.parseLong("0600200213")));
        itemAlterarVencimentoFatura.setVisible(Acesso.getAcesso(Long.parseLong("0600200214")));
        itemImprimirGuia.setVisible(Acesso.getAcesso(Long.parseLong("0600200215")));
        itemImprimirGuiaExamesSolicitados.setVisible(Acesso.getAcesso(Long.parseLong("0600200215")));
        // Para saber o acesso de Alteração nos campos o Faturamento eletronico
        acessoAlterarTodosCamposFatEletronico = Acesso.getAcesso(Long.parseLong("0600200216"));
        itemImprimirResultado.setVisible(Acesso.getAcesso(Long.parseLong("0600200218")));
        itemVisualizarResultado.setVisible(Acesso.getAcesso(Long.parseLong("0600200219")));
        itemImprimirFatura.setVisible(Acesso.getAcesso(Long.parseLong("0600200201")));
        itemImprimirNota.setVisible(Acesso.getAcesso(Long.parseLong("0600200210")));
        // Each time the submenu opens, the "requisição selecionada" item is enabled only when a
        // table row is selected, since printing for the selection needs a row.
        itemImprimirResultado.addMenuListener(new MenuListener() {

            @Override
            public void menuSelected(MenuEvent e) {
                itemImprimirResultadoSelecionado.setEnabled(FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames) > -1);
            }

            @Deprecated
            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Deprecated
            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
        itemImprimirGuia.addMenuListener(new MenuListener() {

            @Override
            public void menuSelected(MenuEvent e) {
                itemImprimirGuiaSelecionada.setEnabled(FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames) > -1);
            }

            @Deprecated
            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Deprecated
            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
        itemImprimirGuiaExamesSolicitados.addMenuListener(new MenuListener() {

            @Override
            public void menuSelected(MenuEvent e) {
                itemImprimirGuiaExameSelecionada.setEnabled(FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames) > -1);
            }

            @Deprecated
            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Deprecated
            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
        // Replaces the whole stored parameter value with the single tag and saves the user
        // parameters immediately, so the choice survives a restart.
        itemCheckVerificarNaoConferidos.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String tmp = "<verificarconferidos>" + itemCheckVerificarNaoConferidos.isSelected() + "</verificarconferidos>";
                ParametrosUsuarios.setValor(PARAMETROS_CONFERENCIA_FATURA, tmp);
                ParametrosUsuarios.salvarParametros(true);
            }
        });
        // Marks the selected requisition's exams through a dialog, then repaints and flags the
        // invoice as unsaved; the totals are recalculated inside marcarExameParaNaoFaturar.
        itemMarcarFaturamento.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                marcarExameParaNaoFaturar();
                FuncoesGerais.repaintTabela(panelDireitoExames);
                faturaSalva = false;
            }
        });
        GridBagConstraints cons = new GridBagConstraints();
        cons.gridx = 0;
        cons.gridy = 0;
        cons.weightx = 1.0;
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.anchor = GridBagConstraints.WEST;
        panelEsquerdo.add(labelFatura, cons);
        cons.gridx = 1;
        cons.anchor = GridBagConstraints.EAST;
        cons.weightx = 0.0;
        cons.fill = GridBagConstraints.NONE;
        txtFatura.setPreferredSize(new Dimension(70, 20));
        txtFatura.setMinimumSize(new Dimension(70, 20));
        panelEsquerdo.add(txtFatura, cons);
        cons.gridx = 2;
        buttonFatura.setPreferredSize(new Dimension(20, 20));
        buttonFatura.setMinimumSize(new Dimension(20, 20));
        panelEsquerdo.add(buttonFatura, cons);
        cons.gridx = 0;
        cons.gridy = 1;
        cons.gridwidth = 3;
        cons.anchor = GridBagConstraints.EAST;
        panelEsquerdo.add(buttonConsultar, cons);
        cons.gridy = 2;
        cons.fill = GridBagConstraints.BOTH;
        cons.weightx = 1.0;
        cons.weighty = 1.0;
        cons.gridwidth = 3;
        panelEsquerdo.add(new JPanel(), cons);
        FuncoesGerais.montaLegenda(panelDireitoLegenda);
        Funcoes.criaBarraDescricao(this, "Conferência", "Conferência dos exames faturados", "financeiro/cons_req_faturadas.jpg");
        panelEsquerdo.setBorder(new TitledBorder("Filtro"));
        buttonFechar.setMnemonic('F');
        buttonConsultar.setMnemonic('t');
        buttonNovo.setMnemonic('N');
        buttonSalvar.setMnemonic('S');
        buttonImprimir.setMnemonic('I');
        buttonOpcoes.setMnemonic('p');
        buttonCancelar.setMnemonic('C');
        buttonEletronico.setMnemonic('E');
        Funcoes.imagemPesquisa(buttonFatura);
        buttonFatura.setFocusable(false);
        buttonConsultar.setMargin(new Insets(2, 2, 2, 2));
        // Runs with status still 1, so until novo executes only Novo and Fechar are usable.
        controlaCampos();
        // chama novo() no Swing para que todos os componentes já tenham sido visualizados
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // novo sets status to 2 and focuses the invoice field.
                novo();
            }
        });
        buttonOpcoes.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Opens the options popup just under the button, using the button's position
                // inside panelBotoesE.
                menu.show(panelBotoesE, buttonOpcoes.getX(), buttonOpcoes.getY() + buttonOpcoes.getHeight());
            }
        });
        buttonFechar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Clears the interruption flag that pesquisaFaturamento sets before starting
                // BuscaFatura, then hides the screen.
                Laboratorio.getInstancia().setInterromperInfoRequisicao(false);
                setVisible(false);
            }
        });
        buttonConsultar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                pesquisaFaturamento();
                System.gc();
            }
        });
        buttonFatura.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                pesquisaFatura();
            }
        });
        buttonNovo.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                novo();
            }
        });
        buttonCancelar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Cancelar asks for confirmation, discards the loaded invoice and edits, and
                // returns to status 1, where only Novo and Fechar stay enabled.
                if (Funcoes.mensagem(ConferenciaFatura.this, "As informações adicionadas serão perdidas.",
                        Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                    limpaCampos();
                    status = 1;
                    controlaCampos();
                    buttonNovo.requestFocus();
                }
            }
        });
        buttonSalvar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                System.gc();
                // Refuses to save when no exam is selected, because removing a whole invoice is
                // done through the reversal screen instead.
                if (!FuncoesGerais.haExamesFaturamento(panelDireitoExames)) {
                    Funcoes.mensagem(ConferenciaFatura.this,
                            "Deve haver pelo menos um exame selecionado para salvar o faturamento.\n"
                            + "Caso deseje remover o faturamento, use a tela de \"Estorno\".",
                            Funcoes.MENSAGEM_AVISO);
                    return;
                }
                int resp = Funcoes.mensagem(ConferenciaFatura.this,
                        "Deseja marcar a fatura como conferida?",
                        Funcoes.MENSAGEM_PERGUNTA, true);
                // A YES answer saves and confers, any other answer saves without conferring;
                // gerandoNota is false so salvar itself shows the success message or the previews
                // window.
                faturaSalva = salvar(resp == JOptionPane.YES_OPTION, false);
                if (faturaSalva) {
                    controlaCampos();
                    // Once conferred the table's check boxes are hidden in both the renderer and
                    // the editor, so exams can no longer be ticked; unticked exams are dropped
                    // from the view either way.
                    if (faturaConferida) {
                        ((EditorDadosFaturamento) FuncoesGerais.pegaTabela(panelDireitoExames).getDefaultRenderer(Object.class)).setCheckBoxVisivel(false);
                        ((EditorDadosFaturamento) FuncoesGerais.pegaTabela(panelDireitoExames).getDefaultEditor(Object.class)).setCheckBoxVisivel(false);
                        FuncoesGerais.removeExamesDeselecionadosFaturamento(panelDireitoExames);
                        FuncoesGerais.repaintTabela(panelDireitoExames);
                    } else {
                        FuncoesGerais.removeExamesDeselecionadosFaturamento(panelDireitoExames);
                        FuncoesGerais.repaintTabela(panelDireitoExames);
                    }
                }
                System.gc();
            }
        });
        buttonEletronico.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Electronic billing: reads the invoice's covenant and its stored configuration,
                // checks and lets the user fix problems in the requisitions, drops exams in
                // situations the protocol does not accept, optionally confers, writes the files
                // and finally offers the receivable previews.
                if (!FuncoesGerais.haExamesFaturamento(panelDireitoExames)) {
                    Funcoes.mensagem(ConferenciaFatura.this, "Nenhum exame selecionado para o faturamento eletrônico.",
                            Funcoes.MENSAGEM_AVISO);
                    return;
                }
                boolean conferido = false;
                boolean validado = false;
                // Local variable shadowing the field of the same name; it starts at -1 and only
                // takes the value read from the fatura table, which is what the file generator and
                // the previews receive.
                int codigoConvenio = -1;
                StringBuilder buf = new StringBuilder();
                Statement stTemp = Conexao.getStatement();
                FaturamentoEletronico fat = null;
                String protocolo = "";
                String situacoes[] = null;
                String xml = null;
                try {
                    if (!Funcoes.textoVazio(txtFatura.getText())) {
                        buf.append(" select con_codigo");
                        buf.append("   from fatura ");
                        buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
                        buf.append("    and fat_codigo = ").append(txtFatura.getText());
                        buf.append("    and fat_datacancelamento is null ");
                        ResultSet rs = Conexao.executeQuery(stTemp, buf.toString());
                        // With no active invoice row the code stays at -1, validado stays false,
                        // and the flow ends in the "no configuration" message.
                        if (rs.next()) {
                            codigoConvenio = rs.getInt("con_codigo");
                        }
                        if (codigoConvenio > -1) {
                            buf.delete(0, buf.length());
                            buf.append("select con_faturaeletronica from convenios where fil_codigo = ");
                            buf.append(Variaveis.filialPadrao).append(" and con_codigo = ");
                            buf.append(codigoConvenio);
                            rs = Conexao.executeQuery(stTemp, buf);
                            if (rs.next()) {
                                // The covenant's configuration text decides whether electronic
                                // billing is possible; when it is valid its protocolo tag selects
                                // the generator and the exam situations the generator accepts.
                                validado = Util.validaConfiguracaoConvenio(rs.getString("con_faturaeletronica"));
                            }
                            if (validado) {
                                xml = rs.getString("con_faturaeletronica");
                                protocolo = StringUtil.getValor(xml, "protocolo");
                                fat = FabricaFaturaEletronica.novoFaturamentoEletronico(protocolo);
                                situacoes = fat.situacoesPermitidasExame(xml);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ErrorLogger.mostraMensagem(ConferenciaFatura.this, ex.getMessage(), ex.getStackTrace(), "ConferenciaFatura (257)");
                } finally {
                    Conexao.fecharStatement(stTemp);
                }
                if (validado && fat != null) {
                    // Disabled to block a second run while the flow is open; every early return
                    // below re-enables it.
                    buttonEletronico.setEnabled(false);
                    Registro reg = ((AbstractFaturamentoEletronico) fat).parseXMLConfiguracao(xml);
                    LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
                    ArrayList<DadosFaturamento> requisicoes = new ArrayList<DadosFaturamento>();
                    // Column 1 holds a DadosFaturamento on data rows only, so the footer and any
                    // other row type are left out of the list checked for errors.
                    for (int i = 0; i < linhas.getRowCount(); i++) {
                        if (linhas.getValueAt(i, 1) instanceof DadosFaturamento) {
                            requisicoes.add((DadosFaturamento) linhas.getValueAt(i, 1));
                        }
                    }
                    int qtdeErros = 0;
                    ((AbstractFaturamentoEletronico) fat).verificaErrosFatura(requisicoes, reg);
                    for (int i = 0; i < requisicoes.size(); i++) {
                        DadosFaturamento requisicao = requisicoes.get(i);
                        if (requisicao.haProblemas()) {
                            qtdeErros++;
                        }
                    }
                    // With problems and a parsed configuration, the user must fix them in a
                    // problem window; with no problems the flow goes straight to the situation
                    // filter.
                    if (qtdeErros > 0 && reg != null) {
                        JanelaProblemasFaturamentoEletronico janela = null;
                        JanelaProblemasFaturamentoEletronicoBPA janelaBPA = null;
                        if (protocolo.equalsIgnoreCase("BPA")) {

                            // BPA needs a CBO for each requesting physician; when any physician
                            // lacks one, the list is shown and the flow stops before the problem
                            // window opens.
                            boolean todososMedicosPossuemCbos = verificarSeTodosOsMedicosPossuemCbos(requisicoes);
                            if (!todososMedicosPossuemCbos) {
                                buttonEletronico.setEnabled(true);
                                return;
                            }
                            janelaBPA = new JanelaProblemasFaturamentoEletronicoBPA(Laboratorio.getInstancia(), acessoAlterarTodosCamposFatEletronico);
                            janelaBPA.preencheValores(requisicoes, reg, (AbstractFaturamentoEletronico) fat);
                            janelaBPA.setVisible(true);
                            // The removal listener is detached before the model is emptied, so
                            // clearing and refilling the rows does not trigger its side effects.
                            linhas.removeListenerLinhasRemovidas();
                            Object rodape = null;
                            // removeLinha(i--) removes row 0 on every pass, so the loop empties
                            // the model; the last non-requisition row seen, the footer, is kept in
                            // rodape. With three requisitions and a footer it runs four times and
                            // ends with an empty model.
                            for (int i = 0; i < linhas.getRowCount(); i++) {
                                if (!(linhas.getValueAt(i, 1) instanceof DadosFaturamento)) {
                                    rodape = linhas.getValueAt(i, 1);
                                }
                                linhas.removeLinha(i--);
                            }
                            // Refills the model with the requisitions as corrected in the window,
                            // then appends the footer so the total row stays last, which every
                            // footer lookup in this class relies on.
                            ArrayList<DadosFaturamento> requisicoesAtualizadas = janelaBPA.getRequisicoes();
                            for (int i = 0; i < requisicoesAtualizadas.size(); i++) {
                                linhas.adicionaLinha(requisicoesAtualizadas.get(i));
                            }
                            linhas.adicionaLinha(rodape);
                            FuncoesGerais.atualizaModeloFatura(panelDireitoExames);
                            // If problems remain after the window closes, no file is generated and
                            // the button is re-enabled.
                            if (janelaBPA.haProblemas()) {
                                Funcoes.mensagem(ConferenciaFatura.this, "Não é possível gerar o faturamento eletrônico, "
                                        + "pois, ainda há erros a serem corrigidos.", Funcoes.MENSAGEM_AVISO);
                                buttonEletronico.setEnabled(true);
                                return;
                            }
                        } else {
                            // Unlike the BPA window, this window also needs the file version from
                            // the parsed configuration.
                            janela = new JanelaProblemasFaturamentoEletronico(Laboratorio.getInstancia(), acessoAlterarTodosCamposFatEletronico, reg.getValor("versaoArquivo").toString());
                            janela.preencheValores(requisicoes, reg, (AbstractFaturamentoEletronico) fat);
                            janela.setVisible(true);
                            linhas.removeListenerLinhasRemovidas();
                            Object rodape = null;
                            for (int i = 0; i < linhas.getRowCount(); i++) {
                                if (!(linhas.getValueAt(i, 1) instanceof DadosFaturamento)) {
                                    rodape = linhas.getValueAt(i, 1);
                                }
                                linhas.removeLinha(i--);
                            }
                            ArrayList<DadosFaturamento> requisicoesAtualizadas = janela.getRequisicoes();
                            for (int i = 0; i < requisicoesAtualizadas.size(); i++) {
                                linhas.adicionaLinha(requisicoesAtualizadas.get(i));
                            }
                            linhas.adicionaLinha(rodape);
                            FuncoesGerais.atualizaModeloFatura(panelDireitoExames);
                            if (janela.haProblemas()) {
                                Funcoes.mensagem(ConferenciaFatura.this, "Não é possível gerar o faturamento eletrônico, "
                                        + "pois, ainda há erros a serem corrigidos.", Funcoes.MENSAGEM_AVISO);
                                buttonEletronico.setEnabled(true);
                                return;
                            }
                        }
                    }
                    SplashMensagem telaEspera = SplashMensagem.getInstancia(ConferenciaFatura.this);
                    telaEspera.mostrar("Gerando faturamento eletrônico. Aguarde...");
                    // A null list means the protocol sets no situation filter, so every exam
                    // selected for billing is sent.
                    if (situacoes != null) {
                        linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
                        boolean removeuExame = false;
                        if (linhas != null) {
                            boolean remover = false;
                            for (int i = 0; i < linhas.getRowCount(); i++) {
                                if (linhas.getValueAt(i, 1) instanceof DadosFaturamento) {
                                    DadosFaturamento dados = (DadosFaturamento) linhas.getValueAt(i, 1);
                                    ArrayList<DadosExameFaturamento> exames = dados.getExames();
                                    int contagemRemovidos = 0;
                                    for (DadosExameFaturamento exame : exames) {
                                        // An exam is rejected when it is selected for billing and
                                        // its situation is not found in the accepted list (indice
                                        // below 0).
                                        if (exame.getFaturar() && ArraysUtil.indice(situacoes, exame.getSituacaoExame()) < 0) {
                                            // The user is asked once; after a YES every later
                                            // rejected exam is unticked without asking again.
                                            if (!remover) {
                                                remover = Funcoes.mensagem(ConferenciaFatura.this,
                                                        "Alguns exames não podem ser faturados, pois a situação atual do exame não pode "
                                                        + "ser faturada.\nDeseja remover esses exames do faturamento atual?",
                                                        Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION;
                                            }
                                            // A NO on the first rejected exam cancels the whole
                                            // electronic billing, hides the splash and re-enables
                                            // the button.
                                            if (!remover) {
                                                Funcoes.mensagem(ConferenciaFatura.this,
                                                        "O faturamento foi cancelado por não atender às situações exigidas.",
                                                        Funcoes.MENSAGEM_ERRO);
                                                buttonEletronico.setEnabled(true);
                                                telaEspera.apagar();
                                                return;
                                            } else {
                                                // Unticks the exam and recalculates that
                                                // requisition's subtotal right away, so the footer
                                                // recalculation below sees the new subtotals.
                                                exame.setFaturar(false);
                                                removeuExame = true;
                                                contagemRemovidos++;
                                                Calculos.calculaTotalRequisicao(dados);
                                            }
                                        }
                                    }
                                    // Counts only exams removed in this pass: a requisition with 3
                                    // exams that loses all 3 is itself unticked, while one that
                                    // loses 2 of 3 stays billed.
                                    if (contagemRemovidos == exames.size()) {
                                        dados.setFaturar(false);
                                    }
                                }
                            }
                            if (removeuExame) {
                                Statement stCalculo = Conexao.getStatement();
                                try {
                                    JTable tabela = FuncoesGerais.pegaTabela(panelDireitoExames);
                                    // The footer index is rowCount − 1, the last row; the grand
                                    // total is rebuilt from the already recalculated requisitions.
                                    Calculos.calculaTotal(stCalculo, linhas.getRowCount() - 1, tabela, linhas);
                                    tabela.revalidate();
                                    tabela.repaint();
                                } catch (Exception ex) {
                                    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "FaturaExames : 460");
                                } finally {
                                    Conexao.fecharStatement(stCalculo);
                                }
                            }
                            // After any removal the flow stops so the user can check the changed
                            // requisitions and start electronic billing again.
                            if (remover) {
                                Funcoes.mensagem(ConferenciaFatura.this,
                                        "Alguns exames foram desmarcados do faturamento, confira "
                                        + "as requisições antes de continuar.", Funcoes.MENSAGEM_AVISO);
                                FuncoesGerais.repaintTabela(panelDireitoExames);
                                buttonEletronico.setEnabled(true);
                                telaEspera.apagar();
                                return;
                            }
                        }
                    }
                    // Offers to confer before writing the files; gerandoNota true keeps salvar
                    // from showing its own success message and previews, which this flow handles
                    // at its end.
                    if (!faturaConferida) {
                        int resp = Funcoes.mensagem(ConferenciaFatura.this, "Deseja marcar a fatura como conferida?",
                                Funcoes.MENSAGEM_PERGUNTA, true);
                        if (resp == JOptionPane.YES_OPTION) {
                            faturaSalva = salvar(true, true);
                            // On a successful conference the check boxes are hidden and unticked
                            // exams leave the view, the same as after a conference through Salvar.
                            if (faturaSalva) {
                                ((EditorDadosFaturamento) FuncoesGerais.pegaTabela(panelDireitoExames).getDefaultRenderer(Object.class)).setCheckBoxVisivel(false);
                                ((EditorDadosFaturamento) FuncoesGerais.pegaTabela(panelDireitoExames).getDefaultEditor(Object.class)).setCheckBoxVisivel(false);
                                FuncoesGerais.removeExamesDeselecionadosFaturamento(panelDireitoExames);
                                FuncoesGerais.repaintTabela(panelDireitoExames);
                                conferido = true;
                            }
                        }
                    }
                    // Files are only generated for a saved invoice with a code; otherwise the
                    // splash is hidden and nothing is written.
                    if (faturaSalva && !Funcoes.textoVazio(txtFatura.getText())) {
                        Statement st = Conexao.getStatement();
                        try {
                            if (validado) {
                                // Some generators ask for one directory first and write all files
                                // there; the others create the files and ask where to save each
                                // one.
                                if (fat.solicitarDiretorioNoInicio()) {
                                    String path = "";
                                    JFileChooser file = ComponenteFactory.novoJFileChooser();
                                    file.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                                    // Returning here still runs the finally block below, so the
                                    // statement is closed, the splash hidden and the button
                                    // re-enabled.
                                    if (file.showSaveDialog(ConferenciaFatura.this) != JFileChooser.APPROVE_OPTION) {
                                        return;
                                    } else {
                                        path = file.getSelectedFile().getAbsolutePath();
                                        ArrayList<ArquivoFaturamentoEletronico> arquivos = fat.criarArquivo(getTopLevelAncestor(),
                                                Integer.parseInt(txtFatura.getText()), String.valueOf(codigoConvenio), path);
                                        if (arquivos != null && arquivos.size() > 0) {
                                            int contaArquivos = 0;
                                            for (ArquivoFaturamentoEletronico arquivo : arquivos) {
                                                if (!Funcoes.textoVazio(arquivo.getXML())) {
                                                    String extensao = FabricaFaturaEletronica.getExtensaoArquivo(protocolo, xml);
                                                    // The file name is the directory, a slash, the
                                                    // generator's name for the file and, when the
                                                    // protocol defines one, a dot and its extension.
                                                    String nomeArquivo = path + "/" + arquivo.getNome() + (extensao == null ? "" : "." + extensao);
                                                    StringUtil.escreverArquivoTexto(nomeArquivo, arquivo.getXML(), fat.getCodificacaoArquivo());
                                                    // For SLine files are only counted, and one summary
                                                    // message follows the loop; for other protocols each
                                                    // written file gets its own message.
                                                    if (!protocolo.equalsIgnoreCase(SLine.getNomeProtocolo())) {
                                                        Funcoes.mensagem(ConferenciaFatura.this,
                                                                "Arquivo criado com sucesso.\n" + nomeArquivo,
                                                                Funcoes.MENSAGEM_AVISO);
                                                    } else {
                                                        contaArquivos++;
                                                    }
                                                }
                                            }
                                            if (protocolo.equalsIgnoreCase(SLine.getNomeProtocolo())) {
                                                if (contaArquivos == arquivos.size()) {
                                                    Funcoes.mensagem(ConferenciaFatura.this,
                                                            "Arquivo(s) criado(s) com sucesso.",
                                                            Funcoes.MENSAGEM_AVISO);
                                                } else if (contaArquivos == 0) {
                                                    Funcoes.mensagem(ConferenciaFatura.this, "Nenhum arquivo gerado.",
                                                            Funcoes.MENSAGEM_AVISO);
                                                } else {
                                                    Funcoes.mensagem(ConferenciaFatura.this,
                                                            "Não foi possível gerar todos os arquivos.",
                                                            Funcoes.MENSAGEM_AVISO);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    ArrayList<ArquivoFaturamentoEletronico> arquivos = fat.criarArquivo(getTopLevelAncestor(),
                                            Integer.parseInt(txtFatura.getText()), String.valueOf(codigoConvenio), "");
                                    // Resuline files are not saved through a chooser; they are
                                    // written to the names the generator returned.
                                    if (!protocolo.equalsIgnoreCase(Resuline.getNomeProtocolo())) {
                                        if (arquivos != null && arquivos.size() > 0) {
                                            int contaArquivos = 0;
                                            for (ArquivoFaturamentoEletronico arquivo : arquivos) {
                                                // A file is offered for saving when it has text or a
                                                // non-empty byte content.
                                                if (!Funcoes.textoVazio(arquivo.getXML())
                                                        || (arquivo.getConteudo() != null && arquivo.getConteudo().length > 0)) {
                                                    JFileChooser file = ComponenteFactory.novoJFileChooser();
                                                    String extensao = FabricaFaturaEletronica.getExtensaoArquivo(protocolo, xml);
                                                    if (extensao != null) {
                                                        file.setFileFilter(ComponenteFactory.novoFileFilter("Arquivos de Faturamento", extensao));
                                                    }
                                                    // Pre-fills the chooser with the generator's file
                                                    // name; when the protocol has an extension only
                                                    // matching files are listed.
                                                    file.setSelectedFile(new File(arquivo.getNome()));
                                                    if (file.showSaveDialog(ConferenciaFatura.this) == JFileChooser.APPROVE_OPTION) {
                                                        String path = null;
                                                        if (extensao != null) {
                                                            // With a known extension the chosen path goes
                                                            // through concatenarExtensao with that extension, so
                                                            // the saved file carries it.
                                                            path = StringUtil.concatenarExtensao((file.getSelectedFile().getAbsolutePath()), "." + extensao);
                                                        } else {
                                                            path = file.getSelectedFile().getAbsolutePath();
                                                        }
                                                        // Text content is written with the generator's
                                                        // encoding; otherwise the raw bytes are written as
                                                        // they are.
                                                        if (!Funcoes.textoVazio(arquivo.getXML())) {
                                                            StringUtil.escreverArquivoTexto(path, arquivo.getXML(), fat.getCodificacaoArquivo());
                                                        } else {
                                                            StringUtil.escreverArquivo(path, arquivo.getConteudo());
                                                        }
                                                        if (!protocolo.equalsIgnoreCase(SLine.getNomeProtocolo())) {
                                                            Funcoes.mensagem(ConferenciaFatura.this,
                                                                    "Arquivo criado com sucesso.\n" + path,
                                                                    Funcoes.MENSAGEM_AVISO);
                                                        } else {
                                                            contaArquivos++;
                                                        }
                                                    }
                                                }
                                            }
                                            if (protocolo.equalsIgnoreCase(SLine.getNomeProtocolo())) {
                                                if (contaArquivos == arquivos.size()) {
                                                    Funcoes.mensagem(ConferenciaFatura.this,
                                                            "Arquivo(s) criado(s) com sucesso.",
                                                            Funcoes.MENSAGEM_AVISO);
                                                } else if (contaArquivos == 0) {
                                                    Funcoes.mensagem(ConferenciaFatura.this,
                                                            "Nenhum arquivo gerado.",
                                                            Funcoes.MENSAGEM_AVISO);
                                                } else {
                                                    Funcoes.mensagem(ConferenciaFatura.this,
                                                            "Não foi possível gerar todos os arquivos.",
                                                            Funcoes.MENSAGEM_AVISO);
                                                }
                                            }
                                        }
                                    } else {
                                        // For Resuline the file name decides the format: a name
                                        // containing "xml" is written as text, one containing
                                        // "pdf" as bytes; any other file is counted without being
                                        // written.
                                        if (arquivos != null && arquivos.size() > 0) {
                                            int contaArquivos = 0;
                                            for (ArquivoFaturamentoEletronico arquivo : arquivos) {
                                                if (!Funcoes.textoVazio(arquivo.getXML()) || arquivo.getConteudo() != null) {
                                                    if (arquivo.getNome().contains("xml")) {
                                                        StringUtil.escreverArquivoTexto(arquivo.getNome(), arquivo.getXML(), fat.getCodificacaoArquivo());
                                                    } else if (arquivo.getNome().contains("pdf")) {
                                                        File file = new File(arquivo.getNome());
                                                        FileOutputStream fileWriter = new FileOutputStream(file);
                                                        fileWriter.write(arquivo.getConteudo());
                                                        fileWriter.close();
                                                        System.gc();
                                                    }
                                                    contaArquivos++;
                                                }
                                            }
                                            if (protocolo.equalsIgnoreCase(Resuline.getNomeProtocolo())) {
                                                if (contaArquivos == arquivos.size()) {
                                                    Funcoes.mensagem(ConferenciaFatura.this,
                                                            "Arquivo(s) criado(s) com sucesso.",
                                                            Funcoes.MENSAGEM_AVISO);
                                                } else if (contaArquivos == 0) {
                                                    Funcoes.mensagem(ConferenciaFatura.this,
                                                            "Nenhum arquivo gerado.",
                                                            Funcoes.MENSAGEM_AVISO);
                                                } else {
                                                    Funcoes.mensagem(ConferenciaFatura.this, "Não foi possível gerar todos os arquivos.", Funcoes.MENSAGEM_AVISO);
                                                }
                                            }
                                        }
                                    }
                                    // For SantaCasaMiguelopolis a success message names the first
                                    // generated file, when it has a name.
                                    if (arquivos != null && arquivos.size() > 0 && !StringUtil.isEmpty(arquivos.get(0).getNome()) && protocolo.equalsIgnoreCase(SantaCasaMiguelopolis.getNomeProtocolo())) {
                                        Funcoes.mensagem(ConferenciaFatura.this, "Arquivo criado com sucesso.\n" + arquivos.get(0).getNome(), Funcoes.MENSAGEM_AVISO);
                                    }
                                }
                            } else {
                                Funcoes.mensagem(ConferenciaFatura.this, "O convênio selecionado não está habilitado para criar arquivos de faturamento", Funcoes.MENSAGEM_ERRO);
                            }
                        } catch (Exception ex) {
                            ErrorLogger.mostraMensagem(ConferenciaFatura.this, ex.getMessage(), ex.getStackTrace(), "ConferenciaFatura (261)");
                        } finally {
                            Conexao.fecharStatement(st);
                            telaEspera.apagar();
                            buttonEletronico.setEnabled(true);
                        }
                    } else {
                        telaEspera.apagar();
                    }
                    // Only after a conference made in this flow: when previews are enabled and the
                    // invoice has none yet, the previews window opens with the footer total.
                    if (conferido) {
                        ArrayList<ReceberPagarVO> listaPreviasFaturamento = null;
                        try {
                            listaPreviasFaturamento =
                                    new FaturaReceberPagarService().getListaPreviasFaturamento(Variaveis.filialPadrao,
                                    String.valueOf(txtFatura.getText()));
                        } catch (ThreadDaoException e1) {
                            ErrorLogger.mostraMensagem(ConferenciaFatura.this, "Não foi possível carregar lista de prévias de recebimento do faturamento.\n" + e1.getMessage(), e1.getStackTrace());
                            return;
                        }
                        DadosTotalGeral total = null;
                        TableModel modeloFatura = FuncoesGerais.pegaTabela(panelDireitoExames).getModel();
                        // The grand total lives in column 0 of the last row; if that row is not
                        // the footer, previews are not offered.
                        if (!(modeloFatura.getValueAt(modeloFatura.getRowCount() - 1, 0) instanceof DadosTotalGeral)) {
                            Funcoes.mensagem(ConferenciaFatura.this, "Não foi possível obter dados para faturamento", Funcoes.MENSAGEM_ERRO);
                            return;
                        }
                        total = (DadosTotalGeral) modeloFatura.getValueAt(modeloFatura.getRowCount() - 1, 0);
                        if (ParametrosGerais.isGerarPreviasFaturamento() && (listaPreviasFaturamento == null || listaPreviasFaturamento.size() == 0)) {
                            invocaTelaGeracaoPreviasFaturamento(codigoConvenio, total.getTotal().doubleValue());
                        }
                    }
                } else {
                    // Reached when the covenant was not found, its configuration did not validate,
                    // or the generator could not be created.
                    Funcoes.mensagem(ConferenciaFatura.this,
                            "O faturamento eletrônico não pode ser concluído pois não existe uma configuração para o convênio",
                            Funcoes.MENSAGEM_ERRO);
                }
            }
        });
        buttonImprimir.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The caption tells the user whether the grouped layout will be printed, matching
                // the flag passed to imprimirFatura.
                itemImprimirFatura.setText(imprimirAgrupada ? "Fatura agrupada" : "Fatura");
                menuImprimir.show(panelBotoesD, buttonImprimir.getX(), buttonImprimir.getY() + buttonImprimir.getHeight());
            }
        });
        itemAdicional.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Applies only when the model exists and its last row is the footer; the value
                // dialog edits the footer's additional amount, and the label is refreshed from the
                // footer's new total.
                LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
                if (linhas != null && linhas.getValueAt(linhas.getRowCount() - 1, 0) instanceof DadosTotalGeral) {
                    DadosTotalGeral dados = (DadosTotalGeral) linhas.getValueAt(linhas.getRowCount() - 1, 0);
                    FuncoesGerais.mudaValor((Frame) getTopLevelAncestor(), FuncoesGerais.ADICIONAL, dados);
                    FuncoesGerais.repaintTabela(panelDireitoExames);
                    atualizaLabelValorRestante(((DadosTotalGeral) linhas.getValueAt(linhas.getRowCount() - 1, 0)).getTotal().doubleValue());
                    faturaSalva = false;
                }
            }
        });
        itemDesconto.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
                if (linhas != null && linhas.getValueAt(linhas.getRowCount() - 1, 0) instanceof DadosTotalGeral) {
                    DadosTotalGeral dados = (DadosTotalGeral) linhas.getValueAt(linhas.getRowCount() - 1, 0);
                    // Same flow as the additional amount, for the discount.
                    FuncoesGerais.mudaValor((Frame) getTopLevelAncestor(), FuncoesGerais.DESCONTO, dados);
                    FuncoesGerais.repaintTabela(panelDireitoExames);
                    atualizaLabelValorRestante(
                            ((DadosTotalGeral) linhas.getValueAt(linhas.getRowCount() - 1, 0)).
                            getTotal().doubleValue());
                    faturaSalva = false;
                }
            }
        });
        itemDespesas.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
                if (linhas != null && linhas.getValueAt(linhas.getRowCount() - 1, 0) instanceof DadosTotalGeral) {
                    DadosTotalGeral dados = (DadosTotalGeral) linhas.getValueAt(linhas.getRowCount() - 1, 0);
                    // Same flow as the additional amount, for collection costs.
                    FuncoesGerais.mudaValor((Frame) getTopLevelAncestor(), FuncoesGerais.DESPESAS, dados);
                    FuncoesGerais.repaintTabela(panelDireitoExames);
                    atualizaLabelValorRestante(
                            ((DadosTotalGeral) linhas.getValueAt(linhas.getRowCount() - 1, 0)).
                            getTotal().doubleValue());
                    faturaSalva = false;
                }
            }
        });
        itemMensagem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
                if (linhas != null && linhas.getValueAt(linhas.getRowCount() - 1, 0) instanceof DadosTotalGeral) {
                    DadosTotalGeral dados = (DadosTotalGeral) linhas.getValueAt(linhas.getRowCount() - 1, 0);
                    // The message is kept on the footer and written to fat_mensagem by salvar;
                    // cancelling the dialog leaves it unchanged, yet the invoice is still flagged
                    // as unsaved.
                    AlterarMensagem msg = new AlterarMensagem((Frame) getTopLevelAncestor());
                    msg.setMensagem(dados.getMensagem());
                    msg.setVisible(true);
                    if (msg.isOK()) {
                        dados.setMensagem(msg.getMensagem());
                    }
                    FuncoesGerais.repaintTabela(panelDireitoExames);
                    faturaSalva = false;
                }
            }
        });
        itemDataFatura.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                alterarDataFatura();
            }
        });
        itemVisualizarResultado.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens previous results for the selected requisition; the cast assumes the
                // selected row is a requisition row.
                Integer linha = FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames);
                if (linha > -1) {
                    LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
                    int codigoRequisicao = ((DadosFaturamento) linhas.getValueAt(linha, 1)).getRequisicao();
                    String codigoFilial = String.valueOf(((DadosFaturamento) linhas.getValueAt(linha, 1)).getCodigoFilial());
                    String nomePaciente = ((DadosFaturamento) linhas.getValueAt(linha, 1)).getNomePaciente();
                    DialogoResultadosAnteriores dialogo = DialogoResultadosAnteriores.novaInstancia(getTopLevelAncestor());
                    if (dialogo != null) {
                        boolean mostrar = false;
                        // A general parameter chooses between searching the patient's copies
                        // across branches and searching the selected requisition alone.
                        if (ParametrosGerais.isPesquisarAnterioresAutocopiaPaciente()) {
                            mostrar = dialogo.setRequisicaoAutocopia((Window) getTopLevelAncestor(), codigoFilial, nomePaciente, String.valueOf(codigoRequisicao));
                        } else {
                            mostrar = dialogo.setRequisicao((Window) getTopLevelAncestor(), codigoFilial, nomePaciente, String.valueOf(codigoRequisicao));
                        }
                        if (mostrar) {
                            dialogo.setVisible(true);
                        }
                    }
                }
            }
        });
        itemDeveGuia.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                marcarDesmarcarPedidoGuia();
            }
        });
        itemAlterarValor.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
                int linha = FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames);
                // Works only on a selected requisition row; after the value dialog confirms, the
                // requisition subtotal and then the footer total are recalculated before the table
                // and label refresh.
                if (linhas != null && linha > -1 && linhas.getValueAt(linha, 1) instanceof DadosFaturamento) {
                    TelaAlterarValor tela = new TelaAlterarValor((Frame) getTopLevelAncestor());
                    DadosFaturamento fat = ((DadosFaturamento) linhas.getValueAt(linha, 1));
                    tela.setDadosFaturamento(fat);
                    tela.setVisible(true);
                    if (tela.ok()) {
                        Statement st = Conexao.getStatement();
                        try {
                            Calculos.calculaTotalRequisicao(fat);
                            Calculos.calculaTotal(st, linhas.getRowCount() - 1,
                                    FuncoesGerais.pegaTabela(panelDireitoExames), linhas);
                            atualizaLabelValorRestante(((DadosTotalGeral) linhas.getValueAt(linhas.getRowCount() - 1, 0)).getTotal().doubleValue());
                            FuncoesGerais.repaintTabela(panelDireitoExames);
                            faturaSalva = false;
                        } catch (Exception ex) {
                            ErrorLogger.mostraMensagem(ConferenciaFatura.this, ex.getMessage(), ex.getStackTrace(), "ConferenciaFatura");
                        }
                        Conexao.fecharStatement(st);
                    }
                }
            }
        });
        itemDeveGuiaExame.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                marcarDesmarcarExameSemGuia();
            }
        });
        itemAlterarGuiaExames.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                alterarGuiaExames();
            }
        });
        itemAlterarVencimentoFatura.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Reads the footer's due date, lets the user change it in a modal dialog, and
                // writes the footer back to the last row; salvar later stores it in fat_dtvenc.
                DadosTotalGeral total = null;
                LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
                if (linhas != null && linhas.getValueAt(linhas.getRowCount() - 1, 0) instanceof DadosTotalGeral) {
                    total = (DadosTotalGeral) linhas.getValueAt(linhas.getRowCount() - 1, 0);
                }
                if (total != null) {
                    AlterarVencimentoFatura alterar = new AlterarVencimentoFatura(Laboratorio.getInstancia(), total.getVencimento());
                    alterar.setVisible(true);
                    if (alterar.isOk()) {
                        total.setVencimento(alterar.getVencimento());
                        linhas.setValueAt(total, linhas.getRowCount() - 1, 0);
                        faturaSalva = false;
                        FuncoesGerais.repaintTabela(panelDireitoExames);
                    }
                }
            }
        });
        itemImprimirGuiaSelecionada.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Guide and result printing run on their own named threads so the Swing thread is
                // not blocked while printing.
                new Thread("Impressão de guia - Evtevex") {

                    @Override
                    public void run() {
                        imprimirGuia(false, 0);
                    }
                }.start();
            }
        });
        itemImprimirTodasGuias.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                new Thread("Impressão de guia - Evtevex") {

                    @Override
                    public void run() {
                        imprimirGuia(true, 0);
                    }
                }.start();
            }
        });
        itemImprimirResultadoSelecionado.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                new Thread("Impressão de resultado - Evtevex") {

                    @Override
                    public void run() {
                        imprimirResultado(false);
                    }
                }.start();
            }
        });
        itemImprimirTodosResultados.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                new Thread("Impressão de resultado - Evtevex") {

                    @Override
                    public void run() {
                        // showOptionDialog returns the index of the chosen option, so "Sim" is 0,
                        // which equals OK_OPTION; "Não" is preselected, and closing the dialog
                        // returns -1 and prints nothing.
                        int confirmacao = JOptionPane.showOptionDialog(ConferenciaFatura.this, "Serão "
                                + "impressos os resultados de todas as requisições da fatura.\nDeseja continuar?",
                                "Confirma Impressão", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, ImagemUtils.carregaImagemEvtevex("dialog_question.gif"),
                                new Object[]{"Sim", "Não"}, "Não");
                        if (confirmacao == JOptionPane.OK_OPTION) {
                            imprimirResultado(true);
                        }
                    }
                }.start();
            }
        });
        itemImprimirGuiaExameSelecionada.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                new Thread("Impressão de guia - Evtevex") {

                    @Override
                    public void run() {
                        imprimirGuia(false, 1);
                    }
                }.start();
            }
        });
        itemImprimirTodasGuiasExames.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                new Thread("Impressão de guia - Evtevex") {

                    @Override
                    public void run() {
                        imprimirGuia(true, 1);
                    }
                }.start();
            }
        });
        buttonNotasAssociadas.setMnemonic('o');
        buttonNotasAssociadas.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Shows the tax invoices loaded by the last montaPanelValorRestanteFaturar call.
                DialogAssociacoes.invocaTela((Window) getTopLevelAncestor(), listaAssociacoes);
            }
        });
    }

    /**
     * Collects one entry per physician CRM among requisitions whose CBO text is empty and, when
     * there is at least one, shows them in an error list and returns false so the BPA flow stops.
     */
    protected boolean verificarSeTodosOsMedicosPossuemCbos(
            ArrayList<DadosFaturamento> requisicoes) {

        HashMap<String, String> medicosSemCBOS = new HashMap<String, String>();

        for (DadosFaturamento requisicao : requisicoes) {

            String crmDoMedico = requisicao.getCRMMedico();
            String ufDoMedico = requisicao.getUFMedico();
            String nomeDoMedico = requisicao.getNomeMedico();
            String xmlDoCbo = requisicao.getXmlCbo();

            // Keyed by CRM, so a physician on several requisitions is listed once, with the UF and
            // name from the first requisition found.
            if (Funcoes.textoVazio(xmlDoCbo) && !medicosSemCBOS.containsKey(crmDoMedico)) {
                medicosSemCBOS.put(crmDoMedico,
                        crmDoMedico + " - " + ufDoMedico + " - " + nomeDoMedico);
            }
        }
        if (!medicosSemCBOS.isEmpty() && null != medicosSemCBOS) {

            VisualizaErrosBPA.novaInstancia(Laboratorio.getInstancia(),
                    "Médicos sem CBOS informado.", medicosSemCBOS,
                    true);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Método usado para obter as requisições que foram desmarcadas para faturar e retornar o codigo da requisição.
     * Esse código da requisição será usado para remover o registro associado a requisição da tabela FaturaRequisicao.
     *
     * @return código da requisição da fatura que foi desmarcado para faturar.
     */
    private String getCodigosRequisicoesRemovidas() {
        LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
        ArrayList<String> requisicoes = new ArrayList<String>();
        // Row scan: a requisition unticked as a whole adds its code. For example, unticked
        // requisitions 10 and 12 give "10,12", which salvar puts into an SQL IN list.
        for (int i = 0; i < linhas.getRowCount(); i++) {
            if (linhas.getValueAt(i, 1) instanceof DadosFaturamento) {
                DadosFaturamento dadosFatura = (DadosFaturamento) linhas.getValueAt(i, 1);
                if (!dadosFatura.getFaturar()) {
                    requisicoes.add(String.valueOf(dadosFatura.getRequisicao()));
                }
            }
        }
        if (requisicoes.isEmpty()) {
            return null;
        } else {
            return StringUtil.implode(requisicoes.toArray(new String[requisicoes.size()]), ",");
        }
    }

    /**
     * Both modes first call the validation with false to collect configuration errors, and only
     * when the list stays empty call it again with true; printing also flags the invoice as
     * unsaved.
     */
    private void imprimirGuia(boolean imprimirTodas, int tipoGuia) {
        // tipo guia --> 0 para guia, 1 para guia de exames solicitados
        LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
        List<String> errosGeracao = new ArrayList<String>();
        if (imprimirTodas) {
            ImprimirGuia.validarImprimirGuias(tipoGuia, linhas, errosGeracao, false, this);
            if (!errosGeracao.isEmpty()) {
                // Errors are shown in an error list instead of printing; the dialog is disposed
                // once novaInstancia returns.
                VisualizaErros ve = VisualizaErros.novaInstancia(getTopLevelAncestor(),
                        "Configurações incorretas para imprimir as guias verifique!", errosGeracao);
                if (ve != null) {
                    ve.dispose();
                }
            } else {
                ImprimirGuia.validarImprimirGuias(tipoGuia, linhas, errosGeracao, true, this);
            }
            FuncoesGerais.repaintTabela(panelDireitoExames);
        } else {
            // In this branch imprimirTodas is false, so the selected row is used; a missing
            // selection or a non-requisition row only shows a warning.
            Integer linha = imprimirTodas ? null : FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames);
            if (linhas != null && linha > -1 && linhas.getValueAt(linha, 1) instanceof DadosFaturamento) {
                ImprimirGuia.validarImprimirGuia(tipoGuia, linhas, errosGeracao, false, this, linha);
                if (!errosGeracao.isEmpty()) {
                    VisualizaErros ve = VisualizaErros.novaInstancia(getTopLevelAncestor(),
                            "Configurações incorretas para imprimir as guias verifique!", errosGeracao);
                    if (ve != null) {
                        ve.dispose();
                    }
                } else {
                    ImprimirGuia.validarImprimirGuia(tipoGuia, linhas, errosGeracao, true, this, linha);
                }
                FuncoesGerais.repaintTabela(panelDireitoExames, linha);
            } else {
                Funcoes.mensagem(ConferenciaFatura.this, "Nenhuma requisição selecionada.", Funcoes.MENSAGEM_AVISO);
            }
        }
        faturaSalva = false;
    }

    /**
     * Prints results either for every requisition still selected for billing, or for the selected
     * requisition after the user picks which of its exams to include.
     */
    private void imprimirResultado(boolean imprimirTodos) {
        LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
        if (imprimirTodos) {
            // Unticked requisitions are skipped; an SQL failure on one requisition is reported and
            // the loop moves on to the next.
            for (int i = 0; i < linhas.getRowCount(); i++) {
                if (linhas.getValueAt(i, 1) instanceof DadosFaturamento
                        && ((DadosFaturamento) linhas.getValueAt(i, 1)).getFaturar()) {
                    int codigoRequisicao = ((DadosFaturamento) linhas.getValueAt(i, 1)).getRequisicao();
                    String codigoFilial = String.valueOf(((DadosFaturamento) linhas.getValueAt(i, 1)).getCodigoFilial());
                    try {
                        RetornoImpressaoResultados retorno =
                                ImpressaoResultados.imprimirExames(impressoraSelecionada, getTopLevelAncestor(),
                                codigoFilial, String.valueOf(codigoRequisicao), true, false, false);
                        // The first print's chosen printer is kept in the static field, so the
                        // later prints in this loop reuse it.
                        if (Funcoes.textoVazio(impressoraSelecionada)) {
                            impressoraSelecionada = retorno.getImpressoraSelecionada();
                        }
                    } catch (SQLException ex) {
                        ErrorLogger.mostraMensagem(ConferenciaFatura.this, ex.getMessage(), ex.getStackTrace(), "ConferenciaFatura (1879)");
                    }
                }
            }
            FuncoesGerais.repaintTabela(panelDireitoExames);
        } else {
            Integer linha = imprimirTodos ? null : FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames);
            if (linhas != null && linha > -1 && linhas.getValueAt(linha, 1) instanceof DadosFaturamento
                    && ((DadosFaturamento) linhas.getValueAt(linha, 1)).getFaturar()) {
                ArrayList<DadosExameFaturamento> exames = null;
                ArrayList<String> arrayExames = null;
                ArrayList<String> arrayMateriais = null;
                DadosFaturamento dados = (DadosFaturamento) linhas.getValueAt(linha, 1);
                try {
                    // Reuses the "exams not to bill" dialog retitled for selection; the exams it
                    // returns as unticked are the ones left out of the print, and cancelling stops
                    // here.
                    ExamesNaoFaturar examesNaoFaturar = ExamesNaoFaturar.getNovaInstancia(getTopLevelAncestor());
                    examesNaoFaturar.setTitle("Selecionar exames");
                    examesNaoFaturar.setExames(String.valueOf(dados.getCodigoFilial()), dados.getExames());
                    examesNaoFaturar.setVisible(true);
                    if (!examesNaoFaturar.isOK()) {
                        return;
                    }
                    exames = examesNaoFaturar.getExamesDesmarcados();
                } catch (Exception e) {
                    Funcoes.mensagem(ConferenciaFatura.this, "Não foi possível selecionar os exames para impressão", Funcoes.MENSAGEM_ERRO);
                    return;
                }
                // Builds parallel code and material arrays from the exams not unticked, using the
                // parent exam for grouped exams. With exams A, B and C and B unticked, the arrays
                // hold A and C; when every exam is unticked both stay null.
                if (exames != null) {
                    for (int i = 0; i < dados.getExamesCount(); i++) {
                        DadosExameFaturamento auxExame = dados.getExame(i);
                        if (!exames.contains(auxExame)) {
                            if (arrayExames == null) {
                                arrayExames = new ArrayList<String>();
                            }
                            if (arrayMateriais == null) {
                                arrayMateriais = new ArrayList<String>();
                            }
                            arrayExames.add(auxExame.getExamePai() != null ? auxExame.getExamePai().getCodigo() : auxExame.getCodigoExame());
                            arrayMateriais.add(String.valueOf(auxExame.getExamePai() != null ? auxExame.getExamePai().getMaterial() : auxExame.getCodigoMaterial().intValue()));
                        }
                    }
                }
                int codigoRequisicao = ((DadosFaturamento) linhas.getValueAt(linha, 1)).getRequisicao();
                String codigoFilial = String.valueOf(((DadosFaturamento) linhas.getValueAt(linha, 1)).getCodigoFilial());
                try {
                    RetornoImpressaoResultados retorno =
                            ImpressaoResultados.imprimirExames(impressoraSelecionada, getTopLevelAncestor(),
                            codigoFilial, String.valueOf(codigoRequisicao), true,
                            ParametrosGerais.getConferencia(), null, arrayExames != null ? arrayExames.toArray(new String[arrayExames.size()]) : null,
                            arrayMateriais != null ? arrayMateriais.toArray(new String[arrayMateriais.size()]) : null,
                            false, "", false, false, null, false, "", false, false, false);
                    if (Funcoes.textoVazio(impressoraSelecionada)) {
                        impressoraSelecionada = retorno.getImpressoraSelecionada();
                    }
                } catch (SQLException ex) {
                    ErrorLogger.mostraMensagem(ConferenciaFatura.this, ex.getMessage(), ex.getStackTrace(), "ConferenciaFatura (1896)");
                }
                FuncoesGerais.repaintTabela(panelDireitoExames, linha);
            } else {
                Funcoes.mensagem(ConferenciaFatura.this, "Nenhuma requisição selecionada para impressão.", Funcoes.MENSAGEM_AVISO);
            }
        }
        faturaSalva = false;
    }

    /**
     * Clears the screen and enters editing mode; called on startup through invokeLater and by the
     * Novo button.
     */
    private void novo() {
        limpaCampos();
        status = 2;
        controlaCampos();
        ScreenUtil.requisitarFoco(txtFatura);
    }

    /**
     * Resets the flags, the loaded table, the observation blink and the remaining value; the three
     * pending-change lists are left as they are.
     */
    private void limpaCampos() {
        Laboratorio.getInstancia().setInterromperInfoRequisicao(false);
        txtFatura.clear();
        faturaSalva = false;
        faturaConferida = false;
        notaFiscalAssociada = false;
        imprimirAgrupada = false;
        panelDireitoExames.removeAll();
        panelDireitoValorRestanteFaturar.removeAll();
        panelDireitoExames.repaint();
        panelDireitoValorRestanteFaturar.repaint();
        panelDireitoObs.setVisible(false);
        chamaAtencao.stop();
        codigoConvenio = null;
        valorRestanteFatura = BigDecimal.ZERO;
        if (listaAssociacoes != null) {
            listaAssociacoes.clear();
        }
    }

    /**
     * Derives every button's state from status, executandoBusca, faturaConferida and whether a
     * table with rows is loaded. For example, in status 2 with an unconferred invoice loaded,
     * Salvar, Cancelar, Imprimir, Eletrônico and Opções are enabled while the filter is locked;
     * once conferred, Salvar, Cancelar and Opções turn off and Novo turns on.
     */
    private void controlaCampos() {
        boolean habilita = status == 2;
        // A table exists only after BuscaFatura has placed one; until then the filter stays
        // editable.
        boolean faturaCarregada = FuncoesGerais.pegaTabela(panelDireitoExames) == null ? false
                : FuncoesGerais.pegaTabela(panelDireitoExames).getModel().getRowCount() > 0;
        txtFatura.setEnabled(habilita && !executandoBusca && !faturaCarregada);
        buttonFatura.setEnabled(habilita && !executandoBusca && !faturaCarregada);
        buttonConsultar.setEnabled(habilita && !executandoBusca && !faturaCarregada);
        buttonNovo.setEnabled((!habilita && !executandoBusca) || faturaConferida);
        buttonSalvar.setEnabled(habilita && !faturaConferida && !executandoBusca && faturaCarregada);
        buttonCancelar.setEnabled(habilita && !executandoBusca && !faturaConferida);
        buttonImprimir.setEnabled(habilita && !executandoBusca && faturaCarregada);
        buttonFechar.setEnabled(!habilita && !executandoBusca);
        buttonOpcoes.setEnabled(habilita && !faturaConferida && !executandoBusca);
        buttonEletronico.setEnabled(habilita && !executandoBusca && faturaCarregada);
        boolean temValorRestante = true;
        // With no invoice code or no known value the tax-invoice item stays enabled; otherwise it
        // is enabled only while something is left to invoice.
        if (!Funcoes.textoVazio(txtFatura.getText()) && valorRestanteFatura != null) {
            temValorRestante = valorRestanteFatura.doubleValue() > 0d;
        }
        itemImprimirNota.setEnabled(habilita && temValorRestante && !executandoBusca);
    }

    /**
     * Access code of the screen itself, exposed statically to callers outside this class.
     */
    public static Long getModuloAcesso() {
        return Long.parseLong("0600200200");
    }

    /**
     * F2 in the invoice field opens the invoice search, the same as the search button.
     */
    @Override
    public void pressioneiF2() {
        if (txtFatura.hasFocus()) {
            buttonFatura.doClick();
        }
    }

    /**
     * Starts BuscaFatura to fill the exam table in the background, then, on the calling thread,
     * reads the grouped flag, the conference and tax-invoice status and the covenant observations,
     * and refreshes the remaining value.
     */
    private void pesquisaFaturamento() {
        // A non-numeric code stops the search before anything is cleared.
        if (!Funcoes.isNumeric(txtFatura.getText())) {
            Funcoes.mensagem(ConferenciaFatura.this, "Código da fatura não informado", Funcoes.MENSAGEM_ERRO);
            txtFatura.grabFocus();
            return;
        }
        buttonConsultar.setEnabled(false);
        panelDireitoExames.removeAll();
        panelDireitoExames.setLayout(null);
        // Raised before the search starts; limpaCampos and Fechar clear it again.
        Laboratorio.getInstancia().setInterromperInfoRequisicao(true);
        BuscaFatura consulta = new BuscaFatura((Frame) getTopLevelAncestor(),
                panelDireitoExames, buttonConsultar, true, true, itemCheckVerificarNaoConferidos.isSelected(),
                this);
        consulta.setRequisicoesSemPedidoGuia(requisicoesSemPedidoGuia);
        consulta.setPararSeConferida(false);
        consulta.setCodigoFatura(txtFatura.getText());
        consulta.setAtualizaLabelValorRestante(labelValorRestante);
        // Registers this screen so threadIniciada and threadFinalizada lock and unlock the buttons
        // around the search.
        consulta.addThreadListener(this);
        consulta.start();
        // Any active row joined to a covenant with con_faturaagrupada true turns grouped printing
        // on; the flag is not cleared here, so it relies on limpaCampos having reset it.
        if (!Funcoes.textoVazio(txtFatura.getText())) {
            StringBuilder buf = new StringBuilder();
            buf.append("select a.con_codigo from fatura a ");
            buf.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
            buf.append("where a.fil_codigo = ");
            buf.append(Variaveis.filialPadrao);
            buf.append(" and a.fat_codigo = ");
            buf.append(txtFatura.getText());
            buf.append(" and a.fat_datacancelamento is null ");
            buf.append(" and b.con_faturaagrupada = true ");
            Statement st = Conexao.getStatement();
            try {
                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    imprimirAgrupada = true;
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(ConferenciaFatura.this, e.getMessage(), e.getStackTrace(), "ConferenciaFatura (748)");
            } finally {
                Conexao.fecharStatement(st);
            }
        }
        if (!Funcoes.textoVazio(txtFatura.getText())) {
            StringBuilder buf = new StringBuilder();
            buf.append(" select fat.fat_dtconferencia ");
            buf.append("       ,nfi.nfi_situacao ");
            buf.append("       ,nfi.nfi_numerorps ");
            buf.append("       ,nfi.con_codigo ");
            buf.append("   from fatura fat ");
            buf.append("   left join faturanotafiscal fnf on fat.fil_codigo = fnf.fil_codigo and fat.fat_codigo = fnf.fat_codigo ");
            buf.append("   left join notafiscal nfi on fnf.fil_codigo = nfi.fil_codigo and fnf.nfi_codigo = nfi.nfi_codigo ");
            // Only tax invoices matching the listed situation codes join; any other invoice leaves
            // the nfi columns null, as if no invoice were linked.
            buf.append("         and ((nfi.nfi_numerorps IS NULL and nfi.nfi_situacao IN ('A', 'I')) ");
            buf.append("         or   (nfi.nfi_numerorps IS NOT NULL and nfi.nfi_situacao IN ('X', 'A', 'N', 'O', 'R')))");
            buf.append("  where fat.fil_codigo = ").append(Variaveis.filialPadrao);
            buf.append("    and fat.fat_codigo = ").append(txtFatura.getText());
            Statement st = Conexao.getStatement();
            try {
                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    // Conference and linked-invoice state are read from the first row only.
                    if (!DBUtil.campoNull(rs.getString("fat_dtconferencia"))) {
                        faturaConferida = true;
                    } else {
                        faturaConferida = false;
                    }
                    if (DBUtil.campoNull(rs.getString("nfi_situacao")) &&
                            DBUtil.campoNull(rs.getString("nfi_numerorps"))) {
                        notaFiscalAssociada = false;
                    } else {
                        notaFiscalAssociada = true;
                    }
                    // Walks all rows and keeps the last non-null con_codigo, so with several
                    // linked invoices the covenant of the last one read wins; with none the field
                    // stays null.
                    do {
                        if (!DBUtil.campoNull(rs.getString("con_codigo"))) {
                            codigoConvenio = rs.getInt("con_codigo");
                        }
                    } while (rs.next());
                } else {
                    faturaConferida = false;
                    notaFiscalAssociada = false;
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(ConferenciaFatura.this, e.getMessage(), e.getStackTrace(), "ConferenciaFatura (748)");
            } finally {
                Conexao.fecharStatement(st);
            }
        }
        StringBuilder bui = new StringBuilder();
        bui.append(" select distinct con.con_codigo, con.con_observ ");
        bui.append("   from convenios con ");
        bui.append("   join requisicao req on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
        // Gathers observations from every covenant that has requisitions in this invoice,
        // separated by a blank line, so an invoice mixing covenants shows all their notes.
        bui.append("   join faturarequisicao fre on fre.fil_kodigo = req.fil_codigo and fre.req_codigo = req.req_codigo ");
        bui.append("  where fre.fil_codigo = ").append(Variaveis.filialPadrao);
        bui.append("    and fre.fat_codigo = ").append(txtFatura.getText());
        StringBuilder buf = new StringBuilder();
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = Conexao.executeQuery(st, bui);
            bui.setLength(0);
            while (rs.next()) {
                if (!Funcoes.textoVazio(rs.getString("con_observ"))) {
                    buf.append(rs.getString("con_observ")).append("\n\n");
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar as observações dos convênios.\n" + e.getMessage(), e.getStackTrace());
        } finally {
            Conexao.fecharStatement(st);
        }
        // With any observation text the box is shown, scrolled to the top and its title starts
        // blinking; otherwise it stays hidden.
        if (buf.length() > 0) {
            textObs.setText(buf.toString());
            ScreenUtil.posicionaTextoTopo(textObs);
            panelDireitoObs.setVisible(true);
            chamaAtencao.start();
        } else {
            panelDireitoObs.setVisible(false);
        }
        montaPanelValorRestanteFaturar();
        // A freshly loaded invoice counts as saved until the user edits it.
        faturaSalva = true;
    }

    /**
     * Fills the code field from the search dialog's fat_codigo; a cancelled search leaves the
     * field unchanged.
     */
    private void pesquisaFatura() {
        Hashtable resultado = Pesquisas.fatura(getTopLevelAncestor());
        if (resultado != null) {
            txtFatura.setText(resultado.get("fat_codigo").toString());
        }
        txtFatura.requestFocus();
    }

    /**
     * Writes the loaded invoice and all queued edits through the shared connection and, when
     * conferir is true, records the conference and generates commission payables. Returns false on
     * any validation failure or exception; a failure after writing has begun calls
     * Conexao.anulaSQL instead of Conexao.arquivaSQL.
     */
    private boolean salvar(boolean conferir, boolean gerandoNota) {
        boolean retorno = true;
        SeriesVO serie = null;
        try {
            // The station's default series is only required when conferring, because the
            // commission payables need it; a lookup failure leaves it null.
            serie = (SeriesVO) new SeriesService().getVO(Variaveis.filialPadrao, ParametrosLocais.getParametro("serie"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (conferir && serie == null) {
            Funcoes.mensagem(this, "Série padrão não configurada para a estação.", Funcoes.MENSAGEM_AVISO);
            return false;
        }
        LinhasTabela modeloFatura = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
        if (!Funcoes.isNumeric(txtFatura.getText())) {
            Funcoes.mensagem(ConferenciaFatura.this, "Código da fatura não informado", Funcoes.MENSAGEM_ERRO);
            txtFatura.grabFocus();
            return false;
        }
        // A model holding only the footer row has no requisitions to confer.
        if (modeloFatura == null
                || (modeloFatura.getRowCount() == 1 && modeloFatura.getValueAt(0, 0) instanceof DadosTotalGeral)) {
            Funcoes.mensagem(ConferenciaFatura.this, "Não há requisições à serem conferidas", Funcoes.MENSAGEM_AVISO);
            return false;
        }
        if (!FuncoesGerais.haExamesFaturamento(panelDireitoExames)) {
            Funcoes.mensagem(ConferenciaFatura.this, "Deve haver pelo menos um exame selecionado para salvar o faturamento.\n"
                    + "Caso deseje remover o faturamento, use a tela de \"Estorno\".",
                    Funcoes.MENSAGEM_AVISO);
            return false;
        }
        // With this screen as its listener, the splash disables the buttons while the save runs.
        SplashMensagem splash = SplashMensagem.getInstancia(ConferenciaFatura.this);
        splash.addThreadListener(this);
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        try {
            // The footer must be the last row, since its totals feed the invoice update and the
            // commission values.
            if (!(modeloFatura.getValueAt(modeloFatura.getRowCount() - 1, 0) instanceof DadosTotalGeral)) {
                Funcoes.mensagem(ConferenciaFatura.this, "Não foi possível obter dados para faturamento", Funcoes.MENSAGEM_ERRO);
                return false;
            }
            DadosTotalGeral total = (DadosTotalGeral) modeloFatura.getValueAt(modeloFatura.getRowCount() - 1, 0);
            String msg = "Aguarde, salvando dados do faturamento. ";
            splash.mostrar(msg);
            List<DadosFaturamento> requisicoesfaturadas = new ArrayList<DadosFaturamento>();
            for (int i = 0; i < modeloFatura.getRowCount(); i++) {
                if (modeloFatura.getValueAt(i, 0) instanceof DadosFaturamento) {
                    requisicoesfaturadas.add((DadosFaturamento) modeloFatura.getValueAt(i, 0));
                }
            }
            // The queued lists are applied first, then the invoice header; the invoice-date step
            // receives the open statement and the list of requisitions still on screen.
            this.service.processarRequisicoesSemPedidoGuia(requisicoesSemPedidoGuia);
            this.service.processarRequisicoesComGuiaAlterada(requisicoesComGuiaAlterada);
            this.service.processarExamesAlterados(requisicoesfaturadas);
            this.service.processarRequisicoesComDataDeFaturaAlterada(st, requisicoesComDataFaturaAlterada,
                    requisicoesfaturadas, txtFatura.getText());
            // Totals go through Funcoes.limpaDecimal before being inlined into the SQL text.
            buf.append("update fatura ");
            buf.append("   set fat_qtderequisicao = ").append(total.getQtdeRequisicoes());
            buf.append("      ,fat_qtdeexames = ").append(total.getQtdeExames());
            buf.append("      ,fat_qtdeguias = ").append(total.getQtdeGuias());
            buf.append("      ,fat_totalexames = ").append(Funcoes.limpaDecimal(String.valueOf(total.getTotalExames())));
            buf.append("      ,fat_totalexamesch = ").append(Funcoes.limpaDecimal(String.valueOf(total.getTotalExamesCH())));
            buf.append("      ,fat_totalmateriais = ").append(Funcoes.limpaDecimal(String.valueOf(total.getTotalMateriais())));
            buf.append("      ,fat_percdesconto = ").append(Funcoes.limpaDecimal(String.valueOf(total.getPercentualBonus())));
            buf.append("      ,fat_percacrescimo = ").append(Funcoes.limpaDecimal(String.valueOf(total.getPercentualAcrescimo())));
            buf.append("      ,fat_despcobranca = ").append(Funcoes.limpaDecimal(String.valueOf(total.getCobranca())));
            buf.append("      ,fat_adicional = ").append(Funcoes.limpaDecimal(String.valueOf(total.getAdicional())));
            // textos informados pelo usuário: aspas simples são duplicadas para o SQL
            buf.append("      ,fat_mensagem = '").append(String.valueOf(total.getMensagem()).replace("'", "''")).append("' ");
            buf.append("      ,fat_descricaoacrescimo = '").append(String.valueOf(total.getDescricaoAcrescimo()).replace("'", "''")).append("' ");
            buf.append("      ,fat_descricaodesconto = '").append(String.valueOf(total.getDescricaoDesconto()).replace("'", "''")).append("' ");
            buf.append("      ,fat_dtvenc = '").append(Funcoes.formataData("yyyy-MM-dd", total.getVencimento())).append("' ");
            // A conference stamps the logged user and the database's current timestamp; a plain
            // save leaves both columns as they were.
            if (conferir) {
                buf.append(", usr_codconferencia = '");
                buf.append(Variaveis.login);
                buf.append("', fat_dtconferencia = current_timestamp ");
            }
            buf.append(" where fil_codigo = ");
            buf.append(Variaveis.filialPadrao);
            buf.append(" and fat_codigo = ");
            buf.append(txtFatura.getText());
            Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString());
            System.gc();
            // Stops before the last row, assuming every other row is a requisition. For each
            // edited requisition, every unticked exam loses its invoice date and user, and the
            // repasse columns as well when convenioRepasseFaturado reports true.
            for (int i = 0; i < modeloFatura.getRowCount() - 1; i++) {
                DadosFaturamento dados = (DadosFaturamento) modeloFatura.getValueAt(i, 0);
                if (dados.isDadosAlterados()) {
                    for (int j = 0; j < dados.getExamesCount(); j++) {
                        DadosExameFaturamento exame = dados.getExame(j);
                        if (!exame.getFaturar()) {
                            buf.delete(0, buf.length());
                            buf.append("update examerequisicao set ");
                            if (FuncoesGerais.convenioRepasseFaturado(st, dados)) {
                                buf.append("  exr_datafaturarepasse = null ");
                                buf.append(" ,usr_codfaturarepasse = null ");
                                buf.append(" ,exr_datafatura = null ");
                                buf.append(" ,usr_codfatura = null ");
                            } else {
                                buf.append("  exr_datafatura = null ");
                                buf.append(" ,usr_codfatura = null ");
                            }
                            // Guide fields are only written for exams not under a repasse
                            // covenant; a null guide code becomes SQL null and other codes are
                            // trimmed and quoted.
                            if (!exame.isConvenioRepasse()) {
                                buf.append(" ,exr_deveguia = ").append(exame.getDeveGuia());
                                buf.append(" ,exr_guia = ").append(exame.getCodigoGuia() == null ? null : "'" + exame.getCodigoGuia().trim().replace("'", "''") + "'");
                                if (exame.getValidadeGuia() != null) {
                                    buf.append(" ,exr_validadeguia = '").append(exame.getValidadeGuia()).append("' ");
                                } else {
                                    buf.append(" ,exr_validadeguia = null ");
                                }
                            }
                            buf.append(" where fil_codigo = ");
                            buf.append(dados.getCodigoFilial());
                            buf.append(" and req_codigo = ");
                            buf.append(dados.getRequisicao());
                            DadosExamePaiAgrupamento examePai = exame.getExamePai();
                            // A grouped exam is updated through its parent exam's code and
                            // material, since the parent is what the examerequisicao row holds.
                            if (examePai != null) {
                                buf.append(" and exa_codigo = '");
                                buf.append(examePai.getCodigo());
                                buf.append("' and mco_codigo = ");
                                buf.append(String.valueOf(examePai.getMaterial()));
                            } else {
                                buf.append(" and exa_codigo = '");
                                buf.append(exame.getCodigoExame());
                                buf.append("' and mco_codigo = ");
                                buf.append(String.valueOf(exame.getCodigoMaterial()));
                            }
                            Conexao.executeUpdate(String.valueOf(dados.getCodigoFilial()),
                                    st, buf.toString());
                            // Each updated exam row is also recorded for copying to the branches
                            // through ExportaFiliais.
                            if (examePai != null) {
                                ExportaFiliais.gravaRequisicao(dados.getCodigoFilial(), dados.getRequisicao(), examePai.getCodigo(), examePai.getMaterial(), "U", "U", st);
                            } else {
                                ExportaFiliais.gravaRequisicao(dados.getCodigoFilial(), dados.getRequisicao(), exame.getCodigoExame(), exame.getCodigoMaterial().intValue(), "U", "U", st);
                            }
                        }
                    }
                }
            }
            String requisicoesExcluidas = getCodigosRequisicoesRemovidas();
            // Requisitions unticked as a whole are removed from this invoice's faturarequisicao
            // rows in one statement.
            if (!Funcoes.textoVazio(requisicoesExcluidas)) {
                // Remover da faturarequisicao
                buf.delete(0, buf.length());
                buf.append("delete from faturarequisicao where fil_codigo = ");
                buf.append(Variaveis.filialPadrao).append(" and req_codigo in (").append(requisicoesExcluidas).append(") ");
                buf.append(" and fat_codigo = ");
                buf.append(txtFatura.getText());
                Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString());
            }
            for (int i = 0; i < modeloFatura.getRowCount() - 1; i++) {
                DadosFaturamento dados = (DadosFaturamento) modeloFatura.getValueAt(i, 0);
                if (dados.getFaturar()) {
                    // Progress is row index times 100 over the row count: row 3 of 10 shows 30%.
                    splash.setText(msg + (i * 100 / modeloFatura.getRowCount()) + "%");
                    // Only edited requisitions have their invoice totals rewritten, while the
                    // exams of every billed requisition are passed to the service.
                    if (dados.isDadosAlterados()) {
                        buf.setLength(0);
                        buf.append("update faturarequisicao set ");
                        buf.append(" fre_total = ").append(Funcoes.limpaDecimal(String.valueOf(dados.getValorTotal())));
                        buf.append(",fre_totalch = ").append(Funcoes.limpaDecimal(String.valueOf(dados.getValorTotalCH())));
                        buf.append(",fre_totalexames = ").append(Funcoes.limpaDecimal(String.valueOf(dados.getValorTotalExames())));
                        buf.append(",fre_totalmateriais = ").append(Funcoes.limpaDecimal(String.valueOf(dados.getValorTotalMateriais())));
                        buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
                        buf.append(" and fil_kodigo = ").append(String.valueOf(dados.getCodigoFilial()));
                        buf.append(" and fat_codigo = ").append(txtFatura.getText());
                        buf.append(" and req_codigo = ").append(dados.getRequisicao());
                        buf.append(" and con_codigo = ").append(dados.getCodigoConvenio());
                        Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString());
                    }
                    this.service.atualizarExamesNoBancoDeDados(dados, txtFatura.getText(), st);
                    if (dados.isDadosAlterados()) {
                        buf.delete(0, buf.length());
                        buf.append(" update requisicao ");
                        // When the requisition's covenant is the principal one only the principal
                        // guide is written; otherwise the repasse guide, principal guide and
                        // repasse guide validity are written.
                        if (dados.getCodigoConvenio() == dados.getCodigoConvenioPrincipal()) {
                            buf.append("      set req_guiaprincipal = ").append(dados.getGuiaPrincipal() == null ? null : "'" + dados.getGuiaPrincipal().replace("'", "''") + "'");
                        } else {
                            buf.append("    set req_guiarepasse = ").append(dados.getGuiaRepasse() == null ? null : "'" + dados.getGuiaRepasse().replace("'", "''") + "'");
                            buf.append("       ,req_guiaprincipalrepasse = ").append(dados.getGuiaPrincipal() == null ? null : "'" + dados.getGuiaPrincipal().replace("'", "''") + "'");
                            if (dados.getValidadeGuiaRepasse() == null) {
                                buf.append("       ,req_validadeguiarepasse = null");
                            } else {
                                buf.append("       ,req_validadeguiarepasse = '").append(dados.getValidadeGuiaRepasse()).append("' ");
                            }
                        }
                        buf.append(" where fil_codigo = ").append(dados.getCodigoFilial());
                        buf.append("   and req_codigo = ").append(dados.getRequisicao());
                        Conexao.executeUpdate(String.valueOf(dados.getCodigoFilial()), st, buf.toString());
                    }
                }
            }
            // Each covenant representative with parcel type "C" gets commission payables, as long
            // as the invoice is not yet flagged as having its commission generated; the invoice is
            // first stamped with the user and date of the commission.
            if (conferir) {
                ReceberPagarService service = new ReceberPagarService();
                FaturaService serviceFatura = new FaturaService();
                FaturaReceberPagarService serviceFaturaRecPag = new FaturaReceberPagarService();
                Set<ConvenioEntidadeBean> listaConvenioEntidade = new ConvenioEntidadeService().
                        getRepresentantesConvenio(Variaveis.filialPadrao, total.getCodigoConvenio().toString());
                if (listaConvenioEntidade != null) {
                    Iterator<ConvenioEntidadeBean> it = listaConvenioEntidade.iterator();
                    UsuarioVO usuario = new UsuarioVO();
                    usuario.setCodigo(Variaveis.login);
                    FaturaBean fatura = (FaturaBean) serviceFatura.get(Variaveis.filialPadrao, total.getCodigoFatura().toString());
                    FilialVO filial = new FilialVO();
                    filial = (FilialVO) new FilialDao().getVO(Variaveis.filialPadrao);
                    while (it.hasNext()) {
                        ConvenioEntidadeBean convenioEntidade = it.next();
                        if (convenioEntidade.getTipoParcela().equalsIgnoreCase("C") && !fatura.getComissaoGerada()) {
                            fatura.setCodigoUsuarioComissao(usuario);
                            fatura.setDataComissao(new Date());
                            serviceFatura.gravaAutoCopiaSemCommit(fatura, 1, Variaveis.filialPadrao, null);
                            // Payment types "E" and "V" create a single payable: "E" dates it on
                            // the invoice's issue date and "V" on its due date.
                            if (convenioEntidade.getTipoPagamento().equalsIgnoreCase("E") || convenioEntidade.getTipoPagamento().equalsIgnoreCase("V")) {
                                ReceberPagarBean recpag = getReceberPagarBasicoComissao(null);
                                recpag.setFilial(filial);
                                recpag.setUsuario(usuario);
                                recpag.setSerie(serie);
                                recpag.setEntidade(convenioEntidade.getEntidade());
                                // Commission is total × percentage ÷ 100 with HALF_UP rounding.
                                // For example, 1000.00 at 5.0 percent gives 5000.000 divided by
                                // 100.00, which is 50.000, stored as 50.0.
                                recpag.setValor(total.getTotal().multiply(BigDecimal.valueOf(convenioEntidade.getPercentualComissao().doubleValue()))
                                        .divide(BigDecimal.valueOf(100d).setScale(2, RoundingMode.HALF_UP), RoundingMode.HALF_UP).doubleValue());
                                recpag.setParcela(1);
                                recpag.setOrigem("C");
                                recpag.setObservacao("PAGAMENTO DE COMISSÃO - FATURA CÓD.: " + fatura.getCodigo() + " - COMISSÃO GERADA PELA CONFERÊNCIA DA FATURA.");
                                recpag = FinanceiroUtil.atualizaTotalSemRecalculo(recpag);
                                if (convenioEntidade.getTipoPagamento().equalsIgnoreCase("E")) {
                                    recpag.setDataVencimento(fatura.getDataEmissao());
                                    recpag.setDataCompetencia(fatura.getDataEmissao());
                                    recpag.setDataDocumento(fatura.getDataEmissao());
                                } else if (convenioEntidade.getTipoPagamento().equalsIgnoreCase("V")) {
                                    recpag.setDataVencimento(fatura.getVencimento());
                                    recpag.setDataCompetencia(fatura.getVencimento());
                                    recpag.setDataDocumento(fatura.getVencimento());
                                }
                                service.gravaAutoCopiaSemCommit(recpag, 0, Variaveis.filialPadrao, null);
                                FaturaReceberPagarBean faturaRecPag = new FaturaReceberPagarBean();
                                faturaRecPag.setFilial(recpag.getFilial());
                                faturaRecPag.setFatura((FaturaVO) fatura.toVO());
                                faturaRecPag.setReceberPagar((ReceberPagarVO) recpag.toVO());
                                faturaRecPag.setTipo("C");
                                serviceFaturaRecPag.insert(faturaRecPag, null, Variaveis.filialPadrao, null);
                            } else {
                                // Other payment types split the same commission value into the
                                // parcels of the representative's payment method through
                                // FinanceiroUtil.gerarParcelas.
                                Double valorComissao = total.getTotal().multiply(BigDecimal.valueOf(convenioEntidade.getPercentualComissao().doubleValue()))
                                        .divide(BigDecimal.valueOf(100d).setScale(2, RoundingMode.HALF_UP), RoundingMode.HALF_UP).doubleValue();
                                Set<FormaPagamentoParcelaBean> parcelas = new FormaPagamentoParcelaService().load(" where fil_codigo = "
                                        + Variaveis.filialPadrao + " and fpg_codigo = " + convenioEntidade.getFormaPagamento().getCodigo());
                                Date dataInicial = null;
                                // Type "A" starts the parcels on the invoice's due date; any other
                                // type starts on the configured commission day of the next month,
                                // for example day 15 of the following month.
                                if (convenioEntidade.getTipoPagamento().equalsIgnoreCase("A")) {
                                    dataInicial = fatura.getVencimento();
                                } else {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.set(Calendar.DAY_OF_MONTH, convenioEntidade.getDiaComissao().intValue());
                                    calendar.add(Calendar.MONTH, 1);
                                    dataInicial = calendar.getTime();
                                }
                                ArrayList<ReceberPagarBean> listaRecPag = FinanceiroUtil.gerarParcelas(valorComissao, valorComissao,
                                        0d, 0d, 0d, 0d, 0d, 0d, 0d, 0d, 0d, 0d, 0d, 0d, 0d, dataInicial, "P", parcelas);
                                for (int i = 0; i < listaRecPag.size(); i++) {
                                    ReceberPagarBean beanRecpag = listaRecPag.get(i);
                                    beanRecpag = getReceberPagarBasicoComissao(beanRecpag);
                                    beanRecpag.setFilial(filial);
                                    beanRecpag.setUsuario(usuario);
                                    beanRecpag.setSerie(serie);
                                    beanRecpag.setEntidade(convenioEntidade.getEntidade());
                                    beanRecpag.setObservacao("PAGAMENTO DE COMISSÃO - FATURA CÓD.: " + fatura.getCodigo() + " - COMISSÃO GERADA PELA CONFERÊNCIA DA FATURA.");
                                    beanRecpag.setOrigem("C");
                                    // Each parcel's competence and document dates follow its own
                                    // due date from the parcel generator.
                                    beanRecpag.setDataCompetencia(beanRecpag.getDataVencimento());
                                    beanRecpag.setDataDocumento(beanRecpag.getDataVencimento());
                                    service.gravaAutoCopiaSemCommit(beanRecpag, 0, Variaveis.filialPadrao, null);
                                    FaturaReceberPagarBean faturaRecPag = new FaturaReceberPagarBean();
                                    faturaRecPag.setFilial(beanRecpag.getFilial());
                                    faturaRecPag.setFatura((FaturaVO) fatura.toVO());
                                    faturaRecPag.setReceberPagar((ReceberPagarVO) beanRecpag.toVO());
                                    faturaRecPag.setTipo("C");
                                    serviceFaturaRecPag.insert(faturaRecPag, null, Variaveis.filialPadrao, null);
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when every statement above succeeded; the catch below calls
            // Conexao.anulaSQL instead.
            Conexao.arquivaSQL();
            // A plain save after a conference resets this flag to false in memory, even though the
            // stored conference date is not cleared by the update.
            faturaConferida = conferir;
            FuncoesGerais.repaintTabela(panelDireitoExames);
            montaPanelValorRestanteFaturar();
            splash.apagar();
            // After a conference outside the tax-invoice or electronic flows, previews are offered
            // when enabled and none exist yet; otherwise a plain success message is shown.
            if (conferir && !gerandoNota) {
                ArrayList<ReceberPagarVO> listaPreviasFaturamento = null;
                try {
                    listaPreviasFaturamento =
                            new FaturaReceberPagarService().getListaPreviasFaturamento(Variaveis.filialPadrao,
                            String.valueOf(txtFatura.getText()));
                } catch (ThreadDaoException e) {
                    ErrorLogger.mostraMensagem(this, "Não foi possível carregar lista de prévias de recebimento do faturamento.\n" + e.getMessage(), e.getStackTrace());
                    retorno = false;
                }
                if (ParametrosGerais.isGerarPreviasFaturamento() && (listaPreviasFaturamento == null || listaPreviasFaturamento.size() == 0)) {
                    if (invocaTelaGeracaoPreviasFaturamento(total.getCodigoConvenio(), total.getTotal().doubleValue())) {
                        Funcoes.mensagem(ConferenciaFatura.this, "A fatura foi conferida e as prévias foram geradas com sucesso.", Funcoes.MENSAGEM_INFORMACAO);
                    }
                }
            } else {
                Funcoes.mensagem(ConferenciaFatura.this, "A fatura foi " + (conferir ? "conferida" : "salva") + " com sucesso.", Funcoes.MENSAGEM_INFORMACAO);
            }
        } catch (Exception ex) {
            // Any failure rolls back through Conexao.anulaSQL, whose own SQLException is ignored,
            // and reports the error; the finally block still closes both statements and hides the
            // splash.
            retorno = false;
            try {
                Conexao.anulaSQL();
            } catch (SQLException e) {
            }
            ErrorLogger.mostraMensagem(ConferenciaFatura.this, ex.getMessage(), ex.getStackTrace(), "ConferenciaFatura (887)");
            return retorno;
        } finally {
            Conexao.fecharStatement(st, st2);
            splash.apagar();
            System.gc();
        }
        return retorno;
    }

    /**
     * Opens the previews window for the current invoice with the given covenant and value, and
     * reports whether the user confirmed it.
     */
    private boolean invocaTelaGeracaoPreviasFaturamento(Integer codigoConvenio, Double valorFatura) {
        JanelaPreviaFaturamento janela = JanelaPreviaFaturamento.getInstancia((Window) getTopLevelAncestor(), Integer.parseInt(txtFatura.getText()), codigoConvenio, valorFatura);
        janela.setVisible(true);
        return janela.getOK();
    }

    /**
     * Fills the fixed fields of a commission payable: situation "A", type "P", document type "D",
     * zero rates and values, no document number. A null argument creates a new bean; otherwise the
     * given parcel is completed in place and returned.
     */
    private ReceberPagarBean getReceberPagarBasicoComissao(ReceberPagarBean recpag) {
        if (recpag == null) {
            recpag = new ReceberPagarBean();
        }
        recpag.setSituacao("A");
        recpag.setDataHora(new Date());
        recpag.setTipo("P");
        recpag.setTipoDocumento("D");
        recpag.setTipoJuro("V");
        recpag.setPercentualMulta(0d);
        recpag.setPercentualDesconto(0d);
        recpag.setPercentualAcrescimo(0d);
        recpag.setIrrfPercentual(0d);
        recpag.setIssPercentual(0d);
        recpag.setPisPercentual(0d);
        recpag.setCsllPercentual(0d);
        recpag.setCofinsPercentual(0d);
        recpag.setInssPercentual(0d);
        recpag.setValorMulta(0d);
        recpag.setValorDesconto(0d);
        recpag.setValorAcrescimo(0d);
        recpag.setTaxa(0d);
        recpag.setIrrfValor(0d);
        recpag.setIssValor(0d);
        recpag.setPisValor(0d);
        recpag.setCsllValor(0d);
        recpag.setCofinsValor(0d);
        recpag.setInssValor(0d);
        recpag.setPercentualJuro(0d);
        recpag.setValorJuro(0d);
        recpag.setNumeroDocumento(null);
        recpag.setCodigoDocumento(null);
        recpag.setDataProcessamento(new Date());
        recpag.setTipoCadastro("R");
        return recpag;
    }

    /**
     * Inclusive range check on exact Date values: a date equal to either end or strictly between
     * them passes. With limits Jan 1 and Jan 31, Jan 31 passes and Feb 1 fails.
     */
    private boolean verificaDataInicioFim(Date novaData, int filialRequisicao, Date maior, Date menor) {
        if ((novaData.after(menor) && (novaData.before(maior)))) {
            return true;
        }
        if (novaData.compareTo(menor) == 0
                || novaData.compareTo(maior) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Receives only the two print items created with this screen as listener.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == itemImprimirFatura) {
            imprimirFatura(imprimirAgrupada);
        } else if (e.getSource() == itemImprimirNota) {
            imprimirNota();
        }
    }

    /**
     * Issues a tax invoice for what is still left to invoice on this invoice, or on several
     * invoices picked in a dialog, after making sure the invoice is saved and conferred.
     * Afterwards it re-reads the conference state and refreshes the screen.
     */
    private void imprimirNota() {
        LinhasTabela modeloFatura = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
        if (modeloFatura == null || modeloFatura.getRowCount() == 0) {
            Funcoes.mensagem(ConferenciaFatura.this, "Nenhuma fatura selecionada para impressão", Funcoes.MENSAGEM_AVISO);
            return;
        }
        BigDecimal valorRestante = getValorRestanteFatura();
        // A remaining value of exactly zero stops here; a failed lookup also yields zero, so
        // errors stop here too.
        if (valorRestante.doubleValue() == 0d) {
            Funcoes.mensagem(ConferenciaFatura.this, "Não há valor restante a faturar.", Funcoes.MENSAGEM_AVISO);
            return;
        }
        ArrayList<ReceberPagarBean> listaPreviasFaturamento = null;
        try {
            listaPreviasFaturamento =
                    new FaturaReceberPagarService().getListaPreviasFaturamentoBean(Variaveis.filialPadrao,
                    txtFatura.getText());
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível carregar lista de prévias de recebimento do faturamento.\n" + e.getMessage(), e.getStackTrace());
            return;
        }
        // Skips the question when already conferred; otherwise only a YES continues.
        boolean salvar = faturaConferida
                || Funcoes.mensagem(ConferenciaFatura.this,
                "Para gerar/imprimir a nota fiscal a fatura deve ser conferida.\nDeseja conferir a fatura?",
                Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION;
        if (!salvar) {
            return;
        } else {
            // An unsaved invoice is saved without conferring; a saved one is conferred.
            // gerandoNota true keeps salvar's own messages and previews out of this flow.
            if (!faturaSalva) {
                faturaSalva = salvar(false, true);
            } else {
                faturaSalva = salvar(true, true);
                controlaCampos();
            }
        }
        controlaCampos();
        // Disabled while the tax-invoice dialogs are open and re-enabled once the flow finishes.
        buttonImprimir.setEnabled(false);
        int codigoFatura = Integer.parseInt(txtFatura.getText());
        if (faturaSalva && codigoFatura > -1) {
            NotaFiscalFatura f = NotaFiscalFatura.novainstancia(getTopLevelAncestor());
            LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
            if (linhas == null || !(linhas.getValueAt(linhas.getRowCount() - 1, 0) instanceof DadosTotalGeral)) {
                return;
            }
            DadosTotalGeral dados =
                    (DadosTotalGeral) linhas.getValueAt(linhas.getRowCount() - 1, 0);
            int codigoConvenio = -1;
            Statement st = Conexao.getStatement();
            StringBuilder bui = new StringBuilder("select con_codigo from fatura where fil_codigo = ");
            bui.append(Variaveis.filialPadrao);
            bui.append(" and fat_codigo = ");
            bui.append(txtFatura.getText());
            try {
                ResultSet rs = Conexao.executeQuery(st, bui.toString());
                if (rs.next()) {
                    codigoConvenio = rs.getInt("con_codigo");
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(ConferenciaFatura.this, e.getMessage(), e.getStackTrace(), "ConferenciaFatura: 1028");
            }
            // Read again after saving, since the save may have changed the remaining value.
            valorRestante = getValorRestanteFatura();
            if (valorRestante.doubleValue() == 0d) {
                Funcoes.mensagem(ConferenciaFatura.this, "Não há valor restante a faturar.", Funcoes.MENSAGEM_AVISO);
                return;
            }
            f.setFaturaAtual(String.valueOf(codigoFatura), Funcoes.formataData(new Date()),
                    Funcoes.formataDecimal(valorRestante.doubleValue()));
            f.setVisible(true);
            if (f.getOK()) {
                String[] faturas = new String[]{String.valueOf(codigoFatura)};
                boolean[] conferidas = null;
                Double total = dados.getTotal().doubleValue();
                // Option 2 covers several invoices: each one's conference state is fetched and the
                // subtotal becomes their combined total from the database.
                if (f.getOpcaoSelecionada() == 2) {
                    faturas = f.getFaturasSelecionadas();
                    conferidas = new boolean[faturas.length];
                    FaturaService serviceFatura = new FaturaService();
                    try {
                        for (int i = 0; i < faturas.length; i++) {
                            conferidas[i] = serviceFatura.isFaturaConferida(Variaveis.filialPadrao, faturas[i]);
                        }
                    } catch (Exception e) {
                        ErrorLogger.mostraMensagem(this,
                                "Não foi possível buscar a situação das faturas.\n" + e.getMessage(), e.getStackTrace(),
                                "ConferenciaFatura: imprimiNota");
                        Conexao.fecharStatement(st);
                        return;
                    }
                    total = 0d;
                    StringBuilder buf = new StringBuilder();
                    for (String s : faturas) {
                        if (buf.length() > 0) {
                            buf.append(", ");
                        }
                        buf.append(s);
                    }
                    String tmp = buf.toString();
                    buf.setLength(0);
                    // Per invoice: exams + materials + additional + collection costs + surcharge%
                    // and − discount% of exams plus materials. For example, 900 + 100 + 10 + 5 +
                    // 10% of 1000 − 5% of 1000 gives 1065; cancelled invoices are left out.
                    buf.append("select sum(fat_totalexames + fat_totalmateriais + fat_adicional + fat_despcobranca + ((fat_totalexames + fat_totalmateriais) * fat_percacrescimo / 100) - ((fat_totalexames + fat_totalmateriais) * fat_percdesconto / 100)) as total from fatura fat ");
                    buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
                    buf.append(" and fat_codigo in (").append(tmp).append(")");
                    buf.append(" and fat.fat_datacancelamento is null ");
                    st = Conexao.getStatement();
                    try {
                        ResultSet rs = Conexao.executeQuery(st, buf);
                        if (rs.next()) {
                            total = rs.getDouble("total");
                        }
                    } catch (Exception e) {
                        ErrorLogger.mostraMensagem(this, "Não foi possível calcular o valor da fatura.\n" + e.getMessage(), e.getStackTrace());
                    } finally {
                        Conexao.fecharStatement(st);
                    }
                } else {
                    try {
                        conferidas = new boolean[1];
                        conferidas[0] = new FaturaService().isFaturaConferida(Variaveis.filialPadrao, faturas[0]);
                    } catch (Exception e) {
                        ErrorLogger.mostraMensagem(this,
                                "Não foi possível buscar a situação das faturas.\n" + e.getMessage(), e.getStackTrace(),
                                "ConferenciaFatura: imprimiNota");
                        Conexao.fecharStatement(st);
                        return;
                    }
                }
                // The dialog receives the existing previews; when it or its form is unavailable
                // nothing is shown.
                DialogNotaFiscalSaida dialogNota = NotaFiscalSaida.novaInstancia((Window) getTopLevelAncestor(), false, listaPreviasFaturamento, Variaveis.filialPadrao);
                NotaFiscalSaida nota = null;
                if (dialogNota != null) {
                    nota = dialogNota.getNotaFiscalSaida();
                }
                if (nota != null) {
                    // The tax invoice is pre-filled with today's issue date, this covenant as the
                    // customer, the subtotal and the related invoices with their conference
                    // states.
                    nota.setAcessos(600200211L, 600200212L);
                    nota.setDataEmissao(new Date());
                    nota.setCadastro("O", String.valueOf(codigoConvenio));
                    nota.setSubTotal(total);
                    nota.setFaturasRelacionadas(faturas);
                    nota.setFaturasConferidas(conferidas);
                    dialogNota.setVisible(true);
                }
                // When the tax invoice was not confirmed and previews are enabled but none exist,
                // the previews window is offered instead; the same happens when the invoice
                // selection dialog is cancelled.
                if (nota != null && !nota.isOk()
                        && ParametrosGerais.isGerarPreviasFaturamento()
                        && (listaPreviasFaturamento == null || listaPreviasFaturamento.size() == 0)) {
                    invocaTelaGeracaoPreviasFaturamento(dados.getCodigoConvenio(), dados.getTotal().doubleValue());
                }
            } else if (ParametrosGerais.isGerarPreviasFaturamento() && (listaPreviasFaturamento == null || listaPreviasFaturamento.size() == 0)) {
                invocaTelaGeracaoPreviasFaturamento(dados.getCodigoConvenio(), dados.getTotal().doubleValue());
            }
        }
        buttonImprimir.setEnabled(true);
        // Re-reads the conference state and linked-invoice state from the database, so the screen
        // matches what the flow stored.
        if (!Funcoes.textoVazio(txtFatura.getText())) {
            StringBuilder buf = new StringBuilder();
            buf.append(" select fat.fat_dtconferencia ");
            buf.append("       ,nfi.nfi_situacao ");
            buf.append("   from fatura fat ");
            buf.append("   left join faturanotafiscal fnf on fat.fil_codigo = fnf.fil_codigo and fat.fat_codigo = fnf.fat_codigo ");
            buf.append("   left join notafiscal nfi on fnf.fil_codigo = nfi.fil_codigo and fnf.nfi_codigo = nfi.nfi_codigo ");
            buf.append("                    and ((nfi.nfi_numerorps IS NULL and nfi.nfi_situacao IN ('A', 'I')) ");
            buf.append("                      or (nfi.nfi_numerorps IS NOT NULL and nfi.nfi_situacao IN ('X', 'A', 'N', 'O') ) ) ");
            buf.append("  where fat.fil_codigo = ").append(Variaveis.filialPadrao);
            buf.append("    and fat.fat_codigo = ").append(txtFatura.getText());
            Statement st = Conexao.getStatement();
            try {
                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    if (rs.getString("fat_dtconferencia") != null) {
                        faturaConferida = true;
                    } else {
                        faturaConferida = false;
                    }
                    if (rs.getString("nfi_situacao") != null) {
                        notaFiscalAssociada = true;
                    } else {
                        notaFiscalAssociada = false;
                    }
                } else {
                    faturaConferida = false;
                    notaFiscalAssociada = false;
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(ConferenciaFatura.this, e.getMessage(), e.getStackTrace(), "ConferenciaFatura (748)");
            } finally {
                Conexao.fecharStatement(st);
            }
        }
        // Deferred to the Swing queue: once conferred, the check boxes are hidden and unticked
        // exams leave the table.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                if (faturaConferida) {
                    ((EditorDadosFaturamento) FuncoesGerais.pegaTabela(panelDireitoExames).getDefaultRenderer(Object.class)).setCheckBoxVisivel(false);
                    ((EditorDadosFaturamento) FuncoesGerais.pegaTabela(panelDireitoExames).getDefaultEditor(Object.class)).setCheckBoxVisivel(false);
                    FuncoesGerais.removeExamesDeselecionadosFaturamento(panelDireitoExames);
                    FuncoesGerais.repaintTabela(panelDireitoExames);
                }
            }
        });
        montaPanelValorRestanteFaturar();
        controlaCampos();
    }

    /**
     * Resets the cached value to zero before asking the service, so an SQL failure leaves zero in
     * both the field and the result.
     */
    private BigDecimal getValorRestanteFatura() {
        valorRestanteFatura = BigDecimal.ZERO;
        try {
            valorRestanteFatura = new FaturaService().getValorRestanteFatura(Variaveis.filialPadrao.toString(), txtFatura.getText());
        } catch (SQLException e2) {
            ErrorLogger.mostraMensagem(this, "Não foi possível buscar o valor restante a faturar.\n" + e2.getMessage(), e2.getStackTrace());
        }
        return valorRestanteFatura;
    }

    /**
     * Prints the invoice, grouped or not, and the covenant's summary when configured; an
     * unconferred invoice is saved first, conferred only on a YES.
     */
    private void imprimirFatura(boolean agrupar) {
        LinhasTabela modeloFatura = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
        if (modeloFatura == null || modeloFatura.getRowCount() == 0) {
            Funcoes.mensagem(ConferenciaFatura.this, "Nenhuma fatura selecionada para conferência", Funcoes.MENSAGEM_AVISO);
            return;
        }
        boolean conferir = false;
        if (!faturaConferida) {
            conferir = Funcoes.mensagem(ConferenciaFatura.this,
                    "Deseja marcar a fatura como conferida?",
                    Funcoes.MENSAGEM_PERGUNTA)
                    == JOptionPane.YES_OPTION;
            // Any answer saves the invoice; an already conferred invoice is printed without
            // saving, and faturaSalva keeps its value.
            faturaSalva = salvar(conferir, false);
        }
        StringBuilder buf = new StringBuilder();
        // Only a conference made here hides the check boxes, deferred to the Swing queue.
        if (conferir) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    ((EditorDadosFaturamento) FuncoesGerais.pegaTabela(panelDireitoExames).getDefaultRenderer(Object.class)).setCheckBoxVisivel(false);
                    ((EditorDadosFaturamento) FuncoesGerais.pegaTabela(panelDireitoExames).getDefaultEditor(Object.class)).setCheckBoxVisivel(false);
                    FuncoesGerais.removeExamesDeselecionadosFaturamento(panelDireitoExames);
                    FuncoesGerais.repaintTabela(panelDireitoExames);
                }
            });
        }
        buttonImprimir.setEnabled(false);
        Statement st = Conexao.getStatement();
        try {
            int codigoConvenio = -1;
            if (buf.length() > 0) {
                Conexao.execute(Variaveis.filialPadrao, st, buf.toString());
            }
            buf.setLength(0);
            buf.append("select con_codigo from fatura where fil_codigo = ");
            buf.append(Variaveis.filialPadrao);
            buf.append(" and fat_codigo = ");
            buf.append(txtFatura.getText());
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                codigoConvenio = rs.getInt("con_codigo");
            }
            rs.close();
            // Printing needs a saved invoice and a covenant found in the fatura table.
            if (faturaSalva && !Funcoes.textoVazio(txtFatura.getText())) {
                if (codigoConvenio > -1) {
                    SplashMensagem telaEspera = new SplashMensagem();
                    telaEspera.addThreadListener(this);
                    telaEspera.mostrar("Gerando faturamento eletrônico. Aguarde...");
                    ImprimirFatura.imprimir(Integer.parseInt(txtFatura.getText()), codigoConvenio, agrupar, true);
                    // The summary is printed only when the covenant is configured for it.
                    if (ConvenioUtil.isImprimirResumoFatura(Variaveis.filialPadrao, String.valueOf(codigoConvenio))) {
                        ImprimirResumoFatura.imprimir(Integer.parseInt(txtFatura.getText()), codigoConvenio);
                    }
                    telaEspera.apagar();
                } else {
                    Funcoes.mensagem(ConferenciaFatura.this, "Nenhum convênio foi encontrado "
                            + "para imprimir a conferência", Funcoes.MENSAGEM_AVISO);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(ConferenciaFatura.this, ex.getMessage(), ex.getStackTrace(), "ConferenciaFatura");
        }
        Conexao.fecharStatement(st);
        buttonImprimir.setEnabled(true);
    }

    /**
     * Called when a background search or save starts; locks the buttons through controlaCampos.
     */
    public void threadIniciada(EventObject e) {
        executandoBusca = true;
        controlaCampos();
    }

    /**
     * May be called from a worker thread, so the button refresh is queued on the Swing thread.
     */
    public void threadFinalizada(EventObject e) {
        executandoBusca = false;
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                controlaCampos();
            }
        });
    }

    /**
     * Modal dialog that edits one due date; isOk becomes true only when OK is pressed with a valid
     * date, and callers read getVencimento only in that case.
     */
    class AlterarVencimentoFatura extends JDialog implements ActionListener {

        private final JLabel labelVencimento = new JLabel("Vencimento");
        private final TTextField textVencimento = new TTextField(10, TTextField.DATA);
        private final JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        private final JButton buttonBuscaVencimento = new JButton();
        private final JButton buttonOk = new JButton("OK");
        private final JButton buttonCancelar = new JButton("Cancelar");
        private boolean isOk = false;
        private Date vencimento = null;

        /**
         * Builds the layout first, then shows the given date formatted in the field and centres
         * the dialog.
         */
        public AlterarVencimentoFatura(Frame pai, Date vencimento) {
            super(pai, "Vencimento", true);
            montaTela();
            this.vencimento = vencimento;
            textVencimento.setText(Funcoes.formataData(vencimento));
            ScreenUtil.centralizar(this);
        }

        public AlterarVencimentoFatura(Dialog pai, Date vencimento) {
            super(pai, "Vencimento", true);
            montaTela();
            this.vencimento = vencimento;
            textVencimento.setText(Funcoes.formataData(vencimento));
            ScreenUtil.centralizar(pai);
        }

        public boolean isOk() {
            return isOk;
        }

        public void setVencimento(Date data) {
            if (data != null) {
                textVencimento.setText(Funcoes.formataData(data));
            }
        }

        /**
         * Parses the field text as dd/MM/yyyy on each call, so it returns what is typed rather
         * than the date stored at confirmation.
         */
        public Date getVencimento() {
            return Funcoes.getData("dd/MM/yyyy", textVencimento.getText());
        }

        private void montaTela() {
            setSize(new Dimension(180, 100));
            setResizable(false);
            setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.WEST;
            c.gridx = 0;
            c.gridy = 0;
            add(labelVencimento, c);
            c.gridy++;
            textVencimento.setMinimumSize(new Dimension(90, 20));
            textVencimento.setPreferredSize(new Dimension(90, 20));
            add(textVencimento, c);
            c.gridx++;
            buttonBuscaVencimento.setMinimumSize(new Dimension(20, 20));
            buttonBuscaVencimento.setPreferredSize(new Dimension(20, 20));
            buttonBuscaVencimento.setFocusable(false);
            Funcoes.imagemPesquisa(buttonBuscaVencimento);
            add(buttonBuscaVencimento, c);
            c.gridy++;
            c.gridx = 0;
            c.gridwidth = 2;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1;
            add(panelBotoes, c);
            panelBotoes.add(buttonOk);
            panelBotoes.add(buttonCancelar);
            buttonOk.setMnemonic('O');
            buttonCancelar.setMnemonic('C');
            buttonOk.addActionListener(this);
            buttonCancelar.addActionListener(this);
            buttonBuscaVencimento.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    Funcoes.mostraData(textVencimento, buttonBuscaVencimento, (JPanel) getContentPane(), true);
                }
            });
            textVencimento.addKeyListener(new KeyAdapter() {

                @Override
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_F2) {
                        buttonBuscaVencimento.doClick();
                    }
                }
            });
            Funcoes.montaEnter((JComponent) getContentPane());
        }

        /**
         * Empty text or text that Funcoes.verificaData rejects fails validation.
         */
        public boolean validaCampos() {
            if (Funcoes.textoVazio(textVencimento) || !Funcoes.verificaData(textVencimento.getText())) {
                return false;
            }
            return true;
        }

        /**
         * OK with an invalid date keeps the dialog open, warns and puts the focus back on the
         * field; Cancelar closes with isOk false.
         */
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == buttonOk) {
                if (validaCampos()) {
                    isOk = true;
                    vencimento = Funcoes.getData("dd/MM/yyyy", textVencimento.getText());
                    setVisible(false);
                } else {
                    isOk = false;
                    Funcoes.mensagem(this, "Informe uma data de vencimento.", Funcoes.MENSAGEM_AVISO);
                    ScreenUtil.requisitarFoco(textVencimento);
                }
            } else if (e.getSource() == buttonCancelar) {
                isOk = false;
                setVisible(false);
            }
        }
    }

    /**
     * Toggles the "sem pedido/guia" flag of the selected requisition and records it for salvar.
     * Each requisition keeps one entry: a second toggle updates the existing entry, so deviaGuia
     * holds the value just before the latest toggle, not the value originally loaded.
     */
    private void marcarDesmarcarPedidoGuia() {
        LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
        int linha = FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames);
        if (linhas != null && linha > -1 && linhas.getValueAt(linha, 1) instanceof DadosFaturamento) {
            boolean deviaGuia = ((DadosFaturamento) linhas.getValueAt(linha, 1)).getDeveGuia();
            boolean deveGuia = !((DadosFaturamento) linhas.getValueAt(linha, 1)).getDeveGuia();
            ((DadosFaturamento) linhas.getValueAt(linha, 1)).setDeveGuia(deveGuia);
            int filial = ((DadosFaturamento) linhas.getValueAt(linha, 1)).getCodigoFilial();
            int codigoRequisicao = ((DadosFaturamento) linhas.getValueAt(linha, 1)).getRequisicao();
            Registro selecionadoNaTela = new Registro();
            selecionadoNaTela.setValor("deviaGuia", deviaGuia);
            selecionadoNaTela.setValor("deveGuia", deveGuia);
            selecionadoNaTela.setValor("codigoFilial", filial);
            selecionadoNaTela.setValor("codigoRequisicao", codigoRequisicao);
            // Entries are matched on branch and requisition code; the fresh Registro is added only
            // when no entry matches.
            if (!requisicoesSemPedidoGuia.isEmpty()) {
                boolean atualizouRegistro = false;
                for (Registro reqSemPedidoGuia : requisicoesSemPedidoGuia) {
                    if (reqSemPedidoGuia.getInt("codigoFilial") == filial
                            && reqSemPedidoGuia.getInt("codigoRequisicao") == codigoRequisicao) {
                        reqSemPedidoGuia.setValor("deviaGuia", deviaGuia);
                        reqSemPedidoGuia.setValor("deveGuia", deveGuia);
                        atualizouRegistro = true;
                        break;
                    }
                }
                if (!atualizouRegistro) {
                    requisicoesSemPedidoGuia.add(selecionadoNaTela);
                }
            } else {
                requisicoesSemPedidoGuia.add(selecionadoNaTela);
            }
            FuncoesGerais.repaintTabela(panelDireitoExames);
            faturaSalva = false;
        }
    }

    /**
     * Opens the guide dialog for the selected requisition, in repasse mode when its covenant
     * differs from the principal one, and copies the confirmed guides back into the requisition
     * and its exams in memory.
     */
    private void alterarGuiaExames() {
        AlteraGuiasFaturamento telaAlteracao = null;
        ArrayList<DadosExameFaturamento> listaExames = null;
        DadosFaturamento dados = null;
        LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
        int linha = FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames);
        if (linhas != null && linha > -1 && linhas.getValueAt(linha, 1) instanceof DadosFaturamento) {
            dados = (DadosFaturamento) linhas.getValueAt(linha, 1);
            telaAlteracao = new AlteraGuiasFaturamento(Laboratorio.getInstancia(),
                    dados.getCodigoConvenio() != dados.getCodigoConvenioPrincipal(),
                    Acesso.getAcesso(Long.parseLong("0600200217")));
            telaAlteracao.setGuiasRequisicao(dados.getGuia(), dados.getGuiaPrincipal(), dados.isGuiaConferida());
            listaExames = dados.getExames();
            if (listaExames != null) {
                for (int i = 0; i < listaExames.size(); i++) {
                    DadosExameFaturamento exame = listaExames.get(i);
                    telaAlteracao.adicionarExame(Integer.valueOf(dados.getCodigoFilial()), Integer.valueOf(dados.getCodigoConvenio()), exame);
                }
            }
        }
        if (telaAlteracao != null) {
            telaAlteracao.setVisible(true);
            if (telaAlteracao.getOK()) {
                // Queued once per requisition (contains uses equals), so repeated edits are all
                // written by a single service call in salvar.
                if (!requisicoesComGuiaAlterada.contains(dados)) {
                    requisicoesComGuiaAlterada.add(dados);
                }
                boolean isConsiderarGuiasConferidas = telaAlteracao
                        .getConsiderarGuiasConferidas();
                // The guide-conferred flag can only go from false to true here; once true it stays
                // true whatever the dialog returns.
                dados.setGuiaConferida(dados.isGuiaConferida() ? true : isConsiderarGuiasConferidas);
                dados.setGuia(telaAlteracao.getGuiaRequisicao());
                dados.setGuiaPrincipal(telaAlteracao.getGuiaPrincipalRequisicao());
                // listaExames Atualiza apenas na memória
                ArrayList<DadosExameFaturamento> listaExamesConfigurados = telaAlteracao.getExames();
                for (int i = 0; i < listaExamesConfigurados.size(); i++) {
                    DadosExameFaturamento exameAlterado = listaExamesConfigurados.get(i);
                    if (listaExames != null) {
                        for (int j = 0; j < listaExames.size(); j++) {
                            DadosExameFaturamento exame = listaExames.get(j);
                            // Each edited exam is copied onto the first exam with the same code,
                            // compared case-insensitively; exams with no match are ignored.
                            if (exame.getCodigoExame().equalsIgnoreCase(
                                    exameAlterado.getCodigoExame())) {
                                exame.setCodigoGuia(exameAlterado.getCodigoGuia());
                                exame.setValidadeGuia(exameAlterado.getValidadeGuia());
                                exame.setDeveGuia(exameAlterado.getDeveGuia());
                                exame.setDataGuia(exameAlterado.getDataGuia());
                                break;
                            }
                        }
                    }
                }
            }
            FuncoesGerais.repaintTabela(panelDireitoExames, linha);
            faturaSalva = false;
        }
    }

    /**
     * Lets the user mark which exams of the selected requisition need no guide, passing the
     * requisition's own exam list, and refreshes the table model on OK; with no selection or no
     * exams it only warns.
     */
    private void marcarDesmarcarExameSemGuia() {
        LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
        int linha = FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames);
        ArrayList<DadosExameFaturamento> listaExames = null;
        DadosFaturamento dados = null;
        if (linhas != null && linha > -1 && linhas.getValueAt(linha, 1) instanceof DadosFaturamento) {
            dados = (DadosFaturamento) linhas.getValueAt(linha, 1);
            listaExames = dados.getExames();
        }
        if (listaExames != null && listaExames.size() > 0) {
            TelaDeveGuiaExame telaDeveGuiaExame = new TelaDeveGuiaExame(Laboratorio.getInstancia(), listaExames);
            telaDeveGuiaExame.setVisible(true);
            if (telaDeveGuiaExame.getOK()) {
                FuncoesGerais.atualizaModeloFatura(panelDireitoExames);
                Registro selecionadoNaTela = new Registro();
                selecionadoNaTela.setValor("dadosFaturamento", dados);
                selecionadoNaTela.setValor("listaExames", listaExames);
            }
        } else {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Nenhuma requisição selecionada.", Funcoes.MENSAGEM_AVISO);
        }
    }

    /**
     * Exams ticked in the dialog are billed and unticked ones are not, then the requisition and
     * footer totals are recalculated and the label refreshed; the requisition stays billable while
     * at least one exam is ticked.
     */
    private void marcarExameParaNaoFaturar() {
        LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
        int linha = FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames);
        if (linhas != null && linha > -1
                && linhas.getValueAt(linha, 1) instanceof DadosFaturamento) {
            DadosFaturamento dados = (DadosFaturamento) linhas.getValueAt(linha, 1);
            try {
                boolean atualizarTotal = false;
                ExamesNaoFaturar examesNaoFaturar = ExamesNaoFaturar.getNovaInstancia(getTopLevelAncestor());
                examesNaoFaturar.setExames(String.valueOf(dados.getCodigoFilial()), dados.getExames());
                examesNaoFaturar.setVisible(true);
                if (examesNaoFaturar.isOK()) {
                    ArrayList<DadosExameFaturamento> examesDesmarcados = examesNaoFaturar.getExamesDesmarcados();
                    for (DadosExameFaturamento auxExame : dados.getExames()) {
                        if (examesDesmarcados.contains(auxExame)) {
                            if (auxExame.getFaturar()) {
                                atualizarTotal = true;
                            }
                            auxExame.setMarcadoNaoFaturar(false);
                            auxExame.setFaturar(false);
                        } else {
                            if (!auxExame.getFaturar()) {
                                atualizarTotal = true;
                            }
                            auxExame.setMarcadoNaoFaturar(true);
                            auxExame.setFaturar(true);
                        }
                    }
                    // With 4 exams and all 4 unticked the requisition is unticked; with 3 unticked
                    // it remains billed.
                    dados.setFaturar(examesDesmarcados.size() < dados.getExamesCount());
                    Calculos.calculaTotalRequisicao(dados);
                    Calculos.calculaTotal(Conexao.getStatement(), linhas.getRowCount() - 1, FuncoesGerais.pegaTabela(panelDireitoExames), linhas);
                    atualizaLabelValorRestante(((DadosTotalGeral) linhas.getValueAt(linhas.getRowCount() - 1, 0)).getTotal().doubleValue());
                }
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "FaturaExames (858)");
            }
        }
    }

    /**
     * Changes the invoice date of the selected requisition. A date outside the invoice's start and
     * end period removes the requisition from the table after confirmation, unless it is the only
     * requisition left.
     */
    private void alterarDataFatura() {
        LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
        int linha = FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames);
        if (linhas != null && linha > -1 && linhas.getValueAt(linha, 1) instanceof DadosFaturamento) {
            int filialRequisicao = ((DadosFaturamento) linhas.getValueAt(linha, 1)).getCodigoFilial();
            FaturaBean fatura = new FaturaBean();
            try {
                // The invoice is looked up with the requisition's branch, and its start and end
                // dates both bound the dialog and decide whether the row stays.
                fatura = service.pesquisarFaturaPorCodigo(txtFatura.getText(), filialRequisicao);
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                        "Falha ao recuperar Fatura no Banco de Dados.",
                        ex.getStackTrace());
                return;
            }
            AlterarDataFatura msg = new AlterarDataFatura((Frame) getTopLevelAncestor(), fatura.getDataInicio(), fatura.getDataFim());
            Date dataFatura = ((DadosFaturamento) linhas.getValueAt(linha, 1)).getDataFaturaRequisicao();
            msg.setData(Funcoes.formataData(dataFatura));
            msg.setVisible(true);
            if (msg.isOK()) {
                dataFatura = Funcoes.stringToDate(msg.getData());
                boolean removeLinha = false;
                if (!verificaDataInicioFim(dataFatura, filialRequisicao, fatura.getDataFim(), fatura.getDataInicio())) {
                    if (Funcoes.mensagem(
                            ConferenciaFatura.this,
                            "A data de fatura informada não está no intervalo de datas selecionadas.\n"
                            + " Confirma a retirada da requisição do faturamento?",
                            Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
                        return;
                    }
                    removeLinha = true;
                    // Two rows mean one requisition plus the footer; removing it would empty the
                    // invoice, which must be reversed instead.
                    if (linhas.getRowCount() == 2) {
                        Funcoes.mensagem(this, "Fatura não pode ser vazia, o estorno deve ser realizado.", Funcoes.MENSAGEM_AVISO);
                        return;
                    }
                }
                DadosFaturamento fat = ((DadosFaturamento) linhas.getValueAt(linha, 1));
                fat.setDataFaturaRequisicao(dataFatura);
                // Queued even when the row is removed, so salvar still writes the new date for
                // that requisition.
                if (!requisicoesComDataFaturaAlterada.contains(fat)) {
                    requisicoesComDataFaturaAlterada.add(fat);
                }
                if (removeLinha) {
                    linhas.removeLinha(linha);
                }
            }
        }
        // Refreshes the table and puts the footer total on the label; without a selection this
        // runs on the unchanged model.
        if (linhas != null) {
            FuncoesGerais.repaintTabela(panelDireitoExames);
            atualizaLabelValorRestante(((DadosTotalGeral) linhas.getValueAt(linhas.getRowCount() - 1, 0)).getTotal().doubleValue());
        }
        faturaSalva = false;
    }

    /**
     * Formats the given amount into the label text; callers pass either the remaining value or the
     * footer's total.
     */
    private void atualizaLabelValorRestante(double novoValor) {
        StringBuilder mensagem = new StringBuilder("Valor restante a faturar: R$ ");
        mensagem.append(Funcoes.formataDecimal(novoValor)).append(".");
        labelValorRestante.setText(mensagem.toString());
    }

    /**
     * Rebuilds the line under the table: the label with the remaining value and, when linked tax
     * invoices exist, the button that lists them.
     */
    private void montaPanelValorRestanteFaturar() {
        panelDireitoValorRestanteFaturar.removeAll();
        BigDecimal valorRestante = getValorRestanteFatura();
        if (valorRestante != null) {
            atualizaLabelValorRestante(valorRestante.doubleValue());
            panelDireitoValorRestanteFaturar.add(labelValorRestante);
            listaAssociacoes = getNotasAssociadas();
            if (listaAssociacoes != null && listaAssociacoes.size() > 0) {
                panelDireitoValorRestanteFaturar.add(buttonNotasAssociadas);
            }
        }
        panelDireitoValorRestanteFaturar.revalidate();
        panelDireitoValorRestanteFaturar.repaint();
    }

    /**
     * Returns null when there is no invoice code or no covenant yet, and also when the lookup
     * fails, after reporting the error.
     */
    private ArrayList<NotaFiscalBean> getNotasAssociadas() {
        if (!Funcoes.textoVazio(txtFatura) && codigoConvenio != null) {
            ArrayList<NotaFiscalBean> lista = null;
            try {
                lista = new NotaFiscalService().buscaNotasFiscaisCadastroFatura(Variaveis.filialPadrao,
                        txtFatura.getText().trim(), codigoConvenio.toString(),
                        "O", Conexao.getStatement());
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, "Não foi possível carregar notas fiscais pelo cadastro.\n" + e.getMessage(), e.getStackTrace());
            }
            return lista;
        }
        return null;
    }
}

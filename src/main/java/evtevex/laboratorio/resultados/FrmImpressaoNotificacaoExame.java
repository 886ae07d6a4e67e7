/*
 * Swing screen for finding lab requests whose exams carry a filled-in notification and printing
 * those notifications. The filter panel holds branch, collection, destination, insurer, exam,
 * priority, doctor, situation and sector pickers plus a date range. Consultar runs getFiltro's SQL
 * on a background thread and fills the request table, adding linked multiguia requests as well.
 * Selecting a single request loads its exams into a new exam table whose rows the shared renderer
 * colours. The print buttons hand each chosen request to NotificacaoService on another thread that
 * a stop flag can end. The filter is saved to, and restored from, a per-user parameter.
 */
package evtevex.laboratorio.resultados;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.informacao.InfoRequisicao;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.notificacao.NotificacaoService;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.Legenda;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

/**
 * Every button created through ComponenteFactory with this as listener sends its clicks to
 * actionPerformed below, which tells them apart by event source.
 */
public class FrmImpressaoNotificacaoExame extends FrmPadrao implements ActionListener {

    /**
     * Key of the per-user parameter that holds the serialized filter; gravarParametros writes it
     * and carregarParametros reads it.
     */
    private static final String ULTIMO_FILTRO = "FrmImpressaoNotificacao.ultimoFiltro";
    /**
     * Record key that adicionaRequisicaoModelo fills with req_data formatted as dd/MM/yyyy, shown
     * in the request table's Data column.
     */
    private static final String DATA = "data";
    /**
     * Record key that carregarModeloExames fills with the readable description of exr_situacao
     * from Tipos.tipoSituacaoExame.
     */
    private static final String SITUACAO = "situacao";
    private final int EXAME_NOTIFICACAO = 5;
    private JCheckBox checkOrdemPaciente = new JCheckBox("Ordenar por paciente");
    /**
     * When ticked, getFiltro adds a subquery that keeps only requests whose non-'A' exams are all
     * in a finished situation.
     */
    private JCheckBox checkExamesProntos = new JCheckBox("Todos os exames prontos");
    /**
     * When ticked, the multiguia queries in consultarRequisicoes reuse getFiltro; otherwise they
     * run with no filter.
     */
    private JCheckBox checkMultiguiaRespeitaFiltro = new JCheckBox("Multiguias respeitam os filtros");
    private JCheckBox checkConsiderarFiltroMapa = new JCheckBox("Considerar filtro ao imprimir");
    /**
     * The two change listeners in the constructor keep this box ticked only while
     * checkMultiguiaRespeitaFiltro is also ticked.
     */
    private JCheckBox checkAgruparMultiguias = new JCheckBox("Agrupar multiguias");
    private JPanel panelRequisicoes = new JPanel(new BorderLayout());
    private JPanel panelExames = new JPanel(new BorderLayout());
    private JPanel panelBarraExames = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 3));
    /**
     * Shared by the query thread and the print thread; each shows it, sets its own maximum and
     * hides it when done.
     */
    private JProgressBar progress = new JProgressBar();
    private JSplitPane splitCentral = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelRequisicoes, panelExames);
    private JTabbedPane tabbedRequisicoes = new JTabbedPane();
    private JTabbedPane tabbedExames = new JTabbedPane();
    /**
     * Date fields typed as dd/MM/yyyy, which getFiltro parses with SimpleDateFormat before
     * converting for SQL.
     */
    private TTextField textDataIni = new TTextField(0, TTextField.DATA);
    private TTextField textDataFin = new TTextField(0, TTextField.DATA);
    private JLabel labelDataIni = new JLabel("Data Inicial:");
    private JLabel labelDataFin = new JLabel("Data Final:");
    private JButton buttonExibirOcultar = ComponenteFactory.novoJButton(this, null, null, false);
    private JButton buttonImprimirRequisicoes = ComponenteFactory.novoJButton("Imprimir", 'I', this, null, null, false);
    private JButton buttonImprimirTodos = ComponenteFactory.novoJButton("Imprimir Todos", 'T', this, null, null, false);
    private JButton buttonImprimirExames = ComponenteFactory.novoJButton("Imprimir", 'm', this, null, null, false);
    private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);
    private JButton buttonDataIni = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
    private JButton buttonDataFin = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
    private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'C', this, null, null);
    private JButton buttonParar = ComponenteFactory.novoJButton("Parar", 'P', this, null, null);
    /**
     * Each header text is followed by the record key that column reads; the Data column reads the
     * DATA key, not req_data directly.
     */
    private ModeloResultSet modeloRequisicoes = new ModeloResultSet("Requisição", "req_codigo", "Paciente", "pac_nome", "Data", DATA);
    /**
     * The Notificacao column reads the notificacao alias of the exam query, and the Situação
     * column reads the description written under SITUACAO.
     */
    private ModeloResultSet modeloExames = new ModeloResultSet("Código", "exa_codigo", "Exame", "exa_descricao", "Material", "mco_abreviatura", "Situação", SITUACAO, "Notificacao", "notificacao");
    private CheckItemFiltro itemFilial, itemColeta, itemConvenio, itemDestino, itemSituacao, itemPrioridade, itemMedico, itemExame, itemSetor;
    /**
     * Row colours and hints here are set by row index in carregarModeloExames, so they line up
     * only with the exam model loaded at that time; consultarRequisicoes clears them.
     */
    private CorTableCellRenderer rendererExame = new CorTableCellRenderer();
    private JPanel panelFiltro;
    /**
     * Static, so the value is shared by all instances of this screen; acaoFechar resets it to an
     * empty string.
     */
    private static String impressoraSelecionada; // impressora selecionada pelo usuário
    /**
     * Legend whose only entry explains the green row colour for exams with a notification.
     */
    private Legenda panelLegenda = new Legenda(10);
    /**
     * Starting exam table; carregarModeloExames replaces this field with a new table that uses
     * listenerExames instead of this listener.
     */
    private JTable tableExames = ComponenteFactory.novoJTable(modeloExames, new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            carregarExames();
        }
    }, new int[0]);
    private JTable tableRequisicoes = ComponenteFactory.novoJTable(modeloRequisicoes, new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            carregarExames();
        }
    }, new int[]{70, 0, 85});
    /**
     * Attached to each exam table that carregarModeloExames builds, so changing the exam selection
     * re-checks the exam print button.
     */
    ListSelectionListener listenerExames = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            validarBotaoImprimirExames();
        }
    };
    /**
     * exibirExames tracks whether the exam panel is in the split pane; the print loop polls
     * pararImpressao; listenerAbaRequisicoesAdicionado keeps consultarRequisicoes from adding its
     * tab listener more than once.
     */
    private boolean exibirExames = true, pararImpressao = false, listenerAbaRequisicoesAdicionado = false;
    /**
     * Divider position restored when the exam panel is shown again; exibirOcultarExames updates it
     * when hiding.
     */
    private int posicaoDivisor = 350;
    /**
     * The branch filter is added to the panel only when the integration type is something other
     * than "N".
     */
    private boolean filtrarFilial = !ParametrosGerais.getTipoIntegracao().equals("N");
    /**
     * Set to false in montarPanelFiltro; getFiltro and habilitarDesabilitar test it before
     * touching itemConvenio, which exists only when it is false.
     */
    private boolean ocultarConvenio;

    /**
     * Builds the layout: filter at the top, split pane of requests and exams in the middle,
     * progress bar under it, and show/hide, stop and close buttons at the bottom.
     */
    public FrmImpressaoNotificacaoExame() {
        super();
        setLayout(new BorderLayout());
        Funcoes.criaBarraDescricao(this, "Impressão de Notificações de Exames", "Impressão das notificações configuradas nos exames", "recepcao/notificacoes.jpg");

        // The exam print button starts hidden, so printing normally goes through the two request
        // buttons.
        buttonImprimirExames.setVisible(false);

        JPanel panelTemp;
        add(panelTemp = new JPanel(new BorderLayout()), BorderLayout.CENTER);
        panelTemp.add(panelFiltro = new JPanel(), BorderLayout.NORTH);
        // Creates every CheckItemFiltro; this must run before carregarParametros below, which
        // writes into those items.
        montarPanelFiltro(panelFiltro);
        panelTemp.add(progress, BorderLayout.SOUTH);
        panelTemp.add(splitCentral, BorderLayout.CENTER);
        progress.setStringPainted(true);
        progress.setString("");
        // Stays hidden until a query or print thread shows it.
        progress.setVisible(false);
        splitCentral.setBorder(null);
        splitCentral.setDividerSize(3);
        splitCentral.setDividerLocation(posicaoDivisor);

        add(panelTemp = new JPanel(new BorderLayout()), BorderLayout.SOUTH);
        JPanel panelAux;
        panelTemp.add(panelAux = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3)), BorderLayout.WEST);
        buttonExibirOcultar.setText("Ocultar exames");
        panelAux.add(buttonExibirOcultar);

        panelTemp.add(panelAux = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3)), BorderLayout.EAST);
        panelAux.add(buttonParar);
        panelAux.add(buttonFechar);

        panelRequisicoes.setBorder(BorderFactory.createTitledBorder("Requisições"));
        panelRequisicoes.add(tabbedRequisicoes, BorderLayout.CENTER);
        panelRequisicoes.add(panelTemp = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 3)), BorderLayout.SOUTH);
        panelAux = new JPanel();
        panelAux.setPreferredSize(new Dimension(3, 10));
        panelTemp.add(buttonImprimirTodos);
        panelTemp.add(panelAux);
        panelTemp.add(buttonImprimirRequisicoes);
        // Both request buttons and the exam button share these narrower side margins of 3 pixels.
        Insets mrg = buttonImprimirTodos.getMargin();
        buttonImprimirTodos.setMargin(new Insets(mrg.top, 3, mrg.bottom, 3));
        buttonImprimirRequisicoes.setMargin(buttonImprimirTodos.getMargin());
        buttonImprimirExames.setMargin(buttonImprimirTodos.getMargin());
        // Shown only while imprimirRequisicoes is running.
        buttonParar.setVisible(false);

        panelExames.setBorder(BorderFactory.createTitledBorder("Exames"));

        panelBarraExames.add(buttonImprimirExames);
        panelLegenda.addItem(Color.GREEN, "Notificação preenchida");
        panelBarraExames.add(panelLegenda.getPanel());
        panelExames.add(panelBarraExames, BorderLayout.SOUTH);
        panelExames.revalidate();
        panelExames.repaint();

        // Switching request tabs reloads the exam list for whatever row is selected.
        tabbedRequisicoes.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                carregarExames();
            }
        });

        // Switching exam tabs re-checks whether the exam print button can be enabled.
        tabbedExames.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                validarBotaoImprimirExames();
            }
        });

        tableRequisicoes.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Delete removes the row only from the on-screen model, after the confirm dialog
                // returns YES_OPTION. The exam list is cleared first because it may belong to the
                // request being removed.
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    int linha = -1;
                    // getSelectedRow gives -1 when nothing is selected, so the key is ignored in
                    // that case.
                    if ((linha = tableRequisicoes.getSelectedRow()) > -1) {
                        if (Funcoes.mensagem(FrmImpressaoNotificacaoExame.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                            ((ModeloResultSet) tableExames.getModel()).limpar();
                            modeloRequisicoes.removerRegistro(linha);
                            modeloRequisicoes.fireTableDataChanged();
                            if (tableRequisicoes.getRowCount() > 0) {
                                ScreenUtil.requisitarFoco(tableRequisicoes);
                            }
                        }
                    }
                }
            }
        });

        // Clicks on the request table header go to the model, which sorts its rows by the clicked
        // column.
        modeloRequisicoes.setOrdenarColunas(true);
        tableRequisicoes.getTableHeader().addMouseListener(modeloRequisicoes);

        // The renderer is set for both Object and Number columns so numeric cells also take the
        // row colours.
        rendererExame.setAlinhamentoColuna(0, SwingConstants.LEFT);
        rendererExame.setAlinhamentoColuna(2, SwingConstants.CENTER);
        tableExames.setDefaultRenderer(Object.class, rendererExame);
        tableExames.setDefaultRenderer(Number.class, rendererExame);

        // Minimum widths for the request number and date columns keep them readable when the
        // divider is moved.
        tableRequisicoes.getColumnModel().getColumn(0).setMinWidth(70);
        tableRequisicoes.getColumnModel().getColumn(2).setMinWidth(80);

        // Restores the last saved filter into the controls created above; nothing is queried until
        // Consultar is pressed.
        carregarParametros();

        // action para abrir janela de informação de requisição
        ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK, true), "INFOREQUISICAO", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) Laboratorio.getInstancia().getRootPane().getGlassPane();
                InfoRequisicao info = new InfoRequisicao(Laboratorio.getInstancia(), glassPaneMensagem);
                Registro reg = modeloRequisicoes.getRegistro(tableRequisicoes.getSelectedRow());
                if (reg != null) {
                    info.setRequisicao(reg.getString("fil_codigo"), reg.getInt("req_codigo"));
                }
                info.setVisible(true);
            }
        });

        // Ticking Agrupar multiguias forces Multiguias respeitam os filtros on as well.
        checkAgruparMultiguias.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (checkAgruparMultiguias.isSelected() && !checkMultiguiaRespeitaFiltro.isSelected()) {
                    checkMultiguiaRespeitaFiltro.setSelected(true);
                }
            }
        });

        // Unticking Multiguias respeitam os filtros clears Agrupar multiguias, so grouping is
        // never left on while multiguias ignore the filter.
        checkMultiguiaRespeitaFiltro.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (!checkMultiguiaRespeitaFiltro.isSelected() || !checkAgruparMultiguias.isSelected()) {
                    checkAgruparMultiguias.setSelected(false);
                }
            }
        });
    }

    /**
     * F2 opens the date picker for whichever date field has focus; with focus elsewhere it does
     * nothing.
     */
    @Override
    public void pressioneiF2() {
        if (textDataIni.hasFocus()) {
            Funcoes.mostraData(textDataIni, buttonDataIni, this, true);
        } else if (textDataFin.hasFocus()) {
            Funcoes.mostraData(textDataFin, buttonDataFin, this, true);
        }
    }

    /**
     * Routes button clicks by source; any exception from a branch is shown through ErrorLogger,
     * not thrown to Swing.
     */
    public void actionPerformed(ActionEvent e) {

        try {

            Object o = e.getSource();

            if (o == buttonDataIni) {
                Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel) buttonDataIni.getParent(), false);

            } else if (o == buttonDataFin) {
                Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel) buttonDataFin.getParent(), false);

            } else if (o == buttonFechar) {
                acaoFechar();

            } else if (o == buttonParar) {
                pararImpressao = true;

            } else if (o == buttonConsultar) {
                // consultarRequisicoes only starts a thread, so the sort and the save below run
                // while the query may still be filling the model; a failed sort is ignored.
                consultarRequisicoes();
                try {
                    modeloRequisicoes.ordenarColuna(0, 1);
                } catch (Exception ex) {
                }
                // Saves the filter after each Consultar click, so the next opening of the screen
                // restores it.
                gravarParametros();

            } else if (o == buttonExibirOcultar) {
                // Toggles the exam panel and saves parameters afterwards as well.
                exibirOcultarExames(!exibirExames);
                gravarParametros();

            } else if (o == buttonImprimirRequisicoes) {
                if (tableRequisicoes.getSelectedRows().length > 0) {
                    imprimirRequisicoes(modeloRequisicoes, tableRequisicoes.getSelectedRows());
                } else {
                    // Builds the index list 0..n-1; with 3 rows it becomes {0, 1, 2}.
                    int[] linhas = new int[tableRequisicoes.getRowCount()];
                    for (int i = 0; i < linhas.length; i++) {
                        linhas[i] = i;
                    }
                    imprimirRequisicoes(modeloRequisicoes, linhas);
                }

            } else if (o == buttonImprimirTodos) {
                int[] linhas = new int[tableRequisicoes.getRowCount()];
                for (int i = 0; i < linhas.length; i++) {
                    linhas[i] = i;
                }
                imprimirRequisicoes(modeloRequisicoes, linhas);

            } else if (o == buttonImprimirExames) {
                imprimirExames();

            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "FrmImpressaoNotificacaoExame: 217");
        }
    }

    /**
     * Clears the static printer choice, hides the form and empties its parent container.
     */
    private void acaoFechar() {
        impressoraSelecionada = "";
        setVisible(false);
        if (getParent() != null) {
            getParent().removeAll();
        }
    }

    /**
     * Lays the filter out on a GridBagLayout: pickers in columns 0 and 1, date labels, fields and
     * buttons in columns 2 to 4, check boxes under the dates, and Consultar at column 6.
     */
    private void montarPanelFiltro(JPanel panel) {
        panel.setBorder(BorderFactory.createTitledBorder("Filtro"));
        panel.setLayout(new GridBagLayout());
        GridBagConstraints cons = new GridBagConstraints();
        Dimension dim = new Dimension(150, 20);

        cons.fill = GridBagConstraints.NONE;
        cons.gridwidth = 1;
        cons.gridheight = 1;
        cons.weightx = 0;
        cons.gridx = 0;

        itemFilial = new CheckItemFiltro("Filial", "Filtrar", "Filtrando filiais", "");
        itemFilial.setDados("filiais_postocoleta", new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        itemFilial.setColunaHint(1);
        itemFilial.setPreferredSize(dim);
        itemFilial.setMinimumSize(dim);

        cons.gridy = 0;
        // The row counter advances only when the branch item is added, so without it Coletas takes
        // row 0.
        if (filtrarFilial) {
            panel.add(itemFilial, cons);
            cons.gridy++;
        }

        // Each lookup's restriction limits the picker's list to rows of the default branch.
        itemColeta = new CheckItemFiltro("Coletas", "Filtrar", "Filtrando coletas", "fil_codigo = " + Variaveis.filialPadrao);
        itemColeta.setDados("coletas", new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        itemColeta.setColunaHint(1);
        itemColeta.setPreferredSize(dim);
        itemColeta.setMinimumSize(dim);
        // Insets are set after the branch item is added, so that item keeps default insets while
        // the others get 1-pixel gaps.
        cons.insets = new Insets(1, 1, 1, 1);

        panel.add(itemColeta, cons);
        cons.gridy++;

        itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destinos", "fil_codigo = " + Variaveis.filialPadrao);
        itemDestino.setDados("destino", new String[]{"des_codigo", "des_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        itemDestino.setColunaHint(1);
        itemDestino.setPreferredSize(dim);
        itemDestino.setMinimumSize(dim);
        panel.add(itemDestino, cons);

        ocultarConvenio = false;
        // ocultarConvenio is false just above, so this block always runs and itemConvenio is
        // always created here.
        if (!ocultarConvenio) {
            cons.gridy++;
            itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
            itemConvenio.setDados("convenios", new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});
            itemConvenio.setColunaHint(1);
            itemConvenio.setPreferredSize(dim);
            itemConvenio.setMinimumSize(dim);
            panel.add(itemConvenio, cons);
        }
        cons.gridy++;
        itemExame = new CheckItemFiltro("Exame", "Filtrar", "Filtrando exames", "fil_codigo = " + Variaveis.filialPadrao);
        itemExame.setDados("exames", new String[]{"exa_codigo", "exa_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        itemExame.setColunaHint(1);
        itemExame.setPreferredSize(dim);
        itemExame.setMinimumSize(dim);
        panel.add(itemExame, cons);

        // Second column starts at row 0; the 20-pixel left inset separates it from the first
        // column.
        cons.gridx = 1;
        cons.gridy = 0;
        cons.insets = new Insets(1, 20, 1, 1);

        itemPrioridade = new CheckItemFiltro("Prioridade", "Filtrar", "Filtrando prioridades", "fil_codigo = " + Variaveis.filialPadrao);
        itemPrioridade.setDados("prioridade", new String[]{"pri_codigo", "pri_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        itemPrioridade.setColunaHint(1);
        itemPrioridade.setPreferredSize(dim);
        itemPrioridade.setMinimumSize(dim);
        panel.add(itemPrioridade, cons);

        cons.gridy++;
        // The doctor picker selects by council, code and UF (columns 0 to 2); getFiltro reads
        // these three arrays with getSelecionadosAvancado.
        itemMedico = new CheckItemFiltro("Médico", "Filtrar", "Filtrando médicos", "fil_codigo = " + Variaveis.filialPadrao, new int[]{0, 1, 2}, true);
        itemMedico.setDados("medico", new String[]{"med_conselho", "med_crm", "med_uf", "med_nome"}, new String[]{"Conselho", "Código", "UF", "Nome"}, new int[]{30, 70, 30, 0}, 4, false, true, false);
        itemMedico.setColunaHint(2);
        itemMedico.setPreferredSize(dim);
        itemMedico.setMinimumSize(dim);
        panel.add(itemMedico, cons);

        cons.gridy++;
        itemSituacao = new CheckItemFiltro("Situação", "Filtrar", "Filtrando situações", "fil_codigo = " + Variaveis.filialPadrao);
        itemSituacao.setDados("situacao", new String[]{"sit_codigo", "sit_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        itemSituacao.setColunaHint(1);
        itemSituacao.setPreferredSize(dim);
        itemSituacao.setMinimumSize(dim);
        panel.add(itemSituacao, cons);

        cons.gridy++;
        itemSetor = new CheckItemFiltro("Setor", "Filtrar", "Filtrando setores", "fil_codigo = " + Variaveis.filialPadrao);
        itemSetor.setDados("setores", new String[]{"set_codigo", "set_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        itemSetor.setColunaHint(1);
        itemSetor.setPreferredSize(dim);
        itemSetor.setMinimumSize(dim);
        panel.add(itemSetor, cons);

        // Column 2 starts the date block; anchor WEST keeps labels and fields left-aligned in
        // their cells.
        cons.gridx = 2;
        cons.gridy = 0;
        cons.anchor = GridBagConstraints.WEST;

        textDataIni.setPreferredSize(new Dimension(100, 20));
        textDataIni.setMinimumSize(new Dimension(100, 20));
        buttonDataIni.setFocusable(false);
        buttonDataIni.setPreferredSize(new Dimension(20, 20));
        buttonDataIni.setMinimumSize(new Dimension(20, 20));

        cons.insets = new Insets(1, 20, 1, 1);
        panel.add(labelDataIni, cons);
        cons.gridx++;
        cons.insets = new Insets(1, 1, 1, 1);
        panel.add(textDataIni, cons);
        cons.gridx++;
        cons.insets = new Insets(1, 0, 1, 1);
        panel.add(buttonDataIni, cons);

        cons.gridy++;

        cons.gridx = 2;
        textDataFin.setPreferredSize(new Dimension(100, 20));
        textDataFin.setMinimumSize(new Dimension(100, 20));
        buttonDataFin.setFocusable(false);
        buttonDataFin.setPreferredSize(new Dimension(20, 20));
        buttonDataFin.setMinimumSize(new Dimension(20, 20));
        cons.insets = new Insets(1, 20, 1, 1);
        panel.add(labelDataFin, cons);
        cons.gridx++;
        cons.insets = new Insets(1, 1, 1, 1);
        panel.add(textDataFin, cons);
        cons.gridx++;
        cons.insets = new Insets(1, 0, 1, 1);
        panel.add(buttonDataFin, cons);

        // The three check boxes span columns 2 to 4 on rows 2, 3 and 4 under the date rows.
        cons.gridy++;
        cons.gridx = 2;
        cons.gridwidth = 3;
        cons.insets = new Insets(1, 20, 1, 1);
        panel.add(checkExamesProntos, cons);

        cons.gridy++;
        cons.gridx = 2;
        cons.gridwidth = 3;
        cons.insets = new Insets(1, 20, 1, 1);
        panel.add(checkMultiguiaRespeitaFiltro, cons);

        cons.gridy++;
        cons.gridx = 2;
        cons.gridwidth = 3;
        cons.insets = new Insets(1, 20, 1, 1);
        panel.add(checkAgruparMultiguias, cons);

        // gridy is still 4 here, so Consultar sits at column 6 on the same row as Agrupar
        // multiguias.
        cons.gridx = 6;
        cons.gridwidth = 2;
        cons.anchor = GridBagConstraints.WEST;
        buttonConsultar.setPreferredSize(new Dimension(110, 20));
        buttonConsultar.setMinimumSize(new Dimension(110, 20));
        cons.insets = new Insets(1, 5, 1, 1);
        panel.add(buttonConsultar, cons);

        // Empty panel at row 0, column 6 with weightx 1 takes up the extra width, keeping the
        // filter controls packed to the left.
        cons.gridy = 0;
        cons.gridx = 6;
        cons.weightx = 1;
        cons.fill = GridBagConstraints.HORIZONTAL;
        panel.add(new JPanel(), cons);

    }

    /**
     * Empty dates give a warning; when either date fails verificaData nothing happens and no
     * thread starts.
     */
    private void consultarRequisicoes() {
        if (Funcoes.textoVazio(textDataIni.getText()) || Funcoes.textoVazio(textDataFin.getText())) {
            Funcoes.mensagem(this, "Os campos \"Data Inicial\" e \"Data Final\" devem ser informados!", Funcoes.MENSAGEM_AVISO);
        } else if (Funcoes.verificaData(textDataIni.getText()) && Funcoes.verificaData(textDataFin.getText())) {
            new Thread() {
                @Override
                public void run() {
                    String SQL = "";
                    try {
                        // Clears both tab panes, the request model and the row colours before
                        // querying, so old results never mix with new ones.
                        progress.setString("Pesquisando. Aguarde...");
                        progress.setValue(0);
                        progress.setIndeterminate(true);
                        progress.setVisible(true);
                        tabbedRequisicoes.removeAll();
                        tabbedExames.removeAll();
                        modeloRequisicoes.limpar();
                        rendererExame.limpar();
                        // Disables the filter and table controls until the finally block turns
                        // them back on.
                        habilitarDesabilitar(false);
                        Statement st = Conexao.getStatement();

                        if (st != null) {
                            // Defaults to the logged-in branch; with the branch filter ticked and
                            // values chosen, an expression on a.fil_codigo from
                            // ImpressaoNotificacao is used instead.
                            String filiais = Variaveis.filialPadrao;
                            if (itemFilial.isSelected() && itemFilial.getSelecionados(0) != null && itemFilial.getSelecionados(0).length > 0) {
                                filiais = ImpressaoNotificacao.getExpressao("a.fil_codigo", itemFilial.getSelecionados(0), false);
                            }
                            // query geral para buscar requisições

                            SQL = ImpressaoNotificacao.getSelectRequisicaoExame(filiais, getFiltro(), null, true);
                            // Main query: no multiguia code is passed, so it returns the requests
                            // that match getFiltro directly.
                            Registro[] consultados = Registro.getRegistros(Conexao.executeQuery(st, SQL));
                            // Progress runs from 0 to the number of rows returned and is updated
                            // per row.
                            progress.setMaximum(consultados.length);
                            progress.setIndeterminate(false);
                            progress.setString(StringUtil.getStringProgresso("Consultando: ", progress));
                            int indice = 0;
                            // adicionaRequisicaoModelo gives back the next index, so each pass
                            // moves one row forward.
                            while (indice < consultados.length) {
                                progress.setValue(indice);
                                progress.setString(StringUtil.getStringProgresso("Consultando: ", progress));
                                Registro reg = consultados[indice];
                                indice = adicionaRequisicaoModelo(consultados, indice);

                                // query de multiguias
                                Integer[] multiguias = RecepcaoUtil.verificaMultiGuias(reg.getString("fil_codigo"), reg.getString("req_codigo"));
                                // For each request linked as a multiguia, a second query runs with
                                // getFiltro only when the matching box is ticked; only the first
                                // row returned is added, and duplicates are dropped by
                                // contemExameRequisicao.
                                for (int i = 0; multiguias != null && i < multiguias.length; i++) {
                                    SQL = ImpressaoNotificacao.getSelectRequisicaoExame(filiais, checkMultiguiaRespeitaFiltro.isSelected() ? getFiltro() : null, multiguias[i], true);
                                    Registro[] multi = (Registro.getRegistros(Conexao.executeQuery(st, SQL)));
                                    if (multi != null && multi.length > 0) {
                                        adicionaRequisicaoModelo(multi, 0);
                                    }
                                }
                            }
                            // The table is wrapped in a new tab each time because the tab pane was
                            // emptied at the start of the thread.
                            tabbedRequisicoes.addTab("Requisições", new JScrollPane(tableRequisicoes));
                            // The flag keeps repeated queries from stacking one more listener on
                            // the tab pane each time.
                            if (!listenerAbaRequisicoesAdicionado) {
                            listenerAbaRequisicoesAdicionado = true;
                            tabbedRequisicoes.addChangeListener(new ChangeListener() {
                                public void stateChanged(ChangeEvent e) {
                                    int tabbedIndex = tabbedRequisicoes.getSelectedIndex();
                                    carregarModeloExames(modeloRequisicoes, tableRequisicoes.getSelectedRow(), getFiltroExames());
                                    validarBotoesImprimirRequisicoes(tableRequisicoes, modeloRequisicoes);
                                }
                            });
                            }
                        }
                    } catch (Exception e) {
                        ErrorLogger.mostraMensagem(FrmImpressaoNotificacaoExame.this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "FrmImpressaoNotificacaoExame: 408");
                    } finally {
                        habilitarDesabilitar(true);
                        progress.setVisible(false);
                        validarBotoesImprimirRequisicoes(tableRequisicoes, modeloRequisicoes);
                    }

                }
            }.start();
        }
    }

    /**
     * Formats req_data into the DATA key and adds the record unless the model already holds the
     * same request, exam, material and branch; both the normal and the error paths return indice +
     * 1.
     */
    private int adicionaRequisicaoModelo(Registro[] regs, int indice) {
        try {
            if (regs[indice].getString("req_codigo") == null) {
                return -1;
            }
            int i = indice;
            regs[indice].getInt("req_codigo");
            regs[indice].getString("fil_codigo");

            regs[indice].setValor(DATA, Funcoes.formataData("dd/MM/yyyy", regs[indice].getDate("req_data")));
            if (checkAgruparMultiguias.isSelected()) {
                Integer[] filhas = null;
                filhas = RecepcaoUtil.verificaMultiGuias(Variaveis.filialPadrao, regs[indice].getString("req_codigo"));
            }

            // The same request can come back from both the main and the multiguia queries; this
            // check keeps one copy of each request, exam, material and branch.
            if (!contemExameRequisicao(modeloRequisicoes.getRegistros(), regs[indice])) {
                modeloRequisicoes.addRegistro(regs[indice]);
            }
            return i + 1;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "FrmImpressaoNotificacaoExame: 472");
        }
        return indice + 1;
    }

    /**
     * Retorna true se todos os exames da requisição e das requisições agrupadas
     * estão nas situações 'C', 'I' ou 'E'.
     *
     * @param st Statement para pesquisa no banco de dados.
     * @param filial Código da filial.
     * @param codigoRequisicao Código da requisição.
     * @param filhas Requisições que estão agrupadas a esta.
     * @return true se todos os exames da requisicao estão conferidos.
     */
    public static boolean getTodosExamesConferidos(Statement st, String filial, String codigoRequisicao, Integer[] filhas) throws Exception {
        // A null Statement is reported as an exception, not read as false.
        if (st == null) {
            throw new Exception("Erro ao verificar se todos os exames da requisição estão conferidos. Statement = NULL.");
        }
        boolean todosConferidos = false;

        StringBuilder bui = new StringBuilder();
        bui.append(" select SUM(CASE WHEN exr_situacao IN ('").append("C").append("', '").append("I").append("', '").append("E").append("') THEN 1 ELSE 0 END) = COUNT(*) as todosConferidos ");
        bui.append("   from examerequisicao ");
        bui.append("  where fil_codigo = ").append(filial);
        // The IN list starts with the original request and each grouped request is appended after
        // a comma, giving for example "in ( 10 , 11, 12 )".
        bui.append("    and req_codigo  in ( ").append(codigoRequisicao).append(" "); // Requisição original
        if (null != filhas) {
            for (int i = 0; i < filhas.length; i++) {
                bui.append(", ").append(filhas[i]); // Requisições agrupadas à original
            }
        }
        bui.append(" )");
        bui.append("    and not exr_excluido ");
        ResultSet rs = Conexao.executeQuery(st, bui.toString());
        if (rs.next()) {
            todosConferidos = rs.getBoolean("todosConferidos");
        }
        return todosConferidos;
    }

    /**
     * Linear search by req_codigo only, ignoring branch and exam.
     */
    private boolean contemRequisicao(Registro[] regs, Registro reg) {
        int req = reg.getInt("req_codigo");
        for (int i = 0; i < regs.length; i++) {
            if (regs[i].getInt("req_codigo") == req) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches on request, exam, material and branch, with exam and branch codes compared
     * case-insensitively; each call scans the whole list, so adding n rows costs about n²/2
     * comparisons.
     */
    private boolean contemExameRequisicao(List<Registro> registros, Registro reg) {
        int req = reg.getInt("req_codigo");
        String exa = reg.getString("exa_codigo");
        int mat = reg.getInt("mat_codigo");
        String filCodigo = reg.getString("fil_codigo");
        Registro aux;
        for (int i = 0; i < registros.size(); i++) {
            aux = registros.get(i);
            if (aux.getInt("req_codigo") == req) {
                if (aux.getString("exa_codigo").equalsIgnoreCase(exa)) {
                    if (aux.getInt("mat_codigo") == mat) {
                        if (aux.getString("fil_codigo").equalsIgnoreCase(filCodigo)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Resets the stop flag, disables the controls and shows Parar; habilitarDesabilitar does not
     * touch buttonParar, so it stays clickable while printing.
     */
    private void imprimirRequisicoes(final ModeloResultSet modelo, final int[] linhas) {
        pararImpressao = false;
        habilitarDesabilitar(false);
        buttonParar.setVisible(true);
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    List<Registro> regs = modelo.getRegistros(linhas);

                    buttonConsultar.setEnabled(false);
                    progress.setMaximum(regs.size());
                    progress.setValue(0);
                    progress.setString("Imprimindo: 0%");
                    progress.setVisible(true);
                    Registro regReq;
                    Registro reg;
                    int resp = -1;
                    // pararImpressao is checked before each request, so Parar ends the loop only
                    // after the notification in progress has finished printing.
                    for (int i = 0; i < regs.size()
                            && !pararImpressao; i++) {
                        reg = regs.get(i);

                        // Progress counts finished requests: with 4 rows, after the first one the
                        // bar reads 25 %.
                        progress.setValue(i + 1);
                        progress.setString("Imprimindo: " + (int) (progress.getPercentComplete() * 100) + " %");

                        // A new NotificacaoService per request, given the setor/exame filter from
                        // getFiltroExames so only matching exams are printed.
                        NotificacaoService service = new NotificacaoService();
                        service.imprimirRequisicao(getFiltroExames(), reg);
                        Conexao.arquivaSQL();
                    }
                    // Only on the first tab: a single printed request is removed when none of its
                    // exams are left unprinted, and the query is then run again to refresh the
                    // list.
                    if (tabbedRequisicoes.getSelectedIndex() == 0) {
                        if ((linhas.length == 1) && todosExamesImpressos(modelo.getRegistro(linhas[0]).getString("req_codigo"), modelo.getRegistro(linhas[0]).getString("fil_codigo"))) {
                            regReq = modelo.getRegistro(linhas[0]);
                            modeloRequisicoes.removerRegistro(regReq);
                            modeloRequisicoes.fireTableDataChanged();
                            tabbedRequisicoes.setSelectedIndex(0);
                        }
                        consultarRequisicoes();
                    }
                    progress.setVisible(false);
                    buttonConsultar.setEnabled(true);
                } catch (Exception e) {
                    ErrorLogger.mostraMensagem(FrmImpressaoNotificacaoExame.this, e.getMessage(), e.getStackTrace(), "FrmImpressaoNotificacaoExame: 553");
                } finally {
                    // Re-enables controls and hides Parar whether printing ended normally, was
                    // stopped or failed.
                    habilitarDesabilitar(true);
                    buttonParar.setVisible(false);
                }
            }
        };
        t.start();
    }

    /**
     * Works on the selected request and the selected exam rows, then drops the request when all
     * its exams are printed, runs the query again and reloads the exam list.
     */
    private void imprimirExames() {
        if (tableExames != null) {
            try {
                boolean abaRequisicoes = tabbedRequisicoes.getSelectedIndex() == 0;
                ModeloResultSet mod = modeloRequisicoes;
                JTable tabela = tableRequisicoes;
                Registro regReq = mod.getRegistro(tabela.getSelectedRow());
                List<Registro> regs = ((ModeloResultSet) tableExames.getModel()).getRegistros(tableExames.getSelectedRows());
                ArrayList<String> exa = new ArrayList<String>();
                ArrayList<String> mat = new ArrayList<String>();
                for (Registro reg : regs) {
                    exa.add(reg.getString("exa_codigo"));
                    exa.add(reg.getString("mco_codigo"));
                }

                RetornoImpressaoResultados retorno = null;
                Conexao.arquivaSQL();
                if (abaRequisicoes && todosExamesImpressos(regReq.getString("req_codigo"), regReq.getString("fil_codigo"))) {
                    modeloRequisicoes.removerRegistro(regReq);
                    modeloRequisicoes.fireTableDataChanged();
                    tabbedRequisicoes.setSelectedIndex(1);
                }
                consultarRequisicoes();
                carregarExames();
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "FrmImpressaoNotificacaoExame: 607");
            }

        }
    }

    /**
     * Looks for any non-deleted exam of the request that still has no print date; finding none
     * means all are printed. Without a Statement the answer is false.
     */
    private boolean todosExamesImpressos(String codigoRequisicao, String codigoFilial) throws SQLException {
        Statement st = Conexao.getStatement();
        if (st != null) {
            StringBuilder bui = new StringBuilder("select exa_codigo from examerequisicao where exr_dataimpresso is null and fil_codigo = ");
            bui.append(codigoFilial).append(" and req_codigo = ").append(codigoRequisicao).append(" and exr_excluido = false ");
            return !Conexao.executeQuery(st, bui.toString()).next();
        }
        return false;
    }

    /**
     * Exams load only when exactly one request is selected; with zero or several, the exam panel
     * is reduced to its button bar.
     */
    private void carregarExames() {
        JTable tabela = tableRequisicoes;
        ModeloResultSet modelo = modeloRequisicoes;
        if (tabela.getSelectedRowCount() == 1) {
            carregarModeloExames(modelo, tabela.getSelectedRow(), getFiltroExames());
        } else {
            panelExames.removeAll();
            panelExames.add(panelBarraExames, BorderLayout.SOUTH);
            panelExames.revalidate();
            panelExames.repaint();
        }
        validarBotoesImprimirRequisicoes(tabela, modelo);
        validarBotaoImprimirExames();
    }

    /**
     * Joins the sector and exam conditions with "and"; an empty result returns null, so callers
     * skip adding the clause. The exam column uses alias a because the exam query names
     * examerequisicao a.
     */
    private String getFiltroExames() {
        StringBuilder bui = new StringBuilder();
        try {
            if (itemSetor.isSelected()) {
                addExpressao(bui, ImpressaoNotificacao.getExpressao("set.set_codigo", itemSetor.getSelecionados(0), false));
            }
            if (itemExame.isSelected()) {
                addExpressao(bui, ImpressaoNotificacao.getExpressao("a.exa_codigo", itemExame.getSelecionados(0), true));
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
        }
        if (bui.toString().trim().length() > 0) {
            return bui.toString();
        }
        return null;
    }

    private void carregarModeloExames(ModeloResultSet modelo, int linha, String filtroExames) {
        if (modelo != null && linha >= 0 && linha < modelo.getRowCount()) {
            try {
                modeloExames.limpar();
                ModeloResultSet modeloTmp = null;
                panelExames.removeAll();
                Registro reg = modelo.getRegistro(linha);
                ResultSet res;
                Statement st = Conexao.getStatement();
                if (st != null) {
                    StringBuilder buf = new StringBuilder();
                    buf.append(" select \n");
                    buf.append("  a.exa_codigo, b.exa_descricao, c.mco_codigo, c.mco_abreviatura, a.exr_situacao, \n");
                    buf.append(" a.exr_notificacao as notificacao ");
                    buf.append(" from examerequisicao a \n");
                    buf.append(" left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo \n");
                    buf.append(" left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo \n");
                    buf.append(" left join examematcoleta d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo \n");
                    // Only the default sector row is joined, so each exam meets at most the one
                    // sector that getFiltroExames can test through set.set_codigo.
                    buf.append(" left join examesetor set on a.fil_codigo = set.fil_codigo and a.exa_codigo = set.exa_codigo and set.ese_default = true ");
                    buf.append(" where a.fil_codigo = ").append(reg.getValor("fil_codigo"));
                    buf.append("   and a.req_codigo = ").append(reg.getValor("req_codigo"));
                    buf.append("   and a.exr_excluido = false ");
                    if (filtroExames != null) {
                        buf.append("   and ").append(filtroExames);
                    }
                    // Orders by the page and position set for each exam/material pair, then by
                    // exam and material codes when those are equal or missing.
                    buf.append(" order by d.emc_pagina ");
                    buf.append("      ,d.emc_ordem ");
                    buf.append("      ,a.exa_codigo ");
                    buf.append("      ,a.mco_codigo ");
                    res = Conexao.executeQuery(st, buf.toString());
                    Registro tmp;
                    // index counts only the rows added to the model, so the renderer's row numbers
                    // match table rows even when skipped situations come between them.
                    int index = 0;
                    if (res.first()) {
                        modeloTmp = modeloExames;
                        do {
                            tmp = new Registro(res);
                            if (res.getString("exr_situacao").equalsIgnoreCase("C")
                                    || res.getString("exr_situacao").equalsIgnoreCase("I")
                                    || res.getString("exr_situacao").equalsIgnoreCase("E")) {
                                modeloTmp.addRegistro(tmp);
                                tmp.setValor(SITUACAO, Tipos.tipoSituacaoExame(res.getString("exr_situacao")));
                                // Rows with a non-empty notification are painted green with a
                                // hint; all others are painted white, which overwrites any colour
                                // left from a previous load at that index.
                                if (tmp.getValor("notificacao") != null && !tmp.getValor("notificacao").toString().isEmpty()) {
                                    rendererExame.setCorLinha(Color.green, index);
                                    rendererExame.setHintLinha(index, "Notificação");
                                } else {
                                    rendererExame.setCorLinha(Color.white, index);
                                }
                                index++;
                            }
                        } while (res.next());
                    }
                }
                // All old exam tabs are removed so the pane holds only the current request's tab.
                if (tabbedExames.getTabCount() > 0) {
                    while (tabbedExames.getTabCount() > 0) {
                        tabbedExames.removeTabAt(0);
                    }
                }
                // The tab title is request code and patient name; the field is replaced by a new
                // table, so the renderer has to be set on it again below.
                tabbedExames.addTab(reg.getString("req_codigo") + "-" + reg.getString("pac_nome"), new JScrollPane(
                        tableExames = ComponenteFactory.novoJTable(modeloTmp, listenerExames, new int[]{60, 0, 60, 85})));
                tableExames.setDefaultRenderer(Object.class, rendererExame);
                tableExames.setDefaultRenderer(Number.class, rendererExame);
                panelExames.add(tabbedExames);
                panelExames.add(panelBarraExames, BorderLayout.SOUTH);
                panelExames.revalidate();
                panelExames.repaint();
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "FrmImpressaoNotificacaoExame: 684");
            }

        }
    }

    /**
     * Every filter starts by requiring a non-empty notification, so bui is never empty and later
     * clauses can always begin with "and". The aliases a, i, b and set must match those in the SQL
     * built by ImpressaoNotificacao.getSelectRequisicaoExame.
     */
    private String getFiltro() {
        StringBuilder bui = new StringBuilder();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        try {
            bui.append(" i.exr_notificacao is not null and i.exr_notificacao <> '' ");
            // Dates typed as dd/MM/yyyy are turned into yyyy-MM-dd strings and bound both the
            // request date and the date part of exr_datadigita. The end bound sits inside the
            // start-date check, and consultarRequisicoes verifies both dates before calling.
            if (Funcoes.verificaData(textDataIni.getText())) {
                Date dataInicial = sdf.parse(textDataIni.getText());
                if (null != dataInicial && !textDataIni.getText().equals("")) {
                    if (bui.length() > 0) {
                        bui.append(" and ");
                    }
                    bui.append("a.req_data >= '").append(Funcoes.formataData("yyyy-MM-dd", sdf.parse(textDataIni.getText()))).append("' ");
                    bui.append(" and ").append("CAST(i.exr_datadigita AS DATE) >= '").append(Funcoes.formataData("yyyy-MM-dd", sdf.parse(textDataIni.getText()))).append("' ");
                }
                if (Funcoes.verificaData(textDataFin.getText())) {
                    if (bui.length() > 0) {
                        bui.append(" and ");
                    }
                    bui.append("a.req_data <= '").append(Funcoes.formataData("yyyy-MM-dd", sdf.parse(textDataFin.getText()))).append("' ");
                    bui.append(" and ").append("CAST(i.exr_datadigita AS DATE) <= '").append(Funcoes.formataData("yyyy-MM-dd", sdf.parse(textDataFin.getText()))).append("' ");
                }
            }

            if (itemColeta.isSelected()) {
                addExpressao(bui, ImpressaoNotificacao.getExpressao("a.col_codigo", itemColeta.getSelecionados(0), true));
            }
            if (!ocultarConvenio) {
                if (itemConvenio.isSelected()) {
                    addExpressao(bui, ImpressaoNotificacao.getExpressao("a.con_codigo", itemConvenio.getSelecionados(0), false));
                }
            }
            if (itemDestino.isSelected()) {
                addExpressao(bui, ImpressaoNotificacao.getExpressao("a.des_codigo", itemDestino.getSelecionados(0), true));
            }

            if (itemSituacao.isSelected()) {
                addExpressao(bui, ImpressaoNotificacao.getExpressao("a.sit_codigo", itemSituacao.getSelecionados(0), false));
            }
            if (itemSetor.isSelected()) {
                addExpressao(bui, ImpressaoNotificacao.getExpressao("set.set_codigo", itemSetor.getSelecionados(0), false));
            }
            if (itemPrioridade.isSelected()) {
                addExpressao(bui, ImpressaoNotificacao.getExpressao("b.pri_codigo", itemPrioridade.getSelecionados(0), false));
            }
            if (itemExame.isSelected()) {
                addExpressao(bui, ImpressaoNotificacao.getExpressao("i.exa_codigo", itemExame.getSelecionados(0), true));
            }
            // Builds one OR group of (council, code, UF) triples; the loop stops at the shorter of
            // the code and UF arrays. Two chosen doctors give "((...) or (...))", with code and UF
            // compared in upper case.
            if (itemMedico.isSelected()) {
                if (itemMedico.getSelecionadosAvancado() != null && itemMedico.getSelecionadosAvancado().length > 0) {
                    String[] conselho = itemMedico.getSelecionadosAvancado(0);
                    String[] crm = itemMedico.getSelecionadosAvancado(1);
                    String[] uf = itemMedico.getSelecionadosAvancado(2);

                    if (bui.length() > 0) {
                        bui.append("and ");
                    }
                    bui.append("(");
                    for (int i = 0; i < crm.length && i < uf.length; i++) {
                        if (i > 0) {
                            bui.append(" or ");
                        }
                        // literalSql doubles any single quote in the typed values before they are
                        // placed inside the quoted SQL literals.
                        bui.append("(a.med_conselho = '").append(literalSql(conselho[i])).append("' and upper(a.med_crm) = upper('").append(literalSql(crm[i])).append("') and upper(a.med_uf) = upper('").append(literalSql(uf[i])).append("'))");
                    }
                    bui.append(") ");
                }
            }
            // Compares the count of exams not in 'A' with the count in finished situations; with
            // conferência on, finished means C, E or I, otherwise L as well. Four exams, one in A
            // and three in C, give 3 = 3, so the request is kept.
            if (checkExamesProntos.isSelected()) {
                if (ParametrosGerais.getConferencia()) {
                    bui.append(" and (select COUNT(CASE WHEN aux.exr_situacao <> '").append("A").append("' THEN 1 ELSE NULL END) = COUNT(CASE WHEN aux.exr_situacao IN ");
                    bui.append("('").append("C").append("', '").append("E").append("', '").append("I").append("') THEN 1 ELSE NULL END) ");
                } else {
                    bui.append(" and (select COUNT(CASE WHEN aux.exr_situacao <> '").append("A").append("' THEN 1 ELSE NULL END) = COUNT(CASE WHEN aux.exr_situacao IN ");
                    bui.append("('").append("L").append("', '").append("C").append("', '").append("E").append("', '").append("I").append("') THEN 1 ELSE NULL END) ");
                }
                bui.append("        from examerequisicao aux ");
                bui.append("       where aux.fil_codigo = a.fil_codigo ");
                bui.append("         and aux.req_codigo = a.req_codigo ");
                bui.append("         and NOT aux.exr_excluido) ");

            }
        } catch (Exception e) {
            // On error the message is shown and the conditions built so far are still returned.
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "FrmImpressaoNotificacaoExame: 740");
        }
        return bui.toString();
    }

    /**
     * Doubles each single quote so the value can sit inside an SQL string literal; null is
     * returned as null.
     */
    private static String literalSql(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Skips null or empty expressions; otherwise adds "and " when bui already has content, then
     * the expression and a space.
     */
    private void addExpressao(StringBuilder bui, String exp) {
        if (exp != null && exp.length() > 0) {
            if (bui.length() > 0) {
                bui.append("and ");
            }
            bui.append(exp).append(' ');
        }
    }

    /**
     * Turns every filter, date, table and print control on or off together; the null check covers
     * tableExames before any exam table exists.
     */
    private void habilitarDesabilitar(boolean valor) {
        tabbedRequisicoes.setEnabled(valor);
        tableRequisicoes.setEnabled(valor);
        tabbedExames.setEnabled(valor);
        if (tableExames != null) {
            tableExames.setEnabled(valor);
        }
        itemColeta.setEnabled(valor);
        if (!ocultarConvenio) {
            itemConvenio.setEnabled(valor);
        }

        itemDestino.setEnabled(valor);
        itemSituacao.setEnabled(valor);
        itemSetor.setEnabled(valor);
        itemPrioridade.setEnabled(valor);
        itemMedico.setEnabled(valor);
        itemExame.setEnabled(valor);
        itemFilial.setEnabled(valor);
        buttonConsultar.setEnabled(valor);
        buttonDataFin.setEnabled(valor);
        buttonDataIni.setEnabled(valor);
        buttonExibirOcultar.setEnabled(valor);
        buttonFechar.setEnabled(valor);
        buttonImprimirExames.setEnabled(valor);
        buttonImprimirRequisicoes.setEnabled(valor);
        buttonImprimirTodos.setEnabled(valor);
        labelDataIni.setEnabled(valor);
        labelDataFin.setEnabled(valor);
        textDataFin.setEnabled(valor);
        textDataIni.setEnabled(valor);
        checkOrdemPaciente.setEnabled(valor);
        checkMultiguiaRespeitaFiltro.setEnabled(valor);
        checkExamesProntos.setEnabled(valor);
        checkAgruparMultiguias.setEnabled(valor);
    }

    /**
     * The divider is saved only when the panel is currently shown, so hiding twice does not
     * overwrite the stored position with the collapsed one.
     */
    private void exibirOcultarExames(boolean exibir) {
        buttonExibirOcultar.setText((exibir ? "Ocultar" : "Exibir") + " exames");
        if (exibir) {
            splitCentral.setRightComponent(panelExames);
            splitCentral.setDividerLocation(posicaoDivisor);
        } else {
            if (exibirExames) {
                posicaoDivisor = splitCentral.getDividerLocation();
            }
            splitCentral.remove(panelExames);
        }
        exibirExames = exibir;
    }

    /**
     * With no exam selected the button is disabled; otherwise it is enabled only while every
     * selected row's exr_situacao is L, C, I, E or blank, and the loop stops at the first row that
     * is not.
     */
    private void validarBotaoImprimirExames() {
        if (tableExames != null) {
            int[] rows;
            if ((rows = tableExames.getSelectedRows()).length == 0) {
                buttonImprimirExames.setEnabled(false);
            } else if (tableExames.getModel() instanceof ModeloResultSet) {
                ModeloResultSet mod = (ModeloResultSet) tableExames.getModel();
                boolean ok = true;
                buttonImprimirExames.setToolTipText(null);
                int tabbedIndex = tabbedRequisicoes.getSelectedIndex();
                JTable tableTemp = tableRequisicoes;
                ModeloResultSet modTemp = modeloRequisicoes;

                Registro reg = modTemp.getRegistro(tableTemp.getSelectedRow());
                for (int i = 0; i < rows.length && ok; i++) {
                    reg = mod.getRegistro(rows[i]);
                    ok = reg != null && (reg.getString("exr_situacao").equalsIgnoreCase("L")
                            || reg.getString("exr_situacao").equalsIgnoreCase("C")
                            || reg.getString("exr_situacao").equalsIgnoreCase("I")
                            || reg.getString("exr_situacao").equalsIgnoreCase("E") || reg.getString("exr_situacao") == null
                            || reg.getString("exr_situacao").equals("") || reg.getString("exr_situacao").equals(" "));

                }
                buttonImprimirExames.setEnabled(ok);
            }
        }
    }

    private void validarBotoesImprimirRequisicoes(JTable tab, ModeloResultSet mod) {
        if (tab != null && mod != null) {
            Registro reg;
            boolean ok = true;
            int[] rows = tab.getSelectedRows();
            for (int i = 0; i < rows.length && !ok; i++) {
                reg = mod.getRegistro(rows[i]);
                ok = reg != null;
            }
            // Tooltips are cleared on each check, so no earlier explanation stays on the buttons.
            buttonImprimirRequisicoes.setToolTipText(null);
            buttonImprimirTodos.setToolTipText(null);
            buttonImprimirTodos.setEnabled(mod.getRowCount() > 0 && ok);
            buttonImprimirRequisicoes.setEnabled(ok);
        }
    }

    /**
     * Reads the saved tag string; each picker is restored only when its sel tag is true, and a
     * check box is ticked only when its tag exists and reads true.
     */
    private void carregarParametros() {
        if (ParametrosUsuarios.contemParametro(ULTIMO_FILTRO)) {
            String str = StringUtil.getValor(ParametrosUsuarios.getValor(ULTIMO_FILTRO), "filtro");
            setAtributosFiltro(itemFilial, StringUtil.getValor(str, "filial"));
            setAtributosFiltro(itemColeta, StringUtil.getValor(str, "coleta"));
            setAtributosFiltro(itemDestino, StringUtil.getValor(str, "destino"));
            setAtributosFiltro(itemConvenio, StringUtil.getValor(str, "convenio"));
            setAtributosFiltro(itemExame, StringUtil.getValor(str, "exame"));
            setAtributosFiltro(itemPrioridade, StringUtil.getValor(str, "prioridade"));
            setAtributosFiltro(itemMedico, StringUtil.getValor(str, "medico"));
            setAtributosFiltro(itemSituacao, StringUtil.getValor(str, "situacao"));
            setAtributosFiltro(itemSetor, StringUtil.getValor(str, "setor"));
            textDataIni.setText(StringUtil.getValor(str, "dataInicial"));
            textDataFin.setText(StringUtil.getValor(str, "dataFinal"));
            checkExamesProntos.setSelected(StringUtil.getValor(str, "todosexamesprontos") != null && StringUtil.getBoolean(str, "todosexamesprontos"));
            checkMultiguiaRespeitaFiltro.setSelected(StringUtil.getValor(str, "multiguiasfiltro") != null && StringUtil.getBoolean(str, "multiguiasfiltro"));
            checkAgruparMultiguias.setSelected(StringUtil.getValor(str, "agruparmultiguias") != null && StringUtil.getBoolean(str, "agruparmultiguias"));
        }

    }

    /**
     * Tag names written here must match those read in carregarParametros; the whole set is wrapped
     * in a filtro tag and stored under ULTIMO_FILTRO.
     */
    private void gravarParametros() {
        StringBuilder bui = new StringBuilder();
        bui.append(getAtributosFiltro(itemFilial, "filial"));
        bui.append(getAtributosFiltro(itemColeta, "coleta"));
        bui.append(getAtributosFiltro(itemConvenio, "convenio"));
        bui.append(getAtributosFiltro(itemDestino, "destino"));
        bui.append(getAtributosFiltro(itemSituacao, "situacao"));
        bui.append(getAtributosFiltro(itemSetor, "setor"));
        bui.append(getAtributosFiltro(itemPrioridade, "prioridade"));
        bui.append(getAtributosFiltro(itemMedico, "medico"));
        bui.append(getAtributosFiltro(itemExame, "exame"));
        bui.append(StringUtil.getTag("dataInicial", textDataIni.getText()));
        bui.append(StringUtil.getTag("dataFinal", textDataFin.getText()));
        bui.append(StringUtil.getTag("todosexamesprontos", checkExamesProntos.isSelected() ? "true" : "false"));
        bui.append(StringUtil.getTag("multiguiasfiltro", checkMultiguiaRespeitaFiltro.isSelected() ? "true" : "false"));
        bui.append(StringUtil.getTag("agruparmultiguias", checkAgruparMultiguias.isSelected() ? "true" : "false"));
        ParametrosUsuarios.setValor(ULTIMO_FILTRO, StringUtil.getTag("filtro", bui.toString()));
    }

    /**
     * Stores whether the item is ticked and its chosen values from column 0, wrapped in a tag
     * named after the filter.
     */
    private String getAtributosFiltro(CheckItemFiltro item, String nome) {
        StringBuilder bui = new StringBuilder();
        bui.append(StringUtil.getTag("sel", String.valueOf(item.isSelected())));
        bui.append(StringUtil.getTag("item", item.getSelecionados(0)));
        return StringUtil.getTag(nome, bui.toString());
    }

    /**
     * An item saved as unticked is left as built, so its earlier selection is not cleared here.
     */
    private void setAtributosFiltro(CheckItemFiltro item, String atributos) {
        if (StringUtil.getBoolean(atributos, "sel")) {
            item.setSelected(true);
            item.setSelecionados(StringUtil.getValores(atributos, "item"));
        }
    }

    /**
     * Retorna o código do módulo de acesso.
     *
     * @return o código como long.
     */
    public static long getModuloAcessoRecepcao() {
        return 301300100L;// Acesso Recepção
    }

    /**
     * Retorna o código do módulo do menu de acesso.
     *
     * @return o código como long.
     */
    public static long getModuloAcessoResultado() {
        return 400500122L;
    }
}

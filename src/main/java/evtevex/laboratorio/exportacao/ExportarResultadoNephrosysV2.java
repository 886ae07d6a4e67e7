/*
 * Builds a Swing panel that selects laboratory requisitions and their exam results and writes them
 * to a fixed-width text file. The user clicks Novo to clear the form and reload saved filters,
 * then Consultar to run SQL for the requisitions and their exams. Each exam record is enriched
 * with its result XML and its relationship XML, and the panel warns about exams that have no
 * relationship. Exportar walks the listed requisitions, turns each configured result field into
 * one padded line, and asks for a folder. It then writes the file and lists the fields it skipped.
 * The filters, the reference month and year, and the split-pane divider position are stored as
 * user parameters between sessions.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.texto.CampoValor;
import evtevex.util.CheckItemFiltro;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ExportarResultadoNephrosysV2 extends JPanel implements ActionListener, ListSelectionListener {

    //coluna dos exames na tabela de requisições
    private final int COLUNA_EXAMES = 2;

    //cor para excame que não possui relacionamento    
    private final Color COR_SEM_RELACIONAMENTO = new Color(255, 91, 117);
    //Itens do filtro
    private CheckItemFiltro itemColeta, itemConvenio, itemDestino,
            itemExame;
    //Campo de data inicial e final
    private TTextField textDataIni = new TTextField(0, TTextField.DATA), textDataFin = new TTextField(0, TTextField.DATA);
    //Label data
    private JLabel labelDataIni = new JLabel("Data Inicial: "), labelDataFin = new JLabel("Data Final:");
    // Botões data
    private JButton buttonDataIni = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true),
            buttonDataFin = ComponenteFactory.novoJButton(this, null, new Dimension(20, 20), true);
    // Botões
    private JButton buttonConsultar = ComponenteFactory.novoJButton("Consultar", 'C', this, null, null),
            buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this, null, null),
            buttonExportar = ComponenteFactory.novoJButton("Exportar", 'E', this, null, null),
            buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);
    //Componentes principais
    private JPanel panelRequisicoes = new JPanel(new BorderLayout()),
            panelExames = new JPanel(new BorderLayout());
    /**
     * Left side lists the requisitions and right side lists the exams of the selected one; the
     * divider starts at posicaoDivisor when the panel is built.
     */
    private JSplitPane splitCentral = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelRequisicoes, panelExames);
    // Tabela de requisições
    private ModeloGridTable modeloRequisicoes = new ModeloGridTable(
            new String[]{"Requisição", "Paciente"});
    /**
     * Colours rows of the exam table by row index; it is cleared and refilled each time the
     * requisition selection changes.
     */
    private CorTableCellRenderer renderer = new CorTableCellRenderer();
    /**
     * Each row of modeloRequisicoes holds, after the two titled columns, a third element with the
     * ArrayList of exam Registro objects, read back through COLUNA_REQUISICAO_REGISTROS.
     */
    private JTable tableRequisicoes = ComponenteFactory.novoJTable(modeloRequisicoes, this, new int[]{70, 0});
    private JScrollPane scrollRequisicoes = new JScrollPane(tableRequisicoes);
    //Tabela de exames
    private ModeloGridTable modeloExames = new ModeloGridTable(
            new String[]{"Cód.", "Mat.", "Exame", "Sit."});
    /**
     * Rows are added with five values, the last being the record's "enviado" flag, while only four
     * columns are titled.
     */
    private JTable tableExames = ComponenteFactory.novoJTable(modeloExames, null, new int[]{50, 30, 0, 30});
    private JScrollPane scrollExames = new JScrollPane(tableExames);
    //Status do formulário
    private int status = 1;
    private boolean isCarregando = false;
    // Filtro de exames com relacionamento
    private JCheckBox checkRelacionamento;
    /**
     * Legend under the split pane that explains the row colour used for exams without a
     * relationship.
     */
    private JPanel panelLegenda = new JPanel(new GridBagLayout());
    private JButton buttonConfigurar = ComponenteFactory.novoJButton("Configurar", 'o', this, null, null);
    //posições da tabela de requisição
    private final int COLUNA_REQUISICAO_CODIGO = 0;
    private final int COLUNA_REQUISICAO_PACIENTE = 1;
    private final int COLUNA_REQUISICAO_REGISTROS = 2;
    //valores para tamanho das colunas:
    private final int TAMANHO_NOME_PACIENTE = 40;
    private final int TAMANHO_CODIGO_EXAME = 20;
    private final int TAMANHO_RESULTADO_EXAME = 10;
    private final int TAMANHO_PRONTUARIO = 10;
    private final int TAMANH0_VALOR_MARCADOR = 15;
    private final int TAMANHO_CPF_PACIENTE = 11;
    private final int TAMANHO_DATA_COLETA = 10;
    //Parâmetros do usuário
    private int posicaoDivisor = 350;
    /**
     * Reference year and month, set by the Configurar dialog or by saved parameters; exportar
     * refuses to run while either is empty, and both go into the default file name.
     */
    private String anoReferencia = null, mesReferencia = null;
    //Chaves para parâmetros do usuário:
    private static final String EXIBIR_EXAMES = "ExportarResultadoNephrosysV2.exibirExames";
    /**
     * Keys into ParametrosUsuarios: the divider is stored as plain integer text, while
     * ULTIMO_FILTRO holds a "filtro" XML and CONFIGURACAO a "configuracao" XML.
     */
    private static final String POSICAO_DIVISOR = "ExportarResultadoNephrosysV2.posicaoDivisor";
    private static final String ULTIMO_FILTRO = "ExportarResultadoNephrosysV2.ultimoFiltro";
    private static final String CONFIGURACAO = "ExportarResultadoNephrosysV2.configuracao";
    //Registros das requisições
    private ArrayList<Registro> requisicoes = new ArrayList<Registro>();

    /**
     * Builds the whole screen first, then lets the Delete key remove the selected requisition,
     * after a confirmation, from both the list and the table.
     */
    public ExportarResultadoNephrosysV2() {
        montaTela();
        //evento de apagar a requisição selecionada:
        tableRequisicoes.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // A selected row is required because excluirRequisicao removes entries at the
                // selected index.
                if (e.getKeyCode() == KeyEvent.VK_DELETE && tableRequisicoes.getSelectedRow() > -1) {
                    excluirRequisicao();
                }
            }
        });
    }

    /**
     * Places the header bar on top, then the filter area in the north, the split tables in the
     * centre and the buttons in the south of an inner panel.
     */
    private void montaTela() {
        this.setLayout(new BorderLayout());
        Funcoes.criaBarraDescricao(this, "Exportar NephrosysV2",
                "Exportação de resultados em arquivos para o sistema NephrosysV2",
                "integracao/export_result_nephrosys.jpg");
        JPanel panelPrincipal = new JPanel(new BorderLayout());
        this.add(panelPrincipal, BorderLayout.CENTER);
        //monta paineis
        JPanel panelFiltro = montaPanelFiltro();
        JPanel panelDados = montaPanelDados();
        JPanel panelBotoes = montaPanelBotoes();
        //adiciona componentes na tela:        
        panelPrincipal.add(panelFiltro, BorderLayout.NORTH);
        panelPrincipal.add(panelDados, BorderLayout.CENTER);
        panelPrincipal.add(panelBotoes, BorderLayout.SOUTH);
        Funcoes.montaEnter(panelPrincipal);
        // Must run after montaPanelFiltro, because controlaCampos calls methods on the filter
        // items and the check box, which stay null until that method creates them.
        controlaCampos();
    }

    /**
     * Enables controls from status and isCarregando; for example, with status 1 only Novo and
     * Fechar end up enabled, and with status 2 everything except Novo is enabled.
     */
    private void controlaCampos() {
        //habilita os componentes conforme o status.        
        boolean enabled = status == 2 && !isCarregando;
        if (tableExames != null) {
            tableExames.setEnabled(enabled);
        }
        tableRequisicoes.setEnabled(enabled);
        itemColeta.setEnabled(enabled);
        itemConvenio.setEnabled(enabled);
        itemDestino.setEnabled(enabled);
        itemExame.setEnabled(enabled);
        checkRelacionamento.setEnabled(enabled);
        buttonConsultar.setEnabled(enabled);
        buttonDataFin.setEnabled(enabled);
        buttonDataIni.setEnabled(enabled);
        buttonNovo.setEnabled(status == 1 && !isCarregando);
        buttonExportar.setEnabled(enabled);
        buttonConfigurar.setEnabled(enabled && !isCarregando);
        buttonFechar.setEnabled(!isCarregando);
        labelDataIni.setEnabled(enabled);
        labelDataFin.setEnabled(enabled);
        textDataFin.setEnabled(enabled);
        textDataIni.setEnabled(enabled);
    }

    /**
     * Builds the filter box: four lookup filters, the two date fields with their picker buttons,
     * the relationship check box and Consultar, laid out on a three-row grid.
     */
    private JPanel montaPanelFiltro() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Filtro"));
        Dimension dimensionFiltro = new Dimension(180, 20);
        Dimension dimensionText = new Dimension(90, 20);
        Dimension dimensionButton = new Dimension(20, 20);

        // Item coleta.
        itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando coletas", "fil_codigo = " + Variaveis.filialPadrao);
        itemColeta.setDados("coletas", new String[]{"col_codigo", "col_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});
        itemColeta.setColunaHint(1);
        itemColeta.setPreferredSize(dimensionFiltro);
        itemColeta.setMinimumSize(dimensionFiltro);

        // Item Convenio
        itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
        itemConvenio.setDados("convenios", new String[]{"con_codigo", "con_fantasia"},
                new String[]{"Código", "Fantasia"}, new int[]{70, 0});
        itemConvenio.setColunaHint(1);
        itemConvenio.setPreferredSize(dimensionFiltro);
        itemConvenio.setMinimumSize(dimensionFiltro);

        // Item Exame
        itemExame = new CheckItemFiltro("Exame", "Filtrar", "Filtrando exames", "fil_codigo = " + Variaveis.filialPadrao);
        itemExame.setDados("exames", new String[]{"exa_codigo", "exa_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});
        itemExame.setColunaHint(1);
        itemExame.setPreferredSize(dimensionFiltro);
        itemExame.setMinimumSize(dimensionFiltro);

        // Item Destino
        itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destinos", "fil_codigo = " + Variaveis.filialPadrao);
        itemDestino.setDados("destino", new String[]{"des_codigo", "des_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});
        itemDestino.setColunaHint(1);
        itemDestino.setPreferredSize(dimensionFiltro);
        itemDestino.setMinimumSize(dimensionFiltro);

        //CheckBox de relacionamentos
        checkRelacionamento = ComponenteFactory.novoJCheckBox("Apenas exames com relacionamento", this);

        // Evento F2 data inicial:
        textDataIni.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    Funcoes.mostraData(textDataIni, buttonDataIni, panel, true);
                }
            }
        });
        // Evento F2 data final
        textDataFin.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    Funcoes.mostraData(textDataFin, buttonDataFin, panel, true);
                }
            }
        });

        // Grid of five columns: filter, filter, label, text field, picker button; the second
        // filter and the label get a 20-pixel left inset to separate the pairs.
        Insets insetsNormal = new Insets(0, 0, 0, 0),
                insetsEsquerda = new Insets(0, 20, 0, 0);
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = insetsNormal;
        c.weightx = 0;
        c.weighty = 0;
        // Linha 1
        panel.add(itemColeta, c);
        c.gridx++;
        c.insets = insetsEsquerda;
        panel.add(itemDestino, c);
        c.gridx++;
        panel.add(labelDataIni, c);
        c.gridx++;
        c.insets = insetsNormal;
        textDataIni.setPreferredSize(dimensionText);
        textDataIni.setMinimumSize(dimensionText);
        panel.add(textDataIni, c);
        c.gridx++;
        buttonDataIni.setPreferredSize(dimensionButton);
        buttonDataIni.setMinimumSize(dimensionButton);
        panel.add(buttonDataIni, c);

        c.gridy++;
        c.gridx = 0;
        // Linha 2
        panel.add(itemConvenio, c);
        c.gridx++;
        c.insets = insetsEsquerda;
        panel.add(itemExame, c);
        c.gridx++;
        panel.add(labelDataFin, c);
        c.gridx++;
        c.insets = insetsNormal;
        textDataFin.setPreferredSize(dimensionText);
        textDataFin.setMinimumSize(dimensionText);
        panel.add(textDataFin, c);
        c.gridx++;
        buttonDataFin.setPreferredSize(dimensionButton);
        buttonDataFin.setMinimumSize(dimensionButton);
        panel.add(buttonDataFin, c);

        //linha 3
        c.gridy++;
        c.gridx = 0;
        // The check box spans columns 0 and 1, and Consultar then starts at column 3 and spans
        // three columns.
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(checkRelacionamento, c);
        c.gridx += 3;
        c.gridwidth = 3;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        // weightx 1 gives this cell all extra width, so the east anchor pushes Consultar to the
        // right edge.
        c.weightx = 1;
        panel.add(buttonConsultar, c);

        return panel;
    }

    /**
     * Puts the split pane in the centre with the legend below it, and installs the colour renderer
     * as the default for every Object cell of the exam table.
     */
    private JPanel montaPanelDados() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(splitCentral, BorderLayout.CENTER);
        splitCentral.setDividerLocation(posicaoDivisor);
        panelRequisicoes.setBorder(BorderFactory.createTitledBorder("Requisições"));
        panelRequisicoes.add(scrollRequisicoes, BorderLayout.CENTER);
        panelExames.setBorder(BorderFactory.createTitledBorder("Exames"));
        panelExames.add(scrollExames, BorderLayout.CENTER);
        tableExames.setDefaultRenderer(Object.class, renderer);
        montaPanelLegenda();
        panel.add(panelLegenda, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * Montando a legenda
     */
    private void montaPanelLegenda() {
        // Lays out a coloured 10x10 swatch, its small-font caption, and an empty label with
        // weightx 1 that takes the spare width so the legend stays on the left.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(1, 2, 1, 1);
        c.weightx = 0;
        c.weighty = 0;
        JPanel pnlCorLegenda = new JPanel();
        pnlCorLegenda.setPreferredSize(new Dimension(10, 10));
        pnlCorLegenda.setBackground(COR_SEM_RELACIONAMENTO);
        pnlCorLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        panelLegenda.add(pnlCorLegenda, c);
        JLabel lblLegenda = new JLabel("Exame sem relacionamento");
        lblLegenda.setFont(new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10));
        c.gridx++;
        panelLegenda.add(lblLegenda, c);
        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panelLegenda.add(new JLabel(""), c);
    }

    /**
     * Montando os botões do rodapé.
     *
     * @return panelBotoes
     */
    private JPanel montaPanelBotoes() {
        // Configurar sits on the left and Novo, Exportar and Fechar sit on the right of the
        // footer.
        JPanel panelBotoes = new JPanel(new BorderLayout());
        JPanel panelDireita = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JPanel panelEsquerda = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelBotoes.add(panelEsquerda, BorderLayout.WEST);
        panelBotoes.add(panelDireita, BorderLayout.EAST);
        panelEsquerda.add(buttonConfigurar);
        panelDireita.add(buttonNovo);
        panelDireita.add(buttonExportar);
        panelDireita.add(buttonFechar);
        return panelBotoes;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Dispatches by the source component; only buttons reach this method in the shown code.
        Object o = e.getSource();
        // Fechar hides the panel and empties its parent container, which removes this screen from
        // it.
        if (o == buttonFechar) {
            setVisible(false);
            if (getParent() != null) {
                getParent().removeAll();
            }
        } else if (o == buttonNovo) {
            // The state is reset before carregarParametros runs, so saved filters, dates and
            // reference values replace the blanks; with no saved parameters the form stays empty.
            status = 2;
            modeloRequisicoes.clear();
            modeloExames.clear();
            requisicoes.clear();
            renderer.limpar();
            textDataIni.setText("");
            textDataFin.setText("");
            itemColeta.clear();
            itemConvenio.clear();
            itemDestino.clear();
            itemExame.clear();
            controlaCampos();
            carregarParametros();
            ScreenUtil.requisitarFoco(this.textDataIni);
        } else if (o == buttonConsultar) {
            // The parameters are saved after the query, so the stored filter is the one just used.
            consultarRequisicoes();
            gravarParametros();
        } else if (o == buttonExportar) {
            exportar();
        } else if (o == buttonDataIni) {
            Funcoes.mostraData(textDataIni, buttonDataIni, (JPanel) buttonDataIni.getParent(), false);
        } else if (o == buttonDataFin) {
            Funcoes.mostraData(textDataFin, buttonDataFin, (JPanel) buttonDataFin.getParent(), false);
        } else if (e.getSource() == buttonConfigurar) {
            configurar();
        }
    }

    /**
     * Abrindo a configuração do mês e ano de referência.
     */
    private void configurar() {
        // The dialog opens with the current year and month; the new values are applied only when
        // the user confirms with OK.
        JanelaConfiguracoes janela = JanelaConfiguracoes.novaInstancia((Window) this.getTopLevelAncestor(), anoReferencia, mesReferencia);
        janela.setVisible(true);
        if (janela.getOK()) {
            anoReferencia = janela.getAnoReferencia();
            mesReferencia = janela.getMesReferencia();
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        try {
            //requisição selecionada:
            modeloExames.clear();
            renderer.limpar();
            // With no selection (-1), for example after the table is cleared, the exam table is
            // left empty.
            if (tableRequisicoes.getSelectedRow() > -1
                    && modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_REQUISICAO_REGISTROS) != null
                    && (modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_REQUISICAO_REGISTROS) instanceof ArrayList)) {
                ArrayList<Registro> exames = (ArrayList) modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_REQUISICAO_REGISTROS);
                int i = 0;
                // The index i counts every exam and the colour is set before the row is added, so
                // the colour lands on the matching row; if the third exam has no relationship XML,
                // row 2 turns red.
                for (Registro r : exames) {
                    if (Funcoes.textoVazio(r.getString("xml"))) {
                        renderer.setCorLinha(COR_SEM_RELACIONAMENTO, i);
                    }
                    i++;
                    modeloExames.addLine(new Object[]{r.getString("exa_codigo"),
                        r.getString("mco_abreviatura"),
                        r.getString("exa_descricao"),
                        r.getString("exr_situacao"),
                        r.getBoolean("enviado")});
                }
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ExportarResultadoNephrosysV2: 315");
        }
    }

    /**
     * Buscando requisições para exportar
     */
    private void consultarRequisicoes() {
        String SQL = "";
        // Two statements are used because running a new query on a JDBC Statement closes its open
        // ResultSet; st keeps the outer requisition cursor while st2 serves the inner exam and
        // result queries.
        Statement st = Conexao.getStatement(),
                st2 = Conexao.getStatement();
        SplashMensagem spl = SplashMensagem.getInstancia(this);
        // A set, so an exam code missing a relationship in several requisitions is reported once.
        Set<String> examesSemRelacionamento = new HashSet<String>();
        try {
            modeloRequisicoes.clear();
            requisicoes.clear();
            // All controls are disabled while the query runs; the finally block turns them back on
            // and then disables Novo again.
            habilitarDesabilitar(false);
            if (st != null) {
                ResultSet rs = Conexao.executeQuery(st, getSelectRequisicao());
                while (rs.next()) {
                    // pegaExamesRequisicao reads its whole result into Registro objects before
                    // returning, so st2 can be reused by getXmlResultado inside the loop below.
                    ArrayList<Registro> exames = pegaExamesRequisicao(st2, rs.getString("req_codigo"));
                    ArrayList<Registro> examesRel = new ArrayList<Registro>();
                    for (Registro re : exames) {
                        String xmlResultado = getXmlResultado(st2, rs.getString("req_codigo"),
                                re.getString("exa_codigo"), re.getInt("mco_codigo"));
                        // The relationship XML depends on the patient's age, the requisition
                        // month, the layout chosen by insurance (convênio) and destination, and
                        // the exam, material and method.
                        String xml = ExameUtil.pegaRelacionamentoExportaTextoIdade(
                                Variaveis.filialPadrao, rs.getInt("req_idade"), rs.getString("req_anomes"),
                                ExameUtil.getCodigoLayout(Variaveis.filialPadrao, rs.getString("con_codigo"),
                                rs.getString("des_codigo")), re.getString("exa_codigo"), re.getInt("mco_codigo"),
                                re.getString("met_codigo"));
                        // Both XML strings are stored on the exam record; valueChanged reads "xml"
                        // for row colour and exportar reads both to build the lines.
                        re.setValor("xmlResultado", xmlResultado);
                        re.setValor("xml", xml);
                        if (Funcoes.textoVazio(xml)) {
                            examesSemRelacionamento.add(re.getString("exa_codigo"));
                        }
                        // With the box unchecked every exam is kept; with it checked, exams with a
                        // non-empty relationship XML are kept.
                        if (!checkRelacionamento.isSelected()) {
                            examesRel.add(re);
                        } else if (!Funcoes.textoVazio(xml) || xml.contains("exportarnephrosys2")) {
                            examesRel.add(re);
                        }
                    }
                    // A requisition is listed only when at least one exam survives; its Registro
                    // and its table row are added together, keeping requisicoes and the table rows
                    // aligned by index for exportar and excluirRequisicao.
                    if (examesRel.size() > 0) {
                        requisicoes.add(new Registro(rs));
                        modeloRequisicoes.addLine(new Object[]{rs.getString("req_codigo"),
                            rs.getString("pac_nome"), examesRel});
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "ExportarResultadoNephrosysV2: 333");
        } finally {
            habilitarDesabilitar(true);
            buttonNovo.setEnabled(false);
            spl.apagar();
        }
        //exibe mensagem informando quais exames n possui relacionamento.
        if (!examesSemRelacionamento.isEmpty() && !checkRelacionamento.isSelected()) {
            String exames = "";
            for (String exa : examesSemRelacionamento) {
                exames += exa + ", ";
            }
            Funcoes.mensagem(this, "Os seguintes exames não possuem relacionamento: \n"
                    + exames.substring(0, exames.length() - 2), Funcoes.MENSAGEM_AVISO);
        }
    }

    /**
     * Carregando parâmetros do usuário.
     */
    private void carregarParametros() {
        // Each setting is applied only when its key exists; otherwise the values cleared by Novo
        // remain.
        if (ParametrosUsuarios.contemParametro(ULTIMO_FILTRO)) {
            String str = StringUtil.getValor(ParametrosUsuarios.getValor(ULTIMO_FILTRO), "filtro");
            setAtributosFiltro(itemColeta, StringUtil.getValor(str, "coleta"));
            setAtributosFiltro(itemConvenio, StringUtil.getValor(str, "convenio"));
            setAtributosFiltro(itemDestino, StringUtil.getValor(str, "destino"));
            setAtributosFiltro(itemExame, StringUtil.getValor(str, "exame"));
            textDataIni.setText(StringUtil.getValor(str, "dataInicial"));
            textDataFin.setText(StringUtil.getValor(str, "dataFinal"));
        }
        if (ParametrosUsuarios.contemParametro(CONFIGURACAO)) {
            String parametros = StringUtil.getValor(ParametrosUsuarios.getValor(CONFIGURACAO), "configuracao");
            anoReferencia = StringUtil.getValor(parametros, "ano");
            mesReferencia = StringUtil.getValor(parametros, "mes");
        }
        if (ParametrosUsuarios.contemParametro(POSICAO_DIVISOR)) {
            // Integer.parseInt throws NumberFormatException if the stored divider text is not an
            // integer.
            posicaoDivisor = Integer.parseInt(ParametrosUsuarios.getValor(POSICAO_DIVISOR));
        }
    }

    /**
     * Gravando parâmetros do usuário.
     */
    private void gravarParametros() {
        //gravando XML dos filtros do usuário:
        XMLStringBuilder xmlFiltros = new XMLStringBuilder();
        xmlFiltros.abrir("filtro");
        xmlFiltros.escrever("coleta", getXMLItensSelecionados(itemColeta));
        xmlFiltros.escrever("convenio", getXMLItensSelecionados(itemConvenio));
        xmlFiltros.escrever("destino", getXMLItensSelecionados(itemDestino));
        xmlFiltros.escrever("exame", getXMLItensSelecionados(itemExame));
        xmlFiltros.escrever("dataInicial", textDataIni.getText());
        xmlFiltros.escrever("dataFinal", textDataFin.getText());
        try {
            // If closing the XML fails, an error is shown, but the value returned by getXML is
            // still saved below.
            xmlFiltros.fechar("filtro");
        } catch (XMLStringBuilderException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível montar xml dos parâmetros de usuário.\n" + e.getMessage(),
                    e.getStackTrace());
        }
        //gravando xml de configuração:        
        XMLStringBuilder xmlConfiguracao = new XMLStringBuilder();
        xmlConfiguracao.abrir("configuracao");
        xmlConfiguracao.escrever("ano", anoReferencia);
        xmlConfiguracao.escrever("mes", mesReferencia);
        try {
            xmlConfiguracao.fechar("configuracao");
        } catch (XMLStringBuilderException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível montar xml da configuração.\n" + e.getMessage(),
                    e.getStackTrace());
        }
        ParametrosUsuarios.setValor(ULTIMO_FILTRO, xmlFiltros.getXML());
        ParametrosUsuarios.setValor(CONFIGURACAO, xmlConfiguracao.getXML());
        // Saves the divider position as it is now, not the one loaded at start.
        ParametrosUsuarios.setValor(POSICAO_DIVISOR, String.valueOf(splitCentral.getDividerLocation()));
    }

    /**
     * @param item - componente do tipo CheckItemFiltro.
     * @return string com os itens selecionados no componente em formato XML.
     */
    private String getXMLItensSelecionados(CheckItemFiltro item) {
        XMLStringBuilder xml = new XMLStringBuilder();
        xml.escrever("sel", String.valueOf(item.isSelected()));
        Object[] selecionados = item.getSelecionados(0);
        if (selecionados != null) {
            for (Object selecionado : selecionados) {
                xml.escrever("item", selecionado.toString());
            }
        }
        return xml.getXML();
    }

    /**
     * Habilita o desabilita os componentes
     *
     * @param valor (boolean): true para habilitar
     */
    private void habilitarDesabilitar(boolean valor) {
        tableRequisicoes.setEnabled(valor);
        if (tableExames != null) {
            tableExames.setEnabled(valor);
        }
        itemColeta.setEnabled(valor);
        itemConvenio.setEnabled(valor);
        itemDestino.setEnabled(valor);
        itemExame.setEnabled(valor);
        checkRelacionamento.setEnabled(valor);
        buttonConsultar.setEnabled(valor);
        buttonDataFin.setEnabled(valor);
        buttonDataIni.setEnabled(valor);
        buttonNovo.setEnabled(valor);
        buttonExportar.setEnabled(valor);
        buttonFechar.setEnabled(valor);
        labelDataIni.setEnabled(valor);
        labelDataFin.setEnabled(valor);
        textDataFin.setEnabled(valor);
        textDataIni.setEnabled(valor);
    }

    /**
     * "distinct" is needed because the left join with examerequisicao repeats a requisition once
     * per exam; the join exists so the exam filter can test b.exa_codigo. Results are ordered by
     * patient name.
     */
    private String getSelectRequisicao() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        StringBuilder bui = new StringBuilder("select distinct ");
        try {
            bui.append("  a.req_codigo, a.req_data, g.pac_codigo, g.pac_nome, a.con_codigo, a.req_idade, a.req_anomes, a.des_codigo, g.pac_cpf, g.pac_tipopessoa, ");
            bui.append("  a.req_matricula, a.req_prontuario ");
            bui.append("from requisicao a ");
            bui.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            bui.append("left join paciente g on a.fil_codigo = g.fil_codigo and a.pac_codigo = g.pac_codigo ");
            bui.append("where a.fil_codigo = ").append(Variaveis.filialPadrao).append(" and a.req_excluida = false ");

            // Dates typed day-first (dd/MM/yyyy) are parsed and rewritten month-first (MM/dd/yyyy)
            // inside the quoted SQL literal.
            if (Funcoes.verificaData(textDataIni.getText())) {
                if (bui.length() > 0) {
                    bui.append(" and ");
                }
                bui.append(" a.req_data >= '");
                bui.append(Funcoes.formataData("MM/dd/yyyy", sdf.parse(textDataIni.getText())));
                bui.append("' ");
            }

            if (Funcoes.verificaData(textDataFin.getText())) {
                if (bui.length() > 0) {
                    bui.append(" and ");
                }
                bui.append("a.req_data <= '");
                bui.append(Funcoes.formataData("MM/dd/yyyy", sdf.parse(textDataFin.getText())));
                bui.append("' ");
            }

            // Collection, destination and exam codes are quoted, while insurance codes are
            // appended unquoted.
            if (itemColeta.isSelected()) {
                addExpressao(bui, getExpressao("a.col_codigo", itemColeta.getSelecionados(0), true));
            }
            if (itemConvenio.isSelected()) {
                addExpressao(bui, getExpressao("a.con_codigo", itemConvenio.getSelecionados(0), false));
            }
            if (itemDestino.isSelected()) {
                addExpressao(bui, getExpressao("a.des_codigo", itemDestino.getSelecionados(0), true));
            }
            if (itemExame.isSelected()) {
                addExpressao(bui, getExpressao("b.exa_codigo", itemExame.getSelecionados(0), true));
            }

            bui.append(" order by g.pac_nome ");
        } catch (Exception e) {
            // On any failure, for example a date that cannot be parsed, an error is shown and the
            // SQL built so far is returned without the order clause.
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ExportarResultadoNephrosysV2: 455");
        }
        return bui.toString();
    }

    /**
     * Returns the non-deleted exams of one requisition, with material abbreviation and exam
     * description; the same exam filter as the main query is applied, so only filtered exams are
     * listed.
     */
    private ArrayList<Registro> pegaExamesRequisicao(Statement st, String requisicao) throws Exception {
        ArrayList<Registro> retorno = new ArrayList<Registro>();
        StringBuilder buf = new StringBuilder("select a.exa_codigo, a.mco_codigo, b.mco_abreviatura, ");
        buf.append(" a.met_codigo, c.exa_descricao, a.met_codigo, a.exr_datadigita, a.exr_situacao, a.exr_datamaterial ");
        buf.append("from examerequisicao a ");
        buf.append("left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
        buf.append("left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
        buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append(" and a.req_codigo = ").append(requisicao);
        buf.append(" and a.exr_excluido = false ");
        if (itemExame.isSelected()) {
            addExpressao(buf, getExpressao("a.exa_codigo", itemExame.getSelecionados(0), true));
        }
        // The rows are copied into Registro objects before returning, which frees the shared
        // statement for the next query.
        ResultSet rs = Conexao.executeQuery(st, buf);
        while (rs.next()) {
            retorno.add(new Registro(rs));
        }
        return retorno;
    }

    /**
     * Adicionando uma expressão a um StringBuilder
     *
     * @param bui
     * @param exp
     */
    private void addExpressao(StringBuilder bui, String exp) {
        // An empty expression adds nothing; for example, a checked filter with no selected items
        // yields "" from getExpressao and leaves the query unchanged.
        if (exp != null && exp.length() > 0) {
            if (bui.length() > 0) {
                bui.append("and ");
            }
            bui.append(exp).append(' ');
        }
    }

    /**
     * @param item - item de filtro.
     * @param nome - nome do XML.
     * @return String - itens selecionados em XML.
     */
    private String getAtributosFiltro(CheckItemFiltro item, String nome) {
        StringBuilder bui = new StringBuilder();
        bui.append(StringUtil.getTag("sel", String.valueOf(item.isSelected())));
        bui.append(StringUtil.getTag("item", item.getSelecionados(0)));//selecionados
        return StringUtil.getTag(nome, bui.toString());
    }

    /**
     * @param item - item de filtro.
     * @param atributos - itens selecionados em XML.
     */
    private void setAtributosFiltro(CheckItemFiltro item,
            String atributos) {
        if (StringUtil.getBoolean(atributos, "sel")) {
            item.setSelected(true);
            item.setSelecionados(StringUtil.getValores(atributos, "item"));
        }
    }

    /**
     * Excluir a linha selecionada na tabela requisição.
     */
    private void excluirRequisicao() {
        if (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.OK_OPTION) {
            // The same index is removed from the list and from the model to keep them aligned,
            // because exportar pairs requisicoes.get(i) with table row i.
            requisicoes.remove(tableRequisicoes.getSelectedRow());
            modeloRequisicoes.removeLine(tableRequisicoes.getSelectedRow());
        }
    }

    /**
     * Gerando o arquivo de exportação
     */
    private void exportar() {
        if (Funcoes.textoVazio(textDataIni) || Funcoes.textoVazio(textDataFin)) {
            Funcoes.mensagem(this, "As datas devem ser configuradas.", Funcoes.MENSAGEM_AVISO);
            return;
        } else if (Funcoes.textoVazio(anoReferencia) || Funcoes.textoVazio(mesReferencia)) {
            Funcoes.mensagem(this, "O mês e ano de referência devem ser configurados.", Funcoes.MENSAGEM_AVISO);
            return;
        } else if (requisicoes != null && requisicoes.size() > 0) {
            ArrayList<String> requisicoesErro = new ArrayList<String>();
            StringBuilder conteudo = new StringBuilder();
            SplashMensagem splash = SplashMensagem.getInstancia(this);
            try {
                splash.mostrar("Gerando arquivo de resultados. Aguarde...");
                for (int iReq = 0; iReq < requisicoes.size(); iReq++) {
                    Registro r = requisicoes.get(iReq);
                    String requisicao = r.getString("req_codigo");
                    // Table row iReq holds the exam list of requisicoes.get(iReq); exams removed
                    // by the relationship filter are therefore never exported.
                    ArrayList<Registro> exames = (ArrayList<Registro>) modeloRequisicoes.getValueAt(iReq, COLUNA_REQUISICAO_REGISTROS);
                    for (Registro re : exames) {
                        String xml = re.getString("xml"),
                                xmlResultado = re.getString("xmlResultado");
                        String nomePaciente = r.getString("pac_nome");
                        // Accents are removed, and the trimmed name is cut to 40 characters when
                        // longer.
                        nomePaciente = StringUtil.removerAcentos(nomePaciente);
                        if (nomePaciente.trim().length() > TAMANHO_NOME_PACIENTE) {
                            nomePaciente = nomePaciente.trim().substring(0, TAMANHO_NOME_PACIENTE);
                        }
                        String prontuario = r.getString("req_prontuario");
                        // A non-numeric or zero prontuário skips this exam with a warning; because
                        // the check is inside the exam loop, the warning repeats for each exam of
                        // the requisition.
                        if (!Funcoes.isNumeric(prontuario)) {
                            Funcoes.mensagem(this, "O número do prontuário é inválido: \""
                                    + prontuario + "\" - Paciente: \"" + nomePaciente + "\".", Funcoes.MENSAGEM_AVISO);
                            continue;
                        } else if (Long.parseLong(prontuario) == 0) {
                            Funcoes.mensagem(this, "O número do prontuário está zerado - Paciente: \""                                    
                                    + nomePaciente + "\".", Funcoes.MENSAGEM_AVISO);
                            continue;
                        } else if (prontuario.length() > TAMANHO_PRONTUARIO) {
                            prontuario = prontuario.substring(0, TAMANHO_PRONTUARIO);
                        }
                        String cpf = r.getString("pac_cpf");
                        // Slashes, dots and dashes are stripped from the CPF before it is cut to
                        // 11 characters.
                        cpf = StringUtil.limpaString(cpf, new String[]{"/", ".", "-"});
                        if (cpf.length() > TAMANHO_CPF_PACIENTE) {
                            cpf = cpf.substring(0, TAMANHO_CPF_PACIENTE);
                        }
                        String dataColeta = null;
                        // If the material date cannot be formatted, dataColeta stays null and the
                        // line gets a blank date field.
                        try {
                            dataColeta = Funcoes.formataData("dd/MM/yyyy",
                                    re.getDate("exr_datamaterial"));
                        } catch (ParseException pe) {
                        }

                        // An exam with no result XML adds one error entry, with the requisition
                        // padded to 8 characters, and produces no lines.
                        if (Funcoes.textoVazio(xmlResultado)) {
                            requisicoesErro.add(Funcoes.preencheVazio(requisicao, 8, Funcoes.ESQUERDA)
                                    + "\t"
                                    + re.getString("exa_codigo") + " - "
                                    + re.getString("exa_descricao") + " - REQUISIÇÃO SEM RESULTADO");
                            continue;
                        }
                        // h maps result fields by lower-case name; hash maps each configured field
                        // name to a CampoValor whose value is the export code, so each key of hash
                        // can yield one output line.
                        Map<String, Object> h = Resultado.getCamposResultado(xmlResultado, false);
                        Hashtable<String, CampoValor> hash = ConfiguradorResultadoNephrosysV2.getRelacionamentoCampos(xml);
                        for (String s : hash.keySet()) {
                            // A configured field missing from the result skips only that field and
                            // records an error.
                            if (h.get(s.toLowerCase()) == null) {
                                requisicoesErro.add(Funcoes.preencheVazio(requisicao, 8, Funcoes.ESQUERDA)
                                        + "\t"
                                        + re.getString("exa_codigo") + " - "
                                        + re.getString("exa_descricao")
                                        + " - CAMPO \"" + s.toLowerCase()
                                        + "\" NÃO LOCALIZADO");
                                continue;
                            }
                            //pegando o código do exame na configuração:
                            CampoValor exameExportado = hash.get(s);
                            String codigoExame = exameExportado.getValor();
                            // A missing export code becomes "", and a code longer than 20
                            // characters is cut.
                            if (Funcoes.textoVazio(codigoExame)) {
                                codigoExame = "";
                            }
                            if (codigoExame.length() > TAMANHO_CODIGO_EXAME) {
                                codigoExame = codigoExame.substring(0, TAMANHO_CODIGO_EXAME);
                            }
                            //pegando o resultado do exame:
                            String valorExame = h.get(s.toLowerCase()).toString();
                            if (Funcoes.textoVazio(valorExame)) {
                                requisicoesErro.add(Funcoes.preencheVazio(requisicao, 8, Funcoes.ESQUERDA)
                                        + "\t"
                                        + re.getString("exa_codigo") + "-"
                                        + re.getString("exa_descricao") + " - RESULTADO VAZIO.");
                                continue;
                            }
                            // The value is lower-cased and trimmed; a non-numeric text longer than
                            // 10 characters is cut to its first 10.
                            valorExame = valorExame.toLowerCase();
                            valorExame = valorExame.trim();
                            if (!Funcoes.isNumeric(valorExame)) {
                                String valorAux = valorExame;
                                if (Funcoes.textoVazio(valorExame)) {
                                    requisicoesErro.add(Funcoes.preencheVazio(requisicao, 8, Funcoes.ESQUERDA)
                                            + "\t" + re.getString("exa_codigo")
                                            + "-" + re.getString("exa_descricao")
                                            + " - VALOR INVÁLIDO \"" + valorAux + "\"");
                                    continue;
                                } else if (valorExame.trim().length() > TAMANHO_RESULTADO_EXAME) {
                                    valorExame = valorExame.trim().substring(0, TAMANHO_RESULTADO_EXAME);
                                }

                            }

                            // This also cuts numeric values, so "123456.789012" becomes
                            // "123456.789".
                            if (valorExame != null && valorExame.trim().length() > TAMANHO_RESULTADO_EXAME) {
                                valorExame = valorExame.trim().substring(0, TAMANHO_RESULTADO_EXAME);
                            }

                            //alimentando todo o resultado:
                            conteudo.append(Funcoes.preencheVazio(nomePaciente, TAMANHO_NOME_PACIENTE, Funcoes.DIREITA));
                            conteudo.append(Funcoes.preencheVazio(codigoExame, TAMANHO_CODIGO_EXAME, Funcoes.DIREITA));
                            conteudo.append(Funcoes.preencheVazio(dataColeta == null ? "" : dataColeta, TAMANHO_DATA_COLETA, Funcoes.DIREITA));
                            conteudo.append(Funcoes.preencheZero(valorExame, TAMANHO_RESULTADO_EXAME));
                            conteudo.append(Funcoes.preencheZero(prontuario, TAMANHO_PRONTUARIO));
                            conteudo.append(Funcoes.preencheZero(cpf, TAMANHO_CPF_PACIENTE));
                            conteudo.append("\n");
                        }
                    }
                }
            } finally {
                splash.apagar();
            }
            // When no line was produced, only the failure message is shown and the error list is
            // not opened.
            if (conteudo.length() > 0) {
                JFileChooser file = ComponenteFactory.novoJFileChooser("Selecione a pasta onde o arquivo será gerado");
                file.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (file.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                    String arquivo = file.getSelectedFile().getAbsolutePath();
                    // The chooser picks a folder; unless the path already ends in ".TXT", the file
                    // "EX" + year + month + ".TXT" is created inside it.
                    if (!arquivo.toUpperCase().endsWith(".TXT")) {
                        arquivo += System.getProperty("file.separator") + "EX"
                                + anoReferencia + mesReferencia + ".TXT";
                    }
                    try {
                        StringUtil.escreverArquivoTexto(arquivo, conteudo.toString());
                        Funcoes.mensagem(this, "Exportação realizada com sucesso.\nArquivo: " + arquivo, Funcoes.MENSAGEM_INFORMACAO);
                    } catch (Exception e) {
                        Funcoes.mensagem(null, "Não foi possível exportar os resultados para o arquivo.\nMensagem: " + e.getMessage(), Funcoes.MENSAGEM_ERRO);
                    }
                }
                // The error list appears after the save dialog, whether or not the user saved the
                // file.
                if (requisicoesErro.size() > 0) {
                    JanelaRequisicoesErro janela = JanelaRequisicoesErro.novaInstancia((Window) this.getTopLevelAncestor());
                    janela.setLocationRelativeTo(this.getTopLevelAncestor());
                    janela.setRequisicoes(requisicoesErro);
                    janela.setVisible(true);
                }
            } else {
                Funcoes.mensagem(this, "Não foi possível realizar a exportação.", Funcoes.MENSAGEM_INFORMACAO);
            }
        }
        // Reached after any export attempt, including one with an empty requisition list, but not
        // after the two validation returns above.
        gravarParametros();
    }

    /**
     * @param st
     * @param requisicao
     * @param exame
     * @return String
     */
    private String getXmlResultado(Statement st, String requisicao, String exame, int materialColetado) {
        try {
            StringBuilder buf = new StringBuilder("select pegaResultadoExame(fil_codigo, req_codigo, exa_codigo, mco_codigo) as exr_resultado ");
            buf.append("from examerequisicao ");
            buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
            // The requisition code is appended unquoted, while the exam code is quoted.
            buf.append(" and req_codigo = ").append(requisicao);
            // aspas simples duplicadas para não quebrar o literal SQL
            buf.append(" and exa_codigo = '").append(String.valueOf(exame).replace("'", "''")).append("'");
            buf.append(" and mco_codigo = ").append(materialColetado);
            buf.append(" and exr_excluido = false ");
            ResultSet rs = Conexao.executeQuery(st, buf);
            if (!rs.next()) {
                return "";
            }
            return rs.getString("exr_resultado");
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ExportarResultadoNephrosysV2: 581");
        }
        return "";
    }

    /**
     * Encaminhando tecla F2 para o componente que está com o foco de digitação.
     */
    public void pressioneiF2() {
        if (textDataIni.hasFocus()) {
            Funcoes.mostraData(textDataIni, buttonDataIni, this, true);
        } else if (textDataFin.hasFocus()) {
            Funcoes.mostraData(textDataFin, buttonDataFin, this, true);
        }
    }

    /**
     * Montando a expressão
     *
     * @param campo (String)
     * @param valores (String[])
     * @param aspas (boolean)
     * @return String - expressão pronta
     */
    public static String getExpressao(String campo, String valores[], boolean aspas) {
        if (campo != null && valores != null && valores.length > 0) {
            StringBuilder buf = new StringBuilder("(");
            for (int i = 0; i < valores.length; i++) {
                if (i > 0) {
                    buf.append(" or ");
                }
                buf.append(campo).append(" = ");
                if (aspas) {
                    buf.append('\'');
                    // aspas simples duplicadas para não quebrar o literal SQL
                    buf.append(String.valueOf(valores[i]).replace("'", "''"));
                    buf.append('\'');
                } else {
                    buf.append(valores[i]);
                }
            }
            return buf.append(")").toString();
        }
        return "";
    }

    public static long getModuloAcesso() {
        // Long.parseLong drops the leading zero of the constant, so the value returned is
        // 910001600.
        return Long.parseLong("0910001600");
    }

}

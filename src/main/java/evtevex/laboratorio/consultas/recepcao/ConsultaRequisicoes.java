/*
 * Screen that lets the user pick filters, build one SQL query over lab requisitions and show the
 * result as a sortable table. jbInit lays out a filter column on the left, a result area in the
 * centre and a button bar at the bottom. Consultar calls pesquisaRequisicoes, which checks the two
 * dates and then queues the query built by getSelect to run later on the Swing event thread. The
 * rows are shown through a ModeloResultSet whose getValueAt reformats dates, timestamps, line
 * breaks and gender codes cell by cell. When Variaveis.tipoFilialPadrao is "A", a second card of
 * product filters is added, and the Próximo/Anterior button switches between the two cards.
 */
package evtevex.laboratorio.consultas.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Consulta de requisições
 */

public class ConsultaRequisicoes extends FrmPadrao implements ActionListener {

    /**
     * Permission code passed to Acesso.getAcesso in getSelect; only when it is granted does the
     * query select a.req_data as the dataRequisicao column.
     */
    private final long ACESSO_VISUALIZAR_DATA = 700600100;

    /**
     * The two captions of the card-switch button; controlaCard shows PROXIMO while the general
     * card is visible and ANTERIOR while the product card is visible.
     */
    private final String PROXIMO = "Próximo >>";
    private final String ANTERIOR = "<< Anterior";

    /**
     * One CardLayout shared by panelMudanca and controlaCard; next and previous must be called on
     * this same instance with panelMudanca, or the card switch does nothing.
     */
    private CardLayout card = new CardLayout();
    private JPanel panelMudanca = new JPanel(card);
    /**
     * The two cards of panelMudanca: panelGeral holds the lookup filters, dates and situation, and
     * panelAlimentos holds the product text filters used when the branch type is "A".
     */
    private JPanel panelGeral = new JPanel(new GridBagLayout());
    private JPanel panelAlimentos = new JPanel(new GridBagLayout());
    private GridBagLayout grid = new GridBagLayout();
    /**
     * Shared constraints object that montaFiltros reuses while stacking components in
     * panelEsquerdo; its gridy is moved down after each row it places.
     */
    private GridBagConstraints constraints = new GridBagConstraints();
    /**
     * Left filter column, fixed to 210 pixels wide in jbInit; it holds the card panel, the
     * optional Próximo button and Consultar.
     */
    private JPanel panelEsquerdo = new JPanel(grid);
    /**
     * Centre area where pesquisaRequisicoes puts the scroll pane with the result table; it is
     * cleared before each query.
     */
    private JPanel panelDireito = new JPanel(new BorderLayout());
    private JPanel panelBotoes = new JPanel(new BorderLayout());
    private JPanel panelBotoesE = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private JPanel panelBotoesD = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JButton buttonFechar = new JButton("Fechar");
    private JButton buttonConsultar = new JButton("Consultar");
    /**
     * Built through ComponenteFactory with this screen as listener, so its clicks arrive in
     * actionPerformed and go to controlaCard.
     */
    private JButton buttonProximo = ComponenteFactory.novoJButton(PROXIMO, 'r', this);
    private JLabel labelDataFim = new JLabel("Data final:");
    private JLabel labelDataInicio = new JLabel("Data inicial:");
    private JLabel labelSituacao = new JLabel("Situação:");
    /**
     * Start and end dates for a.req_data; pesquisaRequisicoes refuses to query unless
     * Funcoes.verificaData accepts both.
     */
    private TTextField txtDataInicio = new TTextField(10, TTextField.DATA);
    private TTextField txtDataFim = new TTextField(10, TTextField.DATA);
    private JButton buttonDataInicio = new JButton();
    private JButton buttonDataFim = new JButton();
    /**
     * Lookup filters, one per related table; jbInit calls setDados on each one, and getSelect
     * reads the chosen codes with getSelecionados. Every filter except users gets a fil_codigo
     * condition tied to Variaveis.filialPadrao as its fourth argument.
     */
    private CheckItemFiltro itemUsuario = new CheckItemFiltro("Usuários", "Filtrar", "Filtrando usuários", "");
    /**
     * Caption and hint text depend on the branch type: "A" shows Modalidade, any other type shows
     * Destino. The codes chosen here filter a.des_codigo in either case.
     */
    private CheckItemFiltro itemDestino = new CheckItemFiltro(Variaveis.tipoFilialPadrao.equals("A") ? "Modalidade" : "Destino", "Filtrar", "Filtrando " + (Variaveis.tipoFilialPadrao.equals("A") ? "modalidades" : "destinos"), "fil_codigo = " + Variaveis.filialPadrao);
    private CheckItemFiltro itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando coletas", "fil_codigo = " + Variaveis.filialPadrao);
    private CheckItemFiltro itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
    private CheckItemFiltro itemPaciente = new CheckItemFiltro(Variaveis.tipoFilialPadrao.equals("A") ? "Cliente" : "Paciente", "Filtrar", "Filtrando " + (Variaveis.tipoFilialPadrao.equals("A") ? "clientes" : "pacientes"), "fil_codigo = " + Variaveis.filialPadrao);
    /**
     * The int array {0, 1, 2} matches the getSelecionadosAvancado(0), (1) and (2) calls in
     * getSelect, which return conselho, CRM and UF as parallel arrays.
     */
    private CheckItemFiltro itemMedico = new CheckItemFiltro(Variaveis.tipoFilialPadrao.equals("A") ? "Coletador" : "Médico", "Filtrar", "Filtrando médicos", "fil_codigo = " + Variaveis.filialPadrao, new int[]{0, 1, 2}, false);
    private CheckItemFiltro itemExame = new CheckItemFiltro("Exame", "Filtrar", "Filtrando exames", "fil_codigo = " + Variaveis.filialPadrao);
    private CheckItemFiltro itemMaterialColetado = new CheckItemFiltro("Material", "Filtrar", "Filtrando materiais", "fil_codigo = " + Variaveis.filialPadrao);
    private CheckItemFiltro itemSetor = new CheckItemFiltro("Setor", "Filtrar", "Filtrando setores", "fil_codigo = " + Variaveis.filialPadrao);
    /**
     * Product text filters on panelAlimentos; getSelect adds a condition only when the branch type
     * is "A" and the field is not empty according to Funcoes.textoVazio.
     */
    private TTextField textSif = new TTextField();
    private TTextField textDescricaoProduto = new TTextField();
    private TTextField textMarcaProduto = new TTextField();
    private TTextField textLoteProduto = new TTextField();
    private TTextField textLacreProduto = new TTextField();
    private TTextField textNumeroRegistroProduto = new TTextField();
    /**
     * Five-column integer field; getSelect adds it only when Funcoes.isNumeric accepts the text,
     * and compares it with = rather than ilike.
     */
    private TTextField textAnoPRP = new TTextField(5, TTextField.INTEIRO);
    private TTextField textCicloPRP = new TTextField();
    private TTextField textAmostraPRP = new TTextField();
    private TTextField textDocumentoProduto = new TTextField();
    private TTextField textNumeroSolicitacaoProduto = new TTextField();
    private TTextField textResponsavelProduto = new TTextField();
    private TTextField textLocalColetaProduto = new TTextField();
    /**
     * Receipt date range for a.req_datarecebimentoproduto; each bound is added to the query only
     * when verificaData accepts it, so either bound may be left blank.
     */
    private TTextField textDataRecebimentoInicio = new TTextField(10, TTextField.DATA);
    private TTextField textDataRecebimentoFim = new TTextField(10, TTextField.DATA);
    /**
     * Calendar buttons built with this screen as listener; actionPerformed sends both of them to
     * buscaDataRecebimento.
     */
    private JButton buttonDataRecebimentoInicio = ComponenteFactory.novoJButton(this, true);
    private JButton buttonDataRecebimentoFim = ComponenteFactory.novoJButton(this, true);
    /**
     * Combo items for the exam situation. The order matters: getSelect compares the chosen text
     * with situacao[0] through situacao[10] and maps each index to a letter. Index 0 means no
     * filter, index 1 means blank situation, and anything unmatched falls through to "P".
     */
    private static final String[] situacao = {
            "Todas", Tipos.tipoSituacaoExame(""), Tipos.tipoSituacaoExame("T"),
            Tipos.tipoSituacaoExame("F"), Tipos.tipoSituacaoExame("R"), Tipos.tipoSituacaoExame("L"),
            Tipos.tipoSituacaoExame("C"), Tipos.tipoSituacaoExame("O"), Tipos.tipoSituacaoExame("I"),
            Tipos.tipoSituacaoExame("E"), Tipos.tipoSituacaoExame("A"), Tipos.tipoSituacaoExame("P")
    };
    /**
     * Filled from the static situacao array, so its item order and the index checks in getSelect
     * stay in step.
     */
    private JComboBox comboSituacao = new JComboBox<>(situacao);

    /**
     * 0 while panelGeral is the visible card and 1 while panelAlimentos is; controlaCard reads it
     * and flips it.
     */
    private int posicaoAtual = 0;


    //Construtor
    public ConsultaRequisicoes() {
        // Any failure while building the screen is shown through ErrorLogger instead of being
        // thrown, so the screen object still exists, possibly with its layout only partly built.
        try {
            jbInit();
        } catch (Exception ex) {
            evtevex.util.logger.ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ConsultaRequisicoes");
        }
    }

    /**
     * Builds the whole screen. The filter items need setDados before they are laid out,
     * montaFiltros must run before the listeners are attached, and the date buttons open
     * Funcoes.mostraData attached to panelGeral.
     */
    private void jbInit() throws Exception {
        this.setLayout(new BorderLayout());
        this.add(panelEsquerdo, BorderLayout.WEST);
        this.add(panelBotoes, BorderLayout.SOUTH);
        this.add(panelDireito, BorderLayout.CENTER);
        // The height of 100 is only a preferred size; the BorderLayout WEST region stretches the
        // panel to the frame height, so only the 210-pixel width sticks.
        panelEsquerdo.setPreferredSize(new Dimension(210, 100));
        Funcoes.criaBarraDescricao(this, "Requisições", "Consulta requisições", "consultas/consulta_requisicao.jpg");
        panelBotoes.add(panelBotoesE, BorderLayout.WEST);
        panelBotoes.add(panelBotoesD, BorderLayout.EAST);
        panelBotoesD.add(buttonFechar);

        // Each setDados call names the lookup table, its code and description columns, the header
        // texts and the column widths for the item's selection list. setColunaHint(1) picks the
        // second column, the description.
        itemUsuario.setDados("usuario", new String[]{"usr_codigo", "usr_nome"},
            new String[]{"Código", "Nome"}, new int[]{100, 0});
        itemUsuario.setColunaHint(1);
        itemDestino.setDados("destino", new String[]{"des_codigo", "des_descricao"},
                new String[]{"Código", "Destino"}, new int[]{70, 0});
        itemDestino.setColunaHint(1);
        itemColeta.setDados("coletas", new String[]{"col_codigo", "col_descricao"},
                new String[]{"Código", "Coleta"}, new int[]{70, 0});
        itemColeta.setColunaHint(1);
        itemConvenio.setDados("convenios", new String[]{"con_codigo", "con_fantasia"},
                new String[]{"Código", "Convênio"}, new int[]{70, 0});
        itemConvenio.setColunaHint(1);
        itemPaciente.setDados("paciente", new String[]{"pac_codigo", "pac_nome"},
                new String[]{"Código", "Nome/Razão"}, new int[]{70, 0});
        itemPaciente.setColunaHint(1);
        // The doctor filter uses a four-column key (conselho, CRM, UF, name) plus extra options.
        // Its selections are read back per column index instead of through getSelecionados.
        itemMedico.setDados("medico",
                new String[]{"med_conselho", "med_crm", "med_uf", "med_nome"},
                new String[]{"Conselho", "Código", "UF", "Nome"},
                new int[]{30, 70, 30, 0}, 4, false, true, false);
        itemDestino.setColunaHint(3);
        itemExame.setDados("exames", new String[]{"exa_codigo", "exa_descricao"},
                new String[]{"Código", "Exame"}, new int[]{70, 0});
        itemExame.setColunaHint(1);
        itemMaterialColetado.setDados("materialcoleta",
                new String[]{"mco_codigo", "mco_descricao"},
                new String[]{"Código", "Material"}, new int[]{70, 0});
        itemMaterialColetado.setColunaHint(1);
        itemSetor.setDados("setores", new String[]{"set_codigo", "set_descricao"},
                new String[]{"Código", "Setor"}, new int[]{70, 0});
        itemSetor.setColunaHint(1);

        // Titled border around the whole filter column, so it frames the card panel and both
        // buttons.
        panelEsquerdo.setBorder(new TitledBorder("Filtro"));
        buttonFechar.setMnemonic('F');
        buttonConsultar.setMnemonic('C');

        // The date buttons show the search icon and do not take focus, so Tab moves straight
        // between the date text fields.
        Funcoes.imagemPesquisa(buttonDataInicio);
        Funcoes.imagemPesquisa(buttonDataFim);
        buttonDataInicio.setFocusable(false);
        buttonDataFim.setFocusable(false);

        // Fills panelEsquerdo with the cards and buttons; it needs the filter items already set up
        // above.
        montaFiltros();

        // Fechar only hides the screen with setVisible(false); the filter values and the last
        // result stay in the components.
        buttonFechar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ConsultaRequisicoes.this.setVisible(false);
            }
        });

        // Opens the date picker for the start date, passing panelGeral as the parent component.
        buttonDataInicio.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Funcoes.mostraData(txtDataInicio, buttonDataInicio, panelGeral, true);
            }
        });

        buttonDataFim.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Funcoes.mostraData(txtDataFim, buttonDataFim, panelGeral, true);
            }
        });

        // Consultar always goes through pesquisaRequisicoes, which checks the dates before any SQL
        // is built.
        buttonConsultar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                pesquisaRequisicoes();
            }
        });
    }

    //Montando filtros
    public void montaFiltros() {

        // Monta os paineis
        montaPanelGeral();
        // Both cards are built before they are added to panelMudanca, so the CardLayout shows
        // panelGeral first as the card added first.
        montaPanelAlimentos();

        // Adiciona os paineis ao CardLayout
        panelMudanca.add(panelGeral, "geral");
        // The names "geral" and "alimentos" are registered, but controlaCard moves with
        // next/previous and does not use them.
        panelMudanca.add(panelAlimentos, "alimentos");

        // Row 0 of panelEsquerdo holds the card panel with weight 1 in both directions, so it
        // takes all spare space and the buttons stay at the bottom.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.weightx = 1;
        constraints.weighty = 1;
        panelEsquerdo.add(panelMudanca, constraints);

        // The button rows that follow span three columns, fill horizontally and take no vertical
        // weight, so they keep their 20-pixel height.
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = 3;
        constraints.weightx = 1;
        constraints.weighty = 0;

        // Preferred and minimum size are both set because GridBagLayout drops to the minimum size
        // when space runs short.
        buttonProximo.setPreferredSize(new Dimension(100, 20));
        buttonProximo.setMinimumSize(new Dimension(100, 20));
        // The card-switch button is only added for branch type "A"; for any other type
        // panelAlimentos is never reachable, and its filters are also ignored by getSelect.
        if (Variaveis.tipoFilialPadrao.equals("A")) {
            JPanel p = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, 0, 0, new Component[]{buttonProximo});
            p.setPreferredSize(new Dimension(100, 20));
            panelEsquerdo.add(p, constraints);
            // Moves down one row so Consultar goes under Próximo. Without this row, Consultar sits
            // directly under the card panel.
            constraints.gridy++;
        }

        buttonConsultar.setPreferredSize(new Dimension(100, 20));
        buttonConsultar.setMinimumSize(new Dimension(100, 20));
        // Consultar is wrapped in a right-aligned FlowLayout panel with no gaps, so it stays at
        // its 100×20 size against the right edge instead of stretching.
        JPanel p1 = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, 0, 0, new Component[]{buttonConsultar});
        p1.setPreferredSize(new Dimension(100, 20));
        panelEsquerdo.add(p1, constraints);

    }

    /**
     * Lays out the general card on a three-column grid. Rows 0–8 hold one filter item each across
     * all columns. Rows 9–11 hold the labels in column 0, the date fields and combo in column 1,
     * and the calendar buttons in column 2. A filler panel goes below them.
     */
    public void montaPanelGeral() {
        // A common 70×20 preferred size for the filter items; the HORIZONTAL fill still widens
        // them to the column width.
        Dimension dim = new Dimension(70, 20);
        GridBagConstraints c = new GridBagConstraints();

        itemUsuario.setPreferredSize(dim);
        itemDestino.setPreferredSize(dim);
        itemColeta.setPreferredSize(dim);
        itemConvenio.setPreferredSize(dim);
        itemPaciente.setPreferredSize(dim);
        itemMedico.setPreferredSize(dim);
        itemExame.setPreferredSize(dim);
        itemMaterialColetado.setPreferredSize(dim);
        itemSetor.setPreferredSize(dim);

        // Componentes da esquerda
        c.gridx = 0;
        // Filter items use gridwidth 3 and weightx 1, so each spans label, field and button
        // columns and grows with the panel.
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridwidth = 3;
        c.weightx = 1;
        panelGeral.add(itemUsuario, c);
        c.gridy++;
        panelGeral.add(itemDestino, c);
        c.gridy++;
        panelGeral.add(itemColeta, c);
        c.gridy++;
        panelGeral.add(itemConvenio, c);
        c.gridy++;
        panelGeral.add(itemPaciente, c);
        c.gridy++;
        panelGeral.add(itemMedico, c);
        c.gridy++;
        panelGeral.add(itemExame, c);
        c.gridy++;
        panelGeral.add(itemMaterialColetado, c);
        c.gridy++;
        panelGeral.add(itemSetor, c);
        // The rows are set to fixed numbers from here: the nine filters fill rows 0–8, so the date
        // labels start at row 9.
        c.gridy = 9;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        // Labels neither fill nor grow, so any extra width goes to the text fields in column 1.
        c.weightx = 0;
        panelGeral.add(labelDataInicio, c);
        c.gridy = 10;
        panelGeral.add(labelDataFim, c);
        c.gridy = 11;
        panelGeral.add(labelSituacao, c);
        // Componentes do meio
        c.gridx = 2;
        // Column 2 holds the square 20×20 calendar buttons beside each date field.
        c.gridy = 9;
        buttonDataInicio.setPreferredSize(new Dimension(20, 20));
        buttonDataInicio.setMinimumSize(new Dimension(20, 20));
        panelGeral.add(buttonDataInicio, c);
        c.gridy = 10;
        buttonDataFim.setPreferredSize(new Dimension(20, 20));
        buttonDataFim.setMinimumSize(new Dimension(20, 20));
        panelGeral.add(buttonDataFim, c);
        // Componentes da direita
        c.gridx = 1;
        // Column 1 grows horizontally (weightx 1) and is anchored WEST, so the date fields stretch
        // toward the buttons.
        c.gridy = 9;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 1;
        c.weightx = 1;
        txtDataInicio.setPreferredSize(new Dimension(90, 20));
        txtDataInicio.setMinimumSize(new Dimension(90, 20));
        panelGeral.add(txtDataInicio, c);
        c.gridy = 10;
        txtDataFim.setPreferredSize(new Dimension(90, 20));
        txtDataFim.setMinimumSize(new Dimension(90, 20));
        panelGeral.add(txtDataFim, c);
        c.gridy = 11;
        // The situation combo spans columns 1 and 2 because no calendar button sits on its row.
        c.gridwidth = 2;
        comboSituacao.setPreferredSize(new Dimension(90, 20));
        comboSituacao.setMinimumSize(new Dimension(90, 20));
        panelGeral.add(comboSituacao, c);

        // gridy goes from 11 to 12. The empty panel there has weighty 1 and takes all remaining
        // height, so the filters stay packed at the top of the card.
        c.gridy++;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        panelGeral.add(new JPanel(), c);

    }

    /**
     * Lays out the product card. Rows 0–12 hold a label in column 0 and a text field spanning
     * columns 1–2. Rows 13–14 hold the receipt dates in column 1 with calendar buttons in column
     * 2. A filler goes in row 15.
     */
    public void montaPanelAlimentos() {
        // 50-pixel preferred width for every product field; the HORIZONTAL fill with weightx 1
        // widens them to the space left after the labels.
        Dimension dim = new Dimension(50, 20);

        textSif.setPreferredSize(dim);
        textDescricaoProduto.setPreferredSize(dim);
        textMarcaProduto.setPreferredSize(dim);
        textLoteProduto.setPreferredSize(dim);
        textLacreProduto.setPreferredSize(dim);
        textNumeroRegistroProduto.setPreferredSize(dim);
        textAnoPRP.setPreferredSize(dim);
        textCicloPRP.setPreferredSize(dim);
        textAmostraPRP.setPreferredSize(dim);
        textDocumentoProduto.setPreferredSize(dim);
        textNumeroSolicitacaoProduto.setPreferredSize(dim);
        textResponsavelProduto.setPreferredSize(dim);
        textLocalColetaProduto.setPreferredSize(dim);
        textDataRecebimentoInicio.setPreferredSize(dim);
        textDataRecebimentoFim.setPreferredSize(dim);
        // The calendar buttons get only a preferred size here, unlike the general card, which also
        // sets a minimum.
        buttonDataRecebimentoInicio.setPreferredSize(new Dimension(20, 20));
        buttonDataRecebimentoFim.setPreferredSize(new Dimension(20, 20));

        // Componentes da esquerda
        GridBagConstraints c = new GridBagConstraints();
        // Labels use the default gridwidth of 1 and no fill, anchored NORTHWEST, with one label
        // per row from 0 to 14.
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        panelAlimentos.add(new JLabel("SIF:"), c);
        c.gridy = 1;
        panelAlimentos.add(new JLabel("Descrição:"), c);
        c.gridy = 2;
        panelAlimentos.add(new JLabel("Marca:"), c);
        c.gridy = 3;
        panelAlimentos.add(new JLabel("Lote:"), c);
        c.gridy = 4;
        panelAlimentos.add(new JLabel("Lacre:"), c);
        c.gridy = 5;
        panelAlimentos.add(new JLabel("Registro:"), c);
        c.gridy = 6;
        panelAlimentos.add(new JLabel("Documento:"), c);
        c.gridy = 7;
        panelAlimentos.add(new JLabel("Solicitação:"), c);
        c.gridy = 8;
        panelAlimentos.add(new JLabel("Responsável:"), c);
        c.gridy = 9;
        panelAlimentos.add(new JLabel("Local coleta:"), c);
        c.gridy = 10;
        panelAlimentos.add(new JLabel("Ano PRP:"), c);
        c.gridy = 11;
        panelAlimentos.add(new JLabel("Ciclo PRP:"), c);
        c.gridy = 12;
        panelAlimentos.add(new JLabel("Amostra PRP:"), c);
        c.gridy = 13;
        panelAlimentos.add(new JLabel("Receb. inicial:"), c);
        c.gridy = 14;
        panelAlimentos.add(new JLabel("Receb. final:"), c);

        // Componentes do meio
        c.gridx = 2;
        // Buttons are placed before weightx is set, so they keep weight 0 and do not widen.
        c.gridy = 13;
        panelAlimentos.add(buttonDataRecebimentoInicio, c);
        c.gridy = 14;
        panelAlimentos.add(buttonDataRecebimentoFim, c);

        // Componentes da direita
        c.weightx = 1;
        // From here on, fields fill horizontally and take the extra width.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 13;
        panelAlimentos.add(textDataRecebimentoInicio, c);
        c.gridy = 14;
        panelAlimentos.add(textDataRecebimentoFim, c);

        // Text fields on rows 0–12 span two columns, because no calendar button sits on those
        // rows.
        c.gridwidth = 2;
        c.gridy = 0;
        panelAlimentos.add(textSif, c);
        c.gridy = 1;
        panelAlimentos.add(textDescricaoProduto, c);
        c.gridy = 2;
        panelAlimentos.add(textMarcaProduto, c);
        c.gridy = 3;
        panelAlimentos.add(textLoteProduto, c);
        c.gridy = 4;
        panelAlimentos.add(textLacreProduto, c);
        c.gridy = 5;
        panelAlimentos.add(textNumeroRegistroProduto, c);
        c.gridy = 6;
        panelAlimentos.add(textDocumentoProduto, c);
        c.gridy = 7;
        panelAlimentos.add(textNumeroSolicitacaoProduto, c);
        c.gridy = 8;
        panelAlimentos.add(textResponsavelProduto, c);
        c.gridy = 9;
        panelAlimentos.add(textLocalColetaProduto, c);
        c.gridy = 10;
        panelAlimentos.add(textAnoPRP, c);
        c.gridy = 11;
        panelAlimentos.add(textCicloPRP, c);
        c.gridy = 12;
        panelAlimentos.add(textAmostraPRP, c);

        // The filler in row 15 still has gridwidth 2 from the fields, so it spans columns 0–1. Its
        // weighty 1 pushes every field to the top.
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 15;
        panelAlimentos.add(new JPanel(), c);
    }

    //Método para buscar módulos
    public static Long getModuloAcesso() {
        // Parsing drops the leading zero, so the result is 700600100, the same number as
        // ACESSO_VISUALIZAR_DATA.
        return Long.parseLong("0700600100");
    }

    // Método para ver a tecla pressionada
    public void pressioneiF2() {
        // F2 acts on whichever date field has focus. The request-date fields open the picker
        // attached to panelEsquerdo, and the receipt-date fields go through buscaDataRecebimento.
        // With focus anywhere else, nothing happens.
        if (txtDataInicio.hasFocus()) {
            Funcoes.mostraData(txtDataInicio, buttonDataInicio, panelEsquerdo, true);
        } else if (txtDataFim.hasFocus()) {
            Funcoes.mostraData(txtDataFim, buttonDataFim, panelEsquerdo, true);
        } else if (textDataRecebimentoInicio.hasFocus()) {
            buscaDataRecebimento(textDataRecebimentoInicio);
        } else if (textDataRecebimentoFim.hasFocus()) {
            buscaDataRecebimento(textDataRecebimentoFim);
        }
    }

    /**
     * Checks the dates, disables Consultar, clears the result area and queues the query on the
     * event thread. The queued task builds the table or warns that nothing was found, and always
     * re-enables the button.
     */
    private void pesquisaRequisicoes() {
        // Both request dates must pass Funcoes.verificaData. If either fails, the else branch
        // shows an error and moves focus to the start date, and no query is built.
        if (Funcoes.verificaData(txtDataInicio.getText()) && Funcoes.verificaData(txtDataFim.getText())) {

            if (Variaveis.tipoFilialPadrao.equals("A")) {
                if (!Funcoes.verificaData(txtDataInicio.getText()) || !Funcoes.verificaData(txtDataFim.getText())) {
                    Funcoes.mensagem(this, "Data de recebimento inválida para consulta", Funcoes.MENSAGEM_ERRO);
                    textDataRecebimentoInicio.grabFocus();
                    return;
                }
            }

            // The button stays disabled until the finally block of the queued task, so a second
            // click cannot queue another query meanwhile.
            buttonConsultar.setEnabled(false);
            // The old result table is removed at once; if the new query fails or returns nothing,
            // the area stays empty.
            panelDireito.removeAll();

            // invokeLater puts the query after the current event, so the disabled button and
            // cleared panel are handled by the event thread before the query starts. The query
            // itself still runs on the event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The statement comes from Conexao and is closed in finally on every path,
                    // including errors.
                    Statement st = Conexao.getStatement();
                    try {
                        ResultSet rs = Conexao.executeQuery(st, getSelect());
                        // next() tells whether any row exists. first() then places the cursor back
                        // on row 1 before the model reads it, which requires a scrollable result
                        // set. With no rows, a warning is shown instead.
                        if (rs.next() && rs.first()) {

                            // Each column name is listed twice, and the model below reads the odd
                            // positions; see pegaColunas.
                            String[] colunas = pegaColunas(rs);

                            // Anonymous subclass whose getValueAt turns raw values into display
                            // text. The checks run in order: plain date, text with line breaks or
                            // tabs, one of four named timestamp columns, gender code, and
                            // otherwise the raw value.
                            ModeloResultSet modelo = new ModeloResultSet(rs, colunas) {

                                // The column name for view column col sits at cols[col * 2 + 1].
                                // For example, with three query columns cols has six entries, and
                                // col 2 reads index 5. The guard returns null for a missing row or
                                // an index past the end.
                                public Object getValueAt(int row, int col) {
                                    Registro reg = getRegistro(row);

                                    if ((reg != null) && (((col * 2) + 1) < cols.length)) {
                                        // Se for data
                                        if (reg.getValor(cols[(col * 2) + 1]) != null && reg.getValor(cols[(col * 2) + 1]) instanceof String &&
                                                reg.getValor(cols[(col * 2) + 1]).toString().matches("\\d{4}/(0[1-9]|1[012])/(0[1-9]|[12]\\d|3[01])")) {
                                            // String.matches needs the whole value to fit
                                            // yyyy/MM/dd, so only bare dates land here and are
                                            // shown through Funcoes.formataData. Timestamps with a
                                            // time part fail this check and fall through to the
                                            // later branches.
                                            return Funcoes.formataData(Funcoes.stringToDate("yyyy/MM/dd", reg.getValor(cols[(col * 2) + 1]).toString()));
                                        }
                                        // Se possui enter ou tab
                                        else if (reg.getValor(cols[(col * 2) + 1]) instanceof String &&
                                                (reg.getValor(cols[(col * 2) + 1]).toString().indexOf((char) 10) > -1 ||
                                                        reg.getValor(cols[(col * 2) + 1]).toString().indexOf((char) 13) > -1 ||
                                                        reg.getValor(cols[(col * 2) + 1]).toString().indexOf((char) 9) > -1)) {
                                            // Any string holding a line feed (10), carriage return
                                            // (13) or tab (9) is passed to StringUtil.limpaString
                                            // with those three strings. The returned text is
                                            // shown, so multi-line values such as observations or
                                            // clinical data fit on one table row.
                                            return StringUtil.limpaString(reg.getValor(cols[(col * 2) + 1]).toString(), new String[]{"\n", "\r", "\t"});
                                        }
                                        // Se possui coluna de data/hora da conferência de exames
                                        else if (cols[(col * 2) + 1].equalsIgnoreCase("ultimaDataConferenciaExamesRequisicao") &&
                                                reg.getValor(cols[(col * 2) + 1]) != null && reg.getValor(cols[(col * 2) + 1]).toString().matches(
                                                "\\d{4}/(0[1-9]|1[012])/(0[1-9]|[12]\\d|3[01]) ([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d(\\.\\d+)?")) {
                                            // Only the column aliased
                                            // ultimaDataConferenciaExamesRequisicao is
                                            // reformatted. A value shaped like yyyy/MM/dd
                                            // HH:mm:ss, with or without a fraction, is parsed with
                                            // "yyyy/MM/dd HH:mm:ss.S" and shown as dd/MM/yyyy
                                            // HH:mm, so seconds and fractions are dropped.
                                            return Funcoes.formataData("dd/MM/yyyy HH:mm", Funcoes.stringToDate("yyyy/MM/dd HH:mm:ss.S",
                                                    reg.getValor(cols[(col * 2) + 1]).toString()));
                                        }
                                        // Se possui coluna de data/hora da impressão de exames
                                        else if (cols[(col * 2) + 1].equalsIgnoreCase("ultimaDataImpressaoExamesRequisicao") &&
                                                reg.getValor(cols[(col * 2) + 1]) != null && reg.getValor(cols[(col * 2) + 1]).toString().matches(
                                                "\\d{4}/(0[1-9]|1[012])/(0[1-9]|[12]\\d|3[01]) ([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d(\\.\\d+)?")) {
                                            // The same timestamp conversion for the last print
                                            // date column.
                                            return Funcoes.formataData("dd/MM/yyyy HH:mm", Funcoes.stringToDate("yyyy/MM/dd HH:mm:ss.S",
                                                    reg.getValor(cols[(col * 2) + 1]).toString()));
                                        }
                                        // Se possui coluna de data/hora da coleta de exames
                                        else if (cols[(col * 2) + 1].equalsIgnoreCase("ultimaDataColetaExamesRequisicao") &&
                                                reg.getValor(cols[(col * 2) + 1]) != null && reg.getValor(cols[(col * 2) + 1]).toString().matches(
                                                "\\d{4}/(0[1-9]|1[012])/(0[1-9]|[12]\\d|3[01]) ([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d(\\.\\d+)?")) {
                                            // The same timestamp conversion for the last
                                            // material-collection date column.
                                            return Funcoes.formataData("dd/MM/yyyy HH:mm", Funcoes.stringToDate("yyyy/MM/dd HH:mm:ss.S",
                                                    reg.getValor(cols[(col * 2) + 1]).toString()));
                                        }
                                        // Se possui coluna de data/hora da triagem de exames
                                        else if (cols[(col * 2) + 1].equalsIgnoreCase("ultimaDataTriagemExamesRequisicao") &&
                                                reg.getValor(cols[(col * 2) + 1]) != null && reg.getValor(cols[(col * 2) + 1]).toString().matches(
                                                "\\d{4}/(0[1-9]|1[012])/(0[1-9]|[12]\\d|3[01]) ([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d(\\.\\d+)?")) {
                                            // The same timestamp conversion for the last triage
                                            // date column.
                                            return Funcoes.formataData("dd/MM/yyyy HH:mm", Funcoes.stringToDate("yyyy/MM/dd HH:mm:ss.S",
                                                    reg.getValor(cols[(col * 2) + 1]).toString()));
                                        }
                                        // Se for coluna de código de gênero do paciente
                                        else if (cols[(col * 2) + 1].equalsIgnoreCase("generoPaciente") && reg.getValor(cols[(col * 2) + 1]) != null) {
                                            // Runs one lookup query per cell read, so sorting or
                                            // scrolling repeats it. The query selects
                                            // coalesce(pac_genero, 0), so a missing gender reaches
                                            // here as 0. The column exists only when the branch
                                            // type is not "A".
                                            return getDescricaoGeneroPaciente(reg.getString(cols[(col * 2) + 1]).toString());
                                        }
                                        // Caso contrário...
                                        else
                                            return reg.getValor(cols[(col * 2) + 1]);
                                    }
                                    // Reached when there is no record for the row or the column
                                    // index is out of range; the cell shows empty.
                                    return null;
                                }
                            };
                            // Sorting is enabled on the view, and automatic resizing is off, so
                            // each column keeps the width set next and a horizontal scroll bar
                            // appears when needed.
                            JTable table = new JTable(modelo);
                            table.setAutoCreateRowSorter(true);
                            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

                            // Widths come from the header text measured with the table font; the
                            // cell contents are not measured.
                            modelo.setTamanhoColunas(table, pegaTamanhoColunas(rs, table));
                            JScrollPane scroll = new JScrollPane(table);
                            // A small preferred size, so the CENTER region of panelDireito, not
                            // the table's own size, decides how large the scroll pane is.
                            scroll.setPreferredSize(new Dimension(100, 100));

                            panelDireito.add(scroll, BorderLayout.CENTER);
                        } else {
                            // Shown when the query returns zero rows; the result area stays empty
                            // after the removeAll above.
                            Funcoes.mensagem(ConsultaRequisicoes.this, "Não existe requisições para o filtro pesquisado", Funcoes.MENSAGEM_AVISO);
                        }
                        // Needed after removeAll/add on a visible panel, or the old table stays
                        // painted and the new one is not laid out.
                        panelDireito.revalidate();
                        panelDireito.repaint();
                    } catch (Exception e) {
                        // Any failure, SQL or otherwise, is shown through ErrorLogger; the finally
                        // block still releases the statement and the button.
                        evtevex.util.logger.ErrorLogger.mostraMensagem(ConsultaRequisicoes.this, e.getMessage(), e.getStackTrace(), "ConsultaRequisicoes (495)");
                    } finally {
                        Conexao.fecharStatement(st);
                        buttonConsultar.setEnabled(true);
                    }
                }
            });


        } else {
            // Reached when either request date fails verificaData, so a query always has both
            // request bounds set.
            Funcoes.mensagem(this, "Data inválida para consulta", Funcoes.MENSAGEM_ERRO);
            txtDataInicio.grabFocus();
        }
    }

    // Pegando a descrição do código do gênero do paciente
    private String getDescricaoGeneroPaciente(String codigoGenero) {
        // Returns the ige_descricao for the given gender code. It returns "" when no row matches
        // or the query throws SQLException, which is only printed. The code is appended to the SQL
        // as it stands, so it must be numeric text.
        String retorno = "";
        Statement st = Conexao.getStatement();
        String sql = "select ige_descricao from identidadegenero where ige_codigo = " + codigoGenero;
        try {
            ResultSet rs = st.executeQuery(sql);
            // Only the first matching row is read; any further rows are ignored.
            if (rs.next()) {
                retorno = rs.getString("ige_descricao");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            Conexao.fecharStatement(st);
        }
        return retorno;
    }

    // Pega o tamanho das colunas
    private int[] pegaTamanhoColunas(ResultSet rs, JTable tabela) throws SQLException {
        // Gives one width per result column, measured from the column label: text width in pixels
        // plus 15 for padding. For example, a header that measures 80 pixels gets 95. A null table
        // gives an empty array.
        if (tabela != null) {
            FontMetrics met = tabela.getFontMetrics(tabela.getFont());
            // Sized from the result metadata, so the array has one entry per SQL column. This
            // lines up with the model columns, which are also built from the same metadata.
            int[] tamCols = new int[rs.getMetaData().getColumnCount()];

            for (int i = 0; i < tamCols.length; i++) {
                // getColumnName returns the alias from getSelect, such as codigoRequisicao, so the
                // header text and the measured text are the same.
                int tamanho = met.stringWidth(rs.getMetaData().getColumnName(i + 1)) + 15;
                tamCols[i] = tamanho;
            }
            return tamCols;
        }

        return new int[0];
    }

    /**
     * Builds an array twice as long as the column count, with each column name stored at both 2i
     * and 2i+1. For example, columns a and b give [a, a, b, b]. getValueAt reads position 2i+1 for
     * view column i. A null result set gives null.
     */
    private String[] pegaColunas(ResultSet rs) throws SQLException {
        if (rs != null) {
            String[] retorno = new String[rs.getMetaData().getColumnCount() * 2];
            for (int i = 0; i < rs.getMetaData().getColumnCount(); i++) {
                retorno[i * 2] = rs.getMetaData().getColumnName(i + 1);
                retorno[(i * 2) + 1] = rs.getMetaData().getColumnName(i + 1);
            }
            return retorno;
        } else
            return null;
    }


    //Ação de botões
    public void actionPerformed(ActionEvent e) {
        // Handles only the buttons built with this screen as listener: Próximo switches cards, and
        // the two receipt-date buttons open the date picker for their own field.
        if (e.getSource() == buttonProximo) {
            controlaCard();
        } else if (e.getSource() == buttonDataRecebimentoInicio) {
            buscaDataRecebimento(textDataRecebimentoInicio);
        } else if (e.getSource() == buttonDataRecebimentoFim) {
            buscaDataRecebimento(textDataRecebimentoFim);
        }
    }

    private void buscaDataRecebimento(TTextField text) {
        // Opens the date picker for the given receipt-date field, attached to panelAlimentos.
        Funcoes.mostraData(text, buttonDataRecebimentoInicio, panelAlimentos, true);
    }

    /**
     * Switches between the two cards. posicaoAtual records which card is visible, and the button
     * caption is set to point the other way. Since there are only two cards, next and previous
     * each reach the other card.
     */
    private void controlaCard() {
        if (posicaoAtual == 1) {
            posicaoAtual = 0;
            buttonProximo.setText(PROXIMO);
            card.previous(panelMudanca);
        } else {
            posicaoAtual = 1;
            buttonProximo.setText(ANTERIOR);
            card.next(panelMudanca);
        }
    }

    /**
     * Builds the full SQL text. It selects aliased columns from requisicao joined to its exams,
     * patient, agreement, doctor, user, destination, collection and optional lookup tables, for
     * the current branch, leaving out rows marked excluded. It then appends one AND condition for
     * each filter that has a value and sorts by requisition code.
     */
    private String getSelect() {
        StringBuilder buf = new StringBuilder();

        // distinct is needed because the join with examerequisicao gives one row per exam. Without
        // it, a requisition with three exams would show three times.
        buf.append("select distinct a.req_codigo as codigoRequisicao, a.req_dtfatura as dataFaturaRequisicao, ");
        // The request date column is present only for users who have ACESSO_VISUALIZAR_DATA, so
        // the table can have different columns for different users.
        if (Acesso.getAcesso(ACESSO_VISUALIZAR_DATA))
            buf.append("a.req_data as dataRequisicao, ");
        buf.append("a.req_urgente as urgenteRequisicao, a.req_dataentregaprev as dataEntregaRequisicao,  ");
        // The branch type changes the column set and aliases. Types other than "A" get clinical,
        // insurance-guide and ward columns. "A" gets product receipt and collection date and time
        // instead.
        if (!Variaveis.tipoFilialPadrao.equals("A")) {
            buf.append("a.req_dclinicos as dadosClinicosRequisicao, a.req_dum as dumRequisicao, ");
            buf.append("a.req_matricula as matriculaRequisicao, a.req_anomes as anomesIdadeRequisicao, a.req_idade as idadeRequisicao, ");
            buf.append("a.req_titular as titularRequisicao, a.req_altura as alturaRequisicao, a.req_peso as pesoRequisicao,  ");
            buf.append("a.req_validadeguia as validadeGuiaRequisicao,  a.req_guia as guiaRequisicao, ");
            buf.append("a.req_quarto as quartoRequisicao, a.req_leito as leitoRequisicao, ");
            buf.append("ala.ala_codigo as codigoAla, ala.ala_descricao as descricaoAla, ");
        } else {
            buf.append("a.req_datarecebimentoproduto as dataRecebimentoProduto, a.req_horarecebimentoproduto as horaRecebimentoProduto, ");
            buf.append("a.req_datacoletaproduto as dataColetaProduto, a.req_horacoletaproduto as horaColetaProduto, ");
        }
        buf.append("a.req_obs as observacaoRequisicao, a.req_totpago as totalPagoRequisicao, a.req_total as totalRequisicao, ");
        buf.append("a.req_horaentregaprev as horaEntregaRequisicao, a.req_horafatura as horaFaturaRequisicao, ");
        buf.append("a.req_hora as horaRequisicao, ");
        buf.append("a.req_avisarpaciente as avisarPacienteRequisicao, a.req_senhaweb as senhaWebRequisicao,  ");
        buf.append("a.req_vlracrescimo as valorAcrescimoRequisicao, a.req_acrescimo as percentualAcrescimoRequisicao, ");
        buf.append("a.req_vlrdesconto as valorDescontoRequisicao, a.req_desconto as percentualDescontoRequisicao, ");
        buf.append("a.req_datarequisicao as dataAberturaRequisicao, ");
        buf.append("a.req_tipoultpagamento as tipoUltimoPagamentoRequisicao, ");
        if (!Variaveis.tipoFilialPadrao.equals("A")) {
            buf.append("paciente.pac_codigo as codigoPaciente, paciente.pac_nome as nomePaciente, paciente.pac_nomesocial as nomeSocial, ");
            // coalesce maps a missing gender to 0, so getValueAt always has a code to send to
            // getDescricaoGeneroPaciente.
            buf.append("paciente.pac_datanasc as dataNascimentoPaciente, paciente.pac_sexo as sexoPaciente, coalesce(paciente.pac_genero, 0) as generoPaciente, ");
            buf.append("paciente.pac_rg as rgPaciente, paciente.pac_cpf as cpfPaciente, ");
            buf.append("paciente.pac_estcivil as estadoCivilPaciente, paciente.pac_numfilho as numeroFilhosPaciente, ");
            buf.append("destino.des_codigo as codigoDestino, destino.des_descricao as descricaoDestino, ");
        } else {
            buf.append("paciente.pac_codigo as codigoCliente, paciente.pac_nome as fantasiaCliente, ");
            buf.append("paciente.pac_razaosocial as razaoSocialCliente, ");
            buf.append("paciente.pac_cnpj as cnpjCliente, paciente.pac_ie as ieCliente, paciente.pac_sif as sifCliente, ");
            buf.append("destino.des_codigo as codigoModalidade, destino.des_descricao as descricaoModalidade,  ");
        }
        buf.append("usrrequisicao.usr_codigo as codigoUsuarioRequisicao, usrrequisicao.usr_nome as nomeUsuarioRequisicao, ");
        buf.append("a.usr_codigo as codigoUsuarioAberturaRequisicao, ");
        buf.append("coleta.col_codigo as codigoColeta, coleta.col_descricao as descricaoColeta,  ");
        buf.append("convenio.con_codigo as codigoConvenio, convenio.con_razao as razaoSocialConvenio,  ");
        buf.append("convenio.con_fantasia as fantasiaConvenio, convenio.con_cnpjcpf as cnpjConvenio,  ");
        buf.append("convenio.con_inscrest as inscricaoEstadualConvenio, convenio.con_fone as foneConvenio, ");
        // The doctor columns also change alias by branch type; the UF keeps the alias ufMedico in
        // both branches.
        if (!Variaveis.tipoFilialPadrao.equals("A")) {
            buf.append("medico.med_conselho as conselhoMedico, medico.med_crm as crmMedico, medico.med_uf as ufMedico, medico.med_nome as nomeMedico,  ");
            buf.append("medico.med_abrev as abreviaturaMedico, ");
        } else {
            buf.append("medico.med_conselho as conselhoColetador, medico.med_crm as crmColetador, medico.med_uf as ufMedico, medico.med_nome as nomeColetador,  ");
            buf.append("medico.med_abrev as abreviaturaColetador, ");
        }
        buf.append("sit.sit_codigo as codigoSituacao, ");
        // descricaoSituacao has no trailing comma, so every column appended after it must start
        // with ", ".
        buf.append("sit.sit_descricao as descricaoSituacao ");

        // Type "A" adds the product detail columns, and type "V" adds only the owner column. Other
        // types add none.
        if (Variaveis.tipoFilialPadrao.equals("A")) {
            buf.append(", a.req_descricaoproduto as descricaoProdutoRequisicao, ");
            buf.append("a.req_datafabricacao as dataFabricacaoProdutoRequisicao, ");
            buf.append("a.req_numeroregistroproduto as numeroRegistroProdutoRequisicao, ");
            buf.append("a.req_temperaturacoletaproduto as temperaturaColetaProdutoRequisicao, ");
            buf.append("a.req_numeroloteproduto as numeroLoteProdutoRequisicao, ");
            buf.append("a.req_datavalidade as dataValidadeProdutoRequisicao, ");
            buf.append("a.req_marcaproduto as marcaProdutoRequisicao, ");
            buf.append("a.req_lacreproduto as lacreProdutoRequisicao, ");
            buf.append("a.req_lacreprodutocontra as lacreContraProvaProdutoRequisicao, ");
            buf.append("a.req_lacreprodutocontraempresa as lacreContraProvaEmpresaProdutoRequisicao, ");
            buf.append("a.req_doctoreferenciaproduto as documentoReferenciaProdutoRequisicao, ");
            buf.append("a.req_temperaturarecebimento as temperaturaRecebimentoProdutoRequisicao, ");
            buf.append("a.req_sanitariasproduto as caracteristicasSanitariasProdutoRequisicao, ");
            buf.append("a.req_condicoesambproduto as condicoesAmbientaisProdutoRequisicao, ");
            buf.append("a.req_procedimentocoletaproduto as procedimentoColetaProdutoRequisicao, ");
            buf.append("a.req_tiporecebimentoproduto as tipoRecebimentoProdutoRequisicao, ");
            buf.append("a.req_localcoletaproduto as localColetaProdutoRequisicao, ");
            buf.append("a.req_areaproduto as areaProdutoRequisicao, ");
            buf.append("a.req_partidaproduto as partidaProdutoRequisicao, ");
            buf.append("a.req_qtdeamostraproduto as qtdeAmostrasProdutoRequisicao, ");
            buf.append("a.req_qtdeunidadeproduto as qtdeUnidadeProdutoRequisicao, ");
            buf.append("a.unm_codigo as codigoUnidadeProdutoRequisicao, ");
            buf.append("unidademedida.unm_descricao as descricaoUnidadeProdutoRequisicao, ");
            buf.append("a.emb_codigo as codigoEmbalagemProdutoRequisicao, ");
            buf.append("emb.emb_descricao as descricaoEmbalagemProdutoRequisicao, ");
            buf.append("paccontatos.pco_nome as nomeResponsavelRequisicao_, ");
            buf.append("paccontatos.pco_cargo as cargoResponsavelRequisicao_, ");
            buf.append("paccontatos.pco_email as emailResponsavelRequisicao_, ");
            buf.append("paccontatos.pco_fone as foneResponsavelRequisicao_, ");
            buf.append("ent.ent_fantasia as nomeResponsavelRequisicao, ");
            buf.append("ent.ent_cargo as cargoResponsavelRequisicao, ");
            buf.append("ent.ent_email as emailResponsavelRequisicao, ");
            buf.append("ent.ent_fone as foneResponsavelRequisicao ");
        } else if (Variaveis.tipoFilialPadrao.equals("V")) {
            buf.append(", paciente.pac_proprietario as proprietarioPaciente ");
        }
        // The exam codes, descriptions, and conference and print dates per requisition come from
        // database functions called with branch and requisition code.
        buf.append(", pegadescricaoexamerequisicao(a.fil_codigo, a.req_codigo) as descricaoExamesRequisicao, pegacodigoexamerequisicao(a.fil_codigo, a.req_codigo) as codigoExamesRequisicao ");
        buf.append(", pegadatasconferenciaexamerequisicao(a.fil_codigo, a.req_codigo) as datasConferenciaExamesRequisicao, pegadatasimpressaoexamerequisicao(a.fil_codigo, a.req_codigo) as datasImpressaoExamesRequisicao ");
        // Each subquery takes the latest date among all exams of the requisition. getValueAt later
        // formats these four aliases as dd/MM/yyyy HH:mm.
        buf.append(", (select max(exr_dataassina) from examerequisicao ee where ee.fil_codigo = a.fil_codigo and a.req_codigo = ee.req_codigo) as ultimaDataConferenciaExamesRequisicao ");
        buf.append(", (select max(exr_dataimpresso) from examerequisicao ee where ee.fil_codigo = a.fil_codigo and a.req_codigo = ee.req_codigo) as ultimaDataImpressaoExamesRequisicao ");
        buf.append(", (select max(exr_datamaterial) from examerequisicao ee where ee.fil_codigo = a.fil_codigo and a.req_codigo = ee.req_codigo) as ultimaDataColetaExamesRequisicao ");
        buf.append(", (select max(exr_datatriagem) from examerequisicao ee where ee.fil_codigo = a.fil_codigo and a.req_codigo = ee.req_codigo) as ultimaDataTriagemExamesRequisicao ");
        // requisicao, examerequisicao, paciente, convenios, medico, usuario, destino and coletas
        // use inner joins, so a requisition missing any of these rows is left out. The other
        // tables are left joins and give nulls instead.
        buf.append("from requisicao a ");
        buf.append("join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        buf.append("join paciente on a.fil_codigo = paciente.fil_codigo and a.pac_codigo = paciente.pac_codigo ");
        buf.append("left join exames c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo ");
        // Only the default sector of each exam (ese_default = true) is joined, so the sector
        // filter matches on that sector alone.
        buf.append("left join examesetor e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and e.ese_default = true ");
        buf.append("left join setores setor on e.fil_codigo = setor.fil_codigo and e.set_codigo = setor.set_codigo ");
        buf.append("join convenios convenio on a.fil_codigo = convenio.fil_codigo and a.con_codigo = convenio.con_codigo ");
        buf.append("join medico on a.fil_codigo = medico.fil_codigo and a.med_conselho = medico.med_conselho and a.med_crm = medico.med_crm and a.med_uf = medico.med_uf ");
        buf.append("join usuario usrrequisicao on a.usr_codigo = usrrequisicao.usr_codigo ");
        buf.append("left join embalagemproduto emb on a.fil_codigo = emb.fil_codigo and a.emb_codigo = emb.emb_codigo ");
        buf.append("left join situacao sit on a.fil_codigo = sit.fil_codigo and a.sit_codigo = sit.sit_codigo ");
        buf.append("join destino on a.fil_codigo = destino.fil_codigo and a.des_codigo = destino.des_codigo ");
        buf.append("join coletas coleta on a.fil_codigo = coleta.fil_codigo and a.col_codigo = coleta.col_codigo ");
        buf.append("left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo ");
        buf.append("left join materialcoleta coletado on b.fil_codigo = coletado.fil_codigo and b.mco_codigo = coletado.mco_codigo ");
        buf.append("left join metodologia on b.fil_codigo = metodologia.fil_codigo and b.met_codigo = metodologia.met_codigo ");
        buf.append("left join unidademedida on a.fil_codigo = unidademedida.fil_codigo and a.unm_codigo = unidademedida.unm_codigo ");
        buf.append("left join pacientescontatos paccontatos on a.fil_codigo = paccontatos.fil_codigo and a.pac_codigo = paccontatos.pac_codigo and a.pco_codigo = paccontatos.pco_codigo ");
        buf.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
        // Every query is limited to the current branch, Variaveis.filialPadrao, and skips excluded
        // exams and requisitions.
        buf.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append(" and b.exr_excluido = false and a.req_excluida = false ");

        // The chosen combo text is compared with the situacao array entries, so the mapping
        // depends on the array order.
        String s = comboSituacao.getSelectedItem().toString();

        // Index 1 is the blank situation, matched as either an empty string or a single space.
        // Index 0, "Todas", adds no condition.
        if (s.equals(situacao[1])) {
            buf.append(" and (b.exr_situacao = '' or b.exr_situacao = ' ')");
        } else if (!s.equals(situacao[0])) {
            buf.append(" and b.exr_situacao = '");
            // Index 2 maps to T, 3 to F, 4 to R, 5 to L, 6 to C, 7 to O, 8 to I, 9 to E and 10 to
            // A. Any other text becomes P, which is index 11. If two descriptions from Tipos were
            // equal, the first index that matches wins.
            if (s.equals(situacao[2])) {
                buf.append("T");
            } else if (s.equals(situacao[3])) {
                buf.append("F");
            } else if (s.equals(situacao[4])) {
                buf.append("R");
            } else if (s.equals(situacao[5])) {
                buf.append("L");
            } else if (s.equals(situacao[6])) {
                buf.append("C");
            } else if (s.equals(situacao[7])) {
                buf.append("O");
            } else if (s.equals(situacao[8])) {
                buf.append("I");
            } else if (s.equals(situacao[9])) {
                buf.append("E");
            } else if (s.equals(situacao[10])) {
                buf.append("A");
            } else {
                buf.append("P");
            }

            buf.append("'");
        }
        // Each lookup filter adds "and column in (...)" only when at least one code is chosen. The
        // list separator is left out after the last code, so three codes give ('x', 'y', 'z').
        String[] usuarios = itemUsuario.getSelecionados();
        if (usuarios != null && usuarios.length > 0) {
            // The chosen user codes are compared with a.usr_codabertura.
            buf.append(" and a.usr_codabertura in (");
            for (int i = 0; i < usuarios.length; i++) {
                buf.append("'");
                buf.append(usuarios[i]);
                buf.append("'");

                if (i < usuarios.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }

        String[] destinos = itemDestino.getSelecionados();
        if (destinos != null && destinos.length > 0) {
            buf.append(" and a.des_codigo in (");
            for (int i = 0; i < destinos.length; i++) {
                buf.append("'");
                buf.append(destinos[i]);
                buf.append("'");

                if (i < destinos.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }

        String[] coletas = itemColeta.getSelecionados();
        if (coletas != null && coletas.length > 0) {
            buf.append(" and a.col_codigo in (");
            for (int i = 0; i < coletas.length; i++) {
                buf.append("'");
                buf.append(coletas[i]);
                buf.append("'");

                if (i < coletas.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }

        // Agreement codes are written without quotes, unlike users, destinations, collections,
        // exams and sectors, so they are compared as numbers.
        String[] convenios = itemConvenio.getSelecionados();
        if (convenios != null && convenios.length > 0) {
            buf.append(" and a.con_codigo in (");
            for (int i = 0; i < convenios.length; i++) {
                buf.append(convenios[i]);

                if (i < convenios.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }

        // Patient codes are also written without quotes.
        String[] pacientes = itemPaciente.getSelecionados();
        if (pacientes != null && pacientes.length > 0) {
            buf.append(" and a.pac_codigo in (");
            for (int i = 0; i < pacientes.length; i++) {
                buf.append(pacientes[i]);
                if (i < pacientes.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }

        // The three arrays are read by column index from the doctor filter and used in parallel,
        // so entry i of each belongs to the same doctor.
        String[] medicosCrm = itemMedico.getSelecionadosAvancado(1);
        String[] medicosUF = itemMedico.getSelecionadosAvancado(2);
        String[] medicosConselho = itemMedico.getSelecionadosAvancado(0);

        // The doctor condition is added only when the CRM and UF arrays exist and the count does
        // not exceed ParametrosGerais.getQuantidadeMaximoFiltroAvancado(). Each doctor becomes one
        // (conselho, crm, uf) group, and the groups are joined with or.
        if (medicosCrm != null && medicosUF != null && medicosCrm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()) {
            buf.append(" and (");
            for (int i = 0; i < medicosCrm.length; i++) {
                buf.append("(a.med_conselho = '");
                buf.append(medicosConselho[i]);
                buf.append("' and a.med_crm = '");
                buf.append(medicosCrm[i]);
                buf.append("' and a.med_uf = '");
                buf.append(medicosUF[i]);
                buf.append("')");
                if (i < medicosCrm.length - 1) {
                    buf.append(" or ");
                }
            }
            buf.append(")");
        }

        // Exam codes are matched on b.exa_codigo, so a requisition passes if any of its exams is
        // in the list.
        String[] exames = itemExame.getSelecionados();
        if (exames != null && exames.length > 0) {
            buf.append(" and b.exa_codigo in (");
            for (int i = 0; i < exames.length; i++) {
                buf.append("'");
                buf.append(exames[i]);
                buf.append("'");

                if (i < exames.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }

        // Material codes are written without quotes and matched on b.mco_codigo.
        String[] materiais = itemMaterialColetado.getSelecionados();
        if (materiais != null && materiais.length > 0) {
            buf.append(" and b.mco_codigo in (");
            for (int i = 0; i < materiais.length; i++) {
                buf.append(materiais[i]);
                if (i < materiais.length - 1)
                    buf.append(", ");
            }
            buf.append(")");
        }

        // Sector codes are matched on e.set_codigo, the default sector joined from examesetor.
        String[] setores = itemSetor.getSelecionados();
        if (setores != null && setores.length > 0) {
            buf.append(" and e.set_codigo in (");
            for (int i = 0; i < setores.length; i++) {
                buf.append("'");
                buf.append(setores[i]);
                buf.append("'");

                if (i < setores.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }

        // The dates are reformatted to MM/dd/yyyy for the SQL literal. Both bounds include their
        // own day through >= and <=.
        if (Funcoes.verificaData(txtDataInicio.getText())) {
            buf.append(" and a.req_data >= '");
            buf.append(Funcoes.formataData("MM/dd/yyyy", txtDataInicio.getText()));
            buf.append("'");
        }
        if (Funcoes.verificaData(txtDataFim.getText())) {
            buf.append(" and a.req_data <= '");
            buf.append(Funcoes.formataData("MM/dd/yyyy", txtDataFim.getText()));
            buf.append("'");
        }

        // Product filters apply only for branch type "A"; any text left on that card is ignored
        // for other types.
        if (Variaveis.tipoFilialPadrao.equals("A")) {
            if (!Funcoes.textoVazio(textSif.getText())) {
                // The contains-style filters wrap the text in % and compare both sides through
                // upper and to_ascii with ilike, so case and accents do not matter. The text comes
                // from getTextDB rather than getText.
                buf.append(" and upper(to_ascii(paciente.pac_sif)) ilike upper(to_ascii('%").append(textSif.getTextDB()).append("%'))");
            }
            if (!Funcoes.textoVazio(textDescricaoProduto.getText())) {
                buf.append(" and upper(to_ascii(a.req_descricaoproduto)) ilike upper(to_ascii('%").append(textDescricaoProduto.getTextDB()).append("%'))");
            }
            if (!Funcoes.textoVazio(textMarcaProduto.getText())) {
                buf.append(" and upper(to_ascii(a.req_marcaproduto)) ilike upper(to_ascii('%").append(textMarcaProduto.getTextDB()).append("%'))");
            }
            if (!Funcoes.textoVazio(textLoteProduto.getText())) {
                buf.append(" and upper(to_ascii(a.req_numeroloteproduto)) ilike upper(to_ascii('%").append(textLoteProduto.getTextDB()).append("%'))");
            }
            if (!Funcoes.textoVazio(textNumeroRegistroProduto.getText())) {
                buf.append(" and upper(to_ascii(a.req_numeroregistroproduto)) ilike upper(to_ascii('%").append(textNumeroRegistroProduto.getTextDB()).append("%'))");
            }
            if (!Funcoes.textoVazio(textLacreProduto.getText())) {
                buf.append(" and upper(to_ascii(a.req_lacreproduto)) ilike upper(to_ascii('%").append(textLacreProduto.getTextDB()).append("%'))");
            }
            if (!Funcoes.textoVazio(textDocumentoProduto.getText())) {
                buf.append(" and upper(to_ascii(a.req_doctoreferenciaproduto)) ilike upper(to_ascii('%").append(textDocumentoProduto.getTextDB()).append("%'))");
            }
            if (!Funcoes.textoVazio(textNumeroSolicitacaoProduto.getText())) {
                buf.append(" and upper(to_ascii(a.req_nrsolicitacaoproduto)) ilike upper(to_ascii('%").append(textNumeroSolicitacaoProduto.getTextDB()).append("%'))");
            }
            if (!Funcoes.textoVazio(textResponsavelProduto.getText())) {
                buf.append(" and upper(to_ascii(paccontatos.pco_nome)) ilike upper(to_ascii('%").append(textResponsavelProduto.getTextDB()).append("%'))");
            }
            // The PRP year is compared as a number, and only when the text is numeric.
            if (!Funcoes.textoVazio(textAnoPRP.getText()) && Funcoes.isNumeric(textAnoPRP.getText())) {
                buf.append(" and a.req_anoprpproduto = ").append(textAnoPRP.getTextDB());
            }
            // Cycle and sample use = instead of ilike with %, so they need the whole value, apart
            // from case and accents.
            if (!Funcoes.textoVazio(textCicloPRP.getText())) {
                buf.append(" and upper(to_ascii(a.req_cicloprpproduto)) = upper(to_ascii('").append(textCicloPRP.getTextDB()).append("'))");
            }
            if (!Funcoes.textoVazio(textAmostraPRP.getText())) {
                buf.append(" and upper(to_ascii(a.req_amostraprpproduto)) = upper(to_ascii('").append(textAmostraPRP.getTextDB()).append("'))");
            }
            if (!Funcoes.textoVazio(textLocalColetaProduto.getText())) {
                buf.append(" and upper(to_ascii(a.req_localcoletaproduto)) ilike upper(to_ascii('%").append(textLocalColetaProduto.getTextDB()).append("%'))");
            }
            // Receipt date bounds are each optional here, unlike the request dates, and use the
            // same MM/dd/yyyy conversion.
            if (Funcoes.verificaData(textDataRecebimentoInicio.getText())) {
                buf.append(" and a.req_datarecebimentoproduto >= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy", textDataRecebimentoInicio.getText()));
                buf.append("'");
            }
            if (Funcoes.verificaData(textDataRecebimentoFim.getText())) {
                buf.append(" and a.req_datarecebimentoproduto <= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy", textDataRecebimentoFim.getText()));
                buf.append("'");
            }
        }

        // Rows come back ordered by requisition code; the table's own row sorter can reorder them
        // on screen afterwards.
        buf.append(" order by a.req_codigo ");
        return buf.toString();
    }
}

/*
 * Builds the Swing screen for releasing interfaced exam results: a filter bar (branch combo,
 * collection-site and destination check filters, equipment combo) above four tabs, plus a colour
 * legend, a highlight checkbox and a close button. Picking a branch reloads its equipment list and
 * restricts both check filters to that branch. Pressing Filtrar sets a flag and loads the selected
 * tab with the current filter values; from then on every tab switch reloads the newly selected tab
 * as well. Text messages reach the screen through mensagemEnviada and are added to the messages
 * tab. The highlight checkbox is restored from the user parameters at construction, handed once to
 * the ready and recollection tabs, and saved back when the screen is closed.
 */
package evtevex.laboratorio.interfaceamento.liberacaoexame;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

/**
 * Handles the Fechar and Filtrar clicks itself, and also serves as the message sink declared by
 * LiberacaoExameMensagem.
 */
public class LiberacaoExame extends FrmPadrao implements ActionListener, LiberacaoExameMensagem {
    
    /**
     * Exam situation codes published as public constants; the numbering jumps from 4 to 7.
     */
    public static final int SIT_PENDENTE = 1;
    public static final int SIT_PRONTO = 2;
    public static final int SIT_REPETINDO = 3;
    public static final int SIT_COM_REPETICAO = 4;
    public static final int SIT_PRONTO_VALIDADO = 7;
    
    /**
     * Border colour of the "Valores alterados" legend swatch, which is only drawn when
     * highlighting is on.
     */
    public static final Color COR_VALORALTERADO = new Color(255, 204, 51);
    
    //paineis    
    private JPanel panelSouth = new JPanel(new BorderLayout());
    /**
     * Right-aligned so the close button sits at the east edge of the bottom strip.
     */
    private JPanel panelFechar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    
    /**
     * panelCenter holds the filter bar at NORTH and the tabs at CENTER; panelBellow stacks the
     * legend above the highlight checkbox.
     */
    private JPanel panelCenter = new JPanel(new BorderLayout());
    private JPanel panelFiltro = new JPanel(new GridBagLayout());
    private JPanel panelBellow = new JPanel(new BorderLayout());
    private JPanel panelLegenda = new JPanel(new BorderLayout());
    
    //labels    
    private JLabel labelEquipamento = new JLabel("Equipamento:");
    private JLabel labelFilial = new JLabel("Filial:");

    //abas
    private AbaPendente abaPendente = new AbaPendente(this);
    /**
     * Left null here and built in init, because field initializers run before the constructor body
     * restores the checkbox. These two tabs need that restored state as a constructor argument.
     */
    private AbaPronto abaPronto = null;
    private AbaExcecoes abaExcecoes = new AbaExcecoes();
    private AbaRecoleta abaRecoleta = null;
    
    //combos
    private JComboBox<Equipamento> comboEquipamento = ComponenteFactory.novoJComboBox(this, true);
    private JComboBox<Filial> comboFilial = ComponenteFactory.novoJComboBox(this, true);
    
    //botoes e checks    
    private JButton buttonFiltrar = new JButton("Filtrar");
    private BotaoNavegavel buttonFechar = new BotaoNavegavel("Fechar", 'F');
    private JCheckBox checkDestacarExames = new JCheckBox("Destacar exames fora do valor de refer\u00eancia");
        
    //tabs
    private JTabbedPane tabCenter = new JTabbedPane();
    
    //filtros    
    private CheckItemFiltro filtroDestino;
    /**
     * Both check filters get their queries, columns and branch restriction in init and
     * atualizaFiltros.
     */
    private CheckItemFiltro filtroColeta;
    
    /**
     * Stays false until the first Filtrar click and is never reset. Until then, switching tabs
     * runs no query.
     */
    private boolean botaoFiltrarPressionado = false;

    
    /**
     * The saved parameter is XML; only its "destacarExames" entry is read. Boolean.valueOf yields
     * true only for "true" in any case, so a missing parameter or entry leaves the box unchecked.
     * This must happen before init, which reads the checkbox state.
     */
    public LiberacaoExame() {
        String valor = StringUtil.getValor(ParametrosUsuarios.getValor("LiberacaoExame.CheckDestacarExamesValorReferencia"), "destacarExames");
        checkDestacarExames.setSelected(Boolean.valueOf(valor));
        
        init();
    }

    /**
     * Builds the whole layout, wires the listeners and shortcuts, and finally fills the branch
     * combo from the database.
     */
    private void init() {
        setLayout(new BorderLayout());
        
        Funcoes.criaBarraDescricao(this, "Libera\u00e7\u00e3o de Exames", "Realiza a libera\u00e7\u00e3o de exames interfaceados", "interface/interfac_conferencia.jpg");

        buttonFechar.addActionListener(this);

        add(panelSouth,BorderLayout.SOUTH);
        
        // Both tabs receive the checkbox state once. Toggling the box later has no effect on them
        // until the screen is reopened, as its tooltip states.
        abaPronto = new AbaPronto(this, checkDestacarExames.isSelected());
        abaRecoleta = new AbaRecoleta(this, checkDestacarExames.isSelected());
        tabCenter.addTab("Processando", abaPendente);
        tabCenter.addTab("Prontos", abaPronto);
        tabCenter.addTab("Mensagens", abaExcecoes);
        tabCenter.addTab("Recoleta", abaRecoleta);
        panelCenter.add(tabCenter, BorderLayout.CENTER);
        // The screen opens on "Prontos", index 1.
        tabCenter.setSelectedComponent(abaPronto);
        // Any tab change reloads the newly selected tab, but only once Filtrar has been pressed.
        tabCenter.addChangeListener(listener -> {
            if(botaoFiltrarPressionado)
                filtrar();
        });

        // FILTROS COLETAS E DESTINOS 
        Dimension d = new Dimension(150,25);
        // Column aliases "a" and "b" matter: atualizaFiltros restricts this query with
        // "a.fil_codigo = N".
        String sql = "select a.col_codigo, a.col_descricao, a.fil_codigo, b.fil_descricao " +
                     "from coletas a left join filiais_postocoleta b on a.fil_codigo = b.fil_codigo";
        filtroColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando Locais de Coletas", "");
        filtroColeta.setDados(sql, new String[]{"col_codigo","col_descricao", "fil_codigo","fil_descricao"}, 
                new String[]{"C\u00f3digo","Descri\u00e7\u00e3o","C\u00f3d. Filial","Filial"}, 
                new int[]{70,0, 90, 0}, true);
        filtroColeta.setColunaHint(1);
        filtroColeta.setPreferredSize(d);
        
        sql = "select a.des_codigo, a.des_descricao, a.fil_codigo, b.fil_descricao " +
              "from destino a left join filiais_postocoleta b on a.fil_codigo = b.fil_codigo";
        
        filtroDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando Locais de Destino", "");
        filtroDestino.setDados(sql, new String[]{"des_codigo","des_descricao", "fil_codigo","fil_descricao"}, 
                new String[]{"C\u00f3digo","Descri\u00e7\u00e3o","C\u00f3d. Filia","Filial"}, 
                new int[]{70,0,90,0}, true);
        filtroDestino.setColunaHint(1);
        filtroDestino.setPreferredSize(d);
                        
        // Setting size, preferred, minimum and maximum to the same 350x20 pins both combos to that
        // width inside the grid.
        d = new Dimension(350,20);
        
        comboEquipamento.setSize(d);
        comboEquipamento.setPreferredSize(d);
        comboEquipamento.setMaximumSize(d);
        comboEquipamento.setMinimumSize(d);
        comboEquipamento.setAutoscrolls(true);

        comboFilial.setSize(d);
        comboFilial.setPreferredSize(d);
        comboFilial.setMaximumSize(d);
        comboFilial.setMinimumSize(d);
        comboFilial.setAutoscrolls(true);
        // Registered before init fills the combo. When the first branch is added, the empty combo
        // selects it and fires an action event, so that branch's equipment and filters load
        // without user input.
        comboFilial.addActionListener(event -> atualizaFiltros());

        d = new Dimension(80,20);
        buttonFiltrar.setSize(d);
        buttonFiltrar.setPreferredSize(d);
        buttonFiltrar.setMaximumSize(d);
        buttonFiltrar.setMinimumSize(d);
        buttonFiltrar.addActionListener(this);

        // Grid rows: row 0 holds the branch label and combo, row 1 the coleta filter (two columns)
        // and destino filter, row 2 the equipment label and combo, a spacer and Filtrar.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0; c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 1;
        panelFiltro.add(labelFilial, c);
        c.gridx++;
        c.gridwidth = 3;
        panelFiltro.add(comboFilial, c);

        c.gridy++; c.gridx = 0;
        c.gridwidth = 2;
        panelFiltro.add(filtroColeta, c);
        c.gridx += 2;
        c.gridwidth = 1;
        panelFiltro.add(filtroDestino, c);

        c.gridx = 0;c.gridy++;
        c.gridwidth = 1;
        panelFiltro.add(labelEquipamento, c);
        c.gridx++;
        c.gridwidth = 3;
        panelFiltro.add(comboEquipamento, c);

        // The empty panel takes all extra width (weightx 1.0), pushing Filtrar to the right edge.
        // Filtrar keeps its fixed size because fill is NONE.
        c.gridx += 3;
        c.weightx = 1.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelFiltro.add(new JPanel(), c);
        
        c.gridx++;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        panelFiltro.add(buttonFiltrar, c);
        
        panelCenter.add(panelFiltro, BorderLayout.NORTH);

        add(panelCenter, BorderLayout.CENTER);
        
        
        //legenda de cores
        BorderLayout bl = (BorderLayout)panelLegenda.getLayout();
        bl.setVgap(0);
        JPanel panelLegendaLeft = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 0));
        JPanel panelLegendaRight = new JPanel(new FlowLayout(FlowLayout.RIGHT, 1, 0));
        panelLegenda.add(panelLegendaLeft, BorderLayout.WEST);
        panelLegenda.add(panelLegendaRight, BorderLayout.EAST);
        
        JPanel panelCorLegenda = new JPanel();
        panelCorLegenda.setPreferredSize(new Dimension(10, 10));
        
        panelCorLegenda.setBackground(Color.RED);
        panelLegendaLeft.add(panelCorLegenda);
        JLabel labelLegenda = new JLabel("Atrasado   ");
        // One 10-point plain font, derived from the label's default font name, is shared by every
        // legend caption.
        Font font = new Font(labelLegenda.getFont().getName(), Font.PLAIN, 10);
        labelLegenda.setFont(font);
        panelLegendaLeft.add(labelLegenda);
        
        panelCorLegenda = new JPanel();
        panelCorLegenda.setPreferredSize(new Dimension(10, 10));
        
        panelCorLegenda.setBackground(Color.BLUE);
        panelLegendaLeft.add(panelCorLegenda);
        labelLegenda = new JLabel("No Prazo   ");
        labelLegenda.setFont(font);
        panelLegendaLeft.add(labelLegenda);
        
        panelCorLegenda = new JPanel();
        panelCorLegenda.setPreferredSize(new Dimension(10, 10));
        
        panelCorLegenda.setBackground(Color.BLACK);
        panelLegendaLeft.add(panelCorLegenda);
        labelLegenda = new JLabel("Entrega Futura   ");
        labelLegenda.setFont(font); 
        panelLegendaLeft.add(labelLegenda);
        
        panelCorLegenda = new JPanel();
        panelCorLegenda.setPreferredSize(new Dimension(10, 10));
        
        // The "Urgente" swatch and caption use a lightened red. The label must be opaque or its
        // background colour would not be painted.
        panelCorLegenda.setBackground(ScreenUtil.clarearCor(Color.RED, 200));
        panelLegendaLeft.add(panelCorLegenda);
        JLabel labelUrgente = new JLabel("Urgente   ");
        labelUrgente.setBackground(ScreenUtil.clarearCor(Color.RED, 200));
        labelUrgente.setOpaque(true);
        labelUrgente.setFont(font); 
        panelLegendaLeft.add(labelUrgente);
        
        // Evaluated only once here, so the "Valores alterados" entry appears or disappears only
        // after the screen is reopened.
        if(checkDestacarExames.isSelected()) {
            panelCorLegenda = new JPanel();
            panelCorLegenda.setPreferredSize(new Dimension(10, 10));

            panelCorLegenda.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, COR_VALORALTERADO));
            panelLegendaLeft.add(panelCorLegenda);
            JLabel labelValoresAlterados = new JLabel("Valores alterados");
            labelValoresAlterados.setOpaque(true);
            labelValoresAlterados.setFont(font); 
            panelLegendaLeft.add(labelValoresAlterados); 
        }
        
        JLabel labelAtalhos = new JLabel("[F6] Processando   [F7] Prontos   [F8] Mensagens   [F9] Recoleta");
        labelAtalhos.setFont(font);
        panelLegendaRight.add(labelAtalhos);
        
        
        //Monta painel inferior 
        panelFechar.add(buttonFechar);
        
        panelBellow.add(panelLegenda);
        checkDestacarExames.setToolTipText("\u00c9 necess\u00e1rio fechar e abrir a tela novamente para as valida\u00e7\u00f5es serem executadas.");
        panelBellow.add(checkDestacarExames, BorderLayout.SOUTH);
        panelSouth.add(panelBellow, BorderLayout.CENTER);
        panelSouth.add(panelFechar, BorderLayout.EAST);
        
        //TECLAS DE ATALHO
        inserirAcaoDeTecla("F6", "atalhoF6", new AbstractAction("atalhoF6") { @Override
            public void actionPerformed(ActionEvent e) { tabCenter.setSelectedComponent(abaPendente);}});
        inserirAcaoDeTecla("F7", "atalhoF7", new AbstractAction("atalhoF7") { @Override
            public void actionPerformed(ActionEvent e) { tabCenter.setSelectedComponent(abaPronto);}});
        inserirAcaoDeTecla("F8", "atalhoF8", new AbstractAction("atalhoF8") { @Override
            public void actionPerformed(ActionEvent e) { tabCenter.setSelectedComponent(abaExcecoes);}});
        inserirAcaoDeTecla("F9", "atalhoF9", new AbstractAction("atalhoF9") { @Override
            public void actionPerformed(ActionEvent e) { tabCenter.setSelectedComponent(abaRecoleta); }});
        
        // Loads branches in code order. The finally block closes the statement on both paths; on
        // an SQL error the message is shown and init stops, with everything else already built.
        Statement st = Conexao.getStatement();
        String sqlFilial = "select fil_codigo, fil_descricao from filiais_postocoleta order by fil_codigo";
        try {
            ResultSet rs = Conexao.executeQuery(st, sqlFilial);
            Filial f;
            while(rs.next()) {
                f = new Filial(rs.getInt("fil_codigo"), rs.getString("fil_descricao"));
                comboFilial.addItem(f);
            }
        }
        catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "LiberacaoExame:264");
            return;
        }
        finally {
            Conexao.fecharStatement(st);
        }
    }
    
    /**
     * Returns the fixed access-module number for this screen, parsed from its string form.
     */
    public static long getModuloAcesso(){
        return Long.parseLong("1010070001");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Refuses to close while the ready tab reports an export still executing. A null export
        // status counts as idle.
        if (e.getSource() == buttonFechar) {
            if (abaPronto.getStatusExportacao() != null && abaPronto.getStatusExportacao().isExecutando())
                Funcoes.mensagem(Laboratorio.getInstancia(), "Existem exames sendo exportados! \u00c9 preciso aguardar o t\u00e9rmino antes de fechar a tela de libera\u00e7\u00e3o de exames!", Funcoes.MENSAGEM_INFORMACAO);
            else {
                // Stores the branch, login and checkbox state as XML, saves the parameters, then
                // hides the screen.
                ParametrosUsuarios.setValor("LiberacaoExame.CheckDestacarExamesValorReferencia", getValorParametros());
                ParametrosUsuarios.salvarParametros(true);
                setVisible(false);
            }
        } else if(e.getSource() == buttonFiltrar){
            // Sets the flag first so later tab switches also reload, then loads the currently
            // selected tab.
            botaoFiltrarPressionado = true;
            filtrar();
        }
    }
    
    /**
     * Produces the XML saved under the screen's parameter key. Only "destacarExames" is read back
     * by the constructor.
     */
    private String getValorParametros() {
        XMLStringBuilder xml = new XMLStringBuilder();
        
        xml.escrever("filial", Variaveis.filialPadrao);
        xml.escrever("usuario", Variaveis.login);
        xml.escrever("destacarExames", String.valueOf(checkDestacarExames.isSelected()));
        
        return xml.toString();
    }

    /**
     * Runs on every branch selection. Both check filters are cleared first. With no branch
     * selected it returns early, leaving the equipment combo as it was.
     */
    private void atualizaFiltros() {
        filtroColeta.clear();
        filtroDestino.clear();
        if (comboFilial.getSelectedIndex() < 0) 
            return;
        
        Filial filial = (Filial) comboFilial.getSelectedItem();
        // The equipment list is rebuilt from scratch for the chosen branch. Emptying it makes
        // filtrar do nothing until an item is present.
        comboEquipamento.removeAllItems();
        try {
            Statement st = Conexao.getStatement();
            ResultSet rs = Conexao.executeQuery(st, getSql(filial));
            
            while (rs.next()) {
                comboEquipamento.addItem(new Equipamento(
                        rs.getInt("int_codigo"), 
                        rs.getString("int_descricao"),
                        rs.getBoolean("int_contadorcelulas")));
            }
            
            Conexao.fecharStatement(st);
        } catch (SQLException ex) {
            // On an SQL error the message is shown, but the filters below are still restricted to
            // the branch.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "LiberacaoExame: 232");
        }
        // Restricts both check filters through alias "a" of their queries; for branch code 3 the
        // restriction is "a.fil_codigo = 3".
        filtroColeta.setFiltro("a.fil_codigo = " + Integer.toString(filial.getCodigo()));
        filtroDestino.setFiltro("a.fil_codigo = " + Integer.toString(filial.getCodigo()));
    }
    
    /**
     * Lists distinct equipment of the branch ordered by description, treating a null int_inativo
     * as active. For code 3 the condition reads "where fil_codigo = 3 and (int_inativo is null or
     * not int_inativo)".
     */
    private String getSql(Filial filial){
        StringBuilder sql = new StringBuilder();
        sql.append(" select distinct int_codigo, int_descricao, int_contadorcelulas ");
        sql.append(" from interface where fil_codigo = ").append(filial.getCodigo());
        sql.append(" and (int_inativo is null or not int_inativo) ");
        sql.append(" order by int_descricao ");
        return sql.toString();
    }
    
    
    /**
     * Needs both an equipment item and a branch, otherwise it does nothing. Only the Processando
     * (0), Prontos (1) and Recoleta (3) tabs are loaded; Mensagens (2) is left alone. Each check
     * filter's selections are read with index 0.
     */
    private void filtrar(){
        if(comboEquipamento.getSelectedItem() == null || comboFilial.getSelectedItem() == null) return;
        
        Filial filial = (Filial) comboFilial.getSelectedItem();
        String[] coletas = filtroColeta.getSelecionados(0);
        String[] destinos = filtroDestino.getSelecionados(0);
        Equipamento equip = (Equipamento)comboEquipamento.getSelectedItem();
        
        if(tabCenter.getSelectedIndex() == 0){
            carregarAbaPendente(filial, coletas, destinos, equip);
        }
        
        if(tabCenter.getSelectedIndex() == 1){ 
            carregarAbaPronto(filial, coletas, destinos, equip);
        }
        
        if(tabCenter.getSelectedIndex() == 3){
            carregarAbaRecoleta(filial, coletas, destinos, equip);
        }
    }
    
    /**
     * Shows a splash message, pushes the branch (as a one-element array), sites, destinations and
     * equipment into the tab, reloads it, then hides the splash. The ready and recollection
     * loaders also pass the equipment's cell-counter flag; the pending loader does not.
     */
    private void carregarAbaRecoleta(Filial filial, String[] coletas, String[] destinos, Equipamento equip) {
        SplashMensagem splash = SplashMensagem.getInstancia(this);
        splash.mostrar("Carregando Exames...");
        abaRecoleta.setFiliais(new String[]{Integer.toString(filial.getCodigo())});
        abaRecoleta.setColetas(coletas);
        abaRecoleta.setDestinos(destinos);
        abaRecoleta.setEquipamento(equip.getCodigo());
        abaRecoleta.setPermitirContadorCelulas(equip.isPermitirContadorCelulas());
        abaRecoleta.reloadExames();
        splash.apagar();
    }

    private void carregarAbaPronto(Filial filial, String[] coletas, String[] destinos, Equipamento equip) {
        SplashMensagem splash = SplashMensagem.getInstancia(this);
        splash.mostrar("Carregando Exames...");
        abaPronto.setFiliais(new String[]{Integer.toString(filial.getCodigo())});
        abaPronto.setColetas(coletas);
        abaPronto.setDestinos(destinos);
        abaPronto.setEquipamento(equip.getCodigo());
        abaPronto.setPermitirContadorCelulas(equip.isPermitirContadorCelulas());
        abaPronto.reloadExames();
        splash.apagar();
    }

    private void carregarAbaPendente(Filial filial, String[] coletas, String[] destinos, Equipamento equip) {
        SplashMensagem splash = SplashMensagem.getInstancia(this);
        splash.mostrar("Carregando Exames...");
        abaPendente.setFiliais(new String[]{Integer.toString(filial.getCodigo())});
        abaPendente.setColetas(coletas);
        abaPendente.setDestinos(destinos);
        abaPendente.setEquipamento(equip.getCodigo());
        abaPendente.reloadExames();
        splash.apagar();
    }

    /**
     * Appends the received text to the Mensagens tab.
     */
    @Override
    public void mensagemEnviada(String mensagem) {
        abaExcecoes.adicionarExcecao(mensagem);
    }

    /**
     * Binds the key in all three input-map conditions so the shortcut fires whether this panel,
     * one of its children or any other component in the window has focus. The shared action name
     * links each binding to the action stored in the action map; KeyStroke parses names such as
     * "F6".
     */
    protected void inserirAcaoDeTecla(String key_stroke, String action_name, AbstractAction action){
        getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(key_stroke), action_name);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key_stroke), action_name);
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(key_stroke), action_name);
        getActionMap().put(action_name,action);
    }

}

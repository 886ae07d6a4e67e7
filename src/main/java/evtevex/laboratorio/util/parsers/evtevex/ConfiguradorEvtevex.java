/*
 * Shows a window that lists the external laboratory's exams, each paired with a collection
 * material, and lets the user pick one to relate. The constructors build the layout and load the
 * exam/material rows for the default branch and the given lab code into the table. Each row's
 * details are packed into a tag string kept as a hidden fourth model value. Selecting a row fires
 * valueChanged, whether the selection comes from a click, the Localizar field, the Avançado search
 * or setXML, and valueChanged enables the required-data labels and fills the information tabs from
 * that string. getXML and the exige methods then read the same string of whichever row is
 * selected.
 */
package evtevex.laboratorio.util.parsers.evtevex;

import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.AbstractConfigurador;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Classe com a finalidade de configurar o relacionamento de exames Evtevex. <br>
 * <p>
 * Instância da classe {@link ConfiguradorEvtevex} deve ser via
 * {@link #novaInstancia(Object, String)} para setar corretamente o Dialog ou Frame pai utilizado.
 */
public class ConfiguradorEvtevex extends AbstractConfigurador implements ListSelectionListener {
    
    /**
     * Only three columns have titles, but each row added by buscaDados carries a fourth value, the
     * tag string from criaDadosXML, which is read back through COLUNA_DADOSXML.
     */
    private ModeloGridTable modelo = new ModeloGridTable(new String[] { "C\u00f3digo", "Material", "Descri\u00e7\u00e3o" });
    private JTable tableExames = new JTable(modelo);
    private JScrollPane scrollExames = new JScrollPane(tableExames);
    private JTabbedPane tabbed = new JTabbedPane();
    private JPanel panelOpcoes = new JPanel(new GridBagLayout());
    private JButton buttonAvancado = ComponenteFactory.novoJButton("Avan\u00e7ado", 'v', this);
    private TTextField textLocalizar = new TTextField();
    private JLabel labelLocalizar = ComponenteFactory.novoJLabel("Localizar", 'L', null, null, textLocalizar);
    /**
     * The seven option labels start disabled, and valueChanged enables each one only when the
     * selected row's matching flag is 1, so an enabled label marks data that the exam requires.
     */
    private JLabel labelJejum = new JLabel("Jejum");
    private JLabel labelMedicamento = new JLabel("Medicamento");
    private JLabel labelDUM = new JLabel("D.U.M.");
    private JLabel labelPeso = new JLabel("Peso");
    private JLabel labelAltura = new JLabel("Altura");
    private JLabel labelVolume = new JLabel("Volume diurese");
    private JLabel labelTempo = new JLabel("Tempo diurese");
    private JTextArea textInstrucaoColeta = new JTextArea();
    private JTextArea textPreparo = new JTextArea();
    private JTextArea textPrepAmostra = new JTextArea();
    private JTextArea textInadequada = new JTextArea();
    private JTextArea textConservacao = new JTextArea();
    private JTextArea textReferencia = new JTextArea();
    private JTextArea textDiagnostico = new JTextArea();
    private JTextArea textInterferencia = new JTextArea();

    /**
     * Model column indexes: 0 to 2 match the header titles and 3 is the hidden tag string.
     */
    private final int COLUNA_CODIGO = 0;
    private final int COLUNA_DESCRICAOMATERIAL = 1;
    private final int COLUNA_DESCRICAO = 2;
    private final int COLUNA_DADOSXML = 3;


    /**
     * Método estático must use para correta instanciação da classe
     * @param pai
     * @param codigoLabExterno
     * @return evtevex.laboratorio.util.parsers.evtevex.ConfiguradorEvtevex
     */
    public static ConfiguradorEvtevex novaInstancia(Object pai, String codigoLabExterno) {
        // Picks the constructor by the parent's runtime type. Any other object, null included,
        // yields null, so callers must pass a Dialog or a Frame.
        if (pai instanceof Dialog)
            return new ConfiguradorEvtevex((Dialog)pai, codigoLabExterno);
        else if (pai instanceof Frame)
            return new ConfiguradorEvtevex((Frame)pai, codigoLabExterno);
        return null;
    }


    /**
     * Construtor deve sempre ser passado o pai desta tela.
     * Do jeito correto: <br>
     * evtevex.laboratorio.util.parsers.evtevex.ConfiguradorEvtevex.novaInstancia(Object pai, String codigoLabExterno);<br>
     * <br>
     * @param pai
     * @param codigoLabExterno
     */
    public ConfiguradorEvtevex(Dialog pai, String codigoLabExterno) {
        // montaTela runs only after super(...) has received the lab code, which buscaDados later
        // reads through getCodigoLabExterno.
        super(pai, "Relacionamento de exames Evtevex", codigoLabExterno);
        montaTela();
    }


    /**
     * Construtor deve sempre ser passado o pai desta tela.
     * Do jeito correto: <br>
     * evtevex.laboratorio.util.parsers.evtevex.ConfiguradorEvtevex.novaInstancia(Object pai, String codigoLabExterno);<br>
     * <br>
     * @param pai
     * @param codigoLabExterno
     */
    public ConfiguradorEvtevex(Frame pai, String codigoLabExterno) {
        super(pai, "Relacionamento de exames Evtevex", codigoLabExterno);
        montaTela();
    }


    /**
     * Registers the selection listener before loading data and before any selection, so every
     * later selection refreshes the labels and tabs. buscaDados runs after the layout is built,
     * and the caret search is attached last.
     */
    private void montaTela() {
        //Obtendo o panelCentral padrão fornecido pela AbstractConfigurador
        JPanel panelCentral = getPanelCentral();
        panelCentral.setLayout(new GridBagLayout());

        //Setando o Listener para atualizar os campos conforme a seleção do exame no gridTable
        tableExames.getSelectionModel().addListSelectionListener(this);

        //Criando o constraints geral que vamos usar para montar de acordo com o layout desejado
        GridBagConstraints c = new GridBagConstraints();
        // One constraints object is reused and changed for each cell of panelCentral. The exam
        // panel takes row 0 across three columns and gets all the extra space. The scroll pane
        // inside it is added with these same values.
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 3;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;

        //Panel que irá encapsular o grid de seleção dos exames do Evtevex 
        JPanel panelExames = new JPanel(new GridBagLayout());
        panelExames.setPreferredSize(new Dimension(100, 350));
        panelExames.setBorder(new TitledBorder("Exames"));
        panelCentral.add(panelExames, c);

        //Adicionando o scroll da grid de seleção do Lab Externo
        panelExames.add(scrollExames, c);

        //Adicionando o localizador do panel de cima 
        GridBagConstraints c2 = new GridBagConstraints();

        // Search row of the exam panel: the text field in column 1 stretches horizontally, while
        // the label in column 0 and the button in column 2 keep their size.
        c2.gridx = 1;
        c2.gridy = 1;
        c2.fill = GridBagConstraints.HORIZONTAL;
        c2.weightx = 1;
        panelExames.add(textLocalizar, c2);
        c2.gridx = 0;
        c2.fill = GridBagConstraints.NONE;
        c2.insets = new Insets(1, 1, 1, 3);
        c2.weightx = 0;
        panelExames.add(labelLocalizar, c2);
        c2.gridx = 2;
        buttonAvancado.setPreferredSize(new Dimension(70, 20));
        buttonAvancado.setMinimumSize(new Dimension(100, 20));
        panelExames.add(buttonAvancado, c2);

        //Ajustando o constraints para adicionar o panel das informações
        c.gridy = 1;

        // Row 1 of panelCentral: the tabs take column 0 with no vertical weight, so extra height
        // goes to the exam list above.
        c.gridwidth = 1;
        c.weighty = 0;
        tabbed.setBorder(new TitledBorder("Informa\u00e7\u00f5es"));
        panelCentral.add(tabbed, c);

        //Ajustando o constraints para adicionar o panelOpcoes onde vamos deixar os itens obrigatorios
        c.gridx = 1;
        // The options panel sits beside the tabs in column 1, filling only vertically and taking
        // no extra width.
        c.weightx = 0;
        c.fill = GridBagConstraints.VERTICAL;
        panelOpcoes.setBorder(new TitledBorder("Op\u00e7\u00f5es"));
        panelCentral.add(panelOpcoes, c);

        //Montando os labels que serão componentes visuais onde iremos indicar se é obrigatório
        c2.gridx = 0;
        // c2 still carries the insets and zero weight set for the search row. The labels stack in
        // rows 0 to 6, anchored to the left.
        c2.gridy = 0;
        c2.anchor = GridBagConstraints.WEST;
        c2.fill = GridBagConstraints.HORIZONTAL;
        panelOpcoes.add(labelJejum, c2);

        c2.gridy = 1;
        panelOpcoes.add(labelMedicamento, c2);
        c2.gridy = 2;
        panelOpcoes.add(labelDUM, c2);
        c2.gridy = 3;
        panelOpcoes.add(labelPeso, c2);
        c2.gridy = 4;
        panelOpcoes.add(labelAltura, c2);
        c2.gridy = 5;
        panelOpcoes.add(labelVolume, c2);
        c2.gridy = 6;
        panelOpcoes.add(labelTempo, c2);

        //Adicionando um jpanel apenas para fazer conforme a janela aumente ou diminua o panel fique esticado aumentando ou diminuindo
        c2.gridy = 7;
        // This empty panel in row 7 takes all the spare space, which keeps the seven labels packed
        // at the top when the window grows.
        c2.weighty = 1;
        c2.weightx = 1;
        c2.fill = GridBagConstraints.BOTH;
        panelOpcoes.add(new JPanel(), c2);

        //Ajustando o componente visual a ser criado.
        labelJejum.setEnabled(false);

        labelMedicamento.setEnabled(false);
        labelDUM.setEnabled(false);
        labelPeso.setEnabled(false);
        labelAltura.setEnabled(false);
        labelVolume.setEnabled(false);
        labelTempo.setEnabled(false);
        
        modelo.setColumnSize(new int[] { 70, 100, 0 }, tableExames);
        
        //Adicionando na aba os scrolls como JTextArea
        tabbed.add(new JScrollPane(textPrepAmostra), "Preparo da amostra");
        tabbed.add(new JScrollPane(textPreparo), "Preparo");
        tabbed.add(new JScrollPane(textInstrucaoColeta), "Instru\u00e7\u00f5es de coleta");
        tabbed.add(new JScrollPane(textInadequada), "Inadequada");
        tabbed.add(new JScrollPane(textConservacao), "Conserva\u00e7\u00e3o");
        tabbed.add(new JScrollPane(textReferencia), "Refer\u00eancia");
        tabbed.add(new JScrollPane(textDiagnostico), "Diagn\u00f3stico");
        tabbed.add(new JScrollPane(textInterferencia), "Interfer\u00eancia");
        
        //Ajustando tamanhos definitivos
        setSize(new Dimension(650, 550));
        ScreenUtil.requisitarFoco(textLocalizar);
        ScreenUtil.centralizar(this);
        
        //Montando a grid de exames
        buscaDados();
        
        //Criando um localizador de exames de acordo com o texto digitado
        textLocalizar.addCaretListener(new CaretListener() {

            @Override
            public void caretUpdate(CaretEvent e) {
                
                // On each caret move, rows are scanned in order, and the scan selects and scrolls
                // to the first row whose description starts with the field's text, ignoring case.
                // That selection then fires valueChanged. An empty field matches the first row
                // scanned.
                for (int i=0; i < tableExames.getRowCount()-1; i++) {
                    String descricao = tableExames.getValueAt(i, COLUNA_DESCRICAO).toString();
                    if (descricao.toUpperCase().startsWith(textLocalizar.getText().toUpperCase())) {
                        tableExames.setRowSelectionInterval(i, i);
                        tableExames.scrollRectToVisible(tableExames.getCellRect(i, 0, false));
                        break;
                    }
                    
                }
            }
        });
    }

    /**
     * Reads the columns of the ResultSet's current row, so it must be called before rs.next moves
     * on. The material code goes into the string under codigoMaterial, while the material
     * description only appears in the visible column.
     */
    private String criaDadosXML(ResultSet rs) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append(StringUtil.getTag("codigoMaterial", rs.getString("mco_codigo")));
        buf.append(StringUtil.getTag("descricaoPrazo", rs.getString("emc_descricaoprazo")));
        buf.append(StringUtil.getTag("descricaoMetodo", rs.getString("emc_descricaometodo")));
        buf.append(StringUtil.getTag("instrucaoColeta", rs.getString("emc_instrcoleta")));
        buf.append(StringUtil.getTag("preparo", rs.getString("emc_preparo")));
        buf.append(StringUtil.getTag("preparoAmostra", rs.getString("emc_prepamostra")));
        buf.append(StringUtil.getTag("inadequada", rs.getString("emc_inadequada")));
        buf.append(StringUtil.getTag("conservacao", rs.getString("emc_conservacao")));
        buf.append(StringUtil.getTag("referencia", rs.getString("emc_referencia")));
        buf.append(StringUtil.getTag("diagnostico", rs.getString("exa_diagnostico")));
        buf.append(StringUtil.getTag("interferencia", rs.getString("exa_interferencia")));
        // The flags are stored as "1" or "0". Because getBoolean returns false for SQL NULL, a row
        // with no material record gets "0" for every flag.
        buf.append(StringUtil.getTag("solicitarJejum", (rs.getBoolean("emc_solicitarjejum") ? "1" : "0")));
        buf.append(StringUtil.getTag("obrigaMedicamento", (rs.getBoolean("emc_obrigamedicamento") ? "1" : "0")));
        buf.append(StringUtil.getTag("obrigaDUM", (rs.getBoolean("emc_obrigadum") ? "1" : "0")));
        buf.append(StringUtil.getTag("obrigaPeso", (rs.getBoolean("emc_obrigapeso") ? "1" : "0")));
        buf.append(StringUtil.getTag("obrigaAltura", (rs.getBoolean("emc_obrigaaltura") ? "1" : "0")));
        buf.append(StringUtil.getTag("obrigaVolume", (rs.getBoolean("emc_obrigavolume") ? "1" : "0")));
        buf.append(StringUtil.getTag("obrigaTempoDiurese", (rs.getBoolean("emc_obrigatempodiurese") ? "1" : "0")));

        return buf.toString();
    }
    
    /**
     * Runs one query for all exams of the lab and adds one table row per exam/material pair, in
     * the query's order: exam description, then material description.
     */
    private void buscaDados() {
        Statement st = Conexao.getStatement();
        PreparedStatement ps = null;
        try {
            StringBuilder buf = new StringBuilder();

            //Select para carregar os exames
            buf.append("select a.exa_codigo, a.exa_descricao, b.emc_descricaomaterial, b.mco_codigo, ");
            buf.append("b.emc_descricaoprazo, b.emc_descricaometodo, b.emc_instrcoleta, b.emc_preparo, ");
            buf.append("b.emc_prepamostra, b.emc_inadequada, b.emc_conservacao, b.emc_referencia, ");
            buf.append("b.emc_solicitarjejum, b.emc_obrigamedicamento, b.emc_obrigadum, b.emc_obrigapeso, ");
            buf.append("b.emc_obrigaaltura, b.emc_obrigavolume, b.emc_obrigatempodiurese, a.exa_diagnostico,  ");
            buf.append("a.exa_interferencia ");
            buf.append("from examesjalis a ");
            // The left join keeps exams with no material rows, so those exams appear once with
            // null material and instruction columns.
            buf.append("left join examematcoletajalis b on a.fil_codigo = b.fil_codigo and a.lae_codigo = b.lae_codigo and a.exa_codigo = b.exa_codigo ");
            // The branch value is concatenated into the SQL text, while the lab code is bound as
            // parameter 1.
            buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao).append(" ");
            buf.append("and a.lae_codigo = ? ");
            buf.append("order by a.exa_descricao, b.emc_descricaomaterial");

            ps = st.getConnection().prepareStatement(buf.toString());
            ps.setObject(1, getCodigoLabExterno());
            ResultSet rs = ps.executeQuery();

            // Each row gets code, material description and exam description for the visible
            // columns, plus the tag string for the hidden one.
            while (rs.next()) {
                //Preenche o gridão de exames 
                modelo.addLine(new String[] { rs.getString("exa_codigo"), rs.getString("emc_descricaomaterial"), rs.getString("exa_descricao"), criaDadosXML(rs) });
            }
        } catch (Exception e) {
            // On failure the message is shown through ErrorLogger, and any rows added before the
            // error stay in the table.
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ConfiguradorEvtevex (231)");
        } finally {
            // The PreparedStatement is closed before the shared Statement, in finally, so both are
            // released whether or not the query succeeded.
            fecharPreparedStatement(ps);
            Conexao.fecharStatement(st);
        }
    }

    
    /**
     * Does nothing for null, and swallows a SQLException from close, so the finally blocks go on
     * to close the Statement.
     */
    private static void fecharPreparedStatement(PreparedStatement ps) {
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException e) {
                // ignorado
            }
        }
    }

    /**
     * Returns the selected row's tag string, or an empty string when no row is selected
     * (getSelectedRow gives -1).
     */
    private String pegaDadosXML() {
        if (tableExames.getSelectedRow() <= -1) {
            return "";
        } else {
            return modelo.getValueAt(tableExames.getSelectedRow(), COLUNA_DADOSXML).toString();
        }
    }

    /**
     * Builds the relation to be saved from the current selection: for example, a row with code GLI
     * and material code 12 gives an exame element wrapping the codigoExame tag for GLI and the
     * codigoMaterial tag for 12. With no selection it returns an empty string.
     */
    @Override
    public String getXML() {
        if (tableExames.getSelectedRow() <= -1) {
            return "";
        }

        String codigo = modelo.getValueAt(tableExames.getSelectedRow(), COLUNA_CODIGO).toString();
        String xml = pegaDadosXML();

        StringBuilder buf = new StringBuilder();
        buf.append("<exame>");
        buf.append(StringUtil.getTag("codigoExame", codigo));
        // The material code is taken from the hidden string, not from the displayed material
        // description, because setXML matches rows on this code.
        buf.append(StringUtil.getTag("codigoMaterial", StringUtil.getValor(xml, "codigoMaterial")));
        buf.append("</exame>");

        return buf.toString();
    }

    /**
     * Restores a saved relation by selecting the row whose exam code and material code both match,
     * ignoring case. The selection fires valueChanged, which fills the panels.
     */
    @Override
    public void setXML(String xml) {
        String codigo = "";
        String codigoMaterial = "";
        // The assignments happen inside the condition. Because || short-circuits, codigoMaterial
        // is read only when codigoExame is non-empty, and the method returns without selecting
        // anything if any of the three values is empty.
        if (Funcoes.textoVazio(xml) || Funcoes.textoVazio(codigo = StringUtil.getValor(xml, "codigoExame")) || Funcoes.textoVazio(codigoMaterial = StringUtil.getValor(xml, "codigoMaterial"))) {
            return;
        }
        
        for (int i=0; i < modelo.getRowCount(); i++) {
            // The first matching row wins: the loop breaks after selecting it, scrolling to it and
            // focusing the table.
            if (modelo.getValueAt(i, COLUNA_CODIGO).toString().equalsIgnoreCase(codigo) && StringUtil.getValor(modelo.getValueAt(i, COLUNA_DADOSXML).toString(), "codigoMaterial").equalsIgnoreCase(codigoMaterial)) {
                tableExames.setRowSelectionInterval(i, i);
                tableExames.scrollRectToVisible(tableExames.getCellRect(i, 0, false));
                tableExames.grabFocus();
                break;
            }
        }
    }

    /**
     * Each exige method reports one flag of the selected row, with "1" meaning required. The
     * answers depend on the current selection, so they should be read after the user has chosen an
     * exam.
     */
    @Override
    public boolean exigeTempoDiurese() {
        return StringUtil.getValor(pegaDadosXML(), "obrigaTempoDiurese").equalsIgnoreCase("1");
    }

    @Override
    public boolean exigeVolumeDiurese() {
        return StringUtil.getValor(pegaDadosXML(), "obrigaVolume").equalsIgnoreCase("1");
    }

    @Override
    public boolean exigePeso() {
        return StringUtil.getValor(pegaDadosXML(), "obrigaPeso").equalsIgnoreCase("1");
    }

    @Override
    public boolean exigeAltura() {
        return StringUtil.getValor(pegaDadosXML(), "obrigaAltura").equalsIgnoreCase("1");
    }

    @Override
    public boolean exigeJejum() {
        return StringUtil.getValor(pegaDadosXML(), "solicitarJejum").equalsIgnoreCase("1");
    }

    @Override
    public boolean exigeMedicamento() {
        return StringUtil.getValor(pegaDadosXML(), "obrigaMedicamento").equalsIgnoreCase("1");
    }

    @Override
    public boolean exigeDUM() {
        return StringUtil.getValor(pegaDadosXML(), "obrigaDUM").equalsIgnoreCase("1");
    }

    /**
     * Refreshes the option labels and the eight text tabs from the tag string of the newly
     * selected row.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // When the selection is cleared, the method returns early, so the labels and texts keep
        // the values of the previous row.
        if (tableExames.getSelectedRow() <= -1) {
            return;
        }

        String xml = modelo.getValueAt(tableExames.getSelectedRow(), COLUNA_DADOSXML).toString();
        //Ajustando as informações obrigatorias
        labelJejum.setEnabled(StringUtil.getValor(xml, "solicitarJejum").equalsIgnoreCase("1"));

        labelMedicamento.setEnabled(StringUtil.getValor(xml, "obrigaMedicamento").equalsIgnoreCase("1"));

        labelDUM.setEnabled(StringUtil.getValor(xml, "obrigaDUM").equalsIgnoreCase("1"));

        labelPeso.setEnabled(StringUtil.getValor(xml, "obrigaPeso").equalsIgnoreCase("1"));

        labelAltura.setEnabled(StringUtil.getValor(xml, "obrigaAltura").equalsIgnoreCase("1"));

        labelVolume.setEnabled(StringUtil.getValor(xml, "obrigaVolume").equalsIgnoreCase("1"));

        labelTempo.setEnabled(StringUtil.getValor(xml, "obrigaTempoDiurese").equalsIgnoreCase("1"));

        // Fields missing from the string, such as those of an exam with no material record, get
        // whatever StringUtil.getValor returns for an absent tag.
        textInterferencia.setText(StringUtil.getValor(xml, "interferencia"));
        textInstrucaoColeta.setText(StringUtil.getValor(xml, "instrucaoColeta"));
        textPreparo.setText(StringUtil.getValor(xml, "preparo"));
        textPrepAmostra.setText(StringUtil.getValor(xml, "preparoAmostra"));
        textInadequada.setText(StringUtil.getValor(xml, "inadequada"));
        textConservacao.setText(StringUtil.getValor(xml, "conservacao"));
        textReferencia.setText(StringUtil.getValor(xml, "referencia"));
        textDiagnostico.setText(StringUtil.getValor(xml, "diagnostico"));

        ScreenUtil.posicionaTextoTopo(textInterferencia);
        ScreenUtil.posicionaTextoTopo(textInstrucaoColeta);
        ScreenUtil.posicionaTextoTopo(textPreparo);
        ScreenUtil.posicionaTextoTopo(textPrepAmostra);
        ScreenUtil.posicionaTextoTopo(textInadequada);
        ScreenUtil.posicionaTextoTopo(textConservacao);
        ScreenUtil.posicionaTextoTopo(textReferencia);
        ScreenUtil.posicionaTextoTopo(textDiagnostico);

    }

    /**
     * A static lookup usable without the window: it returns the exam description for the
     * codigoExame in a saved relation. It returns an empty string when xml is null, when the code
     * is empty, when no row matches, or on error.
     */
    public static String getDescricaoExameSelecionado(String codigoLabExterno, String xml) {
        String retorno = "";
        if (xml != null) {

            String codigoExame = StringUtil.getValor(xml, "codigoExame");
            Statement st = Conexao.getStatement();
            PreparedStatement ps = null;
            StringBuilder buf = new StringBuilder("select exa_descricao from examesjalis ");
            buf.append("where fil_codigo = ").append(Variaveis.filialPadrao).append(" ");
            buf.append("and lae_codigo = ? ");
            buf.append("and exa_codigo = ? ");
            try {
                // An empty exam code skips the query, but the Statement obtained above is still
                // closed in finally.
                if (!Funcoes.textoVazio(codigoExame)) {
                    ps = st.getConnection().prepareStatement(buf.toString());
                    ps.setString(1, codigoLabExterno);
                    ps.setString(2, codigoExame);
                    ResultSet rs = ps.executeQuery();

                    if (rs.next()) {
                        retorno = rs.getString("exa_descricao");
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ConfiguradorEvtevex (405)");
            } finally {
                fecharPreparedStatement(ps);
                Conexao.fecharStatement(st);
            }
        }
        return retorno;
    }

    /**
     * Handles only the Avançado button here; any other source goes to the superclass handler.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonAvancado)
            buscaAvancada();
        else
            super.actionPerformed(e);
    }

    /**
     * Opens the Pesquisas search for this lab. A null result selects nothing, and in every case
     * focus returns to the table.
     */
    private void buscaAvancada() {
        Hashtable resultado = Pesquisas.exameExternoEvtevex(this, getCodigoLabExterno());
        if (resultado != null) {
            String codigo = resultado.get("exa_codigo").toString();
            String material = resultado.get("emc_descricaomaterial").toString();
            for (int i=0; i<modelo.getRowCount(); i++) {
                // Rows are matched on exam code and material description, ignoring case. The loop
                // has no break, so when several rows match, the last one ends up selected.
                if (modelo.getValueAt(i, COLUNA_CODIGO).toString().equalsIgnoreCase(codigo) && modelo.getValueAt(i, COLUNA_DESCRICAOMATERIAL).toString().equalsIgnoreCase(material)) {
                    tableExames.setRowSelectionInterval(i, i);
                    tableExames.scrollRectToVisible(tableExames.getCellRect(i, 0, false));
                }
            }
        }
        tableExames.requestFocus();
    }
    
}

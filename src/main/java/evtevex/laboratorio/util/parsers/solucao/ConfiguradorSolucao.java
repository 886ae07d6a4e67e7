/*
 * A Swing dialog that lets the user pick one exam for an external lab from the exams stored in the
 * examessolucao table, choose which real material and conservante go with it, and turn that choice
 * into XML. iniciar builds the layout and fills modExa through getExamesImportados. Selecting an
 * exam row rebuilds modMatCheck from that exam's real materials. acaoOk validates the choice and
 * writes xmlSelecionado and codigoExameLabExterno. setXML goes the other way: it reselects the
 * stored exam and its material from XML saved earlier.
 */
package evtevex.laboratorio.util.parsers.solucao;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.AbstractConfigurador;
import evtevex.laboratorio.util.parsers.pardini.ExameHPardini;
import evtevex.laboratorio.util.parsers.pardini.MatRealHPardini;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ConfiguradorSolucao extends AbstractConfigurador implements ListSelectionListener{
    /**
     * Keys under which values are stored in each Registro; OBJ_EXAME_SOLUCAO holds the
     * ExameHPardini object itself, which backs no visible column.
     */
    private static final String COD_EXA = "codigoExame";
    private static final String DESC_EXA = "descricaoExame";
    private static final String MATERIAL = "material";
    private static final String DESC_MAT = "descricaoMaterial";
    private static final String CONSERVANTE = "conservante";
    private static final String SELECIONADO = "selecionado";
    /**
     * Marks a material row the user typed in rather than one supplied by the exam; only such rows
     * can be removed with the Delete key, and the flag is copied into the exam through
     * setMaterialEspecConfig.
     */
    private static final String MATERIAL_ESPEC_CONFIGURACAO = "materialUsuario";
    private static final String OBJ_EXAME_SOLUCAO = "objExameSolucao";
    
    /**
     * The exam grid shows the code, description and material mnemonic keys, while the exam object
     * rides along in the same record.
     */
    private ModeloResultSet modExa = new ModeloResultSet("Código", COD_EXA, "Descrição", DESC_EXA, "Material", MATERIAL);
    /**
     * The Sel column is the one made editable in iniciar; acaoOk and atualizarXMLSelecionado look
     * for the row whose SELECIONADO is true.
     */
    private ModeloResultSet modMatCheck = new ModeloResultSet("Descrição", DESC_MAT, "Conservante", CONSERVANTE, "Sel", SELECIONADO);

    /**
     * The dialog is handed to the factory together with the model, which is how valueChanged gets
     * exam selection changes.
     */
    private JTable tableExa = ComponenteFactory.novoJTable(modExa,this);
    private JTable tableMat = new JTable(modMatCheck);

    private JCheckBox checkUtilizarMaterialRequisicao = ComponenteFactory.novoJCheckBox("Utilizar material informado na requisição",'U',this);
    private JTextField textMaterial = new JTextField();
    private JLabel labelMaterial = ComponenteFactory.novoJLabel(" Material: ", 'M', new Dimension(70,22), textMaterial);
    private JButton buttonAdicionarMaterial = ComponenteFactory.novoJButton("Adicionar",'A',this,null,null,false);
    /**
     * Holds the requisition checkbox and the free-text material controls; atualizarPanelMateriais
     * shows it only for exams whose material mnemonic is "DIV".
     */
    private JPanel panelMaterial = new JPanel();
    private JPanel panelMateriaisReais;
    private JLabel labelObrigatorio = new JLabel("  Obrigatório: ");
    private JLabel labelInfo = ComponenteFactory.novoJLabel("", new Dimension(10,22));
    private JTextField textLocalizar = new JTextField();

    /**
     * Stays empty until acaoOk succeeds or setXML receives XML that passes
     * ExameHPardini.isXmlValido.
     */
    private String xmlSelecionado = "";
    /**
     * Built in atualizarXMLSelecionado as material mnemonic, exam mnemonic and a fixed 1, joined
     * by pipes.
     */
    private String codigoExameLabExterno = "";

    /**
     * Returns null when the parent is neither a Frame nor a Dialog, and that includes a null
     * parent.
     */
    public static ConfiguradorSolucao novaInstancia(Object pai,String codigoLabExterno){
        if (pai instanceof Frame)
            return new ConfiguradorSolucao((Frame)pai,codigoLabExterno);
        else if (pai instanceof Dialog)
            return new ConfiguradorSolucao((Dialog)pai,codigoLabExterno);
        return null;
    }

    /**
     * A null argument yields an empty string instead of a parse.
     */
    public static String getDescricaoExameSelecionado(String xml){
        if (xml != null){
            ExameHPardini ehp = ExameHPardini.novaInstancia(xml);
            return ehp.getDescricaoExame();
        }
        return "";
    }

    /**
     * Uses the same format as atualizarXMLSelecionado: material "MAT" and exam "EXA" give
     * "MAT|EXA|1".
     */
    public static String getCodigoIdentExameLabExterno(String xml){
        if (xml != null){
            ExameHPardini ehp = ExameHPardini.novaInstancia(xml);
            return ehp.getMnemonicoMaterial()+"|"+ehp.getMnemonicoExame()+"|1";
        }
        return "";
    }

    /**
     * Every constructor calls iniciar right after super, so building the layout, wiring listeners
     * and loading exams all happen during construction.
     */
    public ConfiguradorSolucao(Frame pai,String codigoLabExterno){
        super(pai,"Configuração para exames do Lab. Solução",codigoLabExterno);
        iniciar();
    }

    public ConfiguradorSolucao(Dialog pai,String codigoLabExterno){
        super(pai,"Configuração para exames do Lab. Solução",codigoLabExterno);
        iniciar();
    }

    public ConfiguradorSolucao(Frame pai,String descricao, String codigoLabExterno){
        super(pai,descricao,codigoLabExterno);
        iniciar();
    }

    public ConfiguradorSolucao(Dialog pai,String descricao,String codigoLabExterno){
        super(pai,descricao,codigoLabExterno);
        iniciar();
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Only a non-null record for the selected row triggers the material list rebuild.
        Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
        if (reg != null){
            atualizarInformacoesExame((ExameHPardini) reg.getValor(OBJ_EXAME_SOLUCAO));
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        // Ticking the box means the requisition's own material will be used, so the typed material
        // field is disabled and cleared; unticking enables it again.
        if (o == checkUtilizarMaterialRequisicao){
            habilitarCamposMaterial(!checkUtilizarMaterialRequisicao.isSelected());
            if (checkUtilizarMaterialRequisicao.isSelected()){
                textMaterial.setText("");
            }
        }else if (o == buttonAdicionarMaterial){
            ModeloResultSet mod = (ModeloResultSet) tableMat.getModel();
            // The added row has no conservante, starts ticked, and is flagged as user-specified so
            // that Delete can remove it later.
            mod.addRegistro(Registro.novoRegistro(new Object[]{DESC_MAT,textMaterial.getText(),SELECIONADO,true,MATERIAL_ESPEC_CONFIGURACAO,true}));
            textMaterial.setText("");
            atualizarPanelMateriais();
        }else
            super.actionPerformed(e);
    }

    @Override
    public boolean exigeAltura() {
        // All four exige* checks delegate to the selected exam and return false when no exam is
        // selected.
        return contemInfoComp("Altura");
    }

    @Override
    public boolean exigePeso() {
        return contemInfoComp("Peso");
    }

    @Override
    public boolean exigeTempoDiurese() {
        return contemInfoComp("TempoDiurese");
    }

    @Override
    public boolean exigeVolumeDiurese() {
        return contemInfoComp("VolumeDiurese");
    }

    @Override
    public boolean acaoOk() {
        ExameHPardini exa = getExameSelecionado();
        if (exa == null){
            Funcoes.mensagem(this, "Nenhum exame foi selecionado",JOptionPane.INFORMATION_MESSAGE);
            return false;
        }else if (tableMat.getModel() == modMatCheck && !checkUtilizarMaterialRequisicao.isSelected() && !modMatCheck.contemValor(SELECIONADO, true)&& modMatCheck.getRowCount() > 0){
            Funcoes.mensagem(this, "Nenhum material foi selecionado",JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        atualizarXMLSelecionado();
        return true;
    }

    @Override
    public String getXML(){
        return xmlSelecionado;
    }

    @Override
    public void setXML(String xml){
        // Invalid XML leaves every field untouched, including xmlSelecionado.
        if (ExameHPardini.isXmlValido(xml)){
            this.xmlSelecionado = xml;
            ExameHPardini ehp = ExameHPardini.novaInstancia(xml);
            Registro reg;
            for (int i = 0; i < tableExa.getRowCount(); i++) {
                reg = modExa.getRegistro(i);
                // Matching relies on ExameHPardini.equals between the parsed exam and each loaded
                // one. The first match is selected and scrolled into view, and selecting it
                // rebuilds the material list that the matching further down searches.
                if (reg != null && ehp.equals(reg.getValor(OBJ_EXAME_SOLUCAO))){
                    tableExa.setRowSelectionInterval(i, i);
                    tableExa.scrollRectToVisible(tableExa.getCellRect(i, 0, true));
                    break;
                }
            }
            if (tableMat.getModel() == modMatCheck){
                // When the requisition material is used, the method returns early, so no material
                // row is ticked and the panel is not refreshed.
                if (ehp.utilizarMatRequisicao()){
                    checkUtilizarMaterialRequisicao.setSelected(true);
                    habilitarCamposMaterial(false);
                    return;
                }else if (!ehp.materialEspecConfiguracao()){
                    for (int i = 0; i < modMatCheck.getRowCount(); i++) {
                        reg = modMatCheck.getRegistro(i);
                        if (reg.contemValor(DESC_MAT,Funcoes.textoVazio(ehp.getMaterialSelecinado())? null : ehp.getMaterialSelecinado())
                                && reg.contemValor(CONSERVANTE,Funcoes.textoVazio(ehp.getConservanteSelecionado())? null : ehp.getConservanteSelecionado())){
                            reg.setValor(SELECIONADO, true);
                            break;
                        }
                    }
                }else
                    modMatCheck.addRegistro(Registro.novoRegistro(new Object[]{DESC_MAT,ehp.getMaterialSelecinado(),SELECIONADO,true,MATERIAL_ESPEC_CONFIGURACAO,true}));
                // Runs after either branch so the table repaints a ticked row or an appended row,
                // and the panel visibility is then checked again.
                modMatCheck.fireTableDataChanged();
                atualizarPanelMateriais();
            }
        }
    }

    /**
     * Copies the UI state into the ExameHPardini stored in the selected row, so that object keeps
     * these values if the same row is chosen again later. When no row is ticked, the null guard
     * leaves the exam's earlier material and conservante in place.
     */
    private void atualizarXMLSelecionado() {
        ExameHPardini exa = getExameSelecionado();
        if (exa != null){
            exa.setUtilizarMatRequisicao(checkUtilizarMaterialRequisicao.isSelected());
            Registro reg = modMatCheck.getRegistro(modMatCheck.getIndice(SELECIONADO, true));
            if (reg != null){
                exa.setMaterialEspecConfig(reg.getBoolean(MATERIAL_ESPEC_CONFIGURACAO));
                exa.setMaterialSelecionado(reg.getString(DESC_MAT));
                exa.setConservanteSelecionado(reg.getString(CONSERVANTE));
            }
            xmlSelecionado = exa.getXMLExame();
            codigoExameLabExterno = exa.getMnemonicoMaterial()+"|"+exa.getMnemonicoExame()+"|1";
        }
    }

    /**
     * Returns false when no exam is selected, so a missing selection never requires extra data.
     */
    private boolean contemInfoComp(String valor){
        ExameHPardini exa = getExameSelecionado();
        if (exa != null)
            return exa.contemInfoComp(valor);
        return false;
    }

    private String getInformacoes() {
        // The pattern is picked by item count, so the five entries cover 0 to 4 items: none gives
        // "", and Peso plus Altura gives "Peso e Altura".
        List<String> msn = Arrays.asList("","{0}", "{0} e {1}", "{0}, {1} e {2}", "{0}, {1}, {2} e {3}");
        ArrayList<String> itens = new ArrayList<String>();
        ExameHPardini exa = getExameSelecionado();

        if (exa != null){
            if (exa.contemInfoComp("Peso"))
                itens.add("Peso");
            if (exa.contemInfoComp("Altura"))
                itens.add("Altura");
            if (exa.contemInfoComp("VolumeDiurese"))
                itens.add("Volume Diurese");
            if (exa.contemInfoComp("TempoDiurese"))
                itens.add("Tempo Diurese");
        }
        return MessageFormat.format(msn.get(itens.size()), itens.toArray());
    }

    /**
     * Returns null when the selected row yields no record, which callers treat as no exam
     * selected.
     */
    private ExameHPardini getExameSelecionado(){
        Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
        if (reg != null)
            return (ExameHPardini) reg.getValor(OBJ_EXAME_SOLUCAO);
        return null;
    }

    /**
     * Narrows and centres the code and material columns (0 and 2), leaving the width to the
     * description.
     */
    private void configurarTabelas(){
        TableColumnModel mod = tableExa.getColumnModel();
        mod.getColumn(0).setMaxWidth(70);
        mod.getColumn(2).setMaxWidth(70);
        CorTableCellRenderer renderer = new CorTableCellRenderer();
        renderer.setAlinhamentoColuna(0,SwingConstants.CENTER);
        renderer.setAlinhamentoColuna(2,SwingConstants.CENTER);
        tableExa.setDefaultRenderer(Object.class, renderer);
    }

    /**
     * Rows arrive sorted by exam description, as the query orders them.
     */
    private void carregarExames(){
        for(ExameHPardini exame : getExamesImportados(getCodigoLabExterno())){
            Registro reg = new Registro();
            reg.setValor(COD_EXA, exame.getMnemonicoExame());
            reg.setValor(DESC_EXA, exame.getDescricaoExame());
            reg.setValor(MATERIAL, exame.getMnemonicoMaterial());
            reg.setValor(OBJ_EXAME_SOLUCAO, exame);
            modExa.addRegistro(reg);
        }
    }

    /**
     * The branch code from Variaveis.filialPadrao is concatenated into the SQL, while the lab code
     * is bound as a parameter. Mnemonics and description come from the table columns, and details
     * come from eso_xml. On SQLException the message and SQL text are shown and the exams read so
     * far are returned. A null statement gives an empty list.
     */
    public static List<ExameHPardini> getExamesImportados(String codigoLabExterno){
        ArrayList<ExameHPardini> exames = new ArrayList<ExameHPardini>();
        Statement st = Conexao.getStatement();
        String SQL = "";
        if (st != null){
            try {
                StringBuilder bui = new StringBuilder("select * \n");
                bui.append("from examessolucao \n");
                bui.append("where fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
                bui.append("      lae_codigo = ? \n");
                bui.append("order by eso_descricaoexame");
                PreparedStatement ps = st.getConnection().prepareStatement(SQL = bui.toString());
                ps.setString(1, codigoLabExterno);
                ResultSet res = ps.executeQuery();
                while(res.next()){
                    ExameHPardini exa = new ExameHPardini(res.getString("eso_xml"), true);
                    exa.setMncExame(res.getString("eso_codexame"));
                    exa.setMncMaterial(res.getString("eso_codmaterial"));
                    exa.setDescExame(res.getString("eso_descricaoexame"));
                    exa.carregarXMLDetalhes(res.getString("eso_xml"));
                    exames.add(exa);
                }
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage()+"\nSQL: "+SQL, e.getStackTrace(), "ConnfiguradorSolucao: 436");
            }
        }
        return exames;
    }

    /**
     * Throws away every current material row, user-added ones included, and rebuilds from the
     * exam. A material with no conservantes gives one row; one with two conservantes gives two
     * rows with the same description. labelObrigatorio shows only when some extra information is
     * required.
     */
    private void atualizarInformacoesExame(ExameHPardini exa){
        labelInfo.setText(getInformacoes());
        labelObrigatorio.setVisible(labelInfo.getText().length() > 0);
        
        ModeloResultSet mod =  modMatCheck;
        mod.limpar();
        for(MatRealHPardini mat : exa.getMateriaisReais()){
            if (mat.getConservantes().size() == 0){
                Registro reg = new Registro();
                reg.setValor(DESC_MAT, mat.getDescricaoMatReal());
                reg.setValor(SELECIONADO,Boolean.FALSE);
                mod.addRegistro(reg);
            }else
                for(String conservante : mat.getConservantes()){
                    Registro reg = new Registro();
                    reg.setValor(DESC_MAT, mat.getDescricaoMatReal());
                    reg.setValor(CONSERVANTE, conservante);
                    reg.setValor(SELECIONADO,Boolean.FALSE);
                    mod.addRegistro(reg);
                }
        }
        atualizarTabelaMateriais(mod);
        atualizarPanelMateriais();
    }

    /**
     * fireTableStructureChanged recreates the columns, so the Sel width of 20 must be set after it
     * or it would be lost.
     */
    private void atualizarTabelaMateriais(ModeloResultSet modelo){
        tableMat.setModel(modelo);
        modelo.fireTableStructureChanged();
        if (modelo == modMatCheck){
            TableColumn col = tableMat.getColumnModel().getColumn(2);
            col.setMinWidth(20);col.setMaxWidth(20);
        }
        modelo.fireTableDataChanged();
    }
    
    /**
     * The first time a "DIV" exam shows the panel, the requisition box is cleared and the fields
     * enabled. Any other exam hides the panel. Revalidating resizes the materials area to match.
     */
    private void atualizarPanelMateriais(){
        ExameHPardini ehp = getExameSelecionado();
        if (ehp != null){
            if (ehp.getMnemonicoMaterial().equals("DIV")){
                ModeloResultSet mod =  (ModeloResultSet) tableMat.getModel();
                if (!panelMaterial.isVisible()){
                    checkUtilizarMaterialRequisicao.setSelected(false);
                    habilitarCamposMaterial(true);
                    panelMaterial.setVisible(true);
                }
            }else
                panelMaterial.setVisible(false);
            panelMateriaisReais.revalidate();
            panelMateriaisReais.repaint();
        }
    }

    private void habilitarCamposMaterial(boolean habilitar){
        labelMaterial.setEnabled(habilitar);
        textMaterial.setEnabled(habilitar);
    }

    private void iniciar(){
        // Only the Sel column is made editable; the label stays hidden until an exam needs extra
        // information.
        modMatCheck.setColunaEditavel(SELECIONADO);
        modMatCheck.setColunaValorUnico(SELECIONADO, true, false);
        labelObrigatorio.setVisible(false);
        labelInfo.setFont(new Font("Arial",Font.PLAIN,12));
        tableMat.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Delete removes only rows flagged as user-specified; rows supplied by the exam
                // cannot be removed.
                if (tableMat.getModel() == modMatCheck && tableMat.getSelectedRow() >= 0  && e.getKeyCode() == KeyEvent.VK_DELETE) {
                    Registro reg = modMatCheck.getRegistro(tableMat.getSelectedRow());
                    if (reg.getBoolean(MATERIAL_ESPEC_CONFIGURACAO)) {
                        modMatCheck.removerRegistro(reg);
                        modMatCheck.fireTableDataChanged();
                        atualizarPanelMateriais();
                    }
                }
            }
        });

        JScrollPane scrollExa = new JScrollPane(tableExa);
        scrollExa.setPreferredSize(new Dimension(650,200));

        JScrollPane  scrollMat= new JScrollPane(tableMat);
        scrollMat.setPreferredSize(new Dimension(650,100));
        
        getPanelCentral().setLayout(new BorderLayout());
        getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout("Exames",null,scrollExa,montarPanelLocalizar(),null,null), BorderLayout.NORTH);
        // panelMateriaisReais is assigned inside the call, and this must happen before any
        // atualizarPanelMateriais call, which revalidates it.
        getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout(
                panelMateriaisReais = ComponenteFactory.novoJPanelBorderLayout("Materiais Reais",scrollMat,panelMaterial,null,null,null),
                ComponenteFactory.novoJPanelBorderLayout("Informações", labelInfo, null, null, null, labelObrigatorio), null,null,null
                ), BorderLayout.CENTER);

        // Tables are configured and keys bound before the exams load; pack then sizes the dialog
        // to the finished layout.
        configurarTabelas();
        montarPanelMaterial();
        definirAcaoTeclas();
        carregarExames();
        pack();
        setSize(getPreferredSize());
        ScreenUtil.requisitarFoco(textLocalizar);
        ScreenUtil.centralizar(this);
    }

    private void montarPanelMaterial(){
        // Adicionar is enabled only while the trimmed text is not empty, so blank materials cannot
        // be added.
        ScreenUtil.addDocumentListener(textMaterial.getDocument(), new Runnable() {
            @Override
            public void run() {
                buttonAdicionarMaterial.setEnabled(textMaterial.getText().trim().length() > 0);
            }
        });
        panelMaterial.setLayout(new GridBagLayout());
        // Row 0 has the checkbox across all three columns; row 1 has label, field and button, and
        // only the field takes extra width.
        GridBagConstraints cons = new GridBagConstraints(0,0,3,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,1,0,1),0,0);
        panelMaterial.add(checkUtilizarMaterialRequisicao,cons);
        cons.weightx = 0;cons.gridy = 1;cons.gridwidth = 1;cons.insets =  new Insets(0,1,1,1);
        textMaterial.setPreferredSize(new Dimension(10,22));
        panelMaterial.add(labelMaterial,cons);
        cons.weightx = 0.5;cons.gridx = 1;
        panelMaterial.add(textMaterial, cons);
        cons.weightx = 0;cons.gridx = 2;cons.insets = new Insets(0,0,1,1);
        buttonAdicionarMaterial.setMargin(new Insets(1,3,1,3));
        buttonAdicionarMaterial.setPreferredSize(new Dimension(buttonAdicionarMaterial.getPreferredSize().width, 22));
        panelMaterial.add(buttonAdicionarMaterial, cons);
    }
    
    private JPanel montarPanelLocalizar(){
        textLocalizar.setPreferredSize(new Dimension(10,22));
        // Every edit filters the exams by description and selects the first remaining row, so the
        // material list follows the filter.
        ScreenUtil.addDocumentListener(textLocalizar.getDocument(), new Runnable() {
            @Override
            public void run() {
                modExa.filtrar(DESC_EXA, textLocalizar.getText());
                if (modExa.getRowCount() > 0)
                    tableExa.setRowSelectionInterval(0, 0);
            }
        });
        JPanel panelLocalizar = ComponenteFactory.novoJPanelBorderLayout(textLocalizar,null,null,null,
                ComponenteFactory.novoJLabel("Localizar:", 'L', new Dimension(70,22), textLocalizar));
        panelLocalizar.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
        return panelLocalizar;
    }
    
    private void definirAcaoTeclas(){
        // Up and Down on the content pane move the exam selection while focus is elsewhere, such
        // as the find field. When the table has focus it handles the keys itself. With no
        // selection, row is -1: Up does nothing, and Down moves to row 0.
        ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_UP,0,false), "up", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!tableExa.hasFocus()){
                    int row = tableExa.getSelectedRow();
                    if (row > 0){
                        tableExa.setRowSelectionInterval(row-1, row-1);
                        tableExa.scrollRectToVisible(tableExa.getCellRect(row-1, 0, false));
                    }
                }
            }
        });
        ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0,false), "down", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!tableExa.hasFocus()){
                    int row = tableExa.getSelectedRow();
                    if (row < tableExa.getRowCount()-1){
                        tableExa.setRowSelectionInterval(row+1, row+1);
                        tableExa.scrollRectToVisible(tableExa.getCellRect(row+1, 0, false));
                    }
                }
            }
        });
    }
}

/*
 * A Swing dialog that links a local exam to an exam imported for an external lab and saves the
 * choice as an XML string. iniciar builds the layout and fills the exam table from
 * ExameHPardini.getExamesImportados. Picking an exam row runs valueChanged, which rebuilds the
 * single-choice material table and the required-information panel. setXML restores a saved choice
 * onto those tables. acaoOk validates and rebuilds the XML that getXML returns. The selected exam
 * row, the checked material row, the check boxes and the sample-number combo are the shared state
 * that atualizarXMLSelecionado reads.
 */
package evtevex.laboratorio.util.parsers.pardini;

import evtevex.laboratorio.util.parsers.AbstractConfigurador;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ConfiguradorHPardini extends AbstractConfigurador 
    implements ListSelectionListener
{
    /**
     * Keys under which Registro rows store their values. OBJ_EXAME_HPARDINI holds the whole
     * ExameHPardini object of an exam row without showing it as a column, and
     * MATERIAL_ESPEC_CONFIGURACAO marks material rows typed in by the user rather than taken from
     * the exam.
     */
    private final static String COD_EXA="codigoExame",
                                DESC_EXA="descricaoExame",
                                MATERIAL="material",
                                DESC_MAT="descricaoMaterial",
                                CONSERVANTE="conservante",
                                SELECIONADO="selecionado",
                                MATERIAL_ESPEC_CONFIGURACAO="materialUsuario",
                                OBJ_EXAME_HPARDINI="objExameHPardini";
    /**
     * Exam model showing code, description and material mnemonic; each row also carries its
     * ExameHPardini object under OBJ_EXAME_HPARDINI, which getExameSelecionado reads back.
     */
    private ModeloResultSet modExa=new ModeloResultSet("Código",COD_EXA,
                                                       "Descrição",DESC_EXA,
                                                       "Material",MATERIAL);
    /**
     * Material model with a check column at index 2. setValueAt fires a cell update for the edited
     * column, so the listener added in iniciar gets an event with column 2 whenever a Sel cell is
     * edited.
     */
    private ModeloResultSet modMatCheck=new ModeloResultSet("Descrição",DESC_MAT,
                                                            "Conservante",CONSERVANTE,
                                                            "Sel",SELECIONADO) {
        @Override
        public void setValueAt(Object aValue,int rowIndex,int columnIndex) {
            super.setValueAt(aValue,rowIndex,columnIndex);
            fireTableCellUpdated(rowIndex,columnIndex);
        }
    };
    private JTable tableExa=ComponenteFactory.novoJTable(modExa,this),
                   tableMat=new JTable(modMatCheck);
    private JCheckBox checkUtilizarMaterialRequisicao=ComponenteFactory.novoJCheckBox(
                    "Utilizar material informado na requisição",'U',this),
                      checkExigirCondicaoAmostra=ComponenteFactory.novoJCheckBox(
                              "Exigir condição da amostra", 'E', this);
    private JCheckBox checkImportarResultadoPDF=new JCheckBox("Importar resultado no formato PDF");
    /**
     * The first entry is an empty string, so "no sample number" is stored as "" by
     * atualizarXMLSelecionado. setXML selects the stored number, and a value missing from this
     * list leaves the current choice unchanged.
     */
    private Object[] itensNumeroAmostra=new Object[]{"","1","2","3","4","5","6","7","8","9","10"};
    private JLabel labelNumeroAmostra=new JLabel("Nº da amostra:");
    private JComboBox<Object> comboNumeroAmostra=new JComboBox<Object>(itensNumeroAmostra);
    private JTextField textMaterial=new JTextField();
    private JLabel labelMaterial=ComponenteFactory.novoJLabel(" Material: ",'M',new Dimension(70,22),textMaterial);
    private JButton buttonAdicionarMaterial=ComponenteFactory.novoJButton("Adicionar",'A',this,null,null,false);
    private JPanel panelMaterial=new JPanel(),
                   panelMateriaisReais,
                   panelInformacoes=null;
    private JLabel labelObrigatorio=new JLabel("Obrigatório: ");
    private JLabel labelGrupo=new JLabel("Grupo: ");
    private JLabel labelGrupoInfo=new JLabel();
    private JTextArea txtAreaInfo=new JTextArea();
    private JScrollPane scrollInfo=new JScrollPane(txtAreaInfo);
    private JTextField textLocalizar=new JTextField();
    /**
     * xmlSelecionado is the last XML loaded by setXML or built by atualizarXMLSelecionado; it
     * stays "" until one of them succeeds.
     */
    private String xmlSelecionado="",
                   codigoExameLabExterno="";
    /**
     * Exam object last marked as chosen. The Sel listener clears the flag on it before marking the
     * newly chosen exam.
     */
    private ExameHPardini registroSelecionado=null;

//--------------------------------------------------------------
// Métodos Estáticos
//--------------------------------------------------------------

    public static ConfiguradorHPardini novaInstancia(Object pai,String codigoLabExterno) {
        // Only Frame and Dialog parents are supported; any other parent, including null, yields
        // null rather than a dialog.
        if (pai instanceof Frame)
            return new ConfiguradorHPardini((Frame)pai,codigoLabExterno);
        if (pai instanceof Dialog)
            return new ConfiguradorHPardini((Dialog)pai,codigoLabExterno);
        return null;
    }

    public static String getDescricaoExameSelecionado(String xml) {
        // A null XML gives an empty description; otherwise the string is parsed into an
        // ExameHPardini and only its description is returned.
        if (xml!=null) {
            ExameHPardini ehp=ExameHPardini.novaInstancia(xml);
            return ehp.getDescricaoExame();
        }
        return "";
    }

    public static String getCodigoIdentExameLabExterno(String xml) {
        if (xml!=null) {
            ExameHPardini ehp=ExameHPardini.novaInstancia(xml);
            // Code built as material mnemonic, exam mnemonic and a fixed 1, joined by pipes. For
            // example, material "SAN" and exam "GLI" give "SAN|GLI|1", the same format
            // atualizarXMLSelecionado builds.
            return ehp.getMnemonicoMaterial()+"|"+ehp.getMnemonicoExame()+"|1";
        }
        return "";
    }

//--------------------------------------------------------------
// Construtores
//--------------------------------------------------------------

    public ConfiguradorHPardini(Frame pai,String codigoLabExterno) {
        super(pai,"Configuração para exames do Lab. H. Pardini",codigoLabExterno);
        // The whole UI is built and the exams are loaded only after the base dialog is constructed
        // with the lab code.
        iniciar();
    }

    public ConfiguradorHPardini(Dialog pai,String codigoLabExterno) {
        super(pai,"Configuração para exames do Lab. H. Pardini",codigoLabExterno);
        iniciar();
    }

//--------------------------------------------------------------
// Implementação dos métodos abstratos
//--------------------------------------------------------------

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // The row is null-checked because the selection can be empty. The exam object stored in
        // the row, not the visible columns, drives the detail panels.
        Registro reg=modExa.getRegistro(tableExa.getSelectedRow());
        if (reg!=null)
            atualizarInformacoesExame((ExameHPardini)reg.getValor(OBJ_EXAME_HPARDINI));
    }

//--------------------------------------------------------------
// Sobrescrita de métodos
//--------------------------------------------------------------

    @Override
    public void actionPerformed(ActionEvent e) {
        Object o=e.getSource();
        // Ticking "use the requisition material" disables the free-text material field and clears
        // any typed text; unticking re-enables it.
        if (o==checkUtilizarMaterialRequisicao) {
            habilitarCamposMaterial(!checkUtilizarMaterialRequisicao.isSelected());
            if (checkUtilizarMaterialRequisicao.isSelected()) // Se selecionar usar material informado na req., então limpar campo
                textMaterial.setText("");
        }
        else if (o==buttonAdicionarMaterial) {
            // Adding a typed material first unchecks the currently checked row so at most one row
            // stays TRUE, then appends a checked row flagged as user-specified.
            ModeloResultSet mod=modMatCheck;
            Registro regSelecionado=mod.getRegistro(mod.getIndice(SELECIONADO,Boolean.TRUE));
            if (regSelecionado!=null)
                regSelecionado.substituirValor(SELECIONADO,Boolean.FALSE);
            mod.addRegistro(Registro.novoRegistro(new Object[]{DESC_MAT,textMaterial.getText(),SELECIONADO,Boolean.TRUE,
                                                  MATERIAL_ESPEC_CONFIGURACAO,Boolean.TRUE}));
            // The XML is rebuilt right away so the new material is stored even before acaoOk.
            // Re-applying the model and panel then refreshes columns and widths, and clearing the
            // text disables the button again through its document listener.
            atualizarXMLSelecionado();
            atualizarTabelaMateriais(mod);
            atualizarPanelMateriais();
            textMaterial.setText("");
        }
        else
            super.actionPerformed(e);
    }

//--------------------------------------------------------------
// Métodos de configuração do exame
//--------------------------------------------------------------

    @Override
    public boolean exigeAltura() {
        // Each of these exigencies reads the complementary information of the exam selected in the
        // table, so with no selection they return false.
        return contemInfoComp("Altura");
    }

//--------------------------------------------------------------

    @Override
    public boolean exigePeso() {
        return contemInfoComp("Peso");
    }

//--------------------------------------------------------------

    @Override
    public boolean exigeTempoDiurese() {
        return contemInfoComp("TempoDiurese");
    }

//--------------------------------------------------------------

    @Override
    public boolean exigeCondicaoAmostra() {
        // Unlike the other exigencies, this one comes from the dialog check box, not from the exam
        // data.
        return checkExigirCondicaoAmostra.isSelected();
    }
    
//--------------------------------------------------------------

    @Override
    public boolean exigeVolumeDiurese() {
        return contemInfoComp("VolumeDiurese");
    }

//--------------------------------------------------------------

    @Override
    public boolean acaoOk() {
        // Confirming fails with an error message when no exam row is selected.
        ExameHPardini exa=getExameSelecionado();
        if (exa==null) {
            Funcoes.mensagem(this,"Nenhum exame foi selecionado",Funcoes.MENSAGEM_ERRO);
            return false;
        }
        // A material is required only when the requisition material is not used and the material
        // table has at least one row; an exam with no material rows passes without one.
        if (tableMat.getModel()==modMatCheck)
            if (!checkUtilizarMaterialRequisicao.isSelected() &&
                    !modMatCheck.contemValor(SELECIONADO,Boolean.TRUE) &&
                    modMatCheck.getRowCount()>0) { // Se não usa o material da requisição e não há material selecionado
                Funcoes.mensagem(this,"Nenhum material foi selecionado",Funcoes.MENSAGEM_ERRO);
                return false;
            }
        // The XML is rebuilt on success so getXML returns the state confirmed by the user.
        atualizarXMLSelecionado();
        return true;
    }

//--------------------------------------------------------------

    @Override
    public String getXML() {
        return xmlSelecionado;
    }

//--------------------------------------------------------------

    @Override
    public void setXML(String xml) {
        // XML that ExameHPardini rejects is ignored, leaving the tables and xmlSelecionado
        // unchanged.
        if (ExameHPardini.isXmlValido(xml)) {
            xmlSelecionado=xml;
            ExameHPardini ehp=ExameHPardini.novaInstancia(xml);
            Registro reg;
            for (int i=0;i<tableExa.getRowCount();i++) {
                reg=modExa.getRegistro(i);
                // Only the first exam row equal to the parsed exam is used. Its stored object
                // takes the saved material, conservative and requisition flag, and the dialog
                // controls take the saved condition, sample number and PDF flag.
                if (reg!=null && ehp.equals(reg.getValor(OBJ_EXAME_HPARDINI))) {
                    registroSelecionado=((ExameHPardini)reg.getValor(OBJ_EXAME_HPARDINI));
                    registroSelecionado.setSelecionado(true);
                    registroSelecionado.setConservanteSelecionado(ehp.getConservanteSelecionado());
                    registroSelecionado.setMaterialSelecionado(ehp.getMaterialSelecinado());
                    registroSelecionado.setUtilizarMatRequisicao(ehp.utilizarMatRequisicao());
                    checkExigirCondicaoAmostra.setSelected(ehp.isCondicaoSelecionada());
                    comboNumeroAmostra.setSelectedItem(ehp.getNumeroAmostra());
                    checkImportarResultadoPDF.setSelected(ehp.isFormatoPDF());
                    // The row gets the parsed exam before it is selected, so when valueChanged
                    // runs for this selection it reads the parsed object.
                    reg.substituirValor(OBJ_EXAME_HPARDINI,ehp);
                    tableExa.setRowSelectionInterval(i,i);
                    tableExa.scrollRectToVisible(tableExa.getCellRect(i,0,true));
                    break;
                }
            }
            if (tableMat.getModel()==modMatCheck) {
                // When the requisition material is used, the check box is ticked and the field
                // disabled, and the method returns at once without checking any material row or
                // refreshing the material panel.
                if (ehp.utilizarMatRequisicao()) { // se utilizar mat. da requisição
                    checkUtilizarMaterialRequisicao.setSelected(true);
                    habilitarCamposMaterial(false);
                    return;
                }
                else if (!ehp.materialEspecConfiguracao())
                    for (int i=0;i<modMatCheck.getRowCount();i++) {
                        reg=modMatCheck.getRegistro(i);
                        if ((reg.contemValor(DESC_MAT,(Funcoes.textoVazio(ehp.getMaterialSelecinado()))?
                                              "": ehp.getMaterialSelecinado()) &&
                                 reg.contemValor(CONSERVANTE, (Funcoes.textoVazio(
                                                             ehp.getConservanteSelecionado()))?
                                                             "": ehp.getConservanteSelecionado())) ||
                            ((reg.contemValor(DESC_MAT,(Funcoes.textoVazio(ehp.getMaterialSelecinado()))?
                                              "": ehp.getMaterialSelecinado())) &&
                            reg.getValor(CONSERVANTE)==null
                                && Funcoes.textoVazio(ehp.getConservanteSelecionado()))) {
                            reg.setValor(SELECIONADO,Boolean.TRUE);
                            break;
                        }
                    }
                // fireTableDataChanged sends an event for all columns (column index -1), so the
                // Sel listener, which reacts only to column 2, ignores this refresh.
                modMatCheck.fireTableDataChanged();
                atualizarPanelMateriais();
            }
        }
    }

//--------------------------------------------------------------
// Outros métodos
//--------------------------------------------------------------

    private void atualizarXMLSelecionado() {
        // Nothing changes when no exam is selected, so xmlSelecionado keeps its previous value.
        ExameHPardini exa=getExameSelecionado();
        if (exa!=null) {
            exa.setUtilizarMatRequisicao(checkUtilizarMaterialRequisicao.isSelected());
            exa.setCondicaoSelecionada(checkExigirCondicaoAmostra.isSelected());
            // Material and conservative are copied only when some row is checked; otherwise the
            // exam keeps whatever material it already held.
            Registro reg=modMatCheck.getRegistro(modMatCheck.getIndice(SELECIONADO,Boolean.TRUE));
            if (reg!=null) {
                exa.setMaterialEspecConfig(reg.getBoolean(MATERIAL_ESPEC_CONFIGURACAO));
                exa.setMaterialSelecionado(reg.getString(DESC_MAT));
                exa.setConservanteSelecionado(reg.getString(CONSERVANTE));
            }
            exa.setCodLabExterno(getCodigoLabExterno());
            // The selected combo item is stored as text, "" for the empty first entry.
            exa.setNumeroAmostra(comboNumeroAmostra.getSelectedItem().toString());
            exa.setFormatoPDF(checkImportarResultadoPDF.isSelected());
            xmlSelecionado=exa.getXMLExame();
            codigoExameLabExterno=exa.getMnemonicoMaterial()+"|"+
                                  exa.getMnemonicoExame()+"|1";
        }
    }

//--------------------------------------------------------------

    private boolean contemInfoComp(String valor) {
        // Returns false when no exam is selected, so every exigency built on it is false then.
        ExameHPardini exa=getExameSelecionado();
        if (exa!=null)
            return exa.contemInfoComp(valor);
        return false;
    }

//--------------------------------------------------------------

    private String getInformacoes() {
        // Turns the selected exam's complementary information keys into a readable list. Known
        // keys get Portuguese labels, and any other key is kept as it is.
        ArrayList<String> itens=new ArrayList<String>();
        ExameHPardini exa=getExameSelecionado();
        if (exa!=null)
            for (String infComp:exa.getInformacoesComplementares()) {
                if (exa.contemInfoComp("Peso") && infComp.equalsIgnoreCase("Peso"))
                    itens.add("Peso");
                else if (exa.contemInfoComp("Altura") && infComp.equalsIgnoreCase("Altura"))
                    itens.add("Altura");
                else if (exa.contemInfoComp("VolumeDiurese") &&
                        infComp.equalsIgnoreCase("VolumeDiurese"))
                    itens.add("Volume de Diurese");
                else if (exa.contemInfoComp("TempoDiurese") &&
                        infComp.equalsIgnoreCase("TempoDiurese"))
                    itens.add("Tempo de Diurese");
                else if (exa.contemInfoComp("LinfocitosAbsoluto") &&
                        infComp.equalsIgnoreCase("LinfocitosAbsoluto"))
                    itens.add("Linfócitos Absolutos");
                else if (exa.contemInfoComp("PesoAmostra") && infComp.equalsIgnoreCase("PesoAmostra"))
                    itens.add("Peso da amostra");
                else if (exa.contemInfoComp("TempoAmostra") && infComp.equalsIgnoreCase("TempoAmostra"))
                    itens.add("Tempo da amostra");
                else itens.add(infComp);
            }
        // Items are joined with ",\n", so ["Peso","Altura","Volume de Diurese"] become
        // "Peso,\nAltura,\nVolume de Diurese".
        StringBuilder ret=new StringBuilder(StringUtil.implode(itens,",\n"));
        // Only a list with at least one comma, meaning two or more items, is changed.
        if (!Funcoes.textoVazio(ret.toString()) && ret.indexOf(",")>-1)
            ret=ret.reverse().replace(ret.indexOf(","),ret.indexOf(",")+1,"e ").reverse();
        return ret.toString();
    }

//--------------------------------------------------------------

    private ExameHPardini getExameSelecionado() {
        // Returns the object stored in the selected exam row, or null when no row is selected.
        Registro reg=modExa.getRegistro(tableExa.getSelectedRow());
        if (reg!=null)
            return (ExameHPardini)reg.getValor(OBJ_EXAME_HPARDINI);
        return null;
    }

//--------------------------------------------------------------

    private void configurarTabelas() {
        TableColumnModel mod=tableExa.getColumnModel();
        // The code and material columns are capped at 70 pixels so the description column takes
        // the remaining width.
        mod.getColumn(0).setMaxWidth(70);
        mod.getColumn(2).setMaxWidth(70);
        CorTableCellRenderer renderer=new CorTableCellRenderer();
        renderer.setAlinhamentoColuna(0,0);
        renderer.setAlinhamentoColuna(2,0);
        tableExa.setDefaultRenderer(Object.class,renderer);
    }

//--------------------------------------------------------------

    private void carregarExames() {
        Registro reg;
        // One row per exam imported for this dialog's lab code. The ExameHPardini object is kept
        // in the row so selection and XML building can reach it later.
        for (ExameHPardini exame:ExameHPardini.getExamesImportados(getCodigoLabExterno())) {
            reg=new Registro();
            reg.setValor(COD_EXA,exame.getMnemonicoExame());
            reg.setValor(DESC_EXA,exame.getDescricaoExame());
            reg.setValor(MATERIAL,exame.getMnemonicoMaterial());
            reg.setValor(OBJ_EXAME_HPARDINI,exame);
            modExa.addRegistro(reg);
        }
    }

//--------------------------------------------------------------

    private void atualizarInformacoesExame(ExameHPardini exa) {
        // getInformacoes reads the table's selected exam. The text is shown with its caret at the
        // start, and each label, the text area and the whole information panel are hidden when
        // they have nothing to show.
        String informacoes=getInformacoes();
        txtAreaInfo.setText(informacoes);
        txtAreaInfo.setSelectionStart(0);
        txtAreaInfo.setSelectionEnd(0);
        labelGrupoInfo.setText(exa.getGrupoAmostra());
        labelGrupo.setVisible(labelGrupoInfo.getText().length()>0);
        labelObrigatorio.setVisible(txtAreaInfo.getText().length()>0);
        scrollInfo.setVisible(txtAreaInfo.getText().trim().length()>0);
        panelInformacoes.setVisible(labelGrupo.isVisible() || labelObrigatorio.isVisible());
        ModeloResultSet mod=modMatCheck;
        Registro reg;
        boolean teste=false;
        // The material model is rebuilt from scratch: one row per real material without
        // conservatives, or one row per material and conservative pair. For example, a material
        // with conservatives "Timol" and "HCl" gives two rows. A row starts checked only when the
        // exam is marked chosen and its saved material (and conservative) match.
        mod.limpar();
        for (MatRealHPardini mat:exa.getMateriaisReais()) {
            if (mat.getConservantes().size()==0) {
                reg=new Registro();
                reg.setValor(DESC_MAT,mat.getDescricaoMatReal());
                reg.setValor(SELECIONADO,exa.isSelecionado() && mat.getDescricaoMatReal().
                            equals(exa.getMaterialSelecinado()));
                mod.addRegistro(reg);
            }
            else
                for (String conservante:mat.getConservantes()) {
                    reg=new Registro();
                    reg.setValor(DESC_MAT,mat.getDescricaoMatReal());
                    reg.setValor(CONSERVANTE,conservante);
                    reg.setValor(SELECIONADO,exa.isSelecionado() && conservante.equals(
                                 exa.getConservanteSelecionado()) &&
                                 mat.getDescricaoMatReal().equals(exa.getMaterialSelecinado()));
                    mod.addRegistro(reg);
                }
        }
        // When the saved material was typed by the user, a checked user-flagged row for it is
        // appended unless getIndice finds a row matching the exam's material mnemonic.
        if (!Funcoes.textoVazio(exa.getMaterialSelecinado()) && exa.materialEspecConfiguracao()) { // se material especificado na configuração
            Registro registro=mod.getRegistro(
                              mod.getIndice(DESC_MAT,exa.getMnemonicoMaterial()));
            if (registro==null) // se não encontrar o material na tabela: inseri-lo
                mod.addRegistro(Registro.novoRegistro(new Object[]{DESC_MAT,exa.getMaterialSelecinado(),
                                SELECIONADO,Boolean.TRUE,MATERIAL_ESPEC_CONFIGURACAO,Boolean.TRUE}));
        }
        // With exactly one material row, that row is checked automatically, so acaoOk does not ask
        // the user to choose.
        if (mod.getRowCount()==1) { // se só possuir uma opção de material
            Registro registro=mod.getRegistro(0);
            registro.substituirValor(SELECIONADO,Boolean.TRUE);
        }
        atualizarTabelaMateriais(mod);
        atualizarPanelMateriais();
    }

//--------------------------------------------------------------

    private void atualizarTabelaMateriais(ModeloResultSet modelo) {
        // Setting the model and firing a structure change rebuilds the table columns, so the
        // 20-pixel width of the Sel column must be reapplied after every call.
        tableMat.setModel(modelo);
        modelo.fireTableStructureChanged();
        if (modelo==modMatCheck) {
            TableColumn col=tableMat.getColumnModel().getColumn(2);
            col.setMinWidth(20);
            col.setMaxWidth(20);
        }
        modelo.fireTableDataChanged();
    }

//--------------------------------------------------------------

    private void atualizarPanelMateriais() {
        // Does nothing with no exam selected. The free-text material panel is shown only for the
        // material mnemonic "DIV" and hidden for any other exam.
        ExameHPardini ehp=getExameSelecionado();
        if (ehp!=null) {
            if (ehp.getMnemonicoMaterial().equals("DIV")) { // Se o material for diversos
                ModeloResultSet mod=(ModeloResultSet)tableMat.getModel();
                // When the panel goes from hidden to shown, the label and field are enabled again,
                // even if the requisition check box is ticked.
                if (!panelMaterial.isVisible())
                    habilitarCamposMaterial(true);
                panelMaterial.setVisible(true);
            }
            else
                panelMaterial.setVisible(false);
            // Revalidating relays out the materials panel after the material panel's visibility
            // changes.
            panelMateriaisReais.revalidate();
            panelMateriaisReais.repaint();
        }
    }

//--------------------------------------------------------------

    private void habilitarCamposMaterial(boolean habilitar) {
        labelMaterial.setEnabled(habilitar);
        textMaterial.setEnabled(habilitar);
    }

//--------------------------------------------------------------

    private void iniciar() {
        // The Sel column is marked editable and given TRUE and FALSE as its values, so the user
        // can tick a material row.
        modMatCheck.setColunaEditavel(SELECIONADO);
        modMatCheck.setColunaValorUnico(SELECIONADO,Boolean.TRUE,Boolean.FALSE);
        labelObrigatorio.setVisible(false);
        labelGrupo.setVisible(false);
        txtAreaInfo.setFont(new Font("Arial",Font.PLAIN,12));
        txtAreaInfo.setEditable(false);
        txtAreaInfo.setPreferredSize(new Dimension(545,250));
        txtAreaInfo.setRows(2);
        txtAreaInfo.setFocusable(true);
        labelGrupoInfo.setFont(new Font("Arial",Font.PLAIN,12));
        comboNumeroAmostra.setPreferredSize(new Dimension(55,20));
        
        // When a Sel cell becomes TRUE, the exam selected in the table becomes the chosen exam and
        // takes that row's material and conservative, marked as not user-specified. Unticking a
        // row changes nothing here.
        modMatCheck.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // Only single-cell updates on the Sel column reach the body. Full-table refreshes
                // report column -1 and are skipped.
                int coluna=e.getColumn();
                if (coluna==2) { // se a coluna SELECIONADO foi editada
                    Registro reg=modMatCheck.getRegistro(e.getFirstRow());
                    if (reg.getBoolean(SELECIONADO)) { // se foi alterado para selecionado
                        ExameHPardini novoRegistroSelecionado=getExameSelecionado();
                        // The previously chosen exam is unmarked first, so only the newest exam
                        // keeps the selected flag.
                        if (registroSelecionado!=null) // se possuir um registro anteriormente selecionado
                            registroSelecionado.setSelecionado(false); // desselecioná-lo
                        registroSelecionado=novoRegistroSelecionado;
                        novoRegistroSelecionado.setSelecionado(true);
                        novoRegistroSelecionado.setMaterialEspecConfig(false);
                        novoRegistroSelecionado.setConservanteSelecionado(
                                reg.getValor(CONSERVANTE)==null?null: reg.getValor(CONSERVANTE).toString());
                        novoRegistroSelecionado.setMaterialSelecionado(
                                reg.getValor(DESC_MAT)==null?null:reg.getValor(DESC_MAT).toString());
                    }
                }
            }
        });
        
        tableMat.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Delete acts only with a row selected and the check model shown, and removes only
                // user-added rows.
                if (tableMat.getModel()==modMatCheck && tableMat.getSelectedRow()>=0 &&
                        e.getKeyCode()==KeyEvent.VK_DELETE) {
                    Registro reg=modMatCheck.getRegistro(tableMat.getSelectedRow());
                    if (reg.getBoolean(MATERIAL_ESPEC_CONFIGURACAO)) {
                        // Removing a row does not rebuild the XML; the change is stored only when
                        // acaoOk or "Adicionar" next calls atualizarXMLSelecionado.
                        modMatCheck.removerRegistro(reg);
                        modMatCheck.fireTableDataChanged();
                        atualizarPanelMateriais();
                    }
                }
            }
        });
        
        JScrollPane scrollExa=new JScrollPane(tableExa);
        scrollExa.setPreferredSize(new Dimension(650,200));
        JScrollPane scrollMat=new JScrollPane(tableMat);
        scrollMat.setPreferredSize(new Dimension(650,100));
        // scrollInfo is replaced here before panelObrigatorio is built. The panel and the
        // visibility switches in atualizarInformacoesExame therefore act on this new instance.
        scrollInfo=new JScrollPane(txtAreaInfo);
        scrollInfo.setAutoscrolls(false);

        JPanel panelObrigatorio=ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT,labelObrigatorio,scrollInfo),
               panelGrupo=ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT,labelGrupo,labelGrupoInfo);
        getPanelCentral().setLayout(new BorderLayout());
        // The exam table sits at the top with the search panel above it.
        getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout("Exames",null,scrollExa,
                                                               montarPanelLocalizar(),null,null),BorderLayout.NORTH);
        getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout(
                                                               panelMateriaisReais=ComponenteFactory.novoJPanelBorderLayout(
                                                                   "Materiais Reais",scrollMat,panelMaterial,null,null,
                                                                   null),
                                                               panelInformacoes=ComponenteFactory.novoJPanelBorderLayout(
                                                                   "Informações",null,panelGrupo,panelObrigatorio,
                                                                   null,null),null,null,null)
                              ,BorderLayout.CENTER);
        getPanelBotoesEsquerda().add(labelNumeroAmostra);
        getPanelBotoesEsquerda().add(comboNumeroAmostra);
        getPanelBotoesEsquerda().add(checkExigirCondicaoAmostra);
        getPanelBotoesEsquerda().add(checkImportarResultadoPDF);
        panelInformacoes.setVisible(false);
        // Tables are configured before carregarExames fills them, and packing comes after all
        // parts are added so the preferred size covers them. Focus then goes to the search field,
        // with the dialog centred on screen.
        configurarTabelas();
        montarPanelMaterial();
        definirAcaoTeclas();
        carregarExames();
        pack();
        setSize(getPreferredSize());
        ScreenUtil.requisitarFoco(textLocalizar);
        ScreenUtil.centralizar(this);
    }

//--------------------------------------------------------------

    private void montarPanelMaterial() {
        // The "Adicionar" button is enabled only while the material field holds non-blank text, so
        // an empty material cannot be added.
        ScreenUtil.addDocumentListener(textMaterial.getDocument(),new Runnable() {
            @Override
			public void run() {
                buttonAdicionarMaterial.setEnabled(textMaterial.getText().trim().length()>0);
            }
        });
        panelMaterial.setLayout(new GridBagLayout());
        // Row 0 holds the requisition check box across all three columns. Row 1 holds the label,
        // the text field and the button.
        GridBagConstraints cons=new GridBagConstraints(0,0,3,1,0.5,0.5,GridBagConstraints.CENTER,
                                                       GridBagConstraints.BOTH,new Insets(0,1,0,1),0,0);
        panelMaterial.add(checkUtilizarMaterialRequisicao,cons);
        cons.weightx=0;
        cons.gridy=1;
        cons.gridwidth=1;
        cons.insets=new Insets(0,1,1,1);
        // A tiny preferred width lets the 0.5 horizontal weight, not the text, decide how wide the
        // field gets.
        textMaterial.setPreferredSize(new Dimension(10,22));
        panelMaterial.add(labelMaterial,cons);
        cons.weightx=0.5;
        cons.gridx=1;        
        panelMaterial.add(textMaterial,cons);
        cons.weightx=0;
        cons.gridx=2;
        cons.insets=new Insets(0,0,1,1);
        buttonAdicionarMaterial.setMargin(new Insets(1,3,1,3));
        buttonAdicionarMaterial.setPreferredSize(new Dimension(buttonAdicionarMaterial.
                getPreferredSize().width,22));
        panelMaterial.add(buttonAdicionarMaterial,cons);
    }

//--------------------------------------------------------------

    private JPanel montarPanelLocalizar() {
        textLocalizar.setPreferredSize(new Dimension(10,22));
        ScreenUtil.addDocumentListener(textLocalizar.getDocument(),new Runnable() {
            @Override
			public void run() {
                // Each edit filters the exams by description and selects the first match, so the
                // detail panels follow what is typed.
                modExa.filtrar(DESC_EXA,textLocalizar.getText());
                if (modExa.getRowCount()>0)
                    tableExa.setRowSelectionInterval(0,0);
            }
        });
        JPanel panelLocalizar=ComponenteFactory.novoJPanelBorderLayout(
                textLocalizar,null,null,null,ComponenteFactory.novoJLabel("Localizar:",'L',
                new Dimension(70,22),textLocalizar));
        panelLocalizar.setBorder(BorderFactory.createEmptyBorder(5,2,5,2));
        return panelLocalizar;
    }

//--------------------------------------------------------------

    private void definirAcaoTeclas() {
        // The Up and Down arrows move the exam selection while focus is elsewhere, for example in
        // the search field. When the table itself has focus its own key handling is used instead.
        ScreenUtil.addActionMap((JComponent)getContentPane(),
                                KeyStroke.getKeyStroke(KeyEvent.VK_UP,0,false),"up",
                new AbstractAction() {
                    @Override
			public void actionPerformed(ActionEvent e) {
				if (!tableExa.hasFocus()) {
				    int row=tableExa.getSelectedRow();
				    // Up does nothing at row 0 or with no selection (row -1).
				    if (row>0) {
	                    tableExa.setRowSelectionInterval(row-1,row-1);
	                    tableExa.scrollRectToVisible(tableExa.getCellRect(row-1,0,false));
	                }
				}
			}
        });
        ScreenUtil.addActionMap((JComponent)getContentPane(),
                                KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0,false),"down",
                new AbstractAction() {
                    @Override
			public void actionPerformed(ActionEvent e) {
				if (!tableExa.hasFocus()) {
				    int row=tableExa.getSelectedRow();
				    // Down stops at the last row. With no selection, row -1 moves to row 0 as long
				    // as the table has at least one row.
				    if (row<tableExa.getRowCount()-1) {
	                    tableExa.setRowSelectionInterval(row+1,row+1);
	                    tableExa.scrollRectToVisible(tableExa.getCellRect(row+1,0,false));
				    }
				}
			}
        });
    }

//--------------------------------------------------------------

}

/*
 * Swing dialog that lists the exams imported for one external lab, lets the user search by
 * description, pick an exam and set its material, and then produces that exam's updated XML.
 * carregarExames fills the table model with one row per exam and keeps the exam object in the row.
 * valueChanged copies the selected exam's material into the text field. acaoOk validates the
 * choice and calls atualizarXMLSelecionado, whose result getXML returns. setXML works the other
 * way, preselecting the row that matches a stored XML.
 */
package evtevex.laboratorio.util.parsers.matrix;

import evtevex.laboratorio.util.parsers.AbstractConfigurador;
import evtevex.laboratorio.util.parsers.maricondi.ExameMaricondi;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.tabela.CorTableCellRenderer;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

public class ConfiguradorMaricondi extends AbstractConfigurador implements ListSelectionListener {

    private static final String COD_EXA = "codigoExame";
    private static final String MATERIAL_EXAME = "materialExame";
    private static final String DESC_EXA = "descricaoExame";
    private static final String XML_EXAME = "xmlExame";
    private static final String OBJ_EXAME_MARICONDI = "objExameMaricondi";
    /**
     * The model shows three columns (code, description and material). Rows also carry the exam XML
     * and the exam object under keys that are not displayed.
     */
    private ModeloResultSet modExa = new ModeloResultSet("Código", COD_EXA, "Descrição", DESC_EXA, "Material", MATERIAL_EXAME);
    private JTable tableExa = ComponenteFactory.novoJTable(modExa, this, new int[]{80, 0, 160});
    private JTextField textLocalizar = new JTextField();
    private JTextField textMaterial = ComponenteFactory.novoTTextField(8, 3);    
    
    /**
     * Starts empty, so getXML returns "" until setXML accepts a valid XML or acaoOk succeeds.
     */
    private String xmlSelecionado = "";
    
    public ConfiguradorMaricondi(Frame pai, String codigoLabExterno, String titulo) {
        // The superclass takes the title before the lab code, the reverse of this constructor's
        // parameter order.
        super(pai, titulo, codigoLabExterno);
        iniciar();
    }

    public ConfiguradorMaricondi(Dialog pai, String codigoLabExterno, String titulo) {
        super(pai, titulo, codigoLabExterno);
        iniciar();
    }
    
    /**
     * Returns null when the parent is neither a Frame nor a Dialog, so callers must check before
     * showing the window.
     */
    public static ConfiguradorMaricondi novaInstancia(Object pai, String codigoLabExterno, String titulo) {
        ConfiguradorMaricondi janela;
        if(pai instanceof Frame) {
            janela = new ConfiguradorMaricondi((Frame)pai, codigoLabExterno, titulo);
        } else if(pai instanceof Dialog) {
            janela = new ConfiguradorMaricondi((Dialog)pai, codigoLabExterno, titulo);
        } else {
            janela = null;
        }
        return janela;
    }    
    
    @Override
    public String getXML() {
        return xmlSelecionado;
    }
    
    @Override
    public void setXML(String xml) {
        // An invalid XML is ignored entirely and leaves both the stored XML and the selection as
        // they were.
        if(ExameMaricondi.isXmlValido(xml)) {
            xmlSelecionado = xml;     
            ExameMaricondi exa = new ExameMaricondi(xml);
            // Matches the exam's mnemonic against each row's code column and selects and scrolls
            // to the first hit. If nothing matches, the XML is still stored but no row is
            // selected.
            for (int i = 0; i < tableExa.getRowCount(); i++ ) { 
                Registro reg = modExa.getRegistro(i);
                if(reg != null && exa.getMnemonicoExame().equals(reg.getValor(COD_EXA))) {
                    tableExa.setRowSelectionInterval(i, i);
                    tableExa.scrollRectToVisible(tableExa.getCellRect(i, 0, true));                    
                    break;
                }
            }            
        }        
    }   

    /**
     * Order matters: the rows are loaded before pack so the preferred size reflects the filled
     * table, and the window is centered only after its size is set.
     */
    private void iniciar() {
        JScrollPane scrollExa = new JScrollPane(tableExa);
        scrollExa.setPreferredSize(new Dimension(650, 200));
        getPanelCentral().setLayout(new BorderLayout());
        getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout("Exames", null, scrollExa, montarPanelLocalizar(), null, null), BorderLayout.NORTH);
        JPanel panelMaterial = ComponenteFactory.novoJPanelBorderLayout(textMaterial, null, null, null, ComponenteFactory.novoJLabel("Material:", 'M', new Dimension(70, 22), textMaterial));
        panelMaterial.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
        getPanelCentral().add(panelMaterial, BorderLayout.CENTER);
        
        configurarTabelas();
        definirAcaoTeclas();
        carregarExames();
        pack();
        setSize(getPreferredSize());
        ScreenUtil.requisitarFoco(textLocalizar);
        ScreenUtil.centralizar(this);
    }

    private JPanel montarPanelLocalizar() {
        textLocalizar.setPreferredSize(new Dimension(10, 22));
        // Each edit filters rows by description and selects the first remaining row. That
        // selection fires valueChanged, so the material field follows the top match.
        ScreenUtil.addDocumentListener(textLocalizar.getDocument(), new Runnable() {
            @Override
            public void run() {
                modExa.filtrar(DESC_EXA, textLocalizar.getText());
                if (modExa.getRowCount() > 0) {
                    tableExa.setRowSelectionInterval(0, 0);
                }
            }
        });
        JPanel panelLocalizar = ComponenteFactory.novoJPanelBorderLayout(textLocalizar, null, null, null, ComponenteFactory.novoJLabel("Localizar:", 'L', new Dimension(70, 22), textLocalizar));
        panelLocalizar.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
        return panelLocalizar;
    }

    /**
     * Caps the code column at 80 pixels and centers it. The renderer is registered for Object, so
     * it paints every column.
     */
    private void configurarTabelas() {
        TableColumnModel mod = tableExa.getColumnModel();
        mod.getColumn(0).setMaxWidth(80);
        CorTableCellRenderer renderer = new CorTableCellRenderer();
        renderer.setAlinhamentoColuna(0, SwingConstants.CENTER);
        tableExa.setDefaultRenderer(Object.class, renderer);
    }

    private void definirAcaoTeclas() {
        // Up and Down move the selection only while the table lacks focus, since a focused table
        // already handles these keys itself. This lets the user browse rows while typing in the
        // search field.
        ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), "up", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if(!tableExa.hasFocus()) {
                    int linha = tableExa.getSelectedRow();
                    // With no selection (-1) or at row 0, Up does nothing.
                    if(linha > 0) {
                        tableExa.setRowSelectionInterval(linha - 1, linha -1);
                        tableExa.scrollRectToVisible(tableExa.getCellRect(linha - 1, 0, false));
                    }
                }                
            }
        });
        ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "down", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if(!tableExa.hasFocus()) {
                    int linha = tableExa.getSelectedRow();
                    // With no selection the row is -1, so Down selects row 0 whenever the table
                    // has rows. For example, with one row -1 < 0 holds and row 0 is selected.
                    if(linha < tableExa.getRowCount() - 1) {
                        tableExa.setRowSelectionInterval(linha + 1, linha + 1);
                        tableExa.scrollRectToVisible(tableExa.getCellRect(linha + 1, 0, false));
                    }
                }                
            }
        });        
    }
    
    private void carregarExames() {
        for (evtevex.laboratorio.util.parsers.maricondi.ExameMaricondi exame: ExameMaricondi.getExamesImportados(getCodigoLabExterno())) {
            Registro reg = new Registro();
            reg.setValor(COD_EXA, exame.getCodigoExame());
            reg.setValor(DESC_EXA, exame.getDescricaoExame());
            // When an exam has a code, the material column shows its material; otherwise it shows
            // the material description.
            if(exame.getCodigoExame() != null) {
                reg.setValor(MATERIAL_EXAME, exame.getMaterial());
            } else {
                reg.setValor(MATERIAL_EXAME, exame.getDescricaoMaterial());
            }
            reg.setValor(XML_EXAME, exame.getXMLConfiguradoExame());
            reg.setValor(OBJ_EXAME_MARICONDI, exame);
            modExa.addRegistro(reg);
        }
    }    
    
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // The null check covers the case where the model has no registro at the selected index,
        // such as when no row is selected.
        Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
        if(reg != null) {
            textMaterial.setText(((ExameMaricondi)reg.getValor(OBJ_EXAME_MARICONDI)).getMaterial());
        }
    }
    
    /**
     * Returns "" only for a null XML. An empty string is still passed to the parser.
     */
    public static String getCodigoIdentExameLabExterno(String xml) {
        if(xml != null) {
            ExameMaricondi exa = new ExameMaricondi(xml);
            return exa.getCodigoExame();
        }
        return "";
    }
    
    @Override
    public boolean acaoOk() {  
        ExameMaricondi exa = getExameSelecionado();
        if(exa == null) {
            Funcoes.mensagem(this, "Nenhum exame foi selecionado", Funcoes.MENSAGEM_ERRO);
            return false;
        }
        // Material is required, either from the exam itself or typed by the user.
        if(Funcoes.textoVazio(exa.getMaterial()) && Funcoes.textoVazio(textMaterial)) {
            Funcoes.mensagem(this, "Material do exame deve ser preenchido!", Funcoes.MENSAGEM_ERRO);
            return false;
        }
        // Asks for confirmation only when both are filled and differ. The comparison is
        // case-sensitive and runs before uppercasing, so exam material "SORO" with typed "soro"
        // still asks, and any answer other than Yes cancels.
        if(!Funcoes.textoVazio(exa.getMaterial()) && !Funcoes.textoVazio(textMaterial) && !exa.getMaterial().equals(textMaterial.getText())) {
            if(Funcoes.mensagem(this, "Alterar material do exame?", Funcoes.MENSAGEM_PERGUNTA, true) != JOptionPane.YES_OPTION) {
                return false;
            }
        }
        if(atualizarXMLSelecionado()) {
            return true;
        }
        return false;
    }   
    
    /**
     * Changes the ExameMaricondi held in the table row itself, so the new material stays on that
     * row while the dialog is open. A blank field keeps the exam's own material. For example,
     * typed "plasma" is stored as "PLASMA" before the XML is rebuilt for this lab.
     */
    private boolean atualizarXMLSelecionado() {
        ExameMaricondi exa = getExameSelecionado();
        if(exa != null) {
            if(!Funcoes.textoVazio(textMaterial.getText())) {
                exa.setMaterial(textMaterial.getText().toUpperCase());
            }
            xmlSelecionado = exa.atualizaXml(getCodigoLabExterno());
            return true;
        } else {
            return false;
        }
    }
    
    private ExameMaricondi getExameSelecionado() {
        Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
        if(reg != null) {
            return (ExameMaricondi)reg.getValor(OBJ_EXAME_MARICONDI);
        }
        return null;        
    }
    
    /**
     * Unlike getCodigoIdentExameLabExterno, this also returns "" for a blank XML instead of
     * parsing it.
     */
    public static String getDescricaoExameSelecionado(String xml) {
        if(xml != null && xml.trim().length() > 0) {
            ExameMaricondi exa =  new ExameMaricondi(xml);
            return exa.getDescricaoExame();
        }        
        return "";
    }     
}

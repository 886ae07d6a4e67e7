/*
 * Dialog for choosing one exam from the list that ExameSFranco.getExames returns for the default
 * branch and this lab, shown in a table filtered by description. Each table record keeps its
 * ExameSFranco object under a hidden key, next to the code, description and material columns.
 * setXML preselects the row matching a stored exam XML, acaoOk stores the chosen exam's XML, and
 * getXML returns it to the caller. The static helpers derive a description or an identifier
 * directly from an exam XML without opening a dialog.
 */
package evtevex.laboratorio.util.parsers.sf;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.AbstractConfigurador;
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

public class ConfiguradorSFranco extends AbstractConfigurador implements ListSelectionListener {
    private static final String COD_EXA = "codigoExame";
    private static final String DESC_EXA = "descricaoExame";
    private static final String MATERIAL = "material";
    /**
     * Key for the hidden record value that holds the ExameSFranco itself; it is not one of the
     * model's displayed columns.
     */
    private static final String OBJ_EXAME_SFRANCO = "objExameAlvaro";

    private ModeloResultSet modExa = new ModeloResultSet("Código", COD_EXA, "Descrição", DESC_EXA, "Material", MATERIAL);
    private JTable tableExa = ComponenteFactory.novoJTable(modExa, this, new int[]{100, 0, 70});
    private JTextField textLocalizar = new JTextField();
    /**
     * Holds the XML of the chosen or preloaded exam. It stays empty until setXML accepts a valid
     * XML or acaoOk succeeds.
     */
    private String xmlSelecionado = "";


    public ConfiguradorSFranco(Frame pai, String codigoLabExterno) {
        super(pai, "Configuração para exames do Laboratório Sérgio Franco", codigoLabExterno);
        iniciar();
    }

    public ConfiguradorSFranco(Dialog pai, String codigoLabExterno) {
        super(pai, "Configuração para exames do Laboratório Sérgio Franco", codigoLabExterno);
        iniciar();
    }

    public String getXML() {
        return xmlSelecionado;
    }

    /**
     * Invalid XML is ignored entirely. A valid XML is kept even when no loaded row matches it;
     * otherwise the first row that equals it under ExameSFranco.equals is selected and scrolled
     * into view.
     */
    public void setXML(String xml) {
        if (ExameSFranco.isXmlValido(xml)){
            xmlSelecionado = xml;

            ExameSFranco exa = new ExameSFranco(xml);

            for(int i = 0; i < tableExa.getRowCount(); i++) {
                Registro reg = modExa.getRegistro(i);
                if (reg != null && exa.equals(reg.getValor(OBJ_EXAME_SFRANCO))) {
                    tableExa.setRowSelectionInterval(i, i);
                    tableExa.scrollRectToVisible(tableExa.getCellRect(i, 0, true));
                    return;
                }
            }
        }
    }

    /**
     * Null or blank input returns an empty string without parsing.
     */
    public static String getDescricaoExameSelecionado(String xml){
        if (xml != null && xml.trim().length() > 0) {
            ExameSFranco exa = new ExameSFranco(xml);
            return exa.getDescricao();
        }else {
            return "";
        }
    }

    /**
     * Joins the material code, the exam code and a constant 1 with pipes: material "SG" and code
     * "HMG" give "SG|HMG|1". Blank or null input gives "".
     */
    public static String getCodigoIdentExameLabExterno(String xml){
        if (xml != null && xml.trim().length() > 0) {
            ExameSFranco exa = new ExameSFranco(xml);
            return exa.getMaterialCodigo() + "|" + exa.getCodigo() + "|1";
        }else {
            return "";
        }

    }

	public static ConfiguradorSFranco novaInstancia(Object pai, String codigoLabExterno){
		if (pai instanceof Frame) {
			return new ConfiguradorSFranco((Frame) pai, codigoLabExterno);
		}else if (pai instanceof Dialog) {
			return new ConfiguradorSFranco((Dialog) pai, codigoLabExterno);
		}else{
            return null;
        }
	}

    /**
     * The table columns and key bindings are configured before the rows are loaded, and the final
     * size is taken from the packed preferred size.
     */
    private void iniciar() {
        JScrollPane scrollExa = new JScrollPane(tableExa);
        scrollExa.setPreferredSize(new Dimension(650, 200));

        getPanelCentral().setLayout(new BorderLayout());
        getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout("Exames", null, scrollExa, montarPanelLocalizar(), null, null), BorderLayout.NORTH);
        configurarTabelas();
        definirAcaoTeclas();
        carregarExames();
        pack();
        setSize(getPreferredSize());
        ScreenUtil.requisitarFoco(textLocalizar);
        ScreenUtil.centralizar(this);
    }

    private JPanel montarPanelLocalizar(){
        textLocalizar.setPreferredSize(new Dimension(10, 22));

        // Every edit of the search text filters the rows by description and selects the first
        // remaining row, so acaoOk picks the top match without a click.
        ScreenUtil.addDocumentListener(textLocalizar.getDocument(), new Runnable(){
            public void run() {
                modExa.filtrar(DESC_EXA, textLocalizar.getText());
                if (modExa.getRowCount() > 0) tableExa.setRowSelectionInterval(0, 0);
            }
        });

        JPanel panelLocalizar = ComponenteFactory.novoJPanelBorderLayout(
                textLocalizar, null, null, null,
                ComponenteFactory.novoJLabel("Localizar:", 'L', new Dimension(70, 22), textLocalizar));
        panelLocalizar.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
                
        return panelLocalizar;
    }

    /**
     * Caps the code and material columns at 70 pixels so the description column takes the
     * remaining width, and centers those two columns.
     */
    private void configurarTabelas(){
        TableColumnModel mod = tableExa.getColumnModel();
        mod.getColumn(0).setMaxWidth(70);
        mod.getColumn(2).setMaxWidth(70);

        CorTableCellRenderer renderer = new CorTableCellRenderer();
        renderer.setAlinhamentoColuna(0, SwingConstants.CENTER);
        renderer.setAlinhamentoColuna(2, SwingConstants.CENTER);

        tableExa.setDefaultRenderer(Object.class, renderer);
    }

    /**
     * These bindings move the selection only while the table lacks focus, for example while the
     * user is typing in the search field. When the table has focus, it handles the arrow keys
     * itself.
     */
    private void definirAcaoTeclas() {
        ScreenUtil.addActionMap((JComponent)getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), "up", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (!tableExa.hasFocus()){
                    int row = tableExa.getSelectedRow();
                    // At the first row, Up does nothing.
                    if (row > 0) {
                        tableExa.setRowSelectionInterval(row - 1, row - 1);
                        tableExa.scrollRectToVisible(tableExa.getCellRect(row - 1, 0, false));
                    }
                }
            }
        });


        ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "down", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (!tableExa.hasFocus()){
                    int row = tableExa.getSelectedRow();
                    // With no selection, getSelectedRow is -1, so Down selects row 0. At the last
                    // row, Down does nothing.
                    if (row < tableExa.getRowCount() - 1) {
                        tableExa.setRowSelectionInterval(row + 1, row + 1);
                        tableExa.scrollRectToVisible(tableExa.getCellRect(row + 1, 0, false));
                    }
                }
            }
        });
    }

    private void carregarExames(){
        // The branch and lab codes are parsed as integers here, so a non-numeric value throws
        // NumberFormatException while the dialog is being built.
        for(ExameSFranco exame : ExameSFranco.getExames(Integer.valueOf(Variaveis.filialPadrao), Integer.valueOf(this.getCodigoLabExterno()))) {
            Registro reg = new Registro();

            reg.setValor(COD_EXA, exame.getCodigo());
            reg.setValor(DESC_EXA, exame.getDescricao());
            reg.setValor(MATERIAL, exame.getMaterialDescricao());
            reg.setValor(OBJ_EXAME_SFRANCO, exame);
            
            modExa.addRegistro(reg);
        }
    }

    /**
     * Fails with an error message when no exam is selected. Otherwise it replaces xmlSelecionado
     * with the selected exam's XML.
     */
    public boolean acaoOk(){
        ExameSFranco exa = getExameSelecionado();

        if (exa == null){
            Funcoes.mensagem(this, "Nenhum exame foi selecionado", Funcoes.MENSAGEM_ERRO);
            return false;
        }

        if (atualizarXMLSelecionado()) return true;
        else return false;
    }

    private boolean atualizarXMLSelecionado(){
        ExameSFranco exa = getExameSelecionado();

        if (exa != null){
            xmlSelecionado = exa.getXML();
            return true;
        }else{
            return false;
        }
    }

    /**
     * Looks up the record for the selected row and returns its stored ExameSFranco, or null when
     * the model returns no record for that row.
     */
    private ExameSFranco getExameSelecionado(){
        Registro reg = modExa.getRegistro(tableExa.getSelectedRow());

        if (reg != null){
            return (ExameSFranco) reg.getValor(OBJ_EXAME_SFRANCO);
        }else{
            return null;
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        modExa.getRegistro(tableExa.getSelectedRow());
    }
}

/*
 * Dialog listing the Unilab exams of one lab, with a search box filtering by description and a
 * lower table for result lines. Exams load into a table model once, and each row keeps its
 * ExameUnilab object under a hidden key. Changing the selection clears the lower table. On OK the
 * selected exam is fetched again from the database, and its XML becomes the value getXML returns.
 * setXML preselects the row for an exam XML. The static helpers derive a description or an
 * integration identifier from an exam XML.
 */
package evtevex.laboratorio.util.parsers.unilab;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.AbstractConfigurador;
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
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.SQLException;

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

public class ConfiguradorUnilab extends AbstractConfigurador implements ListSelectionListener {

    private static final String COD_EXA = "codigoExame";
    private static final String DESC_EXA = "descricaoExame";
    private static final String MATERIAL = "material";
    /**
     * Key for the ExameUnilab object kept in each record; it is not one of the model's three
     * columns.
     */
    private static final String OBJ_EXAME_UNILAB = "objExameUnilab";

    private ModeloResultSet modExa = new ModeloResultSet("Código", COD_EXA, "Descrição", DESC_EXA, "Material", MATERIAL);
    private JTable tableExa = ComponenteFactory.novoJTable(modExa, this, new int[]{100, 0, 70});
    private JTextField textLocalizar = new JTextField();


    private ModeloResultSet modLinhasResultados = new ModeloResultSet("Código", "codigo", "Descrição", "descricao");
    private JTable tableLinhasResultados = ComponenteFactory.novoJTable(modLinhasResultados, null, new int[]{75, 0, 150});
    private JScrollPane scrollLinhasResultados = new JScrollPane(tableLinhasResultados);

    /**
     * Stays empty until setXML receives valid XML or acaoOk succeeds, so getXML returns "" before
     * that.
     */
    private String xmlSelecionado = "";

    public ConfiguradorUnilab(Frame pai, String codigoLabExterno) {
        super(pai, "Configuração para exames do Laboratório Unilab", codigoLabExterno);
        iniciar();
    }

    public ConfiguradorUnilab(Dialog pai, String codigoLabExterno) {
        super(pai, "Configuração para exames do Laboratório Unilab", codigoLabExterno);
        iniciar();
    }

    public ConfiguradorUnilab(Frame pai, String titulo, String codigoLabExterno) {
        super(pai, titulo, codigoLabExterno);
        iniciar();
    }

    public ConfiguradorUnilab(Dialog pai, String titulo, String codigoLabExterno) {
        super(pai, titulo, codigoLabExterno);
        iniciar();
    }

    @Override
    public String getXML() {
        return xmlSelecionado;
    }

    @Override
    public void setXML(String xml) {
        // Invalid XML leaves both the stored XML and the table selection untouched.
        if (ExameUnilab.isXmlValido(xml)) {
            this.xmlSelecionado = xml;
            ExameUnilab exa = new ExameUnilab(xml);
            for (int i = 0; i < tableExa.getRowCount(); i++) {
                Registro reg = modExa.getRegistro(i);
                // The code column holds each exam's mnemonic (see carregarExames), so a row
                // matches only when the XML's codigo equals that mnemonic. The first match wins.
                if (reg != null && exa.getCodigo().equals(reg.getValor(COD_EXA))) {
                    tableExa.setRowSelectionInterval(i, i);
                    tableExa.scrollRectToVisible(tableExa.getCellRect(i, 0, true));
                    break;
                }
            }
        }
    }

    /**
     * Null or empty XML gives ""; otherwise it gives the exam name parsed from it.
     */
    public static String getDescricaoExameSelecionado(String xml) {
        if (xml != null && xml.length() > 0) {
            ExameUnilab exa = new ExameUnilab(xml);
            return exa.getNome();
        }
        return "";
    }

    /**
     * Método que retorna o identificador de integração do exame no laboratório de apoio
     */
    public static String getCodigoIdentExameLabExterno(String xml) {
        if (Funcoes.textoVazio(xml)) {
            return "";
        }
        ExameUnilab exa = new ExameUnilab(xml);
        // Format mnemonico|materialEvtevex|1; mnemonic GLI with material 3 gives "GLI|3|1".
        return exa.getMnemonico() + "|" + exa.getMaterialEvtevex() + "|1";
    }

    /**
     * Returns null for a parent that is neither Frame nor Dialog.
     */
    public static ConfiguradorUnilab novaInstancia(Object pai, String codigoLabExterno) {
        if (pai instanceof Frame) {
            return new ConfiguradorUnilab((Frame) pai, codigoLabExterno);
        } else if (pai instanceof Dialog) {
            return new ConfiguradorUnilab((Dialog) pai, codigoLabExterno);
        }
        return null;
    }

    /**
     * Exams are loaded before pack so the preferred size already accounts for the filled table.
     * Focus then goes to the search box, and the dialog is centered.
     */
    private void iniciar() {
        JScrollPane scrollExa = new JScrollPane(tableExa);
        scrollExa.setPreferredSize(new Dimension(650, 200));
        scrollLinhasResultados.setPreferredSize(new Dimension(650, 100));

        getPanelCentral().setLayout(new BorderLayout());
        getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout("Exames"
                , null, scrollExa, montarPanelLocalizar(), null, null), BorderLayout.NORTH);

        getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout("Linhas Resultados"
                , scrollLinhasResultados, null,  null, null, null), BorderLayout.SOUTH);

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
        ScreenUtil.addDocumentListener(textLocalizar.getDocument(), new Runnable() {
            @Override
            public void run() {
                // Each edit refilters by description and selects the first remaining row, so OK
                // acts on the top match when nothing else is chosen.
                modExa.filtrar(DESC_EXA, textLocalizar.getText());
                if (modExa.getRowCount() > 0) {
                    tableExa.setRowSelectionInterval(0, 0);
                }
            }
        });
        JPanel panelLocalizar = ComponenteFactory.novoJPanelBorderLayout(textLocalizar, null, null, null,
                ComponenteFactory.novoJLabel("Localizar:", 'L', new Dimension(70, 22), textLocalizar));
        panelLocalizar.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
        return panelLocalizar;
    }

    private void configurarTabelas() {
        TableColumnModel mod = tableExa.getColumnModel();
        mod.getColumn(0).setMaxWidth(70);
        mod.getColumn(2).setMaxWidth(70);
        CorTableCellRenderer renderer = new CorTableCellRenderer();
        renderer.setAlinhamentoColuna(0, SwingConstants.CENTER);
        renderer.setAlinhamentoColuna(2, SwingConstants.CENTER);
        tableExa.setDefaultRenderer(Object.class, renderer);
    }

    private void definirAcaoTeclas() {
        // These window-wide arrow keys act only when the table lacks focus, which lets the user
        // move through rows while typing in the search box. Up stops at row 0 and does nothing
        // with no selection (-1). Down from -1 selects row 0 and stops at the last row.
        ScreenUtil.addActionMap((JComponent)getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), "up", new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!tableExa.hasFocus()) {
                    int row = tableExa.getSelectedRow();
                    if (row > 0) {
                        tableExa.setRowSelectionInterval(row - 1, row - 1);
                        tableExa.scrollRectToVisible(tableExa.getCellRect(row - 1, 0, false));
                    }
                }
            }
        });
        ScreenUtil.addActionMap((JComponent)getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "down", new AbstractAction(){
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!tableExa.hasFocus()) {
                    int row = tableExa.getSelectedRow();
                    if (row < tableExa.getRowCount() - 1) {
                        tableExa.setRowSelectionInterval(row + 1, row + 1);
                        tableExa.scrollRectToVisible(tableExa.getCellRect(row + 1, 0, false));
                    }
                }
            }
        });
    }

    /**
     * Each exam becomes one record with code, name, material name and the object itself. On an SQL
     * error the message is shown, and the rows added so far remain.
     */
    private void carregarExames() {
        try {
            for (ExameUnilab exame : ExameUnilab.getExames(getCodigoLabExterno())) {
                Registro reg = new Registro();
                reg.setValor(COD_EXA, exame.getMnemonico());
                reg.setValor(DESC_EXA, exame.getNome());
                reg.setValor(MATERIAL, exame.getNomemtbi());
                reg.setValor(OBJ_EXAME_UNILAB, exame);
                modExa.addRegistro(reg);
            }
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        }
    }

    @Override
    public boolean acaoOk() {
        ExameUnilab exa = getExameSelecionado();
        if (exa == null) {
            Funcoes.mensagem(this, "Nenhum exame foi selecionado", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        try {
            if(!atualizarXMLSelecionado()){
                return false;
            }
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            return false;
        }
        return true;
    }

    private boolean atualizarXMLSelecionado() throws SQLException {
        ExameUnilab exa = getExameSelecionado();
        if(null != exa){
            ExameUnilab unilab = exa;
            // Re-reads the exam by default branch, lab, code and material code, so the stored XML
            // comes from the database rather than from the listed object.
            exa = ExameUnilab.getExame(Variaveis.filialPadrao, getCodigoLabExterno(), exa.getCodigo(), exa.getCodigoMtbi());
            xmlSelecionado  = exa.getXml();
            return true;
        } else {
            return false;
        }
    }

    private ExameUnilab getExameSelecionado() {
        // Returns null when no record comes back for the selected row.
        Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
        if (reg != null) {
            return (ExameUnilab) reg.getValor(OBJ_EXAME_UNILAB);
        }
        return null;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
        if (reg != null) {
            atualizarLinhasResultados((ExameUnilab) reg.getValor(OBJ_EXAME_UNILAB));
        }
    }

    /**
     * Empties the result-lines table.
     */
    private void atualizarLinhasResultados(ExameUnilab exame) {
        modLinhasResultados.limpar();
    }
}

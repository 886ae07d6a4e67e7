/*
 * Dialog that lists the exams imported for one external laboratory code, lets the user filter them
 * by description, pick one, and confirm or change its material, producing the chosen exam's XML.
 * The constructors call iniciar, which builds the layout and fills the table model from
 * ExameMatrix.getExamesImportados. Each row's Registro also keeps the ExameMatrix object itself,
 * and that object is what selection, setXML and acaoOk read. setXML preselects the row matching a
 * given XML, acaoOk validates the selection and material, and atualizarXMLSelecionado then
 * rewrites xmlSelecionado, which getXML returns. Two static helpers read the code and the
 * description out of a stored XML without opening the dialog.
 */
package evtevex.laboratorio.util.parsers.matrix;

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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

public class ConfiguradorMatrix extends AbstractConfigurador implements ListSelectionListener {

    private static final String COD_EXA = "codigoExame";
    private static final String COD_EXA_NUM = "codigoExameNumerico";
    private static final String MATERIAL_EXAME = "materialExame";
    private static final String DESC_EXA = "descricaoExame";
    /**
     * Key under which each row stores its source ExameMatrix; it is not among the column keys
     * given to modExa, so the record carries it without showing it.
     */
    private static final String OBJ_EXAME_MATRIX = "objExameMatrix";

    private ModeloResultSet modExa = new ModeloResultSet("Mnemônico", COD_EXA, "Descrição", DESC_EXA, "Material", MATERIAL_EXAME, "Código",
            COD_EXA_NUM);
    private JTable tableExa = ComponenteFactory.novoJTable(modExa, this, new int[]{80, 0, 80, 50});
    private JTextField textLocalizar = new JTextField();
    private JTextField textMaterial = ComponenteFactory.novoTTextField(8, 3);
    private JPanel panelMaterial = new JPanel();
    /**
     * Result of the dialog; it stays empty until setXML receives valid XML or acaoOk succeeds.
     */
    private String xmlSelecionado = "";

    public ConfiguradorMatrix(Frame pai, String codigoLabExterno, String titulo) {
        super(pai, titulo, codigoLabExterno);
        iniciar();
    }

    public ConfiguradorMatrix(Dialog pai, String codigoLabExterno, String titulo) {
        super(pai, titulo, codigoLabExterno);
        iniciar();
    }

    /**
     * Picks the constructor by the parent's runtime type; any parent that is neither a Frame nor a
     * Dialog, including null, yields null.
     */
    public static ConfiguradorMatrix novaInstancia(Object pai, String codigoLabExterno, String titulo) {
        if (pai instanceof Frame) {
            return new ConfiguradorMatrix((Frame) pai, codigoLabExterno, titulo);
        } else if (pai instanceof Dialog) {
            return new ConfiguradorMatrix((Dialog) pai, codigoLabExterno, titulo);
        }
        return null;
    }

    public String getXML() {
        return xmlSelecionado;
    }

    public void setXML(String xml) {
        // Invalid XML is ignored entirely and the previous xmlSelecionado is kept. Valid XML is
        // stored even when no row matches, and the loop selects and scrolls to only the first row
        // whose stored ExameMatrix equals the parsed one.
        if (ExameMatrix.isXmlValido(xml)) {
            xmlSelecionado = xml;
            ExameMatrix exa = new ExameMatrix(xml);
            for (int i = 0; i < tableExa.getRowCount(); i++) {
                Registro reg = modExa.getRegistro(i);
                if (reg != null && exa.equals(reg.getValor(OBJ_EXAME_MATRIX))) {
                    tableExa.setRowSelectionInterval(i, i);
                    tableExa.scrollRectToVisible(tableExa.getCellRect(i, 0, true));
                    return;
                }
            }
        }
    }

    private void iniciar() {
        JScrollPane scrollExa = new JScrollPane(tableExa);
        scrollExa.setPreferredSize(new Dimension(650, 200));
        panelMaterial.setPreferredSize(new Dimension(650, 22));
        textMaterial.setPreferredSize(new Dimension(90, 22));
        panelMaterial = ComponenteFactory.novoJPanelBorderLayout(textMaterial, null, null, null,
                ComponenteFactory.novoJLabel("Material: ", 'M', new Dimension(60, 22), textMaterial));
        panelMaterial.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
        panelMaterial.add(new JLabel("O Material deve ser igual ao cadastrado no Laboratório de apoio"), BorderLayout.SOUTH);
        getPanelCentral().setLayout(new BorderLayout());
        getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout("Exames", null, scrollExa, montarPanelLocalizar(), null, null),
                BorderLayout.NORTH);
        getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout("Material", null, null, null, null, panelMaterial), BorderLayout.SOUTH);
        configurarTabelas();
        definirAcaoTeclas();
        carregarExames();
        // pack lays out the panels, and the size is then set to the preferred size that follows
        // from the fixed preferred sizes above.
        pack();
        setSize(getPreferredSize());
        ScreenUtil.requisitarFoco(textLocalizar);
        ScreenUtil.centralizar(this);
    }

    private JPanel montarPanelLocalizar() {
        textLocalizar.setPreferredSize(new Dimension(10, 22));
        // On every edit of the search field the model is filtered on the description column, and
        // if any row remains the first one is selected, so Up/Down and OK act on a visible row.
        ScreenUtil.addDocumentListener(textLocalizar.getDocument(), new Runnable() {
            public void run() {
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
        // Only the first column, the mnemonic, is capped at 80 pixels and centered; the renderer
        // is registered for Object, so it covers every column whose class resolves to Object.
        mod.getColumn(0).setMaxWidth(80);

        CorTableCellRenderer renderer = new CorTableCellRenderer();
        renderer.setAlinhamentoColuna(0, JLabel.CENTER);
        tableExa.setDefaultRenderer(Object.class, renderer);
    }

    private void definirAcaoTeclas() {
        // Up and Down are bound on the content pane so they move the table selection while focus
        // is in the search or material field; when the table itself has focus, this action does
        // nothing and JTable's own handling applies.
        ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), "up", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (!tableExa.hasFocus()) {
                    int row = tableExa.getSelectedRow();
                    // At row 0, or with no selection (row -1), Up does nothing.
                    if (row > 0) {
                        tableExa.setRowSelectionInterval(row - 1, row - 1);
                        tableExa.scrollRectToVisible(tableExa.getCellRect(row - 1, 0, false));
                    }
                }
            }
        });
        ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "down", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (!tableExa.hasFocus()) {
                    int row = tableExa.getSelectedRow();
                    // With no selection the row is -1, so Down selects row 0 when the table has
                    // rows; on the last row, or on an empty table (-1 < -1 is false), it does
                    // nothing.
                    if (row < tableExa.getRowCount() - 1) {
                        tableExa.setRowSelectionInterval(row + 1, row + 1);
                        tableExa.scrollRectToVisible(tableExa.getCellRect(row + 1, 0, false));
                    }
                }
            }
        });
    }

    private void carregarExames() {
        // One Registro per imported exam: the four column values plus the ExameMatrix itself under
        // OBJ_EXAME_MATRIX.
        for (ExameMatrix exame : ExameMatrix.getExamesImportados(getCodigoLabExterno())) {
            Registro reg = new Registro();
            reg.setValor(COD_EXA, exame.getMnemonicoExame());
            reg.setValor(COD_EXA_NUM, exame.getCodigoExame());
            reg.setValor(DESC_EXA, exame.getDescricaoExame());
            reg.setValor(MATERIAL_EXAME, exame.getMaterial());
            reg.setValor(OBJ_EXAME_MATRIX, exame);
            modExa.addRegistro(reg);
        }
    }

    /**
     * Copies the selected exam's material into the material field on each selection change,
     * overwriting whatever the user typed.
     */
    public void valueChanged(ListSelectionEvent e) {
        Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
        if (reg != null) {
            textMaterial.setText(((ExameMatrix) reg.getValor(OBJ_EXAME_MATRIX)).getMaterial());
        }
    }

    /**
     * Builds the identifier code|mnemonic|1; for example, code 123 and mnemonic GLI give
     * "123|GLI|1". Only null returns an empty string; any other text is parsed.
     */
    public static String getCodigoIdentExameLabExterno(String xml) {
        if (xml != null) {
            ExameMatrix exa = new ExameMatrix(xml);
            return exa.getCodigoExame() + "|" + exa.getMnemonicoExame() + "|1";
        }
        return "";
    }

    /**
     * Checks run in order: a row must be selected; the exam's material or the field must be
     * non-empty; if both are filled and differ, the user must answer Yes. The comparison is
     * case-sensitive, so a field of "sangue" against a stored "SANGUE" still asks, and the value
     * is then saved uppercased.
     */
    public boolean acaoOk() {
        ExameMatrix exa = getExameSelecionado();
        if (exa == null) {
            Funcoes.mensagem(this, "Nenhum exame foi selecionado", Funcoes.MENSAGEM_ERRO);
            return false;
        }
        if (Funcoes.textoVazio(exa.getMaterial()) && Funcoes.textoVazio(textMaterial)) {
            Funcoes.mensagem(this, "Material do exame deve ser preenchido!", Funcoes.MENSAGEM_ERRO);
            return false;
        }
        if (!Funcoes.textoVazio(exa.getMaterial()) && !Funcoes.textoVazio(textMaterial) && !exa.getMaterial().equals(textMaterial.getText())) {
            if (Funcoes.mensagem(this, "Alterar material do exame?", Funcoes.MENSAGEM_PERGUNTA, true) != JOptionPane.YES_OPTION) {
                return false;
            }
        }
        if (atualizarXMLSelecionado()) {
            return true;
        }
        return false;
    }

    /**
     * Atualiza a variavel xmlSelecionado, atualizando o material se o campo textMaterial estiver preenchido.
     */
    private boolean atualizarXMLSelecionado() {
        // The ExameMatrix changed here is the same object held in the table's Registro, so the new
        // material stays on that row while the dialog lives.
        ExameMatrix exa = getExameSelecionado();
        if (exa != null) {
            // A blank field keeps the exam's own material; a filled one replaces it in uppercase.
            if (!Funcoes.textoVazio(textMaterial.getText())) {
                exa.setMaterial(textMaterial.getText().toUpperCase());
            }
            exa.atualizaXml(getCodigoLabExterno());
            xmlSelecionado = exa.getXml();
            return true;
        }
        return false;
    }

    private ExameMatrix getExameSelecionado() {
        // Reads the model record at the table's selected row index.
        Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
        if (reg != null) {
            return (ExameMatrix) reg.getValor(OBJ_EXAME_MATRIX);
        }
        return null;
    }

    /**
     * Retorna a descrição de um XML de exame
     */
    public static String getDescricaoExameSelecionado(String xml) {
        // Null, empty or whitespace-only XML returns an empty string without parsing.
        if (xml != null && xml.trim().length() > 0) {
            ExameMatrix exa = new ExameMatrix(xml);
            return exa.getDescricaoExame();
        }
        return "";
    }
}

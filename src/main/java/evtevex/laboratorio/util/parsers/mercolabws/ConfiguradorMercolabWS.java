/*
 * Shows a dialog where the user picks one exam and material pair from an external lab's catalog,
 * ticks the additional data items to send with it and chooses whether results come as PDF, then
 * turns that choice into an XML string. The constructors build the layout and fill the exam table
 * from the database through the import parser. Each change of exam row rebuilds the
 * additional-data table, ticking items already recorded in the stored XML. setXML restores an
 * earlier choice. acaoOk rebuilds the XML from the current screen, and getXML returns it. Both
 * tables and the xmlSelecionado string are state shared by all of these methods.
 */
package evtevex.laboratorio.util.parsers.mercolabws;

import evtevex.comum.Conexao;
import evtevex.laboratorio.util.parsers.AbstractConfigurador;
import evtevex.laboratorio.util.parsers.mercolabws.dto.DadosAdicionaisMercolabDTO;
import evtevex.laboratorio.util.parsers.mercolabws.dto.ExameMercolabDTO;
import evtevex.laboratorio.util.parsers.mercolabws.dto.MaterialMercolabDTO;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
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
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ConfiguradorMercolabWS extends AbstractConfigurador implements ListSelectionListener {

    /**
     * Keys used both as column identifiers in modExa and as value keys in each Registro.
     */
    private static final String COD_EXA = "codigoExame";
    private static final String DESC_EXA = "descricaoExame";
    private static final String DESC_MAT = "descricaoMaterial";
    /**
     * Not declared as a column of modExa, so it only carries the exam DTO alongside each row
     * without showing it.
     */
    private static final String OBJ_EXAME_MERCOLAB = "objExameMercolab";

    private ModeloResultSet modExa = new ModeloResultSet("Mnemônico", COD_EXA, "Descrição", DESC_EXA, "Material", DESC_MAT);
    private JTable tableExa = ComponenteFactory.novoJTable(modExa, this, new int[]{95, 0, 210});
    private JTextField textLocalizar = new JTextField();
    private JPanel panelMaterial = new JPanel();
    /**
     * The "selecionado" column holds Boolean flags and is the only column made editable, in
     * iniciar.
     */
    private ModeloResultSet modDadosAdicionais = new ModeloResultSet("Dado Adicional", "dadoAdicional", "Sel", "selecionado");
    private JTable tableDadosAdicionais = ComponenteFactory.novoJTable(modDadosAdicionais, null, new int[]{0, 40});
    private JScrollPane scrollDadosAdicionais = new JScrollPane(tableDadosAdicionais);
    private ModeloResultSet modLinhasResultados = new ModeloResultSet("Código", "codigo", "Descrição", "descricao", "Tempos", "tempos");
    private JTable tableLinhasResultados = ComponenteFactory.novoJTable(modLinhasResultados, null, new int[]{75, 0, 150});
    private JScrollPane scrollLinhasResultados = new JScrollPane(tableLinhasResultados);
    private JCheckBox checkImportarResultadoPDF = new JCheckBox("Importar resultado no formato PDF");
    /**
     * Stays empty until setXML receives a valid XML or acaoOk succeeds; atualizarDadosAdicionais
     * reads it to decide which items start ticked.
     */
    private String xmlSelecionado = "";
    private final ParserImportacaoMercolabWS parserImportacao = new ParserImportacaoMercolabWS();
    /**
     * Must hold an integer: carregarExames parses it, and a non-numeric value only shows an error
     * and leaves the exam table empty.
     */
    private final String codigoLabExterno;

    /**
     * This constructor takes codigoLabExterno before titulo while the Frame one takes them the
     * other way round; novaInstancia passes each in its own order.
     */
    public ConfiguradorMercolabWS(Dialog pai, String codigoLabExterno, String titulo) {
        super(pai, titulo, codigoLabExterno);
        this.codigoLabExterno = codigoLabExterno;
        iniciar();

    }

    public ConfiguradorMercolabWS(Frame pai, String titulo, String codigoLabExterno) {
        super(pai, titulo, codigoLabExterno);
        this.codigoLabExterno = codigoLabExterno;
        iniciar();
    }

    /**
     * Columns are configured and keys bound before the rows are loaded; pack computes the
     * preferred size that setSize then applies before centring.
     */
    private void iniciar() {
        JScrollPane scrollExa = new JScrollPane(tableExa);
        scrollExa.setPreferredSize(new Dimension(750, 200));

        panelMaterial.setPreferredSize(new Dimension(650, 22));
        panelMaterial.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));

        scrollDadosAdicionais.setPreferredSize(new Dimension(650, 100));
        modDadosAdicionais.setColunaEditavel("selecionado");
        // Column 1 is the "Sel" tick column, fixed at 30 pixels so the description column takes
        // the remaining width.
        TableColumn col = tableDadosAdicionais.getColumnModel().getColumn(1);
        col.setMinWidth(30);
        col.setMaxWidth(30);

        getPanelCentral().setLayout(new BorderLayout());
        getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout("Exames", null, scrollExa, montarPanelLocalizar(), null, null), BorderLayout.NORTH);
        getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout("Dados Adicionais", scrollDadosAdicionais, null, null, null, null), BorderLayout.CENTER);
        getPanelBotoesEsquerda().add(checkImportarResultadoPDF);

        configurarTabelas();
        definirAcaoTeclas();
        carregarExames();
        pack();
        setSize(getPreferredSize());
        ScreenUtil.requisitarFoco(textLocalizar);
        ScreenUtil.centralizar(this);
    }

    /**
     * Adds one row per material of each exam, so an exam with three materials gives three rows
     * that repeat the code and description and share the same DTO object.
     */
    private void carregarExames() {
        Statement st = Conexao.getStatement();
        try {
            for (ExameMercolabDTO exame : parserImportacao.loadExamesMercolab(st, Integer.parseInt(this.codigoLabExterno))) {
                for (MaterialMercolabDTO material : exame.getMaterialMercolab()) {
                    Registro reg = new Registro();
                    reg.setValor(COD_EXA, exame.getCodigoExame());
                    reg.setValor(DESC_EXA, exame.getDescricaoExame());
                    reg.setValor(DESC_MAT, material.getDescricaoMaterial());
                    reg.setValor(OBJ_EXAME_MERCOLAB, exame);
                    modExa.addRegistro(reg);
                }
            }
        } catch (NumberFormatException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        }

    }

    @Override
    public boolean acaoOk() {
        ExameMercolab exa = getExameSelecionado();
        if (exa == null) {
            Funcoes.mensagem(this, "Nenhum exame foi selecionado", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        if (atualizarXMLSelecionado()) {
            return true;
        }
        return false;

    }

    private JPanel montarPanelLocalizar() {
        textLocalizar.setPreferredSize(new Dimension(10, 22));
        // Each edit of the search text filters rows by description and selects the first remaining
        // row; when the filter leaves no rows the selection is not touched.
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

    @Override
    public void valueChanged(ListSelectionEvent e) {
        Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
        if (reg != null) {
            ExameMercolab exame = new ExameMercolab();
            exame = exame.novaInstancia(reg, checkImportarResultadoPDF.isSelected());
            atualizarDadosAdicionais(exame);
        }
    }

    private void atualizarDadosAdicionais(ExameMercolab exame) {
        // Ticks are rebuilt from xmlSelecionado, not kept from the table, so ticks set by hand on
        // one exam are lost on switching rows unless acaoOk saved them first.
        modDadosAdicionais.limpar();
        if (exame.getDadosAdicionais().size() > 0) {
            for (DadosAdicionaisMercolabDTO dado : exame.getDadosAdicionais()) {
                Registro r = new Registro();
                r.setValor("dadoAdicional", dado.getInformacao());
                String xmlExame = StringUtil.getValor(xmlSelecionado, "exame");
                boolean semDado = true;
                // Marca o dado adicional se ele já consta no XML salvo para o mesmo exame e material
                for (String xmlDado : StringUtil.getValores(xmlSelecionado, "dadosAdicionais")) {
                    // Code and item text must match exactly, material ignoring case: a saved exam
                    // "GLI" with material "Soro" and item "Jejum" ticks "Jejum" when the selected
                    // row is GLI with material "SORO".
                    if (StringUtil.getValor(xmlExame, "codigoExame").equals(exame.getCodigoExame())
                            && StringUtil.getValor(xmlDado, "informacao").equals(dado.getInformacao())
                            && StringUtil.getValor(xmlExame, "descricaoMaterial").equalsIgnoreCase(exame.getDescricaoMaterial())) {
                        r.setValor("selecionado", Boolean.TRUE);
                        semDado = false;
                        break;
                    } else {
                        r.setValor("selecionado", Boolean.FALSE);
                    }

                }
                // Covers a stored XML with no dadosAdicionais entries, where the loop body never
                // runs and the flag would otherwise stay unset.
                if (semDado) {
                    r.setValor("selecionado", Boolean.FALSE);
                }

                modDadosAdicionais.addRegistro(r);
            }
        }
    }

    @Override
    public String getXML() {
        return this.xmlSelecionado;
    }

    @Override
    public void setXML(String xml) {
        if (ExameMercolabDTO.isXmlValido(xml)) {
            this.xmlSelecionado = xml;
            ExameMercolabDTO exa = ExameMercolabDTO.criaObjetoExame(xml);
            ExameMercolab exameMercolab = new ExameMercolab();
            exameMercolab = exameMercolab.novaInstancia(exa, xml);

            for (int i = 0; i < tableExa.getRowCount(); i++) {
                Registro reg = modExa.getRegistro(i);
                // Unlike atualizarDadosAdicionais, the material here must match with the same
                // case.
                if (reg != null && exameMercolab.getCodigoExame().equals(reg.getValor(COD_EXA)) && exameMercolab.getDescricaoMaterial().equals(reg.getValor(DESC_MAT))) {
                    tableExa.setRowSelectionInterval(i, i);
                    tableExa.scrollRectToVisible(tableExa.getCellRect(i, 0, true));
                    checkImportarResultadoPDF.setSelected(exameMercolab.isFormatoPdf());

                    // Ticks each additional-data row whose text equals an item of the parsed XML;
                    // rows without a match keep their current flag.
                    for (int j = 0; j < modDadosAdicionais.getRowCount(); j++) {
                        Registro r = modDadosAdicionais.getRegistro(j);
                        for (DadosAdicionaisMercolabDTO dado : exa.getDadosAdicionaisMercolab()) {
                            if (dado.getInformacao().equals(r.getValor("dadoAdicional"))) {
                                r.setValor("selecionado", Boolean.TRUE);
                            }
                        }
                    }

                    // Stops at the first matching row; when none matches, the XML is still stored
                    // but no row is selected.
                    return;
                }
            }

        }
    }

    private ExameMercolab getExameSelecionado() {
        Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
        if (reg != null) {
            ExameMercolab exameMercolab = new ExameMercolab();
            exameMercolab = exameMercolab.novaInstancia(reg, checkImportarResultadoPDF.isSelected());
            return exameMercolab;
        }
        return null;
    }

    /**
     * Returns the answers of the first item in the exam's list whose text matches the chosen one,
     * ignoring case, or "" when none does; for example, a chosen "jejum" picks up the answers
     * stored for "Jejum".
     */
    private String getRespostaDadoAdicional(List<DadosAdicionaisMercolabDTO> dadosExame, DadosAdicionaisMercolabDTO dadoAdicionalSelecionado) {
        String retorno = "";
        dadosExame = dadosExame.stream().filter(a -> a.getInformacao().equalsIgnoreCase(dadoAdicionalSelecionado.getInformacao()))
                .collect(Collectors.toList());

        if (!dadosExame.isEmpty()) {
            for (DadosAdicionaisMercolabDTO dadoAdicional : dadosExame) {
                retorno = dadoAdicional.getRespostas();
                break;
            }
        }
        return retorno;
    }

    /**
     * Builds new DTOs only for ticked rows, copying each answer from the exam's own list. It then
     * replaces the exam's list with them, applies the PDF flag and serializes the result; it
     * returns false only when no exam row is selected.
     */
    private boolean atualizarXMLSelecionado() {
        ExameMercolab exa = getExameSelecionado();
        if (exa != null) {
            List<DadosAdicionaisMercolabDTO> dados = new ArrayList<DadosAdicionaisMercolabDTO>();
            for (int i = 0; i < modDadosAdicionais.getRowCount(); i++) {
                Registro r = modDadosAdicionais.getRegistro(i);
                if (r.contemValor("selecionado", Boolean.TRUE)) {
                    DadosAdicionaisMercolabDTO dadoSelecionado = new DadosAdicionaisMercolabDTO();
                    dadoSelecionado.setInformacao((String) r.getValor("dadoAdicional"));
                    dadoSelecionado.setRespostas(getRespostaDadoAdicional(exa.getDadosAdicionais(), dadoSelecionado));
                    dados.add(dadoSelecionado);
                }
            }

            exa.setDadosAdicionais(dados);
            exa.setFormatoPdf(checkImportarResultadoPDF.isSelected());
            xmlSelecionado = exa.getXmlExameMercolab(exa);
            return true;
        }
        return false;
    }

    /**
     * Returns null when pai is neither a Frame nor a Dialog, null included.
     */
    public static ConfiguradorMercolabWS novaInstancia(Object pai, String codigoLabExterno, String titulo) {
        if (pai instanceof Frame) {
            return new ConfiguradorMercolabWS((Frame) pai, titulo, codigoLabExterno);
        } else if (pai instanceof Dialog) {
            return new ConfiguradorMercolabWS((Dialog) pai, codigoLabExterno, titulo);
        }

        return null;
    }

    private void configurarTabelas() {
        TableColumnModel mod = tableExa.getColumnModel();
        // Columns 0 and 2 are capped at 70 pixels so the description column gets the remaining
        // width.
        mod.getColumn(0).setMaxWidth(70);
        mod.getColumn(2).setMaxWidth(70);

        CorTableCellRenderer renderer = new CorTableCellRenderer();
        renderer.setAlinhamentoColuna(0, 0);
        tableExa.setDefaultRenderer(Object.class, renderer);
    }

    /**
     * Associa teclas as ações.
     *
     */
    private void definirAcaoTeclas() {
        ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), "up", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // When the table itself has focus this returns at once and leaves the key to the
                // table, so one press never moves the selection twice.
                if (tableExa.hasFocus()) {
                    return;
                }

                int row = tableExa.getSelectedRow();
                // Also rejects -1, so Up with no selection does nothing.
                if (row > 0) {
                    tableExa.setRowSelectionInterval(row - 1, row - 1);
                    tableExa.scrollRectToVisible(tableExa.getCellRect(row - 1, 0, false));
                }
            }
        });

        ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "down", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (tableExa.hasFocus()) {
                    return;
                }

                int row = tableExa.getSelectedRow();
                // With no selection row is -1, so Down selects row 0 whenever the table has at
                // least one row.
                if (row < tableExa.getRowCount() - 1) {
                    tableExa.setRowSelectionInterval(row + 1, row + 1);
                    tableExa.scrollRectToVisible(tableExa.getCellRect(row + 1, 0, false));
                }
            }
        });
    }

    /**
     * Recupera a descrição do objeto selecionado.
     *
     * @param xml formato xml do exame Mercolab
     * @return descrição do objeto
     */
    public static String getDescricaoExameSelecionado(String xml) {
        if (xml != null && xml.trim().length() > 0) {
            return StringUtil.getValor(xml, "descricaoExame");
        }
        return "";
    }

    /**
     * Recupera o código/descrição do exame selecionado do parse.
     *
     * @param xml formato xml do exame Mercolab
     * @return código/descrição do exame selecionado
     */
    public static String getCodigoIdentExameLabExterno(String xml) {
        // Only null is checked; an empty string still reaches criaObjetoExame. The result keeps a
        // trailing separator, for example "GLI|Glicose|".
        if (xml != null) {
            ExameMercolabDTO exa = ExameMercolabDTO.criaObjetoExame(xml);
            return exa.getCodigoExame() + "|" + exa.getDescricaoExame() + "|";
        }
        return "";
    }
}

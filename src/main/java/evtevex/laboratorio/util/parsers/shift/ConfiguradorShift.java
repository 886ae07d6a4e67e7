/*
 * Lists the exams a lab offers through Shift, lets the user pick one, and produces the XML that
 * identifies that exam. iniciar builds the table and search panel, then fills the table from
 * ExameShift.getExames for the default branch and this lab's code, each row keeping its ExameShift
 * object. Typing filters rows by description, the arrow keys move the selection, and each
 * selection change updates the recipient label. acaoOk turns the selected exam plus the PDF
 * checkbox into xmlSelecionado, which getXML returns. setXML stores a given XML and selects the
 * row of the exam it matches.
 */
package evtevex.laboratorio.util.parsers.shift;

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
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

public class ConfiguradorShift extends AbstractConfigurador implements ListSelectionListener {
  /**
   * Keys of each row's Registro. The first three feed the table columns, OBJ_EXAME_SHIFT holds the
   * ExameShift itself, and RECIPIENTE feeds the recipient label.
   */
  private static final String COD_EXA = "codigoExame";
  private static final String DESC_EXA = "descricaoExame";
  private static final String DESC_MAT = "descricaoMaterial";
  private static final String OBJ_EXAME_SHIFT = "objExameShift";
  private static final String RECIPIENTE = "recipiente";

  private ModeloResultSet modExa = new ModeloResultSet("Código", COD_EXA, "Descrição", DESC_EXA, "Material", DESC_MAT);
  private JTable tableExa = ComponenteFactory.novoJTable(modExa, this, new int[]{80, 0, 120});
  private JTextField textLocalizar = new JTextField();

  private JLabel codigoRecipiente = new JLabel("");
  private JLabel labelCodigoRecipiente = new JLabel("Cód. Recipiente: ");

  private JCheckBox checkImportarResultadoPDF = new JCheckBox("Importar resultado no formato PDF");

  /**
   * Result of the dialog; empty until setXML receives a valid XML or acaoOk succeeds.
   */
  private String xmlSelecionado = "";

  public ConfiguradorShift(Frame pai, String codigoLabExterno, String titulo) {
    super(pai, titulo, codigoLabExterno);
    iniciar();
  }

  public ConfiguradorShift(Dialog pai, String codigoLabExterno, String titulo) {
    super(pai, titulo, codigoLabExterno);
    iniciar();
  }

  /**
   * Returns null when the parent is neither a Frame nor a Dialog.
   */
  public static ConfiguradorShift novaInstancia(Object pai, String codigoLabExterno, String titulo) {
    if (pai instanceof Frame)
      return new ConfiguradorShift((Frame) pai, codigoLabExterno, titulo);
    if (pai instanceof Dialog)
      return new ConfiguradorShift((Dialog) pai, codigoLabExterno, titulo);
    return null;
  }

  private void iniciar() {
    JScrollPane scrollExa = new JScrollPane(tableExa);
    scrollExa.setPreferredSize(new Dimension(650, 200));
    getPanelCentral().setLayout(new BorderLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;

    JPanel panel = new JPanel(new GridBagLayout());
    panel.add(labelCodigoRecipiente, c);
    c.gridx++;
    panel.add(codigoRecipiente, c);
    c.gridx++;
    c.insets = new Insets(0, 20, 0, 0);
    panel.add(checkImportarResultadoPDF, c);
    getPanelCentral().add(panel, BorderLayout.WEST);
    getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout(
            "Exames", null, scrollExa, montarPanelLocalizar(), null, null), BorderLayout.NORTH);
    configurarTabelas();
    definirAcaoTeclas();
    carregarExames();

    pack();
    setSize(getPreferredSize());
    ScreenUtil.requisitarFoco(textLocalizar);
    ScreenUtil.centralizar(this);
  }

  /**
   * Static helpers that parse a stored exam XML without opening the dialog; a null XML yields an
   * empty string.
   */
  public static String getCodigoIdentExameLabExterno(String xml) {
    if (xml != null) {
      ExameShift exa = new ExameShift(xml);
      return exa.getCodigo();
    }
    return "";
  }

  public static String getDescricaoExameSelecionado(String xml) {
    if (xml != null) {
      ExameShift exa = new ExameShift(xml);
      return exa.getDescricao();
    }
    return "";
  }

  private void carregarExames() {
    // Both values go through Integer.valueOf, so a non-numeric default branch or lab code throws
    // NumberFormatException before any row is added.
    for (ExameShift exame : ExameShift.getExames(Integer.valueOf(Variaveis.filialPadrao), Integer.valueOf(getCodigoLabExterno()))) {
      Registro reg = new Registro();
      reg.setValor(COD_EXA, exame.getCodigo());
      reg.setValor(DESC_EXA, exame.getDescricao());
      reg.setValor(DESC_MAT, exame.getMaterial());
      reg.setValor(OBJ_EXAME_SHIFT, exame);
      reg.setValor(RECIPIENTE, exame.getRecipiente());
      modExa.addRegistro(reg);
    }
  }

  private void configurarTabelas() {
    TableColumnModel mod = tableExa.getColumnModel();
    // Caps the code column at 80 pixels and centres its cells through the shared renderer.
    mod.getColumn(0).setMaxWidth(80);
    CorTableCellRenderer renderer = new CorTableCellRenderer();
    renderer.setAlinhamentoColuna(0, SwingConstants.CENTER);
    tableExa.setDefaultRenderer(Object.class, renderer);
  }

  private void definirAcaoTeclas() {
    // Arrow keys are bound on the content pane, so they move the table selection while focus is
    // elsewhere, such as in the search field. When the table itself has focus the guard skips the
    // action, leaving JTable's own key handling alone.
    ScreenUtil.addActionMap((JComponent) getContentPane(),
            KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), "up", new AbstractAction() {
              @Override
              public void actionPerformed(ActionEvent e) {
                if (!tableExa.hasFocus()) {
                  int row = tableExa.getSelectedRow();
                  // With nothing selected, getSelectedRow is -1. Up then does nothing, while down
                  // selects row 0, because -1 is below rowCount - 1 for any non-empty table.
                  if (row > 0) {
                    tableExa.setRowSelectionInterval(row - 1, row - 1);
                    tableExa.scrollRectToVisible(tableExa.getCellRect(row - 1, 0, false));
                  }
                }
              }
            });
    ScreenUtil.addActionMap((JComponent) getContentPane(),
            KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "down", new AbstractAction() {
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

  /** monta o painel de localização */
  private JPanel montarPanelLocalizar() {
    textLocalizar.setPreferredSize(new Dimension(10, 22));
    // After each text change the model is filtered by description and the first remaining row is
    // selected, which fires valueChanged and refreshes the recipient label. When no row matches,
    // nothing is selected.
    ScreenUtil.addDocumentListener(textLocalizar.getDocument(), new Runnable() {
      @Override
      public void run() {
        modExa.filtrar(DESC_EXA, textLocalizar.getText());
        if (modExa.getRowCount() > 0)
          tableExa.setRowSelectionInterval(0, 0);
      }
    });
    JPanel panelLocalizar = ComponenteFactory.novoJPanelBorderLayout(textLocalizar, null, null, null,
            ComponenteFactory.novoJLabel("Localizar:", 'L', new Dimension(70, 22), textLocalizar));
    panelLocalizar.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
    return panelLocalizar;
  }

  @Override
  public void valueChanged(ListSelectionEvent e) {
    Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
    // No row is selected when the table is empty or filtered to nothing; the label then keeps its
    // previous text.
    if (reg != null) {
      codigoRecipiente.setText((String) reg.getValor(RECIPIENTE));
    }
    getExameSelecionado();
  }

  @Override
  public String getXML() {
    return xmlSelecionado;
  }

  @Override
  public boolean acaoOk() {
    // Fails with an error when no row is selected. Otherwise it rebuilds the XML so the current
    // state of the PDF checkbox is included.
    ExameShift exa = getExameSelecionado();
    if (exa == null) {
      Funcoes.mensagem(this, "Nenhum exame foi selecionado", Funcoes.MENSAGEM_ERRO);
      return false;
    }
    if (atualizarXMLSelecionado())
      return true;
    return false;
  }

  @Override
  public void setXML(String xml) {
    // Invalid XML is ignored. xmlSelecionado is set before the search, so getXML returns this XML
    // even when no row matches. The checkbox is set only on a match, and only the first matching
    // row is selected.
    if (ExameShift.isXmlValido(xml)) {
      xmlSelecionado = xml;
      ExameShift exa = new ExameShift(xml);
      for (int i = 0; i < tableExa.getRowCount(); i++) {
        Registro reg = modExa.getRegistro(i);
        if (reg != null && isEqualsExames(exa, (ExameShift) reg.getValor(OBJ_EXAME_SHIFT))) {
          tableExa.setRowSelectionInterval(i, i);
          tableExa.scrollRectToVisible(tableExa.getCellRect(i, 0, true));
          checkImportarResultadoPDF.setSelected(exa.isFormatoPDF());
          return;
        }
      }
    }
  }

  /**
   * Matches on code, material and recipient; the description is not compared.
   */
  private boolean isEqualsExames(ExameShift exame1, ExameShift exame2) {
    return exame1.getCodigo().equals(exame2.getCodigo())
            && exame1.getMaterial().equals(exame2.getMaterial())
            && exame1.getRecipiente().equals(exame2.getRecipiente());
  }

  private boolean atualizarXMLSelecionado() {
    ExameShift exa = getExameSelecionado();
    if (exa != null) {
      // The PDF flag is set on the ExameShift stored in the row, so that object keeps the flag
      // afterwards. The XML is then rebuilt from it and copied out.
      exa.setFormatoPDF(checkImportarResultadoPDF.isSelected());
      exa.construirXml(false);
      xmlSelecionado = exa.getXml();
      return true;
    }
    return false;
  }

  private ExameShift getExameSelecionado() {
    // Returns the ExameShift kept in the selected row, or null when getRegistro yields no record.
    Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
    if (reg != null) {
      return (ExameShift) reg.getValor(OBJ_EXAME_SHIFT);
    }
    return null;
  }
}

/*
 * Lets the user pick one exam imported for an external lab, tick which of its additional data to
 * keep, map each of its materials to a local recipient and optionally give a curve time count,
 * then saves the choice as XML. carregarExames fills the exam table from ParserImportacaoAtitude.
 * valueChanged rebuilds the additional-data and recipient tables for the exam at the selected row,
 * reading earlier ticks and recipients from xmlSelecionado. setXML restores a saved choice by
 * selecting the matching exam row. On OK, atualizarXMLSelecionado writes ticks, curve count and
 * recipient codes into the exam and replaces xmlSelecionado, which getXML returns.
 */
package evtevex.laboratorio.util.parsers.atitude;

import evtevex.laboratorio.util.parsers.AbstractConfigurador;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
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
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Dialog for choosing one Atitude lab exam, ticking its additional data, mapping each of its
 * materials to a Evtevex recipient and optionally giving a curve time count. The result is kept as
 * an XML string in xmlSelecionado.
 */
public class ConfiguradorAtitude extends AbstractConfigurador implements ListSelectionListener, KeyListener, MouseListener {
  /**
   * Column keys shared by the three table models; OBJ_EXAME_ATITUDE is a hidden column that keeps
   * the whole imported exam Registro in each exam row, so later steps read it straight from the
   * selected row.
   */
  private static final String RECIPIENTE = "rec";
  private static final String DESCRICAO_MAT = "descricaoMat";
  private static final String MAT_ATITUDE = "matAtitude";
  private static final String TAG_DADO_ADICIONAL = "dadoAdicional";
  private static final String COD_EXA = "codigoExame";
  private static final String DESC_EXA = "descricaoExame";
  private static final String MATERIAL = "material";
  private static final String OBJ_EXAME_ATITUDE = "objExameAtitude";
  /**
   * One row per imported exam, showing code, description and material description; the search
   * field filters it on the description column.
   */
  private ModeloResultSet modExa = 
    new ModeloResultSet("C\u00f3digo", COD_EXA, 
        "Descri\u00e7\u00e3o", DESC_EXA, "Material", MATERIAL);
  private JTable tableExa = ComponenteFactory.novoJTable(modExa, this, new int[] { 100, 0, 170 });
  private JTextField textLocalizar = new JTextField();
  /**
   * Besides the visible columns, each row also carries hidden "codigo" and "dado" values, the
   * latter being the exam's own additional-data Registro that atualizarXMLSelecionado updates.
   */
  private ModeloResultSet modDadosAdicionais = 
    new ModeloResultSet("Dado Adicional", "dadoAdicional", "Sel", "selecionado");
  /**
   * One row per material of the selected exam; the third column (index 2) holds an Item once a
   * recipient is chosen, and both selecionaRecipiente and atualizarXMLSelecionado address it by
   * that index.
   */
  private ModeloResultSet modRecipientes = 
    new ModeloResultSet("Material", MAT_ATITUDE, 
        "Descri\u00e7\u00e3o Material", DESCRICAO_MAT, "Recipiente no Evtevex", RECIPIENTE);
  private JTable tableDadosAdicionais = ComponenteFactory.novoJTable(modDadosAdicionais, null, new int[] { 0, 40 });
  private JTable tableRecipientes = ComponenteFactory.novoJTable(modRecipientes, null, new int[] { 60, 0, 200 });
  
  private JScrollPane scrollDadosAdicionais = new JScrollPane(tableDadosAdicionais);
  private JScrollPane scrollRecipientes = new JScrollPane(tableRecipientes);
  private JCheckBox checkUtilizarCurva = ComponenteFactory.novoJCheckBox("Informar qtde de tempos para curva", 'c', this);
  private JTextField textTemposCurva = ComponenteFactory.novoTTextField(1, 1);
  /**
   * Empty until setXML accepts an XML or OK succeeds; atualizarDadosAdicionais and
   * atualizarLinhasResultados take earlier ticks, recipients and curve count from it.
   */
  private String xmlSelecionado = "";
  /**
   * Trimmed material code mapped to its description, filled by carregarExames and used to label
   * rows in the recipient table.
   */
  private Map<String, String> materiais = new HashMap<String, String>();
  
  /**
   * Every constructor calls iniciar after the superclass constructor, so the panels are built once
   * the dialog itself exists.
   */
  public ConfiguradorAtitude(Frame pai, String codigoLabExterno) {
    super(pai, "Configuração para exames do Laboratório Atitude", codigoLabExterno);
    iniciar();
  }
  
  public ConfiguradorAtitude(Dialog pai, String codigoLabExterno) {
    super(pai, "Configuração para exames do Laboratório Atitude", codigoLabExterno);
    iniciar();
  }
  
  public ConfiguradorAtitude(Frame pai, String titulo, String codigoLabExterno) {
    super(pai, titulo, codigoLabExterno);
    iniciar();
  }
  
  public ConfiguradorAtitude(Dialog pai, String titulo, String codigoLabExterno) {
    super(pai, titulo, codigoLabExterno);
    iniciar();
  }
  
  @Override
  public String getXML() {
    return xmlSelecionado;
  }
  
  @Override
  public void setXML(String xml) {
    if (ParserImportacaoAtitude.isXmlValido(xml)) {
      // Assigned before the row is selected, so the tables rebuilt for that exam see the restored
      // ticks and recipients.
      xmlSelecionado = xml;
      Registro exa = ParserImportacaoAtitude.getExame(xml, null, null);
      for (int i = 0; i < tableExa.getRowCount(); i++) {
        Registro reg = modExa.getRegistro(i);
        if (reg != null && exa.getString("codigo").equals(reg.getValor(OBJ_EXAME_ATITUDE, Registro.class).getString("codigo"))) {
          tableExa.setRowSelectionInterval(i, i);
          tableExa.scrollRectToVisible(tableExa.getCellRect(i, 0, true));
          // The curve box is ticked only when the saved exam has a possuiCurva value, and that
          // value becomes the time count.
          if (exa.getValor("possuiCurva") != null) {
            textTemposCurva.setText(exa.getString("possuiCurva"));
            checkUtilizarCurva.setSelected(true);
          } else {
            textTemposCurva.setText("");
            checkUtilizarCurva.setSelected(false);
          }
          return;
        }
      }
    }
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
    // The checkbox only enables or disables the time-count field; every other action source goes
    // to the superclass.
    if (e.getSource() == checkUtilizarCurva) {
      textTemposCurva.setEnabled(checkUtilizarCurva.isSelected());
    } else {
      super.actionPerformed(e);
    }
  }
  
  /**
   * Reads descricao inside the exame element; a null XML gives an empty string.
   */
  public static String getDescricaoExameSelecionado(String xml) {
    if (xml != null) {
      return StringUtil.getValor(StringUtil.getValor(xml, "exame"), "descricao");
    }
    return "";
  }
  
  /**
   * Joins material and code from the exame element with a fixed suffix, e.g. material M and code
   * 42 give "M|42|1"; a null XML gives an empty string.
   */
  public static String getCodigoIdentExameLabExterno(String xml) {
    if (xml != null) {
      String exa = StringUtil.getValor(xml, "exame");
      return StringUtil.getValor(exa, "material") + "|" + StringUtil.getValor(exa, "codigo") +"|1";
    }
    return "";
  }
  
  /**
   * Returns null when the parent is neither a Frame nor a Dialog.
   */
  public static ConfiguradorAtitude novaInstancia(Object pai, String codigoLabExterno) {
    if ((pai instanceof Frame)) {
      return new ConfiguradorAtitude((Frame)pai, codigoLabExterno);
    }
    if ((pai instanceof Dialog)) {
      return new ConfiguradorAtitude((Dialog)pai, codigoLabExterno);
    }
    return null;
  }
  
  /**
   * The exam table and search field go north, additional data and recipients in the center, and
   * the curve row south; exams are loaded before pack so the sized dialog already holds its rows.
   */
  private void iniciar() {
    JScrollPane scrollExa = new JScrollPane(tableExa);
    scrollExa.setPreferredSize(new Dimension(650, 170));
    
    scrollDadosAdicionais.setPreferredSize(new Dimension(650, 100));
    scrollRecipientes.setPreferredSize(new Dimension(650, 100));
    
    modDadosAdicionais.setColunaEditavel("selecionado");
    
    TableColumn col = tableDadosAdicionais.getColumnModel().getColumn(1);
    col.setMinWidth(30);
    col.setMaxWidth(30);
    
    getPanelCentral().setLayout(new BorderLayout());
    getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout("Exames", null, scrollExa, montarPanelLocalizar(), null, null), "North");
    
    JPanel p = 
      ComponenteFactory.novoJPanelBorderLayout("", null, 
          ComponenteFactory.novoJPanelBorderLayout("Dados Adicionais", scrollDadosAdicionais, null, null, null, null), 

          ComponenteFactory.novoJPanelBorderLayout("Recipientes", scrollRecipientes, null, null, null, null), 
          
          null, null);
    
    getPanelCentral().add(p, "Center");
    getPanelCentral().add(ComponenteFactory.novoJPanelBorderLayout("Curva", montarPainelCurva(), null, null, null, null), "South");
    configurarTabelas();
    definirAcaoTeclas();
    carregarExames();
    pack();
    
    setSize(getPreferredSize());
    ScreenUtil.requisitarFoco(textLocalizar);
    
    // Double-click and the space key on the recipient table both open the recipient chooser
    // through the mouse and key handlers below.
    tableRecipientes.addKeyListener(this);
    tableRecipientes.addMouseListener(this);
    ScreenUtil.centralizar(this);
  }
  
  private JPanel montarPanelLocalizar() {
    textLocalizar.setPreferredSize(new Dimension(10, 22));
    // Refilters on every edit and selects the first remaining row, so the lower tables follow the
    // visible list; when nothing matches the selection is left untouched.
    ScreenUtil.addDocumentListener(textLocalizar.getDocument(), new Runnable() {
      @Override
      public void run() {
        modExa.filtrar(DESC_EXA, textLocalizar.getText());
        if (modExa.getRowCount() > 0) {
          tableExa.setRowSelectionInterval(0, 0);
        }
      }
    });
    
    JPanel panelLocalizar = 
        ComponenteFactory.novoJPanelBorderLayout(


            textLocalizar, null, null, null, 

            ComponenteFactory.novoJLabel("Localizar:", 'L', new Dimension(70, 22), textLocalizar));
    
    panelLocalizar.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
    return panelLocalizar;
  }
  
  private JPanel montarPainelCurva() {
    JPanel panelAdicional = new JPanel();
    // Starts the field's enabled state in step with the checkbox, which actionPerformed then keeps
    // in sync.
    textTemposCurva.setEnabled(checkUtilizarCurva.isSelected());
    panelAdicional.setLayout(new GridBagLayout());
    GridBagConstraints cons = new GridBagConstraints(0, 0, 1, GridBagConstraints.REMAINDER, 0.5D, 0.5D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 4, 0), 0, 0);
    cons.insets = new Insets(0, 1, 4, 1);
    checkUtilizarCurva.setPreferredSize(new Dimension(249, 20));
    panelAdicional.add(checkUtilizarCurva, cons);
    // Giving the field's column the larger x weight lets extra width go to it rather than to the
    // checkbox column.
    cons.weightx = 12.0D;
    cons.gridx += 1;
    textTemposCurva.setPreferredSize(new Dimension(30, 20));
    panelAdicional.add(textTemposCurva, cons);
    return panelAdicional;
  }
  
  private void configurarTabelas() {
    TableColumnModel mod = tableExa.getColumnModel();
    // Code and material columns are capped at 70 pixels so the description column takes the rest
    // of the width.
    mod.getColumn(0).setMaxWidth(70);
    mod.getColumn(2).setMaxWidth(70);
    
    CorTableCellRenderer renderer = new CorTableCellRenderer();
    renderer.setAlinhamentoColuna(0, 0);
    renderer.setAlinhamentoColuna(2, 0);
    tableExa.setDefaultRenderer(Object.class, renderer);
  }
  
  private void definirAcaoTeclas() {
    // Arrow keys move the exam selection even while focus is elsewhere, e.g. in the search field;
    // when the table has focus its own bindings already do this, so these actions do nothing then.
    ScreenUtil.addActionMap((JComponent)getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), "up", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (!tableExa.hasFocus()) {
          int row = tableExa.getSelectedRow();
          // row > 0 also covers no selection (-1), so Up then does nothing.
          if (row > 0) {
            tableExa.setRowSelectionInterval(row - 1, row - 1);
            tableExa.scrollRectToVisible(tableExa.getCellRect(row - 1, 0, false));
          }
        }
      }
    });
    ScreenUtil.addActionMap((JComponent)getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "down", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (!tableExa.hasFocus()) {
          int row = tableExa.getSelectedRow();
          // With no selection row is -1, so in a non-empty table Down selects row 0.
          if (row < tableExa.getRowCount() - 1) {
            tableExa.setRowSelectionInterval(row + 1, row + 1);
            tableExa.scrollRectToVisible(tableExa.getCellRect(row + 1, 0, false));
          }
        }
      }
    });
  }
  
  private void carregarExames() {
    // Each exam row shows code, description and material description, and keeps the full exam
    // Registro for later use.
    for (Registro exame: ParserImportacaoAtitude.getExamesImportados(getCodigoLabExterno())){
      Registro reg = new Registro();
      reg.setValor(COD_EXA, exame.getString("codigo"));
      reg.setValor(DESC_EXA, exame.getString("descricao"));
      reg.setValor(MATERIAL, exame.getString("material_descricao"));
      reg.setValor(OBJ_EXAME_ATITUDE, exame);
      modExa.addRegistro(reg);
      // The material code is trimmed before it becomes a key, so codes with surrounding spaces
      // still find their description.
      materiais.put(exame.getString("material").trim(), exame.getString("material_descricao"));
    }
  }
  
  @Override
  public boolean acaoOk() {
    Registro exa = getExameSelecionado();
    if (exa == null) {
      Funcoes.mensagem(this, "Nenhum exame foi selecionado", Funcoes.MENSAGEM_ERRO);
      return false;
    }
    if (atualizarXMLSelecionado()) {
      return true;
    }
    return false;
  }
  
  /**
   * Works on the exam Registro held in the selected row, so the ticks, curve count and data list
   * set here stay on that object; the XML is built from it and then gets the recipient list added.
   */
  private boolean atualizarXMLSelecionado() {
    Registro exa = getExameSelecionado();
    if (exa != null) {
      List<Registro> dados = new ArrayList<Registro>();
      for (int i = 0; i < modDadosAdicionais.getRowCount(); i++) {
        Registro r = modDadosAdicionais.getRegistro(i);
        // Ticks are stored on each additional-data Registro as the strings "true" or "false" so
        // they serialize into the XML.
        if (r.contemValor("selecionado", Boolean.TRUE)) {
          r.getValor("dado", Registro.class).setValor("selecionado", "true");
        } else {
          r.getValor("dado", Registro.class).setValor("selecionado", "false");
        }
        dados.add(r.getValor("dado", Registro.class));
      }
      // When the box is unticked, possuiCurva is not set here.
      if(checkUtilizarCurva.isSelected()) {
          exa.setValor("possuiCurva", textTemposCurva.getText());
      }
      exa.setValor("dadosAdicionais", dados);
      
      //atualiza recipiente do evtevex
      StringBuilder xml = new StringBuilder(ParserImportacaoAtitude.getXml(exa));
      StringBuilder bufItens = new StringBuilder("");
      Item item = null;
      // The first material row without an Item shows an error and returns false, leaving
      // xmlSelecionado unchanged.
      for (int i = 0; i < tableRecipientes.getRowCount(); i++) {
          Object obj = tableRecipientes.getValueAt(i, 2);          
          if((obj == null) || (!(obj instanceof Item))){
              Funcoes.mensagem(this, "Associe os recipientes do Evtevex para os materiais", Funcoes.MENSAGEM_ERRO);
              return false;
          }
          item = (Item)obj;
          bufItens.append(item.codigo).append(", ");
      }
      // Drops the final comma and then the trailing space, e.g. "R1, R2, " becomes "R1, R2 " and
      // trims to "R1, R2"; no recipient rows means no recipientes element is set.
      if(Funcoes.textoVazio(bufItens.toString()) == false){
        StringUtil.setValor(xml, "recipientes", bufItens.delete(bufItens.length() - 2, bufItens.length() - 1).toString().trim());
      }
      xmlSelecionado = xml.toString();
      return true;
    }
    return false;
  }
  
  /**
   * Returns the stored imported exam, or null when the model gives no row for the current
   * selection.
   */
  private Registro getExameSelecionado() {
    Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
    if (reg != null) {
      return reg.getValor(OBJ_EXAME_ATITUDE, Registro.class);
    }
    return null;
  }
  
  @Override
  public void valueChanged(ListSelectionEvent e) {
    Registro reg = modExa.getRegistro(tableExa.getSelectedRow());
    if (reg != null) {
      atualizarDadosAdicionais(reg.getValor(OBJ_EXAME_ATITUDE, Registro.class));
      atualizarLinhasResultados(reg.getValor(OBJ_EXAME_ATITUDE, Registro.class));
    }
  }
  
  /**
   * Lists each additional data item as "descricao (unidade)". A row is ticked only if a dado
   * element in xmlSelecionado has the same descricao and unidade and its selecionado is true; with
   * no match, or with no dadosAdicionais element in the saved XML, it is unticked.
   */
  private void atualizarDadosAdicionais(Registro exame) {
    modDadosAdicionais.limpar();
    List<Registro> dadosAd = exame.getValor("dadosAdicionais", List.class);
    String xmlMateriais = exame.getString("materiais");
    if ((dadosAd != null) && (dadosAd.size() > 0)) {
      for (Registro dado : dadosAd) {
        Registro r = new Registro();
        r.setValor(TAG_DADO_ADICIONAL, 
            String.format("%s (%s)", new Object[] { dado.getString("descricao"), dado.getString("unidade") }));
        r.setValor("codigo", dado.getString("codigo"));
        String xmlExame = StringUtil.getValor(xmlSelecionado, "dadosAdicionais");
        String[] dados = StringUtil.getValores(xmlSelecionado, "dado");
        for (String xmlDado : dados) {
          if ((StringUtil.getValor(xmlDado, "descricao").equals(dado.getString("descricao"))) && (StringUtil.getValor(xmlDado, "unidade").equals(dado.getString("unidade")))) {
            r.setValor("selecionado", StringUtil.getBoolean(xmlDado, "selecionado") ? Boolean.TRUE : Boolean.FALSE);
            break;
          }
          r.setValor("selecionado", Boolean.FALSE);
        }
        if (Funcoes.textoVazio(xmlExame)) {
          r.setValor("selecionado", Boolean.FALSE);
        }
        r.setValor("dado", dado);
        modDadosAdicionais.addRegistro(r);
      }
    }
    
    modRecipientes.limpar();
    // Materials are split on "," and saved recipients on ", ", and they are paired by position
    // only when the counts match and the recipient code is known: materials "A,B" with saved "R1,
    // R2" give A→R1 and B→R2, while a single saved recipient leaves both rows unmapped.
    String xmlRecipientes = StringUtil.getValor(xmlSelecionado, "recipientes");
    if(!Funcoes.textoVazio(xmlMateriais)) {
        String[] idMat = xmlMateriais.split(",");
        String[] idRec = xmlRecipientes.split(", ");
        for (int i = 0; i < idMat.length; i++) {
            Registro mat = new Registro();
            mat.setValor(MAT_ATITUDE, idMat[i]);
            mat.setValor(DESCRICAO_MAT, materiais.get(idMat[i]));
            if((idMat.length == idRec.length) && (getRecipientes().containsKey(idRec[i].trim()))) {
                mat.setValor(RECIPIENTE, new Item(idRec[i], getRecipientes().get(idRec[i].trim())));
            }
            modRecipientes.addRegistro(mat);
        }
    }
  }
  
  /**
   * Ticks the curve box, enables the count field and fills it only when xmlSelecionado has a
   * non-empty possuiCurva.
   */
  private void atualizarLinhasResultados(Registro exame) {
    boolean possuiCurva = !Funcoes.textoVazio(StringUtil.getValor(xmlSelecionado, "possuiCurva"));
    checkUtilizarCurva.setSelected(possuiCurva);
    textTemposCurva.setEnabled(possuiCurva);
    textTemposCurva.setText(StringUtil.getValor(xmlSelecionado, "possuiCurva"));
    
  }
  
  /**
   * Offers every known recipient in the map's key order; after the chooser closes, a confirmed
   * choice is written to the third column of the selected row, and with no row selected nothing
   * opens.
   */
  private void selecionaRecipiente() {
    int row = tableRecipientes.getSelectedRow();
    if(row > -1){
        Item[] itens = new Item[getRecipientes().size()];
        int pos = 0;
        for(String key : getRecipientes().keySet()) {
            itens[pos++] = new Item(key, getRecipientes().get(key));
        }
        SelecionaRecipiente selRec = new SelecionaRecipiente(null, itens);
        selRec.setVisible(true);
        if(selRec.isOk()){
            tableRecipientes.setValueAt(selRec.getSelectedItem(), row, 2);
            tableRecipientes.repaint();
        }
    }
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    // Only a double-click opens the recipient chooser.
    if(e.getClickCount() == 2) {
        selecionaRecipiente();
    }
  }
  
  @Override
  public void mousePressed(MouseEvent e) {}

  @Override
  public void mouseReleased(MouseEvent e) {}

  @Override
  public void mouseEntered(MouseEvent e) {}

  @Override
  public void mouseExited(MouseEvent e) {}

  @Override
  public void keyTyped(KeyEvent e) {
    // The space key opens the recipient chooser for the selected material row.
    if(e.getKeyChar() == ' ') {
        selecionaRecipiente();
    }
  }

  @Override
  public void keyPressed(KeyEvent e) {}

  @Override
  public void keyReleased(KeyEvent e) {}
  
}

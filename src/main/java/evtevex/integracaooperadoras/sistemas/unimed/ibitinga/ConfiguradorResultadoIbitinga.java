/*
 * Edits a table of result-line associations and stores it as XML. Each row links a typed
 * description to the report field that holds the result value and an optional unit. The table
 * model `modelo` is the shared state. `setXML` loads rows into it, the OK button adds or updates
 * rows through `adicionaAssociacao`, and the table's key listener puts a row into edit mode or
 * removes it. `getXML` writes the rows back out. `linhaEdicao` tells the OK button whether to
 * append a row or overwrite the row being edited.
 */
package evtevex.integracaooperadoras.sistemas.unimed.ibitinga;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JOptionPane;

public class ConfiguradorResultadoIbitinga extends AbstractDialogoOKCancelar {
  public static final String TAG_EXAME_INTEGRACOES_INTEGRACAOIBITINGA = "integracaoibitinga";
  public static final String TAG_EXAME_INTEGRACOES_LINHA_RESULTADO = "linha";
  /**
   * Each constant holds the label shown to the user, returned by `toString`, and the XML tag used
   * by `setXML` and `getXML`. The ordinals 0, 1 and 2 match the column order of `modelo`, and
   * `adicionaAssociacao` and `getXML` index table columns by `ordinal()`, so the constant order
   * must not change.
   */
  public enum CamposResultado {
    DESCRICAO("Descrição", "descricao"), RESULTADO("Valor do resultado", "resultado"), UNID_MEDIDA("Unidade", "unidade");
    
    private String descricao = null;
    private String tag = null;
    
    private CamposResultado(String descricao, String tag) {
      this.descricao = descricao;
      this.tag = tag;
    }

    public String toString() {
      return descricao;
    }
    
    public String getTag() {
      return tag;
    }
  };
  
  private TTextField textDescricao = new TTextField(25);
  private JComboBox comboValorResultado = new JComboBox();
  private JComboBox comboUnidadeMedida = new JComboBox();
  private JLabel labelDescricao = new JLabel(CamposResultado.DESCRICAO.descricao);
  private JLabel labelValorResultado = new JLabel(CamposResultado.RESULTADO.descricao);
  private JLabel labelUnidadeMedida = new JLabel(CamposResultado.UNID_MEDIDA.descricao);
  /**
   * The columns follow the same order as the `CamposResultado` ordinals and the `COLUNA_`
   * constants below.
   */
  private ModeloGridTable modelo = new ModeloGridTable(new String[]{CamposResultado.DESCRICAO.descricao, CamposResultado.RESULTADO.descricao, CamposResultado.UNID_MEDIDA.descricao});
  private JTable table = new JTable(modelo);
  private JScrollPane scroll = new JScrollPane(table);
  private JButton buttonOK = new JButton("OK");
  private static final int COLUNA_DESCRICAO = 0;
  private static final int COLUNA_VALOR_RESULTADO = 1;
  private static final int COLUNA_UNIDADE_MEDIDA = 2;
  /**
   * Report field names offered in both combos; when null the combos stay without items.
   */
  private String[] camposLaudo = null;
  /**
   * -1 means OK appends a new row; any other value is the index of the row loaded by
   * `modificaLinha`, which OK will overwrite.
   */
  private int linhaEdicao = -1;
  
  /**
   * Picks the constructor by the owner's runtime type; any owner that is not a `Dialog` is cast to
   * `JFrame`.
   */
  public static ConfiguradorResultadoIbitinga novaInstancia(Window pai, String[] camposLaudo) {
    if (pai instanceof Dialog) {
      return new ConfiguradorResultadoIbitinga((Dialog)pai, camposLaudo);
    }
    else return new ConfiguradorResultadoIbitinga((JFrame)pai, camposLaudo);
  }
  
  private ConfiguradorResultadoIbitinga(Dialog pai, String[] camposLaudo) {
    super(pai, "Associando campos de resultados - Unimed Ibitinga");
    this.camposLaudo = camposLaudo;
    montaTela();
  }

  private ConfiguradorResultadoIbitinga(JFrame pai, String[] camposLaudo) {
    super(pai, "Associando campos de resultados - Unimed Ibitinga");
    this.camposLaudo = camposLaudo;
    montaTela();
  }

  /**
   * Builds three grid rows: labels on row 0, the description field, both combos and the OK button
   * on row 1, and the table across row 2 taking all extra space. Listeners and combo items are set
   * up after the layout, and focus goes to the description last.
   */
  private void montaTela() {
    getPanelCentral().setLayout(new GridBagLayout());
    setSize(new Dimension(550, 400));
    setResizable(false);
    ScreenUtil.centralizar(this);
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.gridx = 0;
    c.gridy = 0;
    c.insets = new Insets(1, 1, 0, 1);
    c.weightx = 0;
    c.weighty = 0;
    labelDescricao.setLabelFor(textDescricao);
    labelDescricao.setDisplayedMnemonic('D');
    getPanelCentral().add(labelDescricao, c);
    c.gridx++;
    labelValorResultado.setLabelFor(comboValorResultado);
    labelValorResultado.setDisplayedMnemonic('V');
    getPanelCentral().add(labelValorResultado, c);
    c.gridx++;
    labelUnidadeMedida.setLabelFor(comboUnidadeMedida);
    labelUnidadeMedida.setDisplayedMnemonic('U');
    getPanelCentral().add(labelUnidadeMedida, c);
    c.gridy++;
    c.gridx = 0;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    textDescricao.setPreferredSize(new Dimension(200, 20));
    textDescricao.setMinimumSize(new Dimension(200, 20));
    getPanelCentral().add(textDescricao, c);
    c.gridx++;
    comboValorResultado.setPreferredSize(new Dimension(140, 20));
    comboValorResultado.setMinimumSize(new Dimension(140, 20));
    getPanelCentral().add(comboValorResultado, c);
    c.gridx++;
    comboUnidadeMedida.setPreferredSize(new Dimension(140, 20));
    comboUnidadeMedida.setMinimumSize(new Dimension(140, 20));
    getPanelCentral().add(comboUnidadeMedida, c);
    c.gridx++;
    buttonOK.setPreferredSize(new Dimension(30, 20));
    buttonOK.setMinimumSize(new Dimension(30, 20));
    buttonOK.setMargin(new Insets(1, 1, 1, 1));
    buttonOK.setMnemonic('K');
    getPanelCentral().add(buttonOK, c);
    c.gridy++;
    c.gridx = 0;
    c.gridwidth = 6;
    c.weightx = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    getPanelCentral().add(scroll, c);
    modelo.setColumnSize(new int[] {0, 100, 150, 150, 150}, table);
    montaListeners();
    preencheCombosCamposLaudo();
    ScreenUtil.requisitarFoco(textDescricao);
  }

  /**
   * Both combos start with an empty item, so resetting the selection to "" after an add selects
   * that blank entry. Only the unit combo is editable, so a unit can be typed freely, while the
   * result value must be one of the report fields.
   */
  private void preencheCombosCamposLaudo() {
    if (camposLaudo == null) return;
    comboUnidadeMedida.addItem("");
    comboUnidadeMedida.setEditable(true);
    comboValorResultado.addItem("");
    for (String campo : camposLaudo) {
      comboUnidadeMedida.addItem(campo);
      comboValorResultado.addItem(campo);
    }
  }
  
  private void montaListeners() {
    // Acts only when a row is selected: space loads the row into the entry fields for editing, and
    // Delete asks before removing it.
    table.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        int linha = table.getSelectedRow();
        if (linha > -1) {
          if (e.getKeyCode() == KeyEvent.VK_SPACE) { // barra de espaço
            modificaLinha(linha);
          } else if (e.getKeyCode() == KeyEvent.VK_DELETE) { // delete
            removeLinha(linha);
          }
        }
      }
    });
    buttonOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        adicionaAssociacao();
      }
    });
  }

  /**
   * Runs only after validation passes. In edit mode only the result and unit columns are
   * overwritten, so the description typed in the field is not written back to the row. New rows
   * are checked for a description that matches an existing one ignoring case, so "Glicose" is
   * refused when "GLICOSE" exists. After either path the fields are cleared and focus returns to
   * the description.
   */
  private void adicionaAssociacao() {
    if (validaCamposAdicao()) {
      if (linhaEdicao > -1) {
        // Edit mode skips the duplicate check, because the description column is left as it was.
        modelo.setValueAt((comboUnidadeMedida.getSelectedItem() == null ? null : comboUnidadeMedida.getSelectedItem().toString()), linhaEdicao, CamposResultado.UNID_MEDIDA.ordinal());
        modelo.setValueAt((comboValorResultado.getSelectedItem() == null ? null : comboValorResultado.getSelectedItem().toString()), linhaEdicao, CamposResultado.RESULTADO.ordinal());
        linhaEdicao = -1;
      } else {
        boolean jaExiste = false;
        for (int i = 0; i < modelo.getRowCount(); i++) {
          if (modelo.getValueAt(i, COLUNA_DESCRICAO).toString().equalsIgnoreCase(textDescricao.getText())) {
            Funcoes.mensagem(this, "A descrição já existe.\nUtilize outra descrição.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(textDescricao);
            return;
          }
        }
        if (!jaExiste) modelo.addLine(new Object[] {textDescricao.getText(), (comboValorResultado.getSelectedItem() == null ? null : comboValorResultado.getSelectedItem().toString()), (comboUnidadeMedida.getSelectedItem() == null ? null : comboUnidadeMedida.getSelectedItem().toString())});
      }
      textDescricao.clear();
      comboValorResultado.setSelectedItem("");
      comboUnidadeMedida.setSelectedItem("");
      ScreenUtil.requisitarFoco(textDescricao);
    }
  }
  
  /**
   * The description must be non-empty and a non-blank result field must be chosen; the unit is
   * optional.
   */
  private boolean validaCamposAdicao() {
    if (Funcoes.textoVazio(textDescricao)) {
      Funcoes.mensagem(this, "A descrição deve ser informada.", Funcoes.MENSAGEM_AVISO);
      ScreenUtil.requisitarFoco(textDescricao);
      return false;
    }
    if (comboValorResultado.getSelectedItem() == null || Funcoes.textoVazio(comboValorResultado.getSelectedItem().toString())) {
      Funcoes.mensagem(this, "O campo do valor do resultado deve ser selecionado.", Funcoes.MENSAGEM_AVISO);
      ScreenUtil.requisitarFoco(comboValorResultado);
      return false;
    }
    return true;
  }

  private void removeLinha(int linha) {
    int resposta = Funcoes.mensagem(this, "Deseja remover a linha de associação?", Funcoes.MENSAGEM_PERGUNTA, true);
    // The row is removed only when Funcoes.mensagem returns YES_OPTION.
    if (resposta == JOptionPane.YES_OPTION) {
      modelo.removeLine(linha);
      // Keeps edit mode pointing at the same record. For example, while editing row 3, deleting
      // row 1 shifts that record up, so `linhaEdicao` becomes 2. Deleting the edited row itself
      // ends edit mode.
      if (linha == linhaEdicao) linhaEdicao = -1;
      else if (linha < linhaEdicao) linhaEdicao--;
    }
  }

  /**
   * For the non-editable result combo, Swing leaves the previous selection in place when the
   * stored value is not among the `camposLaudo` items.
   */
  private void modificaLinha(int linha) {
    linhaEdicao = linha;
    textDescricao.setText(modelo.getValueAt(linha, COLUNA_DESCRICAO).toString());
    comboValorResultado.setSelectedItem(modelo.getValueAt(linha, COLUNA_VALOR_RESULTADO));
    comboUnidadeMedida.setSelectedItem(modelo.getValueAt(linha, COLUNA_UNIDADE_MEDIDA));
    ScreenUtil.requisitarFoco(textDescricao);
  }

  /**
   * Appends one row per `linha` element and never clears existing rows, so calling it twice
   * repeats the rows. A blank string leaves the table untouched.
   */
  public void setXML(String xml) {
    if (Funcoes.textoVazio(xml)) return;
    String[] linhas = StringUtil.getValores(xml, TAG_EXAME_INTEGRACOES_LINHA_RESULTADO);
    String descricao = null;
    String resultado = null;
    String unidadeMedida = null;
    if (linhas != null) {
      for (String linha : linhas) {
        descricao = StringUtil.getValor(linha, CamposResultado.DESCRICAO.getTag());
        resultado = StringUtil.getValor(linha, CamposResultado.RESULTADO.getTag());
        unidadeMedida = StringUtil.getValor(linha, CamposResultado.UNID_MEDIDA.getTag());
        modelo.addLine(new Object[] {descricao, resultado, unidadeMedida});
      }
    }
  }

  /**
   * Wraps every row in a `linha` element inside the root `integracaoibitinga` element. The unit is
   * written before the result, and a null unit or result cell produces no element at all. A
   * failure while closing a tag is shown through `ErrorLogger`, and the method still goes on and
   * returns whatever text was built.
   */
  public String getXML() {
    XMLStringBuilder xml = new XMLStringBuilder();
    xml.abrir(TAG_EXAME_INTEGRACOES_INTEGRACAOIBITINGA);
    Object aux = null;
    for (int i = 0; i < modelo.getRowCount(); i++) {
      xml.abrir(TAG_EXAME_INTEGRACOES_LINHA_RESULTADO);
      xml.escrever(CamposResultado.DESCRICAO.getTag(), modelo.getValueAt(i, CamposResultado.DESCRICAO.ordinal()).toString());
      aux = modelo.getValueAt(i, CamposResultado.UNID_MEDIDA.ordinal());
      if (aux != null) xml.escrever(CamposResultado.UNID_MEDIDA.getTag(), aux.toString());
      aux = modelo.getValueAt(i, CamposResultado.RESULTADO.ordinal());
      if (aux != null) xml.escrever(CamposResultado.RESULTADO.getTag(), aux.toString());
      try {
        xml.fechar(TAG_EXAME_INTEGRACOES_LINHA_RESULTADO);
      } catch (XMLStringBuilderException e) {
        ErrorLogger.mostraMensagem(this, "Não foi possível montar o XML de configuração.\n" + e.getMessage(), e.getStackTrace());
      }
    }
    try {
      xml.fechar(TAG_EXAME_INTEGRACOES_INTEGRACAOIBITINGA);
    } catch (XMLStringBuilderException e) {
      ErrorLogger.mostraMensagem(this, "Não foi possível montar o XML de configuração.\n" + e.getMessage(), e.getStackTrace());
    }
    return xml.getXML();
  }
  
}

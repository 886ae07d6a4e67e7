/*
 * A modal dialog that maps source field names to result destinations (Resultado, LD, VMP, Unidade,
 * Metodologia), each with a sequence number and description. The mappings are kept as rows of a
 * four-column table. The user fills the top row of controls and presses OK to append a row, or
 * presses Space on a row and then OK to overwrite it; Delete removes a row after confirmation.
 * getXml writes the rows as campo tags inside exportarEvtevex, and setXml and the static readers
 * parse that text back into CampoResultado objects sorted by sequence. editandoLinha and
 * validarSequencia carry edit state between the key handler, adicionar and validarDados.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ConfiguradorExportacaoEvtevex extends AbstractDialogoOKCancelar implements
    FabricaConfiguradorExportacaoResultado, ActionListener {

  public static enum TipoExame {
    RESULTADO(1, "Resultado"), LD(2, "LD"), VMP(3, "VMP"), UNIDADE(4, "Unidade"), METODOLOGIA(5,
        "Metodologia");

    int codigo = -1;
    String descricao = "";

    private TipoExame(int codigo, String descricao) {
      this.codigo = codigo;
      this.descricao = descricao;
    }

    public String toString() {
      return this.descricao;
    }

    /**
     * Does a linear search by code, e.g. getTipo(3) returns VMP. An unknown code such as 9 returns
     * null.
     */
    public static TipoExame getTipo(int codigo) {
      for (TipoExame tipo : TipoExame.values()) {
        if (tipo.codigo == codigo) {
          return tipo;
        }
      }
      return null;
    }

  }

  /**
   * These indices must follow the header order given to modelo below.
   */
  private final int COLUNA_ORIGEM = 0;
  private final int COLUNA_DESTINO = 1;
  private final int COLUNA_SEQRESULTADO = 2;
  private final int COLUNA_DESCRESULTADO = 3;
  private JComboBox comboOrigem = ComponenteFactory.novoJComboBox(new Dimension(70, 20));
  private JComboBox comboDestino = ComponenteFactory.novoJComboBox(new Dimension(90, 20));
  private TTextField textSequencialResultado = new TTextField(9, TTextField.INTEIRO);
  private TTextField textDescricaoResultado = new TTextField(100, TTextField.TEXTO);
  private JLabel labelOrigem =
      ComponenteFactory.novoJLabel("Campos", 'a', null, comboOrigem);
  /**
   * Both buttons register this dialog as their listener, so their clicks reach actionPerformed.
   */
  private JButton buttonOKCampo =
      ComponenteFactory.novoJButton("OK", (char) 0, this, null, new Dimension(40, 20));

  private JButton buttonOutroCampo =
      ComponenteFactory.novoJButton("...", (char) 0, this, null, new Dimension(40, 20));

  // Onde adiciona os relacionamentos dos campos
  private ModeloGridTable modelo = new ModeloGridTable(new String[] {"Origem", "Campo Destino",
      "Sequência", "Descrição"

  });

  private JTable table = new JTable(modelo);
  private JScrollPane scroll = new JScrollPane(table);
  public static final String EXPORTAR_EVTEVEX = "exportarEvtevex";
  /**
   * -1 means OK appends a new row. Otherwise it is the index of the row loaded with Space, which
   * OK overwrites.
   */
  private int editandoLinha = -1;
  /**
   * When false, validarDados skips the duplicate-sequence check. It returns to true after an edit
   * is saved or the edited row is deleted.
   */
  private boolean validarSequencia = true;
  /**
   * Holds free text entered through the "..." button. It is cleared when the destination selection
   * changes and after a row is added.
   */
  private String valorOutroCampo = "";

  /**
   * A Dialog parent selects the Dialog constructor. Any other non-null object must be a Frame, or
   * the cast throws ClassCastException.
   */
  public static ConfiguradorExportacaoEvtevex novaInstancia(Object pai) {
    if (pai instanceof Dialog) {
      return new ConfiguradorExportacaoEvtevex((Dialog) pai, "Resultado - Sistema EVTEVEX");
    } else {
      return new ConfiguradorExportacaoEvtevex((Frame) pai, "Resultado - Sistema EVTEVEX");
    }
  }

  public ConfiguradorExportacaoEvtevex(Dialog pai, String titulo) {
    super(pai, titulo);
    montaTela();
  }

  public ConfiguradorExportacaoEvtevex(Frame pai, String titulo) {
    super(pai, titulo);
    montaTela();
  }

  /**
   * A null array leaves the combo untouched. Otherwise the array replaces all existing items, in
   * array order.
   */
  public void setCampos(String[] campos) {
    if (campos != null) {
      comboOrigem.removeAllItems();
      for (String s : campos) {
        comboOrigem.addItem(s);
      }
    }
  }

  private void montaTela() {
    setSize(new Dimension(430, 430));
    setResizable(false);
    setModal(true);
    comboDestino.addItem(TipoExame.RESULTADO);
    comboDestino.addItem(TipoExame.LD);
    comboDestino.addItem(TipoExame.VMP);
    comboDestino.addItem(TipoExame.UNIDADE);
    comboDestino.addItem(TipoExame.METODOLOGIA);

    // The visibility branch only runs for CampoResultado items; for the TipoExame items added
    // above, a selection just clears valorOutroCampo.
    comboDestino.addItemListener(new ItemListener() {

      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          valorOutroCampo = "";
          if (comboDestino.getSelectedIndex() > -1
              && comboDestino.getSelectedItem() instanceof CampoResultado) {
            CampoResultado c = (CampoResultado) comboDestino.getSelectedItem();
            buttonOutroCampo.setVisible(c.permitirValorTexto);
          }
        }
      }
    });

    JPanel panel = getPanelCentral();
    panel.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    c.gridwidth = 4;
    panel.add(labelOrigem, c);

    c.gridx = 0;
    c.gridy++;
    c.gridwidth = 1;
    comboOrigem.setMinimumSize(new Dimension(70, 20));
    panel.add(comboOrigem, c);

    c.gridx++;
    comboDestino.setMinimumSize(new Dimension(90, 20));
    panel.add(comboDestino, c);

    c.gridx++;
    textSequencialResultado.setMinimumSize(new Dimension(10, 20));
    panel.add(textSequencialResultado, c);

    c.gridx++;
    textDescricaoResultado.setMinimumSize(new Dimension(90, 20));
    panel.add(textDescricaoResultado, c);

    c.gridx++;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0;
    buttonOutroCampo.setMinimumSize(new Dimension(20, 20));
    buttonOutroCampo.setMaximumSize(new Dimension(20, 20));
    panel.add(buttonOutroCampo, c);

    // Mesma coluna do botao "...", que normalmente fica oculto
    c.gridx = 4;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0;
    buttonOKCampo.setMinimumSize(new Dimension(40, 20));
    buttonOKCampo.setMaximumSize(new Dimension(40, 20));
    panel.add(buttonOKCampo, c);

    c.gridx = 0;
    c.gridy++;
    // Spans columns 0 to 4, the full width of the control row above.
    c.gridwidth = 5;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1;
    c.weighty = 1;
    panel.add(scroll, c);
    buttonOutroCampo.setVisible(false);

    table.addKeyListener(new KeyAdapter() {

      @Override
      public void keyPressed(KeyEvent e) {
        // Delete removes the row only when confirmed.
        if (e.getKeyCode() == KeyEvent.VK_DELETE && table.getSelectedRow() > -1
            && Funcoes.mensagem(ConfiguradorExportacaoEvtevex.this,
                "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
          // Keeps editandoLinha pointing at the same data after a deletion. Deleting the edited
          // row cancels the edit. Deleting a row above it shifts the index down, e.g. editing row
          // 3 and deleting row 1 leaves editing at row 2.
          int linha = table.getSelectedRow();
          modelo.removeLine(linha);
          if (linha == editandoLinha) {
            editandoLinha = -1;
            validarSequencia = true;
          } else if (linha < editandoLinha) {
            editandoLinha--;
          }

        } else if (e.getKeyCode() == KeyEvent.VK_SPACE && table.getSelectedRow() > -1) {
          // Loads the row into the controls. If a cell value is not among a combo's items, that
          // combo keeps its current selection.
          editandoLinha = table.getSelectedRow();
          comboOrigem.setSelectedItem(modelo.getValueAt(editandoLinha, 0).toString());
          comboDestino.setSelectedItem(modelo.getValueAt(editandoLinha, 1));
          textSequencialResultado.setText(modelo.getValueAt(editandoLinha, 2).toString());
          textDescricaoResultado.setText(modelo.getValueAt(editandoLinha, 3).toString());
          ScreenUtil.requisitarFoco(comboOrigem);
        }
        bloqueiaExame();
      }

    });

    ScreenUtil.requisitarFoco(comboOrigem);
    bloqueiaExame();

  }

  /**
   * Returns an empty list when xml is null or has no exportarEvtevex content. Entries whose destino
   * matches no TipoExame descricao are dropped.
   */
  public static List<CampoResultado> getListaRelacionamentoCampos(String xml) {
    List<CampoResultado> lista = new ArrayList<CampoResultado>();
    // Null XML, or an exportarEvtevex tag with empty content, yields an empty list.
    if (xml == null || Funcoes.textoVazio(StringUtil.getValor(xml, EXPORTAR_EVTEVEX))) {
      return lista;
    }
    String[] campos = StringUtil.getValores(xml, "campo");
    TipoExame aux = null;
    for (String s : campos) {
      String origem = StringUtil.getValor(s, "origem");
      String destino = StringUtil.getValor(s, "destino");
      String sequencial = StringUtil.getValor(s, "sequencial");
      String descricaoResultado = StringUtil.getValor(s, "descricao");
      CampoResultado campo = null;
      for (TipoExame valor : TipoExame.values()) {
        // Matching ignores case, e.g. destino "vmp" gives posicao 3 and descricao "VMP". An
        // unrecognised destino leaves campo null, and the entry is skipped.
        if (valor.descricao.equalsIgnoreCase(destino)) {
          campo =
              new CampoResultado(origem, valor.codigo, valor.descricao, sequencial, descricaoResultado);
          break;
        }
      }

      if (campo != null) {
        lista.add(campo);
      }
    }

    ordenaCampos(lista);
    return lista;
  }

  /**
   * Compares sequencial as strings, not numbers, so "10" sorts before "9".
   */
  private static void ordenaCampos(List<CampoResultado> lista) {
    Collections.sort(lista, new Comparator() {

      public int compare(Object o1, Object o2) {
        String ori1 = ((CampoResultado) o1).sequencial;
        return ori1.compareTo(((CampoResultado) o2).sequencial);
      };
    });
  }

  public static Hashtable<String, CampoResultado> getRelacionamentoCampos(String xml) {
    Hashtable<String, CampoResultado> hash = new Hashtable<String, CampoResultado>();
    List<CampoResultado> lista = getListaRelacionamentoCampos(xml);
    for (CampoResultado c : lista) {
      // Keys are the trimmed, lowercased origem. If two entries share an origin, the one later in
      // sequence order overwrites the earlier.
      hash.put(c.origem.trim().toLowerCase(), c);
    }
    return hash;
  }

  /**
   * Each row becomes a <campo> with four tags, all wrapped in exportarEvtevex;
   * getListaRelacionamentoCampos reads the same tags back. Cells are read in COLUNA_* order.
   */
  public String getXml() {
    StringBuilder buf = new StringBuilder();

    for (int i = 0; i < modelo.getRowCount(); i++) {
      buf.append("<campo>");
      buf.append(StringUtil.getTag("origem", modelo.getValueAt(i, 0).toString()));
      // The destination cell holds a TipoExame, whose toString is its descricao; that is the text
      // getListaRelacionamentoCampos matches on.
      buf.append(StringUtil.getTag("destino", modelo.getValueAt(i, 1).toString()));
      buf.append(StringUtil.getTag("sequencial", modelo.getValueAt(i, 2).toString()));
      buf.append(StringUtil.getTag("descricao", modelo.getValueAt(i, 3).toString()));
      buf.append("</campo>");
    }
    return StringUtil.getTag(EXPORTAR_EVTEVEX, buf.toString());
  }

  /**
   * Null leaves the table as it is. Otherwise all rows are replaced, and getTipo turns the stored
   * code back into the TipoExame object that the combo and getXml expect.
   */
  public void setXml(String xml) {
    if (xml != null) {
      List<CampoResultado> campos = getListaRelacionamentoCampos(xml);
      modelo.clear();
      for (CampoResultado campo : campos) {
        modelo.addLine(new Object[] {campo.origem, TipoExame.getTipo(campo.posicao), campo.sequencial,
        campo.descricaoResultado});
      }
    }
    bloqueiaExame();
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == buttonOKCampo) {
      adicionar();
    } else if (e.getSource() == buttonOutroCampo) {
      String valor = JOptionPane.showInputDialog("Informe o valor a ser utilizado");
      // Cancel returns null, which keeps the previous value. The text is only remembered here and
      // is used when the next row is validated.
      if (valor != null && !valorOutroCampo.equals(valor)) {
        valorOutroCampo = valor;
      }
    } else {
      super.actionPerformed(e);
    }
  }

  /**
   * Validates, then overwrites the edited row or appends one. It then re-sorts by sequence and
   * clears the inputs. editandoLinha is reset before the sort, so the row moving during the sort
   * does not matter.
   */
  private void adicionar() {
    boolean dadosValidos = validarDados();
    if (dadosValidos) {
      if (editandoLinha > -1) {
      	modelo.setValueAt(comboOrigem.getSelectedItem().toString(), editandoLinha, COLUNA_ORIGEM);
        modelo.setValueAt(comboDestino.getSelectedItem(), editandoLinha, COLUNA_DESTINO);
        modelo.setValueAt(textSequencialResultado.getText().toString(), editandoLinha,
            COLUNA_SEQRESULTADO);
        modelo.setValueAt(textDescricaoResultado.getText().toString(), editandoLinha,
            COLUNA_DESCRESULTADO);
        editandoLinha = -1;
        validarSequencia = true;
      } else {
        modelo.addLine(new Object[] {comboOrigem.getSelectedItem().toString(),
            comboDestino.getSelectedItem(), textSequencialResultado.getText(),
            textDescricaoResultado.getText()});
      }
      modelo.ordenarColunaSemTrocarSentido(COLUNA_SEQRESULTADO);
      bloqueiaExame();
      valorOutroCampo = "";
      limparCampos();
    }
  }

  private boolean validarDados() {
  	String seq = textSequencialResultado.getText();
    // Free text, when present, is searched for wrapped in double quotes; otherwise the selected
    // origin is searched. The code treats pos == -1 as not found.
    String valorPesquisa =
        !Funcoes.textoVazio(valorOutroCampo) ? "\"" + valorOutroCampo + "\""
            : comboOrigem.getSelectedItem().toString();
    int pos = modelo.localizar(COLUNA_ORIGEM, valorPesquisa);

    if (Funcoes.textoVazio(seq)) {
      Funcoes.mensagem(this, "Número de sequência não foi informado.", Funcoes.MENSAGEM_AVISO);
      ScreenUtil.requisitarFoco(textSequencialResultado);
      return false;
    }

    // While editing, an unchanged sequence would only match the row itself, so the duplicate check
    // is turned off.
    if (editandoLinha > -1
        && modelo.getValueAt(editandoLinha, COLUNA_SEQRESULTADO).equals(
            textSequencialResultado.getText())) {
      validarSequencia = false;
    }
    if (validarSequencia) {
    	for (int i = 0; i < modelo.getRowCount(); i++) {
        // Compares sequence text, ignoring case, against every row.
        if (modelo.getValueAt(i, COLUNA_SEQRESULTADO).toString()
        		.equalsIgnoreCase(seq)) {
          Funcoes.mensagem(this, "Número de sequência já cadastrado!", Funcoes.MENSAGEM_AVISO);
          ScreenUtil.requisitarFoco(textSequencialResultado);
          return false;
        }
      }
    }

    // Adding rejects an origin already present in any row. Editing rejects it only when it is
    // found on another row. For example, while editing row 2, a match at row 0 fails and a match
    // at row 2 passes.
    if (editandoLinha > -1 && editandoLinha != pos && pos != -1 || editandoLinha == -1 && pos >= 0) {
    	Funcoes.mensagem(this, valorPesquisa + " já está em uso.", Funcoes.MENSAGEM_AVISO);
      return false;
    }

    return true;
  }

  /**
   * comboOrigem gets its items only from setCampos, and it must be non-empty for
   * setSelectedIndex(0) and for getSelectedItem in adicionar.
   */
  private void limparCampos() {
  	textSequencialResultado.setText("");
  	textDescricaoResultado.setText("");
    comboDestino.setSelectedIndex(0);
    comboOrigem.setSelectedIndex(0);
    ScreenUtil.requisitarFoco(comboOrigem);

  }

  /**
   * The cast needs TipoExame objects in COLUNA_DESTINO, and adicionar and setXml store them that
   * way. Each pass reads row 0's destination and looks up its code among the TipoExame values. The
   * result stays in the local aux; no field or component is changed.
   */
  private void bloqueiaExame() {
    if (modelo.getRowCount() > 0) {
      TipoExame aux = null;
      for (int i = 0; i < modelo.getRowCount(); i++) {
        aux = (TipoExame) modelo.getValueAt(0, COLUNA_DESTINO);
        for (TipoExame tipoExame : TipoExame.values()) {
          if (aux.codigo == tipoExame.codigo) {
            aux = null;
            break;
          }
        }
        if (aux != null) {
          break;
        }
      }
    }

  }

}

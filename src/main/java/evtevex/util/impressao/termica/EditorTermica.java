/*
 * Provides a modal editor for a thermal print layout with three text panes (header, label,
 * summary), or only the header pane when built for headers. Each pane is backed by an
 * EstiloDocumentoTermica, which finds bracketed expressions and reports whether the caret is
 * inside one. caretUpdate uses that report to swap the single Expressão button for the function
 * buttons. Those buttons open DialogoLista or DialogoFuncao pickers, whose result inserirTexto
 * places at the caret of the last focused pane. getDocumento and setDocumento move the panes' text
 * to and from an XML string. OK closes the dialog only after validarExpressoes parses every label
 * expression.
 */
package evtevex.util.impressao.termica;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.DialogoLista;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.expressao.DialogoFuncao;
import evtevex.util.expressao.DialogoFuncaoFactory;
import evtevex.util.expressao.parser.ExpressaoException;
import evtevex.util.expressao.parser.Sintatico;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class EditorTermica extends JDialog implements ActionListener, DisposeListener, CaretListener {
  /**
   * Element names shared by getDocumento and setDocumento, so a saved document reads back into the
   * same panes.
   */
  public static final String SUMARIO = "sumario";
  public static final String ETIQUETA = "etiqueta";
  public static final String CABECALHO = "cabecalho";
  public static final String DOCUMENTO = "documento";
  JTextPane textCabecalho = ComponenteFactory.novoJTextPane();
  JTextPane textEtiqueta = ComponenteFactory.novoJTextPane();
  JTextPane textSumario = ComponenteFactory.novoJTextPane();
  /**
   * Right-hand column holding the Expressão button and the function buttons; only iniciar adds it
   * to the layout.
   */
  JPanel panelFuncoes = ComponenteFactory.novoJPanel(new FlowLayout(FlowLayout.LEFT, 3, 3), new Dimension(105, 10), null);
  EstiloDocumentoTermica docCabecalho = new EstiloDocumentoTermica(textCabecalho);
  EstiloDocumentoTermica docEtiqueta = new EstiloDocumentoTermica(textEtiqueta);
  EstiloDocumentoTermica docSumario = new EstiloDocumentoTermica(textSumario);
  /**
   * Shows the first parser error under the label pane; validarExpressoes fills it.
   */
  JLabel labelErro = new JLabel();
  // ---------- Botões internos:
  Dimension dim = new Dimension(100, 25);
  JButton buttonOk = ComponenteFactory.novoJButton("OK", 'O', this, null, null);
  JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);
  JButton buttonExpressao = ComponenteFactory.novoJButton("Expressão", (char) 0, this, null, dim, true, 2);
  JButton buttonBanco = ComponenteFactory.novoJButton("Banco", (char) 0, this, null, dim, true, 2);
  JButton buttonSe = ComponenteFactory.novoJButton("Se", (char) 0, this, null, dim, true, 2);
  JButton buttonCopia = ComponenteFactory.novoJButton("Cópia", (char) 0, this, null, dim, true, 2);
  JButton buttonVazio = ComponenteFactory.novoJButton("Vazio", (char) 0, this, null, dim, true, 2);
  JButton buttonZero = ComponenteFactory.novoJButton("Zero", (char) 0, this, null, dim, true, 2);
  JButton buttonExtenso = ComponenteFactory.novoJButton("Extenso", (char) 0, this, null, dim, true, 2);
  JButton buttonTamanho = ComponenteFactory.novoJButton("Tamanho", (char) 0, this, null, dim, true, 2);
  JButton buttonNumero = ComponenteFactory.novoJButton("Número", (char) 0, this, null, dim, true, 2);
  JButton buttonData = ComponenteFactory.novoJButton("Data", (char) 0, this, null, dim, true, 2);
  JButton buttonCaracter = ComponenteFactory.novoJButton("Caracter", (char) 0, this, null, dim, true, 2);
  JButton buttonContem = ComponenteFactory.novoJButton("Contém", (char) 0, this, null, dim, true, 2);
  /**
   * Set by actionPerformed and read by callers through ok() after a modal dialog returns.
   */
  private boolean ok = false;
  /**
   * Field names offered by the Banco list and the function dialogs; empty until setCamposBanco
   * supplies a list.
   */
  private String[] campos = {
  };
  /**
   * Last text pane that gained focus, set by the focus listeners in iniciar and iniciarCabecalho;
   * every insertion targets it.
   */
  JTextPane textFocalizado = null;

  /**
   * Chooses the constructor from the runtime type of the parent and returns null for any parent
   * that is neither a Frame nor a Dialog. The Dialog constructor builds the full three-pane layout
   * whatever isCabecalho is.
   */
  public static EditorTermica novaInstancia(Object pai, String titulo, boolean modal, boolean isCabecalho) {
    if (pai instanceof Frame) {
      return new EditorTermica((Frame) pai, titulo, modal, isCabecalho);
    } else if (pai instanceof Dialog) {
      return new EditorTermica((Dialog) pai, titulo, modal, isCabecalho);
    }
    return null;
  }

  public EditorTermica(Frame pai, String titulo, boolean modal) {
    super(pai, titulo, modal);
    // A Laboratorio parent is told about this dialog through addDisposeListener.
    if (pai instanceof Laboratorio) {
      ((Laboratorio) pai).addDisposeListener(this);
    }
    iniciar();
  }

  public EditorTermica(Frame pai, String titulo, boolean modal, boolean isCabecalho) {
    super(pai, titulo, modal);
    if (pai instanceof Laboratorio) {
      ((Laboratorio) pai).addDisposeListener(this);
    }
    // True builds the header-only layout with no function column; false builds all three panes.
    if (isCabecalho) {
      iniciarCabecalho();
    } else {
      iniciar();
    }
  }

  public EditorTermica(Dialog pai, String titulo, boolean modal, boolean isCabecalho) {
    super(pai, titulo, modal);
    iniciar();
  }

  public void actionPerformed(ActionEvent e) {
    Object o = e.getSource();
    // ok is true only when OK is pressed and validation passes. Cancel closes at once, and OK closes
    // only when every expression parses. A failed validation keeps the dialog open with the error highlighted.
    if ((o == buttonOk) || (o == buttonCancelar)) {
      ok = (o == buttonOk) && validarExpressoes();
      if (ok || (o == buttonCancelar)) {
        dispose();
      }
    } else if (o == buttonExpressao) {
      try {
        // Inserting "[]" and moving the caret one place right leaves it between the brackets, so
        // the next caretUpdate treats it as inside an expression and shows the function buttons.
        int pos = textFocalizado.getCaretPosition();
        if (textFocalizado == textEtiqueta) {
          docEtiqueta.insertString(pos, "[]", null);
        } else if (textFocalizado == textSumario) {
          docSumario.insertString(pos, "[]", null);
        } else {
          docCabecalho.insertString(pos, "[]", null);
        }
        textFocalizado.setCaretPosition(pos + "[".length());
        textFocalizado.requestFocus();
      } catch (Exception ex) {
        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "EditorTermica: 105");
      }
    } else if (o == buttonBanco) {
      // The chosen field name goes in at the caret unchanged; a cancelled list inserts nothing.
      DialogoLista dl = DialogoLista.novaInstancia(this, "Campos do Banco");
      dl.setItens(campos);
      dl.setVisible(true);
      if (dl.ok()) {
        inserirTexto(dl.getItemSelecionado());
        textFocalizado.requestFocus();
      }
    } else {
      DialogoFuncao dialogo;
      // getDialogo returns null for any source that is not a function button, so other events do
      // nothing here.
      if ((dialogo = getDialogo(o)) != null) {
        dialogo.setCamposBanco(campos);
        dialogo.setVisible(true);
        if (dialogo.ok()) {
          inserirTexto(dialogo.getExpressao());
        }
      }
    }
  }

  public boolean ok() {
    return ok;
  }

  /**
   * A null argument keeps the current list. Otherwise the array is sorted with StringUtil.ordenar
   * and kept as the list shown by the Banco and function dialogs.
   */
  public void setCamposBanco(String[] campos) {
    if (campos != null) {
      StringUtil.ordenar(campos);
      this.campos = campos;
    }
  }

  /**
   * When all three panes are blank by Funcoes.textoVazio, the builder is returned without a
   * DOCUMENTO element. Otherwise the three texts are written as CABECALHO, ETIQUETA and SUMARIO
   * children, in that order, inside DOCUMENTO.
   */
  public String getDocumento() {
    XMLStringBuilder xml = new XMLStringBuilder();
    if (!Funcoes.textoVazio(textCabecalho.getText()) || !Funcoes.textoVazio(textEtiqueta.getText()) || !Funcoes.textoVazio(textSumario.getText())) {
      xml.abrir(DOCUMENTO);
      xml.escrever(CABECALHO, textCabecalho.getText());
      xml.escrever(ETIQUETA, textEtiqueta.getText());
      xml.escrever(SUMARIO, textSumario.getText());
      try {
        xml.fechar(DOCUMENTO);
      } catch (XMLStringBuilderException e) {
        e.printStackTrace();
      }
    }
    return xml.getXML();
  }

  public void setDocumento(String documento) {
    // If there is no DOCUMENTO element (tmp is empty), the whole input goes into the label pane as
    // plain text and the other panes are left as they were; a null input yields an empty tmp and
    // is passed straight to setText.
    String tmp = documento == null ? "" : StringUtil.getValor(documento, DOCUMENTO);
    if (tmp.length() == 0) {
      textEtiqueta.setText(documento);
    } else {
      textCabecalho.setText(StringUtil.getValor(tmp, CABECALHO));
      textEtiqueta.setText(StringUtil.getValor(tmp, ETIQUETA));
      textSumario.setText(StringUtil.getValor(tmp, SUMARIO));
    }
  }

  /**
   * Builds the full layout: OK/Cancel at the bottom right, the function column on the right, and
   * header, label and summary panes stacked in a GridBagLayout. Each pane gets its styled
   * document, this dialog as caret listener, and a focus listener that updates textFocalizado.
   */
  private void iniciar() {
    setTitle("Impressão térmica");
    setSize(new Dimension(600, 350));
    getContentPane().setLayout(new BorderLayout());
    JPanel panelAux = new JPanel(new BorderLayout());
    getContentPane().add(panelAux, BorderLayout.SOUTH);
    JPanel panel;
    panelAux.add(panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3)), BorderLayout.EAST);
    panel.add(buttonOk);
    panel.add(buttonCancelar);
    getContentPane().add(panel = new JPanel(new BorderLayout()), BorderLayout.CENTER);
    panel.add(panelFuncoes, BorderLayout.EAST);
    panelFuncoes.add(buttonExpressao);
    panelFuncoes.add(buttonBanco);
    panelFuncoes.add(buttonSe);
    panelFuncoes.add(buttonCopia);
    panelFuncoes.add(buttonVazio);
    panelFuncoes.add(buttonZero);
    panelFuncoes.add(buttonExtenso);
    panelFuncoes.add(buttonTamanho);
    panelFuncoes.add(buttonNumero);
    panelFuncoes.add(buttonData);
    panelFuncoes.add(buttonCaracter);
    panelFuncoes.add(buttonContem);
    panel.add(panel = new JPanel(new GridBagLayout()), BorderLayout.CENTER);
    GridBagConstraints cons = new GridBagConstraints();
    cons.fill = GridBagConstraints.BOTH;
    cons.gridx = 0;
    cons.gridy = 0;
    cons.weightx = 0.5;
    cons.weighty = 0.5;
    // All three panes share weights of 0.5, so extra space is split evenly while the preferred
    // heights (100, 200, 150) set the starting proportions.
    panel.add(panelAux = ComponenteFactory.novoJPanel(new BorderLayout(), BorderFactory.createTitledBorder("Cabeçalho")), cons);
    JScrollPane scroll;
    panelAux.add(scroll = new JScrollPane(textCabecalho), BorderLayout.CENTER);
    scroll.setPreferredSize(new Dimension(450, 100));
    cons.gridy = 1;
    panel.add(panelAux = ComponenteFactory.novoJPanel(new BorderLayout(), BorderFactory.createTitledBorder("Etiqueta")), cons);
    panelAux.add(scroll = new JScrollPane(textEtiqueta), BorderLayout.CENTER);
    scroll.setPreferredSize(new Dimension(450, 200));
    // The error label sits under the label pane, because validarExpressoes checks only
    // docEtiqueta.
    panelAux.add(labelErro, BorderLayout.SOUTH);
    cons.gridy = 2;
    panel.add(panelAux = ComponenteFactory.novoJPanel(new BorderLayout(), BorderFactory.createTitledBorder("Sumário")), cons);
    panelAux.add(scroll = new JScrollPane(textSumario), BorderLayout.CENTER);
    scroll.setPreferredSize(new Dimension(450, 150));
    textEtiqueta.setFont(new Font("Monospaced", Font.PLAIN, 12));
    textEtiqueta.setStyledDocument(docEtiqueta);
    textEtiqueta.addCaretListener(this);
    textSumario.setFont(textEtiqueta.getFont());
    textSumario.addCaretListener(this);
    textSumario.setStyledDocument(docSumario);
    textCabecalho.setFont(textEtiqueta.getFont());
    textCabecalho.addCaretListener(this);
    textCabecalho.setStyledDocument(docCabecalho);
    labelErro.setPreferredSize(new Dimension(10, 20));
    labelErro.setForeground(Color.red);
    labelErro.setFont(new Font(labelErro.getFont().getName(), Font.PLAIN, 12));
    textEtiqueta.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent e) {
        textFocalizado = textEtiqueta;
      }
    });
    textSumario.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent e) {
        textFocalizado = textSumario;
      }
    });
    textCabecalho.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent e) {
        textFocalizado = textCabecalho;
      }
    });
    // pack computes the preferred size from the scroll panes, so the earlier setSize only applies
    // until this point.
    pack();
    setSize(getPreferredSize());
    ScreenUtil.centralizar(this);
    ScreenUtil.requisitarFoco(textEtiqueta);
  }

  /**
   * Header-only variant of iniciar: same buttons and header pane, with no function column and no
   * label or summary panes.
   */
  private void iniciarCabecalho() {
    setTitle("Cabeçalho - Impressão térmica");
    setSize(new Dimension(600, 350));
    getContentPane().setLayout(new BorderLayout());
    JPanel panelAux = new JPanel(new BorderLayout());
    getContentPane().add(panelAux, BorderLayout.SOUTH);
    JPanel panel;
    panelAux.add(panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3)), BorderLayout.EAST);
    panel.add(buttonOk);
    panel.add(buttonCancelar);
    getContentPane().add(panel = new JPanel(new BorderLayout()), BorderLayout.CENTER);
    panel.add(panel = new JPanel(new GridBagLayout()), BorderLayout.CENTER);
    GridBagConstraints cons = new GridBagConstraints();
    cons.fill = GridBagConstraints.BOTH;
    cons.gridx = 0;
    cons.gridy = 0;
    cons.weightx = 0.5;
    cons.weighty = 0.5;
    panel.add(panelAux = ComponenteFactory.novoJPanel(new BorderLayout(), BorderFactory.createTitledBorder("Cabeçalho")), cons);
    JScrollPane scroll;
    panelAux.add(scroll = new JScrollPane(textCabecalho), BorderLayout.CENTER);
    scroll.setPreferredSize(new Dimension(450, 100));
    textCabecalho.setFont(new Font("Monospaced", Font.PLAIN, 12));
    textCabecalho.addCaretListener(this);
    textCabecalho.setStyledDocument(docCabecalho);
    labelErro.setPreferredSize(new Dimension(10, 20));
    labelErro.setForeground(Color.red);
    labelErro.setFont(new Font(labelErro.getFont().getName(), Font.PLAIN, 12));
    textCabecalho.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent e) {
        textFocalizado = textCabecalho;
      }
    });
    pack();
    setSize(getPreferredSize());
    ScreenUtil.centralizar(this);
    ScreenUtil.requisitarFoco(textCabecalho);
  }

  /**
   * Inside an expression the Expressão button is hidden and the function buttons shown; outside,
   * the reverse. A source that is none of the three panes leaves escopo false, which hides every
   * function button.
   */
  public void caretUpdate(CaretEvent e) {
    Object o = e.getSource();
    boolean escopo = false;
    if (o == textEtiqueta) {
      escopo = docEtiqueta.escopoExpressao();
      buttonExpressao.setVisible(!escopo);
      panelFuncoes.setVisible(true);
    } else if (o == textSumario) {
      escopo = docSumario.escopoExpressao();
      buttonExpressao.setVisible(!escopo);
      panelFuncoes.setVisible(true);
    } else if (o == textCabecalho) {
      escopo = docCabecalho.escopoExpressao();
      buttonExpressao.setVisible(!escopo);
      panelFuncoes.setVisible(true);
    }
    buttonBanco.setVisible(escopo);
    buttonSe.setVisible(escopo);
    buttonCopia.setVisible(escopo);
    buttonVazio.setVisible(escopo);
    buttonZero.setVisible(escopo);
    buttonExtenso.setVisible(escopo);
    buttonTamanho.setVisible(escopo);
    buttonNumero.setVisible(escopo);
    buttonData.setVisible(escopo);
    buttonCaracter.setVisible(escopo);
    buttonContem.setVisible(escopo);
  }

  /**
   * Inserts at the caret of the focused pane's own document. Null or empty text is skipped, and so
   * is a textFocalizado that matches no pane.
   */
  private void inserirTexto(String texto) {
    if (texto != null && texto.length() > 0) {
      try {
        if (textFocalizado == textEtiqueta) {
          docEtiqueta.insertString(textEtiqueta.getCaretPosition(), texto, null);
        } else if (textFocalizado == textSumario) {
          docSumario.insertString(textSumario.getCaretPosition(), texto, null);
        } else if (textFocalizado == textCabecalho) {
          docCabecalho.insertString(textCabecalho.getCaretPosition(), texto, null);
        }
      } catch (Exception e) {
        ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "EditorTermica: 267");
      }
    }
  }

  /**
   * Maps each function button to the numeric kind DialogoFuncaoFactory expects and returns null
   * for any other source.
   */
  private DialogoFuncao getDialogo(Object botao) {
    if (botao == buttonSe) {
      return DialogoFuncaoFactory.criarDialogoFuncao(0, this);
    } else if (botao == buttonCopia) {
      return DialogoFuncaoFactory.criarDialogoFuncao(1, this);
    } else if (botao == buttonVazio) {
      return DialogoFuncaoFactory.criarDialogoFuncao(2, this);
    } else if (botao == buttonZero) {
      return DialogoFuncaoFactory.criarDialogoFuncao(3, this);
    } else if (botao == buttonExtenso) {
      return DialogoFuncaoFactory.criarDialogoFuncao(4, this);
    } else if (botao == buttonTamanho) {
      return DialogoFuncaoFactory.criarDialogoFuncao(5, this);
    } else if (botao == buttonNumero) {
      return DialogoFuncaoFactory.criarDialogoFuncao(6, this);
    } else if (botao == buttonData) {
      return DialogoFuncaoFactory.criarDialogoFuncao(7, this);
    } else if (botao == buttonCaracter) {
      return DialogoFuncaoFactory.criarDialogoFuncao(12, this);
    } else if (botao == buttonContem) {
      return DialogoFuncaoFactory.criarDialogoFuncao(11, this);
    }
    return null;
  }

  /**
   * getExpressoes returns pairs of start offset and expression text. Each text is parsed in order,
   * and the first failure highlights the absolute error offset (start plus e.pos) and stops.
   */
  private boolean validarExpressoes() {
    Object[] exp = docEtiqueta.getExpressoes();
    Sintatico sin = new Sintatico();
    // The bound keeps i + 1 in range; an empty array gives a bound of -2, so the loop is skipped
    // and the method returns true.
    for (int i = 0; i <= (exp.length - 2); ) {
      int off = ((Integer) exp[i]).intValue();
      try {
        sin.analisar((String) exp[i + 1]);
        i += 2;
      } catch (ExpressaoException e) {
        docEtiqueta.destacarErro(off + e.pos);
        labelErro.setText(" Erro: " + e.getMessage());
        return false;
      }
    }
    return true;
  }
}

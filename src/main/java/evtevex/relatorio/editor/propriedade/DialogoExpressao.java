/*
 * Edits a report expression in a modal window: the text pane holds the expression, toolbar buttons
 * insert field names, operators and function calls at the caret, and OK checks the syntax before
 * closing. Each button goes through one of two listeners: the dialog itself handles fields,
 * operators, OK and Cancel, while acaoFuncao opens a function dialog whose type code comes from
 * the funcoes map filled in iniciar. Callers set the database fields, the variables and the
 * starting expression, show the window, and then read ok() and getExpressao(). DocumentoExpressao
 * colours the tokens and marks the position of a syntax error.
 */
package evtevex.relatorio.editor.propriedade;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.relatorio.gerador.Variaveis;
import evtevex.util.DialogoLista;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.expressao.DialogoFuncao;
import evtevex.util.expressao.DialogoFuncaoFactory;
import evtevex.util.expressao.parser.ExpressaoException;
import evtevex.util.expressao.parser.Sintatico;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Janela para editor de expressões, possui ferramentas para facilitar a digitação
 * de operadores, palavras-chaves e campos das fontes de dados do relatório.
 *
 *
 */
class DialogoExpressao extends JDialog implements ActionListener, DisposeListener {

  //painéis da janela
  JPanel panelCentral = new JPanel(new BorderLayout());
  /**
   * Shared by all the function buttons, the two operator lines and the field buttons; the error
   * label sits above the toolbars in this panel.
   */
  JPanel panelBase = new JPanel(new BorderLayout());
  JPanel panelFerramentas = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));
  JPanel panelCampo = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));
  JPanel panelLogico = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));
  JPanel panelMatematico = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));
  JPanel panelRelacional = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));
  JPanel panelFuncao = new JPanel(new BorderLayout());
  JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

  //botões dos campos de fontes de dados
  JButton buttonCampoBanco = ComponenteFactory.novoJButton("Banco", (char) 0, this, null, null);
  JButton buttonVariaveis = ComponenteFactory.novoJButton("Variáveis", (char) 0, this, null, null);
  JButton buttonCampoRelatorio = ComponenteFactory.novoJButton("Relatório", (char) 0, this, null, null);

  //botões de operadores lógicos
  JButton buttonE = ComponenteFactory.novoJButton("E", (char) 0, this, null, null);
  JButton buttonOu = ComponenteFactory.novoJButton("Ou", (char) 0, this, null, null);

  //botões de operadores matemáticos
  JButton buttonMais = ComponenteFactory.novoJButton("+", (char) 0, this, null, null);
  JButton buttonMenos = ComponenteFactory.novoJButton("-", (char) 0, this, null, null);
  JButton buttonMult = ComponenteFactory.novoJButton("*", (char) 0, this, null, null);
  JButton buttonDiv = ComponenteFactory.novoJButton("/", (char) 0, this, null, null);

  //botões de operadores relacionais
  JButton buttonIgual = ComponenteFactory.novoJButton("=", (char) 0, this, null, null);
  JButton buttonDif = ComponenteFactory.novoJButton("<>", (char) 0, this, null, null);
  JButton buttonMaior = ComponenteFactory.novoJButton(">", (char) 0, this, null, null);
  JButton buttonMenor = ComponenteFactory.novoJButton("<", (char) 0, this, null, null);
  JButton buttonMaiorIgual = ComponenteFactory.novoJButton(">=", (char) 0, this, null, null);
  JButton buttonMenorIgual = ComponenteFactory.novoJButton("<=", (char) 0, this, null, null);

  //Botões de Ok e cancelar
  JButton buttonOk = ComponenteFactory.novoJButton("OK", 'O', this, null, null);
  JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);
  JLabel labelErro = new JLabel();

  //componentes de edição da expressão
  JTextPane textExpressao = ComponenteFactory.novoJTextPane();
  JScrollPane scrollExpressao = new JScrollPane(textExpressao);
  /**
   * Created here, but only attached to the text pane in iniciar, where setStyledDocument replaces
   * the pane's own document.
   */
  DocumentoExpressao docExpressao = new DocumentoExpressao(textExpressao);

  //mapeia os botões de funções
  private Map<Object, Integer> funcoes = new HashMap<Object, Integer>();

  //campos do banco e variáveis
  private String[] camposBanco = new String[0];
  private String[] variaveis = new String[0];

  //status do diálogo
  private boolean ok = false;

  //Tratador de eventos dos botões de funções
  private ActionListener acaoFuncao = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      // A source not in the map gives null, and the click is then ignored.
      Integer tipo = funcoes.get(e.getSource());

      if (tipo != null) {
        DialogoFuncao de = DialogoFuncaoFactory.criarDialogoFuncao(tipo, DialogoExpressao.this);
        if (de != null) {
          // The function dialog gets the same field and variable arrays, so it can offer the same
          // choices as the Banco and Variáveis buttons.
          de.setCamposBanco(camposBanco);
          de.setVariaveis(variaveis);
          de.setVisible(true);

          // The generated call is inserted only if the user confirmed; on cancel the expression is
          // left unchanged.
          if (de.ok()) {
            inserirTexto(de.getExpressao());
          }
          // Focus goes back to the editor after the child dialog closes, so typing can go on at
          // the caret.
          textExpressao.requestFocus();
        }
      }
    }
  };

  //botões de funções
  JButton buttonSe = ComponenteFactory.novoJButton("Se", (char) 0, acaoFuncao, null, null);
  JButton buttonCopia = ComponenteFactory.novoJButton("Copia", (char) 0, acaoFuncao, null, null);
  JButton buttonVazio = ComponenteFactory.novoJButton("Vazio", (char) 0, acaoFuncao, null, null);
  JButton buttonZero = ComponenteFactory.novoJButton("Zero", (char) 0, acaoFuncao, null, null);
  JButton buttonExtenso = ComponenteFactory.novoJButton("Extenso", (char) 0, acaoFuncao, null, null);
  JButton buttonTamanho = ComponenteFactory.novoJButton("Tamanho", (char) 0, acaoFuncao, null, null);
  JButton buttonNumero = ComponenteFactory.novoJButton("Numero", (char) 0, acaoFuncao, null, null);
  JButton buttonData = ComponenteFactory.novoJButton("Data", (char) 0, acaoFuncao, null, null);
  JButton buttonSomaData = ComponenteFactory.novoJButton("SomaData", (char) 0, acaoFuncao, null, null);
  JButton buttonSomatorio = ComponenteFactory.novoJButton("Somatorio", (char) 0, acaoFuncao, null, null);
  JButton buttonMedia = ComponenteFactory.novoJButton("Media", (char) 0, acaoFuncao, null, null);
  JButton buttonContem = ComponenteFactory.novoJButton("Contem", (char) 0, acaoFuncao, null, null);
  JButton buttonCaracter = ComponenteFactory.novoJButton("Caracter", (char) 0, acaoFuncao, null, null);
  /**
   * The button label differs from the field name, but only the label's own text is shown; clicks
   * are handled through the funcoes map, not the label.
   */
  JButton buttonSomatorioAvancado = ComponenteFactory.novoJButton("SomatorioAvancando", (char) 0, acaoFuncao, null, null);

  //Cria uma nova Instância da classe
  public static DialogoExpressao novaInstancia(Object pai) {
    //janela pai é um frame
    if (pai instanceof Frame) {
      // Always modal, so a caller's setVisible(true) blocks until OK or Cancel disposes the
      // window.
      return new DialogoExpressao((Frame) pai, "Editor de expressões", true);
    } else //janela pai é um dialog
    {
      if (pai instanceof Dialog) {
        return new DialogoExpressao((Dialog) pai, "Editor de expressões", true);
      }
    }

    // Returns null for any other parent, including null, so callers must check the result.
    return null;
  } //Método novaInstancia

  //Construtor
  public DialogoExpressao(Frame pai, String titulo, boolean modal) {
    super(pai, titulo, modal);
    iniciar(pai);
    // Runs after iniciar, so the window already has its fixed size when it is centred.
    ScreenUtil.centralizar(this);
  } //Construtor

  //Construtor
  public DialogoExpressao(Dialog pai, String titulo, boolean modal) {
    super(pai, titulo, modal);
    iniciar(pai);
    ScreenUtil.centralizar(this);
  } //Construtor

  //Retorna os campos do banco
  public String[] getCamposBanco() {
    return camposBanco;
  } //getCamposBanco

  //Configura os campos do banco
  public void setCamposBanco(String[] campos) {
    // Keeps the caller's array as it is; a null passed here is handed on to the list and function
    // dialogs.
    camposBanco = campos;
  } //setCamposBanco

  //configura as variáveis
  public void setVariaveis(String[] variaveis) {
    this.variaveis = variaveis;
  } //setVariaveis

  //Trata eventos dos botões
  public void actionPerformed(ActionEvent e) {
    Object o = e.getSource();

    //Botões de Ok e cancelar
    if (o == buttonOk || o == buttonCancelar) {
      // Short-circuit evaluation means the parser runs only for OK; Cancel always leaves ok false.
      ok = o == buttonOk && validarExpressao();

      // An OK with an invalid expression leaves the window open, showing the error highlighted, so
      // the user can correct it.
      if (o == buttonCancelar || ok) {
        dispose();
      }
    } else if (o == buttonCampoBanco) {
      //Mostra os campos do banco
      DialogoLista dl = DialogoLista.novaInstancia(this, "Campos do banco");
      // Each list dialog uses its own source: the database fields, the caller's variables, or the
      // report variables from Variaveis.
      dl.setItens(camposBanco);
      dl.setVisible(true);

      if (dl.ok()) {
        inserirTexto(dl.getItemSelecionado());
      }
      textExpressao.requestFocus();
    } else if (o == buttonVariaveis) {
      //mostra as variáveis
      DialogoLista dl = DialogoLista.novaInstancia(this, "Variáveis");
      dl.setItens(variaveis);
      dl.setVisible(true);

      if (dl.ok()) {
        inserirTexto(dl.getItemSelecionado());
      }
      textExpressao.requestFocus();
    } else if (o == buttonCampoRelatorio) {
      //mostra as variáveis do relatório
      DialogoLista dl = DialogoLista.novaInstancia(this, "Variáveis de relatório");
      dl.setItens(Variaveis.getVariaveis());
      dl.setVisible(true);

      if (dl.ok()) {
        inserirTexto(dl.getItemSelecionado());
      }
      textExpressao.requestFocus();
    } else //Botões normais
    {
      // Operator buttons insert their label in lower case with a space on each side, so E becomes
      // " e " and <> becomes " <> ", keeping tokens apart from the text around them.
      if (o instanceof JButton) {
        inserirTexto(" " + ((JButton) o).getText().toLowerCase() + " ");
        textExpressao.requestFocus();
      }
    }
  } //Método actionPerformed

  //Recupera a expressão editada
  public String getExpressao() {
    // Returns the pane's text whether or not it passed validation; ok() tells whether OK was
    // accepted.
    return textExpressao.getText();
  } //Método getExpressao

  //Configura a expressão inicial
  public void setExpressao(String expressao) {
    textExpressao.setText(expressao);
  } //Método setExpressao

  //Verifica se foi pressionado o ok
  public boolean ok() {
    return ok;
  } //Método ok

  //Inicializa
  private void iniciar(Object pai) {
    //Se a janela pai for o laboratório
    if (pai instanceof Laboratorio) {
      ((Laboratorio) pai).addDisposeListener(this);
    }

    // Fixed at 810 by 500, so the toolbar rows, whose height is set below, keep their layout.
    setResizable(false);

    //Tamanho da janela
    setSize(new Dimension(810, 500));

    //Layout principal
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(panelCentral, BorderLayout.CENTER);
    getContentPane().add(panelBotoes, BorderLayout.SOUTH);

    //Layout do painel central
    panelCentral.add(scrollExpressao, BorderLayout.CENTER);
    panelCentral.add(panelBase, BorderLayout.SOUTH);
    panelBase.add(labelErro, BorderLayout.NORTH);
    panelBase.add(panelFerramentas, BorderLayout.CENTER);
    textExpressao.setFont(new Font("Monospaced", Font.PLAIN, 13));
    // Attaching the styled document makes DocumentoExpressao colour the tokens in the text typed
    // in the pane.
    textExpressao.setStyledDocument(docExpressao);

    //Layout das ferramentas
    panelFerramentas.setPreferredSize(new Dimension(10, 140));
    panelFerramentas.add(panelCampo);
    panelFerramentas.add(panelLogico);
    panelFerramentas.add(panelMatematico);
    panelFerramentas.add(panelRelacional);
    panelFerramentas.add(panelFuncao);

    //Configuração do subpainel (botões de operadores)
    panelCampo.setBorder(BorderFactory.createTitledBorder("Variável"));
    panelCampo.add(buttonCampoBanco);
    panelCampo.add(buttonVariaveis);
    panelCampo.add(buttonCampoRelatorio);
    panelLogico.setBorder(BorderFactory.createTitledBorder("Op. Logico"));
    panelLogico.add(buttonE);
    panelLogico.add(buttonOu);
    panelMatematico.setBorder(BorderFactory.createTitledBorder("Op. Matemático"));
    panelMatematico.add(buttonMais);
    panelMatematico.add(buttonMenos);
    panelMatematico.add(buttonMult);
    panelMatematico.add(buttonDiv);
    panelRelacional.setBorder(BorderFactory.createTitledBorder("Op. Relacional"));
    panelRelacional.add(buttonIgual);
    panelRelacional.add(buttonDif);
    panelRelacional.add(buttonMaior);
    panelRelacional.add(buttonMenor);
    panelRelacional.add(buttonMaiorIgual);
    panelRelacional.add(buttonMenorIgual);

    panelFuncao.setBorder(BorderFactory.createTitledBorder("Função"));
    // The function buttons are split into two rows, the first in the NORTH slot and the second in
    // the SOUTH slot of panelFuncao.
    JPanel panelTemp = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));
    panelTemp.add(buttonSe);
    panelTemp.add(buttonCopia);
    panelTemp.add(buttonVazio);
    panelTemp.add(buttonZero);
    panelTemp.add(buttonExtenso);
    panelTemp.add(buttonTamanho);
    panelTemp.add(buttonNumero);
    panelTemp.add(buttonData);
    panelTemp.add(buttonSomaData);
    panelFuncao.add(panelTemp, BorderLayout.NORTH);
    panelTemp = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));
    panelTemp.add(buttonSomatorio);
    panelTemp.add(buttonMedia);
    panelTemp.add(buttonContem);
    panelTemp.add(buttonCaracter);
    panelTemp.add(buttonSomatorioAvancado);
    panelFuncao.add(panelTemp, BorderLayout.SOUTH);

    //Botões de Ok e cancelar
    panelBotoes.setBorder(BorderFactory.createEtchedBorder());
    panelBotoes.add(buttonOk);
    panelBotoes.add(buttonCancelar);

    //erro sintático
    labelErro.setForeground(Color.red);
    // The fixed height keeps space for the error text, so the layout does not move when the text
    // is set.
    labelErro.setPreferredSize(new Dimension(10, 25));

    //Configura as margens dos botões
    Insets margens = new Insets(2, 8, 2, 8);
    buttonMais.setMargin(margens);
    buttonMenos.setMargin(margens);
    buttonMult.setMargin(margens);
    buttonDiv.setMargin(margens);
    buttonIgual.setMargin(margens);
    buttonDif.setMargin(margens);
    buttonMaior.setMargin(margens);
    buttonMenor.setMargin(margens);
    buttonMaiorIgual.setMargin(margens);
    buttonMenorIgual.setMargin(margens);

    margens = new Insets(2, 6, 2, 6);
    buttonSe.setMargin(margens);
    buttonCopia.setMargin(margens);
    buttonVazio.setMargin(margens);
    buttonZero.setMargin(margens);
    buttonExtenso.setMargin(margens);
    buttonTamanho.setMargin(margens);
    buttonNumero.setMargin(margens);
    buttonData.setMargin(margens);
    buttonSomaData.setMargin(margens);
    buttonSomatorio.setMargin(margens);
    buttonMedia.setMargin(margens);
    buttonContem.setMargin(margens);
    buttonSomatorioAvancado.setMargin(margens);

    //Mapeia os botões de funções
    funcoes.put(buttonSe, 0);
    funcoes.put(buttonCopia, 1);
    funcoes.put(buttonVazio, 2);
    funcoes.put(buttonZero, 3);
    funcoes.put(buttonExtenso, 4);
    funcoes.put(buttonTamanho, 5);
    funcoes.put(buttonNumero, 6);
    funcoes.put(buttonData, 7);
    funcoes.put(buttonSomaData, 8);
    funcoes.put(buttonSomatorio, 9);
    funcoes.put(buttonMedia, 10);
    funcoes.put(buttonContem, 11);
    funcoes.put(buttonCaracter, 12);
    funcoes.put(buttonSomatorioAvancado, 14);
  } //Método iniciar

  //Insere um texto na posição do cursor
  private void inserirTexto(String texto) {
    // Null or empty text, such as a list closed with no selection, inserts nothing.
    if (texto != null && texto.length() > 0) {
      try {
        // Inserts through the document, not the pane, at the current caret position, so the token
        // colouring applies to the new text as well.
        docExpressao.insertString(textExpressao.getCaretPosition(), texto, null);
      } catch (Exception e) {
        // A failed insertion, such as a bad position, is reported to the user through ErrorLogger;
        // the expression is left unchanged.
        ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "391");
      }
    }
  } //Método inserirTexto

  //Valida a expressão
  private boolean validarExpressao() {
    //Instancia o parser
    Sintatico s = new Sintatico();

    // Any text the parser accepts counts as valid, and a new Sintatico is created on each call.
    try {
      //Verifica sintaxe
      s.analisar(textExpressao.getText());
      return true;
    } catch (ExpressaoException e) {
      //Coloca a mensagem de erro
      docExpressao.destacarErro(e.pos);
      labelErro.setText(" Erro: " + e.getMessage());
      textExpressao.requestFocus();
      return false;
    }

  } //Método validarExpressao

} //Classe DialogoExpressao

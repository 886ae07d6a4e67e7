/*
 * Edits a print map and its embedded fields: either one format text (FORMATO), or a header, a
 * footer and line and column counts (CABECALHO_RODAPE). Moving the caret in a main pane asks its
 * DocumentoMapa what field lies under it, and the lower panel changes to match: an expression
 * editor, or a combo for a previous result or an external field. Focus changes decide which button
 * group is visible and which main pane the insert and style buttons act on. Ok parses every
 * embedded expression with Sintatico before closing, and export and import move the same text that
 * the getters and setters produce.
 */
package evtevex.util.impressao.matricial;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.configurador.componente.Digitavel;
import evtevex.util.DialogoLista;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.expressao.AbstractEstiloDocumento;
import evtevex.util.expressao.DialogoFuncao;
import evtevex.util.expressao.DialogoFuncaoFactory;
import evtevex.util.expressao.parser.ExpressaoException;
import evtevex.util.expressao.parser.Sintatico;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.StyledDocument;

/**
 * One instance listens to its own widgets, so each handler tells events apart by comparing the
 * source with the component fields.
 */
public class EditorMapa extends JDialog
                        implements ActionListener, FocusListener, CaretListener, DisposeListener
{
  /**
   * Used as a flag in the combos' action command: caretUpdate sets COMBO_CANCELADO while it picks
   * an item in code, so actionPerformed ignores those events, then sets COMBO_OK so that picks
   * made by the user write back to the field.
   */
  private static final String COMBO_OK = "ok";
  private static final String COMBO_CANCELADO = "cancelado";

  /**
   * FORMATO uses only the first pane; CABECALHO_RODAPE adds the footer pane and the line and
   * column fields, and makes the dialog taller (550 rather than 490).
   */
  public static final int FORMATO        = 0;
  public static final int CABECALHO_RODAPE = 1;

  /**
   * The same instance is put back each time an expression is shown, because caretUpdate switches
   * panelExpressao to a null layout when it shows a combo.
   */
  private LayoutManager borderLayout = new BorderLayout();

  JPanel panelArea            = new JPanel(new BorderLayout());
  JPanel panelCentral         = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3));
  JPanel panelLeste           = new JPanel(new FlowLayout());
  JPanel panelSul             = new JPanel(new BorderLayout());
  JPanel panelFormatoCabecalho  = new JPanel(new BorderLayout());
  JPanel panelRodape          = new JPanel(new BorderLayout());
  JPanel panelExpressao       = new JPanel(borderLayout);

  /**
   * Holds the format text in FORMATO mode and the header in CABECALHO_RODAPE mode.
   */
  DocumentoMapa       docFormatoCabecalho  = new DocumentoMapa();
  DocumentoMapa       docRodape              = new DocumentoMapa();
  JTextPane   textFormatoCabecalho  = ComponenteFactory.novoJTextPane(docFormatoCabecalho);
  JTextPane   textRodape              = ComponenteFactory.novoJTextPane(docRodape);
  /**
   * Its styled document is replaced by the expression document found under the caret, so typing
   * here edits that embedded expression.
   */
  JTextPane   textExpressao           = ComponenteFactory.novoJTextPane();
  JTextField  textLinhas              = new JTextField();
  JTextField  textColunas             = new JTextField();
  JScrollPane scrollExpressao         = new JScrollPane(textExpressao);
  JLabel      labelErro               = new JLabel();
  JLabel      labelLinhas             = new JLabel("  Linhas: ");
  JLabel      labelColunas            = new JLabel("  Colunas: ");
  JLabel      labelOrigem             = new JLabel("Origem:");
  JLabel      labelExterno            = new JLabel("Campo Externo:");
  JComboBox   comboOrigem             = new JComboBox();
  JComboBox   comboExternos           = new JComboBox();
  JButton     buttonExpressao         = new JButton("Expressão");
  JButton     buttonBarras            = new JButton("Barras");
  JButton     buttonResAnterior       = new JButton("Res. Anterior");
  JButton     buttonCampoExterno      = new JButton("Campo Externo");
  JButton     buttonBanco             = new JButton("Banco");
  JButton     buttonSe                = new JButton("Se");
  JButton     buttonCopia             = new JButton("Copia");
  JButton     buttonVazio             = new JButton("Vazio");
  JButton     buttonZero              = new JButton("Zero");
  JButton     buttonExtenso           = new JButton("Extenso");
  JButton     buttonTamanho           = new JButton("Tamanho");
  JButton     buttonNumero            = new JButton("Numero");
  JButton     buttonData              = new JButton("Data");
  JButton     buttonSomaData          = new JButton("SomaData");
  JButton     buttonNegrito           = new JButton("Negrito");
  JButton     buttonItalico           = new JButton("Itálico");
  JButton     buttonSublinhado        = new JButton("Sublinhado");
  JButton     buttonSobrescrito       = new JButton("Sobrescrito");
  JButton     buttonSubscrito         = new JButton("Subscrito");
  JButton     buttonExpandido         = new JButton("Expandido");
  JButton     buttonComprimido        = new JButton("Comprimido");
  JButton     buttonOitoLinhas        = new JButton("8 linhas/p");
  JButton     buttonOk                = new JButton("Ok");
  JButton     buttonCancelar          = new JButton("Cancelar");
  JButton     buttonExportar          = new JButton("Exportar");
  JButton     buttonImportar          = new JButton("Importar");

  private int tipo;
  /**
   * Set while textExpressao has focus. While it is set, caret events from the main panes only
   * update the position title and don't rebuild the lower panel.
   */
  private boolean tratandoExpressao;
  private boolean ok = false;
  /**
   * Caret position of the main pane that last fired caretUpdate; focusGained uses it to select the
   * field at that spot.
   */
  private int posCursor;
  /**
   * Map document of the pane whose caret last moved, or the document holding the expression that
   * failed validation.
   */
  private DocumentoMapa docSelecionado;
  /**
   * Field under the caret, or null; a combo pick made by the user is written into its campo.
   */
  private Campo resAnteriorSelecionado;
  private Campo externoSelecionado;
  /**
   * Field names sorted by setCampoDoBanco; they are offered by the Banco list and by the function
   * dialogs. It is empty until that setter is called.
   */
  private String[] campos = new String[0];
  /**
   * Main pane that last gained focus. Inserting a tag resets it to null, so the next tag needs
   * focus back on a pane; the style buttons keep it.
   */
  private JTextPane ultimoTextPane;
  /**
   * One-shot listener that validarDocumento adds on a syntax error: the first change to the faulty
   * expression clears the message and removes the listener.
   */
  private ChangeListener eventoErro =
    new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        AbstractEstiloDocumento doc = (AbstractEstiloDocumento) e.getSource();
        doc.removeChangeListener(this);
        labelErro.setText("");
      }
    };

  /**
   * Picks the constructor by the runtime type of pai; the result is null when pai is neither a
   * Frame nor a Dialog, null included.
   */
  public static EditorMapa novaInstancia(Object pai, int tipo)
  {
    EditorMapa editor = null;

    if ( pai instanceof Frame )
      return new EditorMapa((Frame) pai, "Editor de mapa", true, tipo);
    else if ( pai instanceof Dialog )
      return new EditorMapa((Dialog) pai, "Editor de mapa", true, tipo);

    return editor;
  }

  /**
   * Only this constructor registers for dispose notices, and only when the owner is a Laboratorio.
   * Both constructors call iniciar before centering, because iniciar sets the size that centering
   * uses.
   */
  public EditorMapa(Frame pai, String titulo, boolean modal, int tipo)
  {
    super(pai, titulo, modal);

    if ( pai instanceof Laboratorio )
    {
      ((Laboratorio) pai).addDisposeListener(this);
    }

    iniciar(tipo);
    ScreenUtil.centralizar(this);
  }

  public EditorMapa(Dialog pai, String titulo, boolean modal, int tipo)
  {
    super(pai, titulo, modal);
    iniciar(tipo);
    ScreenUtil.centralizar(this);
  }

  /**
   * True only after Ok when every expression parsed; Cancelar, or closing the window, leaves it
   * false.
   */
  public boolean ok()
  {
    return ok;
  }

  /**
   * Sorts the list once here, so every list shown later is already in order.
   */
  public void setCampoDoBanco(String[] campoBanco)
  {
    this.campos = campoBanco;
    StringUtil.ordenar(campos);
  }

  public int getTipo()
  {
    return this.tipo;
  }

  /**
   * In CABECALHO_RODAPE mode this is only the header text, with no tags.
   */
  public String getFormato()
  {
    return this.docFormatoCabecalho.getTexto();
  }

  public void setFormato(String formato)
  {
    this.docFormatoCabecalho.setTexto(formato);
  }

  /**
   * Wraps four tags, in the order cabecalho, linhas, colunas, rodape, inside a cabecalhoRodape
   * tag. setCabecalhoRodape reads the same names, so the output round-trips, and export and import
   * rely on that. Example: header "A", 66, 80 and footer "B" become the outer tag around the four
   * inner tags.
   */
  public String getCabecalhoRodape()
  {
    StringBuilder bui = new StringBuilder(StringUtil.getTag("cabecalho",docFormatoCabecalho.getTexto()));

    bui.append(StringUtil.getTag("linhas", textLinhas.getText()));
    bui.append(StringUtil.getTag("colunas", textColunas.getText()));
    bui.append(StringUtil.getTag("rodape", docRodape.getTexto()));

    return StringUtil.getTag("cabecalhoRodape", bui.toString());
  }

  /**
   * A null value changes nothing. After loading, an empty or blank line or column value falls back
   * to 66 and 80.
   */
  public void setCabecalhoRodape(String valor)
  {
    if ( valor != null )
    {
      // The outer tag is unwrapped first; the four inner names are then read from its content.
      valor = StringUtil.getValor(valor, "cabecalhoRodape");
      textLinhas.setText(StringUtil.getValor(valor, "linhas"));
      textColunas.setText(StringUtil.getValor(valor, "colunas"));
      docFormatoCabecalho.setTexto(StringUtil.getValor(valor, "cabecalho"));
      docRodape.setTexto(StringUtil.getValor(valor, "rodape"));
      if ( textLinhas.getText().trim().length() == 0 ) textLinhas.setText("66");
      if ( textColunas.getText().trim().length() == 0 ) textColunas.setText("80");
    }
  }

  /**
   * Rebuilds the origin list as a blank entry, then "dataResultado", then the name of each
   * component under exame, pagina, itens, corpo whose atributos set resultadoAnterior. On an
   * exception the error is shown, and items already added stay.
   */
  public void setAtributosExame(String atributos)
  {
    try
    {
      comboOrigem.removeAllItems();
      comboOrigem.addItem("");
      comboOrigem.addItem("dataResultado");

      String tmp = StringUtil.getValor(atributos, "exame");
      tmp = StringUtil.getValor(tmp, "pagina");
      tmp = StringUtil.getValor(tmp, "itens");
      tmp = StringUtil.getValor(tmp, "corpo");

      for ( String comp : StringUtil.getListValores(tmp, "componente"))
      {
        tmp = StringUtil.getValor(comp, "atributos");
        if ( StringUtil.getBoolean(tmp, "resultadoAnterior") )
          comboOrigem.addItem(StringUtil.getValor(tmp, "nome"));
      }
    }
    catch (Exception e)
    {
      ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "EditorMapa: 269");
    }
  }

  /**
   * Fills the external field list with a blank entry plus the name of each component whose tipo
   * class loads and is a Digitavel. A class that can't be loaded ends the loop in the catch,
   * keeping the names added before it.
   */
  public void setAtributosPergunta(String atributos)
  {
    try
    {
      comboExternos.removeAllItems();
      comboExternos.addItem("");

      Class<Digitavel> classDigitavel = Digitavel.class;
      String tmp = StringUtil.getValor(atributos, "exame");
      tmp = StringUtil.getValor(tmp, "pagina");
      tmp = StringUtil.getValor(tmp, "itens");
      tmp = StringUtil.getValor(tmp, "corpo");

      for ( String comp : StringUtil.getListValores(tmp, "componente"))
      {
        tmp = StringUtil.getValor(comp, "atributos");
        // The name comes from the atributos tag, but the class name is read from the component
        // itself.
        if ( classDigitavel.isAssignableFrom(Class.forName(StringUtil.getValor(comp, "tipo"))) )
          comboExternos.addItem(StringUtil.getValor(tmp, "nome"));
      }
    }
    catch (Exception e)
    {
      ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "EditorMapa: 286");
    }
  }

  /*-----------------------------------------------------[ Eventos ]----------------------------------------------------*/

  public void actionPerformed(ActionEvent e)
  {
    try
    {
      // When a combo event fails its branch test (no field selected, or a COMBO_CANCELADO
      // command), it falls through the chain to getDialogo, which returns null, so nothing
      // happens.
      Object o = e.getSource();

      /*------------------[ Seleção de um item do combo ]------------------*/
      if ( o == comboOrigem && resAnteriorSelecionado != null && comboOrigem.getActionCommand().equals(EditorMapa.COMBO_OK) )
      {
        resAnteriorSelecionado.campo = (String) comboOrigem.getSelectedItem();
        return;
      }
      else if ( o == comboExternos && externoSelecionado != null && comboExternos.getActionCommand().equals(EditorMapa.COMBO_OK) )
      {
        externoSelecionado.campo = (String) comboExternos.getSelectedItem();
        return;
      }
      /*----------------[ Inserção de tags no TextPane ]----------------*/
      else if ( o == buttonExpressao || o == buttonBarras || o == buttonResAnterior || o == buttonCampoExterno )
      {
        if ( ultimoTextPane != null )
        {
          String str = "";

          // Each button inserts an empty pair of delimiters that marks a field kind in the map
          // text.
          if ( o == buttonExpressao ) str = "[]";
          else if ( o == buttonBarras ) str = "{}";
          else if ( o == buttonResAnterior ) str = "¿?";
          else str = "¶|";

          int pos = ultimoTextPane.getCaretPosition();

          ultimoTextPane.getDocument().insertString(pos, str, null);
          // Puts the caret between the two delimiters. The caret event this fires runs
          // caretUpdate, which looks up the field at that position.
          ultimoTextPane.setCaretPosition(pos+1);

          // Moves focus to the editor for the new field; focusGained then selects that field at
          // posCursor.
          if ( o == buttonResAnterior ) ScreenUtil.requisitarFoco(comboOrigem);
          else if ( o == buttonCampoExterno ) ScreenUtil.requisitarFoco(comboExternos);
          else ScreenUtil.requisitarFoco(textExpressao);

          ultimoTextPane = null;
        }

        return;
      }
      /*----------------------[ Botões de ação ]----------------------*/
      else if ( o == buttonOk || o == buttonCancelar )
      {
        // ok is set only after validation passes, so when validation fails ok stays false and the
        // dialog stays open for correction. Cancel closes without validating.
        ok = false;
        if ( o == buttonOk && ! validarExpressoes() ) return;
        ok = ( o == buttonOk );
        dispose();
        return;
      }
      /*--------------------------[ Exportar mapa ]--------------------------*/
      else if ( o == buttonExportar )
      {
        JFileChooser fc = ComponenteFactory.novoJFileChooser();
        fc.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de Mapa", "map"));

        if ( fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION )
        {
          // Writes the tagged header and footer or the plain format, whichever fits tipo, to the
          // chosen path with ".map" added if it lacks it.
          StringUtil.escreverArquivoTexto(addExtensao(fc.getSelectedFile().getPath()), this.tipo == EditorMapa.CABECALHO_RODAPE ? getCabecalhoRodape() : getFormato());
        }
        return;
      }
      /*--------------------------[ Importar mapa ]--------------------------*/
      else if ( o == buttonImportar )
      {
        JFileChooser fc = ComponenteFactory.novoJFileChooser();
        fc.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de Mapa", "map"));

        if ( fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION )
        {
          // Reads the whole file. In header and footer mode it is parsed for tags; otherwise it is
          // taken as the format text unchanged.
          String tmp = StringUtil.lerArquivoTexto(fc.getSelectedFile().getPath());
          if ( this.tipo == EditorMapa.CABECALHO_RODAPE ) setCabecalhoRodape(tmp);
          else setFormato(tmp);
        }
        return;
      }
      /*---[ Obtém o nome de um campo do banco da lista de campos e o coloca dentro da expressão ]---*/
      else if ( o == buttonBanco )
      {
        DialogoLista dl = DialogoLista.novaInstancia(this, "Campos do banco");

        dl.setItens(this.campos);
        dl.setVisible(true);

        if ( dl.ok() )
        {
          // Inserts at the caret of textExpressao, that is into whichever expression document is
          // shown at the moment.
          int pos = textExpressao.getCaretPosition();
          textExpressao.getDocument().insertString(pos, dl.getItemSelecionado(), null);
          textExpressao.requestFocus();
        }
        return;
      }
      /*----------------[ Estilos de texto ]----------------*/
      else if ( o == buttonNegrito || o == buttonItalico || o == buttonSublinhado || o == buttonSobrescrito  ||
                o == buttonSubscrito || o == buttonExpandido || o == buttonComprimido || o == buttonOitoLinhas )
      {
        // Nothing happens without a non-empty selection in the last focused main pane, or when
        // either end lies inside a field (contextoCampo).
        if ( ultimoTextPane == null ) return;

        DocumentoMapa doc = (DocumentoMapa) ultimoTextPane.getDocument();
        int start = ultimoTextPane.getSelectionStart();
        int end   = ultimoTextPane.getSelectionEnd();

        if ( start == end || doc.contextoCampo(start) || doc.contextoCampo(end) ) return;

        // This local shadows the field tipo. The codes follow button order and are passed to
        // aplicarAtributo; Sublinhado, for example, gives 2.
        int tipo = 0;
        if ( o == buttonNegrito ) tipo = 0;
        else if ( o == buttonItalico ) tipo = 1;
        else if ( o == buttonSublinhado ) tipo = 2;
        else if ( o == buttonSobrescrito ) tipo = 3;
        else if ( o == buttonSubscrito ) tipo = 4;
        else if ( o == buttonExpandido ) tipo = 5;
        else if ( o == buttonComprimido ) tipo = 6;
        else if ( o == buttonOitoLinhas ) tipo = 7;

        doc.aplicarAtributo(tipo, start, end);

        // Restores the selection, so more styles can be applied to the same range.
        ultimoTextPane.setSelectionStart(start);
        ultimoTextPane.setSelectionEnd(end);

        return;
      }
      /*---------------------[ Abre o diálogo de uma funcao ]---------------------*/
      else
      {
        // The remaining sources are the function buttons. The dialog gets the field names, and on
        // Ok the expression it builds is inserted at the caret of textExpressao.
        DialogoFuncao df;

        if ( ( df = getDialogo(o) ) != null )
        {
          df.setCamposBanco(this.campos);
          df.setVisible(true);

          if ( df.ok() )
          {
            textExpressao.getDocument().insertString(textExpressao.getCaretPosition(), df.getExpressao(), null);
            textExpressao.requestFocus();
          }
          return;
        }
      }
    }
    catch (Exception ex)
    {
      // Any failure in a branch, such as a bad offset thrown by insertString, is reported here and
      // the dialog stays as it is.
      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "EditorMapa: 356");
    }
  }

  /**
   * Registered only on the main panes; the footer pane exists only in CABECALHO_RODAPE mode.
   * Unless an expression is being edited, it rebuilds the lower panel from what lies under the
   * caret, then updates the pane's title with the line and column.
   */
  public void caretUpdate(CaretEvent e)
  {
    try
    {
      JTextPane text = (JTextPane) e.getSource();
      posCursor = text.getCaretPosition();

      if ( ! tratandoExpressao )
      {
        panelExpressao.removeAll();
        // Starts from an empty panel with a blank title, so plain text under the caret leaves the
        // panel empty.
        panelExpressao.setBorder(BorderFactory.createTitledBorder(" "));

        docSelecionado = (DocumentoMapa) text.getDocument();
        StyledDocument sdoc = docSelecionado.getDocumentoExpressao(posCursor);

        if ( sdoc instanceof AbstractEstiloDocumento )
        {
          AbstractEstiloDocumento absDoc = (AbstractEstiloDocumento) sdoc;
          absDoc.setTextComponent(textExpressao);
          textExpressao.setStyledDocument(absDoc);
          panelExpressao.setLayout(borderLayout);
          panelExpressao.add(scrollExpressao, "Center");
          panelExpressao.setBorder(BorderFactory.createTitledBorder("Expressão"));
          absDoc.destacarTokens();
        }

        /*---------------[ recuperar resultados anteriores ]---------------*/
        resAnteriorSelecionado = docSelecionado.getCampoResAnterior(posCursor);

        if ( resAnteriorSelecionado != null )
        {
          panelExpressao.setLayout(null);
          panelExpressao.add(labelOrigem);
          panelExpressao.add(comboOrigem);
          panelExpressao.setBorder(BorderFactory.createTitledBorder("Resultado Anterior"));

          // Picking index 0 first matters: a non-editable JComboBox ignores setSelectedItem for a
          // value not in its list, so a campo that is not listed shows the blank entry and not the
          // previous field's pick.
          comboOrigem.setActionCommand(COMBO_CANCELADO);
          comboOrigem.setSelectedIndex(0);
          comboOrigem.setSelectedItem(resAnteriorSelecionado.campo);
          comboOrigem.setActionCommand(COMBO_OK);
        }

        /*---------------[ recuperar campos externos ]---------------*/
        externoSelecionado = docSelecionado.getCampoExterno(posCursor);

        if ( externoSelecionado != null )
        {
          panelExpressao.setLayout(null);
          panelExpressao.add(labelExterno);
          panelExpressao.add(comboExternos);
          panelExpressao.setBorder(BorderFactory.createTitledBorder("Campos Externos"));

          comboExternos.setActionCommand(COMBO_CANCELADO);
          // Guards the empty case, since setSelectedIndex(0) throws on a combo with no items, and
          // comboExternos stays empty until setAtributosPergunta runs.
          if ( comboExternos.getItemCount() > 0 )
          {
            comboExternos.setSelectedIndex(0);
            comboExternos.setSelectedItem(externoSelecionado.campo);
          }
          comboExternos.setActionCommand(COMBO_OK);
        }

        panelExpressao.revalidate();
        panelExpressao.repaint();
      }

      if ( text.hasFocus() )
      {
        // The first two entries become the "[a,b]" suffix of the title, as in "Rodapé [3,12]".
        int tmp[] = StringUtil.getLinhaColuna(text.getText(), posCursor, 10);

        if ( text == textFormatoCabecalho )
        {
          TitledBorder borda = (TitledBorder) panelFormatoCabecalho.getBorder();
          borda.setTitle((this.tipo == EditorMapa.CABECALHO_RODAPE ? "Cabeçalho " : "Formato ") + "["+tmp[0]+","+tmp[1]+"]");
          panelFormatoCabecalho.repaint();
        }
        else if ( text == textRodape )
        {
          TitledBorder borda = (TitledBorder) panelRodape.getBorder();
          borda.setTitle("Rodapé ["+tmp[0]+","+tmp[1]+"]");
          panelRodape.repaint();
        }
      }
    }
    catch (Exception ex)
    {
      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "EditorMapa: 412");
    }
  }

  /**
   * Focus drives the editing state. A combo selects its field in docSelecionado and shows the
   * formatting group. textExpressao selects the expression field, sets tratandoExpressao and shows
   * the function group. A main pane clears the selection, becomes ultimoTextPane and shows the
   * formatting group.
   */
  public void focusGained(FocusEvent e)
  {
    Object o = e.getSource();

    if ( o == comboOrigem )
    {
      if ( docSelecionado != null ) docSelecionado.selecionarResAnterior(posCursor);
      tratandoExpressao = false;
      habilitarDesabilitar(false);
    }
    else if ( o == comboExternos )
    {
      if ( docSelecionado != null ) docSelecionado.selecionarCampoExterno(posCursor);
      tratandoExpressao = false;
      habilitarDesabilitar(false);
    }
    else if ( o == textExpressao )
    {
      if ( docSelecionado != null )
      {
        tratandoExpressao = true;
        docSelecionado.selecionarCampoExpressao(posCursor);
      }
      habilitarDesabilitar(true);
    }
    else if ( o == textFormatoCabecalho || o == textRodape )
    {
      JTextPane text = (JTextPane) o;
      int pos = text.getCaretPosition();

      if ( docSelecionado != null )
      {
        docSelecionado.removerSelecao();
        // Puts the caret back where the user clicked, in case clearing the selection moved it.
        text.setCaretPosition(pos);
      }
      tratandoExpressao = false;
      ultimoTextPane = text;
      habilitarDesabilitar(false);
    }
  }

  /**
   * Removes the "[line,column]" suffix that caretUpdate added.
   */
  public void focusLost(FocusEvent e)
  {
    if ( e.getSource() instanceof JTextPane )
    {
      JTextPane text = (JTextPane) e.getSource();
      if ( text == textFormatoCabecalho )
      {
        TitledBorder borda = (TitledBorder) panelFormatoCabecalho.getBorder();
        borda.setTitle(this.tipo == EditorMapa.CABECALHO_RODAPE ? "Cabeçalho" : "Formato");
        panelFormatoCabecalho.repaint();
      }
      else if ( text == textRodape )
      {
        TitledBorder borda = (TitledBorder) panelRodape.getBorder();
        borda.setTitle("Rodapé");
        panelRodape.repaint();
      }
    }
  }

  /*----------------------------------------------------[ Validações ]----------------------------------------------------*/

  public boolean validarExpressoes() throws Exception
  {
    Object tmp[] = docFormatoCabecalho.getDocumentos();

    for ( int i=0; i <= tmp.length - 2; i+=2 )
      if ( ! validarDocumento(docFormatoCabecalho, tmp[i+1], (Integer) tmp[i]) ) return false;

    tmp = docRodape.getDocumentos();

    for ( int i=0; i <= tmp.length - 2; i+=2 )
      if ( ! validarDocumento(docRodape, tmp[i+1], (Integer) tmp[i]) ) return false;

    return true;
  }

  /**
   * Entries that are not AbstractEstiloDocumento pass unchecked. A syntax error shows the faulty
   * document in textExpressao, highlights e.pos, selects its field and shows the message; any
   * other exception goes on to actionPerformed.
   */
  private boolean validarDocumento(DocumentoMapa docExp, Object doc, int pos) throws Exception
  {
    if ( doc instanceof AbstractEstiloDocumento )
    {
      AbstractEstiloDocumento adoc = (AbstractEstiloDocumento) doc;

      Sintatico sin = new Sintatico();
      try
      {
        sin.analisar(adoc.getText(0, adoc.getLength()));
      }
      catch (ExpressaoException e)
      {
        if ( docSelecionado != null ) docSelecionado.removerSelecao();
        textExpressao.setDocument(adoc);
        adoc.destacarErro(e.pos);

        adoc.addChangeListener(eventoErro);
        docExp.selecionarCampoExpressao(pos);
        labelErro.setText(" " + e.getMessage());
        textExpressao.setCaretPosition(e.pos);
        textExpressao.requestFocus();
        panelExpressao.revalidate();
        // Later focus events then act on the map document that holds the error.
        docSelecionado = docExp;

        return false;
      }
    }

    return true;
  }

  /*------------------------------------------------------------------------------------------------------------------------*/
  /*                                                   Métodos privados                                                     */
  /*------------------------------------------------------------------------------------------------------------------------*/

  private void habilitarDesabilitar(boolean b)
  {
    buttonBanco.setVisible(b);
    buttonSe.setVisible(b);
    buttonCopia.setVisible(b);
    buttonVazio.setVisible(b);
    buttonZero.setVisible(b);
    buttonExtenso.setVisible(b);
    buttonTamanho.setVisible(b);
    buttonNumero.setVisible(b);
    buttonData.setVisible(b);
    buttonSomaData.setVisible(b);

    buttonExpressao.setVisible(!b);
    buttonBarras.setVisible(!b);
    buttonResAnterior.setVisible(!b);
    buttonCampoExterno.setVisible(!b);
    buttonNegrito.setVisible(!b);
    buttonItalico.setVisible(!b);
    buttonSublinhado.setVisible(!b);
    buttonSobrescrito.setVisible(!b);
    buttonSubscrito.setVisible(!b);
    buttonExpandido.setVisible(!b);
    buttonComprimido.setVisible(!b);
    buttonOitoLinhas.setVisible(!b);
  }

  /**
   * The loop near the end casts every child of panelLeste to JButton and adds this listener, so
   * that panel must hold only buttons. Ok, Cancelar, Exportar and Importar are wired on their own.
   */
  private void iniciar(int tipo)
  {
    JPanel panelAux = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
    this.tipo = tipo;

    Font fonte = new Font("Monospaced", Font.PLAIN, 11);

    setSize(new Dimension(730, tipo == EditorMapa.CABECALHO_RODAPE ? 550 : 490));
    setResizable(false);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(panelArea,"Center");
    getContentPane().add(panelSul,"South");

    panelArea.add(panelCentral,"Center");
    panelArea.add(panelLeste,"East");
    panelArea.add(labelErro,"South");

    panelCentral.add(panelFormatoCabecalho);

    if ( tipo == EditorMapa.CABECALHO_RODAPE )
    {
      textLinhas.setPreferredSize(new Dimension(70, 22));
      textColunas.setPreferredSize(new Dimension(70, 22));

      // Indices 0 to 3 put the line and column fields before the header pane in the flow.
      panelCentral.add(labelLinhas, 0);
      panelCentral.add(textLinhas, 1);
      panelCentral.add(labelColunas, 2);
      panelCentral.add(textColunas, 3);

      textRodape.setFont(fonte);
      textRodape.addFocusListener(this);
      textRodape.addCaretListener(this);

      panelRodape.setBorder(BorderFactory.createTitledBorder("Rodapé"));
      panelRodape.add(new JScrollPane(textRodape), "Center");
      panelRodape.setPreferredSize(new Dimension(580, 140));
      panelCentral.add(panelRodape);
    }

    panelCentral.add(panelExpressao);

    panelLeste.setPreferredSize(new Dimension(120, 10));
    panelLeste.add(buttonBanco);
    panelLeste.add(buttonSe);
    panelLeste.add(buttonCopia);
    panelLeste.add(buttonVazio);
    panelLeste.add(buttonZero);
    panelLeste.add(buttonExtenso);
    panelLeste.add(buttonTamanho);
    panelLeste.add(buttonNumero);
    panelLeste.add(buttonData);
    panelLeste.add(buttonSomaData);

    panelLeste.add(buttonExpressao);
    panelLeste.add(buttonBarras);
    panelLeste.add(buttonResAnterior);
    panelLeste.add(buttonCampoExterno);
    panelLeste.add(buttonNegrito);
    panelLeste.add(buttonItalico);
    panelLeste.add(buttonSublinhado);
    panelLeste.add(buttonSobrescrito);
    panelLeste.add(buttonSubscrito);
    panelLeste.add(buttonExpandido);
    panelLeste.add(buttonComprimido);
    panelLeste.add(buttonOitoLinhas);

    panelSul.add(panelAux, "East");
    panelSul.setBorder(BorderFactory.createEtchedBorder());

    panelAux.add(buttonOk);
    panelAux.add(buttonCancelar);

    // panelAux is reused for a second panel, on the left, that holds export and import.
    panelSul.add(panelAux = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3)), "Center");
    panelAux.add(buttonExportar);
    panelAux.add(buttonImportar);

    panelFormatoCabecalho.add(new JScrollPane(textFormatoCabecalho), "Center");
    panelFormatoCabecalho.setPreferredSize(new Dimension(580, tipo == EditorMapa.FORMATO ? 250 : 140));
    panelFormatoCabecalho.setBorder(BorderFactory.createTitledBorder(tipo == EditorMapa.FORMATO ? "Formato" : "Cabeçalho"));

    panelExpressao.setPreferredSize(new Dimension(580, 140));
    panelExpressao.setBorder(BorderFactory.createTitledBorder(" "));

    textFormatoCabecalho.setFont(fonte);
    textFormatoCabecalho.addFocusListener(this);
    textFormatoCabecalho.addCaretListener(this);

    textExpressao.setFont(fonte);
    textExpressao.addFocusListener(this);

    buttonOk.addActionListener(this);
    buttonCancelar.addActionListener(this);
    buttonExportar.addActionListener(this);
    buttonImportar.addActionListener(this);

    labelErro.setForeground(Color.red);
    labelErro.setPreferredSize(new Dimension(10, 30));
    buttonOk.setMnemonic('O');
    buttonCancelar.setMnemonic('C');

    // Fixed bounds are needed because the combos are shown in panelExpressao under a null layout.
    labelOrigem.setBounds(10, 20, 60, 22);
    comboOrigem.setBounds(70, 20, 160, 22);
    comboOrigem.addFocusListener(this);
    comboOrigem.addActionListener(this);

    labelExterno.setBounds(10, 20, 110, 22);
    comboExternos.setBounds(120, 20, 160, 22);
    comboExternos.addFocusListener(this);
    comboExternos.addActionListener(this);

    Insets margens = new Insets(3, 3, 3, 3);
    Dimension tamanho = new Dimension(110,25);
    Component c[] = panelLeste.getComponents();

    for ( int i=0; i < c.length; i++ )
    {
      JButton b = (JButton) c[i];
      b.setMargin(margens);
      b.setPreferredSize(tamanho);
      b.setHorizontalAlignment(SwingConstants.LEFT);
      b.addActionListener(this);
    }

    habilitarDesabilitar(false);
  }

  /**
   * Maps each function button to its factory code, 0 to 8; any other source gives null.
   */
  private DialogoFuncao getDialogo(Object botao)
  {
    if ( botao == buttonSe )            return DialogoFuncaoFactory.criarDialogoFuncao(0, this);
    if ( botao == buttonCopia )         return DialogoFuncaoFactory.criarDialogoFuncao(1, this);
    if ( botao == buttonVazio )         return DialogoFuncaoFactory.criarDialogoFuncao(2, this);
    if ( botao == buttonZero )          return DialogoFuncaoFactory.criarDialogoFuncao(3, this);
    if ( botao == buttonExtenso )       return DialogoFuncaoFactory.criarDialogoFuncao(4, this);
    if ( botao == buttonTamanho )       return DialogoFuncaoFactory.criarDialogoFuncao(5, this);
    if ( botao == buttonNumero )        return DialogoFuncaoFactory.criarDialogoFuncao(6, this);
    if ( botao == buttonData )          return DialogoFuncaoFactory.criarDialogoFuncao(7, this);
    if ( botao == buttonSomaData )      return DialogoFuncaoFactory.criarDialogoFuncao(8, this);

    return null;
  }

  /**
   * "mapa" becomes "mapa.map" and "x.map" stays as it is. endsWith is case-sensitive, so "x.MAP"
   * becomes "x.MAP.map".
   */
  private String addExtensao(String arquivo)
  {
    if ( arquivo != null && ! arquivo.endsWith(".map") ) arquivo += ".map";
    return arquivo;
  }
}

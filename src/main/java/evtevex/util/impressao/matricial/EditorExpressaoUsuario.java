/*
 * Provides a modal Swing dialog for editing a format text held in a DocumentoMapa, whose embedded
 * items can be expressions, previous-result references or external-field references. Caret moves
 * in the format pane ask the document which item sits at the cursor and rebuild the lower panel to
 * show either an expression editor or a combo box bound to that item. Focus changes tell the
 * document which item to select and switch which side buttons are visible. OK parses every
 * embedded expression and keeps the dialog open on the first error. Callers fill the combos and
 * field list with the setters, then read ok() and getFormato() after it closes.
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
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.StyledDocument;

public class EditorExpressaoUsuario extends JDialog implements ActionListener, FocusListener, CaretListener,DisposeListener{

    /**
     * Action-command flags on the two combos: caretUpdate switches a combo to COMBO_CANCELADO
     * while it changes the selection itself, so actionPerformed ignores those events and only a
     * user choice made under COMBO_OK is written back into the selected Campo.
     */
    private static final String COMBO_OK = "ok";
    private static final String COMBO_CANCELADO = "cancelado";
    /**
     * Shared layout instance; caretUpdate puts panelExpressao back on it after the combo views had
     * switched the panel to a null layout.
     */
    private transient LayoutManager borderLayout = new BorderLayout();
    JPanel panelArea = new JPanel(new BorderLayout());
    JPanel panelCentral = new JPanel(new FlowLayout(FlowLayout.LEFT,3,3));
    JPanel panelLeste = new JPanel(new FlowLayout());
    JPanel panelSul = new JPanel(new BorderLayout());
    JPanel panelFormatoCabecalho = new JPanel(new BorderLayout());
    JPanel panelExpressao = new JPanel(borderLayout);
    /**
     * Document behind the format pane; it holds the embedded items that caretUpdate looks up by
     * position, and getFormato and setFormato read and write its text.
     */
    DocumentoMapa docFormatoCabecalho = new DocumentoMapa(200);
    JTextPane textFormatoCabecalho = ComponenteFactory.novoJTextPane(docFormatoCabecalho);
    /**
     * Its document is swapped in caretUpdate and validarDocumento for the expression document of
     * the item under the cursor or of the item that failed to parse.
     */
    JTextPane textExpressao = ComponenteFactory.novoJTextPane();
    JScrollPane scrollExpressao = new JScrollPane(textExpressao);
    JLabel labelErro = new JLabel();
    JLabel labelOrigem = new JLabel("Origem:");
    JLabel labelExterno = new JLabel("Campo Externo:");
    JComboBox comboOrigem = new JComboBox();
    JComboBox comboExternos  = new JComboBox();
    JButton buttonExpressao = new JButton("Expressão");
    JButton buttonBanco = new JButton("Banco");
    JButton buttonSe = new JButton("Se");
    JButton buttonCopia = new JButton("Copia");
    JButton buttonVazio = new JButton("Vazio");
    JButton buttonZero = new JButton("Zero");
    JButton buttonExtenso = new JButton("Extenso");
    JButton buttonTamanho = new JButton("Tamanho");
    JButton buttonNumero = new JButton("Numero");
    JButton buttonData = new JButton("Data");
    JButton buttonSomaData = new JButton("SomaData");
    JButton buttonOk = new JButton("OK");
    JButton buttonCancelar = new JButton("Cancelar");
    JButton buttonExportar = new JButton("Exportar");
    JButton buttonImportar = new JButton("Importar");
    /**
     * True while the expression pane has focus; caretUpdate then leaves the lower panel as it is
     * instead of rebuilding it.
     */
    private boolean tratandoExpressao;
    private boolean ok = false;
    /**
     * Last caret position seen in the format pane; focusGained uses it to tell the document which
     * item to select.
     */
    private int posCursor;
    private DocumentoMapa docSelecionado;
    /**
     * The Campo at the cursor when a combo is shown; actionPerformed writes the chosen combo item
     * into its campo field.
     */
    private transient Campo resAnteriorSelecionado;
    private transient Campo    externoSelecionado;
    private String[] campos = new String[0];
    /**
     * Set when the format pane gains focus and cleared after the Expressão button inserts into it,
     * so a second click does nothing until the format pane is focused again.
     */
    private JTextPane ultimoTextPane;

    /**
     * One-shot listener attached to a document that failed to parse: its first change clears the
     * error label and the listener removes itself, so later edits do no extra work.
     */
    private ChangeListener eventoErro = new ChangeListener()
    {
        public void stateChanged(ChangeEvent e)
    {
        AbstractEstiloDocumento doc = (AbstractEstiloDocumento)e.getSource();
        doc.removeChangeListener(this);
        labelErro.setText("");
    }

    };

    /**
     * Picks the constructor by the owner's type; any owner that is not a Frame is cast to Dialog,
     * so other component types raise ClassCastException.
     */
    public static EditorExpressaoUsuario novaInstancia(Object pai){

        if (pai instanceof Frame)
            return new EditorExpressaoUsuario((Frame)pai,"Editor de mapa",true);
        return new EditorExpressaoUsuario((Dialog)pai,"Editor de mapa",true);
    }

    public EditorExpressaoUsuario(Frame pai,String titulo,boolean modal) {
        super(pai,titulo, modal);
        // Only a Laboratorio owner gets this dialog registered as a dispose listener; other frames
        // and Dialog owners do not.
        if (pai instanceof Laboratorio)
            ((Laboratorio)pai).addDisposeListener(this);
        iniciar();
        ScreenUtil.centralizar(this);
    }

    public EditorExpressaoUsuario(Dialog pai, String titulo, boolean modal) {

        super(pai,titulo,modal);
        iniciar();
        ScreenUtil.centralizar(this);

    }


    public boolean ok(){
        return ok;
    }

    /**
     * The array is kept by reference and passed to StringUtil.ordenar; the Banco button and every
     * function dialog receive this same array.
     */
    public void setCampoDoBanco(String[] campoBanco){
        campos = campoBanco;
        StringUtil.ordenar(campos);
    }

    public String getFormato(){
        return docFormatoCabecalho.getTexto();
    }

    /**
     * If the text contains "[" but no "2!" anywhere, every "[" becomes "[2!"; for example "Nome:
     * [x]" becomes "Nome: [2!x]", while text that already holds "2!" is stored unchanged.
     */
    public void setFormato(String formato){
        if (formato.contains("[") && !formato.contains("2!"))
            formato = formato.replace("[","[2!");
        docFormatoCabecalho.setTexto(formato);
    }

    /**
     * Fills the origin combo with an empty entry, then "dataResultado", then the name of each
     * component whose atributos mark resultadoAnterior as true. Names are found by walking the
     * nested values exame, pagina, itens, corpo and each componente. On any exception the error is
     * shown and the combo keeps whatever was added so far.
     */
    public void setAtributosExame(String atributos) {

        try{
            comboOrigem.removeAllItems();
            comboOrigem.addItem("");
            comboOrigem.addItem("dataResultado");
            String tmp = StringUtil.getValor(atributos,"exame");
            tmp = StringUtil.getValor(tmp,"pagina");
            tmp = StringUtil.getValor(tmp,"itens");
            tmp = StringUtil.getValor(tmp,"corpo");
            List<String> lista = StringUtil.getListValores(tmp,"componente");
            for (String comp:lista){
                tmp = StringUtil.getValor(comp, "atributos");
                if (StringUtil.getBoolean(tmp, "resultadoAnterior"))
                    comboOrigem.addItem(StringUtil.getValor(tmp, "nome"));
            }
        } catch(Exception e){
            ErrorLogger.mostraMensagem(this,e.getMessage(),e.getStackTrace(),"EditorExpressaoUsuario:");
        }

    }

    /**
     * Fills the external-field combo with an empty entry and then the name of each component whose
     * tipo names a class that is Digitavel or a subtype of it.
     */
    public void setAtributosPergunta(String atributos) {
        try {
            comboExternos.removeAllItems();
            comboExternos.addItem("");
            Class classDigitavel = Digitavel.class;
            String tmp = StringUtil.getValor(atributos, "exame");
            tmp = StringUtil.getValor(tmp, "pagina");
            tmp = StringUtil.getValor(tmp, "itens");
            tmp = StringUtil.getValor(tmp, "corpo");
            List<String> lista = StringUtil.getListValores(tmp, "componente");
            for (String comp : lista) {
                tmp = StringUtil.getValor(comp, "atributos");
                // Class.forName throws for an unknown type name, which ends the loop, so
                // components after it are not listed.
                if (classDigitavel.isAssignableFrom(Class.forName(StringUtil.getValor(comp, "tipo"))))
                    comboExternos.addItem(StringUtil.getValor(tmp, "nome"));
            }
        } catch(Exception e){
            ErrorLogger.mostraMensagem(this,e.getMessage(),e.getStackTrace(),"EditorExpressaoUsuario:");
        }
    }

    public void actionPerformed(ActionEvent e) {
        try {
            Object o = e.getSource();
            // Combo events count only under COMBO_OK; events raised while caretUpdate sets the
            // selection fall through to getDialogo, which returns null for a combo, so nothing
            // happens.
            if (o == comboOrigem && resAnteriorSelecionado != null &&  comboOrigem.getActionCommand().equals(COMBO_OK))
                resAnteriorSelecionado.campo = (String) comboOrigem.getSelectedItem();
            else if (o == comboExternos && externoSelecionado != null &&  comboExternos.getActionCommand().equals(COMBO_OK))
                externoSelecionado.campo = (String) comboExternos.getSelectedItem();
            else if (o == buttonExpressao){
                // Inserts "[]" at the caret of the format pane and puts the caret between the
                // brackets: with the caret at 5, the text goes to 5 and 6 and the caret lands on
                // 6.
                if (ultimoTextPane != null){
                    String texto = "[]";
                    int pos = ultimoTextPane.getCaretPosition();
                    ultimoTextPane.getDocument().insertString(pos, texto, null);
                    ultimoTextPane.setCaretPosition(pos+1);
                    ScreenUtil.requisitarFoco(textExpressao);
                    ultimoTextPane = null;
                }
            } else if (o == buttonOk || o == buttonCancelar) {
                // Cancel closes without validating. OK closes only when every expression parses;
                // otherwise the dialog stays open on the error and ok stays false.
                ok = o == buttonOk && validarExpressoes();
                if (ok || o == buttonCancelar)
                    dispose();
            }else if (o == buttonExportar){
                // Saves the current format text, with ".map" appended to the chosen path when it
                // is missing.
                JFileChooser fc = ComponenteFactory.novoJFileChooser();
                fc.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de Mapa","map"));
                if(fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
                    StringUtil.escreverArquivoTexto(addExtensao(fc.getSelectedFile().getPath()),getFormato());
            }else if (o == buttonImportar){
                JFileChooser fc = ComponenteFactory.novoJFileChooser();
                fc.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de Mapa","map"));
                if(fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                    // Imported text goes through setFormato, so the same "[" to "[2!" rewrite
                    // applies to files.
                    setFormato(StringUtil.lerArquivoTexto(fc.getSelectedFile().getPath()));
                }
            } else if (o == buttonBanco){
                // Shows the sorted field list and, if one is chosen, inserts its name at the caret
                // of the expression pane.
                DialogoLista dl = DialogoLista.novaInstancia(this,"Campos do banco");
                dl.setItens(campos);
                dl.setVisible(true);
                if (dl.ok()){
                    int pos = textExpressao.getCaretPosition();
                    textExpressao.getDocument().insertString(pos,dl.getItemSelecionado(),null);
                    textExpressao.requestFocus();
                }
            } else {
                // Each function button opens its dialog from getDialogo; a confirmed dialog's
                // expression text is inserted at the expression caret.
                DialogoFuncao df = null;
                if ((df = getDialogo(o)) != null) {
                    df.setCamposBanco(campos);
                    df.setVisible(true);
                    if (df.ok()) {
                        textExpressao.getDocument().insertString(textExpressao.getCaretPosition(),
                                df.getExpressao(), null);
                        textExpressao.requestFocus();
                    }
                }
            }
        }catch(Exception ex){
            ErrorLogger.mostraMensagem(this,ex.getMessage(),ex.getStackTrace(),"EditorExpressaoUsuario:");
        }
    }

    /**
     * Registered only on the format pane. It records the caret, then, unless an expression is
     * being edited, clears the lower panel and asks the document for the item at that position; an
     * expression document is bound to the expression pane, while previous-result and external
     * items show their combo instead.
     */
    public void caretUpdate(CaretEvent e) {
        try {
            JTextPane text = (JTextPane) e.getSource();
            posCursor = text.getCaretPosition();
            if (!tratandoExpressao) {
                panelExpressao.removeAll();
                panelExpressao.setBorder(BorderFactory.createTitledBorder(" "));
                docSelecionado = (DocumentoMapa) text.getDocument();
                StyledDocument sdoc = docSelecionado.getDocumentoExpressao(posCursor);
                if (sdoc instanceof AbstractEstiloDocumento) {
                    AbstractEstiloDocumento absDoc = (AbstractEstiloDocumento) sdoc;
                    absDoc.setTextComponent(textExpressao);
                    textExpressao.setStyledDocument(absDoc);
                    panelExpressao.setLayout(borderLayout);
                    panelExpressao.add(scrollExpressao, BorderLayout.CENTER);
                    panelExpressao.setBorder(BorderFactory.createTitledBorder("Expressão"));
                    absDoc.destacarTokens();

                }
                // Combo views use a null layout, relying on the fixed bounds given to the label
                // and combo in iniciar.
                if ((resAnteriorSelecionado = docSelecionado.getCampoResAnterior(posCursor)) != null) {
                    panelExpressao.setLayout(null);
                    panelExpressao.add(labelOrigem);
                    panelExpressao.add(comboOrigem);
                    panelExpressao.setBorder(BorderFactory.createTitledBorder("Resultado Anterior"));
                    comboOrigem.setActionCommand(COMBO_CANCELADO);
                    // Index 0 is chosen first because setSelectedItem on a non-editable combo
                    // leaves the selection unchanged when the value is not in the list, so an
                    // unknown campo shows the empty entry instead of a stale one.
                    comboOrigem.setSelectedIndex(0);
                    comboOrigem.setSelectedItem(resAnteriorSelecionado.campo);
                    comboOrigem.setActionCommand(COMBO_OK);
                }

                if ((externoSelecionado = docSelecionado.getCampoExterno(posCursor)) != null) {
                    panelExpressao.setLayout(null);
                    panelExpressao.add(labelExterno);
                    panelExpressao.add(comboExternos);
                    panelExpressao.setBorder(BorderFactory.createTitledBorder("Campos Externos"));
                    comboExternos.setActionCommand(COMBO_CANCELADO);
                    // setSelectedIndex(0) throws on an empty combo, so the selection is only set
                    // when there are items.
                    if (comboExternos.getItemCount() > 0) {
                        comboExternos.setSelectedIndex(0);
                        comboExternos.setSelectedItem(externoSelecionado.campo);
                    }
                    comboExternos.setActionCommand(COMBO_OK);
                }
                panelExpressao.revalidate();
                panelExpressao.repaint();
            }
            // The border title shows the line and column of the caret only while the format pane
            // has focus; focusLost resets it to "Formato".
            if (text.hasFocus()) {
                int[] tmp = StringUtil.getLinhaColuna(text.getText(), posCursor, 10);
                if (text == textFormatoCabecalho) {
                    TitledBorder borda = (TitledBorder) panelFormatoCabecalho.getBorder();
                    borda.setTitle("Formato [" + tmp[0] + "," + tmp[1] + "]");
                    panelFormatoCabecalho.repaint();
                }
            }
        }catch(Exception ex){
            ErrorLogger.mostraMensagem(this,ex.getMessage(),ex.getStackTrace(),"EditorExpressaoUsuario:");
        }
    }

    /**
     * Each focus target tells the document what to select at the last caret position and sets
     * which side buttons show: function buttons for the expression pane, only the Expressão button
     * for the combos and the format pane.
     */
    public void focusGained(FocusEvent e) {
        Object o = e.getSource();
        if (o == comboOrigem){
            if(docSelecionado != null)
                docSelecionado.selecionarResAnterior(posCursor);
            tratandoExpressao = false;
            habilitarDesabilitar(false);
        } else if (o == comboExternos){
            if(docSelecionado != null)
                docSelecionado.selecionarCampoExterno(posCursor);
            tratandoExpressao = false;
            habilitarDesabilitar(false);
        } else if (o == textExpressao) {
            if(docSelecionado != null) {
                // Set before the selection call, so any caret event that call causes in the format
                // pane skips the panel rebuild and the expression being edited stays in place.
                tratandoExpressao = true;
                docSelecionado.selecionarCampoExpressao(posCursor);
            }
            habilitarDesabilitar(true);
        } else if(o == textFormatoCabecalho){
            JTextPane text = (JTextPane) o;
            // The caret is saved before the selection is removed and restored afterwards, so the
            // user's click position is kept.
            int pos = text.getCaretPosition();
            if(docSelecionado != null) {
                docSelecionado.removerSelecao();
                text.setCaretPosition(pos);
            }
            tratandoExpressao = false;
            ultimoTextPane = text;
            habilitarDesabilitar(false);
        }
    }

    public void focusLost(FocusEvent e) {
        if (e.getSource() instanceof JTextPane){
            JTextPane text = (JTextPane) e.getSource();
            if(text == textFormatoCabecalho){
                TitledBorder borda = (TitledBorder) panelFormatoCabecalho.getBorder();
                borda.setTitle("Formato");
                panelFormatoCabecalho.repaint();
            }
        }
    }

    /**
     * getDocumentos returns a flat array of alternating position and document; for [5, docA, 20,
     * docB] docA is checked at 5, then docB at 20. Checking stops at the first failure, and a
     * trailing unpaired element is skipped.
     */
    public boolean validarExpressoes()throws Exception {

        Object[] tmp = docFormatoCabecalho.getDocumentos();

        // pares (posicao, documento)
        for (int i = 0; i <= tmp.length - 2; i = i + 2)
            if(!validarDocumento(docFormatoCabecalho,tmp[i + 1],(Integer)tmp[i]))
                return false;
        return true;
    }

    /**
     * Entries that are not AbstractEstiloDocumento always pass. On a parse error the failing
     * document is loaded into the expression pane, its error position is highlighted and the caret
     * placed there, the item is selected in the format document, the message goes to the red
     * label, and eventoErro clears that label on the next edit.
     */
    private boolean validarDocumento(DocumentoMapa docExp,Object doc, int pos) throws Exception {

        if (doc instanceof AbstractEstiloDocumento) {
            AbstractEstiloDocumento adoc = (AbstractEstiloDocumento) doc;
            Sintatico sin = new Sintatico();
            try {
                sin.analisar(adoc.getText(0, adoc.getLength()));
            } catch (ExpressaoException e) {
                if (docSelecionado != null)
                    docSelecionado.removerSelecao();
                textExpressao.setDocument(adoc);
                adoc.destacarErro(e.pos);
                adoc.addChangeListener(eventoErro);
                docExp.selecionarCampoExpressao(pos);
                labelErro.setText(" " + e.getMessage());
                textExpressao.setCaretPosition(e.pos);
                textExpressao.requestFocus();
                panelExpressao.revalidate();
                // Remembered so the next failure or focus change can remove this selection before
                // another is made.
                docSelecionado = docExp;
                return false;
            }
        }
        return true;
    }

    /**
     * The function buttons show only while the expression pane has focus, and the Expressão button
     * shows only when it does not.
     */
    private void habilitarDesabilitar(boolean focoExpressao){

        buttonBanco.setVisible(focoExpressao);
        buttonSe.setVisible(focoExpressao);
        buttonCopia.setVisible(focoExpressao);
        buttonVazio.setVisible(focoExpressao);
        buttonZero.setVisible(focoExpressao);
        buttonExtenso.setVisible(focoExpressao);
        buttonTamanho.setVisible(focoExpressao);
        buttonNumero.setVisible(focoExpressao);
        buttonData.setVisible(focoExpressao);
        buttonSomaData.setVisible(focoExpressao);
        buttonExpressao.setVisible(!focoExpressao);
    }

    /**
     * Builds the layout, sizes and listeners. Only the format pane gets a caret listener; both
     * panes and both combos get focus listeners.
     */
    private void iniciar(){

        JPanel panelAux  = new JPanel(new FlowLayout(FlowLayout.RIGHT,3,3));
        Font fonte = new Font("Monospaced",Font.PLAIN,11);

        setSize(new Dimension(730,590));
        setResizable(false);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panelArea,BorderLayout.CENTER);
        getContentPane().add(panelSul, BorderLayout.SOUTH);
        panelArea.add(panelCentral, BorderLayout.CENTER);
        panelArea.add(panelLeste,BorderLayout.EAST);
        panelArea.add(labelErro,BorderLayout.SOUTH);
        panelCentral.add(panelFormatoCabecalho);
        panelCentral.add(panelExpressao);
        panelLeste.setPreferredSize(new Dimension(120,10));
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
        panelSul.add(panelAux, BorderLayout.EAST);
        panelSul.setBorder(BorderFactory.createEtchedBorder());
        panelAux.add(buttonOk);
        panelAux.add(buttonCancelar);
        // panelAux is reused for a second, left-aligned panel holding Exportar and Importar, while
        // OK and Cancelar stay on the right.
        panelAux = new JPanel(new FlowLayout(FlowLayout.LEFT,3,3));
        panelSul.add(panelAux,BorderLayout.CENTER);
        panelAux.add(buttonExportar);
        panelAux.add(buttonImportar);
        panelFormatoCabecalho.add(new JScrollPane(textFormatoCabecalho), BorderLayout.CENTER);
        panelFormatoCabecalho.setPreferredSize(new Dimension(580,250));
        panelFormatoCabecalho.setBorder(BorderFactory.createTitledBorder("Formato"));
        panelExpressao.setPreferredSize(new Dimension(580,140));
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
        labelErro.setPreferredSize(new Dimension(10,30));

        buttonOk.setMnemonic('O');
        buttonCancelar.setMnemonic('C');
        // Fixed bounds used once caretUpdate puts panelExpressao on a null layout.
        labelOrigem.setBounds(10,20,60,22);
        comboOrigem.setBounds(70,20,160,22);
        comboOrigem.addFocusListener(this);
        comboOrigem.addActionListener(this);
        labelExterno.setBounds(10,20,110,22);
        comboExternos.setBounds(120,20,160,22);
        comboExternos.addFocusListener(this);
        comboExternos.addActionListener(this);

        Insets margens = new Insets(3,3,3,3);
        Dimension tamanho = new Dimension(110,25);
        Component componentes[] = panelLeste.getComponents();

        // Every component in panelLeste is cast to JButton; this loop is also where the function
        // buttons and the Expressão button get this dialog as action listener, so a non-button
        // added there would throw ClassCastException.
        for (int i=0;i < componentes.length;i++){
            JButton botao = (JButton)componentes[i];
            botao.setMargin(margens);
            botao.setPreferredSize(tamanho);
            botao.setHorizontalAlignment(SwingConstants.LEFT);
            botao.addActionListener(this);
        }
        // Starts with the function buttons hidden, as no expression has focus yet.
        habilitarDesabilitar(false);
    }

    /**
     * Maps each function button to a fixed factory index from 0 to 8; any other source returns
     * null, which actionPerformed treats as nothing to do.
     */
    private DialogoFuncao getDialogo(Object botao) {
        if (botao == buttonSe)
            return DialogoFuncaoFactory.criarDialogoFuncao(0,this);
        else if (botao == buttonCopia)
            return DialogoFuncaoFactory.criarDialogoFuncao(1,this);
        else if (botao == buttonVazio)
            return DialogoFuncaoFactory.criarDialogoFuncao(2,this);
        else if (botao == buttonZero)
            return DialogoFuncaoFactory.criarDialogoFuncao(3,this);
        else if (botao == buttonExtenso)
            return DialogoFuncaoFactory.criarDialogoFuncao(4,this);
        else if (botao == buttonTamanho)
            return DialogoFuncaoFactory.criarDialogoFuncao(5,this);
        else if (botao == buttonNumero)
            return DialogoFuncaoFactory.criarDialogoFuncao(6,this);
        else if (botao == buttonData)
            return DialogoFuncaoFactory.criarDialogoFuncao(7,this);
        else if (botao == buttonSomaData)
            return DialogoFuncaoFactory.criarDialogoFuncao(8,this);
        return null;
    }

    /**
     * Appends ".map" unless the path already ends with it, so "a.txt" becomes "a.txt.map"; a null
     * path is returned unchanged.
     */
    private String addExtensao(String arquivo){
        if(arquivo != null && !arquivo.endsWith(".map"))
            arquivo +=".map";
        return arquivo;
    }

}

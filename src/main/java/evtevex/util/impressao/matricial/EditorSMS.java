/*
 * A modal dialog for editing a map format text held in a DocumentoMapa, with a lower panel that
 * changes as the caret moves through the format pane. When the caret is on a piece of the format,
 * that panel shows one of three things: an expression editor with highlighted tokens, an origin
 * combo for a previous-result field, or a combo for an external field. The side buttons insert
 * function calls or bank field names into the expression pane. docSelecionado and posCursor tie
 * the focused piece to the format document. Callers build it with novaInstancia, set the bank
 * fields, attributes and format, show it, then read ok() and getFormato().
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
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.StyledDocument;

@SuppressWarnings("unchecked")
public class EditorSMS extends JDialog implements ActionListener, FocusListener, CaretListener, DisposeListener {
	/**
	 * Used as the combo's action command to tell user picks (COMBO_OK) from selections made in
	 * code (COMBO_CANCELADO), which actionPerformed ignores.
	 */
	private static final String COMBO_OK = "ok";
	private static final String COMBO_CANCELADO = "cancelado";
	
	/**
	 * Kept in a field because panelExpressao switches between this layout (expression editor) and
	 * a null layout (combos placed with setBounds).
	 */
	private transient LayoutManager borderLayout  = new BorderLayout();

	JPanel panelArea = new JPanel(new BorderLayout());
	JPanel panelCentral = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3));
	JPanel panelLeste = new JPanel(new FlowLayout());
	JPanel panelSul = new JPanel(new BorderLayout());
	JPanel panelFormatoCabecalho = new JPanel(new BorderLayout());
	JPanel panelExpressao  = new JPanel(borderLayout);
	
	DocumentoMapa docFormatoCabecalho = new DocumentoMapa();

	JTextPane textFormatoCabecalho  = ComponenteFactory.novoJTextPane(docFormatoCabecalho);
	JTextPane textExpressao  = ComponenteFactory.novoJTextPane();
	JScrollPane scrollExpressao = new JScrollPane(textExpressao);
	JLabel labelErro = new JLabel();
	JLabel labelOrigem = new JLabel("Origem:");
	JLabel labelExterno = new JLabel("Campo Externo:");
	JComboBox comboOrigem = new JComboBox();
	JComboBox comboExternos = new JComboBox();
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
	 * Set while the expression pane has focus so caret events on the format pane do not rebuild
	 * the lower panel under the user.
	 */
	private boolean tratandoExpressao;
	private boolean ok = false;
	private int posCursor;
	private DocumentoMapa docSelecionado;
	private transient Campo resAnteriorSelecionado;
	private transient Campo externoSelecionado;
	private String [] campos = new String[0];
	/**
	 * Set only when the format pane gains focus and cleared after one use of the Expressão button,
	 * so that button inserts only after the format pane is refocused.
	 */
	private JTextPane ultimoTextPane;

	/**
	 * Returns null when the parent is neither a Frame nor a Dialog, so callers must check the
	 * result before use.
	 */
	public static EditorSMS novaInstancia(Object pai){
		EditorSMS editor = null;
		if (pai instanceof Frame){
			editor = new EditorSMS((Frame)pai, "Editor de mapa", true);
		}else if (pai instanceof Dialog){
			editor = new EditorSMS((Dialog)pai, "Editor de mapa", true);
		}
		return editor;
	}
	
	public EditorSMS(Frame pai, String titulo, boolean modal) {
		super(pai, titulo, modal);
		// Only a Frame parent that is a Laboratorio gets this dialog registered as a dispose
		// listener; the Dialog constructor registers nothing.
		if (pai instanceof Laboratorio){
			((Laboratorio)pai).addDisposeListener(this);
		}
		iniciar();
		ScreenUtil.centralizar(this);
	}
	
	public EditorSMS(Dialog pai, String titulo, boolean modal) {
		super(pai, titulo, modal);
		iniciar();
		ScreenUtil.centralizar(this);
	}

	/**
	 * Verifica se o formulário terminou com o botão OK(TRUE) ou
	 * com o botão CANCELAR(FALSE).
	 */
	public boolean ok()
	{
		return ok;
	}

	/**
	 * Seta os nomes de todos os campos pertencentes ao banco.
	 * @param campoBanco 
	 */
	public void setCampoDoBanco(String [] campoBanco)
	{
		// The array given is the one kept and ordered, and it feeds both the Banco list and every
		// function dialog.
		this.campos = campoBanco;
		StringUtil.ordenar(this.campos);
	}
	
	public String getFormato(){
		return docFormatoCabecalho.getTexto();
	}
	
	public void setFormato(String formato){
		// When the text has a "[" but no "2!", every "[" becomes "[2!"; for example "a[b]" becomes
		// "a[2!b]", while text already holding "2!" is left untouched.
		if (formato.contains("[") && ! formato.contains("2!")){
			formato = formato.replace("[", "[2!");
		}
		docFormatoCabecalho.setTexto(formato);
	}
	
	public void setAtributosExame(String atributos){
		try{
			// The combo always restarts with an empty entry and "dataResultado", then adds the
			// name of each component under exame/pagina/itens/corpo whose attributes set
			// resultadoAnterior.
			comboOrigem.removeAllItems();
			comboOrigem.addItem("");
			comboOrigem.addItem("dataResultado");
			String tmp = StringUtil.getValor(atributos, "exame");
			tmp = StringUtil.getValor(tmp, "pagina");
			tmp = StringUtil.getValor(tmp, "itens");
			tmp = StringUtil.getValor(tmp, "corpo");
			java.util.List<String> complst = StringUtil.getListValores(tmp, "componente");
			for (String comp : complst) {
				tmp = StringUtil.getValor(comp, "atributos");
				if (StringUtil.getBoolean(tmp, "resultadoAnterior")){
					comboOrigem.addItem(StringUtil.getValor(tmp, "nome"));
				}
			}
		}catch(Exception e){
			// Any failure while reading the attributes is shown to the user, and the combo keeps
			// the items added before it.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),"EditorSMS: 269");
		}
	}
	
	public void setAtributosPergunta(String atributos){
		try{
			comboExternos.removeAllItems();
			comboExternos.addItem("");
			// A component is listed only when the class named by its tipo is a Digitavel or a
			// subtype; a tipo that cannot be loaded throws, which ends the scan at that component.
			Class classDigitavel = Digitavel.class;
			String tmp = StringUtil.getValor(atributos, "exame");
			tmp = StringUtil.getValor(tmp, "pagina");
			tmp = StringUtil.getValor(tmp, "itens");
			tmp = StringUtil.getValor(tmp, "corpo");
			java.util.List<String> complst = StringUtil.getListValores(tmp, "componente");
			for (String comp : complst) {
				tmp = StringUtil.getValor(comp, "atributos");
				if (classDigitavel.isAssignableFrom(Class.forName(StringUtil.getValor(comp, "tipo")))){
					comboExternos.addItem(StringUtil.getValor(tmp, "nome"));
				}
			}
		}catch(Exception e){
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),"EditorSMS: 286");
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		try{
			Object o = e.getSource();
			// Combo events count only while a matching field is selected and the action command is
			// COMBO_OK, so the programmatic selection in caretUpdate never overwrites the field.
			if (o == comboOrigem && resAnteriorSelecionado != null && comboOrigem.getActionCommand().equals(COMBO_OK)){
				resAnteriorSelecionado.campo = (String)comboOrigem.getSelectedItem();
			}else if (o == comboExternos && externoSelecionado != null && comboExternos.getActionCommand().equals(COMBO_OK)){
				externoSelecionado.campo = (String)comboExternos.getSelectedItem();
			}else if (o == buttonExpressao){
				if (ultimoTextPane != null){
					// Inserts "[]" and puts the caret between the brackets; with the caret at 4
					// the text goes in at 4 and 5 and the caret moves to 5.
					String texto = "[]";
					int pos = ultimoTextPane.getCaretPosition();
					ultimoTextPane.getDocument().insertString(pos, texto, null);
					ultimoTextPane.setCaretPosition(pos+1);
					ScreenUtil.requisitarFoco(textExpressao);
					ultimoTextPane = null;
				}
			}else if(o == buttonOk || o == buttonCancelar){
				// ok is true only when OK is pressed and validation passes, so a failed OK leaves
				// the dialog open with the error shown.
				ok = o == buttonOk && validarExpressoes();
				if(ok || o == buttonCancelar) {dispose();}
			}else if (o == buttonExportar){
				JFileChooser fc = ComponenteFactory.novoJFileChooser();
				fc.setFileFilter(ComponenteFactory.novoFileFilter ("Arquivo de Mapa","map"));
				if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION){
					// The file name gets ".map" appended unless it already ends with it, and the
					// whole format text is written.
					StringUtil.escreverArquivoTexto(addExtensao(fc.getSelectedFile().getPath()), getFormato());
				}
			}else if (o == buttonImportar){
				JFileChooser fc = ComponenteFactory.novoJFileChooser();
				fc.setFileFilter(ComponenteFactory.novoFileFilter ("Arquivo de Mapa","map"));
				if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
					String tmp = StringUtil.lerArquivoTexto(fc.getSelectedFile().getPath());
					// Imported text goes through setFormato, so it gets the same "[2!" rewrite as
					// any format set in code.
					setFormato(tmp);
				}
			}else if (o == buttonBanco){
				DialogoLista dl = DialogoLista.novaInstancia(this, "Campos do banco");
				dl.setItens(campos);
				dl.setVisible(true);
				if (dl.ok()){
					int pos = textExpressao.getCaretPosition();
					// The chosen bank field name is inserted at the caret of the expression pane,
					// not of the format pane.
					textExpressao.getDocument().insertString(pos, dl.getItemSelecionado(), null);
					textExpressao.requestFocus();
				}
			}else{
				DialogoFuncao df;
				// getDialogo returns null for any source without a function dialog, so other
				// events fall through and do nothing.
				if ((df = getDialogo(o)) != null){
					df.setCamposBanco(campos);
					df.setVisible(true);
					if (df.ok()){
						textExpressao.getDocument().insertString(textExpressao.getCaretPosition(), df.getExpressao(), null);
						textExpressao.requestFocus();
					}
				}
			}
		}catch(Exception ex){
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),"EditorSMS: 356");
		}
	}

	/**
	 * Only the format pane is registered for caret events; the caret position decides which piece
	 * of the format the lower panel edits.
	 */
	public void caretUpdate(CaretEvent e){
		try{
			JTextPane text = (JTextPane)e.getSource();
			posCursor = text.getCaretPosition();
			if (!tratandoExpressao){
				panelExpressao.removeAll();
				// The panel is cleared and given a blank title first, so a caret on plain text
				// leaves it empty.
				panelExpressao.setBorder(BorderFactory.createTitledBorder(" "));
				docSelecionado = (DocumentoMapa)text.getDocument();
				StyledDocument sdoc = docSelecionado.getDocumentoExpressao(posCursor);
				if (sdoc instanceof AbstractEstiloDocumento){
					AbstractEstiloDocumento absDoc = (AbstractEstiloDocumento)sdoc;
					absDoc.setTextComponent(textExpressao);
					textExpressao.setStyledDocument(absDoc);
					// With an expression under the caret, the shared document is attached to
					// textExpressao, so edits there change the format document's expression
					// directly.
					panelExpressao.setLayout(borderLayout);
					panelExpressao.add(scrollExpressao, BorderLayout.CENTER);
					panelExpressao.setBorder(BorderFactory.createTitledBorder("Expressão"));
					absDoc.destacarTokens();
				}
				resAnteriorSelecionado = docSelecionado.getCampoResAnterior(posCursor);
				if (resAnteriorSelecionado != null){
					// The combos use absolute bounds set in iniciar, so the panel drops its layout
					// manager while showing them.
					panelExpressao.setLayout(null);
					panelExpressao.add(labelOrigem);
					panelExpressao.add(comboOrigem);
					panelExpressao.setBorder(BorderFactory.createTitledBorder("Resultado Anterior"));
					// The command is switched to COMBO_CANCELADO around these calls so the action
					// events they fire are ignored. Index 0 is selected first, so a field value
					// missing from the list leaves the empty entry shown.
					comboOrigem.setActionCommand(COMBO_CANCELADO);
					comboOrigem.setSelectedIndex(0);
					comboOrigem.setSelectedItem(resAnteriorSelecionado.campo);
					comboOrigem.setActionCommand(COMBO_OK);
				}
				externoSelecionado = docSelecionado.getCampoExterno(posCursor);
				if (externoSelecionado != null){
					panelExpressao.setLayout(null);
					panelExpressao.add(labelExterno);
					panelExpressao.add(comboExternos);
					panelExpressao.setBorder(BorderFactory.createTitledBorder("Campos Externos"));
					comboExternos.setActionCommand(COMBO_CANCELADO);
					// comboExternos is empty until setAtributosPergunta runs, and selecting index
					// 0 on an empty combo would throw.
					if (comboExternos.getItemCount() > 0){
						comboExternos.setSelectedIndex(0);
						comboExternos.setSelectedItem(externoSelecionado.campo);
					}
					comboExternos.setActionCommand(COMBO_OK);
				}
				panelExpressao.revalidate();
				panelExpressao.repaint();
			}
			if (text.hasFocus()){
				// While the format pane has focus its border title shows the caret's line and
				// column, for example "Formato [3,12]"; focusLost puts back the plain title.
				int tmp[] = StringUtil.getLinhaColuna(text.getText(), posCursor, 10);
				if (text == textFormatoCabecalho){
					TitledBorder borda = (TitledBorder)panelFormatoCabecalho.getBorder();
					borda.setTitle("Formato [" + tmp[0] + "," + tmp[1] + "]");
					panelFormatoCabecalho.repaint();
				}
			}
		}catch(Exception ex){
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(),"EditorSMS: 412");
		}
	}

	public void focusGained(FocusEvent e) {
		Object o = e.getSource();
		if (o == comboOrigem){
			// Focusing a combo selects the matching piece in the format document at the last caret
			// position and shows the Expressão button again.
			if (docSelecionado != null){docSelecionado.selecionarResAnterior(posCursor);}
			tratandoExpressao = false;
			habilitarDesabilitar(false);
		}else if (o == comboExternos){
			if (docSelecionado != null){docSelecionado.selecionarCampoExterno(posCursor);}
			tratandoExpressao = false;
			habilitarDesabilitar(false);
		}else if (o == textExpressao){
			if (docSelecionado != null){
				// The flag is raised before the expression piece is selected in the format
				// document, so the caret events from that selection do not rebuild the lower
				// panel.
				tratandoExpressao = true;
				docSelecionado.selecionarCampoExpressao(posCursor);
			}
			habilitarDesabilitar(true);
		}else if (o == textFormatoCabecalho){
			JTextPane text = (JTextPane)o;
			// The caret position is saved before the selection is removed and then restored, so
			// the user's position in the format pane is kept.
			int pos = text.getCaretPosition();
			if (docSelecionado != null){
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
			JTextPane text = (JTextPane)e.getSource();
			if (text == textFormatoCabecalho){
				TitledBorder borda = (TitledBorder)panelFormatoCabecalho.getBorder();
				borda.setTitle("Formato");
				panelFormatoCabecalho.repaint();
			}
		}
	}
	
	public boolean validarExpressoes() throws Exception {
		// getDocumentos yields pairs of position and document, so [5, docA, 20, docB] checks docA
		// at 5 and then docB at 20; a trailing unpaired entry is skipped and the first failure
		// stops the check.
		Object [] tmp = docFormatoCabecalho.getDocumentos();
		for (int i = 0; i<=tmp.length-2; i = i+2){
			if (!validarDocumento(docFormatoCabecalho, tmp[i+1], (Integer)tmp[i])){
				return false;
			}
		}
		return true;
	}

	/**
	 * Removes itself on the first change, so the error message clears once, on the first edit
	 * after a failed validation.
	 */
	private ChangeListener eventoErro = new ChangeListener(){
		public void stateChanged(ChangeEvent e) {
			AbstractEstiloDocumento doc = (AbstractEstiloDocumento)e.getSource();
			doc.removeChangeListener(this);
			labelErro.setText("");
		}
	};
	private boolean validarDocumento(DocumentoMapa docExp, Object doc, int pos) throws Exception{
		AbstractEstiloDocumento adoc;
		// Entries that are not AbstractEstiloDocumento are not parsed and count as valid.
		if (doc instanceof AbstractEstiloDocumento){
			adoc = (AbstractEstiloDocumento)doc;
			Sintatico sin = new Sintatico();
			try{
				sin.analisar(adoc.getText(0, adoc.getLength()));
			}catch(ExpressaoException e){
				if (docSelecionado != null){
					docSelecionado.removerSelecao();
				}
				// On a syntax error the faulty expression is loaded into the expression pane, the
				// error offset is marked and the caret is placed there. Its piece is selected in
				// the format document and becomes docSelecionado, so later focus handling acts on
				// it.
				textExpressao.setDocument(adoc);
				adoc.destacarErro(e.pos);
				adoc.addChangeListener(eventoErro);
				docExp.selecionarCampoExpressao(pos);
				labelErro.setText(" " + e.getMessage());
				textExpressao.setCaretPosition(e.pos);
				textExpressao.requestFocus();
				panelExpressao.revalidate();
				docSelecionado = docExp; 
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The function and Banco buttons show only while the expression pane has focus, and the
	 * Expressão button only while it does not.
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
	 * Inicia todas as variáveis gerais. Para ser executado apenas na criação do diálogo, no
	 * construtor.
	 */
	private void iniciar()
	{
		JPanel panelAux = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
		Font fonte = new Font("Monospaced", Font.PLAIN, 11);

		setSize(new Dimension(730, 590));
		setResizable(false);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panelArea, BorderLayout.CENTER);
		getContentPane().add(panelSul, BorderLayout.SOUTH);

		panelArea.add(panelCentral, BorderLayout.CENTER);
		panelArea.add(panelLeste, BorderLayout.EAST);
		panelArea.add(labelErro, BorderLayout.SOUTH);
		panelCentral.add(panelFormatoCabecalho);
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
		panelSul.add(panelAux, BorderLayout.EAST);
		panelSul.setBorder(BorderFactory.createEtchedBorder());
		panelAux.add(buttonOk);
		panelAux.add(buttonCancelar);
		
		panelAux = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3));
		panelSul.add(panelAux, BorderLayout.CENTER);
		panelAux.add(buttonExportar);
		panelAux.add(buttonImportar);

		panelFormatoCabecalho.add(new JScrollPane(textFormatoCabecalho) ,
				BorderLayout.CENTER);
		panelFormatoCabecalho.setPreferredSize(new Dimension(580, 250));
		panelFormatoCabecalho.setBorder(BorderFactory.createTitledBorder("Formato"));
		panelExpressao.setPreferredSize(new Dimension(580, 140));
		panelExpressao.setBorder(BorderFactory.createTitledBorder(" "));

		textFormatoCabecalho.setFont( fonte );
		textFormatoCabecalho.addFocusListener( this );
		textFormatoCabecalho.addCaretListener( this );
		textExpressao.setFont( fonte );
		textExpressao.addFocusListener( this );

		buttonOk.addActionListener( this );
		buttonCancelar.addActionListener( this );
		buttonExportar.addActionListener( this );
		buttonImportar.addActionListener( this );
		
		labelErro.setForeground(Color.red);
		labelErro.setPreferredSize(new Dimension(10, 30));

		buttonOk.setMnemonic( 'O' );
		buttonCancelar.setMnemonic( 'C' );

		// These bounds apply only while panelExpressao has a null layout, which caretUpdate sets
		// before adding the combos.
		labelOrigem.setBounds(10, 20, 60, 22);
		comboOrigem.setBounds(70, 20, 160, 22);
		comboOrigem.addFocusListener(this);
		comboOrigem.addActionListener(this);
		
		labelExterno.setBounds(10, 20, 110, 22);
		comboExternos.setBounds(120, 20, 160, 22);
		comboExternos.addFocusListener(this);
		comboExternos.addActionListener(this);
		
		Insets margens = new Insets(3, 3, 3, 3);
		Dimension tamanho = new Dimension(110, 25);
		// Every component of panelLeste is cast to JButton and gets this dialog as its listener,
		// so anything added there that is not a JButton would throw here.
		Component [] c = panelLeste.getComponents();
		JButton b;
		for (int i = 0; i < c.length; i++){
			b = (JButton)c[i];
			b.setMargin(margens);
			b.setPreferredSize(tamanho);
			b.setHorizontalAlignment(SwingConstants.LEFT);
			b.addActionListener(this);
		}
		// Starts with the function buttons hidden, since no expression has focus yet.
		habilitarDesabilitar(false);
	}

	/**
	 * Each function button maps to a fixed index for DialogoFuncaoFactory; any other source
	 * returns null.
	 */
	private DialogoFuncao getDialogo(Object botao){
		if      (botao == buttonSe)         {return DialogoFuncaoFactory.criarDialogoFuncao(0, EditorSMS.this);}
		else if (botao == buttonCopia)      {return DialogoFuncaoFactory.criarDialogoFuncao(1, EditorSMS.this);}
		else if (botao == buttonVazio)      {return DialogoFuncaoFactory.criarDialogoFuncao(2, EditorSMS.this);}
		else if (botao == buttonZero)       {return DialogoFuncaoFactory.criarDialogoFuncao(3, EditorSMS.this);}
		else if (botao == buttonExtenso)    {return DialogoFuncaoFactory.criarDialogoFuncao(4, EditorSMS.this);}
		else if (botao == buttonTamanho)    {return DialogoFuncaoFactory.criarDialogoFuncao(5, EditorSMS.this);}
		else if (botao == buttonNumero)     {return DialogoFuncaoFactory.criarDialogoFuncao(6, EditorSMS.this);}
		else if (botao == buttonData)       {return DialogoFuncaoFactory.criarDialogoFuncao(7, EditorSMS.this);}
		else if (botao == buttonSomaData)   {return DialogoFuncaoFactory.criarDialogoFuncao(8, EditorSMS.this);}
		return null;
	}
	
	/**
	 * A null path passes through unchanged; "mapa" becomes "mapa.map", and "mapa.map" stays as it
	 * is.
	 */
	private String addExtensao(String arquivo){
		if (arquivo != null && !arquivo.endsWith(".map")){arquivo = arquivo + ".map";}
		return arquivo;
	}
}

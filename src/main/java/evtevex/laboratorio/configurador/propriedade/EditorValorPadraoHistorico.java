/*
 * Edits a default text in a styled JTextPane and returns it as HTML built from the pane's
 * character styles. Text comes from typing, where Enter commits and fires the change listeners, or
 * from the "..." button, which opens a DialogoHistorico loaded with the entries from
 * getHistoricos. getValor walks the document's leaf runs through descricao2Texto and
 * validaFecharEstilo, which share a bit mask of open bold, italic and underline tags;
 * getValorUsuario returns the plain text.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.cadastro.EditorKitNoWrap;
import evtevex.laboratorio.configurador.componente.Historico;
import evtevex.laboratorio.configurador.historicos.DialogoHistorico;
import evtevex.util.Funcoes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class EditorValorPadraoHistorico extends evtevex.laboratorio.configurador.propriedade.Editor {
    /**
     * Bit weights added to the estilos mask, one per open tag: bold 1, italic 2, underline 4, so
     * the mask runs from 0 to 7.
     */
    final private int NEGRITO = 1;
	final private int ITALICO = 2;
    final private int SUBLINHADO = 4;

    private JTextPane text = new JTextPane();
    private JButton button = new JButton("...");
    private DocumentoStyledHistorico documento = new DocumentoStyledHistorico();
 
    public EditorValorPadraoHistorico() 
    {
        add(text, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
        text.setEditorKit(new EditorKitNoWrap());
        text.setDocument(documento);
        text.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Consuming Enter keeps it from inserting a line break; the text is then set again
                // and listeners are told.
                if(e.getKeyCode()==KeyEvent.VK_ENTER) {
                    e.consume();
                    setValor(text.getText());
                    fireChangeListener();
                }
            }
        });
        button.setPreferredSize(new Dimension(20, 20));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogoHistorico dh = DialogoHistorico.novaInstancia(getTopLevelAncestor());
                
                if(dh!=null) {
                    dh.setHistoricos(getHistoricos());
                    dh.setVisible(true);
                    // Only a confirmed dialog replaces the text with the selected description.
                    if(dh.ok()) {
                        text.setText(dh.getDescricaoSelecionado());
                        fireChangeListener();
                    }
                }
            }
        });
    }
    
    public void setValor(Object valor) {
        if(valor!=null)
            text.setText(valor.toString());
    }
    
    public Object getValor() {
        try {
            // Any failure while building the HTML falls back to the unstyled text.
            return descricao2Texto(text);
        } catch(Exception e) {
            return text.getText();
        }
    }
    
    public Object getValorUsuario() {
        return text.getText();
    }
    
    /**
     * Returns an empty map unless exactly one Historico is being edited on a known pagina.
     */
    private Map<String, String> getHistoricos() {
		Map<String, String> retorno = new HashMap<String, String>();
        
        // Sem códigos configurados no histórico, devolve o cadastro completo
		if(pagina == null || componentes == null || componentes.length != 1 ||
			!(componentes[0] instanceof Historico))
			return retorno;
		
        // With listed codes, only those entries are copied from the page's "historicoporcodigo"
        // map, and a code absent there maps to null; with none, that map itself is returned.
        List<String> cod = ((Historico)componentes[0]).getHistoricos();
		if(cod.isEmpty())
			return pagina.getHistoricos().get("historicoporcodigo");
		else {
			Map<String, String> tmp = pagina.getHistoricos().get("historicoporcodigo");
			for(String chave: cod)
				retorno.put(chave, tmp.get(chave));
		}
		return retorno;
	 }
	 
	 private String descricao2Texto(JTextPane editor) throws IOException, BadLocationException {
		StyledDocument doc = editor.getStyledDocument();
		ElementIterator it = new ElementIterator(doc.getDefaultRootElement());
		// On a fresh ElementIterator next() gives null; current() starts it at the root, so the
		// loop's first next() yields the root's first child.
		it.current();
		Element next = null;
		StringBuilder bui = new StringBuilder();
		boolean aplicouEstilo = false;
		int estilos = 0;
		
		while ((next = it.next()) != null) {
			String tmp = doc.getText(next.getStartOffset(), next.getEndOffset() - next.getStartOffset()); 
			// Only leaf runs carry text to copy; branch elements such as paragraphs are skipped,
			// and so is a run that is only a line break.
			if (next.isLeaf() && !tmp.equals("\n")) {
				AttributeSet atributos = next.getAttributes();
				// Each tag opens only when its bit is clear: an even mask means no bold, values 2,
				// 3, 6 and 7 mean italic, and 4 and up mean underline.
				if (StyleConstants.isBold(atributos) && (estilos < NEGRITO || estilos % 2 == 0)) {
					bui.append("<b>");
					estilos += NEGRITO;
					aplicouEstilo = true;
				}
				    
				if (StyleConstants.isItalic(atributos) && (estilos != ITALICO && estilos != 3 && estilos != 6 && estilos != 7)) {
					bui.append("<i>");
					estilos += ITALICO;
					aplicouEstilo = true;
				}
				
				if (StyleConstants.isUnderline(atributos) && estilos < SUBLINHADO) {
						bui.append("<u>");
					estilos += SUBLINHADO;
					aplicouEstilo = true;
				}
				// Subscript and superscript are not kept in the mask; they open here and close
				// within this same run.
				if(StyleConstants.isSubscript(atributos)) {
					bui.append("<sub>");
					aplicouEstilo = true;
				}
				if(StyleConstants.isSuperscript(atributos)) {
					bui.append("<sup>");
					aplicouEstilo = true;
				}
				
				// Line breaks inside a run are dropped, so several lines join into one.
				bui.append(tmp.replace("\n", ""));
				
				// Example: a single bold run "Olá" opens <b> and sets the mask to 1; the tag stays
				// open here because the run is bold, and the final call below closes it, giving
				// <html><b>Olá</b></html>.
				estilos = validaFecharEstilo(atributos, estilos, bui);
			}
		}
		// Text without any style comes back plain, with no html wrapper.
		if (aplicouEstilo) {
			estilos = validaFecharEstilo(null, estilos, bui);
			
			bui.insert(0, "<html>");
			bui.append("</html>");
		}
		return bui.toString();
	 }
	
	 /**
	  * Closes underline, italic, then bold, each when its bit is set and either atributos is null
	  * or the run lacks that style, and returns the mask with those bits removed.
	  */
	 private int validaFecharEstilo(AttributeSet atributos, int estilos, StringBuilder bui) {
		if ((atributos == null || !StyleConstants.isUnderline(atributos)) && estilos >= SUBLINHADO) {
			bui.append("</u>");
			estilos -= SUBLINHADO;
		}
		if ((atributos == null || !StyleConstants.isItalic(atributos)) && (estilos == ITALICO || estilos == 3 || estilos == 6 || estilos == 7)) {
			bui.append("</i>");
			estilos -= ITALICO;
		}
		if ((atributos == null || !StyleConstants.isBold(atributos)) && (estilos == NEGRITO || estilos == 3 || estilos == 5 || estilos == 7)) {
			bui.append("</b>");
			estilos -= NEGRITO;
		}
		// Sub and sup are closed only for a real run, never on the final null call. The test is
		// whether this run itself has the style.
		if(!Funcoes.objectIsNull(atributos) && StyleConstants.isSubscript(atributos))
			bui.append("</sub>");
		if(!Funcoes.objectIsNull(atributos) && StyleConstants.isSuperscript(atributos))
			bui.append("</sup>");
		
		return estilos;
	 }
}

/*
 * Inserts text into a styled document, turning simple HTML-like tags into character attributes.
 * When the string contains "<html>", insertString strips the wrapper and scans the rest once. The
 * scan records where each tag known to Constantes.estilos opens and closes in the tag-free text.
 * The method then inserts the text with the tags removed and applies each recorded style over its
 * range. achaPosicaoTagAberta pairs a closing tag with the latest still-open entry of its style.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.configurador.Constantes;

import java.util.ArrayList;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

class DocumentoStyledHistorico extends DefaultStyledDocument {
    public DocumentoStyledHistorico() {
    }

    /**
     * Example: "<html>a<b>bc</b>d</html>", with "b" in Constantes.estilos, inserts "abcd" and sets
     * the "b" style at offset+1 for length 2, over "bc".
     */
    public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {SimpleAttributeSet s = new SimpleAttributeSet(a);
        // trata os estilos das tags html
        StringBuilder buf = new StringBuilder(str);
        ArrayList<Atributos> aplicar = new ArrayList<Atributos>();
        if (str.indexOf("<html>") > -1) {
            // Cuts six characters from the front and seven from the end by length, assuming the
            // "<html>" and "</html>" wrapper.
            buf.delete(0, 6);
            buf.delete(buf.length() - 7, buf.length());
            boolean abriu = false;
            String tag = "";
            int posicaoAbriu = -1;
            int posicaoFechou = -1;
            // Counts only characters outside tags, giving each one's position after the tags are
            // stripped.
            int posicaoAtual = 0;
            for (int i = 0; i < buf.length(); i++) {
                char c = buf.charAt(i);
                // verifica se abriu
                if (String.valueOf(c).equals("<") && !abriu) {
                    posicaoAbriu = posicaoAtual;
                    abriu = true;
                }
                // verifica se fechou e aplica alguma coisa
                else if (String.valueOf(c).equals(">") && abriu) {
                    if (Constantes.estilos.containsKey(tag) && (Constantes.estilos.get(tag) != null)) {
                        Atributos at = new Atributos();
                        at.posicaoInicial = posicaoAbriu;
                        at.estilo = Constantes.estilos.get(tag);
                        aplicar.add(at);
                    }
                    posicaoAbriu = -1;
                    abriu = false;
                    tag = "";
                }
                // pega tag
                else if (abriu) {
                    tag += String.valueOf(c);
                    if (tag.length() > 4) {
                        tag = "";
                        posicaoAbriu = -1;
                        abriu = false;
                    } else if ((tag.length() <= 4) && (tag.indexOf("/") > -1)) {
                        if (Constantes.estilos.containsKey(tag.substring(1))) {
                            int pos = achaPosicaoTagAberta(aplicar, Constantes.estilos.get(tag.substring(1)));
                            if (pos > -1) {
                                aplicar.get(pos).posicaoFinal = posicaoAbriu;
                            }
                        }
                    }
                }
                else {
                    posicaoAtual++;
                }
            }
        }
        // tira as outras tags
        super.insertString(offset, buf.toString().replaceAll("\\<.[html]*[b]*[i]*[u]*[sub]*[sup]*\\>", ""), s);
        for (Atributos at : aplicar) {
            MutableAttributeSet mat = new SimpleAttributeSet();
            mat.addAttribute(at.estilo, Boolean.TRUE);
            setCharacterAttributes(offset + at.posicaoInicial, at.posicaoFinal - at.posicaoInicial, mat, false);
        }
    }

    private int achaPosicaoTagAberta(ArrayList<Atributos> lista, Object estilo) {
        int retorno = -1;
        // Searches from the end so the latest open entry of the style is the one closed; an entry
        // is open while its posicaoFinal is -1. Returns -1 if none is open.
        for (int i = lista.size() - 1; i >= 0; i--) {
            Atributos atributo = lista.get(i);
            if (atributo.estilo.equals(estilo) && (atributo.posicaoFinal == -1))
                return i;
        }
        return retorno;
    }
}

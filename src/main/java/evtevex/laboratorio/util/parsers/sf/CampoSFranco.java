/*
 * Holds one field entry made of a code and a free-text comment, and converts it to and from a
 * small XML fragment in which a campo element wraps codigo and comentario elements. Equality and
 * hashing look only at the code and ignore letter case. As a result, two entries that differ only
 * in comment or in case count as the same entry in hash-based collections.
 */
package evtevex.laboratorio.util.parsers.sf;

import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class CampoSFranco {
    public static final String TAG_CAMPO = "campo";
    public static final String TAG_CODIGO = "codigo";
    public static final String TAG_COMENTARIO = "comentario";
    private String codigo;
    private String comentario;

    public CampoSFranco(String codigo, String comentario) {
        this.codigo = codigo;
        this.comentario = comentario;
    }

    public CampoSFranco(String xml) {
        setXml(xml);
    }

    public String getCodigo() {
        return codigo;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    /**
     * Appends the new text on a new line unless the current comment is empty: "a" plus "b" gives
     * "a\nb", while "" plus "b" gives "b". The current comment must not be null when this is
     * called.
     */
    public void addComentario(String comentario){
        this.comentario = this.comentario.concat((this.comentario.length() > 0? "\n": "") + comentario);
    }

    public String getXml() throws XMLStringBuilderException {
        XMLStringBuilder xml = new XMLStringBuilder();
        escreveXml(xml);
        return xml.getXML();
    }

    public void escreveXml(XMLStringBuilder xml) throws XMLStringBuilderException {
        xml.abrir(TAG_CAMPO);
        xml.escrever(TAG_CODIGO, codigo);
        xml.escrever(TAG_COMENTARIO, comentario);
        xml.fechar(TAG_CAMPO);
    }

    /**
     * Narrows the text to the campo element first, so that codigo and comentario are read from
     * inside it.
     */
    private void setXml(String xml){
        xml = StringUtil.getValor(xml, TAG_CAMPO);
        this.codigo = StringUtil.getValor(xml, TAG_CODIGO);
        this.comentario = StringUtil.getValor(xml, TAG_COMENTARIO);
    }

    public boolean equals(Object obj) {
        if (obj instanceof CampoSFranco){
            CampoSFranco outroCampo = (CampoSFranco)obj;
            return codigo.equalsIgnoreCase(outroCampo.getCodigo());
        }

        return false;
    }

    /**
     * Folding each character through upper and then lower case keeps the hash consistent with
     * equalsIgnoreCase, so "ABC" and "abc" get the same hash.
     */
    public int hashCode(){
        int h = 0;
        for (int i = 0; i < codigo.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(codigo.charAt(i)));
        }
        return h;
    }
}

/*
 * Value object for one field, holding a code and a comment. It is built directly or from an XML
 * fragment read with StringUtil.getValor, and written back as a campo element with codigo and
 * comentario children through XMLStringBuilder. Equality compares codes ignoring case, and the
 * hash is taken from the code.
 */
package evtevex.laboratorio.util.parsers.rede;

import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class CampoRede {

    /**
     * TAG_RESULTADO and TAG_METODO are not written by escreveXml. CamposImportacaoRede uses them
     * as fixed choice keys.
     */
    public final static String TAG_CAMPO = "campo";
    public final static String TAG_CODIGO = "codigo";
    public final static String TAG_RESULTADO = "resultado";
    public final static String TAG_COMETARIO = "comentario";
    public final static String TAG_METODO = "metodo";
    private String codigo;
    private String comentario;

    public String getComentario() {
        return comentario;
    }

    public CampoRede(String codigo, String comentario) {
        this.codigo = codigo;
        this.comentario = comentario;
    }

    public CampoRede(String xml) {
        setXml(xml);
    }

    public String getCodigo() {
        return codigo;
    }

    public void escreveXml(XMLStringBuilder xml) throws XMLStringBuilderException {
        xml.abrir(TAG_CAMPO);
        xml.escrever(TAG_CODIGO, codigo);
        xml.escrever(TAG_COMETARIO, comentario);
        xml.fechar(TAG_CAMPO);
    }

    /**
     * Looks up codigo and comentario only within the content of the campo element, not in the
     * whole string.
     */
    private void setXml(String xml) {
        String xmlCampo = StringUtil.getValor(xml, TAG_CAMPO);
        this.codigo = StringUtil.getValor(xmlCampo, TAG_CODIGO);
        this.comentario = StringUtil.getValor(xmlCampo, TAG_COMETARIO);
    }

    @Override
    public boolean equals(Object obj) {
        boolean igual = false;

        if (obj instanceof CampoRede) {
            CampoRede outroCampo = (CampoRede) obj;
            // A null code on this object throws NullPointerException here, as it does in hashCode.
            igual = this.codigo.equalsIgnoreCase(outroCampo.getCodigo());
        }

        return igual;
    }

    @Override
    public int hashCode() {
        return this.codigo.hashCode();
    }
}

/*
 * Holds one field of a Reação exam: a code, a comment and an optional result value. escreveXml
 * writes the code and comment as a campo element through XMLStringBuilder. equals and hashCode
 * identify a field by its code alone, ignoring case, so two fields whose codes differ only in case
 * count as one in hashed collections.
 */
package evtevex.laboratorio.util.parsers.reacao;

import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class CampoReacao {
    public static final String TAG_CAMPO = "campo";
    public static final String TAG_CODIGO = "codigo";
    public static final String TAG_ID_CAMPO = "id_campo";
    public static final String TAG_DE_CAMPO = "de_campo";
    public static final String TAG_COMETARIO = "comentario";
    private String codigo;
    private String comentario;
    /**
     * Set only through the three-argument constructor or setResultado; escreveXml does not write
     * it.
     */
    private String resultado;

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String valorResultado) {
        resultado = valorResultado;
    }

    /**
     * @return the codigo
     */
    public String getCodigo() {
        return codigo;
    }

    public CampoReacao(String codigo, String comentario) {
        this.codigo = codigo;
        this.comentario = comentario;
    }

    public CampoReacao(String codigo, String comentario, String valoResultado) {
        this.codigo = codigo;
        this.comentario = comentario;
        this.resultado = valoResultado;
    }

    /**
     * @param codigo the codigo to set
     */
    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    /**
     * @return the comentario
     */
    public String getComentario() {
        return comentario;
    }

    /**
     * @param comentario the comentario to set
     */
    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    /**
     * Writes codigo and comentario as children of one campo element; abrir and fechar must pair
     * around the children.
     */
    public void escreveXml(XMLStringBuilder xml) throws XMLStringBuilderException {
        xml.abrir(CampoReacao.TAG_CAMPO);
        xml.escrever(CampoReacao.TAG_CODIGO, codigo);
        xml.escrever(CampoReacao.TAG_COMETARIO, comentario);
        xml.fechar(CampoReacao.TAG_CAMPO);
    }

    private void setXml(String xml) {
        String xmlCampo = StringUtil.getValor(xml, CampoReacao.TAG_CAMPO);
        codigo = StringUtil.getValor(xmlCampo, CampoReacao.TAG_CODIGO);
        comentario = StringUtil.getValor(xmlCampo, CampoReacao.TAG_COMETARIO);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CampoReacao) {
            CampoReacao outroCampo = (CampoReacao) obj;
            // Only the code decides equality, case-insensitively; comentario and resultado are
            // ignored.
            return codigo.equalsIgnoreCase(outroCampo.getCodigo());
        }
        return false;
    }


    @Override
    public int hashCode() {
        int hash = 0;
        // Folding each character through upper and then lower case gives equal hashes for codes
        // that equalsIgnoreCase treats as equal, e.g. "ab" and "AB" both give 31*97+98 = 3105.
        for (int i = 0; i < codigo.length(); i++) {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(codigo.charAt(i)));
        }
        return hash;
    }
}

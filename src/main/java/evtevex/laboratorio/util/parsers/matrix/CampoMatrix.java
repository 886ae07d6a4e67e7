/*
 * Holds one field of an external lab's exam as plain strings (code, comment, version, validity and
 * result) and writes itself as a campo element into an XMLStringBuilder. The CAMPO_* constants
 * number five positions from 0 to 4, and the TAG_* constants name the XML elements used when
 * writing.
 */
package evtevex.laboratorio.util.parsers.matrix;

import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class CampoMatrix {
    
	public static final int CAMPO_CODIGO = 0;
	public static final int CAMPO_SIGLA = 1;
	public static final int CAMPO_PARAMETRO = 2;
	public static final int CAMPO_VERSAO = 3;
	public static final int CAMPO_VALIDADE = 4;
	
    private String codigo;
    private String comentario;
    private String versao;
    private String validade;
    private String resultado;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String código) {
        this.codigo = código;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentário) {
        this.comentario = comentário;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versão) {
        this.versao = versão;
    }

    public String getValidade() {
        return validade;
    }

    public void setValidade(String validade) {
        this.validade = validade;
    }

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }
    
    public static final String TAG_CAMPO = "campo";
    public static final String TAG_PARAMETRO = "parametro";
    public static final String TAG_COMENTARIO = "comentario";
    public static final String TAG_VERSAO = "versao";
    public static final String TAG_VALIDADE = "validade";
    
    
    /**
     * Writes the code under the parametro tag, then comment, version and validity; resultado is
     * not written. Opening and closing use the same TAG_CAMPO, so the element stays balanced as
     * long as every escrever call succeeds.
     */
    public void escreverXml(XMLStringBuilder xml) throws XMLStringBuilderException {
        xml.abrir(TAG_CAMPO);
        xml.escrever(TAG_PARAMETRO, getCodigo());
        xml.escrever(TAG_COMENTARIO, getComentario());
        xml.escrever(TAG_VERSAO, getVersao());
        xml.escrever(TAG_VALIDADE, getValidade());
        xml.fechar(TAG_CAMPO);
    }

}

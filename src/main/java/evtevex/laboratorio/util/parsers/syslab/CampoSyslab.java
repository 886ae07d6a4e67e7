/*
 * Holds one parameter of a SysLab exam as string properties and writes itself as a "campo" XML
 * element.
 */
package evtevex.laboratorio.util.parsers.syslab;

import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

/**
 * <pre>
 * Representa um determinado parâmetro de um exame recebido do SysLab.
 * 
 * &lt;campo&gt;
 * 	&lt;parametro&gt;Parâmetro 65&lt;/parametro&gt;
 * 	&lt;resultado&gt;&lt;![CDATA[20 12]]&gt;&lt;/resultado&gt;
 * &lt;/campo&gt;
 * </pre>
 */
public class CampoSyslab {
	
	public static final int CAMPO_CODIGO = 0;

	public static final int CAMPO_SIGLA = 1;

	public static final int CAMPO_PARAMETRO = 2;

	public static final int CAMPO_VERSAO = 3;

	public static final int CAMPO_VALIDADE = 4;
	
	private String codigo;
	
	private String comentario;
	
	private String versao;
	
	private String validade;
	
	/**
	 * Campo CDATA
	 */
	private String resultado;
	
	/**
	 * Tag names used by escreverXml; they also define the element layout other code must expect.
	 */
	public static final String TAG_CAMPO = "campo";
	
	public static final String TAG_PARAMETRO = "parametro";
	
	public static final String TAG_COMENTARIO = "comentario";
	
	public static final String TAG_VERSAO = "versao";
	
	public static final String TAG_VALIDADE = "validade";

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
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

	/**
	 * Writes the four child tags in a fixed order between the opening and closing "campo" tags.
	 * The code value goes under the "parametro" tag, and resultado is not among the written
	 * values.
	 */
	public void escreverXml(XMLStringBuilder xml) throws XMLStringBuilderException{
		xml.abrir(TAG_CAMPO);
		xml.escrever(TAG_PARAMETRO, getCodigo());
		xml.escrever(TAG_COMENTARIO, getComentario());
		xml.escrever(TAG_VERSAO, getVersao());
		xml.escrever(TAG_VALIDADE, getValidade());
		xml.fechar(TAG_CAMPO);
	}
}

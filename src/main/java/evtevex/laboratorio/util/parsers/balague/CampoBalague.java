package evtevex.laboratorio.util.parsers.balague;

import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

/**
 * Um campo de resultado de um exame do Lab. Balague: código do parâmetro, comentário (descrição)
 * e o valor importado.
 */
public class CampoBalague {
	public static final String TAG_CAMPO = "campo";
	public static final String TAG_CODIGO = "codigo";
	public static final String TAG_COMENTARIO = "comentario";

	private String codigo;
	private String comentario;
	private String resultado;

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

	public String getResultado() {
		return resultado;
	}

	public void setResultado(String resultado) {
		this.resultado = resultado;
	}

	/**
	 * Grava só o código e o comentário, lidos de volta por ExameBalague; o resultado não vai ao
	 * XML do relacionamento.
	 */
	public void escreveXml(XMLStringBuilder xml) throws XMLStringBuilderException {
		xml.abrir(TAG_CAMPO);
		xml.escrever(TAG_CODIGO, codigo);
		xml.escrever(TAG_COMENTARIO, comentario);
		xml.fechar(TAG_CAMPO);
	}
}

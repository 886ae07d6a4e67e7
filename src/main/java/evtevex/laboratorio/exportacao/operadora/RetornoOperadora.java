package evtevex.laboratorio.exportacao.operadora;

/**
 * Retorno do reenvio de um log para a operadora: mensagem de erro, XML de retorno e situação do
 * log ("N" quando houve erro, vazia quando enviado).
 */
public class RetornoOperadora {

	private String mensagem;
	private String xml;
	private String situacao;

	public RetornoOperadora(String mensagem, String xml, String situacao) {
		this.mensagem = mensagem;
		this.xml = xml;
		this.situacao = situacao;
	}

	public String getMensagem() {
		return mensagem;
	}

	public String getXml() {
		return xml;
	}

	public String getSituacao() {
		return situacao;
	}
}

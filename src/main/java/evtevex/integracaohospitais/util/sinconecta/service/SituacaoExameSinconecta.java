/*
 * Lists the exam situations, each pairing a header, a short status word and a subject line.
 * EXCLUIDO and PEDIDO share a header and differ only in word and subject.
 */
package evtevex.integracaohospitais.util.sinconecta.service;

public enum SituacaoExameSinconecta {

	ADICIONADO("Inclusão", "adicionado", "Inclusão de Exames de Integração"),
	EXCLUIDO("Exclusão", "excluído", "Exclusão de Exames de Integração"),
	PEDIDO("Exclusão", "pedido", "Exclusão de Exames de Integração - não realizado");
	
	private String cabecalho;
	private String mensagem;
	private String assunto;
	
	SituacaoExameSinconecta(String cabecalho, String mensagem, String assunto) {
		this.cabecalho = cabecalho;
		this.mensagem = mensagem;
		this.assunto = assunto;
	}
	
	public String getCabecalho() {
		return cabecalho;
	}
	
	public String getMensagem() {
		return mensagem;
	}
	
	public String getAssunto() {
		return assunto;
	}
	
}

package evtevex.laboratorio.cadastro.configurador.whatsapp;

/**
 * Texto de um modelo de mensagem do WhatsApp: cabeçalho, mensagem, rodapé e link, com os campos
 * entre {{ }}.
 */
public class MensagemWhatsAppDTO {
	private String cabecalho;
	private String mensagem;
	private String rodape;
	private String link;

	public MensagemWhatsAppDTO(String cabecalho, String mensagem, String rodape, String link) {
		this.cabecalho = cabecalho;
		this.mensagem = mensagem;
		this.rodape = rodape;
		this.link = link;
	}

	public String getCabecalho() {
		return cabecalho;
	}

	public String getMensagem() {
		return mensagem;
	}

	public String getRodape() {
		return rodape;
	}

	public String getLink() {
		return link;
	}
}

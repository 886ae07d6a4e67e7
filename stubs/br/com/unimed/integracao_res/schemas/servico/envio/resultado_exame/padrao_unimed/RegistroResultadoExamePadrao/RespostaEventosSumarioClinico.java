// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do RegistroResultadoExamePadrao da Unimed; sem WSDL nem jar publicado.
package br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao;

public class RespostaEventosSumarioClinico {

	private String descricaoMensagem;
	private String descricaoSituacao;
	private String mensagemEnvioID;

	public RespostaEventosSumarioClinico() {
	}

	public String getDescricaoMensagem() {
		return descricaoMensagem;
	}

	public void setDescricaoMensagem(String descricaoMensagem) {
		this.descricaoMensagem = descricaoMensagem;
	}

	public String getDescricaoSituacao() {
		return descricaoSituacao;
	}

	public void setDescricaoSituacao(String descricaoSituacao) {
		this.descricaoSituacao = descricaoSituacao;
	}

	public String getMensagemEnvioID() {
		return mensagemEnvioID;
	}

	public void setMensagemEnvioID(String mensagemEnvioID) {
		this.mensagemEnvioID = mensagemEnvioID;
	}
}

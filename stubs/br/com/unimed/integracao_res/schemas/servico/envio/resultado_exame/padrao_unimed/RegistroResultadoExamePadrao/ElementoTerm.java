// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do RegistroResultadoExamePadrao da Unimed; sem WSDL nem jar publicado.
package br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao;

public class ElementoTerm {

	private String descricaoElemento;
	private String codigoElemento;

	public ElementoTerm() {
	}

	public ElementoTerm(String descricaoElemento, String codigoElemento) {
		this.descricaoElemento = descricaoElemento;
		this.codigoElemento = codigoElemento;
	}

	public String getDescricaoElemento() {
		return descricaoElemento;
	}

	public void setDescricaoElemento(String descricaoElemento) {
		this.descricaoElemento = descricaoElemento;
	}

	public String getCodigoElemento() {
		return codigoElemento;
	}

	public void setCodigoElemento(String codigoElemento) {
		this.codigoElemento = codigoElemento;
	}
}

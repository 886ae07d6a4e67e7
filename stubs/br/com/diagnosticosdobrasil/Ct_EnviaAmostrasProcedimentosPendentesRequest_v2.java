// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do serviço de protocolo do Diagnósticos do Brasil; sem WSDL nem jar publicado.
package br.com.diagnosticosdobrasil;

public class Ct_EnviaAmostrasProcedimentosPendentesRequest_v2 {

	private Ct_PedidoMPP_v2 amostras;
	private String codigoApoiado;
	private String codigoSenhaIntegracao;

	public Ct_EnviaAmostrasProcedimentosPendentesRequest_v2() {
	}

	public Ct_PedidoMPP_v2 getAmostras() {
		return amostras;
	}

	public void setAmostras(Ct_PedidoMPP_v2 amostras) {
		this.amostras = amostras;
	}

	public String getCodigoApoiado() {
		return codigoApoiado;
	}

	public void setCodigoApoiado(String codigoApoiado) {
		this.codigoApoiado = codigoApoiado;
	}

	public String getCodigoSenhaIntegracao() {
		return codigoSenhaIntegracao;
	}

	public void setCodigoSenhaIntegracao(String codigoSenhaIntegracao) {
		this.codigoSenhaIntegracao = codigoSenhaIntegracao;
	}
}

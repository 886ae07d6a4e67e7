// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do RegistroResultadoExamePadrao da Unimed; sem WSDL nem jar publicado.
package br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao;

public class EventosSumarioClinicoBeneficiario {

	private String codigoBeneficiario;
	private String codigoUnimed;

	public EventosSumarioClinicoBeneficiario() {
	}

	public String getCodigoBeneficiario() {
		return codigoBeneficiario;
	}

	public void setCodigoBeneficiario(String codigoBeneficiario) {
		this.codigoBeneficiario = codigoBeneficiario;
	}

	public String getCodigoUnimed() {
		return codigoUnimed;
	}

	public void setCodigoUnimed(String codigoUnimed) {
		this.codigoUnimed = codigoUnimed;
	}
}

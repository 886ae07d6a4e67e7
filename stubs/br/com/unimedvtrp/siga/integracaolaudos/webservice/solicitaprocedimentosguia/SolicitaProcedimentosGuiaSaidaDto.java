// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do solicitaProcedimentosGuia da Unimed VTRP; sem WSDL nem jar publicado.
package br.com.unimedvtrp.siga.integracaolaudos.webservice.solicitaprocedimentosguia;

public class SolicitaProcedimentosGuiaSaidaDto {

	public SolicitaProcedimentosGuiaSaidaDto() {
	}
}

// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do serviço de protocolo do Diagnósticos do Brasil; sem WSDL nem jar publicado.
package br.com.diagnosticosdobrasil;

public class Ct_PedidoMPP_v2 {

	private Ct_ProcedimentoMPP_v2[] listaProcedimentoMPP;

	public Ct_PedidoMPP_v2() {
	}

	public Ct_ProcedimentoMPP_v2[] getListaProcedimentoMPP() {
		return listaProcedimentoMPP;
	}

	public void setListaProcedimentoMPP(Ct_ProcedimentoMPP_v2[] listaProcedimentoMPP) {
		this.listaProcedimentoMPP = listaProcedimentoMPP;
	}
}

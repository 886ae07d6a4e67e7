// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do serviço LAUDOS (Oracle XML DB) da Upy; sem WSDL nem jar publicado.
package com.oracle.xmlns.orawsv.WEBSERVICE.LAUDOS;

public class LOGINInput {

	private String SENHAVARCHAR2IN;
	private String USUARIOVARCHAR2IN;

	public LOGINInput() {
	}

	public String getSENHAVARCHAR2IN() {
		return SENHAVARCHAR2IN;
	}

	public void setSENHAVARCHAR2IN(String SENHAVARCHAR2IN) {
		this.SENHAVARCHAR2IN = SENHAVARCHAR2IN;
	}

	public String getUSUARIOVARCHAR2IN() {
		return USUARIOVARCHAR2IN;
	}

	public void setUSUARIOVARCHAR2IN(String USUARIOVARCHAR2IN) {
		this.USUARIOVARCHAR2IN = USUARIOVARCHAR2IN;
	}
}

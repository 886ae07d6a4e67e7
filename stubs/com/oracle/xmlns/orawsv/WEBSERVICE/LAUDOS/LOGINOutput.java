// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do serviço LAUDOS (Oracle XML DB) da Upy; sem WSDL nem jar publicado.
package com.oracle.xmlns.orawsv.WEBSERVICE.LAUDOS;

public class LOGINOutput {

	private String HASH;
	private String LOGINVALIDO;

	public LOGINOutput() {
	}

	public String getHASH() {
		return HASH;
	}

	public void setHASH(String HASH) {
		this.HASH = HASH;
	}

	public String getLOGINVALIDO() {
		return LOGINVALIDO;
	}

	public void setLOGINVALIDO(String LOGINVALIDO) {
		this.LOGINVALIDO = LOGINVALIDO;
	}
}

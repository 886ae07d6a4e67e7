// Stand-in: proxy (Axis WSDL2Java) do serviço LAUDOS (Oracle XML DB) da Upy; sem WSDL nem jar publicado. Quem
// chama só o constrói e repassa; as operações vão pelo LAUDOSBindingStub.
package com.oracle.xmlns.orawsv.WEBSERVICE.LAUDOS;

public class LAUDOSPortTypeProxy {

	public LAUDOSPortTypeProxy() {
	}
}

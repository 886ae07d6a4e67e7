// Stand-in: proxy (Axis WSDL2Java) do serviço LAUDOS (Oracle XML DB) da Upy; sem WSDL nem jar publicado. O
// endereço vem de quem chama (o webservice da configuração do convênio), que só o constrói e repassa: as
// operações vão pelo LAUDOSBindingStub, e nenhuma do proxy é usada.
package com.oracle.xmlns.orawsv.WEBSERVICE.LAUDOS;

public class LAUDOSPortTypeProxy {

	public LAUDOSPortTypeProxy(String endpoint) {
	}
}

// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do serviço LAUDOS (Oracle XML DB) da Upy; sem WSDL nem jar publicado.
package com.oracle.xmlns.orawsv.WEBSERVICE.LAUDOS;

public class RESULTADOSEXAMESInputRESULTADOSEXAMESXMLTYPEINOUT implements org.apache.axis.encoding.AnyContentType {

	private org.apache.axis.message.MessageElement[] _any;

	public RESULTADOSEXAMESInputRESULTADOSEXAMESXMLTYPEINOUT() {
	}

	public RESULTADOSEXAMESInputRESULTADOSEXAMESXMLTYPEINOUT(org.apache.axis.message.MessageElement[] _any) {
		this._any = _any;
	}

	public org.apache.axis.message.MessageElement[] get_any() {
		return _any;
	}

	public void set_any(org.apache.axis.message.MessageElement[] _any) {
		this._any = _any;
	}
}

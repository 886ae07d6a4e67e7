// Stand-in: stub (Axis WSDL2Java) do serviço LAUDOS (Oracle XML DB) da Upy; sem WSDL nem jar publicado. O
// endereço vem de quem chama (_setProperty(ENDPOINT_ADDRESS_PROPERTY, ...)).
package com.oracle.xmlns.orawsv.WEBSERVICE.LAUDOS;

import java.rmi.RemoteException;

import org.apache.axis.AxisFault;
import org.apache.axis.constants.Style;

import stubsoap.StubSoap;

public class LAUDOSBindingStub extends StubSoap {

	private static final String NS = "http://xmlns.oracle.com/orawsv/WEBSERVICE/LAUDOS";

	public LAUDOSBindingStub() throws AxisFault {
		super(null, null);
	}

	public LOGINOutput LOGIN(LOGINInput parameters) throws RemoteException {
		return (LOGINOutput) chamar(novaChamada(), Style.DOCUMENT, NS, "LOGIN", LOGINOutput.class,
				"LOGINInput", LOGINInput.class, parameters);
	}

	public RESULTADOSEXAMESOutput RESULTADOSEXAMES(RESULTADOSEXAMESInput parameters) throws RemoteException {
		return (RESULTADOSEXAMESOutput) chamar(novaChamada(), Style.DOCUMENT, NS, "RESULTADOSEXAMES",
				RESULTADOSEXAMESOutput.class, "RESULTADOSEXAMESInput", RESULTADOSEXAMESInput.class, parameters);
	}
}

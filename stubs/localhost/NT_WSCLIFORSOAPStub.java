// Stand-in: stub (Axis WSDL2Java) do serviço NT_WSCLIFOR do Protheus; sem WSDL nem jar publicado.
package localhost;

import java.net.URL;
import java.rmi.RemoteException;

import org.apache.axis.AxisFault;
import org.apache.axis.constants.Style;

import stubsoap.StubSoap;

/**
 * Sends each of its five operations through StubSoap.chamar in wrapped style; unlike WSDL2Java
 * stubs it implements no port-type interface and has only the URL-and-Service constructor.
 */
public class NT_WSCLIFORSOAPStub extends StubSoap {

	private static final String NS = "http://localhost/";

	public NT_WSCLIFORSOAPStub(URL endereco, javax.xml.rpc.Service servico) throws AxisFault {
		super(endereco, servico);
	}

	public STRURETCLIENTE NT_INCLUICLI(STRUCADCLIENTE cliente) throws RemoteException {
		return (STRURETCLIENTE) chamar(novaChamada(), Style.WRAPPED, NS, "NT_INCLUICLI", STRURETCLIENTE.class,
				"STRUCADCLIENTE", STRUCADCLIENTE.class, cliente);
	}

	public STRURETCLIENTE NT_ALTERACLI(STRUCADCLIENTE cliente) throws RemoteException {
		return (STRURETCLIENTE) chamar(novaChamada(), Style.WRAPPED, NS, "NT_ALTERACLI", STRURETCLIENTE.class,
				"STRUCADCLIENTE", STRUCADCLIENTE.class, cliente);
	}

	public STRURETFORNECE NT_INCLUIFOR(STRUCADFORNECE fornecedor) throws RemoteException {
		return (STRURETFORNECE) chamar(novaChamada(), Style.WRAPPED, NS, "NT_INCLUIFOR", STRURETFORNECE.class,
				"STRUCADFORNECE", STRUCADFORNECE.class, fornecedor);
	}

	public STRURETPAGAR NT_INCLUIPAG(STRUCADPAGAR pagar) throws RemoteException {
		return (STRURETPAGAR) chamar(novaChamada(), Style.WRAPPED, NS, "NT_INCLUIPAG", STRURETPAGAR.class,
				"STRUCADPAGAR", STRUCADPAGAR.class, pagar);
	}

	public STRURETRECEBER NT_INCLUIREC(STRUCADRECEBER receber) throws RemoteException {
		return (STRURETRECEBER) chamar(novaChamada(), Style.WRAPPED, NS, "NT_INCLUIREC", STRURETRECEBER.class,
				"STRUCADRECEBER", STRUCADRECEBER.class, receber);
	}
}

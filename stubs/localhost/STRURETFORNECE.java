// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do NT_WSCLIFOR do Protheus; sem WSDL nem jar publicado.
package localhost;

public class STRURETFORNECE {

	private String[] c_DESCRI;
	private String c_STATUS;

	public STRURETFORNECE() {
	}

	public String[] getC_DESCRI() {
		return c_DESCRI;
	}

	public void setC_DESCRI(String[] c_DESCRI) {
		this.c_DESCRI = c_DESCRI;
	}

	public String getC_STATUS() {
		return c_STATUS;
	}

	public void setC_STATUS(String c_STATUS) {
		this.c_STATUS = c_STATUS;
	}
}

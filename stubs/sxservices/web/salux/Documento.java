// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos serviços do Salux; sem WSDL nem jar publicado.
package sxservices.web.salux;

public class Documento {

	private String emissor;
	private String numero;
	private TpDocumento tipo;
	private String UF;

	public Documento() {
	}

	public String getEmissor() {
		return emissor;
	}

	public void setEmissor(String emissor) {
		this.emissor = emissor;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public TpDocumento getTipo() {
		return tipo;
	}

	public void setTipo(TpDocumento tipo) {
		this.tipo = tipo;
	}

	public String getUF() {
		return UF;
	}

	public void setUF(String UF) {
		this.UF = UF;
	}
}

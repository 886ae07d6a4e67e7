// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos serviços do Salux; sem WSDL nem jar publicado.
package sxservices.web.salux;

/**
 * No equals or hashCode here, unlike an Axis WSDL2Java bean: equality is identity.
 */
public class Telefone {

	private boolean celular;
	private String DDD;
	private boolean FAX;
	private String numero;
	private boolean principal;

	public Telefone() {
	}

	public boolean getCelular() {
		return celular;
	}

	public void setCelular(boolean celular) {
		this.celular = celular;
	}

	public String getDDD() {
		return DDD;
	}

	public void setDDD(String DDD) {
		this.DDD = DDD;
	}

	public boolean getFAX() {
		return FAX;
	}

	public void setFAX(boolean FAX) {
		this.FAX = FAX;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public boolean getPrincipal() {
		return principal;
	}

	public void setPrincipal(boolean principal) {
		this.principal = principal;
	}
}

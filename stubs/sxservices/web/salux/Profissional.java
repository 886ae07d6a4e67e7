// Stand-in: bean do cliente SOAP (Axis WSDL2Java) dos serviços do Salux; sem WSDL nem jar publicado.
package sxservices.web.salux;

public class Profissional {

	private Documento[] documentos;
	private String nome;

	public Profissional() {
	}

	public Documento[] getDocumentos() {
		return documentos;
	}

	public void setDocumentos(Documento[] documentos) {
		this.documentos = documentos;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
}

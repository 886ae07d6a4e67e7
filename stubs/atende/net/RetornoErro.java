// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do SAUIntegraLaboratorio da IPM Saúde; sem WSDL nem jar publicado.
package atende.net;

public class RetornoErro {

	private String descricao;
	private String id;

	public RetornoErro() {
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}

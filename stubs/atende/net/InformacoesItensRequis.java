// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do SAUIntegraLaboratorio da IPM Saúde; sem WSDL nem jar publicado.
package atende.net;

public class InformacoesItensRequis {

	private Integer codagenda;
	private String dtagenda;
	private String proced;

	public InformacoesItensRequis() {
	}

	public Integer getCodagenda() {
		return codagenda;
	}

	public void setCodagenda(Integer codagenda) {
		this.codagenda = codagenda;
	}

	public String getDtagenda() {
		return dtagenda;
	}

	public void setDtagenda(String dtagenda) {
		this.dtagenda = dtagenda;
	}

	public String getProced() {
		return proced;
	}

	public void setProced(String proced) {
		this.proced = proced;
	}
}

// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do SAUIntegraLaboratorio da IPM Saúde; sem WSDL nem jar publicado.
package atende.net;

public class InformacoesDadosRequis {

	private Integer codrequis;
	private String datarequis;

	public InformacoesDadosRequis() {
	}

	public Integer getCodrequis() {
		return codrequis;
	}

	public void setCodrequis(Integer codrequis) {
		this.codrequis = codrequis;
	}

	public String getDatarequis() {
		return datarequis;
	}

	public void setDatarequis(String datarequis) {
		this.datarequis = datarequis;
	}
}

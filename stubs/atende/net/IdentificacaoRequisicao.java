// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do SAUIntegraLaboratorio da IPM Saúde; sem WSDL nem jar publicado.
package atende.net;

public class IdentificacaoRequisicao {

	private String chave;
	private String clientecns;
	private String clientecpf;
	private String cnesprestador;
	private Integer codrequis;

	public IdentificacaoRequisicao() {
	}

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	public String getClientecns() {
		return clientecns;
	}

	public void setClientecns(String clientecns) {
		this.clientecns = clientecns;
	}

	public String getClientecpf() {
		return clientecpf;
	}

	public void setClientecpf(String clientecpf) {
		this.clientecpf = clientecpf;
	}

	public String getCnesprestador() {
		return cnesprestador;
	}

	public void setCnesprestador(String cnesprestador) {
		this.cnesprestador = cnesprestador;
	}

	public Integer getCodrequis() {
		return codrequis;
	}

	public void setCodrequis(Integer codrequis) {
		this.codrequis = codrequis;
	}
}

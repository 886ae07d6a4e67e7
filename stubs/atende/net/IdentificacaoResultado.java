// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do SAUIntegraLaboratorio da IPM Saúde; sem WSDL nem jar publicado.
package atende.net;

public class IdentificacaoResultado {

	private String chave;
	private String cnesprestador;
	private InformacoesListaResultados[] listaresultados;

	public IdentificacaoResultado() {
	}

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	public String getCnesprestador() {
		return cnesprestador;
	}

	public void setCnesprestador(String cnesprestador) {
		this.cnesprestador = cnesprestador;
	}

	public InformacoesListaResultados[] getListaresultados() {
		return listaresultados;
	}

	public void setListaresultados(InformacoesListaResultados[] listaresultados) {
		this.listaresultados = listaresultados;
	}
}

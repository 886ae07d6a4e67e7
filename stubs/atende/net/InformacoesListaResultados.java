// Stand-in: bean do cliente SOAP (Axis WSDL2Java) do SAUIntegraLaboratorio da IPM Saúde; sem WSDL nem jar publicado.
package atende.net;

public class InformacoesListaResultados {

	private Integer codagenda;
	private int codrequis;
	private String dtliberacao;
	private int idproced;
	private String imagembase64;
	private String proced;
	private InformacoesProfissional profliberador;
	private int restrito;
	private String resultado;

	public InformacoesListaResultados() {
	}

	public Integer getCodagenda() {
		return codagenda;
	}

	public void setCodagenda(Integer codagenda) {
		this.codagenda = codagenda;
	}

	public int getCodrequis() {
		return codrequis;
	}

	public void setCodrequis(int codrequis) {
		this.codrequis = codrequis;
	}

	public String getDtliberacao() {
		return dtliberacao;
	}

	public void setDtliberacao(String dtliberacao) {
		this.dtliberacao = dtliberacao;
	}

	public int getIdproced() {
		return idproced;
	}

	public void setIdproced(int idproced) {
		this.idproced = idproced;
	}

	public String getImagembase64() {
		return imagembase64;
	}

	public void setImagembase64(String imagembase64) {
		this.imagembase64 = imagembase64;
	}

	public String getProced() {
		return proced;
	}

	public void setProced(String proced) {
		this.proced = proced;
	}

	public InformacoesProfissional getProfliberador() {
		return profliberador;
	}

	public void setProfliberador(InformacoesProfissional profliberador) {
		this.profliberador = profliberador;
	}

	public int getRestrito() {
		return restrito;
	}

	public void setRestrito(int restrito) {
		this.restrito = restrito;
	}

	public String getResultado() {
		return resultado;
	}

	public void setResultado(String resultado) {
		this.resultado = resultado;
	}
}

/*
 * Records that pages of a requisition were printed: the branch, requisition and user codes, a
 * date-time string and the page count, exposed through plain getters and setters.
 */
package evtevex.model.vo.resultado;

public class RequisicaoPaginasImpressasVO {

	private String fil_codigo;
	private String req_codigo;
	private String usr_codigo;
	private String dataHora;
	private Integer qtdePaginas;

	/**
	 * Property names come from the camel-case accessors, not from the underscored fields they
	 * read.
	 */
	public String getFilCodigo() {
		return fil_codigo;
	}

	public void setFilCodigo(String fil_codigo) {
		this.fil_codigo = fil_codigo;
	}

	public String getReqCodigo() {
		return req_codigo;
	}

	public void setReqCodigo(String req_codigo) {
		this.req_codigo = req_codigo;
	}

	public String getUsrCodigo() {
		return usr_codigo;
	}

	public void setUsrCodigo(String usr_codigo) {
		this.usr_codigo = usr_codigo;
	}

	public String getDataHora() {
		return dataHora;
	}

	public void setDataHora(String dataHora) {
		this.dataHora = dataHora;
	}

	public Integer getQtdePaginas() {
		return qtdePaginas;
	}

	public void setQtdePaginas(Integer qtdePaginas) {
		this.qtdePaginas = qtdePaginas;
	}

}

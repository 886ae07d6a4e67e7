/*
 * Mutable holder with a getter and a setter for each field, carrying one transaction's data
 * between the service and the DAO. The service fills numeroTransacao, transacaoId, codigoAMB,
 * codigoExame and autorizado from the operator's authorized services, and passes the VO to the DAO
 * to record an export.
 */
package evtevex.integracaooperadoras.sistemas.unimed.guaxupe.model;

public class UnimedGuaxupeVO {

	private String codigoFilial;
	private String codigoRequisicao;
	private String codigoConvenio;
	private String codigoPaciente;
	private String codigoExame;
	private String codigoMaterial;
	private String tipoOperacao;
	private String xml;
	private String codigoAMB;
	/**
	 * In the service, the sequential number used in the /api/transacao/{n} path.
	 */
	private String numeroTransacao;
	/**
	 * The sequencialTransacao read from the transaction detail; results are posted under this
	 * value.
	 */
	private String transacaoId;
	/**
	 * True only when the requested and authorized quantities are equal; false until set.
	 */
	private boolean autorizado;
	

	public String getCodigoFilial() {
		return codigoFilial;
	}

	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

	public String getCodigoRequisicao() {
		return codigoRequisicao;
	}

	public void setCodigoRequisicao(String codigoRequisicao) {
		this.codigoRequisicao = codigoRequisicao;
	}

	public String getCodigoConvenio() {
		return codigoConvenio;
	}

	public void setCodigoConvenio(String codigoConvenio) {
		this.codigoConvenio = codigoConvenio;
	}

	public String getCodigoPaciente() {
		return codigoPaciente;
	}

	public void setCodigoPaciente(String codigoPaciente) {
		this.codigoPaciente = codigoPaciente;
	}

	public String getCodigoExame() {
		return codigoExame;
	}

	public void setCodigoExame(String codigoExame) {
		this.codigoExame = codigoExame;
	}

	public String getCodigoMaterial() {
		return codigoMaterial;
	}

	public void setCodigoMaterial(String codigoMaterial) {
		this.codigoMaterial = codigoMaterial;
	}

	public String getTipoOperacao() {
		return tipoOperacao;
	}

	public void setTipoOperacao(String tipoOperacao) {
		this.tipoOperacao = tipoOperacao;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	public String getCodigoAMB() {
		return codigoAMB;
	}

	public void setCodigoAMB(String codigoAMB) {
		this.codigoAMB = codigoAMB;
	}

	public String getNumeroTransacao() {
		return numeroTransacao;
	}

	public void setNumeroTransacao(String numeroTransacao) {
		this.numeroTransacao = numeroTransacao;
	}

	public String getTransacaoId() {
		return transacaoId;
	}

	public void setTransacaoId(String transacaoId) {
		this.transacaoId = transacaoId;
	}

	public boolean isAutorizado() {
		return autorizado;
	}

	public void setAutorizado(boolean autorizado) {
		this.autorizado = autorizado;
	}

}

/*
 * Holds one tracking record for an exam in a requisition sent to an external lab lot, with its
 * tube, status, exam, material and patient values. It only carries values through getters and
 * setters, with no table annotation, no toVO and no change tracking. Dates are kept as
 * already-formatted text. The two boolean fields are primitives that start as false.
 */
package evtevex.model.bean.loteexterno;

/**
 * Does not extend AbstractThreadBean, so callers cannot pass it where the table-mapped beans are
 * expected.
 */
public class LoteExternoRequisicaoRastreioBean {
	
	private Integer codigoFilial;
	/**
	 * kodigoFilial is its own Integer with its own getter and setter; nothing links it to
	 * codigoFilial, so setting one leaves the other unchanged.
	 */
	private Integer kodigoFilial;
	/**
	 * Only this code is a Long; the other numeric codes are Integer.
	 */
	private Long codigoLoteExterno;
	private Integer codigoLabExterno;
	private Integer codigoRequisicao;
	private Integer codigoRastreio;
	private String codigoTubo;
	private String origemPedido;
	/**
	 * Held as String, so no date format is enforced; the text is returned exactly as it was set.
	 */
	private String dataHoraStatus;
	/**
	 * codigoStatus, descricaoStatus and codigoStatusTexto are set on their own, and no code here
	 * keeps them consistent with each other.
	 */
	private Integer codigoStatus;
	private String descricaoStatus;
	/**
	 * The exam code is text while the material code is an Integer.
	 */
	private String codigoExame;
	private Integer codigoMaterial;
	private String dataHoraPedido;
	private String codigoStatusTexto;
	private Integer sequencialExame;
	private String numeroAtendimentoApoiado;
	private String nomePaciente;
	/**
	 * Primitive booleans start false and can never be null, so a bean whose flags were never set
	 * reports false for both, while the wrapper fields start as null.
	 */
	private boolean podeAlterarParaRecoleta;
	private boolean exameComResultado;

	/**
	 * The getter takes the is prefix because the field is a primitive boolean.
	 */
	public boolean isPodeAlterarParaRecoleta() {
		return podeAlterarParaRecoleta;
	}

	public void setPodeAlterarParaRecoleta(boolean podeAlterarParaRecoleta) {
		this.podeAlterarParaRecoleta = podeAlterarParaRecoleta;
	}

	public String getNumeroAtendimentoApoiado() {
		return numeroAtendimentoApoiado;
	}

	public void setNumeroAtendimentoApoiado(String numeroAtendimentoApoiado) {
		this.numeroAtendimentoApoiado = numeroAtendimentoApoiado;
	}

	public String getNomePaciente() {
		return nomePaciente;
	}

	public void setNomePaciente(String nomePaciente) {
		this.nomePaciente = nomePaciente;
	}

	public Integer getCodigoFilial() {
		return codigoFilial;
	}

	public void setCodigoFilial(Integer codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

	public Integer getKodigoFilial() {
		return kodigoFilial;
	}

	public void setKodigoFilial(Integer kodigoFilial) {
		this.kodigoFilial = kodigoFilial;
	}

	public Long getCodigoLoteExterno() {
		return codigoLoteExterno;
	}

	public void setCodigoLoteExterno(Long codigoLoteExterno) {
		this.codigoLoteExterno = codigoLoteExterno;
	}

	public Integer getCodigoLabExterno() {
		return codigoLabExterno;
	}

	public void setCodigoLabExterno(Integer codigoLabExterno) {
		this.codigoLabExterno = codigoLabExterno;
	}

	public Integer getCodigoRequisicao() {
		return codigoRequisicao;
	}

	public void setCodigoRequisicao(Integer codigoRequisicao) {
		this.codigoRequisicao = codigoRequisicao;
	}
	
	public Integer getCodigoRastreio() {
		return codigoRastreio;
	}

	public void setCodigoRastreio(Integer codigoRastreio) {
		this.codigoRastreio = codigoRastreio;
	}

	public String getCodigoTubo() {
		return codigoTubo;
	}

	public void setCodigoTubo(String codigoTubo) {
		this.codigoTubo = codigoTubo;
	}

	public String getOrigemPedido() {
		return origemPedido;
	}

	public void setOrigemPedido(String origemPedido) {
		this.origemPedido = origemPedido;
	}

	public String getDataHoraStatus() {
		return dataHoraStatus;
	}

	public void setDataHoraStatus(String dataHoraStatus) {
		this.dataHoraStatus = dataHoraStatus;
	}

	public Integer getCodigoStatus() {
		return codigoStatus;
	}

	public void setCodigoStatus(Integer codigoStatus) {
		this.codigoStatus = codigoStatus;
	}

	public String getDescricaoStatus() {
		return descricaoStatus;
	}

	public void setDescricaoStatus(String descricaoStatus) {
		this.descricaoStatus = descricaoStatus;
	}

	public String getCodigoExame() {
		return codigoExame;
	}

	public void setCodigoExame(String codigoExame) {
		this.codigoExame = codigoExame;
	}

	public Integer getCodigoMaterial() {
		return codigoMaterial;
	}

	public void setCodigoMaterial(Integer codigoMaterial) {
		this.codigoMaterial = codigoMaterial;
	}

	public String getDataHoraPedido() {
		return dataHoraPedido;
	}

	public void setDataHoraPedido(String dataHoraPedido) {
		this.dataHoraPedido = dataHoraPedido;
	}

	public String getCodigoStatusTexto() {
		return codigoStatusTexto;
	}

	public void setCodigoStatusTexto(String codigoStatusTexto) {
		this.codigoStatusTexto = codigoStatusTexto;
	}
	
	public Integer getSequencialExame() {
		return sequencialExame;
	}

	public void setSequencialExame(Integer sequencialExame) {
		this.sequencialExame = sequencialExame;
	}

	/**
	 * Returns false until setExameComResultado(true) is called.
	 */
	public boolean isExameComResultado() {
		return exameComResultado;
	}

	public void setExameComResultado(boolean exameComResultado) {
		this.exameComResultado = exameComResultado;
	}

}

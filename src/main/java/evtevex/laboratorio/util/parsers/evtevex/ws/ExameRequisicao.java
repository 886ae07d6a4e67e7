/*
 * Represents one exam within a requisition as a mutable bean whose identity is a composite
 * ExameRequisicaoId of requisition code, exam code and material code. Either constructor fixes the
 * id, which has no setter; every other field starts null and is filled through setters in any
 * order. equals and hashCode delegate to the id alone, so two instances with the same three codes
 * are equal whatever their dates, status or results.
 */
package evtevex.laboratorio.util.parsers.evtevex.ws;

import java.util.Date;

public class ExameRequisicao {

	/**
	 * The only field that equals and hashCode consult; nothing reassigns it after construction.
	 */
	private ExameRequisicaoId id;
	private Long codigoRequisicaoServidor;
	private String situacao;
	private Date dataMaterial;
	private Date dataDigitacao;
	private Date dataAssinatura;
	private Date dataEntregaPrevista;
	private String resposta;
	private Integer metodo;
	private String usuarioAssinatura;
	private String materialDescricao;
	private String observacao;
	private Date dataCortesia;
	private String usuarioCortesia;
	private Date data;
	private String tempoJejum;
	private String exameOrigem;
	private Integer materialOrigem;

	/**
	 * Boxed types here and in the other optional fields let null mean no value, unlike the
	 * primitive material code inside the id.
	 */
	private Float volumeDiurese;

	public Float getVolumeDiurese() {
		return volumeDiurese;
	}

	public void setVolumeDiurese(Float volumeDiurese) {
		this.volumeDiurese = volumeDiurese;
	}

	public String getTempoDiurese() {
		return tempoDiurese;
	}

	public void setTempoDiurese(String tempoDiurese) {
		this.tempoDiurese = tempoDiurese;
	}

	/**
	 * Kept as free text, unlike the numeric volumeDiurese it is paired with.
	 */
	private String tempoDiurese;

	private String codigoExterno;
	private String codigoExportacao;

	/**
	 * Builds a fresh id from the three codes; the material code is a primitive int, so it can
	 * never be null here.
	 */
	public ExameRequisicao(String codigoRequisicao, String codigoExame,
	        int codigoMaterial) {

		id = new ExameRequisicaoId(codigoRequisicao, codigoExame, codigoMaterial);
	}

	/**
	 * Keeps the given id reference as is; a null id makes hashCode, and equals against another
	 * ExameRequisicao, throw NullPointerException.
	 */
	public ExameRequisicao(ExameRequisicaoId id) {
		this.id = id;
	}

	public ExameRequisicaoId getId() {
		return id;
	}

	public String getSituacao() {
		return situacao;
	}

	public Long getCodigoRequisicaoServidor() {
		return codigoRequisicaoServidor;
	}

	public void setCodigoRequisicaoServidor(Long codigoRequisicaoServidor) {
		this.codigoRequisicaoServidor = codigoRequisicaoServidor;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	public Date getDataMaterial() {
		return dataMaterial;
	}

	public void setDataMaterial(Date dataMaterial) {
		this.dataMaterial = dataMaterial;
	}

	public Date getDataDigitacao() {
		return dataDigitacao;
	}

	public void setDataDigitacao(Date dataDigitacao) {
		this.dataDigitacao = dataDigitacao;
	}

	public Date getDataAssinatura() {
		return dataAssinatura;
	}

	public void setDataAssinatura(Date dataAssinatura) {
		this.dataAssinatura = dataAssinatura;
	}

	public Date getDataEntregaPrevista() {
		return dataEntregaPrevista;
	}

	public void setDataEntregaPrevista(Date dataEntregaPrevista) {
		this.dataEntregaPrevista = dataEntregaPrevista;
	}

	public String getResposta() {
		return resposta;
	}

	public void setResposta(String resposta) {
		this.resposta = resposta;
	}

	public Integer getMetodo() {
		return metodo;
	}

	public void setMetodo(Integer metodo) {
		this.metodo = metodo;
	}

	public String getUsuarioAssinatura() {
		return usuarioAssinatura;
	}

	public void setUsuarioAssinatura(String usuarioAssinatura) {
		this.usuarioAssinatura = usuarioAssinatura;
	}

	public String getMaterialDescricao() {
		return materialDescricao;
	}

	public void setMaterialDescricao(String materialDescricao) {
		this.materialDescricao = materialDescricao;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public Date getDataCortesia() {
		return dataCortesia;
	}

	public void setDataCortesia(Date dataCortesia) {
		this.dataCortesia = dataCortesia;
	}

	public String getUsuarioCortesia() {
		return usuarioCortesia;
	}

	public void setUsuarioCortesia(String usuarioCortesia) {
		this.usuarioCortesia = usuarioCortesia;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getTempoJejum() {
		return tempoJejum;
	}

	public void setTempoJejum(String tempoJejum) {
		this.tempoJejum = tempoJejum;
	}

	public String getExameOrigem() {
		return exameOrigem;
	}

	public void setExameOrigem(String exameOrigem) {
		this.exameOrigem = exameOrigem;
	}

	public Integer getMaterialOrigem() {
		return materialOrigem;
	}

	public void setMaterialOrigem(Integer materialOrigem) {
		this.materialOrigem = materialOrigem;
	}

	public String getCodigoExterno() {
	    return codigoExterno;
    }

	public void setCodigoExterno(String codigoExterno) {
	    this.codigoExterno = codigoExterno;
    }

	public String getCodigoExportacao() {
		return codigoExportacao;
	}

	public void setCodigoExportacao(String codigoExportacao) {
		this.codigoExportacao = codigoExportacao;
	}

	/**
	 * Delegates to the id, matching equals, so changing any other field does not move an instance
	 * between hash buckets.
	 */
	@Override
	public int hashCode() {
		return id.hashCode();
	}

	/**
	 * instanceof also accepts subclasses, but the comparison still uses only the id; two instances
	 * both built from ("R1", "E1", 3) are equal even if only one has situacao set.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ExameRequisicao) {
			return id.equals(((ExameRequisicao) obj).id);
		}
		return false;
	}

}

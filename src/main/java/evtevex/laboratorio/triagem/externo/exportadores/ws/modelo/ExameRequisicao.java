/*
 * Carries the data of one exam within a request, keyed by an ExameRequisicaoId built from a
 * request code, an exam code and a material code. Apart from that id, every field is a plain
 * mutable value filled through setters and left null until set. Equality and hashing delegate
 * entirely to the id. So two instances with different dates, results or notes still count as the
 * same element in a HashSet or a List lookup when their ids match.
 */
package evtevex.laboratorio.triagem.externo.exportadores.ws.modelo;

import java.util.Date;

public class ExameRequisicao {

	/**
	 * The only field read by hashCode and equals. It has no setter, so it is fixed once a
	 * constructor runs, and a null id makes both methods throw NullPointerException.
	 */
	private ExameRequisicaoId id;
	/**
	 * Kept apart from the request code inside the id, so setting it does not change the exam's
	 * identity.
	 */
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
	private Float volumeDiurese;
	private String tempoDiurese;
	
	private String codigoExterno;
	private String codigoApoiado;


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
	 * Builds the composite id from its three parts; the material code is a primitive int, so it
	 * cannot be absent.
	 */
	public ExameRequisicao(Long codigoRequisicao, String codigoExame,
			int codigoMaterial) {
		id = new ExameRequisicaoId(codigoRequisicao, codigoExame, codigoMaterial);
	}


	/**
	 * Keeps a reference to the given id object rather than copying it.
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


	public String getCodigoApoiado() {
		return codigoApoiado;
	}


	public void setCodigoApoiado(String codigoApoiado) {
		this.codigoApoiado = codigoApoiado;
	}


	/**
	 * Must stay consistent with equals: both rely only on the id, so instances equal by id always
	 * hash alike.
	 */
	public int hashCode() {
        return id.hashCode();
	}


	public boolean equals(Object obj) {
		// Two exams are equal when their ids are equal
		if (obj instanceof ExameRequisicao)
			return id.equals(((ExameRequisicao) obj).id);
		// When obj is not an ExameRequisicao, the id's own equals decides. So an exam compares
		// equal to an ExameRequisicaoId holding the same three codes, and unequal to anything
		// else, including null.
		return id.equals(obj);
	}

}

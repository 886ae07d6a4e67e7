/*
 * Carries one report to be sent to Sinconecta. It holds the raw bytes plus the prescription
 * number, exam number and release date, which SinconectaComunicacao.registrarLaudo copies into its
 * JSON request. The id, sequencia, situacao and formato values are kept and returned, but
 * registrarLaudo does not read them.
 */
package evtevex.integracaohospitais.util.sinconecta.service;

public class LaudoSinconecta {

	// conteudo do laudo, enviado em base64 ao sinconecta
	private byte[] conteudo;

	private String nrPrescricao;

	private String dataLiberacao;
	private String id;
	private int sequencia;
	private String situacao;
	private String formato;
	private String nrExame;

	public LaudoSinconecta() {
	}

	/**
	 * Leaves nrPrescricao and nrExame null, so set them through setNumeroPrescricao and
	 * setNumeroExame before the object reaches registrarLaudo.
	 */
	public LaudoSinconecta(byte[] conteudo, String dataLiberacao, String id, int sequencia, String situacao,
			String formato) {
		this.conteudo = conteudo;
		this.dataLiberacao = dataLiberacao;
		this.id = id;
		this.sequencia = sequencia;
		this.situacao = situacao;
		this.formato = formato;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getSequencia() {
		return sequencia;
	}

	public void setSequencia(int sequencia) {
		this.sequencia = sequencia;
	}

	/**
	 * Returns the stored array itself, so changes made to it alter what later gets encoded and
	 * sent.
	 */
	public byte[] getConteudo() {
		return conteudo;
	}

	public String getDataLiberacao() {
		return dataLiberacao;
	}

	public String getSituacao() {
		return situacao;
	}

	public String getFormato() {
		return formato;
	}

	public void setConteudo(byte[] conteudo) {
		this.conteudo = conteudo;
	}

	public void setDataLiberacao(String dataLiberacao) {
		this.dataLiberacao = dataLiberacao;
	}

	public void setID(String id) {
		this.id = id;
	}

	/**
	 * A null argument throws NullPointerException when it is unboxed into the int field.
	 */
	public void setSequencia(Integer sequencia) {
		this.sequencia = sequencia;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	public void setFormato(String formato) {
		this.formato = formato;
	}

	public void setNumeroPrescricao(String nrPrescricao) {
		this.nrPrescricao = nrPrescricao;
	}

	public String getNumeroPrescricao() {
		return nrPrescricao;
	}

	public void setNumeroExame(String numeroExame) {
		this.nrExame = numeroExame;
	}

	// apesar do nome, retorna o numero do exame
	public String setNumeroExame() {
		return nrExame;
	}

}

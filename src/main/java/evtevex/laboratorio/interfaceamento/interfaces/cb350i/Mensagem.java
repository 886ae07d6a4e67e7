/*
 * Holds one message for the CB350i exchange together with the request data it refers to. The
 * seven-argument constructor fills the request fields and marks the message as not a handshake.
 * The one-argument constructor keeps only the text and marks it as a handshake.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cb350i;

class Mensagem {
	String mensagem;
	String fil_codigo;
	String int_codigo;
	String req_codigo;
	String rec_codigo;
	String mco_codigo;
	String pac_exames;
	/**
	 * Both constructors set this flag, so isHandShake returns a non-null value unless package code
	 * reassigns the field.
	 */
	Boolean handShake;
	/**
	 * Neither constructor sets these three fields and they have no setters, so they stay null
	 * unless package code assigns them directly.
	 */
	String pac_nome;
	String pac_sexo;
	String req_idade;

	public Mensagem(String mensagem, String fil_codigo, String int_codigo, String req_codigo,
			String rec_codigo, String mco_codigo, String pac_exames) {
		this.mensagem = mensagem;
		this.fil_codigo = fil_codigo;
		this.int_codigo = int_codigo;
		this.req_codigo = req_codigo;
		this.rec_codigo = rec_codigo;
		this.mco_codigo = mco_codigo;
		this.pac_exames = pac_exames;
		handShake = false;
	}

	/**
	 * In a handshake, every request field stays null.
	 */
	public Mensagem(String mensagem) {
		this.mensagem = mensagem;
		handShake = true;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public String getFil_codigo() {
		return fil_codigo;
	}

	public void setFil_codigo(String fil_codigo) {
		this.fil_codigo = fil_codigo;
	}

	public String getInt_codigo() {
		return int_codigo;
	}

	public void setInt_codigo(String int_codigo) {
		this.int_codigo = int_codigo;
	}

	public String getReq_codigo() {
		return req_codigo;
	}

	public void setReq_codigo(String req_codigo) {
		this.req_codigo = req_codigo;
	}

	public String getRec_codigo() {
		return rec_codigo;
	}

	public void setRec_codigo(String rec_codigo) {
		this.rec_codigo = rec_codigo;
	}

	public String getMco_codigo() {
		return mco_codigo;
	}

	public void setMco_codigo(String mco_codigo) {
		this.mco_codigo = mco_codigo;
	}

	public String getPac_exames() {
		return pac_exames;
	}

	public void setPac_exames(String pac_exames) {
		this.pac_exames = pac_exames;
	}

	public Boolean isHandShake() {
		return handShake;
	}
}

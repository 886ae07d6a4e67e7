package evtevex.laboratorio.interfaceamento.interfaces.envoy500;

/**
 * A message to the equipment, with the codes it refers to; handShake tells the two kinds apart.
 */
public class Mensagem {

	String mensagem;
	String fil_codigo;
	String int_codigo;
	String req_codigo;
	String rec_codigo;
	String mco_codigo;
	String pac_exames;
	Boolean handShake;
	
	
	/**
	 * Handshake form: only the text is set and every code stays null.
	 */
	public Mensagem(String mensagem){
		this.mensagem = mensagem;
		this.handShake = true;
	}
	
	/**
	 * Request form: carries all the codes and marks the message as not a handshake.
	 */
	public Mensagem(String mensagem, String fil_codigo, String int_codigo, String req_codigo, String rec_codigo, String mco_codigo, String pac_exames){
		this.mensagem = mensagem;
		this.fil_codigo = fil_codigo;
		this.int_codigo = int_codigo;
		this.req_codigo = req_codigo;
		this.rec_codigo = rec_codigo;
		this.mco_codigo = mco_codigo;
		this.pac_exames = pac_exames;
		this.handShake = false;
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
	/**
	 * A Boolean object; both constructors set it.
	 */
	public Boolean isHandShake() {
		return handShake;
	}
	
}

package evtevex.util.sms;

import java.io.Serializable;

/**
 * Instances are serializable. serialVersionUID stays fixed, so adding or removing fields must stay
 * compatible with already serialized objects.
 */
public class SMSObject implements Serializable {
    private static final long serialVersionUID = 2168424314127216680L;
	private String codigoThread;
	private String codigoEvtevex;
	private String chave;
	private String celular;
	private String mensagem;

	/**
	 * @return Returns the celular.
	 */
	public String getCelular() {
		return celular;
	}

	/**
	 * @param celular
	 *            The celular to set; it is stored with the "55" prefix.
	 */
	public void setCelular(String celular) {
		// Every call prepends "55", so passing the value read from getCelular adds it again
		// ("5555..."). A null argument is stored as "55null".
		this.celular = "55" + celular;
	}

	/**
	 * @return Returns the mensagem.
	 */
	public String getMensagem() {
		return mensagem;
	}

	/**
	 * @param mensagem
	 *            The mensagem to set.
	 */
	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	/**
	 * @return Returns the codigoThread.
	 */
	public String getCodigoThread() {
		return codigoThread;
	}

	/**
	 * @param codigoThread
	 *            The codigoThread to set.
	 */
	public void setCodigoThread(String codigoThread) {
		this.codigoThread = codigoThread;
	}

	/**
	 * @return Returns the codigoEvtevex.
	 */
	public String getCodigoEvtevex() {
		return codigoEvtevex;
	}

	/**
	 * @param codigoEvtevex
	 *            The codigoEvtevex to set.
	 */
	public void setCodigoEvtevex(String codigoEvtevex) {
		this.codigoEvtevex = codigoEvtevex;
	}

	/**
	 * @return Returns the chave.
	 */
	public String getChave() {
		return chave;
	}

	/**
	 * @param chave
	 *            The chave to set.
	 */
	public void setChave(String chave) {
		this.chave = chave;
	}

}

package evtevex.laboratorio.digitacao.evento;

import java.util.EventObject;

/**
 * Event carrying a message that a field asks to be shown to the user.
 */
@SuppressWarnings("serial")
public class MensagemEvento extends EventObject {

	private String mensagem;

	public MensagemEvento(Object source, String mensagem) {
		super(source);
		this.mensagem = mensagem;
	}

	public String getMensagem() {
		return mensagem;
	}
}

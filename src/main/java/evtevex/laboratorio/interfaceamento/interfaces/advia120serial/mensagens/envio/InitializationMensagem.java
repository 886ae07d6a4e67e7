/*
 * Builds the initialization frame, whose data is one blank followed by LINE in a two-character
 * field. It keeps one BaseEnvio for its whole lifetime and records the last mt it was framed with.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.envio;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.BaseEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.IMensagemEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.Tipos;

public class InitializationMensagem implements IMensagemEnvio {

	private BaseEnvio base;
	private Tipos tipo;
	private char mt;
	private boolean reenvio;
	private int connectionId;
	private String imageDirectory;

	public InitializationMensagem(int connectionId) {
		this.tipo = Tipos.INITIALIZATION;
		this.reenvio = false;
		base = new BaseEnvio(tipo);
		this.connectionId = connectionId;
	}

	@Override
	public String getTextoMensagem(char mt) {
		this.mt = mt;
		// The fields are added only on the first call. Later calls reuse the same buffer and only
		// reframe it with the new mt, so a resend does not duplicate the data.
		if (!reenvio) {
			base.addDataEspaco(1);
			base.addDataItem(2, AbstractInterfaceamento.LINE);
			reenvio = true;
		}
		return base.getTextoMensagem(mt);
	}

	@Override
	public char getMt() {
		return mt;
	}

	@Override
	public Tipos getTipo() {
		return tipo;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[connectionId: " + connectionId + "]";
	}

}

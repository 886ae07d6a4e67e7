/*
 * Builds the no-order reply for one sample id: a blank, W, a blank, the sid in 14 characters and
 * LINE in two, with widths summing to 19.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.envio;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.BaseEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.IMensagemEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.Tipos;

public class NoOrderMensagem implements IMensagemEnvio {

	private BaseEnvio base;
	private Tipos tipo;
	private char mt;
	private String sid;

	public NoOrderMensagem(String sid) {
		this.tipo = Tipos.NO_ORDER;
		base = new BaseEnvio(tipo);
		this.sid = sid;
	}

	@Override
	public String getTextoMensagem(char mt) {
		this.mt = mt;
		// A fresh BaseEnvio per call stops repeated calls from appending a second copy of the
		// fields; the one made in the constructor is replaced here.
		base = new BaseEnvio(tipo);

		base.addDataEspaco(1);
		base.addDataItem(1, "W");
		base.addDataEspaco(1);
		// A longer sid is cut to its first 14 characters, and a null sid becomes blank.
		base.addDataItem(14, sid);
		base.addDataItem(2, AbstractInterfaceamento.LINE);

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
		return getClass().getSimpleName() + "[Sid: " + sid + "]";
	}

}

/*
 * Builds the token transfer frame, whose data is ten blanks followed by LINE in a two-character
 * field. Its only state besides the type is the last mt used.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.envio;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.BaseEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.IMensagemEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.Tipos;

public class TokenTransferMensagem implements IMensagemEnvio {

	private BaseEnvio base;
	private Tipos tipo;
	private char mt;

	public TokenTransferMensagem() {
		this.tipo = Tipos.TOKEN_TRANSFER;
		base = new BaseEnvio(tipo);
	}

	@Override
	public String getTextoMensagem(char mt) {
		this.mt = mt;
		// A new buffer per call keeps the data at twelve field characters however many times the
		// message is resent.
		base = new BaseEnvio(tipo);

		base.addDataEspaco(10);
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
		return getClass().getSimpleName();
	}

}

/*
 * Builds the result acknowledgement frame: 17 blanks, a two-character flag and LINE, 21 field
 * characters in all. The flag is fixed at construction and can be read back through getFlag.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.envio;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.BaseEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.IMensagemEnvio;
import evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens.Tipos;

public class ResultValidation implements IMensagemEnvio {

	public enum Flags {
		VALID_AND_SEND_NEXT(" 0"),
		NOT_ACCEPT_AND_HOST_IS_MASTER(" 1"),
		VALID_AND_HOST_IS_MASTER(" 2");

		/**
		 * Each value is exactly two characters, a space and then a digit, so it fills its field
		 * without truncation.
		 */
		public String valor;

		Flags(String valor) {
			this.valor = valor;
		}
	}

	private BaseEnvio base;
	private Flags flag;
	private Tipos tipo;
	private char mt;

	public ResultValidation(Flags flag) {
		this.tipo = Tipos.RESULT_VALIDATION;
		base = new BaseEnvio(tipo);
		this.flag = flag;
	}

	public Flags getFlag() {
		return flag;
	}

	@Override
	public String getTextoMensagem(char mt) {
		this.mt = mt;
		// Recreated on each call so that reframing with a new mt does not append the fields twice.
		base = new BaseEnvio(tipo);

		base.addDataEspaco(17);
		base.addDataItem(2, flag.valor);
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
		return getClass().getSimpleName() + "[flag: " + flag + "]";
	}

}

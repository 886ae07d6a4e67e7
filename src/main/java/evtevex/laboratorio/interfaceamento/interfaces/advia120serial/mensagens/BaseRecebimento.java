/*
 * Parses a received frame by position: index 1 is mt, index 2 is the type id, the middle is data,
 * and the next-to-last character is the LRC. That LRC is compared with one recomputed from index 1
 * up to, but not including, itself.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens;

import evtevex.laboratorio.interfaceamento.util.Checksum;

public class BaseRecebimento {
	private Tipos tipo;
	private char mt;
	private String data;
	private boolean lrcValido;

	public BaseRecebimento(String mensagem) {
		this.mt = mensagem.substring(1, 2).charAt(0);
		this.tipo = Tipos.getTipoById(mensagem.substring(2, 3));
		// A frame shorter than five characters makes substring throw.
		this.data = mensagem.substring(3, mensagem.length() - 2);
		char lrc = mensagem.substring(mensagem.length() - 2, mensagem.length() - 1).charAt(0);
		char lrcAlvo = Checksum.getLRC(mensagem.substring(1, mensagem.length() - 2));
		if (lrc == lrcAlvo) {
			lrcValido = true;
		}
	}

	public boolean isLrcValido() {
		return lrcValido;
	}

	public Tipos getTipo() {
		return tipo;
	}

	public char getMt() {
		return mt;
	}

	public String getData() {
		return data;
	}

}

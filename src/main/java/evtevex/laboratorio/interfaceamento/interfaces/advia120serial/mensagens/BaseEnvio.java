/*
 * Builds outgoing serial frames: callers append fixed-width fields to one buffer, and
 * getTextoMensagem wraps mt, the type id and that buffer in STX, an LRC character and ETX. The
 * buffer is never cleared, so each sender must either recreate it or fill it only once.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens;

import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.util.StringUtil;

public class BaseEnvio {

	public enum Orientacoes {
		ESQUERDA,
		DIREITA;
	}

	private Tipos tipo;
	private StringBuilder data;

	public BaseEnvio(Tipos tipo) {
		this.tipo = tipo;
		this.data = new StringBuilder();
	}

	/**
	 * Adiciona um dado a mensagem pré formatada, com um tamanho e um valor.
	 */
	public void addDataItem(int tamanho, String valor, Orientacoes orientacao) {
		// ESQUERDA becomes side flag 1 and DIREITA becomes 0 for StringUtil.preencheString.
		// Because the value is truncated first, "ABC" in width 2 is passed on as "AB".
		int ori = orientacao.equals(Orientacoes.DIREITA) ? 0 : 1;
		if (valor == null) {
			valor = "";
		}
		if (valor.length() > tamanho) {
			valor = valor.substring(0, tamanho);
		}
		data.append(StringUtil.preencheString(valor, tamanho, ' ', ori));
	}

	public void addDataItem(int tamanho, String valor) {
		addDataItem(tamanho, valor, Orientacoes.DIREITA);
	}

	public void addDataItemFlexible(String valor) {
		data.append(valor);
	}

	public void addDataEspaco(int tamanho) {
		addDataItem(tamanho, "", Orientacoes.DIREITA);
	}

	public synchronized String getTextoMensagem(char mt) {
		StringBuilder mensagem = new StringBuilder();
		StringBuilder pacote = new StringBuilder();
		pacote.append(mt); // MT
		pacote.append(tipo.getId()); // Tipo
		// The LRC covers only this packet (mt, type id and data), not STX or ETX, which is the
		// same span BaseRecebimento recomputes.
		pacote.append(data); // Dados
		mensagem.append((char) 0x02); // STX
		mensagem.append(pacote); // pacote
		mensagem.append(Checksum.getLRC(pacote.toString())); // LRC
		mensagem.append((char) 0x03); // ETX
		return mensagem.toString();
	}

}

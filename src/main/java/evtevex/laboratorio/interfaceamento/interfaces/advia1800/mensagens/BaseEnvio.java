package evtevex.laboratorio.interfaceamento.interfaces.advia1800.mensagens;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.util.StringUtil;

public class BaseEnvio {
	
	public static enum Orientacoes {
		ESQUERDA, DIREITA
	}
		
	private Tipos tipo;
	private StringBuilder data;

	public BaseEnvio(Tipos tipo) {
		this.tipo = tipo;
		this.data = new StringBuilder();
	}
	
	/*metodos para montagem do texto*/
	public void addDataItem(final int tamanho, String valor, final Orientacoes orientacao) {
		
		final int ori = orientacao.equals(Orientacoes.DIREITA) ? 0 : 1;
		if (valor == null) {
			valor = "";
		}
		if (valor.length() > tamanho) {
			valor = valor.substring(0, tamanho);
		}
		data.append(StringUtil.preencheString(valor, tamanho, ' ', ori));
	}
	public void addDataItem(final int tamanho, final String valor) {
		addDataItem(tamanho, valor, Orientacoes.DIREITA);
	}
	public void addDataItemFlexible(final String valor) {
		data.append(valor);
	}
	public void addDataEspaco(final int tamanho) {
		addDataItem(tamanho, "", Orientacoes.DIREITA);
	}
	public void limpa() {
		this.data.delete(0, data.length());
	}
	public String getTextoMensagem(final int frameNumber, final boolean finalFrame) {
		final StringBuilder mensagem = new StringBuilder();
		final StringBuilder pacote = new StringBuilder();
		pacote.append(frameNumber);
		pacote.append(tipo.getId());
		pacote.append(this.data);
		// ETX on the final frame, ETB otherwise
		pacote.append(finalFrame ? '\u0003' : '\u0017');
		mensagem.append('\u0002').append(pacote);
		// checksum field is sent blank
		mensagem.append("  ");
		mensagem.append(AbstractInterfaceamento.LINE);
		return mensagem.toString();
	}

}

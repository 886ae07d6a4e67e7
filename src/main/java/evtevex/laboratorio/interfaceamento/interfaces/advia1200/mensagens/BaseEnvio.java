package evtevex.laboratorio.interfaceamento.interfaces.advia1200.mensagens;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.util.StringUtil;

public class BaseEnvio {

	public enum Orientacoes {
		ESQUERDA, DIREITA;
	}
	private Tipos tipo;
	private StringBuilder data;
	public BaseEnvio(Tipos tipo) {
		this.tipo = tipo;
		data = new StringBuilder();
	}

	public void addDataItem(int tamanho, String valor, Orientacoes orientacao) {
		int ori = orientacao.equals(Orientacoes.DIREITA) ? 0 : 1;
		if(valor == null) {
			valor = "";
		}
		if(valor.length() > tamanho) {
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
	public void limpa() {
		data.delete(0, data.length());
	}

	/**
	 * Obtem o texto da mensagem
	 * @param frameNumber número do frame
	 * @param finalFrame indica se é o último frame (ETX) ou não (ETB)
	 * @return String - Texto da mensagem
	 */
	public String getTextoMensagem(int frameNumber, boolean finalFrame) {
		StringBuilder mensagem = new StringBuilder();
		StringBuilder pacote = new StringBuilder();

		pacote.append(frameNumber);
		pacote.append(tipo.getId());
		pacote.append(data);
		pacote.append(finalFrame ? '\u0003' : '\u0017');
		
		mensagem.append('\u0002');
		mensagem.append(pacote);
		mensagem.append("  ");
		mensagem.append(AbstractInterfaceamento.LINE);
		return mensagem.toString();
	}

}

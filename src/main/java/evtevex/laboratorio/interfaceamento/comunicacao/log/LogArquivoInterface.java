/*
 * Pairs a filial code with an array of interface codes, which criarArquivo passes on to
 * salvarArquivo. getInterface returns the same array it was given.
 */
package evtevex.laboratorio.interfaceamento.comunicacao.log;

public class LogArquivoInterface {

	private Integer filial;
	private Integer[] interfaceamento;

	public LogArquivoInterface(Integer filial, Integer[] intCodigo) {
		this.filial = filial;
		this.interfaceamento = intCodigo;
	}

	public Integer getFilial() {
		return this.filial;
	}

	public Integer[] getInterface() {
		return this.interfaceamento;
	}

}

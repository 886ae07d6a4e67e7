package evtevex.laboratorio.recepcao;

/**
 * Objeto usado para fazer o relatório Controle de Envio Médico Destino
 */
public class ObjetoMedicoDestino {
	/**
	 * Both values are fixed at construction and exposed only through getters.
	 */
	private final String destino;
	private final String situacao;
	
	/**
	 * Construtor
	 * 
	 * @param destino
	 * @param situacao
	 */
	public ObjetoMedicoDestino(String destino, String situacao) {
		this.destino = destino;
		this.situacao = situacao;
	}
	
	public String getDestino() {
		return destino;
	}
	
	public String getSituacao() {
		return situacao;
	}
}

package evtevex.laboratorio.util.faturamento.eletronico;

/**
 * Classe responsavel por armazenar filial, numero da requisicao e se eh repasse.
 */
class Requisicao {
	
	protected int 
	filial, 
	codigo;
	
	protected boolean isRepasse = false;
	
	/**
	 * Construtor padrao da classe Requisicao
	 * 
	 * @param filial int. Filial da requisicao.
	 * @param codigo int. requisicao.
	 * @param isRepasse boolean. Define se o atendimento eh repasse.
	 */
	public Requisicao(int filial, int codigo, boolean isRepasse) {
		this.filial = filial;
		this.codigo = codigo;
		// Every field is set here; the false default of isRepasse never survives construction.
		this.isRepasse = isRepasse;
	}
}

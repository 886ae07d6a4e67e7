package evtevex.comum.padroes;

/**
 * <p>Interface utilizada para utilizar os dados de um 
 * cadastro escolhido em outro cadastro</p>
 */

public interface UtilizaDadosPesquisaCadastro {
	
	/**
	 * Método chamado a partir dos farmlets para verificar qual é o campo que 
	 * existe no banco de dados para preencher ele com o valor pesquisado no cadastro.
	 * @return String
	 */

	public abstract String getCampoBanco();
	
	/**
	 * Método para informar o valor escolhido no cadastro correspondente para o 
	 * respectivo atributo no formlet
	 * @param valor String
	 */

	public abstract void setValorComponenteTela(String valor);
	
	/**
	 * Informa se é ouvinte de pesquisa de cadastros ou não
	 * @return boolean
	 */
	
	public abstract boolean isUtilizarPesquisa();	
}

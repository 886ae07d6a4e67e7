/*
 * Contract for NFSe special data exposing a table description and a registration description.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao;

public interface DadosEspeciaisNFSe
{
	public String getDescricaoTabela();
	
	public String getDescricaoCadastro();
}

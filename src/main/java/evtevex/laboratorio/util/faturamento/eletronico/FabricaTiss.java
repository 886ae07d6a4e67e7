/*
 * Returns SolicitacaoAutorizacaoProcedimentoUnimedVtrp for OPERADORA_UNIMED_VTRP and
 * SolicitacaoProcedimentoUberaba for every other value, null included.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

public class FabricaTiss{
	public static SolicitacaoAutorizacao novoExportador(Operadoras operadora){
		if(operadora == Operadoras.OPERADORA_UNIMED_VTRP)
			return new SolicitacaoAutorizacaoProcedimentoUnimedVtrp();
		else
			return new SolicitacaoProcedimentoUberaba();
	}
}

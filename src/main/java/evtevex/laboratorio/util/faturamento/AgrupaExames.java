/*
 * Holds one exam's grouping data for a branch and requisition. The constructor sets only filial
 * and requisicao, and each string field stays null until code in the package assigns it.
 */
package evtevex.laboratorio.util.faturamento;

class AgrupaExames {
	int filial;
	int requisicao;

	String exa_codfilho,
		exa_descricao,
		exa_codigo,
		mco_codigoPai,
		fer_totalch,
		fer_total,
		fer_custocbhpm,
		fer_ucocbhpm,
		fer_portecbhpm,
		fer_valorportecbhpm,
		fer_totalmateriais,
		emc_codigocbhpm,
		mco_codigo,
		mco_descricao,
		mco_abreviatura,
		prz_codigo,
		prz_descricao,
		met_codigo,
		met_descricao;

	public AgrupaExames(final int filial, final int requisicao) {
		this.filial = filial;
		this.requisicao = requisicao;
	}
}

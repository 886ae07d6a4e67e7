/*
 * Represents one row of lanctocaixacentrocustorp, linking a LancamentoVO, an EstacaoVO, a
 * CentroCustoVO, an OrigemVO and a ReceberPagarVO under a filial. All six fields carry both
 * @DataBasePrimaryKey and @DataBaseForeignKey, so the whole row is one wide key with no plain data
 * columns. The accessors only store and return the references.
 */
package evtevex.model.vo.cadastro.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.financeiro.LancamentoVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;

@DataBaseTable("lanctocaixacentrocustorp")
public class LancamentoCentroCustoRPVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	/**
	 * Lancamento and receberPagar come from evtevex.model.vo.financeiro, not from this cadastro
	 * package.
	 */
	@DataBaseField("lcx_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private LancamentoVO lancamento;

	@DataBaseField("est_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private EstacaoVO estacao;

	@DataBaseField("ccu_reduzido")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private CentroCustoVO centroCusto;
	
	@DataBaseField("opc_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private OrigemVO origem;

	/**
	 * ReceberPagar completes the key. A row is therefore tied to both a lancamento and a
	 * receberPagar.
	 */
	@DataBaseField("rpg_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private ReceberPagarVO receberPagar;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public LancamentoVO getLancamento() {
		return lancamento;
	}

	public void setLancamento(LancamentoVO lancamento) {
		this.lancamento = lancamento;
	}

	public EstacaoVO getEstacao() {
		return estacao;
	}

	public void setEstacao(EstacaoVO estacao) {
		this.estacao = estacao;
	}

	public CentroCustoVO getCentroCusto() {
		return centroCusto;
	}

	public void setCentroCusto(CentroCustoVO centroCusto) {
		this.centroCusto = centroCusto;
	}

	public OrigemVO getOrigem() {
		return origem;
	}

	public void setOrigem(OrigemVO origem) {
		this.origem = origem;
	}

	public ReceberPagarVO getReceberPagar() {
		return receberPagar;
	}

	public void setReceberPagar(ReceberPagarVO receberPagar) {
		this.receberPagar = receberPagar;
	}

}

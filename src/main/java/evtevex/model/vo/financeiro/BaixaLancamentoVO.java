/*
 * Joins a filial, a LancamentoVO, a BaixaVO and an EstacaoVO in one "baixalanctocaixa" row. Each
 * of the four fields is a reference tagged required, foreign and key, so all four together make up
 * the identity. The class has no data column of its own; it only records that these four objects
 * belong together.
 */
package evtevex.model.vo.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable( value = "baixalanctocaixa")
public class BaixaLancamentoVO extends AbstractThreadVO{

	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	
	@DataBaseField(value = "lcx_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private LancamentoVO lanctocaixa;
	
	@DataBaseField(value = "bxa_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private BaixaVO baixa;
	
	@DataBaseField(value = "est_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private EstacaoVO estacao;

	/**
	 * The accessors are named for lancamento, while the backing field is lanctocaixa and its
	 * column is lcx_codigo.
	 */
	public LancamentoVO getLancamento() {
		return lanctocaixa;
	}

	public void setLancamento(LancamentoVO lanctocaixa) {
		this.lanctocaixa = lanctocaixa;
	}

	public BaixaVO getBaixa() {
		return baixa;
	}

	public void setBaixa(BaixaVO baixa) {
		this.baixa = baixa;
	}

	public EstacaoVO getEstacao() {
		return estacao;
	}

	public void setEstacao(EstacaoVO estacao) {
		this.estacao = estacao;
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}
}

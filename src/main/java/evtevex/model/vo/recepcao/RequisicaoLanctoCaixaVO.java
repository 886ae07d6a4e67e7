/*
 * Ties a branch, a request number, a LancamentoVO and an EstacaoVO together as one
 * requisicaolanctocaixa record. All four fields carry the primary-key, not-null and foreign-key
 * annotations, and the class adds nothing beyond plain accessors.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.financeiro.LancamentoVO;

@DataBaseTable("requisicaolanctocaixa")
public class RequisicaoLanctoCaixaVO extends AbstractThreadVO {

	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBaseField("fil_codigo")
	private FilialVO filial;

	/**
	 * Kept as a bare Integer code rather than a RequisicaoVO, as used in the CID-10 and
	 * external-lab link classes, so callers pass the request number itself. Being boxed, it stays
	 * null until set despite the not-null mark.
	 */
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBaseField("req_codigo")
	private Integer requisicao;

	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBaseField("lcx_codigo")
	private LancamentoVO lancamento;

	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBaseField("est_codigo")
	private EstacaoVO estacao;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public Integer getRequisicao() {
		return requisicao;
	}

	public void setRequisicao(Integer requisicao) {
		this.requisicao = requisicao;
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

}

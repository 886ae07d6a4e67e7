/*
 * Ties a LancamentoVO, an EstacaoVO and a BaixaVO together within a FilialVO for table
 * lanctocaixabaixa. All four fields together form the key, and each is marked not null. The bean
 * carries no other data. Setters write the field and then pass the property name to
 * addCampoAlterado. toVO hands the four values to a new LancamentoCaixaBaixaVO.
 */
package evtevex.model.bean.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.financeiro.BaixaVO;
import evtevex.model.vo.financeiro.LancamentoCaixaBaixaVO;
import evtevex.model.vo.financeiro.LancamentoVO;

@DataBaseTable("lanctocaixabaixa")
public class LancamentoCaixaBaixaBean extends AbstractThreadBean{

	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull @DataBaseForeignKey @DataBasePrimaryKey
	private FilialVO filial;

	@DataBaseField("lcx_codigo")
	@DataBaseFieldNotNull @DataBaseForeignKey @DataBasePrimaryKey
	private LancamentoVO lancamento;

	@DataBaseField("est_codigo")
	@DataBaseFieldNotNull @DataBaseForeignKey @DataBasePrimaryKey
	private EstacaoVO estacao;

	@DataBaseField("bxa_codigo")
	@DataBaseFieldNotNull @DataBaseForeignKey @DataBasePrimaryKey
	private BaixaVO baixa;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public LancamentoVO getLancamento() {
		return lancamento;
	}

	public void setLancamento(LancamentoVO lancamento) {
		this.lancamento = lancamento;
		addCampoAlterado("lancamento");
	}

	public EstacaoVO getEstacao() {
		return estacao;
	}

	public void setEstacao(EstacaoVO estacao) {
		this.estacao = estacao;
		addCampoAlterado("estacao");
	}

	public BaixaVO getBaixa() {
		return baixa;
	}

	public void setBaixa(BaixaVO baixa) {
		this.baixa = baixa;
		addCampoAlterado("baixa");
	}


	/**
	 * Returns a new LancamentoCaixaBaixaVO on each call, filled with the field values as they are
	 * at that moment. Null fields are passed on as well.
	 */
	@Override
	public AbstractThreadBean toVO() {
		
		LancamentoCaixaBaixaVO lcb = new LancamentoCaixaBaixaVO();
		
		lcb.setBaixa(baixa);
		lcb.setEstacao(estacao);
		lcb.setFilial(filial);
		lcb.setLancamento(lancamento);
		
		return lcb;
	}
}

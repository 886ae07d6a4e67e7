package evtevex.model.bean.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.financeiro.BaixaVO;
import evtevex.model.vo.financeiro.LancamentoVO;

/**
 * Maps link table baixalanctocaixa, tying one baixa to one cash entry. The key has four columns:
 * fil_codigo, bxa_codigo, lcx_codigo and est_codigo.
 */
@DataBaseTable("baixalanctocaixa")
public class BaixaLancamentoBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;

	/**
	 * Holds a BaixaVO, not a BaixaBean, so a BaixaBean must go through toVO first.
	 */
	@DataBaseField("bxa_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private BaixaVO baixa;

	/**
	 * Of the four key parts, only lancamento is also marked DataBaseMultipleKey.
	 */
	@DataBaseField("lcx_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseMultipleKey
	private LancamentoVO lancamento;
	
	/**
	 * est_codigo is part of the key, so the same baixa and entry pair can appear once for each
	 * station.
	 */
	@DataBaseField("est_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey	
	private EstacaoVO estacao;	
	
	/* Fim da definiçao de campos da tabela  */

	@Override
	public AbstractThreadBean toVO() {
		// Returns this bean itself, not a copy, so changes made through the result also change
		// this bean.
		return this;
	}

	/**
	 * @return the filial
	 */
	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * @param filial
	 *            the filial to set
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	/**
	 * @return the baixa
	 */
	public BaixaVO getBaixa() {
		return baixa;
	}

	/**
	 * @param baixa
	 *            the baixa to set
	 */
	public void setBaixa(BaixaVO baixa) {
		this.baixa = baixa;
		addCampoAlterado("baixa");
	}

	/**
	 * @return the lancamento
	 */
	public LancamentoVO getLancamento() {
		return lancamento;
	}

	/**
	 * @param lancamento
	 *            the lancamento to set
	 */
	public void setLancamento(LancamentoVO lancamento) {
		this.lancamento = lancamento;
		addCampoAlterado("lancamento");
	}

	/**
	 * @return the estacao
	 */
	public EstacaoVO getEstacao() {
		return estacao;
	}

	/**
	 * @param estacao the estacao to set
	 */
	public void setEstacao(EstacaoVO estacao) {
		this.estacao = estacao;
		addCampoAlterado("estacao");
	}
}

/*
 * Holds one row of requisicaolanctocaixa, which ties a requisition to a LancamentoVO and an
 * EstacaoVO under a filial. All four fields are annotated as key, not-null and foreign key, so a
 * row is identified only by the full set. Each setter assigns the value and then records the Java
 * field name through addCampoAlterado.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.financeiro.LancamentoVO;

/**
 *  Mapeamento da tabela [requisicaolanctocaixa]
 *
 */
@DataBaseTable("requisicaolanctocaixa")
public class RequisicaoLanctoCaixaBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	/**
	 * Kept as a bare Integer even though it is annotated as a foreign key, while filial,
	 * lancamento and estacao are VO objects.
	 */
	@DataBaseField("req_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private Integer requisicao;
	
	@DataBaseField("lcx_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBaseMultipleKey
	private LancamentoVO lancamento;
	
	/**
	 * Because estacao is part of the key, rows that differ only in estacao have different keys.
	 */
	@DataBaseField("est_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private EstacaoVO estacao;

	public FilialVO getFilial() {
		return filial;
	}
	
	public void setFilial(FilialVO filial) {		
		this.filial = filial;
		addCampoAlterado("filial");
	}
	
	public Integer getRequisicao() {
		return requisicao;
	}
	
	public void setRequisicao(Integer requisicao) {
		this.requisicao = requisicao;
		addCampoAlterado("requisicao");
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

	@Override
	public AbstractThreadBean toVO() {
		return null;
	}
	
}

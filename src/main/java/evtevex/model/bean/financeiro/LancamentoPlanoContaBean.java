/*
 * Holds the share of a cash lancamento assigned to one PlanoContaVO, for table
 * lanctocaixaplanoconta. The key combines branch, lancamento, station, plano de conta and origin,
 * and only lpl_valor lies outside it. Like LancamentoCentroCustoBean, toVO returns the bean
 * itself. Its three transient flags, remover, inserir and alterar, are also never passed to
 * addCampoAlterado. The mapped setters write the field first and then pass the property name.
 */
package evtevex.model.bean.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.OrigemVO;
import evtevex.model.vo.cadastro.financeiro.PlanoContaVO;
import evtevex.model.vo.financeiro.LancamentoVO;

@DataBaseTable("lanctocaixaplanoconta")
public class LancamentoPlanoContaBean extends AbstractThreadBean {
	
	/**
	 * Returning this means callers get the same mutable instance, so there is no copy to keep in
	 * step with the bean.
	 */
	@Override
	public AbstractThreadBean toVO() {
		return this;
	}
	
	public LancamentoPlanoContaBean () {}
	
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey @DataBaseFieldNotNull @DataBaseForeignKey
	private FilialVO filial;
	
	@DataBaseField("lcx_codigo")
	@DataBasePrimaryKey @DataBaseFieldNotNull @DataBaseForeignKey
	private LancamentoVO lancamento;
	
	@DataBaseField("est_codigo")
	@DataBasePrimaryKey @DataBaseFieldNotNull @DataBaseForeignKey
	private EstacaoVO estacao;
	
	@DataBaseField("plc_reduzido")
	@DataBasePrimaryKey @DataBaseFieldNotNull @DataBaseForeignKey
	private PlanoContaVO planoConta;
	
	/**
	 * Nullable amount outside the key; the bean does no sign or range check.
	 */
	@DataBaseField("lpl_valor")
	private Double valor;
	
	/**
	 * The only key field left without the not-null marker.
	 */
	@DataBaseField("opc_codigo")
	@DataBasePrimaryKey @DataBaseForeignKey
	private OrigemVO origem;
	
	/**
	 * Starts false and is FieldTransient. Like inserir and alterar below, its setter does not call
	 * addCampoAlterado.
	 */
	@FieldTransient
	private boolean remover;

	@FieldTransient
	private boolean inserir;

	@FieldTransient
	private boolean alterar;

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

	public PlanoContaVO getPlanoConta() {
		return planoConta;
	}

	public void setPlanoConta(PlanoContaVO planoConta) {
		this.planoConta = planoConta;
		addCampoAlterado("planoConta");
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
		addCampoAlterado("valor");
	}

	public boolean isRemover() {
		return remover;
	}

	public void setRemover(boolean remover) {
		this.remover = remover;
	}

	public boolean isInserir() {
		return inserir;
	}

	public void setInserir(boolean inserir) {
		this.inserir = inserir;
	}

	public boolean isAlterar() {
		return alterar;
	}

	public void setAlterar(boolean alterar) {
		this.alterar = alterar;
	}

	public OrigemVO getOrigem() {
		return origem;
	}

	public void setOrigem(OrigemVO origem) {
		this.origem = origem;
		addCampoAlterado("origem");
	}
}

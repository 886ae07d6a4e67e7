/*
 * Holds the share of a cash lancamento assigned to one CentroCustoVO, for table
 * lanctocaixacentrocusto. The key marks sit on branch, lancamento, station and OrigemVO, but not
 * on the cost centre, which is only not-null and foreign. The value and the PlanoContaVO are
 * optional. The mapped setters write the field and then pass the property name to
 * addCampoAlterado. Three transient flags, remover, inserir and alterar, ride along; their setters
 * report nothing, and nothing in the bean reads them.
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
import evtevex.model.vo.cadastro.financeiro.CentroCustoVO;
import evtevex.model.vo.cadastro.financeiro.OrigemVO;
import evtevex.model.vo.cadastro.financeiro.PlanoContaVO;
import evtevex.model.vo.financeiro.LancamentoVO;

@DataBaseTable("lanctocaixacentrocusto")
public class LancamentoCentroCustoBean extends AbstractThreadBean {
	
	/**
	 * Returns the bean itself rather than a separate VO, so any change made through the result
	 * also changes this bean.
	 */
	@Override
	public AbstractThreadBean toVO() {
		return this;
	}
	
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey @DataBaseFieldNotNull @DataBaseForeignKey
	private FilialVO filial;
	
	@DataBaseField("lcx_codigo")
	@DataBasePrimaryKey @DataBaseFieldNotNull @DataBaseForeignKey
	private LancamentoVO lancamento;

	@DataBaseField("est_codigo")
	@DataBasePrimaryKey @DataBaseFieldNotNull @DataBaseForeignKey
	private EstacaoVO estacao;

	@DataBaseField("ccu_reduzido")
	@DataBaseFieldNotNull @DataBaseForeignKey
	private CentroCustoVO centroCusto;

	/**
	 * Nullable Double with no not-null marker; the bean does no sign or range check.
	 */
	@DataBaseField("lcc_valor")
	private Double valor;

	/**
	 * Optional reference that is neither part of the key nor marked not null.
	 */
	@DataBaseField("plc_reduzido")
	@DataBaseForeignKey
	private PlanoContaVO planoConta;
	
	/**
	 * Part of the key but, unlike the other key fields, not marked not null.
	 */
	@DataBaseField("opc_codigo")
	@DataBasePrimaryKey @DataBaseForeignKey
	private OrigemVO origem;
	
	/**
	 * These three flags are FieldTransient and start false. Their setters skip addCampoAlterado,
	 * so flipping them never shows up as a changed field.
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

	public CentroCustoVO getCentroCusto() {
		return centroCusto;
	}

	public void setCentroCusto(CentroCustoVO centroCusto) {
		this.centroCusto = centroCusto;
		addCampoAlterado("centroCusto");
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

	public PlanoContaVO getPlanoConta() {
		return planoConta;
	}

	public void setPlanoConta(PlanoContaVO planoConta) {
		this.planoConta = planoConta;
		addCampoAlterado("planoConta");
	}

	public OrigemVO getOrigem() {
		return origem;
	}

	public void setOrigem(OrigemVO origem) {
		this.origem = origem;
		addCampoAlterado("origem");
	}
}

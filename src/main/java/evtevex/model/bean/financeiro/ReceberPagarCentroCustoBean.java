/*
 * Holds one row of receberpagarcentrocusto, splitting a receberPagar entry across cost centers.
 * filial, receberPagar, centroCusto, codigo and origem are all tagged as primary key, and valor
 * and an optional planoConta are the data columns. The column setters assign and then report their
 * Java field name to addCampoAlterado. The three transient flags remover, inserir and alterar are
 * set silently, so toggling them is not reported as a change. toVO returns this instance itself.
 */
package evtevex.model.bean.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.CentroCustoVO;
import evtevex.model.vo.cadastro.financeiro.OrigemVO;
import evtevex.model.vo.cadastro.financeiro.PlanoContaVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;

/**
 * Bean representando a tabela receberpagarcentrocusto
 * 
 */
@DataBaseTable("receberpagarcentrocusto")
public class ReceberPagarCentroCustoBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("rpg_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private ReceberPagarVO receberPagar;

	/**
	 * Like filial and receberPagar, centroCusto is also tagged not-null; origem below is part of
	 * the key but lacks that tag.
	 */
	@DataBaseField("ccu_reduzido")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private CentroCustoVO centroCusto;

	@DataBaseField("rcc_valor")
	private Double valor;
	
	/**
	 * Not part of the key and not tagged not-null, so planoConta may be left unset.
	 */
	@DataBaseField("plc_reduzido")
	@DataBaseForeignKey
	private PlanoContaVO planoConta;
	
	/**
	 * An Integer rather than a VO, yet it is still tagged as a foreign key as well as a primary
	 * key.
	 */
	@DataBaseField("rcc_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private Integer codigo;
	
	@DataBaseField("opc_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private OrigemVO origem;

	@FieldTransient
	private boolean remover;
	@FieldTransient
	private boolean inserir;
	@FieldTransient
	private boolean alterar;
	
	@Override
	public AbstractThreadBean toVO() {
		return this;
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		this.addCampoAlterado("filial");
	}

	public CentroCustoVO getCentroCusto() {
		return centroCusto;
	}

	public void setCentroCusto(CentroCustoVO centroCusto) {
		this.centroCusto = centroCusto;
		this.addCampoAlterado("centroCusto");
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
		this.addCampoAlterado("valor");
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
		this.addCampoAlterado("planoConta");
	}

	public ReceberPagarVO getReceberPagar() {
		return receberPagar;
	}

	public void setReceberPagar(ReceberPagarVO receberPagar) {
		this.receberPagar = receberPagar;
		this.addCampoAlterado("receberPagar");
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		this.addCampoAlterado("codigo");
	}

	public OrigemVO getOrigem() {
		return origem;
	}

	public void setOrigem(OrigemVO origem) {
		this.origem = origem;
		this.addCampoAlterado("origem");
	}
	
	/**
	 * Joins centroCusto, origem and valor with single spaces. centroCusto and origem must be
	 * non-null because toString is called on each of them, while a null valor prints as "null"
	 * through string concatenation.
	 */
	@Override
	public String toString() {
		return centroCusto.toString() + " " + origem.toString() + " " + valor;
	}

}

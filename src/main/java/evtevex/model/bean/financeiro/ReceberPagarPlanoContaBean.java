/*
 * Holds one row of receberpagarplanoconta, splitting a receberPagar entry across PlanoContaVO
 * entries. filial, receberPagar, planoConta and origem form the key, and valor is the only data
 * column. It follows the same pattern as ReceberPagarCentroCustoBean, with planoConta in place of
 * centroCusto and no codigo. Column setters report their Java field name to addCampoAlterado, the
 * transient remover, inserir and alterar flags are set without reporting, and toVO returns this
 * instance.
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
import evtevex.model.vo.cadastro.financeiro.OrigemVO;
import evtevex.model.vo.cadastro.financeiro.PlanoContaVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;

/**
 * Bean representando a tabela receberpagarplanoconta
 * 
 */
@DataBaseTable("receberpagarplanoconta")
public class ReceberPagarPlanoContaBean extends AbstractThreadBean {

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

	@DataBaseField("plc_reduzido")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private PlanoContaVO planoConta;

	@DataBaseField("rpl_valor")
	private Double valor;

	/**
	 * Part of the key but, unlike the three key fields above, not tagged not-null.
	 */
	@DataBaseField("opc_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private OrigemVO origem;
	
	/**
	 * Transient flags kept only on the bean; nothing here stops more than one of them from being
	 * true at once.
	 */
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

	public ReceberPagarVO getReceberPagar() {
		return receberPagar;
	}

	public void setReceberPagar(ReceberPagarVO receberPagar) {
		this.receberPagar = receberPagar;
		this.addCampoAlterado("receberPagar");
	}

	public PlanoContaVO getPlanoConta() {
		return planoConta;
	}

	public void setPlanoConta(PlanoContaVO planoConta) {
		this.planoConta = planoConta;
		this.addCampoAlterado("planoConta");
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

	public OrigemVO getOrigem() {
		return origem;
	}

	public void setOrigem(OrigemVO origem) {
		this.origem = origem;
		this.addCampoAlterado("origem");
	}
	
	/**
	 * Joins planoConta, origem and valor with single spaces. planoConta and origem must be set
	 * because toString is called on each, and a null valor is printed as "null".
	 */
	@Override
	public String toString() {
		return planoConta.toString() + " " + origem.toString() + " " + valor;
	}
}

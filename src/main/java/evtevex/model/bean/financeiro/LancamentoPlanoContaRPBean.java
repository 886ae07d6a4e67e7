/*
 * Holds the share of a cash lancamento assigned to a PlanoContaVO for one ReceberPagarVO, for
 * table lanctocaixaplanocontarp. Every field except lrp_valor is in the key: branch, origin,
 * lancamento, station, plano de conta and ReceberPagarVO. All key fields except origin are marked
 * not null. There are no transient flags. Setters write the field and then pass a property name to
 * addCampoAlterado.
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
import evtevex.model.vo.cadastro.financeiro.OrigemVO;
import evtevex.model.vo.cadastro.financeiro.PlanoContaVO;
import evtevex.model.vo.financeiro.LancamentoVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;

@DataBaseTable("lanctocaixaplanocontarp")
public class LancamentoPlanoContaRPBean extends AbstractThreadBean {

	public LancamentoPlanoContaRPBean() {}
	
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey @DataBaseFieldNotNull @DataBaseForeignKey
	private FilialVO filial;

	/**
	 * Declared ahead of lancamento here, and it is the only key field without the not-null marker.
	 */
	@DataBaseField("opc_codigo")
	@DataBasePrimaryKey @DataBaseForeignKey
	private OrigemVO origem;

	@DataBaseField("lcx_codigo")
	@DataBasePrimaryKey @DataBaseFieldNotNull @DataBaseForeignKey
	private LancamentoVO lancamento;
	
	@DataBaseField("est_codigo")
	@DataBasePrimaryKey @DataBaseFieldNotNull @DataBaseForeignKey
	private EstacaoVO estacao;
	
	@DataBaseField("plc_reduzido")
	@DataBasePrimaryKey @DataBaseFieldNotNull @DataBaseForeignKey
	private PlanoContaVO planoConta;
	
	@DataBaseField("rpg_codigo")
	@DataBasePrimaryKey @DataBaseFieldNotNull @DataBaseForeignKey
	private ReceberPagarVO receberPagar;
	
	/**
	 * Nullable amount outside the key; the bean does no sign or range check.
	 */
	@DataBaseField("lrp_valor")
	private Double valor;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public OrigemVO getOrigem() {
		return origem;
	}

	public void setOrigem(OrigemVO origem) {
		this.origem = origem;
		addCampoAlterado("origem");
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
		addCampoAlterado("planoconta");
	}

	public ReceberPagarVO getReceberPagar() {
		return receberPagar;
	}

	public void setReceberPagar(ReceberPagarVO receberPagar) {
		this.receberPagar = receberPagar;
		addCampoAlterado("receberpagar");
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
		addCampoAlterado("valor");
	}

	/**
	 * Marked deprecated and returns null, so any caller must check the result before using it.
	 */
	@Deprecated
	@Override
	public AbstractThreadBean toVO() {
		return null;
	}
}

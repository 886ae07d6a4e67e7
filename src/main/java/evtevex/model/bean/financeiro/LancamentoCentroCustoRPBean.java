/*
 * Holds the share of a cash lancamento assigned to a CentroCustoVO for one ReceberPagarVO, for
 * table lanctocaixacentrocustorp. Unlike LancamentoCentroCustoBean, both the cost centre and the
 * ReceberPagarVO are part of the key, alongside branch, lancamento, station and origin. There are
 * no transient flags. Only crp_valor lies outside the key. Each setter writes the field and then
 * passes its property name to addCampoAlterado.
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
import evtevex.model.vo.cadastro.financeiro.CentroCustoVO;
import evtevex.model.vo.cadastro.financeiro.OrigemVO;
import evtevex.model.vo.financeiro.LancamentoVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;

@DataBaseTable("lanctocaixacentrocustorp")
public class LancamentoCentroCustoRPBean extends AbstractThreadBean {

	public LancamentoCentroCustoRPBean () {}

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
	@DataBasePrimaryKey @DataBaseFieldNotNull @DataBaseForeignKey
	private CentroCustoVO centroCusto;

	/**
	 * The only key field without the not-null marker.
	 */
	@DataBaseField("opc_codigo")
	@DataBasePrimaryKey @DataBaseForeignKey
	private OrigemVO origem;

	@DataBaseField("rpg_codigo")
	@DataBasePrimaryKey @DataBaseFieldNotNull @DataBaseForeignKey
	private ReceberPagarVO receberPagar;
	
	/**
	 * Nullable amount; the bean does no sign or range check.
	 */
	@DataBaseField("crp_valor")
	private Double valor;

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

	public OrigemVO getOrigem() {
		return origem;
	}

	public void setOrigem(OrigemVO origem) {
		this.origem = origem;
		addCampoAlterado("origem");
	}

	public ReceberPagarVO getReceberPagar() {
		return receberPagar;
	}

	public void setReceberPagar(ReceberPagarVO receberPagar) {
		this.receberPagar = receberPagar;
		addCampoAlterado("receberPagar");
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

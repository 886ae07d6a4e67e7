/*
 * Represents one row of ccustoplanoconta, pairing a centroCusto with a planoConta under a filial
 * and giving that pair a percentual. All three references are tagged as key, foreign-key and
 * not-null. Percentual is the only non-key column.
 */
package evtevex.model.vo.cadastro.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("ccustoplanoconta")
public class CentroCustoPlanoContaVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

	@DataBaseField("ccu_reduzido")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private CentroCustoVO centroCusto;

	@DataBaseField("plc_reduzido")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private PlanoContaVO planoConta;
	
	/**
	 * Percentual is a boxed Double with no bounds checked in this class. Unboxing a null value in
	 * a caller throws NullPointerException.
	 */
	@DataBaseField("ccp_percentual")
    @DataBaseFieldNotNull
    private Double percentual;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public CentroCustoVO getCentroCusto() {
		return centroCusto;
	}

	public void setCentroCusto(CentroCustoVO centroCusto) {
		this.centroCusto = centroCusto;
	}

	public PlanoContaVO getPlanoConta() {
		return planoConta;
	}

	public void setPlanoConta(PlanoContaVO planoConta) {
		this.planoConta = planoConta;
	}

	public Double getPercentual() {
		return percentual;
	}

	public void setPercentual(Double percentual) {
		this.percentual = percentual;
	}
	
}

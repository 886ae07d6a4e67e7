/*
 * Maps one row of ccustoplanoconta. The row links a branch, a cost centre and a chart-of-accounts
 * entry, which together form the key, to a required percentage. Three boolean flags carry
 * @FieldTransient and no @DataBaseField, so they have no column mapping. toVO hands back this same
 * instance rather than building a separate object.
 */
package evtevex.model.bean.cadastro.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.CentroCustoVO;
import evtevex.model.vo.cadastro.financeiro.PlanoContaVO;

@DataBaseTable("ccustoplanoconta")
public class CentroCustoPlanoContaBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    
    /**
     * Second of the three key columns, ccu_reduzido. All three key fields are foreign keys and
     * must be non-null.
     */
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
     * Required share in column ccp_percentual. The setter stores any Double without a range check.
     */
    @DataBaseField("ccp_percentual")
    @DataBaseFieldNotNull
    private Double percentual;
    
    /**
     * Primitive booleans start as false, and each is set on its own. Nothing in this class stops,
     * for example, inserir and remover from both being true.
     */
    @FieldTransient
    private boolean remover;
    
    @FieldTransient
    private boolean inserir;
    
    @FieldTransient
    private boolean alterar;

    /**
     * Because this object itself is returned, any change made through the result also changes this
     * bean.
     */
    @Override
    public AbstractThreadBean toVO() {
        return this;
    }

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
    
    
    
}

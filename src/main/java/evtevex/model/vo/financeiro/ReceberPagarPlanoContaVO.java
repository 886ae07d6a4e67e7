/*
 * Holds one row of receberpagarplanoconta, attaching an amount for a PlanoContaVO account to a
 * ReceberPagarVO entry. It follows ReceberPagarCentroCustoVO but has neither a cost centre nor a
 * codigo. Its key is filial, receberPagar, planoConta and origem, so one entry has at most one row
 * per account and origin. The accessors only read and store fields.
 */
package evtevex.model.vo.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.OrigemVO;
import evtevex.model.vo.cadastro.financeiro.PlanoContaVO;

@DataBaseTable("receberpagarplanoconta")
public class ReceberPagarPlanoContaVO extends AbstractThreadVO{
    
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
     * Here planoConta is required and part of the key, whereas in ReceberPagarCentroCustoVO it is
     * optional and outside the key.
     */
    @DataBaseField("plc_reduzido")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private PlanoContaVO planoConta;
    
    /**
     * valor is a Double with no not-null marker, so a row can exist without an amount.
     */
    @DataBaseField("rpl_valor")
    private Double valor;

    /**
     * origem is a key field without a not-null marker, as in ReceberPagarCentroCustoVO.
     */
    @DataBaseField("opc_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private OrigemVO origem;

    /**
     * @return the filial
     */
    public FilialVO getFilial() {
        return filial;
    }

    /**
     * @param filial the filial to set
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    /**
     * @return the receberPagar
     */
    public ReceberPagarVO getReceberPagar() {
        return receberPagar;
    }

    /**
     * @param receberPagar the receberPagar to set
     */
    public void setReceberPagar(ReceberPagarVO receberPagar) {
        this.receberPagar = receberPagar;
    }

    /**
     * @return the planoConta
     */
    public PlanoContaVO getPlanoConta() {
        return planoConta;
    }

    /**
     * @param planoConta the planoConta to set
     */
    public void setPlanoConta(PlanoContaVO planoConta) {
        this.planoConta = planoConta;
    }

    /**
     * @return the valor
     */
    public Double getValor() {
        return valor;
    }

    /**
     * @param valor the valor to set
     */
    public void setValor(Double valor) {
        this.valor = valor;
    }

    /**
     * @return the origem
     */
    public OrigemVO getOrigem() {
        return origem;
    }

    /**
     * @param origem the origem to set
     */
    public void setOrigem(OrigemVO origem) {
        this.origem = origem;
    }
    

}

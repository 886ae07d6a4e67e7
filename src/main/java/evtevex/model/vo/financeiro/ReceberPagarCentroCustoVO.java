/*
 * Holds one row of receberpagarcentrocusto, linking a ReceberPagarVO entry to a CentroCustoVO with
 * a Double amount and an optional PlanoContaVO. The composite key spans five fields: filial,
 * receberPagar, centroCusto, codigo and origem. The accessors only read and store fields and
 * record no change through addCampoAlterado.
 */
package evtevex.model.vo.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.CentroCustoVO;
import evtevex.model.vo.cadastro.financeiro.OrigemVO;
import evtevex.model.vo.cadastro.financeiro.PlanoContaVO;

@DataBaseTable("receberpagarcentrocusto")
public class ReceberPagarCentroCustoVO extends AbstractThreadVO{
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * Together with fil_codigo, the rpg_codigo column matches the two key columns of
     * ReceberPagarVO.
     */
    @DataBaseField("rpg_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private ReceberPagarVO receberPagar;
    @DataBaseField("ccu_reduzido")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private CentroCustoVO centroCusto;
    @DataBaseField("rcc_valor")
    private Double valor;
    /**
     * planoConta is a foreign reference outside the key and carries no not-null marker, so it may
     * be left null.
     */
    @DataBaseField("plc_reduzido")
    @DataBaseForeignKey
    private PlanoContaVO planoConta;
    /**
     * codigo is a plain Integer inside the key, so the same entry and cost centre can appear in
     * several rows that differ only by codigo or origem.
     */
    @DataBaseField("rcc_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private Integer codigo;
    /**
     * origem belongs to the key but, unlike the other four key fields, has no not-null marker.
     */
    @DataBaseField("opc_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private OrigemVO origem;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public ReceberPagarVO getReceberPagar() {
        return receberPagar;
    }

    public void setReceberPagar(ReceberPagarVO receberPagar) {
        this.receberPagar = receberPagar;
    }

    public CentroCustoVO getCentroCusto() {
        return centroCusto;
    }

    public void setCentroCusto(CentroCustoVO centroCusto) {
        this.centroCusto = centroCusto;
    }

    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }

    public PlanoContaVO getPlanoConta() {
        return planoConta;
    }

    public void setPlanoConta(PlanoContaVO planoConta) {
        this.planoConta = planoConta;
    }

    /**
     * @return the codigo
     */
    public Integer getCodigo() {
        return codigo;
    }

    /**
     * @param codigo the codigo to set
     */
    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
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

package evtevex.model.vo.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.CentroCustoVO;
import evtevex.model.vo.cadastro.financeiro.OrigemVO;
import evtevex.model.vo.cadastro.financeiro.PlanoContaVO;

/**
 * Distributes a lancamento over cost centers. The key is filial, lancamento, estacao and origem.
 */
@DataBaseTable("lanctocaixacentrocusto")
public class LancamentoCentroCustoVO extends AbstractThreadVO {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * Together with fil_codigo and est_codigo, this matches the LancamentoVO key.
     */
    @DataBaseField("lcx_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private LancamentoVO lancamento;
    @DataBaseField("est_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private EstacaoVO estacao;
    /**
     * Required but outside the key. Under a given lancamento and origem there is at most one row,
     * so at most one centro de custo.
     */
    @DataBaseField("ccu_reduzido")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private CentroCustoVO centroCusto;
    /**
     * Nullable, with no check that the rows for a lancamento add up to its valor.
     */
    @DataBaseField("lcc_valor")
    private Double valor;
    /**
     * Optional foreign key, not part of the key, unlike in LancamentoPlanoContaVO.
     */
    @DataBaseField("plc_reduzido")
    @DataBaseForeignKey
    private PlanoContaVO planoConta;
    /**
     * In the key but not marked NotNull, unlike the other key fields.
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
     * @return the lancamento
     */
    public LancamentoVO getLancamento() {
        return lancamento;
    }

    /**
     * @param lancamento the lancamento to set
     */
    public void setLancamento(LancamentoVO lancamento) {
        this.lancamento = lancamento;
    }

    /**
     * @return the estacao
     */
    public EstacaoVO getEstacao() {
        return estacao;
    }

    /**
     * @param estacao the estacao to set
     */
    public void setEstacao(EstacaoVO estacao) {
        this.estacao = estacao;
    }

    /**
     * @return the centroCusto
     */
    public CentroCustoVO getCentroCusto() {
        return centroCusto;
    }

    /**
     * @param centroCusto the centroCusto to set
     */
    public void setCentroCusto(CentroCustoVO centroCusto) {
        this.centroCusto = centroCusto;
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

/*
 * Holds one row of table lanctocaixaplanoconta, linking a lancamento to a planoConta within a
 * filial, estacao and origem. All five fields are marked primary key and foreign key, so a row is
 * identified by the whole set of references and has no value column. One lancamento can therefore
 * appear once for each distinct planoConta and origem. Accessors are plain get/set pairs with no
 * change tracking.
 */
package evtevex.model.vo.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.OrigemVO;
import evtevex.model.vo.cadastro.financeiro.PlanoContaVO;

@DataBaseTable("lanctocaixaplanoconta")
public class LancamentoPlanoContaVO extends AbstractThreadVO {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * Together with fil_codigo and est_codigo, this column matches the three key columns of
     * LancamentoVO, so these three fields point at a single lancamento row.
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
     * plc_reduzido is a key part here, whereas LancamentoCentroCustoVO holds the same column as an
     * optional non-key reference next to a valor.
     */
    @DataBaseField("plc_reduzido")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private PlanoContaVO planoConta;
    /**
     * origem is the only field here without the not-null marker.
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

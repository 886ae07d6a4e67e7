/*
 * Holds one row of table lanctocaixabaixa, linking a lancamento to a baixa within a filial and
 * estacao. Every one of its four fields carries the primary-key, not-null and foreign-key markers,
 * so a row is identified only by the combination of the four referenced objects and has no value
 * column of its own. Accessors are plain get/set pairs, and unlike setDataConferencia in FaturaVO,
 * none of these setters calls addCampoAlterado.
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

@DataBaseTable("lanctocaixabaixa")
public class LancamentoCaixaBaixaVO extends AbstractThreadVO {

    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;
    /**
     * lcx_codigo, fil_codigo and est_codigo are the same three key columns that LancamentoVO
     * declares, so these fields together point at one lancamento row.
     */
    @DataBaseField("lcx_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private LancamentoVO lancamento;
    @DataBaseField("est_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private EstacaoVO estacao;
    /**
     * bxa_codigo ties the row to a BaixaVO and is the fourth part of the key.
     */
    @DataBaseField("bxa_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private BaixaVO baixa;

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
     * @return the baixa
     */
    public BaixaVO getBaixa() {
        return baixa;
    }

    /**
     * @param baixa the baixa to set
     */
    public void setBaixa(BaixaVO baixa) {
        this.baixa = baixa;
    }
}

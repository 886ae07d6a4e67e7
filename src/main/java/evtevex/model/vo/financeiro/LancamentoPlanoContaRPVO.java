/*
 * Holds one row of table lanctocaixaplanocontarp, which joins a lancamento, a planoConta and a
 * receberPagar entry within a filial, estacao and origem. All six fields are marked primary key
 * and foreign key, so each row is keyed by the full set of six references and stores no amount or
 * other value column. Five of the six also carry the not-null marker; origem does not. The class
 * repeats LancamentoPlanoContaVO with receberPagar as an extra key part, and its accessors only
 * read and assign fields.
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

@DataBaseTable("lanctocaixaplanocontarp")
public class LancamentoPlanoContaRPVO extends AbstractThreadVO {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * origem is part of the key, but it is the only field in this class without the not-null
     * marker, so opc_codigo is the one key column not declared as required.
     */
    @DataBaseField("opc_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private OrigemVO origem;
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
    @DataBaseField("plc_reduzido")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private PlanoContaVO planoConta;
    /**
     * receberPagar refers to ReceberPagarVO from this same package, which is why it needs no
     * import. It is the key part that sets this table apart from lanctocaixaplanoconta.
     */
    @DataBaseField("rpg_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private ReceberPagarVO receberPagar;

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
}

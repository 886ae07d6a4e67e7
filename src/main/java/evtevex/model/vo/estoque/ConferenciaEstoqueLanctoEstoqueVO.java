/*
 * Links a stock conference to a stock posting on the "conferenciaestoquelanctoestoque" table.
 * Branch, conference and posting are all not-null foreign keys and together form the primary key.
 * The row holds nothing else, so a pair can appear at most once and one conference can link to
 * many postings.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("conferenciaestoquelanctoestoque")
public class ConferenciaEstoqueLanctoEstoqueVO extends AbstractThreadVO {
    
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    /**
     * Uses the ces_codigo column, which is also the code column of ConferenciaEstoqueVO.
     */
    @DataBaseField("ces_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private ConferenciaEstoqueVO conferenciaEstoque;

    @DataBaseField("lce_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private LancamentoEstoqueVO lancamentoEstoque;

    public ConferenciaEstoqueLanctoEstoqueVO() {
    }
    
    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public ConferenciaEstoqueVO getConferenciaEstoque() {
        return conferenciaEstoque;
    }

    public void setConferenciaEstoque(ConferenciaEstoqueVO conferenciaEstoque) {
        this.conferenciaEstoque = conferenciaEstoque;
    }

    public LancamentoEstoqueVO getLancamentoEstoque() {
        return lancamentoEstoque;
    }

    public void setLancamentoEstoque(LancamentoEstoqueVO lancamentoEstoque) {
        this.lancamentoEstoque = lancamentoEstoque;
    }

}

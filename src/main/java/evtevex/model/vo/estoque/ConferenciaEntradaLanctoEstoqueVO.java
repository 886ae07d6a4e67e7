/*
 * Links an entry conference to a stock posting on the "conferenciaentradalanctoestoque" table. All
 * three fields (branch, conference and posting) are not-null foreign keys, and together they form
 * the primary key. The row carries no other data, so one conference can link to many postings and
 * each pair appears at most once.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("conferenciaentradalanctoestoque")
public class ConferenciaEntradaLanctoEstoqueVO extends AbstractThreadVO {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("cen_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private ConferenciaEntradaVO conferenciaEntrada;

    /**
     * The posting completes the three-part key. Without it, a conference could hold only one link
     * per branch.
     */
    @DataBaseField("lce_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private LancamentoEstoqueVO lancamentoEstoque;

    public ConferenciaEntradaLanctoEstoqueVO() {
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public ConferenciaEntradaVO getConferenciaEntrada() {
        return conferenciaEntrada;
    }

    public void setConferenciaEntrada(ConferenciaEntradaVO conferenciaEntrada) {
        this.conferenciaEntrada = conferenciaEntrada;
    }

    public LancamentoEstoqueVO getLancamentoEstoque() {
        return lancamentoEstoque;
    }

    public void setLancamentoEstoque(LancamentoEstoqueVO lancamentoEstoque) {
        this.lancamentoEstoque = lancamentoEstoque;
    }
}

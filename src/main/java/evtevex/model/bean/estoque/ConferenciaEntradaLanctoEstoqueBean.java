/*
 * Links a ConferenciaEntradaVO to a LancamentoEstoqueVO within a branch, each reference being both
 * a foreign key and part of a three-field key. Setters report field names to addCampoAlterado, and
 * toVO yields no VO.
 */
package evtevex.model.bean.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.ConferenciaEntradaVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;

@DataBaseTable("conferenciaentradalanctoestoque")
public class ConferenciaEntradaLanctoEstoqueBean extends AbstractThreadBean {

    /**
     * All three fields carry DataBasePrimaryKey, DataBaseFieldNotNull and DataBaseForeignKey, and
     * no field here holds plain data.
     */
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
    @DataBaseField("lce_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private LancamentoEstoqueVO lancamentoEstoque;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filail) {
        this.filial = filail;
        this.addCampoAlterado("filial");
    }

    public ConferenciaEntradaVO getConferenciaEntrada() {
        return conferenciaEntrada;
    }

    public void setConferenciaEntrada(ConferenciaEntradaVO conferenciaEntrada) {
        this.conferenciaEntrada = conferenciaEntrada;
        this.addCampoAlterado("conferenciaEntrada");
    }

    public LancamentoEstoqueVO getLancamentoEstoque() {
        return lancamentoEstoque;
    }

    public void setLancamentoEstoque(LancamentoEstoqueVO lancamentoEstoque) {
        this.lancamentoEstoque = lancamentoEstoque;
        this.addCampoAlterado("lancamentoEstoque");
    }

    /**
     * Returns null on every call, so any caller of toVO on this bean must handle a null result
     * instead of a VO.
     */
    @Override
    public AbstractThreadBean toVO() {
        return null;
    }

}

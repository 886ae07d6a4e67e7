/*
 * Holds one row of the lanctoestoqueueps table and has the same shape as LancamentoEstoquePepsVO.
 * A FilialVO and the Integer uep_codigo form the key. It also has a required entry reference and
 * an optional origin reference, both typed LancamentoEstoqueVO.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("lanctoestoqueueps")
public class LancamentoEstoqueUepsVO extends AbstractThreadVO{

    @DataBaseField(value="fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull 
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField(value="uep_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull 
    private Integer codigo;
    /**
     * lce_codigo is not-null but lies outside the key, so several uep_codigo rows of one branch
     * can share the same entry.
     */
    @DataBaseField(value="lce_codigo")
    @DataBaseFieldNotNull 
    @DataBaseForeignKey
    private LancamentoEstoqueVO lancamento;
    /**
     * This field is marked only as a foreign key, with no not-null marker, so lancamentoOrigem may
     * be null. It maps to lce_kodigo, the column that LancamentoEstoqueVO also uses for
     * lancamentoBaixaAutomatica.
     */
    @DataBaseField(value="lce_kodigo")
    @DataBaseForeignKey
    private LancamentoEstoqueVO lancamentoOrigem;
    
    public FilialVO getFilial() {
        return filial;
    }
    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }
    public Integer getCodigo() {
        return codigo;
    }
    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }
    public LancamentoEstoqueVO getLancamento() {
        return lancamento;
    }
    public void setLancamento(LancamentoEstoqueVO lancamento) {
        this.lancamento = lancamento;
    }

    public LancamentoEstoqueVO getLancamentoOrigem() {
        return lancamentoOrigem;
    }

    public void setLancamentoOrigem(LancamentoEstoqueVO lancamentoOrigem) {
        this.lancamentoOrigem = lancamentoOrigem;
    }
    
}

/*
 * Holds one row of the lanctoestoquecmc table, keyed by its FilialVO and its own Integer code, and
 * pointing to one LancamentoEstoqueVO. LancamentoEstoquePepsVO and LancamentoEstoqueUepsVO follow
 * the same layout. They differ in the name of the code column and add an optional origin
 * reference.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value="lanctoestoquecmc")
public class LancamentoEstoqueCmcVO extends AbstractThreadVO {

    @DataBaseField(value="fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull 
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField(value="cmc_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull 
    private Integer codigo;
    /**
     * The entry reference is required but not part of the key. Several rows of this table, each
     * with its own cmc_codigo, may therefore point to the same stock entry.
     */
    @DataBaseField(value="lce_codigo")
    @DataBaseFieldNotNull 
    @DataBaseForeignKey
    private LancamentoEstoqueVO lancamento;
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
     * @return the lancamento
     */
    public LancamentoEstoqueVO getLancamento() {
        return lancamento;
    }
    /**
     * @param lancamento the lancamento to set
     */
    public void setLancamento(LancamentoEstoqueVO lancamento) {
        this.lancamento = lancamento;
    }
    
}

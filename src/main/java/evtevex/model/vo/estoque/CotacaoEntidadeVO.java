/*
 * Holds one row of the cotacaoentidade table, linking an EntidadeVO to a CotacaoVO under a
 * FilialVO. The three reference fields together form the composite key, and each carries the
 * primary-key, not-null and foreign-key markers. The class adds only plain getters and setters to
 * what AbstractThreadVO supplies.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("cotacaoentidade")
public class CotacaoEntidadeVO extends AbstractThreadVO{
    
    @DataBaseField(value="fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    
    @DataBaseField(value="cot_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private CotacaoVO cotacao;
    
    @DataBaseField(value="ent_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBaseMostImportantKey
    private EntidadeVO entidade;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public CotacaoVO getCotacao() {
        return cotacao;
    }

    public void setCotacao(CotacaoVO cotacao) {
        this.cotacao = cotacao;
    }

    public EntidadeVO getEntidade() {
        return entidade;
    }

    public void setEntidade(EntidadeVO entidade) {
        this.entidade = entidade;
    }
    
}

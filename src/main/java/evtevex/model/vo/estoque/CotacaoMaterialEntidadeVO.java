/*
 * Holds one row of the cotacaomaterialentidade table, a four-part composite key tying a FilialVO,
 * a CotacaoVO, a CotacaoMaterialVO and a CotacaoEntidadeVO together, with no other columns. Every
 * part carries the primary-key, not-null and foreign-key markers, so a row is complete only when
 * all four references are set.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("cotacaomaterialentidade")
public class CotacaoMaterialEntidadeVO extends AbstractThreadVO{
    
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
    
    /**
     * The field is typed CotacaoMaterialVO rather than MaterialVO, and that class is itself keyed
     * by fil_codigo, cot_codigo and mat_codigo. The filial and cotacao fields here therefore
     * repeat parts of the referenced object's key.
     */
    @DataBaseField(value="mat_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private CotacaoMaterialVO cotacaoMaterial;
    
    /**
     * Likewise holds a CotacaoEntidadeVO under ent_codigo, and that class's own key also spans
     * fil_codigo and cot_codigo.
     */
    @DataBaseField(value="ent_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private CotacaoEntidadeVO cotacaoEntidade;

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

    public CotacaoMaterialVO getCotacaoMaterial() {
        return cotacaoMaterial;
    }

    public void setCotacaoMaterial(CotacaoMaterialVO cotacaoMaterial) {
        this.cotacaoMaterial = cotacaoMaterial;
    }

    public CotacaoEntidadeVO getCotacaoEntidade() {
        return cotacaoEntidade;
    }

    public void setCotacaoEntidade(CotacaoEntidadeVO cotacaoEntidade) {
        this.cotacaoEntidade = cotacaoEntidade;
    }
    
}

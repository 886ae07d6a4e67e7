/*
 * Holds one row of the cotacaomaterial table: a MaterialVO and its quantity within one CotacaoVO
 * of one FilialVO. The three references form the composite key with primary-key, not-null and
 * foreign-key markers. CotacaoMaterialEntidadeVO refers back to rows of this class through its
 * cotacaoMaterial field.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("cotacaomaterial")
public class CotacaoMaterialVO extends AbstractThreadVO{
    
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
    
    @DataBaseField(value="mat_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBaseMostImportantKey
    private MaterialVO material;
    
    /**
     * This is the only non-key column. It has no not-null marker and is a boxed Double, so it may
     * be null when no quantity was given.
     */
    @DataBaseField(value="cma_quantidade")
    private Double quantidade;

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

    public MaterialVO getMaterial() {
        return material;
    }

    public void setMaterial(MaterialVO material) {
        this.material = material;
    }

    public Double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Double quantidade) {
        this.quantidade = quantidade;
    }
    
    
}

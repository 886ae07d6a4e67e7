/*
 * Value object for the "geladeiras" table, mapped by DataBaseField column names. The filial and
 * codigo fields are the fields marked DataBasePrimaryKey and DataBaseFieldNotNull, and filial also
 * carries DataBaseForeignKey. The descricao and inativa fields are plain attributes with getters
 * and setters.
 */
package evtevex.model.vo.cadastro.triagem;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("geladeiras")
public class GeladeiraVO extends AbstractThreadVO {

    /**
     * The annotations are listed in a different order than in the sibling classes. Their order on
     * a field does not change what Java reports for it.
     */
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    @DataBaseField("fil_codigo")
    private FilialVO filial;
    
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseField("gel_codigo")
    private Integer codigo;
    
    @DataBaseField("gel_descricao")
    private String descricao;
    
    /**
     * Not marked DataBaseFieldNotNull. The getter returns it unchanged, so it may be null, and
     * callers unboxing it must handle that.
     */
    @DataBaseField("gel_inativa")
    private Boolean inativa;

    public Boolean getInativa() {
        return inativa;
    }

    public void setInativa(Boolean inativa) {
        this.inativa = inativa;
    }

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

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}

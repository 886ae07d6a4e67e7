/*
 * Value object for the "geladeirasprateleiras" table, mapped by DataBaseField column names. It has
 * three fields marked DataBasePrimaryKey and DataBaseFieldNotNull: filial, codigo and geladeira.
 * The filial and geladeira fields hold referenced value objects and are marked as foreign keys.
 */
package evtevex.model.vo.cadastro.triagem;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("geladeirasprateleiras")
public class GeladeiraPrateleiraVO extends AbstractThreadVO {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private FilialVO filial;
    
    /**
     * This code is a String, while the codes of EstanteVO and GeladeiraVO are Integer. Code that
     * matches on gpa_codigo must compare it as text.
     */
    @DataBaseField("gpa_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private String codigo;
    
    /**
     * The refrigerator is part of the key. The same codigo under a different geladeira or filial
     * therefore gives a different shelf key.
     */
    @DataBaseField("gel_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private GeladeiraVO geladeira;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public GeladeiraVO getGeladeira() {
        return geladeira;
    }

    public void setGeladeira(GeladeiraVO geladeira) {
        this.geladeira = geladeira;
    }
}

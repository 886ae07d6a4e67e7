/*
 * Maps rows of the embalagemproduto table, keyed by filial and codigo, with a description for
 * display. It extends AbstractThreadVO rather than AbstractThreadBean and defines no toVO.
 */
package evtevex.model.bean.cadastro.material;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("embalagemproduto")
public class EmbalagemRecebidaBean extends AbstractThreadVO {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    /**
     * Second key part; unlike filial, it is not marked as a foreign key.
     */
    @DataBaseField("emb_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    @DataBaseField("emb_descricao")
    private String descricao;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public Integer getCodigo() {
        return codigo;
    }

    /**
     * The codigo and descricao setters assign first and then pass their field names to
     * addCampoAlterado.
     */
    public void setCodigo(Integer codigo) {
        this.codigo = codigo;           
        addCampoAlterado("codigo");
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;        
        addCampoAlterado("descricao");
    }

    @Override
    public String toString() {
        return descricao;
    }

}

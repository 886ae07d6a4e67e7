/*
 * Holds a reason record per branch, mapped onto table motivorecoleta, with a description and an
 * exigirJustificativa flag. Branch and code together form the key.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value = "motivorecoleta")
public class MotivoRecoletaVO extends AbstractThreadVO {

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField(value = "mrc_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseMostImportantKey
    private Integer codigo;

    @DataBaseField(value = "mrc_descricao")
    private String descricao;

    @DataBaseField(value = "mrc_exigirjustificativa")
    private Boolean exigirJustificativa;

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

    public Boolean getExigirJustificativa() {
        return exigirJustificativa;
    }

    public void setExigirJustificativa(Boolean exigirJustificativa) {
        this.exigirJustificativa = exigirJustificativa;
    }
  
    /**
     * Returns the description alone, so anything that shows this object through toString displays
     * only that text; it returns null when descricao is unset.
     */
    @Override
     public String toString() {
        return descricao;
    }
    
}

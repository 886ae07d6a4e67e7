/*
 * Maps a row of table "conveniounidadesaude" to a bean that holds an exam quantity for one health
 * unit under a convenio in a branch. Its key has three columns: branch, convenio and health unit.
 * Setters only assign and record no changed-field names. toVO copies all four fields into a
 * ConvenioCotaUnidadeSaudeVO.
 */
package evtevex.model.bean.cadastro.convenio;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.UnidadeSaudeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ConvenioCotaUnidadeSaudeVO;

/**
 * The table name is "conveniounidadesaude", which differs from the class name, so a search for a
 * "cota" table finds nothing for this bean.
 */
@DataBaseTable("conveniounidadesaude")
public class ConvenioCotaUnidadeSaudeBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private FilialVO filial;
    
    /**
     * Despite its name this holds a ConvenioVO mapped to con_codigo, so getCodigo and setCodigo
     * exchange that object.
     */
    @DataBaseField("con_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private ConvenioVO codigo;
    
    @DataBaseField("uns_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private UnidadeSaudeVO unidadeSaude;
    
    /**
     * Stored as cus_qtdeexame and typed Double; it carries no not-null annotation, so it may stay
     * null.
     */
    @DataBaseField("cus_qtdeexame")
    private Double quantidade;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public ConvenioVO getCodigo() {
        return codigo;
    }

    public void setCodigo(ConvenioVO codigo) {
        this.codigo = codigo;
    }

    public UnidadeSaudeVO getUnidadeSaude() {
        return unidadeSaude;
    }

    public void setUnidadeSaude(UnidadeSaudeVO unidadeSaude) {
        this.unidadeSaude = unidadeSaude;
    }

    public Double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Double quantidade) {
        this.quantidade = quantidade;
    }

    @Override
    public AbstractThreadBean toVO() {
        // Every field, the quantity included, is copied through its getter, so the VO holds the
        // same references as the bean.
        ConvenioCotaUnidadeSaudeVO convenioUnidadeSaude = new ConvenioCotaUnidadeSaudeVO();
        convenioUnidadeSaude.setCodigo(this.getCodigo());
        convenioUnidadeSaude.setFilial(this.getFilial());
        convenioUnidadeSaude.setUnidadeSaude(this.getUnidadeSaude());
        convenioUnidadeSaude.setQuantidade(this.getQuantidade());
        return convenioUnidadeSaude;
    }

}

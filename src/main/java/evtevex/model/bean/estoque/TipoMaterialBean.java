/*
 * Maps one row of the tipomaterial table: a codigo and descricao scoped to a filial. Setters
 * assign and then pass the property name to addCampoAlterado. toVO copies the three fields into a
 * TipoMaterialVO, and buscaBeanPreenchido returns the bean itself.
 */
package evtevex.model.bean.estoque;

import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.TipoMaterialVO;

@DataBaseTable("tipomaterial")
public class TipoMaterialBean extends AbstractThreadBean implements BuscaBeanPreenchido{

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    
    /**
     * codigo is a key column but, unlike filial, not a foreign key; the pair filial plus codigo
     * identifies a row.
     */
    @DataBaseField("tpm_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    
    /**
     * descricao is outside the key and may be null.
     */
    @DataBaseField("tpm_descricao")
    private String descricao;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public Integer getCodigo() {
        return codigo;
    }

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

    /**
     * Builds the TipoMaterialVO through the getters from all three fields; unlike the deprecated
     * toVO methods in the neighbouring beans, this one returns a real object.
     */
    @Override
    public AbstractThreadBean toVO() {
        TipoMaterialVO vo = new TipoMaterialVO();
        vo.setCodigo(getCodigo());
        vo.setDescricao(getDescricao());
        vo.setFilial(getFilial());
        return vo;
    }

    /**
     * The source panel is not used; the bean returns itself.
     */
    @Override
    public AbstractThreadBean buscaBeanPreenchido(
            PanelPlanoContaCentroCusto source) {
        return this;
    }
    


}

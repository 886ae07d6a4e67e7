/*
 * Holds a user type's codigo and descricao under the tipousuario table annotations, reports each
 * property change through addCampoAlterado, and copies both values into a TipoUsuarioVO through
 * toVO.
 */
package evtevex.model.bean.configuracao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.TipoUsuarioVO;




@DataBaseTable("tipousuario")
public class TipoUsuarioBean extends AbstractThreadBean {

    @DataBaseField("tpu_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer codigo;
    @DataBaseField("tpu_descricao")
    private String descricao;


    public Integer getCodigo() {
        return codigo;
    }

    /**
     * The name given to addCampoAlterado is the Java field name, codigo, not the annotated column
     * tpu_codigo, and every setter in this class follows that rule.
     */
    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        this.addCampoAlterado("codigo");
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
        this.addCampoAlterado("descricao");
    }

    @Override
    public AbstractThreadBean toVO() {
        TipoUsuarioVO tpu = new TipoUsuarioVO();
        tpu.setCodigo(this.codigo);
        tpu.setDescricao(descricao);
        return tpu;
    }
}

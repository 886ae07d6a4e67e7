/*
 * Maps the indicacaopaciente table to a bean with an integer codigo primary key and a descricao
 * text; its setters pass each changed field's name to addCampoAlterado.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;

@DataBaseTable("indicacaopaciente")
public class IndicacaoPacienteBean extends AbstractThreadBean {

    @DataBaseField("ind_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer codigo;
    @DataBaseField("ind_descricao")
    private String descricao;

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo=codigo;
        addCampoAlterado("codigo");
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao=descricao;
        addCampoAlterado("descricao");
    }

    /**
     * Returns null instead of a value object, so any caller converting this bean must handle a
     * null result.
     */
    @Override
    public AbstractThreadBean toVO() {
        return null;
    }

}

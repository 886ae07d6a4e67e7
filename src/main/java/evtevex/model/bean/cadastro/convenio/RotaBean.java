/*
 * Holds one row of the rota table: a route identified by branch and integer code, with a
 * description and a responsible person's name. Each setter assigns its field and reports its Java
 * name to addCampoAlterado. toVO produces a RotaVO from the identifying fields and the
 * description.
 */
package evtevex.model.bean.cadastro.convenio;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.RotaVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("rota")
public class RotaBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private FilialVO filial;

    /**
     * Together with filial it forms the key, and both are not null. Two branches may therefore
     * reuse the same route code.
     */
    @DataBaseField("rot_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    @DataBaseField("rot_descricao")
    private String descricao;

    /**
     * Stored in rot_responsavel, which has no not-null marker.
     */
    @DataBaseField("rot_responsavel")
    private String responsavel;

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

    public String getResponsavel() {
        return responsavel;
    }

    public void setResponsavel(String responsavel) {
        this.responsavel = responsavel;
        addCampoAlterado("responsavel");
    }

    /**
     * Reads through the getters, not the fields. It copies filial, codigo and descricao into a new
     * RotaVO, while responsavel stays only in the bean.
     */
    @Override
    public AbstractThreadBean toVO() {
        RotaVO vo = new RotaVO();
        vo.setFilial(getFilial());
        vo.setCodigo(getCodigo());
        vo.setDescricao(getDescricao());
        return vo;
    }
}

/*
 * Represents an origin of non-conformity, keyed by branch and code with a description, and
 * converts it to an OrigemNaoConformidadeVO. Setters store the value and report the property name
 * to addCampoAlterado, and toVO copies all three fields.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.OrigemNaoConformidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value = "origemnaoconformidade")
public class OrigemNaoConformidadeBean extends AbstractThreadBean {

    @DataBaseField(value = "onc_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseMostImportantKey
    private Integer codigo;
    @DataBaseField(value = "onc_descricao")
    private String descricao;
    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private FilialVO filial;

    /**
     * This no-argument constructor sets nothing, so every field starts null.
     */
    public OrigemNaoConformidadeBean() {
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

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    @Override
    public AbstractThreadBean toVO() {
        // All three fields are copied, including the branch, so the VO keeps the full key.
        OrigemNaoConformidadeVO vo = new OrigemNaoConformidadeVO();
        vo.setCodigo(codigo);
        vo.setFilial(filial);
        vo.setDescricao(descricao);
        return vo;
    }
}

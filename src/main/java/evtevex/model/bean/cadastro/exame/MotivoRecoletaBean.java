/*
 * Holds a row of the motivorecoleta table, keyed by filial and mrc_codigo, with a description and
 * an exigirJustificativa flag. The setters assign a field and then record its property name
 * through addCampoAlterado. toVO copies codigo, descricao and filial into a new MotivoRecoletaVO,
 * and toString returns descricao so the bean shows as its text.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.MotivoRecoletaVO;

@DataBaseTable("motivorecoleta")
public class MotivoRecoletaBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField("mrc_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseMostImportantKey
    private Integer codigo;
    @DataBaseField("mrc_descricao")
    private String descricao;
    /**
     * Boxed flag, so an unset value is null, and using it directly in a condition would throw
     * NullPointerException when unboxed.
     */
    @DataBaseField("mrc_exigirjustificativa")
    private Boolean exigirJustificativa;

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

    public Boolean getExigirJustificativa() {
        return exigirJustificativa;
    }

    public void setExigirJustificativa(Boolean exigirJustificativa) {
        this.exigirJustificativa = exigirJustificativa;
        addCampoAlterado("exigirJustificativa");
    }

    @Override
    public AbstractThreadBean toVO() {
        final MotivoRecoletaVO motivoVO = new MotivoRecoletaVO();
        motivoVO.setCodigo(codigo);
        motivoVO.setDescricao(descricao);
        motivoVO.setFilial(filial);
        return motivoVO;
    }

    @Override
    public String toString() {
        // Returns descricao unchanged, null included; string concatenation then prints "null" for
        // a bean without a description.
        return descricao;
    }

}

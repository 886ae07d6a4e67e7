/*
 * Maps a row of motivoalteracao, keyed by filial and a numeric codigo, with a descricao and an
 * exigirMotivo flag. Setters assign the field and report the property name to addCampoAlterado.
 * toVO copies codigo, descricao and exigirMotivo but not filial, and toString yields the
 * descricao, so any text rendering of the bean is its description.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.MotivoAlteracaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("motivoalteracao")
public class MotivoAlteracaoBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField("mva_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    @DataBaseField("mva_descricao")
    private String descricao;
    @DataBaseField("mva_exigirmotivo")
    private Boolean exigirMotivo;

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
     * Returns the boxed Boolean as stored, so a flag that was never set reads as null rather than
     * false.
     */
    public Boolean getExigirMotivo() {
        return exigirMotivo;
    }

    public void setExigirMotivo(Boolean exigirMotivo) {
        this.exigirMotivo = exigirMotivo;
        addCampoAlterado("exigirMotivo");
    }

    /**
     * The returned MotivoAlteracaoVO gets no filial from this bean, even though filial is part of
     * the key here.
     */
    @Override
    public AbstractThreadBean toVO() {
        MotivoAlteracaoVO vo = new MotivoAlteracaoVO();
        vo.setCodigo(codigo);
        vo.setDescricao(descricao);
        vo.setExigirMotivo(exigirMotivo);
        return vo;
    }

    /**
     * Returns descricao as it is, so toString gives null when no descricao has been set.
     */
    @Override
    public String toString() {
        return descricao;
    }

}

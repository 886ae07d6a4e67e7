/*
 * Holds a row of the metodologia table, keyed by filial and met_codigo, with a description and a
 * reference text. The setters assign a field and report its property name to addCampoAlterado.
 * toVO copies all four mapped fields into a new MetodologiaVO.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;

@DataBaseTable("metodologia")
public class MetodologiaBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField("met_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    @DataBaseField("met_descricao")
    private String descricao;
    @DataBaseField("met_referencia")
    private String referencia;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        // Here the name is recorded before the field is assigned, so if addCampoAlterado throws,
        // filial keeps its old value.
        addCampoAlterado("filial");
        this.filial = filial;
    }

    public Integer getCodigo() {
        return codigo;
    }

    /**
     * No null check happens here, so any not-null rule implied by the annotation has to be applied
     * by other code.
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

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
        addCampoAlterado("referencia");
    }

    @Override
    public AbstractThreadBean toVO() {

        final MetodologiaVO met = new MetodologiaVO();
        met.setFilial(filial);
        met.setCodigo(codigo);
        met.setDescricao(descricao);
        met.setReferencia(referencia);

        return met;
    }

}

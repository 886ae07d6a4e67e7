/*
 * Holds one contact-reason row keyed by branch and code, with a description and a flag, and
 * converts it to a MotivoDeContatoVO. Each setter stores the value and then passes the property
 * name to the inherited addCampoAlterado, so changes are noted only when they go through the
 * setters and not through direct field writes.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.MotivoDeContatoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value = "motivocontato")
public class MotivoDeContatoBean extends AbstractThreadBean {

    /**
     * First of the two key parts, also marked as a foreign key; together with codigo below it
     * identifies the row, and both are marked not null.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField(value = "mct_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;
    @DataBaseField(value = "mct_descricao")
    private String descricao;
    /**
     * The column mct_exigeobservacao is held in exigirMotivo. The field has no default, so it
     * stays null until setExigirMotivo is called.
     */
    @DataBaseField(value = "mct_exigeobservacao")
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

    public Boolean getExigirMotivo() {
        return exigirMotivo;
    }

    /**
     * Second getter for the same field, named after the column; it returns exactly what
     * getExigirMotivo returns.
     */
    public Boolean getExigeobservacao() {
        return exigirMotivo;
    }

    public void setExigirMotivo(Boolean exigirMotivo) {
        this.exigirMotivo = exigirMotivo;
        // The name passed here is the field name exigirMotivo, not the column name.
        addCampoAlterado("exigirMotivo");
    }

    @Override
    public AbstractThreadBean toVO() {

        // Only codigo, descricao and exigirMotivo are copied; filial is not set on the VO.
        MotivoDeContatoVO vo = new MotivoDeContatoVO();
        vo.setCodigo(codigo);
        vo.setDescricao(descricao);
        vo.setExigirMotivo(exigirMotivo);
        return vo;
    }

    @Override
    public String toString() {
        // Returns null when no description has been set.
        return descricao;
    }
}

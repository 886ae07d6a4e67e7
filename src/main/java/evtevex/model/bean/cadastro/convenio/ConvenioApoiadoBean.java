/*
 * Maps a row of table "convenioapoiado" to a bean keyed by branch, convenio and
 * cap_convenioapoiado, with one extra column, cap_convenioapoio. Each setter assigns and then
 * records the field's name through addCampoAlterado. toVO converts the bean into a
 * ConvenioApoiadoVO that carries the three key fields.
 */
package evtevex.model.bean.cadastro.convenio;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.ConvenioApoiadoVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("convenioapoiado")
public class ConvenioApoiadoBean extends AbstractThreadBean {
    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("con_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private ConvenioVO convenio;

    /**
     * Third primary-key column: an apoiado code is unique only within its filial and convenio
     * pair.
     */
    @DataBaseField("cap_convenioapoiado")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private Integer codigo;

    /**
     * Not part of the key and not marked not null, so it may stay null.
     */
    @DataBaseField("cap_convenioapoio")
    private Integer codigoApoio;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public ConvenioVO getConvenio() {
        return convenio;
    }

    public void setConvenio(ConvenioVO convenio) {
        this.convenio = convenio;
        addCampoAlterado("convenio");
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
        // The literal must match the Java field name "codigo"; a mismatch records a name that
        // belongs to no field.
        this.addCampoAlterado("codigo");
    }

    public Integer getCodigoApoio() {
        return codigoApoio;
    }

    public void setCodigoApoio(Integer codigoApoio) {
        this.codigoApoio = codigoApoio;
        this.addCampoAlterado("codigoApoio");
    }

    @Override
    public AbstractThreadBean toVO() {
        // codigoApoio is not copied, so the returned ConvenioApoiadoVO holds only filial, codigo
        // and convenio.
        ConvenioApoiadoVO cap = new ConvenioApoiadoVO();
        cap.setFilial(this.filial);
        cap.setCodigo(this.codigo);
        cap.setConvenio(this.convenio);
        return cap;
    }
}

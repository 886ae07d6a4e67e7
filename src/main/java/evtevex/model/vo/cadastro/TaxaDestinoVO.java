/*
 * Maps one row of the destinotaxa table, which ties a taxa to a destino within a filial and
 * records whether that link is automatica. Each annotation names the column of its field. Filial,
 * destinoVO and taxa together form the not-null composite primary key, each also a foreign key,
 * and toBean copies the four values into a TaxaDestinoBean.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.TaxaDestinoBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("destinotaxa")
public class TaxaDestinoVO extends AbstractThreadVO {

    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private FilialVO filial;
    /**
     * Of the three key columns, only des_codigo is also marked DataBaseMultipleKey. The field and
     * its accessors keep the VO suffix, and the bean setter called in toBean uses the same name.
     */
    @DataBaseField(value = "des_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseMultipleKey
    private DestinoVO destinoVO;
    @DataBaseField(value = "tax_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private TaxaVO taxa;
    /**
     * Defaults to Boolean.FALSE, so a flag that is never set reaches the bean as false, not null.
     */
    @DataBaseField(value = "tde_automatica")
    private Boolean automatica = Boolean.FALSE;

    public TaxaDestinoVO() {
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public TaxaVO getTaxa() {
        return taxa;
    }

    public void setTaxa(TaxaVO taxa) {
        this.taxa = taxa;
    }

    public DestinoVO getDestinoVO() {
        return destinoVO;
    }

    public void setDestinoVO(DestinoVO destinoVO) {
        this.destinoVO = destinoVO;
    }

    public Boolean getAutomatica() {
        return automatica;
    }

    public void setAutomatica(Boolean automatica) {
        this.automatica = automatica;
    }

    /**
     * Builds a new TaxaDestinoBean per call from the getters; the order of the setter calls has no
     * effect on the result.
     */
    public AbstractThreadBean toBean() {
        TaxaDestinoBean taxaDestinoBean = new TaxaDestinoBean();

        taxaDestinoBean.setAutomatica(getAutomatica());
        taxaDestinoBean.setTaxa(getTaxa());
        taxaDestinoBean.setDestinoVO(getDestinoVO());
        taxaDestinoBean.setFilial(getFilial());

        return taxaDestinoBean;
    }
}

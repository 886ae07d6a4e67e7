/*
 * Maps one row of the conveniostaxa table, which ties a taxa to a convenio within a filial and
 * records whether that link is automatica. The annotations give each field its column and mark the
 * three related objects as not-null foreign keys that together form a composite primary key.
 * toBean moves the same four values into a TaxaConvenioBean.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.TaxaConvenioBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("conveniostaxa")
public class TaxaConvenioVO extends AbstractThreadVO {

    @DataBaseField(value = "fil_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private FilialVO filial;
    @DataBaseField(value = "tax_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private TaxaVO taxa;
    /**
     * Of the three key columns, only con_codigo is also marked DataBaseMultipleKey.
     */
    @DataBaseField(value = "con_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseMultipleKey
    private ConvenioVO convenio;
    /**
     * Starts as Boolean.FALSE, so a row built without calling setAutomatica carries false rather
     * than null; the setter can still store null.
     */
    @DataBaseField(value = "tco_automatica")
    private Boolean automatica = Boolean.FALSE;

    public TaxaConvenioVO() {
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

    public ConvenioVO getConvenio() {
        return convenio;
    }

    public void setConvenio(ConvenioVO convenio) {
        this.convenio = convenio;
    }

    public Boolean getAutomatica() {
        return automatica;
    }

    public void setAutomatica(Boolean automatica) {
        this.automatica = automatica;
    }

    /**
     * Creates a fresh TaxaConvenioBean on each call and fills it through the four getters, so a
     * subclass that overrides a getter changes what the bean receives.
     */
    public AbstractThreadBean toBean() {
        TaxaConvenioBean taxaConvenioBean = new TaxaConvenioBean();

        taxaConvenioBean.setAutomatica(getAutomatica());
        taxaConvenioBean.setConvenio(getConvenio());
        taxaConvenioBean.setFilial(getFilial());
        taxaConvenioBean.setTaxa(getTaxa());

        return taxaConvenioBean;
    }
}

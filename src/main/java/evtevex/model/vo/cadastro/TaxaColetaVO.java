/*
 * Maps a row of coletastaxa, which links a taxa to a coleta within a filial, and all three
 * references together form the key. automatica is the only non-key column and defaults to false.
 * toBean copies the four values into a new TaxaColetaBean.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.TaxaColetaBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value = "coletastaxa")
public class TaxaColetaVO extends AbstractThreadVO {

    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBaseField(value = "fil_codigo")
    private FilialVO filial;

    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBaseField(value = "tax_codigo")
    private TaxaVO taxa;

    /**
     * coleta is the third key part and also carries the multiple-key mark, which neither filial
     * nor taxa has.
     */
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBaseMultipleKey
    @DataBaseField(value = "col_codigo")
    private ColetaVO coleta;

    /**
     * Starts as Boolean.FALSE, so a new link reads false, and toBean passes false rather than null
     * unless setAutomatica is given null.
     */
    @DataBaseField(value = "tta_automatica")
    private Boolean automatica = Boolean.FALSE;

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

    public ColetaVO getColeta() {
        return coleta;
    }

    public void setColeta(ColetaVO coleta) {
        this.coleta = coleta;
    }

    public Boolean getAutomatica() {
        return automatica;
    }

    public void setAutomatica(Boolean automatica) {
        this.automatica = automatica;
    }

    /**
     * Each value is passed exactly as held, so any key reference left null reaches the bean as
     * null.
     */
    public AbstractThreadBean toBean() {
        TaxaColetaBean coletaBean = new TaxaColetaBean();
        coletaBean.setAutomatica(getAutomatica());
        coletaBean.setTaxa(getTaxa());
        coletaBean.setColeta(getColeta());
        coletaBean.setFilial(getFilial());
        return coletaBean;
    }
}

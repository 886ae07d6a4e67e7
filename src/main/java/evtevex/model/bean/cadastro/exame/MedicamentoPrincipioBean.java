/*
 * Links a medication to a principle within a filial through the medprincipios table, where all
 * three reference fields are annotated as not-null foreign keys forming one composite primary key.
 * The setters store the VO and record the property name through addCampoAlterado. toVO copies all
 * three references into a new MedicamentoPrincipioVO.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.MedicamentoVO;
import evtevex.model.vo.cadastro.exame.MedicamentoPrincipioVO;
import evtevex.model.vo.cadastro.exame.PrincipioVO;

@DataBaseTable("medprincipios")
public class MedicamentoPrincipioBean extends AbstractThreadBean {

    /**
     * Holds a MedicamentoVO mapped to mto_codigo; the getter, the setter and the recorded change
     * name all use the spelling matColeta.
     */
    @DataBaseField("mto_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MedicamentoVO matColeta;
    @DataBaseField("prc_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private PrincipioVO principio;
    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    public MedicamentoVO getMatColeta() {
        return matColeta;
    }

    public void setMatColeta(MedicamentoVO matColeta) {
        this.matColeta = matColeta;

        addCampoAlterado("matColeta");

    }

    public PrincipioVO getPrincipio() {
        return principio;
    }

    public void setPrincipio(PrincipioVO principio) {
        this.principio = principio;

        addCampoAlterado("principio");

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
        final MedicamentoPrincipioVO mpr = new MedicamentoPrincipioVO();
        // All three key references are handed over, so the returned VO names the same link row as
        // this bean.
        mpr.setFilial(filial);
        mpr.setMatColeta(matColeta);
        mpr.setPrincipio(principio);

        return mpr;
    }

}

/*
 * Pairs a medicine with an active principle inside a branch, mapped onto table medprincipios. All
 * three fields are annotated as not-null foreign keys and together make up the key, and no other
 * data is stored.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("medprincipios")
public class MedicamentoPrincipioVO extends AbstractThreadVO {

    /**
     * The key column here is mto_codigo, the medicine (table medicamentos).
     */
    @DataBaseField(value = "mto_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MedicamentoVO matColeta;

    @DataBaseField(value = "prc_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private PrincipioVO principio;

    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    /**
     * Leaves every field null; callers must fill all three key parts through the setters before
     * the object can identify a row.
     */
    public MedicamentoPrincipioVO() {
    }

    public MedicamentoVO getMatColeta() {
        return matColeta;
    }

    public void setMatColeta(MedicamentoVO matColeta) {
        this.matColeta = matColeta;
    }

    public PrincipioVO getPrincipio() {
        return principio;
    }

    public void setPrincipio(PrincipioVO principio) {
        this.principio = principio;
    }

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }
}

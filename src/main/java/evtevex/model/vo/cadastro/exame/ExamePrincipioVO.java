/*
 * Links an ExameVO and a MaterialColetaVO to a PrincipioVO within one FilialVO, stored in the
 * examesprincipios table. All four fields are annotated as not-null foreign keys and form the
 * composite primary key together. The accessors pass references through without validation.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("examesprincipios")
public class ExamePrincipioVO extends AbstractThreadVO {

    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;
    @DataBaseField("exa_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private ExameVO exame;
    @DataBaseField("mco_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private MaterialColetaVO matColeta;
    /**
     * Because principio is part of the key, one exam and material pair can hold several
     * PrincipioVO rows, one per distinct principio.
     */
    @DataBaseField("prc_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private PrincipioVO principio;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public ExameVO getExame() {
        return exame;
    }

    public void setExame(ExameVO exame) {
        this.exame = exame;
    }

    public MaterialColetaVO getMatColeta() {
        return matColeta;
    }

    public void setMatColeta(MaterialColetaVO matColeta) {
        this.matColeta = matColeta;
    }

    public PrincipioVO getPrincipio() {
        return principio;
    }

    public void setPrincipio(PrincipioVO principio) {
        this.principio = principio;
    }
}

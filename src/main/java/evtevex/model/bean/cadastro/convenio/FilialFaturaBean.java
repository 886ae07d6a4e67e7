/*
 * Holds one row of the filialfatura table, linking a branch and agreement pair to a second branch
 * and agreement pair stored in the fil_codfat and con_codfat columns. Each setter assigns its
 * field and reports its Java name to addCampoAlterado. toVO copies all four fields into a
 * FilialFaturaVO.
 */
package evtevex.model.bean.cadastro.convenio;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.FilialFaturaVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("filialfatura")
public class FilialFaturaBean extends AbstractThreadBean {

    /**
     * All four fields are primary key, foreign key and not null. A row is therefore unique per
     * full combination of origin pair and billing pair.
     */
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField("con_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private ConvenioVO convenio;

    /**
     * filFatura and conFatura reuse the FilialVO and ConvenioVO types of the first pair. They are
     * told apart only by their columns.
     */
    @DataBaseField("fil_codfat")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filFatura;

    @DataBaseField("con_codfat")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private ConvenioVO conFatura;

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

    public FilialVO getFilFatura() {
        return filFatura;
    }

    public void setFilFatura(FilialVO filFatura) {
        this.filFatura = filFatura;
        addCampoAlterado("filFatura");
    }

    public ConvenioVO getConFatura() {
        return conFatura;
    }

    public void setConFatura(ConvenioVO conFatura) {
        this.conFatura = conFatura;
        addCampoAlterado("conFatura");
    }

    /**
     * Builds a new FilialFaturaVO and passes over the four references as they are, with no null
     * checks.
     */
    @Override
    public AbstractThreadBean toVO() {
        FilialFaturaVO fil = new FilialFaturaVO();
        fil.setConFatura(this.conFatura);
        fil.setConvenio(this.convenio);
        fil.setFilFatura(this.filFatura);
        fil.setFilial(this.filial);
        return fil;
    }
}

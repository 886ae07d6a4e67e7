/*
 * Maps a row of medicoexameweb, keyed by filial, medico and exame, which are all not-null foreign
 * keys, plus one extra column, proibido. Setters assign the field and report the property name to
 * addCampoAlterado. toVO passes on only the three key references, so proibido stays on the bean.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.MedicoExameWebVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;

@DataBaseTable("medicoexameweb")
public class MedicoExameWebBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;
    @DataBaseField("med_crm")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseMultipleKey
    private MedicoVO medico;
    @DataBaseField("exa_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private ExameVO exame;
    /**
     * proibido is an Integer with no not-null mark, so it may be null. No code here limits which
     * numbers it can hold.
     */
    @DataBaseField("mew_proibido")
    private Integer proibido;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        addCampoAlterado("filial");
    }

    public MedicoVO getMedico() {
        return medico;
    }

    public void setMedico(MedicoVO medico) {
        this.medico = medico;
        addCampoAlterado("medico");
    }

    public ExameVO getExame() {
        return exame;
    }

    public void setExame(ExameVO exame) {
        this.exame = exame;
        addCampoAlterado("exame");
    }

    /**
     * Returns the Integer as stored, so callers that compare it must handle null. This differs
     * from MedicoBean's flag getters, which fold null into false.
     */
    public Integer getProibido() {
        return proibido;
    }

    public void setProibido(Integer proibido) {
        this.proibido = proibido;
        addCampoAlterado("proibido");
    }

    /**
     * Copies exame, filial and medico into a MedicoExameWebVO. proibido is not set on the returned
     * object.
     */
    @Override
    public AbstractThreadBean toVO() {
        MedicoExameWebVO mew = new MedicoExameWebVO();
        mew.setExame(exame);
        mew.setFilial(filial);
        mew.setMedico(medico);
        return mew;
    }

}

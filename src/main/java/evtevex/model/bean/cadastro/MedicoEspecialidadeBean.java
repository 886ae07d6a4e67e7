/*
 * Maps a row of medicoespecialidades, a pure link between a medico and an especialidade within a
 * filial. The three fields are all not-null foreign keys that form the key, and there is no other
 * column. Setters assign the field and report the property name to addCampoAlterado, and toVO
 * copies all three into a MedicoEspecialidadeVO.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.EspecialidadeVO;
import evtevex.model.vo.cadastro.MedicoEspecialidadeVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("medicoespecialidades")
public class MedicoEspecialidadeBean extends AbstractThreadBean {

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
    /**
     * especialidade is the key part that varies from row to row for one medico. A medico with two
     * specialties in one filial gives two rows that differ only in this column.
     */
    @DataBaseField("esp_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private EspecialidadeVO especialidade;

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

    public EspecialidadeVO getEspecialidade() {
        return especialidade;
    }

    public void setEspecialidade(EspecialidadeVO especialidade) {
        this.especialidade = especialidade;
        addCampoAlterado("especialidade");
    }

    @Override
    public AbstractThreadBean toVO() {
        MedicoEspecialidadeVO med = new MedicoEspecialidadeVO();
        med.setEspecialidade(especialidade);
        med.setFilial(filial);
        med.setMedico(medico);
        return med;
    }

}

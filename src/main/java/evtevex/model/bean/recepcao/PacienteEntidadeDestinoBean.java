/*
 * Maps pacienteentidadedestino, where a row is nothing but its key: branch, patient, entity and
 * destination, each tagged as primary key, foreign key and not null. With no data columns, a row
 * only records that this four-way combination exists. Setters assign the value and record the
 * field name through addCampoAlterado, and toVO copies all four fields into a
 * PacienteEntidadeDestinoVO.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.DestinoVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.recepcao.PacienteEntidadeDestinoVO;

@DataBaseTable(value = "pacienteentidadedestino")
public class PacienteEntidadeDestinoBean extends AbstractThreadBean{

    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    @DataBaseField("pac_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private PacienteVO paciente;

    @DataBaseField("ent_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private EntidadeVO entidade;

    /**
     * Adds des_codigo to the same branch, patient and entity columns that key the pacienteentidade
     * mapping.
     */
    @DataBaseField("des_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private DestinoVO destino;

    public FilialVO getFilial() {
	return filial;
    }

    public void setFilial(FilialVO aFilial) {
	this.filial = aFilial;
	addCampoAlterado("filial");
    }

    public PacienteVO getPaciente() {
	return paciente;
    }

    public void setPaciente(PacienteVO aPaciente) {
	this.paciente = aPaciente;
	addCampoAlterado("paciente");
    }

    public EntidadeVO getEntidade() {
	return entidade;
    }

    public void setEntidade(EntidadeVO aEntidade) {
	this.entidade = aEntidade;
	addCampoAlterado("entidade");
    }

    public DestinoVO getDestino() {
	return destino;
    }

    public void setDestino(DestinoVO aDestino) {
	this.destino = aDestino;
	addCampoAlterado("destino");
    }

	/**
	 * Because every field is part of the key, this VO carries all of the bean's fields, unlike the
	 * partial copies made by the sibling beans.
	 */
	@Override
	public AbstractThreadBean toVO() {
		PacienteEntidadeDestinoVO ped = new PacienteEntidadeDestinoVO();
		ped.setDestino(destino);
		ped.setEntidade(entidade);
		ped.setFilial(filial);
		ped.setPaciente(paciente);
		return ped;
	}
}

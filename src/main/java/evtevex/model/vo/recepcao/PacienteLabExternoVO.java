/*
 * Links a patient to an external laboratory within a branch and maps the link to the
 * pacientelabexterno table. Branch, patient and laboratory are all not-null foreign keys that form
 * the composite key, and the class carries no other column. Each field is read and written through
 * a direct getter and setter.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;

@DataBaseTable("pacientelabexterno")
public class PacienteLabExternoVO extends AbstractThreadVO {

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
	/**
	 * Being part of the key means a patient can be linked to several laboratories, one row each.
	 * Repeating the same laboratory for the same patient and branch would produce a duplicate key.
	 */
	@DataBaseField("lae_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private LabExternoVO labExterno;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public PacienteVO getPaciente() {
		return paciente;
	}

	public void setPaciente(PacienteVO paciente) {
		this.paciente = paciente;
	}

	public LabExternoVO getLabExterno() {
		return labExterno;
	}

	/**
	 * Assigns the reference unchecked, so a null is held here until the not-null marking is acted
	 * on.
	 */
	public void setLabExterno(LabExternoVO labExterno) {
		this.labExterno = labExterno;
	}

}

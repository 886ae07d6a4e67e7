/*
 * Maps pacientemedicamento, where branch, patient and medication form the joint key and are tagged
 * as foreign keys and not null. dosagem is the only non-key column and holds free text. Setters
 * assign the value and then note the field name with addCampoAlterado, and toVO copies all four
 * fields into a PacienteMedicamentoVO.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.PacienteMedicamentoVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.MedicamentoVO;

@DataBaseTable(value = "pacientemedicamento")
public class PacienteMedicamentoBean extends AbstractThreadBean {
	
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
	
	@DataBaseField("mto_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private MedicamentoVO medicamento;

	/**
	 * Kept as a String, so a dose such as "500 mg" is stored as given, with no unit parsing.
	 */
	@DataBaseField("pme_dosagem")
	private String dosagem;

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

	public MedicamentoVO getMedicamento() {
		return medicamento;
	}

	public void setMedicamento(MedicamentoVO aMedicamento) {
		this.medicamento = aMedicamento;
		addCampoAlterado("medicamento");
	}

	public String getDosagem() {
		return dosagem;
	}

	public void setDosagem(String aDosagem) {
		this.dosagem = aDosagem;
		addCampoAlterado("dosagem");
	}

	/**
	 * Unlike the contact and entity beans, no field is left out: the dosage goes into the VO along
	 * with the key fields.
	 */
	@Override
	public AbstractThreadBean toVO() {
		PacienteMedicamentoVO pac = new PacienteMedicamentoVO();
		pac.setDosagem(dosagem);
		pac.setFilial(filial);
		pac.setMedicamento(medicamento);
		pac.setPaciente(paciente);
		return pac;
	}

}

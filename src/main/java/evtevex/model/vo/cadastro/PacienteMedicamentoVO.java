/*
 * Value object linking a patient to a medication within a filial, with a free-text dosage. Filial,
 * patient and medication are each primary key, foreign key and not null, so the triple identifies
 * the row. The same medication for the same patient therefore holds only one dosagem.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.MedicamentoVO;

public class PacienteMedicamentoVO extends AbstractThreadVO {
	
	@DataBaseField(value = "fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;
	
	@DataBaseField(value = "pac_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private PacienteVO paciente;
	
	@DataBaseField(value = "mto_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private MedicamentoVO medicamento;
	
	/**
	 * Stored as text rather than a number, so whatever unit or wording the caller supplies is kept
	 * as given.
	 */
	@DataBaseField(value = "pme_dosagem")
	private String dosagem;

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

	public MedicamentoVO getMedicamento() {
		return medicamento;
	}

	public void setMedicamento(MedicamentoVO medicamento) {
		this.medicamento = medicamento;
	}

	public String getDosagem() {
		return dosagem;
	}

	public void setDosagem(String dosagem) {
		this.dosagem = dosagem;
	}
}

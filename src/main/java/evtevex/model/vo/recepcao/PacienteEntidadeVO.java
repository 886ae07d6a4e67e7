/*
 * Links a patient to an entity within a branch and maps the link to the pacienteentidade table.
 * Branch, patient and entity are not-null foreign keys that together form the composite key, with
 * no further columns. Plain accessors read and write each reference.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("pacienteentidade")
public class PacienteEntidadeVO extends AbstractThreadVO {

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
	 * A patient tied to two entities gives two rows that share the same branch and patient and
	 * differ only in this reference.
	 */
	@DataBaseField("ent_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private EntidadeVO entidade;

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

	public EntidadeVO getEntidade() {
		return entidade;
	}

	/**
	 * Stores the reference as given, with no null check despite the not-null marking on the field.
	 */
	public void setEntidade(EntidadeVO entidade) {
		this.entidade = entidade;
	}

}

/*
 * Maps medicoespecialidades, which relates a branch, a doctor and a specialty, each marked as key,
 * foreign key and not null. The table has no other columns. The getters and setters only store and
 * return the references.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("medicoespecialidades")
public class MedicoEspecialidadeVO extends AbstractThreadVO {

	/**
	 * Not null and part of the key, so every link must name a branch.
	 */
	@DataBaseField(value = "fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;

	@DataBaseField(value = "fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseMultipleKey
	private MedicoVO medico;

	/**
	 * Third part of the key, so a doctor may be linked to several specialties, each a separate row
	 * identified by the full key.
	 */
	@DataBaseField(value = "esp_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private EspecialidadeVO especialidade;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public MedicoVO getMedico() {
		return medico;
	}

	public void setMedico(MedicoVO medico) {
		this.medico = medico;
	}

	public EspecialidadeVO getEspecialidade() {
		return especialidade;
	}

	public void setEspecialidade(EspecialidadeVO especialidade) {
		this.especialidade = especialidade;
	}

}

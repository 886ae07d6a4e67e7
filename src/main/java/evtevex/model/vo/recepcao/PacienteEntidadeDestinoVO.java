/*
 * Links a patient and an entity to a destination within a branch, and maps the link to the
 * pacienteentidadedestino table. All four references are not-null foreign keys and jointly form
 * the primary key. The class holds no other data, and each field has a direct getter and setter.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.DestinoVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("pacienteentidadedestino")
public class PacienteEntidadeDestinoVO extends AbstractThreadVO {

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
	 * The key adds a destination to the patient and entity pair. One patient under one entity can
	 * have several destinations, for example two rows that differ only in this column.
	 */
	@DataBaseField("des_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private DestinoVO destino;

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

	public void setEntidade(EntidadeVO entidade) {
		this.entidade = entidade;
	}

	public DestinoVO getDestino() {
		return destino;
	}

	/**
	 * Assigns without validation. This setter and the other three can each be called in any order
	 * before the object is used.
	 */
	public void setDestino(DestinoVO destino) {
		this.destino = destino;
	}

}

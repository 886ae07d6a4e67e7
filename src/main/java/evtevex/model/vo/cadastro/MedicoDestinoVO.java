/*
 * Maps medicodestino, which links a doctor at a branch to a destination. The three fields form the
 * key and are the only columns, so a row records just the link. MedicoDestinoService loads these
 * rows by branch.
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

@DataBaseTable(value = "medicodestino")
public class MedicoDestinoVO extends AbstractThreadVO {

	@DataBaseField(value = "fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;

	/**
	 * Carries DataBaseMultipleKey, as in the other doctor link classes, and is mapped to med_crm.
	 */
	@DataBaseField(value = "med_crm")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseMultipleKey
	private MedicoVO medico;

	/**
	 * Part of the key, so one doctor at one branch may have several destinations, one row each.
	 */
	@DataBaseField(value = "des_codigo")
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

	public MedicoVO getMedico() {
		return medico;
	}

	public void setMedico(MedicoVO medico) {
		this.medico = medico;
	}

	public DestinoVO getDestino() {
		return destino;
	}

	public void setDestino(DestinoVO destino) {
		this.destino = destino;
	}

}

/*
 * Maps medicoconveniotiss. For a branch, a doctor and a health plan, which together form the key,
 * it stores one optional operator code. The accessors only read and write the fields.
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

@DataBaseTable("medicoconveniotiss")
public class MedicoConvenioTissVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;

	/**
	 * As in MedicoConvenioProibidoVO and MedicoDestinoVO, the doctor reference is the field that
	 * carries DataBaseMultipleKey, mapped to med_crm.
	 */
	@DataBaseField("med_crm")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseMultipleKey
	private MedicoVO medico;

	/**
	 * Maps to con_convenio, while the other plan references here use con_codigo, so queries on
	 * this table must use this column name.
	 */
	@DataBaseField("con_convenio")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ConvenioVO convenio;

	/**
	 * Not a key and not marked not null, so it may be null. Each doctor and plan pair at one
	 * branch holds at most one code.
	 */
	@DataBaseField("mec_codigooperadora")
	private String codigoOperadora;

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

	public ConvenioVO getConvenio() {
		return convenio;
	}

	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
	}

	public String getCodigoOperadora() {
		return codigoOperadora;
	}

	public void setCodigoOperadora(String codigoOperadora) {
		this.codigoOperadora = codigoOperadora;
	}

}

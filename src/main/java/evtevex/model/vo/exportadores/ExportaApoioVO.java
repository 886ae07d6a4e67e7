/*
 * Carries one "exportaapoio" row, keyed by the filial reference and an Integer codigo, with links
 * to a ConvenioVO and a PacienteVO. Each accessor stores or returns the given object as is, with
 * no checks and no copying.
 */
package evtevex.model.vo.exportadores;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value = "exportaapoio")
public class ExportaApoioVO extends AbstractThreadVO {
	
	@DataBaseField(value = "fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey 
	@DataBasePrimaryKey 
	private FilialVO filial;
	
	@DataBaseField(value = "epa_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey 
	private Integer codigo;
	
	/**
	 * Neither convenio nor paciente is tagged DataBaseFieldNotNull or DataBasePrimaryKey, so
	 * either may be left null and neither takes part in the key.
	 */
	@DataBaseField(value = "con_codigo")
	@DataBaseForeignKey
	private ConvenioVO convenio;
	
	@DataBaseField(value = "pac_codigo")
	@DataBaseForeignKey
	private PacienteVO paciente;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	public ConvenioVO getConvenio() {
		return convenio;
	}

	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
	}

	public PacienteVO getPaciente() {
		return paciente;
	}

	public void setPaciente(PacienteVO paciente) {
		this.paciente = paciente;
	}
}

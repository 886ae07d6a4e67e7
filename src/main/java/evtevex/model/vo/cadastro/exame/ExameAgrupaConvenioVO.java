/*
 * Maps one row of the exameagrupaexameconvenio table, which pairs one exam and material
 * combination with a second one under an agreement and branch. All seven fields are required and
 * together form the primary key. The first exam and material use the exa_codigo and mco_codigo
 * columns, and the second pair uses exa_kodigo and mco_kodigo. Apart from that, the class only
 * carries data through getters and setters.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("exameagrupaexameconvenio")
public class ExameAgrupaConvenioVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull()
	private FilialVO filial;

	@DataBaseField("exa_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull()
	private ExameVO exaCodigo;

	@DataBaseField("mco_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull()
	private MaterialColetaVO matCodigo;

	@DataBaseField("con_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull()
	private ConvenioVO convenio;

	/**
	 * Second exam of the pair. It has the same type as exaCodigo but its own column, exa_kodigo,
	 * so both exams can sit in one row.
	 */
	@DataBaseField("exa_kodigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull()
	private ExameVO exaKodigo;

	@DataBaseField("mco_kodigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull()
	private MaterialColetaVO matKodigo;

	/**
	 * A plain string that is part of the key, so the same pairing can appear once for each
	 * distinct aec_tipo value.
	 */
	@DataBaseField("aec_tipo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull()
	private String tipo;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public ExameVO getExaCodigo() {
		return exaCodigo;
	}

	public void setExaCodigo(ExameVO exaCodigo) {
		this.exaCodigo = exaCodigo;
	}

	public MaterialColetaVO getMatCodigo() {
		return matCodigo;
	}

	public void setMatCodigo(MaterialColetaVO matCodigo) {
		this.matCodigo = matCodigo;
	}

	public ConvenioVO getConvenio() {
		return convenio;
	}

	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
	}

	public ExameVO getExaKodigo() {
		return exaKodigo;
	}

	public void setExaKodigo(ExameVO exaKodigo) {
		this.exaKodigo = exaKodigo;
	}

	/**
	 * Returns matKodigo. Its name does not follow the field name the way the setter setMatKodigo
	 * does, so code that pairs getters and setters by name will not link these two.
	 */
	public MaterialColetaVO getMaterialKodigo() {
		return matKodigo;
	}

	public void setMatKodigo(MaterialColetaVO matKodigo) {
		this.matKodigo = matKodigo;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}

/*
 * Maps one row of the agrupaexameconvenio table. The row links a branch, an exam, a collection
 * material, an agreement (convenio) and a type string. All five fields are required and together
 * form the primary key; the first four are stored as references to other value objects through
 * their code columns. The class only carries data through plain getters and setters.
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

@DataBaseTable("agrupaexameconvenio")
public class AgrupaExameConvenioVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBaseForeignKey()
	@DataBaseFieldNotNull()
	@DataBasePrimaryKey()
	private FilialVO filial;

	@DataBaseField("exa_codigo")
	@DataBaseForeignKey()
	@DataBaseFieldNotNull()
	@DataBasePrimaryKey()
	private ExameVO exame;

	@DataBaseField("mco_codigo")
	@DataBaseForeignKey()
	@DataBaseFieldNotNull()
	@DataBasePrimaryKey()
	private MaterialColetaVO material;
	
	@DataBaseField("con_codigo")
	@DataBaseForeignKey()
	@DataBaseFieldNotNull()
	@DataBasePrimaryKey()
	private ConvenioVO convenio;

	/**
	 * The only key part that is a plain string rather than a reference. Two rows that match on all
	 * four references still differ when their aec_tipo values differ.
	 */
	@DataBaseField("aec_tipo")
	@DataBaseFieldNotNull()
	@DataBasePrimaryKey()
	private String tipo;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public ExameVO getExame() {
		return exame;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
	}

	public MaterialColetaVO getMaterial() {
		return material;
	}

	public void setMaterial(MaterialColetaVO material) {
		this.material = material;
	}

	public ConvenioVO getConvenio() {
		return convenio;
	}

	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

}

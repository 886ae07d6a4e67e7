/*
 * Holds one row that ties a budget, branch, health plan, exam and material together with a
 * requested exam quantity, with each field bound to a column through annotations. The five
 * references together form a composite primary key, and each one is marked as a not-null foreign
 * key. Plain getter and setter pairs expose every field, and the class inherits from
 * AbstractThreadVO.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.estoque.MaterialVO;

/**
 * Carries no table-name annotation, so the field-level column names are the only mapping
 * information declared in this class.
 */
public class OrcamentoConvenioExameVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	@DataBaseField("orc_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private OrcamentoVO orcamento;
	@DataBaseField("con_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private ConvenioVO convenio;
	@DataBaseField("exa_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private ExameVO exame;
	@DataBaseField("mco_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private MaterialVO material;
	/**
	 * This is the only column outside the key. Two rows for the same budget, plan and exam that
	 * name different materials are separate entries, each with its own quantity.
	 */
	@DataBaseField("oce_quantidade")
	private Integer quantidadeExame;

	/**
	 * Stores the argument as given. No null or range check is made, so zero or a negative count is
	 * accepted here.
	 */
	public void setQuantidadeExame(Integer quantidade) {
		this.quantidadeExame = quantidade;
	}

	public Integer getQuantidadeExame() {
		return quantidadeExame;
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public OrcamentoVO getOrcamento() {
		return orcamento;
	}

	public void setOrcamento(OrcamentoVO orcamento) {
		this.orcamento = orcamento;
	}

	public ConvenioVO getConvenio() {
		return convenio;
	}

	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
	}

	public ExameVO getExame() {
		return exame;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
	}

	public MaterialVO getMaterial() {
		return material;
	}

	public void setMaterial(MaterialVO material) {
		this.material = material;
	}

}

/*
 * Declares one row of fichatecnicamaterial linking a parent material to a child material within a
 * filial, with a quantity. filial, material and materialFilho are the non-null foreign keys that
 * together make up the primary key, and quantidade is the only non-key column; the class has only
 * plain accessors.
 */
package evtevex.model.vo.cadastro.material;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.MaterialVO;

@DataBaseTable(value = "fichatecnicamaterial")
public class FichaTecnicaVO extends AbstractThreadVO {

	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField(value = "mat_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private MaterialVO material;

	/**
	 * Same type as material, so only the column mat_codigofilho separates the child from the
	 * parent held in mat_codigo.
	 */
	@DataBaseField(value = "mat_codigofilho")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private MaterialVO materialFilho;

	/**
	 * Nullable Double with no range check; null and zero are both kept as given.
	 */
	@DataBaseField(value = "fch_quantidade")
	private Double quantidade;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public MaterialVO getMaterial() {
		return material;
	}

	public void setMaterial(MaterialVO material) {
		this.material = material;
	}

	public MaterialVO getMaterialFilho() {
		return materialFilho;
	}

	public void setMaterialFilho(MaterialVO materialFilho) {
		this.materialFilho = materialFilho;
	}

	public Double getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(Double quantidade) {
		this.quantidade = quantidade;
	}
}

/*
 * Maps one row of the estoquemanualmaterialpatrimonio table. Five key columns tie together a
 * filial, an estoque cell, a manual estoque, a material and a material patrimonio, and a required
 * set_codanterior column holds a SetorVO. Every setter stores its value and then passes the
 * property name to addCampoAlterado, so the inherited base gets the name of each property that was
 * set. toVO builds no value object for this bean.
 */
package evtevex.model.bean.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.EstoqueManualVO;
import evtevex.model.vo.estoque.MaterialPatrimonioVO;
import evtevex.model.vo.estoque.MaterialVO;

@DataBaseTable("estoquemanualmaterialpatrimonio")
public class EstoqueManualMaterialPatrimonioBean extends AbstractThreadBean {
	
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	
	@DataBaseField("cel_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private CelulaEstoqueVO celulaEstoque;
	
	@DataBaseField("etm_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private EstoqueManualVO estoqueManual;
	
	@DataBaseField("mat_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private MaterialVO material;

	@DataBaseField("mtp_patrimonio")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private MaterialPatrimonioVO materialPatrimonio;
	
	/**
	 * This is the only non-key column, and it is marked not-null, so a row needs a setor besides
	 * its five key values. The column name set_codanterior differs from the property name setor.
	 */
	@DataBaseField("set_codanterior")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private SetorVO setor;
	
	public EstoqueManualMaterialPatrimonioBean() {
		
	}
	
	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * addCampoAlterado receives the Java property name, not the column name fil_codigo. Renaming a
	 * field means changing this string too, and the same holds in every other setter.
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public CelulaEstoqueVO getCelulaEstoque() {
		return celulaEstoque;
	}

	public void setCelulaEstoque(CelulaEstoqueVO celulaEstoque) {
		this.celulaEstoque = celulaEstoque;
		addCampoAlterado("celulaEstoque");
	}

	public EstoqueManualVO getEstoqueManual() {
		return estoqueManual;
	}

	public void setEstoqueManual(EstoqueManualVO estoqueManual) {
		this.estoqueManual = estoqueManual;
		addCampoAlterado("estoqueManual");
	}

	public MaterialVO getMaterial() {
		return material;
	}

	public void setMaterial(MaterialVO material) {
		this.material = material;
		addCampoAlterado("material");
	}

	public MaterialPatrimonioVO getMaterialPatrimonio() {
		return materialPatrimonio;
	}

	public void setMaterialPatrimonio(MaterialPatrimonioVO materialPatrimonio) {
		this.materialPatrimonio = materialPatrimonio;
		addCampoAlterado("materialPatrimonio");
	}

	public SetorVO getSetor() {
		return setor;
	}

	public void setSetor(SetorVO setor) {
		this.setor = setor;
		addCampoAlterado("setor");
	}

	/**
	 * Marked deprecated and always returns null, so callers must not dereference the result.
	 */
	@Deprecated
	@Override
	public AbstractThreadBean toVO() {
		return null;
	}

}

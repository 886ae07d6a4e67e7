/*
 * Row of materialenviadomaterial recording one stock material and its quantity inside a material
 * shipment. The key is filial, shipment and material, all marked not null, so a material appears
 * once per shipment.
 */
package evtevex.model.vo.triagem;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.MaterialVO;

/**
 * Material de um envio; mesmas colunas do MaterialEnviadoMaterialBean.
 */
@DataBaseTable("materialenviadomaterial")
public class MaterialEnviadoMaterialVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	/**
	 * men_codigo matches MaterialEnviadoVO.codigo; with fil_codigo it names the shipment.
	 */
	@DataBaseField("men_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private MaterialEnviadoVO materialEnviado;

	/**
	 * Because the material is in the key, two quantities of the same material in one shipment have
	 * to be kept in a single row.
	 */
	@DataBaseField("mat_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private MaterialVO material;

	/**
	 * Double, so fractional quantities fit; nullable, with no sign or range check here.
	 */
	@DataBaseField("mem_quantidade")
	private Double quantidade;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		this.addCampoAlterado("filial");
	}

	public MaterialEnviadoVO getMaterialEnviado() {
		return materialEnviado;
	}

	public void setMaterialEnviado(MaterialEnviadoVO materialEnviado) {
		this.materialEnviado = materialEnviado;
		this.addCampoAlterado("materialEnviado");
	}

	public MaterialVO getMaterial() {
		return material;
	}

	public void setMaterial(MaterialVO material) {
		this.material = material;
		this.addCampoAlterado("material");
	}

	public Double getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(Double quantidade) {
		this.quantidade = quantidade;
		this.addCampoAlterado("quantidade");
	}

}

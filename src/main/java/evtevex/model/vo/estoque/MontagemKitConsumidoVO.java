/*
 * Maps one row of montagemkitconsumido, linking a kit assembly in a branch to a material and to
 * another material consumed for it. All four fields are annotated as primary key, not null and
 * foreign key, so each is held as the referenced object, and the row is identified by the full
 * combination of branch, assembly, material and consumed material.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("montagemkitconsumido")
public class MontagemKitConsumidoVO extends AbstractThreadVO {
	@DataBaseField ("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
	private FilialVO filial;

	/**
	 * Refers to the assembly through mnt_codigo. MontagemKitVO is itself keyed by fil_codigo plus
	 * mnt_codigo, and this row shares its fil_codigo column.
	 */
	@DataBaseField ("mnt_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
	private MontagemKitVO montagemKit;

	@DataBaseField ("mat_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
	private MaterialVO material;
	
	/**
	 * Both this field and material are MaterialVO, told apart by the columns mat_codigo and
	 * mat_codconsumido. Only this field is flagged as the most important key.
	 */
	@DataBaseField ("mat_codconsumido")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBaseMostImportantKey
	private MaterialVO materialConsumido;

	
	public FilialVO getFilial() {
		return filial;
	}
	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}
	public MontagemKitVO getMontagemKit() {
		return montagemKit;
	}
	public void setMontagemKit(MontagemKitVO montagemKit) {
		this.montagemKit = montagemKit;
	}
	public MaterialVO getMaterial() {
		return material;
	}
	public void setMaterial(MaterialVO material) {
		this.material = material;
	}
	public MaterialVO getMaterialConsumido() {
		return materialConsumido;
	}
	public void setMaterialConsumido(MaterialVO materialConsumido) {
		this.materialConsumido = materialConsumido;
	}
	
	
}

/*
 * Represents one asset (patrimonio) record of a material at a filial, with serial number, invoice
 * number, sector and an unusable flag, stored in the materialpatrimonio table. The key combines
 * filial, material and the patrimonio text. Each setter assigns and then registers the property
 * name with addCampoAlterado. It also acts as a BuscaBeanPreenchido for PanelPlanoContaCentroCusto
 * by returning itself.
 */
package evtevex.model.bean.estoque;

import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.model.vo.estoque.MaterialPatrimonioVO;
import evtevex.model.vo.estoque.MaterialVO;

@DataBaseTable(value = "materialpatrimonio")
public class MaterialPatrimonioBean extends AbstractThreadBean implements BuscaBeanPreenchido {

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
	 * Asset identifier kept as text and part of the three-column key, so the same patrimonio may
	 * repeat across materials or filiais.
	 */
	@DataBaseField(value = "mtp_patrimonio")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private String patrimonio;
	
	@DataBaseField(value = "mtp_numeroserie")
	private String serie;
	
	@DataBaseField(value = "mtp_numeronotafiscal")
	private Integer numeroNotaFiscal;
	
	@DataBaseField(value = "set_codigo")
	@DataBaseForeignKey
	private SetorVO setor;

	/**
	 * Boolean object, so besides true and false it may be null when the column has no value.
	 */
	@DataBaseField(value = "mtp_inutilizado")
	private Boolean inutilizado;

	public Boolean getInutilizado() {
		return inutilizado;
	}

	public void setInutilizado(Boolean inutilizado) {
		this.inutilizado = inutilizado;
		this.addCampoAlterado("inutilizado");
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		this.addCampoAlterado("filial");
	}

	public MaterialVO getMaterial() {
		return material;
	}

	public void setMaterial(MaterialVO material) {
		this.material = material;
		this.addCampoAlterado("material");
	}

	public String getPatrimonio() {
		return patrimonio;
	}

	public void setPatrimonio(String patrimonio) {
		this.patrimonio = patrimonio;
		this.addCampoAlterado("patrimonio");
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
		this.addCampoAlterado("serie");
	}

	public Integer getNumeroNotaFiscal() {
		return numeroNotaFiscal;
	}

	public void setNumeroNotaFiscal(Integer numeroNotaFiscal) {
		this.numeroNotaFiscal = numeroNotaFiscal;
		this.addCampoAlterado("numeroNotaFiscal");
	}

	public SetorVO getSetor() {
		return setor;
	}

	public void setSetor(SetorVO setor) {
		this.setor = setor;
		this.addCampoAlterado("setor");
	}

	/**
	 * Only the three key fields are copied; serie, numeroNotaFiscal, setor and inutilizado are
	 * left unset on the returned VO.
	 */
	@Override
	public AbstractThreadBean toVO() {
		MaterialPatrimonioVO materialPatrimonio = new MaterialPatrimonioVO();
		materialPatrimonio.setFilial(filial);
		materialPatrimonio.setMaterial(material);
		materialPatrimonio.setPatrimonio(patrimonio);
		return materialPatrimonio;
	}
	
	/**
	 * The source panel is ignored; the bean already holds its data, so it returns itself as the
	 * filled bean.
	 */
	@Override
	public AbstractThreadBean buscaBeanPreenchido(
			PanelPlanoContaCentroCusto source) {
		return this;
	}
}

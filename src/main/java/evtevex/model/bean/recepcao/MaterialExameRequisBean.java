/*
 * Maps one row of the materialexamerequis table, linking a material, filial, requisicao, exame and
 * collection material to a quantity and a value. The annotations bind fields to columns. Each
 * setter records the changed property name through addCampoAlterado so the inherited bean can
 * track which properties were touched, and toVO converts the bean to its value-object form.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.recepcao.MaterialExameRequisVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

/**
 * The five fields below together form a composite primary key. Each is also annotated as a
 * non-null foreign key, so a row needs all five set.
 */
@DataBaseTable("materialexamerequis")
public class MaterialExameRequisBean extends AbstractThreadBean{
	
	@DataBaseField(value="mat_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private MaterialVO material;

	@DataBaseField(value="fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;
	
	@DataBaseField(value="req_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private RequisicaoVO requisicao;

	@DataBaseField(value="exa_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ExameVO exame;
	
	@DataBaseField(value="mco_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private MaterialColetaVO matColeta;
	
	/**
	 * Quantity and value are plain columns outside the key and carry no not-null annotation.
	 */
	@DataBaseField(value="mer_qtde")
	private Double quantidade;
	
	@DataBaseField(value="mer_valor")
	private Double valor;

	public MaterialVO getMaterial() {
		return material;
	}

	public void setMaterial(MaterialVO material) {
		this.material = material;
		addCampoAlterado("material");
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public RequisicaoVO getRequisicao() {
		return requisicao;
	}

	public void setRequisicao(RequisicaoVO requisicao) {
		this.requisicao = requisicao;
		addCampoAlterado("requisicao");
	}

	public ExameVO getExame() {
		return exame;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
		addCampoAlterado("exame");
	}

	public MaterialColetaVO getMatColeta() {
		return matColeta;
	}

	public void setMatColeta(MaterialColetaVO matColeta) {
		this.matColeta = matColeta;
		addCampoAlterado("matColeta");
	}

	public Double getQuantidade() {
		return quantidade;
	}

	/**
	 * In every setter here, the name passed to addCampoAlterado is the Java field name, not the
	 * column name.
	 */
	public void setQuantidade(Double quantidade) {
		this.quantidade = quantidade;
		addCampoAlterado("quantidade");
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
		addCampoAlterado("valor");
	}

	@Override
	public AbstractThreadBean toVO() {
		MaterialExameRequisVO mer = new MaterialExameRequisVO();
		mer.setExame(exame);
		mer.setFilial(filial);
		mer.setMatColeta(matColeta);
		mer.setMaterial(material);
		mer.setRequisicao(requisicao);
		return mer;
	}
}

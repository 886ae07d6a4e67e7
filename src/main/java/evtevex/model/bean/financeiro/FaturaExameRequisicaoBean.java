/*
 * Maps one row of faturaexamerequisicao, linking an invoice to an exam and collection material of
 * a requisition, together with a child exam and child material, and storing that line's totals,
 * order and CBHPM figures. Eight fields form the composite primary key, all not-null, and seven of
 * them are foreign keys held as value objects. Every setter assigns its field and then passes the
 * field name to addCampoAlterado so changed columns can be tracked. toVO builds no value object
 * for this row.
 */
package evtevex.model.bean.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

@DataBaseTable("faturaexamerequisicao")
public class FaturaExameRequisicaoBean extends AbstractThreadBean {

	/**
	 * The key runs through branch, invoice, requisition branch, requisition, exam, material, child
	 * exam and child material; a row is unique only on all eight together.
	 */
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	/**
	 * Unlike the other key parts, the invoice is held as a plain Integer code rather than a
	 * FaturaVO and is not marked as a foreign key.
	 */
	@DataBaseField("fat_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer fatura;
	@DataBaseField("fil_kodigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filialRequisicao;
	@DataBaseField("req_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private RequisicaoVO requisicao;
	@DataBaseField("exa_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private ExameVO exame;
	@DataBaseField("mco_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private MaterialColetaVO material;
	/**
	 * The child exam and child material are key columns too, so the same parent exam and material
	 * can appear in several rows that differ only by child.
	 */
	@DataBaseField("exa_codfilho")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private ExameVO exameFilho;
	@DataBaseField("mco_codfilho")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private MaterialColetaVO materialFilho;
	/**
	 * The amount, CH and value fields below are optional columns with no not-null marker, so any
	 * of them may be null when read.
	 */
	@DataBaseField("fer_totalmateriais")
	private Double totalMateriais;
	@DataBaseField("fer_totalch")
	private Double totalCH;
	@DataBaseField("fer_total")
	private Double total;
	@DataBaseField("fer_valorch")
	private Double valorCH;
	@DataBaseField("fer_vlrbalcaoconvenio")
	private Double valorBalcaoConvenio;
	/**
	 * Stored position of the line; no ordering is applied to it by this class.
	 */
	@DataBaseField("fer_ordem")
	private Integer ordem;
	@DataBaseField("fer_custocbhpm")
	private Double custoCBHPM;
	@DataBaseField("fer_ucocbhpm")
	private Double ucoCBHPM;
	/**
	 * Kept as a String, unlike the other CBHPM figures, which are Doubles.
	 */
	@DataBaseField("fer_portecbhpm")
	private String porteCBHPM;
	@DataBaseField("fer_valorportecbhpm")
	private Double valorPorteCBHPM;
	/**
	 * Optional Integer column; null when unset.
	 */
	@DataBaseField("fer_notaipergs")
	private Integer notaIPERGS;

	/**
	 * Returns null, so a caller asking for this row's value object receives nothing to use.
	 */
	@Override
	public AbstractThreadBean toVO() {

		return null;
	}

	public FilialVO getFilial() {
		return filial;
	}

	/**
	 * Each setter records the Java field name, not the column name, with addCampoAlterado after
	 * assigning.
	 */
	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public Integer getFatura() {
		return fatura;
	}

	public void setFatura(Integer fatura) {
		this.fatura = fatura;
		addCampoAlterado("fatura");
	}

	public FilialVO getFilialRequisicao() {
		return filialRequisicao;
	}

	public void setFilialRequisicao(FilialVO filialRequisicao) {
		this.filialRequisicao = filialRequisicao;
		addCampoAlterado("filialRequisicao");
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

	public MaterialColetaVO getMaterial() {
		return material;
	}

	public void setMaterial(MaterialColetaVO material) {
		this.material = material;
		addCampoAlterado("material");
	}

	public ExameVO getExameFilho() {
		return exameFilho;
	}

	public void setExameFilho(ExameVO exameFilho) {
		this.exameFilho = exameFilho;
		addCampoAlterado("exameFilho");
	}

	public MaterialColetaVO getMaterialFilho() {
		return materialFilho;
	}

	public void setMaterialFilho(MaterialColetaVO materialFilho) {
		this.materialFilho = materialFilho;
		addCampoAlterado("materialFilho");
	}

	public Double getTotalMateriais() {
		return totalMateriais;
	}

	public void setTotalMateriais(Double totalMateriais) {
		this.totalMateriais = totalMateriais;
		addCampoAlterado("totalMateriais");
	}

	public Double getTotalCH() {
		return totalCH;
	}

	public void setTotalCH(Double totalCH) {
		this.totalCH = totalCH;
		addCampoAlterado("totalCH");
	}

	public Double getTotal() {
		return total;
	}

	public void setTotal(Double total) {
		this.total = total;
		addCampoAlterado("total");
	}

	public Double getValorCH() {
		return valorCH;
	}

	public void setValorCH(Double valorCH) {
		this.valorCH = valorCH;
		addCampoAlterado("valorCH");
	}

	public Double getValorBalcaoConvenio() {
		return valorBalcaoConvenio;
	}

	public void setValorBalcaoConvenio(Double valorBalcaoConvenio) {
		this.valorBalcaoConvenio = valorBalcaoConvenio;
		addCampoAlterado("valorBalcaoConvenio");
	}

	public Integer getOrdem() {
		return ordem;
	}

	public void setOrdem(Integer ordem) {
		this.ordem = ordem;
		addCampoAlterado("ordem");
	}

	public Double getCustoCBHPM() {
		return custoCBHPM;
	}

	public void setCustoCBHPM(Double custoCBHPM) {
		this.custoCBHPM = custoCBHPM;
		addCampoAlterado("custoCBHPM");
	}

	public Double getUcoCBHPM() {
		return ucoCBHPM;
	}

	public void setUcoCBHPM(Double ucoCBHPM) {
		this.ucoCBHPM = ucoCBHPM;
		addCampoAlterado("ucoCBHPM");
	}

	public String getPorteCBHPM() {
		return porteCBHPM;
	}

	public void setPorteCBHPM(String porteCBHPM) {
		this.porteCBHPM = porteCBHPM;
		addCampoAlterado("porteCBHPM");
	}

	public Double getValorPorteCBHPM() {
		return valorPorteCBHPM;
	}

	public void setValorPorteCBHPM(Double valorPorteCBHPM) {
		this.valorPorteCBHPM = valorPorteCBHPM;
		addCampoAlterado("valorPorteCBHPM");
	}

	public Integer getNotaIPERGS() {
		return notaIPERGS;
	}

	public void setNotaIPERGS(Integer notaIPERGS) {
		this.notaIPERGS = notaIPERGS;
		addCampoAlterado("notaIPERGS");
	}

}

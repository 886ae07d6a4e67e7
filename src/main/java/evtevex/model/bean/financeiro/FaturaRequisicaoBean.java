/*
 * Represents one RequisicaoVO on a fatura in table faturarequisicao. The key is the fatura's
 * branch, the fatura code, a second branch in fil_kodigo and the requisition, and all four are
 * marked not null. Next to the key sit a ConvenioVO and four Double totals. Every mapped setter
 * writes the field and then passes the property name to addCampoAlterado. The transient exames
 * list is the one field set without that call.
 */
package evtevex.model.bean.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.util.ArrayList;

@DataBaseTable("faturarequisicao")
public class FaturaRequisicaoBean extends AbstractThreadBean {
	
	@Override
	public AbstractThreadBean toVO() {
		return null;
	}
	
	/**
	 * The exames list is created where it is declared, so a new bean starts with an empty list
	 * rather than null.
	 */
	public FaturaRequisicaoBean() { }

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey @DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	
	/**
	 * Held as a plain Integer code, not a VO, so unlike the other key fields it has no foreign-key
	 * marker.
	 */
	@DataBaseField("fat_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer fatura;
	
	/**
	 * Second FilialVO in the key, on column fil_kodigo. It is set on its own through
	 * setFilialRequisicao, so it can hold a different branch from filial.
	 */
	@DataBaseField("fil_kodigo")
	@DataBasePrimaryKey @DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filialRequisicao;
	
	@DataBaseField("req_codigo")
	@DataBasePrimaryKey @DataBaseFieldNotNull
	@DataBaseForeignKey
	private RequisicaoVO requisicao;
	
	@DataBaseField("con_codigo")
	@DataBaseForeignKey
	private ConvenioVO convenio;
	
	@DataBaseField("fre_totalmateriais")
	private Double valorTotalMateriais;
	
	@DataBaseField("fre_totalexames")
	private Double valorTotalExames;
	
	@DataBaseField("fre_totalch")
	private Double valorTotalCH;
	
	/**
	 * Nothing in the bean derives valorTotal from the three partial totals. Each of the four
	 * values is whatever the caller sets.
	 */
	@DataBaseField("fre_total")
	private Double valorTotal;
	
	/**
	 * Marked FieldTransient and never passed to addCampoAlterado, so changes to the list are not
	 * reported as changed fields.
	 */
	@FieldTransient
	private ArrayList<FaturaExameRequisicaoBean> exames = new ArrayList<FaturaExameRequisicaoBean>();
	
	public FilialVO getFilial() {
		return filial;
	}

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

	public ArrayList<FaturaExameRequisicaoBean> getExames() {
		return exames;
	}

	/**
	 * Replaces the list reference itself rather than merging into the old list. A null argument
	 * makes getExames return null.
	 */
	public void setExames(ArrayList<FaturaExameRequisicaoBean> exames) {
		this.exames = exames;
	}

	public ConvenioVO getConvenio() {
		return convenio;
	}

	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
		addCampoAlterado("convenio");
	}

	public Double getValorTotalMateriais() {
		return valorTotalMateriais;
	}

	public void setValorTotalMateriais(Double valorTotalMateriais) {
		this.valorTotalMateriais = valorTotalMateriais;
		addCampoAlterado("valorTotalMateriais");
	}

	public Double getValorTotalExames() {
		return valorTotalExames;
	}

	public void setValorTotalExames(Double valorTotalExames) {
		this.valorTotalExames = valorTotalExames;
		addCampoAlterado("valorTotalExames");
	}

	public Double getValorTotalCH() {
		return valorTotalCH;
	}

	public void setValorTotalCH(Double valorTotalCH) {
		this.valorTotalCH = valorTotalCH;
		addCampoAlterado("valorTotalCH");
	}

	public Double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(Double valorTotal) {
		this.valorTotal = valorTotal;
		addCampoAlterado("valorTotal");
	}
}

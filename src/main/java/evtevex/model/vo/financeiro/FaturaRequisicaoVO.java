/*
 * Links one fatura of a filial to one requisicao in the "faturarequisicao" table, where the
 * requisicao has a filial of its own, and adds an optional convenio and four BigDecimal totals.
 * The key fields are filial, fatura, filialRequisicao and requisicao. The totals carry no column
 * annotation, so they have no column name here and stay null until a setter fills them.
 */
package evtevex.model.vo.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.math.BigDecimal;

@DataBaseTable(value = "faturarequisicao")
public class FaturaRequisicaoVO extends AbstractThreadVO{

	
	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	
	/**
	 * Unlike the other key fields, fatura is held as a raw Integer code rather than a FaturaVO and
	 * has no DataBaseForeignKey tag.
	 */
	@DataBaseField(value = "fat_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer fatura;

	/**
	 * The column name fil_kodigo sets this second FilialVO apart from fil_codigo above. Filial and
	 * filialRequisicao may hold different FilialVO objects.
	 */
	@DataBaseField(value = "fil_kodigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filialRequisicao;
	
	@DataBaseField(value = "req_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private RequisicaoVO requisicao;
	
	@DataBaseField(value = "con_codigo")
	@DataBaseForeignKey
	private ConvenioVO convenio;
	
	/**
	 * These totals are BigDecimal and stay null until set. Calling arithmetic on one that was
	 * never set throws NullPointerException.
	 */
	private BigDecimal totalExames;
	
	private BigDecimal totalCh;
	
	private BigDecimal total;
	
	private BigDecimal totalMateriais;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public Integer getFatura() {
		return fatura;
	}

	public void setFatura(Integer fatura) {
		this.fatura = fatura;
	}

	public FilialVO getFilialRequisicao() {
		return filialRequisicao;
	}

	public void setFilialRequisicao(FilialVO filialRequisicao) {
		this.filialRequisicao = filialRequisicao;
	}

	public RequisicaoVO getRequisicao() {
		return requisicao;
	}

	public void setRequisicao(RequisicaoVO requisicao) {
		this.requisicao = requisicao;
	}

	public ConvenioVO getConvenio() {
		return convenio;
	}

	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
	}

	public BigDecimal getTotalExames() {
		return totalExames;
	}

	public void setTotalExames(BigDecimal totalExames) {
		this.totalExames = totalExames;
	}

	public BigDecimal getTotalCh() {
		return totalCh;
	}

	public void setTotalCh(BigDecimal totalCh) {
		this.totalCh = totalCh;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	public BigDecimal getTotalMateriais() {
		return totalMateriais;
	}

	public void setTotalMateriais(BigDecimal totalMateriais) {
		this.totalMateriais = totalMateriais;
	}
}

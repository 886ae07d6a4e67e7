/*
 * Holds one row of requisicaonotafiscal, linking a requisicao to a notaFiscal within a filial and
 * recording a BigDecimal valorRequisicao for that pair. Each setter passes its Java field name to
 * the inherited addCampoAlterado before assigning. toVO builds a separate RequisicaoNotaFiscalVO
 * from the four getters, so later assignments to this bean's fields do not change what the VO
 * received, though both may still refer to the same objects.
 */
package evtevex.model.bean.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.model.vo.financeiro.RequisicaoNotaFiscalVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.math.BigDecimal;

@DataBaseTable("requisicaonotafiscal")
public class RequisicaoNotaFiscalBean extends AbstractThreadBean {
	
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("req_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private RequisicaoVO requisicao;

	@DataBaseField("nfi_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private NotaFiscalVO notaFiscal;

	/**
	 * Starts at BigDecimal.ZERO, so a new bean already satisfies the not-null tag;
	 * setValorRequisicao(null) can still clear it, since the setter does no check.
	 */
	@DataBaseField("rnf_valorrequisicao")
	@DataBaseFieldNotNull
	private BigDecimal valorRequisicao = BigDecimal.ZERO;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		addCampoAlterado("filial");
		this.filial = filial;
	}

	public RequisicaoVO getRequisicao() {
		return requisicao;
	}

	public void setRequisicao(RequisicaoVO requisicao) {
		addCampoAlterado("requisicao");
		this.requisicao = requisicao;
	}

	public NotaFiscalVO getNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(NotaFiscalVO notaFiscal) {
		addCampoAlterado("notaFiscal");
		this.notaFiscal = notaFiscal;
	}

	public BigDecimal getValorRequisicao() {
		return valorRequisicao;
	}

	public void setValorRequisicao(BigDecimal valorRequisicao) {
		addCampoAlterado("valorRequisicao");
		this.valorRequisicao = valorRequisicao;
	}

	/**
	 * For example, if valorRequisicao is left at its default, the VO receives BigDecimal.ZERO, and
	 * filial, notaFiscal and requisicao reach the VO as null unless their setters ran.
	 */
	@Override
	public AbstractThreadBean toVO() {
		RequisicaoNotaFiscalVO requisicaoNotaFiscalVO = new RequisicaoNotaFiscalVO();
		requisicaoNotaFiscalVO.setFilial(this.getFilial());
		requisicaoNotaFiscalVO.setNotaFiscal(this.getNotaFiscal());
		requisicaoNotaFiscalVO.setRequisicao(this.getRequisicao());
		requisicaoNotaFiscalVO.setValorRequisicao(this.getValorRequisicao());
		return requisicaoNotaFiscalVO;
	}

}

/*
 * Maps one row of faturanotafiscal, linking an invoice to a fiscal note and the amount of the
 * invoice carried on that note. Branch, invoice and note together form the primary key, and toVO
 * returns a FaturaNotaFiscalVO carrying just those three. The payment form, service and list of
 * preview entries are transient helpers with plain setters that record no change.
 */
package evtevex.model.bean.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.ServicoBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.FormaPagamentoVO;
import evtevex.model.vo.financeiro.FaturaNotaFiscalVO;
import evtevex.model.vo.financeiro.FaturaVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;

import java.util.ArrayList;

@DataBaseTable("faturanotafiscal")
public class FaturaNotaFiscalBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	@DataBaseField("fat_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private FaturaVO fatura;
	@DataBaseField("nfi_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseMultipleKey
	private NotaFiscalVO notaFiscal;
	/**
	 * Defaults to 0.0, so a new link reads as zero rather than null until set.
	 */
	@DataBaseField("fnf_valorfatura")
	private Double valorFatura = 0.;
	/**
	 * These transient helpers start null and are never created by this class; callers must set
	 * them before use.
	 */
	@FieldTransient
	private FormaPagamentoVO formaPagamento = null;
	@FieldTransient
	private ServicoBean servico = null;
	@FieldTransient
	private ArrayList<ReceberPagarBean> listaPrevias = null;

	public void setListaPrevias(ArrayList<ReceberPagarBean> listaPrevias) {
		this.listaPrevias = listaPrevias;
	}

	public ArrayList<ReceberPagarBean> getListaPrevias() {
		return listaPrevias;
	}

	public FormaPagamentoVO getFormaPagamento() {
		return formaPagamento;
	}

	public void setFormaPagamento(FormaPagamentoVO formaPagamento) {
		this.formaPagamento = formaPagamento;
	}

	public ServicoBean getServico() {
		return servico;
	}

	public void setServico(ServicoBean servico) {
		this.servico = servico;
	}

	@Override
	public AbstractThreadBean toVO() {
		FaturaNotaFiscalVO vo = new FaturaNotaFiscalVO();
		vo.setFilial(getFilial());
		vo.setFatura(getFatura());
		vo.setNotaFiscal(getNotaFiscal());
		return vo;
	}

	public Double getValorFatura() {
		return valorFatura;
	}

	public void setValorFatura(Double valorFatura) {
		// Here the field name is recorded before the value is assigned, the reverse of the other
		// setters.
		addCampoAlterado("valorFatura");
		this.valorFatura = valorFatura;
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public FaturaVO getFatura() {
		return fatura;
	}

	public void setFatura(FaturaVO fatura) {
		this.fatura = fatura;
		addCampoAlterado("fatura");
	}

	public NotaFiscalVO getNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(NotaFiscalVO notaFiscal) {
		this.notaFiscal = notaFiscal;
		addCampoAlterado("notaFiscal");
	}

}

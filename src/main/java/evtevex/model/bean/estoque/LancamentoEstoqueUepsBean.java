/*
 * Maps a row of lanctoestoqueueps, keyed by filial and uep_codigo. The row links a required
 * lancamento (lce_codigo) and an optional lancamentoOrigem (lce_kodigo), and holds a quantity, a
 * value, a unit value and a remaining balance. Setters report each changed property name to
 * addCampoAlterado. Instances compare by the dataHora of their lancamento in descending order, so
 * a sorted list starts with the newest entry.
 */
package evtevex.model.bean.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;

@DataBaseTable("lanctoestoqueueps")
public class LancamentoEstoqueUepsBean extends AbstractThreadBean implements Comparable {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("uep_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	@DataBaseField("uep_quantidade")
	private Double quantidade;

	@DataBaseField("uep_valor")
	private Double valor;

	/**
	 * saldoRestante is independent of quantidade, and only setSaldoRestante changes it.
	 */
	@DataBaseField("uep_saldorestante")
	private Double saldoRestante;

	@DataBaseField("lce_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private LancamentoEstoqueVO lancamento;

	/**
	 * This field uses the column lce_kodigo, which is separate from lce_codigo, so the two
	 * LancamentoEstoqueVO fields may point to different entries.
	 */
	@DataBaseField("lce_kodigo")
	@DataBaseForeignKey
	private LancamentoEstoqueVO lancamentoOrigem;
	
	@DataBaseField("uep_valorunitario")
	private Double valorUnitario;

	public void setValorUnitario(Double valorUnitario) {
		this.valorUnitario = valorUnitario;
		addCampoAlterado("valorUnitario");
	}

	public Double getValorUnitario() {
		return valorUnitario;
	}

	public LancamentoEstoqueUepsBean() {
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		addCampoAlterado("codigo");
	}

	public Double getQuantidade() {
		return quantidade;
	}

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

	public Double getSaldoRestante() {
		return saldoRestante;
	}

	public void setSaldoRestante(Double saldoRestante) {
		this.saldoRestante = saldoRestante;
		addCampoAlterado("saldoRestante");
	}

	public LancamentoEstoqueVO getLancamento() {
		return lancamento;
	}

	public void setLancamento(LancamentoEstoqueVO lancamento) {
		this.lancamento = lancamento;
		addCampoAlterado("lancamento");
	}

	public LancamentoEstoqueVO getLancamentoOrigem() {
		return lancamentoOrigem;
	}

	public void setLancamentoOrigem(LancamentoEstoqueVO lancamentoOrigem) {
		this.lancamentoOrigem = lancamentoOrigem;
		addCampoAlterado("lancamentoOrigem");
	}

	/**
	 * Marked deprecated and always returns null.
	 */
	@Deprecated
	@Override
	public AbstractThreadBean toVO() {
		return null;
	}

	/**
	 * Negates the result of Date.compareTo by multiplying it by -1. For example, 10:00 against
	 * 11:00 gives a negative value that becomes positive, so sorting places the 11:00 entry first
	 * and the newest lancamento leads. Date.compareTo returns only -1, 0 or 1, so the negation
	 * cannot overflow. An argument of another type yields 1, and a null lancamento or dataHora
	 * throws NullPointerException.
	 */
	@Override
	public int compareTo(Object o) {
		if (o instanceof LancamentoEstoqueUepsBean) {
			return getLancamento().getDataHora().compareTo(((LancamentoEstoqueUepsBean) o).getLancamento().getDataHora()) * -1;
		} else {
			return 1;
		}
	}
}

/*
 * Maps a row of lanctoestoquecmc, keyed by filial and cmc_codigo, which hangs from one stock
 * lancamento through the required lce_codigo column. The row stores a quantity and three money
 * figures. Each setter assigns its field and hands the property name to addCampoAlterado. toVO
 * yields no value object.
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

@DataBaseTable("lanctoestoquecmc")
public class LancamentoEstoqueCmcBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("cmc_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;

	/**
	 * quantidade, valorUnitario, valor and valorUnitarioEntrada are nullable Doubles with no
	 * not-null marker. The bean computes none of them from the others.
	 */
	@DataBaseField("cmc_quantidade")
	private Double quantidade;

	@DataBaseField("cmc_valorunitario")
	private Double valorUnitario;

	@DataBaseField("cmc_valor")
	private Double valor;

	/**
	 * This required link to a lancamento is not part of the key. Nothing in this mapping stops
	 * several rows from pointing to the same lancamento.
	 */
	@DataBaseField("lce_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private LancamentoEstoqueVO lancamento;
	
	/**
	 * The column cmc_valorunitarioentrada is separate from cmc_valorunitario. The two values are
	 * set through different setters and are never copied into each other.
	 */
	@DataBaseField("cmc_valorunitarioentrada")
	private Double valorUnitarioEntrada;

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

	public Double getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(Double valorUnitario) {
		this.valorUnitario = valorUnitario;
		addCampoAlterado("valorUnitario");
	}	
	

	public Double getValorUnitarioEntrada() {
		return valorUnitarioEntrada;
	}

	public void setValorUnitarioEntrada(Double valorUnitarioEntrada) {
		this.valorUnitarioEntrada = valorUnitarioEntrada;
		addCampoAlterado("valorUnitarioEntrada");
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
		addCampoAlterado("valor");
	}

	public LancamentoEstoqueVO getLancamento() {
		return lancamento;
	}

	public void setLancamento(LancamentoEstoqueVO lancamento) {
		this.lancamento = lancamento;
		addCampoAlterado("lancamento");
	}

	/**
	 * Marked deprecated and always returns null.
	 */
	@Deprecated
	@Override
	public AbstractThreadBean toVO() {
		return null;
	}

}

/*
 * Attaches a fee to a budget within a branch and maps the pair to the orcamentotaxa table,
 * together with a value and a quantity. Branch, budget and fee form the composite key, so a given
 * fee appears at most once per budget.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.TaxaVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("orcamentotaxa")
public class OrcamentoTaxaVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	@DataBaseField("orc_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private OrcamentoVO orcamento;
	@DataBaseField("tax_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private TaxaVO taxa;
	/**
	 * Unlike the key fields, this column has no not-null marking. It can therefore stay null.
	 */
	@DataBaseField("ota_valor")
	private Double valor;
	/**
	 * Quantity is a Double rather than an Integer, so fractional amounts such as 1.5 can be
	 * stored. No product with the value is computed in this class.
	 */
	@DataBaseField("ota_quantidade")
	private Double quantidade;

	public TaxaVO getTaxa() {
		return taxa;
	}

	public void setTaxa(TaxaVO taxa) {
		this.taxa = taxa;
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public OrcamentoVO getOrcamento() {
		return orcamento;
	}

	public void setOrcamento(OrcamentoVO orcamento) {
		this.orcamento = orcamento;
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	public Double getQuantidade() {
		return quantidade;
	}

	/**
	 * Stores the argument directly, with no sign or null check.
	 */
	public void setQuantidade(Double quantidade) {
		this.quantidade = quantidade;
	}

}

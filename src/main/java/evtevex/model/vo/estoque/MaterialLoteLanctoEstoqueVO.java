/*
 * Links a material lot to a stock posting (LancamentoEstoqueVO) with the quantity of that lot in
 * the posting, keyed by branch, lot and posting together. Its setters only assign and never call
 * addCampoAlterado, unlike the setters of the lot and history VOs.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("materiallotelanctoestoque")
public class MaterialLoteLanctoEstoqueVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("mll_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private MaterialLoteVO materialLote;

	/**
	 * Third key part, so the same lot can appear once per posting within a branch.
	 */
	@DataBaseField("lce_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private LancamentoEstoqueVO lancamento;

	/**
	 * Uses the column name mll_quantidade, the same name MaterialLoteVO gives its quantity, but
	 * here in the materiallotelanctoestoque table.
	 */
	@DataBaseField("mll_quantidade")
	@DataBaseFieldNotNull
	private Double quantidade;

	/**
	 * Transient working value with no column; it starts at 0.0 rather than null, so unboxing it
	 * before any set does not throw.
	 */
	@FieldTransient
	private Double quantidadeAuxiliar = 0.0;

	public Double getQuantidadeAuxiliar() {
		return quantidadeAuxiliar;
	}

	public void setQuantidadeAuxiliar(Double quantidadeAuxiliar) {
		this.quantidadeAuxiliar = quantidadeAuxiliar;
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public MaterialLoteVO getMaterialLote() {
		return materialLote;
	}

	public void setMaterialLote(MaterialLoteVO materialLote) {
		this.materialLote = materialLote;
	}

	public LancamentoEstoqueVO getLancamento() {
		return lancamento;
	}

	public void setLancamento(LancamentoEstoqueVO lancamento) {
		this.lancamento = lancamento;
	}

	public Double getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(Double quantidade) {
		this.quantidade = quantidade;
	}
}

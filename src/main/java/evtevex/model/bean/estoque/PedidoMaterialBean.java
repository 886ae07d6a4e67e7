/*
 * Represents one item line of an order: a material with its quantity, unit price, discounts and
 * total. It is keyed by branch, order and material. Persisted setters record their field name
 * through addCampoAlterado. The transient stock-entry list and the isAlterado flag are set without
 * recording anything. toVO returns null, so this bean is never reduced to a value object.
 */
package evtevex.model.bean.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

import java.util.ArrayList;

@DataBaseTable(value = "pedidomaterial")
public class PedidoMaterialBean extends AbstractThreadBean {

	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	/**
	 * Order and material are held as full beans rather than value objects. Because both are key
	 * columns, a material can appear at most once per order in a branch.
	 */
	@DataBaseField(value = "ped_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private PedidoBean pedido;

	@DataBaseField(value = "mat_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private MaterialBean material;

	/**
	 * Quantity, price, discount and total are stored as given. Nothing here multiplies quantidade
	 * by valorUnitario or applies a discount, so valorTotal changes only through its setter.
	 */
	@DataBaseField(value = "pma_quantidade")
	private Double quantidade;

	@DataBaseField(value = "pma_valorunitario")
	private Double valorUnitario;

	@DataBaseField(value = "pma_valordesconto")
	private Double valorDesconto;

	@DataBaseField(value = "pma_percentualdesconto")
	private Double percentualDesconto;

	@DataBaseField(value = "pma_total")
	private Double valorTotal;
	
	/**
	 * Persisted Boolean that may be null until set, unlike the transient primitive isAlterado,
	 * which starts as false.
	 */
	@DataBaseField(value = "pma_estoquealterado")
	private Boolean estoqueAlterado;
	
	/**
	 * Stock entries tied to this item line. They are not persisted with it and stay null until
	 * setLancamentos is called.
	 */
	@FieldTransient
	private ArrayList<LancamentoEstoqueBean> lancamentos;

	public void setLancamentos(ArrayList<LancamentoEstoqueBean> lancamentos) {
		this.lancamentos = lancamentos;
	}

	public ArrayList<LancamentoEstoqueBean> getLancamentos() {
		return this.lancamentos;
	}
	
	/**
	 * In-memory flag only. setAlterado does not call addCampoAlterado, so this flag never appears
	 * among the recorded changes.
	 */
	@FieldTransient
	private boolean isAlterado = false;
	
	public void setAlterado(boolean isAlterado){
		this.isAlterado = isAlterado;
	}
	
	public boolean getAlterado(){
		return this.isAlterado;
	}

	public Boolean getEstoqueAlterado() {
		return estoqueAlterado;
	}

	public void setEstoqueAlterado(Boolean estoqueAlterado) {
		this.estoqueAlterado = estoqueAlterado;
		addCampoAlterado("estoqueAlterado");
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public PedidoBean getPedido() {
		return pedido;
	}

	public void setPedido(PedidoBean pedido) {
		this.pedido = pedido;
		addCampoAlterado("pedido");
	}

	public MaterialBean getMaterial() {
		return material;
	}

	public void setMaterial(MaterialBean material) {
		this.material = material;
		addCampoAlterado("material");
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

	public Double getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(Double valorDesconto) {
		this.valorDesconto = valorDesconto;
		addCampoAlterado("valorDesconto");
	}

	public Double getPercentualDesconto() {
		return percentualDesconto;
	}

	public void setPercentualDesconto(Double percentualDesconto) {
		this.percentualDesconto = percentualDesconto;
		addCampoAlterado("percentualDesconto");
	}

	public Double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(Double valorTotal) {
		this.valorTotal = valorTotal;
		addCampoAlterado("valorTotal");
	}

	/**
	 * Returns null, so any caller converting item lines must handle a null result.
	 */
	@Override
	public AbstractThreadBean toVO() {
		return null;
	}

}

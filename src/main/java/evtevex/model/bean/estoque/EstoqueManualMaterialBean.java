/*
 * Holds one material line of a manual stock entry, keyed by filial, estoqueManual, material and
 * celula, with an operation type and a quantity, while valorUnitario lives only in memory. Setters
 * for persisted fields pass their name to addCampoAlterado; toVO copies part of the key into an
 * EstoqueManualMaterialVO, and compareTo orders lines by material code.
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
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.EstoqueManualMaterialVO;
import evtevex.model.vo.estoque.EstoqueManualVO;
import evtevex.model.vo.estoque.MaterialVO;

@DataBaseTable("estoquemanualmaterial")
public class EstoqueManualMaterialBean extends AbstractThreadBean implements Comparable {

	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseField("fil_codigo")
	private FilialVO filial;

	@DataBaseForeignKey
	@DataBaseField("etm_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private EstoqueManualVO estoqueManual;

	@DataBaseForeignKey
	@DataBaseField("mat_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private MaterialVO material;

	@DataBaseForeignKey
	@DataBaseField("cel_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private CelulaEstoqueVO celula;

	@DataBaseField("emo_tipooperacao")
	private String tipoOperacao;

	@DataBaseField("emo_quantidade")
	private Double quantidade;

	/**
	 * Transient, and its setter does not call addCampoAlterado, so changes to it are not reported
	 * the way the column fields are.
	 */
	@FieldTransient
	private Double valorUnitario;

	public void setValorUnitario(Double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	public Double getValorUnitario() {
		return valorUnitario;
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		addCampoAlterado("filial");
	}

	public EstoqueManualVO getEstoqueManual() {
		return estoqueManual;
	}

	public void setEstoqueManual(EstoqueManualVO estoqueManual) {
		this.estoqueManual = estoqueManual;
		addCampoAlterado("estoqueManual");
	}

	public MaterialVO getMaterial() {
		return material;
	}

	public void setMaterial(MaterialVO material) {
		this.material = material;
		addCampoAlterado("material");
	}

	public CelulaEstoqueVO getCelula() {
		return celula;
	}

	public void setCelula(CelulaEstoqueVO celula) {
		this.celula = celula;
		addCampoAlterado("celula");
	}

	public String getTipoOperacao() {
		return tipoOperacao;
	}

	public void setTipoOperacao(String tipoOperacao) {
		this.tipoOperacao = tipoOperacao;
		addCampoAlterado("tipoOperacao");
	}

	public Double getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(Double quantidade) {
		this.quantidade = quantidade;
		addCampoAlterado("quantidade");
	}

	/**
	 * Copies estoqueManual, filial and material only; celula, tipoOperacao and quantidade are left
	 * unset on the returned VO.
	 */
	@Override
	public AbstractThreadBean toVO() {
		EstoqueManualMaterialVO estoque = new EstoqueManualMaterialVO();
		estoque.setEstoqueManual(estoqueManual);
		estoque.setFilial(filial);
		estoque.setMaterial(material);
		return estoque;
	}

	/**
	 * Raw Comparable: an argument of another type or null, a missing material on either side, or a
	 * null material code on either side all return 0, treating the pair as equal.
	 */
	@Override
	public int compareTo(Object o) {
		if (!(o instanceof EstoqueManualMaterialBean)) {
			return 0;
		} else {
			EstoqueManualMaterialBean beanComparar = (EstoqueManualMaterialBean) o;
			if (material == null || beanComparar.getMaterial() == null) {
				return 0;
			} else {
				if (material.getCodigo() == null || beanComparar.getMaterial().getCodigo() == null) {
					return 0;
				} else {
					// Compares material codes numerically: codes 7 and 3 give 1, codes 3 and 7
					// give -1. Equal codes give 0 even when celula or estoqueManual differ.
					if (material.getCodigo() > beanComparar.getMaterial().getCodigo()) {
						return 1;
					} else if (material.getCodigo() < beanComparar.getMaterial().getCodigo()) {
						return -1;
					} else {
						return 0;
					}
				}
			}
		}
	}
}

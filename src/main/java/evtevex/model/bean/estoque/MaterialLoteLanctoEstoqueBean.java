/*
 * Links a stock lot to a stock posting (lancamento) and records the quantity of the lot involved,
 * in the materiallotelanctoestoque table. All three references form the primary key, so each
 * lot–posting pair appears once per filial. Setters register the property name with
 * addCampoAlterado before assigning the value. Two transient flags, isInserir and isEditar, mark
 * in memory whether a link is to be inserted or edited.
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
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.model.vo.estoque.MaterialLoteLanctoEstoqueVO;
import evtevex.model.vo.estoque.MaterialLoteVO;

@DataBaseTable(value = "materiallotelanctoestoque")
public class MaterialLoteLanctoEstoqueBean extends AbstractThreadBean{
		
	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	
	@DataBaseField(value = "mll_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private MaterialLoteVO materialLote;
	
	/**
	 * Part of the key as well as a foreign key; MaterialLoteBean reads this posting's tipo to find
	 * the entry posting among a lot's links.
	 */
	@DataBaseField(value = "lce_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private LancamentoEstoqueVO lancamento;
	
	@DataBaseField(value = "mll_quantidade")
	@DataBaseFieldNotNull
	private Double quantidade;
	
	/**
	 * Package-private rather than private, so classes in this package can read and write the flags
	 * without the accessors; neither flag is persisted.
	 */
	@FieldTransient
	boolean isInserir = false;
	
	@FieldTransient
	boolean isEditar = false;
	
	public boolean isInserir(){
		return this.isInserir;
	}
	public boolean isEditar(){
		return this.isEditar;
	}
	
	public void setInserir(boolean isInserir){
		this.isInserir = isInserir;
	}
	
	public void setEditar(boolean isEditar){
		this.isEditar = isEditar;
	}
	
	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.addCampoAlterado("filial");
		this.filial = filial;
	}

	public MaterialLoteVO getMaterialLote() {
		return materialLote;
	}

	public void setMaterialLote(MaterialLoteVO materialLote) {
		this.addCampoAlterado("materialLote");
		this.materialLote = materialLote;
	}

	public LancamentoEstoqueVO getLancamento() {
		return lancamento;
	}

	public void setLancamento(LancamentoEstoqueVO lancamento) {
		this.addCampoAlterado("lancamento");
		this.lancamento = lancamento;
	}

	public Double getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(Double quantidade) {
		this.addCampoAlterado("quantidade");
		this.quantidade = quantidade;
	}

	/**
	 * Copies all four persisted fields; the transient flags are not carried into the VO.
	 */
	@Override
	public AbstractThreadBean toVO() {
		MaterialLoteLanctoEstoqueVO vo = new MaterialLoteLanctoEstoqueVO();
		vo.setFilial(filial);
		vo.setLancamento(lancamento);
		vo.setMaterialLote(materialLote);
		vo.setQuantidade(quantidade);
		return vo;
	}
}

/*
 * Maps one row of montagemkitlanctoestoque, linking a kit assembly in a branch to a stock launch.
 * Branch, assembly and launch together form the primary key. Each is annotated as not null and as
 * a foreign key, so each is held as the referenced object. None of them is flagged as the most
 * important key.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("montagemkitlanctoestoque")
public class MontagemKitLanctoEstoqueVO extends AbstractThreadVO {
	@DataBaseField ("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField ("mnt_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
	private MontagemKitVO montagemKit;

	/**
	 * The launch is referenced through lce_codigo. An assembly can have several launches, because
	 * this field is part of the key.
	 */
	@DataBaseField ("lce_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
	private LancamentoEstoqueVO lancamentoEstoque;


	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public MontagemKitVO getMontagemKit() {
		return montagemKit;
	}

	public void setMontagemKit(MontagemKitVO montagemKit) {
		this.montagemKit = montagemKit;
	}

	public LancamentoEstoqueVO getLancamentoEstoque() {
		return lancamentoEstoque;
	}

	public void setLancamentoEstoque(LancamentoEstoqueVO lancamentoEstoque) {
		this.lancamentoEstoque = lancamentoEstoque;
	}
	
	

}

/*
 * Links a filial, a BaixaVO and a ReceberPagarVO in one "baixareceberpagar" row, and the three
 * references are tagged together as the key. None of the fields is tagged DataBaseFieldNotNull.
 * The accessors store and return the references unchanged.
 */
package evtevex.model.vo.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value = "baixareceberpagar")
public class BaixaReceberPagarVO extends AbstractThreadVO {
	
	@DataBaseField(value = "fil_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;
	
	@DataBaseField(value = "bxa_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private BaixaVO baixa;
	
	/**
	 * The rpg_codigo column name is the same one that FaturaReceberPagarVO uses for its
	 * ReceberPagarVO link.
	 */
	@DataBaseField(value = "rpg_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ReceberPagarVO receberPagar;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public BaixaVO getBaixa() {
		return baixa;
	}

	public void setBaixa(BaixaVO baixa) {
		this.baixa = baixa;
	}

	public ReceberPagarVO getReceberPagar() {
		return receberPagar;
	}

	public void setReceberPagar(ReceberPagarVO receberPagar) {
		this.receberPagar = receberPagar;
	}
}

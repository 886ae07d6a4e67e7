/*
 * Links a filial, a FaturaVO and a ReceberPagarVO in one "faturareceberpagar" row, plus a free
 * String tipo. The three references are each tagged DataBasePrimaryKey and DataBaseMultipleKey,
 * while tipo carries only its column name.
 */
package evtevex.model.vo.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value = "faturareceberpagar")
public class FaturaReceberPagarVO extends AbstractThreadVO {

	@DataBaseField(value = "fil_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseMultipleKey
	private FilialVO filial;
	
	@DataBaseField(value = "fat_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseMultipleKey
	private FaturaVO fatura;
	
	@DataBaseField(value = "rpg_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseMultipleKey
	private ReceberPagarVO receberPagar;
	
	/**
	 * Tipo is an unchecked String stored exactly as given. Nothing here limits its values, and
	 * because it has no not-null tag and is outside the key, it may be null.
	 */
	@DataBaseField(value = "frp_tipo")
	private String tipo;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public FaturaVO getFatura() {
		return fatura;
	}

	public void setFatura(FaturaVO fatura) {
		this.fatura = fatura;
	}

	public ReceberPagarVO getReceberPagar() {
		return receberPagar;
	}

	public void setReceberPagar(ReceberPagarVO receberPagar) {
		this.receberPagar = receberPagar;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}

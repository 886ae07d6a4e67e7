/*
 * Links a filial, a FaturaVO and a NotaFiscalVO in one "faturanotafiscal" row. All three
 * references are tagged required and key, so together they form the identity. The setters keep the
 * passed object itself rather than a copy, so later changes to a shared FaturaVO are visible
 * through this link too.
 */
package evtevex.model.vo.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value = "faturanotafiscal")
public class FaturaNotaFiscalVO extends AbstractThreadVO {
	
	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	
	@DataBaseField(value = "fat_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private FaturaVO fatura;

	@DataBaseField(value = "nfi_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	@DataBaseForeignKey
	private NotaFiscalVO notaFiscal;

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

	public NotaFiscalVO getNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(NotaFiscalVO notaFiscal) {
		this.notaFiscal = notaFiscal;
	}
}

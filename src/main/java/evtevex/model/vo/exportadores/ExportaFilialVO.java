/*
 * Represents one "exportafiliais" row that holds nothing but its identity: a filial reference and
 * an Integer codigo. Both are tagged DataBaseFieldNotNull and DataBasePrimaryKey, so a caller sets
 * both to name a row. The accessors only store and return the values.
 */
package evtevex.model.vo.exportadores;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value = "exportafiliais")
public class ExportaFilialVO extends AbstractThreadVO {
	
	@DataBaseField(value = "fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey 
	@DataBasePrimaryKey 
	private FilialVO filial;
	
	@DataBaseField(value = "efi_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey 
	private Integer codigo;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}
}

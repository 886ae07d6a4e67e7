/*
 * Holds the identity of one "exportaweb" row, made of the filial reference and a Long codigo, with
 * plain accessors.
 */
package evtevex.model.vo.exportadores;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value = "exportaweb")
public class ExportaWebVO extends AbstractThreadVO{
	
	@DataBaseField(value = "fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey 
	@DataBasePrimaryKey 
	private FilialVO filial;
	
	/**
	 * Unlike filial, codigo has no DataBaseFieldNotNull tag, and it is a boxed Long. Callers that
	 * unbox it must handle null.
	 */
	@DataBaseField(value = "ewe_codigo")
	@DataBasePrimaryKey 
	private Long codigo;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public Long getCodigo() {
		return codigo;
	}

	public void setCodigo(Long codigo) {
		this.codigo = codigo;
	}
	
}

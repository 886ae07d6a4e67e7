/*
 * Links a source filial, a destination filial and an exame in one "filiaisexamesexportar" row. All
 * three references are tagged as required, and all three are tagged as key. There is no separate
 * code field, so a row is told apart only by that triple of references.
 */
package evtevex.model.vo.exportadores;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;

@DataBaseTable(value = "filiaisexamesexportar")
public class FilialExamesExportarVO extends AbstractThreadVO {
	
	@DataBaseField(value = "fil_codigo")
	@DataBaseForeignKey 
	@DataBaseFieldNotNull 
	@DataBasePrimaryKey 
	private FilialVO filial;
	
	/**
	 * Destino has the same FilialVO type as filial but maps to column fil_coddestino. Mixing up
	 * setFilial and setDestino swaps source and destination without any error.
	 */
	@DataBaseField(value = "fil_coddestino")
	@DataBaseForeignKey 
	@DataBaseFieldNotNull 
	@DataBasePrimaryKey 
	private FilialVO destino;

	@DataBaseField(value = "exa_codigo")
	@DataBaseForeignKey 
	@DataBaseFieldNotNull 
	@DataBasePrimaryKey 
	private ExameVO exame;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public FilialVO getDestino() {
		return destino;
	}

	public void setDestino(FilialVO destino) {
		this.destino = destino;
	}

	public ExameVO getExame() {
		return exame;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
	}
}

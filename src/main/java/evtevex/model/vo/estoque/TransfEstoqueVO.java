/*
 * Holds one row of the "transfestoque" table as plain fields with getters and setters, and its
 * annotations give each field a column name. Only filial and codigo are tagged DataBasePrimaryKey,
 * so that pair identifies a transfer. The origin and destination are kept as whole CelulaEstoqueVO
 * objects, not as raw codes.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable(value = "transfestoque")
public class TransfEstoqueVO extends AbstractThreadVO{
	
	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;
	
	@DataBaseField(value = "tra_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;
	
	/**
	 * Destination and origin share the same CelulaEstoqueVO type, and neither is tagged
	 * DataBaseFieldNotNull. Swapping the two setters reverses the direction of the transfer
	 * without any error.
	 */
	@DataBaseField(value = "cel_coddestino")
	@DataBaseForeignKey
	private CelulaEstoqueVO celulaDestino;

	@DataBaseField(value = "cel_codorigem")
	@DataBaseForeignKey
	private CelulaEstoqueVO celulaOrigem;
	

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

	public CelulaEstoqueVO getCelulaDestino() {
		return celulaDestino;
	}

	public void setCelulaDestino(CelulaEstoqueVO celulaDestino) {
		this.celulaDestino = celulaDestino;
	}

	public CelulaEstoqueVO getCelulaOrigem() {
		return celulaOrigem;
	}

	public void setCelulaOrigem(CelulaEstoqueVO celulaOrigem) {
		this.celulaOrigem = celulaOrigem;
	}
}

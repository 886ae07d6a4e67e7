/*
 * Declares one row of conversaounidade, identified by a source unit, a destination unit and a
 * filial. All three are marked as non-null foreign keys that together form the primary key, and
 * the class maps no other column; it only stores and returns these references.
 */
package evtevex.model.vo.cadastro.material;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.UnidadeMedidaVO;

@DataBaseTable(value = "conversaounidade")
public class ConversaoUnidadeVO extends AbstractThreadVO {
	
	/**
	 * destino and unidadeMedida share the type UnidadeMedidaVO, so swapping the two setters
	 * compiles yet reverses the pair; only the columns unm_coddestino and unm_codigo tell them
	 * apart.
	 */
	@DataBaseField(value = "unm_coddestino")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private UnidadeMedidaVO destino;
	
	@DataBaseField(value = "unm_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private UnidadeMedidaVO unidadeMedida;
	
	@DataBaseField(value = "fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;
	
	public UnidadeMedidaVO getDestino() {
		return destino;
	}
	
	public void setDestino(UnidadeMedidaVO destino) {
		this.destino = destino;
	}
	
	public UnidadeMedidaVO getUnidadeMedida() {
		return unidadeMedida;
	}
	
	public void setUnidadeMedida(UnidadeMedidaVO unidadeMedida) {
		this.unidadeMedida = unidadeMedida;
	}

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}
}

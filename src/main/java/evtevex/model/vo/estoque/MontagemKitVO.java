/*
 * Maps the montagemkit header row, keyed by branch plus mnt_codigo. The consumed-material and
 * stock-launch link classes point back to it through the same two columns.
 */
package evtevex.model.vo.estoque;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("montagemkit")
public class MontagemKitVO extends AbstractThreadVO {
	@DataBaseField ("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
	private FilialVO filial;

	/**
	 * Unlike filial, this key column is a plain Integer and is not annotated as a foreign key.
	 */
	@DataBaseField ("mnt_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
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

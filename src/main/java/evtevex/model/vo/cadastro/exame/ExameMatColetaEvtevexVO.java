/*
 * Maps one row of the examematcoletajalis table, which ties together a branch, a layout, an exam
 * and a collection material. All four references are annotated as primary key, foreign key and not
 * null, so together they form a composite key and the row carries no other data. The accessors
 * only store and return references; reading and writing the columns is driven by the DataBase
 * annotations outside this class.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.LayoutVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("examematcoletajalis")
public class ExameMatColetaEvtevexVO extends AbstractThreadVO {

	@DataBaseField(value = "fil_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private FilialVO filial;

	@DataBaseField(value = "lae_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private LayoutVO layout;

	@DataBaseField(value = "exa_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private ExameVO exame;

	@DataBaseField(value = "mco_codigo")
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	private MaterialColetaVO matColeta;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public LayoutVO getLayout() {
		return layout;
	}

	public void setLayout(LayoutVO layout) {
		this.layout = layout;
	}

	public ExameVO getExame() {
		return exame;
	}

	public void setExame(ExameVO exame) {
		this.exame = exame;
	}

	public MaterialColetaVO getMatColeta() {
		return matColeta;
	}

	public void setMatColeta(MaterialColetaVO matColeta) {
		this.matColeta = matColeta;
	}

}

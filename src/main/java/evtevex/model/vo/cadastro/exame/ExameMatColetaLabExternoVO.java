/*
 * Maps a row of examematcoletalabexterno, linking a branch, an exam, a collection material and an
 * external laboratory, with an optional methodology. The first four references form the composite
 * primary key and must not be null. The accessors only store and return them.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("examematcoletalabexterno")
public class ExameMatColetaLabExternoVO extends AbstractThreadVO {

	@DataBaseField(value = "fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;

	@DataBaseField(value = "exa_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ExameVO exame;

	@DataBaseField(value = "mco_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private MaterialColetaVO matColeta;

	/**
	 * Holds a LabExternoVO mapped to lae_codigo, the same column that ExameMatColetaEvtevexVO maps
	 * to a LayoutVO.
	 */
	@DataBaseField(value = "lae_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private LabExternoVO layout;

	/**
	 * A foreign key that is neither part of the key nor marked not null, so a row can exist
	 * without a methodology.
	 */
	@DataBaseField(value = "met_codigo")
	@DataBaseForeignKey
	private MetodologiaVO metodologia;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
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

	public LabExternoVO getLayout() {
		return layout;
	}

	public void setLayout(LabExternoVO layout) {
		this.layout = layout;
	}

	public MetodologiaVO getMetodologia() {
		return metodologia;
	}

	public void setMetodologia(MetodologiaVO metodologia) {
		this.metodologia = metodologia;
	}

}

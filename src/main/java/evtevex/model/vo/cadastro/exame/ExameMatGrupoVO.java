/*
 * Maps a row of examematgrupo, which places an exam and collection material of a branch into a
 * group. The four references form a composite key, each a not-null foreign key. The same exam and
 * material can therefore belong to several groups through separate rows, and the row has no other
 * column. The accessors only store and return references.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Bean do ExameMatGrupoVO
 */
@DataBaseTable(value = "examematgrupo")
public class ExameMatGrupoVO extends AbstractThreadVO {

	/**
	 * Filial
	 */
	@DataBaseField(value = "fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;

	/**
	 * Exame ao qual sera procedida a coleta
	 */
	@DataBaseField(value = "exa_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ExameVO exame;
	/**
	 * Material a ser utilizado na coleta
	 */
	@DataBaseField(value = "mco_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private MaterialColetaVO matColeta;

	/**
	 * Grupo
	 */
	@DataBaseField(value = "grp_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private GrupoVO grupo;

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

	/**
	 * Setters accept null even though grp_codigo is marked not null; the annotation is the only
	 * place that rule is recorded here.
	 */
	public GrupoVO getGrupo() {
		return grupo;
	}

	public void setGrupo(GrupoVO grupo) {
		this.grupo = grupo;
	}

}

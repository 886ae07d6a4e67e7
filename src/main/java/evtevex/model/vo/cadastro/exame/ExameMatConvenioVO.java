/*
 * Maps a row of examesmatconvenio, linking a branch, an exam, a collection material and a
 * convenio. All four references are primary key, foreign key and not null, so a row records only
 * that the combination exists and has no other column. The table name begins with examesmat,
 * unlike the examemat names of the neighbouring tables.
 */
package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Bean do ExameMatConvenioVO
 */
@DataBaseTable(value = "examesmatconvenio")
public class ExameMatConvenioVO extends AbstractThreadVO {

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
	 * Convênio
	 */
	 @DataBaseField(value = "con_codigo")
	 @DataBaseFieldNotNull
	 @DataBaseForeignKey
	 @DataBasePrimaryKey
    private ConvenioVO convenio;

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
	 * These four key columns also appear in examematconvenioprazo, which adds a deadline as a
	 * fifth key part; rows here carry no deadline.
	 */
	public ConvenioVO getConvenio() {
		return convenio;
	}

	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
	}
}

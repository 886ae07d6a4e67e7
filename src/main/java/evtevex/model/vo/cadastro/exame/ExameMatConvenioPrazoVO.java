/*
 * Maps a row of examematconvenioprazo, which assigns a delivery deadline to an exam and collection
 * material in a branch for a given convenio. All five references are primary key, foreign key and
 * not null. Because the deadline is part of the key, the same exam, material and convenio can
 * appear in several rows that differ only in deadline. The accessors only store and return
 * references.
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
 * Bean do ExameMatConvenioPrazoVO
 */
@DataBaseTable(value = "examematconvenioprazo")
public class ExameMatConvenioPrazoVO extends AbstractThreadVO {

	/**
	 * Filial
	 */
	@DataBaseField(value = "fil_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private FilialVO filial;

	/**
	 * Exame ao qual sera procedida a coleta
	 */
	@DataBaseField(value = "exa_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private ExameVO exame;
	/**
	 * Material a ser utilizado na coleta
	 */
	@DataBaseField(value = "mco_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private MaterialColetaVO matColeta;

	/**
	 * Convênio
	 */
	@DataBaseField(value = "con_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private ConvenioVO convenio;

	/**
	 * Prazo de entrega
	 */
	@DataBaseField(value = "prz_codigo")
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private PrazoEntregaVO prazoEntrega;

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

	public ConvenioVO getConvenio() {
		return convenio;
	}

	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
	}

	/**
	 * Because the deadline is a key column, changing it here yields a different key rather than a
	 * different value for the same key.
	 */
	public PrazoEntregaVO getPrazoEntrega() {
		return prazoEntrega;
	}

	public void setPrazoEntrega(PrazoEntregaVO prazoEntrega) {
		this.prazoEntrega = prazoEntrega;
	}

}

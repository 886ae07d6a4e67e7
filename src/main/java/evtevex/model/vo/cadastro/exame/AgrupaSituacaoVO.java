/*
 * Maps one row of the agrupasituacao table. The row ties a branch, an agreement and a situation
 * together, and those three required references form the primary key. It also stores an optional
 * flag in asi_ignorarconvenio.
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

@DataBaseTable("agrupasituacao")
public class AgrupaSituacaoVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBaseFieldNotNull()
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;

	@DataBaseField("con_codigo")
	@DataBaseFieldNotNull()
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ConvenioVO convenio;

	@DataBaseField("sit_codigo")
	@DataBaseFieldNotNull()
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private SituacaoVO situacao;

	/**
	 * A boxed Boolean that may be null when the column is empty. Unboxing the result of
	 * isIgnorarConvenio into a boolean then throws NullPointerException.
	 */
	@DataBaseField("asi_ignorarconvenio")
	private Boolean ignorarConvenio;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public ConvenioVO getConvenio() {
		return convenio;
	}

	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
	}

	public SituacaoVO getSituacao() {
		return situacao;
	}

	public void setSituacao(SituacaoVO situacao) {
		this.situacao = situacao;
	}

	public Boolean isIgnorarConvenio() {
		return ignorarConvenio;
	}

	public void setIgnorarConvenio(Boolean ignorarConvenio) {
		this.ignorarConvenio = ignorarConvenio;
	}

}

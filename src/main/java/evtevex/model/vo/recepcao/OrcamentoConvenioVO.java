/*
 * Links a budget to a health plan within a branch and maps that link to the orcamentoconvenio
 * table. The three references are the whole composite key, and the class has no other data. Its
 * accessors read and write the fields directly.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("orcamentoconvenio")
public class OrcamentoConvenioVO extends AbstractThreadVO {

	/**
	 * All three key fields carry the not-null marking. However, none of the setters below checks
	 * its argument, so a null is held until the annotations are acted on.
	 */
	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("orc_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private OrcamentoVO orcamento;

	/**
	 * A budget linked to two plans gives two rows that share the same branch and budget and differ
	 * only in this column.
	 */
	@DataBaseField("con_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private ConvenioVO convenio;

	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public OrcamentoVO getOrcamento() {
		return orcamento;
	}

	public void setOrcamento(OrcamentoVO orcamento) {
		this.orcamento = orcamento;
	}

	public ConvenioVO getConvenio() {
		return convenio;
	}

	public void setConvenio(ConvenioVO convenio) {
		this.convenio = convenio;
	}

}

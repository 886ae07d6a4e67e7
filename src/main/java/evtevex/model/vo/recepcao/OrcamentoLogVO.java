/*
 * Records a log entry for a budget and maps it to the orcamentolog table. The entry is keyed by
 * branch, budget and its own numeric code. The class holds no payload beyond that key, and plain
 * accessors expose the three fields.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseFieldSerial;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("orcamentolog")
public class OrcamentoLogVO extends AbstractThreadVO {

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
	 * Marked as serial as well as part of the key. Entries for one branch and budget are told
	 * apart only by this number, for example codes 1 and 2 under the same budget.
	 */
	@DataBaseField("olo_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseFieldSerial
	private Integer codigo;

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

	public Integer getCodigo() {
		return codigo;
	}

	/**
	 * Assigns the code unchecked, so a value set here sits alongside the serial marking on the
	 * field.
	 */
	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

}

/*
 * Maps a row that ties a branch, an agreement, a situation, an exam and a collection material
 * together. All five are required references to other value objects, and together they form the
 * composite primary key. There are no other columns, so an instance only records that this
 * combination exists. Access is through plain getters and setters.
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

@DataBaseTable("exameagrupaexameconvenio")
public class ExameAgrupaSituacaoVO extends AbstractThreadVO {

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
	
	@DataBaseField("exa_codigo")
	@DataBaseFieldNotNull()
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private ExameVO exame;
	
	/**
	 * The material half of the exam and material pair that this row links to the situation under
	 * the agreement.
	 */
	@DataBaseField("mco_codigo")
	@DataBaseFieldNotNull()
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private MaterialColetaVO matColeta;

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

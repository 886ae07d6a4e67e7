/*
 * Links a FilialVO, a RequisicaoVO and a Cid10VO as one record for the table named
 * requisicaocid10, each reference marked as primary key, foreign key and not null; the class only
 * holds these three and exposes them through getters and setters.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.Cid10VO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable("requisicaocid10")
public class RequisicaoCid10VO extends AbstractThreadVO{
	/**
	 * The field holds a whole FilialVO object, while the annotation names the single column
	 * fil_codigo.
	 */
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBaseField("fil_codigo")
	private FilialVO filial;	

	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBaseField("req_codigo")
	private RequisicaoVO requisicao;
	
	@DataBasePrimaryKey
	@DataBaseForeignKey
	@DataBaseFieldNotNull
	@DataBaseField("c10_codigo")
	private Cid10VO cid10;

	
	
	public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

	public RequisicaoVO getRequisicao() {
		return requisicao;
	}

	public void setRequisicao(RequisicaoVO requisicao) {
		this.requisicao = requisicao;
	}

	public Cid10VO getCid10() {
		return cid10;
	}

	public void setCid10(Cid10VO cid10) {
		this.cid10 = cid10;
	}
}

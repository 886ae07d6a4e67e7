/*
 * Maps a row of the loteapoiorequisicao table, linking a requisition to a lot within a branch. The
 * branch, requisition and lot id are all marked primary key and not-null, and only plain accessors
 * follow.
 */
package evtevex.model.vo.triagem;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

@DataBaseTable("loteapoiorequisicao")
public class LoteApoioRequisicaoVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private FilialVO filial;

	@DataBaseField("req_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	private RequisicaoVO requisicao;

	/**
	 * Named codigo but mapped to the lot_id column; unlike the other two key fields it is not a
	 * foreign key here, and being boxed it is null until set.
	 */
	@DataBaseField("lot_id")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer codigo;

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

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}
}

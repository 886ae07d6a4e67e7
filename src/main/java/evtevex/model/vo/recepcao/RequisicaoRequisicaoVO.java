/*
 * Holds a three-part key linking two RequisicaoVO references and a branch. Unlike the sibling
 * classes it carries no @DataBaseTable annotation.
 */
package evtevex.model.vo.recepcao;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

public class RequisicaoRequisicaoVO extends AbstractThreadVO{
	
	/**
	 * The reqKodigo and reqCodigo fields both point to RequisicaoVO but through different columns,
	 * req_kodigo and req_codigo. Keep those column strings distinct when editing.
	 */
	@DataBaseFieldNotNull
	@DataBaseField("req_kodigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private RequisicaoVO reqKodigo;
	@DataBaseFieldNotNull
	@DataBaseField("req_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private RequisicaoVO reqCodigo;
	@DataBaseField("fil_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private FilialVO filial;
	
	public RequisicaoVO getReqKodigo() {
		return reqKodigo;
	}
	public void setReqKodigo(RequisicaoVO reqKodigo) {
		this.reqKodigo = reqKodigo;
	}
	public RequisicaoVO getReqCodigo() {
		return reqCodigo;
	}
	public void setReqCodigo(RequisicaoVO reqCodigo) {
		this.reqCodigo = reqCodigo;
	}
	public FilialVO getFilial() {
		return filial;
	}
	public void setFilial(FilialVO filial) {
		this.filial = filial;
	}

}

/*
 * Links two requisicao records within one filial, with all three references marked as not-null
 * foreign keys that together form the primary key. Setters assign the field and report its name to
 * addCampoAlterado, and toVO copies every field into a RequisicaoRequisicaoVO.
 */
package evtevex.model.bean.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.recepcao.RequisicaoRequisicaoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;

public class RequisicaoRequisicaoBean extends AbstractThreadBean {

    public RequisicaoVO getReqKodigo() {
	return reqKodigo;
    }

    /**
     * The tracked name is spelled exactly as the field, reqKodigo, not as its column req_kodigo.
     */
    public void setReqKodigo(RequisicaoVO reqKodigo) {
	this.reqKodigo = reqKodigo;
	addCampoAlterado("reqKodigo");
    }

    public RequisicaoVO getReqCodigo() {
	return reqCodigo;
    }

    public void setReqCodigo(RequisicaoVO reqCodigo) {
	this.reqCodigo = reqCodigo;
	addCampoAlterado("reqCodigo");
    }

    public FilialVO getFilial() {
	return filial;
    }

    public void setFilial(FilialVO filial) {
	this.filial = filial;
	addCampoAlterado("filial");
    }

    @Override
    public AbstractThreadBean toVO() {
	// All three key fields are copied, so the VO holds the complete key.
	RequisicaoRequisicaoVO req = new RequisicaoRequisicaoVO();
	req.setFilial(filial);
	req.setReqCodigo(reqCodigo);
	req.setReqKodigo(reqKodigo);
	return req;
    }
    /**
     * reqKodigo and reqCodigo are both RequisicaoVO, so only their columns, req_kodigo and
     * req_codigo, separate the two roles.
     */
    @DataBaseField(value = "req_kodigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private RequisicaoVO reqKodigo;
    @DataBaseField(value = "req_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private RequisicaoVO reqCodigo;
    @DataBaseField(value = "fil_codigo")
    @DataBaseForeignKey
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private FilialVO filial;
}

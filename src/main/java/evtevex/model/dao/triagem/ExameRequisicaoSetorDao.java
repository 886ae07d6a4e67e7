/*
 * Loads exam-request sector beans by branch and code, optionally narrowed by operation, through
 * the inherited load. The single-code methods fall back to the default branch in
 * Variaveis.filialPadrao. Single lookups accept exactly one matching row, and VO lookups by code
 * always return null.
 */
package evtevex.model.dao.triagem;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.triagem.ExameRequisicaoSetorBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.util.StringUtil;

import java.util.Set;

public class ExameRequisicaoSetorDao extends AbstractThreadDao {
	
	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		// Uses the default branch, so a sector of another branch is not found through this
		// overload.
		return getBean(Variaveis.filialPadrao, codigo);
	}
	public AbstractThreadBean getBean(String filial, String codigo) throws ThreadDaoException {
        // The branch and code go in unquoted, so both must be numeric literals.
        String where = " where fil_codigo = " + filial + " and ert_codigo = " + codigo;
        Set exameRequisicaoSetores = load(ExameRequisicaoSetorBean.class, where);
        // Null when no row or several rows match branch and code.
        if (exameRequisicaoSetores == null || exameRequisicaoSetores.size() == 0 ||
            exameRequisicaoSetores.size() > 1)
            return null;
        else
            return (ExameRequisicaoSetorBean) exameRequisicaoSetores.toArray()[0];
    }

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		// Delegates to getVO(filial, codigo), which returns null, so this also always yields null.
		return getVO(Variaveis.filialPadrao, codigo);
	}
	
	@Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }
    
    public AbstractThreadBean getBean(String filial, String codigo, String operacao) throws ThreadDaoException {
        String where = " where fil_codigo = " + filial + " and ert_codigo = " + codigo +
        " and ert_operacao = upper(" + StringUtil.textoDBEscape(operacao) + ") ";
        Set exameRequisicaoSetores = load(ExameRequisicaoSetorBean.class, where);
        if (exameRequisicaoSetores == null || exameRequisicaoSetores.size() == 0 ||
            exameRequisicaoSetores.size() > 1)
            return null;
        else{
        	ExameRequisicaoSetorBean ExameRequisicaoSetor = (ExameRequisicaoSetorBean) exameRequisicaoSetores.toArray()[0];
            return ExameRequisicaoSetor;
        }    
    }
    /**
     * Unlike the getBean overload, the operation is compared without upper(), so its case must
     * equal the stored value; all rows of the branch with that operation are returned.
     */
    public Set loadVO(Class cls,String filial,String operacao) throws ThreadDaoException{
    	StringBuilder where = new StringBuilder(" where fil_codigo = ");
    			  where.append(filial);
    			  where.append(" and ert_operacao = ");
    			  where.append(StringUtil.textoDBEscape(operacao));
        return super.loadVO(cls, where.toString());
    }

}

/*
 * Fetches a manual stock entry by branch and etm_codigo, as a bean or as a VO, through the
 * inherited load with a where fragment. Both single-code overloads delegate with
 * Variaveis.filialPadrao. Both two-argument forms return null when no row or more than one row
 * matches.
 */
package evtevex.model.dao.estoque;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.EstoqueManualBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.EstoqueManualVO;

import java.util.Set;

public class EstoqueManualDao extends AbstractThreadDao {

	public EstoqueManualDao() {
		super();
	}
	
	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return getBean(Variaveis.filialPadrao, codigo);
	}
	
	public AbstractThreadBean getBean(String filial, String codigo) throws ThreadDaoException {
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and etm_codigo = ").append(codigo);
		
		// With branch 1 and code 10 the fragment reads " where fil_codigo = 1   and etm_codigo =
		// 10"; getVO builds the same filter for the VO class.
		Set estoqueManual =  load(EstoqueManualBean.class, where.toString());
		if ((estoqueManual == null) || (estoqueManual.size() == 0))
			return null;
		
		if (estoqueManual.size() > 1)
			return null;
		
		return (EstoqueManualBean) estoqueManual.toArray()[0];
	}
	
	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return getVO(Variaveis.filialPadrao, codigo);
	}
	
	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and etm_codigo = ").append(codigo);
		
		Set estoqueManual =  load(EstoqueManualVO.class, where.toString());
		if ((estoqueManual == null) || (estoqueManual.size() == 0))
			return null;
		
		if (estoqueManual.size() > 1)
			return null;
		
		return (EstoqueManualVO) estoqueManual.toArray()[0];
	}

}

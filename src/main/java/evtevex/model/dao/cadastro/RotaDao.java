/*
 * Looks up RotaVO records by branch and rot_codigo, with the single-code overload using
 * Variaveis.filialPadrao. Both bean lookups return null without querying, so only VO access
 * reaches the database.
 */
package evtevex.model.dao.cadastro;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.RotaVO;

import java.util.Set;

/**
 * RotaDao.Implementa as operações de bancos básicas para a classe RotaBean.
 * 
 * @category Model DAO - Operações destinadas para a realizaão de operações
 *           específicas no banco de dados
 */
public class RotaDao extends AbstractThreadDao {

    @Deprecated
    public AbstractThreadBean getBean(final String filial, final String codigo) throws ThreadDaoException {
	return null;
    }

    @Deprecated
    @Override
    public AbstractThreadBean getBean(final String codigo) throws ThreadDaoException {
	return null;
    }

    @Override
    public AbstractThreadVO getVO(final String filial, final String codigo) throws ThreadDaoException {
	// Filters on fil_codigo and rot_codigo and returns the VO only when exactly one record
	// matches; none or several give null.
	final String where = " where fil_codigo = " + getValorParaBanco(filial) + " and rot_codigo = " + getValorParaBanco(codigo);
	final Set<?> convenios = this.loadVO(RotaVO.class, where);

	if ((null != convenios) && (0 != convenios.size()) && (convenios.size() <= 1)) {
	    return (AbstractThreadVO) convenios.toArray()[0];
	}
	return null;
    }

    @Override
    public AbstractThreadVO getVO(final String codigo) throws ThreadDaoException {
	// Uses the default branch, so records of other branches need the two-argument overload.
	return this.getVO(Variaveis.filialPadrao, codigo);
    }

}

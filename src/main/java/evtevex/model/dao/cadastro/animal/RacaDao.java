/*
 * Looks up animal breeds by a map of column keys, the only overload here that can return a result;
 * the single-code, branch-plus-code and bean lookups return null for any input. EspecieDao also
 * creates this DAO and uses its inherited load to fill a species' breeds.
 */
package evtevex.model.dao.cadastro.animal;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.animal.RacaVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RacaDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    @Override
    @Deprecated
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        return null;
    }
    
    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        // Each entry becomes key=getValorParaBanco(value), joined with " and " in map iteration
        // order; with keys fil_codigo and epc_codigo the clause reads " where fil_codigo=… and
        // epc_codigo=…".
        List<String> wheres = new ArrayList();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }

        String where = " where " + StringUtil.implode(wheres, " and ");

        // Rows are read through load with RacaVO as the target class, and the single result is
        // cast to RacaVO; zero or several matches return null.
        Set aux = load(RacaVO.class, where);

        if (null == aux || 0 == aux.size() || aux.size() > 1) {
            return null;
        }

        return (RacaVO) aux.toArray()[0];
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }
}

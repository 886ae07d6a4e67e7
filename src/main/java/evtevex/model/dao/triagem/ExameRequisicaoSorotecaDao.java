/*
 * Loads ExameRequisicaoSorotecaBean and ExameRequisicaoSorotecaVO records by a map of column names
 * to values. Each value is turned into SQL form by the inherited getValorParaBanco, and the pairs
 * are joined with "and" after a "where". Lookups return a record only when exactly one row
 * matches. Lookups by code, and by branch and code, return null.
 */
package evtevex.model.dao.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.triagem.ExameRequisicaoSorotecaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.triagem.ExameRequisicaoSorotecaVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExameRequisicaoSorotecaDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {
    /**
     * Lookup by a single code is not supported; the map-based getBean is the working path.
     */
    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet())
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        Set aux = load(ExameRequisicaoSorotecaBean.class, " where " + StringUtil.implode(wheres, " and "));
        // Null on no match and on more than one match, so the map must hold the full key.
        if (aux == null || aux.size() == 0 || aux.size() > 1)
            return null;
        else
            return (ExameRequisicaoSorotecaBean) aux.toArray()[0];
    }

    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet())
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        // VOs come through loadVO, while beans come through load, with the same condition.
        Set aux = loadVO(ExameRequisicaoSorotecaVO.class, " where " + StringUtil.implode(wheres, " and "));
        if (aux == null || aux.size() == 0 || aux.size() > 1)
            return null;
        else
            return (ExameRequisicaoSorotecaVO) aux.toArray()[0];
    }

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}
}

/*
 * Looks up a single ExameMatColetaEvtevexBean or ExameMatColetaEvtevexVO from a map of column
 * names to values. Each entry becomes a column=value condition, and the conditions are joined with
 * and before the inherited load or loadVO runs the query. Exactly one match is returned; otherwise
 * the result is null. Lookups by a single code or by branch and code return null without querying.
 */
package evtevex.model.dao.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.exame.ExameMatColetaEvtevexBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaEvtevexVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Objeto de acesso a base de dados para a classe ExameMatColetaEvtevexBean e ExameMatColetaEvtevexVO.
 *
 */
public class ExameMatColetaEvtevexDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	/*
	 * (non-Javadoc)
	 * @see evtevex.model.ThreadBeanDaoMultiplasChaves#getBean(java.util.Map)
	 */
	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
    	// Keys are used verbatim as column names and values pass through getValorParaBanco, so the
    	// map must name columns of the mapped table.
    	for (String chave : chaves.keySet()) {
    		wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
    	}
        Set aux = load(ExameMatColetaEvtevexBean.class, " where " + StringUtil.implode(wheres, " and "));
        // Two or more matching rows are treated as not found, so a partial key that hits several
        // rows yields null.
        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        } else {
            return (ExameMatColetaEvtevexBean) aux.toArray()[0];
        }
	}

	/*
	 * (non-Javadoc)
	 * @see evtevex.model.ThreadBeanDaoMultiplasChaves#getVO(java.util.Map)
	 */
	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
    	for (String chave : chaves.keySet()) {
    		wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
    	}
        // Builds the same clause as getBean, mapped into ExameMatColetaEvtevexVO by loadVO.
        Set aux = loadVO(ExameMatColetaEvtevexVO.class, " where " + StringUtil.implode(wheres, " and "));
        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        } else {
            return (ExameMatColetaEvtevexVO) aux.toArray()[0];
        }
	}

	/*
	 * (non-Javadoc)
	 * @see evtevex.model.ThreadBeanDaoMultiplasChaves#getBean(java.lang.String)
	 * Metodo não implementado
	 */
	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see evtevex.model.ThreadBeanDaoMultiplasChaves#getVO(java.lang.String)
	 * Metodo não implementado
	 */
	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see evtevex.model.ThreadBeanDaoMultiplasChaves#getVO(java.lang.String, java.lang.String)
	 * Metodo não implementado
	 */
	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}
}

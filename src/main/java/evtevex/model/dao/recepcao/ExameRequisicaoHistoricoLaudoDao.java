/*
 * Looks up ExameRequisicaoHistoricoLaudo records by a map of key columns. Each map-based getter
 * builds a where clause of column=value pairs, with values formatted by getValorParaBanco and
 * joined with "and". It loads through the inherited load or loadVO helper and returns the only
 * match, or null when nothing or more than one row matches. The single-code getters required by
 * the interface return null without touching the database.
 */
package evtevex.model.dao.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.recepcao.ExameRequisicaoHistoricoLaudoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.ExameRequisicaoHistoricoLaudoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExameRequisicaoHistoricoLaudoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	@Override
	@SuppressWarnings("unchecked")
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {

		List<String> wheres = new ArrayList<String>();

		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		String where = " where " + StringUtil.implode(wheres, " and ");

		Set aux = load(ExameRequisicaoHistoricoLaudoBean.class, where);

		// Several matches count as failure, just like none, so callers must pass keys that
		// identify one row.
		if (aux == null || aux.size() == 0 || aux.size() > 1)
			return null;

		return (ExameRequisicaoHistoricoLaudoBean) aux.toArray()[0];
	}

	@Override
	@SuppressWarnings("unchecked")
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {

		List<String> wheres = new ArrayList<String>();

		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		String where = " where " + StringUtil.implode(wheres, " and ");

		// Same where clause as getBean, but loaded as a VO.
		Set aux = loadVO(ExameRequisicaoHistoricoLaudoVO.class, where);

		if (aux == null || aux.size() == 0 || aux.size() > 1)
			return null;

		return (ExameRequisicaoHistoricoLaudoVO) aux.toArray()[0];
	}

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
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}
}

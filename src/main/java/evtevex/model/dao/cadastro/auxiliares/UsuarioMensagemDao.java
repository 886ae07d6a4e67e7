/*
 * Looks up UsuarioMensagem rows by a composite key given as a map from column name to value. Each
 * entry becomes column=value, and the entries are joined with "and" before the inherited load or
 * loadVO is called. A result comes back only when exactly one row matches. The single-code and
 * filial lookups always return null, so callers must use the map-keyed methods.
 */
package evtevex.model.dao.cadastro.auxiliares;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.configuracao.UsuarioMensagemBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioMensagemVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UsuarioMensagemDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	public UsuarioMensagemDao() {
		super();
	}

	/**
	 * Keys are used verbatim as column names and values pass through getValorParaBanco, so {a: 1,
	 * b: 2} gives "where a=<value of 1> and b=<value of 2>". The map's iteration order only
	 * changes the order of the conditions.
	 */
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
    	for (String chave : chaves.keySet()) {
    		wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
    	}
        UsuarioMensagemBean bean = null;
        Set aux = load(UsuarioMensagemBean.class, " where " + StringUtil.implode(wheres, " and "));
        if (aux != null && aux.size() != 0) {
            if (aux.size() > 1) { return null; }
            bean = (UsuarioMensagemBean) aux.toArray()[0];
        }
        return bean;
	}

	/**
	 * Same as getBean but through loadVO; zero or several matches both give null.
	 */
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
    	for (String chave : chaves.keySet()) {
    		wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
    	}
        UsuarioMensagemVO vo = null;
        Set aux = loadVO(UsuarioMensagemVO.class, " where " + StringUtil.implode(wheres, " and "));
        if (aux != null && aux.size() != 0) {
            if (aux.size() > 1) { return null; }
            vo = (UsuarioMensagemVO) aux.toArray()[0];
        }
        return vo;
	}

	/**
	 * Always null: rows here are keyed only through the map-based methods.
	 */
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}
}

/*
 * Reads patient contact rows only through the map-based lookups. A bean or VO is returned when
 * exactly one row matches the combined filters.
 */
package evtevex.model.dao.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.recepcao.PacienteContatoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.PacienteContatoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PacienteContatoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        // The key=value clauses are joined with and. No row or several rows give null, so the map
        // should hold a full key.
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        Set aux = load(PacienteContatoBean.class, " where " + StringUtil.implode(wheres, " and "));

        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        }

        return (PacienteContatoBean) aux.toArray()[0];
    }

    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        Set aux = loadVO(PacienteContatoVO.class, " where " + StringUtil.implode(wheres, " and "));

        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        }

        return (PacienteContatoVO) aux.toArray()[0];
    }

    /**
     * The single-code lookup and the branch-plus-code lookups all return null, whatever is passed
     * to them.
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
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }
}

/*
 * Loads a single InterfaceExmReqHistoricoBean or InterfaceExmReqHistoricoVO whose columns equal
 * every entry of a caller's map, using the load and loadVO methods of AbstractThreadDao. A result
 * is returned only when exactly one row matches. The three overrides keyed by codes return null.
 */
package evtevex.model.dao.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.exame.InterfaceExmReqHistoricoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.InterfaceExmReqHistoricoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InterfaceExmReqHistoricoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<>();
        for (String chave: chaves.keySet()) {
            // Keys become column names verbatim, values are formatted by getValorParaBanco, and
            // all conditions are combined with " and ".
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        Set aux = load(InterfaceExmReqHistoricoBean.class, " where " + StringUtil.implode(wheres, " and "));
        // Zero rows and more than one row, say two, are both reported as null.
        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        }
        return (InterfaceExmReqHistoricoBean) aux.toArray()[0];
    }

    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<>();
        for (String chave: chaves.keySet()) {
            // The VO lookup builds the same conditions as getBean.
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        Set aux = loadVO(InterfaceExmReqHistoricoVO.class, " where " + StringUtil.implode(wheres, " and "));
        // Null unless the VO load returns exactly one element.
        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        }
        return (InterfaceExmReqHistoricoVO) aux.toArray()[0];
    }

    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        // Always returns null; a bare code triggers no query.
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

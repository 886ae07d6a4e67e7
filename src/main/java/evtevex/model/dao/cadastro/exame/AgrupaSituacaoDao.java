/*
 * Fetches a single AgrupaSituacao row that matches a set of column/value pairs, as an
 * AgrupaSituacaoBean from load or an AgrupaSituacaoVO from loadVO. Both map lookups follow the
 * same steps: build one equality test per entry, join the tests with " and " after " where ", and
 * keep the result only if it has exactly one element.
 */
package evtevex.model.dao.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.exame.AgrupaSituacaoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.AgrupaSituacaoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AgrupaSituacaoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        // Adds one "column=value" test per entry; the value text comes from getValorParaBanco, and
        // the key is inserted as given.
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
        }

        // For a two-entry map the string becomes " where k1=v1 and k2=v2", in the order the map
        // iterates its keys.
        String where = " where " + StringUtil.implode(wheres, " and ");

        Set aux = this.load(AgrupaSituacaoBean.class, where);
        // A null set, an empty set or more than one row each give null, so a caller sees a result
        // only for a unique match.
        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        } else {
            return (AgrupaSituacaoBean) aux.toArray()[0];
        }
    }

    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
        }

        // Builds the where clause inline rather than in a local variable; the text is the same as
        // in getBean.
        Set aux = this.loadVO(AgrupaSituacaoVO.class, " where " + StringUtil.implode(wheres, " and "));
        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        } else {
            return (AgrupaSituacaoVO) aux.toArray()[0];
        }
    }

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

/*
 * Looks up orcamento log rows by an arbitrary set of column/value pairs. Each map entry becomes a
 * column=value condition, with the value formatted by getValorParaBanco, and the conditions are
 * joined with and. getBean and getVO expect one matching row, while getBeans returns every match
 * as a list. The plain code lookups all return null.
 */
package evtevex.model.dao.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.recepcao.OrcamentoLogBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.OrcamentoLogVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrcamentoLogDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        String where;
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            // Keys go into the SQL text as column names. For a map with keys k1 and k2, the clause
            // reads k1=<value> and k2=<value>, in the map's key iteration order.
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        where = " where " + StringUtil.implode(wheres, " and ");
        Set orcamentoLogs = load(OrcamentoLogBean.class, where);
        // Together the two size checks mean exactly one row; zero or several matches give null.
        if (orcamentoLogs != null && orcamentoLogs.size() != 0 && orcamentoLogs.size() <= 1) {
            return (OrcamentoLogBean) orcamentoLogs.toArray()[0];
        }
        return null;
    }

    public ArrayList<OrcamentoLogBean> getBeans(Map<String, Object> chaves) throws ThreadDaoException {
        String where;
        //gerar o where
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        where = " where " + StringUtil.implode(wheres, " and ");
        Set orcamentoLogs = load(OrcamentoLogBean.class, where);
        if (orcamentoLogs != null && orcamentoLogs.size() != 0) {
            // Copies the set into a list in the set's iteration order; no match gives null, not an
            // empty list.
            return new ArrayList(orcamentoLogs);
        }
        return null;
    }

    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        String where;
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        where = " where " + StringUtil.implode(wheres, " and ");
        // Same where clause as getBean, but loaded as OrcamentoLogVO objects under the same
        // single-row rule.
        Set orcamentoLogs = loadVO(OrcamentoLogVO.class, where);
        if (orcamentoLogs != null && orcamentoLogs.size() != 0 && orcamentoLogs.size() <= 1) {
            return (OrcamentoLogVO) orcamentoLogs.toArray()[0];
        }
        return null;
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

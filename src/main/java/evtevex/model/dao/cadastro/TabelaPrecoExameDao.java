/*
 * Looks up exam price table records by branch and code, or by a map of column keys, and returns
 * either a bean (through load) or a VO (through loadVO). Each lookup accepts only a single
 * matching row: no row or several rows give null rather than an error. The two single-code
 * overloads return null for any input, so results come only from the branch-plus-code and
 * map-keyed methods.
 */
package evtevex.model.dao.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.convenio.TabelaPrecoExameBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.TabelaPrecoExameVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TabelaPrecoExameDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    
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
        // Both keys are trimmed and parsed as integers before being bound to the two placeholders,
        // so a non-numeric branch or code throws NumberFormatException, and a null one throws
        // NullPointerException from trim, before any query runs.
        Set tabelas = loadParametros(TabelaPrecoExameVO.class, " where fil_codigo = ? and tpe_codigo = ? ",
                Integer.parseInt(filial.trim()), Integer.parseInt(codigo.trim()));
        if (tabelas == null || tabelas.size() != 1) {
            return null;
        }
        return (AbstractThreadVO) tabelas.toArray()[0];
    }

    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList();
        // Each map entry becomes one key=value condition, with the key written verbatim as the
        // column and the value formatted by getValorParaBanco; conditions are joined with " and "
        // in the map's iteration order, e.g. keys fil_codigo and tpe_codigo give " where
        // fil_codigo=… and tpe_codigo=…".
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }

        String where = " where " + StringUtil.implode(wheres, " and ");

        Set aux = load(TabelaPrecoExameBean.class, where);

        // Zero matches and several matches both give null, so keys that do not pin down one row
        // look the same as a missing row.
        if (null == aux || 0 == aux.size() || aux.size() > 1) {
            return null;
        }

        return (TabelaPrecoExameBean) aux.toArray()[0];
    }
    
    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }

        String where = " where " + StringUtil.implode(wheres, " and ");

        Set aux = loadVO(TabelaPrecoExameVO.class, where);

        if (null == aux || 0 == aux.size() || aux.size() > 1) {
            return null;
        }

        return (TabelaPrecoExameVO) aux.toArray()[0];
    }

}

/*
 * Loads a FilialExamesExportarBean or FilialExamesExportarVO by any combination of column-value
 * pairs, through the inherited load and loadVO. The overloads that take a single code, or filial
 * and code, return null.
 */
package evtevex.model.dao.exportadores;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.exportadores.FilialExamesExportarBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.exportadores.FilialExamesExportarVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilialExamesExportarDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    /**
     * Turns every map entry into "column=value" via getValorParaBanco and joins them with and.
     * Exactly one match returns that bean; no match or more than one returns null.
     */
    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {

        List<String> wheres = new ArrayList<>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }

        Set aux = load(FilialExamesExportarBean.class, " where " + StringUtil.implode(wheres, " and "));

        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        }

        return (FilialExamesExportarBean) aux.toArray()[0];

    }

    /**
     * Same filter and single-match rule as getBean, loading FilialExamesExportarVO.
     */
    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {

        List<String> wheres = new ArrayList<>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }

        Set aux = loadVO(FilialExamesExportarVO.class, " where " + StringUtil.implode(wheres, " and "));

        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        }

        return (FilialExamesExportarVO) aux.toArray()[0];

    }

    /**
     * Returns null for any code; callers must use the map overloads.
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

/*
 * Loads RequisicaoLanctoCaixaBean and RequisicaoLanctoCaixaVO records through the inherited load
 * and loadVO. The filter is a where clause of column=value pairs joined by and, with each value
 * formatted by getValorParaBanco. getBean and getVO return an object only when exactly one record
 * matches. getBeans returns the whole matching set, so a key map that matches several cash entries
 * belongs with getBeans. The string-keyed lookups run no query and always return null.
 */
package evtevex.model.dao.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.recepcao.RequisicaoLanctoCaixaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.RequisicaoLanctoCaixaVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RequisicaoLanctoCaixaDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {
    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException
    {
        List<String> wheres = new ArrayList<String>();

        // Every entry is used, including entries whose value is null. Keys enter the SQL text
        // unchanged as column names.
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
        }

        String where = " where " + StringUtil.implode(wheres, " and ");

        Set aux = this.load(RequisicaoLanctoCaixaBean.class, where);

        // No match and several matches both give null, so the caller cannot tell from null which
        // case happened.
        if(aux == null || aux.size() == 0 || aux.size() > 1)
        {
            return null;
        }
        else
        {
            return (RequisicaoLanctoCaixaBean)aux.toArray()[0];
        }
    }

    /**
     * Returns the set just as load produced it, or null instead of an empty set when nothing
     * matches, so callers must check for null before iterating.
     */
    public Set<RequisicaoLanctoCaixaBean> getBeans(Map<String, Object> chaves) throws ThreadDaoException
    {
        List<String> wheres = new ArrayList<String>();

        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
        }

        String where = " where " + StringUtil.implode(wheres, " and ");

        Set<RequisicaoLanctoCaixaBean> aux = this.load(RequisicaoLanctoCaixaBean.class, where);

        if(aux == null || aux.size() == 0 )
        {
            return null;
        }
        else
        {
            return aux;
        }
    }

    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException
    {
        List<String> wheres = new ArrayList<String>();

        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
        }

        String where = " where " + StringUtil.implode(wheres, " and ");

        Set aux = this.loadVO(RequisicaoLanctoCaixaVO.class, where);

        if(aux == null || aux.size() == 0 || aux.size() > 1)
        {
            return null;
        }
        else
        {
            return (RequisicaoLanctoCaixaVO)aux.toArray()[0];
        }
    }

    /**
     * Unlike the other two string lookups in this class, this one is not marked deprecated, yet it
     * also returns null without querying.
     */
    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }
    
    @Deprecated
    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }
}

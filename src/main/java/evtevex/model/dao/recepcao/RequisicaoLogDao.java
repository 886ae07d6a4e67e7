/*
 * Loads RequisicaoLogBean and RequisicaoLogVO records through the inherited load, using a where
 * clause of column=value pairs joined by and. getBean and getVO drop map entries whose value is
 * null before building the clause. Unlike the other request daos, they also accept several matches
 * and return the first one. getBeans keeps every entry and returns all matches as an ArrayList.
 * Lookups by plain string always return null.
 */
package evtevex.model.dao.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.recepcao.RequisicaoLogBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.RequisicaoLogVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RequisicaoLogDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    @Deprecated
    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException{
        return null;
    }

    @Deprecated
    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();

        for (String chave : chaves.keySet()) {
            // A null value removes the key from the filter instead of producing column=null, which
            // widens the search; for example, {req_codigo=7, usr_codigo=null} filters on
            // req_codigo only.
            if (chaves.get(chave) != null)
                wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
        }

        String where = " where " + StringUtil.implode(wheres, " and ");

        Set aux = this.load(RequisicaoLogBean.class, where);

        // Any non-empty result is accepted. When several logs match, the one returned is the first
        // in the set's iteration order.
        if (aux != null && aux.size() != 0) {
            return (AbstractThreadBean)aux.toArray()[0];
        }

        return null;
    }

    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();

        for (String chave : chaves.keySet()) {
            if (chaves.get(chave) != null)
                wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
        }

        String where = " where " + StringUtil.implode(wheres, " and ");

        Set aux = this.load(RequisicaoLogVO.class, where);

        if(aux != null && aux.size() != 0 )
        {
            return (AbstractThreadVO)aux.toArray()[0];
        }

        return null;
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
         return null;
    }

    public ArrayList<RequisicaoLogBean> getBeans(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();

        // Null values are not skipped here, so the same map can filter differently than it does in
        // getBean and getVO.
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
        }

        String where = " where " + StringUtil.implode(wheres, " and ");

        Set requisicoesLogs = this.load(RequisicaoLogBean.class, where);

        // An empty result comes back as null, not as an empty list. Otherwise the set's elements
        // are copied into a new ArrayList in iteration order.
        if (requisicoesLogs != null && requisicoesLogs.size() != 0) {
            return new ArrayList<RequisicaoLogBean>(requisicoesLogs);
        }

        return null;
    }
    
}

/*
 * Loads AcoesNaoConformidade records from a map of column names to values, returning one bean, one
 * VO, or all matching VOs. The single-record methods return null unless exactly one row matches.
 * The code-only getBean and getVO, and the filial/code getVO, return null without querying.
 */
package evtevex.model.dao.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.AcoesNaoConformidadeBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.AcoesNaoConformidadeVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AcoesNaoConformidadeDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves{

    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();
        // Each key is used as given as a column name, and each value passes through
        // getValorParaBanco; the pairs are joined with and.
        for (String chave : chaves.keySet()){
            wheres.add(chave+"="+getValorParaBanco(chaves.get(chave)));            
        }
        Set aux = load(AcoesNaoConformidadeBean.class, " where "+StringUtil.implode(wheres, " and "));
        if (aux == null 
            || aux.size() == 0 
            || aux.size() > 1 ) {
            return null;
        }
        return (AcoesNaoConformidadeBean) aux.toArray()[0];
    }

    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()){
            wheres.add(chave+"="+getValorParaBanco(chaves.get(chave)));            
        }
        // loadVO is used here, not load, so the set holds AcoesNaoConformidadeVO instances.
        Set aux = loadVO(AcoesNaoConformidadeVO.class, " where "+StringUtil.implode(wheres, " and "));
        if (aux == null 
            || aux.size() == 0 
            || aux.size() > 1 ) {
            return null;
        }
        return (AcoesNaoConformidadeVO) aux.toArray()[0];
    }
    
    
    
    /**
     * This overload returns null without querying; only the map-based overloads perform a lookup.
     */
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
       return null;
    }
    
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        return null;
    }
    
    
    public Collection<? extends AcoesNaoConformidadeVO> getVOs(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()){
            wheres.add(chave+"="+getValorParaBanco(chaves.get(chave)));            
        }
        Set aux = loadVO(AcoesNaoConformidadeVO.class, " where "+StringUtil.implode(wheres, " and "));
        // An empty result gives null rather than an empty list, so callers must check for null
        // before iterating. Two matches, for example, come back as a two-element list in the set's
        // iteration order.
        if (aux == null || aux.size() == 0 ) {
            return null;
        }
        return new ArrayList<AcoesNaoConformidadeVO>(aux);
    }

    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }
}

/*
 * Finds one AdicionalFatura record, as a bean or a VO, from a map of column names to values. Only
 * the map-based getBean and getVO query the database, and both return null unless exactly one row
 * matches. The code-only and filial/code overloads return null without querying.
 */
package evtevex.model.dao.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.convenio.AdicionalFaturaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.AdicionalFaturaVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdicionalFaturaDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves{

    
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }
    
    
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
         return null;
    }
    
    
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();
        // A map with two entries yields two column=value terms joined by and, in the map's
        // iteration order, with each value formatted by getValorParaBanco.
        for (String chave : chaves.keySet()){
            wheres.add(chave+"="+getValorParaBanco(chaves.get(chave)));            
        }
        Set aux = load(AdicionalFaturaBean.class, " where "+StringUtil.implode(wheres, " and "));
        // Several matches are treated the same as none: both give null.
        if (aux == null 
            || aux.size() == 0 
            || aux.size() > 1 ) {
            return null;
        }
        return (AdicionalFaturaBean) aux.toArray()[0];
    }

    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()){
            wheres.add(chave+"="+getValorParaBanco(chaves.get(chave)));            
        }
        // loadVO fills AdicionalFaturaVO instances, which keeps the VO path separate from the load
        // call used for the bean.
        Set aux = loadVO(AdicionalFaturaVO.class, " where "+StringUtil.implode(wheres, " and "));
        if (aux == null 
            || aux.size() == 0 
            || aux.size() > 1 ) {
            return null;
        }
        return (AdicionalFaturaVO) aux.toArray()[0];
    }

    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }

    

    
}

/*
 * Finds one Cid10 record, as a bean or a VO, from a map of column names to values. Only the two
 * map-based methods query the database. They return null unless exactly one row matches, and the
 * other overloads return null without querying.
 */
package evtevex.model.dao.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.Cid10Bean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.Cid10VO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Cid10Dao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves{

   
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }
    
    
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
         return null;
    }
    
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();
        // Each entry becomes column=value via getValorParaBanco, and the entries are ANDed
        // together. At least one entry is needed, since the clause always begins with where.
        for (String chave : chaves.keySet()){
            wheres.add(chave+"="+getValorParaBanco(chaves.get(chave)));            
        }
        Set aux = load(Cid10Bean.class, " where "+StringUtil.implode(wheres, " and "));
        // Zero matches and multiple matches both give null, so a partial key that hits several
        // rows looks the same as no match.
        if (aux == null 
            || aux.size() == 0 
            || aux.size() > 1 ) {
            return null;
        }
        return (Cid10Bean) aux.toArray()[0];
    }

    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()){
            wheres.add(chave+"="+getValorParaBanco(chaves.get(chave)));            
        }
        // loadVO builds Cid10VO instances for the VO path, while getBean uses load with Cid10Bean.
        Set aux = loadVO(Cid10VO.class, " where "+StringUtil.implode(wheres, " and "));
        if (aux == null 
            || aux.size() == 0 
            || aux.size() > 1 ) {
            return null;
        }
        return (Cid10VO) aux.toArray()[0];
    }

    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }

    
    
}

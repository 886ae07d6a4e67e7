/*
 * Loads collection-material-type records only through a map of column-to-value keys, as a bean or
 * as a VO. Each map lookup returns a result only when exactly one row matches. The single-code and
 * branch-plus-code methods all return null without querying.
 */
package evtevex.model.dao.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.exame.TipoMaterialColetaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.TipoMaterialColetaVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TipoMaterialColetaDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    /**
     * Each map entry becomes a column=value condition formatted by getValorParaBanco, and the
     * conditions are joined with " and ". Zero or several matching rows give null.
     */
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
	List<String> wheres = new ArrayList<String>();
	for(String chave:chaves.keySet()){
	    wheres.add(chave+"="+getValorParaBanco(chaves.get(chave)));
	}
	Set aux = load(TipoMaterialColetaBean.class, " where "+StringUtil.implode(wheres, " and "));
	if (aux != null && aux.size() != 0 && aux.size() <= 1) {
	    return (TipoMaterialColetaBean) aux.toArray()[0];
	} else {
	    return null;
	}	
    }
    
    /**
     * Same condition building as getBean(Map), loaded as a TipoMaterialColetaVO.
     */
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
	List<String> wheres = new ArrayList<String>();
	for(String chave:chaves.keySet()){
	    wheres.add(chave+"="+getValorParaBanco(chaves.get(chave)));
	}
	Set aux = loadVO(TipoMaterialColetaVO.class, " where "+StringUtil.implode(wheres, " and "));
	if (aux != null && aux.size() != 0 && aux.size() <= 1) {
	    return (TipoMaterialColetaVO) aux.toArray()[0];
	} else {
	    return null;
	}	
    }
    
    /**
     * Returns null without querying, so callers must use the map overloads to get a record.
     */
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException { return null; }

    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException { return null; }

    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException { return null; }
}

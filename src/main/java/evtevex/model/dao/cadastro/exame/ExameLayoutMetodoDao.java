/*
 * Reads ExameLayoutMetodoBean and ExameLayoutMetodoVO records using a where clause built from
 * column/value pairs or from fixed branch, exam and material columns. getBean and getVO return the
 * single match, or null when zero or several rows match, while getBeans returns every match as a
 * list. getMetodologias collects the distinct methodologies for one exam and material of a branch.
 * The lookups by a single code or by branch and code return null without querying.
 */
package evtevex.model.dao.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.exame.ExameLayoutMetodoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameLayoutMetodoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Objeto de acesso a base de dados para a classe ExameLayoutMetodoBean e ExameLayoutMetodoVO.
 *
 */
public class ExameLayoutMetodoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	/*
	 * (non-Javadoc)
	 * @see evtevex.model.ThreadBeanDaoMultiplasChaves#getBean(java.util.Map)
	 */
    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        String metodologia = null;
    	List<String> wheres = new ArrayList<String>();
    	// Every entry becomes column=value, with the value formatted by getValorParaBanco and the
    	// key used as the column name as it stands.
    	for (String chave : chaves.keySet()) {
    		wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
    	}
        Set aux = load(ExameLayoutMetodoBean.class, " where " + StringUtil.implode(wheres, " and "));
        // The result is null unless exactly one row matches; callers expecting several rows should
        // use getBeans.
        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        } else {
            return (ExameLayoutMetodoBean) aux.toArray()[0];
        }
    }

	/*
	* Retorna todos os beans que atendem as chaves informadas, ou null se nenhum for encontrado.
	*/
	public ArrayList<ExameLayoutMetodoBean> getBeans(Map<String, Object> chaves) throws ThreadDaoException {
		String metodologia = null;
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		Set aux = load(ExameLayoutMetodoBean.class, " where " + StringUtil.implode(wheres, " and "));
		// Unlike getBean, any number of matches above zero is accepted. No match gives null rather
		// than an empty list, so callers must check for null before iterating.
		if (aux == null || aux.size() == 0) {
			return null;
		} else {
			// The list copies the loaded set in the set's iteration order.
			return new ArrayList(aux);
		}
	}

    /*
     * (non-Javadoc)
     * @see evtevex.model.ThreadBeanDaoMultiplasChaves#getVO(java.util.Map)
     */
    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
    	List<String> wheres = new ArrayList<String>();
    	for (String chave : chaves.keySet()) {
    		wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
    	}
        Set aux = loadVO(ExameLayoutMetodoVO.class, " where " + StringUtil.implode(wheres, " and "));
        // The result is null unless exactly one VO matches all the keys.
        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        } else {
            return (ExameLayoutMetodoVO) aux.toArray()[0];
        }
    }

	/**
	 * Filters on fil_codigo, exa_codigo and mco_codigo, each formatted by getValorParaBanco. When
	 * no rows load it returns null; otherwise it returns a set of the rows' methodologies, so two
	 * rows with equal methodology objects yield one element.
	 */
	public Set getMetodologias(String filial, String exame, String material) throws Exception {
		ArrayList<ExameLayoutMetodoVO> metodos =  new ArrayList<ExameLayoutMetodoVO>(
				loadVO(ExameLayoutMetodoVO.class,  " where fil_codigo = " + getValorParaBanco(filial) + " and exa_codigo = " + getValorParaBanco(exame) + " and mco_codigo = " + getValorParaBanco(material)));
		Set met = null;
		for(ExameLayoutMetodoVO metodo: metodos){
			// Creating the set only on the first row is what makes an empty result come back as
			// null instead of an empty set.
			if( met == null){
				met = new HashSet();
			}
			met.add(metodo.getMetodologia());
		}
		return met;
	}

    /*
     * (non-Javadoc)
     * @see evtevex.model.ThreadBeanDaoMultiplasChaves#getBean(java.lang.String)
     * Metodo não implementado
     */
    @Override
    @Deprecated
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
    	return null;
    }

    /*
     * (non-Javadoc)
     * @see evtevex.model.ThreadBeanDaoMultiplasChaves#getVO(java.lang.String)
     * Metodo não implementado
     */
    @Override
    @Deprecated
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}
	
	/*
     * (non-Javadoc)
     * @see evtevex.model.ThreadBeanDaoMultiplasChaves#getVO(java.lang.String, java.lang.String)
     * Metodo não implementado
     */
	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}
}

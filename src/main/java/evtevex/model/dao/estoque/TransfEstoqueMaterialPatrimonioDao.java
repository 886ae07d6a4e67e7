/*
 * Reads TransfEstoqueMaterialPatrimonioBean rows from a caller-built map of column name to value,
 * as ThreadBeanDaoMultiplasChaves requires, instead of from fixed parameters. Each map entry
 * becomes a column=value condition, with the value converted by the inherited getValorParaBanco.
 * The conditions are then joined with " and " into one where clause. getBean expects exactly one
 * match and returns null otherwise, while getBeans returns every match or null when there are
 * none.
 */
package evtevex.model.dao.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.estoque.TransfEstoqueMaterialPatrimonioBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TransfEstoqueMaterialPatrimonioDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	public TransfEstoqueMaterialPatrimonioDao() {}

	@Override
	@Deprecated	
 	public AbstractThreadBean getBean (String codigo) throws ThreadDaoException {
 		
 		// desabilitado
 		return null; 
 		
 	}
	
	@Override
	@Deprecated	
 	public AbstractThreadVO getVO (String codigo) throws ThreadDaoException {
 		
 		// desabilitado
 		return null; 
 		
 	}
	
	@Override
	@Deprecated	
 	public AbstractThreadVO getVO (Map<String,Object> chaves) throws ThreadDaoException {
 		
 		// desabilitado
 		return null; 
 		
 	}
	
	@Override
	public AbstractThreadBean getBean (Map<String,Object> chaves) throws ThreadDaoException {
		
		// Map keys go into the SQL verbatim as column names, so they must be real columns of the
		// table. Conditions follow the map's key order, which does not change which rows match.
		// For example, keys fil_codigo and tra_codigo give " where fil_codigo=<value> and
		// tra_codigo=<value>", each value as getValorParaBanco renders it.
		List<String> wheres = new ArrayList<String>();
		
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
		}
		
		String where = " where " + StringUtil.implode(wheres, " and ");
		Set setTransfMaterial = this.load(TransfEstoqueMaterialPatrimonioBean.class, where);

		// More than one match also gives null, so a partial key set that hits several rows looks
		// the same as no match; getBeans handles that case.
		if ((setTransfMaterial==null) || (setTransfMaterial.size()==0) || (setTransfMaterial.size()>1)) {
			return null;
		} else {
			return (TransfEstoqueMaterialPatrimonioBean)setTransfMaterial.toArray()[0];
		}
	}
	
	/**
	 * 
	 * Retorna lista de TransfEstoqueMaterialPatrimonio, de acordo com as chaves passadas.
	 * Retorna null caso não ache nenhum.
	 * 
	 * @param chaves
	 * @return conjunto dos registros encontrados, ou null
	 * @throws ThreadDaoException 
	 */
	public Set<TransfEstoqueMaterialPatrimonioBean> getBeans (Map<String,Object> chaves) throws ThreadDaoException {
		
		List<String> wheres = new ArrayList<String>();
		
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
		}
		
		String where = " where " + StringUtil.implode(wheres, " and ");
		Set matTransEstoqueMaterialPatrimonio = this.load(TransfEstoqueMaterialPatrimonioBean.class, where);

		// Unlike getBean, several matches are accepted here; only a null or empty result is turned
		// into null, and the Set from load is returned as it came.
		if ((matTransEstoqueMaterialPatrimonio==null) || (matTransEstoqueMaterialPatrimonio.size()==0)) {
			return null;
		} else {
			return matTransEstoqueMaterialPatrimonio;
		}
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {
		// desabilitado
		return null;
	}
}

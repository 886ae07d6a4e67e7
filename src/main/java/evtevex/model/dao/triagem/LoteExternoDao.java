/*
 * Fetches a single LoteExterno bean or VO by a map of column names to values, turning each entry
 * into an equality condition joined with " and ". Only the map-based lookups touch the database;
 * the overloads taking a code or a filial and code always return null.
 */
package evtevex.model.dao.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.triagem.LoteExternoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.triagem.LoteExternoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoteExternoDao  extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves{

	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()) {
			// The value after each equals sign is whatever getValorParaBanco makes of the map
			// value, appended to the column name with no spacing, so keys must be valid column
			// names of the mapped table.
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		Set aux = this.load(LoteExternoBean.class, where);
		// The size checks accept exactly one row. An empty or null set, or several matches from an
		// under-specified key map, all give null instead of a record.
		if (aux != null && aux.size() != 0 && aux.size() <= 1) {
			return (LoteExternoBean) aux.toArray()[0];
		} else {
			return null;
		}
	}
	
	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		Set aux = this.loadVO(LoteExternoVO.class, where);
		if (aux != null && aux.size() != 0 && aux.size() <= 1) {
			return (LoteExternoVO) aux.toArray()[0];
		} else {
			return null;
		}
	}

	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {return null;}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {return null;}

	
	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {return null;}
	
	
	
}

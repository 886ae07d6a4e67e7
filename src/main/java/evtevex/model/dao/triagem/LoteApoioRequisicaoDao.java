/*
 * Loads one LoteApoioRequisicao record whose columns equal every entry of a key map, as a bean
 * through load or as a VO through loadVO. Both map lookups build the same where clause. The
 * single-code and filial-plus-code lookups return null without querying.
 */
package evtevex.model.dao.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.triagem.LoteApoioRequisicaoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.triagem.LoteApoioRequisicaoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoteApoioRequisicaoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()) {
			// Each key becomes a column name, and its value passes through the inherited
			// getValorParaBanco. A map of fil_codigo to 3 gives fil_codigo= followed by
			// getValorParaBanco(3). The conditions follow the map's key iteration order and are
			// imploded with " and ".
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		Set aux = this.load(LoteApoioRequisicaoBean.class, where);
		// A record comes back only when exactly one row matches. A null set, zero rows or several
		// rows all give null, so the keys must pick out a single record.
		if (aux != null && aux.size() != 0 && aux.size() <= 1) {
			return (LoteApoioRequisicaoBean) aux.toArray()[0];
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
		Set aux = this.loadVO(LoteApoioRequisicaoVO.class, where);
		if (aux != null && aux.size() != 0 && aux.size() <= 1) {
			return (LoteApoioRequisicaoVO) aux.toArray()[0];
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

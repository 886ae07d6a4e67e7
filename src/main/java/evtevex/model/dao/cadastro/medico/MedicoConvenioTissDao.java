/*
 * Retrieves one doctor–health-plan TISS record, as a bean or a VO, from a map of column names to
 * values. The map is turned into a where clause of "column=value" terms joined with "and". The
 * inherited load and loadVO run the query, and a record is returned only when exactly one row
 * matches. The code-based overloads return null.
 */
package evtevex.model.dao.cadastro.medico;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.MedicoConvenioTissBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.MedicoConvenioTissVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MedicoConvenioTissDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()){
			// The order of the conditions follows the map's key iteration, and values pass through
			// getValorParaBanco even when null.
			wheres.add(chave+"="+this.getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		@SuppressWarnings("unchecked")
		Set<MedicoConvenioTissBean> aux = this.load(MedicoConvenioTissBean.class, where);
		if(aux != null && aux.size() != 0){
			if(aux.size() <= 1){
				// A match of two rows gives null, because the size must be exactly one to reach
				// this return.
				return (MedicoConvenioTissBean)aux.toArray()[0];
			}
		}
		return null;
	}

	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave : chaves.keySet()){
			wheres.add(chave+"="+this.getValorParaBanco(chaves.get(chave)));
		}
		String where = " where " + StringUtil.implode(wheres, " and ");
		@SuppressWarnings("unchecked")
		Set<MedicoConvenioTissVO> aux = this.loadVO(MedicoConvenioTissVO.class, where);
		if(aux != null && aux.size() != 0){
			if(aux.size() <= 1){
				// Mirrors getBean, reading MedicoConvenioTissVO objects through loadVO instead.
				return (MedicoConvenioTissVO)aux.toArray()[0];
			}
		}
		return null;
	}
	
	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}

}

/*
 * Reads links between an origin receber/pagar título and destination títulos, keyed by filial,
 * rpg_codigo and rpg_kodigo. Lookups build where clauses and pass them to the inherited load;
 * single-row getters return null unless exactly one link matches. The two-key getBean returns all
 * links of an origin whose destination is not cancelled, and the map-based getBean accepts
 * arbitrary column keys. VO lookups all return null.
 */
package evtevex.model.dao.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.financeiro.ReceberPagarRPBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Data Object ReceberPagarRP.
 */
public class ReceberPagarRPDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {
	
	/**
	 *Esse método foi não implementado propositalmente para este DAO.
	 */
	@Override
	@Deprecated
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}
	
	/**
	 * Retorna um bean conforme a filial e o código informado.
	 */
	public AbstractThreadBean getBean(String filial, String codigoReceberPagarOrigem, String codigoReceberPagarDestino) throws ThreadDaoException {
		// All three keys are spliced in as raw numeric text, e.g. filial 1, origin 10 and
		// destination 11 give " where fil_codigo = 1 and rpg_codigo = 10 and rpg_kodigo = 11".
		String where = " where fil_codigo = " + filial
					 + " and rpg_codigo = " + codigoReceberPagarOrigem
					 + " and rpg_kodigo = " + codigoReceberPagarDestino;
		
		Set recPag = load(ReceberPagarRPBean.class, where);
		if(recPag == null || recPag.size() == 0) return null;
		// Several matches are treated like none and yield null.
		if(recPag.size() > 1) return null;
		return (ReceberPagarRPBean) recPag.toArray()[0];
	}
	
	/**
	 * Retorna os dados conforme a filial e o código informado.
	 */
	public ArrayList<ReceberPagarRPBean> getBean(String filial, String codigoReceberPagarOrigem) throws ThreadDaoException {
		String where = " where fil_codigo = " + filial
					 + " and rpg_codigo = " + codigoReceberPagarOrigem;
		
		Set recPag = load(ReceberPagarRPBean.class, where);
		ArrayList<ReceberPagarRPBean> listaRecPag = new ArrayList<ReceberPagarRPBean>();
		
		// Unlike the other getters, the result of load is iterated without a null check.
		Iterator<ReceberPagarRPBean> it = recPag.iterator();
		
		while (it.hasNext()) {
			ReceberPagarRPBean bean = it.next();
			
			// retorna apenas as contas nao canceladas
			if (!bean.getReceberPagarDestino().getSituacao().equalsIgnoreCase("C")) {  // C - Cancelada
				listaRecPag.add(bean);
			}
		}
		
		// An origin whose links all point to cancelled títulos gets null, the same as one with no
		// links.
		if (listaRecPag.size() > 0) {
			return listaRecPag;
		} else {
			return null;
		}
	}
	
	
	@Override
	@Deprecated
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}



	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		for (String chave: chaves.keySet()) {
			// Each entry becomes "column=value", with the value formatted by the inherited
			// getValorParaBanco; map keys are used as column names.
			wheres.add( chave +"="+ getValorParaBanco(chaves.get(chave)) );
		}
		Set listaRecPag = load(ReceberPagarRPBean.class, " where " + StringUtil.implode(wheres, " and "));
		if(listaRecPag == null || listaRecPag.size() == 0) return null;
		// The result is single only when the given keys pin down one link; otherwise null is
		// returned.
		if(listaRecPag.size() > 1) return null;
		return (AbstractThreadBean) listaRecPag.toArray()[0];
	}



	@Override
	@Deprecated
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}

}

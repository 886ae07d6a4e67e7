/*
 * Retrieves integration log rows of external labs as LabExternoLogIntegracaoBean or
 * LabExternoLogIntegracaoVO objects through the inherited load and loadVO. The map-based getters
 * build an and-joined equality clause from column/value pairs. getVO(filial, codigo) instead
 * filters on fil_codigo and lae_codigo after converting both through codigoNumerico. Every lookup
 * yields an object only when exactly one row matches, and null otherwise.
 */
package evtevex.model.dao.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.exame.LabExternoLogIntegracaoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.LabExternoLogIntegracaoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LabExternoLogIntegracaoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves{

	@Deprecated
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	public AbstractThreadBean getBean(Map<String, Object> chaves)
			throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		
		for (String chave : chaves.keySet()) {
			// Keys are inserted unchanged as column names; values go through getValorParaBanco.
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		String where = " where " + StringUtil.implode(wheres, " and ");
		
		Set aux = load(LabExternoLogIntegracaoBean.class, where);
		if(aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}
		else {
			return (LabExternoLogIntegracaoBean) aux.toArray()[0];
		}
	}

	@Deprecated
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		String where = " where " + StringUtil.implode(wheres, " and ");
		
		Set aux = loadVO(LabExternoLogIntegracaoVO.class, where);
		if(aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}
		else {
			return (LabExternoLogIntegracaoVO) aux.toArray()[0];
		}
	}

	private static String codigoNumerico(String valor) {
		// Converts, for example, " 12 " to "12" and null to the literal null; non-numeric input
		// throws NumberFormatException.
		return valor == null ? "null" : String.valueOf(Long.parseLong(valor.trim()));
	}

	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		// The second argument is compared with lae_codigo, the lab code. A lab with several log
		// rows therefore returns null instead of any one of them.
		String where = " where fil_codigo = " + codigoNumerico(filial) + " and lae_codigo = " + codigoNumerico(codigo);
		Set labExternos = loadVO(LabExternoLogIntegracaoVO.class, where); 
		if(labExternos == null || labExternos.size() == 0 || labExternos.size() > 1){
			return null;
		}
		else {
			return (AbstractThreadVO)labExternos.toArray()[0];
		}
	}

}

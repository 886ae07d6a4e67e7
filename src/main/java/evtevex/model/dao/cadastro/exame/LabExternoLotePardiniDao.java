/*
 * Queries the batch records held as LabExternoLotePardiniBean and LabExternoLotePardiniVO. Besides
 * the single-match lookups by column map or by filial and lab code, getTodosVO returns every batch
 * of one lab, and getLote picks a batch by its let_lote text. Numeric codes pass through
 * codigoNumerico before being concatenated into the where clause, and the batch text goes through
 * StringUtil.textoDBEscape.
 */
package evtevex.model.dao.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.exame.LabExternoLotePardiniBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.LabExternoLotePardiniVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LabExternoLotePardiniDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves{

	@Deprecated
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	public AbstractThreadBean getBean(Map<String, Object> chaves)
			throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		
		for (String chave : chaves.keySet()) {
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		String where = " where " + StringUtil.implode(wheres, " and ");
		
		Set aux = load(LabExternoLotePardiniBean.class, where);
		if(aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}
		else {
			return (LabExternoLotePardiniBean) aux.toArray()[0];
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
		
		Set aux = loadVO(LabExternoLotePardiniVO.class, where);
		if(aux == null || aux.size() == 0 || aux.size() > 1) {
			return null;
		}
		else {
			return (LabExternoLotePardiniVO) aux.toArray()[0];
		}
	}

	private static String codigoNumerico(String valor) {
		// Normalizes a numeric code for SQL: " 3" becomes "3", null becomes the literal null, and
		// non-numeric text throws NumberFormatException.
		return valor == null ? "null" : String.valueOf(Long.parseLong(valor.trim()));
	}

	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		String where = " where fil_codigo = " + codigoNumerico(filial) + " and lae_codigo = " + codigoNumerico(codigo);
		Set labExternos = loadVO(LabExternoLotePardiniVO.class, where); 
		// Several batches for the same lab make this return null; getTodosVO is the lookup that
		// handles more than one.
		if(labExternos == null || labExternos.size() == 0 || labExternos.size() > 1){
			return null;
		}
		else {
			return (AbstractThreadVO)labExternos.toArray()[0];
		}
	}

	public ArrayList<LabExternoLotePardiniVO> getTodosVO(String filial, String codigoLabExterno) throws ThreadDaoException {
		String where = " where fil_codigo = " + codigoNumerico(filial) + " and lae_codigo = " + codigoNumerico(codigoLabExterno);
		Set<LabExternoLotePardiniVO> lotes = loadVO(LabExternoLotePardiniVO.class, where); 
		// A null from loadVO is passed on as null. Otherwise the list follows the set's iteration
		// order, and an empty set gives an empty list.
		return lotes != null ? new ArrayList<LabExternoLotePardiniVO>(lotes) : null; 
	}
	
	public LabExternoLotePardiniVO getLote(String filial, String codigoLabExterno, String lote) throws ThreadDaoException {
		String where = " where fil_codigo = " + codigoNumerico(filial) + 
			" and lae_codigo = " + codigoNumerico(codigoLabExterno) + 
			" and let_lote = " + StringUtil.textoDBEscape(lote);
		Set<LabExternoLotePardiniVO> lotes = load(LabExternoLotePardiniVO.class, where); 
		// Any non-empty result is accepted. With one match that row is returned; with several, the
		// element the set yields first is returned, and the query does not define which one that
		// is.
		return lotes != null && lotes.size() > 0 ? (LabExternoLotePardiniVO)lotes.toArray()[0] : null; 
	}

}

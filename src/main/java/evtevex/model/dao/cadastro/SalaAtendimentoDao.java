/*
 * Looks up one service-room record, either as a full bean or as a lighter VO, by turning a
 * column-to-value key map into an SQL where clause whose conditions are joined with and. The
 * single-code overloads put the branch code and the room code into such a map and pass it to the
 * map-based versions. When no branch is given, they use Variaveis.filialPadrao.
 */
package evtevex.model.dao.cadastro;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.SalaAtendimentoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.SalaAtendimentoVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SalaAtendimentoDao extends AbstractThreadDao {
	

	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		Map<String, Object> chave = new HashMap<String, Object>();
		chave.put("fil_codigo", Variaveis.filialPadrao);
		chave.put("sal_codigo", codigo);
		return getBean(chave);
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		Map<String, Object> chave = new HashMap<String, Object>();
		chave.put("fil_codigo", Variaveis.filialPadrao);
		chave.put("sal_codigo", codigo);
		return getVO(chave);
	}

	public AbstractThreadVO getVO(Map<String,Object> chaves) throws ThreadDaoException{
		List<String> whe = new ArrayList<String>();
		// Entries with a null value are skipped, so a null room code matches on branch alone. Each
		// remaining entry becomes column=value, with the value formatted by getValorParaBanco.
		for(String cha : chaves.keySet())
			if(chaves.get(cha) != null)
				whe.add(cha + "=" + getValorParaBanco(chaves.get(cha)));

		String where = " where " + StringUtil.implode(whe, " and ");
		Set aux = this.load(SalaAtendimentoVO.class,where);
	
		// No match returns null. Several matches return the first element in the set's iteration
		// order, and no error is raised.
		if(aux == null || aux.size() == 0)return null;
		
		return (AbstractThreadVO)aux.toArray()[0];
	}
	
	public AbstractThreadBean getBean(Map<String,Object> chaves) throws ThreadDaoException{
		List<String> whe = new ArrayList<String>();
		for(String cha : chaves.keySet())
			if(chaves.get(cha) != null)
				whe.add(cha + "=" + getValorParaBanco(chaves.get(cha)));

		String where = " where " + StringUtil.implode(whe, " and ");
		Set aux = this.load(SalaAtendimentoBean.class,where);
	
		if(aux == null || aux.size() == 0)return null;
		
		return (AbstractThreadBean)aux.toArray()[0];
	}
	
	
	
	@Override
	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {
		Map<String, Object> chave = new HashMap<String, Object>(); 
		chave.put("fil_codigo", filial);
		chave.put("sal_codigo", codigo);
		return getVO(chave);
	}

	
	
}

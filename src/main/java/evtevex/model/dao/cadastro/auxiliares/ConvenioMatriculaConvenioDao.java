/*
 * Reads and writes convenio matricula records, as ConvenioMatriculaBean through the inherited load
 * and as ConvenioMatriculaVO through loadVO. Records can be found by branch plus con_codigo, or by
 * a map of column names to values. Every lookup returns null unless exactly one row matches. The
 * insert, update and delete overrides are live and simply forward to AbstractThreadDao.
 */
package evtevex.model.dao.cadastro.auxiliares;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.ConvenioMatriculaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioMatriculaVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Classe responsável por carregar, salvar e atualizar a matricula para o convenio.
 */
public class ConvenioMatriculaConvenioDao extends AbstractThreadDao {

	@Deprecated
	@Override
	public AbstractThreadBean getBean(String codigo) {
		return null;
	}
	
	/**
	 * Each map key is used verbatim as a column name and its value is converted by
	 * getValorParaBanco. The pairs are joined with " and " in keySet iteration order. For example,
	 * keys fil_codigo and con_codigo produce " where fil_codigo=<v1> and con_codigo=<v2>".
	 */
	public AbstractThreadBean getBean(Map<String ,Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();
		
		for (String chave : chaves.keySet() ) {
			wheres.add(chave+"="+this.getValorParaBanco(chaves.get(chave)));
		}
		
		Set aux = super.load(ConvenioMatriculaBean.class, " where "+StringUtil.implode(wheres, " and "));
			
		// A unique row is returned; a null, empty or multi-row result gives null.
		if (aux == null || aux.size() == 0 || aux.size() > 1)
			return null;

		return (ConvenioMatriculaBean) aux.toArray()[0];
	}
	
	public AbstractThreadBean getBean(String filial, String codigo) throws ThreadDaoException {
		
		// Same filter as getVO below, but loaded as a bean through load rather than loadVO.
		String where = " where fil_codigo = "+filial+" and con_codigo = "+StringUtil.textoDBEscape(codigo);
		Set matricula = super.load(ConvenioMatriculaBean.class, where);
				
		if (matricula == null || matricula.size() == 0 || matricula.size() > 1)
			return null;

		return (AbstractThreadBean) matricula.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {
		
		String where = " where fil_codigo = "+filial+" and con_codigo = "+StringUtil.textoDBEscape(codigo);
		Set matriculas = super.loadVO(ConvenioMatriculaVO.class, where);
				
		if (matriculas == null || matriculas.size() == 0 || matriculas.size() > 1)
			return null;

		return (AbstractThreadVO) matriculas.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		// Delegates with the default branch from Variaveis.filialPadrao.
		return getVO(Variaveis.filialPadrao, codigo);
	}

	/**
	 * The three write methods add no behaviour of their own; the parent's insert, update and
	 * delete do the work with the given filial.
	 */
	@Override
	public void delete(AbstractThreadBean bean, String filial) throws ThreadDaoException {
		super.delete(bean, filial);
	}

	@Override
	public void insert(AbstractThreadBean bean, String filial) throws ThreadDaoException {
		super.insert(bean, filial);
	}

	@Override
	public void update(AbstractThreadBean bean, String filial) throws IllegalArgumentException, ThreadDaoException, IllegalAccessException {
		super.update(bean, filial);
	};
}

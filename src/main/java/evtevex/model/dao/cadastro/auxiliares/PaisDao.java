/*
 * Loads PaisVO records of a branch by pai_codigo, or PaisBean records by a map of column names to
 * values, through the inherited loadVO and load. Each lookup returns null unless exactly one row
 * matches. The one-argument getVO fills in Variaveis.filialPadrao. The write overrides are marked
 * deprecated but still forward to AbstractThreadDao.
 */
package evtevex.model.dao.cadastro.auxiliares;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.PaisBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.PaisVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PaisDao extends AbstractThreadDao {

	@Deprecated
	@Override
	public AbstractThreadBean getBean(String codigo) {
		return null;
	}

	/**
	 * Each key is used as a column name and each value is converted by getValorParaBanco. The
	 * pairs are joined with " and " in keySet order.
	 */
	public AbstractThreadBean getBean(Map<String ,Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();

		for (String chave : chaves.keySet() ) {
			wheres.add(chave+"="+this.getValorParaBanco(chaves.get(chave)));
		}

		Set aux = super.load(PaisBean.class, " where "+StringUtil.implode(wheres, " and "));

		// Null, empty or multi-row results give null.
		if (aux == null || aux.size() == 0 || aux.size() > 1)
			return null;

		return (PaisBean) aux.toArray()[0];
	}

	@Deprecated
	public AbstractThreadBean getBean(String filial, String codigo) {
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {

		// codigo goes through StringUtil.textoDBEscape; filial is appended unchanged.
		String where = " where fil_codigo = " + filial + " and pai_codigo = " + StringUtil.textoDBEscape(codigo);

		Set paises = super.loadVO(PaisVO.class, where);

		if (paises == null || paises.size() == 0 || paises.size() > 1)
			return null;

		return (AbstractThreadVO) paises.toArray()[0];
	}
	
	/**
	 * nomePais is compared case-insensitively with ilike against pai_codigo, the same column getVO
	 * matches exactly, so "br" finds a row whose code is "BR".
	 */
	public PaisVO getPaisNome(String filial, String nomePais) throws ThreadDaoException {
		String where = " where fil_codigo = " + filial + " and pai_codigo ilike " + StringUtil.textoDBEscape(nomePais) + " ";
	
		Set paises = super.loadVO(PaisVO.class, where);
	
		if (paises == null || paises.size() == 0 || paises.size() > 1)
			return null;
	
		return (PaisVO) paises.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return getVO(Variaveis.filialPadrao, codigo);
	}

	/**
	 * Deprecated in annotation only: insert, update and delete still delegate to the parent and
	 * write to the database.
	 */
	@Override
	@Deprecated
	public void delete(AbstractThreadBean bean, String filial) throws ThreadDaoException {
		super.delete(bean, filial);
	}

	@Override
	@Deprecated
	public void insert(AbstractThreadBean bean, String filial) throws ThreadDaoException {
		super.insert(bean, filial);
	}

	@Override
	@Deprecated
	public void update(AbstractThreadBean bean, String filial) throws IllegalArgumentException, ThreadDaoException, IllegalAccessException {
		super.update(bean, filial);
	};
}

/*
 * Resolves categoria records of a branch through the inherited loadVO, either by cpl_codigo or by
 * a case-insensitive match on cpl_descricao. Both lookups return null unless exactly one row
 * matches. The single-argument getVO falls back to Variaveis.filialPadrao. Bean lookups and writes
 * are deprecated stubs that return null or do nothing.
 */
package evtevex.model.dao.cadastro.auxiliares;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.CategoriaProdutoVO;
import evtevex.util.StringUtil;

import java.util.Set;

public class CategoriaProdutoDao extends AbstractThreadDao {

	@Deprecated
	@Override
	public AbstractThreadBean getBean(String codigo) {
		return null;
	}
	
	@Deprecated
	public AbstractThreadBean getBean(String filial, String codigo) {
		return null;
	}
	
	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {

		// codigo is appended without escaping or quotes, so it has to be a literal the database
		// accepts as is, such as 12.
		String where = " where fil_codigo = " + filial + " and cpl_codigo = " + codigo;

		Set categorias = super.loadVO(CategoriaProdutoVO.class, where);

		// Null, empty or multi-row results all map to null; only a unique match is returned.
		if (categorias == null || categorias.size() == 0 || categorias.size() > 1)
			return null;

		return (AbstractThreadVO) categorias.toArray()[0];
	}
	
	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		// Same lookup as above, with the branch taken from Variaveis.filialPadrao.
		return getVO(Variaveis.filialPadrao, codigo);
	}

	@Deprecated @Override
	public void delete(AbstractThreadBean bean, String filial) {}

	@Deprecated @Override
	public void insert(AbstractThreadBean bean, String filial) {}

	@Deprecated @Override
	public void update(AbstractThreadBean bean, String filial) {	}

	public CategoriaProdutoVO getDescricaoCategoria(String filial, String descricaoCategoria) throws ThreadDaoException {
		
		// The description goes through StringUtil.textoDBEscape and is compared with ilike, so
		// case is ignored and % or _ act as wildcards.
		String where = " where fil_codigo = " + filial + " and cpl_descricao ilike " + StringUtil.textoDBEscape(descricaoCategoria) + " ";
		
		Set categorias = super.loadVO(CategoriaProdutoVO.class, where);
		
		if (categorias == null || categorias.size() == 0 || categorias.size() > 1)
			return null;
		
		return (CategoriaProdutoVO) categorias.toArray()[0];
	}
}

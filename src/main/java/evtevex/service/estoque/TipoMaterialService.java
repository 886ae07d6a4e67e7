/*
 * Looks up material types by casting the inherited dao field to the TipoMaterialDao set in the
 * constructor and calling its getBean, by code alone or by branch and code. The insert, update and
 * delete overrides do nothing, and the load, VO and search overrides return null.
 */
package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.dao.estoque.TipoMaterialDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class TipoMaterialService extends AbstractThreadService {

	/**
	 * Both get methods cast dao to TipoMaterialDao, so it must stay the instance created here.
	 */
	public TipoMaterialService() {
		this.dao = new TipoMaterialDao();
	}
	
	public AbstractThreadBean get(String codigo) throws Exception {
		return ((TipoMaterialDao) this.dao).getBean(codigo);
	}

	/**
	 * The same lookup, narrowed to the given branch.
	 */
	public AbstractThreadBean get(String filial, String codigo) throws Exception {
		return ((TipoMaterialDao) this.dao).getBean(filial, codigo);
	}

	/**
	 * @deprecated Usar o getBean
	 */
	@Deprecated
	public AbstractThreadBean getVO(String codigo) throws Exception {return null;

	}
	
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

	}

	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

	}

	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

	}

	@Deprecated
	public Set load() throws Exception {return null;

	}

	@Deprecated
	public Set load(String where) throws Exception {return null;

	}

	/**
	 * @deprecated somente o VO serve
	 */
	@Deprecated
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}

	/**
	 * @deprecated somente o VO serve
	 */
	@Deprecated
	public Set loadVO() throws Exception {
		return null;
	}

	/**
	 * @deprecated somente o VO serve
	 */
	@Deprecated
	public Set loadVO(String where) throws Exception {
		return null;

	}

}

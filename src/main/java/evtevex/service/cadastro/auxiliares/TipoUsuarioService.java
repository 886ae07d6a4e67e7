/*
 * Routes user-type records to a TipoUsuarioDao: writes go through only when the bean is a
 * TipoUsuarioBean, and then pass the bean with the default filial. load(where) and loadVO(where)
 * return beans or VOs for the same where text. The no-argument loads, get, getVO and pesquisaVO
 * return null.
 */
package evtevex.service.cadastro.auxiliares;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.configuracao.TipoUsuarioBean;
import evtevex.model.dao.cadastro.auxiliares.TipoUsuarioDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.TipoUsuarioVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class TipoUsuarioService extends AbstractThreadService {
	
	public TipoUsuarioService() { dao = new TipoUsuarioDao(); }
	
	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		// Other bean types are skipped with no error; codigo and filiais are not used in any write
		// here.
		if (bean instanceof TipoUsuarioBean) {
			dao.insert(bean, filialPadrao);
		}
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean instanceof TipoUsuarioBean) {
			dao.update(bean, filialPadrao);
		}
		
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean instanceof TipoUsuarioBean) {
			dao.delete(bean, filialPadrao);
		}
		
	}

	/**
	 * Returns TipoUsuarioBean instances, while loadVO below returns TipoUsuarioVO instances for
	 * the same where text.
	 */
	@Override
	public Set load(String where) throws Exception {
		return dao.load(TipoUsuarioBean.class, where);
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return dao.loadVO(TipoUsuarioVO.class, where);
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean,
			String titulo, boolean mostrarCadastro) {
		return null;
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception { return null; }

	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception { return null; }

	@Override
	public Set load() throws Exception { return null; }

	@Override
	public Set loadVO() throws Exception { return null; }

}

/*
 * Routes user-message records to a UsuarioMensagemDao: insert, update and delete act only on a
 * UsuarioMensagemBean and pass it with the default filial. loadVO(where) reads VOs through the DAO
 * instance, while load(where) calls UsuarioMensagemDao.load statically without using the dao
 * field. get, getVO, pesquisaVO and the no-argument loads return null.
 */
package evtevex.service.cadastro.auxiliares;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.configuracao.UsuarioMensagemBean;
import evtevex.model.dao.cadastro.auxiliares.UsuarioMensagemDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioMensagemVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class UsuarioMensagemService extends AbstractThreadService {
	
	/**
	 * The write methods and loadVO cast dao to UsuarioMensagemDao, so the field must keep this
	 * type.
	 */
	public UsuarioMensagemService() { dao = new UsuarioMensagemDao(); }

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		// Non-matching beans are skipped without error; codigo and filiais are not used.
		if (bean instanceof UsuarioMensagemBean) {
			((UsuarioMensagemDao) dao).insert(bean, filialPadrao);
		}
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean instanceof UsuarioMensagemBean) {
			((UsuarioMensagemDao) dao).update(bean, filialPadrao);
		}
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean instanceof UsuarioMensagemBean) {
			((UsuarioMensagemDao) dao).delete(bean, filialPadrao);
		}
	}

	@Override
	public Set load(String where) throws Exception {
		// A static call on the DAO class, so this result does not depend on the dao field set in
		// the constructor.
		return UsuarioMensagemDao.load(UsuarioMensagemBean.class, where);
	}

	@Override
	public Set loadVO(String where) throws Exception {
		// Returns UsuarioMensagemVO instances for the given where text, while load above returns
		// beans.
		return ((UsuarioMensagemDao) dao).loadVO(UsuarioMensagemVO.class, where);
	}

	@Override
	@Deprecated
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

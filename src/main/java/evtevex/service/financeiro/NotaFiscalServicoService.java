/*
 * Sends insert, update and delete of NotaFiscalServicoBean to the DAO created in the constructor,
 * after rejecting any other bean type with a plain Exception. Only load(where) and getBean(chaves)
 * read data. The other read methods return null without touching the DAO.
 */
package evtevex.service.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.NotaFiscalServicoBean;
import evtevex.model.dao.financeiro.NotaFiscalServicoDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Map;
import java.util.Set;

public class NotaFiscalServicoService extends AbstractThreadService {
	
	public NotaFiscalServicoService() {
		// Every DAO call in this class goes through this field, and the cast in getBean depends on
		// it keeping this type.
		dao = new NotaFiscalServicoDao();
	}
	
	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao,
			String filiais) throws Exception {
		// The write methods ignore codigo and filiais; only filialPadrao reaches the DAO.
		if (!(bean instanceof NotaFiscalServicoBean)){
			throw new Exception("Tipo recebido é inválido");
		}
		dao.delete(bean, filialPadrao);
	}

	@Override
	@Deprecated
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Override
	@Deprecated
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao,
			String filiais) throws Exception {
		if (!(bean instanceof NotaFiscalServicoBean)){
			throw new Exception("Tipo recebido é inválido");
		}
		try {
			dao.insert(bean, filialPadrao);
		} catch (ThreadDaoException e) {
			throw new Exception(e.getMessage());
		}
	}

	@Override
	@Deprecated
	public Set load() throws Exception {
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		return dao.load(evtevex.model.bean.financeiro.NotaFiscalServicoBean.class,where);
	}

	@Override
	@Deprecated
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	@Deprecated
	public Set loadVO(String where) throws Exception {
		return null;
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao,
			String filiais) throws Exception {
		if (!(bean instanceof NotaFiscalServicoBean)){
			throw new Exception("Tipo recebido é inválido");
		}
		dao.update(bean, filialPadrao);
	}

	public AbstractThreadBean getBean(Map<String,Object> chaves) throws ThreadDaoException{
		return ((NotaFiscalServicoDao)dao).getBean(chaves);
	}

}

/*
 * Read-only service for the traceability log. Only load(String) reaches the DAO, loading
 * traceability beans by the given text; insert, update and delete do nothing and the other getters
 * and loaders return null.
 */
package evtevex.service.log;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.log.LogRastreabilidadeBean;
import evtevex.model.dao.log.LogRastreabilidadeDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class LogRastreabilidadeService extends AbstractThreadService {

	public LogRastreabilidadeService() {
		// The inherited dao field is set here, and load(String) is the only method that uses it.
		this.dao = new LogRastreabilidadeDao();
	}

	@Override
	public void insert(AbstractThreadBean bean, Object owner, String filial, String filialJanela) throws Exception{
	}

	@Override
	public void update(AbstractThreadBean bean, Object owner, String usuario, String usuarioJanela) throws Exception{
	}

	@Override
	public void delete(AbstractThreadBean bean, Object owner, String usuario, String usuarioJanela) throws Exception{
	}

	@Override
	public AbstractThreadBean get(String chave) throws Exception{
		return null;
	}

	@Override
	public AbstractThreadBean getVO(String chave) throws Exception{
		return null;
	}

	@Override
	public Set load() throws Exception{
		return null;
	}

	@Override
	public Set load(String order) throws Exception{
		// The text is passed to the DAO unchanged with the bean class, and the DAO result is
		// returned as is.
		return dao.load(LogRastreabilidadeBean.class, order);
	}

	@Override
	public Set loadVO() throws Exception{
		return null;
	}

	@Override
	public Set loadVO(String where) throws Exception{
		return null;
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object o, AbstractThreadVO vo, String txt, boolean txt2) {
		return null;
	}

}

/*
 * Service for ConversaoUnidadeBean records that passes insert, update and delete to a
 * ConversaoUnidadeDao created in the constructor, forwarding only the bean and the filial
 * argument. Only the filtered loads query anything: bean rows come from the static
 * AbstractThreadDao.load and VO rows from the instance dao, while the single-record lookups, the
 * unfiltered loads and pesquisaVO return null.
 */
package evtevex.service.cadastro.material;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.material.ConversaoUnidadeBean;
import evtevex.model.dao.cadastro.material.ConversaoUnidadeDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.material.ConversaoUnidadeVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class ConversaoUnidadeService extends AbstractThreadService {

	public ConversaoUnidadeService() {
		dao = new ConversaoUnidadeDao();
	}

	@Override
	public void insert(AbstractThreadBean o, Object codigoOriginal, String filial, String todosFiliais) throws Exception {
		// A bean of any other type is skipped without an exception, so a wrong type gives no write
		// and no error; update and delete below behave the same way.
		if (o instanceof ConversaoUnidadeBean) {
			dao.insert(o, filial);
		}
	}

	@Override
	public void update(AbstractThreadBean o, Object codigoOriginal, String filial, String todosFiliais) throws Exception {
		if (o instanceof ConversaoUnidadeBean) {
			dao.update(o, filial);
		}
	}

	@Override
	public void delete(AbstractThreadBean o, Object objeto, String filial, String todosFiliais) throws Exception {
		if (o instanceof ConversaoUnidadeBean) {
			dao.delete(o, filial);
		}
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	@Override
	public Set load() throws Exception {
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		// Bean rows come from the static AbstractThreadDao.load with the bean class, while
		// loadVO(String) below uses the dao instance instead.
		return AbstractThreadDao.load(ConversaoUnidadeBean.class, where);
	}

	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return dao.loadVO(ConversaoUnidadeVO.class, where);
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object componenteInvocador, AbstractThreadVO vo, String descricaoTela, boolean incluirCadastro) {
		return null;
	}
}

/*
 * Web settings of a branch, held as FilialWebBean and FilialWebVO, are stored through a
 * FilialWebDao that the constructor places in the inherited dao field. Insert, update and delete
 * hand a FilialWebBean and the branch code to that DAO and silently skip any other bean type.
 * Filtered loads return beans through the static AbstractThreadDao.load and view objects through
 * the DAO. The unfiltered loads, get, getVO and pesquisaVO return null.
 */
package evtevex.service.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.FilialWebBean;
import evtevex.model.dao.cadastro.FilialWebDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.FilialWebVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class FilialWebService extends AbstractThreadService {

	public FilialWebService() {
		this.dao = new FilialWebDao();
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
		if (bean instanceof FilialWebBean) {
			this.dao.delete(bean, filial);
		}
	}

	@Override
	public Set load() throws Exception {
		return null;
	}
	
	@Override
	public Set load(String where) throws Exception {
		return AbstractThreadDao.load(FilialWebBean.class, where);
	}

	@Override
	public Set loadVO() throws Exception {
		return null;
	}
	
	@Override
	public Set loadVO(String where) throws Exception {
		return this.dao.loadVO(FilialWebVO.class, where);
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
		if (bean instanceof FilialWebBean) {
			this.dao.insert(bean, filial);
		}
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
		if (bean instanceof FilialWebBean) {
			this.dao.update(bean, filial);
		}
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO vo, String titulo, boolean mostrarCadastro) {
		return null;
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}
}

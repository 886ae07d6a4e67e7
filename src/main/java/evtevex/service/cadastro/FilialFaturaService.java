/*
 * Branch billing records, held as FilialFaturaBean and FilialFaturaVO, are persisted through a
 * FilialFaturaDao that the constructor stores in the inherited dao field. Insert, update and
 * delete forward the bean and the branch code to that DAO only when the bean is a
 * FilialFaturaBean, and otherwise return silently. The codigo and filiais arguments are ignored.
 * Loading works only with a where clause: beans come from the static AbstractThreadDao.load and
 * view objects from the DAO instance.
 */
package evtevex.service.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.convenio.FilialFaturaBean;
import evtevex.model.dao.cadastro.FilialFaturaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.FilialFaturaVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class FilialFaturaService extends AbstractThreadService {

	public FilialFaturaService() {
		this.dao = new FilialFaturaDao();
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
		if (bean instanceof FilialFaturaBean) {
			this.dao.delete(bean, filial);
		}
	}

	@Override
	public Set load() throws Exception {
		return null;
	}
	
	@Override
	public Set load(String where) throws Exception {
		return AbstractThreadDao.load(FilialFaturaBean.class, where);
	}

	@Override
	public Set loadVO() throws Exception {
		return null;
	}
	
	@Override
	public Set loadVO(String where) throws Exception {
		return this.dao.loadVO(FilialFaturaVO.class, where);
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
		if (bean instanceof FilialFaturaBean) {
			this.dao.insert(bean, filial);
		}
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
		if (bean instanceof FilialFaturaBean) {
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

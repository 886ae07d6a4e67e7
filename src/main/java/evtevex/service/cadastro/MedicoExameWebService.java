/*
 * Routes MedicoExameWebBean writes and where-clause loads to a MedicoExameWebDao that the
 * constructor stores in the inherited dao field. Writes pass the bean and filialPadrao through
 * only when the type matches, and codigo and filiais are ignored. Only the two where-clause loads
 * return data; the other lookups and pesquisaVO return null.
 */
package evtevex.service.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.MedicoExameWebBean;
import evtevex.model.dao.cadastro.MedicoExameWebDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.MedicoExameWebVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class MedicoExameWebService extends AbstractThreadService {

	public MedicoExameWebService() {
		dao = new MedicoExameWebDao();
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		// A bean of any other type is skipped without error, so a mismatched call returns normally
		// and writes nothing.
		if (bean instanceof MedicoExameWebBean) {
			dao.insert(bean, filialPadrao);
		}
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean instanceof MedicoExameWebBean) {
			dao.update(bean, filialPadrao);
		}
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean instanceof MedicoExameWebBean) {
			dao.delete(bean, filialPadrao);
		}
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Override
	public Set load() throws Exception {
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		// Beans load through the static AbstractThreadDao.load keyed by bean class, while loadVO
		// below goes through the instance dao with the VO class.
		return AbstractThreadDao.load(MedicoExameWebBean.class, where);
	}

	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return dao.loadVO(MedicoExameWebVO.class, where);
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}
}

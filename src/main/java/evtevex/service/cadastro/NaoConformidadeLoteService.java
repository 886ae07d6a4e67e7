/*
 * Passes writes and VO reads for lot non-conformity records to a NaoConformidadeLoteDao held in
 * the inherited dao field. The reads that reach the DAO are getVO by code, loadVO by where clause,
 * and getVO or getVOs by key map. The bean loads, get(String), the argument-free loadVO and
 * pesquisaVO all return null.
 */
package evtevex.service.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.NaoConformidadeLoteBean;
import evtevex.model.dao.cadastro.NaoConformidadeLoteDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.NaoConformidadeLoteVO;
import evtevex.service.AbstractThreadService;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class NaoConformidadeLoteService extends AbstractThreadService {

	public NaoConformidadeLoteService() {
		dao = new NaoConformidadeLoteDao();
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean instanceof NaoConformidadeLoteBean) {
			dao.insert(bean, filialPadrao);
		}
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean instanceof NaoConformidadeLoteBean) {
			dao.update(bean, filialPadrao);
		}
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		// Delete also accepts a NaoConformidadeLoteVO, while insert and update skip anything but
		// the bean type without error.
		if (bean instanceof NaoConformidadeLoteBean || bean instanceof NaoConformidadeLoteVO) {
			dao.delete(bean, filialPadrao);
		}
	}

	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		return ((NaoConformidadeLoteDao) dao).getBean(chaves);
	}

	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		return ((NaoConformidadeLoteDao) dao).getVO(chaves);
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		// Unlike the String lookups in the other services, this one passes the code straight to
		// the DAO.
		return dao.getVO(codigo);
	}

	@Override
	public Set load() throws Exception {
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		return null;
	}

	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return dao.loadVO(NaoConformidadeLoteVO.class, where);
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}

	public Collection<? extends NaoConformidadeLoteVO> getVOs(Map<String, Object> chaves) throws ThreadDaoException {
		// Returns the DAO's collection of VOs for the key map, where getVO yields a single VO.
		return ((NaoConformidadeLoteDao) dao).getVOs(chaves);
	}
}

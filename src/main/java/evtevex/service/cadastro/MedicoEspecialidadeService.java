/*
 * Doctor specialty links are persisted through a MedicoEspecialidadeDao that the constructor
 * stores in the inherited dao field. Insert, update and delete hand a MedicoEspecialidadeBean and
 * the branch code to that DAO, and quietly skip any other bean type. The codigo and filiais
 * arguments are not used. Reads require a where clause: beans via the static
 * AbstractThreadDao.load, view objects via the DAO.
 */
package evtevex.service.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.MedicoEspecialidadeBean;
import evtevex.model.dao.cadastro.medico.MedicoEspecialidadeDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.MedicoEspecialidadeVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class MedicoEspecialidadeService extends AbstractThreadService {

	public MedicoEspecialidadeService() {
		this.dao = new MedicoEspecialidadeDao();
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
		if (bean instanceof MedicoEspecialidadeBean) {
			this.dao.delete(bean, filial);
		}
	}

	@Override
	public Set load() throws Exception {
		return null;
	}
	
	@Override
	public Set load(String where) throws Exception {
		return AbstractThreadDao.load(MedicoEspecialidadeBean.class, where);
	}

	@Override
	public Set loadVO() throws Exception {
		return null;
	}
	
	@Override
	public Set loadVO(String where) throws Exception {
		return this.dao.loadVO(MedicoEspecialidadeVO.class, where);
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
		if (bean instanceof MedicoEspecialidadeBean) {
			this.dao.insert(bean, filial);
		}
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
		if (bean instanceof MedicoEspecialidadeBean) {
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

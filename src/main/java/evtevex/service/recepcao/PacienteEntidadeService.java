/*
 * Sends PacienteEntidadeBean inserts, updates and deletes to PacienteEntidadeDao, each with
 * filialPadrao, and loads beans or VOs for a given where clause. An instanceof test before each
 * write means a null or differently typed bean is ignored silently. The remaining overrides (get,
 * getVO, pesquisaVO, load() and loadVO()) return null.
 */
package evtevex.service.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.recepcao.PacienteEntidadeBean;
import evtevex.model.dao.recepcao.PacienteEntidadeDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.PacienteEntidadeVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class PacienteEntidadeService extends AbstractThreadService {
	
	public PacienteEntidadeService() {
		super();
		// The writes and loadVO depend on this DAO instance.
		dao = new PacienteEntidadeDao();
	}

	@Override
	public void insert(AbstractThreadBean bean, Object objetoInserido, String filialPadrao, String filiaisLiberadas) throws Exception {
		// instanceof also rejects null. objetoInserido plays no part.
		if (bean instanceof PacienteEntidadeBean) {			
			dao.insert(bean, filialPadrao);
		}
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigoUsuario, String filialPadrao, String filiaisLiberadas) throws Exception {
		if (bean instanceof PacienteEntidadeBean) {
			dao.update(bean, filialPadrao);
		}
	}

	@Override
	public void delete(AbstractThreadBean bean, Object objetoInserido, String filialPadrao, String filiaisLiberadas) throws Exception {
		if (bean instanceof PacienteEntidadeBean) {
			// Like insert and update, a delete with the wrong bean type silently does nothing.
			dao.delete(bean, filialPadrao);
		}		
	}

	@Override
	public Set load(String where) throws Exception {
		// The where clause is passed unchanged to the static loader, together with the bean class.
		return AbstractThreadDao.load(PacienteEntidadeBean.class, where);
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return dao.loadVO(PacienteEntidadeVO.class, where);
	}
	
	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String compRetorno, boolean limitarResultado) {
		return null;
	}

	@Override
	public AbstractThreadBean get(String where) throws Exception {
		return null;
	}

	@Override
	public AbstractThreadBean getVO(String where) throws Exception {
		return null;
	}

	@Override
	public Set load() throws Exception {
		return null;
	}
	
	@Override
	public Set loadVO() throws Exception {
        return null;
    }
}

/*
 * Saves, changes and removes PacienteEntidadeDestinoBean records through
 * PacienteEntidadeDestinoDao, passing filialPadrao along, and loads beans or VOs matching a where
 * clause. Writes are guarded by an instanceof check, so null or a foreign bean type does nothing
 * and raises no error. get, getVO, pesquisaVO and the no-argument loads return null.
 */
package evtevex.service.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.recepcao.PacienteEntidadeDestinoBean;
import evtevex.model.dao.recepcao.PacienteEntidadeDestinoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.PacienteEntidadeDestinoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class PacienteEntidadeDestinoService extends AbstractThreadService {
	
	public PacienteEntidadeDestinoService() {
		super();
		// All writes and loadVO use this DAO instance.
		dao = new PacienteEntidadeDestinoDao();
	}

	@Override
	public void insert(AbstractThreadBean bean, Object objetoInserido, String filialPadrao, String filiaisLiberadas) throws Exception {
		// A null bean fails instanceof and is skipped. objetoInserido is not used.
		if (bean instanceof PacienteEntidadeDestinoBean) {			
			dao.insert(bean, filialPadrao);
		}
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigoUsuario, String filialPadrao, String filiaisLiberadas) throws Exception {
		if (bean instanceof PacienteEntidadeDestinoBean) {
			// codigoUsuario is not passed on; only the bean and filialPadrao reach the DAO.
			dao.update(bean, filialPadrao);
		}
	}

	@Override
	public void delete(AbstractThreadBean bean, Object objetoInserido, String filialPadrao, String filiaisLiberadas) throws Exception {
		if (bean instanceof PacienteEntidadeDestinoBean) {
			dao.delete(bean, filialPadrao);
		}		
	}

	@Override
	public Set load(String where) throws Exception {
		// Bean loading goes through the static AbstractThreadDao.load, and VO loading through the
		// dao instance.
		return AbstractThreadDao.load(PacienteEntidadeDestinoBean.class, where);
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return dao.loadVO(PacienteEntidadeDestinoVO.class, where);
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

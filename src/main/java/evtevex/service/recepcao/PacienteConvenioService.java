/*
 * Routes insert, update and delete of PacienteConvenioBean to PacienteConvenioDao, each scoped by
 * filialPadrao, and loads beans or VOs from a where clause. Each write first checks the bean's
 * type with instanceof, so null or a bean of another type is skipped silently. The no-argument
 * loads, get, getVO and pesquisaVO return null.
 */
package evtevex.service.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.recepcao.PacienteConvenioBean;
import evtevex.model.dao.recepcao.PacienteConvenioDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.PacienteConvenioVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class PacienteConvenioService extends AbstractThreadService {
	
	public PacienteConvenioService() {
		super();
		// The dao field gets its concrete type here, and every write and loadVO goes through it.
		dao = new PacienteConvenioDao();
	}

	@Override
	public void insert(AbstractThreadBean bean, Object objetoInserido, String filialPadrao, String filiaisLiberadas) throws Exception {
		// instanceof is false for null, so this check also guards against a null bean.
		// objetoInserido is not read.
		if (bean instanceof PacienteConvenioBean) {			
			dao.insert(bean, filialPadrao);
		}
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigoUsuario, String filialPadrao, String filiaisLiberadas) throws Exception {
		if (bean instanceof PacienteConvenioBean) {
			dao.update(bean, filialPadrao);
		}
	}

	@Override
	public void delete(AbstractThreadBean bean, Object objetoInserido, String filialPadrao, String filiaisLiberadas) throws Exception {
		if (bean instanceof PacienteConvenioBean) {
			dao.delete(bean, filialPadrao);
		}		
	}

	@Override
	public Set load(String where) throws Exception {
		// Beans are loaded through the static AbstractThreadDao.load with the bean class, while
		// loadVO below uses the instance dao with the VO class.
		return AbstractThreadDao.load(PacienteConvenioBean.class, where);
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return dao.loadVO(PacienteConvenioVO.class, where);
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

package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.ExameEvtevexBean;
import evtevex.model.dao.cadastro.exame.ExameEvtevexDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameEvtevexVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class ExameEvtevexService extends AbstractThreadService {

	public ExameEvtevexService() {
		super();
		// Insert, update, delete and loadVO all go through this DAO instance.
		this.dao = new ExameEvtevexDao();
	}
	
	public void insert(AbstractThreadBean exameControle, Object obj, String filialPadrao, String filiais) throws Exception {
		// Only ExameEvtevexBean reaches the DAO. Null or any other type is ignored with no
		// exception, and obj and filiais are never read.
		if (exameControle instanceof ExameEvtevexBean) {
			//Vinc do sistema
			dao.insert(exameControle, filialPadrao);
		}
	}
	
	public void update(AbstractThreadBean exameControle, Object obj, String filialPadrao, String filiais) throws Exception {
		if (exameControle instanceof ExameEvtevexBean) {
			//Vinc do sistema
			dao.update(exameControle, filialPadrao);
		}
	}
	
	public void delete(AbstractThreadBean exameControle, Object obj, String filialPadrao, String filiais) throws Exception {
		if (exameControle instanceof ExameEvtevexBean) {
			//Vinc do sistema
			dao.delete(exameControle, filialPadrao);
		}
	}

	/**
	 * Returns null rather than an empty set.
	 */
	public Set load() throws Exception {
		return null;
	}
	
	public Set load(String where) throws Exception {
		// Bean rows come from the static loader, not this.dao. The where string is passed on
		// unchanged.
		return AbstractThreadDao.load(ExameEvtevexBean.class,where);
	}

	public Set loadVO() throws Exception {
		return null;
	}

	public Set loadVO(String where) throws Exception {
		// VO rows use the instance DAO with ExameEvtevexVO as the target class.
		return dao.loadVO(ExameEvtevexVO.class,where);
	}

	//Metodos necessarios, mas que nunca serao utilizados aqui
	public AbstractThreadBean get(String cod) throws Exception {
		return null;
	}

	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO filtro, String path, boolean uteis) {
		return null;
	}

	public AbstractThreadBean getVO(String cod) throws Exception {
		return null;
	}


}

/*
 * Persistence service for exam-report history. It guards insert, update and delete so that only
 * ExameRequisicaoHistoricoLaudoBean instances reach ExameRequisicaoHistoricoLaudoDao, and it
 * passes the default branch with each. Filtered loads return beans through the static
 * AbstractThreadDao.load or VOs through the instance DAO's loadVO.
 */
package evtevex.service.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.recepcao.ExameRequisicaoHistoricoLaudoBean;
import evtevex.model.dao.recepcao.ExameRequisicaoHistoricoLaudoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.ExameRequisicaoHistoricoLaudoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class ExameRequisicaoHistoricoLaudoService extends AbstractThreadService {

	public ExameRequisicaoHistoricoLaudoService() {
		super();
		// The type stored here is the DAO that update, delete and loadVO reach through the
		// inherited field.
		this.dao = new ExameRequisicaoHistoricoLaudoDao();
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo,
			String filialPadrao, String filiais) throws Exception {
		// Beans of other types and null are skipped without an error, so a caller that passes the
		// wrong type sees a silent no-op.
		if(bean instanceof ExameRequisicaoHistoricoLaudoBean){
			dao.insert(bean, filialPadrao);			
		}
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo,
			String filialPadrao, String filiais) throws Exception {
		if(bean instanceof ExameRequisicaoHistoricoLaudoBean){
			dao.update(bean, filialPadrao);			
		}
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo,
			String filialPadrao, String filiais) throws Exception {
		if(bean instanceof ExameRequisicaoHistoricoLaudoBean){
			dao.delete(bean, filialPadrao);			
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
		// The bean class tells the static loader what to build from the rows that match where.
		return AbstractThreadDao.load(ExameRequisicaoHistoricoLaudoBean.class, where);
	}

	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	public Set loadVO(String where) throws Exception {
		// The same where text as load, but the instance DAO returns
		// ExameRequisicaoHistoricoLaudoVO objects.
		return dao.loadVO(ExameRequisicaoHistoricoLaudoVO.class, where);
	}
	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO vo, String titulo, boolean bSelectMode){return null;}
	
	
	
}

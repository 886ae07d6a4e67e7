/*
 * Persistence service for raw exam-request data. Insert, update and delete forward any
 * AbstractThreadBean, together with the default branch, to ExameRequisicaoDadosBrutosDao without
 * checking its type first. The filtered bean load goes through AbstractThreadDao.load, and a
 * two-argument insert overload lets callers leave out codigo and filiais.
 */
package evtevex.service.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.recepcao.ExameRequisicaoDadosBrutosBean;
import evtevex.model.dao.recepcao.ExameRequisicaoDadosBrutosDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class ExameRequisicaoDadosBrutosService  extends AbstractThreadService {

	public ExameRequisicaoDadosBrutosService() {
		super();
		this.dao = new ExameRequisicaoDadosBrutosDao();
	}
	
	@Override
	public void insert(AbstractThreadBean newBean, Object codigo, String filialPadrao ,String filiais) throws Exception {
		// There is no instanceof check here, so a bean of any type reaches the DAO, and what the
		// DAO does with it decides the result.
		dao.insert(newBean, filialPadrao);
	}

	/**
	 * Has the same effect as the four-argument insert, for callers that have no codigo or filiais
	 * to pass.
	 */
	public void insert(AbstractThreadBean newBean, String filialPadrao) throws Exception {
		dao.insert(newBean, filialPadrao);
	}
	@Override
	public void update(AbstractThreadBean newBean, Object codigo, String filialPadrao ,String filiais) throws Exception {
		dao.update(newBean, filialPadrao);
	}

	@Override
	public void delete(AbstractThreadBean newBean, Object codigo, String filialPadrao ,String filiais) throws Exception {
		dao.delete(newBean, filialPadrao);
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
		// The where clause is forwarded unchanged to the static loader together with the bean
		// class.
		return AbstractThreadDao.load(ExameRequisicaoDadosBrutosBean.class, where);
	}

	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return null;
	}
	
	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO vo, String titulo, boolean bSelectMode){return null;}

}

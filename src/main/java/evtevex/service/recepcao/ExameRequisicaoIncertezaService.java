/*
 * Persistence service for exam-request uncertainty data, which forwards beans to
 * ExameRequisicaoIncertezaDao with the default branch and checks no types. Two insert paths exist:
 * the overridden one adds the bean directly, while the two-argument overload deletes the bean's
 * record first and then inserts it, replacing what was stored. Filtered bean loads go through
 * AbstractThreadDao.load.
 */
package evtevex.service.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.recepcao.ExameRequisicaoIncertezaBean;
import evtevex.model.dao.recepcao.ExameRequisicaoIncertezaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class ExameRequisicaoIncertezaService  extends AbstractThreadService {

	public ExameRequisicaoIncertezaService() {
		super();
		this.dao = new ExameRequisicaoIncertezaDao();
	}
	
	@Override
	public void insert(AbstractThreadBean newBean, Object codigo, String filialPadrao ,String filiais) throws Exception {
		// Plain insert with no delete first, unlike the two-argument overload below.
		dao.insert(newBean, filialPadrao);
	}
	
	/**
	 * Runs delete and then insert with the same bean and branch, so the stored record is replaced.
	 * If insert throws after delete has run, this method does not undo the delete.
	 */
	public void insert(AbstractThreadBean newBean, String filialPadrao) throws Exception {
		dao.delete(newBean, filialPadrao);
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
		// The where clause is forwarded unchanged with the bean class to the static loader.
		return AbstractThreadDao.load(ExameRequisicaoIncertezaBean.class, where);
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

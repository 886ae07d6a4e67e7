/*
 * Reads and writes situation grouping records through an AgrupaSituacaoDao that the constructor
 * stores in the inherited dao field. Insert, update and delete pass the bean and filialPadrao to
 * that DAO only when the bean is an AgrupaSituacaoBean. Loads by SQL condition return beans from
 * the static AbstractThreadDao.load and VOs from the instance DAO.
 */
package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.AgrupaSituacaoBean;
import evtevex.model.dao.cadastro.exame.AgrupaSituacaoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.AgrupaSituacaoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class AgrupaSituacaoService extends AbstractThreadService {

	public AgrupaSituacaoService() {
		super();
		// Every write and the VO load go through this instance, so it must be set before any of
		// them runs.
		this.dao = new AgrupaSituacaoDao();
	}
	
	public void insert(AbstractThreadBean agrupaConvenio, Object object, String filialPadrao, String filiais) throws Exception {
		// Null or a bean of another type fails this test, and the call returns with no error and
		// no DAO access.
		if (agrupaConvenio instanceof AgrupaSituacaoBean)
			dao.insert(agrupaConvenio, filialPadrao);
	}
	
	public void update(AbstractThreadBean agrupaConvenio, Object object, String filialPadrao, String filiais) throws Exception {
		if (agrupaConvenio instanceof AgrupaSituacaoBean)
			dao.update(agrupaConvenio, filialPadrao);
	}
	
	public void delete(AbstractThreadBean agrupaConvenio, Object object, String filialPadrao, String filiais) throws Exception {
		if (agrupaConvenio instanceof AgrupaSituacaoBean)
			dao.delete(agrupaConvenio, filialPadrao);
	}

	/**
	 * Without a condition this returns null, not an empty set, as do get, getVO and pesquisaVO
	 * below, so callers must test the result before using it.
	 */
	public Set load() throws Exception {
		return null;
	}
	
	public Set load(String where) throws Exception {
		return AbstractThreadDao.load(AgrupaSituacaoBean.class,where);
	}

	public Set loadVO() throws Exception {
		return null;
	}

	public Set loadVO(String where) throws Exception {
		return this.dao.loadVO(AgrupaSituacaoVO.class,where);
	}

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

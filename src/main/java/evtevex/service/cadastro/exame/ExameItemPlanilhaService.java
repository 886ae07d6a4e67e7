/*
 * Keeps the link between ExameItemPlanilhaBean records and exams by delegating to an
 * ExameItemPlanilhaDao that the constructor stores in the inherited dao field. Insert, update and
 * delete act only on an ExameItemPlanilhaBean and pass filialPadrao along with it. Queries by SQL
 * condition return ExameItemPlanilhaBean sets through the static AbstractThreadDao.load or
 * ExameItemPlanilhaVO sets through the instance DAO.
 */
package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.ExameItemPlanilhaBean;
import evtevex.model.dao.cadastro.exame.ExameItemPlanilhaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameItemPlanilhaVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

/**
 * Serviço para o vínculo entre ExameItemPlanilhaBean e ExameBean
 */
public class ExameItemPlanilhaService extends AbstractThreadService {

	public ExameItemPlanilhaService() {
		super();
		this.dao = new ExameItemPlanilhaDao();
	}
	
	public void insert(AbstractThreadBean exameItem, Object obj, String filialPadrao, String filiais) throws Exception {
		// Any other type, including null, leaves the DAO untouched and raises nothing, so a wrong
		// call goes unreported.
		if (exameItem instanceof ExameItemPlanilhaBean) {
			//Vinc do sistema
			dao.insert(exameItem, filialPadrao);
		}
	}
	
	public void update(AbstractThreadBean exameItem, Object obj, String filialPadrao, String filiais) throws Exception {
		if (exameItem instanceof ExameItemPlanilhaBean) {
			//Vinc do sistema
			dao.update(exameItem, filialPadrao);
		}
	}
	
	public void delete(AbstractThreadBean exameItem, Object obj, String filialPadrao, String filiais) throws Exception {
		if (exameItem instanceof ExameItemPlanilhaBean) {
			//Vinc do sistema
			dao.delete(exameItem, filialPadrao);
		}
	}

	public Set load() throws Exception {
		return null;
	}
	
	public Set load(String where) throws Exception {
		return AbstractThreadDao.load(ExameItemPlanilhaBean.class,where);
	}

	public Set loadVO() throws Exception {
		return null;
	}

	/**
	 * The where text goes to the DAO as given, and this method adds no filter of its own.
	 */
	public Set loadVO(String where) throws Exception {
		return dao.loadVO(ExameItemPlanilhaVO.class,where);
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

/*
 * Keeps the link between ExameAlvaroBean records and exams, handing every persistence step to an
 * ExameAlvaroDao that the constructor puts in the inherited dao field. Each write checks the
 * runtime type first and then forwards the bean with filialPadrao. Reads take a SQL condition and
 * return either ExameAlvaroBean instances from the static AbstractThreadDao.load or ExameAlvaroVO
 * objects from the instance DAO.
 */
package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.ExameAlvaroBean;
import evtevex.model.dao.cadastro.exame.ExameAlvaroDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameAlvaroVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

/**
 * Serviço para o vínculo entre ExameAlvaroBean e ExameBean
 */
public class ExameAlvaroService extends AbstractThreadService {

	public ExameAlvaroService() {
		super();
		this.dao = new ExameAlvaroDao();
	}
	
	public void insert(AbstractThreadBean exameAlvaro, Object obj, String filialPadrao, String filiais) throws Exception {
		// A null or foreign bean is skipped without notice, so a caller gets no exception when it
		// passes the wrong type.
		if (exameAlvaro instanceof ExameAlvaroBean) {
			//Vinc do sistema
			dao.insert(exameAlvaro, filialPadrao);
		}
	}
	
	public void update(AbstractThreadBean exameAlvaro, Object obj, String filialPadrao, String filiais) throws Exception {
		if (exameAlvaro instanceof ExameAlvaroBean) {
			//Vinc do sistema
			dao.update(exameAlvaro, filialPadrao);
		}
	}
	
	public void delete(AbstractThreadBean exameAlvaro, Object obj, String filialPadrao, String filiais) throws Exception {
		if (exameAlvaro instanceof ExameAlvaroBean) {
			//Vinc do sistema
			dao.delete(exameAlvaro, filialPadrao);
		}
	}

	public Set load() throws Exception {
		return null;
	}
	
	/**
	 * Bean rows come from the shared static loader keyed on ExameAlvaroBean, not from the instance
	 * DAO.
	 */
	public Set load(String where) throws Exception {
		return AbstractThreadDao.load(ExameAlvaroBean.class,where);
	}

	public Set loadVO() throws Exception {
		return null;
	}

	public Set loadVO(String where) throws Exception {
		return dao.loadVO(ExameAlvaroVO.class,where);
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

/*
 * Handles MedicamentoPrincipio records through a MedicamentoPrincipioDao held in the inherited dao
 * field. Writes pass the bean and the filial to that DAO only after checking the bean type. Bean
 * sets come from the static AbstractThreadDao.load, and view-object sets come from the instance
 * dao.
 */
package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.MedicamentoPrincipioBean;
import evtevex.model.dao.cadastro.exame.MedicamentoPrincipioDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.MedicamentoPrincipioVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class MedicamentoPrincipioService extends AbstractThreadService {

	
	public MedicamentoPrincipioService(){
		// Every write and the loadVO call depend on this assignment to the inherited dao field.
		dao=new MedicamentoPrincipioDao();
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
	public void insert(AbstractThreadBean o, Object id, String filial,	String outrasFiliais) throws Exception {
		// A null bean or a bean of another type makes insert return without error, so nothing is
		// written and the caller cannot tell.
		if(!(o instanceof MedicamentoPrincipioBean)){
			return;
		}
		dao.insert(o,filial);
		
	}

	@Override
	public Set load() throws Exception {
		return null;
	}

	@Override
	public Set load(String filiais) throws Exception {
		// The filiais text goes straight to the static loader with the bean class, so its content
		// decides which rows come back.
		return AbstractThreadDao.load(MedicamentoPrincipioBean.class, filiais);
	}

	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	public Set loadVO(String filiais) throws Exception {
		// Uses the instance dao with MedicamentoPrincipioVO.class, unlike load, which calls the
		// static loader.
		return dao.loadVO(MedicamentoPrincipioVO.class, filiais);
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object parent, AbstractThreadVO vo,	String descricao, boolean chamarCadastro) {
		return null;
	}

	@Override
	public void update(AbstractThreadBean o, Object id, String filial,	String outrasFiliais) throws Exception {
		if(!(o instanceof MedicamentoPrincipioBean)){
			return;
		}
		// The update follows the same rule as insert: only a MedicamentoPrincipioBean reaches the
		// DAO, together with the filial.
		dao.update(o,filial);
		
	}

	@Override
	public void delete(AbstractThreadBean o, Object id, String filial,	String outrasFiliais) throws Exception {
		if(!(o instanceof MedicamentoPrincipioBean)){
			return;
		}
		dao.delete(o,filial);
		
	}

}

/*
 * Service for LoteApoio records that forwards insert, update, delete and filtered loads to a
 * LoteApoioDao with the bean and filial. Lookups, the search screen and both no-argument loads
 * return null.
 */
package evtevex.service.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.triagem.LoteApoioBean;
import evtevex.model.dao.triagem.LoteApoioDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.triagem.LoteApoioVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class LoteApoioService extends AbstractThreadService{
	
	public LoteApoioService() {
		dao = new LoteApoioDao();
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filial,
			String filiais) throws Exception {
		// A bean of another type, or null, is skipped with no error raised, and codigo is never
		// applied to the bean.
		if(bean instanceof LoteApoioBean)
			dao.insert(bean, filial);
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filial,
			String filiais) throws Exception {
		if(bean instanceof LoteApoioBean)
			dao.update(bean, filial);
		
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filial,
			String filiais) throws Exception {
		// The if guards only this dao call, just as in insert and update.
		if(bean instanceof LoteApoioBean)
		dao.delete(bean, filial);
		
	}

	@Override
	public Set load(String where) throws Exception {
		return dao.load(LoteApoioBean.class, where);
	}
	
	@Override
	public Set loadVO(String where) throws Exception {
		// The VO class is what makes the dao return LoteApoioVO objects instead of beans.
		return dao.loadVO(LoteApoioVO.class, where);
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean,String titulo, boolean mostrarCadastro) {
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

/*
 * Doctor and health plan TISS records go through a MedicoConvenioTissDao that the constructor
 * stores in the inherited dao field. Insert, update and delete pass a MedicoConvenioTissBean and
 * the branch code to the DAO, and a bean of any other type is ignored without an error. Filtered
 * loads read beans through the static AbstractThreadDao.load and view objects through the DAO
 * instance.
 */
package evtevex.service.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.MedicoConvenioTissBean;
import evtevex.model.dao.cadastro.medico.MedicoConvenioTissDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.MedicoConvenioTissVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class MedicoConvenioTissService extends AbstractThreadService {

	public MedicoConvenioTissService() {
		this.dao = new MedicoConvenioTissDao();
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
		if (bean instanceof MedicoConvenioTissBean) {
			this.dao.delete(bean, filial);
		}
	}

	@Override
	public Set load() throws Exception {
		return null;
	}
	
	@Override
	public Set load(String where) throws Exception {
		return AbstractThreadDao.load(MedicoConvenioTissBean.class, where);
	}

	@Override
	public Set loadVO() throws Exception {
		return null;
	}
	
	@Override
	public Set loadVO(String where) throws Exception {
		return this.dao.loadVO(MedicoConvenioTissVO.class, where);
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
		if (bean instanceof MedicoConvenioTissBean) {
			this.dao.insert(bean, filial);
		}
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
		if (bean instanceof MedicoConvenioTissBean) {
			this.dao.update(bean, filial);
		}
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO vo, String titulo, boolean mostrarCadastro) {
		return null;
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}
}

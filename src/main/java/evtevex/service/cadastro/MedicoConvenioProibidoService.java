/*
 * Records that pair a doctor with a forbidden health plan are persisted through a
 * MedicoConvenioProibidoDao that the constructor stores in the inherited dao field. Insert, update
 * and delete forward a MedicoConvenioProibidoBean and the branch code to that DAO, and return
 * without effect for any other bean type. Reads need a where clause: beans come from the static
 * AbstractThreadDao.load and view objects from the DAO instance.
 */
package evtevex.service.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.MedicoConvenioProibidoBean;
import evtevex.model.dao.cadastro.medico.MedicoConvenioProibidoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.MedicoConvenioProibidoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class MedicoConvenioProibidoService extends AbstractThreadService {

	public MedicoConvenioProibidoService() {
		this.dao = new MedicoConvenioProibidoDao();
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
		if (bean instanceof MedicoConvenioProibidoBean) {
			this.dao.delete(bean, filial);
		}
	}

	@Override
	public Set load() throws Exception {
		return null;
	}
	
	@Override
	public Set load(String where) throws Exception {
		return AbstractThreadDao.load(MedicoConvenioProibidoBean.class, where);
	}

	@Override
	public Set loadVO() throws Exception {
		return null;
	}
	
	@Override
	public Set loadVO(String where) throws Exception {
		return this.dao.loadVO(MedicoConvenioProibidoVO.class, where);
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
		if (bean instanceof MedicoConvenioProibidoBean) {
			this.dao.insert(bean, filial);
		}
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
		if (bean instanceof MedicoConvenioProibidoBean) {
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

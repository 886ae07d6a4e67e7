/*
 * Serves the doctor-destination relation by forwarding to a MedicoDestinoDao, which the
 * constructor creates and stores in the inherited dao field. Insert, update and delete pass a bean
 * on only when it is a MedicoDestinoBean. The two branch-based loads ask the DAO for beans or for
 * MedicoDestinoVO rows of the given branch. The remaining overrides return null.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.MedicoDestinoBean;
import evtevex.model.dao.cadastro.medico.MedicoDestinoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class MedicoDestinoService extends AbstractThreadService {

	/**
	 * Each instance gets its own DAO, and every forwarding method depends on this inherited field
	 * being set here.
	 */
	public MedicoDestinoService() {
		this.dao = new MedicoDestinoDao();
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean,
			String titulo, boolean mostrarCadastro) {
		return null;
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo,
			String filialPadrao, String filiaisCorporativo) throws Exception {
		// Any other bean type is ignored without an error, so nothing is written. The codigo and
		// filiaisCorporativo arguments are not used here or in update and delete.
		if (bean instanceof MedicoDestinoBean) {
			dao.insert(bean, filialPadrao);
		}
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo,
			String filialPadrao, String filiaisCorporativo) throws Exception {
		if (bean instanceof MedicoDestinoBean) {
			dao.update(bean, filialPadrao);
		}
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo,
			String filialPadrao, String filiaisCorporativo) throws Exception {
		if (bean instanceof MedicoDestinoBean) {
			dao.delete(bean, filialPadrao);
		}
	}

	/**
	 * Passes MedicoDestinoBean.class so the DAO knows which type to build, and returns its raw Set
	 * as is.
	 */
	@Override
	public Set load(String filialPadrao) throws Exception {
		return dao.load(MedicoDestinoBean.class, filialPadrao);
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Override
	public Set load() throws Exception {
		return null;
	}

	/**
	 * Works like load but asks the DAO for MedicoDestinoVO objects instead of beans.
	 */
	@Override
	public Set loadVO(String filialPadrao) throws Exception {
		return dao.loadVO(MedicoDestinoVO.class, filialPadrao);
	}

	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

}

/*
 * Connects delivery-deadline records to a PrazoEntregaDao stored in the inherited dao field.
 * Writes check that the bean is a PrazoEntregaBean and pass it with the filial. Sets of beans come
 * from the static AbstractThreadDao.load, and sets of view objects come from the instance dao. A
 * separate two-key getVO casts the dao to reach a lookup by branch and code.
 */
package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.PrazoEntregaBean;
import evtevex.model.dao.cadastro.exame.PrazoEntregaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.PrazoEntregaVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class PrazoEntregaService extends AbstractThreadService {

	public PrazoEntregaService() {
		// The cast in getVO(filial, codigo) is valid only because this constructor stores a
		// PrazoEntregaDao.
		dao = new PrazoEntregaDao();
	}

	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#get(java.lang.String)
	 */
	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#getVO(java.lang.String)
	 */
	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#insert(evtevex.model.AbstractThreadBean, java.lang.Object, java.lang.String, java.lang.String)
	 */
	@Override
	public void insert(AbstractThreadBean o, Object id, String filial,
			String outrasFiliais) throws Exception {
		// A wrong or null bean ends the call quietly, and no row is written.
		if (!(o instanceof PrazoEntregaBean)) {
			return;
		}

		// Only the bean and the filial are sent to the DAO.
		dao.insert(o, filial);
	}

	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#load()
	 */
	@Override
	public Set load() throws Exception {
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		// The where text is handed unchanged to the static loader, along with
		// PrazoEntregaBean.class.
		return AbstractThreadDao.load(PrazoEntregaBean.class, where);
	}

	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#loadVO()
	 */
	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#loadVO(java.lang.String)
	 */
	@Override
	public Set loadVO(String where) throws Exception {
		// View objects use the instance dao, typed by PrazoEntregaVO.class.
		return dao.loadVO(PrazoEntregaVO.class, where);
	}

	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#update(evtevex.model.AbstractThreadBean, java.lang.Object, java.lang.String, java.lang.String)
	 */
	@Override
	public void update(AbstractThreadBean o, Object id, String filial,
			String outrasFiliais) throws Exception {
		if (!(o instanceof PrazoEntregaBean)) {
			return;
		}

		// The update is guarded the same way as insert.
		dao.update(o, filial);
	}

	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#delete(evtevex.model.AbstractThreadBean, java.lang.Object, java.lang.String, java.lang.String)
	 */
	@Override
	public void delete(AbstractThreadBean o, Object id, String filial,
			String outrasFiliais) throws Exception {
		if (!(o instanceof PrazoEntregaBean)) {
			return;
		}

		// The same guard applies before deleting.
		dao.delete(o, filial);
	}

	/* (non-Javadoc)
	 * @see evtevex.service.AbstractThreadService#pesquisaVO(java.lang.Object, evtevex.model.vo.AbstractThreadVO, java.lang.String, boolean)
	 */
	@Override
	public AbstractThreadVO pesquisaVO(Object parent, AbstractThreadVO vo,
			String descricao, boolean chamarCadastro) {
		return null;
	}

	public AbstractThreadVO getVO(String filial, String codigo) throws Exception {
		// The branch comes first and the code second, the same order the DAO's two-argument getVO
		// takes.
		return ((PrazoEntregaDao)dao).getVO(filial, codigo);
	}
}

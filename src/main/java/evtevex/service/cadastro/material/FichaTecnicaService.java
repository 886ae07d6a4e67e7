/*
 * Service for FichaTecnicaBean records that casts its dao to FichaTecnicaDao for insert, update
 * and delete, passing on only the bean and the filial. None of the writes checks the bean type
 * before handing it to the dao. Reads are limited to the filtered bean load and
 * getMateriaisFilhos, which lists the child material rows of a parent material in a filial; the
 * other lookups, the VO loads and pesquisaVO return null, most of them marked @Deprecated.
 */
package evtevex.service.cadastro.material;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.material.FichaTecnicaBean;
import evtevex.model.dao.cadastro.material.FichaTecnicaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.ArrayList;
import java.util.Set;

public class FichaTecnicaService extends AbstractThreadService {

	public FichaTecnicaService() {
		super();
		dao = new FichaTecnicaDao();
	}

    /**
     * No instanceof check: any bean reaches the cast dao as is, and codigoOriginal and
     * filiaisAtuacao are ignored here and in insert and update.
     */
    @Override
    public void delete(AbstractThreadBean bean, Object codigoOriginal, String filial, String filiaisAtuacao) throws Exception {
        ((FichaTecnicaDao) dao).delete(bean, filial);
    }

    @Override
	@Deprecated
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	/**
	 * Declares ThreadDaoException rather than Exception, so callers handle the dao's own exception
	 * type.
	 */
	public ArrayList<FichaTecnicaBean> getMateriaisFilhos(String filial, String codigoMaterialPai) throws ThreadDaoException {
		return ((FichaTecnicaDao)dao).getMateriaisFilhos(filial, codigoMaterialPai);
	}

	@Override
	@Deprecated
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

    @Override
    public void insert(AbstractThreadBean bean, Object codigoOriginal, String filial, String filiaisAtuacao) throws Exception {
        ((FichaTecnicaDao) dao).insert(bean, filial);
    }

	@Override
	@Deprecated
	public Set load() throws Exception {
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		// The only load here that queries; loadVO(String) returns null, so callers needing rows
		// must use this bean form.
		return FichaTecnicaDao.load(FichaTecnicaBean.class, where);
	}

	@Override
	@Deprecated
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	@Deprecated
	public Set loadVO(String where) throws Exception {
		return null;
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object componenteInvocador, AbstractThreadVO bean, String descricaoTela, boolean incluirCadastro) {
		return null;
	}

    @Override
    public void update(AbstractThreadBean bean, Object codigoOriginal, String filial, String filiaisAtuacao) throws Exception {
        ((FichaTecnicaDao) dao).update(bean, filial);
    }


}

/*
 * Service for RequisicaoUsuarioBean records. It forwards insert, update, delete and filtered loads
 * to a RequisicaoUsuarioDao held in the inherited dao field. Only the WHERE-clause loads return
 * data; the search dialog, single-record lookups and unfiltered loads return null.
 */
package evtevex.service.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.recepcao.RequisicaoUsuarioBean;
import evtevex.model.dao.recepcao.RequisicaoUsuarioDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.RequisicaoUsuarioVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class RequisicaoUsuarioService extends AbstractThreadService {

    public RequisicaoUsuarioService() {
        dao = new RequisicaoUsuarioDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object key, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof RequisicaoUsuarioBean) {
            dao.insert(bean, filialPadrao);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object key, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof RequisicaoUsuarioBean) {
            dao.update(bean, filialPadrao);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object key, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof RequisicaoUsuarioBean) {
            dao.delete(bean, filialPadrao);
        }
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return null;
    }

    /**
     * Beans come from the static DAO helper by class and VOs from the instance DAO; both use the
     * caller's WHERE clause.
     */
    @Override
    public Set load(String where) throws Exception {
        return AbstractThreadDao.load(RequisicaoUsuarioBean.class, where);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(RequisicaoUsuarioVO.class, where);
    }

    @Override
    public AbstractThreadBean get(String cod) throws Exception {
        return null;
    }

    @Override
    public AbstractThreadBean getVO(String strcodigo) throws Exception {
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

/*
 * Forwards insert, update and delete of UsuarioCompromissoBean objects to a UsuarioCompromissoDao
 * created in the constructor, handing it only the bean and filialPadrao. Reads take two paths:
 * load(where) uses the static AbstractThreadDao.load with the bean class, while loadVO(where) uses
 * the instance DAO with the VO class. get, getVO, the unfiltered load and loadVO, and pesquisaVO
 * return null to their callers.
 */
package evtevex.service.configuracao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.configuracao.UsuarioCompromissoBean;
import evtevex.model.dao.cadastro.auxiliares.UsuarioCompromissoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioCompromissoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class UsuarioCompromissoService extends AbstractThreadService {

    public UsuarioCompromissoService() {
        dao = new UsuarioCompromissoDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // A bean of any other type is skipped without an exception, so a wrong argument leaves the
        // database untouched and the caller gets no signal; update and delete behave the same way.
        if (bean instanceof UsuarioCompromissoBean) {
            dao.insert(bean, filialPadrao);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof UsuarioCompromissoBean) {
            dao.update(bean, filialPadrao);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof UsuarioCompromissoBean) {
            dao.delete(bean, filialPadrao);
        }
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
    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set load(String where) throws Exception {
        return AbstractThreadDao.load(UsuarioCompromissoBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(UsuarioCompromissoVO.class, where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return null;
    }
}

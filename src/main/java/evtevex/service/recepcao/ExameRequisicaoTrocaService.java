/*
 * Hands ExameRequisicaoTrocaBean records to the ExameRequisicaoTrocaDao set in the constructor;
 * beans of other types, and null, are skipped without error. load(String) goes through the static
 * AbstractThreadDao.load with the bean class, and loadVO(String) goes through the dao instance
 * with the VO class. Both pass the where text unchanged. The single-code lookups, the search
 * dialog and the parameterless loads all return null.
 */
package evtevex.service.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.recepcao.ExameRequisicaoTrocaBean;
import evtevex.model.dao.recepcao.ExameRequisicaoTrocaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.ExameRequisicaoTrocaVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class ExameRequisicaoTrocaService extends AbstractThreadService {

    public ExameRequisicaoTrocaService() {
        dao = new ExameRequisicaoTrocaDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // The instanceof test rejects null as well as other bean types, so nothing is written and
        // no error is raised.
        if (bean instanceof ExameRequisicaoTrocaBean) {
            dao.insert(bean, filialPadrao);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof ExameRequisicaoTrocaBean) {
            dao.insert(bean, filialPadrao);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof ExameRequisicaoTrocaBean) {
            dao.insert(bean, filialPadrao);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set load(String where) throws Exception {
        return AbstractThreadDao.load(ExameRequisicaoTrocaBean.class, where);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(ExameRequisicaoTrocaVO.class, where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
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

    @Override
    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }
}

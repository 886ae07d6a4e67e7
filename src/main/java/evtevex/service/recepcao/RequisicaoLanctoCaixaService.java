/*
 * Handles cash-entry records tied to a requisition, using a RequisicaoLanctoCaixaDao held in the
 * inherited dao field. Only insert, delete and the extra getBeans lookup do any work. Update has
 * an empty body, and every read override and pesquisaVO return null. Insert and delete pass the
 * bean to the DAO without checking its type, and only the bean and colaborador are used.
 */
package evtevex.service.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.recepcao.RequisicaoLanctoCaixaBean;
import evtevex.model.dao.recepcao.RequisicaoLanctoCaixaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Map;
import java.util.Set;

public class RequisicaoLanctoCaixaService extends AbstractThreadService {
    
    public RequisicaoLanctoCaixaService() {
        dao = new RequisicaoLanctoCaixaDao();
    }
    
    /**
     * Casts the inherited dao back to its concrete type to reach getBeans; the cast holds because
     * the constructor puts a RequisicaoLanctoCaixaDao there.
     */
    public Set<RequisicaoLanctoCaixaBean> getBeans(Map<String, Object> chaves) throws ThreadDaoException {
        return ((RequisicaoLanctoCaixaDao) dao).getBeans(chaves);
    }
    
    @Override
    @Deprecated
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean exibirTodos) {
        return null;
    }

    @Override
    public void insert(AbstractThreadBean bean, Object object, String colaborador, String filial) throws Exception {
        dao.insert(bean, colaborador);
    }

    /**
     * Does nothing, so calling update leaves stored entries as they were and reports no error.
     */
    @Override
    @Deprecated
    public void update(AbstractThreadBean bean, Object object, String colaborador, String filial) throws Exception {}

    @Override
    public void delete(AbstractThreadBean bean, Object object, String colaborador, String filial) throws Exception {
        dao.delete(bean, colaborador);
    }

    @Override
    @Deprecated
    public AbstractThreadBean get(String Request) throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadBean getVO(String Request) throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public Set load() throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public Set load(String Request) throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public Set loadVO(String Request) throws Exception {
        return null;
    }
    
}

/*
 * Records a requisition's change-log entries through a RequisicaoLogDao in the inherited dao
 * field. insert needs a RequisicaoLogBean, takes the object argument as the log code and writes
 * the entry. When the change-reason type is "C", it also re-tags the bean "A" and passes it to
 * gravaAutoCopiaSemCommit. Reads use the static AbstractThreadDao.load or key-map lookups on the
 * DAO, and possuiLog checks whether any entry matches. Update and delete are empty, and the other
 * read overrides return null.
 */
package evtevex.service.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.recepcao.RequisicaoLogBean;
import evtevex.model.dao.recepcao.RequisicaoLogDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.RequisicaoLogVO;
import evtevex.service.AbstractThreadService;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class RequisicaoLogService extends AbstractThreadService {

    public RequisicaoLogService() {
        dao = new RequisicaoLogDao();
    }

    @Override
    @Deprecated
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean exibirTodos) {
        return null;
    }

    @Override
    public void insert(AbstractThreadBean bean, Object object, String colaborador, String filial) throws Exception {
        // A bean of the wrong type raises an exception before anything is written, where the
        // sibling services skip it without error.
        if (!(bean instanceof RequisicaoLogBean)) {
            throw new Exception("O tipo informado é inválido.");
        }

        RequisicaoLogBean auxBean = (RequisicaoLogBean) bean;
        // The object argument is cast to Integer, so any other non-null type throws
        // ClassCastException before the DAO is called.
        auxBean.setCodigoLog((Integer) object);

        // For example, type "c" or "C" (case is ignored) writes the entry first and only then
        // switches the bean to "A" for the copy, so the stored entry keeps "C". A null type or any
        // other type writes once.
        if (auxBean.getTipoMotivoAlteracao() != null && auxBean.getTipoMotivoAlteracao().equalsIgnoreCase("C")) {
            dao.insert(auxBean, colaborador);
            // The caller's bean stays set to "A" after this returns.
            auxBean.setTipoMotivoAlteracao("A");
            gravaAutoCopiaSemCommit(auxBean, INSERT, colaborador, filial);
        } else {
            dao.insert(auxBean, colaborador);
        }

    }

    @Override
    @Deprecated
    public void update(AbstractThreadBean bean, Object object, String colaborador, String filial) throws Exception {
    }

    @Override
    @Deprecated
    public void delete(AbstractThreadBean bean, Object object, String colaborador, String filial) throws Exception {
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
    public Set load(String Request) throws Exception {
        return AbstractThreadDao.load(RequisicaoLogBean.class, Request);
    }

    @Override
    public Set loadVO(String Request) throws Exception {
        // VO loading also goes through the static loader by class, not through the instance DAO.
        return AbstractThreadDao.load(RequisicaoLogVO.class, Request);
    }

    /**
     * Casts dao back to RequisicaoLogDao, which holds because the constructor puts one there; the
     * same holds for the other key-map lookups below.
     */
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        return ((RequisicaoLogDao) dao).getBean(chaves);
    }

    public AbstractThreadBean getVO(Map<String, Object> chaves) throws ThreadDaoException {
        return ((RequisicaoLogDao) dao).getVO(chaves);
    }

    public ArrayList<RequisicaoLogBean> getBeans(Map<String, Object> chaves) throws ThreadDaoException {
        return ((RequisicaoLogDao) dao).getBeans(chaves);
    }

    public boolean possuiLog(Map<String, Object> chaves) throws ThreadDaoException {
        // Runs the getBeans query twice, once for the null test and once for isEmpty, and is true
        // only when it returns at least one entry.
        return ((RequisicaoLogDao) dao).getBeans(chaves) != null && !((RequisicaoLogDao) dao).getBeans(chaves).isEmpty();
    }
}

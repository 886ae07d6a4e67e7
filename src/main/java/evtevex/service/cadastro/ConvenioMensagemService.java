/*
 * Thin service that saves, removes and queries convenio message rows through a ConvenioMensagemDao
 * set in the constructor. insert, update and delete pass the filialPadrao argument to the dao only
 * when the bean is a ConvenioMensagemBean and do nothing otherwise. Only the where-clause variants
 * of load and loadVO reach the database; the argument-free loads, get, getVO and pesquisaVO all
 * return null.
 */
package evtevex.service.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.convenio.ConvenioMensagemBean;
import evtevex.model.dao.cadastro.ConvenioMensagemDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioMensagemVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class ConvenioMensagemService extends AbstractThreadService {

    public ConvenioMensagemService() {
        dao = new ConvenioMensagemDao();
    }

    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return null;
    }

    /**
     * Returns null for any code; rows are reached only through load(String) or loadVO(String) with
     * a where clause.
     */
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    }

    /**
     * Any other bean type is silently skipped, so a wrong type causes neither an exception nor a
     * write.
     */
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof ConvenioMensagemBean) {
            dao.insert(bean, filialPadrao);
        }
    }

    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof ConvenioMensagemBean) {
            dao.update(bean, filialPadrao);
        }
    }

    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof ConvenioMensagemBean) {
            dao.delete(bean, filialPadrao);
        }
    }

    public Set load() throws Exception {
        return null;
    }

    public Set load(String where) throws Exception {
        return dao.load(ConvenioMensagemBean.class, where);
    }

    public Set loadVO() throws Exception {
        return null;
    }

    public Set loadVO(String where) throws Exception {
        return dao.loadVO(ConvenioMensagemVO.class, where);
    }
}

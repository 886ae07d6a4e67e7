/*
 * Service for the external lab import log that only writes new entries and reads them back. insert
 * hands the bean and branch to the DAO and load(String) loads beans by the given text; update and
 * delete do nothing and the other getters and loaders return null, so those calls have no effect
 * on stored data.
 */
package evtevex.service.log;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.log.LogImportacaoLabExternoBean;
import evtevex.model.dao.log.LogImportacaoLabExternoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class LogImportacaoLabExternoService extends AbstractThreadService {

    public LogImportacaoLabExternoService() {
        // The inherited dao field set here backs both insert and load(String).
        this.dao = new LogImportacaoLabExternoDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object owner, String filial, String filialJanela) throws Exception {
        // Only the bean and the branch reach the DAO; owner and filialJanela are not used.
        dao.insert(bean, filial);
    }

    @Override
    public void update(AbstractThreadBean bean, Object owner, String usuario, String usuarioJanela) throws Exception {
    }

    @Override
    public void delete(AbstractThreadBean bean, Object owner, String usuario, String usuarioJanela) throws Exception {
    }

    @Override
    public AbstractThreadBean get(String chave) throws Exception {
        return null;
    }

    @Override
    public AbstractThreadBean getVO(String chave) throws Exception {
        return null;
    }

    @Override
    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set load(String order) throws Exception {
        // The text is passed to the DAO unchanged with the bean class, and the DAO result is
        // returned as is.
        return dao.load(LogImportacaoLabExternoBean.class, order);
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return null;
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object o, AbstractThreadVO vo, String txt, boolean txt2) {
        return null;
    }

}

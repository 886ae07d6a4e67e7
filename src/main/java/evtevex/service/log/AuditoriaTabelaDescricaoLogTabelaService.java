/*
 * Service for the rows that link a log table description to its tables. Only load(String) and
 * getListaTabelaRelacionada reach the DAO; the insert, update and delete overrides do nothing and
 * the other getters and loaders return null, so callers must use these two methods to read data.
 */
package evtevex.service.log;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.log.AuditoriaTabelaDescricaoLogTabelaBean;
import evtevex.model.dao.log.AuditoriaTabelaDescricaoLogTabelaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class AuditoriaTabelaDescricaoLogTabelaService extends AbstractThreadService {

    /**
     * The inherited dao field is set here, and load(String) relies on it.
     */
    public AuditoriaTabelaDescricaoLogTabelaService() {
        this.dao = new AuditoriaTabelaDescricaoLogTabelaDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object owner, String filial, String filialJanela) throws Exception {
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
        // The text is handed to the DAO unchanged together with the bean class, so it can carry a
        // where clause as getListaTabelaRelacionada shows.
        return dao.load(AuditoriaTabelaDescricaoLogTabelaBean.class, order);
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return null;
    }

    public Set getListaTabelaRelacionada(Integer codigoTabelDescricao) throws Exception {
        // Builds a filter on tdl_codigo by concatenating the code into the text, then loads
        // through load(String).
        return load(" where  tdl_codigo = " + codigoTabelDescricao);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object o, AbstractThreadVO vo, String txt, boolean txt2) {
        return null;
    }

}

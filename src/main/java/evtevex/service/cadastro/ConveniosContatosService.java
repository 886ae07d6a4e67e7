/*
 * Connects convênio contact records to their DAO. The constructor puts a ConveniosContatosDao in
 * the inherited dao field. Insert, update and delete pass a bean to that DAO, with the single
 * filial code, only when the bean is a ConveniosContatosBean; for any other type they do nothing.
 * Filtered reads return beans through the static AbstractThreadDao.load, or VOs through the
 * instance DAO's loadVO, each keyed by the concrete class.
 */
package evtevex.service.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.convenio.ConveniosContatosBean;
import evtevex.model.dao.cadastro.ConveniosContatosDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConveniosContatosVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class ConveniosContatosService extends AbstractThreadService {

    /**
     * The writes and the VO load below all use the DAO assigned here, so it must be set before any
     * of them runs.
     */
    public ConveniosContatosService() {
        this.dao = new ConveniosContatosDao();
    }
    public void insert(AbstractThreadBean atb, Object originadorService, String filial, String filiais) throws Exception {
        // A bean of another type is skipped without an error, so a mismatched call returns
        // normally having written nothing.
        if (atb instanceof ConveniosContatosBean) {
            dao.insert(atb, filial);
        }
    }

    public void update(AbstractThreadBean atb, Object originadorService, String filial, String filiais) throws Exception {
        if (atb instanceof ConveniosContatosBean) {
            dao.update(atb, filial);
        }
    }

    public void delete(AbstractThreadBean atb, Object originadorService, String filial, String filiais) throws Exception {
        if (atb instanceof ConveniosContatosBean) {
            dao.delete(atb, filial);
        }
    }

    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set load(String filtro) throws Exception {
        // The bean class tells the static loader which type to build; the filter string is handed
        // over as given.
        return AbstractThreadDao.load(ConveniosContatosBean.class, filtro);
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    public Set loadVO(String filtro) throws Exception {
        return this.dao.loadVO(ConveniosContatosVO.class, filtro);
    }

    @Override
    public AbstractThreadBean get(String valorLocal) throws Exception {
        return null;
    }

    @Override
    public AbstractThreadBean getVO(String valorLocal) throws Exception {
        return null;
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO filtro, String tipo, boolean devePesquisar) {
        return null;
    }
}

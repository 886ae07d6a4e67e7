/*
 * Forwards methodology price-table detail records to a DetalheTabelaPrecoMetodologiaDao held in
 * the inherited dao field. Insert, update and delete act only when the bean is a
 * DetalheTabelaPrecoMetodologiaBean, passing it with the filial code; other types return quietly
 * with nothing written. Filtered loads produce beans through the static AbstractThreadDao.load, or
 * DetalheTabelaPrecoMetodologiaVO objects through the instance DAO's loadVO.
 */
package evtevex.service.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.convenio.DetalheTabelaPrecoMetodologiaBean;
import evtevex.model.dao.cadastro.DetalheTabelaPrecoMetodologiaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.DetalheTabelaPrecoMetodologiaVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class DetalheTabelaPrecoMetodologiaService extends AbstractThreadService {

    public DetalheTabelaPrecoMetodologiaService() {
        // The writes and loadVO below read this field, so it must be assigned before either is
        // called.
        this.dao = new DetalheTabelaPrecoMetodologiaDao();
    }
    public void insert(AbstractThreadBean atb, Object originadorService, String filial, String filiais) throws Exception {
        // The instanceof check is the whole gate: a bean of another type leads to no DAO call and
        // no exception. Only filial of the extra arguments is used.
        if (atb instanceof DetalheTabelaPrecoMetodologiaBean) {
            dao.insert(atb, filial);
        }
    }

    public void update(AbstractThreadBean atb, Object originadorService, String filial, String filiais) throws Exception {
        if (atb instanceof DetalheTabelaPrecoMetodologiaBean) {
            dao.update(atb, filial);
        }
    }

    public void delete(AbstractThreadBean atb, Object originadorService, String filial, String filiais) throws Exception {
        if (atb instanceof DetalheTabelaPrecoMetodologiaBean) {
            dao.delete(atb, filial);
        }
    }

    public Set load() throws Exception {
        return null;
    }

    public Set load(String filtro) throws Exception {
        // This overload has no @Override annotation. The class literal still decides that the
        // elements are methodology detail beans.
        return AbstractThreadDao.load(DetalheTabelaPrecoMetodologiaBean.class, filtro);
    }

    @Override
    public Set loadVO(String filtro) throws Exception {
        // The VO class sets the element type of the returned set for rows matching filtro.
        return this.dao.loadVO(DetalheTabelaPrecoMetodologiaVO.class, filtro);
    }


    @Override
    public Set loadVO() throws Exception {
        return null;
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

/*
 * Sends price-table detail records to a DetalheTabelaPrecoDao, which the constructor stores in the
 * inherited dao field. Insert, update and delete pass the bean and the filial code to the DAO only
 * when the bean is a DetalheTabelaPrecoBean; any other type is skipped without an error. Filtered
 * reads return beans via the static AbstractThreadDao.load, or DetalheTabelaPrecoVO objects via
 * the instance DAO.
 */
package evtevex.service.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.convenio.DetalheTabelaPrecoBean;
import evtevex.model.dao.cadastro.DetalheTabelaPrecoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.DetalheTabelaPrecoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class DetalheTabelaPrecoService extends AbstractThreadService {

    public DetalheTabelaPrecoService() {
        // All three writes and loadVO go through this DAO.
        this.dao = new DetalheTabelaPrecoDao();
    }
    public void insert(AbstractThreadBean atb, Object originadorService, String filial, String filiais) throws Exception {
        // A bean of the wrong type is neither written nor reported. The originator and filiais
        // arguments do not reach the DAO.
        if (atb instanceof DetalheTabelaPrecoBean) {
            dao.insert(atb, filial);
        }
    }

    public void update(AbstractThreadBean atb, Object originadorService, String filial, String filiais) throws Exception {
        if (atb instanceof DetalheTabelaPrecoBean) {
            dao.update(atb, filial);
        }
    }

    public void delete(AbstractThreadBean atb, Object originadorService, String filial, String filiais) throws Exception {
        if (atb instanceof DetalheTabelaPrecoBean) {
            dao.delete(atb, filial);
        }
    }

    public Set load() throws Exception {
        return null;
    }

    public Set load(String filtro) throws Exception {
        // Bean loading uses the static loader with the concrete class, while VO loading below goes
        // through the instance DAO.
        return AbstractThreadDao.load(DetalheTabelaPrecoBean.class, filtro);
    }

    @Override
    public Set loadVO(String filtro) throws Exception {
        // The VO class chooses the lightweight type built for each row matching filtro.
        return this.dao.loadVO(DetalheTabelaPrecoVO.class, filtro);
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

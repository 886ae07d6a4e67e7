/*
 * Persists the layout records tied to a destino and convênio. The constructor puts a
 * DestinoConvenioLayoutDao in the inherited dao field. Insert, update and delete hand the bean and
 * the filial code to it only when the bean is a DestinoConvenioLayoutBean; with any other type
 * they silently do nothing. Filtered reads come back as beans from the static
 * AbstractThreadDao.load, or as DestinoConvenioLayoutVO objects from the instance DAO.
 */
package evtevex.service.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.convenio.DestinoConvenioLayoutBean;
import evtevex.model.dao.cadastro.DestinoConvenioLayoutDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.DestinoConvenioLayoutVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class DestinoConvenioLayoutService extends AbstractThreadService {

    public DestinoConvenioLayoutService() {
        // Assigned here because all writes and the VO load read the inherited dao field.
        this.dao = new DestinoConvenioLayoutDao();
    }
    public void insert(AbstractThreadBean atb, Object originadorService, String filial, String filiais) throws Exception {
        // Only filial is used to target the write; a bean of the wrong type produces neither a
        // write nor an exception.
        if (atb instanceof DestinoConvenioLayoutBean) {
            dao.insert(atb, filial);
        }
    }

    public void update(AbstractThreadBean atb, Object originadorService, String filial, String filiais) throws Exception {
        if (atb instanceof DestinoConvenioLayoutBean) {
            dao.update(atb, filial);
        }
    }

    public void delete(AbstractThreadBean atb, Object originadorService, String filial, String filiais) throws Exception {
        if (atb instanceof DestinoConvenioLayoutBean) {
            dao.delete(atb, filial);
        }
    }

    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set load(String filtro) throws Exception {
        // The result set's element type follows the class passed here.
        return AbstractThreadDao.load(DestinoConvenioLayoutBean.class, filtro);
    }

    @Override
    public Set loadVO(String filtro) throws Exception {
        // The VO class tells the instance DAO which lightweight view to build for the rows
        // matching filtro.
        return this.dao.loadVO(DestinoConvenioLayoutVO.class, filtro);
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

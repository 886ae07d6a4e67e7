/*
 * Writes and reads OrcamentoLogBean entries through the OrcamentoLogDao created in the
 * constructor. insert stamps the bean with the codigo argument before saving it, and the key-map
 * lookups cast the DAO's results to the log bean and VO types. The where-based loads go through
 * AbstractThreadDao.load and the dao's loadVO. Update, delete, the parameterless loads, the
 * single-code lookups and the search dialog do nothing or return null.
 */
package evtevex.service.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.recepcao.OrcamentoLogBean;
import evtevex.model.dao.recepcao.OrcamentoLogDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.OrcamentoLogVO;
import evtevex.service.AbstractThreadService;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class OrcamentoLogService extends AbstractThreadService {

    public OrcamentoLogService() {
        dao = new OrcamentoLogDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // A null bean is ignored, but a non-null bean of another type raises an Exception with the
        // message Tipo incorreto.
        if (bean != null) {
            if (bean instanceof OrcamentoLogBean) {
                ((OrcamentoLogBean) bean).setCodigo((Integer) codigo);
                dao.insert(bean, filialPadrao);
            } else {
                throw new Exception("Tipo incorreto.");
            }
        }
    }

    @Override
    @Deprecated
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

    }

    @Override
    @Deprecated
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

    }

    @Override
    @Deprecated
    public Set load() throws Exception {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set load(String where) throws Exception {
        return AbstractThreadDao.load(OrcamentoLogBean.class, where);
    }

    @Override
    @Deprecated
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(OrcamentoLogVO.class, where);
    }

    @Override
    @Deprecated
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return null;
    }

    public OrcamentoLogBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        // The cast assumes the DAO builds an OrcamentoLogBean; a null result passes through the
        // cast as null.
        return (OrcamentoLogBean) ((OrcamentoLogDao) dao).getBean(chaves);
    }

    public OrcamentoLogVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        return (OrcamentoLogVO) ((OrcamentoLogDao) dao).getVO(chaves);
    }

    public ArrayList<OrcamentoLogBean> getBeans(Map<String, Object> chaves) throws ThreadDaoException {
        return ((OrcamentoLogDao) dao).getBeans(chaves);
    }

    @Override
    @Deprecated
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    }
}

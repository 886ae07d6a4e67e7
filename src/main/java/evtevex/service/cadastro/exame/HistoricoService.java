/*
 * Routes create, change, remove and query requests for HistoricoBean records to a HistoricoDao,
 * and adds a check for repeated mnemonics. The constructor stores a HistoricoDao in the inherited
 * dao field. Writes forward to it only for HistoricoBean instances. Bean queries use the static
 * AbstractThreadDao.load, and value-object queries use the dao field with HistoricoVO.class.
 */
package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.HistoricoBean;
import evtevex.model.dao.cadastro.exame.HistoricoDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.HistoricoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class HistoricoService extends AbstractThreadService {

    public HistoricoService() {
        super();
        // The cast in existeMnemonicoRepetido depends on this field holding a HistoricoDao.
        dao = new HistoricoDao();
    }

    public void insert(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
        // A null bean or any other bean type is skipped silently, because instanceof is false for
        // both.
        if (bean instanceof HistoricoBean ){
            dao.insert(bean, fpadrao);
        }
    }

    public void update(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
        if (bean instanceof HistoricoBean){
            dao.update(bean, fpadrao);
        }
    }

    public void delete(AbstractThreadBean bean, Object icon, String fpadrao, String suporte) throws Exception {
       if (bean instanceof HistoricoBean){
           dao.delete(bean, fpadrao);
       }
    }

    public AbstractThreadVO pesquisaVO(Object icon, AbstractThreadVO bean, String fpadrao, boolean suporte) {
         return null;
    }

    public AbstractThreadBean get(String ser) throws Exception {
        return null;
    }

    public AbstractThreadBean getVO(String ser)  throws Exception {
         return null;
    }

    public Set load(String ser) throws Exception {
        // This is a static call, so it works whichever DAO the field holds; the string is passed
        // through unchanged.
        return AbstractThreadDao.load(HistoricoBean.class, ser);
    }

    public Set load() throws Exception {
        return null;
    }

    public Set loadVO(String ser) throws Exception {
        // Goes through the instance DAO set in the constructor.
        return dao.loadVO(HistoricoVO.class, ser);
    }

    public Set loadVO() throws Exception {
        return null;
    }
    
    public boolean existeMnemonicoRepetido(FilialVO filial, String codigo, String mnemonico) throws ThreadDaoException{
        // Casts dao to HistoricoDao, which holds only while dao is the instance set in the
        // constructor; any other DAO there would throw ClassCastException. The DAO's boolean and
        // its ThreadDaoException pass through unchanged.
        return ((HistoricoDao) dao).existeMnemonicoRepetido(filial, codigo, mnemonico);
    }

}

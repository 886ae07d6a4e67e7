/*
 * Persistence service for grouped-guide exam requests. Insert, update and delete call
 * ExameRequisicaoGuiaAgrupadaDao only when the bean is an ExameRequisicaoGuiaAgrupadaBean, and all
 * of them pass the default branch. Both filtered loads go through the instance dao set in the
 * constructor: load with the bean class and loadVO with the VO class, so one where clause can
 * yield either form.
 */
package evtevex.service.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.recepcao.ExameRequisicaoGuiaAgrupadaBean;
import evtevex.model.dao.recepcao.ExameRequisicaoGuiaAgrupadaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.ExameRequisicaoGuiaAgrupadaVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class ExameRequisicaoGuiaAgrupadaService extends AbstractThreadService {

    public ExameRequisicaoGuiaAgrupadaService() {
            super();
            this.dao = new ExameRequisicaoGuiaAgrupadaDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao,
            String filiais) throws Exception {
            // A null bean or a bean of another type makes the method return quietly without a
            // write or an exception; update and delete follow the same rule.
            if(bean instanceof ExameRequisicaoGuiaAgrupadaBean) {
                dao.insert(bean, filialPadrao);
            }
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao,
            String filiais) throws Exception {
            if(bean instanceof ExameRequisicaoGuiaAgrupadaBean){
                dao.update(bean, filialPadrao);			
            }
    }
    
    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao,
                    String filiais) throws Exception {
            if(bean instanceof ExameRequisicaoGuiaAgrupadaBean){
                    dao.delete(bean, filialPadrao);			
            }
    }
    
    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO vo, String titulo, boolean bSelectMode){return null;}

    @Override
    public Set load(String where) throws Exception {
        // Unlike its siblings, this calls load on the instance dao rather than through
        // AbstractThreadDao by name, and it passes the bean class to pick the element type of the
        // result.
        return this.dao.load(ExameRequisicaoGuiaAgrupadaBean.class, where);
    }

    @Override
    public Set loadVO(String where) throws Exception {
            // Uses the same DAO and the same where text as load, but requests
            // ExameRequisicaoGuiaAgrupadaVO objects.
            return dao.loadVO(ExameRequisicaoGuiaAgrupadaVO.class, where);
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
		return null;
   }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
    }
	
    @Override
    public Set load() throws Exception {
		return null;
    }
	
    @Override
    public Set loadVO() throws Exception {
		return null;
    }
}

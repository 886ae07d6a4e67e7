/*
 * Thin service over InterfaceDao: the constructor installs that DAO, and insert, update, delete,
 * load(where) and loadVO(where) forward to it. The write methods act only when they are given an
 * InterfaceBean, and otherwise return without writing or raising an error. The no-argument
 * loaders, the code-based lookups and pesquisaVO return null without reaching the DAO.
 */
package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.exame.InterfaceBean;
import evtevex.model.dao.cadastro.exame.InterfaceDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.InterfaceVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class InterfaceService extends AbstractThreadService {

    public InterfaceService(){
        this.dao = new InterfaceDao();
    }

    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    }

    public Set load() throws Exception {
        return null;
    }

    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // Any other bean type, or null, fails this instanceof test, and the call returns without
        // writing anything.
        if(bean instanceof InterfaceBean){
            this.dao.insert(bean,filialPadrao);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if(bean instanceof InterfaceBean){
            this.dao.update(bean,filialPadrao);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if(bean instanceof InterfaceBean){
            this.dao.delete(bean,filialPadrao);
        }
    }

    @Override
    public Set load(String where) throws Exception {
        return dao.load(InterfaceBean.class,where);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return this.dao.loadVO(InterfaceVO.class,where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return null;
    }
    
    public boolean interfacePermiteGravarLog(String codigoFilial, String codigoEquipamento){
        // Queries a fresh InterfaceDao rather than the instance held in dao; the answer for a
        // filial and equipment code pair comes entirely from that DAO.
        return new InterfaceDao().interfacePermiteGravarLog(codigoFilial, codigoEquipamento);
    }
}

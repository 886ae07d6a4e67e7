/*
 * Manages hospital integration data records on top of AbstractThreadService, whose dao the
 * constructor sets to a DadosIntegracaoHospitalDao. insert, delete and single-record get go
 * through that DAO. load(where) uses the generic AbstractThreadDao.load for
 * DadosIntegracaoHospitalBean. The type-based methods fetch, count and remove associations. The
 * deprecated inherited operations do nothing or return null.
 */
package evtevex.service.integracaohospitais;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.integracaohospitais.DadosIntegracaoHospitalBean;
import evtevex.model.dao.integracaohospitais.DadosIntegracaoHospitalDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Set;

public class DadosIntegracaoHospitalService extends AbstractThreadService {
    public DadosIntegracaoHospitalService() {
        // The casts in the methods below depend on this assignment; another DAO type here would
        // make them throw ClassCastException.
        this.dao = new DadosIntegracaoHospitalDao();
    }
    
    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        dao.insert(bean, filialPadrao);
    }

    /**
     * Deprecated no-op, so update calls return without saving anything.
     */
    @Deprecated
    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        dao.delete(bean, filialPadrao);
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return ((DadosIntegracaoHospitalDao)dao).getBean(codigo);
    }

    @Deprecated
    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    }

    /**
     * Returns null, so listings must go through load(String).
     */
    @Deprecated
    @Override
    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set load(String where) throws Exception {
        // where is passed unchanged to the generic loader, which builds beans of
        // DadosIntegracaoHospitalBean.
        return AbstractThreadDao.load(DadosIntegracaoHospitalBean.class, where);
    }

    @Deprecated
    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @Deprecated
    @Override
    public Set loadVO(String where) throws Exception {
        return null;
    }

    @Deprecated
    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return null;
    }

    public ArrayList<DadosIntegracaoHospitalBean> getBeans(String tipo) throws ThreadDaoException {
        return ((DadosIntegracaoHospitalDao)dao).getBeans(tipo);
    }

    public void removerAssociacoes(String tipo) throws SQLException {
        ((DadosIntegracaoHospitalDao)dao).removerAssociacoes(tipo);
    }

    public int getQuantidadeAssociacoes(String tipo) throws SQLException{
        return ((DadosIntegracaoHospitalDao)dao).getQuantidadeAssociacoes(tipo);
    }
    
}

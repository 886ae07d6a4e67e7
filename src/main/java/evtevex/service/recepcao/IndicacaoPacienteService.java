/*
 * Each of insert, update and delete passes an IndicacaoPacienteBean to the matching method of the
 * IndicacaoPacienteDao created in the constructor, with filialPadrao as the only extra argument.
 * The codigo and filiais parameters are not used. Filtered loads go through AbstractThreadDao.load
 * for beans and through the dao's loadVO for IndicacaoPacienteVO objects, with the where text
 * passed unchanged.
 */
package evtevex.service.recepcao;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.recepcao.IndicacaoPacienteBean;
import evtevex.model.dao.recepcao.IndicacaoPacienteDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.IndicacaoPacienteVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class IndicacaoPacienteService extends AbstractThreadService {

    public IndicacaoPacienteService() {
        dao = new IndicacaoPacienteDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // Anything that is not an IndicacaoPacienteBean, null included, is ignored without an
        // error.
        if (bean instanceof IndicacaoPacienteBean) {
            dao.insert(bean, filialPadrao);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof IndicacaoPacienteBean) {
            dao.update(bean, filialPadrao);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof IndicacaoPacienteBean) {
            dao.delete(bean, filialPadrao);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set load(String where) throws Exception {
        return AbstractThreadDao.load(IndicacaoPacienteBean.class, where);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(IndicacaoPacienteVO.class, where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return null;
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

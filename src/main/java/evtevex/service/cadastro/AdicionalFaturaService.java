/*
 * Service for AdicionalFatura records. Insert, update and delete pass the bean and the default
 * branch to an AdicionalFaturaDao only when the bean is an AdicionalFaturaBean; otherwise they
 * return without effect. load(where) builds beans through the static AbstractThreadDao loader,
 * while loadVO(where) asks the DAO instance for AdicionalFaturaVO objects. The remaining reads and
 * the search return null.
 */
package evtevex.service.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.convenio.AdicionalFaturaBean;
import evtevex.model.dao.cadastro.AdicionalFaturaDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.AdicionalFaturaVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class AdicionalFaturaService extends AbstractThreadService {

    public AdicionalFaturaService() {
        dao = new AdicionalFaturaDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // A bean of another type, or null, is skipped without an exception; codigo and filiais are
        // ignored.
        if (bean instanceof AdicionalFaturaBean) {
            dao.insert(bean, filialPadrao);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof AdicionalFaturaBean) {
            dao.update(bean, filialPadrao);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof AdicionalFaturaBean) {
            dao.delete(bean, filialPadrao);
        }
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
    public Set load(String where) throws Exception {
        // The where clause goes to the loader unchanged, so callers must supply valid SQL
        // condition text.
        return AbstractThreadDao.load(AdicionalFaturaBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(AdicionalFaturaVO.class, where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return null;
    }
}

/*
 * Service for external lots that binds a LoteExternoDao as the inherited dao and forwards insert,
 * update, delete and filtered loads to it. Writes happen only when the bean is a LoteExternoBean;
 * beans of other types are skipped with no error. The single-code lookups, the unfiltered loads
 * and the search hook all return null.
 */
package evtevex.service.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.triagem.LoteExternoBean;
import evtevex.model.dao.triagem.LoteExternoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.triagem.LoteExternoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class LoteExternoService extends AbstractThreadService {

    public LoteExternoService() {
        super();
        this.dao = new LoteExternoDao();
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
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais)
            throws Exception {
        // The codigo and filiais arguments are ignored; only the bean and filialPadrao reach the
        // dao.
        if (bean instanceof LoteExternoBean) {

            dao.insert(bean, filialPadrao);

        }

    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais)
            throws Exception {
        if (bean instanceof LoteExternoBean) {

            dao.update(bean, filialPadrao);

        }

    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais)
            throws Exception {
        if (bean instanceof LoteExternoBean) {

            dao.delete(bean, filialPadrao);

        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public Set load() throws Exception {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set load(String where) throws Exception {
        // The where clause is forwarded untouched with LoteExternoBean.class; loadVO below does
        // the same with LoteExternoVO.class.
        return dao.load(LoteExternoBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(LoteExternoVO.class, where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return null;
    }

}

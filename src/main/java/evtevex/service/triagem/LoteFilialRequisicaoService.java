/*
 * Service for branch-lot request rows that installs a LoteFilialRequisicaoDao as the inherited
 * dao. It forwards writes of LoteFilialRequisicaoBean objects with filialPadrao and silently
 * ignores other bean types. The filtered load and loadVO pass the where text to the dao, and the
 * remaining lookups and the search hook return null.
 */
package evtevex.service.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.triagem.LoteFilialRequisicaoBean;
import evtevex.model.dao.triagem.LoteFilialRequisicaoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class LoteFilialRequisicaoService extends AbstractThreadService {

    @SuppressWarnings("rawtypes")
    public LoteFilialRequisicaoService() {
        super();
        this.dao = new LoteFilialRequisicaoDao();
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
    @SuppressWarnings("rawtypes")
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais)
            throws Exception {
        // Any bean that is not a LoteFilialRequisicaoBean ends the call with no write and no
        // exception.
        if (bean instanceof LoteFilialRequisicaoBean) {

            this.dao.insert(bean, filialPadrao);

        }

    }

    @Override
    @SuppressWarnings("rawtypes")
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais)
            throws Exception {
        if (bean instanceof LoteFilialRequisicaoBean) {

            this.dao.update(bean, filialPadrao);

        }

    }

    @Override
    @SuppressWarnings("rawtypes")
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais)
            throws Exception {
        if (bean instanceof LoteFilialRequisicaoBean) {

            this.dao.delete(bean, filialPadrao);

        }

    }

    @Override
    public Set load() throws Exception {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set load(String where) throws Exception {
        // The where text goes to the dao as given, so it alone selects the rows.
        return dao.load(LoteFilialRequisicaoBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(LoteFilialRequisicaoBean.class, where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean,
            String titulo, boolean mostrarCadastro) {
        return null;
    }

}

/*
 * Service for branch-lot exam request rows. The constructor sets a LoteFilialExameRequisicaoDao as
 * the shared dao. insert, update and delete hand a LoteFilialExameRequisicaoBean to it along with
 * filialPadrao, and any other bean type is dropped without error. Filtered load and loadVO forward
 * the where text with the bean or VO class; the code lookups, the unfiltered loads and pesquisaVO
 * return null.
 */
package evtevex.service.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.triagem.LoteFilialExameRequisicaoBean;
import evtevex.model.dao.triagem.LoteFilialExameRequisicaoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.triagem.LoteFilialExameRequisicaoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class LoteFilialExameRequisicaoService extends AbstractThreadService {

    @SuppressWarnings("rawtypes")
    public LoteFilialExameRequisicaoService() {
        super();
        this.dao = new LoteFilialExameRequisicaoDao();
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
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // Type guard: a mismatched bean leaves the database untouched and the caller is not told.
        if (bean instanceof LoteFilialExameRequisicaoBean) {

            this.dao.insert(bean, filialPadrao);

        }

    }

    @Override
    @SuppressWarnings("rawtypes")
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

        // Only filialPadrao is used; codigo and filiais are ignored, as in insert and delete.
        if (bean instanceof LoteFilialExameRequisicaoBean) {

            this.dao.update(bean, filialPadrao);

        }

    }

    @Override
    @SuppressWarnings("rawtypes")
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof LoteFilialExameRequisicaoBean) {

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
        return dao.load(LoteFilialExameRequisicaoBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(LoteFilialExameRequisicaoVO.class, where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        // No search result is built for this table; null is returned whatever the arguments.
        return null;
    }

}

/*
 * Service for AcoesNaoConformidade records. Insert, update and delete forward to an
 * AcoesNaoConformidadeDao only when the bean has the expected type; otherwise they return without
 * doing anything and without raising an error. Reads go through load(where), which asks the DAO
 * for VO objects, and through key-map lookups on the DAO, including getVOs for several rows. The
 * other read methods and the search return null.
 */
package evtevex.service.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.AcoesNaoConformidadeBean;
import evtevex.model.dao.cadastro.AcoesNaoConformidadeDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.AcoesNaoConformidadeVO;
import evtevex.service.AbstractThreadService;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class AcoesNaoConformidadeService extends AbstractThreadService {

    public AcoesNaoConformidadeService() {
        dao = new AcoesNaoConformidadeDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // A bean of any other type, or a null bean, is ignored silently; codigo and filiais are
        // not used.
        if (bean instanceof AcoesNaoConformidadeBean) {
            dao.insert(bean, filialPadrao);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof AcoesNaoConformidadeBean) {
            dao.update(bean, filialPadrao);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof AcoesNaoConformidadeBean) {
            dao.delete(bean, filialPadrao);
        }
    }

    public void delete(AbstractThreadBean bean, String filialPadrao) throws Exception {
        // Unlike the four-argument delete, this overload also accepts an AcoesNaoConformidadeVO
        // and passes it to the DAO as it is.
        if (bean instanceof AcoesNaoConformidadeBean || bean instanceof AcoesNaoConformidadeVO) {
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
        // load(where) returns VOs rather than beans, using the DAO instance's loadVO.
        return dao.loadVO(AcoesNaoConformidadeVO.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return null;
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return null;
    }

    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        return ((AcoesNaoConformidadeDao)dao).getBean(chaves);
    }

    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        return ((AcoesNaoConformidadeDao)dao).getVO(chaves);
    }

    /**
     * Returns every VO that matches the keys, while getVO returns a single one.
     */
    public Collection<? extends AcoesNaoConformidadeVO> getVOs(Map<String, Object> chaves)
            throws ThreadDaoException {
                return ((AcoesNaoConformidadeDao)dao).getVOs(chaves);
    }

}

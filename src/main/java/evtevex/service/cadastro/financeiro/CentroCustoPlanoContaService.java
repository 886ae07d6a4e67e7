/*
 * Connects CentroCustoPlanoContaBean maintenance to a CentroCustoPlanoContaDao created in the
 * constructor. Writes check the bean type and throw on a mismatch before handing the bean and
 * branch code to the DAO. get and getVO forward their string straight to the DAO, and the
 * no-argument loads delegate to their where-clause versions with null. getBean and getBeanCentro
 * cast the shared dao field back to the concrete DAO for its two set lookups by branch.
 */
package evtevex.service.cadastro.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.financeiro.CentroCustoPlanoContaBean;
import evtevex.model.dao.cadastro.financeiro.CentroCustoPlanoContaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class CentroCustoPlanoContaService extends AbstractThreadService {

    public CentroCustoPlanoContaService() {
        // The casts in getBean and getBeanCentro depend on this assignment; changing the DAO type
        // here would make them fail with ClassCastException.
        this.dao = new CentroCustoPlanoContaDao();
    }

    /**
     *
     * @param bean
     * @param codigo
     * @param filial
     * @param serieHistorico
     * @throws java.lang.Exception
     */
    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filial, String serieHistorico) throws Exception {
        // A bean of another type is rejected with a generic exception rather than being passed on.
        if (bean instanceof CentroCustoPlanoContaBean) {
            dao.delete(bean, filial);
        } else {
            throw new Exception("Tipo recebido é inválido");
        }
    }

    /**
     *
     * @param codigo
     * @throws java.lang.Exception
     */
    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        // The code string goes to the DAO unchanged.
        return dao.getBean(codigo);
    }

    /**
     *
     * @param wheres
     * @throws java.lang.Exception
     */
    @Override
    public AbstractThreadBean getVO(String wheres) throws Exception {
        return dao.getVO(wheres);
    }

    /**
     *
     * @param bean
     * @param series
     * @param filial
     * @param serieHostiorico
     * @throws java.lang.Exception
     */
    @Override
    public void insert(AbstractThreadBean bean, Object series, String filial, String serieHostiorico) throws Exception {
        if (bean instanceof CentroCustoPlanoContaBean) {
            try {
                dao.insert(bean, filial);
            } catch (ThreadDaoException e) {
                // Only the message survives the rewrap; the ThreadDaoException is not attached as
                // cause, so its stack trace does not reach callers.
                throw new Exception(e.getMessage());
            }
        } else {
            throw new Exception("Tipo recebido é inválido");
        }
    }

    /**
     *
     *
     * @throws java.lang.Exception
     */
    @Override
    public Set load() throws Exception {
        // Passes a null where clause; what that selects is decided by AbstractThreadDao.load.
        return load(null);
    }

    /**
     *
     * @param where
     * @throws java.lang.Exception
     */
    @Override
    public Set load(String where) throws Exception {
        return AbstractThreadDao.load(CentroCustoPlanoContaBean.class, where);
    }

    /**
     *
     * @throws java.lang.Exception
     */
    @Override
    public Set loadVO() throws Exception {
        return loadVO(null);
    }

    /**
     *
     * @throws java.lang.Exception
     */
    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(CentroCustoPlanoContaBean.class, where);
    }

    /**
     *
     * @param owner
     * @param vo
     * @param nomeAmigavel
     * @param indice
     */
    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO vo, String nomeAmigavel, boolean indice) {
        return null;
    }

    /**
     *
     *
     * @param bean
     * @param series
     * @param filial
     * @param serieHistorico
     * @throws java.lang.Exception
     */
    @Override
    public void update(AbstractThreadBean bean, Object series, String filial, String serieHistorico) throws Exception {
        if (bean instanceof CentroCustoPlanoContaBean) {
            dao.update(bean, filial);
        } else {
            throw new Exception("Tipo recebido é inválido");
        }

    }

    /**
     *
     * @param filial
     * @param planoContaReduzido
     */
    public Set getBean(String filial, String planoContaReduzido) {
        // Looks up by branch and planoContaReduzido and returns the DAO's set directly; the method
        // declares no checked exception.
        return ((CentroCustoPlanoContaDao) dao).getBean(filial, planoContaReduzido);
    }

    /**
     * Same lookup as getBean but keyed on centroReduzido.
     */
    public Set getBeanCentro(String filial, String centroReduzido) {
        return ((CentroCustoPlanoContaDao) dao).getBeanCentro(filial, centroReduzido);
    }
}

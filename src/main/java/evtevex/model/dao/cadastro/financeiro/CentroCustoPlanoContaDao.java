/*
 * Lists the links between plano de contas and centro de custo in a filial, queried from either
 * side through the inherited load into CentroCustoPlanoContaBean objects. Neither lookup throws: a
 * failed load ends as null.
 */
package evtevex.model.dao.cadastro.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.financeiro.CentroCustoPlanoContaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;

import java.util.HashSet;
import java.util.Set;

public class CentroCustoPlanoContaDao extends AbstractThreadDao {
    @Override
    @Deprecated
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        return null;
    }

    /**
     * Although named getBean, this returns every centro de custo linked to one reduced plano de
     * contas, not a single bean.
     */
    public Set getBean(String filial, String planoContaReduzido) {

        StringBuilder where = new StringBuilder();
        where.append(" where fil_codigo = ").append(filial);
        where.append("   and plc_reduzido = ").append(planoContaReduzido);
        where.append(" order by fil_codigo, plc_reduzido, ccu_reduzido ");
        HashSet aux = null;
        try {
            // The set from load is cast to HashSet, so load must return that concrete type or a
            // ClassCastException escapes.
            aux = (HashSet) load(CentroCustoPlanoContaBean.class, where.toString());

        } catch (ThreadDaoException ex) {

            // The ThreadDaoException is swallowed and null is returned, so callers must treat null
            // as a failed load.
            return null;
        }


        return aux;
    }

    /**
     * Mirror of getBean(filial, planoContaReduzido): returns every plano de contas linked to one
     * reduced centro de custo, with null on a load failure.
     */
    public Set getBeanCentro(String filial, String centroCustoReduzido) {

        StringBuilder where = new StringBuilder();
        where.append(" where fil_codigo = ").append(filial);
        where.append("   and ccu_reduzido = ").append(centroCustoReduzido);
        where.append(" order by fil_codigo, ccu_reduzido, plc_reduzido ");
        HashSet aux = null;
        try {
            aux = (HashSet) load(CentroCustoPlanoContaBean.class, where.toString());
        } catch (ThreadDaoException ex) {
            return null;
        }
        return aux;
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }

}

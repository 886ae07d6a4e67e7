/*
 * Reads and deletes the material rows of a requisição de estoque, identified by filial and
 * ree_codigo. Both operations use the inherited load. Deletion then calls the inherited delete
 * once for each row.
 */
package evtevex.model.dao.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.RequisicaoEstoqueMaterialBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class RequisicaoEstoqueMaterialDao extends AbstractThreadDao {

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
     * Returns null, not an empty list, when there are no rows. Otherwise the loaded set is copied
     * into the list in its iteration order.
     */
    public ArrayList<RequisicaoEstoqueMaterialBean> getMateriaisRequisicao(String filial, String requisicao) throws ThreadDaoException {
        Set lista = this.load(RequisicaoEstoqueMaterialBean.class, " where fil_codigo = " + filial + " and ree_codigo = " + requisicao);
        if (lista != null) {
            Iterator<RequisicaoEstoqueMaterialBean> it = lista.iterator();
            ArrayList<RequisicaoEstoqueMaterialBean> materiais = new ArrayList<RequisicaoEstoqueMaterialBean>();

            while (it.hasNext()) {
                materiais.add(it.next());
            }

            if (materiais.size() > 0) {
                return materiais;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Loads the matching beans, then deletes them one at a time through the inherited delete,
     * passing the filial. If a delete throws partway through, the rows not yet reached are left in
     * place.
     */
    public void removeTodosMateriaisRequisicaoEstoque(String filial, String requisicao) throws ThreadDaoException {
        Set lista = this.load(RequisicaoEstoqueMaterialBean.class, " where fil_codigo = " + filial + " and ree_codigo = " + requisicao);
        if (lista != null) {
            Iterator<RequisicaoEstoqueMaterialBean> it = lista.iterator();

            while (it.hasNext()) {
                this.delete(it.next(), filial);
            }
        }
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }
}

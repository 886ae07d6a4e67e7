/*
 * Reads contas correntes of a filial by reduced code (cco_reduzido), either as a ContaCorrenteBean
 * through load or as a ContaCorrenteVO through loadVO. It also lists the contas that are not
 * marked inactive. The one-argument getVO routes to the two-argument form with
 * Variaveis.filialPadrao, so the single-record lookups share one rule: null unless exactly one row
 * matches.
 */
package evtevex.model.dao.cadastro.financeiro;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.financeiro.ContaCorrenteBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class ContaCorrenteDao extends AbstractThreadDao {
    @Override
    @Deprecated
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    /**
     * Bean lookup for an explicit filial; the reduced code is concatenated unquoted.
     */
    public AbstractThreadBean getBean(String filial, String codigo) throws ThreadDaoException {
        Set aux = load(ContaCorrenteBean.class, " where fil_codigo = " + filial + " and cco_reduzido = " + codigo);

        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        } else {
            return (AbstractThreadBean) aux.toArray()[0];
        }
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        // VO counterpart of getBean(filial, codigo) with the same rule: zero or several rows give
        // null.
        Set aux = loadVO(ContaCorrenteVO.class, " where fil_codigo = " + filial + " and cco_reduzido = " + codigo);

        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        } else {
            return (AbstractThreadVO) aux.toArray()[0];
        }
    }

    /**
     * Lists the contas whose boolean cco_inativa is false in the given filial.
     */
    public ArrayList<ContaCorrenteVO> getContasAtivas(String filial) throws ThreadDaoException {
        Set aux = loadVO(ContaCorrenteVO.class, " where fil_codigo = " + filial + " and not cco_inativa ");

        // A null from loadVO is passed on as null. An empty set becomes an empty list, so callers
        // can tell the two apart.
        if (aux == null) {
            return null;
        } else {
            ArrayList<ContaCorrenteVO> lista = new ArrayList<ContaCorrenteVO>();
            // Copies the set into the list in the set's iteration order; no sorting is applied.
            Iterator<ContaCorrenteVO> it = aux.iterator();
            while (it.hasNext()) {
                lista.add(it.next());
            }
            return lista;
        }
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        // Uses Variaveis.filialPadrao as the filial and reuses the two-argument lookup.
        return getVO(Variaveis.filialPadrao, codigo);
    }
}

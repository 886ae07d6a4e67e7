/*
 * Reads and deletes the material rows of a nota fiscal, keyed by filial, nfi_codigo and
 * mat_codigo. It builds where clauses by joining the given codes into the text and passes them to
 * the inherited load helpers. Single-row lookups give an object only when exactly one row matches.
 * The list lookup keeps the nfm_ordem order by using loadOrdenado. Deletion goes straight to the
 * database through Conexao.
 */
package evtevex.model.dao.estoque;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.NotaFiscalMaterialBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.NotaFiscalMaterialVO;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class NotaFiscalMaterialDao extends AbstractThreadDao {

    @Override
    @Deprecated
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    /**
     * The codes are added to the SQL without quotes, so they must be numeric text. No match and
     * more than one match both return null, so callers cannot tell the two cases apart.
     */
    public AbstractThreadBean getBean(String filial, String codigoNotaFiscal, String codigoMaterial) throws ThreadDaoException {
        Set lista = this.load(NotaFiscalMaterialBean.class, " where fil_codigo = " + filial + " and nfi_codigo = " + codigoNotaFiscal + " and mat_codigo = " + codigoMaterial);
        if (lista != null && lista.size() == 1) {
            return (AbstractThreadBean) lista.iterator().next();
        } else {
            return null;
        }
    }

    public ArrayList<NotaFiscalMaterialBean> getMateriaisNotaFiscal(String filial, String codigoNotaFiscal) throws ThreadDaoException {
        StringBuilder buf = new StringBuilder();
        buf.append(" where fil_codigo = " + filial);
        buf.append(" and nfi_codigo = " + codigoNotaFiscal);
        buf.append(" order by nfm_ordem asc ");

        // loadOrdenado returns a LinkedHashSet, which keeps the row order from the order by
        // clause. Copying it in iteration order below carries that order into the list.
        LinkedHashSet<AbstractThreadBean> lista = this.loadOrdenado(NotaFiscalMaterialBean.class, buf.toString());
        if (lista != null) {
            ArrayList<NotaFiscalMaterialBean> arrayMateriais = new ArrayList<NotaFiscalMaterialBean>();
            Iterator<AbstractThreadBean> it = lista.iterator();
            while (it.hasNext()) {
                arrayMateriais.add((NotaFiscalMaterialBean) it.next());
            }
            // An empty result gives null rather than an empty list, so callers must check for null
            // before iterating.
            if (arrayMateriais.size() > 0) {
                return arrayMateriais;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Removes every material row of the nota in one delete statement. The filial is passed to
     * executeUpdate alongside the statement.
     */
    public void removeTodosMateriaisNotaFiscal(String filial, String codigoNotaFiscal) throws ThreadDaoException, SQLException {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        buf.append(" delete from notafiscalmaterial ");
        buf.append("  where fil_codigo = ").append(filial);
        buf.append("    and nfi_codigo = ").append(codigoNotaFiscal);

        Conexao.executeUpdate(filial, st, buf.toString());
        Conexao.fecharStatement(st);
    }

    @Override
    @Deprecated
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        return null;
    }

    /**
     * Works like the three-key getBean but loads NotaFiscalMaterialVO through load, and has the
     * same exactly-one-row rule.
     */
    public AbstractThreadVO getVO(String filial, String codigoNotaFiscal, String codigoMaterial) throws ThreadDaoException {
        Set lista = this.load(NotaFiscalMaterialVO.class, " where fil_codigo = " + filial + " and nfi_codigo = " + codigoNotaFiscal + " and mat_codigo = " + codigoMaterial);
        if (lista != null && lista.size() == 1) {
            return (AbstractThreadVO) lista.iterator().next();
        } else {
            return null;
        }
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }
}

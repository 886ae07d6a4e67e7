/*
 * Supplies menu data listing a branch's active external laboratories through a Statement the
 * caller passes in; the getBean and getVO overrides from AbstractThreadDao each return null.
 */
package evtevex.model.dao.menusistema;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MenuSistemaDao extends AbstractThreadDao {

    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        return null;
    }

     public ResultSet carregaLabExternoMontaMenu(String filial, Statement st) throws SQLException {
        // pesquisa
        StringBuilder buf = new StringBuilder();

        // The branch code is quoted with inner quotes doubled; a null branch gives fil_codigo =
        // null, which under SQL comparison rules matches no row.
        buf.append("select lae_codigo, lae_descricao, lae_protocolo from labexterno where fil_codigo = ")
                .append(filial == null ? "null" : "'" + filial.replace("'", "''") + "'");
        // A laboratory whose lae_inativo is null counts as active, the same as one whose flag is
        // false.
        buf.append(" and (lae_inativo is null or not lae_inativo) ");
        buf.append(" order by lae_descricao");

        return Conexao.executeQuery(st, buf);
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }
}

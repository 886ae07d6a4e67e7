/*
 * Reads and deletes the pedidoparcela rows of one pedido, identified by filial and ped_codigo.
 * Reading first queries the pep_codigo values, then loads each parcela through
 * PedidoParcelaService. Deletion removes all of the pedido's parcelas in one statement. PedidoDao
 * calls the read method when it assembles a full pedido.
 */
package evtevex.model.dao.estoque;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.PedidoParcelaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.estoque.PedidoParcelaService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class PedidoParcelaDao extends AbstractThreadDao {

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
     * Returns null when the pedido has no parcelas. The query has no order by, so the order
     * follows the database's row order.
     */
    public ArrayList<PedidoParcelaBean> getParcelasPedido(String filial, String codigo) throws Exception {
        StringBuilder buf = new StringBuilder();

        buf.append(" select pep_codigo ");
        buf.append("   from pedidoparcela ");
        buf.append("  where fil_codigo = ").append(filial);
        buf.append("    and ped_codigo = ").append(codigo);

        Statement st = Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        PedidoParcelaService service = new PedidoParcelaService();
        PedidoParcelaBean parcela;
        ArrayList<PedidoParcelaBean> parcelas = new ArrayList<PedidoParcelaBean>();

        try {
            if (rs != null) {
                while (rs.next()) {
                    // Each parcela is loaded by a separate service call keyed by filial, pedido
                    // and pep_codigo. The cast assumes the service returns a PedidoParcelaBean.
                    parcela = (PedidoParcelaBean) service.get(filial, codigo, rs.getString("pep_codigo"));
                    parcelas.add(parcela);
                }
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            // Closing happens in finally, so the statement is released even if a parcela lookup
            // throws.
            Conexao.fecharStatement(st);
        }

        if (parcelas.size() > 0) {
            return parcelas;
        } else {
            return null;
        }
    }

    /**
     * Deletes every parcela of the pedido at once, not one by one. The filial is passed to
     * executeUpdate together with the SQL.
     */
    public void removeParcelasPedido(String filial, String codigo) throws SQLException {
        StringBuilder buf = new StringBuilder();

        buf.append(" delete from pedidoparcela ");
        buf.append("       where fil_codigo = ").append(filial);
        buf.append("         and ped_codigo = ").append(codigo);

        Statement st = Conexao.getStatement();
        Conexao.executeUpdate(filial, st, buf.toString());
        Conexao.fecharStatement(st);
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }
}

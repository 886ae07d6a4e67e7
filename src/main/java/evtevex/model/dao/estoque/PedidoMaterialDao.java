/*
 * Loads the materials of one pedido in two steps. First it queries the mat_codigo values of the
 * pedidomaterial rows for the filial and ped_codigo. Then it makes one PedidoMaterialService.get
 * call per code. PedidoDao uses this when it assembles a full pedido.
 */
package evtevex.model.dao.estoque;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.PedidoMaterialBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.estoque.PedidoMaterialService;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class PedidoMaterialDao extends AbstractThreadDao {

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
     * Returns null, not an empty list, when the pedido has no materials. The query has no order
     * by, so the order of the list follows the database's row order.
     */
    public ArrayList<PedidoMaterialBean> getMateriaisPedido(String filial, String codigo) throws Exception {
        StringBuilder buf = new StringBuilder();

        buf.append(" select mat_codigo ");
        buf.append("   from pedidomaterial ");
        buf.append("  where fil_codigo = ").append(filial);
        buf.append("    and ped_codigo = ").append(codigo);

        Statement st = Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        PedidoMaterialService service = new PedidoMaterialService();
        PedidoMaterialBean material;
        ArrayList<PedidoMaterialBean> materiais = new ArrayList<PedidoMaterialBean>();

        try {
            // A null ResultSet is treated like an empty one, so the method ends up returning null.
            if (rs != null) {
                while (rs.next()) {
                    // Each row makes a separate service lookup keyed by filial, pedido and
                    // material. Whatever the service returns is added to the list as is.
                    material = (PedidoMaterialBean) service.get(filial, codigo, rs.getString("mat_codigo"));
                    materiais.add(material);
                }
            }
        } finally {
            // Both the result set and the statement are closed in finally, so they are released
            // even if a service lookup throws.
            if (rs != null) {
                rs.close();
            }
            if (st != null) {
                st.close();
            }
        }

        if (materiais.size() > 0) {
            return materiais;
        } else {
            return null;
        }
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }
}

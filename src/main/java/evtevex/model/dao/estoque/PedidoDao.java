/*
 * Loads pedido records as beans or VOs. A pedido can be found either by filial and ped_codigo or
 * by a map of column-to-value keys. getBean(filial, codigo) builds a full pedido: after the header
 * row is found, it calls PedidoMaterialDao for the materials and PedidoParcelaDao for the
 * parcelas. getVO attaches only the materials. Every lookup returns an object only when exactly
 * one row matches. Other methods update or query the pedido tables directly through Conexao.
 */
package evtevex.model.dao.estoque;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.estoque.PedidoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.PedidoVO;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PedidoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    @Override
    @Deprecated
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    /**
     * Declares Exception because the child DAO calls do. When the pedido has no materials or
     * parcelas, those fields are set to null, because the child DAOs return null for empty
     * results.
     */
    public AbstractThreadBean getBean(String filial, String codigo) throws Exception {
        Set lista = this.load(PedidoBean.class, " where fil_codigo = " + filial + " and ped_codigo = " + codigo);
        if (lista == null || lista.size() == 0 || lista.size() > 1) {
            return null;
        } else {
            // The size check above guarantees the set holds exactly one element, so taking the
            // first array slot is enough.
            PedidoBean pedido = (PedidoBean) lista.toArray()[0];
            if (pedido != null) {
                pedido.setMateriais(new PedidoMaterialDao().getMateriaisPedido(filial, codigo));
                pedido.setParcelas(new PedidoParcelaDao().getParcelasPedido(filial, codigo));
                return pedido;
            }
        }
        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        Set lista = this.loadVO(PedidoVO.class, " where fil_codigo = " + filial + " and ped_codigo = " + codigo);
        if (lista == null || lista.size() == 0 || lista.size() > 1) {
            return null;
        } else {
            PedidoVO pedido = (PedidoVO) lista.toArray()[0];
            if (pedido != null) {
                // A failure while loading the materials is printed and swallowed. The VO is still
                // returned, without its materials.
                try {
                    pedido.setMateriais(new PedidoMaterialDao().getMateriaisPedido(filial, codigo));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return pedido;
            }
        }
        return null;
    }

    /**
     * Each map entry becomes a column=value condition, with getValorParaBanco giving the value's
     * SQL form. The conditions are joined with " and " in the map's iteration order. Unlike
     * getBean(filial, codigo), this lookup does not attach materials or parcelas.
     */
    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();
        String chave;
        for (final Iterator it = chaves.keySet().iterator(); it.hasNext();) {
            chave = (String) it.next();
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        String where = " where " + StringUtil.implode(wheres, " and ");
        Set pedido = this.load(PedidoBean.class, where);
        if (pedido == null || pedido.size() == 0 || pedido.size() > 1) {
            return null;
        } else {
            return (PedidoBean) pedido.toArray()[0];
        }
    }

    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();
        String chave;
        for (final Iterator it = chaves.keySet().iterator(); it.hasNext();) {
            chave = (String) it.next();
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        String where = " where " + StringUtil.implode(wheres, " and ");
        // The VO counterpart of the map lookup. It goes through load rather than loadVO and has
        // the same exactly-one-row rule.
        Set pedido = this.load(PedidoVO.class, where);
        if (pedido == null || pedido.size() == 0 || pedido.size() > 1) {
            return null;
        } else {
            return (PedidoVO) pedido.toArray()[0];
        }
    }

    /**
     * Clears ped_dataautorizacao and usr_codautorizacao for one pedido. Only that pedido is
     * touched, because the update is limited to its filial and ped_codigo.
     */
    public void removerAutorizacaoCompra(PedidoVO pedidoVO) throws SQLException {
        //remove autorização do pedido
        StringBuilder buf = new StringBuilder();
        buf.append("update pedido set ped_dataautorizacao = null, ");
        buf.append("usr_codautorizacao = null  ");
        buf.append("where fil_codigo = ").append(pedidoVO.getFilial().getCodigo());
        buf.append(" and ped_codigo = ").append(pedidoVO.getCodigo().toString());
        Statement st = Conexao.getStatement();

        // The StringBuilder itself is passed to executeUpdate. Conexao.arquivaSQL is called only
        // after the update has run.
        Conexao.executeUpdate(pedidoVO.getFilial().getCodigo().toString(), st, buf);
        Conexao.arquivaSQL();
    }

    /**
     * Returns true when codigoPedido is the highest ped_codigo among the non-excluded pedidos
     * (usr_codexclusao is null) of the filial that contain the material. For example, if the
     * material appears in pedidos 3, 7 and 9 and pedido 9 is excluded, the max is 7, so only
     * codigoPedido 7 gives true.
     */
    public boolean isUltimoPedido(Integer codigoFilial, Integer codigoPedido, Integer codigoMaterial) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append("select max(p.ped_codigo) as codigo from pedidomaterial pm ");
        buf.append(" inner join pedido p on (pm.fil_codigo = p.fil_codigo and pm.ped_codigo = p.ped_codigo) ");
        buf.append(" where pm.fil_codigo = ").append(codigoFilial);
        buf.append(" and pm.mat_codigo = ").append(codigoMaterial);
        buf.append(" and p.usr_codexclusao is null ");//PEGA O ÚLTIMO PEDIDO
        Statement st = Conexao.getStatement();
        // This stays 0 when no row comes back. When max is SQL NULL, getInt also returns 0. A null
        // codigoPedido always gives false.
        Integer codigoNota = 0;
        try {
            final ResultSet rs = st.executeQuery(buf.toString());
            if (rs.next()) {
                codigoNota = rs.getInt("codigo");
            }
        } finally {
            // The statement is closed in finally, so it is released even when the query throws.
            Conexao.fecharStatement(st);
        }

        return codigoNota.equals(codigoPedido);
    }
}

/*
 * Looks up PedidoLanctoEstoque beans and VOs from a map of column-to-value keys. Each entry
 * becomes a "column = value" condition, and the conditions are joined with " and ". The
 * single-object methods return a result only when exactly one row matches. The list methods return
 * every match, or null when there are none. Values go into the SQL through plain string
 * concatenation, not through getValorParaBanco as PedidoDao does, so text values appear without
 * quotes.
 */
package evtevex.model.dao.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.estoque.PedidoLanctoEstoqueBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.PedidoLanctoEstoqueVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class PedidoLanctoEstoqueDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        ArrayList<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            // Each value is added by its string form. For example, a map {fil_codigo=1,
            // ped_codigo=42} gives " where fil_codigo = 1 and ped_codigo = 42". The order of the
            // conditions follows the map's iteration order.
            wheres.add(chave + " = " + chaves.get(chave));
        }
        String where = " where " + StringUtil.implode(wheres, " and ");
        Set pedidoLanctos = this.load(PedidoLanctoEstoqueBean.class, where);
        if (pedidoLanctos == null || pedidoLanctos.size() == 0 || pedidoLanctos.size() > 1) {
            return null;
        } else {
            return (AbstractThreadBean) pedidoLanctos.toArray()[0];
        }
    }

    /**
     * Unlike getBean, several matches are allowed here, and all of them are returned.
     */
    public ArrayList<PedidoLanctoEstoqueBean> getBeans(Map<String, Object> chaves) throws ThreadDaoException {
        ArrayList<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + " = " + chaves.get(chave));
        }
        String where = " where " + StringUtil.implode(wheres, " and ");
        Set pedidoLanctos = this.load(PedidoLanctoEstoqueBean.class, where);
        if (pedidoLanctos == null || pedidoLanctos.size() == 0) {
            return null;
        } else {
            // The list is copied straight from the set returned by load, so its order is whatever
            // that set's iteration order is.
            return new ArrayList<PedidoLanctoEstoqueBean>(pedidoLanctos);
        }
    }

    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        ArrayList<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + " = " + chaves.get(chave));
        }
        String where = " where " + StringUtil.implode(wheres, " and ");
        Set pedidoLanctos = this.load(PedidoLanctoEstoqueVO.class, where);
        if (pedidoLanctos == null || pedidoLanctos.size() == 0 || pedidoLanctos.size() > 1) {
            return null;
        } else {
            return (AbstractThreadVO) pedidoLanctos.toArray()[0];
        }
    }

    /**
     * The VO counterpart of getBeans, with the same null-when-empty rule.
     */
    public ArrayList<PedidoLanctoEstoqueVO> getVOs(Map<String, Object> chaves) throws ThreadDaoException {
        ArrayList<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + " = " + chaves.get(chave));
        }
        String where = " where " + StringUtil.implode(wheres, " and ");
        Set pedidoLanctos = this.load(PedidoLanctoEstoqueVO.class, where);
        if (pedidoLanctos == null || pedidoLanctos.size() == 0) {
            return null;
        } else {
            return new ArrayList<PedidoLanctoEstoqueVO>(pedidoLanctos);
        }
    }

    /**
     * Lookups by a single code are not supported here and always return null; use the map-based
     * methods instead.
     */
    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }
}

/*
 * Reads interface records through the map-based lookups of AbstractThreadDao and decides whether a
 * filial's equipment interface may write log entries. The map lookups return a bean or VO only
 * when exactly one row matches, and the three lookups by code return null.
 * interfacePermiteGravarLog runs its own query through Conexao rather than through the inherited
 * load methods.
 */
package evtevex.model.dao.cadastro.exame;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.exame.InterfaceBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.InterfaceVO;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InterfaceDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<>();
        for (String chave: chaves.keySet()) {
            // Map keys become column names verbatim, values are formatted by getValorParaBanco,
            // and the conditions are joined with " and ".
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        Set aux = load(InterfaceBean.class, " where " + StringUtil.implode(wheres, " and "));
        // No row and more than one row both give null.
        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        }
        return (InterfaceBean) aux.toArray()[0];
    }

    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<>();
        for (String chave: chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        Set aux = loadVO(InterfaceVO.class, " where " + StringUtil.implode(wheres, " and "));
        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        }
        return (InterfaceVO) aux.toArray()[0];
    }

    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        // Always returns null, as do the two code-based getVO overloads below.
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

    public boolean interfacePermiteGravarLog(String codigoFilial, String codigoEquipamento) {
        StringBuilder sql = new StringBuilder();
        // Both codes are quoted after escaparAspas, so a code A'1 is sent as 'A''1'.
        sql.append("select int_ignorarloginterface from interface where fil_codigo = '");
        sql.append(escaparAspas(codigoFilial));
        sql.append("' and int_codigo = '");
        sql.append(escaparAspas(codigoEquipamento));
        sql.append("'");

        try {
            // Only the first row is read, even if several rows match the filial and equipment.
            ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), sql);
            if(rs.next()) {
                // The column marks the log as ignored, so its negation is the answer. JDBC
                // getBoolean reads SQL NULL as false, so a null flag allows logging.
                return !rs.getBoolean("int_ignorarloginterface");
            }
        } catch (SQLException e) {
            // A failed query denies logging instead of passing the error to the caller.
            return false;
        }

        // Reached when no interface row matches, which also denies logging.
        return false;
    }

    // Duplica aspas simples para uso dentro de literal SQL
    private static String escaparAspas(String valor) {
        // Null stays null; every other value gets each apostrophe doubled.
        return valor == null ? null : valor.replace("'", "''");
    }
}

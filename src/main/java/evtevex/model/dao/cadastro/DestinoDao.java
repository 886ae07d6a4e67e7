/*
 * Loads destino records in three ways: through the inherited load and loadVO with a map of
 * columns, by a code in the default filial, or directly over a JDBC Statement supplied by the
 * caller. The load and loadVO lookups return an object only when exactly one row matches, and null
 * otherwise. carregarDestino takes the first row instead. The filial-plus-code VO lookup returns
 * null.
 */
package evtevex.model.dao.cadastro;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.DestinoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.DestinoVO;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DestinoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        // Keys become column names as given and values pass through getValorParaBanco; a null map
        // fails with NullPointerException at keySet().
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
        }
        String where = " where " + StringUtil.implode(wheres, " and ");
        Set aux = this.load(DestinoBean.class, where);
        // Null, empty and multi-row results all give null, so only a single-row result is
        // returned.
        if (aux != null && aux.size() != 0 && aux.size() <= 1) {
            return (DestinoBean) aux.toArray()[0];
        }
        return null;
    }

    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
        }
        String where = " where " + StringUtil.implode(wheres, " and ");
        Set aux = this.loadVO(DestinoVO.class, where);
        if (aux != null && aux.size() != 0 && aux.size() <= 1) {
            return (DestinoVO) aux.toArray()[0];
        }
        return null;
    }

    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        // The filial comes from the shared Variaveis.filialPadrao, and the code is quoted by
        // textoDBEscape.
        String where = " where fil_codigo = " + Variaveis.filialPadrao
                + " and des_codigo = " + StringUtil.textoDBEscape(codigo);
        Set aux = this.load(DestinoBean.class, where);
        if (aux != null && aux.size() != 0 && aux.size() <= 1) {
            return (DestinoBean) aux.toArray()[0];
        }
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        // Uses the same where clause as getBean(String), read through loadVO into a DestinoVO.
        String where = " where fil_codigo = " + Variaveis.filialPadrao
                + " and des_codigo = " + StringUtil.textoDBEscape(codigo);
        Set aux = this.loadVO(DestinoVO.class, where);
        if (aux != null && aux.size() != 0 && aux.size() <= 1) {
            return (DestinoVO) aux.toArray()[0];
        }
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }

    public DestinoBean carregarDestino(String filial, String codigoDestino, Statement st) throws SQLException {
        // Runs its own query on the given Statement instead of the inherited loaders, so it needs
        // an open Statement; executing it closes any ResultSet that Statement had open.
        DestinoBean retorno = new DestinoBean();
        // aspas simples duplicadas para o literal SQL
        String codigoEscapado = codigoDestino == null ? null : codigoDestino.replace("'", "''");
        // The filial is quoted by textoDBEscape, while the code is wrapped in quotes by hand; a
        // null code is concatenated as the text null, so des_codigo is compared with 'null'.
        String sql = "select des_codigo, des_descricao, des_solicitarcomplemento from destino where fil_codigo = "
                + StringUtil.textoDBEscape(filial)
                + " and des_codigo = '" + codigoEscapado + "'";
        ResultSet rs = st.executeQuery(sql);
        // Only the first row is read and further rows are ignored; with no row the result is null,
        // not the empty DestinoBean created above.
        if (rs.next()) {
            retorno.setCodigo(rs.getString("des_codigo"));
            retorno.setDescricao(rs.getString("des_descricao"));
            retorno.setSolicitarComplemento(rs.getBoolean("des_solicitarcomplemento"));
            return retorno;
        } else {
            return null;
        }
    }
}

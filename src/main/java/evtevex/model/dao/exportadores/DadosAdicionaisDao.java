/*
 * Reads the stored external-lab XML for one filial, layout, exam and collection-material
 * combination, using a Statement that the caller supplies and remains responsible for.
 */
package evtevex.model.dao.exportadores;

import evtevex.model.vo.cadastro.exame.ExameMatColetaLabExternoVO;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DadosAdicionaisDao {

    /**
     * Returns the first row's ele_xmllabexterno, or an empty string when no row matches. The query
     * excludes null and empty values, so any value it finds has text.
     */
    public String getXMLExame(ExameMatColetaLabExternoVO dados, Statement st) throws SQLException {
        String xml = "";
        ResultSet rs = st.executeQuery(getSelect(dados).toString());
        if (rs.next()) {
            xml = rs.getString("ele_xmllabexterno");
        }
        return xml;
    }

    private StringBuilder getSelect(ExameMatColetaLabExternoVO dados) {

        StringBuilder sql = new StringBuilder();
        sql.append("select ele_xmllabexterno from examematcoletalabexterno");
        sql.append(" where fil_codigo = ").append(dados.getFilial().getCodigo());
        sql.append(" and lae_codigo = ").append(dados.getLayout().getCodigo());
        sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(dados.getExame().getCodigo()));
        sql.append(" and mco_codigo = ").append(dados.getMatColeta().getCodigo());
        sql.append(" and ele_xmllabexterno is not null and ele_xmllabexterno <> '' ");
        return sql;

    }

}

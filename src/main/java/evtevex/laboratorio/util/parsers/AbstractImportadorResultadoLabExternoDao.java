/*
 * Looks up one exam of a request sent to an external lab and returns it as a Registro enriched
 * with layout, header and formatting data for result import. The query is assembled as text with
 * the string values quoted through literal, then the first row is copied into a Registro and the
 * keys named by the constants are added from ExameUtil and from the row itself. Subclasses share
 * this lookup and the key names.
 */
package evtevex.laboratorio.util.parsers;

import evtevex.comum.Conexao;
import evtevex.util.ExameUtil;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class AbstractImportadorResultadoLabExternoDao {

    /**
     * Keys added to the returned Registro besides the query columns; FORMATACAO holds a nested
     * Registro with FORMATO and met_codigo.
     */
    public static final String CODIGO_LAYOUT = "codigo-layout";
    public static final String CABECALHO = "cabecalho";
    public static final String FORMATO = "formato";
    public static final String FORMATACAO = "formatacao";

    /**
     * Metodo que pesquisa o exame da requisicao.
     *
     * @param st (objeto)
     * @param filial (código da filial)
     * @param requisicao (código da requisição)
     * @param exame (código do exame)
     * @param material (código do material)
     * @param codigoLabExterno (código do laboratório externo)
     *
     * @throws SQLException
     * @return o registro de um examerequisicao
     */
    public Registro pesquisarExameRequisicao(Statement st, String filial, String requisicao, String exame, String material, int codigoLabExterno) throws SQLException {
        StringBuilder sql = new StringBuilder("select \n");
        sql.append(" a.fil_codigo, a.req_codigo, a.des_codigo, a.con_codigo, a.pac_codigo, a.req_idade, a.req_anomes, \n");
        // met_codigo prefers the method set for this lab's exam and material over the default
        // method of the exam material.
        sql.append(" b.exa_codigo, b.mco_codigo, b.exr_situacao, pegaResultadoExame(b.fil_codigo, b.req_codigo, b.exa_codigo, b.mco_codigo) as exr_resultado, coalesce(g.met_codigo, e.met_codigo) as met_codigo, \n");
        sql.append(" c.pac_idade, c.pac_anomes, b.exr_datamaterial, \n");
        sql.append(" d.exa_salvaparcial, g.ele_xmllabexterno, null as examePai, a.req_xmlagendamentoids as xmlAgendamentoIDS, a.req_integracaohospital, b.exr_resposta, \n");
        sql.append(" a.req_guia, b.exr_solicitadotiss, b.exr_codautorizacao, le.lae_configuracao, le.lae_codigo \n");
        sql.append(" from requisicao a \n");
        sql.append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo \n");
        sql.append(" left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo \n");
        sql.append(" left join exames d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo \n");
        sql.append(" left join examematcoleta e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and b.mco_codigo = e.mco_codigo \n");
        sql.append(" left join loteexternoexamerequisicao f on b.fil_codigo = f.fil_codigo and b.req_codigo = f.req_codigo and b.exa_codigo = f.exa_codigo and b.mco_codigo = f.mco_codigo \n");
        // The lab-specific exam row joins only when its XML is non-empty, so ele_xmllabexterno and
        // the lab configuration come back null otherwise.
        sql.append(" left join examematcoletalabexterno g on f.fil_codigo = g.fil_codigo and f.exa_codigo = g.exa_codigo and f.mco_codigo = g.mco_codigo and f.lae_codigo = g.lae_codigo and g.ele_xmllabexterno is not null and g.ele_xmllabexterno <> '' \n");
        sql.append(" left join labexterno le on g.fil_codigo = le.fil_codigo and g.lae_codigo = le.lae_codigo ");
        sql.append(" where \n");
        // Conditions on b and f columns drop rows where the exam or its batch link is absent, so
        // the left joins to those tables behave as inner joins.
        sql.append(" a.fil_codigo = ").append(literal(filial)).append(" and \n");
        sql.append(" a.req_codigo = ").append(literal(requisicao)).append(" and \n");
        // aspas simples duplicadas para não quebrar o literal SQL
        sql.append(" b.exa_codigo = '").append(exame == null ? null : exame.replace("'", "''")).append("' and \n");
        sql.append(" b.mco_codigo = ").append(literal(material)).append(" and \n");
        // The lab code is an int, so it is appended without quoting.
        sql.append(" f.lae_codigo = ").append(codigoLabExterno); 
        sql.append(" and a.req_excluida = false and b.exr_excluido = false \n");
        if (st != null) {
            ResultSet res = Conexao.executeQuery(st, sql.toString());
            // Only the first row is used; a null statement or no match returns an empty Registro
            // rather than null.
            if (res.next()) {
                Registro reg = new Registro(res);
                // The layout code depends on the request's con_codigo and des_codigo, and the
                // header is then looked up from that layout.
                reg.setValor(CODIGO_LAYOUT, ExameUtil.getCodigoLayout(
                        filial,
                        res.getString("con_codigo"),
                        res.getString("des_codigo")));
                reg.setValor(CABECALHO, ExameUtil.getCabecalhoRodape(filial, reg.getString("codigo-layout")));
                Registro formatacao = new Registro();
                formatacao.setValor(FORMATO, reg.getValor("exr_resultado"));
                formatacao.setValor("met_codigo", reg.getValor("met_codigo"));
                reg.setValor(FORMATACAO, formatacao);
                return reg;
            }
        }
        return new Registro();
    }

    /**
     * Wraps the value in single quotes after doubling any quote inside, so a'b becomes 'a''b';
     * null gives the bare word null.
     */
    private static String literal(String valor) {
        return valor == null ? "null" : "'" + valor.replace("'", "''") + "'";
    }
}

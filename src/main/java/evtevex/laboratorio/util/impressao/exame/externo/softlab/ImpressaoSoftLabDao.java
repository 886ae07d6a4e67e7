/*
 * Queries the SoftLab tables behind external-lab label printing. localizaLabExternoSoftLab picks
 * one of the branch's active SoftLab labs that is linked to any of the given exams and has
 * web-service lot sending enabled. pesquisarEtiquetaPorRequisicao joins the formatted web-service
 * replies stored for a set of requisitions. Both build SQL text from escaped codes and
 * comma-joined IN lists made by the private helpers, then run it on the caller's Statement.
 */
package evtevex.laboratorio.util.impressao.exame.externo.softlab;

import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ImpressaoSoftLabDao {

    /**
     * Returns null when no row qualifies. When several labs qualify, the one from the last row
     * read wins, because labExterno is overwritten on every match.
     */
    public LaboratorioExterno localizaLabExternoSoftLab(final String filialPadrao, final String[] exames, Statement st) throws SQLException {
        LaboratorioExterno labExterno = null;

        StringBuilder buf = new StringBuilder();
        buf.append("select lab.lae_codigo, lab.lae_configuracao ");
        buf.append("from labexterno lab ");
        buf.append("join examematcoletalabexterno exame ");
        buf.append("on lab.lae_codigo = exame.lae_codigo ");
        buf.append("and lab.fil_codigo = exame.fil_codigo ");

        buf.append("where lab.fil_codigo = ").append(StringUtil.textoDBEscape(filialPadrao));
        buf.append(" and lab.lae_protocolo = '").append(Protocolo.SoftLab).append("' ").append(" and (lab.lae_inativo is null or not lab.lae_inativo) ");
        buf.append("and exame.exa_codigo in (").append(createCondicaoExames(exames)).append(")");
        // The lab descriptions are loaded through the same Statement before the query runs,
        // because executing a JDBC Statement again closes the ResultSet it has open.
        LaboratorioExterno[] listas = LaboratorioExterno.getDescricoes(st, false, filialPadrao);
        ResultSet rs = st.executeQuery(buf.toString());

        while (rs.next()) {
            Boolean enviarPorWebService = false;
            // The enviarLoteWebService flag is parsed only when the configuration text and that
            // key's value are both non-empty; otherwise it stays false and the row is ignored.
            if (!Funcoes.textoVazio(rs.getString("lae_configuracao")) && !Funcoes.textoVazio(StringUtil.getValor(rs.getString("lae_configuracao"), "enviarLoteWebService"))) {
                enviarPorWebService = StringUtil.getBoolean(rs.getString("lae_configuracao"), "enviarLoteWebService");
            }
            if (Boolean.TRUE.equals(enviarPorWebService)) {
                for (LaboratorioExterno laboratorioExterno : listas) {
                    if (laboratorioExterno.codigoLab.equals(rs.getString("lae_codigo"))) {
                        labExterno = laboratorioExterno;
                    }
                }
            }
        }
        return labExterno;
    }

    /**
     * Joins the escaped exam codes with commas, and deleteCharAt removes the trailing comma, so
     * two codes give "x,y". An empty array makes deleteCharAt(-1) throw
     * StringIndexOutOfBoundsException.
     */
    private String createCondicaoExames(String[] exames) {

        StringBuilder condicao = new StringBuilder();

        for (String exame : exames) {
            condicao.append(StringUtil.textoDBEscape(exame)).append(",");
        }
        condicao.deleteCharAt(condicao.length() - 1);

        return condicao.toString();
    }

    /**
     * Concatenates each matching lot's stored web-service reply, formatted for SoftLab labels, or
     * returns an empty string when no row matches. Only lots that have a reply and no reversal
     * date count.
     */
    public String pesquisarEtiquetaPorRequisicao(String filial, Integer[] multiguias, String[] exames, int[] materiais, Statement st) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append("select distinct lot.lex_codigo, ");
        buf.append("       lot.leq_retornows as retornoWs");
        buf.append("  from loteexternorequisicao lot ");
        buf.append("  join loteexternoexamerequisicao lotex on lot.fil_codigo = lotex.fil_codigo and lot.req_codigo = lotex.req_codigo and lot.lex_codigo = lotex.lex_codigo ");

        buf.append(" where lot.fil_codigo = ").append(StringUtil.textoDBEscape(filial));
        buf.append("   and lot.req_codigo in (").append(getCondicao(multiguias)).append(") ");
        buf.append("   and lot.leq_retornows is not null ");
        buf.append("   and lot.leq_dataestorno is null ");

        // The exam/material filter is added only when both arrays are non-empty. Pairs are matched
        // by index, so materiais must be at least as long as exames: exames {A,B} with materiais
        // {1,2} gives (A,1),(B,2).
        if (exames != null && exames.length > 0 && materiais != null && materiais.length > 0) {
            buf.append("  and (lotex.exa_codigo, lotex.mco_codigo) IN (");
            for (int i = 0; i < exames.length; i++) {
                if (i > 0) {
                    buf.append(",");
                }
                buf.append("(").append(StringUtil.textoDBEscape(exames[i]));
                buf.append(",").append(materiais[i]).append(")");
            }
            buf.append(" ) ");
        }
        StringBuilder retorno = new StringBuilder();
        ResultSet rs = st.executeQuery(buf.toString());
        while (rs.next()) {
            retorno.append(ImpressaoSoftLab.formataEtiquetaSoftLab(rs.getString("retornoWs")));
        }
        if (rs != null) {

            rs.close();
        }
        return retorno.toString();
    }

    /**
     * Joins the requisition numbers with commas. A null element fails when unboxed to int, and an
     * empty array makes deleteCharAt(-1) throw.
     */
    private String getCondicao(Integer[] materiais) {
        StringBuilder condicao = new StringBuilder();
        for (int material : materiais) {
            condicao.append(material).append(",");
        }
        condicao.deleteCharAt(condicao.length() - 1);

        return condicao.toString();
    }
}

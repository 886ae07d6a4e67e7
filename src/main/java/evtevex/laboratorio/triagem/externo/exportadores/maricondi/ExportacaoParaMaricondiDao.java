/*
 * Database access for the external lab export. It looks up the numeric exam code that the XML
 * generator sends, appends returned labels and the lab's tube code to lot requisition rows, and
 * stores the lab code on exam and recipient rows. It also reads the stored label text back. Every
 * method runs SQL through a Statement the caller supplies and none of them closes it. The instance
 * methods keep no fields, so one instance can serve any number of calls.
 */
package evtevex.laboratorio.triagem.externo.exportadores.maricondi;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.Callable;

public class ExportacaoParaMaricondiDao {

    // Para os exames importados pelo Matrix, ao gerar o XML, enviaremos o código de matrix
    // como o código do exame, para isso é necessário procurar o código na base referente ao
    // código de matrix.
    public static String getCodigoExameImportado(String filial, String exame, Statement st) {
        // Starts empty, so callers get "" when st is null, when no row matches, or when the query
        // fails (the failure is only logged); a matched row whose column is SQL NULL yields null
        // instead.
        String codigoExame = "";

        if (st != null) {
            try {
                StringBuilder bui = new StringBuilder();
                bui.append(" select mar_codexamenumerico \n");
                bui.append("   from examesmatrix \n");
                bui.append("  where fil_codigo = ").append(filial).append(" and \n");
                bui.append("  mar_codexame = ?");
                // Only the exam code is bound as a parameter; filial is appended unquoted into the
                // text, so it has to be a valid numeric literal.
                try (PreparedStatement ps = st.getConnection().prepareStatement(bui.toString())) {
                    ps.setString(1, exame);
                    ResultSet res = ps.executeQuery();
                    // Only the first matching row is read.
                    if (res.next()) {
                        codigoExame = res.getString("mar_codexamenumerico");
                    }
                }
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
            }
        }

        return codigoExame;
    }

    /**
     * Appends the label, wrapped in etiqueta tags, to leq_retornows instead of replacing it, so
     * each call adds one more tag; on the first call coalesce makes the text start with a single
     * space. The same update stores the lab's tube code in leq_codigoreqapoio, and any
     * SQLException reaches the caller.
     */
    public void atualizarEtiquetasLoteExternoRequisicao(String etiquetaDB, String codigoTuboApoio, String codigoLabExterno, String codigoReq, String codFilial, String lote, Statement st, String tipoIntegracao) throws SQLException {
        StringBuilder sqlpdate = new StringBuilder();
        sqlpdate.append(" update  loteexternorequisicao set leq_retornows = coalesce(leq_retornows, ' ') " +
                "|| '<etiqueta>' || '").append(StringUtil.textoDB(etiquetaDB)).append("' || '</etiqueta>' ");

        sqlpdate.append(", leq_codigoreqapoio = ").append(StringUtil.textoDBEscape(codigoTuboApoio));
        // fil_codigo is always matched against the default branch, while the requisition's own
        // branch is matched through fil_kodigo.
        sqlpdate.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        sqlpdate.append(" and lae_codigo = ").append(codigoLabExterno);
        sqlpdate.append(" and req_codigo = ").append(codigoReq);
        sqlpdate.append(" and fil_kodigo = ").append(codFilial);
        sqlpdate.append(" and lex_codigo = ").append(lote);

        // Runs before the log check, so the logged command is the exact text that was executed;
        // codFilial and tipoIntegracao must be non-null for the check below.
        st.executeUpdate(sqlpdate.toString());

        if (!codFilial.equals(Variaveis.filialPadrao) || tipoIntegracao.equals("F") || tipoIntegracao.equals("W")) {
            // grava o comando de log quando a filial não é a padrão ou a integração é do tipo F ou W
            IntegracaoUtil.insereComandoLog(st, Variaveis.filialPadrao, codFilial, sqlpdate.toString());
        }
    }

    /**
     * For each requisition, stores the lab code on the exam row and then on its recipient row, and
     * calls arquivar once both succeed. An exception anywhere in one requisition calls anular,
     * shows an error and moves on to the next requisition, so earlier successes are not rolled
     * back here. material is appended unquoted and must be numeric.
     */
    public void atualizaCodigoApoiadoExameRequisicao(boolean isColetaWeb, List<Registro> requisicoes, String exame, String material, String codigoApoiado, Statement st, Callable<Boolean> arquivar, Callable<Boolean> anular) {

        StringBuilder sql = new StringBuilder();
        // Shared across iterations; each new query on st implicitly closes the previous JDBC
        // result set, and the last one is closed after the loop.
        ResultSet rs = null;
        for (Registro req : requisicoes) {
            try {
                // The builder is shared by every query in the loop, so it is cleared before each
                // new statement.
                sql.setLength(0);
                sql.append(" select exr_codigoapoiado, exr_dataetqcoleta from examerequisicao  ");
                sql.append(" where fil_codigo = ").append(req.getString("fil_codigo"));
                sql.append(" and req_codigo =  ").append(req.getString("req_codigo"));
                sql.append(" and exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
                sql.append(" and mco_codigo = ").append(material);
                rs = st.executeQuery(sql.toString());
                if (rs.next()) {
                    sql.setLength(0);
                    sql.append(" update  examerequisicao set exr_codigoapoiado = ").append(StringUtil.textoDBEscape(codigoApoiado));
                    // The label date is stamped only while it is still null, so the first time a
                    // code is stored sets the time and later calls keep it.
                    sql.append(rs.getDate("exr_dataetqcoleta") == null ? ", exr_dataetqcoleta = current_timestamp" : "");
                    sql.append(" where fil_codigo = ").append(req.getString("fil_codigo"));
                    sql.append("   and req_codigo = ").append(req.getString("req_codigo"));
                    sql.append("   and exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
                    sql.append(" and mco_codigo = ").append(material);

                    // Web collection updates straight through st; otherwise the command goes
                    // through Conexao together with the requisition's branch.
                    if (isColetaWeb) {
                        st.executeUpdate(sql.toString());
                    } else {
                        Conexao.executeUpdate(req.getString("fil_codigo"), st, sql);
                    }
                }
                sql.setLength(0);

                sql.append(" select ere_codigoapoiado from examerequisicaorecipiente ");
                sql.append(" where fil_codigo = ").append(req.getString("fil_codigo"));
                sql.append(" and req_codigo =  ").append(req.getString("req_codigo"));
                sql.append(" and exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
                sql.append(" and mco_codigo = ").append(material);

                rs = st.executeQuery(sql.toString());
                // Cleared before the check, so when no recipient row exists the builder stays
                // empty and the length test below skips the update.
                sql.setLength(0);
                if (rs.next()) {
                    sql.append(" update  examerequisicaorecipiente set ere_codigoapoiado = ").append(StringUtil.textoDBEscape(codigoApoiado));
                    sql.append(" where fil_codigo = ").append(req.getString("fil_codigo"));
                    sql.append(" and req_codigo =  ").append(req.getString("req_codigo"));
                    sql.append(" and exa_codigo = '").append(StringUtil.textoDB(exame)).append("' ");
                    sql.append(" and mco_codigo = ").append(material);
                }

                if (sql.length() > 0) {

                    if (isColetaWeb) {
                        st.executeUpdate(sql.toString());
                    } else {
                        Conexao.executeUpdate(req.getString("fil_codigo"), st, sql);
                    }
                }

                // Reached only after both updates for this requisition; an exception thrown by
                // arquivar itself also leads to anular.
                arquivar.call();

            } catch (Exception e) {

                // A failure in anular is reported on its own, and then the original error is still
                // shown.
                try {
                    anular.call();
                } catch (Exception e1) {
                    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                            "Não foi possível anular o código do apoio.\n" + e1.getMessage(), e1.getStackTrace());
                }

                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                        "Não foi possível gravar o código do apoio.\n" + e.getMessage(), e.getStackTrace());
            }
        }

        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Returns the concatenated leq_retornows text of every lot, not reversed, that holds the given
     * requisitions for this branch; the result is "" when no row matches. SQLException reaches the
     * caller.
     */
    public String pesquisarEtiquetaPorRequisicao(String filial, Integer[] multiguias, String[] exames, int[] materiais, Statement st) throws SQLException {

        StringBuilder buf = new StringBuilder();
        // distinct is needed because the join repeats a lot once per exam row it contains.
        buf.append("select distinct lot.lex_codigo, ");
        buf.append("       lot.leq_retornows as retornoWs");
        buf.append("  from loteexternorequisicao lot ");
        buf.append("  join loteexternoexamerequisicao lotex on lot.fil_codigo = lotex.fil_codigo and lot.req_codigo = lotex.req_codigo and lot.lex_codigo = lotex.lex_codigo ");
        buf.append(" where lot.fil_kodigo = ").append(StringUtil.textoDBEscape(filial));
        buf.append("   and lot.req_codigo in (").append(getCondicao(multiguias)).append(") ");
        buf.append("   and lot.leq_retornows is not null ");
        buf.append("   and lot.leq_dataestorno is null ");

        // Exams and materials are paired by index, so materiais must be at least as long as
        // exames; with two exams and materials 1 and 2 the filter becomes IN
        // ((exam0,1),(exam1,2)), each exam escaped by textoDBEscape.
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
            retorno.append(rs.getString("retornoWs"));
        }
        rs.close();

        return retorno.toString();
    }

    /**
     * Joins the numbers with commas, for example {12, 15} becomes "12,15". An empty array makes
     * deleteCharAt(-1) throw, and a null element throws when unboxed.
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

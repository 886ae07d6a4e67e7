/*
 * Builds and runs the SQL that numbers external-lab requests and batches and records the
 * supported-lab order code when requests are exported under the SoftLab protocol. Every method
 * works on a Statement supplied by the caller and puts its values straight into the SQL text, so
 * the caller owns the connection and any transaction. The sequence lookup and the code-recording
 * step send failures to anularSQL. anularSQL first runs the caller's anular callback and then
 * reports the error through exibeMensagemErro, which adds each message to the
 * RetornoImpressaoEtiquetas result.
 */
package evtevex.laboratorio.triagem.externo.exportadores;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ExportacaoParaSoftLabDao {
    public static final String TAG_COD_BAR_APOIO = "CodBarApoio";

    /**
     * Returns one more than the highest leq_sequencialrequisicao for this lab, taken across either
     * the single request or every request in its multi-guide group. An aggregate without GROUP BY
     * returns one row, so when nothing matches, max is SQL NULL, getInt reads it as 0, and the
     * method returns 0.
     */
    public Integer buscaSequencialInclusaoSoftLab(Registro registro, String laeCodigo, Statement st,
                                                  boolean agruparGuiasInterface, Callable<Boolean> anular, boolean isColetaWeb,
                                                  RetornoImpressaoEtiquetas retorno) throws SQLException {
        String filCodigo = registro.getString("fil_codigo"), reqCodigo = registro.getString("req_codigo");
        // The group is used when the caller asks for it or when the database says this request
        // groups multiple guides for external labs.
        if (agruparGuiasInterface || DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, filCodigo, reqCodigo)) {
            List<String> requisicoes = DBUtil.getReqMultiGuias(filCodigo, reqCodigo, st);
            // List.toString gives text such as "[12, 13]". Removing the bracket characters leaves
            // "12, 13", which fits inside the IN clause below.
            reqCodigo = StringUtil.limpaString(requisicoes.toString(), new String[]{"[", "]"});
        }
        try {
            StringBuilder sql = new StringBuilder();
            sql.append(" select max(leq_sequencialrequisicao) + 1 as sequencial");
            sql.append(" from loteexternorequisicao ");
            sql.append(" where fil_kodigo = ").append(filCodigo);
            sql.append(" and req_codigo in ( ").append(reqCodigo);
            sql.append(" ) and lae_codigo = ").append(laeCodigo);
            ResultSet rs = st.executeQuery(sql.toString());
            if (rs.next()) {
                return rs.getInt("sequencial");
            }
        } catch (Exception e) {
            // Any exception is absorbed here, SQLException included, so the caller gets 0 after
            // the anular callback has run and the messages have been reported.
            anularSQL(e, anular, isColetaWeb, retorno);
        }
        return 0;
    }

    /**
     * Runs one update per distinct request found in listaexames. The map is keyed by req_codigo,
     * so several exams of the same request collapse into one update. If one request appears with
     * different branches, the last exam read sets the branch.
     */
    protected void atualizaLoteExternoRequisicao(String codigoLabExterno, String numeroLote, boolean reenvio, Registro requisicao,
                                                 StringBuilder etiquetaFormatada, Integer sequencial, String codigoPedidoApoiado,
                                                 Statement st, String filialPadrao, String tipoIntegracao) throws SQLException {
        List<Registro> listaExames = (List<Registro>) requisicao.getValor("listaexames");
        Map<String, String> requisicaoFilial = new HashMap<>();
        for (Registro exame : listaExames) {
            requisicaoFilial.put(exame.getString("req_codigo"), exame.getString("fil_codigo"));
        }
        for (Map.Entry<String, String> req : requisicaoFilial.entrySet()) {
            String filial = req.getValue(), reqCodigo = req.getKey();
            // A first send uses the lot that the caller placed in novoLote on the request. A
            // resend (reenvio) reuses numeroLote.
            String lote = !reenvio ? requisicao.getString("novoLote") : numeroLote;
            String sqlpdate = getSqlAtualizaLoteExternoRequisicao(codigoLabExterno, etiquetaFormatada, sequencial, filial,
                    reqCodigo, lote, codigoPedidoApoiado, filialPadrao);
            st.executeUpdate(sqlpdate);
            // The update is logged for replication through insereComandoLog unless the request
            // belongs to the default branch and the integration type is neither F nor W. Requests
            // from other branches are always logged.
            if (filial.equals(filialPadrao) && !tipoIntegracao.equals("F") && !tipoIntegracao.equals("W")) {
                continue;
            }
            IntegracaoUtil.insereComandoLog(st, filialPadrao, filial, sqlpdate);
        }
    }

    /**
     * Builds the update text. leq_codigoreqapoio is written only when a code is given, and its
     * trailing comma is always followed by one of the two assignments below. Example: code "123-4"
     * and sequence 5 give "set leq_codigoreqapoio = '123-4', leq_sequencialrequisicao = 5 where
     * ...".
     */
    private String getSqlAtualizaLoteExternoRequisicao(String codigoLabExterno, StringBuilder etiquetaFormatada, Integer sequencial,
                                                       String filial, String reqCodigo, String lote, String codigoPedidoApoioado,
                                                       String filialPadrao) {
        StringBuilder sqlpdate = new StringBuilder();
        sqlpdate.append(" update loteexternorequisicao set ");
        if (!Funcoes.textoVazio(codigoPedidoApoioado)) {
            sqlpdate.append(" leq_codigoreqapoio = '").append(StringUtil.textoDB(codigoPedidoApoioado)).append("', ");
        }
        // With no sequence number, the formatted label text is stored in leq_retornows instead.
        if (sequencial == null) {
            sqlpdate.append(" leq_retornows = '").append(StringUtil.textoDB(etiquetaFormatada.toString())).append("' ");
        } else {
            sqlpdate.append(" leq_sequencialrequisicao = ").append(sequencial);
        }
        // The row is keyed by the default branch in fil_codigo and by the request's own branch in
        // fil_kodigo.
        sqlpdate.append(" where fil_codigo = ").append(filialPadrao);
        sqlpdate.append(" and lae_codigo = ").append(codigoLabExterno);
        sqlpdate.append(" and req_codigo = ").append(reqCodigo);
        sqlpdate.append(" and fil_kodigo = ").append(filial);
        sqlpdate.append(" and lex_codigo = ").append(lote);
        return sqlpdate.toString();
    }

    /**
     * Makes sure a requisicaolabexterno row exists, then stores the supported-lab code on each
     * exam and its recipient rows. It calls arquivar after each exam.
     */
    protected void atualizaCodigoApoiadoExameRequisicao(boolean isColetaWeb, RetornoImpressaoEtiquetas retorno, Statement st,
                                                        Registro requisicao, String codigoPedidoApoiado, String numeroLote, int digitosTuboFilial, int digitosTuboRequisicao, int digitosTuboTubo,
                                                        Callable<Boolean> arquivar, Callable<Boolean> anular) {
        StringBuilder sql = new StringBuilder();
        ArrayList<Registro> exames = (ArrayList<Registro>) requisicao.getValor("listaexames");
        // Example: "1234-5" becomes "12345". With tube digits 2, 6 and 2, preencheZero pads it to
        // 10 places for the numeric columns.
        String codigoPedidoApoiadoNumero = codigoPedidoApoiado.replace("-", "");
        int casasCodigoApoiado = digitosTuboFilial + digitosTuboRequisicao + digitosTuboTubo;
        try {
            sql.append("select req_codigo from requisicaolabexterno where ");
            sql.append("fil_codigo = ").append(requisicao.getString("fil_codigo"));
            sql.append(" and req_codigo = ").append(requisicao.getString("req_codigo"));
            sql.append(" and lae_codigo = ").append(requisicao.getString("lae_codigo"));
            ResultSet rs = st.executeQuery(sql.toString());
            // The insert runs only when the row is missing, so a repeated export does not add a
            // second link row.
            if (!rs.next()) {
                sql.setLength(0);
                sql.append("insert into requisicaolabexterno (fil_codigo, req_codigo, lae_codigo, rle_codigo) values (");
                sql.append(requisicao.getString("fil_codigo")).append(", ").append(requisicao.getString("req_codigo"));
                sql.append(", ").append(requisicao.getString("lae_codigo")).append(", ");
                sql.append(!Funcoes.textoVazio(codigoPedidoApoiado) ? Funcoes.preencheZero(codigoPedidoApoiadoNumero, casasCodigoApoiado) : "").append(")");
                st.execute(sql.toString());
            }
            for (Registro exa : exames) {
                sql.setLength(0);
                sql.append(" select exr_codigoapoiado from examerequisicao  ");
                sql.append(" where fil_codigo = ").append(requisicao.getString("fil_codigo"));
                sql.append(" and req_codigo =  ").append(requisicao.getString("req_codigo"));
                sql.append(" and exa_codigo = '").append(StringUtil.textoDB(exa.getString("exa_codigo"))).append("' ");
                sql.append(" and exr_codigoapoiado is null ");
                rs = st.executeQuery(sql.toString());
                // Only exams whose code is still null are updated, so a code that was already
                // recorded is never overwritten. This table keeps the code as given, hyphen
                // included.
                if (rs.next()) {//Verifica se encontrou algum exame sem código apoiado para evitar alterar o registro
                    sql.setLength(0);
                    sql.append(" update examerequisicao set exr_codigoapoiado = '").append(!Funcoes.textoVazio(codigoPedidoApoiado) ? StringUtil.textoDB(codigoPedidoApoiado) : "").append("'");
                    sql.append(" where fil_codigo = ").append(requisicao.getString("fil_codigo"));
                    sql.append("   and req_codigo = ").append(requisicao.getString("req_codigo"));
                    sql.append("   and exa_codigo = '").append(StringUtil.textoDB(exa.getString("exa_codigo"))).append("' ");
                    // Coleta web runs the update directly on the statement. Otherwise the update
                    // goes through Conexao.executeUpdate with the request's branch.
                    if (isColetaWeb) {
                        st.executeUpdate(sql.toString());
                    } else {
                        Conexao.executeUpdate(requisicao.getString("fil_codigo"), st, sql);
                    }
                }
                sql.setLength(0);
                sql.append(" select ere_codigoapoiado from examerequisicaorecipiente ");
                sql.append(" where fil_codigo = ").append(requisicao.getString("fil_codigo"));
                sql.append(" and req_codigo =  ").append(requisicao.getString("req_codigo"));
                sql.append(" and exa_codigo = '").append(StringUtil.textoDB(exa.getString("exa_codigo"))).append("' ");
                rs = st.executeQuery(sql.toString());
                // The recipient table gets the zero-padded digits, and only rows with the exam's
                // mco_codigo are updated.
                if (rs.next()) {
                    sql.setLength(0);
                    sql.append(" update examerequisicaorecipiente set ere_codigoapoiado = '")
                            .append(!Funcoes.textoVazio(codigoPedidoApoiado) ? StringUtil.textoDB(Funcoes.preencheZero(codigoPedidoApoiadoNumero, casasCodigoApoiado)) : "").append("'");
                    sql.append(" where fil_codigo = ").append(requisicao.getString("fil_codigo"));
                    sql.append(" and req_codigo =  ").append(requisicao.getString("req_codigo"));
                    sql.append(" and exa_codigo = '").append(StringUtil.textoDB(exa.getString("exa_codigo"))).append("' ");
                    sql.append(" and mco_codigo = ").append(exa.getString("mco_codigo"));
                    if (isColetaWeb) {
                        st.executeUpdate(sql.toString());
                    } else {
                        Conexao.executeUpdate(requisicao.getString("fil_codigo"), st, sql);
                    }
                }
                // arquivar runs once per exam after that exam's updates, and its return value is
                // ignored. If it throws, the remaining exams are skipped and the error goes to
                // anularSQL.
                arquivar.call();
            }
        } catch (Exception e) {
            anularSQL(e, anular, isColetaWeb, retorno);
        }
    }

    /**
     * Gives the next batch number for the lab under the default branch. For a lab with no batches
     * yet, max is NULL and the method returns 0.
     */
    protected int getMaiorCodigoLote(LaboratorioExterno labExterno, Statement st, String filialPadrao) throws SQLException {
        ResultSet rs = st.executeQuery(getSqlMaiorCodigoLote(labExterno.codigoLab, filialPadrao));
        if (rs.next()) {
            return rs.getInt("codigo");
        }
        return 0;
    }

    private String getSqlMaiorCodigoLote(String codigoLab, String filialPadrao) {
        StringBuilder sql = new StringBuilder();
        sql.append("select max(lex_codigo) + 1 as codigo from loteexterno where lae_codigo = ");
        sql.append(codigoLab);
        sql.append(" and fil_codigo = ");
        sql.append(filialPadrao);
        return sql.toString();
    }

    /**
     * The anular callback runs first. If it fails, its error is reported, and then the original
     * error is reported as well, so one failure can produce two messages.
     */
    private static void anularSQL(Exception e, Callable<Boolean> anular, boolean isColetaWeb, RetornoImpressaoEtiquetas retorno) {
        String mensagem;
        try {
            anular.call();
        } catch (Exception e1) {
            mensagem = "Não foi possível anular o código do apoio.\n" + e1.getMessage();
            exibeMensagemErro(isColetaWeb, retorno, e1, mensagem);
        }
        mensagem = "Não foi possível gravar o código do apoio.\n" + e.getMessage();
        exibeMensagemErro(isColetaWeb, retorno, e, mensagem);
    }

    private static void exibeMensagemErro(boolean isColetaWeb, RetornoImpressaoEtiquetas retorno, Exception e, String mensagem) {
        // The error dialog is shown only outside coleta web. The message is added to retorno in
        // every case, tagged with the SoftLab protocol description.
        if (!isColetaWeb) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), mensagem, e.getStackTrace());
        }
        UtilExportadores.adicionarMensagemRetorno(mensagem, Protocolo.SoftLab.getDescricao(), retorno);
    }
}

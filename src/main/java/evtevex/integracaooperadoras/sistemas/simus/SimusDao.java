/*
 * Data access for the SIMUS integration, built around the exportaintegracaooperadora log table and
 * the convenios configuration, with SQL assembled as text and run through Conexao statements.
 * insereIntegracaoOperadora queues an entry holding an operation XML with eio_exportado false.
 * pesquisarLogsPorFilialEConvenio reads those pending entries in batches. buscarResultados and
 * buscarLog link an entry to its exam data. atualizarLogs and salvarErro write the outcome back,
 * marking the entry with a situation and an exported flag. getConfiguracaoOperadora and
 * getConvenioUtilizaIntegracaoOperadora read the convenio's XML configuration. Text values go
 * through escaparLiteral, while numeric codes are appended unquoted.
 */
package evtevex.integracaooperadoras.sistemas.simus;

import evtevex.comum.Conexao;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.simus.models.OperacaoSimusVO;
import evtevex.integracaooperadoras.sistemas.simus.models.RetornoDocSimusVO;
import evtevex.integracaooperadoras.sistemas.simus.models.RetornoSimusVO;
import evtevex.integracaooperadoras.sistemas.simus.models.SimusVO;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class SimusDao {
    /*-----------------------------------------------------------------------
    MONTA ARRAYLIST DE LOGS PEDENTES
    -----------------------------------------------------------------------*/
    public ArrayList<LogIntegracaoOperadora> pesquisarLogsPorFilialEConvenio(String codigoFilial, String codigoConvenio) throws SQLException {
        // Selects entries that are neither exported nor given a situation, for one filial and
        // convenio, oldest first and capped at 100. Once an entry is updated by salvarErro it no
        // longer matches, so repeated calls move through the backlog.
        StringBuilder buf = new StringBuilder();
        buf.append(" select fil_codigo as codigoFilial ");
        buf.append("       ,eio_codigo as codigoLog ");
        buf.append("       ,con_codigo as codigoConvenio ");
        buf.append("       ,eio_operacao as operacao ");
        buf.append("       ,eio_tipooperacao as tipoOperacao ");
        buf.append("       ,eio_retorno as retorno");
        buf.append("       ,req_codigo as codigoRequisicao");
        buf.append("       ,exa_codigo as codigoExame");
        buf.append("       ,mco_codigo as codigoMaterial");
        buf.append("       ,COALESCE(eio_situacao,'') as situacao ");
        buf.append("  from exportaintegracaooperadora ");
        buf.append("  where eio_exportado = false ");
        buf.append("  and (eio_situacao is null or eio_situacao = '' )");
        // Both codes are appended unquoted, so they must be numeric text.
        buf.append("  and fil_codigo = ").append(codigoFilial);
        buf.append("  and con_codigo = ").append(codigoConvenio);
        buf.append("  order by eio_codigo ");
        buf.append("  limit 100 ");
        Statement st = Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        ArrayList<LogIntegracaoOperadora> listaLogs = new ArrayList<>();
        // A null result set yields an empty list; each row becomes one log whose raw operation XML
        // is kept as XmlLog.
        if (!Funcoes.objectIsNull(rs)) {
            if (rs.next()) {
                do {
                    String operacao = rs.getString("operacao");
                    LogIntegracaoOperadora log = new LogIntegracaoOperadora();
                    log.setCodigoFilial(rs.getInt("codigoFilial"));
                    log.setCodigoConvenio(rs.getInt("codigoConvenio"));
                    log.setCodigoLog(rs.getInt("codigoLog"));
                    log.setCodigoConvenio(rs.getInt("codigoConvenio"));
                    // The stored operation-type text is mapped to the
                    // TipoOperacaoIntegracaoOperadora enum.
                    log.setTipoOperacao(AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.getTipoOperacao(rs.getString("tipoOperacao")));
                    log.setRetorno(rs.getString("retorno"));
                    log.setSituacao(rs.getString("situacao"));
                    log.setCodigoRequisicao(rs.getInt("codigoRequisicao"));
                    log.setCodigoExame(rs.getString("codigoExame"));
                    log.setCodigoMaterial(rs.getInt("codigoMaterial"));
                    log.setXmlLog(operacao);
                    listaLogs.add(log);
                }
                while (rs.next());
            }
        }
        Conexao.fecharStatement(st);

        return listaLogs;
    }

    /**
     * Busca de resultado padrão, com base em exa_codigo e mco_codigo
     */
    public OperacaoSimusVO buscarResultados(LogIntegracaoOperadora logIntegracaoOperadora) throws IntegracaoOperadoraException {
        // Always returns a VO; when no exam row matches, its fields stay unset, and only the first
        // matching row is used.
        OperacaoSimusVO operacaoSimusVO = new OperacaoSimusVO();
        StringBuilder bui = new StringBuilder();
        bui.append("select");
        bui.append(" exr.exa_codigo as codigoexame,");
        bui.append(" exr.mco_codigo as material,");
        bui.append(" exr.exr_codautorizacao as codigoexamesimus");
        bui.append(" from examerequisicao exr ");
        bui.append(" left join requisicao req on exr.fil_codigo = req.fil_codigo  and exr.req_codigo = req.req_codigo ");
        bui.append(" left join convenios con on exr.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
        bui.append(" where exr.fil_codigo = ").append(logIntegracaoOperadora.getCodigoFilial());
        bui.append(" and exr.req_codigo = ").append(logIntegracaoOperadora.getCodigoRequisicao());
        bui.append(" and exr.exa_codigo = '").append(escaparLiteral(logIntegracaoOperadora.getCodigoExame())).append("'");
        bui.append(" and exr.mco_codigo = ").append(logIntegracaoOperadora.getCodigoMaterial());
        bui.append(" and exr.exr_situacao in ( '").append("C").append("', '").append("I").append("', '").append("E").append("' )");
        bui.append(" and (req.req_excluida = false and exr.exr_excluido = false) ");
        bui.append(" and con.con_integracaooperadora ilike('%<protocolo>SIMUS</protocolo>%') ");
        Statement stResultado = Conexao.getStatement();
        try {
            ResultSet rs = Conexao.executeQuery(stResultado, bui);
            if (rs.next()) {
                operacaoSimusVO.setCodigoFilial(logIntegracaoOperadora.getCodigoFilial());
                operacaoSimusVO.setCodigoRequisicao(logIntegracaoOperadora.getCodigoRequisicao());
                operacaoSimusVO.setCodigoExameEvtevex(logIntegracaoOperadora.getCodigoExame());
                // The exam code comes from the log, while material and the SIMUS code
                // (exr_codautorizacao) come from the matched row.
                operacaoSimusVO.setCodigoMaterial(rs.getString("material"));
                operacaoSimusVO.setCodigoExameSimus(rs.getString("codigoexamesimus"));
                operacaoSimusVO.setLogIntegracao(logIntegracaoOperadora);
            }
        } catch (SQLException e) {
            // SQL errors are wrapped with the PROCESSO_MONTA_LINHA stage and the log; the
            // statement is closed in both paths.
            throw new IntegracaoOperadoraException(e, "Não foi possível buscar resultado", PROCESSO_MONTA_LINHA, logIntegracaoOperadora);
        } finally {
            Conexao.fecharStatement(stResultado);
        }

        return operacaoSimusVO;
    }

    /**
     * Writes a SIMUS reply back to its log entry and marks it exported. The text is the reply
     * message followed by "\nid: X\nurl: Y" per document, so message "ok" with one doc id 7, url u
     * gives "ok\nid: 7\nurl: u". Without a log nothing is written. The material code is parsed
     * with Integer.valueOf, so non-numeric text throws NumberFormatException.
     */
    public void atualizarLogs(RetornoSimusVO retornoSimus) throws IntegracaoOperadoraException, SQLException {
        LogIntegracaoOperadora log = retornoSimus.getLogIntegracao();
        if (!Funcoes.objectIsNull(log)) {
            StringBuilder mensagemRetorno = new StringBuilder(retornoSimus.getMessage());
            if (!retornoSimus.getDocs().isEmpty()) {
                for (RetornoDocSimusVO retornoDocSimusVO : retornoSimus.getDocs()) {
                    mensagemRetorno.append("\nid: ").append(retornoDocSimusVO.getId()).append("\nurl: ").append(retornoDocSimusVO.getUrl());
                }
            }
            log.setCodigoExame(retornoSimus.getOperacaoSimusVO().getCodigoExameEvtevex());
            log.setCodigoMaterial(Integer.valueOf(retornoSimus.getOperacaoSimusVO().getCodigoMaterial()));
            log.setRetorno(mensagemRetorno.toString());
            log.setSituacao(retornoSimus.getSituacao());
            salvarErro(log, true);
        }
    }

    /**
     * Finds the pending log entry for an operation. SQL first narrows by substring matches of
     * requisition, exam and material in the operation XML. Each row is then re-checked against the
     * exact codreq tag, since requisition 12 would also match inside 123. The last matching row
     * wins and null means none matched.
     */
    public LogIntegracaoOperadora buscarLog(OperacaoSimusVO operacaoSimusVO) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append(" select fil_codigo as codigoFilial ");
        buf.append("       ,eio_codigo as codigoLog ");
        buf.append("       ,con_codigo as codigoConvenio ");
        buf.append("       ,exa_codigo as codigoExame ");
        buf.append("       ,mco_codigo as codigoMaterial ");
        buf.append("       ,eio_operacao as operacao ");
        buf.append("       ,eio_tipooperacao as tipoOperacao ");
        buf.append("       ,eio_retorno as retorno");
        buf.append("       ,COALESCE(eio_situacao,'') as situacao ");
        buf.append("   from exportaintegracaooperadora ");
        buf.append("  where eio_exportado = false ");
        buf.append("    and fil_codigo = ").append(operacaoSimusVO.getCodigoFilial());
        buf.append("    and con_codigo = ").append(operacaoSimusVO.getCodigoConvenio());
        buf.append("   and eio_operacao ilike '%").append(operacaoSimusVO.getCodigoRequisicao()).append("%'");
        buf.append("   and eio_operacao ilike '%").append(escaparLiteral(operacaoSimusVO.getCodigoExameEvtevex())).append("%'");
        buf.append("   and eio_operacao ilike '%").append(escaparLiteral(operacaoSimusVO.getCodigoMaterial())).append("%'");
        Statement st = Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        LogIntegracaoOperadora log = null;
        while (rs.next()) {
            String codigoRequisicao = StringUtil.getValor(rs.getString("operacao"), "codreq");
            String codigoExame = StringUtil.getValor(rs.getString("operacao"), "codexa");
            String codigoMaterial = StringUtil.getValor(rs.getString("operacao"), "codmat");
            if (String.valueOf(operacaoSimusVO.getCodigoRequisicao()).equals(codigoRequisicao)) {
                log = new LogIntegracaoOperadora();
                log.setCodigoFilial(rs.getInt("codigoFilial"));
                log.setCodigoConvenio(rs.getInt("codigoConvenio"));
                log.setCodigoLog(rs.getInt("codigoLog"));
                // Safe to parse here because codreq equals the decimal text of the requisition
                // number.
                log.setCodigoRequisicao(Integer.valueOf(codigoRequisicao));
                // Exam and material are copied only when both tags match exactly; otherwise the
                // returned log leaves them unset.
                if (!Funcoes.objectIsNull(operacaoSimusVO) && codigoExame.equals(operacaoSimusVO.getCodigoExameEvtevex()) &&
                    codigoMaterial.equals(operacaoSimusVO.getCodigoMaterial())) {
                    log.setCodigoExame(codigoExame);
                    log.setCodigoMaterial(Integer.valueOf(codigoMaterial));
                }
                log.setXmlLog(rs.getString("operacao"));
                log.setTipoOperacao(AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.getTipoOperacao(rs.getString("tipoOperacao")));
            }
        }
        Conexao.fecharStatement(st);
        return log;
    }

    /**
     * Updates the single entry given by eio_codigo and filial with situation, return text,
     * exported flag and requisition. Exam and material are written only when present, so existing
     * column values are otherwise kept. A null return or situation is stored as the text "null"
     * through String.valueOf.
     */
    public void salvarErro(LogIntegracaoOperadora logs, boolean exportado) throws IntegracaoOperadoraException, SQLException {
        StringBuilder sql = new StringBuilder();
        String filial = logs.getCodigoFilial().toString();
        sql.append("update exportaintegracaooperadora set eio_situacao = '").append(escaparLiteral(logs.getSituacao())).append("'");
        // Aspas simples da mensagem de retorno são duplicadas para não quebrar o literal SQL
        sql.append(", eio_retorno = '").append(String.valueOf(logs.getRetorno()).replace("'", "''")).append("'");
        sql.append(", eio_exportado = ").append(exportado);
        sql.append(", req_codigo = '").append(logs.getCodigoRequisicao()).append("'");
        if (!Funcoes.textoVazio(logs.getCodigoExame())) {
            sql.append(", exa_codigo = '").append(escaparLiteral(logs.getCodigoExame())).append("'");
        }
        if (!Funcoes.objectIsNull(logs.getCodigoMaterial())) {
            sql.append(", mco_codigo = '").append(logs.getCodigoMaterial()).append("'");
        }
        sql.append(" where eio_codigo in (");
        sql.append(logs.getCodigoLog());
        sql.append(") ");
        sql.append("and fil_codigo = ").append(filial);
        Statement st = Conexao.getStatement();
        try {
            // Runs the update on the filial's connection and then calls Conexao.arquivaSQL; the
            // statement is closed even when execution throws.
            Conexao.execute(filial, st, sql.toString());
            Conexao.arquivaSQL();
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /*--------------------------------------------------------------------------------
    BUSCAR CONFIGURAÇÃO
    --------------------------------------------------------------------------------*/
    public SimusVO getConfiguracaoOperadora(String codigoFilial, String codigoConvenio) {
        // Reads the convenio configuration XML and, inside its integracaooperadora element, takes
        // estacao, chave, enderecoWBResgate and enderecoWBResultados. Returns null when the
        // convenio row, the XML or that element is missing or empty. On SQL errors a message is
        // shown to the user and null is returned.
        SimusVO simusVO = null;
        StringBuilder buf = new StringBuilder();
        buf.append(" select con_integracaooperadora as configuracao ");
        buf.append("   from convenios ");
        buf.append("  where fil_codigo = ").append(codigoFilial);
        buf.append("    and con_codigo = ").append(codigoConvenio);
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = Conexao.executeQuery(st, buf);
            if (rs.next()) {
                String xml = rs.getString("configuracao");
                if (!Funcoes.textoVazio(xml)) {
                    // Narrows the XML to the integracaooperadora element's content before reading
                    // its children.
                    xml = StringUtil.getValor(xml, "integracaooperadora");
                    if (!Funcoes.textoVazio(xml)) {
                        simusVO = new SimusVO();
                        simusVO.setCodigoEstacao(StringUtil.getInt(xml, "estacao"));
                        simusVO.setChaveIntegracao(StringUtil.getValor(xml, "chave"));
                        simusVO.setEnderecoWSResgate(StringUtil.getValor(xml, "enderecoWBResgate"));
                        simusVO.setEnderecoWSResultado(StringUtil.getValor(xml, "enderecoWBResultados"));
                    }
                }
            }
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
                "Não foi possível verificar se o convênio " +
                codigoConvenio +
                " utiliza integração com operadora de saúde.\n" +
                e.getMessage(), e.getStackTrace());
            return simusVO;
        } finally {
            Conexao.fecharStatement(st);
        }
        return simusVO;
    }

    /*--------------------------------------------------------------------------------
    VERIFICA SE O CONVENIO UTILIZA INTEGRAÇÃO COM OPERADORA DE SAÚDE
    --------------------------------------------------------------------------------*/
    public boolean getConvenioUtilizaIntegracaoOperadora(Statement st, String codigoFilial,
                                                         String codigoConvenio) throws Exception {
        // Uses the caller's statement and closes only the result set. NULLIF(TRIM(...)) makes an
        // empty or whitespace-only configuration count as not configured, and a missing convenio
        // row also gives false. SQL errors are rethrown as Exception with the cause attached.
        boolean retorno = false;
        StringBuilder buf = new StringBuilder();
        buf.append(" select NULLIF(TRIM(con_integracaooperadora), '') IS NOT NULL as configurado ");
        buf.append("   from convenios ");
        buf.append("  where fil_codigo = ").append(codigoFilial);
        buf.append("    and con_codigo = ").append(codigoConvenio);
        ResultSet rs = null;
        try {
            rs = st.executeQuery(buf.toString());
            if (rs.next()) {
                retorno = rs.getBoolean("configurado");
            }
        } catch (SQLException e) {
            throw new Exception(
                "Não foi possível verificar se o convênio " +
                codigoConvenio +
                " utiliza integração com operadora de saúde.\n" +
                e.getMessage(), e);
        } finally {
            DBUtil.fecharResultSet(rs);
        }

        return retorno;
    }

    /*--------------------------------------------------------------------------------
    INSERE LOG INTEGRAÇÃO OPERADORA
    --------------------------------------------------------------------------------*/
    public void insereIntegracaoOperadora(Statement st, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocolo,
                                          String filial, String convenio, String codigoRequsicao,
                                          String codigoPaciente, String codigoExame, String codigoMaterial,
                                          String tipoOperacao, XMLStringBuilder xml) throws IntegracaoOperadoraException {
        // Queues a pending entry: eio_codigo comes from the per-filial sequence
        // exportaintegracaooperadora_<n>_sequence, where Integer.parseInt turns "01" into 1 and
        // throws on non-numeric text. eio_exportado starts false, so the entry is picked up by
        // pesquisarLogsPorFilialEConvenio.
        StringBuilder buf = new StringBuilder();
        buf.append(" insert into exportaintegracaooperadora ");
        buf.append("(fil_codigo, con_codigo, eio_codigo, eio_datahora, eio_operacao, eio_tipooperacao, eio_exportado, req_codigo, pac_codigo, exa_codigo, mco_codigo) ");
        buf.append("     values (").append(filial);
        buf.append(" ,").append(convenio);
        buf.append(" , nextval('exportaintegracaooperadora_").append(Integer.parseInt(filial)).append("_sequence') ");
        buf.append(" , current_timestamp ");
        // Newlines are removed so the stored operation XML is a single line.
        buf.append(" , '").append(escaparLiteral(xml.getXML().replaceAll("\n", ""))).append("' ");
        buf.append(" , '").append(escaparLiteral(tipoOperacao)).append("' ");
        buf.append(" , ").append(false);
        buf.append(" , ").append(codigoRequsicao);
        buf.append(" , ").append(codigoPaciente);
        buf.append(" , '").append(escaparLiteral(codigoExame)).append("'");
        buf.append(" , ").append(codigoMaterial).append(")");
        try {
            DBUtil.executePerformance(filial, st, buf.toString(), false);
            // Commits on the statement's connection, which also commits any other uncommitted work
            // the caller did on it. On failure it rolls back, ignores rollback errors and throws
            // with the SQL message.
            st.getConnection().commit();
        } catch (SQLException e) {
            try {
                st.getConnection().rollback();
            } catch (SQLException e1) {
            }

            throw new IntegracaoOperadoraException(null,
                "Não foi possível inserir entrada de integração com operadora de saúde.\n" +
                e.getMessage(), "SimusDao", null);
        }
    }

    /**
     * Stage label passed to IntegracaoOperadoraException when buscarResultados fails.
     */
    public static final String PROCESSO_MONTA_LINHA = "montando linha de resultado";

    // Duplica as aspas simples para que o valor permaneça dentro do literal SQL
    private static String escaparLiteral(String valor) {
        // For example O'Neil becomes O''Neil; a null value becomes the text "null".
        return String.valueOf(valor).replace("'", "''");
    }
}

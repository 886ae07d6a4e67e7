/*
 * Reads, builds and updates the exportaintegracaooperadora rows that track exam results sent to
 * the Uberaba operator, and checks and records convenio and authorization data around them.
 * buscaLogs lists a convenio's pending rows and parses codreq, codexa and codmat from the stored
 * operation text. buscarResultados turns a log's completed exams into OperacaoUberabaVO entries
 * and validates each one. After the operator answers, atualizarLogs pairs each answer with its
 * operation, finds the log through buscarLog, and writes back status and authorization through
 * salvarErro and salvarAutorizacao. Every query is built by string concatenation, with values
 * quoted through escapar and valorNumerico.
 */
package evtevex.integracaooperadoras.sistemas.unimed.uberaba;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.unimed.uberaba.models.ExamesUberabaVO;
import evtevex.integracaooperadoras.sistemas.unimed.uberaba.models.OperacaoUberabaVO;
import evtevex.integracaooperadoras.sistemas.unimed.uberaba.models.RetornoUberabaVO;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class UberabaDao {

    /**
     * Process label passed to every IntegracaoOperadoraException raised while result operations
     * are built and validated.
     */
    public final static String PROCESSO_MONTA_LINHA = "montando linha de resultado";

    /**
     * Returns null, not an empty list, when the query yields no rows or no ResultSet. If codreq or
     * codmat in the operation text is not an integer, Integer.parseInt throws a
     * NumberFormatException, which is not caught here.
     */
    public ArrayList<LogIntegracaoOperadora>  buscaLogs(String codigoFilial, String codigoConvenio) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append(" select fil_codigo as codigoFilial ");
        buf.append("       ,eio_codigo as codigoLog ");
        buf.append("       ,con_codigo as codigoConvenio ");
        buf.append("       ,eio_operacao as operacao ");
        buf.append("       ,eio_tipooperacao as tipoOperacao ");
        buf.append("       ,eio_retorno as retorno");
        buf.append("       ,COALESCE(eio_situacao,'') as situacao ");
        buf.append("   from exportaintegracaooperadora ");
        buf.append("  where eio_exportado = false ");
        // valorNumerico sends "12" as the literal '12'. A null value or the text "null" becomes
        // the bare keyword null, and fil_codigo = null matches no row.
        buf.append("    and fil_codigo = ").append(valorNumerico(codigoFilial));
        buf.append("    and con_codigo = ").append(valorNumerico(codigoConvenio));
        buf.append("  order by eio_codigo ");


        ResultSet rs = null;
        rs = ConexaoTemporaria.executeQuery(ConexaoTemporaria.getStatement(), buf.toString());
        ArrayList<LogIntegracaoOperadora> listaLogs = null;
        // rs.next() is tested first so the list exists only when at least one row is present; the
        // do-while then reads that already positioned first row before advancing.
        if (!Funcoes.objectIsNull(rs) && rs.next()){
            listaLogs = new ArrayList<LogIntegracaoOperadora>();

            do {
                String operacao = rs.getString("operacao");

                //recupera codigo requisicao
                Integer codigoRequisicao = Integer.parseInt(StringUtil.getValor(operacao, "codreq"));

                //recupera codigo exame
                String codigoExame = StringUtil.getValor(operacao, "codexa");

                //recupera codMat
                Integer codigoMaterial = Integer.parseInt(StringUtil.getValor(operacao, "codmat"));

                LogIntegracaoOperadora log = new LogIntegracaoOperadora();
                log.setCodigoFilial(rs.getInt("codigoFilial"));
                log.setCodigoLog(rs.getInt("codigoLog"));
                log.setCodigoConvenio(rs.getInt("codigoConvenio"));
                // The stored text code is mapped to the operation-type enum through its lookup
                // method.
                log.setTipoOperacao(AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.getTipoOperacao(rs.getString("tipoOperacao")));
                log.setRetorno(rs.getString("retorno"));
                log.setSituacao(rs.getString("situacao"));

                log.setCodigoRequisicao(codigoRequisicao);
                log.setCodigoExame(codigoExame);
                log.setCodigoMaterial(codigoMaterial);
                // The full operation text is kept so later steps can parse other tags from it.
                log.setXmlLog(operacao);

                listaLogs.add(log);
            } while (rs.next());
        }

        return listaLogs;
    }

    /**
     * Método que busca informações no BD para montar o objeto para envio do resultado
     * */
    public List<OperacaoUberabaVO> buscarResultados(LogIntegracaoOperadora logIntegracaoOperadora, List<OperacaoUberabaVO> listaOperacoes) throws IntegracaoOperadoraException {
        // Left joins fetch the guia from the requisição and the AMB code from the price-table
        // detail of the convenio's table for the same exam and material. A missing row leaves its
        // column null, which validarCampos then rejects.
        StringBuilder bui = new StringBuilder();
        //Query voltada para o envio do resultado
        bui.append("select");
        bui.append(" req.req_guia as guia,");
        bui.append(" dtp.dtp_codamb as codigoamb,");
        bui.append(" ert.ert_resultado as resultado,");
        bui.append(" exr.exr_dataassina as data,");
        bui.append(" exr.exa_codigo as codigoexame,");
        bui.append(" exr.mco_codigo as material,");
        bui.append(" exr.exr_situacao as situacao");
        bui.append(" from examerequisicaoresultado ert");
        bui.append(" left join requisicao req on req.fil_codigo = ert.fil_codigo and ert.req_codigo = req.req_codigo");
        bui.append(" left join examerequisicao exr on exr.fil_codigo = ert.fil_codigo and ert.req_codigo = exr.req_codigo and exr.exa_codigo = ert.exa_codigo and ert.mco_codigo = exr.mco_codigo");
        bui.append(" left join exames exa on exa.fil_codigo = ert.fil_codigo and   exa.exa_codigo = ert.exa_codigo");
        bui.append(" left join convenios con on exa.fil_codigo = con.fil_codigo and con.con_codigo = req.con_codigo");
        bui.append(" left join tabelaprecoexames tpe on tpe.fil_codigo = con.fil_codigo and con.tpe_codigo = tpe.tpe_codigo");
        bui.append(" left join detalhetabelapreco dtp on tpe.fil_codigo = dtp.fil_codigo and dtp.tpe_codigo = tpe.tpe_codigo and ert.exa_codigo = dtp.exa_codigo and ert.mco_codigo = dtp.mco_codigo");
        bui.append(" where ert.fil_codigo = ").append(logIntegracaoOperadora.getCodigoFilial());
        bui.append(" and ert.req_codigo = ").append(logIntegracaoOperadora.getCodigoRequisicao());
        // No material filter is applied, so every material of this exam in the requisição yields
        // its own row and its own operation.
        bui.append(" and exr.exa_codigo = '").append(escapar(logIntegracaoOperadora.getCodigoExame())).append("'");

        Statement stResultado = ConexaoTemporaria.getStatement();

        try{
            ResultSet rs = ConexaoTemporaria.executeQuery(stResultado, bui);
            while (rs.next()) {

                // Only rows with situation "C" become operations; rows in any other situation are
                // skipped without an error.
                if(rs.getString("situacao").equals("C")){
                    //Salvando as linhas do resultado que serão enviadas para a uberaba
                    OperacaoUberabaVO operacoesUberabaVO = new OperacaoUberabaVO();
                    operacoesUberabaVO.setCodigoFilial(String.valueOf(logIntegracaoOperadora.getCodigoFilial()));
                    operacoesUberabaVO.setCodigoRequisicao(String.valueOf(logIntegracaoOperadora.getCodigoRequisicao()));
                    operacoesUberabaVO.setGuiaRequisicao(rs.getString("guia"));

                    ExamesUberabaVO exame = new ExamesUberabaVO();
                    exame.setCodigoExame(rs.getString("codigoamb"));
                    exame.setExaCodigo(rs.getString("codigoexame"));
                    exame.setCodigoMaterial(rs.getString("material"));
                    exame.setData(rs.getTimestamp("data"));
                    exame.setResultado(rs.getString("resultado"));

                    operacoesUberabaVO.setExame(exame);
                    // The operation is appended before validation, so if validarCampos throws, the
                    // caller's list already holds it.
                    listaOperacoes.add(operacoesUberabaVO);

                    // A SQLException from salvarErro inside validarCampos is caught below and
                    // wrapped like a query failure.
                    validarCampos(operacoesUberabaVO, logIntegracaoOperadora);
                }
            }
            return listaOperacoes;
        }catch (SQLException e){
            throw new IntegracaoOperadoraException(e, "Não foi possível buscar resultado", PROCESSO_MONTA_LINHA, logIntegracaoOperadora);
        }
    }

    /**
     * Checks guia, then AMB code, then result, and reports only the first that is empty. Each
     * failure is first recorded on the log with status "N" through salvarErro, which leaves
     * eio_exportado false, and then thrown.
     */
    private void validarCampos(OperacaoUberabaVO operacaoUberabaVO, LogIntegracaoOperadora log) throws IntegracaoOperadoraException, SQLException {
        StringBuilder erro = new StringBuilder();

        if (Funcoes.textoVazio(operacaoUberabaVO.getGuiaRequisicao())){
            erro.append("Requisição ");
            erro.append(operacaoUberabaVO.getCodigoRequisicao());
            erro.append(" sem guia informada.");
            salvarErro(log, "N", erro.toString());
            // The inner exception carries a short message; the detailed text built in erro is the
            // exception's message.
            throw new IntegracaoOperadoraException(new Exception("Requisição sem guia informada"), erro.toString(), PROCESSO_MONTA_LINHA, log
            );
        } else if (Funcoes.textoVazio(operacaoUberabaVO.getExame().getCodigoExame())) {
            erro.append("Verifique o código AMB cadastrado no exame ");
            erro.append(operacaoUberabaVO.getExame().getExaCodigo());
            erro.append(" da requisição ");
            erro.append(operacaoUberabaVO.getCodigoRequisicao());
            erro.append(".");
            salvarErro(log, "N", erro.toString());
            throw new IntegracaoOperadoraException(new Exception("Exame sem código AMB Cadastrado"), erro.toString(), PROCESSO_MONTA_LINHA, log
            );
        } else if (Funcoes.textoVazio(operacaoUberabaVO.getExame().getResultado())) {
            erro.append("Exame sem resultado exame: ");
            erro.append(operacaoUberabaVO.getExame().getExaCodigo());
            erro.append(" requisição : ");
            erro.append(operacaoUberabaVO.getCodigoRequisicao());
            erro.append(".");
            salvarErro(log, "N", erro.toString());
            throw new IntegracaoOperadoraException(new Exception("Exame sem resultado"), erro.toString(), PROCESSO_MONTA_LINHA, log
            );
        }
    }

    /**
     * Método que irá salvar o retorno da operação do log
     * @param listaRetornos lista dos retornos do exame
     * @param listaOperacoes Lista operacoes da uberabaVO
     * @throws IntegracaoOperadoraException Exceção especifica da integração
     */
    public List<LogIntegracaoOperadora> atualizarLogs(List<RetornoUberabaVO> listaRetornos, List<OperacaoUberabaVO> listaOperacoes, String codigoConvenio) throws IntegracaoOperadoraException, SQLException {
        // Each return is compared with each operation by reference (==) on the ExamesUberabaVO,
        // not with equals, so a return must carry the same exame instance that was put on the
        // operation. A null listaRetornos gives an empty list.
        List<LogIntegracaoOperadora> listaLogs = new ArrayList<LogIntegracaoOperadora>();

        if(!Funcoes.objectIsNull(listaRetornos)){
            for (RetornoUberabaVO retorno : listaRetornos) {
                for (OperacaoUberabaVO operacaoUberabaVO : listaOperacoes) {
                    if (retorno.getExame() == operacaoUberabaVO.getExame()){
                        LogIntegracaoOperadora log = buscarLog(Integer.valueOf(operacaoUberabaVO.getCodigoFilial()), codigoConvenio, operacaoUberabaVO, operacaoUberabaVO.getExame());

                        // The found log's Integer requisição is compared as text with the
                        // operation's String code, so 123 matches "123".
                        if (!Funcoes.objectIsNull(log) && log.getCodigoRequisicao().toString().equals(operacaoUberabaVO.getCodigoRequisicao())) {
                            log.setCodigoExame(operacaoUberabaVO.getExame().getExaCodigo());
                            // Integer.valueOf throws NumberFormatException if the exam's material
                            // code is not numeric.
                            log.setCodigoMaterial(Integer.valueOf(operacaoUberabaVO.getExame().getCodigoMaterial()));
                            log.setRetorno(retorno.getMensagem());

                            // A non-empty identificador replaces the message as the stored return
                            // value.
                            if (!Funcoes.textoVazio(retorno.getIdentificador())) {
                                log.setRetorno(retorno.getIdentificador());
                            }

                            // With an identificador the situation is "E", which makes salvarErro
                            // set eio_exportado true and removes the row from the pending set.
                            // Without one the situation is "R", so the row stays pending.
                            log.setSituacao(Funcoes.textoVazio(retorno.getIdentificador()) ? "R" : "E");

                            listaLogs.add(log);

                            //regra para salvar o erro
                            salvarErro(log, log.getSituacao(), log.getRetorno());

                            //apenas para salvar autorizacaoUberaba
                            salvarAutorizacao(log.getRetorno(), log.getCodigoRequisicao(), log.getCodigoFilial(), log.getCodigoExame(), log.getCodigoMaterial());
                        }
                    }
                }
            }
        }

        return listaLogs;
    }

    /**
     * @param codigoFilial Código Filiail
     * @param codigoConvenio Código Convenio
     * @param operacaoUberabaVO Dados da requisição
     * @param examesUberabaVO Dados do exame
     * Método que busca log de uma requisição em questão
     * @throws SQLException Exceção especifica do Sql
     *
     * @return Log
     */
    public LogIntegracaoOperadora buscarLog(Integer codigoFilial, String codigoConvenio, OperacaoUberabaVO operacaoUberabaVO, ExamesUberabaVO examesUberabaVO) throws SQLException {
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
        buf.append("    and fil_codigo = ").append(codigoFilial);
        buf.append("    and con_codigo = ").append(valorNumerico(codigoConvenio));
        // ilike with surrounding % is a case-insensitive substring match on the operation text, so
        // requisição 12 also matches rows holding 123. The loop below re-checks codreq exactly.
        buf.append("   and eio_operacao ilike '%").append(escapar(operacaoUberabaVO.getCodigoRequisicao())).append("%'");

        // With an exam given, its exam code and material code must also appear as substrings of
        // the operation text.
        if (!Funcoes.objectIsNull(examesUberabaVO)) {
            buf.append("   and eio_operacao ilike '%").append(escapar(examesUberabaVO.getExaCodigo())).append("%'");
            buf.append("   and eio_operacao ilike '%").append(escapar(examesUberabaVO.getCodigoMaterial())).append("%'");
        }

        // Runs on Conexao, unlike buscaLogs and buscarResultados, which read through
        // ConexaoTemporaria.
        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());

        LogIntegracaoOperadora log = null;
        // Each exact requisição match replaces log, so with several pending rows for one
        // requisição the last row read is returned; the query has no order by. Exam and material
        // are set only when both match the given exam exactly, otherwise they stay unset.
        while (rs.next()) {
            String codigoRequisicao   = StringUtil.getValor(rs.getString("operacao"), "codreq");
            String codigoExame        = StringUtil.getValor(rs.getString("operacao"), "codexa");
            String codigoMaterial     = StringUtil.getValor(rs.getString("operacao"), "codmat");
            if (operacaoUberabaVO.getCodigoRequisicao().equals(codigoRequisicao)) {
                log = new LogIntegracaoOperadora();
                log.setCodigoFilial(rs.getInt("codigoFilial"));
                log.setCodigoConvenio(rs.getInt("codigoConvenio"));
                log.setCodigoLog(rs.getInt("codigoLog"));
                log.setCodigoRequisicao(Integer.valueOf(codigoRequisicao));
                if (!Funcoes.objectIsNull(examesUberabaVO) && codigoExame.equals(examesUberabaVO.getExaCodigo()) && codigoMaterial.equals(examesUberabaVO.getCodigoMaterial())) {
                    log.setCodigoExame(codigoExame);
                    log.setCodigoMaterial(Integer.valueOf(codigoMaterial));
                }
                log.setXmlLog(rs.getString("operacao"));
                log.setTipoOperacao(AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.getTipoOperacao(rs.getString("tipoOperacao")));
            }
        }

        return log;
    }

    /**
     * Método que irá salvar o erro
     * @param logs O Objeto de Log
     * @param status O status, erro ou sucesso.
     * @param retornoOperacao O texto de erro/sucesso
     * @throws IntegracaoOperadoraException Exceção especifica da integração
     */
    public void salvarErro(LogIntegracaoOperadora logs, String status, String retornoOperacao) throws IntegracaoOperadoraException, SQLException {
        //Define query SQL
        StringBuilder sql = new StringBuilder();
        // Only status "E" marks the row exported ('t'). "N" and "R" leave eio_exportado false, so
        // buscaLogs returns the row again.
        String statusRetorno = status.equals("E")?"t" : "f";

        String filial = logs.getCodigoFilial().toString();
        // escapa aspas simples do texto de retorno
        String retornoEscapado = escapar(retornoOperacao);
        sql.append("update exportaintegracaooperadora set eio_situacao = '").append(escapar(status)).append("'");
        sql.append(", eio_retorno = '").append(retornoEscapado).append("'");
        sql.append(", eio_exportado = '").append(statusRetorno).append("'");
        sql.append(", req_codigo = '").append(logs.getCodigoRequisicao()).append("'");

        // Exam and material columns are rewritten only when the log carries them, so a log without
        // them keeps the stored values.
        if (!Funcoes.textoVazio(logs.getCodigoExame())) {
            sql.append(", exa_codigo = '").append(escapar(logs.getCodigoExame())).append("'");
        }
        if (!Funcoes.objectIsNull(logs.getCodigoMaterial())) {
            sql.append(", mco_codigo = '").append(logs.getCodigoMaterial()).append("'");
        }
        // The update is limited to this log's code and filial.
        sql.append(" where eio_codigo in (");
        sql.append(logs.getCodigoLog());
        sql.append(") ");
        sql.append("and fil_codigo = ").append(filial);

        //Buscando objeto conexão
        Statement st = Conexao.getStatement();

        // The filial is passed along with the statement and SQL text. arquivaSQL follows each
        // write here and in salvarAutorizacao.
        Conexao.execute(filial, st, sql.toString());
        
        Conexao.arquivaSQL();

    }

    public void salvarAutorizacao(String codigoAutorizacao, int codigoRequisicao, int codigoFilial, String codigoExame, int codigoMaterial) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("update examerequisicao set exr_autorizacaouberaba = '");
        // Single quotes in the authorization code are doubled inline, as escapar does.
        sql.append(codigoAutorizacao == null ? null : codigoAutorizacao.replace("'", "''"));
        sql.append("' where req_codigo = ").append(codigoRequisicao);
        sql.append(" and fil_codigo = ").append(codigoFilial);
        sql.append(" and exa_codigo = '").append(escapar(codigoExame)).append("'");
        // The material is compared as an unquoted integer, unlike exa_codigo, which is a quoted
        // text literal.
        sql.append(" and mco_codigo = ").append(codigoMaterial);

        Conexao.execute( String.valueOf(codigoFilial), Conexao.getStatement(), sql.toString());
        
        Conexao.arquivaSQL();

    }

    /**
     * Returns true only when con_integracaooperadora is not blank after trimming: "  " trims to
     * '', NULLIF makes it null, and the result is false. A missing convenio row also gives false.
     * The caller's statement is used and left open; only the ResultSet is closed.
     */
    public boolean getConvenioUtilizaIntegracaoOperadora(Statement st, String codigoFilial, String codigoConvenio) throws IntegracaoOperadoraException {
        StringBuilder buf = new StringBuilder();
        buf.append(" select NULLIF(TRIM(con_integracaooperadora), '') IS NOT NULL as configurado ");
        buf.append("   from convenios ");
        buf.append("  where fil_codigo = ").append(valorNumerico(codigoFilial));
        buf.append("    and con_codigo = ").append(valorNumerico(codigoConvenio));

        ResultSet rs = null;
        try {
            rs = st.executeQuery(buf.toString());
            if (!rs.next())
                return false;

            return rs.getBoolean("configurado");
        } catch (SQLException e) {
            // The SQLException is not attached as the cause; only its message is added to the
            // text.
            throw new IntegracaoOperadoraException(null, "Não foi possível verificar se o convênio " + codigoConvenio
                    + " utiliza integração com operadora de saúde.\n" + e.getMessage(), "AbstractIntegracaoOperadora", null);
        } finally {
            DBUtil.fecharResultSet(rs);
        }
    }

    /**
     * Inserts a pending row (eio_exportado false) that buscaLogs and buscarLog later read. The key
     * comes from a per-filial sequence: filial "3" uses exportaintegracaooperadora_3_sequence. A
     * non-numeric filial makes Integer.parseInt throw NumberFormatException before any SQL runs,
     * and that exception is not caught.
     */
    public void insereIntegracaoOperadora(Statement st, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocolo, String filial, String convenio, String codigoRequsicao,
                                          String codigoPaciente, String codigoExame, String codigoMaterial, String tipoOperacao, XMLStringBuilder xml) throws IntegracaoOperadoraException {
        StringBuilder buf = new StringBuilder();
        buf.append(" insert into exportaintegracaooperadora ");
        buf.append("(fil_codigo, con_codigo, eio_codigo, eio_datahora, eio_operacao, eio_tipooperacao, eio_exportado, req_codigo, pac_codigo, exa_codigo, mco_codigo) ");
        buf.append("     values (").append(Integer.parseInt(filial));
        buf.append(" ,").append(valorNumerico(convenio));
        buf.append(" , nextval('exportaintegracaooperadora_").append(Integer.parseInt(filial)).append("_sequence') ");
        buf.append(" , current_timestamp ");
        // Newlines are removed from the XML before quotes are escaped. This stored text is what
        // StringUtil.getValor later parses for codreq, codexa and codmat.
        buf.append(" , '").append(escapar(xml.getXML().replaceAll("\n",""))).append("' ");
        buf.append(" , '").append(escapar(tipoOperacao)).append("' ");
        buf.append(" , false");
        buf.append(" , ").append(valorNumerico(codigoRequsicao));
        buf.append(" , ").append(valorNumerico(codigoPaciente));
        buf.append(" , '").append(escapar(codigoExame)).append("'");
        buf.append(" , ").append(valorNumerico(codigoMaterial)).append(")");

        try {
            DBUtil.executePerformance(filial, st, buf.toString(), false);
            // Commits on the statement's own connection. On failure it rolls back and ignores any
            // rollback error, so the insert error is the one reported.
            st.getConnection().commit();
        } catch (SQLException e) {
            try {
                st.getConnection().rollback();
            } catch (SQLException e1) {
            }
            throw new IntegracaoOperadoraException(null, "Não foi possível inserir o XML de exportação da integração com operadora de saúde.\n" + e.getMessage(),
                    "AbstractIntegracaoOperadora", null);
        }
    }

    /**
     * Doubles single quotes, so O'Neil becomes O''Neil; null stays null, and StringBuilder appends
     * it as the text null.
     */
    private static String escapar(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Returns a quoted literal for the database to convert, so "15" becomes '15'. Null, or "null"
     * in any case with surrounding spaces such as " NULL ", becomes the unquoted keyword null.
     */
    private static String valorNumerico(String valor) {
        if (valor == null || valor.trim().equalsIgnoreCase("null")) {
            return "null";
        }
        return "'" + escapar(valor) + "'";
    }


}

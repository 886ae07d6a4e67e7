/*
 * Queues records for a hospital integration and keeps a per-record log. Each insert method first
 * turns alternating tag/value arguments into an XML document. It then takes the next number from a
 * per-branch PostgreSQL sequence and inserts a row into exportaintegracaohospital with
 * eih_exportado false. Next it writes or refreshes the matching logexportaintegracaohospital row
 * with status P through atualizarLogHospitalSemCommit, using the same Statement. The variants
 * differ only in who ends the transaction: ConexaoTemporaria commit/rollback, caller-supplied
 * Callables, or nothing at all ("SemCommit" and the Callable-free overload), leaving the commit to
 * the caller. atualizaExportaIntegracaoHospital later flips eih_exportado to true for a sent
 * record.
 */
package evtevex.integracaohospitais.sistemas;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Callable;

import javax.swing.ImageIcon;

/**
 * Abstract base for hospital integrations. Every member shown here is a static constant or static
 * helper, and none of the IntegracaoHospital methods are implemented, so concrete subclasses must
 * supply them.
 */
public abstract class AbstractIntegracaoHospital implements IntegracaoHospital {

    /**
     * Ícone utilizado no status lateral para mostrar que o sistema de envio ESTÁ
     * EXECUTANDO
     */
    public static final ImageIcon ICONE_EXECUTANDO = ImagemUtils.carregaImagemEvtevex("enviando_hospital_on.jpg");//$NON-NLS-1$
    /**
     * Ícone utilizado no status lateral para mostrar que o sistema de envio NÃO
     * ESTÁ EXECUTANDO
     */
    public static final ImageIcon ICONE_PARADO = ImagemUtils.carregaImagemEvtevex("enviando_hospital_off.jpg");//$NON-NLS-1$
    /**
     * Ícone utilizado no status lateral para mostrar que o sistema de envio deu
     * ERRO
     */
    public static final ImageIcon ICONE_ERRO = ImagemUtils.carregaImagemEvtevex("enviando_hospital_erro.jpg");//$NON-NLS-1$
    
    /**
     * Ícone utilizado no status lateral para mostrar que o sistema de envio está
     * AGUARDANDO o webservice
     */
    public static final ImageIcon ICONE_AGUARDANDO_WS = ImagemUtils.carregaImagemEvtevex("enviando_hospital_aguardando_ws.jpg");//$NON-NLS-1$
    
    // Tags usadas no XML de exportação da integração com o hospital
    public static final String TAG_EXPORTACAO_INTEGRACAO_HOSPITAL = "IntegracaoHospital";
    /**
     * Written as the first child of every exported XML document, with protocolo.getNome() as its
     * value.
     */
    public static final String TAG_EXPORTACAO_NOME_INTEGRACAO = "NomeIntegracaoHospital";
    public static final String TAG_EXPORTACAO_FILIAL = "filial";
    public static final String TAG_EXPORTACAO_CODIGO_REQUISICAO = "codReq";
    public static final String TAG_EXPORTACAO_CODIGO_EXAME = "codExa";
    public static final String TAG_EXPORTACAO_CODIGO_MATERIAL = "codMat";
    public static final String TAG_LOG_FILIAL = "logFilial";
    public static final String TAG_LOG_CODIGO = "logCodigo";
    public static final String TAG_LOG_TIPO = "logTipo";
    
    public static final String TAG_XML_REQUISICAO = "xmlreqhosp";
    public static final String TAG_XML_EXAMEREQUISICAO = "xmlexareqhosp";

    public static final String TAG_PROTOCOLO = "protocolo";
    /**
     * Status codes stored in lei_situacao of the log table; every insert method here writes P as
     * the initial status of a new record.
     */
    public static final String STATUS_INTEGRACAO_PENDENTE = "P";
    public static final String STATUS_INTEGRACAO_ENVIADO = "I";
    public static final String STATUS_INTEGRACAO_ERRO = "E";

    /**
     * Static, so a subclass can only hide it with its own static method; a call made through this
     * class always yields null.
     */
    public static String getNomeIntegracaoHospital() {
        return null;
    }

    /**
     * Uses its own temporary Statement, commits with arquivaSQL and rolls back with anulaSQL. A
     * failed commit is thrown on, so it is rolled back and reported; the rollback lambda swallows
     * its exception and returns false. The Statement is closed after the call.
     */
    public static void insereIntegracaoHospital(ProtocoloIntegracaoHospital protocolo, String filial, String tipoOperacao, String... comando) throws XMLStringBuilderException {
        Statement st = ConexaoTemporaria.getStatement();
        // Passing false sends the insert through ConexaoTemporaria.executeUpdate with the branch
        // code rather than straight to the Statement.
        insereIntegracaoHospital(false, st, () -> {
            try {
                ConexaoTemporaria.arquivaSQL();
                return true;
            } catch (Exception e) {
                throw e;
            }
        }, () -> {
            try {
                ConexaoTemporaria.anulaSQL();
                return true;
            } catch (Exception e) {
                return false;
            }
        }, protocolo, filial, tipoOperacao, comando);
        ConexaoTemporaria.fecharStatement(st);
    }

    /**
     *
     * @param isColetaWeb - indica chamada do coletaweb; nesse caso o comando é executado direto no Statement
     * @param st
     * @param arquivar
     * @param anular
     * @param protocolo
     * @param filial
     * @param tipoOperacao
     * @param comando
     *            pares de tag e valor, no seguinte modelo: ("<TAG>", "<Valor>")
     * @throws XMLStringBuilderException
     */
    public static void insereIntegracaoHospital(final boolean isColetaWeb, final Statement st, final Callable<Boolean> arquivar, final Callable<Boolean> anular, final ProtocoloIntegracaoHospital protocolo, final String filial, final String tipoOperacao, final String... comando)
            throws XMLStringBuilderException {
        // Tags and values alternate, so an odd count means a tag without a value; for example,
        // three arguments give 3 % 2 = 1, a message is shown, and nothing touches the database.
        if (comando.length % 2 > 0) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "O comando passado está incorreto.", null);
            return;
        }
        // Produces <IntegracaoHospital><NomeIntegracaoHospital>name</NomeIntegracaoHospital>
        // followed by one element per pair; ("codReq","123","codExa","GLI") adds codReq=123 and
        // codExa=GLI in that order.
        XMLStringBuilder xml = new XMLStringBuilder();
        xml.abrir(TAG_EXPORTACAO_INTEGRACAO_HOSPITAL);
        xml.escrever(TAG_EXPORTACAO_NOME_INTEGRACAO, protocolo.getNome());
        for (int i = 0; i < comando.length; i += 2) {
            xml.escrever(comando[i], comando[i + 1]);
        }
        xml.fechar(TAG_EXPORTACAO_INTEGRACAO_HOSPITAL);

        StringBuilder bufs = new StringBuilder();
        // The sequence name is per branch, and Integer.parseInt normalizes the code, so filial
        // "001" reads exportaintegracaohospital_1_sequence; a non-numeric filial throws
        // NumberFormatException before any SQL runs.
        bufs.append("select nextval('exportaintegracaohospital_").append(Integer.parseInt(filial)).append("_sequence') ");
        ResultSet rs = null;

        // If the sequence query fails, the message is shown but codigo stays 0 and the insert
        // below still runs with eih_codigo 0.
        Integer codigo = 0;
        try {
            rs = st.executeQuery(bufs.toString());
            rs.next();
            codigo = rs.getInt("nextval");
        } catch (SQLException e1) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível inserir entrada de integração com o hospital.\n" + e1.getMessage(), e1.getStackTrace());
        } finally {
            DBUtil.fecharResultSet(rs);
        }
        StringBuilder buf = new StringBuilder();
        buf.append(" insert into exportaintegracaohospital ");
        buf.append("            (fil_codigo, eih_codigo, eih_datahora, eih_operacao, eih_tipooperacao, eih_exportado) ");
        buf.append("     values (").append(filial);
        buf.append(" , ").append(codigo);
        buf.append(" , ").append("current_timestamp ");
        // Newlines are stripped and single quotes doubled so the whole XML fits inside one SQL
        // string literal; O'Brien becomes O''Brien.
        buf.append(" , '").append(xml.getXML().replaceAll("\n", "").replace("'", "''")).append("' ");
        buf.append(" , '").append(escapaTexto(tipoOperacao)).append("' ");
        // false marks the record as not yet sent; atualizaExportaIntegracaoHospital sets it to
        // true later.
        buf.append(" , ").append("false").append(") ");
        try {
            if (isColetaWeb) {
                st.executeUpdate(buf.toString());
            } else {
                ConexaoTemporaria.executeUpdate(filial, st, buf);
            }
            // The export row is committed before the log step, so it persists even if logging
            // fails; the log step then commits again through a wrapper that turns a commit failure
            // into false instead of an exception.
            arquivar.call();
            atualizarLogHospital(isColetaWeb, st, filial, codigo.toString(), "", STATUS_INTEGRACAO_PENDENTE, () -> {
                try {
                    arquivar.call();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            });
        } catch (Exception e) {
            // A failing rollback is ignored so that the original exception is still the one
            // reported below.
            try {
                anular.call();
            } catch (Exception e1) {
            }
            // Callers from coletaweb get the error on standard error instead of through
            // ErrorLogger.
            if (!isColetaWeb) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível inserir entrada de integração com o hospital.\n" + e.getMessage(), e.getStackTrace());
            } else {
                System.err.println("Não foi possível inserir entrada de integração com o hospital.\n" + e.getMessage());
            }
        }
    }

    /**
     * Same insert and log as above, but it never commits or rolls back, so both rows stay in the
     * caller's open transaction on st; insert or log failures are printed to standard error and
     * not thrown.
     */
    public static void insereIntegracaoHospital(final boolean isColetaWeb, final Statement st, final ProtocoloIntegracaoHospital protocolo, final String filial, final String tipoOperacao, final String... comando)
            throws XMLStringBuilderException {
        if (comando.length % 2 > 0) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "O comando passado está incorreto.", null);
            return;
        }
        XMLStringBuilder xml = new XMLStringBuilder();
        xml.abrir(TAG_EXPORTACAO_INTEGRACAO_HOSPITAL);
        xml.escrever(TAG_EXPORTACAO_NOME_INTEGRACAO, protocolo.getNome());
        for (int i = 0; i < comando.length; i += 2) {
            xml.escrever(comando[i], comando[i + 1]);
        }
        xml.fechar(TAG_EXPORTACAO_INTEGRACAO_HOSPITAL);

        StringBuilder bufs = new StringBuilder();
        bufs.append("select nextval('exportaintegracaohospital_").append(Integer.parseInt(filial)).append("_sequence') ");
        ResultSet rs = null;

        Integer codigo = 0;
        try {
            rs = st.executeQuery(bufs.toString());
            rs.next();
            codigo = rs.getInt("nextval");
        } catch (SQLException e1) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível inserir entrada de integração com o hospital.\n" + e1.getMessage(), e1.getStackTrace());
        } finally {
            DBUtil.fecharResultSet(rs);
        }
        StringBuilder buf = new StringBuilder();
        buf.append(" insert into exportaintegracaohospital ");
        buf.append("            (fil_codigo, eih_codigo, eih_datahora, eih_operacao, eih_tipooperacao, eih_exportado) ");
        buf.append("     values (").append(filial);
        buf.append(" , ").append(codigo);
        buf.append(" , ").append("current_timestamp ");
        buf.append(" , '").append(xml.getXML().replaceAll("\n", "").replace("'", "''")).append("' ");
        buf.append(" , '").append(escapaTexto(tipoOperacao)).append("' ");
        buf.append(" , ").append("false").append(") ");
        try {
            st.executeUpdate(buf.toString());
            // The log goes through the same Statement before any commit, so the export row and its
            // log row are committed or rolled back together by the caller.
            atualizarLogHospitalSemCommit(st, filial, codigo.toString(), "", STATUS_INTEGRACAO_PENDENTE);
        } catch (Exception e) {
            System.err.println("Não foi possível inserir entrada de integração com o hospital.\n" + e.getMessage());
        }
    }
    
    /**
     * Variant that also fills req_codigo, exa_codigo and mco_codigo, opens its own
     * ConexaoTemporaria statement, and commits itself.
     */
    public static void insereIntegracaoHospitalComExameRequisicao(ProtocoloIntegracaoHospital protocolo, String filial, String requisicao, String codigoExame, String codigoMaterial, String tipoOperacao, String... comando) throws XMLStringBuilderException {
        if (comando.length % 2 > 0) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "O comando passado está incorreto.", null);
            return;
        }
        XMLStringBuilder xml = new XMLStringBuilder();
        xml.abrir(TAG_EXPORTACAO_INTEGRACAO_HOSPITAL);
        xml.escrever(TAG_EXPORTACAO_NOME_INTEGRACAO, protocolo.getNome());
        for (int i = 0; i < comando.length; i += 2) {
            xml.escrever(comando[i], comando[i + 1]);
        }
        xml.fechar(TAG_EXPORTACAO_INTEGRACAO_HOSPITAL);

        StringBuilder bufs = new StringBuilder();
        bufs.append("select nextval('exportaintegracaohospital_").append(Integer.parseInt(filial)).append("_sequence') ");
        Statement st = ConexaoTemporaria.getStatement();
        ResultSet rs = null;
        Integer codigo = 0;
        try {
            rs = st.executeQuery(bufs.toString());
            rs.next();
            codigo = rs.getInt("nextval");
        } catch (SQLException e1) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível inserir entrada de integração com o hospital.\n" + e1.getMessage(), e1.getStackTrace());
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        StringBuilder buf = new StringBuilder();
        buf.append(" insert into exportaintegracaohospital ");
        buf.append("            (fil_codigo, eih_codigo, eih_datahora, eih_operacao, eih_tipooperacao, eih_exportado, req_codigo, exa_codigo, mco_codigo) ");
        buf.append("     values (").append(filial);
        buf.append(" , ").append(codigo);
        buf.append(" , ").append("current_timestamp ");
        buf.append(" , '").append(xml.getXML().replaceAll("\n", "").replace("'", "''")).append("' ");
        buf.append(" , '").append(escapaTexto(tipoOperacao)).append("' ");
        buf.append(" , ").append("false").append(",");
        // literalSQL turns null or the text "null" into SQL NULL for the requisition and material.
        // The exam code is always quoted, so a null codigoExame is stored as the text null.
        buf.append(literalSQL(requisicao));
        buf.append(", '").append(escapaTexto(codigoExame)).append("', ");
        buf.append(literalSQL(codigoMaterial));
        buf.append(") ");
        st = ConexaoTemporaria.getStatement();
        try {
            ConexaoTemporaria.executeUpdate(filial, st, buf);
            // Commits the export row first; the four-argument atualizarLogHospital then works on a
            // Statement of its own and commits separately.
            ConexaoTemporaria.arquivaSQL();
            atualizarLogHospital(filial, codigo.toString(), "", STATUS_INTEGRACAO_PENDENTE);
        } catch (SQLException e) {
            try {
                ConexaoTemporaria.anulaSQL();
            } catch (SQLException e1) {

            }
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível inserir entrada de integração com o hospital.\n" + e.getMessage(), e.getStackTrace());
        } finally {
            ConexaoTemporaria.fecharStatement(st);
        }
    }
    
    /**
     * Caller-owned transaction variant: nothing is committed here. An odd argument count returns
     * silently, and SQL failures are rethrown as Exception with the SQLException as cause, so the
     * caller can roll back.
     */
    public static void insereIntegracaoHospitalComExameRequisicaoSemCommit(Statement st, ProtocoloIntegracaoHospital protocolo, String filial, String requisicao, String codigoExame,String codigoMaterial, String tipoOperacao, String... comando) throws Exception {
        if (comando.length % 2 > 0) {
            return;
        }
        
        XMLStringBuilder xml = new XMLStringBuilder();
        xml.abrir(TAG_EXPORTACAO_INTEGRACAO_HOSPITAL);
        xml.escrever(TAG_EXPORTACAO_NOME_INTEGRACAO, protocolo.getNome());
        for (int i = 0; i < comando.length; i += 2) {
            xml.escrever(comando[i], comando[i + 1]);
        }
        xml.fechar(TAG_EXPORTACAO_INTEGRACAO_HOSPITAL);

        StringBuilder bufs = new StringBuilder();
        bufs.append("select nextval('exportaintegracaohospital_").append(Integer.parseInt(filial)).append("_sequence') ");
        ResultSet rs = null;
        Integer codigo = 0;
        try {
            rs = st.executeQuery(bufs.toString());
            rs.next();
            codigo = rs.getInt("nextval");
        } catch (SQLException e1) {
            // Rethrown here, unlike the other variants that continue with code 0, so no row is
            // inserted with a missing number.
            throw new Exception("Falha ao calcular novo código para o hospital.\n" + e1.getMessage(), e1);
        } finally {
            DBUtil.fecharResultSet(rs);
        }
        StringBuilder buf = new StringBuilder();
        buf.append(" insert into exportaintegracaohospital ");
        buf.append("            (fil_codigo, eih_codigo, eih_datahora, eih_operacao, eih_tipooperacao, eih_exportado, req_codigo, exa_codigo, mco_codigo) ");
        buf.append("     values (").append(filial);
        buf.append(" , ").append(codigo);
        buf.append(" , ").append("current_timestamp ");
        buf.append(" , '").append(xml.getXML().replaceAll("\n", "").replace("'", "''")).append("' ");
        buf.append(" , '").append(escapaTexto(tipoOperacao)).append("' ");
        buf.append(" , ").append("false").append(",");
        buf.append(literalSQL(requisicao));
        buf.append(", '").append(escapaTexto(codigoExame)).append("', ");
        buf.append(literalSQL(codigoMaterial));
        buf.append(") ");
        try {
            st.executeUpdate(buf.toString());
            atualizarLogHospitalSemCommit(st, filial, codigo.toString(), "", STATUS_INTEGRACAO_PENDENTE);
        }catch (SQLException e) {
    			throw new Exception("Falha ao inserir integração para o hospital.\n" + e.getMessage(), e);
        }
    }
    
    /**
     *
     * @param codFilial
     * @param codLog
     * @param retorno
     * @param enviado
     */
    public static void atualizarLogHospital(String codFilial, String codLog, String retorno, String enviado) {
        /**
         * Método utilizado para atualizar o log do hospital...
         */
        Statement st = ConexaoTemporaria.getStatement();
        // A commit failure only makes the lambda return false, which nobody inspects.
        atualizarLogHospital(false, st, codFilial, codLog, retorno, enviado, () -> {
            try {
                ConexaoTemporaria.arquivaSQL();
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        Conexao.fecharStatement(st);
    }

    /**
     *
     * @param isColetaWeb
     * @param st
     *            objeto Statement - o mesmo usado para inserir o hospital
     * @param codFilial
     * @param codLog
     * @param retorno
     * @param enviado
     * @param arquivar
     */
    public static void atualizarLogHospital(boolean isColetaWeb, Statement st, final String codFilial, final String codLog, String retorno, String enviado, Callable<Boolean> arquivar) {
        /**
         * Método utilizado para atualizar o log do hospital...
         */
        StringBuilder bufs = new StringBuilder();
        bufs.append("select fil_codigo, eih_codigo, eih_datahora, eih_operacao ");
        bufs.append("from exportaintegracaohospital where fil_codigo = ").append(literalSQL(codFilial));
        bufs.append(" and eih_codigo = ").append(literalSQL(codLog));
        try {
            // Delegates the insert-or-update of the log row, then commits through arquivar; any
            // exception is printed and swallowed, so callers cannot tell whether the log was
            // written.
            atualizarLogHospitalSemCommit(st, codFilial, codLog, retorno, enviado);
            arquivar.call();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Does nothing if no export row matches the branch and code; otherwise it inserts the first
     * log row or updates the existing one, leaving the commit to the caller.
     */
    public static void atualizarLogHospitalSemCommit(Statement st, String codFilial, String codLog, String retorno, String enviado) throws SQLException {
        /**
         * Método utilizado para atualizar o log do hospital...
         */
        StringBuilder bufs = new StringBuilder();
        bufs.append("select fil_codigo, eih_codigo, eih_datahora, eih_operacao ");
        bufs.append("from exportaintegracaohospital where fil_codigo = ").append(literalSQL(codFilial));
        bufs.append(" and eih_codigo = ").append(literalSQL(codLog));

        ResultSet rs = st.executeQuery(bufs.toString());
        
        if (rs != null) {
            if (rs.next()) {
                // eih_operacao is read before the existence check because that check runs another
                // query on the same Statement, and under JDBC that implicitly closes rs.
                String operacao = rs.getString("eih_operacao");
                // A result of 0 means no log row exists, and so does a failed lookup, since
                // existeLogIntegracaoHospital also returns 0 on SQLException; either case goes to
                // the insert branch.
                if (existeLogIntegracaoHospital(st, codLog, codFilial) <= 0) {
                    StringBuilder buf = new StringBuilder();
                    buf.append(" insert into  logexportaintegracaohospital(fil_codigo, eih_codigo,");
                    buf.append("lei_datahora, lei_situacao, lei_retorno)values('");
                    buf.append(escapaTexto(codFilial)).append("','");
                    buf.append(escapaTexto(codLog)).append("',");
                    buf.append("current_timestamp").append(",'");
                    buf.append(escapaTexto(enviado)).append("','");
                    // On first insert, lei_retorno receives the stored operation XML, not the
                    // retorno argument; a null operation is appended as the text null inside the
                    // quotes.
                    buf.append(operacao == null ? null : operacao.replace("'", "''")).append("')");
                    st.executeUpdate(buf.toString());
                } else {
                    StringBuilder buf = new StringBuilder();
                    buf.append(" update logexportaintegracaohospital set lei_retorno = '");
                    // On update, lei_retorno takes retorno; a null retorno is written as the
                    // quoted text null, not SQL NULL.
                    buf.append(retorno == null ? null : retorno.replace("'", "''")).append("', lei_situacao = '");
                    buf.append(escapaTexto(enviado)).append("', lei_datahora = current_timestamp ");
                    buf.append("where fil_codigo = '").append(escapaTexto(codFilial));
                    buf.append("' and eih_codigo = '").append(escapaTexto(codLog)).append("'");
                    st.executeUpdate(buf.toString());
                }
            }
        }
        
        DBUtil.fecharResultSet(rs);
    }

    /**
     * Convenience form that opens a ConexaoTemporaria statement for the lookup and closes it
     * through Conexao.
     */
    private static Integer existeLogIntegracaoHospital(String codLog, String codFilial) {
        Statement st = ConexaoTemporaria.getStatement();
        Integer retorno = existeLogIntegracaoHospital(st, codLog, codFilial);
        Conexao.fecharStatement(st);
        return retorno;
    }

    /**
     * Returns lei_codigo of the first matching log row, or 0 when there is none or the query
     * throws; callers treat a value of 0 or below as "no log yet".
     */
    private static Integer existeLogIntegracaoHospital(Statement st, String codLog, String codFilial) {
        Funcoes.getDataHora();
        StringBuilder buf = new StringBuilder();
        buf.append(" select lei_codigo from logexportaintegracaohospital ");
        buf.append("where eih_codigo = ");
        buf.append(literalSQL(codLog));
        buf.append(" and fil_codigo = ").append(literalSQL(codFilial));
        ResultSet rs = null;
        try {
            rs = st.executeQuery(buf.toString());
            return rs.next() ? rs.getInt("lei_codigo") : 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Marks one record as sent and returns the count reported by ConexaoTemporaria.executeUpdate.
     * codigoIntegracao is appended unquoted as a number, so a null Long becomes the text null in
     * the condition.
     */
    public static int atualizaExportaIntegracaoHospital(Statement st, String codigoFilial, Long codigoIntegracao) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append(" update exportaintegracaohospital ");
        buf.append("    set eih_exportado = true ");
        buf.append("  where fil_codigo = ").append(literalSQL(codigoFilial));
        buf.append("    and eih_codigo = ").append(codigoIntegracao);

        return ConexaoTemporaria.executeUpdate(codigoFilial, st, buf.toString(), true);
    }

    /**
     * Doubles single quotes for use inside a SQL string literal; null passes through, and
     * StringBuilder.append then writes it as the four letters null.
     */
    private static String escapaTexto(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Builds a quoted literal or the NULL keyword: "  NULL " gives null unquoted, "O'Neil" gives
     * 'O''Neil', and "12" gives '12'.
     */
    private static String literalSQL(String valor) {
        if (valor == null || "null".equalsIgnoreCase(valor.trim())) {
            return "null";
        }
        return "'" + escapaTexto(valor) + "'";
    }

}

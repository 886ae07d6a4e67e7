/*
 * Data access for importing exam results that an external laboratory returns through a webservice.
 * It checks requisitions, reads the support lab's requisition code, finds exam rows and their
 * split ("desmembrado") child exams together with each one's XML configuration, and writes result
 * text or Base64 PDF data. Saving runs salvarResultado, then gravarResultado (insert or update of
 * examerequisicaoresultado), then atualizarExameRequisicao (status of examerequisicao); both SQL
 * steps target the same four-column key from getCondicaoWhere. All SQL is built by concatenation:
 * numeric keys go through numero and text goes through StringUtil.textoDBEscape. Most methods
 * catch their errors, call anularSQL and return false, "", null or an empty list instead of
 * throwing.
 */
package evtevex.laboratorio.util.parsers.jalisws;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.parsers.Exame;
import evtevex.laboratorio.util.parsers.ExameDesmembrado;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Classe responsável pelo acesso das informações dos exames das requisições 
 * para importação de resultados via Webservice EVTEVEX
 */
public class ImportacaoResultadoEvtevexWSDao {

    private static final String ASPA = "'";
    /**
     * Separator used between the values of the INSERT statement, between SET assignments and in
     * the IN list of requisition codes.
     */
    private static final String VIRGULA = ",";

    /**
     * Returns true only when a row exists for the branch and requisition and that row is
     * explicitly marked as not deleted. A non-numeric code makes numero throw
     * NumberFormatException, which is caught here and also yields false.
     */
    public boolean requisicaoValida(String codFilial, String codRequisicao) {
        StringBuilder sql = new StringBuilder();
        Statement st = ConexaoTemporaria.getStatement();
        boolean valida = false;
        try {
            sql.append(" select req_codigo from requisicao ");
            sql.append(" where fil_codigo = ").append(numero(codFilial));
            sql.append(" and req_codigo = ").append(numero(codRequisicao));
            // The extra IS NOT NULL check makes rows with an unset deletion flag count as invalid
            // as well.
            sql.append(" and req_excluida is not null and req_excluida = false ");
            ResultSet resultado = st.executeQuery(sql.toString());
            if (resultado.next()) {
                valida = true;
            }
        } catch (SQLException e) {
            anularSQL();
            return valida;
        } catch (NumberFormatException e) {
            anularSQL();
            return valida;
        } finally {
            ConexaoTemporaria.fecharStatement(st);
        }
        return valida;
    }

    /**
     * Looks up the requisition code that the support lab uses, stored in loteexternorequisicao per
     * branch, requisition and external lab. Returns "" when no row matches, when a code is
     * non-numeric or when the query fails.
     */
    public String retornaRequisicaoDoApoio(String codFilial, String codRequisicao, String codLaboratorio) {
        StringBuilder sql = new StringBuilder();
        Statement st = ConexaoTemporaria.getStatement();
        try {
            sql.append(" select leq_codigoreqapoio from loteexternorequisicao l ");
            sql.append(" where fil_codigo = ").append(numero(codFilial));
            sql.append(" and req_codigo = ").append(numero(codRequisicao));
            sql.append(" and lae_codigo = ").append(numero(codLaboratorio));

            ResultSet rs = st.executeQuery(sql.toString());
            // Only the first matching row is read. A NULL column comes back as null, not "",
            // because JDBC getString returns null for SQL NULL.
            if (!rs.next()){
                return "";
            } else {
                return rs.getString("leq_codigoreqapoio");
            }
        } catch (SQLException e) {
            anularSQL();
        } catch (NumberFormatException e) {
            anularSQL();
        } finally {
            ConexaoTemporaria.fecharStatement(st);
        }
        return "";
    }

    /**
     * Ignores an empty payload entirely. The exam row's status is updated only when
     * gravarResultado reports that the result write succeeded, so a failed write never marks the
     * exam as typed or checked.
     */
    public void salvarResultado(ConfiguracaoExameEvtevexVO configExameEvtevexWs, String resultadoPDFEmBase64, boolean conferirAutomatico, String codigoUsuarioConferenciaAutomatica, boolean isPDF) {
        if (!Funcoes.textoVazio(resultadoPDFEmBase64)) {
            if (gravarResultado(configExameEvtevexWs, resultadoPDFEmBase64, isPDF)) {
                atualizarExameRequisicao(configExameEvtevexWs, conferirAutomatico, codigoUsuarioConferenciaAutomatica, isPDF);
            }
        }
    }

    /**
     * Stores the result without touching the exam's status, dates or users, and discards the
     * success flag.
     */
    public void salvarResultado(ConfiguracaoExameEvtevexVO configExameEvtevexWs, String resultado, boolean isPDF) {
        gravarResultado(configExameEvtevexWs, resultado, isPDF);
    }

    /**
     * Upserts the result for the exam key: it inserts a row when none exists and otherwise
     * overwrites a single column. isPDF chooses which column is written, so a PDF write and a text
     * write for the same exam do not overwrite each other. Returns false after anularSQL on any
     * exception, including a NumberFormatException from numero.
     */
    private boolean gravarResultado(ConfiguracaoExameEvtevexVO configExameEvtevexWs, String resultado, boolean isPDF) {
        Statement st = Conexao.getStatement();
        String campoResultado = "ert_resultadopdf";

        try {
            // The escaped value is appended as a complete SQL literal, with no extra quotes added.
            // Base64 PDF text has no double quotes, so only the plain-text result needs &quot;
            // turned back into a quote.
            String resultadoFormatado = StringUtil.textoDBEscape(resultado);
            if(!isPDF) {
                resultadoFormatado = resultadoFormatado.replace("&quot;","\"");
                campoResultado = "ert_resultado";
            }

            StringBuilder sql = new StringBuilder();
            String condicaoWhere = getCondicaoWhere(configExameEvtevexWs);

            // Existence probe on the same key that the UPDATE will use, so the insert-or-update
            // decision matches the row that is then changed.
            sql.append(" select 1 as resultado from examerequisicaoresultado");
            sql.append(condicaoWhere);

            ResultSet rs = Conexao.executeQuery(st, sql.toString());

            // Clears the builder so it can be reused for the write statement. condicaoWhere stays
            // in its own string and is appended again.
            sql.delete(0, sql.length());

            if (rs.next()) { //update
                sql.append(" update examerequisicaoresultado set ");
                sql.append(campoResultado).append(" = ").append(resultadoFormatado);
                sql.append(condicaoWhere);
            } else { //insert
                sql.append(" insert into examerequisicaoresultado (fil_codigo, exa_codigo, mco_codigo, req_codigo, ")
                        .append(campoResultado).append(") ");
                sql.append(" values (");
                // Values follow the column list above: branch, exam, material, requisition, then
                // the result. Exam is a text literal and the others pass through numero.
                sql.append(numero(configExameEvtevexWs.getCodigoFilial())).append(VIRGULA);
                sql.append(StringUtil.textoDBEscape(configExameEvtevexWs.getCodigoExame())).append(VIRGULA);
                sql.append(numero(configExameEvtevexWs.getCodigoMaterial())).append(VIRGULA);
                sql.append(numero(configExameEvtevexWs.getCodigoRequisicao())).append(VIRGULA);
                sql.append(resultadoFormatado).append(" );");
            }

            // The branch code is passed along with the statement so the connection layer can run
            // the write in that branch's context.
            Conexao.executeUpdate(configExameEvtevexWs.getCodigoFilial(), st, sql.toString());

            // Reached only after executeUpdate returned without throwing. Any exception jumps to
            // the catch and discards the pending SQL instead.
            Conexao.arquivaSQL();
            return true;

        } catch (Exception e) {
            anularSQL();
            return false;
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Marks the exam row as typed now by the logged-in user (Variaveis.login). When an automatic
     * check is requested with a user, it also marks the row as checked now by that user. Example:
     * conferirAutomatico=true, user "7", isPDF=true gives "set exr_resultadoempdf = true,
     * exr_datadigita = current_timestamp, usr_coddigitador = <login>, exr_situacao = 'C',
     * exr_dataassina = current_timestamp, usr_codassina = <'7' escaped>". Failures are caught and
     * produce no signal to the caller.
     */
    public void atualizarExameRequisicao(ConfiguracaoExameEvtevexVO configExameEvtevexWs, boolean conferirAutomatico, String codigoUsuarioConferenciaAutomatica, boolean isPDF) {
        StringBuilder sql = new StringBuilder();

        sql.append(" update examerequisicao set ");
        if(isPDF)
            sql.append(" exr_resultadoempdf = true, ");
        // Situation 'C' is set only when the automatic check and the checking user are both
        // present. Otherwise situation 'L' is set.
        if (!conferirAutomatico || Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica)) {
            // Each optional leading fragment ends in a comma because exr_datadigita always follows
            // it, so the SET list stays valid in every combination of flags.
            sql.append(" exr_situacao = '").append("L").append("'").append(VIRGULA).append(" ");
        }

        sql.append(" exr_datadigita = current_timestamp, ");
        sql.append(" usr_coddigitador = ").append(StringUtil.textoDBEscape(Variaveis.login));

        if (conferirAutomatico && !Funcoes.textoVazio(codigoUsuarioConferenciaAutomatica)) {
            // Starts with a comma because usr_coddigitador is appended without a trailing one.
            sql.append(VIRGULA).append(" exr_situacao = '").append("C").append("'").append(VIRGULA).append(" ");
            sql.append(" exr_dataassina = current_timestamp, ");
            sql.append(" usr_codassina = ").append(StringUtil.textoDBEscape(codigoUsuarioConferenciaAutomatica));
        }

        Statement st = Conexao.getStatement();

        try {
            // Building the WHERE clause inside the try lets a NumberFormatException from numero
            // fall into the catch like an SQL error.
            sql.append(getCondicaoWhere(configExameEvtevexWs));
            Conexao.executeUpdate(configExameEvtevexWs.getCodigoFilial(), st, sql.toString());
            Conexao.arquivaSQL();
        } catch (Exception e) {
            anularSQL();
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Key shared by the result table and the exam table: branch, requisition, exam code (text
     * literal) and material. Sharing it keeps the result write and the status update on the same
     * exam.
     */
    private String getCondicaoWhere(ConfiguracaoExameEvtevexVO configExameEvtevexWs){
        StringBuilder where = new StringBuilder(" where ");

        where.append(" fil_codigo = ").append(numero(configExameEvtevexWs.getCodigoFilial()));
        where.append(" and req_codigo = ").append(numero(configExameEvtevexWs.getCodigoRequisicao()));
        where.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(configExameEvtevexWs.getCodigoExame()));
        where.append(" and mco_codigo = ").append(numero(configExameEvtevexWs.getCodigoMaterial()));

        return where.toString();
    }

    /**
     * Normalises a numeric key by trimming and re-rendering it through long parsing, so " 0042 "
     * becomes "42". Non-numeric text or values outside long range throw NumberFormatException. A
     * null input yields the SQL word null, and in standard SQL a comparison "= null" never
     * matches.
     */
    private static String numero(String valor) {
        return valor == null ? "null" : String.valueOf(Long.parseLong(valor.trim()));
    }
    /**
     * Returns the single exam row for the key enriched with layout data, or null when nothing
     * matches. SQL errors are thrown to the caller.
     */
    public static Registro localizaExame(String filial, String requisicao, String exame, String mco) throws SQLException {
        
        Statement st = Conexao.getStatement();
        ResultSet res = Conexao.executeQuery(st, getSqlLocalizaExame(filial, requisicao, exame, mco));
        if (res.next()) {
            Registro reg = new Registro(res);
            // The layout code is stored before the header and footer lookup because that lookup
            // reads it back from the record.
            reg.setValor("codigo-layout", ExameUtil.getCodigoLayout(filial, res.getString("con_codigo"), res.getString("des_codigo")));
            reg.setValor("cabecalho", ExameUtil.getCabecalhoRodape(filial, reg.getString("codigo-layout")));

            // Nested record that holds the result formatting input: the stored result and the
            // method code chosen by the query.
            Registro formatacao = new Registro();
            formatacao.setValor("formato", reg.getValor("exr_resultado"));            
            formatacao.setValor("met_codigo", reg.getValor("met_codigo"));
            reg.setValor("formatacao", formatacao);
            
            return reg;
        } else {
            return null;
        }
    }
    /**
     * Selects requisition, patient, exam and external-lab columns for one exam. Because the WHERE
     * clause tests columns of b, rows without a matching examerequisicao drop out despite the left
     * join.
     */
    private static StringBuilder getSqlLocalizaExame(String filial, String requisicao, String exame, String mco) {
        StringBuilder sql = new StringBuilder();
        sql.append(" select a.fil_codigo, a.req_codigo, a.req_guia, a.des_codigo, a.con_codigo, a.pac_codigo, ");
        sql.append(" a.req_idade, a.req_anomes, b.exa_codigo, b.mco_codigo, b.exr_situacao, ");
        // The result value comes from the database function pegaResultadoExame, not from a table
        // column.
        sql.append(" pegaResultadoExame(b.fil_codigo, b.req_codigo, b.exa_codigo, b.mco_codigo) as exr_resultado, ");
        // The method configured for the external lab wins over the exam row's own method when both
        // exist.
        sql.append(" coalesce(g.met_codigo, b.met_codigo) as met_codigo, c.pac_idade, c.pac_anomes, ");
        sql.append(" b.exr_datamaterial, a.req_xmlagendamentoids as xmlAgendamentoIDS, ");
        sql.append(" a.req_integracaohospital, b.exr_solicitadotiss, b.exr_codautorizacao, ");
        // examePai is always NULL here, kept as a column so the record carries the key.
        sql.append(" d.exa_salvaparcial, g.ele_xmllabexterno, null as examePai, l.lae_configuracao ");
        sql.append(" from requisicao a ");
        sql.append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        sql.append(" left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo ");
        sql.append(" left join exames d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo ");
        sql.append(" left join examematcoleta e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and b.mco_codigo = e.mco_codigo ");
        sql.append(" left join loteexternoexamerequisicao f on b.fil_codigo = f.fil_kodigo and b.req_codigo = f.req_codigo and b.exa_codigo = f.exa_codigo and b.mco_codigo = f.mco_codigo ");
        // External-lab configuration only joins when its XML is present and non-empty, so g
        // columns are NULL otherwise.
        sql.append(" left join examematcoletalabexterno g on f.fil_codigo = g.fil_codigo and f.exa_codigo = g.exa_codigo and f.mco_codigo = g.mco_codigo and f.lae_codigo = g.lae_codigo and g.ele_xmllabexterno is not null and g.ele_xmllabexterno <> '' ");
        sql.append(" left join labexterno l on g.fil_codigo = l.fil_codigo and g.lae_codigo = l.lae_codigo ");
        sql.append(" where a.fil_codigo = ").append(numero(filial));
        sql.append(" and a.req_codigo = ").append(numero(requisicao));
        sql.append(" and b.exa_codigo = ").append(StringUtil.textoDBEscape(exame));
        sql.append(" and b.mco_codigo = ").append(numero(mco));
        // Deleted requisitions and deleted exam rows are excluded.
        sql.append(" and a.req_excluida = false ");
        sql.append(" and b.exr_excluido = false ");
        return sql;
    }    
    
    /**
     * Método responsável por pesquisar os exames desmembrados e relacionados numa requisição para importação de resultados via Evtevex Webservice
     * @param reg Registro contém informações do exame pai para pesquisar os exames desmembrados
     * @return Retorna uma lista dos exames desmembrados encontrados no lote
     */
    public List<ConfiguracaoExameEvtevexVO> pesquisarExamesDesmembradosNoLote(Registro reg) {
        List<ConfiguracaoExameEvtevexVO> desmembrados = new ArrayList<ConfiguracaoExameEvtevexVO>();

        StringBuilder sql = new StringBuilder(" select ");
        sql.append(" ldesm.fil_kodigo, ldesm.req_codigo, ldesm.exa_kodigo, ldesm.mco_kodigo, ler.leq_codigoreqapoio,  exlabext.ele_xmllabexterno ");
        sql.append(" from loteexternoexamerequisicaodesm ldesm ");

        sql.append(" left join loteexternoexamerequisicao leer ");
        sql.append(" on ldesm.fil_kodigo = leer.fil_kodigo ");
        sql.append(" and ldesm.fil_codigo = leer.fil_codigo ");
        sql.append(" and ldesm .lex_codigo = leer.lex_codigo ");
        sql.append(" and ldesm.req_codigo = leer.req_codigo ");
        sql.append(" and ldesm.exa_codigo = leer.exa_codigo ");
        sql.append(" and ldesm.mco_codigo = leer.mco_codigo ");

        sql.append(" left join loteexternorequisicao ler ");
        sql.append(" on leer.fil_kodigo = ler.fil_kodigo ");
        sql.append(" and leer.fil_codigo = ler.fil_codigo ");
        sql.append(" and leer .lex_codigo = ler.lex_codigo ");
        sql.append(" and leer.req_codigo = ler.req_codigo ");

        sql.append(" left join examematcoletalabexterno exlabext ");
        sql.append(" on ldesm.fil_kodigo = exlabext.fil_codigo ");
        sql.append(" and ldesm.exa_kodigo = exlabext.exa_codigo ");
        sql.append(" and ldesm.mco_kodigo  = exlabext.mco_codigo ");
        sql.append(" and ldesm.lae_codigo = exlabext.lae_codigo ");

        // Keys are read from the record as integers, so they are appended directly instead of
        // passing through numero.
        sql.append(" where ldesm.fil_kodigo = ").append(reg.getInt("fil_codigo"));
        sql.append(" and ldesm.req_codigo = ").append(reg.getInt("req_codigo"));
        sql.append(" and ldesm.exa_codigo = ").append(StringUtil.textoDBEscape(reg.getString("examePai")));
        sql.append(" and ldesm.mco_codigo = ").append(reg.getInt("mco_codigo"));
        // Excludes entries whose exam-level or requisition-level lot record has a reversal date or
        // reversal user set.
        sql.append(" and leer.ler_datahoraestorno  is null and leer.usr_codestorno is null ");
        sql.append(" and ler.leq_dataestorno is null and ler.usr_codestorno  is null ");
        
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = Conexao.executeQuery(st, sql.toString());
            while (rs.next()) {
                ConfiguracaoExameEvtevexVO confExame = new ConfiguracaoExameEvtevexVO();
                // The child exam's own code and material (the k-named columns) become the VO key,
                // while the requisition is the parent's.
                confExame.setCodigoExame(rs.getString("exa_kodigo"));
                confExame.setCodigoFilial(rs.getString("fil_kodigo"));
                confExame.setCodigoMaterial(rs.getString("mco_kodigo"));
                confExame.setCodigoRequisicao(rs.getString("req_codigo"));
                confExame.setCodPedApoio(rs.getString("leq_codigoreqapoio"));
                confExame.setConfigExameEvtevexWs(rs.getString("ele_xmllabexterno"));

                desmembrados.add(confExame);
            }
        } catch (Exception e) {
            anularSQL();
        } finally {
            Conexao.fecharStatement(st);
        }

        return desmembrados;
    }
    
     /**
      * Starts from a child exam and returns its parent with that one child attached, each carrying
      * its XML configuration for the lab. Returns null when there is no statement, no match or an
      * error.
      */
     public ExameDesmembrado getExamesDesmembrados(String filial, String reqCodigo, String laeCodigo, String exaFilho, String mcoFilho) {
        Statement st = Conexao.getStatement();
        try {
             if (st == null) return null;
             StringBuilder buf = new StringBuilder();
             buf.append(" select a.exa_codigo ,a.mco_codigo ,p.ele_xmllabexterno, pai.ele_xmllabexterno as xmllabexternopai ");
             buf.append(" from loteexternoexamerequisicaodesm a ");
             buf.append(" left join examematcoletalabexterno p on a.fil_kodigo = p.fil_codigo and a.exa_kodigo = p.exa_codigo and a.mco_kodigo = p.mco_codigo and a.lae_codigo = p.lae_codigo ");
             buf.append(" left join examematcoletalabexterno pai on a.fil_kodigo = pai.fil_codigo and a.exa_codigo = pai.exa_codigo and a.mco_codigo = pai.mco_codigo and a.lae_codigo = pai.lae_codigo ");
             buf.append(" where a.fil_kodigo = ").append(numero(filial));
             buf.append(" and a.req_codigo  = ").append(numero(reqCodigo));
             buf.append(" and a.exa_kodigo = ").append(StringUtil.textoDBEscape(exaFilho));
             buf.append(" and a.mco_kodigo = ").append(numero(mcoFilho));
             buf.append(" and a.lae_codigo = ").append(numero(laeCodigo));
             ResultSet res = Conexao.executeQuery(st, buf.toString());
             // Only the first matching row is used.
             if (res.next()) {
                 ExameDesmembrado ex = new ExameDesmembrado(res.getString("exa_codigo"), res.getInt("mco_codigo"), res.getString("xmllabexternopai"));
                 // The child material must also fit in an int here. Parsing it can throw
                 // NumberFormatException, which is caught and logged below.
                 ex.addFilho(new Exame(exaFilho, Integer.parseInt(mcoFilho), res.getString("ele_xmllabexterno")));
                 return ex;
             }
         } catch (Exception e) {
            // Unlike the other methods, errors here are reported through ErrorLogger with the
            // application instance rather than discarded through anularSQL.
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ImportacaoResultadoEvtevexWSDao");
        } finally {
            Conexao.fecharStatement(st);
        }
        return null;
     }

    /**
     * Método que pesquisa por uma requisicao os exames relacionados aos lotes externos, incluindo os exames desmembrados
     * com o XML configurado para cada exame relacionado.
     * @param st Statement usado na consulta
     * @param codFilial código da filial
     * @param codRequisicao código da requisição
     * @param codLabExterno código do laboratório externo
     * @param agruparMultiguiaLabExterno indica se as multiguias da requisição devem ser agrupadas
     * @return Lista com os exames relacionados e o XML configurado de cada um
     * @throws SQLException
     */
    public List<ExameRelacionamentoEvtevexWs> pesquisarExamesRelacionados(Statement st, String codFilial, String codRequisicao, int codLabExterno, boolean agruparMultiguiaLabExterno) throws SQLException {
        // Runs on the caller's statement and leaves closing it to the caller. SQL errors propagate
        // to the caller.
        Integer[] multiguias = RecepcaoUtil.verificaMultiGuias(codFilial, codRequisicao, true);
        boolean agruparMultiguia = ParametrosGerais.isAgruparGuiasInterface() || agruparMultiguiaLabExterno;
        // Without grouping, either from the global parameter or from the argument, only the given
        // requisition is searched. A non-numeric code then throws NumberFormatException to the
        // caller.
        if(!agruparMultiguia)
            multiguias = new Integer[]{Integer.parseInt(codRequisicao)};

        StringBuilder sql = new StringBuilder();
        sql.append(" select b.exa_codigo, b.mco_codigo, g.ele_xmllabexterno, h.exa_kodigo, h.mco_kodigo, i.ele_xmllabexterno as ele_xmllabexterno_desm ");
        sql.append(" from requisicao a ");
        sql.append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        sql.append(" left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo ");
        sql.append(" left join exames d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo ");
        sql.append(" left join examematcoleta e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and b.mco_codigo = e.mco_codigo ");
        sql.append(" left join loteexternoexamerequisicao f on b.fil_codigo = f.fil_kodigo and b.req_codigo = f.req_codigo and b.exa_codigo = f.exa_codigo and b.mco_codigo = f.mco_codigo ");
        sql.append(" left join examematcoletalabexterno g on f.fil_codigo = g.fil_codigo and f.exa_codigo = g.exa_codigo and f.mco_codigo = g.mco_codigo and f.lae_codigo = g.lae_codigo and g.ele_xmllabexterno is not null and g.ele_xmllabexterno <> '' ");
        sql.append(" left join examematcoletalabextdesm h on f.fil_codigo = h.fil_codigo and f.exa_codigo = h.exa_codigo and f.mco_codigo = h.mco_codigo and f.lae_codigo = h.lae_codigo ");
        sql.append(" left join examematcoletalabexterno i on h.fil_codigo = i.fil_codigo and i.exa_codigo = h.exa_kodigo and i.mco_codigo = h.mco_kodigo and h.lae_codigo = i.lae_codigo ");
        sql.append(" where a.fil_codigo = ").append(numero(codFilial));
        // The requisition codes are joined with commas, for example [101, 102] gives "in
        // (101,102)".
        sql.append(" and a.req_codigo in (").append(StringUtil.implode(Arrays.asList(multiguias), VIRGULA)).append(")");
        // Filtering on f makes lot rows for this lab mandatory despite the left join.
        sql.append(" and f.lae_codigo = ").append(codLabExterno);

        ResultSet rs = st.executeQuery(sql.toString());
        List<ExameRelacionamentoEvtevexWs> examesRelacionados = new ArrayList<ExameRelacionamentoEvtevexWs>();

        while(rs.next()){
            // Rows are kept only when the exam has a code, a material and a non-empty lab XML.
            if(!Funcoes.textoVazio(rs.getString("exa_codigo")) &&
               !Funcoes.textoVazio(rs.getString("mco_codigo")) &&
               !Funcoes.textoVazio(rs.getString("ele_xmllabexterno")))
            {
                ExameRelacionamentoEvtevexWs exame = new ExameRelacionamentoEvtevexWs();
                exame.setExame(rs.getString("exa_codigo"));
                exame.setMaterial(rs.getString("mco_codigo"));
                exame.setXml(rs.getString("ele_xmllabexterno"));

                // The join repeats the parent once per child, so rows are merged by exam plus
                // material. Example: exam A, material 1 with children X and Y returns two rows and
                // produces one entry A/1 holding X and Y. Across several multiguia requisitions,
                // the same exam also collapses into one entry.
                boolean exameJaAdicionado = false;
                for (ExameRelacionamentoEvtevexWs exameEvtevex: examesRelacionados) {
                    if(exameEvtevex.getExame().equals(exame.getExame()) && exameEvtevex.getMaterial().equals(exame.getMaterial())){
                        montaExameFilho(rs, exameEvtevex);
                        exameJaAdicionado = true;
                    }
                }

                if(!exameJaAdicionado) {
                    montaExameFilho(rs,exame);
                    examesRelacionados.add(exame);
                }
            }
        }

        return examesRelacionados;
    }

    /**
     * Appends the row's child exam to the given parent only when the child code, material and
     * child XML are all non-empty. Otherwise the parent is left unchanged.
     */
    private void montaExameFilho(ResultSet rs, ExameRelacionamentoEvtevexWs exame) throws SQLException {
        if(!Funcoes.textoVazio(rs.getString("exa_kodigo")) &&
           !Funcoes.textoVazio(rs.getString("mco_kodigo")) &&
           !Funcoes.textoVazio(rs.getString("ele_xmllabexterno_desm"))){

            ExameRelacionamentoEvtevexWs exameDesm = new ExameRelacionamentoEvtevexWs();
            exameDesm.setExame(rs.getString("exa_kodigo"));
            exameDesm.setMaterial(rs.getString("mco_kodigo"));
            exameDesm.setXml(rs.getString("ele_xmllabexterno_desm"));

            exame.getExameDesm().add(exameDesm);
        }
    }

    /**
     * Discards pending SQL through ConexaoTemporaria and swallows any exception, so the error
     * paths that call it never throw from here.
     */
    private void anularSQL() {
        try {
            ConexaoTemporaria.anulaSQL();
        } catch (Exception e) {
        }
    }
}

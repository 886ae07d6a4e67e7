/*
 * Reads the database records needed to import SoftLab results from an external lab: requisition
 * validity, the exams sent in external batches (lote externo), exams split into parent and child
 * entries (desmembrado), and the lab-specific exam descriptions. Each method builds its SQL by
 * concatenation, passing text values through StringUtil.textoDBEscape, and runs it on a Statement
 * taken from Conexao or ConexaoTemporaria. That statement is closed in a finally block, except in
 * exameRelacionado, which uses the caller's statement. The two grouping methods turn ordered
 * result rows into maps and depend on the ORDER BY of their queries. The class keeps no state
 * apart from one column-name constant.
 */
package evtevex.laboratorio.util.parsers.softlab.resultado;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.AbstractImportadorResultadoLabExternoDao;
import evtevex.laboratorio.util.parsers.Exame;
import evtevex.laboratorio.util.parsers.ExameDesmembrado;
import evtevex.laboratorio.util.parsers.softlab.dto.ExameRequisicaoDTO;
import evtevex.laboratorio.util.parsers.softlab.dto.TipoDeExameDTO;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Some methods catch SQL errors and return false, an empty map or an empty Registro, after calling
 * anularSQL in some cases. Others let SQLException reach the caller, so callers must check which
 * behaviour each method has.
 */
public class ImportacaoResultadoSoftLabDao extends AbstractImportadorResultadoLabExternoDao {

    /**
     * Column that the grouping loop in pesquisarExamesComLotePorRequisicao reads up to three times
     * per row to detect where one batch sequence ends and the next begins.
     */
    private static final String LEQ_SEQUENCIALREQUISICAO = "leq_sequencialrequisicao";

    /**
     * Returns true only when a row exists for the filial and requisition with req_excluida
     * explicitly false. A requisition whose req_excluida is null counts as invalid, as does any
     * SQL error.
     */
    public boolean requisicaoValida(String codFilial, String codRequisicao) {
        StringBuilder sql = new StringBuilder(" select req_codigo from requisicao ");
        sql.append(" where fil_codigo = ").append(StringUtil.textoDBEscape(codFilial));
        sql.append(" and req_codigo = ").append(StringUtil.textoDBEscape(codRequisicao));
        sql.append(" and req_excluida is not null and req_excluida = false ");

        // The statement comes from ConexaoTemporaria but is closed through Conexao.fecharStatement
        // in the finally block.
        Statement st = ConexaoTemporaria.getStatement();
        boolean valida = false;
        try {
            ResultSet resultado = st.executeQuery(sql.toString());
            if (resultado.next()) {
                valida = true;
            }
        } catch (SQLException e) {
            // On a query error anularSQL is called and the method falls through, returning false.
            anularSQL();
        } finally {
            Conexao.fecharStatement(st);
        }
        return valida;
    }

    /**
     * Passes an empty exam and material -1, so the optional exam/material filter in
     * getSqlPesquisarExameComLotePorRequisicao is left out.
     */
    public Map<Integer, List<ExameRequisicaoDTO>> pesquisarExamesComLotePorRequisicao(String codFilial, Integer[] multiguias, int codLabExterno) throws SQLException {
        return pesquisarExamesComLotePorRequisicao(codFilial, multiguias, codLabExterno, "", -1);
    }

    /**
     * Returns the batch exams of the given requisitions, keyed by leq_sequencialrequisicao, one
     * list per sequence. For rows with sequences 3, 3, 2 the result is {3: [first two exams], 2:
     * [third exam]}. An SQLException in the query or the loop is caught, and the map built so far
     * is returned.
     */
    public Map<Integer, List<ExameRequisicaoDTO>> pesquisarExamesComLotePorRequisicao(String codFilial, Integer[] multiguias, int codLabExterno, String exame, Integer material) throws SQLException {
        Statement st = Conexao.getStatement();
        Map<Integer, List<ExameRequisicaoDTO>> examesSequencia = new ConcurrentHashMap<>();
        List<ExameRequisicaoDTO> exames = new ArrayList<>();
        try {
            ResultSet rs = Conexao.executeQuery(st, getSqlPesquisarExameComLotePorRequisicao(codFilial, multiguias, codLabExterno, exame, material));

            int sequencial = -1;
            while (rs.next()) {
                // The first row starts the first group. JDBC getInt returns 0 for SQL NULL, so
                // rows from an unmatched left join are grouped under 0.
                if (sequencial == -1) {
                    sequencial = rs.getInt(LEQ_SEQUENCIALREQUISICAO);
                }
                // A new sequence value closes the current list by storing it in the map and starts
                // a fresh list. Because the query sorts by sequence, each key is stored once.
                if (rs.getInt(LEQ_SEQUENCIALREQUISICAO) != sequencial) {
                    examesSequencia.put(sequencial, exames);
                    sequencial = rs.getInt(LEQ_SEQUENCIALREQUISICAO);
                    exames = new ArrayList<>();
                }
                if (rs.getInt(LEQ_SEQUENCIALREQUISICAO) == sequencial) {
                    // The split codes (exa_kodigo and mco_kodigo) replace the batch exam codes
                    // only when both are non-empty. Otherwise the exam code and material stored
                    // for the batch entry are used. A NULL mco_codigo is read as 0.
                    String exaCodigo = rs.getString("exa_codigo");
                    Integer mcoCodigo = rs.getInt("mco_codigo");
                    if (!Funcoes.textoVazio(rs.getString("exa_kodigo")) && !Funcoes.textoVazio(rs.getString("mco_kodigo"))) {
                        exaCodigo = rs.getString("exa_kodigo");
                        mcoCodigo = rs.getInt("mco_kodigo");
                    }
                    exames.add(new ExameRequisicaoDTO(exaCodigo, mcoCodigo));
                }
            }
            // Stores the last group, which the loop never closes. With no rows the list is empty
            // and an empty map is returned.
            if (!exames.isEmpty()) {
                examesSequencia.put(sequencial, exames);
            }
        } catch (SQLException e) {
        } finally {
            if (st != null) {
                Conexao.fecharStatement(st);
            }
        }
        return examesSequencia;
    }

    /**
     * Builds the query for pesquisarExamesComLotePorRequisicao. Left joins from loteexterno reach
     * the batch requisitions, their exams and any split entries.
     */
    private String getSqlPesquisarExameComLotePorRequisicao(String codFilial, Integer[] multiguias, int codLabExterno, String exame, Integer material) {
        StringBuilder sql = new StringBuilder();
        sql.append(" select ler.leq_sequencialrequisicao, leer.exa_codigo, leer.mco_codigo, ldesm.exa_kodigo, ldesm.mco_kodigo ");
        sql.append(" from loteexterno l ");
        sql.append(" left join loteexternorequisicao ler on l.fil_codigo  = ler.fil_codigo and l.lex_codigo = ler.lex_codigo and l.lae_codigo = ler.lae_codigo ");
        sql.append(" left join loteexternoexamerequisicao leer on l.fil_codigo  = leer.fil_codigo and l.lex_codigo = leer.lex_codigo and l.lae_codigo = leer.lae_codigo and ler.req_codigo  = leer.req_codigo ");
        sql.append(" left join loteexternoexamerequisicaodesm ldesm on leer.fil_codigo = ldesm.fil_codigo and leer.fil_kodigo = ldesm.fil_kodigo and leer.lex_codigo = ldesm .lex_codigo and leer.lae_codigo = ldesm.lae_codigo and leer.exa_codigo = ldesm.exa_codigo and leer.mco_codigo = ldesm.mco_codigo ");
        sql.append(" where l.fil_codigo = ").append(StringUtil.textoDBEscape(codFilial));
        sql.append("   and l.lae_codigo = ").append(codLabExterno);
        sql.append("   and ler.req_codigo in (");
        // Each guide is followed by a comma. The replace then turns the last comma into the
        // closing parenthesis, so guides 10 and 11 become "in (10,11) ".
        for (Integer guia : multiguias) {
            sql.append(guia).append(",");
        }
        sql.replace(sql.length()-1, sql.length(), ") ");
        // Leaves out reversed (estornado) batches, batch requisitions and batch exam entries.
        // Because these conditions sit in the WHERE clause, rows where the joins found nothing
        // still pass them through their nulls.
        sql.append(" and (l.lex_dataestorno is null and ler.leq_dataestorno is null and leer.ler_datahoraestorno is null) ");
        // The exam/material filter is added only when exame is non-empty and material is non-null
        // and at least 0. The overload's "" and -1 fail this test.
        if (!Funcoes.textoVazio(exame) && null != material && material > -1) {
            sql.append(" and leer.exa_codigo = ").append(StringUtil.textoDBEscape(exame)).append(" and leer.mco_codigo = ").append(material);
        }
        // The descending order keeps equal sequence numbers together, which the grouping loop
        // needs.
        sql.append(" order by leq_sequencialrequisicao desc ");

        return sql.toString();
    }

    /**
     * Returns the situation of a non-deleted exam in a requisition. COALESCE turns a null
     * situation into an empty string, so null is returned only when no row matches. SQLException
     * is passed to the caller after the result set and statement are closed.
     */
    public String getSituacaoExameRequisicao(String filial, String requisicao, String exame, Integer material) throws SQLException {
        Statement st = Conexao.getStatement();
        ResultSet rs = null;
        String retorno = null;
        StringBuilder sql = new StringBuilder();
        sql.append(" select coalesce(exr_situacao, '') as exr_situacao ");
        sql.append(" from examerequisicao ");
        sql.append(" where fil_codigo = ").append(StringUtil.textoDBEscape(filial));
        sql.append("   and req_codigo = ").append(StringUtil.textoDBEscape(requisicao));
        sql.append("   and exa_codigo = ").append(StringUtil.textoDBEscape(exame));
        sql.append("   and mco_codigo = ").append(material);
        sql.append("   and exr_excluido = false ");

        try {
            rs = st.executeQuery(sql.toString());
            if (rs.next()) {
                retorno = rs.getString(1);
            }
        } finally {
            Conexao.fecharResultSet(rs);
            Conexao.fecharStatement(st);
        }
        return retorno;
    }

    /**
     * Uses the caller's statement and leaves it open. It returns true only when the exam has a
     * non-empty lab JSON for this lab and that JSON's code has a row in examessoftlab. In that
     * case sft_json is also written into reg. A null reg, a missing row or any exception
     * (including a JSON parse failure, after anularSQL) gives false.
     */
    public boolean exameRelacionado(Statement st, Registro reg, int codigoLabExterno) {
        if(reg!=null){
            String fil = reg.getString("fil_codigo");
            String exa = reg.getString("exa_codigo");
            String mco = reg.getString("mco_codigo");
            StringBuilder sql = new StringBuilder();

            sql.append("select lae_codigo, ele_xmllabexterno from examematcoletalabexterno ");
            sql.append(" where fil_codigo = ").append(StringUtil.textoDBEscape(fil));
            sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exa)).append(" and mco_codigo = ").append(StringUtil.textoDBEscape(mco));
            sql.append(" and lae_codigo = ").append(codigoLabExterno);
            sql.append(" and ele_xmllabexterno is not null and ele_xmllabexterno <> '' ");
            
            try {
                ResultSet rs = null;

                rs = Conexao.executeQuery(st, sql.toString());
                if(rs.next() && rs.getInt("lae_codigo") == codigoLabExterno){
                    // The lab JSON is parsed before the second query runs on the same statement.
                    // Under JDBC, executing a statement again closes the ResultSet it returned
                    // earlier.
                    TipoDeExameDTO exameLabExterno = TipoDeExameDTO.fromJson(rs.getString("ele_xmllabexterno"));
                    StringBuilder sqlBuilder = new StringBuilder();
                    sqlBuilder.append("select sft_json from examessoftlab where fil_codigo = ").append(StringUtil.textoDBEscape(fil));
                    sqlBuilder.append(" and lae_codigo = ").append(codigoLabExterno);
                    // The exam code taken from the parsed JSON is the key into examessoftlab for
                    // this filial and lab.
                    sqlBuilder.append(" and sft_codexame = ").append(StringUtil.textoDBEscape(exameLabExterno.getCodigo())).append(" ");
                    
                    rs = st.executeQuery(sqlBuilder.toString());
                    if (rs.next()) {
                        reg.setValor("sft_json", rs.getString("sft_json"));
                        return true;
                    }
                }else{
                    return false;
                }
            } catch (Exception e) {
                anularSQL();
            }
        }
        return false;
    }
    
    /**
     * Given a child exam from a split entry, finds its parent in the batch split table. It returns
     * an ExameDesmembrado holding the parent's exam, material and lab JSON, with this single child
     * attached. The child's lab JSON comes from join p and the parent's from join pai. It returns
     * null when no statement is available or no row matches. Only the first row is used.
     */
    public ExameDesmembrado pesquisarExameDesmembradoNoLote(String filial, String reqCodigo, String laeCodigo,
        String exaFilho, String mcoFilho) throws SQLException {
        Statement st = Conexao.getStatement();
        try {
            if (st == null) {
                return null;
            }
            StringBuilder buf = new StringBuilder();
            buf.append(" select a.exa_codigo ,a.mco_codigo ,p.ele_xmllabexterno, pai.ele_xmllabexterno as xmllabexternopai ");
            buf.append(" from loteexternoexamerequisicaodesm a ");
            buf.append(" left join examematcoletalabexterno p on a.fil_kodigo = p.fil_codigo and a.exa_kodigo = p.exa_codigo and a.mco_kodigo = p.mco_codigo and a.lae_codigo = p.lae_codigo ");
            buf.append(" left join examematcoletalabexterno pai on a.fil_kodigo = pai.fil_codigo and a.exa_codigo = pai.exa_codigo and a.mco_codigo = pai.mco_codigo and a.lae_codigo = pai.lae_codigo ");
            buf.append(" where a.fil_kodigo = ").append(StringUtil.textoDBEscape(filial));
            buf.append(" and a.req_codigo  = ").append(StringUtil.textoDBEscape(reqCodigo));
            buf.append(" and a.exa_kodigo = ").append(StringUtil.textoDBEscape(exaFilho));
            buf.append(" and a.mco_kodigo = ").append(StringUtil.textoDBEscape(mcoFilho));
            buf.append(" and a.lae_codigo = ").append(StringUtil.textoDBEscape(laeCodigo));
 
            ResultSet res = Conexao.executeQuery(st, buf.toString());
            if (!res.next()) {
                return null;
            }

            ExameDesmembrado ex = new ExameDesmembrado(res.getString("exa_codigo"), res.getInt("mco_codigo"), res.getString("xmllabexternopai"));
            // mcoFilho is converted with Integer.parseInt, so a non-numeric material code raises
            // NumberFormatException. The child carries the codes the caller passed in, not values
            // read from the row.
            ex.addFilho(new Exame(exaFilho, Integer.parseInt(mcoFilho), res.getString("ele_xmllabexterno")));

            return ex;
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Loads one exam of a requisition, together with patient, exam configuration, batch and lab
     * data, into a Registro, then adds the derived layout, header and formatting values. If
     * nothing matches, no statement is available, or an exception occurs (after anularSQL), it
     * returns an empty new Registro.
     */
    public Registro pesquisarExameRequisicao(String codFilial, String codRequisicao, String codExame, String mcoCodigo, String codigoLabExterno) {
        final String and = " and ";
        StringBuilder sql = new StringBuilder();
        sql.append(" select a.fil_codigo, a.req_codigo, a.des_codigo, a.con_codigo, a.pac_codigo, a.req_idade, a.req_anomes, ");
        // exr_resultado comes from the database function pegaResultadoExame. The method code
        // prefers the lab-specific configuration g and falls back to the exam/material
        // configuration e.
        sql.append(" b.exa_codigo, b.mco_codigo, b.exr_situacao, pegaResultadoExame(b.fil_codigo, b.req_codigo, b.exa_codigo, b.mco_codigo) as exr_resultado, coalesce(g.met_codigo, e.met_codigo) as met_codigo, ");
        sql.append(" c.pac_idade, c.pac_anomes, b.exr_datamaterial, ");
        sql.append(" d.exa_salvaparcial, g.ele_xmllabexterno, null as examePai, a.req_xmlagendamentoids as xmlAgendamentoIDS, a.req_integracaohospital, b.exr_resposta, ");
        sql.append(" a.req_guia, b.exr_solicitadotiss, b.exr_codautorizacao, le.lae_configuracao, le.lae_codigo ");
        sql.append(" from requisicao a ");
        sql.append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        sql.append(" left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo ");
        sql.append(" left join exames d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo ");
        sql.append(" left join examematcoleta e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and b.mco_codigo = e.mco_codigo ");
        sql.append(" left join loteexternoexamerequisicao f on b.fil_codigo = f.fil_kodigo and b.req_codigo = f.req_codigo and b.exa_codigo = f.exa_codigo and b.mco_codigo = f.mco_codigo ");
        sql.append(" left join examematcoletalabexterno g on f.fil_codigo = g.fil_codigo and f.exa_codigo = g.exa_codigo and f.mco_codigo = g.mco_codigo and f.lae_codigo = g.lae_codigo and g.ele_xmllabexterno is not null and g.ele_xmllabexterno <> '' ");
        sql.append(" left join labexterno le on g.fil_codigo = le.fil_codigo and g.lae_codigo = le.lae_codigo ");
        sql.append(" where ");
        sql.append(" a.fil_codigo = ").append(StringUtil.textoDBEscape(codFilial)).append(and);
        sql.append(" a.req_codigo = ").append(StringUtil.textoDBEscape(codRequisicao)).append(and);
        sql.append(" b.exa_codigo = ").append(StringUtil.textoDBEscape(codExame)).append(and);
        sql.append(" b.mco_codigo = ").append(StringUtil.textoDBEscape(mcoCodigo)).append(and);
        // Filtering on b and f in the WHERE clause drops rows where those left joins found
        // nothing. In effect, only exams sent in a batch to the given lab are returned.
        sql.append(" f.lae_codigo = ").append(StringUtil.textoDBEscape(codigoLabExterno));
        sql.append(" and a.req_excluida = false and b.exr_excluido = false ");
        Statement st = Conexao.getStatement();
        try {
            if (st != null) {
                ResultSet res = Conexao.executeQuery(st, sql.toString());
                if (res.next()) {
                    Registro reg = new Registro(res);

                    // The layout code has to be stored first, because the header lookup on the
                    // next line reads it back from reg.
                    reg.setValor("codigo-layout", ExameUtil.getCodigoLayout(codFilial, res.getString("con_codigo"), res.getString("des_codigo")));
                    reg.setValor("cabecalho", ExameUtil.getCabecalhoRodape(codFilial, reg.getString("codigo-layout")));
                    // Groups the formatted result and method code under "formatacao", with the
                    // result stored under the key "formato".
                    Registro formatacao = new Registro();
                    formatacao.setValor("formato", reg.getValor("exr_resultado"));
                    formatacao.setValor("met_codigo", reg.getValor("met_codigo"));
                    reg.setValor("formatacao", formatacao);

                    return reg;
                }
            }
        } catch (Exception e) {
            anularSQL();
        } finally {
            Conexao.fecharStatement(st);
        }
        return new Registro();
    }

    /**
     * Lists the distinct requisitions sent to one external lab in non-reversed batches of the
     * default filial within the period. The batch time must fall between 00:00 of the start day
     * and 23:59 of the end day. The result maps each requisition's own filial (fil_kodigo) to its
     * requisition codes. SQL errors are caught, and the map built so far is returned.
     */
    public Map<Integer, List<String>> pesquisarExamesLoteExterno(InformaPeriodoImportacaoSoftLab periodoImportacao, int codLabExterno) throws SQLException {
        Map<Integer, List<String>> filialRequisicao = new ConcurrentHashMap<>();
        Statement st = Conexao.getStatement();
        StringBuilder sql = new StringBuilder();
        sql.append(" select ler.fil_kodigo as fil_codigo, ler.req_codigo as requisicao ");
        sql.append(" from loteexterno le ");
        sql.append(" left join loteexternorequisicao ler on ");
        sql.append(" le.fil_codigo = ler.fil_codigo and le.lex_codigo = ler.lex_codigo and le.lae_codigo = ler.lae_codigo ");
        sql.append(" left join loteexternoexamerequisicao leer on ");
        sql.append(" ler.fil_codigo = leer.fil_codigo and ler.lex_codigo = leer .lex_codigo and ler.req_codigo = leer.req_codigo and ler.lae_codigo = leer.lae_codigo and ler.fil_kodigo = leer.fil_kodigo ");
        sql.append(" left join loteexternoexamerequisicaodesm ldesm on ");
        sql.append(" leer.fil_codigo = ldesm.fil_codigo and leer.fil_kodigo = ldesm.fil_kodigo and leer.lex_codigo = ldesm.lex_codigo and leer.lae_codigo = ldesm.lae_codigo and leer.exa_codigo = ldesm.exa_codigo and leer.mco_codigo = ldesm.mco_codigo ");
        sql.append(" left join examematcoletalabexterno exame on ");
        sql.append(" leer.fil_kodigo = exame.fil_codigo and leer.exa_codigo = exame.exa_codigo and leer.mco_codigo = exame.mco_codigo and leer.lae_codigo = exame.lae_codigo ");
        sql.append(" left join examematcoletalabexterno exameDesm on ");
        sql.append(" ldesm.fil_kodigo = exameDesm.fil_codigo and ldesm.exa_kodigo = exameDesm.exa_codigo and ldesm.mco_kodigo = exameDesm.mco_codigo ");
        sql.append(" left join examerequisicao er on ");
        sql.append(" leer.fil_kodigo = er.fil_codigo and leer.req_codigo = er.req_codigo and leer.exa_codigo = er.exa_codigo and leer.mco_codigo = er.mco_codigo ");
        sql.append(" where ler.lae_codigo = ").append(codLabExterno);
        sql.append(" and le.fil_codigo = ").append(Variaveis.filialPadrao);
        sql.append(" and le.lex_datahora between ' ").append(Funcoes.formataData("yyyy-MM-dd", periodoImportacao.getDataInicial())).append(" 00:00'");
        sql.append(" and ' ").append(Funcoes.formataData("yyyy-MM-dd", periodoImportacao.getDataFinal())).append(" 23:59'");
        sql.append(" and le.lex_dataestorno is null ");
        sql.append(" and le.usr_codestorno is null ");
        sql.append(" and ler.leq_dataestorno is null ");
        sql.append(" and ler.usr_codestorno is null ");
        sql.append(" and leer.ler_datahoraestorno is null ");
        // Requires a matching exam requisition row that is not deleted, which also removes rows
        // where the examerequisicao join found nothing.
        sql.append(" and er.exr_excluido = 'f' ");
        // Grouping makes each filial/requisition pair appear once. The ordering keeps each
        // filial's rows together for the loop below.
        sql.append(" group by ler.fil_kodigo, ler.req_codigo ");
        sql.append(" order by ler.fil_kodigo, ler.req_codigo ");

        try {
            ResultSet rs = ConexaoTemporaria.executeQuery(st, sql);
            // A filial of 0 means no group has started yet. For rows (1,"100"), (1,"101"),
            // (2,"200") the loop produces {1: ["100","101"], 2: ["200"]}.
            Integer filial = 0;
            List<String> requisicao = new ArrayList<>();

            // agrupa as requisicoes por filial, aproveitando a ordenacao da consulta
            while (rs.next()) {
                if (filial == 0) {
                    filial = rs.getInt("fil_codigo");
                }
                if (rs.getInt("fil_codigo") != filial) {
                    filialRequisicao.put(filial, requisicao);
                    filial = rs.getInt("fil_codigo");
                    requisicao = new ArrayList<>();
                }
                if (rs.getInt("fil_codigo") == filial) {
                    requisicao.add(rs.getString("requisicao"));
                }
            }

            // Stores the last filial's list, which the loop never closes.
            if (!requisicao.isEmpty()) {
                filialRequisicao.put(filial, requisicao);
            }

        } catch (SQLException e) {
        } finally {
            if (st != null) {
                Conexao.fecharStatement(st);
            }
        }
        return filialRequisicao;
    }

    /**
     * Calls Conexao.anulaSQL and discards any exception, so the catch blocks that call it never
     * throw themselves.
     */
    private void anularSQL() {
        try {
            Conexao.anulaSQL();
        } catch (Exception e) {
            // do nothing
        }
    }

}

/*
 * Reads invoice-printing data for a branch from the database by building SQL text and running it
 * through Conexao: patient names, requisitions with their exams and computed exam prices, and cash
 * entries paid against a requisition, with or without a linked fiscal note. Every code received as
 * a String first passes through codigoNumerico, which rewrites it as a plain integer before it is
 * joined into the SQL. Requisition lists and exam lists share the one query from getSqlRequisicoes
 * and differ only in how its rows are read. The two payment lookups keep the same column aliases,
 * so both rows map into PagamentoBasico the same way.
 */
package evtevex.model.dao.financeiro.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.laboratorio.financeiro.faturamento.ExameBasico;
import evtevex.laboratorio.financeiro.faturamento.PagamentoBasico;
import evtevex.laboratorio.financeiro.faturamento.RequisicaoBasica;
import evtevex.util.Funcoes;

import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ImprimirNotaFiscalEmpresaDao {

    /**
     * Returns null or blank input unchanged and otherwise rewrites the text as a canonical
     * integer, so " 007 " becomes "7" and "-3" stays "-3". Any text that is not an integer, such
     * as "12a" or "1.5", raises SQLException, so only digits and an optional sign reach the SQL
     * that callers build by concatenation.
     */
    private static String codigoNumerico(String valor) throws SQLException {
        if (valor == null || valor.trim().isEmpty()) {
            return valor;
        }
        try {
            return new BigInteger(valor.trim()).toString();
        } catch (NumberFormatException e) {
            throw new SQLException("Código inválido: " + valor);
        }
    }

    /**
     * Returns the name of the patient on one requisition, or an empty string when no row matches
     * the branch and requisition codes.
     */
    public String pesquisarNomePacientePorRequisicao(String codFilial, String codRequisicao) throws SQLException {
        codFilial = codigoNumerico(codFilial);
        codRequisicao = codigoNumerico(codRequisicao);
        StringBuilder sql = new StringBuilder();

        sql.append(" select pac.pac_nome as nome ");
        sql.append(" from requisicao req ");
        sql.append(" join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
        sql.append(" where req.fil_codigo = ").append(codFilial);
        sql.append(" and req.req_codigo = ").append(codRequisicao);

        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), sql.toString());

        // Only the first row is read; the join on branch and patient code links a requisition to a
        // single patient.
        String nomePacinete = rs.next() ? rs.getString("nome") : "";

        rs.close();

        return nomePacinete;
    }

    /**
     * Lists the distinct requisitions of one branch whose req.pac_codigo equals codEmpresa; the
     * empty array leaves out the requisition-code filter.
     */
    public List<RequisicaoBasica> pesquisarRequisicoesPorEmpresa(String codFilial, String codEmpresa) throws SQLException {
        String sql = this.getSqlRequisicoes(codigoNumerico(codFilial), codigoNumerico(codEmpresa), new Integer[0]);

        Statement st = Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, sql);

        List<RequisicaoBasica> requisicoes = new ArrayList<>();

        // The query yields one row per exam, so a requisition with three exams arrives three times
        // in a row.
        while (rs.next()) {
            RequisicaoBasica requisicao = new RequisicaoBasica(rs.getInt("codigoRequisicao"),
                    rs.getInt("codigoPaciente"),
                    rs.getString("nomePaciente"),
                    rs.getDate("dataRequisicao"),
                    rs.getString("conselhoMedico"),
                    rs.getString("crmMedico"),
                    rs.getString("ufMedico"),
                    rs.getString("nomeMedico"),
                    rs.getString("nomePagador"),
                    rs.getString("cpfPagador"),
                    rs.getBigDecimal("valorTotal"),
                    rs.getBigDecimal("valorPago"));

            // Duplicates are dropped through RequisicaoBasica.equals, and the list keeps the
            // query's order by requisition code; contains scans the list, so the cost grows with
            // the number of requisitions times the number of rows.
            if (!requisicoes.contains(requisicao)) {
                requisicoes.add(requisicao);
            }
        }

        // The statement is closed before the result set; both come from Conexao, which decides
        // what closing the statement does to the open cursor.
        Conexao.fecharStatement(st);

        rs.close();

        return requisicoes;
    }

    /**
     * Same reading as pesquisarRequisicoesPorEmpresa, but it filters by an explicit list of
     * requisition codes and passes "" so the patient filter is not added; an empty array applies
     * no code filter and returns every qualifying requisition of the branch.
     */
    public List<RequisicaoBasica> pesquisarRequisicoesPorCodigo(String codFilial, Integer[] codRequisicao) throws SQLException {
        String sql = this.getSqlRequisicoes(codigoNumerico(codFilial), "", codRequisicao);

        Statement st = Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, sql);

        List<RequisicaoBasica> requisicoes = new ArrayList<>();

        while (rs.next()) {
            RequisicaoBasica requisicao = new RequisicaoBasica(rs.getInt("codigoRequisicao"),
                    rs.getInt("codigoPaciente"),
                    rs.getString("nomePaciente"),
                    rs.getDate("dataRequisicao"),
                    rs.getString("conselhoMedico"),
                    rs.getString("crmMedico"),
                    rs.getString("ufMedico"),
                    rs.getString("nomeMedico"),
                    rs.getString("nomePagador"),
                    rs.getString("cpfPagador"),
                    rs.getBigDecimal("valorTotal"),
                    rs.getBigDecimal("valorPago"));

            if (!requisicoes.contains(requisicao)) {
                requisicoes.add(requisicao);
            }
        }

        Conexao.fecharStatement(st);

        rs.close();

        return requisicoes;
    }

    /**
     * Returns one ExameBasico per exam row of a single requisition, reusing the requisition query
     * with a one-element code list; rows are not deduplicated here because each exam row is a
     * separate result.
     */
    public ArrayList<ExameBasico> pesquisarExamesPorRequisicao(String codFilial, Integer codRequisicao) throws SQLException {
        String sql = this.getSqlRequisicoes(codigoNumerico(codFilial), "", new Integer[]{codRequisicao});

        Statement st = Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, sql);

        ArrayList<ExameBasico> exames = new ArrayList<>();

        while (rs.next()) {
            exames.add(new ExameBasico(rs.getInt("ordemExame"),
                    rs.getString("codigoExame"),
                    rs.getString("descricaoExame"),
                    rs.getString("descricaoMaterial"),
                    rs.getBigDecimal("valorTotalExame")));
        }

        Conexao.fecharStatement(st);

        rs.close();
        return exames;
    }

    /**
     * Builds one row per non-excluded exam of each matching requisition, joining patient, doctor,
     * exam, collection material and insurance plan. Requisitions that are excluded or have
     * req_total of zero or less are left out. Because the joins are inner joins, an exam whose
     * exam, material, exam-material pair or plan row is missing drops out of the result.
     */
    private String getSqlRequisicoes(String codFilial, String codEmpresa, Integer[] codRequisicoes) {
        StringBuilder sql = new StringBuilder();

        sql.append(" select req.req_codigo as codigoRequisicao ");
        sql.append(" ,pac.pac_codigo as codigoPaciente ");
        sql.append(" ,pac.pac_nome as nomePaciente ");
        sql.append(" ,req.req_data as dataRequisicao ");
        sql.append(" ,req.med_conselho as conselhoMedico ");
        sql.append(" ,req.med_crm as crmMedico ");
        sql.append(" ,req.med_uf as ufMedico ");
        sql.append(" ,med.med_nome as nomeMedico ");
        // When the payer name or CPF is null on the patient, the patient's own name or CPF is used
        // instead.
        sql.append(" ,COALESCE(pac.pac_nomepagador, pac.pac_nome) as nomePagador ");
        sql.append(" ,COALESCE(pac.pac_cpfpagador, pac.pac_cpf) as cpfPagador ");

        sql.append(" ,exr.exr_ordem as ordemExame ");
        sql.append(" ,exr.exa_codigo as codigoExame ");
        sql.append(" ,exa.exa_descricao as descricaoExame ");
        sql.append(" ,mco.mco_descricao as descricaoMaterial ");
        // The per-exam price comes from the database function calculaprecototalexamerequisicao,
        // fed with the exam and plan columns. Three arguments come from ParametrosGerais and are
        // written into the SQL as literals: the price decimal places, the ordinal of the rounding
        // setting, and the methodology flag as true or false. Since ordinal is used, reordering
        // that enum's constants changes the value the function receives.
        sql.append(" ,calculaprecototalexamerequisicao(req.fil_codigo, req.con_codigo, req.req_codigo, exr.exa_codigo, exr.mco_codigo, false, false, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, ")
                .append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false")
                .append(", exr.met_codigo")
                .append(") as valorTotalExame ");
        sql.append(" ,req.req_total as valorTotal ");
        sql.append(" ,req.req_totpago as valorPago ");

        sql.append(" from requisicao req ");
        sql.append(" join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
        sql.append(" join medico med on req.fil_codigo = med.fil_codigo and req.med_conselho = med.med_conselho and req.med_crm = med.med_crm and req.med_uf = med.med_uf ");
        sql.append(" join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
        sql.append(" join examematcoleta  emc on exr.fil_codigo = emc.fil_codigo and exr.exa_codigo = emc.exa_codigo and exr.mco_codigo = emc.mco_codigo ");
        sql.append(" join exames exa on exr.fil_codigo = exa.fil_codigo and exr.exa_codigo = exa.exa_codigo ");
        sql.append(" join materialcoleta mco on exr.fil_codigo = mco.fil_codigo and exr.mco_codigo = mco.mco_codigo ");
        sql.append(" join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");

        // codFilial is written as-is, so callers must have normalized it through codigoNumerico
        // first.
        sql.append(" where req.fil_codigo = ").append(codFilial);

        // The patient filter is added only when Funcoes.textoVazio reports codEmpresa as not
        // empty; the requisition code callers pass "" to skip it.
        if (!Funcoes.textoVazio(codEmpresa)) {
            sql.append(" and req.pac_codigo = ").append(codEmpresa);
        }

        // Joins the codes into an IN list by appending ", " after each and cutting the last two
        // characters, e.g. {10, 12} gives "10, 12, " and then "10, 12". The length check keeps an
        // empty array from producing an empty IN clause.
        if (codRequisicoes.length > 0) {
            StringBuilder codigos = new StringBuilder();
            for (Integer codigo : codRequisicoes) {
                codigos.append(codigo).append(", ");
            }
            sql.append(" and req.req_codigo in (").append(codigos.substring(0, codigos.length() - 2).toString()).append(")");
        }

        sql.append(" and NOT req.req_excluida ");
        sql.append(" and NOT exr.exr_excluido ");
        sql.append(" and req.req_total > 0 ");
        sql.append(" order by req.req_codigo ");

        return sql.toString();
    }

    /**
     * Lists the non-cancelled cash entries of one requisition that reach a fiscal note through the
     * settlement chain: entry, settlement link, settlement without a cancel date, receivable, and
     * the note itself. Only notes with the status codes listed in the join appear, with one set of
     * statuses allowed when the note has no RPS number and another when it has one.
     */
    public ArrayList<PagamentoBasico> pesquisarPagamentosPorRequisicao(String codFilial, Integer codRequisicao) throws SQLException {
        codFilial = codigoNumerico(codFilial);
        StringBuilder sql = new StringBuilder();

        // distinct, with req_codigo in the select list, merges the repeated rows produced when one
        // entry joins through several settlements to the same note.
        sql.append(" select distinct req.req_codigo ");
        sql.append(" ,lcx.lcx_datahora as dataHoraLancamento ");
        sql.append(" ,lcx.lcx_tipopagamento as tipoPagamentoLancamento ");
        sql.append(" ,cco.cco_reduzido as reduzidoContaCorrente ");
        sql.append(" ,cco.cco_conta as contaLancamento ");
        sql.append(" ,lcx.usr_codigo as codigoUsuarioLancamento ");
        sql.append(" ,lcx.lcx_valortotal as valorTotalLancamento ");
        // The payer name and CPF recorded on the note take precedence; the cash entry's own values
        // are used only when the note's are null.
        sql.append(" ,coalesce(nfi.nfi_nomepagador, lcx.lcx_nomepagador) as nomePagador ");
        sql.append(" ,coalesce(nfi.nfi_cpfpagador, lcx.lcx_cpfpagador) as cpfPagador ");
        sql.append(" ,lcx.lcx_codigo as codigoLancamento ");
        sql.append(" ,lcx.est_codigo as codigoEstacao ");
        sql.append(" ,nfi.nfi_codigo as codigoNotaFiscal ");
        sql.append(" ,nfi.nfi_numero as numeroNotaFiscal ");
        sql.append(" ,nfi.nfi_numerorps as rpsNotaFiscal ");
        sql.append(" ,nfi.ser_codigo as serieNotaFiscal ");
        sql.append(" ,nfi.nfi_situacao as situacaoNotaFiscal");

        sql.append(" from requisicao req ");
        sql.append(" join requisicaolanctocaixa  rlc on req.fil_codigo = rlc.fil_codigo and req.req_codigo = rlc.req_codigo ");
        sql.append(" join lanctocaixa lcx on rlc.fil_codigo = lcx.fil_codigo and rlc.lcx_codigo = lcx.lcx_codigo and rlc.est_codigo = lcx.est_codigo ");
        sql.append(" join contacorrente cco on lcx.fil_codigo = cco.fil_codigo and lcx.cco_reduzido = cco.cco_reduzido ");
        sql.append(" join baixalanctocaixa blc on lcx.fil_codigo = blc.fil_codigo and lcx.lcx_codigo = blc.lcx_codigo and lcx.est_codigo = blc.est_codigo ");
        sql.append(" join baixa bxa on blc.fil_codigo = bxa.fil_codigo and blc.bxa_codigo = bxa.bxa_codigo and bxa.bxa_datacancelado IS NULL ");
        sql.append(" join baixareceberpagar brp on bxa.fil_codigo = brp.fil_codigo and bxa.bxa_codigo = brp.bxa_codigo ");
        sql.append(" join receberpagar rpg on brp.fil_codigo = rpg.fil_codigo and brp.rpg_codigo = rpg.rpg_codigo and (rpg.usr_codcancelado IS NULL and rpg.rpg_datacancelado IS NULL) ");
        sql.append(" join notafiscal nfi on rpg.fil_codigo = nfi.fil_codigo and rpg.nfi_codigo = nfi.nfi_codigo and ((nfi.nfi_numerorps IS NULL and nfi.nfi_situacao IN ('").append("A").append("', '").append("I").append("')) ");
        sql.append(" or (nfi.nfi_numerorps IS NOT NULL and nfi.nfi_situacao IN ('").append("E").append("', '").append("X").append("', '").append("A").append("', '").append("N").append("', '").append("O").append("', '").append("R").append("' ))) ");

        sql.append(" where req.fil_codigo = ").append(codFilial);
        sql.append(" and req.req_codigo = ").append(codRequisicao);
        sql.append(" and NOT req.req_excluida ");
        sql.append(" and (lcx.usr_codcancelado IS NULL and lcx.lcx_datacancelado IS NULL) ");
        sql.append(" order by req.req_codigo ");

        ArrayList<PagamentoBasico> pagamentos = new ArrayList<>();

        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), sql.toString());

        while (rs.next()) {
            // getInt and getLong return 0 for SQL NULL, so the 0 checks turn missing note code,
            // number and RPS into null; a stored value of 0 is turned into null as well.
            pagamentos.add(new PagamentoBasico(rs.getInt("codigoLancamento"),
                    rs.getInt("codigoEstacao"),
                    rs.getTimestamp("dataHoraLancamento"),
                    Tipos.tipoPagamento(rs.getString("tipoPagamentoLancamento")),
                    rs.getString("contaLancamento"),
                    rs.getString("codigoUsuarioLancamento"),
                    rs.getBigDecimal("valorTotalLancamento"),
                    rs.getInt("codigoNotaFiscal") == 0 ? null : rs.getInt("codigoNotaFiscal"),
                    rs.getLong("numeroNotaFiscal") == 0 ? null : rs.getLong("numeroNotaFiscal"),
                    rs.getLong("rpsNotaFiscal") == 0 ? null : rs.getLong("rpsNotaFiscal"),
                    rs.getString("serieNotaFiscal"),
                    rs.getString("nomePagador"),
                    rs.getString("cpfPagador"),
                    rs.getInt("reduzidoContaCorrente"),
                    rs.getString("situacaoNotaFiscal")));
        }

        rs.close();

        return pagamentos;
    }

    /**
     * Lists every non-cancelled cash entry linked to one requisition without going through
     * settlements or notes, so entries that also have a note are returned here too. The note
     * columns are selected as null literals under the same aliases so the row maps into
     * PagamentoBasico the same way as in pesquisarPagamentosPorRequisicao.
     */
    public ArrayList<PagamentoBasico> pesquisarPagamentosSemNotaPorRequisicao(String codFilial, Integer codRequisicao) throws SQLException {
        codFilial = codigoNumerico(codFilial);
        StringBuilder sql = new StringBuilder();

        sql.append(" select distinct req.req_codigo ");
        sql.append(" ,lcx.lcx_datahora as dataHoraLancamento ");
        sql.append(" ,lcx.lcx_tipopagamento as tipoPagamentoLancamento ");
        sql.append(" ,cco.cco_reduzido as reduzidoContaCorrente ");
        sql.append(" ,cco.cco_conta as contaLancamento ");
        sql.append(" ,lcx.usr_codigo as codigoUsuarioLancamento ");
        sql.append(" ,lcx.lcx_valortotal as valorTotalLancamento ");
        // Payer name and CPF come only from the cash entry, because no note is joined.
        sql.append(" ,lcx.lcx_nomepagador as nomePagador ");
        sql.append(" ,lcx.lcx_cpfpagador as cpfPagador ");
        sql.append(" ,lcx.lcx_codigo as codigoLancamento ");
        sql.append(" ,lcx.est_codigo as codigoEstacao ");
        sql.append(" ,null as codigoNotaFiscal ");
        sql.append(" ,null as numeroNotaFiscal ");
        sql.append(" ,null as rpsNotaFiscal ");
        sql.append(" ,null as serieNotaFiscal ");
        sql.append(" ,null as situacaoNotaFiscal");

        sql.append(" from requisicao req ");
        sql.append(" join requisicaolanctocaixa rlc on req.fil_codigo = rlc.fil_codigo and req.req_codigo = rlc.req_codigo ");
        sql.append(" join lanctocaixa lcx on rlc.fil_codigo = lcx.fil_codigo and rlc.lcx_codigo = lcx.lcx_codigo and rlc.est_codigo = lcx.est_codigo ");
        sql.append(" join contacorrente cco on lcx.fil_codigo = cco.fil_codigo and lcx.cco_reduzido = cco.cco_reduzido ");

        sql.append(" where req.fil_codigo = ").append(codFilial);
        sql.append(" and req.req_codigo = ").append(codRequisicao);
        sql.append(" and NOT req.req_excluida ");
        sql.append(" and (lcx.usr_codcancelado IS NULL and lcx.lcx_datacancelado IS NULL) ");
        sql.append(" order by req.req_codigo ");

        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), sql.toString());

        ArrayList<PagamentoBasico> pagamentosSemNota = new ArrayList<>();

        while (rs.next()) {
            // The null note columns read as 0 through getInt and getLong, so the 0 checks below
            // always yield null for the note code, number and RPS.
            pagamentosSemNota.add(new PagamentoBasico(rs.getInt("codigoLancamento"),
                    rs.getInt("codigoEstacao"),
                    rs.getDate("dataHoraLancamento"),
                    Tipos.tipoPagamento(rs.getString("tipoPagamentoLancamento")),
                    rs.getString("contaLancamento"),
                    rs.getString("codigoUsuarioLancamento"),
                    rs.getBigDecimal("valorTotalLancamento"),
                    rs.getInt("codigoNotaFiscal") == 0 ? null : rs.getInt("codigoNotaFiscal"),
                    rs.getLong("numeroNotaFiscal") == 0 ? null : rs.getLong("numeroNotaFiscal"),
                    rs.getLong("rpsNotaFiscal") == 0 ? null : rs.getLong("rpsNotaFiscal"),
                    rs.getString("serieNotaFiscal"),
                    rs.getString("nomePagador"),
                    rs.getString("cpfPagador"),
                    rs.getInt("reduzidoContaCorrente"),
                    rs.getString("situacaoNotaFiscal")));
        }

        rs.close();

        return pagamentosSemNota;
    }
}

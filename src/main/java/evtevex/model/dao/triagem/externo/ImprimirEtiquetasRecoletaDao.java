/*
 * Runs queries against the requisition, exam and external-lot tables to decide whether
 * recollection labels can be printed for a requisition sent to an external lab, and fetches the
 * data those labels need. Each method builds its SQL by concatenating its arguments, takes a
 * statement from Conexao and closes it in finally. On failure it calls anularSQL and returns its
 * default: false, an empty string or an empty list. The checks answer yes or no from whether any
 * row came back. The lookups, keyed by branch, requisition, external lab and lot, return stored
 * text. processaRetornoWS is the only writer: it appends a reissued label to the stored
 * web-service return and may log that command for integration.
 */
package evtevex.model.dao.triagem.externo;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.util.DBUtil;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

public class ImprimirEtiquetasRecoletaDao {
    /**
     * Returns true when at least one requisicao row matches the branch and requisition codes. Both
     * values are spliced into the SQL unquoted, so they must be numeric text. On SQLException it
     * calls anularSQL and returns false.
     */
    public Boolean requisicaoExiste(String codFilial, String codRequisicao) {
        StringBuilder sql = new StringBuilder(" select req_codigo ");
        sql.append(" from requisicao ");
        sql.append(" where fil_codigo = ").append(codFilial);
        sql.append(" and req_codigo = ").append(codRequisicao);

        Boolean existe = false;

        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery(sql.toString());
            existe = rs.next();
            rs.close();
        } catch (SQLException e) {
            anularSQL();
            return existe;
        } finally {
            Conexao.fecharStatement(st);
        }

        return existe;
    }

    /**
     * Returns true if any exam of the requisition, or of its grouped guides, is tied to a lot for
     * this external lab, is not deleted and has a material date. The exam must also have a
     * non-empty, unblocked external-lab XML mapping for its exam and material.
     */
    public Boolean requisicaoVinculadaAoLaboratorioExterno(String codFilial, String codRequisicao, String codLabExterno) {
        Boolean requisicaoVinculada = false;

        StringBuilder sql = new StringBuilder();
        sql.append(" select a.exa_codigo, a.req_codigo, a.fil_codigo, b.mco_codigo, e.lae_codigo ");
        sql.append(" from examerequisicao a ");

        sql.append(" left join examematcoleta b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo");
        sql.append("  and a.mco_codigo = b.mco_codigo ");

        sql.append(" left join examematcoletalabexterno c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo ");
        sql.append(" and b.mco_codigo = c.mco_codigo  and c.lae_codigo = ").append(codLabExterno);

        sql.append(" left join loteexternorequisicao e ON a.fil_codigo = e.fil_codigo AND a.req_codigo = e.req_codigo ");

        sql.append(" where ");
        // The clause ends with "and" because the requisition filter chosen inside the try
        // completes it, so every branch below must append a condition.
        sql.append(" a.fil_codigo = ").append(codFilial).append(" and ");

        Statement st = Conexao.getStatement();
        try {
            // Guides are grouped when the general parameter says so or when DBUtil reports that
            // this requisition groups multi-guides for external labs; all guide requisitions are
            // then searched together.
            boolean agruparMultiguias = ParametrosGerais.isAgruparGuiasInterface() ||
                    DBUtil.requisicaoAgrupaMultiguiasLabExterno(Conexao.getStatement(), codFilial, codRequisicao);
            if (agruparMultiguias) {
                Integer[] guias = RecepcaoUtil.verificaMultiGuias(codFilial, codRequisicao, true);
                // Arrays.toString turns {12, 15} into "[12, 15]", and the bracket swap gives "(12,
                // 15)", ready as an SQL IN list. When no guides come back, the single requisition
                // code is used instead.
                String reqs = Arrays.toString(guias);
                reqs = reqs.replace('[', '(').replace(']', ')');
                if (guias != null && guias.length > 0) {
                    Arrays.sort(guias);
                    sql.append("  a.req_codigo in ").append(reqs);
                } else {
                    sql.append("  a.req_codigo = ").append(codRequisicao);
                }
            } else {
                sql.append("  a.req_codigo = ").append(codRequisicao);
            }

            // These filters on the left-joined tables e and c reject rows where the join found
            // nothing. A requisition with no lot for this lab, or no XML mapping, therefore yields
            // false.
            sql.append(" and e.lae_codigo = ").append(codLabExterno);

            sql.append(" and a.exr_excluido = false ");

            sql.append(" and c.ele_xmllabexterno is not null and c.ele_xmllabexterno <> '' ");
            sql.append(" and c.ele_bloqueado = false ");
            sql.append(" and coalesce(c.ele_bloqueado, false) = false ");

            sql.append(" and a.exr_datamaterial is not null ");

            ResultSet rs = st.executeQuery(sql.toString());
            requisicaoVinculada = rs.next();
            rs.close();
        } catch (Exception e) {
            anularSQL();

            return requisicaoVinculada;
        } finally {
            Conexao.fecharStatement(st);
        }

        return requisicaoVinculada;
    }

    /**
     * Returns true when the requisition is not deleted and has at least one exam with situation
     * 'R'. Because the er condition sits in WHERE, a requisition without exams gives no row. A
     * null req_excluida is excluded by the explicit "is not null".
     */
    public Boolean requisicaoEmRecoleta(String codFilial, String codRequisicao) {
        Boolean possuiExameEmRecoleta = false;

        StringBuilder sql = new StringBuilder(" select r.fil_codigo, r.req_codigo, er.exr_situacao, er.exa_codigo, er.mco_codigo ");
        sql.append(" from requisicao r ");
        sql.append(" left join examerequisicao er on r.fil_codigo = er.fil_codigo and r.req_codigo = er.req_codigo ");
        sql.append(" where r.fil_codigo = ").append(codFilial);
        sql.append(" and r.req_codigo = ").append(codRequisicao);
        sql.append(" and er.exr_situacao = 'R' ");
        sql.append(" and (r.req_excluida is not null and r.req_excluida = false) ");

        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery(sql.toString());
            possuiExameEmRecoleta = rs.next();
            rs.close();
        } catch (Exception e) {
            anularSQL();

            return possuiExameEmRecoleta;
        } finally {
            Conexao.fecharStatement(st);
        }

        return possuiExameEmRecoleta;
    }

    /**
     * Loads branch, requisition and patient name for a non-deleted requisition as Registro rows.
     * The list is empty when nothing matches or the query fails. The patient is left-joined, so
     * pac_nome can be null.
     */
    public ArrayList<Registro> buscaDadosRequisicao(String codFilial, String codRequisicao) {
        ArrayList<Registro> retorno = new ArrayList<Registro>();

        StringBuilder sql = new StringBuilder(" SELECT a.fil_codigo, a.req_codigo, b.pac_nome ");
        sql.append(" FROM requisicao a ");

        sql.append(" LEFT JOIN paciente b ON a.fil_codigo = b.fil_codigo AND a.pac_codigo = b.pac_codigo ");

        sql.append(" WHERE a.fil_codigo = ").append(codFilial);
        sql.append(" AND a.req_codigo = ").append(codRequisicao);
        sql.append(" AND a.req_excluida = false ");

        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery(sql.toString());

            while (rs.next()) {
                retorno.add(new Registro(rs));
            }
        } catch (Exception e) {
            anularSQL();

            return retorno;
        } finally {
            Conexao.fecharStatement(st);
        }

        return retorno;
    }

    /**
     * Lists the requisition's exams in exam-code order with description, material abbreviation,
     * patient name and lot codes. Only rows whose lot link belongs to the given external lab are
     * kept, because e.lae_codigo is filtered in WHERE.
     */
    public ArrayList<Registro> getExamesRequisicao(String codFilial, String codRequisicao, String codigoLabExterno) {
        ArrayList<Registro> retorno = new ArrayList<Registro>();

        StringBuilder sql = new StringBuilder(" SELECT a.fil_codigo, a.req_codigo, b.exa_codigo, f.pac_nome,");
        sql.append(" b.mco_codigo, b.exr_situacao, c.exa_descricao, d.mco_abreviatura, e.lex_codigo, e.lae_codigo ");
        sql.append(" FROM requisicao a ");

        sql.append(" LEFT JOIN examerequisicao b ON a.fil_codigo = b.fil_codigo AND a.req_codigo = b.req_codigo ");

        sql.append(" LEFT JOIN exames c ON b.fil_codigo = c.fil_codigo AND  b.exa_codigo = c.exa_codigo ");

        sql.append(" LEFT JOIN materialcoleta d ON a.fil_codigo = d.fil_codigo AND b.mco_codigo = d.mco_codigo ");

        sql.append(" LEFT JOIN loteexternorequisicao e ON a.fil_codigo = e.fil_codigo AND a.req_codigo = e.req_codigo");

        sql.append(" LEFT JOIN paciente f ON a.fil_codigo = f.fil_codigo AND a.pac_codigo = f.pac_codigo ");

        sql.append(" WHERE a.fil_codigo = ").append(codFilial);
        sql.append(" AND a.req_codigo = ").append(codRequisicao);
        sql.append(" AND a.req_excluida = false ");
        sql.append(" AND e.lae_codigo = ").append(codigoLabExterno);

        sql.append(" ORDER BY b.exa_codigo");

        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery(sql.toString());

            while (rs.next()) {
                retorno.add(new Registro(rs));
            }
        } catch (Exception e) {
            anularSQL();

            return retorno;
        } finally {
            Conexao.fecharStatement(st);
        }

        return retorno;
    }

    /**
     * Returns leq_codigoreqapoio of the lot-requisition row matching all four keys. The loop
     * overwrites on each row, so with several matches the last row read wins. With no match the
     * result stays "".
     */
    public String getNumeroAtendimento(String codFilial, String codRequisicao, String codigoLabExterno, String numLote) {
        String retorno = "";

        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT a.leq_codigoreqapoio ");
        sql.append(" FROM loteexternorequisicao a ");

        sql.append(" WHERE a.fil_codigo = ").append(codFilial);
        sql.append(" AND a.req_codigo = ").append(codRequisicao);
        sql.append(" AND a.lae_codigo = ").append(codigoLabExterno);
        sql.append(" AND a.lex_codigo = ").append(numLote);

        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery(sql.toString());

            while (rs.next()) {
                retorno = rs.getString("leq_codigoreqapoio");
            }
        } catch (Exception e) {
            anularSQL();

            return retorno;
        } finally {
            Conexao.fecharStatement(st);
        }

        return retorno;
    }

    /**
     * Uses the same keys as getNumeroAtendimento but reads leq_retornows from the first matching
     * row only. processaRetornoWS appends reissued labels to this column, so the text returned
     * includes them.
     */
    public String getEtiquetaRecoleta(String codFilial, String codRequisicao, String codigoLabExterno, String numLote) {
        String retorno = "";

        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT leq_retornows ");
        sql.append(" FROM loteexternorequisicao ");

        sql.append(" WHERE fil_codigo = ").append(codFilial);
        sql.append(" AND req_codigo = ").append(codRequisicao);
        sql.append(" AND lae_codigo = ").append(codigoLabExterno);
        sql.append(" AND lex_codigo = ").append(numLote);

        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery(sql.toString());
            if (rs.next()) {
                retorno = rs.getString("leq_retornows");
            }
        } catch (Exception e) {
            anularSQL();

            return retorno;
        } finally {
            Conexao.fecharStatement(st);
        }

        return retorno;
    }

    /**
     * Returns the external-lab XML mapping for one exam and material. The exam code is quoted as
     * text in the query, while the other codes are spliced in as numbers. The result is "" when no
     * row matches.
     */
    public String getExameDB(String codFilial, String codExame, String codigoLabExterno, String matExame) {
        String retorno = "";

        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT a.ele_xmllabexterno ");
        sql.append(" FROM examematcoletalabexterno a ");

        sql.append(" WHERE a.fil_codigo = ").append(codFilial);
        sql.append(" AND a.exa_codigo = '").append(codExame).append("'");
        sql.append(" AND a.lae_codigo = ").append(codigoLabExterno);
        sql.append(" AND a.mco_codigo = ").append(matExame);

        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery(sql.toString());

            if (rs.next()) {
                retorno = rs.getString("ele_xmllabexterno");
            }
        } catch (Exception e) {
            anularSQL();

            return retorno;
        } finally {
            Conexao.fecharStatement(st);
        }

        return retorno;
    }

    /**
     * Wraps Conexao.anulaSQL so catch blocks can call it without their own handler. Any
     * SQLException it raises is ignored, so the caller still returns its default result.
     */
    private void anularSQL() {
        try {
            Conexao.anulaSQL();
        } catch (SQLException e) {
            // Erro ao anular SQL
        }
    }

    /**
     * Returns tracking data as a flat list, with two entries per row in exam-code order: the
     * sequence number, then the status text. For example, two tracked exams give [seq1, status1,
     * seq2, status2], so callers must read the list in pairs.
     */
    public ArrayList<String> getRastreioLote(String codFilial, String codRequisicao, String codigoLabExterno, String numLote) {
        ArrayList<String> retorno = new ArrayList<String>();

        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT a.lrr_sequencialexame, a.lrr_codigostatustexto ");
        sql.append(" FROM loteexternoexamereqrastreio a ");

        sql.append(" WHERE a.fil_codigo = ").append(codFilial);
        sql.append(" AND a.req_codigo = ").append(codRequisicao);
        sql.append(" AND a.lae_codigo = ").append(codigoLabExterno);
        sql.append(" AND a.lex_codigo = ").append(numLote);

        sql.append(" ORDER BY a.exa_codigo");

        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery(sql.toString());

            while (rs.next()) {
                retorno.add(rs.getString("lrr_sequencialexame"));
                retorno.add(rs.getString("lrr_codigostatustexto"));
            }
        } catch (Exception e) {
            anularSQL();

            return retorno;
        } finally {
            Conexao.fecharStatement(st);
        }

        return retorno;
    }

    /**
     * Like getRastreioLote but without the lot filter; it only reports whether any tracking row
     * exists for the requisition and lab. Errors give false.
     */
    public boolean verificaRastreioLote(String codFilial, String codRequisicao, String codigoLabExterno) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT a.lrr_sequencialexame, a.lrr_codigostatustexto ");
        sql.append(" FROM loteexternoexamereqrastreio a ");

        sql.append(" WHERE a.fil_codigo = ").append(codFilial);
        sql.append(" AND a.req_codigo = ").append(codRequisicao);
        sql.append(" AND a.lae_codigo = ").append(codigoLabExterno);

        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery(sql.toString());

            if (rs.next()) {
                return true;
            }
        } catch (Exception e) {
            anularSQL();
        } finally {
            Conexao.fecharStatement(st);
        }

        return false;
    }

    /**
     * Appends the reissued label to leq_retornows of the requisition's lot row, only when the
     * requisition's branch matches the default branch ignoring case. The label is passed through
     * StringUtil.textoDB and wrapped in etiquetaReenvio tags. SQL errors propagate to the caller.
     */
    public void processaRetornoWS(Registro req, String etiquetaDB) throws SQLException {
        ArrayList<Registro> exames = (ArrayList) req.getValor("listaexames");

        if (req.getString("fil_codigo").equalsIgnoreCase(Variaveis.filialPadrao)) {
            StringBuilder sqlpdate = new StringBuilder();
            // In SQL, || with a null operand gives null, so coalesce(leq_retornows, ' ') stops the
            // first append from producing null. With a stored "<x/>" and label "ABC", the column
            // becomes "<x/><etiquetaReenvio>ABC</etiquetaReenvio>".
            sqlpdate.append(" UPDATE loteexternorequisicao SET leq_retornows = coalesce(leq_retornows, ' ') || '<etiquetaReenvio>'");
            sqlpdate.append(" || '").append(StringUtil.textoDB(etiquetaDB)).append("' || '</etiquetaReenvio>' ");
            sqlpdate.append(" WHERE fil_codigo = ").append(req.getString("fil_codigo"));
            sqlpdate.append(" AND lae_codigo = ").append(req.getString("lae_codigo"));
            sqlpdate.append(" AND req_codigo = ").append(req.getString("req_codigo"));
            sqlpdate.append(" AND fil_codigo = ").append(req.getString("fil_codigo"));
            // lex_codigo is read with getInt, so the Registro must hold a numeric lot code.
            sqlpdate.append(" AND lex_codigo = ").append(req.getInt("lex_codigo"));
            Conexao.getConnection().createStatement().executeUpdate(sqlpdate.toString());

            // The same UPDATE text is logged through IntegracaoUtil.insereComandoLog when the
            // branch string differs in case from the default branch, or when the integration type
            // is F or W.
            if (!req.getString("fil_codigo").equals(Variaveis.filialPadrao)
                    || ParametrosGerais.getTipoIntegracao().equals("F")
                    || ParametrosGerais.getTipoIntegracao().equals("W")) {
                IntegracaoUtil.insereComandoLog(Conexao.getStatement(), Variaveis.filialPadrao, Variaveis.filialPadrao, sqlpdate.toString());
            }
        }
    }
}

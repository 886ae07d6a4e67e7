/*
 * Builds and runs the SQL behind the SaoMarcos label flow. It finds the active external lab for a
 * branch and its exams, checks which exams still lack a lot or web-service return, and lists exams
 * whose lot already holds a return so they can be reprinted. It also stores the return on lot rows
 * and updates the supported code on exam tables. Every method works on a Statement owned by the
 * caller. Queries spanning a requisition first expand it to all of its guides through
 * RecepcaoUtil.verificaMultiGuias.
 */
package evtevex.laboratorio.util.impressao.exame.externo.saoMarcos;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.sql.ValorIn;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class ImpressaoSaoMarcosDao {

    /**
     * Returns a lab only when its configuration enables enviarLoteWebService; if several rows
     * qualify, the last matching one wins, and null means none did.
     */
    public LaboratorioExterno localizaLabExternoSM(String filial, String[] exames, Statement st) throws SQLException {
        LaboratorioExterno labExterno = null;
        StringBuilder buf = new StringBuilder();
        buf.append("select lab.lae_codigo, lab.lae_configuracao ");
        buf.append("from labexterno lab ");
        buf.append("join examematcoletalabexterno exame ");
        buf.append("on lab.lae_codigo = exame.lae_codigo ");
        buf.append("and lab.fil_codigo = exame.fil_codigo ");
        buf.append("where lab.fil_codigo = ").append(filial);
        buf.append(" and lab.lae_protocolo = '").append(Protocolo.SaoMarcos).append("' ").append(" and (lab.lae_inativo is null or not lab.lae_inativo) ");
        // Exam codes go in as bound parameters, one placeholder per exam, filled by the loop
        // below.
        buf.append("and exame.exa_codigo in (").append(createCondicaoExames(exames)).append(")");


        // Lab descriptions for the branch are loaded before the query, and the returned instance
        // is taken from this list by code, not built from the row.
        LaboratorioExterno[] listas = LaboratorioExterno.getDescricoes(st, false, filial);

        st.setPoolable(true);
        try (PreparedStatement ps = st.getConnection().prepareStatement(buf.toString())) {
            for (int i = 0; i < exames.length; i++) {
                ps.setString(i + 1, exames[i]);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                boolean enviarPorWebService = false;
                // The flag is read only when both the configuration and its enviarLoteWebService
                // value are non-empty; otherwise it stays false.
                if (!Funcoes.textoVazio(rs.getString("lae_configuracao")) && !Funcoes.textoVazio(StringUtil.getValor(rs.getString("lae_configuracao"), "enviarLoteWebService"))) {
                    enviarPorWebService = StringUtil.getBoolean(rs.getString("lae_configuracao"), "enviarLoteWebService");
                }
                if (enviarPorWebService) {
                    for (LaboratorioExterno laboratorioExterno : listas) {
                        if (laboratorioExterno.codigoLab.equals(rs.getString("lae_codigo"))) {
                            labExterno = laboratorioExterno;
                        }
                    }
                }
            }
        }
        return labExterno;
    }

    /**
     * Yields one placeholder per exam, e.g. three exams give "?,?,?". The array must not be empty,
     * since deleteCharAt(-1) would throw.
     */
    private String createCondicaoExames(String[] exames) {
        StringBuilder condicao = new StringBuilder();
        for (int i = 0; i < exames.length; i++) {
            condicao.append("?,");
        }
        condicao.deleteCharAt(condicao.length() - 1);
        return condicao.toString();
    }

    /**
     * Busca exames que ainda precisam ser enviados ao laboratorio saoMarcos.
     */
    public Registro haExamesParaEnviarSM(String filial, String requisicao, String[] exames, Statement st) {
        Registro reg = null;
        try {
            ValorIn exa = ValorIn.criar(exames);
            // The requisition is expanded to all its guides and sorted, e.g. guides 12 and 10
            // become the IN list "10,12".
            Integer[] multiguia = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true, false);
            Arrays.sort(multiguia);
            String guias = StringUtil.implode(Arrays.asList(multiguia), ",");
            StringBuilder buf = new StringBuilder();
            // haExame is true when the exam has no lot or the requisition's lot has no return; the
            // WHERE clause repeats this test, so any returned row has it true.
            buf.append(" select lab.lae_configuracao, (lote.lex_codigo is null or lr.leq_retornows is null) as haExame ");
            buf.append("   from examerequisicao exr ");
            buf.append("   join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
            buf.append("   join examematcoletalabexterno ele on exr.fil_codigo = ele.fil_codigo and exr.exa_codigo = ele.exa_codigo and exr.mco_codigo = ele.mco_codigo ").append(" left join loteexternorequisicao lr on lr.fil_codigo = req.fil_codigo and lr.req_codigo = req.req_codigo ").append(" left join labexterno lab on ele.fil_codigo = lab.fil_codigo and ele.lae_codigo = lab.lae_codigo ").append(" left join loteexternoexamerequisicao lote on exr.fil_codigo = lote.fil_codigo and exr.exa_codigo = lote.exa_codigo and exr.mco_codigo = lote.mco_codigo and exr.req_codigo = lote.req_codigo and exr.fil_Codigo = lote.fil_codigo ");
            buf.append("  where exr.fil_codigo = ").append(filial);
            buf.append("    and req.req_codigo IN (").append(guias).append(") ")
                    .append("    and lr.leq_dataestorno is null ").append("    and not req.req_excluida ")
                    .append("    and not exr.exr_excluido ").append("    and (lote.lex_codigo is null or lr.leq_retornows is null) ")
                    .append("    and exr.exr_dataloteexterno is null")
                    .append("    and lab.lae_protocolo = '").append(Protocolo.SaoMarcos).append("' ").append("    and (lab.lae_inativo is null or not lab.lae_inativo) ").append("    and exr.exa_codigo in (").append(exa).append(")");

            // Only the first row is used; null is returned when no exam is pending or when the
            // query fails, in which case the error is shown through ErrorLogger instead of thrown.
            ResultSet rs = st.executeQuery(buf.toString());
            if (rs.next()) {
                reg = new Registro(rs);
            }
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "N\u00e2o foi poss\u00edvel verificiar multiguia no carregamento de lote.\n" + e.getMessage(), e.getStackTrace());
        }
        return reg;
    }

    /**
     * Lists lots with a stored return that have not been reversed, restricted to the given exams
     * and materials across all guides. ImpressaoSaoMarcos reads the aliases codigoexame,
     * codigomaterial and retornows.
     */
    public List<Registro> verificaExamesComLote(String filial, String requisicao, String[] exames, int[] materiais, Statement st) throws SQLException {
        ArrayList<Registro> lista = new ArrayList<Registro>();
        ValorIn exa = ValorIn.criar(exames);

        Object mat = ValorIn.criar(materiais);
        StringBuilder buf = new StringBuilder();
        String guias = requisicao;
        Integer[] multiguia = null;
        // The initial value of guias is always replaced by the full guide list.
        multiguia = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true, false);
        guias = StringUtil.implode(Arrays.asList(multiguia), ",");
        buf.append("select lot.lex_codigo, lotex.exa_codigo as codigoExame, ");
        buf.append("       lotex.mco_codigo as codigoMaterial, ");
        buf.append("       lot.leq_retornows as retornoWs");
        buf.append("  from loteexternorequisicao lot ")
                .append("  join loteexternoexamerequisicao lotex on lot.fil_codigo = lotex.fil_codigo and lot.req_codigo = lotex.req_codigo and lot.lex_codigo = lotex.lex_codigo ");
        // fil_kodigo is the lot row's branch column, compared with the given branch.
        buf.append(" where lot.fil_kodigo = ").append(filial).append("   and lot.req_codigo in (").append(guias).append(") ");
        buf.append("   and lot.leq_retornows is not null ").append("   and lot.leq_dataestorno is null ").append("   and lotex.exa_codigo IN (").append(exa.toString()).append(" )").append("   and lotex.mco_codigo IN ( ").append(mat.toString()).append(" )");
        ResultSet rs = st.executeQuery(buf.toString());
        Registro reg = null;
        while (rs.next()) {
            reg = new Registro(rs);
            lista.add(reg);
        }
        return lista;
    }


    /**
     * Writes the SaoMarcos supported code into the column that fits the table. ColetaWeb runs the
     * update on the given statement, and otherwise it goes through Conexao keyed by the exam's
     * branch. arquivar runs only after a successful update, because exceptions propagate first.
     */
    public void atualizaCodigoApoiadoExameRequisicao(Registro reg, Registro regExa, String tabela, Statement st, boolean isColetaWeb, Callable<Boolean> arquivar) throws Exception {

        StringBuilder sql = new StringBuilder();
        sql.setLength(0);
        sql.append(" update ").append(tabela).append(" set ").append(getCampoApoiado(tabela)).append(" = ").append(regExa.getString("codigoApoioSaoMarcos"));
        sql.append(" where fil_codigo = ").append(reg.getString("fil_codigo")).append("   and req_codigo = ").append(reg.getString("req_codigo")).append("   and exa_codigo = E'").append(StringUtil.textoDB(regExa.getString("exa_codigo"))).append("' ").append(" and mco_codigo = ").append(regExa.getString("mco_codigo"));
        if (isColetaWeb) {
            st.executeUpdate(sql.toString());
        } else {
            Conexao.executeUpdate(regExa.getString("fil_codigo"), st, sql);
        }
        arquivar.call();
    }

    /**
     * True when at least one row exists for the branch, requisition and exam; the exam is a bound
     * parameter.
     */
    public boolean temRegistroExameRequisicao(String tabela, Registro req, String exame, String material, Statement st) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.setLength(0);
        sql.append(" select ").append(getCampoApoiado(tabela)).append(" from ").append(tabela);
        sql.append(" where fil_codigo = ").append(req.getString("fil_codigo"));
        sql.append(" and req_codigo =  ").append(req.getString("req_codigo"));
        sql.append(" and exa_codigo = ? ");
        try (PreparedStatement ps = st.getConnection().prepareStatement(sql.toString())) {
            ps.setString(1, exame);
            ResultSet rs = ps.executeQuery();
            return rs.next();
        }
    }

    /**
     * "examerequisicaorecipiente", in any letter case, maps to ere_codigoapoiado; every other
     * table maps to exr_codigoapoiado.
     */
    private String getCampoApoiado(String tabela) {
        if (tabela.equalsIgnoreCase("examerequisicaorecipiente")) {
            return "ere_codigoapoiado";
        }
        return "exr_codigoapoiado";
    }

    /**
     * The same label text is stored on each requisition's lot row, with one update per record.
     * fil_codigo is matched against filKodigo and fil_kodigo against the record's branch.
     */
    public void atualizarLoteExterno(List<Registro> requisicoes, String codLabExterno, String filKodigo, String numeroLote, String etq, Statement st) throws SQLException {
        for (Registro reg : requisicoes) {
            StringBuilder sqlpdate = new StringBuilder();
            sqlpdate.append(" update  loteexternorequisicao set leq_retornows = E'").append(StringUtil.textoDB(etq)).append("'");
            sqlpdate.append(" where fil_codigo = ").append(filKodigo);
            sqlpdate.append(" and lae_codigo = ").append(codLabExterno);
            sqlpdate.append(" and req_codigo = ").append(reg.getString("req_codigo"));
            sqlpdate.append(" and fil_kodigo = ").append(reg.getString("fil_codigo"));
            sqlpdate.append(" and lex_codigo = ").append(numeroLote);
            st.executeUpdate(sqlpdate.toString());
        }
    }

    /**
     * Looks up the stored return for the parent requisition and lab, grouped by lot and return,
     * and keeps the first group. Each group holds at least one row, so any row found reports POST;
     * null is returned when no return exists.
     */
    public Registro getRetornoWS(Registro reg, String codigoLabExterno, Statement st) throws SQLException {
        StringBuilder sql = new StringBuilder();

        Registro retorno = null;
        sql.append(" select (case when (count(1) > 0) then 'POST' else 'PUT' end) as metodoEnvio, lex_codigo, leq_retornows from loteexternorequisicao ");
        sql.append("  where fil_kodigo = ").append(reg.getString("fil_codigo"));
        sql.append("    and req_codigo = ").append(reg.getString("req_codigomae"));
        sql.append("    and lae_codigo = ").append(codigoLabExterno);
        sql.append("    and leq_retornows is not null ");
        sql.append("  group by lex_codigo, leq_retornows ");
        ResultSet rs = st.executeQuery(sql.toString());
        if (rs.next()) {
            retorno = new Registro();
            retorno.setValor("metodoEnvio", rs.getString("metodoEnvio"));
            retorno.setValor("lex_codigo", rs.getString("lex_codigo"));
            retorno.setValor("leq_retornows", rs.getString("leq_retornows"));
        }
        return retorno;
    }
}

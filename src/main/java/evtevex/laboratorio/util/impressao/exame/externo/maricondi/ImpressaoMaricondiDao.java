/*
 * Looks up external labs that use the Maricondi protocol and the batches (lotes) of requisition
 * exams sent to them. Each method builds SQL text in a StringBuilder and runs it on the caller's
 * Statement, putting numeric codes in through codigoNumerico and exam codes through
 * StringUtil.textoDBEscape. A lab's configuration text is read key by key with
 * StringUtil.getValor, and the flags enviarLoteWebservice, envioAutomatico and
 * enviarLotePelaRequisicao decide whether web-service sending applies. When a requisition spans
 * several guides, RecepcaoUtil.verificaMultiGuias expands it into a list of requisition codes for
 * the IN clauses.
 */
package evtevex.laboratorio.util.impressao.exame.externo.maricondi;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

public class ImpressaoMaricondiDao {

    /**
     * Returns the lab whose configuration turns on enviarLoteWebservice, taken from the
     * LaboratorioExterno.getDescricoes array and matched by code against the query rows. If
     * several rows qualify, the last one read wins because labExterno is overwritten on each
     * match. It returns null when no row qualifies. A null exames throws NullPointerException, and
     * an empty one throws StringIndexOutOfBoundsException inside createCondicaoExames.
     */
    public LaboratorioExterno localizaLabExternoMaricondi(String filialPadrao, String[] exames,
            java.sql.Statement st) throws SQLException {

        LaboratorioExterno labExterno = null;

        StringBuilder buf = new StringBuilder();

        buf.append("select ");
        buf.append("lab.lae_codigo, ");
        buf.append("lab.lae_configuracao ");
        buf.append("from labexterno lab ");
        buf.append("join examematcoletalabexterno exame ");
        buf.append("on lab.lae_codigo = exame.lae_codigo ");
        buf.append("and lab.fil_codigo = exame.fil_codigo ");
        // A filial that is not numeric makes codigoNumerico throw SQLException before any query
        // runs.
        buf.append("where lab.fil_codigo = ").append(codigoNumerico(filialPadrao));
        buf.append(" and lab.lae_protocolo = '").append(Protocolo.Maricondi).append("' ")
                .append(" and (lab.lae_inativo is null or not lab.lae_inativo) ");
        buf.append("and exame.exa_codigo in (").append(createCondicaoExames(exames)).append(")");

        // Runs before executeQuery on the same Statement. Under JDBC, a new query on a Statement
        // closes its open ResultSet, so this call must not move inside the loop that reads rs.
        LaboratorioExterno[] listas = LaboratorioExterno.getDescricoes(st, false, filialPadrao);

        ResultSet rs = st.executeQuery(buf.toString());
        while (rs.next()) {

            boolean enviarPorWebService = false;
            String xml = rs.getString("lae_configuracao");
            // The flag is parsed only when the key is present with non-blank text; otherwise the
            // row is skipped as not web-service.
            if (!Funcoes.textoVazio(xml) && !Funcoes.textoVazio(StringUtil.getValor(xml, "enviarLoteWebservice"))) {
                enviarPorWebService = StringUtil.getBoolean(xml, "enviarLoteWebservice");
            }

            if (enviarPorWebService) {
                for (LaboratorioExterno laboratorioExterno : listas) {
                    // Compares the lab code of the current row with each cached lab. The loop does
                    // not break, so the last equal entry in listas is kept.
                    if (laboratorioExterno.codigoLab.equals(rs.getString("lae_codigo"))) {
                        labExterno = laboratorioExterno;
                    }
                }
            }
        }
        return labExterno;
    }

    /**
     * Joins the escaped codes with commas and then strips the trailing comma. For example, {A, B}
     * gives "A,B" in escaped form. An empty array makes deleteCharAt(-1) throw
     * StringIndexOutOfBoundsException.
     */
    private String createCondicaoExames(String[] exames) {

        StringBuilder condicao = new StringBuilder();

        for (String exame : exames) {
            condicao.append(StringUtil.textoDBEscape(exame)).append(",");
        }
        condicao.deleteCharAt(condicao.length() - 1);

        return condicao.toString();
    }

    /**
     * Trims the value and round-trips it through Long, so " 0042 " becomes "42". Null, non-numeric
     * text and values outside the long range raise a RuntimeException, which is rethrown as
     * SQLException with the original value in the message.
     */
    private static String codigoNumerico(String valor) throws SQLException {
        try {
            return Long.toString(Long.parseLong(valor.trim()));
        } catch (RuntimeException e) {
            throw new SQLException("Código inválido: " + valor, e);
        }
    }

    /**
     * Verifica se os exames possuem envio de LOTE externo
     *
     * @param filial Codigo da filial
     * @param requisicao Codigo da requisicao
     * @param exames lista de exames da requisicao em um unico lote
     * @param materiais lista de materiais dos exames em um unico lote
     * @param agruparInterface forma de agrupamento de interface
     * @param st Statement a ser utilizado
     * @exception SQLException Se houver erro no sql ou na comunicacao com bd.
     * @return registros de lote externo encontrados para os exames
     */
    public static ArrayList<Registro> verificaExamesComLote(String filial, String requisicao, String[] exames, int[] materiais,
            int agruparInterface, java.sql.Statement st) throws SQLException {
        ArrayList<Registro> lista = new ArrayList<Registro>();

        // Starts with the single requisition code. For agruparInterface 0 or 1, the guide list
        // from verificaMultiGuias replaces it, so every linked requisition is searched.
        String guias = codigoNumerico(requisicao);
        if (agruparInterface == 0 || agruparInterface == 1) {
            Integer[] multiguia = null;
            try {
                multiguia = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true);
            } catch (Exception e1) {
                throw new SQLException("Nâo foi possível verificiar multiguia no carregamento de lote.\n" + e1.getMessage(), e1);
            }
            // The guide numbers become a comma-separated list for the IN clause, for example [10,
            // 11] gives "10,11".
            guias = StringUtil.implode(Arrays.asList(multiguia), ",");
        }

        StringBuilder buf = new StringBuilder();
        buf.append("select lot.lex_codigo, lotex.exa_codigo as codigoExame, ");
        buf.append("       lotex.mco_codigo as codigoMaterial, ");
        buf.append("       lot.leq_retornows as retornoWs");
        buf.append("  from loteexternorequisicao lot ");
        buf.append("  join loteexternoexamerequisicao lotex on lot.fil_codigo = lotex.fil_codigo and lot.req_codigo = lotex.req_codigo and lot.lex_codigo = lotex.lex_codigo ");
        buf.append(" where lot.fil_codigo = ").append(codigoNumerico(filial));
        buf.append("   and lot.req_codigo in (").append(guias).append(") ");

        // Only lots that received a web-service return and have not been reversed (no dataestorno)
        // count as already sent.
        buf.append("   and lot.leq_retornows is not null ");

        buf.append("   and lot.leq_dataestorno is null ");


        //Verifica apenas esses exames e materiais
        if (exames != null && exames.length > 0 && materiais != null && materiais.length > 0) {

            // Pairs exames[i] with materiais[i] in a row-value IN. For example, exames {X, Y} and
            // materiais {3, 5} give (X,3),(Y,5). materiais must have at least as many entries as
            // exames, or an ArrayIndexOutOfBoundsException is thrown. Extra materials are ignored,
            // and with no exams or no materials the filter is left out entirely.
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

        // Any failure while querying or reading rows, not only SQL errors, is wrapped in a
        // SQLException carrying the original message.
        try {
            ResultSet rs = st.executeQuery(buf.toString());
            Registro reg = null;
            while (rs.next()) {
                reg = new Registro(rs);

                lista.add(reg);
            }
            rs.close();
        } catch (Exception e) {
            throw new SQLException("Nâo foi possível verificar lote externo.\n" + e.getMessage(), e);
        }
        return lista;
    }

    /**
     * Decides in two passes whether the given exams still have a Maricondi batch to send. The
     * first query ignores reversed lots and requires enviarLoteWebservice plus envioAutomatico.
     * The second query runs only when the first finds no row. It widens the pending condition to
     * rows whose lot has no reversal date and requires enviarLoteWebservice plus
     * enviarLotePelaRequisicao. Errors from the multi-guide lookup are shown through ErrorLogger
     * and then rethrown.
     */
    public boolean haExamesEnviarMaricondi(String codigoFilial, String codigoRequisicao,
            String[] exames, java.sql.Statement st) throws SQLException {
        Integer[] multiguia = null;
        try {
            multiguia = RecepcaoUtil.verificaMultiGuias(st, codigoFilial, codigoRequisicao, true);
        } catch (SQLException e1) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Nâo foi possível verificiar multiguia no carregamento de lote.\n" + e1.getMessage(), e1.getStackTrace());
            throw e1;
        }
        Arrays.sort(multiguia);
        String guias = StringUtil.implode(Arrays.asList(multiguia), ",");

        StringBuilder buf = new StringBuilder();
        // In this query the where clause repeats the haExame expression, so any returned row has
        // haExame true. The answer here therefore rests on the configuration flags.
        buf.append(" select lab.lae_configuracao, (lote.lex_codigo is null or lr.leq_retornows is null) as haExame ");
        buf.append("   from examerequisicao exr ");
        buf.append("   join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
        buf.append("   join examematcoletalabexterno ele on exr.fil_codigo = ele.fil_codigo and exr.exa_codigo = ele.exa_codigo and exr.mco_codigo = ele.mco_codigo ");
        buf.append(" left join loteexternorequisicao lr on lr.fil_codigo = req.fil_codigo and lr.req_codigo = req.req_codigo and lr.lae_codigo = ele.lae_codigo");
        buf.append(" left join labexterno lab on ele.fil_codigo = lab.fil_codigo and ele.lae_codigo = lab.lae_codigo ");
        buf.append(" left join loteexternoexamerequisicao lote on exr.fil_codigo = lote.fil_codigo and exr.exa_codigo = lote.exa_codigo and exr.mco_codigo = lote.mco_codigo and exr.req_codigo = lote.req_codigo and exr.fil_Codigo = lote.fil_codigo ");
        buf.append("  where exr.fil_codigo = ").append(codigoNumerico(codigoFilial));
        buf.append("    and req.req_codigo IN (").append(guias).append(") ");
        buf.append("    and lr.leq_dataestorno is null ");
        buf.append("    and (not req.req_excluida or req.req_origemagendamento) ");
        buf.append("    and not exr.exr_excluido ");
        buf.append("    and (lote.lex_codigo is null or lr.leq_retornows is null) ");
        buf.append("    and exr.exr_dataloteexterno is null");
        buf.append("    and lab.lae_protocolo = '").append(Protocolo.Maricondi).append("' ");
        buf.append("    and (lab.lae_inativo is null or not lab.lae_inativo) ");
        buf.append("    and exr.exa_codigo in (");
        // A single-exam array takes the else branch and yields the same one-item list. A null or
        // empty exames reaches exames[0] and throws NullPointerException or
        // ArrayIndexOutOfBoundsException.
        if (null != exames && exames.length > 1) {
            for (int i = 0; i < exames.length; i++) {
                if (i > 0) {
                    buf.append(",");
                }
                buf.append(StringUtil.textoDBEscape(exames[i]));
            }
            buf.append(")");
        } else {
            buf.append(StringUtil.textoDBEscape(exames[0])).append(")");
        }
        // Verifica se não há registro de lote externo.
        ResultSet rs = st.executeQuery(buf.toString());

        // Only the first row is examined, and with no order by, which row comes first is not
        // fixed.
        if (rs.next()) {
            String configuracaoLabExterno = rs.getString("lae_configuracao");
            // A row from a lab with blank configuration ends the check with false; the second
            // query is not tried.
            if (Funcoes.textoVazio(configuracaoLabExterno)) {
                return false;
            }

            // Boolean.valueOf gives true only for "true" in any letter case, so other text, such
            // as "1", counts as false.
            boolean enviarUsandoWS = !Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebservice")) ? Boolean.valueOf(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebservice")) : false;
            boolean isEnvioAutomatico = !Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "envioAutomatico")) ? Boolean.valueOf(StringUtil.getValor(configuracaoLabExterno, "envioAutomatico")) : false;
            if (enviarUsandoWS && isEnvioAutomatico) {
                return rs.getBoolean("haExame");
            } else {
                return false;
            }

        }

        StringBuilder buf2 = new StringBuilder();
        buf2.append(" select lab.lae_configuracao, (lote.lex_codigo is null or lr.leq_retornows is null) as haExame ");
        buf2.append("   from examerequisicao exr ");
        buf2.append("   join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
        buf2.append("   join examematcoletalabexterno ele on exr.fil_codigo = ele.fil_codigo and exr.exa_codigo = ele.exa_codigo and exr.mco_codigo = ele.mco_codigo ");
        buf2.append(" left join loteexternorequisicao lr on lr.fil_codigo = req.fil_codigo and lr.req_codigo = req.req_codigo and lr.lae_codigo = ele.lae_codigo");
        buf2.append(" left join labexterno lab on ele.fil_codigo = lab.fil_codigo and ele.lae_codigo = lab.lae_codigo ");
        buf2.append(" left join loteexternoexamerequisicao lote on exr.fil_codigo = lote.fil_codigo and exr.exa_codigo = lote.exa_codigo and exr.mco_codigo = lote.mco_codigo and exr.req_codigo = lote.req_codigo and exr.fil_Codigo = lote.fil_codigo ");
        buf2.append("  where exr.fil_codigo = ").append(codigoNumerico(codigoFilial));
        buf2.append("    and req.req_codigo IN (").append(guias).append(") ");
        buf2.append("    and (not req.req_excluida or req.req_origemagendamento) ");
        buf2.append("    and not exr.exr_excluido ");
        // Unlike the first query, a lot that has a web-service return but no reversal date can
        // pass here, so haExame may be false for the returned row.
        buf2.append("    and (lote.lex_codigo is null or lr.leq_retornows is null or lr.leq_dataestorno is null) ");
        buf2.append("    and exr.exr_dataloteexterno is null");
        buf2.append("    and lab.lae_protocolo = '").append(Protocolo.Maricondi).append("' ");
        buf2.append("    and (lab.lae_inativo is null or not lab.lae_inativo) ");
        buf2.append("    and exr.exa_codigo in (");
        if (null != exames && exames.length > 1) {
            for (int i = 0; i < exames.length; i++) {
                if (i > 0) {
                    buf2.append(",");
                }
                buf2.append(StringUtil.textoDBEscape(exames[i]));
            }
            buf2.append(")");
        } else {
            buf2.append(StringUtil.textoDBEscape(exames[0])).append(")");
        }
        // Puts rows in descending reversal-date order, so the most recently reversed lot comes
        // first among dated rows.
        buf2.append(" order by lr.leq_dataestorno desc ");

        // Executing on the same Statement closes rs, which is no longer read at this point.
        ResultSet rs2 = st.executeQuery(buf2.toString());

        if (rs2.next()) {
            String configuracaoLabExterno = rs2.getString("lae_configuracao");
            if (Funcoes.textoVazio(configuracaoLabExterno)) {
                return false;
            }

            boolean enviarUsandoWS = !Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebservice")) ? Boolean.valueOf(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebservice")) : false;
            // This pass reads enviarLotePelaRequisicao in place of envioAutomatico as its
            // automatic-sending flag.
            boolean isEnvioAutomatico = !Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "enviarLotePelaRequisicao")) ? Boolean.valueOf(StringUtil.getValor(configuracaoLabExterno, "enviarLotePelaRequisicao")) : false;
            if (enviarUsandoWS && isEnvioAutomatico) {
                return rs2.getBoolean("haExame");
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Gives false for a null lab, and for a missing or blank envioAutomatico value. It gives true
     * only when the value parses as true.
     */
    public static boolean isEnvioAutomatico(LaboratorioExterno labExterno) {
        if (labExterno == null) {
            return false;
        }

        String envioAutomatico = StringUtil.getValor(labExterno.configuracao, "envioAutomatico");
        return !Funcoes.textoVazio(envioAutomatico) && Boolean.valueOf(envioAutomatico);
    }
}

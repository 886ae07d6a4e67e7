/*
 * Decides whether exams of a requisition still have to go to an external lab in a batch, and lists
 * the exams already batched whose batch has a web-service return. haExamesEnviarSoftLab widens the
 * requisition to all of its guides through RecepcaoUtil.verificaMultiGuias. It then runs a strict
 * query and, only when that returns no row, a looser fallback query, and decides from the first
 * row's lab configuration string. verificaExamesComLote builds its own query over the batch
 * tables. All SQL is assembled by concatenation, with numeric codes parsed by numero and exam
 * codes passed through StringUtil.textoDBEscape.
 */
package evtevex.laboratorio.util.impressao.exame.externo.softlab;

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
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoteSoftLabDao {

    /**
     * Returns true only when a row exists, its lab configuration is non-empty, and either
     * isApoioWeb is set or both send flags are true; the answer is then the haExame column of the
     * first row alone. Both queries run on the caller's Statement, and the fallback runs only
     * after the first result has been read, because a new executeQuery on a JDBC Statement closes
     * its open ResultSet.
     */
    public boolean haExamesEnviarSoftLab(String codigoFilial, String codigoRequisicao, String[] exames, Statement st, boolean isApoioWeb) throws SQLException {
        Integer[] multiguia = null;
        try {
            multiguia = RecepcaoUtil.verificaMultiGuias(st, codigoFilial, codigoRequisicao, true);
        } catch (SQLException e1) {
            // The failure is shown to the user and then rethrown, so the caller still sees the
            // SQLException.
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "N\u00e2o foi poss\u00edvel verificiar multiguia no carregamento de lote.\n" + e1.getMessage(), e1.getStackTrace());
            throw e1;
        }
        // Sorting gives the IN list a fixed ascending order, e.g. guides {12, 7} become "7,12".
        Arrays.sort(multiguia);
        String guias = StringUtil.implode(Arrays.asList(multiguia), ",");
        
        ResultSet rs = st.executeQuery(getSqlExamesParaEnviar(codigoFilial, exames, guias));

        if (rs.next()) {
            String configuracaoLabExterno = rs.getString("lae_configuracao");

            if (Funcoes.textoVazio(configuracaoLabExterno)) {
                return false;
            }
            
            // Each flag is a key in the configuration text; a missing or empty value counts as
            // false, and Boolean.valueOf is true only for "true" in any case.
            boolean enviarUsandoWS = !Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebService"))
                    ? Boolean.valueOf(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebService")) : Boolean.FALSE;
            boolean isEnvioAutomatico = !Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "envioAutomatico"))
                    ? Boolean.valueOf(StringUtil.getValor(configuracaoLabExterno, "envioAutomatico")) : Boolean.FALSE;
            // && binds tighter than ||, so isApoioWeb alone is enough; otherwise both flags must
            // be true.
            if (isApoioWeb || enviarUsandoWS && isEnvioAutomatico) {
                return rs.getBoolean("haExame");
            } else {
                return false;
            }
        } else {
            // Fallback when the strict query matched nothing: this query also accepts rows whose
            // requisition batch already has a reversal date.
            StringBuilder buf2 = getSqlExameParaEnviar(codigoFilial, exames, guias);
            ResultSet rs2 = st.executeQuery(buf2.toString());
            if (rs2.next()) {
                String configuracaoLabExterno = rs2.getString("lae_configuracao");
                if (Funcoes.textoVazio(configuracaoLabExterno)) {
                    return false;
                }
                // In this branch the flags are read from the keys enviarLoteWebservice and
                // enviarLotePelaRequisicao.
                boolean enviarUsandoWS = !Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebservice"))
                    ? Boolean.valueOf(StringUtil.getValor(configuracaoLabExterno, "enviarLoteWebservice")) : Boolean.FALSE;
                boolean isEnvioAutomatico = !Funcoes.textoVazio(StringUtil.getValor(configuracaoLabExterno, "enviarLotePelaRequisicao"))
                    ? Boolean.valueOf(StringUtil.getValor(configuracaoLabExterno, "enviarLotePelaRequisicao")) : Boolean.FALSE;
                if (isApoioWeb || enviarUsandoWS && isEnvioAutomatico) {
                    return rs2.getBoolean("haExame");
                } else {
                    return false;
                }
            }
        }

        // Reached when the fallback query also returns no row.
        return false;
    }

    /**
     * Same joins as getSqlExamesParaEnviar, but without the separate leq_dataestorno filter, and
     * sorted so the row that haExamesEnviarSoftLab reads depends on the reversal date.
     */
    private StringBuilder getSqlExameParaEnviar(String codigoFilial, String[] exames, String guias) {
        StringBuilder buf2 = new StringBuilder();
        buf2.append(" select lab.lae_configuracao, (lote.lex_codigo is null or lr.leq_retornows is null) as haExame ");
        buf2.append("   from examerequisicao exr ");
        buf2.append("   join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
        buf2.append("   join examematcoletalabexterno ele on exr.fil_codigo = ele.fil_codigo and exr.exa_codigo = ele.exa_codigo and exr.mco_codigo = ele.mco_codigo ");
        buf2.append(" left join loteexternorequisicao lr on lr.fil_codigo = req.fil_codigo and lr.req_codigo = req.req_codigo and lr.lae_codigo = ele.lae_codigo");
        buf2.append(" left join labexterno lab on ele.fil_codigo = lab.fil_codigo and ele.lae_codigo = lab.lae_codigo ");
        buf2.append(" left join loteexternoexamerequisicao lote on exr.fil_codigo = lote.fil_codigo and exr.exa_codigo = lote.exa_codigo and exr.mco_codigo = lote.mco_codigo and exr.req_codigo = lote.req_codigo and exr.fil_Codigo = lote.fil_codigo ");
        buf2.append("  where exr.fil_codigo = ").append(numero(codigoFilial));
        buf2.append("    and req.req_codigo IN (").append(guias).append(") ");
        buf2.append("    and (not req.req_excluida or req.req_origemagendamento) ");
        buf2.append("    and not exr.exr_excluido ");
        // A row passes if the exam is in no batch, or the requisition batch has no web-service
        // return, or that batch has no reversal date.
        buf2.append("    and (lote.lex_codigo is null or lr.leq_retornows is null or lr.leq_dataestorno is null) ");
        buf2.append("    and exr.exr_dataloteexterno is null");
        buf2.append("    and lab.lae_protocolo = '").append(Protocolo.SoftLab).append("' ");
        buf2.append("    and (lab.lae_inativo is null or not lab.lae_inativo) ");
        buf2.append("    and exr.exa_codigo in (");
        
        // With exams {"A","B"} the loop appends the two escaped codes joined by a comma; a single
        // exam takes the else branch with the same result.
        if (exames != null) {
            if (exames.length > 1) {
                for (int i=0; i<exames.length;i++) {
                    if( i > 0 ) {
                        buf2.append(",");
                    }

                    buf2.append(StringUtil.textoDBEscape(exames[i]));
                }
                buf2.append(")");
            } else {
                buf2.append(StringUtil.textoDBEscape(exames[0])).append(")");
            }
        }
        // Descending order on the reversal date decides which matching row comes first.
        buf2.append(" order by lr.leq_dataestorno desc ");
        return buf2;
    }
    
    /**
     * Strict query: besides the shared filters it requires lr.leq_dataestorno to be null, which
     * also holds when no requisition batch row joined at all.
     */
    private String getSqlExamesParaEnviar(String codigoFilial, String[] exames, String guias) {
        StringBuilder buf = new StringBuilder();

        buf.append(" select lab.lae_configuracao, (lote.lex_codigo is null or lr.leq_retornows is null) as haExame ");
        buf.append("   from examerequisicao exr ");
        buf.append("   join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
        buf.append("   join examematcoletalabexterno ele on exr.fil_codigo = ele.fil_codigo and exr.exa_codigo = ele.exa_codigo and exr.mco_codigo = ele.mco_codigo ");
        buf.append(" left join loteexternorequisicao lr on lr.fil_codigo = req.fil_codigo and lr.req_codigo = req.req_codigo and lr.lae_codigo = ele.lae_codigo");
        buf.append(" left join labexterno lab on ele.fil_codigo = lab.fil_codigo and ele.lae_codigo = lab.lae_codigo ");
        buf.append(" left join loteexternoexamerequisicao lote on exr.fil_codigo = lote.fil_codigo and exr.exa_codigo = lote.exa_codigo and exr.mco_codigo = lote.mco_codigo and exr.req_codigo = lote.req_codigo and exr.fil_Codigo = lote.fil_codigo ");
        buf.append("  where exr.fil_codigo = ").append(numero(codigoFilial));
        buf.append("    and req.req_codigo IN (").append(guias).append(") ");
        buf.append("    and lr.leq_dataestorno is null ");
        buf.append("    and (not req.req_excluida or req.req_origemagendamento) ");
        buf.append("    and not exr.exr_excluido ");
        // Keeps exams not yet placed in a batch, or whose requisition batch has no web-service
        // return.
        buf.append("    and (lote.lex_codigo is null or lr.leq_retornows is null) ");
        buf.append("    and exr.exr_dataloteexterno is null");
        buf.append("    and lab.lae_protocolo = '").append(Protocolo.SoftLab).append("' ");
        buf.append("    and (lab.lae_inativo is null or not lab.lae_inativo) ");
        buf.append("    and exr.exa_codigo in (");

        if (exames != null) {
            if (exames.length > 1) {
                for (int i=0; i<exames.length;i++) {
                    if( i > 0 ) {
                        buf.append(",");
                    }

                    buf.append(StringUtil.textoDBEscape(exames[i]));
                }
                buf.append(")");
            } else {
                buf.append(StringUtil.textoDBEscape(exames[0])).append(")");
            }
        }
        return buf.toString();
    }

    /**
     * Verifica se o labExterno está cadastrado para ter envio automático.
     */
    public static boolean isEnvioAutomatico(LaboratorioExterno labExterno) {
        // A null lab counts as not automatic.
        if (labExterno == null) {
            return false;
        }
        String envioAutomatico = StringUtil.getValor(labExterno.configuracao, "envioAutomatico");
        // True only when the value parses as true: "TRUE" gives true, "sim" or an empty value
        // gives false.
        return (!Funcoes.textoVazio(envioAutomatico) && Boolean.valueOf(envioAutomatico));
    }
    
    /**
     * Returns one Registro per batched exam/material whose requisition batch has a web-service
     * return and no reversal date. agruparInterface 0 or 1 widens the search to every guide of the
     * requisition; any other value searches only the given requisition.
     */
    public static List<Registro> verificaExamesComLote(String filial, String requisicao, String[] exames, int[] materiais, Statement st, int agruparInterface) throws SQLException {
        ArrayList<Registro> lista = new ArrayList<Registro>();
        // Parsing through numero makes a non-numeric requisition fail here with
        // NumberFormatException.
        String guias = String.valueOf(numero(requisicao));
        // modos de agrupamento que consideram todas as guias da requisição
        if (agruparInterface == 0 || agruparInterface == 1) {
            Integer[] multiguia = null;
            try {
                multiguia = RecepcaoUtil.verificaMultiGuias(st, filial, requisicao, true);
            } catch (Exception e1) {
                // Any failure is wrapped in a SQLException that keeps the original cause.
                throw new SQLException("N\u00e2o foi poss\u00edvel verificiar multiguia no carregamento de lote.\n" + e1.getMessage(), e1);
            }
            guias = StringUtil.implode(Arrays.asList(multiguia), ",");
        }
        
        StringBuilder buf = new StringBuilder();
        
        buf.append("select lot.lex_codigo, lotex.exa_codigo as codigoExame, ");
        buf.append("       lotex.mco_codigo as codigoMaterial, ");
        buf.append("       lot.leq_retornows as retornoWs");
        buf.append("  from loteexternorequisicao lot ");
        buf.append("  join loteexternoexamerequisicao lotex on lot.fil_codigo = lotex.fil_codigo and lot.req_codigo = lotex.req_codigo and lot.lex_codigo = lotex.lex_codigo ");
        buf.append(" where lot.fil_codigo = ").append(numero(filial));
        buf.append("   and lot.req_codigo in (").append(guias).append(") ");
        buf.append("   and lot.leq_retornows is not null ");        
        buf.append("   and lot.leq_dataestorno is null ");
        
        // The pair filter is added only when both arrays are non-empty, and pairs are matched by
        // index, so materiais needs at least as many entries as exames. E.g. exames {"A","B"} with
        // materiais {3,5} gives IN ((A,3),(B,5)) using the escaped codes.
        if (exames != null && exames.length > 0 && materiais != null && materiais.length > 0) {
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

        try {
            ResultSet rs = st.executeQuery(buf.toString());
            
            Registro reg = null;
            
            while (rs.next()) {
                // Each Registro is built from the current row of the ResultSet.
                reg = new Registro(rs);
                lista.add(reg);
            }
            rs.close();
        } catch (Exception e) {
            // Errors from the query or from building a Registro are wrapped the same way, with the
            // cause kept.
            throw new SQLException("N\u00e2o foi poss\u00edvel verificar lote externo.\n" + e.getMessage(), e);
        }
        return lista;
    }

    /**
     * Trims and then parses, so " 42 " gives 42; a null value throws NullPointerException and text
     * such as "4a" throws NumberFormatException.
     */
    private static long numero(String valor) {
        return Long.parseLong(valor.trim());
    }
}

package evtevex.util;

import evtevex.comum.Conexao;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.dados.DadosMaterialUtilizado;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ExameUtil {

    /**
     * Builds the full exam record for one filial, exam and collection material by running four
     * queries in turn on the given statement. It returns null when st is null or when
     * examematcoleta has no row for the key. The insurer lists, materials and default destinations
     * are read first because they are passed into the constructor.
     */
    public static DadosExames getDadosExame(
            String fil_codigo, String exa_codigo, DadosMaterial dadosMaterial, Statement st
            ) throws SQLException
    {
        DadosExames retorno = null;
        ArrayList<DadosMaterialUtilizado> matUtilizado = new ArrayList<DadosMaterialUtilizado>();
        ArrayList<String> conveniosP = new ArrayList<String>();
        ArrayList<String> conveniosAutorizacao = new ArrayList<String>();
        ArrayList<String> conveniosPrazo = new ArrayList<String>();
        ArrayList<String> conveniosNaoFaturar = new ArrayList<String>();
        ArrayList<String> conveniosContrassenha = new ArrayList<String>();
        ArrayList<String> conveniosApenasFaturamento = new ArrayList<String>();
        ArrayList<String> conveniosUrgente = new ArrayList<String>();
        HashMap<String, String> destinosPadrao = null;

        if (st !=null)
        {
            StringBuilder buffer = new StringBuilder("");
            // All four queries share one Statement, so each ResultSet is closed in its finally
            // block before the next query runs. A JDBC statement keeps only one open result set at
            // a time.
            ResultSet rsConvenios = null, rsMatUtilizado=null, rsColeta=null, rsDestinoPadrao=null;
            buffer.append("select con_codigo, eco_tipo, eco_prazo from examesmatconvenio ");
            buffer.append("where fil_codigo = ").append(StringUtil.textoDBEscape(fil_codigo));
            buffer.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exa_codigo));
            buffer.append(" and mco_codigo= ").append(dadosMaterial.getCodigo());
            try {
                rsConvenios = st.executeQuery(buffer.toString());
                conveniosP.clear();
                if (rsConvenios != null) {
                    while (rsConvenios.next()) {
                        // eco_tipo is compared without regard to case. A, N, Z, C, F and U each
                        // have their own list, and any other value goes to conveniosP.
                        if (rsConvenios.getString("eco_tipo").equalsIgnoreCase("A")) {
                            conveniosAutorizacao.add(rsConvenios.getString("con_codigo"));
                        } else if (rsConvenios.getString("eco_tipo").equalsIgnoreCase("N")) {
                            conveniosNaoFaturar.add(rsConvenios.getString("con_codigo"));
                        } else if (rsConvenios.getString("eco_tipo").equalsIgnoreCase("Z")) {
                            conveniosPrazo.add(rsConvenios.getString("con_codigo"));
                        } else if (rsConvenios.getString("eco_tipo").equalsIgnoreCase("C")) {
                            conveniosContrassenha.add(rsConvenios.getString("con_codigo"));
                        } else if (rsConvenios.getString("eco_tipo").equalsIgnoreCase("F")) {
                            conveniosApenasFaturamento.add(rsConvenios.getString("con_codigo"));
                        } else if (rsConvenios.getString("eco_tipo").equalsIgnoreCase("U")) {
                            conveniosUrgente.add(rsConvenios.getString("con_codigo"));
                        } else {
                            conveniosP.add(rsConvenios.getString("con_codigo"));
                        }
                    }
                }
            } finally {
                if (rsConvenios != null) {
                    rsConvenios.close();
                }
            }
            buffer.delete(0, buffer.length());
            buffer.append("select a.mat_codigo, a.mex_qtde, a.mex_utilizado, b.mat_valorunit, b.mat_descricao, a.mex_cobrarbalcao, a.mex_perguntarquantidade, b.unm_codigo ");
            buffer.append("from materialexame a ");
            buffer.append("left join material b on a.fil_codigo = b.fil_codigo and a.mat_codigo = b.mat_codigo ");
            buffer.append("where a.fil_codigo = ").append(StringUtil.textoDBEscape(fil_codigo));
            buffer.append(" and a.exa_codigo = ").append(StringUtil.textoDBEscape(exa_codigo));
            buffer.append(" and a.mco_codigo = ").append(dadosMaterial.getCodigo());
            try {
                rsMatUtilizado = st.executeQuery(buffer.toString());
                matUtilizado.clear();
                // matUtilizado is passed on even when empty, unlike the insurer lists, which
                // become null when empty.
                while (rsMatUtilizado.next()) {
                    matUtilizado.add(new DadosMaterialUtilizado(
                        rsMatUtilizado.getInt("mat_codigo"), rsMatUtilizado.getString("mat_descricao"),
                        rsMatUtilizado.getBigDecimal("mat_valorunit"), rsMatUtilizado.getBigDecimal("mex_qtde"),
                        rsMatUtilizado.getString("mex_utilizado"), rsMatUtilizado.getBoolean("mex_cobrarbalcao"),
                        rsMatUtilizado.getBoolean("mex_perguntarquantidade"), rsMatUtilizado.getString("unm_codigo")));
                }
            } finally {
                if (rsMatUtilizado != null) {
                    rsMatUtilizado.close();
                }
            }
            buffer.setLength(0);
            buffer.append(" select col_codigo ");
            buffer.append("       ,des_codigo ");
            buffer.append("  from examecoletadestino ");
            buffer.append(" where fil_codigo = ").append(StringUtil.textoDBEscape(fil_codigo));
            buffer.append("   and exa_codigo = ").append(StringUtil.textoDBEscape(exa_codigo));
            try {
                rsDestinoPadrao = st.executeQuery(buffer.toString());
                if (rsDestinoPadrao != null) {
                    // The map is keyed by col_codigo, so a repeated collection code keeps only the
                    // last des_codigo read.
                    destinosPadrao = new HashMap<String, String>() ;
                    while (rsDestinoPadrao.next()) {
                        destinosPadrao.put(rsDestinoPadrao.getString("col_codigo"), rsDestinoPadrao.getString("des_codigo"));
                    }
                    // An empty map is turned into null, so callers only need to check for null to
                    // know there are no default destinations.
                    if (destinosPadrao.size() == 0) {
                        destinosPadrao = null;
                    }
                }
            } finally {
                if (rsDestinoPadrao != null) {
                    rsDestinoPadrao.close();
                }
            }
            
            buffer.delete(0, buffer.length());
            buffer.append(" select a.emc_instrcoleta, a.emc_preparo, a.emc_prepamostra, a.emc_inadequada, b.prz_descricao, c.exa_descricao, a.emc_referencia, a.emc_procedimento, ");
            buffer.append(" c.exa_sexo, c.exa_idademax, c.exa_idademin, c.exa_idademaxtipo, c.exa_idademintipo, a.emc_conservacao, a.emc_diasconserva, a.emc_instrucaocoleta, ");
            buffer.append(" a.emc_solicitarjejum, a.emc_temperaturainicial, a.emc_temperaturafinal, a.prz_codigo, c.exa_autorizacao, a.emc_mensagem, ");
            buffer.append(" c.exa_proibido, a.emc_pergunta, a.met_codigo, e.met_descricao, a.emc_obrigamedicamento, a.emc_marcarexterno, ");
            buffer.append(" a.emc_obrigadum, c.exa_salvaparcial, a.emc_codigoamb, a.emc_codigocbhpm, set.set_descricao, ");
            buffer.append(" a.emc_obrigapeso, a.emc_referencia, a.emc_obrigaaltura, a.emc_obrigavolume, a.emc_proibido, a.emc_obrigatempodiurese, a.emc_obrigafotopaciente, a.emc_obrigabiometriapaciente, ");
            buffer.append(" grp.grp_codigo, grp.grp_descricao, mco.mco_descricao, mco.mco_abreviatura, a.exa_codigo, a.mco_codigo, ");
            // Gives 'Terceirizado' when at least one external-lab row exists for the same filial,
            // exam, material and methodology and is not blocked. A null ele_bloqueado counts as
            // not blocked. Otherwise it gives an empty string.
            buffer.append(" case when (select count(exa_codigo) from  examematcoletalabexterno where fil_codigo = a.fil_codigo ");
            buffer.append(" and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and met_codigo = a.met_codigo ");
            buffer.append(" and (ele_bloqueado is null or ele_bloqueado = false)) > 0 then 'Terceirizado' else '' end as terceirizado, ");
            buffer.append(" exa_coa as coa, exa_soa as soa, a.emc_limitequantificacao as limiteQuantificacao, ");
            buffer.append(" set.set_codigo as codigoSetor, a.emc_pagina as pagina, a.emc_ordem as ordem, a.emc_exigirprocedencia, c.exa_inmetro, a.emc_obrigaperiodogestacional ");
            buffer.append(" ,c.exa_corponotificacao as corponotificacao, c.exa_cabecalhonotificacao as cabecalhonotificacao  ");
            buffer.append(" from examematcoleta a ");
            // Only this join compares exam codes without regard to case. The other joins and the
            // filter on a.exa_codigo compare them exactly.
            buffer.append(" left join exames c on a.fil_codigo=c.fil_codigo and upper(a.exa_codigo)=upper(c.exa_codigo) ");
            buffer.append(" left join prazoentrega b on a.fil_codigo = b.fil_codigo and a.prz_codigo=b.prz_codigo ");
            buffer.append(" left join metodologia e on a.fil_codigo = e.fil_codigo and a.met_codigo=e.met_codigo ");
            // Only the default sector is joined. The group join can still match several rows, and
            // any extra rows are ignored below.
            buffer.append(" left join examesetor ese on c.fil_codigo = ese.fil_codigo and c.exa_codigo = ese.exa_codigo and ese.ese_default = true ");
            buffer.append(" left join setores set on ese.fil_codigo = set.fil_codigo and ese.set_codigo = set.set_codigo ");
            buffer.append(" left join examematgrupo emg on a.fil_codigo = emg.fil_codigo and a.exa_codigo = emg.exa_codigo and a.mco_codigo = emg.mco_codigo ");
            buffer.append(" left join grupo grp on emg.fil_codigo = grp.fil_codigo and emg.grp_codigo = grp.grp_codigo ");
            buffer.append(" left join materialcoleta mco on a.fil_codigo = mco.fil_codigo and a.mco_codigo = mco.mco_codigo ");
            buffer.append(" where a.fil_codigo = ").append(StringUtil.textoDBEscape(fil_codigo));
            buffer.append(" and a.exa_codigo = ").append(StringUtil.textoDBEscape(exa_codigo));
            buffer.append(" and a.mco_codigo =");
            buffer.append(dadosMaterial.getCodigo());
            try {
                rsColeta = st.executeQuery(buffer.toString());
                // Only the first row is read. A key with no row leaves retorno null.
                if (rsColeta != null && rsColeta.next()) {
                    // Age limits become -1 when null and their unit becomes "". The null check
                    // uses getString because getInt returns 0 for SQL NULL, so a missing limit
                    // could not be told apart from a real limit of 0. For example, exa_idademin
                    // NULL gives -1, while exa_idademin 0 gives 0.
                    retorno = new DadosExames(
                            exa_codigo, rsColeta.getString("exa_descricao"),
                            rsColeta.getString("emc_instrcoleta"),
                            rsColeta.getString("emc_preparo"),
                            rsColeta.getString("emc_prepamostra"),
                            rsColeta.getString("emc_inadequada"),
                            rsColeta.getString("emc_referencia"),
                            rsColeta.getString("emc_procedimento"),
                            rsColeta.getString("emc_mensagem"), null,
                            conveniosP.size() > 0 ? conveniosP : null,
                            conveniosAutorizacao.size() > 0 ? conveniosAutorizacao : null,
                            conveniosPrazo.size() > 0 ? conveniosPrazo : null,
                            conveniosNaoFaturar.size() > 0 ? conveniosNaoFaturar : null,
                            conveniosApenasFaturamento.size() > 0 ? conveniosApenasFaturamento : null,
                            conveniosUrgente.size() > 0 ? conveniosUrgente : null,
                            rsColeta.getString("prz_codigo"),
                            rsColeta.getString("prz_descricao"),
                            rsColeta.getBoolean("exa_proibido"),
                            rsColeta.getString("emc_pergunta"),
                            rsColeta.getString("emc_instrucaocoleta"),
                            DBUtil.campoNull(rsColeta.getString("met_codigo")) ? "" : rsColeta.getString("met_codigo"),
                            DBUtil.campoNull(rsColeta.getString("met_descricao")) ? "" : rsColeta.getString("met_descricao"),
                            matUtilizado,
                            rsColeta.getString("exa_sexo"),
                            DBUtil.campoNull(rsColeta.getString("exa_idademin")) ? -1 : rsColeta.getInt("exa_idademin"),
                            DBUtil.campoNull(rsColeta.getString("exa_idademintipo")) ? "" : rsColeta.getString("exa_idademintipo"),
                            DBUtil.campoNull(rsColeta.getString("exa_idademax")) ? -1 : rsColeta.getInt("exa_idademax"),
                            DBUtil.campoNull(rsColeta.getString("exa_idademaxtipo")) ? "" : rsColeta.getString("exa_idademaxtipo"),
                            rsColeta.getString("emc_conservacao"),
                            DBUtil.campoNull(rsColeta.getString("emc_diasconserva")) ? "" : rsColeta.getString("emc_diasconserva"),
                            rsColeta.getString("emc_temperaturainicial"),
                            rsColeta.getString("emc_temperaturafinal"),
                            rsColeta.getBoolean("emc_solicitarjejum"),
                            rsColeta.getString("exa_autorizacao"),
                            rsColeta.getBoolean("emc_obrigamedicamento"),
                            rsColeta.getBoolean("emc_obrigadum"),
                            rsColeta.getBoolean("emc_marcarexterno"),
                            rsColeta.getBoolean("exa_salvaparcial"),
                            rsColeta.getBoolean("emc_obrigapeso"),
                            rsColeta.getBoolean("emc_obrigaaltura"),
                            rsColeta.getBoolean("emc_obrigavolume"),
                            rsColeta.getBoolean("emc_obrigatempodiurese"),
                            rsColeta.getBoolean("emc_proibido"),
                            rsColeta.getBoolean("emc_obrigafotopaciente"),
                            rsColeta.getBoolean("emc_obrigabiometriapaciente"),
                            rsColeta.getBoolean("emc_exigirprocedencia"),
                            rsColeta.getString("emc_codigoamb"),
                            rsColeta.getString("emc_codigocbhpm"),
                            rsColeta.getString("set_descricao"),
                            conveniosContrassenha.size() > 0 ? conveniosContrassenha : null,
                            BigDecimal.ZERO,
                            destinosPadrao,
                            rsColeta.getString("grp_codigo"),
                            rsColeta.getString("grp_descricao"),
                            rsColeta.getString("mco_descricao"),
                            rsColeta.getString("mco_abreviatura"),
                            rsColeta.getString("terceirizado"),
                            rsColeta.getInt("mco_codigo"),
                            rsColeta.getString("coa"),
                            rsColeta.getString("soa"),
                            rsColeta.getString("limiteQuantificacao"),
                            rsColeta.getString("codigoSetor"),
                            rsColeta.getInt("pagina"),
                            rsColeta.getInt("ordem"),
                            null,
                            null,
                            null,
                            null,
                            rsColeta.getString("emc_referencia"),
                            rsColeta.getBoolean("exa_inmetro"),
                            rsColeta.getBoolean("emc_obrigaperiodogestacional"));
                    // The notification header and body are not constructor arguments, so they are
                    // set after the object is built.
                    retorno.setNotificacaoCorpo(rsColeta.getString("corponotificacao"));
                    retorno.setNotificacaoCabecalho(rsColeta.getString("cabecalhonotificacao"));
                }
            } finally {
                if (rsColeta != null) {
                    rsColeta.close();
                }
            }
        }
        return retorno;
    }

    /**
     * A lighter lookup that reads only the code, description and partial-save flag. Unlike
     * getDadosExame, it does not check st for null. It returns null when no row matches.
     */
    public static DadosExames getDadosExameSimples(String fil_codigo, String exa_codigo, DadosMaterial dadosMaterial, Statement st) throws SQLException
    {
        DadosExames retorno = null;
        StringBuffer buffer;
        ResultSet rsColeta=null;

            buffer = new StringBuffer();
            buffer.append(" select c.exa_salvaparcial, c.exa_descricao, a.exa_codigo ");
            buffer.append(" from examematcoleta a ");
            // This join compares codes exactly, unlike the upper() join in getDadosExame.
            buffer.append(" left join exames c on a.fil_codigo=c.fil_codigo and a.exa_codigo = c.exa_codigo ");
            buffer.append(" where a.fil_codigo=");
            buffer.append(StringUtil.textoDBEscape(fil_codigo));
            buffer.append(" and a.exa_codigo = ");
            // The exam code is upper-cased before the exact comparison, so a lower-case code finds
            // rows only if the table stores it in upper case. exa_codigo must not be null.
            buffer.append(StringUtil.textoDBEscape(exa_codigo.toUpperCase()));
            buffer.append(" and a.mco_codigo=");
            buffer.append(dadosMaterial.getCodigo());
            try
            {
                rsColeta = st.executeQuery(buffer.toString());
                if (rsColeta != null && rsColeta.next())
                {
                    retorno = new DadosExames(rsColeta.getString("exa_codigo"), rsColeta.getString("exa_descricao"), rsColeta.getBoolean("exa_salvaparcial"));
                }
            }
            finally
            {
                if (rsColeta != null)
                {
                    rsColeta.close();
                }
            }

        return retorno;
    }

    public static Date calculaDataEntrega(String filial, String prazo, String codExame, String codMaterial,
            String codConvenio, String destino) throws SQLException
    {
        // Uses the current moment both as the base date and as the default date. The overload it
        // calls opens and closes its own statement.
        return calculaDataEntrega(filial, prazo, codExame, codMaterial, codConvenio, new Date(), destino, new Date());
    }

    public static Date calculaDataEntrega(String filial, String prazo, String codExame, String codMaterial,
            String codConvenio, Statement st) throws SQLException
    {
        // Runs on the caller's statement with no destination, and leaves that statement open for
        // the caller to close. The base date and the default date are both the current moment.
        return calculaDataEntrega(filial, prazo, codExame, codMaterial, codConvenio, new Date(), st, null, new Date());
    }

    // Opens its own statement and closes it after the calculation
    public static Date calculaDataEntrega(String filial, String prazo, String codExame, String codMaterial,
            String codConvenio, Date dataBase, String destino, Date dataPadrao) throws SQLException
    {
        // This statement belongs to this method alone and is never handed back to the caller.
        Statement st = Conexao.getStatement();
        try
        {
            return calculaDataEntrega(filial, prazo, codExame, codMaterial, codConvenio, dataBase, st, destino,
                    dataPadrao);
        }
        finally
        {
            // Runs on every path, including when the calculation throws. The Date is already
            // computed by then, so closing the statement does not affect the value returned.
            Conexao.fecharStatement(st);
        }
    }
}

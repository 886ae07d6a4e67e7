package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.comum.CBOS;
import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.VersaoTiss;
import evtevex.util.Funcoes;
import evtevex.util.tabela.Registro;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class Tiss extends AbstractFaturamentoEletronico implements FaturamentoEletronico {

    /**
	 * Registro de carga da cnfig TISS
	 */
    Registro config = null;

    /**
	 * Monta o SQL das requisicoes da fatura
	 */
    private StringBuilder getSqlRequisicoesFaturamento(Requisicao requisicao, boolean existeTipoAtendimento, ResultSet rsGuias) throws SQLException {
        StringBuilder bui = new StringBuilder();
        // This fragment goes into both the select and the group by (see the end of the group by
        // list). When ignorarCodigoExameAgrupamentoProcedimentos is true, exams that share a
        // procedure code collapse into one row. config must be loaded before this call.
        String exame = !config.getBoolean("ignorarCodigoExameAgrupamentoProcedimentos") ? ", ex.exa_codigo " : "";
        bui.append(" select a.fil_codigo, b.req_hora ").append(exame);
        if (requisicao.isRepasse) {
            bui.append("       ,COALESCE(b.req_guiarepasse, b.req_guia) as req_guia ");
            bui.append("       ,COALESCE(exg.exg_dataguia, ex.exr_dataguia, b.req_dataguia, b.req_datarequisicao) as dataGuia ");
            bui.append("			 ,COALESCE(exg.exg_validadeguia, ex.exr_validadeguia, b.req_validadeguia) as validadeGuia ");
            bui.append("       ,COALESCE(b.req_matricularepasse, b.req_matricula) as req_matricula ");
            bui.append("       ,COALESCE(b.req_validadecarteirarepasse,	b.req_validadecarteira) as req_validadecarteira ");
            bui.append("       ,COALESCE(b.req_nomeplanorepasse, b.req_nomeplano) as req_nomeplano ");
            bui.append("       ,COALESCE(b.req_guiaprincipalrepasse, b.req_guiaprincipal) as req_guiaprincipal ");
        } else {
            bui.append("       ,b.req_guia ");
            bui.append("       ,COALESCE(exg.exg_dataguia, ex.exr_dataguia, b.req_dataguia, b.req_datarequisicao) as dataGuia ");
            bui.append("			 ,COALESCE(exg.exg_validadeguia, ex.exr_validadeguia, b.req_validadeguia) as validadeGuia ");
            bui.append("       ,b.req_matricula ");
            bui.append("       ,b.req_validadecarteira ");
            bui.append("       ,b.req_nomeplano ");
            bui.append("       ,b.req_guiaprincipal ");
        }
        bui.append("       ,coalesce(b.req_cartaosus, '') as req_cartaosus");
        bui.append("       ,c.pac_nome ");
        bui.append("       ,d.fil_razaosocial ");
        bui.append("       ,d.fil_cnes ");
        bui.append("       ,a.req_codigo ");
        bui.append("       ,e.con_codigo ");
        bui.append("       ,h.tpe_codigo ");
        bui.append("       ,f.tpe_tabelaans ");
        // The exam dates are aggregated with MIN, so each grouped row carries the earliest one.
        bui.append("       ,MIN(ex.exr_data) as exr_data ");
        bui.append("       ,MIN(ex.exr_datamaterial) as exr_datamaterial ");
        bui.append("       ,a.fil_kodigo ");
        bui.append("       ,med.med_conselho ");
        bui.append("       ,med.med_crm ");
        bui.append("       ,med.med_uf ");
        bui.append("       ,med.med_nome ");
        bui.append("       ,med.med_cpf ");
        bui.append("       ,h.con_fantasia ");
        bui.append("       ,coalesce(med.med_cbo, '') as med_cbo ");
        bui.append("       ,d.fil_cnpj ");
        // The average and the sum run over every exam merged into the same grouped row.
        bui.append("       ,avg(fe.fer_total) as mediapreco ");
        bui.append("       ,sum(fe.fer_total) as total ");
        bui.append("       ,medtiss.mec_codigooperadora ");
        bui.append("       ,med.med_crm ");
        bui.append("       ,exa.exa_servicotiss ");
        bui.append("       ,exa.exa_coddespesatiss ");
        bui.append("       ,exa.exa_undmedidatiss ");
        bui.append("       ,f.tpe_tabservicotiss ");
        // When the column is absent the constant '05' is selected. The group by adds
        // sit_tipoatendimento only under the same flag, so both places must stay in step.
        bui.append(existeTipoAtendimento ? "       ,sit.sit_tipoatendimento " : "       ,'05' as sit_tipoatendimento ");
        bui.append("       ,sit.sit_regimeatendimento ");
        bui.append("       ,sit.sit_idcoberturaespecial ");
        bui.append("       ,sit.sit_saudeocupacional ");
        if (ParametrosGerais.getPrecoMetodologia()) {
            // The methodology code is preferred. It falls back to the price table code when it is
            // null or empty after stripping. Example: "40.30.123-4" becomes "40301234".
            bui.append("       ,coalesce(nullif(trim(replace(replace(dtm.dtm_codamb, '-', ''), '.', ''), ''), trim(replace(replace(det.dtp_codamb, '-', ''), '.', '')))) as dtp_codamb ");
            bui.append("       ,count(COALESCE(NULLIF(trim(dtm.dtm_codamb), ''), trim(det.dtp_codamb))) as contagem ");
        } else {
            bui.append("       ,trim((replace(replace(det.dtp_codamb, '-', ''), '.', ''))) as dtp_codamb ");
            bui.append("       ,count(det.dtp_codamb) as contagem ");
        }
        bui.append("				 ,b.req_neonato, ent.ent_razaosocial, ent.ent_rgie, h.con_configsolicitadotiss, b.req_dclinicos ");
        bui.append("   from faturarequisicao a ");
        // fil_kodigo is the requisition's own branch and is joined to requisicao and
        // examerequisicao. fil_codigo is the invoicing branch.
        bui.append("   left join faturaexamerequisicao fe on a.fil_codigo = fe.fil_codigo and a.fat_codigo = fe.fat_codigo and a.req_codigo = fe.req_codigo and a.fil_kodigo = fe.fil_kodigo ");
        bui.append("   left join examerequisicao ex on fe.fil_kodigo = ex.fil_codigo and fe.req_codigo = ex.req_codigo and fe.exa_codigo = ex.exa_codigo and fe.mco_codigo = ex.mco_codigo ");
        bui.append("   left join examematcoleta emc on ex.fil_codigo = emc.fil_codigo and ex.exa_codigo = emc.exa_codigo and ex.mco_codigo = emc.mco_codigo ");
        bui.append("   left join requisicao b on a.fil_kodigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        bui.append("   left join situacao sit on b.fil_codigo = sit.fil_codigo and b.sit_codigo = sit.sit_codigo ");
        bui.append("   left join paciente c on b.fil_codigo = c.fil_codigo and b.pac_codigo = c.pac_codigo ");
        bui.append("   left join filiais_postocoleta d on a.fil_codigo = d.fil_codigo ");
        bui.append("   left join fatura e on a.fil_codigo = e.fil_codigo and a.fat_codigo = e.fat_codigo ");
        bui.append("   left join convenios h on b.fil_codigo = h.fil_codigo and b.con_codigo = h.con_codigo ");
        bui.append("   left join tabelaprecoexames f on h.fil_codigo = f.fil_codigo and h.tpe_codigo = f.tpe_codigo ");
        if (ParametrosGerais.getPrecoMetodologia()) {
            bui.append(" left join detalhetabelaprecometodologia dtm on d.fil_codigo = dtm.fil_codigo and h.tpe_codigo = dtm.tpe_codigo and fe.exa_codfilho = dtm.exa_codigo and fe.mco_codfilho = dtm.mco_codigo and ex.met_codigo = dtm.met_codigo ");
        }
        bui.append("   left join detalhetabelapreco det on d.fil_codigo = det.fil_codigo and h.tpe_codigo = det.tpe_codigo and fe.exa_codfilho = det.exa_codigo and fe.mco_codfilho = det.mco_codigo ");
        bui.append("   left join medico med on b.fil_codigo = med.fil_codigo and b.med_conselho = med.med_conselho and b.med_crm = med.med_crm and b.med_uf = med.med_uf ");
        bui.append("   left join examerequisicaoguiaagrupada exg on fe.fil_codigo = exg.fil_codigo and fe.exa_codigo = exg.exa_codigo and fe.mco_codigo = exg.mco_codigo and fe.exa_codfilho = exg.exa_codfilho and fe.mco_codfilho = exg.mco_codfilho and a.req_codigo = exg.req_codigo ");
        bui.append("   left join exames exa on ex.fil_codigo = exa.fil_codigo and ex.exa_codigo = exa.exa_codigo ");
        // Only the default sector of each exam is joined. Its set_codigo feeds the optional
        // ordering by sector.
        bui.append("   left join examesetor ese on exa.fil_codigo = ese.fil_codigo and exa.exa_codigo = ese.exa_codigo and ese.ese_default = true ");
        if (!requisicao.isRepasse) {
            bui.append("   left join medicoconveniotiss medtiss on b.fil_codigo = medtiss.fil_codigo and b.med_conselho = medtiss.med_conselho and b.med_crm = medtiss.med_crm and b.med_uf = medtiss.med_uf and b.con_codigo = medtiss.con_codigo ");
        } else {
            bui.append("   left join medicoconveniotiss medtiss on b.fil_codigo = medtiss.fil_codigo and b.med_conselho = medtiss.med_conselho and b.med_crm = medtiss.med_crm and b.med_uf = medtiss.med_uf and b.con_codrepasse = medtiss.con_codigo ");
        }
        bui.append("     left join entidade ent on b.fil_codigo = ent.fil_codigo and b.ent_codempresa = ent.ent_codigo ");
        // The invoicing branch is concatenated into the SQL. The requisition branch, invoice and
        // requisition are bound by the caller as the first three parameters, in that order.
        bui.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
        bui.append("    and a.fil_kodigo = ? ");
        bui.append("    and a.fat_codigo = ? ");
        bui.append("    and a.req_codigo = ? ");
        // The guide filter is added only when rsGuias sits on a row whose guia is neither null,
        // empty nor "-1", and never for repasse. When it is added, the caller must bind the guide
        // twice, after fil_kodigo, fat_codigo and req_codigo.
        if (rsGuias != null && rsGuias.getString("guia") != null && !Funcoes.textoVazio(rsGuias.getString("guia")) && !rsGuias.getString("guia").equalsIgnoreCase("-1") && !requisicao.isRepasse) {
            bui.append("  and (ex.exr_guia = ? or exg.exg_guia = ?) ");
        }
        // A filter on ex inside the where clause drops every row without a matching
        // examerequisicao, even though ex is left joined.
        bui.append("    and ex.exr_excluido = false ");
        bui.append("  group by a.fil_codigo, b.req_hora, b.req_guia,  c.pac_nome, d.fil_razaosocial, d.fil_cnes, a.req_codigo, a.fil_kodigo, d.fil_cnpj, ");
        bui.append("          med.med_conselho, med.med_crm, med.med_uf, med.med_nome, med.med_cpf, med.med_cbo, h.con_fantasia, dataGuia, b.req_datarequisicao, ");
        bui.append("          e.con_codigo, h.tpe_codigo, b.req_matricula, f.tpe_tabelaans, (replace(replace(det.dtp_codamb, '-', ''), '.', '')), medtiss.mec_codigooperadora, ");
        bui.append("          b.req_validadecarteira, b.req_nomeplano, b.req_guiaprincipal, b.req_guiarepasse, b.req_matricularepasse, ");
        bui.append("          b.req_validadecarteirarepasse, b.req_nomeplanorepasse, b.req_guiaprincipalrepasse, b.req_neonato, ");
        bui.append("					exg.exg_validadeguia, ex.exr_validadeguia, b.req_validadeguia, b.req_cartaosus, ");
        bui.append("					exa.exa_servicotiss, exa.exa_coddespesatiss, exa.exa_undmedidatiss, f.tpe_tabservicotiss, ent.ent_razaosocial, ent.ent_rgie, ");
        bui.append("					h.con_configsolicitadotiss, req_dclinicos, sit.sit_regimeatendimento, sit.sit_idcoberturaespecial, sit.sit_saudeocupacional  ").append(exame);
        if (existeTipoAtendimento) {
            bui.append(", sit.sit_tipoatendimento ");
        }
        // This must repeat the select expression for dtp_codamb exactly. Otherwise the grouping
        // splits rows differently from the code that is selected.
        if (ParametrosGerais.getPrecoMetodologia()) {
            bui.append(" , coalesce(nullif(trim(replace(replace(dtm.dtm_codamb, '-', ''), '.', ''), ''), trim(replace(replace(det.dtp_codamb, '-', ''), '.', '')))) ");
        }
        String orderBy = "";
        // With "A", sorting is by service and then exam order. Otherwise a sector prefix is
        // optional and "C" or "P" is appended, with a comma only when something precedes it. Any
        // other value without sector ordering yields no ORDER BY at all.
        if (ParametrosGerais.getOrdemComprovante().equals("A")) {
            orderBy = " exa_servicotiss, MIN(exr_ordem) ";
        } else {
            if (ParametrosGerais.getOrdenarSetor()) {
                orderBy = " exa_servicotiss, MIN(set_codigo) ";
            }
            if (ParametrosGerais.getOrdemComprovante().equals("C")) {
                orderBy += ((Funcoes.textoVazio(orderBy)) ? "" : ",") + " MIN(ex.exa_codigo) ";
            } else if (ParametrosGerais.getOrdemComprovante().equals("P")) {
                orderBy += ((Funcoes.textoVazio(orderBy)) ? "" : ",") + " MIN(emc.emc_pagina), MIN(exr_ordem) ";
            }
        }
        if (!Funcoes.textoVazio(orderBy)) {
            bui.append(" order by ").append(orderBy);
        }
        return bui;
    }

    /**
	 * Monta o SQL buscar todas guias para incluir agrupar por guia
	 */
    private StringBuilder getSqlGuias(int codigoFatura, Requisicao requisicao) {
        StringBuilder bufGuias = new StringBuilder();
        if (requisicao.isRepasse) {
            // For repasse, the repasse guide wins over the exam guide, which wins over the grouped
            // guide. NULLIF makes empty strings fall through to the next one. The result may still
            // be null.
            bufGuias.append(" select distinct COALESCE(NULLIF(b.req_guiarepasse, ''), NULLIF(ex.exr_guia, ''), NULLIF(exg.exg_guia, '')) as guia ");
        } else {
            bufGuias.append(" select distinct COALESCE(NULLIF(ex.exr_guia, ''), NULLIF(exg.exg_guia, '')) as guia ");
        }
        bufGuias.append("   from faturarequisicao a ");
        bufGuias.append("   left join faturaexamerequisicao fe on a.fil_codigo = fe.fil_codigo and a.fat_codigo = fe.fat_codigo and a.req_codigo = fe.req_codigo and a.fil_kodigo = fe.fil_kodigo ");
        bufGuias.append("   left join examerequisicao 			ex on fe.fil_kodigo = ex.fil_codigo and fe.req_codigo = ex.req_codigo and fe.exa_codigo = ex.exa_codigo and fe.mco_codigo = ex.mco_codigo ");
        bufGuias.append("   left join requisicao 						b on a.fil_kodigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        bufGuias.append("   left join examerequisicaoguiaagrupada exg on fe.fil_kodigo = exg.fil_codigo and fe.exa_codigo = exg.exa_codigo and fe.mco_codigo = exg.mco_codigo and fe.exa_codfilho = exg.exa_codfilho and fe.mco_codfilho = exg.mco_codfilho and a.req_codigo = exg.req_codigo ");
        bufGuias.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
        bufGuias.append("    and a.fil_kodigo = ").append(requisicao.filial);
        bufGuias.append("    and a.fat_codigo = ").append(codigoFatura);
        bufGuias.append("    and a.req_codigo = ").append(requisicao.codigo);
        bufGuias.append("    and ex.exr_excluido = false ");
        // Guides come out distinct and sorted, so each guide is visited once and in a stable
        // order.
        bufGuias.append("  order by guia ");
        return bufGuias;
    }

    /**
	 * Carrega, para cada codigo de procedimento da requisicao, o nome de exame mais curto
	 */
    private HashMap<String, String> carregaAgrupaExames(Statement st, int codigoFatura, Requisicao requisicao) throws SQLException {
        StringBuilder bui = new StringBuilder();
        if (ParametrosGerais.getPrecoMetodologia()) {
            bui.append(" select coalesce(nullif(trim(replace(replace(dtm.dtm_codamb, '-', ''), '.', '')), ''), trim(replace(replace(det.dtp_codamb, '-', ''), '.', ''))) as dtp_codamb ");
        } else {
            bui.append(" select trim(replace(replace(det.dtp_codamb, '-', ''), '.', '')) as dtp_codamb ");
        }
        bui.append("       ,exames.exa_descricao ");
        bui.append("   from faturarequisicao a ");
        bui.append("   left join faturaexamerequisicao fe on a.fil_codigo = fe.fil_codigo and a.fat_codigo = fe.fat_codigo and a.req_codigo = fe.req_codigo and a.fil_kodigo = fe.fil_kodigo ");
        bui.append("   left join requisicao b on a.fil_kodigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        bui.append("   left join examerequisicao ex on fe.fil_kodigo = ex.fil_codigo and fe.req_codigo = ex.req_codigo and fe.exa_codigo = ex.exa_codigo and fe.mco_codigo = ex.mco_codigo ");
        bui.append("   left join convenios h on b.fil_codigo = h.fil_codigo and b.con_codigo = h.con_codigo ");
        if (ParametrosGerais.getPrecoMetodologia()) {
            bui.append("   left join detalhetabelaprecometodologia dtm on b.fil_codigo = dtm.fil_codigo and h.tpe_codigo = dtm.tpe_codigo and fe.exa_codfilho = dtm.exa_codigo and fe.mco_codfilho = dtm.mco_codigo and ex.met_codigo = dtm.met_codigo ");
        }
        bui.append("   left join detalhetabelapreco det on b.fil_codigo = det.fil_codigo and h.tpe_codigo = det.tpe_codigo and fe.exa_codfilho = det.exa_codigo and fe.mco_codfilho = det.mco_codigo ");
        bui.append("   left join exames exames on a.fil_kodigo = exames.fil_codigo and fe.exa_codfilho = exames.exa_codigo ");
        bui.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
        bui.append("    and a.fil_kodigo =  ").append(requisicao.filial);
        bui.append("    and a.fat_codigo = ").append(codigoFatura);
        bui.append("    and a.req_codigo = ").append(requisicao.codigo);
        bui.append("    and ex.exr_excluido = false ");
        bui.append("    group by ");
        if (ParametrosGerais.getPrecoMetodologia()) {
            bui.append("    coalesce(nullif(trim(replace(replace(dtm.dtm_codamb, '-', ''), '.', '')), ''), trim(replace(replace(det.dtp_codamb, '-', ''), '.', ''))), ");
            bui.append("    exames.exa_descricao ");
        } else {
            bui.append("    replace(replace(det.dtp_codamb, '-', ''), '.', ''), ");
            bui.append("    exames.exa_descricao ");
        }
        // The ordering by description settles ties between descriptions of equal length.
        bui.append("  order by dtp_codamb, exames.exa_descricao ");
        ResultSet rsNomes = Conexao.executeQuery(st, bui);
        HashMap<String, String> nomeExames = new HashMap<String, String>();
        // For each procedure code, the shortest description is kept. On equal length the first one
        // read stays, which is the alphabetically first because of the order by. Example:
        // "GLICOSE" wins over "GLICOSE EM JEJUM". A null code is kept as a null key.
        while (rsNomes.next()) {
            if (nomeExames.containsKey(rsNomes.getString("dtp_codamb"))) {
                String tmp = nomeExames.get(rsNomes.getString("dtp_codamb"));
                String original = rsNomes.getString("exa_descricao");
                if (tmp.length() > original.length()) {
                    nomeExames.put(rsNomes.getString("dtp_codamb"), original);
                }
            } else {
                nomeExames.put(rsNomes.getString("dtp_codamb"), rsNomes.getString("exa_descricao"));
            }
        }
        return nomeExames;
    }

    /**
	 * Obtem o codigo do indicador de acidente <br>
	 * [0] Acidente ou doenca relacionada ao trabalho<br>
	 * [1] Trânsito<br>
	 * [2] Outros<br>
	 * [9] Sem sinalizacao<br>
	 * 
	 * @param descIndicadorAcidente descricao do indicador de acidente
	 * 
	 * @return codigo do indicador de acidente
	 * 
	 */
    public static String getCodigoIndicadorAcidente(String descIndicadorAcidente) {
        // An empty description yields "9".
        if (Funcoes.textoVazio(descIndicadorAcidente)) return "9";
        String[] lista = ConstantesGerais.INDICADOR_ACIDENTE;
        // Only the first length - 1 entries of INDICADOR_ACIDENTE are compared, so the last entry
        // never matches. The returned code is the entry's index as text. Anything unmatched yields
        // "9".
        for (int i = 0; i < lista.length - 1; i++) {
            if (descIndicadorAcidente.equalsIgnoreCase(lista[i])) {
                return String.valueOf(i);
            }
        }
        return "9";
    }

    /**
	 * Metodo para obter o CBO correto, conforme os cenarios: <br>
	 * Cenario 1 - | CBO Solicitante | -> | ------- | <br>
	 * Cenario 2 - | CBO Solicitante | -> | CBO Convenio | <br>
	 * Cenario 3 - | ------- | -> | CBO Convenio | <br>
	 * Cenario 4 - | ------- | -> | ------- | <br>
	 * 
	 * @param cbo
	 *            o codigo de cbo obtido na requisicao ou no medico
	 * @param cbosConvenio
	 *            o cbo setado no convenio
	 * @param versaoTiss
	 *            a versao do arquivo tiss
	 * @return o codigo do CBO referente a versao.
	 */
    public static String getCodigoCBO(String cbo, String cbosConvenio, VersaoTiss versaoTiss) {
        HashMap<String, String> lista = new HashMap<String, String>();
        // lista is filled by Util.atualizaCodigoCbo for the given versaoTiss. A key equal to the
        // trimmed cbo wins over every rule below.
        Util.atualizaCodigoCbo(lista, versaoTiss);
        for (String chave : lista.keySet()) {
            if (cbo.trim().equals(chave)) return lista.get(chave);
        }
        CBOS.CBO cbos = CBOS.getCBO(cbo);
        // A CBO found in CBOS with both codes filled and neither equal to "0000.00" returns the
        // CBOS text without dots. Example: "2231.15" becomes "223115".
        if (cbos != null && !Funcoes.textoVazio(cbo) && !Funcoes.textoVazio(cbosConvenio) && !cbo.equals("0000.00") && !cbosConvenio.equals("0000.00")) {
            return cbos.toString().replaceAll("\\.", "");
        } else if (!Funcoes.textoVazio(cbo) && !cbo.equals("0000.00")) {
            return cbo.replaceAll("\\.", "");
        } else if (!Funcoes.textoVazio(cbo) && !cbo.equals("0000.00") && Funcoes.textoVazio(cbosConvenio)) {
            return lista.get(cbo);
        } else if (Funcoes.textoVazio(cbo) && !Funcoes.textoVazio(cbosConvenio) && !cbosConvenio.equals("0000.00")) {
            // With no cbo, the agreement's CBO is looked up in lista. When the lookup is empty,
            // the agreement's CBO is used without dots.
            String cboConv = lista.get(cbosConvenio);
            return Funcoes.textoVazio(cboConv) ? cbosConvenio.replaceAll("\\.", "") : cboConv;
        } else if (!Funcoes.textoVazio(cbo) && !Funcoes.textoVazio(cbosConvenio) && !cbo.equals("0000.00") && !cbosConvenio.equals("0000.00")) {
            return "999999";
        } else if (!Funcoes.textoVazio(cbo) && !Funcoes.textoVazio(cbosConvenio) && cbo.equals("0000.00") && cbosConvenio.equals("0000.00")) {
            // Both codes equal to "0000.00" yield "000000".
            return "0000.00".replaceAll("\\.", "");
        } else if (Funcoes.textoVazio(cbo) && Funcoes.textoVazio(cbosConvenio)) {
            // Both codes empty yield "999999".
            return "999999";
        }
        // Any case left over falls back to the value mapped for "2231.15".
        return lista.get("2231.15");
    }
}

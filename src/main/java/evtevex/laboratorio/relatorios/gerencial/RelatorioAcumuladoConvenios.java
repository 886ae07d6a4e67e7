/*
 * Builds and previews a management report of exam counts and values accumulated per insurance plan
 * (convênio), optionally split by month. The constructor registers the filter controls and the
 * report columns in the shared campos array. imprimirPressionado reads the filters and builds one
 * grouped SQL query over exam-request rows. For each grouped row it calls quantidadeRequisicoes on
 * a second statement to count distinct requests and sum their discounts and surcharges. It fills a
 * ModeloGridTable in campos order, adds branch header data and hands the model plus filter
 * summaries to Gerador with the stored layout. mesExtenso, obterAno and obterMes decode the yyyyMM
 * anoMes value for labels and the per-month subquery.
 */
package evtevex.laboratorio.relatorios.gerencial;

import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.relatorios.util.RelatorioUtil;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Relatório: Acumulado por convênio
 */
public class RelatorioAcumuladoConvenios extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Length of the yyyyMM text in anoMes; obterAno and obterMes only slice it when the trimmed
     * value has exactly this length.
     */
    private static final int ANO_MES_CONCATENADO = 6;
    // constantes
    private final String[] ordem = new String[]{"C\u00f3digo", "Raz\u00e3o Social", "Fantasia", "Quantidade", "Qtde decrescente", "Valor exame", "Valor exame decrescente"};

    //campos do filtro
    private static final String FILTRO_FILIAL = "filtroFilial";
    /**
     * Each FILTRO_* key is used to register a filter control and to read it back; most of them are
     * also keys in the variable map given to the report layout.
     */
    private static final String FILTRO_CONVENIO = "filtroConvenio";
    private static final String FILTRO_COLETA = "filtroColeta";
    private static final String FILTRO_DESTINO = "filtroDestino";
    private static final String FILTRO_SETOR = "filtroSetor";
    private static final String FILTRO_GRUPO = "filtroGrupo";
    private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private static final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private static final String FILTRO_ORDEM = "ordemRelatorio";
    private static final String FILTRO_FORCAR_QUEBRA_MENSAL = "quebraMensal";
    private static final String FILTRO_EXAME = "filtroExame";

    /**
     * Static, so every instance shares it, and each constructor call replaces it; it fixes both
     * the column order of ModeloGridTable rows and the fields offered to the configurator.
     */
    protected static String campos[];

    /**
     * Registers this form as its own print listener, so pressing print runs imprimirPressionado
     * with the filters declared below.
     */
    public RelatorioAcumuladoConvenios() {
        // Branch header fields come first, then the plan columns; imprimirPressionado only fills a
        // column when the query result has a column of the same name, so every name here must
        // match a select alias to be populated.
        campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{"codigoConvenio", "razaoSocialConvenio",
                "fantasiaConvenio", "valorExame", "valorMaterial", "valorCH", "valorTotalExame", "valorLiquidoTotalExame",
                "valorLiquidoExame", "quantidadeExames", "quantidadeRequisicoes", "valorCHOriginal", "anoMes", "mesExtenso",
                "valorCustoSimplesExameHistorico", "valorCustoSimplesExameAtual", "cobrarExameBalcaoConvenio",
                "percentualBalcaoConvenio", "valorDescontoRequisicao", "valorAcrescimoRequisicao"});
        montaBarraDescricao("Relat\u00f3rio acumulado por conv\u00eanio", "Listagem de quantidade de exames e requisi\u00e7\u00e3o no per\u00edodo por conv\u00eanio", "relatorios/acumulado_convenio.jpg");
        // Makes imprimirPressionado the handler for the inherited print button.
        adicionaRelatorioListener(this);

        // The branch lookup has an empty condition, while the lookups below are restricted to rows
        // of Variaveis.filialPadrao.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"C\u00f3digo", "Descri\u00e7\u00e3o"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_CONVENIO, "Conv\u00eanio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"con_codigo", "con_fantasia"}, new String[]{"C\u00f3digo", "Fantasia"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"col_codigo", "col_descricao"}, new String[]{"C\u00f3digo", "Descri\u00e7\u00e3o"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"des_codigo", "des_descricao"}, new String[]{"C\u00f3digo", "Descri\u00e7\u00e3o"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_GRUPO, "Grupo", "grupo", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"grp_codigo", "grp_descricao"}, new String[]{"C\u00f3digo", "Descri\u00e7\u00e3o"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"set_codigo", "set_descricao"}, new String[]{"C\u00f3digo", "Descri\u00e7\u00e3o"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"exa_codigo", "exa_descricao"}, new String[]{"C\u00f3digo", "Descri\u00e7\u00e3o"}, new int[]{70, 0});

        // An empty or invalid date leaves that side of the period open, because the query adds a
        // date bound only when Funcoes.verificaData accepts the value.
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        // Starts on index 0, "Código", which is also the fallback ordering when no other label
        // matches.
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        adicionaFiltroCheck(FILTRO_FORCAR_QUEBRA_MENSAL, "For\u00e7ar quebra mensal", false);

        // Both module codes come from fixed numeric strings; getModuloAcesso also selects the
        // layout row in relatoriosistema.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());

        setCamposConfigurador(campos);
    }

    /**
     * Runs the whole report on the calling thread, from query to preview, and re-enables the print
     * button on every path that does not open a preview.
     */
    @Override
    public void imprimirPressionado() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Two statements are needed: st holds the main result set while st2 runs one subquery per
        // row, since running another query on st would close the result set being iterated.
        Statement st = Conexao.getStatement(), st2 = Conexao.getStatement();
        try {
            StringBuilder buf = new StringBuilder();
            // Counts every non-deleted exam row in the group; the select aliases must stay in this
            // order because the numeric order-by options use positions 1 and 3.
            buf.append("select count(a.exa_codigo) as quantidadeExames, ");
            // valorExame sums the database pricing function per exam, passing the decimal places,
            // the ordinal of the rounding enum and the methodology flag as a true/false SQL
            // literal from the general parameters.
            buf.append("sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, true, false, false, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", a.met_codigo").append(")) as valorExame, ");
            // Adds the material value inside and subtracts it again outside, then rounds the
            // result to the configured number of price decimal places.
            buf.append("sum(round((calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, true, false, false, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", a.met_codigo").append(") + a.exr_vlrmaterial) - a.exr_vlrmaterial, ").append(ParametrosGerais.getCasasPrecoExame()).append(")) as valorLiquidoExame, ");
            // Same pricing call as valorExame except the eighth argument is true.
            buf.append("sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, true, false, true, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", a.met_codigo").append(")) as valorTotalExame, ");
            // Scales each price by (100 - (req_desconto - req_acrescimo))/100 before rounding to 2
            // places, so req_desconto 10 with req_acrescimo 0 scales it by 90/100.
            buf.append("sum(round(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, true, false, true, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", a.met_codigo").append(") * ((100 - (b.req_desconto - b.req_acrescimo))/100), 2)) as valorLiquidoTotalExame, ");
            buf.append("sum(a.exr_vlrmaterial) as valorMaterial, ");
            buf.append("sum(calculachexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo)) as valorCH, ");
            buf.append("sum(a.exr_vlrchexame) as valorCHOriginal, ");
            // Historic simple cost stored on the exam-request row, while the next line takes the
            // current cost from examematcoleta for the same exam and material.
            buf.append("sum(a.exr_custosimples) AS valorCustoSimplesExameHistorico, ");
            buf.append("sum(examatcol.emc_custosimples) AS valorCustoSimplesExameAtual, ");
            buf.append("d.con_fantasia as fantasiaConvenio, ");
            buf.append("d.con_codigo as codigoConvenio, ");
            buf.append("d.con_razao as razaoSocialConvenio, ");
            // These constant columns exist so that the fill loop finds a column of that name;
            // their values are replaced in Java by the subquery totals and, under the monthly
            // break, by the month label.
            buf.append("0 as quantidadeRequisicoes ");
            buf.append(" , ' ' as mesExtenso");
            buf.append(" , ' ' as valorDescontoRequisicao");
            buf.append(" , ' ' as valorAcrescimoRequisicao");
            // anoMes is selected whenever the monthly break is checked, matching group by and
            // order by.
            if (getFiltroCheck(FILTRO_FORCAR_QUEBRA_MENSAL)) {
                // ano e mes concatenados (yyyyMM), com o mes em dois digitos
                buf.append(", cast(extract(year from b.req_data ) as text) || case when extract(month from b.req_data) < 10 then 0 ||  cast(extract(month from b.req_data ) as text) else cast(extract(month from b.req_data ) as text) end as anoMes ");
            }
            // With no branch filter or a single branch, branch columns are selected, joined and
            // grouped; with several branches they are left out, so the plan rows are not split per
            // branch.
            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                buf.append(",");
                buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            }
            // Selected from the plan row and repeated in group by through these aliases.
            buf.append(", d.con_cobrexame as cobrarExameBalcaoConvenio, d.con_percpgto as percentualBalcaoConvenio");
            // Inner join keeps only exams that belong to an existing request; the other tables are
            // left joins, so a missing plan, sector or group does not drop the exam unless a
            // filter on it is active.
            buf.append(" from examerequisicao a ");
            buf.append("join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            buf.append("left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
            buf.append("left join examematcoleta examatcol on c.fil_codigo = examatcol.fil_codigo and c.exa_codigo = examatcol.exa_codigo and a.mco_codigo = examatcol.mco_codigo ");
            buf.append("left join convenios d on a.fil_codigo = d.fil_codigo and b.con_codigo = d.con_codigo ");
            // Only the default sector of each exam is joined, so the sector filter tests one
            // sector per exam.
            buf.append("left join examesetor e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and e.ese_default = true ");
            buf.append("left join examematgrupo g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo ");
            buf.append("left join setores f on e.fil_codigo = f.fil_codigo and e.set_codigo = f.set_codigo ");
            // Must use the same condition as the select and group-by blocks, otherwise the branch
            // columns would refer to tables not joined or not grouped.
            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
                buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
                buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            }
            StringBuilder bufWhere = new StringBuilder();
            // With no branch selected the default branch is used, and this defaulted array is also
            // passed to the subquery and the layout variables.
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            if (filiais == null) {
                filiais = new String[]{Variaveis.filialPadrao};
            }
            // Builds "in (1, 2, 3)" style lists by joining the values with ", ", without a
            // trailing separator.
            bufWhere.append(" where a.fil_codigo in (");
            for (int i = 0; i < filiais.length; i++) {
                bufWhere.append(filiais[i]);
                if (i < filiais.length - 1) {
                    bufWhere.append(", ");
                }
            }
            bufWhere.append(") ");

            // Plan and sector codes are appended as given, while group, collection and destination
            // codes pass through StringUtil.textoDBEscape.
            String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            if (convenio != null) {
                bufWhere.append(" and b.con_codigo in (");
                for (int i = 0; i < convenio.length; i++) {
                    bufWhere.append(convenio[i]);
                    if (i < convenio.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            String[] grupos = getSelecionadosFiltro(FILTRO_GRUPO, 0);
            if (grupos != null) {
                bufWhere.append(" and g.grp_codigo in (");
                for (int i = 0; i < grupos.length; i++) {
                    bufWhere.append("");
                    bufWhere.append(StringUtil.textoDBEscape(grupos[i]));
                    bufWhere.append("");
                    if (i < grupos.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            String[] coletas = getSelecionadosFiltro(FILTRO_COLETA, 0);
            if (coletas != null) {
                bufWhere.append(" and b.col_codigo in (");
                for (int i = 0; i < coletas.length; i++) {
                    bufWhere.append("");
                    bufWhere.append(StringUtil.textoDBEscape(coletas[i]));
                    bufWhere.append("");
                    if (i < coletas.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            String[] destinos = getSelecionadosFiltro(FILTRO_DESTINO, 0);
            if (destinos != null) {
                bufWhere.append(" and b.des_codigo in (");
                for (int i = 0; i < destinos.length; i++) {
                    bufWhere.append("");
                    bufWhere.append(StringUtil.textoDBEscape(destinos[i]));
                    bufWhere.append("");
                    if (i < destinos.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            String[] setor = getSelecionadosFiltro(FILTRO_SETOR, 0);
            if (setor != null) {
                bufWhere.append(" and e.set_codigo in (");
                for (int i = 0; i < setor.length; i++) {
                    bufWhere.append(setor[i]);
                    if (i < setor.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            // filtro de exame
            getSelecionadosFiltroValoresConcat(FILTRO_EXAME, 0, bufWhere, " and c.exa_codigo in ", false, true);

            // Dates are written as yyyy-MM-dd literals and both bounds are inclusive.
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                bufWhere.append(" and b.req_data >= '");
                bufWhere.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
                bufWhere.append("'");
            }
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                bufWhere.append(" and b.req_data <= '");
                bufWhere.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
                bufWhere.append("'");
            }

            // Soft-deleted requests and soft-deleted exam rows are left out of every total.
            bufWhere.append(" and b.req_excluida = false and a.exr_excluido = false ");
            // The where clause is kept in its own buffer and appended once it is complete.
            buf.append(bufWhere.toString());

            buf.append(" group by ");
            // Same branch condition as the select list, so every selected branch column is also
            // grouped.
            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                buf.append("filial.fil_codigo, ");
                buf.append("filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, ");
                buf.append("filial.fil_complemento, filial.fil_cep, filial.fil_fone, ");
                buf.append("filial.fil_fax, filial.fil_razaosocial, cidadefilial.cid_codigo, ");
                buf.append("cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, ");
                buf.append("bairrofilial.bai_descricao, filial.fil_cnes,  ");
            }
            // One output row per plan, and per branch and month when those are active.
            buf.append("d.con_fantasia, d.con_codigo, d.con_razao ");

            if (getFiltroCheck(FILTRO_FORCAR_QUEBRA_MENSAL)) {
                buf.append(", anoMes");
            }
            // The plan's exam-charge flag and payment percentage are grouped too, so they become
            // part of each row's key.
            buf.append(", cobrarExameBalcaoConvenio, percentualBalcaoConvenio");
            // The monthly break overrides the chosen ordering, keeping the months in sequence;
            // numeric keys are select positions, where 1 is quantidadeExames and 3 is
            // valorLiquidoExame.
            buf.append(" order by ");
            if (getFiltroCheck(FILTRO_FORCAR_QUEBRA_MENSAL)) {
                buf.append("anoMes");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                // razao social
                buf.append("d.con_razao");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
                // fantasia
                buf.append("d.con_fantasia");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[3])) {
                // quantidade
                buf.append("1");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[4])) {
                // quantidade decrescente
                buf.append("1 desc");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[5])) {
                // valor exame
                buf.append("3");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[6])) {
                // valor exame decrescente
                buf.append("3 desc");
            } else {
                // codigo
                buf.append("d.con_codigo ");
            }

            // The query runs on st, so st must stay unused until this result set has been read.
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // The first row is consumed here, so the loop below is do-while to avoid skipping it;
            // no rows shows a warning instead.
            if (rs.next()) {
                /*
                 * Alimenta modelo da impressao
                 */
                ModeloGridTable modelo = new ModeloGridTable(campos);
                // Each pass reads one grouped row and adds one line to the model.
                do {
                    Object[] o = new Object[campos.length];
                    // Runs an extra query per row on st2, filtered by this row's plan and, under
                    // the monthly break, by its year and month.
                    HashMap<String, Double> totalizador = quantidadeRequisicoes(st2, filiais, rs, coletas, destinos, setor, grupos);

                    // Columns absent from the result set stay null in the line, for example anoMes
                    // and mesExtenso outside the monthly break or the branch fields when several
                    // branches are selected.
                    for (int i = 0; i < campos.length; i++) {
                        if (RelatorioUtil.possuiColuna(rs, campos[i]) > -1) {
                            if (campos[i].equalsIgnoreCase("quantidadeRequisicoes")) {
                                // Replaces the placeholder 0 with the number of distinct rows
                                // returned by the subquery.
                                o[i] = (int) totalizador.get("quantidadeRequisicoes").doubleValue();
                            } else if (campos[i].equalsIgnoreCase("valorDescontoRequisicao")) {
                                double valor = 0;
                                // Request discount and surcharge are only shown when the summed
                                // exam value is positive; otherwise 0 is used.
                                if (rs.getBigDecimal("valorExame").compareTo(BigDecimal.ZERO) > 0) {
                                    valor = totalizador.get("valorDescontoRequisicao").doubleValue();
                                }
                                o[i] = valor;
                            } else if (campos[i].equalsIgnoreCase("valorAcrescimoRequisicao")) {
                                double valor = 0;
                                if (rs.getBigDecimal("valorExame").compareTo(BigDecimal.ZERO) > 0) {
                                    valor = totalizador.get("valorAcrescimoRequisicao").doubleValue();
                                }
                                o[i] = valor;
                            } else if (getFiltroCheck(FILTRO_FORCAR_QUEBRA_MENSAL) && campos[i].equalsIgnoreCase("anoMes")) {
                                // Only reached when the monthly break is on; otherwise anoMes is
                                // not selected, so the column is skipped.
                                o[i] = rs.getObject("anoMes");
                            } else if (getFiltroCheck(FILTRO_FORCAR_QUEBRA_MENSAL) && campos[i].equalsIgnoreCase("mesExtenso")) {
                                // Turns "202403" into the month name for index 2 followed by " de
                                // 2024"; without the monthly break the placeholder ' ' is copied
                                // by the final branch instead.
                                o[i] = mesExtenso(rs);
                            } else if (campos[i].equalsIgnoreCase("valorliquidoexame")) {
                                // The factor x*100/x equals 100 for any nonzero x, so the line
                                // computes x minus the discount total and the next adds the
                                // surcharge total: x = 200, discount 15 and surcharge 5 give 190.
                                Double valorLiquido = rs.getDouble("valorliquidoexame") - ((rs.getDouble("valorliquidoexame") * 100 / rs.getDouble("valorliquidoexame")) * totalizador.get("valorDescontoRequisicao")) / 100;
                                valorLiquido = valorLiquido + ((rs.getDouble("valorliquidoexame") * 100 / rs.getDouble("valorliquidoexame")) * totalizador.get("valorAcrescimoRequisicao")) / 100;
                                // When the net exam value is 0 the factor becomes 0/0, which is
                                // NaN, and the line stores 0.
                                o[i] = valorLiquido.isNaN() ? 0d : valorLiquido;
                            } else {
                                // All other columns are copied as returned by JDBC.
                                o[i] = rs.getObject(campos[i]);
                            }
                        }
                    }
                    // Lines keep the SQL order, so the monthly or chosen ordering reaches the
                    // report unchanged.
                    modelo.addLine(o);
                } while (rs.next());

                /*
                 * Pega dados da filial definida no filtro ou padrao do sistema
                 */
                String codigoFilial = Variaveis.filialPadrao;
                // Branch header data uses the selected branch only when exactly one is selected,
                // and the default branch otherwise.
                if ((getSelecionadosFiltro(FILTRO_FILIAL, 0) != null) && (getSelecionadosFiltro(FILTRO_FILIAL, 0).length == 1)) {
                    codigoFilial = getSelecionadosFiltro(FILTRO_FILIAL, 0)[0];
                }

                // Reuses st, which is safe here because the main result set has already been read
                // to its end.
                Registro regFilial = RelatorioUtil.pegaDadosFilial(st, codigoFilial);
                RelatorioUtil.preencheDadosFilial(regFilial, modelo);

                // The buffer is cleared and reused for the layout lookup and then for each filter
                // summary.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema");
                buf.append(" where rel_codigo = ");
                buf.append(getModuloAcesso());
                // Reassigning rs to the layout result means the close below closes this result
                // set.
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {

                    // Prints to the printer named by the local parameter impressoraRelatorio,
                    // shown first as a preview in panelCentro at 50% zoom.
                    Gerador gerador = new evtevex.relatorio.Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.50f);
                    // Closing the preview empties the panel and only then re-enables printing, so
                    // on success the button stays disabled while the preview is open.
                    gerador.setAcaoFechar(() -> {
                        panelCentro.removeAll();
                        panelCentro.repaint();
                        habilitaBotaoImprimir(true);
                    });

                    // Filter values passed to the layout; list filters are joined with ", " and an
                    // unselected filter gives an empty string.
                    Map<String, Object> variavies = new HashMap<>();
                    variavies.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    variavies.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    variavies.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    variavies.put(FILTRO_EXAME, getSelecionadosFiltroValores(FILTRO_EXAME, 0, false, false));
                    // filiais
                    buf.delete(0, buf.length());
                    // filiais can no longer be null here because it was defaulted to the default
                    // branch earlier.
                    if (filiais != null) {
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if (i < filiais.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    // Only the group codes are escaped in these summaries; the other filters are
                    // joined as raw codes.
                    variavies.put(FILTRO_FILIAL, buf.toString());
                    // convenios
                    buf.delete(0, buf.length());
                    if (convenio != null) {
                        for (int i = 0; i < convenio.length; i++) {
                            buf.append(convenio[i]);
                            if (i < convenio.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    variavies.put(FILTRO_CONVENIO, buf.toString());
                    // grupos
                    buf.delete(0, buf.length());
                    if (grupos != null) {
                        for (int i = 0; i < grupos.length; i++) {
                            buf.append(StringUtil.textoDBEscape(grupos[i]));
                            if (i < grupos.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    variavies.put(FILTRO_GRUPO, buf.toString());
                    // setores
                    buf.delete(0, buf.length());
                    if (setor != null) {
                        for (int i = 0; i < setor.length; i++) {
                            buf.append(setor[i]);
                            if (i < setor.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    variavies.put(FILTRO_SETOR, buf.toString());
                    // coletas
                    buf.delete(0, buf.length());
                    if (coletas != null) {
                        for (int i = 0; i < coletas.length; i++) {
                            buf.append(coletas[i]);
                            if (i < coletas.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    variavies.put(FILTRO_COLETA, buf.toString());
                    // destinos
                    buf.delete(0, buf.length());
                    if (destinos != null) {
                        for (int i = 0; i < destinos.length; i++) {
                            buf.append(destinos[i]);
                            if (i < destinos.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    variavies.put(FILTRO_DESTINO, buf.toString());

                    // The layout runs only if a relatoriosistema row exists for this code.
                    // Otherwise nothing is shown and the button is enabled again.
                    gerador.executar(rs.getString("rel_xml"), modelo, variavies);

                    // Revalidates the panel so the preview added by Gerador is laid out.
                    this.panelCentro.revalidate();
                } else {
                    // No layout row for this module code, so nothing is shown and printing is
                    // enabled again.
                    habilitaBotaoImprimir(true);
                }
            } else {
                // An empty result shows a warning and re-enables printing without building a
                // model.
                Funcoes.mensagem(this, "N\u00e3o h\u00e1 dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            // Closes the last result set assigned to rs, the layout lookup when rows were found,
            // otherwise the main query.
            rs.close();

        } catch (Exception ex) {
            // Any failure, SQL or runtime, is printed, shown to the user through ErrorLogger and
            // leaves the print button enabled.
            ex.printStackTrace();
            evtevex.util.logger.ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RelatorioAcumuladoConvenios");
            habilitaBotaoImprimir(true);
        } finally {
            // Closes both statements on every path, including the per-row statement st2.
            Conexao.fecharStatement(st, st2);
        }
        // Runs after finally on both the success and the error path, because the catch block does
        // not rethrow.
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Expects anoMes in yyyyMM form; "202411" gives month index 10 in MESES_ANO and year "2024".
     */
    private Object mesExtenso(ResultSet rs) throws SQLException {
        // Characters 4 to 6 are the two-digit month, padded with a leading 0 by the SQL for months
        // below 10.
        String mes = rs.getObject("anoMes").toString().substring(4, 6);
        int mesInt = Integer.parseInt(mes);

        return ConstantesGerais.MESES_ANO[mesInt - 1] + " de " + rs.getObject("anoMes").toString().substring(0, 4);
    }

    /**
     * Returns four totals for one grouped row: the distinct request count plus the summed
     * discount, surcharge and request total, all as Double.
     */
    private HashMap<String, Double> quantidadeRequisicoes(Statement st, String[] filiais, ResultSet rs, String[] coletas, String[] destinos, String[] setores, String[] grupos) throws Exception {
        StringBuilder buf = new StringBuilder();
        // The plan code is read from the current main row, which must still point at the row being
        // filled.
        String convenio = rs.getString("codigoConvenio");
        buf.append("select ");
        // Distinct over code, discount, surcharge and total collapses the many exam rows of a
        // request into one row per request before counting and summing.
        buf.append("distinct ");
        buf.append(" b.req_codigo as quantidadeRequisicoes, ");
        buf.append(" b.req_vlrdesconto as valorDescontoRequisicao, ");
        buf.append(" b.req_vlracrescimo as valorAcrescimoRequisicao, ");
        buf.append(" b.req_total as valorTotal ");
        buf.append("from requisicao b ");
        // Joins exam rows only to test filters, and drops requests whose exams are all deleted.
        buf.append("join examerequisicao c on b.fil_codigo = c.fil_codigo and b.req_codigo = c.req_codigo and c.exr_excluido = false ");
        // The sector and group joins are added only when those filters are active, because the
        // where clauses below refer to aliases d and g.
        if (setores != null) {
            buf.append("join examesetor d on c.fil_codigo = d.fil_codigo and c.exa_codigo = d.exa_codigo and d.ese_default = true ");
        }
        if (grupos != null) {
            buf.append("join examematgrupo g on c.fil_codigo = g.fil_codigo and c.exa_codigo = g.exa_codigo and c.mco_codigo = g.mco_codigo ");
        }
        // filiais comes already defaulted by the caller.
        buf.append("where b.fil_codigo IN (");
        for (int i = 0; i < filiais.length; i++) {
            buf.append(filiais[i]);
            if (i < filiais.length - 1) {
                buf.append(", ");
            }
        }
        buf.append(") ");

        // Without the monthly break the full period is applied; with it, only the year and month
        // of the current row, so each month gets its own request count.
        if (!getFiltroCheck(FILTRO_FORCAR_QUEBRA_MENSAL)) {
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                buf.append(" and b.req_data >= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
                buf.append("'");
            }
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                buf.append(" and b.req_data <= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
                buf.append("'");
            }
        } else {
            // obterAno and obterMes return "" when anoMes is not exactly six characters, which
            // leaves these comparisons with no value.
            buf.append(" and extract(year from b.req_data) = ").append(obterAno(rs));
            buf.append(" and extract(month from  b.req_data) = ").append(obterMes(rs));
        }

        // The plan condition is skipped when the code is empty, which widens the count to all
        // plans in the other filters.
        if (!Funcoes.textoVazio(convenio)) {
            buf.append(" and b.con_codigo = ");
            buf.append(convenio);
        }

        if (coletas != null) {
            buf.append(" and b.col_codigo in (");
            for (int i = 0; i < coletas.length; i++) {
                buf.append("");
                buf.append(StringUtil.textoDBEscape(coletas[i]));
                buf.append("");
                if (i < coletas.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }

        if (grupos != null) {
            buf.append(" and g.grp_codigo in (");
            for (int i = 0; i < grupos.length; i++) {
                buf.append("");
                buf.append(StringUtil.textoDBEscape(grupos[i]));
                buf.append("");
                if (i < grupos.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }

        if (destinos != null) {
            buf.append(" and b.des_codigo in (");
            for (int i = 0; i < destinos.length; i++) {
                buf.append("");
                buf.append(StringUtil.textoDBEscape(destinos[i]));
                buf.append("");
                if (i < destinos.length - 1) {
                    buf.append(",");
                }
            }
            buf.append(")");
        }

        if (setores != null) {
            buf.append(" and d.set_codigo in (");
            for (int i = 0; i < setores.length; i++) {
                buf.append(setores[i]);
                if (i < setores.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }

        // Repeats the exclusion of deleted requests and exam rows from the main query.
        buf.append(" and b.req_excluida = false and c.exr_excluido = false ");

        // filtro de exame
        getSelecionadosFiltroValoresConcat(FILTRO_EXAME, 0, buf, " and c.exa_codigo in ", false, true);

        // Executed on st2 by the caller, keeping the main result set open.
        ResultSet rs2 = Conexao.executeQuery(st, buf.toString());
        int retorno = 0;
        BigDecimal valorDesconto = BigDecimal.ZERO;
        BigDecimal valorTotal = BigDecimal.ZERO;
        BigDecimal valorAcrescimo = BigDecimal.ZERO;
        HashMap<String, Double> totalizadores = new HashMap<>();
        // Each distinct row counts one request and adds its values; BigDecimal is used for the
        // sums and converted to double only at the end.
        while (rs2.next()) {
            retorno++;
            valorDesconto = valorDesconto.add(rs2.getBigDecimal("valorDescontoRequisicao"));
            valorAcrescimo = valorAcrescimo.add(rs2.getBigDecimal("valorAcrescimoRequisicao"));
            valorTotal = valorTotal.add(rs2.getBigDecimal("valorTotal"));
        }
        // With no matching rows all four totals are 0.
        totalizadores.put("quantidadeRequisicoes", (double) retorno);
        totalizadores.put("valorAcrescimoRequisicao", valorAcrescimo.doubleValue());
        totalizadores.put("valorDescontoRequisicao", valorDesconto.doubleValue());
        totalizadores.put("valorTotal", valorTotal.doubleValue());
        rs2.close();

        return totalizadores;
    }

    /**
     * Returns the two-digit month of anoMes, for example "03" from "202403", or an empty string
     * when the value is empty or not six characters.
     */
    private String obterMes(ResultSet rs) throws SQLException {
        StringBuilder mes = new StringBuilder();
        String resultado = rs.getString("anoMes");
        // Checks the trimmed length but slices the untrimmed value.
        if (!Funcoes.textoVazio(resultado) && resultado.trim().length() == ANO_MES_CONCATENADO) {
            mes.append(resultado.substring(4, 6));
        }
        return mes.toString();
    }

    /**
     * Returns the four-digit year of anoMes, for example "2024" from "202403", under the same
     * length check as obterMes.
     */
    private String obterAno(ResultSet rs) throws SQLException {
        StringBuilder ano = new StringBuilder();
        String resultado = rs.getString("anoMes");
        if (!Funcoes.textoVazio(resultado) && resultado.trim().length() == ANO_MES_CONCATENADO) {
            ano.append(resultado.substring(0, 4));
        }
        return ano.toString();
    }

    /**
     * Parsing drops the leading zero, giving 880300100; this number is the access module and the
     * rel_codigo of the stored layout.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0880300100");
    }

    /**
     * Parses to 880300101, the module code passed to setModuloConfigurar in the constructor.
     */
    private long getModuloConfigurar() {
        return Long.parseLong("0880300101");
    }
}

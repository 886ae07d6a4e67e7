/*
 * Builds a report screen that totals exams and requisitions per convênio over a date range,
 * optionally per filial, and sends the result to the report generator. The constructor registers
 * the filters and this screen as its own print listener. imprimirPressionado runs one grouped SQL
 * query built from the filters, and for each row calls quantidadeRequisicoes for a second query
 * that gives the requisition count and the summed discount and surcharge. Rows go into a
 * ModeloGridTable; ArrayQuantidades and QuantidadesFilial then add up per-filial totals to fill
 * the share columns and push each filial's rounded percentages to exactly 100%. The layout XML for
 * the access module is loaded last and handed to Gerador with the model and the filter values.
 */
package evtevex.laboratorio.relatorios.gerencial;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.relatorios.util.RelatorioUtil;
import evtevex.relatorio.Gerador;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A filter screen that acts as its own print listener, so the base class calls imprimirPressionado
 * on this instance when the user asks to print.
 */
public class RelatorioAnaliticoConvenios extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Combo labels for the sort order. imprimirPressionado matches the chosen label against
     * indexes 1 to 6 to pick the ORDER BY term; index 0 and any unmatched label fall back to the
     * convênio code. Reordering this array changes which sort each label gets.
     */
    private final String[] ordem = new String[]{"Código", "Razão Social", "Fantasia", "Quantidade", "Qtde decrescente", "Valor exame", "Valor exame decrescente"};
    /**
     * Filter keys used when reading the filters and again as variable names in the map given to
     * Relatorio, so renaming one also renames what the report layout sees.
     */
    private final String FILTRO_CONVENIO = "filtroConvenio";
    private final String FILTRO_COLETA = "filtroColeta";
    private final String FILTRO_DESTINO = "filtroDestino";
    private final String FILTRO_SETOR = "filtroSetor";
    private final String FILTRO_GRUPO = "filtroGrupo";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final String FILTRO_ORDEM = "ordemRelatorio";
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_AGRUPAR_FILIAIS = "filtroAgruparFiliais";
    /**
     * Column lists shared by the grid model and the configurator. campos are filled from the main
     * query's result set; camposEspeciais are computed in Java after all rows are read. Both are
     * static and are reassigned each time a screen is built.
     */
    protected static String[] campos;
    protected static String[] camposEspeciais;

    public RelatorioAnaliticoConvenios() {
        // The order here is the column order of the grid model and of the row array filled in
        // imprimirPressionado. The filial columns from Constantes come first.
        campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{"valorTotalExameComDesconto", "codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio", "valorExame", "valorMaterial", "valorCH", "valorTotalExame", "quantidadeExames", "quantidadeRequisicoes", "quantidadeExamesRealizados", "valorCHOriginal", "valorCustoSimplesExameHistorico", "valorCustoSimplesExameAtual"});
        // Neither query fills these columns. They hold the per-filial totals, the shares in
        // percent and the summed exam value, and they get their values after the whole result set
        // has been read.
        camposEspeciais = new String[]{"quantidadeTotalRequisicoes", "quantidadeTotalExames", "percentualRequisicoes", "percentualExames", "somatorioExames"};

        montaBarraDescricao("Relatório acumulado por convênios", "Listagem de quantidade de exames e requisições no período", "relatorios/rel_gerencial_analitico_acumulado_convenio.jpg");
        adicionaRelatorioListener(this);
        // The filial lookup has no restriction. Convênio, coleta, destino, grupo and setor lookups
        // list only records of Variaveis.filialPadrao, even when other filiais are picked for the
        // report.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"des_codigo", "des_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_GRUPO, "Grupo", "grupo", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"grp_codigo", "grp_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"set_codigo", "set_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        // Starts on index 0, so the default sort is by convênio code.
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        // Checked by default. With it checked and more than one filial selected, the query merges
        // all selected filiais into one row per convênio.
        adicionaFiltroCheck(FILTRO_AGRUPAR_FILIAIS, "Agrupar Filiais", true);

        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());

        // The configurator receives both the database columns and the Java-computed columns, in
        // the same order the grid model uses.
        setCamposConfigurador(ArraysUtil.concatenar(campos, camposEspeciais));
    }

    @Override
    public void imprimirPressionado() {
        // Shows the wait cursor. It is put back to the default at the end of the method whether
        // the report ran or the catch block handled an error.
        setCursor(Cursor.getPredefinedCursor((java.awt.Cursor.WAIT_CURSOR)));
        // Two statements. st runs the main query and, once its rows are all read, the layout
        // lookup and the filial data query; st2 is passed to quantidadeRequisicoes, which prepares
        // its per-row query on that statement's connection while st's result set is still being
        // read.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        StringBuilder situacoesExamesRealizados = new StringBuilder();
        situacoesExamesRealizados.append("('");
        situacoesExamesRealizados.append("P").append("', '");
        situacoesExamesRealizados.append("L").append("', '");
        situacoesExamesRealizados.append("C").append("', '");
        situacoesExamesRealizados.append("I").append("', '");
        situacoesExamesRealizados.append("E");
        situacoesExamesRealizados.append("') ");
        try {
            StringBuilder bufWhere;
            StringBuilder buf = new StringBuilder();
            // Column positions in this select matter: ORDER BY 1 and 3 further down refer to
            // quantidadeExames and valorExame, so inserting a column before them changes the sort.
            buf.append("select count(a.exa_codigo) as quantidadeExames, ");
            buf.append("sum(case when a.exr_situacao IN ").append(situacoesExamesRealizados).append(" then 1 else 0 end) as quantidadeExamesRealizados, ");
            // valorExame and valorTotalExame call the same database function with the same
            // arguments except the third boolean. Decimal places, rounding-mode ordinal and the
            // methodology flag come from ParametrosGerais and are written into the SQL as
            // literals.
            buf.append("sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo" +
                       ", true, false, false, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco" +
                       ", a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio" +
                       ", d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao" +
                       ", d.con_acrescimo, d.con_bonus, d.tpe_codigo, d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch" +
                       ", ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", a.met_codigo" +
                       ")) as valorExame, ");
            buf.append("sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo" +
                       ", true, false, true, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco" +
                       ", a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio" +
                       ", d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao" +
                       ", d.con_acrescimo, d.con_bonus, d.tpe_codigo, d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch" +
                       ", ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", a.met_codigo" +
                        ")) as valorTotalExame, ");
            // Plain sums of the stored per-exam material and CH values, next to valorCH, which a
            // database function works out per exam.
            buf.append("sum(a.exr_vlrmaterial) as valorMaterial, ");
            buf.append("sum(a.exr_vlrchexame) as valorCHOriginal, ");
            buf.append("sum(calculachexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo)) as valorCH, ");
            buf.append("d.con_fantasia as fantasiaConvenio, ");
            buf.append("d.con_codigo as codigoConvenio, ");
            buf.append("d.con_razao as razaoSocialConvenio, ");
            // The convênio's payment percentage is both selected and grouped on. The row loop
            // computes the net value only when it equals 100.
            buf.append("d.con_percpgto as percentualConvenio, ");
            buf.append("sum(a.exr_custosimples) as valorCustoSimplesExameHistorico, ");
            buf.append("sum(h.emc_custosimples) as valorCustoSimplesExameAtual, ");
            // These constant columns only reserve the names in the result. somatorioExames and
            // quantidadeRequisicoes are filled in Java, from the per-filial sums and from
            // quantidadeRequisicoes respectively.
            buf.append("0 as somatorioExames, ");
            buf.append("0 as quantidadeRequisicoes ");
            // Net value per exam. It passes different flags than valorExame, including whether the
            // convênio pays less than 100%, turns the methodology flag off, and rounds each exam
            // with the configured decimals and rounding mode before summing.
            buf.append(" ,Sum(Round((Calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo ");
            buf.append("    ,b.req_codigo, a.exa_codigo, a.mco_codigo, false, d.con_percpgto < 100, true, a.exr_vlrchexame ");
            buf.append("    ,a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco ");
            buf.append("    ,a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial ");
            buf.append("    ,a.exr_vlrbalcaoconvenio, d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial ");
            buf.append("    ,d.con_percpgtomaterial,d.con_percpgto, d.con_tpcalcfatu, d.con_tpcalcch ");
            buf.append("    ,d.con_perguntarpercbalcao,d.con_acrescimo, d.con_bonus, d.tpe_codigo, d.con_acrescimoporte ");
            buf.append("    ,d.con_acrescimouco,d.con_descontoporte, d.con_descontouco, d.con_valorch ");
            buf.append("    ,").append(ParametrosGerais.getCasasPrecoExame());
            buf.append("    ,").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal());
            buf.append("    ,false, a.met_codigo)) ");
            buf.append("    ,").append(ParametrosGerais.getCasasPrecoExame());
            buf.append("    ,").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(")) AS valorTotalExameComDesconto ");
            // Filial columns are selected when filiais are not merged: the box is unchecked, or at
            // most one filial is selected. The same test guards the joins, the extra GROUP BY
            // columns and the ORDER BY prefix. All four must agree, or the query selects columns
            // it does not group on.
            if (!Boolean.valueOf(getFiltroCheck(FILTRO_AGRUPAR_FILIAIS)) || getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                buf.append(",").append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            }
            // Each exam of a requisition is one source row. The left joins keep exams that have no
            // convênio, setor, grupo or collection-material match, so such exams still add to the
            // counts.
            buf.append("from examerequisicao a ");
            buf.append("join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            buf.append("left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
            buf.append("left join convenios d on a.fil_codigo = d.fil_codigo and b.con_codigo = d.con_codigo ");
            // Only the default setor of each exam is joined, so one exam adds at most one setor
            // and is not counted twice.
            buf.append("left join examesetor e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and e.ese_default = true ");
            buf.append("left join examematgrupo g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo ");
            buf.append("left join setores f on e.fil_codigo = f.fil_codigo and e.set_codigo = f.set_codigo ");
            buf.append("left join examematcoleta h on a.fil_codigo = h.fil_codigo and a.exa_codigo = h.exa_codigo and a.mco_codigo = h.mco_codigo ");
            if (!Boolean.valueOf(getFiltroCheck(FILTRO_AGRUPAR_FILIAIS)) || getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
                buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
                buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            }
            // The WHERE text is kept in its own builder and passed on to quantidadeRequisicoes for
            // each row.
            bufWhere = new StringBuilder();
            bufWhere.append("where a.fil_codigo ");
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            // With no filial chosen the report covers only Variaveis.filialPadrao. Otherwise the
            // selected codes are joined, e.g. {1, 3} gives "in (1, 3)".
            if (filiais == null || filiais.length == 0) {
                bufWhere.append(" = ").append(Variaveis.filialPadrao);
            } else {
                bufWhere.append(" in (");
                for (int i = 0; i < filiais.length; i++) {
                    bufWhere.append(filiais[i]);
                    if (i < filiais.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }
            // Convênio and setor codes go in bare, while grupo, coleta and destino codes are
            // quoted as text. Each block is added only when that filter returned a selection.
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
                    bufWhere.append("'");
                    bufWhere.append(grupos[i]);
                    bufWhere.append("'");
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
                    bufWhere.append("'");
                    bufWhere.append(coletas[i]);
                    bufWhere.append("'");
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
                    bufWhere.append("'");
                    bufWhere.append(destinos[i]);
                    bufWhere.append("'");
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
            // Each date bound is added only when its field holds a valid date, so either end of
            // the range can be left open.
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
            // Deleted requisitions and deleted exams are always excluded.
            bufWhere.append(" and b.req_excluida = false and a.exr_excluido = false ");
            buf.append(bufWhere.toString());
            // Rows are grouped per convênio, plus per filial when filiais are not merged.
            buf.append(" group by d.con_fantasia, d.con_codigo, d.con_razao, d.con_percpgto ");
            if (!Boolean.valueOf(getFiltroCheck(FILTRO_AGRUPAR_FILIAIS)) || getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                buf.append(",filial.fil_codigo, ");
                buf.append("filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, ");
                buf.append("filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_cnes, ");
                buf.append("filial.fil_fax, filial.fil_razaosocial, cidadefilial.cid_codigo, ");
                buf.append("cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, ");
                buf.append("bairrofilial.bai_descricao ");
            }
            // The filial prefix ends in a comma, so the sort term appended next completes the
            // clause. Without it, only " order by " is written.
            StringBuilder bufOrder = new StringBuilder("");            
            if (!Boolean.valueOf(getFiltroCheck(FILTRO_AGRUPAR_FILIAIS)) || getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                bufOrder.append(" order by filial.fil_codigo, ");
            }
            if (bufOrder.toString().equals("")) {
                bufOrder.append(" order by ");
            }
            buf.append(bufOrder.toString());
            // Maps the chosen label to a sort term. For example, "Qtde decrescente" (index 4)
            // gives "1 desc", i.e. highest quantidadeExames first, and "Valor exame" (index 5)
            // gives "3", ascending valorExame.
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append("d.con_razao");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
                buf.append("d.con_fantasia");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[3])) {
                buf.append("1");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[4])) {
                buf.append("1 desc");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[5])) {
                buf.append("3");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[6])) {
                buf.append("3 desc");
            } else {
                buf.append("d.con_codigo ");
            }
            ResultSet rs = Conexao.executeQuery(st, buf.toString());

            // The first next() tells the two outcomes apart: an empty result shows a notice and
            // re-enables printing. The do-while then starts on the row that is already loaded.
            if (rs.next()) {
                ModeloGridTable modelo = new  ModeloGridTable(ArraysUtil.concatenar(campos, camposEspeciais));
                do {
                    Object[] o = new Object[campos.length + camposEspeciais.length];
                    // Filiais for this row's requisition query. When merging is on and filiais
                    // were selected it is the whole selection. Otherwise it is the row's own
                    // codigoFilial, or filialPadrao when that column is absent.
                    String filial[] = new String[1];
                    filial[0] = "";
                    if (Boolean.valueOf(getFiltroCheck(FILTRO_AGRUPAR_FILIAIS)) && filiais != null && filiais.length > 0) {
                        filial = filiais;
                    } else {
                        if (RelatorioUtil.possuiColuna(rs, "codigoFilial")>0) {
                            filial[0] = rs.getString("codigoFilial");
                        } else {
                            filial[0] = Variaveis.filialPadrao;
                        }
                    }
                    // One extra query per result row, limited to this row's convênio and filiais.
                    // Its map supplies quantidadeRequisicoes and the summed discount and surcharge
                    // of the matching requisitions.
                    HashMap<String, Double> totalizador = quantidadeRequisicoes(st2, bufWhere.toString(), rs.getString("codigoConvenio"), coletas, destinos, setor, filial);
                    for (int i = 0; i < campos.length + camposEspeciais.length; i++) {
                        // Java-computed columns start as empty strings and are overwritten after
                        // all rows are loaded.
                        if (i >= campos.length) {
                            o[i] = "";
                        } else if (campos[i].equalsIgnoreCase("valortotalexamecomdesconto")) {
                            // Net value stays 0.0 unless the convênio's payment percentage is
                            // exactly 100. In that case the summed requisition discount is
                            // subtracted from the SQL net sum and the summed surcharge is added.
                            Double valorLiquido = 0.0;
                            if (rs.getDouble("percentualConvenio") == 100.0) {
                                valorLiquido = rs.getDouble("valortotalexamecomdesconto") - ((((rs.getDouble("valortotalexamecomdesconto") * 100) / rs.getDouble("valortotalexamecomdesconto")) * (totalizador.get("valorDescontoRequisicao"))) / 100);
                                valorLiquido = valorLiquido + ((((rs.getDouble("valortotalexamecomdesconto") * 100) / rs.getDouble("valortotalexamecomdesconto")) * (totalizador.get("valorAcrescimoRequisicao"))) / 100);
                            }
                            o[i] = valorLiquido;
                        } else if (campos[i].equals("quantidadeRequisicoes")) {
                            if (filiais != null && filiais.length > 0) {
                                if (filiais.length == 1) {
                                    if (Boolean.valueOf(getFiltroCheck(FILTRO_AGRUPAR_FILIAIS)) && getSelecionadosFiltro(FILTRO_FILIAL, 0) != null && getSelecionadosFiltro(FILTRO_FILIAL, 0).length > 1) {
                                        filial[0] = Variaveis.filialPadrao;
                                    } else {
                                        filial[0] = rs.getString("codigoFilial");
                                    }
                                }
                            } else {
                                filial[0] = Variaveis.filialPadrao;
                            }
                            if (filial == null) {
                                o[i] = 0;
                            } else {
                                o[i] = totalizador.get("quantidadeRequisicoes");
                            }
                        } else if (campos[i].equals("quantidadeExames") || campos[i].equals("quantidadeRequisicoes")) {
                            // quantidadeExames is read with getInt, so it is stored as an Integer.
                            // The per-filial sums below cast it to Integer.
                            o[i] = rs.getInt(campos[i]);
                        } else {
                            // Columns not in the result, such as the filial fields when filiais
                            // are merged, are left null in the row.
                            if (RelatorioUtil.possuiColuna(rs, campos[i])>0) {
                                o[i] = rs.getObject(campos[i]);
                            }
                        }
                    }
                    modelo.addLine(o);
                } while (rs.next());
                // When several filiais are merged, the first selected filial's data is loaded with
                // st and written into the model, so the rows carry filial header fields that the
                // query did not select.
                String codigoFilial = Variaveis.filialPadrao;
                if (Boolean.valueOf(getFiltroCheck(FILTRO_AGRUPAR_FILIAIS)) && getSelecionadosFiltro(FILTRO_FILIAL, 0) != null && getSelecionadosFiltro(FILTRO_FILIAL, 0).length > 1) {
                    codigoFilial = getSelecionadosFiltro(FILTRO_FILIAL, 0)[0];

                    Registro regFilial = RelatorioUtil.pegaDadosFilial(st, codigoFilial);
                    RelatorioUtil.preencheDadosFilial(regFilial, modelo);
                }
                // First pass: per-filial sums of exams, requisitions and exam value. The casts
                // expect codigoFilial and quantidadeExames as Integer, quantidadeRequisicoes as
                // Double from the requisition map, and valorExame as the BigDecimal that getObject
                // returned.
                ArrayQuantidades arrayQtde = new ArrayQuantidades();
                for (int i = 0; i < modelo.getRowCount(); i++) {
                    HashMap<String, Object> aux = modelo.getLine(i);
                    arrayQtde.somaQuantidadeExames((Integer) aux.get("codigoFilial"), (Integer) aux.get("quantidadeExames"));
                    arrayQtde.somaQuantidadeRequisicoes((Integer) aux.get("codigoFilial"), ((Double) aux.get("quantidadeRequisicoes")).intValue());
                    arrayQtde.somaValorExames((Integer) aux.get("codigoFilial"), ((BigDecimal) aux.get("valorExame")).doubleValue());
                }
                // Second pass: each row gets its filial's totals and its share in percent. For
                // example, 3 of 7 exams gives 42.857…, stored as 42.86 after rounding to two
                // places.
                for (int i = 0; i < modelo.getRowCount(); i++) {
                    QuantidadesFilial aux = arrayQtde.buscaFilial((Integer) modelo.getValueAt(i, modelo.findColumn("codigoFilial")));
                    if (aux != null) {
                        modelo.setValueAt(new Integer(aux.getQuantidadeExames()), i, modelo.findColumn("quantidadeTotalExames"));
                        modelo.setValueAt(new Integer(aux.getQuantidadeRequisicoes()), i, modelo.findColumn("quantidadeTotalRequisicoes"));
                        Float auxFloat = (((Integer) modelo.getValueAt(i, modelo.findColumn("quantidadeExames"))) * 100F) / (((Integer) modelo.getValueAt(i, modelo.findColumn("quantidadeTotalExames"))).floatValue());
                        Double auxDouble = Funcoes.arredondar(auxFloat, 2);
                        modelo.setValueAt(auxDouble.floatValue(), i, modelo.findColumn("percentualExames"));
                        auxFloat = (((Double) modelo.getValueAt(i, modelo.findColumn("quantidadeRequisicoes"))).floatValue() * 100F) / (((Integer) modelo.getValueAt(i, modelo.findColumn("quantidadeTotalRequisicoes"))).floatValue());
                        auxDouble = Funcoes.arredondar(auxFloat, 2);
                        modelo.setValueAt(auxDouble.floatValue(), i, modelo.findColumn("percentualRequisicoes"));
                        modelo.setValueAt(aux.getValorExames(), i, modelo.findColumn("somatorioExames"));
                    } else {
                        modelo.setValueAt(new Integer(0), i, modelo.findColumn("quantidadeTotalExames"));
                        modelo.setValueAt(new Integer(0), i, modelo.findColumn("quantidadeTotalRequisicoes"));
                    }
                }
                //percentual...
                MathContext mathContext = new MathContext(5, RoundingMode.HALF_UP);
                // Adds up, per filial, each row's share scaled to hundredths of a percent as an
                // int. For example, 42.86% adds 4286.
                ArrayQuantidades arrayPerc = new ArrayQuantidades();
                for (int i = 0; i < modelo.getRowCount(); i++) {
                    HashMap<String, Object> aux = modelo.getLine(i);
                    //percentualExames
                    BigDecimal auxArred = new BigDecimal(((Float) aux.get("percentualExames")), mathContext);
                    auxArred = auxArred.multiply(new BigDecimal(100, mathContext), mathContext);
                    int perc = auxArred.intValue();
                    arrayPerc.somaQuantidadeExames((Integer) aux.get("codigoFilial"), perc);
                    //percentualRequisicoes
                    auxArred = new BigDecimal(((Float) aux.get("percentualRequisicoes")), mathContext);
                    auxArred = auxArred.multiply(new BigDecimal(100, mathContext), mathContext);
                    perc = auxArred.intValue();
                    arrayPerc.somaQuantidadeRequisicoes((Integer) aux.get("codigoFilial"), new Integer(perc));
                }
                //a diferenca de arredondamento ate 100% vai para a primeira linha de cada filial
                for (int i = 0; i < arrayPerc.size(); i++) {
                    QuantidadesFilial aux = arrayPerc.get(i);
                    if (aux != null) {
                        Integer percExame = aux.getQuantidadeExames();
                        Integer percReq = aux.getQuantidadeRequisicoes();
                        percExame = 10000 - percExame.intValue();
                        percReq = 10000 - percReq.intValue();
                        for (int j = 0; j < modelo.getRowCount(); j++) {
                            HashMap<String, Object> linha = modelo.getLine(j);
                            int cod = (Integer) linha.get("codigoFilial");
                            // Only the first matching row is changed; the break stops the scan so
                            // the remainder is applied once per filial.
                            if (cod == aux.getFilial().intValue()) {
                                BigDecimal arred = new BigDecimal(((Float) linha.get("percentualExames")), mathContext);
                                arred = arred.multiply(new BigDecimal(100, mathContext), mathContext);
                                arred = arred.add(new BigDecimal(percExame.intValue(), mathContext), mathContext);
                                float percExameLinha = arred.divide(new BigDecimal(100, mathContext), mathContext).floatValue();
                                arred = new BigDecimal(((Float) linha.get("percentualRequisicoes")), mathContext);
                                arred = arred.multiply(new BigDecimal(100, mathContext), mathContext);
                                arred = arred.add(new BigDecimal(percReq.intValue(), mathContext), mathContext);
                                float percReqLinha = arred.divide(new BigDecimal(100, mathContext), mathContext).floatValue();

                                modelo.setValueAt(percExameLinha, j, modelo.findColumn("percentualExames"));
                                modelo.setValueAt(percReqLinha, j, modelo.findColumn("percentualRequisicoes"));
                                break;
                            }
                        }
                    }
                }

                // buf is reused to look up the stored layout XML under this report's access module
                // code. If no layout exists, nothing is printed and only the print button is
                // re-enabled.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    // Opens a preview at half zoom inside panelCentro, using the printer stored in
                    // the local parameters.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // Closing the preview clears the panel and re-enables printing. The button
                    // stays disabled until then.
                    gerador.setAcaoFechar(new Runnable() {

                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    // Filter values for the report layout, keyed by the filter constants. Each
                    // multi-select becomes a comma-joined string, empty when nothing was selected,
                    // and here the grupo, coleta and destino codes are written without quotes.
                    Map<String, Object> var = new HashMap<String, Object>();
                    var.put(FILTRO_AGRUPAR_FILIAIS, Boolean.valueOf(getFiltroCheck(FILTRO_AGRUPAR_FILIAIS)));
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    buf.delete(0, buf.length());
                    if (filiais != null) {
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if (i < filiais.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_FILIAL, buf.toString());
                    buf.delete(0, buf.length());
                    if (convenio != null) {
                        for (int i = 0; i < convenio.length; i++) {
                            buf.append(convenio[i]);
                            if (i < convenio.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_CONVENIO, buf.toString());
                    buf.delete(0, buf.length());
                    if (grupos != null) {
                        for (int i = 0; i < grupos.length; i++) {
                            buf.append(grupos[i]);
                            if (i < grupos.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_GRUPO, buf.toString());
                    buf.delete(0, buf.length());
                    if (setor != null) {
                        for (int i = 0; i < setor.length; i++) {
                            buf.append(setor[i]);
                            if (i < setor.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_SETOR, buf.toString());
                    buf.delete(0, buf.length());
                    if (coletas != null) {
                        for (int i = 0; i < coletas.length; i++) {
                            buf.append(coletas[i]);
                            if (i < coletas.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_COLETA, buf.toString());
                    buf.delete(0, buf.length());
                    if (destinos != null) {
                        for (int i = 0; i < destinos.length; i++) {
                            buf.append(destinos[i]);
                            if (i < destinos.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_DESTINO, buf.toString());

                    // The report gets the grid model, the variable map and the same price decimals
                    // and rounding mode that were used in the SQL.
                    Relatorio rel = new Relatorio(modelo, var, ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    rel.setConfiguracao(rs.getString("rel_xml"));
                    
                    // Removes the per-filial group header unless the rows are split by filial,
                    // that is, unless more than one filial is selected and merging is off.
                    if (filiais == null || filiais.length <= 1 || Boolean.valueOf(getFiltroCheck(FILTRO_AGRUPAR_FILIAIS))) {
                        rel.removerBandaCabecalhoGrupo("BandaFilial");
                    }
                    
                    gerador.executar(rel);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            rs.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RelatorioAcumuladoConvenios");
            habilitaBotaoImprimir(true);
        }
        Conexao.fecharStatement(st);
        Conexao.fecharStatement(st2);
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Counts distinct requisitions for one result row and sums their discount and surcharge. The
     * filters are applied again on requisicao, with grupo codes bound as parameters. It returns a
     * map with keys quantidadeRequisicoes, valorDescontoRequisicao and valorAcrescimoRequisicao.
     */
    private HashMap<String, Double> quantidadeRequisicoes(Statement st, String filtro, String convenio, String[] coletas, String[] destinos, String[] setores, String[] filial) throws Exception {
        StringBuilder buf = new StringBuilder();
        buf.append("select ");
        // DISTINCT over filial, requisition code, discount and surcharge collapses the
        // one-row-per-exam join, so a requisition with five exams counts once and its discount is
        // added once.
        buf.append("distinct ");
        buf.append(" b.fil_codigo, ");
        buf.append(" b.req_codigo as quantidadeRequisicoes, ");
        buf.append(" b.req_vlrdesconto as valorDescontoRequisicao, ");
        buf.append(" b.req_vlracrescimo as valorAcrescimoRequisicao ");
        buf.append("from requisicao b ");
        // The exam join uses an inner join, so requisitions whose exams are all deleted are not
        // counted.
        buf.append("join examerequisicao c on b.fil_codigo = c.fil_codigo and b.req_codigo = c.req_codigo and c.exr_excluido = false ");
        // The setor and grupo joins are added only with their filters, because the conditions
        // further down refer to aliases d and g.
        if (setores != null) {
            buf.append("join examesetor d on c.fil_codigo = d.fil_codigo and c.exa_codigo = d.exa_codigo and d.ese_default = true ");
        }
        // Grupos are read straight from the screen's filter rather than passed in as a parameter.
        String[] grupos = getSelecionadosFiltro(FILTRO_GRUPO, 0);
        if (grupos != null) {
            buf.append("join examematgrupo g on c.fil_codigo = g.fil_codigo and c.exa_codigo = g.exa_codigo and c.mco_codigo = g.mco_codigo ");
        }
        // A null array falls back to filialPadrao; several codes give an IN list, and one code
        // gives an equality test.
        if (filial == null) {
            buf.append("where b.fil_codigo IN (").append(Variaveis.filialPadrao).append(")");
        } else if (filial.length > 1) {
            buf.append("where b.fil_codigo IN (");
            for (int i = 0; i < filial.length; i++) {
                buf.append(filial[i]);
                if (i < filial.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(") ");
        } else if (filial.length == 1) {
            buf.append("where b.fil_codigo = ").append(filial[0]);
        }
        // Dates here are written as MM/dd/yyyy, whereas the main query writes yyyy-MM-dd.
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
        // An empty or missing convênio code leaves the requisitions of every convênio in the
        // count.
        if (!Funcoes.textoVazio(convenio)) {
            buf.append(" and b.con_codigo = "); //Convênio...
            buf.append(convenio);
        }
        if (coletas != null) {
            buf.append(" and b.col_codigo in (");
            for (int i = 0; i < coletas.length; i++) {
                buf.append("'");
                buf.append(coletas[i]);
                buf.append("'");
                if (i < coletas.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }
        if (destinos != null) {
            buf.append(" and b.des_codigo in (");
            for (int i = 0; i < destinos.length; i++) {
                buf.append("'");
                buf.append(destinos[i]);
                buf.append("'");
                if (i < destinos.length - 1) {
                    buf.append(", ");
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
        if (grupos != null) {
            buf.append(" and g.grp_codigo in (");
            for (int i = 0; i < grupos.length; i++) {
                // Grupo codes become ? placeholders bound after preparing, in the same 1-based
                // order they are appended.
                buf.append("?");
                if (i < grupos.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }
        buf.append(" and b.req_excluida = false ");
        
        // The statement is prepared on the connection of the passed-in Statement and closed before
        // returning. The Statement itself is not used to run anything.
        PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
        for (int i = 0; grupos != null && i < grupos.length; i++) {
            ps.setString(i + 1, grupos[i]);
        }
        ResultSet rs = Conexao.executeQuery(ps);
        int retorno = 0;
        BigDecimal percentualDesconto = BigDecimal.ZERO;
        BigDecimal valorDesconto = BigDecimal.ZERO;
        BigDecimal valorAcrescimo = BigDecimal.ZERO;
        BigDecimal percentualAcrescimo = BigDecimal.ZERO;
        HashMap<String, Double> campos = new HashMap<String, Double>();
        // Each distinct row is one requisition. Its discount and surcharge are added to the
        // running sums.
        while (rs.next()) {
            retorno++;
            valorDesconto = valorDesconto.add(rs.getBigDecimal("valorDescontoRequisicao"));
            valorAcrescimo = valorAcrescimo.add(rs.getBigDecimal("valorAcrescimoRequisicao"));
        }
        if (percentualDesconto.compareTo(BigDecimal.ZERO) >0) {
            percentualDesconto = percentualDesconto.divide(new BigDecimal(retorno), ParametrosGerais.getArredondamentoPrecoExame()).setScale(percentualDesconto.scale());
        }
        if (percentualAcrescimo.compareTo(BigDecimal.ZERO) >0) {
            percentualAcrescimo = percentualAcrescimo.divide(new BigDecimal(retorno), ParametrosGerais.getArredondamentoPrecoExame()).setScale(percentualAcrescimo.scale());
        }
        // The count is stored as a Double, which is why the caller later casts
        // quantidadeRequisicoes to Double.
        campos.put("quantidadeRequisicoes", new Double(retorno));
        campos.put("valorAcrescimoRequisicao", valorAcrescimo.doubleValue());
        campos.put("valorDescontoRequisicao", valorDesconto.doubleValue());
        rs.close();
        ps.close();
        return campos;
    }

    /**
     * Long.parseLong drops the leading zero, giving 880400100. The same code selects the layout
     * row in relatoriosistema.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0880400100");
    }

    /**
     * Parsed the same way, giving 880400101 for the configurator.
     */
    private long getModuloConfigurar() {
        return Long.parseLong("0880400101");
    }

    /**
     * Running totals for one filial. The code is final and is the lookup key; the three sums only
     * grow through the soma methods.
     */
    private class QuantidadesFilial {

        private final Integer filial;
        private Integer quantidadeRequisicoes = 0;
        private Integer quantidadeExames = 0;
        private Double valorExames = 0.0;

        /**
         * Argument order is filial, requisitions, exams, value. The ArrayQuantidades methods pass
         * the new amount in its own slot and zero in the others.
         */
        public QuantidadesFilial(Integer filial, Integer quantidadeRequisicoes, Integer quantidadeExames, Double valorExames) {
            this.filial = filial;
            this.quantidadeExames = quantidadeExames;
            this.quantidadeRequisicoes = quantidadeRequisicoes;
            this.valorExames = valorExames;
        }

        /**
         * Each soma method adds to a boxed value by unboxing and reboxing.
         */
        public void somaRequisicoes(Integer qtde) {
            this.quantidadeRequisicoes += qtde;
        }

        public void somaExames(Integer qtde) {
            quantidadeExames += qtde;
        }

        public void somaValorExames(Double valor) {
            this.valorExames += valor;
        }

        public Integer getFilial() {
            return filial;
        }

        public Integer getQuantidadeExames() {
            return quantidadeExames;
        }

        public Integer getQuantidadeRequisicoes() {
            return quantidadeRequisicoes;
        }

        public Double getValorExames() {
            return valorExames;
        }

    }

    /**
     * List of per-filial totals with a linear lookup by code. Entries keep the order in which
     * filiais were first seen, and the rounding fix iterates in that order.
     */
    private class ArrayQuantidades {

        private final ArrayList<QuantidadesFilial> arrayQuantidades = new ArrayList<QuantidadesFilial>();

        public int size() {
            return this.arrayQuantidades.size();
        }

        /**
         * Returns null rather than throwing when the index is past the end.
         */
        public QuantidadesFilial get(int i) {
            if (i < arrayQuantidades.size()) {
                return arrayQuantidades.get(i);
            }
            return null;
        }

        public QuantidadesFilial buscaFilial(Integer filial) {
            for (int i = 0; i < arrayQuantidades.size(); i++) {
                // Codes are compared with intValue, so two different Integer objects with the same
                // code match.
                if (arrayQuantidades.get(i).getFilial().intValue() == filial.intValue()) {
                    return (arrayQuantidades.get(i));
                }
            }
            return null;
        }

        /**
         * The first amount for a filial creates its entry with the other sums at zero; later
         * amounts are added to that entry.
         */
        public void somaQuantidadeRequisicoes(Integer filial, Integer qtde) {
            QuantidadesFilial aux = buscaFilial(filial);
            if (aux == null) {
                arrayQuantidades.add(new QuantidadesFilial(filial, qtde, 0, 0.0));
            } else {
                aux.somaRequisicoes(qtde);
            }
        }

        public void somaQuantidadeExames(Integer filial, Integer qtde) {
            QuantidadesFilial aux = buscaFilial(filial);
            if (aux == null) {
                arrayQuantidades.add(new QuantidadesFilial(filial, 0, qtde, 0.0));
            } else {
                aux.somaExames(qtde);
            }
        }

        public void somaValorExames(Integer filial, Double valor) {
            QuantidadesFilial aux = buscaFilial(filial);
            if (aux == null) {
                arrayQuantidades.add(new QuantidadesFilial(filial, 0, 0, valor));
            } else {
                aux.somaValorExames(valor);
            }
        }

    }

}

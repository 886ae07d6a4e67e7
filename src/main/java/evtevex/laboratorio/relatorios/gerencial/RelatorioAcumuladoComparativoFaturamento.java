/*
 * Builds and shows a report that compares invoiced lab exams per convênio across two date periods
 * chosen by the user. The constructor sets up the filter panel and the field list, and
 * imprimirPressionado checks the dates and builds one SQL query. That query uses conditional
 * aggregation, so a single pass over the billed exam rows yields the totals for both periods. The
 * rows are copied into a ModeloGridTable and filled with filial data. The table is then handed to
 * Gerador, which renders it with an XML layout read from the database. Two private builders supply
 * the period predicate and the exam price function call that the query embeds.
 */
package evtevex.laboratorio.relatorios.gerencial;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.relatorios.util.RelatorioUtil;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Report screen built on FrmRelPadrao; it registers itself as its own report listener, so the base
 * class calls imprimirPressionado when the user asks to print.
 */
public class RelatorioAcumuladoComparativoFaturamento extends FrmRelPadrao {

    /**
     * The order of these labels matters: imprimirPressionado compares the chosen combo text
     * against ordem[1], ordem[2] and ordem[3] to pick the ORDER BY column, and any other choice,
     * index 0 included, sorts by convênio code.
     */
    private final String ordem[] = {"Código", "Razão Social", "Fantasia", "Valor"};
    /**
     * These keys name filter widgets in the base class and are also reused as parameter names in
     * the map passed to the report layout, so renaming one changes both.
     */
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_CONVENIO = "filtroConvenio";
    private final String FILTRO_COLETA = "filtroColeta";
    private final String FILTRO_DESTINO = "filtroDestino";
    private final String FILTRO_SETOR = "filtroSetor";
    private final String FILTRO_GRUPO = "filtroGrupo";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final String FILTRO_DATA_INICIAL2 = "filtroDataInicial2";
    private final String FILTRO_DATA_FINAL2 = "filtroDataFinal2";
    private final String FILTRO_ORDEM = "ordemRelatorio";
    /**
     * Static, so it is shared by every instance; each constructor call overwrites it with the same
     * list. It drives both the grid columns and which result columns are copied into each row.
     */
    protected static String[] campos;

    /**
     * Access code for this report. Long.parseLong drops the leading zero, so the value is
     * 880400500. The same value is later used as rel_codigo to look up the report layout.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0880400500");
    }

    /**
     * Code for the configuration module; like getModuloAcesso it is static, so it can be read
     * without an instance.
     */
    public static long getModuloConfigurar() {
        return Long.parseLong("0880400501");
    }

    public RelatorioAcumuladoComparativoFaturamento() {
        super();
        // The filial fields from Constantes.CAMPOS_FILIAL come first, followed by the convênio
        // fields and the paired per-period metrics. Each name must equal a column alias in the
        // query, or be one of the valorExames entries handled specially, for the row loop to fill
        // it.
        campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{
                    "codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio", "valorExames1",
                    "valorExames2", "valorMaterial1", "valorMaterial2", "valorCH1", "valorCH2", 
                    "valorTotalExames1", "valorTotalExames2", "quantidadeExames1", "quantidadeExames2",
                    "quantidadeRequisicoes1", "quantidadeRequisicoes2", "valorCH1Original", "valorCH2Original", "valorTotalCrescimento",
                    "valorCustoSimplesExameHistorico1", "valorCustoSimplesExameAtual1", "valorCustoSimplesExameHistorico2", "valorCustoSimplesExameAtual2"
                });
        montaBarraDescricao("Relatório comparativo de evolução de faturamento",
                "Listagem de quantidade de exames e requisições faturados, comparando dois períodos",
                "relatorios/rel_ger_analitico_comparativo_evolucao_fatura.jpg");
        this.adicionaRelatorioListener(this);
        // The filial lookup has no extra condition. Every other lookup below is limited to rows of
        // Variaveis.filialPadrao, so their choices always come from the default filial even when
        // other filiais are picked here.
        this.adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1,
                new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        this.adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});
        this.adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        this.adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"des_codigo", "des_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        this.adicionaItemFiltro(FILTRO_GRUPO, "Grupo", "grupo", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"grp_codigo", "grp_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        this.adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"set_codigo", "set_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        // Four date filters define the two periods. imprimirPressionado reads them by key, and
        // geraCondicaoPeriodo turns each pair into a SQL range.
        this.adicionaFiltroData(FILTRO_DATA_INICIAL, "1ª data Inicial:");
        this.adicionaFiltroData(FILTRO_DATA_FINAL, "1ª data final:");
        this.adicionaFiltroData(FILTRO_DATA_INICIAL2, "2ª data inicial:");
        this.adicionaFiltroData(FILTRO_DATA_FINAL2, "2ª data final:");
        // The combo starts at index 0, "Código", which matches no branch of the ORDER BY choice
        // and so sorts by convênio code.
        this.adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        this.setModuloConfigurar(this.getModuloConfigurar());
        this.setModuloAcesso(this.getModuloAcesso());
        this.setCamposConfigurador(campos);
    }

    /**
     * Validates the first period, then the order between the periods, then the second period. On
     * every rejection it shows a message and re-enables the print button before returning. On
     * success it builds and runs the query, fills the grid and opens a preview; there the button
     * is re-enabled only when the preview is closed.
     */
    public void imprimirPressionado() {
        if (Funcoes.verificaData(this.getFiltroData(FILTRO_DATA_INICIAL))
                && Funcoes.verificaData(this.getFiltroData(FILTRO_DATA_FINAL))
                && Funcoes.comparaData(this.getFiltroData(FILTRO_DATA_INICIAL), this.getFiltroData(FILTRO_DATA_FINAL)) <= 0) {
            // A first-period end that compares at or after the second-period start is rejected, so
            // the second period must begin after the first ends. This check runs before the
            // second-period dates are validated.
            if (Funcoes.comparaData(this.getFiltroData(FILTRO_DATA_FINAL), this.getFiltroData(FILTRO_DATA_INICIAL2)) >= 0) {
                Funcoes.mensagem(this, "Data inical do segundo período não pode ser menor ou igual a data final do primeiro perído!", Funcoes.MENSAGEM_ERRO);
                this.habilitaBotaoImprimir(true);
                return;
            }
            // The second period needs two valid dates, with the start not after the end; equal
            // dates give a one-day period.
            if (!Funcoes.verificaData(this.getFiltroData(FILTRO_DATA_INICIAL2))
                    || !Funcoes.verificaData(this.getFiltroData(FILTRO_DATA_FINAL2))
                    || Funcoes.comparaData(this.getFiltroData(FILTRO_DATA_INICIAL2), this.getFiltroData(FILTRO_DATA_FINAL2)) > 0) {
                Funcoes.mensagem(this, "Data do segundo período inválida para consulta", Funcoes.MENSAGEM_ERRO);
                this.habilitaBotaoImprimir(true);
                return;
            }
            // The wait cursor is set here and restored after the try/catch, which happens whether
            // the query succeeds or an exception is caught.
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Statement st = Conexao.getStatement();
            try {
                // -- período 1
                StringBuilder bufPeriodo1 = geraCondicaoPeriodo(FILTRO_DATA_INICIAL, FILTRO_DATA_FINAL, "fat");
                // -- período 2
                StringBuilder bufPeriodo2 = geraCondicaoPeriodo(FILTRO_DATA_INICIAL2, FILTRO_DATA_FINAL2, "fat2");
                // Both period expressions call the same database price function and differ only in
                // the invoice alias, so each sum prices exams with the matching period's invoice
                // columns.
                String bufValorExame1 = geraFuncaoCalculoExame("fat", "calculaprecototalexamerequisicao");
                String bufValorExame2 = geraFuncaoCalculoExame("fat2", "calculaprecototalexamerequisicao");
                // Each aggregate wraps its value in CASE on a period predicate. One scan of
                // faturaexamerequisicao therefore feeds both periods: a row outside a period adds
                // NULL to the counts, which COUNT ignores, and 0 to the sums.
                StringBuilder buf = new StringBuilder("select ");
                // Counts exam rows per period. The row loop later uses quantidadeExames1 to decide
                // which convênios appear at all.
                buf.append("count(case when ").append(bufPeriodo1).append(" then 1 else null end ").append(" ) as quantidadeExames1, ");
                buf.append("count(case when ").append(bufPeriodo2).append(" then 1 else null end ").append(" ) as quantidadeExames2, ");                
                // Computed exam price per period, summed from the database function; the row loop
                // rounds these two columns to two decimals before they reach the grid.
                buf.append("sum(case when ").append(bufPeriodo1).append(" then ").append(bufValorExame1).append(" else 0 end ").append(" ) as valorExames1, ");
                buf.append("sum(case when ").append(bufPeriodo2).append(" then ").append(bufValorExame2).append(" else 0 end ").append(" ) as valorExames2, ");                
                // Sums the stored row totals per period. valorTotalExames1 is also the column used
                // when the report is ordered by "Valor".
                buf.append("sum(case when ").append(bufPeriodo1).append(" then a.fer_total else 0 end ").append(" ) as valorTotalExames1, ");
                buf.append("sum(case when ").append(bufPeriodo2).append(" then a.fer_total else 0 end ").append(" ) as valorTotalExames2, ");                
                buf.append("sum(case when ").append(bufPeriodo1).append(" then a.fer_totalmateriais else 0 end ").append(" ) as valorMaterial1, ");
                buf.append("sum(case when ").append(bufPeriodo2).append(" then a.fer_totalmateriais else 0 end ").append(" ) as valorMaterial2, ");                                
                // The stored CH total (fer_totalch) is kept as valorCH1Original and
                // valorCH2Original. The CH recomputed by calculachexamerequisicao below goes into
                // valorCH1 and valorCH2, so the layout can show both.
                buf.append("sum(case when ").append(bufPeriodo1).append(" then a.fer_totalch else 0 end ").append(" ) as valorCH1Original, ");
                buf.append("sum(case when ").append(bufPeriodo2).append(" then a.fer_totalch else 0 end ").append(" ) as valorCH2Original, ");                
                buf.append("sum(case when ").append(bufPeriodo1).append(" then calculachexamerequisicao(fat.fil_codigo, fat.con_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo) else 0 end ").append(" ) as valorCH1, ");
                buf.append("sum(case when ").append(bufPeriodo2).append(" then calculachexamerequisicao(fat.fil_codigo, fat.con_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo) else 0 end ").append(" ) as valorCH2, ");                                
                // COUNT(DISTINCT ...) counts each requisition once per period, however many exams
                // it has; for example, three exams on one requisition give quantidadeExames1 = 3
                // but quantidadeRequisicoes1 = 1.
                buf.append("count(distinct case when ").append(bufPeriodo1).append(" then a.req_codigo else null end ").append(" ) as quantidadeRequisicoes1, ");
                buf.append("count(distinct case when ").append(bufPeriodo2).append(" then a.req_codigo else null end ").append(" ) as quantidadeRequisicoes2, ");                
                // Growth is the second-period total minus the first, built from two sums joined by
                // a minus sign; for example, 1500.00 in period 2 and 1200.00 in period 1 give
                // 300.00, and a drop gives a negative value.
                buf.append("sum(case when ").append(bufPeriodo2).append(" then a.fer_total else 0 end ").append(" ) - ");
                buf.append("sum(case when ").append(bufPeriodo1).append(" then a.fer_total else 0 end ").append(" ) as valorTotalCrescimento,  ");
                // The historical simple cost comes from the exam-requisition row (exr). The
                // current cost from examematcoleta (emc) follows, so both costs can be compared
                // per period.
                buf.append("sum(case when ").append(bufPeriodo1).append(" then exr.exr_custosimples else 0 end ").append(" ) as valorCustoSimplesExameHistorico1, "); // custo historical
                buf.append("sum(case when ").append(bufPeriodo2).append(" then exr.exr_custosimples else 0 end ").append(" ) as valorCustoSimplesExameHistorico2, "); // custo historical
                buf.append("sum(case when ").append(bufPeriodo1).append(" then emc.emc_custosimples else 0 end ").append(" ) as valorCustoSimplesExameAtual1, "); // custo atual
                buf.append("sum(case when ").append(bufPeriodo2).append(" then emc.emc_custosimples else 0 end ").append(" ) as valorCustoSimplesExameAtual2, "); // custo atual                
                buf.append("con.con_fantasia as fantasiaConvenio, ");
                buf.append("con.con_codigo as codigoConvenio, ");
                buf.append("con.con_razao as razaoSocialConvenio ");
                // Filial columns are selected only when none or one filial is chosen. The matching
                // GROUP BY branch further down uses the same test; the two must stay in step,
                // since every non-aggregated selected column has to be grouped.
                if (this.getSelecionadosFiltro(FILTRO_FILIAL, 0) == null
                        || this.getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                    buf.append(",").append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
                }
                // Each row of faturaexamerequisicao is one billed exam. All other tables are LEFT
                // JOINed, so a missing match leaves NULL columns instead of dropping the exam row.
                buf.append("FROM faturaexamerequisicao a ");
                // Cancelled invoices join as NULL, which makes fat.fat_dtemis NULL; the period
                // predicates are then not true, so such rows fall out of both CASE sums and the
                // WHERE clause. fat2 is joined on the same keys as fat, so both aliases resolve to
                // the same invoice row; they differ only in which period predicate uses them.
                buf.append("LEFT JOIN fatura fat ON a.fil_codigo = fat.fil_codigo AND a.fat_codigo = fat.fat_codigo AND fat.fat_datacancelamento is null ");
                buf.append("LEFT JOIN fatura fat2 ON a.fil_codigo = fat2.fil_codigo AND a.fat_codigo = fat2.fat_codigo AND fat2.fat_datacancelamento is null ");
                // The req_excluida = false test sits in the join, so rows tied to excluded
                // requisitions are kept but get NULL requisition columns. The coleta and destino
                // filters below compare those columns and so do not match such rows.
                buf.append("LEFT JOIN requisicao req ON a.fil_kodigo = req.fil_codigo AND a.req_codigo = req.req_codigo AND req.req_excluida = false ");
                buf.append("LEFT JOIN examerequisicao exr ON a.fil_kodigo = exr.fil_codigo AND a.req_codigo = exr.req_codigo AND a.exa_codigo = exr.exa_codigo and a.mco_codigo = exr.mco_codigo ");
                buf.append("LEFT JOIN faturarequisicao fre ON a.fil_kodigo = fre.fil_kodigo AND req.req_codigo = fre.req_codigo AND ");
                buf.append("          a.req_codigo = fre.req_codigo AND a.fat_codigo = fre.fat_codigo ");
                buf.append("LEFT JOIN examesetor exs ON a.fil_codigo = exs.fil_codigo AND a.exa_codigo = exs.exa_codigo AND exs.ese_default = true ");
                buf.append("LEFT JOIN convenios con ON ( a.fil_kodigo = con.fil_codigo AND fat.con_codigo = con.con_codigo ) OR ( a.fil_kodigo = con.fil_codigo ");
                buf.append("          AND fat2.con_codigo = con.con_codigo ) AND req.con_codigo = con.con_codigo ");
                buf.append("LEFT JOIN examematgrupo emg ON a.fil_codigo = emg.fil_codigo AND a.exa_codigo = emg.exa_codigo AND a.mco_codigo = emg.mco_codigo ");
                buf.append("LEFT JOIN exames exa ON a.fil_codigo = exa.fil_codigo AND a.exa_codfilho = exa.exa_codigo AND exs.exa_codigo = exa.exa_codigo ");
                buf.append("LEFT JOIN materialcoleta mco ON a.fil_codigo = mco.fil_codigo AND a.mco_codfilho = mco.mco_codigo AND emg.mco_codigo = mco.mco_codigo ");
                buf.append("LEFT JOIN setores setor ON a.fil_codigo = setor.fil_codigo AND exs.set_codigo = setor.set_codigo ");
                buf.append("LEFT JOIN destino des ON a.fil_codigo = des.fil_codigo AND req.des_codigo = des.des_codigo ");
                buf.append("LEFT JOIN coletas col ON a.fil_codigo = col.fil_codigo AND req.col_codigo = col.col_codigo ");
                buf.append("LEFT JOIN usuario cancel ON a.fil_codigo = cancel.fil_codigo AND fat.usr_codcancelamento = cancel.usr_codigo AND ");
                buf.append("          fat2.usr_codcancelamento = cancel.usr_codigo ");
                buf.append("LEFT JOIN usuario usr ON a.fil_codigo = usr.fil_codigo AND fat.usr_codigo = usr.usr_codigo AND fat2.usr_codigo = usr.usr_codigo ");
                buf.append("LEFT JOIN usuario comissao ON a.fil_codigo = comissao.fil_codigo AND fat.usr_codcomissao = comissao.usr_codigo AND ");
                buf.append("          fat2.usr_codcomissao = comissao.usr_codigo ");
                // The emc join supplies the current simple cost summed into
                // valorCustoSimplesExameAtual1 and valorCustoSimplesExameAtual2.
                buf.append("LEFT JOIN examematcoleta emc on a.fil_codigo = emc.fil_codigo and a.exa_codigo = emc.exa_codigo and a.mco_codigo = emc.mco_codigo ");
                // These joins feed the filial, cidade and bairro columns that are selected only in
                // the single-filial case.
                buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");                
                StringBuilder bufWhere = new StringBuilder();
                // With no filial selected, the query is limited to the default filial. This
                // replaced array is also what later fills the filial report parameter.
                String filiais[] = this.getSelecionadosFiltro(FILTRO_FILIAL, 0);
                if (filiais == null) {
                    filiais = new String[]{Variaveis.filialPadrao};
                }
                // Codes are inserted as given, comma separated: selecting 1 and 3 yields "where
                // a.fil_kodigo in (1, 3) ".
                bufWhere.append(" where a.fil_kodigo in (");
                for (int i = 0; i < filiais.length; i++) {
                    bufWhere.append(filiais[i]);
                    if (i < filiais.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(") ");
                // Each optional filter adds an "and ... in (...)" clause only when its selection
                // is not null. Convênio and setor codes are written unquoted, while grupo, coleta
                // and destino codes are wrapped in single quotes.
                String convenio[] = this.getSelecionadosFiltro(FILTRO_CONVENIO, 0);
                if (convenio != null) {
                    bufWhere.append(" and fre.con_codigo in (");
                    for (int i = 0; i < convenio.length; i++) {
                        bufWhere.append(convenio[i]);
                        if (i < convenio.length - 1) {
                            bufWhere.append(", ");
                        }
                    }
                    bufWhere.append(")");
                }
                String grupos[] = this.getSelecionadosFiltro(FILTRO_GRUPO, 0);
                if (grupos != null) {
                    // Quoted list: grupos {"A","B"} becomes " and emg.grp_codigo in ('A', 'B')".
                    bufWhere.append(" and emg.grp_codigo in (");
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
                String coletas[] = this.getSelecionadosFiltro(FILTRO_COLETA, 0);
                if (coletas != null) {
                    bufWhere.append(" and req.col_codigo in (");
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
                String destinos[] = this.getSelecionadosFiltro(FILTRO_DESTINO, 0);
                if (destinos != null) {
                    bufWhere.append(" and req.des_codigo in (");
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
                // The setor filter applies to setor.set_codigo, which is reached through the
                // default examesetor link joined as exs.
                String setor[] = this.getSelecionadosFiltro(FILTRO_SETOR, 0);
                if (setor != null) {
                    bufWhere.append(" and setor.set_codigo in (");
                    for (int i = 0; i < setor.length; i++) {
                        bufWhere.append(setor[i]);
                        if (i < setor.length - 1) {
                            bufWhere.append(", ");
                        }
                    }
                    bufWhere.append(")");
                }
                // Keeps only rows that fall in at least one of the two periods, so rows outside
                // both never reach the aggregates.
                bufWhere.append(" and ( ").append(bufPeriodo1).append(" or ").append(bufPeriodo2).append(" )");
                buf.append(bufWhere.toString());
                buf.append(" group by ");
                // Must select exactly the same filial columns as the SELECT branch above under the
                // same condition; the convênio columns are always grouped, giving one result row
                // per convênio (and filial).
                if (this.getSelecionadosFiltro(FILTRO_FILIAL, 0) == null
                        || this.getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                    buf.append("filial.fil_codigo, ");
                    buf.append("filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, ");
                    buf.append("filial.fil_complemento, filial.fil_cep, filial.fil_fone, ");
                    buf.append("filial.fil_fax, filial.fil_razaosocial, cidadefilial.cid_codigo, ");
                    buf.append("cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, ");
                    buf.append("bairrofilial.bai_descricao, filial.fil_cnes, ");
                }
                buf.append("con.con_fantasia, con.con_codigo, con.con_razao ");
                // The sort column is picked by comparing the combo text with the ordem labels.
                // "Valor" sorts by the select alias, not a table column.
                buf.append(" order by ");
                if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                    buf.append("con.con_razao");
                } else {
                    if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
                        buf.append("con.con_fantasia");
                    } else {
                        if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[3])) {
                            // Sorts by the first-period billed total, referenced by its select
                            // alias.
                            buf.append("valorTotalExames1");
                        } else {
                            buf.append("con.con_codigo ");
                        }
                    }
                }
                // The first rs.next() both tests for an empty result and moves to the first row,
                // so the do/while below processes that row before advancing.
                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    ModeloGridTable modelo = new ModeloGridTable(campos);
                    do {
                        // Only convênios with at least one exam in the first period become rows;
                        // one billed only in the second period is left out of the report.
                        if (rs.getInt("quantidadeExames1") > 0){
                            Object[] o = new Object[campos.length];
                            // Fills the row in campos order. The two computed price columns are
                            // rounded; any other field is copied only if
                            // RelatorioUtil.possuiColuna finds it in the result, so fields without
                            // a matching alias stay null for now.
                            for (int i = 0; i < campos.length; i++) {
                                if (campos[i].equals("valorExames1")) {
                                    o[i] = getValorExame(rs.getBigDecimal("valorExames1"));
                                } else if (campos[i].equals("valorExames2")) {
                                    o[i] = getValorExame(rs.getBigDecimal("valorExames2"));
                                } else if (RelatorioUtil.possuiColuna(rs, campos[i]) > -1) {
                                    o[i] = rs.getObject(campos[i]);
                                }
                            }
                            modelo.addLine(o);
                        }
                    } while (rs.next());
                    // The result can have rows while the grid stays empty, when every row had zero
                    // first-period exams, so this second "no data" check is needed.
                    if (modelo.getRowCount() > 0) {
                        // Filial data for the header comes from the default filial unless exactly
                        // one filial was chosen. With several chosen, the default filial is still
                        // used.
                        String codigoFilial = Variaveis.filialPadrao;
                        if (this.getSelecionadosFiltro(FILTRO_FILIAL, 0) != null
                                && this.getSelecionadosFiltro(FILTRO_FILIAL, 0).length == 1) {
                            codigoFilial = this.getSelecionadosFiltro(FILTRO_FILIAL, 0)[0];
                        }         
                        // Uses the same statement st as the main query; the filial lookup runs
                        // before buf is reused below.
                        Registro regFilial = RelatorioUtil.pegaDadosFilial(st, codigoFilial);
                        RelatorioUtil.preencheDadosFilial(regFilial, modelo);                        
                        buf.delete(0, buf.length());
                        // The report layout is stored as XML in relatoriosistema, keyed by the
                        // access code (880400500). If no row exists, nothing is shown and only the
                        // print button is re-enabled.
                        buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                        buf.append(this.getModuloAcesso());
                        rs = Conexao.executeQuery(st, buf.toString());
                        if (rs.next()) {
                            // The printer name comes from local parameters. Preview opens at 50%
                            // zoom inside panelCentro.
                            Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                            gerador.setPai(this.panelCentro);
                            gerador.setPreVisualizar(true);
                            gerador.setZoomPreVisualizar(0.5f);
                            // Runs when the preview is closed: it clears the panel and re-enables
                            // printing, which is the only place the button comes back after a
                            // successful run.
                            gerador.setAcaoFechar(new Runnable() {
                                public void run() {
                                    RelatorioAcumuladoComparativoFaturamento.this.panelCentro.removeAll();
                                    RelatorioAcumuladoComparativoFaturamento.this.panelCentro.repaint();
                                    RelatorioAcumuladoComparativoFaturamento.this.habilitaBotaoImprimir(true);
                                }
                            });
                            // Filter values are passed to the layout under the same keys as the
                            // filter widgets. Each list is joined with ", " and without quotes,
                            // and an unused filter yields an empty string.
                            Map<String,Object> parametros = new HashMap<>();
                            parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                            parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                            parametros.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                            parametros.put(FILTRO_DATA_INICIAL2, getFiltroData(FILTRO_DATA_INICIAL2));
                            parametros.put(FILTRO_DATA_FINAL2, getFiltroData(FILTRO_DATA_FINAL2));                            
                            buf.delete(0, buf.length());
                            // filiais is never null here, because it was replaced by the default
                            // filial earlier, so this parameter always holds at least one code.
                            if (filiais != null) {
                                for (int i = 0; i < filiais.length; i++) {
                                    buf.append(filiais[i]);
                                    if (i < filiais.length - 1) {
                                        buf.append(", ");
                                    }
                                }
                            }
                            parametros.put(FILTRO_FILIAL, buf.toString());
                            buf.delete(0, buf.length());
                            if (convenio != null) {
                                for (int i = 0; i < convenio.length; i++) {
                                    buf.append(convenio[i]);
                                    if (i < convenio.length - 1) {
                                        buf.append(", ");
                                    }
                                }
                            }
                            parametros.put(FILTRO_CONVENIO, buf.toString());
                            buf.delete(0, buf.length());
                            if (grupos != null) {
                                for (int i = 0; i < grupos.length; i++) {
                                    buf.append(grupos[i]);
                                    if (i < grupos.length - 1) {
                                        buf.append(", ");
                                    }
                                }
                            }
                            parametros.put(FILTRO_GRUPO, buf.toString());
                            buf.delete(0, buf.length());
                            if (setor != null) {
                                for (int i = 0; i < setor.length; i++) {
                                    buf.append(setor[i]);
                                    if (i < setor.length - 1) {
                                        buf.append(", ");
                                    }
                                }
                            }
                            parametros.put(FILTRO_SETOR, buf.toString());
                            buf.delete(0, buf.length());
                            if (coletas != null) {
                                for (int i = 0; i < coletas.length; i++) {
                                    buf.append(coletas[i]);
                                    if (i < coletas.length - 1) {
                                        buf.append(", ");
                                    }
                                }
                            }
                            parametros.put(FILTRO_COLETA, buf.toString());
                            buf.delete(0, buf.length());
                            if (destinos != null) {
                                for (int i = 0; i < destinos.length; i++) {
                                    buf.append(destinos[i]);
                                    if (i < destinos.length - 1) {
                                        buf.append(", ");
                                    }
                                }
                            }                            
                            parametros.put(FILTRO_DESTINO, buf.toString());
                            // Renders the grid with the layout XML and the parameter map.
                            // revalidate then lets panelCentro lay out the preview that Gerador
                            // added as its child.
                            gerador.executar(rs.getString("rel_xml"), modelo, parametros);
                            this.panelCentro.revalidate();
                        } else {
                            this.habilitaBotaoImprimir(true);
                        }
                    } else {
                        Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                        this.habilitaBotaoImprimir(true);
                    }
                } else {
                    // Reached when the query returns no rows at all, for example when no invoice
                    // in either period matches the filters.
                    Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                    this.habilitaBotaoImprimir(true);
                }
                // By this point rs may be the layout result set from the second query instead of
                // the report rows.
                rs.close();
            } catch (Exception ex) {
                // Any failure in building, running or rendering, including SQL errors, is shown
                // through ErrorLogger and re-enables the print button.
                ex.printStackTrace();
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RelatorioAcumuladoComparativoFaturamento");
                this.habilitaBotaoImprimir(true);
            }
            // Runs after both normal completion and a caught exception, so the statement is closed
            // on both paths.
            Conexao.fecharStatement(st);
            this.setCursor(Cursor.getDefaultCursor());
        } else {
            Funcoes.mensagem(this, "Data do primeiro período inválida para consulta", Funcoes.MENSAGEM_ERRO);
            this.habilitaBotaoImprimir(true);
        }
    }

    /**
     * Builds the date range for one invoice alias as " (fat.fat_dtemis >= 'MM/dd/yyyy' and
     * fat.fat_dtemis <= 'MM/dd/yyyy' )". imprimirPressionado validates both dates before calling
     * this, so both parts are appended and the parentheses pair up.
     */
    private StringBuilder geraCondicaoPeriodo(String filtroDataInicial, String filtroDataFinal, String tabelaRelacionada) {
        StringBuilder bufPeriodo = new StringBuilder();
        // Dates are written in MM/dd/yyyy form inside quotes. The database must read that text as
        // month/day/year for the comparison to be correct.
        if (Funcoes.verificaData(this.getFiltroData(filtroDataInicial))) {
            bufPeriodo.append(" (").append(tabelaRelacionada).append(".fat_dtemis >= '");
            bufPeriodo.append(Funcoes.formataData("MM/dd/yyyy", this.getFiltroData(filtroDataInicial)));
            bufPeriodo.append("'");
        }
        // The closing parenthesis is added only in this branch, together with the end date.
        if (Funcoes.verificaData(this.getFiltroData(filtroDataFinal))) {
            bufPeriodo.append(" and ").append(tabelaRelacionada).append(".fat_dtemis <= '");
            bufPeriodo.append(Funcoes.formataData("MM/dd/yyyy", this.getFiltroData(filtroDataFinal)));
            bufPeriodo.append("' )");
        }
        return bufPeriodo;
    }

    /**
     * Returns SQL text that calls the named database function with the invoice alias's filial and
     * convênio. The arguments are positional and must match the function's parameter order: the
     * keys, three fixed flags, exam-requisition and convênio columns, then the price decimals, the
     * rounding mode and the methodology flag from ParametrosGerais. The rounding mode is sent as
     * the enum's ordinal, so reordering that enum's constants changes the value the function
     * receives.
     */
    private String geraFuncaoCalculoExame(String tabelaRelacionada, String funcao) {
        return new String(funcao.concat("(").concat(tabelaRelacionada).concat(".fil_codigo, ").concat(tabelaRelacionada).concat(".con_codigo, ")
                .concat(
                        "a.req_codigo, a.exa_codigo, a.mco_codigo, false, true, true, "
                        + "exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, "
                        + "exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, "
                        + "exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, "
                        + "con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, "
                        + "con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, "
                        + "con.con_descontouco, con.con_valorch, ")
                .concat(ParametrosGerais.getCasasPrecoExame() + "").concat(", ")
                .concat(ParametrosGerais.getArredondamentoPrecoExame().ordinal() + "").concat(", ")
                .concat(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").concat(", exr.met_codigo")
                .concat(")"));
    }

    /**
     * Produces the same text as geraFuncaoCalculoExame for the same arguments; only the method
     * name differs.
     */
    private String geraFuncaoCalculoTotalExame(String tabelaRelacionada, String funcao) {
        return new String(funcao.concat("(").concat(tabelaRelacionada).concat(".fil_codigo, ").concat(tabelaRelacionada).concat(".con_codigo, ")
                .concat(
                        "a.req_codigo, a.exa_codigo, a.mco_codigo, false, true, true, "
                        + "exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, "
                        + "exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, "
                        + "exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, "
                        + "con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, "
                        + "con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, "
                        + "con.con_descontouco, con.con_valorch, ")
                .concat(ParametrosGerais.getCasasPrecoExame() + "").concat(", ")
                .concat(ParametrosGerais.getArredondamentoPrecoExame().ordinal() + "").concat(", ")
                .concat(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").concat(", exr.met_codigo")                
                .concat(")"));
    }

    /**
     * Adds the value to zero and sets scale 2 with HALF_UP, so 12.345 becomes 12.35 and 12.344
     * becomes 12.34. A null value makes BigDecimal.add throw NullPointerException, which the catch
     * in imprimirPressionado reports.
     */
    private BigDecimal getValorExame(BigDecimal valor) {
        BigDecimal valorExame = new BigDecimal(0);
        return valorExame.add(valor)
                .setScale(2, RoundingMode.HALF_UP);
    }
}

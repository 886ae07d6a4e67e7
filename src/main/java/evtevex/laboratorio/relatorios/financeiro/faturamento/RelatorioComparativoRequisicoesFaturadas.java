/*
 * Builds and previews a per-convenio report comparing how many exams and requisitions exist with
 * how many of them appear on invoices that are not cancelled. The constructor declares the filters
 * and registers the form as its own print listener. imprimirPressionado checks the date/hour pairs
 * and builds one aggregate SQL query from the selected filters. It copies each result row into a
 * ModeloGridTable, attaches filial data, then loads the layout XML stored under the access module
 * code and passes layout, rows and a filter summary to Gerador. Every path that does not open a
 * preview re-enables the print button itself; after a preview, the preview's close action does it.
 */
package evtevex.laboratorio.relatorios.financeiro.faturamento;

import evtevex.comum.Conexao;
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
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Relatório de comparativo de requisições faturadas.
 */
public class RelatorioComparativoRequisicoesFaturadas extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * These keys identify each filter in the base form and are also used as the parameter names
     * handed to the report generator, so renaming one also renames the parameter the layout
     * receives.
     */
    private static final String FILTRO_FILIAL = "filtroFilial";
    private static final String FILTRO_CONVENIO = "filtroConvenio";
    private static final String FILTRO_COLETA = "filtroColeta";
    private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private static final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private static final String FILTRO_SITUACAO = "filtroSituacao";
    private static final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
    private static final String FILTRO_HORA_FINAL = "filtroHoraFinal";
    private static final String FILTRO_INTERVALO_HORA = "filtroIntervaloHora";

    /**
     * Column names shared by the grid model and the configurator: filial columns first, then
     * convenio and count columns. The non-filial names must match the select aliases because row
     * values are read from the result set by these names.
     */
    private static String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{"codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio", "quantidadeExames", "quantidadeRequisicoes", "quantidadeExamesFaturados", "quantidadeRequisicoesFaturadas"});

    /**
     * Declares the filters in display order. The convenio, coleta and situacao lookups are
     * restricted with Variaveis.filialPadrao as read at construction time, so they list that
     * filial's rows whatever is later picked in the filial filter.
     */
    public RelatorioComparativoRequisicoesFaturadas() {

        super();

        montaBarraDescricao("Relatório de comparativo de requisições faturadas", "Acumulados de exames e requisições faturados/pendentes", "relatorios/rel_comparativo_faturada.jpg");

        // Registers this form as the listener, so imprimirPressionado is the handler that runs the
        // report.
        adicionaRelatorioListener(this);

        // Each lookup filter gives a table, an optional where clause, the columns to show with
        // headers and widths; column 0 holds the code that getSelecionadosFiltro(..., 0) returns
        // later.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_SITUACAO, "Situação", "situacao", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"sit_codigo", "sit_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora inicial:");
        adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora final:");
        // This check switches the date and hour filters between one combined timestamp per bound
        // and independent date and hour ranges; see the where clause in imprimirPressionado.
        adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de Hora", false);

        // getModuloAcesso is also the rel_codigo used later to load the layout XML.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    /**
     * Validation runs before the wait cursor is set and the statement is obtained, so its early
     * returns have nothing to restore or close.
     */
    @Override
    public void imprimirPressionado() {

        // With intervalo de hora checked, date and hour form one timestamp per bound, so each
        // bound needs both or neither. For example, a filled data inicial with an empty hora
        // inicial stops here with a warning. Print is re-enabled before each return so the user
        // can correct the filter and retry.
        if (getFiltroCheck(FILTRO_INTERVALO_HORA)) {
            if (!getFiltroData(FILTRO_DATA_INICIAL).isEmpty() && getFiltroHora(FILTRO_HORA_INICIAL).isEmpty()) {
                Funcoes.mensagem(this, "O filtro de HORA INICIAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            } else if (getFiltroData(FILTRO_DATA_INICIAL).isEmpty() && !getFiltroHora(FILTRO_HORA_INICIAL).isEmpty()) {
                Funcoes.mensagem(this, "O filtro de DATA INICIAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }
            // The final bound is checked independently of the initial one, so a range given by
            // only the initial date and hour passes and stays open-ended.
            if (!getFiltroData(FILTRO_DATA_FINAL).isEmpty() && getFiltroHora(FILTRO_HORA_FINAL).isEmpty()) {
                Funcoes.mensagem(this, "O filtro de HORA FINAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            } else if (getFiltroData(FILTRO_DATA_FINAL).isEmpty() && !getFiltroHora(FILTRO_HORA_FINAL).isEmpty()) {
                Funcoes.mensagem(this, "O filtro de DATA FINAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }
        }

        // The cursor and the statement are released after the try/catch, so they are restored
        // whether the query succeeds or throws.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Statement st = Conexao.getStatement();
        try {
            StringBuilder buf = new StringBuilder();
            // Exams are counted by filial, requisition and exam code, where the exam code is
            // replaced by its grouping code: first the per-convenio grouping (agr), then the
            // convenio-independent one (agr2), then the exam itself. Exams 5 and 6 both grouped
            // into 99 on requisition 10 of filial 1 give the single key "1-10-99", so the group
            // counts once.
            buf.append("select count(distinct (a.fil_codigo||'-'||req.req_codigo||'-'||(case ");
            buf.append(" when agr.exa_kodigo is not null then agr.exa_kodigo");
            buf.append(" else (case when agr2.exa_kodigo is not null then agr2.exa_kodigo");
            buf.append(" else a.exa_codigo end) end))) as quantidadeExames, ");
            // Requisitions are counted as distinct filial-requisition keys, so a requisition with
            // several exams counts once within its convenio group.
            buf.append("       count(distinct req.fil_codigo||'-'||req.req_codigo ) as quantidadeRequisicoes, ");
            // When the left join to faturaexamerequisicao finds no row, fer columns are null, the
            // concatenation yields null and count(distinct) skips it, so unbilled exams add
            // nothing to the two billed counts.
            buf.append("       count(distinct a.fil_codigo||'-'||req.req_codigo||'-'||fer.exa_codfilho) as quantidadeExamesFaturados, ");
            buf.append("       count(distinct a.fil_codigo||'-'||fer.req_codigo ) as quantidadeRequisicoesFaturadas, ");
            buf.append("       con.con_codigo as codigoConvenio, ");
            buf.append("       con.con_razao as razaoSocialConvenio, ");
            buf.append("       con.con_fantasia as fantasiaConvenio ");
            // One row per exam on a requisition. The left joins to exames, examesetor,
            // materialcoleta, examematcoleta and situacao can repeat rows, but every output is
            // either a count(distinct) or a grouped convenio column, so repeats do not inflate the
            // counts.
            buf.append("from examerequisicao a ");
            buf.append("     join requisicao req on a.fil_codigo = req.fil_codigo");
            buf.append("          and a.req_codigo = req.req_codigo");
            buf.append("     left join exames exa on a.fil_codigo = exa.fil_codigo ");
            buf.append("     and a.exa_codigo = exa.exa_codigo ");
            buf.append("     left join examesetor ese on exa.fil_codigo = ese.fil_codigo ");
            buf.append("          and exa.exa_codigo = ese.exa_codigo ");
            buf.append("          and ese.ese_default ");
            buf.append("     left join materialcoleta mco on a.fil_codigo = mco.fil_codigo ");
            buf.append("          and a.mco_codigo= mco.mco_codigo ");
            buf.append("     left join examematcoleta emc on a.fil_codigo = emc.fil_codigo ");
            buf.append("          and a.exa_codigo = emc.exa_codigo ");
            buf.append("          and a.mco_codigo = emc.mco_codigo ");
            buf.append("     left join convenios con  on req.fil_codigo  = con.fil_codigo ");
            buf.append("          and req.con_codigo   = con.con_codigo ");
            buf.append("  left join situacao sit on req.fil_codigo = sit.fil_codigo and req.sit_codigo = sit.sit_codigo ");
            // This inner join, together with the usr_codmaterial not-null condition in the where
            // clause, keeps only exams whose material user exists in usuario.
            buf.append("  join usuario usr on a.usr_codmaterial = usr.usr_codigo ");
            // An invoiced-exam row joins only when the correlated count finds a non-cancelled
            // invoice of the requisition's convenio. Exams on cancelled invoices, or on invoices
            // of another convenio, therefore count as pending.
            buf.append("  left join faturaexamerequisicao fer on a.fil_codigo = fer.fil_kodigo  and a.exa_codigo = fer.exa_codigo and a.req_codigo = fer.req_codigo ");
            buf.append("                                      and (select count(fat.fat_codigo) from fatura fat where fer.fil_codigo = fat.fil_codigo and fer.fat_codigo = fat.fat_codigo and fat.fat_datacancelamento is null and fat.con_codigo = req.con_codigo ) > 0 ");
            buf.append("  left join faturarequisicao      fre on fer.fil_kodigo = fre.fil_kodigo and fer.fil_codigo = fre.fil_codigo and fer.req_codigo = fre.req_codigo and req.con_codigo = fre.con_codigo and fer.fat_codigo = fre.fat_codigo ");
            buf.append("                                      and (select count(fat.fat_codigo) from fatura fat where fre.fil_codigo = fat.fil_codigo and fre.fat_codigo = fat.fat_codigo and fat.fat_datacancelamento is null and fat.con_codigo = fre.con_codigo) > 0 ");
            buf.append("  left join fatura fat on fre.fil_codigo = fat.fil_codigo  and  fre.fat_codigo = fat.fat_codigo and fat.fat_datacancelamento is null and con.con_codigo = fat.con_codigo ");
            // aec matches a type F grouping for this exam, material and convenio; aec2 matches a
            // type F grouping flagged aec_ignorarconvenio for the same exam and material, whatever
            // the convenio.
            buf.append("     left join agrupaexameconvenio aec  on a.fil_codigo  = aec.fil_codigo ");
            buf.append("          and a.exa_codigo = aec.exa_codigo ");
            buf.append("          and a.mco_codigo = aec.mco_codigo ");
            buf.append("          and con.con_codigo  = aec.con_codigo ");
            buf.append("          and aec.aec_tipo = '").append("F").append("' ");
            buf.append("     left join agrupaexameconvenio aec2 on a.fil_codigo  = aec2.fil_codigo ");
            buf.append("          and a.exa_codigo  = aec2.exa_codigo ");
            buf.append("          and a.mco_codigo  = aec2.mco_codigo ");
            buf.append("          and aec2.aec_ignorarconvenio ");
            buf.append("          and aec2.aec_tipo = '").append("F").append("' ");
            // agr brings the grouping code of the convenio-specific match found through aec.
            buf.append("     left join exameagrupaexameconvenio agr  on aec.fil_codigo  = agr.fil_codigo ");
            buf.append("          and aec.exa_codigo = agr.exa_codigo ");
            buf.append("          and aec.mco_codigo = agr.mco_codigo ");
            buf.append("          and aec.con_codigo = agr.con_codigo ");
            buf.append("          and agr.aec_tipo = '").append("F").append("' ");
            // agr2 joins only when agr found nothing (agr.fil_codigo IS NULL). This is how the
            // convenio-specific grouping takes precedence over the convenio-independent one in the
            // exam count.
            buf.append("     left join exameagrupaexameconvenio agr2 on aec2.fil_codigo = agr2.fil_codigo ");
            buf.append("          and aec2.exa_codigo = agr2.exa_codigo ");
            buf.append("          and aec2.mco_codigo = agr2.mco_codigo ");
            buf.append("          and aec2.con_codigo = agr2.con_codigo ");
            buf.append("          and agr.fil_codigo IS NULL ");
            buf.append("          and agr2.aec_tipo = '").append("F").append("' ");

            StringBuilder bufWhere = new StringBuilder();
            // With no filial selected, the default filial is used. The in list is therefore never
            // empty, and filiais is non-null from here on.
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            if (filiais == null) {
                filiais = new String[]{Variaveis.filialPadrao};
            }
            // Codes are appended without quotes, as numeric literals; selecting 1 and 3 gives "
            // where a.fil_codigo in (1, 3) ".
            bufWhere.append(" where a.fil_codigo in (");
            for (int i = 0; i < filiais.length; i++) {
                bufWhere.append(filiais[i]);
                if (i < filiais.length - 1) {
                    bufWhere.append(", ");
                }
            }
            bufWhere.append(") ");

            // A null selection means no convenio restriction; the same holds for coleta and
            // situacao below.
            String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            if (convenio != null) {
                bufWhere.append(" and req.con_codigo in (");
                for (int i = 0; i < convenio.length; i++) {
                    bufWhere.append(convenio[i]);
                    if (i < convenio.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            // Each coleta code passes through StringUtil.textoDBEscape before going into the in
            // list.
            String[] coletas = getSelecionadosFiltro(FILTRO_COLETA, 0);
            if (coletas != null) {
                bufWhere.append(" and req.col_codigo in (");
                for (int i = 0; i < coletas.length; i++) {
                    bufWhere.append(StringUtil.textoDBEscape(coletas[i]));
                    if (i < coletas.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            // The condition is on sit.sit_codigo from a left join. A requisition with no matching
            // situacao row has a null code and is excluded once any situation is selected.
            String[] situacao = getSelecionadosFiltro(FILTRO_SITUACAO, 0);
            if (situacao != null) {
                bufWhere.append(" and sit.sit_codigo in (");
                for (int i = 0; i < situacao.length; i++) {
                    bufWhere.append(situacao[i]);
                    if (i < situacao.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            // A bound made of date and hour becomes one literal in yyyy-MM-dd HH:mm form, compared
            // with req_dtfatura plus req_horafatura. A start of some day at 08:30 excludes that
            // day's earlier billings but keeps every hour of later days. A bound whose date or
            // hour fails verificaData or verificaHora is left open.
            if (getFiltroCheck(FILTRO_INTERVALO_HORA)) {
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)) && Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
                    bufWhere.append(" and (req.req_dtfatura + req.req_horafatura) >= '");
                    bufWhere.append(Funcoes.formataData("yyyy-MM-dd HH:mm", getFiltroData(FILTRO_DATA_INICIAL) + " " + getFiltroHora(FILTRO_HORA_INICIAL)));
                    bufWhere.append("'");
                }

                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)) && Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
                    bufWhere.append(" and (req.req_dtfatura + req.req_horafatura ) <= '");
                    bufWhere.append(Funcoes.formataData("yyyy-MM-dd HH:mm", getFiltroData(FILTRO_DATA_FINAL) + " " + getFiltroHora(FILTRO_HORA_FINAL)));
                    bufWhere.append("'");
                }
            } else {
                // Without the check, dates are compared after casting req_dtfatura to date, using
                // MM/dd/yyyy literals. Hours filter req_horafatura separately, so 08:00 to 12:00
                // keeps only morning billings on every day of the range.
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                    bufWhere.append(" and cast(req.req_dtfatura as date) >= '");
                    bufWhere.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
                    bufWhere.append("'");
                }

                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                    bufWhere.append(" and cast(req.req_dtfatura as date) <= '");
                    bufWhere.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
                    bufWhere.append("'");
                }

                if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
                    bufWhere.append(" and req_horafatura >= '");
                    bufWhere.append(getFiltroHora(FILTRO_HORA_INICIAL));
                    bufWhere.append("'");
                }

                if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
                    bufWhere.append(" and req_horafatura <= '");
                    bufWhere.append(getFiltroHora(FILTRO_HORA_FINAL));
                    bufWhere.append("'");
                }
            }

            // Deleted requisitions and exams are dropped. exr_naofaturar is tested with an
            // explicit is null because "<> true" alone is unknown for null and would drop exams
            // with no flag set.
            bufWhere.append(" and req.req_excluida = false and a.exr_excluido = false ");
            bufWhere.append(" and (a.exr_naofaturar <> true or a.exr_naofaturar is null) ");
            bufWhere.append(" and a.usr_codmaterial IS NOT NULL ");
            buf.append(bufWhere.toString());

            // The same column list feeds group by and order by, so rows come out sorted by
            // fantasia, razão social and code. The convenio columns in the select must stay in
            // this list.
            StringBuilder bufGroupOrder = new StringBuilder();
            bufGroupOrder.append(" con.con_fantasia");
            bufGroupOrder.append(", con.con_razao");
            bufGroupOrder.append(", con.con_codigo");
            buf.append(" group by ").append(bufGroupOrder.toString());
            buf.append(" order by ").append(bufGroupOrder.toString());
            
            // The first next() detects an empty result. The do/while then starts from the row
            // already fetched, so the first row is not skipped.
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do {
                    // Filial columns are left null in each row and are filled afterwards through
                    // RelatorioUtil.preencheDadosFilial. The two billed counts are read with
                    // getInt and reach the model as Integer; the other columns keep the type
                    // getObject returns.
                    Object o[] = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        if (!ArraysUtil.contem(Constantes.CAMPOS_FILIAL, campos[i])) {
                            if (campos[i].equalsIgnoreCase("quantidadeRequisicoesFaturadas")) {
                                o[i] = rs.getInt("quantidadeRequisicoesFaturadas");
                            } else if (campos[i].equalsIgnoreCase("quantidadeExamesFaturados")) {
                                o[i] = rs.getInt("quantidadeExamesFaturados");
                            } else {
                                o[i] = rs.getObject(campos[i]);
                            }
                        }
                    }
                    modelo.addLine(o);
                } while (rs.next());

                //
                // Obter o conteúdo da filial.
                //
                String codigoFilial = Variaveis.filialPadrao;
                // The header uses the filial only when exactly one is selected; with none or
                // several, the default filial is shown.
                if (getSelecionadosFiltro(FILTRO_FILIAL, 0) != null && getSelecionadosFiltro(FILTRO_FILIAL, 0).length == 1) {
                    codigoFilial = getSelecionadosFiltro(FILTRO_FILIAL, 0)[0];
                }

                Registro regFilial = RelatorioUtil.pegaDadosFilial(st, codigoFilial);

                RelatorioUtil.preencheDadosFilial(regFilial, modelo);

                // The buffer and statement are reused for the layout query. The row loop has
                // already finished, so replacing rs loses nothing.
                buf.delete(0, buf.length());
                // The layout is stored under the access module code. If no row exists, nothing is
                // shown and print is simply re-enabled.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {

                    // The preview opens inside panelCentro at half zoom. The close action clears
                    // the panel and re-enables print; after a successful preview, this is where
                    // the button comes back on.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5F);
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    // Dates and hours go to the layout as the raw filter text, and the interval
                    // check as "Sim" or "Não".
                    Map<String, Object> parametros = new HashMap<>();
                    parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    parametros.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    parametros.put(FILTRO_HORA_INICIAL, getFiltroHora(FILTRO_HORA_INICIAL));
                    parametros.put(FILTRO_HORA_FINAL, getFiltroHora(FILTRO_HORA_FINAL));
                    parametros.put(FILTRO_INTERVALO_HORA, getFiltroCheck(FILTRO_INTERVALO_HORA) ? "Sim" : "Não");


                    buf.delete(0, buf.length());
                    // filiais is never null here because of the earlier fallback, so with no
                    // selection this parameter shows the default filial. The other lists become an
                    // empty string when nothing is selected.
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
                    if (situacao != null) {
                        for (int i = 0; i < situacao.length; i++) {
                            buf.append(situacao[i]);
                            if (i < situacao.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_SITUACAO, buf.toString());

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
                    if (coletas != null) {
                        for (int i = 0; i < coletas.length; i++) {
                            buf.append(coletas[i]);
                            if (i < coletas.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_COLETA, buf.toString());

                    // rel_xml is read before anything else runs on st, while rs is still the open
                    // layout result.
                    gerador.executar(rs.getString("rel_xml"), modelo, parametros);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RelatorioCotaFaturamento");
            habilitaBotaoImprimir(true);
        }
        // Fecha o Statement utilizado.
        Conexao.fecharStatement(st);
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Configuration module code parsed from text; Long.parseLong drops the leading zero.
     */
    public static long getModuloConfigurar() {
        return Long.parseLong("0870102201");
    }

    /**
     * Access module code, also used as rel_codigo when loading the layout from relatoriosistema.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0870102200");
    }
}

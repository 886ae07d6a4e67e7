/*
 * Builds and shows an accumulated report of exam values and counts per exam group, filtered by
 * branch, agreement, collection, destination, sector, group and request date. The constructor
 * fixes the report's field list and registers the filter widgets. When print is pressed,
 * imprimirPressionado reads those filters and builds one aggregate SQL query. It copies the rows
 * into a ModeloGridTable, adds branch header data, loads the layout XML stored under
 * getModuloAcesso() and hands everything to a Gerador preview. Whether branch columns are
 * selected, joined and grouped depends on how many branches are selected, and those three places
 * must stay in step.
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
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JOptionPane;

/**
 * Registers itself as its own print listener, so the base form calls imprimirPressionado when the
 * user asks to print.
 */
public class RelatorioAcumuladoGrupos extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Labels of the sort combo; imprimirPressionado compares the chosen label with ordem[1] and
     * ordem[2], so reordering this array changes which ORDER BY each label produces.
     */
    private final String[] ordem = new String[]{"Código", "Descrição", "Quantidade"};
    /**
     * Each FILTRO_ key names a filter widget and is reused as the key of the same value in the
     * parameter map given to the report generator.
     */
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_CONVENIO = "filtroConvenio";
    private final String FILTRO_COLETA = "filtroColeta";
    private final String FILTRO_DESTINO = "filtroDestino";
    private final String FILTRO_SETOR = "filtroSetor";
    private final String FILTRO_GRUPO = "filtroGrupo";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final String FILTRO_ORDEM = "ordemRelatorio";
    /**
     * Static, so every instance shares it; each constructor call rebuilds it with the same
     * contents, and imprimirPressionado reads it to shape the grid model and pick result columns.
     */
    protected static String[] campos;

    public RelatorioAcumuladoGrupos() {
        // The names after the branch fields must match the SQL aliases in imprimirPressionado,
        // since only columns found under these names are copied into the grid.
        campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
                new String[]{"codigoGrupo",
                    "descricaoGrupo",
                    "valorExame",
                    "valorMaterial",
                    "valorCH",
                    "valorTotalExame",
                    "quantidadeExames",
                    "quantidadeRequisicoes",
                    "valorCustoSimplesExameHistorico",
                    "valorCustoSimplesExameAtual"
                });

        montaBarraDescricao("Relatório acumulado por grupo",
                "Listagem de exames e requisições no período por grupo",
                "relatorios/rel_gerencial_acumulados_acumulado_grupo.jpg");

        // Without this registration imprimirPressionado would not be called when printing.
        this.adicionaRelatorioListener(this);

        this.adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1,
                new String[]{"fil_codigo", "fil_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});

        // Lookups after the branch filter are limited to the default branch as it stands when the
        // form is built, even if several branches are later chosen.
        this.adicionaItemFiltro(FILTRO_GRUPO, "Grupo", "grupo", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"grp_codigo", "grp_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});

        this.adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"con_codigo", "con_fantasia"},
                new String[]{"Código", "Fantasia"}, new int[]{70, 0});

        this.adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"col_codigo", "col_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});

        // The label reads "Modalidade" only when the default branch type is "A"; the key and table
        // stay the same.
        this.adicionaItemFiltro(FILTRO_DESTINO, Variaveis.tipoFilialPadrao.equals("A") ? "Modalidade" : "Destino", "destino", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"des_codigo", "des_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});

        this.adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"set_codigo", "set_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});

        this.adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        this.adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        // Index 0 makes "Código" the initial sort, which falls into the final else branch of the
        // ORDER BY choice.
        this.adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        this.setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        // Gives the configurator the same field list the grid model is built from.
        this.setCamposConfigurador(campos);
    }

    /**
     * Builds the query from the filters, fills the grid, resolves the layout and opens the
     * preview. Every path that ends without a preview re-enables the print button, and when the
     * preview is shown its close action does this.
     */
    @Override
    public void imprimirPressionado() {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            StringBuilder buf = new StringBuilder();

            // Concatenates branch, request, exam and material into a text key such as
            // "1|10|GLI|2", so each exam and material pair in a request is counted once even when
            // the joins repeat the row.
            buf.append("select count(distinct(cast(a.fil_codigo as text)||'|'||a.req_codigo||'|'||a.exa_codigo||'|'||a.mco_codigo)) as quantidadeExames, ");
            // This call and the one for valorTotalExame pass the same arguments except the eighth,
            // which is false here and true there. The trailing decimal places, rounding ordinal
            // and methodology flag are written into the SQL as literals from ParametrosGerais.
            buf.append("sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, true, false, false, ");
            buf.append("a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, ");
            buf.append("a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, ");
            buf.append("d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, ");
            buf.append("d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, ");
            buf.append("d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, ");
            buf.append(ParametrosGerais.getCasasPrecoExame()).append(", ");
            buf.append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ");
            buf.append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", a.met_codigo").append(")) as valorExame, ");

            // Kept in step with the valorExame call above; any argument added there must be added
            // here too.
            buf.append("sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, true, false, true, ");
            buf.append("a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, ");
            buf.append("a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, ");
            buf.append("d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, ");
            buf.append("d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, ");
            buf.append("d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, ");
            buf.append(ParametrosGerais.getCasasPrecoExame()).append(", ");
            buf.append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ");
            buf.append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", a.met_codigo").append(")) as valorTotalExame, ");

            buf.append("sum(a.exr_vlrmaterial) as valorMaterial, ");
            buf.append("sum(a.exr_vlrchexame) as valorCHOriginal, ");
            buf.append("sum(calculachexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo)) as valorCH, ");
            buf.append("sum(a.exr_custosimples) AS valorCustoSimplesExameHistorico, ");
            buf.append("sum(examatcol.emc_custosimples) AS valorCustoSimplesExameAtual,	 ");
            buf.append("h.grp_codigo as codigoGrupo, ");
            buf.append("h.grp_descricao as descricaoGrupo, ");
            // Counts distinct branch and request keys, so a request with several exams in the
            // group adds one.
            buf.append("count(distinct(cast(a.fil_codigo as text)||'|'||a.req_codigo)) as quantidadeRequisicoes ");

            // With no branch chosen, or just one, the query also returns one branch's header
            // columns. With several branches, rows from all of them are summed per group and these
            // columns are left out.
            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                buf.append(", ").append("filial.fil_codigo as codigoFilial, ");
                buf.append("filial.fil_descricao as descricaoFilial, ");
                buf.append("filial.fil_cnpj as cnpjFilial, ");
                buf.append("filial.fil_endereco as enderecoFilial, ");
                buf.append("filial.fil_complemento as complementoFilial, ");
                buf.append("filial.fil_cep as cepFilial, ");
                buf.append("filial.fil_fone as foneFilial, ");
                buf.append("filial.fil_fax as faxFilial, ");
                buf.append("filial.fil_razaosocial as razaoSocialFilial, ");
                buf.append("filial.fil_cnes as CNESFilial, ");
                buf.append("cidadefilial.cid_codigo as codigoCidadeFilial, ");
                buf.append("cidadefilial.cid_nome as descricaoCidadeFilial, ");
                buf.append("cidadefilial.cid_uf as estadoCidadeFilial,");
                buf.append("bairrofilial.bai_codigo as codigoBairroFilial, ");
                buf.append("bairrofilial.bai_descricao as descricaoBairroFilial ");
            }

            // The requisicao join is inner, so exam rows without their request are dropped; the
            // rest are left joins and yield nulls when no match exists.
            buf.append("from examerequisicao a ");
            buf.append("join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            buf.append("left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
            buf.append("left join examematcoleta examatcol on a.fil_codigo = examatcol.fil_codigo and a.exa_codigo = examatcol.exa_codigo and a.mco_codigo = examatcol.mco_codigo ");
            buf.append("left join convenios d on a.fil_codigo = d.fil_codigo and b.con_codigo = d.con_codigo ");
            // Only the default sector row is joined, so the sector filter matches on each exam's
            // default sector.
            buf.append("left join examesetor e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and e.ese_default = true ");
            buf.append("left join examematgrupo g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo ");
            buf.append("left join setores f on e.fil_codigo = f.fil_codigo and e.set_codigo = f.set_codigo ");
            // The group reaches the exam through examematgrupo by exam and material, so the same
            // exam may fall into different groups for different materials.
            buf.append("left join grupo h on g.fil_codigo = h.fil_codigo and g.grp_codigo = h.grp_codigo ");
            // Must use the same condition as the SELECT columns and the GROUP BY, or the query
            // refers to a missing alias or an ungrouped column.
            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
                buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
                buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            }
            StringBuilder bufWhere = new StringBuilder();

            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);

// Se não selecionou nenhuma filial, usa a filial em uso
            if (filiais == null) {
                // filiais is never null from here on, so the WHERE always limits branches and the
                // report parameter below always lists at least one code.
                filiais = new String[]{Variaveis.filialPadrao};
            }

            bufWhere.append(" where a.fil_codigo in (");

            appendListaLiterais(bufWhere, filiais);

            // Makes the left joins to examematgrupo and grupo act like inner joins, dropping exams
            // that have no group.
            bufWhere.append(") and h.grp_codigo is not null");

            // Each optional filter adds an IN clause only when its selection is not null.
            String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            if (convenio != null) {
                bufWhere.append(" and b.con_codigo in (");

                appendListaLiterais(bufWhere, convenio);
                bufWhere.append(")");
            }

            String[] grupos = getSelecionadosFiltro(FILTRO_GRUPO, 0);
            if (grupos != null) {
                bufWhere.append(" and g.grp_codigo in (");

                appendListaLiterais(bufWhere, grupos);
                bufWhere.append(")");
            }

            String[] coletas = getSelecionadosFiltro(FILTRO_COLETA, 0);
            if (coletas != null) {
                bufWhere.append(" and b.col_codigo in (");

                appendListaLiterais(bufWhere, coletas);
                bufWhere.append(")");
            }

            String[] destinos = getSelecionadosFiltro(FILTRO_DESTINO, 0);
            if (destinos != null) {
                bufWhere.append(" and b.des_codigo in (");

                appendListaLiterais(bufWhere, destinos);
                bufWhere.append(")");
            }

            String[] setor = getSelecionadosFiltro(FILTRO_SETOR, 0);
            if (setor != null) {
                bufWhere.append(" and e.set_codigo in (");

                appendListaLiterais(bufWhere, setor);
                bufWhere.append(")");
            }

            // Data das requisições
            if (Funcoes.verificaData(this.getFiltroData(FILTRO_DATA_INICIAL))) {
                // Dates are written as quoted literals in MM/dd/yyyy form, and a bound is added
                // only when verificaData accepts the value, so an unset date leaves that side of
                // the range open.
                bufWhere.append(" and b.req_data >= '");
                bufWhere.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
                bufWhere.append("'");
            }

            if (Funcoes.verificaData(this.getFiltroData(FILTRO_DATA_FINAL))) {
                bufWhere.append(" and b.req_data <= '");
                bufWhere.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
                bufWhere.append("'");
            }

            // Rows flagged as deleted are left out at both request and exam level.
            bufWhere.append(" and b.req_excluida = false and a.exr_excluido = false ");

            buf.append(bufWhere.toString());
            buf.append(" group by ");
            // Lists every branch column selected above, including fil_cnes, because each
            // non-aggregated column must appear in the GROUP BY.
            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                buf.append("filial.fil_codigo, ");
                buf.append("filial.fil_descricao, ");
                buf.append("filial.fil_cnpj, ");
                buf.append("filial.fil_endereco, ");
                buf.append("filial.fil_complemento, ");
                buf.append("filial.fil_cep, ");
                buf.append("filial.fil_fone, ");
                buf.append("filial.fil_fax, ");
                buf.append("filial.fil_razaosocial, ");
                buf.append("cidadefilial.cid_codigo, ");
                buf.append("cidadefilial.cid_nome, ");
                buf.append("cidadefilial.cid_uf, ");
                buf.append("bairrofilial.bai_codigo, ");
                buf.append("bairrofilial.bai_descricao, ");
                buf.append("filial.fil_cnes, ");
            }
            buf.append("h.grp_codigo, h.grp_descricao ");

            buf.append(" order by ");
            // Any label other than ordem[1] or ordem[2] sorts by group code.
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append("h.grp_descricao");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
                // Sorts by the first SELECT column, which is quantidadeExames, in ascending order.
                buf.append("1");
            } else {
                buf.append("h.grp_codigo ");
            }

            // Only st runs queries; the second statement is only closed at the end.
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // An empty result skips the layout lookup and shows a warning instead.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(RelatorioAcumuladoGrupos.campos);

                do {
                    Object[] o = new Object[RelatorioAcumuladoGrupos.campos.length];
                    for (int i = 0; i < RelatorioAcumuladoGrupos.campos.length; i++) {
                        // A non-negative result is taken to mean the column is present; absent
                        // columns, such as the branch fields when several branches are chosen,
                        // stay null in the row.
                        if (RelatorioUtil.possuiColuna(rs, RelatorioAcumuladoGrupos.campos[i]) >= 0) {
                            o[i] = rs.getObject(RelatorioAcumuladoGrupos.campos[i]);
                        }
                    }
                    modelo.addLine(o);

                } while (rs.next());

                // Header data comes from the single chosen branch, or from the default branch when
                // none or several are chosen.
                String codigoFilial = Variaveis.filialPadrao;

                if (getSelecionadosFiltro(FILTRO_FILIAL, 0) != null && getSelecionadosFiltro(FILTRO_FILIAL, 0).length == 1) {
                    codigoFilial = getSelecionadosFiltro(FILTRO_FILIAL, 0)[0];
                }

                // Reuses st, which is safe here because the loop above has consumed the previous
                // result set.
                Registro regFilial = RelatorioUtil.pegaDadosFilial(st, codigoFilial);
                RelatorioUtil.preencheDadosFilial(regFilial, modelo);

                buf.delete(0, buf.length());
                // The layout is stored in relatoriosistema under the same code that
                // getModuloAcesso returns.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                // If no layout row exists the method only re-enables the print button, with no
                // message to the user.
                if (rs.next()) {

                    // The printer comes from a local parameter; preview mode at half zoom draws
                    // into panelCentro.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(this.panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // Runs when the preview is closed, clearing the panel and giving the print
                    // button back.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    // Gives the layout the sort label and raw date values as chosen in the
                    // filters.
                    Map<String, Object> parametros = new HashMap<>();
                    parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    parametros.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    
                    
                    // Selections are joined with ", " and without quotes for display, so a null
                    // selection becomes an empty string.
                    buf.delete(0, buf.length());
                    // Always true here because filiais was defaulted above, so with no branch
                    // chosen this shows the default branch code.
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

                    // Reads rel_xml from the layout query's result and passes the filled model and
                    // display parameters to the generator.
                    gerador.executar(rs.getString("rel_xml"), modelo, parametros);
                    this.panelCentro.revalidate();
                } else {
                    // Reached when no layout row was found.
                    habilitaBotaoImprimir(true);
                }
            } else {
                // Reached when the main query returned no rows.
                Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
                habilitaBotaoImprimir(true);
            }
            // Closes only the last result set assigned to rs, which is the layout result when data
            // was found.
            rs.close();
        } catch (Exception ex) {
            // Any failure in building, querying or generating shows the error to the user and
            // re-enables printing so the form stays usable.
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RelatorioAcumuladoGrupos (290)");
            habilitaBotaoImprimir(true);
        }
        // Placed after the try/catch so the statements are closed and the cursor restored both
        // after success and after a caught exception.
        Conexao.fecharStatement(st, st2);
        this.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Writes the values as a comma-separated list of SQL string literals. For example, {"1",
     * "O'B"} becomes '1', 'O''B'. A null element becomes SQL null, which an IN list never matches,
     * and an empty array appends nothing.
     */
    private static void appendListaLiterais(StringBuilder sb, String[] valores) {
        for (int i = 0; i < valores.length; i++) {
            if (valores[i] == null) {
                sb.append("null");
            } else {
                // Doubling each single quote keeps a value inside its literal instead of ending it
                // early.
                sb.append('\'').append(valores[i].replace("'", "''")).append('\'');
            }
            // The separator is skipped after the last element, so there is no trailing comma.
            if (i < valores.length - 1) {
                sb.append(", ");
            }
        }
    }

    /**
     * Public and static, so other code can get the same code without an instance; here it is also
     * the rel_codigo used to look up the layout.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0880300500");
    }

    /**
     * Passed to setModuloConfigurar in the constructor.
     */
    private long getModuloConfigurar() {
        return Long.parseLong("0880300501");
    }

}

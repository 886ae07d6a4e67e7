/*
 * Builds and shows a per-convenio exam report, for either the realized or the requested variant
 * chosen in the constructor. The constructor registers the filter widgets and the instance as its
 * own print listener; imprimirPressionado then reads those filters, builds one grouped SQL query,
 * and walks its result twice. The first pass sums quantidadeExames into a grand total. The second
 * pass fills a grid model, working out each row's percentage and running quantidadeRequisicoes on
 * a second Statement for its requisition count. The grid, the filter values and an XML layout
 * loaded from relatoriosistema are then handed to Gerador for an on-screen preview.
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
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs inside FrmRelPadrao, whose inherited helpers (adicionaItemFiltro, getSelecionadosFiltro,
 * getFiltroCheck, panelCentro, habilitaBotaoImprimir) supply the filter state and display area
 * used throughout.
 */
public class RelatorioPercentualExamesConvenio extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Choices for the ordering combo, defaulting to index 0; the order by clause compares the
     * selected text with ordem[1] and ordem[2], so relabelling an entry changes the SQL ordering.
     */
    private String[] ordem = {"Código", "Descrição", "Quantidade"};
    /**
     * Keys that register each filter widget and read it back. Several of them are also reused as
     * parameter names in the map given to the report, so renaming one also renames that report
     * parameter.
     */
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_SETOR = "filtroSetor";
    private final String FILTRO_CONVENIO = "filtroConvenio";
    private final String FILTRO_ESTACAO = "filtroEstacao";
    private final String FILTRO_COLETA = "filtroColeta";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final String FILTRO_EXAME = "filtroExame";
    private final String FILTRO_ORDEM = "ordemRelatorio";
    private final String FILTRO_AGRUPAR_SETOR = "filtroAgruparSetor";
    /**
     * Only TIPO_REALIZADOS is tested anywhere; any other value takes the requested-exams branches
     * for titles, module codes and the situation filter.
     */
    public static final int TIPO_REALIZADOS = 1;
    public static final int TIPO_SOLICITADOS = 2;
    private int tipoRelatorio = TIPO_REALIZADOS;
    /**
     * Static, so every constructor call overwrites the array shared by all instances; it lists
     * CAMPOS_FILIAL plus the aliases the main query produces.
     */
    protected static String[] campos;

    /**
     * The order matters: tipoRelatorio is stored first because the title and both module codes
     * below depend on it.
     */
    public RelatorioPercentualExamesConvenio(int tipoRelatorio) {
        this.tipoRelatorio = tipoRelatorio;

        // These names match the column aliases of the main query, so adding a column to the SQL
        // without listing it here keeps it out of the configurator.
        campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
                new String[]{"codigoConvenio", "fantasiaConvenio", "razaoSocialConvenio",
                    "quantidadeRequisicoes", "percentualExames",
                    "descricaoExame", "codigoExame", "codigoSetor", "descricaoSetor",
                    "quantidadeExames"});

        // The two variants differ here only in title, description and preview image.
        if (this.tipoRelatorio == TIPO_REALIZADOS) {
            montaBarraDescricao("Relatório de percentual de exames realizados por convênio",
                    "Demonstrativo do percentual correspondente aos exames realizados por "
                    + "período apresentando por convênios",
                    "relatorios/rel_percentual_exames_realizados_convenio.jpg");
        } else {
            montaBarraDescricao("Relatório de percentual de exames solicitados por convênio",
                    "Demonstrativo do percentual correspondente aos exames solicitados por "
                    + "período apresentando por convênios",
                    "relatorios/rel_percentual_exames_solicitados_convenio.jpg");
        }

        // Registering itself makes the base form call imprimirPressionado when the user asks to
        // print.
        adicionaRelatorioListener(this);

        // The filial lookup has an empty restriction, so every filial can be picked; the other
        // lookups below, except estacao, only list rows of Variaveis.filialPadrao.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial",
                "filiais_postocoleta", "", 1,
                new String[]{"fil_codigo", "fil_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});
        // The convenio list is limited to the default filial even when other filiais are selected,
        // so convenios existing only elsewhere cannot be picked.
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio",
                "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"con_codigo", "con_fantasia"},
                new String[]{"Código", "Fantasia"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores",
                "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"set_codigo", "set_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_ESTACAO, "Estação", "estacoes",
                "", 1,
                new String[]{"est_codigo", "est_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas",
                "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"col_codigo", "col_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames",
                "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"exa_codigo", "exa_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});
        // Both dates are optional; the queries only add a bound when Funcoes.verificaData accepts
        // the value.
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        // Off by default; when on, it adds setor columns, grouping and ordering, and keeps the
        // report's bandaSetor header.
        adicionaFiltroCheck(FILTRO_AGRUPAR_SETOR, "Agrupar por setor", false);

        // Both codes come from tipoRelatorio, so the realized and requested variants keep separate
        // permissions and configurations.
        setModuloConfigurar(getModuloConfigurar(this.tipoRelatorio));
        setModuloAcesso(getModuloAcesso(this.tipoRelatorio));
        setCamposConfigurador(campos);
    }

    @Override
    public void imprimirPressionado() {
        // The wait cursor is reset at the end of the method, after both success and caught
        // exceptions.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Two statements are needed because quantidadeRequisicoes runs queries while rs is still
        // being read; under JDBC, re-executing a Statement closes its open ResultSet, so running
        // those queries on st would end the row loop.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            // Monta SQL principal.
            StringBuilder buf = new StringBuilder();
            // Counts examerequisicao rows per group, so a group's quantidadeExames is the number
            // of exam entries for that convenio and exam (and setor, when grouped).
            buf.append("select count(a.exa_codigo) as quantidadeExames, ");
            buf.append("exm.exa_codigo as codigoExame, ");
            buf.append("exm.exa_descricao as descricaoExame, ");
            buf.append("d.con_codigo as codigoConvenio, ");
            buf.append("d.con_fantasia as fantasiaConvenio, ");
            buf.append("d.con_razao as razaoSocialConvenio, ");
            // Placeholder columns. Their values are computed in Java while filling the grid,
            // matched by the names percentualExames and quantidadeRequisicoes.
            buf.append("0.0 as percentualExames, ");
            buf.append("0.0 as quantidadeRequisicoes ");

            // Every column added here must also appear in the group by further down, or the
            // grouped query is rejected.
            if (getFiltroCheck(FILTRO_AGRUPAR_SETOR)) {
                buf.append(", e.set_codigo as codigoSetor, ");
                buf.append("f.set_descricao as descricaoSetor ");
            }

            // Carrega dados da filial caso seja apenas uma selecionada.
            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null
                    || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                // Added only when zero or one filial is selected, and mirrored by the same
                // condition in the joins and in the group by; with several filiais these columns
                // are left out rather than splitting the groups per filial.
                buf.append(",").append("filial.fil_codigo as codigoFilial, ").
                        append("filial.fil_descricao as descricaoFilial, ").
                        append("filial.fil_cnpj as cnpjFilial, ").
                        append("filial.fil_endereco as enderecoFilial, ").
                        append("filial.fil_complemento as complementoFilial, ").
                        append("filial.fil_cep as cepFilial, ").
                        append("filial.fil_fone as foneFilial, ").
                        append("filial.fil_fax as faxFilial, ").
                        append("filial.fil_razaosocial as razaoSocialFilial, ").
                        append("filial.fil_cnes as CNESFilial, ").
                        append("cidadefilial.cid_codigo as codigoCidadeFilial, ").
                        append("cidadefilial.cid_nome as descricaoCidadeFilial, ").
                        append("cidadefilial.cid_uf as estadoCidadeFilial,").
                        append("bairrofilial.bai_codigo as codigoBairroFilial, ").
                        append("bairrofilial.bai_descricao as descricaoBairroFilial ");
            }

            // Convenio, setor and exame are left joins, so an exam with no default setor still
            // counts, with a null setor. The ese_default = true test sits in the ON clause so that
            // it picks one setor link without dropping those exams, unless a setor filter later
            // requires e.set_codigo.
            buf.append(" from examerequisicao a ").
                    append("join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ").
                    append("left join convenios d on a.fil_codigo = d.fil_codigo and b.con_codigo = d.con_codigo ").
                    append("left join examesetor e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo ").
                    append("and e.ese_default = true ").
                    append("left join setores f on e.fil_codigo = f.fil_codigo and e.set_codigo = f.set_codigo ").
                    append("left join exames exm on a.fil_codigo = exm.fil_codigo and a.exa_codigo = exm.exa_codigo ");

            // Must follow the same condition as the filial select columns, because those columns
            // refer to these aliases.
            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null
                    || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                buf.append("left join filiais_postocoleta filial on ").
                        append("a.fil_codigo = filial.fil_codigo ");
                buf.append("left join cidades cidadefilial on ").
                        append("filial.fil_codigo = cidadefilial.fil_codigo ").
                        append("and filial.cid_codigo = cidadefilial.cid_codigo ");
                buf.append("left join bairro bairrofilial on ").
                        append("filial.fil_codigo = bairrofilial.fil_codigo ").
                        append("and filial.bai_codigo = bairrofilial.bai_codigo ");
            }

            StringBuilder bufWhere = new StringBuilder();

            // With no filial chosen the query falls back to the default filial, so the where
            // clause always restricts a.fil_codigo; for example, a null selection with default 1
            // gives "where a.fil_codigo in (1)".
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            if (filiais == null) {
                filiais = new String[]{Variaveis.filialPadrao};
            }
            bufWhere.append(" where a.fil_codigo in (");
            for (int i = 0; i < filiais.length; i++) {
                bufWhere.append(filiais[i]);
                if (i < (filiais.length - 1)) {
                    bufWhere.append(", ");
                }
            }
            bufWhere.append(") ");

            // Convenio and estacao codes are appended unquoted, while setor, coleta and exame
            // codes are wrapped in single quotes, matching how each column is compared.
            String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            if (convenio != null) {
                bufWhere.append(" and d.con_codigo in (");
                for (int i = 0; i < convenio.length; i++) {
                    bufWhere.append(convenio[i]);
                    if (i < (convenio.length - 1)) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            String[] setor = getSelecionadosFiltro(FILTRO_SETOR, 0);
            if (setor != null) {
                bufWhere.append(" and e.set_codigo in (");
                for (int i = 0; i < setor.length; i++) {
                    bufWhere.append("'");
                    bufWhere.append(setor[i]);
                    bufWhere.append("'");
                    if (i < (setor.length - 1)) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            String[] estacoes = getSelecionadosFiltro(FILTRO_ESTACAO, 0);
            if (estacoes != null) {
                bufWhere.append(" and b.est_codigo in (");
                for (int i = 0; i < estacoes.length; i++) {
                    bufWhere.append(estacoes[i]);
                    if (i < (estacoes.length - 1)) {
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
                    if (i < (coletas.length - 1)) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            String[] exames = getSelecionadosFiltro(FILTRO_EXAME, 0);
            if (exames != null) {
                bufWhere.append(" and a.exa_codigo in (");
                for (int i = 0; i < exames.length; i++) {
                    bufWhere.append("'");
                    bufWhere.append(exames[i]);
                    bufWhere.append("'");
                    if (i < (exames.length - 1)) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            // Both bounds are inclusive and written as MM/dd/yyyy literals compared against
            // b.req_data.
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                bufWhere.append(" and b.req_data >= '").
                        append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL))).append("'");
            }
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                bufWhere.append(" and b.req_data <= '").
                        append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL))).append("'");
            }

            // The realized report drops exams whose exr_situacao is one of the listed codes,
            // blank, a single space or null; the requested report applies no situation test at
            // all.
            if (tipoRelatorio == TIPO_REALIZADOS) {
                bufWhere.append(" and a.exr_situacao not in ('").
                        append("T").append("', '").
                        append("A").append("', '").
                        append("F").append("', '").
                        append("R").
                        append("', '', ' ') and a.exr_situacao is not null ");
            }

            // Deleted requisitions and deleted exam entries are excluded in both report variants.
            bufWhere.append(" and b.req_excluida = false and a.exr_excluido = false ");

            buf.append(bufWhere.toString());

            // With one or no filial, the filial, city and neighbourhood columns lead the grouping
            // so that they can be selected alongside the count.
            buf.append(" group by ");
            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null
                    || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                buf.append("filial.fil_codigo, ").
                        append("filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, ").
                        append("filial.fil_complemento, filial.fil_cep, filial.fil_fone, ").
                        append("filial.fil_fax, filial.fil_razaosocial, cidadefilial.cid_codigo, ").
                        append("cidadefilial.cid_nome, cidadefilial.cid_uf, ").
                        append("bairrofilial.bai_codigo, bairrofilial.bai_descricao, ").
                        append("filial.fil_cnes, ");
            }

            // Grouping by convenio and exam means each result row is one exam for one convenio,
            // which is why the requisition count is looked up per row.
            buf.append("d.con_fantasia, d.con_codigo, d.con_razao, exm.exa_codigo, exm.exa_descricao ");

            if (getFiltroCheck(FILTRO_AGRUPAR_SETOR)) {
                buf.append(", e.set_codigo, f.set_descricao ");
            }

            buf.append(" order by ");

            // Traced: "Código" gives order by d.con_codigo[, e.set_codigo], d.con_codigo;
            // "Descrição" gives d.con_codigo[, e.set_codigo], d.con_fantasia; "Quantidade" gives
            // d.con_fantasia[, e.set_codigo], quantidadeExames.
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
                buf.append("d.con_fantasia, ");
            } else {
                buf.append("d.con_codigo, ");
            }

            if (getFiltroCheck(FILTRO_AGRUPAR_SETOR)) {
                buf.append("e.set_codigo, ");
            }

            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append("d.con_fantasia");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
                buf.append("quantidadeExames");
            } else {
                buf.append("d.con_codigo ");
            }

            // An empty result goes to the "no data" branch below, which shows a warning and
            // re-enables the print button.
            ResultSet rs = Conexao.executeQuery(st, buf.toString());

            if (rs.next()) {
                int totalExames = 0;

                // Total Laboratorio.
                do {
                    // The total covers every returned row across all convenios, so each percentage
                    // below is a share of the whole filtered result, not of its own convenio.
                    totalExames += rs.getInt("quantidadeExames");
                } while (rs.next());

                // Coloca o ponteiro do resultset no inicio para fazer o preenchimento
                rs.first();

                // Grid columns are named from the query's result metadata, so the model follows
                // whichever optional filial and setor columns were selected.
                String colunas[] = new String[rs.getMetaData().getColumnCount()];
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    colunas[i - 1] = rs.getMetaData().getColumnName(i);
                }

                ModeloGridTable modelo = new ModeloGridTable(colunas);

                do {
                    Object[] o = new Object[colunas.length];
                    for (int i = 0; i < colunas.length; i++) {
                        // Cells for which possuiColuna returns a negative value stay null in the
                        // row.
                        if (RelatorioUtil.possuiColuna(rs, colunas[i]) > -1) {
                            if (colunas[i].equalsIgnoreCase("percentualExames")) {
                                // Example: rows with 30, 50 and 20 exams give a total of 100, so
                                // the first row gets 30 * 100.0 / 100 = 30.0. A zero total yields
                                // 0.0 instead of dividing by zero.
                                o[i] = totalExames > 0 ? (rs.getDouble("quantidadeExames") * 100.0) / totalExames : 0.0;
                            } else if (colunas[i].equalsIgnoreCase("quantidadeRequisicoes")) {
                                // Runs one extra query per grid row on st2. When rows are not
                                // grouped by setor it passes an empty setor, so the count falls
                                // back to the setor filter list.
                                o[i] = quantidadeRequisicoes(st2, rs.getString("codigoConvenio"),
                                        (getFiltroCheck(FILTRO_AGRUPAR_SETOR) ? rs.getString("codigoSetor") : ""));
                            } else {
                                o[i] = rs.getObject(colunas[i]);
                            }
                        }
                    }
                    modelo.addLine(o);
                } while (rs.next());

                // Usa a filial selecionada quando apenas uma for escolhida; senao, a filial padrao.
                String codigoFilial = Variaveis.filialPadrao;
                if (getSelecionadosFiltro(FILTRO_FILIAL, 0) != null
                        && getSelecionadosFiltro(FILTRO_FILIAL, 0).length == 1) {
                    codigoFilial = getSelecionadosFiltro(FILTRO_FILIAL, 0)[0];
                }
                // The filial is looked up through st after the row loop has ended, so reusing that
                // statement no longer affects the grid result.
                Registro regFilial = RelatorioUtil.pegaDadosFilial(st, codigoFilial);
                RelatorioUtil.preencheDadosFilial(regFilial, modelo);

                // The same builder is cleared and reused, first for the layout query and then for
                // each joined parameter list.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ").
                        append(getModuloAcesso(tipoRelatorio));
                // The layout is keyed by the access module code, so each report variant loads its
                // own rel_xml.
                rs = Conexao.executeQuery(st, buf.toString());

                // When no layout row exists, nothing is displayed.
                if (rs.next()) {
                    // Executa o relatorio
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    // The preview is drawn inside panelCentro at half zoom rather than sent
                    // straight to the printer named in the local parameters.
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // Closing the preview empties the panel and re-enables the print button.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    // Selections are passed as comma-joined code lists; a filter with nothing
                    // selected gives an empty string, not a missing key.
                    Map<String, Object> parametros = new HashMap<String, Object>();
                    parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    parametros.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));

                    buf.delete(0, buf.length());
                    if (convenio != null) {
                        for (int i = 0; i < convenio.length; i++) {
                            buf.append(convenio[i]);
                            if (i < (convenio.length - 1)) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_CONVENIO, buf.toString());
                    buf.delete(0, buf.length());

                    if (estacoes != null) {
                        for (int i = 0; i < estacoes.length; i++) {
                            buf.append(estacoes[i]);
                            if (i < (estacoes.length - 1)) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_ESTACAO, buf.toString());
                    buf.delete(0, buf.length());

                    if (coletas != null) {
                        for (int i = 0; i < coletas.length; i++) {
                            buf.append(coletas[i]);
                            if (i < (coletas.length - 1)) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_COLETA, buf.toString());
                    buf.delete(0, buf.length());

                    if (exames != null) {
                        for (int i = 0; i < exames.length; i++) {
                            buf.append(exames[i]);
                            if (i < (exames.length - 1)) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_EXAME, buf.toString());
                    buf.delete(0, buf.length());

                    if (setor != null) {
                        for (int i = 0; i < setor.length; i++) {
                            buf.append(setor[i]);
                            if (i < (setor.length - 1)) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_SETOR, buf.toString());


                    // The decimal places and rounding for exam prices come from the global
                    // parameters.
                    Relatorio rel = new Relatorio(modelo, parametros,
                            ParametrosGerais.getCasasPrecoExame(),
                            ParametrosGerais.getArredondamentoPrecoExame());
                    rel.setConfiguracao(rs.getString("rel_xml"));

                    // The setor group header band is removed unless rows were grouped by setor,
                    // since codigoSetor and descricaoSetor are absent otherwise.
                    if (!getFiltroCheck(FILTRO_AGRUPAR_SETOR)) {
                        rel.removerBandaCabecalhoGrupo("bandaSetor");
                    }

                    gerador.executar(rel);

                    panelCentro.revalidate();
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            // Closes the result set rs currently refers to: the layout query when data was found,
            // otherwise the main query.
            rs.close();
        } catch (Exception ex) {
            // Any failure while building, querying or rendering is reported to the user and
            // re-enables printing, so the form stays usable.
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }

        // Reached after both success and caught exceptions.
        Conexao.fecharStatement(st);
        Conexao.fecharStatement(st2);

        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Leading zeros are lost when parsed: "0880100900" becomes 880100900, and that number is what
     * the layout query compares with rel_codigo.
     */
    public static long getModuloAcesso(int tipoRelatorio) {
        if (tipoRelatorio == TIPO_REALIZADOS) {
            return Long.parseLong("0880100900");
        } else {
            return Long.parseLong("0880101000");
        }
    }

    /**
     * Uses its own code per variant, differing from the access code only in the last digit.
     */
    private long getModuloConfigurar(int tipoRelatorio) {
        if (tipoRelatorio == TIPO_REALIZADOS) {
            return Long.parseLong("0880100901");
        } else {
            return Long.parseLong("0880101001");
        }
    }

    /**
     * Counts distinct requisicoes of one convenio in the selected filiais, using the same setor,
     * estacao, coleta, exame, date, situation and deletion filters as the main query.
     */
    private int quantidadeRequisicoes(Statement st, String convenio, String setor) throws Exception {
        // Stays 0 when the query returns no row.
        int retorno = 0;

        StringBuilder buf = new StringBuilder();
        // Counts each requisition once, even when it holds several matching exams.
        buf.append("select count(distinct a.req_codigo) as quantidadeRequisicoes ");
        // Unlike the main query, convenio is matched on b.con_codigo directly, with no join to
        // convenios.
        buf.append("from examerequisicao a ").
                append("join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ").
                append("left join examesetor e on a.fil_codigo = e.fil_codigo ").
                append("and a.exa_codigo = e.exa_codigo and e.ese_default = true ");

        StringBuilder bufWhere = new StringBuilder();
        String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
        if (filiais == null) {
            filiais = new String[]{Variaveis.filialPadrao};
        }
        bufWhere.append("where a.fil_codigo in (");
        for (int i = 0; i < filiais.length; i++) {
            bufWhere.append(filiais[i]);
            if (i < (filiais.length - 1)) {
                bufWhere.append(", ");
            }
        }
        // The code is appended unquoted; a null codigoConvenio becomes the text "null", which
        // matches no row, so the count is 0.
        bufWhere.append(") and b.con_codigo = ").
                append(convenio);
        bufWhere.append(" and b.req_excluida = false and a.exr_excluido = false ");
        String[] setores = getSelecionadosFiltro(FILTRO_SETOR, 0);
        // When grouping by setor, the row's own setor replaces the setor filter list, appended
        // unquoted; otherwise the selected list, if any, is used.
        if (getFiltroCheck(FILTRO_AGRUPAR_SETOR) && !Funcoes.textoVazio(setor)) {
            bufWhere.append(" and e.set_codigo = ").
                    append(setor);
        } else if (setores != null) {
            bufWhere.append(" and e.set_codigo in (");
            for (int i = 0; i < setores.length; i++) {
                bufWhere.append("'");
                bufWhere.append(setores[i]);
                bufWhere.append("'");
                if (i < (setores.length - 1)) {
                    bufWhere.append(", ");
                }
            }
            bufWhere.append(")");
        }

        String[] estacoes = getSelecionadosFiltro(FILTRO_ESTACAO, 0);
        if (estacoes != null) {
            bufWhere.append(" and b.est_codigo in (");
            for (int i = 0; i < estacoes.length; i++) {
                bufWhere.append(estacoes[i]);
                if (i < (estacoes.length - 1)) {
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
                if (i < (coletas.length - 1)) {
                    bufWhere.append(", ");
                }
            }
            bufWhere.append(")");
        }

        String[] exames = getSelecionadosFiltro(FILTRO_EXAME, 0);
        if (exames != null) {
            bufWhere.append(" and a.exa_codigo in (");
            for (int i = 0; i < exames.length; i++) {
                bufWhere.append("'");
                bufWhere.append(exames[i]);
                bufWhere.append("'");
                if (i < (exames.length - 1)) {
                    bufWhere.append(", ");
                }
            }
            bufWhere.append(")");
        }

        if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
            bufWhere.append(" and b.req_data >= '").
                    append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL))).append("'");
        }
        if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
            bufWhere.append(" and b.req_data <= '").
                    append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL))).append("'");
        }

        // Kept the same as the main query so that requisition counts cover the same exams as the
        // grid rows.
        if (tipoRelatorio == TIPO_REALIZADOS) {
            bufWhere.append(" and a.exr_situacao not in ('").
                    append("T").append("', '").
                    append("A").append("', '").
                    append("F").append("', '").
                    append("R").
                    append("', '', ' ') and a.exr_situacao is not null ");
        }

        buf.append(bufWhere.toString());
        // Runs on the caller's statement, which is st2, so the caller's main result set stays
        // open.
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        if (rs.next()) {
            retorno = rs.getInt("quantidadeRequisicoes");
        }

        return retorno;
    }
}

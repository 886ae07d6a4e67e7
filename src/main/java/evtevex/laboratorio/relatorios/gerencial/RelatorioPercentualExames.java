/*
 * Builds a filter screen for a report that counts how often each exam appears on lab requisitions
 * in a period and shows each exam's share of the total. The screen comes in two variants chosen at
 * construction: realized exams only, or all requested exams. The constructor registers the filters
 * and registers the instance as its own print listener, so imprimirPressionado runs when the user
 * prints. That method builds one SQL query from the current filter values and reads its rows
 * twice: once to total the counts, then again to fill a grid model with per-line percentages. It
 * then adds branch data, loads the layout stored under the variant's access code and passes
 * everything to a generator shown in the central panel.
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

public class RelatorioPercentualExames extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Labels of the order combo, matched against the combo text in imprimirPressionado: index 0
     * (the default) orders by exam code, 1 by description and 2 by quantity.
     */
    private String[] ordem = {"Código", "Descrição", "Quantidade"};
    /**
     * Each key names a filter widget. Several keys are also used as report parameter names, so the
     * stored layout must refer to the same strings.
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
    private final String FILTRO_AGRUPAR_CONVENIO = "filtroAgruparConvenio";
    private final String FILTRO_AGRUPAR_SETOR = "filtroAgruparSetor";
    /**
     * Only TIPO_REALIZADOS is tested explicitly; any other value takes the requested-exams branch
     * in the constructor, the query and both code lookups.
     */
    public static final int TIPO_REALIZADOS = 1;
    public static final int TIPO_SOLICITADOS = 2;
    private int tipoRelatorio = TIPO_REALIZADOS;
    /**
     * Static, so every constructor call overwrites it with the same list. The names match the
     * aliases selected by the query and are handed to the layout configurator.
     */
    protected static String[] campos;

    /**
     * The variant must be stored before the description bar and the module codes are chosen, since
     * both read this.tipoRelatorio.
     */
    public RelatorioPercentualExames(int tipoRelatorio) {
        super();
        this.tipoRelatorio = tipoRelatorio;
        // Branch fields come first, followed by the exam, percentage, insurer, sector and quantity
        // fields.
        campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{"codigoExame", "descricaoExame", "percentualExame", "codigoConvenio", "fantasiaConvenio", "razaoSocialConvenio", "codigoSetor", "descricaoSetor", "quantidadeExames"});

        if (this.tipoRelatorio == TIPO_REALIZADOS) {
            this.montaBarraDescricao("Relatório de percentual de exames realizados", "Demonstrativo do percentual correspondente aos exames realizados por período", "relatorios/rel_percentual_exames_realizados.jpg");
        } else {
            this.montaBarraDescricao("Relatório de percentual de exames solicitados", "Demonstrativo do percentual correspondente aos exames solicitados por período", "relatorios/rel_percentual_exames_solicitados.jpg");
        }
        this.adicionaRelatorioListener(this);

        // The branch lookup is unrestricted. The insurer, sector, collection and exam lookups only
        // list rows of Variaveis.filialPadrao, even when other branches are picked.
        this.adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        this.adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});
        this.adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"set_codigo", "set_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        this.adicionaItemFiltro(FILTRO_ESTACAO, "Estação", "estacoes", "", 1, new String[]{"est_codigo", "est_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        this.adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        this.adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"exa_codigo", "exa_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        this.adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        this.adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        this.adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        this.adicionaFiltroCheck(FILTRO_AGRUPAR_CONVENIO, "Agrupar por convênio", false);
        this.adicionaFiltroCheck(FILTRO_AGRUPAR_SETOR, "Agrupar por setor", false);

        // Configuration and access codes differ per variant. See the two lookups at the end of the
        // class.
        this.setModuloConfigurar(this.getModuloConfigurar(this.tipoRelatorio));
        this.setModuloAcesso(this.getModuloAcesso(this.tipoRelatorio));
        this.setCamposConfigurador(campos);
    }

    @Override
    public void imprimirPressionado() {

        // The wait cursor is reset after the try block on both the normal and the error path.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // st runs the main query, the branch lookup and the layout query in turn; both statements
        // are closed after the try block.
        Statement st = Conexao.getStatement();
        Statement stAuxiliar = Conexao.getStatement();
        try {
            StringBuilder buf = new StringBuilder();

            buf.append("select count(a.exa_codigo) as quantidadeExames, ");
            buf.append("a.exa_codigo as codigoExame, ");
            buf.append("c.exa_descricao as descricaoExame, ");
            // Constant placeholder column. Its value is replaced per row below once the grand
            // total is known.
            buf.append("0.0 as percentualExame ");
            // Each optional grouping adds columns here and the same columns to the group by clause
            // further down, which keeps the aggregate query valid.
            if (this.getFiltroCheck(FILTRO_AGRUPAR_CONVENIO)) {
                buf.append(",d.con_fantasia as fantasiaConvenio, ");
                buf.append("d.con_codigo as codigoConvenio, ");
                buf.append("d.con_razao as razaoSocialConvenio ");
            }
            if (this.getFiltroCheck(FILTRO_AGRUPAR_SETOR)) {
                buf.append(",e.set_codigo as codigoSetor, ");
                buf.append("f.set_descricao as descricaoSetor ");
            }
            // Branch columns and joins are added only when zero or one branch is selected. With
            // several branches there is no branch in the group by, so counts for the same exam
            // from different branches merge into one row.
            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                buf.append(",").append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, "
                        + "filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, "
                        + "filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, "
                        + "filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, "
                        + "cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            }
            buf.append("from examerequisicao a ");
            buf.append("join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            buf.append("left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
            buf.append("left join convenios d on a.fil_codigo = d.fil_codigo and b.con_codigo = d.con_codigo ");
            // Only the sector marked ese_default is joined, so each exam contributes to at most
            // one sector per branch and is not counted twice.
            buf.append("left join examesetor e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and e.ese_default = true ");
            buf.append("left join setores f on e.fil_codigo = f.fil_codigo and e.set_codigo = f.set_codigo ");
            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
                buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
                buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            }

            StringBuilder bufWhere = new StringBuilder();
            // With no branch selected the default branch is used. For example, a selection of 1
            // and 3 yields "where a.fil_codigo in (1, 3)".
            String filiais[] = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            if (filiais == null) {
                filiais = new String[]{Variaveis.filialPadrao};
            }
            bufWhere.append(" where a.fil_codigo in (");
            for (int i = 0; i < filiais.length; i++) {
                bufWhere.append(filiais[i]);
                if (i < filiais.length - 1) {
                    bufWhere.append(", ");
                }
            }
            bufWhere.append(") ");

            // Insurer, station and branch codes are inserted bare. Sector, collection and exam
            // codes below are wrapped in single quotes, matching how those columns are compared.
            String convenio[] = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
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
            String setor[] = getSelecionadosFiltro(FILTRO_SETOR, 0);
            if (setor != null) {
                bufWhere.append(" and e.set_codigo in (");
                for (int i = 0; i < setor.length; i++) {
                    bufWhere.append("'");
                    bufWhere.append(setor[i]);
                    bufWhere.append("'");
                    if (i < setor.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }
            String estacoes[] = getSelecionadosFiltro(FILTRO_ESTACAO, 0);
            if (estacoes != null) {
                bufWhere.append(" and b.est_codigo in (");
                for (int i = 0; i < estacoes.length; i++) {
                    bufWhere.append(estacoes[i]);
                    if (i < estacoes.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }
            String coletas[] = getSelecionadosFiltro(FILTRO_COLETA, 0);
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
            String exames[] = getSelecionadosFiltro(FILTRO_EXAME, 0);
            if (exames != null) {
                bufWhere.append(" and a.exa_codigo in (");
                for (int i = 0; i < exames.length; i++) {
                    bufWhere.append("'");
                    bufWhere.append(exames[i]);
                    bufWhere.append("'");
                    if (i < exames.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }
            // Each date bound is applied only when Funcoes.verificaData accepts the field. It is
            // written as a quoted MM/dd/yyyy literal, and both bounds are inclusive.
            if (Funcoes.verificaData(this.getFiltroData(FILTRO_DATA_INICIAL))) {
                bufWhere.append(" and b.req_data >= '");
                bufWhere.append(Funcoes.formataData("MM/dd/yyyy", this.getFiltroData(FILTRO_DATA_INICIAL)));
                bufWhere.append("'");
            }
            if (Funcoes.verificaData(this.getFiltroData(FILTRO_DATA_FINAL))) {
                bufWhere.append(" and b.req_data <= '");
                bufWhere.append(Funcoes.formataData("MM/dd/yyyy", this.getFiltroData(FILTRO_DATA_FINAL)));
                bufWhere.append("'");
            }
            // The realized variant drops items whose situation is T, A, F or R, empty, a single
            // blank, or null. The requested variant keeps every situation.
            if (tipoRelatorio == TIPO_REALIZADOS) {
                bufWhere.append(" and a.exr_situacao not in ('");
                bufWhere.append("T");
                bufWhere.append("', '");
                bufWhere.append("A");
                bufWhere.append("', '");
                bufWhere.append("F");
                bufWhere.append("', '").append("R");
                bufWhere.append("', '', ' ') and a.exr_situacao is not null ");
            }
            // Deleted requisitions and deleted exam items are excluded in both variants.
            bufWhere.append(" and b.req_excluida = false and a.exr_excluido = false ");
            buf.append(bufWhere.toString());
            // Base grouping is per exam; branch, insurer and sector columns extend it only when
            // they were selected above.
            buf.append(" group by a.exa_codigo, c.exa_descricao ");
            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                buf.append(", filial.fil_codigo, "
                        + "filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, "
                        + "filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_cnes, "
                        + "filial.fil_fax, filial.fil_razaosocial, cidadefilial.cid_codigo, "
                        + "cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, "
                        + "bairrofilial.bai_descricao ");
            }
            if (this.getFiltroCheck(FILTRO_AGRUPAR_CONVENIO)) {
                buf.append(", d.con_fantasia, d.con_codigo, d.con_razao ");
            }
            if (this.getFiltroCheck(FILTRO_AGRUPAR_SETOR)) {
                buf.append(", e.set_codigo, f.set_descricao ");
            }

            // Grouping columns go first, insurer before sector, so rows of one group are
            // contiguous for the group bands. The combo choice then orders rows within each group.
            buf.append(" order by ");
            if (this.getFiltroCheck(FILTRO_AGRUPAR_CONVENIO)) {
                buf.append("d.con_codigo, ");
            }
            if (this.getFiltroCheck(FILTRO_AGRUPAR_SETOR)) {
                buf.append("e.set_codigo, ");
            }
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append("c.exa_descricao");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
                // Orders by the count alias, ascending.
                buf.append("quantidadeExames");
            } else {
                buf.append("a.exa_codigo ");
            }

            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // An empty result skips to the warning branch, so no layout is loaded.
            if (rs.next()) {
                // first pass sums all exams so each line's percentage can be computed
                int totalExames = 0;
                // First pass: sums the counts of all rows. Example: rows of 30, 50 and 20 give a
                // total of 100.
                do {
                    totalExames += (rs.getInt("quantidadeExames"));
                } while (rs.next());
                // Rewinds to the first row so the second pass can copy the same rows into the
                // model.
                rs.first();

                // Model columns are taken from the result metadata, so they follow the query
                // aliases and change with the checked groupings and with the branch-column rule.
                String[] colunas = new String[rs.getMetaData().getColumnCount()];
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    colunas[i - 1] = rs.getMetaData().getColumnName(i);
                }

                ModeloGridTable modelo = new ModeloGridTable(colunas);

                do {
                    Object o[] = new Object[colunas.length];
                    for (int i = 0; i < colunas.length; i++) {
                        if (RelatorioUtil.possuiColuna(rs, colunas[i]) > -1) {
                            if (colunas[i].equalsIgnoreCase("percentualExame")) {
                                // Percentage is the row count times 100 over the grand total. With
                                // a total of 8 and a row of 3 this gives 37.5. A zero total yields
                                // 0.0 instead of dividing.
                                o[i] = totalExames > 0 ? (rs.getDouble("quantidadeExames") * 100) / totalExames : 0.0d;
                            } else {
                                // Every other column is copied as returned by the driver.
                                o[i] = rs.getObject(colunas[i]);
                            }
                        }
                    }
                    modelo.addLine(o);
                } while (rs.next());

                // The branch shown is the selected one only when exactly one branch is selected;
                // otherwise it is the default branch.
                String codigoFilial = Variaveis.filialPadrao;
                if ((this.getSelecionadosFiltro(FILTRO_FILIAL, 0) != null) && (this.getSelecionadosFiltro(FILTRO_FILIAL, 0).length == 1)) {
                    codigoFilial = this.getSelecionadosFiltro(FILTRO_FILIAL, 0)[0];
                }
                // This runs after all rows are copied. Running another query on st closes the exam
                // result set, so the lookup cannot happen earlier.
                Registro regFilial = RelatorioUtil.pegaDadosFilial(st, codigoFilial);

                RelatorioUtil.preencheDadosFilial(regFilial, modelo);

                buf.delete(0, buf.length());
                // The layout is read from relatoriosistema, using the same access code that was
                // set on the module in the constructor.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(this.getModuloAcesso(this.tipoRelatorio));
                rs = Conexao.executeQuery(st, buf.toString());
                // If no layout row exists, nothing is generated and no message is shown.
                if (rs.next()) {
                    // The generator prints to the locally configured printer, opens a half-size
                    // preview first and is placed inside panelCentro.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // Closing the preview clears the central panel and re-enables printing.
                    gerador.setAcaoFechar(new Runnable() {

                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    // The order, dates and selected codes are passed to the layout. Each list is
                    // joined with ", " and becomes an empty string when nothing is selected.
                    Map<String, Object> parametros = new HashMap<>();
                    parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    parametros.put(FILTRO_DATA_INICIAL, this.getFiltroData(FILTRO_DATA_INICIAL));
                    parametros.put(FILTRO_DATA_FINAL, this.getFiltroData(FILTRO_DATA_FINAL));
                    buf.delete(0, buf.length());
                    if (convenio != null) {
                        for (int i = 0; i < convenio.length; i++) {
                            buf.append(convenio[i]);
                            if (i < convenio.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    // Parameter names repeat the values of the FILTRO_* keys as literals.
                    parametros.put("filtroConvenio", buf.toString());
                    buf.delete(0, buf.length());
                    if (estacoes != null) {
                        for (int i = 0; i < estacoes.length; i++) {
                            buf.append(estacoes[i]);
                            if (i < estacoes.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put("filtroEstacao", buf.toString());
                    buf.delete(0, buf.length());
                    if (coletas != null) {
                        for (int i = 0; i < coletas.length; i++) {
                            buf.append(coletas[i]);
                            if (i < coletas.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put("filtroColeta", buf.toString());
                    buf.delete(0, buf.length());
                    if (exames != null) {
                        for (int i = 0; i < exames.length; i++) {
                            buf.append(exames[i]);
                            if (i < exames.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put("filtroExame", buf.toString());
                    buf.delete(0, buf.length());
                    if (setor != null) {
                        for (int i = 0; i < setor.length; i++) {
                            buf.append(setor[i]);
                            if (i < setor.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put("filtroSetor", buf.toString());

                    // Numeric formatting uses the general exam-price decimal places and rounding
                    // settings.
                    Relatorio rel = new Relatorio(modelo, parametros, ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    rel.setConfiguracao(rs.getString("rel_xml"));
                    // Group header bands for unchecked groupings are removed, because their
                    // columns are absent from the model.
                    if (!this.getFiltroCheck(FILTRO_AGRUPAR_CONVENIO)) {
                        rel.removerBandaCabecalhoGrupo("bandaConvenio");
                    }
                    if (!this.getFiltroCheck(FILTRO_AGRUPAR_SETOR)) {
                        rel.removerBandaCabecalhoGrupo("bandaSetor");
                    }

                    gerador.executar(rel);
                    // Revalidates so the panel lays out the newly added preview.
                    panelCentro.revalidate();
                }
            } else {
                // Re-enables printing here, since no preview exists whose close action would do
                // it.
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                this.habilitaBotaoImprimir(true);
            }
            // Closes whichever result set rs refers to last: the layout query when rows were
            // found, otherwise the empty exam query.
            rs.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            this.habilitaBotaoImprimir(true);
        }

        Conexao.fecharStatement(st);
        Conexao.fecharStatement(stAuxiliar);
        this.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Static, so it needs no instance. It selects one of two fixed digit strings; Long.parseLong
     * drops the leading zero, giving 880100700 or 880100800. The value is used both as the access
     * module and as rel_codigo when loading the layout.
     */
    public static long getModuloAcesso(int tipoRelatorio) {
        if (tipoRelatorio == TIPO_REALIZADOS) {
            return Long.parseLong("0880100700");
        } else {
            return Long.parseLong("0880100800");
        }
    }

    /**
     * Same variant rule as getModuloAcesso. Each code differs from its access counterpart only in
     * the final digit.
     */
    private long getModuloConfigurar(int tipoRelatorio) {
        if (tipoRelatorio == TIPO_REALIZADOS) {
            return Long.parseLong("0880100701");
        } else {
            return Long.parseLong("0880100801");
        }
    }
}

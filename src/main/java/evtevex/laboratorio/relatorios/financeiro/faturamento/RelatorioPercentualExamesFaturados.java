/*
 * Builds and shows a report of how many invoiced exams each convênio had and what percentage of
 * the overall total that is. The constructor registers the filters: filial, convênio, setor,
 * estação, coleta, exame, a date range, an ordering combo and three checkboxes. It also registers
 * this object as the print listener. When print is pressed, imprimirPressionado runs one grouped
 * SQL query built from the filters and sums its exam counts. It then copies the rows into a
 * ModeloGridTable, filling the percentage in Java and running quantidadeRequisicoes once per row
 * on a second Statement. It finally loads the report layout XML stored under getModuloAcesso and
 * hands model and parameters to a Gerador preview.
 */
package evtevex.laboratorio.relatorios.financeiro.faturamento;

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

public class RelatorioPercentualExamesFaturados extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Labels of the ordering combo; imprimirPressionado compares the selected text with ordem[1]
     * and ordem[2], so reordering this array changes which SQL ordering each label picks, and any
     * other value falls back to ordering by convênio code.
     */
    private String[] ordem = {"Código", "Descrição", "Quantidade"};
    /**
     * These keys identify the filter widgets and are also reused as keys in the parameter map
     * given to the report, so renaming one changes the name the layout sees.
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
    private final String FILTRO_AGRUPAR_CIDADE = "filtroAgruparCidade";
    private final String FILTRO_VENCIMENTO = "filtrarVencimento";
    /**
     * Static and reassigned by every constructor call, so all instances share the latest array.
     */
    protected static String[] campos;

    public RelatorioPercentualExamesFaturados() {
        // These names must match the column aliases selected in imprimirPressionado, because the
        // grid model's columns come from the query's metadata and are given to the configurator
        // under these names.
        campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{"codigoConvenio", "fantasiaConvenio", "razaoSocialConvenio", "quantidadeRequisicoes", "percentualExames", "codigoCidadeConvenio", "descricaoCidadeConvenio", "estadoCidadeConvenio", "codigoSetor", "descricaoSetor", "quantidadeExames"});
        montaBarraDescricao("Relatório de percentual de exames faturados",
                "Demonstrativo do percentual correspondente aos exames faturados por período apresentando por convênios", "relatorios/"
                + "rel_percentual_exames_faturados.jpg");
        adicionaRelatorioListener(this);
        // Only the filial lookup is unrestricted; the convênio, setor, coleta and exame lookups
        // are limited to Variaveis.filialPadrao as it stands when the form is built.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"},
                new int[]{70, 0});
        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"set_codigo", "set_descricao"}, new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        adicionaItemFiltro(FILTRO_ESTACAO, "Estação", "estacoes", "", 1, new String[]{"est_codigo", "est_descricao"}, new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"exa_codigo", "exa_descricao"}, new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        // Both dates are optional; each bound is applied only when Funcoes.verificaData accepts
        // the value.
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        adicionaFiltroCheck(FILTRO_AGRUPAR_CIDADE, "Agrupar por cidade", false);
        adicionaFiltroCheck(FILTRO_AGRUPAR_SETOR, "Agrupar por setor", false);
        // When checked, the date bounds test the invoice due date (fat_dtvenc) instead of the
        // issue date (fat_dtemis), in both queries and in the label passed to the report.
        adicionaFiltroCheck(FILTRO_VENCIMENTO, "Filtrar por vencimento", false);
        // Resolves to the numbers 880101101 and 880101100, since parsing drops the leading zero.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    @Override
    public void imprimirPressionado() {
        // The wait cursor is reset at the end of the method whether or not the query fails,
        // because the reset follows the try/catch.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Statement st = Conexao.getStatement();
        // A second Statement is needed because quantidadeRequisicoes runs while rs from st is
        // still being read, and a new query on the same JDBC Statement would close that ResultSet.
        Statement st2 = Conexao.getStatement();
        try {
            StringBuilder buf = new StringBuilder();
            buf.append("select count(a.exa_codigo) as quantidadeExames, ");
            buf.append("d.con_codigo as codigoConvenio, ");
            buf.append("d.con_fantasia as fantasiaConvenio, ");
            buf.append("d.con_razao as razaoSocialConvenio, ");
            // Both columns are selected as constant 0.0 only so they exist in the result metadata
            // and therefore in the grid; the row loop below replaces their values.
            buf.append("0.0 as percentualExames, ");
            buf.append("0.0 as quantidadeRequisicoes, ");
            buf.append("cid.cid_codigo as codigoCidadeConvenio, ");
            buf.append("cid.cid_nome as descricaoCidadeConvenio, ");
            buf.append("cid.cid_uf as estadoCidadeConvenio ");
            // The setor checkbox must add the same two columns here, in the group by and in the
            // order by, or the grouped query becomes invalid.
            if (getFiltroCheck(FILTRO_AGRUPAR_SETOR)) {
                buf.append(", e.set_codigo as codigoSetor, ");
                buf.append("f.set_descricao as descricaoSetor ");
            }
            // Filial columns and joins are included when no filial or exactly one is selected, and
            // left out when several are; the join and group by repeat this test so the select and
            // group lists stay in step.
            if (!(getSelecionadosFiltro(FILTRO_FILIAL, 0) != null && getSelecionadosFiltro(FILTRO_FILIAL, 0).length > 1)) {
                buf.append(",").append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            }
            buf.append("from faturaexamerequisicao a ");
            // Exams are reached through faturarequisicao, so each counted row is an exam on an
            // invoiced requisition.
            buf.append("join faturarequisicao fat on a.fil_codigo = fat.fil_codigo and a.fat_codigo = fat.fat_codigo and a.fil_kodigo = fat.fil_kodigo and a.req_codigo = fat.req_codigo ");
            buf.append("join fatura fa on fat.fil_codigo = fa.fil_codigo and fat.fat_codigo = fa.fat_codigo ");
            buf.append("join requisicao b on fat.fil_kodigo = b.fil_codigo and fat.req_codigo = b.req_codigo ");
            buf.append("left join convenios d on a.fil_kodigo = d.fil_codigo and b.con_codigo = d.con_codigo ");
            buf.append("left join cidades cid on d.fil_codigo = cid.fil_codigo and d.cid_codigo = cid.cid_codigo ");
            // Only examesetor rows flagged ese_default are joined, which is what the setor filter
            // and setor grouping use.
            buf.append("left join examesetor e on a.fil_kodigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and e.ese_default = true ");
            buf.append("left join setores f on e.fil_codigo = f.fil_codigo and e.set_codigo = f.set_codigo ");
            if (!(getSelecionadosFiltro(FILTRO_FILIAL, 0) != null && getSelecionadosFiltro(FILTRO_FILIAL, 0).length > 1)) {
                buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            }
            StringBuilder bufWhere = new StringBuilder();

            // With no filial chosen the current default filial is used, so the where clause always
            // has at least one code.
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            if (filiais == null) {
                filiais = new String[]{Variaveis.filialPadrao};
            }

            // Incluir a filial
            bufWhere.append(" where a.fil_codigo in (");
            for (int i = 0; i < filiais.length; i++) {
                // Filial, convênio and estação codes go through codigoNumerico, so a non-numeric
                // code throws and lands in the catch below.
                bufWhere.append(codigoNumerico(filiais[i]));
                if (i < filiais.length - 1) {
                    bufWhere.append(", ");
                }
            }
            bufWhere.append(") ");

            // Cancelled invoices are never counted.
            bufWhere.append(" and fa.fat_datacancelamento is null ");

            String[] convenio = this.getSelecionadosFiltro(this.FILTRO_CONVENIO, 0);
            // A null selection means no filter; the main query matches the convênio from the
            // requisition's convênio join.
            if (convenio != null) {
                bufWhere.append(" and d.con_codigo in (");
                for (int i = 0; i < convenio.length; i++) {
                    bufWhere.append(codigoNumerico(convenio[i]));
                    if (i < convenio.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }
            String[] setor = this.getSelecionadosFiltro(this.FILTRO_SETOR, 0);
            if (setor != null) {
                bufWhere.append(" and e.set_codigo in (");
                for (int i = 0; i < setor.length; i++) {
                    // Setor, coleta and exame codes are quoted through literal, unlike the numeric
                    // codes above.
                    bufWhere.append(literal(setor[i]));
                    if (i < setor.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }
            String[] estacoes = this.getSelecionadosFiltro(this.FILTRO_ESTACAO, 0);
            if (estacoes != null) {
                bufWhere.append(" and b.est_codigo in (");
                for (int i = 0; i < estacoes.length; i++) {
                    bufWhere.append(codigoNumerico(estacoes[i]));
                    if (i < estacoes.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }
            String[] coletas = this.getSelecionadosFiltro(this.FILTRO_COLETA, 0);
            if (coletas != null) {
                bufWhere.append(" and b.col_codigo in (");
                for (int i = 0; i < coletas.length; i++) {
                    bufWhere.append(literal(coletas[i]));
                    if (i < coletas.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }
            String[] exames = this.getSelecionadosFiltro(this.FILTRO_EXAME, 0);
            if (exames != null) {
                bufWhere.append(" and a.exa_codigo in (");
                for (int i = 0; i < exames.length; i++) {
                    bufWhere.append(literal(exames[i]));
                    if (i < exames.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }
            boolean filtrarVencimento = getFiltroCheck(FILTRO_VENCIMENTO);
            if (Funcoes.verificaData(this.getFiltroData(this.FILTRO_DATA_INICIAL))) {
                // Dates are written as quoted MM/dd/yyyy literals; both bounds are inclusive.
                bufWhere.append(" and fa.").append(filtrarVencimento ? "fat_dtvenc" : "fat_dtemis").append(" >= '");
                bufWhere.append(Funcoes.formataData("MM/dd/yyyy", this.getFiltroData(this.FILTRO_DATA_INICIAL)));
                bufWhere.append("'");
            }
            if (Funcoes.verificaData(this.getFiltroData(this.FILTRO_DATA_FINAL))) {
                bufWhere.append(" and fa.").append(filtrarVencimento ? "fat_dtvenc" : "fat_dtemis").append(" <= '");
                bufWhere.append(Funcoes.formataData("MM/dd/yyyy", this.getFiltroData(this.FILTRO_DATA_FINAL)));
                bufWhere.append("'");
            }
            buf.append(bufWhere.toString());

            // Every non-aggregated selected column must be listed here for the count to be valid
            // SQL.
            buf.append(" group by ");
            if (!(getSelecionadosFiltro(FILTRO_FILIAL, 0) != null && getSelecionadosFiltro(FILTRO_FILIAL, 0).length > 1)) {
                buf.append("filial.fil_codigo, ");
                buf.append("filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, ");
                buf.append("filial.fil_complemento, filial.fil_cep, filial.fil_fone, ");
                buf.append("filial.fil_fax, filial.fil_razaosocial, cidadefilial.cid_codigo, ");
                buf.append("cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, ");
                buf.append("bairrofilial.bai_descricao, filial.fil_cnes, ");
            }
            buf.append("d.con_fantasia, d.con_codigo, d.con_razao, ");
            buf.append("cid.cid_codigo, cid.cid_nome, cid.cid_uf ");
            if (getFiltroCheck(FILTRO_AGRUPAR_SETOR)) {
                buf.append(", e.set_codigo, f.set_descricao ");
            }
            // City and setor go first when grouping so rows of the same city or setor are adjacent
            // before the chosen ordering applies.
            buf.append(" order by ");
            if (getFiltroCheck(FILTRO_AGRUPAR_CIDADE)) {
                buf.append("cid.cid_codigo, ");
            }
            if (getFiltroCheck(FILTRO_AGRUPAR_SETOR)) {
                buf.append("e.set_codigo, ");
            }
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append("d.con_fantasia");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
                // Orders by the count alias, ascending.
                buf.append("quantidadeExames");
            } else {
                buf.append("d.con_codigo ");
            }
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // Two passes are made: the first only sums quantidadeExames for the percentage
            // denominator.
            if (rs.next()) {
                int totalExames = 0;
                do {
                    totalExames += rs.getInt("quantidadeExames");
                } while (rs.next());
                // Rewinds to the first row so the second pass, written as do-while, starts on that
                // row without calling next first.
                rs.first();

                String[] colunas = new String[rs.getMetaData().getColumnCount()];
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // Column names come from the result metadata, so the grid has exactly the
                    // selected aliases, including the optional filial and setor ones.
                    colunas[i - 1] = rs.getMetaData().getColumnName(i);
                }
                ModeloGridTable modelo = new ModeloGridTable(colunas);
                do {
                    Object[] o = new Object[colunas.length];
                    for (int i = 0; i < colunas.length; i++) {
                        // Columns not found by RelatorioUtil.possuiColuna stay null in the row
                        // array.
                        if (RelatorioUtil.possuiColuna(rs, colunas[i]) > -1) {
                            if (colunas[i].equalsIgnoreCase("percentualExames")) {
                                // Percentage of this row's count over the grand total: with rows
                                // of 10, 30 and 60 exams the total is 100 and the rows get 10, 30
                                // and 60; a total of 0 yields 0.
                                o[i] = totalExames > 0 ? (rs.getDouble("quantidadeExames") * 100) / (double) totalExames : 0;
                            } else if (colunas[i].equalsIgnoreCase("quantidadeRequisicoes")) {
                                // Runs one extra query per row; the setor code is passed only when
                                // grouping by setor, otherwise an empty string.
                                o[i] = quantidadeRequisicoes(st2, rs.getString("codigoConvenio"), getFiltroCheck(FILTRO_AGRUPAR_SETOR) ? rs.getString("codigoSetor") : "", filtrarVencimento);
                            } else {
                                o[i] = rs.getObject(colunas[i]);
                            }
                        }
                    }
                    modelo.addLine(o);
                } while (rs.next());

                // The header filial is the single chosen one, or the default filial when none or
                // several are chosen.
                String codigoFilial = Variaveis.filialPadrao;
                if (getSelecionadosFiltro(FILTRO_FILIAL, 0) != null && getSelecionadosFiltro(FILTRO_FILIAL, 0).length == 1) {
                    codigoFilial = getSelecionadosFiltro(FILTRO_FILIAL, 0)[0];
                }
                Registro regFilial = RelatorioUtil.pegaDadosFilial(st, codigoFilial);
                RelatorioUtil.preencheDadosFilial(regFilial, modelo);

                // The builder is cleared and reused to fetch the report layout stored under the
                // access module code.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                // Without a stored layout nothing is shown and the print button is simply
                // re-enabled.
                if (rs.next()) {
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // Closing the preview clears the center panel and re-enables printing.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    Map<String, Object> parametros = new HashMap<>();
                    parametros.put(FILTRO_ORDEM, this.getFiltroCombo(FILTRO_ORDEM));
                    parametros.put(FILTRO_DATA_INICIAL, this.getFiltroData(FILTRO_DATA_INICIAL));
                    parametros.put(FILTRO_DATA_FINAL, this.getFiltroData(FILTRO_DATA_FINAL));
                    parametros.put(FILTRO_VENCIMENTO, getFiltroCheck(FILTRO_VENCIMENTO) ? "data de vencimento" : "data de emissão");
                    // Selected codes are joined with ", " for display; a filter with no selection
                    // gives an empty string.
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
                    if (estacoes != null) {
                        for (int i = 0; i < estacoes.length; i++) {
                            buf.append(estacoes[i]);

                            if (i < estacoes.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_ESTACAO, buf.toString());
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
                    if (exames != null) {
                        for (int i = 0; i < exames.length; i++) {
                            buf.append(exames[i]);

                            if (i < exames.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_EXAME, buf.toString());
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
                    Relatorio rel = new Relatorio(modelo, parametros, ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
                    // The layout XML read from the second query defines the report; the data model
                    // built above supplies its rows.
                    rel.setConfiguracao(rs.getString("rel_xml"));

                    // Se não agrupar por cidade
                    if (!getFiltroCheck(FILTRO_AGRUPAR_CIDADE)) {
                        rel.removerBandaCabecalhoGrupo("BandaGrupoCidade");
                    }
                    // Se não agrupar por setor
                    if (!getFiltroCheck(FILTRO_AGRUPAR_SETOR)) {
                        rel.removerBandaCabecalhoGrupo("bandaSetor");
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
            // Any failure, including a non-numeric code or a SQL error, is logged, shown to the
            // user, and re-enables printing.
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        // Both statements are closed after the try/catch, once the report has been handed to the
        // Gerador or an error was shown.
        Conexao.fecharStatement(st);
        Conexao.fecharStatement(st2);
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Parses to 880101100, used as rel_codigo when reading the layout and as the access module id.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0880101100");
    }

    private long getModuloConfigurar() {
        return Long.parseLong("0880101101");
    }

    /**
     * Wraps the value in single quotes and doubles any quote inside, so a'b becomes 'a''b'.
     */
    private static String literal(String valor) {
        return "'" + valor.replace("'", "''") + "'";
    }

    /**
     * Trims before parsing, so " 12 " gives 12; an empty or non-numeric value throws
     * NumberFormatException.
     */
    private static long codigoNumerico(String valor) {
        return Long.parseLong(valor.trim());
    }

    /**
     * Counts distinct requisitions for one convênio, and for one setor when grouping by setor,
     * using the same period, estação, coleta and exame filters as the main query. The same filiais
     * as the main query are counted, and the convênio is matched on the invoice's con_codigo. Dates use the
     * same column choice that the caller passes in.
     */
    private int quantidadeRequisicoes(Statement st, String convenio, String setor, boolean filtrarPorVencimento) throws Exception {
        // Returns 0 when the query yields no row.
        int retorno = 0;
        StringBuilder buf = new StringBuilder();
        buf.append("select count(distinct a.req_codigo) as quantidadeRequisicoes ");
        buf.append("from faturaexamerequisicao a ");
        buf.append("join faturarequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo and a.fil_kodigo = b.fil_kodigo and a.fat_codigo = b.fat_codigo ");
        buf.append("join fatura fat on b.fil_codigo = fat.fil_codigo and b.fat_codigo = fat.fat_codigo ");
        // Requisicao is left-joined here, so the estação and coleta filters below test
        // c.est_codigo and c.col_codigo on that join.
        buf.append("left join requisicao c on b.fil_kodigo = c.fil_codigo and b.req_codigo = c.req_codigo ");
        buf.append("left join examesetor e on a.fil_kodigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and e.ese_default = true ");

        StringBuilder bufWhere = new StringBuilder();
        String[] filiais = this.getSelecionadosFiltro(this.FILTRO_FILIAL, 0);
        if (filiais == null) {
            filiais = new String[]{Variaveis.filialPadrao};
        }
        bufWhere.append("where a.fil_codigo in (");
        for (int i = 0; i < filiais.length; i++) {
            bufWhere.append(codigoNumerico(filiais[i]));
            if (i < filiais.length - 1) {
                bufWhere.append(", ");
            }
        }
        bufWhere.append(")");
        // The convênio code is appended unquoted, exactly as read from the main row's
        // codigoConvenio.
        bufWhere.append(" and fat.con_codigo = ").append(convenio);
        bufWhere.append(" and fat.fat_datacancelamento is null ");

        String[] setores = this.getSelecionadosFiltro(this.FILTRO_SETOR, 0);
        // When grouping by setor and the row carries a setor code, only that setor is counted;
        // otherwise the user's setor selection applies, and with neither no setor condition is
        // added.
        if (getFiltroCheck(FILTRO_AGRUPAR_SETOR) && !Funcoes.textoVazio(setor)) {
            bufWhere.append(" and e.set_codigo = ").append(literal(setor));
        } else if (setores != null) {
            bufWhere.append(" and e.set_codigo in (");
            for (int i = 0; i < setores.length; i++) {
                bufWhere.append(literal(setores[i]));
                if (i < setores.length - 1) {
                    bufWhere.append(", ");
                }
            }
            bufWhere.append(")");
        }
        String[] estacoes = this.getSelecionadosFiltro(this.FILTRO_ESTACAO, 0);
        if (estacoes != null) {
            bufWhere.append(" and c.est_codigo in (");
            for (int i = 0; i < estacoes.length; i++) {
                bufWhere.append(codigoNumerico(estacoes[i]));
                if (i < estacoes.length - 1) {
                    bufWhere.append(", ");
                }
            }
            bufWhere.append(")");
        }
        String[] coletas = this.getSelecionadosFiltro(this.FILTRO_COLETA, 0);
        if (coletas != null) {
            bufWhere.append(" and c.col_codigo in (");
            for (int i = 0; i < coletas.length; i++) {
                bufWhere.append(literal(coletas[i]));
                if (i < coletas.length - 1) {
                    bufWhere.append(", ");
                }
            }
            bufWhere.append(")");
        }
        String[] exames = this.getSelecionadosFiltro(this.FILTRO_EXAME, 0);
        if (exames != null) {
            bufWhere.append(" and a.exa_codigo in (");
            for (int i = 0; i < exames.length; i++) {
                bufWhere.append(literal(exames[i]));
                if (i < exames.length - 1) {
                    bufWhere.append(", ");
                }
            }
            bufWhere.append(")");
        }
        if (Funcoes.verificaData(this.getFiltroData(this.FILTRO_DATA_INICIAL))) {
            bufWhere.append(" and fat.").append(filtrarPorVencimento ? "fat_dtvenc" : "fat_dtemis").append(" >= '");
            bufWhere.append(Funcoes.formataData("MM/dd/yyyy", this.getFiltroData(this.FILTRO_DATA_INICIAL)));
            bufWhere.append("'");
        }
        if (Funcoes.verificaData(this.getFiltroData(this.FILTRO_DATA_FINAL))) {
            bufWhere.append(" and fat.").append(filtrarPorVencimento ? "fat_dtvenc" : "fat_dtemis").append(" <= '");
            bufWhere.append(Funcoes.formataData("MM/dd/yyyy", this.getFiltroData(this.FILTRO_DATA_FINAL)));
            bufWhere.append("'");
        }
        buf.append(bufWhere.toString());

        // Runs on the caller's second Statement, so the main result set stays open; each call
        // replaces this statement's previous result.
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        if (rs.next()) {
            retorno = rs.getInt("quantidadeRequisicoes");
        }

        return retorno;
    }
}

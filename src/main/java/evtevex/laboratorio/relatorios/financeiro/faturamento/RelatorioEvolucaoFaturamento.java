/*
 * Builds a monthly billing report per convênio for the default branch, summing non-cancelled
 * invoices by emission or due date, and shows it as a preview in the central panel. The
 * constructor registers the filters and restores the last filter the user ran from a tagged string
 * in the user parameters. imprimirPressionado runs when print is pressed: it builds and runs the
 * aggregate SQL, copies the rows into a grid model by the names in campos, loads the layout XML,
 * saves the current filter in the same tagged format, and hands everything to the report
 * generator.
 */
package evtevex.laboratorio.relatorios.financeiro.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioEvolucaoFaturamento extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Key of the user parameter that holds the last filter as tags such as <ordem>, <datainicial>,
     * <datafinal>, <vencimento> and <convenio>, written after a report is shown and read back by
     * the constructor.
     */
    public static final String PARAMETROS_EVOLUCAO_FATURAMENTO = "RelatorioEvolucaoFaturamento.ultimoFiltro";
    /**
     * Labels of the order combo; imprimirPressionado compares the chosen label against indexes 1
     * to 5, so index 0 ("Código") and anything unmatched fall to the default ordering by convênio
     * code.
     */
    private String[] ordem = new String[]{"Código", "Fantasia", "Razão Social", "Qtde Req.", "Qtde. Exames", "Total Fat."};
    private final String FILTRO_CONVENIO = "filtroConvenio";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final String FILTRO_ORDEM = "ordemRelatorio";
    private final String FILTRO_VENCIMENTO = "filtrarVencimento";
    /**
     * Static and reassigned by every constructor; each name must equal a column alias of the
     * query, because rows are copied with rs.getObject(campos[i]), and the same array is the grid
     * model's column list and the configurator's field list.
     */
    protected static String[] campos;

    public RelatorioEvolucaoFaturamento() {
        // Branch fields from Constantes come first, followed by the convênio, total, count and
        // year/month aliases produced by the select, so the array order is the grid column order.
        campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{"codigoConvenio", "razaoSocialConvenio",
            "fantasiaConvenio", "totalMateriais", "totalExames", "totalCH", "totalFatura", "quantidadeRequisicoes",
            "quantidadeExames", "totalAdicionais", "totalDespesasCobranca", "anoEmissao", "mesEmissao"});
        this.montaBarraDescricao("Relatório de evolução de faturamento", "Evolução dos faturamentos realizados por convênio",
                "relatorios/rel_evolucao_fatura.jpg");
        this.adicionaRelatorioListener(this);

        // Convênio picker limited to convênios of the default branch; column 0 (con_codigo) is
        // what getSelecionadosFiltro(FILTRO_CONVENIO, 0) returns when the query is built.
        this.adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});
        this.adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        this.adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        this.adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        this.adicionaFiltroCheck(FILTRO_VENCIMENTO, "Filtrar por vencimento", false);

        this.setModuloConfigurar(this.getModuloConfigurar());
        this.setModuloAcesso(this.getModuloAcesso());
        this.setCamposConfigurador(RelatorioEvolucaoFaturamento.campos);
        // restaura o último filtro usado
        String parametros = ParametrosUsuarios.getValor(PARAMETROS_EVOLUCAO_FATURAMENTO);
        // Each saved tag is applied only when non-empty, so a missing tag leaves that widget at
        // its default; e.g. "<ordem>Fantasia</ordem><convenio>3,7</convenio>" selects the Fantasia
        // order and convênios "3" and "7".
        if (!Funcoes.textoVazio(parametros)) {
            String tmp = StringUtil.getValor(parametros, "convenio");
            if (!Funcoes.textoVazio(tmp)) {
                // The saved list has its spaces stripped before storing, so splitting on a bare
                // comma gives clean codes.
                this.setSelecionadosFiltro(FILTRO_CONVENIO, 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "ordem");
            if (!Funcoes.textoVazio(tmp)) {
                this.setFiltroCombo(FILTRO_ORDEM, tmp);
            }
            tmp = StringUtil.getValor(parametros, "datainicial");
            if (!Funcoes.textoVazio(tmp)) {
                this.setFiltroData(FILTRO_DATA_INICIAL, tmp);
            }
            tmp = StringUtil.getValor(parametros, "datafinal");
            if (!Funcoes.textoVazio(tmp)) {
                this.setFiltroData(FILTRO_DATA_FINAL, tmp);
            }
            tmp = StringUtil.getValor(parametros, "vencimento");
            if (!Funcoes.textoVazio(tmp)) {
                // Any value other than "true", ignoring case, leaves the check unticked.
                this.setFiltroCheck(FILTRO_VENCIMENTO, tmp.equalsIgnoreCase("true"));
            }
        }
    }

    @Override
    public void imprimirPressionado() {
        // The wait cursor is put back at the end of the method, after the try/catch, whether the
        // report succeeds or fails.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
            final StringBuilder buf = new StringBuilder();
            ResultSet rs;
            Object[] linha;
            ModeloGridTable modelo;
            Map<String, Object> variaveis;

            boolean filtrarVencimento = this.getFiltroCheck(FILTRO_VENCIMENTO);
            //cria query
            buf.append("select ");
            // The choice between due date and emission date must match in three places: this
            // select, the date conditions in the where clause and the group by expressions.
            if (filtrarVencimento) {
                buf.append("extract(year from a.fat_dtvenc) as anoEmissao, extract(month from a.fat_dtvenc) as mesEmissao, ");
            } else {
                buf.append("extract(year from a.fat_dtemis) as anoEmissao, extract(month from a.fat_dtemis) as mesEmissao, ");
            }
            buf.append("sum(a.fat_totalmateriais) as totalMateriais, ");
            buf.append("sum(a.fat_totalexames) as totalExames, ");
            buf.append("sum(a.fat_totalexamesch) as totalCH, ");

            // Invoice total is exams + materials + additional + collection costs, leaving out
            // totalCH; e.g. 100 + 20 + 5 + 3 gives 128.
            buf.append("sum(a.fat_totalexames + a.fat_totalmateriais + a.fat_adicional + a.fat_despcobranca) as totalFatura, ");

            buf.append("sum(a.fat_qtderequisicao) as quantidadeRequisicoes, ");
            buf.append("sum(a.fat_qtdeexames) as quantidadeExames, ");
            buf.append("sum(a.fat_adicional) as totalAdicionais, ");
            buf.append("sum(a.fat_despcobranca) as totalDespesasCobranca, ");
            buf.append("d.con_fantasia as fantasiaConvenio, ");
            buf.append("d.con_codigo as codigoConvenio, ");
            buf.append("d.con_razao as razaoSocialConvenio, ");
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, ");
            buf.append("filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, ");
            buf.append("filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, ");
            buf.append("filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, ");
            buf.append("filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, ");
            buf.append("cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,");
            buf.append("bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

            buf.append("from fatura a  ");
            // Left joins keep each invoice row even when its convênio, branch, city or
            // neighbourhood row is absent; the joined columns then come back null.
            buf.append("left join convenios d on a.fil_codigo = d.fil_codigo and a.con_codigo = d.con_codigo ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
            buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
            buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

            StringBuilder bufWhere = new StringBuilder();
            // Only invoices of the default branch that have no cancellation date are summed.
            bufWhere.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
            bufWhere.append(" and a.fat_datacancelamento is null ");

            String[] convenio = this.getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            // Each selected code goes through Long.parseLong, so a non-numeric entry throws and
            // ends in the catch below; e.g. {"3", " 7"} gives " and a.con_codigo in (3, 7)".
            if (convenio != null) {
                bufWhere.append(" and a.con_codigo in (");
                for (int i = 0; i < convenio.length; i++) {
                    bufWhere.append(Long.parseLong(convenio[i].trim()));
                    if (i < convenio.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(
                        ")");
            }

        // A date bound is added only when verificaData accepts the field, so a blank or invalid
        // date leaves that side open; both bounds are inclusive and written as 'MM/dd/yyyy'
        // literals.
        if (Funcoes.verificaData(
                    this.getFiltroData(FILTRO_DATA_INICIAL))) {
            bufWhere.append(" and a.").append(filtrarVencimento ? "fat_dtvenc" : "fat_dtemis").append(" >= '").append(
                    Funcoes.formataData("MM/dd/yyyy", this.getFiltroData(FILTRO_DATA_INICIAL))).append("'");
        }
        if (Funcoes.verificaData(
                    this.getFiltroData(FILTRO_DATA_FINAL))) {
                bufWhere.append(" and a.").append(filtrarVencimento ? "fat_dtvenc" : "fat_dtemis").append(" <= '").append(
                    Funcoes.formataData("MM/dd/yyyy", this.getFiltroData(FILTRO_DATA_FINAL))).append("'");
            }

            buf.append(bufWhere.toString());
            // Every non-aggregate selected column is grouped, plus a.con_codigo and the year and
            // month expressions, so there is one row per convênio per month.
            buf.append(" group by filial.fil_codigo, ");
            buf.append("filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, ");
            buf.append("filial.fil_complemento, filial.fil_cep, filial.fil_fone, ");
            buf.append("filial.fil_fax, filial.fil_razaosocial, cidadefilial.cid_codigo, ");
            buf.append("cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, ");
            buf.append("bairrofilial.bai_descricao, filial.fil_cnes, ");
            buf.append("d.con_fantasia, d.con_codigo, d.con_razao, a.con_codigo, ");
            if (filtrarVencimento) {
                buf.append("extract(year from a.fat_dtvenc), extract(month from a.fat_dtvenc) ");
            } else {
                buf.append("extract(year from a.fat_dtemis), extract(month from a.fat_dtemis) ");
            }
            buf.append(" order by ");
            // Numbers in the order by are select positions: 1 and 2 are year and month, 6 is
            // totalFatura, 7 is quantidadeRequisicoes and 8 is quantidadeExames; a column added
            // before them shifts these orderings.
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append("d.con_fantasia, 1, 2 ");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
                buf.append("d.con_razao, 1, 2 ");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[3])) {
                buf.append(" d.con_codigo, 7 ");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[4])) {
                buf.append(" d.con_codigo, 8 ");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[5])) {
                buf.append(" d.con_codigo, 6 ");
            } else {
                buf.append("d.con_codigo, 1, 2 ");
            }

            // Statement st runs both queries; the second executeQuery replaces rs, so all data
            // rows are read into the model first.
            rs = Conexao.executeQuery(st, buf.toString());
            // rs.next() has already placed the cursor on the first row, so the do-while copies
            // that row before advancing; with no rows a warning is shown instead.
            if (rs.next()) {
                modelo = new ModeloGridTable(campos);
                do {
                    linha = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        linha[i] = rs.getObject(campos[i]);
                    }
                    modelo.addLine(linha);
                } while (rs.next());

                buf.delete(0,
                        buf.length());
                // The layout is found by the access module code; if no row exists, the print
                // button is re-enabled with no message and nothing is saved.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(this.getModuloAcesso());
                rs =
                        Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    // Output goes to the locally configured report printer, with a 50% preview
                    // placed in panelCentro.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // Closing the preview empties the central panel and re-enables the print
                    // button.
                    gerador.setAcaoFechar(new Runnable() {

                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    // These variables carry the filter labels the layout can print, including a
                    // readable name of the date used.
                    variaveis = new HashMap<String, Object>();
                    variaveis.put("ordemRelatorio",
                            this.getFiltroCombo(FILTRO_ORDEM));
                    variaveis.put("filtroDataInicial",
                            this.getFiltroData(FILTRO_DATA_INICIAL));
                    variaveis.put("filtroDataFinal",
                            this.getFiltroData(FILTRO_DATA_FINAL));
                    variaveis.put("filtrarVencimento", this.getFiltroCheck(FILTRO_VENCIMENTO) ? "data de vencimento" : "data de emissão");
                    // p rebuilds the tagged string that the constructor parses on the next
                    // opening.
                    StringBuilder p = new StringBuilder();
                    p.append("<ordem>").append(this.getFiltroCombo(FILTRO_ORDEM)).append("</ordem>");

                    p.append("<datainicial>").append(this.getFiltroData(FILTRO_DATA_INICIAL)).append("</datainicial>");

                    p.append("<datafinal>").append(this.getFiltroData(FILTRO_DATA_FINAL)).append("</datafinal>");
                    p.append("<vencimento>").append(this.getFiltroCheck(FILTRO_VENCIMENTO)).append("</vencimento>");

                    // buf now holds the selected codes joined by ", " for display; with no
                    // selection it stays empty.
                    buf.delete(0,
                            buf.length());
                    if (convenio != null) {
                        p.append("<convenio>");
                        for (int i = 0; i < convenio.length; i++) {
                            buf.append(convenio[i]);
                            if (i < convenio.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    variaveis.put("filtroConvenio",
                            buf.toString());
                    // Spaces are removed for storage, so "3, 7" is saved as "3,7" to match the
                    // constructor's split on ",".
                    p.append(buf.toString().replaceAll(" ", "")).append("</convenio>");
                    // The filter is stored only on this path, that is, when data and a layout were
                    // both found.
                    ParametrosUsuarios.setValor(PARAMETROS_EVOLUCAO_FATURAMENTO, p.toString());
                    ParametrosUsuarios.salvarParametros(true);

                    // The report object gets the model, the variables and the general price
                    // decimal places and rounding settings, then the layout XML.
                    Relatorio rel = new Relatorio(modelo, variaveis, ParametrosGerais.getCasasPrecoExame(),
                            ParametrosGerais.getArredondamentoPrecoExame());
                    rel.setConfiguracao(rs.getString("rel_xml"));

                    // The generator renders the layout XML with the model and variables into
                    // panelCentro, which is revalidated so the preview appears.
                    gerador.executar(rs.getString("rel_xml"), modelo, variaveis);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }

            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                this.habilitaBotaoImprimir(true);
            }
            rs.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RelatorioEvolucaoFaturamento");
            habilitaBotaoImprimir(true);
        }
        // Both statements are closed after the try/catch on either outcome.
        Conexao.fecharStatement(st);
        Conexao.fecharStatement(st2);
        this.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * The access module code, also used as rel_codigo to look up the layout; parsing drops the
     * leading zero, giving 870100500.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0870100500");
    }

    /**
     * Code of the configuration module, passed to setModuloConfigurar in the constructor.
     */
    private long getModuloConfigurar() {
        return Long.parseLong("0870100501");
    }
}

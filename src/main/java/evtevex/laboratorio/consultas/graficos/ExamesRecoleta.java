/*
 * Builds a bar chart and a printable report of exam recollections for the chosen filiais and
 * filters. The constructor registers the filter widgets. consultarGrafico reads them, runs a
 * grouped query over rows in situation 'R', and fills a JFreeChart dataset and a ModeloGridTable
 * in the same pass. When asked, retornaqtdeExamesRecoletados supplies per-day counts of 'C' rows
 * whose exam also has an 'R' row, and in monthly mode retornaExames supplies the days that had 'R'
 * rows; both rebuild the same filter clauses so their rows line up with the main query. The chart
 * is shown in a tab, rendered to a Base64 image, and passed with the filter values to a Gerador
 * that draws the report stored under the module's access code.
 */
package evtevex.laboratorio.consultas.graficos;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmGraficoPadrao;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Paint;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import org.apache.commons.codec.binary.Base64;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardCategoryLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.HorizontalAlignment;

public class ExamesRecoleta extends FrmGraficoPadrao {

    /**
     * Each key names a filter widget and, in consultarGrafico, also the report variable that
     * carries that filter's value. IMAGEM_GRAFICO and TOTAL_EXAMES are variable names only,
     * registered in the constructor.
     */
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_DESTINO = "filtroDestino";
    private final String FILTRO_COLETA = "filtroColeta";
    private final String FILTRO_CONVENIO = "filtroConvenio";
    private final String FILTRO_MEDICO = "filtroMedico";
    private final String FILTRO_EXAME = "filtroExame";
    private final String FILTRO_MATERIAL = "filtroMaterial";
    private final String FILTRO_SETOR = "filtroSetor";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
    private final String FILTRO_HORA_FINAL = "filtroHoraFinal";
    private final String FILTRO_INTERVALO_HORA = "filtroIntervaloHora";
    private final String FILTRO_MOSTRARRECOLETASREALIZADAS = "filtroMostrarRecoletasRealizadas";
    private final String FILTRO_MOSTRARDADOSMENSAIS = "filtroMostrarDadosMensais";
    private final String FILTRO_LEGENDA = "filtroLegendaGrafico";
    private final String IMAGEM_GRAFICO = "imagemGrafico";
    private final String TOTAL_EXAMES = "totalExames";
    private static final String PARAMETRO_MEDICO = "medico";

    /**
     * Column names of the grid model handed to the report, in order. qtdeExamesRecoletados and
     * estacao are filled in code; every other name is read with rs.getObject, so it must match a
     * column alias of the main SELECT in consultarGrafico.
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
            new String[]{"qtdeExamesMarcadosRecoleta", "qtdeExamesRecoletados", "qtdeRequisicoes", "dataExameSituacao", "estacao"});

    public ExamesRecoleta() {
        // Sets the title bar text and image, then registers this object as the listener that
        // receives the consult action.
        montaBarraDescricao("Exames com recoleta",
                "Gráfico dos exames com recoleta",
                "consultas/grafico_acumulado_recoleta.jpg");
        adicionaConsultaListener(this);

        // The filial lookup has an empty condition and lists every filial. The lookups below are
        // limited to Variaveis.filialPadrao, so their lists come from the default filial whatever
        // filiais are chosen.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1,
                new String[]{"fil_codigo", "fil_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"des_codigo", "des_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"col_codigo", "col_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"con_codigo", "con_fantasia"},
                new String[]{"Código", "Fantasia"}, new int[]{70, 0});
        // The doctor lookup shows council, code, state and name. The queries later read the chosen
        // rows back by positions 0, 1 and 2 as conselho, crm and uf.
        adicionaItemFiltroAvancado(FILTRO_MEDICO, "Médico", "medico", "fil_codigo = " + Variaveis.filialPadrao, 4,
                new String[]{"med_conselho", "med_crm", "med_uf", "med_nome"},
                new String[]{"Conselho", "Código", "UF", "Nome"}, new int[]{70, 70, 40, 0}, false, new int[]{0, 1, 2});
        adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"exa_codigo", "exa_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_MATERIAL, "Material", "materialcoleta", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"mco_codigo", "mco_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"set_codigo", "set_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});
        // Date and hour bounds are optional unless the interval option below is on; in that case
        // consultarGrafico refuses to run until all four are filled.
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora inicial:");
        adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora final:");

        // Interval switches how dates and hours are written into the SQL. The next two add the
        // recollected series and the monthly grouping, and the last shows the chart legend.
        adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de hora", false);
        adicionaFiltroCheck(FILTRO_MOSTRARRECOLETASREALIZADAS, "Mostrar recoletas realizadas", false);
        adicionaFiltroCheck(FILTRO_MOSTRARDADOSMENSAIS, "Mostrar dados mensais", false);
        adicionaFiltroCheck(FILTRO_LEGENDA, "Exibe legenda no gráfico", false);

        // Registers the names of the two report variables that consultarGrafico fills besides the
        // filter values.
        adicionaNomeVariavel(IMAGEM_GRAFICO);
        adicionaNomeVariavel(TOTAL_EXAMES);

        montaTela();

        // The module codes are static, so they can be read without an instance. getModuloAcesso
        // also selects the report layout in consultarGrafico.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    public static long getModuloAcesso() {
        // Parsed as a long, so the leading zero is dropped: the result is 700501900, which is the
        // value written into the report lookup query.
        return Long.parseLong("0700501900");
    }

    public static long getModuloConfigurar() {
        // Parses to 700501901, one more than the access code.
        return Long.parseLong("0700501901");
    }

    /**
     * Método que retorna as datas dos exames marcados para recoleta conforme
     * os filtros informados
     *
     * @return lista com as datas (agrupadas por dia) dos exames marcados para
     * recoleta
     */
    public ArrayList<String> retornaExames() {
        int totalExamesRecoleta = 0;
        // Receives one date string per result row. It stays empty when nothing matches or the
        // query fails, since both catches only log.
        ArrayList<String> arrayExames = new ArrayList<String>();
        try {

            // Same SELECT, joins and filters as the daily form in consultarGrafico, with no
            // monthly switch, so it always lists days. In monthly mode these days decide which
            // per-day recollected counts are added to a month, so the filters here must stay in
            // step with the other two queries.
            StringBuilder buf = new StringBuilder("SELECT count(a.ers_codigo) as qtdeExamesMarcadosRecoleta, count(distinct a.req_codigo) as qtdeRequisicoes,");

            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, "
                    + "filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, "
                    + "filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, "
                    + "cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,"
                    + "bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

            // The day of the situation row. Its text is what consultarGrafico compares with the
            // keys of the recollected-count map.
            buf.append(" ,cast(a.ers_datahora as date) as dataExameSituacao ");
            buf.append("FROM examerequisicaosituacoes as a ");

            // The filial, city and neighbourhood joins are outer, so a situation row is kept even
            // without a matching address row. The inner joins below drop rows with no requisition,
            // no material or no default exam sector.
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo "
                    + "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo "
                    + "and filial.cid_codigo = cidadefilial.cid_codigo "
                    + "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo "
                    + "and filial.bai_codigo = bairrofilial.bai_codigo ");
            buf.append(" join requisicao req ON req.fil_codigo = a.fil_codigo AND req.req_codigo = a.req_codigo");

            buf.append("   join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");
            // Only the exam's default sector joins, so each exam counts under one sector and the
            // sector filter tests that sector.
            buf.append("   join examesetor exmsetor on a.fil_codigo = exmsetor.fil_codigo and a.exa_codigo = exmsetor.exa_codigo and exmsetor.ese_default = true ");
            buf.append("   join setores setor on  exmsetor.set_codigo = setor.set_codigo and a.fil_codigo = setor.fil_codigo ");

            // With no filial selected this is null, and the query falls back to the default filial
            // rather than to all filiais.
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);

            if (filiais == null) {
                filiais = new String[]{Variaveis.filialPadrao};
            }

            // Builds a quoted IN list with a comma between items: selections 1 and 2 give " where
            // a.fil_codigo in ('1', '2') ".
            buf.append(" where a.fil_codigo in (");
            for (int i = 0; i < filiais.length; i++) {
                buf.append("'").append(textoLiteralSql(filiais[i])).append("'");
                if (i < filiais.length - 1) {
                    buf.append(", ");
                }
            }

            buf.append(") ");
            // Only rows in situation 'R' are counted here.
            buf.append(" AND a.ers_situacao = '").append("R").append("'");
            // Without the interval option, the date bounds become yyyy-MM-dd literals, so
            // 15/03/2024 is written '2024-03-15'. The hour bounds apply to the time of day on
            // every date in the range and are compared after truncating to the minute.
            if (!getFiltroCheck(FILTRO_INTERVALO_HORA)) {
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                    buf.append("  and cast(ers_datahora as date) >= '");
                    buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
                    buf.append("'");
                }
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                    buf.append("  and cast(ers_datahora as date) <= '");
                    buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
                    buf.append("'");
                }
                // With 08:00 and 12:00 as bounds, a row at 09:30 passes and one at 14:10 does not,
                // on any day in the date range.
                if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
                    buf.append(" and date_trunc('minute',cast(ers_datahora as time)) >= '");
                    buf.append(getFiltroHora(FILTRO_HORA_INICIAL));
                    buf.append("'");
                }
                if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
                    buf.append(" and date_trunc('minute',cast(ers_datahora as time)) <= '");
                    buf.append(getFiltroHora(FILTRO_HORA_FINAL));
                    buf.append("'");
                }
            } else {
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                    buf.append("  and cast(ers_datahora as date) >= '");
                    buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL))).append(" ");
                    buf.append(textoLiteralSql(getFiltroHora(FILTRO_HORA_INICIAL)));
                    buf.append("'");
                }
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                    buf.append("  and cast(ers_datahora as date) <= '");
                    buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL))).append(" ");
                    buf.append(textoLiteralSql(getFiltroHora(FILTRO_HORA_FINAL)));
                    buf.append("'");
                }
            }
            // Destination and agreement codes are quoted, with single quotes doubled by
            // textoLiteralSql. A null selection adds no condition.
            String[] destinos = getSelecionadosFiltro(FILTRO_DESTINO, 0);
            if (destinos != null) {
                buf.append(" and req.des_codigo in (");
                for (int i = 0; i < destinos.length; i++) {
                    buf.append("'");
                    buf.append(textoLiteralSql(destinos[i]));
                    buf.append("'");
                    if (i < destinos.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            if (convenio != null) {
                buf.append(" and req.con_codigo in (");
                for (int i = 0; i < convenio.length; i++) {
                    buf.append("'").append(textoLiteralSql(convenio[i])).append("'");
                    if (i < convenio.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            // Collection, exam, material and sector codes go through StringUtil.textoDBEscape with
            // no quotes added here, so any quoting comes from that helper.
            String[] coletas = getSelecionadosFiltro(FILTRO_COLETA, 0);
            if (coletas != null) {
                buf.append(" and req.col_codigo in (");
                for (int i = 0; i < coletas.length; i++) {
                    buf.append(StringUtil.textoDBEscape(coletas[i]));
                    if (i < coletas.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            String[] exames = getSelecionadosFiltro(FILTRO_EXAME, 0);
            if (exames != null) {
                buf.append(" and a.exa_codigo in (");
                for (int i = 0; i < exames.length; i++) {
                    buf.append(StringUtil.textoDBEscape(exames[i]));
                    if (i < exames.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            String[] materiais = getSelecionadosFiltro(FILTRO_MATERIAL, 0);
            if (materiais != null) {
                buf.append(" and a.mco_codigo in (");
                for (int i = 0; i < materiais.length; i++) {
                    buf.append(StringUtil.textoDBEscape(materiais[i]));
                    if (i < materiais.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            String[] setores = getSelecionadosFiltro(FILTRO_SETOR, 0);
            if (setores != null) {
                buf.append(" and setor.set_codigo in (");
                for (int i = 0; i < setores.length; i++) {
                    buf.append(StringUtil.textoDBEscape(setores[i]));
                    if (i < setores.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            // Each doctor is matched on the three columns at the same index, with the doctors ORed
            // together. conselho and uf must have at least as many entries as crm.
            String[] conselho = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0);
            String[] crm = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1);
            String[] uf = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2);

            if (conselho != null && crm != null && uf != null) {
                // Above the limit from ParametrosGerais no doctor condition is written at all, so
                // the query then covers every doctor.
                if (crm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()) {
                    buf.append(" and (");
                    for (int i = 0; i < crm.length; i++) {
                        buf.append("(req.med_conselho = '");
                        buf.append(textoLiteralSql(conselho[i]));
                        buf.append("' and req.med_crm = '");
                        buf.append(textoLiteralSql(crm[i]));
                        buf.append("' and req.med_uf = '");
                        buf.append(textoLiteralSql(uf[i]));
                        buf.append("')");
                        if (i < crm.length - 1) {
                            buf.append(" or ");
                        }
                    }
                    buf.append(")");
                }
            }

            // Grouping by day and the filial columns gives one row per day per filial, so a day
            // repeats in the list when several filiais have rows on it.
            buf.append(" GROUP BY cast(ers_datahora as date),");
            buf.append(" filial.fil_descricao,filial.fil_codigo,cidadefilial.cid_codigo,cidadefilial.cid_nome,cidadefilial.cid_uf,bairrofilial.bai_codigo,");
            buf.append("bairrofilial.bai_descricao ");

            // Ascending by day, so the list comes back in date order.
            buf.append("ORDER BY ");
            buf.append(" cast(ers_datahora as date)");

            // The statement is closed after the inner try whether or not the query failed. Errors
            // are logged and the list built so far is returned.
            Statement st = Conexao.getStatement();
            try {
                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                // The do-while reads the row already positioned by rs.next before asking for the
                // next one.
                if (rs.next()) {
                    do {
                        arrayExames.add(rs.getString("dataExameSituacao"));
                    } while (rs.next());
                }

                rs.close();
            } catch (SQLException ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RequisicaoPorConvenio");
            }
            Conexao.fecharStatement(st);
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
        return arrayExames;
    }

    /**
     * Validates the interval fields, then builds and runs the main query. In one pass over its
     * rows it fills the chart dataset, the running total and the grid model. Afterwards it draws
     * the chart, collects the report variables and starts the report preview. The consult button
     * is disabled before the query; the validation path, the no-data path, the report's close
     * action and novo enable it again.
     */
    @Override
    public void consultarGrafico() {
        int totalExamesRecoleta = 0;
        // In interval mode the bounds are written as combined date-and-hour literals, so all four
        // fields must be filled. Otherwise a warning is shown and nothing is queried.
        if (getFiltroCheck(FILTRO_INTERVALO_HORA)) {
            if (Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL))
                    || Funcoes.textoVazio(getFiltroHora(FILTRO_HORA_INICIAL))
                    || Funcoes.textoVazio(getFiltroData(FILTRO_DATA_FINAL))
                    || Funcoes.textoVazio(getFiltroHora(FILTRO_HORA_FINAL))) {
                Funcoes.mensagem(this, "Os campos de Data e Hora devem ser preenchidos.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoConsultar(true);
                return;
            }
        }

        // The wait cursor is restored only after the statement is closed below.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        habilitaBotaoConsultar(false);
        try {

            // Same clauses as retornaExames except for the day-or-month label and the matching
            // GROUP BY and ORDER BY. The shared filters keep the three queries aligned.
            StringBuilder buf = new StringBuilder("SELECT count(a.ers_codigo) as qtdeExamesMarcadosRecoleta, count(distinct a.req_codigo) as qtdeRequisicoes,");

            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, "
                    + "filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, "
                    + "filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, "
                    + "cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,"
                    + "bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

            // The label column becomes the chart category: a date per day, or the text "MM/yyyy"
            // per month, with March 2024 giving "03/2024".
            if (!getFiltroCheck(FILTRO_MOSTRARDADOSMENSAIS)) {
                buf.append(" ,cast(a.ers_datahora as date) as dataExameSituacao ");
            } else {
                buf.append(" ,to_char(ers_datahora,'MM') || '/' || to_char(ers_datahora,'yyyy') AS dataExameSituacao ");
            }
            buf.append("FROM examerequisicaosituacoes as a ");

            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo "
                    + "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo "
                    + "and filial.cid_codigo = cidadefilial.cid_codigo "
                    + "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo "
                    + "and filial.bai_codigo = bairrofilial.bai_codigo ");
            buf.append(" join requisicao req ON req.fil_codigo = a.fil_codigo AND req.req_codigo = a.req_codigo");

            buf.append("   join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");
            buf.append("   join examesetor exmsetor on a.fil_codigo = exmsetor.fil_codigo and a.exa_codigo = exmsetor.exa_codigo and exmsetor.ese_default = true ");
            buf.append("   join setores setor on  exmsetor.set_codigo = setor.set_codigo and a.fil_codigo = setor.fil_codigo ");

            // Falls back to the default filial exactly as the helper queries do, so all three
            // queries see the same filiais.
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);

            if (filiais == null) {
                filiais = new String[]{Variaveis.filialPadrao};
            }

            buf.append(" where a.fil_codigo in (");
            for (int i = 0; i < filiais.length; i++) {
                buf.append("'").append(textoLiteralSql(filiais[i])).append("'");
                if (i < filiais.length - 1) {
                    buf.append(", ");
                }
            }

            buf.append(") ");
            // Counts marked recollections only; the recollected series comes from
            // retornaqtdeExamesRecoletados.
            buf.append(" AND a.ers_situacao = '").append("R").append("'");
            // The date and hour clauses are written the same way as in the helper queries for each
            // mode.
            if (!getFiltroCheck(FILTRO_INTERVALO_HORA)) {
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                    buf.append("  and cast(ers_datahora as date) >= '");
                    buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
                    buf.append("'");
                }
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                    buf.append("  and cast(ers_datahora as date) <= '");
                    buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
                    buf.append("'");
                }
                if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
                    buf.append(" and date_trunc('minute',cast(ers_datahora as time)) >= '");
                    buf.append(getFiltroHora(FILTRO_HORA_INICIAL));
                    buf.append("'");
                }
                if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
                    buf.append(" and date_trunc('minute',cast(ers_datahora as time)) <= '");
                    buf.append(getFiltroHora(FILTRO_HORA_FINAL));
                    buf.append("'");
                }
            } else {
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                    buf.append("  and cast(ers_datahora as date) >= '");
                    buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL))).append(" ");
                    buf.append(textoLiteralSql(getFiltroHora(FILTRO_HORA_INICIAL)));
                    buf.append("'");
                }
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                    buf.append("  and cast(ers_datahora as date) <= '");
                    buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL))).append(" ");
                    buf.append(textoLiteralSql(getFiltroHora(FILTRO_HORA_FINAL)));
                    buf.append("'");
                }
            }
            // The destination and agreement arrays are kept in locals because the report variables
            // below reuse them.
            String[] destinos = getSelecionadosFiltro(FILTRO_DESTINO, 0);
            if (destinos != null) {
                buf.append(" and req.des_codigo in (");
                for (int i = 0; i < destinos.length; i++) {
                    buf.append("'");
                    buf.append(textoLiteralSql(destinos[i]));
                    buf.append("'");
                    if (i < destinos.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            if (convenio != null) {
                buf.append(" and req.con_codigo in (");
                for (int i = 0; i < convenio.length; i++) {
                    buf.append("'").append(textoLiteralSql(convenio[i])).append("'");
                    if (i < convenio.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            String[] coletas = getSelecionadosFiltro(FILTRO_COLETA, 0);
            if (coletas != null) {
                buf.append(" and req.col_codigo in (");
                for (int i = 0; i < coletas.length; i++) {
                    buf.append(StringUtil.textoDBEscape(coletas[i]));
                    if (i < coletas.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            String[] exames = getSelecionadosFiltro(FILTRO_EXAME, 0);
            if (exames != null) {
                buf.append(" and a.exa_codigo in (");
                for (int i = 0; i < exames.length; i++) {
                    buf.append(StringUtil.textoDBEscape(exames[i]));
                    if (i < exames.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            String[] materiais = getSelecionadosFiltro(FILTRO_MATERIAL, 0);
            if (materiais != null) {
                buf.append(" and a.mco_codigo in (");
                for (int i = 0; i < materiais.length; i++) {
                    buf.append(StringUtil.textoDBEscape(materiais[i]));
                    if (i < materiais.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            String[] setores = getSelecionadosFiltro(FILTRO_SETOR, 0);
            if (setores != null) {
                buf.append(" and setor.set_codigo in (");
                for (int i = 0; i < setores.length; i++) {
                    buf.append(StringUtil.textoDBEscape(setores[i]));
                    if (i < setores.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            // The doctor arrays are also reused below to build the doctor text for the report.
            String[] conselho = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0);
            String[] crm = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1);
            String[] uf = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2);

            if (conselho != null && crm != null && uf != null) {
                if (crm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()) {
                    buf.append(" and (");
                    for (int i = 0; i < crm.length; i++) {
                        buf.append("(req.med_conselho = '");
                        buf.append(textoLiteralSql(conselho[i]));
                        buf.append("' and req.med_crm = '");
                        buf.append(textoLiteralSql(crm[i]));
                        buf.append("' and req.med_uf = '");
                        buf.append(textoLiteralSql(uf[i]));
                        buf.append("')");
                        if (i < crm.length - 1) {
                            buf.append(" or ");
                        }
                    }
                    buf.append(")");
                }
            }

            // Monthly mode groups by the month and year parts, so all the days of a month fall
            // into one row per filial.
            if (!getFiltroCheck(FILTRO_MOSTRARDADOSMENSAIS)) {
                buf.append(" GROUP BY cast(ers_datahora as date),");
            } else {
                buf.append(" GROUP BY to_char(ers_datahora,'MM'),to_char(ers_datahora,'yyyy'),");
            }
            buf.append(" filial.fil_descricao,filial.fil_codigo,cidadefilial.cid_codigo,cidadefilial.cid_nome,cidadefilial.cid_uf,bairrofilial.bai_codigo,");
            buf.append("bairrofilial.bai_descricao ");

            // The ORDER BY sets the category order on the chart, since the dataset keeps columns
            // in the order they are first added.
            buf.append("ORDER BY ");
            if (!getFiltroCheck(FILTRO_MOSTRARDADOSMENSAIS)) {
                buf.append(" cast(ers_datahora as date)");
            } else {
                buf.append(" To_char(ers_datahora, 'MM'),To_char(ers_datahora, 'yyyy')");

            }

            // One statement serves both this query and the later report lookup.
            Statement st = Conexao.getStatement();
            // The previous chart and report are removed before querying, so a query with no rows
            // leaves the centre panel empty.
            panelAbas.removeAll();
            panelCentro.removeAll();
            try {
                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                ArrayList<String> arrayExames = new ArrayList<String>();
                // Stays an empty map when the option is off, so the grid's recollected column
                // reads 0 on every row in both modes.
                Map<String, Integer> mapExamesrecoletas = new HashMap<String, Integer>();
                if (getFiltroCheck(FILTRO_MOSTRARRECOLETASREALIZADAS)) {
                    // Runs its own query before the main rows are read. It returns null if that
                    // query fails.
                    mapExamesrecoletas = retornaqtdeExamesRecoletados();
                }

                // The list of days with 'R' rows is used only by the monthly matching below.
                if (getFiltroCheck(FILTRO_MOSTRARDADOSMENSAIS)) {
                    arrayExames = retornaExames();
                }

                // No rows means no chart and no report, only a warning.
                if (rs.next()) {

                    // The dataset and the grid model are filled in the same loop, one grid line
                    // per result row.
                    DefaultCategoryDataset dataset = new DefaultCategoryDataset();

                    ModeloGridTable modelo = new ModeloGridTable(campos);
                    // These two strings are both the series keys and the legend text.
                    String recoletasMarcadas = "Recoletas marcadas";
                    String recoletasRealizadas = "Recoletas realizadas";
                    do {
                        String data = "";
                        if (getFiltroCheck(FILTRO_MOSTRARDADOSMENSAIS)) {
                            data = rs.getString("dataExameSituacao");
                        } else {
                            // Daily labels are "dd/MM/yyyy": 2024-03-15 becomes "15/03/2024". The
                            // year is part of the category key.
                            data = Funcoes.formataData("dd/MM/yyyy", rs.getDate("dataExameSituacao"));
                        }
                        // The marked series always gets a bar. The recollected series gets one
                        // only when the option is on, and in monthly mode only when the sum is
                        // above zero. Rows of several filiais under the same label are summed.
                        somaValor(dataset, rs.getInt("qtdeExamesMarcadosRecoleta"), recoletasMarcadas, data);
                        // Reset for each row. In monthly mode the map already sums all filiais per
                        // day, so each filial row of a month computes the same month total.
                        // dataset.addValue replaces the value, so the bar shows that total once
                        // rather than once per filial.
                        int somaExames = 0;
                        if (getFiltroCheck(FILTRO_MOSTRARRECOLETASREALIZADAS)) {
                            if (getFiltroCheck(FILTRO_MOSTRARDADOSMENSAIS)) {

                                // soma as recoletas realizadas nos dias do mesmo mes ("MM/yyyy" x "yyyy-MM-dd")
                                for (Map.Entry<String, Integer> entrada : mapExamesrecoletas.entrySet()) {
                                    // In monthly mode each row's label is "MM/yyyy" and each map
                                    // key is "yyyy-MM-dd", so the key is rearranged before the
                                    // comparison: "2024-03-15" becomes "03/2024". Month and year
                                    // are compared here; the inner loop over arrayExames
                                    // then decides which of the matching days are added.
                                    String mes = rs.getString("dataExameSituacao");
                                    String mes2 = entrada.getKey().toString();
                                    mes2 = mes2.substring(5, 7) + "/" + mes2.substring(0, 4);
                                    if (mes.equals(mes2)) {
                                        // A day's recollected count is added once when that day's
                                        // string appears in arrayExames. retornaExames
                                        // lists only days that had at least one 'R' row under the
                                        // same filters.
                                        for (String foo : arrayExames) {
                                            if ((entrada.getKey()).toString().equals(foo)) {
                                                somaExames += entrada.getValue();
                                                break;
                                            }
                                        }

                                    }
                                }
                                // Months with no recollected exams get no bar in that series,
                                // rather than a zero bar.
                                if (somaExames > 0) {
                                    dataset.addValue(somaExames, recoletasRealizadas, data);
                                }
                            } else {
                                // The map already holds the whole day's total across filiais, and
                                // addValue replaces, so repeated filial rows for one day leave
                                // that total. A day missing from the map stores a null value for
                                // the series.
                                dataset.addValue(mapExamesrecoletas.get(rs.getString("dataExameSituacao")), recoletasRealizadas, data);

                            }
                        }

                        // Sums the marked counts over every row: rows of 3, 5 and 2 give 10, shown
                        // in the subtitle and passed as TOTAL_EXAMES.
                        totalExamesRecoleta += rs.getInt("qtdeExamesMarcadosRecoleta");

                        // One grid line per result row, filled column by column in the order of
                        // campos.
                        Object[] o = new Object[campos.length];
                        for (int i = 0; i < campos.length; i++) {
                            if (campos[i] == "qtdeExamesRecoletados") {
                                if (!getFiltroCheck(FILTRO_MOSTRARDADOSMENSAIS)) {
                                    // containsKey turns a day missing from the map into 0 instead
                                    // of null.
                                    o[i] = mapExamesrecoletas.containsKey(rs.getString("dataExameSituacao")) ? mapExamesrecoletas.get(rs.getString("dataExameSituacao")) : Integer.valueOf(0);
                                } else {
                                    // In monthly mode the column shows the month total computed
                                    // above, which is the same on each filial row of that month.
                                    o[i] = somaExames;
                                }
                            } else if (campos[i] == "estacao") {
                                // The station code comes from Variaveis, not from the query.
                                o[i] = Variaveis.codigoEstacao;
                            } else {
                                o[i] = rs.getObject(campos[i]);
                            }
                        }
                        modelo.addLine(o);

                    } while (rs.next());

                    // Bar chart of the two series. The legend follows the checkbox, and tooltips
                    // and URLs are on.
                    JFreeChart chart = ChartFactory.createBarChart(
                            "Exames com recoleta",
                            "Data",
                            "Exames",
                            dataset,
                            PlotOrientation.VERTICAL,
                            getFiltroCheck(FILTRO_LEGENDA),
                            true,
                            true
                    );

                    final CategoryPlot plot = (CategoryPlot) chart.getPlot();
                    // Each bar carries its value as a label, in the font from getFonteLegenda.
                    plot.getRenderer().setBaseItemLabelsVisible(true);
                    plot.getRenderer().setLabelGenerator(new StandardCategoryLabelGenerator());
                    plot.getRenderer().setItemLabelFont(getFonteLegenda());
                    // Derives a 7-point version of the current tick font, keeping its family and
                    // style, for the date or month labels.
                    plot.getDomainAxis().setTickLabelFont(plot.getDomainAxis().getTickLabelFont().deriveFont(7f));

                    // The subtitle shows only the marked total, even when the recollected series
                    // is drawn.
                    TextTitle subtitulo = new TextTitle("Total de exames com recoleta: " + totalExamesRecoleta, TextTitle.DEFAULT_FONT, HorizontalAlignment.CENTER);
                    chart.addSubtitle(subtitulo);

                    // Report variables, keyed by the filter names. Date and hour entries are added
                    // only when valid, so a blank bound is absent from the map.
                    Map<String, Object> var = new HashMap<String, Object>();

                    if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                        var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    }

                    if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                        var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    }

                    if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
                        var.put(FILTRO_HORA_INICIAL, getFiltroHora(FILTRO_HORA_INICIAL));
                    }

                    if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
                        var.put(FILTRO_HORA_FINAL, getFiltroHora(FILTRO_HORA_FINAL));
                    }
                    // The raw selection array goes in here. It is null when no filial was chosen,
                    // even though the query used the default filial.
                    var.put(FILTRO_FILIAL, getSelecionadosFiltro(FILTRO_FILIAL, 0));
                    // buf is reused to join each selection into text, and it is emptied before
                    // every use.
                    buf.delete(0, buf.length());
                    if (convenio != null) {
                        for (int i = 0; i < convenio.length; i++) {
                            buf.append(convenio[i]);
                            if (i < convenio.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    // Agreements, destinations and doctors are always put, as an empty string when
                    // nothing was chosen. Collections, exams, materials and sectors are put only
                    // when chosen.
                    var.put(FILTRO_CONVENIO, buf.toString());

                    buf.delete(0, buf.length());
                    if (destinos != null) {
                        for (int i = 0; i < destinos.length; i++) {
                            buf.append(destinos[i]);
                            if (i < destinos.length - 1) {
                                buf.append(",");
                            }
                        }
                    }
                    // Destination codes are joined with a bare comma; the other lists use a comma
                    // and a space.
                    var.put(FILTRO_DESTINO, buf.toString());

                    if (coletas != null) {
                        buf.delete(0, buf.length());
                        for (int i = 0; i < coletas.length; i++) {
                            buf.append(coletas[i]);
                            if (i < coletas.length - 1) {
                                buf.append(", ");
                            }
                        }
                        var.put(FILTRO_COLETA, buf.toString());
                    }
                    if (exames != null) {
                        buf.delete(0, buf.length());
                        for (int i = 0; i < exames.length; i++) {
                            buf.append(exames[i]);
                            if (i < exames.length - 1) {
                                buf.append(", ");
                            }
                        }
                        var.put(FILTRO_EXAME, buf.toString());
                    }

                    if (materiais != null) {
                        buf.delete(0, buf.length());
                        for (int i = 0; i < materiais.length; i++) {
                            buf.append(materiais[i]);
                            if (i < materiais.length - 1) {
                                buf.append(", ");
                            }
                        }
                        var.put(FILTRO_MATERIAL, buf.toString());
                    }

                    if (setores != null) {
                        buf.delete(0, buf.length());
                        for (int i = 0; i < setores.length; i++) {
                            buf.append(setores[i]);
                            if (i < setores.length - 1) {
                                buf.append(", ");
                            }
                        }
                        var.put(FILTRO_SETOR, buf.toString());
                    }
                    buf.delete(0, buf.length());
                    // Each doctor becomes conselho, a colon and a space, the code, and the state
                    // in parentheses: CRM, 1234 and SP give "CRM: 1234(SP)". Entries are joined
                    // with a comma.
                    if (conselho != null && crm != null && uf != null) {
                        for (int i = 0; i < crm.length; i++) {
                            buf.append(conselho[i]).append(": ");
                            buf.append(crm[i]);
                            buf.append("(");
                            buf.append(uf[i]);
                            buf.append(")");
                            if (i < crm.length - 1) {
                                buf.append(",");
                            }
                        }
                    }
                    var.put(FILTRO_MEDICO, buf.toString());

                    // The background is white only while the image is rendered. It is then
                    // restored, so the on-screen chart keeps its look.
                    Paint bgColor = chart.getBackgroundPaint();
                    chart.setBackgroundPaint(Color.WHITE);
                    // Renders the chart at 1024 by 768, converts the image to bytes with
                    // ImagemUtils and stores it as a Base64 string for the report.
                    var.put(IMAGEM_GRAFICO, new Base64().encodeAsString(ImagemUtils.imageToByte(chart.createBufferedImage(1024, 768))));
                    var.put(TOTAL_EXAMES, totalExamesRecoleta);
                    // The report receives the checkbox as a Boolean alongside the image and the
                    // total.
                    var.put(FILTRO_MOSTRARRECOLETASREALIZADAS, getFiltroCheck(FILTRO_MOSTRARRECOLETASREALIZADAS));
                    chart.setBackgroundPaint(bgColor);
                    panelCentro.setLayout(new BorderLayout());
                    // The chart tab is inserted at index 0 and an empty panel at index 1, which
                    // the report generator uses as its parent. The ChartPanel flags turn off the
                    // properties, save, print and zoom menu items and keep tooltips.
                    panelAbas.insertTab("Gráfico", null,
                            new ChartPanel(chart, false, false, false, false, true), "Gráfico", 0);
                    panelAbas.insertTab("Relatório", null, new JPanel(), "Relatório", 1);
                    panelCentro.add(panelAbas, BorderLayout.CENTER);

                    buf.delete(0, buf.length());
                    // Looks up the report layout by the access code, so the query ends in
                    // "rel_codigo = 700501900".
                    buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
                    // The first result set has been read fully into the dataset and the grid model
                    // by now. Running a new query on the same Statement closes it under JDBC
                    // rules, and rs now points at the layout row.
                    rs = Conexao.executeQuery(st, buf.toString());

                    if (rs.next()) {
                        // The printer comes from the local parameter impressoraRelatorio. The
                        // report opens as a preview at half scale.
                        Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                        gerador.setPai((Container) panelAbas.getComponentAt(1));
                        gerador.setPreVisualizar(true);
                        gerador.setZoomPreVisualizar(0.5f);

                        // Closing the preview clears the centre panel and enables the consult
                        // button again.
                        gerador.setAcaoFechar(new Runnable() {
                            @Override
                            public void run() {
                                panelCentro.removeAll();
                                panelCentro.repaint();
                                habilitaBotaoConsultar(true);
                            }
                        });
                        // Feeds the stored XML layout, the grid rows and the variables to the
                        // generator.
                        gerador.executar(rs.getString("rel_xml"), modelo, var);
                        // The tabs were filled after the panels were on screen, so both panels are
                        // repainted and revalidated.
                        panelAbas.repaint();
                        panelAbas.revalidate();
                        panelCentro.repaint();
                        panelCentro.revalidate();
                    }
                } else {
                    // The button is enabled here because no preview exists to enable it on close.
                    Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                    habilitaBotaoConsultar(true);
                    panelCentro.repaint();
                }
                // Closes whichever result set rs holds last.
                rs.close();
            } catch (SQLException ex) {
                // SQL errors are logged, and the method carries on to close the statement and
                // restore the cursor.
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RequisicaoPorConvenio");
            }
            Conexao.fecharStatement(st);
            setCursor(Cursor.getDefaultCursor());
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Counts, per day, the collected rows ('C') of exams that also carry an 'R' row, under the
     * same filters as the main query. Returns a map from the day's text to the count summed over
     * filiais, an empty map when no rows match, or null when building or running the query throws.
     */
    private Map<String, Integer> retornaqtdeExamesRecoletados() {

        try {
            Map<String, Integer> mapExamesRecoletados = new HashMap<String, Integer>();
            // The count is aliased qtdeExamesRecoletados, the same name as the grid column that is
            // filled from this map.
            StringBuilder buf = new StringBuilder("SELECT count(a.ers_codigo) qtdeExamesRecoletados,");

            buf.append(" cast(a.ers_datahora as date) as dataExame, ");

            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, "
                    + "filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, "
                    + "filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, "
                    + "cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,"
                    + "bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

            // Here the inner joins come before the outer filial joins. The inner joins do not use
            // the filial tables, so the rows selected are the same as in the other queries.
            buf.append("FROM examerequisicaosituacoes a");

            buf.append(" JOIN requisicao req ON req.fil_codigo = a.fil_codigo AND req.req_codigo = a.req_codigo");

            buf.append("   join materialcoleta d on a.fil_codigo = d.fil_codigo and a.mco_codigo = d.mco_codigo ");
            buf.append("   join examesetor exmsetor on a.fil_codigo = exmsetor.fil_codigo and a.exa_codigo = exmsetor.exa_codigo and exmsetor.ese_default = true ");
            buf.append("   join setores setor on  exmsetor.set_codigo = setor.set_codigo and a.fil_codigo = setor.fil_codigo ");

            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo "
                    + "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo "
                    + "and filial.cid_codigo = cidadefilial.cid_codigo "
                    + "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo "
                    + "and filial.bai_codigo = bairrofilial.bai_codigo "
            );

            buf.append(" where a.fil_codigo in (");
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);

            if (filiais == null) {
                filiais = new String[]{Variaveis.filialPadrao};
            }

            for (int i = 0; i < filiais.length; i++) {
                buf.append("'").append(textoLiteralSql(filiais[i])).append("'");
                if (i < filiais.length - 1) {
                    buf.append(", ");
                }
            }

            buf.append(") ");
            // exames coletados que tambem tiveram situacao de recoleta
            buf.append(" AND a.ers_situacao = '").append("C").append("'");
            // A 'C' row counts if any 'R' row exists for the same exam code in the same filial and
            // requisition. The subquery does not match on date, so the recollection mark may be
            // on another day.
            buf.append(" AND a.exa_codigo IN("
                    + " SELECT exa_codigo FROM examerequisicaosituacoes e WHERE e.fil_codigo = a.fil_codigo AND"
                    + " e.req_codigo = a.req_codigo AND"
                    + " e.exa_codigo = a.exa_codigo AND"
                    + " e.ers_situacao = '").append("R").append("')");
            // The date and hour bounds apply to the collection row's own timestamp, not to when
            // the recollection was marked.
            if (!getFiltroCheck(FILTRO_INTERVALO_HORA)) {
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                    buf.append("  and cast(ers_datahora as date) >= '");
                    buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
                    buf.append("'");
                }
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                    buf.append("  and cast(ers_datahora as date) <= '");
                    buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
                    buf.append("'");
                }
                if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
                    buf.append(" and date_trunc('minute',cast(ers_datahora as time)) >= '");
                    buf.append(getFiltroHora(FILTRO_HORA_INICIAL));
                    buf.append("'");
                }
                if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
                    buf.append(" and date_trunc('minute',cast(ers_datahora as time)) <= '");
                    buf.append(getFiltroHora(FILTRO_HORA_FINAL));
                    buf.append("'");
                }
            } else {
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                    buf.append("  and cast(ers_datahora as date) >= '");
                    buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)) + " " + textoLiteralSql(getFiltroHora(FILTRO_HORA_INICIAL)));
                    buf.append("'");
                }
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                    buf.append("  and cast(ers_datahora as date) <= '");
                    buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)) + " " + textoLiteralSql(getFiltroHora(FILTRO_HORA_FINAL)));
                    buf.append("'");
                }
            }
            String[] destinos = getSelecionadosFiltro(FILTRO_DESTINO, 0);
            if (destinos != null) {
                buf.append(" and req.des_codigo in (");
                for (int i = 0; i < destinos.length; i++) {
                    buf.append("'");
                    buf.append(textoLiteralSql(destinos[i]));
                    buf.append("'");
                    if (i < destinos.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            if (convenio != null) {
                buf.append(" and req.con_codigo in (");
                for (int i = 0; i < convenio.length; i++) {
                    buf.append("'").append(textoLiteralSql(convenio[i])).append("'");
                    if (i < convenio.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            String[] coletas = getSelecionadosFiltro(FILTRO_COLETA, 0);
            if (coletas != null) {
                buf.append(" and req.col_codigo in (");
                for (int i = 0; i < coletas.length; i++) {
                    buf.append(StringUtil.textoDBEscape(coletas[i]));
                    if (i < coletas.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            String[] exames = getSelecionadosFiltro(FILTRO_EXAME, 0);
            if (exames != null) {
                buf.append(" and a.exa_codigo in (");
                for (int i = 0; i < exames.length; i++) {
                    buf.append(StringUtil.textoDBEscape(exames[i]));
                    if (i < exames.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            String[] materiais = getSelecionadosFiltro(FILTRO_MATERIAL, 0);
            if (materiais != null) {
                buf.append(" and a.mco_codigo in (");
                for (int i = 0; i < materiais.length; i++) {
                    buf.append(StringUtil.textoDBEscape(materiais[i]));
                    if (i < materiais.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            String[] setores = getSelecionadosFiltro(FILTRO_SETOR, 0);
            if (setores != null) {
                buf.append(" and setor.set_codigo in (");
                for (int i = 0; i < setores.length; i++) {
                    buf.append(StringUtil.textoDBEscape(setores[i]));
                    if (i < setores.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            String[] conselho = getSelecionadosFiltro(FILTRO_MEDICO, 0);
            String[] crm = getSelecionadosFiltro(FILTRO_MEDICO, 1);
            String[] uf = getSelecionadosFiltro(FILTRO_MEDICO, 2);
            if (conselho != null && crm != null && uf != null) {
                if (crm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()) {
                    buf.append(" and (");
                    for (int i = 0; i < crm.length; i++) {
                        buf.append("(req.med_conselho = '");
                        buf.append(textoLiteralSql(conselho[i]));
                        buf.append("' and req.med_crm = '");
                        buf.append(textoLiteralSql(crm[i]));
                        buf.append("' and req.med_uf = '");
                        buf.append(textoLiteralSql(uf[i]));
                        buf.append("')");
                        if (i < crm.length - 1) {
                            buf.append(" or ");
                        }
                    }
                    buf.append(")");
                }
            }

            // Grouped per day and filial like the main daily query; the loop below folds the
            // filiais together.
            buf.append(" GROUP BY cast(ers_datahora as date)");
            buf.append(",filial.fil_descricao,filial.fil_codigo,cidadefilial.cid_codigo,cidadefilial.cid_nome,cidadefilial.cid_uf,bairrofilial.bai_codigo,");
            buf.append("bairrofilial.bai_descricao ");

            buf.append("ORDER BY ");
            buf.append(" cast(ers_datahora as date)");

            Statement st = Conexao.getStatement();

            try {

                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {

                    do {
                        // With several filiais on the same day, the counts are added under the
                        // same date key.
                        Integer anterior = mapExamesRecoletados.get(rs.getString("dataExame"));
                        // Filial 1 with 2 and filial 2 with 3 on the same day leave 5 under that
                        // day's key.
                        mapExamesRecoletados.put(rs.getString("dataExame"), rs.getInt("qtdeExamesRecoletados") + (anterior == null ? 0 : anterior.intValue()));
                    } while (rs.next());
                }
                rs.close();
                // The statement is closed on both the success and the failure paths.
                Conexao.fecharStatement(st);
                return mapExamesRecoletados;

            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
                Conexao.fecharStatement(st);
                // Null, not an empty map, signals a failed query.
                return null;
            }

        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            return null;
        }

    }

    /**
     * Adds valor to the value already in the dataset under serie and categoria, or sets it when
     * there is none yet.
     */
    private static void somaValor(DefaultCategoryDataset dataset, int valor, String serie, String categoria) {
        // getRowIndex and getColumnIndex return a negative index for a key not yet in the dataset,
        // so a new series or category skips the addition.
        int linha = dataset.getRowIndex(serie);
        int coluna = dataset.getColumnIndex(categoria);
        // An existing 3 under "Recoletas marcadas" and "15/03/2024" plus a valor of 2 stores 5.
        if (linha >= 0 && coluna >= 0 && dataset.getValue(linha, coluna) != null) {
            valor += dataset.getValue(linha, coluna).intValue();
        }
        // addValue replaces any existing value, which is why the sum is computed first.
        dataset.addValue(valor, serie, categoria);
    }

    /**
     * Doubles each single quote so the value fits inside a quoted SQL literal: O'Brien becomes
     * O''Brien. A null stays null.
     */
    private static String textoLiteralSql(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Resets the screen for a new query: drops the chart and report tabs, repaints, and enables
     * the consult button.
     */
    @Override
    public void novo() {
        panelAbas.removeAll();
        panelCentro.removeAll();
        panelAbas.repaint();
        panelCentro.repaint();
        habilitaBotaoConsultar(true);
    }
}

/*
 * Builds a per-collector report of laboratory exam requisitions as a Swing filter form that
 * previews the result. The constructor registers the filters and a listener that keeps the module
 * codes in step with the "Detalhar por Data" check. When print is pressed, imprimirPressionado
 * validates the date and time pairs and builds one grouped SQL query. It fills a ModeloGridTable
 * from the rows, attaches filial data and loads the layout XML stored under the current module
 * code, then hands everything to Gerador. In per-day mode, requisition totals come from
 * quantidadeRequisicoes, one extra query per collector, cached across adjacent rows.
 */
package evtevex.laboratorio.relatorios.gerencial;

import evtevex.comum.Acesso;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Relatório que mostra os exames do laboratório agrupado por coletador.
 */
public class RelatorioAcumuladoColetador extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Options of the order combo: the first entry sorts rows by collector code, any other entry
     * sorts them by collector name.
     */
    private static final String[] ordem = {"Código", "Nome"};
    /**
     * Keys under which filters are registered with the base form and read back when printing;
     * several of the same strings are reused as report parameter names.
     */
    private static final String FILTRO_FILIAL = "filtroFilial";
    private static final String FILTRO_CONVENIO = "filtroConvenio";
    private static final String FILTRO_COLETA = "filtroColeta";
    private static final String FILTRO_COLETADOR = "filtroColetador";
    private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private static final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private static final String FILTRO_SITUACAO = "filtroSituacao";
    private static final String FILTRO_ORDEM = "ordemRelatorio";
    private static final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
    private static final String FILTRO_HORA_FINAL = "filtroHoraFinal";
    private static final String FILTRO_INTERVALO_HORA = "filtroIntervaloHora";
    private static final String FILTRO_DETALHAR_DATA = "filtroDetalharData";
    private static final String FILTRO_CODIGO_COLETADOR = "filtroCodigoColetador";
    private static final String FILTRO_MATERIAL_COLETADO = "filtroMaterialColetado";
    /**
     * Column list of the grid model, with the shared filial fields from Constantes placed first;
     * each name is looked up by alias in the result set, and names the query does not return stay
     * null in every row. The same list is handed to the configurator.
     */
    private static String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
            new String[]{"codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio", "valorExame",
                "valorMaterial", "valorCH", "valorTotalExame", "quantidadeExames", "quantidadeRequisicoes",
                "codigoColetador", "nomeColetador", "data", "horaPrimeira", "horaUltima", "diaSemana",
                "valorCHOriginal"
                , "valorCustoSimplesExameHistorico"
                , "valorCustoSimplesExameAtual"
            });

    /**
     * Select which pair of module codes getModuloAcesso and getModuloConfigurar return; any value
     * other than TIPO_NAO_DETALHAR is treated as the detailed variant.
     */
    public static final int TIPO_NAO_DETALHAR = 0, TIPO_DETALHAR = 1;
    private int tipoRelatorio = 1;

    /**
     * Cria novo relatório
     *
     * @param tipoRelatorio tipo do relatório
     */
    public RelatorioAcumuladoColetador(int tipoRelatorio) {

        this.tipoRelatorio = tipoRelatorio;

        montaBarraDescricao("Relatório acumulado por coletador",
                "Listagem de quantidade de exames e requisições no período por coletador",
                "relatorios/rel_gerencial_acumulados_acumulado_por_coletador.jpg");

        // Registering itself as listener is what makes the print button reach imprimirPressionado.
        adicionaRelatorioListener(RelatorioAcumuladoColetador.this);

        // Values are read later through getSelecionadosFiltro(key, 0), so the first column listed
        // (the code) is what ends up in the SQL.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1,
                new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});

        // The lookup list is limited to the default filial by a where clause built at construction
        // time, so choosing other filiais does not change the offered convenios.
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios",
                "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Fantasia"}, new int[]{70, 0});

        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas",
                "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});

        // Offers only active users, with no filial restriction.
        adicionaItemFiltro(FILTRO_COLETADOR, "Coletador", "usuario", "usr_inativo = false ", 1,
                new String[]{"usr_codigo", "usr_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0});

        adicionaItemFiltro(FILTRO_SITUACAO, "Situação", "situacao",
                "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"sit_codigo", "sit_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});

        // Three columns are shown, but only index 0, the material code, is used in the queries.
        adicionaItemFiltro(FILTRO_MATERIAL_COLETADO, "Material coletado", "materialcoleta",
                "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"mco_codigo", "mco_abreviatura", "mco_descricao"},
                new String[]{"Código", "Abreviatura", "Descrição"}, new int[]{70, 80, 0});

        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora inicial:");
        adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora final:");
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        // Switches how date and time combine. Checked means one continuous span from start
        // date+time to end date+time; unchecked means a date range plus a separate time-of-day
        // window applied to every day.
        adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de Data", false);
        JCheckBox checkDetalhar = null;
        // The per-day check is only created for users with access to the detailed module;
        // otherwise checkDetalhar stays null and no listener is attached below.
        if (Acesso.getAcesso(getModuloAcesso(TIPO_DETALHAR))) {
            checkDetalhar = adicionaRetornaFiltroCheck(FILTRO_DETALHAR_DATA, "Detalhar por Data", false);
        }
        adicionaFiltroCheck(FILTRO_CODIGO_COLETADOR, "Filtrar apenas coletador", false);

        if (checkDetalhar != null) {

            // Swaps both module codes whenever the check changes, so configuration and access
            // always point at the layout that matches the current mode.
            checkDetalhar.addChangeListener(new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent e) {
                    if (((JCheckBox) e.getSource()).isSelected()) {
                        setModuloConfigurar(getModuloConfigurar(TIPO_DETALHAR));
                        setModuloAcesso(getModuloAcesso(TIPO_DETALHAR));
                    } else {
                        setModuloConfigurar(getModuloConfigurar(TIPO_NAO_DETALHAR));
                        setModuloAcesso(getModuloAcesso(TIPO_NAO_DETALHAR));
                    }
                }
            });
        }

        // Initial codes match the unchecked default of the per-day option.
        setModuloConfigurar(getModuloConfigurar(TIPO_NAO_DETALHAR));
        setModuloAcesso(getModuloAcesso(TIPO_NAO_DETALHAR));
        setCamposConfigurador(campos);
    }

    @Override
    public void imprimirPressionado() {

        // Only in interval mode does each date need its time and each time its date, because a
        // combined bound needs both. On a mismatch the user is warned, the print button is
        // re-enabled so they can retry, and nothing is queried.
        if (getFiltroCheck(FILTRO_INTERVALO_HORA)) {

            if (!getFiltroData(FILTRO_DATA_INICIAL).isEmpty() && getFiltroHora(FILTRO_HORA_INICIAL).isEmpty()) {

                Funcoes.mensagem(RelatorioAcumuladoColetador.this, "O filtro de HORA INICIAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            } else if (getFiltroData(FILTRO_DATA_INICIAL).isEmpty() && !getFiltroHora(FILTRO_HORA_INICIAL).isEmpty()) {

                Funcoes.mensagem(RelatorioAcumuladoColetador.this, "O filtro de DATA INICIAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            } else if (!getFiltroData(FILTRO_DATA_FINAL).isEmpty() && getFiltroHora(FILTRO_HORA_FINAL).isEmpty()) {

                Funcoes.mensagem(RelatorioAcumuladoColetador.this, "O filtro de HORA FINAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            } else if (getFiltroData(FILTRO_DATA_FINAL).isEmpty() && !getFiltroHora(FILTRO_HORA_FINAL).isEmpty()) {

                Funcoes.mensagem(RelatorioAcumuladoColetador.this, "O filtro de DATA FINAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }
        }

        // Repeats the listener's choice at print time, so the module codes always match the mode
        // used for the query and for the layout lookup below.
        if (getFiltroCheck(FILTRO_DETALHAR_DATA)) {
            setModuloConfigurar(getModuloConfigurar(TIPO_DETALHAR));
            setModuloAcesso(getModuloAcesso(TIPO_DETALHAR));
        } else {
            setModuloConfigurar(getModuloConfigurar(TIPO_NAO_DETALHAR));
            setModuloAcesso(getModuloAcesso(TIPO_NAO_DETALHAR));
        }

        // Restored at the end of the method, after the statements are closed, on both the success
        // path and the caught-failure path.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // st supplies the connection for the main query and later runs the filial and layout
        // lookups.
        Statement st = Conexao.getStatement();
        // Passed to quantidadeRequisicoes, which uses only its connection to prepare its own
        // statement.
        Statement stRequisicoes = Conexao.getStatement();
        PreparedStatement ps = null;
        try {
            StringBuilder buf = new StringBuilder();

            // Each aggregate below is computed per group, which is a collector (and a day in
            // detail mode), with filial columns added when at most one filial is chosen.
            buf.append("select count(a.exa_codigo) as quantidadeExames, ");
            // valorExame sums the database pricing function over each exam row. The 15th argument
            // is true when the row has a billing date or billing user. The last four arguments are
            // the configured decimal places, the ordinal of the rounding mode, the methodology
            // flag written as a SQL literal, and the row's met_codigo.
            buf.append("       sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, true, false, false, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", a.met_codigo").append(")) as valorExame, ");
            // Same call as valorExame except that the eighth argument is true here instead of
            // false; that flag is the only difference between the two totals.
            buf.append("       sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, true, false, true, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", a.met_codigo").append(")) as valorTotalExame, ");
            buf.append("       sum(a.exr_vlrmaterial) as valorMaterial, ");
            buf.append("       sum(calculachexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo)) as valorCH, ");
            buf.append("       sum(a.exr_vlrchexame) as valorCHOriginal, ");
            // Historic cost comes from the exam row itself; current cost comes from examematcoleta
            // through a left join, so unmatched rows add null, which SQL sum ignores.
            buf.append("\t\t\t sum(a.exr_custosimples) AS valorCustoSimplesExameHistorico, ");
            buf.append("\t\t\t sum(examatcol.emc_custosimples) AS valorCustoSimplesExameAtual,\t ");
            
            // Per-day mode adds the first and last collection time and the day of week (PostgreSQL
            // DOW, 0 is Sunday through 6 Saturday) and truncates the date to the day.
            // quantidadeRequisicoes is a constant 0 here as a placeholder; the Java loop replaces
            // it.
            if (getFiltroCheck(FILTRO_DETALHAR_DATA)) {
                buf.append("       min(cast(a.exr_datamaterial as time)) as horaPrimeira, ");
                buf.append("       max(cast(a.exr_datamaterial as time)) as horaUltima, ");
                buf.append("       extract(DOW from a.exr_datamaterial) as diaSemana, ");
                buf.append("       date_trunc('day', a.exr_datamaterial) as data, ");
                buf.append("       0 as quantidadeRequisicoes, ");
            } else {
                // Without per-day detail, requisitions are counted directly as distinct
                // requisition codes per collector.
                buf.append("       count(distinct b.req_codigo) as quantidadeRequisicoes, ");
            }
            // a.usr_codmaterial is the grouping key; it is also the value the per-day cache
            // compares between rows.
            buf.append("       a.usr_codmaterial as codigoColetador, ");
            buf.append("       usr.usr_nome as nomeColetador ");

            // so traz os campos do posto coleta se tiver selecionado apenas um
            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                buf.append(",").append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            }

            // Inner joins to requisicao and usuario drop exam rows without a matching requisition
            // or collector user; the other tables are left-joined so missing lookups keep the row.
            buf.append("  from examerequisicao a ");
            buf.append("  join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            buf.append("\tleft join examematcoleta examatcol on a.fil_codigo = examatcol.fil_codigo and a.exa_codigo = examatcol.exa_codigo and a.mco_codigo = examatcol.mco_codigo ");
            buf.append("  left join materialcoleta mco on a.fil_codigo = mco.fil_codigo and a.mco_codigo = mco.mco_codigo");
            buf.append("  left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
            buf.append("  left join convenios d on a.fil_codigo = d.fil_codigo and b.con_codigo = d.con_codigo ");
            // Because the situação filter tests sit.sit_codigo in the WHERE clause, rows with no
            // matching situação are excluded whenever that filter is set.
            buf.append("  left join situacao sit on b.fil_codigo = sit.fil_codigo and b.sit_codigo = sit.sit_codigo ");
            buf.append("  join usuario usr on a.usr_codmaterial = usr.usr_codigo ");

            // so traz os campos do posto coleta se tiver selecionado apenas um
            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                // This condition must stay identical to the one on the select list and to the one
                // in group by; the filial columns are non-aggregated, so selecting them without
                // grouping them makes the query fail.
                buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            }

            StringBuilder bufWhere = new StringBuilder();
            List<String> parametros = new ArrayList<String>();

            // With no filial chosen, the default filial is used; this same array later feeds the
            // count helper and the filtroFilial report parameter.
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);

            if (filiais == null) {
                filiais = new String[]{Variaveis.filialPadrao};
            }

            // Each in-list loop writes a comma only between items, so {"1","3"} becomes "(1, 3)".
            bufWhere.append(" where a.fil_codigo in (");

            for (int i = 0; i < filiais.length; i++) {
                bufWhere.append(filiais[i]);
                if (i < (filiais.length - 1)) {
                    bufWhere.append(", ");
                }
            }

            bufWhere.append(") ");

            String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);

            if (convenio != null) {
                bufWhere.append(" and b.con_codigo in (");

                for (int i = 0; i < convenio.length; i++) {
                    bufWhere.append(convenio[i]);
                    if (i < (convenio.length - 1)) {
                        bufWhere.append(", ");
                    }
                }

                bufWhere.append(")");
            }

            // Collector and coleta codes go in as ? placeholders, collected into parametros in the
            // order they appear in the text. For example, collectors {"5","7"} and coleta {"2"}
            // give "in (?, ?)" then "in (?)" with parametros [5, 7, 2], which are bound by
            // position at execution.
            String[] coletador = getSelecionadosFiltro(FILTRO_COLETADOR, 0);
            if (coletador != null) {
                bufWhere.append(" and a.usr_codmaterial in (");

                for (int i = 0; i < coletador.length; i++) {
                    bufWhere.append("?");
                    parametros.add(coletador[i]);
                    if (i < (coletador.length - 1)) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            String[] coletas = getSelecionadosFiltro(FILTRO_COLETA, 0);

            if (coletas != null) {
                bufWhere.append(" and b.col_codigo in (");

                for (int i = 0; i < coletas.length; i++) {
                    bufWhere.append("?");
                    parametros.add(coletas[i]);
                    if (i < (coletas.length - 1)) {
                        bufWhere.append(", ");
                    }
                }

                bufWhere.append(")");
            }

            String[] situacao = getSelecionadosFiltro(FILTRO_SITUACAO, 0);

            if (situacao != null) {

                bufWhere.append(" and sit.sit_codigo in (");

                for (int i = 0; i < situacao.length; i++) {
                    bufWhere.append(situacao[i]);
                    if (i < (situacao.length - 1)) {
                        bufWhere.append(", ");
                    }
                }

                bufWhere.append(")");
            }

            String[] matColetado = getSelecionadosFiltro(FILTRO_MATERIAL_COLETADO, 0);

            if (matColetado != null) {

                bufWhere.append(" and mco.mco_codigo in (");

                for (int i = 0; i < matColetado.length; i++) {
                    bufWhere.append(matColetado[i]);
                    if (i < (matColetado.length - 1)) {
                        bufWhere.append(", ");
                    }
                }

                bufWhere.append(")");
            }

            // Each bound is added only when both its date and its time pass validation, so a
            // half-filled pair leaves that side open. Timestamps are truncated to the minute, so
            // an end of 18:00 still includes 18:00:45.
            if (getFiltroCheck(FILTRO_INTERVALO_HORA)) {

                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))
                        && Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {

                    bufWhere.append(" and date_trunc('minute', a.exr_datamaterial) >= '");
                    bufWhere.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL))).append(" ").append(getFiltroHora(FILTRO_HORA_INICIAL));
                    bufWhere.append("'");
                }

                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))
                        && Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {

                    bufWhere.append(" and date_trunc('minute', a.exr_datamaterial) <= '");
                    bufWhere.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL))).append(" ").append(getFiltroHora(FILTRO_HORA_FINAL));
                    bufWhere.append("'");
                }

            } else {

                // Independent conditions: with hours 08:00–12:00 over three days, only morning
                // records of each of those days are kept, unlike the single continuous span of
                // interval mode.
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                    bufWhere.append(" and cast(a.exr_datamaterial as date) >= '");
                    bufWhere.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
                    bufWhere.append("'");
                }

                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                    bufWhere.append(" and cast(a.exr_datamaterial as date) <= '");
                    bufWhere.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
                    bufWhere.append("'");
                }

                if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
                    bufWhere.append(" and cast(a.exr_datamaterial as time) >= '");
                    bufWhere.append(getFiltroHora(FILTRO_HORA_INICIAL));
                    bufWhere.append("'");
                }

                if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
                    bufWhere.append(" and cast(a.exr_datamaterial as time) <= '");
                    bufWhere.append(getFiltroHora(FILTRO_HORA_FINAL));
                    bufWhere.append("'");
                }
            }

            // Deleted requisitions and deleted exam rows never count; rows without a collecting
            // user are excluded explicitly.
            bufWhere.append(" and b.req_excluida = false and a.exr_excluido = false ");
            bufWhere.append(" and a.usr_codmaterial IS NOT NULL ");

            // Keeps only collectors whose usr_codcoletor is non-blank after trimming.
            if (getFiltroCheck(FILTRO_CODIGO_COLETADOR)) {
                bufWhere.append("and length(trim(usr.usr_codcoletor)) > 0");
            }

            buf.append(bufWhere.toString());
            buf.append(" group by ");

            // Must mirror the filial columns added to the select list under the same condition.
            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                buf.append(" filial.fil_codigo, ");
                buf.append(" filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, ");
                buf.append(" filial.fil_complemento, filial.fil_cep, filial.fil_fone, ");
                buf.append(" filial.fil_fax, filial.fil_razaosocial, cidadefilial.cid_codigo, ");
                buf.append(" cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, ");

                buf.append(" bairrofilial.bai_descricao, filial.fil_cnes, ");
            }

            // Groups by the output aliases of the select list, which PostgreSQL accepts in GROUP
            // BY.
            buf.append("codigoColetador, nomeColetador ");

            // Adding the day and weekday splits each collector into one row per day, so
            // horaPrimeira and horaUltima are the min and max within that day.
            if (getFiltroCheck(FILTRO_DETALHAR_DATA)) {
                buf.append(" , date_trunc('day', a.exr_datamaterial), extract(DOW from a.exr_datamaterial) ");
            }

            buf.append(" order by ");

            // Sorting by collector first (then by day) keeps each collector's rows adjacent, which
            // lets the per-day requisition cache below reuse one count for consecutive rows.
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[0])) {
                buf.append(" a.usr_codmaterial ");
            } else {
                buf.append(" usr.usr_nome ");
            }

            if (getFiltroCheck(FILTRO_DETALHAR_DATA)) {
                buf.append(" , date_trunc('day', a.exr_datamaterial) ");
            }

            // The query runs on st's connection; parameters are bound as strings from position 1
            // in parametros order.
            ps = st.getConnection().prepareStatement(buf.toString());
            for (int i = 0; i < parametros.size(); i++) {
                ps.setString(i + 1, parametros.get(i));
            }
            ResultSet rs = ps.executeQuery();

            // The first next() separates "no rows", which shows a warning, from the do-while that
            // consumes every row including the first.
            if (rs.next()) {

                ModeloGridTable modelo = new ModeloGridTable(campos);
                // Cache of the last collector code looked up and its requisition count; starting
                // with an empty code forces a lookup on the first row.
                String codigoColetador = "";
                int qtdeAux = 0;

                do {

                    Object[] o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // possuiColuna returns -1 for names missing from the result set, such as
                        // the convenio fields the query never selects or the per-day fields
                        // outside detail mode; those cells stay null.
                        if (RelatorioUtil.possuiColuna(rs, campos[i]) > -1) {

                            // In per-day mode the requisition count is computed over the whole
                            // filtered period for the collector, not per day, so every day row of
                            // that collector shows the same number. A failed lookup yields 0
                            // instead of aborting the report.
                            if (campos[i].equals("quantidadeRequisicoes") && getFiltroCheck(FILTRO_DETALHAR_DATA)) {
                                if (codigoColetador.equalsIgnoreCase(rs.getString("codigoColetador"))) {
                                    o[i] = qtdeAux;
                                } else {
                                    try {
                                        qtdeAux = quantidadeRequisicoes(stRequisicoes, filiais, rs.getString("codigoColetador"),
                                                convenio, coletas, situacao, getFiltroData(FILTRO_DATA_INICIAL), getFiltroData(FILTRO_DATA_FINAL),
                                                getFiltroHora(FILTRO_HORA_INICIAL), getFiltroHora(FILTRO_HORA_FINAL));
                                    } catch (Exception e) {
                                        qtdeAux = 0;
                                    }

                                    o[i] = qtdeAux;
                                    codigoColetador = rs.getString("codigoColetador");
                                }

                            } else if (campos[i].equalsIgnoreCase("diaSemana")) {

                                try {

                                    int dia = rs.getInt("diaSemana");
                                    switch (dia) {
                                        case 0:
                                            o[i] = "Domingo";
                                            break;
                                        case 1:
                                            o[i] = "Segunda-feira";
                                            break;
                                        case 2:
                                            o[i] = "Terça-feira";
                                            break;
                                        case 3:
                                            o[i] = "Quarta-feira";
                                            break;
                                        case 4:
                                            o[i] = "Quinta-feira";
                                            break;
                                        case 5:
                                            o[i] = "Sexta-feira";
                                            break;
                                        case 6:
                                            o[i] = "Sábado";
                                            break;
                                        default:
                                            o[i] = "Dia incorreto";
                                            break;
                                    }
                                } catch (Exception e) {
                                    o[i] = "Dia incorreto";
                                }

                            } else {
                                // Every other column is copied as the JDBC driver returns it.
                                o[i] = rs.getObject(campos[i]);
                            }
                        }
                    }

                    modelo.addLine(o);
                } while (rs.next());

                // Header data uses the single chosen filial; with none or several chosen it falls
                // back to the default filial.
                String codigoFilial = Variaveis.filialPadrao;
                if (getSelecionadosFiltro(FILTRO_FILIAL, 0) != null && getSelecionadosFiltro(FILTRO_FILIAL, 0).length == 1) {
                    codigoFilial = getSelecionadosFiltro(FILTRO_FILIAL, 0)[0];
                }

                // Filial data is read through st and written into the model by RelatorioUtil.
                Registro regFilial = RelatorioUtil.pegaDadosFilial(st, codigoFilial);
                RelatorioUtil.preencheDadosFilial(regFilial, modelo);

                // The buffer is reused to fetch the stored layout whose rel_codigo equals the
                // access code of the current mode.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");

                if (getFiltroCheck(FILTRO_DETALHAR_DATA)) {
                    buf.append(getModuloAcesso(TIPO_DETALHAR));
                } else {
                    buf.append(getModuloAcesso(TIPO_NAO_DETALHAR));
                }

                rs = Conexao.executeQuery(st, buf.toString());

                // With a layout, the report is shown as a preview inside panelCentro at half zoom
                // on the locally configured printer; without one the print button is simply
                // re-enabled and no message appears.
                if (rs.next()) {

                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(this.panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(.5f);
                    // Closing the preview clears the panel and re-enables printing, since the
                    // button is only re-enabled here on the success path.
                    gerador.setAcaoFechar(new Runnable() {

                        @Override
                        public void run() {
                            RelatorioAcumuladoColetador.this.panelCentro.removeAll();
                            RelatorioAcumuladoColetador.this.panelCentro.repaint();
                            RelatorioAcumuladoColetador.this.habilitaBotaoImprimir(true);
                        }
                    });

                    // Parameter keys match the filter key strings so the layout can show which
                    // filters were used; code lists are joined with ", " and an unused filter
                    // becomes an empty string.
                    Map<String, Object> parametrosRelatorio = new HashMap<String, Object>();
                    parametrosRelatorio.put("ordemRelatorio", getFiltroCombo(FILTRO_ORDEM));
                    parametrosRelatorio.put("filtroDataInicial", getFiltroData(FILTRO_DATA_INICIAL));
                    parametrosRelatorio.put("filtroDataFinal", getFiltroData(FILTRO_DATA_FINAL));
                    parametrosRelatorio.put("filtroHoraInicial", getFiltroHora(FILTRO_HORA_INICIAL));
                    parametrosRelatorio.put("filtroHoraFinal", getFiltroHora(FILTRO_HORA_FINAL));
                    parametrosRelatorio.put("filtroIntervaloHora", getFiltroCheck(FILTRO_INTERVALO_HORA) ? "Sim" : "Não");

                    buf.delete(0, buf.length());
                    // filiais was defaulted earlier, so this always lists at least the filial
                    // actually queried.
                    if (filiais != null) {
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if (i < (filiais.length - 1)) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametrosRelatorio.put("filtroFilial", buf.toString());

                    buf.delete(0, buf.length());

                    if (situacao != null) {
                        for (int i = 0; i < situacao.length; i++) {
                            buf.append(situacao[i]);
                            if (i < (situacao.length - 1)) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametrosRelatorio.put("filtroSituacao", buf.toString());

                    buf.delete(0, buf.length());

                    if (matColetado != null) {
                        for (int i = 0; i < matColetado.length; i++) {
                            buf.append(matColetado[i]);
                            if (i < (matColetado.length - 1)) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametrosRelatorio.put("filtroMaterialColetado", buf.toString());

                    buf.delete(0, buf.length());

                    if (coletador != null) {
                        for (int i = 0; i < coletador.length; i++) {
                            buf.append(coletador[i]);
                            if (i < (coletador.length - 1)) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametrosRelatorio.put("filtroColetador", buf.toString());

                    buf.delete(0, buf.length());

                    if (convenio != null) {
                        for (int i = 0; i < convenio.length; i++) {
                            buf.append(convenio[i]);
                            if (i < (convenio.length - 1)) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametrosRelatorio.put("filtroConvenio", buf.toString());

                    buf.delete(0, buf.length());

                    if (coletas != null) {
                        for (int i = 0; i < coletas.length; i++) {
                            buf.append(coletas[i]);
                            if (i < (coletas.length - 1)) {
                                buf.append(", ");
                            }
                        }
                    }

                    parametrosRelatorio.put("filtroColeta", buf.toString());

                    // The layout XML, the filled model and the parameters are rendered; revalidate
                    // makes the new preview appear in the panel.
                    gerador.executar(rs.getString("rel_xml"), modelo, parametrosRelatorio);
                    this.panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }

            // Closes whichever result set rs last pointed to, which is the layout lookup when one
            // was run.
            rs.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RelatorioAcumuladoConvenios");
            habilitaBotaoImprimir(true);
        }
        // Statements are closed after the try block on both paths; ps is closed only if it was
        // prepared.
        Conexao.fecharStatement(st);
        Conexao.fecharStatement(stRequisicoes);
        if (ps != null) {
            Conexao.fecharStatement(ps);
        }

        setCursor(Cursor.getDefaultCursor());

    }

    /**
     * Counts distinct requisitions of one collector under the same filial, convenio, situação,
     * coleta, material, date and time rules as the main query. It returns 0 when no row comes back. A null
     * filial array falls back to the default filial.
     */
    private int quantidadeRequisicoes(Statement st, String[] filial, String coletador, String[] convenios,
            String[] coletas, String[] situacao, String dataInicial, String dataFinal, String horaInicial, String horaFinal) throws Exception {

        StringBuilder buf = new StringBuilder();
        List<String> parametros = new ArrayList<String>();
        // Only exam rows of non-deleted requisitions are counted, and the joins to exames and
        // convenios are inner joins here, so requisitions whose exam rows lack those matches do
        // not count.
        buf.append("select count(distinct b.req_codigo) as quantidadeRequisicoes ");
        buf.append("  from requisicao b ");
        buf.append("  join examerequisicao exr on b.fil_codigo = exr.fil_codigo and b.req_codigo = exr.req_codigo ");
        buf.append("  left join situacao sit on b.fil_codigo = sit.fil_codigo and b.sit_codigo = sit.sit_codigo ");
        buf.append("  join exames c on exr.fil_codigo = c.fil_codigo and exr.exa_codigo = c.exa_codigo ");
        buf.append("  join convenios d on exr.fil_codigo = d.fil_codigo and b.con_codigo = d.con_codigo ");
        buf.append("  join usuario usr on exr.usr_codmaterial = usr.usr_codigo ");

        // A null filial array is replaced by the default filial, matching what the caller already
        // does.
        if (filial == null) {
            filial = new String[]{Variaveis.filialPadrao};
        }

        buf.append(" where b.fil_codigo in (");
        for (int i = 0; i < filial.length; i++) {
            buf.append(filial[i]);
            if (i < (filial.length - 1)) {
                buf.append(", ");
            }
        }

        buf.append(") ");

        if (convenios != null) {
            buf.append(" and b.con_codigo in (");
            for (int i = 0; i < convenios.length; i++) {
                buf.append(convenios[i]);
                if (i < (convenios.length - 1)) {
                    buf.append(", ");
                }
            }

            buf.append(")");
        }

        if (situacao != null) {

            buf.append(" and sit.sit_codigo in (");

            for (int i = 0; i < situacao.length; i++) {
                buf.append(situacao[i]);
                if (i < (situacao.length - 1)) {
                    buf.append(", ");
                }
            }

            buf.append(")");
        }

        // The material filter is read from the form directly rather than passed in; each code is
        // bound as text and cast to integer in SQL, since all parameters are set with setString.
        String[] matColetado = getSelecionadosFiltro(FILTRO_MATERIAL_COLETADO, 0);

        if (matColetado != null) {

            buf.append(" and exr.mco_codigo in (");

            for (int i = 0; i < matColetado.length; i++) {
                buf.append("cast(? as integer)");
                parametros.add(matColetado[i]);
                if (i < (matColetado.length - 1)) {
                    buf.append(", ");
                }
            }

            buf.append(")");
        }

        // Interval mode needs a non-empty date and time for each bound; the time strings must not
        // be null, as isEmpty is called on them directly.
        if (getFiltroCheck(FILTRO_INTERVALO_HORA)) {

            if (dataInicial != null && !dataInicial.isEmpty() && !horaInicial.isEmpty()) {

                buf.append(" and date_trunc('minute', exr.exr_datamaterial) >= '");
                buf.append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append(" ").append(horaInicial);
                buf.append("'");
            }

            if (dataFinal != null && !dataFinal.isEmpty() && !horaFinal.isEmpty()) {

                buf.append(" and date_trunc('minute', exr.exr_datamaterial) <= '");
                buf.append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append(" ").append(horaFinal);
                buf.append("'");
            }

        } else {

            // Same split as the main query: date range and a separate time-of-day window.
            if (dataInicial != null && !dataInicial.isEmpty()) {
                buf.append(" and cast(exr.exr_datamaterial as date) >= '");
                buf.append(Funcoes.formataData("yyyy-MM-dd", dataInicial));
                buf.append("'");
            }

            if (dataFinal != null && !dataFinal.isEmpty()) {
                buf.append(" and cast(exr.exr_datamaterial as date) <= '");
                buf.append(Funcoes.formataData("yyyy-MM-dd", dataFinal));
                buf.append("'");
            }

            if (!horaInicial.isEmpty()) {
                buf.append(" and cast(exr.exr_datamaterial as time) >= '");
                buf.append(horaInicial);
                buf.append("'");
            }

            if (!horaFinal.isEmpty()) {
                buf.append(" and cast(exr.exr_datamaterial as time) <= '");
                buf.append(horaFinal);
                buf.append("'");
            }
        }

        // A blank collector code adds no collector condition, so the count then covers all
        // collectors.
        if (!Funcoes.textoVazio(coletador)) {
            buf.append(" and exr.usr_codmaterial = ? ");
            parametros.add(coletador);
        }

        // Placeholders are appended in the order material, collector, coleta, matching parametros.
        // For example, material {"3"}, collector "12" and coletas {"1","4"} bind [3, 12, 1, 4].
        if (coletas != null) {
            buf.append(" and b.col_codigo in (");

            for (int i = 0; i < coletas.length; i++) {
                buf.append("?");
                parametros.add(coletas[i]);
                if (i < (coletas.length - 1)) {
                    buf.append(", ");
                }
            }

            buf.append(")");
        }

        buf.append(" and b.req_excluida = false and exr.exr_excluido = false ");

        // The non-blank usr_codcoletor rule is applied only when a collector code was given.
        if (getFiltroCheck(FILTRO_CODIGO_COLETADOR) && coletador != null) {
            buf.append(" and length(trim(usr.usr_codcoletor)) > 0 ");
        }

        // The statement is closed in finally even when binding or execution throws; closing it
        // also releases its result set under JDBC.
        PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
        try {
            for (int i = 0; i < parametros.size(); i++) {
                ps.setString(i + 1, parametros.get(i));
            }

            ResultSet rs = ps.executeQuery();

            int retorno = 0;

            // A count query returns one row, so the 0 default applies only if no row comes back.
            if (rs.next()) {
                retorno = rs.getInt("quantidadeRequisicoes");
            }

            return retorno;
        } finally {
            ps.close();
        }
    }

    /**
     * The returned code serves both as the permission checked through Acesso and as rel_codigo of
     * the stored layout; the two report types map to different codes.
     */
    public static long getModuloAcesso(int tipoRelatorio) {
        if (tipoRelatorio == TIPO_NAO_DETALHAR) {
            return Long.parseLong("0880300600");
        } else {
            return Long.parseLong("0880300602");
        }
    }

    /**
     * Configuration code for each mode; for the detailed mode it equals the access code, while the
     * non-detailed mode has a code distinct from its access code.
     */
    private long getModuloConfigurar(int tipoRelatorio) {
        if (tipoRelatorio == TIPO_NAO_DETALHAR) {
            return Long.parseLong("0880300601");
        } else {
            return Long.parseLong("0880300602");
        }
    }
}

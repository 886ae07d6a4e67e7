/*
 * Builds a report of scheduled exams. The constructor registers filters for branch, room, exam and
 * a date range. imprimirPressionado turns the chosen filters into one grouped SQL query over
 * appointments and copies each result row into a grid model keyed by the campos column list. It
 * then loads the report layout stored under getModuloAcesso() and hands the model, the layout and
 * the filter values to Gerador for an on-screen preview. The print button is re-enabled on each
 * path that stops early or fails, and after a successful run only by the preview's close action.
 */
package evtevex.laboratorio.relatorios.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioExamesAgendados extends FrmRelPadrao {
    /**
     * These filter keys serve three purposes: they register the filters, they read back the
     * selections, and they name the parameters passed to the report.
     */
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_SALA = "filtroSala";
    private final String FILTRO_EXAME = "filtroExame";
    private final String FILTRO_DATA_HORA_AGENDA = "filtroDataHoraAgenda";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";

    public static final int TIPO_AGENDAMENTO = 1;

    public static final int TIPO_AGENDAMENTO_COLETA = 2;

    /**
     * Shared column list for the configurator, the grid model and the row-copy loop. The branch
     * fields from Constantes come first. Values are read from the result set by label, so each
     * name must match a SQL alias to get data. A name with no matching column yields null rather
     * than an error.
     */
    private final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{"codigoSalaAtendimento", "descricaoSalaAtendimento",
            "codigoExame", "descricaoExame", "codigoMaterial", "abreviaturaMaterial", "descricaoMaterial", "qtdeExame", "dataAgenda", "valorTotalExameRequisicao"});

    public RelatorioExamesAgendados() {
        setName("RelatorioExamesAgendados");
        montaBarraDescricao("Relatório de exames agendados", "Listagem dos exames agendados",
                "relatorios/rel_agendamento_exame.jpg");
        adicionaRelatorioListener(this);
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1,
                new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        // The room and exam lookups are restricted by a fixed string built once from
        // Variaveis.filialPadrao when the form is constructed.
        adicionaItemFiltro(FILTRO_SALA, "Sala", "salaatendimento", "fil_codigo = "
                + Variaveis.filialPadrao, 1,
                new String[]{"sal_codigo", "sal_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames", "fil_codigo = "
                + Variaveis.filialPadrao, 1,
                new String[]{"exa_codigo", "exa_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        // Both module codes come from the static getters below; the access code is also reused as
        // the key of the report layout.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    public static long getModuloAcesso() {
        return Long.parseLong("0823500300");
    }

    public static long getModuloConfigurar() {
        return Long.parseLong("0823500301");
    }

    @Override
    public void imprimirPressionado() {

        // Only the initial date is mandatory. If the final date is absent, the query gets no upper
        // bound.
        if (!Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
            Funcoes.mensagem(this, "A data inicial deve ser preenchida.", Funcoes.MENSAGEM_AVISO);
            // The button is re-enabled before returning so the user can correct the date and try
            // again.
            habilitaBotaoImprimir(true);
            return;
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            Statement st = Conexao.getStatement(), st2 = Conexao.getStatement();
            // Each group's value is the SUM of calculaprecototalexamerequisicao per exam row. Its
            // last arguments are inlined from ParametrosGerais as literals: the price decimal
            // places, the ordinal of the rounding mode, and the methodology flag written as true
            // or false. count(1) counts the joined rows in each group, which gives qtdeExame.
            String filiais[] = getSelecionadosFiltro(FILTRO_FILIAL, 0),
                    exame[] = getSelecionadosFiltro(FILTRO_EXAME, 0),
                    sala[] = getSelecionadosFiltro(FILTRO_SALA, 0),
                    sql = " SELECT "
                            + " sal.sal_codigo      								AS codigoSalaAtendimento "
                            + ",sal.sal_descricao   								AS descricaoSalaAtendimento "
                            + ",exa.exa_codigo      								AS codigoExame "
                            + ",exa.exa_descricao   								AS descricaoExame "
                            + ",mco.mco_codigo      							  AS codigoMaterial "
                            + ",mco.mco_abreviatura 								AS abreviaturaMaterial "
                            + ",mco.mco_descricao   								AS descricaoMaterial "
                            + ",cast(a.agd_datahoraagenda as date) AS dataAgenda "
                            + ", SUM(calculaprecototalexamerequisicao(req.fil_codigo, req.con_codigo, req.req_codigo, exr.exa_codigo, exr.mco_codigo, true, false, true, exr.exr_vlrchexame, exr.exr_vlrch, exr.exr_valorporte, exr.exr_valorcusto, exr.exr_valoruco, exr.exr_vlrbalcaoconvenio, exr.exr_datafatura IS NOT NULL OR exr.usr_codfatura IS NOT NULL, exr.exr_vlrmaterial, exr.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, "
                            + "con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, "
                            + "con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, " + ParametrosGerais.getCasasPrecoExame()
                            + ", " + ParametrosGerais.getArredondamentoPrecoExame().ordinal()
                            + ", " + (ParametrosGerais.getPrecoMetodologia() ? "true" : "false") + ", exr.met_codigo" + "))" +
                            " as valorTotalExameRequisicao "
                            + ",count(1)            								AS qtdeExame, "
                            + "filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial "
                            + "FROM agendamento a "
                            + "JOIN agendamentoexamerequisicao aer ON aer.fil_codigo = a.fil_codigo AND aer.agd_codigo = a.agd_codigo "
                            + "JOIN salaatendimento sal ON a.fil_codigo = sal.fil_codigo AND sal.sal_codigo = a.sal_codigo "
                            + "JOIN requisicao req ON a.fil_codigo = req.fil_codigo "
                            + "AND aer.req_codigo = req.req_codigo "
                            + "LEFT JOIN examerequisicao exr ON a.fil_codigo = exr.fil_codigo "
                            + "AND req.req_codigo = exr.req_codigo "
                            + "AND aer.exa_codigo = exr.exa_codigo "
                            + "AND aer.mco_codigo = exr.mco_codigo "
                            + "LEFT JOIN convenios con ON a.fil_codigo = con.fil_codigo "
                            + "AND req.con_codigo = con.con_codigo "
                            + "LEFT JOIN materialcoleta mco ON a.fil_codigo = mco.fil_codigo "
                            + "AND exr.mco_codigo = mco.mco_codigo "
                            + "LEFT JOIN exames exa ON a.fil_codigo = exa.fil_codigo "
                            + "AND exr.exa_codigo = exa.exa_codigo "
                            + "left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo "
                            + "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo "
                            + "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ";

            // With no branch selected, the default branch is used, so the WHERE clause always has
            // at least one code, e.g. where a.fil_codigo in (5).
            if (filiais == null) {
                filiais = new String[]{Variaveis.filialPadrao};
            }

            sql += " where a.fil_codigo in (";
            // Codes are joined with comma and space, with none after the last one. For selections
            // {1, 3} the clause becomes in (1, 3).
            for (int i = 0; i < filiais.length; i++) {
                sql += filiais[i];
                if (i < filiais.length - 1) {
                    sql += ", ";
                }
            }
            sql += ") ";

            // With no room selection, no room condition is added, so all rooms of the chosen
            // branches are included.
            if (sala != null) {
                sql += " AND sal.sal_codigo in (";
                for (int i = 0; i < sala.length; i++) {
                    sql += sala[i];
                    if (i < sala.length - 1) {
                        sql += ", ";
                    }
                }
                sql += ") ";
            }

            // Exam codes are wrapped in single quotes, unlike branch and room codes. For {A, B}
            // the clause becomes in ('A', 'B').
            if (exame != null) {
                sql += " AND exa.exa_codigo in (";

                for (int i = 0; i < exame.length; i++) {
                    sql += "'" + exame[i] + "'";
                    if (i < exame.length - 1) {
                        sql += ", ";
                    }
                }
                sql += ")";
            }

            // Dates are written as MM/dd/yyyy literals and compared against the date part of
            // agd_datahoraagenda. Because of that, appointments at any hour on the final day are
            // included.
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                sql += " AND cast(a.agd_datahoraagenda as date) >= '"
                        + Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)) + "'";
            }
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                sql += " AND cast(a.agd_datahoraagenda as date) <= '"
                        + Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)) + "'";
            }

            // Desconsidera os agendamentos cancelados
            sql += " AND a.agd_situacao <> '"
                    + "C" + "' ";
            // This condition drops exam rows flagged as excluded. It also drops appointments with
            // no matching examerequisicao row, because NOT NULL is not true in SQL.
            sql += " AND not exr.exr_excluido ";

            // Every non-aggregated column of the SELECT, including all branch, city and district
            // columns, must appear here. Otherwise the query fails.
            sql += "GROUP BY  sal.sal_codigo "
                    + "         ,sal.sal_descricao "
                    + "   			 ,exa.exa_codigo "
                    + "         ,exa.exa_descricao "
                    + "         ,mco.mco_codigo "
                    + "         ,mco.mco_abreviatura"
                    + "         ,mco.mco_descricao "
                    + "         ,cast(a.agd_datahoraagenda as date), " +
                    "filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, filial.fil_complemento, filial.fil_cep, filial.fil_fone, filial.fil_fax, filial.fil_razaosocial, filial.fil_cnes, cidadefilial.cid_codigo, cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, bairrofilial.bai_descricao ";

            // The rows arrive ordered by room, then appointment day, then exam code, and the grid
            // keeps that order.
            sql += "ORDER BY sal.sal_codigo, "
                    + "         cast(a.agd_datahoraagenda as date), "
                    + "         exa.exa_codigo ";


            ResultSet rs = Conexao.executeQuery(st, sql);

            // The first next() checks for an empty result; the do-while then processes that
            // already-positioned row before advancing.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);

                do {
                    Object[] linha = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // The summed value becomes zero when NULL and is rounded to two places
                        // HALF_UP. For example, 12.345 becomes 12.35 and 12.344 becomes 12.34.
                        // Every other column is copied as returned, or set to null if the result
                        // set has no such label.
                        if(campos[i].equalsIgnoreCase("valorTotalExameRequisicao")){
                            BigDecimal valor = new BigDecimal(0);
                            linha[i] = valor.add(rs.getBigDecimal(campos[i]) == null ? BigDecimal.ZERO : rs.getBigDecimal(campos[i])).setScale(2, RoundingMode.HALF_UP);
                        }else
                             linha[i] = colunaExiste(rs, campos[i]) ? rs.getObject(campos[i]) : null;
                    }

                    modelo.addLine(linha);

                } while (rs.next());

                // The layout XML is looked up using the access module code. Running this on the
                // same Statement closes the data result set, which is fine because all its rows
                // were already copied into modelo.
                sql = "select rel_xml from relatoriosistema where rel_codigo = " + getModuloAcesso();
                rs = Conexao.executeQuery(st, sql);

                // If no layout row is found, nothing is shown and no message appears; only the
                // print button is re-enabled.
                if (rs.next()) {
                    Gerador gerador = new Gerador(
                            ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // Closing the preview clears the central panel and re-enables printing, which
                    // ends a successful run.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    Map<String, Object> parametros = new HashMap<String, Object>();

                    // The report parameters hold the selections as plain comma-separated text,
                    // without the quotes used in the SQL. An empty string means no selection. The
                    // branch parameter carries the default branch when none was chosen, since
                    // filiais was filled above.
                    sql = "";
                    if (filiais != null) {
                        for (int i = 0; i < filiais.length; i++) {
                            sql += filiais[i];
                            if (i < filiais.length - 1) {
                                sql += ", ";
                            }
                        }
                    }
                    parametros.put(FILTRO_FILIAL, sql);

                    sql = "";
                    if (sala != null) {
                        for (int i = 0; i < sala.length; i++) {
                            sql += sala[i];
                            if (i < sala.length - 1) {
                                sql += ", ";
                            }
                        }
                    }
                    parametros.put(FILTRO_SALA, sql);

                    sql = "";
                    if (exame != null) {
                        for (int i = 0; i < exame.length; i++) {
                            sql += exame[i];
                            if (i < exame.length - 1) {
                                sql += ", ";
                            }
                        }
                    }
                    parametros.put(FILTRO_EXAME, sql);

                    // The raw date values are passed as they are, so the final date may be empty
                    // when it was not filled.
                    parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    parametros.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));

                    // Executa o relatório.
                    gerador.executar(rs.getString("rel_xml"), modelo, parametros);

                    // revalidate makes the panel lay out the preview component that Gerador added
                    // to it.
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }

            // The result set closed here is the layout query's. The statement is closed only on
            // this normal path.
            rs.close();
            Conexao.fecharStatement(st);

        } catch (Exception ex) {
            // Any failure in building, querying or rendering is shown to the user and printing is
            // re-enabled. The cursor reset below runs whether or not an exception was caught.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * ResultSet.findColumn throws when the label is absent. Every exception is therefore read as
     * "column missing", and a positive index (JDBC columns start at 1) as present.
     */
    private boolean colunaExiste(ResultSet rs, String campo){
        try{
            int index = rs.findColumn(campo);

            if(index > 0){
                return true;
            }else{
                return false;
            }
        }catch(Exception e) {
            return false;
        }
    }
}

/*
 * Lists quotes from the orcamento table and hands them to a layout-driven report preview. The
 * constructor registers the branch, user, date and ordering filters and the field names a layout
 * may use. When print is pressed, imprimirPressionado loads the layout XML, builds one grouped SQL
 * query from the filters and the fields the layout needs, and copies every row into a
 * ModeloGridTable. While copying, it runs helper queries for exam codes and fee totals and
 * descriptions. Gerador then previews the grid in panelCentro. The two static fields are
 * overwritten on every print and are shared by all instances.
 */
package evtevex.laboratorio.relatorios.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RelatorioOrcamento extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Maps each field name a layout can use to the SQL expression that produces it;
     * imprimirPressionado replaces this map on every print with the map it builds there.
     */
    private static HashMap<String, String> MAPA_TODOS_CAMPOS_DISPONIVEIS = new HashMap<String, String>();
    /**
     * Holds the FROM, WHERE, GROUP BY and ORDER BY tail of the most recent query; it is static, so
     * a print on any instance overwrites it.
     */
    private static String LIGACOES = "";

    /**
     * Ordering options shown in the combo; the third label is "Cliente" only when
     * Variaveis.tipoFilialPadrao is "A". imprimirPressionado matches the chosen text against these
     * entries by position to pick the ORDER BY column.
     */
    private final String[] ordem = {"Código", "Data + Hora", Variaveis.tipoFilialPadrao.equals("A") ? "Cliente" : "Paciente"};

    /**
     * Filter keys used both to register and read the filters and as the parameter names handed to
     * the report layout.
     */
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final String FILTRO_ORDEM = "filtroOrdem";
    private final String FILTRO_USUARIO = "filtroUsuario";

    /**
     * Field names offered to the layout configurator, with the branch fields from
     * Constantes.CAMPOS_FILIAL placed first; each name here is a key of the expression map built
     * in imprimirPressionado.
     */
    protected static String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{"codigoRequisicao", "dataRequisicao",
                                                                                                    "codigoPaciente", "nomePaciente",
                                                                                                    "nomeSocialPaciente",
                                                                                                    "codigoConvenioRequisicao", "razaoSocialConvenioRequisicao",
                                                                                                    "fantasiaConvenioRequisicao",
                                                                                                    "codigosExamesRequisicao",

                                                                                                    "codigosConveniosOrcamento", "fantasiasConveniosOrcamento",
                                                                                                    "codigoOrcamento", "dataHoraOrcamento",
                                                                                                    "observacaoOrcamento", "percentualDescontoOrcamento",
                                                                                                    "valorDescontoOrcamento", "validadeOrcamento",
                                                                                                    "solicitanteOrcamento", "contatoOrcamento",
                                                                                                    "emailOrcamento", "proprietarioOrcamento",
                                                                                                    "percentualAcrescimoOrcamento", "valorAcrescimoOrcamento",
                                                                                                    "dataAprovadoOrcamento", "aprovadoPorOrcamento",
                                                                                                    "foneOrcamento", "foneContatoOrcamento",
                                                                                                    "codigoUsuarioOrcamento", "nomeUsuarioOrcamento",
                                                                                                    "nomePacienteOrcamento", "codigoPacienteOrcamento",
                                                                                                    "codigoUsuarioAprovadoOrcamento", "nomeUsuarioAprovadoOrcamento",
                                                                                                    "totalTaxasOrcamento", "descricoesTaxasOrcamento",});
    /**
     * Adds the branch, its city and its neighbourhood as left joins on the "orc" alias, so it only
     * works inside a query whose FROM names orcamento as orc.
     */
    public static final String JOIN_FILIAL = "left join filiais_postocoleta filial on orc.fil_codigo = filial.fil_codigo "
                                             + "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo "
                                             + "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ";

    public RelatorioOrcamento() {
        setName("RelatorioOrcamento");
        montaBarraDescricao("Relatório de orçamentos",
                            "Listagem dos orçamentos solicitados no período",
                            "relatorios/rel_orcamento_solicitado.jpg");
        this.adicionaRelatorioListener(this);

        // Branch filter over fil_codigo and fil_descricao; imprimirPressionado reads column 0, the
        // code, from the selected rows.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "",
                           1, new String[]{"fil_codigo", "fil_descricao"},
                           new String[]{"Código", "Descrição"}, new int[]{70, 0});

        // User filter listing only active users (usr_inativo = false); column 0, usr_codigo, is
        // what the query filters on.
        adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ",
                           1, new String[]{"usr_codigo", "usr_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0});
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

        // The configure code identifies the layout configuration, and the access code is also used
        // as rel_codigo when the layout is loaded.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    @Override
    public void imprimirPressionado() {
        // Each failure path below re-enables the print button itself; a successful preview leaves
        // it disabled until the close action set on Gerador re-enables it.
        String layout = null;
        try {
            layout = getLayoutRelatorio();
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível consultar layout", e.getStackTrace());
            habilitaBotaoImprimir(true);
            return;
        }

        // Without a layout there is neither a field list nor a report to fill, so the method stops
        // before touching the database further.
        if (Funcoes.textoVazio(layout)) {
            Funcoes.mensagem(null, "Modelo não localizado ou não definido.", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
            return;
        }

        try {
            // The wait cursor is reset after the try/catch, so it is restored whether or not the
            // query fails.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Two statements are needed because the per-row helper queries run on stTemp; running
            // them on st would close the ResultSet that is still being iterated.
            Statement st = Conexao.getStatement();
            Statement stTemp = Conexao.getStatement();

            // Layout field name to SQL expression; the rows are later read with these names as
            // column labels, so the select must alias each expression with its key.
            HashMap<String, String> camposUtilizados = new HashMap<String, String>();
            camposUtilizados.put("codigoRequisicao", "a.req_codigo");
            camposUtilizados.put("dataRequisicao", "a.req_data");
            camposUtilizados.put("codigoPaciente", "paciente.pac_codigo");
            camposUtilizados.put("nomePaciente", "paciente.pac_nome");
            camposUtilizados.put("nomeSocialPaciente", "pacienteorcamento.pac_nomesocial");
            camposUtilizados.put("codigoConvenioRequisicao", "conreq.con_codigo");
            camposUtilizados.put("razaoSocialConvenioRequisicao", "conreq.con_razao");
            camposUtilizados.put("fantasiaConvenioRequisicao", "conreq.con_fantasia");
            // The quote's insurers come from orcamentoconvenio as several rows, so they are
            // aggregated into arrays; getFieldsGroupBy leaves array_agg expressions out of GROUP
            // BY.
            camposUtilizados.put("codigosConveniosOrcamento", "array_agg(orccon.con_codigo)");
            camposUtilizados.put("fantasiasConveniosOrcamento", "array_agg(convenioorcamento.con_fantasia)");
            camposUtilizados.putAll(Constantes.MAPA_SELECT_FILIAL);
            camposUtilizados.put("codigoOrcamento", "orc.orc_codigo");
            camposUtilizados.put("dataHoraOrcamento", "orc.orc_datahora");
            camposUtilizados.put("observacaoOrcamento", "orc.orc_observacao");
            camposUtilizados.put("percentualDescontoOrcamento", "orc.orc_percentualdesconto");
            camposUtilizados.put("valorDescontoOrcamento", "orc.orc_valordesconto");
            camposUtilizados.put("validadeOrcamento", "orc.orc_validade");
            camposUtilizados.put("solicitanteOrcamento", "orc.orc_solicitante");
            camposUtilizados.put("contatoOrcamento", "orc.orc_contato");
            camposUtilizados.put("emailOrcamento", "orc.orc_email");
            camposUtilizados.put("proprietarioOrcamento", "orc.orc_proprietario");
            camposUtilizados.put("percentualAcrescimoOrcamento", "orc.orc_percentualacrescimo");
            camposUtilizados.put("valorAcrescimoOrcamento", "orc.orc_valoracrescimo");
            camposUtilizados.put("dataAprovadoOrcamento", "orc.orc_dataaprovado");
            camposUtilizados.put("aprovadoPorOrcamento", "orc.orc_aprovadopor");
            camposUtilizados.put("foneOrcamento", "orc.orc_fone");
            camposUtilizados.put("foneContatoOrcamento", "orc.orc_fonecontato");
            camposUtilizados.put("codigoUsuarioOrcamento", "orc.usr_codigo");
            camposUtilizados.put("nomeUsuarioOrcamento", "usrorcamento.usr_nome");
            camposUtilizados.put("nomePacienteOrcamento", "pacienteorcamento.pac_nome");
            camposUtilizados.put("codigoPacienteOrcamento", "orc.pac_codigo");
            camposUtilizados.put("codigoUsuarioAprovadoOrcamento", "orc.usr_codaprovado");
            camposUtilizados.put("nomeUsuarioAprovadoOrcamento", "usraprovado.usr_nome");
            // The '' placeholders only reserve a column; their values are computed per row in
            // Java, and getFieldsGroupBy skips any expression containing ''.
            camposUtilizados.put("codigosExamesRequisicao", "''");
            camposUtilizados.put("totalTaxasOrcamento", "''");
            camposUtilizados.put("descricoesTaxasOrcamento", "''");

            MAPA_TODOS_CAMPOS_DISPONIVEIS = camposUtilizados;

            StringBuilder sqlLigacao = new StringBuilder();
            sqlLigacao.append(" from orcamento orc ");
            // The same patient row is joined twice: "paciente" feeds the convenio join, and
            // "pacienteorcamento" supplies the names and the ordering.
            sqlLigacao.append(" left join paciente on orc.fil_codigo = paciente.fil_codigo and orc.pac_codigo = paciente.pac_codigo ");
            sqlLigacao.append(" left join convenios convenio on paciente.fil_codigo = convenio.fil_codigo and paciente.con_codigo = convenio.con_codigo ");
            sqlLigacao.append(" left join usuario usrorcamento on orc.usr_codigo = usrorcamento.usr_codigo ");
            sqlLigacao.append(" left join usuario usraprovado on orc.usr_codaprovado = usraprovado.usr_codigo ");
            sqlLigacao.append(" left join paciente pacienteorcamento on orc.fil_codigo = pacienteorcamento.fil_codigo and orc.pac_codigo = pacienteorcamento.pac_codigo ");
            // One quote can have several insurer rows here, which multiplies the rows until GROUP
            // BY collapses them.
            sqlLigacao.append(" left join orcamentoconvenio orccon on orc.fil_codigo = orccon.fil_codigo and orc.orc_codigo = orccon.orc_codigo ");
            sqlLigacao.append(" left join convenios convenioorcamento on orccon.fil_codigo = convenioorcamento.fil_codigo and orccon.con_codigo = convenioorcamento.con_codigo ");
            sqlLigacao.append(JOIN_FILIAL);
            // Requisitions are linked by orc_codigo, so a quote with several requisitions can
            // yield one grouped row per requisition when a.req_codigo is grouped.
            sqlLigacao.append(" left join requisicao a on a.fil_codigo = orc.fil_codigo and a.orc_codigo = orc.orc_codigo ");
            sqlLigacao.append(" left join convenios conreq on a.fil_codigo = conreq.fil_codigo and a.con_codigo = conreq.con_codigo ");

            // With no branch selected the default branch is used, so the IN list is never empty;
            // the codes are inserted unquoted, as numbers.
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            if (filiais == null) {
                filiais = new String[]{Variaveis.filialPadrao};
            }
            // For example, branches {"1","3"} produce "where orc.fil_codigo in (1, 3) ".
            sqlLigacao.append("where orc.fil_codigo in (");
            for (int i = 0; i < filiais.length; i++) {
                sqlLigacao.append(filiais[i]);
                if (i < filiais.length - 1) {
                    sqlLigacao.append(", ");
                }
            }
            sqlLigacao.append(") ");

            // Each date bound is applied only when the filter holds a valid date. The cast to date
            // drops the time, so a quote made at any hour on the final day still matches. Dates
            // are written as MM/dd/yyyy literals.
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                sqlLigacao.append("  and cast(orc.orc_datahora as date) >= '");
                sqlLigacao.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
                sqlLigacao.append("'");
            }
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                sqlLigacao.append("  and cast(orc.orc_datahora as date) <= '");
                sqlLigacao.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
                sqlLigacao.append("'");
            }
            // Unlike the branch filter, no selected user means no user restriction at all; user
            // codes are quoted as text literals.
            String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
            if (usuario != null) {
                sqlLigacao.append(" and orc.usr_codigo in (");
                for (int i = 0; i < usuario.length; i++) {
                    sqlLigacao.append("'");
                    sqlLigacao.append(usuario[i]);
                    sqlLigacao.append("'");
                    if (i < usuario.length - 1) {
                        sqlLigacao.append(", ");
                    }
                }
                sqlLigacao.append(")");
            }

            // Expressions the code below reads by column name (branch and quote codes for the fee
            // helpers, the requisition code for exam codes), passed so that Relatorio includes
            // them even when the layout does not.
            HashMap<String, String> camposObrigatorios = new HashMap<String, String>();
            camposObrigatorios.put("codigoFilial", "filial.fil_codigo");
            camposObrigatorios.put("codigoRequisicao", "a.req_codigo");
            camposObrigatorios.put("codigoConvenio", "convenio.con_codigo");
            camposObrigatorios.put("codigoOrcamento", "orc.orc_codigo");
            camposObrigatorios.put("dataHoraOrcamento", "orc.orc_datahora");
            camposObrigatorios.put("nomePacienteOrcamento", "pacienteorcamento.pac_nome");

            // From here on camposUtilizados is the map Relatorio returns for this layout, and both
            // the select list and the GROUP BY are built from it.
            camposUtilizados = Relatorio.getCamposBancoLayout(layout, MAPA_TODOS_CAMPOS_DISPONIVEIS, camposObrigatorios);
            // GROUP BY lists every selected expression except aggregates and '' placeholders, so
            // the array_agg columns stay valid.
            sqlLigacao.append(" group by ").append(getFieldsGroupBy(camposUtilizados));
            sqlLigacao.append(" order by ");
            // Any text that is neither of the first two options falls through to ordering by
            // patient name.
            String ord = getFiltroCombo(FILTRO_ORDEM).toString();
            if (ord.equals(ordem[0])) {
                sqlLigacao.append(" orc.orc_codigo ");
            } else if (ord.equals(ordem[1])) {
                sqlLigacao.append(" orc.orc_datahora ");
            } else {
                sqlLigacao.append(" pacienteorcamento.pac_nome ");
            }

            LIGACOES = sqlLigacao.toString();

            StringBuilder sqlFinal = new StringBuilder();
            sqlFinal.append(" select ");
            sqlFinal.append(Relatorio.getFieldsSelect(camposUtilizados));
            sqlFinal.append(LIGACOES);

            ResultSet rs = Conexao.executeQuery(st, sqlFinal.toString());

            if (rs.next()) {
                // The key order of the HashMap fixes the column order of the grid model, and every
                // row below fills its cells in that same order.
                String[] listaCamposUtilizados = new String[camposUtilizados.size()];
                Iterator it = camposUtilizados.keySet().iterator();
                int i = 0;
                while (it.hasNext()) {
                    listaCamposUtilizados[i] = it.next().toString();
                    i++;
                }

                ModeloGridTable modelo = new ModeloGridTable(listaCamposUtilizados);
                do {
                    Object[] linha = new Object[listaCamposUtilizados.length];

                    for (int j = 0; j < listaCamposUtilizados.length; j++) {
                        Map<String, Object> respostasRequisicao = null;

                        // The PostgreSQL array text is flattened by removing the braces, and for
                        // names also the double quotes. For example, {"LAB X",UNI} becomes LAB
                        // X,UNI.
                        if (listaCamposUtilizados[j].equalsIgnoreCase("fantasiasConveniosOrcamento")) {
                            linha[j] = colunaExiste(rs, listaCamposUtilizados[j])
                                       ? rs.getObject(listaCamposUtilizados[j]).toString().replaceAll("\\{", "").replaceAll("\\}", "").replaceAll("\"", "")
                                       : null;
                        } else if (listaCamposUtilizados[j].equalsIgnoreCase("codigosConveniosOrcamento")) {
                            // Codes are numeric and never quoted in the array text, so only the
                            // braces are stripped; for example, {3,7} becomes 3,7.
                            linha[j] = colunaExiste(rs, listaCamposUtilizados[j])
                                       ? rs.getObject(listaCamposUtilizados[j]).toString().replaceAll("\\{", "").replaceAll("\\}", "")
                                       : null;
                        } else if (listaCamposUtilizados[j].equalsIgnoreCase("codigosExamesRequisicao")) {
                            // One extra query per row on stTemp, keyed by the branch and
                            // requisition codes from the current row.
                            linha[j] = BDUtil.getCodigoExames(rs.getString("codigofilial"), rs.getString("codigoRequisicao"), stTemp);
                        } else if (listaCamposUtilizados[j].equalsIgnoreCase("totalTaxasOrcamento")) {
                            // The fee total and the fee descriptions each cost one more query per
                            // row on stTemp.
                            BigDecimal x = getTotalTaxas(rs.getString("codigofilial"), rs.getString("codigoOrcamento"), stTemp);
                            linha[j] = x;
                        } else if (listaCamposUtilizados[j].equalsIgnoreCase("descricoesTaxasOrcamento")) {
                            linha[j] = getDescricoesTaxas(rs.getString("codigofilial"), rs.getString("codigoOrcamento"), stTemp);
                        } else {
                            // A field the result lacks gives a null cell instead of an exception,
                            // because colunaExiste absorbs the lookup error.
                            linha[j] = colunaExiste(rs, listaCamposUtilizados[j])
                                       ? rs.getObject(listaCamposUtilizados[j])
                                       : null;
                        }
                    }

                    modelo.addLine(linha);
                } while (rs.next());

                if (!Funcoes.textoVazio(layout)) {
                    // The preview is drawn inside panelCentro at half zoom; its close action
                    // clears the panel and re-enables printing.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    // The filter values are handed to the layout as parameters. Branch and user
                    // lists are joined with ", ", and the user entry is an empty string when no
                    // user was chosen.
                    Map<String, Object> parametros = new HashMap<String, Object>();
                    parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    parametros.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    StringBuilder buf = new StringBuilder();
                    for (int j = 0; j < filiais.length; j++) {
                        buf.append(filiais[j]);
                        if (j < filiais.length - 1) {
                            buf.append(", ");
                        }
                    }
                    parametros.put(FILTRO_FILIAL, buf.toString());
                    buf.setLength(0);
                    if (usuario != null) {
                        for (int j = 0; j < usuario.length; j++) {
                            buf.append(usuario[j]);
                            if (j < usuario.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_USUARIO, buf.toString());

                    gerador.executar(layout, modelo, parametros);
                    panelCentro.revalidate();
                } else if (modelo.getRowCount() == 0) {
                    Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            // Only st is closed here; stTemp and the statement opened by getLayoutRelatorio are
            // not closed in this method.
            Conexao.fecharStatement(st);
        } catch (Exception ex) {
            // Any failure in building, running or previewing the query is shown to the user, and
            // the print button is re-enabled.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Sums value times quantity over the quote's fees, with a null quantity counting as 1. For
     * example, 10.00 with no quantity plus 5.00 × 3 gives 25.00. An aggregate always returns one
     * row, so with no fees the result is SQL NULL and null is returned, not the initial zero.
     */
    private BigDecimal getTotalTaxas(String filial, String orcamento, Statement st) throws SQLException {
        BigDecimal retorno = new BigDecimal("0");

        StringBuilder buf = new StringBuilder("select sum(ota_valor * coalesce(ota_quantidade, 1)) from orcamentotaxa ");
        buf.append("where fil_codigo = ").append(filial);
        buf.append("  and orc_codigo = ").append(orcamento);

        ResultSet rs = Conexao.executeQuery(st, buf);
        if (rs.next()) {
            retorno = rs.getBigDecimal(1);
        }
        rs.close();

        return retorno;
    }

    /**
     * Returns the quote's fee descriptions in alphabetical order, joined by "," with no space; the
     * result is an empty string when the quote has no fees.
     */
    private String getDescricoesTaxas(String filial, String orcamento, Statement st) throws SQLException {
        StringBuilder buf = new StringBuilder("select b.tax_descricao from orcamentotaxa a ");
        buf.append("left join taxa b on a.fil_codigo = b.fil_codigo and a.tax_codigo = b.tax_codigo ");
        buf.append("where a.fil_codigo = ").append(filial);
        buf.append("  and a.orc_codigo = ").append(orcamento);
        buf.append(" order by 1 ");

        ResultSet rs = Conexao.executeQuery(st, buf);
        // The builder is reused for the result once its SQL text has been sent.
        buf.setLength(0);
        while (rs.next()) {
            if (buf.length() > 0) {
                buf.append(",");
            }
            buf.append(rs.getString(1));
        }
        rs.close();

        return buf.toString();
    }

    /**
     * Loads the layout XML whose rel_codigo equals the access module code; it returns "" when no
     * row exists.
     */
    private String getLayoutRelatorio() throws SQLException {
        String layout = "";
        StringBuilder builder = new StringBuilder();
        builder.append("select rel_xml ");
        builder.append("from relatoriosistema ");
        builder.append("where rel_codigo = ");
        builder.append(getModuloAcesso());
        // Opens a new statement for each call instead of using the ones imprimirPressionado
        // creates later.
        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), builder.toString());
        if (rs.next()) {
            layout = rs.getString("rel_xml");
        }
        return layout;
    }

    /**
     * findColumn throws when the label is absent, and the catch turns that into false.
     */
    private boolean colunaExiste(ResultSet rs, String campo) {
        try {
            return rs.findColumn(campo) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Parsing drops the leading zero, so the code is compared in SQL as the number 823900100.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0823900100");
    }

    public static long getModuloConfigurar() {
        return Long.parseLong("0823900101");
    }

    /**
     * Builds the GROUP BY list from the map's values, skipping empty expressions, '' placeholders
     * and anything containing array_agg (case-insensitive). For example, the values
     * orc.orc_codigo, array_agg(x) and '' yield just "orc.orc_codigo". A null map yields "".
     */
    public static String getFieldsGroupBy(HashMap<String, String> campos) {
        if (campos == null) {
            return "";
        }

        StringBuilder buf = new StringBuilder();
        boolean isPrimeiroItem = true;
        for (String campo : campos.keySet()) {
            if (!(Funcoes.textoVazio(campos.get(campo))
                      || campos.get(campo).indexOf("''") > -1
                      || campos.get(campo).toLowerCase().indexOf("array_agg") > -1)) {
                // The separator goes before every kept item except the first, so skipped entries
                // never leave a stray comma.
                if (!isPrimeiroItem) {
                    buf.append(", ");
                } else {
                    isPrimeiroItem = false;
                }
                buf.append(campos.get(campo));
            }
        }

        return buf.toString();
    }
}

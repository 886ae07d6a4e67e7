/*
 * Builds a report screen listing invoiced requisitions, grouped by filial, convênio and
 * destination, and previews it through Gerador. The constructor registers the filters and restores
 * the last values the user saved. Pressing print runs imprimirPressionado. It builds the SQL with
 * getSelectRelatorio, which also saves the current filters through gravaParametrosUsuario, then
 * copies each result row into a ModeloGridTable. The exam-code column of each row is filled by a
 * separate per-row query in getExamesRequisicao. It then loads the layout XML from
 * relatoriosistema, keyed by getModuloAcesso, and passes it to Gerador with a map of the filter
 * texts.
 */
package evtevex.laboratorio.relatorios.financeiro.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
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

public class RelatorioRequisicoesFaturadasConvenioDestino extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Key under which the last filter state is kept in ParametrosUsuarios; gravaParametrosUsuario
     * writes it and the constructor reads it back.
     */
    public static final String PARAMETROS_REQUISICOESFATURADASCONVENIODESTINO = "RelatorioReqFaturadasConvenioDestino.ultimoFiltro";
    /**
     * Filter keys serve both as component identifiers and as keys of the parameter map handed to
     * the report generator; only the tipo-data key is never put in that map.
     */
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_CONVENIO = "filtroConvenio";
    private final String FILTRO_DESTINO = "filtroDestino";
    private final String FILTRO_TIPO_DATA = "filtroTipoData";
    private final static String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final static String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final static String FILTRO_ORDEM = "ordemRelatorio";

    /**
     * Index order matters: getSelectRelatorio maps index 0 to fat.fat_dtemis, 1 to fat.fat_dtvenc
     * and 2 to a.req_dtfatura.
     */
    private final String[] tiposData = {"Emissão Fat.", "Vencimento Fat.", "Fatura Req."};
    /**
     * Index 0 sorts by a.req_codigo, 1 by pac.pac_nome, 2 by a.con_codigo and 3 by a.des_codigo,
     * always after the fixed filial/convênio/destino sort keys.
     */
    private final String[] ordemRelatorio = {"Código", "Paciente", "Convênio", "Destino"};

    /**
     * Grid columns in report order. imprimirPressionado reads every name, including those from
     * Constantes.CAMPOS_FILIAL, with rs.getObject. Each name must therefore be a column label of
     * the query, except codigoExamesRequisicao, which is replaced by a separate lookup.
     */
    protected final static String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
            new String[]{
                "codigoConvenioRequisicao",
                "razaoSocialConvenio",
                "fantasiaConvenioRequisicao",
                "CodigoFatura",
                "codigoDestino",
                "descricaoDestino",
                "dataEmissaoFatura",
                "dataVencimentoFatura",
                "dataConferenciaFatura",
                "dataInicialFatura",
                "dataFinalFatura",
                "usuarioFatura",
                "quantidadeExamesRequisicao",
                "valorExamesRequisicao",
                "valorMaterial",
                "valorCH",
                "codigoExamesRequisicao",
                "valorFaturaRequisicao",
                "codigoPacienteRequisicao",
                "nomePacienteRequisicao",
                "nomeSocialPacienteRequisicao",
                "codigoRequisicao",
                "dataFaturaRequisicao",
                "dataRequisicao",
                "titularRequisicao",
                "crmMedicoRequisicao",
                "ufMedicoRequisicao",
                "conselhoMedicoRequiscao",
                "nomeMedicoRequisicao"
            }
    );

    public RelatorioRequisicoesFaturadasConvenioDestino() {
        montaBarraDescricao("Requisições faturadas por convênio/destino",
                "Listagem das requisições faturadas no período agrupado por convênio e destino",
                "relatorios/rel_fatura_req_convenio_destino.jpg");
        // Registers this form as the listener, so the print action of the base form reaches
        // imprimirPressionado.
        adicionaRelatorioListener(this);

        //Inicializacao dos componentes
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1,
                new String[]{"fil_codigo", "fil_descricao"},
                new String[]{"Código", "Descrição"}, new int[]{70, 0});

        // Convênio and destination lookups are restricted to Variaveis.filialPadrao, while the
        // filial lookup lists every filial without a condition.
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"con_codigo", "con_fantasia"},
                new String[]{"Código", "Fantasia"}, new int[]{70, 0});

        adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"des_codigo", "des_descricao"},
                new String[]{"Código", "Destino"}, new int[]{70, 0});

        adicionaFiltroCombo(FILTRO_TIPO_DATA, "Data:", tiposData, 0);

        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");

        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordemRelatorio, 0);

        // The module numbers set the configure and access permissions; the access number also keys
        // the layout row in relatoriosistema.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());

        // Exposes the column names to the layout configurator, so layouts can refer to them.
        setCamposConfigurador(campos);

        // Restores the previous filter. The code lists are stored comma-joined without spaces, so
        // "1,3" splits into the codes "1" and "3"; a missing or empty tag leaves the default.
        String parametros = ParametrosUsuarios.getValor(PARAMETROS_REQUISICOESFATURADASCONVENIODESTINO);

        if (!Funcoes.textoVazio(parametros)) {
            String tmp = StringUtil.getValor(parametros, "filial");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro(FILTRO_FILIAL, 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "convenio");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro(FILTRO_CONVENIO, 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "destino");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro(FILTRO_DESTINO, 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "tipodata");
            if (!Funcoes.textoVazio(tmp)) {
                // The combos were saved as their displayed text, so they are restored by text
                // rather than by index.
                setFiltroCombo(FILTRO_TIPO_DATA, tmp);
            }
            tmp = StringUtil.getValor(parametros, "datainicial");
            if (!Funcoes.textoVazio(tmp)) {
                setFiltroData(FILTRO_DATA_INICIAL, tmp);
            }
            tmp = StringUtil.getValor(parametros, "datafinal");
            if (!Funcoes.textoVazio(tmp)) {
                setFiltroData(FILTRO_DATA_FINAL, tmp);
            }
            tmp = StringUtil.getValor(parametros, "ordem");
            if (!Funcoes.textoVazio(tmp)) {
                setFiltroCombo(FILTRO_ORDEM, tmp);
            }
        }
    }

    public static long getModuloAcesso() {
        // Parsing the string drops the leading zero, so the method returns 870102500.
        return Long.parseLong("0870102500");
    }

    public static long getModuloConfigurar() {
        return Long.parseLong("0870102501");
    }

    @Override
    public void imprimirPressionado() {
        // The wait cursor and the statement close are undone after the try/catch, so both run on
        // success, on empty results and on exceptions.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // One statement serves both the data query and the layout query; the exam lookups open
        // their own statements.
        Statement st = Conexao.getStatement();

        ResultSet rs;
        try {
            StringBuilder buf = new StringBuilder(getSelectRelatorio());

            rs = Conexao.executeQuery(st, buf.toString());
            // With no rows, a warning is shown and printing is re-enabled, and no layout is
            // loaded.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do {
                    Object[] o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // The SELECT returns '' for this column. It is filled here from the row's
                        // faturarequisicao key aliases, which costs one extra query per row.
                        if (campos[i].equalsIgnoreCase("codigoExamesRequisicao")) {
                            o[i] = getExamesRequisicao(rs.getInt("filCodigoFr"), rs.getInt("filKodigoFr"), rs.getInt("fatCodigoFr"), rs.getInt("reqCodigoFr"));
                        } else {
                            o[i] = rs.getObject(campos[i]);
                        }
                    }
                    modelo.addLine(o);
                } while (rs.next());

                // The data rows are already copied into modelo, so the buffer and statement are
                // reused for the layout query.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    // The preview is rendered inside panelCentro at half zoom, using the printer
                    // named in the local parameter impressoraRelatorio.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // When printing succeeds, the print button becomes usable again only when the
                    // preview is closed, which also clears the panel.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    // Each code list is joined with ", ", so the selected codes 1 and 3 become "1,
                    // 3"; no selection gives an empty string.
                    Map<String, Object> parametrosRelatorio = new HashMap<String, Object>();
                    buf.delete(0, buf.length());
                    String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
                    if (filiais != null) {
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if (i < filiais.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametrosRelatorio.put(FILTRO_FILIAL, buf.toString());

                    buf.delete(0, buf.length());
                    String[] convenios = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
                    if (convenios != null) {
                        for (int i = 0; i < convenios.length; i++) {
                            buf.append(convenios[i]);
                            if (i < convenios.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametrosRelatorio.put(FILTRO_CONVENIO, buf.toString());

                    buf.delete(0, buf.length());
                    String[] destinos = getSelecionadosFiltro(FILTRO_DESTINO, 0);
                    if (destinos != null) {
                        for (int i = 0; i < destinos.length; i++) {
                            buf.append(destinos[i]);
                            if (i < destinos.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametrosRelatorio.put(FILTRO_DESTINO, buf.toString());

                    buf.delete(0, buf.length());
                    // Dates go to the report as typed on screen, not in the MM/dd/yyyy form used
                    // in the SQL.
                    buf.append(getFiltroData(FILTRO_DATA_INICIAL));
                    parametrosRelatorio.put(FILTRO_DATA_INICIAL, buf.toString());

                    buf.delete(0, buf.length());
                    buf.append(getFiltroData(FILTRO_DATA_FINAL));
                    parametrosRelatorio.put(FILTRO_DATA_FINAL, buf.toString());

                    buf.delete(0, buf.length());
                    // The order combo is passed as its text, such as "Paciente"; the tipo-data
                    // combo is not passed.
                    buf.append(getFiltroCombo(FILTRO_ORDEM));
                    parametrosRelatorio.put(FILTRO_ORDEM, buf.toString());

                    gerador.executar(rs.getString("rel_xml"), modelo, parametrosRelatorio);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            // Closes the result set rs last pointed to: the layout result when rows were found,
            // otherwise the empty data result.
            rs.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RelatorioRequisicoesFaturadasConvenioDestino");
            habilitaBotaoImprimir(true);
        }
        Conexao.fecharStatement(st);
        setCursor(Cursor.getDefaultCursor());
    }

    private String getSelectRelatorio() {
        StringBuilder buf = new StringBuilder();

        // Produces one row per faturarequisicao entry. The exam count and the totals come from
        // summing its faturaexamerequisicao rows through the GROUP BY below.
        buf.append("SELECT fat.fat_codigo CodigoFatura, a.req_codigo, c.con_razao razaoSocialConvenio ,d.des_descricao,fat.fat_dtinicio as dataInicialFatura,");
        buf.append("fat.fat_dtfim as dataFinalFatura, fr.fre_total valorFaturaRequisicao,fat.usr_codigo usuarioFatura,a.pac_codigo codigoPacienteRequisicao,");
        buf.append("pac.pac_nome nomePacienteRequisicao,pac.pac_nomesocial nomeSocialPacienteRequisicao,a.req_codigo codigoRequisicao, a.des_codigo codigoDestino, ");
        buf.append("a.req_dtfatura dataFaturaRequisicao,count(fer.exa_codigo) as quantidadeExamesRequisicao,sum(fer.fer_total) as valorExamesRequisicao,");
        buf.append("sum(fer.fer_totalmateriais) as valorMaterial,sum(fer.fer_totalch) as valorCH, '' as codigoExamesRequisicao,");
        buf.append("a.req_data dataRequisicao,a.req_titular titularRequisicao,a.con_codigo codigoConvenioRequisicao,c.con_fantasia fantasiaConvenioRequisicao,");
        buf.append("a.med_crm crmMedicoRequisicao,a.med_uf ufMedicoRequisicao,a.med_conselho conselhoMedicoRequiscao,med.med_nome nomeMedicoRequisicao,d.des_descricao descricaoDestino,");
        buf.append(" fat.fat_dtemis dataEmissaoFatura,fat.fat_dtvenc dataVencimentoFatura, fat.fat_dtconferencia dataConferenciaFatura, ");
        // These aliased key columns let imprimirPressionado fetch the exam codes of the same
        // invoiced requisition.
        buf.append(" fr.fil_codigo filCodigoFr, fr.fil_kodigo filKodigoFr, fr.fat_codigo fatCodigoFr, fr.req_codigo reqCodigoFr,");
        buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

        buf.append(" FROM requisicao a");
        buf.append(" JOIN\t faturarequisicao fr");
        buf.append(" ON a.fil_codigo = fr.fil_codigo");
        buf.append(" AND a.req_codigo = fr.req_codigo");

        // This is an inner join, so an invoiced requisition with no exam rows is left out of the
        // report entirely.
        buf.append(" JOIN faturaexamerequisicao fer");
        buf.append(" ON fer.fil_codigo = fr.fil_codigo");
        buf.append(" AND fer.fil_kodigo = fr.fil_kodigo");
        buf.append(" AND fer.fat_codigo = fr.fat_codigo");
        buf.append(" AND fer.req_codigo = fr.req_codigo");

        buf.append(" JOIN fatura fat");
        buf.append(" ON fr.fil_codigo = fat.fil_codigo");
        buf.append(" AND fr.fat_codigo = fat.fat_codigo");
        // Patient is also an inner join; destination, convênio, médico and the filial address data
        // use left joins, so missing rows there give nulls instead of dropping the requisition.
        buf.append(" JOIN paciente pac");
        buf.append(" ON pac.fil_codigo = a.fil_codigo");
        buf.append(" AND pac.pac_codigo = a.pac_codigo");

        buf.append(" LEFT JOIN destino d");
        buf.append(" ON d.fil_codigo = fr.fil_codigo");
        buf.append(" AND d.des_codigo = a.des_codigo");

        buf.append(" LEFT JOIN convenios c");
        buf.append(" ON c.fil_codigo = a.fil_codigo");
        buf.append(" AND c.con_codigo = a.con_codigo");

        buf.append(" LEFT JOIN medico med");
        buf.append(" ON a.fil_codigo = med.fil_codigo");
        buf.append(" AND a.med_conselho = med.med_conselho");
        buf.append(" AND a.med_crm = med.med_crm");
        buf.append(" AND a.med_uf = med.med_uf ");

        buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
        
        // Cancelled invoices are excluded. Because a WHERE clause is always present, every later
        // filter can simply append AND.
        buf.append(" WHERE fat.fat_datacancelamento is null");

        String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
        String[] convenios = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
        String[] destinos = getSelecionadosFiltro(FILTRO_DESTINO, 0);

        // The date filter applies only if at least one bound is filled; either bound may be used
        // alone, giving an open-ended range.
        if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL))
                || !Funcoes.textoVazio(getFiltroData(FILTRO_DATA_FINAL))) {
            // The tipo-data combo index chooses which date column the bounds compare against; any
            // index other than 1 or 2 keeps the emission date.
            int indexFiltroTipoData = getFiltroComboIndice(FILTRO_TIPO_DATA);
            String campoData = "fat.fat_dtemis";

            if (indexFiltroTipoData == 1) {
                campoData = "fat.fat_dtvenc";
            } else if (indexFiltroTipoData == 2) {
                campoData = "a.req_dtfatura";
            }

            if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL))) {
                // Dates are rewritten as MM/dd/yyyy literals inside quotes; the bounds are
                // inclusive on both ends.
                buf.append(" AND ").append(campoData).append(" >= '")
                        .append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL))).append("'");
            }
            if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATA_FINAL))) {
                buf.append(" AND ").append(campoData).append(" <= '")
                        .append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL))).append("'");
            }
        }

        // A null selection means no restriction. Otherwise each selected code is passed through
        // textoDBEscape and listed in an IN clause joined with ", ".
        if (filiais != null) {
            buf.append(" AND a.fil_codigo in (");
            for (int i = 0; i < filiais.length; i++) {
                buf.append(StringUtil.textoDBEscape(filiais[i]));
                if (i < filiais.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(") ");
        }

        if (convenios != null) {
            buf.append(" AND a.con_codigo in (");
            for (int i = 0; i < convenios.length; i++) {
                buf.append(StringUtil.textoDBEscape(convenios[i]));
                if (i < convenios.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(") ");
        }

        if (destinos != null) {
            buf.append(" AND a.des_codigo in (");
            for (int i = 0; i < destinos.length; i++) {
                buf.append(StringUtil.textoDBEscape(destinos[i]));
                if (i < destinos.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(") ");
        }

        // The default is a.req_codigo. The switch only overrides it for indexes 1 to 3, so an
        // unmatched index also sorts by requisition code.
        String ordem = "a.req_codigo";
        if (getFiltroComboIndice(FILTRO_ORDEM) > 0) {
            switch (getFiltroComboIndice(FILTRO_ORDEM)) {
                case 1:
                    ordem = "pac.pac_nome";
                    break;
                case 2:
                    ordem = "a.con_codigo";
                    break;
                case 3:
                    ordem = "a.des_codigo";
                    break;
            }
        }

        // Every non-aggregated column of the SELECT must appear here for the query to be valid
        // grouped SQL, so a column added to the SELECT needs a matching entry.
        buf.append(" group by filial.fil_codigo, filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco,");
        buf.append(" filial.fil_complemento, filial.fil_cep, filial.fil_fone,");
        buf.append(" filial.fil_fax, filial.fil_razaosocial, cidadefilial.cid_codigo,");
        buf.append(" cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo,");
        buf.append(" bairrofilial.bai_descricao, filial.fil_cnes,");
        buf.append(" c.con_codigo, c.con_fantasia,con_razao, a.des_codigo,d.des_descricao, a.req_codigo, ");
        buf.append(" fat_dtemis,fat_dtvenc,fat.fat_dtconferencia,fat.usr_codigo,");
        buf.append(" fr.fre_total,fat.fat_dtinicio,fat.fat_dtfim,fat.fat_codigo,");
        buf.append(" fr.fil_codigo,fr.fil_kodigo,fr.fat_codigo, fr.req_codigo,");
        buf.append(" a.pac_codigo,pac.pac_nome,");
        buf.append(" pac.pac_nomesocial,a.req_dtfatura,a.req_data,a.req_titular,a.con_codigo,");
        buf.append(" a.med_crm, a.med_uf, a.med_conselho, med.med_nome ");
        // Sorting first by filial, convênio and destination keeps each group contiguous; the
        // user's choice only orders rows within a destination.
        buf.append(" ORDER BY filial.fil_codigo, c.con_codigo, c.con_fantasia, a.des_codigo, d.des_descricao, ");
        buf.append(ordem);

        // The filters are saved while the SQL is built, before it runs, so they persist even when
        // the query fails or returns nothing.
        gravaParametrosUsuario(convenios, filiais, destinos);

        return buf.toString();
    }

    /**
     * Returns the exam codes of one invoiced requisition, joined with ",", for example "10,25". It
     * returns "" when there are none or on error. It uses its own statement because the caller's
     * data result set is still being read.
     */
    private String getExamesRequisicao(int fil_codigo, int fil_kodigo, int fat_codigo, int req_codigo) {
        Statement st = Conexao.getStatement();

        ResultSet rs;
        Statement stRetorno = Conexao.getStatement();
        String retornoExames = "";

        try {
            StringBuilder buf = new StringBuilder("SELECT exa_codigo FROM ");

            buf.append("faturaexamerequisicao ");
            buf.append("WHERE ");
            buf.append(" fil_codigo = ").append(fil_codigo);
            buf.append(" AND fil_kodigo = ").append(fil_kodigo);
            buf.append(" AND fat_codigo = ").append(fat_codigo);
            buf.append(" AND req_codigo = ").append(req_codigo);

            rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                do {
                    // The first code goes in without a leading comma, so the result never starts
                    // or ends with a separator.
                    if (retornoExames.length() == 0) {
                        retornoExames = rs.getString("exa_codigo");
                    } else {
                        retornoExames += "," + rs.getString("exa_codigo");
                    }
                } while (rs.next());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RelatorioRequisicoesFaturadasConvenioDestino");
        }
        Conexao.fecharStatement(st);
        Conexao.fecharStatement(stRetorno);
        return retornoExames;
    }

    /**
     * Writes the filter state as tag-wrapped text, using the same tag names the constructor reads
     * with StringUtil.getValor, then persists it.
     */
    private void gravaParametrosUsuario(String[] convenio, String[] filial, String[] destino) {
        StringBuilder p = new StringBuilder();

        // The combos are stored by displayed text and the dates exactly as typed, matching what
        // the constructor feeds back into setFiltroCombo and setFiltroData.
        p.append("<ordem>").append(getFiltroCombo(FILTRO_ORDEM)).append("</ordem>");
        p.append("<tipodata>").append(getFiltroCombo(FILTRO_TIPO_DATA)).append("</tipodata>");
        p.append("<datainicial>").append(getFiltroData(FILTRO_DATA_INICIAL)).append("</datainicial>");
        p.append("<datafinal>").append(getFiltroData(FILTRO_DATA_FINAL)).append("</datafinal>");

        StringBuilder bufFiltro = new StringBuilder();

        if (filial != null) {
            p.append("<filial>");
            for (int i = 0; i < filial.length; i++) {
                // Codes pass through textoDB, are joined with ", " and then lose every space, so
                // they are stored as "1,3". This matches the split(",") in the constructor.
                bufFiltro.append(StringUtil.textoDB(filial[i]));
                if (i < filial.length - 1) {
                    bufFiltro.append(", ");
                }
            }
        }
        p.append(bufFiltro.toString().replaceAll(" ", "")).append("</filial>");
        bufFiltro.delete(0, bufFiltro.length());

        if (convenio != null) {
            p.append("<convenio>");
            for (int i = 0; i < convenio.length; i++) {
                bufFiltro.append(StringUtil.textoDB(convenio[i]));
                if (i < convenio.length - 1) {
                    bufFiltro.append(", ");
                }
            }
        }
        p.append(bufFiltro.toString().replaceAll(" ", "")).append("</convenio>");
        bufFiltro.delete(0, bufFiltro.length());

        if (destino != null) {
            p.append("<destino>");
            for (int i = 0; i < destino.length; i++) {
                bufFiltro.append(StringUtil.textoDB(destino[i]));
                if (i < destino.length - 1) {
                    bufFiltro.append(", ");
                }
            }
        }
        p.append(bufFiltro.toString().replaceAll(" ", "")).append("</destino>");

        ParametrosUsuarios.setValor(PARAMETROS_REQUISICOESFATURADASCONVENIODESTINO, p.toString());
        // setValor only updates the in-memory value; salvarParametros(true) is the call that
        // stores it.
        ParametrosUsuarios.salvarParametros(true);
    }

}

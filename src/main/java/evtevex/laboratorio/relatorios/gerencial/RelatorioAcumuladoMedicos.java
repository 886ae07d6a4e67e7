/*
 * Builds the "acumulado por médico" report screen: it registers the filter widgets, restores the
 * user's last filter selection, and, when printing, runs one aggregated SQL query over exam
 * requests grouped by doctor. The query is assembled from the current filter selections. Rows are
 * copied into a ModeloGridTable in the order of the shared campos array, filial data may be added,
 * and the result is handed to a Gerador preview together with a map of filter values. The
 * constructor must run first because it sets campos and the saved-filter key that
 * imprimirPressionado later reads and writes. The chosen filters are serialized as tagged text
 * with gravaParametro, and carregarFiltros parses that text back on the next opening.
 */
package evtevex.laboratorio.relatorios.gerencial;

import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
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
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioAcumuladoMedicos extends FrmRelPadrao implements ImprimirRelatorioListener {

    //parametros do relatorio
    private final String PARAMETRO_FILIAL = "filial";
    /**
     * PARAMETRO_* strings are the tag names used in the saved last-filter text: PARAMETRO_MEDICOS
     * wraps the whole doctor list and PARAMETRO_MEDICO wraps each doctor entry inside it.
     */
    private final String PARAMETRO_MEDICO = "medico";
    private final String PARAMETRO_MEDICOS = "medicos";
    private final String PARAMETRO_ESPECIALIDADE = "especialidade";
    private final String PARAMETRO_COLETA = "coleta";
    private final String PARAMETRO_DESTINO = "destino";
    private final String PARAMETRO_GRUPO = "grupo";
    private final String PARAMETRO_SETOR = "setor";
    private final String PARAMETRO_EXAME = "exame";
    private final String PARAMETRO_CONVENIO = "convenio";
    private final String PARAMETRO_DATA_INICIAL = "dataInicial";
    private final String PARAMETRO_DATA_FINAL = "dataFinal";
    private final String PARAMETRO_UF_MEDICO = "ufMedico";
    private final String PARAMETRO_ORDEM = "ordemRelatorio";

    private final int TIPO_ACUMULADO_MEDICO = 0;

    /**
     * Field names of one report row, in model column order: Constantes.CAMPOS_FILIAL followed by
     * the doctor and aggregate aliases. The constructor reassigns this static array on every
     * instance, and it is also read as the column list when rows are copied out of the ResultSet.
     */
    protected static String[] campos;
    /**
     * Order choices shown in the combo; imprimirPressionado compares the selected item against
     * indexes 1 to 4, and index 0 ("CRM") falls through to the default ordering by council and
     * CRM.
     */
    private final String[] ordem = new String[] {"CRM", "Nome", "Qtde crescente", "Qtde descrescente",
    "Endereço"};
    //filtros
    private final String FILTRO_FILIAL = "filtroFilial";
    /**
     * FILTRO_* strings identify the filter widgets and are also the keys of the variable map
     * passed to the layout. FILTRO_ORDEM holds the same text as PARAMETRO_ORDEM.
     */
    private final String FILTRO_MEDICO = "filtroMedico";
    private final String FILTRO_ESPECIALIDADE = "filtroEspecialidade";
    private final String FILTRO_COLETA = "filtroColeta";
    private final String FILTRO_DESTINO = "filtroDestino";
    private final String FILTRO_GRUPO = "filtroGrupo";
    private final String FILTRO_SETOR = "filtroSetor";
    private final String FILTRO_EXAME = "filtroExame";
    private final String FILTRO_CONVENIO = "filtroConvenio";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final String FILTRO_UF_MEDICO = "ordemUfMedico";
    private final String FILTRO_ORDEM = "ordemRelatorio";

    //Parametrizacoes do usuario
    private static Map<Integer, String> listaUltimoFiltro = new HashMap<>();

    /**
     * Filled on each print with every entry of campos mapped to itself, then passed to
     * Relatorio.getCamposBancoLayout together with the layout and the required fields.
     */
    private static HashMap<String, String> camposUtilizados = new HashMap<>();
    /**
     * Filial, city and bairro columns added to the select list only when the layout uses a filial
     * field. Every non-aggregated column here is repeated in the group by list of
     * imprimirPressionado, so the two must change together or the grouped query becomes invalid.
     */
    private String SELECT_FILIAL = "filial.fil_codigo as codigoFilial, " +
        "filial.fil_descricao as filialDescricao, " +
        "filial.fil_cnpj as cnpjFilial, " +
        "filial.fil_endereco as enderecoFilial, " +
        "filial.fil_complemento as complementoFilial, " +
        "filial.fil_cep as cepFilial, " +
        "filial.fil_fone as foneFilial, " +
        "filial.fil_fax as faxFilial, " +
        "filial.fil_razaosocial as razaoSocialFilial, " +
        "filial.fil_cnes as CNESFilial, " +
        "cidadefilial.cid_codigo as codigoCidadeFilial, " +
        "cidadefilial.cid_nome as descricaoCidadeFilial, " +
        "cidadefilial.cid_uf as estadoCidadeFilial," +
        "bairrofilial.bai_codigo as codigoBairroFilial, " +
        "bairrofilial.bai_descricao as descricaoBairroFilial ";

    public RelatorioAcumuladoMedicos() {
        // Must run before the saved filter is read, because it puts the key that
        // listaUltimoFiltro.get(0) returns.
        listaParametros();

        // The order of this list fixes the column positions of each ModeloGridTable row built in
        // imprimirPressionado.
        campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] {
            "filialDescricao",
            "conselhoMedico",
            "crmMedico",
            "ufMedico",
            "nomeMedico", 
            "valorExame",
            "valorMaterial",
            "valorCH",
            "valorTotalExame",
            "quantidadeExames",
            "quantidadeRequisicoes",
            "valorCHOriginal",
            "enderecoMedico",
            "valorCustoSimplesExameHistorico",
            "valorCustoSimplesExameAtual"
        });

        montaBarraDescricao("Relatório acumulado por médico", "Listagem de quantidade de exames e requisições no período agrupado por médico",
        "relatorios/acumulado_medico.jpg");
        // Registers this screen as its own ImprimirRelatorioListener, so the frame calls
        // imprimirPressionado.
        adicionaRelatorioListener(this);

        // The filial lookup has no fil_codigo restriction. All later lookups are limited to the
        // default filial (Variaveis.filialPadrao) through the condition string.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[] {"fil_codigo", "fil_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});
        // Doctor lookup with four columns. Indexes 0, 1 and 2 (conselho, número, UF) are the same
        // three indexes that imprimirPressionado reads back with getSelecionadosFiltroAvancado to
        // build the doctor condition.
        adicionaItemFiltroAvancado(FILTRO_MEDICO, "Médico", "medico", "fil_codigo = "+ Variaveis.filialPadrao, 4, new String[] {
            "med_conselho", "med_crm", "med_uf", "med_nome"}, new String[] {"Conselho", "Número", "UF", "Nome"}, new int[] {30, 70, 30, 0},
        false, new int[] {0, 1, 2});
        adicionaItemFiltro(FILTRO_ESPECIALIDADE, "Especialidade", "especialidades", "fil_codigo = "+ Variaveis.filialPadrao, 1, new String[] {"esp_codigo", "esp_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});
        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = "+ Variaveis.filialPadrao, 1, new String[] {"col_codigo", "col_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});
        adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino", "fil_codigo = "+ Variaveis.filialPadrao, 1, new String[] {"des_codigo", "des_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = "+ Variaveis.filialPadrao, 1, new String[] {"con_codigo", "con_fantasia"}, new String[] {"Código", "Fantasia"}, new int[] {70, 0});
        adicionaItemFiltro(FILTRO_GRUPO, "Grupo", "grupo", "fil_codigo = "+ Variaveis.filialPadrao, 1, new String[] {"grp_codigo", "grp_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});
        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = "+ Variaveis.filialPadrao, 1, new String[] {"set_codigo", "set_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});
        adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames", "fil_codigo = "+ Variaveis.filialPadrao, 1, new String[] {"exa_codigo", "exa_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});

        // The date filters bound b.req_data on both ends, inclusive, and each applies only when it
        // holds a valid date.
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");

        // A blank entry is prepended to the states list and selected by default (index 0), so no
        // UF restriction applies until the user picks a state.
        adicionaFiltroCombo(FILTRO_UF_MEDICO, "UF Médico:", ArraysUtil.concatenar(new String[] {"      "}, ConstantesGerais.ESTADOS), 0);
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

        // Configuration and access module codes come from the two parse helpers at the end of the
        // class; the access code also selects the layout row in getLayoutRelatorio.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
        // Reads the text saved by the last successful print under the key
        // "RelatorioAcumuladoMedicos.ultimoFiltro". When nothing has been saved, the filters keep
        // their defaults.
        String parametros = ParametrosUsuarios.getValor(listaUltimoFiltro.get(0));

        if (!Funcoes.textoVazio(parametros)) {
            carregarFiltros(parametros);
        }
    }

    /**
     * Fills the shared map with the single key (index 0) under which this report's last filter is
     * stored.
     */
    private void listaParametros() {
        listaUltimoFiltro.put(0, "RelatorioAcumuladoMedicos.ultimoFiltro");
    }

    /**
     * Restores each filter from the tagged text written by imprimirPressionado. Each helper
     * extracts one tag's content with StringUtil.getValor and leaves the filter untouched when
     * that content is empty.
     */
    private void carregarFiltros(String parametros) {
        setSelecionados(parametros, PARAMETRO_FILIAL, FILTRO_FILIAL);
        setSelecionadosFiltroAvancado(parametros, PARAMETRO_MEDICOS, PARAMETRO_MEDICO, FILTRO_MEDICO, 4);
        setSelecionados(parametros, PARAMETRO_ESPECIALIDADE, FILTRO_ESPECIALIDADE);
        setSelecionados(parametros, PARAMETRO_COLETA, FILTRO_COLETA);
        setSelecionados(parametros, PARAMETRO_DESTINO, FILTRO_DESTINO);
        setSelecionados(parametros, PARAMETRO_GRUPO, FILTRO_GRUPO);
        setSelecionados(parametros, PARAMETRO_SETOR, FILTRO_SETOR);
        setSelecionados(parametros, PARAMETRO_EXAME, FILTRO_EXAME);
        setSelecionados(parametros, PARAMETRO_CONVENIO, FILTRO_CONVENIO);
        setSelecionadosFiltroData(parametros, PARAMETRO_DATA_INICIAL, FILTRO_DATA_INICIAL);
        setSelecionadosFiltroData(parametros, PARAMETRO_DATA_FINAL, FILTRO_DATA_FINAL);
        setSelecionadosFiltroCombo(parametros, PARAMETRO_UF_MEDICO, FILTRO_UF_MEDICO);
        setSelecionadosFiltroCombo(parametros, PARAMETRO_ORDEM, FILTRO_ORDEM);
    }

    /**
     * Simple filters are saved as comma-joined codes, so "1,3" becomes the selection {"1", "3"} in
     * column 0 of the filter.
     */
    private void setSelecionados(String parametros, String filtro, String tipoFiltro) {
        String tmp = StringUtil.getValor(parametros, filtro);
        if (!Funcoes.textoVazio(tmp)) {
            setSelecionadosFiltro(tipoFiltro, 0, tmp.split(","));
        }
    }

    /**
     * Date text is passed as saved, without validation; imprimirPressionado later checks it with
     * Funcoes.verificaData before using it.
     */
    private void setSelecionadosFiltroData(String parametros, String filtro, String tipoFiltro) {
        String tmp = StringUtil.getValor(parametros, filtro);
        if (!Funcoes.textoVazio(tmp)) {
            setFiltroData(tipoFiltro, tmp);
        }
    }

    /**
     * The saved text is the combo item's string, as written with gravaParametro in
     * imprimirPressionado.
     */
    private void setSelecionadosFiltroCombo(String parametros, String filtro, String tipoFiltro) {
        String tmp = StringUtil.getValor(parametros, filtro);
        if (!Funcoes.textoVazio(tmp)) {
            setFiltroCombo(tipoFiltro, tmp);
        }
    }

    /**
     * Rebuilds doctor rows from text such as
     * "<medicos><medico><0>CRM</0><1>123</1><2>SP</2></medico>...</medicos>".
     * StringUtil.getValores yields one string per medico tag, and each becomes an Object[colunas]
     * row.
     */
    private void setSelecionadosFiltroAvancado(String parametros, String filtro, String filhoFiltro, String tipoFiltro,
        Integer colunas) {
        String tmp = StringUtil.getValor(parametros, filtro);
        if (!Funcoes.textoVazio(tmp)) {
            String[] lista = StringUtil.getValores(tmp, filhoFiltro);
            Object[] objFiltro = new Object[lista.length];
            String valores;

            for (int i = 0; i < lista.length; i++) {
                valores = lista[i];

                Object[] aux = new Object[colunas];

                // Reads tags "0", "1", "2" and so on until one is missing or empty. The row array
                // is sized by colunas (4 here), so it holds at most four values, and any column
                // after the first empty tag stays null.
                for (int j = 0;; j++) {
                    String valor = StringUtil.getValor(valores, String.valueOf(j));
                    if (Funcoes.textoVazio(valor)) {
                        break;
                    }
                    aux[j] = valor;
                }

                objFiltro[i] = aux;
            }

            // Each element of objFiltro is an Object[] row in the same shape that
            // getSelecionadosFiltroAvancado(FILTRO_MEDICO) returns when the filters are saved.
            setSelecionadosFiltroAvancado(tipoFiltro, objFiltro);
        }
    }

    /**
     * Print handler: it loads the layout XML, builds and runs the grouped query, fills the grid
     * model, optionally adds filial data, saves the filters and opens the preview. With no rows,
     * it shows a warning and re-enables the print button without saving the filters.
     */
    @Override
    public void imprimirPressionado() {
        // The wait cursor is reset at the end of the method, after the try/catch, so it is
        // restored both on success and on any caught exception.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            String layout = getLayoutRelatorio();

            // The map is static, so it keeps earlier entries, but each put stores campos[i] under
            // itself and the content stays the same across prints.
            for (int i = 0; i < campos.length; i++) {
                camposUtilizados.put(campos[i], campos[i]);
            }

            // The lowercase-key lookups in campoEnderecoUtilizado and camposFiliaisUtilizados are
            // made against this returned map, and they decide which optional columns and joins
            // enter the query.
            HashMap<String, String> camposRelatorio = Relatorio.getCamposBancoLayout(layout, camposUtilizados, getCamposObrigatorios());

            // Usado para gerar os dados
            Statement st = Conexao.getStatement();
            Statement st2 = Conexao.getStatement();

            StringBuilder buf = new StringBuilder();

            // Counts one per examerequisicao row in the group, while quantidadeRequisicoes below
            // counts distinct requisition codes. For example, a doctor with 2 requests of 3 exams
            // each gets 6 and 2.
            buf.append("select count(a.exa_codigo) as quantidadeExames, ");
            // Sums a database pricing function per exam row. Convention settings come from the
            // convenios join, and the decimal places, rounding-mode ordinal and methodology flag
            // are embedded as literals from ParametrosGerais.
            buf.append("sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, true, false, false, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, " + ParametrosGerais.getCasasPrecoExame() + ", " + ParametrosGerais.getArredondamentoPrecoExame().ordinal() + ", " + (ParametrosGerais.getPrecoMetodologia() ? "true" : "false") + ", a.met_codigo" + ")) as valorExame, ");
            // Same call as valorExame except the eighth argument, which is true here instead of
            // false. The two columns therefore differ only by what that flag selects inside the
            // function.
            buf.append("sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, true, false, true, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, con.con_precosdiferenciados, con.con_reajuste, con.con_cobrmaterial, con.con_percpgtomaterial, con.con_percpgto, con.con_tpcalcfatu, con.con_tpcalcch, con.con_perguntarpercbalcao, con.con_acrescimo, con.con_bonus, con.tpe_codigo, con.con_acrescimoporte, con.con_acrescimouco, con.con_descontoporte, con.con_descontouco, con.con_valorch, " + ParametrosGerais.getCasasPrecoExame() + ", " + ParametrosGerais.getArredondamentoPrecoExame().ordinal() + ", " + (ParametrosGerais.getPrecoMetodologia() ? "true" : "false") + ", a.met_codigo" + ")) as valorTotalExame, ");
            buf.append("sum(a.exr_vlrmaterial) as valorMaterial, ");
            buf.append("sum(calculachexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo)) as valorCH, ");
            buf.append("sum(a.exr_vlrchexame) as valorCHOriginal, ");
            buf.append("sum(a.exr_custosimples) AS valorCustoSimplesExameHistorico, ");
            buf.append("sum(examatcol.emc_custosimples) AS valorCustoSimplesExameAtual, ");
            buf.append("d.med_nome as nomeMedico, ");
            buf.append("d.med_conselho as conselhoMedico, ");
            buf.append("d.med_crm as crmMedico, ");
            buf.append("d.med_uf as ufMedico, ");
            // The doctor address is selected only when the layout uses it. The matching group by
            // entry below is guarded by the same test, so select and group by stay consistent.
            if (campoEnderecoUtilizado(camposRelatorio)) {
                buf.append("d.med_endereco as enderecoMedico, ");
            }
            buf.append("count(distinct b.req_codigo) as quantidadeRequisicoes, ");
            // The default filial description is added as an escaped constant, so every row carries
            // the same descricaoFilial value whatever filial it belongs to.
            buf.append(StringUtil.textoDBEscape(Variaveis.descricaoFilialPadrao) + " as descricaoFilial ");
            // The leading comma is needed because the previous column is written without a
            // trailing comma.
            if (camposFiliaisUtilizados(camposRelatorio)) {
                buf.append("," + SELECT_FILIAL);
            }
            // Exam rows drive the query. The requisição is an inner join, so exams without a
            // matching request are dropped, and every other table is left-joined.
            buf.append("from examerequisicao a ");
            buf.append("join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            buf.append("left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
            buf.append("left join examematcoleta examatcol on c.fil_codigo = examatcol.fil_codigo and c.exa_codigo = examatcol.exa_codigo and a.mco_codigo = examatcol.mco_codigo ");
            // Doctor data is matched from the request's council, CRM and UF. Requests with no
            // matching medico row group together with null doctor columns.
            buf.append("left join medico d on a.fil_codigo = d.fil_codigo and b.med_conselho = d.med_conselho and b.med_crm = d.med_crm and b.med_uf = d.med_uf ");
            buf.append("left join convenios con on b.fil_codigo = con.fil_codigo and b.con_codigo = con.con_codigo ");
            // Only the default sector (ese_default = true) of each exam is joined, so the setor
            // filter tests that sector alone.
            buf.append("left join examesetor e on a.fil_codigo = e.fil_codigo and a.exa_codigo = e.exa_codigo and e.ese_default = true ");
            buf.append("left join examematgrupo g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo ");
            buf.append("left join setores f on e.fil_codigo = f.fil_codigo and e.set_codigo = f.set_codigo ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo "
                    + "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo "
                    + "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

            StringBuilder bufWhere = new StringBuilder();
            // A null result means no filial was chosen. The default filial is then used, so the
            // where clause always starts with a fil_codigo restriction.
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);

            if (filiais == null) {
                filiais = new String[] {Variaveis.filialPadrao};
            }
            // Codes are escaped with StringUtil.textoDBEscape and joined with ", ". Two filiais
            // produce " where a.fil_codigo in (x, y) ".
            bufWhere.append(" where a.fil_codigo in (");
            for (int i = 0; i < filiais.length; i++) {
                bufWhere.append(StringUtil.textoDBEscape(filiais[i]));
                if (i < filiais.length - 1) {
                    bufWhere.append(", ");
                }
            }
            bufWhere.append(") ");

            // The three parallel arrays hold columns 0, 1 and 2 of the selected doctor rows, so
            // index i in each refers to the same doctor.
            String[] conselho = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0);
            String[] medico = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1);
            String[] medicoUf = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2);
            // Builds one (conselho and crm and uf) group per doctor, joined with " or ". Two
            // doctors give " and ((…) or (…)) ". When more doctors are selected than
            // ParametrosGerais.getQuantidadeMaximoFiltroAvancado() allows, no doctor condition is
            // added.
            if (medico != null && medico.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()) {
                bufWhere.append(" and (");
                for (int i = 0; i < medico.length; i++) {
                    bufWhere.append("(d.med_conselho = ");
                    bufWhere.append(StringUtil.textoDBEscape(conselho[i]));
                    bufWhere.append(" and d.med_crm = ");
                    bufWhere.append(StringUtil.textoDBEscape(medico[i]));
                    bufWhere.append(" and d.med_uf = ");
                    bufWhere.append(StringUtil.textoDBEscape(medicoUf[i]));
                    bufWhere.append(") ");
                    if (i < medico.length - 1) {
                        bufWhere.append(" or ");
                    }
                }
                bufWhere.append(") ");
            }

            // Coleta, destino, convênio, grupo, setor and exame use the same pattern: an " and
            // column in (…)" clause only when the filter returns a non-null selection.
            String[] coletas = getSelecionadosFiltro(FILTRO_COLETA, 0);
            if (coletas != null) {
                bufWhere.append(" and b.col_codigo in (");
                for (int i = 0; i < coletas.length; i++) {
                    bufWhere.append(StringUtil.textoDBEscape(coletas[i]));
                    if (i < coletas.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            String[] destinos = getSelecionadosFiltro(FILTRO_DESTINO, 0);
            if (destinos != null) {
                bufWhere.append(" and b.des_codigo in (");
                for (int i = 0; i < destinos.length; i++) {
                    bufWhere.append(StringUtil.textoDBEscape(destinos[i]));
                    if (i < destinos.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            String[] convenios = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            if (convenios != null) {
                bufWhere.append(" and b.con_codigo in (");
                for (int i = 0; i < convenios.length; i++) {
                    bufWhere.append(StringUtil.textoDBEscape(convenios[i]));
                    if (i < convenios.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            String[] grupos = getSelecionadosFiltro(FILTRO_GRUPO, 0);
            if (grupos != null) {
                bufWhere.append(" and g.grp_codigo in (");
                for (int i = 0; i < grupos.length; i++) {
                    bufWhere.append(StringUtil.textoDBEscape(grupos[i]));
                    if (i < grupos.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            String[] setor = getSelecionadosFiltro(FILTRO_SETOR, 0);
            if (setor != null) {
                bufWhere.append(" and e.set_codigo in (");
                for (int i = 0; i < setor.length; i++) {
                    bufWhere.append(StringUtil.textoDBEscape(setor[i]));
                    if (i < setor.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            String[] exames = getSelecionadosFiltro(FILTRO_EXAME, 0);
            if (exames != null) {
                bufWhere.append(" and a.exa_codigo in (");
                for (int i = 0; i < exames.length; i++) {
                    bufWhere.append(StringUtil.textoDBEscape(exames[i]));
                    if (i < exames.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            // Dates are written as MM/dd/yyyy literals and the bounds are inclusive. An invalid or
            // empty date leaves that side of the period open.
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                bufWhere.append(" and b.req_data >= '");
                bufWhere.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
                bufWhere.append("'");
            }

            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                bufWhere.append(" and b.req_data <= '");
                bufWhere.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
                bufWhere.append("'");
            }

            // Applies only when the selected UF text is not empty according to Funcoes.textoVazio;
            // the default blank entry is meant to mean all states.
            if (!Funcoes.textoVazio(getFiltroCombo(FILTRO_UF_MEDICO).toString())) {
                bufWhere.append(" and d.med_uf  = ").append(StringUtil.textoDBEscape(getFiltroCombo(FILTRO_UF_MEDICO).toString()));
            }

            // Requests and exam rows flagged as deleted are always excluded, whatever filters are
            // chosen.
            bufWhere.append(
                    " and b.req_excluida = false and a.exr_excluido = false ");

            // Unlike the other list filters, this one also checks for length > 0 before adding its
            // clause.
            String[] medEspecialidades = getSelecionadosFiltro(FILTRO_ESPECIALIDADE, 0);

            if (medEspecialidades != null && medEspecialidades.length > 0) {

                // Correlated row-value subquery: the request's filial and doctor key must appear
                // in medicoespecialidades with one of the chosen specialty codes. The closing "))"
                // below ends both the esp_codigo list and the subquery.
                bufWhere.append(" and (b.fil_codigo, b.med_crm, b.med_conselho, b.med_uf) in  (select fil_codigo, med_crm, med_conselho, med_uf from medicoespecialidades where b.fil_codigo = fil_codigo and b.med_conselho = med_conselho and b.med_crm = med_crm and b.med_uf = med_uf");

                bufWhere.append(" and esp_codigo in (");
                for (int i = 0; i < medEspecialidades.length; i++) {
                    bufWhere.append(StringUtil.textoDBEscape(medEspecialidades[i]));
                    if (i < medEspecialidades.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")) ");
            }

            buf.append(bufWhere.toString());
            // Grouping starts with the filial so that results from several filiais are not merged.
            // The trailing comma expects at least the doctor columns after it, and they are always
            // appended.
            buf.append(" group by a.fil_codigo,");
            // Must mirror exactly the columns added from SELECT_FILIAL, since every non-aggregated
            // selected column has to be grouped.
            if (camposFiliaisUtilizados(camposRelatorio)) {
                buf.append("filial.fil_codigo, ");
                buf.append("filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, ");
                buf.append("filial.fil_complemento, filial.fil_cep, filial.fil_fone, ");
                buf.append("filial.fil_fax, filial.fil_razaosocial, cidadefilial.cid_codigo, ");
                buf.append("cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, ");
                buf.append("bairrofilial.bai_descricao, filial.fil_cnes, ");
            }
            buf.append("d.med_conselho, d.med_crm, d.med_uf, d.med_nome ");
            if (campoEnderecoUtilizado(camposRelatorio)) {
                buf.append(", d.med_endereco");
            }
            // Rows are always ordered by filial first. The combo then chooses the secondary key,
            // and "CRM" or any unmatched value uses conselho and CRM.
            buf.append(" order by a.fil_codigo,");
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append("d.med_nome");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
                buf.append("quantidadeExames asc ");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[3])) {
                buf.append("quantidadeExames desc ");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[4])) {
                buf.append("d.med_endereco, d.med_conselho, d.med_crm ");
            } else {
                buf.append("d.med_conselho, d.med_crm ");
            }
            // The query result drives both the grid model and the decision between the preview and
            // the "no data" warning.
            ResultSet rs = Conexao.executeQuery(st, buf.toString());

            // The first row is fetched here, so the do-while loop copies it before advancing
            // again.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do {
                    Object[] o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // Only columns present in the ResultSet are read. Fields the query did not
                        // select (for example the filial columns or the address when unused) stay
                        // null in the row.
                        if (RelatorioUtil.possuiColuna(rs, campos[i]) > -1) {
                            o[i] = rs.getObject(campos[i]);
                        }
                    }
                    modelo.addLine(o);
                } while (rs.next());

                // Só adiciona informações de filial quando há no máximo uma filial selecionada
                if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                    String codigoFilial = Variaveis.filialPadrao;
                    if (getSelecionadosFiltro(FILTRO_FILIAL, 0) != null && getSelecionadosFiltro(FILTRO_FILIAL, 0).length == 1) {
                        codigoFilial = getSelecionadosFiltro(FILTRO_FILIAL, 0)[0];
                    }
                    // The filial lookup reuses st after rs has been fully read. Running another
                    // query on the same JDBC Statement closes its previous ResultSet, so the order
                    // matters.
                    Registro regFilial = RelatorioUtil.pegaDadosFilial(st, codigoFilial);
                    RelatorioUtil.preencheDadosFilial(regFilial, modelo);
                }

                // The printer name comes from the local parameter "impressoraRelatorio". The
                // report is shown as a preview inside panelCentro at half zoom.
                Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));

                gerador.setPai(panelCentro);
                gerador.setPreVisualizar(true);
                gerador.setZoomPreVisualizar(0.5f);
                // When the preview closes, the panel is cleared and the print button is
                // re-enabled, so another print can start.
                gerador.setAcaoFechar(new Runnable() {
                    @Override
                    public void run() {
                        panelCentro.removeAll();
                        panelCentro.repaint();
                        habilitaBotaoImprimir(true);
                    }
                });

                // var carries human-readable filter values to the layout under the FILTRO_* keys.
                // p collects the same selections as tagged text for saving.
                Map<String, Object> var = new HashMap<>();

                StringBuilder p = new StringBuilder();

                var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                var.put(FILTRO_UF_MEDICO, getFiltroCombo(FILTRO_UF_MEDICO));

                // Each gravaParametro call wraps a value in its tag: for example, "1,3" with
                // "filial" becomes "<filial>1,3</filial>".
                p.append(gravaParametro(getFiltroData(FILTRO_DATA_INICIAL), PARAMETRO_DATA_INICIAL));
                p.append(gravaParametro(getFiltroData(FILTRO_DATA_FINAL), PARAMETRO_DATA_FINAL));
                p.append(gravaParametro((String) getFiltroCombo(FILTRO_ORDEM), PARAMETRO_ORDEM));
                p.append(gravaParametro((String) getFiltroCombo(FILTRO_UF_MEDICO), PARAMETRO_UF_MEDICO));

                // The query text is no longer needed, so buf is cleared and reused to join each
                // filter's values in turn.
                buf.delete(0, buf.length());

                // filiais was replaced by the default filial earlier when none was selected, so it
                // is non-null here and the filial tag is always written.
                if (filiais != null) {
                    for (int i = 0; i < filiais.length; i++) {
                        buf.append(filiais[i]);
                        if (i < filiais.length - 1) {
                            buf.append(",");
                        }
                    }

                    p.append(gravaParametro(buf.toString(), PARAMETRO_FILIAL));
                }
                // Outside the if block, so each key is always present in var; it gets an empty
                // string when its filter had no selection.
                var.put(FILTRO_FILIAL, buf.toString());

                buf.delete(0, buf.length());

                // Rebuilds the full doctor rows, including the name column, for saving. They are
                // written in the shape that setSelecionadosFiltroAvancado parses back.
                if (conselho != null && medicoUf != null) {
                    Object[] valores = getSelecionadosFiltroAvancado(FILTRO_MEDICO);
                    Object[] valor;
                    StringBuilder med = new StringBuilder();

                    for (int i = 0; i < valores.length; i++) {
                        med.append("<").append(PARAMETRO_MEDICO).append(">");

                        // Each element is one selected doctor row. Its values are written under
                        // tags "0", "1" and so on, in column order.
                        valor = (Object[])valores[i];
                        for (int j = 0; j < valor.length; j++) {
                            med.append("<").append(j).append(">");
                            med.append(valor[j]);
                            med.append("</").append(j).append(">");
                        }

                        med.append("</").append(PARAMETRO_MEDICO).append(">");

                        // Adds a readable label per doctor: the row {"CRM", "123", "SP", name}
                        // gives "CRM:123(SP)".
                        buf.append(valor[0]).append(":").append(valor[1]).append("(").append(valor[2]).append(")");
                    }

                    // The per-doctor entries are wrapped once more in the PARAMETRO_MEDICOS tag,
                    // which setSelecionadosFiltroAvancado looks up first.
                    p.append(gravaParametro(med.toString(), PARAMETRO_MEDICOS));
                }

                var.put(FILTRO_MEDICO, buf.toString());

                buf.delete(0, buf.length());

                // The remaining filters repeat the filial pattern: comma-join the codes, save them
                // under their PARAMETRO tag, and always put the joined text (possibly empty) into
                // var.
                if (medEspecialidades != null) {
                    for (int i = 0; i < medEspecialidades.length; i++) {
                        buf.append(medEspecialidades[i]);
                        if (i < medEspecialidades.length - 1) {
                            buf.append(",");
                        }
                    }
                    p.append(gravaParametro(buf.toString(), PARAMETRO_ESPECIALIDADE));
                }

                var.put(FILTRO_ESPECIALIDADE, buf.toString());

                buf.delete(0, buf.length());

                if (convenios != null) {
                    for (int i = 0; i < convenios.length; i++) {
                        buf.append(convenios[i]);
                        if (i < convenios.length - 1) {
                            buf.append(",");
                        }
                    }
                    p.append(gravaParametro(buf.toString(), PARAMETRO_CONVENIO));
                }

                var.put(FILTRO_CONVENIO, buf.toString());

                buf.delete(0, buf.length());

                if (coletas != null) {
                    for (int i = 0; i < coletas.length; i++) {
                        buf.append(coletas[i]);
                        if (i < coletas.length - 1) {
                            buf.append(",");
                        }
                    }
                    p.append(gravaParametro(buf.toString(), PARAMETRO_COLETA));
                }

                var.put(FILTRO_COLETA, buf.toString());

                buf.delete(0, buf.length());

                if (destinos != null) {
                    for (int i = 0; i < destinos.length; i++) {
                        buf.append(destinos[i]);
                        if (i < destinos.length - 1) {
                            buf.append(",");
                        }
                    }
                    p.append(gravaParametro(buf.toString(), PARAMETRO_DESTINO));
                }
                var.put(FILTRO_DESTINO, buf.toString());

                buf.delete(0, buf.length());

                if (exames != null) {
                    for (int i = 0; i < exames.length; i++) {
                        buf.append(exames[i]);
                        if (i < exames.length - 1) {
                            buf.append(",");
                        }
                    }
                    p.append(gravaParametro(buf.toString(), PARAMETRO_EXAME));
                }

                var.put(FILTRO_EXAME, buf.toString());

                buf.delete(0, buf.length());

                if (grupos != null) {
                    for (int i = 0; i < grupos.length; i++) {
                        buf.append(grupos[i]);
                        if (i < grupos.length - 1) {
                            buf.append(",");
                        }
                    }
                    p.append(gravaParametro(buf.toString(), PARAMETRO_GRUPO));
                }
                var.put(FILTRO_GRUPO, buf.toString());

                buf.delete(0, buf.length());

                if (setor != null) {
                    for (int i = 0; i < setor.length; i++) {
                        buf.append(setor[i]);
                        if (i < setor.length - 1) {
                            buf.append(",");
                        }
                    }
                    p.append(gravaParametro(buf.toString(), PARAMETRO_SETOR));
                }
                var.put(FILTRO_SETOR, buf.toString());

                // The filters are saved only here, on the branch with data, so a print that finds
                // no rows leaves the previous saved filter unchanged.
                ParametrosUsuarios.setValor(listaUltimoFiltro.get(0), p.toString());
                ParametrosUsuarios.salvarParametros(true);

                // Runs the layout against the filled model and the filter variables, then
                // revalidates panelCentro so the preview appears.
                gerador.executar(layout, modelo, var);
                panelCentro.revalidate();
            } else {
                // With no rows, the user is warned and the print button is re-enabled; no preview
                // is created and the filters are not saved.
                Funcoes.mensagem(this,
                    "Não há dados para imprimir.",
                    Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }

            // Both statements are closed only on the normal path; an exception skips these calls
            // and goes straight to the catch block.
            Conexao.fecharStatement(st);
            Conexao.fecharStatement(st2);
        } catch (Exception ex) {
            // Any failure while building, querying or generating is printed, shown through
            // ErrorLogger, and the print button is re-enabled so the user can retry.
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "RelatorioAcumuladoMedicos");
            habilitaBotaoImprimir(true);
        }
        // Runs after both the success and the caught-exception paths.
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Tests the lowercase key in the map built from the layout. The result decides both the select
     * column and the group by entry for the doctor address.
     */
    private boolean campoEnderecoUtilizado(HashMap<String, String> camposRelatorio) {
        return camposRelatorio.containsKey("enderecomedico");
    }

    /**
     * Fields passed as required to Relatorio.getCamposBancoLayout: the aggregates, doctor identity
     * and name, address, request count and filial description, each mapped to itself.
     */
    private HashMap<String, String> getCamposObrigatorios() {
        HashMap<String, String> camposObrigatorios = new HashMap<>();
        camposObrigatorios.put("quantidadeExames", "quantidadeExames");
        camposObrigatorios.put("valorExame", "valorExame");
        camposObrigatorios.put("valorTotalExame", "valorTotalExame");
        camposObrigatorios.put("valorMaterial", "valorMaterial");
        camposObrigatorios.put("valorCH", "valorCH");
        camposObrigatorios.put("valorCHOriginal", "valorCHOriginal");
        camposObrigatorios.put("valorCustoSimplesExameHistorico", "valorCustoSimplesExameHistorico");
        camposObrigatorios.put("valorCustoSimplesExameAtual", "valorCustoSimplesExameAtual");
        camposObrigatorios.put("nomeMedico", "nomeMedico");
        camposObrigatorios.put("conselhoMedico", "conselhoMedico");
        camposObrigatorios.put("crmMedico", "crmMedico");
        camposObrigatorios.put("ufMedico", "ufMedico");
        camposObrigatorios.put("enderecoMedico", "enderecoMedico");
        camposObrigatorios.put("quantidadeRequisicoes", "quantidadeRequisicoes");
        camposObrigatorios.put("descricaoFilial", "descricaoFilial");

        return camposObrigatorios;
    }

    /**
     * True when the map built from the layout contains any of the listed filial, city or bairro
     * keys. One match is enough to add SELECT_FILIAL and its group by columns.
     */
    private boolean camposFiliaisUtilizados(HashMap<String, String> camposRelatorio) {
        return camposRelatorio.containsKey("codigofilial") ||
                camposRelatorio.containsKey("filialdescricao") ||
                camposRelatorio.containsKey("cnpjfilial") ||
                camposRelatorio.containsKey("enderecofilial") ||
                camposRelatorio.containsKey("complementofilial") ||
                camposRelatorio.containsKey("cepfilial") ||
                camposRelatorio.containsKey("fonefilial") ||
                camposRelatorio.containsKey("faxfilial") ||
                camposRelatorio.containsKey("razaoSocialfilial") ||
                camposRelatorio.containsKey("cnesfilial") ||
                camposRelatorio.containsKey("codigocidadefilial") ||
                camposRelatorio.containsKey("descricaocidadefilial") ||
                camposRelatorio.containsKey("estadocidadefilial") ||
                camposRelatorio.containsKey("codigobairrofilial") ||
                camposRelatorio.containsKey("descricaobairrofilial");
    }

    /**
     * Loads the report layout XML from relatoriosistema using the access module code. It returns
     * null when no row exists for that code.
     */
    private String getLayoutRelatorio() throws SQLException {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
        buf.append(getModuloAcesso());
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        // Only the first matching row is used.
        if (rs.next()) {
            return rs.getString("rel_xml");
        }
        return null;
    }

    /**
     * Grava o valor passado como parâmetro num formato aceito para a
     * gravação
     * no banco do ultimo filtro do usuario.
     *
     * @param valor
     * @param parametro
     * @return
     */
    private static String gravaParametro(String valor, String parametro) {
        // Produces "<parametro>valor</parametro>". A null valor is formatted as the text "null".
        return String.format("<%s>%s</%s>", parametro, valor, parametro);
    }
    /**
     * @return Código do módulo de acesso do relatório.
     */
    public static long getModuloAcesso() {
        // Parsing drops the leading zero, so the value is 880300200. It is used as rel_codigo in
        // getLayoutRelatorio and as the access module.
        return Long.parseLong("0880300200");
    }

    /**
     * Parses to 880300201; the constructor passes it to setModuloConfigurar.
     */
    private long getModuloConfigurar() {
        return Long.parseLong("0880300201");
    }

}

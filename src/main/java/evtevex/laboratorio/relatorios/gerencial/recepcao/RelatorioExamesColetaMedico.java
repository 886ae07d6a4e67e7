/*
 * Builds a grouped report of requisition exams per collection, doctor and agreement, either for
 * requested exams or for performed exams. The constructor sets the texts and filter widgets, then
 * restores the filters last saved in a user parameter. imprimirPressionado runs through the print
 * listener: it turns those filters into one aggregated SQL query and copies each row into a grid
 * model keyed by the campos names. It then adds branch data and passes the model and the stored
 * layout XML to Gerador for a preview. After a preview it saves the chosen filters as tagged text
 * in the same parameter the constructor reads.
 */
package evtevex.laboratorio.relatorios.gerencial.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.relatorios.util.RelatorioUtil;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioExamesColetaMedico extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Report type passed to the constructor. Any value other than TIPO_SOLICITADO is treated as
     * the performed variant, which gets its own texts and module ids and an extra situation
     * condition in the query.
     */
    public static final int TIPO_SOLICITADO = 1;
    public static final int TIPO_REALIZADO = 2;
    /**
     * Always overwritten by the constructor, then read by imprimirPressionado to pick the
     * situation condition and the layout id.
     */
    private int tipoRelatorio = TIPO_SOLICITADO;
    /**
     * Keys that identify each filter widget in the parent form. The filial, convenio, coleta,
     * medico and exame keys are also the names under which their values go into the report
     * parameter map, so a layout that reads them depends on these exact strings.
     */
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_COLETA = "filtroColeta";
    private final String FILTRO_CONVENIO = "filtroConvenio";
    private final String FILTRO_MEDICO = "filtroMedico";
    private final String FILTRO_EXAME = "filtroExame";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
    private final String FILTRO_HORA_FINAL = "filtroHoraFinal";
    /**
     * Besides naming the check box, this key is also the tag the constructor looks for when
     * restoring the check from the saved text, while the other filters use short lowercase tags.
     */
    private final String FILTRO_INTERVALO_HORA = "intervaloHora";
    /**
     * User-parameter key holding the last used filters as tagged text, for example
     * <datainicial>...</datainicial><filial>1,3</filial>. It is read in the constructor and
     * replaced after each preview.
     */
    public static final String PARAMETROS_RELATORIOEXAMESREALIZADOS = "RelatorioExamesRealizadosSocilitados.ultimoFiltro";
    /**
     * Grid model columns in order: the branch columns from Constantes first, then the report
     * columns. A cell is filled only when RelatorioUtil.possuiColuna finds a result column for the
     * name, so a name without a matching alias in the select stays null.
     */
    protected static final String[] campos = ArraysUtil.concatenar(
            Constantes.CAMPOS_FILIAL,
            new String[]{"crmMedico","conselhoMedico","ufmedico", "nomeMedico", "codigoConvenio","razaoSocialConvenio","comissaoMedicoConvenio", "comissaoMedico", "fantasiaConvenio", "qtdeExames", "valorTotalExame", "valorTotalCustoSimplesExameAtual", "valorTotalCustoSimplesExameHistorico", "codigoColeta", "descricaoColeta"});

    /**
     * Picks the texts from the branch type and report type and registers this form as its own
     * print listener. It then declares the filters and sets the module ids and configurable
     * fields, and finally restores the saved filters.
     */
    public RelatorioExamesColetaMedico(int tipoRelatorio) {
        super();

        this.tipoRelatorio = tipoRelatorio;
        String titulo = "";
        String descricao = "";
        String imagem = "";
        // When the default branch type is "A", the title and image speak of a collector instead of
        // a doctor. The query built later is the same in both cases.
        if (Variaveis.tipoFilialPadrao.equals("A")) {
            if (this.tipoRelatorio == TIPO_SOLICITADO) {
                titulo = "Relatório de Exames Solicitados por Coletador/Convênio";
                imagem = "relatorios/rel_ger_exames_solicitados_coletador-exame.jpg";
                descricao = "Listagem das exames solicitados agrupados coleta, coletador e convênio";
            } else {
                titulo = "Relatório de Exames Realizados por Coletador/Convênio";
                descricao = "Listagem das exames realizados agrupados coleta, coletador e convênio";
                imagem = "relatorios/rel_ger_exames_realizados_coletador-exame.jpg";
            }
        } else {
            if (this.tipoRelatorio == TIPO_SOLICITADO) {
                titulo = "Relatório de Exames Solicitados por Médico/Convênio";
                imagem = "relatorios/rel_gerencia_exames_solicitados_medico-exame.jpg";
                descricao = "Listagem das exames solicitados agrupados coleta, médico e convênio";
            } else {
                titulo = "Relatório de Exames Realizados por Médico/Convênio";
                descricao = "Listagem das exames realizados agrupados coleta, médico e convênio";
                imagem = "relatorios/rel_ger_exames_realizados_medico-exame.jpg";
            }
        }
        montaBarraDescricao(titulo, descricao, imagem);
        adicionaRelatorioListener(this);
        // Each filter names a lookup table, a where clause, key and display columns, and widths.
        // Except for Filial, the lookups are restricted to the default branch, so their choices
        // come from that branch even when other branches are selected for the report.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1,
                new String[]{"fil_codigo", "fil_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"con_codigo", "con_fantasia"},
                new String[]{"Código", "Fantasia"},
                new int[]{70, 0});
        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"col_codigo", "col_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        // Doctors are identified by three values. imprimirPressionado later reads columns 0, 1 and
        // 2 of each selection separately as board, number and state.
        adicionaItemFiltroAvancado(FILTRO_MEDICO, "Médico", "medico", "fil_codigo = " + Variaveis.filialPadrao, 4,
                new String[]{"med_conselho", "med_crm", "med_uf", "med_nome"},
                new String[]{"Conselho", "Número", "UF", "Nome"},
                new int[]{70, 70, 40, 0},
                false, new int[]{0, 1, 2}
        );
        adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"exa_codigo", "exa_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora inicial:");
        adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora final:");
        adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de Hora", false);
        // Both ids depend on the report type, so the requested and performed variants are
        // registered under separate ids.
        setModuloConfigurar(getModuloConfigurar(this.tipoRelatorio));
        setModuloAcesso(getModuloAcesso(this.tipoRelatorio));
        setCamposConfigurador(campos);

// verifica se ao entrar no modulo, existe um filtro ultilizado anteriormente e seta os valores
        String parametros = ParametrosUsuarios.getValor(PARAMETROS_RELATORIOEXAMESREALIZADOS);
        // Each value is set only when its tag yields non-empty text, so a missing tag leaves that
        // widget at its default. Lists are split on commas, e.g. "1,3" selects the codes 1 and 3.
        if (!Funcoes.textoVazio(parametros)) {
            String tmp = StringUtil.getValor(parametros, "filial");

            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro(FILTRO_FILIAL, 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "convenio");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro(FILTRO_CONVENIO, 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "coleta");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro(FILTRO_COLETA, 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "exame");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro(FILTRO_EXAME, 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "datainicial");
            if (!Funcoes.textoVazio(tmp)) {
                setFiltroData(FILTRO_DATA_INICIAL, tmp);
            }
            tmp = StringUtil.getValor(parametros, "datafinal");
            if (!Funcoes.textoVazio(tmp)) {
                setFiltroData(FILTRO_DATA_FINAL, tmp);
            }
            tmp = StringUtil.getValor(parametros, "horainicial");
            if (!Funcoes.textoVazio(tmp)) {
                setFiltroData(FILTRO_HORA_INICIAL, tmp);
            }
            tmp = StringUtil.getValor(parametros, "horafinal");
            if (!Funcoes.textoVazio(tmp)) {
                setFiltroData(FILTRO_HORA_FINAL, tmp);
            }
            tmp = StringUtil.getValor(parametros, FILTRO_INTERVALO_HORA);
            if (!Funcoes.textoVazio(tmp)) {
                // Only the text "true", in any letter case, turns the check on; any other
                // non-empty text turns it off.
                setFiltroCheck(FILTRO_INTERVALO_HORA, tmp.equalsIgnoreCase("true") ? true : false);
            }
        }
    }

    /**
     * Builds and runs the query, then either opens the preview or warns that there is no data.
     * Errors are caught inside and logged. The wait cursor set at the start is reset at the end on
     * every path.
     */
    @Override
    public void imprimirPressionado() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // One statement serves the main query, the branch lookup and the layout query, and it is
        // closed at the end of the try block.
        Statement st = Conexao.getStatement();
        Conexao.getStatement();
        // The selections are kept outside the try, so the same arrays drive both the where clause
        // and the filter text saved after the preview.
        String[] filiais = null, coleta = null, convenio = null, conselho = null, crm = null, uf = null, exame = null;

        try {
            StringBuilder buf = new StringBuilder();
            buf.append("select ");
            // The sums and the count are per group. COALESCE turns a missing cost into 0.0, so a
            // group whose costs are all null sums to 0.0 instead of null.
            buf.append(" SUM(COALESCE(emc.emc_custosimples,0.0)) as valorTotalCustoSimplesExameAtual, SUM(COALESCE(b.exr_custosimples,0.0)) as valorTotalCustoSimplesExameHistorico, coalesce(d.med_comissao, 0) as comissaoMedico, ");
            buf.append(" a.fil_codigo, a.med_crm as crmMedico, a.med_conselho as conselhoMedico, a.med_uf as ufMedico, pegavalorcomissaomedicoconvenio(a.fil_codigo, a.con_codigo, a.med_crm, a.med_conselho, a.med_uf) as comissaoMedicoConvenio, ");
            buf.append("a.con_codigo as codigoConvenio, c.con_fantasia as fantasiaConvenio, count(b.exa_codigo) as qtdeExames, ");
            // Each exam's price comes from the database function calculaprecototalexamerequisicao.
            // Its last arguments are appended as literals: the configured price decimal places,
            // the ordinal of the rounding enum, and the methodology flag. The arguments are
            // positional, so their order must match the function's signature.
            buf.append(" sum(calculaprecototalexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo, true, false, true, b.exr_vlrchexame, b.exr_vlrch, b.exr_valorporte, b.exr_valorcusto, b.exr_valoruco, b.exr_vlrbalcaoconvenio, b.exr_datafatura IS NOT NULL OR b.usr_codfatura IS NOT NULL, b.exr_vlrmaterial, b.exr_vlrbalcaoconvenio, c.con_precosdiferenciados, c.con_reajuste, c.con_cobrmaterial, c.con_percpgtomaterial, c.con_percpgto, c.con_tpcalcfatu, c.con_tpcalcch, c.con_perguntarpercbalcao, c.con_acrescimo, c.con_bonus, c.tpe_codigo, c.con_acrescimoporte, c.con_acrescimouco, c.con_descontoporte, c.con_descontouco, c.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", b.met_codigo").append(")) as valorTotalExame, ");
            buf.append(" c.con_razao as razaoSocialConvenio, d.med_nome as nomeMedico, e.col_codigo as codigoColeta, e.col_descricao as descricaoColeta ");
            // With no branch chosen or just one, the branch descriptive columns are selected. The
            // same condition guards the branch joins, the extra group-by columns and the branch in
            // the order by, so all four must stay in step or the SQL no longer matches.
            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                buf.append(",").append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            }
            buf.append(" from ");
            buf.append(" requisicao a ");
            // The left joins keep requisitions without matches. However, the later b.exr_excluido
            // = false test is not true for a null exam side, so requisitions with no exam rows are
            // dropped.
            buf.append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            buf.append(" left join examematcoleta emc ON emc.fil_codigo = b.fil_codigo AND emc.exa_codigo = b.exa_codigo AND emc.mco_codigo = b.mco_codigo");
            buf.append(" left join convenios c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo ");
            buf.append(" left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and a.med_crm = d.med_crm and a.med_uf = d.med_uf ");
            buf.append(" left join coletas e on a.fil_codigo = e.fil_codigo and a.col_codigo = e.col_codigo ");
            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
                buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
                buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            }

            // No branch selection means the default branch only, so this array is never null from
            // here on and the IN list always has at least one code.
            filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);

            if (filiais == null) {
                filiais = new String[]{Variaveis.filialPadrao};
            }
            // numeroSql checks each code with Long.parseLong, so a non-numeric code throws before
            // the query runs and ends in the catch block.
            buf.append("where a.fil_codigo in (");
            for (int i = 0; i < filiais.length; i++) {
                buf.append(numeroSql(filiais[i]));
                if (i < filiais.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(") ");

            // A null selection adds no condition, so every agreement is included; the same holds
            // for collection, doctor and exam below.
            convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            if (convenio != null) {
                buf.append(" and a.con_codigo in (");
                for (int i = 0; i < convenio.length; i++) {
                    buf.append(numeroSql(convenio[i]));
                    if (i < convenio.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            coleta = getSelecionadosFiltro(FILTRO_COLETA, 0);
            if (coleta != null) {
                buf.append(" and a.col_codigo in (");
                for (int i = 0; i < coleta.length; i++) {
                    // Collection and exam codes are compared as quoted text, with single quotes
                    // doubled by textoSql, e.g. O'B becomes 'O''B'.
                    buf.append("'").append(textoSql(coleta[i])).append("'");
                    if (i < coleta.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            conselho = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0);
            crm = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1);
            uf = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2);
            // The doctor condition is added only when all three arrays exist and their count is at
            // most the configured maximum. Above that limit no doctor restriction is added and
            // every doctor is reported. The loop indexes board and state by crm's length, so the
            // three arrays must be parallel.
            if (conselho != null && crm != null && uf != null && crm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()) {

                buf.append(" and (");
                for (int i = 0; i < crm.length; i++) {
                    buf.append("(a.med_conselho = '").append(textoSql(conselho[i])).append("'");
                    buf.append(" and a.med_crm = '").append(textoSql(crm[i])).append("'");
                    buf.append(" and a.med_uf = '").append(textoSql(uf[i])).append("')");
                    if (i < crm.length - 1) {
                        buf.append(" or ");
                    }
                }
                buf.append(")");
            }
            exame = getSelecionadosFiltro(FILTRO_EXAME, 0);
            if (exame != null) {
                buf.append(" and b.exa_codigo in (");
                for (int i = 0; i < exame.length; i++) {
                    buf.append("'");
                    buf.append(textoSql(exame[i]));
                    buf.append("'");
                    if (i < exame.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            // With the check off, date and hour bounds are independent and each is added only if
            // verificaData or verificaHora accepts it. For example, 01/01 to 01/31 with 08:00 to
            // 12:00 keeps only the morning requisitions of each day.
            if (!getFiltroCheck(FILTRO_INTERVALO_HORA)) {

                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                    // Dates are written in MM/dd/yyyy form inside quotes.
                    buf.append(" and a.req_data >= '").append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL))).append("'");
                }
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                    buf.append(" and a.req_data <= '").append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL))).append("'");
                }
                if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
                    buf.append(" and a.req_hora >= '").append(textoSql(getFiltroHora(FILTRO_HORA_INICIAL))).append("'");
                }
                if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
                    buf.append(" and a.req_hora <= '").append(textoSql(getFiltroHora(FILTRO_HORA_FINAL))).append("'");
                }

            } else {
                // With the check on, date and hour form one timestamp per bound. For example,
                // 01/01 08:00 to 01/03 12:00 also keeps all of 01/02. These two bounds are always
                // added, without the verificaData or verificaHora checks used above.
                buf.append(" and (a.req_data + a.req_hora >= '").append(textoSql(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)))).append(" ").append(textoSql(getFiltroHora(FILTRO_HORA_INICIAL))).append("')");
                buf.append(" and (a.req_data + a.req_hora <= '").append(textoSql(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)))).append(" ").append(textoSql(getFiltroHora(FILTRO_HORA_FINAL))).append("')");
            }

            // Performed exams exclude the situations T, A, F and R, blank or single-space values,
            // and null, so only rows with some other situation are counted.
            if (tipoRelatorio == TIPO_REALIZADO) {
                buf.append(" and b.exr_situacao not in ('");
                buf.append("T");
                buf.append("', '");
                buf.append("A");
                buf.append("', '");
                buf.append("F");
                buf.append("', '");
                buf.append("R");
                buf.append("', '', ' ') and b.exr_situacao is not null ");
            }
            // Deleted requisitions and deleted exams are excluded for both report types.
            buf.append(" and a.req_excluida = false and b.exr_excluido = false ");
            // Each non-aggregated column of the select needs a place here. That is why the branch
            // columns from Constantes.CAMPOS_FILIAL are appended under the same condition as the
            // branch joins.
            buf.append(" group by a.fil_codigo, ");
            buf.append(" a.med_crm, a.med_conselho, a.med_uf, a.con_codigo, c.con_razao, c.con_fantasia, d.med_nome, e.col_codigo, e.col_descricao, d.med_comissao ");
            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                buf.append(", a.fil_codigo ");
                for (String s : Constantes.CAMPOS_FILIAL) {
                    buf.append(", ").append(s);
                }
            }
            // Rows are ordered by collection, then doctor key, then agreement, with the branch
            // first when its columns are present.
            buf.append(" order by ");
            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                buf.append("a.fil_codigo, ");
            }
            buf.append("e.col_codigo, a.med_crm, a.med_conselho, a.med_uf, c.con_fantasia, a.con_codigo ");

            ResultSet rs = Conexao.executeQuery(st, buf.toString());

            // An empty result goes straight to the warning below. Otherwise the first row is
            // already current, which is why a do/while loop is used.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do {
                    Object[] linha = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // Columns are copied by name rather than position, so the order of the
                        // select list does not matter.
                        if (RelatorioUtil.possuiColuna(rs, campos[i]) > -1) {
                            linha[i] = rs.getObject(campos[i]);
                        }
                    }
                    modelo.addLine(linha);
                } while (rs.next());
                // Branch header data comes from the single selected branch, or from the default
                // branch when none or several are selected.
                String codigoFilial = Variaveis.filialPadrao;
                if (getSelecionadosFiltro(FILTRO_FILIAL, 0) != null && getSelecionadosFiltro(FILTRO_FILIAL, 0).length == 1) {
                    codigoFilial = getSelecionadosFiltro(FILTRO_FILIAL, 0)[0];
                }
                Registro regFilial = RelatorioUtil.pegaDadosFilial(st, codigoFilial);
                RelatorioUtil.preencheDadosFilial(regFilial, modelo);

                buf.delete(0, buf.length());
                // The layout XML is looked up in relatoriosistema under the access module id of
                // this report type; if no row is found, the preview is not opened.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso(tipoRelatorio));

                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next() && modelo.getRowCount() > 0) {

                    // Gerador draws a half-size preview inside panelCentro. Its close action
                    // empties the panel and re-enables printing.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.50f);
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    // p collects the filters as tagged text for the saved parameter, while
                    // parametrosRelatorio passes readable values to the layout. buf is reused as
                    // scratch for each comma-separated list and cleared after each put.
                    StringBuilder p = new StringBuilder();
                    Map<String, Object> parametrosRelatorio = new HashMap<String, Object>();
                    parametrosRelatorio.put("filtroDataInicial", getFiltroData(FILTRO_DATA_INICIAL));
                    parametrosRelatorio.put("filtroDataFinal", getFiltroData(FILTRO_DATA_FINAL));
                    parametrosRelatorio.put("filtroHoraInicial", getFiltroHora(FILTRO_HORA_INICIAL));
                    parametrosRelatorio.put("filtroHoraFinal", getFiltroHora(FILTRO_HORA_FINAL));
                    p.append("<datainicial>").append(getFiltroData(FILTRO_DATA_INICIAL)).append("</datainicial>");
                    p.append("<datafinal>").append(getFiltroData(FILTRO_DATA_FINAL)).append("</datafinal>");
                    p.append("<horainicial>").append(getFiltroHora(FILTRO_HORA_INICIAL)).append("</horainicial>");
                    p.append("<horafinal>").append(getFiltroHora(FILTRO_HORA_FINAL)).append("</horafinal>");
                    buf.delete(0, buf.length());

                    if (filiais != null) {
                        p.append("<filial>");
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if (i < filiais.length - 1) {
                                buf.append(",");
                            }

                        }
                        p.append(buf.toString());
                        p.append("</filial>");
                    }

                    // Each filter is put even when it was not used, as an empty string, because
                    // buf was cleared just before.
                    parametrosRelatorio.put(FILTRO_FILIAL, buf.toString());
                    buf.delete(0, buf.length());

                    if (convenio != null) {
                        p.append("<convenio>");
                        for (int i = 0; i < convenio.length; i++) {
                            buf.append(convenio[i]);
                            if (i < convenio.length - 1) {
                                buf.append(",");
                            }

                        }
                        p.append(buf.toString());
                        p.append("</convenio>");
                    }

                    parametrosRelatorio.put(FILTRO_CONVENIO, buf.toString());
                    buf.delete(0, buf.length());

                    if (coleta != null) {
                        p.append("<coleta>");
                        for (int i = 0; i < coleta.length; i++) {
                            buf.append(coleta[i]);
                            if (i < coleta.length - 1) {
                                buf.append(",");
                            }

                        }
                        p.append(buf.toString());
                        p.append("</coleta>");
                    }

                    parametrosRelatorio.put(FILTRO_COLETA, buf.toString());
                    buf.delete(0, buf.length());

                    // Doctors appear only in the report parameters, formatted as board:
                    // number(state), e.g. CRM: 123(SP). They are not written into p.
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

                    parametrosRelatorio.put(FILTRO_MEDICO, buf.toString());
                    buf.delete(0, buf.length());

                    if (exame != null) {
                        p.append("<exame>");
                        for (int i = 0; i < exame.length; i++) {
                            buf.append(exame[i]);
                            if (i < exame.length - 1) {
                                buf.append(",");
                            }
                        }
                        p.append(buf.toString());
                        p.append("</exame>");
                    }

                    parametrosRelatorio.put(FILTRO_EXAME, buf.toString());
// gravando ultimos parametros ultilizados nos filtros para nao precisar ficar escolhendo de novo
                    ParametrosUsuarios.setValor(PARAMETROS_RELATORIOEXAMESREALIZADOS, p.toString());
                    // The whole previous saved value is replaced by p, so a filter left empty this
                    // time is not restored on the next opening.
                    ParametrosUsuarios.salvarParametros(true);
                    // Fills the layout with the grid model and parameters, then revalidates the
                    // panel so the preview becomes visible.
                    gerador.executar(rs.getString("rel_xml"), modelo, parametrosRelatorio);
                    panelCentro.revalidate();
                } else if (modelo.getRowCount() == 0) {
                    Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                }
            } else {
                // With no rows, shows a warning and gives the print button back, since no preview
                // was opened.
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            rs.close();
            Conexao.fecharStatement(st);
        } catch (Exception ex) {
            // Any failure, such as a non-numeric code rejected by numeroSql or an SQL error, is
            // shown to the user and printing is re-enabled.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Doubles single quotes so the value can sit inside a quoted SQL literal; null is returned as
     * null.
     */
    private static String textoSql(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Trims the value and returns it only if Long.parseLong accepts it. For example, " 12 " gives
     * "12", while "12a" throws NumberFormatException and a null value throws on trim.
     */
    private static String numeroSql(String valor) {
        String numero = valor.trim();
        Long.parseLong(numero);
        return numero;
    }

    /**
     * Returns the access module id for the type, which imprimirPressionado also uses as the
     * rel_codigo of the stored layout. Any type other than TIPO_SOLICITADO gets the performed id.
     */
    public static long getModuloAcesso(int tipoRelatorio) {
        if (tipoRelatorio == TIPO_SOLICITADO) {
            return Long.parseLong("0880101500");
        } else {
            return Long.parseLong("0880101600");
        }
    }

    /**
     * Configuration ids follow the same type split as getModuloAcesso and are used only by the
     * constructor.
     */
    private long getModuloConfigurar(int tipoRelatorio) {
        if (tipoRelatorio == TIPO_SOLICITADO) {
            return Long.parseLong("0880101501");
        } else {
            return Long.parseLong("0880101601");
        }
    }
}

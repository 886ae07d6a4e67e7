/*
 * Builds a report screen that totals requisitions, exam counts, prices and costs per collection
 * point (coleta) and per month, filtered by branch, collection point, physician, exam, sector,
 * date and hour. The constructor registers the filter widgets on the FrmRelPadrao base and
 * restores the last saved selection from a per-user parameter string. imprimirPressionado turns
 * the current filters into a parameterized, grouped SQL query and copies each row into a
 * ModeloGridTable whose columns follow campos. It then adds branch data, loads the report layout
 * XML from relatoriosistema and hands it all to Gerador for an on-screen preview. After a
 * successful print the selection is written back as a tag string, which the constructor parses the
 * next time the screen opens. Branch columns are selected, joined and grouped only when zero or
 * one branch is chosen.
 */
package evtevex.laboratorio.relatorios.gerencial;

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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Report screen that acts as its own print listener, so the base form calls imprimirPressionado
 * when the print button is used.
 */
public class RelatorioAcumuladoColetaExame extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Filter keys. They identify each filter widget in calls to the base form, and the same
     * strings are used as keys of the filter map passed to Gerador.
     */
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_COLETA = "filtroColeta";
    private final String FILTRO_MEDICO = "filtroMedico";
    private final String FILTRO_EXAME = "filtroExame";
    private final String FILTRO_SETOR = "filtroSetor";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
    private final String FILTRO_HORA_FINAL = "filtroHoraFinal";
    private final String FILTRO_INTERVALO_HORA = "intervaloHora";
    /**
     * User-parameter key under which imprimirPressionado stores the serialized last selection and
     * from which the constructor restores it.
     */
    public final static String PARAMETROS_RELATORIOACUMULADODESTINOEXAME = "RelatorioAcumuladoDestinoExame.ultimoFiltro";

    /**
     * Model column list: the branch fields from Constantes.CAMPOS_FILIAL followed by the report's
     * own fields. Their order defines the grid columns, and each name is read from the result set
     * by name. mesano is selected as an empty string and then rebuilt in Java from mes and ano.
     */
    protected static final String[] campos = ArraysUtil.concatenar(
            Constantes.CAMPOS_FILIAL, new String[]{
                "qtdeRequisicoes",
                "qtdeExames",
                "codigoColeta",
                "descricaoColeta",
                "ano",
                "mes",
                "valorExame",
                "valorCustoSimplesExameHistorico",
                "valorCustoSimplesExameAtual",
                "mesano"
            }
    );

    /**
     * Registers the filters, access module and configurable fields, then pre-fills the filters
     * from the last saved selection, if one exists.
     */
    public RelatorioAcumuladoColetaExame() {
        montaBarraDescricao(
                "Relatório acumulado por coleta",
                "Listagem dos exames acumulados por coleta",
                "relatorios/rel_ger_acumulado_coleta_exame.jpg"
        );

        // Without this registration the base form would have no listener to call when printing is
        // requested.
        adicionaRelatorioListener(this);

        // The branch lookup lists all branches. The collection, physician, exam and sector lookups
        // below are limited to rows of Variaveis.filialPadrao through their where clause.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"col_codigo", "col_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        // Advanced physician filter with four columns. The last array marks columns 0, 1 and 2
        // (conselho, número, UF), which are the indexes later read with
        // getSelecionadosFiltroAvancado to build the physician clause.
        adicionaItemFiltroAvancado(FILTRO_MEDICO, "Médico", "medico", "fil_codigo = " + Variaveis.filialPadrao, 4, new String[]{"med_conselho", "med_crm", "med_uf", "med_nome"}, new String[]{"Conselho", "Número", "UF", "Nome"}, new int[]{70, 70, 40, 0}, false, new int[]{0, 1, 2});
        adicionaItemFiltro(FILTRO_EXAME, "Exame", "exames", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"exa_codigo", "exa_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_SETOR, "Setor", "setores", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"set_codigo", "set_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora inicial:");
        adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora final:");
        adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de Hora", false);

        // The same id also selects the layout row from relatoriosistema when printing.
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);

        // The saved value is a tag string. StringUtil.getValor returns the content of a named tag,
        // for example the comma-separated codes that imprimirPressionado writes between filial
        // tags. Each block applies only when its tag is present and non-empty, so a missing tag
        // leaves that filter at its default.
        String parametros = ParametrosUsuarios.getValor(PARAMETROS_RELATORIOACUMULADODESTINOEXAME);
        if (!Funcoes.textoVazio(parametros)) {
            String tmp = StringUtil.getValor(parametros, "filial");
            if (!Funcoes.textoVazio(tmp)) {
                // The comma list is split into codes and selected in column 0 of the lookup, the
                // code column.
                setSelecionadosFiltro(FILTRO_FILIAL, 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "coleta");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro(FILTRO_COLETA, 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "setores");
            if (!Funcoes.textoVazio(tmp)) {
                setSelecionadosFiltro(FILTRO_SETOR, 0, tmp.split(","));
            }
            tmp = StringUtil.getValor(parametros, "medicos");
            if (!Funcoes.textoVazio(tmp)) {
                // Each medico block holds its values under numeric tags 0, 1, 2 and so on. The
                // inner loop reads them in order and stops at the first missing or empty tag. For
                // example, a block with tags 0 to 3 holding conselho, number, UF and name becomes
                // a four-element row.
                String[] medicos = StringUtil.getValores(tmp, "medico");
                Object[] filtro = new Object[medicos.length];
                for (int i = 0; i < medicos.length; i++) {
                    String valores = medicos[i];
                    // Four slots, one per column of the physician filter.
                    Object[] aux = new Object[4];
                    int j = 0;
                    while (true) {
                        String valor = StringUtil.getValor(valores, String.valueOf(j));
                        if (Funcoes.textoVazio(valor)) {
                            break;
                        }
                        aux[j++] = valor;
                    }
                    filtro[i] = aux;
                }
                // Restores the physicians as whole rows, in the same shape that
                // getSelecionadosFiltroAvancado(FILTRO_MEDICO) returns when saving.
                setSelecionadosFiltroAvancado(FILTRO_MEDICO, filtro);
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
                // Any value other than "true", in any letter case, leaves the box unchecked.
                setFiltroCheck(FILTRO_INTERVALO_HORA, tmp.equalsIgnoreCase("true"));
            }
        }
    }

    /**
     * Validates the hour filter, builds and runs the query, fills the model and opens the preview.
     * Every early exit and error path re-enables the print button. On success it is re-enabled
     * instead by the close action given to Gerador.
     */
    @Override
    public void imprimirPressionado() {
        // The flag is true when the start hour is blank, not when it is filled.
        boolean horaInicial = Funcoes.textoVazio(getFiltroHora(FILTRO_HORA_INICIAL));
        boolean intervaloHora = getFiltroCheck(FILTRO_INTERVALO_HORA);

        // Interval mode builds a date-plus-hour lower bound, so it needs a start hour.
        if (intervaloHora && horaInicial) {
            Funcoes.mensagem(this, "O campo Hora deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);

            return;
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // st supplies the connection for the prepared query, then serves the branch-data lookup
        // and the layout query.
        Statement st = Conexao.getStatement(), st2 = Conexao.getStatement();

        try {
            List<Object> parametrosConsulta = new ArrayList<Object>();
            StringBuilder buf = new StringBuilder();
            buf.append(" select ");
            // The exam left join repeats the requisition once per exam row. A requisition with
            // three exams therefore adds 1 to qtdeRequisicoes, because of the distinct, and 3 to
            // qtdeExames.
            buf.append(" count(distinct a.req_codigo) as qtdeRequisicoes, count(b.exa_codigo) as qtdeExames, ");
            buf.append("a.fil_codigo, a.col_codigo as codigoColeta, c.col_descricao as descricaoColeta,")
                    .append(" extract(year from a.req_data) as ano, extract(month from a.req_data) as mes, '' as mesano, ");
            // valorExame sums a database pricing function per exam row. The decimal places, the
            // rounding mode's ordinal and the methodology flag from ParametrosGerais are written
            // into the SQL as literals, not bound as parameters.
            buf.append("sum(calculaprecototalexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo, true, false, false, b.exr_vlrchexame, b.exr_vlrch, b.exr_valorporte, b.exr_valorcusto, b.exr_valoruco, b.exr_vlrbalcaoconvenio, b.exr_datafatura IS NOT NULL OR b.usr_codfatura IS NOT NULL, b.exr_vlrmaterial, b.exr_vlrbalcaoconvenio, e.con_precosdiferenciados, e.con_reajuste, e.con_cobrmaterial, e.con_percpgtomaterial, e.con_percpgto, e.con_tpcalcfatu, e.con_tpcalcch, e.con_perguntarpercbalcao, e.con_acrescimo, e.con_bonus, e.tpe_codigo, e.con_acrescimoporte, e.con_acrescimouco, e.con_descontoporte, e.con_descontouco, e.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", b.met_codigo").append(")) as valorExame ");
            // Two cost totals: the cost stored on the exam row itself, and the current cost from
            // examematcoleta matched by branch, exam and material.
            buf.append(" ,sum(b.exr_custosimples) AS valorCustoSimplesExameHistorico, ");
            buf.append(" sum(examatcol.emc_custosimples) AS valorCustoSimplesExameAtual\t ");
            // Branch detail columns are added only for zero or one selected branch. The join at
            // 181 and the group by at 310 test the same condition, and all three must stay in step
            // or the query becomes invalid.
            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                buf.append(", ").append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial")
                        .append(", filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial")
                        .append(", cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial")
                        .append(",bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            }
            buf.append(" from ");
            buf.append(" requisicao a ");
            buf.append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            buf.append(" left join examematcoleta examatcol on b.fil_codigo = examatcol.fil_codigo and b.exa_codigo = examatcol.exa_codigo and b.mco_codigo = examatcol.mco_codigo ");
            // Only the exam's default sector is joined, so the sector filter below matches exams
            // by that sector.
            buf.append(" left join examesetor d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo and d.ese_default = true ");
            buf.append(" left join coletas c on a.fil_codigo = c.fil_codigo and a.col_codigo = c.col_codigo ");
            buf.append(" left join convenios e on b.fil_codigo = e.fil_codigo and a.con_codigo = e.con_codigo ");
            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo")
                        .append(" left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo")
                        .append(" left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

            }

            // With no branch selected, the query runs for the default branch. This array is also
            // what gets saved later, so the default branch is stored as the selection.
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            if (filiais == null) {
                filiais = new String[]{Variaveis.filialPadrao};
            }
            // Each code adds one placeholder and one bound value in the same order, so position i
            // + 1 in the binding loop matches the i-th placeholder. For example, branches "1" and
            // "3" give "in (?, ?)" bound to 1L and 3L. A non-numeric code makes Long.valueOf
            // throw, which the catch at the end reports.
            buf.append("where a.fil_codigo in (");
            for (int i = 0; i < filiais.length; i++) {
                buf.append("?");
                parametrosConsulta.add(Long.valueOf(filiais[i].trim()));
                if (i < filiais.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(") ");

            String[] coleta = getSelecionadosFiltro(FILTRO_COLETA, 0);
            if (coleta != null) {
                buf.append(" and a.col_codigo in (");
                for (int i = 0; i < coleta.length; i++) {
                    buf.append("?");
                    // Collection codes are bound as strings, while branch and sector codes are
                    // bound as Long.
                    parametrosConsulta.add(coleta[i]);
                    if (i < coleta.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            String[] conselho = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0);
            String[] crm = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1);
            String[] uf = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2);
            // One parenthesized conselho/número/UF triple is added per physician, joined with or.
            // For two physicians this gives six bound values. The clause is added only when all
            // three columns are present and the count is within
            // ParametrosGerais.getQuantidadeMaximoFiltroAvancado(); otherwise no physician
            // restriction applies.
            if (conselho != null && crm != null && uf != null && crm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()) {
                buf.append(" and (");
                for (int i = 0; i < crm.length; i++) {
                    buf.append("(a.med_conselho = ?");
                    parametrosConsulta.add(conselho[i]);
                    buf.append(" and a.med_crm = ?");
                    parametrosConsulta.add(crm[i]);
                    buf.append(" and a.med_uf = ?");
                    parametrosConsulta.add(uf[i]);
                    buf.append(")");
                    if (i < crm.length - 1) {
                        buf.append(" or ");
                    }
                }
                buf.append(")");
            }

            String[] exame = getSelecionadosFiltro(FILTRO_EXAME, 0);
            if (exame != null) {
                buf.append(" and b.exa_codigo in (");
                for (int i = 0; i < exame.length; i++) {
                    buf.append("?");
                    parametrosConsulta.add(exame[i]);
                    if (i < exame.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            String[] setor = getSelecionadosFiltro(FILTRO_SETOR, 0);
            if (setor != null) {
                buf.append(" and d.set_codigo in (");
                for (int i = 0; i < setor.length; i++) {
                    buf.append("?");
                    parametrosConsulta.add(Long.valueOf(setor[i].trim()));
                    if (i < setor.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            // Interval mode compares a single timestamp (date plus hour, truncated to the minute)
            // against each bound. A range from 22:00 on one day to 06:00 on the next therefore
            // covers the night across midnight. In the other mode, date and hour are tested
            // separately, so the same hours would require req_hora to be both at least 22:00 and
            // at most 06:00, which matches nothing. Each bound is applied only when both its date
            // and its hour are valid.
            if (getFiltroCheck(FILTRO_INTERVALO_HORA)) {
                // Data inicial
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))
                        && Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
                    // The bound is written as a 'yyyy-MM-dd HH:mm' literal.
                    buf.append(" and date_trunc('minute', a.req_data + a.req_hora) >= '");
                    buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL))).append(" ").append(getFiltroHora(FILTRO_HORA_INICIAL));
                    buf.append("'");
                }

                // Data final
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))
                        && Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
                    buf.append(" and date_trunc('minute', a.req_data + a.req_hora) <= '");
                    buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL))).append(" ").append(getFiltroHora(FILTRO_HORA_FINAL));
                    buf.append("'");
                }
            } else {
                // Data inicial
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                    // Plain date bounds use the MM/dd/yyyy text form.
                    buf.append(" and a.req_data >= '");
                    buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
                    buf.append("'");
                }

                // Data final
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                    buf.append(" and a.req_data <= '");
                    buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
                    buf.append("'");
                }

                // Hour bounds in this mode apply to every day in the date range independently.
                if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
                    buf.append(" and a.req_hora >= '");
                    buf.append(getFiltroHora(FILTRO_HORA_INICIAL));
                    buf.append("'");
                }

                if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
                    buf.append(" and a.req_hora <= '");
                    buf.append(getFiltroHora(FILTRO_HORA_FINAL));
                    buf.append("'");
                }
            }

            // Because this also tests columns of b in the WHERE clause, requisitions with no exam
            // rows are left out, along with deleted requisitions and deleted exams.
            buf.append(" and a.req_excluida = false and b.exr_excluido = false ");

            // Groups by collection point, the output aliases ano and mes, and branch, giving one
            // row per branch, collection point and month.
            buf.append(" group by ");
            buf.append(" a.col_codigo, c.col_descricao, ano, mes ");
            buf.append(", a.fil_codigo ");
            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                for (String s : Constantes.CAMPOS_FILIAL) {
                    buf.append(", ").append(s);
                }
            }

            // The sort order groups the rows by branch and collection point, with months in order
            // inside each group.
            buf.append(" order by a.fil_codigo, a.col_codigo, ano, mes");
            PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
            for (int i = 0; i < parametrosConsulta.size(); i++) {
                ps.setObject(i + 1, parametrosConsulta.get(i));
            }
            ResultSet rs = ps.executeQuery();

            // Verifica se a pesquisa retornou registros
            if (rs.next()) {
                // Monta o modelo do relatorio
                ModeloGridTable modelo = new ModeloGridTable(campos);
                Object o[];
                do {
                    o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // Only columns present in the result are copied. When several branches are
                        // chosen, the branch columns are not selected, so those cells stay null.
                        if (RelatorioUtil.possuiColuna(rs, campos[i]) > -1) {
                            if (campos[i].equalsIgnoreCase("mesano")) {
                                // Month 7 becomes "07/" followed by the year text.
                                o[i] = Funcoes.preencheZero(rs.getInt("mes"), 2) + "/" + rs.getString("ano");
                            } else {
                                o[i] = rs.getObject(campos[i]);
                            }
                        }
                    }
                    modelo.addLine(o);
                } while (rs.next());

                // Header branch data comes from the single selected branch. With none selected, or
                // with several, the default branch is used.
                String codigoFilial = Variaveis.filialPadrao;
                if (getSelecionadosFiltro(FILTRO_FILIAL, 0) != null && getSelecionadosFiltro(FILTRO_FILIAL, 0).length == 1) {
                    codigoFilial = getSelecionadosFiltro(FILTRO_FILIAL, 0)[0];
                }
                Registro regFilial = RelatorioUtil.pegaDadosFilial(st, codigoFilial);
                RelatorioUtil.preencheDadosFilial(regFilial, modelo);

                // executa o relatorio
                buf.delete(0, buf.length());
                // Reuses buf to fetch the report layout whose rel_codigo is this screen's
                // access-module id.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());

                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next() && modelo.getRowCount() > 0) {

                    // The preview is shown inside panelCentro at 50% zoom, using the printer named
                    // in the local parameters.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // Closing the preview clears the panel and re-enables printing. This is the
                    // only place the button comes back after a successful run.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    // p accumulates the tag string saved for the constructor to restore later.
                    // filtrosRelatorio carries the filter values that Gerador receives alongside
                    // the model.
                    StringBuilder p = new StringBuilder();
                    Map<String, Object> filtrosRelatorio = new HashMap<String, Object>();
                    filtrosRelatorio.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    filtrosRelatorio.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    filtrosRelatorio.put(FILTRO_HORA_INICIAL, getFiltroHora(FILTRO_HORA_INICIAL));
                    filtrosRelatorio.put(FILTRO_HORA_FINAL, getFiltroHora(FILTRO_HORA_FINAL));

                    p.append("<datainicial>").append(getFiltroData(FILTRO_DATA_INICIAL)).append("</datainicial>");
                    p.append("<datafinal>").append(getFiltroData(FILTRO_DATA_FINAL)).append("</datafinal>");
                    p.append("<horainicial>").append(getFiltroHora(FILTRO_HORA_INICIAL)).append("</horainicial>");
                    p.append("<horafinal>").append(getFiltroHora(FILTRO_HORA_FINAL)).append("</horafinal>");

                    // buf is cleared before each section, so each map entry gets only its own
                    // comma-joined codes. A filter left empty puts an empty string in the map and
                    // writes no tag.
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
                    filtrosRelatorio.put(FILTRO_FILIAL, buf.toString());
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
                    filtrosRelatorio.put(FILTRO_COLETA, buf.toString());

                    buf.delete(0, buf.length());
                    // Physicians are saved as medico blocks with numeric child tags per column,
                    // the layout that the constructor's inner loop reads back.
                    if (crm != null) {
                        p.append("<medicos>");
                        Object[] valores = getSelecionadosFiltroAvancado(FILTRO_MEDICO);
                        for (int i = 0; i < valores.length; i++) {
                            p.append("<medico>");
                            Object[] valor = (Object[]) valores[i];
                            for (int j = 0; j < valor.length; j++) {
                                p.append("<").append(j).append(">");
                                p.append(valor[j]);
                                p.append("</").append(j).append(">");
                            }
                            p.append("</medico>");
                            buf.append(valor[1]);
                        }
                        p.append("</medicos>");
                    }
                    // The map receives the CRM number array itself, which is null when no
                    // physician is selected.
                    filtrosRelatorio.put(FILTRO_MEDICO, crm);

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
                    filtrosRelatorio.put(FILTRO_EXAME, buf.toString());

                    buf.delete(0, buf.length());
                    if (setor != null) {
                        p.append("<setor>");
                        for (int i = 0; i < setor.length; i++) {
                            buf.append(setor[i]);
                            if (i < setor.length - 1) {
                                buf.append(",");
                            }
                        }
                        p.append(buf.toString());
                        p.append("</setor>");
                    }
                    filtrosRelatorio.put(FILTRO_SETOR, buf.toString());

                    // The selection is saved only after data was found and a layout row exists, so
                    // an empty search does not overwrite the last saved filters.
                    ParametrosUsuarios.setValor(PARAMETROS_RELATORIOACUMULADODESTINOEXAME, p.toString());
                    ParametrosUsuarios.salvarParametros(true);
                    // The layout XML, the filled model and the filter map are passed to Gerador,
                    // which renders the preview into panelCentro.
                    gerador.executar(rs.getString("rel_xml"), modelo, filtrosRelatorio);

                    panelCentro.revalidate();
                } else {
                    // This branch covers both a missing layout row and an empty model. The warning
                    // is shown only for an empty model, but the button is re-enabled in both
                    // cases.
                    if (modelo.getRowCount() == 0) {
                        Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                    }
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            rs.close();
            ps.close();
            Conexao.fecharStatement(st);

        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }

        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Fixed module id, parsed from its text form, so the leading zero is dropped. The constructor
     * sets it as the access module, and it is also used as the rel_codigo key of the layout.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0880300400");
    }

    /**
     * Returns a second fixed id, parsed from text in the same way.
     */
    private long getModuloConfigurar() {
        return Long.parseLong("0880300401");
    }
}

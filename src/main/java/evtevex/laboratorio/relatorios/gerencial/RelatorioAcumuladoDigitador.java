/*
 * Builds and prints a per-user accumulated report of exams and requisitions from examerequisicao,
 * on top of the FrmRelPadrao filter form. The constructor registers the filters and this object as
 * print listener. imprimirPressionado then checks the date and hour pairs and assembles one
 * grouped SQL query from the selected filters. It copies each row into a ModeloGridTable keyed by
 * campos, adds the filial data, and hands the model, the layout stored in relatoriosistema and a
 * map of filter values to Gerador. The user role, its columns and the report codes come from
 * overridable methods, so a subclass can aim the whole report at another user column.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The form is also its own print listener: the constructor passes this to
 * adicionaRelatorioListener, so the inherited print action ends up in imprimirPressionado.
 */
public class RelatorioAcumuladoDigitador extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Choices for the order combo; imprimirPressionado compares the selected text with ordem[0] to
     * sort by user code, and any other choice sorts by user name.
     */
    private static final String[] ordem = new String[]{"Código", "Nome"};
    /**
     * Keys that identify each filter in the inherited form; the same keys read the values back and
     * are reused as the variable names passed to Gerador, so renaming a key also changes what the
     * report layout receives.
     */
    private static final String FILTRO_FILIAL = "filtroFilial";
    private static final String FILTRO_CONVENIO = "filtroConvenio";
    private static final String FILTRO_COLETA = "filtroColeta";
    /**
     * Built from getUsuario while fields are initialized, before any subclass constructor body
     * runs, so an override of getUsuario must not depend on the subclass's own fields; here the
     * key is filtroDigitador.
     */
    private final String FILTRO_DIGITADOR = "filtro" + getUsuario();
    private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private static final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private static final String FILTRO_SITUACAO = "filtroSituacao";
    private static final String FILTRO_ORDEM = "ordemRelatorio";
    private static final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
    private static final String FILTRO_HORA_FINAL = "filtroHoraFinal";
    private static final String FILTRO_INTERVALO_HORA = "filtroIntervaloHora";
    private static final String FILTRO_DETALHAR_DATA = "filtroDetalharData";
    /**
     * Column aliases of the report model, in the order of each row array: the filial fields from
     * Constantes.CAMPOS_FILIAL first, then these. Each name is looked up as a column of the main
     * query, so the user-dependent entries (codigoDigitador and nomeDigitador here) must match the
     * aliases built from getUsuario in the SELECT. Names the query does not return, such as the
     * convenio fields, or data and diaSemana when not detailing by date, stay null in the row.
     */
    private final String campos[] = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{
        "codigoConvenio",
        "razaoSocialConvenio",
        "fantasiaConvenio",
        "valorExame",
        "valorMaterial",
        "valorCH",
        "valorTotalExame",
        "quantidadeExames",
        "quantidadeRequisicoes",
        "codigo" + getUsuario(),
        "nome" + getUsuario(),
        "data",
        "horaPrimeira",
        "horaUltima",
        "diaSemana",
        "valorCHOriginal",
        "valorCustoSimplesExameHistorico",
        "valorCustoSimplesExameAtual"
    });

    /**
     * Variants passed to moduloAcesso and moduloConfigurar: 0 gives the summary codes and any
     * other value gives the detail-by-date code.
     */
    public static final int TIPO_NAO_DETALHAR = 0;
    public static final int TIPO_DETALHAR = 1;

    /**
     * Holds the variant given to the constructor.
     */
    private int tipoRelatorio = TIPO_DETALHAR;

    /**
     * Sets up the description bar, every filter and the starting report codes; the codes start as
     * the summary ones and change only with the Detalhar por Data check box.
     */
    public RelatorioAcumuladoDigitador(final int tipoRelatorio) {
        this.tipoRelatorio = tipoRelatorio;

        // Title, subtitle and image path all embed getUsuario, so a subclass gets its own texts
        // and a matching image name, ending in digitador.jpg for this class.
        montaBarraDescricao("Relatório acumulado por " + getUsuario().toLowerCase(), "Listagem de quantidade de exames "
                + "e requisições no período por " + getUsuario().toLowerCase(), "relatorios/rel_ger_acumulados_acumulado_usuario" + getUsuario().toLowerCase() + ".jpg");
        adicionaRelatorioListener(this);
        // The Filial list has no extra condition, while the Convênio, Coleta and Situação lists
        // are limited to Variaveis.filialPadrao as it stands when the form is built.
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
        // The label is the role text itself, and the list shows only users whose usr_inativo is
        // false.
        adicionaItemFiltro(FILTRO_DIGITADOR, getUsuario(), "usuario", "usr_inativo = false ", 1,
                new String[]{"usr_codigo", "usr_nome"},
                new String[]{"Código", "Nome"},
                new int[]{70, 0});
        adicionaItemFiltro(FILTRO_SITUACAO, "Situação", "situacao", "fil_codigo = " + Variaveis.filialPadrao, 1,
                new String[]{"sit_codigo", "sit_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        // Dates and hours are separate filters; how they combine in the WHERE clause depends on
        // the Intervalo de Data check box added next.
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora inicial:");
        adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora final:");

        // Ticked, each date is joined with its hour into one timestamp bound; unticked, dates
        // bound the day and hours bound the time of day independently.
        adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de Data", false);
        //  Exibir o check para imprimir relatório com quebra de data somente para usuários com acesso ao relatório detalhado
        JCheckBox checkDetalhar = null;
        // The test uses the detail report's access code, so a user without that right never gets
        // the box.
        if (Acesso.getAcesso(moduloAcesso(TIPO_DETALHAR))) {
            checkDetalhar = adicionaRetornaFiltroCheck(FILTRO_DETALHAR_DATA, "Detalhar por Data", false);
        }

        if(checkDetalhar != null){
            // Keeps the form's configure and access codes in step with the box, so checks made
            // before printing use the detail codes while it is ticked.
            checkDetalhar.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    if( ((JCheckBox) e.getSource()).isSelected() ){
                        setModuloConfigurar( moduloConfigurar(TIPO_DETALHAR) );
                        setModuloAcesso( moduloAcesso(TIPO_DETALHAR) );
                    } else {
                        setModuloConfigurar( moduloConfigurar(TIPO_NAO_DETALHAR) );
                        setModuloAcesso( moduloAcesso(TIPO_NAO_DETALHAR) );
                    }
                }
            });
        }

        // Defaults to index 0, so the report sorts by user code unless Nome is chosen.
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

        // The summary codes match the unticked box; setCamposConfigurador gets the same campos
        // array that later shapes the model.
        setModuloConfigurar( moduloConfigurar(TIPO_NAO_DETALHAR) );
        setModuloAcesso( moduloAcesso(TIPO_NAO_DETALHAR) );
        setCamposConfigurador(campos);
    }

    @Override
    public void imprimirPressionado() {

        // In interval mode a date without its hour, or an hour without its date, is refused: a
        // filled Data inicial with an empty Hora inicial shows the warning and returns before any
        // query runs.
        if (getFiltroCheck(FILTRO_INTERVALO_HORA)) {
            if (!getFiltroData(FILTRO_DATA_INICIAL).isEmpty() && getFiltroHora(FILTRO_HORA_INICIAL).isEmpty()) {
                Funcoes.mensagem(this, "O filtro de HORA INICIAL " + "deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }
            if (getFiltroData(FILTRO_DATA_INICIAL).isEmpty() && !getFiltroHora(FILTRO_HORA_INICIAL).isEmpty()) {
                Funcoes.mensagem(this, "O filtro de DATA INICIAL " + "deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }

            if (!getFiltroData(FILTRO_DATA_FINAL).isEmpty() && getFiltroHora(FILTRO_HORA_FINAL).isEmpty()) {
                Funcoes.mensagem(this, "O filtro de HORA FINAL " + "deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }
            if (getFiltroData(FILTRO_DATA_FINAL).isEmpty() && !getFiltroHora(FILTRO_HORA_FINAL).isEmpty()) {
                Funcoes.mensagem(this, "O filtro de DATA FINAL " + "deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }
        }

        // Recomputed from the check box at print time, so the code used for the layout lookup
        // below always matches the box.
        if ( getFiltroCheck(FILTRO_DETALHAR_DATA) ) {
            setModuloConfigurar( moduloConfigurar(TIPO_DETALHAR) );
            setModuloAcesso( moduloAcesso(TIPO_DETALHAR) );
        } else {
            setModuloConfigurar( moduloConfigurar(TIPO_NAO_DETALHAR) );
            setModuloAcesso( moduloAcesso(TIPO_NAO_DETALHAR) );
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // st runs the main query and the later lookups; st2 is separate because
        // quantidadeRequisicoes runs while the main ResultSet on st is still being read, and a new
        // query on the same JDBC Statement would close that ResultSet.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
            StringBuilder buf = new StringBuilder();
            // Aggregates per user, and per day when detailing: exam count, two price sums,
            // material, CH values and two simple-cost sums.
            buf.append("select count(a.exa_codigo) as quantidadeExames, ");
            // The two price sums pass identical arguments to calculaprecototalexamerequisicao
            // except the third boolean, false here for valorExame and true for valorTotalExame;
            // decimal places, rounding ordinal and methodology flag from ParametrosGerais are
            // written into the SQL as literals.
            buf.append("       sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, ");
            buf.append("           true, false, false, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, ");
            buf.append("           a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, ");
            buf.append("           d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, ");
            buf.append("           d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, ");
            buf.append("           d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, ");
            buf.append(ParametrosGerais.getCasasPrecoExame()).append(", ");
            buf.append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ");
            buf.append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", a.met_codigo");
            buf.append(")) as valorExame, ");
            buf.append("       sum(calculaprecototalexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo, ");
            buf.append("           true, false, true, a.exr_vlrchexame, a.exr_vlrch, a.exr_valorporte, a.exr_valorcusto, a.exr_valoruco, a.exr_vlrbalcaoconvenio, ");
            buf.append("           a.exr_datafatura IS NOT NULL OR a.usr_codfatura IS NOT NULL, a.exr_vlrmaterial, a.exr_vlrbalcaoconvenio, ");
            buf.append("           d.con_precosdiferenciados, d.con_reajuste, d.con_cobrmaterial, d.con_percpgtomaterial, d.con_percpgto, ");
            buf.append("           d.con_tpcalcfatu, d.con_tpcalcch, d.con_perguntarpercbalcao, d.con_acrescimo, d.con_bonus, d.tpe_codigo, ");
            buf.append("           d.con_acrescimoporte, d.con_acrescimouco, d.con_descontoporte, d.con_descontouco, d.con_valorch, ");
            buf.append(ParametrosGerais.getCasasPrecoExame()).append(", ");
            buf.append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ");
            buf.append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", a.met_codigo");
            buf.append(")) as valorTotalExame, ");
            buf.append("       sum(a.exr_vlrmaterial) as valorMaterial, ");
            // valorCH is recomputed by calculachexamerequisicao, while valorCHOriginal sums the
            // stored exr_vlrchexame.
            buf.append("       sum(calculachexamerequisicao(b.fil_codigo, b.con_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo)) as valorCH, ");
            buf.append("       sum(a.exr_vlrchexame) as valorCHOriginal, ");
            // Historic cost comes from the exam row itself and current cost from examematcoleta
            // through a left join; SQL sum ignores nulls, so exams without a matching
            // examematcoleta row add nothing to the current cost.
            buf.append("\t\t\t sum(a.exr_custosimples) AS valorCustoSimplesExameHistorico, ");
            buf.append("\t\t\t sum(examatcol.emc_custosimples) AS valorCustoSimplesExameAtual,\t ");
            // Detail by date adds the first and last time of day, the weekday and the day of each
            // group; quantidadeRequisicoes is selected as 0 here and replaced while reading rows
            // by the user's count for the whole filtered period.
            if (getFiltroCheck(FILTRO_DETALHAR_DATA)) {
                buf.append("       min(cast(a." + getColunaData() + " as time)) as horaPrimeira, ");
                buf.append("       max(cast(a." + getColunaData() + " as time)) as horaUltima, ");
                buf.append("       extract(DOW from a." + getColunaData() + ") as diaSemana, ");
                buf.append("       date_trunc('day', a." + getColunaData() + ") as data, ");
                buf.append("       0 as quantidadeRequisicoes, ");
            } else {
                // Without detail each group is one user, so the distinct requisition count comes
                // straight from the query.
                buf.append("       count(distinct b.req_codigo) as quantidadeRequisicoes, ");
            }
            // Aliases are built from getUsuario, giving codigoDigitador and nomeDigitador here,
            // the same names listed in campos.
            buf.append("       a." + getColunaUsuario() + " as codigo" + getUsuario() + ", ");
            buf.append("       usr.usr_nome as nome" + getUsuario() + " ");

            // Filial columns are selected only when at most one filial is chosen; the same test
            // guards the joins and the GROUP BY below, and all three must change together or the
            // query refers to columns that are not joined or not grouped.
            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null
                    || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                buf.append(",").append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, "
                        + "filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, "
                        + "filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, "
                        + "filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, "
                        + "filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, "
                        + "cidadefilial.cid_codigo as codigoCidadeFilial, "
                        + "cidadefilial.cid_nome as descricaoCidadeFilial, "
                        + "cidadefilial.cid_uf as estadoCidadeFilial,"
                        + "bairrofilial.bai_codigo as codigoBairroFilial, "
                        + "bairrofilial.bai_descricao as descricaoBairroFilial ");
            }

            buf.append("  from examerequisicao a ");
            buf.append("  join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            buf.append("\tleft join examematcoleta examatcol on a.fil_codigo = examatcol.fil_codigo and a.exa_codigo = examatcol.exa_codigo and a.mco_codigo = examatcol.mco_codigo ");
            buf.append("  left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
            buf.append("  left join convenios d on a.fil_codigo = d.fil_codigo and b.con_codigo = d.con_codigo ");
            buf.append("  left join situacao sit on b.fil_codigo = sit.fil_codigo and b.sit_codigo = sit.sit_codigo ");
            // Inner join, so exam rows whose user code has no usuario row are left out.
            buf.append("  join usuario usr on a." + getColunaUsuario() + " = usr.usr_codigo ");

            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null
                    || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                // The cidade and bairro joins match on the filial code as well as on their own
                // codes.
                buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
                buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo ");
                buf.append("and filial.cid_codigo = cidadefilial.cid_codigo ");
                buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo ");
                buf.append("and filial.bai_codigo = bairrofilial.bai_codigo ");
            }

            // The WHERE clause is built in its own buffer and appended once complete.
            StringBuilder bufWhere = new StringBuilder();
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            // No selected filial means the default filial only, so filiais is never null after
            // this point.
            if (filiais == null) {
                filiais = new String[]{Variaveis.filialPadrao};
            }
            bufWhere.append(" where a.fil_codigo in (");
            for (int i = 0; i < filiais.length; i++) {
                // Each selected code goes through literal, giving for instance in ('1', '2') for
                // codes 1 and 2.
                bufWhere.append(literal(filiais[i]));
                if (i < filiais.length - 1) {
                    bufWhere.append(", ");
                }
            }
            bufWhere.append(") ");

            // Convênio, user, coleta and situação follow the same pattern: no selection adds no
            // condition and every value passes.
            String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            if (convenio != null) {
                bufWhere.append(" and b.con_codigo in (");
                for (int i = 0; i < convenio.length; i++) {
                    bufWhere.append(literal(convenio[i]));
                    if (i < convenio.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            String[] digitador = getSelecionadosFiltro(FILTRO_DIGITADOR, 0);
            if (digitador != null) {
                bufWhere.append(" and a." + getColunaUsuario() + " in (");
                for (int i = 0; i < digitador.length; i++) {
                    bufWhere.append(literal(digitador[i]));
                    if (i < digitador.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            //Adiciona no WHERE uma clausula concatenando as coletas
            //selecionadas no filtro coleta, se não houver nenhuma
            //selecionada, busca por todas
            String[] coletas = getSelecionadosFiltro(FILTRO_COLETA, 0);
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

            // The condition uses sit from a left join, so when any situation is selected,
            // requisitions without a situacao row drop out.
            String[] situacao = getSelecionadosFiltro(FILTRO_SITUACAO, 0);
            if (situacao != null) {
                bufWhere.append(" and sit.sit_codigo in (");
                for (int i = 0; i < situacao.length; i++) {
                    bufWhere.append(literal(situacao[i]));
                    if (i < situacao.length - 1) {
                        bufWhere.append(", ");
                    }
                }
                bufWhere.append(")");
            }

            // Each bound is added only when both its date and hour pass Funcoes.verificaData and
            // verificaHora, and is compared at minute precision with the date as yyyy-MM-dd
            // followed by the hour. With start D1 18:00 and end D2 08:00 the report covers one
            // continuous span from the evening of D1 to the morning of D2.
            if (getFiltroCheck(FILTRO_INTERVALO_HORA)) {
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)) && Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
                    bufWhere.append(" and date_trunc('minute', a." + getColunaData() + ") >= ");
                    bufWhere.append(literal(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)) + " " + getFiltroHora(FILTRO_HORA_INICIAL)));
                }
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL)) && Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
                    bufWhere.append(" and date_trunc('minute', a." + getColunaData() + ") <= ");
                    bufWhere.append(literal(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)) + " " + getFiltroHora(FILTRO_HORA_FINAL)));
                }
            } else {
                // Here dates bound the calendar day and hours bound the time of day separately, so
                // hours 08:00 to 12:00 over three days select only the three mornings.
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                    bufWhere.append(" and cast(a." + getColunaData() + " as date) >= ");
                    bufWhere.append(literal(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL))));
                }
                if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                    bufWhere.append(" and cast(a." + getColunaData() + " as date) <= ");
                    bufWhere.append(literal(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL))));
                }

                if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
                    bufWhere.append(" and cast(a." + getColunaData() + " as time) >= ");
                    bufWhere.append(literal(getFiltroHora(FILTRO_HORA_INICIAL)));
                }

                if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
                    bufWhere.append(" and cast(a." + getColunaData() + " as time) <= ");
                    bufWhere.append(literal(getFiltroHora(FILTRO_HORA_FINAL)));
                }
            }

            // Deleted requisitions and deleted exams are excluded, as are exams with no code in
            // the user column.
            bufWhere.append(" and b.req_excluida = false and a.exr_excluido = false ");
            bufWhere.append(" and a." + getColunaUsuario() + " IS NOT NULL ");

            buf.append(bufWhere.toString());

            // GROUP BY must list every non-aggregated SELECT column: the filial fields when
            // included, the user code and name, and in detail mode the day and weekday expressions
            // exactly as selected.
            buf.append(" group by ");

            if (getSelecionadosFiltro(FILTRO_FILIAL, 0) == null
                    || getSelecionadosFiltro(FILTRO_FILIAL, 0).length <= 1) {
                buf.append(" filial.fil_codigo, ");
                buf.append(" filial.fil_descricao, filial.fil_cnpj, filial.fil_endereco, ");
                buf.append(" filial.fil_complemento, filial.fil_cep, filial.fil_fone, ");
                buf.append(" filial.fil_fax, filial.fil_razaosocial, cidadefilial.cid_codigo, ");
                buf.append(" cidadefilial.cid_nome, cidadefilial.cid_uf, bairrofilial.bai_codigo, ");
                buf.append(" bairrofilial.bai_descricao, filial.fil_cnes, ");
            }

            buf.append("a." + getColunaUsuario() + ", usr.usr_nome ");

            if (getFiltroCheck(FILTRO_DETALHAR_DATA)) {
                buf.append(" , date_trunc('day', a." + getColunaData() + "), extract(DOW from a." + getColunaData() + ") ");
            }

            // Sorting by user keeps each user's rows together, which the requisition-count cache
            // in the row loop depends on; detail mode then orders days within each user.
            buf.append(" order by ");
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[0])) {
                buf.append(" a." + getColunaUsuario() + " ");
            } else {
                buf.append(" usr.usr_nome ");
            }
            if (getFiltroCheck(FILTRO_DETALHAR_DATA)) {
                buf.append(" , date_trunc('day', a." + getColunaData() + ") ");
            }

            // Calling next before the do-while separates an empty result, which gets the no-data
            // message instead of a report.
            ResultSet rs = consulta(st, buf.toString());
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);
                // codigoDigitador and qtdeAux cache the last user's requisition count, so
                // quantidadeRequisicoes runs once per user rather than once per day row: three day
                // rows for one user trigger one count query and reuse its value twice.
                String codigoDigitador = "";
                int qtdeAux = 0;
                do {
                    // One slot per campos entry; a slot stays null unless
                    // RelatorioUtil.possuiColuna reports its name as a result column.
                    Object[] o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        if (RelatorioUtil.possuiColuna(rs, campos[i]) > -1) {
                            if (campos[i].equals("quantidadeRequisicoes")
                                    && getFiltroCheck(FILTRO_DETALHAR_DATA)) {
                                // The cache starts as an empty string, so the first row runs the
                                // query; a failed count is stored as 0 instead of aborting the
                                // report.
                                if (codigoDigitador.equalsIgnoreCase(rs.getString("codigo" + getUsuario()))) {
                                    o[i] = qtdeAux;
                                } else {
                                    try {
                                        // The count gets the same filters as the main query but no
                                        // day restriction, so every day row of a user shows that
                                        // user's total for the whole period.
                                        qtdeAux = quantidadeRequisicoes(st2, filiais,
                                                rs.getString("codigo" + getUsuario()),
                                                convenio, coletas, situacao,
                                                getFiltroData(FILTRO_DATA_INICIAL),
                                                getFiltroData(FILTRO_DATA_FINAL),
                                                getFiltroHora(FILTRO_HORA_INICIAL),
                                                getFiltroHora(FILTRO_HORA_FINAL));
                                    } catch (Exception e) {
                                        qtdeAux = 0;
                                    }
                                    o[i] = qtdeAux;
                                    codigoDigitador = rs.getString("codigo" + getUsuario());
                                }
                            } else if (campos[i].equalsIgnoreCase("diaSemana")) {
                                try {
                                    // extract(DOW) yields 0 for Sunday through 6 for Saturday, so
                                    // 3 becomes Quarta-feira; any other value or a read error
                                    // shows Dia incorreto.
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
                                // Other columns are copied as the driver returns them, with no
                                // conversion.
                                o[i] = rs.getObject(campos[i]);
                            }
                        }
                    }
                    modelo.addLine(o);
                } while (rs.next());

                // The filial header uses the single selected filial, or the default filial when
                // none or several are selected.
                String codigoFilial = Variaveis.filialPadrao;
                if (getSelecionadosFiltro(FILTRO_FILIAL, 0) != null
                        && getSelecionadosFiltro(FILTRO_FILIAL, 0).length == 1) {
                    codigoFilial = getSelecionadosFiltro(FILTRO_FILIAL, 0)[0];
                }

                // Reusing st is possible here because the main ResultSet has been read to the end.
                Registro regFilial = RelatorioUtil.pegaDadosFilial(st, codigoFilial);
                RelatorioUtil.preencheDadosFilial(regFilial, modelo);

                buf.delete(0, buf.length());
                // The layout XML is stored under the same code used for access, detail or summary
                // according to the check box.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                if (getFiltroCheck(FILTRO_DETALHAR_DATA)) {
                    buf.append( moduloAcesso(TIPO_DETALHAR) );
                } else {
                    buf.append( moduloAcesso(TIPO_NAO_DETALHAR) );
                }
                rs = consulta(st, buf.toString());

                if (rs.next()) {
                    // The preview opens inside panelCentro at half zoom; closing it clears the
                    // panel and re-enables printing, so after a successful print the button
                    // returns only then.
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

                    // Filter values for the report header, keyed by the filter names; lists are
                    // joined with a comma and space, an unselected convênio, user, coleta or
                    // situação list becomes an empty string, and filiais holds the default filial
                    // when none was chosen.
                    Map<String, Object> var = new HashMap<String, Object>();
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    var.put(FILTRO_HORA_INICIAL, getFiltroHora(FILTRO_HORA_INICIAL));
                    var.put(FILTRO_HORA_FINAL, getFiltroHora(FILTRO_HORA_FINAL));
                    // Passed as the text Sim or Não rather than as a boolean.
                    var.put(FILTRO_INTERVALO_HORA, (getFiltroCheck(FILTRO_INTERVALO_HORA) ? "Sim" : "Não"));

                    buf.delete(0, buf.length());
                    if (filiais != null) {
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if (i < filiais.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_FILIAL, buf.toString());

                    buf.delete(0, buf.length());
                    if (situacao != null) {
                        for (int i = 0; i < situacao.length; i++) {
                            buf.append(situacao[i]);
                            if (i < situacao.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_SITUACAO, buf.toString());

                    buf.delete(0, buf.length());
                    if (digitador != null) {
                        for (int i = 0; i < digitador.length; i++) {
                            buf.append(digitador[i]);
                            if (i < digitador.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    // The key is filtro plus getUsuario, so the layout reads filtroDigitador for
                    // this class.
                    var.put(FILTRO_DIGITADOR, buf.toString());

                    buf.delete(0, buf.length());
                    if (convenio != null) {
                        for (int i = 0; i < convenio.length; i++) {
                            buf.append(convenio[i]);
                            if (i < convenio.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_CONVENIO, buf.toString());

                    buf.delete(0, buf.length());
                    if (coletas != null) {
                        for (int i = 0; i < coletas.length; i++) {
                            buf.append(coletas[i]);
                            if (i < coletas.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_COLETA, buf.toString());

                    // Runs the layout with the filled model and the variable map; revalidate makes
                    // panelCentro lay out the preview it now holds.
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    panelCentro.revalidate();
                } else {
                    Funcoes.mensagem(this, "Relatório não encontrado.", Funcoes.MENSAGEM_AVISO);
                    habilitaBotaoImprimir(true);
                }

            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }

            rs.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), getClass().getSimpleName());
            habilitaBotaoImprimir(true);
        }

        // Reached after success, no data and handled errors alike, so both statements and the
        // cursor are released on each of those paths.
        Conexao.fecharStatement(st);
        Conexao.fecharStatement(st2);
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Counts distinct requisitions of one user under the same filial, convênio, situação, coleta
     * and date or hour filters as the main query, with deleted rows excluded. A null filial array
     * falls back to the default filial. SQL errors propagate, and the caller turns them into 0.
     */
    private int quantidadeRequisicoes(Statement st, String[] filial, String digitador, String[] convenios, String[] coletas, String[] situacao, String dataInicial, String dataFinal, String horaInicial, String horaFinal) throws Exception {
        StringBuilder buf = new StringBuilder();
        buf.append("select count(distinct b.req_codigo) as quantidadeRequisicoes ");
        buf.append("  from requisicao b ");
        buf.append("  join examerequisicao exr on b.fil_codigo = exr.fil_codigo and b.req_codigo = exr.req_codigo ");
        buf.append("  left join situacao sit on b.fil_codigo = sit.fil_codigo and b.sit_codigo = sit.sit_codigo ");
        buf.append("  join exames c on exr.fil_codigo = c.fil_codigo and exr.exa_codigo = c.exa_codigo ");
        buf.append("  join convenios d on exr.fil_codigo = d.fil_codigo and b.con_codigo = d.con_codigo ");
        // Every user condition here uses getColunaUsuario on exr, the same column the main query
        // groups by.
        buf.append("  join usuario usr on exr." + getColunaUsuario() + " = usr.usr_codigo ");

        if (filial == null) {
            filial = new String[]{Variaveis.filialPadrao};
        }
        buf.append(" where b.fil_codigo in (");
        for (int i = 0; i < filial.length; i++) {
            buf.append(literal(filial[i]));
            if (i < filial.length - 1) {
                buf.append(", ");
            }
        }
        buf.append(") ");

        if (convenios != null) {
            buf.append(" and b.con_codigo in (");
            for (int i = 0; i < convenios.length; i++) {
                buf.append(literal(convenios[i]));
                if (i < convenios.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }
        if (situacao != null) {
            buf.append(" and sit.sit_codigo in (");
            for (int i = 0; i < situacao.length; i++) {
                buf.append(literal(situacao[i]));
                if (i < situacao.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }

        // In interval mode the texts are only checked as non-empty, then each date and hour pair
        // is compared at minute precision as in the main query.
        if (getFiltroCheck(FILTRO_INTERVALO_HORA)) {
            if (dataInicial != null && !dataInicial.isEmpty() && !horaInicial.isEmpty()) {
                buf.append(" and date_trunc('minute', exr." + getColunaData() + ") >= ");
                buf.append(literal(Funcoes.formataData("yyyy-MM-dd", dataInicial) + " " + horaInicial));
            }
            if (dataFinal != null && !dataFinal.isEmpty() && !horaFinal.isEmpty()) {
                buf.append(" and date_trunc('minute', exr." + getColunaData() + ") <= ");
                buf.append(literal(Funcoes.formataData("yyyy-MM-dd", dataFinal) + " " + horaFinal));
            }
        } else {
            // Dates are formatted yyyy-MM-dd for the date cast, and hours are compared directly
            // with the time of day.
            if (dataInicial != null && !dataInicial.isEmpty()) {
                buf.append(" and cast(exr." + getColunaData() + " as date) >= ");
                buf.append(literal(Funcoes.formataData("yyyy-MM-dd", dataInicial)));
            }
            if (dataFinal != null && !dataFinal.isEmpty()) {
                buf.append(" and cast(exr." + getColunaData() + " as date) <= ");
                buf.append(literal(Funcoes.formataData("yyyy-MM-dd", dataFinal)));
            }
            if (!horaInicial.isEmpty()) {
                buf.append(" and cast(exr." + getColunaData() + " as time) >= ");
                buf.append(literal(horaInicial));
            }
            if (!horaFinal.isEmpty()) {
                buf.append(" and cast(exr." + getColunaData() + " as time) <= ");
                buf.append(literal(horaFinal));
            }
        }
        // A user code that Funcoes.textoVazio reports as empty adds no user condition, and the
        // count then covers every user.
        if (!Funcoes.textoVazio(digitador)) {
            buf.append(" and exr." + getColunaUsuario() + " = ");
            buf.append(literal(digitador));
            buf.append(" ");
        }

        //Adiciona no WHERE uma clausula concatenando as coletas
        //selecionadas no filtro coleta, se não houver nenhuma
        //selecionada, busca por todas
        if (coletas != null) {
            buf.append(" and b.col_codigo in (");
            for (int i = 0; i < coletas.length; i++) {
                buf.append(literal(coletas[i]));
                if (i < coletas.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(")");
        }

        buf.append(" and b.req_excluida = false and exr.exr_excluido = false ");
        buf.append(" and exr." + getColunaUsuario() + " IS NOT NULL ");

        ResultSet rs = consulta(st, buf.toString());
        int retorno = 0;
        // An aggregate without GROUP BY returns exactly one row, so a 0 here means no matching
        // requisition.
        if (rs.next()) {
            retorno = rs.getInt("quantidadeRequisicoes");
        }
        return retorno;
    }

    /**
     * Quotes a value for inline SQL by wrapping it in single quotes and doubling each quote
     * inside, so ab'c becomes 'ab''c'; null yields the unquoted keyword null. Every selected code,
     * date and hour in both queries passes through here.
     */
    protected String literal(String valor) {
        if (valor == null) {
            return "null";
        }
        return "'" + valor.replace("'", "''") + "'";
    }

    /**
     * Runs one of the report's queries on st.
     */
    protected ResultSet consulta(Statement st, String sql) throws SQLException {
        return Conexao.executeQuery(st, sql);
    }

    /**
     * O usuário que o relatório acumula, com as suas colunas em examerequisicao e os códigos do relatório
     * (getModuloAcesso, getModuloConfigurar); RelatorioAcumuladoConferente dá os do conferente.
     */
    protected String getUsuario() {
        return "Digitador";
    }

    /**
     * User column of examerequisicao used in the SELECT, joins, WHERE, GROUP BY and ORDER BY, so
     * overriding it moves the whole report to another user column.
     */
    protected String getColunaUsuario() {
        return "usr_coddigitador";
    }

    /**
     * Timestamp column of examerequisicao read by every date and hour filter, the day grouping and
     * the first and last time of day.
     */
    protected String getColunaData() {
        return "exr_datadigita";
    }

    /**
     * Instance hook over the static code methods; an override changes the codes used by the
     * constructor, the check box listener, the print method and the layout lookup.
     */
    protected long moduloAcesso(int tipoRelatorio) {
        return getModuloAcesso(tipoRelatorio);
    }

    protected long moduloConfigurar(int tipoRelatorio) {
        return getModuloConfigurar(tipoRelatorio);
    }

    /**
     * TIPO_NAO_DETALHAR gets the summary access code; any other value gets the detail code, which
     * getModuloConfigurar also returns, so detail mode uses one code for both access and
     * configuration.
     */
    public static long getModuloAcesso(int tipoRelatorio) {
        if ( tipoRelatorio == TIPO_NAO_DETALHAR ) {
            return Long.parseLong("0880300900");
        }

        return Long.parseLong("0880300902");
    }

    /**
     * The summary configure code differs from the summary access code, while the detail case
     * shares one code.
     */
    public static long getModuloConfigurar(int tipoRelatorio) {
        if ( tipoRelatorio == TIPO_NAO_DETALHAR ) {
            return Long.parseLong("0880300901");
        }

        return Long.parseLong("0880300902");
    }

}

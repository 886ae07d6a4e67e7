/*
 * Builds and previews a weekly projected cash-flow report for one month, grouped either by chart
 * of accounts or by cost center, as chosen by the constructor argument. The constructor registers
 * the filters and the print listener. imprimirPressionado then splits the chosen month into five
 * date ranges and runs one aggregate query per range. It rolls each account's values up into its
 * parents through ArrayDados entries found with getIndicePlano, and fills a grid model. It then
 * adds an opening balance, loads the report layout keyed by getModuloAcesso, and hands the grid
 * and filter parameters to Gerador.
 */
package evtevex.laboratorio.relatorios.financeiro.movimento;

import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Report screen acting as its own print listener; tipoRelatorio, fixed at construction, switches
 * every query, label and access code between the chart-of-accounts and cost-center variants.
 */
public class RelatorioFluxoCaixaSemanalPrevisto extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Keys naming each filter widget; the same keys are reused as names of the parameters passed
     * to the report layout.
     */
    private static final String FILTRO_FILIAL_CONTA = "filtroFilialConta";
    private static final String FILTRO_USUARIO = "filtroUsuario";
    private static final String FILTRO_MES = "filtroMes";
    private static final String FILTRO_ANO = "filtroAno";
    private static final String FILTRO_NIVEL = "filtroNivel";
    private static final String FILTRO_DATAS = "filtroDatas";
    private static final String FILTRO_ORIGEM = "filtroOrigem";
    private static final String FILTRO_CONVENIO = "filtroConvenio";
    private static final String FILTRO_ENTIDADE = "filtroEntidade";
    private static final String FILTRO_PACIENTE = "filtroPaciente";
    /**
     * Month names for the competence-month combo; the selected index plus one becomes the month
     * number of the base date.
     */
    private final String[] MESES = ConstantesGerais.MESES_ANO;
    /**
     * Grid column names, appended after the branch fields. data1..data10 carry the ten boundary
     * dates, valorN and valorComSinalN the per-period values, somatorioN, somatorioComSinalN and
     * totalN the values printed only under the rules in imprimirPressionado. valorSaldoInicial is
     * filled after the grid is built.
     */
    private static final String[] camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{
        "descricaoConta",
        "reduzidoConta",
        "tipoConta",
        "data1",
        "data2",
        "data3",
        "data4",
        "data5",
        "data6",
        "data7",
        "data8",
        "data9",
        "data10",
        "valor1",
        "valor2",
        "valor3",
        "valor4",
        "valor5",
        "somatorio1",
        "somatorio2",
        "somatorio3",
        "somatorio4",
        "somatorio5",
        "valorComSinal1",
        "valorComSinal2",
        "valorComSinal3",
        "valorComSinal4",
        "valorComSinal5",
        "somatorioComSinal1",
        "somatorioComSinal2",
        "somatorioComSinal3",
        "somatorioComSinal4",
        "somatorioComSinal5",
        "valorSaldoInicial",
        "total1",
        "total2",
        "total3",
        "total4",
        "total5",});
    /**
     * Labels of the date-field combo; position i matches the database column at the same position
     * in CAMPOSDATABANCO.
     */
    private final String[] CAMPOSDATA = {
        "Vencimento", "Competência", "Emissão", "Processamento"
    };
    /**
     * receberpagar date columns, indexed by the date combo's selection, that decide which date a
     * posting is bucketed by.
     */
    private final String[] CAMPOSDATABANCO = {
        "rpg_vencimento", "rpg_competencia", "rpg_datahora", "rpg_dataprocessamento"
    };
    public static final int TIPO_PLANOCONTA = 0;
    public static final int TIPO_CENTROCUSTO = 1;
    /**
     * Set once in the constructor and read by every branch that differs between the two report
     * kinds.
     */
    private int tipoRelatorio = 0; // 0 - Plano de Conta, 1 - Centro de Custo
    /**
     * Number of weekly periods; fixes the length of the value arrays in ArrayDados and how many
     * period queries are run.
     */
    private int QTDE_PERIODOS = 5;
    /**
     * Set when the level query returns a maximum of zero levels; imprimirPressionado then refuses
     * to run.
     */
    private boolean naoHaPlanosCentros = false;

    /**
     * Registers the header, the listener and all filters. The level combo is built from the
     * deepest level found in the planoconta or centrocusto table.
     */
    public RelatorioFluxoCaixaSemanalPrevisto(int tipoRelatorio) {

        this.tipoRelatorio = tipoRelatorio;

        if (tipoRelatorio == TIPO_PLANOCONTA) {
            montaBarraDescricao(
                    "<html>Relatório de fluxo de caixa previsto semanal por <br>plano de contas</html>",
                    "Acumulado das previsões de recebimento/pagamento nas contas por semana",
                    "relatorios/rel_fluxo_caixa_previsto_semanal_plano.jpg");

        } else {
            montaBarraDescricao(
                    "<html>Relatório de fluxo de caixa previsto semanal por <br>centro de custo</html>",
                    "Acumulado das previsões de recebimento/pagamento nos centros de custo por semana",
                    "relatorios/rel_financeiro_movimento_centro_custo_fluxo_caixa_previsto_semanal_centro_custo.jpg");

        }
        // Makes imprimirPressionado run when the print button is pressed.
        adicionaRelatorioListener(this);

        // Adiciona filtros
        // Filiais
        adicionaItemFiltro(
                FILTRO_FILIAL_CONTA,
                "Filial",
                "filiais_postocoleta",
                "",
                1,
                new String[]{
                    "fil_codigo",
                    "fil_descricao"
                },
                new String[]{
                    "Código",
                    "Descrição"
                },
                new int[]{70, 0});

        // Usuário
        adicionaItemFiltro(
                FILTRO_USUARIO,
                "Usuário",
                "usuario",
                " usr_inativo = false ",
                1,
                new String[]{
                    "usr_codigo",
                    "usr_nome"
                },
                new String[]{
                    "Código",
                    "Nome"
                },
                new int[]{70, 0});

        // origem do plano de conta
        adicionaItemFiltro(
                FILTRO_ORIGEM,
                "Origem",
                "origemplanocusto",
                "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[]{
                    "opc_codigo",
                    "opc_descricao",
                    "opc_padrao",},
                new String[]{
                    "Código",
                    "Descrição",
                    "Padrão"},
                new int[]{70, 0, 50});

        //convenio
        adicionaItemFiltro(
                FILTRO_CONVENIO,
                "Convênio",
                "convenios",
                "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[]{
                    "con_codigo",
                    "con_fantasia"},
                new String[]{
                    "Código",
                    "Nome Fantasia"},
                new int[]{70, 0});

        //entidades
        adicionaItemFiltro(
                FILTRO_ENTIDADE,
                "Entidade",
                "entidade",
                "fil_codigo = " + Variaveis.filialPadrao + " and ent_inativo = false",
                1,
                new String[]{
                    "ent_codigo",
                    "ent_razaosocial"},
                new String[]{
                    "Código",
                    "Razão Social"},
                new int[]{70, 0});

        //paciente
        adicionaItemFiltroAvancado(
                FILTRO_PACIENTE,
                "Paciente",
                "paciente",
                "fil_codigo = " + Variaveis.filialPadrao,
                2,
                new String[]{
                    "pac_codigo",
                    "pac_nome"},
                new String[]{
                    "Código",
                    "Nome"},
                new int[]{70, 0}, false, new int[]{70, 0});

        // Builds the level combo with values 1..max level. For example, a maximum of 4 gives
        // [1,2,3,4] with index 3 preselected, so the deepest level is the default.
        try {
            String selectNivel = "";

            if (tipoRelatorio == TIPO_PLANOCONTA) {
                selectNivel = "select max(plc_nivel) as qtde from planoconta ";
            } else {
                selectNivel = "select max(ccu_nivel) as qtde from centrocusto ";
            }

            ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), selectNivel);
            if (rs.next()) {
                // A null maximum is read by getInt as 0, giving an empty array and marking that no
                // accounts or cost centers exist.
                Integer[] arrayNiveis = new Integer[rs.getInt("qtde")];
                for (int i = 1; i <= rs.getInt("qtde"); i++) {
                    arrayNiveis[i - 1] = i;
                }

                if (tipoRelatorio == TIPO_PLANOCONTA) {
                    adicionaFiltroCombo(FILTRO_NIVEL, "Nível Plano", arrayNiveis, rs.getInt("qtde") - 1);
                } else {
                    adicionaFiltroCombo(FILTRO_NIVEL, "Nível", arrayNiveis, rs.getInt("qtde") - 1);
                }
                if (arrayNiveis.length == 0) {
                    naoHaPlanosCentros = true;
                }

            }

        } catch (Exception ex) {
            // On failure the level combo is not added, and the error is shown to the user instead
            // of aborting construction.
            ErrorLogger.mostraMensagem(this, "Não foi possível identificar os níveis. " + ex.getMessage(), ex.getStackTrace());
        }

        // Competence month and year default to the current month and year.
        Calendar dataAtual = Calendar.getInstance();
        adicionaFiltroCombo(FILTRO_DATAS, "Campo Data", CAMPOSDATA, 0);
        adicionaFiltroCombo(FILTRO_MES, "Mês Compet.", MESES, dataAtual.get(Calendar.MONTH));
        adicionaFiltroNumero(FILTRO_ANO, "Ano Compet.", 4);
        setFiltroNumero(FILTRO_ANO, String.valueOf(dataAtual.get(Calendar.YEAR)));
        // Access and configuration codes depend on the report kind, so both variants share this
        // class but are authorized separately.
        setModuloConfigurar(getConfigurarAcesso(tipoRelatorio));
        setModuloAcesso(getModuloAcesso(tipoRelatorio));
        setCamposConfigurador(camposRelatorio);
    }

    /**
     * Validates filters, runs one query per week range, rolls values up the account tree, builds
     * the grid, adds the opening balance and opens the report preview. Every early exit and every
     * error path re-enables the print button so the user can retry.
     */
    @Override
    public void imprimirPressionado() {
        Statement st = Conexao.getStatement();
        String[] origem = null;
        StringBuilder buf;
        StringBuilder whereAux = new StringBuilder();
        // No accounts or cost centers were found at construction, so there is nothing to total.
        if (naoHaPlanosCentros) {
            Funcoes.mensagem(this, "Não há " + (tipoRelatorio == TIPO_PLANOCONTA ? "planos de contas" : "centros de custo") + " cadastrados.", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
            return;
        }
        // verifica se mais de uma filial foi selecionada
        String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL_CONTA, 0);
        String filAux = "";
        if (filiais != null) {
            if (filiais.length > 1) {
                Funcoes.mensagem(this, "Apenas uma filial deve ser selecionada para o relatório. ", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
                return;
            }
        }
        //verifica se foi inserido um ano de competência
        if (this.getFiltroNumero(FILTRO_ANO).equals("")){
            Funcoes.mensagem(this, "Insira um ano de competência. ", Funcoes.MENSAGEM_AVISO);
            habilitaBotaoImprimir(true);
            return;    
        }
        // The wait cursor is set only after validation passes, so the early returns above leave
        // the cursor unchanged.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {

            // data base do mês
            String dataBase = this.getFiltroNumero(FILTRO_ANO).toString() + "-" + (this.getFiltroComboIndice(FILTRO_MES) + 1) + "-01";
            // Ten boundaries from the first of the month: days 1, 6, 7, 12, 13, 18, 19, 24, 25 and
            // the last day (next month's first minus one day). Consecutive pairs make the five
            // inclusive periods 1–6, 7–12, 13–18, 19–24 and 25–end.
            String selectData = "";
            selectData += "select  date_trunc('month', cast('" + dataBase + "' as date)) as semana1 ";
            selectData += "       ,date_trunc('month', cast('" + dataBase + "' as date)) + interval '5 day' as semana2 ";
            selectData += "       ,date_trunc('month', cast('" + dataBase + "' as date)) + interval '6 day' as semana3 ";
            selectData += "       ,date_trunc('month', cast('" + dataBase + "' as date)) + interval '11 day' as semana4 ";
            selectData += "       ,date_trunc('month', cast('" + dataBase + "' as date)) + interval '12 day' as semana5 ";
            selectData += "       ,date_trunc('month', cast('" + dataBase + "' as date)) + interval '17 day' as semana6 ";
            selectData += "       ,date_trunc('month', cast('" + dataBase + "' as date)) + interval '18 day' as semana7 ";
            selectData += "       ,date_trunc('month', cast('" + dataBase + "' as date)) + interval '23 day' as semana8 ";
            selectData += "       ,date_trunc('month', cast('" + dataBase + "' as date)) + interval '24 day' as semana9 ";
            selectData += "       ,date_trunc('month', cast('" + dataBase + "' as date)) + interval '1 month' - interval '1 day' as semana10 ";

            //executa  a selectData
            ResultSet rs = Conexao.executeQuery(st, selectData);
            // Boundary dates as returned by the database, reused both as query bounds and as the
            // data1..data10 column values.
            String[] arraySemanas = new String[10];

            if (rs.next()) {
                for (int j = 1; j <= 10; j++) {
                    arraySemanas[j - 1] = rs.getString("semana" + j);
                }
            }

            // Branch condition suffix shared by every query, for example " in (3)" for a selected
            // branch or " = " plus the default branch when none is selected.
            if (filiais != null && filiais.length != 0) {
                filAux += " in (";
                for (int j = 0; j < filiais.length; j++) {
                    filAux += filiais[j];
                    if (j < filiais.length - 1) {
                        filAux += ", ";
                    }
                }
                filAux += ")";
            } else {
                filAux += " = " + Variaveis.filialPadrao;
            }

            // Row count of the account table for the branch; it sizes arrayDados, one slot per
            // account row the period queries return.
            int qtdePlanos = 0;
            int maxNivel = 0;
            String selectAux = "";
            selectAux += "select count(1) as qtde ";
            if (tipoRelatorio == TIPO_PLANOCONTA) {
                selectAux += "  from planoconta plc where plc.fil_codigo  ";
            } else {
                selectAux += "  from centrocusto ccu where ccu.fil_codigo  ";
            }
            selectAux += filAux + " ";
            rs = Conexao.executeQuery(st, selectAux);
            if (rs.next()) {
                qtdePlanos = rs.getInt("qtde");
            }

            // Deepest level used by the branch; the first rollup pass starts from it.
            selectAux = "";
            if (tipoRelatorio == TIPO_PLANOCONTA) {
                selectAux += "select max(plc_nivel) as maxNivel ";
                selectAux += "  from planoconta plc where plc.fil_codigo  ";
            } else {
                selectAux += "select max(ccu_nivel) as maxNivel ";
                selectAux += "  from centrocusto ccu where ccu.fil_codigo  ";
            }
            selectAux += filAux + " ";
            rs = Conexao.executeQuery(st, selectAux);
            if (rs.next()) {
                maxNivel = rs.getInt("maxNivel");
            }
            rs.close();

            buf = null;
            String usuario[] = null;
            // One entry per account, filled in query order so that index k refers to the same
            // account in every period and in the final result set.
            ArrayDados arrayDados[] = new ArrayDados[qtdePlanos];
            // Convenio, entidade and paciente selections are OR-ed into one group, so a posting
            // matching any of them is kept. Entity codes are quoted while convenio and patient
            // codes are not.
            StringBuilder bufUsuario = new StringBuilder();
            String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);

            if (convenio != null) {
                bufUsuario.append(" rpg.con_codigo in (");
                for (int j = 0; j < convenio.length; j++) {
                    bufUsuario.append(convenio[j]);
                    if (j < convenio.length - 1) {
                        bufUsuario.append(", ");
                    }
                }
                bufUsuario.append(")");
            }

            String[] entidade = getSelecionadosFiltro(FILTRO_ENTIDADE, 0);

            if (entidade != null) {
                if (bufUsuario.length() > 0) {
                    bufUsuario.append(" or ");
                }
                bufUsuario.append(" rpg.ent_codigo in (");
                for (int j = 0; j < entidade.length; j++) {
                    bufUsuario.append("'");
                    bufUsuario.append(entidade[j]);
                    bufUsuario.append("'");
                    if (j < entidade.length - 1) {
                        bufUsuario.append(", ");
                    }
                }
                bufUsuario.append(")");
            }

            String[] paciente = getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0);

            if (paciente != null) {
                if (bufUsuario.length() > 0) {
                    bufUsuario.append(" or ");
                }

                bufUsuario.append(" rpg.pac_codigo in (");
                for (int j = 0; j < paciente.length; j++) {
                    bufUsuario.append(paciente[j]);
                    if (j < paciente.length - 1) {
                        bufUsuario.append(", ");
                    }
                }
                bufUsuario.append(")");
            }

            // One query per period. Period i uses boundaries 2i-2 and 2i-1; for example, period 3
            // reads indexes 4 and 5, days 13 to 18.
            for (int i = 1; i <= QTDE_PERIODOS; i++) {
                whereAux = new StringBuilder();
                String data1 = arraySemanas[2 * i - 2];
                String data2 = arraySemanas[(2 * i - 1)];
                // User filter also keeps postings with no user, so unattributed entries are not
                // dropped by a user selection.
                usuario = this.getSelecionadosFiltro(FILTRO_USUARIO, 0);
                if (usuario != null) {
                    whereAux.append(" (rpg.usr_codigo in (");
                    for (int j = 0; j < usuario.length; j++) {
                        whereAux.append("'").append(usuario[j]).append("'");
                        if (j < usuario.length - 1) {
                            whereAux.append(", ");
                        }
                    }
                    whereAux.append(") OR rpg.usr_codigo IS NULL)");
                }

                // Origin filter applies to the posting-split table (rpl) and is AND-ed with the
                // user filter.
                origem = this.getSelecionadosFiltro(FILTRO_ORIGEM, 0);
                if (origem != null) {
                    if (whereAux.toString().length() > 0) {
                        whereAux.append(" and ");
                    }
                    whereAux.append(" rpl.opc_codigo in (");
                    for (int j = 0; j < origem.length; j++) {
                        whereAux.append("'");
                        whereAux.append(origem[j]);
                        whereAux.append("'");
                        if (j < origem.length - 1) {
                            whereAux.append(", ");
                        }
                    }
                    whereAux.append(")");
                }

                // Outer query lists every account of the branch with branch header data. The inner
                // join sums the period's postings per account and posting type, so accounts
                // without postings still appear with zero values.
                buf = new StringBuilder();
                buf.append("select ");
                buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
                buf.append("		  ,a.plc_reduzido as reduzidoConta ");
                buf.append("      ,a.plc_descricao as descricaoConta ");
                // Cost centers have no type column, so a constant 'X' is selected; it later maps
                // to the cost-center label.
                if (tipoRelatorio == TIPO_PLANOCONTA) {
                    buf.append("      ,a.plc_tipo as tipoConta");
                } else {
                    buf.append("      ,'X' as tipoConta");
                }
                buf.append("      ,a.plc_pai as paiConta");
                buf.append("      ,a.plc_nivel as nivelConta");
                // Nulls from accounts without postings become 0, so the grid and the rollup never
                // see null values.
                buf.append("      ,case when plc_valor is null then ");
                buf.append("	          0 ");
                buf.append("       else ");
                buf.append("            plc_valor ");
                buf.append("       end ");
                buf.append("       as valorConta ");
                buf.append("      ,case when plc_valorcomsinal is null then ");
                buf.append("	          0 ");
                buf.append("       else ");
                buf.append("            plc_valorcomsinal ");
                buf.append("       end as valorContaComSinal ");
                buf.append("  from (select plc.fil_codigo");
                buf.append("		          ,plc.plc_reduzido ");
                buf.append("              ,plc.plc_descricao ");
                buf.append("              ,plc.plc_tipo ");
                buf.append("              ,plc.plc_conta ");
                buf.append("              ,plc.plc_pai ");
                buf.append("              ,plc.plc_nivel ");
                buf.append("              ,plc.plc_operacao ");
                // Signed value: positive when the account operation is 'A', negated otherwise.
                // This feeds the valorComSinal, somatorioComSinal, total and opening-balance
                // figures.
                buf.append("              ,SUM(CASE WHEN plc.plc_operacao = '").append("A").append("' THEN ");
                buf.append("                             res.rpl_valor ");
                buf.append("                        ELSE ");
                buf.append("                             (res.rpl_valor * -1)");
                buf.append("                        END ");
                buf.append("               ) as plc_valorcomsinal ");
                // Unsigned-by-type value. For accounts, receivables (type R) count positive and
                // others negative; for cost centers the posting's own type decides the sign.
                if (tipoRelatorio == TIPO_PLANOCONTA) {
                    buf.append("              ,SUM(case when plc.plc_tipo = '").append("R").append("' then ");
                    buf.append("			                       res.rpl_valor ");
                    buf.append("	                 else ");
                    buf.append("			                       (res.rpl_valor * -1) ");
                    buf.append("                   end ");
                } else {
                    buf.append("              ,SUM(case when res.rpg_tipo = '").append("R").append("' then ");
                    buf.append("			                  res.rpl_valor ");
                    buf.append("		               else ");
                    buf.append("			                  (res.rpl_valor * -1) ");
                    buf.append("		               end ");
                }

                buf.append("               ) as plc_valor ");
                buf.append("          from planoconta plc ");
                buf.append("     left join (select rpl.fil_codigo ");
                buf.append("                      ,rpl.plc_reduzido ");
                buf.append("                      ,rpg.rpg_tipo ");
                buf.append("                      ,SUM(rpl.rpl_valor) as rpl_valor ");
                buf.append("                  from receberpagarplanoconta rpl ");
                buf.append("                  left join receberpagar rpg on (rpl.fil_codigo = rpg.fil_codigo and rpl.rpg_codigo = rpg.rpg_codigo) ");
                buf.append("                 where ");
                // Only postings whose situation is in this fixed set count toward the forecast.
                buf.append("                       rpg.rpg_situacao IN ('").append("A").append("', '").append("Q").append("', '");
                buf.append("V").append("', '").append("T").append("', '").append("S").append("') ");
                buf.append("and" + whereAux + " ");
                buf.append(whereAux.toString().length() > 0 ? " and " : "");
                // Bounds are inclusive on both ends and compared as dates, so a timestamp column
                // such as rpg_datahora is truncated to its day before comparison.
                buf.append("                   cast(rpg.");
                buf.append(CAMPOSDATABANCO[this.getFiltroComboIndice(FILTRO_DATAS)]);
                buf.append(" as date) >= cast('" + data1 + "' as date) ");
                buf.append(" and cast(rpg.");
                buf.append(CAMPOSDATABANCO[this.getFiltroComboIndice(FILTRO_DATAS)]);
                buf.append(" as date) <= cast('" + data2 + "' as date) ");
                if (bufUsuario.length() > 0) {
                    buf.append(" and (").append(bufUsuario.toString()).append(") ");
                }
                buf.append("                 group by rpl.fil_codigo ");
                buf.append("                         ,rpl.plc_reduzido ");
                buf.append("                         ,rpg.rpg_tipo");
                buf.append("               ) as res ");
                buf.append("            on (plc.fil_codigo = res.fil_codigo and plc.plc_reduzido = res.plc_reduzido) ");
                buf.append("         where plc.fil_codigo  ");
                buf.append(filAux + " ");
                buf.append("      group by plc.fil_codigo, plc.plc_reduzido, plc.plc_descricao, plc.plc_tipo, plc_pai, plc_nivel, plc.plc_operacao, plc.plc_conta) a ");
                buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
                // Ordering by the account code keeps row order identical across the five period
                // queries, which the index-based filling of arrayDados depends on.
                buf.append(" order by a.plc_conta ");

                // adapta a consulta para as tabelas de centro de custo
                if (tipoRelatorio == TIPO_CENTROCUSTO) {
                    String aux = buf.toString();
                    aux = aux.replaceAll("plc", "ccu");
                    aux = aux.replaceAll("planoconta", "centrocusto");
                    aux = aux.replaceAll("rpl", "rcc");
                    aux = aux.replaceAll("rpl_valor", "rcc_valor");
                    aux = aux.replaceAll(", ccu.ccu_tipo", " ");
                    aux = aux.replaceAll(",ccu.ccu_tipo", " ");
                    aux = aux.replaceAll("ccu.ccu_tipo", " ");
                    buf.delete(0, buf.length());
                    buf.append(aux);
                }

                rs = Conexao.executeQuery(st, buf);
                //------------------------------------------------------------------
                //preenchendo o arraydados
                //------------------------------------------------------------------
                int j = 0;
                while (rs.next()) {
                    if (arrayDados[j] == null) {
                        arrayDados[j] = new ArrayDados(rs.getInt("reduzidoConta"), rs.getInt("paiConta"), rs.getInt("nivelConta"));
                    }

                    arrayDados[j].valoresPlano[i - 1] = rs.getDouble("valorConta");
                    arrayDados[j].valoresPlanoComSinal[i - 1] = rs.getDouble("valorContaComSinal");
                    j++;
                }
            }

            //------------------------------------------------------------------
            //somando os níveis maiores percorrendo o arrayDados (de trás para frente)
            //------------------------------------------------------------------
            for (int j = maxNivel; j > Integer.parseInt(this.getFiltroCombo(FILTRO_NIVEL).toString()); j--) {
                for (int k = 0; k < arrayDados.length; k++) {
                    for (int l = 0; l < arrayDados[k].valoresPlano.length; l++) {
                        if (arrayDados[k].nivelPlano == j) {
                            if (arrayDados[k].paiPlano != -1) {
                                arrayDados[getIndicePlano(arrayDados, arrayDados[k].paiPlano)].valoresPlano[l] += arrayDados[k].valoresPlano[l];
                                arrayDados[getIndicePlano(arrayDados, arrayDados[k].paiPlano)].valoresPlanoComSinal[l] += arrayDados[k].valoresPlanoComSinal[l];
                            }
                        }
                    }
                }
            }
            //------------------------------------------------------------------
            //somando e preenchendo os outros níveis
            //------------------------------------------------------------------
            int indicePlano;
            // Second pass: from the selected level down to 1, each account's values are added to
            // its parent when the parent exists in the array. For example, a level-3 value of 10
            // under a level-2 parent, with level 2 selected, reaches the parent in the first pass
            // and the grandparent here.
            int nivel = Integer.parseInt(getFiltroCombo(FILTRO_NIVEL).toString());
            for (int j = nivel; j > 0; j--) {
                for (int k = 0; k < arrayDados.length; k++) {
                    for (int l = 0; l < arrayDados[k].valoresPlano.length; l++) {
                        if (arrayDados[k].nivelPlano == j && arrayDados[k].paiPlano != -1) {
                            indicePlano = getIndicePlano(arrayDados, arrayDados[k].paiPlano);
                            if (indicePlano > -1) {
                                arrayDados[indicePlano].valoresPlano[l] += arrayDados[k].valoresPlano[l];
                                arrayDados[indicePlano].valoresPlanoComSinal[l] += arrayDados[k].valoresPlanoComSinal[l];
                            }
                        }
                    }
                }
            }

            // Rewinds the last period's result set, whose rows match arrayDados by position, to
            // build the grid; aux tracks that position even for rows skipped by the level filter.
            rs.beforeFirst();
            ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);
            int aux = -1;
            while (rs.next()) {
                aux += 1;
                // Only accounts at or above the selected level become grid rows, although the
                // deeper ones have already been rolled into them.
                if (rs.getInt("nivelConta") <= Integer.parseInt(this.getFiltroCombo(FILTRO_NIVEL).toString())) {
                    Object o[] = new Object[camposRelatorio.length];
                    for (int i = 0; i < camposRelatorio.length; i++) {
                        // Maps the type code to a section label: R to entries, D to outflows,
                        // anything else (the cost-center 'X') to cost centers.
                        if (camposRelatorio[i].equals("tipoConta")) {
                            if (rs.getString(camposRelatorio[i]).equals("R")) {
                                o[modelo.findColumn(camposRelatorio[i])] = "ENTRADAS";
                            } else if (rs.getString(camposRelatorio[i]).equals("D")) {
                                o[modelo.findColumn(camposRelatorio[i])] = "SAÍDAS";
                            } else {
                                o[modelo.findColumn(camposRelatorio[i])] = "CENTROS DE CUSTO";
                            }
                        } else if (!camposRelatorio[i].equalsIgnoreCase("valorSaldoInicial")) {
                            // Column names carry their period or boundary number as a suffix.
                            // data10 is six characters long, so two digits are read: index 9, the
                            // last day of the month.
                            if (camposRelatorio[i].substring(0, 4).equals("data")) {
                                if (camposRelatorio[i].length() == 5) {
                                    o[modelo.findColumn(camposRelatorio[i])] = arraySemanas[Integer.valueOf(camposRelatorio[i].substring(4, 5)) - 1];
                                } else {
                                    o[modelo.findColumn(camposRelatorio[i])] = arraySemanas[Integer.valueOf(camposRelatorio[i].substring(4, 6)) - 1];
                                }
                            } else if (camposRelatorio[i].length() >= 13 && (camposRelatorio[i].substring(0, 13).equals("valorComSinal"))) {
                                o[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlanoComSinal[Integer.valueOf(camposRelatorio[i].substring(13, 14)) - 1];
                            } else if (camposRelatorio[i].substring(0, 5).equals("valor")) {
                                o[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlano[Integer.valueOf(camposRelatorio[i].substring(5, 6)) - 1];
                            } else if (camposRelatorio[i].length() >= 17 && (camposRelatorio[i].substring(0, 17).equals("somatorioComSinal"))) {
                                if (rs.getInt("nivelConta") == 1) {
                                    o[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlanoComSinal[Integer.valueOf(camposRelatorio[i].substring(17, 18)) - 1];
                                }
                            } else if (camposRelatorio[i].length() <= 7 && (camposRelatorio[i].substring(0, 5).equals("total"))) {
                                String campo = camposRelatorio[i].replace("total", "");
                                if (rs.getInt("nivelConta") == 1) {
                                    o[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlanoComSinal[(Integer.valueOf(campo)) - 1];
                                }
                            } else if (camposRelatorio[i].substring(0, 9).equals("somatorio")) {
                                if (tipoRelatorio == TIPO_PLANOCONTA) {
                                    if (rs.getString("tipoConta").equals("R")) {
                                        o[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlano[Integer.valueOf(camposRelatorio[i].substring(9, 10)) - 1];
                                    } else {
                                        o[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlano[(Integer.parseInt(camposRelatorio[i].substring(9, 10)) - 1)] * (-1);
                                    }
                                } else {
                                    o[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlano[Integer.valueOf(camposRelatorio[i].substring(9, 10)) - 1];
                                }
                            } else {
                                // Remaining columns, such as the branch fields, descricaoConta and
                                // reduzidoConta, are copied straight from the query row.
                                o[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
                            }
                        }
                    }
                    modelo.addLine(o);
                }
            }

            // With rows present, computes one opening balance, then loads the layout and opens the
            // preview; an empty grid only shows a warning.
            if (modelo.getRowCount() > 0) {
                if (buf != null) {
                    buf.delete(0, buf.length());
                } else {
                    buf = new StringBuilder();
                }

                //----------------------------------------------------------------------------
                //Inicio: 'buscando o saldo inicial'
                //----------------------------------------------------------------------------
                buf.append(" select SUM(case when plc.plc_operacao = '").append("A").append("' then ");
                buf.append("                      rpl.rpl_valor ");
                buf.append("            else (");
                buf.append("                      rpl.rpl_valor * (-1) ) ");
                buf.append("            end) as saldoInicial ");
                buf.append("   from receberpagarplanoconta rpl ");
                buf.append("       ,receberpagar rpg ");
                buf.append("       ,planoconta plc ");
                buf.append("  where rpl.fil_codigo = rpg.fil_codigo ");
                buf.append("    and rpl.rpg_codigo = rpg.rpg_codigo ");
                buf.append("    and rpl.fil_codigo = plc.fil_codigo ");
                buf.append("    and rpl.plc_reduzido = plc.plc_reduzido ");
                buf.append("    and rpg.rpg_situacao IN ('").append("A").append("', '").append("Q").append("', '");
                buf.append("V").append("', '").append("T").append("', '").append("S").append("') ");
                // Reuses the user and origin conditions built in the last period iteration; they
                // are identical across iterations since the filters do not change.
                if (whereAux.length() > 0) {
                    buf.append(" and ").append(whereAux);
                }
                buf.append("    and cast(").append(CAMPOSDATABANCO[this.getFiltroComboIndice(FILTRO_DATAS)]).append(" as date ) ");
                buf.append(" < '").append(dataBase).append("' ");
                buf.append("    and rpg.fil_codigo ").append(filAux).append(" ");
                if (bufUsuario.length() > 0) {
                    buf.append(" and (").append(bufUsuario.toString()).append(") ");
                }
                // Same text rewrite as the period queries to point at the cost-center tables.
                if (tipoRelatorio == TIPO_CENTROCUSTO) {
                    String auxBuf = buf.toString();
                    auxBuf = auxBuf.replaceAll("plc", "ccu");
                    auxBuf = auxBuf.replaceAll("planoconta", "centrocusto");
                    auxBuf = auxBuf.replaceAll("rpl", "rcc");
                    auxBuf = auxBuf.replaceAll("rpl_valor", "rcc_valor");
                    auxBuf = auxBuf.replaceAll(", ccu.ccu_tipo", " ");
                    auxBuf = auxBuf.replaceAll(",ccu.ccu_tipo", " ");
                    auxBuf = auxBuf.replaceAll("ccu.ccu_tipo", " ");
                    buf.delete(0, buf.length());
                    buf.append(auxBuf);
                }

                rs = st.executeQuery(buf.toString());
                if (rs.next()) {
                    for (int i = 0; i < modelo.getRowCount(); i++) {
                        // A null sum (no earlier postings) is shown as zero instead of null.
                        modelo.setValueAt((rs.getBigDecimal("saldoInicial") == null ? new BigDecimal(0) : rs.getBigDecimal("saldoInicial")), i, modelo.findColumn("valorSaldoInicial"));
                    }
                } else {
                    for (int i = 0; i < modelo.getRowCount(); i++) {
                        modelo.setValueAt(new BigDecimal(0), i, modelo.findColumn("valorSaldoInicial"));
                    }
                }
                // Fim - saldo inicial

                buf.delete(0, buf.length());
                // The layout is stored in the database under the same access code used for this
                // report kind.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                if (tipoRelatorio == TIPO_PLANOCONTA) {
                    buf.append(getModuloAcesso(TIPO_PLANOCONTA));
                } else {
                    buf.append(getModuloAcesso(TIPO_CENTROCUSTO));
                }

                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    // Preview is embedded in panelCentro. Closing it clears the panel and
                    // re-enables printing, because the print button is not re-enabled on the
                    // success path.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar((float) 1.0);
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    // Filter values sent to the layout. Multi-selections are joined with ", " and
                    // become empty strings when nothing is selected, except the branch, which
                    // falls back to the default branch.
                    Map<String, Object> parametros = new HashMap<>();
                    parametros.put(FILTRO_NIVEL, this.getFiltroCombo(FILTRO_NIVEL));
                    parametros.put(FILTRO_DATAS, this.getFiltroCombo(FILTRO_DATAS));
                    parametros.put(FILTRO_MES, this.getFiltroCombo(FILTRO_MES));
                    parametros.put(FILTRO_ANO, this.getFiltroTexto(FILTRO_ANO));

                    // entidade
                    buf.delete(0, buf.length());
                    if (entidade != null) {
                        for (int i = 0; i < entidade.length; i++) {
                            buf.append(entidade[i]);
                            if (i < entidade.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_ENTIDADE, buf.toString());
                    
                     // paciente
                    buf.delete(0, buf.length());
                    if (paciente != null) {
                        for (int i = 0; i < paciente.length; i++) {
                            buf.append(paciente[i]);
                            if (i < paciente.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_PACIENTE, buf.toString());

                    // convenios
                    buf.delete(0, buf.length());
                    if (convenio != null) {
                        for (int i = 0; i < convenio.length; i++) {
                            buf.append(convenio[i]);
                            if (i < convenio.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_CONVENIO, buf.toString());

                    buf.delete(0, buf.length());
                    if (null != filiais) {
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if (i < filiais.length - 1) {
                                buf.append(", ");
                            }
                        }
                    } else {
                        buf.append(Variaveis.filialPadrao);
                    }
                    parametros.put(FILTRO_FILIAL_CONTA, buf.toString());

                    // filtro de usuário
                    buf.delete(0, buf.length());
                    if (usuario != null) {
                        for (int i = 0; i < usuario.length; i++) {
                            buf.append(usuario[i]);
                            if (i < usuario.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_USUARIO, buf.toString());

                    // origem do plano de conta
                    buf.delete(0, buf.length());
                    if (origem != null) {
                        for (int i = 0; i < origem.length; i++) {
                            buf.append(origem[i]);
                            if (i < origem.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_ORIGEM, buf.toString());

                    gerador.executar(rs.getString("rel_xml"), modelo, parametros);
                    panelCentro.revalidate();
                } else {
                    // Without a stored layout nothing is shown, and printing is re-enabled so the
                    // user can try again.
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
        } catch (Exception ex) {
            // Any query or conversion error is shown to the user and printing is re-enabled; the
            // statement is closed in every case by the finally block.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);

        } finally {
            Conexao.fecharStatement(st);
        }
        // Reached on success and on error alike, but not by the early validation returns.
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Linear search by account code; returns the first matching index or -1 when the code is not
     * loaded.
     */
    private int getIndicePlano(ArrayDados[] arr, int reduzidoPlano) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].reduzidoPlano == reduzidoPlano) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Per-account accumulator holding tree position (code, parent code, level) and one value per
     * period, both plain and signed; -1 marks unset fields.
     */
    class ArrayDados {

        protected int reduzidoPlano = -1;
        protected int paiPlano = -1;
        protected int nivelPlano = -1;
        protected double[] valoresPlano;
        protected double[] valoresPlanoComSinal;

        public ArrayDados(int reduzidoPlano, int paiPlano, int nivelPlano) {
            this.reduzidoPlano = reduzidoPlano;
            this.paiPlano = paiPlano;
            this.nivelPlano = nivelPlano;
            // Arrays sized by QTDE_PERIODOS start at zero, so periods with no matching row keep 0.
            this.valoresPlano = new double[QTDE_PERIODOS];
            this.valoresPlanoComSinal = new double[QTDE_PERIODOS];
        }
    }

    /**
     * Configuration code for the report kind; any value other than the two known kinds falls back
     * to the chart-of-accounts code.
     */
    public long getConfigurarAcesso(int tipoRelatorio) {
        if (tipoRelatorio == TIPO_PLANOCONTA) {
            return Long.parseLong("0850809101");
        }
        if (tipoRelatorio == TIPO_CENTROCUSTO) {
            return Long.parseLong("0850909101");
        }
        return Long.parseLong("0850809101");
    }

    /**
     * Access code for the report kind, also used as the key of the stored layout; unknown kinds
     * fall back to the chart-of-accounts code.
     */
    public static long getModuloAcesso(int tipoRelatorio) {
        if (tipoRelatorio == TIPO_PLANOCONTA) {
            return Long.parseLong("0850809100");
        }
        if (tipoRelatorio == TIPO_CENTROCUSTO) {
            return Long.parseLong("0850909100");
        }
        return Long.parseLong("0850809100");
    }
}

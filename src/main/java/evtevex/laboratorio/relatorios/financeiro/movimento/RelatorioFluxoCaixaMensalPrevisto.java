/*
 * Builds a Swing report form that shows twelve consecutive months of forecast receivable/payable
 * totals, either per plano de contas or per centro de custo depending on the type passed to the
 * constructor. The constructor registers the filters and fills the level combo from the highest
 * hierarchy level found in the database. imprimirPressionado validates the filters and runs one
 * query per month, keeping each account's values in ArrayDados slots. It then adds child values
 * into their parents, builds a grid row for each account at or above the chosen level, and adds an
 * opening balance. Finally it loads the report layout XML and hands the grid and filter values to
 * Gerador. Centro de custo mode reuses the plano de contas SQL by rewriting table and column names
 * in the text.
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
import java.util.HashMap;
import java.util.Map;
import javax.swing.JOptionPane;

/**
 * The form registers itself as the listener of its own print action, so imprimirPressionado runs
 * when the user asks for the report.
 */
public class RelatorioFluxoCaixaMensalPrevisto extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * These keys identify each filter widget. They are also used as the parameter names in the map
     * handed to Gerador, so renaming one changes what the report layout receives.
     */
    private static final String FILTRO_FILIAL_CONTA = "filtroFilialConta";
    private static final String FILTRO_USUARIO = "filtroUsuario";
    private static final String FILTRO_MES_INICIAL = "filtroMesInicial";
    private static final String FILTRO_ANO_INICIAL = "filtroAnoInicial";
    private static final String FILTRO_NIVEL = "filtroNivel";
    private static final String FILTRO_DATAS = "filtroDatas";
    private static final String FILTRO_ORIGEM = "filtroOrigem";
    private static final String FILTRO_CONVENIO = "filtroConvenio";
    private static final String FILTRO_ENTIDADE = "filtroEntidade";
    private static final String FILTRO_PACIENTE = "filtroPaciente";
    /**
     * The month combo's selected index plus one gives the month number used to build the base
     * date.
     */
    private final String[] MESES = ConstantesGerais.MESES_ANO;
    /**
     * These are the grid model columns and the configurator fields. imprimirPressionado fills the
     * numbered groups by parsing each name's prefix and numeric suffix, so a new name must follow
     * the same prefix-plus-number pattern or reach the generic rs.getObject branch. Values are
     * placed through findColumn, so the order of the names does not matter.
     */
    private static final String[] camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
            new String[]{"descricaoConta",
                "reduzidoConta",
                "tipoConta",
                "mes1",
                "mes2",
                "mes3",
                "mes4",
                "mes5",
                "mes6",
                "mes7",
                "mes8",
                "mes9",
                "mes10",
                "mes11",
                "mes12",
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
                "data11",
                "data12",
                "somatorio1",
                "somatorio2",
                "somatorio3",
                "somatorio4",
                "somatorio5",
                "somatorio6",
                "somatorio7",
                "somatorio8",
                "somatorio9",
                "somatorio10",
                "somatorio11",
                "somatorio12",
                "mesComSinal1",
                "mesComSinal2",
                "mesComSinal3",
                "mesComSinal4",
                "mesComSinal5",
                "mesComSinal6",
                "mesComSinal7",
                "mesComSinal8",
                "mesComSinal9",
                "mesComSinal10",
                "mesComSinal11",
                "mesComSinal12",
                "somatorioComSinal1",
                "somatorioComSinal2",
                "somatorioComSinal3",
                "somatorioComSinal4",
                "somatorioComSinal5",
                "somatorioComSinal6",
                "somatorioComSinal7",
                "somatorioComSinal8",
                "somatorioComSinal9",
                "somatorioComSinal10",
                "somatorioComSinal11",
                "somatorioComSinal12",
                "valorSaldoInicial",
                "totalMesComSinal1",
                "totalMesComSinal2",
                "totalMesComSinal3",
                "totalMesComSinal4",
                "totalMesComSinal5",
                "totalMesComSinal6",
                "totalMesComSinal7",
                "totalMesComSinal8",
                "totalMesComSinal9",
                "totalMesComSinal10",
                "totalMesComSinal11",
                "totalMesComSinal12"
            });
    /**
     * CAMPOSDATA and CAMPOSDATABANCO are parallel by index. The "Campo Data" combo index picks the
     * receberpagar column, so index 1 ("Competência") filters on rpg_competencia. The two arrays
     * must stay the same length and order.
     */
    private final String[] CAMPOSDATA = {"Vencimento", "Competência", "Emissão", "Processamento"};
    private final String[] CAMPOSDATABANCO = {"rpg_vencimento", "rpg_competencia", "rpg_datahora", "rpg_dataprocessamento"};
    /**
     * The chosen type controls the header texts, the SQL rewrite, the sign rules and the access
     * codes.
     */
    public final static int TIPO_PLANOCONTA = 0;
    public final static int TIPO_CENTROCUSTO = 1;
    private int tipoRelatorio = TIPO_PLANOCONTA;
    /**
     * Sets the length of every ArrayDados value array and the number of month queries. The
     * month-date query and arrayMeses are fixed at twelve, so this must stay 12.
     */
    private int QTDE_PERIODOS = 12;
    /**
     * Set in the constructor when the highest level is zero, meaning no accounts exist.
     * imprimirPressionado checks it first and refuses to run.
     */
    private boolean naoHaPlanosCentros = false;

    /**
     * Creates a new instance of RelatorioFluxoCaixaMensalPrevisto
     */
    public RelatorioFluxoCaixaMensalPrevisto(int tipoRelatorio) {
        // Stored before anything else, because the header, the level query and the access codes
        // below all branch on it.
        this.tipoRelatorio = tipoRelatorio;

        // Any other value gets the centro de custo texts.
        if (tipoRelatorio == TIPO_PLANOCONTA) {
            montaBarraDescricao("<html>Relatório de fluxo de caixa previsto mensal por <br>plano de contas</html>",
                    "Acumulado das previsões de recebimento/pagamento nas contas por mês",
                    "relatorios/rel_fluxo_caixa_previsto_mensal_plano.jpg");
        } else {
            montaBarraDescricao("<html>Relatório de fluxo de caixa previsto mensal por <br>centro de custo</html>",
                    "Acumulado das previsões de recebimento/pagamento nos centros de custo por mês",
                    "relatorios/rel_financeiro_movimento_centro_custo_fluxo_caixa_previsto_mensal_centro_custo.jpg");
        }

        adicionaRelatorioListener(this);
        adicionaItemFiltro(FILTRO_FILIAL_CONTA, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ", 1, new String[]{"usr_codigo", "usr_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0});
        // The Origem, Convênio, Entidade and Paciente lookups are restricted to
        // Variaveis.filialPadrao, independent of the filial later chosen in the Filial filter.
        adicionaItemFiltro(FILTRO_ORIGEM, "Origem", "origemplanocusto", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"opc_codigo", "opc_descricao", "opc_padrao"}, new String[]{"Código", "Descrição", "Padrão"}, new int[]{70, 0, 50});
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Nome Fantasia"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_ENTIDADE, "Entidade", "entidade", "fil_codigo = " + Variaveis.filialPadrao + " and ent_inativo = false", 1, new String[]{"ent_codigo", "ent_razaosocial"}, new String[]{"Código", "Razão Social"}, new int[]{70, 0});
        adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2, new String[]{"pac_codigo", "pac_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0}, false, new int[]{70, 0});

        try {
            String selectNivel = "";
            if (tipoRelatorio == TIPO_PLANOCONTA) {
                selectNivel = "select max(plc_nivel) as qtde from planoconta ";
            } else {
                selectNivel = "select max(ccu_nivel) as qtde from centrocusto ";
            }

            // This maximum level is read across all filiais, unlike the per-filial maxNivel in
            // imprimirPressionado. For a maximum of 3, arrayNiveis becomes {1, 2, 3} and the
            // default index 2 preselects level 3, the deepest one. A null maximum reads as 0
            // through getInt, which gives an empty array and sets naoHaPlanosCentros.
            ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), selectNivel);
            if (rs.next()) {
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
            // On failure the error is shown and the form keeps being built without the level
            // combo.
            ErrorLogger.mostraMensagem(this, "Não foi possível identificar os níveis. " + ex.getMessage(), ex.getStackTrace());
        }

        // Both combos start at index 0, which means Vencimento as the date field and the first
        // entry of MESES as the starting month.
        adicionaFiltroCombo(FILTRO_DATAS, "Campo Data", CAMPOSDATA, 0);
        adicionaFiltroCombo(FILTRO_MES_INICIAL, "Mês Inicial", MESES, 0);
        adicionaFiltroNumero(FILTRO_ANO_INICIAL, "Ano Inicial", 4);

        // Access and configuration codes are picked from the report type through the two lookup
        // methods at the end of the class.
        setModuloConfigurar(getConfigurarAcesso(this.tipoRelatorio));
        setModuloAcesso(getModuloAcesso(this.tipoRelatorio));
        setCamposConfigurador(camposRelatorio);
    }

    @Override
    public void imprimirPressionado() {
        // One Statement serves every query in this method and is closed in the finally block.
        // Under JDBC, each new execution on it closes the previous ResultSet, so rs always refers
        // to the latest query.
        Statement st = Conexao.getStatement();
        String origem[] = null;
        StringBuilder whereAux = new StringBuilder();

        // Each validation exit re-enables the print button before returning, so the user can
        // correct the filters and try again.
        if (naoHaPlanosCentros) {
            Funcoes.mensagem(this, "Não há " + (tipoRelatorio == TIPO_PLANOCONTA ? "planos de contas" : "centros de custo") + " cadastrados.", JOptionPane.WARNING_MESSAGE);
            habilitaBotaoImprimir(true);
            return;
        }

        String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL_CONTA, 0);
        String filAux = "";

        // At most one filial may be chosen. A null or empty selection later falls back to
        // Variaveis.filialPadrao.
        if (filiais != null && filiais.length > 1) {
            Funcoes.mensagem(this, "Apenas uma filial deve ser selecionada para o relatório. ", JOptionPane.WARNING_MESSAGE);
            habilitaBotaoImprimir(true);
            return;
        }

        if (getFiltroNumero(FILTRO_ANO_INICIAL).equals("")) {
            Funcoes.mensagem(this, "Insira um ano inicial para o relatório. ", JOptionPane.WARNING_MESSAGE);
            habilitaBotaoImprimir(true);
            return;
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            // Builds a day/month/year text from the combo index and the typed year. For example,
            // index 2 with year Y gives "01/3/Y". This text becomes the first month of the range
            // and the upper bound of the opening balance.
            String dataBase = "01/" + (getFiltroComboIndice(FILTRO_MES_INICIAL) + 1) + "/" + getFiltroNumero(FILTRO_ANO_INICIAL).toString();
            String selectData = "";
            // The database truncates the base date to its month start and adds 0 through 11
            // months. This returns twelve consecutive month starts, which are read into arrayMeses
            // as strings. If no row comes back, the slots stay null.
            selectData += "select  date_trunc('month', to_timestamp('" + dataBase + "', 'DD/MM/YYYY')) as mes1 ";
            selectData += "       ,date_trunc('month', to_timestamp('" + dataBase + "', 'DD/MM/YYYY')) + interval '1 month' as mes2 ";
            selectData += "       ,date_trunc('month', to_timestamp('" + dataBase + "', 'DD/MM/YYYY')) + interval '2 month' as mes3 ";
            selectData += "       ,date_trunc('month', to_timestamp('" + dataBase + "', 'DD/MM/YYYY')) + interval '3 month' as mes4 ";
            selectData += "       ,date_trunc('month', to_timestamp('" + dataBase + "', 'DD/MM/YYYY')) + interval '4 month' as mes5 ";
            selectData += "       ,date_trunc('month', to_timestamp('" + dataBase + "', 'DD/MM/YYYY')) + interval '5 month' as mes6 ";
            selectData += "       ,date_trunc('month', to_timestamp('" + dataBase + "', 'DD/MM/YYYY')) + interval '6 month' as mes7 ";
            selectData += "       ,date_trunc('month', to_timestamp('" + dataBase + "', 'DD/MM/YYYY')) + interval '7 month' as mes8 ";
            selectData += "       ,date_trunc('month', to_timestamp('" + dataBase + "', 'DD/MM/YYYY')) + interval '8 month' as mes9 ";
            selectData += "       ,date_trunc('month', to_timestamp('" + dataBase + "', 'DD/MM/YYYY')) + interval '9 month' as mes10 ";
            selectData += "       ,date_trunc('month', to_timestamp('" + dataBase + "', 'DD/MM/YYYY')) + interval '10 month' as mes11 ";
            selectData += "       ,date_trunc('month', to_timestamp('" + dataBase + "', 'DD/MM/YYYY')) + interval '11 month' as mes12 ";

            ResultSet rs = Conexao.executeQuery(st, selectData);
            String arrayMeses[] = new String[12];
            if (rs.next()) {
                for (int j = 1; j <= arrayMeses.length; j++) {
                    arrayMeses[j - 1] = rs.getString("mes" + j);
                }
            }

            // filAux is a SQL fragment written right after a fil_codigo column. It becomes " in
            // (code)" for a chosen filial, or " = " plus the default filial otherwise. Because of
            // the earlier check, the list holds at most one code.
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

            //Verifica a quantidade de registros que irá conter o array 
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

            selectAux = "";

            // maxNivel is the deepest level for the selected filial only. It drives the first
            // roll-up loop below.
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

            StringBuilder buf = null;
            String[] usuario = null;
            ArrayDados[] arrayDados = new ArrayDados[qtdePlanos];
            StringBuilder bufUsuario = new StringBuilder();
            // Convênio, Entidade and Paciente conditions are joined with OR, so a record matching
            // any of the selected items passes. Entidade codes are quoted; convênio and paciente
            // codes are written bare.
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

            if (whereAux.toString().length() > 0 && bufUsuario.length() > 0) {
                whereAux.append(" and ").append(bufUsuario.toString());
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

            // Runs one query per month. whereAux is rebuilt every iteration from the same Usuário
            // and Origem selections, and the value from the last iteration is reused later by the
            // opening-balance query.
            for (int i = 0; i < QTDE_PERIODOS; i++) {
                whereAux = new StringBuilder();
                String data1 = arrayMeses[i];

                usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
                if (usuario != null) {
                    // Records with no user at all also pass the user filter, alongside those of
                    // the selected users.
                    whereAux.append(" (rpg.usr_codigo in (");
                    for (int j = 0; j < usuario.length; j++) {
                        whereAux.append("'").append(usuario[j]).append("'");
                        if (j < usuario.length - 1) {
                            whereAux.append(", ");
                        }
                    }
                    whereAux.append(") OR rpg.usr_codigo IS NULL) ");
                }

                origem = getSelecionadosFiltro(FILTRO_ORIGEM, 0);
                if (origem != null) {
                    if (whereAux.toString().length() > 0) {
                        whereAux.append(" and ");
                    }
                    // This refers to the rpl alias, which the centro de custo rewrite below turns
                    // into rcc.
                    whereAux.append(" rpl.opc_codigo in (");
                    for (int j = 0; j < origem.length; j++) {
                        whereAux.append("'").append(origem[j]).append("'");
                        if (j < origem.length - 1) {
                            whereAux.append(", ");
                        }
                    }
                    whereAux.append(")");
                }

                buf = new StringBuilder();
                // The query has three layers. The innermost (res) sums rpl_valor per filial,
                // reduced account and record type for qualifying records in the month. The middle
                // one left-joins every account of the filial to those sums and derives the two
                // signed totals. The outer one attaches the filial, cidade and bairro columns.
                // Accounts with no movement still appear, with 0 from the case expressions.
                buf.append("select ");
                buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

                buf.append("\t\t  ,a.plc_reduzido as reduzidoConta ");
                buf.append("      ,a.plc_descricao as descricaoConta ");

                if (tipoRelatorio == TIPO_PLANOCONTA) {
                    buf.append("      ,a.plc_tipo as tipoConta");
                } else {
                    // Centro de custo has no type column, so a literal 'X' is returned. The grid
                    // pass later maps it to "CENTROS DE CUSTO".
                    buf.append("      ,'X' as tipoConta");
                }
                buf.append("      ,a.plc_pai as paiConta");
                buf.append("      ,a.plc_nivel as nivelConta");
                buf.append("      ,case when plc_valor is null then ");
                buf.append("\t          0 ");
                buf.append("       else ");
                buf.append("            plc_valor ");
                buf.append("       end ");
                buf.append("       as valorConta ");
                buf.append("      ,case when plc_valorcomsinal is null then ");
                buf.append("\t          0 ");
                buf.append("       else ");
                buf.append("            plc_valorcomsinal ");
                buf.append("       end as valorContaComSinal ");
                buf.append("  from (select plc.fil_codigo");
                buf.append("\t\t          ,plc.plc_reduzido ");
                buf.append("              ,plc.plc_descricao ");
                buf.append("              ,plc.plc_tipo ");
                buf.append("              ,plc.plc_conta ");
                buf.append("              ,plc.plc_pai ");
                buf.append("              ,plc.plc_nivel ");
                buf.append("              ,plc.plc_operacao ");
                // The value with sign follows the account's operation. With res sums of 100 and 40
                // for one account, operation 'A' gives 140, and any other operation gives -140.
                buf.append("              ,SUM(CASE WHEN plc.plc_operacao = '" + "A" + "' THEN ");
                buf.append("                             res.rpl_valor ");
                buf.append("                        ELSE ");
                buf.append("                             (res.rpl_valor * -1)");
                buf.append("                        END ");
                buf.append("               ) as plc_valorcomsinal ");

                // The plain value follows the account type 'R' in plano mode, but the record type
                // rpg_tipo in centro de custo mode. For example, a centro de custo with 300 of 'R'
                // records and 120 of other records gets 300 - 120 = 180.
                if (tipoRelatorio == TIPO_PLANOCONTA) {
                    buf.append("              ,SUM(case when plc.plc_tipo = '" + "R" + "' then ");
                    buf.append("\t\t\t                       res.rpl_valor ");
                    buf.append("\t                 else ");
                    buf.append("\t\t\t                       (res.rpl_valor * -1) ");
                    buf.append("                   end ");
                } else {
                    buf.append("              ,SUM(case when res.rpg_tipo = '" + "R" + "' then ");
                    buf.append("\t\t\t                  res.rpl_valor ");
                    buf.append("\t\t               else ");
                    buf.append("\t\t\t                  (res.rpl_valor * -1) ");
                    buf.append("\t\t               end ");
                }
                buf.append("               ) as plc_valor ");
                buf.append("          from planoconta plc ");
                buf.append("     left join (select rpl.fil_codigo ");
                buf.append("                      ,rpl.plc_reduzido ");
                buf.append("                      ,rpg.rpg_tipo ");
                buf.append("                      ,SUM(rpl.rpl_valor) as rpl_valor ");
                buf.append("                  from receberpagarplanoconta rpl ");
                buf.append("                  left join receberpagar rpg on (rpl.fil_codigo = rpg.fil_codigo and rpl.rpg_codigo = rpg.rpg_codigo)");

                buf.append("                 where ");
                // Only records in these five situations count, both here and in the opening
                // balance.
                buf.append("                       rpg.rpg_situacao IN ('").append("A").append("', '").append("Q").append("', '");
                buf.append("V").append("', '").append("T").append("', '").append("S").append("') ");

                // When whereAux is empty, this " and " joins the situation list directly to the
                // date condition. When it is not empty, the following conditional " and " joins
                // the filter to the date condition.
                buf.append(" and " + whereAux + " ");
                buf.append(whereAux.toString().length() > 0 ? " and " : "");
                // The combo picks the date column. The range covers the month's first day through
                // the day before the next month starts, with both sides cast to date so time parts
                // are ignored.
                buf.append("                  cast(rpg.").append(CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_DATAS)]).append(" as date) >= cast('" + data1 + "' as date) ");
                buf.append(" and cast(rpg.").append(CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_DATAS)]).append(" as date) <= (cast('" + data1 + "' as date) + interval '1 month' - interval '1 day') ");
                if (bufUsuario.length() > 0) {
                    buf.append(" and (").append(bufUsuario.toString()).append(") ");
                }

                buf.append("                 group by rpl.fil_codigo ");
                buf.append("                         ,rpl.plc_reduzido ");
                buf.append("                         ,rpg.rpg_tipo ");
                buf.append("               ) as res ");
                buf.append("            on (plc.fil_codigo = res.fil_codigo and plc.plc_reduzido = res.plc_reduzido) ");
                buf.append("         where plc.fil_codigo  ");
                buf.append(filAux + " ");

                // Grouping by the account columns yields one row per account. This keeps the row
                // count equal to the account count used to size arrayDados.
                buf.append("      group by plc.fil_codigo, plc.plc_reduzido, plc.plc_descricao, plc.plc_conta, plc.plc_tipo, plc_pai, plc_nivel, plc_operacao, plc_conta) a ");

                buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo " + "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo " + "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
                // Ordering by plc_conta fixes the row order shared by all twelve month queries and
                // by the grid pass that reuses the last one.
                buf.append(" order by a.plc_conta ");

                // replaceAll works on every occurrence in the text, so every "plc" becomes "ccu"
                // (including aliases like plc_valor), planoconta tables become centrocusto, and
                // "rpl" becomes "rcc". The ccu_tipo removals match text produced by the first
                // replacement, so they must run after it. They strip the type column from the
                // select and group by lists.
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

                // Row position j indexes arrayDados. The first month creates each entry from
                // reduzido, pai and nivel, and every month writes its own slot i in both value
                // arrays.
                rs = Conexao.executeQuery(st, buf);
                if (rs.next()) {
                    int j = 0;
                    do {
                        if (arrayDados[j] == null) {
                            arrayDados[j] = new ArrayDados(rs.getInt("reduzidoConta"), rs.getInt("paiConta"), rs.getInt("nivelConta"));
                        }

                        arrayDados[j].valoresPlano[i] = rs.getDouble("valorConta");
                        arrayDados[j].valoresPlanoComSinal[i] = rs.getDouble("valorContaComSinal");

                        j++;
                    } while (rs.next());
                }
            }

            // coloca o valor dos filhos nos pai
            for (int j = maxNivel; j > Integer.parseInt(getFiltroCombo(FILTRO_NIVEL).toString()); j--) {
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

            // Continues the cascade from the selected level up to level 1, skipping parents that
            // getIndicePlano cannot find. Together with the previous loop, each account ends with
            // its own value plus those of all its descendants.
            int indicePlano;
            int nivel = Integer.parseInt(getFiltroCombo(FILTRO_NIVEL).toString());
            for (int j = nivel; j > 0; j--) {
                for (int k = 0; k < arrayDados.length; k++) {
                    for (int l = 0; l < arrayDados[k].valoresPlano.length; l++) {
                        if (arrayDados[k].nivelPlano == j) {
                            if (arrayDados[k].paiPlano != -1) {
                                indicePlano = getIndicePlano(arrayDados, arrayDados[k].paiPlano);
                                if (indicePlano > -1) {
                                    arrayDados[indicePlano].valoresPlano[l] += arrayDados[k].valoresPlano[l];
                                    arrayDados[indicePlano].valoresPlanoComSinal[l] += arrayDados[k].valoresPlanoComSinal[l];
                                }
                            }
                        }
                    }
                }
            }

            // Rewinds the last month's result set. Its rows are in the same order as arrayDados,
            // so aux, which is incremented for every row including skipped deeper ones, stays
            // aligned with the account index.
            rs.beforeFirst();
            ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);
            int aux = -1;
            while (rs.next()) {
                aux++;

                // Accounts deeper than the selected level are summed into their parents but get no
                // line of their own.
                if (rs.getInt("nivelConta") <= Integer.parseInt(getFiltroCombo(FILTRO_NIVEL).toString())) {
                    Object[] o = new Object[camposRelatorio.length];
                    for (int i = 0; i < camposRelatorio.length; i++) {
                        // 'R' maps to ENTRADAS and 'D' maps to SAÍDAS. Anything else, including
                        // the centro de custo 'X', becomes CENTROS DE CUSTO.
                        if (camposRelatorio[i].equals("tipoConta")) {
                            if (rs.getString(camposRelatorio[i]).equals("R")) {
                                o[modelo.findColumn(camposRelatorio[i])] = "ENTRADAS";
                            } else if (rs.getString(camposRelatorio[i]).equals("D")) {
                                o[modelo.findColumn(camposRelatorio[i])] = "SAÍDAS";
                            } else {
                                o[modelo.findColumn(camposRelatorio[i])] = "CENTROS DE CUSTO";
                            }
                        } else if (camposRelatorio[i].equalsIgnoreCase("valorSaldoInicial")) {
                        } else {
                            // The numeric suffix picks the month. data3 (length 5) reads one digit
                            // and maps to arrayMeses[2]; data10 reads two digits and maps to
                            // arrayMeses[9].
                            if (camposRelatorio[i].length() >= 4 && camposRelatorio[i].substring(0, 4).equals("data")) {
                                if (camposRelatorio[i].length() == 5) {                                                              //controle data1,data2...
                                    o[modelo.findColumn(camposRelatorio[i])] = arrayMeses[Integer.valueOf(camposRelatorio[i].substring(4, 5)) - 1];
                                } else {                                                                                        //controle data10,data11..
                                    o[modelo.findColumn(camposRelatorio[i])] = arrayMeses[Integer.valueOf(camposRelatorio[i].substring(4, 6)) - 1];
                                }
                            } else if (camposRelatorio[i].length() >= 11 && camposRelatorio[i].substring(0, 11).equals("mesComSinal")) {
                                if (camposRelatorio[i].length() == 12) {
                                    o[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlanoComSinal[Integer.valueOf(camposRelatorio[i].substring(11, 12)) - 1];
                                } else {
                                    o[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlanoComSinal[Integer.valueOf(camposRelatorio[i].substring(11, 13)) - 1];
                                }
                            } // Mês
                            else if (camposRelatorio[i].length() >= 3 && camposRelatorio[i].substring(0, 3).equals("mes")) {
                                if (camposRelatorio[i].length() == 4) {                                     //controle mes1,mes2...
                                    // mes3 maps to valoresPlano[2], the accumulated plain value
                                    // for the third month.
                                    o[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlano[Integer.valueOf(camposRelatorio[i].substring(3, 4)) - 1];
                                } else {                                                                    //controle mes10,mes11..
                                    o[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlano[Integer.valueOf(camposRelatorio[i].substring(3, 5)) - 1];
                                }
                            } // Total mes com sinal
                            else if (camposRelatorio[i].length() >= 16 && camposRelatorio[i].substring(0, 16).equals("totalMesComSinal")) {
                                String campo = camposRelatorio[i].replaceAll("totalMesComSinal", "");
                                if (rs.getInt("nivelConta") == 1) {
                                    o[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlanoComSinal[Integer.valueOf(campo) - 1];
                                }
                            } // Somatório com sinal
                            else if (camposRelatorio[i].length() >= 17 && camposRelatorio[i].substring(0, 17).equals("somatorioComSinal")) {
                                if (rs.getInt("nivelConta") == 1) {
                                    String auxSoma = "";
                                    if (camposRelatorio[i].length() == 18) {
                                        auxSoma = camposRelatorio[i].substring(17, 18);
                                    } else {
                                        auxSoma = camposRelatorio[i].substring(17, 19);
                                    }
                                    o[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlanoComSinal[Integer.valueOf(auxSoma) - 1];
                                }
                            } // Somatório
                            else if (camposRelatorio[i].length() >= 9 && camposRelatorio[i].substring(0, 9).equals("somatorio")) {
                                String auxSoma = "";
                                if (camposRelatorio[i].length() == 10) {
                                    auxSoma = camposRelatorio[i].substring(9, 10);
                                } else {
                                    auxSoma = camposRelatorio[i].substring(9, 11);
                                }

                                if (tipoRelatorio == TIPO_PLANOCONTA) {
                                    if (rs.getString("tipoConta").equals("R")) {
                                        o[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlano[Integer.valueOf(auxSoma) - 1];
                                    } else {
                                        o[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlano[Integer.parseInt(auxSoma) - 1] * -1.0f;
                                    }
                                } else {
                                    o[modelo.findColumn(camposRelatorio[i])] = arrayDados[aux].valoresPlano[Integer.valueOf(auxSoma) - 1];
                                }
                            } else {
                                // The remaining fields (filial data, descricaoConta,
                                // reduzidoConta) are read by name from the current row, so each
                                // needs a matching alias in the month query.
                                o[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
                            }
                        }
                    }

                    modelo.addLine(o);
                }
            }

            // The opening balance, layout lookup and preview run only when at least one row passed
            // the level filter.
            if (modelo.getRowCount() > 0) {
                if (buf != null) {
                    buf.delete(0, buf.length());
                } else {
                    buf = new StringBuilder();
                }
                // The opening balance sums every qualifying record dated before the base date,
                // signed by the account operation ('A' adds, anything else subtracts). It uses the
                // last month's usuário/origem filter plus the same convênio/entidade/paciente
                // conditions. The date column is written without the rpg prefix.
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

                if (whereAux.length() > 0) {
                    buf.append(" and ").append(whereAux);
                }
                buf.append("    and ").append(CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_DATAS)]);
                buf.append(" < '").append(Funcoes.formataData("yyyy-MM-dd", dataBase)).append("' ");
                buf.append("    and rpg.fil_codigo ").append(filAux).append(" ");
                if (bufUsuario.length() > 0) {
                    buf.append(" and (").append(bufUsuario.toString()).append(") ");
                }

                // Applies the same text rewrite as the month queries so the balance reads centro
                // de custo tables in that mode.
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
                // The aggregate has no group by and yields one row. Its single value is copied
                // into the valorSaldoInicial column of every grid line.
                if (rs.next()) {
                    for (int i = 0; i < modelo.getRowCount(); i++) {
                        modelo.setValueAt(rs.getBigDecimal("saldoInicial"), i, modelo.findColumn("valorSaldoInicial"));
                    }
                } else {
                    for (int i = 0; i < modelo.getRowCount(); i++) {
                        modelo.setValueAt(rs.getBigDecimal("saldoInicial") == null ? new BigDecimal(0) : rs.getBigDecimal("saldoInicial"), i, modelo.findColumn("valorSaldoInicial"));
                    }
                }

                buf.delete(0, buf.length());
                // The layout XML is keyed by the same access code that was set as the access
                // module for this report type.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");

                if (tipoRelatorio == TIPO_PLANOCONTA) {
                    buf.append(getModuloAcesso(TIPO_PLANOCONTA));
                } else {
                    buf.append(getModuloAcesso(TIPO_CENTROCUSTO));
                }

                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    // Shows a preview inside panelCentro. Closing the preview clears the panel and
                    // re-enables the print button.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(1.0f);
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    // The report receives the filter choices as plain strings, with lists joined
                    // by ", ".
                    Map<String, Object> var = new HashMap<String, Object>();
                    var.put(FILTRO_NIVEL, getFiltroCombo(FILTRO_NIVEL));
                    var.put(FILTRO_DATAS, getFiltroCombo(FILTRO_DATAS));
                    var.put(FILTRO_MES_INICIAL, getFiltroCombo(FILTRO_MES_INICIAL));
                    var.put(FILTRO_ANO_INICIAL, getFiltroTexto(FILTRO_ANO_INICIAL));

                    buf.delete(0, buf.length());
                    if (entidade != null) {
                        for (int i = 0; i < entidade.length; i++) {
                            buf.append(entidade[i]);
                            if (i < entidade.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_ENTIDADE, buf.toString());

                    buf.delete(0, buf.length());
                    if (paciente != null) {
                        for (int i = 0; i < paciente.length; i++) {
                            buf.append(paciente[i]);
                            if (i < paciente.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_PACIENTE, buf.toString());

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

                    // A null filial selection sends the default filial code. An empty array sends
                    // an empty string.
                    buf.delete(0, buf.length());
                    if (filiais != null) {
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if (i < filiais.length - 1) {
                                buf.append(", ");
                            }
                        }
                    } else {
                        buf.append(Variaveis.filialPadrao);
                    }
                    var.put(FILTRO_FILIAL_CONTA, buf.toString());

                    buf.delete(0, buf.length());
                    if (usuario != null) {
                        for (int i = 0; i < usuario.length; i++) {
                            buf.append(usuario[i]);
                            if (i < usuario.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_USUARIO, buf.toString());

                    buf.delete(0, buf.length());
                    if (origem != null) {
                        for (int i = 0; i < origem.length; i++) {
                            buf.append(origem[i]);
                            if (i < origem.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_ORIGEM, buf.toString());

                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    panelCentro.revalidate();
                } else {
                    // When no layout is stored for the code, the button is re-enabled without any
                    // message.
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
                habilitaBotaoImprimir(true);
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        } finally {
            Conexao.fecharStatement(st);
        }
        // Runs after the finally block on success and error alike. The early validation returns
        // leave before the wait cursor is set.
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Linear search by reduced code that returns the first matching index, or -1 when none
     * matches. The roll-up loops call it for every account, level and month.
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
     * Holds one account's hierarchy keys and its twelve monthly totals. It is an inner class, so
     * the constructor reads QTDE_PERIODOS from the enclosing form.
     */
    class ArrayDados {

        protected int reduzidoPlano = -1;
        protected int paiPlano = -1;
        protected int nivelPlano = -1;
        /**
         * The empty defaults are replaced in the constructor. Elements stay null until the month
         * loop assigns them.
         */
        protected Double[] valoresPlano = new Double[0];
        protected Double[] valoresPlanoComSinal = new Double[0];

        public ArrayDados(int reduzidoPlano, int paiPlano, int nivelPlano) {
            this.reduzidoPlano = reduzidoPlano;
            this.paiPlano = paiPlano;
            this.nivelPlano = nivelPlano;
            this.valoresPlano = new Double[QTDE_PERIODOS];
            this.valoresPlanoComSinal = new Double[QTDE_PERIODOS];
        }
    }

    /**
     * Static, because the constructor and the layout lookup both call it. Any type other than
     * TIPO_CENTROCUSTO gets the plano de contas code.
     */
    public static long getModuloAcesso(int tipoRelatorio) {
        if (tipoRelatorio == TIPO_PLANOCONTA) {
            return Long.parseLong("0850810100");
        } else if (tipoRelatorio == TIPO_CENTROCUSTO) {
            return Long.parseLong("0850910100");
        } else {
            return Long.parseLong("0850810100");
        }
    }

    /**
     * Returns the configuration code, with the same fallback to the plano de contas value for
     * unknown types.
     */
    public long getConfigurarAcesso(int tipoRelatorio) {
        if (tipoRelatorio == TIPO_PLANOCONTA) {
            return Long.parseLong("0850810101");
        } else if (tipoRelatorio == TIPO_CENTROCUSTO) {
            return Long.parseLong("0850910101");
        } else {
            return Long.parseLong("0850810101");
        }
    }
}

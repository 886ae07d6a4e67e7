/*
 * Builds and prints a report of totals per chart-of-accounts plan in one of two modes: cash
 * entries (lanctocaixa) or receivables/payables (receberpagar). The constructor argument chooses
 * the mode. The constructor registers the filter widgets and adds the form as its own print
 * listener. imprimirPressionado turns the filter values into SQL fragments and runs one grouped
 * query over planoconta, left-joined to the movement rows. It then rolls each plan's total up into
 * its ancestors through the inner arrayValoresPlanoConta buffer. The rows go into a
 * ModeloGridTable with grand totals, first-level ancestor data and, in cash mode, opening and
 * closing balances, and are handed to Gerador with the layout read from relatoriosistema. Helper
 * methods follow plc_pai links in the database to widen the plan filter upward and downward and to
 * find each plan's top ancestor.
 */
package evtevex.laboratorio.relatorios.financeiro.movimento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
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
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

public class RelatorioAcumuladoReceberPagarPlanoConta extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Combo labels for the plan-type filter. Index 0 means no filter, and imprimirPressionado maps
     * a label back to a letter by comparing it with indexes 1 and 2, so the order must match the R
     * and D letters used there.
     */
    private final String[] tipoPlanoConta = {"Todos",
        Tipos.tipoPlanoContas("R"),
        Tipos.tipoPlanoContas("D")};

    /**
     * Keys for the filter widgets. The same strings are reused as parameter names in the map
     * passed to Gerador, so renaming one also renames the report parameter.
     */
    private final String FILTRO_PLANO_CONTA = "filtroPlanoConta";
    private final String FILTRO_FILIAL_PLANO_CONTA = "filtroFilialPlanoConta";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final String FILTRO_VALOR_INICIAL = "filtroValorInicial";
    private final String FILTRO_VALOR_FINAL = "filtroValorFinal";
    private final String FILTRO_TIPO_PLANO = "filtroTipoPlanoConta";
    private final String FILTRO_USUARIO = "filtroUsuario";
    private final String FILTRO_ORIGEM = "filtroOrigem";
    private final String FILTRO_CAMPO_DATA = "filtroData";
    private final String FILTRO_CONTA = "filtroConta";
    
    /**
     * Date-field labels for cash mode. The selected combo index is used directly as an index into
     * CAMPOSDATABANCO_LANCAMENTO, so both arrays must keep the same length and order.
     */
    private final String[] CAMPOSDATA_LANCAMENTO = {"Vencimento", "Competência", "Cadastro", "Conciliação"};
    /**
     * Column for each label above. For example, index 1 ("Competência") gives lcx_competencia,
     * inserted as cast(lcx.lcx_competencia as date).
     */
    private final String[] CAMPOSDATABANCO_LANCAMENTO = {"lcx_vencimento", "lcx_competencia", "lcx_datahora", "lcx_conciliacao"};
    
    /**
     * Receivables/payables mode offers one option fewer than cash mode; its indexes pair with
     * CAMPOSDATABANCO_RECEBERPAGAR.
     */
    private final String[] CAMPOSDATA_RECEBERPAGAR = {"Vencimento", "Competência", "Cadastro"};
    private final String[] CAMPOSDATABANCO_RECEBERPAGAR = {"rpg_vencimento", "rpg_competencia", "rpg_datahora"};
    
    /**
     * Values accepted by the constructor and by the access-code helpers. Any other value makes the
     * constructor stop after showing a message.
     */
    public static final int TIPO_RECEBERPAGAR = 0;
    public static final int TIPO_LANCAMENTO = 1;
    
    /**
     * Mode fixed by the constructor. It decides which filters exist, which SQL is built and which
     * layout and access codes are used.
     */
    private int tipoRelatorio = 0;
    
    /**
     * Report columns in model order: the filial columns from Constantes.CAMPOS_FILIAL, then plan
     * columns. Most names are read from the result set by the same alias. valorSomatorio, the
     * PrimeiroNivel fields and, in receivables mode, the balance fields are filled in memory after
     * the query.
     */
    private static final String[] camposRelatorio = ArraysUtil.concatenar(
            Constantes.CAMPOS_FILIAL,
            new String[]{
                            "reduzidoPlanoConta",
                            "descricaoPlanoConta",
                            "contaPlanoConta",
                            "tipoPlanoConta",
                            "apropriarPlanoConta",
                            "filialPlanoConta",
                            "nivelPlanoConta",
                            "paiPlanoConta",
                            "totalPlanoConta",
                            "valorSomatorio",
                            "totalPlanoContaComSinal",
                            "valorSomatorioComSinal",
                            "reduzidoPlanoPrimeiroNivel",
                            "descricaoPlanoPrimeiroNivel",
                            "totalPlanoPrimeiroNivel",
                            "totalPlanoPrimeiroNivelComSinal",
                            "contaPlanoPrimeiroNivel",
                            "saldoAnteriorContas",
                            "valorFinalPeriodoContas"
            }
    );
    
    /**
     * An unknown type shows a message and returns before the listener and any filter are
     * registered, so the form never registers itself as print listener.
     */
    public RelatorioAcumuladoReceberPagarPlanoConta(int tipoRelatorio) {
        
        this.tipoRelatorio = tipoRelatorio;
        
        if(this.tipoRelatorio == TIPO_RECEBERPAGAR){
            montaBarraDescricao("Relatório Acumulado de Receber/Pagar por Plano de Contas", "Acumulado da movimentação nos planos de contas", "relatorios/rel_acumulado_rec_pag_plano_de_contas.jpg");
        }else if (this.tipoRelatorio == TIPO_LANCAMENTO){
            montaBarraDescricao("Relatório Acumulado de Lançamentos por Plano de Contas", "Acumulado da movimentação nos planos de contas", "relatorios/rel_acumulado_lancamento_por_plano_de_contas.jpg");
        }else{
            Funcoes.mensagem(this, "Tipo de relatório incorreto.", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        
        // Registers this form as its own ImprimirRelatorioListener, whose callback is
        // imprimirPressionado.
        adicionaRelatorioListener(this);

        // FILIAL
        String[] camposFiliais = new String[]{"fil_codigo", "fil_descricao"};
        String[] rotulosFilias = new String[]{"Código", "Descrição"};
        int[] tamanhosFiliais = new int[]{70, 0};
        // The widget allows several filiais, but only one is accepted at print time. With none
        // selected the query falls back to Variaveis.filialPadrao.
        adicionaItemFiltro(FILTRO_FILIAL_PLANO_CONTA, "Filial", "filiais_postocoleta", "", 1, camposFiliais, rotulosFilias, tamanhosFiliais);

        // USUÁRIOS
        String[] camposUsuario = new String[]{"usr_codigo", "usr_nome"};
        String[] rotulosUsuario = new String[]{"Código", "Nome"};
        int[] tamanhosUsuario = new int[]{70, 0};
        // Only active users are offered. At print time the selected codes match the movement's
        // user, and movements with no user also pass.
        adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ", 1, camposUsuario, rotulosUsuario, tamanhosUsuario);
        
        // PLANO CONTA
        String[] camposPlanoConta = new String[]{"plc_reduzido", "plc_conta", "plc_descricao"};
        String[] rotulosPlanoConta = new String[]{"Código", "Conta", "Descrição"};
        int[] tamanhosPlanoConta = new int[]{70, 120, 0};
        // The plan and origin lists are restricted to the default filial, not to the filial chosen
        // in the filter above.
        adicionaItemFiltro(FILTRO_PLANO_CONTA, "Plano Contas", "planoconta", "fil_codigo = " + Variaveis.filialPadrao, 1, camposPlanoConta, rotulosPlanoConta, tamanhosPlanoConta);
        
        // ORIGEM CUSTO
        String[] camposOrigem = new String[]{"opc_codigo", "opc_descricao", "opc_padrao"};
        String[] rotulosOrigem = new String[]{"Código", "Descrição", "Padrão"};
        int[] tamanhosOrigem = new int[]{70, 0, 50};
        adicionaItemFiltro(FILTRO_ORIGEM, "Origem", "origemplanocusto", "fil_codigo = "  + Variaveis.filialPadrao, 1, camposOrigem, rotulosOrigem, tamanhosOrigem);


        // The bank-account filter exists only in cash mode. There it restricts lcx.cco_reduzido
        // and chooses which accounts feed the opening balance.
        if(this.tipoRelatorio == TIPO_LANCAMENTO) {
            // CONTAS
            String[] camposConta = new String[]{"cco_reduzido", "cco_conta", "bac_codigo", "age_codigo", "cco_inativa"};
            String[] rotulosConta = new String[]{"Código", "Conta", "Banco", "Agência", "Inativa"};
            int[] tamanhosConta = new int[]{60, 0, 50, 60, 55};
            adicionaItemFiltro(FILTRO_CONTA, "Conta", "contacorrente", "fil_codigo = " + Variaveis.filialPadrao, 1, camposConta, rotulosConta, tamanhosConta);
        }


        // The combo starts at index 0, the due-date column, in both modes.
        adicionaFiltroCombo(FILTRO_CAMPO_DATA, "Campo Data:", (this.tipoRelatorio == TIPO_LANCAMENTO ? CAMPOSDATA_LANCAMENTO : CAMPOSDATA_RECEBERPAGAR), 0);
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        // The value bounds compare against lcx_valortotal in cash mode and rpl_valor in
        // receivables mode.
        adicionaFiltroDecimal(FILTRO_VALOR_INICIAL, "Valor Inicial:", 0);
        adicionaFiltroDecimal(FILTRO_VALOR_FINAL, "Valor Final:", 0);
        adicionaFiltroCombo(FILTRO_TIPO_PLANO, "Tipo Plano:", tipoPlanoConta, 0);
        
        // Both access codes depend on the mode. getModuloAcesso also gives the rel_codigo of the
        // layout loaded at print time.
        setModuloConfigurar(getConfigurarAcesso(this.tipoRelatorio));
        setModuloAcesso(getModuloAcesso(this.tipoRelatorio));

        // Exposes the report column names to the configurator; this is the same array used to
        // build the model.
        setCamposConfigurador(camposRelatorio);
    }

    /**
     * Validates the filters, builds the SQL, aggregates the totals and opens the preview. Every
     * early return re-enables the print button. On success the button is re-enabled only by the
     * preview's close action.
     */
    public void imprimirPressionado() {
        Statement st = Conexao.getStatement();

        // Column 0 of the filial filter is fil_codigo, so these are filial codes, inserted
        // unquoted into SQL.
        String[] filiais = this.getSelecionadosFiltro(FILTRO_FILIAL_PLANO_CONTA, 0);
        
        // The balance lookup and the report parameters expect a single filial. A null or empty
        // selection passes this check and later means the default filial.
        if(filiais != null && filiais.length > 1)
        {
            Funcoes.mensagem(this, "Apenas uma filial deve ser selecionada para o relatório.", JOptionPane.WARNING_MESSAGE);
            this.habilitaBotaoImprimir(true);
            return;
        }
        
        // The start date is mandatory. It bounds the movements and, in cash mode, is also the
        // cut-off for the opening balance.
        if (!Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
            Funcoes.mensagem(this, "A data inicial deve ser informada.", JOptionPane.WARNING_MESSAGE);
            this.habilitaBotaoImprimir(true);
            return;
        }

        // The wait cursor is restored at the end of the method and on the value-parse error path;
        // the early returns above run before it is set.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // whereRpg collects conditions that always go inside the movement subquery (dates, users).
        // whereRpl collects value and origin conditions: cash mode also puts them in the subquery,
        // while receivables mode renames them into the join's ON clause.
        StringBuilder whereRpg = new StringBuilder();
        StringBuilder whereRpl = new StringBuilder();

        if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))){

            // The table prefix differs by mode. Receivables mode already writes rpg, which the
            // later rename leaves untouched; for example, index 2 produces " and
            // cast(rpg.rpg_datahora as date) >= '" followed by the yyyy-MM-dd date.
            if(tipoRelatorio == TIPO_LANCAMENTO){
                whereRpg.append(" and cast(lcx." + CAMPOSDATABANCO_LANCAMENTO[getFiltroComboIndice(FILTRO_CAMPO_DATA)] + " as date) >= '");
            }else{
                whereRpg.append(" and cast(rpg." + CAMPOSDATABANCO_RECEBERPAGAR[getFiltroComboIndice(FILTRO_CAMPO_DATA)] + " as date) >= '");
            }

            whereRpg.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_INICIAL)));
            whereRpg.append("'");
        }

        // The end date is optional. Both bounds compare only the date part, so the whole final day
        // is included.
        if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))){

            if(tipoRelatorio == TIPO_LANCAMENTO){
                whereRpg.append(" and cast(lcx." + CAMPOSDATABANCO_LANCAMENTO[getFiltroComboIndice(FILTRO_CAMPO_DATA)] + " as date) <= '");
            }else{
                whereRpg.append(" and cast(rpg." + CAMPOSDATABANCO_RECEBERPAGAR[getFiltroComboIndice(FILTRO_CAMPO_DATA)] + " as date) <= '");
            }

            whereRpg.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FINAL)));
            whereRpg.append("'");
        }

        // Text that BigDecimal cannot parse throws NumberFormatException. The error is shown and
        // the method leaves before any query runs, closing the statement it already opened.
        try {
            if(!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_INICIAL))){
                whereRpl.append(" and lcx.lcx_valortotal >= ");
                // Written as a plain decimal: " 1500.50 " becomes 1500.50 and 1E+3 becomes 1000,
                // giving " and lcx.lcx_valortotal >= 1500.50 ".
                whereRpl.append(literalNumero(getFiltroTexto(FILTRO_VALOR_INICIAL)));
                whereRpl.append(" ");
            }

            if(!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_FINAL))){
                whereRpl.append(" and lcx.lcx_valortotal <= ");
                whereRpl.append(literalNumero(getFiltroTexto(FILTRO_VALOR_FINAL)));
                whereRpl.append(" ");
            }
        } catch (NumberFormatException ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            Conexao.fecharStatement(st);
            this.habilitaBotaoImprimir(true);
            setCursor(Cursor.getDefaultCursor());
            return;
        }

        // Null means no user was selected, and then no user condition is added. Each code is
        // quoted, with its single quotes doubled.
        String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
        if(usuario != null){
            whereRpg.append(" and (lcx.usr_codigo in (");
            for(int i = 0; i < usuario.length; i++){
                whereRpg.append("'");
                whereRpg.append(literalTexto(usuario[i]));
                whereRpg.append("'");
                if(i < usuario.length - 1){
                    whereRpg.append(", ");
                }
            }
            // Movements without a user always pass, so this filter only excludes movements that
            // belong to other users.
            whereRpg.append(") OR lcx.usr_codigo IS NULL)");
        }

        // Origin codes apply to lpc.opc_codigo in cash mode, and to rpg.opc_codigo after the
        // rename in receivables mode.
        String[] origem = getSelecionadosFiltro(FILTRO_ORIGEM, 0);
        if(origem != null){
            whereRpl.append(" and lpc.opc_codigo in (");
            for(int i = 0; i < origem.length; i++){
                whereRpl.append("'");
                whereRpl.append(literalTexto(origem[i]));
                whereRpl.append("'");
                if(i < origem.length - 1){
                    whereRpl.append(", ");
                }
            }
            whereRpl.append(")");
        }
        
        // Account codes are appended unquoted, so they must be numeric. The clause is used only in
        // cash mode.
        StringBuilder bufLancto = new StringBuilder();
        String[] contas = this.getSelecionadosFiltro(FILTRO_CONTA, 0);
        if(tipoRelatorio == TIPO_LANCAMENTO && contas != null){
            bufLancto.append(" and lcx.cco_reduzido in (");
            for(int i = 0; i < contas.length; i++){
                bufLancto.append(contas[i]);
                if(i < contas.length - 1){
                    bufLancto.append(", ");
                }
            }
            bufLancto.append(")");
        }

        // st is shared by the queries below. Under JDBC, running a new query on a Statement closes
        // its previous ResultSet, so each result must be fully read before the next executeQuery
        // on st.
        try {
            ResultSet rs = null;
            StringBuilder buf = new StringBuilder();

            // Seleciona os planos de conta.
            buf.append("select ");
            // Every non-aggregated column selected here and the filial columns below must also
            // appear in the GROUP BY built further down.
            buf.append("a.plc_reduzido as reduzidoPlanoConta, a.plc_descricao as descricaoPlanoConta, a.plc_conta as contaPlanoConta, a.plc_tipo as tipoPlanoConta, a.plc_apropriar as apropriarPlanoConta, a.fil_codigo as filialPlanoConta, a.plc_nivel as nivelPlanoConta, a.plc_pai as paiPlanoConta, a.plc_operacao as operacaoPlanoConta, ");
            
            // Conta lançamento.
            if(tipoRelatorio == TIPO_LANCAMENTO){
                // Credits (lcx_tipo 'C') count positive and other entries negative. The com-sinal
                // total keeps that sign only for plans of type R and makes every entry of other
                // plan types negative. With no joined entry the SUM is null, which the roll-up
                // reads as 0.
                buf.append("SUM(COALESCE(case when lcx.lcx_tipo = 'C' then lcx.lpl_valor else lcx.lpl_valor * (-1) end)) as totalPlanoConta, ");
                buf.append("SUM(COALESCE(CASE WHEN a.plc_tipo = 'R' THEN (CASE WHEN lcx.lcx_tipo = 'C' THEN lcx.lpl_valor ELSE lcx.lpl_valor * ( -1) END) ELSE lcx.lpl_valor * ( -1) END)) as totalPlanoContaComSinal, ");
                // Placeholders that give the result set the balance aliases. The real values are
                // computed after the query and written into every row.
                buf.append("0 as saldoAnteriorContas, ");
                buf.append("0 as valorFinalPeriodoContas, ");
            
            // Conta receber pagar.
            }else{
                // Movements with rpg_tipo 'R' count positive and others negative. The com-sinal
                // total instead takes its sign from the plan: plc_operacao 'S' makes it negative,
                // anything else positive.
                buf.append("SUM(COALESCE(case when rpg.rpg_tipo = '").append("R").append("' then rpg.rpl_valor else rpg.rpl_valor * (-1) end)) as totalPlanoConta, ");
                buf.append("SUM(COALESCE(case when a.plc_operacao = '").append("S").append("' then rpg.rpl_valor * (-1) else rpg.rpl_valor end)) as totalPlanoContaComSinal, ");
            }

            // Filial, city and neighbourhood columns for the report header, aliased to names
            // expected in camposRelatorio.
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

            // planoconta drives the query, so every plan that passes the filters yields a row even
            // with no movement; its totals are then null.
            buf.append("from planoconta a ");

            // Junta as linhas do receber pagar e o plano de contas.
            if(tipoRelatorio == TIPO_LANCAMENTO){
                // Cash mode joins plan-split lines to their cash entries on code, filial and
                // est_codigo and skips entries whose situação is 'C'. All filter fragments are
                // applied inside this subquery.
                buf.append("left join (select lpc.*,  lcx.lcx_tipo from lanctocaixaplanoconta lpc, lanctocaixa lcx where lcx.lcx_codigo = lpc.lcx_codigo ");
                buf.append("and lcx.fil_codigo = lpc.fil_codigo and lcx.est_codigo = lpc.est_codigo ");
                buf.append("and lcx.lcx_situacao <> '").append("C").append("' ");
                buf.append(whereRpg.toString() + whereRpl.toString() + bufLancto.toString());
                buf.append(") as lcx on (a.plc_reduzido = lcx.plc_reduzido and a.fil_codigo = lcx.fil_codigo) ");
            }else{
                // Receivables mode joins plan-split lines to their receivable/payable on code and
                // filial, keeping only the listed situations.
                buf.append("left join (select rpl.plc_reduzido, rpl.rpl_valor, rpl.opc_codigo, rpg.* from receberpagarplanoconta rpl, receberpagar rpg where rpl.rpg_codigo = rpg.rpg_codigo ");
                buf.append("and rpl.fil_codigo = rpg.fil_codigo and rpg.rpg_situacao IN ('").append("A").append("', '").append("Q").append("', '");
                buf.append("V").append("', '").append("T").append("', '").append("S");
                buf.append("') ");
                // Reuses the cash-mode fragments by renaming prefixes. For example, " and
                // (lcx.usr_codigo in ('5') OR lcx.usr_codigo IS NULL)" becomes the same test on
                // rpg.usr_codigo. Any new fragment must use names that survive this rename.
                buf.append(whereRpg.toString().replaceAll("lcx", "rpg").replaceAll("lpl", "rpl"));
                buf.append(") as rpg on (a.plc_reduzido = rpg.plc_reduzido and a.fil_codigo = rpg.fil_codigo ");
                // The first replacement runs before lcx is renamed and drops the trailing space,
                // so " and lcx.lcx_valortotal >= 100 " becomes " and rpg.rpl_valor>= 100 ", and
                // lpc.opc_codigo becomes rpg.opc_codigo. Because these conditions sit in the ON
                // clause, plans whose movements fail them still appear, with null totals.
                buf.append(whereRpl.toString().replaceAll("lcx_valortotal ", "rpl_valor").replaceAll("lcx", "rpg").replaceAll("lpl", "rpl").replaceAll("lpc", "rpg"));
                buf.append(") ");
            }

            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
            buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
            buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

            buf.append("where a.fil_codigo ");

            // No selected filial means the default filial. The earlier check leaves at most one
            // code for the IN list.
            if(filiais == null || filiais.length == 0){
                buf.append(" = ").append(Variaveis.filialPadrao);
            }else{
                buf.append(" in (");
                for (int i = 0; i < filiais.length; i++) {
                    buf.append(filiais[i]);
                    if (i < filiais.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            // Obtem o maior nivel.
            int maiorNivel = 0;
            try {
                rs = Conexao.executeQuery(st, "select MAX(a.plc_nivel) as maiorNivel from planoconta a");
                rs.next();
                maiorNivel = rs.getInt("maiorNivel");
            } catch (Exception ex) {
                maiorNivel = 0;
            }


            // When plans are chosen, the IN list also gets all their ancestors and descendants in
            // the default filial, so parent totals can be rolled up. Example: selecting 7, whose
            // parent is 1 and whose children are 15 and 16, yields 7, 1, 15, 16 plus any deeper
            // levels.
            String[] planoconta = this.getSelecionadosFiltro(FILTRO_PLANO_CONTA, 0);
            if (planoconta != null) {
                buf.append(" and a.plc_reduzido in (");
                ArrayList<Integer> arrayAux = new ArrayList<Integer>();

                for (int i = 0; i < planoconta.length; i++) {
                    arrayAux.add(new Integer(planoconta[i]));
                }
                
                // Clones are passed because both helpers clear and refill the list they receive
                // while walking the tree.
                ArrayList<Integer> arrayAcima  = this.getPlanosAcima ((ArrayList)arrayAux.clone());
                ArrayList<Integer> arrayAbaixo = this.getPlanosAbaixo((ArrayList)arrayAux.clone());

                // Coloca os planos resultantes no ArrayList.
                if (arrayAcima != null) {
                    // The contains check keeps each code once, so a plan found both as chosen and
                    // as a relative is listed once.
                    for (int i = 0; i < arrayAcima.size(); i++) {
                        if(! arrayAux.contains(arrayAcima.get(i)))
                            arrayAux.add(arrayAcima.get(i));
                    }
                }

                if (arrayAbaixo != null) {
                    for (int i = 0; i < arrayAbaixo.size(); i++) {
                        if(! arrayAux.contains(arrayAbaixo.get(i)))
                            arrayAux.add(arrayAbaixo.get(i));
                    }
                }

                // Gera o SQL baseado nos planos.
                for (int i = 0; i < arrayAux.size(); i++) {
                    buf.append(arrayAux.get(i));
                    if (i < arrayAux.size() - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            // Maps the combo label back to the plan-type letter. The C branch is taken for any
            // label other than the three in tipoPlanoConta.
            if (!getFiltroCombo(FILTRO_TIPO_PLANO).toString().equals(tipoPlanoConta[0])) {
                String combo = getFiltroCombo(FILTRO_TIPO_PLANO).toString();

                buf.append(" and a.plc_tipo = '");
                if (combo.equals(tipoPlanoConta[1])) {
                    buf.append("R");
                } else if (combo.equals(tipoPlanoConta[2])) {
                    buf.append("D");
                } else {
                    buf.append("C");
                }
                buf.append("'");
            }

            // Groups by every plan column and by each entry of Constantes.CAMPOS_FILIAL, so those
            // entries must be valid grouping terms for the filial columns selected above.
            buf.append(" group by a.plc_reduzido, a.plc_descricao, a.plc_conta, ");
            buf.append(" a.plc_tipo, a.plc_apropriar, a.fil_codigo, ");
            buf.append(" a.plc_nivel, a.plc_pai, a.plc_operacao, ");
            for (int i = 0; i < Constantes.CAMPOS_FILIAL.length; i++){
                if (i > 0) {
                    buf.append(", ");
                }
                buf.append(Constantes.CAMPOS_FILIAL[i]);
            }

            // The first-level copying below writes into whichever row follows each first-level
            // plan in this plc_conta order.
            buf.append(" order by a.plc_conta ");

            // The result set is later moved with last, first and beforeFirst, which JDBC allows
            // only on a scrollable result set.
            rs = Conexao.executeQuery(st, buf.toString());
            // Grand totals of the plans' own SQL sums over all levels, not of rolled-up values, so
            // each movement counts once. Example: children with 50 and 30 under a parent with 0
            // give 80, not 160.
            BigDecimal somatorioAux = new BigDecimal(0).setScale(2, RoundingMode.HALF_UP);
            BigDecimal somatorioComSinalAux = new BigDecimal(0).setScale(2, RoundingMode.HALF_UP);
            arrayValoresPlanoConta arrayContas = null;


            // Sizes the roll-up buffer to the number of rows. Grouping by plc_reduzido within one
            // filial makes each row a distinct plan code.
            if (rs.next()) {

                //Array que irá guardar o valor de cada conta.
                maiorNivel = 0;
                // maiorNivel is reset and taken from the returned rows, because only their levels
                // drive the passes below.
                rs.last();
                int qtdeLinhas = rs.getRow();
                arrayContas = new arrayValoresPlanoConta(qtdeLinhas);
                rs.first();

                //Identifica maior nivel para percorrer as conta de maior nivel antes
                do {
                    if (rs.getInt("nivelPlanoConta") > maiorNivel) {
                        maiorNivel = rs.getInt("nivelPlanoConta");
                    }
                } while (rs.next());

                //Inicia a descarga, das contas filhas para as contas pais
                for (int i = maiorNivel; i > 0; i--) {
                    // One pass per level, from the deepest up to 1, so a parent is handled only
                    // after all deeper rows have pushed their totals into it. Example: children 11
                    // (50) and 12 (30) at level 2 put 80 into parent 10; at level 1, 10 adds its
                    // own 0 and keeps 80. Rows at level 0 are never summed.
                    rs.first();
                    do {

                        // Adds the row's own sums first, then passes the accumulated value (own
                        // plus descendants) to the parent. getFloat reads a null SUM as 0.
                        if (rs.getInt("nivelPlanoConta") == i) {
                            // Soma o valor da conta no arrayContas.
                            arrayContas.somaValorConta(rs.getInt("reduzidoPlanoConta"), rs.getFloat("totalPlanoConta"), rs.getFloat("totalPlanoContaComSinal"));
                            // getBigDecimal returns null for a plan with no movement, and
                            // BigDecimal.add(null) throws. The catch absorbs this, so that row is
                            // left out of the grand totals.
                            try{
                                somatorioAux = somatorioAux.add(rs.getBigDecimal("totalPlanoConta"));
                                somatorioComSinalAux = somatorioComSinalAux.add(rs.getBigDecimal("totalPlanoContaComSinal"));
                            }catch(Exception e){
                                //Ignora valores nulos.
                            }

                            // Caso a conta tenha pai(s), somará o valor da conta nele's.
                            if (rs.getInt("paiPlanoConta") != 0) {
                                // getInt returns 0 for SQL NULL, so 0 stands for "no parent" here.
                                arrayContas.somaValorConta(rs.getInt("paiPlanoConta"), rs.getInt("reduzidoPlanoConta"));
                            }

                        }
                    } while (rs.next());
                }
            }

            //Encontra posição do campo "reduzidoPlanoConta".
            rs.first();
            int posCampoReduzidoRelatorio = 0;

            // Position of reduzidoPlanoConta in camposRelatorio, used to read each row's plan code
            // when looking up its rolled-up totals.
            for (int i = 0; i < camposRelatorio.length; i++) {
                if (camposRelatorio[i].equals("reduzidoPlanoConta")) {
                    posCampoReduzidoRelatorio = i;
                    break;
                }
            }

            //Monta o modelo utilizado no relatório.
            rs.beforeFirst();
            // Second pass over the same rows. With no rows, the "no data" message is shown
            // instead.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);

                do {
                    Object[] linha = new Object[camposRelatorio.length];
                    for (int i = 0; i < camposRelatorio.length; i++) {
                        
                        // The plan-type letter is replaced by its display label from
                        // Tipos.tipoPlanoContas.
                        if (camposRelatorio[i].equals("tipoPlanoConta")) {
                            linha[modelo.findColumn(camposRelatorio[i])] = (Object) Tipos.tipoPlanoContas(rs.getString(camposRelatorio[i]));
                        } else if (camposRelatorio[i].equals("totalPlanoConta")) {
                            //Busca o valor de cada conta
                            if (arrayContas != null) {
                                // The rolled-up value replaces the SQL sum, so totalPlanoConta
                                // shows each plan including all its descendants.
                                linha[modelo.findColumn(camposRelatorio[i])] = (Object) arrayContas.getValorConta(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
                            }
                        } else if (camposRelatorio[i].equals("totalPlanoContaComSinal")) {
                            //Busca o valor de cada conta
                            if (arrayContas != null) {
                                linha[modelo.findColumn(camposRelatorio[i])] = (Object) arrayContas.getValorContaComSinal(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
                            }
                        } else if (camposRelatorio[i].equals("valorSomatorio")) {
                            //Deixa vazio para depois construir lista.
                        } else if (camposRelatorio[i].equals("valorSomatorioComSinal")) {
                            //Deixa vazio para depois construir lista.
                        }else if(camposRelatorio[i].equals("reduzidoPlanoPrimeiroNivel")
                                || camposRelatorio[i].equals("contaPlanoPrimeiroNivel")
                                || camposRelatorio[i].equals("descricaoPlanoPrimeiroNivel")
                                || camposRelatorio[i].equals("totalPlanoPrimeiroNivel")
                                || camposRelatorio[i].equals("totalPlanoPrimeiroNivelComSinal")){
                            //Preenchidos depois.
                        } else if(camposRelatorio[i].equals("saldoAnteriorContas") || camposRelatorio[i].equals("valorFinalPeriodoContas")){
                            // Only the cash query selects these aliases, so receivables rows leave
                            // them null.
                            if(tipoRelatorio == TIPO_LANCAMENTO)
                                linha[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);

                        } else if (camposRelatorio[i].equals("tipoLancamento")) {
                            if(rs.getString(camposRelatorio[i]) != null)
                                linha[modelo.findColumn(camposRelatorio[i])] = (Object) Tipos.tipoLancamentoCaixa(rs.getString(camposRelatorio[i]));
                            else
                                linha[modelo.findColumn(camposRelatorio[i])] = null;
                        } else {
                            // Remaining columns are read by alias, so every name in
                            // camposRelatorio not handled above must be a select alias.
                            linha[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
                        }
                    }
                    modelo.addLine(linha);

                } while (rs.next());

                // Opening balance of the chosen bank accounts, or of every account of the filial,
                // before the start date; the closing value adds the signed grand total. Example:
                // opening 1000 plus a signed total of -250 gives 750 on every row.
                if(tipoRelatorio == TIPO_LANCAMENTO) {
                    BigDecimal saldoAnteriorContas = this.getSaldoAnteriorContas(contas, filiais, getFiltroData(FILTRO_DATA_INICIAL));
                    BigDecimal valorFinalPeriodoContas = saldoAnteriorContas.add(somatorioComSinalAux);

                    int posSaldoAnteriorContas = modelo.findColumn("saldoAnteriorContas");
                    int posValorFinalPeriodoContas = modelo.findColumn("valorFinalPeriodoContas");

                    for (int i = 0; i < modelo.getRowCount(); i++) {
                        modelo.setValueAt(saldoAnteriorContas, i, posSaldoAnteriorContas);
                        modelo.setValueAt(valorFinalPeriodoContas, i, posValorFinalPeriodoContas);
                    }
                }

                //Preenchendo somatório de todas contas
                int posValorSomatorio = modelo.findColumn("valorSomatorio");
                // Every row repeats the grand totals and first gets its top-ancestor code from
                // getPlanoPrimeiroNivel, which runs one query per level for each row.
                int posValorSomatorioComSinal = modelo.findColumn("valorSomatorioComSinal");
                int posReduzidoPlanoPrimeiroNivel = modelo.findColumn("reduzidoPlanoPrimeiroNivel");

                for (int i = 0; i < modelo.getRowCount(); i++) {
                    modelo.setValueAt(somatorioAux, i, posValorSomatorio);
                    modelo.setValueAt(somatorioComSinalAux, i, posValorSomatorioComSinal);
                    modelo.setValueAt(getPlanoPrimeiroNivel((Integer) modelo.getValueAt(i, modelo.findColumn("reduzidoPlanoConta"))), i, posReduzidoPlanoPrimeiroNivel);
                }

                //Seta o valor do primeiro nivel para ser usado no subrelatório.
                int posNivelPlanoConta = modelo.findColumn("nivelPlanoConta");
                int posReduzidoPlanoConta = modelo.findColumn("reduzidoPlanoConta");
                int posReduzidoPlanoContaPrimeiroNivel = modelo.findColumn("reduzidoPlanoPrimeiroNivel");
                int posTotalPlanoConta = modelo.findColumn("totalPlanoConta");
                int posDescricaoPlanoConta = modelo.findColumn("descricaoPlanoConta");
                int posDescricaoPlanoPrimeiroNivel = modelo.findColumn("descricaoPlanoPrimeiroNivel");
                int posTotalPlanoContaComSinal = modelo.findColumn("totalPlanoContaComSinal");
                int posTotalPlanoPrimeiroNivelComSinal = modelo.findColumn("totalPlanoPrimeiroNivelComSinal");
                int posTotalPlanoPrimeiroNivel = modelo.findColumn("totalPlanoPrimeiroNivel");
                int posContaPlanoPrimeiroNivel = modelo.findColumn("contaPlanoPrimeiroNivel");
                int posContaPlanoConta = modelo.findColumn("contaPlanoConta");
                
                for (int i = 0; i < modelo.getRowCount(); i++) {

                    //Seta primeiro nivel da conta da i-ésima linha na linha seguinte.
                    if (((Integer) modelo.getValueAt(i, posNivelPlanoConta)).intValue() == 1) {
                        // Writes the first-level plan's code, description, totals and account
                        // number into the next row. This overwrites the ancestor code set above
                        // for that row; other rows keep only that ancestor code.
                        modelo.setValueAt(modelo.getValueAt(i, posReduzidoPlanoConta), i+1, posReduzidoPlanoContaPrimeiroNivel);
                        modelo.setValueAt(modelo.getValueAt(i, posDescricaoPlanoConta), i+1, posDescricaoPlanoPrimeiroNivel);
                        modelo.setValueAt(modelo.getValueAt(i, posTotalPlanoConta), i+1, posTotalPlanoPrimeiroNivel);
                        modelo.setValueAt(modelo.getValueAt(i, posTotalPlanoContaComSinal), i+1, posTotalPlanoPrimeiroNivelComSinal);

                        modelo.setValueAt(modelo.getValueAt(i, posContaPlanoConta), i+1, posContaPlanoPrimeiroNivel);
                    }
                }

                //Apaga todas linhas de primeiro nivel, para dar sequencia ao relatório.
                for (int i = 0; i < modelo.getRowCount(); i++) {
                    // First-level rows are removed once their data was copied. i-- re-examines the
                    // same index after each removal.
                    if (((Integer) modelo.getValueAt(i, posNivelPlanoConta)).intValue() == 1) {
                        modelo.removeLine(i);
                        i--;
                    }
                }


                buf.delete(0, buf.length());
                // The layout is looked up with the mode's access code as rel_codigo. Without a
                // matching row, the button is re-enabled and nothing is shown.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                if(tipoRelatorio == TIPO_LANCAMENTO){
                    buf.append(getModuloAcesso(TIPO_LANCAMENTO));
                }else{
                    buf.append(getModuloAcesso(TIPO_RECEBERPAGAR));
                }
                
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    // The printer comes from the local parameter impressoraRelatorio, and the
                    // preview opens inside panelCentro.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));

                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(1F);

                    // Runs when the preview is closed: clears the panel and only then re-enables
                    // printing.
                    gerador.setAcaoFechar(new Runnable() {

                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    //filtros
                    Map<String, Object> parametros = new HashMap<String, Object>();
                    // Report parameters reuse the filter keys as names. Multi-select filters are
                    // passed as comma-separated code lists, empty when nothing was chosen.
                    parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    parametros.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    parametros.put(FILTRO_VALOR_INICIAL, getFiltroDecimal(FILTRO_VALOR_INICIAL));
                    parametros.put(FILTRO_VALOR_FINAL, getFiltroDecimal(FILTRO_VALOR_FINAL));
                    parametros.put(FILTRO_TIPO_PLANO, getFiltroCombo(FILTRO_TIPO_PLANO));
                    parametros.put(FILTRO_CAMPO_DATA, getFiltroCombo(FILTRO_CAMPO_DATA));

                    // FILIAL
                    buf.delete(0, buf.length());
                    if (filiais != null) {
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if (i < filiais.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }

                    parametros.put(FILTRO_FILIAL_PLANO_CONTA, buf.toString());



                    // USUARIO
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


                    // PLANO CONTA
                    buf.delete(0, buf.length());
                    if (planoconta != null) {
                        for (int i = 0; i < planoconta.length; i++) {
                            buf.append(planoconta[i]);
                            if (i < planoconta.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }

                    parametros.put(FILTRO_PLANO_CONTA, buf.toString());

                    // ORIGEM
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

                    // CONTA
                    buf.delete(0, buf.length());
                    if (contas != null) {
                        for (int i = 0; i < contas.length; i++) {
                            buf.append(contas[i]);
                            if (i < contas.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }

                    parametros.put(FILTRO_CONTA, buf.toString());

                    // The model passed here no longer has first-level rows; their data now sits in
                    // the rows that followed them.
                    gerador.executar(rs.getString("rel_xml"), modelo, parametros);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                // Reached when the main query returned no rows.
                Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
                this.habilitaBotaoImprimir(true);
            }
        } catch (Exception ex) {
            // Any SQL or runtime failure while building or printing is shown to the user and
            // printing is re-enabled. The finally block closes the shared statement on every path.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            this.habilitaBotaoImprimir(true);
        } finally {
            Conexao.fecharStatement(st);
        }

        // Runs after both the success and the error paths of the try, restoring the cursor set
        // before the SQL was built.
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Doubles single quotes so the value can sit inside a quoted SQL literal, e.g. d'agua becomes
     * d''agua; null stays null.
     */
    private static String literalTexto(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Parses the trimmed text as BigDecimal and writes it without an exponent, so only a number
     * reaches the SQL. Unparseable text throws NumberFormatException.
     */
    private static String literalNumero(String valor) {
        return new BigDecimal(valor.trim()).toPlainString();
    }

    /**
     * Sums, over each bank account, the latest saldocontas balance dated before dataInicial. When
     * an account has no such row, its initial balance is used instead, but only if its
     * initial-balance date is earlier. Account codes come from the filter or, when none were
     * chosen, from every contacorrente of the filial.
     */
    public BigDecimal getSaldoAnteriorContas(String[] contasFiltro, String[] filiaisFiltros, String dataInicial) throws SQLException {
        // Codes are joined with commas for the split below. filiais is used in equality tests, so
        // it must hold a single code.
        String contas = (contasFiltro != null ? StringUtil.implode(contasFiltro, ",") : null);
        String filiais = (filiaisFiltros != null ? StringUtil.implode(filiaisFiltros, ",") : Variaveis.filialPadrao);

        String dataInicio = Funcoes.formataData("yyyy-MM-dd", dataInicial);

        BigDecimal soma = new BigDecimal(0d);
        StringBuilder sql = new StringBuilder();

        // array_agg yields an array literal such as {3,5,8}. Stripping the braces leaves "3,5,8",
        // the same form as the joined filter codes.
        if (Funcoes.textoVazio(contas)) {
            sql.append("select array_agg(cco_reduzido) as codigoContaCorrente from contacorrente where fil_codigo = ").append(filiais);

            Statement st = Conexao.getStatement();

            ResultSet rsContas = Conexao.executeQuery(st, sql);
            if (rsContas.next()) {
                contas = rsContas.getString("codigoContaCorrente").replace("{", "").replace("}", "");
            }

            rsContas.close();
        }
        
        // Empty entries are skipped, so a stray comma adds nothing.
        String[] contasArray = contas.split(",");
        if (contasArray != null) {
            for (String conta : contasArray) {
                if (!Funcoes.textoVazio(conta)) {
                    sql.setLength(0);
                    // Takes the single latest balance dated strictly before the start date.
                    sql.append(" select sld_saldo as soma from saldocontas ");
                    sql.append(" where sld_data < ").append("'").append(dataInicio).append("' ");
                    sql.append(" and fil_codigo = ").append(filiais);
                    sql.append(" and cco_reduzido = ").append(conta);
                    sql.append(" order by sld_data desc limit 1;");

                    //SALDO CONSOLIDADO.
                    Statement stSaldo = Conexao.getStatement();
                    ResultSet rsSaldo = Conexao.executeQuery(stSaldo, sql);
                    try {
                        // Example: account 3 has saldocontas rows before the start, so its latest
                        // sld_saldo is added. Account 5 has none, so its cco_sldinicial is added
                        // only if cco_dtsldinicial is before the start.
                        if (rsSaldo.next()) {
                            soma = soma.add(rsSaldo.getBigDecimal("soma"));

                        } else {
                            sql.setLength(0);
                            sql.append(" select cco_dtsldinicial as dataInicial ");
                            sql.append("       ,cco_sldinicial as saldoInicial ");
                            sql.append("   from contacorrente ");
                            sql.append("  where fil_codigo = ").append(filiais);
                            sql.append("    and cco_reduzido = ").append(conta);

                            //DATA INICIAL.
                            Statement stConta = Conexao.getStatement();
                            try {
                                ResultSet rsConta = Conexao.executeQuery(stConta, sql);
                                // Compares the stored initial date with the start date parsed from
                                // yyyy-MM-dd. An initial date on or after the start adds nothing.
                                if (rsConta.next() && rsConta.getDate("dataInicial") != null && new Date(rsConta.getDate("dataInicial").getTime()).compareTo(Funcoes.getData("yyyy-MM-dd", dataInicio)) < 0) {
                                    soma = soma.add(rsConta.getBigDecimal("saldoInicial"));
                                }
                            } finally {
                                Conexao.fecharStatement(stConta);
                            }
                        }
                    } finally {
                        Conexao.fecharStatement(stSaldo);
                    }
                }
            }
        }

        // Returns 0 when no account contributes.
        return soma;
    }

    /**
     * Access code per mode. Any mode other than TIPO_LANCAMENTO, including invalid ones, gets the
     * receivables code, which also serves as the layout's rel_codigo.
     */
    public static long getModuloAcesso(int tipoRelatorio) {
        if(tipoRelatorio == TIPO_RECEBERPAGAR){
            return Long.parseLong("0850803100");
        }else if (tipoRelatorio == TIPO_LANCAMENTO){
            return Long.parseLong("0850804100");
        }else{
            return Long.parseLong("0850803100");
        }
    }

    /**
     * Configuration access code per mode, with the same fallback to the receivables code as
     * getModuloAcesso.
     */
    public long getConfigurarAcesso(int tipoRelatorio) {
        if(tipoRelatorio == TIPO_RECEBERPAGAR){
            return Long.parseLong("0850803101"); // ACESSO DE CONFIGURAR
        }else if (tipoRelatorio == TIPO_LANCAMENTO){
            return Long.parseLong("0850804101"); // ACESSO DE CONFIGURAR
        }else{
            return Long.parseLong("0850803101"); // ACESSO DE CONFIGURAR
        }
    }

    /**
     * Fixed-capacity map from plan code to two running totals, held in three parallel arrays
     * filled from index 0. Lookups are linear, and a new code that finds no free slot is dropped
     * without notice.
     */
    public class arrayValoresPlanoConta {

        private Integer[] reduzidoPlanoConta = null;
        private Float[] valorPlanoConta = null;
        private Float[] valorPlanoContaComSinal = null;

        /**
         * Capacity is fixed here; the caller passes the number of result rows.
         */
        public arrayValoresPlanoConta(Integer tamanho) {
            reduzidoPlanoConta = new Integer[tamanho];
            valorPlanoConta = new Float[tamanho];
            valorPlanoContaComSinal = new Float[tamanho];
        }

        /**
         * Writes a slot directly, without checking whether the same code already sits in another
         * slot.
         */
        public void setContaValorPosicao(int posicao, int reduzidoPlanoConta, float valorPlanoConta, float valorPlanoContaComSinal) {
            this.reduzidoPlanoConta[posicao] = reduzidoPlanoConta;
            this.valorPlanoConta[posicao] = valorPlanoConta;
            this.valorPlanoContaComSinal[posicao] = valorPlanoContaComSinal;
        }

        /**
         * Updates the slot that holds the code, or else claims the first empty slot. Slots are
         * never freed, so the first empty slot marks the end of the used part.
         */
        public void setValorConta(int reduzidoPlanoConta, float valorPlanoConta, float valorPlanoContaComSinal) {
            //Faz busca procurando conta
            for (int i = 0; i < this.reduzidoPlanoConta.length; i++) {

                if ((this.reduzidoPlanoConta[i] != null) && (this.reduzidoPlanoConta[i].equals(reduzidoPlanoConta))) {
                    this.valorPlanoConta[i] = valorPlanoConta;
                    this.valorPlanoContaComSinal[i] = valorPlanoContaComSinal;
                    return;
                }
            }

            // Procura uma posição vazia.Adiciona os dados.
            for (int i = 0; i < this.reduzidoPlanoConta.length; i++) {
                if (this.reduzidoPlanoConta[i] == null) {
                    setContaValorPosicao(i, reduzidoPlanoConta, valorPlanoConta, valorPlanoContaComSinal);
                    return;
                }
            }
        }

        /**
         * Returns 0 for an unknown code, which lets somaValorConta treat a first contribution as 0
         * plus the amount.
         */
        public Float getValorConta(int reduzidoPlanoConta) {
            for (int i = 0; i < this.reduzidoPlanoConta.length; i++) {

                if ((this.reduzidoPlanoConta[i] != null) && (this.reduzidoPlanoConta[i].intValue() == reduzidoPlanoConta)) {
                    return this.valorPlanoConta[i];
                }
            }
            return new Float(0.0f);
        }

        public Float getValorContaComSinal(int reduzidoPlanoConta) {
            for (int i = 0; i < this.reduzidoPlanoConta.length; i++) {

                if ((this.reduzidoPlanoConta[i] != null) && (this.reduzidoPlanoConta[i].intValue() == reduzidoPlanoConta)) {
                    return this.valorPlanoContaComSinal[i];
                }
            }
            return new Float(0.0f);
        }

        /**
         * Adds the child's accumulated totals, not just its own SQL sum. Called after the child's
         * own amounts were added, it moves the whole subtree one level up.
         */
        public void somaValorConta(int reduzidoPlanoConta, int reduzidoFilho) {
            //Soma valor reduzidoFilho para reduzidoPlanoConta.

            setValorConta(reduzidoPlanoConta, (getValorConta(reduzidoPlanoConta) + getValorConta(reduzidoFilho)), (getValorContaComSinal(reduzidoPlanoConta) + getValorContaComSinal(reduzidoFilho)));
        }

        /**
         * Adds raw amounts to a plan's totals, starting its slot from 0 when the code is missing.
         */
        public void somaValorConta(int reduzidoPlanoConta, float valorAdicionar, float valorAdicionarComSinal) {
            setValorConta(reduzidoPlanoConta, (getValorConta(reduzidoPlanoConta) + valorAdicionar), (getValorContaComSinal(reduzidoPlanoConta) + valorAdicionarComSinal));
        }

        /**
         * Positional accessors. They return null for unused slots and throw for indexes beyond the
         * capacity.
         */
        public Integer getContaPosicao(int posicao) {
            return reduzidoPlanoConta[posicao];
        }

        public Float getValorPosicao(int posicao) {
            return valorPlanoConta[posicao];
        }

        public Float getValorComSinalPosicao(int posicao) {
            return valorPlanoContaComSinal[posicao];
        }
    }

    /**
     * Walks parent links upward, level by level, in the default filial. Each round queries the
     * parents of the current frontier, adds the unseen ones to the result and makes them the next
     * frontier. Example: 15, whose parent is 7, whose parent is 1, gives [7, 1]; the round for 1
     * finds only a null parent and stops. Returns null when nothing is found, and clears and
     * reuses the list it is given.
     */
    private ArrayList<Integer> getPlanosAcima(ArrayList<Integer> planos) {
        Statement st = Conexao.getStatement();
        ArrayList<Integer> resultado = new ArrayList<Integer>();
        StringBuilder planosSql = null;
        StringBuilder buf = null;

        // The loop ends when a round returns no row, finds no new code, or the query fails.
        while (planos != null) {
            planosSql = new StringBuilder();

            for (int i = 0; i < planos.size() && planos != null; i++) {
                planosSql.append(planos.get(i));
                if (i < planos.size() - 1) {
                    planosSql.append(", ");
                }
            }

            buf = new StringBuilder();
            buf.append(" select plc_pai ");
            buf.append("   from planoconta ");
            buf.append("  where plc_reduzido IN (").append(planosSql).append(") ");
            buf.append("    and fil_codigo = ").append(Variaveis.filialPadrao);

            try {
                ResultSet rs = Conexao.executeQuery(st, buf.toString());

                // The frontier is emptied here before being refilled from this round's rows.
                if(planos != null)
                    planos.clear();
                if (rs.next()) {

                    do {
                        // continue in a do-while jumps to rs.next(), so null parents and codes
                        // already found are skipped without ending the loop; this also stops
                        // cycles.
                        if((rs.getString("plc_pai") == null) || (resultado.contains(rs.getInt("plc_pai"))))
                            continue;

                        resultado.add(rs.getInt("plc_pai"));
                        if(planos != null)
                            planos.add(rs.getInt("plc_pai"));
                    } while (rs.next());
                } else {
                    planos = null;
                }
            } catch (SQLException e) {
                break;
            }

            // A round that added nothing new ends the walk.
            if(planos != null && planos.size() == 0)
                planos = null;
        }

        Conexao.fecharStatement(st);
        if (resultado.size() == 0) {
            return null;
        } else {
            return resultado;
        }

    }

    /**
     * Same breadth walk as getPlanosAcima, but downward: it matches rows whose plc_pai is in the
     * frontier. It returns all descendants of the given plans, or null if there are none.
     */
    private ArrayList<Integer> getPlanosAbaixo(ArrayList<Integer> planos) {
        Statement st = Conexao.getStatement();
        ArrayList<Integer> resultado = new ArrayList<Integer>();
        StringBuilder planosSql = null;
        StringBuilder buf = null;

        while (planos != null) {
            planosSql = new StringBuilder();

            for (int i = 0; i < planos.size() && planos != null; i++) {
                planosSql.append(planos.get(i));
                if (i < planos.size() - 1) {
                    planosSql.append(", ");
                }
            }

            buf = new StringBuilder();
            buf.append(" select plc_reduzido ");
            buf.append("   from planoconta ");
            buf.append("  where plc_pai IN (").append(planosSql).append(") ");
            buf.append("    and fil_codigo = ").append(Variaveis.filialPadrao);

            try {
                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                
                if(planos != null)
                    planos.clear();
                if (rs.next()) {

                    do {           
                        if((rs.getString("plc_reduzido") == null) || (resultado.contains(rs.getInt("plc_reduzido"))))
                            continue;

                        resultado.add(rs.getInt("plc_reduzido"));
                        if(planos != null)
                            planos.add(rs.getInt("plc_reduzido"));

                    } while (rs.next());
                } else {
                    planos = null;
                }
            } catch (SQLException e) {
                break;
            }

            if(planos != null && planos.size() == 0)
                planos = null;
        }        
        Conexao.fecharStatement(st);
        
        if (resultado.size() == 0) {
            return null;
        }        
        
        return resultado;
    }

    /**
     * Follows plc_pai one level per query in the default filial until a plan has no parent, and
     * returns that top ancestor. A plan with no parent returns itself. Example: 15, whose parent
     * is 7, whose parent is 1, returns 1.
     */
    private Integer getPlanoPrimeiroNivel(Integer plano) {
        Statement st = Conexao.getStatement();
        Integer planoAux = new Integer(plano.intValue());
        Integer resultado = null;

        StringBuilder buf = null;

        while (plano != null) {
            buf = new StringBuilder();
            buf.append(" select plc_pai ");
            buf.append("   from planoconta ");
            buf.append("  where plc_reduzido = ").append(plano);
            buf.append("    and fil_codigo = ").append(Variaveis.filialPadrao);

            try {
                ResultSet rs = Conexao.executeQuery(st, buf.toString());

                // Clearing plano first makes the loop stop when the current plan has no row or a
                // null parent.
                plano = null;
                if (rs.next()) {

                    do {                        
                        if(rs.getString("plc_pai") == null)
                            continue;

                        resultado = new Integer(rs.getInt("plc_pai"));
                        plano = new Integer(rs.getInt("plc_pai"));

                    } while (rs.next());
                } else {
                    plano = null;
                }
            } catch (SQLException e) {
                break;
            }
        }
        Conexao.fecharStatement(st);
        if (resultado == null) {
            return planoAux;
        } else {
            return resultado;
        }
    }
    
}

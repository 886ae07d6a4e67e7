/*
 * Builds and previews a report of cash entries (lanctocaixa rows) that have no allocation row in
 * lanctocaixaplanoconta, inside a filter form inherited from FrmRelPadrao. The constructor
 * registers the filters and makes the form its own print listener. Pressing print calls
 * imprimirPressionado, which first makes sure a layout is cached through validaLayoutRelatorio,
 * then builds one SQL query from the filter values, runs it, and copies each row into a
 * ModeloGridTable while keeping per-account running sums and one overall closing balance. The
 * grid, the layout XML and a map of filter values then go to Gerador for an in-panel preview, and
 * the layout field keeps its value for later prints.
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
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;

/**
 * Report form that is both the filter screen and the listener for its own print button; all query
 * building and totalling happen in imprimirPressionado.
 */
public class RelatorioLancamentosSemPlanoContas extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Ordering choices: imprimirPressionado compares the selected label with entries 1 and 2, and
     * anything else, including index 0, orders by entry code.
     */
    private final String[] ordem = {"Código", "Data", "Usuário" };
    /**
     * Index 0 adds no condition, indexes 1 to 3 filter on situation codes A, O and C, and index 4
     * excludes C; the labels come from Tipos, so the combo shows the same text the report prints
     * for each code.
     */
    private final String[] situacao = {"Todas", Tipos.tipoSituacaoLancamento("A"), Tipos.tipoSituacaoLancamento("O"), Tipos.tipoSituacaoLancamento("C"), "Exceto Cancelados"};
    /**
     * Index 1 keeps lcx_tipo C, index 2 keeps D, and index 0 keeps both.
     */
    private final String[] tipo = {"Todos", Tipos.tipoLancamentoCaixa("C"), Tipos.tipoLancamentoCaixa("D")};
    /**
     * Position matters: imprimirPressionado maps the selected label back to a payment code by its
     * index, so entry n here must stay paired with the nth branch there (index 1 is H, index 15 is
     * F); inserting a label without adding its branch shifts every later code.
     */
    private String[] itensPagamento = {"Todos", Tipos.tipoPagamento("H"), Tipos.tipoPagamento("P"), Tipos.tipoPagamento("A"), Tipos.tipoPagamento("D"),Tipos.tipoPagamento("T"), Tipos.tipoPagamento("B"), Tipos.tipoPagamento("E"), Tipos.tipoPagamento("Z"), Tipos.tipoPagamento("S"), Tipos.tipoPagamento("I"), Tipos.tipoPagamento("O"), Tipos.tipoPagamento("C"), Tipos.tipoPagamento("U"), Tipos.tipoPagamento("N"), Tipos.tipoPagamento("F")};
    /**
     * Labels for the date-field combo; each index selects the column at the same index of
     * CAMPOSBANCODATA, so the two arrays must stay parallel. Index 0 also switches the previous
     * balance to the due-date balance table.
     */
    private final String[] CAMPOSDATA = {"Vencimento", "Conciliação", "Emissão", "Competência"};
    /**
     * Column names used for the date range and for date ordering, paired by index with CAMPOSDATA;
     * for example, index 3 filters on lcx_competencia.
     */
    private final String[] CAMPOSBANCODATA = {"lcx_vencimento", "lcx_conciliacao", "lcx_datahora", "lcx_competencia"};
    //Filtros do relatório
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_ESTACAO = "filtroEstacao";
    private final String FILTRO_USUARIO = "filtroUsuario";
    private final String FILTRO_CONTA = "filtroConta";
    private final String FILTRO_HISTORICO_PADRAO = "filtroHistoricoPadrao";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final String FILTRO_PAGAMENTO = "filtroPagamento";
    private final String FILTRO_SITUACAO = "filtroSituacao";
    private final String FILTRO_ORDEM = "ordemRelatorio";
    private final String FILTRO_CAMPO_DATA = "filtroCampoData";
    private final String FILTRO_TIPO = "filtroTipo";
    private final String FILTRO_NAO_TRAZER_TRANSF_CONTAS = "filtroNaoTransfContas";
    private final String FILTRO_NAO_TRAZER_TRANSF_FILIAIS = "filtroNaoTransfFiliais";
    //layout do relatório
    private String layout = null;

    /**
     * Column list for the grid model and the names read from each result row. The copy loop calls
     * rs.getObject for every name it has no special case for, so each such entry needs a
     * same-named alias in the select, and the order here is the grid's column order.
     * indiceTipoLancamento and somatorioValorLancamentos are computed in Java, and
     * valorFinalPeriodoContas is overwritten after the loop.
     */
    protected static final String[] campos = ArraysUtil.concatenar(
            Constantes.CAMPOS_FILIAL,
            new String[]{
            "codigoLancamento",
            "dataHoraLancamento",
            "tipoLancamento",
            "valorLancamento",
            "bancoLancamento",
            "agenciaLancamento",
            "documentoLancamento",
            "observacaoLancamento",
            "tipoDocumentoLancamento",
            "tipoPagamentoLancamento",
            "numeroChequeLancamento",
            "validadeCartaoLancamento",
            "cartaoCreditoLancamento",
            "contaLancamento",
            "dataConciliacaoLancamento",
            "dataVencimentoLancamento",
            "dataCompetenciaLancamento",
            "valorTotalLancamento",
            "valorMultaLancamento",
            "percentualMultaLancamento",
            "valorJuroLancamento",
            "percentualJuroLancamento",
            "valorAcrescimoLancamento",
            "percentualAcrescimoLancamento",
            "valorDescontoLancamento",
            "percentualDescontoLancamento",
            "indiceTipoLancamento",
            "numeroCartaoLancamento",
            "canceladoLancamento",
            "situacaoLancamento",
            "conciliadoLancamento",
            "usuarioCancelamentoLancamento",
            "dataCancelamentoLancamento",
            "nomeUsuarioCancelamentoLancamento",
            "codigoMotivoCancelamento",
            "descricaoMotivoCancelamento",
            "descricaoCancelamentoLancamento",
            "codigoHistoricoPadrao",
            "descricaoHistoricoPadrao",
            "codigoEstacaoLancamento",
            "descricaoEstacaoLancamento",
            "codigoReduzidoConta",
            "contaConta",
            "titularConta",
            "codigoUsuarioLancamento",
            "nomeUsuarioLancamento",
            "descricaoHistoricoUsuario",
            "codigoFilialDestinoOrigem",
            "saldoAnteriorConta",
            "somatorioValorLancamentos",
            "valorFinalPeriodoContas",
            "nomeFuncionarioDescontoFolhaLancamento",
            "setorFuncionarioDescontoFolhaLancamento",
            "nomeFuncionarioAutorizacaoDescontoFolhaLancamento"
    });
    private JComboBox auxComboListener;

    /**
     * Sets up the header, registers this form as the print listener and adds the filters. Lookup
     * filters pass the table, a fixed where clause, key and display columns and column widths. The
     * account and standard-history lookups are limited to Variaveis.filialPadrao, and the user
     * lookup hides inactive users. Combos start at index 0, the "all" choice, and both transfer
     * checkboxes start unchecked. The access ids come from the static getters, and
     * setCamposConfigurador receives the same campos the grid uses.
     */
    public RelatorioLancamentosSemPlanoContas() {
        super();
        montaBarraDescricao("Lançamentos sem Planos de Contas", "Movimentação de lançamentos não apropriados em planos de contas", "relatorios/rel_lancamento_sem_plc.jpg");
        adicionaRelatorioListener(this);
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_ESTACAO, "Estação", "estacoes", "", 1, new String[]{"est_codigo", "est_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ", 1, new String[]{"usr_codigo", "usr_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_CONTA, "Conta", "contacorrente", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"cco_reduzido", "cco_conta", "bac_codigo", "age_codigo", "cco_inativa"}, new String[]{"Código", "Conta", "Banco", "Agência", "Inativa"}, new int[]{60, 0, 50, 60, 55});
        adicionaItemFiltro(FILTRO_HISTORICO_PADRAO, "Histórico padrão", "historicopadrao", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"hpa_codigo", "hpa_descricao"}, new String[]{"Código", "Nome"}, new int[]{70, 0});
        adicionaFiltroComboPopupWidth(FILTRO_PAGAMENTO, "Pagamento:", itensPagamento, 0, 150);
        adicionaFiltroCombo(FILTRO_CAMPO_DATA, "Campo Data:", CAMPOSDATA, 0);
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        adicionaFiltroCombo(FILTRO_TIPO, "Tipo:", tipo, 0);
        adicionaFiltroComboPopupWidth(FILTRO_SITUACAO, "Situação:", situacao, 0, 100);
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        adicionaFiltroCheck(FILTRO_NAO_TRAZER_TRANSF_CONTAS, "Ignorar transf. entre contas", false);
        adicionaFiltroCheck(FILTRO_NAO_TRAZER_TRANSF_FILIAIS, "Ignorar transf. entre filiais", false);
        setModuloConfigurar(RelatorioLancamentosSemPlanoContas.getConfigurarAcesso());
        setModuloAcesso(RelatorioLancamentosSemPlanoContas.getModuloAcesso());
        setCamposConfigurador(campos);
    }

    /**
     * Runs the whole print flow on the calling thread under a wait cursor: validate the layout,
     * build and run the query, total, fill the grid and start the preview. The print button is
     * re-enabled at once on a missing layout, an empty result or an error; after a successful
     * preview it is re-enabled only by the preview's close action.
     */
    @Override
    public void imprimirPressionado() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Checking the layout before querying avoids running the query when nothing could be
        // rendered; the early return restores the cursor itself because the reset at the end of
        // the method is skipped.
        if (!validaLayoutRelatorio()) {
            Funcoes.mensagem(this, "Modelo não localizado ou não definido.", Funcoes.MENSAGEM_AVISO);
            setCursor(Cursor.getDefaultCursor());
            habilitaBotaoImprimir(true);
            return;
        }
        try {
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder();
            buf.append("select ");
            buf.append("a.lcx_codigo as codigoLancamento, a.lcx_datahora as dataHoraLancamento,");
            buf.append("a.lcx_tipo as tipoLancamento, a.lcx_valor as valorLancamento, ");
            buf.append("a.lcx_banco as bancoLancamento,a.lcx_agencia as agenciaLancamento, ");
            buf.append("a.lcx_documento as documentoLancamento, a.lcx_obs as observacaoLancamento,");
            buf.append("a.lcx_tipodocumento as tipoDocumentoLancamento, a.lcx_tipopagamento as tipoPagamentoLancamento, ");
            buf.append("a.lcx_nrcheque as numeroChequeLancamento, a.lcx_validadecartao as validadeCartaoLancamento, ");
            buf.append("a.lcx_nrcartao as numeroCartaoLancamento, ");
            // These two comparisons yield booleans computed in SQL, so a cancelled row has
            // canceladoLancamento true and a conciliated row has conciliadoLancamento true, while
            // situacaoLancamento keeps the raw code for translation later.
            buf.append("a.lcx_situacao = '").append("C").append("' as canceladoLancamento, ");
            buf.append("a.lcx_situacao = '").append("O").append("' as conciliadoLancamento, ");
            buf.append("a.lcx_situacao as situacaoLancamento, ");
            buf.append("a.lcx_cartaocredito as cartaoCreditoLancamento, a.lcx_conta as contaLancamento, ");
            buf.append("a.lcx_conciliacao as dataConciliacaoLancamento, a.lcx_vencimento as dataVencimentoLancamento, ");
            buf.append("a.lcx_competencia as dataCompetenciaLancamento, ");
            buf.append("a.lcx_nomedescfolha as nomeFuncionarioDescontoFolhaLancamento, ");
            buf.append("a.lcx_setordescfolha as setorFuncionarioDescontoFolhaLancamento, ");
            buf.append("a.lcx_autorizadodescfolha as nomeFuncionarioAutorizacaoDescontoFolhaLancamento, ");
            buf.append("a.usr_codcancelado as usuarioCancelamentoLancamento, a.lcx_datacancelado as dataCancelamentoLancamento, ");
            buf.append("usuariocancela.usr_nome as nomeUsuarioCancelamentoLancamento, ");
            buf.append("a.est_codigo as codigoEstacaoLancamento, estacoes.est_descricao as descricaoEstacaoLancamento, ");
            buf.append("conta.cco_reduzido as codigoReduzidoConta, conta.cco_conta as contaConta, conta.cco_titular as titularConta,");

            // Previous balance per row. With no initial date it is the account's opening balance.
            // With an initial date, it is the latest stored balance strictly before the initial
            // date. The due-date field (index 0) reads saldocontasvencimento; other date fields
            // read saldocontas. With no earlier balance it becomes 0.
            if (!Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                buf.append("coalesce(conta.cco_sldinicial,0) as saldoAnteriorConta, ");
            } else if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)) && getFiltroComboIndice(FILTRO_CAMPO_DATA) == 0) {
                buf.append("coalesce((select slv.slv_saldo from saldocontasvencimento slv where slv.fil_codigo = a.fil_codigo and conta.cco_reduzido = slv.cco_reduzido and slv.slv_data < ");
                buf.append(" ? order by slv.slv_data desc limit 1), 0) as saldoAnteriorConta, ");
            } else if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL)) && getFiltroComboIndice(FILTRO_CAMPO_DATA) != 0) {
                buf.append("coalesce((select sld.sld_saldo from saldocontas sld where sld.fil_codigo = a.fil_codigo and conta.cco_reduzido = sld.cco_reduzido and sld.sld_data < ");
                buf.append(" ? order by sld.sld_data desc limit 1),0) as saldoAnteriorConta, ");
            } else {
                buf.append("0 as as saldoAnteriorConta, ");
            }
            // Both columns are selected as 0 only so the names exist in the row;
            // somatorioValorLancamentos is replaced by the running sum in the copy loop, and
            // valorFinalPeriodoContas is overwritten in every grid row after the loop.
            buf.append("0 as somatorioValorLancamentos, 0 as valorFinalPeriodoContas, ");
            // All joins are left joins, so an entry is kept even when its user, history, station,
            // account, cancellation reason or filial details are missing, and those columns then
            // come back null. valorTotalLancamento is forced to 0 when null because the totals
            // loop adds and subtracts it as a BigDecimal. The string ends with "where
            // a.fil_codigo", so the next step must append the filial condition.
            buf.append(
                    "usrlancto.usr_codigo as codigoUsuarioLancamento, usrlancto.usr_nome as nomeUsuarioLancamento, "
                    + "motivo.mov_codigo as codigoMotivoCancelamento, motivo.mov_descricao as descricaoMotivoCancelamento, "
                    + "a.lcx_descricaocancelado as descricaoCancelamentoLancamento, "
                    + "historico.hpa_codigo as codigoHistoricoPadrao, historico.hpa_descricao as descricaoHistoricoPadrao, a.lcx_descricaohistorico as descricaoHistoricoUsuario, "
                    + "case when a.lcx_valortotal is null then 0 else a.lcx_valortotal end as valorTotalLancamento, "
                    + "a.lcx_valormulta as valorMultaLancamento, "
                    + "a.lcx_percentualmulta as percentualMultaLancamento, "
                    + "a.lcx_valorjuro as valorJuroLancamento, "
                    + "a.lcx_percentualjuro as percentualJuroLancamento, "
                    + "a.lcx_valoracrescimo as valorAcrescimoLancamento, "
                    + "a.lcx_percentualacrescimo as percentualAcrescimoLancamento, "
                    + "a.lcx_valordesconto as valorDescontoLancamento, "
                    + "a.lcx_percentualdesconto as percentualDescontoLancamento, "
                    + "a.fil_codentrefilial as codigoFilialDestinoOrigem, "
                    + "filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial "
                    + "from lanctocaixa a "
                    + "left join usuario usuariocancela on a.usr_codcancelado = usuariocancela.usr_codigo "
                    + "left join filiais_postocoleta filiais on filiais.fil_codigo = a.fil_codentrefilial "
                    + "left join motivoscancelamentos motivo on a.fil_codigo = motivo.fil_codigo and a.mov_codigo = motivo.mov_codigo "
                    + "left join historicopadrao historico on a.fil_codigo = historico.fil_codigo and a.hpa_codigo = historico.hpa_codigo "
                    + "left join estacoes on a.est_codigo = estacoes.est_codigo "
                    + "left join contacorrente conta on a.fil_codigo = conta.fil_codigo and a.cco_reduzido = conta.cco_reduzido "
                    + "left join usuario usrlancto on a.usr_codigo = usrlancto.usr_codigo "
                    + "left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo "
                    + "where a.fil_codigo ");
            // With no filial selected, the query is limited to Variaveis.filialPadrao; otherwise
            // the selected codes form an in-list, so selecting 1 and 3 gives "in (1, 3)". Codes
            // are appended unquoted, as numbers.
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            if (filiais == null || filiais.length == 0) {
                buf.append(" = ").append(Variaveis.filialPadrao);
            } else {
                buf.append(" in (");
                for (int i = 0; i < filiais.length; i++) {
                    buf.append(filiais[i]);
                    if (i < filiais.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            // A null selection leaves the station unrestricted; otherwise the selected codes
            // become an unquoted in-list.
            String[] estacao = getSelecionadosFiltro(FILTRO_ESTACAO, 0);
            if (estacao != null) {
                buf.append(" and a.est_codigo in (");
                for (int i = 0; i < estacao.length; i++) {
                    buf.append(estacao[i]);
                    if (i < estacao.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            // User codes are the only selection wrapped in single quotes, so two users give "in
            // ('a', 'b')".
            String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
            if (usuario != null) {
                buf.append(" and a.usr_codigo in (");
                for (int i = 0; i < usuario.length; i++) {
                    buf.append("'");
                    buf.append(usuario[i]);
                    buf.append("'");
                    if (i < usuario.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            // The account filter compares the reduced account code with the selected codes; null
            // means all accounts of the chosen filiais.
            String[] conta = getSelecionadosFiltro(FILTRO_CONTA, 0);
            if (conta != null) {
                buf.append(" and a.cco_reduzido in (");
                for (int i = 0; i < conta.length; i++) {
                    buf.append(conta[i]);
                    if (i < conta.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            // The standard-history filter follows the same pattern: null adds nothing.
            String[] historicoPadrao = getSelecionadosFiltro(FILTRO_HISTORICO_PADRAO, 0);
            if (historicoPadrao != null) {
                buf.append(" and a.hpa_codigo in (");
                for (int i = 0; i < historicoPadrao.length; i++) {
                    buf.append(historicoPadrao[i]);
                    if (i < historicoPadrao.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            // Both bounds cast the chosen column to date, so a timestamp such as lcx_datahora at
            // 18:30 on the final date still satisfies "<=" that date. Dates are written as
            // month/day/year literals, and an invalid or empty date adds no bound.
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                buf.append(" and cast(a.").append(CAMPOSBANCODATA[getFiltroComboIndice(FILTRO_CAMPO_DATA)]).append(" as date) >= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
                buf.append("'");
            }
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                buf.append(" and cast(a.").append(CAMPOSBANCODATA[getFiltroComboIndice(FILTRO_CAMPO_DATA)]).append(" as date) <= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
                buf.append("'");
            }
            if (!getFiltroCombo(FILTRO_PAGAMENTO).toString().equals(itensPagamento[0])) { //Se selecionou algo diferente de "Todos" (Que irá ter índice 0)
                String combo = getFiltroCombo(FILTRO_PAGAMENTO).toString();
                buf.append(" and a.lcx_tipopagamento IN ('");
                if (combo.equals(itensPagamento[1])) {
                    buf.append("H");
                } else if (combo.equals(itensPagamento[2])) {
                    buf.append("P");
                } else if (combo.equals(itensPagamento[3])) {
                    buf.append("A");
                } else if (combo.equals(itensPagamento[4])) {
                    buf.append("D");
                } else if (combo.equals(itensPagamento[5])) {
                    buf.append("T");
                } else if (combo.equals(itensPagamento[6])) {
                    buf.append("B");
                } else if (combo.equals(itensPagamento[7])) {
                    buf.append("E");
                } else if (combo.equals(itensPagamento[8])) {
                    buf.append("Z");
                } else if (combo.equals(itensPagamento[9])) {
                    buf.append("S");
                } else if (combo.equals(itensPagamento[10])) {
                    buf.append("I");
                } else if (combo.equals(itensPagamento[11])) {
                    buf.append("O");
                } else if (combo.equals(itensPagamento[12])) {
                    buf.append("C");
                } else if (combo.equals(itensPagamento[13])) {
                    buf.append("U");
                } else if (combo.equals(itensPagamento[14])) {
                    buf.append("N");
                } else if (combo.equals(itensPagamento[15])) {
                    buf.append("F");
                }
                buf.append("') ");
            }
            if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[1])) {
                buf.append(" and a.lcx_situacao = '").append("A").append("' ");
            } else if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[2])) {
                buf.append(" and a.lcx_situacao = '").append("O").append("' ");
            } else if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[3])) {
                buf.append(" and a.lcx_situacao = '").append("C").append("' ");
            } else if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[4])) {
                buf.append(" and a.lcx_situacao <> '").append("C").append("' ");
            }
            if (getFiltroCombo(FILTRO_TIPO).equals(tipo[1])) {
                buf.append(" and a.lcx_tipo = '").append("C").append("' ");
            } else if (getFiltroCombo(FILTRO_TIPO).equals(tipo[2])) {
                buf.append(" and a.lcx_tipo = '").append("D").append("' ");
            }

            // The subquery returns 1 when any lanctocaixaplanoconta row shares the entry's filial,
            // code and station, and coalesce turns "no row" into 0. Only entries with no
            // allocation pass.
            buf.append(" and coalesce((select 1 from lanctocaixaplanoconta lanctoplano where a.fil_codigo = lanctoplano.fil_codigo and a.lcx_codigo = lanctoplano.lcx_codigo and a.est_codigo = lanctoplano.est_codigo limit 1), 0) = 0 ");

            // A checked box drops entries whose origin type is E (accounts) or F (filiais); an
            // unchecked box keeps them.
            if (getFiltroCheck(FILTRO_NAO_TRAZER_TRANSF_CONTAS)) {
                buf.append(" and a.lcx_tipoorigem <> '").append("E").append("' ");
            }
            if (getFiltroCheck(FILTRO_NAO_TRAZER_TRANSF_FILIAIS)) {
                buf.append(" and a.lcx_tipoorigem <> '").append("F").append("' ");
            }
            // Sorting by filial and account first is required. The totals loop detects an account
            // change only by comparing consecutive rows' codigoFilial and codigoReduzidoConta.
            buf.append(" order by a.fil_codigo, a.cco_reduzido, ");
            // Secondary order within each filial and account: the selected date column, the user
            // code, or by default the entry code.
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append("a.").append(CAMPOSBANCODATA[getFiltroComboIndice(FILTRO_CAMPO_DATA)]);
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
                buf.append("a.usr_codigo");
            } else {
                buf.append("a.lcx_codigo ");
            }
            // The initial date, when given, is the one parameter: the previous balance's date.
            PreparedStatement ps = Conexao.getPreparedStatement(buf.toString());
            // The parameter is set under the same valid-initial-date test that put the placeholder
            // into the balance subquery, so the placeholder count and this call stay in step. The
            // filter text is parsed as day/month/year here, unlike the month/day/year literals in
            // the where clause.
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                ps.setDate(1, new java.sql.Date(Funcoes.getData("dd/MM/yyyy", getFiltroData(FILTRO_DATA_INICIAL)).getTime()));
            }
            ResultSet rs = Conexao.executeQuery(ps);
            // An empty result shows a warning instead of a preview. Otherwise the first row seeds
            // the account tracking: valorFinalPeriodo starts at that row's previous balance, and
            // the current filial and account codes are remembered.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);
                BigDecimal somatorioValorLancamentos = new BigDecimal(0);
                BigDecimal valorFinalPeriodo = rs.getBigDecimal("saldoAnteriorConta");
                int codigoConta = rs.getInt("codigoReduzidoConta");
                int codigoFilialConta = rs.getInt("codigoFilial");
                // The totals walk relies on the order by grouping rows by filial and account.
                // Account 10 with previous balance 100, a credit of 50 and a debit of 20 gives
                // running sums of 50 then 30 and a valorFinalPeriodo of 130. A following account
                // 11 with previous balance 200 and a credit of 10 resets the running sum to 10 and
                // raises valorFinalPeriodo to 130 + 200 + 10 = 340.
                do {
                    // On a new filial or account, the running sum restarts and that account's
                    // previous balance is added once, so valorFinalPeriodo ends as all accounts'
                    // balances plus all their movements.
                    if (rs.getInt("codigoReduzidoConta") != codigoConta || rs.getInt("codigoFilial") != codigoFilialConta) {
                        somatorioValorLancamentos = new BigDecimal(0);
                        codigoConta = rs.getInt("codigoReduzidoConta");
                        codigoFilialConta = rs.getInt("codigoFilial");
                        valorFinalPeriodo = valorFinalPeriodo.add(rs.getBigDecimal("saldoAnteriorConta"));
                    }
                    // Only C counts as a credit; any other type code is subtracted, using the
                    // total value that the query never returns as null.
                    if (rs.getString("tipoLancamento").equalsIgnoreCase("C")) {
                        somatorioValorLancamentos = somatorioValorLancamentos.add(rs.getBigDecimal("valorTotalLancamento"));
                        valorFinalPeriodo = valorFinalPeriodo.add(rs.getBigDecimal("valorTotalLancamento"));
                    } else {
                        somatorioValorLancamentos = somatorioValorLancamentos.subtract(rs.getBigDecimal("valorTotalLancamento"));
                        valorFinalPeriodo = valorFinalPeriodo.subtract(rs.getBigDecimal("valorTotalLancamento"));
                    }
                    // Builds one grid row in campos order: the special cases translate codes to
                    // display text or change signs, and all other fields are copied as read.
                    Object[] o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        if (campos[i].equals("tipoLancamento")) {
                            o[i] = Tipos.tipoLancamentoCaixa(rs.getString(campos[i]));
                        } else if (campos[i].equals("indiceTipoLancamento")) {
                            // Sign indicator for the layout: -1 for debits and 1 for anything
                            // else.
                            o[i] = rs.getString("tipoLancamento").equalsIgnoreCase("D") ? -1 : 1;
                        } else if (campos[i].equals("valorLancamento") && rs.getBigDecimal(campos[i]) != null) {
                            // Positive debit amounts are negated so debits print below zero; a D
                            // entry of 25.00 becomes -25.00. Credits, zero and already negative
                            // values keep their sign. A null valorLancamento skips this branch and
                            // is copied as null by the final else.
                            o[i] = (rs.getBigDecimal(campos[i])).multiply(rs.getString("tipoLancamento").equalsIgnoreCase("D") && rs.getDouble(campos[i]) > 0 ? new BigDecimal(-1) : new BigDecimal(1));
                        } else if (campos[i].equals("valorTotalLancamento")) {
                            // The total follows the same sign rule as the amount.
                            o[i] = (rs.getBigDecimal(campos[i])).multiply(rs.getString("tipoLancamento").equalsIgnoreCase("D") && rs.getDouble(campos[i]) > 0 ? new BigDecimal(-1) : new BigDecimal(1));
                        } else if (campos[i].equals("tipoDocumentoLancamento")) {
                            o[i] = Tipos.tipoDocumento(rs.getString(campos[i]));
                        } else if (campos[i].equals("tipoUltimoPagamentoRequisicao") || campos[i].equals("tipoPagamentoLancamento")) {
                            o[i] = Tipos.tipoPagamento(rs.getString(campos[i]));
                        } else if (campos[i].equals("situacaoLancamento")) {
                            o[i] = Tipos.tipoSituacaoLancamento(rs.getString(campos[i]));
                        } else if (campos[i].equals("somatorioValorLancamentos")) {
                            // Each row gets the account's running sum as it stood after that row,
                            // so the last row of an account shows the account's net movement.
                            o[i] = somatorioValorLancamentos;
                        } else {
                            o[i] = rs.getObject(campos[i]);
                        }
                    }
                    modelo.addLine(o);
                } while (rs.next());
                // After the loop, valorFinalPeriodo holds the grand total over every account, and
                // it is written into every row, so all rows show the same closing value rather
                // than a per-account one.
                int pos = modelo.findColumn("valorFinalPeriodoContas");
                for (int i = 0; i < modelo.getRowCount(); i++) {
                    modelo.setValueAt(valorFinalPeriodo, i, pos);
                }

                // The preview is drawn inside panelCentro at half zoom, using the printer named by
                // the local parameter impressoraRelatorio.
                Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                gerador.setPai(panelCentro);
                gerador.setPreVisualizar(true);
                gerador.setZoomPreVisualizar(0.5f);
                // Closing the preview clears the panel and re-enables printing, which is the only
                // re-enable on the successful path.
                gerador.setAcaoFechar(new Runnable() {
                    @Override
                    public void run() {
                        panelCentro.removeAll();
                        panelCentro.repaint();
                        habilitaBotaoImprimir(true);
                    }
                });
                // Report variables are keyed by the filter identifiers: combo selections are
                // passed as the selected items, dates as read from the form, and checkboxes as Sim
                // or Não.
                Map<String, Object> var = new HashMap<>();
                var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                var.put(FILTRO_PAGAMENTO, getFiltroCombo(FILTRO_PAGAMENTO));
                var.put(FILTRO_SITUACAO, getFiltroCombo(FILTRO_SITUACAO));
                var.put(FILTRO_CAMPO_DATA, getFiltroCombo(FILTRO_CAMPO_DATA));
                var.put(FILTRO_TIPO, getFiltroCombo(FILTRO_TIPO));
                var.put(FILTRO_NAO_TRAZER_TRANSF_CONTAS, getFiltroCheck(FILTRO_NAO_TRAZER_TRANSF_CONTAS) ? "Sim" : "Não");
                var.put(FILTRO_NAO_TRAZER_TRANSF_FILIAIS, getFiltroCheck(FILTRO_NAO_TRAZER_TRANSF_FILIAIS) ? "Sim" : "Não");
                // Objetos "arrays" dos selecionados dos filtros
                buf.delete(0, buf.length());

                // The query buffer is reused to join each selection with ", ". An absent selection
                // yields an empty string, so with no filial chosen the layout receives an empty
                // filial value even though the query used the default filial.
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
                if (estacao != null) {
                    for (int i = 0; i < estacao.length; i++) {
                        buf.append(estacao[i]);
                        if (i < estacao.length - 1) {
                            buf.append(", ");
                        }
                    }
                }
                var.put(FILTRO_ESTACAO, buf.toString());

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
                if (conta != null) {
                    for (int i = 0; i < conta.length; i++) {
                        buf.append(conta[i]);
                        if (i < conta.length - 1) {
                            buf.append(", ");
                        }
                    }
                }
                var.put(FILTRO_CONTA, buf.toString());
                buf.delete(0, buf.length());
                if (historicoPadrao != null) {
                    for (int i = 0; i < historicoPadrao.length; i++) {
                        buf.append(historicoPadrao[i]);
                        if (i < historicoPadrao.length - 1) {
                            buf.append(", ");
                        }
                    }
                }
                var.put(FILTRO_HISTORICO_PADRAO, buf.toString());

                // Runs the layout against the filled grid and the variables; revalidate makes the
                // panel lay out its new content.
                gerador.executar(layout, modelo, var);
                panelCentro.revalidate();
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            // Both the data and the no-data paths reach these closes after a completed run.
            rs.close();
            Conexao.fecharStatement(ps);
            Conexao.fecharStatement(st);
        } catch (Exception ex) {
            // Any failure while building, querying or rendering is shown through ErrorLogger and
            // re-enables printing; the cursor reset below then runs as on the other paths.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Loads the layout XML from relatoriosistema only while the cached layout field is empty,
     * using getModuloAcesso() as rel_codigo, so later prints reuse the first loaded layout without
     * querying. Returns false on a query failure, after closing what it opened, or when the layout
     * is still empty. With no matching row the field stays empty and the next print queries again.
     */
    private boolean validaLayoutRelatorio() {
        StringBuilder buf = new StringBuilder();
        Statement st = Conexao.getStatement();
        ResultSet rs = null;
        // Se ainda não foi carregado na form, pega do banco
        if (Funcoes.textoVazio(layout)) {
            // pega o layout
            try {
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                // Only the first matching row is read.
                if (rs.next()) {
                    layout = rs.getString("rel_xml");
                }
                rs.close();
            } catch (Exception e) {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException e1) {
                    }
                }
                Conexao.fecharStatement(st);
                ErrorLogger.mostraMensagem(this, "Não foi possível carregar o layout do relatório." + e.getMessage(), e.getStackTrace());
                return false;
            }
        }
        // The statement is closed on both the cached path and the freshly loaded path.
        Conexao.fecharStatement(st);
        return !Funcoes.textoVazio(layout);
    }

    /**
     * Long.parseLong drops the leading zero, so the id is 850802300; it serves both as the access
     * module and as the rel_codigo of the stored layout.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0850802300");
    }

    /**
     * Parses to 850802301, one above the access id, and the constructor registers it as the
     * configuration module.
     */
    public static long getConfigurarAcesso() {
        return Long.parseLong("0850802301");
    }

}

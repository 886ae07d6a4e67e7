/*
 * Builds and previews a report of financial entries from the lanctocaixa table. The constructor
 * registers the filter widgets, including a date-column combo that turns the hour fields on only
 * for the emission column. When print is pressed, imprimirPressionado turns the chosen filters
 * into one SQL query. It walks the rows grouped by filial and account, keeping a per-account
 * subtotal and a running balance across all accounts. For each row it runs three helper queries on
 * a second Statement, then loads the layout XML from relatoriosistema and hands the grid model and
 * a map of filter values to Gerador. Whether the filial filter exists at all depends on the access
 * check in naoPermiteFiltrarFilial, which is asked again at print time.
 */
package evtevex.laboratorio.relatorios.financeiro.movimento;

import evtevex.comum.Acesso;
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
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;

/**
 * Registers itself as the print listener, so pressing print calls imprimirPressionado on this same
 * instance, which reads back the widgets created in the constructor.
 */
public class RelatorioLancamento extends FrmRelPadrao implements ImprimirRelatorioListener{

  /**
   * The query compares the selected label to these entries. Index 1 orders by the chosen date
   * column, index 2 by user code, and anything else by entry code.
   */
  private final String[] ordem = new String[]{"C\u00f3digo","Data","Usu\u00e1rio"};
  /**
   * Labels for codes A, O and C come from Tipos. Index 0 adds no condition and index 4 keeps
   * everything except C. The order must match the if-chain that builds the situation condition.
   */
  private final String[] situacao = new String[]{"Todas",Tipos.tipoSituacaoLancamento("A"),Tipos.tipoSituacaoLancamento("O"),Tipos.tipoSituacaoLancamento("C"),"Exceto Cancelados"};
  private final String[] tipo = new String[]{"Todos",Tipos.tipoLancamentoCaixa("C"),Tipos.tipoLancamentoCaixa("D")};
  /**
   * Position i (1 to 17) maps to the code appended by the matching branch in imprimirPressionado.
   * For example, picking itensPagamento[4] appends 'D'. Reordering this array without reordering
   * the branches sends the wrong code to the query.
   */
  private String[] itensPagamento = new String[]{"Todos", Tipos.tipoPagamento("H"),
                                                          Tipos.tipoPagamento("P"),
                                                          Tipos.tipoPagamento("A"),
                                                          Tipos.tipoPagamento("D"),
                                                          Tipos.tipoPagamento("T"),
                                                          Tipos.tipoPagamento("B"),
                                                          Tipos.tipoPagamento("E"),
                                                          Tipos.tipoPagamento("Z"),
                                                          Tipos.tipoPagamento("S"),
                                                          Tipos.tipoPagamento("I"),
                                                          Tipos.tipoPagamento("O"),
                                                          Tipos.tipoPagamento("C"),
                                                          Tipos.tipoPagamento("U"),
                                                          Tipos.tipoPagamento("N"),
                                                          Tipos.tipoPagamento("F"),
                                                          Tipos.tipoPagamento("W"),
                                                          Tipos.tipoPagamento("Y")};
  /**
   * Parallel to CAMPOSBANCODATA: the combo index picks the database column. For example, "Emissão"
   * at index 2 selects lcx_datahora, so both arrays must keep the same length and order.
   */
  private final String[] CAMPOSDATA = new String[]{"Vencimento","Concilia\u00e7\u00e3o","Emiss\u00e3o","Compet\u00eancia"};
  /**
   * Column names taken from this array by combo index are spliced straight into the date, hour and
   * order clauses.
   */
  private final String[] CAMPOSBANCODATA = new String[]{"lcx_vencimento","lcx_conciliacao","lcx_datahora","lcx_competencia"};

  /**
   * These keys name the filters when they are registered and read. The print code also uses them
   * as keys of the parameter map handed to Gerador.
   */
  private final String FILTRO_FILIAL = "filtroFilial";
  private final String FILTRO_ESTACAO = "filtroEstacao";
  private final String FILTRO_USUARIO = "filtroUsuario";
  private final String FILTRO_CONTA = "filtroConta";
  private final String FILTRO_HISTORICO_PADRAO = "filtroHistoricoPadrao";
  private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
  private final String FILTRO_DATA_FINAL = "filtroDataFinal";
  private final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
  private final String FILTRO_HORA_FINAL = "filtroHoraFinal";
  private final String FILTRO_PAGAMENTO = "filtroPagamento";
  private final String FILTRO_SITUACAO = "filtroSituacao";
  private final String FILTRO_ORDEM = "ordemRelatorio";
  private final String FILTRO_CAMPO_DATA = "filtroCampoData";
  private final String FILTRO_TIPO = "filtroTipo";
  private final String FILTRO_PLANO_CONTA = "filtroPlanoConta";

  /**
   * Column list of the grid model, in order. Any name not handled specially in the row loop is
   * read with rs.getObject by that name, so it must exist as an alias in the SELECT.
   * indiceTipoLancamento is the only one computed purely in Java. The same array is given to the
   * configurator.
   */
  protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{
      //lcx
      "codigoLancamento", "dataHoraLancamento", "tipoLancamento", "valorLancamento", "bancoLancamento",
      "agenciaLancamento", "documentoLancamento", "observacaoLancamento", "tipoDocumentoLancamento", "tipoPagamentoLancamento",
      "numeroChequeLancamento", "validadeCartaoLancamento", "cartaoCreditoLancamento", "contaLancamento", "dataConciliacaoLancamento",
      "dataVencimentoLancamento", "dataCompetenciaLancamento", "valorTotalLancamento", "valorMultaLancamento", "percentualMultaLancamento",
      "valorJuroLancamento", "percentualJuroLancamento", "valorAcrescimoLancamento", "percentualAcrescimoLancamento",
      "valorDescontoLancamento", "percentualDescontoLancamento", "indiceTipoLancamento", "numeroCartaoLancamento", "canceladoLancamento",
      "situacaoLancamento", "conciliadoLancamento", "usuarioCancelamentoLancamento", "dataCancelamentoLancamento", "nomeUsuarioCancelamentoLancamento",
      //mov
      "codigoMotivoCancelamento", "descricaoMotivoCancelamento", "descricaoCancelamentoLancamento",
      //hpa
      "codigoHistoricoPadrao", "descricaoHistoricoPadrao",
       //est
      "codigoEstacaoLancamento", "descricaoEstacaoLancamento",
      //cco
      "codigoReduzidoConta", "contaConta", "titularConta",
      //usr
      "codigoUsuarioLancamento", "nomeUsuarioLancamento",
      "descricaoHistoricoUsuario", "codigoFilialDestinoOrigem",
      "saldoAnteriorConta",
      "somatorioValorLancamentos", "valorFinalPeriodoContas", "nomeFuncionarioDescontoFolhaLancamento",
      "setorFuncionarioDescontoFolhaLancamento", "nomeFuncionarioAutorizacaoDescontoFolhaLancamento", "tipoTransferencia",
      "planosDeContas", "titularesReceberPagar", "codigoTitularesReceberPagar", "pix", "saldoAnteriorContaVencimento",
      "saldoAnteriorContaConciliado"});
  /**
   * Kept so the item listener can be attached after the combo is created.
   */
  private JComboBox auxComboListener;
  /**
   * The enabled state of these fields is read at print time to decide whether the hour conditions
   * go into the query.
   */
  private TTextField auxTextHoraInicial;
  private TTextField auxTextHoraFinal;

  /**
   * Filters are added in display order. The hour fields must exist before the listener below
   * refers to them.
   */
  public RelatorioLancamento(){
    montaBarraDescricao("Relatório de lançamentos",
                         "Listagem da movimentação financeira em contas",
                         "relatorios/rel_financeiro_movimento_lancamento_caixa.jpg");

    // Without this registration the print button would not reach imprimirPressionado.
    adicionaRelatorioListener(this);

    //monta opções do filtro específicas para o relatório
    if (!naoPermiteFiltrarFilial()) {
      // The filial lookup is offered only when naoPermiteFiltrarFilial is false. Otherwise the
      // query is pinned to Variaveis.filialPadrao.
      adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta","", 1, new String[]{"fil_codigo", "fil_descricao"},
                         new String[]{"C\u00f3digo", "Descri\u00e7\u00e3o"}, new int[]{70, 0});
    }
    adicionaItemFiltro(FILTRO_ESTACAO,"Estação", "estacoes", "", 1, new String[]{"est_codigo", "est_descricao"},
                         new String[]{"Código", "Descrição"}, new int[]{70, 0});
    // The user lookup lists only rows with usr_inativo = false.
    adicionaItemFiltro(FILTRO_USUARIO,"Usuário", "usuario", " usr_inativo = false ", 1, new String[]{"usr_codigo", "usr_nome"},
                         new String[]{"Código", "Nome"}, new int[]{70, 0});
    // The account, standard-history and plan lookups list only rows of Variaveis.filialPadrao,
    // even when other filiais are selected in the filial filter.
    adicionaItemFiltro(FILTRO_CONTA,"Conta", "contacorrente", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"cco_reduzido", "cco_conta", "bac_codigo", "age_codigo", "cco_inativa"},
                         new String[]{"Código", "Conta", "Banco", "Agência", "Inativa"}, new int[]{60, 0, 50, 60, 55});
    adicionaItemFiltro(FILTRO_HISTORICO_PADRAO,"Histórico padr\u00e3o", "historicopadrao", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"hpa_codigo", "hpa_descricao"},
                         new String[]{"Código", "Nome"}, new int[]{70, 0});
    adicionaItemFiltro(FILTRO_PLANO_CONTA, "Plano Contas", "planoconta", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"plc_reduzido", "plc_conta", "plc_descricao"}, new String[]{"Código", "Conta", "Descrição"}, new int[]{70, 120, 0});
    adicionaFiltroCombo(FILTRO_PAGAMENTO, "Pagamento:", itensPagamento, 0);
    // Returns the combo so the hour-toggle listener can be hooked to it.
    auxComboListener = adicionaRetornaFiltroCombo(FILTRO_CAMPO_DATA, "Campo Data:", CAMPOSDATA, 0);
    adicionaFiltroData(FILTRO_DATA_INICIAL,"Data inicial:");
    adicionaFiltroData(FILTRO_DATA_FINAL,"Data final:");
    auxTextHoraInicial = adicionaRetornaFiltroHora(FILTRO_HORA_INICIAL,"Hora inicial:");
    auxTextHoraFinal = adicionaRetornaFiltroHora(FILTRO_HORA_FINAL,"Hora final:");
    adicionaFiltroCombo(FILTRO_TIPO, "Tipo:", tipo, 0);
    adicionaFiltroCombo(FILTRO_SITUACAO, "Situa\u00e7\u00e3o:", situacao, 0);
    adicionaFiltroCombo(FILTRO_ORDEM,"Ordem:",ordem,0);

    // They start disabled because the date combo starts at index 0 (Vencimento), which is not the
    // emission column.
    auxTextHoraInicial.setEnabled(false);
    auxTextHoraFinal.setEnabled(false);

    ItemListener listenerCombo = new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {
        JComboBox combo = ((JComboBox) e.getSource());
        // The literal must equal CAMPOSDATA[2]; renaming one without the other leaves the hour
        // fields permanently disabled. The listener fires for both deselect and select, but each
        // call looks at the current selection, so the final state follows the new item.
        if (combo.getSelectedItem().equals("Emissão")) {
          auxTextHoraInicial.setEnabled(true);
          auxTextHoraFinal.setEnabled(true);
        } else {
          auxTextHoraInicial.setEnabled(false);
          auxTextHoraFinal.setEnabled(false);
        }
      }
    };

    auxComboListener.addItemListener(listenerCombo);

    // Parsing drops the leading zero, giving 850400100, the same value getModuloAcesso returns.
    setModuloConfigurar(Long.parseLong("0850400100"));
    setModuloAcesso(getModuloAcesso());
    setCamposConfigurador(campos);
  }


  @Override
  public void imprimirPressionado(){
    // The cursor is reset after the try/catch, so it comes back even when an exception is caught.
    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try{
      // A separate Statement is needed for the helper lookups. Executing a query on a JDBC
      // Statement closes its current ResultSet, which would end the main row loop.
      Statement st = Conexao.getStatement();
      //Statement auxiliar para as consultas de planos de contas e titulares
      Statement stAuxiliar = Conexao.getStatement();
      StringBuilder buf = new StringBuilder();
      buf.append("select ");
      buf.append("a.lcx_codigo as codigoLancamento, a.lcx_datahora as dataHoraLancamento,");
      buf.append("a.lcx_tipo as tipoLancamento, a.lcx_valor as valorLancamento, ");
      buf.append("a.lcx_banco as bancoLancamento,a.lcx_agencia as agenciaLancamento, ");
      buf.append("a.lcx_documento as documentoLancamento, a.lcx_obs as observacaoLancamento,");
      buf.append("a.lcx_tipodocumento as tipoDocumentoLancamento, a.lcx_tipopagamento as tipoPagamentoLancamento, ");
      buf.append("a.lcx_nrcheque as numeroChequeLancamento, a.lcx_validadecartao as validadeCartaoLancamento, ");
      buf.append("a.lcx_nrcartao as numeroCartaoLancamento, ");
      // Computed in SQL as booleans from lcx_situacao, alongside the raw code in
      // situacaoLancamento.
      buf.append("a.lcx_situacao = '").append("C").append("' as canceladoLancamento, ");
      buf.append("a.lcx_situacao = '").append("O").append("' as conciliadoLancamento, ");
      buf.append("a.lcx_situacao as situacaoLancamento, ");
      buf.append("a.lcx_cartaocredito as cartaoCreditoLancamento, a.lcx_conta as contaLancamento, ");
      buf.append("a.lcx_conciliacao as dataConciliacaoLancamento, a.lcx_vencimento as dataVencimentoLancamento, ");
      buf.append("a.lcx_competencia as dataCompetenciaLancamento, ");
      buf.append("a.usr_codcancelado as usuarioCancelamentoLancamento, a.lcx_datacancelado as dataCancelamentoLancamento, ");
      buf.append("a.lcx_nomedescfolha as nomeFuncionarioDescontoFolhaLancamento, ");
      buf.append("a.lcx_setordescfolha as setorFuncionarioDescontoFolhaLancamento, ");
      buf.append("a.lcx_autorizadodescfolha as nomeFuncionarioAutorizacaoDescontoFolhaLancamento, ");
      // The '' placeholders keep these aliases in the SELECT. The row loop overwrites them with
      // helper-query results and never reads them from rs.
      buf.append("usuariocancela.usr_nome as nomeUsuarioCancelamentoLancamento, '' as planosDeContas, '' as titularesReceberPagar, '' as codigoTitularesReceberPagar, ");
      buf.append("a.est_codigo as codigoEstacaoLancamento, estacoes.est_descricao as descricaoEstacaoLancamento, ");
      buf.append("conta.cco_reduzido as codigoReduzidoConta, conta.cco_conta as contaConta, conta.cco_titular as titularConta, a.lcx_tipotransferencia as tipoTransferencia, ");
      // An opening balance is taken from cco_sldinicial only when a valid start date is set;
      // without one the report starts every account at 0.
      if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
          buf.append("coalesce(conta.cco_sldinicial, 0) as saldoAnteriorConta, ");
      } else {
          buf.append("0 as saldoAnteriorConta, ");
      }
      if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
          // Each subquery takes the most recent balance row dated strictly before the start date,
          // or 0 when none exists. For a start of 03/10, a row dated 03/09 qualifies and one dated
          // 03/10 does not.
          buf.append("coalesce((select slv.slv_saldo from saldocontasvencimento slv where slv.fil_codigo = a.fil_codigo and conta.cco_reduzido = slv.cco_reduzido and slv.slv_data < ");
          buf.append("'").append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL))).append("' order by slv.slv_data desc limit 1), 0) as saldoAnteriorContaVencimento, ");
          buf.append("coalesce((select sld.sld_saldo from saldocontas sld where sld.fil_codigo = a.fil_codigo and conta.cco_reduzido = sld.cco_reduzido and sld.sld_data < ");
          buf.append("'").append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL))).append("' order by sld.sld_data desc limit 1),0) as saldoAnteriorContaConciliado, ");
      } else {
          buf.append("0 as saldoAnteriorContaVencimento, ");
          buf.append("0 as saldoAnteriorContaConciliado, ");
      }
      // Placeholders only: somatorioValorLancamentos is filled per row in the loop, and
      // valorFinalPeriodoContas is written into every row after the loop.
      buf.append("0 as somatorioValorLancamentos, 0 as valorFinalPeriodoContas, ");
      buf.append("usrlancto.usr_codigo as codigoUsuarioLancamento, usrlancto.usr_nome as nomeUsuarioLancamento, ");
      buf.append("motivo.mov_codigo as codigoMotivoCancelamento, motivo.mov_descricao as descricaoMotivoCancelamento, ");
      buf.append("a.lcx_descricaocancelado as descricaoCancelamentoLancamento, ");
      buf.append("historico.hpa_codigo as codigoHistoricoPadrao, historico.hpa_descricao as descricaoHistoricoPadrao, ");
      buf.append("a.lcx_descricaohistorico as descricaoHistoricoUsuario, ");
      // A null total becomes 0 so the BigDecimal add and subtract in the loop never receive null
      // from this column.
      buf.append("case when a.lcx_valortotal is null then 0 else a.lcx_valortotal end as valorTotalLancamento, ");
      buf.append("a.lcx_valormulta as valorMultaLancamento, ");
      buf.append("a.lcx_percentualmulta as percentualMultaLancamento, ");
      buf.append("a.lcx_valorjuro as valorJuroLancamento, ");
      buf.append("a.lcx_percentualjuro as percentualJuroLancamento, ");
      buf.append("a.lcx_valoracrescimo as valorAcrescimoLancamento, ");
      buf.append("a.lcx_percentualacrescimo as percentualAcrescimoLancamento, ");
      buf.append("a.lcx_valordesconto as valorDescontoLancamento, ");
      buf.append("a.lcx_percentualdesconto as percentualDescontoLancamento, ");
      buf.append("a.fil_codentrefilial as codigoFilialDestinoOrigem, ");
      buf.append("a.lcx_pix as pix, ");
      // These aliases supply the filial header columns that campos takes from
      // Constantes.CAMPOS_FILIAL. codigoFilial is also read by the loop to detect account breaks.
      buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
      buf.append("from lanctocaixa a ");
      buf.append("left join usuario usuariocancela on a.usr_codcancelado = usuariocancela.usr_codigo ");
      buf.append("left join filiais_postocoleta filiais on filiais.fil_codigo = a.fil_codentrefilial ");
      buf.append("left join motivoscancelamentos motivo on a.fil_codigo = motivo.fil_codigo and a.mov_codigo = motivo.mov_codigo ");
      buf.append("left join historicopadrao historico on a.fil_codigo = historico.fil_codigo and a.hpa_codigo = historico.hpa_codigo ");
      buf.append("left join estacoes on a.est_codigo = estacoes.est_codigo ");
      buf.append("left join contacorrente conta on a.fil_codigo = conta.fil_codigo and a.cco_reduzido = conta.cco_reduzido ");
      buf.append("left join usuario usrlancto on a.usr_codigo = usrlancto.usr_codigo ");
      // With a plan filter the WHERE clause asks for one of the entry's plan rows (exists), so an
      // entry linked to several of the chosen plans still comes back once.
      String[] planos = getSelecionadosFiltro(FILTRO_PLANO_CONTA, 0);
      buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
      buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
      buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
      // The filial condition is always present, so every later condition can start with " and".
      buf.append("where a.fil_codigo ");
      String[] fil = null;
      // Restricted users, and unrestricted users who selected no filial, both get
      // Variaveis.filialPadrao. Several selected codes become, for example, " in (1, 3)".
      if (naoPermiteFiltrarFilial()) {
          buf.append(" = ").append(Variaveis.filialPadrao);
      }else{
        fil = getSelecionadosFiltro(FILTRO_FILIAL, 0);
        if (fil == null || fil.length == 0) {
          buf.append(" = ").append(Variaveis.filialPadrao);
        }else{
          buf.append(" in (");
          for (int i = 0;i < fil.length;i++) {
            buf.append(fil[i]);
            if (i < (fil.length - 1)) {
              buf.append(", ");
            }
          }
          buf.append(")");
        }
      }
      // A null selection adds no station condition.
      String[]est = getSelecionadosFiltro(FILTRO_ESTACAO, 0);
      if (est !=null){
        buf.append(" and a.est_codigo in (");
        for (int i = 0; i < est.length; i++) {
          buf.append(est[i]);
          if (i < (est.length - 1)) {
            buf.append(", ");
          }
        }
        buf.append(")");
      }
      // User codes are quoted, unlike the numeric codes in the other lists.
      String[]usr = getSelecionadosFiltro(FILTRO_USUARIO, 0);
      if (usr !=null){
        buf.append(" and a.usr_codigo in (");
        for (int i = 0; i < usr.length; i++) {
          buf.append("'");
          buf.append(usr[i]);
          buf.append("'");
          if (i < (usr.length - 1)) {
            buf.append(", ");
          }
        }
        buf.append(")");
      }
      String[]cco = getSelecionadosFiltro(FILTRO_CONTA, 0);
      if (cco != null) {
        buf.append(" and a.cco_reduzido in (");
        for (int i = 0; i < cco.length; i++) {
          buf.append(cco[i]);
          if (i < (cco.length - 1)) {
            buf.append(", ");
          }
        }
        buf.append(")");
      }
      String[]hpa = getSelecionadosFiltro(FILTRO_HISTORICO_PADRAO, 0);
      if (hpa != null) {
        buf.append(" and a.hpa_codigo in (");
        for (int i = 0; i < hpa.length; i++) {
          buf.append(hpa[i]);
          if (i < (hpa.length - 1)) {
            buf.append(", ");
          }
        }
        buf.append(")");
      }
      // planos was read before the FROM tail was appended. The subquery matches the entry on
      // filial, entry code and station.
      if (null != planos && planos.length>0) {
          buf.append(" and exists (select 1 from lanctocaixaplanoconta lc where a.fil_codigo = lc.fil_codigo and a.lcx_codigo = lc.lcx_codigo and a.est_codigo = lc.est_codigo and lc.plc_reduzido in (");
          for (int i = 0; i < planos.length; i++) {
              buf.append(planos[i]);
              if (i < (planos.length - 1)) {
                  buf.append(", ");
              }
          }
          buf.append("))");
      }
      // The column comes from the date combo. Casting to date makes both ends whole-day inclusive,
      // so a final date of 03/15 still includes an entry at 23:59 that day.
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
      // Applies only while the hour fields are enabled, that is, with Emissão selected. The cast
      // to time compares the time of day on every date in range: 08:00 to 12:00 across three days
      // keeps each morning window.
      if (auxTextHoraInicial.isEnabled() && Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
        buf.append(" and cast(a.").append(CAMPOSBANCODATA[getFiltroComboIndice(FILTRO_CAMPO_DATA)]).append(" as time) >= '");
        buf.append(getFiltroHora(FILTRO_HORA_INICIAL));
        buf.append("'");
      }
      if (auxTextHoraFinal.isEnabled() && Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
        buf.append(" and cast(a.").append(CAMPOSBANCODATA[getFiltroComboIndice(FILTRO_CAMPO_DATA)]).append(" as time) <= '");
        buf.append(getFiltroHora(FILTRO_HORA_FINAL));
        buf.append("'");
      }
      if (!getFiltroCombo(FILTRO_PAGAMENTO).toString().equals(itensPagamento[0])) {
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
        } else if (combo.equals(itensPagamento[16])) {
            buf.append("W");
        } else if (combo.equals(itensPagamento[17])) {
            buf.append("Y");
        }
        buf.append("') ");
      }
      // Each branch compares the selected label against the situacao array entries.
      if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[1])) {
        buf.append(" and a.lcx_situacao = '").append("A").append("' ");
      } else if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[2])) {
        buf.append(" and a.lcx_situacao = '").append("O").append("' ");
      } else if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[3])) {
        buf.append(" and a.lcx_situacao = '").append("C").append("' ");
      } else if (getFiltroCombo(FILTRO_SITUACAO).equals(situacao[4])) {
        buf.append(" and a.lcx_situacao <> '").append("C").append("' ");
      }
      // Only explicit credit or debit choices narrow lcx_tipo.
      if (getFiltroCombo(FILTRO_TIPO).equals(tipo[1])) {
        buf.append(" and a.lcx_tipo = '").append("C").append("' ");
      } else if (getFiltroCombo(FILTRO_TIPO).equals(tipo[2])) {
        buf.append(" and a.lcx_tipo = '").append("D").append("' ");
      }
      // Rows must come grouped by account because the loop below resets the per-account subtotal
      // whenever codigoFilial or codigoReduzidoConta changes. Any ordering added here has to stay
      // after these two keys.
      buf.append(" order by a.fil_codigo, a.cco_reduzido, ");

      if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
        buf.append("a.").append(CAMPOSBANCODATA[getFiltroComboIndice(FILTRO_CAMPO_DATA)]);
      } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
        buf.append("a.usr_codigo");
      } else {
        buf.append("a.lcx_codigo ");
      }
      ResultSet rs = Conexao.executeQuery(st, buf.toString());
      // An empty result skips model building and shows a warning instead.
      if (rs.next()){
        ModeloGridTable modelo = new ModeloGridTable(campos);
        // Running state is seeded from the first row. valorFinalPeriodo starts at that account's
        // opening balance.
        BigDecimal somatorioValorLancamentos = new BigDecimal(0);
        BigDecimal valorFinalPeriodo = rs.getBigDecimal("saldoAnteriorConta");
        int codigoConta = rs.getInt("codigoReduzidoConta");
        int codigoFilialConta = rs.getInt("codigoFilial");
        do {
            // On a change of account or filial the subtotal restarts at 0, but valorFinalPeriodo
            // keeps growing and absorbs the new account's opening balance. For example: account 1
            // opens at 100 with a credit of 50, account 2 opens at 200 with a debit of 30, giving
            // 100 + 50 + 200 - 30 = 320.
            if (rs.getInt("codigoReduzidoConta") != codigoConta || rs.getInt("codigoFilial") != codigoFilialConta) {
                somatorioValorLancamentos = new BigDecimal(0);
                codigoConta = rs.getInt("codigoReduzidoConta");
                codigoFilialConta = rs.getInt("codigoFilial");
                valorFinalPeriodo = valorFinalPeriodo.add(rs.getBigDecimal("saldoAnteriorConta"));
            }
            // Only 'C' (case-insensitive) counts as a credit; every other type is subtracted.
            if (rs.getString("tipoLancamento").equalsIgnoreCase("C")) {
                somatorioValorLancamentos = somatorioValorLancamentos.add(rs.getBigDecimal("valorTotalLancamento"));
                valorFinalPeriodo = valorFinalPeriodo.add(rs.getBigDecimal("valorTotalLancamento"));
            } else {
                somatorioValorLancamentos = somatorioValorLancamentos.subtract(rs.getBigDecimal("valorTotalLancamento"));
                valorFinalPeriodo = valorFinalPeriodo.subtract(rs.getBigDecimal("valorTotalLancamento"));
            }
            // One model row per result row, in the column order of campos.
            Object[] linha = new Object[campos.length];
            for (int i = 0; i < campos.length; i++) {
                if (campos[i].equals("tipoLancamento")) {
                    linha[i] = Tipos.tipoLancamentoCaixa(rs.getString(campos[i]));
                } else if (campos[i].equals("indiceTipoLancamento")) {
                    // The sign index is -1 for debits and 1 otherwise.
                    linha[i] = rs.getString("tipoLancamento").equalsIgnoreCase("D") ? -1 : 1;
                } else if (campos[i].equals("valorLancamento") && (rs.getBigDecimal(campos[i]) != null)) {
                    // A positive debit is shown negative, while a debit already stored negative
                    // keeps its sign. For example, D 50.00 becomes -50.00, D -50.00 stays -50.00
                    // and C 50.00 stays 50.00. A null value falls through to getObject.
                    linha[i] = ((rs.getBigDecimal(campos[i])).multiply(rs.getString("tipoLancamento").equalsIgnoreCase("D") && rs.getDouble(campos[i]) > 0 ? new BigDecimal(-1) : new BigDecimal(1)));
                } else if (campos[i].equals("valorTotalLancamento")) {
                    linha[i] = ((rs.getBigDecimal(campos[i])).multiply(rs.getString("tipoLancamento").equalsIgnoreCase("D") && rs.getDouble(campos[i]) > 0 ? new BigDecimal(-1) : new BigDecimal(1)));
                } else if (campos[i].equals("tipoDocumentoLancamento")) {
                    linha[i] = Tipos.tipoDocumento(rs.getString(campos[i]));
                } else if (campos[i].equals("tipoUltimoPagamentoRequisicao") || campos[i].equals("tipoPagamentoLancamento")) {
                    linha[i] = Tipos.tipoPagamento(rs.getString(campos[i]));
                } else if (campos[i].equals("situacaoLancamento")) {
                    linha[i] = Tipos.tipoSituacaoLancamento(rs.getString(campos[i]));
                } else if (campos[i].equals("somatorioValorLancamentos")) {
                    // Holds the subtotal after this row, so it reads as a running balance within
                    // the current account.
                    linha[i] = somatorioValorLancamentos;
                } else if (campos[i].equals("planosDeContas")) {
                    // Each row costs three extra queries on stAuxiliar, one for each of these
                    // derived columns.
                    linha[i] = buscarDescricaoPlanosDeContas(stAuxiliar, rs.getInt("codigoFilial"), rs.getInt("codigoLancamento"), rs.getInt("codigoEstacaoLancamento"));
                } else if (campos[i].equals("titularesReceberPagar")) {
                    linha[i] = buscarNomeTitularReceberPagar(stAuxiliar, rs.getInt("codigoFilial"), rs.getInt("codigoLancamento"), rs.getInt("codigoEstacaoLancamento"));
                } else if (campos[i].equals("codigoTitularesReceberPagar")) {
                    linha[i] = buscarCodigoTitularReceberPagar(stAuxiliar, rs.getInt("codigoFilial"), rs.getInt("codigoLancamento"), rs.getInt("codigoEstacaoLancamento"));
                } else {
                    linha[i] = rs.getObject(campos[i]);
                }
            }
            modelo.addLine(linha);
        } while (rs.next());
        // Only after the loop is the grand balance known, so it is written into every row. In the
        // example above, all rows show 320.
        int pos = modelo.findColumn("valorFinalPeriodoContas");
        for (int i = 0; i < modelo.getRowCount(); i++) {
            modelo.setValueAt(valorFinalPeriodo, i, pos);
        }
        // Reuses st for the layout lookup, which is fine because the entry rows are no longer
        // needed.
        buf.delete(0, buf.length());
        buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
        buf.append(getModuloAcesso());
        rs = Conexao.executeQuery(st,buf.toString());
        if (rs.next()) {
          // Preview opens inside panelCentro at half zoom, using the printer named by the local
          // parameter impressoraRelatorio.
          Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
          gerador.setPai(panelCentro);
          gerador.setPreVisualizar(true);
          gerador.setZoomPreVisualizar(0.5f);
          // Closing the preview clears the panel and re-enables the print button.
          gerador.setAcaoFechar(new Runnable() {

            @Override
            public void run() {
              panelCentro.removeAll();
              panelCentro.repaint();
              habilitaBotaoImprimir(true);
            }
          });
          // Each filter value is passed to the layout under its filter key.
          Map<String,Object> parametros = new HashMap<String, Object>();
          parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
          parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
          parametros.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
          parametros.put(FILTRO_HORA_INICIAL, getFiltroHora(FILTRO_HORA_INICIAL));
          parametros.put(FILTRO_HORA_FINAL, getFiltroHora(FILTRO_HORA_FINAL));
          parametros.put(FILTRO_PAGAMENTO, getFiltroCombo(FILTRO_PAGAMENTO));
          parametros.put(FILTRO_SITUACAO, getFiltroCombo(FILTRO_SITUACAO));    
          buf.delete(0, buf.length());
          // A restricted user gets the default filial. A selected list is passed joined, as in "1,
          // 3". When an unrestricted user selected nothing, no filial key is put at all.
          if (naoPermiteFiltrarFilial()) {
              parametros.put(FILTRO_FILIAL, Variaveis.filialPadrao);
          } else if (fil != null) {
              for (int i = 0; i < fil.length; i++) {
                  buf.append(fil[i]);
                  if (i < (fil.length - 1)) {
                      buf.append(", ");
                  }
              }
              parametros.put(FILTRO_FILIAL, buf.toString());
          }
          buf.delete(0, buf.length());
          if(est != null){
            for(int i = 0; i < est.length; i++){
              buf.append(est[i]);
              if(i < (est.length - 1)){
                buf.append(", ");
              }
            }
          } 
          // With no selection the station parameter is an empty string rather than absent.
          parametros.put(FILTRO_ESTACAO, buf.toString());
          buf.delete(0, buf.length());
          if(usr != null){
            for(int i = 0; i < usr.length;i++){
              buf.append(usr[i]);
              if(i < (usr.length - 1)){
                buf.append(", ");
              }
            }
          }
          parametros.put(FILTRO_USUARIO, buf.toString());
          buf.delete(0, buf.length());
          if(planos != null){
            for (int i=0;i<planos.length;i++) {
              buf.append(planos[i]);
              if(i<(planos.length - 1)) {
                buf.append(", ");
              }
            }
          }
          parametros.put(FILTRO_PLANO_CONTA, buf.toString());
          buf.delete(0, buf.length());
          if(cco != null){
            for(int i = 0; i < cco.length;i++){
              buf.append(cco[i]);
              if(i < (cco.length - 1)){
                buf.append(", ");
              }
            }
          }
          parametros.put(FILTRO_CONTA, buf.toString());
          buf.delete(0, buf.length());
          if(hpa != null){
            for(int i = 0; i < hpa.length;i++){
              buf.append(hpa[i]);
              if(i < (hpa.length - 1)){
                buf.append(", ");
              }
            }
          } 
          parametros.put(FILTRO_HISTORICO_PADRAO, buf.toString());
          // Gerador renders the XML layout against the model built above, using the parameter map.
          gerador.executar(rs.getString("rel_xml"), modelo, parametros);
          panelCentro.revalidate();
        } else {
            // Without a layout row no preview opens; the button is simply re-enabled.
            habilitaBotaoImprimir(true);
        }
      }else {
         Funcoes.mensagem(this, "Não há dados para imprimir.",Funcoes.MENSAGEM_AVISO);
         habilitaBotaoImprimir(true);
      }
      // The main ResultSet and Statement are closed only on the normal path.
      rs.close();
      Conexao.fecharStatement(st);
    }catch (Exception ex){
      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace()) ;
      habilitaBotaoImprimir(true);
    }
    this.setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Metodo auxiliar para buscar as descricoes dos planos de contas do lancamento
   * @param st statement auxiliar
   * @param filial filial 
   * @param codigoLancamento codigo do lancamento
   * @param codigoEstacao codigo da estacao
   * @return descricoes distintas separadas por virgula
   * @throws SQLException em falha na consulta
   */
  private String buscarDescricaoPlanosDeContas(Statement st, int filial, int codigoLancamento, int codigoEstacao) throws SQLException {
      String retorno = "";
      String sql = "select b.plc_descricao from lanctocaixaplanoconta a "
              + "left join planoconta b on a.fil_codigo = b.fil_codigo and a.plc_reduzido = b.plc_reduzido "
              + "where a.fil_codigo = " + filial + "  "
              + "and a.lcx_codigo = " + codigoLancamento + "  "
              + "and a.est_codigo = " + codigoEstacao + " order by plc_descricao ";
      ResultSet rs = Conexao.executeQuery(st, sql);
      while (rs.next()) {
          // The duplicate check is a substring test on the accumulated text. Sorting by
          // description puts "Caixa" before "Caixa Geral", so both are kept, but "Geral" arriving
          // after "Caixa Geral" would be skipped.
          if (!retorno.contains(rs.getString("plc_descricao"))) {
              if (!Funcoes.textoVazio(retorno)) {
                  retorno += ", ";
              }
              retorno += rs.getString("plc_descricao");
          }
      }
      rs.close();
      return retorno;
  }

  /**
   * Follows the links from baixalanctocaixa to baixareceberpagar, receberpagar and the linked
   * tables. rpg_tipocadastro P picks pac_nome, O picks con_fantasia, and any other value keeps
   * ent_razaosocial. Empty names are skipped and distinct names are joined with ", ".
   */
  private String buscarNomeTitularReceberPagar(Statement st, int filial, int codigoLancamento, int codigoEstacao) throws SQLException {
      String retorno = "";
      String sql = "select d.pac_nome, e.con_fantasia, f.ent_razaosocial, c.rpg_tipocadastro from baixalanctocaixa a "
              + "left join baixareceberpagar b on a.fil_codigo = b.fil_codigo and a.bxa_codigo = b.bxa_codigo "
              + "left join receberpagar c on b.fil_codigo = c.fil_codigo and b.rpg_codigo = c.rpg_codigo "
              + "left join paciente d on c.fil_codigo = d.fil_codigo and c.pac_codigo = d.pac_codigo "
              + "left join convenios e on c.fil_codigo = e.fil_codigo and c.con_codigo = e.con_codigo "
              + "left join entidade f on c.fil_codigo = f.fil_codigo and c.ent_codigo = f.ent_codigo "
              + "where a.fil_codigo = " + filial + "  "
              + "and a.lcx_codigo = " + codigoLancamento + "  "
              + "and a.est_codigo = " + codigoEstacao;
      ResultSet rs = Conexao.executeQuery(st, sql);
      while (rs.next()) {
          String tmp = rs.getString("ent_razaosocial");
          // If rpg_tipocadastro is null, for example when a join finds no receberpagar row, the
          // entidade value is kept.
          if ("P".equals(rs.getString("rpg_tipocadastro"))) {
              tmp = rs.getString("pac_nome");
          } else if ("O".equals(rs.getString("rpg_tipocadastro"))) {
              tmp = rs.getString("con_fantasia");
          }

          // The duplicate test is substring-based, like in buscarDescricaoPlanosDeContas, so a
          // name contained in one already listed is dropped.
          if (!Funcoes.textoVazio(tmp) && !retorno.contains(tmp)) {
              if (!Funcoes.textoVazio(retorno)) {
                  retorno += ", ";
              }
              retorno += tmp;
          }
      }
      rs.close();
      return retorno;
  }

  /**
   * Same joins and type choice as buscarNomeTitularReceberPagar, but it collects codes: pac_codigo
   * for P, con_codigo for O, otherwise ent_codigo.
   */
  private String buscarCodigoTitularReceberPagar(Statement st, int filial, int codigoLancamento, int codigoEstacao) throws SQLException {
      String retorno = "";
      String sql = "select d.pac_codigo, e.con_codigo, f.ent_codigo, c.rpg_tipocadastro from baixalanctocaixa a "
              + "left join baixareceberpagar b on a.fil_codigo = b.fil_codigo and a.bxa_codigo = b.bxa_codigo "
              + "left join receberpagar c on b.fil_codigo = c.fil_codigo and b.rpg_codigo = c.rpg_codigo "
              + "left join paciente d on c.fil_codigo = d.fil_codigo and c.pac_codigo = d.pac_codigo "
              + "left join convenios e on c.fil_codigo = e.fil_codigo and c.con_codigo = e.con_codigo "
              + "left join entidade f on c.fil_codigo = f.fil_codigo and c.ent_codigo = f.ent_codigo "
              + "where a.fil_codigo = " + filial + "  "
              + "and a.lcx_codigo = " + codigoLancamento + "  "
              + "and a.est_codigo = " + codigoEstacao;
      ResultSet rs = Conexao.executeQuery(st, sql);
      while (rs.next()) {
          String tmp = rs.getString("ent_codigo");
          if ("P".equals(rs.getString("rpg_tipocadastro"))) {
              tmp = rs.getString("pac_codigo");
          } else if ("O".equals(rs.getString("rpg_tipocadastro"))) {
              tmp = rs.getString("con_codigo");
          }

          // Substring matching also affects codes: with "123" already listed, a later "12" is
          // skipped.
          if (!Funcoes.textoVazio(tmp) && !retorno.contains(tmp)) {
              if (!Funcoes.textoVazio(retorno)) {
                  retorno += ", ";
              }
              retorno += tmp;
          }
      }
      rs.close();
      return retorno;
  }

  /**
   * Returns 850400100. It is used as the configurator module and as rel_codigo when loading the
   * layout XML.
   */
  public static long getModuloAcesso(){
    return Long.parseLong("0850400100");
  }

  /**
   * Returns 850400102, the module checked by naoPermiteFiltrarFilial.
   */
  public static long getModuloAcessoNaoPermiteFiltrarFilial(){
      return Long.parseLong("0850400102");
  }

  /**
   * Returns what Acesso reports for module 850400102. When true, there is no filial filter, the
   * query uses Variaveis.filialPadrao and the parameter map gets that value. It is asked again on
   * each call, in the constructor and during printing.
   */
  public boolean naoPermiteFiltrarFilial() {
    return Acesso.getAcesso(getModuloAcessoNaoPermiteFiltrarFilial());
  }
}

/*
 * Builds a payables and receivables report that breaks down eight taxes per title (IRRF, ISS, PIS,
 * CSLL, COFINS, INSS, IPI, ICMS) and previews it with Gerador. The constructor registers every
 * filter on the inherited report form and hands the column list in campos to the configurator.
 * imprimirPressionado, called back as the print listener, reads those filters and concatenates one
 * SQL query whose select aliases match the entries of campos. It then copies each row into a
 * ModeloGridTable, loads the report layout from relatoriosistema and passes the model and the
 * filter values to Gerador. The static tipoRelatorio, set by the constructor, is shared by all
 * instances and chooses the module codes and the layout row.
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
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Report form that is its own print listener; the filter keys, combo label arrays and field arrays
 * below drive both the SQL it builds and the grid model it fills.
 */
public class RelatorioDetalhamentoImpostos extends FrmRelPadrao implements ImprimirRelatorioListener {

  // <editor-fold defaultstate="collapsed" desc="Campos Privados">  
  public static final int TIPO_CLIENTE = 0;
  /**
   * Static, so every instance sees the value passed to the most recent constructor call;
   * imprimirPressionado reads it to pick the layout row.
   */
  private static int tipoRelatorio = TIPO_CLIENTE;

  /**
   * Index of "CPF/Cnpj" in ORDEM; when that order is chosen, tipoPessoa is sorted before the
   * document number.
   */
  private final int ORDEM_CPFCNPJ = 6;

  /**
   * Parallel to CAMPOSBANCOORDEM: the combo index of a label picks the alias at the same index,
   * e.g. index 2 "Valor Bruto" sorts by valorReceberPagarComSinal, so payables (negative) come
   * before receivables in ascending order.
   */
  private final String[] ORDEM = {"Vencimento", "Número NF", "Valor Bruto", "Vlr. Líquido", "Fantasia", "Dt. Pagto.", "CPF/Cnpj"};
  /**
   * These are select aliases rather than table columns; the ORDER BY clause uses them by their
   * output names.
   */
  private final String[] CAMPOSBANCOORDEM = {"dataVencimentoReceberPagar", "numeroNotaFiscal", "valorReceberPagarComSinal", "valorTotalReceberPagarComSinal", "fantasiaCadastro",
    "dataBaixaReceberPagar", "cpfCnpjCadastro"};

  /**
   * Matched by label equality in imprimirPressionado, so each position maps to a fixed code there:
   * 0 means the ten listed codes, 3 means A plus Q, and the others map to one code each.
   */
  private final String[] SITUACAO = {"Todas", Tipos.tipoSituacaoReceberPagar("A"),
    Tipos.tipoSituacaoReceberPagar("Q"),
    Tipos.tipoSituacaoReceberPagar("A") + " e " + Tipos.tipoSituacaoReceberPagar("Q"),
    Tipos.tipoSituacaoReceberPagar("L"),
    Tipos.tipoSituacaoReceberPagar("G"),
    Tipos.tipoSituacaoReceberPagar("E"),
    Tipos.tipoSituacaoReceberPagar("R"),
    Tipos.tipoSituacaoReceberPagar("V"),
    Tipos.tipoSituacaoReceberPagar("T"),
    Tipos.tipoSituacaoReceberPagar("S"),
    Tipos.tipoSituacaoReceberPagar("N")};

  /**
   * Index 1 filters rpg_tipo 'P', index 2 filters 'R', index 0 adds no condition.
   */
  private final String[] TIPO = {"Todos", Tipos.tipoReceberPagar("P"), Tipos.tipoReceberPagar("R")};

  /**
   * Indexes 1 to 6 map to rpg_tipocadastro codes U, F, C, R, P and O in imprimirPressionado; index
   * 0 adds no condition.
   */
  private final String[] TIPOCADASTRO = {"Todos", Tipos.tipoCadastro("U"), Tipos.tipoCadastro("F"),
    Tipos.tipoCadastro("C"), Tipos.tipoCadastro("R"), Tipos.tipoCadastro("P"),
    Tipos.tipoCadastro("O")};

  /**
   * Index 1 maps to 'B', 2 to 'D', 4 to 'A', and any other non-zero index falls through to 'C'.
   */
  private final String[] TIPODOCUMENTO = {"Todos", Tipos.tipoDocumento("B"),
    Tipos.tipoDocumento("D"),
    Tipos.tipoDocumento("C"),
    Tipos.tipoDocumento("A")};

  /**
   * Parallel to CAMPOSDATABANCO; index 3 ("Data da Baixa") also turns the baixa join into an inner
   * join and adds the four baixa columns to the select.
   */
  private final String[] CAMPOSDATA = {"Vencimento", "Competência", "Cadastro", "Data da Baixa"};
  /**
   * Index 3 refers to the brp alias of the baixa subquery, not to receberpagar, so it only has a
   * value for titles with an active baixa.
   */
  private final String[] CAMPOSDATABANCO = {"a.rpg_vencimento", "a.rpg_competencia", "a.rpg_datahora", "brp.bxa_datahora"};

  /**
   * Each key names a filter on the form and is reused as the key of the parameter map given to
   * Gerador.
   */
  private final String FILTRO_FILIAL = "filtroFilial";
  private final String FILTRO_USUARIO = "filtroUsuario";
  private final String FILTRO_SERIE = "filtroSerie";
  private final String FILTRO_DATA_INI = "filtroDataInicial";
  private final String FILTRO_DATA_FIM = "filtroDataFinal";
  private final String FILTRO_SITUACAO = "filtroSituacao";
  private final String FILTRO_TIPO_CADASTRO = "filtroTipoCadastro";
  private final String FILTRO_ORDEM = "ordemRelatorio";
  private final String FILTRO_TIPO = "filtroTipo";
  private final String FILTRO_TIPO_DOCUMENTO = "filtroTipoDocumento";
  private final String FILTRO_NUMERO_DOCUMENTO = "filtroNumeroDocumento";
  private final String FILTRO_VALOR_INICIAL = "filtroValorInicial";
  private final String FILTRO_VALOR_FINAL = "filtroValorFinal";
  private final String FILTRO_CONVENIO = "filtroConvenio";
  private final String FILTRO_ENTIDADE = "filtroEntidade";
  private final String FILTRO_PACIENTE = "filtroPaciente";
  private final String FILTRO_CAMPO_DATA = "filtroCampoData";

  /**
   * Aliases produced by the CASE expressions that take the counterpart's data from the patient,
   * entity or convênio row.
   */
  private static final String[] camposCadastros = {"tipoLogradouroCadastro", "codigoCadastro", "fantasiaCadastro", "nomeSocialPaciente", "razaoSocialCadastro", "foneCadastro",
    "enderecoCadastro", "numeroEnderecoCadastro", "faxCadastro", "complementoCadastro", "cepCadastro", "codigoCidadeCadastro", "nomeCidadeCadastro", "cpfCnpjCadastro", "tipoPessoa"};

  /**
   * Filial fields from Constantes followed by the title aliases; every name is read from the
   * result set by name, and a name the query does not select leaves its cell null.
   */
  private static final String[] camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
      new String[]{"codigoReceberPagar", "dataHoraReceberPagar", "dataVencimentoReceberPagar", "valorReceberPagar",
        "tipoJurosReceberPagar", "tipoReceberPagar", "tipoDocumentoReceberPagar", "numeroDocumentoReceberPagar",
        "valorTaxaReceberPagar", "numeroParcelaReceberPagar", "codigoDocumentoReceberPagar",
        "dataDocumentoReceberPagar", "dataProcessamentoReceberPagar", "observacaoReceberPagar",
        "tipoCadastroReceberPagar", "codigoUsuarioReceberPagar", "nomeUsuarioReceberPagar",
        "codigoUsuarioCancelamentoReceberPagar", "nomeUsuarioCancelamentoReceberPagar", "dataCancelamentoReceberPagar",
        "situacaoReceberPagar", "valorJuroReceberPagar", "valorMultaReceberPagar", "valorComTaxaReceberPagar",
        "valorAcrescimoReceberPagar", "valorDescontoReceberPagar", "percentualMultaReceberPagar",
        "percentualJuroReceberPagar", "percentualAcrescimoReceberPagar", "percentualAcrescimoReceberPagar", "codigoSerie",
        "descricaoSerie", "valorIrrfReceberPagar", "percentualIrrfReceberPagar", "valorIssReceberPagar",
        "percentualIssReceberPagar", "valorPisReceberPagar", "percentualPisReceberPagar", "valorCsllReceberPagar",
        "percentualCsllReceberPagar", "valorCofinsReceberPagar", "percentualCofinsReceberPagar",
        "valorInssReceberPagar", "percentualInssReceberPagar", "dataCompetenciaReceberPagar",
        "valorImpostosReceberPagar", "valorTaxaTotalReceberPagar", "valorTotalReceberPagarComSinal",
        "valorReceberPagarComSinal", "valorImpostosReceberPagarComSinal", "valorTaxaTotalReceberPagarComSinal",
        "valorDescontoReceberPagarComSinal", "dataBaixaReceberPagar", "valorTotalReceberPagar",
        "numeroNotaFiscal", "situacaoNotaFiscal", "serieNotaFiscal", "descricaoFormaPgto",
        "valorJurosReceberPagarComSinal", "valorMultaReceberPagarComSinal", "valorAcrescimoReceberPagarComSinal",
        "valorDescontoReceberPagarComSinal", "valorTaxaReceberPagarComSinal", "valorIrrfReceberPagarComSinal",
        "valorIssReceberPagarComSinal", "valorPisReceberPagarComSinal", "valorCsllReceberPagarComSinal",
        "valorCofinsReceberPagarComSinal", "valorInssReceberPagarComSinal", "valorIpiReceberPagar", "valorIpiReceberPagarComSinal",
        "percentualIpiReceberPagar", "valorIcmsReceberPagar", "valorIcmsReceberPagarComSinal", "percentualIcmsReceberPagar"});

  /**
   * Only selected when the date field is "Data da Baixa"; in every other case their cells stay
   * null.
   */
  private static final String[] camposBaixa = {"dataBaixa", "qtdeTitulosBaixa", "valorTotalBaixa", "tipoBaixa"};

  /**
   * Final column order of the grid model; the constructor appends camposBaixa to it.
   */
  private String[] campos = ArraysUtil.concatenar(RelatorioDetalhamentoImpostos.camposRelatorio, RelatorioDetalhamentoImpostos.camposCadastros);

  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="Construtor">  
  /**
   * Construtor
   */
  public RelatorioDetalhamentoImpostos(int tipoRelatorio) {
    // The field initializer has already run, so campos becomes relatorio fields, then cadastro
    // fields, then baixa fields.
    campos = ArraysUtil.concatenar(campos, camposBaixa);
    // Overwrites the shared static value for every instance of the class.
    RelatorioDetalhamentoImpostos.tipoRelatorio = tipoRelatorio;

    // Only TIPO_CLIENTE gets a title bar; any other value leaves it unset.
    if (tipoRelatorio == TIPO_CLIENTE) {
      montaBarraDescricao("Relatório de detalhamento de impostos",
          "Listagem de contas a pagar e receber com impostos detalhados",
          "relatorios/rel_financeiro_movimento_detalhamento_imposto.jpg");
    }
    // Registers this form so the inherited print button calls imprimirPressionado.
    adicionaRelatorioListener(this);

    adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
    // Lists only users whose usr_inativo is false.
    adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ", 1, new String[]{"usr_codigo", "usr_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0});
    // Convênio and entity lookups list only rows of Variaveis.filialPadrao, even though the Filial
    // filter can select other filiais.
    adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Nome Fantasia"}, new int[]{70, 0});
    adicionaItemFiltro(FILTRO_ENTIDADE, "Entidade", "entidade", "fil_codigo = " + Variaveis.filialPadrao + " and ent_inativo = false ", 1, new String[]{"ent_codigo", "ent_razaosocial"}, new String[]{"Código", "Razão Social"}, new int[]{70, 0});
    // For filial types A or V the patient lookup shows code and name; for every other type it also
    // shows the nome social column.
    if ((Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) || (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V"))) {
      adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente",
          "fil_codigo = " + Variaveis.filialPadrao, 2, new String[]{"pac_codigo", "pac_nome"}, new String[]{"Código", "Nome"}, new int[]{70, 0},
          false, new int[]{70, 0});
    } else {
      adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente",
          "fil_codigo = " + Variaveis.filialPadrao, 2,
          new String[]{"pac_codigo", "pac_nome", "pac_nomesocial"}, new String[]{"Código", "Nome", "Nome Social"}, new int[]{70, 0, 0},
          false, new int[]{70, 0});
    }

    adicionaItemFiltro(FILTRO_SERIE, "Série", "series", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"ser_codigo", "ser_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
    // Defaults to index 0, "Vencimento", which selects a.rpg_vencimento for the date range.
    adicionaFiltroCombo(FILTRO_CAMPO_DATA, "Campo Data:", CAMPOSDATA, 0);
    adicionaFiltroData(FILTRO_DATA_INI, "Data inicial:");
    adicionaFiltroData(FILTRO_DATA_FIM, "Data final:");
    adicionaFiltroTexto(FILTRO_NUMERO_DOCUMENTO, "Número Doc:", 0);
    adicionaFiltroDecimal(FILTRO_VALOR_INICIAL, "Valor Inicial:", 0);
    adicionaFiltroDecimal(FILTRO_VALOR_FINAL, "Valor Final:", 0);
    adicionaFiltroCombo(FILTRO_TIPO_CADASTRO, "Cadastro:", TIPOCADASTRO, 0);
    adicionaFiltroCombo(FILTRO_TIPO, "Tipo:", TIPO, 0);
    adicionaFiltroCombo(FILTRO_SITUACAO, "Situação:", SITUACAO, 0);
    adicionaFiltroCombo(FILTRO_TIPO_DOCUMENTO, "Tipo Doc:", TIPODOCUMENTO, 0);
    adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ORDEM, 0);

    // Both module codes depend only on tipoRelatorio; campos tells the configurator which fields
    // the layout can use.
    setModuloConfigurar(getModuloConfigurar(tipoRelatorio));
    setModuloAcesso(getModuloAcesso(tipoRelatorio));
    setCamposConfigurador(campos);
  }
  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="Métodos">  

  @Override
  public void imprimirPressionado() {
    // Shows the wait cursor for the whole run; it is restored after the finally block.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    // One statement serves both the data query and the layout query and is closed in finally.
    Statement st = Conexao.getStatement();
    try {
      StringBuilder buf = new StringBuilder();

      // Every alias in this select must match a name in campos, since rows are copied into the
      // model by column name.
      buf.append("select ");
      buf.append("\t\t\t\ta.rpg_valor as valorReceberPagar, ");
      buf.append("\t\t\t\ta.rpg_taxa as valorTaxaReceberPagar, ");
      buf.append("\t\t\t\ta.rpg_valortotal as valorTotalReceberPagar, ");
      buf.append("\t\t\t\ta.rpg_valoracrescimo as valorAcrescimoReceberPagar, ");
      buf.append("\t\t\t\tCOALESCE(a.rpg_valordesconto, 0) as valorDescontoReceberPagar, ");
      buf.append("\t\t\t\ta.rpg_codigo as codigoReceberPagar, ");
      buf.append("\t\t\t\ta.rpg_datahora as dataHoraReceberPagar, ");
      buf.append("\t\t\t\ta.rpg_vencimento as dataVencimentoReceberPagar, ");
      buf.append("\t\t\t\ta.rpg_competencia as dataCompetenciaReceberPagar, ");
      buf.append("\t\t\t\ta.rpg_tipojuros as tipoJurosReceberPagar, ");
      buf.append("\t\t\t\ta.rpg_tipo as tipoReceberPagar, ");
      buf.append("\t\t\t\ta.rpg_tipodocumento as tipoDocumentoReceberPagar, ");
      buf.append("\t\t\t\ta.rpg_numerodocumento as numeroDocumentoReceberPagar,  ");
      buf.append("\t\t\t\ta.rpg_parcela as numeroParcelaReceberPagar, ");
      buf.append("\t\t\t\ta.rpg_codigodocumento as codigoDocumentoReceberPagar, ");
      buf.append("\t\t\t\ta.rpg_datadocumento as dataDocumentoReceberPagar, ");
      buf.append("\t\t\t\ta.rpg_dataprocessamento as dataProcessamentoReceberPagar, ");
      buf.append("\t\t\t\ta.rpg_obs as observacaoReceberPagar, ");
      buf.append("\t\t\t\ta.rpg_tipocadastro as tipoCadastroReceberPagar, ");
      buf.append("\t\t\t\tusrrecpag.usr_codigo as codigoUsuarioReceberPagar, ");
      buf.append("\t\t\t\tusrrecpag.usr_nome as nomeUsuarioReceberPagar, ");
      buf.append("\t\t\t\tusuariocancela.usr_codigo as codigoUsuarioCancelamentoReceberPagar, ");
      buf.append("\t\t\t\tusuariocancela.usr_nome as nomeUsuarioCancelamentoReceberPagar, ");
      buf.append("\t\t\t\ta.rpg_datacancelado as dataCancelamentoReceberPagar, ");
      buf.append("\t\t\t\ta.rpg_situacao as situacaoReceberPagar, ");
      // A null term counts as zero, e.g. valor 100 with taxa null gives 100.
      buf.append("\t\t\t\tCOALESCE(a.rpg_valor, 0) + COALESCE(a.rpg_taxa, 0) as valorComTaxaReceberPagar, ");
      buf.append("\t\t\t\tCOALESCE(a.rpg_valorjuro, 0) as valorJuroReceberPagar, ");
      buf.append("\t\t\t\tCOALESCE(a.rpg_valormulta, 0) as valorMultaReceberPagar, ");
      buf.append("\t\t\t\tCOALESCE(a.rpg_valoracrescimo, 0) as valorAcrescimoReceberPagar, ");

      // Receivables ('R') keep their sign and every other type is negated, e.g. a payable with
      // valortotal 250 becomes -250.
      buf.append("        CASE WHEN a.rpg_tipo = 'R' THEN a.rpg_valortotal ELSE a.rpg_valortotal * (-1) END as valorTotalReceberPagarComSinal, ");
      buf.append("        CASE WHEN a.rpg_tipo = 'R' THEN a.rpg_valor ELSE a.rpg_valor * (-1) END as valorReceberPagarComSinal, ");
      buf.append("        CASE WHEN a.rpg_tipo = 'R' THEN a.rpg_valorjuro ELSE a.rpg_valorjuro * (-1) END as valorJurosReceberPagarComSinal, ");
      buf.append("        CASE WHEN a.rpg_tipo = 'R' THEN a.rpg_valormulta ELSE a.rpg_valormulta * (-1) END as valorMultaReceberPagarComSinal, ");
      buf.append("        CASE WHEN a.rpg_tipo = 'R' THEN a.rpg_valoracrescimo ELSE a.rpg_valoracrescimo * (-1) END as valorAcrescimoReceberPagarComSinal, ");
      // The discount sign is the reverse: a receivable discount of 5 becomes -5, a payable
      // discount stays 5.
      buf.append("        CASE WHEN a.rpg_tipo = 'R' THEN a.rpg_valordesconto * (-1) ELSE a.rpg_valordesconto END as valorDescontoReceberPagarComSinal, ");
      buf.append("        CASE WHEN a.rpg_tipo = 'R' THEN a.rpg_taxa ELSE a.rpg_taxa * (-1) END as valorTaxaReceberPagarComSinal, ");
      // Tax values are negated whatever the title type, and null becomes 0, e.g. irrf 15 gives
      // -15.
      buf.append("        COALESCE(a.rpg_irrfvalor * (-1), 0) as valorIrrfReceberPagarComSinal, ");
      buf.append("        COALESCE(a.rpg_issvalor * (-1), 0) as valorIssReceberPagarComSinal, ");
      buf.append("        COALESCE(a.rpg_pisvalor * (-1), 0) as valorPisReceberPagarComSinal, ");
      buf.append("        COALESCE(a.rpg_csllvalor * (-1), 0) as valorCsllReceberPagarComSinal, ");
      buf.append("        COALESCE(a.rpg_cofinsvalor * (-1), 0) as valorCofinsReceberPagarComSinal, ");
      buf.append("        COALESCE(a.rpg_inssvalor * (-1), 0) as valorInssReceberPagarComSinal, ");
      buf.append("        COALESCE(a.rpg_ipivalor * (-1), 0) as valorIpiReceberPagarComSinal, ");
      buf.append("        COALESCE(a.rpg_icmsvalor * (-1), 0) as valorIcmsReceberPagarComSinal, ");

      // Percentages default to 0 when null.
      buf.append("\t\t\t\tCOALESCE(a.rpg_percentualmulta, 0) as percentualMultaReceberPagar, ");
      buf.append("\t\t\t\tCOALESCE(a.rpg_percentualjuro, 0) as percentualJuroReceberPagar, ");
      buf.append("\t\t\t\tCOALESCE(a.rpg_percentualacrescimo, 0) as percentualAcrescimoReceberPagar, ");
      buf.append("\t\t\t\tCOALESCE(a.rpg_percentualdesconto, 0) as percentualDescontoReceberPagar, ");
      buf.append("\t\t\t\tCOALESCE(a.rpg_irrfvalor, 0) as valorIrrfReceberPagar, ");
      buf.append("\t\t\t\tCOALESCE(a.rpg_irrfpercentual, 0) as percentualIrrfReceberPagar, ");
      buf.append("\t\t\t\tCOALESCE(a.rpg_issvalor, 0) as valorIssReceberPagar, ");
      buf.append("\t\t\t\tCOALESCE(a.rpg_isspercentual, 0) as percentualIssReceberPagar, ");
      buf.append("\t\t\t\tCOALESCE(a.rpg_pisvalor, 0) as valorPisReceberPagar, ");
      buf.append("\t\t\t\tCOALESCE(a.rpg_pispercentual, 0) as percentualPisReceberPagar, ");
      buf.append("\t\t\t\tCOALESCE(a.rpg_csllvalor, 0) as valorCsllReceberPagar, ");
      buf.append("\t\t\t\tCOALESCE(a.rpg_csllpercentual, 0) as percentualCsllReceberPagar, ");
      buf.append("\t\t\t\tCOALESCE(a.rpg_cofinsvalor, 0) as valorCofinsReceberPagar, ");
      buf.append("\t\t\t\tCOALESCE(a.rpg_cofinspercentual, 0) as percentualCofinsReceberPagar, ");
      buf.append("\t\t\t\tCOALESCE(a.rpg_inssvalor, 0) as valorInssReceberPagar, ");
      buf.append("\t\t\t\tCOALESCE(a.rpg_insspercentual, 0) as percentualInssReceberPagar, ");
      buf.append("\t\t\t\tCOALESCE(a.rpg_ipivalor, 0) as valorIpiReceberPagar, ");
      buf.append("\t\t\t\tCOALESCE(a.rpg_ipipercentual, 0) as percentualIpiReceberPagar, ");
      buf.append("\t\t\t\tCOALESCE(a.rpg_icmsvalor, 0) as valorIcmsReceberPagar, ");
      buf.append("\t\t\t\tCOALESCE(a.rpg_icmspercentual, 0) as percentualIcmsReceberPagar, ");
      // Tax total for the title. When no nota fiscal is linked, the eight tax values come from
      // receberpagar; otherwise they come from notafiscal. A null term counts as zero. For
      // example, 10 + null + ... gives 10.
      buf.append("\t\t\t\tCOALESCE( ");
      buf.append("    \t\t\t\t(case when a.nfi_codigo is null then ");
      buf.append("          \t\t\t\t     COALESCE(a.rpg_irrfvalor, 0) + COALESCE(a.rpg_issvalor, 0) + "
          + "COALESCE(a.rpg_pisvalor, 0) + COALESCE(a.rpg_csllvalor, 0) + COALESCE(a.rpg_cofinsvalor, 0) + "
          + "COALESCE(a.rpg_inssvalor, 0) + COALESCE(a.rpg_ipivalor, 0) + COALESCE(a.rpg_icmsvalor, 0) ");
      buf.append("     \t\t\t\t      else ");
      buf.append("          \t\t\t\t\t\t COALESCE(nfi.nfi_irrfvalor, 0) + COALESCE(nfi.nfi_issvalor, 0) + "
          + "COALESCE(nfi.nfi_pisvalor, 0) + COALESCE(nfi.nfi_csllvalor, 0) + COALESCE(nfi.nfi_cofinsvalor, 0) + "
          + "COALESCE(nfi.nfi_inssvalor, 0) + COALESCE(nfi.nfi_ipivalor, 0) + COALESCE(nfi.nfi_icmsvalor, 0) ");
      buf.append("                  end), 0) as valorImpostosReceberPagar, ");
      // Same null rule: if any of multa, acréscimo or juro is null, it counts as zero in the sum of
      // the others.
      buf.append("\t\t\t\tCOALESCE(a.rpg_valormulta, 0) + COALESCE(a.rpg_valoracrescimo, 0) + COALESCE(a.rpg_valorjuro, 0) as valorTaxaTotalReceberPagar, ");
      buf.append("\t\t\t\ta.ser_codigo as codigoSerie, ");
      buf.append("\t\t\t\ts.ser_descricao as descricaoSerie, ");
      // 'O' takes the convênio code and 'P' the patient code; every other code, including unknown
      // ones, takes the entity code.
      buf.append("\t\t\t\tcase when a.rpg_tipocadastro = '").append("O").append("' then a.con_codigo ");
      buf.append("  \t\t\t\t\t when a.rpg_tipocadastro = '").append("P").append("' then a.pac_codigo ");
      buf.append("  \t\t\t\t\t when a.rpg_tipocadastro = '").append("U").append("' then a.ent_codigo ");
      buf.append("  \t\t\t\t\t when a.rpg_tipocadastro = '").append("F").append("' then a.ent_codigo ");
      buf.append("  \t\t\t\t\t when a.rpg_tipocadastro = '").append("C").append("' then a.ent_codigo ");
      buf.append("  \t\t\t\t\t when a.rpg_tipocadastro = '").append("R").append("' then a.ent_codigo ");
      buf.append("  \t\t\telse a.ent_codigo ");
      buf.append("\t\t\t  end as codigoCadastro ");
      // Counterpart fields prefer the patient, then the entity, then the convênio, decided by
      // which foreign key is not null on the title.
      buf.append("      ,case ");
      buf.append("            when a.pac_codigo is not null then pac.pac_nome ");
      buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_fantasia ");
      buf.append("  \t\t\t\t\telse con.con_fantasia ");
      buf.append("\t\t\t end as fantasiaCadastro ");
      buf.append("      ,case ");
      // Non-patient rows get an empty string instead of null.
      buf.append("            when a.pac_codigo is not null then pac.pac_nomesocial ");
      buf.append("  \t\t\t\t\telse '' ");
      buf.append("\t\t\t end as nomeSocialPaciente ");
      buf.append("      ,case ");
      // A patient has no razão social here, so its name is used for this column too.
      buf.append("            when a.pac_codigo is not null then pac.pac_nome ");
      buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_razaosocial ");
      buf.append("  \t\t\t\t\telse con.con_razao ");
      buf.append("\t\t\t end as razaoSocialCadastro ");
      buf.append("      ,case ");
      buf.append("            when a.pac_codigo is not null then pac.pac_fone ");
      buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_fone ");
      buf.append("  \t\t\t\t\telse con.con_fone ");
      buf.append("\t\t\t end as foneCadastro ");
      buf.append("      ,case ");
      buf.append("            when a.pac_codigo is not null then pac.pac_endereco ");
      buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_endereco ");
      buf.append("  \t\t\t\t\telse con.con_endereco ");
      buf.append("\t\t\t end as enderecoCadastro ");
      buf.append("      ,case ");
      buf.append("            when a.pac_codigo is not null then pac.pac_numeroendereco ");
      buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_numeroendereco ");
      buf.append("  \t\t\t\t\telse con.con_numeroendereco ");
      buf.append("\t\t\t end as numeroEnderecoCadastro ");
      buf.append("      ,case ");
      buf.append("            when a.pac_codigo is not null then pac.pac_tipologradouroendereco ");
      buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_tipologradouroendereco ");
      buf.append("  \t\t\t\t\telse con.con_tipologradouroendereco ");
      buf.append("\t\t\t end as tipoLogradouroCadastro ");
      buf.append("      ,case ");
      buf.append("            when a.pac_codigo is not null then pac.pac_fax ");
      buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_fax ");
      buf.append("  \t\t\t\t\telse con.con_fax ");
      buf.append("\t\t\t end as faxCadastro ");
      buf.append("      ,case ");
      buf.append("            when a.pac_codigo is not null then pac.pac_complemento ");
      buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_complemento ");
      buf.append("  \t\t\t\t\telse con.con_complemento ");
      buf.append("\t\t\t end as complementoCadastro ");
      buf.append("      ,case ");
      buf.append("            when a.pac_codigo is not null then pac.pac_cep ");
      buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_cep ");
      buf.append("  \t\t\t\t\telse con.con_cep ");
      buf.append("\t\t\t end as cepCadastro ");
      buf.append("      ,case ");
      // A patient with no CPF falls back to its CNPJ.
      buf.append("            when a.pac_codigo is not null then COALESCE(pac.pac_cpf, pac.pac_cnpj) ");
      buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_cpfcnpj ");
      buf.append("  \t\t\t\t\telse con.con_cnpjcpf ");
      buf.append("\t\t\t end as cpfCnpjCadastro, ");
      // All nota fiscal columns are null when the title has no linked nota, since the join is a
      // left join.
      buf.append("\t\t\t nfi.nfi_numero as numeroNotaFiscal, ");
      buf.append("\t\t\t nfi.ser_codigo as serieNotaFiscal, ");
      buf.append("\t\t\t nfi.nfi_situacao as situacaoNotaFiscal, ");
      // Boolean that is true when the nota has an RPS number; the loop passes it to the nota
      // situation label.
      buf.append("       nfi.nfi_numerorps IS NOT NULL as isEletronica, ");
      buf.append("\t\t\t fpg.fpg_descricao as descricaoFormaPgto, ");
      // For 'Q' titles this carries the baixa timestamp, and for every other title the situation
      // code; both branches are cast to text so the CASE has one type, and the Java loop decides
      // how to render the value.
      buf.append("       CASE WHEN a.rpg_situacao = 'Q' THEN cast(brp.bxa_datahora as text) ELSE cast(a.rpg_situacao as text) END as dataBaixaReceberPagar, ");
      // No ELSE branch, so tipoPessoa is null when the title has no patient, entity or convênio
      // code.
      buf.append("      case ");
      buf.append("            when a.pac_codigo is not null then pac.pac_tipopessoa ");
      buf.append("  \t\t\t\t\twhen a.ent_codigo is not null then ent.ent_tipopessoa ");
      buf.append("  \t\t\t\t\twhen a.con_codigo is not null then con.con_tipopessoa ");
      buf.append("\t\t\t end as tipoPessoa, ");

      // The baixa columns exist only when filtering by baixa date; each ends with a comma because
      // the filial columns always follow.
      if (getFiltroCombo(FILTRO_CAMPO_DATA).equals(CAMPOSDATA[3])) {
        buf.append(" brp.bxa_datahora as dataBaixa, ");
        buf.append(" brp.bxa_quantidadetitulos as qtdeTitulosBaixa, ");
        buf.append(" brp.bxa_valortotal as valorTotalBaixa, ");
        buf.append(" brp.bxa_tipo as tipoBaixa, ");
      }

      // Last select item, so it has no trailing comma before FROM.
      buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
      buf.append("\t\t\t  from receberpagar a ");
      // Left joins keep titles whose user, série or counterpart row is missing, with nulls in
      // those columns.
      buf.append("\t\t\t\tleft join usuario usuariocancela on a.usr_codcancelado = usuariocancela.usr_codigo ");
      buf.append("\t\t\t\tleft join usuario usrrecpag on a.usr_codigo = usrrecpag.usr_codigo ");
      buf.append("\t\t\t\tleft join series s on a.fil_codigo = s.fil_codigo and a.ser_codigo  = s.ser_codigo ");
      buf.append("\t\t\t\tleft join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
      buf.append("\t\t\t\tleft join convenios con on a.fil_codigo = con.fil_codigo and a.con_codigo = con.con_codigo ");
      buf.append("\t\t\t\tleft join paciente pac on a.fil_codigo = pac.fil_codigo and a.pac_codigo = pac.pac_codigo ");
      buf.append("\t\t\t \tleft join notafiscal nfi on (a.fil_codigo = nfi.fil_codigo and a.nfi_codigo = nfi.nfi_codigo) ");
      // Forma de pagamento is reached through the nota fiscal, so it is null for titles without a
      // nota.
      buf.append("\t\t\t  left join formapagto fpg on (nfi.fil_codigo = fpg.fil_codigo and nfi.fpg_codigo = fpg.fpg_codigo) ");

      // Filtrando pela data da baixa, somente títulos com baixa entram no relatório
      if (!getFiltroCombo(FILTRO_CAMPO_DATA).equals(CAMPOSDATA[3])) {
        // Without this prefix the join is inner, and titles without an active baixa are dropped.
        buf.append("left ");
      }

      // Pairs each title link with its baixa and ignores baixas in situation 'E'; a title with
      // several active baixas appears once per baixa.
      buf.append("        join (select brp.fil_codigo, ");
      buf.append("                     brp.bxa_codigo, ");
      buf.append("                     brp.rpg_codigo,  ");
      buf.append("                     bxa.bxa_datahora, ");
      buf.append("                     bxa.bxa_quantidadetitulos, ");
      buf.append("                     bxa.bxa_valortotal, ");
      buf.append("                     bxa.bxa_tipo ");
      buf.append("                from baixareceberpagar brp ");
      buf.append("                join baixa bxa on (brp.fil_codigo = bxa.fil_codigo and brp.bxa_codigo = bxa.bxa_codigo and bxa.bxa_situacao <> 'E')) brp ");
      buf.append("                               on (a.fil_codigo = brp.fil_codigo and a.rpg_codigo = brp.rpg_codigo) ");
      // Filial, city and neighbourhood joins that feed the filial header columns.
      buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo "
          + "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo "
          + "and filial.cid_codigo = cidadefilial.cid_codigo "
          + "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo "
          + "and filial.bai_codigo = bairrofilial.bai_codigo ");
      // Completed by either an IN list of the chosen filiais or an equality with the default
      // filial.
      buf.append("where a.fil_codigo ");

      String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);

      // A null or empty selection falls back to Variaveis.filialPadrao; e.g. {1, 3} gives " in (1,
      // 3)".
      if ((filiais != null) && (filiais.length != 0)) {
        buf.append(" in (");
        for (int i = 0; i < filiais.length; i++) {
          buf.append(filiais[i]);

          if (i < filiais.length - 1) {
            buf.append(", ");
          }
        }
        buf.append(")");
      } else {
        buf.append(" = ").append(Variaveis.filialPadrao);
      }

      String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);

      // Only null is checked here, and each user code is quoted.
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

      // Collects the convênio, entity and patient conditions joined by OR, so a title matches if
      // it belongs to any selected counterpart.
      StringBuilder bufUsuario = new StringBuilder();

      String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);

      if (convenio != null) {
        bufUsuario.append(" a.con_codigo in (");
        for (int i = 0; i < convenio.length; i++) {
          bufUsuario.append(convenio[i]);

          if (i < convenio.length - 1) {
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

        bufUsuario.append(" a.ent_codigo in (");
        for (int i = 0; i < entidade.length; i++) {
          bufUsuario.append("'");
          bufUsuario.append(entidade[i]);
          bufUsuario.append("'");

          if (i < entidade.length - 1) {
            bufUsuario.append(", ");
          }
        }
        bufUsuario.append(")");
      }

      // Patients come from the advanced filter getter, not from getSelecionadosFiltro.
      String[] paciente = getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0);
      if (paciente != null) {
        if (bufUsuario.length() > 0) {
          bufUsuario.append(" or ");
        }
        bufUsuario.append(" a.pac_codigo in (");
        for (int i = 0; i < paciente.length; i++) {
          bufUsuario.append(paciente[i]);
          if (i < paciente.length - 1) {
            bufUsuario.append(", ");
          }
        }
        bufUsuario.append(")");
      }

      // Parentheses keep the ORs inside one AND term, e.g. " and ( a.con_codigo in (2) or
      // a.pac_codigo in (7)) ".
      if (bufUsuario.length() > 0) {
        buf.append(" and (").append(bufUsuario.toString()).append(") ");
      }

      // Série codes are quoted, unlike filial and convênio codes.
      String[] serie = getSelecionadosFiltro(FILTRO_SERIE, 0);

      if (serie != null) {
        buf.append(" and a.ser_codigo in (");
        for (int i = 0; i < serie.length; i++) {
          buf.append("'");
          buf.append(serie[i]);
          buf.append("'");

          if (i < serie.length - 1) {
            buf.append(", ");
          }
        }
        buf.append(")");
      }

      // Each bound is added only when it holds a valid date; the column comes from the same combo
      // index, is cast to date so time is ignored, and both ends are inclusive.
      if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INI))) {
        buf.append(" and cast(" + CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_CAMPO_DATA)] + " as date) >= '");
        buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INI)));
        buf.append("'");
      }

      if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FIM))) {
        buf.append(" and cast(" + CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_CAMPO_DATA)] + " as date) <= '");
        buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FIM)));
        buf.append("'");
      }

      // Index 1 adds 'P'; any other non-zero index adds 'R'.
      if (!getFiltroCombo(FILTRO_TIPO).equals(TIPO[0])) {
        if (getFiltroCombo(FILTRO_TIPO).equals(TIPO[1])) {
          buf.append(" and a.rpg_tipo = '").append("P").append("' ");
        } else {
          buf.append(" and a.rpg_tipo = '").append("R").append("' ");
        }
      }

      // "Todas" still limits the result to these ten codes, so a title with any other code never
      // appears.
      if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[0])) {
        buf.append(" and a.rpg_situacao IN ('").append("A").append("', '");
        buf.append("Q").append("', '");
        buf.append("L").append("', '");
        buf.append("G").append("', '");
        buf.append("E").append("', '");
        buf.append("R").append("', '");
        buf.append("V").append("', '");
        buf.append("T").append("', '");
        buf.append("N").append("', '");
        buf.append("S").append("') ");
      } else if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[1])) {
        buf.append(" and a.rpg_situacao = '").append("A").append("' ");
      } else if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[2])) {
        buf.append(" and a.rpg_situacao = '").append("Q").append("' ");
      } else if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[3])) {
        buf.append(" and a.rpg_situacao IN ('").append("A").append("', '");
        buf.append("Q").append("') ");
      } else if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[4])) {
        buf.append(" and a.rpg_situacao = '").append("L").append("' ");
      } else if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[5])) {
        buf.append(" and a.rpg_situacao = '").append("G").append("' ");
      } else if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[6])) {
        buf.append(" and a.rpg_situacao = '").append("E").append("' ");
      } else if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[7])) {
        buf.append(" and a.rpg_situacao = '").append("R").append("' ");
      } else if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[8])) {
        buf.append(" and a.rpg_situacao = '").append("V").append("' ");
      } else if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[9])) {
        buf.append(" and a.rpg_situacao = '").append("T").append("' ");
      } else if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[10])) {
        buf.append(" and a.rpg_situacao = '").append("S").append("' ");
      } else if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[11])) {
        buf.append(" and a.rpg_situacao = '").append("N").append("' ");
      }

      if (getFiltroCombo(FILTRO_TIPO_CADASTRO).equals(TIPOCADASTRO[1])) {
        buf.append(" and a.rpg_tipocadastro = '").append("U").append("' ");
      } else if (getFiltroCombo(FILTRO_TIPO_CADASTRO).equals(TIPOCADASTRO[2])) {
        buf.append(" and a.rpg_tipocadastro = '").append("F").append("' ");
      } else if (getFiltroCombo(FILTRO_TIPO_CADASTRO).equals(TIPOCADASTRO[3])) {
        buf.append(" and a.rpg_tipocadastro = '").append("C").append("' ");
      } else if (getFiltroCombo(FILTRO_TIPO_CADASTRO).equals(TIPOCADASTRO[4])) {
        buf.append(" and a.rpg_tipocadastro = '").append("R").append("' ");
      } else if (getFiltroCombo(FILTRO_TIPO_CADASTRO).equals(TIPOCADASTRO[5])) {
        buf.append(" and a.rpg_tipocadastro = '").append("P").append("' ");
      } else if (getFiltroCombo(FILTRO_TIPO_CADASTRO).equals(TIPOCADASTRO[6])) {
        buf.append(" and a.rpg_tipocadastro = '").append("O").append("' ");
      }

      // Index 3 reaches the final else and filters 'C'.
      if (!getFiltroCombo(FILTRO_TIPO_DOCUMENTO).equals(TIPODOCUMENTO[0])) {
        if (getFiltroCombo(FILTRO_TIPO_DOCUMENTO).equals(TIPODOCUMENTO[1])) {
          buf.append(" and a.rpg_tipodocumento = '").append("B").append("' ");
        } else if (getFiltroCombo(FILTRO_TIPO_DOCUMENTO).equals(TIPODOCUMENTO[2])) {
          buf.append(" and a.rpg_tipodocumento = '").append("D").append("' ");
        } else if (getFiltroCombo(FILTRO_TIPO_DOCUMENTO).equals(TIPODOCUMENTO[4])) {
          buf.append(" and a.rpg_tipodocumento = '").append("A").append("' ");
        } else {
          buf.append(" and a.rpg_tipodocumento = '").append("C").append("' ");
        }
      }

      // Case-insensitive substring match; single quotes are doubled before going into the literal.
      if (!getFiltroTexto(FILTRO_NUMERO_DOCUMENTO).isEmpty()) {
        buf.append(" and a.rpg_numerodocumento ILIKE '%").append(getFiltroTexto(FILTRO_NUMERO_DOCUMENTO).replace("'", "''")).append("%' ");
      }

      // The decimal filter decides whether the bound applies, but the text filter is what gets
      // parsed; a value BigDecimal cannot parse throws and ends in the catch block, and
      // toPlainString keeps exponent notation out, e.g. "1E+3" becomes 1000.
      if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_INICIAL))) {
        buf.append(" and a.rpg_valor >= ").append(new BigDecimal(getFiltroTexto(FILTRO_VALOR_INICIAL).trim()).toPlainString()).append(" ");
      }

      if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_FINAL))) {
        buf.append(" and a.rpg_valor <= ").append(new BigDecimal(getFiltroTexto(FILTRO_VALOR_FINAL).trim()).toPlainString()).append(" ");
      }

      // Rows are always grouped by filial first, then by the chosen order.
      buf.append(" order by a.fil_codigo ");

      // For CPF/CNPJ, rows are sorted by tipoPessoa before the document number.
      if (getFiltroComboIndice(FILTRO_ORDEM) == ORDEM_CPFCNPJ) {
        buf.append(", tipoPessoa, ").append(CAMPOSBANCOORDEM[getFiltroComboIndice(FILTRO_ORDEM)]);
      } else {
        buf.append(", ").append(CAMPOSBANCOORDEM[getFiltroComboIndice(FILTRO_ORDEM)]);
      }

      ResultSet rs = Conexao.executeQuery(st, buf.toString());

      // An empty result shows a warning and re-enables the print button instead of opening the
      // preview.
      if (rs.next()) {
        // Column names come from the inherited colunas array, which the lookups by field name
        // below go through.
        ModeloGridTable modelo = new ModeloGridTable(campos) {
          @Override
          public String getColumnName(int column) {
            return colunas[column];
          }
        };

        do {
          // Each value is placed by findColumn on its field name, not by the loop index.
          Object o[] = new Object[campos.length];

          for (int i = 0; i < campos.length; i++) {
            // Codes are replaced by their display labels from Tipos.
            if (campos[i].equals("tipoReceberPagar")) {
              o[modelo.findColumn(campos[i])] = Tipos.tipoReceberPagar(rs.getString(campos[i]));
            } else if (campos[i].equalsIgnoreCase("tipoLogradouroCadastro")) {
              o[modelo.findColumn(campos[i])] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
            } else if (campos[i].equals("valorDescontoReceberPagar")) {
              o[modelo.findColumn(campos[i])] = rs.getFloat(campos[i]);

              if (rs.getString("tipoReceberPagar").equals("R")) {
                double aux = rs.getDouble(campos[i]);
                // Zero is written as 0.0 so the cell never holds -0.0; e.g. 5 becomes -5.0.
                o[modelo.findColumn(campos[i] + "ComSinal")] = (aux == 0) ? 0.0 : aux * -1;
              } else {
                o[modelo.findColumn(campos[i] + "ComSinal")] = rs.getDouble(campos[i]);
              }
            } else if (campos[i].equals("valorImpostosReceberPagar")) {
              // valorImpostosReceberPagarComSinal is not selected by the query, so this branch is
              // what fills it; the later generic read of that name fails and leaves this value in
              // place, e.g. 30 becomes -30.0.
              o[modelo.findColumn(campos[i])] = rs.getFloat(campos[i]);

              double aux = rs.getDouble(campos[i]);
              o[modelo.findColumn(campos[i] + "ComSinal")] = (aux == 0) ? 0.0 : aux * -1;
            } else if (campos[i].equals("tipoDocumentoReceberPagar")) {
              o[modelo.findColumn(campos[i])] = Tipos.tipoDocumento(rs.getString(campos[i]));
            } else if (campos[i].equals("situacaoReceberPagar")) {
              o[modelo.findColumn(campos[i])] = Tipos.tipoSituacaoReceberPagar(rs.getString(campos[i]));
            } else if (campos[i].equals("situacaoNotaFiscal")) {
              // The nota situation label depends on whether the nota is electronic.
              o[modelo.findColumn(campos[i])] = Tipos.tipoSituacaoNotaFiscal(rs.getString(campos[i]), rs.getBoolean("isEletronica"));
            } else if (campos[i].equals("tipoCadastroReceberPagar")) {
              o[modelo.findColumn(campos[i])] = Tipos.tipoCadastro(rs.getString(campos[i]));
            } else if (campos[i].equals("dataBaixaReceberPagar")) {
              // For 'Q' titles the text timestamp is read as a date and formatted; for the others
              // the situation code is shown as its label.
              if (rs.getString("situacaoReceberPagar").equalsIgnoreCase("Q")) {
                o[modelo.findColumn(campos[i])] = Funcoes.formataData(rs.getDate(campos[i]));
              } else {
                o[modelo.findColumn(campos[i])] = Tipos.tipoSituacaoReceberPagar(rs.getString(campos[i]));
              }
            } else {
              // Fields absent from the result, such as the baixa columns when not filtering by
              // baixa date, throw here and their cells stay null.
              try {
                o[modelo.findColumn(campos[i])] = rs.getObject(campos[i]);
              } catch (Exception e) {
              }
            }
          }

          modelo.addLine(o);
        } while (rs.next());

        // The buffer is reused for the layout lookup, keyed by the same code as the access module.
        buf.delete(0, buf.length());
        buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
        buf.append(getModuloAcesso(tipoRelatorio));

        rs = Conexao.executeQuery(st, buf.toString());

        // When no layout row exists, only the print button is re-enabled and nothing is shown.
        if (rs.next()) {
          // Preview opens inside panelCentro at half zoom, using the printer stored in the local
          // parameters.
          Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
          gerador.setPai(panelCentro);
          gerador.setPreVisualizar(true);
          gerador.setZoomPreVisualizar(0.5f);
          // On a successful preview the print button is re-enabled only when the preview is
          // closed, which also clears the panel.
          gerador.setAcaoFechar(new Runnable() {
            @Override
            public void run() {
              panelCentro.removeAll();
              panelCentro.repaint();
              habilitaBotaoImprimir(true);
            }
          });

          // Passes the current filter values to the layout, keyed by the filter names.
          Map<String, Object> parametros = new HashMap<String, Object>();
          parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
          parametros.put(FILTRO_DATA_INI, getFiltroData(FILTRO_DATA_INI));
          parametros.put(FILTRO_DATA_FIM, getFiltroData(FILTRO_DATA_FIM));
          parametros.put(FILTRO_NUMERO_DOCUMENTO, getFiltroTexto(FILTRO_NUMERO_DOCUMENTO));
          parametros.put(FILTRO_VALOR_INICIAL, getFiltroDecimal(FILTRO_VALOR_INICIAL));
          parametros.put(FILTRO_VALOR_FINAL, getFiltroDecimal(FILTRO_VALOR_FINAL));
          parametros.put(FILTRO_TIPO, getFiltroCombo(FILTRO_TIPO));
          parametros.put(FILTRO_TIPO_DOCUMENTO, getFiltroCombo(FILTRO_TIPO_DOCUMENTO));
          parametros.put(FILTRO_TIPO_CADASTRO, getFiltroCombo(FILTRO_TIPO_CADASTRO));
          parametros.put(FILTRO_SITUACAO, getFiltroCombo(FILTRO_SITUACAO));
          parametros.put(FILTRO_CAMPO_DATA, getFiltroCombo(FILTRO_CAMPO_DATA));

          // Séries are joined with ", " without quotes; with none selected the parameter is an
          // empty string.
          buf.delete(0, buf.length());
          if (serie != null) {
            for (int i = 0; i < serie.length; i++) {
              buf.append(serie[i]);

              if (i < serie.length - 1) {
                buf.append(", ");
              }
            }
          }

          parametros.put(FILTRO_SERIE, buf.toString());

          buf.delete(0, buf.length());

          // With no filial chosen this parameter is empty, even though the query used the default
          // filial.
          if (filiais != null) {
            for (int i = 0; i < filiais.length; i++) {
              buf.append(filiais[i]);

              if (i < filiais.length - 1) {
                buf.append(", ");
              }
            }
          }
          parametros.put(FILTRO_FILIAL, buf.toString());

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
          gerador.executar(rs.getString("rel_xml"), modelo, parametros);

          // Revalidates so the preview added to panelCentro is laid out and shown.
          panelCentro.revalidate();
        } else {
            habilitaBotaoImprimir(true);
        }
      } else {
        Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
        habilitaBotaoImprimir(true);
      }

    } catch (Exception ex) {
      // Any failure, SQL or parsing, is shown to the user and the print button is re-enabled.
      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
      habilitaBotaoImprimir(true);
    } finally {
      // Closes the shared statement whether or not the query succeeded.
      Conexao.fecharStatement(st);
    }
    setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Retorna c&oacute;digo de permiss&atilde;o de acesso a este m&oacute;dulo.
   */
  public static long getModuloAcesso(int tipoRelatorio) {
    // Both branches return the same code, so every tipoRelatorio gets it; parseLong drops the
    // leading zero, giving 852000100.
    if (tipoRelatorio == TIPO_CLIENTE) {
      return Long.parseLong("0852000100");
    }
    return Long.parseLong("0852000100");
  }

  /**
   * Retorna c&oacute;digo do m&oacute;dulo de configura&ccedil;&atilde;o deste relat&oacute;rio.
   */
  public static long getModuloConfigurar(int tipoRelatorio) {
    // Same shape as getModuloAcesso: every tipoRelatorio yields 852000101 after the leading zero
    // is dropped.
    if (tipoRelatorio == TIPO_CLIENTE) {
      return Long.parseLong("0852000101");
    }
    return Long.parseLong("0852000101");
  }

  // </editor-fold>
}

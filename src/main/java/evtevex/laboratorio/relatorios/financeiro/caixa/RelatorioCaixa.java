/*
 * Builds the cash-register report. A filter form collects the branch, station, user, account,
 * excluded convênios, payment type, date and hour range and ordering. gerarRelatorio runs one
 * query built by getSqlRelatorio and bound by preencherParametros, which must produce placeholders
 * in the same order. Each row goes into a grid model while static maps keyed by payment letter
 * tally counts and sums. The tallies and filter texts become named report variables, and the
 * report is either previewed in the form or rendered to PDF for the web path. The chosen filters
 * are saved per user as tagged text and read back by the constructor.
 */
package evtevex.laboratorio.relatorios.financeiro.caixa;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.relatorio.Gerador;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JOptionPane;

/**
 * Registers itself as the print listener, so the base form's print button ends in
 * imprimirPressionado. The per-payment tally maps below are static, so every instance shares them,
 * and each run resets them before counting.
 */
public class RelatorioCaixa extends FrmRelPadrao implements ImprimirRelatorioListener  {
	/**
	 * These labels are both the items of the ordering combo and the values getSqlRelatorio
	 * compares the selected text against, so a label must stay identical in both places.
	 */
	private static final String REQUISIÇÃO = "Requisição";
	private static final String DATA = "Data";
	private static final String USUÁRIO = "Usuário";
	private static final String DATA_HORA = "Data + Hora";
	private static final String CÓDIGO = "Código";
	public static final String PARAMETROS_CAIXA = "RelatorioCaixa.ultimoFiltro";
	
	/**
	 * Index 0 (Código) is the default selection. With it, or with any text that matches no other
	 * label, the query ends up ordered by launch code only.
	 */
	private final String[] ordem = new String[]{CÓDIGO, DATA_HORA, USUÁRIO, REQUISIÇÃO, DATA};

	private String[] itensPagamento = {"Todos", 
			Tipos.tipoPagamento("H"), Tipos.tipoPagamento("P"), 
			Tipos.tipoPagamento("A"), Tipos.tipoPagamento("D"), 
			Tipos.tipoPagamento("S"), Tipos.tipoPagamento("I"), 
			Tipos.tipoPagamento("O"), Tipos.tipoPagamento("C"), 
			Tipos.tipoPagamento("E"), Tipos.tipoPagamento("U"), 
			Tipos.tipoPagamento("N"), Tipos.tipoPagamento("F"),
			Tipos.tipoPagamento("B"), Tipos.tipoPagamento("W"),
			Tipos.tipoPagamento("Y")};
	

	/**
	 * Keys of the form's filter widgets. FILTRO_FILIAL, FILTRO_ESTACAO, FILTRO_USUARIO,
	 * FILTRO_CONTA and FILTRO_CONVENO are also reused as report variable names for the joined
	 * filter texts that gerarRelatorio puts into the variable map.
	 */
	private final String FILTRO_FILIAL = "filtroFilial";
	private final String FILTRO_ESTACAO = "filtroEstacao";
	private final String FILTRO_USUARIO = "filtroUsuario";
	private final String FILTRO_CONTA = "filtroConta";
	private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
	private final String FILTRO_DATA_FINAL = "filtroDataFinal";
	private final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
	private final String FILTRO_HORA_FINAL = "filtroHoraFinal";
	private final String FILTRO_PAGAMENTO = "filtroPagamento";
	private final String FILTRO_CAUCAO = "filtroCaucao";
	private final String FILTRO_ORDEM = "ordemRelatorio";
	private final String FILTRO_CONVENO = "filtroConvenioExcluido";
	private final String FILTRO_OCULTAR_CANCELADOS = "filtroOcultarCancelados";
	private final String FILTRO_IGNORAR_ESTACAO = "filtroIgnorarEstacao";
	private final String FILTRO_INTERVALO_HORA = "filtroIntervaloHora";
	private final String FILTRO_IGNORAR_TIPO_LANCAMENTO_ORDENAR = "filtroIgnorarTipoLancamentoOrdenar";
	
//	Nomes das variáveis do relatório
	private final String VARIAVEL_QTDELANCAMENTOS = "quantidadeLancamentos";
	/**
	 * Names of report variables. The constructor registers them with adicionaNomeVariavel and
	 * gerarRelatorio fills them in its variable map, so each string must match the name used in
	 * the stored layout.
	 */
	private final String VARIAVEL_QTDECANCELAMENTOS = "quantidadeCancelamentos";
	private final String VARIAVEL_QTDEDEBITOS = "quantidadeDebitos";
	private final String VARIAVEL_QTDECREDITOS = "quantidadeCreditos";
	private final String VARIAVEL_TOTALDEBITOS = "totalDebitos";
	private final String VARIAVEL_TOTALCREDITOS = "totalCreditos";
	private final String VARIAVEL_QTDEDEBITOSCANCELADOS = "quantidadeDebitosCancelados";
	private final String VARIAVEL_QTDECREDITOSCANCELADOS = "quantidadeCreditosCancelados";
	private final String VARIAVEL_TOTALDEBITOSCANCELADOS = "totalDebitosCancelados";
	private static final String VARIAVEL_TOTALCREDITOSCANCELADOS = "totalCreditosCancelados";

	/**
	 * Per-payment breakdown. Each name is filled from one letter of the tally maps, except cartão
	 * crédito, which adds letters O and C together.
	 */
	private static final String VARIAVEL_QTDEDEBITOS_CHEQUE = "quantidadeDebitosCheque";
	private final String VARIAVEL_QTDEDEBITOS_CARTAO_DEBITO = "quantidadeDebitosCartaoDebito";
	private final String VARIAVEL_QTDEDEBITOS_CARTAO_CREDITO = "quantidadeDebitosCartaoCredito";
	private final String VARIAVEL_QTDEDEBITOS_PREDATADO = "quantidadeDebitosPreDatado";
	private final String VARIAVEL_QTDEDEBITOS_CAUCAO = "quantidadeDebitosCaucao";
	private final String VARIAVEL_QTDEDEBITOS_DINHEIRO = "quantidadeDebitosDinheiro";
	private final String VARIAVEL_QTDEDEBITOS_DEPOSITO = "quantidadeDebitosDeposito";
	private final String VARIAVEL_QTDEDEBITOS_ONLINE = "quantidadeDebitosOnLine";
	private final String VARIAVEL_QTDEDEBITOS_FOLHA = "quantidadeDebitosFolha";
	private final String VARIAVEL_QTDEDEBITOS_TRANSFERENCIA = "quantidadeDebitosTransferencia";

	private final String VARIAVEL_QTDECREDITOS_CHEQUE = "quantidadeCreditosCheque";
	private final String VARIAVEL_QTDECREDITOS_CARTAO_DEBITO = "quantidadeCreditosCartaoDebito";
	private final String VARIAVEL_QTDECREDITOS_CARTAO_CREDITO = "quantidadeCreditosCartaoCredito";
	private final String VARIAVEL_QTDECREDITOS_PREDATADO = "quantidadeCreditosPreDatado";
	private final String VARIAVEL_QTDECREDITOS_CAUCAO = "quantidadeCreditosCaucao";
	private final String VARIAVEL_QTDECREDITOS_DINHEIRO = "quantidadeCreditosDinheiro";
	private final String VARIAVEL_QTDECREDITOS_DEPOSITO = "quantidadeCreditosDeposito";
	private final String VARIAVEL_QTDECREDITOS_TRANSFERENCIA = "quantidadeCreditosTransferencia";

	private final String VARIAVEL_TOTALDEBITOS_CHEQUE = "totalDebitosCheque";
	private final String VARIAVEL_TOTALDEBITOS_CARTAO_DEBITO = "totalDebitosCartaoDebito";
	private final String VARIAVEL_TOTALDEBITOS_CARTAO_CREDITO = "totalDebitosCartaoCredito";
	private final String VARIAVEL_TOTALDEBITOS_PREDATADO = "totalDebitosPreDatado";
	private final String VARIAVEL_TOTALDEBITOS_CAUCAO = "totalDebitosCaucao";
	private final String VARIAVEL_TOTALDEBITOS_DINHEIRO = "totalDebitosDinheiro";
	private final String VARIAVEL_TOTALDEBITOS_DEPOSITO = "totalDebitosDeposito";
	private final String VARIAVEL_TOTALDEBITOS_ONLINE = "totalDebitosOnLine";
	private static final String VARIAVEL_TOTALDEBITOS_FOLHA = "totalDebitosFolha";
	private static final String VARIAVEL_TOTALDEBITOS_TRANSFERENCIA = "totalDebitosTransferencia";

	private final String VARIAVEL_TOTALCREDITOS_CHEQUE = "totalCreditosCheque";
	private final String VARIAVEL_TOTALCREDITOS_CARTAO_DEBITO = "totalCreditosCartaoDebito";
	private final String VARIAVEL_TOTALCREDITOS_CARTAO_CREDITO = "totalCreditosCartaoCredito";
	private final String VARIAVEL_TOTALCREDITOS_PREDATADO = "totalCreditosPreDatado";
	private final String VARIAVEL_TOTALCREDITOS_CAUCAO = "totalCreditosCaucao";
	private final String VARIAVEL_TOTALCREDITOS_DINHEIRO = "totalCreditosDinheiro";
	private final String VARIAVEL_TOTALCREDITOS_DEPOSITO = "totalCreditosDeposito";
	private final String VARIAVEL_TOTALCREDITOS_TRANSFERENCIA = "totalCreditosTransferencia";

	private final String VARIAVEL_QTDEDEBITOS_CHEQUE_CANCELADOS = "quantidadeDebitosChequeCancelados";
	private final String VARIAVEL_QTDEDEBITOS_CARTAO_DEBITO_CANCELADOS = "quantidadeDebitosCartaoDebitoCancelados";
	private final String VARIAVEL_QTDEDEBITOS_CARTAO_CREDITO_CANCELADOS = "quantidadeDebitosCartaoCreditoCancelados";
	private final String VARIAVEL_QTDEDEBITOS_PREDATADO_CANCELADOS = "quantidadeDebitosPreDatadoCancelados";
	private final String VARIAVEL_QTDEDEBITOS_CAUCAO_CANCELADOS = "quantidadeDebitosCaucaoCancelados";
	private final String VARIAVEL_QTDEDEBITOS_DINHEIRO_CANCELADOS = "quantidadeDebitosDinheiroCancelados";
	private final String VARIAVEL_QTDEDEBITOS_DEPOSITO_CANCELADOS = "quantidadeDebitosDepositoCancelados";
	private final String VARIAVEL_QTDEDEBITOS_ONLINE_CANCELADOS = "quantidadeDebitosOnLineCancelados";
	private final String VARIAVEL_QTDEDEBITOS_FOLHA_CANCELADOS = "quantidadeDebitosFolhaCancelados";
	private final String VARIAVEL_QTDEDEBITOS_TRANSFERENCIA_CANCELADOS = "quantidadeDebitosTransferenciaCancelados";

	private final String VARIAVEL_QTDECREDITOS_CHEQUE_CANCELADOS = "quantidadeCreditosChequeCancelados";
	private final String VARIAVEL_QTDECREDITOS_CARTAO_DEBITO_CANCELADOS = "quantidadeCreditosCartaoDebitoCancelados";
	private final String VARIAVEL_QTDECREDITOS_CARTAO_CREDITO_CANCELADOS = "quantidadeCreditosCartaoCreditoCancelados";
	private final String VARIAVEL_QTDECREDITOS_PREDATADO_CANCELADOS = "quantidadeCreditosPreDatadoCancelados";
	private final String VARIAVEL_QTDECREDITOS_CAUCAO_CANCELADOS = "quantidadeCreditosCaucaoCancelados";
	private final String VARIAVEL_QTDECREDITOS_DINHEIRO_CANCELADOS = "quantidadeCreditosDinheiroCancelados";
	private final String VARIAVEL_QTDECREDITOS_DEPOSITO_CANCELADOS = "quantidadeCreditosDepositoCancelados";
	private final String VARIAVEL_QTDECREDITOS_TRANSFERENCIA_CANCELADOS = "quantidadeCreditosTransferenciaCancelados";

	private final String VARIAVEL_TOTALDEBITOS_CHEQUE_CANCELADOS = "totalDebitosChequeCancelados";
	private final String VARIAVEL_TOTALDEBITOS_CARTAO_DEBITO_CANCELADOS = "totalDebitosCartaoDebitoCancelados";
	private final String VARIAVEL_TOTALDEBITOS_CARTAO_CREDITO_CANCELADOS = "totalDebitosCartaoCreditoCancelados";
	private final String VARIAVEL_TOTALDEBITOS_PREDATADO_CANCELADOS = "totalDebitosPreDatadoCancelados";
	private final String VARIAVEL_TOTALDEBITOS_CAUCAO_CANCELADOS = "totalDebitosCaucaoCancelados";
	private final String VARIAVEL_TOTALDEBITOS_DINHEIRO_CANCELADOS = "totalDebitosDinheiroCancelados";
	private final String VARIAVEL_TOTALDEBITOS_DEPOSITO_CANCELADOS = "totalDebitosDepositoCancelados";
	private final String VARIAVEL_TOTALDEBITOS_ONLINE_CANCELADOS = "totalDebitosOnLineCancelados";
	private final String VARIAVEL_TOTALDEBITOS_FOLHA_CANCELADOS = "totalDebitosFolhaCancelados";
	private final String VARIAVEL_TOTALDEBITOS_TRANSFERENCIA_CANCELADOS = "totalDebitosTransferenciaCancelados";

	private final String VARIAVEL_TOTALCREDITOS_CHEQUE_CANCELADOS = "totalCreditosChequeCancelados";
	private final String VARIAVEL_TOTALCREDITOS_CARTAO_DEBITO_CANCELADOS = "totalCreditosCartaoDebitoCancelados";
	private final String VARIAVEL_TOTALCREDITOS_CARTAO_CREDITO_CANCELADOS = "totalCreditosCartaoCreditoCancelados";
	private final String VARIAVEL_TOTALCREDITOS_PREDATADO_CANCELADOS = "totalCreditosPreDatadoCancelados";
	private final String VARIAVEL_TOTALCREDITOS_CAUCAO_CANCELADOS = "totalCreditosCaucaoCancelados";
	private final String VARIAVEL_TOTALCREDITOS_DINHEIRO_CANCELADOS = "totalCreditosDinheiroCancelados";
	private final String VARIAVEL_TOTALCREDITOS_DEPOSITO_CANCELADOS = "totalCreditosDepositoCancelados";
	private final String VARIAVEL_TOTALCREDITOS_TRANSFERENCIA_CANCELADOS = "totalCreditosTransferenciaCancelados";

	/**
	 * Promissória variables are fed from the tallies under letter S.
	 */
	private final String VARIAVEL_QTDEDEBITOS_PROMISSORIA = "quantidadeDebitosPromissoria";
	private final String VARIAVEL_QTDECREDITOS_PROMISSORIA = "quantidadeCreditosPromissoria";
	private final String VARIAVEL_TOTALDEBITOS_PROMISSORIA = "totalDebitosPromissoria";
	private final String VARIAVEL_TOTALCREDITOS_PROMISSORIA = "totalCreditosPromissoria";
	private final String VARIAVEL_QTDEDEBITOS_PROMISSORIA_CANCELADOS = "quantidadeDebitosPromissoriaCancelados";
	private final String VARIAVEL_QTDECREDITOS_PROMISSORIA_CANCELADOS = "quantidadeCreditosPromissoriaCancelados";
	private final String VARIAVEL_TOTALDEBITOS_PROMISSORIA_CANCELADOS = "totalDebitosPromissoriaCancelados";
	private final String VARIAVEL_TOTALCREDITOS_PROMISSORIA_CANCELADOS = "totalCreditosPromissoriaCancelados";
	
	/**
	 * Débito automático variables are fed from the tallies under letter U.
	 */
	private final String VARIAVEL_QTDEDEBITOS_DEBITO_AUTOMATICO = "quantidadeDebitosDebAutomatico";
	private final String VARIAVEL_QTDECREDITOS_DEBITO_AUTOMATICO = "quantidadeCreditosDebAutomatico";
	private final String VARIAVEL_TOTALDEBITOS_DEBITO_AUTOMATICO = "totalDebitosDebAutomatico";
	private final String VARIAVEL_TOTALCREDITOS_DEBITO_AUTOMATICO = "totalCreditosDebAutomatico";
	private final String VARIAVEL_QTDEDEBITOS_DEBITO_AUTOMATICO_CANCELADOS = "quantidadeDebitosDebAutomaticoCancelados";
	private final String VARIAVEL_QTDECREDITOS_DEBITO_AUTOMATICO_CANCELADOS = "quantidadeCreditosDebAutomaticoCancelados";
	private final String VARIAVEL_TOTALDEBITOS_DEBITO_AUTOMATICO_CANCELADOS= "totalDebitosDebAutomaticoCancelados";
	private final String VARIAVEL_TOTALCREDITOS_DEBITO_AUTOMATICO_CANCELADOS = "totalCreditosDebAutomaticoCancelados";

	/**
	 * Boleto variables are fed from the tallies under letter B.
	 */
	private final String VARIAVEL_QTDEDEBITOS_BOLETO = "quantidadeDebitosBoleto";
	private final String VARIAVEL_QTDECREDITOS_BOLETO = "quantidadeCreditosBoleto";
	private final String VARIAVEL_TOTALDEBITOS_BOLETO = "totalDebitosBoleto";
	private final String VARIAVEL_TOTALCREDITOS_BOLETO = "totalCreditosBoleto";
	private final String VARIAVEL_QTDEDEBITOS_BOLETO_CANCELADOS = "quantidadeDebitosBoletoCancelados";
	private final String VARIAVEL_QTDECREDITOS_BOLETO_CANCELADOS = "quantidadeCreditosBoletoCancelados";
	private final String VARIAVEL_TOTALDEBITOS_BOLETO_CANCELADOS= "totalDebitosBoletoCancelados";
	private final String VARIAVEL_TOTALCREDITOS_BOLETO_CANCELADOS = "totalCreditosBoletoCancelados";

	/**
	 * Pix variables are fed from the tallies under letter Y, for both credits and debits.
	 */
	private final String VARIAVEL_QTDECREDITOS_PIX = "quantidadeCreditosPix";
	private final String VARIAVEL_QTDECREDITOS_PIX_CANCELADOS = "quantidadeCreditosPixCancelados";
	private final String VARIAVEL_TOTALCREDITOS_PIX = "totalCreditosPix";
	private final String VARIAVEL_TOTALCREDITOS_PIX_CANCELADOS = "totalCreditosPixCancelados";

	private final String VARIAVEL_QTDEDEBITOS_PIX = "quantidadeDebitosPix";
	private final String VARIAVEL_QTDEDEBITOS_PIX_CANCELADOS = "quantidadeDebitosPixCancelados";
	private final String VARIAVEL_TOTALDEBITOS_PIX = "totalDebitosPix";
	private final String VARIAVEL_TOTALDEBITOS_PIX_CANCELADOS = "totalDebitosPixCancelados";

	/**
	 * Online credit variables are fed from the credit tallies under letter N; the debit side of N
	 * uses the ONLINE names declared earlier.
	 */
	private final String VARIAVEL_QTDE_CREDITOS_ONLINE = "quantidadeCreditosOnline";
	private final String VARIAVEL_QTDE_CREDITOS_ONLINE_CANCELADOS = "quantidadeOnlineCancelados";
	private final String VARIAVEL_TOTAL_CREDITOS_ONLINE = "totalCreditosOnline";
	private final String VARIAVEL_TOTAL_CREDITOS_ONLINE_CANCELADOS = "totalCreditosOnlineCancelados";

	/**
	 * Count and sum per payment letter for credit and debit launches. Only letters seeded by the
	 * constructor are ever counted, because gerarRelatorio increments a key only when containsKey
	 * finds it.
	 */
	private static Map<String, Integer> contadoresTipoCredito = new HashMap<String, Integer>();
	private static Map<String, Integer> contadoresTipoDebito = new HashMap<String, Integer>();
	private static Map<String, Double> totaisTipoCredito = new HashMap<String, Double>();
	private static Map<String, Double> totaisTipoDebito = new HashMap<String, Double>();

	/**
	 * Same tallies restricted to cancelled launches. A cancelled row is added both here and to the
	 * maps above, so the overall figures include cancelled values.
	 */
	private static Map<String, Integer> contadoresTipoCreditoCancelados = new HashMap<String, Integer>();
	private static Map<String, Integer> contadoresTipoDebitoCancelados = new HashMap<String, Integer>();
	private static Map<String, Double> totaisTipoCreditoCancelados = new HashMap<String, Double>();
	private static Map<String, Double> totaisTipoDebitoCancelados = new HashMap<String, Double>();

	/**
	 * Grid columns in order. Every name is read from the result set by column label, so each must
	 * be an alias the query returns; reading a name the query lacks fails and ends in the catch of
	 * gerarRelatorio.
	 */
	protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[] {
			"codigoLancamento", "dataHoraLancamento", "dataLancamento",
			"tipoLancamento", "valorLancamento",  "bancoLancamento", "agenciaLancamento",
			"documentoLancamento", "observacaoLancamento", "tipoDocumentoLancamento", "tipoPagamentoLancamento", "numeroChequeLancamento", "validadeCartaoLancamento",
			"cartaoCreditoLancamento", "contaLancamento", "dataConciliacaoLancamento", "dataVencimentoLancamento", "indiceTipoLancamento",
			"numeroCartaoLancamento", "canceladoLancamento", "usuarioCancelamentoLancamento", "dataCancelamentoLancamento", "nomeUsuarioCancelamentoLancamento",
			"codigoMotivoCancelamento", "descricaoMotivoCancelamento", "descricaoCancelamentoLancamento", "codigoHistoricoPadrao", "descricaoHistoricoPadrao",
			"codigoEstacaoLancamento", "descricaoEstacaoLancamento", "codigoReduzidoConta", "contaConta", "titularConta", "codigoUsuarioLancamento", "nomeUsuarioLancamento",
			"codigoRequisicao", "dataRequisicao", "dataFaturaRequisicao", "urgenteRequisicao", "dataEntregaRequisicao", "notaCaixaRequisicao", "observacaoRequisicao",
			"totalPagoRequisicao", "totalRequisicao", "horaEntregaRequisicao", "horaFaturaRequisicao", "horaRequisicao", "matriculaRequisicao",
			"avisarPacienteRequisicao", "titularRequisicao", "valorAcrescimoRequisicao", "percentualAcrescimoRequisicao",
			"valorDescontoRequisicao", "percentualDescontoRequisicao", "dataAberturaRequisicao",
			"validadeGuiaRequisicao", "guiaRequisicao", "tipoUltimoPagamentoRequisicao",
			"codigoPaciente", "nomePaciente", "dataNascimentoPaciente", "vipPaciente", "observacaoPaciente", "matriculaConvenioPaciente",									
			"titularConvenioPaciente", "rgPaciente", "cpfPaciente", "dataHoraCadastroPaciente", "faxPaciente", "celularPaciente", "foneComercialPaciente", "fonePaciente", "cepPaciente",
			"complementoPaciente", "enderecoPaciente", "numeroEnderecoPaciente", "tipoLogradouroPaciente", "emailPaciente", "anomesIdadePaciente", "idadePaciente",
			"foneContatoPaciente", "contatoPaciente", "maePaciente", "paiPaciente", "codigoCidadePaciente", "descricaoCidadePaciente", "estadoCidadePaciente", "codigoBairroPaciente", "descricaoBairroPaciente",
			"codigoUsuarioRequisicao", "nomeUsuarioRequisicao", "codigoUsuarioAberturaRequisicao", "nomeUsuarioAberturaRequisicao", "codigoDestino", "descricaoDestino", "codigoColeta", "descricaoColeta",
			"codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio", "cnpjConvenio", "observacaoConvenio", "tipoPagamentoConvenio", "percentualBalcaoConvenio", "cobrarExameBalcaoConvenio", "inscricaoEstadualConvenio",
			"faxConvenio", "foneConvenio", "valorFilmeConvenio", "valorCHConvenio", "inscricaoMunicipalConvenio", "percentualAcrescimoConvenio", "percentualBonusConvenio",
			"obrigaValidadeGuiaConvenio", "obrigaGuiaConvenio", "diasValidadeGuia", "cobrarMateriaisConvenio",
			"conselhoMedico", "crmMedico", "ufMedico", "nomeMedico", "abreviaturaMedico", "comissaoMedico",
			"descricaoHistoricoUsuario", "codigoFilialDestinoOrigem", "totalTaxaRequisicao",
			"nomeFuncionarioDescontoFolhaLancamento", "setorFuncionarioDescontoFolhaLancamento", "nomeFuncionarioAutorizacaoDescontoFolhaLancamento",
			"numeroNotaFiscal", "nomeSocialPaciente", "tipoTransferencia", "pix"});

	/**
	 * Result of an access check for this form. When true, the excluded-convênio filter is neither
	 * added nor restored from saved parameters.
	 */
	private boolean isOcultarFiltroConvenio = Acesso.getAcesso(Long.parseLong("0840102302"));

	/**
	 * Builds the filter form, registers the report variable names, seeds the static tallies and
	 * finally restores the user's last filters. The restore comes last because it needs the filter
	 * widgets to exist already.
	 */
	public RelatorioCaixa() {
		montaBarraDescricao("Relatório de caixa", "Listagem dos lançamentos em caixa realizados no período", "relatorios/rel_finan_caixa.jpg");
		adicionaRelatorioListener(this);
		// When the user may not choose branches, the branch filter is left out, and
		// imprimirPressionado passes that same flag as acessoFilial so the query uses only the
		// default branch.
		if (!RelatorioCaixa.naoPermiteFiltrarFilial()) {
			adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1,
				new String[] { "fil_codigo", "fil_descricao" },
				new String[] { "Código", "Descrição" }, new int[] { 70, 0 });
		}
		adicionaItemFiltro(FILTRO_ESTACAO, "Estação", "estacoes", "", 1,
				new String[] {"est_codigo", "est_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0});
		adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ", 1,
				new String[] {"usr_codigo", "usr_nome"}, new String[] {"Código", "Nome"}, new int[] {70, 0});
		// The account list shows only accounts of the default branch with cco_tipo 'X', the same
		// type the query demands in its final condition.
		adicionaItemFiltro(FILTRO_CONTA, "Conta caixa", "contacorrente",
				"fil_codigo = " + Variaveis.filialPadrao + " and cco_tipo = '" + "X" + "'", 2,
				new String[] {"cco_reduzido", "cco_conta", "bac_codigo", "age_codigo", "cco_inativa"}, new String[] {"Código", "Conta", "Banco", "Agência", "Inativa"}, new int[] {60, 0, 50, 60, 55});
		if (!isOcultarFiltroConvenio) {
			adicionaItemFiltro(FILTRO_CONVENO, "Convênio excluído", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, 
				new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Convênio"}, new int[] {70, 0});
		}
		adicionaFiltroCombo(FILTRO_PAGAMENTO, "Pagamento:", itensPagamento, 0);
		adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
		adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
		adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
		adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora inicial:");
		adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora final:");
		adicionaFiltroCheck(FILTRO_CAUCAO, "Ocultar caução", false);
		adicionaFiltroCheck(FILTRO_OCULTAR_CANCELADOS, "Ocultar cancelados", false);
		adicionaFiltroCheck(FILTRO_IGNORAR_ESTACAO, "Não agrupar por estação", false);
		adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de Hora", false);
		adicionaFiltroCheck(FILTRO_IGNORAR_TIPO_LANCAMENTO_ORDENAR, "Ignorar tipo ao ordenar", false);

		// Declares every variable the report layout may reference; the values arrive later through
		// the map built in gerarRelatorio.
		adicionaNomeVariavel(VARIAVEL_QTDELANCAMENTOS);
		adicionaNomeVariavel(VARIAVEL_QTDECANCELAMENTOS);
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS);
		adicionaNomeVariavel(VARIAVEL_QTDECREDITOS);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS);
		adicionaNomeVariavel(VARIAVEL_TOTALCREDITOS);
		adicionaNomeVariavel(VARIAVEL_TOTALCREDITOSCANCELADOS);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOSCANCELADOS);
		adicionaNomeVariavel(VARIAVEL_QTDECREDITOSCANCELADOS);
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOSCANCELADOS);

		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_CHEQUE);
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_CARTAO_DEBITO);
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_CARTAO_CREDITO);
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_PREDATADO);
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_CAUCAO);
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_DINHEIRO);
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_DEPOSITO);
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_ONLINE);
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_FOLHA);
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_TRANSFERENCIA);

		adicionaNomeVariavel(VARIAVEL_QTDECREDITOS_CHEQUE);
		adicionaNomeVariavel(VARIAVEL_QTDECREDITOS_CARTAO_DEBITO);
		adicionaNomeVariavel(VARIAVEL_QTDECREDITOS_CARTAO_CREDITO);
		adicionaNomeVariavel(VARIAVEL_QTDECREDITOS_PREDATADO);
		adicionaNomeVariavel(VARIAVEL_QTDECREDITOS_CAUCAO);
		adicionaNomeVariavel(VARIAVEL_QTDECREDITOS_DINHEIRO);
		adicionaNomeVariavel(VARIAVEL_QTDECREDITOS_DEPOSITO);
		adicionaNomeVariavel(VARIAVEL_QTDECREDITOS_TRANSFERENCIA);

		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_CHEQUE);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_CARTAO_DEBITO);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_CARTAO_CREDITO);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_PREDATADO);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_CAUCAO);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_DINHEIRO);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_DEPOSITO);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_ONLINE);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_FOLHA);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_TRANSFERENCIA);

		adicionaNomeVariavel(VARIAVEL_TOTALCREDITOS_CHEQUE);
		adicionaNomeVariavel(VARIAVEL_TOTALCREDITOS_CARTAO_DEBITO);
		adicionaNomeVariavel(VARIAVEL_TOTALCREDITOS_CARTAO_CREDITO);
		adicionaNomeVariavel(VARIAVEL_TOTALCREDITOS_PREDATADO);
		adicionaNomeVariavel(VARIAVEL_TOTALCREDITOS_CAUCAO);
		adicionaNomeVariavel(VARIAVEL_TOTALCREDITOS_DINHEIRO);
		adicionaNomeVariavel(VARIAVEL_TOTALCREDITOS_DEPOSITO);
		adicionaNomeVariavel(VARIAVEL_TOTALCREDITOS_TRANSFERENCIA);

		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_CHEQUE_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_CARTAO_DEBITO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_CARTAO_CREDITO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_PREDATADO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_CAUCAO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_DINHEIRO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_DEPOSITO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_ONLINE_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_FOLHA_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_TRANSFERENCIA_CANCELADOS);		

		adicionaNomeVariavel(VARIAVEL_QTDECREDITOS_CHEQUE_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_QTDECREDITOS_CARTAO_DEBITO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_QTDECREDITOS_CARTAO_CREDITO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_QTDECREDITOS_PREDATADO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_QTDECREDITOS_CAUCAO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_QTDECREDITOS_DINHEIRO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_QTDECREDITOS_DEPOSITO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_QTDECREDITOS_TRANSFERENCIA_CANCELADOS);

		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_CHEQUE_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_CARTAO_DEBITO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_CARTAO_CREDITO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_PREDATADO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_CAUCAO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_DINHEIRO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_DEPOSITO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_ONLINE_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_FOLHA_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_TRANSFERENCIA_CANCELADOS);

		adicionaNomeVariavel(VARIAVEL_TOTALCREDITOS_CHEQUE_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_TOTALCREDITOS_CARTAO_DEBITO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_TOTALCREDITOS_CARTAO_CREDITO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_TOTALCREDITOS_PREDATADO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_TOTALCREDITOS_CAUCAO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_TOTALCREDITOS_DINHEIRO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_TOTALCREDITOS_DEPOSITO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_TOTALCREDITOS_TRANSFERENCIA_CANCELADOS);
	
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_PROMISSORIA);
		adicionaNomeVariavel(VARIAVEL_QTDECREDITOS_PROMISSORIA);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_PROMISSORIA);
		adicionaNomeVariavel(VARIAVEL_TOTALCREDITOS_PROMISSORIA);
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_PROMISSORIA_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_QTDECREDITOS_PROMISSORIA_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_PROMISSORIA_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_TOTALCREDITOS_PROMISSORIA_CANCELADOS);
		
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_DEBITO_AUTOMATICO);
		adicionaNomeVariavel(VARIAVEL_QTDECREDITOS_DEBITO_AUTOMATICO);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_DEBITO_AUTOMATICO);
		adicionaNomeVariavel(VARIAVEL_TOTALCREDITOS_DEBITO_AUTOMATICO);
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_DEBITO_AUTOMATICO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_QTDECREDITOS_DEBITO_AUTOMATICO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_DEBITO_AUTOMATICO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_TOTALCREDITOS_DEBITO_AUTOMATICO_CANCELADOS);
		
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_BOLETO);
		adicionaNomeVariavel(VARIAVEL_QTDECREDITOS_BOLETO);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_BOLETO);
		adicionaNomeVariavel(VARIAVEL_TOTALCREDITOS_BOLETO);
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_BOLETO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_QTDECREDITOS_BOLETO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_BOLETO_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_TOTALCREDITOS_BOLETO_CANCELADOS);
		
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_PIX);
		adicionaNomeVariavel(VARIAVEL_QTDECREDITOS_PIX);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_PIX);
		adicionaNomeVariavel(VARIAVEL_TOTALCREDITOS_PIX);
		adicionaNomeVariavel(VARIAVEL_QTDEDEBITOS_PIX_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_QTDECREDITOS_PIX_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_TOTALDEBITOS_PIX_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_TOTALCREDITOS_PIX_CANCELADOS);

		adicionaNomeVariavel(VARIAVEL_QTDE_CREDITOS_ONLINE);
		adicionaNomeVariavel(VARIAVEL_QTDE_CREDITOS_ONLINE_CANCELADOS);
		adicionaNomeVariavel(VARIAVEL_TOTAL_CREDITOS_ONLINE);
		adicionaNomeVariavel(VARIAVEL_TOTAL_CREDITOS_ONLINE_CANCELADOS);
		
		// Seeds all 15 letters with zero in each tally map. This is needed because gerarRelatorio
		// only updates keys already present and later reads them with get, adding for example O
		// and C; a missing key would return null and fail when unboxed.
		contadoresTipoDebito.put("H", 0);
		contadoresTipoDebito.put("I", 0);
		contadoresTipoDebito.put("O", 0);
		contadoresTipoDebito.put("C", 0);
		contadoresTipoDebito.put("P", 0);
		contadoresTipoDebito.put("A", 0);
		contadoresTipoDebito.put("D", 0);
		contadoresTipoDebito.put("E", 0);
		contadoresTipoDebito.put("U", 0);
		contadoresTipoDebito.put("N", 0);
		contadoresTipoDebito.put("F", 0);
		contadoresTipoDebito.put("S", 0);
		contadoresTipoDebito.put("B", 0);
		contadoresTipoDebito.put("W", 0);
		contadoresTipoDebito.put("Y", 0);

		contadoresTipoCredito.put("H", 0);
		contadoresTipoCredito.put("I", 0);
		contadoresTipoCredito.put("O", 0);
		contadoresTipoCredito.put("C", 0);
		contadoresTipoCredito.put("P", 0);
		contadoresTipoCredito.put("A", 0);
		contadoresTipoCredito.put("D", 0);
		contadoresTipoCredito.put("E", 0);
		contadoresTipoCredito.put("U", 0);
		contadoresTipoCredito.put("N", 0);
		contadoresTipoCredito.put("F", 0);
		contadoresTipoCredito.put("S", 0);
		contadoresTipoCredito.put("B", 0);
		contadoresTipoCredito.put("W", 0);
		contadoresTipoCredito.put("Y", 0);

		totaisTipoDebito.put("H", 0.0);
		totaisTipoDebito.put("I", 0.0);
		totaisTipoDebito.put("O", 0.0);
		totaisTipoDebito.put("C", 0.0);
		totaisTipoDebito.put("P", 0.0);
		totaisTipoDebito.put("A", 0.0);
		totaisTipoDebito.put("D", 0.0);
		totaisTipoDebito.put("E", 0.0);
		totaisTipoDebito.put("U", 0.0);
		totaisTipoDebito.put("N", 0.0);
		totaisTipoDebito.put("F", 0.0);
		totaisTipoDebito.put("S", 0.0);
		totaisTipoDebito.put("B", 0.0);
		totaisTipoDebito.put("W", 0.0);
		totaisTipoDebito.put("Y", 0.0);

		totaisTipoCredito.put("H", 0.0);
		totaisTipoCredito.put("I", 0.0);
		totaisTipoCredito.put("O", 0.0);
		totaisTipoCredito.put("C", 0.0);
		totaisTipoCredito.put("P", 0.0);
		totaisTipoCredito.put("A", 0.0);
		totaisTipoCredito.put("D", 0.0);
		totaisTipoCredito.put("E", 0.0);
		totaisTipoCredito.put("U", 0.0);
		totaisTipoCredito.put("N", 0.0);
		totaisTipoCredito.put("F", 0.0);
		totaisTipoCredito.put("S", 0.0);
		totaisTipoCredito.put("B", 0.0);
		totaisTipoCredito.put("W", 0.0);
		totaisTipoCredito.put("Y", 0.0);


		contadoresTipoDebitoCancelados.put("H", 0);
		contadoresTipoDebitoCancelados.put("I", 0);
		contadoresTipoDebitoCancelados.put("O", 0);
		contadoresTipoDebitoCancelados.put("C", 0);
		contadoresTipoDebitoCancelados.put("P", 0);
		contadoresTipoDebitoCancelados.put("A", 0);
		contadoresTipoDebitoCancelados.put("D", 0);
		contadoresTipoDebitoCancelados.put("E", 0);
		contadoresTipoDebitoCancelados.put("U", 0);
		contadoresTipoDebitoCancelados.put("N", 0);
		contadoresTipoDebitoCancelados.put("F", 0);
		contadoresTipoDebitoCancelados.put("S", 0);
		contadoresTipoDebitoCancelados.put("B", 0);
		contadoresTipoDebitoCancelados.put("W", 0);
		contadoresTipoDebitoCancelados.put("Y", 0);

		contadoresTipoCreditoCancelados.put("H", 0);
		contadoresTipoCreditoCancelados.put("I", 0);
		contadoresTipoCreditoCancelados.put("O", 0);
		contadoresTipoCreditoCancelados.put("C", 0);
		contadoresTipoCreditoCancelados.put("P", 0);
		contadoresTipoCreditoCancelados.put("A", 0);
		contadoresTipoCreditoCancelados.put("D", 0);
		contadoresTipoCreditoCancelados.put("E", 0);
		contadoresTipoCreditoCancelados.put("U", 0);
		contadoresTipoCreditoCancelados.put("N", 0);
		contadoresTipoCreditoCancelados.put("F", 0);
		contadoresTipoCreditoCancelados.put("S", 0);
		contadoresTipoCreditoCancelados.put("B", 0);
		contadoresTipoCreditoCancelados.put("W", 0);
		contadoresTipoCreditoCancelados.put("Y", 0);

		totaisTipoDebitoCancelados.put("H", 0.0);
		totaisTipoDebitoCancelados.put("I", 0.0);
		totaisTipoDebitoCancelados.put("O", 0.0);
		totaisTipoDebitoCancelados.put("C", 0.0);
		totaisTipoDebitoCancelados.put("P", 0.0);
		totaisTipoDebitoCancelados.put("A", 0.0);
		totaisTipoDebitoCancelados.put("D", 0.0);
		totaisTipoDebitoCancelados.put("E", 0.0);
		totaisTipoDebitoCancelados.put("U", 0.0);
		totaisTipoDebitoCancelados.put("N", 0.0);
		totaisTipoDebitoCancelados.put("F", 0.0);
		totaisTipoDebitoCancelados.put("S", 0.0);
		totaisTipoDebitoCancelados.put("B", 0.0);
		totaisTipoDebitoCancelados.put("W", 0.0);
		totaisTipoDebitoCancelados.put("Y", 0.0);

		totaisTipoCreditoCancelados.put("H", 0.0);
		totaisTipoCreditoCancelados.put("I", 0.0);
		totaisTipoCreditoCancelados.put("O", 0.0);
		totaisTipoCreditoCancelados.put("C", 0.0);
		totaisTipoCreditoCancelados.put("P", 0.0);
		totaisTipoCreditoCancelados.put("A", 0.0);
		totaisTipoCreditoCancelados.put("D", 0.0);
		totaisTipoCreditoCancelados.put("E", 0.0);
		totaisTipoCreditoCancelados.put("U", 0.0);
		totaisTipoCreditoCancelados.put("N", 0.0);
		totaisTipoCreditoCancelados.put("F", 0.0);
		totaisTipoCreditoCancelados.put("S", 0.0);
		totaisTipoCreditoCancelados.put("B", 0.0);
		totaisTipoCreditoCancelados.put("W", 0.0);
		totaisTipoCreditoCancelados.put("Y", 0.0);

		// Registers the module identifiers the base form uses for configuration and access; the
		// access identifier is also the rel_codigo of the stored layout.
		setModuloConfigurar(Long.parseLong("0840102301"));
		setModuloAcesso(getModuloAcesso());

		// Hands the grid column names to the base form's configurator, the same list used to build
		// each row.
		setCamposConfigurador(campos);
		
		// Reads the text saved by gerarRelatorio under PARAMETROS_CAIXA. Each value is fetched by
		// the same tag name gerarRelatorio writes, and an empty value leaves that widget at its
		// default.
		String parametros = ParametrosUsuarios.getValor(PARAMETROS_CAIXA);
		if (!Funcoes.textoVazio(parametros)) {
			String tmp = StringUtil.getValor(parametros, "filial");
			if (!Funcoes.textoVazio(tmp)) {
				// List filters were saved with spaces removed, so a saved "1,2" splits back into
				// the codes "1" and "2" for selection.
				setSelecionadosFiltro(FILTRO_FILIAL, 0, tmp.split(","));
			}
			tmp = StringUtil.getValor(parametros, "estacao");
			if (!Funcoes.textoVazio(tmp)) {
				setSelecionadosFiltro(FILTRO_ESTACAO, 0, tmp.split(","));
			}
			tmp = StringUtil.getValor(parametros, "usuario");
			if (!Funcoes.textoVazio(tmp)) {
				setSelecionadosFiltro(FILTRO_USUARIO, 0, tmp.split(","));
			}
			tmp = StringUtil.getValor(parametros, "conta");
			if (!Funcoes.textoVazio(tmp)) {
				setSelecionadosFiltro(FILTRO_CONTA, 0, tmp.split(","));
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
			tmp = StringUtil.getValor(parametros, "pagamento");
			if (!Funcoes.textoVazio(tmp)) {
				setFiltroCombo(FILTRO_PAGAMENTO, tmp);
			}
			tmp = StringUtil.getValor(parametros, "caucao");
			if (!Funcoes.textoVazio(tmp)) {
				// Check boxes are restored from the saved text; any value other than "true",
				// ignoring case, clears the box.
				setFiltroCheck(FILTRO_CAUCAO,tmp.equalsIgnoreCase("true"));
			}
			tmp = StringUtil.getValor(parametros, "ordem");
			if (!Funcoes.textoVazio(tmp)) {
				setFiltroCombo(FILTRO_ORDEM, tmp);
			}
			// The convênio filter is restored only when it was added, which is the same condition
			// used earlier in the constructor.
			if (!isOcultarFiltroConvenio) {
				tmp = StringUtil.getValor(parametros, "convenio");
				if (!Funcoes.textoVazio(tmp)) {
					setSelecionadosFiltro(FILTRO_CONVENO, 0, tmp.split(","));
				}				
			}
			tmp = StringUtil.getValor(parametros, "ocultarcancelados");
			if (!Funcoes.textoVazio(tmp)) {
				setFiltroCheck(FILTRO_OCULTAR_CANCELADOS, tmp.equalsIgnoreCase("true"));
			}
			tmp = StringUtil.getValor(parametros, "ignorarestacao");
			if (!Funcoes.textoVazio(tmp)) {
				setFiltroCheck(FILTRO_IGNORAR_ESTACAO, tmp.equalsIgnoreCase("true"));
			}
			tmp = StringUtil.getValor(parametros, "ignorartipolancamentoordenar");
			if (!Funcoes.textoVazio(tmp)) {
				setFiltroCheck(FILTRO_IGNORAR_TIPO_LANCAMENTO_ORDENAR, tmp.equalsIgnoreCase("true"));
			}
		}
	}

	/**
	 * Validates the hour-interval inputs, asks for confirmation when data will be left out, and
	 * then runs gerarRelatorio with the form's filters on a statement it closes afterwards. Every
	 * early return re-enables the print button.
	 */
	@Override
	public void imprimirPressionado() {
		boolean intervaloHora = getFiltroCheck(FILTRO_INTERVALO_HORA);
		String filtroDataInicial = getFiltroData(FILTRO_DATA_INICIAL);
		String filtroHoraInicial = getFiltroHora(FILTRO_HORA_INICIAL);
		String filtroDataFinal = getFiltroData(FILTRO_DATA_FINAL);
		String filtroHoraFinal = getFiltroHora(FILTRO_HORA_FINAL);

		// In interval mode each end needs both a date and an hour, or neither. A start date with
		// no start hour, for example, stops here with a warning, since getSqlRelatorio uses an end
		// only when both parts are valid.
		if (intervaloHora) {
			if (!filtroDataInicial.isEmpty() && filtroHoraInicial.isEmpty()) {
				Funcoes.mensagem(this, "O filtro de HORA INICIAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				return;
			}
			if (filtroDataInicial.isEmpty() && !filtroHoraInicial.isEmpty()) {
				Funcoes.mensagem(this, "O filtro de DATA INICIAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				return;
			}
			if (!filtroDataFinal.isEmpty() && filtroHoraFinal.isEmpty()) {
				Funcoes.mensagem(this, "O filtro de HORA FINAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				return;
			}
			if (filtroDataFinal.isEmpty() && !filtroHoraFinal.isEmpty()) {
				Funcoes.mensagem(this, "O filtro de DATA FINAL deve ser preenchido.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				return;
			}
		}
		// The wait cursor is set only after validation. Each return below restores the default
		// cursor before leaving.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
		String[] estacao = getSelecionadosFiltro(FILTRO_ESTACAO, 0);
		String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
		String[] conta = getSelecionadosFiltro(FILTRO_CONTA, 0);
		String[] conveniosExcluidos = getSelecionadosFiltro(FILTRO_CONVENO, 0);
		String tipoPagamento = getFiltroCombo(FILTRO_PAGAMENTO).toString();
		boolean filtroCheckCaucao = getFiltroCheck(FILTRO_CAUCAO);
		boolean filtroCheckOcultarCancelados = getFiltroCheck(FILTRO_OCULTAR_CANCELADOS);		
		String filtroComboOrdem = getFiltroCombo(FILTRO_ORDEM).toString();
		boolean filtroCheckIgnorarTipoLancOrdenar = getFiltroCheck(FILTRO_IGNORAR_TIPO_LANCAMENTO_ORDENAR);
		boolean filtroCheckIgnorarEstacao = getFiltroCheck(FILTRO_IGNORAR_ESTACAO);

		// Joins the excluded convênio codes with ", " for the confirmation message, so codes 3 and
		// 7 show as "3, 7".
		if (conveniosExcluidos != null && conveniosExcluidos.length > 0) {
			StringBuilder b = new StringBuilder();
			for (String s : conveniosExcluidos) {
				if (b.length() > 0) {
					b.append(", ");
				}
				b.append(s);
			}
			// The user must confirm that the excluded convênios are left out. NO_OPTION cancels
			// the run and restores the cursor and the button.
			if (Funcoes.mensagem(this, "Os seguintes convênios não terão seus lançamentos demonstrados, podendo gerar uma informação inexata:" + b.toString() + "\nConfirma a geração do relatório?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
				setCursor(Cursor.getDefaultCursor());
				habilitaBotaoImprimir(true);
				return;
			}
		}

		// Same confirmation for hidden cancelled launches; NO_OPTION cancels the run.
		if (filtroCheckOcultarCancelados && Funcoes.mensagem(this, "Os lançamentos cancelados não serão demonstrados, podendo gerar uma informação inexata.\nConfirma a geração do relatório?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
			setCursor(Cursor.getDefaultCursor());
			habilitaBotaoImprimir(true);
			return;
		}
		// The statement comes from the shared connection. gerarRelatorio uses it for the layout
		// lookup and borrows its connection to prepare the main query, then the statement is
		// closed here.
		Statement st = Conexao.getStatement();
		// Passes false for isColetaWeb, so gerarRelatorio previews in this form and returns null.
		// The access flag becomes acessoFilial, and the decimal places and rounding come from the
		// general parameters.
		gerarRelatorio(false, RelatorioCaixa.naoPermiteFiltrarFilial(), st, intervaloHora, filtroDataInicial, filtroHoraInicial, filtroDataFinal, filtroHoraFinal, Variaveis.filialPadrao, filiais, estacao, usuario, conta, conveniosExcluidos, tipoPagamento, filtroCheckCaucao, filtroCheckOcultarCancelados, filtroComboOrdem, filtroCheckIgnorarTipoLancOrdenar, filtroCheckIgnorarEstacao, ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame());
		Conexao.fecharStatement(st);
		setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Shared by the form and the web path (isColetaWeb). It resets the tallies, runs the query,
	 * fills a grid model while counting, and looks up the layout by getModuloAcesso. The web path
	 * returns a result carrying the PDF and the filter XML. The form path saves the filters for
	 * the user, previews the report and returns null. With no rows, the web path gets an empty
	 * result and the form shows a warning. Any exception is reported through ErrorLogger and also
	 * yields null.
	 */
	public RetornoRelatorioCaixa gerarRelatorio(boolean isColetaWeb, boolean acessoFilial, Statement st, boolean intervaloHora, String filtroDataInicial, String filtroHoraInicial, String filtroDataFinal, String filtroHoraFinal, String filial, String[] filiais, String[] estacao, String[] usuario, String[] conta, String[] conveniosExcluidos, String tipoPagamento, boolean filtroCheckCaucao, boolean filtroCheckOcultarCancelados, String filtroComboOrdem, boolean filtroCheckIgnorarTipoLancOrdenar, boolean filtroCheckIgnorarEstacao, int casasPrecoExame, RoundingMode round) {
		try {
			// The tally maps are static and keep values from earlier runs, so every key is zeroed
			// first. Only values of existing keys change here, which is not a structural change,
			// so iterating keySet while calling put does not throw.
			for (String s : contadoresTipoDebito.keySet()) {
				if (contadoresTipoDebito.containsKey(s) )
					contadoresTipoDebito.put(s, 0);
			}

			for (String s : contadoresTipoCredito.keySet()) {
				if (contadoresTipoCredito.containsKey(s))
					contadoresTipoCredito.put(s, 0);
			}

			for (String s : totaisTipoDebito.keySet()) {
				if (totaisTipoDebito.containsKey(s))
					totaisTipoDebito.put(s, 0.0);
			}

			for (String s : totaisTipoCredito.keySet()) {
				if (totaisTipoCredito.containsKey(s))
					totaisTipoCredito.put(s, 0.0);
			}

			for (String s : contadoresTipoDebitoCancelados.keySet()) {
				if (contadoresTipoDebitoCancelados.containsKey(s)) {
					contadoresTipoDebitoCancelados.put(s, 0);
				}
			}
			for (String s : contadoresTipoCreditoCancelados.keySet()) {
				if (contadoresTipoCreditoCancelados.containsKey(s)) {
					contadoresTipoCreditoCancelados.put(s, 0);
				}	
			}							
			for (String s : totaisTipoDebitoCancelados.keySet()) {
				if (totaisTipoDebitoCancelados.containsKey(s)){
					totaisTipoDebitoCancelados.put(s, 0.0);
				}	
			}
			for (String s : totaisTipoCreditoCancelados.keySet()) {
				if (totaisTipoCreditoCancelados.containsKey(s)) {
					totaisTipoCreditoCancelados.put(s, 0.0);
				}
			}
			
			// The placeholders in this SQL are bound next by preencherParametros, which walks the
			// filter arrays in the same order.
			String queryRelatorio = getSqlRelatorio(acessoFilial, filial, filiais, estacao, usuario, conta, conveniosExcluidos, intervaloHora, filtroDataInicial, filtroHoraInicial, filtroDataFinal, filtroHoraFinal, tipoPagamento, filtroCheckCaucao, filtroCheckOcultarCancelados, filtroComboOrdem, filtroCheckIgnorarTipoLancOrdenar, filtroCheckIgnorarEstacao);
			
			int qtdeCreditos = 0, qtdeDebitos = 0, qtdeCanceladosCreditos = 0, qtdeCanceladosDebitos = 0;
			double totalCreditos = 0.0, totalDebitos = 0.0, totalCanceladosCreditos = 0.0, totalCanceladosDebitos = 0.0;
									
			// The main query is prepared on the connection behind the passed statement, so the
			// values of branch, station, user, account and convênio filters are bound instead of
			// written into the text.
			PreparedStatement ps = st.getConnection().prepareStatement(queryRelatorio);
			preencherParametros(ps, acessoFilial, filial, filiais, estacao, usuario, conta, conveniosExcluidos);
			ResultSet rs = ps.executeQuery();
			// The first next() tells whether any row exists, and the do-while then processes that
			// row before advancing, so it is not skipped.
			if (rs.next()) {
				ModeloGridTable modelo = new ModeloGridTable(campos);
				do {
					// Builds one grid row in the order of campos, turning coded columns into
					// descriptions through Tipos and copying every other column as returned.
					Object[] o = new Object[campos.length];
					for (int i = 0; i < campos.length; i++) {
						if (campos[i].equalsIgnoreCase("tipoLogradouroPaciente")) {
							o[i] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
						} else if (campos[i].equals("tipoLancamento")) {
							o[i] = Tipos.tipoLancamentoCaixa(rs.getString(campos[i]));
						} else if (campos[i].equals("indiceTipoLancamento")) {
							// Gives each row a sign index: -1 for a debit (type D, ignoring case)
							// and 1 for anything else, which the layout can use in calculations.
							o[i] = rs.getString("tipoLancamento").equalsIgnoreCase("D")? -1 : 1;
						} else if (campos[i].equals("valorLancamento")) {
							// The grid stores debits as negative values: a debit of 50.00 becomes
							// -50.00 and a credit of 50.00 stays 50.00. The totals below read the
							// raw column, so they stay positive for both sides.
							o[i] = rs.getDouble(campos[i])*(rs.getString("tipoLancamento").equalsIgnoreCase("D")? -1 : 1);
						} else if (campos[i].equals("valorTotalLancamento")) {
							o[i] = rs.getDouble(campos[i])*(rs.getString("tipoLancamento").equalsIgnoreCase("D")? -1 : 1);
						} else if (campos[i].equals("tipoDocumentoLancamento")) {
							o[i] = Tipos.tipoDocumento(rs.getString(campos[i]));
						} else if (campos[i].equals("tipoUltimoPagamentoRequisicao") || campos[i].equals("tipoPagamentoLancamento")) {
							o[i] = Tipos.tipoPagamento(rs.getString(campos[i]));
						} else { //genéricos
							o[i] = rs.getObject(campos[i]);
						} 
					}
					
					// The row is added before tallying, so cancelled launches appear in the grid
					// unless the query already left them out.
					modelo.addLine(o);

					// Only type C counts as a credit; every other type, including lowercase c,
					// goes to the debit branch.
					if (rs.getString("tipoLancamento").equals("C")) {
						qtdeCreditos += 1;
						totalCreditos += rs.getDouble("valorLancamento");
						
						// The payment letter is the raw column, not the description written into
						// the grid. A null or unseeded letter is not a key, so such a row still
						// counts in the overall totals but in no per-payment figure.
						String chave = rs.getString("tipoPagamentoLancamento");
						if  (contadoresTipoCredito.containsKey(chave)){
							contadoresTipoCredito.put(chave, contadoresTipoCredito.get(chave)+1);
						}
						if (totaisTipoCredito.containsKey(chave)){
							totaisTipoCredito.put(chave, totaisTipoCredito.get(chave) + rs.getDouble("valorLancamento"));
						} 
						// Cancelled credits are added to the cancelled tallies as well, so with
						// one normal credit of 30.00 and one cancelled credit of 20.00,
						// totalCreditos is 50.00 and totalCanceladosCreditos is 20.00.
						if (rs.getBoolean("canceladoLancamento")) {
							qtdeCanceladosCreditos += 1;
							totalCanceladosCreditos += rs.getDouble("valorLancamento");		
							if (contadoresTipoCreditoCancelados.containsKey(chave)){
								contadoresTipoCreditoCancelados.put(chave, contadoresTipoCreditoCancelados.get(chave)+1);
							}
							if (totaisTipoCreditoCancelados.containsKey(chave)){
								totaisTipoCreditoCancelados.put(chave, totaisTipoCreditoCancelados.get(chave)+rs.getDouble("valorLancamento"));
							}
						}
					}
					else {// lançamento de débito
						// Debits mirror the credit branch, using the positive raw value for totals
						// and tallies.
						qtdeDebitos += 1;
						totalDebitos += rs.getDouble("valorLancamento");
						
						String chave = rs.getString("tipoPagamentoLancamento");
						if (contadoresTipoDebito.containsKey(chave)){
							contadoresTipoDebito.put(chave, contadoresTipoDebito.get(chave) + 1);
						}
						
						if (totaisTipoDebito.containsKey(chave)){
							totaisTipoDebito.put(chave, totaisTipoDebito.get(chave) + rs.getDouble("valorLancamento"));
						}
						if (rs.getBoolean("canceladoLancamento")) {
							qtdeCanceladosDebitos += 1;
							totalCanceladosDebitos += rs.getDouble("valorLancamento");		
							if (contadoresTipoDebitoCancelados.containsKey(chave)){
								contadoresTipoDebitoCancelados.put(chave, contadoresTipoDebitoCancelados.get(chave)+1);
							}
							if (totaisTipoDebitoCancelados.containsKey(chave)){
								totaisTipoDebitoCancelados.put(chave, totaisTipoDebitoCancelados.get(chave)+rs.getDouble("valorLancamento"));
							}
						}
					}
				} while (rs.next());
				// The prepared statement is closed once all rows are read; rs is then reused for
				// the layout lookup.
				ps.close();
				
				// The layout XML is stored per report under the module code from getModuloAcesso.
				StringBuilder buf = new StringBuilder();
				buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
				buf.append(getModuloAcesso());
				rs = st.executeQuery(buf.toString());
				if (rs.next()) {
					// The web path keeps this generator, built with the given decimal places and
					// rounding. The form path replaces it with one bound to the local report
					// printer that previews inside panelCentro at half zoom.
					Gerador gerador = new Gerador(casasPrecoExame, round);
					if (!isColetaWeb) {
						gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
						gerador.setPai(panelCentro);
						gerador.setPreVisualizar(true);
						gerador.setZoomPreVisualizar(0.5f);
						// Closing the preview clears the panel and re-enables the print button,
						// because the button is not re-enabled when the report is shown
						// successfully.
						gerador.setAcaoFechar(() -> {
							panelCentro.removeAll();
							panelCentro.repaint();
							habilitaBotaoImprimir(true);
						});
					}
					// Variables given to the layout: the filter values for the header, then the
					// overall counts and sums. The launch count is credits plus debits, so 4
					// credits and 6 debits give 10.
					Map<String, Object> var = new HashMap<String, Object>();
					var.put("ordemRelatorio", filtroComboOrdem);
					var.put("filtroDataInicial", filtroDataInicial);
					var.put("filtroDataFinal", filtroDataFinal);
					var.put("filtroHoraInicial", filtroHoraInicial);
					var.put("filtroHoraFinal", filtroHoraFinal);
					var.put("filtroPagamento", tipoPagamento);
					var.put("filtroCaucao", filtroCheckCaucao);
					var.put("filtroIgnorarEstacao", filtroCheckIgnorarEstacao);
					var.put("filtroIntervaloHora", intervaloHora ? "Sim" : "Não");
					var.put("filtroIgnorarTipoLancamentoOrdenar", filtroCheckIgnorarTipoLancOrdenar ? "Sim" : "Não");
					var.put(VARIAVEL_QTDELANCAMENTOS, qtdeCreditos + qtdeDebitos );
					var.put(VARIAVEL_QTDECANCELAMENTOS, qtdeCanceladosCreditos + qtdeCanceladosDebitos );
					var.put(VARIAVEL_QTDECREDITOSCANCELADOS, qtdeCanceladosCreditos );
					var.put(VARIAVEL_QTDEDEBITOSCANCELADOS, qtdeCanceladosDebitos);
					var.put(VARIAVEL_QTDECREDITOS, qtdeCreditos );
					var.put(VARIAVEL_QTDEDEBITOS, qtdeDebitos );
					var.put(VARIAVEL_TOTALCREDITOS, totalCreditos);
					var.put(VARIAVEL_TOTALDEBITOS, totalDebitos);
					var.put(VARIAVEL_TOTALCREDITOSCANCELADOS, totalCanceladosCreditos);
					var.put(VARIAVEL_TOTALDEBITOSCANCELADOS, totalCanceladosDebitos);
					
					// Tagged text of the filters, saved per user later and returned to the web
					// caller. The constructor reads these tags back by the same names.
					StringBuilder p = new StringBuilder();
					p.append("<ordem>").append(filtroComboOrdem).append("</ordem>");
					p.append("<datainicial>").append(filtroDataInicial).append("</datainicial>");
					p.append("<datafinal>").append(filtroDataFinal).append("</datafinal>");
					p.append("<horainicial>").append(filtroHoraInicial).append("</horainicial>");
					p.append("<horafinal>").append(filtroHoraFinal).append("</horafinal>");
					p.append("<pagamento>").append(tipoPagamento).append("</pagamento>");
					p.append("<caucao>").append(filtroCheckCaucao).append("</caucao>");
					p.append("<ocultarcancelados>").append(filtroCheckOcultarCancelados).append("</ocultarcancelados>");
					p.append("<ignorarestacao>").append(filtroCheckIgnorarEstacao).append("</ignorarestacao>");
					p.append("<ignorartipolancamentoordenar>").append(filtroCheckIgnorarTipoLancOrdenar).append("</ignorartipolancamentoordenar>");
					p.append("<intervalohora>").append(intervaloHora).append("</intervalohora>");

					// Each per-payment variable takes one letter's tally, for example the H count
					// for cheque debits. The map letters must match the letters seeded in the
					// constructor, or get returns null.
					var.put(VARIAVEL_QTDEDEBITOS_CHEQUE, contadoresTipoDebito.get("H")); 
					var.put(VARIAVEL_QTDEDEBITOS_CARTAO_DEBITO,	contadoresTipoDebito.get("I"));
					// Two letters add into the cartão crédito figures: 2 debits under O and 3
					// under C give 5.
					var.put(VARIAVEL_QTDEDEBITOS_CARTAO_CREDITO, contadoresTipoDebito.get("O")+contadoresTipoDebito.get("C"));
					var.put(VARIAVEL_QTDEDEBITOS_PREDATADO, contadoresTipoDebito.get("P")); 
					var.put(VARIAVEL_QTDEDEBITOS_CAUCAO, contadoresTipoDebito.get("A")); 
					var.put(VARIAVEL_QTDEDEBITOS_DINHEIRO, contadoresTipoDebito.get("D")); 
					var.put(VARIAVEL_QTDEDEBITOS_DEPOSITO, contadoresTipoDebito.get("E"));
					var.put(VARIAVEL_QTDEDEBITOS_ONLINE, contadoresTipoDebito.get("N"));
		            var.put(VARIAVEL_QTDEDEBITOS_FOLHA, contadoresTipoDebito.get("F"));
		            var.put(VARIAVEL_QTDEDEBITOS_TRANSFERENCIA, contadoresTipoDebito.get("W"));

		            var.put(VARIAVEL_QTDECREDITOS_CHEQUE, contadoresTipoCredito.get("H")); 
		            var.put(VARIAVEL_QTDECREDITOS_CARTAO_DEBITO, contadoresTipoCredito.get("I")); 
					var.put(VARIAVEL_QTDECREDITOS_CARTAO_CREDITO, contadoresTipoCredito.get("O")+contadoresTipoCredito.get("C")); 
		            var.put(VARIAVEL_QTDECREDITOS_PREDATADO, contadoresTipoCredito.get("P")); 
		            var.put(VARIAVEL_QTDECREDITOS_CAUCAO, contadoresTipoCredito.get("A")); 
		            var.put(VARIAVEL_QTDECREDITOS_DINHEIRO, contadoresTipoCredito.get("D")); 
		            var.put(VARIAVEL_QTDECREDITOS_DEPOSITO, contadoresTipoCredito.get("E"));
		            var.put(VARIAVEL_QTDECREDITOS_TRANSFERENCIA, contadoresTipoCredito.get("W"));

		            var.put(VARIAVEL_TOTALDEBITOS_CHEQUE, totaisTipoDebito.get("H")); 
		            var.put(VARIAVEL_TOTALDEBITOS_CARTAO_DEBITO, totaisTipoDebito.get("I")); 
		            var.put(VARIAVEL_TOTALDEBITOS_CARTAO_CREDITO, totaisTipoDebito.get("O")+totaisTipoDebito.get("C")); 
		            var.put(VARIAVEL_TOTALDEBITOS_PREDATADO, totaisTipoDebito.get("P")); 
		            var.put(VARIAVEL_TOTALDEBITOS_CAUCAO, totaisTipoDebito.get("A")); 
		            var.put(VARIAVEL_TOTALDEBITOS_DINHEIRO, totaisTipoDebito.get("D")); 
		            var.put(VARIAVEL_TOTALDEBITOS_DEPOSITO, totaisTipoDebito.get("E"));
		            var.put(VARIAVEL_TOTALDEBITOS_ONLINE, totaisTipoDebito.get("N"));
		            var.put(VARIAVEL_TOTALDEBITOS_FOLHA, totaisTipoDebito.get("F"));
		            var.put(VARIAVEL_TOTALDEBITOS_TRANSFERENCIA, totaisTipoDebito.get("W"));

		            var.put(VARIAVEL_TOTALCREDITOS_CHEQUE, totaisTipoCredito.get("H")); 
		            var.put(VARIAVEL_TOTALCREDITOS_CARTAO_DEBITO, totaisTipoCredito.get("I")); 
		            var.put(VARIAVEL_TOTALCREDITOS_CARTAO_CREDITO, totaisTipoCredito.get("O")+totaisTipoCredito.get("C")); 
		            var.put(VARIAVEL_TOTALCREDITOS_PREDATADO, totaisTipoCredito.get("P")); 
		            var.put(VARIAVEL_TOTALCREDITOS_CAUCAO, totaisTipoCredito.get("A")); 
		            var.put(VARIAVEL_TOTALCREDITOS_DINHEIRO, totaisTipoCredito.get("D")); 
		            var.put(VARIAVEL_TOTALCREDITOS_DEPOSITO, totaisTipoCredito.get("E"));
		            var.put(VARIAVEL_TOTALCREDITOS_TRANSFERENCIA, totaisTipoCredito.get("W"));
		            
		            var.put(VARIAVEL_QTDEDEBITOS_CHEQUE_CANCELADOS, contadoresTipoDebitoCancelados.get("H"));
					var.put(VARIAVEL_QTDEDEBITOS_CARTAO_DEBITO_CANCELADOS, contadoresTipoDebitoCancelados.get("I"));
					var.put(VARIAVEL_QTDEDEBITOS_CARTAO_CREDITO_CANCELADOS, contadoresTipoDebitoCancelados.get("O")+contadoresTipoDebitoCancelados.get("C"));
					var.put(VARIAVEL_QTDEDEBITOS_PREDATADO_CANCELADOS, contadoresTipoDebitoCancelados.get("P"));
					var.put(VARIAVEL_QTDEDEBITOS_CAUCAO_CANCELADOS, contadoresTipoDebitoCancelados.get("A"));
					var.put(VARIAVEL_QTDEDEBITOS_DINHEIRO_CANCELADOS, contadoresTipoDebitoCancelados.get("D"));
					var.put(VARIAVEL_QTDEDEBITOS_DEPOSITO_CANCELADOS, contadoresTipoDebitoCancelados.get("E"));
					var.put(VARIAVEL_QTDEDEBITOS_TRANSFERENCIA_CANCELADOS, contadoresTipoDebitoCancelados.get("W"));
					var.put(VARIAVEL_QTDEDEBITOS_ONLINE_CANCELADOS, contadoresTipoDebitoCancelados.get("N"));
					var.put(VARIAVEL_QTDEDEBITOS_FOLHA_CANCELADOS, contadoresTipoDebitoCancelados.get("F"));

					var.put(VARIAVEL_QTDECREDITOS_CHEQUE_CANCELADOS, contadoresTipoCreditoCancelados.get("H")); 
					var.put(VARIAVEL_QTDECREDITOS_CARTAO_DEBITO_CANCELADOS, contadoresTipoCreditoCancelados.get("I")); 
					var.put(VARIAVEL_QTDECREDITOS_CARTAO_CREDITO_CANCELADOS, contadoresTipoCreditoCancelados.get("O")+contadoresTipoCreditoCancelados.get("C")); 
					var.put(VARIAVEL_QTDECREDITOS_PREDATADO_CANCELADOS, contadoresTipoCreditoCancelados.get("P")); 
					var.put(VARIAVEL_QTDECREDITOS_CAUCAO_CANCELADOS, contadoresTipoCreditoCancelados.get("A")); 
					var.put(VARIAVEL_QTDECREDITOS_DINHEIRO_CANCELADOS, contadoresTipoCreditoCancelados.get("D")); 
					var.put(VARIAVEL_QTDECREDITOS_DEPOSITO_CANCELADOS, contadoresTipoCreditoCancelados.get("E"));
					var.put(VARIAVEL_QTDECREDITOS_TRANSFERENCIA_CANCELADOS, contadoresTipoCreditoCancelados.get("W"));

					var.put(VARIAVEL_TOTALDEBITOS_CHEQUE_CANCELADOS, totaisTipoDebitoCancelados.get("H")); 
					var.put(VARIAVEL_TOTALDEBITOS_CARTAO_DEBITO_CANCELADOS, totaisTipoDebitoCancelados.get("I")); 
					var.put(VARIAVEL_TOTALDEBITOS_CARTAO_CREDITO_CANCELADOS, totaisTipoDebitoCancelados.get("O")+totaisTipoDebitoCancelados.get("C")); 
					var.put(VARIAVEL_TOTALDEBITOS_PREDATADO_CANCELADOS, totaisTipoDebitoCancelados.get("P")); 
					var.put(VARIAVEL_TOTALDEBITOS_CAUCAO_CANCELADOS, totaisTipoDebitoCancelados.get("A")); 
					var.put(VARIAVEL_TOTALDEBITOS_DINHEIRO_CANCELADOS, totaisTipoDebitoCancelados.get("D")); 
					var.put(VARIAVEL_TOTALDEBITOS_DEPOSITO_CANCELADOS, totaisTipoDebitoCancelados.get("E"));
					var.put(VARIAVEL_TOTALDEBITOS_ONLINE_CANCELADOS, totaisTipoDebitoCancelados.get("N"));
					var.put(VARIAVEL_TOTALDEBITOS_FOLHA_CANCELADOS, totaisTipoDebitoCancelados.get("F"));
					var.put(VARIAVEL_TOTALDEBITOS_TRANSFERENCIA_CANCELADOS, totaisTipoDebitoCancelados.get("W"));		            
					var.put(VARIAVEL_TOTALCREDITOS_CHEQUE_CANCELADOS, totaisTipoCreditoCancelados.get("H")); 
					var.put(VARIAVEL_TOTALCREDITOS_CARTAO_DEBITO_CANCELADOS, totaisTipoCreditoCancelados.get("I")); 
					var.put(VARIAVEL_TOTALCREDITOS_CARTAO_CREDITO_CANCELADOS, totaisTipoCreditoCancelados.get("O")+totaisTipoCreditoCancelados.get("C")); 
					var.put(VARIAVEL_TOTALCREDITOS_PREDATADO_CANCELADOS, totaisTipoCreditoCancelados.get("P")); 
					var.put(VARIAVEL_TOTALCREDITOS_CAUCAO_CANCELADOS, totaisTipoCreditoCancelados.get("A")); 
					var.put(VARIAVEL_TOTALCREDITOS_DINHEIRO_CANCELADOS, totaisTipoCreditoCancelados.get("D")); 
					var.put(VARIAVEL_TOTALCREDITOS_DEPOSITO_CANCELADOS, totaisTipoCreditoCancelados.get("E"));
					var.put(VARIAVEL_TOTALCREDITOS_TRANSFERENCIA_CANCELADOS, totaisTipoCreditoCancelados.get("W"));
					// Promissória (S), débito automático (U), boleto (B) and pix (Y) each fill
					// their quantity, total and cancelled variants from the same letter in all
					// eight maps.
					var.put(VARIAVEL_QTDEDEBITOS_PROMISSORIA, contadoresTipoDebito.get("S"));
					var.put(VARIAVEL_QTDECREDITOS_PROMISSORIA, contadoresTipoCredito.get("S"));
					var.put(VARIAVEL_TOTALDEBITOS_PROMISSORIA, totaisTipoDebito.get("S"));
					var.put(VARIAVEL_TOTALCREDITOS_PROMISSORIA, totaisTipoCredito.get("S"));
					var.put(VARIAVEL_QTDEDEBITOS_PROMISSORIA_CANCELADOS, contadoresTipoDebitoCancelados.get("S"));
					var.put(VARIAVEL_QTDECREDITOS_PROMISSORIA_CANCELADOS, contadoresTipoCreditoCancelados.get("S"));
					var.put(VARIAVEL_TOTALDEBITOS_PROMISSORIA_CANCELADOS, totaisTipoDebitoCancelados.get("S"));
					var.put(VARIAVEL_TOTALCREDITOS_PROMISSORIA_CANCELADOS, totaisTipoCreditoCancelados.get("S"));
					
					var.put(VARIAVEL_QTDEDEBITOS_DEBITO_AUTOMATICO, contadoresTipoDebito.get("U"));
					var.put(VARIAVEL_QTDECREDITOS_DEBITO_AUTOMATICO, contadoresTipoCredito.get("U"));
					var.put(VARIAVEL_TOTALDEBITOS_DEBITO_AUTOMATICO, totaisTipoDebito.get("U"));
					var.put(VARIAVEL_TOTALCREDITOS_DEBITO_AUTOMATICO, totaisTipoCredito.get("U"));
					var.put(VARIAVEL_QTDEDEBITOS_DEBITO_AUTOMATICO_CANCELADOS, contadoresTipoDebitoCancelados.get("U"));
					var.put(VARIAVEL_QTDECREDITOS_DEBITO_AUTOMATICO_CANCELADOS, contadoresTipoCreditoCancelados.get("U"));
					var.put(VARIAVEL_TOTALDEBITOS_DEBITO_AUTOMATICO_CANCELADOS, totaisTipoDebitoCancelados.get("U"));
					var.put(VARIAVEL_TOTALCREDITOS_DEBITO_AUTOMATICO_CANCELADOS, totaisTipoCreditoCancelados.get("U"));

					var.put(VARIAVEL_QTDEDEBITOS_BOLETO, contadoresTipoDebito.get("B"));
					var.put(VARIAVEL_QTDECREDITOS_BOLETO, contadoresTipoCredito.get("B"));
					var.put(VARIAVEL_TOTALDEBITOS_BOLETO, totaisTipoDebito.get("B"));
					var.put(VARIAVEL_TOTALCREDITOS_BOLETO, totaisTipoCredito.get("B"));
					var.put(VARIAVEL_QTDEDEBITOS_BOLETO_CANCELADOS, contadoresTipoDebitoCancelados.get("B"));
					var.put(VARIAVEL_QTDECREDITOS_BOLETO_CANCELADOS, contadoresTipoCreditoCancelados.get("B"));
					var.put(VARIAVEL_TOTALDEBITOS_BOLETO_CANCELADOS, totaisTipoDebitoCancelados.get("B"));
					var.put(VARIAVEL_TOTALCREDITOS_BOLETO_CANCELADOS, totaisTipoCreditoCancelados.get("B"));

					var.put(VARIAVEL_QTDEDEBITOS_PIX, contadoresTipoDebito.get("Y"));
					var.put(VARIAVEL_QTDECREDITOS_PIX, contadoresTipoCredito.get("Y"));
					var.put(VARIAVEL_TOTALDEBITOS_PIX, totaisTipoDebito.get("Y"));
					var.put(VARIAVEL_TOTALCREDITOS_PIX, totaisTipoCredito.get("Y"));
					var.put(VARIAVEL_QTDEDEBITOS_PIX_CANCELADOS, contadoresTipoDebitoCancelados.get("Y"));
					var.put(VARIAVEL_QTDECREDITOS_PIX_CANCELADOS, contadoresTipoCreditoCancelados.get("Y"));
					var.put(VARIAVEL_TOTALDEBITOS_PIX_CANCELADOS, totaisTipoDebitoCancelados.get("Y"));
					var.put(VARIAVEL_TOTALCREDITOS_PIX_CANCELADOS, totaisTipoCreditoCancelados.get("Y"));

		            // The N credit tallies fill the separate online credit variables; the N debit
		            // tallies were placed earlier under the ONLINE debit names.
		            var.put(VARIAVEL_QTDE_CREDITOS_ONLINE,  contadoresTipoCredito.get("N"));
		            var.put(VARIAVEL_QTDE_CREDITOS_ONLINE_CANCELADOS, contadoresTipoCreditoCancelados.get("N"));
		            var.put(VARIAVEL_TOTAL_CREDITOS_ONLINE, totaisTipoCredito.get("N"));
		            var.put(VARIAVEL_TOTAL_CREDITOS_ONLINE_CANCELADOS,  totaisTipoCreditoCancelados.get("N"));
		            
					// The branch text lists the chosen branches joined with ", ", or the default
					// branch when none were chosen. It goes into the variable map with spaces and
					// into the saved tags without them.
					p.append("<filial>");
					buf.delete(0, buf.length());
					if (filiais != null && filiais.length > 0) {
						for (int i = 0; i < filiais.length; i++) {
							buf.append(filiais[i]);
							if (i < filiais.length - 1) {
								buf.append(", ");
							}
						}
					} else {
						buf.append(filial);
					}
					var.put(FILTRO_FILIAL, buf.toString());
					// Removing the spaces turns "1, 2" into "1,2", which the constructor splits on
					// commas when restoring.
					p.append(buf.toString().replaceAll(" ", "")).append("</filial>");

					// The station, user, account and convênio blocks follow the same pattern as
					// the branch. A null array gives an empty text in the variable map.
					buf.delete(0, buf.length());
					if (estacao != null) {
						p.append("<estacao>");
						for (int i = 0; i < estacao.length; i++) {
							buf.append(estacao[i]);
							if (i < estacao.length - 1) {
								buf.append(", ");
							}
						}
					}
					var.put(FILTRO_ESTACAO, buf.toString());
					p.append(buf.toString().replaceAll(" ", "")).append("</estacao>");

					buf.delete(0, buf.length());
					if (usuario != null) {
						p.append("<usuario>");
						for (int i = 0; i < usuario.length; i++) {
							buf.append(usuario[i]);
							if (i < usuario.length - 1) {
								buf.append(", ");
							}
						}
					}
					var.put(FILTRO_USUARIO, buf.toString());
					p.append(buf.toString().replaceAll(" ", "")).append("</usuario>");

					buf.delete(0, buf.length());
					if (conta != null) {
						p.append("<conta>");
						for (int i = 0; i < conta.length; i++) {
							buf.append(conta[i]);	
							if (i < conta.length - 1) {
								buf.append(", ");
							}
						}
					}
					var.put(FILTRO_CONTA, buf.toString());
					p.append(buf.toString().replaceAll(" ", "")).append("</conta>");
				
					buf.delete(0, buf.length());
					if (conveniosExcluidos != null) {
						p.append("<convenio>");
						for (int i = 0; i < conveniosExcluidos.length; i++) {
							buf.append(conveniosExcluidos[i]);
							if (i < conveniosExcluidos.length - 1) {
								buf.append(", ");
							}
						}
					}
					var.put(FILTRO_CONVENO, buf.toString());
					p.append(buf.toString().replaceAll(" ", "")).append("</convenio>");
					
					// The result object is filled only on the web path; the form path returns
					// null.
					RetornoRelatorioCaixa retorno = new RetornoRelatorioCaixa();

					// The form path runs this Relatorio, built from the same grid model and
					// variables with the given precision and rounding.
					Relatorio rel = new Relatorio(modelo, var, casasPrecoExame, round);
					
					String layoutRelatorio = rs.getString("rel_xml");
					rel.setConfiguracao(layoutRelatorio);
					
					// When stations are not grouped, the query also drops est_codigo from its
					// ordering, and the group header band is removed so no per-station headers
					// appear.
					if (filtroCheckIgnorarEstacao) {
						rel.removerBandaCabecalhoGrupo("Banda4");
					}
					
					// The web path renders through the generator, converts the result to PDF with
					// Impressao, and returns before the user's saved parameters are touched.
					if (isColetaWeb) {
						gerador.executar(layoutRelatorio, modelo, var, false, true, isColetaWeb);
						retorno.setPdf(Impressao.gerarPdfRelatorio(gerador.getRelatorio(), layoutRelatorio));
						retorno.setXmlParametrosRelatorio(p.toString());
						return retorno;
					}

					// Saves the filters under PARAMETROS_CAIXA and persists them, so the next form
					// opens with the same choices.
					ParametrosUsuarios.setValor(PARAMETROS_CAIXA, p.toString());
					ParametrosUsuarios.salvarParametros(true);

					if (!isColetaWeb) {
						gerador.executar(rel);
						panelCentro.revalidate();
					}
				} else {
					// With no stored layout nothing is shown, so the button is re-enabled and the
					// method returns null.
					habilitaBotaoImprimir(true);
				}
			} else {
				// With no rows the prepared statement is closed here, since the closing call in
				// the other branch is never reached.
				ps.close();
				if (isColetaWeb) {
					return new RetornoRelatorioCaixa();
				}
				Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
			}
			if (rs != null) {
				rs.close();
			}
		} catch (Exception ex) {
			// Any failure, including SQL errors or a missing column, is shown and logged, the
			// button is re-enabled and null is returned. Resources still open at that point are
			// not closed here.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
			habilitaBotaoImprimir(true);
		}
		return null;
	}

	/**
	 * Binds each value as Types.OTHER starting at indice and returns the next free index. Starting
	 * at 2 with three values binds 2, 3 and 4 and returns 5. An empty array binds nothing and
	 * returns indice unchanged.
	 */
	private static int preencherLista(PreparedStatement ps, int indice, String[] valores) throws SQLException {
		for (String valor : valores) {
			ps.setObject(indice++, valor, Types.OTHER);
		}
		return indice;
	}

	/**
	 * Must follow exactly the placeholder order of getSqlRelatorio: branch(es), stations, users,
	 * accounts, excluded convênios. A filter is bound only when its array is non-null, the same
	 * test the SQL builder uses. For example, branches {1,2}, station {3} and account {5} bind
	 * indices 1 to 4.
	 */
	private static void preencherParametros(PreparedStatement ps, boolean acessoFilial, String filial, String[] filiais, String[] estacao, String[] usuario, String[] conta, String[] conveniosExcluidos) throws SQLException {
		int indice = 1;
		// The same three cases that make the SQL use a single placeholder for the branch: forced
		// single branch, null list or empty list.
		if (acessoFilial || filiais == null || filiais.length == 0) {
			ps.setObject(indice++, filial, Types.OTHER);
		} else {
			indice = preencherLista(ps, indice, filiais);
		}
		if (estacao != null) {
			indice = preencherLista(ps, indice, estacao);
		}
		if (usuario != null) {
			indice = preencherLista(ps, indice, usuario);
		}
		if (conta != null) {
			indice = preencherLista(ps, indice, conta);
		}
		if (conveniosExcluidos != null) {
			// Convênios are the last group, so the returned index is not needed.
			preencherLista(ps, indice, conveniosExcluidos);
		}
	}
	
    /**
     * Builds the report query text with ? for every list value and literal text for dates, hours
     * and codes. Columns are aliased to the names in campos, and filters are appended in a fixed
     * order that preencherParametros repeats. Ordering is always by branch first, then optionally
     * by launch type and station, then by the chosen key.
     */
    private static String getSqlRelatorio(boolean acessoFilial, String filial, String[] filiais, String[] estacao, String[] usuario, String[] conta, String[] conveniosExcluidos, boolean intervaloHora, String filtroDataInicial, String filtroHoraInicial, String filtroDataFinal, String filtroHoraFinal, String tipoPagamento, boolean filtroCheckCaucao, boolean filtroCheckOcultarCancelados, String filtroComboOrdem, boolean filtroCheckIgnorarTipoLancOrdenar, boolean filtroCheckIgnorarEstacao) {
		StringBuilder buf = new StringBuilder();
		buf.append("select ");
		buf.append("lancto.lcx_codigo as codigoLancamento, lancto.lcx_datahora as dataHoraLancamento, cast(lancto.lcx_datahora as date) as dataLancamento, ");
		buf.append("lancto.lcx_tipo as tipoLancamento, lancto.lcx_valor as valorLancamento, lancto.lcx_valortotal as valorTotalLancamento, ");
		buf.append("lancto.lcx_banco as bancoLancamento,lancto.lcx_agencia as agenciaLancamento, ");
		buf.append("lancto.lcx_documento as documentoLancamento, lancto.lcx_obs as observacaoLancamento,");
		buf.append("lancto.lcx_tipodocumento as tipoDocumentoLancamento, lancto.lcx_tipopagamento as tipoPagamentoLancamento, ");
		buf.append("lancto.lcx_nrcheque as numeroChequeLancamento, lancto.lcx_validadecartao as validadeCartaoLancamento, ");
		buf.append("lancto.lcx_nrcartao as numeroCartaoLancamento, lancto.lcx_descricaohistorico as descricaoHistoricoUsuario, ");
		buf.append("lancto.lcx_nomedescfolha as nomeFuncionarioDescontoFolhaLancamento, ");
		buf.append("lancto.lcx_setordescfolha as setorFuncionarioDescontoFolhaLancamento, ");
		buf.append("lancto.lcx_autorizadodescfolha as nomeFuncionarioAutorizacaoDescontoFolhaLancamento, ");
		// A launch counts as cancelled when its situação is C, or when it is O with tipoorigem V.
		// The hide-cancelled filter below negates the same expression, so both must change
		// together.
		buf.append("(lancto.lcx_situacao = '").append("C").append("' or ");
		buf.append("(lancto.lcx_situacao = '").append("O").append("' and lancto.lcx_tipoorigem = '");
		buf.append("V").append("')) as canceladoLancamento, ");

		buf.append("lancto.lcx_cartaocredito as cartaoCreditoLancamento, lancto.lcx_conta as contaLancamento, ");
		buf.append("lancto.lcx_conciliacao as dataConciliacaoLancamento, lancto.lcx_vencimento as dataVencimentoLancamento, lancto.lcx_tipotransferencia as tipoTransferencia,  ");
		buf.append("lancto.usr_codcancelado as usuarioCancelamentoLancamento, lancto.lcx_datacancelado as dataCancelamentoLancamento, ");
		buf.append("lancto.lcx_pix as pix, ");
		buf.append("filiais.fil_codigo as codigoFilialDestinoOrigem ,");
		buf.append("usuariocancela.usr_nome as nomeUsuarioCancelamentoLancamento, ");
		buf.append("lancto.est_codigo as codigoEstacaoLancamento, estacoes.est_descricao as descricaoEstacaoLancamento, ");
		buf.append("conta.cco_reduzido as codigoReduzidoConta, conta.cco_conta as contaConta, conta.cco_titular as titularConta,");
		buf.append("usrlancto.usr_codigo as codigoUsuarioLancamento, usrlancto.usr_nome as nomeUsuarioLancamento, ");
		buf.append(" a.req_codigo as codigoRequisicao, a.req_data as dataRequisicao, a.req_dtfatura as dataFaturaRequisicao, ");
		buf.append("a.req_urgente as urgenteRequisicao, a.req_dataentregaprev as dataEntregaRequisicao,  ");
		buf.append("a.req_notacaixa as notaCaixaRequisicao, ");
		buf.append("a.req_obs as observacaoRequisicao, a.req_totpago as totalPagoRequisicao, a.req_total as totalRequisicao, a.req_totaltaxa as totalTaxaRequisicao, ");
		buf.append("a.req_horaentregaprev as horaEntregaRequisicao, a.req_horafatura as horaFaturaRequisicao, ");
		buf.append("a.req_hora as horaRequisicao, ");
		buf.append("a.req_matricula as matriculaRequisicao, ");
		buf.append("a.req_avisarpaciente as avisarPacienteRequisicao, ");
		buf.append("a.req_titular as titularRequisicao, ");
		buf.append("a.req_vlracrescimo as valorAcrescimoRequisicao, a.req_acrescimo as percentualAcrescimoRequisicao, ");
		buf.append("a.req_vlrdesconto as valorDescontoRequisicao, a.req_desconto as percentualDescontoRequisicao, ");
		buf.append("a.req_datarequisicao as dataAberturaRequisicao, ");
		buf.append("a.req_validadeguia as validadeGuiaRequisicao,  ");
		buf.append("a.req_guia as guiaRequisicao, a.req_tipoultpagamento as tipoUltimoPagamentoRequisicao, ");
		buf.append("paciente.pac_codigo as codigoPaciente, paciente.pac_nome as nomePaciente, ");
		buf.append("paciente.pac_nomesocial as nomeSocialPaciente, ");
		buf.append("paciente.pac_datanasc as dataNascimentoPaciente, paciente.pac_vip as vipPaciente, ");
		buf.append("paciente.pac_observ as observacaoPaciente, ");
		buf.append("paciente.pac_matricconv as matriculaConvenioPaciente, ");
		buf.append("paciente.pac_titularconv as titularConvenioPaciente,  ");
		buf.append("paciente.pac_rg as rgPaciente, paciente.pac_cpf as cpfPaciente, ");
		buf.append("paciente.pac_datahora as dataHoraCadastroPaciente, ");
		buf.append("paciente.pac_fax as faxPaciente, paciente.pac_celular as celularPaciente, ");
		buf.append("paciente.pac_fonecomercial as foneComercialPaciente, paciente.pac_fone as fonePaciente, ");
		buf.append("paciente.pac_cep as cepPaciente, paciente.pac_complemento as complementoPaciente, ");
		buf.append("paciente.pac_endereco as enderecoPaciente, paciente.pac_numeroendereco as numeroEnderecoPaciente, ");
		buf.append("paciente.pac_tipologradouroendereco as tipoLogradouroPaciente, paciente.pac_email as emailPaciente, ");
		buf.append("paciente.pac_anomes as anomesIdadePaciente, paciente.pac_idade as idadePaciente, ");
		buf.append("paciente.pac_fonecontato as foneContatoPaciente, paciente.pac_nomecontato as contatoPaciente, ");
		buf.append("paciente.pac_mae as maePaciente, paciente.pac_pai as paiPaciente, ");
		buf.append("cidpaciente.cid_codigo as codigoCidadePaciente, cidpaciente.cid_nome as descricaoCidadePaciente, ");
		buf.append("cidpaciente.cid_uf as estadoCidadePaciente, ");
		buf.append("baipaciente.bai_codigo as codigoBairroPaciente, baipaciente.bai_descricao as descricaoBairroPaciente, ");
		buf.append("usrrequisicao.usr_codigo as codigoUsuarioRequisicao, usrrequisicao.usr_nome as nomeUsuarioRequisicao, ");
		buf.append("usrabertura.usr_codigo as codigoUsuarioAberturaRequisicao, usrabertura.usr_nome as nomeUsuarioAberturaRequisicao, ");
		buf.append("destino.des_codigo as codigoDestino, destino.des_descricao as descricaoDestino,  ");
		buf.append("coleta.col_codigo as codigoColeta, coleta.col_descricao as descricaoColeta,  ");
		buf.append("convenio.con_codigo as codigoConvenio, convenio.con_razao as razaoSocialConvenio,  ");
		buf.append("convenio.con_fantasia as fantasiaConvenio, convenio.con_cnpjcpf as cnpjConvenio,  ");
		buf.append("convenio.con_observ as observacaoConvenio, convenio.con_tppgto as tipoPagamentoConvenio, ");
		buf.append("convenio.con_percpgto as percentualBalcaoConvenio, convenio.con_cobrexame as cobrarExameBalcaoConvenio, ");
		buf.append("convenio.con_inscrest as inscricaoEstadualConvenio, ");
		buf.append("convenio.con_fax as faxConvenio, ");
		buf.append("convenio.con_fone as foneConvenio, convenio.con_valorfilme as valorFilmeConvenio,  ");
		buf.append("convenio.con_valorch as valorCHConvenio, ");
		buf.append("convenio.con_inscmunic as inscricaoMunicipalConvenio,  ");
		buf.append("convenio.con_bonus as percentualBonusConvenio, convenio.con_validadeguia as obrigaValidadeGuiaConvenio,  ");
		buf.append("convenio.con_acrescimo as percentualAcrescimoConvenio, ");
		buf.append("convenio.con_codigoguia as obrigaGuiaConvenio, convenio.con_diasvalidade as diasValidadeGuia,  ");
		buf.append("convenio.con_ordemfatura as ordemFaturaConvenio, convenio.con_cobrmaterial as cobrarMateriaisConvenio, ");
		buf.append("medico.med_conselho as conselhoMedico, medico.med_crm as crmMedico, medico.med_uf as ufMedico, medico.med_nome as nomeMedico,  ");
		buf.append("medico.med_abrev as abreviaturaMedico, ");
		buf.append("medico.med_comissao as comissaoMedico, ");
		buf.append("motivo.mov_codigo as codigoMotivoCancelamento, motivo.mov_descricao as descricaoMotivoCancelamento, ");
		buf.append("lancto.lcx_descricaocancelado as descricaoCancelamentoLancamento, ");
		buf.append("historico.hpa_codigo as codigoHistoricoPadrao, historico.hpa_descricao as descricaoHistoricoPadrao, ");
		// Collects into an array the numbers of the invoices linked to this launch through
		// receivable, settlement and settlement-to-launch rows. It skips cancelled receivables and
		// settlements and keeps invoices that have an RPS number and situação A or I.
		buf.append("(select array_agg (nfi.nfi_numero) from notafiscal nfi ");
		buf.append(" JOIN receberpagar rpg  ON nfi.fil_codigo = rpg.fil_codigo AND nfi.nfi_codigo = rpg.nfi_codigo AND ( rpg.usr_codcancelado IS NULL AND rpg.rpg_datacancelado IS NULL ) ");
        buf.append(" JOIN baixareceberpagar brp ON rpg.fil_codigo = brp.fil_codigo AND rpg.rpg_codigo = brp.rpg_codigo ");
        buf.append(" JOIN baixa bxa ON brp.fil_codigo = bxa.fil_codigo AND brp.bxa_codigo = bxa.bxa_codigo AND bxa.bxa_datacancelado IS NULL ");
        buf.append(" JOIN baixalanctocaixa blc ON bxa.fil_codigo = blc.fil_codigo AND bxa.bxa_codigo = blc.bxa_codigo"); 
        buf.append(" WHERE blc.lcx_codigo = lancto.lcx_codigo AND blc.fil_codigo = lancto.fil_codigo AND blc.est_codigo = lancto.est_codigo ");
        buf.append(" AND ( nfi.nfi_numerorps IS NOT NULL and nfi.nfi_situacao IN ( 'A', 'I' ) )");
        buf.append(" AND ( bxa.bxa_situacao <> 'P' or bxa.bxa_codigo IS NULL )) as numeroNotaFiscal,");

		buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
		// Every join is a left join, so launches without a requisition keep their own columns,
		// with nulls for requisition, patient, convênio and doctor fields.
		buf.append("from lanctocaixa lancto ");
		buf.append("left join requisicaolanctocaixa rl on lancto.fil_codigo = rl.fil_codigo and lancto.lcx_codigo = rl.lcx_codigo and lancto.est_codigo = rl.est_codigo ");
		buf.append("left join requisicao a on rl.fil_codigo = a.fil_codigo and rl.req_codigo = a.req_codigo ");
		buf.append("left join paciente on a.fil_codigo = paciente.fil_codigo and a.pac_codigo = paciente.pac_codigo ");
		buf.append("left join convenios convenio on a.fil_codigo = convenio.fil_codigo and a.con_codigo = convenio.con_codigo ");
		buf.append("left join medico on a.fil_codigo = medico.fil_codigo and a.med_conselho = medico.med_conselho and a.med_crm = medico.med_crm and a.med_uf = medico.med_uf ");
		buf.append("left join usuario usrrequisicao on a.usr_codigo = usrrequisicao.usr_codigo ");
		buf.append("left join usuario usrabertura on a.usr_codabertura = usrabertura.usr_codigo ");
		buf.append("left join usuario usuariocancela on lancto.usr_codcancelado = usuariocancela.usr_codigo ");
		buf.append("left join filiais_postocoleta filiais on filiais.fil_codigo = lancto.fil_codentrefilial ");
		buf.append("left join motivoscancelamentos motivo on lancto.fil_codigo = motivo.fil_codigo and lancto.mov_codigo = motivo.mov_codigo ");
		buf.append("left join historicopadrao historico on lancto.fil_codigo = historico.fil_codigo and lancto.hpa_codigo = historico.hpa_codigo ");
		buf.append("left join destino on a.fil_codigo = destino.fil_codigo and a.des_codigo = destino.des_codigo ");
		buf.append("left join coletas coleta on a.fil_codigo = coleta.fil_codigo and a.col_codigo = coleta.col_codigo ");
		buf.append("left join estacoes on lancto.est_codigo = estacoes.est_codigo ");
		buf.append("left join contacorrente conta on lancto.fil_codigo = conta.fil_codigo and lancto.cco_reduzido = conta.cco_reduzido ");
		buf.append("left join usuario usrlancto on lancto.usr_codigo = usrlancto.usr_codigo ");
		buf.append("left join cidades cidpaciente on paciente.fil_codigo = cidpaciente.fil_codigo and paciente.cid_codigo = cidpaciente.cid_codigo ");
		buf.append("left join bairro baipaciente on paciente.fil_codigo = baipaciente.fil_codigo and paciente.bai_codigo = baipaciente.bai_codigo ");
		buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
		
		// A single placeholder is used when the branch is forced or no list was chosen; otherwise
		// there is one placeholder per branch, for example "in (?, ?)" for two branches.
		buf.append("where lancto.fil_codigo ");
		if (acessoFilial) {
			buf.append(" = ?");	
		} else {
			if (filiais == null || filiais.length == 0) {
				buf.append(" = ?");	
			} else {
				buf.append(" in (");
				for (int i = 0; i < filiais.length; i++) {
					buf.append("?");	
					if (i < filiais.length - 1) {
						buf.append(", ");
					}
				}
				buf.append(")");
			}
		}
		
		// The station, user and account filters are added only for non-null arrays, with one
		// placeholder per value.
		if (estacao != null) {
			buf.append(" and lancto.est_codigo in (");
			for (int i = 0; i < estacao.length; i++) {
				buf.append("?");
				if (i < estacao.length - 1) {
					buf.append(", ");
				}
			}
			buf.append(")");
		}
	
		if (usuario != null) {
			buf.append(" and lancto.usr_codigo in (");
			for (int i = 0; i < usuario.length; i++) {
				buf.append("?");
				if (i < usuario.length - 1) {
					buf.append(", ");
				}
			}
			buf.append(")");
		}

		if (conta != null) {
			buf.append(" and lancto.cco_reduzido in (");
			for (int i = 0; i < conta.length; i++) {
				buf.append("?");
				if (i < conta.length - 1) {
					buf.append(", ");
				}
			}
			buf.append(")");
		}
		
		// The "is null" part keeps launches with no requisition or no convênio, which "not in"
		// alone would drop because a comparison with null is never true.
		if (conveniosExcluidos != null) {
			buf.append(" and (a.con_codigo is null or a.con_codigo not in (");
			for (int i = 0; i < conveniosExcluidos.length; i++) {
				buf.append("?");
				if (i < conveniosExcluidos.length - 1) {
					buf.append(", ");
				}
			}
			buf.append("))");
		}
		
		// Interval mode compares the timestamp cut to the minute with a "yyyy-MM-dd HH:mm"
		// literal, so from day 1 at 08:00 to day 3 at 12:00 includes day 2 at 20:00. A launch at
		// 12:00:45 on day 3 is cut to 12:00 and still included.
		if (intervaloHora) {
			if (Funcoes.verificaData(filtroDataInicial) && Funcoes.verificaHora(filtroHoraInicial)) {
				buf.append(" and date_trunc('minute', lancto.lcx_datahora) >= '");
				buf.append(Funcoes.formataData("yyyy-MM-dd", filtroDataInicial)).append(" ").append(filtroHoraInicial);
				buf.append("'");
			}

			if (Funcoes.verificaData(filtroDataFinal) && Funcoes.verificaHora(filtroHoraFinal)) {
				buf.append(" and date_trunc('minute', lancto.lcx_datahora) <= '");
				buf.append(Funcoes.formataData("yyyy-MM-dd", filtroDataFinal)).append(" ").append(filtroHoraFinal);
				buf.append("'");
			}
		} else {
			// Without interval mode, date and time limits apply separately, so 08:00 to 12:00
			// keeps only morning launches on every day of the range. Each bound is added only when
			// Funcoes accepts its value.
			if (Funcoes.verificaData(filtroDataInicial)) {
				buf.append(" and cast(lancto.lcx_datahora as date) >= '");
				buf.append(Funcoes.formataData("MM/dd/yyyy", filtroDataInicial));
				buf.append("'");
			}

			if (Funcoes.verificaData(filtroDataFinal)) {
				buf.append(" and cast(lancto.lcx_datahora as date) <= '");
				buf.append(Funcoes.formataData("MM/dd/yyyy", filtroDataFinal));
				buf.append("'");
			}

			if (Funcoes.verificaHora(filtroHoraInicial)) {
				buf.append(" and cast(lancto.lcx_datahora as time) >= '");
				buf.append(filtroHoraInicial);
				buf.append("'");
			}

			if (Funcoes.verificaHora(filtroHoraFinal)) {
				buf.append(" and cast(lancto.lcx_datahora as time) <= '");
				buf.append(filtroHoraFinal);
				buf.append("'");
			}
		}

		// Maps the chosen description back to its letter, for example the text of
		// Tipos.tipoPagamento("H") becomes IN ('H').
		if (!tipoPagamento.equals("Todos")) {
			buf.append(" and lancto.lcx_tipopagamento IN ('");
			if (tipoPagamento.equals(Tipos.tipoPagamento("H"))) {
				buf.append("H");
			} else if (tipoPagamento.equals(Tipos.tipoPagamento("P"))) {
				buf.append("P");
			} else if (tipoPagamento.equals(Tipos.tipoPagamento("A"))) {
				buf.append("A");
			} else if (tipoPagamento.equals(Tipos.tipoPagamento("D"))) {
				buf.append("D");
			} else if (tipoPagamento.equals(Tipos.tipoPagamento("S"))) {
				buf.append("S");
			} else if (tipoPagamento.equals(Tipos.tipoPagamento("I"))) {
				buf.append("I");
			} else if (tipoPagamento.equals(Tipos.tipoPagamento("O"))) {
				buf.append("O");
			} else if (tipoPagamento.equals(Tipos.tipoPagamento("C"))) {
				buf.append("C");
			} else if (tipoPagamento.equals(Tipos.tipoPagamento("E"))) {
				buf.append("E");
			} else if (tipoPagamento.equals(Tipos.tipoPagamento("U"))) {
				buf.append("U");
			} else if (tipoPagamento.equals(Tipos.tipoPagamento("N"))) {
				buf.append("N");
			} else if (tipoPagamento.equals(Tipos.tipoPagamento("F"))) {
				buf.append("F");
			} else if (tipoPagamento.equals(Tipos.tipoPagamento("B"))) {
				buf.append("B");
			} else if (tipoPagamento.equals(Tipos.tipoPagamento("W"))) {
				buf.append("W");
			} else if (tipoPagamento.equals(Tipos.tipoPagamento("Y"))) {
				buf.append("Y");
			}
			buf.append("') ");
		}

		// Caução hiding removes payment type A, the letter whose tallies feed the CAUCAO
		// variables.
		if (filtroCheckCaucao) {
			buf.append(" and lancto.lcx_tipopagamento != '");
			buf.append("A");
			buf.append("'");
		}

		if (filtroCheckOcultarCancelados) {
			buf.append(" and not (lancto.lcx_situacao = '").append("C").append("' or ");                		
			buf.append("(lancto.lcx_situacao = '").append("O").append("' and ");
			buf.append("lancto.lcx_tipoorigem = '").append("V").append("')) ");		
		}

		// The account must have type X. Since the account is left-joined, launches with no
		// matching account have a null type and are dropped by this condition.
		buf.append(" and conta.cco_tipo = '").append("X").append("' ");
		// Branch always leads the ordering, so several branches are never interleaved.
		buf.append(" order by lancto.fil_codigo, ");

		// Launch type is the second key unless the order is by Data or the user asked to ignore
		// type. With Usuário and no flags the ordering is fil_codigo, lcx_tipo, est_codigo,
		// usr_codigo, lcx_codigo.
		if ((!filtroComboOrdem.equals(DATA)) && !filtroCheckIgnorarTipoLancOrdenar) {
			buf.append("lancto.lcx_tipo, ");
		}

		// Station stays in the ordering unless grouping by station is turned off, which matches
		// removing the station band from the layout.
		if (!filtroCheckIgnorarEstacao) {
			buf.append("lancto.est_codigo, "); 
		}

		// Every choice ends with the launch code, so rows with equal keys still come out in a
		// stable order.
		if (filtroComboOrdem.equals(DATA_HORA)) {
			buf.append("lancto.lcx_datahora, lancto.lcx_codigo ");
		} else if (filtroComboOrdem.equals(USUÁRIO)) {
			buf.append("lancto.usr_codigo, lancto.lcx_codigo ");
		} else if (filtroComboOrdem.equals(REQUISIÇÃO)) {
			buf.append("a.req_codigo, lancto.lcx_codigo ");
		} else if (filtroComboOrdem.equals(DATA)) {
			buf.append("cast(lancto.lcx_datahora as date), lancto.lcx_codigo  ");
		} else {
			buf.append("lancto.lcx_codigo ");
		}

		return buf.toString();
	}

	/**
	 * Access module of the report, also used as rel_codigo to fetch the stored layout.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0840102300");
	}

	/**
	 * Access module checked by naoPermiteFiltrarFilial.
	 */
	public static long getModuloAcessoNaoPermiteFiltrarFilial() {
		return Long.parseLong("0840102303");
	}

	/**
	 * True when the user's access marks branch filtering as not allowed. This hides the branch
	 * filter in the constructor and forces the default branch in the query.
	 */
	public static boolean naoPermiteFiltrarFilial() {
		return Acesso.getAcesso(getModuloAcessoNaoPermiteFiltrarFilial());
	}
}

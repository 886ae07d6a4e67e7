/*
 * Builds the requests for two TISS web service calls from values stored through inherited setters,
 * and sends each one through a generated SOAP stub. enviarSolicitacao pairs a header of type
 * SOLICITACAO_PROCEDIMENTOS with an SP/SADT body that lists the exams to perform.
 * enviarAutorizacao pairs a header of type SOLICITA_STATUS_AUTORIZACAO with a status query keyed
 * by the provider guide number. Both headers reuse the same origin, destination, padrao and login
 * helpers, and both calls pass calculaHash() as the last argument. Every value is read through
 * getters at send time, so the full constructor or the setters must run before either send method.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import br.com.unimeduberaba.tiss.v30301.AutorizacaoProcedimento;
import br.com.unimeduberaba.tiss.v30301.Beneficiario;
import br.com.unimeduberaba.tiss.v30301.Cabecalho;
import br.com.unimeduberaba.tiss.v30301.CabecalhoSolicitacao;
import br.com.unimeduberaba.tiss.v30301.Contratado;
import br.com.unimeduberaba.tiss.v30301.Destino;
import br.com.unimeduberaba.tiss.v30301.Executante;
import br.com.unimeduberaba.tiss.v30301.Identificacao;
import br.com.unimeduberaba.tiss.v30301.IdentificacaoSolicitacao;
import br.com.unimeduberaba.tiss.v30301.Internacao;
import br.com.unimeduberaba.tiss.v30301.Login;
import br.com.unimeduberaba.tiss.v30301.Origem;
import br.com.unimeduberaba.tiss.v30301.Prestador;
import br.com.unimeduberaba.tiss.v30301.Procedimento;
import br.com.unimeduberaba.tiss.v30301.Procedimentos;
import br.com.unimeduberaba.tiss.v30301.Profissional;
import br.com.unimeduberaba.tiss.v30301.Prorogacao;
import br.com.unimeduberaba.tiss.v30301.Sadt;
import br.com.unimeduberaba.tiss.v30301.SolicitacaoProcedimento30301PortBindingStub;
import br.com.unimeduberaba.tiss.v30301.SolicitacaoStatusAutorizacao30301PortBindingStub;
import br.com.unimeduberaba.tiss.v30301.Solicitante;
import br.com.unimeduberaba.tiss.v30301.StatusAutorizacao;
import br.com.unimeduberaba.tiss.v30301.TipoTransacao;

import evtevex.comum.dados.DadosExames;
import evtevex.util.StringUtil;

import java.net.URL;
import java.util.ArrayList;

public class SolicitacaoProcedimentoUberaba extends SolicitacaoAutorizacao {

	/**
	 * Sent as caraterAtendimento in every SADT request this class builds; no caller can change it.
	 */
	private static final String CARATER_ATENDIMENTO = "1";

	/**
	 * Leaves every value unset, so the setters must be called before enviarSolicitacao or
	 * enviarAutorizacao, or the requests carry nulls.
	 */
	public SolicitacaoProcedimentoUberaba() {
	}

	public SolicitacaoProcedimentoUberaba(String codigoPrestadorNaOperadora,
										  String sequencialTransacao, String dataRegistroTransacao,
										  String horaRegistroTransacao, String registroANS,
										  String numeroCarteira, String nomeBeneficiario,
										  String nomeProfissional, String conselhoProfissional,
										  String numeroConselhoProfissional, String uf,
										  String cbos, String nomeContratado,
										  String nomeContratadoExecutante,
										  String numeroGuiaPrestador,
										  String numeroGuiaPrincipal, String padrao,
										  String dataSolicitacao, String codigoNaOperadora,
										  String cnes, String codigoTabela,
										  ArrayList<DadosExames> listaExames, String login,
										  String senha) {

		// Each argument is stored unchanged through its inherited setter, with no checks; the list
		// of exams is stored as given.
		setCodigoPrestadorNaOperadora(codigoPrestadorNaOperadora);
		setSequencialTransacao(sequencialTransacao);
		setDataRegistroTransacao(dataRegistroTransacao);
		setHoraRegistroTransacao(horaRegistroTransacao);
		setRegistroANS(registroANS);
		setNumeroCarteira(numeroCarteira);
		setNomeBeneficiario(nomeBeneficiario);
		setNomeProfissional(nomeProfissional);
		setConselhoProfissional(conselhoProfissional);
		setNumeroConselhoProfissional(numeroConselhoProfissional);
		setUF(uf);
		setCBOS(cbos);
		setNomeContratado(nomeContratado);
		setNomeContratadoExecutante(nomeContratadoExecutante);
		setNumeroGuiaPrestador(numeroGuiaPrestador);
		setNumeroGuiaPrincipal(numeroGuiaPrincipal);
		setPadrao(padrao);
		setDataSolicitacao(dataSolicitacao);
		setCodigoNaOperadora(codigoNaOperadora);
		setCNES(cnes);
		setCodigoTabela(codigoTabela);
		setListaExames(listaExames);
		setLogin(login);
		setSenha(senha);
	}

	/**
	 * Header for the procedure request flow; falhaNegocio is null because a request carries no
	 * business failure.
	 */
	public Cabecalho montaCabecalhoTransacao() {
		Identificacao identificacaoTransacao = montaCabecalhoIdentificacaoTransacao();
		String falhaNegocio = null;
		Origem origem = montaOrigem();
		Destino destino = montaDestino();
		String padrao = getPadrao();
		Login loginSenhaPrestador = montaLoginSenhaPrestador();
		return new Cabecalho(identificacaoTransacao, falhaNegocio, origem, destino, padrao, loginSenhaPrestador);
	}

	/**
	 * Para o fluxo de autorização de procedimentos, é necessário informar o tipo de transação para Solicitação de Status
	 * Autorização (SADT).
	 * @return para solicitar a autorização de procedimentos.
	 */
	public Cabecalho montaCabecalhoTransacaoAutorizacao() {
		Identificacao identificacaoTransacao = montaCabecalhoIdentificacaoTransacaoAutorizacao();
		String falhaNegocio = null;
		Origem origem = montaOrigem();
		Destino destino = montaDestino();
		String padrao = getPadrao();
		Login loginSenhaPrestador = montaLoginSenhaPrestador();
		return new Cabecalho(identificacaoTransacao, falhaNegocio, origem, destino, padrao, loginSenhaPrestador);
	}

	/**
	 * Para o fluxo de solicitação de autorização de procedimentos, o tipo de transação não pode ser de Autorização. Deve
	 * ser de Solicitação de Procedimento (SADT).
	 * @return o build de Identificação do cabeçalho do Cabecalho.
	 */
	private Identificacao montaCabecalhoIdentificacaoTransacao() {
		TipoTransacao.SOLICITACAO_PROCEDIMENTOS.toString();
		// The sequence number, date and time go in exactly as stored, so they must already be in
		// the format the service expects.
		return new Identificacao(TipoTransacao.SOLICITACAO_PROCEDIMENTOS,
				getSequencialTransacao(), getDataRegistroTransacao(),
				getHoraRegistroTransacao());
	}

	/**
	 * Para o fluxo de autorização de procedimentos o tipo de transação deve ser de autorização. Usado para montar o Cabecalho
	 * para o fluxo de Autorização de Procedimentos.
	 * @return o build de identificação do cabeçalho do Cabecalho da Autorização (SADT).
	 */
	private Identificacao montaCabecalhoIdentificacaoTransacaoAutorizacao() {
		TipoTransacao.SOLICITA_STATUS_AUTORIZACAO.toString();
		return new Identificacao(TipoTransacao.SOLICITA_STATUS_AUTORIZACAO,
				getSequencialTransacao(), getDataRegistroTransacao(),
				getHoraRegistroTransacao());
	}

	private Origem montaOrigem() {

		// The origin names the provider only by its code at the operator; the second Origem
		// argument is left null.
		Prestador identificacaoPrestador = new Prestador();
		identificacaoPrestador
				.setCodigoPrestadorNaOperadora(getCodigoPrestadorNaOperadora());

		return new Origem(identificacaoPrestador, null);
	}

	private Destino montaDestino() {
		// The destination carries only the ANS registration, with no provider identification.
		Prestador identificacao = null;
		String regANS = getRegistroANS();
		return new Destino(identificacao, regANS);
	}

	/**
	 * Login and password are copied as stored into the header of both flows.
	 */
	private Login montaLoginSenhaPrestador() {
		String loginPrestador = getLogin();
		String senhaPrestador = getSenha();
		return new Login(loginPrestador, senhaPrestador);

	}

	/**
	 * Only the SP/SADT branch is filled; the internacao and prorrogacao branches are null, so this
	 * class never sends those request kinds.
	 */
	private br.com.unimeduberaba.tiss.v30301.SolicitacaoProcedimento montaSolicitacaoProcedimento() {
		Sadt solicitacaoSPSADT = montaSolicitacaoSPSADT();
		Internacao solicitacaoInternacao = null;
		Prorogacao solicitacaoProrrogacao = null;
		return new br.com.unimeduberaba.tiss.v30301.SolicitacaoProcedimento(solicitacaoSPSADT,
				solicitacaoInternacao, solicitacaoProrrogacao);

	}

	/**
	 * Collects the guide header, beneficiary, requester, exams and executor; indicacaoClinica and
	 * observacao are always null.
	 */
	private Sadt montaSolicitacaoSPSADT() {
		CabecalhoSolicitacao cabecalhoSolicitacao = montaCabecalhoSolicitacao();
		String numeroGuiaPrincipal = getNumeroGuiaPrincipal();
		Beneficiario dadosBeneficiario = montaBeneficiarioDados();
		Solicitante dadosSolicitante = montaDadosSolicitante();
		String caraterAtendimento = CARATER_ATENDIMENTO;
		String dtSolicitacao = getDataSolicitacao();
		String indicacaoClinica = null;
		// This can be null when no exams were stored, in which case the request goes out without
		// procedures.
		Procedimentos[] procedimentosSolicitados = montaProcedimentosSolicitados();
		Executante dadosExecutante = montaDadosExecutante();
		String observacao = null;

		return new Sadt(cabecalhoSolicitacao, numeroGuiaPrincipal,
				dadosBeneficiario, dadosSolicitante, caraterAtendimento,
				dtSolicitacao, indicacaoClinica, procedimentosSolicitados,
				dadosExecutante, observacao);
	}

	/**
	 * The executor uses the same operator code as the origin and the requester, plus the executing
	 * contractor name and the CNES.
	 */
	private Executante montaDadosExecutante() {
		String codigoNaOperadora = getCodigoPrestadorNaOperadora();
		String nome = getNomeContratadoExecutante();
		String cnes = getCNES();
		return new Executante(codigoNaOperadora, nome, cnes);
	}

	private Procedimentos[] montaProcedimentosSolicitados() {
		ArrayList<DadosExames> listaExames = getListaExames();
		// A null or empty list yields null rather than an empty array; otherwise there is one
		// entry per exam, in list order.
		if (listaExames == null || listaExames.size() == 0)
			return null;
		Procedimentos[] listaProcedimentos = new Procedimentos[listaExames
				.size()];
		for (int i = 0; i < listaExames.size(); i++) {

			String codigoProcedimento = listaExames.get(i)
					.getCodigoAMBTabelaPreco();
			String descricaoProcedimento = listaExames.get(i).getDescricao();
			// The quantity is turned into text and parsed back into an Integer. For example, a
			// quantity of 3 becomes "3" and then 3. If the text is not a plain integer, new
			// Integer throws NumberFormatException, which aborts the whole send.
			String qtde = String.valueOf(listaExames.get(i)
					.getQuantidadeExame());
			Integer quantidadeSolicitada = new Integer(qtde);

			// Every procedure gets the same table code from getCodigoTabela, whatever the exam.
			Procedimento procedimento = montaProcedimento(getCodigoTabela(),
					codigoProcedimento, descricaoProcedimento);
			listaProcedimentos[i] = new Procedimentos(procedimento,
					quantidadeSolicitada);

		}

		return listaProcedimentos;
	}

	private Procedimento montaProcedimento(String codigoTabela,
										   String codigoProcedimento, String descricaoProcedimento) {
		// The code from getCodigoAMBTabelaPreco is passed to StringUtil.limpaString together with
		// "." and "-" before use; the table code and the description go in unchanged.
		codigoProcedimento = StringUtil.limpaString(codigoProcedimento,
				new String[]{".", "-"});
		return new Procedimento(codigoTabela, codigoProcedimento,
				descricaoProcedimento);

	}

	private Solicitante montaDadosSolicitante() {
		Contratado contratadoSolicitante = montaContratadoSolicitante();
		Profissional profissionalSolicitante = montaProfissionalSolicitante();
		return new Solicitante(contratadoSolicitante, profissionalSolicitante);
	}

	private Profissional montaProfissionalSolicitante() {
		String nomeProf = getNomeProfissional();
		String conselhoProf = getConselhoProfissional();
		String numeroConselhoProf = getNumeroConselhoProfissional();
		String uf = getUF();
		String cBOS = getCBOS();
		return new Profissional(nomeProf, conselhoProf, numeroConselhoProf, uf,
				cBOS);
	}

	/**
	 * CPF and CNPJ are null, so the contractor is identified only by operator code and name; the
	 * status query reuses this same object.
	 */
	private Contratado montaContratadoSolicitante() {
		String codPrestadorNaOperadora = getCodigoPrestadorNaOperadora();
		String cpfContratado = null;
		String cnpjContratado = null;
		String nomeContrata = getNomeContratado();
		return new Contratado(codPrestadorNaOperadora, cpfContratado,
				cnpjContratado, nomeContrata);
	}

	private CabecalhoSolicitacao montaCabecalhoSolicitacao() {
		String regANS = getRegistroANS();
		String numeroGuiaPrest = getNumeroGuiaPrestador();
		return new CabecalhoSolicitacao(regANS, numeroGuiaPrest);
	}

	private Beneficiario montaBeneficiarioDados() {
		String numCarteira = getNumeroCarteira();
		// Fixed at "N" for every beneficiary; numeroCNS is always null. Both flows use this
		// builder.
		String atendimentoRN = "N";
		String nomeBenef = getNomeBeneficiario();
		String numeroCNS = null;

		return new Beneficiario(numCarteira, atendimentoRN, nomeBenef,
				numeroCNS);

	}

	@Override
	public Object enviarSolicitacao() throws Exception {
		// A new stub is created on each call from getAddress(); a malformed address throws
		// MalformedURLException before anything is built.
		SolicitacaoProcedimento30301PortBindingStub proxy = new SolicitacaoProcedimento30301PortBindingStub(
				new URL(getAddress()), null);
		Cabecalho cabecalho = montaCabecalhoTransacao();
		br.com.unimeduberaba.tiss.v30301.SolicitacaoProcedimento solicitacaoProcedimento = montaSolicitacaoProcedimento();
		// Header and body are built before calculaHash() runs, and the digest goes in as the third
		// argument; whatever the stub returns is passed back untyped.
		return proxy.solicitacaoProcedimentoWS(
				cabecalho, solicitacaoProcedimento, calculaHash());
	}

	/**
	 * Usado para montar as informações da autorização da solicitação.
	 * @return a autorização do Prestador.
	 * @throws Exception
	 */
	@Override
	public Object enviarAutorizacao() throws Exception {
		//Cabeçalho deve ser de Solicitação de Status Autorização
		Cabecalho cabecalhoAutorizacao = montaCabecalhoTransacaoAutorizacao();
		StatusAutorizacao solicitacaoStatusAutorizacao = montaSolicitacaoStatusAutorizacao();
		// The status query goes to a separate endpoint from getAddressAutorizacao(), not the one
		// used by enviarSolicitacao.
		SolicitacaoStatusAutorizacao30301PortBindingStub proxyAutorizacao = new SolicitacaoStatusAutorizacao30301PortBindingStub(
				new URL(getAddressAutorizacao()), null);
		return proxyAutorizacao.solicitacaoStatusAutorizacaoWS(cabecalhoAutorizacao,
				solicitacaoStatusAutorizacao, calculaHash());
	}

	/**
	 * Procedimentos serão autorizados de acordo com o número da Guia do prestador.
	 * @return a solicitação de status para ser autorizada.
	 */
	private StatusAutorizacao montaSolicitacaoStatusAutorizacao() {
		// Both this query and montaCabecalhoSolicitacao read getNumeroGuiaPrestador, so a status
		// check matches the guide number sent in the earlier procedure request only if that value
		// has not changed.
		IdentificacaoSolicitacao identificacaoSolicitacao = new IdentificacaoSolicitacao(registroANS,
				getNumeroGuiaPrestador());
		Beneficiario dadosBeneficiario = montaBeneficiarioDados();
		Contratado dadosContratado = montaContratadoSolicitante();
		return new StatusAutorizacao(identificacaoSolicitacao, dadosBeneficiario, dadosContratado);
	}
}

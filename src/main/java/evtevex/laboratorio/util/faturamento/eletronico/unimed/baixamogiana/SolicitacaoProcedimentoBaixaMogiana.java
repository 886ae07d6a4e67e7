/*
 * Builds a TISS SOAP request that asks the operator to authorize SP-SADT procedures, sends it, and
 * returns the raw response text. The constructor reads configuration tags from an XML string and
 * patient and exam data from the DTO, registering most values in a ListaErros.
 * enviarSolicitacaoProcedimento calls getXml, which writes the header (getDadosCabecalho), then
 * the request body (getDadosSolicitacao, which calls getDadosSolicilitante and
 * getProcedimentosSolcitados), and writes the hash tag last. Each content value goes through the
 * inherited addHash before it is written, and calculaHash is only called after all of them. Both
 * the request and the response go through debug.
 */
package evtevex.laboratorio.util.faturamento.eletronico.unimed.baixamogiana;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.ListaErros;
import evtevex.laboratorio.util.faturamento.eletronico.Tiss;
import evtevex.laboratorio.util.faturamento.eletronico.TissWS;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.VersaoTiss;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.soap.SOAPException;

public class SolicitacaoProcedimentoBaixaMogiana extends TissWS {

	/**
	 * Console debug output is on only when a file named debug.evtevex exists in the user's home
	 * directory. It is checked once, when the class loads.
	 */
	private static final boolean DEBUG = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");
	/**
	 * Written as sch:tipoTransacao in every header this class builds.
	 */
	private static final String TIPO_TRANSACAO = "AUTORIZACAO_PROCEDIMENTOS";
	private ListaErros listaErros;
	private ComunicacaoBaixaMogiana comunicacao;
	private String url = "";
	/**
	 * Holds the configured sequencialTransacao plus one, set in the constructor.
	 */
	private String sequencialTransacao = "";
	/**
	 * Raw DTO date, formatted to yyyy-MM-dd only when written; the password encryption in the
	 * header also uses it.
	 */
	private String dataRegistroTransacao = "";
	private String horaRegistroTransacao = "";
	private String codigoPrestadorNaOperadora = "";
	private String cbos = "";
	private String ufExecutante = "";
	private String numeroConselhoProfissionalExecutante = "";
	private String conselhoProfissionalExecutante = "";
	private String codigoNaOperadora = "";
	private String registroANS = "";
	private String login = "", senha = "";
	private String numeroGuiaPrestador = "", numeroSolicitacao = "";
	private String numeroCarteira = "";
	private String nomeBeneficiario = "";
	private List<String> trilhas;
	private boolean leuCartao;
	/**
	 * "S" or "N", derived from the isAtendimentoRN constructor flag.
	 */
	private String atendimentoRN;
	private DadosSolicitacoesBaixaMogianaDTO dados;
	private String nomeContratado;
	/**
	 * When true, the virtual-card token, the magnetic stripe data, tipoIdent and
	 * identificadorBeneficiario are left out of the request.
	 */
	private boolean isNaoEnviarInfoBaixaMogiana = false;
	private String numeroVia;
	private String versaoTiss;
	private static final boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");

	/**
	 * Copies configuration values out of xmlConfigAutorizacao by tag name and combines them with
	 * the DTO and the card data. Nothing is sent from here. The stored sequential number is the
	 * configured one plus one, so a config value of "41" gives "42". A missing or non-numeric
	 * value makes Integer.parseInt throw NumberFormatException before any field is set.
	 */
	public SolicitacaoProcedimentoBaixaMogiana(String xmlConfigAutorizacao, DadosSolicitacoesBaixaMogianaDTO dto, List<String> trilhas, boolean leuCartao, boolean isAtendimentoRN,
			String numeroGuiaPrestador, String numeroSolicitacao, boolean isNaoEnviarInfoBaixaMogiana, String numeroVia, String codigoNaOperadora, String versaoTISS) {

		listaErros = new ListaErros();
		comunicacao = new ComunicacaoBaixaMogiana();

		String seqTransacao = StringUtil.getValor(xmlConfigAutorizacao, "sequencialTransacao");
		Integer seq = Integer.parseInt(seqTransacao) + 1;
		this.sequencialTransacao = listaErros.addValor(seq.toString(), "Sequencial da transação.");
		this.dataRegistroTransacao = listaErros.addValor(dto.getData(), "Data da transação");
		this.horaRegistroTransacao = listaErros.addValor(dto.getHora(), "Hora da transação.");
		String codigoPrestador = StringUtil.getValor(xmlConfigAutorizacao, "codigoPrestador");
		this.codigoPrestadorNaOperadora = listaErros.addValor(codigoPrestador, "Código do prestador na operadora.");
		String cbos = StringUtil.getValor(xmlConfigAutorizacao, "cbosExecutante");
		this.cbos = listaErros.addValor(cbos, "CBOS do executante na operadora.");
		String ufExecutante = StringUtil.getValor(xmlConfigAutorizacao, "ufExecutante");
		this.ufExecutante = listaErros.addValor(ufExecutante, "UF do executante na operadora.");
		String conselhoProfissionalExecutante = StringUtil.getValor(xmlConfigAutorizacao, "conselhoProfissionalExecutante");
		this.conselhoProfissionalExecutante = listaErros.addValor(conselhoProfissionalExecutante, "Conselho profissional do executante na operadora.");
		String numeroConselhoProfissionalExecutante = StringUtil.getValor(xmlConfigAutorizacao, "numeroConselhoProfissionalExecutante");
		this.numeroConselhoProfissionalExecutante = listaErros.addValor(numeroConselhoProfissionalExecutante, "Número conselho profissional do executante na operadora.");
		this.versaoTiss = listaErros.addValor(versaoTISS, "Número conselho profissional do executante na operadora.");
		StringUtil.getValor(xmlConfigAutorizacao, "filialPrestador");
		String registroANSconfig = StringUtil.getValor(xmlConfigAutorizacao, "registroANS");
		this.registroANS = listaErros.addValor(registroANSconfig, "Registro ANS do destino.");
		String l = StringUtil.getValor(xmlConfigAutorizacao, "login");
		this.login = listaErros.addValor(l, "login");
		String s = StringUtil.getValor(xmlConfigAutorizacao, "senha");
		this.senha = listaErros.addValor(s, "senha");
		// When a numeroSolicitacao is given, both numeroSolicitacao and numeroGuiaPrestador take
		// its value and the numeroGuiaPrestador argument is ignored. Otherwise numeroSolicitacao
		// stays "" and is still written as an empty tag.
		if (!Funcoes.textoVazio(numeroSolicitacao)) {
			this.numeroSolicitacao = listaErros.addValor(numeroSolicitacao, "Numero Senha Prestador.");
			this.numeroGuiaPrestador = listaErros.addValor(numeroSolicitacao, "Numero Senha Prestador.");
		} else {
			this.numeroGuiaPrestador = listaErros.addValor(numeroGuiaPrestador, "Numero Guia/Senha Prestador.");
		}
		this.numeroCarteira = listaErros.addValor(dto.getMatriculaPaciente(), "Matrícula do paciente.");
		this.nomeBeneficiario = listaErros.addValor(dto.getNomePaciente(), "Nome do beneficiário.");
		this.nomeContratado = listaErros.addValor(dto.getDescricaoFilial(), "Nome do contratado.");
		this.trilhas = trilhas;
		this.numeroVia = numeroVia;
		this.leuCartao = leuCartao;
		this.atendimentoRN = isAtendimentoRN ? "S" : "N";
		this.dados = dto;
		this.url = StringUtil.getValor(xmlConfigAutorizacao, "caminhoWebService");
		this.isNaoEnviarInfoBaixaMogiana = isNaoEnviarInfoBaixaMogiana;
		this.codigoNaOperadora = codigoNaOperadora;
	}

	/**
	 * Any exception from building or sending is caught and shown to the user as a connection
	 * error, and "" is returned. Callers must therefore treat an empty string as a failed request
	 * rather than as a reply.
	 */
	public String enviarSolicitacaoProcedimento() throws UnsupportedOperationException, SOAPException, IOException {

		String respostaRequest = "";

		try {
			String requestSoap = getXml();
			debug(":::::::::::::::::: Envio de solicitar procedimentos (" + url + ") ::::::::::::::::::\n\n" + requestSoap + "\n");
			respostaRequest = comunicacao.enviarRequisicaoSOAP(url, requestSoap);
			debug(":::::::::::::::::: Retorno solicitar procedimentos (" + url + ") ::::::::::::::::::\n\n" + respostaRequest + "\n");
		} catch (Exception e) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível obter conexão com a operadora.", Funcoes.MENSAGEM_ERRO);
		}
		return respostaRequest;
	}

	/**
	 * Opens and closes the envelope with raw escrever calls and nests the body with abrir/fechar.
	 * If building fails, the error is shown through ErrorLogger and the partially built XML is
	 * still returned and sent.
	 */
	private String getXml() {

		XMLStringBuilder xml = new XMLStringBuilder();

		try {

			xml.escrever("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:sch=\"http://www.ans.gov.br/padroes/tiss/schemas\" xmlns:xd=\"http://www.w3.org/2000/09/xmldsig#\">");
			xml.escrever("<soapenv:Header/>");
			xml.abrir("soapenv:Body");
			xml.abrir("sch:solicitacaoProcedimentoWS");

			getDadosCabecalho(xml);
			getDadosSolicitacao(xml);

			// Must stay after the header and body calls, so that every value passed to addHash has
			// been added before calculaHash runs.
			xml.escrever("sch:hash", calculaHash());

			xml.fechar("sch:solicitacaoProcedimentoWS");
			xml.fechar("soapenv:Body");
			xml.escrever("</soapenv:Envelope>");

		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}

		return xml.getXML();
	}

	private void getDadosCabecalho(XMLStringBuilder xml) throws XMLStringBuilderException {

		xml.abrir("sch:cabecalho");
		xml.abrir("sch:identificacaoTransacao");
		escreverTagAddHash(xml, "sch:tipoTransacao", TIPO_TRANSACAO);
		escreverTagAddHash(xml, "sch:sequencialTransacao", this.sequencialTransacao);
		escreverTagAddHash(xml, "sch:dataRegistroTransacao", Funcoes.formataData("yyyy-MM-dd", dataRegistroTransacao));
		escreverTagAddHash(xml, "sch:horaRegistroTransacao", horaRegistroTransacao);
		xml.fechar("sch:identificacaoTransacao");
		xml.abrir("sch:origem");
		xml.abrir("sch:identificacaoPrestador");
		escreverTagAddHash(xml, "sch:codigoPrestadorNaOperadora", this.codigoPrestadorNaOperadora);
		xml.fechar("sch:identificacaoPrestador");
		xml.fechar("sch:origem");
		xml.abrir("sch:destino");
		escreverTagAddHash(xml, "sch:registroANS", this.registroANS);
		xml.fechar("sch:destino");
		// The Padrao tag is always V_4_01_00, whatever version was passed to the constructor.
		escreverTagAddHash(xml, "sch:Padrao", VersaoTiss.V_4_01_00.getDescricao());
		xml.abrir("sch:loginSenhaPrestador");
		escreverTagAddHash(xml, "sch:loginPrestador", this.login);

		// The password is encrypted with the same date and time written in identificacaoTransacao
		// above, so those two values must not change between the two uses.
		String senhaCripto = ComunicacaoBaixaMogiana.criptografarSenha(this.senha, dataRegistroTransacao, horaRegistroTransacao);
		escreverTagAddHash(xml, "sch:senhaPrestador", senhaCripto);
		xml.fechar("sch:loginSenhaPrestador");
		xml.fechar("sch:cabecalho");

	}

	private void getDadosSolicitacao(XMLStringBuilder xml) throws XMLStringBuilderException {

		xml.abrir("sch:solicitacaoProcedimento");
		xml.abrir("sch:solicitacaoSP-SADT");
		xml.abrir("sch:cabecalhoSolicitacao");
		escreverTagAddHash(xml, "sch:registroANS", this.registroANS);
		escreverTagAddHash(xml, "sch:numeroGuiaPrestador", this.numeroGuiaPrestador);
		escreverTagAddHash(xml, "sch:numeroSolicitacao", this.numeroSolicitacao);
		xml.fechar("sch:cabecalhoSolicitacao");
		// The token is sent only for a virtual card when sending card info is enabled. In every
		// other case the tag is still written, but empty.
		escreverTagAddHash(xml, "sch:codValidacao", !isNaoEnviarInfoBaixaMogiana && dados.isCartaoVirtual() ? dados.getToken() : "");
		xml.abrir("sch:dadosBeneficiario");
		escreverTagAddHash(xml, "sch:numeroCarteira", this.numeroCarteira);
		escreverTagAddHash(xml, "sch:nomeBeneficiario", StringUtil.removerAcentos(this.nomeBeneficiario));

		// The stripe tracks are numbered from 1, so a list of three tracks yields trilha1, trilha2
		// and trilha3. trilhas must be non-null whenever leuCartao is true.
		if (!isNaoEnviarInfoBaixaMogiana && leuCartao) {
			escreverTagAddHash(xml, "sch:viaCarteira", numeroVia);
			xml.abrir("sch:tarjaMagnetica");
			for (int i = 1; i <= this.trilhas.size(); i++) {
				escreverTagAddHash(xml, "sch:trilha" + i, this.trilhas.get(i - 1));
			}
			xml.fechar("sch:tarjaMagnetica");
		}
		escreverTagAddHash(xml, "sch:atendimentoRN", this.atendimentoRN);
		if (!isNaoEnviarInfoBaixaMogiana) {
			// A virtual card gives tipoIdent "09" with an empty identificadorBeneficiario.
			// Otherwise both are "01".
			escreverTagAddHash(xml, "sch:tipoIdent", dados.isCartaoVirtual() ? "09" : "01");
			escreverTagAddHash(xml, "sch:identificadorBeneficiario", dados.isCartaoVirtual() ? "" : "01");
		}
		xml.fechar("sch:dadosBeneficiario");
		getDadosSolicilitante(xml);
		// Urgent requests are sent as "2" and all others as "1".
		escreverTagAddHash(xml, "sch:caraterAtendimento", dados.isUrgente() ? "2" : "1");
		escreverTagAddHash(xml, "sch:dataSolicitacao", Funcoes.formataData("yyyy-MM-dd", dados.getDataRequisicao()));
		// indicacaoClinica is omitted entirely when the clinical data is empty.
		if (!Funcoes.textoVazio(dados.getDadosClinicos())) {
			escreverTagAddHash(xml, "sch:indicacaoClinica", StringUtil.removerAcentos(dados.getDadosClinicos()));
		}
		getProcedimentosSolcitados(xml);

		xml.abrir("sch:dadosExecutante");
		escreverTagAddHash(xml, "sch:codigonaOperadora", this.codigoNaOperadora);
		escreverTagAddHash(xml, "sch:nomeContratado", StringUtil.removerAcentos(this.nomeContratado));
		escreverTagAddHash(xml, "sch:conselhoProfissional", this.conselhoProfissionalExecutante);
		escreverTagAddHash(xml, "sch:numeroConselhoProfissional", this.numeroConselhoProfissionalExecutante);
		escreverTagAddHash(xml, "sch:UF", this.ufExecutante);
		escreverTagAddHash(xml, "sch:CBOS", this.cbos);
		xml.fechar("sch:dadosExecutante");
		xml.fechar("sch:solicitacaoSP-SADT");
		xml.fechar("sch:solicitacaoProcedimento");

	}

	/**
	 * Sorts the DTO's own exam list in place by getOrdem, so the caller's list is reordered too. A
	 * null ordem on ex1 makes compareTo throw NullPointerException. Each exam becomes a separate
	 * procedimentosSolicitados element with its code table, code, unaccented name and quantity.
	 */
	private void getProcedimentosSolcitados(XMLStringBuilder xml) throws XMLStringBuilderException {

		Collections.sort(dados.getExames(), new Comparator<DadosSolicitacoesExameBaixaMogianaDTO>() {
			@Override
			public int compare(DadosSolicitacoesExameBaixaMogianaDTO ex1, DadosSolicitacoesExameBaixaMogianaDTO ex2) {
				return ex1.getOrdem().compareTo(ex2.getOrdem());
			}
		});

		for (DadosSolicitacoesExameBaixaMogianaDTO exame : dados.getExames()) {
			xml.abrir("sch:procedimentosSolicitados");
			xml.abrir("sch:procedimento");
			escreverTagAddHash(xml, "sch:codigoTabela", exame.getCodigoTabela());
			escreverTagAddHash(xml, "sch:codigoProcedimento", exame.getCodigoProcedimento());
			escreverTagAddHash(xml, "sch:descricaoProcedimento", StringUtil.removerAcentos(exame.getNomeProcedimento()));
			xml.fechar("sch:procedimento");
			escreverTagAddHash(xml, "sch:quantidadeSolicitada", exame.getQuantidadeSolicitada().toString());
			xml.fechar("sch:procedimentosSolicitados");
		}

	}

	/**
	 * Writes the requesting doctor. The doctor's name fills both nomeContratadoSolicitante and
	 * nomeProfissional. The council acronym is translated through ConselhoMedicoUtil, and the UF
	 * is written as its IBGE code.
	 */
	private void getDadosSolicilitante(XMLStringBuilder xml) throws XMLStringBuilderException {

		xml.abrir("sch:dadosSolicitante");
		xml.abrir("sch:contratadoSolicitante");
		escreverTagAddHash(xml, "sch:codigoPrestadorNaOperadora", dados.getCodigoOpMedico());
		xml.fechar("sch:contratadoSolicitante");
		escreverTagAddHash(xml, "sch:nomeContratadoSolicitante", StringUtil.removerAcentos(dados.getNomeMedico()));
		xml.abrir("sch:profissionalSolicitante");
		escreverTagAddHash(xml, "sch:nomeProfissional", StringUtil.removerAcentos(dados.getNomeMedico()));
		escreverTagAddHash(xml, "sch:conselhoProfissional", ConselhoMedicoUtil.getCodigoMedico(dados.getSiglaConselho()));
		escreverTagAddHash(xml, "sch:numeroConselhoProfissional", dados.getNumeroConselho());
		escreverTagAddHash(xml, "sch:UF", Funcoes.getCodigoIbgeUF(dados.getUfMedico()).toString());
		String cbosMedico = dados.getCBOSMedico();
		// Unlike the header's fixed Padrao, the CBO conversion uses the TISS version given to the
		// constructor, looked up by its description.
		String cbosTiss = Tiss.getCodigoCBO(cbosMedico, cbosMedico, VersaoTiss.getVersaoPorDescricao(this.versaoTiss));
		escreverTagAddHash(xml, "sch:CBOS", cbosTiss);
		xml.fechar("sch:profissionalSolicitante");
		xml.fechar("sch:dadosSolicitante");

	}

	/**
	 * The text written into the tag is whatever addHash returns for the content, so every call
	 * both feeds the hash and writes the tag.
	 */
	private void escreverTagAddHash(XMLStringBuilder xml, String tag, String conteudo) {
		xml.escrever(tag, addHash(conteudo));
	}

	/**
	 * Console output depends on DEBUG, but every message is always passed to gravarXml.
	 */
	private static void debug(String mensagem) {

		if (DEBUG) {
			System.out.println("Debug: " + mensagem);
		}
		ComunicacaoBaixaMogiana.gravarXml(mensagem);
	}

	public String getSequencialTransacao() {
		return sequencialTransacao;
	}
}

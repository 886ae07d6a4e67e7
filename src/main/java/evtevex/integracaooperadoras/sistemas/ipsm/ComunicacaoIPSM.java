/*
 * Calls the IPSM web service over HTTP for six operations: getting a token, checking eligibility,
 * cancelling, requesting and querying procedures, and confirming a procedure. Each public method
 * builds a fresh client with 40-second timeouts and sends JSON by POST, except confirmation, which
 * uses GET with query parameters. It reads the body through RespostaIPSMDTO and logs request and
 * reply to standard output. Every call except the token call sends the token it is given in a
 * header, returns null unless the status is 200, and on 200 hands the body to a per-operation
 * parser. The token call reports failure through flags instead.
 */
package evtevex.integracaooperadoras.sistemas.ipsm;

import evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento.CancelaProcedimentoIPSMUtil;
import evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento.ConfigCancelamentoProcedimentoIPSM;
import evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento.EnvioCancelamentoProcedimentoIPSM;
import evtevex.integracaooperadoras.sistemas.ipsm.cancelaprocedimento.RetornoCancelamentoDTO;
import evtevex.integracaooperadoras.sistemas.ipsm.confirmacaoprocedimento.ConfigConfirmacaoProcedimento;
import evtevex.integracaooperadoras.sistemas.ipsm.confirmacaoprocedimento.RetornoConfirmacaoProcedimentoIPSM;
import evtevex.integracaooperadoras.sistemas.ipsm.confirmacaoprocedimento.RetornoMensagemIPSM;
import evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao.ConfigConsultaProcedimentoIPSM;
import evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao.ConsultaAutorizacaoIPSMUtil;
import evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao.DadosConsultaAutorizacaoIPSMDto;
import evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao.EnvioConsultaAutorizacaoIPSM;
import evtevex.integracaooperadoras.sistemas.ipsm.consultastatusautorizacao.RetornoConsultaStatusProcedimentoDTO;
import evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade.ConfigElegibilidadeIPSM;
import evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade.InfoEnvioElegibilidadeIpsmDTO;
import evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade.RetornoElegibilidadeIpmsDTO;
import evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade.VerificarElegibilidadeIpsmDTO;
import evtevex.integracaooperadoras.sistemas.ipsm.elegibilidade.VerificarElegibilidadeIpsmUtil;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento.ConfigSolicitarProcedimentosIPSM;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento.EnvioSolicitaProcedimentoIPSM;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento.RetornoSolicitaProcedimentoIpmsDTO;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitaprocedimento.SolicitaProcedimentoIPSMUtil;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitatoken.ConfigSolicitarTokenSenhaIPSMDTO;
import evtevex.integracaooperadoras.sistemas.ipsm.solicitatoken.SenhaTokenIPSM;
import evtevex.laboratorio.util.parsers.softlab.TokenDTO;
import evtevex.util.StringUtil;

import java.io.IOException;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class ComunicacaoIPSM {

	/**
	 * Header name under which every call after authentication carries the token, sent as given
	 * with no prefix.
	 */
	private static final String AUTHORIZATION = "Authentication";
	private static final String CONTENT_TYPE = "Content-type";
	/**
	 * In milliseconds, so 40 s, used for connecting, for leasing a connection and for each socket
	 * read.
	 */
	private static final int TIMEOUT = 40000;
	/**
	 * Constant true, so every debug call below prints to standard output.
	 */
	private static final boolean DEBUG = true;
	
	public ComunicacaoIPSM(){
		//construtor
	}
	
	/**
	 * Encrypts the configured password with the configured key and posts the login and the
	 * encrypted password as JSON. On 200 it stores the token read from the body; otherwise it sets
	 * the error flag and a message taken from the body. No token header is sent here.
	 */
	public SenhaTokenIPSM solicitarToken(ConfigSolicitarTokenSenhaIPSMDTO dtoConfig) throws IOException{
		SenhaTokenIPSM senhaToken = new SenhaTokenIPSM();
		CloseableHttpClient httpClient = criarHttpClientComTimeout();

		String senha = CriptografiaIPSM.criptIPSM(dtoConfig.getChave(), dtoConfig.getSenha());

		AutenticacaoIPSMDTO dto = new AutenticacaoIPSMDTO();
		dto.setUsuario(dtoConfig.getLogin());
		dto.setSenha(senha);

		String json = AutenticacaoIPSMDTO.toJson(dto);
		debug("-----------------");
		// o corpo contém a senha, por isso só o usuário vai para o log
		debug("solicitação de token envio: usuário "+dtoConfig.getLogin());
		HttpPost post = setPost(json, dtoConfig.getLinkWebservice());

		CloseableHttpResponse response = httpClient.execute(post);
		RespostaIPSMDTO result = RespostaIPSMDTO.parseHttpResponse(response);
		debug("solicitação de token respondeu http cód: "+response.getStatusLine().getStatusCode());
		// On success the body holds the token, so only a fixed text is logged; on failure the raw
		// body is logged.
		debug("solicitação de token retornou: "+(statusOK(response) ? "token recebido" : result.getConteudo()));
		debug("-------------------");
		
		if(statusOK(response)) {
			senhaToken.setExisteErro(false);
			senhaToken.setSenha(getToken(result));
		}else {
			senhaToken.setExisteErro(true);
			// The message is taken from the response text by StringUtil.getValor, first with
			// "body" and then with "h1".
			senhaToken.setMensagemErro(StringUtil.getValor(StringUtil.getValor(result.getConteudo(),"body"),"h1"));
		}

		return senhaToken;
	}

	/**
	 * Reads the token field of the JSON body through TokenDTO.fromJson.
	 */
	private String getToken(RespostaIPSMDTO respostaDTOTokem) {
		return TokenDTO.fromJson(respostaDTOTokem.getConteudo()).getToken();
	}
	
	/**
	 * Builds the eligibility request from config and info, then posts it with the token. On 200 it
	 * parses the body and stamps the result with the registration date from the request's own
	 * header, not from the response.
	 */
	public RetornoElegibilidadeIpmsDTO verificaElegibilidade(ConfigElegibilidadeIPSM config, InfoEnvioElegibilidadeIpsmDTO info, String token) throws IOException{

		CloseableHttpClient httpClient = criarHttpClientComTimeout();

		VerificarElegibilidadeIpsmDTO dtoEnvio = VerificarElegibilidadeIpsmUtil.montaInformacoesElegibilidade(config,info);

		String json = VerificarElegibilidadeIpsmDTO.toJson(dtoEnvio);
		debug("------------------");
		debug("verificando elegibilidade envio: "+json);
		HttpPost post = setPost(json, config.getCaminhoWebService());
		post.setHeader(AUTHORIZATION, token);

		CloseableHttpResponse response = httpClient.execute(post);
		RespostaIPSMDTO result = RespostaIPSMDTO.parseHttpResponse(response);
		debug("verificando elegibilidade http cód: "+response.getStatusLine().getStatusCode());
		String conteudo = result.getConteudo();
		debug("verificando elegibilidade retornou: "+conteudo);
		debug("--------------------");
		RetornoElegibilidadeIpmsDTO retorno;
		if(statusOK(response)) {
			retorno = VerificarElegibilidadeIpsmUtil.trataRetornoElegibilidade(conteudo);
			retorno.setData(dtoEnvio.getCabecalho().getIdentificacaoTransacao().getDataRegistroTransacao());
		}else {
			retorno=null;
		}

		return retorno;
	}

	/**
	 * Posts the given cancellation request unchanged. On 200 the parsed result is tagged with the
	 * provider guide number read back from the request, because the parser only receives the
	 * response text.
	 */
	public RetornoCancelamentoDTO cancelamentoProcedimento(ConfigCancelamentoProcedimentoIPSM config, EnvioCancelamentoProcedimentoIPSM info, String token) throws IOException {

		CloseableHttpClient httpClient = criarHttpClientComTimeout();

		String json = EnvioCancelamentoProcedimentoIPSM.toJson(info);
		debug("----------------------");
		debug("cancelamento de procedimento envio: "+json);
		HttpPost post = setPost(json, config.getCaminhoWebservice());
		post.setHeader(AUTHORIZATION, token);

		CloseableHttpResponse response = httpClient.execute(post);
		RespostaIPSMDTO result = RespostaIPSMDTO.parseHttpResponse(response);
		String conteudo = result.getConteudo();
		debug("cancelamento de procedimento http cód: "+response.getStatusLine().getStatusCode());
		debug("cancelamento de procedimento retornou: "+conteudo);
		debug("-----------------------");
		RetornoCancelamentoDTO retorno;
		if(statusOK(response)) {
			retorno = CancelaProcedimentoIPSMUtil.trataRetorno(conteudo);
			retorno.setGuia(info.getPrestadorParaOperadora().getCancelaGuia().getGuia().getDadosGuia().getNumeroGuiaPrestador());
		}else {
			retorno=null;
		}

		return retorno;
	}
	
	/**
	 * Posts the procedure request. On 200 the body is parsed together with the main guide number
	 * taken from the SP/SADT request in info.
	 */
	public RetornoSolicitaProcedimentoIpmsDTO solicitaProcedimentos(ConfigSolicitarProcedimentosIPSM config, EnvioSolicitaProcedimentoIPSM info, String token) throws IOException {

		CloseableHttpClient httpClient = criarHttpClientComTimeout();

		String json = EnvioSolicitaProcedimentoIPSM.toJson(info);
		debug("-------------------------");
		debug("solicitando procedimentos envio: "+json);
		HttpPost post = setPost(json, config.getCaminhoWebservice());
		post.setHeader(AUTHORIZATION, token);

		CloseableHttpResponse response = httpClient.execute(post);
		RespostaIPSMDTO result = RespostaIPSMDTO.parseHttpResponse(response);
		debug("solicitando procedimentos http cód: "+response.getStatusLine().getStatusCode());
		debug("solicitando procedimentos retornou: "+result.getConteudo());
		debug("------------------------");
		String retornoSol = result.getConteudo();
		RetornoSolicitaProcedimentoIpmsDTO retorno;
		
		if(statusOK(response)) {
			retorno = SolicitaProcedimentoIPSMUtil.trataRetornoSolicitacaoProcedimentos(retornoSol, info.getPrestadorParaOperadora().getSolicitacaoProcedimento().getSolicitacaoSPSADT().getNumeroGuiaPrincipal());
		}else {
			retorno=null;
		}

		return retorno;
	}
	
	/**
	 * Converts the query DTO into the send format before serializing it. On 200 the body is parsed
	 * with the provider guide number from the same DTO.
	 */
	public RetornoConsultaStatusProcedimentoDTO consultaStatusAutorizacao(ConfigConsultaProcedimentoIPSM config, DadosConsultaAutorizacaoIPSMDto dto, String token) throws IOException {
		
		CloseableHttpClient httpClient = criarHttpClientComTimeout();

		String json = EnvioConsultaAutorizacaoIPSM.toJson(ConsultaAutorizacaoIPSMUtil.dtoTOEnvioConsulta(dto));
		debug("---------------");
		debug("consulta de status de procedimentos envio: "+json);
		HttpPost post = setPost(json, config.getCaminhoWebservice());
		post.setHeader(AUTHORIZATION, token);

		CloseableHttpResponse response = httpClient.execute(post);
		RespostaIPSMDTO result = RespostaIPSMDTO.parseHttpResponse(response);
		String conteudo = result.getConteudo();
		debug("consulta de status de procedimentos http cód: "+response.getStatusLine().getStatusCode());
		debug("consulta de status de procedimentos retornou: "+conteudo);
		debug("---------------");
		RetornoConsultaStatusProcedimentoDTO retorno;
		
		if(statusOK(response)) {
			retorno = ConsultaAutorizacaoIPSMUtil.trataRetornoConsultaStatus(conteudo, dto.getNumeroGuiaPrestador());
		}else {
			retorno=null;
		}

		return retorno;
	}
	
	/**
	 * Sends a GET with the procedure password, the executor CPF and the CBOS in the query string.
	 * On 200 the body is read as RetornoMensagemIPSM and its mensagem goes to setValoresByRetorno.
	 * Any other status returns null and discards the object built at the start.
	 */
	public RetornoConfirmacaoProcedimentoIPSM confirmaProcedimento(ConfigConfirmacaoProcedimento config,String token, String senhaProcedimento) throws IOException {
		RetornoConfirmacaoProcedimentoIPSM retorno = new RetornoConfirmacaoProcedimentoIPSM();
		
		CloseableHttpClient httpClient = criarHttpClientComTimeout();

		StringBuilder url = new StringBuilder(config.getCaminhoWebService());
		url.append("?senha=").append(senhaProcedimento);
		// Strips dots and hyphens, so "123.456.789-00" becomes "12345678900". Both config values
		// must be non-null.
		url.append("&cpfExecutante=").append(config.getCpfExecutante().replace(".", "").replaceAll("-",""));
		url.append("&cbos=").append(config.getCbosExecutante().replace(".", "").replaceAll("-", ""));
		
		HttpGet get = setGet(url.toString());
		get.setHeader(AUTHORIZATION, token);
		debug("----------------");
		debug("url com informações para confirmação de procedimento: "+url.toString());
		CloseableHttpResponse response = httpClient.execute(get);
		RespostaIPSMDTO result = RespostaIPSMDTO.parseHttpResponse(response);
		debug("confirmando procedimento http cód: "+response.getStatusLine().getStatusCode());
		debug("confirmando procedimento retornou: "+result.getConteudo());
		debug("----------------");
		String conteudo = result.getConteudo();
		if(statusOK(response)) {
			RetornoMensagemIPSM erro = RetornoMensagemIPSM.fromJson(conteudo);
			retorno.setValoresByRetorno(erro.getMensagem());
		}else {
			retorno=null;
		}

		return retorno;
	}
	

	/**
	 * Declares JSON as both the accepted type and the content type, though the GET carries no
	 * body.
	 */
	private HttpGet setGet(String url) {
		HttpGet get = new HttpGet(url);
		get.setHeader("Accept", "application/json");
        get.setHeader(CONTENT_TYPE, "application/json; charset=utf-8");
		return get;
	}
	
	/**
	 * The body bytes are encoded as UTF-8, while the Content-type header names no charset.
	 */
	private HttpPost setPost(String json, String url) {
		HttpPost post = new HttpPost(url);
		post.setHeader(CONTENT_TYPE, "application/json");
		post.setEntity(new StringEntity(json, "UTF-8"));
		return post;
	}

	/**
	 * Builds a new client on every call, so no connection state is shared between operations.
	 */
	private CloseableHttpClient criarHttpClientComTimeout() {
		return HttpClientBuilder.create()
				.setDefaultRequestConfig(configurarTimeout())
				.build();
	}

	private RequestConfig configurarTimeout() {
		return RequestConfig.custom()
				.setConnectTimeout(TIMEOUT)
				.setConnectionRequestTimeout(TIMEOUT)
				.setSocketTimeout(TIMEOUT)
				.build();
	}

	/**
	 * Only exactly 200 counts as success; any other code, including other 2xx codes, takes the
	 * failure branch.
	 */
	private boolean statusOK(CloseableHttpResponse response) {
		return null!=response && response.getStatusLine().getStatusCode()==200;
	}
	
	private void debug(String mensagem) {
		if(DEBUG) {
			System.out.println(mensagem);
		}
	}

	
}

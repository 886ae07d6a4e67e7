/*
 * Runs one integration pass with a hospital web service. integrarHospital resets the error
 * container, reads endpoints, credentials and health-plan entries from the configuration XML given
 * to the constructor, and only when all are present runs a query step and then a send step. Each
 * step builds a SaluxService on this object and uses a fresh statement from ConexaoTemporaria.
 * Failures are never thrown to the caller: montaExcecao turns each into an
 * IntegracaoHospitalException added to erros.errosProcesso, and that container is returned.
 */
package evtevex.integracaohospitais.sistemas.salux;

import evtevex.comum.ConexaoTemporaria;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;
import evtevex.integracaohospitais.util.IntegracaoHospitalException;
import evtevex.integracaohospitais.util.salux.service.SaluxService;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.Window;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import sxservices.web.salux.WsUsuario;

public class IntegracaoHospitalSalux extends AbstractIntegracaoHospital {

	/**
	 * Read once per instance: debug output is on only if a file named debug.evtevex exists in the
	 * user's home folder when the object is built.
	 */
	private final boolean DEBUG = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");
	
	private static final String HINT_EXECUTANDO = "INTEGRANDO DADOS";
	
	private static final String PROCESSO_CARREGAR_PARAMETROS = "carregando parâmetros";
	private static final String PROCESSO_LOGIN = "autenticação no sistema salux";
	private static final String PROCESSO_INSERIRPACIENTE = "inserindo paciente";
	private static final String PROCESSO_INSERIRPROFISSIONAL = "inserindo profissional";
	private static final String PROCESSO_INSERIRREQUISICAO = "inserindo requisição";
	private static final String PROCESSO_INSERIREXAMEREQUISICAO = "inserindo EXAME";
	private static final String PROCESSO_CONSULTAR_INTEGRACAO_HOSPITAL = "consultando integração hospital";
	private static final String PROCESSO_ENVIAR_INTEGRACAO_HOSPITAL = "enviar integração hospital";
	
	private static final String TAG_ERRO_INTEGRACAOHOSPITAL = "IntegracaoHospital";	
	private static final String TAG_ERRO_NOMEINTEGRACAOHOSPITAL = "NomeIntegracaoHospital";
	
	public static final String TAG_ERRO_IDSOLICITACAO = "idSolicitacao";
	private static final String TAG_ERRO_FILIAL = "filial";
	private static final String TAG_ERRO_CODREQ = "codReq";
	private static final String TAG_ERRO_RETORNO = "retorno";
	private static final String SITUACAO_ERROCONVENIO  = "C";
	private static final String SITUACAO_ERROEXAME = "E";
	
	public static final String TIPO_OPERACAO_SALUX_COLETA_EXAME = "M";
	
	public static final String STATUS_INTEGRACAO_PENDENTE = "P";
	public static final String STATUS_INTEGRACAO_ENVIADO = "I";
	public static final String STATUS_INTEGRACAO_ERRO = "E";
	
	/**
	 * Public error container, replaced with a new one at the start of every integrarHospital call,
	 * so errors from an earlier run are not returned again.
	 */
	public DadosErrosIntegracaoHospital erros = null;
	
	private String webService;
	private String webServiceSadt;
	private String login;
	private String senha;
	/**
	 * Unlike the other settings, validarConfiguracao does not load this from the XML; only
	 * setCodigoConvenio assigns it.
	 */
	private String codigoConvenio;
	/**
	 * Raw "convenios" fragment of the configuration; the planoSaude entries are extracted from it.
	 */
	private String convenio;

	/**
	 * Configuration XML fixed by the constructor; setXML leaves it unchanged.
	 */
	protected String xml;
	private Integer codigoRequisicao;
	
	private XMLStringBuilder xmlErro;
	
	public IntegracaoHospitalSalux(String xml) {
	
		this.xml = xml;
		
	}

	@Override
	public DadosErrosIntegracaoHospital integrarHospital() {
	
		debug("integração iniciada");
		
		Statement st = null;
		Laboratorio.setIconeIntegracaoHospital(ICONE_EXECUTANDO);
		Laboratorio.setHintIntegracaoHospital(HINT_EXECUTANDO);
		
		erros = new DadosErrosIntegracaoHospital(); 
		
		debug("carregando configurações padrão");
		// The send step runs after the query step even when the query step recorded an error,
		// because consultaIntegracaoHospital only adds to erros and never stops the run.
		if (validarConfiguracao()) {
		
			consultaIntegracaoHospital();
			enviarIntegracaoHospital();
		}
		return erros;
		
	}
	
	/**
	 * All fields are assigned from the XML before any check, so they keep what was read even when
	 * validation fails. Checks run in order and stop at the first missing value, so at most one
	 * error is recorded per run: with both login and senha empty, only the login message is added.
	 */
	private boolean validarConfiguracao() {
	
		String estacao = StringUtil.getValor(xml ,"estacaoIntegradora");
		webService = StringUtil.getValor(xml ,"webServiceCadastro");
		webServiceSadt = StringUtil.getValor(xml,"webServiceSADT");
		login = StringUtil.getValor(xml, "login");
		senha  = StringUtil.getValor(xml,"senha");
		convenio = StringUtil.getValor(xml,"convenios");
		// The planoSaude values are only checked for presence here; nothing stores them.
		String[] planoSaude = StringUtil.getValores(convenio, "planoSaude");
		
		if (Funcoes.textoVazio(estacao)) {
			
			erros.errosProcesso.add(montaExcecao(null ,PROCESSO_CARREGAR_PARAMETROS ,"Estação não informada na configuração da integração com hospital.", null, null));
			return false;
		}
		if (Funcoes.textoVazio(webService)) {
		
			erros.errosProcesso.add(montaExcecao(null ,PROCESSO_CARREGAR_PARAMETROS ,"O endereço do WebService não informada na configuração da integração com hospital.", null, null));
			return false;
		}
		if (Funcoes.textoVazio(webServiceSadt)) {
			
			erros.errosProcesso.add(montaExcecao(null ,PROCESSO_CARREGAR_PARAMETROS ,"O endereço do WebService SADT não informada na configuração da integração com hospital.", null, null));
			return false;
			
		}
		if (Funcoes.textoVazio(login)) {
			
			erros.errosProcesso.add(montaExcecao(null ,PROCESSO_CARREGAR_PARAMETROS ,"O login não informada na configuração da integração com hospital.", null, null));
			return false;
			
		}
		if (Funcoes.textoVazio(senha)) {
			
			erros.errosProcesso.add(montaExcecao(null ,PROCESSO_CARREGAR_PARAMETROS ,"A senha não informada na configuração da integração com hospital.", null, null));
			return false;
			
		}
		if (planoSaude == null || planoSaude.length == 0) {
			
			erros.errosProcesso.add(montaExcecao(null ,PROCESSO_CARREGAR_PARAMETROS ,"Plano de saúde não informado na configuração da integração com hospital.", null, null));
			return false;
			
		}
		
		return true;
		
	}
	
	/**
	 * Passes null for filial and log code, so the built exception gets filial 1 and a null log
	 * code.
	 */
	public IntegracaoHospitalException montaExcecao(Exception exception ,String nomeProcesso ,String mensagem ,HashMap<String ,Object> chaves ,ArrayList<String> xmls) {
		return montaExcecao(exception, nomeProcesso, mensagem, chaves, xmls, null, null);
	}
	
	/**
	 * The message is assembled in this order: upper-cased process name, then the inner
	 * IntegracaoHospitalException text, the given message and key/value pairs, each preceded by "
	 * - ", then the exception text on a new line. For example, "enviar integração hospital",
	 * "timeout" and {codReq=5} give "ENVIAR INTEGRAÇÃO HOSPITAL - timeout - CODREQ = 5". Keys come
	 * from a HashMap, so their order is not defined.
	 */
	public IntegracaoHospitalException montaExcecao(Exception exception ,String nomeProcesso ,String mensagem ,HashMap<String ,Object> chaves ,ArrayList<String> xmls ,String codigoFilialLog ,Long codigoLog) {
		
		//montar a mensagem da exceção
		StringBuilder buf = new StringBuilder();
		if (nomeProcesso != null)
			buf.append(nomeProcesso.toUpperCase());
		if (exception != null && (exception instanceof IntegracaoHospitalException)) {
			buf.append(" - ").append(((IntegracaoHospitalException)exception).getMensagemErro());
		}
		if (mensagem != null) {
			buf.append(" - ").append(mensagem);
		}
		if (chaves != null) {
		
			buf.append(" - ");
			int i = 0;
			for (String chave: chaves.keySet()) {
				if (i > 0)
					buf.append(", ");
				Object valor = chaves.get(chave);
				buf.append(chave.toUpperCase()).append(" = ").append((valor == null ? "null" : valor.toString()));
				i++;
			}
		}

		if (exception != null) {
		
			buf.append("\n").append(exception.toString());
			// For SQL failures the last command run through ConexaoTemporaria is added, to show
			// which statement failed.
			if (exception instanceof SQLException)
				buf.append("\nÚltimo comando: ").append(ConexaoTemporaria.getUltimoComando());
			
		}
		
		//xmls
		StringBuilder xmlAux = new StringBuilder();
		// Joins the XML texts with a blank line between them. The separator is skipped while the
		// buffer is still empty, so the first text gets none.
		if (xmls != null) {
			for (String aux: xmls) {
				if (!Funcoes.textoVazio(xmlAux.toString()))
					xmlAux.append("\n\n");
				xmlAux.append(aux);
			}
		}
		
		//montar a exceção
		String tmp = codigoFilialLog;
		// Falls back to filial 1 when no code is given or the code is not numeric, so
		// Integer.valueOf receives a number.
		if (tmp == null || !Funcoes.isNumeric(tmp))
			tmp = "1";
		IntegracaoHospitalException novaExcecao = new IntegracaoHospitalException(exception, Integer.valueOf(tmp), codigoLog, null, buf.toString(), xmlAux.toString(), null);
		// Copies the original stack trace, so the report points at where the failure happened
		// rather than at this method.
		if (exception != null)
			novaExcecao.setStackTrace(exception.getStackTrace());
	
		return novaExcecao;
		
	}
	
	/**
	 * The statement is closed in finally on both success and failure. arquivaSQL is reached only
	 * when the service call returns without throwing.
	 */
	private void consultaIntegracaoHospital() {
		
		Statement st = ConexaoTemporaria.getStatement();
		try {
			SaluxService service = new SaluxService(this);

			WsUsuario wsUsuario = new WsUsuario(login, senha);
			
			service.consultaIntegracaoHospital(st, wsUsuario);
			ConexaoTemporaria.arquivaSQL();
			
		} catch (Exception e) {
			// Only e.getMessage() is kept, with null as the exception, so the recorded error
			// carries no exception text or stack trace.
			erros.errosProcesso.add(montaExcecao(null, PROCESSO_CONSULTAR_INTEGRACAO_HOSPITAL, e.getMessage(), null, null));
			return;
		}finally {
			DBUtil.fecharStatement(st);
		}
		
	}
	
	/**
	 * Same pattern as the query step: new service, credentials from the loaded login and senha,
	 * SQL archived on success, and the statement always closed.
	 */
	private void enviarIntegracaoHospital() {
		
		Statement st = ConexaoTemporaria.getStatement();
		try {

			SaluxService service = new SaluxService(this);
			service.enviarIntegracaoHospital(st, new WsUsuario(login, senha));
			ConexaoTemporaria.arquivaSQL();
		} catch (Exception e) {
			erros.errosProcesso.add(montaExcecao(null, PROCESSO_ENVIAR_INTEGRACAO_HOSPITAL, e.getMessage(), null, null));
			return;
		}finally {
			DBUtil.fecharStatement(st);
		}
		
	}
	
	@Override
	public void setXML(String xml) {
		
	}

	@Override
	public String getXML() {
		return null;
	}

	/**
	 * Returns a fixed false, and isConexaoOK below returns a fixed true.
	 */
	@Override
	public boolean getConectarBanco() {
		return false;
	}

	@Override
	public void configurar(Window parent, String xmlConfig, boolean configurarServidor) {
		
	}

	@Override
	public boolean isConexaoOK() {
		return true;
	}

	@Override
	public void fecharConexoes() {
		
	}
	
	/**
	 * Prints to standard output only when the debug file existed at construction time.
	 */
	private void debug(String mensagem) {
		
		if (DEBUG)
			System.out.println("Debug: " + mensagem);
		
	}

	/**
	 * These accessors expose the values loaded by validarConfiguracao. A value set through a
	 * setter lasts only until the next integrarHospital call reads the XML again, except
	 * codigoConvenio, which only its setter assigns.
	 */
	public String getCodigoConvenio() {
		return codigoConvenio;
	}

	public void setCodigoConvenio(String codigoConvenio) {
		this.codigoConvenio = codigoConvenio;
	}

	public String getWebService() {
		return webService;
	}

	public void setWebService(String webService) {
		this.webService = webService;
	}

	public String getWebServiceSadt() {
		return webServiceSadt;
	}

	public void setWebServiceSadt(String webServiceSadt) {
		this.webServiceSadt = webServiceSadt;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}
	
}

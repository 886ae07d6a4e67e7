/*
 * Talks over HTTP to an external lab's web service. Its address, login, password and current key
 * are kept as tagged values in the lab's configuration string. validaToken gets a key by posting
 * JSON to /sessao, checks the reply with retornoValido, then calls atualizaToken to store the key
 * and today's date in the configuration and save it. enviaXML and getRequisicaoResultado read that
 * stored key and send it in the X-AUTH-TOKEN header, so a key must have been saved before they are
 * called.
 */
package evtevex.laboratorio.util.impressao.exame.externo.saoMarcos;

import com.fasterxml.jackson.databind.ObjectMapper;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.laboratorio.triagem.externo.exportadores.ProcessaErroRetornoWebServiceLabExterno;
import evtevex.laboratorio.triagem.externo.exportadores.VisualizaErroRetornoWebService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

public class ConexaoSaoMarcos{

	private static final String STATUS_FALSE = "false";
	private static final String SENHA_INVALIDA = "Senha";
	
	/**
	 * Returns true only when a non-empty reply passes retornoValido and has been saved. Failures
	 * while saving are shown in an error window and give false.
	 */
	public boolean validaToken(String filial, LaboratorioExterno labExterno, Statement st, boolean isColetaWeb) {
		try {
			String config = labExterno.configuracao;
			String novoToken = getToken(config);
			if(!Funcoes.textoVazio(novoToken)){
				if(retornoValido(novoToken)){
					atualizaToken(novoToken, config, labExterno, st, isColetaWeb, filial);
					return true;
				}
			}
		} catch (Exception e) {
			ProcessaErroRetornoWebServiceLabExterno	erroRetornoWebServiceLabExterno = new ProcessaErroRetornoWebServiceLabExterno("Não foi possivel atualizar os dados do Lab. Externo \n"+e.getMessage(), e.getStackTrace());			
			VisualizaErroRetornoWebService.novaInstancia(Laboratorio.getInstancia(), "Mensagens ao atualizar dados.", erroRetornoWebServiceLabExterno, false, "São Marcos");
			return false;
		}
		return false;
	}
	
	/**
	 * Any reply containing "false" counts as a failure. The text "Senha" then picks the
	 * wrong-password message over the service-not-found message.
	 */
	public boolean retornoValido(String novoToken) {
		if(novoToken.contains(STATUS_FALSE)){
			if(isSenhaInvalida(novoToken)){
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível obter conexão com o Laboratório São Marcos.\nSenha inválida", Funcoes.MENSAGEM_AVISO);
			} else {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível obter conexão com o Laboratório São Marcos.\nServiço solicitante não encontrado",Funcoes.MENSAGEM_AVISO);
			}			
			return false;
		}
		return true;
	}
	
	private boolean isSenhaInvalida(String novoToken) {
		return novoToken.contains(SENHA_INVALIDA);		
	}

	/**
	 * Compares the stored validity date with today's date, both formatted as dd/MM/yyyy.
	 */
	private boolean isTokenValido(String validade){
		return Funcoes.comparaData(validade, getNewDate()) >= 0;
	}
	
	public String enviaXML(String config, String xmlEnvio) throws IOException{
		String retorno = "";
		String endWS = StringUtil.getValor(config, "enderecoWebService");
		// Quotes are removed from the stored key, and the header then wraps it in braces.
		String token = StringUtil.getValor(config, "chave").replaceAll("\"", "");
		// With no configured address, no request is made and an empty string is returned.
		if(!Funcoes.textoVazio(endWS)){
			URL url = new URL(endWS+"/amostra");
			HttpClient httpclient = new HttpClient();
			PostMethod post = new PostMethod(url.toString());
			post.setRequestHeader("X-AUTH-TOKEN", "{"+token+"}");
			post.setRequestEntity(new StringRequestEntity(xmlEnvio, "application/xml", "UTF-8"));
			httpclient.executeMethod(post);
			retorno = post.getResponseBodyAsString();
		}
		return retorno;
	}
	
	public String getToken(String config){
		String token = "";
		String endWS = StringUtil.getValor(config, "enderecoWebService");
		String login = StringUtil.getValor(config, "codigo");
		String senha = StringUtil.getValor(config, "senha");
		try {
			if(!Funcoes.textoVazio(endWS)){
				HttpURLConnection conn = null;
				URL url = new URL(endWS+"/sessao");
				ObjectMapper mapper = new ObjectMapper();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("login", login);
				params.put("senha", senha);
				String jsonSaoMarcos = mapper.writeValueAsString(params);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json");
				OutputStream os = conn.getOutputStream();
				os.write(jsonSaoMarcos.getBytes());
				os.flush();
				// The reply is read one character at a time and every brace is dropped, so a reply
				// {"a":"b"} is kept as "a":"b".
				Reader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				int c;
				while ((c = in.read()) >= 0) {	
					if(ignoraChaves(Character.toString((char)c))){
						token += (char)c;
					}
				}
			}
		} catch (IOException e) {
			// After the warning, whatever characters were read before the error are returned,
			// possibly none.
			Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível obter a chave de acesso.", Funcoes.MENSAGEM_AVISO);
		}
		return token;
	}

	/**
	 * Writes the key and today's date as chave and validadeChave into the configuration and saves
	 * it. Conexao.arquivaSQL runs only when this is not web collection.
	 */
	public void atualizaToken(String novoToken, String config, LaboratorioExterno labExterno, Statement st, boolean isColetaWeb, String filial) throws Exception {
		StringBuilder xml = new StringBuilder(config);
		StringUtil.setValor(xml, "chave",novoToken);
		StringUtil.setValor(xml, "validadeChave", getNewDate());
		labExterno.setConfiguracao(xml.toString());
		labExterno.salvarConfiguracao(st, isColetaWeb, filial);
		if(!isColetaWeb)
			Conexao.arquivaSQL();
	}
	
	private boolean ignoraChaves(String caracter) {
		return !caracter.equals("{") && !caracter.equals("}");
	}

	private String getNewDate() {
		return Funcoes.formataData("dd/MM/yyyy", new Date());
	}

	/**
	 * The GET goes to the full URL passed in end, not to a path under the configured address.
	 */
	public String getRequisicaoResultado(String config, String end) throws IOException {
		String retorno = "";
		String token = StringUtil.getValor(config, "chave").replaceAll("\"", "");
		if(!Funcoes.textoVazio(end)){
			URL url = new URL(end);
			HttpClient httpclient = new HttpClient();
			GetMethod get = new GetMethod(url.toString());
			get.setRequestHeader("X-AUTH-TOKEN", "{"+token+"}");
			httpclient.executeMethod(get);
			retorno = get.getResponseBodyAsString();
		}
		return retorno;		
	}

	
}

package evtevex.apoio.servidorws;

import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.apoio.servidorws.parametroset.ParametroSetParser;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;

import org.xml.sax.SAXException;

/**
 * Use esta classe para efetuar requisições ao ServidorWS do Evtevex Apoio
 */
public class WSCliente {

  public static final String CONTEXT_ROOT = "evtevex_servidor_ws";
  public static String NOME_SERVLET = "exec";

  private ParametroSetParser parametrosParser;

  private String serverHost;
  private int porta;

  /**
   * Cria um novo cliente
   *
   * @param serverHost
   *          Host do servidor webservice
   * @param porta
   *          Porta de conexão HTTP do servidor webservice
   *
   * @throws MalformedURLException
   */
  public WSCliente(String serverHost, int porta) throws MalformedURLException {
    this.serverHost = serverHost;
    this.porta = porta;
    parametrosParser = new ParametroSetParser();
  }

  /**
   * Executa uma ação predefinida no servidor
   *
   * @param acao
   *          Nome da ação que o servidor deve executar
   *
   * @throws RemoteException
   *           Caso ocorra alguma falha nessa execução do servidor
   */
  public ParametroSet executaAcao(String acao) throws RemoteException {
    return executaAcao(acao, null);
  }

  /**
   * Executa uma ação predefinida no servidor
   *
   * @param acao
   *          Nome da ação que o servidor deve executar
   * @param parametros
   *          Parâmetros a serem enviados para o servidor para essa ação
   *
   * @throws RemoteException
   *           Caso ocorra alguma falha nessa execução do servidor
   */
  public ParametroSet executaAcao(String acao, ParametroSet parametros) throws RemoteException {
    ParametroSet paramEnvio;
    paramEnvio = new ParametroSet();
    paramEnvio.setString(WSUtil.Chaves.ACAO.name(), acao);
    if (parametros != null) {
      paramEnvio.setParametroSet(WSUtil.Chaves.PARAMETROS.name(), parametros);
    }
    try {
      ParametroSet paramRetorno = executaAcaoNoServidor(paramEnvio);
      WSUtil.Resultados resultado = WSUtil.Resultados.valueOf(paramRetorno.getString(WSUtil.Chaves.RESULTADO.name()));
      if (resultado == WSUtil.Resultados.ERRO) {
        throw new Exception(paramRetorno.getString(WSUtil.Chaves.MENSAGEM.name()));
      }
      else {
        return paramRetorno.getParametroSet(WSUtil.Chaves.PARAMETROS.name());
      }
    }
    catch (SAXException e) {
      throw new RemoteException("Falha na decodificação da resposta do servidor para a ação " + acao, e);
    }
    catch (IOException e) {
      throw new RemoteException("Falha na comunicação com o servidor para a ação " + acao, e);
    }
    catch (Exception e) {
      throw new RemoteException("Erro no servidor webservice para a ação " + acao, e);
    }
  }

 /**
  * Verifica se está tudo ok como o servidor webservice
  *
  * @return True se o servidor está ok para trabalhar
  */
  public boolean isServidorOk() {
    boolean servidorOk = false;
    try {
      ParametroSet paramRetorno = executaAcao("testarServidor");
      servidorOk = paramRetorno.getBoolean("ok");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return servidorOk;
  }

  private ParametroSet executaAcaoNoServidor(ParametroSet parametros) throws IOException, SAXException {
    URL urlServidor = new URL("http", serverHost, porta, "/" + CONTEXT_ROOT + "/" + NOME_SERVLET);
    URLConnection conn = urlServidor.openConnection();
    conn.setDoInput(true);
    conn.setDoOutput(true);
    ByteArrayOutputStream out = (ByteArrayOutputStream) conn.getOutputStream();
    parametrosParser.serializar(parametros, out);
    out.flush();
    try {
      StringUtil.escreverArquivoTexto(System.getProperty("user.home") + "//ws.log", new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    out.close();
    InputStream in = conn.getInputStream();
    ParametroSet paramRetorno = parametrosParser.desserializar(in);
    in.close();
    return paramRetorno;
  }

  private String readXmlInput(InputStream input) throws IOException {
    InputStreamReader reader = new InputStreamReader(input);
    BufferedReader buffer = new BufferedReader(reader);
    StringBuilder xml = new StringBuilder();
    String msg = "";
    while (!Funcoes.textoVazio(msg = buffer.readLine())) {
      xml.append(msg).append("\n");
    }
    return xml.toString();
  }

}

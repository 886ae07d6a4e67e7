/*
 * Connects the laboratory system to a health-insurance operator's web service. enviarResultado
 * reads pending integration logs through SimusDao and renders each pending exam result as a PDF.
 * It posts each PDF as a multipart form and records the JSON answer back on the logs.
 * insereIntegracaoOperadora writes new log rows whose payload is XML built from name/value pairs.
 * resgatarExames fetches exams and patients from the operator over HTTPS GET and maps the JSON
 * into value objects. The only instance state is the dao and the DEBUG flag, and the TAG constants
 * name the JSON keys every response is read by.
 */
package evtevex.integracaooperadoras.sistemas.simus;

import evtevex.comum.Variaveis;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.simus.models.ExameSimusVO;
import evtevex.integracaooperadoras.sistemas.simus.models.OperacaoSimusVO;
import evtevex.integracaooperadoras.sistemas.simus.models.PacienteSimusVO;
import evtevex.integracaooperadoras.sistemas.simus.models.ResgatarSimusVO;
import evtevex.integracaooperadoras.sistemas.simus.models.RetornoDocSimusVO;
import evtevex.integracaooperadoras.sistemas.simus.models.RetornoSimusVO;
import evtevex.integracaooperadoras.sistemas.simus.models.SimusVO;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimusService {
   
   /**
    * JSON keys read from operator responses; TAG_ID and TAG_PACIENTE_ID are both "id" but are
    * looked up in different objects (exam or document entries versus patient entries).
    */
   private static final String TAG_CODE="code";
   private static final String TAG_MENSAGEM="message";
   private static final String TAG_EXAMES="exames";
   private static final String TAG_PACIENTES="pacientes";
   private static final String TAG_EXAME_RESGATADO="resgatado";
   private static final String TAG_ID="id";
   private static final String TAG_EXAME_SIGTAP="sigtap";
   private static final String TAG_EXAME_ID_PACIENTE="id_paciente";
   private static final String TAG_ERROR="error";
   private static final String TAG_PACIENTE_ID="id";
   private static final String TAG_PACIENTE_NOME="nome";
   private static final String TAG_PACIENTE_IBGE="naturalidade_ibge";
   private static final String TAG_PACIENTE_NATURALDIADE="naturalidade";
   private static final String TAG_PACIENTE_NOME_MAE="mae";
   private static final String TAG_PACIENTE_NOME_PAI="pai";
   private static final String TAG_PACIENTE_SEXO="sexo";
   private static final String TAG_PACIENTE_CNS="cns";
   private static final String TAG_PACIENTE_DATA_NASC="data_nascimento";
   private static final String TAG_PACIENTE_RACA_COR="raca_cor";
   private static final String TAG_PACIENTE_DOADOR_ORGAOS="doador_orgaos";
   private static final String TAG_PACIENTE_DOADOR_SANGUE="doador_sangue";
   private static final String TAG_PACIENTE_RG="rg";
   private static final String TAG_PACIENTE_CPF="cpf";
   private static final String TAG_PACIENTE_END_CEP="endereco_cep";
   private static final String TAG_PACIENTE_END_CIDADE="endereco_cidade";
   private static final String TAG_PACIENTE_END_BAIRRO="endereco_bairro";
   private static final String TAG_PACIENTE_END_LOGRADOURO="endereco_logradouro";
   private static final String TAG_PACIENTE_END_NUMERO="endereco_numero";
   private static final String TAG_PACIENTE_END_COMPLEMENTO="endereco_complemento";
   private static final String TAG_PACIENTE_REGIAO="regiao";
   private static final String TAG_PACIENTE_TELEFONE="telefones";
   private static final String TAG_URL="url";
   private static final String TAG_DOOCUMENTOS="docs";
   /**
    * Debug output is enabled when a file named debug.evtevex exists in the user's home directory.
    * This is checked once, when the service is created.
    */
   private final boolean DEBUG = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");
   /**
    * Compared against the PDF length after two integer divisions by 1024, so fractions of a
    * megabyte are dropped: 31,457,279 bytes gives 30719 KB and then 29 MB, which passes, while
    * exactly 31,457,280 bytes gives 30 and is rejected.
    */
   private final int tamanhoMaximoArquivo = 30; // tamanho em MB
   /**
    * Single DAO per service instance; every database read and write in this class goes through it.
    */
   private SimusDao dao = new SimusDao();
   
   /**
    * Returns the dao's list unchanged; a SQLException is wrapped in IntegracaoOperadoraException
    * with a user-facing message and the original as cause.
    */
   public ArrayList<LogIntegracaoOperadora> buscaLogs(String codigoFilial, String codigoConvenio) throws IntegracaoOperadoraException {
      ArrayList<LogIntegracaoOperadora > lista = new ArrayList<>();
      try {
         lista = dao.pesquisarLogsPorFilialEConvenio(codigoFilial, codigoConvenio);
      } catch (SQLException e) {
         throw new IntegracaoOperadoraException(
                 e,
                 "Não foi possível buscar os logs de integração.\n" + e.getMessage(),
                 "buscando logs de integração",
                 null
         );
      }
      return lista;
   }

   /**
    * Works in two phases: first it turns each ENVIO_RESULTADO log into an operation, marking and
    * saving those without a usable result; then it renders, size-checks and posts each operation
    * in turn. Returns every fetched log, of all operation types, once at least one operation was
    * attempted, and null when none qualified.
    */
   public List<LogIntegracaoOperadora> enviarResultado(
           String codigoConvenio,
           String xmlConfiguracao
   ) throws IntegracaoOperadoraException {
      // Logs are always read for Variaveis.filialPadrao, whatever filial the results belong to.
      ArrayList<LogIntegracaoOperadora> listaLogs = buscaLogs(Variaveis.filialPadrao, String.valueOf(codigoConvenio));
      List<OperacaoSimusVO> listaOperacoes = new ArrayList<>();
      for (LogIntegracaoOperadora logIntegracaoOperadora : listaLogs) {
         if (logIntegracaoOperadora.getTipoOperacao() == AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.ENVIO_RESULTADO) {
            try {
               OperacaoSimusVO operacaoSimusVO = dao.buscarResultados(logIntegracaoOperadora);
               // A requisition code of 0 or below is treated the same as no result, meaning the
               // convênio is not configured or the log has nothing to send.
               if (null != operacaoSimusVO && operacaoSimusVO.getCodigoRequisicao() > 0) {
                  listaOperacoes.add(operacaoSimusVO);
               } else {
                  debug("Erro não configurado req:" + logIntegracaoOperadora.getCodigoRequisicao() + " exame " + logIntegracaoOperadora.getCodigoExame() + " mat " + logIntegracaoOperadora.getCodigoMaterial());
                  // The log is marked "N" with a message naming its log code and persisted at once
                  // through salvarErro with the false flag.
                  logIntegracaoOperadora.setRetorno(String.format("Convenio não configurado ou log %d sem resultado para o exame", logIntegracaoOperadora.getCodigoLog()));
                  logIntegracaoOperadora.setSituacao("N");
                  dao.salvarErro(logIntegracaoOperadora, false);
               }
            } catch (SQLException sqlEx) {
               StringBuilder mensagem = new StringBuilder("Não foi possível atualizar o log.\n").append(sqlEx.getMessage());
               throw new IntegracaoOperadoraException(
                       sqlEx,
                       mensagem.toString(),
                       "buscando logs de integração",
                       null
               );
            } catch (IntegracaoOperadoraException e) {
               // Unlike the SQL case, this failure only changes the log in memory and processing
               // moves on to the next log; the change reaches the caller through the returned
               // list.
               logIntegracaoOperadora.setRetorno(e.getMensagemErro());
               logIntegracaoOperadora.setSituacao("N");
            }
         }
      }
      debug("log e resultado: " + listaOperacoes.size());
      // Nothing is posted and the method falls through to return null when no log produced an
      // operation.
      if (!listaOperacoes.isEmpty()) {
         SimusVO simusVO = new SimusVO();
         // The integration key and the result endpoint come from the configuration XML tags
         // "chave" and "enderecoWBResultados".
         simusVO.setChaveIntegracao(StringUtil.getValor(xmlConfiguracao, "chave"));
         simusVO.setEnderecoWSResultado(StringUtil.getValor(xmlConfiguracao, "enderecoWBResultados"));
         
         // Declared outside the loop so the finally block can still remove the most recent
         // temporary PDF if an exception interrupts the send.
         File file = null;
         try {
            for (OperacaoSimusVO operacaoSimusVO : listaOperacoes) {
               // Renders only this operation's single exam and material of its requisition, with
               // fixed printing flags; the web PDF bytes are what get size-checked and sent.
               RetornoImpressaoResultados pdf = ImpressaoResultados.imprimirExames(
                       null, null, String.valueOf(operacaoSimusVO.getCodigoFilial()),
                       String.valueOf(operacaoSimusVO.getCodigoRequisicao()), true, true, null,
                       new String[]{operacaoSimusVO.getCodigoExameEvtevex()},
                       new String[]{operacaoSimusVO.getCodigoMaterial()}, true, null, true, true, null, true, "", true, false);
               debug("Gerou pdf - " + pdf.toString());
               // Oversized results are not sent; if the operation has a log, it is marked "R" with
               // an explanation and saved, and with no log the operation is simply skipped.
               if ((pdf.getResultadoPdfWeb().length / 1024) / 1024 >= tamanhoMaximoArquivo) {
                  LogIntegracaoOperadora log = operacaoSimusVO.getLogIntegracao();
                  if (log != null) {
                     log.setSituacao("R");
                     log.setRetorno("Arquivo de resultado excede o tamanho máximo permitido pela operadora SIMUS.");
                     debug("Erro tamanho arquivo");
                     dao.salvarErro(log, false);
                  }
               } else {
                  // The operator expects the form fields "key" and "exame" alongside a file part
                  // named "pdf".
                  Map<String, String> mapParametros = new HashMap<>();
                  mapParametros.put("key", simusVO.getChaveIntegracao());
                  mapParametros.put("exame", operacaoSimusVO.getCodigoExameSimus());
                  
                  Map<String, File> mapFiles = new HashMap<>();
                  // The PDF is written and closed before posting because the multipart file part
                  // reads its content from disk while the request is sent.
                  file = File.createTempFile(String.valueOf(new Date().getTime()), ".pdf");
                  FileOutputStream fileOutputStream = new FileOutputStream(file);
                  fileOutputStream.write(pdf.getResultadoPdfWeb());
                  fileOutputStream.close();
                  mapFiles.put("pdf", file);
                  
                  debug("Envio: Req. " + operacaoSimusVO.getLogIntegracao().getCodigoRequisicao() + " exame " + operacaoSimusVO.getLogIntegracao().getCodigoExame() + " exame Simus " + operacaoSimusVO.getCodigoExameSimus());
                  
                  // Wrapping in URL first validates the configured address, so a malformed one
                  // surfaces as MalformedURLException; the empty charset makes postForm use UTF-8.
                  HttpPost httopost = postForm(new URL(simusVO.getEnderecoWSResultado()).toString(), mapParametros, mapFiles, "");
                  
                  CloseableHttpClient httpClient = HttpClients.createDefault();
                  CloseableHttpResponse closeableHttpResponse = httpClient.execute(httopost);
                  // Deleted only after execute returns, once the request body holding the file has
                  // been fully written.
                  file.delete();
                  
                  HttpEntity httpEntity = closeableHttpResponse.getEntity();
                  // A response without an entity records nothing for this operation and the loop
                  // continues.
                  if (!Funcoes.objectIsNull(httpEntity)) {
                     JSONObject jsonObject = null;
                     // The body is decoded as UTF-8 and must be a JSON object; otherwise
                     // JSONException stops the remaining operations.
                     jsonObject = new JSONObject(EntityUtils.toString(httpEntity, "UTF-8"));
                     debug("Resposta: HTTP cod " + closeableHttpResponse.getStatusLine().getStatusCode() + " - json: " + jsonObject.toString());
                     // Success is decided by the "code" field inside the JSON, not by the HTTP
                     // status line.
                     if (jsonObject.getInt(TAG_CODE) == 200) {
                        ArrayList<RetornoDocSimusVO> listaDocumentos = new ArrayList<>();
                        JSONArray jsonArrayDocumentos = jsonObject.getJSONArray(TAG_DOOCUMENTOS);
                        // Every "docs" entry must carry string values for id, url and error, since
                        // getString throws on a missing key.
                        for (int registro = 0; registro < jsonArrayDocumentos.length(); registro++) {
                           RetornoDocSimusVO retornoDocSimusVO = new RetornoDocSimusVO();
                           retornoDocSimusVO.setId(jsonArrayDocumentos.getJSONObject(registro).getString(TAG_ID));
                           retornoDocSimusVO.setUrl(jsonArrayDocumentos.getJSONObject(registro).getString(TAG_URL));
                           retornoDocSimusVO.setError(jsonArrayDocumentos.getJSONObject(registro).getString(TAG_ERROR));
                           listaDocumentos.add(retornoDocSimusVO);
                        }
                        
                        RetornoSimusVO retornoSimusVO = new RetornoSimusVO();
                        retornoSimusVO.setCode(jsonObject.getInt(TAG_CODE));
                        retornoSimusVO.setMessage(jsonObject.getString(TAG_MENSAGEM));
                        retornoSimusVO.setDocs(listaDocumentos);
                        retornoSimusVO.setOperacaoSimusVO(operacaoSimusVO);
                        retornoSimusVO.setLogIntegracao(operacaoSimusVO.getLogIntegracao());
                        
                        // The dao records the operator's answer, including its document ids and
                        // URLs, against this operation's log.
                        dao.atualizarLogs(retornoSimusVO);
                     } else {
                        LogIntegracaoOperadora log = operacaoSimusVO.getLogIntegracao();
                        // Default error text, e.g. code 500 with message "falha" becomes "( 500 )
                        // - falha".
                        StringBuilder mensagemRetorno = new StringBuilder("( ").append(jsonObject.getInt(TAG_CODE))
                                .append(" ) - ").append(jsonObject.getString(TAG_MENSAGEM));
                        if (!Funcoes.objectIsNull(log)) {
                           log.setSituacao("R");
                           // For code 400 the text is rebuilt: a line for an empty integration key
                           // and/or an empty operator exam code, followed by the server message,
                           // so an empty key with message "invalid" gives "Chave de acesso da
                           // operadora não foi informado.\ninvalid".
                           if (jsonObject.getInt(TAG_CODE) == 400) {
                              mensagemRetorno.setLength(0);
                              if (simusVO.getChaveIntegracao().isEmpty()) {
                                 mensagemRetorno.append("Chave de acesso da operadora não foi informado.\n");
                              }
                              if (operacaoSimusVO.getCodigoExameSimus().isEmpty()) {
                                 mensagemRetorno.append("Código simus do exame não foi informado.\n");
                              }
                              mensagemRetorno.append(jsonObject.getString(TAG_MENSAGEM));
                           }
                           log.setRetorno(mensagemRetorno.toString());
                        }
                        // Operator rejections are saved with the true flag, whereas the local
                        // failure paths above pass false.
                        dao.salvarErro(log, true);
                     }
                  }
                  
               }
            }
            // The returned list holds the same log objects, including those updated in memory
            // above.
            return listaLogs;
         } catch (JSONException e) {
            StringBuilder mensagem = new StringBuilder("Não foi possível montar JSON de retorno.\n").append(e.getMessage());
            throw new IntegracaoOperadoraException(
                    e,
                    mensagem.toString(),
                    "buscando logs de integração",
                    null
            );
         } catch (MalformedURLException e) {
            StringBuilder mensagem = new StringBuilder("URL de envio de Consulta inválida. Favor verificar.\n").append(e.getMessage());
            throw new IntegracaoOperadoraException(
                    e,
                    mensagem.toString(),
                    "buscando logs de integração",
                    null
            );
         } catch (IOException e) {
            StringBuilder mensagem = new StringBuilder("Não foi possível enviar resultados.\n").append(e.getMessage());
            throw new IntegracaoOperadoraException(
                    e,
                    mensagem.toString(),
                    "buscando logs de integração",
                    null
            );
         } catch (SQLException e) {
            StringBuilder mensagem = new StringBuilder("Não foi possível salvar o retorno.\n").append(e.getMessage());
            throw new IntegracaoOperadoraException(
                    e,
                    mensagem.toString(),
                    "buscando logs de integração",
                    null
            );
         } catch (ParseException e) {
            StringBuilder mensagem = new StringBuilder("Não foi possível processar o retorno.\n").append(e.getMessage());
            throw new IntegracaoOperadoraException(
                    e,
                    mensagem.toString(),
                    "buscando logs de integração",
                    null
            );
         } finally {
            // Removes the temporary PDF left behind when writing or posting failed before the
            // in-loop delete ran.
            if (file != null) {
               if (!Funcoes.objectIsNull(file)) {
                  if (file.exists()) {
                     file.delete();
                  }
               }
            }
         }
      }
      // Reached only when no log produced an operation to send.
      return null;
   }

   /**
    * Builds a multipart POST request with a variable number of parameters.
    *
    * @param url URL
    * @param params Parametros
    * @param files Arquivo
    * @param charset charset
    * @return HttpPost request
    */
   private HttpPost postForm(String url, Map<String, String> params, Map<String, File> files, String charset) {
      // An empty charset means UTF-8; the argument must not be null, since isEmpty is called on
      // it.
      if (charset.isEmpty()) {
         charset = "UTF-8";
      }
      HttpPost httpPost = new HttpPost(url);
      MultipartEntityBuilder builder = MultipartEntityBuilder.create();
      if (!params.isEmpty()) {
         Set<String> keySet = params.keySet();
         for (String key : keySet) {
            // Each parameter becomes a text/plain part in the chosen charset, named by its map
            // key.
            builder.addTextBody(key, params.get(key), ContentType.create("text/plain", Charset.forName(charset)));
         }
      }
      
      if (!files.isEmpty()) {
         for (String filename : files.keySet()) {
            // STRICT multipart mode is set whenever at least one file is present, and it then
            // applies to the whole entity, text parts included.
            builder.setMode(HttpMultipartMode.STRICT);
            // The part name is the map key ("pdf" from enviarResultado), the declared filename is
            // the file's own name, and the content type is application/octet-stream.
            builder.addBinaryBody(filename, files.get(filename), ContentType.DEFAULT_BINARY, files.get(filename).getName());
         }
      }
      httpPost.setEntity(builder.build());
      return httpPost;
   }
   
   /**
    * Records an integration log row through the caller's Statement. comando is read as alternating
    * element names and values, e.g. ("exame", "123", "material", "4") adds an exame element and a
    * material element after the protocol description. It returns without inserting when the
    * convênio does not use operator integration.
    */
   public void insereIntegracaoOperadora(
           Statement st,
           FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocolo,
           String filial,
           String convenio,
           String codigoRequsicao,
           String codigoPaciente,
           String codigoExame,
           String codigoMaterial,
           String tipoOperacao,
           String... comando
   ) throws IntegracaoOperadoraException {
      // An odd count, e.g. three strings, leaves a name without a value and is rejected before any
      // database access; zero pairs are allowed.
      if (comando.length % 2 > 0) {
         throw new IntegracaoOperadoraException(null, "O comando informado esta incorreto", "SimusService", null);
      }
      try {
         // The check and the insert use the same Statement passed in by the caller.
         if (!dao.getConvenioUtilizaIntegracaoOperadora(st, filial, convenio)) {
            return;
         }
         
         // The payload is an integracaooperadora element holding the protocol description and then
         // each name/value pair in argument order.
         XMLStringBuilder xml = new XMLStringBuilder();
         xml.abrir("integracaooperadora");
         xml.escrever("nomeintegracaooperadora", protocolo.getDescricao());
         for (int i = 0; i < comando.length; i += 2) {
            xml.escrever(comando[i], comando[i + 1]);
         }
         xml.fechar("integracaooperadora");
         dao.insereIntegracaoOperadora(
                 st,
                 protocolo,
                 filial,
                 convenio,
                 codigoRequsicao,
                 codigoPaciente,
                 codigoExame,
                 codigoMaterial,
                 tipoOperacao,
                 xml
         );
      } catch (XMLStringBuilderException e1) {
         // XML building errors are wrapped without a cause, while any other failure, including
         // database errors, keeps the original exception as cause.
         throw new IntegracaoOperadoraException(
                 null,
                 "Não foi possível criar o XML do log de integração com operadora de saúde.\n" + e1.getMessage(),
                 "SimusService",
                 null
         );
      } catch (Exception e) {
         throw new IntegracaoOperadoraException(
                 e,
                 "Não foi possível inserir o log de integração com operadora de saúde.\n" + e.getMessage(),
                 "SimusService",
                 null
         );
      }
   }
   
   /**
    * Asks the operator which of the given exams can be retrieved and returns the parsed exams and
    * patients. Every failure is shown to the user as a warning over pai rather than thrown. A
    * missing operator configuration returns null without any message.
    */
   public ResgatarSimusVO resgatarExames(String codigoFilial, String codigoConvenio, String codigoExames, Component pai) {
      ResgatarSimusVO resgatarVO = null;
      SimusVO simusVO = dao.getConfiguracaoOperadora(codigoFilial, codigoConvenio);
      if (!Funcoes.objectIsNull(simusVO)) {
         try {
            // Key and exam codes are appended to the query string exactly as given, with no URL
            // encoding.
            URL url = new URL(
                    new StringBuilder(simusVO.getEnderecoWSResgate()).append("?key=").append(simusVO.getChaveIntegracao()).append("&exame=").append(codigoExames).toString()
            );
            // The configured retrieval address must be an https URL for this cast to succeed.
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("charset", "utf-8");
            
            conn.setDoOutput(true);
            // Each call builds a fresh TLS context through getSSLSocket and uses its socket
            // factory for this connection only.
            conn.setSSLSocketFactory(getSSLSocket().getSocketFactory());
            conn.connect();
            // Only 200 and 400 carry a JSON body the code parses; any other status is shown as "(
            // code ) - message" and null is returned.
            if (conn.getResponseCode() != 200 && conn.getResponseCode() != 400) {
               StringBuilder mensagemErro = new StringBuilder("( ");
               mensagemErro.append(conn.getResponseCode()).append(" ) - ").append(conn.getResponseMessage());
               Funcoes.mensagem(pai, mensagemErro.toString(), Funcoes.MENSAGEM_AVISO);
            } else {
               InputStreamReader in = null;
               // For a 400 the body is read from the error stream, because getInputStream throws
               // for error status codes.
               if (conn.getResponseCode() == 200) {
                  in = new InputStreamReader(conn.getInputStream());
               } else {
                  in = new InputStreamReader(conn.getErrorStream());
               }
               BufferedReader br = new BufferedReader(in);
               
               // Only the first line of the body is read, so the whole JSON object must arrive on
               // a single line.
               String identificador = br.readLine();
               JSONObject jsonObject = new JSONObject(identificador);
               
               JSONArray jsonArrayExames = new JSONArray();
               JSONArray jsonArrayPacientes = new JSONArray();
               ArrayList<ExameSimusVO> listaExames = new ArrayList<>();
               ArrayList<PacienteSimusVO> listaPacientes = new ArrayList<>();
               
               // Presence is tested by looking for the quoted key name in the JSON text of the
               // object's key list; an absent key leaves the empty array, so its loop runs zero
               // times.
               if (jsonObject.names().toString().contains(new StringBuilder("\"").append(TAG_EXAMES).append("\""))) {
                  jsonArrayExames = jsonObject.getJSONArray(TAG_EXAMES);
               }
               if (jsonObject.names().toString().contains(new StringBuilder("\"").append(TAG_PACIENTES).append("\""))) {
                  jsonArrayPacientes = jsonObject.getJSONArray(TAG_PACIENTES);
               }
               for (int registro = 0; registro < jsonArrayExames.length(); registro++) {
                  ExameSimusVO exameVO = new ExameSimusVO();
                  // resgatado must be a boolean present on every exam; a missing one throws
                  // JSONException and the whole response is discarded with a warning.
                  exameVO.setResgatado(jsonArrayExames.getJSONObject(registro).getBoolean(TAG_EXAME_RESGATADO));
                  exameVO.setId(processaRetorno(jsonArrayExames.getJSONObject(registro).get(TAG_ID)));
                  exameVO.setSigtap(processaRetorno(jsonArrayExames.getJSONObject(registro).get(TAG_EXAME_SIGTAP)));
                  int idPaciente = 0;
                  // getInt yields a number, so the string from processaRetorno is its decimal form
                  // and parses back, e.g. 42 to "42" to 42; a missing or non-numeric id_paciente
                  // throws JSONException instead.
                  if (!Funcoes.objectIsNull(processaRetorno(jsonArrayExames.getJSONObject(registro).getInt(TAG_EXAME_ID_PACIENTE)))) {
                     idPaciente = Integer.parseInt(processaRetorno(jsonArrayExames.getJSONObject(registro).getInt(TAG_EXAME_ID_PACIENTE)));
                  }
                  exameVO.setIdPaciente(idPaciente);
                  // erro is read with getString, so the key must be present on every exam even
                  // when there is no error.
                  exameVO.setErro(processaRetorno(jsonArrayExames.getJSONObject(registro).getString(TAG_ERROR)));
                  listaExames.add(exameVO);
               }
               for (int registro = 0; registro < jsonArrayPacientes.length(); registro++) {
                  // Phones are joined with ", ", e.g. ["1111", "2222"] becomes "1111, 2222" and an
                  // empty array gives ""; a separator is added only once the builder already has
                  // text.
                  JSONArray jsonArrayTelefones = jsonArrayPacientes.getJSONObject(registro).getJSONArray(TAG_PACIENTE_TELEFONE);
                  StringBuilder sbTelefones = new StringBuilder("");
                  for (int regTelefone = 0; regTelefone < jsonArrayTelefones.length(); regTelefone++) {
                     if (!sbTelefones.toString().isEmpty()) {
                        sbTelefones.append(", ");
                     }
                     sbTelefones.append(jsonArrayTelefones.getString(regTelefone));
                  }
                  
                  PacienteSimusVO pacienteVO = new PacienteSimusVO();
                  // get throws if a key is absent, but a JSON null maps to JSONObject.NULL, whose
                  // text "null" processaRetorno turns into a Java null, so present-but-null fields
                  // end up null.
                  pacienteVO.setId(processaRetorno(jsonArrayPacientes.getJSONObject(registro).get(TAG_PACIENTE_ID)));
                  pacienteVO.setNome(processaRetorno(jsonArrayPacientes.getJSONObject(registro).get(TAG_PACIENTE_NOME)));
                  pacienteVO.setNaturalidadeIbge(processaRetorno(jsonArrayPacientes.getJSONObject(registro).get(TAG_PACIENTE_IBGE)));
                  pacienteVO.setNaturalidade(processaRetorno(jsonArrayPacientes.getJSONObject(registro).get(TAG_PACIENTE_NATURALDIADE)));
                  pacienteVO.setNomeMae(processaRetorno(jsonArrayPacientes.getJSONObject(registro).get(TAG_PACIENTE_NOME_MAE)));
                  pacienteVO.setNomePai(processaRetorno(jsonArrayPacientes.getJSONObject(registro).get(TAG_PACIENTE_NOME_PAI)));
                  pacienteVO.setSexo(processaRetorno(jsonArrayPacientes.getJSONObject(registro).get(TAG_PACIENTE_SEXO)));
                  pacienteVO.setCns(processaRetorno(jsonArrayPacientes.getJSONObject(registro).get(TAG_PACIENTE_CNS)));
                  pacienteVO.setDataNascimento(processaRetorno(jsonArrayPacientes.getJSONObject(registro).get(TAG_PACIENTE_DATA_NASC)));
                  pacienteVO.setRacaCor(processaRetorno(jsonArrayPacientes.getJSONObject(registro).get(TAG_PACIENTE_RACA_COR)));
                  // The donor flags must be present booleans, unlike the text fields, which may be
                  // JSON null.
                  pacienteVO.setDoadorOrgaos(jsonArrayPacientes.getJSONObject(registro).getBoolean(TAG_PACIENTE_DOADOR_ORGAOS));
                  pacienteVO.setDoadorSangue(jsonArrayPacientes.getJSONObject(registro).getBoolean(TAG_PACIENTE_DOADOR_SANGUE));
                  pacienteVO.setRg(processaRetorno(jsonArrayPacientes.getJSONObject(registro).get(TAG_PACIENTE_RG)));
                  pacienteVO.setCpf(processaRetorno(jsonArrayPacientes.getJSONObject(registro).get(TAG_PACIENTE_CPF)));
                  pacienteVO.setEnderecoCep(processaRetorno(jsonArrayPacientes.getJSONObject(registro).get(TAG_PACIENTE_END_CEP)));
                  pacienteVO.setEnderecoCidade(processaRetorno(jsonArrayPacientes.getJSONObject(registro).get(TAG_PACIENTE_END_CIDADE)));
                  pacienteVO.setEnderecoBairro(processaRetorno(jsonArrayPacientes.getJSONObject(registro).get(TAG_PACIENTE_END_BAIRRO)));
                  pacienteVO.setEnderecoLogradouro(processaRetorno(jsonArrayPacientes.getJSONObject(registro).get(TAG_PACIENTE_END_LOGRADOURO)));
                  pacienteVO.setEnderecoNumero(processaRetorno(jsonArrayPacientes.getJSONObject(registro).get(TAG_PACIENTE_END_NUMERO)));
                  pacienteVO.setEnderecoComplemento(processaRetorno(jsonArrayPacientes.getJSONObject(registro).get(TAG_PACIENTE_END_COMPLEMENTO)));
                  pacienteVO.setRegiao(processaRetorno(jsonArrayPacientes.getJSONObject(registro).get(TAG_PACIENTE_REGIAO)));
                  pacienteVO.setTelefones(sbTelefones.toString());
                  listaPacientes.add(pacienteVO);
               }
               // The result object is created only after both arrays parse; if code or message is
               // then missing, the partly filled object is still returned after the warning.
               resgatarVO = new ResgatarSimusVO();
               resgatarVO.setCodigo(jsonObject.getInt(TAG_CODE));
               resgatarVO.setMessage(jsonObject.getString(TAG_MENSAGEM));
               resgatarVO.setListaExame(listaExames);
               resgatarVO.setListaPaciente(listaPacientes);
            }
         } catch (JSONException e) {
            StringBuilder mensagem = new StringBuilder("Não foi possível montar JSON de resposta.\n").append(e.getMessage());
            Funcoes.mensagem(pai, mensagem.toString(), Funcoes.MENSAGEM_AVISO);
         } catch (MalformedURLException e) {
            StringBuilder mensagem = new StringBuilder("URL de envio de Consulta inválida. Favor verificar.\n").append(e.getMessage());
            Funcoes.mensagem(pai, mensagem.toString(), Funcoes.MENSAGEM_AVISO);
         } catch (IOException e) {
            StringBuilder mensagem = new StringBuilder("Não foi possível comunicação com o sistema SIMUS.\n").append(e.getMessage());
            Funcoes.mensagem(pai, mensagem.toString(), Funcoes.MENSAGEM_AVISO);
         } catch (KeyManagementException | NoSuchAlgorithmException e) {
            Funcoes.mensagem(pai, e.getMessage(), Funcoes.MENSAGEM_AVISO);
         }
      }
      return resgatarVO;
   }
   
   /**
    * Returns the SSLContext itself, so callers take getSocketFactory from it; a new context and a
    * new SecureRandom are created on each call.
    */
   private SSLContext getSSLSocket() throws KeyManagementException, NoSuchAlgorithmException {
      SSLContext sslContext = null;
      sslContext = SSLContext.getInstance("TLS");
      // Contexto TLS com os gerenciadores de confiança padrão da JVM
      sslContext.init(null, null, new SecureRandom());
      return sslContext;
   }
   
   /**
    * Maps Java null and any value whose text is "null" (JSONObject.NULL, or the literal string
    * "null") to null; any other value becomes its toString, e.g. 7 gives "7".
    */
   public String processaRetorno(Object objeto) {
      String retorno = null;
      if ((Funcoes.objectIsNull(objeto)) || ((!Funcoes.objectIsNull(objeto)) && (objeto.toString().equals("null")))) {
         return retorno;
      }
      return objeto.toString();
   }

   /**
    * Prints to standard output with a "Debug: " prefix, only when the debug file existed when this
    * service was created.
    */
   private void debug(String mensagem) {
      if (DEBUG) {
         System.out.println("Debug: " + mensagem);
      }
   }
}

/*
 * Runs actions for the web service. At construction it loads local and general parameters. For
 * each request it opens a fresh Conexao, builds an Acoes object, and calls the public Acoes method
 * whose name matches the ACAO entry by reflection. It reports SUCESSO or ERRO with a message in
 * the reply. The connection is shut down when the request ends.
 */
package evtevex.apoio.servidorws;

import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.comum.Variaveis;
import evtevex.util.Funcoes;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WSServidor {

  private Logger logger = Logger.getLogger("evtevex.apoio.servidorws");

  private String imagemSuporte;
  private boolean gerarInterface;

  public WSServidor(String ipBancoInicial, String imagemSuporte, String gerarInterface) {

    // A null or blank flag means false; anything else is parsed by Boolean.parseBoolean, so only
    // "true" (any case) enables it.
    this.gerarInterface = Funcoes.textoVazio(gerarInterface) ? false : Boolean.parseBoolean(gerarInterface);

    logger.log(Level.INFO, "Iniciando Servidor Webservice Evtevex Apoio");

    this.imagemSuporte = imagemSuporte;

    // Initial JDBC URL built from the given host, handed to the local parameter loader together
    // with the properties file in the user's home.
    String caminhoBancoInicial = "jdbc:postgresql://" + ipBancoInicial + "/evtevex";
    String nomeArquivoProperties = System.getProperty("user.home") + "/.evtevexServidorWS.properties";

    logger.log(Level.INFO, "Carregando parâmetros locais");
    WSUtil.carregaParametrosLocais(nomeArquivoProperties, caminhoBancoInicial, logger);

    logger.log(Level.INFO, "Conectando ao banco " + Variaveis.caminhoBanco);
    // Runs after the local parameters are loaded, because it reads Variaveis.caminhoBanco.
    Conexao conexao = new Conexao(Variaveis.caminhoBanco);
    logger.log(Level.INFO, "Carregando parâmetros gerais");
    WSUtil.carregaParametrosGerais(conexao);

    logger.log(Level.INFO, "Servidor Webservice Evtevex Apoio iniciado");
  }

  /**
   * When the PARAMETROS entry exists, the action must be a public method taking one ParametroSet;
   * otherwise a public no-argument method is looked up. For example, "testarServidor" without
   * parameters resolves to Acoes.testarServidor(). Any ParametroSet the method returns goes back
   * under PARAMETROS.
   */
  public ParametroSet executaAcao(ParametroSet paramCliente) {
    ParametroSet paramRetorno;
    try {
      paramRetorno = new ParametroSet();
      String nomeAcao = paramCliente.getString(WSUtil.Chaves.ACAO.name());
      // One connection per request, so actions never share a transaction.
      Conexao conexao = new Conexao(Variaveis.caminhoBanco);
      logger.log(Level.FINE, "Executando a ação " + nomeAcao);
      try {
        Acoes acoes = new Acoes(logger, conexao, imagemSuporte, gerarInterface);
        ParametroSet param = paramCliente.getParametroSet(WSUtil.Chaves.PARAMETROS.name());
        Method metodo;
        Object retorno = null;
        if (param != null) {
          metodo = acoes.getClass().getMethod(nomeAcao, ParametroSet.class);
          // Rejects methods inherited from Object such as toString or hashCode, reporting them as
          // missing actions.
          verificaMetodoDeAcao(metodo);
          metodo.setAccessible(true);
          retorno = metodo.invoke(acoes, param);
        }
        else {
          metodo = acoes.getClass().getMethod(nomeAcao);
          verificaMetodoDeAcao(metodo);
          metodo.setAccessible(true);
          retorno = metodo.invoke(acoes);
        }
        paramRetorno.setString(WSUtil.Chaves.RESULTADO.name(), WSUtil.Resultados.SUCESSO.name());
        // A void method or any other return type yields only the SUCESSO flag.
        if (retorno instanceof ParametroSet) {
          paramRetorno.setParametroSet(WSUtil.Chaves.PARAMETROS.name(), (ParametroSet) retorno);
        }
      }
      catch (NoSuchMethodException noSuchMethodException) {
        paramRetorno.setString(WSUtil.Chaves.RESULTADO.name(), WSUtil.Resultados.ERRO.name());
        paramRetorno.setString(WSUtil.Chaves.MENSAGEM.name(), "A ação " + nomeAcao + " não foi encontrada");
        return paramRetorno;
      }
      catch (InvocationTargetException invocationTargetEx) {
        // An exception thrown inside the action rolls back its uncommitted work, and the cause's
        // message becomes the error text.
        conexao.anulaSQL();
        Throwable causa = invocationTargetEx.getCause();
        paramRetorno.setString(WSUtil.Chaves.RESULTADO.name(), WSUtil.Resultados.ERRO.name());
        paramRetorno.setString(WSUtil.Chaves.MENSAGEM.name(), causa.getMessage());
        causa.printStackTrace();
        return paramRetorno;
      }
      catch (Exception ex) {
        // Other failures, such as reflection access errors, return the set without any RESULTADO
        // entry.
        ex.printStackTrace();
        return paramRetorno;
      }
      finally {
        // Runs on every path, including the early returns above. This method itself never commits,
        // so only work the action committed remains.
        conexao.shutdown();
      }
      return paramRetorno;
    }
    catch (Exception e) {
      // Reached if reading ACAO or the catch handling itself fails, and the caller then gets null.
      e.printStackTrace();
      return null;
    }
  }

  private void verificaMetodoDeAcao(Method metodo) throws NoSuchMethodException {
    // getMethod also finds public methods inherited from Object, so the declaring class is checked
    // here.
    if (metodo.getDeclaringClass() == Object.class) {
      throw new NoSuchMethodException(metodo.getName());
    }
  }

  /**
   * Passes an incoming import stream to Acoes.enviarArquivoImportacao on its own connection. It
   * returns that result, or null when the result is null or any exception occurs.
   */
  public String executaAcao(InputStream in) {
    String retorno = null;
    try {
      Conexao conexao = new Conexao(Variaveis.caminhoBanco);
      logger.log(Level.INFO, "Recebendo requisições externas ");
      try {
        Acoes acoes = new Acoes(logger, conexao, imagemSuporte, gerarInterface);
        retorno = acoes.enviarArquivoImportacao(in);
        if (retorno != null) {
          return retorno;
        }
      }
      finally {
        conexao.shutdown();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}

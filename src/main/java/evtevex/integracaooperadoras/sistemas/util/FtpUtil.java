/*
 * Wraps one Apache Commons Net FTPClient held in ftp. Either the four-argument constructor or
 * conectar must run before any upload; both log in, check the reply code, then set binary transfer
 * and local passive mode. The upload methods catch exceptions, show them through ErrorLogger and
 * return false. desconectar logs out only while the client is still connected.
 */
package evtevex.integracaooperadoras.sistemas.util;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.logger.ErrorLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FtpUtil {

  FTPClient ftp = null;

  public FtpUtil() {

    ftp = new FTPClient();
  }

  /**
   * hostname may carry a port after a colon. "host:2121" connects to port 2121, while a name
   * without a colon, or with more than one, uses the default port. A non-numeric port throws
   * NumberFormatException.
   */
  public FtpUtil(String hostname, String login, String senha) throws Exception {

    ftp = new FTPClient();

    int port = 0;
    String[] parts = hostname.split(":");

    if (parts.length == 2) {
      hostname = parts[0];
      port = Integer.parseInt(parts[1]);
    }

    if (port > 0) {
      ftp.connect(hostname, port);
      ftp.login(login, senha);
    } else {
      ftp.connect(hostname);
      ftp.login(login, senha);
    }

    //erro na conexao com o ftp
    if (!FTPReply.isPositiveCompletion(erroFtp())) {

      ftp.disconnect();
    }

    // Define o arquivo como BINARIO
    ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
    ftp.enterLocalPassiveMode();
  }

  /**
   * Replaces ftp with a fresh client. Unlike the constructor, it does not split a ":port" suffix
   * from hostname.
   */
  public void conectar(String hostname, String login, String senha) throws Exception {

    ftp = new FTPClient();

    ftp.connect(hostname);
    ftp.login(login, senha);

    //erro na conexao com o ftp
    if (!FTPReply.isPositiveCompletion(erroFtp())) {

      ftp.disconnect();
    }

    // Define o arquivo como BINARIO
    ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
    ftp.enterLocalPassiveMode();
  }


  /**
   * The remote path is diretorio and arquivoNome joined directly, so diretorio needs its trailing
   * separator, for example "/in/" + "a.txt". It returns the result of storeFile.
   */
  public boolean uploadAquivo(String localArquivo, String arquivoNome, String diretorio) throws Exception {

    boolean envio = false;

    try {
      InputStream arquivo = new FileInputStream(new File(localArquivo));
      envio = ftp.storeFile(diretorio + arquivoNome, arquivo);

      arquivo.close();

    } catch (Exception e) {

      ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
    }
    return envio;
  }

  /**
   * storeFileStream returns null when the transfer cannot start; the write then throws and the
   * method returns false. completePendingCommand must follow closing the stream to finish the
   * transfer, and its result is returned. The text is encoded with the platform default charset.
   */
  public boolean uploadAquivoTexto(String texto, String arquivoNome, String diretorio) throws Exception {
    boolean envio = false;

    try {

      OutputStream saida = ftp.storeFileStream(diretorio + arquivoNome);
      saida.write(texto.getBytes());
      saida.flush();
      saida.close();
      envio = ftp.completePendingCommand();

    } catch (Exception e){

      ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
    }

    return envio;
  }

  /**
   * Tests write access by storing a small fixed text under the given name; the file is not removed
   * afterwards.
   */
  public boolean verificaConexao(String arquivoNome, String diretorio) throws Exception {

    boolean envio = false;

    try {

      InputStream arquivo = new ByteArrayInputStream("testeConexao".getBytes());
      envio = ftp.storeFile(diretorio + arquivoNome, arquivo);

      arquivo.close();

    } catch (Exception e) {
      ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
    }
    return envio;
  }

  /**
   * Reply code of the last command sent on ftp.
   */
  public int erroFtp() {

    return ftp.getReplyCode();
  }

  public boolean isConnected() {

    if (ftp.isConnected()) {

      return true;
    } else {
      return false;
    }
  }

  public void desconectar() {

    if (ftp.isConnected()) {

      try {
        ftp.logout();
        ftp.disconnect();

      } catch (IOException e) {
        ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
      }
    }
  }
}

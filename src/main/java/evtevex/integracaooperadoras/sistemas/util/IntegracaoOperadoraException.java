/*
 * Checked exception carrying an error message, a process name and the related log entry. When a
 * cause is given, only its stack trace is copied; the message and cause of the exception itself
 * stay unset, so the text is read through getMensagemErro.
 */
package evtevex.integracaooperadoras.sistemas.util;

public class IntegracaoOperadoraException extends Exception {

  private String mensagemErro = null;
  private String nomeProcesso = null;
  private LogIntegracaoOperadora log = null;

  public IntegracaoOperadoraException(Exception excecao, String mensagemErro, String nomeProcesso, LogIntegracaoOperadora log) {

    if (excecao != null) {

      this.setStackTrace(excecao.getStackTrace());
    }
    this.mensagemErro = mensagemErro;
    this.nomeProcesso = nomeProcesso;
    this.log = log;
  }

  public LogIntegracaoOperadora getLog() {

    return log;
  }

  public String getMensagemErro() {

    return mensagemErro;
  }

  public String getNomeProcesso() {

    return nomeProcesso;
  }
}

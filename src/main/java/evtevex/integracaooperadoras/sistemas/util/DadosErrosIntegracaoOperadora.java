/*
 * Collects integration errors in three lists (process, login and result sending) and reports
 * whether any list has entries. The constructor starts all three empty, but the public fields and
 * setters can replace a list with null, which haErros treats as empty.
 */
package evtevex.integracaooperadoras.sistemas.util;

import java.util.ArrayList;

public class DadosErrosIntegracaoOperadora {

  public ArrayList<IntegracaoOperadoraException> errosProcesso = null;
  public ArrayList<IntegracaoOperadoraException> errosLogin = null;
  public ArrayList<IntegracaoOperadoraException> errosEnvioResultado = null;

  public DadosErrosIntegracaoOperadora() {

    this.errosProcesso = new ArrayList<>();
    this.errosLogin = new ArrayList<>();
    this.errosEnvioResultado = new ArrayList<>();
  }

  public boolean haErros() {
    return (errosProcesso != null && errosProcesso.size() > 0) ||
      (errosLogin != null && errosLogin.size() > 0) ||
      (errosEnvioResultado != null && errosEnvioResultado.size() > 0);
  }

  /**
   * Returns the list itself, so callers add errors directly to it.
   */
  public ArrayList<IntegracaoOperadoraException> getErrosProcesso() {
    return errosProcesso;
  }

  public void setErrosProcesso(ArrayList<IntegracaoOperadoraException> errosProcesso) {
    this.errosProcesso = errosProcesso;
  }

  public ArrayList<IntegracaoOperadoraException> getErrosLogin() {
    return errosLogin;
  }

  public void setErrosLogin(ArrayList<IntegracaoOperadoraException> errosLogin) {
    this.errosLogin = errosLogin;
  }

  public ArrayList<IntegracaoOperadoraException> getErrosEnvioResultado() {
    return errosEnvioResultado;
  }

  public void setErrosEnvioResultado(ArrayList<IntegracaoOperadoraException> errosEnvioResultado) {
    this.errosEnvioResultado = errosEnvioResultado;
  }
}

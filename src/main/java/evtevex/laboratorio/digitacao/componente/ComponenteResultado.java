/*
 * Full contract for a form result field: adds setting, clearing and default values to
 * ComponenteValor and ComponenteDigitacao, together with listener registration, focus order,
 * whether the field is typable, and lookups of the owner's import field and import-field map.
 */
package evtevex.laboratorio.digitacao.componente;

import evtevex.laboratorio.digitacao.evento.CampoListener;
import evtevex.laboratorio.digitacao.evento.MensagemListener;
import evtevex.laboratorio.util.parsers.ProtocoloCampoImportacao;

import java.awt.Component;
import java.util.List;
import java.util.Map;

public interface ComponenteResultado extends ComponenteValor, ComponenteDigitacao {

  public void setValor (Object valor);

  public void limpar ();

  public void carregarValorPadrao ();

  public void setProcessarPerdaDeFoco (boolean flag);

  public void addCampoListener (CampoListener l);

  public void removeCampoListener (CampoListener l);

  public void addMensagemListener (MensagemListener l);

  public void removeMensagemListener (MensagemListener l);

  public boolean digitavel ();

  public void setComponentesFoco (List<Component> list);
  
  public boolean isRelacionavelComCampoDeImportacao ();

  public String getCampoDeImportacao ();

  public Map<String, ProtocoloCampoImportacao> getMapCampoDeImportacao ();

}

/*
 * Reuses the sysmexxt2000i configuration unchanged; its constructor only calls the superclass
 * constructor.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxt2000ibi;

public class InterfaceConfiguracao
    extends evtevex.laboratorio.interfaceamento.interfaces.sysmexxt2000i.
    InterfaceConfiguracao {

  public InterfaceConfiguracao() {
    super();

  }

}

/*
 * Factory for the Smart 200+ interface that inherits the Smart 200 factory's behaviour and
 * overrides only the display name and the help page path.
 */
package evtevex.laboratorio.interfaceamento.interfaces.smart200plus;

public class InterfaceamentoFactory
        extends evtevex.laboratorio.interfaceamento.interfaces.smart200.InterfaceamentoFactory
{

  public InterfaceamentoFactory()
  {
    super();
  }

  @Override
  public String getNomeInterfaceamento()
  {
    return "Smart 200+";
  }

  @Override
  public String getSerialInfo()
  {
    // The serial info is given as a resource path to an HTML help page, not as port settings.
    return "/evtevex/laboratorio/interfaceamento/ajuda/smart200+.html";
  }

}

/*
 * Factory for the U500 interface that keeps all URIScan Pro2 factory behaviour except the
 * interface name and help page path.
 */
package evtevex.laboratorio.interfaceamento.interfaces.u500;

/**
 * 
 * Interface class for Evtevex<=>U500, based on URIScan Pro2.
 *
 */
public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.uriscanpro2.InterfaceamentoFactory {

	
	 public InterfaceamentoFactory() {
		super();
	}	 
	  
	
	@Override
	public String getNomeInterfaceamento() {
		return "U500";
	}
	
  @Override
  public String getSerialInfo() {
    // Path of the help page for this interface's serial settings.
    return "/evtevex/laboratorio/interfaceamento/ajuda/u500.html";
  }
}

/*
 * Contract for a configuration component that loads and returns its settings as an XML string,
 * reports confirmation through isOK, can be shown or hidden, and receives action events.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao;

import java.awt.event.ActionListener;

public interface ConfiguradorIntegracao extends ActionListener
{
	public void setXML(String xml);
	
	public String getXML();
	
	public boolean isOK();
	
	public void exibirTela(boolean exibir);
}

/*
 * Interface for a holder of an XML string, exposed through a getter and setter.
 */
package evtevex.laboratorio.exportacao;

public interface FabricaConfiguradorExportacaoResultado {
	public String getXml();
	
	public void setXml(String xml);
}

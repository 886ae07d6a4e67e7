/*
 * Factory for the BC 5800: it reports communication type 2, no request strings and the help page
 * path, and builds a new BC5800 on the given frame at each call.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc5800;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory 
{	
	public int getTipoComunicacao() { return 2; }
	public String getEnvioRequisicao() { return null; }
	public String getRetornoRequisicao() { return null; }
	public String getSerialInfo() { return "/evtevex/laboratorio/interfaceamento/ajuda/bc5800.html";}
	public String getNomeInterfaceamento() { return "BC 5800"; }
	public AbstractInterfaceamento getInterfaceamento(JFrame frame) { return new BC5800(frame); }
}

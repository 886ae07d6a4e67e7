/*
 * Factory that creates the LabMax400 interface bound to a window and describes it: its display
 * name, a help page resource path, communication type 0, an empty return request and a null send
 * request.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax400;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory
{

	public AbstractInterfaceamento getInterfaceamento(JFrame jFrame)
    {
        return new LabMax400(jFrame);
    }

    public String getNomeInterfaceamento()
    {
        return "LabMax 400";
    }

    public String getRetornoRequisicao()
    {
        return "";
    }

    public String getSerialInfo()
    {
    	return "/evtevex/laboratorio/interfaceamento/ajuda/labmax400.html";
    }

    public int getTipoComunicacao()
    {
    	return 0;
    }

	@Override
	public String getEnvioRequisicao()
	{
		return null;
	}

}

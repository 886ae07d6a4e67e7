/*
 * Registers the Erba XL 640 with the interfacing framework: it creates an ErbaXL640 bound to the
 * given window, reports the same display name that class returns, and points to the device's help
 * page resource. Both request strings are returned as null.
 */
package evtevex.laboratorio.interfaceamento.interfaces.erbaxl640;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory 
{

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) 
    {
        return new ErbaXL640(parent);
    }

    @Override
    public String getNomeInterfaceamento() 
    {
        return "Erba XL 640";
    }

    @Override
    public String getEnvioRequisicao() 
    {
        return null;
    }

    @Override
    public String getRetornoRequisicao() 
    {
        return null;
    }

    @Override
    public String getSerialInfo() 
    {
        return "/evtevex/laboratorio/interfaceamento/ajuda/erbaxl640.html";
    }

    @Override
    public int getTipoComunicacao() 
    {
        return 3;
    }


}

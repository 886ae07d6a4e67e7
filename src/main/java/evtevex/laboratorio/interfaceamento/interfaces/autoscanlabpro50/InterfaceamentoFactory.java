/*
 * Factory for the Autoscan Labpro 5.0 interface. It creates the interface bound to a parent frame
 * and reports its shared name constant, its help page resource path and communication type 0. It
 * returns empty strings, not null, for the send and return request strings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.autoscanlabpro50;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * Metodo de fabrica onde as classes são preenchidas para criar um novo interfaceamento
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory
{    
    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame inParent)
    {
        // A new interface instance is created on each call.
        return new AutoscanLabpro50(inParent);
    }

    @Override
    public String getNomeInterfaceamento()
    {
        return AutoscanLabpro50.AUTOSCAN_LABPRO_5_0;
    }

    @Override
    public String getEnvioRequisicao()
    {
        return "";
    }

    @Override
    public String getRetornoRequisicao()
    {
        return "";
    }

    @Override
    public String getSerialInfo()
    {
        return "/evtevex/laboratorio/interfaceamento/ajuda/autoscanlabpro50.html";
    }

    @Override
    public int getTipoComunicacao()
    {
        return 0;
    }

}

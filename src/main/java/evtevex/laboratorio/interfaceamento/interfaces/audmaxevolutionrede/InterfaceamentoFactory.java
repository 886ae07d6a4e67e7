/*
 * Factory that the framework uses to create the Audmax Evolution Rede interface and describe it.
 * It reports the name constant, a help page resource path and communication type 3. It returns
 * null for both the send and the return request strings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.audmaxevolutionrede;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * Metodo de fabrica onde as classes são preenchidas para criar um novo interfaceamento
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory 
{
    @Override
    public String getEnvioRequisicao()
    {
        return null;
    }

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame inParent)
    {
        // Each call creates a new interface bound to the given parent frame.
        return new AudmaxEvolutionRede(inParent);
    }

    @Override
    public String getNomeInterfaceamento()
    {
        // Reuses the class constant so the listed name and getName always match.
        return AudmaxEvolutionRede.AUDMAX_EVOLUTION_REDE;
    }

    @Override
    public String getRetornoRequisicao()
    {
        return null;
    }

    @Override
    public String getSerialInfo() 
    {
        return "/evtevex/laboratorio/interfaceamento/ajuda/audmaxevolutionrede.html";
    }

    @Override
    public int getTipoComunicacao()
    {
        return 3;
    }
}

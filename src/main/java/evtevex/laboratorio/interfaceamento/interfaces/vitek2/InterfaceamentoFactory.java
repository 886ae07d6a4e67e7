package evtevex.laboratorio.interfaceamento.interfaces.vitek2;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

/**
 * abstract factory For creating the machine implementation
 *
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    /**
     * Factory method for creating the machine object
     *
     * @param parent The JFrame which is the container for all tabs that
     * represent machines.
     * @return Returns the machine instance
     */
    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        // Every call builds a new Vitek2 for the given parent and nothing is cached, so repeated
        // calls give separate instances.
        return new Vitek2(parent);
    }

    /**
     * This method returns the machine name in string
     *
     * @return String name of the machine
     */
    @Override
    public String getNomeInterfaceamento() {
        return "Vitek 2";
    }

    /**
     * This method Provides the ASCII message send to the machine for request
     *
     * @return String for Request, none for this machine
     */
    @Override
    public String getEnvioRequisicao() {
        // Null, not an empty string, means there is no request message for this machine, so
        // callers must check for null before using it.
        return null;
    }

    /**
     * This method provides the ASCII message send by the machine in response to
     * a Request
     *
     * @return String for Response, none for this machine
     */
    @Override
    public String getRetornoRequisicao() {
        // Null here likewise means no response message is expected.
        return null;
    }

    /**
     * This method returns the resource path of the help page with the Com Port
     * settings of the machine
     *
     * @return String path of the help page
     */
    @Override
    public String getSerialInfo() {
        // The leading slash makes this path absolute from the classpath root.
        return "/evtevex/laboratorio/interfaceamento/ajuda/vitek2.html";
    }

    /**
     * This method returns the type of communication that a machine uses with
     * the LIMS
     *
     * @return int type of communication
     */
    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}

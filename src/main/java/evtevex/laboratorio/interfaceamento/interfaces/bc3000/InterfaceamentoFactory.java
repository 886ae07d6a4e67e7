/*
 * Supplies the BC 3000 equipment to the interfacing code: its display name, the path of its help
 * page and a new BC3000 built for a parent window. Both requisition texts are null, and 0 is the
 * communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc3000;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory
{

        public String getEnvioRequisicao()
        {
                return null;
        }


        public AbstractInterfaceamento getInterfaceamento(JFrame parent)
        {
                return new BC3000(parent);
        }


        public String getNomeInterfaceamento()
        {
                return "BC 3000";
        }


        public String getRetornoRequisicao()
        {
                return null;
        }


        public String getSerialInfo()
        {
                return "/evtevex/laboratorio/interfaceamento/ajuda/bc3000.html";
        }


        public int getTipoComunicacao()
        {
                return 0;
        }
}

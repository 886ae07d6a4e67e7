package evtevex.laboratorio.interfaceamento.interfaces.h560;

import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;

/**
 * Listener HL7 do modelo H560, estendido pelos do Vidacount 510 e do Vidacount 860 AL, que tratam eles mesmos
 * as mensagens (ORU_R01, ORM_O01, ORR_O02).
 */
public class InterfaceListener extends InterfaceHl7Listener {

    public InterfaceListener() {
        super("H560");
    }
}

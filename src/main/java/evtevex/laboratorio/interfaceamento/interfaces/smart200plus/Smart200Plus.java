package evtevex.laboratorio.interfaceamento.interfaces.smart200plus;

import evtevex.laboratorio.interfaceamento.interfaces.smart200.Smart200;

import javax.swing.JFrame;

/**
 * Interface para o equipamento Smart 200 +, que usa o padrão de comunicação da ASTM.
 */
public class Smart200Plus extends Smart200 {

    public Smart200Plus(JFrame parent) {
        super(parent);
    }

    @Override
    public String getName() {
        // This is the display name for this model. All protocol handling is inherited from
        // Smart200.
        return "Smart 200+";
    }
   
}

package evtevex.laboratorio.interfaceamento.interfaces.h560;

import evtevex.laboratorio.interfaceamento.interfaces.bc5380.BC5380;

import javax.swing.JFrame;

/**
  * Classe de definição do equipamento H560, baseada no BC-5380.
  */
public class H560 extends BC5380 {

    /**
     * All behaviour is inherited from BC5380; only the constructor is declared.
     */
    public H560(JFrame parent) {
        super(parent);
    }
    
}

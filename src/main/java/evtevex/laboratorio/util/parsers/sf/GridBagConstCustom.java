package evtevex.laboratorio.util.parsers.sf;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * GridBagConstraints das linhas "rótulo: campo" da configuração do protocolo: alinhado à
 * esquerda, preenchendo na horizontal, com uma pequena margem. gridwidth 0 é REMAINDER.
 */
class GridBagConstCustom extends GridBagConstraints {

    GridBagConstCustom(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty) {
        super(gridx, gridy, gridwidth, gridheight, weightx, weighty, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0);
    }
}

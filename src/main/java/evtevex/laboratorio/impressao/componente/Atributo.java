/*
 * Holds one span of text positions with a map of TextAttribute styles. Atributos treats posFim as
 * exclusive, so adjacent spans share a boundary value.
 */
package evtevex.laboratorio.impressao.componente;

import java.awt.font.TextAttribute;
import java.util.Hashtable;
import java.util.Map;

public class Atributo {
        int posIni = 0;
        int posFim = 0;
        Map<TextAttribute, Object> mapa = new Hashtable<TextAttribute, Object>();

        public Atributo(int posIni, int posFim, Map<TextAttribute, Object> mapa) {
            this.posIni = posIni;
            this.posFim = posFim;
            this.mapa = mapa;
        }
    }

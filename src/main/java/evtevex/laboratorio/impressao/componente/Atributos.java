/*
 * Builds a list of text spans, each with its own style map. Adding a span that overlaps an
 * existing one splits both into pieces, so that each piece carries the combined styles.
 */
package evtevex.laboratorio.impressao.componente;

import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class Atributos {
    
    /**
     * Pieces are appended at the end as they are created, so the list is not kept in position
     * order.
     */
    ArrayList<Atributo> lista = new ArrayList<Atributo>();

    public Atributos() {
    }

    /**
     * Adds one attribute over [posIni, posFim). An empty or inverted range is ignored. Only the
     * first existing span that meets one of the overlap cases is split. That span is removed and
     * replaced by up to three pieces: the part covered only by the old span, the shared part, and
     * the part covered only by the new span. Pieces with zero length are skipped.
     */
    public void add(int posIni, int posFim, TextAttribute atributo, Object valor) {
/*
    Nos locais onde existe a interceptanes a lista, para cada situação de interceptação, cria-se uma
    série de aributos novos para representar o estilo dos caracteres.
    Nos casos em que houve interceptação, é recuperado o índice do atrubuto em que houve interceptação.
 */
        if (posFim <= posIni) {
            return;
        }
        
        Map<TextAttribute, Object> mapaNovo = new Hashtable<TextAttribute, Object>();
        mapaNovo.put(atributo, valor);

        boolean interceptaFim = false;
        boolean interceptaIni = false;
        boolean interceptaContem = false; // recebe o intervalo existente
        boolean interceptaContido = false; //fica contido no intervalo existente
        boolean interceptaCoincidente = false; //incide sobre intervalo existente
        // i is declared outside the loop so that, after a break, it still indexes the span found,
        // which is then removed.
        int i;
        for ( i = 0; i < lista.size(); i++) {
            Atributo aux = lista.get(i);
            if (posIni == aux.posIni && posFim == aux.posFim) {
                interceptaCoincidente = true;
                break;
            }else if (posIni < aux.posIni && posFim > aux.posIni && posFim <= aux.posFim) {
                interceptaFim = true;
                break;
            } else if (posIni >= aux.posIni && posIni < aux.posFim && posFim >= aux.posFim) {
                interceptaIni = true;
                break;
            } else if (posIni >= aux.posIni && posIni < aux.posFim && posFim >= aux.posIni && posFim < aux.posFim) {
                interceptaContido = true;
                break;
            } else if (posIni < aux.posIni && posFim > aux.posFim) {
                interceptaContem = true;
                break;
            }
        }
        if (!interceptaIni && !interceptaFim && !interceptaContido && !interceptaContem && !interceptaCoincidente) {
            Atributo at = new Atributo(posIni, posFim, mapaNovo);
            lista.add(at);
        } else {
            Atributo aux = lista.get(i);
            lista.remove(i);
            if(interceptaCoincidente){
                Map<TextAttribute, Object> auxMapa = new Hashtable<TextAttribute, Object>();
                auxMapa.put(atributo, valor);
                // putAll runs after the new value is stored, so for the same TextAttribute the
                // existing span's value wins in the merged map.
                auxMapa.putAll(aux.mapa);
                Atributo at = new Atributo(posIni, posFim, auxMapa);
                lista.add(at);
            }
            if(interceptaIni){
                //add uma lista que tem as caracteristicas ambas as listas;
                Map<TextAttribute, Object> auxMapa = new Hashtable<TextAttribute, Object>();
                auxMapa.put(atributo, valor);
                auxMapa.putAll(aux.mapa);
                //add 3 novas listas. lista semi interceptada antes da interce, a que possui ambos caracteristicas, e depois da intersecção
                Atributo at1 = new Atributo(aux.posIni, posIni, aux.mapa);
                if(at1.posFim > at1.posIni )
                    lista.add(at1);
                Atributo at2 = new Atributo(posIni, aux.posFim, auxMapa);
                lista.add(at2);
                Atributo at3 = new Atributo(aux.posFim, posFim, mapaNovo);
                if(at3.posFim > at3.posIni)
                    lista.add(at3);
            }else if (interceptaFim) {
                Map<TextAttribute, Object> auxMapa = new Hashtable<TextAttribute, Object>();
                auxMapa.putAll(mapaNovo);
                auxMapa.putAll(aux.mapa);
                Atributo at1 = new Atributo(posIni, aux.posIni, mapaNovo);
                lista.add(at1);
                Atributo at2 = new Atributo(aux.posIni, posFim, auxMapa);
                lista.add(at2);
                Atributo at3 = new Atributo(posFim, aux.posFim, aux.mapa);
                if(at3.posFim > at3.posIni)
                    lista.add(at3);
            } else if (interceptaContido) {
                Map<TextAttribute, Object> auxMapa = new Hashtable<TextAttribute, Object>();
                auxMapa.putAll(mapaNovo);
                auxMapa.putAll(aux.mapa);
                Atributo at1 = new Atributo(aux.posIni, posIni, aux.mapa);
                if(at1.posFim > at1.posIni)
                    lista.add(at1);
                Atributo at2 = new Atributo(posIni, posFim, auxMapa);
                lista.add(at2);
                Atributo at3 = new Atributo(posFim, aux.posFim, aux.mapa);
                lista.add(at3);
            } else if (interceptaContem) {
                Map<TextAttribute, Object> auxMapa = new Hashtable<TextAttribute, Object>();
                auxMapa.putAll(mapaNovo);
                auxMapa.putAll(aux.mapa);
                Atributo at1 = new Atributo(posIni, aux.posIni, mapaNovo);
                lista.add(at1);
                Atributo at2 = new Atributo(aux.posIni, aux.posFim, auxMapa);
                lista.add(at2);
                Atributo at3 = new Atributo(aux.posFim, posFim, mapaNovo);
                lista.add(at3);
            }
        }
    }
}

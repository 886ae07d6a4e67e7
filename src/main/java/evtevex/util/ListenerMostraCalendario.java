/*
 * Callback interface that hands a selected Date to its implementer.
 */
package evtevex.util;

import java.util.Date;

public interface ListenerMostraCalendario {
    public void dataSelecionada(Date date);
}

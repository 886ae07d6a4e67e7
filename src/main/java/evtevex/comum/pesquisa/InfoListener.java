/*
 * Listener that receives one int code through chamadaInfo; the caller firing it defines the codes.
 */
package evtevex.comum.pesquisa;

import java.util.EventListener;

public interface InfoListener extends EventListener
{
    public void chamadaInfo(int info);
}

/*
 * Inherits the sysmexxt2000ibi factory, changing only getTipoComunicacao to return 3.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxp300;

public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.sysmexxt2000ibi.InterfaceamentoFactory {

    @Override
    public int getTipoComunicacao() 
    {
        return 3;
    }
    
}

/*
 * Reuses the BC3000 factory, changing only the interfacing name it reports to "Counter 19 CP".
 */
package evtevex.laboratorio.interfaceamento.interfaces.counter19cp;

public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.bc3000.InterfaceamentoFactory {

    @Override
    public String getNomeInterfaceamento() {
        return "Counter 19 CP";
    }

}

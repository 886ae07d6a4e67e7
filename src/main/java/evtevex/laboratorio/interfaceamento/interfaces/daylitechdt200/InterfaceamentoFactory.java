/*
 * Inherits all of the bs200 factory's behaviour except the display name.
 */
package evtevex.laboratorio.interfaceamento.interfaces.daylitechdt200;

public class InterfaceamentoFactory extends evtevex.laboratorio.interfaceamento.interfaces.bs200.InterfaceamentoFactory {

    @Override
    public String getNomeInterfaceamento() {
        return "Daylitech DT 200";
    }
}

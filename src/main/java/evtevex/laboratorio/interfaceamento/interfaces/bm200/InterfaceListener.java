/*
 * Reuses the BS-200 listener unchanged except for teste, which builds one sample result message
 * with header, patient, order and a single observation segment, passes it through
 * equipamento.arruma and then to parse, so the result path can be exercised without a device.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bm200;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.bs200.InterfaceListener {

    @Override
    public void teste() {
        StringBuilder message = new StringBuilder();

        message.append("[SB]MSH|^~|Mindray|BS-200E|||20150106153717||ORU^R01|148|P|2.3.1||||0||ASCII|||[CR]");
        message.append("PID|117||||PACIENTE[SP]EXEMPLO[SP]DE[SP]TESTE||||||||||||||||||||||||||[CR]");
        message.append("OBR|1|010007780104|23|Mindray^BS-200E|N||20150106115447||||||||Soro|||||||||||||||||||||||||||||||||[CR]");
        message.append("OBX|1|NM|2|Triglicerides|98.800000|mg/dL|-|Normal|||F||98.842508|20150106115447||||[CR]");
        message.append("[EB][CR]");

        parse(equipamento.arruma(message.toString()));
    }
}

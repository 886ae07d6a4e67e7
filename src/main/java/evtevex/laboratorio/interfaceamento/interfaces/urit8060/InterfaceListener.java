/*
 * Replaces the inherited test routine with a manual simulation that pushes sample HL7 text through
 * this listener. The user enters a tube number and picks an operation. A query message built
 * around that tube goes to parse, and an acknowledgement goes to the COM port's read. A result
 * message with four OBX observations for the tube also goes to parse. All text passes through
 * TestesInterface.arruma first. A blank or non-numeric tube, or choosing Cancelar, ends the
 * routine without sending anything.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urit8060;

import evtevex.laboratorio.interfaceamento.util.TestesInterface;
import evtevex.util.Funcoes;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.urit8030.InterfaceListener {
    
    @Override
    public void teste() {
        StringBuilder buffer = new StringBuilder();
        int operacao;
        String tubo;

        tubo = Funcoes.showDigitacao(null, "Atenção", "Informe o tubo.", "01000");

        // Blank input fails the first check and non-numeric input fails the second. Either one
        // skips the whole test.
        if (!tubo.trim().isEmpty() && Funcoes.isNumeric(tubo)) {
            operacao = Funcoes.showPerguntaOpcoes(null, "Informe o tipo de Operação", new String[]{"Query", "Resultado", "Cancelar"});
            // Option indices follow the array order: 0 is Query, 1 is Resultado and 2 is Cancelar.
            // Cancelar has no branch, so it does nothing.
            if (operacao == 0) {
                buffer.append("[SB]MSH|^~\\&|urit|8030|||20120830104844||QRY^Q02|1|P|2.3.1||||0||ASCII|||[CR]");
                // The tube goes into QRD-8, the subject filter field of the query.
                buffer.append("QRD|20120830104844|R|D|14|||RD|").append(tubo).append("|OTH|||T|[CR]");
                buffer.append("QRF|8030|20120821000000|20120821235959|||RCT|COR|ALL||[CR][EB][CR]");
                parse(TestesInterface.arruma(buffer.toString()));
                // Clears the buffer so the acknowledgement starts empty rather than being appended
                // to the query already parsed.
                buffer.setLength(0);
                // Here the tube fills MSH-10, the message control ID.
                buffer.append("[SB]MSH|^~\\&|urit|8030|||20120830104849||ACK^Q03|").append(tubo).append("|P|2.3.1||||0||ASCII|||[CR]");
                buffer.append("MSA|AA|010046306004|Message[SP]accepted|||0|[CR][EB][CR]");
                // The length passed with the text is its byte count under the platform default
                // charset. It is taken from a second arruma conversion of the same buffer.
                getPortaCOM().read(TestesInterface.arruma(buffer.toString()), TestesInterface.arruma(buffer.toString()).getBytes().length);
            } else if (operacao == 1) {
                buffer.append("[SB]MSH|^~\\&|urit|8030|||20120830103931||ORU^R01|1|P|2.3.1||||0||ASCII|||[CR]");
                buffer.append("PID|1||||null||0|M|||||||||||||||||||||||[CR]");
                // The tube fills OBR-2, the placer order number, tying the four observations below
                // to it.
                buffer.append("OBR|1|").append(tubo).append("|201208290001|urit^8030|N||2012-08-29||||||||other0|||||||||||||||||||||||||||||||[CR]");
                buffer.append("OBX|1|NM|1|TRIG|11.8|g/l|35.0-55.0|N|||F||0.3279|2012-08-29||Server||[CR] ");
                buffer.append("OBX|2|NM|2|APOA_1|1.43|g/L|0.73-1.69|N|||F||0.3767|2012-08-29||Server||[CR] ");
                buffer.append("OBX|3|NM|3|LDL_C|4.47|mmol/L|2.07-3.10|N|||F||0.7833|2012-08-29||Server||[CR] ");
                buffer.append("OBX|4|NM|4|GGT|7939|U/L|0-50|N|||F||-7.0474|2012-08-29||Server||[CR]");
                buffer.append("[EB][CR]");
                parse(TestesInterface.arruma(buffer.toString()));
            }
        }
    }
}

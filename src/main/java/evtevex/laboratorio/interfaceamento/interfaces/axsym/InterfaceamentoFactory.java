/*
 * Registers the integration with the factory mechanism by creating an Axsym for a frame and giving
 * its display name. It also provides help text for setup. getEnvioRequisicao builds a sample order
 * from the same ASTMStandard record calls that InterfaceListener uses for a real send.
 * getSerialInfo lists the port and instrument settings both sides must agree on.
 */
package evtevex.laboratorio.interfaceamento.interfaces.axsym;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        return new Axsym(jFrame);
    }

    public String getNomeInterfaceamento() {
        return "Abbott Axsym";
    }

    /**
     * Gera um exemplo de requisição simples.
     * @return Os registros da requisição, no padrão ASTM
     */
    public String getEnvioRequisicao() {
        // Header, patient, order and terminator records are simply concatenated here. Unlike the
        // live send path, nothing is split into frames with makeFrames and no ENQ is written.
        StringBuilder requisicao = new StringBuilder();
        String patient_id = "12";
        String laboratory_pid = "345";
        String nome = "Thread";
        String sobrenome = "Suporte";
        String pac_sexo = "M";
        // The 12-digit sample code matches the "Code Length #1: 12" barcode setting listed by
        // getSerialInfo. In a real send this code is the zero-padded branch, request and tube
        // codes joined together.
        String codigo = "123456789012";
        ExameMaterial[] alternativos = null;
        ExameMaterial[] exa_lista = null;
        String acao = "acao";
        String tipo_amostra = "TipoAmostra";
        // As a Java literal this holds the three characters backslash, caret and ampersand. These
        // are the repeat, component and escape delimiters of an ASTM header.
        String delimiters = "\\^&";
        String host_name = "EVTEVEX";
        String host_system_version = "1.0";
        String instrument_name = null;
        String instrument_system_version = null;
        String password = null;
        // "R", "O" and the "N" below are the same priority, report-type and termination literals
        // that the live request passes.
        String prioridade_routine = "R";
        String report_tipo_pedido = "O";
        String termino_normal = "N";

        requisicao.append(ASTMStandard.getDefaultHeaderRecord(delimiters, password, host_name, host_system_version,
                                                            null, instrument_name, instrument_system_version));
        // Patient id, name and surname are demo values. The live send instead uses the request
        // code as the id, passes a null first name and puts the whole shortened name in the
        // surname.
        requisicao.append(ASTMStandard.getDefaultPatientRecord(1, patient_id, laboratory_pid, nome, sobrenome, pac_sexo));
        requisicao.append(ASTMStandard.getDefaultOrderRecord(1, codigo, alternativos, exa_lista, null,
                                                           prioridade_routine, acao, tipo_amostra, report_tipo_pedido));
        requisicao.append(ASTMStandard.getDefaultTerminationRecord(termino_normal));
        return requisicao.toString();
    }
    
    public String getRetornoRequisicao() {
        // No sample reply is provided, so callers get an empty string.
        return "";
    }
    
    public String getSerialInfo() {
        StringBuilder info = new StringBuilder();
        
        // The port settings on the Evtevex side must match the instrument: 9600 baud, 8 data bits, 1
        // stop bit, no parity and software flow control.
        info.append("-Evtevex-").append("\n");
        info.append("BaudRate: ").append(9600).append("\n");
        info.append("DataBits: ").append(8).append("\n");
        info.append("StopBits: ").append(1).append("\n");
        info.append("Paridade: Nenhuma").append("\n");
        info.append("FlowControl: Software").append("\n");
        info.append("Cabo crossover 3 pinos").append("\n\n");

        // The instrument-side options follow. "Indiferente" marks a setting whose value does not
        // matter to this integration.
        info.append("-Axsym-").append("\n");
        info.append("Release Mode: Automatic w/ Exceptions").append("\n");
        info.append("Transmit Approved Patient Results to Host: ON").append("\n");
        info.append("Transmit Approved QC Results to Host: Indiferente").append("\n");
        info.append("Accept Order Request from Host: ON").append("\n");
        info.append("Enable Host Order Query Mode: OFF").append("\n");
        info.append("Sample Collation Host Transmission: ON").append("\n");
        info.append("Select Revised Result Message Hierarchy: Indiferente").append("\n");
        info.append("Transmit Multiple Result Flags to Host: Indiferente").append("\n");
        info.append("Bar-Code I 2 of 5 - Code Length #1: 12");

        return info.toString();
    }

    public int getTipoComunicacao() {
        return 0;
    }

}

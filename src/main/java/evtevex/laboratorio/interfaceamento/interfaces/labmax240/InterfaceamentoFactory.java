/*
 * Tells the interfacing framework how to work with this analyzer. It builds the LabMax240
 * interface for a window and gives the display name. It also composes an ASTM request message from
 * constant values, using the header, patient, order and termination builders in that order. A text
 * block lists the serial-port and analyzer settings an operator must apply. The class javadoc
 * lists the action codes, report types and sample types the message fields accept.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax240;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;

import javax.swing.JFrame;

/**
 *
 * OBJETIVO (DO EQUIPAMENTO):
 * ACTION CODE 
 * C Descarta o pedido.
 * Q Consulta.
 * M Modifica pedido.
 *
 * REPORT TYPE 
 * O Ordena resultado preliminar.
 * F Ordena resultado final, conta como repetição.
 * X Valor calculado, não está sendo utilizado.
 * C Emendas.
 * Q - Apenas códigos extras.
 *
 * TIPO AMOSTRA 
 * P = Plasma
 * U = Soro
 * W = Urina Total
 * X = Urina Unica
 * Y = Urina Infantil
 *
 */
public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    public InterfaceamentoFactory() {
    }
    
    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        // A new interface object is created on every call, tied to the window passed in.
        return new LabMax240(jFrame);
    }
    
    public String getNomeInterfaceamento() {
        return "LabMax 240 - Prestige 24i";
    }

    /**
     * The record order follows the ASTM layout: header first, then patient, then order, then the
     * termination record that ends the message.
     */
    public String getEnvioRequisicao() {
        StringBuilder requisicao = new StringBuilder();

        // PATIENT
        String patient_id = "12";
        String laboratory_pid = "345";
        String nome = "Thread";
        String sobrenome = "Suporte";
        String pac_sexo = "M";
        // ORDER
        String codigo = "123456789012";
        ExameMaterial[] alternativos = null;
        ExameMaterial[] exa_lista = null;
        String acao = "acao";
        String tipo_amostra = "TipoAmostra";
        //HEADER SEGMENT
        String delimiters = "\\^&";
        String host_name = "EVTEVEX";
        String host_system_version = "1.0";
        // Instrument name, instrument version and password are passed as null, so the header is
        // built without them.
        String instrument_name = null;
        String instrument_system_version = null;
        String password = null;
        // ORDER
        String prioridade_routine = "R";
        String report_tipo_pedido = "O";
        // FINAL SEGMENT
        String termino_normal = "N";

        requisicao.append(ASTMStandard.getDefaultHeaderRecord(delimiters,
                password, host_name, host_system_version,
                null, instrument_name, instrument_system_version));

        // Both the patient record and the order record use sequence number 1, because the message
        // carries a single patient and a single order.
        requisicao.append(ASTMStandard.getDefaultPatientRecord(1,
                patient_id, laboratory_pid, nome, sobrenome, pac_sexo));

        requisicao.append(ASTMStandard.getDefaultOrderRecord(1, codigo,
                alternativos, exa_lista, null, prioridade_routine, acao,
                tipo_amostra, report_tipo_pedido));

        requisicao.append(ASTMStandard.getDefaultTerminationRecord(termino_normal));
        return requisicao.toString();
    }

    public String getRetornoRequisicao() {
        // No sample reply text is given for this equipment.
        return "";
    }

    public String getSerialInfo() {
        // The lines are joined with newlines, and the last one has none. The text covers the
        // serial parameters, the cable, the analyzer's ASTM options and the host entries in its
        // ASTM.ini file.
        StringBuilder info = new StringBuilder("BaudRate: 9600\n");
        info.append("DataBits: 8\n");
        info.append("StopBits: 1\n");
        info.append("Paridade: Nenhuma\n");
        info.append("FlowControl: XON_XOFF\n");
        info.append("Cabo crossover\n 3 pinos\n\n");
        info.append("-LabMax240-\n");
        info.append("ASTM SW: On\n");
        info.append("ASTM Kind of Format: 1\n");
        info.append("TMS Host Online: Use Online DESABILITADO\n");
        info.append("Sample ID Mode: Sample Number\n\n");
        info.append("-C:\\U24pdev_N\\PRG\\ASTM.ini-\n");
        info.append("HostName=\"HOST\"\n");
        info.append("HostSystemID=\"P_1\"");
        return info.toString();
    }

    public int getTipoComunicacao() {
        return 0;
    }
}

/*
 * Registers the analyzer interface. It creates the Architect object that supplies tabs and flags,
 * and it reports the display name. It also builds a sample order message from the ASTM helper
 * records and returns setup text describing the serial and instrument settings. The requisition
 * return text is empty.
 */
package evtevex.laboratorio.interfaceamento.interfaces.architect;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame parent) {
        return new Architect(parent);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "Abbott Architect";
    }

    @Override
    public String getEnvioRequisicao() {

        // The sample order uses fixed values and is appended in ASTM order: a header, one patient
        // record, one order record with no exams, and a normal termination record last.
        StringBuilder requisicao = new StringBuilder();

        String patient_id = "12";
        String laboratory_pid = "345";
        
        String nome = "Thread";
        String sobrenome = "Suporte";
        String pac_sexo = "M";

        // This 12-digit code matches the 12-character barcode length configured on the instrument
        // in getSerialInfo.
        String codigo = "123456789012";
        ExameMaterial[] alternativos = null;
        ExameMaterial[] exa_lista = null;

        String acao = "acao";
        String tipo_amostra = "TipoAmostra";

        // The Java literal gives the three characters \^&, the repeat, component and escape
        // delimiters that follow the field delimiter in an ASTM header.
        String delimiters = "\\^&";
        String host_name = "EVTEVEX";
        String host_system_version = "1.0";

        String instrument_name = null;
        String instrument_system_version = null;

        String password = null;
        String prioridade_routine = "R";
        String report_tipo_pedido = "O";
        String termino_normal = "N";

        requisicao.append(ASTMStandard.getDefaultHeaderRecord(delimiters, password, host_name, host_system_version, null, instrument_name, instrument_system_version));
        requisicao.append(ASTMStandard.getDefaultPatientRecord(1, patient_id, laboratory_pid, nome, sobrenome, pac_sexo));
        requisicao.append(ASTMStandard.getDefaultOrderRecord(1, codigo, alternativos, exa_lista, null, prioridade_routine, acao, tipo_amostra, report_tipo_pedido));
        requisicao.append(ASTMStandard.getDefaultTerminationRecord(termino_normal));

        return requisicao.toString();
    }

    @Override
    public String getRetornoRequisicao() {
        return "";
    }

    @Override
    public String getSerialInfo() {
        // Both sides are set up from this text: the host port runs at 9600 baud, 8 data bits, no
        // parity and 1 stop bit with software flow control. The instrument has bidirectional host
        // on, and its 12-digit barcode length must equal the sum of the tube digit counts that
        // InterfaceListener.responderRequest checks.
        StringBuilder info = new StringBuilder("-Evtevex-\n");
        info.append("BaudRate: 9600\n");
        info.append("DataBits: 8\n");
        info.append("StopBits: 1\n");
        info.append("Paridade: Nenhuma\n");
        info.append("FlowControl: Software\n\n");

        info.append("-Architect-\n");
        info.append("Release Mode: Automatic w/ Exceptions\n");
        info.append("Bidirectional Host: ON\n");
        info.append("Approved Patient Results: Indiferente\n");
        info.append("Approved QC Results: OFF\n");
        info.append("Doctor, Location and Datetime: OFF\n");
        info.append("Barcode 2Of5 - Spec. ID Length #1: 12");

        return info.toString();
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }

}

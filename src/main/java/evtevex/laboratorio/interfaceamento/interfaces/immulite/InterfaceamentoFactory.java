/*
 * Registers the Immulite interface with the program: it creates an Immulite bound to the given
 * frame and gives its display name and a help page path. It also builds a sample request text from
 * the same ASTMStandard header, patient, order and termination builders that InterfaceListener
 * uses when it really sends. Fixed sample values stand in for patient and order data.
 */
package evtevex.laboratorio.interfaceamento.interfaces.immulite;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory {

    @Override
    public AbstractInterfaceamento getInterfaceamento(JFrame jFrame) {
        return new Immulite(jFrame);
    }

    @Override
    public String getNomeInterfaceamento() {
        return "DPC Immulite";
    }

    @Override
    public String getEnvioRequisicao() {
        // The four records are simply concatenated here. Unlike InterfaceListener, this text is
        // never passed through makeFrames, and no ENQ is written.
        StringBuilder requisicao = new StringBuilder();
        String patient_id = "12";
        String laboratory_pid = "345";
        String nome = "Thread";
        String sobrenome = "Suporte";
        String pac_sexo = "M";
        String codigo = "123456789012";
        ExameMaterial[] alternativos = null;
        ExameMaterial[] exa_lista = null;
        String acao = "acao";
        String tipo_amostra = "TipoAmostra";
        String delimiters = "\\^&";
        String host_name = "EVTEVEX";
        String host_system_version = "1.0";
        String instrument_name = null;
        String instrument_system_version = null;
        String password = null;
        String prioridade_routine = "R";
        String report_tipo_pedido = "O";
        String termino_normal = "N";

        // The control argument is null here, while the real send passes a string built from the
        // port's data bits, parity and stop bits.
        requisicao.append(ASTMStandard.getDefaultHeaderRecord(delimiters, password, host_name, host_system_version,
                null, instrument_name, instrument_system_version));
        requisicao.append(ASTMStandard.getDefaultPatientRecord(1, patient_id, laboratory_pid, nome, sobrenome, pac_sexo));
        // Both exam lists are null, so the sample order record names no tests.
        requisicao.append(ASTMStandard.getDefaultOrderRecord(1, codigo, alternativos, exa_lista, null, prioridade_routine,
                acao, tipo_amostra, report_tipo_pedido));
        requisicao.append(ASTMStandard.getDefaultTerminationRecord(termino_normal));
        return requisicao.toString();
    }

    @Override
    public String getRetornoRequisicao() {
        // There is no sample reply text for this instrument.
        return "";
    }

    @Override
    public String getSerialInfo() {
        return "/evtevex/laboratorio/interfaceamento/ajuda/immulite.html";
    }

    @Override
    public int getTipoComunicacao() {
        return 0;
    }
}

/*
 * Supplies the Advia Centaur CP entry to the interfacing framework. It creates the AdviaCentaurCP
 * handler bound to the parent window and gives the name shown for it. It also builds a fixed
 * sample request message from ASTMStandard records, with constant serial settings and
 * communication type.
 */
package evtevex.laboratorio.interfaceamento.interfaces.adviacentaurcp;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory
{

    public AbstractInterfaceamento getInterfaceamento(JFrame janelaPai)
    {
        // Each call returns a new handler, so no state is shared between windows.
        return new AdviaCentaurCP(janelaPai);
    }

    public String getNomeInterfaceamento()
    {
        return "Advia Centaur CP";
    }

    public String getEnvioRequisicao()
    {
        // Records are appended in the order header, patient, order and termination, and the result
        // is their plain concatenation.
        StringBuilder requisicao = new StringBuilder();

        final String patient_id = "12";
        final String laboratory_pid = "345";
        final String nome = "Thread";
        final String sobrenome = "Suporte";
        final String pac_sexo = "M";
        String codigo = "123456789012";
        ExameMaterial alternativos[] = null;
        ExameMaterial exa_lista[] = null;
        String acao = "acao";
        String tipo_amostra = "TipoAmostra";

        // The escaped literal yields the three characters \^&, passed to the header record as its
        // delimiter definition.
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

    public String getRetornoRequisicao()
    {
        // No sample reply is defined for this instrument, so callers get an empty string.
        return "";
    }

    public String getSerialInfo()
    {
        return "fse | FS4BHC";
    }

    public int getTipoComunicacao()
    {
        return 0;
    }

}

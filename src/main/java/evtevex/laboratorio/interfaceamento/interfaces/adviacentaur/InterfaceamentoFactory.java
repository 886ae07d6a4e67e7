/*
 * Creates the AdviaCentaur interface for a given frame and reports its display name. It also
 * builds an ASTM request message by appending header, patient, order and termination records from
 * ASTMStandard, all filled from fixed literal values. The serial settings, the communication type
 * and the return text are returned as constants.
 */
package evtevex.laboratorio.interfaceamento.interfaces.adviacentaur;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;

import javax.swing.JFrame;

public class InterfaceamentoFactory implements AbstractInterfaceamentoFactory
{
    /**
     * Each call builds a new AdviaCentaur tied to the frame passed in, and nothing is cached
     * between calls.
     */
    public AbstractInterfaceamento getInterfaceamento(JFrame aFrame)
    {
        return new evtevex.laboratorio.interfaceamento.interfaces.adviacentaur.AdviaCentaur(aFrame);
    }

    public String getNomeInterfaceamento()
    {
        return "Advia Centaur";
    }

    /**
     * The records are appended in the fixed order header, patient, order, termination. The patient
     * and order records both use sequence number 1. Both exam arrays are passed as null, so the
     * order record gets only the sample code 123456789012, routine priority R and report type O.
     */
    public String getEnvioRequisicao()
    {
        StringBuilder requisicao = new StringBuilder();
        
        String pac_codigo = "12";
        String mapa_codigo = "345";
        String pac_nome = "Thread";
        String pac_sobrenome = "Suporte";
        String pac_sexo = "M";
        String codigo = "123456789012";
        ExameMaterial []alternativos = null;
        ExameMaterial []exa_lista = null;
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

        // Cabecalho
        requisicao.append(ASTMStandard.getDefaultHeaderRecord(delimiters, password, host_name, host_system_version, null, instrument_name, instrument_system_version));
        // Paciente
        requisicao.append(ASTMStandard.getDefaultPatientRecord(1, pac_codigo, mapa_codigo, pac_nome, pac_sobrenome, pac_sexo));
        // Pedido
        requisicao.append(ASTMStandard.getDefaultOrderRecord(1, codigo, alternativos, exa_lista, null, prioridade_routine, acao, tipo_amostra, report_tipo_pedido));
        // Terminador
        requisicao.append(ASTMStandard.getDefaultTerminationRecord(termino_normal));
        
        return requisicao.toString();
    }

    /**
     * An empty string is returned, so no return message text is provided.
     */
    public String getRetornoRequisicao()
    {
        return "";
    }

    @Override
    public String getSerialInfo()
    {
        return "fse | FS4BHC";
    }

    @Override
    public int getTipoComunicacao()
    {
        return 0;
    }
}

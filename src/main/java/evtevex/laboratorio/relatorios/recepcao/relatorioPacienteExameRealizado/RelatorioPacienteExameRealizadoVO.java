package evtevex.laboratorio.relatorios.recepcao.relatorioPacienteExameRealizado;

import java.util.HashMap;
import java.util.Map;

/**
 * Uma linha do relatorio de pacientes com exame realizado: os campos por nome.
 */
public class RelatorioPacienteExameRealizadoVO {

    private Map<String, Object> dadosPaciente = new HashMap<String, Object>();

    public Map<String, Object> getDadosPaciente() {
        return dadosPaciente;
    }
}

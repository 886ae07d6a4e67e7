/*
 * Runs the patients-by-city query and the system report lookup, each through a freshly created
 * PacientesPorCidadeDAO.
 */
package evtevex.service.consultas;

import evtevex.model.dao.consultas.PacientesPorCidadeDAO;
import evtevex.model.vo.consultas.PacientesPorCidadeVO;

import java.util.ArrayList;

public class PacientesPorCidadeService {

    public PacientesPorCidadeService() {
        
    }

    public ArrayList consultarPacientes(PacientesPorCidadeVO pacientesPorCidadeVO) throws Exception
    {
        PacientesPorCidadeDAO pacientesPorCidadeDAO = new PacientesPorCidadeDAO();
        return pacientesPorCidadeDAO.carregaPacientesPorCidade(pacientesPorCidadeVO);
    }

    /**
     * queConsulta is handed unchanged to carregaRelatorioSistema; the empty initial value is
     * always replaced by the DAO's result.
     */
    public String consultaRelatorio(long queConsulta) throws Exception {
        String retorno = "";
        PacientesPorCidadeDAO pacientesPorCidadeDAO = new PacientesPorCidadeDAO();
        retorno = pacientesPorCidadeDAO.carregaRelatorioSistema(queConsulta);
        return retorno;
    }
}

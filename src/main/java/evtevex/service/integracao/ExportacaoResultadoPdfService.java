/*
 * Passes result-PDF export queries to ExportacaoResultadoPdfDao without changing arguments or
 * results. getRequisicoes takes a branch, array filters and a date range, and returns the DAO's
 * map of Registro lists. pegaExamesMateriaisRequisicao fetches exams and materials for one
 * requisition.
 */
package evtevex.service.integracao;

import evtevex.laboratorio.util.RetornoExamesMateriais;
import evtevex.model.dao.integracao.ExportacaoResultadoPdfDao;
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;

public class ExportacaoResultadoPdfService {
    private ExportacaoResultadoPdfDao dao = new ExportacaoResultadoPdfDao();

    /**
     * Each filter goes through as given. The DAO decides how null or empty arrays and the date
     * strings are read and what the map keys are, and it is the DAO that raises ParseException and
     * SQLException.
     */
    public Map<String, ArrayList<Registro>> getRequisicoes(
                                  String filial,
                                  String[] filtroPaciente,
                                  String[] filtroConvenio,
                                  String[] filtroExame,
                                  String[] filtroCidade,
                                  String[] filtroMedico,
                                  String[] filtroMedicoConselho,
                                  String[] filtroMedicoUF,
                                  String[] filtroSituacaoExame,
                                  String filtroDateIni,
                                  String filtroDateFim,
                                  String filtroNomePadrao,
                                  String[] filtroColeta,
                                  String[] filtroDestino
    ) throws ParseException, SQLException {
        return dao.getRequisicoes(
            filial,
            filtroPaciente,
            filtroConvenio,
            filtroExame,
            filtroCidade,
            filtroMedico,
            filtroMedicoConselho,
            filtroMedicoUF,
            filtroSituacaoExame,
            filtroDateIni,
            filtroDateFim,
            filtroNomePadrao,
            filtroColeta,
            filtroDestino
        );
    }

    /**
     * fil and codReq identify one requisition; a SQLException from the DAO propagates to the
     * caller.
     */
    public RetornoExamesMateriais pegaExamesMateriaisRequisicao(String fil, String codReq) throws SQLException {
        return dao.pegaExamesMateriaisRequisicao(fil, codReq);
    }
}

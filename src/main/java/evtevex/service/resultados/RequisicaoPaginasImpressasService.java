/*
 * Delegates print-page bookkeeping to one RequisicaoPaginasImpressasDAO, which the constructor
 * creates and every later call reuses. Calls either record a print or count printed pages for a
 * branch, a set of users, a date range and a requisition.
 */
package evtevex.service.resultados;

import evtevex.model.dao.resultados.RequisicaoPaginasImpressasDAO;
import evtevex.model.vo.resultado.RequisicaoPaginasImpressasVO;

import java.sql.SQLException;
import java.sql.Statement;

public class RequisicaoPaginasImpressasService {

    private RequisicaoPaginasImpressasDAO dao;

    public RequisicaoPaginasImpressasService() {
        dao = new RequisicaoPaginasImpressasDAO();
    }

    public void registraImpressao(RequisicaoPaginasImpressasVO reqPaginasImpressasVO) throws SQLException {
        dao.registraImpressao(reqPaginasImpressasVO);
    }

    /**
     * This overload runs on the caller's Statement and passes isColetaWeb through to the DAO.
     */
    public void registraImpressao(RequisicaoPaginasImpressasVO reqPaginasImpressasVO, Statement st, boolean isColetaWeb)
        throws SQLException {
        dao.registraImpressao(reqPaginasImpressasVO, st, isColetaWeb);
    }

    /**
     * Passes every argument unchanged to the DAO's getQtdePaginasImpressa; the filtering and any
     * SQLException come from the DAO.
     */
    public int getQtdePaginasImpressas(String filCodigo, String[] usuarios, String dataInicial,
        String dataFinal, String reqCodigo, Statement st) throws SQLException {
        return dao.getQtdePaginasImpressa(filCodigo, usuarios, dataInicial, dataFinal, reqCodigo, st);
    }
}

/*
 * Thin service that hands its one public check straight to a shared UnimedBaixaMogianaDao,
 * returning the DAO's answer for a codigoFilial/codigoConvenio pair and letting any SQLException
 * reach the caller unchanged.
 */
package evtevex.integracaooperadoras.sistemas.unimed.baixamogiana.model;

import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;

import java.sql.SQLException;
import java.util.List;

public class UnimedBaixaMogianaService {

    private UnimedBaixaMogianaDao dao = new UnimedBaixaMogianaDao();

    private List<LogIntegracaoOperadora> getLogsIntegracao(String codigo) {
        UnimedBaixaMogianaDao dao = new UnimedBaixaMogianaDao();
        return dao.getLogsIntegracao(codigo);
    }

    public boolean isUnimedBaixaMogiana(String codigoFilial, String codigoConvenio) throws SQLException {
        return dao.isUnimedBaixaMogiana(codigoFilial, codigoConvenio);
    }

}

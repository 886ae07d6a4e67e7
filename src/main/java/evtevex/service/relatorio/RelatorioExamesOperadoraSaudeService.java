/*
 * Passes report requests straight through to a DAO that each service object creates for itself,
 * with no checks or conversion of its own.
 */
package evtevex.service.relatorio;

import evtevex.model.dao.relatorio.RelatorioExamesOperadoraSaudeDAO;
import evtevex.util.ModeloGridTable;

import java.sql.SQLException;

public class RelatorioExamesOperadoraSaudeService {
        
    RelatorioExamesOperadoraSaudeDAO dao = new RelatorioExamesOperadoraSaudeDAO();
    
    /**
     * The arguments reach the DAO in the order received, and the DAO's ModeloGridTable is returned
     * unchanged.
     */
    public ModeloGridTable retornaSqlRelatorio(String[] operadoras, String[] exames, String[] metodos, String[] modelos, boolean isCheckSomenteNaoConfigurados, String filtroOrdem) throws SQLException{
        return dao.getConsultaRelatorio(operadoras, exames, metodos, modelos, isCheckSomenteNaoConfigurados, filtroOrdem);
    }
    
    public String retornaLayoutRelatorio(long moduloAcesso) throws SQLException{
        return dao.getLayoutRelatorio(moduloAcesso);
    }
}

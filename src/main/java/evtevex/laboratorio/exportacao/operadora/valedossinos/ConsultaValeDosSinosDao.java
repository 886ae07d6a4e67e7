/*
 * Reads and updates exportaintegracaooperadora rows for the SINOS protocol, reusing getSqlConsulta
 * and montaDados inherited from ConsultaIntegracaoOperadoraDao. atualizarLogCorrigidoParaExportar
 * sets eio_situacao to null on rows that match the log's filial, convênio, log code, requisição,
 * exame and material, and only while their situation is 'C'. It does not call Conexao.arquivaSQL
 * or anulaSQL itself; the caller does. buscarRegistrosLog runs the shared SINOS query and maps
 * each row to a Registro.
 */
package evtevex.laboratorio.exportacao.operadora.valedossinos;

import evtevex.comum.Conexao;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.exportacao.operadora.ConsultaIntegracaoOperadoraDao;
import evtevex.laboratorio.exportacao.operadora.util.Filtros;
import evtevex.laboratorio.exportacao.operadora.util.IntervaloData;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ConsultaValeDosSinosDao extends ConsultaIntegracaoOperadoraDao {

    public void atualizarLogCorrigidoParaExportar(LogIntegracaoOperadora log) throws SQLException {
        StringBuilder sql = new StringBuilder(" update exportaintegracaooperadora set ");
        sql.append(" eio_situacao = null ");
        sql.append(" where fil_codigo = ").append(log.getCodigoFilial());
        sql.append(" and  con_codigo = ").append(log.getCodigoConvenio());
        sql.append(" and  eio_codigo = ").append(log.getCodigoLog());
        sql.append(" and  req_codigo = ").append(log.getCodigoRequisicao());
        // The exam code is upper-cased and then escaped with StringUtil.textoDBEscape. The numeric
        // keys above are appended as they are.
        sql.append(" and  exa_codigo = ").append(StringUtil.textoDBEscape(log.getCodigoExame().toUpperCase()));
        sql.append(" and  mco_codigo = ").append(log.getCodigoMaterial());
        // Because of the 'C' condition, running this again on a log that has already been reset
        // updates no rows.
        sql.append(" and  eio_situacao = ").append(StringUtil.textoDBEscape("C"));

        PreparedStatement pr = Conexao.getPreparedStatement(sql.toString());

        pr.execute();
        pr.close();
    }

    /**
     * SQLExceptions propagate to ConsultaIntegracaoValeDosSinos, which wraps them in
     * IntegracaoException.
     */
    public List<Registro> buscarRegistrosLog(IntervaloData intervalo, Filtros itens, boolean filtraLogsRejeitados) throws SQLException {
        Statement st = Conexao.getStatement();
        String sql = getSqlConsulta(intervalo, itens, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.SINOS, filtraLogsRejeitados);
        ResultSet rs = Conexao.executeQuery(st, sql);
        List<Registro> listaRegistros = criarListaRegistros(rs);
        rs.close();
        st.close();
        return listaRegistros;
    }

    /**
     * Returns an empty list when the query yields no rows.
     */
    private List<Registro> criarListaRegistros(ResultSet rs) throws SQLException {
        List<Registro> logs = new ArrayList<>();
        
        while (rs.next()) {
            logs.add(montaDados(rs));
        }
        
        return logs;
    }
}

/*
 * Database side of the UPY integration. It lists UPY logs through the inherited query builder and
 * mapper, and it builds the IntegracaoOperadoraUpy used for resending from the convenios table.
 * Each method takes a Statement from Conexao and closes it in finally.
 */
package evtevex.laboratorio.exportacao.operadora.upy;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.upy.IntegracaoOperadoraUpy;
import evtevex.laboratorio.exportacao.integracao.IntegracaoException;
import evtevex.laboratorio.exportacao.operadora.ConsultaIntegracaoOperadoraDao;
import evtevex.laboratorio.exportacao.operadora.util.Filtros;
import evtevex.laboratorio.exportacao.operadora.util.IntervaloData;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ConsultaUpyDao extends ConsultaIntegracaoOperadoraDao {

    /**
     * Skips rows for which montaDados returns null, so the list can be shorter than the result
     * set. A null statement yields an empty list, and any exception is wrapped with code 0.
     */
    public List<Registro> buscarRegistroslog(IntervaloData intervalo, Filtros itens,
                                             boolean filtraLogsRejeitados) throws IntegracaoException {
        Statement st = Conexao.getStatement();
        Conexao.fecharStatement(Conexao.getStatement());
        List<Registro> logs = new ArrayList<>();
        try {
            if (st != null) {
                ResultSet rs = Conexao.executeQuery(st, getSqlConsulta(intervalo, itens, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.UPY, filtraLogsRejeitados));
                while (rs.next()) {
                    Registro registro = null;
                    registro = montaDados(rs);
                    if (registro != null) {
                        logs.add(registro);
                    }
                }
            }
        } catch (Exception e) {
            throw new IntegracaoException(0, e.getMessage(), "", true);
        } finally {
            Conexao.fecharStatement(st);
        }
        return logs;
    }

    /**
     * Picks the first convenio of the default filial whose integration type and configuration XML
     * are both non-blank after trimming. Ordering by fil_codigo, then con_codigo, makes that the
     * lowest con_codigo. Returns null when no convenio qualifies.
     */
    public IntegracaoOperadoraUpy getIntegracaoOperadoraUpy() throws IntegracaoException {
        Statement st = Conexao.getStatement();
        IntegracaoOperadoraUpy integracaoOperadoraUpy = null;
        StringBuilder buf = new StringBuilder();
        buf.append(" select fil_codigo as codigoFilial ");
        buf.append("       ,con_codigo as codigoConvenio ");
        buf.append("       ,con_tipointegracaooperadora as tipoIntegracao ");
        buf.append("       ,con_integracaooperadora as xmlConfiguracao ");
        buf.append("  from convenios ");
        // Filters by Variaveis.filialPadrao, so the configuration chosen depends on that value and
        // not on any argument.
        buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        // NULLIF of the trimmed value turns blank strings into null, so empty and whitespace-only
        // columns are excluded as well as null ones.
        buf.append("   and NULLIF(TRIM(con_tipointegracaooperadora), '') IS NOT NULL ");
        buf.append("   and NULLIF(TRIM(con_integracaooperadora), '') IS NOT NULL ");
        buf.append(" order by fil_codigo, con_codigo ");
        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                // Only the configuration XML and the convenio code reach the constructor;
                // codigoFilial and tipoIntegracao are selected but not read here.
                integracaoOperadoraUpy = new IntegracaoOperadoraUpy(rs.getString("xmlConfiguracao"), rs.getInt("codigoConvenio"));
            }
        } catch (SQLException e) {
            throw new IntegracaoException(0, e.getMessage(), "", true);
        } finally {
            Conexao.fecharStatement(st);
        }
        return integracaoOperadoraUpy;
    }
}

/*
 * Database access for the VTRP protocol, built on ConsultaIntegracaoOperadoraDao.
 * getIntegracaoOperadoraVTRP turns a filial's convênio configuration into an
 * IntegracaoOperadoraUnimedVTRP. buscarRegistrosLog runs the inherited getSqlConsulta query and
 * keeps only rows whose req_data is after a fixed cutoff. consultarExameRetificado checks the
 * newest exported log of an exam for one specific return text. Each method opens its own Statement
 * from Conexao and closes it in a finally block, and errors come back as IntegracaoException with
 * code 0.
 */
package evtevex.laboratorio.exportacao.operadora.vtrp;

import evtevex.comum.Conexao;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.unimed.vtrp.IntegracaoOperadoraUnimedVTRP;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.exportacao.integracao.IntegracaoException;
import evtevex.laboratorio.exportacao.operadora.ConsultaIntegracaoOperadoraDao;
import evtevex.laboratorio.exportacao.operadora.util.Filtros;
import evtevex.laboratorio.exportacao.operadora.util.IntervaloData;
import evtevex.util.Funcoes;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ConsultaVtrpDao extends ConsultaIntegracaoOperadoraDao {

    /**
     * The filial string is placed unquoted in the where clause, so it must be a numeric code.
     * ConsultaIntegracaoVtrp passes String.valueOf of the log's filial code.
     */
    public IntegracaoOperadoraUnimedVTRP getIntegracaoOperadoraVTRP(String filial) throws IntegracaoException {
        Statement st = Conexao.getStatement();
        IntegracaoOperadoraUnimedVTRP integracaoOperadoraVTRP = null;
        
        StringBuilder buf = new StringBuilder();
        buf.append(" select fil_codigo as codigoFilial ");
        buf.append("       ,con_codigo as codigoConvenio ");
        buf.append("       ,con_tipointegracaooperadora as tipoIntegracao ");
        buf.append("       ,con_integracaooperadora as xmlConfiguracao ");
        buf.append("  from convenios ");
        buf.append(" where fil_codigo = ").append(filial);
        // NULLIF(TRIM(x), '') turns blank or whitespace-only values into null, so convênios with
        // only spaces in either column are excluded along with null ones.
        buf.append("   and NULLIF(TRIM(con_tipointegracaooperadora), '') IS NOT NULL ");
        buf.append("   and NULLIF(TRIM(con_integracaooperadora), '') IS NOT NULL ");
        buf.append(" order by fil_codigo, con_codigo ");
        
        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());

            // Only the first row is used, which is the lowest con_codigo because of the order by.
            // If no convênio qualifies, the method returns null.
            if (rs.next()) {
                integracaoOperadoraVTRP = new IntegracaoOperadoraUnimedVTRP(rs.getString("xmlConfiguracao"), rs.getInt("codigoConvenio"));
            }

        } catch (SQLException e) {
            throw new IntegracaoException(0L, e.getMessage(), "", true);
        } finally {
            Conexao.fecharStatement(st);
        }

        return integracaoOperadoraVTRP;
    }

    public List<Registro> buscarRegistrosLog(IntervaloData intervalo, Filtros itens, boolean filtraLogsRejeitados) throws IntegracaoException {
        Statement st = Conexao.getStatement();
        List<Registro> logs = new ArrayList<>();

        try {
            // If Conexao provides no Statement, the query is skipped and an empty list is
            // returned.
            if (st != null) {
                ResultSet rs = Conexao.executeQuery(st, getSqlConsulta(intervalo, itens, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.VTRP, filtraLogsRejeitados));

                while (rs.next()) {
                    // Somente requisições posteriores à data de corte
                    if (rs.getDate("req_data") != null && rs.getDate("req_data").after(Funcoes.stringToDate("01/09/2017"))) {
                        // Rows with a null req_data are dropped as well, so the list can be
                        // shorter than the query result.
                        logs.add(montaDados(rs));
                    }
                }
            }
            
            return logs;
        } catch (Exception e) {
            throw new IntegracaoException(0L, e.getMessage(), "", true);
        } finally {
            if (st != null) {
                Conexao.fecharStatement(st);
            }
        }
    }

    /**
     * Static, unlike the other methods, so it is called without a DAO instance. It matches the log
     * by filial, requisição, convênio, paciente, exame and material, among rows with eio_exportado
     * true. It then looks only at the newest of those rows by eio_datahora.
     */
    public static boolean consultarExameRetificado(LogIntegracaoOperadora log) throws IntegracaoException {
        Statement st = Conexao.getStatement();
        StringBuilder bui = new StringBuilder();

        bui.append("select eio_retorno ");
        bui.append(" from exportaintegracaooperadora ");
        bui.append(" where ");
        bui.append(" fil_codigo = ").append(log.getCodigoFilial());
        bui.append(" and req_codigo = ").append(log.getCodigoRequisicao());
        bui.append(" and con_codigo = ").append(log.getCodigoConvenio());
        bui.append(" and pac_codigo = ").append(log.getCodigoPaciente());
        // The exam code is quoted here by doubling single quotes, not with the StringUtil escape
        // used in the SINOS DAO. String.valueOf turns a null code into the text null.
        bui.append(" and exa_codigo = '").append(String.valueOf(log.getCodigoExame()).replace("'", "''")).append("' ");
        bui.append(" and mco_codigo = ").append(log.getCodigoMaterial());
        bui.append(" and mco_codigo = ").append(log.getCodigoMaterial());
        bui.append(" and eio_exportado = true ");
        // Descending eio_datahora with limit 1 picks the most recent exported row.
        bui.append(" order by eio_datahora desc limit 1");

        try {
            ResultSet rs = Conexao.executeQuery(st, bui.toString());

            if (rs.next()) {
                String retorno = rs.getString("eio_retorno");
               
                // The comparison ignores case. A null eio_retorno gives false, because
                // equalsIgnoreCase returns false for null.
                return ("Exame desmarcado conferido".equalsIgnoreCase(retorno));
            }
        } catch (SQLException e) {
            throw new IntegracaoException(0L, e.getMessage(), "", true);
        } finally {
            Conexao.fecharStatement(st);
        }

        // Also returns false when no exported row matches.
        return false;
    }
}

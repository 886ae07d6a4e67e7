/*
 * Builds SQL text, runs it on a Statement from Conexao and closes that Statement in a finally
 * block. One lookup gives the first configured convenio of a filial. Another lists log records by
 * protocol and request date. A static check reads the newest exported row for one exam. SQL errors
 * become IntegracaoException with code 0 and the original message.
 */
package evtevex.laboratorio.exportacao.operadora.vtrppdf;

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

public class ConsultaVtrpPDFDao extends ConsultaIntegracaoOperadoraDao {
    
    /**
     * Returns null when the filial has no matching convenio. Otherwise it builds
     * IntegracaoOperadoraUnimedVTRP from the first row's XML and convenio code.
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
        // NULLIF(TRIM(x), '') turns empty or whitespace-only text into NULL. Together, these two
        // conditions drop rows where either column is null, empty or only spaces.
        buf.append("   and NULLIF(TRIM(con_tipointegracaooperadora), '') IS NOT NULL ");
        buf.append("   and NULLIF(TRIM(con_integracaooperadora), '') IS NOT NULL ");
        // With the filial fixed, this order makes the single row read below the one with the
        // lowest con_codigo.
        buf.append(" order by fil_codigo, con_codigo ");

        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                integracaoOperadoraVTRP = new IntegracaoOperadoraUnimedVTRP(rs.getString("xmlConfiguracao"), rs.getInt("codigoConvenio"));
            }
        } catch (SQLException e) {
            throw new IntegracaoException(0, e.getMessage(), "", true);
        } finally {
            Conexao.fecharStatement(st);
        }
        return integracaoOperadoraVTRP;
    }

    public List<Registro> buscarRegistrosLog(IntervaloData intervalo, Filtros itens, boolean filtraLogsRejeitados) throws IntegracaoException {
        Statement st = Conexao.getStatement();
        List<Registro> logs = new ArrayList<>();

        try {
            // If Conexao supplies no Statement, nothing is queried and an empty list is returned.
            if (st != null) {
                ResultSet rs = Conexao.executeQuery(st, getSqlConsulta(intervalo, itens, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.VTRP, filtraLogsRejeitados));

                while (rs.next()) {

                    // Keeps only rows whose req_data is non-null and strictly after the cutoff
                    // parsed by Funcoes.stringToDate. Rows dated on the cutoff or earlier are
                    // dropped.
                    if ((rs.getDate("req_data") != null) && (rs.getDate("req_data").after(Funcoes.stringToDate("01/09/2017")))) {

                        logs.add(montaDados(rs));
                    }
                }
            }
        } catch (Exception e) {
            // Every exception, including any from montaDados, is rethrown as IntegracaoException.
            throw new IntegracaoException(0, e.getMessage(), "", true);
        } finally {
            if (st != null) {
                Conexao.fecharStatement(st);
            }
        }

        return logs;
    }

    
    /**
     * Returns true only if the newest exported row (by eio_datahora) for this filial, request,
     * convenio, patient, exam and material has eio_retorno equal, ignoring case, to "Exame
     * desmarcado conferido". No row, or any other text, gives false.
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
        // The exam code is the only quoted value. Doubling single quotes stops a quote inside the
        // code from ending the SQL literal.
        bui.append(" and exa_codigo = '").append(String.valueOf(log.getCodigoExame()).replace("'", "''")).append("' ");
        bui.append(" and mco_codigo = ").append(log.getCodigoMaterial());
        bui.append(" and mco_codigo = ").append(log.getCodigoMaterial());
        // Only rows already exported count. Limit 1 after the descending order keeps just the
        // newest one.
        bui.append(" and eio_exportado = true ");
        bui.append(" order by eio_datahora desc limit 1");


        try {
            ResultSet rs = Conexao.executeQuery(st, bui.toString());
            if (rs.next()) {
                if ("Exame desmarcado conferido".equalsIgnoreCase(rs.getString("eio_retorno"))) {
                    // de referencia para retirda de marcacao
                    return true;
                } else {
                    return false;
                }

            } else {
                return false;
            }
        } catch (SQLException e) {
            throw new IntegracaoException(0, e.getMessage(), "", true);
        } finally {
            // Runs on every path, including the early returns inside the try.
            Conexao.fecharStatement(st);
        }
    }
    
}

/*
 * Answers operator-integration queries for the VTRP protocol through a ConsultaVtrpPDFDao that the
 * constructor creates and every method reuses. Counting pending logs and listing log records go
 * straight to that DAO. Resending a log puts it in a map keyed by its request code, then passes
 * the map, the log and a fresh Statement to IntegracaoOperadoraUnimedVTRPPdf.reenviarResultado.
 * Failures during the resend are rethrown as IntegracaoException.
 */
package evtevex.laboratorio.exportacao.operadora.vtrppdf;

import evtevex.comum.Conexao;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.unimed.vtrppdf.IntegracaoOperadoraUnimedVTRPPdf;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.exportacao.integracao.IntegracaoException;
import evtevex.laboratorio.exportacao.operadora.ConsultaIntegracao;
import evtevex.laboratorio.exportacao.operadora.RetornoOperadora;
import evtevex.laboratorio.exportacao.operadora.util.Filtros;
import evtevex.laboratorio.exportacao.operadora.util.IntervaloData;
import evtevex.util.DBUtil;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConsultaIntegracaoVtrpPDF implements ConsultaIntegracao {

    ConsultaVtrpPDFDao dao;
    
    public ConsultaIntegracaoVtrpPDF() {
        dao = new ConsultaVtrpPDFDao();
    }

    @Override
    public void teste() {
    }

    @Override
    public int consultarLogsHaEnviar() throws IntegracaoException {
        // Uses consultarLogsHaEnviar inherited from ConsultaIntegracaoOperadoraDao, limited to the
        // VTRP protocol constant.
        return dao.consultarLogsHaEnviar(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.VTRP);
    }

    @Override
    public RetornoOperadora reenviarLog(LogIntegracaoOperadora log) throws IntegracaoException {
        // This call sits outside the try block, so an IntegracaoException from the configuration
        // lookup reaches the caller unchanged, before any resend starts.
        dao.getIntegracaoOperadoraVTRP(String.valueOf(log.getCodigoFilial()));
        
        HashMap<String, ArrayList<LogIntegracaoOperadora>> mapRequisicoes = new HashMap<>();
        try {
            // The key is whatever StringUtil.getValor yields for "codreq" from the log's XML text.
            // With one log, the map ends up with one key mapped to a one-element list.
            String reqCodigo = StringUtil.getValor(log.getXmlLog(), "codreq");

            if (mapRequisicoes.containsKey(reqCodigo)) {
                mapRequisicoes.get(reqCodigo).add(log);
            } else {
                ArrayList<LogIntegracaoOperadora> logsIntegracao = new ArrayList<>();
                logsIntegracao.add(log);
                mapRequisicoes.put(reqCodigo, logsIntegracao);
            }
            
            
            // The Statement is opened only for this resend and closed right after it returns.
            Statement st = Conexao.getStatement();
            IntegracaoOperadoraUnimedVTRPPdf.reenviarResultado(st, mapRequisicoes, log);
            DBUtil.fecharStatement(st);
            
        } catch (Exception e) {
            // Any exception, checked or not, becomes an IntegracaoException with code 0 that
            // carries only the original message.
            throw new IntegracaoException(0, e.getMessage(), "", true);
        }
        
        // The result always holds three empty strings, whatever reenviarResultado did.
        return new RetornoOperadora("", "", "");
    }

    @Override
    public List<Registro> buscarRegistros(IntervaloData intervalo, Filtros itens, boolean filtraLogsRejeitados) throws IntegracaoException {
        // Passes the interval, filters and rejected-log flag unchanged; the DAO adds the VTRP
        // protocol and a request-date cutoff.
        return dao.buscarRegistrosLog(intervalo, itens, filtraLogsRejeitados);
    }
}

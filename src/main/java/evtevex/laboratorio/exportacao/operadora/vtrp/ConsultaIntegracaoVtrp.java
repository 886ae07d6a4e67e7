/*
 * Implements ConsultaIntegracao for the VTRP protocol. Counting and listing logs go to
 * ConsultaVtrpDao. Resending builds an IntegracaoOperadoraUnimedVTRP from the configuration of the
 * log's filial. Only for ENVIO_RESULTADO logs does it then call reenviarResultado, with a new
 * Statement and a map from requisição code to logs. Other operation types return without doing
 * anything. Errors inside the resend are rethrown as IntegracaoException with code 0.
 */
package evtevex.laboratorio.exportacao.operadora.vtrp;

import evtevex.comum.Conexao;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.unimed.vtrp.IntegracaoOperadoraUnimedVTRP;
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

public class ConsultaIntegracaoVtrp implements ConsultaIntegracao {

    ConsultaVtrpDao dao;
    
    public ConsultaIntegracaoVtrp() {
        this.dao = new ConsultaVtrpDao();
    }

    @Override
    public int consultarLogsHaEnviar() throws IntegracaoException {
        return dao.consultarLogsHaEnviar(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.VTRP);
    }

    @Override
    public RetornoOperadora reenviarLog(LogIntegracaoOperadora log) throws IntegracaoException {
        // The DAO uses the lowest-coded convênio of the filial that has both integration columns
        // filled, or returns null if there is none.
        IntegracaoOperadoraUnimedVTRP integracaoOperadoraVTRP = dao.getIntegracaoOperadoraVTRP(String.valueOf(log.getCodigoFilial()));
        HashMap<String, ArrayList<LogIntegracaoOperadora>> mapRequisicoes = new HashMap<>();

        if (log.getTipoOperacao() == AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.ENVIO_RESULTADO) {
            String reqCodigo;

            try {
                // The requisição code is read from the log's XML under the key codreq, not from
                // getCodigoRequisicao.
                reqCodigo = StringUtil.getValor(log.getXmlLog(), "codreq");
                
                // The map is created fresh on each call, so at this point it always ends up with
                // one key holding this single log.
                if (mapRequisicoes.containsKey(reqCodigo)) {
                    mapRequisicoes.get(reqCodigo).add(log);
                } else {
                    ArrayList<LogIntegracaoOperadora> logsIntegracao = new ArrayList<>();
                    logsIntegracao.add(log);
                    mapRequisicoes.put(reqCodigo, logsIntegracao);
                }

                Statement st = Conexao.getStatement();
                integracaoOperadoraVTRP.reenviarResultado(st, mapRequisicoes, log);
                DBUtil.fecharStatement(st);
            } catch (Exception e) {
                throw new IntegracaoException(0L, e.getMessage(), "", true);
            }
        }
        
        // The same empty reply is returned whatever the operation type was.
        return new RetornoOperadora("", "", "");
    }

    @Override
    public List<Registro> buscarRegistros(IntervaloData intervalo, Filtros itens, boolean filtraLogsRejeitados) throws IntegracaoException {
        return dao.buscarRegistrosLog(intervalo, itens, filtraLogsRejeitados);
    }

    @Override
    public void teste() {

    }

}

/*
 * Implements ConsultaIntegracao for the UPY protocol, where reenviarLog actually resends the log
 * instead of only flagging it. ConsultaUpyDao supplies both the record listing and the
 * IntegracaoOperadoraUpy, which is built from the default filial's convenio configuration. After
 * the resend, the collected errors are collapsed into one message and a situacao. The XML that the
 * integration object kept from the exchange is then extracted and returned together with them.
 */
package evtevex.laboratorio.exportacao.operadora.upy;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.upy.IntegracaoOperadoraUpy;
import evtevex.integracaooperadoras.sistemas.util.DadosErrosIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.exportacao.integracao.IntegracaoException;
import evtevex.laboratorio.exportacao.operadora.ConsultaIntegracao;
import evtevex.laboratorio.exportacao.operadora.RetornoOperadora;
import evtevex.laboratorio.exportacao.operadora.util.Filtros;
import evtevex.laboratorio.exportacao.operadora.util.IntervaloData;
import evtevex.util.tabela.Registro;

import java.sql.Statement;
import java.util.List;

import org.apache.axis.message.MessageElement;

public class ConsultaIntegracaoUpy implements ConsultaIntegracao {

    private ConsultaUpyDao dao;

    public ConsultaIntegracaoUpy() {
        this.dao = new ConsultaUpyDao();
    }

    @Override
    public int consultarLogsHaEnviar() throws IntegracaoException {
        return dao.consultarLogsHaEnviar(FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.UPY);
    }

    @Override
    public RetornoOperadora reenviarLog(LogIntegracaoOperadora log) throws IntegracaoException {
        // Both stay empty when the resend reports no errors, so an empty situacao in the result
        // means no error was recorded.
        String situacao = "";
        String retorno = "";
        DadosErrosIntegracaoOperadora erros = null;
        IntegracaoOperadoraUpy integracaoOperadoraUpy = dao.getIntegracaoOperadoraUpy();
        Statement st = Conexao.getStatement();
        // The Statement exists only for this resend call and is closed right after. The third
        // argument comes from ParametrosGerais.getPrecoMetodologia.
        erros = integracaoOperadoraUpy.integrarOperadoraReenviar(st, log, ParametrosGerais.getPrecoMetodologia());
        Conexao.fecharStatement(st);
        // Each loop overwrites retorno, so only one message survives: the last error of the last
        // non-empty list, in the order envio, login, processo. For example, two envio errors A and
        // B plus one processo error C give retorno C and situacao N.
        if (erros.haErros()) {
            if (!erros.getErrosEnvioResultado().isEmpty()) {
                for (IntegracaoOperadoraException erro : erros.getErrosEnvioResultado()) {
                    retorno = erro.getMensagemErro();
                    situacao = "N";
                }
            }
            if (!erros.getErrosLogin().isEmpty()) {
                for (IntegracaoOperadoraException erro : erros.getErrosLogin()) {
                    retorno = erro.getMensagemErro();
                    situacao = "N";
                }
            }
            if (!erros.getErrosProcesso().isEmpty()) {
                for (IntegracaoOperadoraException erro : erros.getErrosProcesso()) {
                    retorno = erro.getMensagemErro();
                    situacao = "N";
                }
            }
        }
        // Read after the resend, because the integration object holds the response stored by that
        // call.
        String xml = buscarXMLRetorno(integracaoOperadoraUpy);
        return new RetornoOperadora(retorno, xml, situacao);
    }

    /**
     * Prefers the solicitation response over the result-send response and returns an empty string
     * when neither was stored.
     */
    private String buscarXMLRetorno(IntegracaoOperadoraUpy integracaoOperadoraUpy) throws IntegracaoException {
        if (integracaoOperadoraUpy.getRetornoSolicitacao() != null) {
            return getXmlEnvio(integracaoOperadoraUpy.getRetornoSolicitacao().getRESULTADOSEXAMES().get_any());
        } else if (integracaoOperadoraUpy.getRetornoEnvioResultado() != null) {
            return getXmlRetorno(integracaoOperadoraUpy.getRetornoEnvioResultado().getRESULTADOSEXAMES().get_any());
        } else {
            return "";
        }
    }

    /**
     * Serialises only the first element. A null or empty array, or a failure in getAsString,
     * becomes an IntegracaoException with code 0.
     */
    private String getXmlEnvio(MessageElement[] messageElements) throws IntegracaoException {
        String retorno = null;
        try {
            retorno = messageElements[0].getAsString();
        } catch (Exception e) {
            throw new IntegracaoException(0, e.getMessage(), "", true);
        }
        return retorno;
    }

    /**
     * Applies the same first-element extraction to the result-send response.
     */
    private String getXmlRetorno(MessageElement[] messageElements) throws IntegracaoException {
        String retorno = null;
        try {
            retorno = messageElements[0].getAsString();
        } catch (Exception e) {
            throw new IntegracaoException(0, e.getMessage(), "", true);
        }
        return retorno;
    }

    @Override
    public List<Registro> buscarRegistros(IntervaloData intervalo, Filtros itens, boolean filtraLogsRejeitados) throws IntegracaoException {
        return dao.buscarRegistroslog(intervalo, itens, filtraLogsRejeitados);
    }

    @Override
    public void teste() {


    }

}

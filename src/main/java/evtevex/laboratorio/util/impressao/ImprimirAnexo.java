/*
 * Prints a requisition's annex by reusing the inherited imprimir routine and overriding only three
 * hooks: the list of fields, the layout column and the printer parameter name. The static entry
 * point gathers every setting and passes them all in one call.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;

import java.sql.SQLException;

/**
 * Impressão do anexo da requisição. Monta os dados como o anexo de cobrança, com os campos de
 * Impressao.CAMPOS_ANEXO, o modelo lay_anexo do layout e a impressora do anexo.
 */
public class ImprimirAnexo extends ImprimirAnexoCobranca {

    /**
     * Two fresh statements come from Conexao, and all other arguments are read from
     * ParametrosGerais and Variaveis at call time, so changes to those globals apply to the next
     * print.
     */
    public static byte[] imprimir(String filial, String requisicao) throws SQLException {
        return new ImprimirAnexo().imprimir(
                filial, requisicao,
                // coleta web
                false,
                Conexao.getStatement(),
                Conexao.getStatement(),
                isAlimentos(),
                ParametrosGerais.getOrdenarSetor(), ParametrosGerais.getOrdemComprovante(),
                ParametrosGerais.getQtdeExamesCC(), ParametrosGerais.getColunasRodapeComprovante(),
                ParametrosGerais.getTipoIntegracao(),
                ParametrosGerais.getPrecoMetodologia(), ParametrosGerais.getArredondamentoPrecoExame(),
                ParametrosGerais.getCasasPrecoExame(), Variaveis.filialPadrao,
                ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao(), ParametrosGerais.getDigitosTuboTubo(),
                ParametrosGerais.getLayCodigo(), ParametrosGerais.isOcultarApenasFaturamento());
    }

    @Override
    protected String[] getCamposAnexo() {
        return Impressao.CAMPOS_ANEXO;
    }

    /**
     * Column name the superclass reads from the layout to pick the annex print model.
     */
    @Override
    protected String getColunaLayout() {
        return "anexo";
    }

    /**
     * Name of the parameter that selects the annex printer instead of the billing annex printer.
     */
    @Override
    protected String getParametroImpressora() {
        return "impressoraAnexo";
    }
}

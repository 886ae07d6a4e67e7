/*
 * Static helper, with a private constructor so it is never instantiated, that passes each token
 * setting with a label to an error list.
 */
package evtevex.integracaooperadoras.sistemas.ipsm.solicitatoken;

import evtevex.laboratorio.util.ListaErros;

public class SolicitarTokenSenhaIPSMUtil {
    private SolicitarTokenSenhaIPSMUtil() {
    }

    /**
     * Adds the four settings in a fixed order to the given list and returns that same list, so
     * calls can be chained.
     */
    public static ListaErros validaCamposToken(ConfigSolicitarTokenSenhaIPSMDTO config, ListaErros listaErros) {

        listaErros.addValor(config.getLinkWebservice(), "Caminho do webservice do Solicitar token");
        listaErros.addValor(config.getLogin(), "Longin do Solicitar token");
        listaErros.addValor(config.getSenha(), "Senha do Solicitar token");
        // a negative key counts as not filled in
        listaErros.addValor((config.getChave() < 0 ? "" : String.valueOf(config.getChave())), "Chave do Solicitar token");
        return listaErros;
    }
}

/*
 * ASTM listener for Elecsys 1010 with no error translation: getErroTraduzido returns null for
 * every error.
 */
package evtevex.laboratorio.interfaceamento.interfaces.elecsys1010;

import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;

public class InterfaceListener extends InterfaceASTMListener {

    public InterfaceListener() {
    }

    public String getErroTraduzido(String erro) {
        return null;
    }



}

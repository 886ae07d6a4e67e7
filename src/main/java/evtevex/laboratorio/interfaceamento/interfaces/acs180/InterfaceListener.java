/*
 * Listener for the ACS: 180 that keeps the inherited ASTM handling. It attaches the standard
 * ASTMRecordParser bound to itself and returns null for every error translation.
 */
package evtevex.laboratorio.interfaceamento.interfaces.acs180;

import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;

public class InterfaceListener extends InterfaceASTMListener {

    public InterfaceListener() {

        setASTMRecordParser(new ASTMRecordParser(this));

    }


    @Override
    public String getErroTraduzido(String erro) {
        return null;
    }

}

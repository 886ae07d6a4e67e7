/*
 * Listener for this package's ACS: 180. Before attaching the standard ASTMRecordParser bound to
 * itself, it sets the inherited HOST_SYSTEM_VERSION to an empty string. It returns null for every
 * error translation.
 */
package evtevex.laboratorio.interfaceamento.interfaces.acs180se;

import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMRecordParser;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;

public class InterfaceListener extends InterfaceASTMListener {

    public InterfaceListener() {

        HOST_SYSTEM_VERSION = "";

        setASTMRecordParser(new ASTMRecordParser(this));

    }


    @Override
    public String getErroTraduzido(String erro) {
        return null;
    }

}

/*
 * Labelled "Resultados" with mnemonic S, this button asks the equipment for all results through
 * the given ASTM listener. On each click, it posts a status message to the listener with arguments
 * 0 and 10000, then sends the request-all-results record. Exceptions, whether raised during setup
 * or on a click, are shown through ErrorLogger instead of being thrown.
 */
package evtevex.laboratorio.interfaceamento.padroes.astm;

import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.logger.ErrorLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class BotaoRequestResultadosASTM extends BotaoNavegavel {
    InterfaceASTMListener equip;

    public BotaoRequestResultadosASTM(InterfaceASTMListener equip) {
        super("Resultados");

        try {
            this.equip = equip;
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(),
                ex.getStackTrace());
        }
    }

    void jbInit() throws Exception {
        setMnemonic('S');

        addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        equip.fireMensagemEnviada(
                            "Requisitando resultados ao equipamento", 0, 10000);
                        equip.sendRequestAllResultsRecord();
                    } catch (Exception ex) {
                        ErrorLogger.mostraMensagem(BotaoRequestResultadosASTM.this,
                            ex.getMessage(), ex.getStackTrace());
                    }
                }
            });
    }
}

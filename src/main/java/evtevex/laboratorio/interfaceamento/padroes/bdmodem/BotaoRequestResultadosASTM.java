/*
 * Navigable button labelled Resultados. A click posts a status message through the BD modem
 * listener and then asks the listener to send a request-all-results record. Exceptions during
 * construction or from the click are shown through ErrorLogger instead of being thrown.
 */
package evtevex.laboratorio.interfaceamento.padroes.bdmodem;

import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.logger.ErrorLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class BotaoRequestResultadosASTM extends BotaoNavegavel {

	/**
	 * Read by the action listener when the click happens, not captured when it is created.
	 */
	InterfaceBdModemListener equip;

	public BotaoRequestResultadosASTM(InterfaceBdModemListener equip) {
		super("Resultados");
		try {
			// Assigned before jbInit, so the listener registered there never sees a null field
			// from this constructor.
			this.equip = equip;
			jbInit();
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
		}
	}

	void jbInit() throws Exception {
		this.setMnemonic('S');
		this.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// The status message goes out before the request, so it is still posted if
					// sending throws.
					equip.fireMensagemEnviada("Requisitando resultados ao equipamento", 0, 10000);
					equip.sendRequestAllResultsRecord();
				}catch(Exception ex) {
					ErrorLogger.mostraMensagem(BotaoRequestResultadosASTM.this, ex.getMessage(), ex.getStackTrace());
				}
			}
		});

	}
}

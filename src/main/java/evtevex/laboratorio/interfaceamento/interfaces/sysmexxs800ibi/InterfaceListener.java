/*
 * Changes how incoming data is handled. Each completed message is cut from the port buffer,
 * queued, and acknowledged with ASCII ACK (char 6). The receive thread is restarted, and in RX
 * mode the listener waits for the next frame. On any error it logs, shows a five-second message
 * and calls Conexao.anulaSQL.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxs800ibi;

import evtevex.comum.Conexao;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.sysmexxs1000ibi.InterfaceListener {
	public void dataChanged() {
		try {
			String message = this.getPortaCOM().removeInputString(this.getMsgEnd());
			if (!message.equals("")) {
				this.addListaRecebimento(message);
				this.restartThreadRecebimento();
				this.getPortaCOM().write(String.valueOf((char) 6));
				if (this.isRX()) {
					this.aguardarProximoFrame();
				}
			} else if (this.isRX()) {
				this.aguardarProximoFrame();
			}
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
			this.fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
			try {
				Conexao.anulaSQL();
			} catch (SQLException e) {
			}
		}
	}
}

/*
 * Default listener for WAMA equipment. It gathers text read from the port in rx_buffer and cuts
 * out each block framed by the asterisk start and end delimiters. It then hands the block body to
 * the WAMARecordParser given through setWAMARecordParser. dataChanged feeds parse and keeps the RX
 * state alive with a fresh TIME_RX timer; fcTimedOut goes idle when the buffer is empty and aborts
 * the partial reception otherwise. After each block the database changes are archived and a screen
 * refresh is scheduled. Requests are never sent to the equipment.
 */
package evtevex.laboratorio.interfaceamento.padroes.wama;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.util.EventObject;

/**
 * A <code>Listener</code> default para interfaces do tipo WAMA.<br>
 */
public abstract class InterfaceWAMAListener extends AbstractInterfaceamentoListener {

	protected static String DELIMITADOR_BLOCO = "******************************";
	protected static String DELIMITADOR_BLOCO_INICIO = DELIMITADOR_BLOCO + '\n' + '\r';
	/**
	 * The end delimiter is the asterisk line, a newline, two inherited LINE values and a carriage
	 * return.
	 */
	protected static String DELIMITADOR_BLOCO_FIM = DELIMITADOR_BLOCO + '\n' + LINE + LINE + '\r';

	/**
	 * Values passed to setPausa, setRX and RefreshTimer.waitAndRefresh respectively.
	 */
	protected int TIME_RX_ABORTADO = 3000;
	protected int TIME_RX = 15000;
	protected int TIME_TO_REFRESH = 2000;

	/**
	 * Text received but not yet consumed; it may hold a partial block between calls.
	 */
	protected StringBuilder rx_buffer = new StringBuilder();
	/**
	 * Overwritten for each block with everything from the received text up to the end of that
	 * block.
	 */
	protected StringBuilder rx_buffer_executado = new StringBuilder();
	
	protected WAMARecordParser recordParser;
	
	public void setWAMARecordParser(WAMARecordParser recordParser) {
		this.recordParser = recordParser;
	}
	
	/**
	 * Discards the partial block, pauses for TIME_RX_ABORTADO and shows the timeout message.
	 */
	protected void abortarRecepcao() throws Exception {
		limpaDadosRequisicao();
		setPausa(TIME_RX_ABORTADO);
		fireMensagemEnviada("Tempo esgotado ao receber dados do equipamento", 1, 10000);
	}
	
	/**
	 * Restarts the RX wait so that a block split across several reads is not aborted between
	 * pieces.
	 */
	protected void aguardarProximoFrame() throws Exception {
		setRX(TIME_RX);
		fireMensagemEnviada("Recebendo dados...", 0, 10000);
	}
	
	protected void limpaDadosRequisicao() {
		rx_buffer.setLength(0);
	}
	
    /**
     * Ativado quando o tempo de espera pela resposta do WAMA acabar
     */
    @Override
    public void fcTimedOut(EventObject e) throws Exception {
        try {
            // A timeout in RX is an error only when part of a block is waiting in the buffer.
            if (isRX()) {
                // esgotou tempo para receber dados
                if (rx_buffer.toString().isEmpty()) {
                    // ok, a bola está de novo para o LIS
                    setIdle();
                } else {
                    // demorou a receber o próximo pedaço de mensagem
                	abortarRecepcao();
                }
            } else if (isIdle()) {
                // ok, continua ocioso. Na verdade nunca deve entrar neste caso
            }
        } catch (Exception ex) {
            // On failure the buffer is cleared, so the next reception starts from empty.
            ErrorLogger.mostraMensagem(null,
                    ex.getMessage(), ex.getStackTrace(),
                    "AbstractASTMInterfaceamento: timeout no controle de fluxo");
            // abortar recebimento da requisição
            limpaDadosRequisicao();
            // ficar ocioso
            setIdle();
        }
    }
    
    /**
     * Ativado quando algum um caracter de dados é recebido
     */
    @Override
    public void dataChanged() {
        try {
            String message = getPortaCOM().getInputString();
            if (!message.isEmpty()) {
                parse(message);
                // parse may have moved to idle through its error path, so the timer is rearmed
                // only when still in RX.
                if (isRX()) { // veio uma mensagem, entao o status RX é iniciado, pra aguardar outra mensagem
                	aguardarProximoFrame();
                }
            } else if (isRX()) {
            	// An empty read while still in RX also rearms the wait.
            	aguardarProximoFrame();
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null,
                    ex.getMessage(), ex.getStackTrace(),
                    "AbstractWAMAInterfaceamento: evento de dados recebidos");
            fireMensagemEnviada("Erro ao receber dados do equipamento: "
                    + ex.getMessage(), 1, 5000);
            
            try {
            	// Undoes pending SQL; the SQLException is ignored because the error was already
            	// reported.
            	Conexao.anulaSQL();
			} catch (SQLException e) {
			}
        }
    }

    /**
     * Ativado quando algum caracter Handshake é recebido
     */
    @Override
    public void handShakeCharReceived(char c) {}
    
    @Override
    public String getMsgEnd() {
    	return DELIMITADOR_BLOCO_FIM;
    }

    @Override
    public String getMsgStart() {
    	return DELIMITADOR_BLOCO_INICIO;
    }

	@Override
	public String parse(String message) {
		try {
			rx_buffer.append(message);
			// Nothing is processed until a full end delimiter has arrived; the partial text stays
			// buffered for later calls.
			if (!rx_buffer.toString().contains(getMsgEnd())) {
				return "";
			}
			
			String mensagem;
			StringBuilder rx_aux;
			do {
				mensagem = rx_buffer.toString();
				rx_aux = new StringBuilder();
				if (rx_buffer.indexOf(getMsgEnd()) + getMsgEnd().length() < rx_buffer.length()) {
					// Text after the first end delimiter is kept for the next loop pass, e.g. "x"
					// + START + "A" + END + "rest" leaves rx_aux = "rest".
					rx_aux.append(rx_buffer.substring(rx_buffer.indexOf(getMsgEnd()) + getMsgEnd().length(), rx_buffer.length()));
				}
				// Cuts from the first start delimiter to the end of the first end delimiter,
				// dropping any text before the start. If no start comes before the end, substring
				// throws and the catch clears everything.
				rx_buffer = new StringBuilder(rx_buffer.substring(rx_buffer.indexOf(getMsgStart()), rx_buffer.indexOf(getMsgEnd())+getMsgEnd().length()));
				
				rx_buffer_executado.setLength(0);
				// lastIndexOf finds the block inside the full text, so this keeps the prefix up to
				// and including the block.
				rx_buffer_executado.append(mensagem.substring(0, mensagem.lastIndexOf(rx_buffer.toString()) + rx_buffer.length()));
				
				// Strips both delimiters, so the record parser gets only the body, "A" in the
				// example above.
				rx_buffer = new StringBuilder(rx_buffer.substring(rx_buffer.indexOf(getMsgStart()) + getMsgStart().length(), rx_buffer.indexOf(getMsgEnd()))); 
				
				// Needs setWAMARecordParser to have been called beforehand.
				recordParser.trataRecord(rx_buffer.toString());
				
				// arquiva no BD alterações viáveis para recuperação no caso de uma eventual falha
        		Conexao.arquivaSQL();
        		// atualiza as telas, para as mudanças serem vistas
        		RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
        		
        		rx_buffer.setLength(0);
        		// The leftover becomes the buffer. The loop repeats while another end delimiter
        		// sits past index 0; one at index 0 stops the loop and stays buffered.
        		rx_buffer.append(rx_aux);
			} while (rx_buffer.indexOf(getMsgEnd()) > 0);
			
			// An empty string means success; text is returned only from the error path.
			return "";
		} catch (Exception ex) {
			ex.printStackTrace();
            ErrorLogger.mostraMensagem(null,
                    ex.toString(), ex.getStackTrace(),
                    "AbstractWAMAInterfaceamento: parse");
            rx_buffer.setLength(0);
            // Stops the pending timer before going idle so no stale timeout fires.
            interromperTimer();
            // ficar ocioso
            setIdle();
            
            try {
				Conexao.anulaSQL();
				// The message depends on whether the rollback itself succeeded.
				return "Erro ao analisar dados recebidos do equipamento.";
			} catch (SQLException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractWAMAInterfaceamento: exceção SQL em parse");
				return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
			}
		}
	}

	/**
	 * Always returns null; this equipment receives no requests.
	 */
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
			String data, String hora, String rackposition, String prioridade,
			String fil_codigo, String int_codigo, String req_codigo, String mco_codigo,
			String rec_codigo, String exames, String acao) {
		// Não faz nada
		return null;
	}
	
}

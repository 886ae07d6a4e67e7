/*
 * Base class for a communication port. Subclasses supply open, read, write, flush, close and the
 * input-buffer methods, while this class holds control-character constants, four listener lists
 * and message logging. log passes each message through the attached equipamento's parseMessage
 * when one is set, then writes it through LogInterfaceamentoService. The listener lists are not
 * created here, so they must be supplied through the setters before any add, clear or contains
 * call.
 */
package evtevex.laboratorio.interfaceamento.comunicacao;

import evtevex.laboratorio.cadastro.interfaceamento.consulta.LogComunicacaoInterface;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.comunicacao.log.LogInterfaceamentoException;
import evtevex.laboratorio.interfaceamento.comunicacao.log.LogInterfaceamentoService;

import java.io.IOException;
import java.util.ArrayList;

public abstract class AbstractPort {

    /**
     * These are ASCII control characters held as instance fields, used to build and recognise
     * framed messages.
     */
    public char NUL = 0x0;
    public char SOH = 0x01;
    public char STX = 0x02;
    public char ETX = 0x03;
    public char EOT = 0x04;
    public char ENQ = 0x05;
    public char ACK = 0x06;
    public char LF = 0x0A;
    public char CR = 0x0D;
    public char DLE = 0x10;
    public char DC1 = 0x11;
    public char NAK = 0x15;
    public char SYN = 0x16;
    public char ETB = 0x17;
    public char CAN = 0x18;
    public char SP = 0x20;
    public char DEL = 0x7F;

    /**
     * The empty string forces string concatenation. Writing CR + LF alone would add the two chars
     * as ints, giving 13 + 10 = 23.
     */
    public String LINE = CR + "" + LF;

    protected ArrayList<DataChangedListener> data_changed_listeners;

    protected ArrayList<SoftHandShakeListener> soft_handshake_listeners;

    protected ArrayList<LogListener> log_listeners;

    protected ArrayList<LogFileListener> log_file_listeners;
    
    private final LogInterfaceamentoService logService = new LogInterfaceamentoService();

    private AbstractInterfaceamento equipamento;
    
    public abstract void open(String port_name) throws Exception;

    /**
     * This clears only the data and handshake listeners; log and log-file listeners stay
     * registered.
     */
    public void removeHandshakeAndDataListeners() {
	data_changed_listeners.clear();
	soft_handshake_listeners.clear();
    }

    /**
     * Adding checks equals first, so registering the same listener twice leaves a single entry.
     */
    public void addDataChangedListener(DataChangedListener listener) {
	if (!data_changed_listeners.contains(listener)) {
	    data_changed_listeners.add(listener);
	}
    }

    public void removeLogListeners() {
	log_listeners.clear();
    }

    public void addLogListener(LogListener listener) {
	if (!log_listeners.contains(listener)) {
	    log_listeners.add(listener);
	}
    }

    /**
     * This returns the live list, so changes made by the caller affect this port.
     */
    public ArrayList<LogListener> getLogListeners() {
	return log_listeners;
    }

    public void removeLogFileListeners() {
	log_file_listeners.clear();
    }

    public void addLogFileListener(LogFileListener listener) {
	if (!log_file_listeners.contains(listener)) {
	    log_file_listeners.add(listener);
	}
    }

    public ArrayList<LogFileListener> getLogFileListeners() {
	return log_file_listeners;
    }

    public void addSoftHandShakeListener(SoftHandShakeListener listener) {
	if (!soft_handshake_listeners.contains(listener)) {
	    soft_handshake_listeners.add(listener);
	}
    }

    public abstract void read(String arg, int level);

    public abstract void clearInputString();

    public abstract void flush();

    public abstract void close();

    public abstract void write(String arg) throws IOException;

    /**
     * The parse runs on the whole message first, and escreverArquivo then applies per-character
     * parsing before writing.
     */
    public void log(String messageString) throws IOException {
    	if(equipamento != null) {
    		messageString = equipamento.parseMessage(messageString);
    	}
    	escreverArquivo(messageString);
    }
    
    private void escreverArquivo(String messageString) throws IOException {
    	try {
    		if(equipamento != null) {
    			// Each character in this list that appears in the message is replaced by its
    			// parsed form. With the list empty as written, the loop body never runs.
    			char[] listaComparacao = {};
    			for (char valor : listaComparacao) {
        			if (messageString.contains(String.valueOf(valor))) {
        				messageString = messageString.replace(String.valueOf(valor), equipamento.parseMessage(String.valueOf(valor)));
        			}
        		}
    		}
    		this.logService.escreverArquivo(new LogComunicacaoInterface(messageString));
		} catch (LogInterfaceamentoException e) {
			// Failures whose message mentions ClosedByInterruptException or IOException are
			// dropped, so the caller sees no error. Any other failure is rethrown wrapped in an
			// IOException.
			if (!e.getMessage().contains("ClosedByInterruptException")
					&& !e.getMessage().contains("IOException")) {
				throw new IOException(e);
			}
		}
    }

    public abstract String getInputString();

    public abstract String removeInputString(String trecho);

    /**
     * Passing null turns off all parseMessage calls in logging.
     */
    public void setEquipamento(AbstractInterfaceamento equipamento) {
	this.equipamento = equipamento;
    }

    public AbstractInterfaceamento getEquipamento() {
	return equipamento;
    }

    public ArrayList<DataChangedListener> getDataChangedListeners() {
	return data_changed_listeners;
    }

    public void setDataChangedListeners(ArrayList<DataChangedListener> dataChangedListeners) {
	data_changed_listeners = dataChangedListeners;
    }

    public ArrayList<SoftHandShakeListener> getSoftHandshakeListeners() {
	return soft_handshake_listeners;
    }

    public void setSoftHandshakeListeners(ArrayList<SoftHandShakeListener> softHandshakeListeners) {
	soft_handshake_listeners = softHandshakeListeners;
    }

    public void setLogListeners(ArrayList<LogListener> logListeners) {
	log_listeners = logListeners;
    }

    public void setLogFileListeners(ArrayList<LogFileListener> logFileListeners) {
	log_file_listeners = logFileListeners;
    }

	public LogInterfaceamentoService getLogService() {
		return logService;
	}
    
}

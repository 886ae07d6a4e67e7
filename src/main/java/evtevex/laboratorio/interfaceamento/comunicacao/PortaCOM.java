/*
 * Drives a serial port through jSerialComm. open registers a listener that reads every waiting
 * byte, decodes it as ISO-8859-1 and passes the block to read. read logs the block, sends
 * handshake characters to the SoftHandShakeListeners, appends the rest to stringInput and notifies
 * the DataChangedListeners; the driver then cuts frames off with removeInputString.
 * setSerialPortParams reaches the hardware only when a port is already open, because open does not
 * apply the stored values. write logs the text and blocks until the bytes are sent.
 */
package evtevex.laboratorio.interfaceamento.comunicacao;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;

import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Porta serial (jSerialComm). Os parâmetros usam as constantes da biblioteca, as mesmas gravadas
 * na configuração do equipamento: paridade 0 nenhuma, 1 ímpar, 2 par, 3 mark, 4 space; stop bits
 * 1, 2 (1,5) e 3 (2); fluxo 0, 4369 (hardware) ou 1114112 (software).<br>
 * Cada caractere trafega como um byte (ISO-8859-1).
 */
public class PortaCOM extends AbstractPort {

    /**
     * Null until open succeeds; isOpened, setSerialPortParams and close check it before use.
     */
    private SerialPort porta;
    private String portaAtual;
    /**
     * Received data not yet consumed: it grows with each delivered block until removeInputString
     * cuts off a leading frame or clearInputString empties it.
     */
    private String stringInput = "";

    /**
     * The last values passed to setSerialPortParams, kept even while no port is open; only data
     * bits, stop bits and parity have getters.
     */
    private int velocidade;
    private int dataBits;
    private int stopBits;
    private int paridade;
    private int fluxo;

    /**
     * Com true, os caracteres de handshake são procurados em todo o bloco recebido, e não só
     * quando chega um caractere isolado.
     */
    private boolean buscaHandshakeMensagemInteira = false;

    public PortaCOM() {
        data_changed_listeners = new ArrayList<DataChangedListener>();
        soft_handshake_listeners = new ArrayList<SoftHandShakeListener>();
        log_listeners = new ArrayList<LogListener>();
        log_file_listeners = new ArrayList<LogFileListener>();
    }

    /**
     * Nomes das portas seriais do computador (ex.: COM1).
     */
    public ArrayList<String> getListaPortasSeriaisDisponiveis() {
        ArrayList<String> lista = new ArrayList<String>();
        for (SerialPort p : SerialPort.getCommPorts()) {
            lista.add(p.getSystemPortName());
        }
        return lista;
    }

    @Override
    public void open(String port_name) throws Exception {
        SerialPort p = SerialPort.getCommPort(port_name);
        // openPort reports failure by returning false, so it is turned into an exception here; in
        // that case the fields keep their earlier values.
        if (!p.openPort()) {
            throw new Exception("Não foi possível abrir a porta serial " + port_name + ".");
        }
        // Blocking writes with no timeout make writeBytes wait until every byte is sent, so flush
        // has nothing to do; reading is driven by the listener, not by a timeout.
        p.setComPortTimeouts(SerialPort.TIMEOUT_WRITE_BLOCKING, 0, 0);
        p.addDataListener(new SerialPortDataListener() {
            @Override
            public int getListeningEvents() {
                return SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
            }

            @Override
            public void serialEvent(SerialPortEvent event) {
                if (event.getEventType() != SerialPort.LISTENING_EVENT_DATA_AVAILABLE) {
                    return;
                }
                // Reading exactly the count that bytesAvailable reports takes what has already
                // arrived without waiting for more.
                int disponiveis = porta.bytesAvailable();
                if (disponiveis <= 0) {
                    return;
                }
                byte[] buffer = new byte[disponiveis];
                int lidos = porta.readBytes(buffer, disponiveis);
                if (lidos > 0) {
                    // ISO-8859-1 maps each byte to the char with the same code (byte 0xC7 becomes
                    // U+00C7), so control bytes survive for the handshake check.
                    read(new String(buffer, 0, lidos, StandardCharsets.ISO_8859_1), lidos);
                }
            }
        });
        this.porta = p;
        this.portaAtual = port_name;
        // Drops input left over from an earlier session.
        this.stringInput = "";
    }

    public void setSerialPortParams(int velocidade, int dataBits, int stopBits, int paridade, int fluxo) throws Exception {
        this.velocidade = velocidade;
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.paridade = paridade;
        this.fluxo = fluxo;
        // Without an open port the values are only stored.
        if (porta != null) {
            // Both calls report failure by returning false; the || stops at the first failure, so
            // flow control is not set when the line parameters are rejected.
            if (!porta.setComPortParameters(velocidade, dataBits, stopBits, paridade) || !porta.setFlowControl(fluxo)) {
                throw new Exception("Não foi possível configurar a porta serial " + portaAtual + ".");
            }
        }
    }

    public boolean isOpened() {
        return porta != null && porta.isOpen();
    }

    public String getPortaAtual() {
        return portaAtual;
    }

    public int getDataBits() {
        return dataBits;
    }

    public int getStopBits() {
        return stopBits;
    }

    public int getParity() {
        return paridade;
    }

    public void setBuscaHandshakeMensagemInteira(boolean buscaHandshakeMensagemInteira) {
        this.buscaHandshakeMensagemInteira = buscaHandshakeMensagemInteira;
    }

    @Override
    public void write(String messageString) throws IOException {
        // The file log gets the text even when the port is closed or the text is empty; listener
        // logging and sending need both an open port and non-empty text.
        log(messageString);
        if (isOpened() && messageString.length() > 0) {
            fireOutputLog(messageString);
            byte[] bytes = messageString.getBytes(StandardCharsets.ISO_8859_1);
            // A negative count from writeBytes means the write failed.
            if (porta.writeBytes(bytes, bytes.length) < 0) {
                throw new IOException("Falha ao escrever na porta serial " + portaAtual + ".");
            }
        }
    }

    /**
     * Trata um bloco recebido (também usado pelos testes para simular a recepção).
     */
    @Override
    public synchronized void read(String tempString, int numBytes) {
        if (tempString == null || tempString.isEmpty()) {
            return;
        }
        try {
            log(tempString);
        } catch (IOException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        }
        fireInputLog(tempString);
        // A block made of exactly one handshake character goes only to the handshake listeners and
        // is never appended; a single ordinary character falls to the last branch as data.
        if (tempString.length() == 1 && isHandShakeChar(tempString.charAt(0))) {
            fireInputSoftHandshake(tempString.charAt(0));
        } else if (tempString.length() > 1 && buscaHandshakeMensagemInteira) {
            // Os dados antes de cada caractere de handshake são entregues antes dele; o STX fica
            // nos dados, pois abre o quadro
            StringBuilder dados = new StringBuilder();
            // Example with whole-message search on: the block A, ACK, B delivers "A", then fires
            // ACK, then delivers "B" after the loop.
            for (char c : tempString.toCharArray()) {
                if (c != STX && isHandShakeChar(c)) {
                    entregarDados(dados.toString());
                    dados.setLength(0);
                    fireInputSoftHandshake(c);
                } else {
                    dados.append(c);
                }
            }
            entregarDados(dados.toString());
        } else {
            // With whole-message search off, a block of several characters goes in whole,
            // handshake characters included.
            entregarDados(tempString);
        }
    }

    private void entregarDados(String dados) {
        // Empty pieces, such as the text before a leading handshake character, notify no one.
        if (!dados.isEmpty()) {
            stringInput = stringInput + dados;
            fireInputChanged();
        }
    }

    public boolean isHandShakeChar(char c) {
        return c == ACK || c == NAK || c == ENQ || c == SYN || c == DEL ||
                c == CAN || c == NUL || c == EOT || c == DLE || c == STX;
    }

    private void fireInputChanged() {
        // Looping over a copy lets a listener add or remove listeners during the callback without
        // a ConcurrentModificationException.
        for (DataChangedListener listener : new ArrayList<DataChangedListener>(data_changed_listeners)) {
            listener.dataChanged();
        }
    }

    private void fireInputSoftHandshake(char c) {
        for (SoftHandShakeListener listener : new ArrayList<SoftHandShakeListener>(soft_handshake_listeners)) {
            listener.handShakeCharReceived(c);
        }
    }

    private void fireInputLog(String log) {
        for (LogListener listener : new ArrayList<LogListener>(log_listeners)) {
            listener.inputLog(log);
        }
        for (LogFileListener listener : new ArrayList<LogFileListener>(log_file_listeners)) {
            listener.inputLogFile(log);
        }
    }

    private void fireOutputLog(String log) {
        for (LogListener listener : new ArrayList<LogListener>(log_listeners)) {
            listener.outputLog(log);
        }
        for (LogFileListener listener : new ArrayList<LogFileListener>(log_file_listeners)) {
            listener.outputLogFile(log);
        }
    }

    /**
     * A escrita é bloqueante e já sai na hora; não há o que descarregar.
     */
    @Override
    public void flush() {
    }

    @Override
    public void close() {
        if (porta != null) {
            // The data listener is removed before closing, so no event reads from a port that is
            // being closed; porta keeps its reference, and isOpened turns false through isOpen.
            porta.removeDataListener();
            porta.closePort();
        }
    }

    @Override
    public void clearInputString() {
        stringInput = "";
    }

    @Override
    public String getInputString() {
        return stringInput;
    }

    /**
     * Retira da entrada o trecho até o delimitador (inclusive) e o devolve; sem o delimitador
     * devolve "".
     */
    @Override
    public synchronized String removeInputString(String delimitador) {
        // Example: input "AB|CD" with delimiter "|" gives index 2, returns "AB|" and leaves "CD";
        // when there is no match, the input is left unchanged.
        int indice = stringInput.indexOf(delimitador);
        if (indice < 0) {
            return "";
        }
        String head = stringInput.substring(0, indice + delimitador.length());
        stringInput = stringInput.substring(indice + delimitador.length());
        return head;
    }
}

/*
 * Talks to the equipment over two client Canal connections from PortaSocketServer, each with its
 * own reader thread. Each Canal splits incoming blocks into data and handshake characters and
 * calls its Receptor. The Receptor logs the block, appends the data to that side's Entrada
 * (stringInput for input, stringOutput for output) and notifies that side's listeners. The
 * inherited AbstractPort methods act on the input side only, and the inherited DataChangedListener
 * and SoftHandShakeListener lists are never fired here, so callers must register through the Input
 * and Output add methods.
 */
package evtevex.laboratorio.interfaceamento.comunicacao;

import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer.Canal;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer.Entrada;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Porta socket cliente com duas conexões ao equipamento: a de entrada (o equipamento envia os
 * resultados e recebe as confirmações) e a de saída (o sistema envia as requisições).
 * write e read usam a conexão de entrada.
 */
public class PortaSocket extends AbstractPort {

    /**
     * Separate listener lists for each side; the add methods skip a listener already present (by
     * equals), so no listener is notified twice.
     */
    private final ArrayList<DataChangedListenerInput> listenersEntrada = new ArrayList<DataChangedListenerInput>();
    private final ArrayList<DataChangedListenerOutput> listenersSaida = new ArrayList<DataChangedListenerOutput>();
    private final ArrayList<SoftHandShakeListenerInput> handshakeEntrada = new ArrayList<SoftHandShakeListenerInput>();
    private final ArrayList<SoftHandShakeListenerOutput> handshakeSaida = new ArrayList<SoftHandShakeListenerOutput>();

    /**
     * Entrada synchronizes every operation, so reader threads can append while the driver removes
     * frames.
     */
    private final Entrada stringInput = new Entrada();
    private final Entrada stringOutput = new Entrada();
    private final Canal canalEntrada;
    private final Canal canalSaida;

    public PortaSocket() {
        data_changed_listeners = new ArrayList<DataChangedListener>();
        soft_handshake_listeners = new ArrayList<SoftHandShakeListener>();
        log_listeners = new ArrayList<LogListener>();
        log_file_listeners = new ArrayList<LogFileListener>();

        // Both receptors log through logEntrada on this same port, so the log does not show which
        // connection a block came from.
        canalEntrada = new Canal(new Canal.Receptor() {
            @Override
            public void blocoRecebido(Canal origem, String bloco) {
                PortaSocketServer.logEntrada(PortaSocket.this, bloco);
            }

            @Override
            public void dadosRecebidos(Canal origem, String dados) {
                stringInput.adicionar(dados);
                for (DataChangedListenerInput listener : new ArrayList<DataChangedListenerInput>(listenersEntrada)) {
                    listener.dataChangedInput();
                }
            }

            @Override
            public void handshakeRecebido(Canal origem, char c) {
                for (SoftHandShakeListenerInput listener : new ArrayList<SoftHandShakeListenerInput>(handshakeEntrada)) {
                    listener.handShakeCharReceivedInput(c);
                }
            }
        }, StandardCharsets.ISO_8859_1);

        canalSaida = new Canal(new Canal.Receptor() {
            @Override
            public void blocoRecebido(Canal origem, String bloco) {
                PortaSocketServer.logEntrada(PortaSocket.this, bloco);
            }

            @Override
            public void dadosRecebidos(Canal origem, String dados) {
                stringOutput.adicionar(dados);
                for (DataChangedListenerOutput listener : new ArrayList<DataChangedListenerOutput>(listenersSaida)) {
                    listener.dataChangedOutput();
                }
            }

            @Override
            public void handshakeRecebido(Canal origem, char c) {
                for (SoftHandShakeListenerOutput listener : new ArrayList<SoftHandShakeListenerOutput>(handshakeSaida)) {
                    listener.handShakeCharReceivedOutput(c);
                }
            }
        }, StandardCharsets.ISO_8859_1);
    }

    /**
     * Use open(endereco, portaSaida, portaEntrada).
     */
    @Override
    @Deprecated
    public void open(String port_name) throws Exception {
        // Always throws an unchecked exception; callers need the three-argument open.
        throw new UnsupportedOperationException("Informe o endereço e as portas de saída e de entrada.");
    }

    public void open(String endereco, int portaSaida, int portaEntrada) throws IOException {
        // Both buffers are emptied before connecting, so data from a previous session does not get
        // mixed in.
        stringInput.limpar();
        stringOutput.limpar();
        // The output connection comes first: if it fails, the input one is never tried, and if the
        // input one fails, the output stays connected while the IOException propagates.
        canalSaida.conectar(endereco, portaSaida);
        canalEntrada.conectar(endereco, portaEntrada);
    }

    public void addDataChangedListenerInput(DataChangedListenerInput listener) {
        if (!listenersEntrada.contains(listener)) {
            listenersEntrada.add(listener);
        }
    }

    public void addDataChangedListenerOutput(DataChangedListenerOutput listener) {
        if (!listenersSaida.contains(listener)) {
            listenersSaida.add(listener);
        }
    }

    public void addSoftHandShakeListenerInput(SoftHandShakeListenerInput listener) {
        if (!handshakeEntrada.contains(listener)) {
            handshakeEntrada.add(listener);
        }
    }

    public void addSoftHandShakeListenerOutput(SoftHandShakeListenerOutput listener) {
        if (!handshakeSaida.contains(listener)) {
            handshakeSaida.add(listener);
        }
    }

    public void writeInput(String messageString) throws IOException {
        escrever(canalEntrada, messageString);
    }

    public void writeOutput(String messageString) throws IOException {
        escrever(canalSaida, messageString);
    }

    private void escrever(Canal canal, String messageString) throws IOException {
        // The file log is written even for empty text; only non-empty text goes to the log
        // listeners and out, and a client Canal reconnects once if sending fails.
        log(messageString);
        if (messageString.length() > 0) {
            PortaSocketServer.logSaida(this, messageString);
            canal.escrever(messageString);
        }
    }

    @Override
    public void write(String messageString) throws IOException {
        writeInput(messageString);
    }

    @Override
    public void read(String tempString, int numBytes) {
        // Feeds a block through the input Canal as if it had arrived, so it is logged and split
        // into data and handshake like real traffic.
        canalEntrada.processar(tempString);
    }

    public String getStringInput() {
        return stringInput.get();
    }

    public String getStringOutput() {
        return stringOutput.get();
    }

    /**
     * Retira da entrada o trecho até o delimitador; o trecho devolvido traz o delimitador quando
     * incluirDelimitador é true.
     */
    public String removeStringInput(String delimitador, boolean incluirDelimitador) {
        // Example: input "AB|CD" with "|" returns "AB" when incluirDelimitador is false and "AB|"
        // when it is true; both leave "CD".
        return stringInput.remover(delimitador, incluirDelimitador);
    }

    /**
     * Retira da entrada os primeiros caracteres.
     */
    public String removeStringInput(int tamanho) {
        // With input "ABCDE", removeStringInput(5) returns "" and keeps the text, because the
        // input must be longer than tamanho, while removeStringInput(3) returns "ABC" and leaves
        // "DE".
        return stringInput.remover(tamanho);
    }

    @Override
    public String removeInputString(String delimitador) {
        return stringInput.remover(delimitador, true);
    }

    @Override
    public String getInputString() {
        return stringInput.get();
    }

    @Override
    public void clearInputString() {
        stringInput.limpar();
    }

    /**
     * Não há buffer de saída; a escrita já é enviada na hora.
     */
    @Override
    public void flush() {
    }

    @Override
    public void close() {
        // Stops both reader loops and closes the sockets; buffered input stays until the next open
        // clears it.
        canalEntrada.fechar();
        canalSaida.fechar();
    }
}

/*
 * Acts as a server on two TCP ports for one instrument: one Canal per port turns what arrives into
 * log entries, text appended to that port's Entrada buffer, and handshake characters. Each
 * Receptor callback then notifies only that port's own listener list, so input-side and
 * output-side listeners never see each other's events. Callers must open through the
 * three-argument open, which empties both buffers before listening. The AbstractPort calls write,
 * read, getInputString, removeInputString and clearInputString all map onto the input port, while
 * the Out/Output variants reach the output port.
 */
package evtevex.laboratorio.interfaceamento.comunicacao;

import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer.Canal;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer.Entrada;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Porta socket servidora com duas portas: o equipamento conecta na de entrada (envia resultados
 * e consultas) e na de saída (recebe as requisições). write e read usam a entrada.
 */
public class PortaSocketServerDouble extends AbstractPort {

    /**
     * Listener lists are kept per port; the add methods below keep each list free of duplicates by
     * equals.
     */
    protected final ArrayList<DataChangedListenerInput> listenersEntrada = new ArrayList<DataChangedListenerInput>();
    protected final ArrayList<DataChangedListenerOutput> listenersSaida = new ArrayList<DataChangedListenerOutput>();
    protected final ArrayList<SoftHandShakeListenerInput> handshakeEntrada = new ArrayList<SoftHandShakeListenerInput>();
    protected final ArrayList<SoftHandShakeListenerOutput> handshakeSaida = new ArrayList<SoftHandShakeListenerOutput>();

    /**
     * Text buffers, one per port, filled by the matching channel's dadosRecebidos and drained
     * through the get, remove and clear methods.
     */
    protected final Entrada stringInput = new Entrada();
    protected final Entrada stringOutput = new Entrada();
    protected final Canal canalEntrada;
    protected final Canal canalSaida;

    public PortaSocketServerDouble() {
        // The inherited AbstractPort listener lists are created here, since this constructor is
        // what sets them up for this port type.
        data_changed_listeners = new ArrayList<DataChangedListener>();
        soft_handshake_listeners = new ArrayList<SoftHandShakeListener>();
        log_listeners = new ArrayList<LogListener>();
        log_file_listeners = new ArrayList<LogFileListener>();

        // Channel for the port on which the instrument sends results and queries; ISO-8859-1 maps
        // each byte to exactly one char, so no byte is lost or merged in decoding.
        canalEntrada = new Canal(new Canal.Receptor() {
            @Override
            public void blocoRecebido(Canal origem, String bloco) {
                PortaSocketServer.logEntrada(PortaSocketServerDouble.this, bloco);
            }

            @Override
            public void dadosRecebidos(Canal origem, String dados) {
                stringInput.adicionar(dados);
                // Iterates over a copy so a listener that registers another listener while being
                // notified does not cause a ConcurrentModificationException.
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

        // Same structure as the input channel, but received text goes to stringOutput and
        // notifications go to the Output listener lists.
        canalSaida = new Canal(new Canal.Receptor() {
            @Override
            public void blocoRecebido(Canal origem, String bloco) {
                PortaSocketServer.logEntrada(PortaSocketServerDouble.this, bloco);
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
     * Use open(endereco, portaEntrada, portaSaida).
     */
    @Override
    @Deprecated
    public void open(String port_name) throws Exception {
        // Always throws UnsupportedOperationException instead of opening anything.
        throw new UnsupportedOperationException("Informe o endereço e as portas de entrada e de saída.");
    }

    /**
     * Escuta as duas portas em todas as interfaces de rede.
     */
    public void open(String endereco, int portaEntrada, int portaSaida) throws IOException {
        // Clearing first means text left over from a previous session is not returned by the
        // getters after reopening.
        stringInput.limpar();
        stringOutput.limpar();
        // The input port is opened before the output port, so if the output call throws, the input
        // call has already run.
        canalEntrada.abrirServidor(portaEntrada);
        canalSaida.abrirServidor(portaSaida);
    }

    /**
     * Com true, um STX recebido sozinho vai para os dados em vez de ser tratado como handshake.
     */
    public void setIgnoraSTX(boolean ignoraSTX) {
        // The flag is inverted: setIgnoraSTX(true) sets considerarSTXComoHandShake to false on
        // both channels.
        canalEntrada.considerarSTXComoHandShake = !ignoraSTX;
        canalSaida.considerarSTXComoHandShake = !ignoraSTX;
    }

    public void addDataChangedListenerInput(DataChangedListenerInput listener) {
        // contains compares with equals, so registering the same listener twice leaves one entry
        // and one notification per event.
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

    public void writeIn(String messageString) throws IOException {
        escrever(canalEntrada, messageString);
    }

    public void writeOut(String messageString) throws IOException {
        escrever(canalSaida, messageString);
    }

    /**
     * Sem equipamento conectado na porta, nada é enviado.
     */
    protected void escrever(Canal canal, String messageString) throws IOException {
        // Every message is logged, even when nothing is sent. For example, writeOut("") or a write
        // with no instrument connected is logged but skipped without an exception.
        log(messageString);
        if (messageString.length() > 0 && canal.isConectado()) {
            PortaSocketServer.logSaida(this, messageString);
            canal.escrever(messageString);
        }
    }

    @Override
    public void write(String messageString) throws IOException {
        // AbstractPort writes go to the input port, so code written against AbstractPort talks to
        // the instrument on its input connection.
        writeIn(messageString);
    }

    /**
     * Trata um bloco como se tivesse chegado pela porta de entrada (usado nos testes).
     */
    @Override
    public void read(String tempString, int numBytes) {
        // Hands the text to canalEntrada's own processing, the same path whose Receptor callbacks
        // were set up in the constructor.
        canalEntrada.processar(tempString);
    }

    /**
     * Trata um bloco como se tivesse chegado pela porta de saída (usado nos testes).
     */
    public void readOutput(String tempString) {
        canalSaida.processar(tempString);
    }

    @Override
    public String getInputString() {
        // Each getter reads only its own port's buffer; input and output text are never merged.
        return stringInput.get();
    }

    public String getOutputString() {
        return stringOutput.get();
    }

    @Override
    public String removeInputString(String delimitador) {
        return stringInput.remover(delimitador, true);
    }

    public String removeOutputString(String delimitador) {
        return stringOutput.remover(delimitador, true);
    }

    @Override
    public void clearInputString() {
        stringInput.limpar();
    }

    public void clearStringOutput() {
        stringOutput.limpar();
    }

    /**
     * Não há buffer de saída; a escrita já é enviada na hora.
     */
    @Override
    public void flush() {
    }

    @Override
    public void close() {
        // The input channel is closed before the output channel.
        canalEntrada.fechar();
        canalSaida.fechar();
    }
}

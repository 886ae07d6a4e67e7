/*
 * Adds a third, auxiliary listening port to the two-port server, with its own Canal, Entrada
 * buffer and listener lists. Data received on the auxiliary port lands in stringInputTriplex and
 * is announced through dataChangedInputTriplex. Its handshake characters reuse
 * handShakeCharReceivedInput, but on a separate listener list. The four-argument open,
 * setIgnoraSTX and close each run the two-port behaviour first and then apply the same step to the
 * auxiliary channel.
 */
package evtevex.laboratorio.interfaceamento.comunicacao;

import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer.Canal;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer.Entrada;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Porta socket servidora de entrada e saída com uma terceira porta de entrada (auxiliar). Os
 * dados da porta auxiliar têm a própria entrada e avisam dataChangedInputTriplex.
 */
public class PortaSocketServerTriplex extends PortaSocketServerDouble {

    /**
     * These lists are separate from the inherited input lists, so a listener added through
     * addDataChangedListenerInput hears nothing from the auxiliary port.
     */
    private final ArrayList<DataChangedListenerInput> listenersEntradaTriplex = new ArrayList<DataChangedListenerInput>();
    private final ArrayList<SoftHandShakeListenerInput> handshakeEntradaTriplex = new ArrayList<SoftHandShakeListenerInput>();

    private final Entrada stringInputTriplex = new Entrada();
    private final Canal canalEntradaTriplex;

    public PortaSocketServerTriplex() {
        super();
        // Built after super(), so both inherited channels already exist; the callbacks mirror the
        // input channel but use the auxiliary buffer and lists.
        canalEntradaTriplex = new Canal(new Canal.Receptor() {
            @Override
            public void blocoRecebido(Canal origem, String bloco) {
                PortaSocketServer.logEntrada(PortaSocketServerTriplex.this, bloco);
            }

            @Override
            public void dadosRecebidos(Canal origem, String dados) {
                stringInputTriplex.adicionar(dados);
                for (DataChangedListenerInput listener : new ArrayList<DataChangedListenerInput>(listenersEntradaTriplex)) {
                    // The distinct dataChangedInputTriplex callback lets one listener registered
                    // on both input ports tell which port delivered data.
                    listener.dataChangedInputTriplex();
                }
            }

            @Override
            public void handshakeRecebido(Canal origem, char c) {
                for (SoftHandShakeListenerInput listener : new ArrayList<SoftHandShakeListenerInput>(handshakeEntradaTriplex)) {
                    // Same callback name as the main input port; only the list differs, so a
                    // listener registered on both lists cannot tell the ports apart by method.
                    listener.handShakeCharReceivedInput(c);
                }
            }
        }, StandardCharsets.ISO_8859_1);
    }

    /**
     * Escuta as portas em todas as interfaces de rede. Porta auxiliar 0 = sem porta auxiliar.
     */
    public void open(String endereco, int portaEntrada, int portaSaida, int portaEntradaTriplex) throws IOException {
        // Opens and clears the two main ports first, then clears the auxiliary buffer.
        open(endereco, portaEntrada, portaSaida);
        stringInputTriplex.limpar();
        // Any value of 0 or below skips the auxiliary port. For example, open(e, 5000, 5001, 0)
        // listens on 5000 and 5001 only.
        if (portaEntradaTriplex > 0) {
            canalEntradaTriplex.abrirServidor(portaEntradaTriplex);
        }
    }

    @Override
    public void setIgnoraSTX(boolean ignoraSTX) {
        super.setIgnoraSTX(ignoraSTX);
        // Keeps the auxiliary channel's STX handling in step with the two main channels.
        canalEntradaTriplex.considerarSTXComoHandShake = !ignoraSTX;
    }

    public void addDataChangedListenerInputTriplex(DataChangedListenerInput listener) {
        if (!listenersEntradaTriplex.contains(listener)) {
            listenersEntradaTriplex.add(listener);
        }
    }

    public void addSoftHandShakeListenerInputTriplex(SoftHandShakeListenerInput listener) {
        if (!handshakeEntradaTriplex.contains(listener)) {
            handshakeEntradaTriplex.add(listener);
        }
    }

    public void writeInTriplex(String messageString) throws IOException {
        // Goes through the inherited escrever, so the same logging and empty-or-not-connected
        // rules apply.
        escrever(canalEntradaTriplex, messageString);
    }

    public String getInputTriplexString() {
        return stringInputTriplex.get();
    }

    public String removeInputStringTriplex(String delimitador) {
        return stringInputTriplex.remover(delimitador, true);
    }

    @Override
    public void close() {
        super.close();
        // The auxiliary channel is closed after the two main channels, whether or not open gave it
        // a port.
        canalEntradaTriplex.fechar();
    }
}

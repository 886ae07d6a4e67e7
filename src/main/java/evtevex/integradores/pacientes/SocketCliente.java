/*
 * Wraps one accepted socket. The constructor records the peer address, opens buffered input and
 * data output streams, and starts a thread that polls the input every 500 ms and passes each
 * non-empty text to the registered listeners. Replies go out through the output stream under a
 * lock on it, so handler threads never interleave writes. fechar stops the polling loop and closes
 * both streams and the socket, and a per-connection counter lets the caller cap resend requests.
 */
package evtevex.integradores.pacientes;

import evtevex.util.Funcoes;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Classe que faz a comunicacao via socket com o servidor de Pacientes
 * 
 */
public class SocketCliente {

    private String ipConectado = "";
    private Socket socket;
    private BufferedInputStream entrada;
    private DataOutputStream saida;
    /**
     * Loop flag for the reader thread; fechar clears it.
     */
    private boolean executando = true;
    private StringBuilder buf = new StringBuilder();
    private int qtdeReenvio = 0;
    private java.util.ArrayList<SocketClienteListener> listener = new java.util.ArrayList<SocketClienteListener>();

    /**
     * Creates a new instance of SocketCliente
     */
    public SocketCliente(Socket socket) {
        this.socket = socket;
        this.ipConectado = socket.getRemoteSocketAddress().toString();
        try {
            entrada = new BufferedInputStream(socket.getInputStream());
            saida = new DataOutputStream(socket.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
        iniciar();
    }

    private void iniciar() {
        new Thread() {

            @Override
            public void run() {
                // Polls instead of blocking on read, so a message can wait up to about 500 ms
                // before it is noticed; the loop ends after fechar clears executando.
                while (executando) {
                    lerMensagem();
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                }
            }
        }.start();
    }

    public String getIpConectado() {
        return ipConectado;
    }

    public void fechar() {
        try {
            // The flag is cleared first so the reader loop stops on its next pass; the output
            // close takes the same lock as the writers, so it cannot cut a write in half.
            executando = false;
            entrada.close();
            synchronized (saida) {
                saida.close();
            }
            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void escreverMensagemChar(String msn) {
        if (socket.isConnected()) {
            try {
                synchronized (saida) {
                    // writeChars sends each char as two bytes with no length prefix, unlike
                    // escreverMensagem.
                    saida.writeChars(msn);
                    saida.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void escreverMensagem(String msn) {
        if (socket.isConnected()) {
            try {
                synchronized (saida) {
                    // writeUTF sends a two-byte length followed by modified UTF-8, so the peer
                    // must read replies in that framing.
                    saida.writeUTF(msn);
                    saida.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void lerMensagem() {
        if (socket.isConnected()) {
            try {
                // Reads only the bytes already available, so one poll may hold part of a message
                // or several; whatever arrived is decoded as UTF-8, trimmed and handed on as one
                // message. With nothing available, the array is empty and nothing is fired, and
                // any error is swallowed so the next poll simply tries again.
                byte[] b = new byte[entrada.available()];
                entrada.read(b);
                char[] c = new String(b, "UTF-8").toCharArray();
                if (!Funcoes.textoVazio(String.valueOf(c))) {
                    fireMensagemLida(String.valueOf(c).trim());
                }
            } catch (Exception e) {
            }
        }
    }

    public boolean isConnected() {
        return (socket != null) && (socket.isConnected());
    }

    public void addSocketClienteListener(SocketClienteListener l) {
        // Duplicates are skipped, so the same listener never gets one message twice.
        if (!listener.contains(l)) {
            listener.add(l);
        }
    }

    private void fireMensagemLida(String m) {
        for (SocketClienteListener l : listener) {
            l.mensagemLida(this, m);
        }
    }

    public boolean isListenerAdded() {
        return listener.size() > 0;
    }

    public int incrementaQtdeReenvio() {
        // Post-increment: returns the previous count, which is 0 on the first call.
        return qtdeReenvio++;
    }

    public int getQtdeReenvio() {
        return qtdeReenvio;
    }
}

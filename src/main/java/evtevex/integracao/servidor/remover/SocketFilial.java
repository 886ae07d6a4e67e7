/*
 * Wraps one accepted socket connection. The constructor opens data streams over it and starts a
 * background thread, which waits for input, reads one UTF message about every 500 ms and passes it
 * to the registered listeners. Incoming messages wrapped in an arquivoquebrado tag are treated as
 * parts: they are collected in lidos by their chave, and one listener call is made once every part
 * has arrived. Outgoing messages longer than 30000 characters are split into such parts. All
 * writes and the close of the output stream are synchronized on saida.
 */
package evtevex.integracao.servidor.remover;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

public class SocketFilial {

    private String ipConectado = "";
    private Socket socket;
    private BufferedInputStream entradaBuffer;
    private DataInputStream entrada;
    private DataOutputStream saida;
    private boolean executando = true;
    private boolean recebendoPartes = false;
    private boolean enviandoPartes = false;
    private boolean gerandoArquivo = false;
    private ArrayList<SocketFilialListener> listener = new ArrayList<SocketFilialListener>();
    /**
     * Maps each chave of a split message to an array with one slot per part, where part n goes in
     * index n-1; the entry is removed once no slot is empty.
     */
    private HashMap<String, String[]> lidos = new HashMap<String, String[]>();

    /**
     * With a null socket no field is set and no reader thread starts, so isConnected reports
     * false.
     */
    public SocketFilial(Socket socket) {
        if (socket != null) {
            this.socket = socket;
            ipConectado = socket.getRemoteSocketAddress().toString();
            try {
                entradaBuffer = new BufferedInputStream(socket.getInputStream());
                entrada = new DataInputStream(entradaBuffer);
                saida = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e) {
                e.printStackTrace();
            }
            iniciar();
        }
    }

    private void iniciar() {
        Thread t = new Thread() {

            @Override
            public void run() {
                // The loop stops on interrupt, when fechar clears executando, or when
                // aguardarDados reports end of stream or a read error.
                while (!Thread.interrupted() && executando) {
                    if (!aguardarDados()) {
                        // Skips fechar when another thread, such as a failed write, has already
                        // closed the connection, so listeners are not told twice.
                        if (executando) {
                            fechar();
                        }
                        break;
                    }
                    lerMensagem();
                    try {
                        // Each pass reads at most one UTF frame, so a backlog of frames is drained
                        // at one per 500 ms.
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        t.start();
    }

    public String getIpConectado() {
        return ipConectado;
    }

    /**
     * Blocks until at least one byte arrives. mark(1) followed by reset puts that byte back, so
     * readUTF still sees the whole frame. A return of -1 (end of stream) or any exception gives
     * false.
     */
    private boolean aguardarDados() {
        try {
            entradaBuffer.mark(1);
            if (entradaBuffer.read() < 0) {
                return false;
            }
            entradaBuffer.reset();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void fechar() {
        try {
            // executando is cleared first so that the reader loop, escreverMensagem and
            // lerMensagem all stop. If any close step throws, the error is ignored and
            // socketFechado is not fired.
            executando = false;
            entrada.close();
            // Holding the saida lock keeps the close from cutting into a message that is being
            // written.
            synchronized (saida) {
                saida.close();
            }
            socket.close();
            fireSocketFechou();
        } catch (Exception e) {
        }
    }

    public void escreverMensagem(String msn) {
        if (!socket.isConnected()) {
            return;
        }
        if (!executando) {
            return;
        }
        try {
            synchronized (saida) {
                // writeUTF accepts at most 65535 encoded bytes per frame. Longer text is split,
                // and any write that throws reaches the catch below, which closes the connection.
                if (msn.length() > 30000) {
                    enviarPorPartes(msn, saida);
                } else {
                    saida.writeUTF(msn);
                    saida.flush();
                }
            }
        } catch (Exception e) {
            // A failed write closes the whole connection and fires socketFechado.
            e.printStackTrace();
            fechar();
        }
    }

    public void lerMensagem() {
        if (!socket.isConnected()) {
            return;
        }
        if (!executando) {
            return;
        }
        try {
            // aguardarDados has already buffered at least one byte, so this is normally true when
            // called from the reader loop.
            if (entrada.available() > 0) {
                String str = entrada.readUTF();
                String quebrado = "";
                // Only a message with non-empty arquivoquebrado content counts as a part; any
                // other message goes whole to mensagemLida.
                if (!Funcoes.textoVazio(quebrado = StringUtil.getValor(str, "arquivoquebrado"))) {
                    recebendoPartes = true;
                    String chave = StringUtil.getValor(quebrado, "chave");
                    int parte = -1, totalPartes = -1;
                    String tmp = StringUtil.getValor(quebrado, "parte");
                    if (Funcoes.isNumeric(tmp)) {
                        parte = Integer.parseInt(tmp);
                    }
                    tmp = StringUtil.getValor(quebrado, "totalpartes");
                    if (Funcoes.isNumeric(tmp)) {
                        totalPartes = Integer.parseInt(tmp);
                    }
                    // Part numbers are 1-based. For example, parte 3 with totalpartes 2 is
                    // rejected, and so is a non-numeric value, which stays -1. The exception is
                    // reported through erroAoLerMensagem.
                    if (totalPartes < 1 || parte < 1 || parte > totalPartes) {
                        throw new IOException("Parte inválida na mensagem recebida.");
                    }
                    String dados = StringUtil.getValor(quebrado, "dados");
                    // The first part seen for a chave creates the array. Later parts must give the
                    // same totalpartes.
                    String[] p = lidos.get(chave);
                    if (p != null) {
                        if (p.length != totalPartes) {
                            throw new IOException("Total de partes divergente na mensagem recebida.");
                        }
                        // A repeated part number overwrites the earlier data in its slot.
                        p[parte - 1] = dados;
                        // Completion is tested by filling, not by arrival order, so parts may come
                        // in any order. A part whose dados is empty leaves its slot counted as
                        // missing.
                        if (todasPreenchidas(p)) {
                            String s = arrayParaString(p);
                            lidos.remove(chave);
                            recebendoPartes = false;
                            // An exception thrown by a listener is caught below and reported as a
                            // read error.
                            fireMensagemLida(s);
                        }
                        return;
                    }
                    String[] a = new String[totalPartes];
                    a[parte - 1] = dados;
                    lidos.put(chave, a);
                    return;
                }
                fireMensagemLida(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
            fireErroAoLerMensagem(e.getMessage());
        }
    }

    private boolean todasPreenchidas(String[] a) {
        for (String s : a) {
            if (Funcoes.textoVazio(s)) {
                return false;
            }
        }
        return true;
    }

    private String arrayParaString(String[] a) {
        StringBuilder buf = new StringBuilder();
        for (String s : a) {
            buf.append(s);
        }
        return buf.toString();
    }

    private void enviarPorPartes(String msn, DataOutputStream out) throws Exception {
        // Ceiling division: 65000 characters gives 65000 % 30000 = 5000 > 0, so 2 + 1 = 3 parts,
        // while exactly 60000 characters gives 2 parts.
        int totalDePartes = msn.length() % 30000 > 0 ? (msn.length() / 30000) + 1 : msn.length() / 30000;
        msn.hashCode();
        enviandoPartes = true;
        for (int i = 0; i < totalDePartes; i++) {
            StringBuilder buf = new StringBuilder();
            buf.append("<arquivoquebrado>");
            // Every part of one message carries the same chave, which is the text's hashCode, so
            // the receiver can group the parts.
            buf.append("<chave>").append(msn.hashCode()).append("</chave>");
            buf.append("<parte>").append(i + 1).append("</parte>");
            buf.append("<totalpartes>").append(totalDePartes).append("</totalpartes>");
            // Every part but the last takes 30000 characters. The last takes the rest: for 65000
            // characters, part 3 carries indexes 60000 to 64999.
            buf.append("<dados>").append((totalDePartes - 1) == i ? msn.substring(30000 * i) : msn.substring(30000 * i, 30000 * (i + 1))).append("</dados>");
            buf.append("</arquivoquebrado>");
            // The caller holds the saida lock for the whole loop, so no other write can be
            // interleaved between the parts.
            saida.writeUTF(buf.toString());
            saida.flush();
        }
        enviandoPartes = false;
    }

    public boolean isConnected() {
        return ((socket != null) && (socket.isConnected()));
    }

    /**
     * Registering the same listener twice has no effect.
     */
    public void addSocketFilialListener(SocketFilialListener l) {
        if (!listener.contains(l)) {
            listener.add(l);
        }
    }

    public void removeSocketFilialListener(SocketFilialListener l) {
        if (listener.contains(l)) {
            listener.remove(l);
        }
    }

    private void fireSocketFechou() {
        // Listeners run on whichever thread called fechar.
        for (SocketFilialListener l : listener) {
            l.socketFechado(this);
        }
    }

    private void fireMensagemLida(String mensagem) throws Exception {
        for (SocketFilialListener l : listener) {
            l.mensagemLida(this, mensagem);
        }
    }

    private void fireErroAoLerMensagem(String mensagem) {
        for (SocketFilialListener l : listener) {
            // A null exception message is passed to listeners as an empty string.
            l.erroAoLerMensagem(this, mensagem == null ? "" : mensagem);
        }
    }

    /**
     * Set to true by any received part and back to false only when some split message completes.
     */
    public boolean isRecebendoPartes() {
        return recebendoPartes;
    }

    public boolean isEnviandoPartes() {
        return enviandoPartes;
    }

    /**
     * gerandoArquivo is only stored and returned in this class.
     */
    public void setGerandoArquivos(boolean b) {
        gerandoArquivo = b;
    }

    public boolean isGerandoArquivos() {
        return gerandoArquivo;
    }
}

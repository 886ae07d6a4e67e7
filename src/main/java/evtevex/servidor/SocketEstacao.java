/*
 * Wraps one socket connection to a station, holding its identity fields and a random key, and
 * exchanges Mensagem strings framed by writeUTF/readUTF. iniciar opens the streams and starts two
 * threads. One is a reader that, while lerEntrada is true, hands each valid string to the
 * registered SocketEstacaoListener objects. The other is a keep-alive that writes an empty string
 * every tempo milliseconds. All writes lock on saida so frames never interleave. Any failure
 * clears conectado, which ends both loops, and listeners hear of it through estacaoDesconectou.
 */
package evtevex.servidor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import javax.swing.event.EventListenerList;

public class SocketEstacao {

    private static final boolean DEBUG = false;
    private String ip;
    private String estacao;
    private String usuario;
    private String versaoEvtevex;
    private String versaoJava;
    private String descricaoEstacao;
    private String codigo;
    private String oid;
    private String filial;
    /**
     * Keep-alive interval in milliseconds.
     */
    private long tempo;
    private boolean conectado;
    /**
     * False by default; while false the reader thread only sleeps, leaving the stream to
     * lerMensagem.
     */
    private boolean lerEntrada;
    private Socket socket;
    private DataInputStream entrada;
    private DataOutputStream saida;
    /**
     * Random value drawn in iniciar; setChave can replace it.
     */
    private Long chave;
    private EventListenerList ouvintes;
    private boolean bloqueado;

    public SocketEstacao(String ipServidor, long tempoEspera) throws UnknownHostException, IOException {
        this.ouvintes = new EventListenerList();
        this.bloqueado = false;
        Socket socket = new Socket();
        // The wait also becomes the read timeout; a value beyond int range makes parseInt throw
        // NumberFormatException.
        socket.setSoTimeout(Integer.parseInt(tempoEspera + ""));
        socket.connect(new InetSocketAddress(ipServidor, Servidor.getPorta()));
        iniciar(socket, tempoEspera);
    }

    /**
     * Takes an already connected socket; unlike the public constructor, it sets no read timeout.
     */
    SocketEstacao(Socket socket, long tempoEspera) {
        this.ouvintes = new EventListenerList();
        this.bloqueado = false;
        iniciar(socket, tempoEspera);
    }

    public void addSocketEstacaoListener(SocketEstacaoListener ouvinte) {
        ouvintes.add(SocketEstacaoListener.class, ouvinte);
    }

    void removeSocketEstacaoListener(SocketEstacaoListener ouvinte) {
        ouvintes.remove(SocketEstacaoListener.class, ouvinte);
    }

    public void setLerEntrada(boolean ler) {
        lerEntrada = ler;
    }

    boolean conectado() {
        return conectado;
    }

    String enderecoIP() {
        return ip;
    }

    // Nome do usuário conectado ao socket.
    public String getUsuario() {
        return usuario;
    }

    /**
     * Gives the text "null" if no key was ever set.
     */
    String getChave() {
        return String.valueOf(chave);
    }

    /**
     * Text that is not a valid long is ignored and the previous key stays.
     */
    public void setChave(String chave) {
        try {
            this.chave = Long.parseLong(chave);
        } catch (Exception ignored) {
        }
    }

    public String getDescricaoEstacao() {
        return descricaoEstacao;
    }

    public void setDescricaoEstacao(String descricaoEstacao) {
        this.descricaoEstacao = descricaoEstacao;
    }

    // Define o nome do usuário para o estação.
    public void setUsuario(String usuario) {
        this.usuario = usuario == null ? "" : usuario;
    }

    /**
     * Null never matches; the comparison is case-sensitive.
     */
    boolean mesmoUsuario(String usuario) {
        return usuario == null ? false : this.usuario.equals(usuario);
    }

    // Retorna o nome do computador referente a estação.
    public String getEstacao() {
        return estacao;
    }

    // Define o nome do computador referente a estação.
    void setEstacao(String estacao) {
        this.estacao = estacao == null ? "" : estacao;
    }

    /**
     * Names made only of spaces count as undefined.
     */
    boolean estacaoDefinida() {
        return estacao.trim().length() > 0;
    }

    boolean usuarioDefinido() {
        return usuario.trim().length() > 0;
    }

    String getVersaoEvtevex() {
        return versaoEvtevex;
    }

    void setVersaoEvtevex(String versaoEvtevex) {
        this.versaoEvtevex = versaoEvtevex == null ? "" : versaoEvtevex;
    }

    String getVersaoJava() {
        return versaoJava;
    }

    void setVersaoJava(String versaoJava) {
        this.versaoJava = versaoJava == null ? "" : versaoJava;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    String getOID() {
        return oid;
    }

    void setOID(String oid) {
        this.oid = oid;
    }

    String getFilial() {
        return filial;
    }

    void setFilial(String filial) {
        this.filial = filial;
    }

    /**
     * Clears the flags first so both thread loops exit, then closes the streams, which makes a
     * readUTF blocked in the reader thread fail. Closing saida under its lock waits for any write
     * in progress. Errors, including null streams when iniciar never ran, are swallowed.
     */
    public void fechar() {
        try {
            lerEntrada = false;
            conectado = false;
            entrada.close();
            synchronized (saida) {
                saida.close();
            }
            socket.close();
        } catch (Exception e) {
        }
    }

    // Escreve a mensagem serializada como string UTF na saída de dados.
    public void escreverMensagem(Mensagem msn) {
        // Does nothing once disconnected, and write errors are dropped, so callers get no failure
        // signal.
        if (conectado) {
            try {
                synchronized (saida) {
                    saida.writeUTF(msn.toString());
                    saida.flush();
                }
            } catch (Exception e) {
            }
        }
    }

    // Lê strings UTF da entrada de dados até obter uma mensagem válida.
    public Mensagem lerMensagem() {
        if (conectado) {
            try {
                // Keep-alive frames are empty strings, which fail validarPadrao, so this loop
                // skips them. It shares entrada with the reader thread and should run only while
                // lerEntrada is false; otherwise the two readers would consume each other's
                // frames.
                String str = entrada.readUTF();
                while (!Mensagem.validarPadrao(str)) {
                    str = entrada.readUTF();
                }
                return Mensagem.parse(str);
            } catch (Exception e) {
            }
        }

        // An empty message, with blank id and action, stands for no connection or a read error.
        return new Mensagem(null);
    }

    private void iniciar(Socket socket, long tempoEspera) {
        if (socket != null) {
            try {
                this.socket = socket;
                this.ip = socket.getRemoteSocketAddress().toString();
                this.estacao = "";
                this.usuario = "";
                this.descricaoEstacao = "";

                tempo = tempoEspera;

                entrada = new DataInputStream(socket.getInputStream());
                saida = new DataOutputStream(socket.getOutputStream());
                // Set only after both streams exist, so the threads started below begin with
                // usable streams.
                conectado = true;

                SecureRandom r = new SecureRandom();
                chave = r.nextLong();

                // Thread que lê as mensagens recebidas e avisa os ouvintes.
                Thread thl = new Thread() {

                    @Override
                    public void run() {
                        boolean executar = true;
                        // Polls every 50 ms; when lerEntrada is false, each pass just sleeps.
                        while (!Thread.interrupted() && executar && conectado) {
                            try {
                                if (lerEntrada) {
                                    String str = entrada.readUTF();
                                    if (Mensagem.validarPadrao(str)) {
                                        fireLeuMensagem(str);
                                    }
                                }
                                Thread.sleep(50L);
                            } catch (Exception e) {
                                // End of stream and socket errors end this loop without notifying
                                // listeners. Anything else, including a SocketTimeoutException
                                // from the read timeout, marks the connection lost and notifies
                                // them.
                                if (!(e instanceof EOFException) && !(e instanceof SocketException)) {
                                    System.out.println(e.getMessage());
                                    e.printStackTrace();
                                    conectado = false;
                                    fireEstacaoDesconectou();
                                }
                                executar = false;
                            }
                        }
                    }
                };
                thl.start();

                // Thread que mantém a conexão ativa escrevendo strings vazias.
                Thread tho = new Thread() {

                    @Override
                    public void run() {
                        while (!Thread.interrupted() && conectado) {
                            try {
                                synchronized (saida) {
                                    // writeUTF of an empty string sends only its two-byte zero
                                    // length, so the peer sees traffic without a real message.
                                    saida.writeUTF("");
                                    saida.flush();
                                }
                                Thread.sleep(tempo);
                            } catch (Exception e) {
                                if (!(e instanceof SocketException)) {
                                    System.out.println(e.getMessage());
                                    e.printStackTrace();
                                }
                                // Any error, including an interrupt during the sleep, clears
                                // conectado, ending the loop, and notifies listeners. This also
                                // happens after fechar, because writing to the closed stream
                                // fails.
                                conectado = false;
                                fireEstacaoDesconectou();
                            }
                        }
                    }
                };
                tho.start();

            } catch (Exception e) {
                System.out.println(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the string again for each listener, so every listener gets its own Mensagem; runs on
     * the reader thread.
     */
    private void fireLeuMensagem(String str) {
        for (SocketEstacaoListener ouvinte : ouvintes.getListeners(SocketEstacaoListener.class)) {
            ouvinte.leuMensagem(this, Mensagem.parse(str));
        }
    }

    /**
     * Can be called from either background thread, so listeners may receive it more than once for
     * the same connection.
     */
    private void fireEstacaoDesconectou() {
        for (SocketEstacaoListener ouvinte : ouvintes.getListeners(SocketEstacaoListener.class)) {
            ouvinte.estacaoDesconectou(this);
        }
    }

    public void avisarBloqueio() {
        bloqueado = true;
    }

    public void avisarLiberacao() {
        bloqueado = false;
    }

    /**
     * True means not blocked: the inverse of bloqueado, true initially and after avisarLiberacao.
     */
    public boolean getSituacaoBloqueio() {
        return !bloqueado;
    }
}

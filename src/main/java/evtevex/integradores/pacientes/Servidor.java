/*
 * Runs a patient integration server: main checks the command-line options into static settings,
 * points the database URL at the chosen host and builds a Servidor. Its constructor starts one
 * thread accepting connections on port 4447, plus two worker threads (ProcessaEnvio and
 * ProcessaRecebimento). Each accepted connection becomes a SocketCliente that polls its input and
 * calls mensagemLida on this object, which either closes the socket or passes the text to one of
 * two patient handlers. Both handlers parse the patient and compare its computed hash with the one
 * it carries, then either acknowledge and queue it on a worker or ask the peer to resend.
 * tratarArgumentos must fill the static settings before the constructor runs, because the
 * constructor hands them and the log writer to the workers.
 */
package evtevex.integradores.pacientes;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Classe que faz a comunicacao via socket com o servidor de Pacientes
 */
public class Servidor implements Runnable, SocketClienteListener {

    /**
     * Fixed port the accept loop listens on; it cannot be changed from the command line.
     */
    public static final int PORTA = 4447;
    /**
     * Reply written back when a received patient's hash matches.
     */
    public static final String PACIENTE_RECEBIDO = "<pacienterecebido/>";
    /**
     * Reply asking the peer to send the patient again after a hash mismatch.
     */
    public static final String REENVIAR_PACIENTE = "<reenviarpaciente/>";
    /**
     * Database host, used only to build the JDBC URL in main; replaced by -ip.
     */
    private static String ipServidor = "127.0.0.1";
    private static String filialServidor = "1";
    /**
     * Address and port handed to the ProcessaEnvio thread through setServidor; both are required
     * options.
     */
    private static String ipSocket = "127.0.0.1";
    private static String codigoUsuario;
    private static int portaSocket = 4000;
    /**
     * Stays empty when -path is omitted.
     */
    private static String pathTemporario = "";
    /**
     * In the shown code it serves only as a lock in pacienteRecebido.
     */
    private ArrayList<DadosPaciente> pacientesRecebidos = new ArrayList<DadosPaciente>();
    private ProcessaEnvio threadEnvio;
    private ProcessaRecebimento threadRecebimento;
    /**
     * Stays null unless -log opened the file; mensagemLog does nothing with null, so logging is
     * off by default.
     */
    private static BufferedWriter bufferLog = null;
    /**
     * Milliseconds the accept loop sleeps between accepting a connection and registering this
     * object as its listener; set by -tempo.
     */
    private static int tempoSocket = 100;
    private static boolean debug = false;

    /**
     * Reads bufferLog and the static settings, so it must run after tratarArgumentos. The accept
     * thread starts before the workers get their address, path, branch and user, and the workers
     * start last.
     */
    public Servidor() {
        threadEnvio = new ProcessaEnvio(bufferLog);
        threadRecebimento = new ProcessaRecebimento(bufferLog);
        ParametrosGerais.carregaParametros();
        Thread s = new Thread(this);
        s.start();
        threadEnvio.setServidor(ipSocket, portaSocket);
        threadEnvio.setPathTemporario(pathTemporario);
        threadRecebimento.setFilial(filialServidor);
        threadRecebimento.setUsuario(codigoUsuario);
        threadEnvio.start();
        threadRecebimento.start();
    }

    public static void main(String[] args) {
        if (tratarArgumentos(args)) {
            Variaveis.caminhoBanco = "jdbc:postgresql://" + ipServidor + "/evtevex";
            new Servidor();
        } else {
            Servidor.mostraAjuda();
        }
    }

    /**
     * Options may come in any order, because each is found by scanning the whole array. A missing
     * -filial, -usuario, -socket or -porta returns false with no message. -ip and -path are
     * optional, but a bad value for either returns false with a message. Reaching the end means
     * every required option set retorno, so the result is then true.
     */
    private static boolean tratarArgumentos(String[] args) {
        boolean retorno = false;
        int pos = Servidor.achaArgumento("-ip", args);
        if (pos > -1) {
            // The bound check makes sure a value follows the flag; for args {"-ip"}, pos is 0 and
            // 1 <= 0 fails, so the error is printed.
            if ((pos + 1 <= args.length - 1) && (Funcoes.verificaIP(args[pos + 1]))) {
                Servidor.ipServidor = args[pos + 1];
                retorno = true;
            } else {
                System.out.println("Endereço IP incorreto");
                return false;
            }
        }

        pos = Servidor.achaArgumento("-filial", args);
        if (pos > -1) {
            if ((pos + 1 <= args.length - 1) && (!Funcoes.textoVazio(args[pos + 1])) && (Funcoes.isNumeric(args[pos + 1]))) {
                Servidor.filialServidor = args[pos + 1];
                retorno = true;
            } else {
                System.out.println("Codigo da filial incorreto");
                return false;
            }
        } else {
            return false;
        }

        pos = Servidor.achaArgumento("-usuario", args);
        if (pos > -1) {
            if ((pos + 1 <= args.length - 1) && (!Funcoes.textoVazio(args[pos + 1]))) {
                Servidor.codigoUsuario = args[pos + 1];
                retorno = true;
            } else {
                System.out.println("Codigo do usuario incorreto");
                return false;
            }
        } else {
            return false;
        }

        pos = Servidor.achaArgumento("-socket", args);
        if (pos > -1) {
            if ((pos + 1 <= args.length - 1) && (Funcoes.verificaIP(args[pos + 1]))) {
                Servidor.ipSocket = args[pos + 1];
                retorno = true;
            } else {
                System.out.println("Endereço do socket incorreto");
                return false;
            }
        } else {
            return false;
        }

        pos = Servidor.achaArgumento("-porta", args);
        if (pos > -1) {
            if ((pos + 1 <= args.length - 1) && (!Funcoes.textoVazio(args[pos + 1])) && (Funcoes.isNumeric(args[pos + 1]))) {
                Servidor.portaSocket = Integer.parseInt(args[pos + 1]);
                retorno = true;
            } else {
                System.out.println("Porta do socket incorreta");
                return false;
            }
        } else {
            return false;
        }

        pos = Servidor.achaArgumento("-path", args);
        if (pos > -1) {
            if ((pos + 1 <= args.length - 1) && (!Funcoes.textoVazio(args[pos + 1])) && (Funcoes.diretorioExiste(args[pos + 1]))) {
                Servidor.pathTemporario = args[pos + 1];
                retorno = true;
            } else {
                System.out.println("Diretorio temporario incorreto");
                return false;
            }
        }

        // Unlike the other options, a missing or non-numeric -tempo value is ignored silently and
        // the 100 ms default stays.
        pos = Servidor.achaArgumento("-tempo", args);
        if (pos > -1) {
            if ((pos + 1 <= args.length - 1) && (!Funcoes.textoVazio(args[pos + 1])) && (Funcoes.isNumeric(args[pos + 1]))) {
                Servidor.tempoSocket = Integer.parseInt(args[pos + 1]);
            }
        }

        pos = achaArgumento("-log", args);
        if (pos > -1) {
            try {
                // FileWriter without an append flag truncates the file, so each start replaces the
                // previous log; if opening or the first write fails, bufferLog is reset to null
                // and logging stays off.
                Servidor.bufferLog = new BufferedWriter(new FileWriter("/var/log/ServidorPacienteEvtevex.log"));
                bufferLog.write("Servidor de pacientes iniciado em " + Funcoes.formataData(new Date()) + " as " + Funcoes.formataHora(new Date(), true) + "\n");
                bufferLog.flush();
            } catch (IOException e) {
                bufferLog = null;
            }
        }

        if (achaArgumento("-verao", args) > -1) {
            Funcoes.configurarHorarioVerao(true);
        }

        pos = achaArgumento("-debug", args);
        debug = (pos > -1);
        return retorno;
    }

    @Override
    public void run() {
        if (debug) {
            mensagemLog(bufferLog, "Tempo de espera definido em " + Servidor.tempoSocket);
        }
        try {
            ServerSocket server = new ServerSocket(Servidor.PORTA);

            mensagemLog(Servidor.bufferLog, "Ouvindo novas conexoes");
            while (!Thread.interrupted()) {
                try {
                    // The SocketCliente constructor already starts its reader thread, so anything
                    // it reads before addSocketClienteListener below reaches no listener; the
                    // -tempo pause falls inside that gap.
                    SocketCliente socket = new SocketCliente(server.accept());
                    if (debug) {
                        mensagemLog(bufferLog, "Aguardando tempo de espera");
                    }
                    Thread.sleep(Servidor.tempoSocket);

                    socket.addSocketClienteListener(this);
                    mensagemLog(Servidor.bufferLog, "Conectado ao ip: " + socket.getIpConectado());
                    if (debug) {
                        if (!socket.isListenerAdded()) {
                            mensagemLog(bufferLog, "Listener nao adicionado no ip " + socket.getIpConectado());
                        }
                    }
                } catch (SocketException s) {
                    // Socket errors are logged and the loop waits 10 seconds before accepting
                    // again instead of retrying at once.
                    mensagemLog(Servidor.bufferLog, s.getMessage());
                    try {
                        Thread.sleep(10000);
                    } catch (Exception ee) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An interrupt during this sleep throws InterruptedException, which escapes the
                // inner try and lands in the outer catch.
                Thread.sleep(500);
            }
        } catch (Exception e) {
            // Reached when binding the port fails or the loop is interrupted while sleeping;
            // System.exit ends the whole JVM with status 0, worker threads included.
            e.printStackTrace();
            System.exit(0);
        }
    }

    /**
     * Returns the index of the first element equal to the flag, ignoring case, or -1; callers read
     * the option's value at index + 1.
     */
    private static int achaArgumento(String argumento, String[] args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase(argumento)) {
                return i;
            }
        }
        return -1;
    }

    private static void mostraAjuda() {
        System.out.println("Servidor de integracao de pacientes entre Evtevex e D-Max");
        System.out.println("Opcoes:");
        System.out.println("\t-ip numero_ip\n\t  Especifica o numero de IP do banco de dados do Evtevex");
        System.out.println("\t  em que o servidor sera conectado.\n");
        System.out.println("\t  Se essa opcao for omitida, o servidor ira utilizar o");
        System.out.println("\t  numero de IP 127.0.0.1 por default.\n");
        System.out.println("\t-filial numero_da_filial\n\t  Especifica o codigo da filial que vai receber os pacientes.\n");
        System.out.println("\t  Opcao requerida.\n");
        System.out.println("\t-usuario login\n\t  Especifica o login do usuario quer sera responsavel pelo cadastro dos pacientes.\n");
        System.out.println("\t  Opcao requerida.\n");
        System.out.println("\t-socket numero_ip\n\t  Especifica o numero de IP do servidor de comunicacao do D-Max");
        System.out.println("\t  onde sera gravado os novos pacientes que foram adicionados no Evtevex.\n");
        System.out.println("\t  Opcao requerida.\n");
        System.out.println("\t-porta numero_porta\n\t  Especifica a porta do servidor de comunicacao do D-Max");
        System.out.println("\t  onde sera gravado os novos pacientes que foram adicionados no Evtevex.\n");
        System.out.println("\t  Opcao requerida.\n");
        System.out.println("\t-path caminho_arquivos_temporarios\n\t  Especifica um diretorio para a gravacao de arquivos temporarios");
        System.out.println("\t  para pacientes que nao podem ser enviados para o D-Max.\n");
        System.out.println("\t-log\n\t  Especifica que o sistema vai criar um log das operacoes realizadas,");
        System.out.println("\t  sendo o arquivo gravado em /var/log/ServidorPacienteEvtevex.log ");
        System.out.println("\t-verao\n\tInforma ao servidor que o TimeZone padrao sera alterado para contemplar o horario de verao");
        System.out.println("\t-tempo\n\t  Especifica o tempo, em milisegundos, para que o servidor aguarde entre uma conexao de socket ");
        System.out.println("\t  e a adicao dos ouvintes de evento, por padrao o valor e 100 milisegundos ");
        System.out.println("\t-debug\n\t  Especifica ao servidor que ele devera gerar algumas mensagens adicionais no log ");
    }

    /**
     * Writes one line as "dd/MM/yyyy HH:mm >> message" and flushes at once, so the file stays
     * current even if the process exits suddenly. A null writer makes the call a no-op, and write
     * errors are printed and swallowed.
     */
    public static void mensagemLog(BufferedWriter bufferLog, String mensagem) {
        if (bufferLog != null) {
            try {
                bufferLog.write(Funcoes.formataData("dd/MM/yyyy HH:mm", new Date()));
                bufferLog.write(" >> ");
                bufferLog.write(mensagem);
                bufferLog.write("\n");
                bufferLog.flush();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Called on each SocketCliente's reader thread, so several connections can be handled at once,
     * each on its own thread.
     */
    @Override
    public void mensagemLida(SocketCliente socket, String mensagem) {
        if (debug) {
            mensagemLog(bufferLog, "Mensagem recebida no ip: " + socket.getIpConectado() + "(" + mensagem + ")");
        }
        trataMensagem(socket, mensagem);
    }

    private void trataMensagem(SocketCliente socket, String mensagem) {
        if (debug) {
            mensagemLog(bufferLog, "Mensagem tratada no ip: " + socket.getIpConectado() + "(" + mensagem + ")");
        }
        // Empty text is ignored and "<fechar/>" must match exactly. Otherwise the "pacientejalis"
        // value is tested before "paciente", and a message with neither is dropped without a
        // reply.
        if (Funcoes.textoVazio(mensagem)) {
            return;
        } else if (mensagem.equals("<fechar/>")) {
            socket.fechar();
        } else if (!Funcoes.textoVazio(StringUtil.getValor(mensagem, "pacientejalis"))) {
            this.pacienteRecebidoEvtevex(socket, mensagem);
        } else if (!Funcoes.textoVazio(StringUtil.getValor(mensagem, "paciente"))) {
            this.pacienteRecebido(socket, mensagem);
        }
    }

    /**
     * HTML entities are converted to accented characters before parsing; a text that does not
     * parse (null patient) gets no reply at all.
     */
    private void pacienteRecebidoEvtevex(SocketCliente socket, String xml) {
        if (debug) {
            mensagemLog(bufferLog, "Paciente recebido pelo evtevex: " + (xml == null ? "null" : xml));
            mensagemLog(bufferLog, "Paciente recebido e convertido pelo Evtevex: " + (xml == null ? "null" : StringUtil.converteHtmlParaAcentos(xml)));
        }
        DadosPaciente paciente = DadosPaciente.getPaciente(evtevex.util.StringUtil.converteHtmlParaAcentos(xml));
        if (paciente != null) {
            String hashCalculado = paciente.calcularHash();
            String hashRecebido = paciente.getHash();
            if (debug) {
                mensagemLog(bufferLog, xml + "\n"
                        + paciente.getXML() + "\n"
                        + "Recebido:" + paciente.getCodigo() + "\n"
                        + "C:" + hashCalculado + "\n"
                        + "R:" + hashRecebido);
            }

            // Hashes are compared ignoring case. On a match, the acknowledgement goes out before
            // the patient is queued on the ProcessaEnvio thread under that object's lock. A
            // mismatch always asks for a resend, with no limit on this path.
            if (hashCalculado.equalsIgnoreCase(hashRecebido)) {
                socket.escreverMensagem(Servidor.PACIENTE_RECEBIDO);
                synchronized (threadEnvio) {
                    threadEnvio.adicionaPaciente(paciente);
                }
            } else {
                mensagemLog(bufferLog, "Paciente recebido (Evtevex) com hash incorreto: " + paciente.getCodigo() + "-" + paciente.getNome());
                socket.escreverMensagem(Servidor.REENVIAR_PACIENTE);
            }
        }
    }

    /**
     * Same parsing and hash check as pacienteRecebidoEvtevex, but a valid patient is queued on the
     * ProcessaRecebimento thread, and repeated mismatches close the connection.
     */
    private void pacienteRecebido(SocketCliente socket, String xml) {
        DadosPaciente paciente = DadosPaciente.getPaciente(StringUtil.converteHtmlParaAcentos(xml));
        if (paciente != null) {
            String hashCalculado = paciente.calcularHash();
            String hashRecebido = paciente.getHash();
            if (debug) {
                mensagemLog(bufferLog, xml + "\n"
                        + StringUtil.converteHtmlParaAcentos(xml) + "\n"
                        + paciente.getXML() + "\n"
                        + "Recebido:" + paciente.getCodigo() + "\n"
                        + "C:" + hashCalculado + "\n"
                        + "R:" + hashRecebido);
            }
            if (hashCalculado.equalsIgnoreCase(hashRecebido)) {
                // Both locks are held while queueing and acknowledging; since
                // pacienteRecebidoEvtevex also locks threadEnvio, the two paths never run their
                // queueing steps at the same time.
                synchronized (pacientesRecebidos) {
                    synchronized (threadEnvio) {
                        threadRecebimento.adicionaPaciente(paciente);
                        socket.escreverMensagem(Servidor.PACIENTE_RECEBIDO);
                    }
                }
            } else {
                mensagemLog(Servidor.bufferLog, "Paciente recebido com hash incorreto: " + paciente.getCodigo() + "-" + paciente.getNome());
                // incrementaQtdeReenvio returns the count before incrementing, so mismatches one
                // to six (values 0 to 5) get a resend request and the seventh closes the socket.
                // The counter belongs to the connection and is not reset after a good patient.
                if (socket.incrementaQtdeReenvio() <= 5) {
                    socket.escreverMensagem(Servidor.REENVIAR_PACIENTE);
                } else {
                    socket.fechar();
                    mensagemLog(Servidor.bufferLog, "Tentativa numero 5 de pedido de reenvio de paciente (Integrador <- Evtevex)");
                }
            }
        }
    }
}

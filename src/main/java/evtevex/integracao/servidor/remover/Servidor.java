/*
 * Runs a TCP server that exchanges offline integration files with branch clients, each wrapped in
 * a SocketFilial. main parses the command line into static settings (database host, file folder,
 * log limit, log file, user for error messages), points the shared connection settings at them,
 * and builds a Servidor, whose constructor starts a daily-cleanup timer, loads the general
 * parameters and starts the accept thread. Each accepted socket reports back to this object, and
 * trataMensagem sends each message to one handler: store an incoming file, generate and send files
 * to a branch, import received files in sequence, or rename a file the client confirmed. The
 * static settings are written during argument parsing and read by every handler, while the
 * conectados list is changed by both the accept thread and the close callback.
 */
package evtevex.integracao.servidor.remover;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.integracao.servidor.GZipException;
import evtevex.laboratorio.exportacao.integracao.DadosIntegracaoFilial;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.sql.SalvaDados;
import evtevex.util.tabela.Registro;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Timer;

public class Servidor implements Runnable, SocketFilialListener {

    /**
     * Same number the accept loop in run binds its ServerSocket to.
     */
    public static final int PORTA = 4446;
    protected static String ipServidor = "127.0.0.1";
    /**
     * Folder for received and generated files; -path makes sure it ends with "/", and the default
     * already does, so file names are appended to it directly.
     */
    protected static String caminhoArquivos = "./";
    /**
     * Upper bound on log rows packed into one generated file, passed to getLogParaEnviar; set by
     * -maxLogs.
     */
    protected static int maximoLogs = 300;
    /**
     * User code that receives error messages; while it is null or empty, enviarMensagemUsuario
     * does nothing.
     */
    private static String usuarioMensagens = null;
    /**
     * Day of the month last handled by the timer; starting at -1 makes the first tick always
     * differ from any real day (1 to 31), so cleanup runs once at startup.
     */
    static int diaAtual = -1; //Dia atual para atualizar a estrutura de logs	
    /**
     * Log file writer opened by -log; while it is null, mensagemLog writes nothing.
     */
    private static BufferedWriter bufferLog = null;
    /**
     * Name of the last file whose import threw, reported by erroAoLerMensagem; stays "" until an
     * import fails.
     */
    private String arquivoComErro = "";

    /**
     * Subfolder of caminhoArquivos that imported files are moved into; tratarArgumentos creates it
     * if it does not exist.
     */
    public static final String IMPORTADOS = "importados";
    /**
     * Open client sockets: run adds each accepted one and socketFechado removes it when it closes.
     */
    ArrayList<SocketFilial> conectados = new ArrayList<>();
    /**
     * Accept thread; run keeps looping while this field is non-null.
     */
    Thread thread = null;
    /**
     * Fires every 3000 ms, but the day comparison lets the cleanup run only when the day changes,
     * e.g. at the first tick after midnight when "dd" turns from 14 to 15.
     */
    Timer timer = new Timer(3 * 1000, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // "dd" gives two digits, e.g. "07", which parses to 7 and is compared with the stored
            // day.
            int novoDia = Integer.parseInt(Funcoes.formataData("dd", new java.util.Date()));
            if (novoDia != diaAtual) {
                diaAtual = novoDia;
                // Old logs are removed and committed with arquivaSQL; any failure rolls back with
                // anulaSQL and ignores a rollback error. diaAtual is set before the attempt, so a
                // failed cleanup is not tried again until the day changes.
                Statement st = Conexao.getStatement();
                try {
                    IntegracaoUtil.removeLogsAntigos(st);
                    Conexao.arquivaSQL();
                } catch (Exception ex) {
                    try {
                        Conexao.anulaSQL();
                    } catch (SQLException ex1) {
                    }
                    ex.printStackTrace();
                }
            }
        }
    });

    /**
     * Creating the object starts everything: the timer first, then the general parameters are
     * loaded, then the accept thread, which runs run() on this same object.
     */
    public Servidor() {
        //Efetuando controles na estrutura de integração, isso será apenas 1 vez por dia
        timer.start();

        //Carregar informações da integração
        ParametrosGerais.carregaParametros();

        thread = new Thread(this);
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
    }

    /**
     * Starts the server only when tratarArgumentos accepts the arguments; otherwise the process
     * ends after printing a message or the help.
     */
    public static void main(String args[]) {

        //Chamar o método que vai tratar os argumentos passados por parâmetros
        if (tratarArgumentos(args)) {

            //Mountar o caminho do banco e utilizar a porta padrão do postgresql
            Variaveis.caminhoBanco = "jdbc:postgresql://" + ipServidor + "/evtevex";
            //Apontar o caminho dos arquivos da integração
            Variaveis.estacaoPathIntegracao = caminhoArquivos;

            // The connection URL and integration path are set just above because the constructor
            // and the accept thread use them right away.
            new Servidor();

            try {
                //Fora do linux, manter o processo principal ativo
                if (!Funcoes.isLinux()) {
                    // Outside Linux the main thread sleeps in 100 ms steps until interrupted; on
                    // Linux main returns, and the accept thread, which is not a daemon thread,
                    // keeps the JVM running.
                    while (!Thread.interrupted()) {
                        Thread.sleep(100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        try {
            // If binding the port fails, control goes to the outer catch, which stops the timer
            // and exits the process.
            ServerSocket server = new ServerSocket(4446);
            mensagemLog("Ouvindo novas conexoes");
            mensagemLog("Gravando arquivo em " + caminhoArquivos);
            // The loop ends only by interrupt or by the field being cleared; interrupt is checked
            // once per pass, after accept returns.
            while (thread != null) {
                if (Thread.interrupted()) {
                    return;
                }
                try {
                    // accept blocks until a client connects, then the raw socket is wrapped so its
                    // messages reach this class through the listener callbacks.
                    SocketFilial socket = new SocketFilial(server.accept());

                    //Adicionando o socket à lista de conectados
                    mensagemLog("Conectado ao ip: " + socket.getIpConectado());
                    // Registering this object sends the socket's messages to mensagemLida, its
                    // closing to socketFechado and its read errors to erroAoLerMensagem.
                    socket.addSocketFilialListener(this);
                    conectados.add(socket);
                } catch (Exception e) {
                    // An accept or wrapping failure is only logged, and the loop goes on waiting
                    // for the next client.
                    mensagemLog(e.getMessage());
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (timer != null && timer.isRunning()) {
                timer.stop();
            }
            // System.exit does not return, so on this path the finally block below does not run;
            // it closes the shared connection only when run returns after an interrupt.
            System.exit(0);
        } finally {
            if (Conexao.getConnected()) {
                Conexao.shutdown();
            }
        }
    }

    /**
     * Reads the options into the static fields and returns whether the server may start. Each of
     * -ip, -maxLogs, -path and -usuario sets the result from its own check, so with none of them
     * present the result stays false and help is shown; -log and -verao alone never make it true.
     */
    private static boolean tratarArgumentos(String[] args) {
        boolean retorno = false;

        //Verificar se o usuário pediu pela ajuda do sistema
        if (Funcoes.procuraArg(args, "--socorro") >= 0) {
            //Chamar o método que vai mostrar todos os 'parâmetros' disponíveis
            mostraAjuda();
            return false;
        }

        String[] argumentos = args;

        //Parâmetros passados em uma única variável são separados aqui
        if (args.length == 1 && (args[0].split("-").length > 1)) {
            argumentos = args[0].split(" ");
        }

        //Capturar o IP do servidor que foi passado
        int pos = achaArgumento("-ip", argumentos);
        if (pos > -1) {
            if ((pos + 1 <= (argumentos.length - 1)) && Funcoes.verificaIP(argumentos[pos + 1])) {
                ipServidor = argumentos[pos + 1];
                retorno = true;
            } else {
                System.out.println("Endereço IP incorreto");
                retorno = false;
            }
        }

        //Capturar a quantidade máxima de logs para ser enviado por vez (default = 300)
        pos = achaArgumento("-maxLogs", argumentos);
        // Funcoes.isNumeric must accept the value before Integer.parseInt is applied to it.
        if (pos > -1) {
            if ((pos + 1 <= (argumentos.length - 1)) && Funcoes.isNumeric(argumentos[pos + 1])) {
                maximoLogs = Integer.parseInt(argumentos[pos + 1]);
                retorno = true;
            } else {
                System.out.println("Quantidade maxima de logs incorreta");
                retorno = false;
            }
        }

        //Capturar a pasta onde os arquivos recebidos serão gravados
        pos = achaArgumento("-path", argumentos);
        // The folder must be non-empty and already exist; a trailing "/" is added, so "/dados"
        // becomes "/dados/".
        if (pos > -1) {
            if ((pos + 1 <= (argumentos.length - 1)) && (!Funcoes.textoVazio(argumentos[pos + 1])
                    && Funcoes.diretorioExiste(argumentos[pos + 1]))) {
                caminhoArquivos = argumentos[pos + 1];
                //Regra para concatenar a última barra para finalizar o nome do diretório
                if (!caminhoArquivos.endsWith("/")) {
                    caminhoArquivos += "/";
                }
                retorno = true;
            } else {
                System.out.println("Caminho (path) dos arquivos recebidos incorreto");
                retorno = false;
            }
        }

        //Verificar se é para fazer log das operações do servidor
        pos = achaArgumento("-log", argumentos);
        // The log goes to a fixed path; FileWriter without the append flag truncates any earlier
        // log at each start. If the file cannot be opened, logging stays off and startup goes on.
        if (pos > -1) {
            try {
                bufferLog = new BufferedWriter(new FileWriter("/var/log/ServidorIntegracaoEvtevex.log"));
                bufferLog.write("Servidor iniciado em " + Funcoes.formataData(new java.util.Date())
                        + " as " + Funcoes.formataHora(new java.util.Date(), true) + "\n");
                bufferLog.flush();
            } catch (IOException npe) {
                bufferLog = null;
            }

        }

        //Capturar o código do usuário para poder enviar os erros por mensagens
        pos = achaArgumento("-usuario", argumentos);
        if (pos > -1) {
            if ((pos + 1 <= (argumentos.length - 1)) && !Funcoes.textoVazio(argumentos[pos + 1])) {
                usuarioMensagens = argumentos[pos + 1];
                retorno = true;
            } else {
                System.out.println("Usuario informado incorreto");
                retorno = false;
            }
        }

        //Ajustar o TimeZone caso esteja em horário de verão
        if (Funcoes.procuraArg(args, "-verao") >= 0) {
            Funcoes.configurarHorarioVerao(true);
        }

        //Fazer a verificação para saber se a pasta de arquivos importados existe
        if (!Funcoes.diretorioExiste(caminhoArquivos + IMPORTADOS)) {
            File f = new File(caminhoArquivos + IMPORTADOS);
            if (!f.mkdir()) {
                System.out.println("Erro ao criar o diretorio de arquivos importados");
                retorno = false;
            }
        }

        if (!retorno) {
            mostraAjuda();
        }
        return retorno;
    }

    /**
     * Writes one line per stack frame in the form "line -> file" to the shared log.
     */
    private void mensagemLog(StackTraceElement[] stack) {
        StringBuilder buf = new StringBuilder();
        for (StackTraceElement s : stack) {
            buf.append(s.getLineNumber() + " -> " + s.getFileName()).append("\n");
        }
        mensagemLog(bufferLog, buf.toString());
    }

    /**
     * Instance shortcut that writes through the static log writer.
     */
    public void mensagemLog(String mensagem) {
        mensagemLog(bufferLog, mensagem);
    }

    //Só grava o texto caso exista o arquivo de log, colocando a data no início do texto
    public static void mensagemLog(BufferedWriter bufferLog, String mensagem) {
        if (bufferLog != null) {
            try {
                bufferLog.write(Funcoes.formataData("dd/MM/yyyy HH:mm", new java.util.Date()));
                bufferLog.write(" >> ");
                bufferLog.write(mensagem);
                bufferLog.write("\n");
                bufferLog.flush();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private static void mostraAjuda() {
        System.out.println("Servidor de arquivos de integracao para o Evtevex");
        System.out.println("Opcoes:");
        System.out.println("\t-ip numero_ip\n\t  Especifica o numero de IP do banco de dados do Evtevex");
        System.out.println("\t  em que o servidor sera conectado.\n");
        System.out.println("\t  Se essa opcao for omitida, o servidor ira utilizar o");
        System.out.println("\t  numero de IP 127.0.0.1 por default.\n");

        System.out.println("\t-path caminho_arquivos\n\t  Especifica o caminho onde os arquivos recebidos");
        System.out.println("\t  serao gravados para uma posterior importacao.\n");

        System.out.println("\t  Se essa opcao for omitida, o servidor ira utilizar o");
        System.out.println("\t  caminho \"./\" por default.\n");

        System.out.println("\t-verao\n\t" + "Informa ao servidor que o TimeZone padrao sera alterado para contemplar o horario de verao");

        System.out.println("\t-log\n\t  Especifica que o sistema vai criar um log das operacoes realizadas,");
        System.out.println("\t  sendo o arquivo gravado em /var/log/ServidorIntegracaoEvtevex.log ");

        System.out.println("\t-maxLogs quantidade\n\t  Especifica a quantidade maxima de logs para serem enviados");

        System.out.println("\t-usuario codigoUsuario\n\t  Especifica o usuario que vai receber mensagens de erro do servidor de integracao");
    }

    /**
     * Returns the index of the first token equal to the option ignoring case (so "-IP" matches
     * "-ip"), or -1 when it is absent.
     */
    private static int achaArgumento(String argumento, String[] args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase(argumento)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Removes the socket from the list only if it is there, so a second close report for the same
     * socket changes nothing.
     */
    @Override
    public void socketFechado(SocketFilial socket) {
        //Verificar se na lista de conectados contém este socket
        if (conectados.contains(socket)) {
            mensagemLog("Cliente no ip " + socket.getIpConectado() + " desconectou");
            conectados.remove(socket);
        }
    }

    @Override
    public void mensagemLida(SocketFilial socket, String mensagem) {
        trataMensagem(socket, mensagem);
    }

    /**
     * Closing is allowed only when no file parts are being sent or received on this socket;
     * otherwise the client gets "<aguardar/>" and the socket stays open.
     */
    private void verificaSePodeFechar(SocketFilial socket) {
        //Só permite fechar se o socket não estiver enviando nem recebendo partes de arquivos
        //Caso contrário, pede para o cliente aguardar
        mensagemLog("Verificando fechamento do socket conectado em " + socket.getIpConectado());
        if (!socket.isEnviandoPartes() && !socket.isRecebendoPartes()) {
            socket.escreverMensagem("<podefechar/>");
            socket.fechar();
        } else {
            socket.escreverMensagem("<aguardar/>");
        }
    }

    /**
     * The checks run in a fixed order and the first one that matches wins: the exact text
     * "<fechar/>", then the first tag whose content is not empty. That content is stored in xml
     * inside the condition and is what the handler receives.
     */
    private void trataMensagem(SocketFilial socket, String mensagem) {
        String xml = "";
        if (mensagem.equals("<fechar/>")) {
            verificaSePodeFechar(socket);
        } else if (!Funcoes.textoVazio(xml = StringUtil.getValor(mensagem, "enviandoarquivo"))) {
            //Receber os dados de um novo arquivo de integração offline
            arquivoRecebido(socket, xml);
        } else if (!Funcoes.textoVazio(xml = StringUtil.getValor(mensagem, "pedirarquivos"))) {
            pedindoArquivos(socket, xml);
        } else if (!Funcoes.textoVazio(xml = StringUtil.getValor(mensagem, "exportacaofinalizada"))) {
            //Integrar os arquivos recebidos da filial
            integraArquivosRecebidos(StringUtil.getValor(xml, "filial"));
        } else if (!Funcoes.textoVazio(xml = StringUtil.getValor(mensagem, "arquivorecebido"))) {
            //Colocar o novo nome ao arquivo criado "...i" (importar)
            clienteRecebeu(xml);
        } else {
            // A message that matches none of the tags is only logged, and no reply is sent.
            mensagemLog("Recebimento incorreto: " + mensagem);
        }
    }

    /**
     * Stores an error message in the usuariomensagem table, with the configured user as both
     * sender and recipient, using the temporary connection, and commits. A failure is rolled back
     * and logged with a short stack trace. The statement is closed and the temporary connection
     * shut down on every call that gets past the early return.
     */
    private void enviarMensagemUsuario(String mensagem) {
        if (Funcoes.textoVazio(mensagem) || Funcoes.textoVazio(usuarioMensagens)) {
            return;
        }
        Statement st = ConexaoTemporaria.getStatement();
        try {
            SalvaDados salvar = new SalvaDados("usuariomensagem", SalvaDados.INSERT);
            salvar.adicionaCampo("usr_codorigem", 0, false, false, usuarioMensagens);
            salvar.adicionaCampo("usr_coddestino", 0, false, false, usuarioMensagens);
            salvar.adicionaCampo("ume_assunto", 0, false, false, "Erro de integração");
            salvar.adicionaCampo("ume_mensagem", 0, false, false, mensagem);
            salvar.adicionaCampo("ume_confirmarleitura", 4, false, false, false);
            String comando = salvar.getComando();

            ConexaoTemporaria.execute(st, comando);
            ConexaoTemporaria.arquivaSQL();
        } catch (Exception e) {
            try {
                ConexaoTemporaria.anulaSQL();
            } catch (Exception ex) {
            }

            // Builds one "Class.method (line)" entry per frame for the log.
            StringBuilder b = new StringBuilder();
            for (StackTraceElement o : e.getStackTrace()) {
                b.append(o.getClassName()).append(".").append(o.getMethodName()).append(" (").append(o.getLineNumber()).append(")\n");
            }
            if (b.length() > 2) {
                b.delete(b.length() - 2, b.length() - 1);
            }
            mensagemLog("Erro ao enviar mensagem de erro ao usuario " + usuarioMensagens + " (" + e.getMessage() + ")\n" + b.toString());
        } finally {
            ConexaoTemporaria.fecharStatement(st);
            ConexaoTemporaria.shutdown();
        }
    }

    /**
     * Accepts a name only if it resolves strictly inside the file folder. For example "a.thw"
     * passes, "../x" and "" (the folder itself) fail, and a name that cannot be resolved fails
     * too. Path.startsWith compares whole path elements, so a sibling such as "/dados2" does not
     * count as inside "/dados".
     */
    private static boolean arquivoDentroDaPasta(String nomeArquivo) {
        if (nomeArquivo == null) {
            return false;
        }
        try {
            File base = new File(caminhoArquivos).getCanonicalFile();
            File alvo = new File(caminhoArquivos + nomeArquivo).getCanonicalFile();
            return !alvo.equals(base) && alvo.toPath().startsWith(base.toPath());
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Stores a file sent by a branch under its own name, tells the client the name it will have,
     * and then renames it so that a final "w" becomes "i", e.g. "...thw" to "...thi". Invalid
     * names are logged and get no reply, and any exception sends an error message to the
     * configured user.
     */
    private void arquivoRecebido(SocketFilial socket, String xml) {
        String nomeArquivo = StringUtil.getValor(xml, "nomearquivo");
        mensagemLog("Recebendo arquivo: " + nomeArquivo);
        String corpo = StringUtil.getValor(xml, "dadosarquivo");
        try {
            String novoArquivo = nomeArquivo;
            //Renomear o arquivo para indicar que este já pode ser importado nessa filial
            if (novoArquivo != null && novoArquivo.endsWith("w")) {
                novoArquivo = nomeArquivo.substring(0, nomeArquivo.length() - 1) + "i";
            }
            // Both the received name and the renamed name must stay inside the folder before
            // anything is written.
            if (!arquivoDentroDaPasta(nomeArquivo) || !arquivoDentroDaPasta(novoArquivo)) {
                mensagemLog("Nome de arquivo recebido invalido: " + nomeArquivo);
                return;
            }
            // The confirmation is sent only if the file was written, and it goes out before the
            // rename.
            if (StringUtil.escreverArquivoTexto(caminhoArquivos + nomeArquivo, corpo)) {
                StringBuilder buf = new StringBuilder("<arquivorecebido>");
                buf.append("<origem>").append(nomeArquivo).append("</origem>");
                buf.append("<destino>").append(novoArquivo).append("</destino>");
                buf.append("</arquivorecebido>");
                socket.escreverMensagem(buf.toString());
                if (Funcoes.arquivoExiste(caminhoArquivos + nomeArquivo)) {
                    File o = new File(caminhoArquivos + nomeArquivo);
                    File d = new File(caminhoArquivos + novoArquivo);
                    o.renameTo(d);
                    mensagemLog("Arquivo " + nomeArquivo + " renomeado para " + novoArquivo);
                }
            }
        } catch (Exception e) {
            enviarMensagemUsuario("Falha ao gravar o arquivo recebido " + nomeArquivo);
        }
    }

    /**
     * Answers a branch's request for files. It first acknowledges the request and sets the
     * socket's generating flag. It then gathers files already made but not yet sent, packs up to
     * maximoLogs new log rows into a new file, records the new sequence and marks those rows as
     * exported in one transaction, and finally sends every gathered file.
     */
    private void pedindoArquivos(SocketFilial socket, String xml) {
        String filial = StringUtil.getValor(xml, "codigofilial");
        Statement st = Conexao.getStatement();
        String tipoIntegracao = ParametrosGerais.getTipoIntegracao();
        if (socket != null) {
            //Enviar uma mensagem dizendo que foi recebido o pedido de arquivo(s)
            socket.escreverMensagem("<arquivopedido><processandoarquivo/></arquivopedido>");
            // A request that comes while the same socket is still generating is dropped. This
            // return is outside the try block, so the flag stays set for the earlier request,
            // which clears it in its own finally.
            if (socket.isGerandoArquivos()) {
                mensagemLog("Ignorando pedido da filial " + filial + " pois ja esta gerando um arquivo anterior");
                Conexao.fecharStatement(st);
                return;
            } else {
                socket.setGerandoArquivos(true);
            }
        }
        mensagemLog("Filial " + filial + " pedindo arquivos");
        //Pesquisar se alguns arquivos já gerados, ainda não foram enviados
        //a esta filial, caso estes existam, basta usar os mesmos arquivos
        ArrayList<String> arquivosParaEnviar = new ArrayList<String>();
        // Fills arquivosParaEnviar with file names already generated for this branch but not yet
        // received by it.
        IntegracaoUtil.pesquisaArquivosNaoEnviadosAutomatico(tipoIntegracao, filial, caminhoArquivos, arquivosParaEnviar);
        mensagemLog(arquivosParaEnviar.size() + " selecionados para enviar novamente");

        try {
            mensagemLog("Buscando dados da filial " + filial);
            DadosIntegracaoFilial dados = IntegracaoUtil.buscaDadosFilial(st, filial);

            mensagemLog("Buscando logs para enviar para a filial " + filial + " (maximo " + maximoLogs + " logs)");
            Registro[] registros = IntegracaoUtil.getLogParaEnviar(st, filial, null, maximoLogs);
            String novoXML;

            mensagemLog("Verificando proximo log...");
            // The new file's sequence number is one past the last one generated, e.g. 41 becomes
            // 42.
            long novoEnvio = dados.getUltimaIntegracaoGerada() + 1;
            mensagemLog("Proximo log a ser enviado " + novoEnvio);

            if ((registros == null) || (registros.length == 0)) {
                mensagemLog("Nao ha logs para serem enviados");
            }
            if ((registros != null) && (registros.length > 0)) {
                mensagemLog("Enviando " + registros.length + " logs para a filial " + filial);
                mensagemLog("Executando gc()");
                System.gc();

                mensagemLog("Convertendo registros para texto");
                String corpo = IntegracaoUtil.registroParaTexto(registros, null, bufferLog);
                mensagemLog("Compactando xml para enviar");
                String corpoCompactado = IntegracaoUtil.xmlParaEnviar(st, Integer.parseInt(filial), novoEnvio, registros[0].getInt("off_codigo"), corpo, bufferLog);
                // The name is the integration type, the branch code padded to 3 digits and the
                // sequence padded to 8 digits, followed by ".thw".
                String arquivo = tipoIntegracao + Funcoes.preencheZero(String.valueOf(dados.getCodigo()), 3) + Funcoes.preencheZero(novoEnvio, 8) + ".thw";
                mensagemLog("Criando arquivo " + caminhoArquivos + arquivo);
                // A write failure is thrown so the catch below rolls back, and no rows are marked
                // as exported.
                if (!StringUtil.escreverArquivoTexto(caminhoArquivos + arquivo, corpoCompactado)) {
                    mensagemLog("Erro ao criar o arquivo para envio da integração");
                    throw new IOException("Erro ao criar o arquivo para envio da integração");
                } else {
                    mensagemLog("Arquivo " + arquivo + " criado para a filial " + filial + " com " + registros.length + " registro(s)");
                }
                arquivosParaEnviar.add(arquivo);
                StringBuilder buf = new StringBuilder();
                buf.delete(0, buf.length());
                // fil_integracaogerada holds an XML value that is updated with the new sequence
                // for this branch code and written back as a quoted SQL literal.
                buf.append("update filiais_postocoleta set fil_integracaogerada = '");
                novoXML = IntegracaoUtil.atualizarXMLUltimaIntegracao(dados.getXmlUltimaIntegracaoGerada(), String.valueOf(dados.getCodigo()), String.valueOf(novoEnvio));
                buf.append(novoXML).append("' where fil_codigo = ").append(dados.getCodigo());
                Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
                //Armazenando no objeto a última integração gerada
                dados.setUtimaIntegracaoGerada(novoEnvio);
                // Each row sent is marked as exported with the new file's sequence, matched by its
                // fil_codigo, fil_coddestino and off_codigo key.
                for (Registro r : registros) {
                    buf.delete(0, buf.length());
                    buf.append("update logoffline set off_exportado = true, off_codigoarquivo = ").append(novoEnvio);
                    buf.append(" where fil_codigo = ").append(r.getInt("fil_codigo"));
                    buf.append(" and fil_coddestino = ").append(r.getInt("fil_coddestino"));
                    buf.append(" and off_codigo = ").append(r.getInt("off_codigo"));
                    Conexao.executeUpdate(Variaveis.filialPadrao, st, buf.toString(), true);
                }
                // The commit comes after the branch update and all row updates, so they are saved
                // together or, on an exception, rolled back together.
                Conexao.arquivaSQL();
            }
            if (!arquivosParaEnviar.isEmpty()) {
                //Enviar todos os arquivos que ainda não foram recebidos para esta filial
                mensagemLog("Enviando " + arquivosParaEnviar.size() + " arquivo(s) para a filial " + filial);
                for (String arquivo : arquivosParaEnviar) {
                    // Listed files that no longer exist on disk are skipped without a message.
                    if (Funcoes.arquivoExiste(caminhoArquivos + arquivo)) {
                        String texto = StringUtil.lerArquivoTexto(caminhoArquivos + arquivo);
                        mensagemLog("Enviando " + arquivo + " para a filial " + filial
                                + " (" + (texto.length() / 1024) + "Kb)");
                        if (socket != null) {
                            StringBuilder buf = new StringBuilder("<enviandopedido><enviandoarquivo>");
                            // Only the last 16 characters are sent as the name; for a one-letter
                            // type, a 3-digit code, an 8-digit sequence and ".thw", that is the
                            // whole name.
                            buf.append("<nomearquivo>").append(arquivo.substring(arquivo.length() - 16, arquivo.length())).append("</nomearquivo>");
                            buf.append("<dadosarquivo>").append(texto).append("</dadosarquivo>");
                            buf.append("</enviandoarquivo></enviandopedido>");
                            socket.escreverMensagem(buf.toString());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure rolls back the open transaction, logs the error and notifies the
            // configured user.
            try {
                Conexao.anulaSQL();
            } catch (Exception ex2) {
            }
            ex.printStackTrace();
            mensagemLog(ex.getMessage());
            enviarMensagemUsuario("Erro ao solicitar novos arquivos de integração para a filial");
        } finally {
            Conexao.fecharStatement(st);
            //Terminou de gerar o arquivo
            if (socket != null) {
                socket.escreverMensagem("<arquivopedido><finalizadoarquivo>" + filial + "</finalizadoarquivo></arquivopedido>");
                socket.setGerandoArquivos(false);
            }
        }
    }

    /**
     * Imports the files a branch has finished sending. The files to import are of the opposite
     * type to this server's ("M" imports "F", any other type imports "M"). Branch data is read on
     * its own statement, and if that fails the import is not attempted. Files newer than the last
     * one received are then processed in the order returned, and processing stops at the first
     * file that is out of sequence or fails.
     */
    private void integraArquivosRecebidos(String filial) {
        mensagemLog("Arquivo da filial " + filial + " recebido com sucesso.");
        String importarTipo = ParametrosGerais.getTipoIntegracao().equalsIgnoreCase("M") ? "F" : "M";
        DadosIntegracaoFilial d = null;
        Statement st2 = Conexao.getStatement();
        try {
            d = IntegracaoUtil.buscaDadosFilial(st2, filial);
        } catch (Exception ex) {
            ex.printStackTrace();
            enviarMensagemUsuario("Erro ao buscar dados da filial de integração");
        } finally {
            Conexao.fecharStatement(st2);
        }
        if (d == null) {
            return;
        }

        // The file selection is bounded by the branch's last received sequence and read with the
        // charset set by the local parameter codificacaoIntegracaoOffline.
        ArrayList<String> importar = IntegracaoUtil.selecionarArquivosParaImportar(importarTipo, String.valueOf(d.getCodigo()), caminhoArquivos, d.getUltimaIntegracaoRecebida(), false, bufferLog, StringUtil.getCharsetIntegracao(ParametrosLocais.getParametro("codificacaoIntegracaoOffline")));
        if (importar.isEmpty()) {
            mensagemLog("Nenhum arquivo foi localizado para integrar em " + caminhoArquivos);
            return;
        } else {
            boolean sucesso = true;
            for (String arquivoImportando : importar) {
                // Each file gets a new statement, closed in finally even when the method returns
                // from inside the try.
                Statement st = Conexao.getStatement();
                Registro r = null;
                try {
                    //Precisamos validar a sequencia correta dos arquivos antes de importarmos o arquivo
                    r = validaSequencialArquivo(arquivoImportando, d, caminhoArquivos);

                    // A null record (the file could not be read) or an error record stops the
                    // whole import, so this file and the ones after it stay in the folder.
                    sucesso = r != null && !r.possuiCampo("erroImportacao");
                    if (!sucesso) {
                        mensagemLog("Sequencial incorreto ao importar o arquivo: " + arquivoImportando);
                        return;
                    }
                    mensagemLog("Integrando arquivo " + arquivoImportando + " da filial " + filial);
                    Calendar c = Calendar.getInstance();
                    long inicio = c.getTimeInMillis();
                    r.getString("versao");
                    // The rows are processed only when the record's "data" field holds a Registro
                    // array.
                    if (r.getValor("data") instanceof Registro[]) {
                        IntegracaoUtil.processaVersao100((Registro[]) r.getValor("data"), st, d, r.getString("arquivo"), null, null);
                        c = Calendar.getInstance();
                        long fim = c.getTimeInMillis();
                        // The elapsed milliseconds are formatted as minutes and seconds, e.g.
                        // 83000 ms gives "01:23"; minutes wrap after an hour.
                        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
                        String formatado = sdf.format(fim - inicio);
                        mensagemLog("Arquivo integrado " + arquivoImportando + " da filial " + filial + " com sucesso em " + formatado);
                    }
                    // The commit comes before the move, so a file only reaches importados after
                    // its changes were committed.
                    Conexao.arquivaSQL();
                    if (!moveArquivo(arquivoImportando)) {
                        mensagemLog("Erro ao renomear o arquivo já importado: " + arquivoImportando);
                    }
                } catch (Exception ex) {
                    // On an error, the file name is kept for erroAoLerMensagem, the transaction is
                    // rolled back, the user is notified and the loop breaks, so later files are
                    // not tried.
                    sucesso = false;
                    this.arquivoComErro = arquivoImportando;
                    try {
                        Conexao.anulaSQL();
                    } catch (Exception ex2) {
                    }

                    // The reason saved in the record's erroImportacao field is preferred over the
                    // exception message when it is present.
                    String x = (r != null && r.possuiCampo("erroImportacao")) ? r.getString("erroImportacao") : "";
                    mensagemLog("Erro ao processar o arquivo: " + arquivoImportando + ">>" + x + ">> Ultima integracao recebida: " + d.getUltimaIntegracaoRecebida());

                    mensagemLog(ex.getMessage());
                    enviarMensagemUsuario("Erro ao processar o arquivo de integração, motivo " + (!Funcoes.textoVazio(x) ? x : ex.getMessage()));
                    break;
                } finally {
                    Conexao.fecharStatement(st);
                }
            }
        }

    }

    /**
     * Moves a file into the importados subfolder by renaming it, and returns true whenever no
     * exception is thrown.
     */
    private boolean moveArquivo(String arquivo) {
        try {
            File f = new File(caminhoArquivos + arquivo);
            File f2 = new File(caminhoArquivos + IMPORTADOS + "/" + arquivo);
            f.renameTo(f2);
            return true;
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Takes 7 characters starting at index 5 of the name as the file's sequence; e.g. characters
     * "0000042" give 42, which is accepted only if the branch's last received sequence is 41. An
     * out-of-order file yields a record with erroImportacao. A file that cannot be read or parsed
     * notifies the user and yields null.
     */
    private Registro validaSequencialArquivo(
            String arquivo, DadosIntegracaoFilial filial, String caminho) throws GZipException {
        long proximaIntegracao = Long.parseLong(arquivo.substring(5, 5 + 7));
        Registro r = null;
        if (filial.getUltimaIntegracaoRecebida() != (proximaIntegracao - 1)) {
            r = new Registro();
            r.setValor("erroImportacao", "Arquivo seguencial incorreto, esperado " + (proximaIntegracao - 1));
        } else {
            String dir = caminho;
            // Adds the trailing separator so the file name can be appended directly.
            if (!dir.endsWith("/")) {
                dir += "/";
            }
            String textoArquivo = "";
            try {
                textoArquivo = StringUtil.lerArquivoTexto(dir + arquivo);
                r = IntegracaoUtil.arquivoRecebidoParaRegistro(textoArquivo, StringUtil.getCharsetIntegracao(ParametrosLocais.getParametro("codificacaoIntegracaoOffline")));
            } catch (Exception e) {
                enviarMensagemUsuario("Falha ao validar o sequencial do arquivo " + arquivo);
            }
        }
        return r;
    }

    /**
     * Handles the client's confirmation that it stored a file: after both names pass the folder
     * check, the server's copy named origem is renamed to destino, and a missing file is ignored.
     */
    private void clienteRecebeu(String xml) {
        if (Funcoes.textoVazio(xml)) {
            return;
        }
        String arquivoOriginal = StringUtil.getValor(xml, "origem");
        String arquivoDestino = StringUtil.getValor(xml, "destino");
        if (!arquivoDentroDaPasta(arquivoOriginal) || !arquivoDentroDaPasta(arquivoDestino)) {
            mensagemLog("Nome de arquivo invalido: " + arquivoOriginal + " -> " + arquivoDestino);
            return;
        }
        if (Funcoes.arquivoExiste(caminhoArquivos + arquivoOriginal)) {
            File o = new File(caminhoArquivos + arquivoOriginal);
            File d = new File(caminhoArquivos + arquivoDestino);
            o.renameTo(d);
        }
    }

    /**
     * Logs the name of the last file whose import failed, which is "" if none has failed, together
     * with the error text from the socket.
     */
    @Override
    public void erroAoLerMensagem(SocketFilial socket, String mensagem) {
        mensagemLog("Erro ao ler a mensagem do arquivo: " + arquivoComErro);
        mensagemLog(mensagem);
    }
}

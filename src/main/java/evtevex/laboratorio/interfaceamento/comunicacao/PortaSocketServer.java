package evtevex.laboratorio.interfaceamento.comunicacao;

import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Porta socket servidora: o equipamento conecta como cliente na porta configurada. Uma porta
 * auxiliar opcional recebe uma segunda conexão, que alimenta a mesma entrada; a resposta sai pela
 * conexão que recebeu dados por último.
 */
public class PortaSocketServer extends AbstractPort {

    private final Entrada entrada = new Entrada();
    private Canal canal;
    private Canal canalAuxiliar;
    private volatile Canal ultimoCanal;

    public PortaSocketServer() {
        data_changed_listeners = new ArrayList<DataChangedListener>();
        soft_handshake_listeners = new ArrayList<SoftHandShakeListener>();
        log_listeners = new ArrayList<LogListener>();
        log_file_listeners = new ArrayList<LogFileListener>();
        canal = new Canal(new ReceptorPorta(), Charset.defaultCharset());
    }

    /**
     * Abre o servidor na porta informada no texto.
     */
    @Override
    public void open(String porta) throws Exception {
        open(null, Integer.parseInt(porta.trim()), 0);
    }

    /**
     * Abre o servidor em todas as interfaces de rede; o endereço configurado é o do equipamento e
     * não restringe a escuta. Porta auxiliar 0 = sem porta auxiliar.
     */
    public void open(String endereco, int porta, int portaAuxiliar) throws IOException {
        entrada.limpar();
        canal.abrirServidor(porta);
        if (portaAuxiliar > 0) {
            canalAuxiliar = new Canal(new ReceptorPorta(), canal.charset);
            canalAuxiliar.buscaHandshakeMensagemInteira = canal.buscaHandshakeMensagemInteira;
            canalAuxiliar.considerarSTXComoHandShake = canal.considerarSTXComoHandShake;
            canalAuxiliar.abrirServidor(portaAuxiliar);
        }
    }

    /**
     * Escreve cada caractere como um byte (ISO-8859-1) em vez do charset padrão.
     */
    public void setEscreverEmBytes(boolean escreverEmBytes) {
        setCharset(escreverEmBytes ? StandardCharsets.ISO_8859_1 : Charset.defaultCharset());
    }

    /**
     * Escreve em UTF-16 little endian (cada caractere seguido de NUL).
     */
    public void setEscreverEmUtf16(boolean escreverEmUtf16) {
        setCharset(escreverEmUtf16 ? StandardCharsets.UTF_16LE : Charset.defaultCharset());
    }

    private void setCharset(Charset charset) {
        canal.charset = charset;
        if (canalAuxiliar != null) {
            canalAuxiliar.charset = charset;
        }
    }

    public void setBuscaHandshakeMensagemInteira(boolean buscaHandshakeMensagemInteira) {
        canal.buscaHandshakeMensagemInteira = buscaHandshakeMensagemInteira;
        if (canalAuxiliar != null) {
            canalAuxiliar.buscaHandshakeMensagemInteira = buscaHandshakeMensagemInteira;
        }
    }

    public void setConsiderarSTXComoHandShake(boolean considerarSTXComoHandShake) {
        canal.considerarSTXComoHandShake = considerarSTXComoHandShake;
        if (canalAuxiliar != null) {
            canalAuxiliar.considerarSTXComoHandShake = considerarSTXComoHandShake;
        }
    }

    public boolean isOpened() {
        return canal.isConectado() || (canalAuxiliar != null && canalAuxiliar.isConectado());
    }

    @Override
    public void write(String messageString) throws IOException {
        log(messageString);
        Canal destino = ultimoCanal != null && ultimoCanal.isConectado() ? ultimoCanal : canal;
        if (messageString.length() > 0 && destino.isConectado()) {
            logSaida(this, messageString);
            destino.escrever(messageString);
        }
    }

    /**
     * Trata um bloco como se tivesse chegado pela conexão (usado nos testes).
     */
    @Override
    public void read(String tempString, int numBytes) {
        canal.processar(tempString);
    }

    /**
     * Não há buffer de saída; a escrita já é enviada na hora.
     */
    @Override
    public void flush() {
    }

    @Override
    public void close() {
        canal.fechar();
        if (canalAuxiliar != null) {
            canalAuxiliar.fechar();
        }
    }

    @Override
    public void clearInputString() {
        entrada.limpar();
    }

    @Override
    public String getInputString() {
        return entrada.get();
    }

    @Override
    public String removeInputString(String delimitador) {
        return entrada.remover(delimitador, true);
    }

    private class ReceptorPorta implements Canal.Receptor {

        @Override
        public void blocoRecebido(Canal origem, String bloco) {
            ultimoCanal = origem;
            logEntrada(PortaSocketServer.this, bloco);
        }

        @Override
        public void dadosRecebidos(Canal origem, String dados) {
            entrada.adicionar(dados);
            for (DataChangedListener listener : new ArrayList<DataChangedListener>(data_changed_listeners)) {
                listener.dataChanged();
            }
        }

        @Override
        public void handshakeRecebido(Canal origem, char c) {
            for (SoftHandShakeListener listener : new ArrayList<SoftHandShakeListener>(soft_handshake_listeners)) {
                listener.handShakeCharReceived(c);
            }
        }
    }

    /**
     * Registra no arquivo e nos ouvintes de log um bloco recebido.
     */
    static void logEntrada(AbstractPort porta, String bloco) {
        try {
            porta.log(bloco);
        } catch (IOException e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        }
        for (LogListener listener : new ArrayList<LogListener>(porta.getLogListeners())) {
            listener.inputLog(bloco);
        }
        for (LogFileListener listener : new ArrayList<LogFileListener>(porta.getLogFileListeners())) {
            listener.inputLogFile(bloco);
        }
    }

    /**
     * Registra nos ouvintes de log um texto enviado (o arquivo já é gravado por log()).
     */
    static void logSaida(AbstractPort porta, String texto) {
        for (LogListener listener : new ArrayList<LogListener>(porta.getLogListeners())) {
            listener.outputLog(texto);
        }
        for (LogFileListener listener : new ArrayList<LogFileListener>(porta.getLogFileListeners())) {
            listener.outputLogFile(texto);
        }
    }

    /**
     * Texto recebido e ainda não consumido de uma conexão.
     */
    static class Entrada {

        private String texto = "";

        synchronized String get() {
            return texto;
        }

        synchronized void adicionar(String dados) {
            texto = texto + dados;
        }

        synchronized void limpar() {
            texto = "";
        }

        /**
         * Retira o trecho até o delimitador e o devolve, com ou sem o delimitador; sem o
         * delimitador na entrada devolve "".
         */
        synchronized String remover(String delimitador, boolean incluirDelimitador) {
            int indice = texto.indexOf(delimitador);
            if (indice < 0) {
                return "";
            }
            String head = texto.substring(0, incluirDelimitador ? indice + delimitador.length() : indice);
            texto = texto.substring(indice + delimitador.length());
            return head;
        }

        /**
         * Retira os primeiros caracteres; devolve "" se a entrada não tiver mais que isso.
         */
        synchronized String remover(int tamanho) {
            if (texto.length() <= tamanho) {
                return "";
            }
            String head = texto.substring(0, tamanho);
            texto = texto.substring(tamanho);
            return head;
        }
    }

    /**
     * Uma conexão TCP (servidora ou cliente). Os bytes recebidos viram texto um a um
     * (ISO-8859-1) e são separados em dados e caracteres de handshake.
     */
    static class Canal {

        interface Receptor {
            void blocoRecebido(Canal origem, String bloco);

            void dadosRecebidos(Canal origem, String dados);

            void handshakeRecebido(Canal origem, char c);
        }

        private final Receptor receptor;
        private final Object travaEscrita = new Object();
        private ServerSocket servidor;
        private volatile Socket socket;
        private volatile boolean executando = false;
        private String enderecoCliente;
        private int portaCliente;

        volatile Charset charset;
        volatile boolean buscaHandshakeMensagemInteira = false;
        volatile boolean considerarSTXComoHandShake = true;

        Canal(Receptor receptor, Charset charset) {
            this.receptor = receptor;
            this.charset = charset;
        }

        /**
         * Escuta a porta; cada nova conexão substitui a anterior.
         */
        void abrirServidor(final int porta) throws IOException {
            servidor = new ServerSocket(porta);
            executando = true;
            Thread aceitar = new Thread("PortaSocketServer:" + porta) {
                @Override
                public void run() {
                    while (executando) {
                        try {
                            Socket novo = servidor.accept();
                            Socket anterior = socket;
                            socket = novo;
                            fecharSocket(anterior);
                            iniciarLeitura(novo);
                        } catch (IOException e) {
                            if (executando) {
                                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "PortaSocketServer: conexão na porta " + porta);
                            }
                        }
                    }
                }
            };
            aceitar.setDaemon(true);
            aceitar.start();
        }

        /**
         * Conecta como cliente no endereço e porta do equipamento.
         */
        void conectar(String endereco, int porta) throws IOException {
            enderecoCliente = endereco;
            portaCliente = porta;
            executando = true;
            Socket novo = new Socket(endereco, porta);
            socket = novo;
            iniciarLeitura(novo);
        }

        private void iniciarLeitura(final Socket s) {
            Thread ler = new Thread("PortaSocket:" + s.getPort()) {
                @Override
                public void run() {
                    byte[] buffer = new byte[4096];
                    try {
                        InputStream in = s.getInputStream();
                        int lidos;
                        while (executando && (lidos = in.read(buffer)) > 0) {
                            processar(new String(buffer, 0, lidos, StandardCharsets.ISO_8859_1));
                        }
                    } catch (IOException e) {
                        // Conexão encerrada pelo equipamento ou pelo fechamento da porta
                    } finally {
                        if (socket == s) {
                            socket = null;
                        }
                        fecharSocket(s);
                    }
                }
            };
            ler.setDaemon(true);
            ler.start();
        }

        synchronized void processar(String bloco) {
            if (bloco == null || bloco.isEmpty()) {
                return;
            }
            receptor.blocoRecebido(this, bloco);
            if (bloco.length() == 1) {
                if (isHandShakeChar(bloco.charAt(0))) {
                    receptor.handshakeRecebido(this, bloco.charAt(0));
                } else {
                    receptor.dadosRecebidos(this, bloco);
                }
            } else if (buscaHandshakeMensagemInteira) {
                // Os dados antes de cada caractere de handshake são entregues antes dele; o STX
                // fica nos dados, pois abre o quadro
                StringBuilder dados = new StringBuilder();
                for (char c : bloco.toCharArray()) {
                    if (c != '\u0002' && isHandShakeChar(c)) {
                        if (dados.length() > 0) {
                            receptor.dadosRecebidos(this, dados.toString());
                            dados.setLength(0);
                        }
                        receptor.handshakeRecebido(this, c);
                    } else {
                        dados.append(c);
                    }
                }
                if (dados.length() > 0) {
                    receptor.dadosRecebidos(this, dados.toString());
                }
            } else {
                receptor.dadosRecebidos(this, bloco);
            }
        }

        boolean isHandShakeChar(char c) {
            return c == '\u0006' || c == '\u0015' || c == '\u0005' || c == '\u0016' || c == '\u007f'
                    || c == '\u0018' || c == '\u0000' || c == '\u0004' || c == '\u0010'
                    || (c == '\u0002' && considerarSTXComoHandShake);
        }

        boolean isConectado() {
            Socket s = socket;
            return s != null && s.isConnected() && !s.isClosed();
        }

        /**
         * Envia o texto. Como cliente, reconecta uma vez se a conexão tiver caído; como servidor,
         * sem equipamento conectado nada é enviado.
         */
        void escrever(String texto) throws IOException {
            byte[] bytes = texto.getBytes(charset);
            synchronized (travaEscrita) {
                try {
                    enviar(bytes);
                } catch (IOException e) {
                    if (enderecoCliente == null) {
                        throw e;
                    }
                    fecharSocket(socket);
                    conectar(enderecoCliente, portaCliente);
                    enviar(bytes);
                }
            }
        }

        private void enviar(byte[] bytes) throws IOException {
            Socket s = socket;
            if (s == null || s.isClosed()) {
                throw new IOException("Equipamento não conectado.");
            }
            OutputStream out = s.getOutputStream();
            out.write(bytes);
            out.flush();
        }

        void fechar() {
            executando = false;
            try {
                if (servidor != null) {
                    servidor.close();
                }
            } catch (IOException e) {
                // porta já fechada
            }
            fecharSocket(socket);
            socket = null;
        }

        private static void fecharSocket(Socket s) {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (IOException e) {
                // conexão já fechada
            }
        }
    }
}

package evtevex.laboratorio.interfaceamento.comunicacao;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Porta de arquivo: a comunicação com o equipamento é feita por arquivos. O driver cria o
 * arquivo de exportação, escreve as linhas e o fecha. O texto sai no charset padrão do sistema.
 */
public class PortaFILE extends AbstractPort {

    private String porta;
    private BufferedWriter arquivo;
    private String stringInput = "";

    public PortaFILE() {
        data_changed_listeners = new ArrayList<DataChangedListener>();
        soft_handshake_listeners = new ArrayList<SoftHandShakeListener>();
        log_listeners = new ArrayList<LogListener>();
        log_file_listeners = new ArrayList<LogFileListener>();
    }

    /**
     * Guarda o caminho configurado para o equipamento; os arquivos são criados por createFile.
     */
    @Override
    public void open(String port_name) throws Exception {
        this.porta = port_name;
        this.stringInput = "";
    }

    /**
     * Cria (ou sobrescreve) o arquivo de saída.
     */
    public void createFile(String caminho) throws IOException {
        createFile(caminho, false);
    }

    /**
     * Cria o arquivo de saída; com acrescentar = true, escreve no fim de um arquivo existente.
     */
    public void createFile(String caminho, boolean acrescentar) throws IOException {
        closeFile();
        arquivo = new BufferedWriter(new FileWriter(caminho, acrescentar));
    }

    @Override
    public void write(String messageString) throws IOException {
        if (arquivo == null) {
            throw new IOException("Nenhum arquivo de exportação aberto.");
        }
        log(messageString);
        for (LogListener listener : new ArrayList<LogListener>(log_listeners)) {
            listener.outputLog(messageString);
        }
        arquivo.write(messageString);
    }

    /**
     * Escreve uma quebra de linha (CR LF).
     */
    public void newLine() throws IOException {
        write(LINE);
    }

    public void closeFile() throws IOException {
        if (arquivo != null) {
            try {
                arquivo.close();
            } finally {
                arquivo = null;
            }
        }
    }

    /**
     * Entrega ao driver um texto lido de arquivo, como dado recebido.
     */
    @Override
    public void read(String tempString, int numBytes) {
        if (tempString == null || tempString.isEmpty()) {
            return;
        }
        stringInput = stringInput + tempString;
        for (LogListener listener : new ArrayList<LogListener>(log_listeners)) {
            listener.inputLog(tempString);
        }
        for (DataChangedListener listener : new ArrayList<DataChangedListener>(data_changed_listeners)) {
            listener.dataChanged();
        }
    }

    @Override
    public void flush() {
        try {
            if (arquivo != null) {
                arquivo.flush();
            }
        } catch (IOException e) {
            // arquivo já fechado
        }
    }

    @Override
    public void close() {
        try {
            closeFile();
        } catch (IOException e) {
            // arquivo já fechado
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

    @Override
    public String removeInputString(String delimitador) {
        int indice = stringInput.indexOf(delimitador);
        if (indice < 0) {
            return "";
        }
        String head = stringInput.substring(0, indice + delimitador.length());
        stringInput = stringInput.substring(indice + delimitador.length());
        return head;
    }
}

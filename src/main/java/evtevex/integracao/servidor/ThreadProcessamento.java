/*
 * Runs one file-processing pass through Servidor2.processaArquivos on its own thread, taking the
 * charset from the local codificacaoIntegracaoOffline parameter. The call's result, and whether it
 * ended in an exception, are kept in fields for the starting code to read once the thread has
 * finished.
 */
package evtevex.integracao.servidor;

import evtevex.comum.ParametrosLocais;
import evtevex.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.sql.Statement;

class ThreadProcessamento extends Thread {

    /**
     * Null until run completes normally, and stays null when processing threw.
     */
    private Long arquivoFaltante = null;
    private Statement statement = null;
    private BufferedInputStream sis = null;
    private OutputStream output = null;
    private String filial = null;
    private String path = null;
    private boolean isServidor = false;
    private boolean parouComErro = false;

    public ThreadProcessamento(
            Statement statement,
            String filial,
            String path,
            boolean isServidor,
            OutputStream output,
            BufferedInputStream sis) {
        
        this.statement = statement;
        this.filial = filial;
        this.path = path;
        this.isServidor = isServidor;
        this.output = output;
        this.sis = sis;

        if (Servidor2.debug) {
            System.out.println("Iniciando ThreadProcessamento para arquivo " + path);
        }
    }

    @Override
    public void run() {
        try {
            arquivoFaltante = Servidor2.processaArquivos(
                    statement, filial, path, isServidor, null, output, sis, 
                    StringUtil.getCharsetIntegracao(ParametrosLocais.getParametro("codificacaoIntegracaoOffline")));                        
        } catch (Exception e) {
            // Exceptions do not propagate out of the thread: this flag and the printed stack trace
            // are the only record of them.
            setParouComErro(true);
            e.printStackTrace();
        }
    }

    public Long getArquivoFaltante() {
        return arquivoFaltante;
    }

    public void setParouComErro(boolean b) {
        this.parouComErro = b;
    }

    public boolean isParouComErro() {
        return parouComErro;
    }
}

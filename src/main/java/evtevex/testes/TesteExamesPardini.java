/*
 * Reads every regular file of a fixed directory in sorted order and turns each file's text into a
 * Registro through IntegracaoUtil. Depending on two local flags, it imports the data rows into the
 * database, or writes each row's operacao text to a file of the same name under the descompactado
 * subfolder. A temporary connection to a local PostgreSQL database is used throughout. The program
 * exits with status 1 once all files are handled; any exception prints its message and stack trace
 * instead.
 */
package evtevex.testes;

import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.exportacao.integracao.DadosIntegracaoFilial;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.io.File;
import java.io.FileReader;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;

public class TesteExamesPardini {

    public static void main(String[] args) {

        // processarArquivos and escreverDescompactados choose the work done for each file. As set,
        // only the text dump runs.
        String path = "/home/usuario/arquivos";
        boolean processarArquivos = false;
        boolean escreverDescompactados = true;

        try {
            File diretorio = new File(path);
            // listFiles returns null when path is not a readable directory; the loop below then
            // throws and control passes to the catch.
            File[] arquivosAux = diretorio.listFiles();
            ArrayList<File> arquivos = new ArrayList();

            for (File aux : arquivosAux) {
                arquivos.add(aux);
            }

            // Files compare by abstract path name, so they are processed in name order within the
            // directory.
            Collections.sort(arquivos);

            Variaveis.caminhoBanco = "jdbc:postgresql://127.0.0.1/evtevex";
            Statement st = ConexaoTemporaria.getStatement();

            // Branch data for branch code 1, loaded once and passed to every import.
            DadosIntegracaoFilial d = IntegracaoUtil.buscaDadosFilial(st, "1");

            for (File file : arquivos) {
                if (file.isDirectory()) {
                    continue;
                }
                FileReader reader = new FileReader(file);
                StringBuilder buf = new StringBuilder();
                int aux = -1;

                // Reads one char at a time through FileReader, which decodes with the platform
                // default charset.
                while ((aux = reader.read()) != -1) {
                    buf.append((char) aux);
                }

                Registro registro = IntegracaoUtil.arquivoRecebidoParaRegistro(buf.toString(), null);
                // A file that cannot be turned into a Registro is named on the console and
                // skipped.
                if(registro == null){
                    
                    System.out.println("Registro NULL -> " + file.getName());
                    continue;
                }
                // The import runs only when it is enabled and the data entry actually holds a
                // Registro array.
                if(processarArquivos &&  registro.getValor("data") instanceof Registro[]) {
                    IntegracaoUtil.processaVersao100((Registro[]) registro.getValor("data"), st, d, registro.getString("arquivo"), null, null);
                }
                
                if(escreverDescompactados){
                    StringBuilder texto = new StringBuilder();
                    for(Registro reg: (Registro[]) registro.getValor("data")){
                        System.out.println(file.getName() + " - " + reg.getString("codigo"));
                        texto.append(reg.getString("operacao")).append("\n");
                     
                    }
                    // The output path mirrors the source name under path/descompactado.
                    // createNewFile does nothing when the file already exists.
                    File novoArquivo = new File(path + "/descompactado/" + file.getName());
                    novoArquivo.createNewFile();
                    StringUtil.escreverArquivoTexto(path + "/descompactado/" + file.getName(), texto.toString());
                }
                
                ConexaoTemporaria.anulaSQL();
            }
            System.exit(1);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }
}

/*
 * Reads one integration file from a fixed path into a string and runs it through IntegracaoUtil's
 * receive and version-100 processing, printing any failure.
 */
package evtevex.testes;

import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.util.tabela.Registro;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class CaracteresArquivo {
    
    public static void main(String[] args) {
        File arquivo = new File("/home/usuario/integracao/M00200001732.thw");
        FileReader fr = null;
        try {
            fr = new FileReader(arquivo);
            String conteudo = "";
            int carac = -1;
            // read returns -1 at end of file, which ends the loop.
            while((carac = fr.read()) > -1){
                conteudo += (char)carac;
            }
            Registro registro = IntegracaoUtil.arquivoRecebidoParaRegistro(conteudo, null);
            // The parsed Registro must hold a Registro array under data.
            IntegracaoUtil.processaVersao100((Registro[]) registro.getValor("data"), null, null, registro.getString("arquivo"), null, 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fr != null){
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();                    
                }
            }
        }
    }
    
}

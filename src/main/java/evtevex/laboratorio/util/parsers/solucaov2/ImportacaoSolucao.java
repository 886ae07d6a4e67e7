/*
 * Lets the user pick an XML file and imports the lab's exam definitions from it through
 * ParseImportacaoSolucaoV2, showing progress and then listing any excluded exams in the
 * information text.
 */
package evtevex.laboratorio.util.parsers.solucaov2;

import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.db2.ImportacaoDB;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.util.Map;

import javax.swing.JFileChooser;

public class ImportacaoSolucao extends ImportacaoDB {

    public ImportacaoSolucao(int codigoLabExterno) {
        super(codigoLabExterno, "Importação de Exames", "Importação de exames do Lab. Solução v2", Protocolo.SolucaoV2);
    }

    /**
     * Returns false only when an exception is caught; cancelling the dialog still returns true.
     * After the try block the progress bar is hidden whatever the outcome.
     */
    @Override
    public boolean importarArquivo() {
        boolean retorno = true;
        try {
            JFileChooser chooser = ComponenteFactory.novoJFileChooser();
            chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
            chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XLS/XML do Lab. " + protocolo.getCodigo() + " (*.xml)", "xml"));
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                StringBuilder bui = new StringBuilder();
                bui.append("Importando exames...");
                this.setTextoInformacoes(bui.toString());
                Thread.sleep(50);
                progress.setValue(0);
                progress.setVisible(true);
                // The parser drives the progress bar and returns a map whose Registro values carry
                // cd_exame and material for each removed exam.
                Map<String, Registro> excluidos = new ParseImportacaoSolucaoV2().importarExamesDB(chooser, codigoLabExterno, progress);
                bui.append("\nImportação concluída");
                this.setTextoInformacoes(bui.toString());
                Thread.sleep(50);
                // Each excluded exam becomes one table row, with the exam code and material
                // centred in 50-character columns that line up with the dashed borders.
                if (!excluidos.isEmpty()) {
                    bui.append("\n\nOs seguintes exames abaixo foram excluídos: \n\n");
                    bui.append("\t+--------------------------------------------------+--------------------------------------------------+\n");
                    bui.append("\t|                     EXAME                        |                      MATERIAL                    |\n");
                    bui.append("\t+--------------------------------------------------+--------------------------------------------------+");
                    for (Registro e : excluidos.values()) {
                        bui.append("\n\t|").append(StringUtil.formatarColuna(e.getString("cd_exame"), 50, 'c'));
                        bui.append("|").append(StringUtil.formatarColuna(e.getString("material"), 50, 'c')).append("|");
                    }
                    bui.append("\n\t+--------------------------------------------------+--------------------------------------------------+");                    
                    this.setTextoInformacoes(bui.toString());                    
                }
                retorno = true;
            }
        } catch (Exception e) {
            retorno = false;
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoDB: 67");
        }
        progress.setVisible(false);
        return retorno;
    }
}

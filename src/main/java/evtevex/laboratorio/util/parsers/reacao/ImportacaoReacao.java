/*
 * Swing import screen for an external lab that adds two buttons to the shared importer base and
 * sends a file the user picks to ParserImportacaoReacao, together with the lab code and the
 * inherited progress bar. importarArquivo overrides the base-class hook: it reads an XML exam file
 * and lists the exams the parser removed. The two extra buttons reach actionPerformed, which calls
 * habilitarBotoes(false) and starts a background thread for either the XML result-field import or
 * the CSV additional-data import. Those threads re-enable the buttons when they finish. Each path
 * reports in the inherited information text area as a bordered two-column table of exam name and
 * default material.
 */
package evtevex.laboratorio.util.parsers.reacao;

import evtevex.laboratorio.util.parsers.AbstractImportadorLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;

public class ImportacaoReacao extends AbstractImportadorLabExterno {

    private JButton buttonImportarDadosAdicionais;
    private JButton buttonImportarCamposdeResultado;

    public ImportacaoReacao(int codigoLabExterno) {
        super("Importação de Exames", "Importação de exames do Lab. Reação a partir de arquivo XML", codigoLabExterno, Protocolo.Reacao);
        // Both buttons are created with this screen as their listener, so their clicks arrive in
        // actionPerformed and are told apart there by comparing object references.
        buttonImportarDadosAdicionais = ComponenteFactory.novoJButton("Importar Dados Adicionais", 'D', this);
        buttonImportarCamposdeResultado = ComponenteFactory.novoJButton("Importar Campos de Resultado", 'R', this);
        getButtonImportar().setText("Importar Exames");
        // Indices 1 and 2 place the buttons after the panel's first component and shift later
        // components along. The panel must already hold at least one component, or Container.add
        // rejects index 1 with IllegalArgumentException.
        getPanelBotoes().add(buttonImportarDadosAdicionais, 1);
        getPanelBotoes().add(buttonImportarCamposdeResultado, 2);
    }
    
    public static long getModuloAcesso() {
        return 904000101;
    }

    /**
     * Keeps the two extra buttons in the same enabled state as the inherited ones. actionPerformed
     * disables them before a worker starts, and each worker enables them again at its end.
     */
    @Override
    protected void habilitarBotoes(boolean habilitar) {
        super.habilitarBotoes(habilitar);
        buttonImportarDadosAdicionais.setEnabled(habilitar);
        buttonImportarCamposdeResultado.setEnabled(habilitar);
    }

    @Override
    public void anexarTextoInformacoes(String texto) {
        super.anexarTextoInformacoes(texto);
    }

    /**
     * Returns true only when the user approves a file and the parse and report finish without
     * exception. Cancelling the dialog leaves false. Any exception is shown to the user and also
     * yields false. The progress bar is hidden on every path because that line sits outside the
     * try.
     */
    @Override
    protected boolean importarArquivo() {
        boolean retorno = false;
        try {
            JFileChooser chooser = ComponenteFactory.novoJFileChooser();
            // Removing the accept-all filter leaves the XML filter as the only entry in the
            // chooser's filter list.
            chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
            chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XML do Lab. Reação (*.xml)", "xml"));
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                File file = new File(chooser.getSelectedFile().getPath());
                StringBuilder bui = new StringBuilder();

                setTextoInformacoes("");
                anexarTextoInformacoes("Importando exames...\n");
                // The short pauses give the text area a moment to repaint before the parser call
                // blocks this thread, and again before the summary is written.
                Thread.sleep(50);
                progress.setValue(0);
                progress.setVisible(true);
                // The returned set holds the exams the parser removed. If it is empty, the log
                // keeps only its import messages. A null return would throw at size() and be
                // reported by the catch below.
                Set<ExameReacao> excluidos = ParserImportacaoReacao.importarExamesReacao(file, codigoLabExterno, progress, this);
                anexarTextoInformacoes("\nImportação concluída");
                Thread.sleep(50);
                
                // When exams were removed, the table replaces the whole information text,
                // including the lines appended above, instead of adding to it.
                if (excluidos.size() > 0) {
                    bui.append("\n\nOs seguintes exames abaixo foram excluídos: \n\n");
                    // The borders are 50 and 30 dashes wide to match the formatarColuna widths
                    // used for each row, so the column edges line up.
                    bui.append("+--------------------------------------------------+------------------------------+\n");
                    bui.append("|                     EXAME                        |           MATERIAL           |\n");
                    bui.append("+--------------------------------------------------+------------------------------+");
                    for (ExameReacao e : excluidos) {
                        // Each row centres the exam name in 50 characters and the default material
                        // in 30, between vertical bars. Rows follow the set's iteration order.
                        bui.append("\n|").append(StringUtil.formatarColuna(e.getNomeExame(), 50, 'c'));
                        bui.append("|").append(StringUtil.formatarColuna(e.getNomeMaterialPadrao(), 30, 'c')).append("|");
                    }
                    bui.append("\n+--------------------------------------------------+------------------------------+");
                    setTextoInformacoes(bui.toString());
                }
                
                retorno = true;
            }
        } catch (Exception e) {
            retorno = false;
            ErrorLogger.mostraMensagem(this, "Não foi possível importar arquivo - Lab. Reação - " + e.getMessage(), e.getStackTrace());
        }

        progress.setVisible(false);

        return retorno;
    }

    /**
     * Clicks from the two extra buttons each start a named worker thread. Any other source goes to
     * the base handler. Buttons are disabled on the event thread before the worker starts, so a
     * second click cannot begin a parallel import while one is running.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonImportarDadosAdicionais) {
            habilitarBotoes(false);
            new Thread("Thread de Importação de Dados Adicionais") {
                @Override
                public void run() {
                    importarDadosAdicionais();
                }
            }.start();
        } else if (e.getSource() == buttonImportarCamposdeResultado) {
            habilitarBotoes(false);
            new Thread("Thread de Importação de Campos de Resultados") {
                @Override
                public void run() {
                    importarCamposdeResultado();
                }
            }.start();
        } else {
            super.actionPerformed(e);
        }
    }

    /**
     * Reads an XML file through ParserImportacaoReacao.importarCamposDeResultado. The log is kept
     * in one StringBuilder and the whole text is rewritten after each step, so every update still
     * shows the earlier lines. The trailing lines after the try run after success and after a
     * caught exception alike.
     */
    private void importarCamposdeResultado() {
        try {
            JFileChooser chooser = ComponenteFactory.novoJFileChooser();
            chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
            chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XML do Lab. Reação (*.xml)", "xml"));
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
               File file = new File(chooser.getSelectedFile().getPath());
               StringBuilder bui = new StringBuilder();
               bui.append("Importando dados adicionais...");
               setTextoInformacoes(bui.toString());
               Thread.sleep(50);
               progress.setVisible(true);
               List<ExameReacao> examesAtualizados;
               examesAtualizados = ParserImportacaoReacao.importarCamposDeResultado(file, codigoLabExterno, progress);
               bui.append("\nImportação concluída");
               setTextoInformacoes(bui.toString());

               Thread.sleep(50);
               // A null list and an empty list are treated the same: both end with the message
               // that no exam needed updating.
               if (examesAtualizados != null && examesAtualizados.size()>0) {
                   bui.append("\n\nOs exames abaixo foram atualizados: \n\n");

                   bui.append("+--------------------------------------------------+------------------------------+\n");
                   bui.append("|                     EXAME                        |           MATERIAL           |\n");
                   bui.append("+--------------------------------------------------+------------------------------+");

                   // Uses the same 50 and 30 character centred columns as the other tables, so all
                   // three reports share one layout.
                   for (ExameReacao e : examesAtualizados) {
                       bui.append("\n|").append(StringUtil.formatarColuna(e.getNomeExame(), 50, 'c'));
                       bui.append("|").append(StringUtil.formatarColuna(e.getNomeMaterialPadrao(), 30, 'c')).append("|");

                   }

                   bui.append("\n+--------------------------------------------------+------------------------------+");

                   setTextoInformacoes(bui.toString());
               } else {
                   bui.append("\nNenhum exame necessário para atualizar!");
                   setTextoInformacoes(bui.toString());
               }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível importar dados adicionais - Lab. Reação - " + e.getMessage(), e.getStackTrace());
        }
        // Undoes the disable done in actionPerformed, including when the import failed with a
        // caught exception.
        habilitarBotoes(true);
        progress.setVisible(false);
    }

    /**
     * Same flow as importarCamposdeResultado, but it reads a CSV file and calls
     * ParserImportacaoReacao.importarDadosAdicionais, which returns the updated exams as an
     * ArrayList.
     */
    private void importarDadosAdicionais() {
        try {
            JFileChooser chooser = ComponenteFactory.novoJFileChooser();
            chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
            // Only CSV is offered here, unlike the two XML imports.
            chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo CSV do Lab. Reação (*.csv)", "csv"));
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                File file = new File(chooser.getSelectedFile().getPath());
                StringBuilder bui = new StringBuilder();
                bui.append("Importando dados adicionais...");
                setTextoInformacoes(bui.toString());
                Thread.sleep(50);
                progress.setVisible(true);
                ArrayList<ExameReacao> examesAtualizados;
                examesAtualizados = ParserImportacaoReacao.importarDadosAdicionais(file, codigoLabExterno, progress);
                bui.append("\nImportação concluída");
                setTextoInformacoes(bui.toString());

                Thread.sleep(50);
                if (examesAtualizados != null && examesAtualizados.size()>0) {
                    bui.append("\n\nOs exames abaixo foram atualizados: \n\n");

                    bui.append("+--------------------------------------------------+------------------------------+\n");
                    bui.append("|                     EXAME                        |           MATERIAL           |\n");
                    bui.append("+--------------------------------------------------+------------------------------+");

                    for (ExameReacao e : examesAtualizados) {
                        bui.append("\n|").append(StringUtil.formatarColuna(e.getNomeExame(), 50, 'c'));
                        bui.append("|").append(StringUtil.formatarColuna(e.getNomeMaterialPadrao(), 30, 'c')).append("|");

                    }

                    bui.append("\n+--------------------------------------------------+------------------------------+");

                    setTextoInformacoes(bui.toString());
                } else {
                    bui.append("\nNenhum exame necessário para atualizar!");
                    setTextoInformacoes(bui.toString());
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível importar dados adicionais - Lab. Reação - " + e.getMessage(), e.getStackTrace());
        }
        // Restores the buttons and hides the progress bar after a caught failure as well as after
        // success.
        habilitarBotoes(true);
        progress.setVisible(false);
    }
}

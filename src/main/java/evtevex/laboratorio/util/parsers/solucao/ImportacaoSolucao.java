/*
 * Drives the Solução lab import screen, adding a second job beside exam import in the shared
 * importer window: importing result fields. importarArquivo reads the chosen XML, checks its
 * generation date and time, imports the exams while advancing the shared progress bar and lists
 * any excluded exams. The result-field job runs on its own thread: actionPerformed disables every
 * button first. importarCamposResultado then parses the file, requires an 'Exames' root, imports
 * the fields, lists those whose exams are still missing and re-enables the buttons.
 */
package evtevex.laboratorio.util.parsers.solucao;

import evtevex.laboratorio.util.parsers.AbstractImportadorLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.pardini.ExameHPardini;
import evtevex.laboratorio.util.parsers.pardini.resultado.ElementoHPardini;
import evtevex.laboratorio.util.parsers.pardini.resultado.ParserResultadoHPardiniException;
import evtevex.laboratorio.util.parsers.solucao.resultado.ParserResultadoSolucao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;

public class ImportacaoSolucao extends AbstractImportadorLabExterno {
    private JButton buttonImportarCamposResultado;

    public ImportacaoSolucao(int codigoLabExterno) {
        super("Importação de Exames", "Importação de exames do Lab. Solução a partir de arquivo XML", codigoLabExterno, Protocolo.Solucao);

        buttonImportarCamposResultado = ComponenteFactory.novoJButton("Importar Campos Resultado", 'R', this);

        getButtonImportar().setText("Importar Exames");

        // Index 1 places the button right after the panel's first button.
        getPanelBotoes().add(buttonImportarCamposResultado, 1);
    }

    public static long getModuloAcesso() {
        return 904000101;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Buttons are disabled before the thread starts so that no second import begins meanwhile;
        // importarCamposResultado re-enables them. Other sources go to the base class.
        if (e.getSource() == buttonImportarCamposResultado) {
            habilitarBotoes(false);
            new Thread("Thread de Importação de Campos de Resultados") {
                @Override
                public void run() {
                    importarCamposResultado();
                }
            }.start();
        } else {
            super.actionPerformed(e);//importar
        }
    }

    @Override
    protected void habilitarBotoes(boolean habilitar) {
        super.habilitarBotoes(habilitar);
        // Keeps the extra button in step with the inherited ones.
        buttonImportarCamposResultado.setEnabled(habilitar);
    }

    @Override
    protected boolean importarArquivo() {

        boolean retorno = false;

        try {
            JFileChooser chooser = ComponenteFactory.novoJFileChooser();
            chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
            chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XML do Lab. Solução (*.xml)", "xml"));

            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {

                //processar o arquivo
                String xmlTabela = StringUtil.lerArquivoTexto(chooser.getSelectedFile().getPath());

                String dataHora[] = ParserImportacaoSolucao.getDataHoraGeracao(xmlTabela);

                // Each 50 ms pause falls between updates of the information text.
                Thread.sleep(50l);

                // An empty date together with an empty time marks the file as invalid; otherwise
                // they head the report text, which grows through the steps below.
                if (dataHora[0].equals("") && dataHora[1].equals(""))
                    setTextoInformacoes("O arquivo \"" + chooser.getSelectedFile().getPath() + "\" é inválido.");
                else {
                    StringBuilder bui = new StringBuilder("Informações do arquivo: \n");
                    bui.append("  Data da geração: ").append(dataHora[0]).append(" \n");
                    bui.append("  Hora da geração: ").append(dataHora[1]).append(" \n\n");
                    bui.append("Importando exames...");
                    setTextoInformacoes(bui.toString());

                    Thread.sleep(50l);

                    progress.setValue(0);
                    progress.setVisible(true);

                    // The bar is reset and shown before the import, which receives it to advance;
                    // the returned set holds the exams the import removed.
                    Set<ExameHPardini> excluidos = ParserImportacaoSolucao.importarExamesHPardini(xmlTabela, codigoLabExterno, progress);

                    bui.append("\nImportação concluída");

                    retorno = true;

                    setTextoInformacoes(bui.toString());

                    Thread.sleep(50l);

                    // Excluded exams are listed as a text table whose cells, 17 and 16 characters
                    // wide, match the dash runs of the border.
                    if (excluidos.size() > 0) {

                        bui.append("\n\nOs seguintes exames abaixo foram excluídos: \n\n");
                        bui.append("\t+-----------------+----------------+\n");
                        bui.append("\t|      EXAME      |    MATERIAL    |\n");
                        bui.append("\t+-----------------+----------------+");

                        for (ExameHPardini ep : excluidos) {
                            bui.append("\n\t|").append(StringUtil.formatarColuna(ep.getMnemonicoExame(), 17, 'c'));
                            bui.append("|").append(StringUtil.formatarColuna(ep.getMnemonicoMaterial(), 16, 'c')).append("|");
                        }

                        bui.append("\n\t+-----------------+----------------+");

                        setTextoInformacoes(bui.toString());
                    }
                }
            }
        } catch (Exception e) {
            // Any exception gives false and shows its message and stack trace; a cancelled chooser
            // also leaves false.
            retorno = false;
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoSolucao: 103");
        }

        // This sits outside the try, so the bar is hidden after success, failure or cancel alike.
        progress.setVisible(false);

        return retorno;
    }

    private void importarCamposResultado() {

        JFileChooser chooser = ComponenteFactory.novoJFileChooser();
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XML do Lab. Solucao (*.xml)", "xml"));

        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            setTextoInformacoes("Carregando arquivo \"" + chooser.getSelectedFile().getName() + "\"\n");

            String s = "";

            try {
                // If reading fails, the error is shown but s stays empty, and parsing still runs
                // on it.
                s = StringUtil.lerArquivoTexto(chooser.getSelectedFile(), "utf-8");
            } catch (Exception e1) {
                Funcoes.mensagem(this, "Não foi possível ler o arquivo " + chooser.getSelectedFile() + ".\nMensagem: " + e1.getMessage(), Funcoes.MENSAGEM_ERRO);
            }

            try {

                // The text is re-encoded as UTF-8 bytes for the parser. A null tree or a root
                // other than exactly 'Exames' ends the job here, so this branch re-enables the
                // buttons itself before returning.
                ElementoHPardini resultados = ParserResultadoSolucao.analisarXMLHPardini(new ByteArrayInputStream(s.getBytes(Charset.forName("UTF-8"))));

                //no xml do solucao, o elemento raiz é o "Exames"
                if (resultados == null || !resultados.getNome().equals("Exames")) {
                    anexarTextoInformacoes(
                            "O arquivo especificado não é um XML de campos de resultados do laboratório Solução");
                    habilitarBotoes(true);
                    return;
                }

                //inicializando barra de progresso
                progress.setValue(0);
                progress.setVisible(true);

                anexarTextoInformacoes("Importando campos de resultado...\n");

                //importar campos de resultados
                List<ElementoHPardini> rejeitados = ParserImportacaoSolucao.importarCamposResultadoSolucao(resultados, codigoLabExterno, progress);

                anexarTextoInformacoes("Importação concluída.\n");

                // se lista dos Exames não importados existirem faz a exibição
                if (rejeitados.size() > 0) {
                    anexarTextoInformacoes("\nOs campos de resultado dos exames listados abaixo não foram importados, pois\n");
                    anexarTextoInformacoes("esses exames ainda não foram importados.\n\n");
                    anexarTextoInformacoes("\t+-----------------+----------------+\n");
                    anexarTextoInformacoes("\t|      EXAME      |    MATERIAL    |\n");
                    anexarTextoInformacoes("\t+-----------------+----------------+");

                    for (ElementoHPardini ele : rejeitados) {

                        String exa = ele.getFilho("CodExame").getValor();
                        String mat = ele.getFilho("CodMaterial").getValor();

                        anexarTextoInformacoes("\n\t|");
                        anexarTextoInformacoes(StringUtil.formatarColuna(exa, 17, 'c'));
                        anexarTextoInformacoes("|");
                        anexarTextoInformacoes(StringUtil.formatarColuna(mat, 16, 'c'));
                        anexarTextoInformacoes("|");
                    }

                    anexarTextoInformacoes("\n\t+-----------------+----------------+");
                }

            } catch (ParserResultadoHPardiniException e) {
                // A parser error only adds its message to the text; the code below still
                // re-enables the buttons and hides the bar.
                anexarTextoInformacoes(e.getMessage());
            }
        }

        //reabilitando botoes
        habilitarBotoes(true);
        progress.setVisible(false);
    }
}

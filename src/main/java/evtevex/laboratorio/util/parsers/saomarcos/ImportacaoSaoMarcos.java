/*
 * Swing screen that imports São Marcos lab data from an XLS workbook chosen by the user. Three
 * buttons each start one import: exams, result fields or additional data. Each import follows the
 * same path: pick the file in getArquivo, flatten the known sheets into text in lerArquivoXls,
 * reset the progress bar, hand the map to the matching ParserImportacaoSaoMarcos method, then
 * print a bordered table of whatever the parser reports back. The result-field and additional-data
 * imports run on a background thread with the buttons disabled, and they share the progress bar
 * and info text area inherited from AbstractImportadorLabExterno.
 */
package evtevex.laboratorio.util.parsers.saomarcos;

import evtevex.laboratorio.util.parsers.AbstractImportadorLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.model.vo.cadastro.exame.ExameSaoMarcosVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ImportacaoSaoMarcos extends AbstractImportadorLabExterno {

    /**
     * Sheet names looked up in the workbook; they are also the keys of the map lerArquivoXls
     * returns, which the parser reads by the same constants.
     */
    public static final String PLANILHAEXAME = "ExamesAmostras";
    public static final String PLANILHAADICIONAIS = "DadosAdicionais";
    public static final String PLANILHARESULTADO = "ParametroResultado";

    private static final String titulo = "Importação de Exames";
    private static final String descricao = "Importação de exames do Lab. São Marcos a partir de arquivo XLS";
    private static final String tituloThread = "Thread de Importação de Campos de Resultados";

    /**
     * Both extra buttons get this screen as the third argument, and actionPerformed below tells
     * them apart by comparing the event source with these fields.
     */
    private JButton buttonImportarDadosAdicionais = ComponenteFactory.novoJButton("Importar Dados Adicionais", 'D', this);
    private JButton buttonImportarCamposResultados = ComponenteFactory.novoJButton("Importar Campos Resultado", 'r', this);

    public ImportacaoSaoMarcos(int codigoLabExterno) {
        super(titulo, descricao, codigoLabExterno, Protocolo.SaoMarcos);
        // Runs after super so the inherited panel and buttons already exist when the panel is
        // rebuilt.
        carregarBotao();
    }

    private void carregarBotao() {
        getButtonImportar().setText("Importar Exames");
        // Clears whatever the superclass put in the panel so the order becomes Import Exams,
        // Result Fields, Additional Data, Close.
        getPanelBotoes().removeAll();
        getPanelBotoes().add(getButtonImportar());
        getPanelBotoes().add(buttonImportarCamposResultados);
        getPanelBotoes().add(buttonImportarDadosAdicionais);
        getPanelBotoes().add(getButtonFechar());
    }

    public static long getModuloAcesso() {
        return 904000101L;
    }

    @Override
    public boolean importarArquivo() {
        boolean retorno = false;
        try {
            FileInputStream fis = getArquivo();
            if (existeArquivo(fis)) {
                HashMap<String, String> arquivo = lerArquivoXls(fis);
                // A workbook with none of the three named sheets yields an empty map; the bare
                // Exception has a null message, so the dialog shows the prefix with an empty
                // suffix.
                if (listaVazia(arquivo)) {
                    throw new Exception();
                }
                atualizarBarraProgresso(arquivo);
                // The parser reports the exams it removed, keyed by string; each value supplies
                // the code and description printed below.
                Map<String, ExameSaoMarcosVO> excluidos = ParserImportacaoSaoMarcos.importarExamesSaoMarcos(arquivo, codigoLabExterno, progress, this);
                progress.setValue(progress.getMaximum());
                StringBuilder bui = new StringBuilder();
                anexarTextoInformacoes(bui.append("\nImportação concluída").toString());
                Thread.sleep(50);
                // With nothing excluded the text area keeps only the appended completion line and
                // the progress bar stays visible at its maximum.
                if (listaPreenchida(excluidos.size())) {
                    bui.append("\n\nOs seguintes exames abaixo foram excluídos: \n\n");
                    bui.append("+--------+-------------------------------------------------------------------------+\n");
                    bui.append("| CODIGO | DESCRIÇÃO EXAME                                                         |\n");
                    bui.append("+--------+-------------------------------------------------------------------------+");
                    for (String ex : excluidos.keySet()) {
                        // Each cell starts with "| " and a 7-character field, which with the space
                        // fills the 8 dashes of the border; the description field is 73 wide for
                        // the same reason.
                        bui.append("\n| ").append(StringUtil.formatarColuna(Funcoes.preencheZero(excluidos.get(ex).getSmaCodExame(), 6), 7, 'e'));
                        bui.append("| ").append(StringUtil.formatarColuna(excluidos.get(ex).getDescricaoExame(), 73, 'e')).append("|");
                    }
                    bui.append("\n+--------+-------------------------------------------------------------------------+");
                    // Replaces the whole text, but bui already starts with the completion line
                    // appended above, so that line is kept at the top.
                    setTextoInformacoes(bui.toString());
                    progress.setVisible(false);
                    retorno = true;
                }
            }
            retorno = true;
        } catch (Exception e) {
            retorno = false;
            String mensagem = e.getMessage() == null ? "" : e.getMessage();
            ErrorLogger.mostraMensagem(this, "Não foi possível importar arquivo - Lab. ".concat(protocolo.name()).concat(" ").concat(mensagem), e.getStackTrace());
        }
        return retorno;
    }

    private boolean listaVazia(HashMap<String, String> arquivo) {
        return arquivo == null || arquivo.isEmpty();
    }

    private FileInputStream getArquivo() throws FileNotFoundException {
        // Only .xls is offered, since the "all files" filter is removed before the XLS filter is
        // set.
        JFileChooser chooser = ComponenteFactory.novoJFileChooser();
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XLS do Lab. ".concat(protocolo.name()).concat(" (*.xls)"), "xls"));
        FileInputStream fis = null;
        // Returns null when the dialog is cancelled; callers check it with existeArquivo and then
        // do nothing.
        if (arquivoSelecionado(chooser)) {
            File file = chooser.getSelectedFile();
            fis = new FileInputStream(file);
        }
        return fis;
    }

    /**
     * A sheet that is absent simply leaves its key out of the map, so callers must treat each key
     * as optional.
     */
    public static HashMap<String, String> lerArquivoXls(InputStream input) throws InvalidFormatException, IOException {
        HashMap<String, String> listaDados = new HashMap<String, String>();
        new WorkbookFactory();
        // WorkbookFactory picks the workbook format from the stream contents, not from the file
        // extension.
        Workbook workbook = WorkbookFactory.create(input);
        Sheet sheet = null;

        sheet = workbook.getSheet(PLANILHAEXAME);
        if (existePlanilha(sheet)) {
            String exames = leDadosXls(sheet);
            listaDados.put(PLANILHAEXAME, exames);
        }

        sheet = workbook.getSheet(PLANILHAADICIONAIS);
        if (existePlanilha(sheet)) {
            String dadosAdicionais = leDadosXls(sheet);
            listaDados.put(PLANILHAADICIONAIS, dadosAdicionais);
        }

        sheet = workbook.getSheet(PLANILHARESULTADO);
        if (existePlanilha(sheet)) {
            String camposResultados = leDadosXls(sheet);
            listaDados.put(PLANILHARESULTADO, camposResultados);
        }

        return listaDados;
    }

    private static boolean existePlanilha(Sheet sheet) {
        return null != sheet;
    }

    /**
     * Flattens the sheet into text: one line per row, cells joined by "=". Numeric cells are
     * rounded half-up to whole numbers, so 12.5 becomes "13" and 1234.0 becomes "1234". Blank,
     * boolean and formula cells add only the separator, so later values keep their position.
     */
    private static String leDadosXls(Sheet sheet) {
        StringBuilder buf = new StringBuilder();
        for (Iterator<Row> rowIterator = sheet.iterator(); rowIterator.hasNext();) {
            Row row = rowIterator.next();
            int qt = 0;
            // Only cells physically stored in the row are visited, so a cell that was never
            // written adds no separator and shifts the later values left.
            for (Iterator<Cell> cellIterator = row.cellIterator(); cellIterator.hasNext();) {
                Cell cell = cellIterator.next();

                switch (cell.getCellType()) {
                    case Cell.CELL_TYPE_STRING:
                        buf.append(cell.getStringCellValue()).append("=");
                        break;
                    case Cell.CELL_TYPE_NUMERIC:
                        Double valor = cell.getNumericCellValue();
                        // new BigDecimal(double) keeps the exact binary value before rounding;
                        // half-up rounds away from zero, so -2.5 becomes "-3".
                        String valorFormatado = new BigDecimal(valor).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
                        buf.append(valorFormatado).append("=");
                        break;
                    default:
                        buf.append("=");
                        break;
                }

            }
            // troca o ultimo separador "=" da linha por quebra de linha
            buf.replace(buf.length() - 1, buf.length(), "\n");
        }
        return buf.toString();
    }

    /**
     * Unlike importarArquivo, an empty map is not rejected here; it goes straight to the parser.
     */
    private void importarDadosAdicionais() {
        try {
            FileInputStream fis = getArquivo();
            if (existeArquivo(fis)) {
                HashMap<String, String> arquivo = lerArquivoXls(fis);
                StringBuilder bui = new StringBuilder();
                atualizarBarraProgresso(arquivo);
                // The list holds the codes of rows whose exam was not found in the exam list.
                List<String> excluidos = ParserImportacaoSaoMarcos.importarDadosAdicionais(arquivo, codigoLabExterno, progress, this);
                anexarTextoInformacoes(bui.append("\nImportação concluída").toString());
                progress.setValue(progress.getMaximum());
                Thread.sleep(50);
                if (listaPreenchida(excluidos.size())) {
                    bui.append("\n\nOs seguintes exames abaixo não foram encontrados na lista de exames: \n\n");
                    bui.append("+--------+\n");
                    bui.append("| CODIGO | \n");
                    bui.append("+--------+");
                    for (String ex : excluidos) {
                        // Same 7-character code cell as the exams table, so each row lines up
                        // under the 8-dash border.
                        bui.append("\n| ").append(StringUtil.formatarColuna(ex, 7, 'e')).append("|");
                    }
                    bui.append("\n+--------+");
                    setTextoInformacoes(bui.toString());
                    progress.setVisible(false);
                }
            }
        } catch (SQLException ex) {
            anexarTextoInformacoes(ex.getMessage());
        } catch (Exception e) {
            String mensagem = e.getMessage() == null ? "" : e.getMessage();
            ErrorLogger.mostraMensagem(this, "Não foi possível importar arquivo - Lab. ".concat(protocolo.name()).concat(" ").concat(mensagem), e.getStackTrace());
        }
    }

    private void importarResultados() {
        boolean retorno = false;
        try {
            FileInputStream fis = getArquivo();
            if (existeArquivo(fis)) {
                HashMap<String, String> arquivo = lerArquivoXls(fis);
                StringBuilder bui = new StringBuilder();
                atualizarBarraProgresso(arquivo);
                // Returns the exam codes missing from the exam table; each one becomes a row in
                // the table below.
                List<String> excluidos = ParserImportacaoSaoMarcos.importarCamposResultado(arquivo, codigoLabExterno, progress, this);
                progress.setValue(progress.getMaximum());
                anexarTextoInformacoes(bui.append("\nImportação concluída").toString());
                Thread.sleep(50);
                if (listaPreenchida(excluidos.size())) {
                    bui.append("\n\nOs seguintes exames abaixo não foram encontrados na tabela exame: \n\n");
                    bui.append("+--------++\n");
                    bui.append("| CODIGO |\n");
                    bui.append("+--------+");
                    for (String ex : excluidos) {
                        bui.append("\n| ").append(StringUtil.formatarColuna(ex, 7, 'e')).append("|");
                    }
                    bui.append("\n+--------+");
                    setTextoInformacoes(bui.toString());
                    progress.setVisible(false);
                    retorno = true;
                }
            }
        } catch (SQLException ex) {
            anexarTextoInformacoes(ex.getMessage());
        } catch (Exception e) {
            retorno = false;
            String mensagem = e.getMessage() == null ? "" : e.getMessage();
            ErrorLogger.mostraMensagem(this, "Não foi possível importar arquivo - Lab. ".concat(protocolo.name()).concat(" ").concat(mensagem), e.getStackTrace());
        }
    }

    /**
     * Shared by all three imports, so the text always says "Importando exames..." whichever button
     * was pressed.
     */
    private void atualizarBarraProgresso(HashMap<String, String> arquivo) throws InterruptedException {
        setTextoInformacoes("");
        anexarTextoInformacoes("Importando exames...\n");
        Thread.sleep(50);
        progress.setValue(0);
        progress.setVisible(true);
        if (validaProgress()) {
            String exames = arquivo.get(PLANILHAEXAME);
            if (!Funcoes.textoVazio(exames)) {
                // The maximum is the number of lines in the exam sheet even for the other two
                // imports; exam text "a=b\nc=d\n" splits into 2 lines, since split drops the
                // trailing empty string. Without an exam sheet the previous maximum is left as it
                // was.
                String[] linhas = exames.split("\n");
                progress.setMaximum(linhas.length);
            }
            progress.setValue(0);
        }
    }

    @Override
    protected void habilitarBotoes(boolean habilitar) {
        getButtonImportar().setEnabled(habilitar);
        getButtonImportar().setEnabled(habilitar);
        buttonImportarCamposResultados.setEnabled(habilitar);
        buttonImportarDadosAdicionais.setEnabled(habilitar);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonImportarDadosAdicionais) {
            // Disabling on the event thread before the worker starts stops a second click from
            // launching a parallel import.
            habilitarBotoes(false);
            new Thread(tituloThread) {
                @Override
                public void run() {
                    // The import methods catch their own exceptions, so the buttons are re-enabled
                    // even after a failed import.
                    habilitarBotoes(false);
                    importarDadosAdicionais();
                    habilitarBotoes(true);
                }
            }.start();
        }
        if (e.getSource() == buttonImportarCamposResultados) {
            habilitarBotoes(false);
            new Thread(tituloThread) {
                @Override
                public void run() {
                    habilitarBotoes(false);
                    importarResultados();
                    habilitarBotoes(true);
                }
            }.start();
        } else {
            super.actionPerformed(e);
        }
    }

    private boolean listaPreenchida(int size) {
        return size > 0;
    }

    private boolean validaProgress() {
        return progress != null;
    }

    private boolean existeArquivo(FileInputStream fis) {
        return fis != null;
    }

    private boolean arquivoSelecionado(JFileChooser chooser) {
        // showOpenDialog is modal and blocks until the user confirms or cancels; only an approval
        // counts as a selection.
        return chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION;
    }

}

/*
 * Lets the user pick an Excel workbook for an external lab, turns two of its sheets into exam data
 * and replaces that lab's stored exam list in the database. importarArquivo drives the flow: each
 * converter reads its sheet's header row into column-position fields, then maps every later row
 * through those positions. The parser builds exams from both lists, and the old exams are loaded,
 * compared, deleted and replaced by the new ones. The main sheet's rows must be read before
 * anything touches the database, and examesAtualizados must be created before the comparison loop
 * fills it. A text report of removed and updated exams ends the run.
 */
package evtevex.laboratorio.util.parsers.mercolabws;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.AbstractImportadorLabExterno;
import evtevex.laboratorio.util.parsers.IntegracaoLabExternoUtil;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.mercolabws.dto.DadosAdicionaisMercolabDTO;
import evtevex.laboratorio.util.parsers.mercolabws.dto.ExameMercolabDTO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Subclass of AbstractImportadorLabExterno that overrides importarArquivo; it uses the inherited
 * progress bar, protocolo, setTextoInformacoes and the import button.
 */
public class ImportacaoMercolabWS extends AbstractImportadorLabExterno {

    private static final String TITULO = "Importação de Exames";
    private static final String DESCRICAO = "Importação de exames do Lab. Mercolab.";
    /**
     * The main sheet's headers from here to COL_VALOR_REFERENCIA are matched exactly, case
     * included, by definirPosicaoColunas.
     */
    private static final String COL_COD_EXAME_UNIMED = "Cód. Exame Unimed";
    private static final String COL_NOME_EXAME = "Nome Exame";
    private static final String COL_METODO = "Método";
    private static final String COL_MATERIAL = "Material";
    private static final String COL_VERSAO_MASCARA = "Versão da Máscara";
    private static final String COL_NOME_MASCARA = "Nome da Máscara";
    private static final String COL_CODIGO_CAMPO = "Código do Campo";
    private static final String COL_ID_CAMPO = "ID do Campo";
    private static final String COL_NOME_CAMPO = "Nome do Campo";
    private static final String COL_UNIDADE_MEDIDA = "Unidade de Medida";
    private static final String COL_SEQUENCIA = "Sequência";
    private static final String COL_OBRIGATORIO = "Obrigatório";
    private static final String COL_TIPO_CAMPO = "Tipo de Campo";
    private static final String COL_MINIMO_VALIDO = "Mínimo Válido";
    private static final String COL_MAXIMO_VALIDO = "Máximo Válido";
    private static final String COL_MINIMO_CRITICO = "Mínimo Crítico";
    private static final String COL_MAXIMO_CRITICO = "Máximo Crítico";
    private static final String COL_VALOR_REFERENCIA = "Valor de Referência";
    /**
     * COL_INFORMACOES and COL_RESPOSTAS, together with COL_COD_EXAME_UNIMED, are matched by
     * substring in the additional-data sheet, so a header only has to contain them.
     */
    private static final String COL_INFORMACOES = "CodigoPerguntaQuestionario";
    private static final String COL_RESPOSTAS = "RespostaQuestionario";

    /**
     * Access code handed out by the static getModuloAcesso; it is parsed once, when the class
     * loads.
     */
    private static final long ACESSO_TELA = Long.valueOf("904000101");
    /**
     * Column positions for the main sheet. -1 means the header was not found.
     * definirPosicaoColunas sets them and the row converter reads them, counting cells in iterator
     * order and not by sheet column letter.
     */
    private int colCodExame = -1;
    private int colNomeExame = -1;
    private int colMetodo = -1;
    private int colMaterial = -1;
    private int colVersaoMascara = -1;
    private int colNomeMascara = -1;
    private int colCodCampo = -1;
    private int colIdCampo = -1;
    private int colNomeCampo = -1;
    private int colUnidadeMedida = -1;
    private int colSequencia = -1;
    private int colObrigatorio = -1;
    private int colTipoCampo = -1;
    private int colMinimoValido = -1;
    private int colMaximoValido = -1;
    private int colMinimoCritico = -1;
    private int colMaximoCritico = -1;
    private int colValorReferencia = -1;

    /**
     * Positions for the additional-data sheet, with the same -1 rule, set by
     * definirPosicaoColunasDadosAdicionais.
     */
    private int colCodExameInfo = -1;
    private int colInformacao = -1;
    private int colRespostas = -1;

    private int codigoLabExterno;

    /**
     * A field, not a local, because comparaXmlExameMercolab adds to it while being called from the
     * lambda in the comparison loop.
     */
    private List<ExameMercolabDTO> examesAtualizados;

    private final ParserImportacaoMercolabWS parserImportacao;

    /**
     * The lab code goes to the superclass and is also kept here for the load, delete and insert
     * calls. A single parser instance serves every import.
     */
    public ImportacaoMercolabWS(int codigoLabExterno) {
        super(TITULO, DESCRICAO, codigoLabExterno, Protocolo.MercolabWS);
        getButtonImportar().setText("Importar Exames");
        parserImportacao = new ParserImportacaoMercolabWS();
        this.codigoLabExterno = codigoLabExterno;
    }

    @Override
    protected boolean importarArquivo() {
        try {
            JFileChooser chooser = ComponenteFactory.novoJFileChooser();
            // With the accept-all filter removed, the dialog offers only the xls/xlsx filter.
            chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
            chooser.setFileFilter(ComponenteFactory.novoFileFilter(
                    "Arquivo XLS do Lab. ".concat(protocolo.name()).concat(" (*.xls, *.xlsx)"), "xls", "xlsx")
            );
            if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
                return true;
            }
            File file = chooser.getSelectedFile();
            List<DadosAdicionaisMercolabDTO> dadosAdicionaisMercolabDTO = new ArrayList<>();

            // Each converter gets its own FileInputStream, because building a workbook consumes
            // the stream it is given.
            List<ExameImportacaoMercolabWSDTO> examesMercolab = converterListaExamesXLSParaExameImportacaoMercolabWSDTO(new FileInputStream(file));
            if (!examesMercolab.isEmpty()) {
                // If the additional sheet is missing, this list comes back empty after a warning,
                // and the import still goes on.
                dadosAdicionaisMercolabDTO = converterListaExamesXLSParaDadosAdicionaisMercolabWSDTO(new FileInputStream(file));
                setTextoInformacoes("Importando exames...\n");
                progress.setValue(0);
                progress.setVisible(true);

                List<ExameMercolabDTO> examesListaImportada = parserImportacao.importarExames(examesMercolab, dadosAdicionaisMercolabDTO, progress);

                Statement st = Conexao.getStatement();
                // Previously stored exams for this lab, loaded through the same Statement that the
                // deletes and inserts use below.
                List<ExameMercolabDTO> examesAntigo = parserImportacao.loadExamesMercolab(st, codigoLabExterno);

                List<ExameMercolabDTO> examesRemovidos = new ArrayList<>();
                // Must be created before the loop below, since comparaXmlExameMercolab adds to it
                // during anyMatch.
                examesAtualizados = new ArrayList<>();

                if (!examesAntigo.isEmpty()) {
                    for (ExameMercolabDTO ex : examesAntigo) {
                        // && short-circuits, so the comparison runs only for an imported exam with
                        // the same code. Example: old {A,B} and new {A,C}: A is compared and
                        // listed as updated if its XML changed; B finds no match and is reported
                        // as removed.
                        if (examesListaImportada.stream().anyMatch((a) -> (a.getCodigoExame().contentEquals(ex.getCodigoExame()) && comparaXmlExameMercolab(ex, a)))) {
                            // Both branches delete the old exam, so every stored exam is removed
                            // and the full imported list is inserted below.
                            IntegracaoLabExternoUtil.deletaExame(st, Variaveis.filialPadrao, codigoLabExterno, 15, ex.getCodigoExame());
                        } else {
                            // Only the code and description are copied, which is all the
                            // removed-exams report prints.
                            ExameMercolabDTO exameremovido = new ExameMercolabDTO();
                            exameremovido.setCodigoExame(ex.getCodigoExame());
                            exameremovido.setDescricaoExame(ex.getDescricaoExame());
                            examesRemovidos.add(exameremovido);
                            IntegracaoLabExternoUtil.deletaExame(st, Variaveis.filialPadrao, codigoLabExterno, 15, ex.getCodigoExame());
                        }
                    }
                }

                // The bar is reused: the parser advanced it first, and here it counts inserts from
                // 1 to the list size.
                progress.setMaximum(examesListaImportada.size());
                int contador = 1;

                for (ExameMercolabDTO exameMercolab : examesListaImportada) {
                    progress.setValue(contador++);
                    // Every imported exam is inserted, including codes that were not stored
                    // before. Those new codes (C in the example above) appear in neither report.
                    IntegracaoLabExternoUtil.insertExame(st, Variaveis.filialPadrao, codigoLabExterno,
                            15, exameMercolab.getCodigoExame(), exameMercolab.getDescricaoExame(), parserImportacao.getXmlExameMercolab(exameMercolab));
                }

                // An InterruptedException from this pause ends in the catch below like any other
                // failure.
                Thread.sleep(50);

                StringBuilder bui = new StringBuilder();
                // The removed-exams table is written only when at least one old code is absent
                // from the file.
                if (examesRemovidos != null && examesRemovidos.size() > 0) {
                    bui.append("\n\nOs seguintes exames abaixo foram excluídos: \n\n");
                    bui.append("\t+--------------------------------------------------+--------------------------------------------------+\n");
                    bui.append("\t|              CODIGO EXAME                        |               DESCRICAO EXAME                    |\n");
                    bui.append("\t+--------------------------------------------------+--------------------------------------------------+");
                    for (ExameMercolabDTO e : examesRemovidos) {
                        // Code and description are each formatted to a 50-character column between
                        // the pipe borders.
                        bui.append("\n\t|").append(StringUtil.formatarColuna(e.getCodigoExame(), 50, 'c'));
                        bui.append("|").append(StringUtil.formatarColuna(e.getDescricaoExame(), 50, 'c')).append("|");
                    }
                    bui.append("\n\t+--------------------------------------------------+--------------------------------------------------+");

                    setTextoInformacoes(bui.toString());
                }

                if (examesAtualizados != null && examesAtualizados.size() > 0) {
                    // The builder is cleared so the updated-exams table does not repeat the
                    // removed-exams text.
                    bui.delete(0, bui.length());
                    bui.append("\n\nOs seguintes exames abaixo foram atualizados: \n\n");
                    bui.append("\t+--------------------------------------------------+--------------------------------------------------+\n");
                    bui.append("\t|              CODIGO EXAME                        |               DESCRICAO EXAME                    |\n");
                    bui.append("\t+--------------------------------------------------+--------------------------------------------------+");
                    for (ExameMercolabDTO e : examesAtualizados) {
                        bui.append("\n\t|").append(StringUtil.formatarColuna(e.getCodigoExame(), 50, 'c'));
                        bui.append("|").append(StringUtil.formatarColuna(e.getDescricaoExame(), 50, 'c')).append("|");
                    }
                    bui.append("\n\t+--------------------------------------------------+--------------------------------------------------+");

                    setTextoInformacoes(bui.toString(), false);
                }

                setTextoInformacoes("\nImportação concluída", false);
                progress.setVisible(false);

                return true;
            }
            // An empty result means the sheet or its headers were missing, and a warning has
            // already been shown. A sheet with only a header row also lands here, with no message.
            return false;
        } catch (Exception e) {
            // Any failure during reading, parsing or database work ends up here. The user sees the
            // message and the import reports failure. The transaction is rolled back, so the stored
            // exams are not lost to a half-written new list.
            try {
                // A SQLException from the rollback is swallowed, so the user still sees the
                // original error below.
                Conexao.anulaSQL();
            } catch (SQLException e1) {
                // ignora exceção
            }
            // The message joins the protocol name and the exception text; the stack trace goes
            // along to ErrorLogger.
            ErrorLogger.mostraMensagem(this, String.format("Não foi possivel importar arquivo - Lab. %s %s ", protocolo.name(), e.getMessage()), e.getStackTrace());
            return false;
        }
    }

    // Registra o exame novo como atualizado quando o XML difere do antigo; sempre retorna true
    private boolean comparaXmlExameMercolab(ExameMercolabDTO exameAntigo, ExameMercolabDTO exameNovo) {
        // If the stored exam has no old XML, the comparison uses the empty string, so any
        // non-blank new XML counts as changed.
        String xmlExameAntigo = "";
        if (exameAntigo.isExameAntigo()) {
            xmlExameAntigo = exameAntigo.getXmlExameAntigo().trim();
        }
        // Both sides are trimmed and compared ignoring case, so "<X/> " and "<x/>" are equal and
        // the exam is not listed.
        if (!parserImportacao.getXmlExameMercolab(exameNovo).trim().equalsIgnoreCase(xmlExameAntigo)) {
            examesAtualizados.add(exameNovo);
        }

        // Because the result is always true, anyMatch stops at the first imported exam with a
        // matching code. A code repeated in the file is compared only once.
        return true;
    }

    /**
     * Reads the first sheet whose name contains "DE...PARA... CAMPOS". Row 0 is taken as the
     * header and every later row becomes one DTO.
     */
    private List<ExameImportacaoMercolabWSDTO> converterListaExamesXLSParaExameImportacaoMercolabWSDTO(InputStream input) throws Exception {
        List<ExameImportacaoMercolabWSDTO> examesImportacao = new ArrayList<>();

        XSSFWorkbook arquivoExcel = new XSSFWorkbook(input);
        int indicePlanilhaImportacao = getIndicePlanilhaImportacao(arquivoExcel);
        if (indicePlanilhaImportacao == -1) {
            Funcoes.mensagem(this, "Planilha 'DE...PARA... CAMPOS' não encontrada no arquivo.\nImportação não realizada", JOptionPane.WARNING_MESSAGE);
            return examesImportacao;
        }
        XSSFSheet planilha = arquivoExcel.getSheetAt(indicePlanilhaImportacao);
        // getLastRowNum is a zero-based index of the last row, hence <=.
        for (int numLinha = 0; numLinha <= planilha.getLastRowNum(); numLinha++) {
            Row linha = planilha.getRow(numLinha);
            // Rows absent from the sheet are skipped. If row 0 itself is absent, the positions
            // stay -1 and the check on the first data row fails.
            if (linha == null) {
                continue;
            }
            Iterator<Cell> colunas = linha.cellIterator();
            if (numLinha == 0) {
                definirPosicaoColunas(colunas);
            } else {
                // The header check runs only until the first DTO is added. A bad header stops the
                // read before any row is converted.
                if (examesImportacao.isEmpty() && !colunasPosicionadas()) {
                    Funcoes.mensagem(this, "Colunas não conferem com o padrão da lista de exames.\nImportação não realizada", JOptionPane.WARNING_MESSAGE);
                    return examesImportacao;
                }
                // Cell-type errors in a row, such as text read from a numeric cell, throw and are
                // handled by the catch in importarArquivo.
                examesImportacao.add(converterLinhaPlanilhaParaExameImportacaoMercolabWSDTO(colunas));
            }

        }

        return examesImportacao;
    }

    /**
     * Same pattern as the main sheet, for the sheet whose name contains "INFORMACOES EXAMES".
     */
    private List<DadosAdicionaisMercolabDTO> converterListaExamesXLSParaDadosAdicionaisMercolabWSDTO(InputStream input) throws IOException {
        List<DadosAdicionaisMercolabDTO> dadosAdicionaisMercolab = new ArrayList<>();

        XSSFWorkbook arquivoExcel = new XSSFWorkbook(input);
        int indicePlanilhaDadosAdicionais = getIndicePlanilhaDadosAdicionais(arquivoExcel);
        // Unlike the main sheet, an empty result here does not stop importarArquivo.
        if (indicePlanilhaDadosAdicionais == -1) {
            Funcoes.mensagem(this, "Planilha 'INFORMACOES EXAMES' não encontrada no arquivo.\nImportação não realizada", JOptionPane.WARNING_MESSAGE);
            return dadosAdicionaisMercolab;
        }
        XSSFSheet planilhaDadosAdicionais = arquivoExcel.getSheetAt(indicePlanilhaDadosAdicionais);
        for (int numLinha = 0; numLinha <= planilhaDadosAdicionais.getLastRowNum(); numLinha++) {
            Row linha = planilhaDadosAdicionais.getRow(numLinha);
            if (linha == null) {
                continue;
            }
            Iterator<Cell> colunas = linha.cellIterator();
            if (numLinha == 0) {
                definirPosicaoColunasDadosAdicionais(colunas);
            } else {
                // Reuses the same warning text as the main sheet when the code, question or answer
                // header is missing.
                if (dadosAdicionaisMercolab.isEmpty() && !colunasDadosAdicionaisPosicionadas()) {
                    Funcoes.mensagem(this, "Colunas não conferem com o padrão da lista de exames.\nImportação não realizada", JOptionPane.WARNING_MESSAGE);
                    return dadosAdicionaisMercolab;
                }
                dadosAdicionaisMercolab.add(converterLinhaPlanilhaParaDadosAdicionaisMercolabWSDTO(colunas));
            }
        }
        return dadosAdicionaisMercolab;
    }

    /**
     * Walks the row's cells and assigns each one whose running position equals a stored column
     * index. Positions left at -1 never match, so those fields stay unset.
     */
    private ExameImportacaoMercolabWSDTO converterLinhaPlanilhaParaExameImportacaoMercolabWSDTO(Iterator<Cell> colunas) {
        ExameImportacaoMercolabWSDTO exameImp = new ExameImportacaoMercolabWSDTO();
        int posicaoColuna = 0;
        while (colunas.hasNext()) {
            Cell celula = colunas.next();
            if (posicaoColuna == colCodExame) {
                // getStringCellValue throws on a numeric cell in Apache POI, so these columns must
                // hold text.
                exameImp.setCodExameUnimed(celula.getStringCellValue().trim());
            } else if (posicaoColuna == colNomeExame) {
                exameImp.setNomeExame(celula.getStringCellValue().trim());
            } else if (posicaoColuna == colMetodo) {
                exameImp.setMetodo(celula.getStringCellValue().trim());
            } else if (posicaoColuna == colMaterial) {
                exameImp.setMaterial(celula.getStringCellValue().trim());
            } else if (posicaoColuna == colVersaoMascara) {
                // intValue truncates toward zero: 2.0 gives 2 and 2.7 gives 2.
                Double d = new Double(celula.getNumericCellValue());
                exameImp.setVersaoMascara(d.intValue());
            } else if (posicaoColuna == colNomeMascara) {
                exameImp.setNomeMascara(celula.getStringCellValue().trim());
            } else if (posicaoColuna == colCodCampo) {
                Double d = new Double(celula.getNumericCellValue());
                exameImp.setCodigoCampo(d.intValue());
            } else if (posicaoColuna == colIdCampo) {
                exameImp.setIdCampo(celula.getStringCellValue().trim());
            } else if (posicaoColuna == colNomeCampo) {
                exameImp.setNomeCampo(celula.getStringCellValue().trim());
            } else if (posicaoColuna == colUnidadeMedida) {
                exameImp.setUnidadeMedida(celula.getStringCellValue().trim());
            } else if (posicaoColuna == colSequencia) {
                Double d = new Double(celula.getNumericCellValue());
                exameImp.setSequencia(d.intValue());
            } else if (posicaoColuna == colObrigatorio) {
                exameImp.setObrigatorio(celula.getStringCellValue().trim());
            } else if (posicaoColuna == colTipoCampo) {
                exameImp.setTipoCampo(celula.getStringCellValue().trim());
            } else if (posicaoColuna == colMinimoValido) {
                // Limit columns are kept as raw doubles with no rounding.
                exameImp.setMinimoValido(celula.getNumericCellValue());
            } else if (posicaoColuna == colMaximoValido) {
                exameImp.setMaximoValido(celula.getNumericCellValue());
            } else if (posicaoColuna == colMinimoCritico) {
                exameImp.setMinimoCritico(celula.getNumericCellValue());
            } else if (posicaoColuna == colMaximoCritico) {
                exameImp.setMaximoCritico(celula.getNumericCellValue());
            } else if (posicaoColuna == colValorReferencia) {
                exameImp.setValorReferencia(celula.getStringCellValue().trim());
            }
            // Cells whose position matches no known column are ignored, but they still advance the
            // count.
            posicaoColuna++;
        }

        return exameImp;
    }

    private DadosAdicionaisMercolabDTO converterLinhaPlanilhaParaDadosAdicionaisMercolabWSDTO(Iterator<Cell> colunas) {
        DadosAdicionaisMercolabDTO dadosAdicionais = new DadosAdicionaisMercolabDTO();
        int posicaoColuna = 0;
        while (colunas.hasNext()) {
            Cell celula = colunas.next();
            if (posicaoColuna == colCodExameInfo) {
                dadosAdicionais.setCodigoExame(celula.getStringCellValue().trim());
            } else if (posicaoColuna == colInformacao) {
                // The question text is kept untrimmed, while the exam code and answers are
                // trimmed.
                dadosAdicionais.setInformacao(celula.getStringCellValue());
            } else if (posicaoColuna == colRespostas) {
                dadosAdicionais.setRespostas(celula.getStringCellValue().trim());
            }
            posicaoColuna++;
        }
        return dadosAdicionais;
    }

    /**
     * Each header cell is matched by exact equality. If a header appears twice, the later position
     * overwrites the earlier one.
     */
    private void definirPosicaoColunas(Iterator<Cell> colunas) {
        int posicaoColuna = 0;
        while (colunas.hasNext()) {
            Cell celula = colunas.next();
            String nomeColuna = celula.getStringCellValue();
            if (nomeColuna.equals(COL_COD_EXAME_UNIMED)) {
                colCodExame = posicaoColuna;
            } else if (nomeColuna.equals(COL_NOME_EXAME)) {
                colNomeExame = posicaoColuna;
            } else if (nomeColuna.equals(COL_METODO)) {
                colMetodo = posicaoColuna;
            } else if (nomeColuna.equals(COL_MATERIAL)) {
                colMaterial = posicaoColuna;
            } else if (nomeColuna.equals(COL_VERSAO_MASCARA)) {
                colVersaoMascara = posicaoColuna;
            } else if (nomeColuna.equals(COL_NOME_MASCARA)) {
                colNomeMascara = posicaoColuna;
            } else if (nomeColuna.equals(COL_CODIGO_CAMPO)) {
                colCodCampo = posicaoColuna;
            } else if (nomeColuna.equals(COL_ID_CAMPO)) {
                colIdCampo = posicaoColuna;
            } else if (nomeColuna.equals(COL_NOME_CAMPO)) {
                colNomeCampo = posicaoColuna;
            } else if (nomeColuna.equals(COL_UNIDADE_MEDIDA)) {
                colUnidadeMedida = posicaoColuna;
            } else if (nomeColuna.equals(COL_SEQUENCIA)) {
                colSequencia = posicaoColuna;
            } else if (nomeColuna.equals(COL_OBRIGATORIO)) {
                colObrigatorio = posicaoColuna;
            } else if (nomeColuna.equals(COL_TIPO_CAMPO)) {
                colTipoCampo = posicaoColuna;
            } else if (nomeColuna.equals(COL_MINIMO_VALIDO)) {
                colMinimoValido = posicaoColuna;
            } else if (nomeColuna.equals(COL_MAXIMO_VALIDO)) {
                colMaximoValido = posicaoColuna;
            } else if (nomeColuna.equals(COL_MINIMO_CRITICO)) {
                colMinimoCritico = posicaoColuna;
            } else if (nomeColuna.equals(COL_MAXIMO_CRITICO)) {
                colMaximoCritico = posicaoColuna;
            } else if (nomeColuna.equals(COL_VALOR_REFERENCIA)) {
                colValorReferencia = posicaoColuna;
            }
            posicaoColuna++;
        }
    }

    /**
     * Substring match, so a header such as "Cód. Exame Unimed (info)" still counts. The else-if
     * order decides which field a cell goes to when its text contains more than one name.
     */
    private void definirPosicaoColunasDadosAdicionais(Iterator<Cell> colunas) {
        int posicaoColuna = 0;
        while (colunas.hasNext()) {
            Cell celula = colunas.next();
            String nomeColuna = celula.getStringCellValue();
            if (nomeColuna.contains(COL_COD_EXAME_UNIMED)) {
                colCodExameInfo = posicaoColuna;
            } else if (nomeColuna.contains(COL_INFORMACOES)) {
                colInformacao = posicaoColuna;
            } else if (nomeColuna.contains(COL_RESPOSTAS)) {
                colRespostas = posicaoColuna;
            }
            posicaoColuna++;
        }
    }

    /**
     * Only these ten columns are required. Código do Campo, Sequência, Obrigatório, Tipo de Campo
     * and the four limit columns may be absent and simply stay unset.
     */
    private boolean colunasPosicionadas() {
        return colCodExame > -1
                && colNomeExame > -1
                && colMaterial > -1
                && colMetodo > -1
                && colVersaoMascara > -1
                && colNomeMascara > -1
                && colIdCampo > -1
                && colNomeCampo > -1
                && colUnidadeMedida > -1
                && colValorReferencia > -1;
    }

    /**
     * All three additional-data columns are required.
     */
    private boolean colunasDadosAdicionaisPosicionadas() {
        return colCodExameInfo > -1
                && colInformacao > -1
                && colRespostas > -1;
    }

    /**
     * Returns the index of the first sheet whose name contains the text, or -1 if none does.
     * Earlier sheets win when several match.
     */
    private int getIndicePlanilhaImportacao(XSSFWorkbook arquivoExcel) {
        int quantPlanilhas = arquivoExcel.getNumberOfSheets();
        int indicePlanilhaImportacao = -1;
        for (int i = 0; i < quantPlanilhas; i++) {
            XSSFSheet planilha = arquivoExcel.getSheetAt(i);
            if (planilha.getSheetName().contains("DE...PARA... CAMPOS")) {
                indicePlanilhaImportacao = i;
                break;
            }
        }
        return indicePlanilhaImportacao;
    }

    /**
     * Same search for the additional-data sheet, with the same first-match and -1 rules.
     */
    private int getIndicePlanilhaDadosAdicionais(XSSFWorkbook arquivoExcel) {
        int quantPlanilhas = arquivoExcel.getNumberOfSheets();
        int indicePlanilhaImportacao = -1;
        for (int i = 0; i < quantPlanilhas; i++) {
            XSSFSheet planilha = arquivoExcel.getSheetAt(i);
            if (planilha.getSheetName().contains("INFORMACOES EXAMES")) {
                indicePlanilhaImportacao = i;
                break;
            }
        }
        return indicePlanilhaImportacao;
    }

    /**
     * Static, so the access code can be read without opening the screen.
     */
    public static long getModuloAcesso() {
        return ACESSO_TELA;
    }

}

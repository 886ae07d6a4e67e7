/*
 * Imports results from the first sheet of an XLS or XLSX file the user picks and writes them to
 * pending samples; it also updates exam situations when a request is recorded. buscarResultados
 * opens a file chooser and hands the path to parse. parse calls lerXls, which maps header text to
 * column indexes through processaLinha and preencheIndexInformacoes, and which turns each row into
 * a list of cell values with getCelulaValor. For each row, parse splits Sample Name into
 * fil_codigo, req_codigo and rec_codigo and looks up the requisition and exam. It then builds a
 * map prefixed by the row's Target Name using one of the four get methods and passes it to
 * atualizarDadosExame. The single listaIndex filled by lerXls is shared by every row, so all rows
 * are read through the same column positions.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sds7500;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;
import evtevex.util.Funcoes;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class InterfaceListener extends InterfaceArquivoListener {

    /**
     * Settings of the first entry in Variaveis.equipamentos, read when the listener is created;
     * only its import directory is used, as the chooser's starting folder.
     */
    ConfiguracaoSerial configuracao = Variaveis.equipamentos.get(0);
    /**
     * Header keys are looked up exactly as read from the sheet, so each string must equal a column
     * title character for character; a title absent from the sheet leaves no entry in listaIndex.
     */
    private static final String WELL = "well";
    private static final String SAMPLENAME = "Sample Name";
    private static final String TARGETNAME = "Target Name";
    private static final String TASK = "Task";
    private static final String REPORTER = "Reporter";
    private static final String QUENCHER = "Quencher";
    private static final String CT = "C?";
    private static final String CTMEAN = "C? Mean";
    private static final String CTSD = "C? SD";
    private static final String QUANTITY = "Quantity";
    private static final String QUANTITYMEAN = "Quantity Mean";
    private static final String QUANTITYSD = "Quantity SD";
    private static final String AUTOMATICCTTHRESHOLD = "Automatic Ct Threshold";
    private static final String CTTHRESHOLD = "Ct Threshold";
    private static final String AUTOMATICBASELINE = "Automatic Baseline";
    private static final String BASELINESTART = "Baseline Start";
    private static final String BASELINEEND = "Baseline End";
    private static final String COMMENTS = "Comments";
    private static final String EXPFAIL = "EXPFAIL";

    /**
     * Results come only from the file the user picks, whatever the dates passed in; cancelling the
     * dialog imports nothing.
     */
    @Override
    public void buscarResultados(Date inicio, Date termino) {
        JFileChooser chooser = ComponenteFactory.novoJFileChooser(
                "Arquivo para importação", configuracao.getDiretorioImportacao());

        if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            parse(chooser.getSelectedFile().getPath());
        }
    }

    /**
     * Works only on an existing regular file whose text after the last dot is XLS or XLSX in any
     * case, such as "run.xlsx"; any other path is ignored without a message. A name with no dot is
     * compared whole, because lastIndexOf gives -1 and substring(0) keeps it. Returns null on
     * every path.
     */
    @Override
    public String parse(String path) {

        File file = new File(path);
        if (file.isFile() && (file.getName().substring(file.getName().lastIndexOf(".") + 1).toUpperCase().equals("XLSX")
                || file.getName().substring(file.getName().lastIndexOf(".") + 1).toUpperCase().equals("XLS"))) {
            // Both statements are taken before the try so the finally block can close them
            // whatever happens; the same pair is handed to atualizarDadosExame for every row.
            Statement st = Conexao.getStatement();            
            Statement st2 = Conexao.getStatement();
            try {


                /*
                 * Lendo a primeira planilha
                 */                
                HashMap<String, Integer> listaIndex = new HashMap<>();
                // Besides returning the rows, this fills listaIndex with header text mapped to
                // column index. Rows are kept from the eighth row the sheet iterator yields, so
                // when rows 0 to 6 all exist the header row is the first entry and goes through
                // the same checks as data.
                List<List<Object>> planilhaResultado = lerXls(file, "", true, listaIndex);

                // An exception inside the loop, such as a row with fewer cells than a header
                // column or a title missing from listaIndex (null unboxed to int), jumps to the
                // catch blocks and stops all remaining rows. Problems found by the checks below
                // only report the row and continue.
                for (int i = 0; i < planilhaResultado.size(); i++) {

                    List<Object> cabecalho = planilhaResultado.get(0);
                    List<Object> retorno = planilhaResultado.get(i);

                    // Hyphens are removed and blanks trimmed before any check; a blank Sample Name
                    // cell becomes an empty string and the row is skipped without a message.
                    String amostra = retorno.get(listaIndex.get(SAMPLENAME)).toString().replaceAll("-", "").trim();

                    if (amostra.isEmpty()) {
                        continue;
                    }
                    // The code must be exactly as long as the three configured digit counts
                    // together, so that the three substrings below cover it with no gap or
                    // overrun; a mismatch is reported and the row skipped.
                    if ((amostra.trim().length() != (ParametrosGerais.getDigitosTuboFilial()
                            + ParametrosGerais.getDigitosTuboRequisicao()
                            + ParametrosGerais.getDigitosTuboTubo()))) {
                        fireExcecaoEncontrada(String.format("Amostra não localizada %s.", amostra));
                        continue;
                    }
                    
                    // Example with 2, 6 and 2 digits configured: "01-123456-01" became
                    // "0112345601" (length 10), giving fil_codigo "01", req_codigo "123456" and
                    // rec_codigo "01", the last taking everything after the first 8 characters.
                    String fil_codigo = amostra.substring(0, ParametrosGerais.getDigitosTuboFilial());
                    String req_codigo = amostra.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                    String rec_codigo = amostra.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                    // Only requisitions under ABA_PENDENTES are searched, so a sample that exists
                    // but is not pending is reported here as not found.
                    Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);

                    if (null == req) {
                        fireExcecaoEncontrada(String.format("Amostra não localizada %s %s %s.", fil_codigo, req_codigo, rec_codigo));
                        continue;
                    }

                    /*
                     * Verificando situação no LIS
                     */
                    String alternativo = (String) req[15];

                    // Element 15 of the requisition row is read as the alternative code and used
                    // for both this lookup and the exam lookup below.
                    String int_codigo = getIntCodigo(fil_codigo, req_codigo,
                            rec_codigo, alternativo);

                    if (int_codigo == null) {
                        fireExcecaoEncontrada(String.format("Amostra não localizada %s %s %s.", fil_codigo, req_codigo, rec_codigo));
                        continue;
                    }

                    // Each row names one target, so at most one of the four checks fills the map.
                    // A row whose Target Name matches none still reaches the exam update, with an
                    // empty map.
                    Map<String, Object> resultadosMap = new HashMap<>();

                    // Target names match ignoring case, so "n gene" or "N GENE" also selects
                    // getNGene.
                    if (retorno.get(listaIndex.get(TARGETNAME)).toString().equalsIgnoreCase("MS2")) {
                        resultadosMap.putAll(getMS2(retorno, listaIndex));
                    }

                    if (retorno.get(listaIndex.get(TARGETNAME)).toString().equalsIgnoreCase("N gene")) {
                        resultadosMap.putAll(getNGene(retorno, listaIndex));
                    }

                    if (retorno.get(listaIndex.get(TARGETNAME)).toString().equalsIgnoreCase("ORF1ab")) {
                        resultadosMap.putAll(getOrf1ab(retorno, listaIndex));
                    }

                    if (retorno.get(listaIndex.get(TARGETNAME)).toString().equalsIgnoreCase("S gene")) {
                        resultadosMap.putAll(getSGene(retorno, listaIndex));
                    }

                    /*
                     * Se o exame foi encontrado, então atualizar o exame
                     */
                    ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo,
                            req_codigo, rec_codigo, alternativo);

                    // The update runs per row, so a sample that appears on several target rows is
                    // updated once for each of them, each time with only that row's fields.
                    if (exame != null) {
                        atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo,
                                exame.getNomeExame(), exame.getCodigoMaterial(),
                                int_codigo, resultadosMap);
                        Conexao.arquivaSQL();
                    } else {
                        // A missing exam is reported with a message naming SALIVA, and the row is
                        // skipped.
                        fireExcecaoEncontrada(String.format("Amostra não localizada para o exame SALIVA %s %s %s.", fil_codigo, req_codigo, rec_codigo));
                        continue;
                    }

                }

                // The table is refreshed once, after the last row, and only when no exception
                // ended the loop.
                fireAtualizarTabela();

            } catch (IOException e) {
                // All three handlers report the same text, the file name followed directly by the
                // exception message; the finally block still closes both statements.
                fireExcecaoEncontrada("Resultado não encontrado no arquivo "
                        + file.getName() + e.getMessage());
            } catch (SQLException e) {
                fireExcecaoEncontrada("Resultado não encontrado no arquivo "
                        + file.getName() + e.getMessage());
            } catch (Exception e) {
                fireExcecaoEncontrada("Resultado não encontrado no arquivo "
                        + file.getName() + e.getMessage());
            } finally {
                Conexao.fecharStatement(st, st2);
            }
        }
        return null;
    }

    /**
     * Copies sixteen columns of one ORF1ab row into keys prefixed "orf1ab", each value passed
     * through trataValorNumerico. The key spellings, including "automaticcdthreshold", are exactly
     * what atualizarDadosExame receives, so renaming one changes the map it gets.
     */
    private Map<String, Object> getOrf1ab(List<Object> retorno, HashMap<String, Integer> listaIndex) {
        Map<String, Object> resultadosMap = new HashMap();
        resultadosMap.put("orf1abtask", trataValorNumerico(retorno.get(listaIndex.get(TASK))));
        resultadosMap.put("orf1abreporter", trataValorNumerico(retorno.get(listaIndex.get(REPORTER))));
        resultadosMap.put("orf1abquencher", trataValorNumerico(retorno.get(listaIndex.get(QUENCHER))));
        resultadosMap.put("orf1abct", trataValorNumerico(retorno.get(listaIndex.get(CT))));
        resultadosMap.put("orf1abctmean", trataValorNumerico(retorno.get(listaIndex.get(CTMEAN))));
        resultadosMap.put("orf1abctsd", trataValorNumerico(retorno.get(listaIndex.get(CTSD))));
        resultadosMap.put("orf1abquantity", trataValorNumerico(retorno.get(listaIndex.get(QUANTITY))));
        resultadosMap.put("orf1abquantitymean", trataValorNumerico(retorno.get(listaIndex.get(QUANTITYMEAN))));
        resultadosMap.put("orf1abquantitysd", trataValorNumerico(retorno.get(listaIndex.get(QUANTITYSD))));
        resultadosMap.put("orf1abautomaticcdthreshold", trataValorNumerico(retorno.get(listaIndex.get(AUTOMATICCTTHRESHOLD))));
        resultadosMap.put("orf1abctthreshold", trataValorNumerico(retorno.get(listaIndex.get(CTTHRESHOLD))));
        resultadosMap.put("orf1abautomaticbaseline", trataValorNumerico(retorno.get(listaIndex.get(AUTOMATICBASELINE))));
        resultadosMap.put("orf1abbaselinestart", trataValorNumerico(retorno.get(listaIndex.get(BASELINESTART))));
        resultadosMap.put("orf1abbaselineend", trataValorNumerico(retorno.get(listaIndex.get(BASELINEEND))));
        resultadosMap.put("orf1abcomments", trataValorNumerico(retorno.get(listaIndex.get(COMMENTS))));
        resultadosMap.put("orf1abexpfail", trataValorNumerico(retorno.get(listaIndex.get(EXPFAIL))));
        return resultadosMap;

    }

    /**
     * Same sixteen columns as getOrf1ab, keyed with the "sgene" prefix.
     */
    private Map<String, Object> getSGene(List<Object> retorno, HashMap<String, Integer> listaIndex) {
        Map<String, Object> resultadosMap = new HashMap();
        resultadosMap.put("sgenetask", trataValorNumerico(retorno.get(listaIndex.get(TASK))));
        resultadosMap.put("sgenereporter", trataValorNumerico(retorno.get(listaIndex.get(REPORTER))));
        resultadosMap.put("sgenequencher", trataValorNumerico(retorno.get(listaIndex.get(QUENCHER))));
        resultadosMap.put("sgenect", trataValorNumerico(retorno.get(listaIndex.get(CT))));
        resultadosMap.put("sgenectmean", trataValorNumerico(retorno.get(listaIndex.get(CTMEAN))));
        resultadosMap.put("sgenectsd", trataValorNumerico(retorno.get(listaIndex.get(CTSD))));
        resultadosMap.put("sgenequantity", trataValorNumerico(retorno.get(listaIndex.get(QUANTITY))));
        resultadosMap.put("sgenequantitymean", trataValorNumerico(retorno.get(listaIndex.get(QUANTITYMEAN))));
        resultadosMap.put("sgenequantitysd", trataValorNumerico(retorno.get(listaIndex.get(QUANTITYSD))));
        resultadosMap.put("sgeneautomaticcdthreshold", trataValorNumerico(retorno.get(listaIndex.get(AUTOMATICCTTHRESHOLD))));
        resultadosMap.put("sgenectthreshold", trataValorNumerico(retorno.get(listaIndex.get(CTTHRESHOLD))));
        resultadosMap.put("sgeneautomaticbaseline", trataValorNumerico(retorno.get(listaIndex.get(AUTOMATICBASELINE))));
        resultadosMap.put("sgenebaselinestart", trataValorNumerico(retorno.get(listaIndex.get(BASELINESTART))));
        resultadosMap.put("sgenebaselineend", trataValorNumerico(retorno.get(listaIndex.get(BASELINEEND))));
        resultadosMap.put("sgenecomments", trataValorNumerico(retorno.get(listaIndex.get(COMMENTS))));
        resultadosMap.put("sgeneexpfail", trataValorNumerico(retorno.get(listaIndex.get(EXPFAIL))));
        return resultadosMap;
    }

    /**
     * Same sixteen columns as getOrf1ab, keyed with the "ngene" prefix.
     */
    private Map<String, Object> getNGene(List<Object> retorno, HashMap<String, Integer> listaIndex) {
        Map<String, Object> resultadosMap = new HashMap();
        resultadosMap.put("ngenetask", trataValorNumerico(retorno.get(listaIndex.get(TASK))));
        resultadosMap.put("ngenereporter", trataValorNumerico(retorno.get(listaIndex.get(REPORTER))));
        resultadosMap.put("ngenequencher", trataValorNumerico(retorno.get(listaIndex.get(QUENCHER))));
        resultadosMap.put("ngenect", trataValorNumerico(retorno.get(listaIndex.get(CT))));
        resultadosMap.put("ngenectmean", trataValorNumerico(retorno.get(listaIndex.get(CTMEAN))));
        resultadosMap.put("ngenectsd", trataValorNumerico(retorno.get(listaIndex.get(CTSD))));
        resultadosMap.put("ngenequantity", trataValorNumerico(retorno.get(listaIndex.get(QUANTITY))));
        resultadosMap.put("ngenequantitymean", trataValorNumerico(retorno.get(listaIndex.get(QUANTITYMEAN))));
        resultadosMap.put("ngenequantitysd", trataValorNumerico(retorno.get(listaIndex.get(QUANTITYSD))));
        resultadosMap.put("ngeneautomaticcdthreshold", trataValorNumerico(retorno.get(listaIndex.get(AUTOMATICCTTHRESHOLD))));
        resultadosMap.put("ngenectthreshold", trataValorNumerico(retorno.get(listaIndex.get(CTTHRESHOLD))));
        resultadosMap.put("ngeneautomaticbaseline", trataValorNumerico(retorno.get(listaIndex.get(AUTOMATICBASELINE))));
        resultadosMap.put("ngenebaselinestart", trataValorNumerico(retorno.get(listaIndex.get(BASELINESTART))));
        resultadosMap.put("ngenebaselineend", trataValorNumerico(retorno.get(listaIndex.get(BASELINEEND))));
        resultadosMap.put("ngenecomments", trataValorNumerico(retorno.get(listaIndex.get(COMMENTS))));
        resultadosMap.put("ngeneexpfail", trataValorNumerico(retorno.get(listaIndex.get(EXPFAIL))));
        return resultadosMap;
    }

    

    /**
     * Same sixteen columns as getOrf1ab, keyed with the "ms2" prefix.
     */
    private Map<String, Object> getMS2(List<Object> retorno, HashMap<String, Integer> listaIndex) {
        Map<String, Object> resultadosMap = new HashMap();
        resultadosMap.put("ms2task", trataValorNumerico(retorno.get(listaIndex.get(TASK))));
        resultadosMap.put("ms2reporter", trataValorNumerico(retorno.get(listaIndex.get(REPORTER))));
        resultadosMap.put("ms2quencher", trataValorNumerico(retorno.get(listaIndex.get(QUENCHER))));
        resultadosMap.put("ms2ct", trataValorNumerico(retorno.get(listaIndex.get(CT))));
        resultadosMap.put("ms2ctmean", trataValorNumerico(retorno.get(listaIndex.get(CTMEAN))));
        resultadosMap.put("ms2ctsd", trataValorNumerico(retorno.get(listaIndex.get(CTSD))));
        resultadosMap.put("ms2quantity", trataValorNumerico(retorno.get(listaIndex.get(QUANTITY))));
        resultadosMap.put("ms2quantitymean", trataValorNumerico(retorno.get(listaIndex.get(QUANTITYMEAN))));
        resultadosMap.put("ms2quantitysd", trataValorNumerico(retorno.get(listaIndex.get(QUANTITYSD))));
        resultadosMap.put("ms2automaticcdthreshold", trataValorNumerico(retorno.get(listaIndex.get(AUTOMATICCTTHRESHOLD))));
        resultadosMap.put("ms2ctthreshold", trataValorNumerico(retorno.get(listaIndex.get(CTTHRESHOLD))));
        resultadosMap.put("ms2automaticbaseline", trataValorNumerico(retorno.get(listaIndex.get(AUTOMATICBASELINE))));
        resultadosMap.put("ms2baselinestart", trataValorNumerico(retorno.get(listaIndex.get(BASELINESTART))));
        resultadosMap.put("ms2baselineend", trataValorNumerico(retorno.get(listaIndex.get(BASELINEEND))));
        resultadosMap.put("ms2comments", trataValorNumerico(retorno.get(listaIndex.get(COMMENTS))));
        resultadosMap.put("ms2expfail", trataValorNumerico(retorno.get(listaIndex.get(EXPFAIL))));
        return resultadosMap;
    }
    
    /**
     * When Funcoes.isNumeric accepts the text, every dot becomes a comma, so "23.5" returns as the
     * String "23,5". Values it rejects are returned as the same object, not converted to String.
     */
    private Object trataValorNumerico(Object object){
        
        if(Funcoes.isNumeric(object.toString())){
            return object.toString().replace(".", ",");
        }
        
        return object;
    }

    /**
     * Lê um arquivo XLS
     *
     * @param file Objeto File do arquivo que será lido
     * @param retornaValor se true o valor retornado é o valor da divulgação do
     * resultado, caso contrário será a fórmula utilizada
     * @return lista com as linhas da planilha a partir do cabeçalho
     */
    private List<List<Object>> lerXls(File file, String nomeAba, boolean retornaValor, HashMap<String, Integer> listaIndex) throws Exception {
        List<List<Object>> linhas = new ArrayList<>();

        // WorkbookFactory chooses the XLS or XLSX reader from the stream content, not from the
        // file extension.
        Workbook workbook = WorkbookFactory.create(new FileInputStream(file));
        // Only sheet 0 is read. If the sheet has no row at index 7, getRow returns null and the
        // call below throws, which parse reports as a failed file.
        Sheet plan1 = workbook.getSheetAt(0);
        // o cabeçalho das colunas fica na linha de índice 7
        processaLinha(linhas, listaIndex, plan1.getRow(7).cellIterator(), plan1.iterator(), retornaValor);        
        return linhas;
    }

    /**
     * Lê a linha e preenche o index das informações no qual está relacionado o
     * cabeçalho e a posição da linha. Salva as linhas da planilha em uma lista
     * de listas com o valor de cada célula.
     *
     * @param linhas Lista de linhas que serão preenchidas
     * @param listaIndex Index das informações cabeçalho e posição
     * @param iteratorCelulaIndex Iterator da linha
     * @param iteratorLinhas Iterator da lista de linhas da planilha
     * @param retornaValor Retornar valor ou fórmula
     */
    private void processaLinha(List<List<Object>> linhas, HashMap<String, Integer> listaIndex,
            Iterator<Cell> iteratorCelulaIndex, Iterator<Row> iteratorLinhas, boolean retornaValor) {
        // Counts rows the sheet iterator returns, and that iterator skips rows never written, so
        // the cutoff of 7 applies to rows present, not to row numbers.
        int registroAtual = 0;
        // The header cells come from a separate iterator over row 7, so indexing them does not
        // advance iteratorLinhas, which still starts at the first row.
        preencheIndexInformacoes(listaIndex, iteratorCelulaIndex);

        while (iteratorLinhas.hasNext()) {
            Row linha = iteratorLinhas.next();
            if (!Funcoes.objectIsNull(linha)) {
                if (registroAtual >= 7) {
                    linhas.add(getCelulaValor(linha, retornaValor));
                }
            }
            registroAtual++;
        }
    }

    /**
     * Preenche informações do index: Cabeçalho e Posição
     *
     * @param listaIndex index com a chave (cabeçalho) e seu valor (posição)
     * @param iterator iterator da linha referente ao cabeçalho
     */
    private void preencheIndexInformacoes(HashMap<String, Integer> listaIndex, Iterator<Cell> iterator) {
        // Positions are the column indexes of the header cells, and data rows are read by column
        // index as well, so cells absent from the file do not shift the positions.
        int posicao = 0;
        while (iterator.hasNext()) {
            Cell celula = iterator.next();
            if (!Funcoes.objectIsNull(celula)) {
                try {
                    // Encoding to ISO-8859-1 and decoding with the same charset keeps characters
                    // of that set and replaces any others with "?". A header cell holding a number
                    // makes getStringCellValue throw; that exception is not caught here and ends
                    // the whole parse. A repeated title keeps the column index of its last
                    // occurrence.
                    byte[] text = celula.getStringCellValue().getBytes("ISO-8859-1");
                    listaIndex.put(new String(text, "ISO-8859-1"), celula.getColumnIndex());
                    posicao++;
                } catch (UnsupportedEncodingException e) {
                    ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                }
            }
        }
    }

    /**
     * Retorna o valor da célula. Se retornaValor true então tenta retornar o
     * valor numérico ou texto da célula, caso contrário retornar o fórmula.
     *
     * @param linha Objeto da linha que será criado as células
     * @param retornaValor Retornar valor ou fórmula
     * @return Retorna uma lista com o valor de cada celula da linha
     */
    private List<Object> getCelulaValor(Row linha, boolean retornaValor) {
        List<Object> colunas = new ArrayList<>();
        // getLastCellNum is one past the last cell index and -1 for a row with no cells, so an
        // empty row gives an empty list. CREATE_NULL_AS_BLANK turns gaps into blank cells, so list
        // position c always holds column c.
        for (int c = 0; c < linha.getLastCellNum(); c++) {
            Cell cell = linha.getCell(c, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
            try {
                switch (cell.getCellType()) {
                    case Cell.CELL_TYPE_NUMERIC:
                        Double valor = cell.getNumericCellValue();
                        // BigDecimal.valueOf keeps the shortest decimal form, so 23.5 stays "23.5"
                        // and 0.1 stays "0.1"; whole numbers such as 25.0 are written as "25".
                        String valorFormatado = BigDecimal.valueOf(valor).stripTrailingZeros().toPlainString();
                        colunas.add(valorFormatado);
                        break;
                    case Cell.CELL_TYPE_STRING:
                        colunas.add(cell.getStringCellValue());
                        break;
                    case Cell.CELL_TYPE_FORMULA:
                        // With retornaValor true, the cached result is read as a Double without
                        // the formatting the NUMERIC case applies, so a whole result stays 25.0. A
                        // formula with a text result throws here, and the catch below stores an
                        // empty string.
                        colunas.add(retornaValor ? cell.getNumericCellValue()
                                : cell.getCellFormula());
                        break;
                    case Cell.CELL_TYPE_BLANK:
                        colunas.add("");
                        break;
                    case Cell.CELL_TYPE_BOOLEAN:
                        colunas.add(new Boolean(cell.getBooleanCellValue()));
                        break;
                    case Cell.CELL_TYPE_ERROR:
                        colunas.add(cell.getErrorCellValue());
                        break;
                    default:
                        colunas.add(cell.getStringCellValue());
                        break;
                }
            } catch (Exception e) {
                // A failed read stores an empty string instead of dropping the cell, so later
                // cells keep their column positions.
                colunas.add("");
            }
        }
        return colunas;
    }

    /**
     * Records a request by updating each exam's situation, then calls Conexao.arquivaSQL, shows a
     * success message naming pac_nome and calls equipamento.atualizarTabela(0).
     */
    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo,
            String pac_idade, String data, String hora, String rackposition,
            String prioridade, String fil_codigo, String int_codigo,
            String req_codigo, String mco_codigo, String rec_codigo,
            String exames, String acao) {

        try {
            Statement st = Conexao.getStatement();
            ExamesUtil.anexarCodigoMaterial(exames.split(" "), mco_codigo);
            // exames is split on single spaces, so two spaces in a row produce an empty code that
            // still goes through both calls. The new situation is 1 when the current one is below
            // 2 and 3 otherwise, so 0 or 1 become 1 and 2 or more become 3.
            for (String s : exames.split(" ")) {
                int situacao = getExameSituacao(st, fil_codigo, int_codigo,
                        req_codigo, s, mco_codigo, rec_codigo);
                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo,
                        s, mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
            }
            Conexao.fecharStatement(st);
            Conexao.arquivaSQL();
            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
            equipamento.atualizarTabela(0);

            return "Enviando requisição de " + pac_nome;

        } catch (SQLException ex) {
            // On SQLException the error is shown and the method returns an empty string instead of
            // the sending text.
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }

        return "";
    }

}

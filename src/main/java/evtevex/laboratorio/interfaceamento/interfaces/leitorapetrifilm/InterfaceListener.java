/*
 * Imports Petrifilm reader results from a spreadsheet into the lab system. buscarResultados lets
 * the user pick an xlsx file in the configured import directory. parse then reads the first sheet
 * through lerXlsx and getCelulaValorXlsx and, for each row after the header, rebuilds the sample
 * code and splits it into branch, requisition and tube parts by the configured digit counts. It
 * then resolves the internal code and exam and writes the counts built by resultadoMap through
 * atualizarDadosExame. A row that fails is reported through fireExcecaoEncontrada and the loop
 * moves on, while enviarRequisicao only marks exams with situation 1 in the database.
 */
package evtevex.laboratorio.interfaceamento.interfaces.leitorapetrifilm;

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
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;

public class InterfaceListener extends InterfaceArquivoListener {

    /**
     * The field and the constructor both read the first configured equipment entry; the import
     * directory is copied from it once, at construction.
     */
    private ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
    private String diretorioImportacao = "";

    public InterfaceListener() {
        ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
        this.diretorioImportacao = c.getDiretorioImportacao();
    }

    @Override
    public void buscarResultados(Date inicial, Date termino) {
        try {
            // The chooser opens in the configured directory, and removing the accept-all filter
            // leaves the xlsx filter as the only one offered; cancelling parses nothing.
            JFileChooser chooser = ComponenteFactory.novoJFileChooser("Arquivo para importação", diretorioImportacao);
            chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
            chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de Planilha de resultado", "xlsx"));
            if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                this.parse(chooser.getSelectedFile().getPath());
            }
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        }
    }

    @Override
    public String parse(String path) {
        File file = new File(path);
        // Both statements are taken before the file is read and are closed in the finally block on
        // every path, including early returns.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        List<List<Object>> planilhaResultado;
        // Errors outside the per-row try end the whole import, such as failing to open or read the
        // workbook: IO and SQL errors only print a stack trace, while any other error is reported
        // with the file name.
        try {
            planilhaResultado = lerXlsx(file, "", true);
            // a primeira linha da planilha é o cabeçalho
            for (int i = 1; i < planilhaResultado.size(); i++) {
                List<Object> cabecalho = planilhaResultado.get(0);
                List<Object> retorno = planilhaResultado.get(i);
                // Column 1 holds the sample code and column 3 holds the alternative code.
                // Positions are the column indexes, as built by getCelulaValorXlsx.
                String amostra = retorno.get(1).toString().trim();
                // The expected code length is the sum of the three digit counts; for example 2 + 6
                // + 2 gives 10.
                Integer tamanhoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();

                // A code stored as a number loses its leading zero, so a single zero is prepended:
                // 112345601 (9 characters) becomes 0112345601 when the expected length is 10.
                if (amostra.length() < tamanhoTubo) {
                    amostra = "0" + amostra;
                }

                if (amostra.isEmpty()) {
                    continue;
                }

                // After the single pad, a code that is two or more digits short, or too long, is
                // reported and the row skipped.
                if (amostra.trim().length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
                    fireExcecaoEncontrada(String.format("Amostra não localizada %s.", amostra));
                    continue;
                }

                // With counts 2, 6, 2 the code 0112345601 splits into branch 01, requisition
                // 123456 and tube 01.
                String fil_codigo = amostra.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String req_codigo = amostra.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                String rec_codigo = amostra.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
                // The alternative code from column 3 is passed untrimmed to both lookups.
                String alternativo = retorno.get(3).toString();
                String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, alternativo);

                if (int_codigo == null) {
                    fireExcecaoEncontrada(String.format("Amostra não localizada %s %s %s.", fil_codigo, req_codigo, rec_codigo));
                    continue;
                }

                Map<String, Object> resultadosMap = null;
                // Failures here affect only this row, including a filled comment column thrown by
                // resultadoMap. They are reported and the next row is processed; the table is
                // refreshed after every row that reaches this point.
                try {
                    resultadosMap = resultadoMap(retorno, cabecalho);
                    ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, alternativo);
                    if (exame != null) {
                        this.atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, resultadosMap);
                        Conexao.arquivaSQL();
                    } else {
                        fireExcecaoEncontrada(String.format("Amostra não localizada para o exame SALIVA %s %s %s.", fil_codigo, req_codigo, rec_codigo));
                    }
                    fireAtualizarTabela();
                } catch (Exception e) {
                    fireExcecaoEncontrada("Resultado não encontrado " + e.getMessage());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            fireExcecaoEncontrada("Resultado não encontrado no arquivo " + file.getName() + e.getMessage());
            return null;
        } finally {
            Conexao.fecharStatement(st, st2);
        }

        // parse returns null on every path; results reach the screen only through the fired
        // events.
        return null;
    }

    /**
     * Builds the count map for one row, or throws when the reader left a comment. A row with more
     * than 10 cells has its comment in column 12 and gas counts in columns 9 to 11. A shorter row
     * has its comment in column 9 and only the red counts in columns 6 to 8. Values are the raw
     * cell objects, so numeric cells arrive as formatted strings.
     */
    private Map<String, Object> resultadoMap(List<Object> retorno, List<Object> cabecalho) throws Exception {

        // coluna de comentário preenchida indica que a leitura não gerou resultado válido
        Integer comentario = retorno.size() > 10 ? 12 : 9;
        if (!Funcoes.textoVazio(retorno.get(comentario).toString())) {
            // The message carries the sample code and the comment text, and parse reports it as a
            // missing result.
            throw new Exception(" Amostra: " + retorno.get(1) + " " + retorno.get(comentario).toString());
        }

        Map<String, Object> resultadosMap = new HashMap<String, Object>();
        resultadosMap.put("Contagem Bruta Vermelho", retorno.get(6));
        resultadosMap.put("Contagem Editada Vermelho", retorno.get(7));
        resultadosMap.put("Contagem Calculada Vermelho", retorno.get(8));
        if (retorno.size() > 10) {
            resultadosMap.put("Contagem Bruta Vermelho com g?s", retorno.get(9));
            resultadosMap.put("Contagem Editada Vermelho com g?s", retorno.get(10));
            resultadosMap.put("Contagem Calculada Vermelho com g?s", retorno.get(11));

        }
        return resultadosMap;

    }

    @Override
    public String enviarRequisicao(String pac_nome, String pac_sexo,
            String pac_idade, String data, String hora, String rackposition,
            String prioridade, String fil_codigo, String int_codigo,
            String req_codigo, String mco_codigo, String rec_codigo,
            String exames, String acao) {
        // Marks each space-separated exam code with situation 1, archives the SQL and notifies the
        // screen, returning a status text. On SQLException a dialog is shown and an empty string
        // is returned; the statement is closed either way.
        Statement st = Conexao.getStatement();
        try {
            ExamesUtil.anexarCodigoMaterial(exames.split(" "), mco_codigo);
            String[] exms = exames.split(" ");

            // An empty exam string still yields one empty token, so atualizarSituacaoExame is
            // called once with an empty code.
            for (String s : exms) {
                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, s, mco_codigo, int_codigo, null, 1);
            }

            Conexao.arquivaSQL();
            fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
            equipamento.atualizarTabela(0);

            return "Enviando requisição de " + pac_nome;
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
        } finally {
            Conexao.fecharStatement(st);
        }

        return "";
    }

    /**
     * Returns one list of cell values per existing row of the first sheet; the sheet-name argument
     * does not select the sheet. Null rows are skipped, so list index 0 is the first row that
     * exists rather than sheet row 0. Rows can differ in length, because each stops at its own
     * last cell.
     */
    public List<List<Object>> lerXlsx(File file, String planilha, boolean retornaValor) throws Exception {
        List<List<Object>> linhas = new ArrayList<List<Object>>();
        FileInputStream fis = new FileInputStream(file);
        org.apache.poi.xssf.usermodel.XSSFWorkbook rb;
        try {
            rb = new org.apache.poi.xssf.usermodel.XSSFWorkbook(fis);
        } finally {
            // The stream can be closed right away because the workbook constructor reads the whole
            // stream into memory.
            fis.close();
        }

        org.apache.poi.xssf.usermodel.XSSFSheet plan1 = rb.getSheetAt(0);

        for (int i = 0; i <= plan1.getLastRowNum(); i++) {
            if (plan1.getRow(i) == null) {
                continue;
            }
            linhas.add(getCelulaValorXlsx(plan1.getRow(i), retornaValor));
        }

        return linhas;
    }

    /**
     * Cells are read by column index and a missing cell becomes blank, so it does not shift the
     * later positions.
     */
    public List<Object> getCelulaValorXlsx(org.apache.poi.xssf.usermodel.XSSFRow xssfRow, boolean retornaValor) {
        List<Object> colunas = new ArrayList<Object>();
        // getLastCellNum is one past the last cell index, and is -1 for a row without cells,
        // giving an empty list.
        for (int c = 0; c < xssfRow.getLastCellNum(); c++) {
            org.apache.poi.ss.usermodel.Cell cell = xssfRow.getCell(c, org.apache.poi.ss.usermodel.Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
            try {
                switch (cell.getCellType()) {
                    case org.apache.poi.ss.usermodel.Cell.CELL_TYPE_BOOLEAN:
                        colunas.add(new Boolean(cell.getBooleanCellValue()));
                        break;
                    case org.apache.poi.ss.usermodel.Cell.CELL_TYPE_ERROR:
                        colunas.add(new Byte(cell.getErrorCellValue()));
                        break;
                    case org.apache.poi.ss.usermodel.Cell.CELL_TYPE_FORMULA:
                        // With retornaValor set, the cached result is added as a Double, not as a
                        // formatted string like plain numbers, so 3 stays 3.0. A formula with a
                        // text result throws here and becomes a blank.
                        colunas.add(retornaValor ? cell.getNumericCellValue() : cell.getCellFormula());
                        break;
                    case org.apache.poi.ss.usermodel.Cell.CELL_TYPE_NUMERIC:
                        Double valor = cell.getNumericCellValue();
                        // BigDecimal.valueOf keeps the shortest decimal form, so 0.1 stays "0.1";
                        // whole numbers such as 112345601.0 are written as "112345601".
                        String valorFormatado = BigDecimal.valueOf(valor).stripTrailingZeros().toPlainString();
                        colunas.add(valorFormatado);
                        break;

                    case org.apache.poi.ss.usermodel.Cell.CELL_TYPE_BLANK:
                        colunas.add("");
                        break;
                    default:
                        colunas.add(cell.getStringCellValue());
                }
            } catch (Exception e) {
                // Any cell that cannot be read becomes a blank, which keeps later cells at their
                // column index.
                colunas.add("");
                continue;
            }
        }
        return colunas;
    }
}

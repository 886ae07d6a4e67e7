/*
 * Imports a result spreadsheet from the 3M molecular detection equipment and passes each sample's
 * result to the shared exam-update routines. buscarResultados lets the user pick an .xlsx or .xls
 * file, starting in the configured import directory, and hands the path to parse. parse reads the
 * first sheet. The header at sheet row LINHA_INDEX gives the columns of the sample ID, assay type
 * and result, and every later row is treated as one sample. Each ID is split into fil_codigo,
 * req_codigo and rec_codigo, matched to an exam and stored, with problems reported through
 * fireExcecaoEncontrada. enviarRequisicao marks the requested exams for a collected material and
 * reports success.
 */
package evtevex.laboratorio.interfaceamento.interfaces.deteccaomolecular3m;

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
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

//********************************************************************************
/**
 * Interface para importação de planilha de resultados do equipamento 3M Detecção Molecular
 *
 */
//********************************************************************************
public class InterfaceListener extends InterfaceArquivoListener
{

  //******************************************************************************
  // attributes
  //******************************************************************************
  private ConfiguracaoSerial configuracao = Variaveis.equipamentos.get(0);
  /**
   * Starting folder of the file chooser. The constructor replaces this empty default with the
   * first configured equipment's import directory.
   */
  private String diretorioImportacao = "";
  /**
   * These three texts are compared by exact string equality, so case and accents must match,
   * against the header row cells to locate their columns.
   */
  private final String TAG_ETIQUETA = "ID da Amostra";
  private final String TAG_ALTERNATIVO = "Tipo de ensaio";
  private final String TAG_RESULTADO = "Resultado";
  /**
   * Zero-based sheet row number of the header, which spreadsheet programs display as row 17. Only
   * rows with a higher number are read as data.
   */
  private final int LINHA_INDEX = 16;
  /**
   * Both entries limit what the file chooser offers. Entry 0 also decides which reader parse uses.
   */
  private final String[] tipoDeArquivo = new String[]
  {
    "xlsx", "xls"
  };

  //******************************************************************************
  // constructors
  //******************************************************************************
  public InterfaceListener()
  {
    // Reads the same first equipment entry as the field initializer, into a local of the same name
    // that shadows the field.
    ConfiguracaoSerial configuracao = Variaveis.equipamentos.get(0);
    diretorioImportacao = configuracao.getDiretorioImportacao();
  }

  //******************************************************************************
  // operations
  //******************************************************************************
  //==============================================================================
  @Override
  public void buscarResultados(Date inicio, Date termino)
  {
    // Any exception from the chooser or from parse is shown in an error dialog instead of
    // propagating.
    try
    {
      //----------------------------------------------------------------------
      JFileChooser chooser = ComponenteFactory.novoJFileChooser("Arquivo para importação", diretorioImportacao);
      //----------------------------------------------------------------------
      chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
      // The accept-all filter is removed first, so the spreadsheet filter is the only choice
      // offered.
      chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de Planilha de resultado", tipoDeArquivo));
      //----------------------------------------------------------------------
      if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
      {
        // Cancelling the dialog skips parsing. The value parse returns, always null, is ignored.
        String path = chooser.getSelectedFile().getPath();
        parse(path);
      }

    } catch (Exception ex)
    {
      ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
    }
  }

  //==============================================================================
  @Override
  public String parse(String path)
  {

    File file = new File(path);

    // Both statements are closed in the finally block however the import ends.
    Statement st = Conexao.getStatement();
    Statement st2 = Conexao.getStatement();
    Integer tamanhoTubo = null;
    String amostra = null;
    String alternativo = null;

    try
    {
      // The reader fills this map with header text to column index. A header that is not found
      // leaves its key absent, so get returns null, the unboxing for retorno.get throws, and the
      // outer catch reports the whole file as failed.
      HashMap<String, Integer> listaIndex = new HashMap<>();
      List<List<Object>> planilhaResultado = null;

      // The choice is a case-insensitive substring test on the whole name. For example,
      // "res.xlsx.bak" goes to lerXlsx and "res.xls" to lerXls.
      if (file.getName().toUpperCase().contains(tipoDeArquivo[0].toUpperCase()))
      {
        planilhaResultado = lerXlsx(file, "", true, listaIndex);
      } else
      {
        planilhaResultado = lerXls(file, "", true, listaIndex);
      }

      // Rows arrive in sheet order with the header already excluded, and an exception in one row
      // is caught inside the loop so that later rows still run.
      for (int i = 0; i < planilhaResultado.size(); i++)
      {
        List<Object> cabecalho = planilhaResultado.get(0);
        List<Object> retorno = planilhaResultado.get(i);

        // The ID is read by column index. A blank cell comes back as "", never null.
        amostra = retorno.get(listaIndex.get(TAG_ETIQUETA)).toString().trim();

        // The expected length is the sum of the three configured digit counts, for example 2 + 7 +
        // 2 = 11.
        tamanhoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();

        // Only one "0" is prepended. With length 11, "1234567890" becomes "01234567890", but a
        // 9-character ID becomes 10 characters and fails the length check below.
        if (amostra.length() < tamanhoTubo)
        {
          amostra = "0" + amostra;
        }

        if (!amostra.isEmpty())
        {
          // An ID that is not exactly the expected length is reported as not located, and its row
          // is skipped.
          if (amostra.trim().length() != (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()))
          {
            fireExcecaoEncontrada(String.format("Amostra não localizada %s.", amostra));
          } else
          {
            // The ID is cut by the configured counts. With 2, 7, 2, "01234567890" gives fil_codigo
            // "01", req_codigo "2345678" and rec_codigo "90".
            String fil_codigo = amostra.substring(0, ParametrosGerais.getDigitosTuboFilial());
            String req_codigo = amostra.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
            String rec_codigo = amostra.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
            // The assay type goes with the three codes to getIntCodigo, and later to
            // getReqExameLIS, to find the exam. A null int_codigo means no match.
            alternativo = retorno.get(listaIndex.get(TAG_ALTERNATIVO)).toString();
            String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, alternativo);

            if (int_codigo == null)
            {
              fireExcecaoEncontrada(String.format("Amostra não localizada %s %s %s.", fil_codigo, req_codigo, rec_codigo));
            } else
            {
              Map<String, Object> resultadosMap = null;
              // A blank result cell makes resultadoMap throw here. That error, like any other in
              // this block, is reported for this row only.
              try
              {
                resultadosMap = resultadoMap(retorno, cabecalho, listaIndex);

                ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, alternativo);

                if (exame != null)
                {
                  // The exam's name and material code come from the lookup, and Conexao.arquivaSQL
                  // runs after every stored row.
                  atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, resultadosMap);
                  Conexao.arquivaSQL();
                } else
                {
                  fireExcecaoEncontrada(String.format("Amostra não localizada para o exame SALIVA %s %s %s.", fil_codigo, req_codigo, rec_codigo));
                }
                // The refresh follows both outcomes of the exam lookup, but it is skipped when
                // resultadoMap or the lookup throws.
                fireAtualizarTabela();

              } catch (Exception e)
              {
                fireExcecaoEncontrada("Resultado não encontrado " + e.getMessage());
              }
            }
          }

        }
      }

    } catch (SQLException e)
    {
      // An SQLException reaching here stops the remaining rows and is only printed, not passed to
      // fireExcecaoEncontrada.
      e.printStackTrace();
    } catch (Exception e)
    {
      // Reached for failures outside the per-row try, such as an unreadable file, a missing header
      // row or a missing header column, which abandon the whole file.
      fireExcecaoEncontrada("Resultado não encontrado no arquivo " + file.getName() + e.getMessage());
    } finally
    {
      Conexao.fecharStatement(st, st2);
    }

    return null;
  }

  /**
   * Throws, with the sample ID in the message, when the result cell is blank according to
   * Funcoes.textoVazio. Otherwise it returns a map whose single entry, resultado_quantitativo,
   * holds the raw result cell value.
   */
  private Map<String, Object> resultadoMap(List<Object> retorno, List<Object> cabecalho, HashMap<String, Integer> listaIndex) throws Exception
  {

    if (Funcoes.textoVazio(retorno.get(listaIndex.get(TAG_RESULTADO)).toString()))
    {
      throw new Exception(" Amostra: " + retorno.get(listaIndex.get(TAG_ETIQUETA)));
    }
    Map<String, Object> resultadosMap = new HashMap<>();
    resultadosMap.put("resultado_quantitativo", retorno.get(listaIndex.get(TAG_RESULTADO)));

    return resultadosMap;
  }

  //==============================================================================
  /**
   * Lê um arquivo excel(.xlsx) retornando uma lista
   */
  private List<List<Object>> lerXlsx(File file, String texto, boolean retornaValor, HashMap<String, Integer> listaIndex) throws Exception
  {
    // Opens the file as XSSF directly. If the sheet has no row at LINHA_INDEX, getRow returns null
    // and the resulting NullPointerException reaches parse.
    List<List<Object>> linhas = new ArrayList<>();
    XSSFWorkbook rb = new XSSFWorkbook(new FileInputStream(file));
    XSSFSheet plan1 = rb.getSheetAt(0);

    processaLinha(linhas, listaIndex, plan1.getRow(LINHA_INDEX).cellIterator(), plan1.iterator(), retornaValor);

    return linhas;
  }

  //==============================================================================
  /**
   * Lê um arquivo excel(.xls) retornando uma lista
   */
  private List<List<Object>> lerXls(File file, String texto, boolean retornaValor, HashMap<String, Integer> listaIndex) throws Exception
  {
    List<List<Object>> linhas = new ArrayList<>();
    // WorkbookFactory detects the format from the file content, so this path also reads XLSX files
    // whose name lacks "xlsx".
    Workbook workbook = WorkbookFactory.create(new FileInputStream(file));
    Sheet plan1 = workbook.getSheetAt(0);

    processaLinha(linhas, listaIndex, plan1.getRow(LINHA_INDEX).cellIterator(), plan1.iterator(), retornaValor);

    return linhas;
  }

  //==============================================================================
  private void processaLinha(List<List<Object>> linhas, HashMap<String, Integer> listaIndex, Iterator<Cell> iteratorCelulaIndex, Iterator<Row> iteratorLinhas, boolean retornaValor)
  {
    // Rows are compared by their sheet row number, so undefined earlier rows do not shift which
    // rows are taken as data.
    preencheIndexInformacoes(listaIndex, iteratorCelulaIndex);

    // Header positions are already stored before this loop runs. The iterator yields only rows
    // that exist in the sheet, and rows up to and including the header are skipped.
    while (iteratorLinhas.hasNext())
    {
      Row linha = iteratorLinhas.next();

      if (!Funcoes.objectIsNull(linha))
        if (linha.getRowNum() > LINHA_INDEX)
        {
          linhas.add(getCelulaValor(linha, retornaValor));
        }
    }
  }

  //==============================================================================
  /**
   * Recupera o valor da celula em diversos tipos
   */
  private List<Object> getCelulaValor(Row linha, boolean retornaValor)
  {
    List<Object> colunas = new ArrayList<Object>();

    // getLastCellNum is one past the last cell index, or -1 for a row with no cells. Missing cells
    // are returned as blanks, so the list has one entry per column from 0 to the last.
    for (int c = 0; c < linha.getLastCellNum(); c++)
    {
      Cell cell = linha.getCell(c, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
      try
      {
        switch (cell.getCellType())
        {
          case Cell.CELL_TYPE_NUMERIC:
            Double valor = cell.getNumericCellValue();
            // BigDecimal.valueOf keeps the shortest decimal form, so 0.1 stays "0.1"; whole
            // numbers such as 123456789.0 are written as "123456789".
            String valorFormatado = BigDecimal.valueOf(valor).stripTrailingZeros().toPlainString();
            colunas.add(valorFormatado);
            break;
          case Cell.CELL_TYPE_STRING:
            colunas.add(cell.getStringCellValue());
            break;
          case Cell.CELL_TYPE_FORMULA:
            // Both callers pass true, so a formula adds its cached value as a Double, not a
            // string. A formula with a text result makes getNumericCellValue throw, and the catch
            // adds "".
            colunas.add((retornaValor ? cell.getNumericCellValue() : cell.getCellFormula()));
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
        }

      } catch (Exception e)
      {
        // Each cell read still adds exactly one entry, so later columns keep their column indexes,
        // the positions preencheIndexInformacoes stores.
        colunas.add("");
      }
    }

    return colunas;
  }

  //==============================================================================
  /**
   * Pesquisa as posições "TAGS" na linha de cabeçalho do arquivo
   *
   * @param listaIndex
   * @param iterator
   */
  private void preencheIndexInformacoes(HashMap<String, Integer> listaIndex, Iterator<Cell> iterator)
  {
    // Positions are the column indexes of the header cells, and data rows are read by column index
    // as well, so cells absent from the file do not shift the positions.
    int posicao = 0;
    // Every non-null header cell is compared as text with all three tags. If a tag appears twice,
    // the later column is kept because put overwrites.
    while (iterator.hasNext())
    {
      Cell celula = iterator.next();

      if (!Funcoes.objectIsNull(celula))
      {
        if (celula.toString().equals(TAG_ALTERNATIVO))
          listaIndex.put(TAG_ALTERNATIVO, celula.getColumnIndex());

        if (celula.toString().equals(TAG_ETIQUETA))
          listaIndex.put(TAG_ETIQUETA, celula.getColumnIndex());

        if (celula.toString().equals(TAG_RESULTADO))
          listaIndex.put(TAG_RESULTADO, celula.getColumnIndex());
        posicao++;
      }
    }
  }

  //==============================================================================
  @Override
  public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade,
                                 String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao)
  {
    try
    {
      // The statement is shared by the update calls below and then closed.
      Statement st = Conexao.getStatement();

      /* atualizando os exames com qual material coletado */
      ExamesUtil.anexarCodigoMaterial(exames.split(" "), mco_codigo);

      // Each code in the space-separated exams string is updated with the material code and the
      // value 1. Consecutive spaces produce empty codes, which are passed too.
      for (String s : exames.split(" "))
      {
        atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, s, mco_codigo, int_codigo, null, 1);
      }
      Conexao.fecharStatement(st);
      Conexao.arquivaSQL();

      fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
      // After the success message, the inherited equipamento refreshes its table with argument 0.
      equipamento.atualizarTabela(0);

    } catch (SQLException ex)
    {
      ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
      // An empty string signals failure to the caller. Success returns a message naming the
      // patient.
      return "";
    }

    return "Enviando requisição de " + pac_nome;
  }
}
//******************************************************************************

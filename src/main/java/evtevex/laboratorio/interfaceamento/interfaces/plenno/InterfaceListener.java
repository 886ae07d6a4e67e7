/*
 * Exchanges requests and results with the equipment through CSV files in two configured
 * directories. enviarRequisicao and adicionarRequisicaoParaEnviar queue RequisicaoArquivo objects
 * in requisicoesArquivos, and enviarArquivo writes the whole queue to one timestamped file in the
 * export directory, updates each exam's situation and clears the queue. buscarResultados passes
 * the text of every CSV file in the import directory to parse. parse decodes each row's tube id
 * into filial, requisition and tube codes and stores the result in the normal or repetition
 * columns. A file is renamed to .imp only after parse reports success.
 */
package evtevex.laboratorio.interfaceamento.interfaces.plenno;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaFILE;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterfaceListener extends InterfaceArquivoListener
{
  /**
   * Filled in the constructor from the first entry of Variaveis.equipamentos, using the denscan
   * package's configuration type rather than this package's InterfaceConfiguracao.
   */
  private evtevex.laboratorio.interfaceamento.interfaces.denscan.InterfaceConfiguracao configuracao;
  private String DIRETORIO_EXPORTACAO = "";
  private String DIRETORIO_IMPORTACAO = "";

  /**
   * Positions in the three-element array that parse builds for each row: the padded sample id, the
   * alternative exam code and the raw result text.
   */
  private final static int ID_AMOSTRA = 0;
  private final static int ALTERNATIVO = 1;
  private final static int RESULTADO = 2;

  /**
   * Pending requests for the next export file. enviarArquivo clears the list only after the file
   * is written and closed, so a failure keeps the queued requests.
   */
  private List<RequisicaoArquivo> requisicoesArquivos;

  /**
   * enviarRequisicao resets this to false, and the requests it builds pass false explicitly.
   * adicionarRequisicaoParaEnviar uses its own curva argument instead.
   */
  private boolean curva = false;

  public InterfaceListener()
  {
    ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
    configuracao = new evtevex.laboratorio.interfaceamento.interfaces.denscan.InterfaceConfiguracao(); 
    configuracao.setDiretorioExportacao(c.getDiretorioExportacao());
    configuracao.setDiretorioImportacao(c.getDiretorioImportacao());
    configuracao.setXmlVariaveis(c.getVariaveisConfiguracao());

    // The same directories are also kept in plain fields, which buscarResultados and enviarArquivo
    // read.
    DIRETORIO_EXPORTACAO = c.getDiretorioExportacao();
    DIRETORIO_IMPORTACAO = c.getDiretorioImportacao();
    requisicoesArquivos = new ArrayList<RequisicaoArquivo>();
  }

  @Override
  public void buscarResultados(Date inicio, Date termino)
  {
    // The extension match ignores case, so both "lote.csv" and "LOTE.CSV" are picked up. Renamed
    // files ending in ".imp" are not.
    FilenameFilter filter = new FilenameFilter()
    {
      @Override
      public boolean accept(File dir, String name)
      {
        return name.toUpperCase().endsWith(".CSV");
      }
    };
    File file = new File(DIRETORIO_IMPORTACAO);
    File[] files = file.listFiles(filter);
    // File.listFiles returns null when the path is not a readable directory; in that case nothing
    // is imported and no message is raised.
    if (files != null)
    {
      for (File f : files)
      {
        try
        {
          String texto = StringUtil.lerArquivoTexto(f);
          String retorno = parse(texto);
          // Any other return, including a parse error after some rows were already stored, leaves
          // the file under its .csv name, so the next call reads it again.
          if (!"Resultados recebidos com sucesso".equals(retorno))
          {
            fireMensagemEnviada("Não foi possível importar o arquivo " + f.getName(), 0, 1);
            continue;
          }
          // The suffix keeps the full original name, e.g. "res.csv" becomes
          // "res.csv_<timestamp>.imp", which no longer matches the filter.
          f.renameTo(new File(f.getAbsoluteFile() + "_" + Funcoes.formataData("yyyy-MM-dd_HH-mm-SSS", new Date()) + ".imp"));
        }
        catch (Exception e)
        {
          // Exceptions from parse's first loop, such as a row with too few fields, end up here,
          // and only the file name is reported.
          fireMensagemEnviada("Não foi possível importar o arquivo " + (null != f ? f.getName() : ""), 0, 1);
        }
      }
    }
  }

  public void setCurva(boolean curva)
  {
    this.curva = curva;
  }

  /**
   * Splits the space-separated exam list and expands each exam into its children when BDUtil
   * reports it as split; otherwise the exam stands for itself. It then looks up each child's
   * alternative code and equipment material. Exams whose current situation is 2 or higher go into
   * a separate repeat request instead of the normal one.
   */
  @Override
  public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition,
      String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames,
      String acao)
  {
    try
    {
      List<ExameMaterial> examesMateriais = new ArrayList<ExameMaterial>();
      Statement st = Conexao.getStatement();

      curva = false;
      
      RequisicaoArquivo requisicaoArquivo = new RequisicaoArquivo(fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, pac_nome, pac_idade, pac_sexo, false);
      RequisicaoArquivo requisicaoArquivoRep = new RequisicaoArquivo(fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, pac_nome, pac_idade, pac_sexo, false);

      // split(" ", 0) drops trailing empty strings, so "GLI URE " gives two exams, but a double
      // space yields an empty exam name. new Integer throws NumberFormatException for a
      // non-numeric material, and the SQLException handler below does not catch it.
      for (String exame : exames.split(" ", 0))
        examesMateriais.add(new ExameMaterial(exame, new Integer(mco_codigo)));

      for (ExameMaterial exame : examesMateriais)
      {
        ExameRequisicaoArquivo exameaArquivo = new ExameRequisicaoArquivo(exame.getNomeExame());

        ExameMaterial[] exameMaterialFilhos;

        if (BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exame.getString(), mco_codigo))
          exameMaterialFilhos = BDUtil.getExamesFilhos(fil_codigo, int_codigo, exame.getString(), mco_codigo);
        else
          exameMaterialFilhos = new ExameMaterial[]
          { exame };

        for (ExameMaterial exameFilho : exameMaterialFilhos)
        {

          String codigoAlternativo = BDUtil.getExmCodigoAlternativo(fil_codigo, exameFilho.getNomeExame(), mco_codigo, int_codigo);
          String material = BDUtil.getExmEquipamentoMaterial(fil_codigo, exameFilho.getNomeExame(), mco_codigo, int_codigo);
          ExameRequisicaoFilhoArquivo exameFilhoArquivo = new ExameRequisicaoFilhoArquivo(codigoAlternativo, material);

          exameaArquivo.addExameFilho(exameFilhoArquivo);
        }

        // The choice between the two requests uses the parent exam's situation, not the
        // children's.
        if (getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame.getString(), mco_codigo, rec_codigo) >= 2)
          requisicaoArquivoRep.addExame(exameaArquivo);
        else
          requisicaoArquivo.addExame(exameaArquivo);
      }

      // When at least one exam fell into the repeat group, only that group is handled: its
      // situation is updated and arquivaSQL is called, and requisicaoArquivo is not queued.
      if (requisicaoArquivoRep.getExames().size() > 0)
      {
        alteraSituacaoExame(st, requisicaoArquivoRep, fil_codigo, req_codigo, mco_codigo, rec_codigo, int_codigo);
        Conexao.arquivaSQL();
      }
      else
        requisicoesArquivos.add(requisicaoArquivo);
      Conexao.fecharStatement(st);
    }
    catch (SQLException ex)
    {
      ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
    }
    // The result is null both after success and after a logged SQLException.
    return null;
  }

  /**
   * Returns "" and creates no file when nothing is queued. Otherwise each queued request becomes
   * one line of "evtevex_<timestamp>.csv" in the export directory, and that request's exam
   * situations are updated right after its line is written.
   */
  public String enviarArquivo()
  {
    try
    {
      if (requisicoesArquivos.isEmpty())
        return "";

      Statement st = Conexao.getStatement();
      String arquivo = "evtevex_" + Funcoes.formataData("yyyy-MM-dd_HH-mm-SSS", new Date()) + ".csv";
      arquivo = DIRETORIO_EXPORTACAO + "/" + arquivo;
      // The port must be a PortaFILE. Any other type throws ClassCastException, which is caught
      // below and reported as "Erro ao criar arquivo".
      PortaFILE portaFile = (PortaFILE) getPortaCOM();
      portaFile.createFile(arquivo, true);

      for (RequisicaoArquivo requisicaoArquivo : requisicoesArquivos)
      {
        portaFile.write(requisicaoArquivo.getTexto());
        portaFile.write(LINE);
        String fil_codigo = requisicaoArquivo.getFilCodigo();
        String req_codigo = requisicaoArquivo.getReqCodigo();
        String mco_codigo = requisicaoArquivo.getMcoCodigo();
        String rec_codigo = requisicaoArquivo.getRecCodigo();
        String int_codigo = requisicaoArquivo.getIntCodigo();

        alteraSituacaoExame(st, requisicaoArquivo, fil_codigo, req_codigo, mco_codigo, rec_codigo, int_codigo);
      }
      Conexao.fecharStatement(st);

      portaFile.closeFile();

      requisicoesArquivos.clear();

      Conexao.arquivaSQL();

      fireMensagemEnviada("Pedido(s) enviado(s) com sucesso", 0, 10000);
      fireAtualizarTabela();
      return "Arquivo criado com sucesso";
    }
    catch (Exception e)
    {
      ErrorLogger.mostraMensagem(null, e.toString() + "\n" + e.getMessage(), e.getStackTrace());
      return "Erro ao criar arquivo";
    }
  }

  /**
   * Reads each exam's current situation once and writes 1 when it is below 2, otherwise 3. For
   * example, situation 0 becomes 1 and situation 2 becomes 3. parse stores results for situation 3
   * in the repetition columns.
   */
  private void alteraSituacaoExame(Statement st, RequisicaoArquivo requisicaoArquivo, String fil_codigo, String req_codigo,
      String mco_codigo, String rec_codigo, String int_codigo) throws SQLException
  {
    for (ExameRequisicaoArquivo exame : requisicaoArquivo.getExames())
    {
      String exaCodigo = exame.getExaCodigo();
      int sitAtual = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exaCodigo, mco_codigo, rec_codigo);

      List<String> requisicoes = new ArrayList<String>();
      requisicoes.add(req_codigo);

      // With guide grouping on, the single-entry list is replaced by the requisitions BDUtil
      // groups with req_codigo. The original requisition is then updated again explicitly after
      // the loop.
      if (ParametrosGerais.isAgruparGuiasInterface())
      {
        requisicoes = BDUtil.getReqMultiGuias(fil_codigo, req_codigo);
      }
      for (String reqCodigo : requisicoes)
      {
        atualizarSituacaoExame(st, fil_codigo, reqCodigo, rec_codigo, exaCodigo, mco_codigo, int_codigo, null, (sitAtual < 2 ? 1 : 3));
      }
      if (ParametrosGerais.isAgruparGuiasInterface())
      {
        atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exaCodigo, mco_codigo, int_codigo, null, (sitAtual < 2 ? 1 : 3));
      }
    }
  }

  /**
   * Works in two passes. The first pass turns each non-blank row into one map entry keyed by
   * sample id plus exam code, so a later row for the same pair replaces an earlier one. The second
   * pass resolves and stores each entry. Rows are quoted CSV: the outer quotes are cut off and the
   * rest is split on the quote-comma-quote separator. For example, "A","B","" gives A, B and an
   * empty third field, which is kept because of the -1 limit.
   */
  @Override
  public String parse(String message)
  {
    String[] linhas = message.split("\n");

    Map<String, String[]> resultados = new HashMap<String, String[]>();
    for (String linha : linhas)
    {
      if (linha.trim().isEmpty())
        continue;
      linha = linha.substring(1, linha.length() - 1);
      String[] itens = linha.split("\",\"", -1);
      // Needs at least five fields. A shorter row throws here, outside any try, so the exception
      // reaches the caller.
      if (itens[0].trim().equals("TEC") || itens[0].trim().equals("TEC K") || itens[4].trim().equals("CON") || itens[4].trim().equals("CAL") )
        continue;

      String sampleId = itens[3].trim();
      // For example, sample "123" with code "GLI" gives the key "123GLI"; the key uses the id
      // before padding.
      String chave = String.format("%s%s", itens[3].trim(), itens[2].trim()); 
      int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
      // Ids that are blank or not numeric are reported and skipped.
      if ((sampleId == null) || (sampleId.trim().isEmpty()) || !Funcoes.isNumeric(sampleId))
      {
        fireExcecaoEncontrada("Resultados recebidos para requisição não existente ou não interfaceada: " + sampleId);
        continue;
      }

      // Shorter ids are padded with '0' to the full tube length. An id that still has the wrong
      // length is rejected by the length check in the second pass.
      if (sampleId.length() != digitosCodigoTubo)
      {
        sampleId = StringUtil.preencheString(sampleId, digitosCodigoTubo, '0', 1);
      }

      // The result text is field 11 from its twelfth character on, so that field must have at
      // least 11 characters or substring throws.
      String[] fields =
      { sampleId, itens[2].trim(), itens[11].trim().substring(11) };
      resultados.put(chave, fields);
    }
    
    // HashMap iteration order is unspecified, so entries are stored in no fixed order. Each entry
    // gets its own pair of statements, which finally closes even when continue skips the entry.
    for (String key : resultados.keySet())
    {
      Statement st = Conexao.getStatement();
      Statement st2 = Conexao.getStatement();
      try
      {
        String sid = resultados.get(key)[ID_AMOSTRA];
        String emi_alternativo = resultados.get(key)[ALTERNATIVO];

        // For example, with 2 filial digits, 6 requisition digits and 2 tube digits, "0100012301"
        // splits into filial "01", requisition "000123" and tube "01". The requisition is whatever
        // lies between the two ends.
        if (!Funcoes.textoVazio(sid) && sid.length() == ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()
            + ParametrosGerais.getDigitosTuboTubo())
        {
          String fil_codigo = sid.substring(0, ParametrosGerais.getDigitosTuboFilial());
          String rec_codigo = sid.substring(sid.length() - ParametrosGerais.getDigitosTuboTubo());
          String req_codigo = sid.substring(ParametrosGerais.getDigitosTuboFilial(), sid.length() - ParametrosGerais.getDigitosTuboTubo());

          String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);

          if (int_codigo == null)
          {
            fireExcecaoEncontrada("Interfaceamento do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            continue;
          }

          ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);

          if (exame == null)
          {
            fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            continue;
          }

          Map<String, Object> dados = new HashMap<String, Object>();

          // Keeps only the leading run of digits and dots. "12.5 mg/dL" gives "12.5", stored as
          // "12,5" once the dot becomes a comma, while "<5" gives an empty quantitative value. The
          // full text always goes to the qualitative column.
          String resultado = resultados.get(key)[RESULTADO];
          StringBuilder resultadoQuant = new StringBuilder();
          for (char c : resultado.toCharArray())
          {
            if (c == '.' || Character.isDigit(c))
            {
              resultadoQuant.append(c);
            }
            else
              break;
          }

          String campoQuanti = "resultado_quantitativo";
          String campoQuali = "resultado_qualitativo";

          int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), rec_codigo);
          // Situations 2, 4 and 7 are reported and left untouched. Situation 3 writes to the
          // repetition columns, and any other value writes to the result columns.
          if (situacao == 2 || situacao == 7 || situacao == 4)
          {
            fireExcecaoEncontrada(String.format("Interfaceamento do exame %s para requisição %s %s %s com situação %s ", exame.getNomeExame(), fil_codigo, req_codigo, rec_codigo,
                situacao == 2 ? "pronto " : (situacao == 4 ? "já repetido " : "validado ")));
            continue;
          }

          if (situacao == 3)
          {
            campoQuanti = "repeticao_quantitativo";
            campoQuali = "repeticao_qualitativo";
          }
          dados.put(campoQuanti, resultadoQuant.toString().replace('.', ','));
          dados.put(campoQuali, resultado);
          atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, dados);
          Conexao.arquivaSQL();
          fireAtualizarTabela();
        }
        else
        {
          fireExcecaoEncontrada("ID da amostra incorreto para " + sid);
        }
      }
      catch (SQLException ex)
      {
        // An SQL error calls anulaSQL and ends the whole pass, so the remaining entries are not
        // processed and buscarResultados leaves the file for the next run.
        ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        try
        {
          Conexao.anulaSQL();
          return "Erro ao realizar parse de dados recebidos do equipamento";
        }
        catch (Exception e)
        {
          return "Erro ao realizar parse de dados recebidos do equipamento";
        }
      }
      catch (Exception ex)
      {
        ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
        return "Erro ao realizar parse de dados recebidos do equipamento";
      }
      finally
      {
        Conexao.fecharStatement(st, st2);
      }
    }
    return "Resultados recebidos com sucesso";
  }

  /**
   * Queues a request carrying a single exam: exames is looked up as one exam name. material serves
   * both as the request's material code and as the child's material. An empty alternative code is
   * reported and nothing is queued.
   */
  public void adicionarRequisicaoParaEnviar(String filial, String requisicao, String tubo, String nomePaciente, String exames,
      String material, String codigoInterface, String pacIdade, String pacSexo, boolean curva)
  {
    if (null != requisicoesArquivos)
    {
      String codigoAlternativo;
      try
      {
        codigoAlternativo = BDUtil.getExmCodigoAlternativo(filial, exames, material, codigoInterface);
        if (Funcoes.textoVazio(codigoAlternativo))
        {
          fireExcecaoEncontrada("Exame " + exames + " ");
          return;
        }
      }
      catch (SQLException e)
      {
        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
        return;
      }
      ExameRequisicaoFilhoArquivo exameFilhoArquivo = new ExameRequisicaoFilhoArquivo(codigoAlternativo, material);
      RequisicaoArquivo requisicaoArquivo = new RequisicaoArquivo(filial, requisicao, tubo, material, codigoInterface, nomePaciente, pacIdade, pacSexo, curva);
      ExameRequisicaoArquivo exameRequisicaoArquivo = new ExameRequisicaoArquivo(exames);
      exameRequisicaoArquivo.addExameFilho(exameFilhoArquivo);
      requisicaoArquivo.addExame(exameRequisicaoArquivo);
      requisicoesArquivos.add(requisicaoArquivo);
    }
  }

}

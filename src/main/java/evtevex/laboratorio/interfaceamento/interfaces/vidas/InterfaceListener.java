/*
 * Imports result text files that an instrument drops into a folder, and records pending requests
 * in the database. buscarResultados polls the folder taken in the constructor and waits until each
 * file's size stops changing. It then hands the file's text to parse and archives the file under
 * an importados subfolder. parse checks the header, finds the sample rows after the last dashed
 * line, resolves each row's tube label to branch, request and tube numbers, and writes the rounded
 * quantitative result and the qualitative result through the inherited update methods.
 * enviarRequisicao only updates exam situations in the database; nothing is written to a file
 * there.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidas;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.arquivo.InterfaceArquivoListener;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class InterfaceListener extends InterfaceArquivoListener {

  /**
   * Import folder of the first configured equipment; the constructor replaces the empty value
   * before any polling.
   */
  private String DIRETORIO_IMPORTACAO = "";

  public InterfaceListener() {
    super();
    // Takes the first entry of Variaveis.equipamentos, so at least one configuration must exist
    // before this listener is built.
    ConfiguracaoSerial c = Variaveis.equipamentos.get(0);
    DIRETORIO_IMPORTACAO = c.getDiretorioImportacao();
  }

  @Override
  public void buscarResultados(Date inicio, Date termino) {
    FilenameFilter filter = new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        // Accepts names ending in .txt in any letter case, so RESULT.TXT and result.txt both
        // match.
        return name.toUpperCase().endsWith(".txt".toUpperCase());
      }
    };
    File file = new File(DIRETORIO_IMPORTACAO);
    // listFiles returns null when the folder is missing or unreadable, and the null check below
    // then makes this poll do nothing.
    File[] files = file.listFiles(filter);

    if (files != null) {
      File f1;
      for (File f : files) {
        // Stability check: the size taken here is compared after 2.5 s and, if it differs, again
        // after 5 s. tam is never refreshed, so both checks compare against this first size. An
        // equal size breaks out with cont at 1 or 2; two mismatches leave cont at 3, and the file
        // is not imported in this poll.
        int cont = 1;
        long tam = f.length();
        for (; cont < 3; cont++) {
          try {
            Thread.sleep(2500);
          } catch (InterruptedException e) {
            // An interruption is only printed, and the size comparison still runs.
            e.printStackTrace();
          }
          f1 = new File(f.getAbsolutePath());
          if (tam != f1.length()) {
            f1 = null;
          }
          else {
            f1 = null;
            break;
          }
        }
        if (cont != 3) {
          try {
            // parse reports format errors through its returned string, which is not checked here,
            // so the file is archived either way. Only an exception skips archiving and shows the
            // message below.
            String texto = StringUtil.lerArquivoTexto(f);
            parse(texto);
            // salva o arquivo na pasta importados
            String dir = DIRETORIO_IMPORTACAO;
            // Example: both C:/lab/in and C:/lab/in/ become C:/lab/in/importados/.
            if (!dir.endsWith("/")) {
              dir += "/importados/";
            }
            else {
              dir += "importados/";
            }
            File pasta = new File(dir);
            if (!pasta.exists()) {
              // mkdir creates only the last folder level.
              pasta.mkdir();
            }
            // Each name starts with the current time as yyyyMMdd_HHmmss. The original is renamed
            // to time_name, and a copy of its text is written as time_copia_name.
            File novoArquivo = new File(dir + Funcoes.formataData("yyyyMMdd_HHmmss", new Date()) + "_" + f.getName());
            StringUtil.escreverArquivoTexto(dir + Funcoes.formataData("yyyyMMdd_HHmmss", new Date()) + "_copia_" + f.getName(), texto);
            // If the rename fails, the original is deleted, and the _copia_ file written just
            // above then holds its text.
            if (!f.renameTo(novoArquivo)) {
              f.delete();
            }
          } catch (Exception e) {
            fireMensagemEnviada("Não foi possível importar o resultado do arquivo " + (null != f ? f.getName() : ""), 0, 10000);
          }
        }
      }
    }
  }

  @Override
  public String parse(String message) {
    // NUL, caret and carriage-return characters are removed first, so lines split cleanly on
    // newlines and fields are free of these marks.
    message = message.replace("\0", "");
    message = message.replace("^", "");
    message = message.replace("\r", "");
    String[] linhas = message.split("\n");
    // A valid report has at least 18 lines. Shorter input is reported as an exception and returned
    // as the error text, without throwing.
    if (linhas.length < 18) {
      fireExcecaoEncontrada("Arquivo de resultado recebido em padrão incorreto.");
      return "Arquivo de resultado recebido em padrão incorreto.";
    }
    // The seventh line holds the exam code before " - DSVID". For example, "ABC - DSVID 01" yields
    // "ABC", the alternative code used for the lookups below.
    String emi_alternativo = linhas[6].trim();
    if (!emi_alternativo.contains(" - DSVID")) {
      fireExcecaoEncontrada("Arquivo de resultado recebido em padrão incorreto.");
      return "Arquivo de resultado recebido em padrão incorreto.";
    }
    emi_alternativo = emi_alternativo.substring(0, emi_alternativo.indexOf(" - DSVID"));
    int linhaAmostras = 0;

    // encontra a linha onde se inicia a área de amostras do arquivo
    for (int x = 0; x < linhas.length; x++) {
      // linhaAmostras keeps the index of the last dashed line, and the final pass adds one, so
      // sample rows start just after it. For example, a dashed line at index 15 of 20 lines gives
      // 16.
      if (linhas[x].contains("------")) {
        linhaAmostras = x;
      }
      if (linhas.length - 1 == x) {
        linhaAmostras++;
      }
    }
    if (linhaAmostras == 0) {
      fireExcecaoEncontrada("Arquivo de resultado recebido em padrão incorreto.");
      return "Arquivo de resultado recebido em padrão incorreto.";
    }
    // A line at that position that contains a colon, such as a label: value header, is skipped as
    // well.
    if (linhas[linhaAmostras].split(":").length > 1) {
      linhaAmostras++;
    }
    for (int x = linhaAmostras; x < linhas.length; x++) {
      // Runs of spaces collapse to one, so split yields columns by position: index 1 is the tube
      // label, 4 the quantitative result and 5 the qualitative result.
      while (linhas[x].contains("  ")) {
        linhas[x] = linhas[x].replace("  ", " ");
      }
      if (!linhas[x].isEmpty()) {
        String[] amostra = linhas[x].split(" ");
        // A row containing this text ends parsing with success, and any rows after it are ignored.
        if ((linhas[x]).contains("a` espera da confirma")) {
          return "Resultados recebidos com sucesso";
        }

        String req_codigo = amostra[1];
        // A label of the wrong length is padded with '0' to the sum of the branch, request and
        // tube digit counts, for example 3+6+2 = 11 digits.
        if (req_codigo.length() != (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo())) {
          req_codigo = StringUtil.preencheString(req_codigo, ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo(), '0', 1);
        }
        try {
          // A non-numeric label is reported and its row is skipped; the remaining rows still run.
          Long.parseLong(req_codigo);
        } catch (Exception ex) {
          StringBuilder msg = new StringBuilder();
          msg.append("Resultados recebidos para requisição não existente ou não interfaceada: ").append(req_codigo);
          fireExcecaoEncontrada(msg.toString());
          continue;
        }
        // Two statements are opened for each row and closed in finally, which also runs on the
        // continue statements below.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
          // The descriptor splits the label into branch, request and tube numbers, and each is
          // then zero-padded to its configured width. A null descriptor skips the row.
          DescritorCodigoEtiqueta descritorCodigoEtiqueta = DescritorCodigoEtiqueta.getDescritor(req_codigo);
          if (null == descritorCodigoEtiqueta) {
            fireExcecaoEncontrada("Interfaceamento do exame " + emi_alternativo + " não encontrado para etiqueta: " + req_codigo);
            continue;
          }
          String fil_codigo = Funcoes.preencheZero(descritorCodigoEtiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
          req_codigo = Funcoes.preencheZero(descritorCodigoEtiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
          String rec_codigo = Funcoes.preencheZero(descritorCodigoEtiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());

          // Resolves the interfacing code for this request and exam code; a row without one is
          // reported and skipped.
          String int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, emi_alternativo);
          if (int_codigo == null) {
            fireExcecaoEncontrada("Interfaceamento do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
            continue;
          }

          ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, emi_alternativo);
          if (exame == null) {
            fireExcecaoEncontrada("Código LIS do exame " + emi_alternativo + " não encontrado para requisição " + fil_codigo + " " + req_codigo + " " + rec_codigo);
          }
          else {
            String resultado = amostra[4];
            // Decimal commas become dots for rounding and turn back into commas afterwards. For
            // example, 1,256 becomes 1.256, is rounded by arrendondaValor for this exam and
            // material, and returns with a comma.
            resultado = resultado.replaceAll(",", "\\.");
            resultado = arrendondaValor(resultado, fil_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo);
            resultado = resultado.replaceAll("\\.", ",");

            Map<String, Object> resultadosMap = new HashMap<>();
            // These keys are the fields shown in the Quantitativo and Qualitativo columns that
            // Vidas adds to the ready tab.
            resultadosMap.put("resultado_quantitativo", resultado);
            resultadosMap.put("resultado_qualitativo", amostra[5]);
            atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exame.getNomeExame(), exame.getCodigoMaterial(), int_codigo, resultadosMap);
            // Conexao.arquivaSQL runs after each row's update and before the table refresh, so
            // each row is finished on its own.
            Conexao.arquivaSQL();
            fireAtualizarTabela();
          }
        } catch (SQLException ex) {
          ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
          try {
            Conexao.anulaSQL();
          } catch (Exception e) {
          }
          return "Erro ao realizar parse de dados recebidos do equipamento";
        } catch (Exception ex) {
          ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
          return "Erro ao realizar parse de dados recebidos do equipamento";
        } finally {
          Conexao.fecharStatement(st, st2);
        }
      }
    }
    return "Resultados recebidos com sucesso";
  }

  @Override
  public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
    // Nothing is sent to the instrument. Each space-separated exam code gets situation 1 through
    // atualizarSituacaoExame, followed by one arquivaSQL for all of them.
    Statement st = Conexao.getStatement();
    try {
      ExamesUtil.anexarCodigoMaterial(exames.split(" ", 0), mco_codigo);
      String[] exms = exames.split(" ", 0);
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
    return null;
  }

}

/*
 * Ensures this installation has a station record and fills the shared Variaveis fields from it.
 * When the local parameter codigoEstacao is set, the station number is recovered with
 * descriptografa and its settings are loaded from estacoes. Otherwise NovaEstacao asks for a name
 * and a filial, and a new code is generated and stored. An estacoes row is then inserted and,
 * depending on the integration type, logged for other filials. Stored codes are the station number
 * prefixed by ten random digits, which descriptografa strips.
 */
package evtevex.util.estacao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Frame;
import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Random;

import javax.swing.JOptionPane;

public class ValidaEstacao {

  /**
   * Writes one line as dd/MM/yy HH:mm==message and flushes it at once; a null log means no
   * logging, and write errors are only printed.
   */
  private static void escreverLog(BufferedWriter log, String mensagem) {
    try {
      if (log != null) {
        log.write(Funcoes.formataData("dd/MM/yy HH:mm", new Date()) + "==" + mensagem + "\n");
        log.flush();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static boolean validaEstacao(Frame owner, BufferedWriter log) {

    String codigo = ParametrosLocais.getParametro("codigoEstacao");
    
    boolean pedirCodigo = true, retorno = true;
    Statement st = Conexao.getStatement();
    
    // A non-blank stored code means the station already exists, so its row is loaded and this
    // branch returns; only otherwise is a new station created.
    if ((codigo != null) && !Funcoes.textoVazio(codigo)) {
      Variaveis.codigoEstacao = descriptografa(codigo);
      escreverLog(log, "Validando estacao " + Variaveis.codigoEstacao);
      
      try {
        StringBuilder query = new StringBuilder();

        query.append("select est_descricao, est_web, est_expfiliais, est_integrar, est_pathintegracao, est_tempointegrar, fil_codigo, est_exportaemail, est_aplicativo, ");
        // NULLIF turns a stored 1024 into null, so that value leaves tamanhoMensagemWeb at
        // whatever it already holds.
        query.append("NULLIF(est_tamanhomensagemweb, 1024) est_tamanhomensagemweb, est_tamanhointegracao ");
        query.append("from estacoes where est_codigo = ").append(Variaveis.codigoEstacao);

        // The query runs only for a numeric code. A non-numeric code leaves rs null and ends with
        // false, as does a code with no row.
        ResultSet rs = Funcoes.isNumeric(Variaveis.codigoEstacao) ? Conexao.executeQuery(st, query.toString()) : null;
        escreverLog(log, "Buscando dados estacao " + Variaveis.codigoEstacao);

        if (rs != null && rs.next()) {

          Variaveis.nomeEstacao = rs.getString("est_descricao");
          Variaveis.estacaoExportaWeb = rs.getBoolean("est_web");
          Variaveis.estacaoExportaFiliais = rs.getBoolean("est_expfiliais");
          Variaveis.estacaoExportaIntegracao = rs.getBoolean("est_integrar");
          Variaveis.estacaoExportaEmail = rs.getBoolean("est_exportaemail");
          Variaveis.estacaoExportaAplicativo = rs.getBoolean("est_aplicativo");
          // Seconds become milliseconds, with 300 seconds as the default: a null column gives
          // 300000, and a value of 60 gives 60000.
          Variaveis.estacaoTempoIntegracao = (!DBUtil.campoNull(rs.getString("est_tempointegrar")) ? rs.getInt("est_tempointegrar") : 300) * 1000;
          // A station without a filial gets -1; a null size below defaults to 512.
          Variaveis.estacaoFilialIntegracao = !DBUtil.campoNull(rs.getString("fil_codigo")) ? rs.getInt("fil_codigo") : -1;
          Variaveis.tamanhoMensagemWeb = (!DBUtil.campoNull(rs.getString("est_tamanhomensagemweb")) && 
              (!Funcoes.textoVazio(rs.getString("est_tamanhomensagemweb")))) ? rs.getInt("est_tamanhomensagemweb") : Variaveis.tamanhoMensagemWeb;
          Variaveis.estacaoTamanhoIntegracao = !DBUtil.campoNull(rs.getString("est_tamanhointegracao")) ? rs.getInt("est_tamanhointegracao") : 512; 
          atribuiVariavelPath(rs);
          retorno = true;
        } else {
          pedirCodigo = true;
          retorno = false;
        }

      } catch (SQLException ex) {
        retorno = false;
        ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ValidaEstacao (66)");
      }

      escreverLog(log, "Retornando estacao");
      return retorno;
    } else if (pedirCodigo) {

      escreverLog(log, "Criando nova estacao");
      // The name and filial are read right after setVisible returns.
      NovaEstacao nova = new NovaEstacao(owner);
      nova.setLocationRelativeTo(owner);
      nova.setVisible(true);

      String nome = nova.getDescricao();
      String filial = nova.getFilial();

      String codigoGerado = null;

      try {
        // Any failure to get a sequence ends validation with false before anything is saved.
        codigoGerado = geraCodigoEstacao(filial);
      } catch (Exception ex) {
        ErrorLogger.mostraMensagem(null, "Não foi possível gerar sequencia.\n" + ex.getMessage(), ex.getStackTrace());
        return false;
      }

      // The plain number, without its ten-digit prefix, is used in the insert and the default
      // name, while the prefixed form is what is stored in the local parameters.
      codigo = descriptografa(codigoGerado);

      if (Funcoes.textoVazio(nome))
        nome = "Estação " + codigo;

      Variaveis.codigoEstacao = descriptografa(codigoGerado);
      Variaveis.nomeEstacao = nome;
      Variaveis.filialPadrao = filial;

      ParametrosLocais.setParametro("codigoEstacao", codigoGerado);
      // A failed save is only reported and logged; the insert below still runs.
      if (!ParametrosLocais.salvaParametros()) {
        Funcoes.mensagem(null, "Não foi possível salvar os parâmetros do sistema", JOptionPane.INFORMATION_MESSAGE);
        escreverLog(log, "Não foi possível salvar os parametros do sistema para a estacao");
      }

      try {
        String nomeHosp = "";
        String campoXml = "";
        String parametroGeralHospital = "";
        Boolean perguntaBuscaBancohospital = false;
        Statement stHosp = Conexao.getStatement();
        StringBuilder qParam = new StringBuilder();
        qParam.append("select par_integracaohospital from parametros");
        ResultSet rsParam = Conexao.executeQuery(stHosp, qParam);
        if (rsParam.next()) {
          parametroGeralHospital = !Funcoes.textoVazio(rsParam.getString("par_integracaohospital")) ? rsParam.getString("par_integracaohospital") : "";
        }

        // Only when the general hospital parameter equals the SIGH code is the first station with
        // a non-empty est_xmlhospital consulted. If that station has integration on and its
        // trimmed NomeIntegracaoHospital equals the SIGH name, its XML and
        // buscarDadosBaseHospital=1 are copied into the local parameters.
        if (parametroGeralHospital.equals(ProtocoloIntegracaoHospital.SIGH.getCodigo())) {
          StringBuilder qhosp = new StringBuilder();
          qhosp.append("select est_integracaohospital, est_xmlhospital from estacoes where (est_xmlhospital is not null and  est_xmlhospital <> '') limit 1 ");
          ResultSet rsHosp = Conexao.executeQuery(stHosp, qhosp);

          if (rsHosp.next()) {
            if (rsHosp.getBoolean("est_integracaohospital")) {
              campoXml = rsHosp.getString("est_xmlhospital");
              StringBuilder buf = new StringBuilder();
              buf.append(StringUtil.getValor(campoXml, "NomeIntegracaoHospital"));
              nomeHosp = buf.toString();
              nomeHosp = nomeHosp.trim();
              if (nomeHosp.equals(ProtocoloIntegracaoHospital.SIGH.getNome())) {
                ParametrosLocais.setParametro("buscarDadosBaseHospital", String.valueOf(1));
                ParametrosLocais.setParametro("xmlHospital", campoXml);
              }
            }
          }
        } else {
          campoXml = DBUtil.bdText("");
        }

        // apostrophes in the typed name are doubled so the literal stays valid SQL
        String comando = "insert into estacoes(est_codigo, est_descricao) values (" + codigo + ", '" + nome.replace("'", "''") + "' )";

        Conexao.execute(filial, st, comando, true);

        escreverLog(log, "Gravando nova estacao");

        // Type N skips integration. Types F and W log the insert for the station's own filial.
        // Type M logs it for every numeric filial from filiaisParaIntegrar except the default
        // filial.
        if (!ParametrosGerais.getTipoIntegracao().equals("N")) {

          String[] filiais = IntegracaoUtil.filiaisParaIntegrar(st);

          escreverLog(log, "Integrando nova estacao");

          if ((ParametrosGerais.getTipoIntegracao().equals("F") || ParametrosGerais.getTipoIntegracao().equals("W"))) {
            IntegracaoUtil.insereComandoLog(st, filial, filial, comando);
          } else if (ParametrosGerais.getTipoIntegracao().equals("M")) {
            for (String f : filiais) {
              if (Funcoes.isNumeric(f)) {
                if (!f.equalsIgnoreCase(Variaveis.filialPadrao)) {
                  IntegracaoUtil.insereComandoLog(st, f, f, comando);
                }
              }
            }
          }

        }
        // Reached only when every step above succeeded. On an SQLException, Conexao.anulaSQL is
        // called instead, any error from it is ignored and the original error is shown.
        Conexao.arquivaSQL();
        retorno = true;
      } catch (SQLException sqlex) {

        retorno = false;

        try {
          Conexao.anulaSQL();
        } catch (SQLException e) {
        }

        ErrorLogger.mostraMensagem(null, sqlex.getMessage(), sqlex.getStackTrace(), "ValidaEstacao (97)");

      }

    }

    Conexao.fecharStatement(st);
    return retorno;

  }

  private static void atribuiVariavelPath(ResultSet rs) {
    try {
      // throws when the column is not a number, falling back to the default timeout
      @SuppressWarnings("unused")
      Integer valorPath = new Integer(rs.getString("est_pathintegracao"));
      // The column holds seconds, so 120 gives 120000 ms; the fallback below is 1800 seconds,
      // 1800000 ms.
      Variaveis.estacaoTimeoutIntegracao = rs.getInt("est_pathintegracao") * 1000;
    } catch (Exception e) {
      Variaveis.estacaoTimeoutIntegracao = 1800 * 1000;
    } 
  }

  private static String geraCodigoEstacao(String filial) throws Exception {
    Statement st = Conexao.getStatement();
    String codigo = DBUtil.getSequencia(st, "estacoes");
    Conexao.fecharStatement(st);
    // With a filial, the sequence is passed through Funcoes.preencheZero with length 3 and
    // appended to the filial code; with no filial, the bare sequence is kept.
    if (!Funcoes.textoVazio(filial)) {
      codigo = filial + Funcoes.preencheZero(Integer.parseInt(codigo), 3);
    }
    return criptografa(codigo);
  }

  /**
   * Prepends ten random digits: the absolute value of a random int is cut to ten characters or
   * left-padded with zeros to ten. Example: 123456 becomes 0000123456, so code 7 is returned as
   * 00001234567.
   */
  public static String criptografa(String codigo) {
    StringBuffer temp = new StringBuffer("");
    Random random = new Random();
    temp.append(String.valueOf(Math.abs(random.nextInt())));

    if (temp.length() > 10) {
      temp.delete(10, temp.length());
    } else {
      while (temp.length() < 10) {
        temp.insert(0, "0");
      }
    }
    temp.append(codigo);
    return temp.toString();
  }

  public static String descriptografa(String codigo) {
    // Drops the ten-character prefix added by criptografa and passes the rest to
    // removeZerosEsquerda; for 00001234567 the rest is 7.
    return StringUtil.removeZerosEsquerda(codigo.substring(10));
  }

  public static String getCodigoEstacao() {
    // Reads the stored code and strips its prefix, so callers get the plain station number.
    return ValidaEstacao.descriptografa((ParametrosLocais.getParametro("codigoEstacao")));
  }

}

package evtevex.laboratorio.interfaceamento.interfaces.micros60;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.padroes.abx.InterfaceABXListener;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;

public class InterfaceListener
    extends InterfaceABXListener {

  /**
   * enviarRequisicao
   *
   * @param pac_nome String
   * @param pac_sexo String
   * @param pac_idade String
   * @param data String
   * @param hora String
   * @param rackposition String
   * @param prioridade String
   * @param fil_codigo String
   * @param int_codigo String
   * @param req_codigo String
   * @param mco_codigo String
   * @param rec_codigo String
   * @param pac_exames String
   * @param acao String
   * @return String
   */
  @Override
  public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data,
                           String hora, String rackposition, String prioridade, String fil_codigo,
                           String int_codigo, String req_codigo, String mco_codigo, String rec_codigo,
                           String pac_exames, String acao) {
    // Any failure below is logged and turned into an error text, so callers always get a String
    // back.
    try {
      // limpa as filas
      tx_list.clear();
      // Both queues are emptied before the new request is stored, so nothing left from an earlier
      // exchange is mixed in.
      rx_list.clear();

      this.fil_codigo = fil_codigo;
      this.acao = acao;
      this.int_codigo = int_codigo;
      this.req_codigo = req_codigo;
      this.pac_nome = pac_nome;
      this.pac_sexo = pac_sexo;
      this.req_idade = pac_idade;
      this.req_data = data;
      this.req_hora = hora;
      this.mco_codigo = mco_codigo;
      this.rec_codigo = rec_codigo;
      this.pac_exames = pac_exames;

      // Limit 0 drops trailing empty entries, but two spaces in a row still give an empty exam
      // code. A null pac_exames throws here and is reported through the catch block.
      exames = pac_exames.split(" ", 0);

      // encerra a transmissao
      encerrarTransmissao();
      return "Enviando requisição de " + pac_nome;
    }
    catch (Exception e) {
      ErrorLogger.mostraMensagem(null, e.getMessage(),
                                 e.getStackTrace(),
                                 "AbstractABXInterfaceamento: envio de requisição");
      // Conexao.anulaSQL can fail on its own; that error is logged separately so the original
      // error message is still returned.
      try {
        Conexao.anulaSQL();
      }
      catch (SQLException ex) {
        ErrorLogger.mostraMensagem(null, ex.getMessage(),
                                   ex.getStackTrace(),
                                   "AbstractABXInterfaceamento: exceção em envio de requisição");
      }

      return "Erro ao enviar exames: " + e.toString();
    }
  }

  /**
   * parseValor
   *
   * @param valor Object
   * @param ajustarCasasDecimais boolean
   * @return Object
   */
  @Override
  protected Object parseValor(Object valor, boolean ajustarCasasDecimais) {
    // Keeps at most 5 characters and truncates rather than rounds: "12.345" becomes "12,34" with
    // adjustment on. A null valor gives "".
    try {
      String r = valor.toString().trim();
      if (ajustarCasasDecimais) {
        r = r.replaceFirst("\\.", ",");
      }
      r = r.substring(0, Math.min(5, r.length())).trim();
      return r;
    }
    catch (Exception e) {
      return "";
    }
  }

  /**
   * getCodigoApoiado
   *
   * @param sampleID String
   * @return String
   */
  @Override
  public String getCodigoApoiado(String sampleID) {
    // Rebuilds the label from branch, request and tube, each zero-filled to its configured digit
    // count. Labels the descriptor cannot read are returned unchanged.
    DescritorCodigoEtiqueta dce = DescritorCodigoEtiqueta.getDescritor(sampleID);
    if (dce != null) {
      StringBuilder id = new StringBuilder();
      id.append(Funcoes.preencheZero(dce.getFilial(), ParametrosGerais.getDigitosTuboFilial()));
      id.append(Funcoes.preencheZero(dce.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao()));
      id.append(Funcoes.preencheZero(dce.getTubo(), ParametrosGerais.getDigitosTuboTubo()));
      return id.toString();
    } else {
      return sampleID;
    }
  }
}

/*
 * Builds and sends one worklist request to the Cell-Dyn 3700, replacing only the request step of
 * the CD3500 listener. The request data is stored on the instance and formatted into quoted
 * comma-separated fields. Those fields are checksummed, framed with the inherited start and end
 * markers and written to the serial port, and failures come back as status text.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cd3700;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.cd3500.InterfaceListener {
  @Override
  public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
                                 String data, String hora, String rackposition, String prioridade,
                                 String fil_codigo, String int_codigo, String req_codigo, String mco_codigo,
                                 String rec_codigo, String exames, String acao) {
    this.fil_codigo = fil_codigo;
    this.int_codigo = int_codigo;
    this.req_codigo = req_codigo;
    this.pac_nome = pac_nome;
    this.pac_sexo = pac_sexo;
    this.req_idade = pac_idade;
    this.req_data = data;
    this.req_hora = hora;
    this.mco_codigo = mco_codigo;
    this.rec_codigo = rec_codigo;
    this.pac_exames = exames;
    this.acao = acao;

    try {
      // In unidirectional mode nothing is written; the transmission is closed and the usual status
      // text is returned.
      if (configuracao.getModoUnidirecional()) {
        this.encerrarTransmissao();
        return "Enviando requisição de " + pac_nome;
      }

      fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
      StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
      rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
      codigo.append(rec_codigo);
      // The sample code is right-padded with spaces to 12 characters; e.g. a 10-character code
      // gets 2 spaces, and a longer one is kept whole.
      if (codigo.length() < 12) {
        final int digitos = 12 - codigo.length();
        codigo.append(StringUtil.repeteCaractere(' ', digitos));
      }
      // The name is cut or space-padded to exactly MAX_PATIENT_NAME_CHARS, then stripped of
      // accents.
      pac_nome = (pac_nome.length() > MAX_PATIENT_NAME_CHARS ? pac_nome.substring(0, MAX_PATIENT_NAME_CHARS) : StringUtil.preencheString(pac_nome, MAX_PATIENT_NAME_CHARS, ' ', 0));
      pac_nome = StringUtil.removerAcentos(pac_nome);
      SimpleDateFormat hhmm = new SimpleDateFormat("HHmm");
      hhmm.format(new java.util.Date(System.currentTimeMillis()));
      // The 22 appended spaces make the doctor text at least 22 characters long, so the cut below
      // always gives exactly 22 characters.
      String medico = BDUtil.buscaMedicoRequisicao(fil_codigo, req_codigo) + StringUtil.repeteCaractere(' ', 22);
      String[] idade = BDUtil.getIdadeNacimentoPaciente(fil_codigo, req_codigo);

      // data de nascimento: dd/MM/yyyy
      String dataNasc = "--/--/--";
      // Only a three-element lookup whose third item is a 10-character dd/MM/yyyy date is used,
      // rewritten as MM/dd/yy; otherwise the placeholder is sent.
      if ((idade != null) && (idade.length == 3)) {
        if (!Funcoes.textoVazio(idade[2])) {
          dataNasc = idade[2];
        }
        if ((!Funcoes.textoVazio(dataNasc)) && (dataNasc.trim().length() == 10)) {
          dataNasc = Funcoes.formataData("MM/dd/yy", Funcoes.stringToDate("dd/MM/yyyy", dataNasc));
        }
      }

      StringBuilder worklist = new StringBuilder();
      worklist.append("\"").append("----").append("\",");
      worklist.append("\"").append(codigo.toString()).append("\",");
      worklist.append("\"").append(pac_nome).append("\",");
      worklist.append("0,");
      worklist.append("0,");
      worklist.append("\"").append(medico.length() > 22 ? medico.subSequence(0, 22) : medico).append("\",");
      worklist.append("\"").append(dataNasc).append("\",");
      // The checksum covers only the fields, before the markers are added.
      String checksum = Checksum.getChecksumMod256(worklist.toString());
      worklist = new StringBuilder(getMsgStart()).append(worklist).append(checksum).append(getMsgEnd());

      // manda o worklist
      this.frame = worklist.toString();
      setTX(5000);
      this.tx_counter = 0;
      getPortaCOM().write(worklist.toString());
      return "Enviando requisição de " + pac_nome;
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
      try {
        Conexao.anulaSQL();
      } catch (SQLException ex) {
        ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
      }
      return "Erro ao enviar exames: " + e.toString();
    }
  }
}

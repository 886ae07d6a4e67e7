/*
 * Answers specimen queries from an instrument that speaks ASTM records over a serial port, sending
 * back the patient and exam orders held in the lab's work tabs. A query only queues the tube code,
 * disk and position in responderRequest. The reply is built later: on the instrument's EOT for the
 * first tube, and on the ACK of the last frame of the previous reply for each further tube.
 * enviarRequisicao builds header, patient, order and termination records, makeFrames cuts them
 * into checksummed frames, and the inherited TX state machine sends one frame per ACK after an
 * ENQ.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mhlabpkl125;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.exames.InfoExameRequisicao;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.util.Funcoes;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Host side of the link; the inherited tx_list, frame counters, port and tab lookups drive the
 * handshake, and this class supplies query handling and record layout.
 */
public class InterfaceListener extends InterfaceASTMListener {
 public InterfaceListener() {
  super();
  // The parser gets a reference back to this listener so parsed records reach the overridden
  // handlers such as responderRequest.
  RecordParser record = new RecordParser();
  record.setInterfaceASTMListener(this);
  super.setASTMRecordParser(record);
 }

 /**
  * Codes of the tube currently being answered, filled by enviaProximaAmostra and set back to null
  * by responseHostQuery once the tabs have been searched.
  */
 protected String host_fil_codigo = null;

 protected String host_req_codigo = null;

 protected String host_rec_codigo = null;

 /**
  * True from the arrival of a query until its reply is framed; tratarEndOfTX only starts a reply
  * while it is set, and enviarRequisicao looks up the parent tube only while it is set.
  */
 protected boolean hostQuery = false;

 /**
  * Reset to false for each tube taken from the queue.
  */
 protected boolean hostQueryVazio = false;

 /**
  * Parallel FIFO queues: entry i of tubos, discos and posicoes describe the same queried tube and
  * are always added and removed together.
  */
 private List<String> tubos = new ArrayList<String>();

 private List<String> discos = new ArrayList<String>();

 private List<String> posicoes = new ArrayList<String>();

 /**
  * One entry is appended per reply built, recording what was sent for that tube.
  */
 protected List<InfoExameRequisicao> examesEnviados = new ArrayList<InfoExameRequisicao>();

 /**
  * Disk and position of the tube being answered, written into the specimen field of each order
  * record.
  */
 private String diskID = "";

 private String positionNO = "";

 /**
  * Only queues the query; the reply is started by tratarEndOfTX or tratarAcknowledge so it never
  * overlaps an exchange in progress.
  */
 @Override
 public void responderRequest(String starting_range, String ending_range, String test_id) {
  try {
   diskID = "";
   positionNO = "";

   // The range is split on '^'; for "A^00100012301^3^7" the code is "00100012301", disk "3" and
   // position "7". With four or fewer parts, disk and position stay empty.
   String[] specimenID = starting_range.split("\\^");
   if (specimenID.length > 3) {
    diskID = specimenID[2];
    positionNO = specimenID[3];
   }

   // The tube code is the second component; an input without '^' throws here and ends in the catch
   // below.
   starting_range = specimenID[1];

   hostQuery = true;

   if (Funcoes.textoVazio(starting_range)) {
    fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", starting_range));
    return;
   }

   // Only codes whose length equals filial + requisição + tubo digits are accepted, since
   // enviaProximaAmostra slices them by those counts.
   if (starting_range.length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
    fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", starting_range));
    return;
   }

   tubos.add(starting_range);
   discos.add(diskID);
   posicoes.add(positionNO);

  }
  catch (Exception e) {
   ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "MHLab PKL 125: Host Query Response");
  }
 }

 /**
  * An ACK while transmitting either moves to the next frame or, after the last frame, closes the
  * transmission and starts the reply for the next queued tube.
  */
 @Override
 protected void tratarAcknowledge() throws Exception {
  if (isTX()) {
   // getUltimoLido equal to size-1 means the last frame has already been sent and this ACK
   // acknowledges it.
   if (!tx_list.isEmpty() && tx_list.getUltimoLido() == tx_list.size() - 1) {
    encerrarTransmissao();
    if (tubos.size() > 0) {
     enviaProximaAmostra();

     responseHostQuery();
    }
   }
   else {
    enviarProximoFrame();
   }
  }
  else if (isRX()) {
   // An ACK is only expected while this side is transmitting.
   caracterNaoEsperado();
  }
  else {
   caracterNaoEsperado();
  }
 }

 /**
  * The instrument's EOT closes its query message, so the first queued tube is answered here once
  * the line is free.
  */
 @Override
 protected void tratarEndOfTX() throws Exception {
  super.tratarEndOfTX();
  if (hostQuery && tubos.size() > 0) {
   enviaProximaAmostra();
   responseHostQuery();
  }
 }

 /**
  * Dequeues the head of the three queues in lockstep and splits the code by the configured digit
  * counts; with 3, 6 and 2 digits, "00112345601" gives filial "001", requisição "123456" and tubo
  * "01".
  */
 private void enviaProximaAmostra() {
  String amostra = tubos.remove(0);
  diskID = discos.remove(0);
  positionNO = posicoes.remove(0);
  host_fil_codigo = amostra.substring(0, ParametrosGerais.getDigitosTuboFilial());
  amostra = amostra.substring(ParametrosGerais.getDigitosTuboFilial());

  host_req_codigo = amostra.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
  host_rec_codigo = amostra.substring(ParametrosGerais.getDigitosTuboRequisicao());

  hostQuery = true;
  hostQueryVazio = false;
 }

 /**
  * Searches the not-sent, pending and ready tabs in that order and stops at the first that has the
  * tube. Exam names from every matching row are joined with spaces, and columns are read from the
  * tab where the tube was found. A tube found nowhere gets an empty reply.
  */
 public void responseHostQuery() {
  try {
   String fil_codigo = host_fil_codigo;
   String req_codigo = host_req_codigo;
   String rec_codigo = host_rec_codigo;
   String pac_nome = null;
   String pac_sexo = null;
   String pac_idade = null;
   String data = null;
   String hora = null;
   String rack = null;
   String prioridade = null;
   String int_codigo = null;
   String mco_codigo = null;
   String pac_exames = null;
   String acao = "A";

   // Only the not-sent tab is searched with the extra flags, and its columns are read from tab 0.
   Object[] req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS, false, true);
   PanelAbaAbstrata aba = equipamento.getTab(0);
   if (!Funcoes.objectIsNull(req)) {
    PanelAbaAbstrata abaAtual = aba;
    pac_exames = (String) req[aba.getColIndice("Exame")];
   }
   // Rows for the same tube are appended after the first match, separated by a single space, e.g.
   // "GLI" then "COL TRIG" gives "GLI COL TRIG".
   List<Object[]> listRequisicao = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_NAOENVIADOS);
   for (Object[] r : listRequisicao) {
    if (!pac_exames.isEmpty()) {
     pac_exames += " ";
    }
    PanelAbaAbstrata abaAtual = aba;
    pac_exames += (String) r[aba.getColIndice("Exame")];
   }

   if (Funcoes.objectIsNull(req)) {
    req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
    aba = equipamento.getTab(1);
    // The pending tab's exam column only fills pac_exames if nothing was collected yet.
    if (Funcoes.textoVazio(pac_exames) && !Funcoes.objectIsNull(req) && !Funcoes.objectIsNull(aba)) {
     PanelAbaAbstrata abaAtual = aba;
     pac_exames = (String) req[abaAtual.getColIndice("Exame")];
    }
    if (!Funcoes.objectIsNull(req)) {
     List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PENDENTES);
     for (Object[] r : reqs) {
      if (!pac_exames.isEmpty()) {
       pac_exames += " ";
      }
      PanelAbaAbstrata abaAtual = aba;
      pac_exames += (String) r[abaAtual.getColIndice("Exame")];
     }
    }
   }
   // aba is switched to tab 2 only when the ready tab has the tube, so the later column reads
   // match the tab that matched.
   if (Funcoes.objectIsNull(req)) {
    req = getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
    if (!Funcoes.objectIsNull(req)) {
     aba = equipamento.getTab(2);
     if (Funcoes.textoVazio(pac_exames)) {
      PanelAbaAbstrata abaAtual = aba;
      pac_exames = (String) req[abaAtual.getColIndice("Exame")];
     }
     if (!Funcoes.objectIsNull(req)) {
      List<Object[]> reqs = getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, ABA_PRONTOS);
      for (Object[] r : reqs) {
       if (!pac_exames.isEmpty()) {
        pac_exames += " ";
       }
       PanelAbaAbstrata abaAtual = aba;
       pac_exames += (String) r[abaAtual.getColIndice("Exame")];
      }
     }
    }
   }

   // Cleared before sending so a later reply cannot reuse this tube's codes.
   host_fil_codigo = null;

   host_req_codigo = null;

   host_rec_codigo = null;

   if (!Funcoes.objectIsNull(req)) {
    PanelAbaAbstrata abaAtual = aba;
    // Each column is read only if the tab has it (index >= 0); otherwise the value stays null.
    pac_nome = abaAtual.getColIndice("Paciente") >= 0 ? (String) req[abaAtual.getColIndice("Paciente")] : null;
    pac_sexo = abaAtual.getColIndice("S") >= 0 ? (String) req[abaAtual.getColIndice("S")] : null;
    data = abaAtual.getColIndice("Data") >= 0 ? (String) req[abaAtual.getColIndice("Data")] : null;
    hora = abaAtual.getColIndice("Hora") >= 0 ? (String) req[abaAtual.getColIndice("Hora")] : null;
    rack = abaAtual.getColIndice("Rack") >= 0 ? (String) req[abaAtual.getColIndice("Rack")] : null;
    int_codigo = abaAtual.getColIndice("Interface") >= 0 ? (String) req[abaAtual.getColIndice("Interface")] : null;
    mco_codigo = abaAtual.getColIndice("Cód. Mat.") >= 0 ? (String) req[abaAtual.getColIndice("Cód. Mat.")] : null;
    pac_idade = abaAtual.getColIndice("Ide") >= 0 ? (String) req[abaAtual.getColIndice("Ide")] : null;
    enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rack, prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);

   }
   else {
    // Empty reply: a default header plus a termination record with code "I", framed and started
    // with ENQ like a full reply.
    tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME, HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
    tx_list.add(ASTMStandard.getDefaultTerminationRecord("I"));
    tx_list = makeFrames(tx_list);
    tx_list.resetUltimoLido();
    setTX(TIME_TX);
    tx_counter = 0;
    getPortaCOM().write(String.valueOf(CHAR_ENQ));
   }
  }
  catch (Exception e) {
   ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "MHLab PKL 125: Host Query Response");
  }
 }

 /**
  * Stores the request on the inherited fields, expands the exams and builds the full message: one
  * order record per exam code that remains. The frames are then sent one per ACK, starting with
  * the ENQ written here. On any failure the pending SQL is undone and an error text is returned
  * instead of the status message.
  */
 @Override
 public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao) {
  try {
   tx_list.clear();
   rx_list.clear();

   this.req_codigo = req_codigo;
   this.fil_codigo = fil_codigo;
   this.int_codigo = int_codigo;
   this.pac_nome = pac_nome;
   this.pac_sexo = pac_sexo;
   req_idade = pac_idade;
   req_data = data;
   req_hora = hora;
   this.mco_codigo = mco_codigo;
   this.rec_codigo = rec_codigo;
   this.pac_exames = pac_exames;
   // The exam list is split on single spaces, the separator used by responseHostQuery.
   exames = pac_exames.split(" ", 0);
   ultima_acao = acao;
   curva = false;
   rec_tuboPai = "";
   examesFilho = new LinkedList<>();

   ExameMaterial[] alternativos = null;

   // Accents are removed first, then the name is cut to MAX_PATIENT_NAME_CHARS characters.
   String short_name = StringUtil.removerAcentos(pac_nome);
   if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
    short_name = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
   }

   // Filial and tubo are padded with '0' to their configured widths, so the specimen id is filial
   // + requisição + tubo, as the instrument sent it.
   fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
   StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);

   rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
   codigo.append(rec_codigo);

   StringBuilder exa_codigo = new StringBuilder(fil_codigo).append(req_codigo);

   Statement st = Conexao.getStatement();
   ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
   // The sample type is taken from the first exam only and used for every order.
   String tipo_amostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);

   // Separando os exames CURVA, e os exames recolhidos...
   List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();
   exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);

   // Realizando os desmembramentos...
   if (!Funcoes.objectIsNull(exa_lista)) {
    exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
   }
   else {
    // When nothing is left after separating the CURVA exams, the CURVA list itself is split.
    exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
   }
   // The parent tube is only looked up while answering a query, keyed on the first CURVA exam.
   if (hostQuery && !exa_listaCurva.isEmpty()) {
    rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exa_listaCurva.get(0).getString(), mco_codigo);
   }

   alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
   Conexao.fecharStatement(st);

   // The statement is closed before the records are built, which need no more database access
   // except the patient code.
   alternativos = ExamesUtil.removeDuplicados(alternativos);

   String nome = short_name;

   StringBuilder frame = new StringBuilder();
   String t = " ";
   // With no exams, the reply is only a header and a termination record with code "I".
   if (!Funcoes.objectIsNull(alternativos) && alternativos.length > 0) {
    // Header Record
    frame.append(getDefaultHeader());

    // Patient Record
    t = getDefaultPatientRecord(1, nome, pac_sexo, pac_idade);
    frame.append(t);

    // Order Records
    int seq = 0;
    if (!Funcoes.objectIsNull(alternativos) && alternativos.length > 0) {
     for (ExameMaterial exameMaterial : alternativos) {
      // seq also advances for exams whose order record comes back empty, so sequence numbers can
      // skip.
      seq++;
      t = getOrderRecord(seq, codigo.toString(), rackposition, exameMaterial, "R", "N", tipo_amostra, "O");
      frame.append(t);
     }
    }
    // Termination Record
    t = "L|1|N\r";
    frame.append(t);
   }
   else {
    frame.append(getDefaultHeader());
    frame.append("L|1|I\r");
   }
   // The whole message is one raw string here; makeFrames splits it into instrument frames.
   tx_list.add(frame.toString());

   tx_list = makeFrames(tx_list);
   tx_list.resetUltimoLido();

   setTX(TIME_TX);
   tx_counter = 0;
   getPortaCOM().write(String.valueOf(CHAR_ENQ));
   // Cleared as soon as the ENQ is out, so tratarEndOfTX does not answer again until a new query
   // arrives.
   hostQuery = false;

   // Uses the padded filial and tubo codes, matching the specimen id sent in the order records.
   InfoExameRequisicao infoExame = new InfoExameRequisicao(fil_codigo, req_codigo, mco_codigo, rec_codigo, pac_nome, pac_idade, pac_sexo, data, hora, pac_exames);
   infoExame.setInterface(int_codigo);
   infoExame.setTuboPai(rec_tuboPai);
   infoExame.setExamesFilho(StringUtil.implode(examesFilho, " "));
   infoExame.setCurva(curva);
   examesEnviados.add(infoExame);
   return ("Enviando requisição de " + pac_nome);
  }
  catch (Exception e) {
   // hostQuery is cleared here too, so a failed reply does not keep tratarEndOfTX answering.
   ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
   hostQuery = false;
   try {
    Conexao.anulaSQL();
   }
   catch (SQLException ex) {
    ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
   }
   return ("Erro ao enviar exames: " + e.toString());
  }
 }

 /**
  * Turns raw messages into ASTM frames: frame number, text, ETB or ETX, checksum, wrapped by
  * getMsgStart and getMsgEnd. Frame numbering restarts for every call, and raw_list is emptied as
  * it is consumed.
  */
 @Override
 public MemoryList<String> makeFrames(MemoryList<String> raw_list) throws Exception {
  try {

   MemoryList<String> new_list = new MemoryList<String>();
   frame_num = 0;

   // Checagem de segurança .
   if (raw_list == null) {
    return null;
   }

   // Montando os frames...
   while (!raw_list.isEmpty() && raw_list.size() > 0) {
    // Each message is cut by StringUtil.dividir with a 1024 limit, and each slice becomes one
    // frame.
    String[] slices = StringUtil.dividir(raw_list.remove(0), 1024);

    for (int j = 0; j < slices.length; j++) {
     StringBuilder temp = new StringBuilder(String.valueOf(nextFrameNum()));
     temp.append(slices[j]);
     // Only the last slice ends in ETX; if a message gives three slices, the first two end in ETB.
     temp.append((j < slices.length - 1 ? String.valueOf(CHAR_ETB) : String.valueOf(CHAR_ETX)));
     // The checksum covers the frame number, the text and the terminator, as appended so far, and
     // excludes the start and end markers added next.
     temp.append(Checksum.getChecksumMod256(temp.toString()));

     temp = new StringBuilder(getMsgStart()).append(temp);
     temp.append(getMsgEnd());
     new_list.add(temp.toString());
    }
   }

   return new_list;

  }
  catch (Exception ex) {
   ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Erro ao recuperar lista de frames (size:" + raw_list.size() + ")");
  }
  return null;
 }

 /**
  * Builds "H|\^&" plus CR, declaring '|' fields, '\' repeats, '^' components and '&' escapes.
  */
 public String getDefaultHeader() {
  // H > Record Type identifier
  // \^& > Delimiter definition

  StringBuilder header = new StringBuilder();
  header.append("H|");

  header.append('\\');
  header.append('^');
  header.append('&');
  header.append('\r');

  return header.toString();
 }

 /**
  * Builds the patient record with the code in field 4, name in 6, sex in 9 and age in 15, the
  * layout the instrument also uses in its own P records.
  */
 public String getDefaultPatientRecord(int patient_sequence, String pac_nome, String pac_sexo, String pac_idade) {
  // Nome reduzido ao primeiro e ao último nome
  StringBuilder nome = new StringBuilder();
  if (!Funcoes.textoVazio(pac_nome)) {
   // Only the first and last words are kept: "MARIA DA SILVA" gives "MARIA SILVA", and a one-word
   // name "ANA" gives "ANA ANA".
   String[] nomecompleto = pac_nome.split(" ");
   nome.append(nomecompleto[0]).append(" ");
   nome.append(nomecompleto[nomecompleto.length - 1]);
  }

  StringBuilder idadePadraoEqpto = new StringBuilder(); // Idade no formato
  // do equipamento: N^Y/M/D
  if (!Funcoes.textoVazio(pac_idade)) {
   // The age is expected as "<number> <unit>": "34 anos" gives "34^Y", "5 meses" "5^M", "10 dias"
   // "10^D"; other units leave just "34^".
   String[] idade = pac_idade.split(" ");
   idadePadraoEqpto.append(idade[0]).append("^");
   if (idade[1].startsWith("a")) {
    idadePadraoEqpto.append("Y");
   }
   else if (idade[1].startsWith("m")) {
    idadePadraoEqpto.append("M");
   }
   else if (idade[1].startsWith("d")) {
    idadePadraoEqpto.append("D");
   }
  }

  String codPaciente = "";
  // Uses the inherited fil_codigo and req_codigo set by enviarRequisicao; a failed lookup leaves
  // the code empty.
  if (!Funcoes.textoVazio(fil_codigo)) {
   Map<String, String> dadosPaciente = null;
   try {
    dadosPaciente = BDUtil.getDadosPacienteMaps(fil_codigo, req_codigo);
    codPaciente = dadosPaciente.get("pac_codigo"); // Retorna
    // possível código.
   }
   catch (SQLException e) {
   }
  }

  StringBuilder record = new StringBuilder("P|");
  record.append(patient_sequence).append("||");

  record.append(codPaciente).append("||");

  record.append(nome.toString()).append("|||");
  record.append(pac_sexo == null ? "" : pac_sexo).append("||||||");

  record.append(idadePadraoEqpto.length() > 0 ? idadePadraoEqpto.toString() : "");
  record.append('\r');

  return record.toString();
 }

 /**
  * Returns an empty string when the exam has no name, so no order record is added for it.
  */
 protected String getOrderRecord(int order_sequence, String sample_id, String sample_id_type, ExameMaterial exameMaterial, String priority, String action_code, String sample_type, String report_type) {

  StringBuilder record = new StringBuilder();
  if (!Funcoes.textoVazio(exameMaterial.getNomeExame())) {
   StringBuilder specimenID = new StringBuilder();
   if (!Funcoes.textoVazio(sample_id)) {
    // Specimen layout: id^^disk^position^N, with disk and position taken from the query of the tube being answered.
    specimenID.append(sample_id).append("^^");
    specimenID.append(diskID).append("^");
    specimenID.append(positionNO).append("^N");
   }

   // Layout: O|seq|specimen||^^^exam|priority|current moment followed by empty fields, ending in
   // CR.
   record.append("O|").append(order_sequence).append("|");
   record.append(specimenID.toString()).append("||");
   record.append("^^^").append(exameMaterial.getNomeExame()).append("|");
   record.append(priority).append("|");
   record.append(ASTMStandard.getCurrentMoment()).append("|||||||||||||||||||");
   record.append('\r');
  }

  return record.toString();
 }

 /**
  * Manual test menu: Query, ACK, Resultado or Desmembrado; closing the dialog returns a value
  * matching no branch, so nothing runs.
  */
 @Override
 public void teste() {
  int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new String[] {
      "Query",
      "ACK",
      "Resultado",
      "Desmembrado" },
    null);
  if (op == 0) {
   query();
  } else if (op == 1) {
   handShakeCharReceived(CHAR_ACK);
  } else if (op == 2) {
   resultado();
  } else if (op == 3) {
   String idTubo = JOptionPane.showInputDialog("Informe o Id do tubo:");
   // Three separate messages for the same tube, each with one result, are parsed in turn.
   desmembrado1(idTubo);
   desmembrado2(idTubo);
   desmembrado3(idTubo);

  }
 }

 /* Recebendo query */
 private void query() {
  // Feeds a header, a query for the typed tube at disk 1 position 1 and a terminator through
  // parse.
  String idTubo = JOptionPane.showInputDialog("Informe o Id do tubo:");
  parse(equipamento.arruma("[STX]1H|\\^&|||PPC 125|||||Host|||1|20211027160835[CR][ETX]25[CR][LF]"));
  parse(equipamento.arruma("[STX]2Q|1|"+ idTubo +"^^1^1^N||ALL||||||||O[CR][ETX]B4[CR][LF]"));
  parse(equipamento.arruma("[STX]3L|1|N[CR][ETX]06[CR][LF]"));
  // The EOT triggers tratarEndOfTX, which starts the reply just as a real query would.
  handShakeCharReceived(CHAR_EOT);
 }

 /* Resultado normal */
 private void resultado() {
  String idTubo = JOptionPane.showInputDialog("Informe o Id do tubo:");

  parse(equipamento.arruma("[STX]1H|\\^&|||BioResult^3.6^11052213||||||||E-1394-97|20221011165017[CR]"));
  parse(equipamento.arruma("[STX]2P|1||"+ idTubo +"||Paciente[SP]Jalis|||M||||||34^Y[CR]"));
  parse(equipamento.arruma("[STX]3O|1|"+ idTubo +"^2^^^|SAGES[SP]200^||S|20221027114710|||||||||1||||||||||O[CR]"));
  parse(equipamento.arruma("[STX]4R|1|^^^FOSF|4.27|mg/dl|0^0|||N|F||||20221027114710[CR]"));
  parse(equipamento.arruma("[STX]5L|1|N[CR]"));
 }

 /* Resultados Desmembrado */
 private void desmembrado1(String idTubo) {
  parse(equipamento.arruma("[STX]1H|\\^&|||BioResult^3.6^11052213||||||||E-1394-97|20221011165017[CR]"));
  parse(equipamento.arruma("[STX]2P|1||"+ idTubo +"||ANA[SP]TESTE|||F||||||37^Y[CR]"));
  parse(equipamento.arruma("[STX]3O|1|"+ idTubo +"^18^^^|SAGES[SP]200^||S|20221011165018|||||||||1||||||||||O[CR]"));
  parse(equipamento.arruma("[STX]4R|1|^^^COL|244|mg/dl|0^0|||N|F||||20221027114617[CR]"));
  parse(equipamento.arruma("[STX]5L|1|N[CR]"));

 }

 private void desmembrado2(String idTubo) {
  parse(equipamento.arruma("[STX]1H|\\^&|||BioResult^3.6^11052213||||||||E-1394-97|20221011165035[CR]"));
  parse(equipamento.arruma("[STX]2P|1||"+ idTubo +"||ANA[SP]TESTE|||F||||||37^Y[CR]"));
  parse(equipamento.arruma("[STX]3O|1|"+ idTubo +"^18^^^|SAGES[SP]200^||S|20221011165035|||||||||1||||||||||O[CR]"));
  parse(equipamento.arruma("[STX]4R|1|^^^TRIG|117|mg/dl|50^200||N|F||||20221027114635[CR]"));
  parse(equipamento.arruma("[STX]5L|1|N[CR]"));

 }

 private void desmembrado3(String idTubo) {

  parse(equipamento.arruma("[STX]1H|\\^&|||BioResult^3.6^11052213||||||||E-1394-97|20221011165333[CR]"));
  parse(equipamento.arruma("[STX]2P|1||"+ idTubo +"||ANA[SP]TESTE|||F||||||37^Y[CR]"));
  parse(equipamento.arruma("[STX]3O|1|"+ idTubo +"^18^^^|SAGES[SP]200^||S|20221011165333|||||||||1||||||||||O[CR]"));
  parse(equipamento.arruma("[STX]4R|1|^^^HDL|303.0|mg/dl|30.0^70.0||N|F||||20221027114933[CR]"));
  parse(equipamento.arruma("[STX]5L|1|N[CR]"));
 }

 /**
  * Instrument error texts are passed through unchanged.
  */
 @Override
 public String getErroTraduzido(String erro) {
  return erro;
 }

}

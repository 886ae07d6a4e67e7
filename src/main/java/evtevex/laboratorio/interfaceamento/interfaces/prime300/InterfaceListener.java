package evtevex.laboratorio.interfaceamento.interfaces.prime300;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.exames.ExamesUtil;
import evtevex.laboratorio.interfaceamento.padroes.astm.ASTMStandard;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.interfaceamento.util.Checksum;
import evtevex.laboratorio.interfaceamento.util.ThreadRecebimento;
import evtevex.util.Funcoes;
import evtevex.util.ListUtil;
import evtevex.util.MemoryList;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceASTMListener {

  private ThreadRecebimento threadRecebimento;
  protected String host_fil_codigo = null;
  protected String host_req_codigo = null;
  protected String host_rec_codigo = null;
  protected boolean hostQuery = false;
  private boolean semExames = false;
  protected String DELIMITERS = "\\^&";

  public InterfaceListener() {
    RecordParser record = new RecordParser();
    record.setInterfaceASTMListener(this);
    super.setASTMRecordParser(record);
    MAX_PATIENT_NAME_CHARS = 36;
    HOST_NAME = "Evtevex";
    INSTRUMENT_NAME = "TC6030";
    INSTRUMENT_SYSTEM_VERSION = "01.03.07.03";
    threadRecebimento = new ThreadRecebimento(this);
  }

  @Override
  public void setPortaCOM(AbstractPort portaCOM) {
    if (portaCOM instanceof PortaSocketServer) {
      ((PortaSocketServer) portaCOM).setBuscaHandshakeMensagemInteira(true);
      ((PortaSocketServer) portaCOM).setEscreverEmBytes(true);
      ((PortaSocketServer) portaCOM).setConsiderarSTXComoHandShake(false);
    }
    super.setPortaCOM(portaCOM);
  }

  @Override
  public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade,
      String data, String hora, String rackposition, String prioridade,
      String fil_codigo, String int_codigo, String req_codigo, String mco_codigo,
      String rec_codigo, String pac_exames, String acao) {
    try {
      this.tx_list.clear();
      super.rx_list.clear();
      this.req_codigo = req_codigo;
      this.fil_codigo = fil_codigo;
      this.int_codigo = int_codigo;
      this.pac_nome = pac_nome;
      this.pac_sexo = pac_sexo;
      this.req_idade = pac_idade;
      this.req_data = data;
      this.req_hora = hora;
      this.mco_codigo = mco_codigo;
      this.rec_codigo = rec_codigo;
      this.pac_exames = pac_exames;
      this.exames = pac_exames.split(" ", 0);
      this.ultima_acao = acao;
      curva = false;
      rec_tuboPai = "";

      examesFilho = new LinkedList<String>();

      if (!hostQuery) {
        encerrarTransmissao();
        return "";
      }

      ExameMaterial[] alternativos = null;
      ExameMaterial[] listaCurva = null;
      Map<String, List<ExameMaterial>> alternativosCurva = null;

      String short_name = StringUtil.removerAcentos(pac_nome.trim());
      String nome1 = "";
      String nome2 = "";
      String nome3 = ""; // Aqui vai ficar a parte do sobrenome (caso tenha mais do que 2)

      if (short_name.indexOf(" ") > 0) {
        String[] names = short_name.split(" "); // Separando o nome em palavras
        if (names != null && names.length > 0) {
          nome1 = (StringUtil.preencheString(names[0], 20, ' ', 0)).substring(0, 19);
        }
        if (names != null && names.length > 1) {
          nome2 = (StringUtil.preencheString(names[1], 20, ' ', 0)).substring(0, 19);
          nome2 = nome2.trim();
        }
        if (names != null && names.length > 2) {
          if (!Funcoes.textoVazio(names[2])) {
            nome3 = String.valueOf(names[2].charAt(0));
          }
        }
      } else if (short_name.length() > MAX_PATIENT_NAME_CHARS) {
        nome1 = short_name.substring(0, MAX_PATIENT_NAME_CHARS);
      }

      fil_codigo = StringUtil.preencheString(fil_codigo, ParametrosGerais.getDigitosTuboFilial(), '0', 1);
      StringBuilder codigo = new StringBuilder(fil_codigo).append(req_codigo);
      StringBuilder sample_id = new StringBuilder(fil_codigo).append(req_codigo);
      rec_codigo = StringUtil.preencheString(rec_codigo, ParametrosGerais.getDigitosTuboTubo(), '0', 1);
      codigo.append(rec_codigo);

      Statement st = Conexao.getStatement();

      ExameMaterial[] exa_lista = ExamesUtil.anexarCodigoMaterial(exames, mco_codigo);
      String exame = exa_lista[0].toString();

      List<ExameMaterial> exa_listaCurva = new ArrayList<ExameMaterial>();
      exa_lista = ExamesUtil.separaExamesCurva(fil_codigo, int_codigo, mco_codigo, exa_lista, exa_listaCurva);

      String tipoAmostra = "";

      if (exa_lista != null) {

        exa_lista = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_lista);
        tipoAmostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_lista[0].getString(), exa_lista[0].getCodigo().toString(), int_codigo);

        if (Funcoes.textoVazio(tipoAmostra)) {
          tipoAmostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exame, mco_codigo, int_codigo);
        }

        alternativos = ExamesUtil.getAlternativos(st, fil_codigo, int_codigo, exa_lista);
        alternativos = ExamesUtil.removeDuplicados(alternativos);
      }

      if (!exa_listaCurva.isEmpty()) {

        List<String> exameCurva = new ArrayList<String>();
        for (ExameMaterial exameMaterial : exa_listaCurva) {
          exameCurva.add(exameMaterial.getNomeExame());
        }

        if (Funcoes.textoVazio(rec_tuboPai)) {//verificar se é o mesmo tubo pai ou não
          rec_tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, req_codigo, rec_codigo, int_codigo, exameCurva.get(0), mco_codigo);
        }

        if (Funcoes.textoVazio(tipoAmostra)) {//não carregou o tipo da amostra
          tipoAmostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exa_listaCurva.get(0).getString(), exa_listaCurva.get(0).getCodigo().toString(), int_codigo);
        }

        listaCurva = ExamesUtil.anexarCodigoMaterial(exameCurva.toArray(new String[exameCurva.size()]), mco_codigo);
        listaCurva = ExamesUtil.desmembrarExames(st, fil_codigo, int_codigo, exa_listaCurva.toArray(new ExameMaterial[exa_listaCurva.size()]));
        alternativosCurva = ExamesUtil.getAlternativosCurva(fil_codigo, int_codigo, req_codigo, mco_codigo, String.valueOf(Integer.parseInt(rec_codigo)),
            st, exa_listaCurva, rec_tuboPai, true, examesFilho);
      }
      Conexao.fecharStatement(st);

      if (Funcoes.textoVazio(tipoAmostra)) {
        if (exa_lista != null) {
          for (ExameMaterial ex : exa_lista) {
            tipoAmostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, ex.getString(), ex.getCodigo().toString(), int_codigo);
            if (!Funcoes.textoVazio(tipoAmostra)) {
              break;
            }
          }
        }
        if (Funcoes.textoVazio(tipoAmostra)) {
          for (String exFilho : examesFilho) {
            tipoAmostra = BDUtil.getExmEquipamentoMaterial(fil_codigo, exFilho, mco_codigo, int_codigo);
            if (!Funcoes.textoVazio(tipoAmostra)) {
              break;
            }
          }
        }
      }

      this.tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME,
              HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION, "1394-97"));

      StringBuilder patient_id = new StringBuilder();
      patient_id.append(fil_codigo).append(req_codigo);

      Date dataNasc = BDUtil.getDataNacimentoPaciente(fil_codigo, req_codigo);
      String sex = "U";
      if (!Funcoes.textoVazio(pac_sexo) && pac_sexo.equalsIgnoreCase("M")) {
        sex = "M";
      } else if (!Funcoes.textoVazio(pac_sexo) && pac_sexo.equalsIgnoreCase("F")) {
        sex = "F";
      }
      this.tx_list.add(getPatientRecord(1, patient_id.toString(), nome1, nome2, nome3, sex, dataNasc));
      int seq = 0;
      this.tx_list.add(getOrderRecord(++seq, codigo.toString(), "", "", codigo.toString(), alternativos, "R", tipoAmostra, hostQuery ? "Q" : "O"));

      if (alternativosCurva != null && alternativosCurva.size() > 0) {
        String cod = sample_id.toString();
        curva = true;
        for (String key : alternativosCurva.keySet()) {
          sample_id.setLength(0);
          sample_id.append(cod);
          String tubo = Funcoes.preencheZero(key, ParametrosGerais.getDigitosTuboTubo());
          this.tx_list.add(getOrderRecord(++seq, codigo.toString(), "", "", sample_id.append(tubo).toString(),
              alternativosCurva.get(key).toArray(new ExameMaterial[alternativosCurva.get(key).size()]), "R", tipoAmostra, hostQuery ? "Q" : "O"));
        }
      }

      this.tx_list.add(getTerminationRecord());

      this.tx_list = makeFrames(this.tx_list);
      this.tx_list.resetUltimoLido();
      setTX(TIME_TX);
      tx_counter = 0;

      getPortaCOM().write(String.valueOf('\u0005'));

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

  /**
   * Envia uma requisição mesmo sem exames, respondendo à consulta do
   * equipamento.
   */
  private void enviarRequisicaoSemExame(String fil_codigo, String req_codigo, String rec_codigo) {
    try {
      ExameMaterial alternativo = null;
      semExames = true;
      if (this.tx_list == null) {
        this.tx_list = new MemoryList<String>();
      }
      if (this.rx_list == null) {
        this.rx_list = new MemoryList<String>();
      }
      this.tx_list.add(ASTMStandard.getDefaultHeaderRecord(DELIMITERS, PASSWORD, HOST_NAME,
              HOST_SYSTEM_VERSION, null, INSTRUMENT_NAME, INSTRUMENT_SYSTEM_VERSION));
      if (this.tx_list.size() < 0) {
        throw new Exception("Não foi possível montar o cabeçalho de envio");
      }
      this.tx_list.add(getPatientRecord(1, fil_codigo + req_codigo, fil_codigo + req_codigo, "", "", "", null));
      if (this.tx_list.size() < 0) {
        throw new Exception("Não foi possível montar o paciente de envio");
      }
      this.tx_list.add(getOrderRecord(1, "", "", "", fil_codigo + req_codigo + rec_codigo, alternativo, "R", "", hostQuery ? "Q" : "O"));
      if (this.tx_list.size() < 0) {
        throw new Exception("Não foi possível montar o paciente de envio");
      }
      this.tx_list.add(getTerminationRecord());
      if (this.tx_list.size() < 0) {
        throw new Exception("Não foi possível montar o rodapé de envio");
      }
      this.tx_list = makeFrames(this.tx_list);
      this.tx_list.resetUltimoLido();
      setTX(TIME_TX);
      tx_counter = 0;

      getPortaCOM().write(String.valueOf('\u0005'));
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
          "AbstractASTMInterfaceamento: envio de requisição");

      try {
        Conexao.anulaSQL();
      } catch (SQLException ex) {
        ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
            "AbstractASTMInterfaceamento: exceção em envio de requisição");
      }
    }
  }

  @Override
  public MemoryList<String> makeFrames(MemoryList<String> raw_list) throws Exception {
    try {
      MemoryList<String> new_list = new MemoryList<String>();

      frame_num = 0;
      if (raw_list == null) {
        return null;
      }
      while (!raw_list.isEmpty() && raw_list.size() > 0) {
        String[] slices = StringUtil.dividir(raw_list.remove(0), 300);
        for (int j = 0; j < slices.length; j++) {
          StringBuilder temp = new StringBuilder(String.valueOf(nextFrameNum()));
          temp.append(slices[j]);
          temp.append(j < slices.length - 1 ? String.valueOf('\u0017')
              : String.valueOf('\u0003'));
          temp.append(Checksum.getChecksumMod256(temp.toString()));
          temp = new StringBuilder(getMsgStart()).append(temp);
          temp.append(getMsgEnd());
          new_list.add(temp.toString());
        }
      }
      return new_list;
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
          "Erro ao recuperar lista de frames (size:" + raw_list.size() + ")");
      return null;
    }
  }

  @Override
  public void dataChanged() {
    try {
      String message = getPortaCOM().removeInputString(getMsgEnd());
      if (!message.equals("")) {
        String retorno = parse(message);
        getPortaCOM().write(retorno.startsWith("Erro") ? String.valueOf('\u0015')
            : String.valueOf('\u0006'));
        if (this.isRX()) {
          aguardarProximoFrame();
        }
      } else {
        if (this.isRX()) {
          aguardarProximoFrame();
        }
      }
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(),
          "AbstractASTMInterfaceamento: evento de dados recebidos");
      fireMensagemEnviada("Erro ao receber dados do equipamento: " + ex.getMessage(), 1, 5000);

      try {
        Conexao.anulaSQL();
      } catch (SQLException e) {
        // Silencioso :-)
      }
    }
  }

  @Override
  public String parse(String message) {
    try {
      String checksum = null;
      String termination = null;
      int stx_index = message.indexOf(getMsgStart());
      if (stx_index < 0 || message.length() <= 5) {
        return "Erro no bloco enviado pelo equipamento";
      } else if (stx_index > 0) {
        message = message.substring(stx_index);
      } else if (stx_index < 0) {
        return "Erro no bloco enviado pelo equipamento";
      }
      message = message.substring(2, message.length() - 2);
      checksum = message.substring(message.length() - 2);
      termination = message.substring(message.length() - 3, message.length() - 2);
      message = message.substring(0, message.length() - 2);

      if (checkCRC(message, checksum)) {

        if (middleFrame && !rx_list.isEmpty() && rx_list.getUltimoInserido() < rx_list.size()) {
          String last = rx_list.get(rx_list.getUltimoInserido());
          message = last.substring(0, last.length() - 1) + message;
          rx_list.remove(rx_list.getUltimoInserido());
        }
        middleFrame = false;

        if (message.contains(String.valueOf('\r'))) {
          String[] tmp = message.split(String.format("[%s]", Character.valueOf('\r')));
          for (String s : tmp) {
            if (s.length() > 1) {
              rx_list.add(s);
            }
          }
        } else {
          rx_list.add(message);
        }
        if (termination.equalsIgnoreCase(getMiddleFrameEnd())) {
          middleFrame = true;
          return "";
        }
        rx_list = (MemoryList<String>) ListUtil.removeItemIgual(rx_list);
        ArrayList<String> buffer = new ArrayList<String>(rx_list);
        while (!buffer.isEmpty()) {
          this.recordParser.recordFound(buffer.remove(0));
        }
        rx_list.clear();

        Conexao.arquivaSQL();
        RefreshTimer.waitAndRefresh(this, TIME_TO_REFRESH);
        return "";
      } else {
        rx_list.clear();
        return "Erro ao receber bloco de dados: CRC incompatível!";
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      ErrorLogger.mostraMensagem(null, ex.toString(), ex.getStackTrace(),
          "AbstractASTMInterfaceamento: parse");
      rx_list.clear();
      interromperTimer();
      setIdle();

      try {
        Conexao.anulaSQL();
        return "Erro ao analisar dados recebidos do equipamento.";
      } catch (SQLException e) {
        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
            "AbstractASTMInterfaceamento: exceção SQL em parse");
        return "Erro ao analisar dados recebidos do equipamento. Podem haver dados inconsistentes no BD.";
      }
    }
  }

  private String getOrderRecord(int order_sequence, String sampleId, String sampleTray,
      String samplePos, String codBarra, ExameMaterial alternativos, String prioridade, String tipoAmostra, String reportType) {
    StringBuilder record = new StringBuilder("O|");
    record.append(order_sequence).append("|");        // 2. Sequência
    record.append(sampleId).append("^");              // 3. Id da amostra
    record.append(sampleTray).append("^");            // 3. Id da bandeja (está em branco)
    record.append(samplePos).append("|");             // 3. Posição na bandeja (está em branco)
    record.append(codBarra).append("|");              // 4. Código de barras
    if (alternativos != null) {
      record.append("^");
      record.append(alternativos.getNomeExame());     // 5. Nome do exame
    }
    record.append("|");
    record.append(prioridade).append("|");            // 6. Prioridade (ex: R - Rotina, N - Normal, U - Urgente, S – STAT )
    record.append(ASTMStandard.getCurrentMoment()).append("|"); // 7. Data e hora para coleta
    record.append(ASTMStandard.getCurrentMoment()).append("|"); // 8. Data e hora para disponibilização da amostra
    record.append(StringUtil.repeteCaractere('|', 7));
    record.append(tipoAmostra).append("|");                     // 16. Canister do exame
    record.append(StringUtil.repeteCaractere('|', 9));
    record.append(reportType).append("|");                   // 26. Tipo de resposta (Q/O)
    record.append(StringUtil.repeteCaractere('|', 4));
    record.append('\r');
    return record.toString();
  }

  private String getOrderRecord(int order_sequence, String sampleId, String sampleTray,
      String samplePos, String codBarra, ExameMaterial[] alternativos, String prioridade, String tipoAmostra, String reportType) {
    StringBuilder record = new StringBuilder("O|");
    record.append(order_sequence).append("|");        // 2. Sequência
    record.append(sampleId).append("^");              // 3. Id da amostra
    record.append(sampleTray).append("^");            // 3. Id da bandeja (está em branco)
    record.append(samplePos).append("|");             // 3. Posição na bandeja (está em branco)
    record.append(codBarra).append("|");              // 4. Código de barras
    if (alternativos != null && alternativos[0] != null) {
      record.append("^").append(alternativos[0].getNomeExame());     // 5. Nome do exame
      for (int i = 1; i < alternativos.length; i++) {
        if (alternativos[i] != null) {
          record.append("\\^").append(alternativos[i].getNomeExame());
        }
      }
    }
    record.append("|");
    record.append(prioridade).append("|");            // 6. Prioridade (ex: R - Rotina, N - Normal, U - Urgente, S – STAT )
    record.append(ASTMStandard.getCurrentMoment()).append("|"); // 7. Data e hora para coleta
    record.append(ASTMStandard.getCurrentMoment()).append("|"); // 8. Data e hora para disponibilização da amostra
    record.append(StringUtil.repeteCaractere('|', 7));
    record.append(tipoAmostra).append("|");                     // 16. Canister do exame
    record.append(StringUtil.repeteCaractere('|', 9));
    record.append(reportType).append("|");                   // 26. Tipo de resposta (Q/O)
    record.append(StringUtil.repeteCaractere('|', 4));
    record.append('\r');
    return record.toString();
  }

  private String getPatientRecord(int patient_sequence, String patient_id, String pac_nome,
      String pac_nome2, String pac_nome3, String pac_sexo, Date dataNasc) {
    StringBuilder record = new StringBuilder("P|");
    record.append(patient_sequence).append("||");
    record.append((patient_id == null ? "" : patient_id)).append("|");
    record.append("|");
    record.append(pac_nome).append("^").append(pac_nome2).append("^").append(pac_nome3).append("|");
    record.append("|");
    record.append((dataNasc == null ? "" : Funcoes.formataData("yyyyMMdd",
            dataNasc))).append("|");     // Data de nascimento exemplo: 20020522
    record.append(pac_sexo).append("||||||||||||||||||||||||||"); //Sexo M/F/O/U
    return record.toString();
  }

  private String getTerminationRecord() {
    StringBuilder record = new StringBuilder("L|1|N");
    record.append('\r');
    return record.toString();
  }

  @Override
  public String getErroTraduzido(String erro) {
    return null;
  }

  @Override
  public void responderRequest(String starting_range, String ending_range, String test_id) {
    try {
      // Responder a requisição significa enviar a requisição pedida
      String sampleId = starting_range.substring(1).trim();

      hostQuery = true;
      if (Funcoes.textoVazio(sampleId)) {
        this.fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
        return;
      }
      if (sampleId.trim().length() != ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo()) {
        this.fireExcecaoEncontrada(String.format("Amostra com o código fora do padrão %s ", sampleId));
        return;
      }
      host_fil_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboFilial());
      sampleId = sampleId.substring(ParametrosGerais.getDigitosTuboFilial());
      host_req_codigo = sampleId.substring(0, ParametrosGerais.getDigitosTuboRequisicao());
      host_rec_codigo = sampleId.substring(ParametrosGerais.getDigitosTuboRequisicao());

      this.hostQuery = true;
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Smart prime: Host Query Response");
    }
  }

  @Override
  protected void tratarEndOfTX() throws Exception {
    super.tratarEndOfTX();
    if (this.hostQuery) {
      this.responseHostQuery();
    }

  }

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
      String prioridade = null;
      String int_codigo = null;
      String mco_codigo = null;
      String pac_exames = null;
      String acao = "A";
      if (Funcoes.textoVazio(fil_codigo) || Funcoes.textoVazio(req_codigo) || Funcoes.textoVazio(rec_codigo)) {
        hostQuery = false;
        return;
      }

      Object[] req = null;
      PanelAbaAbstrata aba = null;
      req = this.getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 0);
      aba = this.equipamento.getTab(0);
      if (req != null) {
        pac_exames = (String) req[aba.getColIndice("Exame")];
      }
      if (req == null) {

        req = this.getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 1);
        aba = this.equipamento.getTab(1);
        if (Funcoes.textoVazio(pac_exames)) {
          if (req != null && aba != null) {
            pac_exames = (String) req[aba.getColIndice("Exame")];
          }
        }

        // Verifica se a amostra possui exames
        if (req != null) {
          pac_exames += " ";
          List<Object[]> reqs = this.getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 1);
          for (Object[] r : reqs) {
            pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
          }
          pac_exames = pac_exames.trim();
        }
      }

      if (req == null) {
        req = this.getRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 2);
        if (req != null) {
          aba = this.equipamento.getTab(2);
          pac_exames = "";
          // Verifica se a amostra possui exames
          if (req != null) {

            List<Object[]> reqs = this.getTodasRequisicaoAba(fil_codigo, req_codigo, rec_codigo, 2);
            for (Object[] r : reqs) {
              if (Integer.parseInt((String) r[aba.getColIndice("Sit")]) > 2 && Integer.parseInt((String) r[aba.getColIndice("Sit")]) < 7) {
                pac_exames += (String) r[aba.getColIndice("Exame")] + " ";
              }
            }
            pac_exames = pac_exames.trim();
          }
          if (Funcoes.textoVazio(pac_exames)) {
            req = null;
          }
        }
      }

      /*
       * Fazendo essa verificação para saber se a amostra possui exames a
       * enviar. Mesmo que depois de consultar o BD um ou mais exames estiver
       * marcado para não exportar (ou foi excluído), ainda assim algum exame
       * será enviado.
       */
      host_fil_codigo = null;
      host_req_codigo = null;
      host_rec_codigo = null;

      if (req != null) {
        pac_nome = aba.getColIndice("Paciente") >= 0 ? (String) req[aba.getColIndice("Paciente")] : null;
        pac_sexo = aba.getColIndice("S") >= 0 ? (String) req[aba.getColIndice("S")] : null;
        data = aba.getColIndice("Data") >= 0 ? (String) req[aba.getColIndice("Data")] : null;
        hora = aba.getColIndice("Hora") >= 0 ? (String) req[aba.getColIndice("Hora")] : null;
        int_codigo = aba.getColIndice("Interface") >= 0 ? (String) req[aba.getColIndice("Interface")] : null;
        mco_codigo = aba.getColIndice("Cód. Mat.") >= 0 ? (String) req[aba.getColIndice("Cód. Mat.")] : null;

        this.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, "",
            prioridade, fil_codigo, int_codigo, req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
      } else {
        this.enviarRequisicaoSemExame(fil_codigo, req_codigo, rec_codigo);
      }
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Smart Prime: Host Query Response");
      hostQuery = false;
    }
  }

  @Override
  protected void encerrarTransmissao() throws Exception {
    // Marca a situação dos exames enviados ao equipamento.

    if (!semExames && !Funcoes.textoVazio(req_codigo)
        && !Funcoes.textoVazio(pac_exames) && !Funcoes.textoVazio(rec_codigo)
        && !Funcoes.textoVazio(fil_codigo) && !Funcoes.textoVazio(mco_codigo)) {

      if (tx_list.getUltimoLido() == tx_list.size() - 1) {

        Statement st = Conexao.getStatement();

        if (exames != null) {
          for (int i = 0; i < exames.length; i++) {
            //verificar se é curva
            if (!Funcoes.textoVazio(rec_tuboPai) && curva && !examesFilho.isEmpty()) {

              for (String exame : examesFilho) {//marcar todos os filhos
                int situacao = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai, exame, mco_codigo);
                BDUtil.setExmSituacaoFilho(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
                    exame, mco_codigo, rec_tuboPai, situacao < 2 ? 1 : 3);
              }

              //verificar situacao do grupo
              int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
              if (BDUtil.isGrupoInteiroPendente(fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_tuboPai)) {
                atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_tuboPai, exames[i], mco_codigo, int_codigo, null,
                    situacao < 2 ? 1 : 3);
              }

            } else if (!examesFilho.isEmpty()) { // é exame agrupador

              int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
              atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i],
                  mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
              BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo,
                  rec_codigo, situacao < 2 ? 1 : 3);

            } else {
              int situacao = getExameSituacao(st, fil_codigo, int_codigo, req_codigo, exames[i], mco_codigo, rec_codigo);
              atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo, exames[i],
                  mco_codigo, int_codigo, null, situacao < 2 ? 1 : 3);
            }
          }
          Conexao.arquivaSQL();
          String acao = ultima_acao.equals("C") ? "excluido(s)" : "enviado(s)";
          fireMensagemEnviada("Exame(s) " + acao + " com sucesso para " + pac_nome, 0, 10000);
        } else {
          fireMensagemEnviada("Nenhum exame localizado para encerrar para " + pac_nome, 0, 10000);
        }
        Conexao.fecharStatement(st);
      } // end if
      interromperTimer();

      // Retorna para o equipamento a resposta EOT, finalizando o ciclo.
      if (this.hostQuery) {
        getPortaCOM().write(String.valueOf('\u0004'));
      }

      if (ultima_acao.equals("N")) {
        this.firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
      }

      limpaDadosRequisicao();
      this.fireAtualizarTabela();
      this.fireAtualizarTabela(0);
      setIdle();
    } else {
      interromperTimer();

      // Retorna para o equipamento a resposta EOT, finalizando o ciclo.
      getPortaCOM().write(String.valueOf('\u0004'));

      limpaDadosRequisicao();
      this.fireAtualizarTabela();
      this.fireAtualizarTabela(0);
      setIdle();
      semExames = false;
    }
    this.hostQuery = false;

  }

  //Metodo serve apenas para testar
  @Override
  public void teste() {
    int op = JOptionPane.showOptionDialog(null, "Opção", "Tipo teste", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new String[]{"Query", "ACK", "Resultado", "EOT"}, null);
    if (op == 0) {
      this.query();
    } else if (op == 1) {
      this.confirmacaoACK();
    } else if (op == 2) {
      this.resultado();
    } else if (op == 3) {
      this.finalizaTransmissao();
    }
  }

  protected void finalizaTransmissao() {
    handShakeCharReceived((char) 0x04);
  }

  protected void confirmacaoACK() {
    for (int i = 0; i < 10; i++) {
      handShakeCharReceived((char) 0x06);
    }
  }

  private void query() {
    String idAmostra = JOptionPane.showInputDialog("Informe o Id da amostra?");
    this.parse(equipamento.arruma("[STX]1H|\\^&|||BioResult^3.6^11052213||||||||E-1394-97|20171116170816[CR][ETX]DA[LINE][ACK]"));
    
    this.parse(equipamento.arruma("[STX]2P|1||NO_BARCODE|||||N||||||0^Y[CR][ETX]1E[LINE][ACK]"));
    
    this.parse(equipamento.arruma("[STX]3O|1|036^1^01|" + idAmostra + "|||S|20171611170816|||||||||1||||||||||O[CR][ETX]CB[LINE][ACK]"));
    
    this.parse(equipamento.arruma("[STX]4R|1|22^COLbt^^F|184|mg/dL|0^100||N|F||||20171116170816[CR][ETX]DC[LINE][ACK]"));
    
    this.parse(equipamento.arruma("[STX]5L|1|N[CR][ETX]08[LINE][ACK][EOT][EOT][ENQ][ACK]"));

    this.finalizaTransmissao();

  }

  private void resultado() {
    String idAmostra = JOptionPane.showInputDialog("Informe o Id da amostra?");

    StringBuilder buff = new StringBuilder();

    buff.append("[STX]1H|\\^&|||^[SP]^|||||||PR|1397-97|20180508173800[CR]");

    buff.append("P|723|[SP]|40023064||FULANO[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP]DETAL||19700824|M||||||||||[SP]|||||||[SP]|[SP]||||||||[CR]");

    buff.append("O|723|" + idAmostra + "^^|" + idAmostra + "|1^GLICbt^^^\\2^TGObt^^^\u0003^TRIGbt^^^\\4^TGPbt^^^\\5^COLbt^^^\\6^HDLbt^^^\\7^CREAbt^^^\\8^GGTbt^^^\\9^VLDL^^^\\10^LDL^^^||||||||||08/05/2018||[SP]|[SP]||Admin||||||F|||||[CR]");

    buff.append("R|5|5^COLbt^1^F|234|mg/dL|[SP]^[SP]||[SP]||F|||||[CR]");

    buff.append("R|3|3^TRIGbt^1^F|107|mg/dL|[SP]^[SP]||[SP]||F|||||[CR]");

    buff.append("R|6|6^HDLbt^1^F|65|mg/dL|[SP]^[SP]||[SP]||F|||||[CR]");

    buff.append("R|2|2^TGObt^1^F|22.6|u/L|[SP]^[SP]||[SP]||F|||||[CR]");

    buff.append("R|1|1^GLICbt^1^F|89|mg/dL|[SP]^[SP]||[SP]||F|||||[CR]");

    buff.append("R|4|4^TGPbt^1^F|30.5|u/L|[SP]^[SP]||[SP]||F|||||[CR]");

    buff.append("R|7|7^CREAbt^1^F|1.2|mg/dL|[SP]^[SP]||[SP]||F|||||[CR]");

    buff.append("R|8|8^GGTbt^1^F|41|u/L|[SP]^[SP]||[SP]||F|||||[CR]");

    buff.append("R|9|9^VLDL^1^F|21|mg/dL|0^20||H||F|||||[CR]");

    buff.append("R|10|10^LDL^1^F|148|mg/dL|0^100||H||F|||||[CR]");

    buff.append("L|723|N[CR]");

    buff.append("[ETX]C7[LINE]");

    parse(equipamento.arruma(buff.toString()));

  }

}

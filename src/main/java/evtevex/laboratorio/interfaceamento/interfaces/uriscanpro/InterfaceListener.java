package evtevex.laboratorio.interfaceamento.interfaces.uriscanpro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.abas.RefreshTimer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

public class InterfaceListener extends AbstractInterfaceamentoListener {
  protected final String NOME_EXAME = "URI";
  ///////////////////////////////////////////////// Atributos
  protected int MAX_PATIENT_NAME_CHARS = 25;
  ///////////////////////////////////////////////// Constantes
  public static final int EQUIP_TIMEOUT = 5000;
  //Tipos de requisicoes
  public static final int TIPO_REQ_NOVO = 0;
  public static final int TIPO_REQ_REPETICAO = 1;
  //Filtre o código apoiado?
  public boolean exr_codigoapoiado = false;
  ///////////////////////////////////////////////////////////////////// Dados
  //Dados sobre a mensagem a ser enviada do equipamento.
  protected String int_codigo;
  protected String fil_codigo;
  protected String req_codigo;
  protected String mco_codigo;
  protected String rec_codigo;
  protected String pac_nome;
  protected String pac_exames;
  protected String pac_sexo;
  protected String req_idade;
  protected String req_data;
  protected String req_hora;
  protected String acao;
  protected String frame;

  private ThreadRecebimento threadRecebimento = new ThreadRecebimento();

  public InterfaceListener() {
    exr_codigoapoiado = DBUtil.campoExiste(Conexao.getStatement(), "examerequisicao", "exr_codigoapoiado");
  }

  public String getMsgEnd() {
    return String.valueOf((char) 3);
  }

  public String getMsgStart() {
    return String.valueOf((char) 2);
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////// Metodos
  /**
   * Limpa os dados da requisicao atual.
   */
  void limpaDadosRequisicao() {
    frame = null;
    fil_codigo = null;
    req_codigo = null;
    mco_codigo = null;
    rec_codigo = null;
    pac_nome = null;
    pac_sexo = null;
    req_idade = null;
    req_data = null;
    req_hora = null;
  }

  /**
   * Gerencia uma nova requisicao de amostra ao laboratorio.
   *
   * @param pac_nome Nome do paciente.
   * @param pac_sexo Sexo do paciente.
   * @param pac_idade Idade do paciente.
   * @param data Data de coleta da amostra.
   * @param hora Hora de coleta da amostra.
   * @param rackposition Posicao da amostra no Equipamento.
   * @param prioridade Prioridade do paciente.
   * @param fil_codigo Filial do paciente.
   * @param int_codigo Internaçao do Paciente.
   * @param req_codigo Codigo da requisiçao.
   * @param mco_codigo Codigo do material coletado.
   * @param rec_codigo Codigo do tubo.
   * @param exames Exame da Requisicao.
   * @return Uma string informando que a requisicao está sendo enviada, ou a mensagem de erro
   */
  public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo, String rec_codigo, String exames, String acao) {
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
      encerrarTransmissao();
    } catch (Exception e) {
      return e.getMessage();
    }
    return "Enviando requisição de " + pac_nome;
  }


  public synchronized String parse(String message) {
    String retorno = null;
    String checksum = null;
    if (!message.startsWith(getMsgStart()) || !message.endsWith(getMsgEnd())) {
      fireExcecaoEncontrada("Erro ao receber o bloco de resultados, caracter inicial ou final não localizado");
      return "Erro ao receber o bloco de resultados, caracter inicial ou final não localizado";
    }
    // Removendo Marcadores de inicio e fim da mensagem
    if (message.contains(getMsgStart()))
      message = message.replaceFirst(getMsgStart(), "");
    if (message.contains(getMsgEnd()))
      message = message.replaceFirst(getMsgEnd(), "");

    ArrayList<String> fields = new ArrayList<String>();
    String[] mensagem = message.split(LINE);
    for (int i = 0; i < mensagem.length; i++) {
      fields.add(mensagem[i]);
    }

    if (fields == null || fields.isEmpty()) {
      return "Erro ao realizar parse dos dados recebidos";
    }
    try {
      retorno = parseResults(fields);
      if (retorno == null) return "";
      if (retorno.startsWith("Erro")) return retorno;

      Conexao.arquivaSQL();
      RefreshTimer.waitAndRefresh(this, 2000);

      return retorno;
    } catch (SQLException ex) {
      ErrorLogger.mostraMensagem(null, "Erro ao inserir resultados recebidos ao banco de dados.\n" + ex.getMessage(), ex.getStackTrace());
      try {
        Conexao.anulaSQL();
        return "Erro ao inserir resultados recebidos ao banco de dados";
      } catch (SQLException e) {
        ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());

      }
    }
    return "Erro ao anular os dados recebidos";
  }


  private String parseResults(ArrayList<String> fields) throws SQLException {
    Statement st = Conexao.getStatement();
    Statement st2 = Conexao.getStatement();
    try {
      String DATA = "Data:";
      String DATA_INGLES = "Date:";
      String DATAESPACO = "Data :";
      String DATA_INGLES_ESPACO = "Date:";
      String DATA_INGLES_PRO = "Date :";
      String ID_NO = "ID_NO:";
      String ENFERMARIA = "Emfermaria:";
      String ENFERMARIA_INGLES = "Ward:";
      String ENFERMARIA_INGLES_PRO = "Ward :";
      String NOME = "Nome:";
      String NOME_INGLES = "Name:";
      String NOME_INGLES_PRO = "Name :";
      int INDEX_COPIA = 5;
      boolean pesquisar = true;

      String data = "";
      String id_no = "";
      String requisicao = "";
      String ward = "";
      String name = "";
      while (pesquisar && fields.size() > 0) {
        String linha = fields.get(0).replaceAll("\n", "");
        //Data
        if (linha.indexOf(DATA) > -1 || linha.indexOf(DATA_INGLES) > -1 || linha.indexOf(DATAESPACO) > -1 || linha.indexOf(DATA_INGLES) > -1 || linha.indexOf(DATA_INGLES_PRO) > -1) {
          data = linha.substring(5);
        }
        //ID_NO:
        else if (linha.indexOf(ID_NO) > -1) {
          id_no = linha.substring(6, fields.get(0).indexOf("-"));
          requisicao = linha.substring(fields.get(0).indexOf("-") + 1);
          if (Funcoes.textoVazio(requisicao)) {
            fields.remove(0);
            requisicao = fields.get(0).replaceAll("\n", "").trim();
          }
        }
        //Ward
        else if (fields.get(0).indexOf(ENFERMARIA) > -1 || fields.get(0).indexOf(ENFERMARIA_INGLES) > -1 || fields.get(0).indexOf(ENFERMARIA_INGLES_PRO) > -1) {
          String tmp = fields.get(0);
          ward = tmp.substring(tmp.indexOf(":"));
        }
        //name
        else if (fields.get(0).indexOf(NOME) > -1 || fields.get(0).indexOf(NOME_INGLES) > -1 || fields.get(0).indexOf(NOME_INGLES_PRO) > -1) {
          name = fields.get(0).substring(5);
          pesquisar = false;
        }
        fields.remove(0);
      }
      requisicao = requisicao.replaceAll("\n", "");
      if (Funcoes.textoVazio(requisicao) || !Funcoes.isNumeric(requisicao)) {
        fireExcecaoEncontrada("Código da requisição não localizado nos dados recebidos");
        return null;
      }
      requisicao = StringUtil.preencheString(requisicao.trim(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo(), '0', 1);
      fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
      rec_codigo = requisicao.substring(requisicao.length() - ParametrosGerais.getDigitosTuboTubo());
      req_codigo = requisicao.substring(ParametrosGerais.getDigitosTuboFilial(), requisicao.length() - ParametrosGerais.getDigitosTuboTubo());
      int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, NOME_EXAME);
      //Resultado
      Map<String, Object> urina = new HashMap<String, Object>();
      urina.put("ID", id_no);
      //Linhas restantes com os resultados
      for (String s : fields) {
        s = s.replaceAll("\n", "");
        if (!Funcoes.textoVazio(s)) {
          int dif = 0;
          String campo = s.substring(0, 5).trim();
          int ultimaColuna = s.length() > 17 ? 17 : s.length();
          if (s.indexOf("COL") > -1 || s.indexOf("ASP") > -1 || s.indexOf("CLA") > -1) {
            //tres chars
            campo = s.substring(0, 4).trim();
            dif = 1;
          }
          String resultado = s.substring(5 - dif, ultimaColuna).trim();
          String campoTraduzido = campo;
          if (campo.equals("BLD")) campoTraduzido = "SAN";
          else if (campo.equals("BIL")) campoTraduzido = "BIL";
          else if (campo.equals("URO")) campoTraduzido = "URO";
          else if (campo.equals("KET")) campoTraduzido = "CET";
          else if (campo.equals("PRO")) campoTraduzido = "PRO";
          else if (campo.equals("NIT")) campoTraduzido = "NIT";
          else if (campo.equals("GLU")) campoTraduzido = "GLI";
          else if (campo.equals("pH")) campoTraduzido = "p.H";
          else if (campo.equals("S.G")) campoTraduzido = "DEN";
          else if (campo.equals("LEU")) campoTraduzido = "LEU";
          else if (campo.equals("VTC")) campoTraduzido = "VTC";
          else if (campo.equals("COL")) campoTraduzido = "COL";
          else if (campo.equals("CLA")) campoTraduzido = "ASP";
          else if (campo.equals("UBG")) campoTraduzido = "UBG";

          if (campoTraduzido.equals("p.H")) {
            resultado = resultado.replaceAll("\\.", ",");
          }
          urina.put(campoTraduzido, resultado);
        }
      }

      ExameMaterial exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, NOME_EXAME);
      if (exame == null) {
        fireExcecaoEncontrada("Nenhum exame localizado nos dados recebidos");
        return null;
      }
      String exa_codigo = exame.getNomeExame();
      String mco_codigo = exame.getCodigoMaterial();
      if (exr_codigoapoiado) {
        String[] codigoEvtevex = BDUtil.getCodigoEvtevex(fil_codigo, req_codigo, rec_codigo, int_codigo, exa_codigo, mco_codigo);
        if (!Funcoes.textoVazio(codigoEvtevex[0]) && !Funcoes.textoVazio(codigoEvtevex[1]) && !Funcoes.textoVazio(codigoEvtevex[2])) {
          fil_codigo = codigoEvtevex[0];
          req_codigo = codigoEvtevex[1];
          rec_codigo = codigoEvtevex[2];
        }
      }
      atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, exa_codigo, mco_codigo, int_codigo, urina);
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
      throw new SQLException(ex.toString(), ex);
    } finally {
      Conexao.fecharStatement(st, st2);
    }
    return "";
  }

  /**
   * Completa o envio do pedido atualizando a situacao do pedido.
   */
  public void encerrarTransmissao() throws Exception {
    Statement st = Conexao.getStatement();
    atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, this.acao.equals("N") ? 1 : 3);
    Conexao.fecharStatement(st);
    Conexao.arquivaSQL();
    fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para " + pac_nome, 0, 10000);
    if (this.acao.equals("N"))
      firePacienteEnviado(req_codigo, pac_nome, pac_sexo, req_idade, req_data, req_hora, pac_exames);
    interromperTimer();
    limpaDadosRequisicao();
    fireAtualizarTabela(0);
    setIdle();
  }

  /**
   * Completa a repeticao do envio do pedido atualizando a situacao do pedido.
   */
  public void requisicaoExistente() throws Exception {
    Statement st = Conexao.getStatement();
    atualizarSituacaoTubo(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, this.acao.equals("N") ? 1 : 3);
    Conexao.fecharStatement(st);
    Conexao.arquivaSQL();
    fireMensagemEnviada("Pedido(s) re-enviado(s) com sucesso para " + pac_nome + ".", 0, 10000);
    interromperTimer();
    getPortaCOM().clearInputString();
    limpaDadosRequisicao();
    fireAtualizarTabela(0);
    setIdle();
  }

  //////////////////////////////////////////////////////////////////////////////////////////////// Recepcao de requisicoes
  /**
   * Passa para o estado de recepcao (RX) e informa que os dados estao sendo recebidos.
   */
  private void aguardarProximoFrame() throws Exception {
    setRX(EQUIP_TIMEOUT);
    fireMensagemEnviada("Recebendo dados...", 0, 10000);
  }

  /**
   * Aborta a transmissao de uma requisicao de analise que nao foi recebida pelo equipamento.
   */
  private void abortarTransmissao() throws Exception {
    limpaDadosRequisicao();
    setPausa(EQUIP_TIMEOUT);
    fireMensagemEnviada("Tempo esgotado ao transmitir dados ao equipamento", 1, 5000);
  }

  /**
   * Aborta uma recepcao mal sucedida, limpando os dados e pausando a comunicacao.
   */
  private void abortarRecepcao() throws Exception {
    limpaDadosRequisicao();
    setPausa(3000);
  }

  public void caracterNaoEsperado() throws Exception {
    //Nenhuma acao para caracteres nao esperados
  }

  private void tratarAcknowledge() throws Exception {
    if (!isTX())
      caracterNaoEsperado();
  }

  public void handShakeCharReceived(final char c) {
    Runnable run = new Runnable() {
      public void run() {
        try {
          switch (c) {
            case '\u0006':
              tratarAcknowledge();
              break;
            default:
              caracterNaoEsperado();
          }
        } catch (Exception ex) {
          ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
          fireMensagemEnviada("Erro ao estabelecer comunicação com o equipamento.", 1, 5000);
          setIdle();
        }
      }
    };
    SwingUtilities.invokeLater(run);
  }

  public void dataChanged() {
    Runnable run = new Runnable() {
      public void run() {
        String message = null;
        try {
          message = getPortaCOM().removeInputString(getMsgEnd());
          if (!message.equals("")) {
            addListaRecebimento(message);
            restartThreadRecebimento();
          }
          else {
            if (isRX()) {
              aguardarProximoFrame();
            }
          }
        } catch (Exception ex) {
          ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
          fireMensagemEnviada("Erro ao receber dados do equipamento.", 1, 5000);
          try {
            Conexao.anulaSQL();
          } catch (SQLException ex1) {
          }
        }
      }
    };
    SwingUtilities.invokeLater(run);
  }

  /**
   * Trata o esgotamento do tempo de espera conforme o estado atual da comunicacao.
   *
   * @param e o EventObject gerado
   */
  public void fcTimedOut(EventObject e) throws Exception {
    try {
      if (isTX())
        abortarTransmissao();
      else if (isRX()) {
        if (frame != null) {
          abortarRecepcao();
        } else {
          setIdle();
        }
      } else setIdle();
    } catch (Exception ex) {
      ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
      limpaDadosRequisicao();
      setIdle();
    }
  }

  private void addListaRecebimento(String message) {
    threadRecebimento.addListaRecebimento(message);
    restartThreadRecebimento();
  }

  private void restartThreadRecebimento() {
    //Só reativa se não está ativo
    if (threadRecebimento == null || threadRecebimento.isInterrupted() || !threadRecebimento.isAlive() || threadRecebimento.isEncerrada()) {
      ArrayList<String> lista;
      if (threadRecebimento != null && (!threadRecebimento.isAlive() || threadRecebimento.isEncerrada())) {
        lista = threadRecebimento.getListaRecebimento();
        threadRecebimento = new ThreadRecebimento();
        threadRecebimento.addListaRecebimentos(lista);
      }
      if (threadRecebimento != null)
        threadRecebimento.start();
    }
  }

  class ThreadRecebimento extends Thread {
    private ArrayList<String> listaRecebimento = new ArrayList<String>();
    private boolean encerrada = false;

    public synchronized ArrayList<String> getListaRecebimento() {
      return listaRecebimento;
    }

    public synchronized void addListaRecebimento(String message) {
      listaRecebimento.add(message);
    }

    public synchronized void addListaRecebimentos(ArrayList<String> messages) {
      listaRecebimento.addAll(messages);
    }

    private synchronized boolean isEncerrada() {
      return encerrada;
    }

    private synchronized String proximaMensagem() {
      if (listaRecebimento.isEmpty()) {
        encerrada = true;
        return null;
      }
      return listaRecebimento.remove(0);
    }

    public void run() {
      try {
        String message;
        while ((message = proximaMensagem()) != null) {
          String resultado = parse(equipamento.arruma(message));
          if (resultado != null)
            fireMensagemEnviada(resultado, 0, 10000);
          sleep(450);
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  public void teste() {
    StringBuilder buf = new StringBuilder();
    buf.append("[STX]Date[SP]:2018-05-09[SP]14:31:08[LINE]");
    buf.append("ID_NO:0006-010005489404[SP][SP][LINE]");
    buf.append("Ward[SP]:[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][LINE]");
    buf.append("Name[SP]:[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][LINE]");
    buf.append("BLD[SP][SP][SP][SP]-[SP][SP][SP][SP]neg[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][LINE]");
    buf.append("BIL[SP][SP][SP][SP]-[SP][SP][SP][SP]neg[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][LINE]");
    buf.append("URO[SP][SP][SP][SP]+-[SP][SP]norm[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][LINE]");
    buf.append("KET[SP][SP][SP][SP]-[SP][SP][SP][SP]neg[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][LINE]");
    buf.append("PRO[SP][SP][SP][SP]+-[SP][SP][SP][SP]10[SP][SP][SP]mg/dL[SP][SP][LINE]");
    buf.append("NIT[SP][SP][SP][SP]+[SP][SP][SP][SP]pos[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][LINE]");
    buf.append("GLU[SP][SP][SP][SP]+-[SP][SP][SP]100[SP][SP][SP]mg/dL[SP][SP][LINE]");
    buf.append("p.H[SP][SP][SP][SP][SP][SP][SP][SP][SP]6.0[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][LINE]");
    buf.append("S.G[SP][SP][SP][SP][SP]>=1.030[SP][SP][SP][SP][SP][SP][SP][SP][SP][SP][LINE]");
    buf.append("LEU[SP][SP][SP][SP]+-[SP][SP][SP][SP]10[SP][SP][SP]WBC/uL[SP][LINE]");
    buf.append("VTC[SP][SP][SP][SP]+++[SP][SP][SP]50[SP][SP][SP]mg/dL[SP][SP][LINE]");
    buf.append("COL[SP]AMARELO[SP]CLARO[SP][SP][SP][SP][SP][SP][SP][SP][LINE]");
    buf.append("CLA[SP]APAGAR[SP]TODAS[SP][SP][SP][SP][SP][SP][SP][SP][SP][LINE]");
    buf.append("[ETX]");
    parse(equipamento.arruma(buf.toString()));
  }

}

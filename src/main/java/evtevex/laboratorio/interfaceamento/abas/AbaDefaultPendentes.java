/*
 * Builds and drives a Swing tab that lists exams sent to the laboratory equipment and still
 * waiting for a result, meaning interface rows with ier_situacao 1. loadExames runs one SQL query,
 * turns each result row into an Object[] laid out by the columns registered in initTable, and,
 * when multiguia grouping is on, collapses the rows through ordenaExamesMultiGuia before handing
 * them to the table. The buttons, keys and reenviarExame read cells back by column name and pass
 * them to equipamento: transmiteExames calls enviarRequisicao, and excluirExame deletes the
 * database row and then sends action "C". The exr_codigoapoiado flag set in the constructor
 * decides whether the query, the rows and transmiteExames carry a codigo apoiado.
 */
package evtevex.laboratorio.interfaceamento.abas;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TempoUtil;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;

public class AbaDefaultPendentes extends PanelAbaAbstrata {

  protected JButton jButtonReenviar = new BotaoNavegavel("Re-enviar", 'r');
  protected JButton jButtonExcluir = new BotaoNavegavel("Excluir", 'c');
  protected JButton jButtonResultado = new BotaoNavegavel("Resultado", 't');
  /**
   * Rows from the last loadExames, after the multiguia collapse when grouping is on. It stays null
   * until the first load and is the list reenviarExame searches.
   */
  protected ArrayList exames = null;
  /**
   * Set to true only when the examerequisicao table has the exr_codigoapoiado column and no debug
   * file exists. It adds the extra select expression and joins in loadExames and the read of the
   * codigoApoiado result column.
   */
  private boolean exr_codigoapoiado = false;
  protected JCheckBox checkExibirAgrupados = new JCheckBox("Exibir exames agrupados");

  public AbaDefaultPendentes(JFrame parent, AbstractInterfaceamento equip) {
    super(parent, equip, "Processando", "Exames enviados ao equipamento e aguardando resultado (F6)", "interface/aba_pendentes.jpg");
    try {
      jbInit();
      // The column check runs after jbInit has built the UI. If jbInit or this check throws, the
      // flag keeps its false default.
      exr_codigoapoiado = DBUtil.campoExiste(Conexao.getStatement(), "examerequisicao", "exr_codigoapoiado");
      boolean debug = Funcoes.arquivoExiste( System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");
      // A debug.evtevex file in the user's home directory turns off the codigo apoiado column even
      // when the database has it.
      if(debug) exr_codigoapoiado = false;
    } catch(Exception ex) {
      // Errors are shown and not rethrown, so the tab is still created even if setup fails.
      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
    }
  }

  private void jbInit() throws Exception {
    // Buttons go on the panel in this order: Re-enviar, Resultado, Excluir, then the grouping
    // checkbox.
    button_panel.addButton(jButtonReenviar, null, 'r', "Re-enviar exame selecionado para o equipamento");
    button_panel.addButton(jButtonResultado, null, 'T', "Requisita ao equipamento os resultados disponíveis");
    button_panel.addButton(jButtonExcluir, null, 'c', "Excluir exame selecionado");
    button_panel.add(checkExibirAgrupados);

    // Columns must be registered before anything calls getColIndice, because each index comes from
    // the order of registration there.
    initTable();

    jButtonReenviar.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int row = tabelaExames.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected, so the resend only runs for a real
        // row. Focus goes back to the table either way.
        if(row >= 0) transmiteLinha(row, 1001001002L);
        tabelaExames.grabFocus();
      }
    });

    jButtonExcluir.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        int row = tabelaExames.getSelectedRow();
        if(row >= 0) excluirExame(row);
        tabelaExames.grabFocus();
      }
    });

    jButtonResultado.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        acaoBotaoResultado();
      }
    });

    jPanelHeader.add(panelEquipamentos, BorderLayout.EAST);
    checkExibirAgrupados.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The checkbox itself is passed on, so the handler can read its selected state.
        exibirAlterarExamesAgrupados((JCheckBox) e.getSource());
      }
    });
  }

  /**
   * Kept as a protected method so a subclass can change what the Resultado button does. With no
   * selection it only returns focus to the table.
   */
  protected void acaoBotaoResultado() {
    int row = tabelaExames.getSelectedRow();
    if(row >= 0) requisitarResultado(row);

    tabelaExames.grabFocus();
  }

  /**
   * The order of these calls fixes each column's index, and so the slot of each value in the
   * Object[] rows built by loadExames. Visible columns come first, then hidden ones. Contador is
   * visible only when equipamento.isContadorEnvio() is true.
   */
  protected void initTable() {
    addColVisivel("Código");
    addColVisivel("Paciente");
    addColVisivel("S");
    addColVisivel("Ide");
    addColVisivel("Data");
    addColVisivel("Hora");
    addColVisivel("Mat.");
    addColVisivel("Exame");

    if(equipamento.isContadorEnvio()) {
      addColVisivel("Contador");
    } else {
      addColOculta("Contador");
    }

    addColOculta("Cód. Mat.");
    addColOculta("Tubo");
    addColOculta("Previsão");
    addColOculta("Rack");
    addColOculta("Urgente");
    addColOculta("Interface");
    addColOculta("Alternativo"); //equipamento alternativo do exame na interface
    addColOculta("Sit");
    addColOculta("Multiguia");
    addColOculta("Código Temp.");
    addColOculta("Tubos Filhos");
    addColOculta("Cod. Apoiado");
    addColOculta("Exame da Rotina");

    // Only the listed columns get a forced width. Contador gets one below only when it is visible.
    tabelaExames.forceSize(getColIndice("Alternativo"), 80);
    tabelaExames.forceSize(getColIndice("Código"), 90);
    tabelaExames.forceSize(getColIndice("S"), 40);
    tabelaExames.forceSize(getColIndice("Ide"), 65);
    tabelaExames.forceSize(getColIndice("Data"), 80);
    tabelaExames.forceSize(getColIndice("Hora"), 50);
    tabelaExames.forceSize(getColIndice("Mat."), 50);
    tabelaExames.forceSize(getColIndice("Exame"), 55);

    if(equipamento.isContadorEnvio()) {
      tabelaExames.forceSize(getColIndice("Contador"), 55);
    }

    tabelaExames.setDefaultRenderer(Object.class, renderer);
    // The initial sort is by Código. loadExames later re-sorts by whichever column is sorted at
    // that time.
    tabelaExames.sortRowsByColumn(getColIndice("Código"), false, true);
    renderer.addColunasCentralizadas(new Integer[] { getColIndice("Código"), getColIndice("S"), getColIndice("Ide"), getColIndice("Data"), getColIndice("Hora"),
                                     getColIndice("Mat.") });
    // The renderer is told which hidden columns hold the forecast date and the urgent flag, so it
    // can style rows from values the user does not see.
    renderer.setColunaDataPrevisao(getColIndice("Previsão"));
    renderer.setColunaUrgente(getColIndice("Urgente"));

    tabelaExames.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyTyped(KeyEvent e) {
        tabelaExames_keyTyped(e);
      }

      public void keyPressed(KeyEvent e) {
        tabelaExames_keyPressed(e);
      }
    });
  }

  /**
   * adiciona um botão nesta janela, e já associa ao painelBotoes desta
   * classe.
   */
  public void adicionarBotao(JButton botao, char mnemonico, String tooltiptext) {
    button_panel.addButton(botao, null, mnemonico, tooltiptext);
  }

  //Envia os códigos dos exames através do parâmetro exames, ao invés de pegar do JTable
  @Override
  public void transmiteExames(int row, String exames) {
    // The single-string form always uses action "A". excluirExame is the path that sends "C".
    transmiteExames(row, "A", exames);
  }

  public void transmiteExames(int row, String acao, String exames) {
    // Nothing is sent when the row index is negative or the table is empty.
    if(row >= 0 && this.tabelaExames.getRowCount() > 0) {
      String req_codigo = (String) this.tabelaExames.getValueAt(row, getColIndice("Código"));
      String rec_codigo = (String) this.tabelaExames.getValueAt(row, getColIndice("Tubo"));
      String mco_codigo = (String) this.tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));
      String pac_sexo = (String) this.tabelaExames.getValueAt(row, getColIndice("S"));
      String pac_idade = (String) this.tabelaExames.getValueAt(row, getColIndice("Ide"));
      String pac_nome = (String) this.tabelaExames.getValueAt(row, getColIndice("Paciente"));
      HashMap<String, String> parametro = new HashMap<String, String>();
      String codigoApoiado = "";
      // The Cod. Apoiado cell is "" when the column feature is off, so a non-empty value goes into
      // the map only when loadExames filled it from the database.
      if(this.tabelaExames.getValueAt(row, getColIndice("Cod. Apoiado")) != null) {
        codigoApoiado = (String) this.tabelaExames.getValueAt(row, getColIndice("Cod. Apoiado"));
        if(!Funcoes.textoVazio(codigoApoiado)) {
          parametro.put("codigoApoiado", codigoApoiado);
        }
      }
      String pac_exames;
      // A non-empty exames argument replaces the row's Exame cell. reenviarExame uses this to send
      // a space-separated list of child exams, such as "AST ALT ".
      if(Funcoes.textoVazio(exames)) {
        pac_exames = (String) this.tabelaExames.getValueAt(row, getColIndice("Exame"));
      } else {
        pac_exames = exames;
      }

      String hora = TempoUtil.getCurrentTime();
      String data = TempoUtil.getCurrentDateBr();

      String rackpos = (String) this.tabelaExames.getValueAt(row, getColIndice("Rack"));
      // Código is the filial digits followed by the requisição digits, as built in loadExames.
      // With getDigitosTuboFilial() returning 2, "01000345" splits into fil_codigo "01" and
      // req_codigo "000345".
      String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
      // The send time and date are the current time and date, not the requisição's own.
      String int_codigo = (String) this.tabelaExames.getValueAt(row, getColIndice("Interface"));

      req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());

      try {
        String resposta = "";
        // The overload that takes the parameter map is used only when there is a codigo apoiado.
        // Otherwise the shorter overload is called.
        if(!Funcoes.textoVazio(codigoApoiado)) {
          resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackpos, null, fil_codigo, int_codigo, req_codigo, mco_codigo,
                                                  rec_codigo, pac_exames, acao, parametro);
        } else {
          resposta = equipamento.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora, rackpos, null, fil_codigo, int_codigo, req_codigo, mco_codigo,
                  rec_codigo, pac_exames, acao);
        }

        // A null answer shows nothing. Otherwise the message is shown, with 5000 as the last
        // argument when the text starts with "Erro" and 10000 when it does not.
        if(resposta != null) {
          equipamento.novaMensagem(resposta, 0, (resposta.startsWith("Erro") ? 5000 : 10000));
        }
      } catch(Exception ex) {
        ErrorLogger.mostraMensagem(parent, ex.getMessage(), ex.getStackTrace());
      }
    }
  }

  @Override
  protected void loadExames() {
    // The busy cursor is cleared at the end even after an error, because the catch block does not
    // return.
    setAmpulheta(true);

    try {
      ArrayList dados_temp = new ArrayList();
      // Only interface rows with ier_situacao equal to 1 are listed.
      String pendente = String.valueOf(1);

      StringBuilder query = new StringBuilder();
      query.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, b.req_data, ");
      query.append(" b.req_hora, b.req_anomes, b.req_idade, c.pac_nome, c.pac_sexo, d.mco_abreviatura, ");
      // A row counts as urgent when the requisição is flagged or pegaUrgenteExame returns true.
      // coalesce turns a null from that function into false.
      query.append(" a.ier_rackpos, (b.req_urgente or (coalesce(pegaUrgenteExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo), false))) as req_urgente, ");
      query.append(" a.int_codigo, a.ier_situacao, ");
      query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
      query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev ");
      // The multiguia column exists only under this flag, and the order by below names it under
      // the same flag. Both parts must change together.
      if(ParametrosGerais.isAgruparGuiasInterface()) {
        query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
      }
      // The recipient-level code from examerequisicaorecipiente takes precedence over the
      // exam-level code. Both are cast to varchar so the column is always read as a String.
      if(exr_codigoapoiado) {
        query.append("  ,( case when (erc.ere_codigoapoiado is not null) then cast(erc.ere_codigoapoiado as varchar) else cast(exr.exr_codigoapoiado as varchar) end) as codigoApoiado  ");
      }
      // Collects the rec_kodigo of child tubes from interfaceexamerequisicaodesm for the same
      // filial, requisição, tube, exam, material and interface. The result is an empty array when
      // there are none.
      query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
      query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");

      query.append(" from interfaceexamerequisicao a ");
      query.append(" left join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
      query.append(" left join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
      query.append(" left join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
      if(exr_codigoapoiado) {
        query.append(" left join examerequisicao exr on exr.fil_codigo = a.fil_codigo and exr.req_codigo = a.req_codigo and exr.exa_codigo = a.exa_codigo and exr.mco_codigo = a.mco_codigo ");
        query.append(" left join examerequisicaorecipiente erc on erc.fil_codigo = a.fil_codigo and erc.req_codigo = a.req_codigo and erc.rec_kodigo = a.rec_codigo and erc.exa_codigo = a.exa_codigo and erc.mco_codigo = a.mco_codigo ");
      }
      query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());
      query.append(" and a.ier_situacao = ").append(pendente);

      // Every filter is read from the first entry of Variaveis.equipamentos only. Each non-empty
      // array becomes an IN list, for example {"1","2"} gives " and b.col_codigo in ('1', '2')".
      if(Variaveis.equipamentos.get(0).getFiltroColetas() != null && Variaveis.equipamentos.get(0).getFiltroColetas().length > 0) {
        query.append(" and b.col_codigo in ('");
        StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroColetas(), "', '", query);
        query.append("')");
      }

      if(Variaveis.equipamentos.get(0).getFiltroDestinos() != null && Variaveis.equipamentos.get(0).getFiltroDestinos().length > 0) {
        query.append(" and b.des_codigo in ('");
        StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroDestinos(), "', '", query);
        query.append("')");
      }

      if(Variaveis.equipamentos.get(0).getFiltroSituacoesReq() != null && Variaveis.equipamentos.get(0).getFiltroSituacoesReq().length > 0) {
        query.append(" and b.sit_codigo in ('");
        StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroSituacoesReq(), "', '", query);
        query.append("')");
      }

      // When the configuration turns database ordering off, rows arrive unordered and only the
      // table sort orders them. The multiguia collapse then sees fewer adjacent duplicates.
      if(!equipamento.configuracao.getNaoUtilizarOrdenacaoPorBanco()) {
        if(ParametrosGerais.isAgruparGuiasInterface()) {
          query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.int_codigo, a.exa_codigo");
        } else {
          query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.int_codigo, a.exa_codigo");
        }
      }

      PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
      ResultSet rs = ps.executeQuery();

      while(rs != null && rs.next()) {
        // The array has one slot per registered column. Slots not set below stay null, for example
        // Contador, Exame da Rotina, and Tubos Filhos when the exam is not split.
        Object[] linha = new Object[this.getColCount()];

        // The filial part is padded to getDigitosTuboFilial() characters. The substring splits in
        // transmiteExames, excluirExame and reenviarExame depend on that length.
        String req_codigo = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
        req_codigo += Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());

        // The number of years or months followed by the text Tipos.tipoIdade gives for req_anomes.
        String idade = rs.getInt("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes"));

        Date ddata = rs.getDate("req_data");
        Time hhora = rs.getTime("req_hora");

        String data = ddata == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(ddata);
        String hora = hhora == null ? "" : new SimpleDateFormat("HH:mm").format(hhora);

        String nome = limparNomePaciente(rs.getString("pac_nome"));

        //Se não houver nome, não saberá identificar o paciente. Então colocamos o código antes do nome para localizar o paciente;
        if(Funcoes.textoVazio(nome.trim())) {
          nome = req_codigo + " Nome nao compativel com interfaceamento";
        }

        linha[getColIndice("Código")] = req_codigo;
        linha[getColIndice("Exame")] = rs.getString("exa_codigo");
        linha[getColIndice("Paciente")] = nome;
        linha[getColIndice("S")] = rs.getString("pac_sexo");
        linha[getColIndice("Data")] = data;
        linha[getColIndice("Hora")] = hora;
        linha[getColIndice("Ide")] = idade;
        linha[getColIndice("Mat.")] = rs.getString("mco_abreviatura");
        linha[getColIndice("Cód. Mat.")] = rs.getString("mco_codigo");
        linha[getColIndice("Tubo")] = rs.getString("rec_codigo");
        linha[getColIndice("Previsão")] = rs.getTimestamp("exr_dataentregaprev");
        linha[getColIndice("Rack")] = rs.getString("ier_rackpos");
        linha[getColIndice("Urgente")] = rs.getBoolean("req_urgente");
        linha[getColIndice("Interface")] = rs.getString("int_codigo");
        linha[getColIndice("Alternativo")] = rs.getString("emi_alternativo");
        linha[getColIndice("Sit")] = rs.getString("ier_situacao");

        // The default is "" rather than null, so transmiteExames sees an empty code when the
        // feature is off.
        linha[getColIndice("Cod. Apoiado")] = "";

        if(exr_codigoapoiado) {
          linha[getColIndice("Cod. Apoiado")] = rs.getString("codigoApoiado");
        }

        // In multiguia mode, Multiguia holds the filial plus the mother multiguia code, in the
        // same format as Código. Código Temp keeps the row's own code, because
        // ordenaExamesMultiGuia overwrites Código with the multiguia value.
        if(ParametrosGerais.isAgruparGuiasInterface()) {
          String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
          multiguia += Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao());
          linha[getColIndice("Multiguia")] = multiguia;
          linha[getColIndice("Código Temp.")] = req_codigo;
        }

        // Tubos Filhos is set only when the exam has child tubes, so a null cell means the exam is
        // not split.
        ArrayList<String> tubosFilhos = getTubosFilhos(rs);
        boolean exameDesmembrado = tubosFilhos.size() > 0;
        if(exameDesmembrado) {
          linha[getColIndice("Tubos Filhos")] = tubosFilhos;
        }

        dados_temp.add(linha);
      }

      if(ParametrosGerais.isAgruparGuiasInterface()) {
        // ordenaExamesMultiGuia empties dados_temp as it goes, because it takes rows off the front
        // with remove(0).
        exames = ordenaExamesMultiGuia(dados_temp);
      } else {
        exames = dados_temp;
      }

      this.tabelaExames.setData(exames);
      // Re-sorts by the column the user last sorted, so a reload keeps the visible order.
      this.tabelaExames.sortRowsByColumn(this.tabelaExames.getColunaOrdenada(), false, false);
      this.tabelaExames.grabFocus();
      // The statement is closed only on the success path.
      ps.close();
    } catch(Exception ex) {
      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
    }

    setAmpulheta(false);
  }

  @Override
  public void exibeUltimoEnviado(String req_codigo, String pac_nome, String pac_sexo, String req_idade, String req_data, String req_hora, String pac_exames) {
    // do nothing
  }

  @Override
  public void exibeUltimoExportado(String req_codigo, String pac_nome, String pac_sexo, String req_idade, String req_data, String req_hora, String pac_exames) {
    // do nothing
  }

  public void setBotaoResultadoDisponivel(boolean state) {
    jButtonResultado.setVisible(state);
  }

  public void setBotaoReenviarDisponivel(boolean state) {
    jButtonReenviar.setVisible(state);
  }

  public void excluirExame(int row) {
    // The busy cursor covers the whole method, including the access check and the confirmation
    // dialog.
    this.setAmpulheta(true);

    // When getAcesso returns false, the user only gets a message and nothing is deleted.
    if(Acesso.getAcesso(1001002001L)) {
      try {
        String req_codigo = (String) this.tabelaExames.getValueAt(row, getColIndice("Código"));
        String pac_nome = (String) this.tabelaExames.getValueAt(row, getColIndice("Paciente"));
        String exa_codigo = (String) this.tabelaExames.getValueAt(row, getColIndice("Exame"));
        String mco_codigo = (String) this.tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));
        String rec_codigo = (String) this.tabelaExames.getValueAt(row, getColIndice("Tubo"));
        String int_codigo = (String) this.tabelaExames.getValueAt(row, getColIndice("Interface"));
        // In multiguia mode the Código cell holds the multiguia code, so the row's own requisição
        // is read from Código Temp before the filial split.
        if(ParametrosGerais.isAgruparGuiasInterface()) {
          req_codigo = (String) this.tabelaExames.getValueAt(row, getColIndice("Código Temp."));
        }
        String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
        req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());

        StringBuilder msg = new StringBuilder("Tem certeza que deseja excluir o exame selecionado de ");
        msg.append(pac_nome).append("?");
        int answer = Funcoes.showPerguntaSimNao(parent, "Excluir exame", msg.toString());

        // Only an answer of 0 from showPerguntaSimNao goes on to the delete. Any other answer
        // leaves the data untouched.
        if(answer == 0) {
          Statement st = Conexao.getStatement();
          // The exclusion log is written before the delete, on the same statement.
          gravaLogExclusaoRequisicao(this, st, fil_codigo, int_codigo, req_codigo,
                                     mco_codigo, rec_codigo, exa_codigo, "Pendentes");

          BDUtil.deletarExame(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
          // arquivaSQL runs after a successful delete. On any exception, the catch calls anulaSQL
          // instead, and refreshSelected runs in both cases.
          Conexao.arquivaSQL();
          st.close();
          equipamento.refreshSelected();
          equipamento.novaMensagem("Exame excluídos com sucesso deste interfaceamento", 0, 10000);
          // The equipment is notified last with action "C". The single exam code is passed as the
          // exam list, and sex, age, date, time and rack are passed as null.
          equipamento.enviarRequisicao(pac_nome, null, null, null, null, null, null,
                                       fil_codigo, int_codigo, req_codigo, mco_codigo,
                                       rec_codigo, exa_codigo, "C");
        }
      } catch(Exception e) {
        ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());

        try {
          Conexao.anulaSQL();
        } catch(SQLException ex) {
          ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
        } finally {
          equipamento.refreshSelected();
        }
      }
      this.tabelaExames.grabFocus();
    } else {
      equipamento.novaMensagem("Você não possui acesso para excluir exames", 1, 5000);
    }

    this.setAmpulheta(false);
  }

  @Override
  public void showPopupMenu(MouseEvent e) {
    popupPendente.show(e.getComponent(), e.getX(), e.getY());
  }

  /**
   * Alt combinations are consumed. A letter or digit opens the search seeded with that character.
   * The Delete key removes the selected row through excluirExame, so it gets the same access check
   * and confirmation.
   */
  protected void tabelaExames_keyTyped(KeyEvent e) {
    if(e.isAltDown()) {
      e.consume();
    } else if(Character.isLetterOrDigit(e.getKeyChar())) {
      this.showLocalizar(e.getKeyChar());
    } else if(e.getKeyChar() == KeyEvent.VK_DELETE) {
      int row = this.tabelaExames.getSelectedRow();
      if(row >= 0 && this.tabelaExames.getRowCount() > 0) {
        excluirExame(row);
      }
    }
  }

  protected void tabelaExames_keyPressed(KeyEvent e) {
    // Enter is consumed on key press, so later handling of that key on the table is skipped.
    if(e.getKeyChar() == KeyEvent.VK_ENTER) {
      e.consume();
    }
  }

  public ArrayList getExames() {
    return this.exames;
  }

  @Override
  public String getAtalhos() {
    StringBuilder str = new StringBuilder();

    str.append("[DEL]-Excluir");

    return str.toString();
  }

  public void reenviarExame() {

    int row = tabelaExames.getSelectedRow();
    if(row < 0) return;

    // getRequisicaoExames returns the rows that belong to the selected row's requisição. The list
    // is shallow-copied, so the dialog can change the copy without changing the list it came from.
    ArrayList requisicaoExames = getRequisicaoExames(row,exames);
    requisicaoExames = (ArrayList) requisicaoExames.clone();
    // With more than one exam, the user picks in SelecionaExame. With a single exam, the dialog
    // opens only when BDUtil reports that exam as split into child tubes.
    if(requisicaoExames.size() > 1) {
      SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
      tela.setVisible(true);
      requisicaoExames = tela.getRequisicaoExames();
    } else {
      Object[] exame = (Object[]) requisicaoExames.get(0);
      String aux = (String) exame[getColIndice("Código")];
      // Código is again split by getDigitosTuboFilial() to get the filial for the split-exam
      // check.
      String fil_codigo = aux.substring(0, ParametrosGerais.getDigitosTuboFilial());
      String int_codigo = (String) exame[getColIndice("Interface")];
      String exa_codigo = (String) exame[getColIndice("Exame")];
      String mco_codigo = (String) exame[getColIndice("Cód. Mat.")];
      try {
        Statement st = Conexao.getStatement();
        if(BDUtil.isExameDesmembrado(fil_codigo, int_codigo, exa_codigo, mco_codigo)) {

          SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
          tela.setVisible(true);
          requisicaoExames = tela.getRequisicaoExames();


        }
        st.close();
      } catch(SQLException e) {
        e.printStackTrace();
      }

    }

    // For each chosen row, the table is searched for a row with the same Código and Exame,
    // ignoring case. Only the first match is resent and reloaded, because of the break.
    for(int i = 0; i < requisicaoExames.size(); i++) {
      Object[] linhaRepeticao = (Object[]) requisicaoExames.get(i);
      String reqRepetir = (String) linhaRepeticao[getColIndice("Código")];
      String exaRepetir = (String) linhaRepeticao[getColIndice("Exame")];
      for(int j = 0; j < tabelaExames.getRowCount(); j++) {
        Object[] linhaProntos = tabelaExames.getRow(j);
        String reqPronto = (String) linhaProntos[getColIndice("Código")];
        if(reqRepetir.equalsIgnoreCase(reqPronto)) {
          String exaPronto = (String) linhaProntos[getColIndice("Exame")];
          if(exaRepetir.equalsIgnoreCase(exaPronto)) {
            // The last element of each row from SelecionaExame is read as the list of split exams,
            // and anything that is not a list means the exam is not split. For split exams, index 1 of each child row is
            // the exam code. Children in situation SIT_REPETIR are joined with a trailing space,
            // for example "AST ALT ".
            ArrayList desmembrado = linhaRepeticao[linhaRepeticao.length - 1] instanceof ArrayList ? (ArrayList) linhaRepeticao[linhaRepeticao.length - 1] : null;
            if(desmembrado != null) {
              String exames = "";
              for(int k = 0; k < desmembrado.size(); k++) {
                Object[] exame = (Object[]) desmembrado.get(k);
                String situacao = (String) exame[exame.length - 1];
                if(situacao.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)) {
                  exames += exame[1] + " ";
                }
              }
              // Sends only the child exams marked for repetition, through the overload that takes
              // an explicit exam list, and then refreshes that table row.
              transmiteLinha(j, 1001001002L, exames);
              reloadLinha(j);
              break;
            } else {
              // A row that is not split is resent only when its Sit cell equals SIT_REPETIR.
              // Otherwise the search goes on to later table rows.
              String sit = (String) linhaRepeticao[getColIndice("Sit")];
              if(sit.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)) {
                transmiteLinha(j, 1001001002L);
                reloadLinha(j);
                break;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Ordena o ArrayList para que apareça somente uma vez na multiguia.
   * Ex: Multiguia..Requisição..Exame: Multiguia = 1..Requisicao=50..Exame=1
   * 1..50..AST
   * 1..51..AST
   * 1..52..AST
   * 1..50..ALT
   * 1..52..ALT
   * 1..51.....
   * Exame............Requisicao
   * AST...............50
   * AST...............51
   * AST...............52
   * ALT...............50
   * ALT...............52
   * @throws SQLException 
   * 
   */
  protected ArrayList ordenaExamesMultiGuia(ArrayList lista) throws SQLException {

    // Rows are taken off the front of the input list one at a time and compared with temp, the
    // held row. When the multiguia code and tube match the held row and the exam also matches, the
    // new row is dropped. When getAgruparExamesPorInterface() is on, the interface must match too.
    // Every other row causes the held row to be written out and the new row to be held. Each row
    // written out has Código replaced by its multiguia code and is added as a clone. Only adjacent
    // duplicates merge, so this relies on the query's order by multiguia, tube, interface and
    // exam.
    ArrayList nova = new ArrayList();
    Object[] temp, prox;
    int exameRotina = getColIndice("Exame da Rotina");
    int tubo = getColIndice("Tubo");
    int exames = getColIndice("Exame");
    int material = getColIndice("Cód. Mat.");
    int equip = getColIndice("Interface");
    String reqa, reqb, recb, reca, inta, intb, exaa, exab;
    int codigo = getColIndice("Multiguia");

    // With routine validation on, each row's Exame da Rotina flag comes from verificaDiaDeRotina.
    // It is called with the row's filial, exam, material and Calendar's DAY_OF_WEEK, where Sunday
    // is 1 and Saturday is 7.
    if(equipamento.configuracao.getValidaRotinaExames()) {
      Calendar c = Calendar.getInstance();
      int diaAtual = c.get(Calendar.DAY_OF_WEEK);
      for(int i = 0; i < lista.size(); i++) {
        temp = (Object[]) lista.get(i);
        String filial = ((String) temp[codigo]).substring(0, ParametrosGerais.getDigitosTuboFilial());
        temp[exameRotina] = new Boolean(BDUtil.verificaDiaDeRotina(filial, (String) temp[exames], (String) temp[material], diaAtual));
      }
      // temp is reset here because the flag loop above left it pointing at the last row.
      temp = null;
      while(!lista.isEmpty()) {
        prox = (Object[]) lista.remove(0);
        // While nothing is held, the comparisons use "", so the first row is never treated as a
        // duplicate unless its own codes are empty.
        reqa = temp != null ? (String) temp[codigo] : "";
        reca = temp != null ? (String) temp[tubo] : "";
        inta = temp != null ? (String) temp[equip] : "";
        reqb = (String) prox[codigo];
        recb = (String) prox[tubo];
        intb = (String) prox[equip];
        exaa = temp != null ? (String) temp[exames] : "";
        exab = (String) prox[exames];

        // A row that is not a routine exam for today is never merged. The held row, if any, is
        // written out, this row is written out right after it, and nothing stays held.
        if(!((Boolean) prox[exameRotina]).booleanValue()) {
          if(temp != null) {
            temp[getColIndice("Código")] = temp[codigo];
            nova.add(temp.clone());
          }
          prox[getColIndice("Código")] = prox[codigo];
          nova.add(prox.clone());
          temp = null;
          continue;
        }
        // Example: (M1, T, AST), (M1, T, AST), (M1, T, ALT). The first row is held and the second
        // is skipped. ALT then writes out the first row and is held itself, and the final flush
        // writes ALT, giving two rows.
        if(reqa.equalsIgnoreCase(reqb) && reca.equalsIgnoreCase(recb)) {
          if(equipamento.configuracao.getAgruparExamesPorInterface()) {
            if(inta.equalsIgnoreCase(intb) && exaa.equalsIgnoreCase(exab)) {
              continue;
            }
          } else {
            if(exaa.equalsIgnoreCase(exab)) {
              continue;
            }
          }
          if(temp != null) {
            temp[getColIndice("Código")] = temp[codigo];
            nova.add(temp.clone());
          }
          temp = prox;
        } else {
          if(temp != null) {
            temp[getColIndice("Código")] = temp[codigo];
            nova.add(temp.clone());
          }
          temp = prox;
        }
      }
      // The last held row is written out here. Without this step the final group would be lost.
      if(temp != null) {
        temp[getColIndice("Código")] = temp[codigo];
        nova.add(temp.clone());
      }
      return nova;
    }

    // se não validou rotina
    if(lista.size() > 0) {
      temp = (Object[]) lista.remove(0);
      while(!lista.isEmpty()) {
        prox = (Object[]) lista.remove(0);
        reqa = ((String) temp[codigo]);
        reqa.substring(0, ParametrosGerais.getDigitosTuboFilial());
        reca = ((String) temp[tubo]);
        inta = (String) temp[equip];
        reqb = ((String) prox[codigo]);
        reqb.substring(0, ParametrosGerais.getDigitosTuboFilial());
        recb = ((String) prox[tubo]);
        intb = (String) prox[equip];
        exaa = (String) temp[exames];
        exab = (String) prox[exames];
        if(reqa.equalsIgnoreCase(reqb) && reca.equalsIgnoreCase(recb)) {
          if(equipamento.configuracao.getAgruparExamesPorInterface()) {
            if(inta.equalsIgnoreCase(intb) && exaa.equalsIgnoreCase(exab)) {
              continue;
            }
          } else {
            if(exaa.equalsIgnoreCase(exab)) {
              continue;
            }
          }
          if(temp != null) {
            temp[getColIndice("Código")] = temp[codigo];
            nova.add(temp.clone());
          }
          temp = prox;
        } else {
          if(temp != null) {
            temp[getColIndice("Código")] = temp[codigo];
            nova.add(temp.clone());
          }
          temp = prox;
        }
      }
      if(temp != null) {
        temp[getColIndice("Código")] = temp[codigo];
        nova.add(temp.clone());
      }
      return nova;
    }
    return nova;
  }

  @Override
  public int getTipoAba() {
    // Returns the fixed value 1 as this tab's type.
    return 1;
  }
}

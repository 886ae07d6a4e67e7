/*
 * Builds a Swing dialog that configures the link to a support laboratory's web-service server, and
 * converts its settings to and from a flat tagged string. setXML loads a saved string into the
 * fields, probes the server through verificaWs, and, when the server answers, refills the branch
 * combo with buscaFiliais. It then reselects the saved branch and reconciles the lot sequence,
 * while getXML writes the current screen back out. Focus-loss listeners on the port and code
 * fields re-query branches and the supported-client record, so server and port must be filled
 * before those lookups succeed. The static servidorAtivo flag gates branch loading in setXML and
 * the lot number returned by getNumeroLote.
 */
package evtevex.laboratorio.util.parsers.evtevex;

import evtevex.apoio.servidorws.Apoiado;
import evtevex.apoio.servidorws.WSCliente;
import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.laboratorio.util.parsers.AbstractConfiguradorProtocolo;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Reuses textLote, textCodigo, the central panel, acaoOk and getNumeroLote from the abstract
 * configurator, and adds the server, port, branch and label-code controls.
 */
public class ConfiguradorProtocoloEvtevex extends AbstractConfiguradorProtocolo {

  private TTextField  textServidor     = new TTextField(100);
  private TTextField  textPortaServidor = new TTextField(4, TTextField.INTEIRO);
  private JComboBox<ObjetoComboFiliais> comboFiliais     = new JComboBox<ObjetoComboFiliais>();
  protected JTextField textCodTuboLis = new TTextField(2, TTextField.TEXTO);
  /**
   * Checking the box enables the LIS code field, and unchecking it disables the field and clears
   * its text.
   */
  protected JCheckBox checkEnviarEtiqueta = ComponenteFactory.novoJCheckBox("Enviar etiqueta como código de apoio", 
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          textCodTuboLis.setEnabled(checkEnviarEtiqueta.isSelected());
          if (!checkEnviarEtiqueta.isSelected()){
            textCodTuboLis.setText("");
          }
        }});
  
  /**
   * Client code tied to the server. buscaFiliais replaces it with the decrypted server value, and
   * carregaApoiado encrypts it again with Long.parseLong, so it must hold a numeric string before
   * a supported-client lookup.
   */
  private String codigoCliente = "";
  /**
   * Only setXML changes this flag; getXML writes it as "1" or "0".
   */
  private boolean primeiraConexao = true;
  /**
   * Static, so a result from one dialog carries into the next. verificaWs only ever sets it to
   * true, while buscaFiliais sets it true or false depending on web reachability and server
   * status.
   */
  private static boolean servidorAtivo = false;

  /**
   * Tag names shared by getXML, registroToXML and xmlToRegistro; renaming one stops stored strings
   * from being read back under that key.
   */
  public final static String CODIGO_CLIENTE_EVTEVEX = "codigoCliente";
  public final static String SEQUENCIAL_LOTE = "sequencialLote";
  public final static String SERVIDOR_RMI = "servidorRMI";
  public final static String FILIAL_SELECIONADA = "filialSelecionada";
  public final static String CODIGO_CONVENIO = "codigoConvenio";
  public final static String PRIMEIRA_CONEXAO = "primeiraConexao";
  public final static String PORTA_SERVIDOR = "portaServidor";
  public final static String ENVIAR_ETIQUETA = "enviarEtiquetaApoio";
  public final static String CODIGO_ETIQUETA_APOIO = "codigoEtiquetaApoio";

  /**
  *
  * Factory para retorno de uma nova instancia válida de este configurador de acordo
  * com o tipo do parâmetro <b>pai</b>
  *
  * @param pai pode ser uma instância das classes java.awt.Dialog ou java.awt.Frame
  * @param codigoLabExterno Código do laboratório externo;
  *
  * @return <code>null</code> se <b>pai</b> não for uma instância válida, ou o configurador.
  */
 public static AbstractConfiguradorProtocolo novaInstancia(Object pai, String codigoLabExterno, String filial) {
   // Frame is tested first; any other parent type, including null, yields null instead of a
   // dialog.
   if (pai instanceof Frame)  {
     return new ConfiguradorProtocoloEvtevex((Frame)pai, "Configurador Evtevex", codigoLabExterno, filial);
   } else if (pai instanceof Dialog) {
     return new ConfiguradorProtocoloEvtevex((Dialog)pai, "Configurador Evtevex", codigoLabExterno, filial);
   } else {
     return null;
   }
 }

  public ConfiguradorProtocoloEvtevex(Dialog pai, String titulo, String codigoLaboratorio, String filial) {
    // montarTela runs after super so the inherited panel and fields exist before components are
    // laid out on them.
    super(pai, titulo, codigoLaboratorio, filial);
    montarTela();
  }

  public ConfiguradorProtocoloEvtevex(Frame pai, String titulo, String codigoLaboratorio, String filial) {
    super(pai, titulo, codigoLaboratorio, filial);
    montarTela();
  }

  /**
   * Tag order matches registroToXML. The label flag is written as "true"/"false" but the
   * first-connection flag as "1"/"0", and xmlToRegistro reads each with its own rule.
   */
  public String getXML(){
    // Vamos montar o xml das informações da tela.
    StringBuilder buf = new StringBuilder("<evtevex>");
    buf.append(StringUtil.getTag(CODIGO_CLIENTE_EVTEVEX, codigoCliente));
    buf.append(StringUtil.getTag(SERVIDOR_RMI, textServidor.getText()));
    buf.append(StringUtil.getTag(SEQUENCIAL_LOTE, textLote.getText()));
    buf.append(StringUtil.getTag(CODIGO_CONVENIO, textCodigo.getText()));
    buf.append(StringUtil.getTag(FILIAL_SELECIONADA,
        ((ObjetoComboFiliais)comboFiliais.getSelectedItem()).getCodigo()));
    buf.append(StringUtil.getTag(PRIMEIRA_CONEXAO, primeiraConexao ? "1" : "0"));
    buf.append(StringUtil.getTag(PORTA_SERVIDOR, textPortaServidor.getText()));
    buf.append(StringUtil.getTag(ENVIAR_ETIQUETA, checkEnviarEtiqueta.isSelected() ? "true" : "false"));
    buf.append(StringUtil.getTag(CODIGO_ETIQUETA_APOIO, textCodTuboLis.getText()));
    buf.append("</evtevex>");
    return buf.toString();
  }

  /**
   * Apresenta na tela um xml feito pela mesma função do gerador de xml
   */
  public void setXML(String xml, boolean verificarMaiorLote) {
    // Visibility is captured before any field changes, so lot warnings appear only when the dialog
    // is already on screen, not during a silent load.
    boolean conf = isVisible();
    // vamos converter um xml no registro.
    Registro r = xmlToRegistro(xml);
    // Vamos setar as informações na tela.
    codigoCliente = r.getString(CODIGO_CLIENTE_EVTEVEX);
    textServidor.setText(r.getString(SERVIDOR_RMI));
    textCodigo.setText(r.getString(CODIGO_CONVENIO));
    String sequencia = r.getString(SEQUENCIAL_LOTE);
    String filial = r.getString(FILIAL_SELECIONADA);
    // Only "1" (case-insensitive) is true, matching what getXML writes.
    primeiraConexao = r.getBoolean(PRIMEIRA_CONEXAO);
    
    textPortaServidor.setText(r.getString(PORTA_SERVIDOR));
    checkEnviarEtiqueta.setSelected(r.getBoolean(ENVIAR_ETIQUETA));
    textCodTuboLis.setText(r.getString(CODIGO_ETIQUETA_APOIO));
    textCodTuboLis.setEnabled(checkEnviarEtiqueta.isSelected());


    // An empty port field is passed as 0.
    verificaWs(textServidor.getText(), 
        Funcoes.textoVazio(textPortaServidor)? 0 : Integer.parseInt(textPortaServidor.getText()));
    
    if(servidorAtivo) {
      buscaFiliais(textServidor.getText(), 
          Funcoes.textoVazio(textPortaServidor)? 0 : Integer.parseInt(textPortaServidor.getText()));
    }
    
    // Codes are compared as integers so "05" and "5" match; a non-numeric saved branch never
    // matches and leaves the current selection.
    for (int i = 0; i < comboFiliais.getItemCount(); i++) {
      ObjetoComboFiliais o = comboFiliais.getItemAt(i);
      if (Funcoes.isNumeric(filial) && Funcoes.isNumeric(o.getCodigo()) &&
          Integer.parseInt(o.getCodigo()) == Integer.parseInt(filial)) {
        comboFiliais.setSelectedIndex(i);
        break;
      }
    }
    
    // Se não manter este trecho se filial gravada em arquivo de configuração n
    // não estar no combo, a mesma não será gravada nas futuras alterações
    if (comboFiliais.getItemCount() == 0 && !Funcoes.textoVazio(filial)) {
      // The placeholder has an empty description and lot "0", so it keeps the saved code
      // selectable and written out by getXML.
      comboFiliais.addItem(new ObjetoComboFiliais(filial, "", "0"));
      comboFiliais.setSelectedIndex(0);
    }
    
    // Worked example: server lot 120 and local 100 gives a warning and textLote 120; local 150 and
    // server 120 makes the item's lot 150. Items fresh from buscaFiliais carry -1, so the local
    // sequence wins.
    if (comboFiliais.getSelectedItem() instanceof ObjetoComboFiliais  &&  verificarMaiorLote) {
      ObjetoComboFiliais o = (ObjetoComboFiliais) comboFiliais.getSelectedItem();
      if (Funcoes.isNumeric(o.getMaiorLote()) && Funcoes.isNumeric(sequencia)) {
        // Vamos verificar se o codigo inserido não é maior do que o número de
        // controle do LIS, para evitar qualquer inconsistência.
        if (Integer.parseInt(o.getMaiorLote()) > Integer.parseInt(sequencia)) {
          // Se o LIS for maior, então atualizamos o código a ser usado com o
          // número do LIS.
          if (conf) {
            Funcoes.mensagem(this, "O código sequencial do lote no laboratório de apoio é maior que o\n sequencial local. O maior valor será assumido", JOptionPane.WARNING_MESSAGE);
          }
        } else if (Integer.parseInt(o.getMaiorLote()) < Integer.parseInt(sequencia)) {
          // Se o LIS for menor, então atualizamos o código a ser usado com o
          // número do sequencial.
          if (conf) {
            Funcoes.mensagem(this, "O código sequencial do lote local é maior que o sequencial no laboratório\n de apoio. O maior valor será assumido", JOptionPane.WARNING_MESSAGE);
          }
          o.setMaiorLote(sequencia);
        }
        // This runs whenever both values are numeric, including when they are equal.
        textLote.setText(o.getMaiorLote());
      }
    }
  }

  private void verificaWs(String servidor, int porta) {
    // The server is checked for reachability first, so an unreachable host never builds a client.
    // Exceptions are logged and shown, leaving the flag unchanged.
    if (Funcoes.testaConexaoWeb(servidor, porta)) {
      try {
        WSCliente ws = new WSCliente(servidor, porta);
        if (ws.isServidorOk()) {
          servidorAtivo= true;
        }
      } catch (Exception ex) {
        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace() , "ConfiguradorProtocoloEvtevex");
      }
    } 
    
  }

  /**
   * An empty server shows a message. Otherwise a selected branch delegates to the inherited
   * confirmation, and no branch shows another message. Both failure paths move focus to the lot
   * field and return false.
   */
  public boolean acaoOk() {
    if (Funcoes.textoVazio(textServidor.getText())) {
      Funcoes.mensagem(this, "Não foi especificado um servidor válido",
        JOptionPane.INFORMATION_MESSAGE);
    } else if (Funcoes.textoVazio(textServidor.getText()) ||
               comboFiliais.getSelectedItem() != null) {
      return super.acaoOk();
    } else {
      Funcoes.mensagem(this, "Não foi especificado uma filial válida",
          JOptionPane.INFORMATION_MESSAGE);
    }
    textLote.grabFocus();
    return false;
  }

  /**
   * Labels go in column 0, rows 0–4, with matching fields in column 1. The label checkbox spans
   * both columns on row 5, and the LIS label and field sit on row 6.
   */
  private void montarTela() {
    getPanelCentral().setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    getPanelCentral().setBorder(new TitledBorder("Configuração de Protocolo"));

    // Starts disabled to match the unchecked box; setXML re-syncs it after loading.
    textCodTuboLis.setEnabled(false);
    
    c.gridx = 0;
    c.gridy = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;

    getPanelCentral().add(ComponenteFactory.novoJLabel("Servidor:", 'S', null, textServidor), c);
    c.gridy++;
    getPanelCentral().add(ComponenteFactory.novoJLabel("Porta Servidor:", null), c);
    c.gridy++;
    getPanelCentral().add(ComponenteFactory.novoJLabel("Filial:", null), c);
    c.gridy++;
    getPanelCentral().add(ComponenteFactory.novoJLabel("Código:", null), c);
    c.gridy++;
    getPanelCentral().add(ComponenteFactory.novoJLabel("Sequência Lote:", null), c);

    c.gridx = 1;
    c.gridy = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    textServidor.setPreferredSize(new Dimension(100, 22));
    getPanelCentral().add(textServidor, c);
    c.gridy++;
    textPortaServidor.setPreferredSize(new Dimension(100, 22));
    getPanelCentral().add(textPortaServidor, c);
    c.gridy++;
    comboFiliais.setPreferredSize(new Dimension(100, 22));
    comboFiliais.setMinimumSize(new Dimension(100, 22));
    getPanelCentral().add(comboFiliais, c);
    c.gridy++;
    textCodigo.setPreferredSize(new Dimension(100, 22));
    getPanelCentral().add(textCodigo, c);
    c.gridy++;
    textLote.setPreferredSize(new Dimension(100, 22));
    getPanelCentral().add(textLote, c);
    
    c.gridwidth = 2;
    c.gridx = 0;
    c.gridy++;
    
    getPanelCentral().add(checkEnviarEtiqueta, c);
    
    c.gridy++;
    c.gridwidth = 1;
    
    JLabel lblCodLIS = ComponenteFactory.novoJLabel("Código LIS:", new Dimension(100, 20));
    lblCodLIS.setMinimumSize(new Dimension(100, 20));
    getPanelCentral().add(lblCodLIS, c);
    
    c.gridx = 1;
    textCodTuboLis.setPreferredSize(new Dimension(200, 20));
    textCodTuboLis.setMinimumSize(new Dimension(200, 20));
    getPanelCentral().add(textCodTuboLis, c);
    
    pack();
    // The fixed size replaces the packed size, so new rows need this size raised to stay visible.
    setSize(new Dimension(320, 270));
    ScreenUtil.centralizar(this);
    ScreenUtil.requisitarFoco(textServidor);
    // The code field stays disabled until controlaCampos finds at least one branch.
    textCodigo.setEnabled(false);

    textCodigo.addFocusListener(new java.awt.event.FocusListener() {
      public void focusGained(FocusEvent e) {
      }

      public void focusLost(FocusEvent e) {
        // Leaving the code field looks up the supported client and fills the lot from it.
        carregaApoiado();
      }
      });
      textPortaServidor.addFocusListener(new java.awt.event.FocusListener() {
        public void focusGained(FocusEvent e) {
        }

        public void focusLost(FocusEvent e) {
          // This lookup runs only while the code field is disabled.
          if (!textCodigo.isEnabled()) {
            // Se a opção de usar apoiados estiver desabilitado então não precisamos procurar.
            // pois ao tentar selecionar um apoiado inexistente este campo não será habilitado.
            carregaApoiado();
          }
        }
        });
        // A second listener on the port field reloads branches from the server and port, then
        // enables the code field when any branch came back.
        textPortaServidor.addFocusListener(new java.awt.event.FocusListener() {
        public void focusGained(FocusEvent e) {
        }

        public void focusLost(FocusEvent e) {
          buscaFiliais(textServidor.getText(),
              Funcoes.textoVazio(textPortaServidor)? 0 : Integer.parseInt(textPortaServidor.getText()));
          controlaCampos();
        }
      });
  }

  
  private void controlaCampos(){
    // Enables the code field only when the combo holds at least one branch.
    textCodigo.setEnabled(comboFiliais.getItemCount() > 0);
  }

  /**
   * Função para converter uma string xml gerada pela mesma função do gerador de xml.
   * a qual o sistema deve tornar este xml acessível pelo fontes do parser.
   * @param xml
   * @return Registro
   */
  public static Registro xmlToRegistro(String xml) {
    // Null input yields null, while absent tags come back as whatever StringUtil.getValor returns.
    if (xml == null) {
      return null;
    }
    Registro r = new Registro();
    r.setValor(CODIGO_CLIENTE_EVTEVEX, StringUtil.getValor(xml, CODIGO_CLIENTE_EVTEVEX)); 
    r.setValor(SERVIDOR_RMI, StringUtil.getValor(xml, SERVIDOR_RMI)); 
    r.setValor(CODIGO_CONVENIO, StringUtil.getValor(xml, CODIGO_CONVENIO));
    r.setValor(SEQUENCIAL_LOTE, StringUtil.getValor(xml, SEQUENCIAL_LOTE));
    r.setValor(FILIAL_SELECIONADA, StringUtil.getValor(xml, FILIAL_SELECIONADA));
    r.setValor(PRIMEIRA_CONEXAO, 
        StringUtil.getValor(xml, PRIMEIRA_CONEXAO).equalsIgnoreCase("1"));
    r.setValor(ENVIAR_ETIQUETA, StringUtil.getBoolean(xml, ENVIAR_ETIQUETA));
    r.setValor(CODIGO_ETIQUETA_APOIO, StringUtil.getValor(xml, CODIGO_ETIQUETA_APOIO));
    
    // An absent or empty port defaults to "7070", so setXML always has a port to parse.
    if (StringUtil.getValor(xml, PORTA_SERVIDOR) == null || 
        StringUtil.getValor(xml, PORTA_SERVIDOR).equals("")) {
      r.setValor(PORTA_SERVIDOR, "7070"); 
    } else{
      r.setValor(PORTA_SERVIDOR, StringUtil.getValor(xml, PORTA_SERVIDOR));
    }
    return r;
  }

  /**
   * Mirrors getXML, but takes values from a Registro instead of the screen; a null record yields
   * null.
   */
  public static String registroToXML(Registro reg){
    if (reg==null) return null;
    StringBuilder buf = new StringBuilder("<evtevex>");
    buf.append(StringUtil.getTag(CODIGO_CLIENTE_EVTEVEX, reg.getString(CODIGO_CLIENTE_EVTEVEX)));
    buf.append(StringUtil.getTag(SERVIDOR_RMI, reg.getString(SERVIDOR_RMI)));
    buf.append(StringUtil.getTag(SEQUENCIAL_LOTE, reg.getString(SEQUENCIAL_LOTE)));
    buf.append(StringUtil.getTag(CODIGO_CONVENIO, reg.getString(CODIGO_CONVENIO)));
    buf.append(StringUtil.getTag(FILIAL_SELECIONADA, reg.getString(FILIAL_SELECIONADA)));
    buf.append(StringUtil.getTag(PRIMEIRA_CONEXAO, reg.getString(PRIMEIRA_CONEXAO)));
    buf.append(StringUtil.getTag(PORTA_SERVIDOR, reg.getString(PORTA_SERVIDOR)));
    buf.append(StringUtil.getTag(ENVIAR_ETIQUETA, reg.getString(ENVIAR_ETIQUETA)));
    buf.append(StringUtil.getTag(CODIGO_ETIQUETA_APOIO, reg.getString(CODIGO_ETIQUETA_APOIO)));
    buf.append("</evtevex>");
    return buf.toString();
  }

  /**
   *
   * Preenche a JComboBox com as filiais do laboratório de apoio
   */
  private void buscaFiliais(String servidor, int porta) {
    
    
    // The previous selection is kept before clearing, so the same code can be reselected and its
    // lot carried over.
    ObjetoComboFiliais tmp = (ObjetoComboFiliais) comboFiliais.getSelectedItem();
    comboFiliais.removeAllItems();
    // An empty server leaves the combo empty and contacts nothing.
    if (!Funcoes.textoVazio(servidor)) {
      SplashMensagem splash = SplashMensagem.getInstancia(this);
      splash.mostrar("Aguarde... Conectando ao servidor do laboratório de apoio");
      WSCliente ws;

      // Without web reachability the flag drops to false and the combo stays empty.
      if (!Funcoes.testaConexaoWeb(servidor, porta)) {
        servidorAtivo = false;
        splash.apagar();
        Funcoes.mensagem(this, "Conexão com a web não encontrada", JOptionPane.INFORMATION_MESSAGE);
      } else {
        servidorAtivo = true;
        try {
          try {
            ws = new WSCliente(servidor, porta);
            if (ws.isServidorOk()) {
              // With no stored code, the raw server value is fetched; otherwise the stored numeric
              // code is encrypted. param captures this encoded form before the field is
              // overwritten with the decrypted code, which is what carregaApoiado later
              // re-encrypts.
              if (Funcoes.textoVazio(codigoCliente)) {
                codigoCliente= ws.executaAcao("getCodigoCliente").getString("codigoCliente");
              } else {
                codigoCliente = StringUtil.encriptar(Long.parseLong(codigoCliente));
              }

              ParametroSet param = new ParametroSet();
              param.setString("codigoCliente", codigoCliente);
              codigoCliente = String.valueOf(StringUtil.desencriptar(ws.executaAcao("getCodigoCliente").getString("codigoCliente")));
              // Each returned branch becomes a combo item with lot -1. A branch whose code matches
              // the previous selection inherits that lot and is selected. A null list leaves the
              // combo empty.
              List<ParametroSet> listMapFiliais = ws.executaAcao("getFiliais",param).getListParam("filiais");
              if (listMapFiliais != null) {
                for (ParametroSet paramFilial : listMapFiliais) {
                  Integer cod = paramFilial.getInt("codigo");
                  String desc = paramFilial.getString("descricao");
                  param = new ParametroSet();
                  param.setString("codigoFilial", cod.toString());
                  // O maior lote da filial não é consultado; usa-se -1
                  ObjetoComboFiliais o = new ObjetoComboFiliais(cod.toString(), desc, "-1"); 
                  comboFiliais.addItem(o);
                  if (tmp!=null){
                    if (o.getCodigo().equalsIgnoreCase(tmp.getCodigo())){
                      o.setMaiorLote(tmp.getMaiorLote());
                      comboFiliais.setSelectedIndex(comboFiliais.getItemCount() - 1);
                    }
                  }
                }
              }
            } else {
              // A reachable host whose service reports not ok clears the flag and shows a message.
              splash.apagar();
              servidorAtivo = false;
              Funcoes.mensagem(this, "O servidor remoto não está ativado, tente novamente mais tarde",
                  JOptionPane.INFORMATION_MESSAGE);
            }
            ws = null;
          } catch (Exception ex) {
            // Failures are logged and shown, and the finally block still hides the splash.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ConfiguradorProtocoloEvtevex (176)");
          }
        } finally {
          splash.apagar();
        }
      }
      splash.apagar();
    }
  }

  public int getNumeroLote() {
    if (servidorAtivo){
      return super.getNumeroLote();
    }
    // Without an active server the lot number is -1.
    return -1;
    
  }

  private void carregaApoiado() {
    // Returns at once when the code field is empty, so no request is sent for blank input.
    if (Funcoes.textoVazio(textCodigo)) {
      return;
    }
    int codigoApoiado = Integer.parseInt(textCodigo.getText());
    ObjetoComboFiliais filial = (ObjetoComboFiliais) comboFiliais.getSelectedItem();
    
    try {
      WSCliente ws = new WSCliente(this.textServidor.getText(), Integer.parseInt(this.textPortaServidor.getText()));
      ParametroSet param = new ParametroSet();
      // The request carries the selected branch code, the encrypted client code and the typed
      // supported-client code.
      param.setInt("codigoFilial", Integer.parseInt(filial.getCodigo()));
      param.setString("codigoCliente", StringUtil.encriptar(Long.parseLong(codigoCliente)));
      param.setInt("codigo", codigoApoiado);
      ParametroSet paramResposta = ws.executaAcao("getApoiado", param);
      Apoiado apoiado = null;
      
      if (paramResposta.getParametroSet("apoiado") != null) {
         ParametroSet paramApoiado = paramResposta.getParametroSet("apoiado");

        String tipoFilial = paramApoiado.getString("tipoFilial");
        apoiado = new Apoiado(Integer.parseInt(filial.getCodigo()), tipoFilial, codigoApoiado);
        apoiado.setDiasPrazo(paramApoiado.getInt("dias"));
        apoiado.setNome(paramApoiado.getString("nome"));
        apoiado.setUltimoLote(paramApoiado.getInt("ultimoLote"));
        apoiado.setValidado(paramApoiado.getBoolean("validado"));
        apoiado.setQtMaximaExames(paramApoiado.getInt("qtMaximaExames"));
        apoiado.setBloquearLaudo(paramApoiado.getBoolean("bloquearLaudo"));
        apoiado.setSolicitarCaixa(paramApoiado.getBoolean("solicitarCaixa"));
      }
      
      // Only a returned and validated record fills the lot with its last lot; anything else clears
      // the lot and shows "not found".
      if (apoiado != null && apoiado.isValidado()) {
        textLote.setText(String.valueOf(apoiado.getUltimoLote()));
      } else {
        textLote.setText("");
        Funcoes.mensagem(this, "Apoiado não encontrado", JOptionPane.INFORMATION_MESSAGE);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ConfiguradorProtocoloEvtevex");
    }
  }

}

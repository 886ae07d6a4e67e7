/*
 * Builds a dialog for the SoftLab protocol settings: lot number, login, password, API address, an
 * auto-send option and a label header edited in a separate thermal-print editor. The base class
 * supplies the central panel and the lot field textLote, and calls acaoOk to validate and getXML
 * or setXML to save and load. getXML writes each field under its public TAG_ constant inside a
 * root element named by Protocolo.SoftLab's description. setXML reads the same tags back into the
 * fields. The label header is held as raw XML in xmlCabecalhoEtiqueta between edits.
 */
package evtevex.laboratorio.util.parsers.softlab;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.AbstractConfiguradorProtocolo;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.pardini.ConfiguradorException;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.impressao.termica.EditorTermica;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class ConfiguradorProtocoloSoftLab
    extends AbstractConfiguradorProtocolo {

  private static final String TITULO = "Configurador SoftLab";
  private static final int LARGURA_JANELA = 430;
  private static final int ALTURA_JANELA = 270;
  /**
   * Element names used by both getXML and setXML, so changing one changes the stored format in
   * both directions.
   */
  public static final String TAG_LOTE = "lote";
  public static final String TAG_LOGIN = "login";
  public static final String TAG_SENHA = "senha";
  public static final String TAG_ENDERECO_API = "enderecoAPI";
  public static final String TAG_ENVIAR_LOTE_WEBSERVICE = "enviarLoteWebService";
  public static final String TAG_ENVIO_AUTOMATICO = "envioAutomatico";
  public static final String TAG_CONFIGURADOR_CABECALHO_ETIQUETA = "configuradorCabecalho";
  private TTextField textLogin = ComponenteFactory.novoTTextField(200, 3, this);
  private TTextField textSenha = ComponenteFactory.novoTTextField(200, 3, this);
  private TTextField textCaminhoAPI = ComponenteFactory.novoTTextField(200, 3, this);
  private JButton buttonConfigurarCabecalhoEtiqueta = ComponenteFactory.novoJButton("Configurar impressão de etiquetas", this);
  private JCheckBox checkEnviaLoteUsandoWebService = new JCheckBox("Enviar lote utilizando WebService");
  private JCheckBox checkEnvioAutomatico = new JCheckBox("Enviar automaticamente pela tela de requisição");
  /**
   * Label header XML from the thermal editor. It starts empty and is only replaced by non-empty
   * text, so it is never cleared once set.
   */
  private String xmlCabecalhoEtiqueta = "";

  /**
   * Construtor privado.
   *
   * @param pai aplicacao PAI
   * @param codigoLaboratorio codigoLaboratorio
   * @param filial filial
   */
  private ConfiguradorProtocoloSoftLab(Frame pai, String codigoLaboratorio, String filial) {
    // Field initializers run after super returns and before construirTela, so every component
    // exists when the screen is laid out.
    super(pai, TITULO, codigoLaboratorio, filial);
    construirTela();
  }

  /**
   * Construtor privado.
   *
   * @param pai aplicacao PAI
   * @param codigoLaboratorio codigoLaboratorio
   * @param filial filial
   */
  private ConfiguradorProtocoloSoftLab(Dialog pai, String codigoLaboratorio, String filial) {
    super(pai, TITULO, codigoLaboratorio, filial);
    construirTela();
  }

  /**
   * Cria instancia para esta janela de dialogo.
   *
   * @param pai aplicacao PAI
   * @param codigoLaboratorio codigoLaboratorio
   * @param filial filial
   * @return Instancia do configurador SoftLab, ou null se o pai nao for Frame nem Dialog
   */
  public static AbstractConfiguradorProtocolo novaInstancia(Object pai, String codigoLaboratorio, String filial) {
    // Any other parent type, including null, yields null, so callers must handle a missing dialog.
    if (pai instanceof Frame) {
      return new ConfiguradorProtocoloSoftLab((Frame) pai, codigoLaboratorio, filial);
    } else if (pai instanceof Dialog) {
      return new ConfiguradorProtocoloSoftLab((Dialog) pai, codigoLaboratorio, filial);
    }
    return null;
  }

  /**
   * Construir tela
   */
  private void construirTela() {
    getPanelCentral().setLayout(new GridBagLayout());
    getPanelCentral().setBorder(BorderFactory.createTitledBorder("Configuração de Protocolo"));

    // Every text field gets the same preferred and minimum size so the value column keeps its
    // width when the window is packed.
    Dimension dimensaoText = new Dimension(280, 20);

    GridBagConstraints cons = new GridBagConstraints();
    // Labels sit in column 0 with width 1 and inputs in column 1 spanning 2, giving a three-column
    // grid that the checkboxes and button span in full.
    cons.fill = GridBagConstraints.HORIZONTAL;
    cons.gridx = 0;
    cons.gridy = 0;
    cons.weightx = .5;
    cons.weighty = .5;
    cons.gridwidth = 1;
    cons.gridheight = 1;
    cons.insets = new Insets(1, 10, 1, 1);
    getPanelCentral().add(new JLabel("Lote:"), cons);

    cons.gridx = 1;
    cons.gridwidth = 2;
    textLote.setPreferredSize(dimensaoText);
    textLote.setMinimumSize(dimensaoText);
    cons.insets = new Insets(1, 1, 1, 10);
    getPanelCentral().add(textLote, cons);

    cons.gridx = 0;
    // The first three rows use gridy++ to reach 0, 1 and 2. The API row is set to 3 directly.
    cons.gridy++;
    cons.gridwidth = 1;
    cons.insets = new Insets(1, 10, 1, 1);
    getPanelCentral().add(new JLabel("Login"), cons);

    cons.gridx = 1;
    cons.gridwidth = 2;
    textLogin.setPreferredSize(dimensaoText);
    textLogin.setMinimumSize(dimensaoText);
    cons.insets = new Insets(1, 1, 1, 10);
    getPanelCentral().add(textLogin, cons);

    cons.gridx = 0;
    cons.gridy++;
    cons.gridwidth = 1;
    cons.insets = new Insets(1, 10, 1, 1);
    getPanelCentral().add(new JLabel("Senha"), cons);

    cons.gridx = 1;
    cons.gridwidth = 2;
    textSenha.setPreferredSize(dimensaoText);
    textSenha.setMinimumSize(dimensaoText);
    cons.insets = new Insets(1, 1, 1, 10);
    getPanelCentral().add(textSenha, cons);

    cons.gridx = 0;
    cons.gridy = 3;
    cons.gridwidth = 1;
    cons.insets = new Insets(1, 10, 1, 1);
    getPanelCentral().add(new JLabel("Caminho API:"), cons);

    cons.gridx = 1;
    cons.gridwidth = 2;
    textCaminhoAPI.setPreferredSize(dimensaoText);
    textCaminhoAPI.setMinimumSize(dimensaoText);
    cons.insets = new Insets(1, 1, 1, 10);
    getPanelCentral().add(textCaminhoAPI, cons);

    cons.insets = new Insets(1, 10, 1, 10);
    // Always checked and disabled, because getXML writes true for this option whatever the box
    // shows.
    checkEnviaLoteUsandoWebService.setSelected(true);
    checkEnviaLoteUsandoWebService.setEnabled(false);
    cons.gridx = 0;
    // GridBagLayout gives empty rows no height, so skipping rows 4–5 and 8–11 leaves the order
    // unchanged without adding space.
    cons.gridy = 6;
    cons.gridwidth = 3;
    getPanelCentral().add(checkEnviaLoteUsandoWebService, cons);

    cons.gridx = 0;
    cons.gridy = 7;
    cons.gridwidth = 3;
    getPanelCentral().add(checkEnvioAutomatico, cons);

    cons.gridx = 0;
    cons.gridy = 12;
    cons.weightx = .5;
    cons.gridwidth = 3;
    cons.insets = new Insets(1, 13, 1, 10);
    getPanelCentral().add(buttonConfigurarCabecalhoEtiqueta, cons);

    adicionarEventos();

    setResizable(false);
    pack();
    // setSize runs after pack and overrides the packed size with the fixed 430×270 window.
    setSize(new Dimension(LARGURA_JANELA, ALTURA_JANELA));
    ScreenUtil.centralizar(this);
    ScreenUtil.requisitarFoco(textLote);
  }

  /**
   * Adiciona eventos dos componentes da tela.
   */
  private void adicionarEventos() {
    buttonConfigurarCabecalhoEtiqueta.addActionListener(event -> {
      EditorTermica termica = EditorTermica.novaInstancia(Laboratorio.getInstancia(), "Configurando ", true, true);

      // Loads the stored header into the editor only when one exists, so a first edit opens an
      // empty document.
      if (!Funcoes.textoVazio(xmlCabecalhoEtiqueta)) {
        termica.setDocumento(xmlCabecalhoEtiqueta);
      }

      termica.setVisible(true);

      // The document is read after setVisible returns. An empty result keeps the previous header
      // instead of erasing it.
      if (!Funcoes.textoVazio(termica.getDocumento())) {
        xmlCabecalhoEtiqueta = termica.getDocumento();
      }

    });
  }

  @Override
  public boolean acaoOk() {
    // Checks run in order login, password, API path. The first empty field shows a warning, gets
    // focus and returns false, so only one problem is reported per click.
    if (Funcoes.textoVazio(textLogin)) {
      Funcoes.mensagem(
          this,
          "Informe o Login de acesso do Laboratório para realizar a integração.",
          Funcoes.MENSAGEM_AVISO
      );

      ScreenUtil.requisitarFoco(textLogin);
      return false;

    } else if (Funcoes.textoVazio(textSenha)) {
      Funcoes.mensagem(
          this,
          "Informe a Senha de acesso do Laboratório para realizar a integração.",
          Funcoes.MENSAGEM_AVISO
      );

      ScreenUtil.requisitarFoco(textSenha);
      return false;
      
    } else if (Funcoes.textoVazio(textCaminhoAPI)) {
      Funcoes.mensagem(this, "Informe o Link da Integração.", Funcoes.MENSAGEM_AVISO);
      ScreenUtil.requisitarFoco(textCaminhoAPI);
      return false;
    }

    return true;
  }

  @Override
  public String getXML() {
    XMLStringBuilder xml = new XMLStringBuilder();

    xml.abrir(Protocolo.SoftLab.getDescricao());
    // The lot is written as typed, while login, password and API address are trimmed, e.g. " user
    // " is stored as "user".
    xml.escrever(TAG_LOTE, textLote.getText());
    xml.escrever(TAG_LOGIN, textLogin.getText().trim());
    xml.escrever(TAG_SENHA, textSenha.getText().trim());
    xml.escrever(TAG_ENDERECO_API, textCaminhoAPI.getText().trim());
    xml.escrever(TAG_ENVIAR_LOTE_WEBSERVICE, Boolean.TRUE.toString().toLowerCase());

    // Stored as lowercase "true" or "false" to match the exact comparison in setXML.
    String envioAutomatico = checkEnvioAutomatico.isSelected()
        ? Boolean.TRUE.toString().toLowerCase()
        : Boolean.FALSE.toString().toLowerCase();
    xml.escrever(TAG_ENVIO_AUTOMATICO, envioAutomatico);
    // The header XML is written as the element's value, so the saved configuration nests the
    // editor's document.
    xml.escrever(TAG_CONFIGURADOR_CABECALHO_ETIQUETA, xmlCabecalhoEtiqueta);

    try {
      xml.fechar(Protocolo.SoftLab.getDescricao());
    } catch (XMLStringBuilderException e) {
      ;
    }

    // Returns whatever the builder holds after the close attempt.
    return xml.getXML();
  }

  @Override
  public void setXML(String xml, boolean verificarMaiorLote) {
    // Empty input leaves every field as it was.
    if (!Funcoes.textoVazio(xml)) {
      String caminhoAPI = StringUtil.getValor(xml, TAG_ENDERECO_API);
      textCaminhoAPI.setText(caminhoAPI);

      String login = StringUtil.getValor(xml, TAG_LOGIN);
      textLogin.setText(login);

      String senha = StringUtil.getValor(xml, TAG_SENHA);
      textSenha.setText(senha);

      String lote = StringUtil.getValor(xml, TAG_LOTE);
      textLote.setText(lote);

      // Only the exact lowercase text "true" checks the box. "TRUE", "1" or any other value
      // unchecks it.
      boolean envioAutomatico = StringUtil.getValor(xml, TAG_ENVIO_AUTOMATICO).equals(Boolean.TRUE.toString().toLowerCase());
      checkEnvioAutomatico.setSelected(envioAutomatico);

      String cabecalhoEtiqueta = StringUtil.getValor(xml, TAG_CONFIGURADOR_CABECALHO_ETIQUETA);
      // An empty stored header does not overwrite one already held, matching the rule used when
      // the editor closes.
      if (!Funcoes.textoVazio(cabecalhoEtiqueta)) {
        xmlCabecalhoEtiqueta = cabecalhoEtiqueta;
      }
    }
  }

  @Override
  public void setNumeroLote(int numeroLote) throws ConfiguradorException {
    // The lot field shows the number in decimal form, e.g. 42 becomes "42", and getXML later
    // writes that text unchanged.
    textLote.setText(String.valueOf(numeroLote));
  }
}

/*
 * Builds the dialog where a lab's Shift integration settings are edited, and converts them to and
 * from a configuration XML. novaInstancia picks the Frame or Dialog constructor, and both run
 * iniciar, which lays out the fields, forces the web-service checkbox on and wires the
 * label-header button. setXML fills the fields from a stored document, and getXML writes them back
 * under the same XmlShift tags. acaoOk is the check run before the values are accepted. The
 * label-header XML lives only in xmlCabecalhoEtiqueta and is changed by the thermal editor, setXML
 * or setXmlConfiguracao.
 */
package evtevex.laboratorio.util.parsers.shift;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.AbstractConfiguradorProtocolo;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.impressao.termica.EditorTermica;
import evtevex.util.logger.ErrorLogger;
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
import javax.swing.JTextField;

public class ConfiguradorProtocoloShift extends AbstractConfiguradorProtocolo {

  public static final String NOMELABORATORIO = "Laboratório Shift";

  public static final String TAG_ID_LABORATORIO = "idLaboratorio";
  public static final String TAG_SENHA = "senha";
  public static final String TAG_ENVIAR_UTILIZANDO_WEBSERVICE = "enviarLoteWebservice";
  public static final String TAG_ENDERECO_WEBSERVICE = "enderecoWebService";

  /**
   * Literal values written for each checkbox in getXML; setXML reads them back through
   * StringUtil.getBoolean.
   */
  private static final String TRUE = "true", FALSE = "false";

  private TTextField textCodigoLaboratorio = ComponenteFactory.novoTTextField(30, 3, this);
  protected TTextField textSenha = ComponenteFactory.novoTTextField(30, 3, this);
  protected JTextField textEndWebService = new TTextField(100, TTextField.TEXTO);
  protected JCheckBox checkEnviaLoteUsandoWebService = new JCheckBox("Enviar lote utilizando WebService");
  protected JCheckBox checkEnvioAutomatico = new JCheckBox("Enviar automaticamente pela tela de requisição");

  protected JCheckBox checkImportarResultadoPdf = new JCheckBox("Importar resultados no formato PDF");

  protected JButton buttonConfigurarCabecalhoEtiqueta = ComponenteFactory.novoJButton("Configurar impressão de etiquetas", this);

  /**
   * Thermal-label header document. It starts empty, so the editor opens blank and getXML writes an
   * empty CONFIGURADOR_CABECALHO element until a header is set.
   */
  private String xmlCabecalhoEtiqueta = "";

  private ConfiguradorProtocoloShift(Dialog pai, String titulo, String codigoLaboratorio, String filial) {
    super(pai, titulo, codigoLaboratorio, filial);
    iniciar();
  }

  private ConfiguradorProtocoloShift(Frame pai, String titulo, String codigoLaboratorio, String filial) {
    super(pai, titulo, codigoLaboratorio, filial);
    iniciar();
  }

  /**
   * Any parent that is not a Frame is cast to Dialog, so passing another type raises
   * ClassCastException.
   */
  public static AbstractConfiguradorProtocolo novaInstancia(Object pai,
                                                            String codigoLaboratorio, String filial) {
    return pai instanceof Frame ?
            new ConfiguradorProtocoloShift((Frame) pai, NOMELABORATORIO, codigoLaboratorio, filial) :
            new ConfiguradorProtocoloShift((Dialog) pai, NOMELABORATORIO, codigoLaboratorio, filial);
  }

  private void iniciar() {
    getPanelCentral().setLayout(new GridBagLayout());
    getPanelCentral().setBorder(BorderFactory.createTitledBorder("Configuração de Protocolo"));

    // One constraints object is reused for every component, and only the fields that differ are
    // changed between adds. Labels go in column 0 and inputs span columns 1 and 2; checkboxes and
    // the button span all three.
    GridBagConstraints cons = new GridBagConstraints();
    cons.fill = GridBagConstraints.HORIZONTAL;
    cons.insets = new Insets(1, 1, 1, 1);
    cons.gridx = 0;
    cons.gridy = 0;
    cons.weightx = 0.5;
    cons.weighty = 0.5;
    cons.gridwidth = 1;
    cons.gridheight = 1;

    Dimension dimensionLabels = new Dimension(77, 20);
    JLabel lblLote = ComponenteFactory.novoJLabel("Lote:", dimensionLabels);
    lblLote.setMinimumSize(dimensionLabels);
    getPanelCentral().add(lblLote, cons);

    cons.gridx = 1;
    cons.gridwidth = 2;
    textLote.setPreferredSize(new Dimension(200, 20));
    textLote.setMinimumSize(new Dimension(200, 20));
    getPanelCentral().add(textLote, cons);

    cons.gridx = 0;
    cons.gridy = 1;
    cons.gridwidth = 1;
    JLabel lblCodigo = ComponenteFactory.novoJLabel("ID Laboratório:", dimensionLabels);
    lblCodigo.setMinimumSize(dimensionLabels);
    getPanelCentral().add(lblCodigo, cons);

    cons.gridx = 1;
    cons.gridwidth = 2;
    textCodigoLaboratorio.setPreferredSize(new Dimension(200, 20));
    textCodigoLaboratorio.setMinimumSize(new Dimension(200, 20));
    getPanelCentral().add(textCodigoLaboratorio, cons);

    cons.gridx = 0;
    // gridy jumps 1, 3, 5 and later 8 to 11. GridBagLayout gives rows holding no component zero
    // height, so these gaps add no space.
    cons.gridy = 3;
    cons.gridwidth = 1;
    JLabel lblChave = ComponenteFactory.novoJLabel("Senha:", dimensionLabels);
    lblChave.setMinimumSize(dimensionLabels);
    getPanelCentral().add(lblChave, cons);

    cons.gridx = 1;
    cons.gridwidth = 2;
    textSenha.setPreferredSize(new Dimension(150, 20));
    textSenha.setMinimumSize(new Dimension(150, 20));
    getPanelCentral().add(textSenha, cons);

    cons.gridx = 0;
    cons.gridy = 5;
    cons.gridwidth = 1;
    JLabel lblService = ComponenteFactory.novoJLabel("Web Services:", dimensionLabels);
    getPanelCentral().add(lblService, cons);

    cons.gridx = 1;
    cons.gridwidth = 2;
    textEndWebService.setPreferredSize(new Dimension(200, 20));
    textEndWebService.setMinimumSize(new Dimension(200, 20));
    getPanelCentral().add(textEndWebService, cons);

    cons.gridx = 0;
    cons.gridy = 6;
    cons.gridwidth = 3;
    getPanelCentral().add(checkEnviaLoteUsandoWebService, cons);

    cons.gridx = 0;
    cons.gridy = 7;
    cons.gridwidth = 3;
    getPanelCentral().add(checkEnvioAutomatico, cons);

    cons.gridx = 0;
    cons.gridy = 8;
    cons.gridwidth = 3;
    getPanelCentral().add(checkImportarResultadoPdf, cons);

    cons.insets.left = 1;
    cons.insets.right = 1;
    cons.gridx = 0;
    cons.gridy = 11;
    cons.weightx = 0.5;
    cons.gridwidth = 3;
    getPanelCentral().add(buttonConfigurarCabecalhoEtiqueta, cons);

    // The box is forced on and disabled, so the user cannot clear it and acaoOk's required-field
    // checks run on every confirm.
    checkEnviaLoteUsandoWebService.setSelected(true);
    checkEnviaLoteUsandoWebService.setEnabled(false);

    repaint();
    revalidate();
    pack();
    // This fixed size replaces the size that pack just computed.
    setSize(new Dimension(340, 330));

    ScreenUtil.centralizar(this);
    ScreenUtil.requisitarFoco(textCodigoLaboratorio);

    adicionarEventos();
  }

  private void adicionarEventos() {
    // The editor opens preloaded with the current header, and its document is read once setVisible
    // returns. An empty result keeps the previous header, so the editor cannot blank it out.
    buttonConfigurarCabecalhoEtiqueta.addActionListener(action -> {
      EditorTermica termica = EditorTermica.novaInstancia(Laboratorio.getInstancia(), "Configurando ", true, true);
      if (!Funcoes.textoVazio(xmlCabecalhoEtiqueta)) {
        termica.setDocumento(xmlCabecalhoEtiqueta);
      }
      termica.setVisible(true);
      if (!Funcoes.textoVazio(termica.getDocumento())) {
        xmlCabecalhoEtiqueta = termica.getDocumento();
      }
    });
  }

  @Override
  public String getXML() {
    // Writes every field in a fixed order inside the SHIFT element. Checkboxes become "true" or
    // "false", and the header XML is written as the text of its own tag.
    XMLStringBuilder xml = new XMLStringBuilder();
    xml.abrir(XmlShift.SHIFT.getTag());
    xml.escrever(XmlShift.LOTE.getTag(), textLote.getText());
    xml.escrever(XmlShift.ID_LABORATORIO.getTag(), textCodigoLaboratorio.getText());
    xml.escrever(XmlShift.SENHA.getTag(), textSenha.getText());
    xml.escrever(XmlShift.ENDERECO_WEBSERVICE.getTag(), textEndWebService.getText());
    xml.escrever(XmlShift.ENVIAR_LOTE_WEBSERVICE.getTag(), checkEnviaLoteUsandoWebService.isSelected() ? TRUE : FALSE);
    xml.escrever(XmlShift.ENVIO_AUTOMATICO.getTag(), checkEnvioAutomatico.isSelected() ? TRUE : FALSE);
    xml.escrever(XmlShift.IMPORTAR_RESULTADO_PDF.getTag(), checkImportarResultadoPdf.isSelected() ? TRUE : FALSE);
    xml.escrever(XmlShift.CONFIGURADOR_CABECALHO.getTag(), xmlCabecalhoEtiqueta);
    // If closing the element fails, the error is shown and whatever the builder holds is still
    // returned.
    try {
      xml.fechar(XmlShift.SHIFT.getTag());
    } catch (XMLStringBuilderException e) {
      ErrorLogger.mostraMensagem(this, "Não foi possível criar o XML de configuração", e.getStackTrace());
    }
    return xml.getXML();
  }

  @Override
  public void setXML(String xml, boolean verificarMaiorLote) {
    // A null argument leaves every field unchanged. Otherwise the text is first narrowed to the
    // content of the SHIFT element, so every later lookup searches only inside it.
    if (xml != null) {
      xml = StringUtil.getValor(xml, XmlShift.SHIFT.getTag());
      textLote.setText(StringUtil.getValor(xml, XmlShift.LOTE.getTag()));
      textCodigoLaboratorio.setText(StringUtil.getValor(xml, XmlShift.ID_LABORATORIO.getTag()));
      textSenha.setText(StringUtil.getValor(xml, XmlShift.SENHA.getTag()));
      textEndWebService.setText(StringUtil.getValor(xml, XmlShift.ENDERECO_WEBSERVICE.getTag()));
      // Always re-selected, whatever ENVIAR_LOTE_WEBSERVICE holds in the stored document.
      checkEnviaLoteUsandoWebService.setSelected(true);
      // Checked only when the tag has a non-blank value and getBoolean reads it as true. A blank
      // value leaves the box unchecked without consulting getBoolean.
      checkEnvioAutomatico.setSelected(StringUtil.getValor(xml, XmlShift.ENVIO_AUTOMATICO.getTag())
              .trim().length() > 0 && StringUtil.getBoolean(xml, XmlShift.ENVIO_AUTOMATICO.getTag()));
      checkImportarResultadoPdf.setSelected(StringUtil.getValor(xml, XmlShift.IMPORTAR_RESULTADO_PDF.getTag())
              .trim().length() > 0 && StringUtil.getBoolean(xml, XmlShift.IMPORTAR_RESULTADO_PDF.getTag()));
      xmlCabecalhoEtiqueta = StringUtil.getValor(xml, XmlShift.CONFIGURADOR_CABECALHO.getTag());
    }
  }

  /**
   * Replaces the header XML without checking it; the next getXML writes it as given.
   */
  public void setXmlConfiguracao(String xml) {
    this.xmlCabecalhoEtiqueta = xml;
  }

  @Override
  public boolean acaoOk() {
    // Checks ID, password and address in that order and stops at the first empty one. It warns,
    // moves focus there and returns false, so the values are not accepted.
    if (checkEnviaLoteUsandoWebService.isSelected()) {
      if (Funcoes.textoVazio(textCodigoLaboratorio.getText())) {
        Funcoes.mensagem(this, "Informe o ID Laboratório para realizar a integração.", Funcoes.MENSAGEM_AVISO);
        ScreenUtil.requisitarFoco(textCodigoLaboratorio);
        return false;
      } else if (Funcoes.textoVazio(textSenha.getText())) {
        Funcoes.mensagem(this, "Informe a Senha do Laboratório.", Funcoes.MENSAGEM_AVISO);
        ScreenUtil.requisitarFoco(textSenha);
        return false;
      } else if (Funcoes.textoVazio(textEndWebService.getText())) {
        Funcoes.mensagem(this, "Informe o Link de Integração.", Funcoes.MENSAGEM_AVISO);
        ScreenUtil.requisitarFoco(textEndWebService);
        return false;
      }
    }
    return true;
  }
}

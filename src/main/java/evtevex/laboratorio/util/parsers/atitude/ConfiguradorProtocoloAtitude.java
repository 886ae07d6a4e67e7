/*
 * Protocol settings dialog for the Atitude lab: the user enters an authorizer key and a numeric
 * batch (lote), stored in an atitude XML element. setXML fills both fields and keeps the label
 * model from the stored XML. getXML rebuilds the element from the fields, writes etiquetaAtitude
 * as false and writes the label model back unchanged unless configuraEtq replaced it. acaoOk
 * accepts only a non-blank key and an all-digit batch.
 */
package evtevex.laboratorio.util.parsers.atitude;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.AbstractConfiguradorProtocolo;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.impressao.termica.EditorTermica;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ConfiguradorProtocoloAtitude extends AbstractConfiguradorProtocolo implements ActionListener {
  
  /**
   * iniciar replaces this instance with a new field, and that new field is the one added to the
   * panel and read by getXML and acaoOk.
   */
  protected JTextField textAutorizacao = new TTextField(32, TTextField.TEXTO);
  /**
   * Label model text, taken from setXML and possibly replaced by configuraEtq, then written back
   * by getXML.
   */
  private String modeloEtq = "";
  
  public ConfiguradorProtocoloAtitude(Frame pai, String titulo, String codigoLaboratorio, String filial) {
    super(pai, titulo, codigoLaboratorio, filial);
    iniciar();
  }
  
  public ConfiguradorProtocoloAtitude(Dialog pai, String titulo, String codigoLaboratorio, String filial) {
    super(pai, titulo, codigoLaboratorio, filial);
    iniciar();
  }
  
  /**
   * Returns null when the parent is neither a Frame nor a Dialog.
   */
  public static AbstractConfiguradorProtocolo novaInstancia(Object pai, String codigoLaboratorio, String filial) {
    if ((pai instanceof Frame)) {
      return 
        new ConfiguradorProtocoloAtitude((Frame)pai, "Laboratório Atitude", codigoLaboratorio, filial);
    }
    if ((pai instanceof Dialog)) {
      return 
        new ConfiguradorProtocoloAtitude((Dialog)pai, "Laboratório Atitude", codigoLaboratorio, filial);
    }
    return null;
  }
  
  @Override
  public String getXML() {
    // Field texts go into the tags as typed.
    StringBuilder xml = new StringBuilder();
    xml.append("<").append("atitude").append(">");
    xml.append("<lote>").append(textLote.getText()).append("</lote>");
    xml.append("<autorizacao>").append(textAutorizacao.getText()).append("</autorizacao>");
    xml.append("<etiquetaAtitude>").append("false").append("</etiquetaAtitude>");
    xml.append("<modeloEtiqueta>").append(modeloEtq).append("</modeloEtiqueta>");
    return xml.append("</").append("atitude").append(">").toString();
  }
  
  @Override
  public void setXML(String xml, boolean verificarMaiorLote) {
    if (xml != null) {
      // Unwraps the atitude element first, so lote, autorizacao and modeloEtiqueta are read only
      // from inside it.
      xml = StringUtil.getValor(xml, "atitude");
      textLote.setText(StringUtil.getValor(xml, "lote"));
      textAutorizacao.setText(StringUtil.getValor(xml, "autorizacao"));
      modeloEtq = StringUtil.getValor(xml, "modeloEtiqueta");
    }
    
  }
  
  /**
   * Two rows in a grid: the authorizer label and field, then the batch label and the superclass's
   * batch field.
   */
  private void iniciar() {
    getPanelCentral().setLayout(new GridBagLayout());
    getPanelCentral().setBorder(BorderFactory.createTitledBorder("Configuração de Protocolo"));
    GridBagConstraints cons = new GridBagConstraints();
    Dimension dlbl = new Dimension(20, 20);
    
    cons.fill = GridBagConstraints.HORIZONTAL;
    cons.insets = new Insets(1, 1, 1, 1);
    cons.gridx = 0;
    cons.gridy = 0;
    cons.weightx = 0.5D;
    cons.weighty = 0.5D;
    cons.gridwidth = 1;
    cons.gridheight = 1;
    
    JLabel lblChave = ComponenteFactory.novoJLabel("Autorizador:", dlbl);
    lblChave.setMinimumSize(dlbl);
    getPanelCentral().add(lblChave, cons);
    
    cons.gridx += 1;
    textAutorizacao = new TTextField(32, TTextField.TEXTO);
    textAutorizacao.setPreferredSize(new Dimension(210, 20));
    textAutorizacao.setMinimumSize(new Dimension(210, 20));
    getPanelCentral().add(textAutorizacao, cons);
    
    cons.gridx = 0;
    cons.gridy += 1;
    JLabel lblLote = ComponenteFactory.novoJLabel("Lote:", dlbl);
    lblLote.setMinimumSize(dlbl);
    getPanelCentral().add(lblLote, cons);
    
    cons.gridx += 1;
    textLote.setPreferredSize(new Dimension(150, 20));
    textLote.setMinimumSize(new Dimension(150, 20));
    getPanelCentral().add(textLote, cons);
    
    pack();
    setSize(new Dimension(380, 135));
    ScreenUtil.centralizar(this);
  }
  
  private void configuraEtq() {
    // Opens the thermal label editor with the listed data field names and the current model; the
    // model is replaced only when the editor is confirmed.
    EditorTermica termica = new EditorTermica(Laboratorio.getInstancia(), "Configurando ", true);
    termica.setCamposBanco(new String[] { "requisicao", "nomePaciente", "material", "examesRede", "codEtiquetaAtitude" });
    termica.setDocumento(modeloEtq);
    termica.setVisible(true);
    if (termica.ok()) {
      modeloEtq = termica.getDocumento();
    }
  }
  
  @Override
  public boolean acaoOk() {
    // A key made only of spaces is rejected as well as an empty one.
    if ((Funcoes.textoVazio(textAutorizacao.getText())) || (textAutorizacao.getText().trim().length() == 0)) {
      Funcoes.mensagem(this, "Não foi especificado uma chave válida", Funcoes.MENSAGEM_ERRO);
    } else {
      // The batch must be one or more digits, e.g. "0123" passes while "" or "12a" fail.
      if (textLote.getText().matches("\\d+")) {
        return true;
      }
      Funcoes.mensagem(this, "Não foi especificado um código de lote válido", Funcoes.MENSAGEM_ERRO);
    }
    return false;
  }
}

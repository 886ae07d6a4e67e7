/*
 * Builds a modal form for the Unimed Baixa Mogiana operator integration and converts its contents
 * to and from a small XML block. setXML fills the endpoint, user, password, CNPJ and checkbox from
 * a saved block, but only when that block's protocolo matches this operator. getXML writes them
 * back under the same tag constants, with protocolo first. acaoOk checks the entries when OK is
 * pressed and accepts either a complete form or a fully blank one. Leaving all four text fields
 * blank makes getXML write no integration block at all.
 */
package evtevex.integracaooperadoras.sistemas.unimed.baixamogiana;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ValidaDoc;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConfiguradorIntegracaoOperadoraBaixaMogiana extends AbstractDialogoOKCancelar {
  /**
   * These tag names are shared by setXML and getXML, so changing one changes both the read and the
   * write side.
   */
  public static final String TAG_INTEGRACAO_ENDPOINT = "endPoint";
  public static final String TAG_INTEGRACAO_USUARIO = "usuarioIntegracao";
  public static final String TAG_INTEGRACAO_SENHA = "senhaIntegracao";
  public static final String TAG_CODIGO_CNPJ = "cnpjLaboratorio";
  public static final String TAG_CODIGO_RESULTADOS_CAMPO_A_CAMPO = "resultadosCampoACampo";
  private static final String TITULO = "Configurando integração Unimed Baixa Mogiana";
  
  private JLabel labelEndPoint = new JLabel("EndPoint:");
  private JLabel labelUsuarioIntegracao = new JLabel("Usuário integração:");
  private JLabel labelSenhaIntegracao = new JLabel("Senha integração:");
  private JLabel labelCnpjLaboratorio = new JLabel("CNPJ Laboratório:");
  private TTextField txtEndPoint = new TTextField(310,TTextField.TEXTO);
  private TTextField txtUsuarioIntegracao = new TTextField(310,TTextField.TEXTO);
  private TTextField txtSenhaIntegracao = new TTextField(310);
  private TTextField txtCnpjLaboratorio = new TTextField(310);
  private JCheckBox checkResultadoCampoACampo = new JCheckBox("Incluir envio de resultado Campo-a-Campo");
  private JPanel panelCentral = new JPanel();

  /**
   * Any parent that is not a Dialog is cast to Frame, so callers must pass either a Dialog or a
   * Frame.
   */
  public static ConfiguradorIntegracaoOperadoraBaixaMogiana novaInstancia(Window pai) {
    if(pai instanceof Dialog)
      return new ConfiguradorIntegracaoOperadoraBaixaMogiana((Dialog)pai);
    else
      return new ConfiguradorIntegracaoOperadoraBaixaMogiana((Frame) pai);
  }
  /**
   * Construtor padrão com pai de Dialog
   * @param pai Dialogo pai
   */
  public ConfiguradorIntegracaoOperadoraBaixaMogiana(Dialog pai) {
    super(pai, TITULO);
    montaTela();
  }

  /**
   * Construtor padrão com pai de Frame
   * @param pai Frame pai
   */
  public ConfiguradorIntegracaoOperadoraBaixaMogiana(Frame pai) {
    super(pai,TITULO);
    montaTela();
  }

  /**
   * Monta a tela
   */
  private void montaTela() {
    setResizable(false);
    // The dialog has a fixed 500x180 size (it is not resizable), and it is centred only after that
    // size is set.
    setSize(new Dimension(500, 180));
    setLayout(new BorderLayout());
    setIconImage(ImagemUtils.carregaImagemEvtevex("icone64x64.png").getImage());
    panelCentral.setLayout(new GridBagLayout());
    ScreenUtil.centralizar(this);

    // Each label gets min, preferred, max and current size pinned to 150x20 so GridBagLayout
    // cannot shrink or stretch the label column; text fields get 320x20 without a maximum.
    Dimension dimensionLabels = new Dimension(150,20);
    Dimension dimensionTexts = new Dimension(320,20);
    labelEndPoint.setMinimumSize(dimensionLabels);
    labelEndPoint.setPreferredSize(dimensionLabels);
    labelEndPoint.setMaximumSize(dimensionLabels);
    labelEndPoint.setSize(dimensionLabels);
    labelUsuarioIntegracao.setSize(dimensionLabels);
    labelUsuarioIntegracao.setMinimumSize(dimensionLabels);
    labelUsuarioIntegracao.setPreferredSize(dimensionLabels);
    labelUsuarioIntegracao.setMaximumSize(dimensionLabels);
    labelSenhaIntegracao.setSize(dimensionLabels);
    labelSenhaIntegracao.setMinimumSize(dimensionLabels);
    labelSenhaIntegracao.setPreferredSize(dimensionLabels);
    labelSenhaIntegracao.setMaximumSize(dimensionLabels);
    labelCnpjLaboratorio.setSize(dimensionLabels);
    labelCnpjLaboratorio.setMinimumSize(dimensionLabels);
    labelCnpjLaboratorio.setPreferredSize(dimensionLabels);
    labelCnpjLaboratorio.setMaximumSize(dimensionLabels);
    txtEndPoint.setPreferredSize(dimensionTexts);
    txtEndPoint.setMinimumSize(dimensionTexts);
    txtEndPoint.setSize(dimensionTexts);
    txtUsuarioIntegracao.setPreferredSize(dimensionTexts);
    txtUsuarioIntegracao.setMinimumSize(dimensionTexts);
    txtUsuarioIntegracao.setSize(dimensionTexts);
    txtSenhaIntegracao.setPreferredSize(dimensionTexts);
    txtSenhaIntegracao.setMinimumSize(dimensionTexts);
    txtSenhaIntegracao.setSize(dimensionTexts);
    txtCnpjLaboratorio.setSize(dimensionTexts);
    txtCnpjLaboratorio.setMinimumSize(dimensionTexts);
    txtCnpjLaboratorio.setPreferredSize(dimensionTexts);
    // gridWidth (7) is used only for the user field; every other cell spans one column.
    Integer gridWidth = 7, gridWidthI = 1;
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    c.gridwidth = gridWidthI;
    c.gridheight = 1;
    c.insets = new Insets(0,1,1,0);
    c.gridx = 0;
    // Each row starts by resetting gridx to 0 for the label and then incrementing it to 1 for the
    // field, giving rows 0 to 3 for endpoint, user, password and CNPJ.
    c.gridy = 0;
    panelCentral.add(labelEndPoint,c);
    c.gridx++;
    panelCentral.add(txtEndPoint,c);
    c.gridx = 0;
    c.gridy++;
    c.gridwidth = gridWidthI;
    panelCentral.add(labelUsuarioIntegracao, c);
    c.gridx++;
    c.gridwidth = gridWidth;
    panelCentral.add(txtUsuarioIntegracao, c);
    c.gridx = 0;
    c.gridy++;
    c.gridwidth = gridWidthI;
    panelCentral.add(labelSenhaIntegracao, c);
    c.gridx++;
    c.gridwidth = gridWidthI;
    panelCentral.add(txtSenhaIntegracao, c);
    c.gridx = 0;
    c.gridy++;
    c.gridwidth = gridWidthI;
    panelCentral.add(labelCnpjLaboratorio, c);
    c.gridx++;
    c.gridwidth = gridWidthI;
    panelCentral.add(txtCnpjLaboratorio, c);
    
    // checkbox fica na coluna dos campos, abaixo do CNPJ
    c.gridy++;
    c.gridwidth = gridWidthI;
    panelCentral.add(checkResultadoCampoACampo, c);

    add(panelCentral, BorderLayout.CENTER);
    add(getPanelBotoesDireita(), BorderLayout.SOUTH);
  }

  /**
   * Compares the trimmed protocolo value with the trimmed enum description exactly and
   * case-sensitively, so any other protocol's block is rejected.
   */
  public static boolean isBaixaMogiana(String xml) {
    return StringUtil.getValor(xml, "protocolo").trim().equals(
      FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.UNIMEDBXMOGIANA.getDescricao().trim());
  }

  /**
   * Popula a tela com o XML de configuração
   * @param xml String
   */
  public void setXML(String xml) {
    // A null or blank input does nothing. Otherwise only the content of the integracaooperadora
    // element is used from here on.
    if(!Funcoes.textoVazio(xml)) {
      xml = StringUtil.getValor(xml,"integracaooperadora");
      if(!Funcoes.textoVazio(xml) && isBaixaMogiana(xml)) {
        // Each field is overwritten only when its tag has a non-empty value, so missing or empty
        // tags leave whatever the field already held.
        if(!Funcoes.textoVazio(StringUtil.getValor(xml,TAG_INTEGRACAO_ENDPOINT)))
          txtEndPoint.setText(StringUtil.getValor(xml,TAG_INTEGRACAO_ENDPOINT));
        if(!Funcoes.textoVazio(StringUtil.getValor(xml,TAG_INTEGRACAO_USUARIO)))
          txtUsuarioIntegracao.setText(StringUtil.getValor(xml,TAG_INTEGRACAO_USUARIO));
        if(!Funcoes.textoVazio(StringUtil.getValor(xml, TAG_INTEGRACAO_SENHA)))
          txtSenhaIntegracao.setText(StringUtil.getValor(xml, TAG_INTEGRACAO_SENHA));
        if(!Funcoes.textoVazio(StringUtil.getValor(xml, TAG_CODIGO_CNPJ)))
          txtCnpjLaboratorio.setText(StringUtil.getValor(xml, TAG_CODIGO_CNPJ));
        // Only the exact text "true" ticks the box. Any other non-empty value such as "TRUE" or
        // "1" unticks it, while an empty value leaves it unchanged.
        if(!Funcoes.textoVazio(StringUtil.getValor(xml, TAG_CODIGO_RESULTADOS_CAMPO_A_CAMPO)))
          checkResultadoCampoACampo.setSelected(
            StringUtil.getValor(xml, TAG_CODIGO_RESULTADOS_CAMPO_A_CAMPO).equals("true")
          );
      }
    }
  }
  /**
   * Cria um XML a partir dos dados da tela
   * @return String com o XML, ou null se não foi possível gerá-lo
   */
  public String getXML() {
    XMLStringBuilder xml = new XMLStringBuilder();
    // The checkbox is not part of this blank test, so with all four text fields empty nothing is
    // written, even if the box is ticked.
    if(!todosCamposVaziosLimpaConfiguracao()) {
      try {
        // abre o nó principal e no fim fecha ele
        xml.abrir("integracaooperadora");
        // protocolo is written before the other tags so that isBaixaMogiana can recognise this
        // block when setXML reads it back. Each text value is trimmed on the way out.
        xml.escrever("protocolo",
          FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.UNIMEDBXMOGIANA.getDescricao());
        xml.escrever(TAG_INTEGRACAO_ENDPOINT, txtEndPoint.getText().trim());
        xml.escrever(TAG_INTEGRACAO_USUARIO, txtUsuarioIntegracao.getText().trim());
        xml.escrever(TAG_INTEGRACAO_SENHA, txtSenhaIntegracao.getText().trim());
        xml.escrever(TAG_CODIGO_CNPJ, txtCnpjLaboratorio.getText().trim());
        xml.escrever(TAG_CODIGO_RESULTADOS_CAMPO_A_CAMPO, 
          checkResultadoCampoACampo.isSelected() ? "true" : "false");
        // fecha o nó principal
        xml.fechar("integracaooperadora");
      }
      catch(XMLStringBuilderException e) {
        // mostra um erro de geração do XML
        ErrorLogger.mostraMensagem(this, "Não foi possível criar o XML de configuração",
          e.getStackTrace());
        // Returns null on a builder failure, unlike the blank-form case, which falls through to an
        // empty builder's result.
        return null;
      }
    }
    // Reached both after a full write and when every field is blank. In the blank case nothing was
    // written to the builder.
    return xml.getXML();
  }

  @Override
  protected boolean acaoOk() {
    // The CNPJ check runs first. The all-blank acceptance below is therefore reached only if
    // ValidaDoc.checkDoc accepts empty CNPJ text.
    if (!ValidaDoc.checkDoc(txtCnpjLaboratorio.getText(), 7)) {
      Funcoes.mensagem(this, "Inserir CNPJ válido, somente numeros", Funcoes.MENSAGEM_AVISO);
      ScreenUtil.requisitarFoco(txtCnpjLaboratorio);
      return false;
    }

    // If any one of the four fields is empty, the form is either entirely blank, which is accepted
    // as clearing the configuration, or partly filled, which is rejected with a warning.
    if((Funcoes.textoVazio(txtEndPoint) || Funcoes.textoVazio(txtUsuarioIntegracao)) ||
       (Funcoes.textoVazio(txtSenhaIntegracao) || Funcoes.textoVazio(txtCnpjLaboratorio))) {
      if(todosCamposVaziosLimpaConfiguracao()) {
        return true;
      } else {
        Funcoes.mensagem(this, "Todos os campos são de preenchimento obrigatório!", Funcoes.MENSAGEM_AVISO);
        // Focus goes to the first empty field in screen order.
        ScreenUtil.requisitarFoco(getCampoVazaio());
        return false;
      }
    }
    return true;
  }

  /**
   * Returns true only when all four text fields are empty. Both acaoOk and getXML rely on this to
   * treat a blank form as no configuration.
   */
  private boolean todosCamposVaziosLimpaConfiguracao() {
    return ((Funcoes.textoVazio(txtEndPoint) && Funcoes.textoVazio(txtUsuarioIntegracao)) &&
            (Funcoes.textoVazio(txtSenhaIntegracao) && Funcoes.textoVazio(txtCnpjLaboratorio)));
  }

  /**
   * Checks endpoint, user, password and CNPJ in that order and returns the first empty one. It
   * returns null when none is empty, which cannot happen on the path in acaoOk that calls it.
   */
  protected TTextField getCampoVazaio() {
    if(Funcoes.textoVazio(txtEndPoint))
      return txtEndPoint;
    if(Funcoes.textoVazio(txtUsuarioIntegracao))
      return txtUsuarioIntegracao;
    if(Funcoes.textoVazio(txtSenhaIntegracao))
      return txtSenhaIntegracao;
    if(Funcoes.textoVazio(txtCnpjLaboratorio))
      return txtCnpjLaboratorio;
    return null;
  }

}

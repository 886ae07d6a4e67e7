/*
 * A modal dialog for editing a list of named text styles, each holding a font chosen by family,
 * bold and italic boxes and a size, with a label showing a sample in the chosen font. Adding a
 * style puts the same AtributosEstilo object into both the lookup list and the displayed list
 * model. Selecting a style loads its font into the controls, and changing a control writes a new
 * Font back into the selected style. A caller fills the dialog with setEstilos, shows it, then
 * reads isOK and getEstilos once OK or Cancel has disposed it.
 */
package evtevex.laboratorio.configurador;

import evtevex.laboratorio.DisposeListener;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Tela de configuração de estilos de usuário
 */
public class DialogoConfiguradorEstilos extends JDialog implements ActionListener,DisposeListener,ListSelectionListener{

  /**
   * Each button is built with this dialog passed to the factory, and actionPerformed tells them
   * apart by object identity.
   */
  private JButton
    buttonOK = ComponenteFactory.novoJButton("OK",'O',this),
    buttonCancelar = ComponenteFactory.novoJButton("Cancelar",'C',this),
    buttonAdicionar = ComponenteFactory.novoJButton("Adicionar",'A',this);
  private TTextField textNomeEstilo = new TTextField();
  private JLabel labelNomeEstilo = ComponenteFactory.novoJLabel("Estilo:",'l',null,null,textNomeEstilo);
  /**
   * The model is what listEstilos shows and what getEstilos reads back; estilos holds the same
   * objects in the same order so achaEstilo can search by name.
   */
  private DefaultListModel modelo = new DefaultListModel();
  private JList listEstilos = new JList(modelo);
  private JScrollPane scrollEstilos = new JScrollPane(listEstilos);
  private JLabel labelExemplo = new JLabel("Exemplo de estilo");
  /**
   * The font family list is filled once, when the dialog is built.
   */
  private JList listFontes = new JList(getFontes());
  private JCheckBox checkNegrito = new JCheckBox("Negrito"),checkItalico = new JCheckBox("Itálico");
  private JComboBox comboTamanhoFonte = new JComboBox();

  /**
   * atualizandoEstilo is true only while estiloSelecionado pushes a style's font into the
   * controls, so the listeners those updates fire do not write the font back.
   */
  private boolean ok = false,atualizandoEstilo = false;
  private ArrayList<AtributosEstilo> estilos = new ArrayList<AtributosEstilo>();



  /**
   * Returns null when the owner is neither a Frame nor a Dialog, for example a null owner.
   */
  public static DialogoConfiguradorEstilos novaInstancia(Object pai){
    if(pai instanceof Frame) return new DialogoConfiguradorEstilos((Frame)pai);
    else if(pai instanceof Dialog) return new DialogoConfiguradorEstilos((Dialog)pai);
    else return null;
  }



  public DialogoConfiguradorEstilos(Frame owner){
    super(owner,"Configurar de estilos");
    montaTela();
  }



  public DialogoConfiguradorEstilos(Dialog owner){
    super(owner,"Configurador de estilos");
    montaTela();
  }



  /**
   * Grid rows: 0 holds the name label, the name field (the only stretching column) and Add; 1
   * holds the style list with the font panel to its east; 2 holds the sample; 3 holds OK and
   * Cancel.
   */
  private void montaTela(){
    setLayout(new GridBagLayout());
    setSize(new Dimension(500,350));
    setLocationRelativeTo(getOwner());
    setModal(true);
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0; c.gridy = 0; c.fill = GridBagConstraints.NONE;
    add(labelNomeEstilo,c);
    c.gridx = 2; add(buttonAdicionar,c);
    c.gridx = 1; c.weightx = 1.f; c.fill = GridBagConstraints.HORIZONTAL;
    textNomeEstilo.setPreferredSize(new Dimension(100,20));
    textNomeEstilo.setMinimumSize(new Dimension(100,20));
    add(textNomeEstilo,c);
    JPanel panelCentro = new JPanel(new BorderLayout());
    JPanel panelEstilos = ComponenteFactory.novoJPanel(new BorderLayout(),new TitledBorder("Estilos"));
    panelEstilos.add(scrollEstilos,BorderLayout.CENTER);
    c.gridx = 0; c.gridy = 1; c.gridwidth = 3; c.weighty = 1.f; c.fill = GridBagConstraints.BOTH;
    add(panelCentro,c);
    panelCentro.add(panelEstilos,BorderLayout.CENTER);
    JPanel panelFonte = ComponenteFactory.novoJPanel(new GridBagLayout(),new TitledBorder("Fonte"));
    panelFonte.setPreferredSize(new Dimension(210,20));
    panelCentro.add(panelFonte,BorderLayout.EAST);
    JPanel panelExemplo = ComponenteFactory.novoJPanel(new FlowLayout(),new TitledBorder("Exemplo"));
    panelExemplo.setPreferredSize(new Dimension(100,50));
    panelExemplo.add(labelExemplo);
    // Constraints carry over from the previous row, so weighty is reset here to keep the sample
    // row from taking extra height.
    c.weightx = 1.f; c.weighty = 0.f; c.gridwidth = 3; c.gridy = 2; c.fill = GridBagConstraints.HORIZONTAL;
    add(panelExemplo,c);
    JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    panelBotoes.add(buttonOK);
    panelBotoes.add(buttonCancelar);
    c.gridy = 3; add(panelBotoes,c);
    listEstilos.addListSelectionListener(this);
    listFontes.addListSelectionListener(this);
    GridBagConstraints gc = new GridBagConstraints();
    gc.gridx = 0; gc.gridy = 0; gc.fill = GridBagConstraints.BOTH; gc.weightx = 1.f; gc.weighty = 1.f; gc.gridwidth = 2;
    panelFonte.add(new JScrollPane(listFontes),gc);
    gc.fill = GridBagConstraints.HORIZONTAL; gc.gridy = 1; gc.gridwidth = 1; gc.weighty = 0.f;
    panelFonte.add(checkNegrito,gc);
    gc.gridx = 1;
    panelFonte.add(checkItalico,gc);
    gc.gridx = 0; gc.gridy = 2; gc.gridwidth = 2;
    panelFonte.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT,new Component[]{new JLabel("Tamanho:"),comboTamanhoFonte}),gc);
    comboTamanhoFonte.removeAllItems();
    // Sizes 3 to 100 are stored as strings, so estiloSelecionado selects them with String.valueOf
    // of the font size; a size outside that range finds no item.
    for(int i = 3; i <= 100; i ++) comboTamanhoFonte.addItem(String.valueOf(i));
    comboTamanhoFonte.setSelectedItem("10");
    // Listeners are attached after the default size "10" is chosen, because JComboBox fires an
    // action event on selection and fonteSelecionada would otherwise run during construction.
    checkNegrito.addActionListener(this);
    checkItalico.addActionListener(this);
    comboTamanhoFonte.addActionListener(this);
  }



  public void actionPerformed(ActionEvent e){
    if(e.getSource() == buttonCancelar || e.getSource() == buttonOK) {
      // OK and Cancel both close the dialog; only OK leaves ok true for isOK and getOK.
      ok = (e.getSource() == buttonOK ? true : false);
      dispose();
    }else if(e.getSource() == buttonAdicionar) adicionarEstilo();
    else if(e.getSource() == checkNegrito || e.getSource() == checkItalico ||
      e.getSource() == comboTamanhoFonte) fonteSelecionada();
  }


  /**
   * True only after the dialog was closed with OK.
   */
  public boolean getOK(){
    return ok;
  }



  /**
   * A blank name is ignored. A name already present, compared without case (e.g. "titulo" against
   * "Titulo"), just selects that style. A new style is appended and selected, which fires
   * valueChanged; its font is still null, so estiloSelecionado applies the current control
   * settings to it when a font family is selected.
   */
  private void adicionarEstilo(){
    if(textNomeEstilo.getText().trim().length() == 0) return;
    int posicao = achaEstilo(textNomeEstilo.getText());
    if(posicao < 0){
      AtributosEstilo estilo = new AtributosEstilo(textNomeEstilo.getText());
      estilos.add(estilo);
      modelo.addElement(estilo);
      listEstilos.setSelectedIndex(modelo.getSize() - 1);
    }else listEstilos.setSelectedIndex(posicao);
    textNomeEstilo.clear();
    ScreenUtil.requisitarFoco(textNomeEstilo);
  }



  /**
   * Linear search; the index is valid for modelo too, because both lists are filled together in
   * adicionarEstilo and setEstilos.
   */
  private int achaEstilo(String nome){
    for(int i = 0; i < estilos.size(); i ++)
      if(estilos.get(i).getNome().equalsIgnoreCase(nome)) return i;
    return -1;
  }



  public boolean isOK(){
    return ok;
  }



  private String[] getFontes(){
    return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
  }



  /**
   * Tratamento das mudanças de seleção nas listas de fontes e de estilos
   */
  public void valueChanged(ListSelectionEvent e){
    if(e.getSource() == listFontes) fonteSelecionada();
    else if(e.getSource() == listEstilos) estiloSelecionado();
  }



  /**
   * Skipped while the controls are being loaded from a style. Both boxes checked gives Font.BOLD |
   * Font.ITALIC. A new Font is built only when both a style and a font family are selected;
   * otherwise nothing changes.
   */
  private void fonteSelecionada(){
    if(atualizandoEstilo) return;
    int estiloFonte = Font.PLAIN;
    if(checkNegrito.isSelected() && checkItalico.isSelected()) estiloFonte = Font.BOLD | Font.ITALIC;
    else if(checkNegrito.isSelected()) estiloFonte = Font.BOLD;
    else if(checkItalico.isSelected()) estiloFonte = Font.ITALIC;
    if(listEstilos.getSelectedValue() != null && listFontes.getSelectedValue() != null){
      ((AtributosEstilo)listEstilos.getSelectedValue()).
        setFonte(new Font(listFontes.getSelectedValue().toString(),estiloFonte,Integer.parseInt(comboTamanhoFonte.getSelectedItem().toString())));
      aplicarFonteExemplo(((AtributosEstilo)listEstilos.getSelectedValue()).getFonte());
    }
  }



  /**
   * A style that already has a font drives the controls; a style without one takes its font from
   * the current controls instead.
   */
  private void estiloSelecionado(){
    if(((AtributosEstilo)listEstilos.getSelectedValue()).getFonte() != null){
      Font fonte = ((AtributosEstilo)listEstilos.getSelectedValue()).getFonte();
      aplicarFonteExemplo(fonte);
      atualizandoEstilo = true;
      // The font was created from a family name taken from listFontes, so getName matches an entry
      // there; passing true scrolls that entry into view.
      listFontes.setSelectedValue(fonte.getName(),true);
      comboTamanhoFonte.setSelectedItem(String.valueOf(fonte.getSize()));
      // Each box is checked when the style value equals its own flag or the combined BOLD | ITALIC
      // value.
      checkNegrito.setSelected(fonte.getStyle() == Font.BOLD || fonte.getStyle() == (Font.BOLD | Font.ITALIC));
      checkItalico.setSelected(fonte.getStyle() == Font.ITALIC || fonte.getStyle() == (Font.BOLD | Font.ITALIC));
      atualizandoEstilo = false;
    }else fonteSelecionada();
  }


  private void aplicarFonteExemplo(Font fonte){
    labelExemplo.setFont(fonte);
  }


  /**
   * The list model and the lookup list are refilled. A null list just leaves the dialog empty.
   */
  public void setEstilos(ArrayList<AtributosEstilo> estilos){
    modelo.clear();
    this.estilos.clear();
    if(estilos == null) return;
    // The caller's objects themselves are added, so font changes made in the dialog reach those
    // same AtributosEstilo instances.
    for(AtributosEstilo estilo : estilos){ modelo.addElement(estilo); this.estilos.add(estilo); }
  }


  /**
   * Returns a new list in display order, keeping only model entries that are AtributosEstilo.
   */
  public ArrayList<AtributosEstilo> getEstilos(){
    ArrayList<AtributosEstilo> estilos = new ArrayList<AtributosEstilo>();
    for(int i = 0; i < modelo.getSize(); i ++)
      if(modelo.get(i) instanceof AtributosEstilo) estilos.add((AtributosEstilo)modelo.get(i));
    return estilos;
  }
}

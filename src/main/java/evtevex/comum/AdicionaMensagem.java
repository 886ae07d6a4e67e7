/*
 * Modal dialog that collects a title, a message body and, optionally, destination codes picked
 * through a filter dialog. Salvar and Cancelar both hide the dialog and record in ok which one
 * closed it. The caller then reads isOK, getTitulo, getMensagem and getFiltros. Chosen
 * destinations are kept as one semicolon-joined string, which is handed back to the filter dialog
 * as the prior selection and split again by getFiltros.
 */
package evtevex.comum;

import evtevex.util.DialogoFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
* Diálogo que adiciona uma mensagem.
*/

public class AdicionaMensagem extends JDialog implements ActionListener {

  private JPanel panelCentro     = new JPanel(new GridBagLayout());
  private JPanel panelBotoes     = new JPanel(new BorderLayout());
  private JPanel panelBotoesA    = new JPanel(new FlowLayout(FlowLayout.LEFT));
  private JPanel panelBotoesB    = new JPanel(new FlowLayout(FlowLayout.RIGHT));
  private JButton buttonCopiar   = ComponenteFactory.novoJButton("Copiar para...", 'o', this, null, null);
  private JButton buttonSalvar   = ComponenteFactory.novoJButton("Salvar", 'S', this, null, null);
  private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);
  private JLabel labelTitulo = new JLabel("Título:");
  private TTextField txtTitulo = new TTextField(100);
  private JTextArea txtMensagem  = new JTextArea(new TTextAreaDocument(1000));

  /**
   * Changed only when Salvar or Cancelar is pressed; closing the window another way leaves the
   * last value.
   */
  private boolean ok = false;
  /**
   * Destination codes joined with ';', for example "3;7"; an empty string means none chosen.
   */
  private String filtroDestinos = "";


  public AdicionaMensagem(Frame owner) {
    super(owner);
    montaTela();
  }
  public AdicionaMensagem(Dialog owner) {
    super(owner);
    montaTela();
  }

  private void montaTela() {
    this.setTitle("Adicionando mensagem");
    this.setLayout(new BorderLayout());
    this.setSize(new Dimension(400, 450));
    this.setModal(true);
    // Runs after setSize so that centering uses the final 400x450 size.
    this.setLocationRelativeTo(this.getOwner());
    this.add(panelBotoes, BorderLayout.SOUTH);
    this.add(panelCentro, BorderLayout.CENTER);
    panelCentro.setBorder(ScreenUtil.criarBordaVazia());
    panelBotoes.add(panelBotoesA,BorderLayout.WEST);
    panelBotoes.add(panelBotoesB,BorderLayout.EAST);
    panelBotoesA.add(buttonCopiar);
    panelBotoesB.add(buttonSalvar);
    panelBotoesB.add(buttonCancelar);
    GridBagConstraints cons = new GridBagConstraints();
    cons.gridx = 0;
    cons.gridy = 0;
    cons.anchor = GridBagConstraints.WEST;
    panelCentro.add(labelTitulo, cons);
    cons.gridy++;
    cons.fill = GridBagConstraints.HORIZONTAL;
    cons.weightx = 1;
    // Because the fill is horizontal and weightx is 1, the width stretches with the panel and only
    // the 20-pixel height takes effect.
    txtTitulo.setPreferredSize(new Dimension(20, 20));
    panelCentro.add(txtTitulo, cons);
    cons.gridy++;
    // The constraints object is reused, so weightx carries over; weighty is set only here so the
    // message area takes all extra vertical space.
    cons.weighty = 1;
    cons.fill = GridBagConstraints.BOTH;
    panelCentro.add(new JScrollPane(txtMensagem), cons);
    Funcoes.montaEnter(panelCentro);
    Funcoes.montaEnter(panelBotoes);
    ScreenUtil.montaSaidaTextArea(txtMensagem);
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == buttonCopiar) {
      copiarPara();
    }
    else {
      // Any source other than Copiar closes the dialog; ok becomes true only for Salvar. Hiding
      // the dialog returns control to the caller's modal setVisible(true).
      ok = e.getSource() == buttonSalvar;
      setVisible(false);
    }
  }

  public boolean isOK() {
    return ok;
  }

  public String getMensagem() {
    return txtMensagem.getText();
  }

  public String getTitulo() {
    return txtTitulo.getText();
  }

  /**
   * Seleciona os destinos para os quais a mensagem será copiada
   */
  private void copiarPara() {
    DialogoFiltro item = new DialogoFiltro(this, "Convênios com os destinos", true);
    Map<Integer,String[]> map = new HashMap<Integer,String[]>();
    if (!Funcoes.textoVazio(filtroDestinos)) {
      // The current selection is passed under key 0, the same index later read back through
      // getSelecionados(0).
      map.put(new Integer(0), filtroDestinos.split(";"));
    }
    // Lists destinations with columns des_codigo and des_descricao, limited to rows whose
    // fil_codigo equals Variaveis.filialPadrao.
    item.setDados(map, "destino", new String[]{"des_codigo", "des_descricao"}, new String[] {"Código", "Descrição"}, new int[] {70, 0}, "fil_codigo = " + Variaveis.filialPadrao);
    item.setVisible(true);
    StringBuilder bui = new StringBuilder();
    // If the filter dialog is not confirmed, bui stays empty and any earlier choice is discarded.
    // A confirmed pick of {"3","7"} becomes "3;7".
    if (item.ok()) {
      String[] sel = item.getSelecionados(0);
      if (sel != null && sel.length > 0) {
        for (int i = 0; i < sel.length; i++) {
          bui.append(sel[i]);
          if (i < sel.length-1)
            bui.append(";");
        }
      }
    }
    filtroDestinos = bui.toString();
  }

  public String[] getFiltros() {
    if (Funcoes.textoVazio(filtroDestinos)) {
      // Returns null rather than an empty array when nothing is selected, so callers must check
      // for null.
      return null;
    }
    return filtroDestinos.split(";");
  }
}

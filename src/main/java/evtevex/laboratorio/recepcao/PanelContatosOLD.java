/*
 * Shows one contact's name, phone, mobile, e-mail and role as an HTML table inside a label, and
 * offers a popup menu to register that contact as a new entity. setDados stores the five values in
 * fields and redraws the label, while limpar draws the same table with captions only. The button
 * opens the popup, and each menu item copies the stored fields into an EntidadeBean with its own
 * type code and opens a registration dialog filled with that bean. The bean carries whatever
 * setDados last stored, which is null before any call.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.Entidade;
import evtevex.model.bean.cadastro.EntidadeBean;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

class PanelContatosOLD extends JPanel implements ActionListener {

  JLabel label = new JLabel();
  JButton button = new JButton("Cadastrar");
  private JPopupMenu menuAdicionarContato = new JPopupMenu();
  /**
   * Both items are built with this panel as their listener, so their clicks arrive in
   * actionPerformed next to the button's own click.
   */
  private JMenuItem menuAdicionarContatoFiscal = ComponenteFactory.novoJMenuItem(menuAdicionarContato, "Fiscal", this);
  private JMenuItem menuAdicionarContatoResponsavel = ComponenteFactory.novoJMenuItem(menuAdicionarContato, "Responsável", this);

  /**
   * Last values given to setDados; they are read only when a menu item builds the bean, not when
   * the label is drawn.
   */
  String nome, fone, email, celular, cargo;

  public PanelContatosOLD() {
    // The label sits in column 0 and an empty panel in column 1, both with weight 1, so the two
    // split any extra width evenly.
    super(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.NORTHWEST;
    add(label, c);
    c.gridx = 1;
    add(new JPanel(), c);
    // Called here so the label shows the empty captions from the start instead of no text.
    limpar();

    // Keeps the label's font family and style and only drops the size to 10.
    label.setFont(new Font(label.getFont().getName(), label.getFont().getStyle(), 10));
    button.addActionListener(this);
  }

  public void setDados(String nome, String fone, String email, String celular, String cargo) {
    this.nome = nome;
    this.fone = fone;
    this.email = email;
    this.celular = celular;
    this.cargo = cargo;
    // The first cell of each row is fixed at 350 wide so "Nome" and "e-mail" line up, and "Cargo"
    // spans two cells to sit under both Fone and Celular.
    StringBuilder buf = new StringBuilder("<html>");
    buf.append("<table cellpadding=0 cellspacing=0>");
    buf.append("<tr><td width='350'>Nome: ").append(nome)
       .append("</td><td>Fone: ").append(fone)
       .append("</td><td>Celular: ").append(celular).append("</td></tr>");
    buf.append("<tr><td width='350'>e-mail: ").append(email)
       .append("</td><td colspan=2>Cargo: ").append(cargo).append("</td></tr>");
    buf.append("</table>");
    buf.append("</html>");
    label.setText(buf.toString());
  }

  public void limpar() {
    StringBuilder buf = new StringBuilder("<html>");
    buf.append("<table cellpadding=0 cellspacing=0>");
    // Same table as setDados with no values after the captions, so the layout does not shift when
    // data arrives.
    buf.append("<tr><td width=350>Nome:")
       .append("</td><td>Fone:")
       .append("</td><td>Celular:").append("</td></tr>");
    buf.append("<tr><td width=350>e-mail:")
       .append("</td><td colspan=2>Cargo:").append("</td></tr>");
    buf.append("</table>");
    buf.append("</html>");
    label.setText(buf.toString());
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == button) {
      // Offsets (0, button height) open the popup directly below the button's left edge.
      menuAdicionarContato.show(button, 0, button.getHeight());
    } else if (e.getSource() == menuAdicionarContatoFiscal ) {
      // Fiscal
        EntidadeBean b = new EntidadeBean();
        b.setCargo(cargo);
        // The contact name fills both the fantasia and razão social fields of the new entity.
        b.setFantasia(nome);
        b.setRazaoSocial(nome);
        b.setFone(fone);
        b.setCelular(celular);
        b.setEmail(email);
        // The type code is the only bean field that differs between the two menu branches; this
        // one uses "I" and the other uses "P".
        b.setTipo("I");
        Entidade ent = new Entidade(Entidade.FISCAL);
        FrmCadPadrao cadPadrao = ent;
        if (cadPadrao != null) {
          try {
            DialogoCadastroServiceTemp dc = new DialogoCadastroServiceTemp(Laboratorio.getInstancia(), "Cadastro", cadPadrao);
            // The bean is handed to the form after the dialog wraps it and before it is shown, so
            // the form opens already holding the contact data.
            ent.setBean(2, b);
            dc.setVisible(true);
          } catch (Exception ex) {
            // A failure while building or showing the dialog is reported over the panel's
            // top-level window instead of being thrown to Swing.
            ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), ex.getMessage(), ex.getStackTrace(), "Paciente (4565)");
          }
        }
    } else if (e.getSource() == menuAdicionarContatoResponsavel) {
      // Responsável
      EntidadeBean b = new EntidadeBean();
      b.setCargo(cargo);
      b.setFantasia(nome);
      b.setRazaoSocial(nome);
      b.setFone(fone);
      b.setCelular(celular);
      b.setEmail(email);
      b.setTipo("P");
      // Same steps as the Fiscal branch, using the RESPONSAVEL entity form and type "P".
      Entidade ent = new Entidade(Entidade.RESPONSAVEL);
      FrmCadPadrao cadPadrao = ent;
      if (cadPadrao != null) {
        try {
          DialogoCadastroServiceTemp dc = new DialogoCadastroServiceTemp(Laboratorio.getInstancia(), "Cadastro", cadPadrao);
          ent.setBean(2, b);
          dc.setVisible(true);
        } catch (Exception ex) {
          ErrorLogger.mostraMensagem(this.getTopLevelAncestor(), ex.getMessage(), ex.getStackTrace(), "Paciente (4587)");
        }
      }
    }
  }

}

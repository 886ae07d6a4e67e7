package evtevex.relatorio.editor.propriedade;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.relatorio.gerador.Bordas;
import evtevex.util.ScreenUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Janela para edição do bordas.
 *
 */
class DialogoBordas extends JDialog implements DisposeListener {

  //painéis da janela
  private JPanel jPArea = new JPanel();
  private JPanel jPBarra = new JPanel();
  private JButton jBOk = new JButton("Ok");
  private JButton jBCancelar = new JButton("Cancelar");
  private ConfiguraBordas conf = new ConfiguraBordas();
  /**
   * Stays false unless Ok is pressed; Cancelar or closing the window leaves it false.
   */
  private boolean ok = false;

  //Construtor
  public DialogoBordas(Frame frame, String title, boolean modal) {
    super(frame, title, modal);

    //Se a janela pai for o laboratório
    if (frame instanceof Laboratorio) {
      ((Laboratorio) frame).addDisposeListener(this);
    }

    // Must run before centering, because setSize here gives the size used by getCentralizado.
    inicializar();

    //centraliza a janela em relação à janela pai
    if (frame != null) {
      setLocation(ScreenUtil.getCentralizado(frame.getBounds(), getSize()));
    }

  } //construtor

  //Construtor
  public DialogoBordas(Dialog dialog, String title, boolean modal) {
    super(dialog, title, modal);
    inicializar();

    //Centraliza
    if (dialog != null) {
      setLocation(ScreenUtil.getCentralizado(dialog.getBounds(), getSize()));
    }
  } //Construtor

  public Bordas getBordas() {
    // Returns the edited object even after Cancelar, so callers must check ok() before using it.
    return conf.getBordas();
  }

  public void setBordas(Bordas bordas) {
    // conf copies the flags; null keeps the current ones.
    conf.setBordas(bordas);
  }

  //Retorna se o processo foi OK
  public boolean ok() {
    return ok;
  }

  //Inicializa a janela
  private void inicializar() {
    //Layout da janela
    Container c = getContentPane();
    c.setLayout(new BorderLayout());
    c.add(jPArea, BorderLayout.CENTER);
    c.add(jPBarra, BorderLayout.SOUTH);

    //Layout da área de edição
    jPArea.setBorder(BorderFactory.createEtchedBorder());
    jPArea.setLayout(new BorderLayout());
    jPArea.add(conf, BorderLayout.CENTER);

    //Layout dos botões de controle
    jPBarra.setBorder(BorderFactory.createEtchedBorder());
    jPBarra.setLayout(new FlowLayout(FlowLayout.RIGHT, 3, 3));
    jPBarra.setPreferredSize(new Dimension(10, 35));
    jPBarra.add(jBOk);
    jPBarra.add(jBCancelar);

    //Configura os botões de Ok e Cancelar
    jBOk.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Set before dispose so a modal caller reading ok() after setVisible returns sees it.
        ok = true;
        dispose();
      }
    });

    //Cancela a operação
    jBCancelar.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });

    //Tamanho default da janela
    setSize(new Dimension(300, 180));
  } //Método inicializar

} //Classe DialogoBordas

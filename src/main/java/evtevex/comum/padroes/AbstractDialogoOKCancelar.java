/*
 * Base for modal dialogs that have OK and Cancelar at the bottom right, an empty left button
 * panel, and a central panel for subclasses to fill. OK calls acaoOk and closes only if it returns
 * true. Cancelar, the Escape key and the window close box all depend on usuarioPodeCancelar. Once
 * the modal dialog returns, callers read the outcome through getOK and getCancelado.
 */
package evtevex.comum.padroes;

import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public abstract class AbstractDialogoOKCancelar extends JDialog implements ActionListener
{
  private JPanel panelCentral;
  private JPanel panelBotoesEsquerda = null;
  private JPanel panelBotoesDireita = null;

  protected JButton buttonOK = ComponenteFactory.novoJButton("OK",'O',this);
  protected JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar",'C',this);

  protected boolean ok = false;
  private boolean cancelado = false;

  private boolean usuarioPodeCancelar = true;

  public AbstractDialogoOKCancelar(Frame pai, String titulo)
  {
    super(pai, titulo, true);
    iniciar();
  }
  public boolean getCancelado()
  {
    return cancelado;
  }
  public AbstractDialogoOKCancelar(Dialog pai, String titulo)
  {
    super(pai, titulo, true);
    iniciar();
  }
  public boolean getOK()
  {
    return ok;
  }
  public void actionPerformed(ActionEvent e)
  {
    Object o = e.getSource();

    if(o == buttonOK || o == buttonCancelar)
    {
      // ok records which button fired before any check, so a refused Cancelar still sets it to
      // false.
      ok = (o == buttonOK);

      // With usuarioPodeCancelar false, a Cancelar click falls to the else branch where ok is
      // false, so nothing happens and the dialog stays open.
      if(!ok && usuarioPodeCancelar)
      {
        cancelado = true;

        // cancelado is already true at this point, so an override of acaoCancelar need not call
        // super.
        acaoCancelar();

        dispose();
      }
      else  //OK
        if(ok)
          if (acaoOk())
            dispose();
    }
  }
  /**
   * Hook for subclasses: return false to keep the dialog open after OK; the default closes it.
   */
  protected boolean acaoOk()
  {
    return true;
  }
  protected void acaoCancelar()
  { 
    cancelado = true;
  }
  protected JPanel getPanelCentral()
  {
    return panelCentral;
  }
  protected JButton getBotaoOK()
  {
    return buttonOK;
  }
  protected JButton getBotaoCancelar()
  {
    return buttonCancelar;
  }
  protected JPanel getPanelBotoesEsquerda()
  {
    return panelBotoesEsquerda;
  }
  protected JPanel getPanelBotoesDireita()
  {
    return panelBotoesDireita;
  }
  private void iniciar()
  {
    getContentPane().setLayout(new BorderLayout());

    setIconImage(ImagemUtils.carregaImagemEvtevex("icone64x64.png").getImage());

    JPanel panelTemporario = new JPanel(new BorderLayout());
    panelTemporario.setBorder(ScreenUtil.criarBordaVazia());
    getContentPane().add(panelTemporario, BorderLayout.CENTER);

    JPanel panelBotoesAux = new JPanel(new BorderLayout());
    panelTemporario.add(panelBotoesAux, BorderLayout.SOUTH);

    panelBotoesAux.add(panelBotoesEsquerda = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT), BorderLayout.WEST);


    panelBotoesAux.add(panelBotoesDireita = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[]{buttonOK, buttonCancelar}), BorderLayout.EAST);

    // Added with no constraint, so it takes BorderLayout.CENTER above the button row.
    panelTemporario.add(panelCentral = new JPanel());

    //MASCARA DO ENTER
    Funcoes.montaEnter((JComponent) getContentPane());

    // The close box does nothing by itself, so only the window listener below decides whether the
    // dialog closes.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    // Escape, on key release, goes through buttonCancelar.doClick, so it follows exactly the same
    // rules as clicking Cancelar.
    ScreenUtil.addActionMap((JComponent) getContentPane(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "escape", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        buttonCancelar.doClick();
      }
    }); 

    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        // Closing from the window frame disposes without calling acaoCancelar or setting
        // cancelado, so getCancelado stays false on that path.
        if(usuarioPodeCancelar)
          dispose();
      }
    }
    );
  }

  public boolean isUsuarioPodeCancelar()
  {
    return usuarioPodeCancelar;
  }
  public void setUsuarioPodeCancelar(boolean usuarioPodeCancelar)
  {
    this.usuarioPodeCancelar = usuarioPodeCancelar;
  }
}

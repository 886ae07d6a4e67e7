/*
 * Modal dialog that asks for the reason behind a counter-password. The window's close button does
 * nothing, so Salvar and Cancelar are the only ways to leave. Salvar with blank text shows a
 * warning, refocuses the text area and keeps the dialog open. Otherwise either button disposes it,
 * after which ok() tells whether the reason was saved and getObs returns the typed text.
 */
package evtevex.laboratorio.financeiro;

import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

@SuppressWarnings("serial")
class SolicitarMotivoContraSenha extends JDialog implements ActionListener {


    private JPanel panelBotoes=new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JPanel panelTopo=new JPanel(new GridBagLayout());
    private JButton buttonSalvar=new JButton("Salvar");
    private JButton buttonCancelar=new JButton("Cancelar");
    private JTextArea txtObs=new JTextArea(new TTextAreaDocument(500));
    private JScrollPane scroll=new JScrollPane(txtObs);
    private JLabel label1=new JLabel("Motivo da contrassenha:");
    /**
     * False until Salvar succeeds; Cancelar leaves it false.
     */
    private boolean ok=false;




    public SolicitarMotivoContraSenha(Frame owner) {
        super(owner, "Prazo de carência");
        try {
            jbInit();
        }catch(Exception ex) {
            // A failure while building is shown to the user, and the dialog remains partly built.
            ErrorLogger.mostraMensagem(owner, ex.getMessage(), ex.getStackTrace(), "ContrassenhaExames");
        }
    }

    private void jbInit() throws Exception {

        setLayout(new BorderLayout());
        // Size is set before centering so setLocationRelativeTo uses the final size.
        setSize(300,250);
        setLocationRelativeTo(getParent());
        // Being modal, setVisible(true) blocks the caller until dispose, so ok() and getObs can be
        // read right after it returns.
        setModal(true);
        setResizable(false);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        add(panelBotoes,BorderLayout.SOUTH);
        add(panelTopo,BorderLayout.CENTER);

        panelBotoes.add(buttonSalvar);
        panelBotoes.add(buttonCancelar);

       GridBagConstraints cons=new GridBagConstraints();
       cons.gridx=0;
       cons.gridy=0;
       cons.fill=GridBagConstraints.NONE;
       cons.anchor=GridBagConstraints.WEST;
       panelTopo.add(label1,cons);

       // The text area sits below the label and its weights of 1.0 let it take all extra space.
       cons.gridy=1;
       cons.fill=GridBagConstraints.BOTH;
       cons.weightx=1.0;
       cons.weighty=1.0;
       panelTopo.add(scroll,cons);


       Funcoes.montaEnter(panelTopo);
       Funcoes.montaEnter(panelBotoes);

       buttonSalvar.addActionListener(this);
       buttonCancelar.addActionListener(this);

       buttonSalvar.setMnemonic('S');
       buttonCancelar.setMnemonic('C');
    }



    public String getObs(){
        return txtObs.getText();
    }

    public boolean ok(){
        return ok;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Only Salvar is validated; Cancelar closes even with blank text.
        if(e.getSource()==buttonSalvar && Funcoes.textoVazio(txtObs.getText())){
            Funcoes.mensagem(this, "Motivo da contrassenha é obrigatório.", Funcoes.MENSAGEM_AVISO);
            ScreenUtil.requisitarFoco(txtObs);
            return;
        }

        // True only for Salvar with non-blank text; any other button yields false.
        ok=e.getSource()==buttonSalvar && !Funcoes.textoVazio(txtObs.getText());

        // The text area is still held in a field, so getObs works after dispose.
        dispose();
    }



}

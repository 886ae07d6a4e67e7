/*
 * Modal dialog that holds one signature image in a label and exchanges it with callers as a Base64
 * string. A caller gets an instance from novaInstancia, may load the current signature with
 * setImagem, and shows the dialog. Once it is hidden, the caller checks isOK and reads the result
 * with getImagem. Alterar loads a picture from a chosen file and Remover clears it after
 * confirmation. Only OK and Cancel close the dialog.
 */
package evtevex.laboratorio.cadastro;

import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.codec.binary.Base64;

class TelaAssinatura extends JDialog implements ActionListener {
    JPanel panelCentral = new JPanel(new GridBagLayout());
    JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton buttonSalvar = ComponenteFactory.novoJButton("OK", 'O', this);
    JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
    JButton buttonAdicionar = ComponenteFactory.novoJButton("Alterar", 'A', this);
    JButton buttonRemover = ComponenteFactory.novoJButton("Remover", 'R', this);
    JLabel labelImagem = new JLabel("");
    /**
     * True only when the OK button closed the dialog last.
     */
    private boolean ok = false;
    
    /**
     * Dispatches on the owner's AWT type; any other owner, including null, gives null.
     */
    public static TelaAssinatura novaInstancia(Object owner) {
        if (owner instanceof Dialog) {
            return new TelaAssinatura((Dialog)owner);
        }
        if (owner instanceof Frame) {
            return new TelaAssinatura((Frame)owner);
        }
        return null;
    }
    
    public TelaAssinatura(Dialog owner) {
        super(owner, "Assinatura");
        montaTela(owner);
    }
    
    public TelaAssinatura(Frame owner) {
        super(owner, "Assinatura");
        montaTela(owner);
    }
    
    public boolean isOK() {
        return this.ok;
    }
    
    /**
     * Empty text leaves the current icon untouched instead of clearing it; otherwise the Base64
     * text is decoded and the bytes become the icon.
     */
    public void setImagem(String imagem) {
        if (!Funcoes.textoVazio(imagem)) {
            labelImagem.setIcon(new ImageIcon(new Base64().decode(imagem)));
        }
    }
    
    /**
     * Re-encodes the current icon's image through ImagemUtils.imageToByte. When there is no icon
     * it returns an empty string, which setImagem also treats as no signature.
     */
    public String getImagem() {
        if (labelImagem.getIcon() != null) {        
            return new Base64().encodeAsString(ImagemUtils.imageToByte(((ImageIcon)labelImagem.getIcon()).getImage()));
        }
        return "";
    }
    
    /**
     * Buttons share row 1 with equal width, and the OK/Cancel panel fills row 2 across both
     * columns. The image goes in last, in row 0. By then gridwidth is already 2, so it spans both
     * columns, and weighty 1 with BOTH fill gives it all spare height.
     */
    private void montaTela(Component owner) {
        setSize(300, 300);
        setResizable(false);
        setLocationRelativeTo(owner);
        setModal(true);
        Funcoes.montaEnter(panelCentral);
        add(panelCentral, BorderLayout.CENTER);
        panelCentral.setBorder(ScreenUtil.criarBordaVazia());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx=0;c.gridy=1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1d;
        panelCentral.add(buttonAdicionar, c);
        c.gridx=1;
        panelCentral.add(buttonRemover, c);
        c.gridwidth = 2;
        c.gridy = 2;
        c.gridx = 0;
        panelCentral.add(panelBotoes, c);        
        c.gridy = 0;
        c.weighty = 1d;
        c.fill = GridBagConstraints.BOTH;
        labelImagem.setPreferredSize(new Dimension(200,200));
        labelImagem.setMinimumSize(labelImagem.getPreferredSize());
        panelCentral.add(labelImagem, c);
        panelBotoes.add(buttonSalvar);
        panelBotoes.add(buttonCancelar);
    }
    
    /**
     * Alterar and Remover leave the dialog open; any other source, meaning OK or Cancel, sets ok
     * and hides it.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonAdicionar) {
            adicionar();
        } else if (e.getSource() == buttonRemover) {
            remover();
        } else {
            this.ok = e.getSource() == buttonSalvar;
            this.setVisible(false);
        }
    }

    /**
     * Only files matching the listed image extensions are offered. If the chooser is cancelled,
     * the current icon is kept.
     */
    private void adicionar() {
        JFileChooser file = ComponenteFactory.novoJFileChooser();
        file.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de imagem", "bmp", "jpg", "jpeg", "gif",
                "png"));
        if (file.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            labelImagem.setIcon(new ImageIcon(file.getSelectedFile().getAbsolutePath()));
        }
    }

    /**
     * With no icon there is nothing to remove, so no question is asked.
     */
    private void remover() {
        if (labelImagem.getIcon() != null && Funcoes.mensagem(this, "Confirma a retirada da assinatura?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
            labelImagem.setIcon(null);
        }
    }
}

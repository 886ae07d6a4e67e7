/*
 * Dialog that edits the server address used by DCM4CHE2025: configurar creates it through
 * novaInstancia, fills the field with setServidor, shows it and, after OK, reads the text back
 * with getServidor. A label under the field previews the full request address, matching the URL
 * that selecionarImagem builds by appending ?accno= and the request code. acaoOk decides whether
 * the typed address is accepted.
 */
package evtevex.laboratorio.util.importador.imagem;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ConfigurarDCM4CHE2025 extends AbstractDialogoOKCancelar implements
        ActionListener {

    private TTextField textServidor = new TTextField();

    /**
     * Preview of the request address. Both the key listener and setServidor refresh it, so it
     * matches the field however the text was set.
     */
    private JLabel labelExemplo = new JLabel("");

    /**
     * Returns null when owner is neither a JDialog nor a JFrame, so callers must check the result,
     * as configurar does.
     */
    public static ConfigurarDCM4CHE2025 novaInstancia(Object owner) {
        if (owner instanceof JDialog) {
            return new ConfigurarDCM4CHE2025((JDialog) owner, "Configurar");
        } else if (owner instanceof JFrame) {
            return new ConfigurarDCM4CHE2025((JFrame) owner, "Configurar");
        }
        return null;
    }

    public ConfigurarDCM4CHE2025(JDialog owner, String titulo) {
        super(owner, titulo);
        this.iniciar(owner);
    }

    public ConfigurarDCM4CHE2025(JFrame owner, String titulo) {
        super(owner, titulo);
        this.iniciar(owner);
    }

    private void iniciar(Component owner) {
        this.setSize(new Dimension(450, 150));
        this.setLocationRelativeTo(owner);
        JPanel panelCentral = this.getPanelCentral();
        panelCentral.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        panelCentral.add(new JLabel("Informe o endereço do servidor:"), c);
        this.textServidor.setPreferredSize(new Dimension(100, 20));
        c.gridy++;
        panelCentral.add(textServidor, c);
        c.gridy++;
        panelCentral.add(labelExemplo, c);
        c.gridy++;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        panelCentral.add(new JPanel(), c);
        // Runs on key release, when the field already holds the typed character. The angle
        // brackets are HTML-escaped because the label renders its text as HTML.
        textServidor.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent e) {
                labelExemplo
                        .setText("<html>Endereço:<br>" + textServidor.getText() + "?accno=&lt;codigo_requisicao&gt;</html>");
            }
        });
    }

    public void setServidor(String servidor) {
        this.textServidor.setText(servidor);
        // The preview is refreshed here too, since setText does not produce key events for the
        // listener.
        this.labelExemplo.setText("<html>Endereço:<br>"
                + this.textServidor.getText() + "?accno=&lt;codigo_requisicao&gt;</html>");
    }

    public String getServidor() {
        return this.textServidor.getText();
    }

    @Override
    public boolean acaoOk() {
        // Rejects an address in which indexOf finds accno past its first character, because the
        // query parameter is appended later by selecionarImagem; false is returned after the error
        // message.
        if (this.textServidor.getText().indexOf("accno") > 0) {
            Funcoes.mensagem(this,
                    "O valor informado no servidor está incorreto",
                    Funcoes.MENSAGEM_ERRO);
            return false;
        }
        return true;
    }

}

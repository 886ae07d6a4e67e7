/*
 * Dialog that edits a directory path: the caller fills the field with setDiretorio, shows the
 * dialog and reads getDiretorio after OK. acaoOk refuses the path while Funcoes.textoVazio reports
 * the field empty. Nothing checks that the directory exists.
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

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ConfigurarDiretorio extends AbstractDialogoOKCancelar implements
        ActionListener {

    private TTextField textDiretorio = new TTextField();

    /**
     * Null for any owner other than a JDialog or a JFrame; the caller must check the result.
     */
    public static ConfigurarDiretorio novaInstancia(Object owner) {
        if (owner instanceof JDialog) {
            return new ConfigurarDiretorio((JDialog) owner, "Configurar");
        } else if (owner instanceof JFrame) {
            return new ConfigurarDiretorio((JFrame) owner, "Configurar");
        }
        return null;
    }

    public ConfigurarDiretorio(JDialog owner, String titulo) {
        super(owner, titulo);
        this.iniciar(owner);
    }

    public ConfigurarDiretorio(JFrame owner, String titulo) {
        super(owner, titulo);
        this.iniciar(owner);
    }

    /**
     * Builds a single-column GridBag: label, field, then an empty panel with weighty 1 that takes
     * the spare height so the first two rows stay at the top.
     */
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
        panelCentral.add(new JLabel("Informe o caminho do diretório:"), c);
        // The preferred width is only a floor; fill HORIZONTAL with weightx 1 stretches the field
        // across the dialog.
        this.textDiretorio.setPreferredSize(new Dimension(100, 20));
        c.gridy++;
        panelCentral.add(textDiretorio, c);
        c.gridy++;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        panelCentral.add(new JPanel(), c);
    }

    public void setDiretorio(String diretorio) {
        this.textDiretorio.setText(diretorio);
    }

    public String getDiretorio() {
        return this.textDiretorio.getText();
    }

    @Override
    public boolean acaoOk() {
        // A blank path is rejected with an error message and false.
        if (Funcoes.textoVazio(this.textDiretorio.getText())) {
            Funcoes.mensagem(this,
                    "O valor informado no diretório está incorreto",
                    Funcoes.MENSAGEM_ERRO);
            return false;
        }
        return true;
    }

}

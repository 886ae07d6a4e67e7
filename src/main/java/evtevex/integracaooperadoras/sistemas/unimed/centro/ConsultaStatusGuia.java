/*
 * Dialog with a Consultar/Cancel pair that asks for a guia number. novaInstancia picks the Frame
 * or Dialog constructor, and both constructors run montaTela to lay out a label, an integer text
 * field and the two inherited buttons. acaoOk copies the typed text into numeroGuia only when the
 * text is not empty. Callers should read getNumeroGuia after the user confirms; until then it
 * keeps its empty initial value.
 */
package evtevex.integracaooperadoras.sistemas.unimed.centro;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ConsultaStatusGuia extends AbstractDialogoOKCancelar {

    private final JLabel lblGuia = new JLabel("Guia:");
    private final TTextField txtGuia = new TTextField(30, TTextField.INTEIRO);

    private String numeroGuia = "";

    /**
     * Any owner that is neither a Frame nor a Dialog, null included, gives null, so callers must
     * check the result before using it.
     */
    public static ConsultaStatusGuia novaInstancia(Object pai) {
        if (pai instanceof Frame) {
            return new ConsultaStatusGuia((Frame) pai, "Consulta status guia");
        } else if (pai instanceof Dialog) {
            return new ConsultaStatusGuia((Dialog) pai, "Consulta status guia");
        } else {
            return null;
        }
    }

    public ConsultaStatusGuia(Dialog pai, String titulo) {
        super(pai, titulo);
        montaTela(pai);
    }

    public ConsultaStatusGuia(Frame pai, String titulo) {
        super(pai, titulo);
        montaTela(pai);
    }

    private void montaTela(Component pai) {
        setSize(new Dimension(300, 150));
        setResizable(false);
        setLocationRelativeTo(getParent());
        setIconImage(ImagemUtils.carregaImagemEvtevex("icone64x64.png").getImage());

        // Only the caption changes; acaoOk still handles the confirm.
        getBotaoOK().setText("Consultar");

        JPanel panelCentro = new JPanel(new GridBagLayout());
        JPanel panelBaixo = new JPanel(new GridBagLayout());

        panelCentro.setBorder(new TitledBorder("Informe o número da guia:"));

        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 1;
        c.gridy = 1;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 0, 5);
        panelCentro.add(lblGuia, c);

        c.gridx++;
        c.weightx = 1;
        c.insets = new Insets(0, 0, 0, 10);
        c.fill = GridBagConstraints.HORIZONTAL;
        panelCentro.add(txtGuia, c);

        c = new GridBagConstraints();
        // The 145-pixel left inset pushes the button pair toward the right of the 300-pixel-wide
        // dialog. Cancelar reuses this constraints object, so it keeps gridwidth 2 and only its
        // inset changes.
        c.insets = new Insets(5, 145, 5, 0);
        c.gridwidth = 2;
        panelBaixo.add(buttonOK, c);

        c.insets = new Insets(5, 5, 5, 0);
        panelBaixo.add(buttonCancelar, c);

        add(panelCentro, BorderLayout.CENTER);
        add(panelBaixo, BorderLayout.SOUTH);

        // Centres the dialog after setLocationRelativeTo has already placed it, so the ScreenUtil
        // placement is the one that stays.
        ScreenUtil.centralizar(this);
        ScreenUtil.requisitarFoco(txtGuia);
    }

    @Override
    protected boolean acaoOk() {
        // An empty entry triggers a warning and returns false without touching numeroGuia.
        // Otherwise the raw, untrimmed text is stored and true is returned.
        if(Funcoes.textoVazio(txtGuia.getText())) {
            Funcoes.mensagem(this, "A guia deve ser informada.", Funcoes.MENSAGEM_AVISO);
            return false;
        } else {
            setNumeroGuia(txtGuia.getText());
            return true;
        }
    }

    public String getNumeroGuia() {
        return numeroGuia;
    }

    public void setNumeroGuia(String numeroGuia) {
        this.numeroGuia = numeroGuia;
    }
}

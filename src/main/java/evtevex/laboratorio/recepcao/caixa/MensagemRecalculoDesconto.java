/*
 * A question dialog offering to recalculate a discount or remove it, with a question icon on the
 * left and a centred message. The message text is set through setTextoMensagem after construction.
 * Both constructors build the same layout through montarTela.
 */
package evtevex.laboratorio.recepcao.caixa;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JLabel;

public class MensagemRecalculoDesconto extends AbstractDialogoOKCancelar {

    private JLabel mensagem = new JLabel();
    private JLabel imagem = new JLabel();

    public MensagemRecalculoDesconto(Dialog pai, String titulo) {
        super(pai, titulo);
        montarTela();
    }

    public MensagemRecalculoDesconto(Frame pai, String titulo) {
        super(pai, titulo);
        montarTela();
    }

    private void montarTela() {

        setLayout(new BorderLayout());

        // The buttons keep their parent-class roles and only their captions change: OK means
        // recalculate, cancel means remove the discount.
        buttonOK.setText("Recalcular");
        buttonCancelar.setText("Remover Desconto");

        // Giving the same preferred, minimum and maximum dimensions fixes the size at 350 by 120.
        setPreferredSize(new Dimension(350, 120));
        setMaximumSize(new Dimension(350, 120));
        setMinimumSize(new Dimension(350, 120));
        // Closing the window does nothing, so the user has to pick one of the two buttons.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

        // Index -1 shows no underlined mnemonic character on the cancel button.
        buttonCancelar.setDisplayedMnemonicIndex(-1);

        imagem.setMaximumSize(new Dimension(35, 60));
        imagem.setMinimumSize(new Dimension(35, 60));
        imagem.setPreferredSize(new Dimension(35, 60));

        mensagem.setHorizontalAlignment(JLabel.CENTER);
        
        // Centred once, when the dialog is built.
        ScreenUtil.centralizar(this);
        imagem.setIcon(ImagemUtils.carregaImagemEvtevex("dialog_question.gif"));

        add(imagem, BorderLayout.WEST);
        add(mensagem, BorderLayout.CENTER);
        add(getPanelBotoesDireita(), BorderLayout.SOUTH);

    }

    public void setTextoMensagem(String textoMensagem) {
        mensagem.setText(textoMensagem);
    }
}

/*
 * Shows a flow controller's communication state as a small bordered icon. When it is built with a
 * non-null controller, it registers itself as that controller's state listener. After that, each
 * state number it receives swaps the icon and the tooltip.
 */
package evtevex.laboratorio.interfaceamento.status;

import evtevex.laboratorio.interfaceamento.comunicacao.FCStateListener;
import evtevex.laboratorio.interfaceamento.comunicacao.FlowController;
import evtevex.util.ImagemUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class StatusEstadoComunicacao extends JPanel implements FCStateListener {

    /**
     * The four icons are static, so every panel loads them once and shares them.
     */
    private static final ImageIcon IDLE = ImagemUtils.carregaImagemEvtevex("com_idle.png");

    private static final ImageIcon RX = ImagemUtils.carregaImagemEvtevex("com_rx.png");

    private static final ImageIcon TX = ImagemUtils.carregaImagemEvtevex("com_tx.png");

    private static final ImageIcon PAUSE = ImagemUtils.carregaImagemEvtevex("com_paused.png");

    /**
     * Starts on the idle icon, which is what a panel built without a controller keeps showing.
     */
    JLabel label_msg = new JLabel(IDLE, SwingConstants.CENTER);

    public StatusEstadoComunicacao(FlowController fc) {
        setLayout(new BorderLayout());
        add(label_msg, BorderLayout.CENTER);
        label_msg.setFont(new Font("Sans", Font.PLAIN, 9));
        label_msg.setBorder(BorderFactory.createLoweredBevelBorder());

        setMinimumSize(new Dimension(45, 15));
        setPreferredSize(new Dimension(45, 15));

        // With a null controller the panel is never notified, so the icon stays idle.
        if (fc != null) {
            fc.addFCStateListener(this);
        }
    }

    public void fcStateChanged(EventObject e, int novo_estado) throws Exception {
        // Maps the state number to an icon: 0 is idle, 1 is transmitting and 2 is receiving. Any
        // other value, negatives included, shows the paused icon.
        switch (novo_estado) {
            case 0: // IDLE
                label_msg.setIcon(IDLE);
                // A null tooltip removes the tooltip altogether while idle.
                label_msg.setToolTipText(null);
                break;
            case 1: // TX
                label_msg.setIcon(TX);
                label_msg.setToolTipText("Transmitindo");
                break;
            case 2: // RX
                label_msg.setIcon(RX);
                label_msg.setToolTipText("Recebendo");
                break;
            default:
                label_msg.setIcon(PAUSE);
                label_msg.setToolTipText("Em Pausa");
                break;
        }
    }
}

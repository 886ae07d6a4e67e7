/*
 * A status label whose text clears itself after a timeout. novaMensagem picks the normal colour or
 * red for alerts, sets the text and starts the Temporizador with the given time. The timer is
 * built with this label as its Runnable, and run blanks the text.
 */
package evtevex.laboratorio.interfaceamento.status;

import evtevex.util.Temporizador;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class StatusMensagem extends JLabel implements Runnable {

    public static final int TIPO_NORMAL = 0;

    public static final int TIPO_ALERTA = 1;

    private static final int TEMPO_DEFAULT_MSG = 10000;

    /**
     * Built with this label as its Runnable, so run is the action tied to the timer that iniciar
     * starts.
     */
    Temporizador timer = new Temporizador(this);

    public StatusMensagem() {
        this.setHorizontalAlignment(SwingConstants.CENTER);
        this.setBorder(BorderFactory.createLoweredBevelBorder());
        this.setFont(new Font("Sans", Font.PLAIN, 10));

        setMinimumSize(new Dimension(100, 15));
        setPreferredSize(new Dimension(100, 15));
    }

    /**
     * Clearing the text keeps the current colour, and the next message sets it again.
     */
    public void run() {
        this.setText("");
    }

    // *************************************************************************
    // MÉTODOS / FUNÇÕES
    // *************************************************************************
    public void novaMensagem(String texto, int msg_tipo, int tempo) {

        // A type other than TIPO_NORMAL or TIPO_ALERTA is ignored, and the text is not shown.
        if (msg_tipo == TIPO_NORMAL) {
            setStatus(texto, tempo);
        } else if (msg_tipo == TIPO_ALERTA) {
            setAlert(texto, tempo);
        }
    }

    private void setStatus(String text, int tempo) {

        // A normal message starting with "Erro", such as "Erro ao conectar", is shown in red as an
        // alert.
        if (text.startsWith("Erro")) {
            setAlert(text, tempo);
        } else {
            this.setForeground(SystemColor.activeCaption);
            this.setText(text);
            this.timer.iniciar(tempo);
        }

    }

    private void setAlert(String text, int tempo) {
        this.setForeground(new Color(220, 0, 0));
        this.setText(text);
        this.timer.iniciar(tempo);
    }

}

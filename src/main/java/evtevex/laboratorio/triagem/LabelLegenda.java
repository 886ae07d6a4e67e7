/*
 * Draws one legend entry: a 10x10 colour square with a black border, followed by its text in
 * 10-point plain font, laid out left to right. setCor and setLegenda change the colour and the
 * text after construction without rebuilding the panel.
 */
package evtevex.laboratorio.triagem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

class LabelLegenda extends JPanel {

    JLabel labelCor = new JLabel();
    JLabel labelTexto = new JLabel();

    public LabelLegenda(Color cor, String legenda, boolean sublinhado) {
        super(new FlowLayout(FlowLayout.LEFT));
        // When sublinhado is set, an em dash is drawn inside the coloured square to mark that
        // entry.
        if (sublinhado) {
            labelCor.setText("<html>&mdash;</html>");
        }
        labelCor.setOpaque(true);
        labelCor.setBackground(cor);
        labelTexto.setText(legenda);
        labelCor.setBorder(BorderFactory.createLineBorder(Color.BLACK, 01));
        labelCor.setPreferredSize(new Dimension(10, 10));
        labelTexto.setFont(new Font(labelTexto.getFont().getName(), Font.PLAIN, 10));

        add(labelCor);
        add(labelTexto);
    }

    public void setCor(Color cor) {
        labelCor.setBackground(cor);
    }

    public void setLegenda(String legenda) {
        labelTexto.setText(legenda);
    }
}

/*
 * Edits a hatched-quadrant attribute by opening DialogoHachuradoQuadrante from a "..." button and
 * keeping the AtributosHachuradoQuadrante it returns. The button handler seeds the dialog with the
 * current value. Only when the dialog reports OK does it replace that value and notify change
 * listeners.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.configurador.AtributosHachuradoQuadrante;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

public class EditorHachuradoQuadrante extends Editor {

    private AtributosHachuradoQuadrante atributo;
    private JLabel rotulo = new JLabel();
    private JButton button = new JButton("...");

    public EditorHachuradoQuadrante() {
        add(rotulo, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
        rotulo.setBorder(null);
        button.setPreferredSize(new Dimension(20, 20));
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // novaInstancia may return null, in which case the click does nothing.
                DialogoHachuradoQuadrante dd = DialogoHachuradoQuadrante.novaInstancia(getTopLevelAncestor());
                if (dd != null) {
                    dd.setValor(atributo);
                    dd.setVisible(true);
                    if (dd.getOK()) {
                        atributo = dd.getValor();
                        fireChangeListener();
                    }
                }
            }
        });

    }

    @Override
    public void setValor(Object valor) {
        // Values of any other type, including null, are ignored and the previous attribute is
        // kept.
        if (valor instanceof AtributosHachuradoQuadrante) {
            atributo = (AtributosHachuradoQuadrante) valor;
        }
    }

    @Override
    public Object getValor() {
        return atributo;
    }

    @Override
    public Object getValorUsuario() {
        // Formats the X range and then the Y range: X 1 to 3 and Y 2 to 5 give "1,3 x 2,5". With
        // no attribute the result is an empty string.
        return atributo != null ? (String.valueOf(atributo.getPosicaoXInicial()) + "," + String.valueOf(atributo.getPosicaoXFinal())
                + " x " + String.valueOf(atributo.getPosicaoYInicial()) + "," + String.valueOf(atributo.getPosicaoYFinal()))
                : "";
    }


}

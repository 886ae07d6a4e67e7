/*
 * Modal dialog that edits a hatched quadrant as two X and two Y positions typed as text plus a
 * colour chosen in a colour combo. Values go in through setValor and come out through getValor
 * once OK or Cancel has hidden the dialog, and getOK tells which of the two was used. Both buttons
 * only hide the window without disposing it, so the fields stay readable afterwards. getValor
 * checks every field against one number pattern, converts matches with converterNumero and falls
 * back to 0 for anything else.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.configurador.AtributosHachuradoQuadrante;
import evtevex.util.CorComboBox;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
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
import javax.swing.JTextField;

class DialogoHachuradoQuadrante extends JDialog implements ActionListener {
    private JButton buttonOK = new JButton("OK");
    private JButton buttonCancelar = new JButton("Cancelar");
    /**
     * Source of the colour for getValor; setValor selects the stored colour in it.
     */
    private CorComboBox combo = new CorComboBox();
    private JTextField textPosicaoXInicial = new JTextField();
    private JTextField textPosicaoXFinal = new JTextField();
    private JTextField textPosicaoYInicial = new JTextField();
    private JTextField textPosicaoYFinal = new JTextField();

    /**
     * Set only by the OK button; stays false on Cancel or when the window is closed any other way.
     */
    private boolean ok = false;

    /**
     * Método que cria uma instância da classe.
     * 
     * @param pai
     *            Objeto pai.
     * @return Uma instância.
     */
    public static DialogoHachuradoQuadrante novaInstancia(Object pai) {
        // Dialog is tested before Frame; a parent that is neither yields null, so callers must
        // check the result.
        if (pai instanceof Dialog) {
            return new DialogoHachuradoQuadrante((Dialog) pai);
        } else if (pai instanceof Frame) {
            return new DialogoHachuradoQuadrante((Frame) pai);
        } else {
            return null;
        }
    }

    /**
     * Construtor que cria o diálogo com uma janela pai.
     * 
     * @param pai
     *            Janela pai.
     */
    public DialogoHachuradoQuadrante(Dialog pai) {
        // Modal, so showing it blocks the caller until OK or Cancel hides it.
        super(pai, "Hachurado quadrante", true);
        iniciar(pai);
    }

    /**
     * Construtor que cria o diálogo com uma janela pai.
     * 
     * @param pai
     *            Janela pai.
     */
    public DialogoHachuradoQuadrante(Frame pai) {
        super(pai, "Hachurado quadrante", true);
        iniciar(pai);
    }

    /**
     * Método de criação dos componentes do diálogo.
     * 
     * @param pai
     *            Janela pai.
     */
    private void iniciar(Container pai) {
        // definindo layout
        this.setLayout(new BorderLayout());
        // Sized before positioning so setLocationRelativeTo centres the dialog using its final
        // dimensions.
        this.setSize(new Dimension(250, 130));
        this.setLocationRelativeTo(pai);

        // definindo painel de botões
        buttonOK.addActionListener(this);
        buttonCancelar.addActionListener(this);

        // definindo painel superior
        textPosicaoXInicial.setHorizontalAlignment(JTextField.RIGHT);
        textPosicaoYInicial.setHorizontalAlignment(JTextField.RIGHT);
        textPosicaoXFinal.setHorizontalAlignment(JTextField.RIGHT);
        textPosicaoYFinal.setHorizontalAlignment(JTextField.RIGHT);

        // Labels keep their natural width (no fill, weight 0) while each text field takes the
        // horizontal slack with weight 1.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;

        JPanel panelTopo = new JPanel(new GridBagLayout());
        panelTopo.add(new JLabel("X inicial:"), c);
        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panelTopo.add(textPosicaoXInicial, c);
        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        panelTopo.add(new JLabel("   X final:"), c);
        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panelTopo.add(textPosicaoXFinal, c);

        // The Y row repeats the X pattern: gridx returns to 0 and gridy moves down one row.
        c.gridx = 0;
        c.gridy++;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        panelTopo.add(new JLabel("Y inicial:"), c);
        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panelTopo.add(textPosicaoYInicial, c);
        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        panelTopo.add(new JLabel("   Y final:"), c);
        c.gridx++;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panelTopo.add(textPosicaoYFinal, c);

        c.gridx = 0;
        c.gridy++;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        panelTopo.add(new JLabel("Cor:"), c);
        c.gridx++;
        // The colour combo spans the three remaining columns so it lines up under both field
        // columns.
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panelTopo.add(combo, c);

        JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelBotoes.add(buttonOK);
        panelBotoes.add(buttonCancelar);

        this.add(panelTopo, BorderLayout.CENTER);
        this.add(panelBotoes, BorderLayout.SOUTH);

    }

    /**
     * Executa ações sobre os eventos gerados.
     * 
     * @param e
     *            Evento acionado.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Acceptance is recorded before hiding; hiding rather than disposing leaves the fields
        // readable by getValor.
        if (e.getSource() == buttonOK) {
            ok = true;
            setVisible(false);
        } else if (e.getSource() == buttonCancelar) {
            setVisible(false);
        }
    }

    /**
     * Método utilizado para definir os atributos.
     * 
     * @param valor
     *            Atributos de hachurado quadrante.
     */
    public void setValor(AtributosHachuradoQuadrante valor) {
        // valor is dereferenced at once, so it must not be null; text written by String.valueOf,
        // such as 3.0, passes the getValor pattern and reads back as 3.0.
        combo.setCorSelecionada(valor.getCor());
        textPosicaoXInicial.setText(String.valueOf(valor.getPosicaoXInicial()));
        textPosicaoXFinal.setText(String.valueOf(valor.getPosicaoXFinal()));
        textPosicaoYInicial.setText(String.valueOf(valor.getPosicaoYInicial()));
        textPosicaoYFinal.setText(String.valueOf(valor.getPosicaoYFinal()));
    }

    /**
     * Método utilizado para obter os atributos.
     * 
     * @return Atributos de hachurado quadrante.
     */
    public AtributosHachuradoQuadrante getValor() {
        // A new object is built on each call, filled only from what the fields and combo hold now.
        AtributosHachuradoQuadrante retorno = new AtributosHachuradoQuadrante();
        retorno.setCor(combo.getCorSelecionada());

        // a vírgula decimal aceita pela validação é convertida em ponto
        if (textPosicaoXInicial.getText().matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?")) {
            retorno.setPosicaoXInicial(converterNumero(textPosicaoXInicial.getText()));
        } else {
            retorno.setPosicaoXInicial(0D);
        }

        if (textPosicaoXFinal.getText().matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?")) {
            retorno.setPosicaoXFinal(converterNumero(textPosicaoXFinal.getText()));
        } else {
            retorno.setPosicaoXFinal(0D);
        }

        if (textPosicaoYInicial.getText().matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?")) {
            retorno.setPosicaoYInicial(converterNumero(textPosicaoYInicial.getText()));
        } else {
            retorno.setPosicaoYInicial(0D);
        }

        // Each field is checked on its own, so one bad entry zeroes only that coordinate.
        if (textPosicaoYFinal.getText().matches("\\-?\\d+(\\.\\d+)*(\\,\\d+)?")) {
            retorno.setPosicaoYFinal(converterNumero(textPosicaoYFinal.getText()));
        } else {
            retorno.setPosicaoYFinal(0D);
        }
        return retorno;
    }

    /**
     * Converte o texto em número; havendo vírgula decimal, os pontos são separadores de grupo.
     */
    private static double converterNumero(String texto) {
        // With a comma present, dots are group separators: "1.234,5" becomes "1234,5" and then
        // 1234.5.
        if (texto.indexOf(',') >= 0) {
            texto = texto.replace(".", "");
        }
        // Without a comma, a dot stays as the decimal point, so "1.5" parses as 1.5.
        return Double.parseDouble(texto.replace(',', '.'));
    }

    /**
     * Método utilizado para obter se o botão Ok
     * foi clicado.
     * 
     * @return True se o usuário clicou no botão Ok.
     */
    public boolean getOK() {
        // Read after the dialog is hidden to decide whether the values from getValor should be
        // used.
        return ok;
    }
}
